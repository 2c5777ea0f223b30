/*
 * Shows the customer's inbox of dialogues as a sectioned, paged list inside MainActivity, fetched
 * from the server one page at a time through RetroClient. Each response is parsed into InboxObject
 * rows, bucketed by their DialogueCategory value into eight lists, and registered as sections in
 * the shared static ApplicationData.listInboxSectionDialogues. That shared list is then flattened
 * into listInboxRows, one header row per section followed by its dialogues, and setupInboxView
 * rebinds the RecyclerView to it. Paging runs through pageNoInbox and the loadMore flag; swipe
 * refresh, archiving, returning results and becoming visible all restart from page 1.
 */
package com.dorviVel.menuDialogues;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.adapter.InboxAdapter;
import com.commons.ApplicationData;
import com.commons.ConstantsValues;
import com.controls.TextViewPlusBold;
import com.galbeRen.DialogLoadingIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.syvonex.R;
import com.tordavex.InboxObject;
import com.tordavex.Inbox_SectionObject;
import com.services.retrofit.RetroClient;
import com.ui.MainActivity;
import com.utils.InternetConnection;
import com.utils.StoreSharePreference;
import com.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashSet;

import me.solidev.loadmore.AutoLoadMoreAdapter;
import me.solidev.loadmore.AutoLoadMoreConfig;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class InboxFragment extends Fragment {
    private View rootView;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView rvInbox;
    private RelativeLayout rlEmptyLayout;
    private InboxAdapter adapterInbox;
    TextViewPlusBold mtitleText;

    private ArrayList<Inbox_SectionObject> listInboxSectionSearchDialogues = new ArrayList<>();
    /**
     * Copy of the shared section list, refilled each time setupInboxView runs and cleared before
     * rows are rebuilt.
     */
    private ArrayList<Inbox_SectionObject> listInboxDialogues = new ArrayList<>();

    /**
     * One bucket per DialogueCategory value 1 to 8, filled in that order below; they keep growing
     * across pages until clearInboxArrayList empties them all.
     */
    private ArrayList<InboxObject> listInboxDialoguesToday = new ArrayList<>();
    private ArrayList<InboxObject> listInboxDialoguesYesterday = new ArrayList<>();
    private ArrayList<InboxObject> listInboxDialoguesEarlierWeek = new ArrayList<>();
    private ArrayList<InboxObject> listInboxDialoguesLastWeek = new ArrayList<>();
    private ArrayList<InboxObject> listInboxDialoguesEarlierMonth = new ArrayList<>();
    private ArrayList<InboxObject> listInboxDialoguesLastMonth = new ArrayList<>();
    private ArrayList<InboxObject> listInboxDialoguesEarlierYear = new ArrayList<>();
    private ArrayList<InboxObject> listInboxDialoguesLongTimeAgo = new ArrayList<>();
    /**
     * Categories seen on the current page only, in arrival order with duplicates; cleared at the
     * start of each non-empty page.
     */
    ArrayList<Integer> dialogueCategories = new ArrayList<>();

    /**
     * Next page to ask for. Starts at 1; load-more raises it before the request and onFailure
     * lowers it again for pages above 1.
     */
    private int pageNoInbox = 1;
    private AutoLoadMoreAdapter autoLoadMoreAdapter;
    int scrollDy = 0;
    /**
     * Gate for load-more. Lowered when a page request starts and set again from the size of each
     * response.
     */
    boolean loadMore = true;
    LinearLayoutManager llm;
    /**
     * Row count of the last parsed lstInbox, compared with 15 after each response to decide
     * whether another page may exist.
     */
    int inboxListSizeForLoadMore = 0;

    /**
     * Set by the pull-to-refresh gesture so that the next successful response empties every list
     * before adding its rows.
     */
    boolean isSwifeRefresh = false;
    boolean showDlgLoader = false;
    /**
     * Static, so the last first-visible row survives when this fragment is recreated and is used
     * to restore the scroll position.
     */
    private static int displayedposition = 0;


    private ApplicationData appData;
    private DialogLoadingIndicator progressIndicator;
    /**
     * Body of the most recently built request, inbox or archive, kept so error logs can include
     * it.
     */
    String jsonString;
    /**
     * Flat list the adapter renders: for each section a header row and then that section's
     * dialogues.
     */
    ArrayList<InboxObject> listInboxRows = new ArrayList<InboxObject>();
    /**
     * Request codes checked in onActivityResult; only DIALOG_DETAILS and FROM_FEEDBACK trigger a
     * reload there.
     */
    public static final int GO_TO_SEARCH = 10;
    public static final int DIALOG_DETAILS = 20;
    public static final int FROM_FEEDBACK = 30;

    /**
     * Order matters: init must find the views before setupInboxView binds the adapter, and
     * componentEvents needs adapterInbox to exist before any scroll callback runs. The first page
     * is then requested with the blocking loader shown.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent, so the fragment container attaches rootView after this method
        // returns.
        rootView = inflater.inflate(R.layout.fragment_inbox, null);
        appData = (ApplicationData) getActivity().getApplication();

        init();
        setupInboxView();
        componentEvents();

        getInboxData(pageNoInbox, false, true);

        return rootView;
    }


    /**
     * Looks up the list views and adjusts the host's title bar; the casts require the host
     * activity to be MainActivity.
     */
    private void init() {
        progressIndicator = DialogLoadingIndicator.getInstance();

        swipeRefresh = (SwipeRefreshLayout) rootView.findViewById(R.id.swipeRefresh);
        rvInbox = (RecyclerView) rootView.findViewById(R.id.rv_inbox);
        rlEmptyLayout = (RelativeLayout) rootView.findViewById(R.id.rl_emptyLayout);

        ((MainActivity) getContext()).et_Search.setVisibility(View.GONE);
        // The title view lives in the activity layout, not in rootView, so it is looked up through
        // getActivity.
        mtitleText = (TextViewPlusBold) getActivity().findViewById(R.id.titlebar_title_textview);
        mtitleText.setVisibility(View.VISIBLE);
    }

    /**
     * Wires pull-to-refresh and scrolling; both listeners use fields that setupInboxView has
     * already assigned.
     */
    private void componentEvents() {
        ((MainActivity) getContext()).action.setVisibility(View.VISIBLE);


        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {

                swipeRefresh.setRefreshing(true);
                // Pull-to-refresh asks for page 1 with isClearlist true and no blocking loader,
                // because the swipe spinner already shows progress.
                isSwifeRefresh = true;
                ApplicationData.isupdateArchive = true;
                pageNoInbox = 1;
                getInboxData(pageNoInbox, true, false);
            }
        });

        rvInbox.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any scroll closes an open swipe row in the adapter, so a revealed row does not
                // stay open while the list moves.
                adapterInbox.closeSwipeLayout();
                // Recorded on every scroll and read back by setupInboxView after the adapter is
                // rebuilt.
                displayedposition = ((LinearLayoutManager) rvInbox.getLayoutManager()).findFirstVisibleItemPosition();

                scrollDy += dy;
            }
        });
    }

    /**
     * Rebuilds the adapter chain around listInboxRows on every call, with InboxAdapter wrapped by
     * AutoLoadMoreAdapter for the footer. It runs after each page and when emptying, so the layout
     * manager and load listener are reattached each time.
     */
    private void setupInboxView() {
        // Snapshot of the shared sections at bind time; listInboxRows, not this list, is what the
        // adapter receives.
        listInboxDialogues.clear();
        listInboxDialogues.addAll(ApplicationData.listInboxSectionDialogues);

        // A fresh adapter pair is built on each call; passing this fragment lets InboxAdapter call
        // back, for example into archiveDialogue.
        adapterInbox = new InboxAdapter(getContext(), listInboxRows, this);
        autoLoadMoreAdapter = new AutoLoadMoreAdapter(getActivity(), adapterInbox);
        autoLoadMoreAdapter.setConfig(new AutoLoadMoreConfig.Builder()
                        .loadingView(R.layout.loading_custom_load_more_view)
                        .loadFinishView(R.layout.loading_custom_load_complete_view)
                        .create()
        );

        llm = new LinearLayoutManager(getContext());
        rvInbox.setLayoutManager(llm);
        rvInbox.setHasFixedSize(true);

        autoLoadMoreAdapter.setOnLoadListener(new AutoLoadMoreAdapter.OnLoadListener() {
            @Override
            public void onRetry() {
                // loadMore lets only one page request run at a time. It is lowered before the page
                // number advances, and only the response and failure handlers raise it again.
                // Footer callbacks that arrive while a page is in flight are ignored.
                if (loadMore) {
                    loadMore = false;
                    pageNoInbox++;

                    getInboxData(pageNoInbox, false, false);
                }
            }

            @Override
            public void onLoadMore() {
                if (loadMore) {
                    loadMore = false;
                    pageNoInbox++;

                    getInboxData(pageNoInbox, false, false);
                }
            }
        });


        rvInbox.setAdapter(autoLoadMoreAdapter);

        try {
            if (listInboxRows != null) {
                if (listInboxRows.size() > 0) {
                    // Only with rows present is the saved first-visible position reapplied, so a
                    // rebuilt adapter does not jump back to the top.
                    llm = (LinearLayoutManager) rvInbox.getLayoutManager();
                    llm.scrollToPositionWithOffset(displayedposition, listInboxRows.size());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (listInboxRows == null) {
            rlEmptyLayout.setVisibility(View.VISIBLE);
            rvInbox.setVisibility(View.GONE);
        } else {
            rlEmptyLayout.setVisibility(View.GONE);
            rvInbox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Resets to an empty inbox: clears the shared loader flag and MainActivity's dialog, empties
     * every list, rebinds the adapter to no rows and resets paging to page 1.
     */
    private void showEmptyInbox() {
        ApplicationData.isMainActivityLoader = false;
        ((MainActivity) getActivity()).dismissDialog();
        clearInboxArrayList();
        setupInboxView();
        pageNoInbox = 1;

        // These visibility calls must follow setupInboxView, which hides the empty layout, so the
        // empty layout ends up shown.
        rlEmptyLayout.setVisibility(View.GONE);
        rlEmptyLayout.setVisibility(View.VISIBLE);
    }

    private void hideEmptyInbox() {
        rlEmptyLayout.setVisibility(View.VISIBLE);
        rlEmptyLayout.setVisibility(View.GONE);
    }

    /**
     * Builds the page request body: customer id and decrypted key from preferences, IsArchive
     * false, the page number, OS and the device's current local time, all wrapped under
     * objGetInboxInputVO.
     */
    private JsonObject createJsonObjectInbox(int pageNO) {
        JsonObject mjsonObject = new JsonObject();
        try {
            int customerID = StoreSharePreference.SSP().getInt("CustomerID");
            String guid = StoreSharePreference.SSP().getString("SecurityKeyGUID");
            guid = Utils.decrypt(guid);

            // Formatted with the default locale and time zone in the pattern yyyy-MM-dd HH:mm:ss.
            String mdate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());

            JsonObject objInboxInputVo = new JsonObject();
            objInboxInputVo.addProperty("CustomerID", customerID);
            objInboxInputVo.addProperty("IsArchive", false);
            objInboxInputVo.addProperty("PageNo", pageNO);
            objInboxInputVo.addProperty("GUID", guid);
            objInboxInputVo.addProperty("OS", ConstantsValues.OS_ANDROID);
            objInboxInputVo.addProperty("Mobiledate", mdate);

            mjsonObject.add("objGetInboxInputVO", objInboxInputVo);

            // Saved before returning so failures in the response handler can log the exact body
            // sent.
            jsonString = mjsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Utils.sendCustomerAppErrorLog(getActivity(), "GetInbox", jsonString, e.toString());
        }

        return mjsonObject;
    }

    /**
     * pageNO is the page to fetch; isClearlist empties all lists before a non-empty page is added;
     * isHitServer shows the blocking loader and marks ApplicationData.isMainActivityLoader.
     * Without a connection no request is sent and a RETRY snackbar is shown instead.
     */
    private void getInboxData(final int pageNO, final boolean isClearlist, final boolean isHitServer) {
        try {
            // With a connection the call is queued asynchronously; both callbacks run later on the
            // main thread and update the shared lists and views there.
            if (InternetConnection.checkConnection(getContext())) {

                if (isHitServer) {
                    ApplicationData.isMainActivityLoader = true;
                    showDialog();
                }

                RetroClient.getApiService(getActivity()).getInboxData(createJsonObjectInbox(pageNO)).
                        enqueue(new Callback<ResponseBody>() {
                            @Override
                            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                                JSONObject respObj;

                                try {
                                    if (response.isSuccessful()) {
                                        // The body can be read only once, so it is copied into a
                                        // string before parsing.
                                        String responseString = response.body().string();

                                        respObj = new JSONObject(responseString);

                                        boolean isSucess = respObj.getBoolean("Success");

                                        if (isSucess) {

                                            // A pull-to-refresh clears the lists as soon as the
                                            // server reports success, even if the page turns out
                                            // empty, and then falls through to the empty case.
                                            if (isSwifeRefresh) {
                                                isSwifeRefresh = false;
                                                clearInboxArrayList();
                                            }

                                            int archiveCount = respObj.getInt("ArchivedCount");
                                            int inbxCount = respObj.getInt("InboxCount");
                                            // The value is not kept, but a missing key still
                                            // throws JSONException and sends the whole response to
                                            // the catch below.
                                            respObj.getString("LastUpdatedDate");

                                            ApplicationData.inbxCnt = inbxCount;
                                            ApplicationData.archiveCnt = archiveCount;
                                            // Badge counts come from every successful response,
                                            // including empty pages.
                                            setTabCount();

                                            JSONArray lstInbox = respObj.getJSONArray("lstInbox");
                                            // Recorded before the empty check, so an empty page
                                            // sets it to 0 and the footer later shows
                                            // load-complete.
                                            inboxListSizeForLoadMore = lstInbox.length();
                                            if (lstInbox != null && lstInbox.length() > 0) {


                                                // isClearlist only clears when rows came back; an
                                                // empty page leaves the old rows to the branch
                                                // below.
                                                if (isClearlist) {
                                                    clearInboxArrayList();
                                                }

                                                dialogueCategories.clear();
                                                for (int i = 0; i < lstInbox.length(); i++) {

                                                    JSONObject lstInboxJO = lstInbox.getJSONObject(i);

                                                    // Fields read with get* throw when missing and abort
                                                    // the whole page; those read with opt* fall back to
                                                    // defaults instead.
                                                    int caseCommunicationId = lstInboxJO.getInt("CaseCommunicationId");
                                                    int caseID = lstInboxJO.getInt("CaseID");
                                                    int caseOwner = lstInboxJO.getInt("CaseOwner");
                                                    int corpNo = lstInboxJO.getInt("MainCorpNo");
                                                    String deptName = lstInboxJO.getString("DeptName");
                                                    String dialogDescription = lstInboxJO.getString("Description");
                                                    int dialCat = lstInboxJO.getInt("DialogueCategory");
                                                    int dialType = lstInboxJO.getInt("DialogueType");
                                                    String dialogAge = lstInboxJO.optString("DialougeAge");
                                                    int feedbackScore = lstInboxJO.getInt("FeedbackScore");
                                                    boolean isArchived = lstInboxJO.getBoolean("IsArchived");
                                                    boolean isReplyEnabled = lstInboxJO.getBoolean("isReplyEnabled");
                                                    boolean isFeedback = lstInboxJO.optBoolean("IsFeedback");
                                                    boolean isUpdated = lstInboxJO.getBoolean("IsUpdated");
                                                    String lastUpdatedate = lstInboxJO.getString("LastUpdateDate");
                                                    int mergedialogCaseId = lstInboxJO.getInt("MergeDialogueCaseID");
                                                    int status = lstInboxJO.getInt("Status");
                                                    String title = lstInboxJO.getString("Title");
                                                    String time = lstInboxJO.getString("Time");
                                                    int subtype = lstInboxJO.getInt("SubmissionType");
                                                    int entryType = lstInboxJO.optInt("CaseEntryPoint");
                                                    String date = lstInboxJO.optString("Date");
                                                    boolean isRTL = lstInboxJO.optBoolean("isRTL");

                                                    InboxObject inboxObject = new InboxObject();
                                                    inboxObject.setCaseCommunicationId(caseCommunicationId);
                                                    inboxObject.setCaseID(caseID);
                                                    inboxObject.setCaseOwner(caseOwner);
                                                    inboxObject.setCorpNo(corpNo);
                                                    inboxObject.setDeptName(deptName);
                                                    inboxObject.setDialogDescription(dialogDescription);
                                                    inboxObject.setDialogueCategory(dialCat);
                                                    inboxObject.setDialogType(dialType);
                                                    inboxObject.setDialogAge(dialogAge);
                                                    inboxObject.setFeedbackScore(feedbackScore);
                                                    inboxObject.setIsArchived(isArchived);
                                                    inboxObject.setIsReplyEnabled(isReplyEnabled);
                                                    inboxObject.setIsUpdated(isUpdated);
                                                    inboxObject.setLastUpdateDate(lastUpdatedate);
                                                    inboxObject.setMergeDialogueCaseID(mergedialogCaseId);
                                                    inboxObject.setDialogStatus(status);
                                                    inboxObject.setDialogTitle(title);
                                                    inboxObject.setFeedback(isFeedback);
                                                    inboxObject.setTime(time);
                                                    inboxObject.setSubmissionType(subtype);
                                                    inboxObject.setCaseEntryPoint(entryType);
                                                    inboxObject.setDate(date);
                                                    inboxObject.setIsRTL(isRTL);

                                                    // Rows are bucketed by category; a value outside 1
                                                    // to 8 is recorded here but joins no bucket and gets
                                                    // no section.
                                                    dialogueCategories.add(dialCat);
                                                    if (dialCat == 1) {
                                                        listInboxDialoguesToday.add(inboxObject);
                                                    } else if (dialCat == 2) {
                                                        listInboxDialoguesYesterday.add(inboxObject);
                                                    } else if (dialCat == 3) {
                                                        listInboxDialoguesEarlierWeek.add(inboxObject);
                                                    } else if (dialCat == 4) {
                                                        listInboxDialoguesLastWeek.add(inboxObject);
                                                    } else if (dialCat == 5) {
                                                        listInboxDialoguesEarlierMonth.add(inboxObject);
                                                    } else if (dialCat == 6) {
                                                        listInboxDialoguesLastMonth.add(inboxObject);
                                                    } else if (dialCat == 7) {
                                                        listInboxDialoguesEarlierYear.add(inboxObject);
                                                    } else if (dialCat == 8) {
                                                        listInboxDialoguesLongTimeAgo.add(inboxObject);
                                                    }
                                                }
                                                // LinkedHashSet drops duplicates but keeps
                                                // first-seen order, so categories 3,1,3,2 give
                                                // distinct order 3,1,2.
                                                LinkedHashSet<Integer> catSet = new LinkedHashSet<Integer>(dialogueCategories);
                                                ArrayList<Integer> distinctCategories = new ArrayList<Integer>(catSet);
                                                for (int j = 0; j < distinctCategories.size(); j++) {
                                                    Inbox_SectionObject section = new Inbox_SectionObject();
                                                    boolean exist = false;
                                                    // A category that already has a section from an
                                                    // earlier page gets no second one; its new rows were
                                                    // already appended to its bucket above.
                                                    for (int k = 0; k < appData.listInboxSectionDialogues.size(); k++) {
                                                        int id1 = appData.listInboxSectionDialogues.get(k).getSecID();
                                                        int id2 = distinctCategories.get(j);
                                                        if (id1 == id2) {
                                                            exist = true;
                                                        }
                                                    }
                                                    // New sections are appended at the end of the shared
                                                    // list in first-seen order, not sorted by category
                                                    // number. For a first page with categories 1,1,3 the
                                                    // sections become Today then Earlier This Week.
                                                    if (!exist) {

                                                        switch (distinctCategories.get(j)) {
                                                            case 1:
                                                                section.setSection("Today");
                                                                section.setInboxObj(listInboxDialoguesToday);
                                                                section.setSecID(1);
                                                                appData.listInboxSectionDialogues.add(section);
                                                                break;
                                                            case 2:
                                                                section.setSection("Yesterday");
                                                                section.setInboxObj(listInboxDialoguesYesterday);
                                                                section.setSecID(2);
                                                                appData.listInboxSectionDialogues.add(section);
                                                                break;

                                                            case 3:
                                                                section.setSection("Earlier This Week");
                                                                section.setInboxObj(listInboxDialoguesEarlierWeek);
                                                                section.setSecID(3);
                                                                appData.listInboxSectionDialogues.add(section);
                                                                break;

                                                            case 4:
                                                                section.setSection("Last Week");
                                                                section.setInboxObj(listInboxDialoguesLastWeek);
                                                                section.setSecID(4);
                                                                appData.listInboxSectionDialogues.add(section);
                                                                break;
                                                            case 5:
                                                                section.setSection("Earlier This Month");
                                                                section.setInboxObj(listInboxDialoguesEarlierMonth);
                                                                section.setSecID(5);
                                                                appData.listInboxSectionDialogues.add(section);
                                                                break;

                                                            case 6:
                                                                section.setSection("Last Month");
                                                                section.setInboxObj(listInboxDialoguesLastMonth);
                                                                section.setSecID(6);
                                                                appData.listInboxSectionDialogues.add(section);
                                                                break;

                                                            case 7:
                                                                section.setSection("Earlier This Year");
                                                                section.setInboxObj(listInboxDialoguesEarlierYear);
                                                                section.setSecID(7);
                                                                appData.listInboxSectionDialogues.add(section);

                                                                break;
                                                            case 8:
                                                                section.setSection("A Long Time Ago");
                                                                section.setInboxObj(listInboxDialoguesLongTimeAgo);
                                                                section.setSecID(8);
                                                                appData.listInboxSectionDialogues.add(section);
                                                                break;

                                                        }
                                                    }
                                                }

                                                // listInboxRows is rebuilt from every section, not
                                                // just this page. With sections Today (2 dialogues)
                                                // and Earlier This Week (1 dialogue) it holds 5
                                                // rows: header, 2, header, 1.
                                                listInboxDialogues.clear();
                                                listInboxRows.clear();
                                                // Each section adds a header row built from its first dialogue, then its dialogues
                                                for (int j = 0; j < appData.listInboxSectionDialogues.size(); j++) {
                                                    InboxObject value = new InboxObject();
                                                    value.setDeptName(appData.listInboxSectionDialogues.get(j).getSection());
                                                    // The header row copies its fields from the
                                                    // section's first dialogue, with DeptName replaced
                                                    // by the section title.
                                                    value.setTime(appData.listInboxSectionDialogues.get(j).getInboxObj().get(0).getTime());
                                                    value.setCaseCommunicationId(appData.listInboxSectionDialogues.get(j).getInboxObj().get(0).getCaseCommunicationId());
                                                    value.setCaseID(appData.listInboxSectionDialogues.get(j).getInboxObj().get(0).getCaseID());
                                                    value.setCaseOwner(appData.listInboxSectionDialogues.get(j).getInboxObj().get(0).getCaseOwner());
                                                    value.setCorpNo(appData.listInboxSectionDialogues.get(j).getInboxObj().get(0).getCorpNo());
                                                    value.setDialogAge(appData.listInboxSectionDialogues.get(j).getInboxObj().get(0).getDialogAge());
                                                    value.setDialogDescription(appData.listInboxSectionDialogues.get(j).getInboxObj().get(0).getDialogDescription());
                                                    value.setDialogStatus(appData.listInboxSectionDialogues.get(j).getInboxObj().get(0).getDialogStatus());
                                                    value.setDialogTitle(appData.listInboxSectionDialogues.get(j).getInboxObj().get(0).getDialogTitle());
                                                    value.setDialogType(appData.listInboxSectionDialogues.get(j).getInboxObj().get(0).getDialogType());
                                                    value.setDialogueCategory(appData.listInboxSectionDialogues.get(j).getInboxObj().get(0).getDialogueCategory());
                                                    value.setFeedback(appData.listInboxSectionDialogues.get(j).getInboxObj().get(0).isFeedback());
                                                    value.setIsUpdated(appData.listInboxSectionDialogues.get(j).getInboxObj().get(0).getIsUpdated());
                                                    value.setSubmissionType(appData.listInboxSectionDialogues.get(j).getInboxObj().get(0).getSubmissionType());
                                                    value.setDate(appData.listInboxSectionDialogues.get(j).getInboxObj().get(0).getDate());
                                                    listInboxRows.add(value);
                                                    listInboxRows.addAll(appData.listInboxSectionDialogues.get(j).getInboxObj());
                                                    Log.e("", "" + listInboxRows.size());
                                                }
                                                Log.e("", "" + appData.listInboxSectionDialogues.size());

                                                // Rebinding gives the adapter the new rows and
                                                // restores the saved scroll position.
                                                setupInboxView();
                                                dismissDialog();
                                                ApplicationData.isMainActivityLoader = false;
                                            } else {
                                                dismissDialog();
                                                ApplicationData.isMainActivityLoader = false;

                                                // An empty page after page 1 while sections exist
                                                // just ends paging and keeps the shown rows; any
                                                // other empty result resets to the empty inbox. This
                                                // checks the field pageNoInbox, not the pageNO
                                                // argument.
                                                if (appData.listInboxSectionDialogues != null && appData.listInboxSectionDialogues.size() > 0 && pageNoInbox > 1) {
                                                } else {
                                                    showEmptyInbox();
                                                }
                                            }
                                        } else {
                                            // Success false: reads the first error for the log,
                                            // but the user sees the generic inbox_failed message.
                                            dismissDialog();

                                            // getErrorDescription reads index 0, so an empty
                                            // Errors array throws and lands in the catch.
                                            JSONArray listErrors = respObj.getJSONArray("Errors");
                                            String errorDescription = getErrorDescription(listErrors);

                                            showSnackBarErrorMsg(getResources().getString(R.string.inbox_failed));
                                            Utils.sendCustomerAppErrorLog(getActivity(), "GetInbox", jsonString, errorDescription);
                                        }

                                        // The loader is dismissed here unless the shared loader
                                        // flag is still set.
                                        if (!ApplicationData.isMainActivityLoader) {
                                            dismissDialog();
                                        }
                                    } else {
                                        dismissDialog();
                                        showSnackBarErrorMsg(getResources().getString(R.string.something_went_wrong));
                                    }
                                } catch (Exception e) {
                                    dismissDialog();
                                    e.printStackTrace();
                                    Utils.sendCustomerAppErrorLog(getActivity(), "GetInbox", jsonString, e.toString());
                                }

                                // Runs after every HTTP response, parsed or not, so the loader is
                                // always hidden and paging state always recomputed.
                                dismissDialog();

                                // Fewer than 15 rows means the last page: 7 rows lower loadMore
                                // and show the finish footer, while 15 rows raise loadMore and
                                // show the load-more footer again. A non-success response reuses
                                // the count from the previous page.
                                if (inboxListSizeForLoadMore < 15) {
                                    loadMore = false;

                                    autoLoadMoreAdapter.showLoadComplete();
                                } else {
                                    loadMore = true;

                                    autoLoadMoreAdapter.showLoadMore();
                                    autoLoadMoreAdapter.finishLoading();
                                }
                                // Stops any pull-to-refresh spinner and clears the refresh flag
                                // whatever the outcome above.
                                swipeRefresh.setRefreshing(false);
                                isSwifeRefresh = false;
                                autoLoadMoreAdapter.finishLoading();
                                rvInbox.getAdapter().notifyDataSetChanged();
                            }

                            @Override
                            public void onFailure(Call<ResponseBody> call, Throwable t) {
                                // Undoes the increment made before a load-more request and
                                // raises loadMore, so the next attempt asks for the same page
                                // again. A page-1 load made no increment and keeps its page.
                                if (pageNO > 1) {
                                    pageNoInbox--;
                                    loadMore = true;
                                }

                                // Failure also stops the spinner and footer, leaving the current
                                // rows in place.
                                swipeRefresh.setRefreshing(false);
                                isSwifeRefresh = false;
                                autoLoadMoreAdapter.finishLoading();

                                try {
                                    dismissDialog();

                                    showSnackBarErrorMsg(getResources().getString(R.string.server_conn_lost));
                                    Log.e("Error onFailure : ", t.toString());

                                    t.printStackTrace();

                                    Utils.sendCustomerAppErrorLog(getActivity(), "GetInbox", jsonString, t.toString());
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
            }

            else {
                // Anchored to the activity's content, because rootView has no parent yet when
                // onCreateView asks for the first page.
                Snackbar.make(getActivity().findViewById(android.R.id.content), getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE)
                        .setAction("RETRY", new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // Retries with the current pageNoInbox and the original loader
                                // choice; isClearlist is always false on retry.
                                getInboxData(pageNoInbox, false, isHitServer);
                            }
                        }).setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText))
                        .show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the shared counts as badges on MainActivity's tabs: index 0 for inbox and 1 for
     * archive. A count of 3 shows "3"; zero or less clears the badge with null.
     */
    public void setTabCount() {
        if (ApplicationData.inbxCnt > 0) {
            ((MainActivity) getContext()).tabLayout.setBadgeText(0, String.valueOf(ApplicationData.inbxCnt));
        } else {
            ((MainActivity) getContext()).tabLayout.setBadgeText(0, null);
        }

        if (ApplicationData.archiveCnt > 0) {
            ((MainActivity) getContext()).tabLayout.setBadgeText(1, String.valueOf(ApplicationData.archiveCnt));
        } else {
            ((MainActivity) getContext()).tabLayout.setBadgeText(1, null);
        }
    }

    /**
     * Builds the archive request for one case: customer id, decrypted key, the case id, isArchived
     * true and OS, wrapped under objArchiveDialogueInputVO.
     */
    private JsonObject createJsonObjectArchiveDialogue(int casId) {
        JsonObject mjsonObject = new JsonObject();
        try {
            int customerID = StoreSharePreference.SSP().getInt("CustomerID");
            String guid = StoreSharePreference.SSP().getString("SecurityKeyGUID");
            guid = Utils.decrypt(guid);

            JsonObject objArchiveDialogueInputVo = new JsonObject();
            objArchiveDialogueInputVo.addProperty("CustomerID", customerID);
            objArchiveDialogueInputVo.addProperty("CaseId", casId);
            objArchiveDialogueInputVo.addProperty("isArchived", true);
            objArchiveDialogueInputVo.addProperty("GUID", guid);
            objArchiveDialogueInputVo.addProperty("OS", ConstantsValues.OS_ANDROID);

            mjsonObject.add("objArchiveDialogueInputVO", objArchiveDialogueInputVo);

            jsonString = mjsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Utils.sendCustomerAppErrorLog(getActivity(), "ArchiveDialogue", jsonString, e.toString());
        }

        return mjsonObject;
    }

    /**
     * Archives one dialogue on the server and, on success, reloads page 1 so the archived row
     * leaves the list; without a connection it shows a RETRY snackbar instead.
     */
    public void archiveDialogue(int caseId) {
        if (InternetConnection.checkConnection(getContext())) {
            showDialog();

            RetroClient.getApiService(getActivity()).archiveDialogue(createJsonObjectArchiveDialogue(caseId)).
                    enqueue(new Callback<ResponseBody>() {
                        @Override
                        public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                            JSONObject respObj;

                            try {
                                if (response.isSuccessful()) {
                                    String responseString = response.body().string();

                                    respObj = new JSONObject(responseString);

                                    boolean isSucess = respObj.getBoolean("Success");

                                    if (isSucess) {

                                        // The loader shown above is left up; the reload's response
                                        // handler dismisses it when page 1 arrives.
                                        ApplicationData.isupdateArchive = true;
                                        pageNoInbox = 1;
                                        getInboxData(pageNoInbox, true, false);
                                    } else {
                                        dismissDialog();

                                        JSONArray listErrors = respObj.getJSONArray("Errors");

                                        // Only a non-empty Errors array is shown and logged, which
                                        // keeps getErrorDescription from reading index 0 of an
                                        // empty array.
                                        if (listErrors.length() > 0) {
                                            String errorDescription = getErrorDescription(listErrors);

                                            showSnackBarErrorMsg(errorDescription);
                                            Utils.sendCustomerAppErrorLog(getActivity(), "ArchiveDialogue", jsonString, errorDescription);
                                        }
                                    }

                                } else {
                                    dismissDialog();
                                    showSnackBarErrorMsg(getResources().getString(R.string.something_went_wrong));
                                }
                            } catch (Exception e) {
                                dismissDialog();
                                e.printStackTrace();
                                Utils.sendCustomerAppErrorLog(getActivity(), "ArchiveDialogue", jsonString, e.toString());
                            }
                        }

                        @Override
                        public void onFailure(Call<ResponseBody> call, Throwable t) {
                            // Archive failure changes no paging state; it only stops any spinner
                            // and footer and reports the lost connection.
                            swipeRefresh.setRefreshing(false);
                            autoLoadMoreAdapter.finishLoading();

                            try {
                                dismissDialog();

                                showSnackBarErrorMsg(getResources().getString(R.string.server_conn_lost));
                                Log.e("Error onFailure : ", t.toString());

                                Utils.sendCustomerAppErrorLog(getActivity(), "ArchiveDialogue", jsonString, t.toString());
                                t.printStackTrace();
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
                            // Retries the same case id, again checking the connection first.
                            archiveDialogue(caseId);
                        }
                    }).setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText))
                    .show();
        }
    }


    /**
     * Reads only the first error object; ErrorCode is read but only ErrorDescription is returned,
     * and either key missing throws JSONException.
     */
    private String getErrorDescription(JSONArray listErrors) throws JSONException {
        JSONObject errorObj = listErrors.getJSONObject(0);

        String errorCode = errorObj.getString("ErrorCode");

        return errorObj.getString("ErrorDescription");
    }

    /**
     * Anchored to rootView, so it needs the fragment's view to exist.
     */
    public void showSnackBarErrorMsg(String msg) {
        Snackbar.make(rootView, msg, Snackbar.LENGTH_LONG).show();
    }

    public void showSnackBarErrorMsgWithButton(String msg) {
        // The empty listener still gives an OK action, and tapping it dismisses the indefinite
        // snackbar.
        Snackbar.make(rootView, msg, Snackbar.LENGTH_INDEFINITE).setAction("OK", new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        }).setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText)).show();
    }

    public void showDialog() {
        progressIndicator.showProgress(getActivity());
    }

    /**
     * Guarded because progressIndicator is assigned only in init.
     */
    public void dismissDialog() {
        if (progressIndicator != null) {
            progressIndicator.hideProgress();
        }
    }

    /**
     * Clears the shared static section list as well, so anything else holding it also sees no
     * sections.
     */
    private void clearInboxArrayList() {
        ApplicationData.listInboxSectionDialogues.clear();
        listInboxDialogues.clear();
        listInboxRows.clear();

        listInboxDialoguesToday.clear();
        listInboxDialoguesYesterday.clear();
        listInboxDialoguesEarlierWeek.clear();
        listInboxDialoguesLastWeek.clear();
        listInboxDialoguesEarlierMonth.clear();
        listInboxDialoguesLastMonth.clear();
        listInboxDialoguesEarlierYear.clear();
        listInboxDialoguesLongTimeAgo.clear();
    }

    /**
     * Any returning screen first refreshes the current rows and tab badges, then may trigger a
     * full page-1 reload below.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (adapterInbox != null) {
            rvInbox.getAdapter().notifyDataSetChanged();
        }

        setTabCount();

        // From dialogue details, a true updateInbox extra reloads page 1 with the loader and
        // clears the lists first.
        if (requestCode == DIALOG_DETAILS) {
            if (data != null) {
                if (data.hasExtra("updateInbox")) {
                    if (data.getBooleanExtra("updateInbox", false)) {
                        showDlgLoader = true;
                        pageNoInbox = 1;
                        getInboxData(1, data.getBooleanExtra("updateInbox", false), true);
                    }
                }
            }
        } else if (requestCode == FROM_FEEDBACK) {
            if (data != null) {
                // From feedback, both extras must be present and the score above 0; a score of 0
                // causes no reload.
                if (data.hasExtra("CaseId")) {
                    if (data.hasExtra("FeedBackScore")) {

                        int feedScore = data.getIntExtra("FeedBackScore", 0);
                        if (feedScore > 0) {
                            showDlgLoader = true;
                            pageNoInbox = 1;
                            getInboxData(1, true, true);
                        }
                    }
                }
            }
        }
    }

    /**
     * Reloads page 1 with cleared lists and no blocking loader, and lowers isupdateInbox so
     * becoming visible does not reload a second time.
     */
    public void onRefreshInboxList() {
        ApplicationData.isupdateInbox = false;
        pageNoInbox = 1;
        getInboxData(1, true, false);
    }

    /**
     * Delegates to the adapter when it exists, so calls before setup do nothing.
     */
    public void closeSwipeLayout() {
        if (adapterInbox != null) {
            adapterInbox.closeSwipeLayout();
        }
    }

    /**
     * The host toggles menu visibility as pages change: becoming visible with isupdateInbox set
     * reloads page 1 with the loader, while being hidden only redraws the current rows.
     */
    @Override
    public void setMenuVisibility(boolean isVisibleToUser) {
        super.setMenuVisibility(isVisibleToUser);

        if (isVisibleToUser) {
            if (ApplicationData.isupdateInbox) {
                ApplicationData.isupdateInbox = false;
                pageNoInbox = 1;
                getInboxData(1, true, true);
            }
        } else {
            if (adapterInbox != null) {
                rvInbox.getAdapter().notifyDataSetChanged();
            }
        }
    }
}
