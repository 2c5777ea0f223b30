/*
 * Drives the settings screens end to end in Robolectric. Every test first logs Jane in through the
 * splash and opens home, and most then go on through the Settings tab to a profile edit, change
 * password, notifications, app support, legal or sign out. The helpers at the top chain together:
 * openProfile builds on openSettings and openHome, and openEdit waits for the start-for-result
 * that returnResult later answers. A test therefore launches each started screen itself and feeds
 * its result back to the caller. Outcomes are checked in the views, in the stored preferences and
 * shared user details, and in what the server reports through its API or log hook. Gallery.picked
 * is shared static state and must be set before a picker result is handed back, because the
 * provider reads it on query.
 */
package com.syvonex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.dorviVel.menuSetting.SettingsFragment;
import com.galbeRen.CustomDialog;
import com.galbeRen.DialogueErrorMsg;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.GoogleAuthProvider;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.ui.MainActivity;
import com.ui.account.ChangePasswordActivity;
import com.ui.account.LoginActivity;
import com.ui.account.WelcomeActivity;
import com.ui.connectDistrict.ViewConnectedDistricts;
import com.ui.settingsection.AppSupport.AppSupportActivity;
import com.ui.settingsection.AppSupport.SupportTypeListActivity;
import com.ui.settingsection.NotificationSettings.NotificationSettingsActivity;
import com.ui.settingsection.legal.DisplayLegalActivityInWebView;
import com.ui.settingsection.legal.LegalActivity;
import com.ui.settingsection.myprofile.EditCustomerTypeActivity;
import com.ui.settingsection.myprofile.EditEmailActivity;
import com.ui.settingsection.myprofile.EditNameActivity;
import com.ui.settingsection.myprofile.EditPhoneActivity;
import com.ui.settingsection.myprofile.EditZipCodeActivity;
import com.ui.settingsection.myprofile.MyProfileActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The settings jobs: the tab, my profile and its edits, change password, notifications, legal, sign out. */
public class SettingsTest extends ScreenTestBase {

    /** Taps the Settings tab and waits for the profile it loads; returns the tab's fragment. */
    static SettingsFragment openSettings(MainActivity main) {
        // the tab ignores a second tap within a second of the first
        runMainLooper(1000);
        click(main, R.id.navigation_dashboard);
        // A one-slot array lets the lambda keep the fragment it finds. Only a SettingsFragment
        // whose view exists counts, because the manager can list the fragment before its view is
        // created.
        SettingsFragment[] tab = new SettingsFragment[1];
        waitFor(() -> {
            for (Fragment f : main.getSupportFragmentManager().getFragments()) {
                if (f instanceof SettingsFragment && f.getView() != null) tab[0] = (SettingsFragment) f;
            }
            // A non-empty name means the profile call has filled the shared user details. No
            // dialog showing means nothing, such as a loader, still covers the tab, so its rows
            // can be tapped.
            return tab[0] != null && !appData().userDetails.getName().isEmpty() && !anyDialogShowing();
        });
        return tab[0];
    }

    /** Jane's home, the Settings tab, then My Profile. */
    static MyProfileActivity openProfile() {
        // openHome returns with home's loaders gone, and openSettings then waits for the profile
        // load, so the My Profile row is live when tapped.
        SettingsFragment tab = openSettings(openHome(JANE));
        click(tab.getView(), R.id.ll_myProfile);
        // The profile is started with a plain start, not for a result. The typed waitForStarted
        // skips any other started intents before it, and the test launches the screen itself
        // because Robolectric only records the intent.
        return (MyProfileActivity) launch(waitForStarted(MyProfileActivity.class));
    }

    /** Taps a profile row and returns the edit screen it starts for a result. */
    static IntentForResult openEdit(Activity profile, int row, Class<? extends Activity> type) {
        click(profile, row);
        // The typed variant passes over other for-result starts, so the returned request is the
        // one whose result returnResult must later route back to the profile.
        return waitForStartedForResult(profile, type);
    }

    /** Types key by key at the end of the field. */
    static void typeKeys(Activity activity, int id, String keys) {
        EditText field = activity.findViewById(id);
        // Each append is a separate edit, so any watcher on the field sees the keys one by one as
        // a user would type them. For example, "6195550100" typed this way reads "(619) 555-0100"
        // on the phone screen.
        for (char c : keys.toCharArray()) field.getText().append(c);
    }

    /** Jane's profile as the server now holds it. */
    JsonObject janeOnServer() throws Exception {
        // This is the same profile call the app makes, sent directly with Jane's seeded id and
        // GUID, so assertions read the server's copy rather than the screen's.
        return callServer("CustomerProfileDetails", json("CustomerID", JANE.id, "GUID", JANE.guid, "OS", 1));
    }

    // ------------------------------------------------------------------ settings tab

    @Test
    public void settingsTabLoadsTheProfileAndEachRowOpensItsScreen() {
        SettingsFragment tab = openSettings(openHome(JANE));
        // These values come from Jane's seeded account. openSettings only returns once the name is
        // filled, so the shared user details are already loaded here.
        assertEquals("Jane Parent", appData().userDetails.getName());
        assertEquals("(555) 123-4567", appData().userDetails.getPhoneNo());
        assertEquals("92501", appData().userDetails.getZipCode());
        assertEquals("1,3", appData().userDetails.getCustomerType());
        assertEquals(11, appData().userDetails.getDialoguesSubmitted());

        // Each row starts its screen through the application. The typed waitForStarted consumes
        // started intents up to and including that screen, so the next row's check does not see it
        // again.
        click(tab.getView(), R.id.ll_myProfile);
        waitForStarted(MyProfileActivity.class);
        click(tab.getView(), R.id.ll_districtIDPage);
        waitForStarted(ViewConnectedDistricts.class);
        click(tab.getView(), R.id.ll_notification);
        waitForStarted(NotificationSettingsActivity.class);
        click(tab.getView(), R.id.ll_appSupport);
        waitForStarted(AppSupportActivity.class);
        click(tab.getView(), R.id.ll_LegalSection);
        waitForStarted(LegalActivity.class);
    }

    // ------------------------------------------------------------------ my profile and its edits

    @Test
    public void myProfileShowsTheCustomerAndSavesANewName() throws Exception {
        MyProfileActivity profile = openProfile();
        assertEquals("Jane Parent", text(profile, R.id.tv_profName));
        assertEquals("jane.parent@example.com", text(profile, R.id.tv_profEmail));
        assertEquals("(555) 123-4567", text(profile, R.id.tv_profPhone));
        assertEquals("92501", text(profile, R.id.tv_profZipCode));
        // The stored codes "1,3" are shown as labels joined by ", ". Read together with the later
        // check of "3,4", code 1 shows as Student, 3 as Parent/Guardian and 4 as Community Member.
        assertEquals("Student, Parent/Guardian", text(profile, R.id.tv_profCustType));
        // The count line is the localized label, then ": ", then the seeded count of 11.
        assertEquals(string(R.string.myProfile_dialogues) + ": 11", text(profile, R.id.tv_profDialogues));

        IntentForResult edit = openEdit(profile, R.id.ll_profName, EditNameActivity.class);
        Activity name = launch(edit.intent);
        // The edit screen opens prefilled with the current name from the shared user details.
        assertEquals("Jane Parent", text(name, R.id.et_updateName));
        // Spaces on both sides test trimming: "  Jane Q. Parent " must be shown and stored as
        // "Jane Q. Parent".
        type(name, R.id.et_updateName, "  Jane Q. Parent ");
        click(name, R.id.btn_Savename);
        // returnResult waits for the edit screen to finish, then delivers its result code and data
        // to the profile. That delivery is what must refresh tv_profName.
        returnResult(profile, edit, name);
        assertEquals("Jane Q. Parent", text(profile, R.id.tv_profName));
        assertEquals("Jane Q. Parent", janeOnServer().get("customerName").getAsString());
        // A dialog still showing here would mean the save's loader or an error dialog was left up.
        assertFalse(anyDialogShowing());

        // back without a change: the name stays
        edit = openEdit(profile, R.id.ll_profName, EditNameActivity.class);
        name = launch(edit.intent);
        // Leaving through the title bar's back icon still delivers a result to the profile, and
        // the name must stay "Jane Q. Parent".
        click(name, R.id.titlebar_back_Image);
        returnResult(profile, edit, name);
        assertEquals("Jane Q. Parent", text(profile, R.id.tv_profName));
    }

    @Test
    public void newEmailIsSavedAndKeptForTheNextStart() throws Exception {
        MyProfileActivity profile = openProfile();
        IntentForResult edit = openEdit(profile, R.id.ll_profEmail, EditEmailActivity.class);
        Activity email = launch(edit.intent);
        assertEquals("jane.parent@example.com", text(email, R.id.et_updateEmail));
        type(email, R.id.et_updateEmail, "jane.q@example.com");
        click(email, R.id.btn_SaveEmail);
        returnResult(profile, edit, email);
        assertEquals("jane.q@example.com", text(profile, R.id.tv_profEmail));
        assertEquals("jane.q@example.com", janeOnServer().get("Email").getAsString());
        // The address is also kept in the preferences, where storeCustomer put the old one at
        // login. The next splash reads it from there for the silent login.
        assertEquals("jane.q@example.com", prefs().getString("Email"));

        // the next start logs in silently with the new address
        assertEquals(MainActivity.class.getName(), routeFromSplash());
        // routeFromSplash runs a new splash, which logs in silently with the stored email and
        // reloads the user details, so the new address must survive that round trip.
        assertEquals("jane.q@example.com", appData().userDetails.getEmailID());
    }

    @Test
    public void phoneIsFormattedSavedAndCleared() throws Exception {
        MyProfileActivity profile = openProfile();
        IntentForResult edit = openEdit(profile, R.id.ll_profPhone, EditPhoneActivity.class);
        Activity phone = launch(edit.intent);
        assertEquals("(555) 123-4567", text(phone, R.id.et_updatePhoneNo));
        // The field is cleared first, so the formatter builds the mask from the typed digits
        // alone.
        type(phone, R.id.et_updatePhoneNo, "");
        typeKeys(phone, R.id.et_updatePhoneNo, "6195550100");
        assertEquals("(619) 555-0100", text(phone, R.id.et_updatePhoneNo));
        click(phone, R.id.btn_SavePhoneNo);
        returnResult(profile, edit, phone);
        assertEquals("(619) 555-0100", text(profile, R.id.tv_profPhone));
        // The server keeps the formatted form, parentheses and dash included.
        assertEquals("(619) 555-0100", janeOnServer().get("phone").getAsString());

        // an empty field removes the number
        edit = openEdit(profile, R.id.ll_profPhone, EditPhoneActivity.class);
        phone = launch(edit.intent);
        // Saving an empty field is accepted as removing the number.
        type(phone, R.id.et_updatePhoneNo, "");
        click(phone, R.id.btn_SavePhoneNo);
        returnResult(profile, edit, phone);
        assertEquals(string(R.string.myProfile_notSet), text(profile, R.id.tv_profPhone));
        // The profile shows the not-set text, while the server holds an empty string rather than
        // dropping the field.
        assertEquals("", janeOnServer().get("phone").getAsString());
    }

    @Test
    public void zipCodeAndCustomerTypesAreSaved() throws Exception {
        MyProfileActivity profile = openProfile();
        IntentForResult edit = openEdit(profile, R.id.ll_profZipCode, EditZipCodeActivity.class);
        Activity zip = launch(edit.intent);
        assertEquals("92501", text(zip, R.id.et_updateZipCode));
        type(zip, R.id.et_updateZipCode, "60614");
        click(zip, R.id.btn_SaveZipCode);
        returnResult(profile, edit, zip);
        assertEquals("60614", text(profile, R.id.tv_profZipCode));
        assertEquals("60614", janeOnServer().get("zipCode").getAsString());

        edit = openEdit(profile, R.id.ll_profCustType, EditCustomerTypeActivity.class);
        // The check passes whether the extra is false or absent, since getBooleanExtra defaults to
        // false here.
        assertFalse(edit.intent.getBooleanExtra("IsCalledFromLogin", false));
        Activity types = launch(edit.intent);
        // Idling the main looper lets the RecyclerView bind its rows before tickedTypes and
        // tapCustomerType read its children.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Student", "Parent/Guardian"), tickedTypes(types));
        // Each tap toggles a row: Student was ticked and is cleared, and Community Member is
        // added, leaving codes 3 and 4.
        tapCustomerType(types, "Student");
        tapCustomerType(types, "Community Member");
        assertEquals(List.of("Parent/Guardian", "Community Member"), tickedTypes(types));
        click(types, R.id.btn_SaveEmail);
        returnResult(profile, edit, types);
        assertEquals("Parent/Guardian, Community Member", text(profile, R.id.tv_profCustType));
        // The server stores the ticked types as comma-joined codes, "3,4" here.
        assertEquals("3,4", janeOnServer().get("TypeOfCustomer").getAsString());
    }

    static List<String> tickedTypes(Activity types) {
        RecyclerView list = types.findViewById(R.id.rv_IamList);
        List<String> ticked = new ArrayList<>();
        // Only attached children are read, so a row not laid out in the window would be missed by
        // both tickedTypes and tapCustomerType.
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // The checkbox state is read directly, so reading it changes nothing on the screen.
            if (((android.widget.CheckBox) row.findViewById(R.id.user_type_checkbox)).isChecked()) {
                ticked.add(text(row, R.id.user_type));
            }
        }
        return ticked;
    }

    /** Types a value into an edit screen started from the profile, saves, and asserts it went out and came back. */
    static void saveIntoEmptyField(Activity profile, int row, Class<? extends Activity> type, int field, String value, int save) {
        // The edit screen is launched but its result is never handed back to the profile. The test
        // checks the server at the end instead.
        Activity edit = launch(openEdit(profile, row, type).intent);
        // The field must open empty, because the caller cleared the matching user details
        // beforehand.
        assertEquals("", text(edit, field));
        typeKeys(edit, field, value);
        click(edit, save);
        waitFor(edit::isFinishing);
        // Finishing with RESULT_OK is the sign that the save call succeeded.
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
    }

    @Test
    public void editScreensSendANewValueWhenNoneIsStored() throws Exception {
        MyProfileActivity profile = openProfile();
        // With the shared values nulled, each edit screen opens with an empty field, so there is
        // no stored value to compare the new one against.
        appData().userDetails.setName(null);
        appData().userDetails.setEmailID(null);
        appData().userDetails.setPhoneNo(null);
        appData().userDetails.setZipCode(null);

        saveIntoEmptyField(profile, R.id.ll_profName, EditNameActivity.class, R.id.et_updateName, "Jane Q. Parent", R.id.btn_Savename);
        saveIntoEmptyField(profile, R.id.ll_profEmail, EditEmailActivity.class, R.id.et_updateEmail, "jane.q@example.com", R.id.btn_SaveEmail);
        saveIntoEmptyField(profile, R.id.ll_profPhone, EditPhoneActivity.class, R.id.et_updatePhoneNo, "6195550100", R.id.btn_SavePhoneNo);
        saveIntoEmptyField(profile, R.id.ll_profZipCode, EditZipCodeActivity.class, R.id.et_updateZipCode, "60614", R.id.btn_SaveZipCode);

        // All four values are read back in one profile call, after every edit screen has finished.
        JsonObject jane = janeOnServer();
        assertEquals("Jane Q. Parent", jane.get("customerName").getAsString());
        assertEquals("jane.q@example.com", jane.get("Email").getAsString());
        assertEquals("(619) 555-0100", jane.get("phone").getAsString());
        assertEquals("60614", jane.get("zipCode").getAsString());
    }

    @Test
    public void editScreensRefuseEmptyAndMalformedValues() throws Exception {
        MyProfileActivity profile = openProfile();

        Activity name = launch(openEdit(profile, R.id.ll_profName, EditNameActivity.class).intent);
        // Three spaces count as empty, in line with the trimming above. The name screen shows
        // enterName and stays open.
        type(name, R.id.et_updateName, "   ");
        click(name, R.id.btn_Savename);
        waitForSnackbar(name, string(R.string.enterName));
        assertFalse(name.isFinishing());

        Activity email = launch(openEdit(profile, R.id.ll_profEmail, EditEmailActivity.class).intent);
        type(email, R.id.et_updateEmail, "");
        click(email, R.id.btn_SaveEmail);
        waitForSnackbar(email, string(R.string.enterEmail));
        // An address with no dot after the at sign gets updateFail, not enterEmail, and the screen
        // stays open.
        type(email, R.id.et_updateEmail, "jane.parent@example");
        click(email, R.id.btn_SaveEmail);
        waitForSnackbar(email, string(R.string.updateFail));
        assertFalse(email.isFinishing());

        Activity phone = launch(openEdit(profile, R.id.ll_profPhone, EditPhoneActivity.class).intent);
        type(phone, R.id.et_updatePhoneNo, "");
        typeKeys(phone, R.id.et_updatePhoneNo, "619555");
        // Six digits give "(619) 555-", so the dash follows the third digit of the exchange. A
        // number this short is refused with enterPhoneNo.
        assertEquals("(619) 555-", text(phone, R.id.et_updatePhoneNo));
        click(phone, R.id.btn_SavePhoneNo);
        waitForSnackbar(phone, string(R.string.enterPhoneNo));
        assertFalse(phone.isFinishing());

        Activity zip = launch(openEdit(profile, R.id.ll_profZipCode, EditZipCodeActivity.class).intent);
        type(zip, R.id.et_updateZipCode, "");
        click(zip, R.id.btn_SaveZipCode);
        waitForSnackbar(zip, string(R.string.enterZipCode));
        // A four-digit zip such as "9250" gets invalidZipCode, while an empty one got
        // enterZipCode.
        type(zip, R.id.et_updateZipCode, "9250");
        click(zip, R.id.btn_SaveZipCode);
        waitForSnackbar(zip, string(R.string.invalidZipCode));
        assertFalse(zip.isFinishing());

        Activity types = launch(openEdit(profile, R.id.ll_profCustType, EditCustomerTypeActivity.class).intent);
        shadowOf(Looper.getMainLooper()).idle();
        // Unticking both of Jane's seeded types leaves none ticked, which the screen refuses with
        // selectCustomerType.
        tapCustomerType(types, "Student");
        tapCustomerType(types, "Parent/Guardian");
        click(types, R.id.btn_SaveEmail);
        waitForSnackbar(types, string(R.string.selectCustomerType));
        assertFalse(types.isFinishing());

        // Nothing refused above may reach the server: all five values still match Jane's seed.
        JsonObject jane = janeOnServer();
        assertEquals("Jane Parent", jane.get("customerName").getAsString());
        assertEquals("jane.parent@example.com", jane.get("Email").getAsString());
        assertEquals("(555) 123-4567", jane.get("phone").getAsString());
        assertEquals("92501", jane.get("zipCode").getAsString());
        assertEquals("1,3", jane.get("TypeOfCustomer").getAsString());
    }

    // ------------------------------------------------------------------ change password

    /** Logs in on the login screen; returns the error dialog's text, or null when it went home. */
    static String logIn(String email, String password) {
        // The login screen is launched straight from an intent, independent of whichever home
        // screen is open.
        Activity login = launch(new Intent(app(), LoginActivity.class));
        type(login, R.id.et_username, email);
        type(login, R.id.et_password, password);
        click(login, R.id.btn_signIn);
        String[] outcome = new String[1];
        // The wait ends in one of two ways. On an error dialog, its text is kept and the dialog
        // dismissed, so later waits for no dialog can pass. Otherwise it ends when the login
        // screen finishes, leaving outcome null.
        waitFor(() -> {
            for (Dialog d : ShadowDialog.getShownDialogs()) {
                if (d instanceof DialogueErrorMsg && d.isShowing()) {
                    outcome[0] = text(d, R.id.tv_errorMsg);
                    d.dismiss();
                    return true;
                }
            }
            return login.isFinishing();
        });
        return outcome[0];
    }

    @Test
    public void changePasswordReplacesTheOldOne() {
        MyProfileActivity profile = openProfile();
        click(profile, R.id.tv_changePassword);
        Activity change = launch(waitForStarted(ChangePasswordActivity.class));
        // The current password must match what the server holds for Jane. The logIn calls at the
        // end show whether the change took effect.
        type(change, R.id.et_current_pass, "Passw0rd!");
        type(change, R.id.et_new_password, "Brighter#Day9");
        type(change, R.id.et_confirm_password, "Brighter#Day9");
        click(change, R.id.btn_save);
        waitFor(change::isFinishing);
        assertFalse(anyDialogShowing());

        // logIn returns the server's error text for the old password and null for the new one,
        // which reaches home.
        assertEquals("The e-mail address or password is incorrect.", logIn(JANE.email, "Passw0rd!"));
        assertNull(logIn(JANE.email, "Brighter#Day9"));
    }

    @Test
    public void changePasswordChecksEachFieldTheStrengthAndTheCurrentPassword() {
        openHome(JANE);
        Activity change = launch(new Intent(app(), ChangePasswordActivity.class));
        // Each empty or wrong field in turn gives its own snackbar, in the order current, new,
        // then confirm.
        click(change, R.id.btn_save);
        waitForSnackbar(change, string(R.string.enterCurrentPassword));
        type(change, R.id.et_current_pass, "Passw0rd!");
        click(change, R.id.btn_save);
        waitForSnackbar(change, string(R.string.enterNewPassword));
        // "passw0rd!" differs from "Passw0rd!" only in the case of one letter, yet it is refused
        // as the same password.
        type(change, R.id.et_new_password, "passw0rd!");
        click(change, R.id.btn_save);
        waitForSnackbar(change, string(R.string.samePwdError));
        type(change, R.id.et_new_password, "summer");
        // The dots update as text is typed. "summer" lights only the small-letter dot, and the
        // digit dot is not checked here.
        assertPasswordRuleMet(change, R.id.special_char_img, false);
        assertPasswordRuleMet(change, R.id.minimum_length_img, false);
        assertPasswordRuleMet(change, R.id.uppercase_img, false);
        assertPasswordRuleMet(change, R.id.lowercase_img, true);
        click(change, R.id.btn_save);
        waitForSnackbar(change, string(R.string.enterConfirmPassword));
        type(change, R.id.et_confirm_password, "summer1");
        click(change, R.id.btn_save);
        waitForSnackbar(change, string(R.string.pwdnotmatch_NewPwd));
        type(change, R.id.et_confirm_password, "summer");
        click(change, R.id.btn_save);
        // With matching but weak passwords the screen shows an error dialog instead of a snackbar.
        // It is dismissed so the later waitForDialog finds the next one.
        DialogueErrorMsg weak = waitForDialog(DialogueErrorMsg.class);
        assertEquals(string(R.string.updatePassErrorMsg), text(weak, R.id.tv_errorMsg));
        weak.dismiss();

        type(change, R.id.et_new_password, "Summer2025");
        // For "Summer2025" the special_char_img dot is expected lit, although the text holds only
        // letters and digits.
        assertPasswordRuleMet(change, R.id.special_char_img, true);
        assertPasswordRuleMet(change, R.id.minimum_length_img, true);
        assertPasswordRuleMet(change, R.id.uppercase_img, true);
        type(change, R.id.et_confirm_password, "Summer2025");
        // The current password is now wrong by one character. The server refuses it, the dialog
        // carries its message, and the screen stays open.
        type(change, R.id.et_current_pass, "Passw0rd?");
        click(change, R.id.btn_save);
        DialogueErrorMsg refused = waitForDialog(DialogueErrorMsg.class);
        assertEquals("The current password is incorrect.", text(refused, R.id.tv_errorMsg));
        assertFalse(change.isFinishing());
    }

    // ------------------------------------------------------------------ notifications

    static List<ToggleButton> toggles(Activity screen) {
        RecyclerView list = screen.findViewById(R.id.rl_notifList);
        List<ToggleButton> found = new ArrayList<>();
        // Each attached row adds its toggle, found by id, so the list's size is the number of
        // bound setting rows.
        for (int i = 0; i < list.getChildCount(); i++) found.add(list.getChildAt(i).findViewById(R.id.tog_ToggleNotif));
        return found;
    }

    static Activity openNotifications() {
        Activity screen = launch(new Intent(app(), NotificationSettingsActivity.class));
        // Two bound toggles and no dialog mean the settings have loaded and any loader is gone.
        waitFor(() -> toggles(screen).size() == 2 && !anyDialogShowing());
        return screen;
    }

    @Test
    public void notificationTogglesAreSentAndHoldOnReopening() throws Exception {
        SettingsFragment tab = openSettings(openHome(JANE));
        click(tab.getView(), R.id.ll_notification);
        Activity screen = launch(waitForStarted(NotificationSettingsActivity.class));
        waitFor(() -> toggles(screen).size() == 2);
        RecyclerView list = screen.findViewById(R.id.rl_notifList);
        assertEquals("I received a reply", text(list.getChildAt(0), R.id.tv_notifText));
        assertEquals("I receive a request for feedback", text(list.getChildAt(1), R.id.tv_notifText));
        // Jane's seed has replies on and feedback requests off.
        assertTrue(toggles(screen).get(0).isChecked());
        assertFalse(toggles(screen).get(1).isChecked());

        // Both toggles are flipped. The server is then polled inside waitFor, which also runs the
        // looper, until both changes show there.
        click(toggles(screen).get(1));
        click(toggles(screen).get(0));
        waitFor(() -> {
            try {
                JsonObject status = callServer("NotificationSettingStatus", json("CustomerID", JANE.id, "GUID", JANE.guid));
                return !status.get("Reply_Received").getAsBoolean() && status.get("Feedback_Received").getAsBoolean();
            } catch (Exception e) {
                // BooleanSupplier cannot throw checked exceptions, so a failed call is rethrown as
                // an assertion error.
                throw new AssertionError(e);
            }
        });

        // A fresh screen loads the settings again, so its toggles show what the server saved, not
        // the first screen's state.
        Activity again = openNotifications();
        assertFalse(toggles(again).get(0).isChecked());
        assertTrue(toggles(again).get(1).isChecked());
    }

    @Test
    public void notificationsOfflineSayNoInternet() {
        openHome(JANE);
        goOffline();
        Activity screen = launch(new Intent(app(), NotificationSettingsActivity.class));
        // With no active network the screen shows no_internet and binds no rows.
        waitForSnackbar(screen, string(R.string.no_internet));
        assertEquals(0, toggles(screen).size());
    }

    // ------------------------------------------------------------------ app support

    /** The device's gallery: the picked item's _data column is the file last put here. */
    public static class Gallery extends ContentProvider {
        /**
         * attach sets this before handing the picker result back. Every query reads it, so it must
         * be set before the app queries the provider.
         */
        static File picked;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // The cursor has one row with only the DATA column. Whatever the uri, projection or
            // selection, the app gets the path of the file last picked.
            MatrixCursor c = new MatrixCursor(new String[]{MediaStore.Images.Media.DATA});
            c.addRow(new Object[]{picked.getAbsolutePath()});
            return c;
        }

        @Override
        public String getType(Uri uri) {
            // Every uri is reported as a JPEG.
            return "image/jpeg";
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            // Writes are not supported: insert returns null, and delete and update report zero
            // rows.
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** A real JPEG photo in the device's camera folder. */
    static File photo(String name, int seed) throws Exception {
        // The camera folder lies under DCIM, which freshProcess places inside external storage.
        File dir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM), "Camera");
        // The folder may already exist from an earlier photo in the same test, so either an
        // existing or a newly made folder passes.
        assertTrue(dir.isDirectory() || dir.mkdirs());
        BufferedImage image = new BufferedImage(320, 240, BufferedImage.TYPE_INT_RGB);
        // Random pixels from a fixed seed make photos from different seeds differ, while the same
        // seed always gives the same image.
        java.util.Random random = new java.util.Random(seed);
        for (int x = 0; x < 320; x++) for (int y = 0; y < 240; y++) image.setRGB(x, y, random.nextInt(0xFFFFFF));
        File file = new File(dir, name);
        // ImageIO writes a real JPEG, which native graphics mode can decode for thumbnails and the
        // preview.
        ImageIO.write(image, "jpg", file);
        return file;
    }

    /** Taps an attachment slot, "Choose Photo", and picks the file in the gallery. */
    static void attach(Activity support, int slot, File file) {
        click(support, slot);
        CustomDialog options = waitForDialog(CustomDialog.class);
        ListView list = options.findViewById(R.id.custom_dialog_listview_list);
        // The slot opens an options dialog whose first entry must read "Choose Photo".
        assertEquals("Choose Photo", ((TextView) list.getAdapter().getView(0, null, list)).getText().toString());
        shadowOf(list).performItemClick(0);
        // Clicking that entry must close the dialog before the gallery is started.
        assertFalse(options.isShowing());
        // The path is set before the result is handed back, because the app queries the gallery
        // provider while handling that result.
        Gallery.picked = file;
        // The id in the uri is derived from the file name. Gallery ignores it and answers with
        // picked for any uri.
        IntentForResult gallery = handBackFromPicker(support, Uri.parse("content://media/external/images/media/" + file.getName().hashCode()));
        // The request the screen made must be a pick action.
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
    }

    static int visibility(Activity activity, int id) {
        return activity.findViewById(id).getVisibility();
    }

    /**
     * The screen is reached through home and the Settings tab, so support starts with Jane logged
     * in and her user details loaded.
     */
    static Activity openAppSupport() {
        SettingsFragment tab = openSettings(openHome(JANE));
        click(tab.getView(), R.id.ll_appSupport);
        return launch(waitForStarted(AppSupportActivity.class));
    }

    /** Taps the support type field and picks a type in the list it opens. */
    static void chooseSupportType(Activity support, String type) {
        click(support, R.id.appsupport_supportTypeSelect_edittext);
        IntentForResult pick = waitForStartedForResult(support, SupportTypeListActivity.class);
        Activity types = launch(pick.intent);
        ListView list = types.findViewById(R.id.listsupporttype);
        int row = -1;
        // The last row equal to the type wins. row stays -1 when the list lacks the type, and the
        // assert below then reports the type's name.
        for (int i = 0; i < list.getCount(); i++) if (type.equals(list.getItemAtPosition(i))) row = i;
        assertTrue(type, row >= 0);
        shadowOf(list).performItemClick(row);
        // returnResult delivers the chosen type to the support screen, which shows it in the
        // select field.
        returnResult(support, pick, types);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real photo decoding for the thumbnails and the preview
    public void appSupportSendsTheTypeTheTextAndThePhotosLeft() throws Exception {
        // The media read permissions are granted beforehand, so the attachment flow finds them
        // already held.
        shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO);
        Robolectric.setupContentProvider(Gallery.class, "media");
        // Distinct seeds make three distinct images.
        File beach = photo("IMG_beach.jpg", 1), garden = photo("IMG_garden.jpg", 2), school = photo("IMG_school.jpg", 3);

        Activity support = openAppSupport();
        chooseSupportType(support, "Suggest an improvement");
        assertEquals("Suggest an improvement", text(support, R.id.appsupport_supportTypeSelect_edittext));

        attach(support, R.id.appsupport_imageattachment_image1, beach);
        attach(support, R.id.appsupport_imageattachment_image2, garden);
        attach(support, R.id.appsupport_imageattachment_image3, school);
        // After each pick, the slot shows its delete button and hides its progress bar, so all
        // three loads have finished.
        for (int id : new int[]{R.id.appsupport_imageattachment_delete1, R.id.appsupport_imageattachment_delete2,
                R.id.appsupport_imageattachment_delete3}) {
            assertEquals(View.VISIBLE, visibility(support, id));
        }
        for (int id : new int[]{R.id.appsupport_progressBar_image1, R.id.appsupport_progressBar_image2,
                R.id.appsupport_progressBar_image3}) {
            assertEquals(View.GONE, visibility(support, id));
        }

        // the first photo full screen, then back to the form
        click(support, R.id.appsupport_relative1);
        // Tapping the first slot shows it in the preview, titled "Image 1", with a drawable set.
        assertEquals(View.VISIBLE, visibility(support, R.id.imagePreview_AppSupp));
        assertEquals("Image 1", text(support, R.id.titlebar_title_textview));
        assertNotNull(((ImageView) support.findViewById(R.id.imagePreview_AppSupp)).getDrawable());
        // Back first closes the preview and shows the form again, instead of finishing the screen.
        support.onBackPressed();
        assertFalse(support.isFinishing());
        assertEquals(View.GONE, visibility(support, R.id.imagePreview_AppSupp));
        assertEquals(View.VISIBLE, visibility(support, R.id.rl_supportTextLayout));

        // the second photo removed: the third moves up, the last slot is free again
        click(support, R.id.appsupport_imageattachment_delete2);
        // Removing a photo asks for confirmation in an AlertDialog, and its positive button
        // confirms.
        confirmLatestAlert();
        // Idling lets the slots update after the removal.
        shadowOf(Looper.getMainLooper()).idle();
        // Slot 2 still has a photo, now the third, while slot 3 is empty again.
        assertEquals(View.VISIBLE, visibility(support, R.id.appsupport_imageattachment_delete2));
        assertEquals(View.GONE, visibility(support, R.id.appsupport_imageattachment_delete3));

        type(support, R.id.appsupport_writeFeedback_edittextbox, "Please add a dark mode.");
        click(support, R.id.action);
        waitFor(support::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(support).getResultCode());

        JsonArray mails = stubLog().getAsJsonArray("supportMails");
        // The server logs exactly one mail.
        assertEquals(1, mails.size());
        JsonObject mail = mails.get(0).getAsJsonObject();
        assertEquals("Suggest an improvement", mail.get("SupportType").getAsString());
        assertEquals("Please add a dark mode.", mail.get("Comment").getAsString());
        assertEquals(JANE.email, mail.get("Email").getAsString());
        JsonArray files = mail.getAsJsonArray("Files");
        // The mail's files list the kept photos in slot order, beach then school, matched by byte
        // length because names are not compared.
        assertEquals(2, files.size());
        assertEquals(beach.length(), files.get(0).getAsJsonObject().get("Size").getAsLong());
        assertEquals(school.length(), files.get(1).getAsJsonObject().get("Size").getAsLong());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE) // real decoding: the picked file is no picture
    public void appSupportSendsAPhotoItCannotDecodeAsItIs() throws Exception {
        shadowOf(app()).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.READ_MEDIA_VIDEO,
                Manifest.permission.READ_MEDIA_AUDIO);
        Robolectric.setupContentProvider(Gallery.class, "media");
        File broken = photo("IMG_broken.jpg", 4);
        // A JPEG is written and then overwritten with 4096 bytes that are not an image, so the
        // .jpg file exists but cannot be decoded.
        Files.write(broken.toPath(), new byte[4096]);

        Activity support = openAppSupport();
        attach(support, R.id.appsupport_imageattachment_image1, broken);
        // Even an undecodable pick completes its slot: the delete button is shown and the progress
        // bar hidden.
        assertEquals(View.VISIBLE, visibility(support, R.id.appsupport_imageattachment_delete1));
        assertEquals(View.GONE, visibility(support, R.id.appsupport_progressBar_image1));
        chooseSupportType(support, "Suggest an improvement");
        type(support, R.id.appsupport_writeFeedback_edittextbox, "The photo will not open.");
        click(support, R.id.action);
        waitFor(support::isFinishing);

        JsonArray files = stubLog().getAsJsonArray("supportMails").get(0).getAsJsonObject().getAsJsonArray("Files");
        assertEquals(1, files.size());
        // The file is sent with all of its 4096 bytes.
        assertEquals(4096, files.get(0).getAsJsonObject().get("Size").getAsLong());
    }

    @Test
    public void appSupportKeepsTheFormWhenTheServerCannotBeReached() throws Exception {
        Activity support = openAppSupport();
        chooseSupportType(support, "Suggest an improvement");
        type(support, R.id.appsupport_writeFeedback_edittextbox, "Please add a dark mode.");
        // Stopping the server makes the send fail to connect. The screen reports this as
        // server_conn_lost and keeps the form.
        server.stop();
        click(support, R.id.action);
        waitForSnackbar(support, string(R.string.server_conn_lost));
        assertFalse(anyDialogShowing());
        assertFalse(support.isFinishing());
    }

    @Test
    public void appSupportNeedsTheTextAndTheType() throws Exception {
        Activity support = openAppSupport();
        click(support, R.id.action);
        // With neither text nor type, the text is checked first, and the message comes as a toast,
        // not a snackbar.
        assertEquals(string(R.string.enter_feedback), ShadowToast.getTextOfLatestToast());
        type(support, R.id.appsupport_writeFeedback_edittextbox, "The inbox does not refresh.");
        click(support, R.id.action);
        assertEquals(string(R.string.select_support_type), ShadowToast.getTextOfLatestToast());
        // Two seconds of looper time show that nothing finishes the screen later on, and the log
        // confirms no mail was sent.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertFalse(support.isFinishing());
        assertEquals(0, stubLog().getAsJsonArray("supportMails").size());
    }

    // ------------------------------------------------------------------ legal

    @Test
    public void legalOpensTermsPrivacyAndTheLicences() {
        // A browser activity is registered for https view intents, so the legal links have an
        // activity that handles them.
        IntentFilter browser = new IntentFilter(Intent.ACTION_VIEW);
        browser.addCategory(Intent.CATEGORY_DEFAULT);
        browser.addDataScheme("https");
        ComponentName browserApp = new ComponentName("com.example.browser", "com.example.browser.Browse");
        shadowOf(app().getPackageManager()).addActivityIfNotPresent(browserApp);
        shadowOf(app().getPackageManager()).addIntentFilterForActivity(browserApp, browser);

        SettingsFragment tab = openSettings(openHome(JANE));
        click(tab.getView(), R.id.ll_LegalSection);
        Activity legal = launch(waitForStarted(LegalActivity.class));
        click(legal, R.id.tv_TermsOfService);
        // The link is read from the application's started list, where Robolectric records it
        // without launching anything.
        Intent terms = shadowOf(app()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, terms.getAction());
        // Only the scheme and a word in the URL are checked, not a full address.
        assertTrue(terms.getDataString(), terms.getDataString().startsWith("https://") && terms.getDataString().contains("terms"));
        click(legal, R.id.tv_Privacy);
        Intent privacy = shadowOf(app()).getNextStartedActivity();
        assertTrue(privacy.getDataString(), privacy.getDataString().contains("privacy"));

        click(legal, R.id.tv_OpenSource);
        Activity licences = launch(waitForStarted(DisplayLegalActivityInWebView.class));
        assertEquals(string(R.string.openSourceLicense), text(licences, R.id.titlebar_dialogue_textview_title));
        // The web view must have loaded the URL it was given in its URL extra.
        assertEquals(licences.getIntent().getStringExtra("URL"),
                shadowOf((android.webkit.WebView) licences.findViewById(R.id.timeline_display)).getLastLoadedUrl());
        // Each close button finishes its own screen.
        click(licences, R.id.titlebar_dialogue_button_close);
        assertTrue(licences.isFinishing());
        click(legal, R.id.titlebar_dialogue_button_close);
        assertTrue(legal.isFinishing());
    }

    // ------------------------------------------------------------------ sign out

    @Test
    public void signOutClearsTheCustomerAndTheNextStartGoesToWelcome() throws Exception {
        MainActivity main = openHome(JANE);
        // a Google session left in the sign-in stand-in
        String token = Base64.encodeToString("{\"name\":\"Jane Parent\",\"email\":\"jane.parent@example.com\"}"
                .getBytes(StandardCharsets.UTF_8), Base64.URL_SAFE | Base64.NO_WRAP);
        // The encoded JSON is passed as a Google ID token, and the next line checks that a current
        // Firebase user results. Sign out must later clear that user.
        FirebaseAuth.getInstance().signInWithCredential(GoogleAuthProvider.getCredential(token, null));
        assertNotNull(FirebaseAuth.getInstance().getCurrentUser());
        SettingsFragment tab = openSettings(main);

        // offline the customer stays signed in until RETRY finds the network
        NetworkInfo network = goOffline();
        // Offline, sign out only shows no_internet. The stored customer id and the server's
        // LoggedIn flag still say Jane is signed in.
        click(tab.getView(), R.id.ll_signOut);
        waitForSnackbar(main, string(R.string.no_internet));
        assertFalse(main.isFinishing());
        assertEquals(JANE.id, prefs().getInt("CustomerID"));
        assertTrue(accountOnServer(JANE.id).get("LoggedIn").getAsBoolean());
        goOnline(network);
        // The snackbar's action, tapped once the network is back, retries the sign out.
        click(main, R.id.snackbar_action);

        waitForStarted(WelcomeActivity.class);
        assertTrue(main.isFinishing());
        assertFalse(anyDialogShowing());
        // Sign out leaves the stored id at 0 and the email empty, no current Firebase user, and
        // the account marked logged out on the server.
        assertEquals(0, prefs().getInt("CustomerID"));
        assertEquals("", prefs().getString("Email"));
        assertNull(FirebaseAuth.getInstance().getCurrentUser());
        assertFalse(accountOnServer(JANE.id).get("LoggedIn").getAsBoolean());

        // With no stored customer, the splash now routes to Welcome instead of logging in.
        assertEquals(WelcomeActivity.class.getName(), routeFromSplash());
    }
}
