/*
 * Lets the user find districts near them: on creation it shows a loading dialog and asks
 * MyLocation for a fix, and the first fix opens a place picker centred on those coordinates. The
 * postal code of the picked address is sent to the search-by-location service. The JSON reply is
 * flattened into one list where each school is followed by its landing pages, which
 * ConnectDistrictAdapter shows in the recycler view, or a zero-results message appears instead.
 * The "viaSettings" flag from the starting intent decides what the toolbar action does, is passed
 * on to the zip-code and ID searches, and is returned on back.
 */
package com.ui.connectDistrict;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.location.LocationManagerCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adapter.ConnectDistrictAdapter;
import com.app.akplacepicker.models.AddressData;
import com.app.akplacepicker.utilities.PlacePicker;
import com.commons.ApplicationData;
import com.commons.ConstantsValues;
import com.controls.MyLocation;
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

public class SearchByLocationActivity extends AppCompatActivity {

    private ApplicationData appData;
    DialogLoadingIndicator progressIndicator;
    ConnectDistrictAdapter adapter;
    TextView tvToolbarTitle, tvAction, tv_TryZipCodeSearch, tv_TryManualId, tv_ZeroSearchResults;
    ImageView backImg;
    LinearLayout llRootLayout, ll_EmptyContainer;
    RecyclerView rvSchoolInfo;
    String jsonString;
    /**
     * Mixed list of SchoolInfoObject entries, each followed by the LandingPageObject entries of
     * that school. The adapter is given this same list, so it is cleared and refilled in place on
     * each successful search.
     */
    private ArrayList<Object> listSchoolAndLandingPages = new ArrayList<>();
    /**
     * Schools alone, cleared and refilled in step with the mixed list on each successful search.
     */
    private ArrayList<SchoolInfoObject> listSchoolInfo = new ArrayList<>();
    int increment = 4;
    /**
     * Overwritten by every fix in locationResult and read by mapView to centre the picker.
     */
    double latitude, longitude;
    MyLocation myLocation = new MyLocation();
    /**
     * True when the starting intent carries "viaSettings" as true; it hides the toolbar action and
     * makes a click on it act as back.
     */
    boolean viaSettingsPage = false;
    /**
     * Gate for the picker: gotLocation opens it only while this is 0 and then sets it to 1, and
     * onBackPressed resets it to 0.
     */
    int mapDisplayCount = 0;

    protected LocationManager locationManager;
    protected LocationListener locationListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_by_location);
        appData = (ApplicationData) getApplication();
        progressIndicator = DialogLoadingIndicator.getInstance();
        // The dialog is shown before the location request and stays up until mapView dismisses it,
        // or until the request fails or brings no fix.
        showDialog();
        getCurrentLocation();
        Intent intent = getIntent();
        // The extra defaults to false when absent, so any launch that does not set it behaves as a
        // normal, non-settings launch.
        if (intent.hasExtra("viaSettings")) {
            viaSettingsPage = intent.getBooleanExtra("viaSettings", false);
        }
        initComponent();
        componentEvents();
    }

    private void getCurrentLocation() {
        try {
            // A failure to start the location request means the picker never opens, so the
            // loading dialog shown in onCreate goes and the other searches stay on offer.
            myLocation.getLocation(getApplicationContext(), locationResult);
        } catch (Exception e) {
            dismissDialog();
            e.printStackTrace();
        }
    }

    private void initComponent() {
        tvToolbarTitle = findViewById(R.id.titlebar_title_textview);
        tvToolbarTitle.setText(getString(R.string.search_by_location));
        llRootLayout = findViewById(R.id.ll_rootLayout);
        tvAction = findViewById(R.id.action);
        backImg = findViewById(R.id.titlebar_back_Image);
        rvSchoolInfo = findViewById(R.id.rv_schoolInfo);
        ll_EmptyContainer = findViewById(R.id.ll_emptyContainer);
        tv_TryZipCodeSearch = findViewById(R.id.tv_tryZipCodeSearch);
        tv_TryManualId = findViewById(R.id.tv_tryManualID);
        tv_ZeroSearchResults = findViewById(R.id.tv_zeroSearchResults);
        // Only visibility is set here; the enabled state and colour of the action are set later by
        // componentEvents and showEmptyView.
        if (viaSettingsPage) {
            tvAction.setVisibility(View.GONE);
        } else {
            tvAction.setVisibility(View.VISIBLE);
        }
    }

    private void componentEvents() {
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The action starts disabled and grey while system location is on, and enabled and blue
        // while it is off; showEmptyView changes this again once a search reply arrives.
        if (isLocationEnabled(SearchByLocationActivity.this)) {
            tvAction.setTextColor(getResources().getColor(R.color.grey_text));
            tvAction.setEnabled(false);
        } else {
            tvAction.setTextColor(getResources().getColor(R.color.blue_profile));
            tvAction.setEnabled(true);
        }
        tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From settings the action simply returns through onBackPressed. Otherwise it
                // proceeds only when its label reads "Done", ignoring case, opening
                // SuccessConnectActivity and closing this screen.
                if (viaSettingsPage) {
                    onBackPressed();
                } else if (tvAction.getText().toString().equalsIgnoreCase("Done")) {
                    Intent intent = new Intent(SearchByLocationActivity.this, SuccessConnectActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });
        // Both fallback searches carry viaSettingsPage forward and finish this screen, so it is
        // not left on the back stack.
        tv_TryZipCodeSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SearchByLocationActivity.this, SearchByZipCodeActivity.class);
                intent.putExtra("viaSettings", viaSettingsPage);
                startActivity(intent);
                finish();
            }
        });
        tv_TryManualId.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(SearchByLocationActivity.this, SearchByIDActivity.class);
                intent.putExtra("viaSettings", viaSettingsPage);
                startActivity(intent);
                finish();
            }
        });
    }

    /**
     * LocationManagerCompat reports whether location is switched on at the system level across API
     * levels; it says nothing about permission.
     */
    private boolean isLocationEnabled(Context context) {
        LocationManager lm = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        return LocationManagerCompat.isLocationEnabled(lm);
    }

    /**
     * A new adapter is built over the shared mixed list each time results arrive, then
     * showEmptyView sets the message and the action state.
     */
    private void setupConnectSchoolView() {
        rvSchoolInfo.setVisibility(View.VISIBLE);
        adapter = new ConnectDistrictAdapter(SearchByLocationActivity.this, llRootLayout, listSchoolAndLandingPages);
        rvSchoolInfo.setHasFixedSize(true);
        rvSchoolInfo.setLayoutManager(new LinearLayoutManager(SearchByLocationActivity.this));
        rvSchoolInfo.setAdapter(adapter);
        showEmptyView();
    }

    /**
     * With a null or empty list, ll_EmptyContainer is hidden, the message comes from a string
     * resource parsed as HTML, and the action is disabled. With entries, only the action changes,
     * to enabled and blue, and the message view keeps whatever text it held.
     */
    private void showEmptyView() {
        tv_ZeroSearchResults.setVisibility(View.VISIBLE);
        if (listSchoolAndLandingPages == null || listSchoolAndLandingPages.isEmpty()) {
            ll_EmptyContainer.setVisibility(View.GONE);
            String starterText = getString(R.string.showing_zero_districts_within_location);
            tv_ZeroSearchResults.setText(Html.fromHtml(starterText));
            tvAction.setTextColor(getResources().getColor(R.color.grey_text));
            tvAction.setEnabled(false);
        } else {
            tvAction.setTextColor(getResources().getColor(R.color.blue_profile));
            tvAction.setEnabled(true);
        }
    }

    //map View
    private void mapView() {
        try {
            if (Utils.isEmpty(String.valueOf(latitude)) && Utils.isEmpty(String.valueOf(longitude))) {
                latitude = 40.748672;
                longitude = -73.985628;
            }

            dismissDialog();
            Intent intent = new PlacePicker.IntentBuilder()
                    .setGoogleMapApiKey("Your API Key")
                    .setLatLong(latitude, longitude)
                    .setMapZoom(19.0f)
                    .setAddressRequired(true)
                    .setFabColor(R.color.colorPrimary)
                    .setPrimaryTextColor(R.color.black)
                    .build(SearchByLocationActivity.this);
            startActivityForResult(intent, 100);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Request body for SearchByLocation holds the postal code as "ZipCodes", the decrypted
     * appData.keyGUID as "GUID", the user's customer ID and the OS constant. jsonString keeps the
     * serialized body so later error logs can include it; if building fails midway, the partly
     * filled object is still returned and jsonString keeps its earlier value.
     */
    private JsonObject createJsonObjectSearchByLocn(String zipCode) {
        JsonObject jsonReqParams = new JsonObject();
        try {
            String secretKey = Utils.decrypt(appData.keyGUID);
            int customerID = appData.userDetails.getCustomerID();
            jsonReqParams.addProperty("ZipCodes", zipCode);
            jsonReqParams.addProperty("GUID", secretKey);
            jsonReqParams.addProperty("CustomerID", customerID);
            jsonReqParams.addProperty("OS", ConstantsValues.OS_ANDROID);

            jsonString = jsonReqParams.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Utils.sendCustomerAppErrorLog(SearchByLocationActivity.this,"SearchByLocation",jsonString,e.toString());
        }
        return jsonReqParams;
    }

    /**
     * Offline, nothing is sent and an indefinite snackbar offers RETRY, which calls this method
     * again with the same postal code.
     */
    private void searchByZipCode_Location(String zipCodes) {
        if (InternetConnection.checkConnection(getApplicationContext())) {
            showDialog();
            Call<ResponseBody> responseCall = RetroClient.getApiService(SearchByLocationActivity.this)
                    .SearchByLocation(createJsonObjectSearchByLocn(zipCodes));
            responseCall.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // An HTTP success whose "Success" is true replaces both lists; "Success"
                        // false shows the empty view and reports the first error; any other
                        // response only shows a generic message. Each branch ends by dismissing
                        // the dialog, either here in the try or in the catch.
                        if (response.isSuccessful()) {
                            String mResponse = response.body().string();
                            JSONObject responseObject = new JSONObject(mResponse);
                            boolean success = responseObject.getBoolean("Success");
                            if (success) {
                                // Clearing happens before parsing, so a parse error partway
                                // through leaves only the schools read up to that point.
                                listSchoolInfo.clear();
                                listSchoolAndLandingPages.clear();
                                String responseVal = responseObject.getString("Val");
                                JSONArray lstSchoolInfoJsonArr = responseObject.getJSONArray("lstSchoolInfo");
                                // Example: two schools, the first with two landing pages and the
                                // second with none, give the mixed list [school1, page1a, page1b,
                                // school2], four entries, and listSchoolInfo with two.
                                if (lstSchoolInfoJsonArr != null && lstSchoolInfoJsonArr.length() > 0) {
                                    for (int i=0; i < lstSchoolInfoJsonArr.length(); i++) {
                                        JSONObject lstSchoolInfoJsonObj = lstSchoolInfoJsonArr.getJSONObject(i);
                                        int mainCorpNo = lstSchoolInfoJsonObj.getInt("MainCorpNo");
                                        String schoolName = lstSchoolInfoJsonObj.getString("SchoolName");
                                        String corporateImgUrl = lstSchoolInfoJsonObj.getString("CorporateProfilePic");
                                        JSONArray lstLandingPageJsonArr = lstSchoolInfoJsonObj.getJSONArray("lstlandingpage");
                                        ArrayList<LandingPageObject> listLandingPage = new ArrayList<>();
                                        if (lstLandingPageJsonArr != null) {
                                            for (int j=0; j < lstLandingPageJsonArr.length(); j++) {
                                                JSONObject lstLandingPageJsonObj = lstLandingPageJsonArr.getJSONObject(j);
                                                int landingPageID = lstLandingPageJsonObj.getInt("LandingPageId");
                                                String landingPageName = lstLandingPageJsonObj.getString("LandingPageName");
                                                String letsTalkID = lstLandingPageJsonObj.getString("LetsTalkId");
                                                // Each landing page takes its MainCorpNo from its
                                                // own JSON object, not from the enclosing school.
                                                int corpNumber = lstLandingPageJsonObj.getInt("MainCorpNo");
                                                boolean isConnected = lstLandingPageJsonObj.getBoolean("isConnected");
                                                LandingPageObject landingPage = new LandingPageObject();
                                                landingPage.setLandingPageID(landingPageID);
                                                landingPage.setLandingPageName(landingPageName);
                                                landingPage.setLetsTalkID(letsTalkID);
                                                landingPage.setMainCorpNo(corpNumber);
                                                landingPage.setIsConnected(isConnected);
                                                listLandingPage.add(landingPage);
                                            }
                                        }
                                        SchoolInfoObject schoolInfoObj = new SchoolInfoObject();
                                        schoolInfoObj.setMainCorpNo(mainCorpNo);
                                        schoolInfoObj.setSchoolName(schoolName);
                                        schoolInfoObj.setCorporateProfPic(corporateImgUrl);
                                        schoolInfoObj.setListLandingPage(listLandingPage);
                                        listSchoolInfo.add(schoolInfoObj);
                                        listSchoolAndLandingPages.add(schoolInfoObj);
                                        listSchoolAndLandingPages.addAll(listLandingPage);
                                    }
                                    setupConnectSchoolView();
                                } else {
                                    // An empty "lstSchoolInfo" leaves both lists cleared and shows
                                    // the zero-results state without building a new adapter.
                                    showEmptyView();
                                }
                            } else {
                                // The lists are not cleared in this branch, so results from an
                                // earlier search stay in them, and showEmptyView then enables the
                                // action if any remain.
                                showEmptyView();
                                JSONArray errorsJsonArray = responseObject.getJSONArray("Errors");
                                if (errorsJsonArray.length() > 0) {
                                    String errorMsg = getErrorDescription(errorsJsonArray);
                                    showSnackBarErrorMsg(errorMsg);
                                    Utils.sendCustomerAppErrorLog(SearchByLocationActivity.this,"SearchByLocation",jsonString,errorMsg);
                                }
                            }
                        } else {
                            showSnackBarErrorMsg(getResources().getString(R.string.something_went_wrong));
                        }
                        dismissDialog();
                    } catch (Exception e) {
                        // Any exception while parsing ends here, including a missing key or a
                        // reply that is not JSON. The dialog is dismissed and the error is logged
                        // with the request body, but no message is shown to the user.
                        dismissDialog();
                        e.printStackTrace();
                        Utils.sendCustomerAppErrorLog(SearchByLocationActivity.this,"SearchByLocation",jsonString,e.toString());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    try {
                        dismissDialog();
                        showSnackBarErrorMsg(getResources().getString(R.string.server_conn_lost));
                        Log.e("Error onFailure : ", t.toString());
                        t.printStackTrace();
                        Utils.sendCustomerAppErrorLog(SearchByLocationActivity.this,"SearchByLocation",jsonString,t.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Snackbar.make(this.llRootLayout, getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            searchByZipCode_Location(zipCodes);
                        }
                    })
                    .setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText))
                    .show();
        }
    }

    /**
     * Reads only the first entry of "Errors"; a missing "ErrorCode" or "ErrorDescription" throws a
     * JSONException into the catch in onResponse.
     */
    private String getErrorDescription(JSONArray errorsArray) throws JSONException {
        JSONObject errorObject = errorsArray.getJSONObject(0);
        String errorCode = errorObject.getString("ErrorCode");
        return errorObject.getString("ErrorDescription");
    }

    public void showSnackBarErrorMsg(String msg) {
        Snackbar.make(this.llRootLayout, msg, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Indefinite snackbar that stays until the user taps OK; the action itself does nothing beyond
     * the snackbar closing on click.
     */
    public void showSnackBarErrorMsgWithButton(String msg) {
        Snackbar.make(this.llRootLayout, msg, Snackbar.LENGTH_INDEFINITE)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        //Nothing to Do
                    }
                })
                .setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText))
                .show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 100 is the request code mapView uses for the picker. Cancelling the picker closes this
        // screen without setting a result here, while other result codes, or RESULT_OK with no
        // data, leave it open with the dialog already dismissed.
        if (requestCode == 100) {
            if (resultCode == RESULT_OK && data != null) {
                try {
                    AddressData addressData = data.getParcelableExtra("ADDRESS_INTENT");
                    // Only the first address is used. An empty list or missing extra throws, and
                    // the catch below logs it and shows the empty state.
                    Address address = addressData.getAddressList().get(0);
                    String zipCode = address.getPostalCode();
                    searchByZipCode_Location(zipCode);
                    Log.e("", "");
                } catch (Exception e) {
                    Log.e("MainActivity", e.toString());
                    showEmptyView();
                }
            } else if (resultCode == RESULT_CANCELED) {
                finish();
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * Resets the picker gate, returns RESULT_OK with the viaSettings flag and closes; the action
     * button uses this same path when launched from settings.
     */
    @Override
    public void onBackPressed() {
        mapDisplayCount = 0;
        Intent intent = new Intent();
        intent.putExtra("viaSettings", viaSettingsPage);
        setResult(RESULT_OK, intent);
        finish();
    }

    /**
     * Callback passed to MyLocation.getLocation in getCurrentLocation. Every fix overwrites the
     * coordinates, but only one while the gate is 0 opens the picker.
     */
    public MyLocation.LocationResult locationResult = new MyLocation.LocationResult() {
        @Override
        public void gotLocation(Location location) {
            try {
                longitude = location.getLongitude();
                latitude = location.getLatitude();
                if (mapDisplayCount == 0) {
                    mapDisplayCount += 1;
                    mapView();
                }
                System.out.println("SHARE PREFERENCE ME PUT KAR DIYA.");
            } catch (Exception e) {
                // No fix came (a null location): the picker does not open, so the dialog goes.
                dismissDialog();
                e.printStackTrace();
            }
        }
    };

    /**
     * DialogLoadingIndicator comes from getInstance and is shown against this activity;
     * searchByZipCode_Location shows it again for each request.
     */
    public void showDialog() {
        progressIndicator.showProgress(SearchByLocationActivity.this);
    }

    /**
     * The null check covers calls made before onCreate assigns progressIndicator.
     */
    public void dismissDialog() {
        if (progressIndicator != null) {
            progressIndicator.hideProgress();
        }
    }
}
