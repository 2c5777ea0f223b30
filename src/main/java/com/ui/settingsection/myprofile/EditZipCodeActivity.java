/*
 * Lets the user change the zip code kept in the shared application data and on the server.
 * onCreate first looks up the views, then sets up the toolbar, then attaches listeners. The save
 * button checks the field and either closes the screen or calls updateZipCode, which builds the
 * request with createJsonUpdateZip and sends it asynchronously through Retrofit. On a successful
 * reply the new code is written to appData.userDetails and returned to the caller as the
 * "updatedZipCode" extra with RESULT_OK. Failures show a snackbar and go to the error log together
 * with the last request string.
 */
package com.ui.settingsection.myprofile;

import android.content.Intent;
import android.os.Bundle;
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
import com.utils.Utils;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditZipCodeActivity extends AppCompatActivity {

    Button btn_Back;
    Button btn_SaveZipCode;
    View toolbar;
    TextView tvToolbarTitle;
    ImageView mTitleBarBackImg;
    public TextViewPlusBold mTitleBarNext;
    EditText et_EdiZipCode;

    /**
     * Loading dialog from DialogLoadingIndicator.getInstance(); it is shown before the network
     * call and hidden again in each callback path, including the error paths.
     */
    DialogLoadingIndicator progressIndicator;
    LinearLayout ll_RootLayout_EditZip;
    /**
     * Application object cast to ApplicationData; its userDetails supplies the stored zip code and
     * the customer fields for the request, and receives the new zip code on success.
     */
    ApplicationData appData;
    /**
     * Last request body as a JSON string, set only in createJsonUpdateZip, so the error logs
     * written by the callbacks can include the request that was sent.
     */
    String strLoggerRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editzipcode);
        // appData must be assigned before componentEvents, which reads the stored zip code from
        // it.
        appData = (ApplicationData) getApplication();
        // Views are looked up before componentEvents attaches listeners to them and before any
        // snackbar needs the root layout.
        initComponents();
        setupToolBar();
        componentEvents();
    }


    /* Initialize the components of your activity*/
    private void initComponents() {
        progressIndicator = DialogLoadingIndicator.getInstance();
        btn_SaveZipCode = (ButtonPlusSemiBold) findViewById(R.id.btn_SaveZipCode);
        et_EdiZipCode = (EditTextPlus) findViewById(R.id.et_updateZipCode);
        ll_RootLayout_EditZip = (LinearLayout) findViewById(R.id.ll_rootLayout_EtZip);
    }


    /* Set-up ActionBar/ Title Bar / Tool Bar as per your requirement */
    private void setupToolBar() {
        toolbar = findViewById(R.id.toolbar);
        tvToolbarTitle = (TextView) findViewById(R.id.titlebar_title_textview);
        tvToolbarTitle.setText(getResources().getString(R.string.editZipCode_screenTitle));
        mTitleBarBackImg = (ImageView) findViewById(R.id.titlebar_back_Image);
        mTitleBarNext = (TextViewPlusBold) findViewById(R.id.action);
        mTitleBarNext.setVisibility(View.INVISIBLE);
    }


    /* Write your code for component event such as onClick / onCheckChange / onItemClick / onTextChange */
    private void componentEvents() {
        // The field is prefilled only when a zip code is stored and it is not "0", so a stored "0"
        // shows as an empty field.
        if (!Utils.isEmpty(appData.userDetails.getZipCode()) && !appData.userDetails.getZipCode().equalsIgnoreCase("0")) {
            et_EdiZipCode.setText(appData.userDetails.getZipCode());
            // Puts the cursor after the prefilled text; for "12345" the selection index is 5.
            et_EdiZipCode.setSelection(et_EdiZipCode.length());
        }

        btn_SaveZipCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Checks run in order: empty input shows enterZipCode; any length other than five,
                // such as "1234", shows invalidZipCode, and only the length is checked, not the
                // characters; a code that differs from the stored one (ignoring case) is sent to
                // the server; an unchanged code closes the screen without a request.
                String strZpCode = et_EdiZipCode.getText().toString().trim();
                if (Utils.isEmpty(strZpCode))
                    showSnackBar(getResources().getString(R.string.enterZipCode));
                else if (!Utils.isEmpty(strZpCode) && strZpCode.length() != 5)
                    showSnackBar(getResources().getString(R.string.invalidZipCode));
                else if (!Utils.isEmpty(strZpCode) && !strZpCode.equalsIgnoreCase(appData.userDetails.getZipCode()))
                    updateZipCode(strZpCode);
                else
                    onBackPressed();
            }
        });

        mTitleBarBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Method used to create the request for API
     */

    private JsonObject createJsonUpdateZip(String strZipCode) {
        // All fields are nested under objSaveCustomerInfoInputVO, giving a body like
        // {"objSaveCustomerInfoInputVO":{"CustomerID":...,"ZipCode":"12345",...}}; except for the
        // new zip code, every value comes from appData.userDetails, and the GUID is first passed
        // through Utils.decrypt.
        JsonObject jsonMainObj = new JsonObject();
        JsonObject objSaveCustomerInfoInputVO = new JsonObject();
        try {
            int customerID = appData.userDetails.getCustomerID();
            String strGuId = Utils.decrypt(appData.keyGUID);
            String strPhoneNumber = appData.userDetails.getPhoneNo();
            String strName = appData.userDetails.getName();
            String strCustomerType = appData.userDetails.getCustomerType();
            objSaveCustomerInfoInputVO.addProperty("CustomerID", customerID);
            objSaveCustomerInfoInputVO.addProperty("customerName", strName);
            objSaveCustomerInfoInputVO.addProperty("GUID", strGuId);
            objSaveCustomerInfoInputVO.addProperty("phone", strPhoneNumber);
            objSaveCustomerInfoInputVO.addProperty("ZipCode", strZipCode);
            objSaveCustomerInfoInputVO.addProperty("OS", ConstantsValues.OS_ANDROID);
            objSaveCustomerInfoInputVO.addProperty("TypeOfCustomer", strCustomerType);
            jsonMainObj.add("objSaveCustomerInfoInputVO", objSaveCustomerInfoInputVO);

            // Saved only after the object is complete, so the callbacks' error logs carry the
            // exact request text.
            strLoggerRequest = jsonMainObj.toString();
        } catch (Exception e) {
            // If any step throws, the error is logged and the outer object is still returned,
            // holding whatever was added before the failure.
            e.printStackTrace();
            Utils.sendCustomerAppErrorLog(EditZipCodeActivity.this, "SaveCustomerInfo", strLoggerRequest, e.toString());
        }
        return jsonMainObj;
    }

    /**
     * This Method is used to call update zip code Api.
     *
     * @param zipCode the new zip code
     */
    public void updateZipCode(final String zipCode) {
        // Without a connection nothing is sent and only the no_internet snackbar appears.
        if (InternetConnection.checkConnection(this)) {
            showDialog();
            RetroClient.getApiService(this).updateCust_Info(createJsonUpdateZip(zipCode)).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Only HTTP 200 is parsed; any other code, such as 500, shows
                        // something_went_wrong without reading the body.
                        if (response.code() == 200) {
                            dismissDialog();
                            String strResponse = response.body().string();
                            JSONObject jsonMainObj = new JSONObject(strResponse);
                            // The reply must contain a boolean "Success"; getBoolean throws if it
                            // is missing, and that lands in the catch block below.
                            if (jsonMainObj.getBoolean("Success")) {
                                // The shared userDetails is updated first, so later saves compare
                                // against the new code.
                                appData.userDetails.setZipCode(zipCode);
                                Intent intent = new Intent();
                                intent.putExtra("updatedZipCode", zipCode);
                                // Hands the new code back to the launching activity through the
                                // updatedZipCode extra before the screen closes.
                                setResult(RESULT_OK,intent);
                                finish();
                            } else {
                                showSnackBar(getResources().getString(R.string.updateFail));
                                Utils.sendCustomerAppErrorLog(EditZipCodeActivity.this, "SaveCustomerInfo", strLoggerRequest, strResponse);
                            }

                        } else {
                            showSnackBar(getResources().getString(R.string.something_went_wrong));
                        }
                        dismissDialog();
                    } catch (Exception e) {
                        dismissDialog();
                        showSnackBar(getResources().getString(R.string.something_went_wrong));
                        e.printStackTrace();
                        Utils.sendCustomerAppErrorLog(EditZipCodeActivity.this, "SaveCustomerInfo", strLoggerRequest, e.toString());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    try {
                        // Errors with no HTTP reply, such as a timeout, arrive here rather than in
                        // onResponse; the dialog is hidden and server_conn_lost is shown.
                        dismissDialog();
                        showSnackBar(getResources().getString(R.string.server_conn_lost));
                        Log.e("Error onFailure : ", t.toString());
                        t.printStackTrace();
                        Utils.sendCustomerAppErrorLog(EditZipCodeActivity.this, "SaveCustomerInfo", strLoggerRequest, t.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else
            showSnackBar(getResources().getString(R.string.no_internet));
    }

    public void showDialog() {
        progressIndicator.showProgress(this);
    }

    public void dismissDialog() {
        if (progressIndicator != null)
            progressIndicator.hideProgress();
    }

    /* Call this method to provide the task to be performed on the click of hardware back button. */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    public void showSnackBar(String message) {
        // Anchored to the root layout found in initComponents, so it works only after that method
        // has run.
        Snackbar snackbar = Snackbar.make(ll_RootLayout_EditZip, message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }


}
