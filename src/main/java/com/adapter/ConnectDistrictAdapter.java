/*
 * Shows a mixed list of schools and landing pages in a RecyclerView and lets the user connect or
 * disconnect each landing page with a toggle. The runtime class of each list element picks its
 * view type, its binding and whether it gets a toggle handler. A toggle click puts the button back
 * to the stored state, builds a JSON request from the page's ID, the customer ID and a decrypted
 * GUID, and posts it through the Retrofit service while a shared loading dialog is shown. Only a
 * successful reply flips the stored connected flag and the toggle. Errors appear as snackbars on
 * the parent layout and are sent to the error log with the last request body.
 */
package com.adapter;

import android.app.Activity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.commons.ApplicationData;
import com.galbeRen.DialogLoadingIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.syvonex.R;
import com.tordavex.LandingPageObject;
import com.tordavex.SchoolInfoObject;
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

public class ConnectDistrictAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    /**
     * View type constants returned by getItemViewType and matched in onCreateViewHolder.
     */
    int TYPE_SCHOOL = 1;
    int TYPE_LANDING_PAGE = 2;

    /**
     * The caller's list, used as it is. Elements should be SchoolInfoObject or LandingPageObject,
     * because any other element is treated as a landing page and cast to it.
     */
    private ArrayList<Object> listSchoolAndLandingPages;
    Activity context;
    /**
     * Anchor view for every snackbar this adapter shows.
     */
    private View view;
    private ApplicationData appData;
    /**
     * Holds the last request body built by createJsonObjectConnectDisconnect. Error reports attach
     * it, so it reflects the most recently built request.
     */
    String jsonString;
    /**
     * Assigned when a landing-page holder is created. Requests start only from such a holder, so
     * it is set by the time showDialog runs.
     */
    private DialogLoadingIndicator progressIndicator;

    public ConnectDistrictAdapter(Activity context, View parent_layout, ArrayList<Object> listSchoolAndLandingPages) {
        this.context = context;
        view = parent_layout;
        this.listSchoolAndLandingPages = listSchoolAndLandingPages;
        // The cast requires the activity's Application to be ApplicationData, which supplies the
        // encrypted GUID and user details for requests.
        appData = (ApplicationData) context.getApplication();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view;
        if (viewType == TYPE_SCHOOL) {
            view = LayoutInflater.from(context).inflate(R.layout.item_school_row_layout, parent, false);
            return new SchoolViewHolder(view);
        } else if (viewType == TYPE_LANDING_PAGE) {
            view = LayoutInflater.from(context).inflate(R.layout.item_landind_page_row_layout, parent, false);
            return new LandingPageViewHolder(view);
        }
        return null;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Dispatches on the holder's class, then casts the element at this position to the
        // matching model class.
        if (holder instanceof SchoolViewHolder) {
            SchoolViewHolder schoolViewHolder = (SchoolViewHolder) holder;

            SchoolInfoObject schoolObject = (SchoolInfoObject) listSchoolAndLandingPages.get(position);
            schoolViewHolder.tvSchoolName.setText(schoolObject.getSchoolName());

            // Glide shows the default organisation icon while the profile picture loads.
            Glide.with(context).load(schoolObject.getCorporateProfPic()).placeholder(R.mipmap.ic_org_default).into(schoolViewHolder.ivSchoolImage);
        } else if (holder instanceof LandingPageViewHolder) {
            LandingPageViewHolder landingPageViewHolder = (LandingPageViewHolder) holder;

            LandingPageObject landingPageObject = (LandingPageObject) listSchoolAndLandingPages.get(position);
            landingPageViewHolder.tvLandingPage.setText(landingPageObject.getLandingPageName());

            // Both branches set the state explicitly because a recycled holder keeps the previous
            // row's toggle state.
            if (landingPageObject.getIsConnected()) landingPageViewHolder.toggleConnect.setChecked(true);
            else landingPageViewHolder.toggleConnect.setChecked(false);
        }
    }

    @Override
    public int getItemCount() {
        return listSchoolAndLandingPages.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, a list [school, page] gives types 1 and 2.
        if (listSchoolAndLandingPages.get(position) instanceof SchoolInfoObject) return TYPE_SCHOOL;
        else return TYPE_LANDING_PAGE;
    }

    public class SchoolViewHolder extends RecyclerView.ViewHolder {
        TextView tvSchoolName;
        ImageView ivSchoolImage;

        public SchoolViewHolder(View itemView) {
            super(itemView);
            tvSchoolName = (TextView) itemView.findViewById(R.id.tv_schoolName);
            ivSchoolImage = (ImageView) itemView.findViewById(R.id.iv_schoolImage);
        }
    }

    public class LandingPageViewHolder extends RecyclerView.ViewHolder {
        TextView tvLandingPage;
        ToggleButton toggleConnect;

        public LandingPageViewHolder(View itemView) {
            super(itemView);
            tvLandingPage = (TextView) itemView.findViewById(R.id.landing_page);
            toggleConnect = (ToggleButton) itemView.findViewById(R.id.toggle_connect);
            // Takes the singleton indicator, so each landing-page holder reassigns the same
            // adapter-wide field.
            progressIndicator = DialogLoadingIndicator.getInstance();

            toggleConnect.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The position is read at click time, so the row's current position is used
                    // even after items move.
                    connectDisconnectEvent(toggleConnect, getAdapterPosition());
                }
            });
        }
    }

    private void connectDisconnectEvent(ToggleButton toggleConnect, int adapterPosition) {
        LandingPageObject landingPageObject = (LandingPageObject) listSchoolAndLandingPages.get(adapterPosition);
        // A ToggleButton flips its own checked state before this listener runs. Resetting it to
        // the stored flag keeps the button unchanged until the server confirms the switch.
        toggleConnect.setChecked(landingPageObject.getIsConnected());
        connectDisconnectLandingPage(landingPageObject, adapterPosition, toggleConnect);
    }

    private JsonObject createJsonObjectConnectDisconnect(LandingPageObject landingPageObject) {
        JsonObject jsonObject = new JsonObject();
        try {
            JsonObject mainObject = new JsonObject();

            // The GUID is stored encrypted in application data and decrypted here for each
            // request.
            String GUID = Utils.decrypt(appData.keyGUID);
            int customerID = appData.userDetails.getCustomerID();

            String letsTalkID = landingPageObject.getLetsTalkID();
            boolean isConnected = landingPageObject.getIsConnected();

            mainObject.addProperty("CustomerID", customerID);
            mainObject.addProperty("LetsTalkId", letsTalkID);
            // IsDelete carries the current flag: a connected page is sent as a deletion, a
            // disconnected one as a new connection.
            mainObject.addProperty("IsDelete", isConnected);
            mainObject.addProperty("GUID", GUID);

            mainObject.addProperty("OS", 1);
            // The fields are nested under one wrapper key, giving a body of the form
            // {"objConnectDisconnectLetsTalkIDsInputVO":{"CustomerID":…,"IsDelete":…}}.
            jsonObject.add("objConnectDisconnectLetsTalkIDsInputVO", mainObject);

            jsonString = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            String errorTAG = "ConnectDisconnectLetsTalkIDs";
            // If building fails, the partly filled object is still returned and sent.
            Utils.sendCustomerAppErrorLog(context, errorTAG, jsonString, e.toString());
        }
        return jsonObject;
    }

    private void connectDisconnectLandingPage(LandingPageObject landingPageObject, int adapterPosition, ToggleButton toggleConnect) {

        // Without connectivity no request is made, and a persistent snackbar offers a retry
        // instead.
        if (InternetConnection.checkConnection(context)) {
            showDialog();

            // The body is built when the call is enqueued, from the page's flag as it stands then.
            // The callback runs later.
            RetroClient.getApiService(context).connectDisconnectLandingPage(createJsonObjectConnectDisconnect(landingPageObject)).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            dismissDialog();

                            // string() reads the whole response body in one go; a ResponseBody can
                            // be consumed only once.
                            String responseString = response.body().string();

                            JSONObject object = new JSONObject(responseString);

                            // Success is read with getBoolean, so a missing key throws into the
                            // catch below, where it is logged but not shown to the user.
                            if (object.getBoolean("Success")) {
                                object.getString("Val");

                                boolean isConnected;
                                // The new state is the inverse of the stored one. For example,
                                // stored false means the request connected the page, so the flag
                                // becomes true.
                                if (!landingPageObject.getIsConnected()) isConnected = true;
                                else isConnected = false;

                                ((LandingPageObject) listSchoolAndLandingPages.get(adapterPosition)).setIsConnected(isConnected);

                                // The toggle shows the new state only now, after the revert done
                                // at click time.
                                if (isConnected) toggleConnect.setChecked(true);
                                else toggleConnect.setChecked(false);

                            } else {
                                // Errors is read only when Success is false. An empty array shows
                                // nothing and logs nothing.
                                JSONArray jsonArray = object.getJSONArray("Errors");

                                if (jsonArray.length() > 0) {
                                    String errorDesc = getErrorDescription(jsonArray);
                                    showSnackBarErrorMsg(errorDesc);

                                    String errorTAG = "ConnectDisconnectLetsTalkIDs";
                                    Utils.sendCustomerAppErrorLog(context, errorTAG, jsonString, errorDesc);
                                }
                            }
                        } else {
                            // Non-2xx responses show a generic message and are not sent to the
                            // error log.
                            String errorMsg = context.getResources().getString(R.string.something_went_wrong);
                            showSnackBarErrorMsg(errorMsg);
                        }
                        // Hides the indicator on every path that does not throw.
                        dismissDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                        String errorTAG = "ConnectDisconnectLetsTalkIDs";
                        Utils.sendCustomerAppErrorLog(context, errorTAG, jsonString, e.toString());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable throwable) {
                    try {
                        dismissDialog();
                        // Transport failures show a connection-lost message and log the throwable
                        // with the last request body.
                        String errorMessage = context.getResources().getString(R.string.server_conn_lost);
                        showSnackBarErrorMsg(errorMessage);

                        Log.e("Error onFailure : ", throwable.toString());
                        throwable.printStackTrace();

                        String errorTAG = "ConnectDisconnectLetsTalkIDs";
                        Utils.sendCustomerAppErrorLog(context, errorTAG, jsonString, throwable.toString());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // The RETRY action calls this method again with the same page, position and toggle, so
            // the connectivity check runs again.
            Snackbar.make(view, context.getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE)
                    .setAction(
                            "RETRY",
                            new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    connectDisconnectLandingPage(landingPageObject, adapterPosition, toggleConnect);
                                }
                            })
                    .setActionTextColor(context.getResources().getColor(R.color.colorSnackbarButtonText)).show();
        }
    }

    /**
     * Returns the description of the first error only. A JSONException propagates to the caller's
     * catch if the first element is not an object or lacks ErrorDescription.
     */
    private String getErrorDescription(JSONArray jsonArray) throws JSONException {
        JSONObject selectedObject = jsonArray.getJSONObject(0);

        selectedObject.getString("ErrorCode");

        return selectedObject.getString("ErrorDescription");
    }

    /**
     * Short snackbar on the parent layout, used for every error message in this adapter.
     */
    public void showSnackBarErrorMsg(String msg) {
        Snackbar snackbar = Snackbar.make(view, msg, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    /**
     * Indefinite snackbar whose OK action only closes it, since a Snackbar dismisses itself when
     * its action is tapped.
     */
    public void showSnackBarErrorMsgWithButton(String msg) {
        Snackbar.make(view, msg, Snackbar.LENGTH_INDEFINITE).setAction(
                "OK",
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }).setActionTextColor(context.getResources().getColor(R.color.colorSnackbarButtonText)).show();
    }

    public void showDialog() {
        progressIndicator.showProgress(context);
    }

    public void dismissDialog() {
        // The null check covers the case where no landing-page holder has been created yet.
        if (progressIndicator != null) progressIndicator.hideProgress();
    }
}
