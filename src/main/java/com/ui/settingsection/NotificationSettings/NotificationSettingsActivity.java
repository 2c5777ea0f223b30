/*
 * Loads the customer's two notification preferences from the server, shows them as toggle rows and
 * saves each toggle change back. onCreate looks up the views, sets the layout manager and back
 * button, then calls getNotifSettingData. That call posts the customer ID, decrypted GUID and OS.
 * On a successful reply it fills dataModelNotifSetting with two fixed rows and attaches a
 * NotifSettings_CustomAdapter over that list. The adapter calls updateNotifSetting on each toggle
 * tap: a saved change replaces the row's model, while a failed save rebinds the row back to its
 * stored state. Errors show in a Snackbar and go to the app error log with the last request JSON.
 */
package com.ui.settingsection.NotificationSettings;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.commons.ApplicationData;
import com.commons.ConstantsValues;
import com.controls.TextViewPlusBold;
import com.galbeRen.DialogLoadingIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.syvonex.R;
import com.tordavex.NotificationSettingsData;
import com.services.retrofit.RetroClient;
import com.utils.InternetConnection;
import com.utils.Utils;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class NotificationSettingsActivity extends AppCompatActivity {

    public TextViewPlusBold mTitleBarNext;
    public ImageView mTitleBarBackImg;
    RecyclerView rl_NotifList;
    /**
     * Stays null until the first successful fetch; toggle rows exist only after that, so
     * updateNotifSetting can call notifyItemChanged on it.
     */
    RecyclerView.Adapter notifSettingCustAdapter;
    RecyclerView.LayoutManager layoutManager;
    /**
     * Shared with the adapter by reference: the fetch fills it and a successful update replaces
     * entries in it.
     */
    public ArrayList<NotificationSettingsData> dataModelNotifSetting = new ArrayList<>();
    View toolbar;
    TextView tvToolbarTitle;
    LinearLayout ll_root_notifLayout;
    /**
     * JSON text of the most recently built request, shared by both request types, so an error log
     * carries whichever request was built last.
     */
    public String strLoggerRequest = "";


    ApplicationData appData;

    private DialogLoadingIndicator progressIndicator;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notificationsettings);
        progressIndicator = DialogLoadingIndicator.getInstance();
        appData = (ApplicationData) getApplication();
        initComponents();

        componentEvents();

        // Runs after initComponents: offline, the "no internet" message is shown at once on the
        // root layout found there.
        getNotifSettingData();
    }


    private void initComponents() {
        toolbar = (View) findViewById(R.id.toolbar);
        tvToolbarTitle = (TextView)findViewById(R.id.titlebar_title_textview);
        tvToolbarTitle.setText(getResources().getString(R.string.notif_screenTitle));;

        mTitleBarBackImg = findViewById(R.id.titlebar_back_Image);
        mTitleBarNext = findViewById(R.id.action);
        mTitleBarNext.setVisibility(View.INVISIBLE);
        rl_NotifList = findViewById(R.id.rl_notifList);
        // Snackbars anchor on this layout, so showSnackBar works only after this lookup.
        ll_root_notifLayout = findViewById(R.id.root_notifLayout);
    }


    private void componentEvents() {

        // The RecyclerView needs a layout manager before the adapter attached after the fetch can
        // lay out rows.
        layoutManager = new LinearLayoutManager(this);
        rl_NotifList.setLayoutManager(layoutManager);
        mTitleBarBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });


    }

    ///  Create Json API - Update Notification Setting

    private JsonObject createJsonUpdateNotifSet(int notifId, boolean IsenableNotif) {
        // Unlike the flat fetch body, the update body nests its fields under
        // "objUpdateNotificationSettingsInputVO". MobileAlert carries the new on/off state for the
        // given NotificationId. If a step throws, the error is logged and the object built so far
        // is still returned and sent.
        JsonObject json = new JsonObject();
        JsonObject inputJson = new JsonObject();
        try {
            int customerID = appData.userDetails.getCustomerID();
            // The stored key is decrypted before it goes into the body as GUID.
            String decryptedKey = Utils.decrypt(appData.keyGUID);

            inputJson.addProperty("CustomerID", customerID);
            inputJson.addProperty("MobileAlert", IsenableNotif);
            inputJson.addProperty("NotificationId", notifId);
            inputJson.addProperty("GUID", decryptedKey);
            inputJson.addProperty("OS", ConstantsValues.OS_ANDROID);

            json.add("objUpdateNotificationSettingsInputVO", inputJson);

            strLoggerRequest = json.toString();
        }catch (Exception e)
        {
            e.printStackTrace();
            Utils.sendCustomerAppErrorLog(NotificationSettingsActivity.this,"UpdateNotificationSettings",strLoggerRequest, e.toString());
        }

        return json;
    }

    ///  Create Json API - Get Notification Settings

    private JsonObject createJsonGetNotifSet() {
        // Fetch body is flat: CustomerID, the decrypted GUID and OS. If a step throws, the partly
        // filled object is still returned.
        JsonObject json = new JsonObject();

        try {
            int customerID = appData.userDetails.getCustomerID();
            String decryptedKey = Utils.decrypt(appData.keyGUID);
            json.addProperty("CustomerID", customerID);
            json.addProperty("GUID", decryptedKey);
            json.addProperty("OS", ConstantsValues.OS_ANDROID);

            strLoggerRequest = json.toString();
        }catch (Exception e)
        {
            e.printStackTrace();
            Utils.sendCustomerAppErrorLog(NotificationSettingsActivity.this,"NotificationSettingStatus",strLoggerRequest, e.toString());
        }

        return json;
    }


    ///  Retrofit req - Get Notification Setting

    public void getNotifSettingData() {
        // Offline, no request is sent and only the message shows. Online, the progress dialog
        // stays up until a callback branch dismisses it.
        if (InternetConnection.checkConnection(this)) {
            showDialog();
            Call<ResponseBody> call = RetroClient.getApiService(NotificationSettingsActivity.this).getNotifSeting(createJsonGetNotifSet());
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Only HTTP 200 is parsed; any other code dismisses the dialog and shows a
                        // generic message.
                        if (response.code() == 200) {
                            String strRepsonse = response.body().string();
                            JSONObject objJsonResp = new JSONObject(strRepsonse);

                            // A Success of false leaves the list untouched and logs the raw
                            // response with the request.
                            if(objJsonResp.getBoolean("Success")){

                                // Cleared first so a repeated fetch does not add a second pair of
                                // rows.
                                dataModelNotifSetting.clear();
                                // The reply carries two fixed booleans, so the loop builds exactly
                                // two rows: i = 0 maps Reply_Received to id 1 and i = 1 maps
                                // Feedback_Received to id 2. A missing key makes getBoolean throw,
                                // which ends in the catch below.
                                for (int i=0; i < 2; i++) {

                                    NotificationSettingsData dataModel = new NotificationSettingsData();

                                    if (i == 0){

                                        dataModel.setNotifText("I received a reply");
                                        if (objJsonResp.getBoolean("Reply_Received")){
                                            dataModel.setOn(true);
                                        } else {dataModel.setOn(false);}
                                        dataModel.setNotifId(1);
                                        dataModelNotifSetting.add(dataModel);

                                    }
                                    if (i == 1){

                                        dataModel.setNotifText("I receive a request for feedback");
                                        if (objJsonResp.getBoolean("Feedback_Received")){
                                            dataModel.setOn(true);
                                        } else {dataModel.setOn(false);}
                                        dataModel.setNotifId(2);
                                        dataModelNotifSetting.add(dataModel);
                                    }
                                }


                                if (dataModelNotifSetting != null && dataModelNotifSetting.size() > 0) {
                                    // A new adapter is attached over the shared list, so the set
                                    // calls in updateNotifSetting are read on the next rebind.
                                    notifSettingCustAdapter = new NotifSettings_CustomAdapter(NotificationSettingsActivity.this, dataModelNotifSetting);
                                    rl_NotifList.setAdapter(notifSettingCustAdapter);

                                }

                            }else {dismissDialog();
                                Utils.sendCustomerAppErrorLog(NotificationSettingsActivity.this,"NotificationSettingStatus",strLoggerRequest, strRepsonse);}

                            dismissDialog();
                        } else { dismissDialog();
                            showSnackBar(getResources().getString(R.string.something_went_wrong));
                        }

                    } catch (Exception e) { dismissDialog();
                        // Parse failures, including a missing JSON key, dismiss the dialog and log
                        // the exception without a message to the user.
                        e.printStackTrace();
                        Utils.sendCustomerAppErrorLog(NotificationSettingsActivity.this,"NotificationSettingStatus",strLoggerRequest, e.toString());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    try {dismissDialog();
                        // A network failure shows the connection-lost message and logs the last
                        // request JSON.
                        showSnackBar(getResources().getString(R.string.server_conn_lost));
                        Log.e("Error onFailure : ", t.toString());
                        t.printStackTrace();
                        Utils.sendCustomerAppErrorLog(NotificationSettingsActivity.this,"NotificationSettingStatus",strLoggerRequest, t.toString());
                    } catch (Exception e) { e.printStackTrace(); }
                }
            });
        } else { showSnackBar(getResources().getString(R.string.no_internet)); }
    }

    ///  Retrofit req - Update Notification Setting

    public void updateNotifSetting(int notifId, final boolean IsenableNotif, final String notfText, final int pos) {
        // Toggles call this with the state they already show, and no progress dialog is used. On
        // success the model is replaced and nothing is redrawn, because the toggle already
        // matches. When offline, on a non-200 reply, on Success false, on an exception or on a
        // network failure, notifyItemChanged rebinds the row from the unchanged model and flips
        // the toggle back.
        if (InternetConnection.checkConnection(this)) {

            Call<ResponseBody> call = RetroClient.getApiService(NotificationSettingsActivity.this).updateNotifSeting(createJsonUpdateNotifSet(notifId,IsenableNotif));
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.code() == 200) {
                            String strRepsonse = response.body().string();
                            JSONObject objJsonResp = new JSONObject(strRepsonse);

                            if(objJsonResp.getBoolean("Success")){

                                NotificationSettingsData dataModel = new NotificationSettingsData();
                                dataModel.setOn(IsenableNotif);
                                dataModel.setNotifId(notifId);
                                dataModel.setNotifText(notfText);
                                // The new model replaces the entry at pos so later binds show the
                                // saved state; for example, switching row 0 off stores id 1 with
                                // setOn(false).
                                dataModelNotifSetting.set(pos,dataModel);


                            }else{notifSettingCustAdapter.notifyItemChanged(pos);
                                Utils.sendCustomerAppErrorLog(NotificationSettingsActivity.this,"UpdateNotificationSettings",strLoggerRequest, strRepsonse);}


                            dataModelNotifSetting.size();

                        } else {
                            notifSettingCustAdapter.notifyItemChanged(pos);
                            showSnackBar(getResources().getString(R.string.something_went_wrong));
                        }

                    } catch (Exception e) {
                        notifSettingCustAdapter.notifyItemChanged(pos);
                        e.printStackTrace();
                        Utils.sendCustomerAppErrorLog(NotificationSettingsActivity.this,"UpdateNotificationSettings",strLoggerRequest, e.toString());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    try {
                        notifSettingCustAdapter.notifyItemChanged(pos);
                        showSnackBar(getResources().getString(R.string.server_conn_lost));
                        Log.e("Error onFailure : ", t.toString());
                        t.printStackTrace();
                        Utils.sendCustomerAppErrorLog(NotificationSettingsActivity.this,"UpdateNotificationSettings",strLoggerRequest, t.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            notifSettingCustAdapter.notifyItemChanged(pos);
            showSnackBar(getResources().getString(R.string.no_internet));
        }
    }



    public void showSnackBar(String msg){
        // Uses the root layout found in initComponents as the anchor.
        Snackbar.make(ll_root_notifLayout, msg, Snackbar.LENGTH_LONG).show();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }




    public void showDialog() {
        progressIndicator.showProgress(NotificationSettingsActivity.this);
    }


    public void dismissDialog() {
        if (progressIndicator != null)
            progressIndicator.hideProgress();
    }



}
