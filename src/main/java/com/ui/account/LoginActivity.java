/*
 * Sign-in screen that checks the e-mail and password, builds a login request with a device token
 * and a stored GUID, and posts it through RetroClient. onCreate starts an asynchronous Firebase
 * instance-id lookup whose token fills fcmToken_To_Be_Used_If_Empty, and that value is used only
 * when preferences hold no FCMToken. On success, the customer data is written to ApplicationData
 * and StoreSharePreference, with the GUID encrypted, and the user goes to MainActivity either
 * directly or after EditCustomerTypeActivity, whose return comes through onActivityResult.
 * jsonString holds the request text with the password masked, for every error log.
 */
package com.ui.account;

import android.content.Intent;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.commons.ApplicationData;
import com.commons.ConstantsValues;
import com.galbeRen.DialogLoadingIndicator;
import com.galbeRen.DialogueErrorMsg;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.InstanceIdResult;
import com.google.gson.JsonObject;
import com.interfaces.ErrorMsgInterface;
import com.syvonex.R;
import com.tordavex.UserDetails;
import com.services.retrofit.RetroClient;
import com.ui.MainActivity;
import com.ui.settingsection.myprofile.EditCustomerTypeActivity;
import com.utils.InternetConnection;
import com.utils.StoreSharePreference;
import com.utils.Utils;


import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implementing ConstantsValues lets OS_ANDROID be used without a class prefix in the request
 * builder.
 */
public class LoginActivity extends AppCompatActivity implements ConstantsValues, ErrorMsgInterface {
    EditText etUsername, etPassword;
    Button btnSignIn;
    TextView tv_forgotPass, tv_dontHavAcnt;
    ImageView imgiv_logo;
    /* For progressbar */
    DialogLoadingIndicator progressIndicator;
    LinearLayout llRootLayout;
    ApplicationData appData;

    /**
     * Sent as SignUpType in every login request and saved to preferences after a successful login.
     */
    final int signUpType = 3;


    /* Retrofit JSON in string formate */
    String jsonString;
    /**
     * Stays "" until the Firebase listener fires, so a login sent earlier with no stored FCMToken
     * sends, and also stores, an empty DeviceId.
     */
    String fcmToken_To_Be_Used_If_Empty="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        appData = (ApplicationData)getApplication();
        init();
        componentEvents();
        // The listener is registered with this activity, so the Tasks API removes it when the
        // activity stops and a late result is then ignored.
        FirebaseInstanceId.getInstance().getInstanceId()
                .addOnSuccessListener(this, new OnSuccessListener<InstanceIdResult>() {
                    @Override
                    public void onSuccess(InstanceIdResult instanceIdResult) {
                        fcmToken_To_Be_Used_If_Empty = instanceIdResult.getToken();
                    }
                });
    }

    /**
     * Method to initialize/get components
     */
    private void init() {

        progressIndicator = DialogLoadingIndicator.getInstance();
        llRootLayout = (LinearLayout) findViewById(R.id.ll_rootLayout);
        etUsername = (EditText) findViewById(R.id.et_username);
        etPassword = (EditText) findViewById(R.id.et_password);
        btnSignIn = (Button) findViewById(R.id.btn_signIn);
        tv_forgotPass = (TextView) findViewById(R.id.tv_forgotPassword);
        tv_dontHavAcnt = (TextView) findViewById(R.id.tv_dnthaveAcnt);
        imgiv_logo = (ImageView)findViewById(R.id.iv_logo);
    }


    /**
     * Events related to component
     */
    private void componentEvents() {
        /*Button sign in click*/
        btnSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // validate reads and trims the fields itself, so they are read again here to get
                // the values that are sent.
                if (validate()) {
                    String strUsername = etUsername.getText().toString().trim();
                    String strPasword = etPassword.getText().toString().trim();
                    login(strUsername, strPasword);
                }
            }
        });

        /*Forget password click*/
        tv_forgotPass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The password box is cleared before the forgot-password screen opens, so
                // returning here needs the password typed again.
                etPassword.setText("");
                Intent intent = new Intent(LoginActivity.this, ForgotPasswordActivity.class);
                startActivity(intent);

            }
        });


        /* Reset the background tint when user starts typing EmailID*/
        etUsername.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing puts the white tint back, clearing any tint the field had before.
                etUsername.setBackgroundTintList(ContextCompat.getColorStateList(LoginActivity.this.getApplicationContext(), R.color.white));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });


/* Reset the background tint when user starts typing Password*/

        etPassword.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                etPassword.setBackgroundTintList(ContextCompat.getColorStateList(LoginActivity.this.getApplicationContext(), R.color.white));
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        tv_dontHavAcnt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "Don't have an account" just goes back to the previous screen.
                onBackPressed();
            }
        });

    }

    /* Field Validation */
    private boolean validate() {
        String strUsername = etUsername.getText().toString().trim();
        String strPasword = etPassword.getText().toString().trim();

        if (Utils.isEmpty(strUsername)) {
            etUsername.requestFocus();
            showSnackBarErrorMsg(getResources().getString(R.string.enterEmail));
            return false;
        } else if (!Utils.verifyEmail(strUsername)) {
            showSnackBarErrorMsg(getResources().getString(R.string.invalidEmail));
            etUsername.requestFocus();
            return false;
        } else if (Utils.isEmpty(strPasword)) {
            showSnackBarErrorMsg(getResources().getString(R.string.enterPassword));
            etPassword.requestFocus();
            return false;
        }
        return true;
    }


    /**
     * Redirect to Main Home page
     */
    private void loadNextPage() {
         Intent intent = new Intent(LoginActivity.this, MainActivity.class);
         startActivity(intent);
         // finish removes the login screen so Back from the home page does not return here.
         finish();
    }

    /**
     * create json object on login button click
     *
     * @param UserName
     * @param Password
     * @returns JsonObject
     */
    private JsonObject createJsonObjectLogin(String UserName, String Password) {
        JsonObject jsonObjectMain = new JsonObject();
        try {
            // A stored token is used first; the Firebase fallback is used only when this one is
            // empty.
            String strToken = StoreSharePreference.SSP().getString("FCMToken");
            if (Utils.isEmpty(strToken) || strToken == null) {
                strToken = fcmToken_To_Be_Used_If_Empty;
                // The fallback is also saved to preferences and to appData.fcmToken, so later
                // requests find it stored.
                StoreSharePreference.SSP().putString("FCMToken", fcmToken_To_Be_Used_If_Empty);
                appData.fcmToken=fcmToken_To_Be_Used_If_Empty;

            }

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("OS",OS_ANDROID);
            jsonObject.addProperty("Email", UserName);
            jsonObject.addProperty("Password", Password);
            jsonObject.addProperty("DeviceId", strToken);
            jsonObject.addProperty("SignUpType", signUpType);

            // GuidEncrypted tells whether SecurityKeyGUID was stored encrypted; a successful login
            // sets it true, so from then on the stored value is decrypted before it is sent.
            if (!StoreSharePreference.SSP().getBoolean("GuidEncrypted",false)) {

                // An empty stored GUID, or the text "default" in any letter case, is sent as an
                // empty GUID.
                if (!Utils.isEmpty(StoreSharePreference.SSP().getString("SecurityKeyGUID")) && !StoreSharePreference.SSP().getString("SecurityKeyGUID").equalsIgnoreCase("default")) {
                    jsonObject.addProperty("GUID",StoreSharePreference.SSP().getString("SecurityKeyGUID"));
                }
                else {
                    jsonObject.addProperty("GUID","");
                }
            }
            else {
                if (!Utils.isEmpty(Utils.decrypt(StoreSharePreference.SSP().getString("SecurityKeyGUID"))) && !Utils.decrypt(StoreSharePreference.SSP().getString("SecurityKeyGUID")).equalsIgnoreCase("default")) {
                    jsonObject.addProperty("GUID",Utils.decrypt(StoreSharePreference.SSP().getString("SecurityKeyGUID")));
                }
                else {
                    jsonObject.addProperty("GUID","");
                }
            }

            // Gson keeps the inner object by reference, so masking and then restoring the password
            // on jsonObject changes what jsonObjectMain serialises, and the restore must come
            // before the object is returned.
            jsonObjectMain.add("objLoginInputVO",jsonObject);

            // keep the password out of the request text used for error logs
            jsonObject.addProperty("Password", "***");
            jsonString = jsonObjectMain.toString();
            jsonObject.addProperty("Password", Password);
        } catch (Exception e) {
            e.printStackTrace();
            // If the exception happens before jsonString is assigned, the log carries the previous
            // request's text, or null on a first attempt.
            Utils.sendCustomerAppErrorLog(LoginActivity.this, "Login", jsonString, e.toString());
        }
        return jsonObjectMain;
    }

    /**
     * API call to check login from server
     *
     * @param userName
     * @param password
     */
    private void login(String userName, String password) {
        if (InternetConnection.checkConnection(getApplicationContext())) {
            showDialog();

            RetroClient.getApiService(this).login(createJsonObjectLogin(userName, password)).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String myResponse = response.body().string();
                            JSONObject jsonObjectResponse = new JSONObject(myResponse);
                            // getBoolean throws if Success is missing or not a boolean, which
                            // sends control to the catch.
                            Boolean isSuccess = jsonObjectResponse.getBoolean("Success");

                            if (isSuccess) {
                                String str_val = jsonObjectResponse.getString("Val");
                                int mainCorpNo = jsonObjectResponse.getInt("MainCorpNo");
                                int customerId = jsonObjectResponse.getInt("CustomerID");
                                String emailID = jsonObjectResponse.getString("Email");
                                String strGUID = jsonObjectResponse.getString("GUID");
                                Boolean isVerified = jsonObjectResponse.getBoolean("IsEmailVerified");
                                // A response without IsCustomerTypeExist counts as true and goes
                                // straight to the home page.
                                Boolean isCustomerTypeExist = jsonObjectResponse.has("IsCustomerTypeExist")?jsonObjectResponse.optBoolean("IsCustomerTypeExist"):true;

                                UserDetails userDetails = new UserDetails();
                                userDetails.setCustomerID(customerId);
                                // The address typed by the user is stored, not the Email field
                                // returned by the server.
                                userDetails.setEmailID(userName);
                                appData.userDetails = userDetails;
                                // The GUID is encrypted before it goes into memory and
                                // preferences, and it is stored together with GuidEncrypted true
                                // to keep the pair consistent for the next login.
                                appData.keyGUID = Utils.encrypt(strGUID);
                                appData.mainCorpNo=mainCorpNo;

                                StoreSharePreference.SSP().putInt("CustomerID", customerId);
                                StoreSharePreference.SSP().putInt("SignUpType", signUpType);
                                StoreSharePreference.SSP().putString("Email", userName);
                                StoreSharePreference.SSP().putString("SecurityKeyGUID", Utils.encrypt(strGUID));
                                StoreSharePreference.SSP().putBoolean("GuidEncrypted",true);

                                // The loader closes before navigation so it does not stay over the
                                // next screen.
                                dismissDialog();
                               checkIFCustomerTypeExist(isCustomerTypeExist);


                            } else {
                                // A missing Errors array throws into the catch; an empty one only
                                // closes the loader and shows nothing.
                                JSONArray jsonArray = jsonObjectResponse.getJSONArray("Errors");
                                dismissDialog();
                                if (jsonArray != null && jsonArray.length() > 0) {
                                    JSONObject errorsObj = jsonArray.getJSONObject(0);
                                    String strErrorCode = errorsObj.getString("ErrorCode");
                                    String strErrorDesc = errorsObj.getString("ErrorDescription");
                                    showErrorMsglDialogue(strErrorCode, strErrorDesc);
                                    Utils.sendCustomerAppErrorLog(LoginActivity.this, "Login", jsonString, strErrorDesc);

                                }
                            }
                        } else {
                            dismissDialog();
                            showSnackBarErrorMsg(getResources().getString(R.string.something_went_wrong));
                        }

                    } catch (Exception ex) {
                        // This path closes the loader and logs the error but shows the user no
                        // message.
                        dismissDialog();
                        ex.printStackTrace();
                        Utils.sendCustomerAppErrorLog(LoginActivity.this, "Login", jsonString, ex.toString());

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
                    // Logged outside the try, so the failure is reported even if showing the
                    // snackbar threw.
                    Utils.sendCustomerAppErrorLog(LoginActivity.this, "Login", jsonString, t.toString());

                }
            });
        } else {
            Snackbar snackbar = Snackbar.make(llRootLayout, getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // RETRY resends the values captured at the first click, not the
                            // current field contents.
                            login(userName, password);
                        }
                    });
            snackbar.setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText));
            snackbar.show();
        }
    }


    /**
     * Check whether customer type exists or not, in case of false open the customer type screen
     */
    private void checkIFCustomerTypeExist(boolean isCustomerTypeExist){
        if (isCustomerTypeExist){
            loadNextPage();
        }else {
            Intent intent = new Intent(this, EditCustomerTypeActivity.class );
            intent.putExtra("IsCalledFromLogin",true);
            // The customer type screen is opened for a result and flagged as started from login;
            // the login screen stays open until that screen returns.
            startActivityForResult(intent,REQUEST_CODE_CUSTOMER_TYPE);
        }
    }


    /**
     * Request code that matches the result from the customer type screen in onActivityResult.
     */
    private final int REQUEST_CODE_CUSTOMER_TYPE= 1000;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any result code, including a cancel, still leads on to the home page.
        if(requestCode==REQUEST_CODE_CUSTOMER_TYPE) {
            loadNextPage();
        }
    }


    /**
     * @param jsonArray
     * @return error description form array
     * @throws JSONException
     */
    private String getErrorDescription(JSONArray jsonArray) throws JSONException {
        JSONObject errorObj = jsonArray.getJSONObject(0);
        String strErrorCode = errorObj.getString("ErrorCode");
        return errorObj.getString("ErrorDescription");
    }

    /**
     * @param errorMsg Method to throw error message
     */
    public void showSnackBarErrorMsg(String errorMsg) {
        Snackbar snackbar = Snackbar.make(llRootLayout, errorMsg, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    /**
     * @param errorMsg Method to throw error message
     */
    public void showSnackBarErrorMsgWithButton(String errorMsg) {
        // The empty OK listener is there so the action button shows; pressing it only closes the
        // indefinite snackbar.
        Snackbar snackbar = Snackbar.make(llRootLayout, errorMsg, Snackbar.LENGTH_INDEFINITE)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                });
        snackbar.setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText));
        snackbar.show();
    }


    /**
     * This method displays the progress dialog
     */
    public void showDialog() {
        progressIndicator.showProgress(this);
    }

    /**
     * This method dismiss the progress dialog
     */
    public void dismissDialog() {
        if (progressIndicator != null)
            progressIndicator.hideProgress();

    }

    /**
     * @param strErrorCode
     * @param strErrorDesc Method to show errorcode and errordescription when success false or exception arises
     */
    private void showErrorMsglDialogue(String strErrorCode, String strErrorDesc) {
        DialogueErrorMsg cdd = new DialogueErrorMsg(LoginActivity.this, LoginActivity.this, strErrorCode, strErrorDesc);
        Window window = cdd.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER_VERTICAL;
        wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.dimAmount = 1f;
        window.setAttributes(wlp);
        cdd.setCanceledOnTouchOutside(true);
        cdd.setCancelable(true);
        cdd.getWindow().setDimAmount((float) 0.6);
        cdd.show();
    }

    @Override
    public void onOkButtonClicked() {

    }
}
