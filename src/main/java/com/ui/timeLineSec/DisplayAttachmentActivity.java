/*
 * Lists the attachments of the timeline item passed in the launching intent as one tappable row
 * per file, and opens whichever row is tapped. The tapped URL's ending picks the route. A file
 * already saved under destinationDir goes straight to a viewer chooser. Office, PDF and audio
 * files are queued on the system DownloadManager, whose completion broadcast opens the result
 * through a FileProvider URI. Images, text and video are copied on a worker thread behind a
 * blocking dialog before the chooser opens, archive and RTF links are handed to another app, and
 * HTML or email links load into an in-screen WebView that replaces the list. Downloads and page
 * loads carry a Referer header derived from the configured API base URL; storage, media and camera
 * permissions are requested as the screen is created, and the download receiver registered by the
 * first queued download is released in onDestroy.
 */
package com.ui.timeLineSec;

import android.Manifest;
import android.app.AlertDialog;
import android.app.DownloadManager;
import android.app.ProgressDialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.MimeTypeMap;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.commons.ApplicationData;
import com.commons.ConstantsValues;
import com.controls.TextViewPlus;
import com.controls.TextViewPlusBold;
import com.galbeRen.DialogueErrorMsg;
import com.interfaces.ErrorMsgInterface;
import com.syvonex.R;
import com.tordavex.AddAttachmentData;
import com.tordavex.TimeLineData;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FilenameUtils;

/**
 * Implements ErrorMsgInterface so the activity can be passed as the listener of the
 * DialogueErrorMsg built in showErrorMsglDialogue.
 */
public class DisplayAttachmentActivity extends AppCompatActivity implements ErrorMsgInterface {

    /**
     * Request code shared by requestPermissions and onRequestPermissionsResult; despite the name
     * it covers the storage or media permissions as well as the camera.
     */
    public static final int REQUEST_CAMERA_PERMISSION = 20;
    /**
     * Subfolder appended to ConstantsValues.APP_MAIN_DIR, used only below Android 10.
     */
    public String TIMELINE_IMAGE_DIRECTORY = "MyTimelineAttachments/";
    /**
     * Filled from the TIMELINE_OBJECT extra; its attachments list sizes both the rows built in
     * displayAttachment and the index loop in openAttachmentNew.
     */
    TimeLineData attachmentData;
    View customNav;
    Intent data;
    public ImageView mTitleBarBackImg;
    public TextViewPlus mTitleBarNext;
    public TextViewPlusBold mtitleText;
    LinearLayout attachmentLayout;
    /**
     * Folder that openAttachmentNew checks for an existing copy and downloadFile writes into; set
     * once in onCreate.
     */
    String destinationDir;
    /**
     * Written by openAttachmentNew on the UI thread and again by downloadFile on the worker
     * thread, both from the same URL-to-name rule.
     */
    File destinationAttachmentFile;
    /**
     * Keeps the completion receiver to a single registration and tells onDestroy whether there is
     * anything to unregister.
     */
    boolean downloadReceiverRegistered = false;
    String mimeType = null;
    private ApplicationData appData;
    TextView titlebarTitleTextview;
    TextView tv_Submit;
    /**
     * Blocking wait dialog shown by onDialog while downloadAndOpenChooser copies a file, and
     * hidden by dismissDialog.
     */
    ProgressDialog progressdialog;
    ImageView backImg;
    /**
     * Hidden until an HTML or email attachment is opened, then shown in place of the attachment
     * list.
     */
    private WebView open_email_WebView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_attachment);
        appData = (ApplicationData) getApplication();
        // From Android 10 (Q) the public Pictures folder is used; older versions use the app's own
        // main folder plus TIMELINE_IMAGE_DIRECTORY.
        if (Build.VERSION.SDK_INT >=Build.VERSION_CODES.Q) {
            destinationDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/MyLet'sTalk/";
        } else {
            destinationDir = ConstantsValues.APP_MAIN_DIR + TIMELINE_IMAGE_DIRECTORY;
        }
        // mkdirs also creates missing parent folders; its result is ignored, so a failure only
        // shows later when downloadFile cannot open its output file.
        File destFile = new File(destinationDir);
        if (!destFile.exists())
            destFile.mkdirs();
        // initComponents must run first, because setTitleBar and displayAttachment use the views
        // it looks up.
        initComponents();
        setTitleBar();
        componentEvents();
        // getExtras() must be non-null, so the screen expects to be started with extras; without
        // TIMELINE_OBJECT no rows are built and the list keeps its XML visibility.
        if (getIntent().getExtras().getSerializable("TIMELINE_OBJECT") != null) {
            attachmentData = (TimeLineData) getIntent().getSerializableExtra("TIMELINE_OBJECT");
            displayAttachment();
        }
    }
    private void initComponents() {
        // Not cancellable by back or outside touch, so it closes only through dismissDialog once
        // the copy has finished or failed.
        progressdialog = new ProgressDialog(this);
        progressdialog.setMessage("Please Wait....");
        progressdialog.setCancelable(false);
        progressdialog.setCanceledOnTouchOutside(false);
        titlebarTitleTextview = (TextView) findViewById(R.id.titlebar_title_textview);
        tv_Submit = (TextView) findViewById(R.id.action);
        backImg = (ImageView) findViewById(R.id.titlebar_back_Image);
        attachmentLayout = (LinearLayout) findViewById(R.id.ll_attachmentLayout);
        open_email_WebView=(WebView) findViewById(R.id.email_WebView);
    }
    private void setTitleBar() {
        titlebarTitleTextview.setText("Attachments");
        // The title bar's action text is hidden on this screen.
        tv_Submit.setVisibility(View.GONE);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }
    private void componentEvents() {
        // The boolean result is ignored: rows are built whether or not permissions are granted,
        // and the user's answer arrives later in onRequestPermissionsResult.
        requestCameraPermission();
    }

    /**
     * Rebuilds the list with one row per attachment: an icon picked from the file name's
     * extension, a visible label and a hidden full name, plus a click handler that passes the
     * row's index to openAttachmentNew. A null or empty list hides the list area instead.
     */
    private void displayAttachment() {
        if (attachmentData.getAttachments() != null) {
            if (attachmentData.getAttachments().size() > 0) {
                LayoutInflater inflater = (LayoutInflater) getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                LayoutInflater inflater1 = LayoutInflater.from(this);
                // Looked up again by id into a local that hides the field; both point to the same
                // view, so the field used below for visibility acts on the layout cleared here.
                LinearLayout attachmentLayout = (LinearLayout) findViewById(R.id.ll_attachmentLayout);
                //clearing layout before adding files
                if (attachmentLayout != null) {
                    // Clearing first keeps rows from being added twice if the list is rebuilt.
                    attachmentLayout.removeAllViews();
                    attachmentLayout.removeAllViewsInLayout();
                }
                this.attachmentLayout.setVisibility(View.VISIBLE);
                //looping for each attachment
                for (int i = 0; i < attachmentData.getAttachments().size(); i++) {
                    // Inflated without a parent, so the row's own root layout params are not
                    // applied; explicit MATCH_PARENT by WRAP_CONTENT params are passed when the
                    // clickable layout is added.
                    View row = inflater1.inflate(R.layout.dialog_detail_timeline_attachment_layout, null);
                    LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                    TextView fileNameTxt = (TextView) row.findViewById(R.id.dialog_detail_timeline_attchment_name);
                    ImageView imgView = (ImageView) row.findViewById(R.id.replyTemplateRowArrowNext);
                    TextView tempName=(TextView)row.findViewById(R.id.dialog_detail_tempName);
                    String nameOfAttachment = attachmentData.getAttachments().get(i).getmFileName();
                    // The icon comes from the lowercased name and the first matching branch wins;
                    // for example "Report.DOCX" becomes "report.docx" and gets the document icon,
                    // while .one, .ai, .eps and unlisted endings get the image icon.
                    if (nameOfAttachment.toString().toLowerCase().endsWith(".doc") || nameOfAttachment.toString().toLowerCase().endsWith(".docx")) {
                        imgView.setImageResource(R.mipmap.ic_reply_attachment_doc);
                    } else if (nameOfAttachment.toString().toLowerCase().endsWith(".ppt") || nameOfAttachment.toString().toLowerCase().endsWith(".pptx")) {
                        imgView.setImageResource(R.mipmap.ic_reply_attachment_ppt);
                    } else if (nameOfAttachment.toString().toLowerCase().endsWith(".xls") || nameOfAttachment.toString().toLowerCase().endsWith(".xlsx")) {
                        imgView.setImageResource(R.mipmap.ic_reply_attachment_xls);
                    } else if (nameOfAttachment.toString().toLowerCase().endsWith(".pdf")) {
                        imgView.setImageResource(R.mipmap.ic_reply_attachment_pdf);
                    } else if (nameOfAttachment.toString().toLowerCase().endsWith(".jpg") || nameOfAttachment.toString().toLowerCase().endsWith(".jpeg") || nameOfAttachment.toString().toLowerCase().endsWith(".gif") || nameOfAttachment.toString().toLowerCase().endsWith(".png") || nameOfAttachment.toString().toLowerCase().endsWith(".bmp") || nameOfAttachment.toString().toLowerCase().endsWith(".tif") ||
                            nameOfAttachment.toString().toLowerCase().endsWith(".tiff")) {
                        imgView.setImageResource(R.mipmap.ic_reply_attachment_image);
                    } else if (nameOfAttachment.toString().toLowerCase().endsWith(".wav") || nameOfAttachment.toString().toLowerCase().endsWith(".mp3") || nameOfAttachment.toString().toLowerCase().endsWith(".aiff") || nameOfAttachment.toString().toLowerCase().endsWith(".amr") || nameOfAttachment.toString().toLowerCase().endsWith(".dss") || nameOfAttachment.toString().toLowerCase().endsWith(".dvf") || nameOfAttachment.toString().toLowerCase().endsWith(".m4a") || nameOfAttachment.toString().toLowerCase().endsWith(".mmf") || nameOfAttachment.toString().toLowerCase().endsWith(".ra") || nameOfAttachment.toString().toLowerCase().endsWith(".wma") || nameOfAttachment.toString().toLowerCase().endsWith(".wv")) {
                        imgView.setImageResource(R.mipmap.ic_reply_attachment_audio);
                    } else if (nameOfAttachment.toString().toLowerCase().endsWith(".3gp") || nameOfAttachment.toString().toLowerCase().endsWith(".mpg") || nameOfAttachment.toString().toLowerCase().endsWith(".mpeg") || nameOfAttachment.toString().toLowerCase().endsWith(".mpe") || nameOfAttachment.toString().toLowerCase().endsWith(".mp4") || nameOfAttachment.toString().toLowerCase().endsWith(".avi") || nameOfAttachment.toString().toLowerCase().endsWith(".wmv") || nameOfAttachment.toString().toLowerCase().endsWith(".mov") || nameOfAttachment.toString().toLowerCase().endsWith(".rm") || nameOfAttachment.toString().toLowerCase().endsWith(".mkv") || nameOfAttachment.toString().toLowerCase().endsWith(".flv")) {
                        imgView.setImageResource(R.mipmap.ic_reply_attachment_video);
                    } else if (nameOfAttachment.toLowerCase().endsWith(".html") || nameOfAttachment.toLowerCase().endsWith(".htm")) {
                        // HTML names that contain "email" get the email icon, other HTML pages the
                        // generic attachment icon.
                        if(nameOfAttachment.toLowerCase().contains("email")){
                            imgView.setImageResource(R.drawable.ic_attachment_email);
                        }else
                            imgView.setImageResource(R.drawable.ic_attachment);
                    } else if (nameOfAttachment.toString().toLowerCase().endsWith(".zip") || nameOfAttachment.toString().toLowerCase().endsWith(".rar") || nameOfAttachment.toString().toLowerCase().endsWith(".rtf") ||
                            nameOfAttachment.toString().toLowerCase().endsWith(".txt")) {
                        imgView.setImageResource(R.drawable.ic_attachment);
                    } else if (nameOfAttachment.toString().toLowerCase().endsWith(".one")) {
                        imgView.setImageResource(R.mipmap.ic_reply_attachment_image);
                    } else if (nameOfAttachment.toString().toLowerCase().endsWith(".ai")) {
                        imgView.setImageResource(R.mipmap.ic_reply_attachment_image);
                    } else if (nameOfAttachment.toString().toLowerCase().endsWith(".eps")) {
                        imgView.setImageResource(R.mipmap.ic_reply_attachment_image);
                    } else
                        imgView.setImageResource(R.mipmap.ic_reply_attachment_image);

                    // Any name containing "email", whatever its extension, shows "View Email" in
                    // both views, so a tap on that row passes "View Email" as the file name.
                    if (nameOfAttachment.toLowerCase().contains("email"))
                    {
                        fileNameTxt.setText("View Email");
                        tempName.setText("View Email");
                    }else {
                        // Only names longer than 33 characters are cut: a 40-character name shows
                        // its first 32 characters plus "...", while the hidden tempName keeps all
                        // 40, and that is the text the click handler reads.
                        if (nameOfAttachment.length() > 33) {
                            tempName.setText(nameOfAttachment);
                            fileNameTxt.setText(nameOfAttachment.substring(0, 32) + "...");
                        } else {
                            fileNameTxt.setText(nameOfAttachment);
                            tempName.setText(nameOfAttachment);
                        }
                    }
                    final RelativeLayout mainLayout = (RelativeLayout) row.findViewById(R.id.dialog_detail_timeline_attachment_layout_main_relative_layout_for_attachment_click);
                    // The view id is replaced with the loop index so the click handler can recover
                    // the row's position in the attachments list.
                    mainLayout.setId(i);
                    // Captured per row, so each listener opens the URL of its own attachment.
                    final String strDoc = attachmentData.getAttachments().get(i).getLocation().toString();
                    mainLayout.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            TextView tv = (TextView) mainLayout.findViewById(R.id.dialog_detail_timeline_attchment_name);
                            TextView tempName = (TextView) mainLayout.findViewById(R.id.dialog_detail_tempName);
                            String name = tempName.getText().toString();
                            // Equals the loop index i stored by setId above.
                            int id = mainLayout.getId();
                            openAttachmentNew(strDoc,name,id);
                        }
                    });
                    // The clickable layout found inside the row, not the inflated row object, is
                    // what goes into the list, with the params built above.
                    attachmentLayout.addView(mainLayout, layoutParams);
                }
            } else {
                // Empty list: nothing to show, so the list area is hidden.
                attachmentLayout.setVisibility(View.GONE);
            }
        } else {
            attachmentLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Opens the attachment at position using the URL and name taken from the tapped row. The loop
     * runs over every index but acts only when index equals position, so one tap handles exactly
     * one attachment. The route is picked from the lowercased ending of the URL, not from the
     * display name.
     */
    public void openAttachmentNew(String location,String fileName,int position) {
        if (attachmentData.getAttachments().size() > 0) {
            for(int index=0; index < attachmentData.getAttachments().size(); index++)
            {
                try {
                    // Only the tapped row opens its file, so no other attachment (an email among
                    // them) downloads or opens it a second time.
                    if(index == position){
                        // Spaces become %20 so the string parses as a URI; getLastPathSegment
                        // decodes it again, so ".../Field Trip.jpg" gives the local name "Field
                        // Trip.jpg".
                        Uri uri = Uri.parse(location.replace(" ", "%20"));
                        destinationAttachmentFile = new File(destinationDir, uri.getLastPathSegment());
                        String extension = FilenameUtils.getExtension(location);
                        if (extension != null) {
                            mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
                            if (mimeType == null)
                                mimeType = "application/*";
                        }
                        // Office files plus .csv, .one, .ai and .eps open directly when a copy
                        // exists in destinationDir, otherwise they go to DownloadManager, which
                        // stores them in the app's external files folder and opens them from the
                        // completion broadcast.
                        if (location.toString().toLowerCase().endsWith(".doc") || location.toString().toLowerCase().endsWith(".docx") || location.toString().toLowerCase().endsWith(".ppt") || location.toString().toLowerCase().endsWith(".pptx")
                                || location.toString().toLowerCase().endsWith(".xls") || location.toString().toLowerCase().endsWith(".xlsx") || location.toString().toLowerCase().endsWith(".one") || location.toString().toLowerCase().endsWith(".ai") ||
                                location.toString().toLowerCase().endsWith(".eps") || location.toString().toLowerCase().endsWith(".csv")) {
                            if (extension != null) {
                                if (new File("" + destinationAttachmentFile).exists()) {
                                    openChooser(mimeType, destinationAttachmentFile, location);
                                } else {
                                    downloadFilePDF(location, fileName);
                                }
                            }
                        } else if(location.toString().toLowerCase().endsWith(".pdf")){
                            if (extension != null) {
                                if (new File("" + destinationAttachmentFile).exists()) {
                                    openChooser(mimeType, destinationAttachmentFile, location);
                                } else {
                                    downloadFilePDF(location,fileName);
                                }
                            }
                        }else if (location.toString().toLowerCase().endsWith(".txt")) {
                            if (extension != null) {
                                if (new File("" + destinationAttachmentFile).exists()) {
                                    openChooser(mimeType, destinationAttachmentFile, location);
                                } else {
                                    downloadAndOpenChooser(location, destinationAttachmentFile, mimeType);
                                }
                            }
                        } else if (location.toString().toLowerCase().endsWith(".jpg") || location.toString().toLowerCase().endsWith(".jpeg") || location.toString().toLowerCase().endsWith(".gif") || location.toString().toLowerCase().endsWith(".png") ||
                                location.toString().toLowerCase().endsWith(".bmp") || location.toString().toLowerCase().endsWith(".tif") || location.toString().toLowerCase().endsWith(".tiff")) {
                            if (extension != null) {
                                if (new File("" + destinationAttachmentFile).exists()) {
                                    openChooser(mimeType, destinationAttachmentFile, location);
                                } else {
                                    downloadAndOpenChooser(location, destinationAttachmentFile, mimeType);
                                }
                            }
                        } else if (location.toString().toLowerCase().endsWith(".wav") || location.toString().toLowerCase().endsWith(".mp3") || location.toString().toLowerCase().endsWith(".aiff")
                                || location.toString().toLowerCase().endsWith(".amr") || location.toString().toLowerCase().endsWith(".dss") || location.toString().toLowerCase().endsWith(".dvf")
                                || location.toString().toLowerCase().endsWith(".m4a") || location.toString().toLowerCase().endsWith(".mmf") || location.toString().toLowerCase().endsWith(".ra")
                                || location.toString().toLowerCase().endsWith(".wma") || location
                                .toString().toLowerCase().endsWith(".aac") || location.toString().toLowerCase().endsWith(".m4p") || location.toString().toLowerCase().endsWith(".au") ||
                                location
                                        .toString().toLowerCase().endsWith(".mmf") || location.toString().toLowerCase().endsWith(".wv")) {
                            // Audio follows the DownloadManager route, like the office and PDF
                            // branches.
                            if (extension != null) {
                                if (new File("" + destinationAttachmentFile).exists()) {
                                    openChooser(mimeType, destinationAttachmentFile, location);
                                } else {
                                    downloadFilePDF(location, fileName);
                                }
                            }
                        } else if (location.toString().toLowerCase().endsWith(".3gp") || location.toString().toLowerCase().endsWith(".mpg") || location.toString().toLowerCase().endsWith(".mpeg") || location.toString().toLowerCase().endsWith(".mpe") || location.toString().toLowerCase().endsWith(".mp4") || location.toString().toLowerCase().endsWith(".avi") ||
                                location.toString().toLowerCase().endsWith(".wmv") || location.toString().toLowerCase().endsWith(".mov") || location.toString().toLowerCase().endsWith(".rm") || location.toString().toLowerCase().endsWith(".mkv") || location.toString().toLowerCase().endsWith(".flv")) {
                            if (extension != null) {
                                if (new File("" + destinationAttachmentFile).exists()) {
                                    openChooser(mimeType, destinationAttachmentFile, location);
                                } else {
                                    downloadAndOpenChooser(location, destinationAttachmentFile, mimeType);
                                }
                            }
                        } else if (location.toString().toLowerCase().endsWith(".zip") || location.toString().toLowerCase().endsWith(".rar") || location.toString().toLowerCase().endsWith(".rtf")) {
                            try {
                                Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(location));
                                startActivity(browseIntent);
                            } catch (ActivityNotFoundException ex) {
                                ex.printStackTrace();
                            }
                        }
                        else if (location.toString().toLowerCase().endsWith(".html") || location.toString().toLowerCase().contains("view email")) {
                            Map<String, String> extraHeaders = new HashMap<>();
                            // The same Referer that getRefrer gives downloads is sent with the
                            // page request.
                            extraHeaders.put("Referer",getRefrer());
                            // The list is hidden for the rest of this screen; displayAttachment,
                            // the only code here that shows it, runs just from onCreate.
                            attachmentLayout.setVisibility(View.GONE);
                            open_email_WebView.setVisibility(View.VISIBLE);
                            AppWebViewClients appWebViewClients = new AppWebViewClients();
                            open_email_WebView.setWebViewClient(appWebViewClients);
                            open_email_WebView.getSettings().setLoadWithOverviewMode(true);
                            open_email_WebView.getSettings().setBuiltInZoomControls(true);
                            // JavaScript stays off while DOM storage is on; compatibility mode
                            // lets an HTTPS page load some HTTP subresources such as images.
                            open_email_WebView.getSettings().setJavaScriptEnabled(false);
                            open_email_WebView.getSettings().setUseWideViewPort(true);
                            open_email_WebView.getSettings().setDomStorageEnabled(true);
                            open_email_WebView.getSettings().setLoadsImagesAutomatically(true);
                            open_email_WebView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
                            open_email_WebView.loadUrl(location,extraHeaders);
                        }
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    /**
     * Looks in the app's private files folder via getFileStreamPath, not in destinationDir.
     */
    public boolean fileExist(String fname){
        File file = getBaseContext().getFileStreamPath(fname);
        return file.exists();
    }

    /**
     * Picks the Referer from substrings of ConstantsValues.BASE_URL, first match wins.
     * "apibetaprod" is tested before "apibeta" because any URL containing the first also contains
     * the second; when nothing matches, the default set on the first line is returned.
     */
    private String getRefrer() {
        String refrer="https://www.schoolportal.example/";
        if (ConstantsValues.BASE_URL.contains("apik12qauc") )
            refrer = "https://qauc.vendorsite.example/";
        else
        if (ConstantsValues.BASE_URL.contains("apibetaprod"))
            refrer = "https://betaprod.schoolportal.example/";
        else if (ConstantsValues.BASE_URL.contains("apibeta"))
            refrer = "https://beta.schoolportal.example/";
        else if (ConstantsValues.BASE_URL.contains("api.schoolportal.example"))
            refrer = "https://www.schoolportal.example/";
        else if (ConstantsValues.BASE_URL.contains("apik12qaprod"))
            refrer = "https://qaprod.vendorsite.example/";
        else if (ConstantsValues.BASE_URL.contains("apik12intuc"))
            refrer = "https://intuc.vendorsite.example/";
        return refrer;
    }

    /**
     * Keeps http and https navigation inside the WebView and hands links with other schemes to
     * other apps.
     */
    public class AppWebViewClients extends WebViewClient {
        ProgressDialog progressDialog;
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            //If you will not use this method url links are open in new browser not in webview
            Uri target = Uri.parse(url);
            String scheme = target.getScheme();
            // Compared ignoring case; a URL with no scheme gives null, which equalsIgnoreCase
            // treats as unequal, so it takes the intent branch.
            if ("http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme)) {
                view.loadUrl(url);
            } else {
                try {
                    // The browsable category plus the cleared component and selector limit the
                    // intent to activities that accept links from a browser, so a link cannot
                    // target a particular component.
                    Intent viewIntent = new Intent(Intent.ACTION_VIEW, target);
                    viewIntent.addCategory(Intent.CATEGORY_BROWSABLE);
                    viewIntent.setComponent(null);
                    viewIntent.setSelector(null);
                    startActivity(viewIntent);
                } catch (ActivityNotFoundException ex) {
                    ex.printStackTrace();
                }
            }
            // Returning true tells the WebView the URL was dealt with here; http and https pages
            // were already loaded by the call above.
            return true;
        }
        @Override
        public void onLoadResource(WebView view, String url) {
            // Created at most once, on the first resource of a load; onPageFinished dismisses and
            // clears it only if it is on screen.
            if (progressDialog == null) {
                progressDialog = new ProgressDialog(DisplayAttachmentActivity.this);
            }
        }
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            try{
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }catch (Exception exception){
                exception.printStackTrace();
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        }
    }
  /**
   * Queues fileUrl on the system DownloadManager and returns at once; a null or empty URL is
   * ignored. The finished file is opened later by attachmentDownloadCompleteReceive, and fileName
   * serves only as the notification title.
   */
  public void downloadFilePDF(String fileUrl,String fileName) {
        try {
            if (null == fileUrl || fileUrl.isEmpty()) {
                return;
            }
            Uri downloadUri = Uri.parse(fileUrl);
            // Create request for android download manager
            // Registered once for all downloads of this screen, and unregistered in onDestroy.
            if (!downloadReceiverRegistered) {
                // Registered on the first queued download; later calls skip it, and onDestroy
                // unregisters it.
                this.registerReceiver(attachmentDownloadCompleteReceive, new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
                downloadReceiverRegistered = true;
            }
            DownloadManager.Request request = new DownloadManager.Request(downloadUri);
            // Set again below to VISIBLE_NOTIFY_COMPLETED, and the later value is the one that
            // applies, so a notification shows during and after the download.
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            request.setVisibleInDownloadsUi(false);
            request.setMimeType(getMimeType(downloadUri.toString()));
            request.setTitle(fileName);
            // Same Referer as the WebView route, chosen by getRefrer.
            request.addRequestHeader("Referer",getRefrer());
            request.setDescription("Downloading attachment..");
            request.allowScanningByMediaScanner();
            request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
            // Saved under the app's external files folder with the URL's last path segment as
            // name, which is a different folder from destinationDir.
            request.setDestinationInExternalFilesDir(this,null,downloadUri.getLastPathSegment());
            DownloadManager dm = (DownloadManager) this.getSystemService(Context.DOWNLOAD_SERVICE);
            dm.enqueue(request);
        } catch (IllegalStateException e) {
            Toast.makeText(this, "Please insert an SD card to download file", Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * getFileExtensionFromUrl returns an empty string rather than null when there is no extension,
     * so the null check passes and getMimeTypeFromExtension gives null.
     */
    private String getMimeType(String url){
        String type = null;
        String extension = MimeTypeMap.getFileExtensionFromUrl(url);
        if(extension != null)
        {
            type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);
            return type;
        }
        else
            return null;
    }
    /**
     * Handles ACTION_DOWNLOAD_COMPLETE; a missing download id defaults to 0, which
     * openDownloadedAttachment passes to the query as the id filter.
     */
    BroadcastReceiver attachmentDownloadCompleteReceive = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
                long downloadId = intent.getLongExtra(
                        DownloadManager.EXTRA_DOWNLOAD_ID, 0);
                openDownloadedAttachment(context, downloadId);
            }
        }
    };

    /**
     * Reads the finished download's row by id and opens the file only when its status is
     * successful and a local URI is set; the cursor is closed whether or not a row was found.
     */
    private void openDownloadedAttachment(final Context context, final long downloadId) {
        DownloadManager downloadManager = (DownloadManager) context.getSystemService(DOWNLOAD_SERVICE);
        DownloadManager.Query query = new DownloadManager.Query();
        query.setFilterById(downloadId);
        Cursor cursor = downloadManager.query(query);
        if (cursor.moveToFirst()) {
            int downloadStatus = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));
            String downloadLocalUri = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI));
            String downloadMimeType = cursor.getString(cursor.getColumnIndex(DownloadManager.COLUMN_MEDIA_TYPE));
            if ((downloadStatus == DownloadManager.STATUS_SUCCESSFUL) && downloadLocalUri != null) {
                openDownloadedAttachment(context, Uri.parse(downloadLocalUri), downloadMimeType);
            }
        }
        cursor.close();
    }
    private void openDownloadedAttachment(final Context context, final Uri attachmentUri, final String attachmentMimeType) {
        dismissDialog();
        if (attachmentUri != null) {
            // Get Content Uri.
            Uri contentUri;
            if (ContentResolver.SCHEME_FILE.equals(attachmentUri.getScheme())) {
                // FileUri - Convert it to contentUri.
                File file = new File(attachmentUri.getPath());
                contentUri = FileProvider.getUriForFile(DisplayAttachmentActivity.this, "com.syvonex.provider", file);
            } else {
                contentUri = attachmentUri;
            }
            Intent openAttachmentIntent = new Intent(Intent.ACTION_VIEW);
            openAttachmentIntent.setDataAndType(contentUri, attachmentMimeType);
            // setFlags replaces any earlier flags with the read grant; without it the receiving
            // app cannot open the content URI.
            openAttachmentIntent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            try {
                context.startActivity(openAttachmentIntent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(context, "unable to open file", Toast.LENGTH_LONG).show();
            }
        }
    }
    /**
     * Blocking network copy, so it must run off the main thread, as downloadAndOpenChooser does.
     * The body is read in 1024-byte chunks into destinationDir under the same name
     * openAttachmentNew computes, so the caller's existence check finds the result.
     */
    protected String downloadFile(String docURL) {
        try {
            //set the download URL, a url that points to a file on the internet
            URL url = new URL(docURL);
            //create the new connection
            URLConnection urlConnection = url.openConnection();
            // connect
            urlConnection.connect();
            //might be -1: server did not report the length
            urlConnection.getContentLength();
            //get the reference of binary file available from urlconnection
            InputStream inputStream = new BufferedInputStream(url.openStream(), 8192);
            Uri uri = Uri.parse(docURL.replace(" ", "%20"));
            // Same rule as openAttachmentNew: "%20" is decoded back, so ".../Field Trip.jpg" is
            // saved as "Field Trip.jpg".
            destinationAttachmentFile = new File(destinationDir, uri.getLastPathSegment());
            OutputStream outputStream = new FileOutputStream(destinationAttachmentFile);
            byte buffer[] = new byte[1024];
            //Now copy bytes from input stream to output stream
            while (true) {
                // read returns -1 only at the end of the stream and may fill less than the buffer,
                // so just bytesRead bytes are written each time.
                int bytesRead = inputStream.read(buffer);
                if (bytesRead == -1)
                    break;
                outputStream.write(buffer, 0, bytesRead);
            }
            outputStream.flush();
            //close the output stream when download complete
            outputStream.close();
            //close the input stream when the download complete
            inputStream.close();
        } catch (Exception e) {
            // A download cut off part way leaves no partial file that a later tap would open.
            if (destinationAttachmentFile != null)
                destinationAttachmentFile.delete();
            Log.e("Error: ", e.getMessage());
        }
        // Its caller here ignores the returned text and judges success by whether the file exists.
        dismissDialog();
        return "Something went wrong";
    }

    /**
     * Does nothing when the dialog is missing or already hidden, so it can be called more than
     * once after one download.
     */
    public void dismissDialog() {
        if (progressdialog != null) {
            if (progressdialog.isShowing()) {
                progressdialog.dismiss();
            }
        }
    }

    /**
     * Shows the wait dialog only if it is not already up, so repeated calls do not stack it.
     */
    public void onDialog() {
        if (progressdialog != null) {
            if (!progressdialog.isShowing()) {
                progressdialog.show();
            }
        }
    }
    /**
     * Opens the local copy with ACTION_VIEW and a read grant. If no installed app can view the
     * type, an install prompt is shown; if starting the viewer throws, the remote location is
     * opened instead.
     */
    private void openChooser(String mimeType, File destinationFile, String location) {
        Intent openChooser = new Intent();
        openChooser.setAction(Intent.ACTION_VIEW);
        openChooser.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        openChooser.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        openChooser.setDataAndType(getOutputMediaFileUri(destinationFile), mimeType);
        try {
            if (openChooser.resolveActivity(getPackageManager()) != null) {
                startActivity(openChooser);
            } else {
                showErrorMsglDialogue(getString(R.string.alert), getString(R.string.please_install_application));
                Log.e("", "No Intent available to handle action");
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                Intent browseIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(location));
                startActivity(browseIntent);
            } catch (ActivityNotFoundException ex) {
                ex.printStackTrace();
            }
        }
    }

    public Uri getOutputMediaFileUri(File destinationFile) {
        Uri attachmentUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            attachmentUri = FileProvider.getUriForFile(DisplayAttachmentActivity.this, "com.syvonex.provider", destinationFile);
        } else {
            attachmentUri = Uri.fromFile(destinationFile);
        }
        return attachmentUri;
    }
    /**
     * Shows the wait dialog, copies the file on a new thread, then returns to the UI thread to
     * open the chooser or show an error toast. The parameter hides the field of the same name and
     * is the file checked afterwards.
     */
    private void downloadAndOpenChooser(final String docURL, final File destinationAttachmentFile, final String mime) {
        onDialog();
        new Thread(new Runnable() {
            @Override
            public void run() {
                downloadFile(docURL);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        dismissDialog();
                        // Success is judged by the file being present; downloadFile deletes a
                        // partial copy when the copy fails, so a failed download falls to the
                        // toast.
                        if (new File("" + destinationAttachmentFile).exists()) {
                            openChooser(mime, destinationAttachmentFile, docURL);
                        } else {
                            Log.e("******", "File not found");
                            Toast.makeText(DisplayAttachmentActivity.this, getString(R.string.something_went_wrong), Toast.LENGTH_LONG).show();
                        }
                    }
                });
            }
        }).start();
    }
    /**
     * Gathers every permission not yet granted and asks for all of them in one request. Returns
     * true below Android 6 (M), where permissions are granted at install, or when nothing is
     * missing, and false once a request has started.
     */
    private boolean requestCameraPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            int permissionWriteStorage, permissionReadStorage, permissionCodeCamera;
            permissionWriteStorage = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE);
            permissionReadStorage = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.READ_EXTERNAL_STORAGE);
            permissionCodeCamera = ContextCompat.checkSelfPermission(this,
                    Manifest.permission.CAMERA);
            List<String> listPermissionsNeeded = new ArrayList<>();
            // From Android 13 (Tiramisu) the separate image, video and audio read permissions are
            // requested instead of the storage pair; the camera is checked on every version.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                int permissionImages = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES);
                int permissionVideos = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO);
                int permissionAudio = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_AUDIO);
                if (permissionImages != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(Manifest.permission.READ_MEDIA_IMAGES);
                }
                if (permissionVideos != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(Manifest.permission.READ_MEDIA_VIDEO);
                }
                if (permissionAudio != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(Manifest.permission.READ_MEDIA_AUDIO);
                }
            } else {
                if (permissionWriteStorage != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                }
                if (permissionReadStorage != PackageManager.PERMISSION_GRANTED) {
                    listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                }
            }
            if (permissionCodeCamera != PackageManager.PERMISSION_GRANTED) {
                listPermissionsNeeded.add(Manifest.permission.CAMERA);
            }
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this,
                        listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]),
                        REQUEST_CAMERA_PERMISSION);
                return false;
            }
        }
        return true;
    }
    /**
     * Shows the error dialog centred vertically over a dimmed screen; assigning FLAG_DIM_BEHIND
     * replaces the window's other flags, and the later setDimAmount(0.6F) overrides the 1f set
     * first.
     */
    private void showErrorMsglDialogue(String header, String desc) {
        DialogueErrorMsg errorMessageDialog = new DialogueErrorMsg(this, this, header, desc);
        Window window = errorMessageDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.CENTER_VERTICAL;
        wlp.flags = WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        wlp.dimAmount = 1f;
        window.setAttributes(wlp);
        errorMessageDialog.setCanceledOnTouchOutside(true);
        errorMessageDialog.setCancelable(true);
        errorMessageDialog.getWindow().setDimAmount(0.6F);
        errorMessageDialog.show();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA_PERMISSION) {
            Map<String, Integer> perms = new HashMap<>();
            // Initial
            perms.put(Manifest.permission.CAMERA, PackageManager.PERMISSION_GRANTED);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                perms.put(Manifest.permission.READ_MEDIA_IMAGES, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_MEDIA_VIDEO, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_MEDIA_AUDIO, PackageManager.PERMISSION_GRANTED);
                // An empty result array means the request was interrupted, and then nothing is
                // done.
                if (grantResults.length > 0) {
                    // Walks permissions by index and reads grantResults at the same index, so both
                    // arrays must be the same length.
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    if (perms.get(Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                            || perms.get(Manifest.permission.READ_MEDIA_VIDEO) != PackageManager.PERMISSION_GRANTED
                            || perms.get(Manifest.permission.READ_MEDIA_AUDIO) != PackageManager.PERMISSION_GRANTED
                            || perms.get(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_IMAGES)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_VIDEO)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_AUDIO)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                            showDialogOK(getString(R.string.camera_and_storage_permission_to_view),
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Both buttons share this listener; only OK asks
                                            // again, Cancel leaves the permissions denied.
                                            switch (which) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    requestCameraPermission();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    break;
                                            }
                                        }
                                    });
                        } else {
                            Toast.makeText(this, "Go to settings and enable app permissions", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }else
            {
                // Same merge and checks as above, with the storage pair in place of the media
                // permissions.
                perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                if (grantResults.length > 0) {
                    for (int i = 0; i < permissions.length; i++) {
                        perms.put(permissions[i], grantResults[i]);
                    }
                    if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            || perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                            || perms.get(Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)
                                || ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.CAMERA)) {
                            showDialogOK(getString(R.string.camera_and_storage_permission_to_view),
                                    new DialogInterface.OnClickListener() {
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
                                    });
                        } else {
                            Toast.makeText(this, "Go to settings and enable app permissions", Toast.LENGTH_LONG).show();
                        }
                    }
                }
            }
        }
    }


    /**
     * Not cancellable, so the dialog closes only through its OK or Cancel button.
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
     * Required by ErrorMsgInterface; nothing happens when the error dialog's OK is pressed.
     */
    @Override
    public void onOkButtonClicked() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onDestroy() {
        // Unregistering a receiver that was never registered throws IllegalArgumentException,
        // hence the flag check.
        if (downloadReceiverRegistered)
            unregisterReceiver(attachmentDownloadCompleteReceive);
        super.onDestroy();
    }
}
