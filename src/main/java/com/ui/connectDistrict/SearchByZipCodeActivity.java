/*
 * Lets the user search by zip code and shows the matching schools, each followed by its landing
 * pages, in one scrolling list. onCreate reads the viaSettings extra, initComponent binds the
 * views, and componentEvents attaches the listeners, in that order. The keyboard's search action
 * calls searchByZipCode. That method checks connectivity, shows a progress dialog and sends a
 * Retrofit request built by createJsonObjectSearchByZipCode. The callback parses the JSON into the
 * two shared lists, then setupConnectSchoolView and showEmptyView refresh the list, the
 * zero-results label and the Done action. Done and back then either return a result to the caller
 * or move on to SuccessConnectActivity.
 */
package com.ui.connectDistrict;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.Html;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adapter.ConnectDistrictAdapter;
import com.commons.ApplicationData;
import com.commons.ConstantsValues;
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

public class SearchByZipCodeActivity extends AppCompatActivity {

    TextView tvToolbarTitle, tvAction, tv_ZeroSearchResults;
    ImageView backImg;

    LinearLayout llRootLayout;

    EditText etZipCode;

    RecyclerView rvSchoolInfo;
    ConnectDistrictAdapter adapter;

    private DialogLoadingIndicator progressIndicator;
    private ApplicationData appData;

    /**
     * Flat list handed to the adapter: each SchoolInfoObject is followed directly by its
     * LandingPageObject entries, so the element type depends on position. For example, two schools
     * with 2 and 0 landing pages give 4 entries: school, page, page, school.
     */
    private ArrayList<Object> listSchoolAndLandingPages = new ArrayList<>();
    /**
     * Holds only the schools from the last parsed response; the adapter is never given this list.
     */
    private ArrayList<SchoolInfoObject> listSchoolInfo = new ArrayList<>();

    /**
     * Body of the most recent request, kept so the error logs in the callbacks can include what
     * was sent. If building the request throws before toString, it keeps its previous value, which
     * is null at first.
     */
    String jsonString;

    /**
     * True when the screen was opened from settings. It hides Done at creation, and makes Done go
     * through onBackPressed instead of opening the success screen.
     */
    boolean viaSettingsPage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_by_zipcode);

        appData = ((ApplicationData) getApplication());

        Intent intent = getIntent();
        // Only an explicit extra changes the default of false.
        if (intent.hasExtra("viaSettings")) {
            viaSettingsPage = intent.getBooleanExtra("viaSettings", false);
        }

        // Views must be bound before componentEvents attaches listeners to them.
        initComponent();
        componentEvents();

    }

    private void initComponent() {

        progressIndicator = DialogLoadingIndicator.getInstance();
        tvToolbarTitle = (TextView) findViewById(R.id.titlebar_title_textview);
        tvToolbarTitle.setText(getString(R.string.zipcode_search));

        tvAction = (TextView) findViewById(R.id.action);
        tvAction.setTextColor(getResources().getColor(R.color.blue_cyan));
        tvAction.setText("Done");

        if (viaSettingsPage) {
            tvAction.setVisibility(View.GONE);
        } else {
            tvAction.setVisibility(View.VISIBLE);
        }

        llRootLayout = (LinearLayout) findViewById(R.id.ll_rootLayout);
        backImg = (ImageView) findViewById(R.id.titlebar_back_Image);
        etZipCode = (EditText) findViewById(R.id.et_zipCode);
        rvSchoolInfo = (RecyclerView) findViewById(R.id.rv_schoolInfo);
        tv_ZeroSearchResults = (TextView) findViewById(R.id.tv_zeroResults);

    }

    private void componentEvents() {

        // Done starts grey and disabled; showEmptyView enables it once a search returns at least
        // one entry.
        tvAction.setTextColor(getResources().getColor(R.color.grey_text));
        tvAction.setEnabled(false);

        etZipCode.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        // Upper-cases letters as they are typed and limits the field to 10 characters.
        etZipCode.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(10)});

        etZipCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action runs a query and returning true consumes it;
                // other actions return false so the default handling still applies.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchText = etZipCode.getText().toString().trim();

                    // The text is trimmed first, so surrounding spaces are not sent. When
                    // Utils.isEmpty rejects the trimmed text, a prompt is shown instead of calling
                    // the service.
                    if (!Utils.isEmpty(searchText)) {
                        searchByZipCode(searchText);
                    } else {

                        Utils.hideKeyboard(etZipCode, SearchByZipCodeActivity.this);
                        showSnackBarErrorMsg(getResources().getString(R.string.enterSearchText));
                    }


                    return true;
                }
                return false;
            }
        });

        etZipCode.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                try {
                    // Emptying the field clears both lists and refreshes the adapter, so old
                    // results vanish as soon as the text is gone.
                    if (Utils.isEmpty(etZipCode.getText().toString())) {
                        listSchoolInfo.clear();
                        listSchoolAndLandingPages.clear();
                        adapter.notifyDataSetChanged();

                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Repeats the same check once the edit has been applied; clearing lists that
                    // are already empty changes nothing.
                    if (Utils.isEmpty(etZipCode.getText().toString())) {
                        listSchoolInfo.clear();
                        listSchoolAndLandingPages.clear();
                        adapter.notifyDataSetChanged();

                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });

        tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // From settings, Done goes through onBackPressed so the caller receives RESULT_OK.
                // Otherwise it opens the success screen and finishes this one, so back does not
                // return here.
                if (viaSettingsPage) {
                    onBackPressed();
                } else {
                    Intent intent = new Intent(SearchByZipCodeActivity.this, SuccessConnectActivity.class);
                    startActivity(intent);
                    finish();
                }
            }
        });

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The back arrow finishes without setting a result, unlike onBackPressed.
                finish();
            }
        });
    }

    /**
     * Runs after each non-empty result. It builds a new adapter over the shared flat list rather
     * than notifying the old one, then updates the empty label and Done.
     */
    private void setupConnectSchoolView() {
        rvSchoolInfo.setVisibility(View.VISIBLE);
        adapter = new ConnectDistrictAdapter(this, llRootLayout, listSchoolAndLandingPages);
        rvSchoolInfo.setHasFixedSize(true);
        rvSchoolInfo.setLayoutManager(new LinearLayoutManager(SearchByZipCodeActivity.this));
        rvSchoolInfo.setAdapter(adapter);

        showEmptyView();
    }

    private void showEmptyView() {
        // With no entries, shows the zero-results text with the trimmed zip code in bold through
        // HTML and disables Done. Any entry hides the label and enables Done in a different color.
        if (listSchoolAndLandingPages == null || listSchoolAndLandingPages.isEmpty()) {
            tv_ZeroSearchResults.setVisibility(View.VISIBLE);
            String name = getString(R.string.showing_zero_results_for) + " <b>" + etZipCode.getText().toString().trim() + "</b>";
            tv_ZeroSearchResults.setText(Html.fromHtml(name));

            tvAction.setTextColor(getResources().getColor(R.color.grey_text));
            tvAction.setEnabled(false);
        } else {
            tv_ZeroSearchResults.setVisibility(View.GONE);
            tvAction.setTextColor(getResources().getColor(R.color.blue_profile));
            tvAction.setEnabled(true);
        }
    }

    private JsonObject createJsonObjectSearchByZipCode(String zipCode) {
        JsonObject jsonObject = new JsonObject();
        try {

            // The stored key is passed through Utils.decrypt before being sent as GUID. If
            // anything here throws, the error is logged and the partly filled object is still
            // returned and sent.
            String decryptKey = Utils.decrypt(appData.keyGUID);

            int customerID = appData.userDetails.getCustomerID();

            jsonObject.addProperty("ZipCodes", zipCode);
            jsonObject.addProperty("GUID", decryptKey);
            jsonObject.addProperty("CustomerID", customerID);
            jsonObject.addProperty("OS", ConstantsValues.OS_ANDROID);

            jsonString = jsonObject.toString();

        } catch (Exception ex) {
            ex.printStackTrace();
            Utils.sendCustomerAppErrorLog(this, "SearchByZipCode", jsonString, ex.toString());
        }

        return jsonObject;
    }

    private void searchByZipCode(String zipCode) {
        if (InternetConnection.checkConnection(getApplicationContext())) {
            showDialog();
            // Retrofit on Android delivers these callbacks on the main thread, so they can update
            // views directly.
            Call<ResponseBody> callService = RetroClient.getApiService(this).searchByZipCode(createJsonObjectSearchByZipCode(zipCode));
            callService.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Three outcomes: an HTTP success with Success true fills the list,
                        // Success false shows the server's first error, and a non-success status
                        // shows a generic message.
                        if (response.isSuccessful()) {

                            // An OkHttp response body can be read only once, so it is turned into
                            // a string a single time and parsed from that.
                            String responseStr = response.body().string();

                            JSONObject jsonObject = new JSONObject(responseStr);
                            // A missing or non-boolean Success key throws, which goes to the catch
                            // block: the dialog is dismissed and the error is logged.
                            boolean isSuccess = jsonObject.getBoolean("Success");

                            if (isSuccess) {
                                Utils.hideKeyboard(etZipCode, SearchByZipCodeActivity.this);

                                // Both lists are cleared before parsing, so results never pile up
                                // across searches. If parsing throws partway, the lists keep the
                                // entries parsed so far, but the view is not refreshed.
                                listSchoolInfo.clear();
                                listSchoolAndLandingPages.clear();

                                // throws if the response has no "Val"
                                jsonObject.getString("Val");
                                JSONArray jsonArray = jsonObject.getJSONArray("lstSchoolInfo");

                                if (jsonArray != null && jsonArray.length() > 0) {
                                    for (int i = 0; i < jsonArray.length(); i++) {
                                        JSONObject mainObject = jsonArray.getJSONObject(i);

                                        int mainCorpNo = mainObject.getInt("MainCorpNo");
                                        String schoolName = mainObject.getString("SchoolName");
                                        String profilePic = mainObject.getString("CorporateProfilePic");

                                        // Every school must carry this key; if it is missing, the
                                        // whole response is abandoned through the catch block.
                                        JSONArray landingPageJSONArray = mainObject.getJSONArray("lstlandingpage");

                                        ArrayList<LandingPageObject> listLandingPage = new ArrayList<>();

                                        if (landingPageJSONArray != null) {
                                            for (int j = 0; j < landingPageJSONArray.length(); j++) {
                                                JSONObject landingPageObject = landingPageJSONArray.getJSONObject(j);
                                                int landingPageID = landingPageObject.getInt("LandingPageId");
                                                String landingPageName = landingPageObject.getString("LandingPageName");
                                                String letsTalkID = landingPageObject.getString("LetsTalkId");
                                                int landingPageMainCorpNo = landingPageObject.getInt("MainCorpNo");
                                                boolean isConnected = landingPageObject.getBoolean("isConnected");

                                                LandingPageObject landingPage = new LandingPageObject();
                                                landingPage.setLandingPageID(landingPageID);
                                                landingPage.setLandingPageName(landingPageName);
                                                landingPage.setLetsTalkID(letsTalkID);
                                                landingPage.setMainCorpNo(landingPageMainCorpNo);
                                                landingPage.setIsConnected(isConnected);

                                                listLandingPage.add(landingPage);
                                            }
                                        }


                                        SchoolInfoObject schoolInfoObject = new SchoolInfoObject();
                                        schoolInfoObject.setMainCorpNo(mainCorpNo);
                                        schoolInfoObject.setSchoolName(schoolName);
                                        schoolInfoObject.setCorporateProfPic(profilePic);
                                        schoolInfoObject.setListLandingPage(listLandingPage);

                                        //add into listSchool
                                        listSchoolInfo.add(schoolInfoObject);

                                        //add into 1 list object instead
                                        listSchoolAndLandingPages.add(schoolInfoObject);
                                        // Each school's landing pages are added directly after it,
                                        // which keeps the flat list in the order the adapter
                                        // expects.
                                        listSchoolAndLandingPages.addAll(listLandingPage);

                                    }

                                    // Reached only when the array had at least one school.
                                    setupConnectSchoolView();

                                } else {
                                    // The list shows the cleared results before the empty view.
                                    if (adapter != null) adapter.notifyDataSetChanged();
                                    showEmptyView();
                                }


                            } else {
                                Utils.hideKeyboard(etZipCode, SearchByZipCodeActivity.this);

                                // Only the first error's description is shown and logged; an empty
                                // Errors array shows nothing and only dismisses the dialog.
                                JSONArray arrayError = jsonObject.getJSONArray("Errors");
                                if (arrayError.length() > 0) {
                                    final String errDescription = getErrorDescription(arrayError);
                                    showSnackBarErrorMsg(errDescription);
                                    Utils.sendCustomerAppErrorLog(SearchByZipCodeActivity.this, "SearchByZipCode", jsonString, errDescription);
                                }

                            }
                        } else {
                            Utils.hideKeyboard(etZipCode, SearchByZipCodeActivity.this);
                            showSnackBarErrorMsg(getResources().getString(R.string.something_went_wrong));
                        }
                        // Every path through the try block reaches this line, and the catch block
                        // also dismisses the dialog when parsing throws.
                        dismissDialog();
                    } catch (Exception e) {
                        dismissDialog();
                        e.printStackTrace();
                        Utils.sendCustomerAppErrorLog(SearchByZipCodeActivity.this, "SearchByZipCode", jsonString, e.toString());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    try {
                        dismissDialog();
                        // Covers requests that produced no HTTP response at all. A generic
                        // connection-lost message is shown, and the throwable is logged together
                        // with the last request body.
                        showSnackBarErrorMsg(getResources().getString(R.string.server_conn_lost));
                        Log.e("Error onFailure : ", t.toString());
                        t.printStackTrace();
                        Utils.sendCustomerAppErrorLog(SearchByZipCodeActivity.this, "SearchByZipCode", jsonString, t.toString());
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            });
        } else {
            // When offline, an indefinite Snackbar offers RETRY. RETRY calls this method again
            // with the same zip code, which checks connectivity again.
            Snackbar snackBar = Snackbar.make(llRootLayout, getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            searchByZipCode(zipCode);
                        }
                    })
                    .setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText));
            snackBar.show();
        }

    }

    /**
     * Reads only the first array entry. ErrorCode must be present, but only ErrorDescription is
     * returned; an empty array would throw, so the caller checks the length first.
     */
    private String getErrorDescription(JSONArray arrayError) throws JSONException {
        String description = "";
        final JSONObject objectError = arrayError.getJSONObject(0);
        // throws if the error has no "ErrorCode"
        objectError.getString("ErrorCode");
        description = objectError.getString("ErrorDescription");

        return description;
    }

    public void showSnackBarErrorMsg(final String message) {
        Snackbar snackBar = Snackbar.make(llRootLayout, message, Snackbar.LENGTH_LONG);
        snackBar.show();
    }

    public void showSnackBarErrorMsgWithButton(final String message) {
        // Stays on screen until the user acts on it; the OK handler is empty because the Snackbar
        // dismisses itself when its action is clicked.
        Snackbar snackBar = Snackbar.make(llRootLayout, message, Snackbar.LENGTH_INDEFINITE)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                    }
                })
                .setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText));
        snackBar.show();
    }

    public void showDialog() {
        progressIndicator.showProgress(this);
    }

    public void dismissDialog() {
        // Safe to call before initComponent has assigned the indicator.
        if (progressIndicator != null) {
            progressIndicator.hideProgress();
        }
    }

    @Override
    public void onBackPressed() {

        // Returns RESULT_OK with the viaSettings flag, so the caller can tell how this screen was
        // opened.
        Intent intent = new Intent();
        intent.putExtra("viaSettings", viaSettingsPage);
        setResult(Activity.RESULT_OK, intent);
        finish();
    }
}
