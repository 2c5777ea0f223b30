/*
 * Part of the stand-ins in stubs/ (not third-party code): the sign-in screen of the Google Sign-In
 * and Facebook login stand-ins. Started for a result with intent(context, accountType), it signs in
 * the first account of that type the device holds (android.accounts.AccountManager) and finishes
 * at once: RESULT_OK with the request's extras, the account name and type
 * (AccountManager.KEY_ACCOUNT_NAME / KEY_ACCOUNT_TYPE) and "profile", a JSON object
 * {id, name, email, picture}; RESULT_CANCELED when the device holds no such account.
 * The profile comes from the account: email = account name; name, id and picture from the
 * account's user data "name", "id", "picture" when it has them (else the e-mail's local part, an
 * id derived from the account, and "").
 * Manifest: <activity android:name="com.stubs.DeviceSignInActivity" android:exported="false" />
 */
package com.stubs;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class DeviceSignInActivity extends Activity {

    public static final String EXTRA_PROFILE = "profile";

    public static Intent intent(Context context, String accountType) {
        return new Intent(context, DeviceSignInActivity.class).putExtra(AccountManager.KEY_ACCOUNT_TYPE, accountType);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String type = getIntent().getStringExtra(AccountManager.KEY_ACCOUNT_TYPE);
        AccountManager am = AccountManager.get(this);
        Account[] accounts = am.getAccountsByType(type);
        if (accounts.length == 0) {
            setResult(RESULT_CANCELED);
        } else {
            Account a = accounts[0];
            setResult(RESULT_OK, new Intent().putExtras(getIntent())
                    .putExtra(AccountManager.KEY_ACCOUNT_NAME, a.name)
                    .putExtra(EXTRA_PROFILE, profile(am, a).toString()));
        }
        finish();
    }

    private static JSONObject profile(AccountManager am, Account a) {
        String email = a.name;
        String name = userData(am, a, "name");
        String id = userData(am, a, "id");
        String picture = userData(am, a, "picture");
        if (name == null) name = email.contains("@") ? email.substring(0, email.indexOf('@')) : email;
        if (id == null) {
            UUID u = UUID.nameUUIDFromBytes((a.type + "/" + a.name).getBytes(StandardCharsets.UTF_8));
            id = String.valueOf(u.getMostSignificantBits() & Long.MAX_VALUE);
        }
        try {
            return new JSONObject().put("id", id).put("name", name).put("email", email)
                    .put("picture", picture == null ? "" : picture);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private static String userData(AccountManager am, Account a, String key) {
        try {
            String v = am.getUserData(a, key);
            return v == null || v.isEmpty() ? null : v;
        } catch (SecurityException e) {
            return null; // on a device only the account's own authenticator may read its user data
        }
    }
}
