/*
 * Lets the customer stored in the application data change their password through current, new and
 * confirm fields, with four live strength indicators and a save button. onCreate binds the views,
 * sets up the toolbar and then attaches the listeners. Each edit of the new password reruns
 * checkPasswordStrength, which recolours the indicator images and stores the combined result in
 * isPasswordProper. Save runs validate, which reads that flag last, and then changePassword.
 * changePassword builds the request body and sends it with Retrofit. On success the callback
 * closes the screen; otherwise it shows an error and logs it along with the masked request copy
 * kept in jsonString.
 */
package com.ui.account;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.commons.ApplicationData;
import com.commons.ConstantsValues;
import com.controls.TextViewPlusBold;
import com.galbeRen.DialogLoadingIndicator;
import com.galbeRen.DialogueErrorMsg;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.interfaces.ErrorMsgInterface;
import com.syvonex.R;
import com.services.retrofit.RetroClient;
import com.utils.InternetConnection;
import com.utils.Utils;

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
 * ConstantsValues supplies OS_ANDROID for the request body, and ErrorMsgInterface is the callback
 * type answered by onOkButtonClicked at the bottom of the class.
 */
public class ChangePasswordActivity extends AppCompatActivity implements ConstantsValues, ErrorMsgInterface {
    ApplicationData appData;
    TextView tvToolbarTitle;
    public ImageView mTitleBarBackImg;
    public TextViewPlusBold mTitleBarNext;
    DialogLoadingIndicator progressIndicator;
    View toolbar;
    RelativeLayout rlRootLayout;
    EditText etCurrentPass, etNewPass, etConfirmPass;
    Button btnSave;
    ImageView specialCharImgView, minLengthImgView, upperCaseImgView, lowerCaseImgView;
    /**
     * Starts false and is written only by the new-password text watcher, so a new password that
     * was never typed into counts as not strong enough.
     */
    boolean isPasswordProper = false;
    /**
     * Holds the masked request built by createJsonObjectChangePassword; the Retrofit callbacks
     * pass it to every error log, so it must be set before the call is enqueued.
     */
    String jsonString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_change_password);
        appData = (ApplicationData) getApplication();
        // init and setupToolBar must run before clickEvents, because the listeners are attached to
        // views those two methods look up; reversing the order would dereference null fields.
        init();
        setupToolBar();
        clickEvents();
    }

    private void init() {
        // The loader is obtained from DialogLoadingIndicator.getInstance() rather than constructed
        // here; showDialog and dismissDialog both go through this field.
        progressIndicator = DialogLoadingIndicator.getInstance();
        rlRootLayout = (RelativeLayout) findViewById(R.id.rl_rootLayout);
        etCurrentPass = (EditText) findViewById(R.id.et_current_pass);
        etNewPass = (EditText) findViewById(R.id.et_new_password);
        etConfirmPass = (EditText) findViewById(R.id.et_confirm_password);
        btnSave = (Button) findViewById(R.id.btn_save);
        specialCharImgView = (ImageView) findViewById(R.id.special_char_img);
        minLengthImgView = (ImageView) findViewById(R.id.minimum_length_img);
        upperCaseImgView = (ImageView) findViewById(R.id.uppercase_img);
        lowerCaseImgView = (ImageView) findViewById(R.id.lowercase_img);

    }

    /**
     * Initializes the toolbar
     */
    private void setupToolBar() {
        toolbar = findViewById(R.id.toolbar);
        tvToolbarTitle = (TextView) findViewById(R.id.titlebar_title_textview);
        tvToolbarTitle.setText(getResources().getString(R.string.changePwd_Title));
        mTitleBarBackImg = (ImageView) findViewById(R.id.titlebar_back_Image);
        mTitleBarNext = (TextViewPlusBold) findViewById(R.id.action);
        // INVISIBLE hides the toolbar's action text but keeps its space, so the title stays where
        // the layout puts it.
        mTitleBarNext.setVisibility(View.INVISIBLE);
    }

    private void clickEvents() {
        mTitleBarBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Only the new-password field is watched; the confirm field is compared just once, at save
        // time, in validate.
        etNewPass.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Strength is recomputed on every edit from the text trimmed as it is when sent.
                // validate() only reads this flag and does not re-run the check, so the flag always
                // reflects the latest keystroke.
                isPasswordProper = checkPasswordStrength(s.toString().trim());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The values are read and trimmed again, exactly as validate reads them, so the
                // strings sent are the ones that passed validation.
                if (validate()) {
                    String curPwd = etCurrentPass.getText().toString().trim();
                    String newPwd = etNewPass.getText().toString().trim();
                    changePassword(curPwd, newPwd);
                }


            }
        });

        // The three focus listeners only swap backgrounds: a blue-bordered one while the field has
        // focus and a plain white rectangle otherwise.
        etCurrentPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etCurrentPass.setBackground(getResources().getDrawable(R.drawable.bg_button_white_solid_blue_border));
                } else {
                    etCurrentPass.setBackground(getResources().getDrawable(R.drawable.bg_white_rectangle));
                }
            }
        });

        etNewPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etNewPass.setBackground(getResources().getDrawable(R.drawable.bg_button_white_solid_blue_border));
                } else {
                    etNewPass.setBackground(getResources().getDrawable(R.drawable.bg_white_rectangle));
                }
            }
        });

        etConfirmPass.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    etConfirmPass.setBackground(getResources().getDrawable(R.drawable.bg_button_white_solid_blue_border));
                } else {
                    etConfirmPass.setBackground(getResources().getDrawable(R.drawable.bg_white_rectangle));
                }
            }
        });
    }

    /**
     * Checks run in a fixed order and stop at the first failure, so the user sees one message at a
     * time and focus moves to the field at fault. A true result means every check passed.
     */
    private boolean validate() {
        String currentPwd = etCurrentPass.getText().toString().trim();
        String newPwd = etNewPass.getText().toString().trim();
        String confirmPwd = etConfirmPass.getText().toString().trim();
        if (Utils.isEmpty(currentPwd)) {
            etCurrentPass.requestFocus();
            showSnackBarErrorMsg(getResources().getString(R.string.enterCurrentPassword));
            return false;
        } else if (Utils.isEmpty(newPwd)) {
            showSnackBarErrorMsg(getResources().getString(R.string.enterNewPassword));
            etNewPass.requestFocus();
            return false;
        } else if (newPwd.equalsIgnoreCase(currentPwd)) {
            showSnackBarErrorMsg(getResources().getString(R.string.samePwdError));
            etNewPass.requestFocus();
            return false;
        } else if (Utils.isEmpty(confirmPwd)) {
            showSnackBarErrorMsg(getResources().getString(R.string.enterConfirmPassword));
            etConfirmPass.requestFocus();
            return false;
        } else if (!confirmPwd.equals(newPwd)) {
            showSnackBarErrorMsg(getResources().getString(R.string.pwdnotmatch_NewPwd));
            etConfirmPass.requestFocus();
            return false;
        } else if (!isPasswordProper) {
            showErrorMsglDialogue(getResources().getString(R.string.updatePassErrTittle), getResources().getString(R.string.updatePassErrorMsg));

            return false;
        } else {
            return true;
        }
    }

    /**
     * Checks password strength and sets corresponding background images for password strength message
     *
     * @param password
     */
    boolean checkPasswordStrength(String password) {
        // Each flag is set to 0 or 1 and also drives one indicator image. The password passes only
        // when all four flags are 1, e.g. "Abcdefg1" passes and "abcdefgh" fails on uppercase and
        // digit.
        int digitSpecialCharFlag = 0, minLengthFlag = 0, upperCaseFlag = 0, lowerCaseFlag = 0;

        // One indicator covers both digits and special characters, so "Abcdefgh!" satisfies it
        // without any digit.
        if ((stringContainsNumber(password)) || (stringContainsSpecialChar(password))) {
            specialCharImgView.setBackground(getResources().getDrawable(R.drawable.ic_active_circle));
            digitSpecialCharFlag = 1;
        } else {
            specialCharImgView.setBackground(getResources().getDrawable(R.drawable.ic_not_active_circle));
            digitSpecialCharFlag = 0;
        }

        // Length is counted in chars of the trimmed text, so "Abc12345" (8) passes and "Abc1234"
        // (7) does not.
        if (password.length() >= 8) {
            minLengthImgView.setBackground(getResources().getDrawable(R.drawable.ic_active_circle));
            minLengthFlag = 1;
        } else {
            minLengthImgView.setBackground(getResources().getDrawable(R.drawable.ic_not_active_circle));
            minLengthFlag = 0;
        }

        if (stringContainsUpperCase(password)) {
            upperCaseImgView.setBackground(getResources().getDrawable(R.drawable.ic_active_circle));
            upperCaseFlag = 1;
        } else {
            upperCaseImgView.setBackground(getResources().getDrawable(R.drawable.ic_not_active_circle));
            upperCaseFlag = 0;
        }

        if (stringContainsLowerCase(password)) {
            lowerCaseImgView.setBackground(getResources().getDrawable(R.drawable.ic_active_circle));
            lowerCaseFlag = 1;
        } else {
            lowerCaseImgView.setBackground(getResources().getDrawable(R.drawable.ic_not_active_circle));
            lowerCaseFlag = 0;
        }

        // if true, password is proper
        return ((lowerCaseFlag != 0) && (upperCaseFlag != 0) && (digitSpecialCharFlag != 0) && (minLengthFlag != 0));
    }

    /**
     * Validates if password contains number
     *
     * @param stringToBeChecked
     * @return
     */
    public boolean stringContainsNumber(String stringToBeChecked) {
        // find() succeeds on any single ASCII digit anywhere in the string; an empty string
        // returns false. The pattern is compiled again on every call.
        Pattern pattern = Pattern.compile("[0-9]");
        Matcher matcher = pattern.matcher(stringToBeChecked);
        return matcher.find();
    }

    /**
     * Checks password contains Upper Case text
     *
     * @param stringToBeChecked
     */
    public boolean stringContainsUpperCase(String stringToBeChecked) {
        // Only ASCII A–Z counts; an accented capital such as "É" does not satisfy this check.
        Pattern pattern = Pattern.compile("[A-Z]");
        Matcher matcher = pattern.matcher(stringToBeChecked);

        return matcher.find();
    }

    /**
     * Checks password contains Lower Case text
     *
     * @param stringToBeChecked
     */
    public boolean stringContainsLowerCase(String stringToBeChecked) {
        Pattern pattern = Pattern.compile("[a-z]");
        Matcher matcher = pattern.matcher(stringToBeChecked);

        return matcher.find();
    }

    /**
     * Checks password contains Special Char
     *
     * @param stringToBeChecked
     */
    public boolean stringContainsSpecialChar(String stringToBeChecked) {
        // An empty string returns false without building the pattern.
        if (stringToBeChecked.length() > 0) {
            // Anything outside ASCII letters and digits counts, including an inner space or "é",
            // because the negated class matches them.
            Pattern pattern = Pattern.compile("[^A-Za-z0-9]");
            Matcher matcher = pattern.matcher(stringToBeChecked);

            return matcher.find();
        } else {
            return false;
        }
    }

    /**
     * Constructs JSON object for change password api
     *
     * @param oldPwd
     * @param newPwd
     * @return
     */
    private JsonObject createJsonObjectChangePassword(String oldPwd, String newPwd) {
        // The body the service receives nests the fields under "objChangePasswordInputVO". If an
        // exception is thrown before that nesting, an empty object is returned and still sent.
        JsonObject jsonObjectSubmit = new JsonObject();
        try {
            // The customer ID and the GUID come from the application-level ApplicationData. An
            // exception from either lookup, or from Utils.decrypt, goes to the catch below.
            int customerID = appData.userDetails.getCustomerID();
            String guidValue = Utils.decrypt(appData.keyGUID);

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("CustomerID", customerID);
            jsonObject.addProperty("NewPassword", newPwd);
            jsonObject.addProperty("OldPassword", oldPwd);
            jsonObject.addProperty("GUID", guidValue);
            jsonObject.addProperty("OS", OS_ANDROID);

            jsonObjectSubmit.add("objChangePasswordInputVO", jsonObject);

            // copy of the request sent with error logs, passwords masked
            JsonObject logInput = jsonObject.deepCopy();
            // Masking is done on a deep copy so the real passwords in jsonObject, which is what
            // gets sent, are left untouched.
            logInput.addProperty("NewPassword", "***");
            logInput.addProperty("OldPassword", "***");
            JsonObject logObject = new JsonObject();
            logObject.add("objChangePasswordInputVO", logInput);
            jsonString = logObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            // If the exception happened before jsonString was assigned, the log gets whatever an
            // earlier request left there, or null on the first attempt.
            Utils.sendCustomerAppErrorLog(ChangePasswordActivity.this, "ChangePassword", jsonString, e.toString());
        }
        return jsonObjectSubmit;
    }

    /**
     * Hits change password api to change password
     *
     * @param oldPwd
     * @param newPwd
     */
    private void changePassword(final String oldPwd, final String newPwd) {
        if (InternetConnection.checkConnection(getApplicationContext())) {
            // The loader is shown before the request is sent, and every callback branch below
            // dismisses it.
            showDialog();
            JsonObject jsonObjectInput = createJsonObjectChangePassword(oldPwd, newPwd);
            Call<ResponseBody> call = RetroClient.getApiService(ChangePasswordActivity.this).changePassword(jsonObjectInput);
            // The request runs asynchronously; Retrofit on Android delivers these callbacks on the
            // main thread, so they can touch views directly.
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // isSuccessful covers HTTP 2xx only; the body's own "Success" field then
                        // decides whether the change was accepted.
                        if (response.isSuccessful()) {
                            String strResponse = response.body().string();
                            JSONObject jsonResponse = new JSONObject(strResponse);
                            if (jsonResponse.getBoolean("Success")) {
                                dismissDialog();
                                // With the default back handling this finishes the activity,
                                // returning the user to the previous screen.
                                onBackPressed();
                            } else {
                                dismissDialog();

                                // The server's message in "Val" is shown as-is in the dialog and
                                // is also sent to the error log.
                                String error = jsonResponse.getString("Val");
                                showErrorMsglDialogue(getResources().getString(R.string.updatePassErrTittle), error);
                                // API Failed Cases Handling
                                Utils.sendCustomerAppErrorLog(ChangePasswordActivity.this, "ChangePassword", jsonString, error);
                            }
                        } else {
                            // A non-2xx reply shows only a generic snackbar and, unlike the other
                            // failure paths, sends nothing to the error log.
                            dismissDialog();
                            showSnackBarErrorMsg(getResources().getString(R.string.something_went_wrong));
                        }
                    } catch (Exception e) {
                        // Covers an unreadable body, non-JSON text and a missing "Success" or
                        // "Val" key; it hides the loader and logs the error, but shows the user no
                        // message.
                        dismissDialog();
                        e.printStackTrace();
                        Utils.sendCustomerAppErrorLog(ChangePasswordActivity.this, "ChangePassword", jsonString, e.toString());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    try {
                        // Reached when no HTTP response arrived at all, e.g. a timeout or a
                        // dropped connection, so a connection-lost message is shown.
                        dismissDialog();
                        showSnackBarErrorMsg(getResources().getString(R.string.server_conn_lost));
                        t.printStackTrace();
                        Utils.sendCustomerAppErrorLog(ChangePasswordActivity.this, "ChangePassword", jsonString, t.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // The snackbar stays until acted on. RETRY calls this method again with the same two
            // passwords, so connectivity is checked again before anything is sent.
            Snackbar snackbar = Snackbar.make(rlRootLayout, getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE).setAction("RETRY", new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    changePassword(oldPwd, newPwd);
                }
            });
            snackbar.setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText)).show();
        }
    }

    /**
     * Gets response error description
     *
     * @param jsonArrayError
     * @return
     * @throws JSONException
     */
    private String getErrorDescription(JSONArray jsonArrayError) throws JSONException {
        // Reads only the first element. An empty array, or a missing "ErrorCode" or
        // "ErrorDescription" key, throws JSONException to the caller.
        JSONObject jsonObjectError = jsonArrayError.getJSONObject(0);
        String errorCode = jsonObjectError.getString("ErrorCode");
        return jsonObjectError.getString("ErrorDescription");
    }

    /**
     * Shows snackbar with message given
     *
     * @param errMsg
     */
    public void showSnackBarErrorMsg(String errMsg) {
        // Anchored to the root layout so the snackbar appears at the bottom of this screen.
        Snackbar.make(rlRootLayout, errMsg, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Shows snackbar with message given and a button
     *
     * @param errMsg
     */
    public void showSnackBarErrorMsgWithButton(String errMsg) {
        // Stays until dismissed. The OK listener does nothing itself, so tapping it only triggers
        // Snackbar's own dismissal.
        Snackbar.make(rlRootLayout, errMsg, Snackbar.LENGTH_INDEFINITE).
                setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText)).show();
    }

    public void showDialog() {
        // Passes this activity to the shared loader so the progress indicator is shown over this
        // screen.
        progressIndicator.showProgress(ChangePasswordActivity.this);
    }

    public void dismissDialog() {
        // The null guard lets the callbacks call this safely even if init never assigned the
        // loader.
        if (progressIndicator != null) {
            progressIndicator.hideProgress();
        }
    }

    @Override
    public void onBackPressed() {
        // Kept as a plain pass-through, so both the toolbar back image and a successful save get
        // the default behaviour.
        super.onBackPressed();
    }

    private void showErrorMsglDialogue(String title, String message) {
        // This activity is passed twice to the DialogueErrorMsg constructor before the dialog's
        // window is adjusted below.
        DialogueErrorMsg dialogueErrorMsg = new DialogueErrorMsg(ChangePasswordActivity.this, ChangePasswordActivity.this, title, message);

        Window window = dialogueErrorMsg.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER_VERTICAL;
        // Assignment, not a bitwise OR, so the window's existing flags are replaced by
        // FLAG_DIM_BEHIND alone.
        wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.dimAmount = 1.0f;
        window.setAttributes(wlp);

        dialogueErrorMsg.setCanceledOnTouchOutside(true);
        dialogueErrorMsg.setCancelable(true);
        // Called after setAttributes, so this 0.6 dim replaces the 1.0 set above and is the value
        // in effect when the dialog shows.
        dialogueErrorMsg.getWindow().setDimAmount(0.6f);
        dialogueErrorMsg.show();
    }

    /**
     * ErrorMsgInterface callback; it takes no action here, so the form stays as it was after the
     * error dialog.
     */
    @Override
    public void onOkButtonClicked() {

    }
}
