/*
 * Displays the customer's profile fields read from the shared application object and routes each
 * row tap to its edit screen. Values are drawn on every onResume; edits that finish with RESULT_OK
 * are written from the returned extras, except the customer type, which is re-read from appData.
 * Every displayed value except the dialogue count passes through setValue, which substitutes the
 * not-set string for empty or "null" text.
 */
package com.ui.settingsection.myprofile;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.commons.ApplicationData;
import com.commons.ConstantsValues;
import com.controls.TextViewPlusBold;
import com.syvonex.R;
import com.ui.account.ChangePasswordActivity;
import com.utils.Utils;

/***
 * My profile screen: shows the customer's details from appData.userDetails and opens the edit
 * screens for a result, and the change password screen.
 */
public class MyProfileActivity extends AppCompatActivity implements ConstantsValues, View.OnClickListener {
    /**
     * Request codes matched in onActivityResult, one per edit activity.
     */
    public static final int REQUEST_EDIT_NAME = 3001;
    public static final int REQUEST_EDIT_EMAIL = 3002;
    public static final int REQUEST_EDIT_PHONE = 3003;
    public static final int REQUEST_EDIT_ZIPCODE = 3004;
    public static final int REQUEST_EDIT_CUSTTYPE = 3005;

    View toolbar;
    TextView tvToolbarTitle, tvName, tvEmail, tvPhone, tvZipCode, tvCustType, tvDialogues, tvChangePassword;
    ImageView mTitleBarBackImg;
    public TextViewPlusBold mTitleBarNext;
    LinearLayout llName, llEmail, llPhone, llZipCode, llCustType;
    ApplicationData appData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_myprofile);
        appData = (ApplicationData) getApplication();
        // componentEvents must run last because it attaches listeners to views both earlier calls
        // look up, including the back image found in setupToolBar.
        initComponents();
        setupToolBar();
        componentEvents();
    }

    private void initComponents() {
        llName = findViewById(R.id.ll_profName);
        llEmail = findViewById(R.id.ll_profEmail);
        llPhone = findViewById(R.id.ll_profPhone);
        llZipCode = findViewById(R.id.ll_profZipCode);
        llCustType = findViewById(R.id.ll_profCustType);
        tvName = findViewById(R.id.tv_profName);
        tvEmail = findViewById(R.id.tv_profEmail);
        tvPhone = findViewById(R.id.tv_profPhone);
        tvZipCode = findViewById(R.id.tv_profZipCode);
        tvCustType = findViewById(R.id.tv_profCustType);
        tvDialogues = findViewById(R.id.tv_profDialogues);
        tvChangePassword = findViewById(R.id.tv_changePassword);
    }

    private void setupToolBar() {
        toolbar = findViewById(R.id.toolbar);
        tvToolbarTitle = findViewById(R.id.titlebar_title_textview);
        tvToolbarTitle.setText(getResources().getString(R.string.myProfile_screenTitle));
        mTitleBarBackImg = findViewById(R.id.titlebar_back_Image);
        mTitleBarNext = findViewById(R.id.action);
        mTitleBarNext.setVisibility(View.INVISIBLE);
    }

    private void componentEvents() {
        mTitleBarBackImg.setOnClickListener(this);
        llName.setOnClickListener(this);
        llEmail.setOnClickListener(this);
        llPhone.setOnClickListener(this);
        llZipCode.setOnClickListener(this);
        llCustType.setOnClickListener(this);
        tvChangePassword.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The profile is fetched asynchronously by the settings tab, so it is read again each time.
        showProfile();
    }

    private void showProfile() {
        // appData.userDetails is read without a null check, so it must be set before this screen
        // resumes.
        setValue(tvName, appData.userDetails.getName());
        setValue(tvEmail, appData.userDetails.getEmailID());
        setValue(tvPhone, appData.userDetails.getPhoneNo());
        String zipCode = appData.userDetails.getZipCode();
        // A zip code stored as "0" is blanked, so "0" shows the not-set text while "12345" is
        // shown as is.
        setValue(tvZipCode, "0".equals(zipCode) ? "" : zipCode);
        setValue(tvCustType, getCustTypeLabels(appData.userDetails.getCustomerType()));
        // The dialogue count bypasses setValue, so it is shown even when it is 0.
        tvDialogues.setText(getResources().getString(R.string.myProfile_dialogues) + ": " + appData.userDetails.getDialoguesSubmitted());
    }

    private void setValue(TextView textView, String value) {
        // The literal text "null" is treated like an empty value, e.g. a null phone number and
        // "null" both show the not-set string.
        textView.setText(Utils.isEmpty(value) || value.equals("null") ? getResources().getString(R.string.myProfile_notSet) : value);
    }

    /**
     * Maps the comma-separated ids (1 Student, 2 Employee, 3 Parent/Guardian, 4 Community Member)
     * to their labels, e.g. "1,3" gives "Student, Parent/Guardian".
     */
    private String getCustTypeLabels(String ids) {
        StringBuilder labels = new StringBuilder();
        // Empty ids give an empty string, which setValue then shows as not set.
        if (Utils.isEmpty(ids)) return "";
        for (String id : ids.split(",")) {
            String label = "";
            // Each id is trimmed, so "1, 3" works like "1,3"; ids other than 1 to 4 add no label,
            // e.g. "2,9" yields only the label for 2.
            switch (id.trim()) {
                // The CUST_TYPE_PROF_ labels come from ConstantsValues, which this class
                // implements.
                case "1": label = CUST_TYPE_PROF_STUDENTS; break;
                case "2": label = CUST_TYPE_PROF_EMPLOYEE; break;
                case "3": label = CUST_TYPE_PROF_PARENTGUARDIAN; break;
                case "4": label = CUST_TYPE_PROF_COMMUNITYMEMBER; break;
            }
            // The separator is added only before the second and later labels, so there is no
            // leading or trailing comma.
            if (!label.isEmpty()) labels.append(labels.length() > 0 ? ", " : "").append(label);
        }
        return labels.toString();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_back_Image:
                onBackPressed();
                break;
            case R.id.ll_profName:
                startActivityForResult(new Intent(this, EditNameActivity.class), REQUEST_EDIT_NAME);
                break;
            case R.id.ll_profEmail:
                startActivityForResult(new Intent(this, EditEmailActivity.class), REQUEST_EDIT_EMAIL);
                break;
            case R.id.ll_profPhone:
                startActivityForResult(new Intent(this, EditPhoneActivity.class), REQUEST_EDIT_PHONE);
                break;
            case R.id.ll_profZipCode:
                startActivityForResult(new Intent(this, EditZipCodeActivity.class), REQUEST_EDIT_ZIPCODE);
                break;
            case R.id.ll_profCustType:
                startActivityForResult(new Intent(this, EditCustomerTypeActivity.class), REQUEST_EDIT_CUSTTYPE);
                break;
            case R.id.tv_changePassword:
                // Password change is started without a result, so nothing on this screen is
                // updated from it directly.
                startActivity(new Intent(this, ChangePasswordActivity.class));
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled edits keep the displayed values; onResume follows this callback and redraws
        // every field from appData.userDetails anyway.
        if (resultCode != RESULT_OK) return;
        if (requestCode == REQUEST_EDIT_NAME && data != null) {
            // The edit screens return the new value as an extra, which is shown through the same
            // not-set rules.
            setValue(tvName, data.getStringExtra("updatedName"));
        } else if (requestCode == REQUEST_EDIT_EMAIL && data != null) {
            setValue(tvEmail, data.getStringExtra("updatedEmail"));
        } else if (requestCode == REQUEST_EDIT_PHONE && data != null) {
            setValue(tvPhone, data.getStringExtra("updatedPhone"));
        } else if (requestCode == REQUEST_EDIT_ZIPCODE && data != null) {
            setValue(tvZipCode, data.getStringExtra("updatedZipCode"));
        } else if (requestCode == REQUEST_EDIT_CUSTTYPE) {
            setValue(tvCustType, getCustTypeLabels(appData.userDetails.getCustomerType()));
        }
    }
}
