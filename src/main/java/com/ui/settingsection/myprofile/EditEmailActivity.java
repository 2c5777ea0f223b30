/*
 * Lets the user change the account email and saves it through the same updateCust_Info request
 * used for customer-type edits. onCreate wires the views, then componentEvents pre-fills the field
 * with the current email and attaches the save, back and text listeners. Saving trims the input
 * and sends a request only when it is non-empty and differs, ignoring case, from the stored email.
 * The success callback updates appData.userDetails, the shared-preference copy and the returned
 * intent before finishing.
 */
package com.ui.settingsection.myprofile;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.commons.ApplicationData;
import com.commons.ConstantsValues;
import com.controls.ButtonPlusSemiBold;
import com.controls.EditTextPlus;
import com.controls.TextViewPlusBold;
import com.galbeRen.DialogLoadingIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.syvonex.R;
import com.services.retrofit.RetroClient;
import com.utils.InternetConnection;
import com.utils.StoreSharePreference;
import com.utils.Utils;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditEmailActivity extends AppCompatActivity {

    View toolbar;
    TextView tvToolbarTitle;
    ImageView mTitleBarBackImg;
    public TextViewPlusBold mTitleBarNext;
    Button btn_Back, btn_SaveEmail;
    EditText et_EditEmail;
    DialogLoadingIndicator progressIndicator;
    ApplicationData appData;
    String strLoggerRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editemail);
        appData = ((ApplicationData) getApplication());
        // initComponents must run first, because componentEvents writes into et_EditEmail and
        // attaches a listener to the back image that setupToolBar finds.
        initComponents();
        setupToolBar();
        componentEvents();
    }

    private void initComponents() {
        progressIndicator = DialogLoadingIndicator.getInstance();
        btn_SaveEmail = (ButtonPlusSemiBold) findViewById(R.id.btn_SaveEmail);
        et_EditEmail = (EditTextPlus) findViewById(R.id.et_updateEmail);
        ll_RootLayout_EditEmail = findViewById(R.id.ll_rootLayout_EtEmail);
    }

    LinearLayout ll_RootLayout_EditEmail;

    private void setupToolBar() {
        toolbar = (View) findViewById(R.id.toolbar);
        tvToolbarTitle = findViewById(R.id.titlebar_title_textview);
        tvToolbarTitle.setText(getResources().getString(R.string.editEmail_screenTitle));
        mTitleBarBackImg = findViewById(R.id.titlebar_back_Image);
        mTitleBarNext = findViewById(R.id.action);
        mTitleBarNext.setVisibility(View.INVISIBLE);
    }

    private void componentEvents() {
        // Pre-fills only a non-empty email and puts the cursor at its end.
        if (!Utils.isEmpty(appData.userDetails.getEmailID())) {
            et_EditEmail.setText(appData.userDetails.getEmailID());
            et_EditEmail.setSelection(et_EditEmail.length());
        }

        btn_SaveEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String email = et_EditEmail.getText().toString().trim();
                if (Utils.isEmpty(email)) {
                    showSnackBar(getResources().getString(R.string.enterEmail));
                } else if (!Utils.isEmpty(email) && !email.equalsIgnoreCase(appData.userDetails.getEmailID())) {
                    updateEmail(email);
                } else {
                    onBackPressed();
                }
            }
        });

        mTitleBarBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        et_EditEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            // Every edit resets the field's background to the blue-border drawable, whatever style
            // it had before.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                et_EditEmail.setBackground(getResources().getDrawable(R.drawable.bg_button_white_solid_blue_border));
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }

    /**
     * Builds the request body from the new email plus ID, GUID, phone and ZIP, nested inside
     * objSaveCustomerInfoInputVO. The JSON text is kept in strLoggerRequest for error logs. If an
     * exception occurs first, the outer object may be returned without the nested object.
     */
    private JsonObject createJsonUpdateEmail(String email) {
        JsonObject saveCustInfoInputVO = new JsonObject();
        JsonObject rootObject = new JsonObject();
        try {
            int custID = appData.userDetails.getCustomerID();
            String guid = Utils.decrypt(appData.keyGUID);
            String phone = appData.userDetails.getPhoneNo();
            String zipcode = appData.userDetails.getZipCode();
            rootObject.addProperty("CustomerID", custID);
            rootObject.addProperty("customerEmail", email);
            rootObject.addProperty("GUID", guid);
            rootObject.addProperty("phone", phone);
            rootObject.addProperty("ZipCode", zipcode);
            rootObject.addProperty("OS", ConstantsValues.OS_ANDROID);
            saveCustInfoInputVO.add("objSaveCustomerInfoInputVO", rootObject);
            strLoggerRequest = saveCustInfoInputVO.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.sendCustomerAppErrorLog(EditEmailActivity.this, "SaveCustomerInfo", strLoggerRequest, ex.toString());
        }
        return saveCustInfoInputVO;
    }

    /**
     * When offline, only a snackbar is shown. Online, the dialog is shown and the request is
     * enqueued. email is final because the callback reads it after this method has returned.
     */
    public void updateEmail(final String email) {
        if (InternetConnection.checkConnection(EditEmailActivity.this)) {
            showDialog();
            RetroClient.getApiService(EditEmailActivity.this)
                    .updateCust_Info(createJsonUpdateEmail(email))
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                // Non-200 codes show a generic message and are not sent to the
                                // error log.
                                if (response.code() == 200) {
                                    EditEmailActivity.this.dismissDialog();

                                    // getBoolean throws if "Success" is missing. The catch below
                                    // then logs and shows a generic error.
                                    String strResponse = response.body().string();
                                    JSONObject object_Output = new JSONObject(strResponse);
                                    boolean isUpdated = object_Output.getBoolean("Success");
                                    if (isUpdated) {
                                        // The new email is stored in three places: the in-memory
                                        // profile, the shared preference "Email" and the
                                        // updatedEmail extra of the RESULT_OK intent.
                                        appData.userDetails.setEmailID(email);
                                        StoreSharePreference.SSP().putString("Email", email);
                                        Intent intent = new Intent();
                                        intent.putExtra("updatedEmail", email);
                                        setResult(RESULT_OK, intent);
                                        EditEmailActivity.this.finish();
                                    } else {
                                        // The server replied but Success was false, so the raw
                                        // response body is logged alongside the request text.
                                        EditEmailActivity.this.showSnackBar(getResources().getString(R.string.updateFail));
                                        Utils.sendCustomerAppErrorLog(EditEmailActivity.this, "SaveCustomerInfo", strLoggerRequest, strResponse);
                                    }
                                } else {
                                    EditEmailActivity.this.showSnackBar(getResources().getString(R.string.something_went_wrong));
                                }
                                // Runs on every path that did not throw, so the dialog is hidden
                                // even for non-200 codes.
                                EditEmailActivity.this.dismissDialog();
                            } catch (Exception ex) {
                                EditEmailActivity.this.dismissDialog();
                                EditEmailActivity.this.showSnackBar(getResources().getString(R.string.something_went_wrong));
                                ex.printStackTrace();
                                Utils.sendCustomerAppErrorLog(EditEmailActivity.this, "SaveCustomerInfo", strLoggerRequest, ex.toString());
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            try {
                                EditEmailActivity.this.dismissDialog();
                                EditEmailActivity.this.showSnackBar(getResources().getString(R.string.server_conn_lost));
                                Log.e("Error onFailure : ", t.toString());
                                t.printStackTrace();
                                Utils.sendCustomerAppErrorLog(EditEmailActivity.this, "SaveCustomerInfo", strLoggerRequest, t.toString());
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    });
        } else {
            showSnackBar(getResources().getString(R.string.no_internet));
        }
    }


    /**
     * Anchored on ll_RootLayout_EditEmail, which initComponents sets.
     */
    public void showSnackBar(String message) {
        Snackbar snackbar = Snackbar.make(ll_RootLayout_EditEmail, message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    public void showDialog() {
        progressIndicator.showProgress(this);
    }

    public void dismissDialog() {
        if (progressIndicator != null) {
            progressIndicator.hideProgress();
        }
    }

    /**
     * Uses plain default back handling. Since setResult is called only on a successful save, a
     * back press leaves the caller with RESULT_CANCELED.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
