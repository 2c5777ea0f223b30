/*
 * Collects a message and gallery attachments for one interest area and posts them as a single
 * multipart request. onCreate resets the shared static attachment state, reads the interest-area
 * extras, wires the views and shows the intro message. Picker results and interest-area results
 * come back through onActivityResult. addAttachment records each file in parallel structures keyed
 * by a running id, and createDialogue turns attachmentDatas into file parts and the selected ids
 * into a JSON part before enqueueing the upload. A successful submit clears the list and starts
 * MainActivity; errors show a snackbar and are sent to the error log.
 */
package com.ui.createDialog;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.commons.ApplicationData;
import com.commons.ConstantsValues;
import com.controls.TextViewPlusBold;
import com.galbeRen.DialogLoadingIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.services.retrofit.RetroClient;
import com.syvonex.R;
import com.tordavex.AddAttachmentData;
import com.ui.MainActivity;
import com.utils.FileUtils;
import com.utils.InternetConnection;
import com.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONArray;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Writes a dialogue to the chosen interest area: the message, photos and videos from the gallery,
 * and the submit (multipart "CreateDialogue"). The attachment state is static, the way
 * CreateDialog_AttachmentAdapter reads it.
 */
public class CreateDialogActivity extends AppCompatActivity {

    /**
     * Rows the adapter shows, in insertion order; createMultiPartArrayForImages sends them in this
     * order, and each row's mID is the key into mAttachmentList and mAttachmentNames.
     */
    public static ArrayList<AddAttachmentData> attachmentDatas = new ArrayList<>();
    /**
     * Keyed by the offgoing count at the time each attachment was added, not by the attachment id.
     */
    public static HashMap<Integer, Boolean> mVisibility = new HashMap<Integer, Boolean>();
    /**
     * Attachment id (baseIDCount as a string) to the picked content Uri.
     */
    public static HashMap<String, Uri> mAttachmentList = new HashMap<String, Uri>();
    /**
     * Attachment id to the upload name such as img_2.jpg; addAttachment derives free numbers from
     * these values and the multipart parts use them as file names.
     */
    public static HashMap<String, String> mAttachmentNames = new HashMap<String, String>();
    /**
     * Running attachment id, incremented only in addAttachment in this class and reset to 0 in
     * onCreate.
     */
    public static int baseIDCount = 0;
    // set by CreateDialog_AttachmentAdapter on a removal; names come from mAttachmentNames
    public static int baseIDCountNameImage = 0;
    public static int deletedImg = 0, deletedVid = 0;
    /**
     * offgoing counts attachments added since onCreate; ongoing is reset to 1 there and not
     * changed elsewhere in this class.
     */
    public static int ongoing = 1, offgoing = 0;
    public static boolean blnImageAttach = true;
    public static boolean bln_Video = false;
    /**
     * Points at the adapter created in initComponent, replaced on each onCreate.
     */
    public static CreateDialog_AttachmentAdapter attachmentAdapter;

    /**
     * Type codes stored on each AddAttachmentData by addAttachment to tell photos from videos.
     */
    public static final int ATTACHMENT_TYPE_IMAGE_FROM_GALLERY = 40;
    public static final int ATTACHMENT_TYPE_VIDEO_FROM_GALLERY = 80;
    /**
     * Request codes for the gallery pickers and the interest-area chooser, dispatched in
     * onActivityResult.
     */
    public static final int LOAD_IMAGE_RESULTS = 60;
    public static final int LOAD_VIDEO_RESULTS = 70;
    public static final int CHANGE_INTEREST_AREA = 10;

    ApplicationData appData;
    DialogLoadingIndicator progressIndicator;
    LinearLayout llRootLayout;
    TextView tvToolbarTitle, tvInterestArea, tvChangeInterestArea, tvIntroMessage, tvWelcomeNote, tvAddPhoto, tvAddVideo;
    TextViewPlusBold mTitleBarNext;
    ImageView mTitleBarBackImg;
    EditText etMessage;
    RecyclerView rvAttachments;
    String strLoggerRequest;

    /**
     * Selection read from the starting intent and replaced by each interest-area result; the ids
     * among these are sent in the request body.
     */
    String selectedInterestArea = "", selectedIntroMessage = "", selectedDeptLink = "", selectedLanguage = "";
    int selectedDeptID, selectedLetsTalkID, selectedMainCorpNo, selectedLangID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createdialog);
        appData = (ApplicationData) getApplication();
        // The loading indicator is a shared instance; showDialog and dismissDialog drive it around
        // the upload.
        progressIndicator = DialogLoadingIndicator.getInstance();

        // static state of an earlier screen must not leak into this one
        attachmentDatas.clear();
        mVisibility.clear();
        mAttachmentList.clear();
        mAttachmentNames.clear();
        baseIDCount = 0;
        ongoing = 1;
        offgoing = 0;

        // getIntentValues must run before showInterestArea, which displays what it read, and
        // initComponent before componentEvents, which attaches listeners to the views it looks up.
        getIntentValues(getIntent());
        initComponent();
        componentEvents();
        showInterestArea();
    }

    private void getIntentValues(Intent intent) {
        // Missing int extras become 0 and missing strings null, so an intent lacking any key
        // overwrites the earlier value rather than keeping it.
        selectedInterestArea = intent.getStringExtra("selectedInterestArea");
        selectedDeptID = intent.getIntExtra("selectedDeptID", 0);
        selectedIntroMessage = intent.getStringExtra("selectedIntroMessage");
        selectedLetsTalkID = intent.getIntExtra("selectedLetsTalkID", 0);
        selectedMainCorpNo = intent.getIntExtra("selectedMainCorpNo", 0);
        selectedDeptLink = intent.getStringExtra("selectedDeptLink");
        selectedLanguage = intent.getStringExtra("selectedLanguage");
        selectedLangID = intent.getIntExtra("selectedLangID", 0);
    }

    private void initComponent() {
        tvToolbarTitle = findViewById(R.id.titlebar_title_textview);
        tvToolbarTitle.setText("New Dialogue");
        mTitleBarBackImg = findViewById(R.id.titlebar_back_Image);
        mTitleBarNext = (TextViewPlusBold) findViewById(R.id.action);
        mTitleBarNext.setText("Send");
        mTitleBarNext.setVisibility(View.VISIBLE);

        llRootLayout = findViewById(R.id.ll_rootLayout);
        tvInterestArea = findViewById(R.id.tv_interestArea);
        tvChangeInterestArea = findViewById(R.id.tv_changeInterestArea);
        tvIntroMessage = findViewById(R.id.tv_introMessage);
        tvWelcomeNote = findViewById(R.id.tv_welcomeNote);
        etMessage = findViewById(R.id.et_message);
        tvAddPhoto = findViewById(R.id.tv_addPhoto);
        tvAddVideo = findViewById(R.id.tv_addVideo);
        rvAttachments = findViewById(R.id.rv_attachments);

        // The adapter gets the same static list, so rows appended by addAttachment appear after
        // notifyDataSetChanged.
        attachmentAdapter = new CreateDialog_AttachmentAdapter(this, attachmentDatas, null);
        rvAttachments.setLayoutManager(new LinearLayoutManager(this));
        rvAttachments.setAdapter(attachmentAdapter);
    }

    private void showInterestArea() {
        tvInterestArea.setText(selectedInterestArea);
        // a missing intro message arrives as null or as the text "null"
        if (Utils.isEmpty(selectedIntroMessage) || selectedIntroMessage.equalsIgnoreCase("null")) {
            tvIntroMessage.setVisibility(View.GONE);
            tvWelcomeNote.setVisibility(View.GONE);
        } else {
            // The intro message is treated as HTML, so its tags are rendered rather than shown as
            // text.
            tvIntroMessage.setText(Html.fromHtml(selectedIntroMessage));
            tvIntroMessage.setVisibility(View.VISIBLE);
            tvWelcomeNote.setVisibility(View.VISIBLE);
        }
    }

    private void componentEvents() {
        mTitleBarBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mTitleBarNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String message = etMessage.getText().toString().trim();
                // An all-whitespace message is trimmed to empty and rejected before any network
                // call; the keyboard is hidden before the snackbar appears.
                if (Utils.isEmpty(message)) {
                    Utils.hideKeyboard(etMessage, CreateDialogActivity.this);
                    showSnackBarErrorMsg("Please write your message.");
                } else {
                    createDialogue(message);
                }
            }
        });
        tvChangeInterestArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateDialogActivity.this, CreateDialogSelectInterestAreaActivity.class);
                intent.putExtra("backFromCreateDialog", true);
                // The chooser is started for a result; its result intent is read by
                // getIntentValues in onActivityResult.
                startActivityForResult(intent, CHANGE_INTEREST_AREA);
            }
        });
        // One listener serves both the note label and the intro text, opening the full welcome
        // note along with the language id.
        View.OnClickListener welcomeNote = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(CreateDialogActivity.this, DisplayWelcomeNoteActivity.class);
                intent.putExtra("welcomeNote", selectedIntroMessage);
                intent.putExtra("LanguageID", selectedLangID);
                startActivity(intent);
            }
        };
        tvWelcomeNote.setOnClickListener(welcomeNote);
        tvIntroMessage.setOnClickListener(welcomeNote);
        tvAddPhoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), LOAD_IMAGE_RESULTS);
            }
        });
        tvAddVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), LOAD_VIDEO_RESULTS);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled picker, a cancelled chooser or a result without data changes nothing.
        if (resultCode != RESULT_OK || data == null)
            return;
        switch (requestCode) {
            case CHANGE_INTEREST_AREA:
                // Reading the result with getIntentValues replaces every selected field at once
                // before the header is redrawn.
                getIntentValues(data);
                showInterestArea();
                break;
            case LOAD_IMAGE_RESULTS:
                addAttachment(data.getData(), ATTACHMENT_TYPE_IMAGE_FROM_GALLERY);
                break;
            case LOAD_VIDEO_RESULTS:
                addAttachment(data.getData(), ATTACHMENT_TYPE_VIDEO_FROM_GALLERY);
                break;
        }
    }

    /**
     * Adds a picked photo or video, named img_N.ext or vid_N.mp4 with the lowest number that is
     * free for its kind, as in ReplyDetailsActivity.
     */
    private void addAttachment(Uri uri, int type) {
        // A picker result without a Uri is ignored without any message.
        if (uri == null)
            return;
        File file = FileUtils.getFile(this, uri);
        // The Uri must resolve to an existing, non-empty file; otherwise a snackbar is shown and
        // no state changes.
        if (file == null || !file.exists() || file.length() == 0) {
            showSnackBarErrorMsg("The file could not be attached.");
            return;
        }
        boolean isImage = type == ATTACHMENT_TYPE_IMAGE_FROM_GALLERY;
        // Extension fallback: the file name first, then the MIME type the resolver reports for the
        // Uri, then jpg or mp4 by kind.
        String extension = FilenameUtils.getExtension(file.getName());
        if (Utils.isEmpty(extension))
            extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
        if (Utils.isEmpty(extension))
            extension = isImage ? "jpg" : "mp4";

        // Both counters advance before the name is chosen; baseIDCount becomes this attachment's
        // id.
        baseIDCount++;
        offgoing++;
        // Numbers are picked from base names across all current attachments: with img_1.jpg and
        // img_3.png listed, taken is {img_1, img_3} and the next image becomes img_2, so a number
        // freed by a removal is reused.
        Set<String> taken = new HashSet<>();
        for (String attached : mAttachmentNames.values())
            taken.add(FilenameUtils.getBaseName(attached));
        String kind = isImage ? "img_" : "vid_";
        int number = 1;
        while (taken.contains(kind + number))
            number++;
        // Videos are always named .mp4 whatever their real extension, while images keep theirs,
        // e.g. img_2.png.
        String name = kind + number + (isImage ? "." + extension : ".mp4");

        // The maps, the visibility entry and the list are filled together; the id string links a
        // row to its Uri and upload name.
        mAttachmentList.put("" + baseIDCount, uri);
        mAttachmentNames.put("" + baseIDCount, name);
        mVisibility.put(offgoing, true);

        AddAttachmentData attachment = new AddAttachmentData();
        attachment.setmID("" + baseIDCount);
        attachment.setmFileName(name);
        attachment.setAttachmentFile(file.getAbsolutePath());
        attachment.setFileExtension("." + extension);
        // The row keeps a file Uri for the resolved file, while the picker's content Uri stays in
        // mAttachmentList.
        attachment.setmFilePath(Uri.fromFile(file));
        attachment.setmFileSize(Utils.getFileSize(file));
        attachment.setType(type);
        attachment.setVia(isImage ? "ChoosePhoto" : "ChooseVideo");
        attachmentDatas.add(attachment);
        attachmentAdapter.notifyDataSetChanged();
    }

    /* ----------Request body, built the way DialogueDetails builds its reply--------- */
    private List<JsonObject> createJsonForMultipart_CreateDialogue(String message) {
        // Builds a one-element list whose toString is a JSON array holding the single request
        // object, with the GUID decrypted from appData.keyGUID. If any step throws, the object
        // keeps the properties added before it and is still returned.
        List<JsonObject> resultJsonList = new ArrayList<>();
        JsonObject jsonObject = new JsonObject();
        try {
            String strGuid = Utils.decrypt(appData.keyGUID);
            int customerID = appData.userDetails.getCustomerID();
            jsonObject.addProperty("CustomerID", customerID);
            jsonObject.addProperty("MainCorpNo", selectedMainCorpNo);
            jsonObject.addProperty("DeptID", selectedDeptID);
            jsonObject.addProperty("LetsTalkID", selectedLetsTalkID);
            jsonObject.addProperty("LangID", selectedLangID);
            jsonObject.addProperty("Message", message);
            jsonObject.addProperty("GUID", strGuid);
            jsonObject.addProperty("OS", ConstantsValues.OS_ANDROID);
        } catch (Exception e) {
            e.printStackTrace();
        }
        resultJsonList.add(jsonObject);
        return resultJsonList;
    }

    /**
     * One part per attachment, all under the form field ImageName, in list order. The part's file
     * name is the generated name from mAttachmentNames, falling back to the file's own name when
     * the id has none, and the body is the file at its stored absolute path.
     */
    private MultipartBody.Part[] createMultiPartArrayForImages(ArrayList<AddAttachmentData> attachmentDatas) {
        MultipartBody.Part parts[] = new MultipartBody.Part[attachmentDatas.size()];
        for (int i = 0; i < attachmentDatas.size(); i++) {
            File file = new File(attachmentDatas.get(i).getAttachmentFile());
            String name = mAttachmentNames.get(attachmentDatas.get(i).getmID());
            parts[i] = MultipartBody.Part.createFormData("ImageName", name != null ? name : file.getName(), RequestBody.create(MediaType.parse("multipart/form-data"), file));
        }
        return parts;
    }

    private void createDialogue(final String message) {
        // Without a connection nothing is sent; an indefinite snackbar offers RETRY, which calls
        // this method again with the same message and whatever attachments are listed at that
        // moment.
        if (InternetConnection.checkConnection(CreateDialogActivity.this)) {
            showDialog();
            // Parts are built from the list as it stands when Send is tapped.
            MultipartBody.Part parts[] = createMultiPartArrayForImages(attachmentDatas);
            // strLoggerRequest keeps the sent body for every error log below; the escaping covers
            // the whole serialised body including the message, e.g. a<b is sent as a&lt;b.
            strLoggerRequest = createJsonForMultipart_CreateDialogue(message).toString().replace("<", "&lt;").replace(">", "&gt;");
            RequestBody jsonData = RequestBody.create(MediaType.parse("application/json"), strLoggerRequest);
            RetroClient.getApiService(CreateDialogActivity.this).uploadMultipleImage(parts, jsonData).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        dismissDialog();
                        if (response.isSuccessful()) {
                            // The body is read once and parsed as a JSON object; a missing Success
                            // key or unparsable body throws into the catch, which only logs.
                            JSONObject jsonObject = new JSONObject(response.body().string());
                            if (jsonObject.getBoolean("Success")) {
                                Toast.makeText(CreateDialogActivity.this, jsonObject.optString("Val", "Your dialogue has been submitted."), Toast.LENGTH_LONG).show();
                                attachmentDatas.clear();
                                // finishAffinity finishes this activity and those below it in the
                                // task with the same affinity, so Back from MainActivity does not
                                // return to this form.
                                startActivity(new Intent(CreateDialogActivity.this, MainActivity.class));
                                finishAffinity();
                            } else {
                                // Only the first entry of Errors is shown and logged; an empty
                                // array leaves the screen unchanged with no message.
                                JSONArray errors = jsonObject.getJSONArray("Errors");
                                if (errors.length() > 0) {
                                    String errorDescription = errors.getJSONObject(0).getString("ErrorDescription");
                                    showSnackBarErrorMsg(errorDescription);
                                    Utils.sendCustomerAppErrorLog(CreateDialogActivity.this, "CreateDialogue", strLoggerRequest, errorDescription);
                                }
                            }
                        } else {
                            // A non-2xx status gets a generic message, and the response's
                            // description is logged.
                            showSnackBarErrorMsg(getResources().getString(R.string.something_went_wrong));
                            Utils.sendCustomerAppErrorLog(CreateDialogActivity.this, "CreateDialogue", strLoggerRequest, response.toString());
                        }
                    } catch (Exception e) {
                        dismissDialog();
                        e.printStackTrace();
                        Utils.sendCustomerAppErrorLog(CreateDialogActivity.this, "CreateDialogue", strLoggerRequest, e.toString());
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    try {
                        dismissDialog();
                        // A transport failure, with no response at all, uses the connection-lost
                        // message.
                        showSnackBarErrorMsg(getResources().getString(R.string.server_conn_lost));
                        Log.e("Error onFailure : ", t.toString());
                        Utils.sendCustomerAppErrorLog(CreateDialogActivity.this, "CreateDialogue", strLoggerRequest, t.toString());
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
                            createDialogue(message);
                        }
                    }).setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText)).show();
        }
    }

    /**
     * Long snackbar on the root layout, used for validation, attachment and server errors alike.
     */
    public void showSnackBarErrorMsg(String msg) {
        Snackbar.make(llRootLayout, msg, Snackbar.LENGTH_LONG).show();
    }

    public void showDialog() {
        progressIndicator.showProgress(this);
    }

    public void dismissDialog() {
        if (progressIndicator != null)
            progressIndicator.hideProgress();
    }
}
