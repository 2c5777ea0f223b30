/*
 * Runs a search screen over the user's inbox dialogues. Pressing the keyboard's search action
 * posts the trimmed text, the customer ID, the decrypted GUID, the OS and the device time to the
 * search endpoint, and parses the returned list into InboxObject items. Those items are shown in a
 * RecyclerView through a SearchAdapter wrapped by an AutoLoadMoreAdapter. The archive and
 * unarchive calls follow the same request pattern; on success they set updt_Inbox and rerun the
 * search. onActivityResult reacts to the DIALOG_DETAILS_SEARCH and FEEDBACK request codes, and
 * onBackPressed reads updt_Inbox to decide how to leave.
 */
package com.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adapter.SearchAdapter;
import com.commons.ApplicationData;
import com.commons.ConstantsValues;
import com.controls.TextViewPlusBold;
import com.galbeRen.DialogLoadingIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.syvonex.R;
import com.tordavex.InboxObject;
import com.services.retrofit.RetroClient;
import com.utils.InternetConnection;
import com.utils.StoreSharePreference;
import com.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

import me.solidev.loadmore.AutoLoadMoreAdapter;
import me.solidev.loadmore.AutoLoadMoreConfig;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every network call checks connectivity first and, when offline, offers an indefinite RETRY
 * snackbar that repeats the same call with the same arguments.
 */
public class SearchActivity extends AppCompatActivity {

    /**
     * Cast of the Application object; supplies userDetails and keyGUID to the request builders,
     * with stored preferences as a fallback in the search request only.
     */
    ApplicationData appData;
    /**
     * Holds the JSON of whichever request was built most recently, search or archive, and is
     * attached to every error log sent from this screen.
     */
    String strLoggerRequest;

    /**
     * Obtained once through getInstance; showDialog and dismissDialog both go through this
     * reference.
     */
    private DialogLoadingIndicator progressIndicator;

    private RelativeLayout rootLayout, rlEmptyLayout;

    private RecyclerView rvSearch;

    private SearchAdapter adapterSearch;
    /**
     * Backing list handed to each SearchAdapter instance; it is cleared and refilled in place, so
     * a notifyDataSetChanged call is enough for the adapter to see the new contents.
     */
    private ArrayList<InboxObject> listInboxSectionSearchDialogues = new ArrayList<>();

    /**
     * Request codes matched in onActivityResult; any other code only triggers the adapter refresh
     * at the top of that method.
     */
    public static final int DIALOG_DETAILS_SEARCH = 10, FEEDBACK = 20;

    private AutoLoadMoreAdapter autoLoadMoreAdapter;
    /**
     * Stays at 1 within this class and is passed to every getSearchData call, including the retry
     * and refresh paths.
     */
    private int pageNoSearch = 1;
    LinearLayoutManager linearLayoutManager;
    /**
     * Written in onPause as the first visible adapter position; -1 until the screen has paused
     * once.
     */
    public static int index = -1;
    /**
     * Written in onPause as the first child's top edge in pixels, measured from the list's top
     * padding.
     */
    public static int top = -1;

    private static int displayedPosition;

    View toolbar;
    TextView tvToolbarTitle,tv_SearchBtn;
    ImageView mTitleBarBackImg;

    EditText et_Search;
    String searchText = "";

    /**
     * Becomes true after a successful archive, unarchive or positive feedback result;
     * onBackPressed reads it to decide whether the inbox must be rebuilt.
     */
    boolean updt_Inbox = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order below matters: initComponent creates rvSearch and linearLayoutManager, which
        // setupSearchView attaches, and setupToolBar looks up et_Search, tvToolbarTitle and
        // mTitleBarBackImg, which componentEvents then configures.
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_search);

        appData = (ApplicationData) getApplication();

        progressIndicator = DialogLoadingIndicator.getInstance();

        initComponent();

        setupSearchView();
        setupToolBar();
        componentEvents();
    }

    private void initComponent() {

        rvSearch = findViewById(R.id.rv_Search);
        rlEmptyLayout = findViewById(R.id.rl_emptyLayout);
        tv_SearchBtn = findViewById(R.id.action);

        rootLayout = (RelativeLayout) findViewById(R.id.rl_rootLayoutSearch);

        // Vertical list, not reversed; the same manager is attached again each time
        // setupSearchView rebuilds the adapters.
        linearLayoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        rvSearch.setLayoutManager(linearLayoutManager);

    }

    private void setupToolBar(){
        toolbar = findViewById(R.id.toolbar);
        tvToolbarTitle = (TextView)findViewById(R.id.titlebar_title_textview);
        tvToolbarTitle.setText(getResources().getString(R.string.title_Search));

        mTitleBarBackImg = (ImageView) findViewById(R.id.titlebar_back_Image);

        tv_SearchBtn = (TextViewPlusBold)findViewById(R.id.action);
        // The action button stays hidden; its click listener from componentEvents only hides the
        // keyboard.
        tv_SearchBtn.setVisibility(View.GONE);
        et_Search = findViewById(R.id.et_Search);
    }

    private void componentEvents(){

        // Focuses the search field and opens the keyboard straight away, with the title hidden so
        // the field takes its place in the toolbar.
        Utils.showKeyboard(et_Search, this);

        tvToolbarTitle.setVisibility(View.GONE);
        et_Search.setText("");
        et_Search.setVisibility(View.VISIBLE);

        et_Search.setHint("Search");
        et_Search.requestFocus();

        tv_SearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setEditSearchVisiblity();
            }
        });

        et_Search.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the IME search action is handled; returning false for any other action
                // leaves it to the default editor handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {

                    // Surrounding whitespace is trimmed, so "  abc " is sent as "abc" and input of
                    // only spaces becomes empty.
                    searchText = et_Search.getText().toString().trim();

                    // Non-empty text starts a fresh search; otherwise the field is cleared, the
                    // keyboard hidden and a prompt shown, and no request is made.
                    if((!Utils.isEmpty(searchText)) && (!searchText.equalsIgnoreCase(" "))) {
                        // Clearing before the request keeps old results from mixing with new ones;
                        // the notify below shows the emptied list while the call is pending.
                        clearSearchArrayList();
                        getSearchData(pageNoSearch, true);
                        autoLoadMoreAdapter.notifyDataSetChanged();
                    }else{
                        et_Search.setText("");
                        et_Search.setCursorVisible(false);
                        Utils.hideKeyboard(et_Search, SearchActivity.this);
                        showSnackBarErrorMsg(getResources().getString(R.string.enterSearchText));
                    }

                    // The search action is consumed in both branches, so the keyboard's default
                    // search handling does not also run.
                    return true;
                }
                return false;
            }
        });

        mTitleBarBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // The cursor is shown again on tap because a successful search and the empty-input path
        // both hide it.
        et_Search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                et_Search.setCursorVisible(true);
            }
        });

    }

    private void setEditSearchVisiblity() {
        Utils.hideKeyboard(et_Search, this);
    }

    /**
     * Builds a new SearchAdapter over the shared list and wraps it in a fresh AutoLoadMoreAdapter
     * with custom loading and finish views. Runs at creation and again after each result set, so
     * the field always refers to the adapter currently attached.
     */
    private void setupSearchView(){

        // Makes the list visible and hides the empty layout, undoing any earlier showEmptyInbox.
        hideEmptyInbox();

        adapterSearch = new SearchAdapter(getApplicationContext(), listInboxSectionSearchDialogues, this);
        autoLoadMoreAdapter = new AutoLoadMoreAdapter(this, adapterSearch);
        final AutoLoadMoreConfig loadMoreConfig = new AutoLoadMoreConfig.Builder()
                .loadingView(R.layout.loading_custom_load_more_view)
                .loadFinishView(R.layout.loading_custom_load_complete_view)
                .create();

        autoLoadMoreAdapter.setConfig(loadMoreConfig);

        rvSearch.setHasFixedSize(true);
        rvSearch.setLayoutManager(linearLayoutManager);
        rvSearch.setAdapter(autoLoadMoreAdapter);

        // Load-more paging stays switched off; getSearchData disables it again after every
        // response.
        autoLoadMoreAdapter.disable();
    }



    /**
     * Swaps the list for the empty layout; used only when a search returns nothing and no earlier
     * results remain.
     */
    private void showEmptyInbox() {
        rvSearch.setVisibility(View.GONE);
        rlEmptyLayout.setVisibility(View.VISIBLE);
    }

    private void hideEmptyInbox() {
        rvSearch.setVisibility(View.VISIBLE);
        rlEmptyLayout.setVisibility(View.GONE);
    }


    /**
     * The pageNo argument does not appear in the request body. If the in-memory customer ID is 0,
     * the stored "CustomerID" preference is used instead; for example, userDetails 0 and a stored
     * 42 sends 42. The GUID likewise falls back to the stored key when the decrypted in-memory key
     * is empty.
     */
    private JsonObject createJsonObjectSearch(int pageNo){

        JsonObject rq = new JsonObject();

        try{

            int customerID;

            if(appData.userDetails.getCustomerID() == 0) {
                customerID = StoreSharePreference.SSP().getInt("CustomerID");
            }else {
                customerID = appData.userDetails.getCustomerID();
            }

            String strSecurityKeyGUID;
            if (Utils.isEmpty(Utils.decrypt(appData.keyGUID))) {
                strSecurityKeyGUID = Utils.decrypt(StoreSharePreference.SSP().getString("SecurityKeyGUID"));
            } else {
                strSecurityKeyGUID = Utils.decrypt(appData.keyGUID);
            }


            // Device clock formatted as yyyy-MM-dd HH:mm:ss in the default time zone and locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String formattedDate = sdf.format(Calendar.getInstance().getTime());

            JsonObject jsonObject = new JsonObject();

            jsonObject.addProperty("CustomerID",customerID);
            jsonObject.addProperty("SearchText", searchText);
            jsonObject.addProperty("GUID",strSecurityKeyGUID);
            jsonObject.addProperty("OS",ConstantsValues.OS_ANDROID);
            jsonObject.addProperty("Mobiledate",formattedDate);

            // The payload is added to rq last, so an exception above returns an empty object and
            // leaves strLoggerRequest holding the previous request.
            rq.add("objGetSearchInboxInputVO",jsonObject);

            strLoggerRequest = rq.toString();

        } catch (Exception e){
            e.printStackTrace();
            Utils.sendCustomerAppErrorLog(SearchActivity.this, "GetSearchInbox",strLoggerRequest, e.toString());
        }

        return rq;
    }

    /**
     * Shows the loading dialog only when isShowdialog is true. The archive paths pass false
     * because their own dialog is still showing and is closed by this call's response. The
     * Retrofit callbacks run on the main thread, so they can touch views directly.
     */
    private void getSearchData(int pageNo, final boolean isShowdialog){
        if (InternetConnection.checkConnection(SearchActivity.this)) {

            if(isShowdialog) {
                showDialog();
            }

            RetroClient.getApiService(this).getSearchData(createJsonObjectSearch(pageNo)).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {

                        if (response.isSuccessful()) {
                            // The body can be read only once; a missing Success key or malformed
                            // JSON throws and is handled by the catch below.
                            String result = response.body().string();
                            JSONObject jsonResult = new JSONObject(result);

                            boolean isSuccess = jsonResult.getBoolean("Success");

                            if (isSuccess) {

                                et_Search.setCursorVisible(false);

                                JSONArray lstArray = jsonResult.getJSONArray("lstSearchData");

                                // A non-empty array replaces the list contents; an empty one
                                // leaves the current items untouched.
                                if (lstArray != null && lstArray.length() > 0) {

                                    // Clearing here makes a rerun after archive or feedback
                                    // replace the list rather than append to it.
                                    listInboxSectionSearchDialogues.clear();

                                    for (int i = 0; i < lstArray.length(); i++) {

                                        JSONObject dataObject = lstArray.getJSONObject(i);

                                        // Fields read with get are required: a missing key or
                                        // wrong type throws, which stops the loop with only the
                                        // earlier items added, and that partial list is then
                                        // shown.
                                        int caseCommunicationId = dataObject.getInt("CaseCommunicationId");
                                        int caseID = dataObject.getInt("CaseID");
                                        int caseOwner = dataObject.getInt("CaseOwner");
                                        int corpNo = dataObject.getInt("CorpNo");
                                        String departmentName = dataObject.getString("DepartmentName");
                                        String description = dataObject.getString("Description");
                                        int feedbackScore = dataObject.getInt("FeedbackScore");
                                        boolean isArchived = dataObject.getBoolean("IsArchived");
                                        boolean isFeedback = dataObject.getBoolean("IsFeedback");
                                        boolean isFeedBackResubmit = dataObject.getBoolean("IsFeedbackResubmit");
                                        boolean isUpdated = dataObject.getBoolean("IsUpdated");
                                        String lastUpdatedDate = dataObject.getString("LastUpdateDate");
                                        int status = dataObject.getInt("Status");
                                        String title = dataObject.getString("Title");

                                        // Fields read with opt are optional and fall back to "",
                                        // 0, "" and false when absent.
                                        String time = dataObject.optString("Time");
                                        String updatedtime = dataObject.getString("UpdatedTime");
                                        boolean isReplyEnabled = dataObject.getBoolean("isReplyEnabled");
                                        int submitionType = dataObject.getInt("SubmissionType");
                                        int caseEntryPoint = dataObject.optInt("CaseEntryPoint");
                                        String date = dataObject.optString("Date");
                                        boolean isRTL = dataObject.optBoolean("isRTL");

                                        InboxObject inboxObject1 = new InboxObject();
                                        inboxObject1.setCaseCommunicationId(caseCommunicationId);
                                        inboxObject1.setCaseID(caseID);
                                        inboxObject1.setCaseOwner(caseOwner);
                                        inboxObject1.setCorpNo(corpNo);
                                        inboxObject1.setDeptName(departmentName);
                                        inboxObject1.setDialogDescription(description);
                                        inboxObject1.setFeedbackScore(feedbackScore);
                                        inboxObject1.setIsArchived(isArchived);
                                        inboxObject1.setFeedback(isFeedback);
                                        inboxObject1.setFeedbackResubmit(isFeedBackResubmit);
                                        inboxObject1.setIsUpdated(isUpdated);
                                        inboxObject1.setLastUpdateDate(lastUpdatedDate);
                                        inboxObject1.setDialogStatus(status);
                                        inboxObject1.setDialogTitle(title);

                                        inboxObject1.setTime(time);
                                        inboxObject1.setUpdatedTime(updatedtime);
                                        inboxObject1.setIsReplyEnabled(isReplyEnabled);
                                        inboxObject1.setSubmissionType(submitionType);
                                        inboxObject1.setCaseEntryPoint(caseEntryPoint);
                                        inboxObject1.setDate(date);
                                        inboxObject1.setIsRTL(isRTL);
                                        listInboxSectionSearchDialogues.add(inboxObject1);

                                    }
                                    Log.e("", "" + listInboxSectionSearchDialogues.size());

                                    // Rebuilds the adapters around the refilled list and makes the
                                    // list visible again.
                                    setupSearchView();

                                } else {

                                    // With no new results, items already on screen stay; only a
                                    // list that is also empty switches to the empty layout.
                                    if(listInboxSectionSearchDialogues != null && listInboxSectionSearchDialogues.size() > 0) {

                                        setupSearchView();

                                    } else {

                                        showEmptyInbox();

                                    }

                                }


                            } else {
                                // A failed result shows and logs only the first error's
                                // description; an empty Errors array throws inside
                                // getErrorDescription and ends up in the catch block.
                                JSONArray errorsArray = jsonResult.getJSONArray("Errors");

                                String strErrorMessage = getErrorDescription(errorsArray);
                                showSnackBarErrorMsg(strErrorMessage);

                                Utils.sendCustomerAppErrorLog(SearchActivity.this,"GetSearchInbox",strLoggerRequest,strErrorMessage);
                            }

                        } else {
                            // Non-2xx responses get a generic message, and the raw response is
                            // logged.
                            showSnackBarErrorMsg(getResources().getString(R.string.something_went_wrong));

                            Utils.sendCustomerAppErrorLog(SearchActivity.this,"GetSearchInbox",strLoggerRequest,response.toString());

                        }
                    } catch (Exception e) {
                        dismissDialog();
                        e.printStackTrace();
                        Utils.sendCustomerAppErrorLog(SearchActivity.this,"GetSearchInbox",strLoggerRequest,e.toString());
                    }

                    // Runs after every branch and after the catch, so the dialog is always hidden
                    // and the attached adapter redrawn once the response has been handled.
                    dismissDialog();
                    rvSearch.getAdapter().notifyDataSetChanged();

                    autoLoadMoreAdapter.disable();

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    // Stops the footer's loading state before closing the dialog and reporting the
                    // lost connection.
                    autoLoadMoreAdapter.finishLoading();

                    try {
                        dismissDialog();
                        showSnackBarErrorMsg(getResources().getString(R.string.server_conn_lost));
                        t.printStackTrace();

                        Utils.sendCustomerAppErrorLog(SearchActivity.this,"GetSearchInbox",strLoggerRequest,t.toString());

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
            });

        }else{
            // The retry action repeats the search with the same page and dialog flag; the snackbar
            // stays until it is tapped or replaced.
            Snackbar snackbar = Snackbar.make(rootLayout, getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getSearchData(pageNoSearch, isShowdialog);
                        }
                    });

            // Changing action button text color
            snackbar.setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText));
            snackbar.show();
        }
    }

    /**
     * Same payload as the archive builder but with isArchived false; both go to the
     * archiveDialogue endpoint, and this flag is what tells them apart. The customer ID and GUID
     * come only from appData, without the preference fallback used by the search request.
     */
    private JsonObject createJsonObject_UnArchiveDialogue(int caseID){

        JsonObject rq = new JsonObject();

        try{
            int customerID = appData.userDetails.getCustomerID();
            String strGuid = Utils.decrypt(appData.keyGUID);

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("CustomerID",customerID);
            jsonObject.addProperty("CaseId",caseID);
            jsonObject.addProperty("isArchived",false);
            jsonObject.addProperty("GUID",strGuid);
            jsonObject.addProperty("OS",ConstantsValues.OS_ANDROID);

            rq.add("objArchiveDialogueInputVO",jsonObject);

            strLoggerRequest = rq.toString();

        } catch (Exception e){
            e.printStackTrace();
            Utils.sendCustomerAppErrorLog(SearchActivity.this,"ArchiveDialogue",strLoggerRequest,e.toString());
        }

        return rq;
    }

    /**
     * On Success the dialog opened here stays up and the search is rerun without a new dialog, so
     * the search response is what closes it. Every other outcome closes it directly.
     */
    public void unArchiveDialogue(int caseID){
        if (InternetConnection.checkConnection(SearchActivity.this)) {

            showDialog();

            RetroClient.getApiService(this).archiveDialogue(createJsonObject_UnArchiveDialogue(caseID)).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {

                        if (response.isSuccessful()) {

                            String result = response.body().string();
                            JSONObject jsonResult = new JSONObject(result);

                            boolean isSuccess = jsonResult.getBoolean("Success");

                            if (isSuccess) {

                                updt_Inbox = true;

                                getSearchData(pageNoSearch, false);

                            } else {
                                dismissDialog();
                                JSONArray errorsArray = jsonResult.getJSONArray("Errors");
                                // Errors are shown and logged only when the array has entries; an
                                // empty array fails silently.
                                if (errorsArray.length() > 0) {
                                    String strErrorMessage = getErrorDescription(errorsArray);
                                    showSnackBarErrorMsg(strErrorMessage);


                                    Utils.sendCustomerAppErrorLog(SearchActivity.this,"ArchiveDialogue",strLoggerRequest,strErrorMessage);
                                }

                            }

                        } else {
                            // Non-2xx responses only show a generic message and are not logged.
                            dismissDialog();
                            showSnackBarErrorMsg(getResources().getString(R.string.something_went_wrong));

                        }
                    } catch (Exception e) {
                        dismissDialog();
                        e.printStackTrace();

                        Utils.sendCustomerAppErrorLog(SearchActivity.this,"ArchiveDialogue",strLoggerRequest,e.toString());

                    }


                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    autoLoadMoreAdapter.finishLoading();

                    try {
                        dismissDialog();
                        showSnackBarErrorMsg(getResources().getString(R.string.server_conn_lost));
                        t.printStackTrace();

                        Utils.sendCustomerAppErrorLog(SearchActivity.this,"ArchiveDialogue",strLoggerRequest,t.toString());

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
            });

        }else{
            Snackbar snackbar = Snackbar.make(rootLayout, getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // The retry repeats the unarchive for the same case ID.
                            unArchiveDialogue(caseID);
                        }
                    });

            // Changing action button text color
            snackbar.setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText));
            snackbar.show();
        }
    }


    /**
     * Builds the archive request; it differs from the unarchive request only in sending isArchived
     * true.
     */
    private JsonObject createJsonObjectArchiveDialogue(int caseID){

        JsonObject rq = new JsonObject();

        try{
            int customerID = appData.userDetails.getCustomerID();
            String strGuid = Utils.decrypt(appData.keyGUID);

            JsonObject jsonObject = new JsonObject();
            jsonObject.addProperty("CustomerID",customerID);
            jsonObject.addProperty("CaseId",caseID);
            jsonObject.addProperty("isArchived",true);
            jsonObject.addProperty("GUID",strGuid);
            jsonObject.addProperty("OS",ConstantsValues.OS_ANDROID);

            rq.add("objArchiveDialogueInputVO",jsonObject);

            strLoggerRequest = rq.toString();

        } catch (Exception e){
            e.printStackTrace();
            Utils.sendCustomerAppErrorLog(SearchActivity.this,"ArchiveDialogue",strLoggerRequest,e.toString());
        }

        return rq;
    }

    /**
     * Called from onActivityResult with the CaseId returned by the details screen. On success it
     * marks the inbox for refresh and reruns the current search without a second dialog.
     */
    public void archiveDialogue(int caseID){
        if (InternetConnection.checkConnection(SearchActivity.this)) {

            showDialog();

            RetroClient.getApiService(this).archiveDialogue(createJsonObjectArchiveDialogue(caseID)).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {

                    try {

                        if (response.isSuccessful()) {

                            String result = response.body().string();
                            JSONObject jsonResult = new JSONObject(result);

                            boolean isSuccess = jsonResult.getBoolean("Success");

                            if (isSuccess) {

                                updt_Inbox = true;

                                getSearchData(pageNoSearch, false);

                            } else {
                                dismissDialog();
                                JSONArray errorsArray = jsonResult.getJSONArray("Errors");
                                if (errorsArray.length() > 0) {
                                    String strErrorMessage = getErrorDescription(errorsArray);
                                    showSnackBarErrorMsg(strErrorMessage);


                                    Utils.sendCustomerAppErrorLog(SearchActivity.this,"ArchiveDialogue",strLoggerRequest,strErrorMessage);
                                }

                            }

                        } else {
                            dismissDialog();
                            showSnackBarErrorMsg(getResources().getString(R.string.something_went_wrong));

                        }
                    } catch (Exception e) {
                        dismissDialog();
                        e.printStackTrace();

                        Utils.sendCustomerAppErrorLog(SearchActivity.this,"ArchiveDialogue",strLoggerRequest,e.toString());

                    }


                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    autoLoadMoreAdapter.finishLoading();

                    try {
                        dismissDialog();
                        showSnackBarErrorMsg(getResources().getString(R.string.server_conn_lost));
                        t.printStackTrace();

                        Utils.sendCustomerAppErrorLog(SearchActivity.this,"ArchiveDialogue",strLoggerRequest,t.toString());

                    } catch (Exception e1) {
                        e1.printStackTrace();
                    }

                }
            });

        }else{
            Snackbar snackbar = Snackbar.make(rootLayout, getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            archiveDialogue(caseID);
                        }
                    });

            // Changing action button text color
            snackbar.setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText));
            snackbar.show();
        }
    }


    /**
     * Clears in place rather than replacing the list, so the reference held by the adapter stays
     * valid.
     */
    private void clearSearchArrayList() {
        listInboxSectionSearchDialogues.clear();
    }


    public void showDialog() {

        progressIndicator.showProgress(this);

    }

    /**
     * Guards against a null indicator; hideProgress may run twice for one response, once in a
     * catch block and once after it.
     */
    public void dismissDialog() {

        if (progressIndicator != null) {

            progressIndicator.hideProgress();

        }

    }

    /**
     * Reads only the first error object. An empty array or a missing ErrorCode or ErrorDescription
     * throws JSONException, which the callers' catch blocks handle.
     */
    private String getErrorDescription(JSONArray errors) throws JSONException {
        JSONObject jsonObject = errors.getJSONObject(0);
        String ErrorCode = jsonObject.getString("ErrorCode");
        return jsonObject.getString("ErrorDescription");

    }

    /**
     * Anchored to the root layout and shown for Snackbar's long duration.
     */
    public void showSnackBarErrorMsg(String strErrorMessage) {

        Snackbar.make(rootLayout, strErrorMessage, Snackbar.LENGTH_LONG).show();
    }

    public void showSnackBarErrorMsgWithButton(String strErrorMessage) {

        // The OK action does no work of its own; tapping it only dismisses the snackbar.
        Snackbar snackbar = Snackbar.make(rootLayout, strErrorMessage, Snackbar.LENGTH_INDEFINITE)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                });

        // Changing action button text color
        snackbar.setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText));

        snackbar.show();
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        // The attached adapter is refreshed before the request code is examined; resultCode is
        // never checked, so only the request code and the extras decide what happens.
        super.onActivityResult(requestCode, resultCode, data);
        if(adapterSearch != null) {

            rvSearch.getAdapter().notifyDataSetChanged();

        }

        switch (requestCode) {

            case DIALOG_DETAILS_SEARCH:

                if (data != null) {

                    // An updateInbox extra takes priority over CaseId: when true, the search is
                    // rerun with the dialog; when false, nothing else happens, even if a CaseId is
                    // also present.
                    if (data.hasExtra("updateInbox")) {

                        if (data.getBooleanExtra("updateInbox", false)) {

                            getSearchData(pageNoSearch, true);

                        }

                    } else if (data.hasExtra("CaseId")) {

                        archiveDialogue(data.getIntExtra("CaseId", 0));

                    }
                }

                break;

            case FEEDBACK:

                if (data != null) {

                    // Both extras must be present and the score above 0. For example, CaseId 7
                    // with score 4 stores 4 on the first item whose case ID is 7 and clears its
                    // feedback flag.
                    if (data.hasExtra("CaseId") && data.hasExtra("FeedBackScore")) {

                        if (data.getIntExtra("FeedBackScore", 0) > 0) {

                            for (int i = 0; i < listInboxSectionSearchDialogues.size(); i++) {

                                if (listInboxSectionSearchDialogues.get(i).getCaseID() == data.getIntExtra("CaseId", 0)) {

                                    listInboxSectionSearchDialogues.get(i).setFeedbackScore(data.getIntExtra("FeedBackScore", 0));

                                    listInboxSectionSearchDialogues.get(i).setFeedback(false);

                                    break;

                                }

                            }

                            // Marks the inbox for refresh even when no item matched the case ID.
                            updt_Inbox = true;

                            setupSearchView();

                            // The scroll is posted 50 ms later, after the adapter swap made by
                            // setupSearchView; the Handler uses the main looper, and the target is
                            // the "position" extra, defaulting to 0.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {

                                                rvSearch.getLayoutManager().scrollToPosition(data.getIntExtra("position", 0));

                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                }
                            }, 50);

                        }
                    }

                }
                break;
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            // Saves the scroll state. With no children, top is 0; a first child at 30 px with 10
            // px top padding gives 20.
            index = linearLayoutManager.findFirstVisibleItemPosition();
            View v = rvSearch.getChildAt(0);
            top = (v == null) ? 0 : (v.getTop() - rvSearch.getPaddingTop());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {

        // After a change, if ApplicationData.isInboxVisible is true, a new MainActivity is started
        // and this task's stack is closed with finishAffinity, so the inbox is rebuilt instead of
        // returning to this screen's caller.
        if(updt_Inbox  && ApplicationData.isInboxVisible) {

            startActivity(new Intent(SearchActivity.this, MainActivity.class));

            finishAffinity();

        }else {

            // Otherwise the caller receives RESULT_OK with an updateInbox extra. When it is true,
            // the static inbox and archive refresh flags are also set for other screens to read.
            Intent intent = new Intent();

            intent.putExtra("updateInbox", updt_Inbox);

            if(updt_Inbox){

                ApplicationData.isupdateInbox = true;
                ApplicationData.isupdateArchive = true;
            }
            setResult(RESULT_OK, intent);

            finish();

        }

    }
}
