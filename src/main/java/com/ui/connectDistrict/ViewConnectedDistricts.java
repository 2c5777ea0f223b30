/*
 * Shows the landing pages linked to the customer held in ApplicationData, and lets the user unlink
 * one or add another. On creation it fetches the list from the server, rebuilds the adapter over
 * the shared list, and sets the heading text by whether that list is empty. Tapping a row stores
 * it and opens a confirm dialog; confirming sends a delete request and, on success, drops matching
 * rows by LetsTalkID. Adding opens ConnectToDistrict for a result and refetches when it returns
 * OK. Each request shows a loading dialog and keeps its JSON body in jsonString for error logs.
 */
package com.ui.connectDistrict;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adapter.ViewConnectedDistrictsAdapter;
import com.commons.ApplicationData;
import com.commons.ConstantsValues;
import com.galbeRen.DialogLoadingIndicator;
import com.galbeRen.DialogueDeleteLtID;
import com.galbeRen.DialogueErrorMsg;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.interfaces.AllowPermissionInterface;
import com.interfaces.ErrorMsgInterface;
import com.interfaces.OnClickListener;
import com.syvonex.R;
import com.tordavex.LandingPageObject;
import com.services.retrofit.RetroClient;
import com.utils.InternetConnection;
import com.utils.Utils;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The activity itself is the adapter's row click listener, the delete dialog's confirm listener
 * and the error dialog's OK listener, so all three callbacks arrive here.
 */
public class ViewConnectedDistricts extends AppCompatActivity implements OnClickListener, AllowPermissionInterface, ErrorMsgInterface {

    /**
     * Gets a new adapter from setupConnectDistrictView after each successful fetch.
     */
    RecyclerView rvDistrictIds;
    ViewConnectedDistrictsAdapter adapter;
    /**
     * This list is passed to the adapter and is cleared and refilled on each successful fetch.
     * Deletes remove from it by LetsTalkID.
     */
    private ArrayList<LandingPageObject> listLandingPages = new ArrayList<>();
    /**
     * Row chosen by the latest tap and read only when the delete is confirmed, so a second tap
     * before confirming replaces it.
     */
    LandingPageObject landingPageToRemove;

    TextView tv_ExampleText;
    /**
     * Position of the tapped row. It travels with the delete request and its retry, but rows are
     * removed by LetsTalkID.
     */
    int delLTIDPosition;

    ImageView ivBackImage , ivAddDistrict;
    //Toolbar
    TextView tvToolbarTitle;
    View toolbar;
    LinearLayout llRootLayout;
    /**
     * Body of the request most recently built by either JSON builder. The error logs in both
     * callbacks send whatever it holds when they run.
     */
    String jsonString;

    //loading indicator
    DialogLoadingIndicator progressIndicator;
    ApplicationData appData;
    /**
     * Marks the ConnectToDistrict launch so onActivityResult can tell its result apart.
     */
    final int REQUEST_CODE_CONNECT_DISTRICT = 100;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are bound before listeners are set and before the fetch, because the fetch
        // callbacks write to tv_ExampleText and the snackbars attach to llRootLayout.
        setContentView(R.layout.activity_view_connected_districts);
        appData = (ApplicationData) getApplication();
        initComponent();
        componentEvents();
        getAllLandingPages();
    }

    private void initComponent()
    {
        // Shared by showDialog and dismissDialog around every network call on this screen.
        progressIndicator = DialogLoadingIndicator.getInstance();
        toolbar = findViewById(R.id.toolbar);
        // The title view is looked up inside the included toolbar, not in the activity root.
        tvToolbarTitle = toolbar.findViewById(R.id.titlebar_title_textview);
        tvToolbarTitle.setText(getResources().getString(R.string.district_ids_toolbar));
        llRootLayout =  findViewById(R.id.ll_rootLayout);
        rvDistrictIds = findViewById(R.id.rv_districtIDs);
        ivBackImage = findViewById(R.id.titlebar_back_Image);
        ivAddDistrict = findViewById(R.id.iv_add);
        tv_ExampleText = findViewById(R.id.tv_exampleID);
    }

    private void componentEvents()
    {
        ivBackImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ivAddDistrict.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The add button is blocked when the list holds exactly five rows; with four it
                // opens the connect screen.
                if (listLandingPages == null || listLandingPages.size() == 5)
                {
                    showSnackBarErrorMsg(getResources().getString(R.string.ltid_LimitReached));
                }
                else
                {
                    // The viaSettings extra is set to true, and the result is handled in
                    // onActivityResult under request code 100.
                    startActivityForResult(new Intent(ViewConnectedDistricts.this,   ConnectToDistrict.class).putExtra("viaSettings", true)  ,REQUEST_CODE_CONNECT_DISTRICT);
                }
            }
        });
    }

    private void setupConnectDistrictView() {

        // A fresh adapter is built over the same list object on each call. That is why the delete
        // path can edit listLandingPages in place and only needs notifyDataSetChanged.
        adapter = new ViewConnectedDistrictsAdapter(this, listLandingPages);
        rvDistrictIds.setHasFixedSize(true);
        rvDistrictIds.setLayoutManager(new LinearLayoutManager(this));
        rvDistrictIds.setAdapter(adapter);
        adapter.setClickListener(this);

        // The heading shows the linked text when rows exist and the empty text otherwise,
        // including after a successful fetch that returns no rows.
        if (listLandingPages != null && !listLandingPages.isEmpty()) {
            tv_ExampleText.setText(getResources().getString(R.string.currently_linked));
        }
        else
        {
            tv_ExampleText.setText(getResources().getString(R.string.tv_emptyLtId));
        }
    }

    @Override
    public void onClick(View view, int position) {
        landingPageToRemove = new LandingPageObject();
        // The row at the tapped position becomes the pending delete, and the confirm dialog opens
        // straight after.
        landingPageToRemove = listLandingPages.get(position);
        this.delLTIDPosition = position;
        showDeleteLtIDDialogue();
    }

    private JsonObject createJsonObjectLandingPages() {

        JsonObject json_DisplayAllLandingPages = new JsonObject();
        try {
            // Both values are read before any property is added. If decryption throws, the method
            // returns an empty object, which is still sent, and jsonString keeps the previous
            // request's body.
            int customerID = appData.userDetails.getCustomerID();
            String decryptedGuid = Utils.decrypt(appData.keyGUID);
            json_DisplayAllLandingPages.addProperty("CustomerID", customerID);
            json_DisplayAllLandingPages.addProperty("GUID", decryptedGuid);
            // The body is flat, with CustomerID, GUID and OS, unlike the wrapped body sent for a
            // delete.
            json_DisplayAllLandingPages.addProperty("OS", ConstantsValues.OS_ANDROID);
            jsonString = json_DisplayAllLandingPages.toString();
        }
        catch (Exception e){
            e.printStackTrace();
            Utils.sendCustomerAppErrorLog(ViewConnectedDistricts.this,"DisplayAllLandingPages", jsonString, e.toString());
        }
       return  json_DisplayAllLandingPages;
    }

    /**
     * Fetches all landing pages and replaces the list contents. Without a connection it shows a
     * retry snackbar instead, and its retry calls this method again so the connectivity check
     * reruns.
     */
    private void getAllLandingPages() {
        if (InternetConnection.checkConnection(getApplicationContext())) {

            showDialog();
            // The body is built synchronously here, so jsonString holds this request when the
            // callback logs errors.
            Call<ResponseBody> allLandingPagesResponse = RetroClient.getApiService(ViewConnectedDistricts.this).displayAllLandingPages(createJsonObjectLandingPages());

            allLandingPagesResponse.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                    try {
                        if (response.isSuccessful()) {
                            String strresponse = response.body().string();
                            JSONObject json_Response = new JSONObject(strresponse);
                            // getBoolean throws a JSONException when Success is missing, and the
                            // catch below handles it.
                            Boolean flag = json_Response.getBoolean("Success");

                            if (flag) {
                                // The list is cleared before refilling so a refetch after adding
                                // does not duplicate rows. With an empty array the list stays
                                // empty and the empty heading is shown.
                                listLandingPages.clear();
                                JSONArray returnedArray = json_Response.getJSONArray("lstLandingPageInfo");

                                if (returnedArray != null) {

                                    for (int index = 0; index < returnedArray.length(); index++) {
                                        JSONObject json_lnObj = returnedArray.getJSONObject(index);
                                        int landingPageID = json_lnObj.getInt("LandingPageId");
                                        String landingPageName = json_lnObj.getString("LandingPageName");
                                        String LTID = json_lnObj.getString("LetsTalkId");
                                        // All four keys are required. getInt or getString throws
                                        // on a missing key, which abandons the loop and leaves the
                                        // list partly filled without rebuilding the adapter.
                                        String corpProdPic = json_lnObj.getString("CorporateProfilePic");

                                        LandingPageObject landingPageObj = new LandingPageObject();
                                        landingPageObj.setLandingPageID(landingPageID);
                                        landingPageObj.setLandingPageName(landingPageName);
                                        landingPageObj.setLetsTalkID(LTID);
                                        landingPageObj.setCorporateProdPic(corpProdPic);

                                        listLandingPages.add(landingPageObj);
                                    }

                                    // The view is rebuilt once, after every row has been added.
                                    setupConnectDistrictView();
                                }
                            }
                            else {

                                tv_ExampleText.setText(getResources().getString(R.string.tv_emptyLtId));

                                // Only the first error entry is shown in the dialog and sent to
                                // the log.
                                JSONArray jsonLstDeErrorArray = json_Response.getJSONArray("Errors");
                                if (jsonLstDeErrorArray != null && jsonLstDeErrorArray.length() > 0) {

                                    JSONObject jsonDeObj = jsonLstDeErrorArray.getJSONObject(0);
                                    String errorCode = jsonDeObj.getString("ErrorCode");
                                    String errorDescription = jsonDeObj.getString("ErrorDescription");
                                    showErrorMsglDialogue(errorCode, errorDescription);
                                    Utils.sendCustomerAppErrorLog(ViewConnectedDistricts.this,"DisplayAllLandingPages", jsonString, errorDescription);
                                }
                            }
                        }
                        else {
                            // A non-2xx HTTP status gets a generic message; the body is not
                            // parsed.
                            showSnackBarErrorMsg(getResources().getString(R.string.something_went_wrong));
                        }
                    }
                    catch (Exception e)
                    {
                        // Hides the loader early on a parse failure; the call after the try block
                        // hides it again on every path.
                        dismissDialog();
                        e.printStackTrace();
                        Utils.sendCustomerAppErrorLog(ViewConnectedDistricts.this,"DisplayAllLandingPages", jsonString, e.toString());
                    }

                    // Runs after both success and caught failure, so the loader never stays up
                    // after a response arrives.
                    dismissDialog();
                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable error) {
                    try {
                        dismissDialog();
                        // Covers transport failures such as a timeout or an unreachable host,
                        // where no HTTP response exists.
                        showSnackBarErrorMsg(getResources().getString(R.string.server_conn_lost));
                        Log.e("Error onFailure : ", error.toString());
                        error.printStackTrace();
                        Utils.sendCustomerAppErrorLog(ViewConnectedDistricts.this,"DisplayAllLandingPages", jsonString, error.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
        else
            {
                // An indefinite snackbar stays until the user taps RETRY, so the screen is not
                // left silently empty.
                Snackbar snackbar = Snackbar.make(llRootLayout, getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE).setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        getAllLandingPages();
                    }
                });
                snackbar.setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText));
                snackbar.show();
            }
    }

    /**
     * Builds the delete body. The fields are nested under objConnectDisconnectLetsTalkIDsInputVO,
     * and IsDelete is fixed to true, so this builder only ever asks to unlink.
     */
    private JsonObject createJsonObjectDisconnect(LandingPageObject lndPageObj) {

        String LTID, encGUID;
        int customerID;

        JsonObject json_objConnectDisconnectLetsTalkIDsInputVO = new JsonObject();
        JsonObject json_objConnectDisconnectLetsTalkIDs = new JsonObject();
        try {

            encGUID = appData.keyGUID;
            // If decryption or reading the customer fails, the outer object is returned empty and
            // still sent.
            String decryptedGuid = Utils.decrypt(encGUID);
            customerID = appData.userDetails.getCustomerID();
            LTID = lndPageObj.getLetsTalkID();
            lndPageObj.getIsConnected();

            json_objConnectDisconnectLetsTalkIDsInputVO.addProperty("CustomerID", customerID);
            json_objConnectDisconnectLetsTalkIDsInputVO.addProperty("LetsTalkId", LTID);
            json_objConnectDisconnectLetsTalkIDsInputVO.addProperty("IsDelete", true);
            json_objConnectDisconnectLetsTalkIDsInputVO.addProperty("GUID", decryptedGuid);
            json_objConnectDisconnectLetsTalkIDsInputVO.addProperty("OS", ConstantsValues.OS_ANDROID);

            json_objConnectDisconnectLetsTalkIDs.add("objConnectDisconnectLetsTalkIDsInputVO", json_objConnectDisconnectLetsTalkIDsInputVO);
            jsonString = json_objConnectDisconnectLetsTalkIDs.toString();
        }
        catch (Exception e)
        {
            e.printStackTrace();
            Utils.sendCustomerAppErrorLog(ViewConnectedDistricts.this,"ConnectDisconnectLetsTalkIDs", jsonString, e.toString());
        }


        return json_objConnectDisconnectLetsTalkIDs;
    }

    /**
     * Sends the unlink request for one landing page. Each branch hides the loader itself, since
     * there is no shared call after the try block as in the fetch.
     */
    private void disconnectLandingPage(LandingPageObject landingPageObject, int position) {
        if (InternetConnection.checkConnection(this)) {

            showDialog();
            // The request body is built before enqueueing, so jsonString holds the delete request
            // from here on.
            Call<ResponseBody> jsonObjectResponse = RetroClient.getApiService(ViewConnectedDistricts.this).connectDisconnectLandingPage(createJsonObjectDisconnect(landingPageObject));
            jsonObjectResponse.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(@NonNull Call<ResponseBody> call, @NonNull Response<ResponseBody> response) {

                    try {
                        if (response.isSuccessful()) {
                            String strresponse = response.body().string();
                            JSONObject json_Response = new JSONObject(strresponse);
                            Boolean flag = json_Response.getBoolean("Success");

                            if (flag) {
                                dismissDialog();
                                // Val must be present: a missing key makes getString throw, so the
                                // catch logs the error and no row is removed.
                                String val = json_Response.getString("Val");
                                // The row is found by its LetsTalkID, not by the position stored
                                // when it was tapped, because the list may have been reloaded or
                                // reordered before this response arrives.
                                for (int i = listLandingPages.size() - 1; i >= 0; i--) {
                                    if (listLandingPages.get(i).getLetsTalkID().equals(landingPageObject.getLetsTalkID())) listLandingPages.remove(i);
                                }
                                // The adapter holds this same list object, so a data-change notice
                                // is enough to refresh the rows.
                                adapter.notifyDataSetChanged();

                                // Switches the heading to the empty text after the last linked row
                                // is removed.
                                if (listLandingPages == null || listLandingPages.isEmpty()) {
                                    tv_ExampleText.setText(getResources().getString(R.string.tv_emptyLtId));
                                }

                            } else {
                                dismissDialog();
                                JSONArray jsonLstDeErrorArray = json_Response.getJSONArray("Errors");

                                // getJSONArray throws if Errors is missing. An empty array shows
                                // nothing, which also keeps getErrorDescription from reading index
                                // 0 of an empty array.
                                if (jsonLstDeErrorArray.length() > 0) {
                                    String errorDesc = getErrorDescription(jsonLstDeErrorArray);
                                    showSnackBarErrorMsg(errorDesc);
                                    Utils.sendCustomerAppErrorLog(ViewConnectedDistricts.this,"ConnectDisconnectLetsTalkIDs", jsonString, errorDesc);
                                }
                            }
                        }
                        else {
                            dismissDialog();
                            showSnackBarErrorMsg(getResources().getString(R.string.something_went_wrong));
                        }
                    }
                    catch (Exception e)
                    {
                        dismissDialog();
                        e.printStackTrace();
                        Utils.sendCustomerAppErrorLog(ViewConnectedDistricts.this,"ConnectDisconnectLetsTalkIDs", jsonString, e.toString());
                    }
                }

                @Override
                public void onFailure(@NonNull Call<ResponseBody> call, @NonNull Throwable error) {
                    try {
                        dismissDialog();
                        showSnackBarErrorMsg(getResources().getString(R.string.server_conn_lost));
                        Log.e("Error onFailure : ", error.toString());
                        error.printStackTrace();
                        Utils.sendCustomerAppErrorLog(ViewConnectedDistricts.this,"ConnectDisconnectLetsTalkIDs", jsonString, error.toString());
                    } catch (Exception e) {
                        dismissDialog();
                        e.printStackTrace();
                    }
                }
            });
        }
        else
            {
                // Retry resends the same landing page and position once the user taps RETRY.
                Snackbar snackbar = Snackbar.make(llRootLayout, getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE).setAction("RETRY", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        disconnectLandingPage(landingPageObject, position);
                    }
                });
                snackbar.setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText));
                snackbar.show();
            }
    }

    /**
     * Reads only the first error object and returns its description. The caller must pass a
     * non-empty array, or getJSONObject(0) throws.
     */
    private String getErrorDescription(JSONArray errorArray) throws JSONException {
        JSONObject jsonDeObj = errorArray.getJSONObject(0);
        String errorCode = jsonDeObj.getString("ErrorCode");
        String errorDescription = jsonDeObj.getString("ErrorDescription");
        return errorDescription;
    }

    /**
     * A short snackbar anchored to the root layout, used for network and server errors.
     */
    public void showSnackBarErrorMsg(String msg) {
        final Snackbar snackbar = Snackbar.make(llRootLayout, msg, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    /**
     * Stays until the user taps OK; the empty handler works because tapping a Snackbar action also
     * dismisses it.
     */
    public void showSnackBarErrorMsgWithButton(String msg) {
        Snackbar snackbar = Snackbar.make(llRootLayout, msg, Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            }
        });
        snackbar.setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText));
        snackbar.show();
    }

    public void showDialog()
    {
        // The activity is passed so the indicator can attach to this screen's window.
        progressIndicator.showProgress(this);
    }

    /**
     * Builds the unlink confirmation, with the activity passed in both arguments.
     */
    private void showDeleteLtIDDialogue() {
        DialogueDeleteLtID dialogue = new DialogueDeleteLtID(this, this);
        Window window = dialogue.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER_VERTICAL;
        wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        // This dim value is replaced by setDimAmount below, so the dialog ends at 0.6 dim.
        wlp.dimAmount = 1f;
        window.setAttributes(wlp);
        dialogue.setCanceledOnTouchOutside(false);
        // Not cancelable and not dismissed by an outside touch, so the user must pick allow or
        // cancel.
        dialogue.setCancelable(false);
        dialogue.getWindow().setDimAmount(0.60f);
        dialogue.show();
    }

    @Override
    public void onAllowButtonClicked() {
        // Confirmation is where the unlink starts, using the row and position stored at tap time.
        disconnectLandingPage(landingPageToRemove, delLTIDPosition);
    }

    @Override
    public void onCancelButtonClicked() {
    }

    /**
     * Shows the server's error code and description after a failed fetch.
     */
    private void showErrorMsglDialogue(String errorCode, String errMsg) {
        DialogueErrorMsg dialogue = new DialogueErrorMsg(this, this,errorCode, errMsg);
        Window window = dialogue.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER_VERTICAL;
        wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.dimAmount = 1f;

        window.setAttributes(wlp);
        // Unlike the delete dialog, this one closes on back or an outside touch.
        dialogue.setCanceledOnTouchOutside(true);
        dialogue.setCancelable(true);
        dialogue.getWindow().setDimAmount(0.60f);
        dialogue.show();
    }

    @Override
    public void onOkButtonClicked() {
    }

    public void dismissDialog(){
        // The null check lets this run even if the indicator was never obtained.
        if(progressIndicator!=null)
            progressIndicator.hideProgress();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result from the connect screen triggers a refetch; cancelling it leaves the
        // list unchanged.
        if (requestCode == REQUEST_CODE_CONNECT_DISTRICT && resultCode == RESULT_OK)
        {
            // Clears the app-wide landing page list before the fetch rebuilds this screen's own
            // list.
            ApplicationData.landingPagesList.clear();
            getAllLandingPages();
        }
    }
}
