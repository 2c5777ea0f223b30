/*
 * Lets the user type an ID, checks its length locally, and posts it with a decrypted GUID and the
 * customer ID to a search endpoint through Retrofit. When the reply's Success flag is true, its
 * school and landing-page fields become two objects in one shared list that backs a RecyclerView
 * adapter. A false flag clears that list, and a failed call leaves it as it was; both show a
 * Snackbar. The toolbar action starts as a link to an explanation screen and turns into "Done"
 * once a result arrives. viaSettingsPage, read from the launching intent, blocks the Done colour
 * and enable changes and is returned to the caller on back.
 */
package com.ui.connectDistrict;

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

public class SearchByIDActivity extends AppCompatActivity {
    LinearLayout llRootLayout;
    TextView tvToolbarTitle, tvAction, tvExampleID;
    EditText etDistrictID;
    ImageView backImg;
    ConnectDistrictAdapter adapter;
    RecyclerView rvSchoolInfo;
    /**
     * Request code for WhatIsThisActivity, matched again in onActivityResult.
     */
    public static final int LOAD_WHATS_THIS_IMAGE = 10;
    private ApplicationData appData;
    /**
     * After a successful search this holds exactly one SchoolInfoObject followed by one
     * LandingPageObject. The adapter gets this same list instance, so clearing it and calling
     * notifyDataSetChanged updates the screen.
     */
    private ArrayList<Object> listSchoolAndLandingPages = new ArrayList<>();
    /**
     * Filled and cleared at the same points as the combined list, holding its school entry.
     */
    private ArrayList<SchoolInfoObject> listSchoolInfo = new ArrayList<>();
    private DialogLoadingIndicator progressIndicator;
    /**
     * When true, disableDoneBtn and enableDoneBtn do nothing, and onBackPressed hands the value
     * back to the caller.
     */
    boolean viaSettingsPage = false;
    /**
     * Request body text from the last built request; every error log for this search attaches it.
     */
    String jsonString;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_by_id);
        appData = (ApplicationData) getApplication();

        Intent mainIntent = getIntent();
        // Without the extra, the field keeps its false default.
        if (mainIntent.hasExtra("viaSettings")) {
            viaSettingsPage = mainIntent.getBooleanExtra("viaSettings", false);
        }

        // initComponent must run first, because componentEvents attaches listeners to the views it
        // looks up.
        initComponent();
        componentEvents();

        // setText runs both watchers even on empty text. The second one writes the sample ID hint.
        // In the first one, the adapter call fails because no adapter exists yet, and its catch
        // absorbs that.
        etDistrictID.setText("");
    }

    private void initComponent() {
        progressIndicator = DialogLoadingIndicator.getInstance();

        tvToolbarTitle = findViewById(R.id.titlebar_title_textview);
        tvToolbarTitle.setText(getString(R.string.enter_id));

        tvAction = findViewById(R.id.action);
        // The same view later shows "Done"; its click handler tells the two roles apart by the
        // text it currently shows.
        tvAction.setTextColor(getResources().getColor(R.color.blue_cyan));
        tvAction.setText(getString(R.string.whats_this));

        llRootLayout = findViewById(R.id.ll_rootLayout);
        backImg = findViewById(R.id.titlebar_back_Image);
        etDistrictID = findViewById(R.id.et_districtID);
        tvExampleID = findViewById(R.id.tv_exampleID);
        rvSchoolInfo = findViewById(R.id.rv_schoolInfo);
    }

    private void componentEvents() {
        etDistrictID.setFilters(new InputFilter[]{new InputFilter.AllCaps()});
        // setFilters replaces the set from the line above, so input ends up upper-cased and capped
        // at 15 characters.
        etDistrictID.setFilters(new InputFilter[]{new InputFilter.AllCaps(), new InputFilter.LengthFilter(15)});

        etDistrictID.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the keyboard's search action is handled; returning false for any other
                // action leaves default handling in place.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    String searchString = etDistrictID.getText().toString().trim();
                    if (Utils.isEmpty(searchString)) {
                        Utils.hideKeyboard(etDistrictID, SearchByIDActivity.this);
                        showSnackBarErrorMsg(getResources().getString(R.string.enterSearchText));
                    } else {
                        // Example: "AB12" (4 characters) gets the invalid-ID message without any
                        // network call, while "AB1234" (6) is sent. With the length filter,
                        // searched IDs are 6 to 15 characters long.
                        if (searchString.trim().length() < 6) {
                            Utils.hideKeyboard(etDistrictID, SearchByIDActivity.this);
                            showSnackBarErrorMsg(getResources().getString(R.string.landing_page_id_invalid));
                        } else {
                            searchByDistrictCode(searchString);
                        }
                    }
                    // The action is consumed even when validation rejects the text.
                    return true;
                }
                return false;
            }
        });

        etDistrictID.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // adapter is created only in setupConnectSchoolView, after a successful search.
                // Before that the notify call throws, and this catch keeps the cleared lists as
                // the only effect.
                try {
                    if (Utils.isEmpty(etDistrictID.getText().toString())) {
                        listSchoolInfo.clear();
                        listSchoolAndLandingPages.clear();
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void afterTextChanged(Editable s) {
                try {
                    // Repeats the onTextChanged check. Clearing lists that are already empty again
                    // changes nothing.
                    if (Utils.isEmpty(etDistrictID.getText().toString())) {
                        listSchoolInfo.clear();
                        listSchoolAndLandingPages.clear();
                        adapter.notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvAction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison ignores case. From settings, onBackPressed returns RESULT_OK with
                // the flag. Otherwise SuccessConnectActivity opens and this screen finishes, so
                // pressing back there does not return here.
                if (tvAction.getText().toString().equalsIgnoreCase("Done")) {
                    if (viaSettingsPage) {
                        onBackPressed();
                    } else {
                        Intent i = new Intent(SearchByIDActivity.this, SuccessConnectActivity.class);
                        startActivity(i);
                        finish();
                    }
                } else {
                    Intent whatsThisIntent = new Intent(SearchByIDActivity.this, WhatIsThisActivity.class);
                    // The result is handled in onActivityResult by its request code.
                    startActivityForResult(whatsThisIntent, LOAD_WHATS_THIS_IMAGE);
                }
            }
        });

        // A second watcher, kept apart from the clearing one; both run on every change.
        etDistrictID.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                if (Utils.isEmpty(etDistrictID.getText().toString())) {
                    // This replaces the zero-results text from showEmptyView with a sample hint.
                    // Visibility is left alone, so a view hidden after a result stays hidden.
                    tvExampleID.setText("Example ID - AB1234");
                }
            }

            @Override
            public void afterTextChanged(Editable s) { }
        });
    }

    /**
     * Runs on each successful search and builds a new adapter over the same list, so the adapter
     * field always refers to the latest one.
     */
    private void setupConnectSchoolView() {
        rvSchoolInfo.setVisibility(View.VISIBLE);
        adapter = new ConnectDistrictAdapter(this, llRootLayout, listSchoolAndLandingPages);
        rvSchoolInfo.setHasFixedSize(true);
        rvSchoolInfo.setLayoutManager(new LinearLayoutManager(this));
        rvSchoolInfo.setAdapter(adapter);

        // With the two items just added, the list is not empty, so this leads to enableDoneBtn.
        showEmptyView();
    }

    private void showEmptyView() {
        if (listSchoolAndLandingPages == null || listSchoolAndLandingPages.isEmpty())
        {
            tvExampleID.setVisibility(View.VISIBLE);
            // The trimmed search text is wrapped in <b> tags and parsed with Html.fromHtml. For
            // example, "  AB1234 " shows the resource text followed by a bold AB1234.
            String searchText = getString(R.string.showing_zero_results_for) + " <b>" + etDistrictID.getText().toString().trim() + "</b>";
            tvExampleID.setText(Html.fromHtml(searchText));
            disableDoneBtn();
        } else {
            enableDoneBtn();
        }
    }

    private void disableDoneBtn() {
        // From settings the action keeps its explanation-link role, so both button methods leave
        // it untouched.
        if (!viaSettingsPage) {
            tvAction.setText("Done");
            tvAction.setTextColor(getResources().getColor(R.color.grey_text));
            // A disabled view does not deliver clicks, so Done stays inert until enableDoneBtn
            // runs.
            tvAction.setEnabled(false);
        }
    }

    private void enableDoneBtn() {
        if (!viaSettingsPage) {
            tvAction.setText("Done");
            tvAction.setTextColor(getResources().getColor(R.color.blue_profile));
            tvAction.setEnabled(true);
        }
    }

    private JsonObject createJsonObjectSearchByDistrictCode(String searchParam) {
        JsonObject jsonObject = new JsonObject();

        try {
            // If decrypting fails or the user details are missing, the catch logs the error and
            // returns the object holding only the properties added so far. A failure on this first
            // step therefore sends an empty object.
            String keyGUID = Utils.decrypt(appData.keyGUID);
            int customerId = appData.userDetails.getCustomerID();

            jsonObject.addProperty("LetsTalkID", searchParam); //searchParam -> districtCode as of the moment
            jsonObject.addProperty("GUID", keyGUID);
            jsonObject.addProperty("CustomerID", customerId);
            jsonObject.addProperty("OS", ConstantsValues.OS_ANDROID);
            // Recorded only after all four properties are set, so error logs carry the full
            // request body.
            jsonString = jsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Utils.sendCustomerAppErrorLog(SearchByIDActivity.this, "SearchLandingPage", jsonString, e.toString());
        }

        return jsonObject;
    }

    private void searchByDistrictCode(String districtID) {
        // When offline, no request is made. Instead an indefinite Snackbar offers RETRY, which
        // calls this method again with the same ID and checks the connection again.
        if (InternetConnection.checkConnection(getApplicationContext())) {
            // Every outcome dismisses the dialog: the end of onResponse, its catch, and the start
            // of onFailure.
            showDialog();

            Call<ResponseBody> call = RetroClient.getApiService(this).searchByDistrictCode(createJsonObjectSearchByDistrictCode(districtID));

            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(final Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            // The body is read once as a string and then parsed with org.json. Any
                            // key that is missing or has the wrong type throws, and the catch
                            // handles it.
                            String data = response.body().string();
                            JSONObject jsonObject = new JSONObject(data);
                            // Even when the HTTP call succeeds, this flag picks between the result
                            // path and the error path.
                            boolean response_status = jsonObject.getBoolean("Success");

                            if (response_status) {
                                if (!viaSettingsPage) {
                                    tvAction.setText("Done");
                                }

                                // Clearing before adding makes a new result replace the earlier
                                // one rather than append to it.
                                listSchoolAndLandingPages.clear();
                                listSchoolInfo.clear();
                                Utils.hideKeyboard(etDistrictID, SearchByIDActivity.this);

                                String val = jsonObject.getString("Val");
                                int mainCorpNo = jsonObject.getInt("MainCorpNo");
                                String schoolName = jsonObject.getString("SchoolName");
                                int landingPageID = jsonObject.getInt("LandingPageId");
                                String corpProfilePic = jsonObject.getString("CorporateProfilePic");
                                String landingPageName = jsonObject.getString("LandingPageName");

                                boolean isLandingPageConnected = jsonObject.getBoolean("isConnected");

                                LandingPageObject landingPageObject = new LandingPageObject();
                                landingPageObject.setLandingPageID(landingPageID);
                                landingPageObject.setLandingPageName(landingPageName);
                                // The ID comes from what the user searched, not from the reply.
                                landingPageObject.setLetsTalkID(districtID);
                                landingPageObject.setIsConnected(isLandingPageConnected);

                                SchoolInfoObject schoolInfoObject = new SchoolInfoObject();
                                schoolInfoObject.setMainCorpNo(mainCorpNo);
                                schoolInfoObject.setSchoolName(schoolName);
                                schoolInfoObject.setCorporateProfPic(corpProfilePic);

                                listSchoolInfo.add(schoolInfoObject);

                                // The school entry goes first and the landing page second; the
                                // adapter receives both types through one Object list.
                                listSchoolAndLandingPages.add(schoolInfoObject);
                                listSchoolAndLandingPages.add(landingPageObject);

                                setupConnectSchoolView();

                                // Hides the example and zero-results line while a result is shown.
                                tvExampleID.setVisibility(View.GONE);

                                if (listSchoolAndLandingPages == null || listSchoolAndLandingPages.isEmpty()) {
                                    tvExampleID.setVisibility(View.VISIBLE);
                                    showEmptyView();
                                }

                            } else {
                                Utils.hideKeyboard(etDistrictID, SearchByIDActivity.this);

                                listSchoolAndLandingPages.clear();
                                listSchoolInfo.clear();
                                // The earlier result leaves the list and Done with it.
                                if (adapter != null) adapter.notifyDataSetChanged();
                                disableDoneBtn();

                                // A missing "Errors" key throws here and ends in the catch.
                                JSONArray errorArray = jsonObject.getJSONArray("Errors");

                                // With entries, the first error's description is shown and logged.
                                // With an empty array, the zero-results text appears instead.
                                if (errorArray.length() > 0) {
                                    String errorDescription = getErrorDescription(errorArray);

                                    showSnackBarErrorMsg(errorDescription);

                                    Utils.sendCustomerAppErrorLog(SearchByIDActivity.this, "SearchLandingPage", jsonString, errorDescription);
                                } else {
                                    showEmptyView();
                                }
                            }
                        } else {
                            // A non-2xx reply shows a generic message and leaves the lists and
                            // Done as they were.
                            Utils.hideKeyboard(etDistrictID, SearchByIDActivity.this);
                            showSnackBarErrorMsg(getResources().getString(R.string.something_went_wrong));
                        }

                        dismissDialog();

                    } catch (Exception e) {
                        dismissDialog();
                        e.printStackTrace();
                        Utils.sendCustomerAppErrorLog(SearchByIDActivity.this, "SearchLandingPage", jsonString, e.toString());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    dismissDialog();

                    try {
                        showSnackBarErrorMsg(getResources().getString(R.string.server_conn_lost));

                        Log.e("Error onFailure : ", t.toString());
                        t.printStackTrace();
                        Utils.sendCustomerAppErrorLog(SearchByIDActivity.this, "SearchLandingPage", jsonString, t.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Snackbar.make(llRootLayout, getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE).setAction("RETRY",
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            searchByDistrictCode(districtID);
                        }
                    }).setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText)).show();
        }
    }

    /**
     * Reads only the first entry. A missing key throws JSONException, which onResponse's catch
     * handles.
     */
    private String getErrorDescription(JSONArray jsonArray) throws JSONException {
        JSONObject jsonObject = jsonArray.getJSONObject(0);
        String errorCode = jsonObject.getString("ErrorCode");
        String errorDescription = jsonObject.getString("ErrorDescription");

        return errorDescription;
    }

    public void showSnackBarErrorMsg(String msg) {
        Snackbar snackbar = Snackbar.make(llRootLayout, msg, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    /**
     * The OK action's listener does nothing beyond the Snackbar's own dismissal when its action is
     * tapped.
     */
    public void showSnackBarErrorMsgWithButton(String msg) {
        Snackbar.make(llRootLayout, msg, Snackbar.LENGTH_INDEFINITE)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                    }
                }).setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText)).show();
    }

    public void showDialog() {
        progressIndicator.showProgress(SearchByIDActivity.this);
    }

    public void dismissDialog() {
        // The null check lets this run even if initComponent has not set the indicator.
        if (progressIndicator != null) {
            progressIndicator.hideProgress();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Returning from the explanation screen, with any result code, greys out and disables Done
        // even while a result is listed, unless the screen was opened via settings.
        if (requestCode == LOAD_WHATS_THIS_IMAGE) {
            disableDoneBtn();
        }
    }

    /**
     * Only this path sets a result. The toolbar back image calls finish directly, so that path
     * returns no extras.
     */
    @Override
    public void onBackPressed() {
        Intent intent = new Intent();
        intent.putExtra("viaSettings", viaSettingsPage);
        setResult(RESULT_OK, intent);
        finish();
    }
}
