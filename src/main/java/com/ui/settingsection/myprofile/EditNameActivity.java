/*
 * Lets the user change the profile name. The field is prefilled from the shared ApplicationData
 * user details. The save button does one of three things: it warns about an empty entry, closes
 * the screen when nothing changed, or sends the new name. updateName checks connectivity, shows
 * the loading dialog and sends a request built by createJsonUpdateName, which repeats the stored
 * customer fields with only the name replaced. On a reported success the shared user details take
 * the new name, which is returned to the caller as the "updatedName" extra with RESULT_OK, and the
 * screen closes; other outcomes show a snackbar.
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
import com.utils.Utils;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/***
 * Activity to edit the name in my profile screen
 *
 */
public class EditNameActivity extends AppCompatActivity {
    View toolbar;
    TextView tvToolbarTitle;
    EditText et_updatedName;
    ImageView mTitleBarBackImg;
    public TextViewPlusBold mTitleBarNext;
    Button btn_SaveName;
    DialogLoadingIndicator progressIndicator;
    ApplicationData appData;
    /**
     * Text of the last request body built by createJsonUpdateName, passed to every error report in
     * this class; it stays null until the first request is built.
     */
    String strLoggerRequest;
    LinearLayout ll_RootLayout_EditName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editname);
        appData = (ApplicationData) getApplication();
        // Order matters: componentEvents uses the save button from initComponents and the back
        // image from setupToolBar, so both must run first.
        initComponents();
        setupToolBar();
        componentEvents();
    }

    /**
     * Initialize the variables
     */
    private void initComponents() {
        // Loading dialog obtained through getInstance; showDialog and dismissDialog both act on
        // this one object.
        progressIndicator = DialogLoadingIndicator.getInstance();
        btn_SaveName = (ButtonPlusSemiBold) findViewById(R.id.btn_Savename);
        et_updatedName = (EditTextPlus) findViewById(R.id.et_updateName);
        ll_RootLayout_EditName = findViewById(R.id.ll_rootLayout_EtName);
    }

    /***
     * Setup the toolbar
     */
    private void setupToolBar() {
        toolbar = findViewById(R.id.toolbar);
        tvToolbarTitle = findViewById(R.id.titlebar_title_textview);
        tvToolbarTitle.setText(getResources().getString(R.string.UpdateName_screenTitle));
        mTitleBarBackImg = findViewById(R.id.titlebar_back_Image);
        mTitleBarNext = findViewById(R.id.action);
        // The title bar's action view is hidden because this screen saves only through
        // btn_SaveName.
        mTitleBarNext.setVisibility(View.INVISIBLE);
    }

    /***
     * Component events
     */
    private void componentEvents() {
        if (!Utils.isEmpty(appData.userDetails.getName())) {
            et_updatedName.setText(appData.userDetails.getName());
            // Moves the cursor after the prefilled name so typing continues at its end.
            et_updatedName.setSelection(et_updatedName.length());
        }

        //Save updated information
        btn_SaveName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trimmed so that input of only spaces counts as empty, and "Alex " matches a
                // stored "Alex" and sends nothing.
                String updatedName = et_updatedName.getText().toString().trim();
                if (Utils.isEmpty(updatedName)) {
                    showSnackBar(getResources().getString(R.string.enterName));
                } else if (!Utils.isEmpty(updatedName) && !updatedName.equals(appData.userDetails.getName())) {
                    updateName(updatedName);
                } else {
                    // Reached when the trimmed text equals the stored name, so no request is made.
                    onBackPressed();
                }

            }
        });


        //Common titlebar back button click event
        mTitleBarBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Registered after the prefill above, so only the user's own edits reach this watcher.
        et_updatedName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Replaces the field's background with this drawable on every text change.
                et_updatedName.setBackground(getResources().getDrawable(R.drawable.bg_button_white_solid_blue_border));
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }


    /**
     * CreatesJsonObject with the given updated name
     *
     * @param name
     */
    private JsonObject createJsonUpdateName(String name) {
        // Builds {"objSaveCustomerInfoInputVO": {...}}; the request carries the whole customer
        // record, so the stored phone, zip code and customer type are resent unchanged beside the
        // new name.
        JsonObject saveNameInputVO = new JsonObject();
        JsonObject objSaveNameInputVO = new JsonObject();
        try {
            int customerID = appData.userDetails.getCustomerID();
            String strGUID = Utils.decrypt(appData.keyGUID);
            String phone = appData.userDetails.getPhoneNo();
            String zip = appData.userDetails.getZipCode();
            String typeOfCustomer = appData.userDetails.getCustomerType();
            objSaveNameInputVO.addProperty("CustomerID", customerID);
            objSaveNameInputVO.addProperty("customerName", name);
            objSaveNameInputVO.addProperty("GUID", strGUID);
            objSaveNameInputVO.addProperty("phone", phone);
            objSaveNameInputVO.addProperty("ZipCode", zip);
            objSaveNameInputVO.addProperty("OS", ConstantsValues.OS_ANDROID);
            objSaveNameInputVO.addProperty("TypeOfCustomer", typeOfCustomer);
            // The inner object is attached only here, so if any read above throws, the returned
            // object is empty and updateName still sends it.
            saveNameInputVO.add("objSaveCustomerInfoInputVO", objSaveNameInputVO);
            // Saved so the error reports in updateName's callbacks can include the exact payload.
            strLoggerRequest = saveNameInputVO.toString();


        } catch (Exception e) {
            e.printStackTrace();
            Utils.sendCustomerAppErrorLog(EditNameActivity.this, "SaveCustomerInfo", strLoggerRequest, e.toString());
        }
        return saveNameInputVO;
    }

    /**
     * Updates the name
     *
     * @param name
     */
    public void updateName(final String name) {
        // Without a connection no request is made and only the no-internet snackbar is shown.
        if (InternetConnection.checkConnection(this)) {
            showDialog();
            // enqueue runs the call asynchronously; each callback below ends by hiding the loading
            // dialog shown just before.
            RetroClient.getApiService(this).updateCust_Info(createJsonUpdateName(name)).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Only HTTP 200 has its body parsed; any other code shows a generic error.
                        // A non-JSON body or a missing "Success" key throws into the catch below,
                        // which logs it and shows a generic error message.
                        if (response.code() == 200) {
                            dismissDialog();
                            String result = response.body().string();
                            JSONObject jsonObject = new JSONObject(result);
                            boolean isSuccess = jsonObject.getBoolean("Success");
                            if (isSuccess) {
                                // Updating the shared user details keeps other screens reading the
                                // saved name; the caller also receives it through the result
                                // intent.
                                appData.userDetails.setName(name);
                                Intent intent = new Intent();
                                intent.putExtra("updatedName",name);
                                setResult(RESULT_OK,intent);
                                finish();
                            } else {
                                // The server answered but reported failure, so the raw response
                                // body is logged instead of an exception text.
                                showSnackBar(getResources().getString(R.string.updateFail));
                                Utils.sendCustomerAppErrorLog(EditNameActivity.this, "SaveCustomerInfo", strLoggerRequest, result);
                            }
                        } else {
                            showSnackBar(getResources().getString(R.string.something_went_wrong));
                        }
                        dismissDialog();
                    } catch (Exception e) {
                        dismissDialog();
                        showSnackBar(getResources().getString(R.string.something_went_wrong));
                        e.printStackTrace();
                        Utils.sendCustomerAppErrorLog(EditNameActivity.this, "SaveCustomerInfo", strLoggerRequest, e.toString());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    try {
                        dismissDialog();
                        // onFailure runs when the call produced no usable HTTP response, so a
                        // connection-lost message is shown rather than the generic error.
                        showSnackBar(getResources().getString(R.string.server_conn_lost));
                        Log.e("Error onFailure : ", t.toString());
                        t.printStackTrace();
                        Utils.sendCustomerAppErrorLog(EditNameActivity.this, "SaveCustomerInfo", strLoggerRequest, t.toString());
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                }
            });
        }
        else{
            showSnackBar(getResources().getString(R.string.no_internet));
        }

    }


    /*****
     * Show progress dialog
     */
    public void showDialog() {
        progressIndicator.showProgress(this);
    }

    /*****
     * Dismiss progress dialog
     */
    public void dismissDialog() {
        // The null check keeps a call made before initComponents from throwing.
        if (progressIndicator != null)
            progressIndicator.hideProgress();
    }

    public void showSnackBar(String message) {
        // Anchored to the root layout found in initComponents, so it can be used only after
        // onCreate has run.
        Snackbar snackbar = Snackbar.make(ll_RootLayout_EditName, message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }
}
