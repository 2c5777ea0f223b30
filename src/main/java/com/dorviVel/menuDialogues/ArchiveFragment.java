/*
 * Shows the user's archived dialogues as a paged list grouped under date-bucket section headers,
 * and lets a dialogue be moved back out of the archive. onCreateView wires the views and asks for
 * page 1. getArchiveData posts the request and parses each item into an InboxObject, which goes
 * into one of eight category lists. Each category list is held by a section object, and the
 * sections are flattened into listArchiveRows, the list the adapter shows. Swipe-to-refresh,
 * load-more, un-archive, activity results and tab visibility all feed back into getArchiveData,
 * and the shared page number, load-more guard and refresh flags decide whether the lists are
 * cleared or extended.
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

import com.adapter.ArchiveAdapter;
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

/**
 * A tab fragment that reads the inbox and archive counts from each archive reply and writes them
 * to the host activity's tab badges, so it only works inside MainActivity.
 */
public class ArchiveFragment extends Fragment {
    /**
     * This is static, so it is shared by every instance of the fragment. A recreated fragment
     * therefore scrolls back to the row position the last instance recorded.
     */
    private static int displayedposition;
    /**
     * These are request codes checked in onActivityResult. Only FROM_FEEDBACK_ARCHIVE and
     * DIALOG_DETAILS_ARCHIVE are handled in this class.
     */
    public static final int GO_TO_SEARCH_ARCHIVE=30,FROM_FEEDBACK_ARCHIVE=40,DIALOG_DETAILS_ARCHIVE=50;
    TextViewPlusBold mtitleText;
    private View rootView;
    private ApplicationData appData;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView rvArchive;
    private RelativeLayout rlEmptyLayout;
    private ArchiveAdapter adapterArchive;
    private DialogLoadingIndicator progressIndicator;
    /**
     * Wraps adapterArchive and shows the loading and finished footers. Its OnLoadListener drives
     * paging.
     */
    private AutoLoadMoreAdapter autoLoadMoreAdapterArchive;

    /**
     * Holds the sections in the order their category was first seen across the loaded pages. Each
     * section keeps a reference to one of the category lists below, not a copy, so items appended
     * to that list on later pages show up in the existing section.
     */
    private ArrayList<Inbox_SectionObject> listArchiveSectionDialogues = new ArrayList<>();
    /**
     * There are eight category lists for DialogueCategory values 1 to 8. Items from later pages
     * are appended, and the lists are emptied only by clearArchiveArrayList.
     */
    private ArrayList<InboxObject> listArchiveDialoguesToday = new ArrayList<>();
    private ArrayList<InboxObject> listArchiveDialoguesYesterday = new ArrayList<>();
    private ArrayList<InboxObject> listArchiveDialoguesEarlierWeek = new ArrayList<>();
    private ArrayList<InboxObject> listArchiveDialoguesLastWeek = new ArrayList<>();
    private ArrayList<InboxObject> listArchiveDialoguesEarlierMonth = new ArrayList<>();
    private ArrayList<InboxObject> listArchiveDialoguesLastMonth = new ArrayList<>();
    private ArrayList<InboxObject> listArchiveDialoguesEarlierYear = new ArrayList<>();
    private ArrayList<InboxObject> listArchiveDialoguesLongTimeAgo = new ArrayList<>();
    /**
     * Holds the categories of the current page only, in reply order and with repeats. It is
     * cleared before each page is parsed.
     */
    ArrayList<Integer> dialogueCategories = new ArrayList<>();
    /**
     * The flat list of header rows and item rows handed to ArchiveAdapter. It is cleared and
     * refilled in place, never replaced, so the adapter keeps seeing the same instance.
     */
    ArrayList<InboxObject> listArchiveRows = new ArrayList<>();
    /**
     * The last page asked for. Load-more raises it before the call, a failed load-more lowers it
     * again, and every full reload sets it back to 1.
     */
    private int pageNoArchive = 1;
    /**
     * Guards against asking for the next page while one is pending. Only a full page in
     * onResponse, or a failed load-more in onFailure, sets it back to true.
     */
    boolean loadMoreArchive = true;
    /**
     * The body of the most recently built request, from either the archive call or the un-archive
     * call. It is sent along with every error log.
     */
    String jsonString;
    /**
     * The item count of the last page that came back with Success true. It decides whether
     * load-more stays open, and it keeps its old value when a reply fails or has an error.
     */
    int archiveListSizeForLoadMore = 0;
    LinearLayoutManager llm;
    /**
     * Set when a swipe or load-more starts and cleared once a reply arrives. While it is set, the
     * exception path in onResponse does not hide the loader.
     */
    boolean hideLoaderonSWipe = false;
    /**
     * Marks a reload started by a swipe. The next successful reply then empties every list before
     * parsing, even when the new page is empty.
     */
    boolean isSwifeRefresh = false;
    /**
     * Builds the views and adapters, then asks for page 1. The first call passes no clear flag and
     * no loader, because the lists are still empty and the swipe or load-more footer shows
     * progress.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_archive, null);
        appData = (ApplicationData) getActivity().getApplication();
        init();
        setupArchiveView();
        componentEvents();
        getArchiveData(pageNoArchive, false,false);
        return rootView;
    }
    private void init() {
        progressIndicator = DialogLoadingIndicator.getInstance();
        swipeRefresh = rootView.findViewById(R.id.swipeRefresh);
        rvArchive = rootView.findViewById(R.id.rv_archive);
        rlEmptyLayout = rootView.findViewById(R.id.rl_emptyLayout);
        ((MainActivity)getContext()).et_Search.setVisibility(View.GONE);
         // The title bar belongs to the activity, so it is looked up there rather than in
         // rootView.
         mtitleText=((TextViewPlusBold)(getActivity().findViewById(R.id.titlebar_title_textview)));
        mtitleText.setVisibility(View.VISIBLE);
    }
    /**
     * The swipe listener forces a page-1 reload. The scroll listener keeps the restore position
     * current and closes any open swipe row.
     */
    private void componentEvents() {
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(true);
                // This flag makes onResponse clear the old rows when the refreshed page arrives,
                // before it checks whether that page is empty.
                isSwifeRefresh = true;
                ApplicationData.isupdateInbox = true;//set inbox Flag to true to fetch latest inbox data
                // A refresh always starts again at page 1 and passes clearArchArraylist true, so
                // the category lists do not collect duplicates.
                pageNoArchive = 1;
                hideLoaderonSWipe = true;
                getArchiveData(pageNoArchive,true,false);
            }
        });
        rvArchive.addOnScrollListener(new RecyclerView.OnScrollListener(){
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                // Any row left swiped open is closed as soon as the list moves.
                adapterArchive.closeSwipeLayout();
                //store the first visible item so the scroll position can be restored
                LinearLayoutManager manager = (LinearLayoutManager) rvArchive.getLayoutManager();
                displayedposition = manager.findFirstVisibleItemPosition();
            }
        });
    }
    /**
     * Creates a new ArchiveAdapter and load-more wrapper around the same listArchiveRows and
     * attaches them to the RecyclerView. It runs in onCreateView, after each page that has items,
     * and from showEmptyArchive, so the adapter is rebuilt each time the rows change.
     */
    private void setupArchiveView(){
        adapterArchive = new ArchiveAdapter(getContext(), listArchiveRows, this);
        // The wrapper adds the loading and finished footer rows and calls back onLoadMore when the
        // list is scrolled to its end.
        autoLoadMoreAdapterArchive = new AutoLoadMoreAdapter(getActivity(), adapterArchive);
        autoLoadMoreAdapterArchive.setConfig(new AutoLoadMoreConfig.Builder()
                .loadingView(R.layout.loading_custom_load_more_view)
                .loadFinishView(R.layout.loading_custom_load_complete_view) .create());
        llm = new LinearLayoutManager(getContext());
        rvArchive.setLayoutManager(llm);
        rvArchive.setHasFixedSize(true);
        autoLoadMoreAdapterArchive.setOnLoadListener(new AutoLoadMoreAdapter.OnLoadListener() {
            // Fires when the load-more footer is tapped after a failure. It steps the page like
            // onLoadMore does, but leaves hideLoaderonSWipe alone.
            @Override
            public void onRetry() {
                if (loadMoreArchive) {
                    loadMoreArchive = false;
                    pageNoArchive++;
                    getArchiveData(pageNoArchive,false,false);
                }
            }

            @Override
            public void onLoadMore() {
                // loadMoreArchive is cleared before the request so that repeated load-more
                // callbacks during a pending call do not bump the page twice. It is set again in
                // onResponse, from the page size, or in onFailure.
                if (loadMoreArchive) {
                    loadMoreArchive = false;
                    pageNoArchive++;
                    hideLoaderonSWipe = true;
                    getArchiveData(pageNoArchive,false,false);
                }
            }
        });
        // After this call the RecyclerView's adapter is the wrapper, which is why other methods
        // refresh it through rvArchive.getAdapter().
        rvArchive.setAdapter(autoLoadMoreAdapterArchive);
                try {
                    // Restores the saved first-visible position after the adapter is rebuilt. The
                    // second argument is a pixel offset from the top, and here it is the row
                    // count: with 20 rows, the saved row is placed 20 pixels down.
                    if (listArchiveRows != null && listArchiveRows.size() > 0) {
                        llm = (LinearLayoutManager) rvArchive.getLayoutManager();
                        llm.scrollToPositionWithOffset(displayedposition, listArchiveRows.size());

                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // listArchiveRows is created at declaration and only cleared after that. So this
                // branch hides the empty layout, and callers that want it shown must set it
                // visible after this method returns.
                if(listArchiveRows==null){
                    rlEmptyLayout.setVisibility(View.VISIBLE);
                    rvArchive.setVisibility(View.GONE);
                }else {
                    rlEmptyLayout.setVisibility(View.GONE);
                    rvArchive.setVisibility(View.VISIBLE);
                }
    }
    /**
     * Empties all lists and rebuilds the adapter before it shows the empty layout. The order
     * matters, because setupArchiveView sets the empty layout to GONE, and the final VISIBLE here
     * has to come after it.
     */
    private void showEmptyArchive(){
        clearArchiveArrayList();
        setupArchiveView();
        pageNoArchive = 1;
        rlEmptyLayout.setVisibility(View.GONE);
        rlEmptyLayout.setVisibility(View.VISIBLE);
    }
    private void hideEmptyArchive(){
        rlEmptyLayout.setVisibility(View.VISIBLE);
        rlEmptyLayout.setVisibility(View.GONE);
    }
    /**
     * Writes the inbox count to badge 0 and the archive count to badge 1, using the static counts
     * from the last reply. A count of 0 or less passes null, which takes the badge text away.
     */
    private void setTabCount(){
        if(ApplicationData.inbxCnt > 0){
            ((MainActivity)getContext()).tabLayout.setBadgeText(0, String.valueOf(ApplicationData.inbxCnt));
        }else {
            ((MainActivity)getContext()).tabLayout.setBadgeText(0, null);
        }
        if(ApplicationData.archiveCnt > 0){
            ((MainActivity)getContext()).tabLayout.setBadgeText(1, String.valueOf(ApplicationData.archiveCnt));
        }else {
            ((MainActivity)getContext()).tabLayout.setBadgeText(1, null);
        }
    }
    //------------------------------------------ Get Archive API Data --------------------------------------------------
    private JsonObject createJsonObjectArchive(int pageNo) {
        // Builds the GetInbox request body with IsArchive true for the given page. The customer id
        // comes from preferences, the GUID is decrypted from preferences, and the device time is
        // formatted as yyyy-MM-dd HH:mm:ss in the default time zone.
        JsonObject paramObject = new JsonObject();
        try {
            int customerId = StoreSharePreference.SSP().getInt("CustomerID");
            String guid = Utils.decrypt(StoreSharePreference.SSP().getString("SecurityKeyGUID"));
            String mobileDate = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(Calendar.getInstance().getTime());
            JsonObject objGetInboxInputVO = new JsonObject();
            objGetInboxInputVO.addProperty("CustomerID", customerId);
            objGetInboxInputVO.addProperty("IsArchive", true);
            objGetInboxInputVO.addProperty("PageNo", pageNo);
            objGetInboxInputVO.addProperty("GUID", guid);
            objGetInboxInputVO.addProperty("OS", ConstantsValues.OS_ANDROID);
            objGetInboxInputVO.addProperty("Mobiledate", mobileDate);
            paramObject.add("objGetInboxInputVO", objGetInboxInputVO);
            // The body is kept in jsonString so that failures reported later in the callbacks can
            // log the request that caused them.
            jsonString = paramObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Utils.sendCustomerAppErrorLog(getActivity(), "GetInbox", jsonString, e.toString());
        }
        // If building fails partway, the error is logged and the object is returned as it stands,
        // possibly without objGetInboxInputVO. The call is sent anyway.
        return paramObject;
    }
    /**
     * Fetches one archive page and merges it into the sections. clearArchArraylist empties the
     * lists before a non-empty page is parsed. isDialog shows the blocking loader, and onResponse
     * hides it again unless ApplicationData.isMainActivityLoader is set. With no connection,
     * nothing is sent and a retry snackbar is shown instead.
     */
    private void getArchiveData(final int pageNo, boolean clearArchArraylist, boolean isDialog) {
        if (InternetConnection.checkConnection(getContext())) {
            if(isDialog){
                showDialog();
            }
            // The call is queued, so the response runs later on the callback thread, after this
            // method has returned.
            Call<ResponseBody> callGetInboxData = RetroClient.getApiService(getActivity()).getInboxData(createJsonObjectArchive(pageNo));
            callGetInboxData.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (!ApplicationData.isMainActivityLoader)
                            dismissDialog();
                        // The flag is reset as soon as any reply arrives, so a parse exception
                        // further down can still hide the loader.
                        hideLoaderonSWipe = false;
                        if (response.isSuccessful()) {
                            String jsonReponse = response.body().string();
                            JSONObject jsonObject = new JSONObject(jsonReponse);
                            // Success false skips all list changes and goes to the Errors branch.
                            // The shared code after the try still runs.
                            boolean success = jsonObject.getBoolean("Success");
                            if (success) {
                                // A swipe reload clears here, before the empty check. So a refresh
                                // that brings back no items still leaves the lists empty and
                                // reaches showEmptyArchive, because the page number is 1.
                                if (isSwifeRefresh){
                                    isSwifeRefresh = false;
                                    clearArchiveArrayList();
                                }
                                // The counts are applied on every successful reply, even when the
                                // page holds no items.
                                int archiveCnt = jsonObject.getInt("ArchivedCount");
                                int inbxCnt = jsonObject.getInt("InboxCount");
                                ApplicationData.inbxCnt = inbxCnt;
                                ApplicationData.archiveCnt = archiveCnt;
                                setTabCount();
                                String lastUpdatedDate = jsonObject.getString("LastUpdatedDate");
                                JSONArray lstInbox = jsonObject.getJSONArray("lstInbox");
                                // The raw item count is recorded before the empty check. An empty
                                // page sets it to 0, which closes load-more below.
                                archiveListSizeForLoadMore = lstInbox.length();
                                // getJSONArray throws if lstInbox is missing, so the null test
                                // never decides anything. In practice only the length does.
                                if(lstInbox != null && lstInbox.length() > 0){
                                    // This clear applies only when the page has items, so an empty
                                    // reply to a clearing reload keeps the old rows unless the
                                    // empty branch runs.
                                    if (clearArchArraylist){
                                        clearArchiveArrayList();
                                    }
                                    dialogueCategories.clear();
                                    for (int i = 0; i < lstInbox.length(); i++) {
                                        JSONObject object = lstInbox.getJSONObject(i);
                                        int CaseCommunicationId = object.getInt("CaseCommunicationId");
                                        int CaseID = object.getInt("CaseID");
                                        int CaseOwner = object.getInt("CaseOwner");
                                        int CorpNo = object.getInt("MainCorpNo");
                                        String DeptName = object.getString("DeptName");
                                        String Description = object.getString("Description");
                                        int DialogueCategory = object.getInt("DialogueCategory");
                                        int DialogueType = object.getInt("DialogueType");
                                        // Fields read with opt methods fall back to an empty
                                        // string, false or 0 when they are missing. Fields read
                                        // with get methods throw, which abandons the whole page
                                        // through the outer catch.
                                        String DialougeAge = object.optString("DialougeAge");
                                        int FeedbackScore = object.getInt("FeedbackScore");
                                        boolean IsArchived = object.getBoolean("IsArchived");
                                        boolean isReplyEnabled = object.getBoolean("isReplyEnabled");
                                        boolean IsUpdated = object.getBoolean("IsUpdated");
                                        boolean IsFeedback = object.optBoolean("IsFeedback");
                                        String LastUpdateDate = object.getString("LastUpdateDate");
                                        int MergeDialogueCaseID = object.getInt("MergeDialogueCaseID");
                                        int Status = object.getInt("Status");
                                        String Title = object.getString("Title");
                                        String Time = object.getString("Time");
                                        int SubmissionType = object.getInt("SubmissionType");
                                        int CaseEntryPoint = object.optInt("CaseEntryPoint");
                                        String Date = object.optString("Date");
                                        boolean IsRTL = object.optBoolean("isRTL");

                                        InboxObject inboxObj = new InboxObject();
                                        inboxObj.setCaseCommunicationId(CaseCommunicationId);
                                        inboxObj.setCaseID(CaseID);
                                        inboxObj.setCaseOwner(CaseOwner);
                                        inboxObj.setCorpNo(CorpNo);
                                        inboxObj.setDeptName(DeptName);
                                        inboxObj.setDialogDescription(Description);
                                        inboxObj.setDialogueCategory(DialogueCategory);
                                        inboxObj.setDialogType(DialogueType);
                                        inboxObj.setDialogAge(DialougeAge);
                                        inboxObj.setFeedbackScore(FeedbackScore);
                                        inboxObj.setIsArchived(IsArchived);
                                        inboxObj.setIsReplyEnabled(isReplyEnabled);
                                        inboxObj.setIsUpdated(IsUpdated);
                                        inboxObj.setLastUpdateDate(LastUpdateDate);
                                        inboxObj.setMergeDialogueCaseID(MergeDialogueCaseID);
                                        inboxObj.setDialogStatus(Status);
                                        inboxObj.setDialogTitle(Title);
                                        inboxObj.setFeedback(IsFeedback);
                                        inboxObj.setTime(Time);
                                        inboxObj.setSubmissionType(SubmissionType);
                                        inboxObj.setCaseEntryPoint(CaseEntryPoint);
                                        inboxObj.setDate(Date);
                                        inboxObj.setIsRTL(IsRTL);

                                        // Every category is recorded here, but only values 1 to 8
                                        // go into a list. An item with any other value gets no
                                        // section and is not shown.
                                        dialogueCategories.add(DialogueCategory);
                                        if (DialogueCategory == 1) {
                                            listArchiveDialoguesToday.add(inboxObj);
                                        } else if (DialogueCategory == 2) {
                                            listArchiveDialoguesYesterday.add(inboxObj);
                                        } else if (DialogueCategory == 3) {
                                            listArchiveDialoguesEarlierWeek.add(inboxObj);
                                        } else if (DialogueCategory == 4) {
                                            listArchiveDialoguesLastWeek.add(inboxObj);
                                        } else if (DialogueCategory == 5) {
                                            listArchiveDialoguesEarlierMonth.add(inboxObj);
                                        } else if (DialogueCategory == 6) {
                                            listArchiveDialoguesLastMonth.add(inboxObj);
                                        } else if (DialogueCategory == 7) {
                                            listArchiveDialoguesEarlierYear.add(inboxObj);
                                        } else if (DialogueCategory == 8) {
                                            listArchiveDialoguesLongTimeAgo.add(inboxObj);
                                        }
                                    }

                                    // The LinkedHashSet removes repeats and keeps first-seen
                                    // order. For example, page categories 3, 1, 3, 1 become 3, 1.
                                    LinkedHashSet<Integer> hashSet = new LinkedHashSet<>(dialogueCategories);
                                    ArrayList<Integer> listWithoutDuplicates = new ArrayList<>(hashSet);
                                    Log.e("","" + listArchiveSectionDialogues.size());
                                    // Adds a section only for a category that has none yet. The
                                    // existing section already holds the category list that was
                                    // just appended to. For example, page 1 with categories 1, 1,
                                    // 3 makes Today and Earlier This Week. Page 2 with categories
                                    // 3, 5 adds only Earlier This Month, and its category-3 item
                                    // appears under the existing Earlier This Week.
                                    for (int i = 0; i < listWithoutDuplicates.size(); i++) {
                                        boolean IsSecExist = false;
                                        Inbox_SectionObject inbox_sectionObject = new Inbox_SectionObject();
                                        for (int j = 0; j < listArchiveSectionDialogues.size(); j++) {
                                            int cat_id = listArchiveSectionDialogues.get(j).getSecID();
                                            if (cat_id == listWithoutDuplicates.get(i)) {
                                                IsSecExist = true;
                                            }
                                        }
                                        if (IsSecExist == false) {
                                            // Sections are appended as their category first turns
                                            // up, not sorted by category number. If a later page
                                            // brings an earlier category, its section still goes
                                            // to the end.
                                            switch (listWithoutDuplicates.get(i)) {
                                                case 1:
                                                    inbox_sectionObject.setSection("Today");
                                                    inbox_sectionObject.setInboxObj(listArchiveDialoguesToday);
                                                    inbox_sectionObject.setSecID(1);
                                                    listArchiveSectionDialogues.add(inbox_sectionObject);
                                                    break;
                                                case 2:
                                                    inbox_sectionObject.setSection("Yesterday");
                                                    inbox_sectionObject.setInboxObj(listArchiveDialoguesYesterday);
                                                    inbox_sectionObject.setSecID(2);
                                                    listArchiveSectionDialogues.add(inbox_sectionObject);
                                                    break;
                                                case 3:
                                                    inbox_sectionObject.setSection("Earlier This Week");
                                                    inbox_sectionObject.setInboxObj(listArchiveDialoguesEarlierWeek);
                                                    inbox_sectionObject.setSecID(3);
                                                    listArchiveSectionDialogues.add(inbox_sectionObject);
                                                    break;
                                                case 4:
                                                    inbox_sectionObject.setSection("Last Week");
                                                    inbox_sectionObject.setInboxObj(listArchiveDialoguesLastWeek);
                                                    inbox_sectionObject.setSecID(4);
                                                    listArchiveSectionDialogues.add(inbox_sectionObject);
                                                    break;
                                                case 5:
                                                    inbox_sectionObject.setSection("Earlier This Month");
                                                    inbox_sectionObject.setInboxObj(listArchiveDialoguesEarlierMonth);
                                                    inbox_sectionObject.setSecID(5);
                                                    listArchiveSectionDialogues.add(inbox_sectionObject);
                                                    break;
                                                case 6:
                                                    inbox_sectionObject.setSection("Last Month");
                                                    inbox_sectionObject.setInboxObj(listArchiveDialoguesLastMonth);
                                                    inbox_sectionObject.setSecID(6);
                                                    listArchiveSectionDialogues.add(inbox_sectionObject);
                                                    break;
                                                case 7:
                                                    inbox_sectionObject.setSection("Earlier This Year");
                                                    inbox_sectionObject.setInboxObj(listArchiveDialoguesEarlierYear);
                                                    inbox_sectionObject.setSecID(7);
                                                    listArchiveSectionDialogues.add(inbox_sectionObject);
                                                    break;
                                                case 8:
                                                    inbox_sectionObject.setSection("A Long Time Ago");
                                                    inbox_sectionObject.setInboxObj(listArchiveDialoguesLongTimeAgo);
                                                    inbox_sectionObject.setSecID(8);
                                                    listArchiveSectionDialogues.add(inbox_sectionObject);
                                                    break;
                                            }
                                        }
                                    }

                                    //------------------------------- setup archive Recycler view with Load More with sticky Header setup ---------------------------------------------------
                                    try {
                                        // The flat rows are rebuilt from all sections on every
                                        // page, so each page redraws everything loaded so far, not
                                        // just the new items.
                                        listArchiveRows.clear();
                                        for (int k = 0; k < listArchiveSectionDialogues.size(); k++) {
                                            // Each section starts with a header row. The section
                                            // title is stored in DeptName, and the other fields
                                            // are copied from the section's first item.
                                            InboxObject header = new InboxObject();
                                            header.setDeptName(listArchiveSectionDialogues.get(k).getSection());
                                            // get(0) needs every section list to be non-empty. If
                                            // one is empty, the exception is caught here and the
                                            // rows stop at that section.
                                            header.setTime(listArchiveSectionDialogues.get(k).getInboxObj().get(0).getTime());
                                            header.setCaseCommunicationId(listArchiveSectionDialogues.get(k).getInboxObj().get(0).getCaseCommunicationId());
                                            header.setCaseID(listArchiveSectionDialogues.get(k).getInboxObj().get(0).getCaseID());
                                            header.setCaseOwner(listArchiveSectionDialogues.get(k).getInboxObj().get(0).getCaseOwner());
                                            header.setCorpNo(listArchiveSectionDialogues.get(k).getInboxObj().get(0).getCorpNo());
                                            header.setDialogAge(listArchiveSectionDialogues.get(k).getInboxObj().get(0).getDialogAge());
                                            header.setDialogDescription(listArchiveSectionDialogues.get(k).getInboxObj().get(0).getDialogDescription());
                                            header.setDialogStatus(listArchiveSectionDialogues.get(k).getInboxObj().get(0).getDialogStatus());
                                            header.setDialogTitle(listArchiveSectionDialogues.get(k).getInboxObj().get(0).getDialogTitle());
                                            header.setDialogType(listArchiveSectionDialogues.get(k).getInboxObj().get(0).getDialogType());
                                            header.setDialogueCategory(listArchiveSectionDialogues.get(k).getInboxObj().get(0).getDialogueCategory());
                                            header.setFeedback(listArchiveSectionDialogues.get(k).getInboxObj().get(0).isFeedback());
                                            header.setIsUpdated(listArchiveSectionDialogues.get(k).getInboxObj().get(0).getIsUpdated());
                                            header.setSubmissionType(listArchiveSectionDialogues.get(k).getInboxObj().get(0).getSubmissionType());
                                            header.setDate(listArchiveSectionDialogues.get(k).getInboxObj().get(0).getDate());
                                            listArchiveRows.add(header);
                                            // The section's items follow its header. With sections
                                            // Today (2 items) and Last Week (1 item), the rows are
                                            // header, item, item, header, item.
                                            listArchiveRows.addAll(listArchiveSectionDialogues.get(k).getInboxObj());
                                            Log.e("","" + listArchiveRows.size());
                                        }
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                    //---------------------------------------------------------------------------------------------------------------------------------------------------
                                    Log.e("","" + listArchiveSectionDialogues.size());
                                    // The adapter is rebuilt around the refreshed rows, and the
                                    // scroll position saved by the scroll listener is restored.
                                    setupArchiveView();
                                }else {
                                    // An empty page shows the empty layout on a first page, or
                                    // when no sections exist. An empty later page leaves the rows
                                    // as they are and only closes load-more below.
                                    if(listArchiveSectionDialogues == null || listArchiveSectionDialogues.size() <= 0  || pageNoArchive <= 1){
                                        showEmptyArchive();//show empty layout
                                    }
                                }
                            } else {//error occur
                                JSONArray errorArray = jsonObject.getJSONArray("Errors");
                                String errorMsg = getErrorDescription(errorArray);
                                // The user sees a generic archive message. The server's first
                                // error description goes only into the error log.
                                showSnackBarErrorMsg(getResources().getString(R.string.archive_failed));
                                Utils.sendCustomerAppErrorLog(getActivity(), "GetInbox", jsonString, errorMsg);
                            }
                        } else {
                            showSnackBarErrorMsg(getResources().getString(R.string.something_went_wrong));
                        }
                    } catch (Exception e) {
                        // With hideLoaderonSWipe already reset at the top of onResponse, this
                        // depends only on isMainActivityLoader.
                        if (!ApplicationData.isMainActivityLoader && !hideLoaderonSWipe)
                            dismissDialog();
                        e.printStackTrace();
                        Utils.sendCustomerAppErrorLog(getActivity(), "GetInbox", jsonString, e.toString());
                    }
                    // Runs on every reply, whatever happened inside the try.
                    if (!ApplicationData.isMainActivityLoader)
                        dismissDialog();
                    // A page with fewer than 15 items is taken as the last page: load-more is
                    // turned off and the footer shows completion. With 15 or more, the guard is
                    // raised again so that the next scroll to the end asks for the next page.
                    if (archiveListSizeForLoadMore < 15) {
                        loadMoreArchive = false;
                        autoLoadMoreAdapterArchive.showLoadComplete();
                    } else {
                        loadMoreArchive = true;
                        autoLoadMoreAdapterArchive.showLoadMore();
                        autoLoadMoreAdapterArchive.finishLoading();
                    }

                    // Resetting the swipe flag here also covers error replies, so a later reply
                    // does not clear the lists by mistake.
                    swipeRefresh.setRefreshing(false);
                    isSwifeRefresh = false;
                    autoLoadMoreAdapterArchive.finishLoading();
                    // Refreshes the wrapper currently attached, which is the one built in the
                    // latest setupArchiveView.
                    rvArchive.getAdapter().notifyDataSetChanged();
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {

                    // After a failed load-more the page number is stepped back and the guard
                    // raised, so that the next load-more or retry asks for the same page that
                    // failed. A page-1 load made no step and keeps its page.
                    if (pageNo > 1) {
                        // Only a call for page 2 or later stepped the page up, so only that case
                        // is undone here.
                        pageNoArchive--;
                        loadMoreArchive = true;
                    }
                    // The swipe spinner and the load-more footer are stopped first. That way they
                    // do not keep spinning if showing the error then fails.
                    swipeRefresh.setRefreshing(false);
                    isSwifeRefresh = false;
                    autoLoadMoreAdapterArchive.finishLoading();
                    try {
                        dismissDialog();
                        showSnackBarErrorMsg(getResources().getString(R.string.server_conn_lost));
                        t.printStackTrace();
                        Utils.sendCustomerAppErrorLog(getActivity(), "GetInbox", jsonString, t.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // The snackbar stays until acted on. Retry asks again for the current page with the
            // same loader flag, but without a clear. It is anchored to the activity's content,
            // because rootView has no parent yet when onCreateView asks for the first page.
            Snackbar.make(getActivity().findViewById(android.R.id.content), getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // isDialog is captured from this call, so the retry shows the loader
                            // only if the original request did.
                            getArchiveData(pageNoArchive,false,isDialog);
                        }
                    }).setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText)).show();
        }
    }
    //==================================================================================================

    //------------------------------------------ Un-Archive Dialogue ----------------------------------------------------------
    private JsonObject createJsonObject_UnArchiveDialogue(int CaseId) {
        // Builds the archive call's body with isArchived false for one case. The customer id comes
        // from userDetails, or from preferences when userDetails holds 0.
        JsonObject paramObject = new JsonObject();
        try {
            int customerId = appData.userDetails.getCustomerID() == 0? StoreSharePreference.SSP().getInt("CustomerID"):appData.userDetails.getCustomerID();
            String gUID = Utils.decrypt(StoreSharePreference.SSP().getString("SecurityKeyGUID"));
            JsonObject objArchiveDialogueInputVO = new JsonObject();
            objArchiveDialogueInputVO.addProperty("CustomerID", customerId);
            objArchiveDialogueInputVO.addProperty("CaseId", CaseId);
            objArchiveDialogueInputVO.addProperty("isArchived", false);
            objArchiveDialogueInputVO.addProperty("GUID", gUID);
            objArchiveDialogueInputVO.addProperty("OS", ConstantsValues.OS_ANDROID);
            paramObject.add("objArchiveDialogueInputVO", objArchiveDialogueInputVO);
            jsonString = paramObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Utils.sendCustomerAppErrorLog(getActivity(), "ArchiveDialogue", jsonString,e.toString());
        }
        return paramObject;
    }
    /**
     * Moves one dialogue back out of the archive, then reloads page 1 with a clear. The loader
     * shown here is not hidden on success; it is left for the reload's onResponse to hide. With no
     * connection, a retry snackbar repeats the whole call.
     */
    public void unArchiveDialogue(final int CaseId) {
        if (InternetConnection.checkConnection(getContext())) {
            showDialog();
            Call<ResponseBody> callArchiveDialogue = RetroClient.getApiService(getActivity()).archiveDialogue(createJsonObject_UnArchiveDialogue(CaseId));
            callArchiveDialogue.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            String jsonReponse = response.body().string();
                            JSONObject jsonObject = new JSONObject(jsonReponse);
                            boolean success = jsonObject.getBoolean("Success");
                            if (success) {
                                // The inbox is flagged for reload so that it picks up the dialogue
                                // that just came back.
                                ApplicationData.isupdateInbox = true;//set inbox Flag to true to fetch latest inbox data
                                pageNoArchive = 1;
                                // The reload is called without its own loader flag, so it reuses
                                // the loader that is already showing.
                                getArchiveData(pageNoArchive, true, false);
                            } else {
                                dismissDialog();
                                JSONArray errorArray = jsonObject.getJSONArray("Errors");
                                // An error reply with an empty Errors array hides the loader and
                                // shows nothing. getErrorDescription would throw on an empty
                                // array.
                                if(errorArray.length() > 0){
                                    String errorMsg = getErrorDescription(errorArray);
                                    showSnackBarErrorMsg(errorMsg);
                                    Utils.sendCustomerAppErrorLog(getActivity(), "ArchiveDialogue", jsonString, errorMsg);
                                }
                            }
                        } else {
                            dismissDialog();
                            showSnackBarErrorMsg(getResources().getString(R.string.something_went_wrong));
                        }

                    } catch (Exception e) {
                        dismissDialog();
                        e.printStackTrace();
                        Utils.sendCustomerAppErrorLog(getActivity(), "ArchiveDialogue", jsonString,e.toString());
                    }

                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // The same cleanup as a failed page load, but the page number and the
                    // load-more guard are not touched.
                    swipeRefresh.setRefreshing(false);
                    autoLoadMoreAdapterArchive.finishLoading();
                    try {
                        dismissDialog();
                        showSnackBarErrorMsg(getResources().getString(R.string.server_conn_lost));
                        t.printStackTrace();
                        Utils.sendCustomerAppErrorLog(getActivity(), "ArchiveDialogue", jsonString, t.toString());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            // Anchored to rootView, which is attached by now, since this is reached from the list
            // rather than from onCreateView.
            Snackbar.make(rootView, getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            unArchiveDialogue(CaseId);
                        }
                    }).setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText)).show();
        }
    }
    //=============================================================================================================================

    private String getErrorDescription(JSONArray errorArray) throws JSONException {
        // Only the first error is used. The array must have at least one entry, and that entry
        // must hold both ErrorCode and ErrorDescription, or a JSONException is thrown.
        JSONObject errorObj = errorArray.getJSONObject(0);
        String errorCode = errorObj.getString("ErrorCode");

        return errorObj.getString("ErrorDescription"); //to show Single Error msg. coming from backend
    }
    public void showSnackBarErrorMsg(String message) {
        // The snackbar is anchored to rootView, so it can only be used once the fragment's view
        // exists.
        Snackbar.make(rootView, message, Snackbar.LENGTH_LONG).show();
    }
    public void showSnackBarErrorMsgWithButton(String message) {
        // The OK action has an empty handler. Clicking a Snackbar action dismisses it, so the
        // button only closes the message.
        Snackbar.make(rootView, message, Snackbar.LENGTH_INDEFINITE)
                .setAction("OK", new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                    }
                }).setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText)).show();
    }
    public void showDialog() {
        progressIndicator.showProgress(getActivity());
    }
    /**
     * progressIndicator is set in init, so this check matters only for calls made before
     * onCreateView.
     */
    public void dismissDialog() {
        if (progressIndicator != null) {
            progressIndicator.hideProgress();
        }
    }
    /**
     * Empties the sections, the flat rows and all eight category lists together. Sections hold
     * references to the category lists, so clearing only some of them would leave stale items
     * visible.
     */
    private void clearArchiveArrayList() {
        listArchiveSectionDialogues.clear();
        listArchiveRows.clear();
        listArchiveDialoguesToday.clear();
        listArchiveDialoguesYesterday.clear();
        listArchiveDialoguesEarlierWeek.clear();
        listArchiveDialoguesLastWeek.clear();
        listArchiveDialoguesEarlierMonth.clear();
        listArchiveDialoguesLastMonth.clear();
        listArchiveDialoguesEarlierYear.clear();
        listArchiveDialoguesLongTimeAgo.clear();
    }
    /**
     * Redraws the list and badges on every result, then reloads page 1 with the loader for a
     * successful feedback or an updated dialogue.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        //archive Adapter
        if(adapterArchive != null){
            // adapterArchive is non-null only after setupArchiveView, so this skips the redraw
            // before the view exists.
            rvArchive.getAdapter().notifyDataSetChanged();
        }
        setTabCount();
        switch (requestCode) {
            case FROM_FEEDBACK_ARCHIVE://requestCode From feedBack
                if (data != null && data.hasExtra("CaseId") && data.hasExtra("FeedBackScore")) {
                    int feedBackScore = data.getIntExtra("FeedBackScore",0);
                    // Only a positive score counts as a submitted feedback. A missing score reads
                    // as 0 and triggers no reload.
                    if(feedBackScore > 0){//Success
                        pageNoArchive = 1;
                        getArchiveData(pageNoArchive,true, true);
                    }
                }
                break;
            case DIALOG_DETAILS_ARCHIVE:
                if(data !=null && data.hasExtra("updateInbox")){
                    boolean updateInbox = data.getBooleanExtra("updateInbox", false);
                    if(updateInbox){
                        pageNoArchive = 1;
                        // The clear flag repeats the updateInbox extra, which is always true at
                        // this point, so the reload always clears the lists.
                        getArchiveData(pageNoArchive,data.getBooleanExtra("updateInbox", false), true);
                    }
                }
                break;
        }
    }
    /**
     * Clears the pending-archive flag before it reloads. That way setMenuVisibility does not start
     * a second reload when the tab shows.
     */
    public void onRefreshInboxList() {
        ApplicationData.isupdateArchive = false;
        pageNoArchive = 1;
        getArchiveData(pageNoArchive, true, true);
    }
    /**
     * Safe to call before the view is built, because the adapter is checked for null.
     */
    public void closeSwipeLayout(){
        if(adapterArchive != null){
            adapterArchive.closeSwipeLayout();
        }
    }
    /**
     * Runs when the tab's visibility changes. It records in ApplicationData.isInboxVisible whether
     * the other tab is now the shown one.
     */
    @Override
    public void setMenuVisibility(final boolean visible) {
        super.setMenuVisibility(visible);
        if (visible) {
            // A reload that was flagged while the tab was hidden runs once, when the tab becomes
            // visible, and the flag is cleared first so it does not repeat.
            ApplicationData.isInboxVisible = false;
            if (ApplicationData.isupdateArchive) {
                ApplicationData.isupdateArchive = false;
                pageNoArchive = 1;
                getArchiveData(pageNoArchive, true, true);
            }
        } else {
            // When the tab is hidden, the list is redrawn, but only after the adapter exists.
            ApplicationData.isInboxVisible = true;
            if(adapterArchive != null){
                rvArchive.getAdapter().notifyDataSetChanged();
            }
        }
    }
}
