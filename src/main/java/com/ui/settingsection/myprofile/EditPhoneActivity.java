/*
 * Lets the user change or clear the profile phone number, shown in the form "(XXX) XXX-XXXX". The
 * field is prefilled from the shared ApplicationData user details, and a TextWatcher re-formats
 * the digits as they are typed. The save button rejects a non-empty entry that is not exactly 14
 * characters and skips the request when nothing changed. Otherwise it calls updatePhoneNo, which
 * checks connectivity, shows the loading dialog and sends a request built by createJsonUpdatePhone
 * from the stored customer fields with only the phone replaced. On a reported success the number
 * is stored, returned as "updatedPhone" with RESULT_OK, and the screen closes; other outcomes show
 * a snackbar.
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
 * Class to edit the phone number in edit profile screen
 *
 */
public class EditPhoneActivity extends AppCompatActivity {
    View toolbar;
    TextView tvToolbarTitle;
    EditText et_EditPhoneNo;
    ImageView mTitleBarBackImg;
    public TextViewPlusBold mTitleBarNext;
    Button btn_SavePhoneNo;
    /**
     * Mirrors the field's current text, refreshed by the TextWatcher's onTextChanged on every
     * change.
     */
    public String phone = "";
    ApplicationData appData;
    LinearLayout ll_RootLayout_EditZip;
    DialogLoadingIndicator progressIndicator;
    /**
     * Text of the last request body built by createJsonUpdatePhone, used in every error report of
     * this class; null until the first request is built.
     */
    String strLoggerRequest;
    LinearLayout ll_rootLayout_Phone;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editphone);
        appData = (ApplicationData) getApplication();
        // componentEvents needs the save button from initComponents and the back image from
        // setupToolBar, so it runs last.
        initComponents();
        setupToolBar();
        componentEvents();
    }

    /***
     * Initialize all the variables
     */
    private void initComponents() {
        progressIndicator = DialogLoadingIndicator.getInstance();
        btn_SavePhoneNo = (ButtonPlusSemiBold) findViewById(R.id.btn_SavePhoneNo);
        et_EditPhoneNo = (EditTextPlus) findViewById(R.id.et_updatePhoneNo);
        ll_rootLayout_Phone = findViewById(R.id.ll_rootLayout_phone);
    }

    /***
     *  Setup the toolbar
     */
    private void setupToolBar() {
        toolbar = findViewById(R.id.toolbar);
        tvToolbarTitle = findViewById(R.id.titlebar_title_textview);
        tvToolbarTitle.setText(getResources().getString(R.string.editPhone_screenTitle));
        mTitleBarBackImg = findViewById(R.id.titlebar_back_Image);
        mTitleBarNext = findViewById(R.id.action);
        // The title bar's action view is hidden; saving goes only through btn_SavePhoneNo.
        mTitleBarNext.setVisibility(View.INVISIBLE);
    }

    /***
     * Set component events
     */
    private void componentEvents() {
        if (!Utils.isEmpty(appData.userDetails.getPhoneNo())) {
            et_EditPhoneNo.setText(appData.userDetails.getPhoneNo());
            // Puts the cursor after the prefilled number so the watcher's cursor arithmetic starts
            // from the end.
            et_EditPhoneNo.setSelection(et_EditPhoneNo.length());
        }

        //Save updated information
        btn_SavePhoneNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Trimmed so that input of only spaces counts as empty.
                String updatedPhoneNo = et_EditPhoneNo.getText().toString().trim();
                // A formatted number "(XXX) XXX-XXXX" is 14 characters long
                if (!Utils.isEmpty(updatedPhoneNo) && updatedPhoneNo.length() != 14) {
                    showSnackBar(getResources().getString(R.string.enterPhoneNo));
                } else if (Utils.isEmpty(updatedPhoneNo) && appData.userDetails.getPhoneNo() != null && Utils.isEmpty(appData.userDetails.getPhoneNo())) {
                    onBackPressed();
                } else if (!Utils.isEmpty(appData.userDetails.getPhoneNo()) && Utils.isEmpty(updatedPhoneNo)) {
                    updatePhoneNo(updatedPhoneNo);
                } else if (!Utils.isEmpty(updatedPhoneNo) && !updatedPhoneNo.equalsIgnoreCase(appData.userDetails.getPhoneNo())) {
                    updatePhoneNo(updatedPhoneNo);
                } else {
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

        // Formats the typed digits as "(XXX) XXX-XXXX"
        et_EditPhoneNo.addTextChangedListener(new TextWatcher() {
            // True when the last edit removed more characters than it inserted; formatting is then
            // skipped, so deleting a ")" or "-" is not immediately put back.
            private boolean backspacingFlag = false;
            // Set before setText below so that the nested afterTextChanged triggered by setText
            // only clears it instead of formatting again and recursing.
            private boolean editedFlag = false;
            // How many characters lay after the cursor when beforeTextChanged last ran;
            // setSelection keeps the cursor that far from the new end.
            private int cursorComplement;

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                // For example, 0 when typing at the end of the text, so the cursor stays at the
                // end after re-formatting.
                cursorComplement = s.length() - et_EditPhoneNo.getSelectionStart();
                if (count > after) {
                   backspacingFlag = true;
                } else {
                    backspacingFlag = false;
                }
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (s.length() >= 0) {
                    phone = s.toString();
                }
            }

            public void afterTextChanged(Editable s) {
                String string = s.toString();
                // Keeps only digits, so an already formatted string is rebuilt from scratch on
                // each keystroke.
                String digits = string.replaceAll("[^\\d]", "");
                if (!this.editedFlag) {
                    // For example, digits "5551234" become "(555) 123-4"; with exactly 6 digits
                    // the result ends in "-".
                    if (digits.length() >= 6 && !backspacingFlag) {
                        this.editedFlag = true;
                        // No digit limit here: 11 digits give a 15-character string, which the
                        // save button's length check then rejects.
                        String ans = "(" + digits.substring(0, 3) + ") " + digits.substring(3, 6) + "-" + digits.substring(6);
                        et_EditPhoneNo.setText(ans);
                        et_EditPhoneNo.setSelection(et_EditPhoneNo.getText().length() - cursorComplement);
                    } else if (digits.length() >= 3 && !backspacingFlag) {
                        this.editedFlag = true;
                        String ans = "(" + digits.substring(0, 3) + ") " + digits.substring(3);
                        et_EditPhoneNo.setText(ans);
                        et_EditPhoneNo.setSelection(et_EditPhoneNo.getText().length() - cursorComplement);
                    }
                }else{
                    // This is the pass entered from setText above; it only resets the flag so the
                    // next user edit is formatted.
                    this.editedFlag = false;
                }
            }

        });
    }


    /**
     * CreatesJsonObject with the given updated phone number
     *
     * @param updatedPhoneNo
     */
    private JsonObject createJsonUpdatePhone(String updatedPhoneNo) {
        // Builds {"objSaveCustomerInfoInputVO": {...}}; the request repeats the stored name, zip
        // code and customer type beside the new phone value.
        JsonObject saveCustInfoInputVO = new JsonObject();
        JsonObject objSaveCustomerInfoInputVO = new JsonObject();
        try {
            int customerID = appData.userDetails.getCustomerID();
            String strGUID = Utils.decrypt(appData.keyGUID);
            String zip = appData.userDetails.getZipCode();
            String custName = appData.userDetails.getName();
            String typeOfCustomer = appData.userDetails.getCustomerType();
            objSaveCustomerInfoInputVO.addProperty("CustomerID", customerID);
            objSaveCustomerInfoInputVO.addProperty("customerName", custName);
            objSaveCustomerInfoInputVO.addProperty("GUID", strGUID);
            objSaveCustomerInfoInputVO.addProperty("phone", updatedPhoneNo);
            objSaveCustomerInfoInputVO.addProperty("ZipCode", zip);
            objSaveCustomerInfoInputVO.addProperty("OS", ConstantsValues.OS_ANDROID);
            objSaveCustomerInfoInputVO.addProperty("TypeOfCustomer", typeOfCustomer);
            // The inner object is attached only here, so if any read above throws, updatePhoneNo
            // sends an empty object.
            saveCustInfoInputVO.add("objSaveCustomerInfoInputVO", objSaveCustomerInfoInputVO);
            // Saved so the error reports in updatePhoneNo's callbacks can include the exact
            // payload.
            strLoggerRequest = saveCustInfoInputVO.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Utils.sendCustomerAppErrorLog(EditPhoneActivity.this, "SaveCustomerInfo", strLoggerRequest, e.toString());
        }
        return saveCustInfoInputVO;
    }

    /**
     * Updates the phone number
     *
     * @param updatedPhoneNo
     */
    public void updatePhoneNo(final String updatedPhoneNo) {
        // Without a connection no request is made and only the no-internet snackbar is shown.
        if (InternetConnection.checkConnection(this)) {
            showDialog();
            // enqueue runs the call asynchronously; each callback below ends by hiding the loading
            // dialog shown just before.
            RetroClient.getApiService(this).updateCust_Info(createJsonUpdatePhone(updatedPhoneNo)).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Only HTTP 200 has its body parsed. Malformed JSON or a missing "Success"
                        // key is caught below, logged, and shows a generic error.
                        if (response.code() == 200) {
                            dismissDialog();
                            String result = response.body().string();
                            JSONObject jsonObject = new JSONObject(result);
                            boolean isSuccess = jsonObject.getBoolean("Success");
                            if (isSuccess) {
                                // Storing the number in the shared user details lets other screens
                                // see it; the caller also gets it through the result intent.
                                appData.userDetails.setPhoneNo(updatedPhoneNo);
                                Intent intent = new Intent();
                                intent.putExtra("updatedPhone", updatedPhoneNo);
                                setResult(RESULT_OK, intent);
                                finish();
                            } else {
                                // The server answered but reported failure, so the raw response
                                // body is logged in place of an exception text.
                                showSnackBar(getResources().getString(R.string.updateFail));
                                Utils.sendCustomerAppErrorLog(EditPhoneActivity.this, "SaveCustomerInfo", strLoggerRequest, result);
                            }

                        } else {
                            showSnackBar(getResources().getString(R.string.something_went_wrong));
                        }
                        dismissDialog();
                    } catch (Exception e) {
                        dismissDialog();
                        showSnackBar(getResources().getString(R.string.something_went_wrong));
                        e.printStackTrace();
                        Utils.sendCustomerAppErrorLog(EditPhoneActivity.this, "SaveCustomerInfo", strLoggerRequest, e.toString());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    try {
                        dismissDialog();
                        // Reached when the call produced no usable HTTP response, so a
                        // connection-lost message is shown instead of the generic error.
                        showSnackBar(getResources().getString(R.string.server_conn_lost));
                        Log.e("Error onFailure : ", t.toString());
                        t.printStackTrace();
                        Utils.sendCustomerAppErrorLog(EditPhoneActivity.this, "SaveCustomerInfo", strLoggerRequest, t.toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });

        } else {
            showSnackBar(getResources().getString(R.string.no_internet));//show No Internet

        }
    }

    public void showSnackBar(String message) {
        // Anchored to the root layout found in initComponents, so it works only after onCreate.
        Snackbar snackbar = Snackbar.make(ll_rootLayout_Phone, message, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    /*****
     * Show progress dialog
     */
    public void showDialog() {
        // Uses the loading dialog object obtained from getInstance in initComponents.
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }
}
