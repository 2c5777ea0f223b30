/*
 * Hosts the main screen. A bottom navigation bar swaps HomeTabLayout and SettingsFragment into
 * fragment_container, under a title bar and a create-dialogue button. onCreate binds the views and
 * then sends an asynchronous CheckCustomerVerification request; only a reply with Success true
 * sets isCustomerVerified, which decides whether the create button opens the create flow or a
 * verify-email dialog. The activity acts as the listener for that dialog and for the edit-email
 * dialog. Their callbacks send EditAndResendVerificationEmail either to the stored address or to a
 * newly typed one, and on success they store the email and replace appData.userDetails. Each
 * request builder records its JSON in strLoggerRequest so the callbacks can attach it to error
 * logs, and errors appear as snackbars on rl_RootLayout.
 */
package com.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.IdRes;
import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import com.dorviVel.menuDialogues.HomeTabLayout;
import com.dorviVel.menuSetting.SettingsFragment;
import com.commons.ApplicationData;
import com.commons.ConstantsValues;
import com.controls.TextViewPlus;
import com.controls.TextViewPlusBold;
import com.galbeRen.DialogLoadingIndicator;
import com.galbeRen.DialogueResendEmail;
import com.galbeRen.DialogueVerifyEmail;
import com.google.android.material.bottomnavigation.BottomNavigationItemView;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.interfaces.ResendEmailInterface;
import com.interfaces.VerifyEmailInterface;
import com.syvonex.R;
import com.tordavex.UserDetails;
import com.rahimlis.badgedtablayout.BadgedTabLayout;
import com.services.retrofit.RetroClient;
import com.ui.createDialog.CreateDialogSelectInterestAreaActivity;
import com.utils.InternetConnection;
import com.utils.StoreSharePreference;
import com.utils.Utils;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class MainActivity extends AppCompatActivity implements BottomNavigationView.OnNavigationItemSelectedListener,
        VerifyEmailInterface,
        ResendEmailInterface {

    public BadgedTabLayout tabLayout;
    public EditText et_Search;
    public ImageView mTitleBarBackImg;
    public TextViewPlus mTitleBarNext;
    /**
     * Retitled on every tab switch: "Dialogues" for home and "Settings" for the settings tab.
     */
    public TextViewPlusBold mtitleText;
    public TextViewPlusBold action;
    View customNav;
    RelativeLayout rl_RootLayout;
    private EditText et_SearchTitle;
    ImageView iv_CreateDilaogBtn;

    /**
     * Taken from DialogLoadingIndicator.getInstance() in onCreate; dismissDialog null-checks it
     * before hiding.
     */
    private DialogLoadingIndicator progressIndicator;
    ApplicationData appData;

    /**
     * Written by both request builders, so it holds the JSON of whichever request was built last,
     * and every error log from either callback attaches that string.
     */
    String strLoggerRequest;

    /* Whether the customer's email is verified; creating a dialogue requires it */
    boolean isCustomerVerified = false;

    /**
     * Views must be bound before chkCustomerVerification runs, because its offline branch needs
     * rl_RootLayout. The first fragment is then loaded directly rather than through
     * onNavigationItemSelected, so the double-tap timer is not started.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        appData = (ApplicationData) getApplication();

        progressIndicator = DialogLoadingIndicator.getInstance();

        // Empties the shared static inbox list so the freshly loaded home fragment does not show
        // entries left from an earlier session of this activity.
        ApplicationData.listInboxSectionDialogues.clear();

        // initComponent finds rl_RootLayout, which the check's offline snackbar needs.
        initComponent();

        /* Check whether the customer is already verified */
        chkCustomerVerification();

        loadFragment(new HomeTabLayout());

        BottomNavigationView navigation = findViewById(R.id.bottomNavigationMenu);
        navigation.setOnNavigationItemSelectedListener(this);

        componentEvents();


    }


    /**
     * Sets the title to match the HomeTabLayout that onCreate loads first, and hides the back
     * arrow on this screen.
     */
    private void initComponent() {
        iv_CreateDilaogBtn = findViewById(R.id.iv_createBtn);
        mtitleText = findViewById(R.id.titlebar_title_textview);
        action = findViewById(R.id.action);
        mtitleText.setText(getString(R.string.title_dialogues));
        et_Search = findViewById(R.id.et_Search);
        rl_RootLayout = findViewById(R.id.container);
        mTitleBarBackImg = findViewById(R.id.titlebar_back_Image);
        mTitleBarBackImg.setVisibility(View.GONE);
    }

    /* Component codes in here */
    private void componentEvents() {
        // The action view shows only a search icon, drawn at its left edge, with no text.
        action.setText("");
        action.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_blue, 0, 0, 0);

        // The click animation starts before the check, so the button reacts even when the verify
        // dialog opens instead of the create screen.
        iv_CreateDilaogBtn.setOnClickListener(v -> {
            v.startAnimation(AnimationUtils.loadAnimation(MainActivity.this, R.anim.animation_click));
            goTocreateDialogue();
        });

        // The listener stays attached while the arrow is hidden, and it goes through
        // onBackPressed, which closes the task.
        mTitleBarBackImg.setOnClickListener(v -> onBackPressed());
    }

    /**
     * Static, so it outlives a recreated activity, and it is shared by both tabs. A tap at 5000 ms
     * followed by a tap on either tab at 5600 ms gives 600 < 1000, so the second tap is ignored.
     */
    private static long mLastClickTime = 0;

    @Override
    public boolean onNavigationItemSelected(@NonNull MenuItem item) {
        Fragment fragment = null;

        switch (item.getItemId()) {

            // Returning true inside the 1-second window marks the item as selected but leaves the
            // current fragment and title unchanged.
            case R.id.navigation_home:
                // Prevent Double Click
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return true;
                }
                fragment = new HomeTabLayout();
                mtitleText.setText(getString(R.string.title_dialogues));
                mLastClickTime = SystemClock.elapsedRealtime();
                break;

            case R.id.navigation_dashboard:
                // Prevent Double Click
                if (SystemClock.elapsedRealtime() - mLastClickTime < 1000) {
                    return true;
                }
                fragment = new SettingsFragment();
                mtitleText.setText("Settings");
                mLastClickTime = SystemClock.elapsedRealtime();

                break;

        }

        // For an unknown item id, fragment is still null, so loadFragment returns false and the
        // bottom bar does not select that item.
        return loadFragment(fragment);
    }

    /**
     * Navigate to Create Dialogue Activity
     */
    private void goTocreateDialogue() {

        if (!isCustomerVerified) {
            /*Showing the verify email pop up*/
            showVerifyEmailDialogue();
        } else {

            startActivity(new Intent(MainActivity.this, CreateDialogSelectInterestAreaActivity.class));
        }
    }

    /**
     * replace() removes whichever fragment is in the container, so only one tab's fragment exists
     * at a time. The returned value serves as the navigation listener's result.
     */
    private boolean loadFragment(Fragment fragment) {
        //switching fragment
        if (fragment != null) {
            getSupportFragmentManager()
                    .beginTransaction()
                    .replace(R.id.fragment_container, fragment)
                    .commit();
            return true;
        }
        return false;
    }

    //Add Notification Counts with Notification_badge Layout on right Corner of BottomNavitaionMenu

    public static void showBadge(Context context, BottomNavigationView
            bottomNavigationView, @IdRes int itemId, String value) {
        removeBadge(bottomNavigationView, itemId);
        BottomNavigationItemView itemView = bottomNavigationView.findViewById(itemId);
        View badge = LayoutInflater.from(context).inflate(R.layout.notification_badge, bottomNavigationView, false);

        TextView text = badge.findViewById(R.id.notifications);
        text.setText(value);
        itemView.addView(badge);
    }

    /**
     * Treats a child count of exactly 3 as meaning a badge is present, and removes the child at
     * index 2, which is where showBadge's addView places it. For any other count, nothing is
     * removed.
     */
    public static void removeBadge(BottomNavigationView bottomNavigationView, @IdRes int itemId) {
        BottomNavigationItemView itemView = bottomNavigationView.findViewById(itemId);
        if (itemView.getChildCount() == 3) {
            itemView.removeViewAt(2);
        }
    }


    /**
     * When offline, no request is sent and isCustomerVerified stays false; the indefinite
     * snackbar's RETRY re-runs this whole method.
     */
    private void chkCustomerVerification() {

        if (InternetConnection.checkConnection(this)) {
            RetroClient.getApiService(this).checkCustomerVerification(createJsonObject_chkCustVerification()).enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {
                        if (response.isSuccessful()) {
                            // The body stream can be read only once, so the string is kept both
                            // for parsing and for the error log.
                            String strResponse = response.body().string();

                            JSONObject json = new JSONObject(strResponse);
                            // A reply without a boolean "Success" makes getBoolean throw, which
                            // lands in the catch below; that path hides the loader and logs the
                            // exception text.
                            boolean success = json.getBoolean("Success");
                            if (success) {
                                isCustomerVerified = true;
                                // On success, the loader is left showing while
                                // ApplicationData.isMainActivityLoader is set.
                                if (!ApplicationData.isMainActivityLoader) {
                                    dismissDialog();
                                }
                            } else {
                                // The server answered but not with Success true:
                                // isCustomerVerified stays false, no message is shown, and the raw
                                // response is logged with the request.
                                dismissDialog();
                                Utils.sendCustomerAppErrorLog(MainActivity.this, "CheckCustomerVerification", strLoggerRequest, strResponse);
                            }
                        } else {
                            // A non-2xx status shows a generic message and, unlike the resend
                            // flow, sends no error log.
                            dismissDialog();
                            showSnackBarErrorMsg(getResources().getString(R.string.something_went_wrong));
                        }
                    } catch (Exception e) {
                        dismissDialog();
                        e.printStackTrace();
                        Utils.sendCustomerAppErrorLog(MainActivity.this, "CheckCustomerVerification", strLoggerRequest, e.toString());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    try {
                        dismissDialog();

                        showSnackBarErrorMsg(getResources().getString(R.string.server_conn_lost));
                        t.printStackTrace();
                        Utils.sendCustomerAppErrorLog(MainActivity.this, "CheckCustomerVerification", strLoggerRequest, t.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {

            Snackbar.make(rl_RootLayout, getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            chkCustomerVerification();
                        }
                    }).setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText)).show();
        }
    }

    /**
     * Builds {"objCheckCustomerVerificationInputVO":{"CustomerID":…,"GUID":…,"OS":…}}. If reading
     * preferences throws, strLoggerRequest is not updated, so the error log carries the previous
     * request, and the returned outer object may be empty.
     */
    private JsonObject createJsonObject_chkCustVerification() {

        JsonObject jsonObjectInput = new JsonObject();
        JsonObject jsonObjInput = new JsonObject();
        try {

            int CustomerID = StoreSharePreference.SSP().getInt("CustomerID");
            // The stored SecurityKeyGUID value is passed through Utils.decrypt before it is sent.
            String GUID = Utils.decrypt(StoreSharePreference.SSP().getString("SecurityKeyGUID"));

            jsonObjInput.addProperty("CustomerID", CustomerID);
            jsonObjInput.addProperty("GUID", GUID);
            jsonObjInput.addProperty("OS", ConstantsValues.OS_ANDROID);

            jsonObjectInput.add("objCheckCustomerVerificationInputVO", jsonObjInput);
            strLoggerRequest = jsonObjectInput.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Utils.sendCustomerAppErrorLog(MainActivity.this, "CheckCustomerVerification", strLoggerRequest, e.toString());
        }
        return jsonObjectInput;
    }

    /**
     * Also shows success messages, such as the resend confirmation, despite its name; each one
     * shows for Snackbar.LENGTH_LONG.
     */
    public void showSnackBarErrorMsg(String Msg) {
        Snackbar.make(rl_RootLayout, Msg, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and every activity below it in the task, so Back
        // leaves the app instead of returning to an earlier screen.
        finishAffinity();
    }

    public void showDialog() {
        progressIndicator.showProgress(MainActivity.this);
    }

    public void dismissDialog() {
        if (progressIndicator != null) {
            progressIndicator.hideProgress();
        }
    }

    /**
     * Assigning lp.flags replaces all window flags with FLAG_DIM_BEHIND alone. The 1.0 dim set in
     * the params is then overridden by setDimAmount(0.6F), so the final dim is 0.6.
     */
    private void showVerifyEmailDialogue() {
        DialogueVerifyEmail dialogueVerifyEmail = new DialogueVerifyEmail(this, this);
        Window window = dialogueVerifyEmail.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 1.0f;
        window.setAttributes(lp);
        dialogueVerifyEmail.setCanceledOnTouchOutside(true);
        dialogueVerifyEmail.setCancelable(true);
        dialogueVerifyEmail.getWindow().setDimAmount(0.6F);
        dialogueVerifyEmail.show();
    }

    @Override
    public void onOkButtonClicked() {

    }

    @Override
    public void onNotYourEmailButtonClicked() {
        // The edit dialog reports back through the String overload of onResendButtonClicked, which
        // carries the typed address.
        showResendEditEmailDialogue();
    }

    @Override
    public void onResendButtonClicked() {

        // Resends to the address saved in preferences; the same request can also carry a new
        // address from the edit dialog.
        resendVerificationEmail(StoreSharePreference.SSP().getString("Email"));

    }

    /**
     * Shared by both resend paths. currentEmailID goes into the request and, on success, into
     * preferences and userDetails; offline, the RETRY action resends the same address.
     */
    private void resendVerificationEmail(String currentEmailID) {
        if (InternetConnection.checkConnection(MainActivity.this)) {
            RetroClient.getApiService(MainActivity.this).resendVerifEmail(createJsonObject_ResendVerification(currentEmailID)).enqueue(new Callback<ResponseBody>() {

                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {
                        if (response.isSuccessful()) {
                            String strResponse = response.body().string();

                            JSONObject json = new JSONObject(strResponse);
                            boolean success = json.getBoolean("Success");
                            if (success) {

                                // Follows the same loader rule as the verification check, then
                                // always shows the success snackbar.
                                if (!ApplicationData.isMainActivityLoader) {
                                    dismissDialog();
                                }
                                showSnackBarErrorMsg(getResources().getString(R.string.resendEmailSuccess));

                                // Stores the address only after the server accepts it, so
                                // preferences keep the old value when the request fails.
                                StoreSharePreference.SSP().putString("Email", currentEmailID);
                                /* updating user details with new EmailID */

                                UserDetails userDetails = new UserDetails();
                                userDetails.setCustomerID(appData.userDetails.getCustomerID());
                                userDetails.setEmailID(currentEmailID);

                                appData.userDetails = userDetails;

                            } else {
                                dismissDialog();
                                showSnackBarErrorMsg(getResources().getString(R.string.resendEmailFail));
                                Utils.sendCustomerAppErrorLog(MainActivity.this, "EditAndResendVerificationEmail", strLoggerRequest, strResponse);

                            }
                        } else {
                            // Unlike the verification check, a non-2xx status here is also logged,
                            // using response.toString() as the response text.
                            dismissDialog();
                            showSnackBarErrorMsg(getResources().getString(R.string.something_went_wrong));
                            Utils.sendCustomerAppErrorLog(MainActivity.this, "EditAndResendVerificationEmail", strLoggerRequest, String.valueOf(response.toString()));
                        }
                    } catch (Exception e) {
                        dismissDialog();
                        e.printStackTrace();
                        Utils.sendCustomerAppErrorLog(MainActivity.this, "EditAndResendVerificationEmail", strLoggerRequest, e.toString());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    try {
                        dismissDialog();
                        showSnackBarErrorMsg(getResources().getString(R.string.server_conn_lost));
                        t.printStackTrace();
                        Utils.sendCustomerAppErrorLog(MainActivity.this, "EditAndResendVerificationEmail", strLoggerRequest, t.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });

        } else {
            Snackbar.make(rl_RootLayout, getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            resendVerificationEmail(currentEmailID);
                        }
                    }).setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText)).show();
        }
    }

    /**
     * Builds
     * {"objEditAndResendVerificationEmailInputVO":{"CustomerID":…,"Email":…,"GUID":…,"OS":…}},
     * with EmailValue passed through unchanged. As in the other builder, a failure leaves
     * strLoggerRequest at its previous value.
     */
    private JsonObject createJsonObject_ResendVerification(String EmailValue) {

        JsonObject jsonObjectInput = new JsonObject();
        JsonObject jsonObjInput = new JsonObject();
        try {

            int CustomerID = StoreSharePreference.SSP().getInt("CustomerID");
            String GUID = Utils.decrypt(StoreSharePreference.SSP().getString("SecurityKeyGUID"));

            jsonObjInput.addProperty("CustomerID", CustomerID);
            jsonObjInput.addProperty("Email", EmailValue);
            jsonObjInput.addProperty("GUID", GUID);
            jsonObjInput.addProperty("OS", ConstantsValues.OS_ANDROID);


            jsonObjectInput.add("objEditAndResendVerificationEmailInputVO", jsonObjInput);
            strLoggerRequest = jsonObjectInput.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Utils.sendCustomerAppErrorLog(MainActivity.this, "EditAndResendVerificationEmail", strLoggerRequest, e.toString());
        }
        return jsonObjectInput;
    }

    /**
     * Configured the same way as the verify dialog: the window flags become FLAG_DIM_BEHIND only,
     * the final dim is 0.6, and a tap outside cancels it.
     */
    private void showResendEditEmailDialogue() {
        DialogueResendEmail dialogueResendEmail = new DialogueResendEmail(this, this);
        Window window = dialogueResendEmail.getWindow();
        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER_VERTICAL;
        lp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        lp.dimAmount = 1.0f;
        window.setAttributes(lp);
        dialogueResendEmail.setCanceledOnTouchOutside(true);
        dialogueResendEmail.setCancelable(true);
        dialogueResendEmail.getWindow().setDimAmount(0.6F);
        dialogueResendEmail.show();
    }

    @Override
    public void onResendButtonClicked(String currentEmailID) {

        resendVerificationEmail(currentEmailID);
    }

}
