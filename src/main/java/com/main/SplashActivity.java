/*
 * Runs the launch screen: it asks the server whether this build may run, then sends the user to
 * the introduction, welcome, main or customer-type screen. onCreate binds the root layout first,
 * because every snackbar is anchored to it, and then starts getVersionDetails. Only an isUpdate of
 * 0 leads on to redirectionLogic, which reads saved preferences and may call autoLogin. A
 * successful silent login saves the customer data to ApplicationData and preferences, then
 * checkIFCustomerTypeExist picks the next screen. The jsonString field holds the last request body
 * so that every error log can send it.
 */
package com.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.RelativeLayout;

import com.commons.ApplicationData;
import com.commons.ConstantsValues;
import com.galbeRen.DialogAppMaintenance;
import com.galbeRen.DialogAppRegularUpdate;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.lanroFen.IntroductionPageActivity;
import com.syvonex.R;
import com.tordavex.UserDetails;
import com.services.retrofit.RetroClient;
import com.ui.MainActivity;
import com.ui.account.WelcomeActivity;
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

public class SplashActivity extends Activity implements ConstantsValues
{
    /**
     * Passed to startActivityForResult for EditCustomerTypeActivity; onActivityResult checks for
     * this value to know that the customer-type screen has closed.
     */
    private final int REQUEST_CODE_CUSTOMER_TYPE=1000;

    ApplicationData                 appData;
    RelativeLayout                  rlRootLayout;
    /**
     * Overwritten by getVersionDetails and by createJsonObjectSilentLogin, so each error log sends
     * the body of the request made most recently.
     */
    String jsonString;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        Utils.firebaseInstance(SplashActivity.this,"SplashActivity",25);

        appData=(ApplicationData) getApplication();
        // Must run before getVersionDetails, because both the offline snackbar and the error
        // snackbars use rlRootLayout.
        initComponent();
        getVersionDetails();
    }

    private void initComponent()
    {
        rlRootLayout=(RelativeLayout) findViewById(R.id.rl_rootLayout);
    }

    private void getVersionDetails()
    {
        // When offline, no request is sent and an indefinite snackbar appears; its RETRY action
        // runs this whole method again, including the connection check.
        if(InternetConnection.checkConnection(getApplicationContext()))
        {
            JsonObject jsonObject=new JsonObject();
            jsonObject.addProperty("OS",1);
            // This object is only serialized for error logs; the request itself gets the same
            // values as separate arguments, OS 1 and version "209".
            jsonObject.addProperty("VersionCode","209");
            jsonString=jsonObject.toString();

            // Retrofit on Android delivers these callbacks on the main thread, so the handlers can
            // show dialogs and snackbars and start activities directly.
            RetroClient.getApiService(SplashActivity.this).getVersionDetails(1,"209").enqueue(new Callback<ResponseBody>()
            {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                {
                    try
                    {
                        if(response.isSuccessful())
                        {
                            // The body can be read only once; a null body or a missing key throws,
                            // and the catch below logs it without showing the user anything.
                            String result=response.body().string();
                            JSONObject jsonObject=new JSONObject(result);
                            String status=jsonObject.getString("Status");
                            if(status.equalsIgnoreCase("Success"))
                            {
                                String currentVersionCode=jsonObject.getString("currentVersionCode");
                                jsonObject.getBoolean("isBeta");

                                int isUpdate=jsonObject.getInt("isUpdate");

                                String  messageAndroid=jsonObject.getString("messageAndroid");

                                jsonObject.getString("messageIOS");

                                // 0: up to date, 1: optional update, 2: forced update, 3: maintenance
                                switch(isUpdate)
                                {
                                    // Only case 0 moves on to navigation. Cases 1 to 3 leave the
                                    // user on the splash screen with a dialog, and any other
                                    // value, such as 4, matches no case and nothing happens.
                                    case 0:
                                    {
                                        // The server's current version code is saved only when no
                                        // update is required, and this happens before redirection.
                                        StoreSharePreference.SSP().putString("CurrentVersionCode",currentVersionCode);
                                        redirectionLogic();                                    }
                                    break;

                                    case 3:
                                    {
                                        // Maintenance and forced update (case 2) share one dialog
                                        // class; updateType 3 or 2 is what tells the dialog which
                                        // one to show.
                                        showMaintenanceOrForceUpdateDialog("Maintenance", messageAndroid,false, 3);
                                    }
                                    break;

                                    case 1:
                                    {
                                        // Although true is passed for cancellation,
                                        // showRegularUpdateDialog makes the dialog non-cancelable.
                                        showRegularUpdateDialog("Update Available!", messageAndroid,true, 1);
                                    }
                                    break;

                                    case 2:
                                    {
                                        showMaintenanceOrForceUpdateDialog("Update Available!", messageAndroid,false, 2);
                                    }
                                    break;
                                }
                            }
                            else if(status.equalsIgnoreCase("Error"))
                            {
                                // Only an explicit "Error" status is logged with the request and
                                // the raw response; any other status shows a snackbar but is not
                                // logged.
                                showSnackBarErrorMsg(getString(R.string.error_response_from_server));
                                Utils.sendCustomerAppErrorLog(SplashActivity.this, "GetVersionDetails", jsonString, result);
                            }
                            else
                            {
                                showSnackBarErrorMsg(getString(R.string.unmatched_response));
                            }
                        }
                        else
                        {
                            // A non-2xx HTTP response shows a generic message and is not logged.
                            showSnackBarErrorMsg(getResources().getString(R.string.something_went_wrong));
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();

                        // A parse or read failure is logged but shows nothing, so the user stays
                        // on the splash screen.
                        Utils.sendCustomerAppErrorLog(SplashActivity.this, "GetVersionDetails", jsonString, e.toString());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t)
                {
                    try
                    {
                        t.printStackTrace();

                        // Transport failures, such as a timeout or no route to the host, are
                        // logged with the request body before the message is shown.
                        Utils.sendCustomerAppErrorLog(SplashActivity.this, "GetVersionDetails",jsonString,t.toString());

                        showSnackBarErrorMsg(getResources().getString(R.string.server_conn_lost));
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                }
            });
        }
        else
        {
            try
            {
                // LENGTH_INDEFINITE keeps the snackbar on screen until RETRY is tapped.
                Snackbar.make(rlRootLayout, getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE)
                        .setAction("RETRY", new View.OnClickListener()
                        {
                            @Override
                            public void onClick(View view)
                            {
                                getVersionDetails();
                            }
                        }).setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText)).show();
            }
            catch(Exception e)
            {
                e.printStackTrace();
            }
        }
    }

    /**
     * Builds {"objLoginInputVO": {OS, Email, DeviceId, SignUpType, GUID}}. If an exception occurs
     * before the inner object is added, the outer object is returned empty.
     */
    private JsonObject createJsonObjectSilentLogin(String email, int signUpType)
    {
        JsonObject jsonObject=new JsonObject();

        try
        {
            // The saved FCM token is sent in the DeviceId field.
            String fcmToken = StoreSharePreference.SSP().getString("FCMToken");

            // Sign-up type 1 is sent to the server as 2
            if(signUpType == 1)
            {
                signUpType = 2;
            }

            JsonObject objLoginInputVO = new JsonObject();

            objLoginInputVO.addProperty("OS", OS_ANDROID);
            objLoginInputVO.addProperty("Email",email);
            objLoginInputVO.addProperty("DeviceId",fcmToken);
            objLoginInputVO.addProperty("SignUpType", signUpType);

            // GuidEncrypted tells whether SecurityKeyGUID holds an encrypted value. autoLogin sets
            // it to true once it saves an encrypted GUID, and a missing flag means the value is
            // stored as plain text.
            if (!StoreSharePreference.SSP().getBoolean("GuidEncrypted",false))
            {
                // A missing or blank GUID, or the text "default" in any case, is sent as an empty
                // GUID.
                if (!Utils.isEmpty(StoreSharePreference.SSP().getString("SecurityKeyGUID")) && !StoreSharePreference.SSP().getString("SecurityKeyGUID").equalsIgnoreCase("default"))
                {
                    objLoginInputVO.addProperty("GUID", StoreSharePreference.SSP().getString("SecurityKeyGUID"));
                }
                else
                {
                    objLoginInputVO.addProperty("GUID", "");
                }
            }
            else
            {
                // Same rule as the plain branch, but applied to the decrypted value, which is
                // computed again for each check.
                if (!Utils.isEmpty(Utils.decrypt(StoreSharePreference.SSP().getString("SecurityKeyGUID"))) && !Utils.decrypt(StoreSharePreference.SSP().getString("SecurityKeyGUID")).equalsIgnoreCase("default"))
                {
                    objLoginInputVO.addProperty("GUID", Utils.decrypt(StoreSharePreference.SSP().getString("SecurityKeyGUID")));
                }
                else
                {
                    objLoginInputVO.addProperty("GUID", "");
                }
            }

            jsonObject.add("objLoginInputVO", objLoginInputVO);
            // Updates the shared field so that the autoLogin handlers log this login body instead
            // of the version request.
            jsonString=jsonObject.toString();
        }
        catch(Exception e)
        {
            e.printStackTrace();

            Utils.sendCustomerAppErrorLog(SplashActivity.this, "Login",jsonString,e.toString());
        }
        return jsonObject;
    }

    /**
     * Takes the saved email and sign-up type. When offline it offers RETRY with the same
     * arguments; unlike getVersionDetails, the snackbar call is not wrapped in a try.
     */
    private void autoLogin(final String email, final int signUpType)
    {
        if(InternetConnection.checkConnection(getApplicationContext()))
        {
            RetroClient.getApiService(SplashActivity.this).silentLogin(createJsonObjectSilentLogin(email,signUpType)).enqueue(new Callback<ResponseBody>()
            {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response)
                {
                    try
                    {
                        String result;

                        if(response.isSuccessful())
                        {
                            result=response.body().string();

                            JSONObject jsonObject=new JSONObject(result);

                            // getBoolean throws if "Success" is absent; the catch below then logs
                            // the response and the user stays on the splash screen.
                            boolean bSuccess = jsonObject.getBoolean("Success");
                            if(bSuccess)
                            {
                                jsonObject.getString("Val");
                                int mainCorpNo = jsonObject.getInt("MainCorpNo");
                                int customerID = jsonObject.getInt("CustomerID");
                                jsonObject.getString("Email");
                                String guid = jsonObject.getString("GUID");
                                jsonObject.getBoolean("IsEmailVerified");
                                // Defaults to true, so a response without IsCustomerTypeExist goes
                                // straight to the main screen.
                                boolean IsCustomerTypeExist = true;
                                if (jsonObject.has("IsCustomerTypeExist"))
                                    IsCustomerTypeExist = jsonObject.optBoolean("IsCustomerTypeExist");

                                UserDetails userDetails = new UserDetails();
                                userDetails.setCustomerID(customerID);
                                userDetails.setEmailID(email);

                                // The session is kept both in memory (appData) and in preferences.
                                // The GUID is encrypted in both, which is why GuidEncrypted is set
                                // to true below.
                                appData.userDetails = userDetails;
                                appData.keyGUID = Utils.encrypt(guid);
                                appData.mainCorpNo = mainCorpNo;

                                StoreSharePreference.SSP().putInt("CustomerID", customerID);
                                StoreSharePreference.SSP().putInt("SignUpType", signUpType);
                                StoreSharePreference.SSP().putString("Email", email);
                                StoreSharePreference.SSP().putString("SecurityKeyGUID", Utils.encrypt(guid));
                                // The next call to createJsonObjectSilentLogin then decrypts the
                                // saved GUID before sending it.
                                StoreSharePreference.SSP().putBoolean("GuidEncrypted", true);

                                checkIFCustomerTypeExist(IsCustomerTypeExist);
                            }
                            else
                            {
                                // Only the first error is shown. An empty Errors array shows
                                // nothing and does not navigate, so the user stays on the splash
                                // screen.
                                JSONArray array = jsonObject.getJSONArray("Errors");
                                if (array.length() > 0)
                                {
                                    String errorDescription = getErrorDescription(array);
                                     showSnackBarErrorMsg(errorDescription);
                                     Utils.sendCustomerAppErrorLog(SplashActivity.this, "Login",jsonString,errorDescription);

                                    // The 3000 ms delay gives the long snackbar time to be read
                                    // before the switch to the welcome screen finishes this
                                    // activity.
                                    new Handler().postDelayed(new Runnable()
                                    {
                                        @Override
                                        public void run()
                                        {
                                            loadWelcomeLoginPage();
                                        }
                                    }, 3000);
                                }
                            }
                        }
                        else
                        {
                            // A non-2xx response shows a message but does not navigate and is not
                            // logged here.
                            showSnackBarErrorMsg(getResources().getString(R.string.something_went_wrong));
                        }
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();

                        Utils.sendCustomerAppErrorLog(SplashActivity.this, "Login",jsonString,e.toString());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t)
                {
                    try
                    {
                        showSnackBarErrorMsg(getResources().getString(R.string.server_conn_lost));
                        t.printStackTrace();
                    }
                    catch(Exception e)
                    {
                        e.printStackTrace();
                    }
                    // Placed outside the try, so the failure is logged even if showing the
                    // snackbar throws.
                    Utils.sendCustomerAppErrorLog(SplashActivity.this, "Login",jsonString,t.toString());
                }
            });
        }
        else
        {
            Snackbar.make(rlRootLayout, getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            autoLogin(email,signUpType);
                        }
                    }).setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText)).show();
        }
    }

    /**
     * true goes straight to the main screen. false first opens the customer-type editor in login
     * mode, and onActivityResult then opens the main screen.
     */
    private void checkIFCustomerTypeExist(boolean isCustomerTypeExist)
    {
        if(isCustomerTypeExist)
        {
            loadInboxPage();
        }
        else
        {
            Intent i=new Intent(SplashActivity.this,EditCustomerTypeActivity.class);
            i.putExtra("IsCalledFromLogin",true);
            // A result is requested so that closing the editor returns here, to onActivityResult.
            startActivityForResult(i,REQUEST_CODE_CUSTOMER_TYPE);
        }
    }

    /**
     * The layout params set a dim of 1.0, but the later setDimAmount(0.6f) overrides it. The
     * iscancellable and updateType arguments are not used; the dialog is always non-cancelable.
     */
    public void showRegularUpdateDialog(String title, String message, boolean iscancellable, int updateType)
    {
        DialogAppRegularUpdate dialogAppRegularUpdate = new DialogAppRegularUpdate(SplashActivity.this,title, message);

        android.view.Window window = dialogAppRegularUpdate.getWindow();
        android.view.WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = android.view.Gravity.CENTER_VERTICAL;
        wlp.flags = android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.dimAmount = 1.0f;

        window.setAttributes(wlp);

        dialogAppRegularUpdate.setCanceledOnTouchOutside(false);
        dialogAppRegularUpdate.setCancelable(false);
        dialogAppRegularUpdate.getWindow().setDimAmount(0.6f);
        dialogAppRegularUpdate.show();
    }

    /**
     * Passes iscancellable and updateType to the dialog, but then disables cancelling, both by
     * back press and by touching outside, whatever was passed.
     */
    public void showMaintenanceOrForceUpdateDialog(String title, String message, boolean iscancellable, int updateType)
    {
        DialogAppMaintenance dialogAppMaintenance = new DialogAppMaintenance(SplashActivity.this,title, message, iscancellable, updateType);

        android.view.Window window = dialogAppMaintenance.getWindow();
        android.view.WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = android.view.Gravity.CENTER_VERTICAL;
        wlp.flags = android.view.WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.dimAmount = 1.0f;

        window.setAttributes(wlp);

        dialogAppMaintenance.setCanceledOnTouchOutside(false);
        dialogAppMaintenance.setCancelable(false);
        dialogAppMaintenance.getWindow().setDimAmount(0.6f);
        dialogAppMaintenance.show();
    }

    private void loadDescriptionActivity()
    {
        startActivity(new Intent(SplashActivity.this, IntroductionPageActivity.class));
        // finish() removes the splash screen from the back stack, so Back cannot return to it.
        finish();
    }

    /**
     * Does nothing when offline. If the key is absent, ForFirstTime counts as true, which sends
     * the user to the introduction screen.
     */
    public void redirectionLogic()
    {
        if (Utils.isConnected(SplashActivity.this))
        {
            boolean isFirstTimeLaunch=StoreSharePreference.SSP().getBoolean("ForFirstTime",true);

            int signUpType = StoreSharePreference.SSP().getInt("SignUpType");
            int customerId = StoreSharePreference.SSP().getInt("CustomerID");
            String email = StoreSharePreference.SSP().getString("Email");
            String fcmToken = StoreSharePreference.SSP().getString("FCMToken");
            appData.fcmToken = fcmToken;

            if(!isFirstTimeLaunch)
            {
                // A saved CustomerID of 0 means there is no saved session, so the user goes to the
                // welcome screen instead of trying a silent login.
                if(customerId == 0)
                {
                    loadWelcomeLoginPage();
                }
                else
                {
                    // Uses the email and sign-up type saved by an earlier successful autoLogin.
                    autoLogin(email, signUpType);
                }
            }
            else
            {
                startActivity(new Intent(SplashActivity.this, IntroductionPageActivity.class));
                finish();
            }
        }
    }

    private void loadInboxPage()
    {
        // Clears the static landingPagesList before the main screen starts.
        ApplicationData.landingPagesList.clear();
        Intent intent = new Intent(SplashActivity.this, MainActivity.class);
        // NEW_TASK together with CLEAR_TOP, followed by finish(), leaves the main screen without
        // the splash screen beneath it.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // The flag is passed as the string "true", not as a boolean extra.
        intent.putExtra("isGetUsertType","true");
        startActivity(intent);
        finish();
    }

    private void loadWelcomeLoginPage()
    {
        ApplicationData.landingPagesList.clear();
        startActivity(new Intent(SplashActivity.this,WelcomeActivity.class));
        finish();
    }

    /**
     * Reads only the first entry of the array. getString throws if ErrorCode or ErrorDescription
     * is missing, and that exception goes to the caller's catch.
     */
    private String getErrorDescription(JSONArray array) throws JSONException
    {
        JSONObject obj = array.getJSONObject(0);

        obj.getString("ErrorCode");
        return obj.getString("ErrorDescription");
    }

    public void showSnackBarErrorMsg(String msg)
    {
        Snackbar.make(rlRootLayout,msg,Snackbar.LENGTH_LONG).show();
    }

    /**
     * The OK listener has no body; tapping the action only dismisses the snackbar.
     */
    public void showSnackBarErrorMsgWithButton(String msg)
    {
        Snackbar.make(rlRootLayout,msg,Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {

            }
        }).setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText)).show();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Any result code, including a cancelled editor, leads to the main screen; only the
        // request code is checked.
        if(requestCode==REQUEST_CODE_CUSTOMER_TYPE)
        {
            loadInboxPage();
        }
    }
}
