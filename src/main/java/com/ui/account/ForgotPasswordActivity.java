/*
 * Screen that takes an e-mail address, checks it on the device and posts it with the OS marker to
 * the forgot-password service through RetroClient. onCreate sets the layout, binds views, sets up
 * the toolbar and then attaches listeners, and that order matters because the listeners use fields
 * bound earlier. The reset click saves the trimmed text in email, which the JSON builder reads
 * later, and the request text is kept in strLoggerRequest for every error log. Each parsed
 * response sets isSuccess before opening a DialogueErrorMsg, and when onOkButtonClicked runs, that
 * flag decides between closing the screen and putting the cursor back in the e-mail box.
 */
package com.ui.account;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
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

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ForgotPasswordActivity extends AppCompatActivity implements ErrorMsgInterface
{
    EditText et_ForgotPassword;
    Button btn_ResetBtn;
    ImageView mTitleBarBackImg;
    View toolbar;
    TextView tvToolbarTitle;
    public TextViewPlusBold mTitleBarNext;
    /**
     * Written only by the reset click and read by createJsonObjectForgotPassword, so a RETRY from
     * the offline snackbar resends the address saved at that click, not whatever is in the field
     * now.
     */
    public String email = "";
    /* For progressbar */
    DialogLoadingIndicator progressIndicator;

    /**
     * Snackbars are anchored to this view, both the short error messages and the offline RETRY
     * bar.
     */
    LinearLayout ll_rootlayout;
    ApplicationData appData;
    /**
     * Stays null until the first request body is built, and is then sent with each error log for
     * this screen.
     */
    String strLoggerRequest;
    
    /**
     * Set on each parsed response and read by onOkButtonClicked; it stays false on a fresh screen,
     * after a rejected request, and when a call fails before reaching the Success check.
     */
    boolean isSuccess = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Must run before initializeComponent and setupToolBar, because findViewById only finds
        // views once the layout is inflated.
        setContentView(R.layout.activity_forgotpassword);
        
        appData = (ApplicationData) getApplication();
        initializeComponent();
        setupToolBar();
        componentEvents();


    }

    private void initializeComponent()
    {
        // The indicator comes from a static getInstance call instead of a new object, so
        // showDialog and dismissDialog act on whatever that call returns.
        progressIndicator = DialogLoadingIndicator.getInstance();
        et_ForgotPassword = (EditText) findViewById(R.id.et_ForgotPassword);
        btn_ResetBtn = (Button) findViewById(R.id.btn_Reset);
        ll_rootlayout = (LinearLayout) findViewById(R.id.ll_Rootlayout_forgotPass);
    }

    private void setupToolBar()
    {
        toolbar = findViewById(R.id.toolbar);
        tvToolbarTitle = (TextView) findViewById(R.id.titlebar_title_textview);
        tvToolbarTitle.setText(getResources().getString(R.string.forgotScreentitle));

        mTitleBarBackImg = (ImageView) findViewById(R.id.titlebar_back_Image);

        mTitleBarNext = (TextViewPlusBold) findViewById(R.id.action);
        // INVISIBLE rather than GONE keeps the action's space in the toolbar, so the title stays
        // in the same place while the unused action is hidden.
        mTitleBarNext.setVisibility(View.INVISIBLE);
    }

    private void componentEvents()
    {
        /* On Focus change listener with access to edittext for change border color only  */
        et_ForgotPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // The focus listener only swaps the drawable; it does no validation.
                    et_ForgotPassword.setBackground(getResources().getDrawable(R.drawable.bg_button_white_solid_blue_border));

                } else {
                    et_ForgotPassword.setBackground(getResources().getDrawable(R.drawable.bg_white_rectangle));
                }
            }
        });


        /* On Reset Button click event which handles the forgot password service call */
        btn_ResetBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                email = et_ForgotPassword.getText().toString().trim();
                // Checks run in order and the first failure wins: "   " trims to "" and shows the
                // blank message, "abc" fails verifyEmail and puts focus back on the field, and
                // only text that passes both checks reaches forgotPassword.
                if (Utils.isEmpty(email)) {
                    showSnackBarErrorMsg(getResources().getString(R.string.emailCannotBeBlank));
                } else if (email.length() > 0 && !Utils.verifyEmail(email)) {
                    showSnackBarErrorMsg(getResources().getString(R.string.invalidEmail));
                    et_ForgotPassword.requestFocus();
                } else
                    forgotPassword();
            }
        });

        /* Back Image Click Listener */
        mTitleBarBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * create json object on ForgotPassword service click
     *
     * @returns JsonObject
     */
    private JsonObject createJsonObjectForgotPassword() {
        // The object is returned even if an exception is caught, holding whatever properties were
        // added before the failure.
        JsonObject jsonObject = new JsonObject();

        try {
            jsonObject.addProperty("EmailId", email);
            jsonObject.addProperty("OS", ConstantsValues.OS_ANDROID);

            // Saved after both properties are added so the logged text matches the body that is
            // sent.
            strLoggerRequest = jsonObject.toString();

        } catch (Exception e) {
            e.printStackTrace();
            Utils.sendCustomerAppErrorLog(ForgotPasswordActivity.this, "ForgotPassword", strLoggerRequest, e.toString());

        }
        return jsonObject;
    }

    /**
     * Sends the forgot password request for the entered e-mail
     */
    private void forgotPassword() {
        // Connectivity is checked first so the loader only shows when a request is really sent;
        // offline, an indefinite snackbar's RETRY calls this method again.
        if (InternetConnection.checkConnection(getApplicationContext())) {
            showDialog();
            // Api Call
            RetroClient.getApiService(this).getForgotPassword(createJsonObjectForgotPassword()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            // The body can only be read once, so it is kept in myResponse for
                            // parsing and later for the error log.
                            String myResponse = response.body().string();
                            JSONObject jsonObjectResponse = new JSONObject(myResponse);

                            // A missing "Success" or "Val" throws JSONException; the catch closes
                            // the progress dialog, logs and tells the user something went wrong.
                            if (jsonObjectResponse.getBoolean("Success")) {

                                // Set before the dialog opens so that pressing OK in it finishes
                                // the screen.
                                isSuccess = true;
                                String strVal = jsonObjectResponse.getString("Val");

                                // The server's Val text is shown as the dialog body under a fixed
                                // "Reset Password" title.
                                showErrorMsglDialogue("Reset Password", strVal);

                            } else {
                                isSuccess = false;
                                // getJSONArray throws when "Errors" is absent, which lands in the
                                // catch below; an empty array shows a generic message.
                                final JSONArray errors = jsonObjectResponse.getJSONArray("Errors");
                                // Only the first error is shown and logged; any others in the
                                // array are ignored.
                                if (errors != null && errors.length() > 0) {
                                    JSONObject errorsObj = errors.getJSONObject(0);
                                    String strErrorCode = errorsObj.getString("ErrorCode");
                                    String strErrorDesc = errorsObj.getString("ErrorDescription");
                                    showErrorMsglDialogue(strErrorCode, strErrorDesc);
                                    Utils.sendCustomerAppErrorLog(ForgotPasswordActivity.this, "ForgotPassword", strLoggerRequest, myResponse);

                                } else {
                                    showSnackBarErrorMsg(getResources().getString(R.string.something_went_wrong));
                                }
                            }
                        } else {
                            // A non-2xx status lands here, and the raw Response description is
                            // logged instead of a body.
                            showSnackBarErrorMsg(getResources().getString(R.string.something_went_wrong));
                            Utils.sendCustomerAppErrorLog(ForgotPasswordActivity.this, "ForgotPassword", strLoggerRequest, response.toString());
                        }

                        // Reached only when nothing above throws; if something does, the catch
                        // closes the loader instead.
                        dismissDialog();
                    } catch (Exception ex) {
                        dismissDialog();
                        showSnackBarErrorMsg(getResources().getString(R.string.something_went_wrong));
                        ex.printStackTrace();
                        Utils.sendCustomerAppErrorLog(ForgotPasswordActivity.this, "ForgotPassword", strLoggerRequest, ex.toString());

                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    try {
                        // onFailure covers transport errors such as no route or a timeout, and the
                        // inner try keeps a failure while showing the snackbar from escaping the
                        // callback.
                        dismissDialog();
                        showSnackBarErrorMsg(getResources().getString(R.string.server_conn_lost));
                        t.printStackTrace();
                        Utils.sendCustomerAppErrorLog(ForgotPasswordActivity.this, "ForgotPassword", strLoggerRequest, t.toString());


                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // LENGTH_INDEFINITE keeps the offline message on screen until RETRY is pressed or it
            // is swiped away.
            Snackbar snackbar = Snackbar.make(ll_rootlayout, getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            forgotPassword();
                        }
                    });
            snackbar.setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText));
            snackbar.show();
        }
    }

    /**
     * @param strErrorCode
     * @param strErrorDesc Method to show errorcode and errordescription when success false or exception arises
     */
    private void showErrorMsglDialogue(String strErrorCode, String strErrorDesc) {
        // The activity is passed twice; it is also the ErrorMsgInterface whose onOkButtonClicked
        // is defined below.
        DialogueErrorMsg cdd = new DialogueErrorMsg(ForgotPasswordActivity.this, ForgotPasswordActivity.this, strErrorCode, strErrorDesc);
        Window window = cdd.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER_VERTICAL;
        // Assigning flags replaces all existing window flags with FLAG_DIM_BEHIND alone.
        wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // This 1.0 is overridden by setDimAmount below, so the dialog dims the screen behind it to
        // 0.6.
        wlp.dimAmount = 1f;
        window.setAttributes(wlp);
        cdd.setCanceledOnTouchOutside(true);
        cdd.setCancelable(true);
        cdd.getWindow().setDimAmount((float) 0.6);
        cdd.show();
    }


    /**
     * @param errorMsg Method to show a message in a snackbar
     */
    public void showSnackBarErrorMsg(String errorMsg) {
        // LENGTH_LONG lets the snackbar dismiss itself, unlike the offline RETRY bar.
        Snackbar snackbar = Snackbar.make(ll_rootlayout, errorMsg, Snackbar.LENGTH_LONG);
        snackbar.show();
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
     * This method displays the progress dialog
     */
    public void showDialog() {
        progressIndicator.showProgress(this);
    }

    /**
     * This method dismiss the progress dialog
     */
    public void dismissDialog() {
        // The null check keeps a dismiss from throwing if it runs before initializeComponent has
        // set the field.
        if (progressIndicator != null)
            progressIndicator.hideProgress();

    }

    @Override
    public void onOkButtonClicked() {
        // After a successful reset, OK closes the screen and returns to whatever started it.
        if (isSuccess)
            finish();
        else {

            new Handler().postDelayed(new Runnable() {
                public void run() {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {
                                InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                inputManager.toggleSoftInputFromWindow(et_ForgotPassword.getApplicationWindowToken(), InputMethodManager.SHOW_FORCED, 0);
                                et_ForgotPassword.requestFocus();
                                if (!Utils.isEmpty(et_ForgotPassword.getText().toString()))
                                    et_ForgotPassword.setSelection(et_ForgotPassword.getText().length());
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    });
                }
            }, 100);
        }
    }
}
