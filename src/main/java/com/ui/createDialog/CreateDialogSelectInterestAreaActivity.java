/*
 * Lets the user pick an interest area to start a dialog from. On create it fetches all landing
 * pages with one Retrofit call and parses the JSON into landing pages, their categories and each
 * category's interest areas. The result goes into the shared ApplicationData.landingPagesList and
 * is shown through SendToAdapter, and every category is also collected into one flat list. The
 * toolbar's action button opens a search screen with that flat list, and the search result picks
 * either the custom dialog screen or the regular dialog screen, which also receives the language
 * held in static fields. Back, the close icon, the error dialog's OK button and the return from
 * the custom dialog all start MainActivity and close this screen with finishAffinity, while the
 * list's scroll position is saved in onPause and restored in onResume through static fields.
 */
package com.ui.createDialog;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adapter.ItemAdapter;
import com.adapter.SendToAdapter;
import com.commons.ApplicationData;
import com.commons.ConstantsValues;
import com.controls.TextViewPlusBold;
import com.galbeRen.DialogLoadingIndicator;
import com.galbeRen.DialogueErrorMsg;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.interfaces.ErrorMsgInterface;
import com.syvonex.R;
import com.tordavex.CreateDialogLandingPageObject;
import com.tordavex.CreateDlg_CategoryPageObject;
import com.tordavex.CreateDlg_InterestAreaPageObject;
import com.tordavex.LanguageObject;
import com.services.retrofit.RetroClient;
import com.ui.MainActivity;
import com.utils.InternetConnection;
import com.utils.StoreSharePreference;
import com.utils.Utils;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Implements ErrorMsgInterface so the error dialog shown for a failed response can call back into
 * this activity.
 */
public class CreateDialogSelectInterestAreaActivity extends AppCompatActivity implements ErrorMsgInterface {
    ApplicationData appData;
    ImageView mTitleBarBackImg;
    /**
     * Toolbar action view; setupToolBar turns it into a search icon that opens the search screen,
     * and a language pick writes the language name into its text.
     */
    public TextViewPlusBold mTitleBarNext;
    TextView tvToolbarTitle;
    View toolbar;
    SendToAdapter adapter;
    public RecyclerView districtRecyclerView;
    LinearLayoutManager linearLayoutManager;
    /**
     * Request code for the custom dialog screen; any result for it sends the user on to
     * MainActivity.
     */
    public static final int GOTO_CREATECUSTOMDIALOG = 20;
    /**
     * Request code for the search screen, whose result carries the chosen interest area and its
     * details.
     */
    public static final int GOTO_SEARCH = 30;
    LinearLayout ll_RootLayout_SelectIntArea;
    /**
     * Read from the launching intent and stays false when that extra is absent.
     */
    public boolean backFromCreateDialog = false;
    /**
     * JSON text of the landing page request, attached to every error log for that call; it is
     * assigned only once the whole request object has been built.
     */
    String strLoggerRequest;
    /**
     * Flat list of every category across all landing pages, filled in the response handler and
     * passed whole to the search screen; each instance starts with it empty and it is only
     * appended to.
     */
    ArrayList<CreateDlg_CategoryPageObject> categoriesForExpandableView = new ArrayList<>();
    DialogLoadingIndicator progressIndicator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createdialogselectinterestarea);

        appData = (ApplicationData) getApplication();


        Intent intent = getIntent();

        if (intent.hasExtra("backFromCreateDialog"))
            backFromCreateDialog = intent.getBooleanExtra("backFromCreateDialog", false);

        // Order matters: the fetch uses the progress indicator, recycler and snackbar root set by
        // initialization, componentEvent needs the behavior found there, and clickEvents needs the
        // toolbar views found by setupToolBar.
        initialization();
        interestAreaAndLanguageCall();
        setupToolBar();
        componentEvent();
        clickEvents();
    }

    private void interestAreaAndLanguageCall() {

        // Emptying the shared list first means no stale pages are seen while the request runs, and
        // the list stays empty if the request fails.
        ApplicationData.landingPagesList.clear();
        getAllLandingPageData();
    }

    private void setupToolBar() {
        toolbar = findViewById(R.id.toolbar);
        tvToolbarTitle = findViewById(R.id.titlebar_title_textview);
        tvToolbarTitle.setText(getResources().getString(R.string.selectInterestAreaTitle));
        mTitleBarBackImg = (ImageView) findViewById(R.id.titlebar_back_Image);
        mTitleBarBackImg.setImageResource(R.drawable.ic_close);
        mTitleBarNext = (TextViewPlusBold) findViewById(R.id.action);
        // The action view shows no text, only the search icon drawn to its left.
        mTitleBarNext.setText("");
        mTitleBarNext.setCompoundDrawablesWithIntrinsicBounds(R.drawable.ic_search_blue, 0, 0, 0);
        // languageText resets to English on every create, but the static languageID is not touched
        // here. It keeps the last choice from any instance, or 0 before any choice. Both are
        // passed on in onActivityResult.
        languageText = "English";
    }

    void clickEvents() {
        // The close icon behaves exactly like Back, so it also leaves for MainActivity.
        mTitleBarBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        mTitleBarNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The flat category list travels inside a nested Bundle under "ARRAYLIST", itself
                // stored as the "BUNDLE" extra; if the icon is tapped before the response is
                // parsed, the list sent is empty.
                Intent returnIntent = new Intent(CreateDialogSelectInterestAreaActivity.this, CreateDialogInterestAreaSearchActivity.class);
                Bundle bundleobj = new Bundle();
                bundleobj.putSerializable("ARRAYLIST", categoriesForExpandableView);
                returnIntent.putExtra("BUNDLE", bundleobj);
                // Started for a result so onActivityResult can route the chosen interest area to
                // the right screen.
                startActivityForResult(returnIntent, GOTO_SEARCH);
                overridePendingTransition(0, R.anim.animation_slide_out_left);
            }
        });
    }

    void initialization() {

        progressIndicator = DialogLoadingIndicator.getInstance();
        toolbar = findViewById(R.id.toolbar);
        tvToolbarTitle = (TextView) findViewById(R.id.titlebar_title_textview);

        districtRecyclerView = (RecyclerView) findViewById(R.id.district_recycler);
        linearLayoutManager = new LinearLayoutManager(this, RecyclerView.VERTICAL, false);
        districtRecyclerView.setLayoutManager(linearLayoutManager);

        ll_RootLayout_SelectIntArea = findViewById(R.id.ll_rootLayout_selectIntArea);

        // Persistent bottom sheet from the layout; mBehavior starts as its behavior but is
        // replaced once the language sheet dialog is shown.
        mBottomSheet = findViewById(R.id.bottomSheet);
        mBehavior = BottomSheetBehavior.from(mBottomSheet);
    }

    void componentEvent() {
        // Only logs the persistent sheet's state changes; slide events are ignored.
        mBehavior.setBottomSheetCallback(new BottomSheetBehavior.BottomSheetCallback() {
            @Override
            public void onStateChanged(View view, int newState) {
                Log.d("TAG", "onStateChanged: " + newState);
            }

            @Override
            public void onSlide(View view, float v) {

            }
        });
    }

    /* ----------Request body for the Landing Page Data call--------- */
    private JsonObject createJsonGetAllLandingPageData() {

        // Builds a body of the shape {"objGetAllLandingPageDetailsInputVO": {CustomerID, LangID,
        // GUID, OS}}; LangID is sent as 0 here, so the static languageID never reaches this
        // request.
        JsonObject finalObject = new JsonObject();
        JsonObject object = new JsonObject();
        try {
            int customerID = StoreSharePreference.SSP().getInt("CustomerID");
            // The GUID is stored encrypted in preferences and decrypted just before it is added to
            // the request.
            String guid = Utils.decrypt(StoreSharePreference.SSP().getString("SecurityKeyGUID"));

            object.addProperty("CustomerID", customerID);
            object.addProperty("LangID", 0);
            object.addProperty("GUID", guid);
            object.addProperty("OS", ConstantsValues.OS_ANDROID);

            finalObject.add("objGetAllLandingPageDetailsInputVO", object);
            strLoggerRequest = finalObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
            Utils.sendCustomerAppErrorLog(CreateDialogSelectInterestAreaActivity.this, "GetAllLandingPageDetails", strLoggerRequest, e.toString());
        }
        return finalObject;
    }

    /* ----------Service call to get Landing Page Data--------- */
    public void getAllLandingPageData() {
        // Without a connection only a snackbar appears; the progress indicator is never shown, so
        // nothing needs dismissing.
        if (InternetConnection.checkConnection(CreateDialogSelectInterestAreaActivity.this)) {
            showDialog();

            Call<ResponseBody> call = RetroClient.getApiService(CreateDialogSelectInterestAreaActivity.this).getAllLandingPageDetails(createJsonGetAllLandingPageData());
            call.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {


                        // Any status other than 200 skips parsing entirely and shows a generic
                        // snackbar instead.
                        if ((response.code() == 200)) {

                            // A missing key read with getBoolean, getJSONArray, getInt or
                            // getString throws JSONException into the catch below, which dismisses
                            // the indicator and logs it; pages parsed before that stay in the
                            // shared list but no adapter is set.
                            String strResponse = response.body().string();
                            JSONObject jsonObject = new JSONObject(strResponse);

                            boolean Success = jsonObject.getBoolean("Success");

                            if (Success) {
                                ApplicationData.landingPagesList.clear();
                                // A new list object replaces the shared one, so any reference to
                                // the old list taken earlier no longer sees the pages added below.
                                ApplicationData.landingPagesList = new ArrayList<>();
                                JSONArray GetAllLandingPageDetailsVOJSONArray = jsonObject.getJSONArray("lstLandingPageName");
                                // Three levels are read: each landing page holds lstCategories and
                                // each category holds lstInterestAreas, so a page with one
                                // category of two areas yields one landing object, one category
                                // object and two interest area objects.
                                for (int i = 0; i < GetAllLandingPageDetailsVOJSONArray.length(); i++) {

                                    CreateDialogLandingPageObject landingObj = new CreateDialogLandingPageObject();
                                    JSONObject obj = GetAllLandingPageDetailsVOJSONArray.getJSONObject(i);

                                    landingObj.setCorpNo(obj.getInt("CorpNo"));
                                    landingObj.setLandingPageId(obj.getInt("LandingPageId"));
                                    // Only the profile picture is optional: optString does not
                                    // throw when the key is absent, unlike the getters around it.
                                    landingObj.setCorporateProfPic(obj.optString("CorporateProfilePic"));
                                    landingObj.setLandingPageName(obj.getString("LandingPageName"));
                                    landingObj.setLetsTalkId(obj.getString("LetsTalkId"));
                                    ArrayList<CreateDlg_CategoryPageObject> categoryList = new ArrayList<>();

                                    //  ------Create Category Object--------------//

                                    JSONArray lstCategoriesjSONArray = obj.getJSONArray("lstCategories");
                                    ArrayList<CreateDlg_InterestAreaPageObject> interestModelArrayList = new ArrayList<>();
                                    for (int j = 0; j < lstCategoriesjSONArray.length(); j++) {
                                        // Every category is built around the same empty list; its
                                        // own interest areas replace it only after the inner loop.
                                        CreateDlg_CategoryPageObject cat_obj = new CreateDlg_CategoryPageObject("", interestModelArrayList);
                                        JSONObject cat = lstCategoriesjSONArray.getJSONObject(j);
                                        cat_obj.setDeptType(cat.getString("DeptType"));
                                        cat_obj.setDeptTypeId(cat.getInt("DeptTypeId"));
                                        ArrayList<CreateDlg_InterestAreaPageObject> interestAreaList = new ArrayList<>();

                                        //----------Create Interest Area Object --------------//
                                        JSONArray IntAreajSONArray = cat.getJSONArray("lstInterestAreas");

                                        for (int k = 0; k < IntAreajSONArray.length(); k++) {
                                            CreateDlg_InterestAreaPageObject intArea_obj = new CreateDlg_InterestAreaPageObject();
                                            JSONObject IntArea = IntAreajSONArray.getJSONObject(k);
                                            intArea_obj.setDeptId(IntArea.getInt("DEPARTMENTID"));
                                            intArea_obj.setDeptName(IntArea.getString("DEPTNAME"));
                                            intArea_obj.setDeptLink(IntArea.getString("DepartmentLink"));
                                            intArea_obj.setIntroMsg(IntArea.getString("INTROMESSAGE"));
                                            intArea_obj.setShowIntro(IntArea.getBoolean("IsShowIntro"));
                                            intArea_obj.setLetsTalkID(IntArea.getInt("LetsTalkID"));
                                            intArea_obj.setMainCorpNo(IntArea.getInt("MainCorpNo"));
                                            intArea_obj.setCustomAccount(IntArea.getBoolean("IsCustomIA"));
                                            intArea_obj.setAnonymousCompuls(IntArea.getBoolean("isAnonymousCompuls"));
                                            interestAreaList.add(intArea_obj);
                                        }
                                        cat_obj.setCrt_dlg_InterestArea(interestAreaList);
                                        categoryList.add(cat_obj);
                                        // The same category object goes both into its landing page
                                        // and into the flat search list, so the two lists share
                                        // references.
                                        categoriesForExpandableView.add(cat_obj);
                                    }
                                    landingObj.setCrt_dlg_Category(categoryList);
                                    ApplicationData.landingPagesList.add(landingObj);
                                }

                                Log.e("", ApplicationData.landingPagesList.size() + "");

                                // With zero landing pages no adapter is attached and the list
                                // stays blank.
                                if (ApplicationData.landingPagesList != null && ApplicationData.landingPagesList.size() > 0) {
                                    adapter = new SendToAdapter(ApplicationData.landingPagesList, CreateDialogSelectInterestAreaActivity.this);
                                    adapter.notifyDataSetChanged();
                                    districtRecyclerView.setAdapter(adapter);
                                }
                                // false == Failure
                            } else {
                                // Only the first entry of Errors is shown and logged; an absent
                                // Errors key throws and is handled by the catch below.
                                JSONArray jSONArray_Error = jsonObject.getJSONArray("Errors");
                                if (jSONArray_Error != null && jSONArray_Error.length() > 0) {
                                    JSONObject jsonObject1 = jSONArray_Error.getJSONObject(0);
                                    String ErrorCode = jsonObject1.getString("ErrorCode");
                                    String ErrorMessages = jsonObject1.getString("ErrorDescription");
                                    // The error dialog's OK button reaches onOkButtonClicked,
                                    // which leaves for MainActivity.
                                    showErrorMsglDialogue(ErrorCode, ErrorMessages);
                                    Utils.sendCustomerAppErrorLog(CreateDialogSelectInterestAreaActivity.this, "GetAllLandingPageDetails", strLoggerRequest, ErrorMessages);
                                }
                            }

                            // After both the success and the error branch, the indicator is
                            // dismissed 200 ms later, posted through runOnUiThread.
                            new Handler().postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    CreateDialogSelectInterestAreaActivity.this.runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            dismissDialog();
                                        }
                                    });
                                }
                            }, 200);
                        } else {
                            dismissDialog();
                            showSnackBar(getResources().getString(R.string.something_went_wrong));
                        }
                    } catch (Exception e) {
                        dismissDialog();
                        e.printStackTrace();
                        Utils.sendCustomerAppErrorLog(CreateDialogSelectInterestAreaActivity.this, "GetAllLandingPageDetails", strLoggerRequest, e.toString());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    try {
                        // A transport failure shows a connection-lost snackbar, dismisses the
                        // indicator and logs the throwable together with the last request text.
                        showSnackBar(getResources().getString(R.string.server_conn_lost));
                        Log.e("Error onFailure : ", t.toString());
                        t.printStackTrace();
                        dismissDialog();
                        Utils.sendCustomerAppErrorLog(CreateDialogSelectInterestAreaActivity.this, "GetAllLandingPageDetails", strLoggerRequest, t.toString());
                    } catch (Exception e) {
                        dismissDialog();
                        e.printStackTrace();
                    }
                }
            });
        } else {
            showSnackBar(getResources().getString(R.string.no_internet));
        }

    }

    /**
     * Scroll state shared by all instances: index is the first visible adapter position and top
     * its pixel offset, with -1 meaning nothing saved, so a new instance restores where an earlier
     * one left off.
     */
    public static int index = -1;
    public static int top = -1;

    ///---------Show Error Msg Dialogue-----------//
    private void showErrorMsglDialogue(String error_code, String error_msg) {

        // This activity serves as both the dialog's context and its ErrorMsgInterface listener.
        DialogueErrorMsg errorMsg = new DialogueErrorMsg(this, this, error_code, error_msg);

        Window window = errorMsg.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();

        wlp.gravity = Gravity.CENTER_VERTICAL;
        // This assignment replaces every existing window flag with FLAG_DIM_BEHIND alone. The dim
        // of 1 set here is lowered to 0.6 below, before show().
        wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.dimAmount = 1f;
        window.setAttributes(wlp);

        // Besides its button, the dialog can be closed by tapping outside it or by back.
        errorMsg.setCanceledOnTouchOutside(true);
        errorMsg.setCancelable(true);
        errorMsg.getWindow().setDimAmount(0.6f);
        errorMsg.show();
    }

    public void showSnackBar(String message) {
        // Anchored on the root layout, so initialization must have run before any snackbar is
        // shown.
        Snackbar.make(ll_RootLayout_SelectIntArea, message, Snackbar.LENGTH_LONG).show();
    }

    public void showDialog() {
        progressIndicator.showProgress(this);
    }

    public void dismissDialog() {
        if (progressIndicator != null) {
            progressIndicator.hideProgress();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    /**
     * Starts as the persistent sheet's behavior; showBottomSheetDialog replaces it with the
     * behavior of the dialog's own sheet.
     */
    private BottomSheetBehavior mBehavior;
    private BottomSheetDialog mBottomSheetDialog;
    private View mBottomSheet;


    /**
     * Language name shared by all instances; setupToolBar resets it to English on each create and
     * a pick in the language sheet overwrites it.
     */
    public static String languageText = "";

    /* -------------------------Set Bottom Sheet for Select Language--------------- */

    private void showBottomSheetDialog() {

        // Collapses the sheet mBehavior currently refers to, the persistent one on a first call
        // and the previous dialog's sheet afterwards, before a new dialog opens.
        if (mBehavior.getState() == BottomSheetBehavior.STATE_EXPANDED) {
            mBehavior.setState(BottomSheetBehavior.STATE_COLLAPSED);
        }
        View view1 = getLayoutInflater().inflate(R.layout.sheet, null);

        view1.findViewById(R.id.fakeShadow).setVisibility(View.GONE);

        RecyclerView recyclerView = view1.findViewById(R.id.recyclerView);
        recyclerView.setHasFixedSize(true);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Rows come from the shared ApplicationData.list_Language; a click toasts the name, hides
        // the sheet held in mBehavior, shows the name in the toolbar action view and stores name
        // and ID in the static fields later passed to CreateDialogActivity.
        recyclerView.setAdapter(new ItemAdapter(ApplicationData.list_Language, new ItemAdapter.ItemListener() {
            @Override
            public void onItemClick(LanguageObject item) {
                Toast.makeText(CreateDialogSelectInterestAreaActivity.this, item.getLanguageName() + " is selected", Toast.LENGTH_LONG).show();
                mBehavior.setState(BottomSheetBehavior.STATE_HIDDEN);
                mTitleBarNext.setText(item.getLanguageName());
                languageText = item.getLanguageName();
                languageID = item.getLangID();
            }
        }));

        mBottomSheetDialog = new BottomSheetDialog(this);
        mBottomSheetDialog.setContentView(view1);

        // After setContentView the content's parent is the dialog's sheet container, and its
        // behavior replaces mBehavior, so a click in the list hides this dialog's sheet rather
        // than the persistent one.
        mBehavior = BottomSheetBehavior.from((View) view1.getParent());

        mBottomSheetDialog.show();

        mBottomSheetDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                mBottomSheetDialog = null;
            }
        });
    }


    /**
     * Language ID shared by all instances; 0 until a language is picked, and never reset by this
     * class.
     */
    public static int languageID;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // resultCode is not checked; only the request code and whether data is present decide what
        // happens, and other request codes are ignored.
        switch (requestCode) {
            case GOTO_CREATECUSTOMDIALOG:
                // Whatever the custom dialog screen returns, this screen then leaves for
                // MainActivity.
                onBackPressed();
                break;
            case GOTO_SEARCH:

                // If the search screen returns no intent, the user simply stays on this screen.
                if (data != null) {
                    String string_Interest_Area = data.getStringExtra("selectedInterestArea");
                    // Missing int extras default to 0, and a missing isCustom counts as false.
                    int selectedDeptID = data.getIntExtra("selectedDeptID", 0);
                    String selectedIntroMessage = data.getStringExtra("selectedIntroMessage");
                    int selectedLetsTalkID = data.getIntExtra("selectedLetsTalkID", 0);
                    int selectedMainCorpNo = data.getIntExtra("selectedMainCorpNo", 0);
                    String selectedDeptLink = data.getStringExtra("selectedDeptLink");
                    boolean isCustom = data.getBooleanExtra("isCustom", false);
                    // Custom interest areas get only the name and link and are started for a
                    // result; the regular screen also gets the IDs, intro message and static
                    // language values and is started without one.
                    if (isCustom) {

                        Intent intent = new Intent(this, CreateDialogCustomActivity.class);
                        intent.putExtra("selectedInterestArea", string_Interest_Area);
                        intent.putExtra("DepartmentLink", selectedDeptLink);
                        startActivityForResult(intent, GOTO_CREATECUSTOMDIALOG);
                    } else {
                        Intent intent = new Intent(this, CreateDialogActivity.class);
                        intent.putExtra("selectedInterestArea", string_Interest_Area);
                        intent.putExtra("selectedDeptID", selectedDeptID);
                        intent.putExtra("selectedIntroMessage", selectedIntroMessage);
                        intent.putExtra("selectedLetsTalkID", selectedLetsTalkID);
                        intent.putExtra("selectedMainCorpNo", selectedMainCorpNo);
                        intent.putExtra("selectedDeptLink", selectedDeptLink);
                        intent.putExtra("selectedLanguage", languageText);
                        intent.putExtra("selectedLangID", languageID);
                        startActivity(intent);
                    }
                }
                break;


        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {

            // For an empty list this returns RecyclerView.NO_POSITION, which is -1, so onResume
            // skips the restore.
            index = linearLayoutManager.findFirstVisibleItemPosition();
            View v = districtRecyclerView.getChildAt(0);
            // Offset of the first row from the padded top: a row at 40 px with 16 px of top
            // padding stores 24, which scrollToPositionWithOffset later uses to put that row back
            // at the same spot.
            top = (v == null) ? 0 : (v.getTop() - districtRecyclerView.getPaddingTop());
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    @Override
    protected void onResume() {
        super.onResume();

        try {
            if (index != -1) {

                linearLayoutManager.scrollToPositionWithOffset(index, top);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // Starts MainActivity, then finishAffinity closes this activity and those below it in the
        // task that share its affinity, so back from MainActivity does not return to them.
        startActivity(new Intent(CreateDialogSelectInterestAreaActivity.this, MainActivity.class));
        finishAffinity();
    }

    @Override
    public void onOkButtonClicked() {
        // The error dialog's OK button leaves the screen the same way Back does.
        onBackPressed();
    }

}
