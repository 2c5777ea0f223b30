/*
 * Lets a signed-in user pick one or more customer types from a fixed four-item checklist and saves
 * the choice to the server. onCreate reads whether the screen was opened from login and wires the
 * views. It then builds the list from the stored comma-separated ID string, so the user's current
 * types appear checked. The save button collects the checked items into ID and label strings held
 * in fields and sends the IDs through updateCustType. The success callback copies those same
 * fields into appData.userDetails before finishing with RESULT_OK. When opened from login, the
 * back arrow is hidden and leaving finishes this activity together with those beneath it in the
 * task.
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
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adapter.CustomerTypeMyProfAdapter;
import com.commons.ApplicationData;
import com.commons.ConstantsValues;
import com.controls.ButtonPlusSemiBold;
import com.controls.TextViewPlusBold;
import com.galbeRen.DialogLoadingIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.syvonex.R;
import com.tordavex.IamA_Object;
import com.services.retrofit.RetroClient;
import com.utils.InternetConnection;
import com.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class EditCustomerTypeActivity extends AppCompatActivity {

    View toolbar;
    TextView tvToolbarTitle;
    ImageView mTitleBarBackImg;
    public TextViewPlusBold mTitleBarNext;
    Button btn_Back, btn_SaveEmail;
    EditText et_EditEmail;
    DialogLoadingIndicator progressIndicator;
    ApplicationData appData;
    String strLoggerRequest;
    CustomerTypeMyProfAdapter adapter;

    RecyclerView rv_ImaAList;
    LinearLayoutManager linearLayoutManager;

    /**
     * Public static list handed to CustomerTypeMyProfAdapter, and the save handler reads
     * isSelected from these same objects. It holds the same references as
     * ApplicationData.iamA_ArrayListProfile, not copies, and is cleared and refilled on each load.
     */
    public static ArrayList<IamA_Object> iamA_ArrayListTemp = new ArrayList<>();

    /**
     * Built by the save click handler and read again in the success callback, so it must be filled
     * before updateCustType runs.
     */
    String selectedCustType = "";
    String selectedCustTypeID = "";
    /**
     * True only when the launching intent carries IsCalledFromLogin set to true. It hides the back
     * arrow, changes back handling and is sent to the server as isFromSignUp.
     */
    boolean isCalledFromLogin = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editcustomertype);
        appData = ((ApplicationData) getApplication());

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            if (bundle.containsKey("IsCalledFromLogin")) {
                isCalledFromLogin = bundle.getBoolean("IsCalledFromLogin");
            }
        }

        // Views must exist before setupToolBar and componentEvents attach text and listeners.
        // rv_ImaAList must also have its layout manager before loadCustomerTypedata sets the
        // adapter.
        initComponents();
        setupToolBar();
        componentEvents();

        loadCustomerTypedata();
    }

    private void initComponents() {
        progressIndicator = DialogLoadingIndicator.getInstance();
        btn_SaveEmail = (ButtonPlusSemiBold) findViewById(R.id.btn_SaveEmail);
        rv_ImaAList = findViewById(R.id.rv_IamList);

        rv_ImaAList.setHasFixedSize(true);
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rv_ImaAList.setLayoutManager(linearLayoutManager);

        // Anchor view for every Snackbar shown by showSnackBar.
        ll_RootLayout_EditEmail = findViewById(R.id.ll_rootLayout_EtEmail);
    }

    LinearLayout ll_RootLayout_EditEmail;

    private void setupToolBar() {
        toolbar = (View) findViewById(R.id.toolbar);
        tvToolbarTitle = findViewById(R.id.titlebar_title_textview);
        tvToolbarTitle.setText(getResources().getString(R.string.editCustType_screenTitle));
        mTitleBarBackImg = findViewById(R.id.titlebar_back_Image);
        mTitleBarNext = findViewById(R.id.action);
        mTitleBarNext.setVisibility(View.INVISIBLE);

        // From login the back arrow is removed, but the system back key still reaches
        // onBackPressed, which then calls finishAffinity.
        if (isCalledFromLogin) {
            mTitleBarBackImg.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds both lists from scratch on each call. It adds four fixed options with IDs 1 to 4,
     * then marks those whose ID appears in the user's stored customer type.
     */
    private void loadCustomerTypedata() {
        // Both lists are cleared first so a repeated load does not append a second set of four.
        iamA_ArrayListTemp.clear();
        ApplicationData.iamA_ArrayListProfile.clear();
        IamA_Object iamA_object;

        // Each index creates one unselected option: 0 is Student/1, 1 is Employee/2, 2 is
        // Parent/Guardian/3 and 3 is Community Member/4.
        for (int i = 0; i < 4; i++) {
            if (i == 0) {
                iamA_object = new IamA_Object();
                iamA_object.setIamA("Student");
                iamA_object.setSelected(false);
                iamA_object.setValueID(1);
                ApplicationData.iamA_ArrayListProfile.add(iamA_object);
            } else if (i == 1) {
                iamA_object = new IamA_Object();
                iamA_object.setIamA("Employee");
                iamA_object.setSelected(false);
                iamA_object.setValueID(2);
                ApplicationData.iamA_ArrayListProfile.add(iamA_object);
            } else if (i == 2) {
                iamA_object = new IamA_Object();
                iamA_object.setIamA("Parent/Guardian");
                iamA_object.setSelected(false);
                iamA_object.setValueID(3);
                ApplicationData.iamA_ArrayListProfile.add(iamA_object);
            } else if (i == 3) {
                iamA_object = new IamA_Object();
                iamA_object.setIamA("Community Member");
                iamA_object.setSelected(false);
                iamA_object.setValueID(4);
                ApplicationData.iamA_ArrayListProfile.add(iamA_object);
            }
        }

        Log.e("", ApplicationData.iamA_ArrayListProfile.size() + "");

        // The stored value is a comma-separated list of IDs. For example, "1,3" splits into "1"
        // and "3", and the nested loop replaces Student and Parent/Guardian with selected copies.
        // IDs outside 1 to 4 match nothing and are ignored. A token that is not a plain integer,
        // such as " 3" with a space, makes Integer.parseInt throw here, and nothing in this method
        // catches it.
        if (!Utils.isEmpty(appData.userDetails.getCustomerType())) {
            List<String> ls_selected = Arrays.asList(appData.userDetails.getCustomerType().split(","));
            ArrayList<String> selectedArray = new ArrayList<>(ls_selected);

            for (int s = 0; s < selectedArray.size(); s++) {
                for (int a = 0; a < ApplicationData.iamA_ArrayListProfile.size(); a++) {
                    if (ApplicationData.iamA_ArrayListProfile.get(a).getValueID() == Integer.parseInt(selectedArray.get(s))) {
                        iamA_object = new IamA_Object();
                        iamA_object.setIamA(ApplicationData.iamA_ArrayListProfile.get(a).getIamA());
                        iamA_object.setSelected(true);
                        iamA_object.setValueID(ApplicationData.iamA_ArrayListProfile.get(a).getValueID());
                        // Replaces the list entry with a new selected object rather than changing
                        // the existing one.
                        ApplicationData.iamA_ArrayListProfile.set(a, iamA_object);
                    }
                }
            }
        }

        // Copies references, so selection changes made to these objects are also seen through
        // ApplicationData.iamA_ArrayListProfile.
        for (int t = 0; t < ApplicationData.iamA_ArrayListProfile.size(); t++) {
            iamA_ArrayListTemp.add(ApplicationData.iamA_ArrayListProfile.get(t));
        }

        Log.e("", iamA_ArrayListTemp.size() + "");

        // The list always holds four items at this point, so the adapter is always created and
        // attached.
        if (iamA_ArrayListTemp != null && iamA_ArrayListTemp.size() > 0) {
            adapter = new CustomerTypeMyProfAdapter(this, iamA_ArrayListTemp);
            adapter.notifyDataSetChanged();
            rv_ImaAList.setAdapter(adapter);
        }
    }

    private void componentEvents() {
        btn_SaveEmail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Log.e("", iamA_ArrayListTemp.size() + "");
                selectedCustTypeID = "";
                selectedCustType = "";

                // Walks the options in list order, so IDs come out ascending. With Employee and
                // Community Member checked, the strings become "2,4," and "Employee,Community
                // Member,".
                for (int tempIndex = 0; tempIndex < iamA_ArrayListTemp.size(); tempIndex++) {
                    if (iamA_ArrayListTemp.get(tempIndex).isSelected()) {
                        selectedCustTypeID = selectedCustTypeID + iamA_ArrayListTemp.get(tempIndex).getValueID() + ",";
                        selectedCustType = selectedCustType + iamA_ArrayListTemp.get(tempIndex).getIamA() + ",";
                    }
                }

                // The ",$" pattern strips only one trailing comma, turning "2,4," into "2,4". With
                // nothing checked, both strings stay empty.
                selectedCustTypeID = selectedCustTypeID.replaceAll(",$", "");
                selectedCustType = selectedCustType.replaceAll(",$", "");

                Log.e("", selectedCustTypeID + "");

                // An empty selection shows a prompt. Otherwise a request is sent only when the ID
                // string differs from the stored one. The comparison is on the whole string, so a
                // stored "3,1" and a rebuilt "1,3" count as different. If the strings are equal,
                // onBackPressed runs without a request.
                if (Utils.isEmpty(selectedCustTypeID)) {
                    showSnackBar(getResources().getString(R.string.selectCustomerType));
                } else if (!appData.userDetails.getCustomerType().equalsIgnoreCase(selectedCustTypeID)) {
                    updateCustType(selectedCustTypeID);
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
    }

    /**
     * Wraps the profile fields and the new type string inside an objSaveCustomerInfoInputVO
     * object. It keeps the JSON text in strLoggerRequest for the error-log calls.
     */
    private JsonObject createJsonUpdateCustType(String custType) {
        JsonObject saveCustInfoInputVO = new JsonObject();
        JsonObject rootObject = new JsonObject();
        try {
            int custID = appData.userDetails.getCustomerID();
            String guid = Utils.decrypt(appData.keyGUID);
            String phone = appData.userDetails.getPhoneNo();
            String zipcode = appData.userDetails.getZipCode();
            appData.userDetails.getEmailID();
            String name = appData.userDetails.getName();

            rootObject.addProperty("CustomerID", custID);
            rootObject.addProperty("customerName", name);
            rootObject.addProperty("GUID", guid);
            rootObject.addProperty("phone", phone);
            rootObject.addProperty("ZipCode", zipcode);
            rootObject.addProperty("TypeOfCustomer", custType);
            rootObject.addProperty("OS", ConstantsValues.OS_ANDROID);
            rootObject.addProperty("isFromSignUp", isCalledFromLogin);

            saveCustInfoInputVO.add("objSaveCustomerInfoInputVO", rootObject);
            strLoggerRequest = saveCustInfoInputVO.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.sendCustomerAppErrorLog(EditCustomerTypeActivity.this, "SaveCustomerInfo", strLoggerRequest, ex.toString());
        }
        return saveCustInfoInputVO;
    }

    /**
     * When offline, it only shows a snackbar. Otherwise it shows the progress dialog and enqueues
     * the request. The callbacks run later, and each of their exits hides the dialog.
     */
    public void updateCustType(final String custType) {
        if (InternetConnection.checkConnection(EditCustomerTypeActivity.this)) {
            showDialog();
            RetroClient.getApiService(EditCustomerTypeActivity.this)
                    .updateCust_Info(createJsonUpdateCustType(custType))
                    .enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            try {
                                // Only HTTP 200 is parsed. Other codes show a generic message
                                // without sending an error log.
                                if (response.code() == 200) {
                                    EditCustomerTypeActivity.this.dismissDialog();

                                    String strResponse = response.body().string();
                                    JSONObject object_Output = new JSONObject(strResponse);
                                    // getBoolean throws when Success is missing or not a boolean,
                                    // which lands in the catch below. That path hides the dialog
                                    // and logs but shows no snackbar.
                                    boolean isUpdated = object_Output.getBoolean("Success");
                                    if (isUpdated) {
                                        // Updates the in-memory profile from the fields built by
                                        // the click handler, not from custType, then returns
                                        // RESULT_OK and closes.
                                        appData.userDetails.setCustomerType(selectedCustTypeID);
                                        appData.userDetails.setCustomerTypeIamA(selectedCustType);
                                        Intent intent = new Intent();
                                        setResult(RESULT_OK, intent);
                                        EditCustomerTypeActivity.this.finish();
                                    } else {
                                        EditCustomerTypeActivity.this.showSnackBar(getResources().getString(R.string.updateFail));
                                        Utils.sendCustomerAppErrorLog(EditCustomerTypeActivity.this, "SaveCustomerInfo", strLoggerRequest, strResponse);
                                    }
                                } else {
                                    EditCustomerTypeActivity.this.showSnackBar(getResources().getString(R.string.something_went_wrong));
                                }
                                // Hides the dialog again on every path that did not throw,
                                // including non-200 responses.
                                EditCustomerTypeActivity.this.dismissDialog();
                            } catch (Exception ex) {
                                EditCustomerTypeActivity.this.dismissDialog();
                                ex.printStackTrace();
                                Utils.sendCustomerAppErrorLog(EditCustomerTypeActivity.this, "SaveCustomerInfo", strLoggerRequest, ex.toString());
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            try {
                                EditCustomerTypeActivity.this.dismissDialog();
                                EditCustomerTypeActivity.this.showSnackBar(getResources().getString(R.string.server_conn_lost));
                                Log.e("Error onFailure : ", t.toString());
                                t.printStackTrace();
                                Utils.sendCustomerAppErrorLog(EditCustomerTypeActivity.this, "SaveCustomerInfo", strLoggerRequest, t.toString());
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
     * ll_RootLayout_EditEmail must be set by initComponents before this runs, since Snackbar.make
     * needs a view to anchor to.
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
     * Also reached from the back arrow and from a save with no change. From login it calls
     * finishAffinity, ending this activity and those below it in the task with the same affinity.
     * Otherwise it returns RESULT_OK with an empty intent, whether or not anything was saved.
     */
    @Override
    public void onBackPressed() {
        if (isCalledFromLogin) {
            finishAffinity();
        } else {
            Intent intent = new Intent();
            setResult(RESULT_OK, intent);
            finish();
        }
    }
}
