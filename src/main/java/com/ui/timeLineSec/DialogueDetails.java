/*
 * Shows one support dialogue as a timeline of messages and lets the customer reply, archive the
 * dialogue, leave feedback, or attach a photo or video to a reply. The screen starts from an
 * InboxObject passed in the intent. When opened from a push notification, it starts from ids in
 * string extras, which getCaseDetails later expands into a full object. Server calls go through
 * RetroClient with JSON bodies built by the createJsonObject helpers, and failures are reported
 * through Utils.sendCustomerAppErrorLog with the stored request body. Attachments accepted in
 * onActivityResult go into the static attachmentDatas list, switch the bottom area to a preview
 * panel, and are uploaded as multipart parts by sendReplyData. Static counters and maps, shared
 * across instances, hold attachment ids and names and are reset when the screen starts.
 */
package com.ui.timeLineSec;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.MediaMetadataRetriever;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.baoyz.actionsheet.ActionSheet;
import com.commons.ApplicationData;
import com.commons.ConstantsValues;
import com.galbeRen.DialogLoadingIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvonex.R;
import com.tordavex.AddAttachmentData;
import com.tordavex.InboxObject;
import com.tordavex.TimeLineData;
import com.services.retrofit.RetroClient;
import com.ui.LeaveFeedbackActivity;
import com.ui.MainActivity;
import com.utils.InternetConnection;
import com.utils.StoreSharePreference;
import com.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class DialogueDetails extends AppCompatActivity implements ActionSheet.ActionSheetListener{

    /**
     * Application object that supplies the logged-in customer id and key GUID. Several request
     * builders fall back to shared preferences when the customer id here is 0 or the GUID is
     * empty.
     */
    private ApplicationData appData;
    RelativeLayout ll_RootLayout;
    RecyclerView rv_TimeLineList;
    /**
     * Backing list of the timeline adapter. Each timeline response clears and refills this same
     * instance, so the adapter created in componentEvents never needs a new list.
     */
    ArrayList<TimeLineData> timeLineList = new ArrayList<>();
    /**
     * The dialogue shown on screen. It is read from the intent, rebuilt from notification ids, and
     * replaced again by getCaseDetails. Click handlers and request builders read it when they run,
     * so it must be set before a timeline request or an archive click.
     */
    public InboxObject dialog;
    TimeLineAdapter timeLineAdapt;
    private DialogLoadingIndicator progressIndicator;
    TextView titlebarTitleTextview,tv_Submit;
    RelativeLayout rl_BottomViewFooter,rl_send_ReplyView,rl_TimelineView,rl_sendReplyAttachment;
    TextView tv_ReplyButton,tv_ArchiveCloseBtn,tv_sendReply;
    ImageView iv_DisplayThubnail,iv_PlayVideoIcon,iv_displayAttach_sendReply;
    EditText et_Reply,et_DisplayAttach_Reply;
    ImageView backImg,iv_Attachment;
    /**
     * Body of whichever request was built most recently. Every builder overwrites it and every
     * error report sends it, so a report carries the last body built, not necessarily the failing
     * call's own.
     */
    String strLoggerRequest;
    LinearLayout ll_FeedbackLyt;
    ProgressBar progressBar;
    /**
     * True while the attachment preview panel replaces the timeline; onBackPressed uses it to ask
     * before discarding the reply.
     */
    boolean isThumbnailLayoutDisplayed=false;
    /**
     * Index of the last action-sheet choice: 0 take photo, 1 take video, 2 pick photo, 3 pick
     * video. The permission callback uses it to resume the chosen action once access is granted.
     */
    int selectedActionSheet_Option;
    /**
     * Attachments for the reply being composed. Because the list is static it outlives the
     * activity, so onCreate, the attachment button, discard and back all clear it. SetThumbnail
     * previews index 0 and sendReplyData uploads every entry.
     */
    public static ArrayList<AddAttachmentData> attachmentDatas = new ArrayList<>();
    /**
     * Keyed by the running offgoing count. Each accepted attachment sets its entry to true, and
     * setVideoAttachment sets the ongoing entry to false.
     */
    public static HashMap<Integer, Boolean> mVisibility = new HashMap<Integer, Boolean>();
    /**
     * Id given to each activity result. It is reset to 1 when the screen starts and incremented at
     * the top of onActivityResult, so the first result of any kind gets id 2. It keys
     * mAttachmentList and mAttachmentNames and becomes the attachment's mID.
     */
    public static int baseIDCount=0;
    /**
     * Numbers used in generated names such as img_1 and vid_1. The image counter rises once per
     * accepted image, and the video counter rises when a video is given a vid_ name.
     */
    public static int baseIDCountNameVideo=0,baseIDCountTempVideo=0,baseIDCountNameImage=0;
    /**
     * When set to 1 or 2, the next image or video name reuses that number and the flag drops back
     * to 0.
     */
    public static int deletedImg=0,deletedVid=0;
    public static Uri clickedImage,pickedImage;
    /**
     * path holds the last segment of the attachment uri. attachmentFile holds the filesystem path
     * of the file being attached, or an empty string after a photo is refused for size.
     */
    public static String path,attachmentFile;
    public static String pathCompressVideo;
    /**
     * Type codes passed to getOutputMediaFile; any other value makes it return null.
     */
    public static int MEDIA_TYPE_IMAGE=1,MEDIA_TYPE_VIDEO=2;
    public static Bitmap bMap=null;
    /**
     * fileLength is the current attachment size in kilobytes, compared against limits such as
     * 25600 KB. bitrateOut holds the estimate computed for the last camera video.
     */
    public static int fileLength=0,bitrateOut;
    /**
     * Running counters. offgoing rises as attachments are accepted and keys mVisibility; ongoing
     * rises in setVideoAttachment.
     */
    public static int ongoing=1,offgoing=0;
    public static boolean blnCam=false;
    public static String attachmentFileVideo;
    /**
     * Attachment uri keyed by the decimal string of baseIDCount, for example "2" for the first
     * result after the screen starts.
     */
    public static HashMap<String, Uri> mAttachmentList=new HashMap<String, Uri>();
    /**
     * Generated display names, keyed the same way as mAttachmentList; for example "2" maps to
     * "img_1.jpg" for the first captured photo.
     */
    public static HashMap<String, String> mAttachmentNames=new HashMap<String, String>();
    /**
     * Count of attachments added. It goes up once per accepted attachment and down when
     * setVideoAttachment swaps the last one.
     */
    public static Integer intSubmit=0;
    public static boolean blnVideoFail=false;

    public static boolean blnCompressionOngoing=true;
    public static boolean blnGoIncompressionVideo=false;
    public static boolean blnImageAttach=true;
    public static boolean bln_Image=false;
    public static boolean bln_Video=false;

    /**
     * Video compression
     */

    private final int STOP_TRANSCODING_MSG              = -1;
    private final int FINISHED_TRANSCODING_MSG          = 0;
    /**
     * Request codes for permission prompts and started activities. onActivityResult and
     * onRequestPermissionsResult branch on them, so each value must stay distinct within its
     * callback.
     */
    public static final int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 30;
    public static final int REQUEST_CAMERA_PERMISSION_DIALOGDETAILS = 20;
    public static final int REQUEST_STORAGE_ACCESS_PERMISSION_DIALOGDETAILS = 10;
    public String duration;
    public static final int ATTACHMENT_TYPE_IMAGE_FROM_GALLERY = 40;
    public static final int ATTACHMENT_TYPE_VIDEO_FROM_GALLERY = 80;

    public static final int LOAD_IMAGE_RESULTS = 60;
    public static final int LOAD_VIDEO_RESULTS = 70;

    public static final int CAMERA_CAPTURE_VIDEO_REQUEST_CODE = 50;
    public static final int DISPLAY_REPLY_ATTACHMENT=90;
    public static final int GO_TO_FEEDBACK_DILOG_DETAILS=100;
    public static final int REQUEST_CODE_REPLY_ACTIVITY=110;




    /**
     * Filesystem path of the camera output file. getOutputMediaFile records it on API 24 and above
     * because a FileProvider uri's path is not a file path. The capture result reads it and then
     * resets it to an empty string.
     */
    public static String TempPathchk="";


    /**
     * Parallel queues of waiting video paths and their attachment ids. setVideoAttachment removes
     * the head of both and uses the next pair, and a newly accepted large video gets a vid_ name
     * only while tempVideo is empty.
     */
    public ArrayList<String> tempVideo=new ArrayList<String>();
    public ArrayList<Integer> tempVideoInt=new ArrayList<Integer>();


    /**
     * Type of the most recent attachment, one of the ATTACHMENT_TYPE_ constants.
     */
    public static int CURRENT_TYPE;


    /** Notification variable **/
    private static int	NOTIFICATION_ID	= 0;
    Notification.Builder mBuilder;
    NotificationManager mNotifyManager;
    String demoVideoPath = null;
    String vkLogPath = null;
    String workFolder = null;
    String demoVideoFolder = null;


    /**
     * Video compression end
     * */

    private boolean commandValidationFailedFlag = false;

    String complexCommand;
    int rc;
    /**
     * True when the screen was opened from a push notification. Back then restarts the main screen
     * as a new task instead of returning a result.
     */
    boolean viaPushNotification=false;
    /**
     * Set once a reply is sent or feedback is scored, and returned to the caller as the
     * updateInbox extra when the user goes back.
     */
    boolean updateInbox=false;
    /**
     * Whether getTimeLineData shows the loading indicator. Reply paths set it to false so the
     * reload after a reply shows no second loader, and each timeline response sets it back to
     * true.
     */
    boolean showTimeLineloader=true;


    /**
     * Sets up the screen in this order: clear leftover static attachments, bind views, read the
     * dialogue, start the timeline request, then build the adapter and listeners. Retrofit
     * delivers responses on the main thread after onCreate returns, so the adapter built later in
     * componentEvents already exists when the timeline list is refilled.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dilaogdetails);
        appData = (ApplicationData) getApplication();
        progressIndicator = DialogLoadingIndicator.getInstance();
        // attachmentDatas is static and may still hold entries from an earlier visit, so it is
        // emptied before anything can preview or send it.
        attachmentDatas.clear();
        initComponents();

        // A non-null serialized InboxObject extra becomes the dialogue. Without it, and without a
        // notification type, dialog stays null and the timeline builder falls back to sending an
        // empty JSON object.
        if(getIntent().hasExtra("DIALOGUE_OBJECT")){
            if(getIntent().getExtras().getSerializable("DIALOGUE_OBJECT")!=null){
                dialog = (InboxObject) getIntent().getSerializableExtra("DIALOGUE_OBJECT");
            }
        }

        Intent intent = getIntent();
        // Notification launches carry their ids as strings. They are parsed into a minimal
        // InboxObject with corp number, case id and communication id, which is all the timeline
        // request needs. A non-numeric extra throws NumberFormatException here.
        if(intent.hasExtra("type") && intent.getStringExtra("type").equalsIgnoreCase("Notification")){
            viaPushNotification=true;
            dialog = new InboxObject();
            dialog.setCorpNo(Integer.parseInt(intent.getStringExtra("maincorp")));
            dialog.setCaseID(Integer.parseInt(intent.getStringExtra("caseId")));
            dialog.setCaseCommunicationId(Integer.parseInt(intent.getStringExtra("case_commuId")));
            // Fetches the rest of the case asynchronously, so the title, buttons and feedback link
            // are applied only when it answers.
            getCaseDetails(dialog.getCaseID());
        }
        getTimeLineData();

        componentEvents();
        setTitleBar();
        setVideoCompressionChecks();
        // For notification launches the feedback flag is not known yet. getCaseDetails sets the
        // link again from the server value when it answers.
        if(dialog != null) {
            setfeedBackLayout(dialog.isFeedback());
        }
    }

    private void initComponents() {
        ll_RootLayout =(RelativeLayout) findViewById(R.id.ll_RootLayout_DialogDetails);
        rv_TimeLineList = (RecyclerView) findViewById(R.id.rv_timeLineListRecycler);
        titlebarTitleTextview =(TextView)findViewById(R.id.titlebar_title_textview);
        tv_Submit =(TextView)findViewById(R.id.action);
        backImg = (ImageView)findViewById(R.id.titlebar_back_Image);
        iv_Attachment =(ImageView)findViewById(R.id.iv_Attachment);
        rl_send_ReplyView =(RelativeLayout)findViewById(R.id.rl_BottomViewReply);
        rl_BottomViewFooter =(RelativeLayout)findViewById(R.id.rl_BottomViewFooterlayout);
        tv_ReplyButton=(TextView)findViewById(R.id.tv_ReplyBtn);
        tv_ArchiveCloseBtn =(TextView)findViewById(R.id.tv_ArchiveCloseBtn);
        et_Reply=(EditText)findViewById(R.id.et_ReplySend);
        tv_sendReply =(TextView)findViewById(R.id.tv_SendReplyBtn);
        rl_TimelineView=(RelativeLayout)findViewById(R.id.ll_TimeLineView);

        rl_sendReplyAttachment =(RelativeLayout)findViewById(R.id.rl_attachmentDisplay);
        iv_DisplayThubnail=(ImageView)findViewById(R.id.iv_displayThumbnail);
        iv_PlayVideoIcon=(ImageView)findViewById(R.id.iv_PlayVideo);
        progressBar=(ProgressBar)findViewById(R.id.attachment_progressBar);
        iv_displayAttach_sendReply=(ImageView)findViewById(R.id.iv_sendReply);
        et_DisplayAttach_Reply=(EditText) findViewById(R.id.et_dispAttachReply);
        ll_FeedbackLyt = (LinearLayout)findViewById(R.id.feedback_accesiblity_layout);
    }

    /**
     * Shows or hides the leave-feedback row. It is called from onCreate, after each timeline
     * response with IsFeedback, and after case details load.
     */
    private void setfeedBackLayout(boolean isFeedback) {
        try {
            if (isFeedback) {
                ll_FeedbackLyt.setVisibility(View.VISIBLE);

            } else {
                ll_FeedbackLyt.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }


    /**
     * video compression
     */
    private void setVideoCompressionChecks() {

        // Deletes the videokit folder and the compressed-image folder under external storage, so
        // JPEGs written by compressImage in earlier sessions are removed. It then resets the
        // shared attachment counters and maps. baseIDCount starts at 1, so the first activity
        // result receives id 2.
        Utils.deleteDirectory(new File(Environment.getExternalStorageDirectory().getAbsolutePath()+"/videokit"),DialogueDetails.this);
        Utils.deleteDirectory(new File(Environment.getExternalStorageDirectory().getPath(), "MyLet'sTalk/Images"),DialogueDetails.this);

        baseIDCount=1;
        mAttachmentNames.clear();
        baseIDCountNameVideo=0;
        baseIDCountNameImage=0;
        mAttachmentList.clear();
        mAttachmentNames.clear();
        demoVideoFolder = Environment.getExternalStorageDirectory().getAbsolutePath() + "/videokit/";
        workFolder = getApplicationContext().getFilesDir() + "/";
    }



    /**
     * Attaches the adapter and wires every click and text listener. The reply, archive and
     * feedback controls read dialog when clicked, not when wired, so a dialogue replaced later by
     * getCaseDetails is picked up.
     */
    private void componentEvents() {

        timeLineAdapt = new TimeLineAdapter(DialogueDetails.this, timeLineList);
        rv_TimeLineList.setHasFixedSize(true);
        rv_TimeLineList.setLayoutManager(new LinearLayoutManager(DialogueDetails.this));
        rv_TimeLineList.setAdapter(timeLineAdapt);

        // An archived dialogue hides the archive button. A null dialog leaves reply enabled,
        // because the else branch runs whenever dialog is null.
        if (dialog != null && dialog.getIsArchived()) {
            disableArchiveBtn();
        }

        if (dialog != null && !dialog.getIsReplyEnabled()) {
            disableReplyBtn();
        } else {
            enableReplyBtn();
        }

        // Reply swaps the footer for the reply bar. It then waits 100 ms before clearing the text,
        // focusing the field and opening the keyboard, so the field is already visible when it
        // takes focus.
        tv_ReplyButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                hideBottomFooterView();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    et_Reply.setText("");
                                    et_Reply.requestFocus();
                                    Utils.showKeyboard(et_Reply,DialogueDetails.this);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                },100);
            }
        });

        // The feedback screen is started for a result; a positive FeedBackScore coming back
        // reloads the timeline.
        ll_FeedbackLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent feedBackIntent = new Intent(DialogueDetails.this,LeaveFeedbackActivity.class);
                feedBackIntent.putExtra("DIALOGUE_OBJECT",dialog);
                startActivityForResult(feedBackIntent,GO_TO_FEEDBACK_DILOG_DETAILS);
            }
        });

        // Archiving uses the case id of the dialogue current at the moment of the click.
        tv_ArchiveCloseBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                int caseId = dialog.getCaseID();
                archiveDialogue(caseId);
            }
        });

        // Only trimmed, non-empty text is sent. sendReplyData also uploads whatever is in
        // attachmentDatas at that moment.
        tv_sendReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!Utils.isEmpty(et_Reply.getText().toString().trim())){
                    sendReplyData(et_Reply.getText().toString().trim());
                }else {
                    showSnackBarErrorMsg(getResources().getString(R.string.message_cannot_be_empty));
                }
            }
        });




        // Opens ReplyDetailsActivity to compose a reply with attachments. attachmentDatas is
        // cleared first, and the current text is copied to the preview field and passed as
        // REPLY_TEXT. The result comes back under REQUEST_CODE_REPLY_ACTIVITY.
        iv_Attachment.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attachmentDatas.clear();
                et_DisplayAttach_Reply.setCursorVisible(false);
                if(!Utils.isEmpty(et_Reply.getText().toString())) {
                    et_DisplayAttach_Reply.setText(et_Reply.getText().toString());
                }
                else{
                    et_DisplayAttach_Reply.setText("");
                }
                Intent replyDetails = new Intent(DialogueDetails.this, ReplyDetailsActivity.class);
                replyDetails.putExtra("DIALOGUE_OBJECT",dialog);
                replyDetails.putExtra("REPLY_TEXT",et_Reply.getText().toString().trim());
                startActivityForResult(replyDetails,REQUEST_CODE_REPLY_ACTIVITY);
            }
        });

        // Both text callbacks re-evaluate the send button, so it tracks the field on every edit,
        // including the setText("") calls made after a reply.
        et_Reply.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                enableDisableSendRplyBtnText();
            }

            @Override
            public void afterTextChanged(Editable s) {
                enableDisableSendRplyBtnText();
            }
        });

    }
    /**
     * Send is enabled in blue whenever the untrimmed reply text is non-empty, and disabled in grey
     * otherwise. A reply of only spaces enables it, but the click handler then refuses it with a
     * snackbar.
     */
    private void enableDisableSendRplyBtnText() {

        if(!Utils.isEmpty(et_Reply.getText().toString())){
            tv_sendReply.setEnabled(true);
            tv_sendReply.setTextColor(getResources().getColor(R.color.blue_profile));
        }else{
            tv_sendReply.setEnabled(false);
            tv_sendReply.setTextColor(getResources().getColor(R.color.grey_text));
        }
    }

    /**
     * INVISIBLE rather than GONE keeps the archive button's space in the layout while hiding it.
     */
    private void disableArchiveBtn(){
        tv_ArchiveCloseBtn.setVisibility(View.INVISIBLE);
        tv_ReplyButton.setTextColor(getResources().getColor(R.color.blue_profile));
        tv_ReplyButton.setBackground(getResources().getDrawable(R.drawable.bg_white_rectangle_rounded));
    }

    private void enableArchiveBtn() {
        tv_ArchiveCloseBtn.setVisibility(View.VISIBLE);
        tv_ReplyButton.setTextColor(getResources().getColor(R.color.gray_NotifText));
        tv_ReplyButton.setBackground(getResources().getDrawable(R.drawable.bg_white_rectangle_rounded));
    }

    /**
     * Disabling also restyles the reply button grey so it looks inactive; enableReplyBtn restores
     * the white rounded style.
     */
    private void disableReplyBtn(){
        tv_ReplyButton.setEnabled(false);
        tv_ReplyButton.setTextColor(getResources().getColor(R.color.white));
        tv_ReplyButton.setBackground(getResources().getDrawable(R.drawable.bg_button_grey_round_corner));
    }
    private void enableReplyBtn(){
        tv_ReplyButton.setEnabled(true);
        tv_ReplyButton.setTextColor(getResources().getColor(R.color.blue_profile));
        tv_ReplyButton.setBackground(getResources().getDrawable(R.drawable.bg_white_rectangle_rounded));
    }
    /**
     * Uses the dialogue title when present, and is called again after getCaseDetails replaces
     * dialog. The generic action button is hidden, and the back arrow goes through onBackPressed,
     * so it follows the same discard and result rules as the system back.
     */
    private void setTitleBar() {
        if (dialog != null && dialog.getDialogTitle() != null) {
            titlebarTitleTextview.setText(dialog.getDialogTitle());
        }
        tv_Submit.setVisibility(View.GONE);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

    }

    /**
     * Checks the storage access permission for the application , and prompts the user to give access ,  if it is not there in the application.
     * It is applicable only for Marshmallow and above.
     */
    private boolean requestStorageAccessPermission() {

        // Below API 23 permissions are granted at install, so the method returns true at once and
        // the caller opens the picker directly.
        if (Build.VERSION.SDK_INT >=23) {
            int WritePermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int ReadPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);
            List<String> ListPermissionsNeeded = new ArrayList<String>();
            // API 33 and above ask for the three media-read permissions; older versions ask for
            // external read and write. Only the permissions not already held are requested.
            if (Build.VERSION.SDK_INT >=33) {
                int ReadMediaImagePermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES);
                int ReadMediaVideoPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO);
                int ReadMediaAudioPermissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_AUDIO);

                if (ReadMediaImagePermissionCheck != PackageManager.PERMISSION_GRANTED) {    // Read Media Images permission
                    ListPermissionsNeeded.add(Manifest.permission.READ_MEDIA_IMAGES);
                }
                if (ReadMediaVideoPermissionCheck != PackageManager.PERMISSION_GRANTED) {    // Read Media Video permission
                    ListPermissionsNeeded.add(Manifest.permission.READ_MEDIA_VIDEO);
                }
                if (ReadMediaAudioPermissionCheck != PackageManager.PERMISSION_GRANTED) {    // Read Media Audio permission
                    ListPermissionsNeeded.add(Manifest.permission.READ_MEDIA_AUDIO);
                }
            }
            else {
                if (WritePermissionCheck != PackageManager.PERMISSION_GRANTED) {    // Write permission
                    ListPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (ReadPermissionCheck != PackageManager.PERMISSION_GRANTED) {    // Read permission
                    ListPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            }
            // Returning false while the system prompt is open tells onOtherButtonClick not to open
            // the picker now. onRequestPermissionsResult opens it once access is granted.
            if (!ListPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, ListPermissionsNeeded.toArray(new String[ListPermissionsNeeded.size()]), REQUEST_STORAGE_ACCESS_PERMISSION_DIALOGDETAILS);
                return false;
            }
        }
        return true;
    }

    /**
     * Checks the camera and storage access permissions for the application , and prompts the user to give access ,  if it is not there in the application.
     * It is applicable only for Marshmallow and above.
     */
    private boolean requestCameraPermission() {
        // Camera access is requested on every version from API 23. The storage pair is added only
        // below API 33.
        if (Build.VERSION.SDK_INT >=23 ) {
            int WritePermissionCheck = ContextCompat.checkSelfPermission(DialogueDetails.this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int ReadPermissionCheck = ContextCompat.checkSelfPermission(DialogueDetails.this, Manifest.permission.READ_EXTERNAL_STORAGE);
            int CamPermissionCheck = ContextCompat.checkSelfPermission(DialogueDetails.this, Manifest.permission.CAMERA);
            List<String> ListPermissionsNeeded = new ArrayList<String>();
            if (Build.VERSION.SDK_INT >=33) {
                // Media permissions are checked only; they are not requested together with the camera
                ContextCompat.checkSelfPermission(DialogueDetails.this, Manifest.permission.READ_MEDIA_IMAGES);
                ContextCompat.checkSelfPermission(DialogueDetails.this, Manifest.permission.READ_MEDIA_VIDEO);
                ContextCompat.checkSelfPermission(DialogueDetails.this, Manifest.permission.READ_MEDIA_AUDIO);
            }
            else {
                if (WritePermissionCheck != PackageManager.PERMISSION_GRANTED) {    // Write permission
                    ListPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (ReadPermissionCheck != PackageManager.PERMISSION_GRANTED) {    // Read permission
                    ListPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            }
            if (CamPermissionCheck != PackageManager.PERMISSION_GRANTED) {            // Camera permission
                ListPermissionsNeeded.add(Manifest.permission.CAMERA);
            }
            // A false result defers captureImage or recordVideo to onRequestPermissionsResult,
            // under REQUEST_CAMERA_PERMISSION_DIALOGDETAILS.
            if (!ListPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, ListPermissionsNeeded.toArray(new String[ListPermissionsNeeded.size()]), REQUEST_CAMERA_PERMISSION_DIALOGDETAILS);
                return false;
            }
        }
        return true;
    }

    /**
     * Continues the action the user picked once the requested permissions come back. Each branch
     * seeds a map with every relevant permission as granted, overlays the actual results, and
     * proceeds only if all are granted. Otherwise it either points the user to settings or
     * explains the need and offers to ask again.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_STORAGE_ACCESS_PERMISSION_DIALOGDETAILS) {
            // Seeding with GRANTED means a permission left out of this request, because it was
            // already held, counts as granted. Only returned results can mark an entry as denied.
            Map<String, Integer> perms = new HashMap<String, Integer>();
            if (Build.VERSION.SDK_INT >= 33) {
                perms.put(Manifest.permission.READ_MEDIA_IMAGES, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_MEDIA_VIDEO, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_MEDIA_AUDIO, PackageManager.PERMISSION_GRANTED);
                // An empty result array, which the platform sends when the request is interrupted,
                // leaves the action undone and shows nothing.
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    if (perms.get(Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                        // Option 2 was the photo picker; any other option that reached the storage
                        // request, in practice 3, opens the video picker.
                        if (selectedActionSheet_Option == 2)
                            ImagePicker();
                        else
                            VideoPicker();
                    } else {
                        // When no permission still allows a rationale, the user has declined to be
                        // asked again, so only a settings hint is shown. Otherwise the dialog's OK
                        // button requests access again.
                        if (!(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_IMAGES))
                                && !(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_VIDEO))
                                && !(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_AUDIO))){
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
                        }
                        else {
                            showDialogOK(getString(R.string.storage_permission), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    requestStorageAccessPermission();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    break;
                                            }
                                        }
                                    }
                            );
                        }
                    }
                }
            }
            else {
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                        if (selectedActionSheet_Option == 2)
                            ImagePicker();
                        else
                            VideoPicker();
                    }
                    else {
                        if (!(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) &&
                                !(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE))) {
                            Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG).show();
                        }
                        else {
                            showDialogOK(getString(R.string.storage_permission), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    requestStorageAccessPermission();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:

                                                    break;
                                            }
                                        }
                                    }
                            );
                        }
                    }
                }
            }
        } else if (requestCode == REQUEST_CAMERA_PERMISSION_DIALOGDETAILS) {
            // On API 33 and above the camera request never includes the media permissions, so they
            // stay seeded as granted and the camera result alone decides. Option 0 captures a
            // photo; any other option records a video.
            Map<String, Integer> perms = new HashMap<String, Integer>();
            perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
            if (Build.VERSION.SDK_INT >= 33) {
                perms.put(Manifest.permission.READ_MEDIA_IMAGES, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_MEDIA_VIDEO, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_MEDIA_AUDIO, PackageManager.PERMISSION_GRANTED);
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    if (perms.get(Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED &&
                            perms.get(Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED &&
                            perms.get(Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED &&
                            perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        if (selectedActionSheet_Option == 0)
                            captureImage();
                        else
                            recordVideo();
                    } else {
                        if (!(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_IMAGES)) &&
                                !(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_VIDEO)) &&
                                !(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_AUDIO)) &&
                                !(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)))
                            Toast.makeText(this, "Go to settings and enable app permissions", Toast.LENGTH_LONG).show();
                        else {
                            showDialogOK(getString(R.string.camera_and_storage_permission), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    requestCameraPermission();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    break;
                                            }
                                        }
                                    }
                            );
                        }
                    }
                }
            }
            else {
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++)
                        perms.put(permissions[i], grantResults[i]);
                    if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                            perms.get(Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                        if (selectedActionSheet_Option == 0)
                            captureImage();
                        else
                            recordVideo();
                    } else {
                        if (!(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) &&
                                !(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) &&
                                !(ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)))
                            Toast.makeText(this, "Go to settings and enable app permissions", Toast.LENGTH_LONG).show();
                        else {
                            showDialogOK(getString(R.string.camera_and_storage_permission), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    requestCameraPermission();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    break;
                                            }
                                        }
                                    }
                            );
                        }
                    }
                }
            }
        }
    }

    /**
     * Both buttons share one listener, which tells them apart by the which argument.
     * setCancelable(false) forces the user to choose one.
     */
    private void showDialogOK(String message, DialogInterface.OnClickListener okListener) {
        new AlertDialog.Builder(this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", okListener)
                .setCancelable(false)
                .create()
                .show();
    }

    /**
     * Builds the archive request, wrapped under objArchiveDialogueInputVO, with isArchived always
     * true.
     */
    private JsonObject createJsonObjectArchiveDialogue(int caseId) {
        JsonObject objectMain = new JsonObject();
        try{
            // The in-memory customer id is used unless it is 0, in which case the saved one is
            // used. The GUID is decrypted from memory when set, otherwise from preferences.
            int customerID = appData.userDetails.getCustomerID() == 0 ? StoreSharePreference.SSP().getInt("CustomerID") : appData.userDetails.getCustomerID();
            String guID = Utils.isEmpty(appData.keyGUID) ? Utils.decrypt(StoreSharePreference.SSP().getString("SecurityKeyGUID")) : Utils.decrypt(appData.keyGUID);
            JsonObject object = new JsonObject();
            object.addProperty("CustomerID",customerID);
            object.addProperty("CaseId",caseId);
            object.addProperty("isArchived",true);
            object.addProperty("GUID",guID);
            object.addProperty("OS",ConstantsValues.OS_ANDROID);
            objectMain.add("objArchiveDialogueInputVO",object);
            strLoggerRequest = objectMain.toString();
        }catch (Exception e){
            e.printStackTrace();
            Utils.sendCustomerAppErrorLog(DialogueDetails.this, "ArchiveDialogue",strLoggerRequest, e.toString());
        }
        return objectMain;
    }

    /**
     * Archives the case. On success it sets the static ApplicationData.isupdateArchive flag, opens
     * MainActivity and closes this screen; otherwise it reports the error and stays.
     */
    public void archiveDialogue(int caseId){
        if(InternetConnection.checkConnection(DialogueDetails.this)){
            showDialog();
            RetroClient.getApiService(DialogueDetails.this).archiveDialogue(createJsonObjectArchiveDialogue(caseId)).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try{
                        if(response.isSuccessful()){
                            String responseBody = response.body().string();
                            JSONObject objRoot = new JSONObject(responseBody);
                            boolean isSucess = objRoot.getBoolean("Success");
                            if(isSucess){
                                ApplicationData.isupdateArchive = true;
                                Intent inbox =new Intent(DialogueDetails.this,MainActivity.class);
                                startActivity(inbox);
                                finish();

                            }else{
                                // A refused archive shows only the first error's description; an
                                // empty Errors array shows nothing.
                                dismissDialog();
                                JSONArray jsonArray = objRoot.getJSONArray("Errors");
                                if(jsonArray.length() > 0){
                                    String errorDescription = getErrorDescription(jsonArray);
                                    showSnackBarErrorMsg(errorDescription);
                                    Utils.sendCustomerAppErrorLog(DialogueDetails.this, "ArchiveDialogue", strLoggerRequest, errorDescription);
                                }
                            }
                        }else{
                            showSnackBarErrorMsg(getResources().getString(R.string.something_went_wrong));
                        }
                        dismissDialog();
                    }catch (Exception e){
                        dismissDialog();
                        e.printStackTrace();
                        Utils.sendCustomerAppErrorLog(DialogueDetails.this, "ArchiveDialogue", strLoggerRequest, e.toString());
                    }
                    dismissDialog();
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    try{
                        dismissDialog();
                        showSnackBarErrorMsg(getResources().getString(R.string.server_conn_lost));
                        t.printStackTrace();
                        Utils.sendCustomerAppErrorLog(DialogueDetails.this, "ArchiveDialogue", strLoggerRequest, t.toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }else{
            // Without a connection, an indefinite snackbar offers RETRY, which calls
            // archiveDialogue again with the same case id and repeats the connection check.
            Snackbar snackbar = Snackbar.make(ll_RootLayout, getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            archiveDialogue( caseId);
                        }
                    })
                    .setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText));
            snackbar.show();
        }
    }


    /**
     * Builds the timeline request, under objGetTimelineInputVO, from dialog's corp number, case id
     * and communication id. The GUID here always comes from preferences, not from memory. A null
     * dialog throws inside the try; the error is logged and an empty JSON object is returned and
     * sent.
     */
    private JsonObject createJsonObject_TimeLineData() {
        JsonObject jobj = new JsonObject();
        try {
            int customerID = appData.userDetails.getCustomerID() == 0 ? StoreSharePreference.SSP().getInt("CustomerID") : appData.userDetails.getCustomerID();
            String guID = Utils.decrypt(StoreSharePreference.SSP().getString("SecurityKeyGUID"));
            // Mobiledate is the device's current time in the yyyy-MM-dd HH:mm:ss pattern.
            SimpleDateFormat date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String mobileDate = date.format(Calendar.getInstance().getTime());

            JsonObject objTimeLineReq = new JsonObject();

            objTimeLineReq.addProperty("MainCorpNo", dialog.getCorpNo());
            objTimeLineReq.addProperty("CaseId", dialog.getCaseID());
            objTimeLineReq.addProperty("CustomerID", customerID);
            objTimeLineReq.addProperty("GUID", guID);
            objTimeLineReq.addProperty("OS", ConstantsValues.OS_ANDROID);
            objTimeLineReq.addProperty("Mobiledate", mobileDate );
            objTimeLineReq.addProperty("CaseCommunicationId",dialog.getCaseCommunicationId());

            jobj.add("objGetTimelineInputVO", objTimeLineReq);
            strLoggerRequest = jobj.toString();
        }catch (Exception e){
            e.printStackTrace();
            Utils.sendCustomerAppErrorLog(DialogueDetails.this, "GetTimeline", strLoggerRequest, e.toString());
        }
        return jobj;
    }

    /**
     * Loads the timeline and rebuilds timeLineList from the response. On success, every
     * lstTimeline entry becomes a TimeLineData with its attachments, a thank-you message is
     * appended last when present, and the feedback link follows IsFeedback. Failures show a
     * snackbar and are logged.
     */
    private void getTimeLineData() {
        if(InternetConnection.checkConnection(DialogueDetails.this)) {
            // A silent reload skips showing the indicator but still dismisses it in the response.
            // That dismissal is what ends the loader left up by sendReplyData.
            if(showTimeLineloader)
            showDialog();
            RetroClient.getApiService(DialogueDetails.this).getTimeline(createJsonObject_TimeLineData()).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Reset at the start of every response, so a silent reload affects only
                        // that one request.
                        showTimeLineloader=true;
                        if(response.isSuccessful()){
                            // The list is emptied and the adapter told before parsing. Entries
                            // parsed before a failure stay in the list.
                            timeLineList.clear();
                            timeLineAdapt.notifyDataSetChanged();
                            String responseBody = response.body().string();
                            JSONObject objRoot = new JSONObject(responseBody);
                            boolean isSucess = objRoot.getBoolean("Success");
                            if(isSucess){
                                Utils.hideKeyboardActivity(DialogueDetails.this);
                                // getString and getBoolean throw when a key is missing.
                                // DepartmentName, IsFeedback, LandingPageName, ThankYouMessage,
                                // Title and isReplyEnabled are therefore required, while the
                                // thank-you date and time and isRTL are optional. A missing
                                // required key ends in the catch block.
                                String departmentName = objRoot.getString("DepartmentName");
                                boolean isFeedback = objRoot.getBoolean("IsFeedback");
                                String landingPage = objRoot.getString("LandingPageName");
                                String thankYouMsg = objRoot.getString("ThankYouMessage");
                                String thankYouMessageDate = objRoot.optString("ThankYouMessageDate");
                                String thankYouMessageTime = objRoot.optString("ThankYouMessageTime");

                                String title = objRoot.getString("Title");
                                boolean isReplyEnabled = objRoot.getBoolean("isReplyEnabled");
                                boolean isRtlEnabled = objRoot.optBoolean("isRTL");
                                JSONArray jsonArray = objRoot.getJSONArray("lstTimeline");
                                for(int i=0; i < jsonArray.length(); i++){
                                    JSONObject jobj = jsonArray.getJSONObject(i);
                                    TimeLineData timeLineData = new TimeLineData();
                                    timeLineData.setDate(jobj.getString("Date1"));
                                    // FeedbackScore and UserId arrive as strings and are parsed to
                                    // ints. A non-numeric value throws and stops parsing in the
                                    // catch block.
                                    timeLineData.setFeedbackScore(Integer.parseInt(jobj.getString("FeedbackScore")));
                                    timeLineData.setMessage(jobj.getString("Message"));
                                    timeLineData.setProfileName(jobj.getString("ProfileName"));
                                    timeLineData.setRepliedBy(jobj.getString("RepliedBy"));
                                    timeLineData.setThumbPic(jobj.getString("ThumbPic"));
                                    timeLineData.setTime(jobj.getString("Time"));
                                    timeLineData.setUserId(Integer.parseInt(jobj.getString("UserId")));
                                    timeLineData.setWeekInfo(jobj.getString("WeekInfo"));
                                    timeLineData.setBlueColor(jobj.getBoolean("IsBlueColor"));
                                    // Every entry takes the response-level isRTL flag rather than
                                    // a value of its own.
                                    timeLineData.setIsRTL(isRtlEnabled);
                                    // lstAttachment is required in every entry; an empty array
                                    // gives an empty attachment list.
                                    JSONArray jsonArrayAttachments = jobj.getJSONArray("lstAttachment");
                                    ArrayList<AddAttachmentData> attachmentDataArrayList = new ArrayList<>();
                                    for(int k=0; k < jsonArrayAttachments.length(); k++){
                                        JSONObject jobjAttachData = jsonArrayAttachments.getJSONObject(k);
                                        AddAttachmentData addAttachmentData = new AddAttachmentData();
                                        addAttachmentData.setmFileName(jobjAttachData.getString("Name"));
                                        addAttachmentData.setLocation(jobjAttachData.getString("Location"));
                                        attachmentDataArrayList.add(addAttachmentData);
                                    }
                                    timeLineData.setAttachments(attachmentDataArrayList);
                                    timeLineList.add(timeLineData);
                                }

                                setfeedBackLayout(isFeedback);

                                // The thank-you text becomes a final entry with a profile name
                                // from string resources. "(Automatic Response)" moves to its own
                                // italic line and newlines become <br>. For example, Thanks, a
                                // newline, then (Automatic Response) turns into
                                // Thanks<br><br><i>(Automatic Response)</i>.
                                if(!Utils.isEmpty(thankYouMsg)){
                                    TimeLineData timeLineData = new TimeLineData();
                                    timeLineData.setMessage(thankYouMsg.replace("(Automatic Response)","<br><i>(Automatic Response)</i>").replaceAll("\n", "<br>"));
                                    timeLineData.setTime(thankYouMessageTime);
                                    timeLineData.setDate(thankYouMessageDate);
                                    timeLineData.setProfileName(getResources().getString(R.string.lets_talk));
                                    timeLineData.setIsRTL(isRtlEnabled);
                                    timeLineList.add(timeLineData);
                                }


                                // The adapter is refreshed only when there is something to show.
                                // An empty timeline keeps the cleared state from the earlier
                                // notify.
                                if(timeLineList != null && timeLineList.size() > 0) {
                                    timeLineAdapt.notifyDataSetChanged();
                                }

                                Log.e("",""+timeLineList.size());

                                dismissDialog();
                            }else{
                                showSnackBarErrorMsg(getResources().getString(R.string.timeline_failed));
                                Utils.sendCustomerAppErrorLog(DialogueDetails.this, "GetTimeline", strLoggerRequest, responseBody);
                            }
                            dismissDialog();
                        }else {
                            dismissDialog();
                            showSnackBarErrorMsg(getResources().getString(R.string.something_went_wrong));
                        }
                    } catch (Exception e) {
                        /** Exception handler**/
                        dismissDialog();
                        e.printStackTrace();
                        Utils.sendCustomerAppErrorLog(DialogueDetails.this, "GetTimeline", strLoggerRequest, e.toString());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    try{
                        dismissDialog();
                        showSnackBarErrorMsg(getResources().getString(R.string.server_conn_lost));
                        Log.e("Error onFailure : ", t.toString());
                        t.printStackTrace();
                        Utils.sendCustomerAppErrorLog(DialogueDetails.this, "GetTimeline", strLoggerRequest, t.toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }else{
            Snackbar snackbar = Snackbar.make(ll_RootLayout, getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE)
                    .setAction("RETRY", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            getTimeLineData();
                        }
                    })
                    .setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText));
            snackbar.show();
        }
    }

    /**
     * Long-duration snackbar anchored on the root layout, used for most user-visible errors on
     * this screen.
     */
    public void showSnackBarErrorMsg(String errorDescription) {
        Snackbar.make(ll_RootLayout, errorDescription, Snackbar.LENGTH_LONG).show();
    }

    public void showDialog(){
        progressIndicator.showProgress(DialogueDetails.this);
    }

    /**
     * Tolerates a missing indicator. Several response paths call it more than once for a single
     * request.
     */
    public void dismissDialog(){
        if(progressIndicator != null){
            progressIndicator.hideProgress();
        }
    }


    /**
     * Builds a reply body under objCustomerReplyInputVO in which every field except GUID is a
     * fixed literal rather than a value from dialog. sendReplyData builds its body with
     * createJsonForMultipart_ReplyJsonData.
     */
    private JsonObject createJsonObject_SendReplyData() {
        JsonObject jobj = new JsonObject();
        try{
            int customerID = appData.userDetails.getCustomerID();
            String guID = Utils.decrypt(appData.keyGUID);

            JsonObject objInputJson = new JsonObject();
            objInputJson.addProperty("CaseId",201596);
            objInputJson.addProperty("CaseOwner",87631);
            objInputJson.addProperty("CustomerID",43);
            objInputJson.addProperty("FileNames","");
            objInputJson.addProperty("MainCorpNo",12317);
            objInputJson.addProperty("Message","Reply Test");
            objInputJson.addProperty("Status",0);
            objInputJson.addProperty("UploadId","");
            objInputJson.addProperty("DialogueType",0);
            objInputJson.addProperty("MergeNewCaseID",0);
            objInputJson.addProperty("GUID",guID);
            jobj.add("objCustomerReplyInputVO",objInputJson);

        }catch (Exception e){
            e.printStackTrace();
        }
        return jobj;
    }

    /**
     * Switches between the footer layout and the reply layout.
     */
    private void hideBottomFooterView(){
        rl_BottomViewFooter.setVisibility(View.GONE);
        rl_send_ReplyView.setVisibility(View.VISIBLE);
    }
    /**
     * Restores the footer with the reply and archive buttons. It is called after a reply is sent,
     * after ReplyDetailsActivity returns, and when back closes the reply bar.
     */
    private void showBottomFooterView(){
        rl_BottomViewFooter.setVisibility(View.VISIBLE);
        rl_send_ReplyView.setVisibility(View.GONE);
    }



    /*************      reply with attachment funcations start        **************/

    /**
     * Handler for image load of several images form gallery
     */
    void ImagePicker(){
        // Opens the gallery image picker. The chosen content uri comes back under
        // LOAD_IMAGE_RESULTS, where the file path is read from MediaStore.
        Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, LOAD_IMAGE_RESULTS);
    }
    /**
     * Handler for video load form gallery
     */
    void VideoPicker(){
        // Video counterpart of ImagePicker; the result arrives under LOAD_VIDEO_RESULTS.
        Intent intent = new Intent(Intent.ACTION_PICK,MediaStore.Video.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(intent, LOAD_VIDEO_RESULTS);
    }

    /**
     * Handler for taking snap of image, this method will calls device such as camera or gallery to Snap image
     */
    private void captureImage() {
        // The camera writes to a new IMG_ file in a subfolder of the shared Pictures directory.
        // pickedImage keeps its uri and, from API 24, TempPathchk keeps its filesystem path for
        // the result handler.
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        pickedImage = getOutputMediaFileUri(MEDIA_TYPE_IMAGE);
        it.putExtra(MediaStore.EXTRA_OUTPUT, pickedImage);
        startActivityForResult(it, CAMERA_CAPTURE_IMAGE_REQUEST_CODE);
    }

    /**
     * Handler for capturing  video, this method will calls device such as camera to Captures video
     */
    private void recordVideo() {
        // Prepares a new VID_ file and starts the camera in video mode, with the result under
        // CAMERA_CAPTURE_VIDEO_REQUEST_CODE.
        Intent it = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
        pickedImage = getOutputMediaFileUri(MEDIA_TYPE_VIDEO);
        // On API 24 and above getOutputMediaFile runs twice: once inside getOutputMediaFileUri and
        // once for EXTRA_OUTPUT. Clearing TempPathchk between them leaves it holding the path of
        // the second file, the one the camera is told to write.
        TempPathchk="";

        // Quality 1 asks the camera for its high-quality setting. EXTRA_SIZE_LIMIT below caps the
        // recording at 179,000,000 bytes.
        it.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, Integer.parseInt("1"));

        if (Build.VERSION.SDK_INT >= 24) {
            it.putExtra(MediaStore.EXTRA_OUTPUT, FileProvider.getUriForFile(
                    this,
                    "com.syvonex.provider",
                    getOutputMediaFile(MEDIA_TYPE_VIDEO)));
        } else {
            it.putExtra(MediaStore.EXTRA_OUTPUT, pickedImage);
        }


        it.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 179000000L);
        // start the video capture Intent
        startActivityForResult(it, CAMERA_CAPTURE_VIDEO_REQUEST_CODE );

    }


    /**
     * Returning the universal resource identifier for a file.
     */
    public Uri getOutputMediaFileUri(int type) {
        if (Build.VERSION.SDK_INT >= 24) {
            return FileProvider.getUriForFile(
                    DialogueDetails.this,
                    "com.syvonex.provider",
                    getOutputMediaFile(type));
        } else {
            return Uri.fromFile(getOutputMediaFile(type));
        }
    }

    /**
     * Returning the Path for file
     */
    File getOutputMediaFile(int type){
        // Files go in a subfolder of the shared Pictures directory, created on first use. If it
        // cannot be created the method returns null.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyLet'sTalk");

        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyLet'sTalk", "Oops! Failed create " + "MyLet'sTalk" + " directory");
                return null;
            }
        }

        // Names use the yyyyMMdd_HHmmss pattern, so two files of the same type requested within
        // one second share a name.
        String timestamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.getDefault()).format(new Date());
        File mediaFile;

        if (type == MEDIA_TYPE_IMAGE){
            mediaFile = new File(mediaStorageDir.getPath() + File.separator+ "IMG_"+ timestamp + ".jpg");
        }
        else if(type == MEDIA_TYPE_VIDEO) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator + "VID_" + timestamp + ".mp4");
        }
        else {
            return null;
        }

        // Below API 24 TempPathchk is left unchanged, and the result handler reads the path from
        // pickedImage instead.
        if(Build.VERSION.SDK_INT >=24){
            TempPathchk=mediaFile.getAbsolutePath();
        }

        return mediaFile;
    }

    /**
     * Handles every started activity. The feedback and reply screens trigger a timeline reload.
     * Camera and gallery results are checked for size, type and duration; when accepted, they
     * become an AddAttachmentData in attachmentDatas with an id and generated name, and the
     * preview panel opens. Rejections show a snackbar and add nothing to the list.
     */
    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Incremented for every result, including cancellations and non-attachment screens, so ids
        // can skip numbers. For example, cancelling the camera once and then picking a photo gives
        // the photo id 3.
        baseIDCount++;
        switch (requestCode) {

            case GO_TO_FEEDBACK_DILOG_DETAILS:
                // Only a returned score above 0 counts as submitted feedback. It marks the inbox
                // for refresh and reloads the timeline with the loader.
                if (data != null && data.hasExtra("CaseId") && data.hasExtra("FeedBackScore") && data.getIntExtra("FeedBackScore",0) > 0) {
                    updateInbox = true;
                    getTimeLineData();
                }
                break;
            case CAMERA_CAPTURE_IMAGE_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {

                    // On API 24 and above the camera file's real path comes from TempPathchk,
                    // which is then cleared so a later result cannot reuse it. Older versions take
                    // the path from the file uri.
                    if(Build.VERSION.SDK_INT >= 24){
                        attachmentFile=TempPathchk;
                        TempPathchk="";
                    }else {
                        attachmentFile = pickedImage.getPath();
                    }
                    if (!pickedImage.getPath().toString().equals("")) {

                        // Size in whole kilobytes; above 25600 KB (25 MB) the photo is refused.
                        // For example, 3,000,000 bytes gives 2929 KB and is accepted.
                        fileLength = Integer.parseInt(String.valueOf((new File(attachmentFile).length()) / 1024));
                        if (fileLength > 25600) {
                            showSnackBarErrorMsg(getResources().getString(R.string.attachment_limit));
                            attachmentFile = "";
                        } else {
                            // The image name counter moves before the deleted-slot check below,
                            // which may then override it.
                            baseIDCountNameImage++;
                            offgoing++;
                            blnCam = true;
                            CURRENT_TYPE = ATTACHMENT_TYPE_IMAGE_FROM_GALLERY;

                            clickedImage = pickedImage;
                            Log.e("uri path:", "" + pickedImage);
                            // On API 24 and above pickedImage is a content uri whose last segment
                            // is the generated IMG_ file name.
                            path = pickedImage.toString().substring(pickedImage.toString().lastIndexOf("/") + 1);

                            // The uri is stored under this result's id, the same string used as
                            // the attachment's mID, so the map entry and the attachment share a
                            // key.
                            mAttachmentList.put("" + baseIDCount, pickedImage);
                            Log.e("data in gallery", "" + pickedImage);
                            // The extension includes the dot, for example ".jpg", and feeds the
                            // generated name below.
                            String extension = attachmentFile.substring(attachmentFile.lastIndexOf("."));
                            String fileSize = Utils.getFileSize(new File(attachmentFile));


                            AddAttachmentData replyImgAttachment = new AddAttachmentData();
                            replyImgAttachment.setmID("" + baseIDCount);
                            replyImgAttachment.setmFileName(mAttachmentNames.get("" + baseIDCount));
                            replyImgAttachment.setAttachmentFile(attachmentFile);
                            replyImgAttachment.setFileExtension(extension);
                            if(mAttachmentNames.size()>0){
                                Log.e("TAG", mAttachmentNames.toString());
                            }
                            replyImgAttachment.setmFilePath(pickedImage);
                            replyImgAttachment.setmFileSize(fileSize);
                            replyImgAttachment.setType(ATTACHMENT_TYPE_IMAGE_FROM_GALLERY);
                            attachmentDatas.add(replyImgAttachment);

                            Log.e("", "add image attachment");
                            Log.e("offgoing:", "" + offgoing);
                            mVisibility.put(offgoing, true);
                            intSubmit = intSubmit + 1;

                            blnImageAttach = false;
                            // A pending deletedImg of 1 or 2 overrides the counter just
                            // incremented, so the name reuses that number.
                            if (deletedImg == 1) {
                                baseIDCountNameImage = 1;
                                deletedImg = 0;
                            } else if (deletedImg == 2) {
                                baseIDCountNameImage = 2;
                                deletedImg = 0;
                            }

                            // The generated name is img_ plus the counter plus the extension; for
                            // example, id "2" maps to "img_1.jpg" for the first photo.
                            mAttachmentNames.put("" + baseIDCount, "img_" + baseIDCountNameImage + extension);
                            blnImageAttach = true;
                            // Opens the preview panel in image mode, with neither a progress bar
                            // nor a play icon.
                            displayReplyAttachmentActivity(false,true);
                            Log.e("Filelength capture img", "" + fileLength);
                        }
                    }
                } else if (resultCode != Activity.RESULT_CANCELED) {
                    showSnackBarErrorMsg(getResources().getString(R.string.captureFailed));
                }
                break;
            case CAMERA_CAPTURE_VIDEO_REQUEST_CODE:
                if (resultCode == Activity.RESULT_OK) {

                    if(Build.VERSION.SDK_INT >= 24){
                    attachmentFile=TempPathchk;
                    TempPathchk="";
                    }else{
                        attachmentFile=pickedImage.getPath();
                    }

                    // For files of 1024 bytes or more, fileLength is the video size in kilobytes.
                    // Above 25600 KB the video is refused before any duration work.
                    int fileSize = Integer.parseInt(String.valueOf(new File(attachmentFile).length()));
                    if (fileSize >= 1024)
                        fileLength = fileSize / 1024;
                    else
                        fileLength = fileSize * 1024;
                    if (fileLength > 25600) {
                        showSnackBarErrorMsg(getResources().getString(R.string.attachment_limit));
                    } else {
                        if (!pickedImage.getPath().toString().equals("")) {

                            // Duration is read from the file's metadata as a count of
                            // milliseconds.
                            MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                            retriever.setDataSource(attachmentFile);
                            String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                            long timeInmiliSec = Long.parseLong(time);

                            // Splits the duration: hours holds whole hours expressed in seconds,
                            // minutes the minutes past that, and seconds the rest. For 75 s this
                            // gives minutes 1 and seconds 15, so the text is 1:15; for 7 s the
                            // text is 00:07.
                            long totalSeconds = timeInmiliSec / 1000;
                            long hours = totalSeconds / 3600 * 3600;
                            long minutes = (totalSeconds - hours) / 60;
                            long seconds = totalSeconds - (hours + minutes * 60);
                            if(minutes>0)
                            {
                                if(seconds < 10){
                                    duration = minutes + ":0" + seconds;
                                }else{
                                    duration = minutes + ":" + seconds;
                                }
                            }
                            else
                            {
                                if(seconds < 10){
                                    duration = "00:0" + seconds;
                                }else{
                                    duration = "00:" + seconds;
                                }
                            }
                            Log.e("time",minutes+":"+seconds);

                            CURRENT_TYPE = ATTACHMENT_TYPE_VIDEO_FROM_GALLERY;

                            int timeInt = (int) totalSeconds;
                            Log.e("time",""+ timeInt);

                            // A duration that rounds down to zero seconds, anything under one
                            // second, is refused.
                            if (totalSeconds != 0) {

                                // bitrate is kilobytes per second times 8; for example, 1500 KB
                                // over 30 s gives 50 * 8 = 400. bitrateOut is 4000 divided by the
                                // seconds, times 8: 40 s gives 800 and 250 s gives 128.
                                int bitrate = fileLength / timeInt;
                                bitrate = bitrate * 8;
                                Log.e("bitrate input", "" + bitrate);

                                bitrateOut = (4 * 1000) / timeInt;
                                bitrateOut = bitrateOut * 8;
                                Log.e("bitrate out", "" + bitrateOut);
                                CURRENT_TYPE = ATTACHMENT_TYPE_VIDEO_FROM_GALLERY;

                                // bitrateOut falls under 150 only for recordings of 211 seconds or
                                // more (4000 / 211 = 18, times 8 = 144). Such a video is attached
                                // as recorded and named after its own file.
                                if (bitrateOut < 150) {
                                    if (fileLength > 25600)
                                        showSnackBarErrorMsg(getResources().getString(R.string.attachment_limit));
                                    else {
                                        clickedImage = pickedImage;
                                        bMap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_addnew_attachment);

                                        pickedImage = Uri.parse("file://" + attachmentFile);
                                        path = pickedImage.toString().substring(
                                                pickedImage.toString().lastIndexOf("/") + 1);
                                        attachmentFileVideo = attachmentFile;

                                        mAttachmentList.put("" + baseIDCount, pickedImage);
                                        Log.e("data in video", "" + pickedImage);

                                        String fileSizeVideo = Utils.getFileSize(new File(pickedImage.getPath()));

                                        AddAttachmentData replyVideoData = new AddAttachmentData();
                                        replyVideoData.setmID("" + baseIDCount);
                                        replyVideoData.setmFileName(mAttachmentNames.get(""+baseIDCount));
                                        replyVideoData.setmFilePath(pickedImage);
                                        replyVideoData.setmFileSize(fileSizeVideo);
                                        replyVideoData.setAttachmentFile(attachmentFile);
                                        replyVideoData.setType(ATTACHMENT_TYPE_VIDEO_FROM_GALLERY);
                                        attachmentDatas.add(replyVideoData);


                                        Log.e("offgoing:", "" + offgoing);
                                        mVisibility.put(offgoing, true);
                                        intSubmit = intSubmit + 1;

                                        // In this branch the stored name is the file's own name,
                                        // such as VID_ plus a timestamp plus .mp4, not a generated
                                        // vid_ name.
                                        mAttachmentNames.put("" + baseIDCount, path);
                                        displayReplyAttachmentActivity(false,false);
                                    }
                                } else {
                                    // Recordings shorter than 211 seconds are attached right away,
                                    // pointing at the original file. A vid_ name and a videokit
                                    // target path are assigned only while no video is queued in
                                    // tempVideo.
                                    offgoing++;
                                    Log.e("count id video", "" + baseIDCount);
                                    clickedImage = pickedImage;
                                    bMap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_addnew_attachment);
                                    pickedImage = Uri.parse("file://" + attachmentFile);
                                    String fileSizeVideo = Utils.getFileSize(new File(pickedImage.getPath()));

                                    AddAttachmentData replyVideoData= new AddAttachmentData();
                                    replyVideoData.setmID("" + baseIDCount);
                                    replyVideoData.setmFileName(mAttachmentNames.get(""+baseIDCount));
                                    replyVideoData.setmFilePath(pickedImage);
                                    replyVideoData.setAttachmentFile(attachmentFile);
                                    replyVideoData.setmFileSize(fileSizeVideo);
                                    replyVideoData.setType(ATTACHMENT_TYPE_VIDEO_FROM_GALLERY);

                                    attachmentDatas.add(replyVideoData);


                                    Log.e("offgoing:", "" + offgoing);
                                    mVisibility.put(offgoing, true);

                                    baseIDCountTempVideo = baseIDCount;
                                    Log.e("video temp:", "" + tempVideo.size());

                                    if (tempVideo.size() == 0) {

                                        mAttachmentList.put("" + baseIDCountTempVideo, pickedImage);

                                        baseIDCountNameVideo++;

                                        if (deletedVid == 1) {
                                            baseIDCountNameVideo = 1;
                                            deletedVid = 0;

                                        } else if (deletedVid == 2) {
                                            baseIDCountNameVideo = 2;
                                            deletedVid = 0;
                                        }

                                        mAttachmentNames.put("" + baseIDCount, "vid_" + baseIDCountNameVideo + ".mp4");
                                        // attachmentFileVideo gets a videokit path named after the
                                        // counter, for example vid_1.mp4, while the attachment
                                        // itself still points at the recorded file.
                                        attachmentFileVideo = Environment.getExternalStorageDirectory().getAbsolutePath() + "/videokit/vid_" + baseIDCountNameVideo + ".mp4";
                                        Log.e("SPACECHK"," "+attachmentFile);

                                        displayReplyAttachmentActivity(false,false);
                                    }
                                }
                            } else {
                                showSnackBarErrorMsg(getResources().getString(R.string.captureVideoFailed));
                            }
                        } else {
                            showSnackBarErrorMsg(getResources().getString(R.string.captureVideoFailed));
                        }
                    }
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // Cancelling the recorder returns without a message; any other non-OK result
                    // reports a failed capture.
                    return;
                } else {
                    showSnackBarErrorMsg(getResources().getString(R.string.captureVideoFailed));
                }
                break;

            case LOAD_IMAGE_RESULTS:
                if (resultCode == Activity.RESULT_OK && null != data) {
                    // The picker returns a content uri, and its DATA column gives the filesystem
                    // path used for all checks below.
                    pickedImage = data.getData();

                    // Get the cursor
                    String[] filePathColumn = {MediaStore.Images.Media.DATA};
                    Cursor cursor=null ;
                    try {
                        // A query exception or a null cursor shows a failure snackbar, and the
                        // break below then ends handling of this result.
                        cursor = DialogueDetails.this.getContentResolver()
                                .query(pickedImage, filePathColumn, null, null,
                                        null);
                        if(cursor != null){
                            cursor.moveToFirst();
                        }else
                        {
                            showSnackBarErrorMsg(getResources().getString(R.string.failedtoAttachImage));
                        }
                    }
                    catch (Exception e){
                        showSnackBarErrorMsg(getResources().getString(R.string.failedtoAttachImage));
                    }
                    if (cursor == null) {
                        break;
                    }

                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    attachmentFile = cursor.getString(columnIndex);
                    if (attachmentFile != null) {
                            // Only jpg, jpeg, gif, png, bmp, tif and tiff paths are accepted,
                            // compared case-insensitively.
                            if (attachmentFile.toLowerCase().endsWith(".jpg") || attachmentFile.toLowerCase().endsWith(".jpeg") || attachmentFile.toLowerCase().endsWith(".gif") || attachmentFile.toLowerCase().endsWith(".png") ||
                                    attachmentFile.toLowerCase().endsWith(".bmp") || attachmentFile.toLowerCase().endsWith(".tif") || attachmentFile.toLowerCase().endsWith(".tiff")) {
                            if (!pickedImage.getPath().toString().equals("")) {
                                File file = new File(attachmentFile);
                                // Whole kilobytes again. Files over 25600 KB are refused, and
                                // files under 1024 bytes round down to 0 and are refused as
                                // failures; a 900-byte file is one example.
                                fileLength = Integer.parseInt(String.valueOf(file.length() / 1024));
                                if (fileLength > 25600) {
                                    showSnackBarErrorMsg(getResources().getString(R.string.attachment_limit));
                                    attachmentFile = "";
                                } else {
                                    if (fileLength == 0) {
                                        showSnackBarErrorMsg(getResources().getString(R.string.failedtoAttachImage));
                                    } else {
                                        offgoing++;
                                        blnCam = true;

                                        clickedImage = pickedImage;
                                        baseIDCountNameImage++;

                                        pickedImage = Uri.parse("file://" + attachmentFile);
                                        path = pickedImage.toString().substring(
                                                pickedImage.toString().lastIndexOf("/") + 1);
                                        CURRENT_TYPE = ATTACHMENT_TYPE_IMAGE_FROM_GALLERY;
                                        String fileSize = Utils.getFileSize(new File(pickedImage.getPath()));

                                        //for gif we are not compressing image so we have to check the not gif. if not gif then compress the image
                                        if(!path.toLowerCase().endsWith(".gif") && !path.toLowerCase().endsWith(".tiff") && !path.toLowerCase().endsWith("tif")) {
                                            // compressImage returns the path of a new JPEG in the
                                            // compressed-image folder, so attachmentFile and the
                                            // reported size now describe the copy. If writing
                                            // failed, it returns the original path.
                                            attachmentFile = compressImage(attachmentFile);
                                            fileSize = Utils.getFileSize(new File(attachmentFile));
                                        }
                                        // Taken after compression, so a compressed image gets .jpg
                                        // here; a .png source, for example, is named img_1.jpg.
                                        // Images skipped by compression keep their own extension.
                                        String extension = attachmentFile.substring(attachmentFile.lastIndexOf("."));
                                        mAttachmentList.put("" + baseIDCount, pickedImage);
                                        Log.e("data in gallery", "" + pickedImage);


                                        AddAttachmentData replyImgGallery = new AddAttachmentData();
                                        replyImgGallery.setmID("" + baseIDCount);
                                        replyImgGallery.setmFileName(mAttachmentNames.get("" + baseIDCount));
                                        if(mAttachmentNames.size()>0){
                                            Log.e("TAG", mAttachmentNames.toString());
                                        }
                                        replyImgGallery.setmFilePath(pickedImage);
                                        replyImgGallery.setmFileSize(fileSize);
                                        replyImgGallery.setType(ATTACHMENT_TYPE_IMAGE_FROM_GALLERY);
                                        replyImgGallery.setAttachmentFile(attachmentFile);
                                        attachmentDatas.add(replyImgGallery);


                                        Log.e("", "add image attachment");

                                        Log.e("offgoing:", "" + offgoing);
                                        mVisibility.put(offgoing, true);
                                        intSubmit = intSubmit + 1;

                                        blnImageAttach = false;
                                        if (deletedImg == 1) {
                                            baseIDCountNameImage = 1;
                                            deletedImg = 0;
                                        } else if (deletedImg == 2) {
                                            baseIDCountNameImage = 2;
                                            deletedImg = 0;
                                        }

                                        // The generated image name is stored under this result's
                                        // id once the deleted-slot check has settled the number.
                                        mAttachmentNames.put("" + baseIDCount, "img_" + baseIDCountNameImage + extension);
                                        blnImageAttach = true;
                                        displayReplyAttachmentActivity(false,true);

                                        Log.e("Filelength capture imag", "" + fileLength);
                                        cursor.close();
                                        Log.e("Filelength image", "" + fileLength);
                                    }

                                }
                            }
                        } else {
                            showSnackBarErrorMsg(getResources().getString(R.string.failedtoAttachImage));
                        }
                    } else {
                        showSnackBarErrorMsg(getResources().getString(R.string.failedtoAttachImage));
                    }
                }
                break;

            case LOAD_VIDEO_RESULTS:
                if (resultCode == Activity.RESULT_OK && null != data ) {
                    // Same path lookup as for images, using the video DATA column.
                    pickedImage = data.getData();
                    String imgDecodableString = pickedImage.getPath();
                    Log.e("format:"," :- "+ data.getData());
                    // Get the cursor
                    String[] filePathColumn = {MediaStore.Video.Media.DATA};
                    Cursor cursor=null ;
                    try {
                         cursor = DialogueDetails.this.getContentResolver()
                                .query(pickedImage, filePathColumn, null, null,
                                        null);
                        if(cursor != null){
                            cursor.moveToFirst();
                        }else {
                            showSnackBarErrorMsg(getResources().getString(R.string.failedtoAttachVideo));
                        }
                    }catch (Exception e){
                        showSnackBarErrorMsg(getResources().getString(R.string.failedtoAttachVideo));
                    }
                    if (cursor == null) {
                        break;
                    }


                    int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                    // A null DATA value is reported as a failed attachment.
                    attachmentFile= cursor.getString(columnIndex);
                    if(attachmentFile!=null) {
                        File vid = new File(attachmentFile);
                        Log.e("file size:", "" + Integer.parseInt(String.valueOf(vid.length())));
                        // Size in kilobytes. Two named device models get lower ceilings of 100000
                        // and 115000 KB, and every other device refuses anything above 168000 KB.
                        int sizeMBInt = Integer.parseInt(String.valueOf(vid.length()));
                        if (sizeMBInt >= 1024)
                            fileLength = sizeMBInt / 1024;
                        else
                            fileLength = sizeMBInt * 1024;
                        if (fileLength > 100000 && Utils.getDeviceName().equalsIgnoreCase("Samsung GT-I9500")) {
                            showSnackBarErrorMsg(getResources().getString(R.string.attachment_limit));
                        } else if(fileLength>115000 && Utils.getDeviceName().equalsIgnoreCase("Samsung SM-N900")){
                            showSnackBarErrorMsg(getResources().getString(R.string.attachment_limit));
                        } else {
                            if (fileLength > 168000) {
                                showSnackBarErrorMsg(getResources().getString(R.string.attachment_limit));
                            } else {
                                if (fileLength == 0) {
                                    showSnackBarErrorMsg(getResources().getString(R.string.failedtoAttachVideo));
                                } else {
                                    // Accepted containers are 3gp, mpg, mpeg, mpe, mp4, avi, wmv,
                                    // mov, rm, mkv and flv, matched on the lowercased path.
                                    if (attachmentFile.toLowerCase().endsWith(".3gp") || attachmentFile.toLowerCase().endsWith(".mpg")
                                            || attachmentFile.toLowerCase().endsWith(".mpeg") || attachmentFile.toLowerCase().endsWith(".mpe") || attachmentFile.toLowerCase().endsWith(".mp4")
                                            || attachmentFile.toLowerCase().endsWith(".avi") || attachmentFile.toLowerCase().endsWith(".wmv") || attachmentFile.toLowerCase().endsWith(".mov") ||
                                            attachmentFile.toLowerCase().endsWith(".rm") || attachmentFile.toLowerCase().endsWith(".mkv") || attachmentFile.toLowerCase().endsWith(".flv")) {
                                        if (!pickedImage.getPath().toString().equals("")) {
                                            String time = "";
                                            try {
                                                MediaMetadataRetriever retriever = new MediaMetadataRetriever();
                                                retriever.setDataSource(attachmentFile);
                                                time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
                                            } catch (Exception ex) {
                                                Log.e("no file available", "" + ex);
                                                showSnackBarErrorMsg(getResources().getString(R.string.failedtoAttachVideo));
                                            }

                                            // A missing duration is treated as a zero-length video
                                            long timeInmiliSec = (time == null || time.isEmpty()) ? 0 : Long.parseLong(time);

                                            long totalSeconds = timeInmiliSec / 1000;
                                            long hours = totalSeconds / 3600 * 3600;
                                            long minutes = (totalSeconds - hours) / 60;
                                            long seconds = totalSeconds - (hours + minutes * 60);
                                            if(minutes>0)
                                            {
                                            if(seconds<10){
                                                duration = minutes + ":0"+seconds;
                                            }else{
                                                duration = minutes + ":"+seconds;
                                            }}
                                            else {
                                                if(seconds<10){
                                                    duration = "00:0"+seconds;
                                                }else{
                                                    duration = "00:"+seconds;
                                                }
                                            }


                                            int timeInt = (int) totalSeconds;
                                            Log.e("time",""+ timeInt);

                                            // Anything under one second is refused here, including
                                            // a duration the metadata could not supply.
                                            if (totalSeconds != 0) {

                                                // bitrate is kilobytes per second times 8, and
                                                // bitrateOutput is 4000 divided by the seconds,
                                                // times 8. For 500 KB over 30 s, bitrate is 16 * 8 =
                                                // 128, below 150, so the video is attached directly
                                                // if it is at most 25600 KB.
                                                int bitrate= (fileLength)/timeInt;
                                                bitrate=bitrate*8;
                                                Log.e("bitrate input", "" + bitrate);

                                                int bitrateOutput= (4*1000)/timeInt;
                                                bitrateOutput=bitrateOutput*8;
                                                Log.e("bitrate output", "" + bitrateOutput);

                                                CURRENT_TYPE = ATTACHMENT_TYPE_VIDEO_FROM_GALLERY;
                                                // First case: a low input rate attaches the file as
                                                // it is, named after its own file.
                                                if (bitrate < 150) {
                                                    if (fileLength > 25600)
                                                        showSnackBarErrorMsg(getResources().getString(R.string.attachment_limit));
                                                    else {

                                                        blnVideoFail = false;
                                                        clickedImage = pickedImage;

                                                        bMap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_addnew_attachment);
                                                        pickedImage = Uri.parse("file://" + attachmentFile);
                                                        path = pickedImage.toString().substring(
                                                                pickedImage.toString().lastIndexOf("/") + 1);
                                                        attachmentFileVideo = attachmentFile;
                                                        offgoing++;

                                                        mAttachmentList.put("" + baseIDCount, pickedImage);
                                                        Log.e("data in video", "" + pickedImage);

                                                        String fileSizeVideo = Utils.getFileSize(new File(pickedImage.getPath()));

                                                        AddAttachmentData replyVideoAttachment=new AddAttachmentData();
                                                        replyVideoAttachment.setmID("" + baseIDCount);
                                                        replyVideoAttachment.setmFileName(mAttachmentNames.get("" + baseIDCount));
                                                        replyVideoAttachment.setmFilePath(pickedImage);
                                                        replyVideoAttachment.setmFileSize(fileSizeVideo);
                                                        replyVideoAttachment.setAttachmentFile(attachmentFile);
                                                        replyVideoAttachment.setType(ATTACHMENT_TYPE_VIDEO_FROM_GALLERY);
                                                        attachmentDatas.add(replyVideoAttachment);

                                                        Log.e("offgoing:", "" + offgoing);
                                                        mVisibility.put(offgoing, true);
                                                        intSubmit = intSubmit + 1;

                                                        // The display name is the file's own name, for
                                                        // example clip.mp4 for a picked clip of that name.
                                                        mAttachmentNames.put("" + baseIDCount, path);
                                                        displayReplyAttachmentActivity(false,false);
                                                    }
                                                }
                                                else
                                                {
                                                    // Second case: a video of 211 seconds or more, whose
                                                    // output estimate falls below 150, is also attached
                                                    // as it is.
                                                    if(bitrateOutput<150) {
                                                        if (fileLength > 25600)
                                                            showSnackBarErrorMsg(getResources().getString(R.string.attachment_limit));
                                                        else {
                                                            blnVideoFail = false;

                                                            offgoing++;
                                                            clickedImage = pickedImage;
                                                            bMap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_addnew_attachment);

                                                            pickedImage = Uri.parse("file://" + attachmentFile);
                                                            path = pickedImage.toString().substring(
                                                                    pickedImage.toString().lastIndexOf("/") + 1);
                                                            attachmentFileVideo = attachmentFile;

                                                            mAttachmentList.put("" + baseIDCount, pickedImage);
                                                            Log.e("data in video", "" + pickedImage);

                                                            String fileSizeVideo = Utils.getFileSize(new File(pickedImage.getPath()));

                                                            AddAttachmentData replyVideoAttachment = new AddAttachmentData();
                                                            replyVideoAttachment.setmID("" + baseIDCount);
                                                            replyVideoAttachment.setmFileName(mAttachmentNames.get("" + baseIDCount));
                                                            replyVideoAttachment.setmFilePath(pickedImage);
                                                            replyVideoAttachment.setmFileSize(fileSizeVideo);
                                                            replyVideoAttachment.setAttachmentFile(attachmentFile);
                                                            replyVideoAttachment.setType(ATTACHMENT_TYPE_VIDEO_FROM_GALLERY);
                                                            attachmentDatas.add(replyVideoAttachment);

                                                            Log.e("offgoing:", "" + offgoing);
                                                            mVisibility.put(offgoing, true);
                                                            intSubmit = intSubmit + 1;

                                                            mAttachmentNames.put("" + baseIDCount, path);
                                                            displayReplyAttachmentActivity(false,false);
                                                        }
                                                    }
                                                    else
                                                    {
                                                        // Remaining case, for example 20000 KB over 200 s
                                                        // (bitrate 800, bitrateOutput 160). The original
                                                        // file is attached at once and, while tempVideo is
                                                        // empty, it gets a vid_ name and a videokit target
                                                        // path before the preview opens.
                                                        offgoing++;
                                                        blnVideoFail = false;
                                                        Log.e("id in video onactivity",""+baseIDCount);

                                                        clickedImage = pickedImage;
                                                        bMap = BitmapFactory.decodeResource(getResources(), R.drawable.bg_addnew_attachment);

                                                        pickedImage = Uri.parse("file://" + attachmentFile);

                                                        String fileSizeVideo = Utils.getFileSize(new File(pickedImage.getPath()));

                                                        AddAttachmentData replyVideoAttachment=new AddAttachmentData();
                                                        replyVideoAttachment.setmID("" + baseIDCount);
                                                        replyVideoAttachment.setmFileName(mAttachmentNames.get("" + baseIDCount));
                                                        if(mAttachmentNames.size()>0){
                                                            Log.e("TAG", mAttachmentNames.toString());
                                                        }
                                                        replyVideoAttachment.setmFilePath(pickedImage);
                                                        replyVideoAttachment.setAttachmentFile(attachmentFile);
                                                        replyVideoAttachment.setmFileSize(fileSizeVideo);
                                                        replyVideoAttachment.setType(ATTACHMENT_TYPE_VIDEO_FROM_GALLERY);
                                                        attachmentDatas.add(replyVideoAttachment);


                                                        Log.e("offgoing:", "" + offgoing);
                                                        mVisibility.put(offgoing, true);

                                                        baseIDCountTempVideo=baseIDCount;
                                                        Log.e("video temp:",""+tempVideo.size());
                                                        if(tempVideo.size()==0) {

                                                            mAttachmentList.put("" + baseIDCountTempVideo, pickedImage);

                                                            baseIDCountNameVideo++;

                                                            if(deletedVid==1) {
                                                                baseIDCountNameVideo = 1;
                                                                deletedVid=0;

                                                            }
                                                            else if(deletedVid==2) {
                                                                baseIDCountNameVideo = 2;
                                                                deletedVid=0;
                                                            }

                                                            mAttachmentNames.put(""+baseIDCount, "vid_" + baseIDCountNameVideo + ".mp4");
                                                            attachmentFileVideo = Environment.getExternalStorageDirectory().getAbsolutePath() + "/videokit/vid_" + baseIDCountNameVideo + ".mp4";
                                                            Log.e("SPACECHK"," "+attachmentFile);

                                                            displayReplyAttachmentActivity(false,false);


                                                        }

                                                    }
                                                }
                                                cursor.close();
                                                Log.e("Filelength video",""+fileLength);
                                            } else {
                                                showSnackBarErrorMsg(getResources().getString(R.string.failedtoAttachVideo));
                                            }
                                        } else {
                                            showSnackBarErrorMsg(getResources().getString(R.string.failedtoAttachVideo));
                                        }
                                    } else {
                                        showSnackBarErrorMsg(getResources().getString(R.string.failedtoAttachVideo));
                                    }
                                }
                            }
                        }
                    }else{
                        showSnackBarErrorMsg(getResources().getString(R.string.failedtoAttachVideo));
                    }
                }

                break;

            case REQUEST_CODE_REPLY_ACTIVITY:
                if(resultCode== Activity.RESULT_OK) {

                    // ReplyDetailsActivity reports a sent reply through the updateInbox extra. The
                    // timeline then reloads without the loader, and the screen returns to the
                    // footer.
                    if (data != null && data.hasExtra("updateInbox") && data.getBooleanExtra("updateInbox",false)) {
                        updateInbox = true;
                        showTimeLineloader=false;
                        et_Reply.setText("");
                        clearthumbnailView();
                        getTimeLineData();
                        showBottomFooterView();
                    }
                }
                else if(resultCode==RESULT_CANCELED)
                {
                    // A cancelled reply screen clears the typed text and the preview, then returns
                    // to the footer.
                    et_Reply.setText("");
                    clearthumbnailView();
                    showBottomFooterView();
                }
                break;
            case DISPLAY_REPLY_ATTACHMENT:
                // Only unexpected result codes are reported; OK and cancel need no action.
                if(resultCode != RESULT_OK && resultCode != RESULT_CANCELED){
                    showSnackBarErrorMsg(getResources().getString(R.string.something_went_wrong));
                }
                break;

        }
    }

    /* Compress Original Image as per Standerd size for Upload */
    public Bitmap compressImageBitmap(String imageUri){
        // Scales an image file to fit within 612 x 816 while keeping its aspect ratio, and applies
        // its EXIF rotation. It writes the result as a quality-80 JPEG to a new file from
        // getFilename and returns the bitmap for the preview. SetThumbnail uses it, so each image
        // preview also writes one more JPEG.
        float maxHeight = 816.0f;
        float maxWidth = 612.0f;
        Bitmap scaledBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first decode reads only the dimensions, filling outWidth and outHeight without
        // allocating pixels.
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(imageUri, options);
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        float imgRatio = (float) actualWidth / (float) actualHeight;
        float maxRatio = maxWidth / maxHeight;
        // Images within both bounds keep their size; larger ones are fitted by the tighter side. A
        // 2000 x 4000 image (ratio 0.5, below 0.75) scales by 816/4000 to 408 x 816, while a 4000
        // x 3000 image scales by 612/4000 to 612 x 459.
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;
            }
        }
        // The second decode uses a sample size chosen by Utils.calculateInSampleSize for the
        // target size, and a 16 KB temporary buffer.
        options.inSampleSize = Utils.calculateInSampleSize(options, actualWidth, actualHeight);
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        try {
            bmp = BitmapFactory.decodeFile(imageUri, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();

        }
        try {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        // After the second decode, outWidth and outHeight hold the sampled size, so these ratios
        // map the decoded bitmap onto the target size. The matrix is pivoted on the centre, and
        // the bitmap is drawn centred there to fill the canvas.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        ExifInterface exif;
        try {
            exif = new ExifInterface(imageUri);

            // EXIF orientations 6, 3 and 8 rotate the image by 90, 180 and 270 degrees. Any other
            // value, including a missing tag read as 0, leaves it unrotated. Rotating by 90 or 270
            // swaps the output width and height.
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Log.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            if (orientation == 6) {
                matrix.postRotate(90);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == 3) {
                matrix.postRotate(180);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == 8) {
                matrix.postRotate(270);
                Log.d("EXIF", "Exif: " + orientation);
            }
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                    scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix,
                    true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // The file is written before returning. A write failure is only logged, and the bitmap is
        // still returned.
        String filename = getFilename();
        try (FileOutputStream out = new FileOutputStream(filename)) {
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return scaledBitmap;
    }

    /* Compress Original Image as per Standerd size for Upload */
    public String compressImage(String imageUri) {
        // Unlike compressImageBitmap, this returns the path of the new JPEG, or the given path
        // when none could be written. Nothing in this method writes to the source file.
        float maxHeight = 816.0f;
        float maxWidth = 612.0f;
        Bitmap scaledBitmap = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        Bitmap bmp = BitmapFactory.decodeFile(imageUri, options);
        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        float imgRatio = (float) actualWidth / (float) actualHeight;
        float maxRatio = maxWidth / maxHeight;
        // Fitting works as in compressImageBitmap. A 3000 x 4000 photo has ratio 0.75, equal to
        // 612/816, so it becomes exactly 612 x 816.
        if (actualHeight > maxHeight || actualWidth > maxWidth) {
            if (imgRatio < maxRatio) {
                imgRatio = maxHeight / actualHeight;
                actualWidth = (int) (imgRatio * actualWidth);
                actualHeight = (int) maxHeight;
            } else if (imgRatio > maxRatio) {
                imgRatio = maxWidth / actualWidth;
                actualHeight = (int) (imgRatio * actualHeight);
                actualWidth = (int) maxWidth;
            } else {
                actualHeight = (int) maxHeight;
                actualWidth = (int) maxWidth;
            }
        }
        options.inSampleSize = Utils.calculateInSampleSize(options, actualWidth, actualHeight);
        options.inJustDecodeBounds = false;
        options.inDither = false;
        options.inPurgeable = true;
        options.inInputShareable = true;
        options.inTempStorage = new byte[16 * 1024];

        try {
            bmp = BitmapFactory.decodeFile(imageUri, options);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();

        }
        try {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight, Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
        }

        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);
        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

        ExifInterface exif;
        try {
            exif = new ExifInterface(imageUri);

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
            Log.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            if (orientation == 6) {
                matrix.postRotate(90);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == 3) {
                matrix.postRotate(180);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == 8) {
                matrix.postRotate(270);
                Log.d("EXIF", "Exif: " + orientation);
            }
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                    scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix,
                    true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        // Each call writes a new file named by the current time in milliseconds, so two calls only
        // share a file if they fall in the same millisecond.
        String filename = getFilename();
        try (FileOutputStream out = new FileOutputStream(filename)) {
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
        } catch (IOException e) {
            e.printStackTrace();
            // No compressed copy could be written: the original file is attached instead.
            return imageUri;
        }
        return filename;
    }

    /**
     * Returns a new path in the compressed-image folder on external storage, creating the folder
     * when needed. The name is the current time in milliseconds plus .jpg. The folder is deleted
     * each time the screen starts.
     */
    public String getFilename() {
        File file = new File(Environment.getExternalStorageDirectory()
                .getPath(), "MyLet'sTalk/Images");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file.getAbsolutePath() + "/" + System.currentTimeMillis() + ".jpg";
    }

    /**
     * Builds the reply JSON from dialog and the reply text, and wraps it in a one-element list.
     * sendReplyData turns that list into text with toString, so the server receives a JSON array
     * holding one object.
     */
    private List<JsonObject> createJsonForMultipart_ReplyJsonData(String replyString) {

        // GUID and customer id fall back to preferences when the in-memory values are empty or 0.
        String strGuid = Utils.isEmpty(appData.keyGUID) ? Utils.decrypt(StoreSharePreference.SSP().getString("SecurityKeyGUID")) : Utils.decrypt(appData.keyGUID);
        int customerID = appData.userDetails.getCustomerID() == 0 ? StoreSharePreference.SSP().getInt("CustomerID") : appData.userDetails.getCustomerID();
        HashMap<String, JsonObject> sendReplyMap = new HashMap();
        JsonObject jsonObjectReplyConfig = new JsonObject();
        JsonObject jsonObjectReply = new JsonObject();

        JsonArray dayFlisting = new JsonArray();
        dayFlisting.add(1);
        dayFlisting.add(2);
        JsonObject jsonObjAttachment = new JsonObject();
        JsonObject jsonObjtimeslots = new JsonObject();
        JsonObject jsonObjTimeslotsURLs = new JsonObject();

        JsonArray Timeslots = new JsonArray();
        JsonArray Timeslotsurls = new JsonArray();
        JsonArray Timeslotsgmts = new JsonArray();
        JsonArray Timeslotsurlsgmts = new JsonArray();

        try {
            jsonObjectReply.addProperty("CaseId", dialog.getCaseID());
            jsonObjectReply.addProperty("CaseOwner",dialog.getCaseOwner());
            jsonObjectReply.addProperty("CustomerID", customerID);
            jsonObjectReply.addProperty("MainCorpNo", dialog.getCorpNo());
            jsonObjectReply.addProperty("Message", replyString);
            jsonObjectReply.addProperty("Status", dialog.getDialogStatus());

            jsonObjectReply.addProperty("DialogueType",dialog.getDialogType());
            jsonObjectReply.addProperty("MergeNewCaseID", dialog.getMergeDialogueCaseID());
            jsonObjectReply.addProperty("GUID", strGuid);
            jsonObjectReply.addProperty("OS", ConstantsValues.OS_ANDROID);
            jsonObjectReply.addProperty("CaseCommunicationId", dialog.getCaseCommunicationId());
            // Status was already added above with the same value; adding it again replaces the
            // earlier entry.
            jsonObjectReply.addProperty("Status", dialog.getDialogStatus());

            // The map key follows the json0, json1 pattern that the loop below reads back in
            // order; with one entry, the list holds only the reply object.
            sendReplyMap.put("json" + (0), jsonObjectReply);

            List<JsonObject> resultJsonList = new ArrayList<>(sendReplyMap.size());
            for (int i = 0; i < sendReplyMap.size(); i++) {
                resultJsonList.add(sendReplyMap.get("json" + i));
            }
            return resultJsonList;
        }catch (Exception e){
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Creates one form part per attachment, in list order, each under the field name ImageName
     * with the file's own name. An empty list gives an empty array, and the reply goes out as text
     * only.
     */
    private MultipartBody.Part[] createMultiPartArrayForImages(ArrayList<AddAttachmentData> attachmentDatas) {
        MultipartBody.Part parts[] = new MultipartBody.Part[attachmentDatas.size()];
        for (int i = 0; i < attachmentDatas.size(); i++) {
            File imgPic = new File(attachmentDatas.get(i).getAttachmentFile());
            parts[i] = MultipartBody.Part.createFormData("ImageName", imgPic.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), imgPic));
        }
        return parts;
    }

    /**
     * Function for sending the reply data
     */
    public void sendReplyData(String replyString){
        // Uploads the reply text and every file in attachmentDatas in one multipart call. On
        // success it clears the preview and text, returns to the footer and reloads the timeline;
        // the loader shown here stays up until that reload dismisses it. On a refusal or failure,
        // the text and attachments stay in place.
        et_Reply.setEnabled(true);
        if(InternetConnection.checkConnection(DialogueDetails.this)){
            showDialog();
            MultipartBody.Part parts[] = createMultiPartArrayForImages(attachmentDatas);
            // Angle brackets in the serialized JSON are replaced with HTML entities before
            // sending, so "a<b" goes out as "a&lt;b". The same escaped text is kept for the error
            // logs.
            strLoggerRequest = createJsonForMultipart_ReplyJsonData(replyString).toString().replace("<","&lt;").replace(">","&gt;");
            // The JSON travels as its own application/json part, next to the file parts.
            RequestBody jsonData = RequestBody.create(MediaType.parse("application/json"), strLoggerRequest);
            RetroClient.getApiService(DialogueDetails.this).uploadCustomerReply(parts,jsonData).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if (response.isSuccessful()) {
                            // updateInbox is set for any HTTP success, even when the body then
                            // reports Success false.
                            updateInbox = true;
                            String responseBody = response.body().string();
                            JSONObject objRoot = new JSONObject(responseBody);
                            boolean isSucess = objRoot.getBoolean("Success");
                            if (isSucess) {
                                // The reload runs with showTimeLineloader false, and its response
                                // dismisses the loader shown when sending began.
                                showTimeLineloader=false;
                                clearthumbnailView();
                                et_Reply.setText("");
                                getTimeLineData();
                                showBottomFooterView();

                            } else {
                                // A refused reply keeps its text and preview, so it can be sent again.
                                showTimeLineloader=true;
                                dismissDialog();
                                showSnackBarErrorMsg(getResources().getString(R.string.something_went_wrong));
                                Utils.sendCustomerAppErrorLog(DialogueDetails.this, "CustomerReply", strLoggerRequest, responseBody);
                            }
                        } else {
                            dismissDialog();
                            showSnackBarErrorMsg(getResources().getString(R.string.something_went_wrong));
                            Utils.sendCustomerAppErrorLog(DialogueDetails.this, "CustomerReply", strLoggerRequest, response.toString());
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        dismissDialog();
                        Log.e("Error onFailure : ", "Error");
                        Utils.sendCustomerAppErrorLog(DialogueDetails.this, "CustomerReply", strLoggerRequest, e.toString());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    try{
                        dismissDialog();
                        Log.e("Error onFailure : ", t.toString());
                        t.printStackTrace();
                        Utils.sendCustomerAppErrorLog(DialogueDetails.this, "CustomerReply", strLoggerRequest, t.toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }


    /**
     * Replaces the timeline with the attachment preview panel and shows a progress bar, no icon,
     * or a play icon according to the flags. It copies the typed reply into the panel's own text
     * field and wires the panel's send button. That button sends the panel field's text, not
     * et_Reply, so edits made in the panel are what get sent.
     */
    private void displayReplyAttachmentActivity(boolean isEncodingProgress,boolean isImageType) {

        // Set first, so back asks before discarding while the panel is visible.
        isThumbnailLayoutDisplayed=true;
        rl_sendReplyAttachment.setVisibility(View.VISIBLE);
        rl_TimelineView.setVisibility(View.GONE);

        //Progress bar while encoding, play icon for videos
        if(isEncodingProgress && !isImageType) {
            progressBar.setVisibility(View.VISIBLE);
            iv_PlayVideoIcon.setVisibility(View.GONE);
        }
        else if(!isEncodingProgress && isImageType){
            progressBar.setVisibility(View.GONE);
            iv_PlayVideoIcon.setVisibility(View.GONE);
        }
        else{
            progressBar.setVisibility(View.GONE);
            iv_PlayVideoIcon.setVisibility(View.VISIBLE);
        }

        // The cursor is placed after the copied text, for example at 5 for "Hello", so typing
        // continues at the end.
        if(!Utils.isEmpty(et_Reply.getText().toString())) {
            et_DisplayAttach_Reply.setText(et_Reply.getText().toString());
            et_DisplayAttach_Reply.setSelection(et_Reply.getText().length());
        }
        else
        {
            et_DisplayAttach_Reply.setText("");
        }

        // The cursor stays hidden until the field is tapped; the attachment button hides it when
        // the panel is prepared.
        et_DisplayAttach_Reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                et_DisplayAttach_Reply.setCursorVisible(true);
            }
        });

        // Listeners are reassigned on every call, so only one handler is active however many times
        // the panel opens.
        iv_displayAttach_sendReply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(!Utils.isEmpty(et_DisplayAttach_Reply.getText().toString().trim())){
                    sendReplyData(et_DisplayAttach_Reply.getText().toString().trim());
                }else {
                    showSnackBarErrorMsg(getResources().getString(R.string.reply_cannot_be_empty));
                }
            }
        });
        // The preview always reflects the first entry of attachmentDatas, whatever was just added.
        SetThumbnail(isImageType);
    }

    /**
     * Shows a preview of the first attachment only, and makes it open in an external viewer chosen
     * by file extension. Images are downscaled through compressImageBitmap; videos use a
     * full-screen frame from ThumbnailUtils. Nothing changes when attachmentDatas is empty.
     */
    private void SetThumbnail(boolean isImage){

        if (attachmentDatas != null && attachmentDatas.size() >0) {
            if(isImage) {
                // A disabled view does not deliver clicks, so the listener below only fires for
                // video previews.
                iv_DisplayThubnail.setEnabled(false);
                Bitmap compressImageBitmap = compressImageBitmap(attachmentDatas.get(0).getAttachmentFile());
                iv_DisplayThubnail.setImageBitmap(compressImageBitmap);
            }
            else{
                iv_DisplayThubnail.setEnabled(true);
                Bitmap videoThubnail = ThumbnailUtils.createVideoThumbnail(attachmentDatas.get(0).getAttachmentFile(), MediaStore.Video.Thumbnails.FULL_SCREEN_KIND);
                iv_DisplayThubnail.setImageBitmap(videoThubnail);
            }

            iv_DisplayThubnail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    PackageManager packageManager = getApplicationContext().getPackageManager();

                    String imageFilePath;
                    if (Build.VERSION.SDK_INT >= 24) {
                        imageFilePath = attachmentDatas.get(0).getAttachmentFile().toString();
                    }else{
                        imageFilePath = "file://"+attachmentDatas.get(0).getAttachmentFile().toString();
                    }

                    String extension= FilenameUtils.getExtension(imageFilePath);
                    String mimeType=null;

                    if(extension!=null)
                    {
                        mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                        try {
                            if(mimeType == null)
                            {
                                mimeType="application/*";
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            return;
                        }
                    }

                    try {
                        // Documents, images, audio and video each open with ACTION_VIEW and read
                        // and write grants, but only if an installed app can handle the intent.
                        // Archive and plain-text types show a not-supported toast, and any other
                        // extension does nothing.
                        if(extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx") || extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pptx")
                                || extension.equalsIgnoreCase("xls") || extension.equalsIgnoreCase("xlsx") || extension.equalsIgnoreCase("pdf")
                                || extension.equalsIgnoreCase("one") || extension.equalsIgnoreCase("ai") || extension.equalsIgnoreCase("eps"))
                        {
                            if(extension != null)
                            {
                                Intent intent = new Intent();
                                intent.setAction(android.content.Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                intent.setDataAndType(Uri.parse(imageFilePath),mimeType);

                                if (intent.resolveActivity(packageManager)!=null){
                                    startActivity(intent);
                                }else {
                                    Log.e("", "No Intent available to handle action");
                                }
                            }
                        }
                        else if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg") || extension.equalsIgnoreCase("gif") || extension.equalsIgnoreCase("png")
                                || extension.equalsIgnoreCase("bmp") || extension.equalsIgnoreCase("tif") || extension.equalsIgnoreCase("tiff"))
                        {
                            if(extension != null)
                            {
                                Intent intent = new Intent();
                                intent.setAction(android.content.Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                intent.setDataAndType(Uri.parse(imageFilePath), mimeType);

                                if (intent.resolveActivity(packageManager) != null) {
                                    startActivity(intent);
                                } else {
                                    Log.e("", "No Intent available to handle action");
                                }
                            }
                        }
                        else if (extension.equalsIgnoreCase("wav") || extension.equalsIgnoreCase("mp3") || extension.equalsIgnoreCase("aiff") || extension.equalsIgnoreCase("amr")
                                || extension.equalsIgnoreCase("dss") || extension.equalsIgnoreCase("dvf") ||extension.equalsIgnoreCase("m4a")
                                || extension.equalsIgnoreCase("mmf") || extension.equalsIgnoreCase("ra") ||extension.equalsIgnoreCase("wma")
                                || extension.equalsIgnoreCase("wv"))
                        {
                            if(extension != null)
                            {
                                Intent intent = new Intent();
                                intent.setAction(android.content.Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                intent.setDataAndType(Uri.parse(imageFilePath), mimeType);

                                if (intent.resolveActivity(packageManager) != null) {
                                    startActivity(intent);
                                } else {
                                    Log.e("", "No Intent available to handle action");
                                }
                            }
                        }
                        else if (extension.equalsIgnoreCase("3gp") || extension.equalsIgnoreCase("mpg") || extension.equalsIgnoreCase("mpeg") || extension.equalsIgnoreCase("mpe")
                                || extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("avi") || extension.equalsIgnoreCase("wmv") || extension.equalsIgnoreCase("mov")
                                || extension.equalsIgnoreCase("rm") ||  extension.equalsIgnoreCase("mkv") || extension.equalsIgnoreCase("flv"))
                        {
                            if(extension != null)
                            {
                                Intent intent = new Intent();
                                intent.setAction(android.content.Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                intent.setDataAndType(Uri.parse(imageFilePath),mimeType);

                                if (intent.resolveActivity(packageManager)!=null){
                                    startActivity(intent);
                                }else {
                                    Log.e("", "No Intent available to handle action");
                                }
                            }
                        }
                        else if (extension.equalsIgnoreCase("zip") || extension.equalsIgnoreCase("rar") || extension.equalsIgnoreCase("rtf") ||  extension.equalsIgnoreCase("txt")) {
                            Toast.makeText(DialogueDetails.this, "This file format is not supported." , Toast.LENGTH_SHORT).show();
                        }
                    }catch(Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Moves to the next queued video. It marks the current ongoing slot as done and drops the head
     * of both tempVideo queues. When another video waits, it maps that video under its queued id,
     * gives it the next vid_ name and points pickedImage at its videokit path. It then replaces
     * the last attachment with one built from pickedImage and shows the preview again; any
     * exception is only logged.
     */
    private void setVideoAttachment(){
            try{
                mVisibility.put(ongoing,false);
                ongoing++;
                blnGoIncompressionVideo=false;

                // Each queue is trimmed only when non-empty, so an empty queue is left as it is.
                if (tempVideo.size() != 0) {
                    tempVideo.remove(0);
                }
                if (tempVideoInt.size() != 0) {
                    tempVideoInt.remove(0);
                }

                if (tempVideo.size() > 0) {
                    Log.e("base count id in video upload",""+baseIDCount);
                    attachmentFile=tempVideo.get(0);
                    pickedImage = Uri.parse("file://" + attachmentFile);
                    mAttachmentList.put("" + String.valueOf(tempVideoInt.get(0)), pickedImage);
                    baseIDCountNameVideo++;

                    if (deletedVid == 1) {
                        baseIDCountNameVideo = 1;
                        deletedVid = 0;

                    } else if (deletedVid == 2) {
                        baseIDCountNameVideo = 2;
                        deletedVid = 0;
                    }
                    Log.e("video temp data at index 0", tempVideo.get(0)+"base count for video"+String.valueOf(tempVideoInt.get(0)));
                    attachmentFileVideo = Environment.getExternalStorageDirectory().getAbsolutePath() + "/videokit/vid_" + baseIDCountNameVideo + ".mp4";
                    Log.e("SPACECHK"," "+attachmentFile);
                    path = pickedImage.toString().substring(
                            pickedImage.toString().lastIndexOf("/") + 1);
                    // pickedImage now points at the videokit path, so the replacement attachment
                    // below describes that file.
                    pickedImage = Uri.parse("file://" + attachmentFileVideo);
                    pathCompressVideo = pickedImage.toString().substring(
                            pickedImage.toString().lastIndexOf("/") + 1);
                    Log.e("video temp:", "" + tempVideo.size());
                }

                String fileSizeVideo = Utils.getFileSize(new File(pickedImage.getPath()));
                AddAttachmentData replyVideoAttachment = new AddAttachmentData();
                replyVideoAttachment.setmID("" + baseIDCount);
                replyVideoAttachment.setmFileName(mAttachmentNames.get("" + baseIDCount));
                replyVideoAttachment.setmFilePath(pickedImage);
                replyVideoAttachment.setAttachmentFile(pickedImage.getPath());
                replyVideoAttachment.setmFileSize(fileSizeVideo);
                replyVideoAttachment.setType(ATTACHMENT_TYPE_VIDEO_FROM_GALLERY);

                //get the previous atatched data and replace new one to the previous data
                int index=attachmentDatas.size()-1;
                attachmentDatas.remove(index);
                attachmentDatas.add(replyVideoAttachment);
                // The swap does not add an attachment, so the count added when the video was first
                // accepted is taken back.
                intSubmit=intSubmit-1;
                displayReplyAttachmentActivity(false,false);
            }catch (Exception e){
                e.printStackTrace();
            }
    }

    /**
     * Hides the preview panel and shows the timeline again. attachmentDatas is left as it is, so
     * callers that discard the reply clear it themselves.
     */
    private void clearthumbnailView(){
        isThumbnailLayoutDisplayed=false;
        rl_sendReplyAttachment.setVisibility(View.GONE);
        rl_TimelineView.setVisibility(View.VISIBLE);
    }

    /**
     * Offers four sources whose positions 0 to 3 are the indexes handled in onOtherButtonClick.
     * Tapping outside does not dismiss it.
     */
    public void showActionSheet() {
        ActionSheet.createBuilder(this, getSupportFragmentManager())
                .setCancelButtonTitle("Cancel")
                .setOtherButtonTitles("Take Photo", "Take Video", "Choose Existing Photo", "Choose Existing Video")
                .setCancelableOnTouchOutside(false)
                .setListener(this)
                .show();
    }

    /**
     * Whether or not a choice was made, the reply field is re-enabled and the send button state
     * refreshed.
     */
    @Override
    public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
        et_Reply.setEnabled(true);
        enableDisableSendRplyBtnText();
    }

    /**
     * Stores the choice, then opens the camera or picker straight away when access is already
     * held. Otherwise the permission prompt is shown, and onRequestPermissionsResult resumes the
     * same choice.
     */
    @Override
    public void onOtherButtonClick(ActionSheet actionSheet, int index) {
        selectedActionSheet_Option = index;
        if (index == 0) {
            if (requestCameraPermission()) {
                captureImage();
            }
        } else if (index == 1) {
            if (requestCameraPermission()) {
                recordVideo();
            }
        }else if(index == 2) {
            if(requestStorageAccessPermission()) {
                ImagePicker();
            }
        }else if(index == 3) {
            if(requestStorageAccessPermission()) {
                VideoPicker();
            }
        }
    }



    /**
     * Asks before dropping a reply that has an attachment preview. OK clears the attachments and
     * text, refreshes the send button and restores the timeline; Cancel keeps everything.
     */
    private void showDiscard_AlertDialog(){
        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(DialogueDetails.this);
        builder.setTitle(getString(R.string.discardReply));
        builder.setMessage( getString(R.string.description_discardReply));
        builder.setPositiveButton(getString(android.R.string.ok),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                attachmentDatas.clear();
                et_Reply.setText("");
                et_Reply.setEnabled(true);
                enableDisableSendRplyBtnText();
                clearthumbnailView();
                Log.d("myTag", "positive button clicked");
                dialog.dismiss();
            }
        });
        builder.setNegativeButton(getString(android.R.string.cancel),new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                Log.d("myTag", "negative button clicked");
            }
        });
        builder.create().show();
    }

    /*************      reply with attachment funcations end        **************/

    //Pushnotification data api call
    private JsonObject createJsonObjectCaseDetails(int caseId) {
        // Flat request with CaseID and a GUID always taken from preferences; unlike the other
        // builders, it has no wrapper object.
        JsonObject jobj = new JsonObject();
        try {
            String guID = Utils.decrypt(StoreSharePreference.SSP().getString("SecurityKeyGUID"));

            jobj.addProperty("GUID", guID);
            jobj.addProperty("CaseID", caseId);
            strLoggerRequest = jobj.toString();
        }catch (Exception e){
            e.printStackTrace();
            Utils.sendCustomerAppErrorLog(DialogueDetails.this, "SendSupportMail", strLoggerRequest, e.toString());
        }
        return jobj;
    }

    /**
     * Loads full case data for a notification launch and replaces dialog with it. It then
     * reapplies the title, the archive and reply buttons, and the feedback link. No loader is
     * shown, and without a connection nothing is requested.
     */
    private void getCaseDetails(int caseId){
        if(InternetConnection.checkConnection(getApplicationContext())) {
            RetroClient.getApiService(DialogueDetails.this).getcaseDetail(createJsonObjectCaseDetails(caseId)).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        if(response.isSuccessful()){
                            String responseBody = response.body().string();
                            JSONObject objRoot = new JSONObject(responseBody);
                            boolean isSucess = objRoot.getBoolean("Success");
                            if(isSucess){

                                // The full dialog keeps the notification's communication id, which
                                // later timeline requests and replies send.
                                int caseCommunicationId = dialog.getCaseCommunicationId();
                                dialog = new InboxObject();
                                dialog.setCaseCommunicationId(caseCommunicationId);

                                dialog.setCaseID(objRoot.getInt("CaseID"));
                                dialog.setCaseOwner(objRoot.getInt("CaseOwner"));
                                dialog.setDialogDescription(objRoot.getString("Description"));
                                dialog.setDialogType(objRoot.getInt("DialogueType"));
                                // Each key read with getInt, getString or getBoolean must be
                                // present. A missing one abandons the update in the catch block,
                                // after dialog has already been replaced with a partly filled
                                // object.
                                dialog.setIsArchived(objRoot.getBoolean("IsArchived"));
                                dialog.setCorpNo(objRoot.getInt("MainCorpNo"));
                                dialog.setMergeDialogueCaseID(objRoot.getInt("MergeDialogueCaseID"));
                                dialog.setDialogStatus(objRoot.getInt("Status"));
                                dialog.setSubmissionType(objRoot.getInt("SubmissionType"));
                                dialog.setDialogTitle(objRoot.getString("Title"));
                                dialog.setIsReplyEnabled(objRoot.getBoolean("isReplyEnabled"));
                                boolean isFeedback = objRoot.optBoolean("IsFeedback");
                                dialog.setFeedback(isFeedback);

                                // The title, buttons and feedback link are refreshed here because
                                // onCreate applied them before this data arrived.
                                setTitleBar();
                                if (dialog.getIsArchived()) {
                                    disableArchiveBtn();
                                }
                                if (!dialog.getIsReplyEnabled()) {
                                    disableReplyBtn();
                                } else {
                                    enableReplyBtn();
                                }
                                setfeedBackLayout(dialog.isFeedback());
                            }else{
                                JSONArray jsonArray = objRoot.getJSONArray("Errors");
                                if(jsonArray.length() > 0){
                                    String errorDescription = getErrorDescription(jsonArray);
                                    showSnackBarErrorMsg(errorDescription);
                                    Utils.sendCustomerAppErrorLog(DialogueDetails.this, "SendSupportMail", strLoggerRequest, errorDescription);
                                }
                            }
                        }else{
                            showSnackBarErrorMsg(getResources().getString(R.string.something_went_wrong));
                            Utils.sendCustomerAppErrorLog(DialogueDetails.this, "SendSupportMail", strLoggerRequest, response.toString());
                        }
                    }catch (Exception e){
                        e.printStackTrace();
                        Utils.sendCustomerAppErrorLog(DialogueDetails.this, "SendSupportMail", strLoggerRequest, e.toString());
                    }
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    try{
                        showSnackBarErrorMsg(getResources().getString(R.string.server_conn_lost));
                        Log.e("Error onFailure : ", t.toString());
                        t.printStackTrace();
                        Utils.sendCustomerAppErrorLog(DialogueDetails.this, "SendSupportMail", strLoggerRequest, t.toString());
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                }
            });
        }
    }

    /**
     * Returns the ErrorDescription of the first error entry. ErrorCode is read too, so an entry
     * missing either key throws JSONException to the caller's catch block.
     */
    private String getErrorDescription(JSONArray jsonArray) throws JSONException {
        JSONObject objError = jsonArray.getJSONObject(0);
        String errorCode = objError.getString("ErrorCode");
        return objError.getString("ErrorDescription");
    }

    /**
     * Back unwinds the screen in stages. With a preview open it asks before discarding; with the
     * reply bar open it closes the bar. From a notification it restarts the main screen as a new
     * task, and otherwise it returns RESULT_OK with the updateInbox flag to the caller. Every
     * stage except the preview clears attachmentDatas.
     */
    @Override
    public void onBackPressed() {
        if(isThumbnailLayoutDisplayed){
            showDiscard_AlertDialog();
        }else if(rl_send_ReplyView.getVisibility() == View.VISIBLE){
            attachmentDatas.clear();
            showBottomFooterView();
        }else if(viaPushNotification){
            attachmentDatas.clear();
            Intent intent = new Intent(DialogueDetails.this, MainActivity.class);
            // NEW_TASK together with CLEAR_TASK discards the current task, so back from the main
            // screen does not return here.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            startActivity(intent);
            finish();
        }else{
            attachmentDatas.clear();
            Intent intent = new Intent();
            intent.putExtra("updateInbox",updateInbox);
            setResult(Activity.RESULT_OK,intent);
            super.onBackPressed();
        }
    }
}
