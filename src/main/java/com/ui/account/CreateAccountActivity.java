/*
 * Registers a new account from a name, email and password form. Password rules are checked on
 * every keystroke, the fields are validated when the button is pressed, and the request is posted
 * as JSON through Retrofit. On success the customer id, the encrypted GUID and the corp number go
 * into the shared application object and into preferences. The customer-type screen then opens for
 * a result, and its return leads to the success screen. The password flag is shared between the
 * text watcher and validate(), and jsonString is set when the body is built and reused by every
 * error log for that attempt.
 */
package com.ui.account;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.commons.ApplicationData;
import com.commons.ConstantsValues;
import com.galbeRen.DialogLoadingIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.syvonex.R;
import com.tordavex.UserDetails;
import com.services.retrofit.RetroClient;
import com.ui.settingsection.myprofile.EditCustomerTypeActivity;
import com.utils.InternetConnection;
import com.utils.StoreSharePreference;
import com.utils.Utils;

import java.io.UnsupportedEncodingException;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * ConstantsValues is implemented rather than referenced, so its constants, such as OS_ANDROID in
 * the request body, are used without qualification.
 */
public class CreateAccountActivity extends AppCompatActivity implements ConstantsValues {
    LinearLayout llRootLayout;
    TextView action, titleBar;
    EditText etName, etEmail, etPassword;
    ImageView backImg, specialCharImgView, minLengthImgView, upperCaseImgView, lowerCaseImgView;
    Button btnCreateAccount;
    ApplicationData appData;
    DialogLoadingIndicator progressIndicator;
    /**
     * Copy of the request body with Password removed, sent with each error log. It stays null
     * until the first request body has been built.
     */
    String jsonString;
    /**
     * Matched in onActivityResult to continue the flow once the customer-type screen returns.
     */
    private final int REQUEST_CODE_CUSTOMER_TYPE =1000;
    /**
     * Starts false and only changes through the password text watcher. An untouched field is
     * caught earlier by the empty-password check in validate().
     */
    boolean isPasswordProper = false;
    /**
     * Sent unchanged as the IVSecretKey property of every request body.
     */
    String ivSecretKey = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setContentView must come before init(), whose findViewById calls need the inflated
        // layout. init() must run before clickEvents(), because the listeners are attached to the
        // views it stores.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_account);
        appData = (ApplicationData) getApplication();
        init();
        clickEvents();
    }

    void init() {
        progressIndicator = DialogLoadingIndicator.getInstance();
        llRootLayout = (LinearLayout) findViewById(R.id.ll_rootLayout);
        titleBar = (TextView) findViewById(R.id.titlebar_title_textview);
        etName = (EditText) findViewById(R.id.et_name);
        etPassword = (EditText) findViewById(R.id.et_password);
        etEmail = (EditText) findViewById(R.id.et_email);
        specialCharImgView = (ImageView) findViewById(R.id.special_char_img);
        minLengthImgView = (ImageView) findViewById(R.id.minimum_length_img);
        upperCaseImgView = (ImageView) findViewById(R.id.uppercase_img);
        lowerCaseImgView = (ImageView) findViewById(R.id.lowercase_img);
        btnCreateAccount = (Button) findViewById(R.id.btn_create_account);
        backImg = (ImageView) findViewById(R.id.titlebar_back_Image);
        action = (TextView) findViewById(R.id.action);
        // The title bar's action view is hidden on this screen, and only the title text is set.
        action.setVisibility(View.GONE);
        titleBar.setText(getResources().getString(R.string.createAccount_btn));
    }

    void clickEvents() {
        // Only onTextChanged does work. The other two callbacks are required by TextWatcher and
        // left empty.
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Re-evaluated on every keystroke, and it also repaints the four rule indicators.
                // validate() reads this cached flag instead of checking again.
                // The text is trimmed as it is when sent.
                isPasswordProper = checkPasswordStrength(charSequence.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        // All three fields share this pattern: a blue-bordered background while focused and a
        // plain white rectangle otherwise.
        etName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                if (isFocused) {
                    etName.setBackground(getResources().getDrawable(R.drawable.bg_button_white_solid_blue_border));

                } else {
                    etName.setBackground(getResources().getDrawable(R.drawable.bg_white_rectangle));
                }
            }

        });

        etPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                if (isFocused) {
                    etPassword.setBackground(getResources().getDrawable(R.drawable.bg_button_white_solid_blue_border));

                } else {
                    etPassword.setBackground(getResources().getDrawable(R.drawable.bg_white_rectangle));
                }
            }

        });

        etEmail.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean isFocused) {
                if (isFocused) {
                    etEmail.setBackground(getResources().getDrawable(R.drawable.bg_button_white_solid_blue_border));

                } else {
                    etEmail.setBackground(getResources().getDrawable(R.drawable.bg_white_rectangle));
                }
            }
        });

        btnCreateAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // On failure validate() has already shown a message and moved focus, so nothing
                // else is needed here.
                if (validate()) {
                    String name = etName.getText().toString().trim();
                    String email = etEmail.getText().toString().trim();
                    String password = etPassword.getText().toString().trim();
                    // No profile URL, and sign-up type 3, so createJsonObjectCreateAccount sends
                    // the email as typed rather than Base64-encoded.
                    createAccount(name, email, password, "", 3);
                }
            }
        });

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the form without setting a result.
                finish();
            }
        });
    }

    /**
     * Checks name, then email, then password, and stops at the first failure, so the user sees one
     * message at a time. For example, an empty name with a malformed email only reports the
     * missing name.
     */
    private boolean validate() {
        String name = etName.getText().toString().trim();
        String email = etEmail.getText().toString().trim();
        String password = etPassword.getText().toString().trim();

        if (Utils.isEmpty(name)) {
            etName.requestFocus();
            showSnackBarErrorMsg(getResources().getString(R.string.enterName));
            return false;
        }

        if (Utils.isEmpty(email)) {
            showSnackBarErrorMsg(getResources().getString(R.string.enterEmail));
            etEmail.requestFocus();
            return false;
        } else if (!Utils.verifyEmail(email)) {
            showSnackBarErrorMsg(getResources().getString(R.string.invalidEmail));
            etEmail.requestFocus();
            return false;
        }

        if (Utils.isEmpty(password)) {
            showSnackBarErrorMsg(getResources().getString(R.string.enterPassword));
            etPassword.requestFocus();
            return false;
        } else if (isPasswordProper == false) {
            showSnackBarErrorMsgLong(getResources().getString(R.string.improperPassword));
            etPassword.requestFocus();
            return false;
        }

        return true;
    }

    /**
     * Each of the four rules repaints its indicator, and the password counts as strong only when
     * all four hold. "abcdefg1" passes the digit, length and lowercase rules but fails uppercase,
     * so it returns false, while "Abcdefg1" returns true.
     */
    boolean checkPasswordStrength(String password) {
        boolean isStrongPassword = false;
        int specialCharFlag = 0, minLengthFlag = 0, upperCaseFlag = 0, lowerCaseFlag = 0;

        // The first rule accepts a digit or any non-alphanumeric character, so "Abcdefgh!" passes
        // it just as "Abcdefg1" does.
        if (stringContainsNumber(password) || stringContainsSpecialChar(password)) {
            specialCharImgView.setBackground(getResources().getDrawable(R.drawable.ic_active_circle));
            specialCharFlag = 1;
        } else {
            specialCharImgView.setBackground(getResources().getDrawable(R.drawable.ic_not_active_circle));
        }

        // Length is in UTF-16 chars after trimming, so leading or trailing spaces never count
        // toward the eight.
        if (password.length() >= 8) {
            minLengthImgView.setBackground(getResources().getDrawable(R.drawable.ic_active_circle));
            minLengthFlag = 1;
        } else {
            minLengthImgView.setBackground(getResources().getDrawable(R.drawable.ic_not_active_circle));
        }

        if (stringContainsUpperCase(password)) {
            upperCaseImgView.setBackground(getResources().getDrawable(R.drawable.ic_active_circle));
            upperCaseFlag = 1;
        } else {
            upperCaseImgView.setBackground(getResources().getDrawable(R.drawable.ic_not_active_circle));
        }

        if (stringContainsLowerCase(password)) {
            lowerCaseImgView.setBackground(getResources().getDrawable(R.drawable.ic_active_circle));
            lowerCaseFlag = 1;
        } else {
            lowerCaseImgView.setBackground(getResources().getDrawable(R.drawable.ic_not_active_circle));
        }

        if (specialCharFlag != 0 && minLengthFlag != 0 && upperCaseFlag != 0 && lowerCaseFlag != 0) {
            isStrongPassword = true;
        } else {
            isStrongPassword = false;
        }

        return isStrongPassword;
    }

    /**
     * Each helper compiles its pattern on every call and uses find(), so a single matching
     * character anywhere in the text is enough.
     */
    public boolean stringContainsNumber(String text) {
        Pattern pattern = Pattern.compile("[0-9]");
        Matcher matcher = pattern.matcher(text);
        return matcher.find();
    }

    public boolean stringContainsUpperCase(String text) {
        Pattern pattern = Pattern.compile("[A-Z]");
        Matcher matcher = pattern.matcher(text);
        return matcher.find();
    }

    public boolean stringContainsLowerCase(String text) {
        Pattern pattern = Pattern.compile("[a-z]");
        Matcher matcher = pattern.matcher(text);
        return matcher.find();
    }

    public boolean stringContainsSpecialChar(String text) {
        boolean isContainSpecialChar = false;
        // An empty string returns false through this guard without reaching the matcher.
        if (text.length() > 0) {
            // Anything outside ASCII letters and digits matches here, including inner spaces and
            // accented letters such as "é".
            Pattern pattern = Pattern.compile("[^A-Za-z0-9]");
            Matcher matcher = pattern.matcher(text);
            isContainSpecialChar = matcher.find();
        }
        return isContainSpecialChar;
    }


    /**
     * Started for a result so that onActivityResult can continue to the success page. The extra
     * tells the next screen it was reached from this flow.
     */
    private void loadNextCustomerTypeSelectionPage() {
        Intent intentEditCustomerType = new Intent(CreateAccountActivity.this, EditCustomerTypeActivity.class);
        intentEditCustomerType.putExtra("IsCalledFromLogin", true);
        startActivityForResult(intentEditCustomerType, REQUEST_CODE_CUSTOMER_TYPE);
    }

    private void loadNextSuccessAccountCreationPage() {
        startActivity(new Intent(CreateAccountActivity.this, SuccessAccountCreatedActivity.class));
        // Finishing here removes the form, so back from the success screen does not return to it.
        finish();
    }

    private String encodeCredentialToBase64(String plainText) {
        String base64 = "";
        try {
            byte[] data = plainText.getBytes("UTF-8");
            base64 = Base64.encodeToString(data, Base64.DEFAULT);
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return base64;
    }

    /**
     * Builds {"objCreateAccount": {...}} as the request body. If anything throws, the error is
     * logged and the parent object is returned even if the inner object was never added.
     */
    private JsonObject createJsonObjectCreateAccount(String name, String email, String password, String profilePictureURL, int signUpType) {
        JsonObject objJsonObjectParent = new JsonObject();
        try {
            // The device id sent to the server is the FCM token held in the application object.
            String deviceId = appData.fcmToken;
            String emailId = "";
            // Only sign-up types 1 and 2 get a Base64-encoded email. Every other type, including
            // the 3 used by this screen, sends the raw address.
            if (signUpType == 1 || signUpType == 2) {
                emailId = encodeCredentialToBase64(email);

            } else {
                emailId = email;
            }

            JsonObject objCreateAccount = new JsonObject();
            objCreateAccount.addProperty("OS", OS_ANDROID);
            objCreateAccount.addProperty("DeviceId", deviceId);
            objCreateAccount.addProperty("Email", emailId);
            objCreateAccount.addProperty("Name", name);
            objCreateAccount.addProperty("Password", password);
            objCreateAccount.addProperty("SignUpType", signUpType);
            objCreateAccount.addProperty("ProfileURL", profilePictureURL);
            objCreateAccount.addProperty("IVSecretKey", ivSecretKey);
            objJsonObjectParent.add("objCreateAccount", objCreateAccount);
            // Built after every property is set, so the logged copy holds all fields except
            // Password.
            jsonString = describeCreateAccountRequest(objCreateAccount);
        } catch (Exception e) {
            e.printStackTrace();
            Utils.sendCustomerAppErrorLog(CreateAccountActivity.this, "CreateAccount", jsonString, e.toString());
        }
        return objJsonObjectParent;
    }

    /**
     * Copies every entry except Password into a new object with the same wrapper key. The request
     * object itself is left unchanged.
     */
    private String describeCreateAccountRequest(JsonObject objCreateAccount) {
        JsonObject loggedAccount = new JsonObject();
        for (Map.Entry<String, JsonElement> entry : objCreateAccount.entrySet()) {
            if (!"Password".equals(entry.getKey())) {
                loggedAccount.add(entry.getKey(), entry.getValue());
            }
        }
        JsonObject loggedParent = new JsonObject();
        loggedParent.add("objCreateAccount", loggedAccount);
        return loggedParent.toString();
    }

    private void createAccount(final String name, final String email, final String password, final String profilePictureURL, final int signUpType) {
        // When offline, an indefinite snackbar offers RETRY, which calls this method again with
        // the same arguments and so re-checks connectivity.
        if (InternetConnection.checkConnection(getApplicationContext())) {
            showDialog();
            // The body is built just before the call, which also refreshes jsonString for the logs
            // of this attempt.
            Call<ResponseBody> call = RetroClient.getApiService(this).createAccount(createJsonObjectCreateAccount(name, email, password, profilePictureURL, signUpType));
            // Retrofit on Android runs these callbacks on the main thread, where the snackbars and
            // activity launches below must run.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Any non-2xx status only shows the generic message. The body is not read.
                        if (response.isSuccessful()) {
                            String resultResponse = new String(response.body().string());
                            JSONObject responseObj = new JSONObject(resultResponse);

                            // A missing or non-boolean "Success" throws JSONException. The catch
                            // then dismisses the dialog and logs the error without showing a
                            // message.
                            boolean isSuccess = responseObj.getBoolean("Success");

                            if (isSuccess) {

                                // Read for presence only; a missing field aborts via JSONException
                                responseObj.getString("Val");
                                // getInt also accepts numeric strings, but a non-numeric value
                                // throws and aborts the whole success path before anything is
                                // stored.
                                int MainCorpNo = responseObj.getInt("MainCorpNo");
                                int userCustomerId = responseObj.getInt("CustomerID");
                                responseObj.getString("Email");
                                String keyGUID = responseObj.getString("GUID");
                                responseObj.getBoolean("IsEmailVerified");
                                responseObj.getBoolean("IsLogin");
                                // Name and email come from the form values, not from the server's
                                // reply.
                                UserDetails userDetails = new UserDetails();
                                userDetails.setCustomerID(userCustomerId);
                                userDetails.setEmailID(email);
                                userDetails.setName(name);
                                userDetails.setProfilePictureURL(profilePictureURL);
                                appData.userDetails = userDetails;
                                // The GUID is encrypted before it goes into memory and
                                // preferences, and GuidEncrypted records that the stored value is
                                // in that form.
                                appData.keyGUID = Utils.encrypt(keyGUID);
                                appData.mainCorpNo = MainCorpNo;
                                StoreSharePreference.SSP().putInt("CustomerID", userCustomerId);
                                StoreSharePreference.SSP().putInt("SignUpType", signUpType);
                                StoreSharePreference.SSP().putString("Email", email);
                                StoreSharePreference.SSP().putString("SecurityKeyGUID", Utils.encrypt(keyGUID));
                                StoreSharePreference.SSP().putBoolean("GuidEncrypted", true);
                                // startActivityForResult returns at once, so the dialog dismissal
                                // below still runs after this.
                                loadNextCustomerTypeSelectionPage();

                            } else {
                                // If the server reports failure with an empty Errors array, the
                                // user sees no message and only the dialog is dismissed.
                                JSONArray errorArray = responseObj.getJSONArray("Errors");
                                if (errorArray.length() > 0) {
                                    String errorDescription = getErrorDescription(errorArray);
                                    showSnackBarErrorMsg(errorDescription);
                                    Utils.sendCustomerAppErrorLog(CreateAccountActivity.this, "CreateAccount", jsonString, errorDescription);
                                }
                            }
                        } else {
                            showSnackBarErrorMsg(getResources().getString(R.string.something_went_wrong));
                        }
                        // Every normal branch of the try ends here, and the catch repeats the
                        // dismissal for the exceptional path.
                        dismissDialog();
                    } catch (Exception e) {
                        dismissDialog();
                        e.printStackTrace();
                        Utils.sendCustomerAppErrorLog(CreateAccountActivity.this, "CreateAccount", jsonString, e.toString());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    try {
                        dismissDialog();
                        showSnackBarErrorMsg(getResources().getString(R.string.server_conn_lost));
                        t.printStackTrace();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Placed outside the try so the failure is logged even if dismissing the
                    // dialog or showing the message throws.
                    Utils.sendCustomerAppErrorLog(CreateAccountActivity.this, "CreateAccount", jsonString, t.toString());
                }
            });
        } else {
            Snackbar.make(llRootLayout, getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            createAccount(name, email, password, profilePictureURL, signUpType);
                        }
                    })
                    .setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText)).show();
        }
    }

    /**
     * Reports only the first error in the array. A missing ErrorCode or ErrorDescription throws
     * JSONException, which the caller's catch handles.
     */
    private String getErrorDescription(JSONArray errorArray) throws JSONException {
        JSONObject errorObj = errorArray.getJSONObject(0);
        errorObj.getString("ErrorCode");
        return errorObj.getString("ErrorDescription");
    }

    public void showSnackBarErrorMsg(String errorMessage) {
        Snackbar.make(llRootLayout, errorMessage, Snackbar.LENGTH_LONG).show();
    }

    public void showSnackBarErrorMsgLong(String errorMessage) {
        // The duration is the same as showSnackBarErrorMsg. The difference is that the text may
        // wrap to three lines, which the longer password-rule message needs.
        Snackbar snackbar = Snackbar.make(llRootLayout, errorMessage, Snackbar.LENGTH_LONG);
        View snackbar_view = snackbar.getView();
        TextView textView = (TextView) snackbar_view.findViewById(R.id.snackbar_text);
        textView.setMaxLines(3);
        snackbar.show();
    }

    public void showSnackBarErrorMsgWithButton(String errorMessage) {
        Snackbar.make(llRootLayout, errorMessage, Snackbar.LENGTH_INDEFINITE)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                })
                .setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText)).show();
    }

    public void showDialog() {
        progressIndicator.showProgress(this);
    }

    public void dismissDialog() {
        // Guards against a call made before init() has fetched the indicator.
        if (progressIndicator != null) {
            progressIndicator.hideProgress();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the request code is checked. Any return from the customer-type screen, whatever its
        // resultCode or data, leads to the success page.
        switch (requestCode) {
            case REQUEST_CODE_CUSTOMER_TYPE:
                loadNextSuccessAccountCreationPage();
                break;
        }
    }

}
