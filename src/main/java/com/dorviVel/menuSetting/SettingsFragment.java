/*
 * Drives the settings screen: it builds the view, asks the server for the customer's profile to
 * refresh cached user details, and wires each settings row to open its own activity. Signing out
 * posts a logout request. Only when the server answers with Success true are the saved customer ID
 * and email reset, shown notifications cancelled, the Firebase and Facebook sessions ended, and
 * the welcome screen started in place of the host activity. Both requests share one progress
 * dialog and the strLoggerRequest field, which holds the last request body so error reports can
 * attach it.
 */
package com.dorviVel.menuSetting;

import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.commons.ApplicationData;
import com.commons.ConstantsValues;
import com.galbeRen.DialogLoadingIndicator;
import com.facebook.FacebookSdk;
import com.facebook.login.LoginManager;
import com.google.android.material.snackbar.Snackbar;
import com.google.firebase.auth.FirebaseAuth;
import com.google.gson.JsonObject;
import com.syvonex.R;
import com.services.retrofit.RetroClient;
import com.ui.MainActivity;
import com.ui.account.WelcomeActivity;
import com.ui.connectDistrict.ViewConnectedDistricts;
import com.ui.settingsection.AppSupport.AppSupportActivity;
import com.ui.settingsection.NotificationSettings.NotificationSettingsActivity;
import com.ui.settingsection.legal.LegalActivity;
import com.ui.settingsection.myprofile.MyProfileActivity;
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

public class SettingsFragment extends Fragment {
    View rootView;
    ApplicationData appData;
    LinearLayout llMyProfile, llDistrictIdPages, llNotifications, llAppSupport, llSignOut, llLegalSection;
    DialogLoadingIndicator progressIndicator;
    /**
     * Holds the JSON text of whichever request body was built most recently, since both createJson
     * methods overwrite it. Every error report in this class sends it along.
     */
    String strLoggerRequest;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        rootView = inflater.inflate(
                R.layout.fragment_setting, container, false);
        // getProfDetails reads userDetails and keyGUID from this application object and writes
        // fresh profile values back into it.
        appData = (ApplicationData) getActivity().getApplication();

        // init must run first: getProfDetails shows the dialog through progressIndicator, and
        // componentEvent sets listeners on the rows that init binds.
        init();
        getProfDetails();
        componentEvent();

        return rootView;
    }

    private void init() {
        // The indicator comes from getInstance rather than a constructor, and showDialog and
        // dismissDialog both go through this reference.
        progressIndicator = DialogLoadingIndicator.getInstance();

        llMyProfile = rootView.findViewById(R.id.ll_myProfile);
        llDistrictIdPages = rootView.findViewById(R.id.ll_districtIDPage);
        llNotifications = rootView.findViewById(R.id.ll_notification);
        llAppSupport = rootView.findViewById(R.id.ll_appSupport);
        llSignOut = rootView.findViewById(R.id.ll_signOut);
        llLegalSection = rootView.findViewById(R.id.ll_LegalSection);
    }

    /**
     * The cast to MainActivity means this fragment only works inside that activity. Each row opens
     * a separate activity on top, so this fragment stays underneath.
     */
    private void componentEvent() {
        ((MainActivity) getContext()).action.setVisibility(View.INVISIBLE);
        llMyProfile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), MyProfileActivity.class);
                startActivity(intent);
            }
        });

        llDistrictIdPages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empties the shared static landingPagesList so the connected-districts screen
                // starts from an empty list.
                ApplicationData.landingPagesList.clear();
                Intent intent = new Intent(getActivity(), ViewConnectedDistricts.class);
                startActivity(intent);
            }
        });

        llNotifications.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), NotificationSettingsActivity.class);
                startActivity(intent);
            }
        });

        llAppSupport.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), AppSupportActivity.class);
                startActivity(intent);
            }
        });

        llLegalSection.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getActivity(), LegalActivity.class);
                startActivity(intent);
            }
        });

        llSignOut.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // signOut checks connectivity itself, so a click while offline only shows the
                // retry snackbar.
                signOut();
            }
        });
    }

    /**
     * Ends the sign-in sessions and hides the dialog, then starts the welcome screen. It finishes
     * the host activity afterwards so Back cannot return to the signed-in screens.
     */
    private void logOutLoadWelcomePage() {
        signOutFirebaseAccounts();
        dismissDialog();
        Intent intent = new Intent(getActivity(), WelcomeActivity.class);
        startActivity(intent);
        getActivity().finish();
    }

    private void signOutFirebaseAccounts() {
        FirebaseAuth.getInstance().signOut();
        LoginManager.getInstance().logOut();
    }

    /**
     * Builds {"objLogoutInputVO": {CustomerID, GUID, OS}} from shared preferences, not from
     * appData. If reading or decrypting throws before the add, the returned object is still sent,
     * possibly as an empty {}.
     */
    private JsonObject createJsonObjectLogout() {
        JsonObject paramObject = new JsonObject();
        try {
            int customerId = StoreSharePreference.SSP().getInt("CustomerID");
            String strGuId = Utils.decrypt(StoreSharePreference.SSP().getString("SecurityKeyGUID"));
            JsonObject objLogoutInputVO = new JsonObject();
            objLogoutInputVO.addProperty("CustomerID", customerId);
            objLogoutInputVO.addProperty("GUID", strGuId);
            objLogoutInputVO.addProperty("OS", ConstantsValues.OS_ANDROID);
            paramObject.add("objLogoutInputVO", objLogoutInputVO);
            // Set only after the body is complete, so after a failure above the error log carries
            // the previous request's text.
            strLoggerRequest = paramObject.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.sendCustomerAppErrorLog(getActivity(), "Logout", strLoggerRequest, ex.toString());
        }
        return paramObject;
    }

    private void signOut() {
        // When offline, an indefinite snackbar appears whose RETRY action calls signOut again,
        // which checks the connection again.
        if (InternetConnection.checkConnection(getActivity())) {
            // Every branch below dismisses this dialog. On success this happens through
            // logOutLoadWelcomePage.
            showDialog();
            RetroClient.getApiService(getActivity()).signOut(createJsonObjectLogout()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // isSuccessful covers any 2xx code. If "Success" is missing from the body,
                        // getBoolean throws and the catch below hides the dialog.
                        if (response.isSuccessful()) {
                            String strResponse = response.body().string();
                            JSONObject responseObj = new JSONObject(strResponse);
                            boolean success = responseObj.getBoolean("Success");
                            if (success) {
                                // Only CustomerID (set to 0) and Email (set to empty) are reset
                                // here. Other stored values such as SecurityKeyGUID are left as
                                // they are.
                                ApplicationData.landingPagesList.clear();
                                StoreSharePreference.SSP().putInt("CustomerID", 0);
                                StoreSharePreference.SSP().putString("Email", "");
                                clearAllNotifications();
                                logOutLoadWelcomePage();
                            } else {
                                dismissDialog();
                                JSONArray errorList = responseObj.getJSONArray("Errors");
                                // With an empty Errors array the dialog is just dismissed and no
                                // message is shown or logged.
                                if (errorList.length() > 0) {
                                    String errorDesc = getErrorDescription(errorList);
                                    showSnackBarErrorMsg(errorDesc);
                                    Utils.sendCustomerAppErrorLog(getActivity(), "Logout", strLoggerRequest, errorDesc);
                                }
                            }
                        } else {
                            dismissDialog();
                            // A non-2xx status gets a generic message and, unlike the other
                            // failures, sends no error log.
                            showSnackBarErrorMsg(getResources().getString(R.string.something_went_wrong));
                        }
                    } catch (Exception e) {
                        dismissDialog();
                        e.printStackTrace();
                        Utils.sendCustomerAppErrorLog(getActivity(), "Logout", strLoggerRequest, e.toString());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    try {
                        dismissDialog();
                        showSnackBarErrorMsg(getResources().getString(R.string.server_conn_lost));
                        Log.e("Error onFailure : ", t.toString());
                        t.printStackTrace();
                        Utils.sendCustomerAppErrorLog(getActivity(), "Logout", strLoggerRequest, t.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Snackbar.make(rootView, getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            signOut();
                        }
                    })
                    .setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText))
                    .show();
        }
    }

    /**
     * Reaches the application through FacebookSdk's context and casts it to ApplicationData. It
     * cancels each stored notification id, then empties the list so the same ids are not cancelled
     * twice. Exceptions are swallowed, so sign-out continues even if this fails.
     */
    public void clearAllNotifications() {
        try {
            NotificationManager notificationManager = (NotificationManager) FacebookSdk.getApplicationContext().getSystemService(Context.NOTIFICATION_SERVICE);
            for (int id : ((ApplicationData) FacebookSdk.getApplicationContext()).mNotificationId) {
                notificationManager.cancel(id);
            }
            ((ApplicationData) FacebookSdk.getApplicationContext()).mNotificationId.clear();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses only the first error. For example, [{"ErrorCode":"E1","ErrorDescription":"Bad"}]
     * returns "Bad". Both getString calls throw JSONException when their key is absent, so a
     * missing ErrorCode also aborts.
     */
    private String getErrorDescription(JSONArray errorList) throws JSONException {
        JSONObject errorObj = errorList.getJSONObject(0);
        errorObj.getString("ErrorCode");
        return errorObj.getString("ErrorDescription");
    }

    /**
     * Anchored to rootView, so this can only be called after onCreateView has set it.
     */
    public void showSnackBarErrorMsg(String message) {
        Snackbar errorSnackBar = Snackbar.make(rootView, message, Snackbar.LENGTH_SHORT);
        errorSnackBar.show();
    }

    /**
     * The OK listener is empty. Tapping a Snackbar action dismisses the bar, so OK simply closes
     * the indefinite message.
     */
    public void showSnackBarErrorMsgWithButton(String message) {
        Snackbar.make(rootView, message, Snackbar.LENGTH_INDEFINITE)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                })
                .setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText))
                .show();
    }

    public void showDialog() {
        progressIndicator.showProgress(getActivity());
    }

    /**
     * The null check lets callbacks call this even if init never set the indicator.
     */
    public void dismissDialog() {
        if (progressIndicator != null) {
            progressIndicator.hideProgress();
        }
    }

    /**
     * Unlike the logout body, this one is flat and built from the in-memory appData. If
     * userDetails is null or decrypt throws, the caught exception leaves a partial or empty object
     * that is still sent.
     */
    private JsonObject createJsonProfDetails() {
        JsonObject paramObject = new JsonObject();
        try {
            int customerId = appData.userDetails.getCustomerID();
            String strGuId = Utils.decrypt(appData.keyGUID);
            paramObject.addProperty("CustomerID", customerId);
            paramObject.addProperty("GUID", strGuId);
            paramObject.addProperty("OS", ConstantsValues.OS_ANDROID);
            strLoggerRequest = paramObject.toString();
        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.sendCustomerAppErrorLog(getActivity(), "CustomerProfileDetails", strLoggerRequest, ex.toString());
        }
        return paramObject;
    }

    /**
     * When offline this shows a short toast only and, unlike signOut, offers no retry.
     */
    public void getProfDetails() {
        if (InternetConnection.checkConnection(getActivity())) {
            showDialog();
            RetroClient.getApiService(getActivity()).getCustInfo(createJsonProfDetails()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    String strURL = "";
                    try {
                        int statusCode = response.code();
                        // Compares against exactly 200, unlike signOut's isSuccessful. Another 2xx
                        // such as 204 just dismisses the dialog.
                        if (statusCode == 200) {
                            String jsonStr = response.body().string();
                            JSONObject resProfInfoObj = new JSONObject(jsonStr);
                            Boolean success = resProfInfoObj.getBoolean("Success");
                            if (success) {
                                appData.userDetails.setCustomerType(resProfInfoObj.getString("TypeOfCustomer"));
                                appData.userDetails.setDialoguesSubmitted(resProfInfoObj.getInt("dialoguesSubmitted"));
                                appData.userDetails.setName(resProfInfoObj.getString("customerName"));
                                appData.userDetails.setPhoneNo(resProfInfoObj.getString("phone"));
                                appData.userDetails.setZipCode(resProfInfoObj.getString("zipCode"));
                                strURL = resProfInfoObj.getString("profileURL");
                                // Strips every backslash from the URL, for example "img\/a.png"
                                // becomes "img/a.png". The ProfilePic preference below stores the
                                // raw value with backslashes intact.
                                String profilePicUrl = strURL.replace("\\", "");
                                appData.userDetails.setProfilePictureURL(profilePicUrl);
                                StoreSharePreference.SSP().putString("Name", resProfInfoObj.getString("customerName"));
                                StoreSharePreference.SSP().putString("Phone", resProfInfoObj.getString("phone"));
                                StoreSharePreference.SSP().putString("ProfilePic", resProfInfoObj.getString("profileURL"));
                            } else {
                                // When Success is false the whole response text is logged, and the
                                // cached details are left unchanged.
                                Utils.sendCustomerAppErrorLog(getActivity(), "CustomerProfileDetails", strLoggerRequest, jsonStr);
                            }

                            // Dismissed after both the success and the Success-false branch, once
                            // any updates are done.
                            dismissDialog();
                        } else {
                            dismissDialog();
                        }

                    } catch (Exception e) {
                        dismissDialog();
                        e.printStackTrace();
                        Utils.sendCustomerAppErrorLog(getActivity(), "CustomerProfileDetails", strLoggerRequest, e.toString());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    try {
                        // A transport failure is logged but shows no message to the user, unlike
                        // sign-out, which shows a server-connection snackbar.
                        Log.e("Error onFailure : ", t.toString());
                        t.printStackTrace();
                        dismissDialog();
                        Utils.sendCustomerAppErrorLog(getActivity(), "CustomerProfileDetails", strLoggerRequest, t.toString());

                    } catch (Exception e) {
                        e.printStackTrace();
                        // Dismissing again here ensures the dialog is not left showing if logging
                        // the failure threw first.
                        dismissDialog();
                    }
                }
            });
        } else {
            Toast.makeText(getActivity(), getResources().getString(R.string.no_internet), Toast.LENGTH_SHORT).show();
        }
    }
}
