/*
 * Holds a reply draft and its attachments for an existing dialogue and uploads them in one
 * multipart call. onCreate clears the shared static state, prefills the text, and binds the send,
 * back and three picker buttons. Picker results feed addAttachment, which resolves the file,
 * checks its size, gives it a kind-based name and appends it to attachmentDatas. sendReplyData
 * checks the text and connection, builds one file part per attachment plus a JSON part from the
 * dialogue's fields, and acts on the server's Success flag. Both the success path and Back clear
 * attachmentDatas before leaving.
 */
package com.ui.timeLineSec;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.adapter.AttachmentReplyAdapter;
import com.commons.ApplicationData;
import com.commons.ConstantsValues;
import com.galbeRen.DialogLoadingIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.services.retrofit.RetroClient;
import com.syvonex.R;
import com.tordavex.AddAttachmentData;
import com.tordavex.InboxObject;
import com.utils.FileUtils;
import com.utils.InternetConnection;
import com.utils.StoreSharePreference;
import com.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.apache.commons.io.FilenameUtils;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Composes a reply with attachments for the dialogue passed in DIALOGUE_OBJECT, starting from the
 * text in REPLY_TEXT. Photos, videos and documents are added from pickers and listed by
 * AttachmentReplyAdapter, which removes them through the static state below. Send posts the text
 * and files as CustomerReply and returns RESULT_OK with updateInbox; Back returns RESULT_CANCELED.
 */
public class ReplyDetailsActivity extends AppCompatActivity implements AttachmentReplyAdapter.ItemListener {

    /* Attachment state shared with AttachmentReplyAdapter; rows are read from attachmentDatas by position */
    public static ArrayList<AddAttachmentData> attachmentDatas = new ArrayList<>();
    /**
     * Attachment id to generated name such as pdf_1.pdf; addAttachment scans these values for a
     * free number.
     */
    public static HashMap<String, String> mAttachmentNames = new HashMap<String, String>();
    /**
     * Attachment id to the picked content Uri.
     */
    public static HashMap<String, Uri> mAttachmentList = new HashMap<String, Uri>();
    /**
     * Both count attachments added since onCreate and advance together in addAttachment.
     */
    public static int ongoing = 0, offgoing = 0;
    // set by AttachmentReplyAdapter on a removal; names come from mAttachmentNames
    public static int deletedDropDoc = 0, deletedMp3 = 0, deletedPdf = 0, deletedPpt = 0, deletedXls = 0,
            deletedAi = 0, deletedEps = 0, deletedImg = 0, deletedVid = 0;
    public static int baseIDCountNameImage = 0;
    public static boolean blnImageAttach = true;
    /**
     * Points at the current screen's adapter, replaced in each onCreate.
     */
    public static AttachmentReplyAdapter mAttachmentAdapter;

    /* Type codes AttachmentReplyAdapter switches on */
    public static final int ATTACHMENT_TYPE_IMAGE = 30;
    public static final int ATTACHMENT_TYPE_VIDEO = 40;
    public static final int ATTACHMENT_TYPE_DOCUMENT = 100;

    /**
     * Picker request codes handled in onActivityResult.
     */
    public static final int LOAD_IMAGE_RESULTS = 60;
    public static final int LOAD_VIDEO_RESULTS = 70;
    public static final int LOAD_DOCUMENT_RESULTS = 80;

    /**
     * Private running id reset only in onCreate, so ids are not reused while the screen is open,
     * even after removals.
     */
    private static int baseIDCount = 0;

    private ApplicationData appData;
    private DialogLoadingIndicator progressIndicator;
    private InboxObject dialog;
    private LinearLayout rootLayout;
    private EditText et_Reply;
    String strLoggerRequest;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reply_details);
        appData = (ApplicationData) getApplication();
        progressIndicator = DialogLoadingIndicator.getInstance();

        // The dialogue must be present; sendReplyData reads its case fields without a null check.
        dialog = (InboxObject) getIntent().getSerializableExtra("DIALOGUE_OBJECT");

        // The static collections outlive any one screen, so they are emptied before the adapter is
        // bound to the list below.
        attachmentDatas.clear();
        mAttachmentNames.clear();
        mAttachmentList.clear();
        ongoing = 0;
        offgoing = 0;
        baseIDCount = 0;

        rootLayout = findViewById(R.id.ll_ReplyDetailsRoot);
        et_Reply = findViewById(R.id.et_ReplyDetailsText);
        if (getIntent().hasExtra("REPLY_TEXT")) {
            et_Reply.setText(getIntent().getStringExtra("REPLY_TEXT"));
            // The cursor is placed after the prefilled text.
            et_Reply.setSelection(et_Reply.length());
        }

        ((TextView) findViewById(R.id.titlebar_title_textview)).setText("Reply");
        TextView tv_Send = findViewById(R.id.action);
        tv_Send.setText("Send");
        tv_Send.setVisibility(View.VISIBLE);
        tv_Send.setOnClickListener(v -> sendReplyData());
        ImageView backImg = findViewById(R.id.titlebar_back_Image);
        backImg.setOnClickListener(v -> onBackPressed());

        findViewById(R.id.tv_AddPhoto).setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), LOAD_IMAGE_RESULTS));
        findViewById(R.id.tv_AddVideo).setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI), LOAD_VIDEO_RESULTS));
        // Documents use GET_CONTENT with any MIME type and CATEGORY_OPENABLE, so only Uris that
        // can be opened as streams are offered.
        findViewById(R.id.tv_AddDocument).setOnClickListener(v -> startActivityForResult(
                new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), LOAD_DOCUMENT_RESULTS));

        RecyclerView rv_Attachments = findViewById(R.id.rv_ReplyAttachments);
        rv_Attachments.setLayoutManager(new LinearLayoutManager(this));
        // The adapter shares the static list and reports row clicks back through onItemClick.
        mAttachmentAdapter = new AttachmentReplyAdapter(this, attachmentDatas, this);
        rv_Attachments.setAdapter(mAttachmentAdapter);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled pickers and results without a Uri are dropped before any state changes.
        if (resultCode != Activity.RESULT_OK || data == null || data.getData() == null)
            return;
        if (requestCode == LOAD_IMAGE_RESULTS)
            addAttachment(data.getData(), ATTACHMENT_TYPE_IMAGE, "ChoosePhoto");
        else if (requestCode == LOAD_VIDEO_RESULTS)
            addAttachment(data.getData(), ATTACHMENT_TYPE_VIDEO, "ChooseVideo");
        else if (requestCode == LOAD_DOCUMENT_RESULTS)
            addAttachment(data.getData(), ATTACHMENT_TYPE_DOCUMENT, "ChooseDocument");
    }

    /**
     * Adds a picked file under a new id, named by its kind ("img_1.jpg", "vid_1.mp4", "pdf_1.pdf" ...)
     * with the lowest free number. Files over 25600 KiB are refused, as on the details screen.
     */
    private void addAttachment(Uri uri, int type, String via) {
        try {
            File file = FileUtils.getFile(this, uri);
            // Integer division in KiB: 26214400 bytes gives exactly 25600 and passes, while
            // 26215424 bytes gives 25601 and is refused.
            if (file.length() / 1024 > 25600) {
                showSnackBarErrorMsg(getResources().getString(R.string.attachment_limit));
                return;
            }
            // The row stores the provider's display name, not the generated one, and sendReplyData
            // sends this name.
            String fileName = getDisplayName(uri);
            // The extension is lower-cased, so REPORT.PDF becomes kind pdf with extension .pdf.
            String extension = FilenameUtils.getExtension(fileName).toLowerCase();
            String kind = type == ATTACHMENT_TYPE_IMAGE ? "img" : type == ATTACHMENT_TYPE_VIDEO ? "vid" : getDocumentKind(extension);
            int number = 1;
            // The free number is per full name, kind plus extension: with img_1.jpg listed,
            // another jpg gets img_2.jpg while a png gets img_1.png.
            while (mAttachmentNames.containsValue(kind + "_" + number + "." + extension))
                number++;

            // Pre-increment makes the first id "1".
            String id = "" + (++baseIDCount);
            mAttachmentList.put(id, uri);
            mAttachmentNames.put(id, kind + "_" + number + "." + extension);

            AddAttachmentData attachment = new AddAttachmentData();
            attachment.setmID(id);
            attachment.setmFileName(fileName);
            attachment.setAttachmentFile(file.getAbsolutePath());
            attachment.setFileExtension("." + extension);
            // The row keeps the picker's content Uri as its path.
            attachment.setmFilePath(uri);
            attachment.setmFileSize(Utils.getFileSize(file));
            attachment.setType(type);
            attachment.setVia(via);
            attachmentDatas.add(attachment);
            // The counters advance only after the row is appended, past every step above that
            // could throw.
            ongoing++;
            offgoing++;
            mAttachmentAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
            // The video message is used for videos and the image message for every other kind,
            // documents included.
            showSnackBarErrorMsg(getResources().getString(type == ATTACHMENT_TYPE_VIDEO ? R.string.failedtoAttachVideo : R.string.failedtoAttachImage));
        }
    }

    /* The name the provider shows, given the extension of its MIME type when it has none */
    private String getDisplayName(Uri uri) {
        String name = null;
        // try-with-resources closes the cursor; a failed query is logged and the name falls back
        // below.
        try (Cursor cursor = getContentResolver().query(uri, new String[]{OpenableColumns.DISPLAY_NAME}, null, null, null)) {
            if (cursor != null && cursor.moveToFirst())
                name = cursor.getString(0);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (name == null)
            name = new File(uri.getPath()).getName();
        // Only a name with no extension gets one from the MIME type; if the resolver reports none,
        // the name stays without an extension.
        if (FilenameUtils.getExtension(name).isEmpty()) {
            String extension = MimeTypeMap.getSingleton().getExtensionFromMimeType(getContentResolver().getType(uri));
            if (extension != null)
                name = name + "." + extension;
        }
        return name;
    }

    /* The name prefixes AttachmentReplyAdapter picks the document icon by */
    private String getDocumentKind(String extension) {
        // Extension to kind, e.g. pptx maps to ppt and csv to xls; unknown extensions, including
        // an empty one, fall to doc. Images or videos picked as documents still get the img or vid
        // prefix.
        switch (extension) {
            case "pdf": return "pdf";
            case "ppt": case "pptx": return "ppt";
            case "xls": case "xlsx": case "csv": return "xls";
            case "ai": return "ai";
            case "eps": return "eps";
            case "jpg": case "jpeg": case "png": case "gif": case "bmp": return "img";
            case "wav": case "mp3": case "m4a": case "amr": case "aiff": case "wma": return "Audio";
            case "mp4": case "3gp": case "mov": case "avi": case "mkv": return "vid";
            default: return "doc";
        }
    }

    @Override
    public void onItemClick(AddAttachmentData mAddAttachmentData) {
    }

    /**
     * Posts CustomerReply: one "ImageName" part per attachment and the "jsonString" part built as
     * DialogueDetails builds it (a one-object JSON array, angle brackets escaped).
     */
    private void sendReplyData() {
        // The text is trimmed; an empty or whitespace-only reply is refused even when attachments
        // exist.
        String replyString = et_Reply.getText().toString().trim();
        if (Utils.isEmpty(replyString)) {
            showSnackBarErrorMsg(getResources().getString(R.string.reply_cannot_be_empty));
            return;
        }
        if (!InternetConnection.checkConnection(this)) {
            showSnackBarErrorMsg(getResources().getString(R.string.no_internet));
            return;
        }
        // The keyboard is hidden and the indicator shown only after both checks pass, so a refused
        // send leaves no dialog open.
        Utils.hideKeyboardActivity(this);
        progressIndicator.showProgress(this);

        MultipartBody.Part[] parts = new MultipartBody.Part[attachmentDatas.size()];
        for (int i = 0; i < attachmentDatas.size(); i++) {
            File file = new File(attachmentDatas.get(i).getAttachmentFile());
            // Each part is named with the display name from getDisplayName rather than the
            // generated name in mAttachmentNames.
            parts[i] = MultipartBody.Part.createFormData("ImageName", attachmentDatas.get(i).getmFileName(),
                    RequestBody.create(MediaType.parse("multipart/form-data"), file));
        }
        JsonObject jsonObjectReply = new JsonObject();
        jsonObjectReply.addProperty("CaseId", dialog.getCaseID());
        jsonObjectReply.addProperty("CaseOwner", dialog.getCaseOwner());
        // A CustomerID of 0 in userDetails makes the request use the value saved in preferences
        // instead.
        jsonObjectReply.addProperty("CustomerID", appData.userDetails.getCustomerID() == 0 ? StoreSharePreference.SSP().getInt("CustomerID") : appData.userDetails.getCustomerID());
        jsonObjectReply.addProperty("MainCorpNo", dialog.getCorpNo());
        jsonObjectReply.addProperty("Message", replyString);
        jsonObjectReply.addProperty("Status", dialog.getDialogStatus());
        jsonObjectReply.addProperty("DialogueType", dialog.getDialogType());
        jsonObjectReply.addProperty("MergeNewCaseID", dialog.getMergeDialogueCaseID());
        // An empty keyGUID falls back to the stored SecurityKeyGUID; either way the GUID is
        // decrypted before sending.
        jsonObjectReply.addProperty("GUID", Utils.isEmpty(appData.keyGUID) ? Utils.decrypt(StoreSharePreference.SSP().getString("SecurityKeyGUID")) : Utils.decrypt(appData.keyGUID));
        jsonObjectReply.addProperty("OS", ConstantsValues.OS_ANDROID);
        jsonObjectReply.addProperty("CaseCommunicationId", dialog.getCaseCommunicationId());
        List<JsonObject> replyList = new ArrayList<>();
        replyList.add(jsonObjectReply);
        // Serialising the one-element list gives a JSON array; < and > are then escaped across the
        // whole string, including the message, and the result is kept for error logging.
        strLoggerRequest = replyList.toString().replace("<", "&lt;").replace(">", "&gt;");
        RequestBody jsonData = RequestBody.create(MediaType.parse("application/json"), strLoggerRequest);

        RetroClient.getApiService(this).uploadCustomerReply(parts, jsonData).enqueue(new Callback<ResponseBody>() {
            @Override
            public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                // The indicator is hidden before parsing, so it closes even when the body cannot
                // be read.
                progressIndicator.hideProgress();
                try {
                    if (response.isSuccessful()) {
                        String responseBody = response.body().string();
                        // Only the Success flag is checked; when it is false the raw body is
                        // logged alongside a generic message.
                        if (new JSONObject(responseBody).getBoolean("Success")) {
                            attachmentDatas.clear();
                            Intent intent = new Intent();
                            // Returning RESULT_OK with updateInbox is the only way this screen
                            // reports a sent reply.
                            intent.putExtra("updateInbox", true);
                            setResult(Activity.RESULT_OK, intent);
                            finish();
                        } else {
                            showSnackBarErrorMsg(getResources().getString(R.string.something_went_wrong));
                            Utils.sendCustomerAppErrorLog(ReplyDetailsActivity.this, "CustomerReply", strLoggerRequest, responseBody);
                        }
                    } else {
                        showSnackBarErrorMsg(getResources().getString(R.string.something_went_wrong));
                        Utils.sendCustomerAppErrorLog(ReplyDetailsActivity.this, "CustomerReply", strLoggerRequest, response.toString());
                    }
                } catch (Exception e) {
                    // Parse errors are only logged; no message is shown and the screen stays open.
                    e.printStackTrace();
                    Utils.sendCustomerAppErrorLog(ReplyDetailsActivity.this, "CustomerReply", strLoggerRequest, e.toString());
                }
            }

            @Override
            public void onFailure(Call<ResponseBody> call, Throwable t) {
                progressIndicator.hideProgress();
                showSnackBarErrorMsg(getResources().getString(R.string.server_conn_lost));
                Utils.sendCustomerAppErrorLog(ReplyDetailsActivity.this, "CustomerReply", strLoggerRequest, t.toString());
            }
        });
    }

    public void showSnackBarErrorMsg(String msg) {
        Snackbar.make(rootLayout, msg, Snackbar.LENGTH_LONG).show();
    }

    @Override
    public void onBackPressed() {
        // The static list is emptied before leaving, so a discarded draft's rows are not left in
        // it.
        attachmentDatas.clear();
        setResult(Activity.RESULT_CANCELED);
        super.onBackPressed();
    }
}
