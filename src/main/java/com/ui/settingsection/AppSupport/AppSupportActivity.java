/*
 * Runs the app-support form, where the user picks a support type on a second screen, types
 * feedback, attaches up to three gallery images and submits everything as one multipart request. A
 * picked image comes back through onActivityResult, which checks its size, writes a compressed
 * copy with compressImage, records it in the static attachmentDatas list and maps, and then calls
 * setAttachment to put a thumbnail in a free slot. The delete buttons remove an entry and shift
 * the thumbnails and URIs of later slots down by one slot. Submit checks the feedback, the type
 * and any visible progress bar before sendAppSupportMail builds the file parts and JSON and posts
 * them. A successful send or a back press clears the shared static attachment state.
 */
package com.ui.settingsection.AppSupport;

import android.Manifest;
import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.commons.ApplicationData;
import com.commons.ConstantsValues;
import com.controls.EditTextPlus;
import com.controls.TextViewPlusBold;
import com.controls.TouchImageView;
import com.galbeRen.CustomDialog;
import com.galbeRen.DialogLoadingIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.syvonex.R;
import com.tordavex.AddAttachmentData;
import com.services.retrofit.RetroClient;
import com.utils.ActionBarBaseActivity;
import com.utils.FileUtils;
import com.utils.InternetConnection;
import com.utils.Utils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okhttp3.ResponseBody;

import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * The single onClick switch below handles every click registered in componentEvent: the title-bar
 * back and submit views, the support-type field, the three attachment slots and their delete
 * buttons.
 */
public class AppSupportActivity extends ActionBarBaseActivity implements View.OnClickListener, ConstantsValues {
    /**
     * Request code for SupportTypeListActivity; its result carries the extras "string_supportType"
     * and "string_supportType_Index", which onActivityResult copies into SUPPORT_TYPE and
     * SUPPORT_TYPE_INDEX.
     */
    public final static int ACTIVITY_Go_SUPPORT_TYPE_REQUEST = 1010;
    /**
     * File-name part of the last picked image's URI, taken after its final slash; it is static, so
     * it is shared by every instance of this screen and rewritten on each accepted pick.
     */
    public static String path;
    /**
     * Both maps are keyed by the string form of baseIDCount, which is the same ID stored in each
     * AddAttachmentData, so the delete handlers can remove map entries by reading getmID from the
     * list. Being static, they outlive any one instance of the activity.
     */
    public static HashMap<String, Uri> mAttachmentList = new HashMap<>();
    public static HashMap<String, String> mAttachmentNames = new HashMap<>();
    public TextViewPlusBold mtitleText;
    public EditTextPlus mappsupport_writeFeedback_edittextbox, mappsupportEditText_typeSelect;
    public ImageView mTitleBarBackImg, mImageAttachment_Image1, mImageAttachment_Image2, mImageAttachment_Image3, mImageAttachment_DeleteImage1, mImageAttachment_DeleteImage2, mImageAttachment_DeleteImage3;
    public TextViewPlusBold mTitleBarNext;
    public ScrollView mappsupportScroll;
    public String SUPPORT_TYPE;
    public String SUPPORT_TYPE_INDEX;
    public CustomDialog pd;
    public String DeviceName;

    /**
     * Incremented once for each camera or gallery result before any check, so a rejected or
     * cancelled pick still uses up an ID. Nothing in this class resets it, which keeps IDs
     * distinct across picks in one process.
     */
    public static int baseIDCount = 0;
    /**
     * Number of filled slots: setAttachment pre-increments it to get the slot number passed to
     * displayImageThumnail, each confirmed delete decrements it, and onBackPressed and clearData
     * set it back to 0.
     */
    public static int baseIDCountNameImage = 0;
    public static Uri pickedImage;
    /**
     * displayImageThumnail leaves the decoded thumbnail in bMap and setAttachment then reads it,
     * so those two calls must stay in that order.
     */
    Bitmap bMap = null, defaultPic = null;
    /**
     * Each flag records which slot was tapped before the picker opened; setAttachment reads them
     * to pick its branch and resets some of them once a slot is filled.
     */
    public boolean appSupport_clicked_img1 = false;
    public boolean appSupport_clicked_img2 = false;
    public boolean appSupport_clicked_img3 = false;
    /**
     * True while a slot shows the placeholder. The pick handlers use these flags to choose which
     * progress bar to show, setAttachment uses them to find the slot to fill, and the delete
     * handlers set them back to true.
     */
    public boolean appSupportImageAttachment_Image1empty = true;
    public boolean appSupportImageAttachment_Image2empty = true;
    public boolean appSupportImageAttachment_Image3empty = true;
    public boolean attachmentImage1set = false;
    /**
     * Compared against the type argument in getOutputMediaFile; any other value makes that method
     * return null.
     */
    public int MEDIA_TYPE_IMAGE = 1;
    ApplicationData appData;
    View customNav, toolbar;
    TextView tvToolbarTitle;
    RelativeLayout appSupportRelatLayout;
    LinearLayout ll_appSuptRootLAyout;
    ImageView previewImg;
    RelativeLayout rel_layImgpreview1, rel_layImgpreview2, rel_layImgpreview3, rlSupportTextLayout;
    /**
     * Height width of image
     */
    int width, height;
    /* Variables for File attachment */
    Uri imguri, imguri1, imguri2, imguri3;
    private ActionBar actionBar;
    /**
     * Shared loading indicator fetched in onCreate; showDialog and dismissDialog are its only
     * users in this class and wrap the network send.
     */
    private DialogLoadingIndicator progressIndicator;
    /**
     * Request code that onRequestPermissionsResult matches to tell the storage or media permission
     * answer apart from others.
     */
    public final int REQUEST_STORAGE_ACCESS_PERMISSION = 2;


    /**
     * Type tag stored on each AddAttachmentData; both the camera and the gallery branches of
     * onActivityResult set this same value.
     */
    public static final int ATTACHMENT_TYPE_IMAGE_FROM_GALLERY = 11;
    /**
     * Request code for the camera-capture branch of onActivityResult, which expects pickedImage to
     * already hold the capture's file URI.
     */
    public final static int CAMERA_CAPTURE_IMAGE_REQUEST_CODE = 100;

    /**
     * Request Code for image picker
     **/
    public static final int LOAD_IMAGE_RESULTS = 2004;
    /**
     * Path of the current pick; after compressImage it holds the compressed copy's path instead,
     * and setAttachment, displayImageThumnail and getByte all read it from this field rather than
     * taking a parameter.
     */
    public String attachmentFile = "";
    public String extension = "";
    /**
     * File size in whole kilobytes from integer division by 1024; the checks below reject anything
     * above 25600 KB. For example, 30,000,000 bytes gives 29296 KB and is refused.
     */
    private int fileLength = 0;

    /**
     * Request Code to get attachment id
     **/
    public static final int GET_UPLOAD_ID = 2005;
    public static final int SEND_APP_SUPPORT_MAIL = 2006;

    String uploadId = "";
    /**
     * Ordered list of accepted attachments; the delete handlers treat index 0, 1 and 2 as slots 1,
     * 2 and 3, and sendAppSupportMail turns each entry into one file part.
     */
    public static ArrayList<AddAttachmentData> attachmentDatas = new ArrayList<>();

    /**
     * Raised by one when a pick is accepted and lowered by one at the end of setAttachment, so
     * after each synchronous attach it returns to its earlier value; blnImageAttach flips false
     * then true along the same path.
     */
    public Integer intSubmit = 0;
    public boolean blnImageAttach = true;
    /**
     * Boolean Value for Force Update
     */
    boolean forceupdate = false;

    /**
     * Holds the last request body built, so the error-log calls in the network callbacks can
     * report what was sent alongside the server reply or exception.
     */
    public String strLoggerRequest = "";

    /**
     * Subfolder name that getFilename appends to its base directory when choosing where
     * compressImage writes its output.
     */
    public String SUPPORT_IMAGE_DIRECTORY = "AppSupportAttachments/";

    /**
     * init must run before setupToolBar and componentEvent, since componentEvent registers
     * listeners on views that the other two look up, such as the title-bar views and the outer
     * relative layout.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_appsupport);

        // The application object supplies userDetails and keyGUID, which the JSON builders read
        // when the form is submitted.
        appData = (ApplicationData) getApplication();

        progressIndicator = DialogLoadingIndicator.getInstance();

        Utils.firebaseInstance(AppSupportActivity.this, "AppSupportActivity", 3);

        init();

        setupToolBar();

        componentEvent();

    }


    /**
     * Looks up the form's text fields, scroll view and layouts; any view used here must exist in
     * activity_appsupport or the later listener setup fails.
     */
    public void init() {
        mappsupportEditText_typeSelect = (EditTextPlus) findViewById(R.id.appsupport_supportTypeSelect_edittext);
        mappsupport_writeFeedback_edittextbox = (EditTextPlus) findViewById(R.id.appsupport_writeFeedback_edittextbox);
        mappsupportScroll = (ScrollView) findViewById(R.id.appsupportScroll);
        ll_appSuptRootLAyout = (LinearLayout) findViewById(R.id.ll_rootLayout_appSp);
        appSupportRelatLayout = (RelativeLayout) findViewById(R.id.appsupportactivity);
        rlSupportTextLayout = (RelativeLayout) findViewById(R.id.rl_supportTextLayout);
    }

    /**
     * Sets the title text and turns the title bar's action view into a blue submit label;
     * onBackPressed later resets the title after an image preview.
     */
    private void setupToolBar() {


        toolbar = findViewById(R.id.toolbar);

        tvToolbarTitle = (TextView) findViewById(R.id.titlebar_title_textview);
        tvToolbarTitle.setText(getResources().getString(R.string.appSupport_Title));
        mTitleBarBackImg = (ImageView) findViewById(R.id.titlebar_back_Image);

        mTitleBarNext = (TextViewPlusBold) findViewById(R.id.action);
        mTitleBarNext.setText(R.string.submitTitle);
        mTitleBarNext.setTextColor(getResources().getColor(R.color.blue_profile));

    }

    /**
     * Wires the keyboard and scroll handling of the feedback box, registers this activity as click
     * listener, loads the placeholder into all three slots and creates the progress dialog.
     */
    private void componentEvent() {

        mTitleBarNext.setOnClickListener(this);

        // Each touch on the feedback box stops the window from resizing for the keyboard and
        // scrolls the outer ScrollView so the box's top edge sits at the top.
        mappsupport_writeFeedback_edittextbox.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent ev) {

                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                findViewById(R.id.appsupportScroll).scrollTo(0, mappsupport_writeFeedback_edittextbox.getTop());
                mappsupport_writeFeedback_edittextbox.setCursorVisible(true);

                if (v.getId() == R.id.appsupport_writeFeedback_edittextbox) {
                    // While a finger is down, the parent is told not to intercept, so drags scroll
                    // the text inside the box rather than the outer ScrollView; ACTION_UP hands
                    // interception back.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    switch (ev.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                // Returning false leaves the touch to the EditText as well, so it still takes
                // focus and places the cursor.
                return false;


            }
        });

        //scrolling code for edit text
        appSupportRelatLayout.setOnTouchListener(new View.OnTouchListener() {

            // Touching the outer layout hides the keyboard and restores resize mode; returning
            // false lets the layout handle the touch as usual.
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
                return false;
            }
        });
        // On Enter the window stops resizing for the keyboard; returning false lets the key
        // through, so the newline is still inserted.
        mappsupport_writeFeedback_edittextbox.setOnKeyListener(new View.OnKeyListener() {

            @Override
            public boolean onKey(View v, int keyCode, KeyEvent arg2) {
                if (keyCode == KeyEvent.KEYCODE_ENTER) {
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                }
                return false;
            }
        });
        // Per edit, onTextChanged runs before afterTextChanged, so the touch-blocking listener set
        // on the ScrollView lasts only for that edit. Each of the three callbacks also scrolls the
        // box to the top.
        mappsupport_writeFeedback_edittextbox.addTextChangedListener(new TextWatcher() {
            // workaround for preventing auto scroll of textview

            // Removes the scroll touch listener and scrolls the view to the edit box
            @Override
            public void afterTextChanged(Editable s) {
                mappsupportScroll.setOnTouchListener(null);
                findViewById(R.id.appsupportScroll).scrollTo(0, mappsupport_writeFeedback_edittextbox.getTop());

            }

            // Scrolls the view to the edit box
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                findViewById(R.id.appsupportScroll).scrollTo(0, mappsupport_writeFeedback_edittextbox.getTop());
            }

            // Blocks scrolling by touch and scrolls the view to the edit box
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_NOTHING);
                // This listener returns true for every touch, which consumes drags on the
                // ScrollView until afterTextChanged replaces it with null.
                mappsupportScroll.setOnTouchListener(new View.OnTouchListener() {

                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return true;
                    }
                });
                findViewById(R.id.appsupportScroll).scrollTo(0, mappsupport_writeFeedback_edittextbox.getTop());
            }
        });

        // Image Attachment
        mImageAttachment_Image1 = (ImageView) findViewById(R.id.appsupport_imageattachment_image1);
        mImageAttachment_Image2 = (ImageView) findViewById(R.id.appsupport_imageattachment_image2);
        mImageAttachment_Image3 = (ImageView) findViewById(R.id.appsupport_imageattachment_image3);

        mImageAttachment_DeleteImage1 = (ImageView) findViewById(R.id.appsupport_imageattachment_delete1);
        mImageAttachment_DeleteImage2 = (ImageView) findViewById(R.id.appsupport_imageattachment_delete2);
        mImageAttachment_DeleteImage3 = (ImageView) findViewById(R.id.appsupport_imageattachment_delete3);

        rel_layImgpreview1 = (RelativeLayout) findViewById(R.id.appsupport_relative1);
        rel_layImgpreview2 = (RelativeLayout) findViewById(R.id.appsupport_relative2);
        rel_layImgpreview3 = (RelativeLayout) findViewById(R.id.appsupport_relative3);

        previewImg = (ImageView) findViewById(R.id.imagePreview_AppSupp);


        mTitleBarBackImg.setOnClickListener(this);
        mappsupportEditText_typeSelect.setOnClickListener(this);

        mImageAttachment_Image1.setOnClickListener(this);
        mImageAttachment_Image2.setOnClickListener(this);
        mImageAttachment_Image3.setOnClickListener(this);
        mImageAttachment_DeleteImage1.setOnClickListener(this);
        mImageAttachment_DeleteImage2.setOnClickListener(this);
        mImageAttachment_DeleteImage3.setOnClickListener(this);


        //*setting defalut images of the attachment images*

        Bitmap image = ((BitmapDrawable) getResources().getDrawable(R.mipmap.bg_appsupportimageview)).getBitmap();
        //setting default images for 1st attachment
        mImageAttachment_Image1.setBackgroundResource(0);
        // The same decoded placeholder bitmap is shown in all three slots, and
        // setBackgroundResource(0) clears any background drawn behind it.
        mImageAttachment_Image1.setImageBitmap(image);

        //setting default images for 2nd attachment
        mImageAttachment_Image2.setBackgroundResource(0);
        mImageAttachment_Image2.setImageBitmap(image);

        //setting default images for 3rd attachment
        mImageAttachment_Image3.setBackgroundResource(0);
        mImageAttachment_Image3.setImageBitmap(image);


        // Each group of three lines copies slot 2's drawable into slot 1, copies slot 3's into
        // slot 2 and resets slot 3; because all three already show the placeholder, the slots
        // still show placeholders after the three groups.
        mImageAttachment_Image1.setImageDrawable(mImageAttachment_Image2.getDrawable());
        mImageAttachment_Image2.setImageDrawable(mImageAttachment_Image3.getDrawable());
        mImageAttachment_Image3.setImageResource(R.mipmap.bg_appsupportimageview);

        mImageAttachment_Image1.setImageDrawable(mImageAttachment_Image2.getDrawable());
        mImageAttachment_Image2.setImageDrawable(mImageAttachment_Image3.getDrawable());
        mImageAttachment_Image3.setImageResource(R.mipmap.bg_appsupportimageview);


        mImageAttachment_Image1.setImageDrawable(mImageAttachment_Image2.getDrawable());
        mImageAttachment_Image2.setImageDrawable(mImageAttachment_Image3.getDrawable());
        mImageAttachment_Image3.setImageResource(R.mipmap.bg_appsupportimageview);


        // A progress-type CustomDialog with an empty message, built once here.
        pd = new CustomDialog(AppSupportActivity.this, "", CustomDialog.Type.PROGRESS, R.layout.custom_dialog);
        pd.createDialog();
    }


    /**
     * Handles three results: the support-type list, a camera capture and a gallery pick. The two
     * image branches share the same steps: size check, progress bar, compression, recording the
     * attachment and setAttachment.
     */
    @SuppressLint("NewApi")
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only an OK result with data changes the type; the catch covers extras that are missing
        // or null, which leaves the previous type in place.
        if (requestCode == ACTIVITY_Go_SUPPORT_TYPE_REQUEST) {
            if (resultCode == Activity.RESULT_OK && null != data) {
                try {
                    SUPPORT_TYPE = data.getExtras().getString("string_supportType");
                    SUPPORT_TYPE_INDEX = data.getExtras().getString("string_supportType_Index");
                    mappsupportEditText_typeSelect.setText(SUPPORT_TYPE);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } else if (requestCode == CAMERA_CAPTURE_IMAGE_REQUEST_CODE) {
            // The ID is used up before the result code is checked, so a cancelled capture still
            // advances baseIDCount.
            baseIDCount++;
            if (resultCode == Activity.RESULT_OK) {

                // successfully captured the image
                // Url of the image
                attachmentFile = pickedImage.getPath();

                if (!pickedImage.getPath().toString().equals("")) {
                    // Example: a 2,560,000-byte capture gives 2500 KB, which is under the limit;
                    // only files over 25600 KB are refused, and attachmentFile is then blanked.
                    fileLength = Integer.parseInt(String.valueOf(new File(attachmentFile).length() / 1024));

                    if (fileLength > 25600) // In KB
                    {
                        Utils.showToast(AppSupportActivity.this, getResources().getString(R.string.attachment_limit));
                        attachmentFile = "";
                    } else {
                        //making Progress bar visible while attachments is loading
                        if (appSupportImageAttachment_Image1empty) {
                            // The bar goes on the first empty slot, checking slot 1, then 2, then
                            // 3; setAttachment hides it again once the thumbnail is in place.
                            ProgressBar mprogressBar_image1 = (ProgressBar) findViewById(R.id.appsupport_progressBar_image1);
                            mprogressBar_image1.setVisibility(View.VISIBLE);
                        } else if (appSupportImageAttachment_Image2empty) {
                            ProgressBar mprogressBar_image2 = (ProgressBar) findViewById(R.id.appsupport_progressBar_image2);
                            mprogressBar_image2.setVisibility(View.VISIBLE);
                        } else {
                            ProgressBar mprogressBar_image3 = (ProgressBar) findViewById(R.id.appsupport_progressBar_image3);
                            mprogressBar_image3.setVisibility(View.VISIBLE);
                        }

                        Log.e("uri path:", "" + pickedImage);
                        path = pickedImage.toString().substring(pickedImage.toString().lastIndexOf("/") + 1);

                        // From here on, attachmentFile holds the path of the compressed copy, not
                        // the capture (the capture itself if it cannot be decoded).
                        attachmentFile = compressImage(pickedImage.getPath());

                        // The URI map, the attachment record and the name map all use the same ID
                        // string, so a later delete can find every entry from the record alone.
                        mAttachmentList.put("" + baseIDCount, pickedImage);
                        Log.e("data in gallery", "" + pickedImage);

                        AddAttachmentData attachmentData = new AddAttachmentData();
                        attachmentData.setmID("" + baseIDCount);
                        attachmentData.setmFileName(mAttachmentNames.get("" + baseIDCount));
                        attachmentData.setmFilePath(pickedImage);
                        attachmentData.setAttachmentFile(attachmentFile);
                        attachmentData.setType(ATTACHMENT_TYPE_IMAGE_FROM_GALLERY);

                        attachmentDatas.add(attachmentData);
                        intSubmit++;
                        blnImageAttach = false;
                        mAttachmentNames.put("" + baseIDCount, path);

                        // setAttachment reads attachmentFile, which now holds the compressed path,
                        // and the slot flags, so both must be set before this call.
                        setAttachment();
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                // user cancelled Image capture
                ProgressBar mprogressBar_image1 = (ProgressBar) findViewById(R.id.appsupport_progressBar_image1);
                // Any non-OK result hides all three progress bars, because the slot chosen for the
                // bar is not recorded.
                mprogressBar_image1.setVisibility(View.GONE);
                ProgressBar mprogressBar_image2 = (ProgressBar) findViewById(R.id.appsupport_progressBar_image2);
                mprogressBar_image2.setVisibility(View.GONE);
                ProgressBar mprogressBar_image3 = (ProgressBar) findViewById(R.id.appsupport_progressBar_image3);
                mprogressBar_image3.setVisibility(View.GONE);
            } else {
                // failed to capture image
                ProgressBar mprogressBar_image1 = (ProgressBar) findViewById(R.id.appsupport_progressBar_image1);
                mprogressBar_image1.setVisibility(View.GONE);
                ProgressBar mprogressBar_image2 = (ProgressBar) findViewById(R.id.appsupport_progressBar_image2);
                mprogressBar_image2.setVisibility(View.GONE);
                ProgressBar mprogressBar_image3 = (ProgressBar) findViewById(R.id.appsupport_progressBar_image3);
                mprogressBar_image3.setVisibility(View.GONE);
            }

        }
        // This is a separate if, not an else-if, but the request codes differ, so at most one of
        // the branches runs for a given result.
        if (requestCode == LOAD_IMAGE_RESULTS) {
            if (resultCode == Activity.RESULT_OK && null != data) {


                // The picker returns a content URI; it is kept in pickedImage until the resolved
                // path replaces it below.
                Uri imageUri = data.getData();
                baseIDCount++;
                pickedImage = imageUri;

                // Get the Image from data
                String[] filePathColumn = {MediaStore.Images.Media.DATA};

                Cursor cursor;
                try {
                    // Asks the content resolver for the MediaStore DATA column to get a filesystem
                    // path. A null cursor is reported as an unsupported format, and an exception
                    // as a request for local files; both return with the ID already used up.
                    cursor = getContentResolver().query(imageUri,
                            filePathColumn, null, null, null);
                    if (cursor == null) {
                        Utils.showToast(AppSupportActivity.this,
                                "Unsupported format");
                        return;
                    }
                    cursor.moveToFirst();
                } catch (Exception e) {
                    Utils.showToastLong(AppSupportActivity.this,
                            "You can only upload local files stored in your phone.Please select the files from local storage locations.");
                    return;
                }

                // The DATA value can be null when the provider offers no local path for the item,
                // and that case falls through to the local-files message below.
                int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
                attachmentFile = cursor.getString(columnIndex);
                cursor.close();

                if (attachmentFile != null) {
                    // These are substring tests anywhere in the path, not extension checks, so a
                    // path containing "images" passes even without an image extension, and ".jpe"
                    // also matches ".jpeg".
                    if (attachmentFile.contains(".gif") || attachmentFile.contains(".jpeg") || attachmentFile.contains(".png") || attachmentFile.contains(".jpg") || attachmentFile.contains(".jpe") || attachmentFile.contains(".jfif") || attachmentFile.contains(".bmp") || attachmentFile.contains("images")) {
                        Log.e("Attachment Gallery", "" + attachmentFile);

                        pickedImage = Uri.parse("file://" + attachmentFile);
                        extension = pickedImage.toString().substring(pickedImage.toString().lastIndexOf(".") + 1);
                        File file = new File(attachmentFile);
                        fileLength = Integer.parseInt(String.valueOf(file.length() / 1024));
                        Log.e("file len:       " + file.length() + "value:", String.valueOf((file.length() / 1024)) + "  " + fileLength);

                        if (fileLength > 25600 || // In KB
                                fileLength < 0) {
                            Utils.showToast(AppSupportActivity.this, getResources().getString(R.string.attachment_limit));
                        } else if (fileLength == 0) {
                            // Zero KB covers files under 1024 bytes and paths that File.length
                            // cannot read, because it returns 0 for a missing file; both get the
                            // local-files message.
                            Utils.showToastLong(AppSupportActivity.this,
                                    "You can only upload local files stored in your phone.Please select the files from local storage locations.");
                        } else {


                            // initialize the ProgressBar before pressing the button for image...
                            if (appSupportImageAttachment_Image1empty) {
                                ProgressBar mprogressBar_image1 = (ProgressBar) findViewById(R.id.appsupport_progressBar_image1);
                                mprogressBar_image1.setVisibility(View.VISIBLE);
                            } else if (appSupportImageAttachment_Image2empty) {
                                ProgressBar mprogressBar_image2 = (ProgressBar) findViewById(R.id.appsupport_progressBar_image2);
                                mprogressBar_image2.setVisibility(View.VISIBLE);
                            } else {
                                ProgressBar mprogressBar_image3 = (ProgressBar) findViewById(R.id.appsupport_progressBar_image3);
                                mprogressBar_image3.setVisibility(View.VISIBLE);
                            }


                            pickedImage = Uri.parse("file://" + attachmentFile);
                            // Unlike the camera branch, the gallery branch stores the name with
                            // the ID prefixed; for example, ID 4 and "a.jpg" give "4_a.jpg".
                            path = pickedImage.toString().substring(pickedImage.toString().lastIndexOf("/") + 1);

                            // can upload both file and picked image in same
                            // list...
                            attachmentFile = compressImage(attachmentFile);
                            // The original file URI, not the compressed copy, goes into the URI
                            // map and into the record's mFilePath.
                            mAttachmentList.put("" + baseIDCount, pickedImage);
                            Log.e("data in gallery", "" + pickedImage);

                            AddAttachmentData attachmentData = new AddAttachmentData();
                            attachmentData.setmID("" + baseIDCount);
                            attachmentData
                                    .setmFileName(mAttachmentNames.get("" + baseIDCount));
                            attachmentData.setmFilePath(pickedImage);
                            attachmentData.setAttachmentFile(attachmentFile);
                            attachmentData.setType(ATTACHMENT_TYPE_IMAGE_FROM_GALLERY);
                            // The "ChoosePhoto" via value makes createMultiPartArrayForImages read
                            // the part's content through FileUtils from mFilePath instead of from
                            // attachmentFile.
                            attachmentData.setVia("ChoosePhoto");
                            attachmentDatas.add(attachmentData);

                            intSubmit++;
                            blnImageAttach = false;
                            mAttachmentNames.put("" + baseIDCount, baseIDCount + "_" + path);

                            setAttachment();
                        }
                    } else {
                        Utils.showToastLong(
                                AppSupportActivity.this,
                                "You can only upload local files stored in your phone.Please select the files from local storage locations.");
                        // A path that fails the name test hides all three bars and records
                        // nothing, though baseIDCount has already advanced.
                        ProgressBar mprogressBar_image1 = (ProgressBar) findViewById(R.id.appsupport_progressBar_image1);
                        mprogressBar_image1.setVisibility(View.GONE);
                        ProgressBar mprogressBar_image2 = (ProgressBar) findViewById(R.id.appsupport_progressBar_image2);
                        mprogressBar_image2.setVisibility(View.GONE);
                        ProgressBar mprogressBar_image3 = (ProgressBar) findViewById(R.id.appsupport_progressBar_image3);
                        mprogressBar_image3.setVisibility(View.GONE);
                    }
                } else {
                    Utils.showToastLong(
                            AppSupportActivity.this,
                            "You can only upload local files stored in your phone.Please select the files from local storage locations.");
                    ProgressBar mprogressBar_image1 = (ProgressBar) findViewById(R.id.appsupport_progressBar_image1);
                    mprogressBar_image1.setVisibility(View.GONE);
                    ProgressBar mprogressBar_image2 = (ProgressBar) findViewById(R.id.appsupport_progressBar_image2);
                    mprogressBar_image2.setVisibility(View.GONE);
                    ProgressBar mprogressBar_image3 = (ProgressBar) findViewById(R.id.appsupport_progressBar_image3);
                    mprogressBar_image3.setVisibility(View.GONE);
                }
            }
        }
    }


    @SuppressLint("NewApi")
    @Override
    public void onClick(View view) {
        // Each case is one view ID registered in componentEvent; unknown IDs fall to default and
        // do nothing.
        switch (view.getId()) {
            // to move to mail type list
            case R.id.appsupport_supportTypeSelect_edittext:
                mappsupport_writeFeedback_edittextbox.setCursorVisible(false);

                // The current type text and index are passed along so the list screen can show the
                // present choice; the answer returns under ACTIVITY_Go_SUPPORT_TYPE_REQUEST.
                Intent ticketType = new Intent(AppSupportActivity.this,
                        SupportTypeListActivity.class);
                ticketType.putExtra("checkedUserType", mappsupportEditText_typeSelect.getText().toString());
                ticketType.putExtra("checkedUserType_index", SUPPORT_TYPE_INDEX);
                startActivityForResult(ticketType, ACTIVITY_Go_SUPPORT_TYPE_REQUEST);
                break;

            // back press-code
            case R.id.titlebar_back_Image:
                onBackPressed();
                break;

            // on click of image attachment -1
            case R.id.appsupport_imageattachment_image1:
                // The flag is set before the chooser opens so setAttachment, which runs after the
                // picker result, knows which slot was tapped.
                appSupport_clicked_img1 = true;
                displayOption();
                break;

            // on click of image attachment -2
            case R.id.appsupport_imageattachment_image2:
                appSupport_clicked_img2 = true;
                displayOption();
                break;

            // on click of image attachment -3
            case R.id.appsupport_imageattachment_image3:
                appSupport_clicked_img3 = true;
                displayOption();
                break;


            //on click of delete attachment
            case R.id.appsupport_imageattachment_delete1:

                // The non-cancelable dialog makes the user answer Yes or No; only Yes changes any
                // state.
                new AlertDialog.Builder(this).setMessage("Are you sure you want to delete the attachment?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                //deleting the display and other objects while deleting the attachment
                                baseIDCountNameImage--;
                                // The record at index 0 is taken to belong to slot 1; its ID
                                // removes the matching entries from both maps before the record
                                // itself is removed.
                                mAttachmentList.remove(attachmentDatas.get(0).getmID());
                                mAttachmentNames.remove(attachmentDatas.get(0).getmID());
                                attachmentDatas.remove(0);


                                // With all three slots full, the drawables, scale types and URIs
                                // of slots 2 and 3 move down to slots 1 and 2, and slot 3 goes
                                // back to an empty placeholder; slots 1 and 2 stay marked filled.
                                if (!appSupportImageAttachment_Image1empty && !appSupportImageAttachment_Image2empty && !appSupportImageAttachment_Image3empty)           // if Image n1 , n2 and n3 are not empty
                                {
                                    ScaleType firstScaleType = mImageAttachment_Image2.getScaleType();
                                    ScaleType secondScaleType = mImageAttachment_Image3.getScaleType();
                                    // The scale type is compared by its enum name, so only
                                    // FIT_CENTER is kept as it is and every other type becomes
                                    // FIT_XY on the target slot.
                                    String firstType = firstScaleType + "";
                                    String secondType = secondScaleType + "";

                                    mImageAttachment_Image1.setImageDrawable(mImageAttachment_Image2.getDrawable());
                                    if (firstType.equalsIgnoreCase("FIT_CENTER")) {
                                        mImageAttachment_Image1
                                                .setScaleType(ScaleType.FIT_CENTER);
                                        imguri1 = imguri2;
                                    } else {
                                        mImageAttachment_Image1
                                                .setScaleType(ScaleType.FIT_XY);

                                        imguri1 = imguri2;
                                    }

                                    mImageAttachment_Image2.setImageDrawable(mImageAttachment_Image3.getDrawable());
                                    if (secondType.equalsIgnoreCase("FIT_CENTER")) {
                                        mImageAttachment_Image2.setScaleType(ScaleType.FIT_CENTER);
                                        imguri2 = imguri3;
                                    } else {
                                        mImageAttachment_Image2.setScaleType(ScaleType.FIT_XY);
                                        imguri2 = imguri3;

                                    }

                                    mImageAttachment_Image3.setImageResource(R.mipmap.bg_appsupportimageview);
                                    mImageAttachment_DeleteImage3.setVisibility(View.GONE);
                                    mImageAttachment_Image3.setClickable(true);
                                    appSupportImageAttachment_Image3empty = true;
                                    mImageAttachment_Image3.setScaleType(ScaleType.FIT_XY);
                                } else if (appSupportImageAttachment_Image2empty && appSupportImageAttachment_Image3empty) {
                                    // When only slot 1 was filled, slot 2's placeholder is copied
                                    // into slot 1, which is then marked empty, made clickable
                                    // again and has its delete button hidden.
                                    String firstType = mImageAttachment_Image2.getScaleType() + "";
                                    mImageAttachment_Image1.setImageDrawable(mImageAttachment_Image2.getDrawable());
                                    if (firstType.equalsIgnoreCase("FIT_CENTER")) {
                                        mImageAttachment_Image1.setScaleType(ScaleType.FIT_CENTER);
                                        imguri1 = imguri2;
                                    } else {
                                        mImageAttachment_Image1.setScaleType(ScaleType.FIT_XY);
                                        imguri1 = imguri2;

                                    }
                                    appSupportImageAttachment_Image1empty = true;
                                    mImageAttachment_Image1.setClickable(true);
                                    mImageAttachment_DeleteImage1.setVisibility(View.GONE);
                                } else if (!appSupportImageAttachment_Image1empty && !appSupportImageAttachment_Image2empty && appSupportImageAttachment_Image3empty) {
                                    ScaleType firstScaleType = mImageAttachment_Image2.getScaleType();
                                    ScaleType secondScaleType = mImageAttachment_Image3.getScaleType();
                                    String firstType = firstScaleType + "";
                                    String secondType = secondScaleType + "";

                                    mImageAttachment_Image1.setImageDrawable(mImageAttachment_Image2.getDrawable());
                                    if (firstType.equalsIgnoreCase("FIT_CENTER")) {
                                        mImageAttachment_Image1
                                                .setScaleType(ScaleType.FIT_CENTER);
                                        imguri1 = imguri2;
                                    } else {
                                        mImageAttachment_Image1
                                                .setScaleType(ScaleType.FIT_XY);
                                        imguri1 = imguri2;

                                    }

                                    mImageAttachment_Image2.setImageDrawable(mImageAttachment_Image3.getDrawable());
                                    if (secondType.equalsIgnoreCase("FIT_CENTER")) {
                                        mImageAttachment_Image2.setScaleType(ScaleType.FIT_CENTER);
                                        imguri2 = imguri3;
                                    } else {
                                        mImageAttachment_Image2.setScaleType(ScaleType.FIT_XY);
                                        imguri2 = imguri3;

                                    }

                                    appSupportImageAttachment_Image2empty = true;
                                    mImageAttachment_Image2.setClickable(true);
                                    mImageAttachment_DeleteImage2.setVisibility(View.GONE);
                                }

                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            // No simply closes the dialog, leaving the lists, maps and slot views
                            // untouched.
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();

                break;

            case R.id.appsupport_imageattachment_delete2:

                // Deleting slot 2 removes the record at index 1, which is taken to belong to slot
                // 2, then shifts slot 3 down if it is filled.
                new AlertDialog.Builder(this).setMessage("Are you sure you want to delete the attachment?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                //deleting the display and other objects while deleting the attachment
                                baseIDCountNameImage--;
                                mAttachmentList.remove(attachmentDatas.get(1).getmID());
                                mAttachmentNames.remove(attachmentDatas.get(1).getmID());
                                attachmentDatas.remove(1);

                                // With slot 3 empty, its placeholder and scale type are copied
                                // into slot 2, which is then marked empty and clickable with its
                                // delete button hidden.
                                if (appSupportImageAttachment_Image3empty) {
                                    String type = mImageAttachment_Image3.getScaleType() + "";

                                    mImageAttachment_Image2.setImageDrawable(mImageAttachment_Image3.getDrawable());

                                    if (type.equalsIgnoreCase("FIT_CENTER")) {
                                        mImageAttachment_Image2
                                                .setScaleType(ScaleType.FIT_CENTER);
                                        imguri2 = imguri3;
                                    } else {
                                        mImageAttachment_Image2
                                                .setScaleType(ScaleType.FIT_XY);
                                        imguri2 = imguri3;

                                    }

                                    appSupportImageAttachment_Image2empty = true;
                                    mImageAttachment_Image2.setClickable(true);
                                    mImageAttachment_DeleteImage2.setVisibility(View.GONE);
                                } else if (!appSupportImageAttachment_Image2empty && !appSupportImageAttachment_Image3empty) {
                                    String type = mImageAttachment_Image3.getScaleType() + "";
                                    mImageAttachment_Image2.setImageDrawable(mImageAttachment_Image3.getDrawable());

                                    if (type.equalsIgnoreCase("FIT_CENTER")) {
                                        mImageAttachment_Image2
                                                .setScaleType(ScaleType.FIT_CENTER);
                                        imguri2 = imguri3;
                                    } else {
                                        mImageAttachment_Image2
                                                .setScaleType(ScaleType.FIT_XY);
                                        imguri2 = imguri3;
                                    }

                                    mImageAttachment_Image3.setImageResource(R.mipmap.bg_appsupportimageview);
                                    mImageAttachment_DeleteImage3.setVisibility(View.GONE);
                                    mImageAttachment_Image3.setClickable(true);
                                    appSupportImageAttachment_Image3empty = true;
                                    mImageAttachment_Image3.setScaleType(ScaleType.FIT_XY);
                                }
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();
                break;

            case R.id.appsupport_imageattachment_delete3:
                // Slot 3 has no later slot to shift, so deleting it only removes the record at
                // index 2 and resets slot 3's view and flag.
                new AlertDialog.Builder(this).setMessage("Are you sure you want to delete the attachment?")
                        .setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                mAttachmentList.remove(attachmentDatas.get(2).getmID());
                                mAttachmentNames.remove(attachmentDatas.get(2).getmID());
                                attachmentDatas.remove(2);
                                baseIDCountNameImage--;

                                mImageAttachment_Image3.setImageResource(R.mipmap.bg_appsupportimageview);
                                appSupportImageAttachment_Image3empty = true;
                                mImageAttachment_Image3.setClickable(true);
                                mImageAttachment_DeleteImage3.setVisibility(View.GONE);
                                mImageAttachment_Image3.setScaleType(ScaleType.FIT_XY);

                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();


                break;


            // on click of submit
            case R.id.action:
                // The checks run in a fixed order: feedback text, then support type, then any
                // visible progress bar, meaning a pick still being processed; only when all pass
                // is the mail sent.
                mappsupport_writeFeedback_edittextbox.setCursorVisible(false);
                Utils.hideKeyboard(mappsupport_writeFeedback_edittextbox, AppSupportActivity.this);

                if (Utils.isEmpty(mappsupport_writeFeedback_edittextbox.getText().toString())) {
                    Utils.showToast(AppSupportActivity.this, getString(R.string.enter_feedback));
                    mappsupport_writeFeedback_edittextbox.setCursorVisible(true);
                    Utils.showKeyboard(mappsupport_writeFeedback_edittextbox, this);
                } else if (Utils.isEmpty(mappsupportEditText_typeSelect.getText().toString())) {
                    Utils.showToast(AppSupportActivity.this, getString(R.string.select_support_type));
                } else if (findViewById(R.id.appsupport_progressBar_image1).getVisibility() == View.VISIBLE) {
                    Utils.showToast(AppSupportActivity.this, getString(R.string.file_upload_in_progress));
                } else if (findViewById(R.id.appsupport_progressBar_image2).getVisibility() == View.VISIBLE) {
                    Utils.showToast(AppSupportActivity.this, getString(R.string.file_upload_in_progress));
                } else if (findViewById(R.id.appsupport_progressBar_image3).getVisibility() == View.VISIBLE) {
                    Utils.showToast(AppSupportActivity.this, getString(R.string.file_upload_in_progress));
                } else {
                    sendAppSupportMail();
                }

                break;
            default:
                break;
        }
    }

    /**
     * Displays the options for choosing an attachment
     */

    @SuppressLint("NewApi")
    void displayOption() {
        // Offers one list item; picking it opens the gallery at once if access is already granted,
        // otherwise the picker is started from onRequestPermissionsResult after the user answers.
        mappsupport_writeFeedback_edittextbox.setCursorVisible(false);
        final CustomDialog dialog = new CustomDialog(this, "", CustomDialog.Type.LIST, R.layout.custom_dialog);
        dialog.createDialog();
        dialog.setItems(new String[]{"Choose Photo"});
        dialog.setbuttonok("Cancel", null, R.id.custom_text_list_cancel, true);
        dialog.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (position == 0) {
                    if (requestStorageAccessPermission()) {
                        ImagePicker(); // pick image from gallery
                    }
                }
            }
        });
        dialog.show();
    }


    /**
     * Requests the read and write data access permission
     */
    private boolean requestStorageAccessPermission() {
        //Check and handle permission for Marshmallow and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // Both storage checks run on every version from M up, but on TIRAMISU and above only
            // the three media permissions decide which permissions are requested.
            int permissionResultWrite = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
            int permissionResultRead = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE);

            List<String> listPermissionsNeeded = new ArrayList<>();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                int permissionResultImage = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_IMAGES);
                int permissionResultVideo = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_VIDEO);
                int permissionResultAudio = ContextCompat.checkSelfPermission(this, Manifest.permission.READ_MEDIA_AUDIO);

                if (permissionResultImage != PackageManager.PERMISSION_GRANTED)
                    listPermissionsNeeded.add(Manifest.permission.READ_MEDIA_IMAGES);

                if (permissionResultVideo != PackageManager.PERMISSION_GRANTED)
                    listPermissionsNeeded.add(Manifest.permission.READ_MEDIA_VIDEO);

                if (permissionResultAudio != PackageManager.PERMISSION_GRANTED)
                    listPermissionsNeeded.add(Manifest.permission.READ_MEDIA_AUDIO);
            } else {
                if (permissionResultWrite != PackageManager.PERMISSION_GRANTED)
                    listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

                if (permissionResultRead != PackageManager.PERMISSION_GRANTED)
                    listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
            }

            // Missing permissions are requested together in one call and false is returned, so the
            // caller must not open the picker yet; below M the method always returns true.
            if (!listPermissionsNeeded.isEmpty()) {
                ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), REQUEST_STORAGE_ACCESS_PERMISSION);
                return false;
            }
        }
        return true;
    }

    /**
     * The map starts with every expected permission marked granted, so one that was already
     * granted and left out of the request still counts; the results then overwrite it. An empty
     * grantResults, as when the request is interrupted, does nothing.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case REQUEST_STORAGE_ACCESS_PERMISSION:
                Map<String, Integer> perms = new HashMap<>();
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                    perms.put(Manifest.permission.READ_MEDIA_IMAGES, PackageManager.PERMISSION_GRANTED);
                    perms.put(Manifest.permission.READ_MEDIA_VIDEO, PackageManager.PERMISSION_GRANTED);
                    perms.put(Manifest.permission.READ_MEDIA_AUDIO, PackageManager.PERMISSION_GRANTED);
                    if (grantResults.length > 0) {
                        for (int i = 0; i < permissions.length; i++)
                            perms.put(permissions[i], grantResults[i]);

                        if (perms.get(Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED &&
                                perms.get(Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED &&
                                perms.get(Manifest.permission.READ_MEDIA_AUDIO) == PackageManager.PERMISSION_GRANTED) {
                            ImagePicker(); // pick image from gallery
                        } else {
                            // If the system still allows a rationale, the OK button of the
                            // explanation dialog requests again; otherwise the user is sent to
                            // settings by a toast, because a new request would not be shown.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_IMAGES) ||
                                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_VIDEO) ||
                                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_MEDIA_AUDIO)) {

                                showDialogOK(getString(R.string.storage_permission),
                                        (dialogInterface, i) -> {
                                            switch (i) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    requestStorageAccessPermission();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    break;
                                            }
                                        });

                            } else {
                                Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                    }
                } else {
                    perms.put(Manifest.permission.WRITE_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                    perms.put(Manifest.permission.READ_EXTERNAL_STORAGE, PackageManager.PERMISSION_GRANTED);
                    if (grantResults.length > 0) {
                        for (int i = 0; i < permissions.length; i++)
                            perms.put(permissions[i], grantResults[i]);

                        if (perms.get(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                                perms.get(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            ImagePicker(); // pick image from gallery
                        } else {
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) ||
                                    ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.READ_EXTERNAL_STORAGE)) {

                                showDialogOK(getString(R.string.storage_permission),
                                        (dialogInterface, i) -> {
                                            switch (i) {
                                                case DialogInterface.BUTTON_POSITIVE:
                                                    requestStorageAccessPermission();
                                                    break;
                                                case DialogInterface.BUTTON_NEGATIVE:
                                                    break;
                                            }
                                        });

                            } else {
                                Toast.makeText(this, "Go to settings and enable permissions", Toast.LENGTH_LONG)
                                        .show();
                            }
                        }
                    }
                }
                break;
        }
    }


    /**
     * Both buttons share one listener, which tells them apart by the which argument
     * (BUTTON_POSITIVE or BUTTON_NEGATIVE); the dialog cannot be dismissed without choosing one.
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
     * Returns the Uri of the new file to be created / saved.
     */
    public Uri getOutputMediaFileUri(File outputImageFile) {
        Uri outUri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //this is just to protect from FileUriExposedException
            outUri = FileProvider.getUriForFile(this, /*AUTHORITY*/"com.syvonex.provider", outputImageFile);
        } else {
            outUri = Uri.fromFile(outputImageFile);
        }
        return outUri;
    }

    /**
     * Builds a file under the public Pictures directory in a fixed subfolder, creating it if
     * needed; it returns null if the folder cannot be made or type is not MEDIA_TYPE_IMAGE.
     */
    File getOutputMediaFile(int type) {

        // To be safe, you should check that the SDCard is mounted
        // using Environment.getExternalStorageState() before doing this.
        File mediaStorageDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "MyLet'sTalk");
        // This location works best if you want the created images to be shared
        // between applications and persist after your app has been uninstalled.

        // Create the storage directory if it does not exist
        if (!mediaStorageDir.exists()) {
            if (!mediaStorageDir.mkdirs()) {
                Log.d("MyLet'sTalk", "Oops! Failed create "
                        + "MyLet'sTalk" + " directory");
                return null;
            }
        }

        // Create a media file name
        String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale
                .getDefault()).format(new Date());
        // The name is "IMG_" plus the current time in yyyyMMdd_HHmmss form and ".jpg", so it
        // changes only once per second.
        File mediaFile;
        if (type == MEDIA_TYPE_IMAGE) {
            mediaFile = new File(mediaStorageDir.getPath() + File.separator
                    + "IMG_" + timeStamp + ".jpg");
        } else {
            return null;
        }

        return mediaFile;
    }

    /**
     * Opens the system picker on external images; the chosen item comes back in onActivityResult
     * under LOAD_IMAGE_RESULTS.
     */
    public void ImagePicker() {
        Intent i = new Intent(
                Intent.ACTION_PICK,
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

        startActivityForResult(i, LOAD_IMAGE_RESULTS);
    }

    /**
     * Back first leaves the full-screen preview if it is showing, restoring every control that the
     * preview listeners disabled; only when no preview is visible does it clear the attachment
     * state and close the screen.
     */
    @Override
    public void onBackPressed() {
        if (previewImg.getVisibility() == View.VISIBLE) {
            TouchImageView closeView = ((TouchImageView) findViewById(R.id.imagePreview_AppSupp));
            closeView.notZoomed();
            previewImg.setVisibility(View.GONE);
            rlSupportTextLayout.setVisibility(View.VISIBLE);

            /* setting the heading on the title bar to app support */
            tvToolbarTitle.setText("App Support");

            /* this line is to restore the submit button after preview*/
            mTitleBarNext.setVisibility(View.VISIBLE);

            /* enabling ImageView after preview*/
            mImageAttachment_Image1.setEnabled(true);
            mImageAttachment_Image2.setEnabled(true);
            mImageAttachment_Image3.setEnabled(true);

            /* enabling delete button on ImageView after preview*/
            mImageAttachment_DeleteImage1.setEnabled(true);
            mImageAttachment_DeleteImage2.setEnabled(true);
            mImageAttachment_DeleteImage3.setEnabled(true);

            /* enabling entire relative layout after preview*/
            rel_layImgpreview1.setEnabled(true);
            rel_layImgpreview2.setEnabled(true);
            rel_layImgpreview3.setEnabled(true);

            /* enabling other members after preview*/
            mappsupportEditText_typeSelect.setClickable(true);
            mappsupportEditText_typeSelect.setEnabled(true);
            mappsupport_writeFeedback_edittextbox.setClickable(true);
            mappsupport_writeFeedback_edittextbox.setEnabled(true);

        } else {
            // The attachment list and name map are static, so they are cleared here; otherwise the
            // next opening of this screen would show the old counters and send the old
            // attachments.
            imguri = null;
            imguri1 = null;
            imguri2 = null;
            imguri3 = null;
            attachmentDatas.clear();
            mAttachmentNames.clear();
            baseIDCountNameImage = 0;
            appSupport_clicked_img1 = false;
            appSupport_clicked_img2 = false;
            appSupport_clicked_img3 = false;
            forceupdate = false;
            goToInbox();
            super.onBackPressed();
        }
    }

    /**
     * This function shows the thumnail of the selected image.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    void displayImageThumnail(String attachmentFile, int value) {

        // inSampleSize 2 halves each dimension while decoding, so a 4000x3000 file is decoded as
        // 2000x1500; a failed decode leaves bMap null.
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inSampleSize = 2;

        FileInputStream fis;
        try {

            Log.e("crash file length:", "" + attachmentFile);
            imguri = getOutputMediaFileUri(new File(attachmentFile));

            fis = new FileInputStream(new File(attachmentFile));
            bMap = BitmapFactory.decodeStream(new BufferedInputStream(fis),
                    null, options);
            fis.close();

        } catch (IOException e1) {
            e1.printStackTrace();
        }

        int sdk = android.os.Build.VERSION.SDK_INT;

        String DeviceName = Utils.getDeviceName();

        // width and height are fields that change only inside the EXIF block below, so when that
        // block is skipped they keep their values from an earlier call, starting at 0.
        if (sdk >= android.os.Build.VERSION_CODES.LOLLIPOP) { // 21

            // The resize and EXIF rotation run only when the device name from Utils.getDeviceName
            // contains a particular manufacturer string and the decode succeeded.
            if (DeviceName.contains("Samsung") && bMap != null) {

                // to dispaly indivdual different size
                int size = (int) Utils.dipToPixel(84, AppSupportActivity.this);
                Matrix matrix = new Matrix();
                try {
                    ExifInterface ei = new ExifInterface(attachmentFile);

                    int orientation = ei
                            .getAttributeInt(ExifInterface.TAG_ORIENTATION, 0);
                    Log.d("EXIF", "Exif: " + orientation);

                    width = ei.getAttributeInt(ExifInterface.TAG_IMAGE_WIDTH, 0);
                    height = ei.getAttributeInt(ExifInterface.TAG_IMAGE_LENGTH, 0);
                    Log.e("*****height***", "" + height + width);
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        matrix.postRotate(90);
                        Log.d("EXIF", "Exif: " + orientation);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        matrix.postRotate(180);
                        Log.d("EXIF", "Exif: " + orientation);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        matrix.postRotate(270);
                        Log.d("EXIF", "Exif: " + orientation);
                    }
                } catch (IOException e) {
                    e.printStackTrace();

                }

                // The bitmap is first made an 84dp square and then rotated; rotating a square
                // leaves its size unchanged, and an EXIF failure leaves the matrix as identity.
                Bitmap bt = Bitmap.createScaledBitmap(bMap, size, size, true);
                bMap = bt;
                bt = Bitmap.createBitmap(bMap, 0, 0, bMap.getWidth(),
                        bMap.getHeight(), matrix, true);
                bMap = bt;
            }
        }

        // The scale type comes from the EXIF size. For example, 612 wide and 816 high gives
        // FIT_XY; 816 wide and 612 high gives FIT_CENTER; a height under 360, including the
        // starting 0, gives FIT_CENTER; anything else gives FIT_XY.
        if (value == 1) {
            if (height >= 612 && width >= 459) {
                mImageAttachment_Image1.setScaleType(ScaleType.FIT_XY);
                mImageAttachment_Image1.setImageBitmap(bMap);
                imguri = Uri.fromFile(new File(attachmentFile));
                imguri1 = imguri;
            } else if (width >= 612 && height >= 459) {
                mImageAttachment_Image1.setScaleType(ScaleType.FIT_CENTER);
                mImageAttachment_Image1.setImageBitmap(bMap);
                imguri1 = imguri;
            } else if (height < 360) {
                mImageAttachment_Image1.setScaleType(ScaleType.FIT_CENTER);
                mImageAttachment_Image1.setImageBitmap(bMap);
                imguri1 = imguri;
            } else {
                mImageAttachment_Image1.setScaleType(ScaleType.FIT_XY);
                mImageAttachment_Image1.setImageBitmap(bMap);
                imguri1 = imguri;
            }
        } else if (value == 2) {
            if (height >= 612 && width >= 459) {
                mImageAttachment_Image2.setScaleType(ScaleType.FIT_XY);
                mImageAttachment_Image2.setImageBitmap(bMap);
                imguri2 = imguri;
            } else if (width >= 612 && height >= 459) {
                mImageAttachment_Image2.setScaleType(ScaleType.FIT_CENTER);
                mImageAttachment_Image2.setImageBitmap(bMap);
                imguri2 = imguri;
            } else if (height < 360) {
                mImageAttachment_Image2.setScaleType(ScaleType.FIT_CENTER);
                mImageAttachment_Image2.setImageBitmap(bMap);
                imguri2 = imguri;
            } else {
                mImageAttachment_Image2.setScaleType(ScaleType.FIT_XY);
                mImageAttachment_Image2.setImageBitmap(bMap);
                imguri2 = imguri;
            }
        } else if (value == 3) {
            if (height >= 612 && width >= 459) {
                mImageAttachment_Image3.setScaleType(ScaleType.FIT_XY);
                mImageAttachment_Image3.setImageBitmap(bMap);
                imguri3 = imguri;
            } else if (width >= 612 && height >= 459) {
                mImageAttachment_Image3.setScaleType(ScaleType.FIT_CENTER);
                mImageAttachment_Image3.setImageBitmap(bMap);
                imguri3 = imguri;
            } else if (height < 360) {
                mImageAttachment_Image3.setScaleType(ScaleType.FIT_CENTER);
                mImageAttachment_Image3.setImageBitmap(bMap);
                imguri3 = imguri;
            } else {
                mImageAttachment_Image3.setScaleType(ScaleType.FIT_XY);
                mImageAttachment_Image3.setImageBitmap(bMap);
                imguri3 = imguri;
            }
        }

    }

    /**
     * Scales the image file at imageUri, which is a file path, to fit within 612×816 and turns it
     * upright from its EXIF orientation. It then writes the result as a JPEG at quality 80 to a
     * new file from getFilename and returns that path. A file it cannot decode gives imageUri back.
     */
    public String compressImage(String imageUri) {

        Bitmap scaledBitmap;

        float maxHeight = 816.0f;
        float maxWidth = 612.0f;
        int orientation = 0;

        Bitmap bmp = null;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // With inJustDecodeBounds, only outWidth and outHeight are filled in and no pixels are
        // loaded, so bmp is null here.
        bmp = BitmapFactory.decodeFile(imageUri, options);

        int actualHeight = options.outHeight;
        int actualWidth = options.outWidth;
        float imgRatio = (float) actualWidth / actualHeight;
        float maxRatio = maxWidth / maxHeight;

        // Only images larger than 612x816 are shrunk, keeping their aspect. For example, 4000x3000
        // has ratio 1.33 > 0.75, so it becomes 612x459; 1000x4000 has ratio 0.25, so it becomes
        // 204x816; 3000x4000 matches 0.75 and becomes 612x816.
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

        // Utils.calculateInSampleSize picks a sample size from the full bounds and the target
        // size, so the real decode below loads a reduced bitmap rather than the full image.
        options.inSampleSize = Utils.calculateInSampleSize(options, actualWidth,
                actualHeight);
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
        // A picture that cannot be decoded, or not in memory, is attached as it is.
        if (bmp == null)
            return imageUri;
        try {
            scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight,
                    Bitmap.Config.ARGB_8888);
        } catch (OutOfMemoryError exception) {
            exception.printStackTrace();
            scaledBitmap = null;
        }
        if (scaledBitmap == null)
            return imageUri;

        // After the sampled decode, outWidth and outHeight hold the decoded size, so these ratios
        // stretch it onto the target. For example, a 1000x750 decode onto 612x459 gives ratioX
        // 0.612 and ratioY 0.612.
        float ratioX = actualWidth / (float) options.outWidth;
        float ratioY = actualHeight / (float) options.outHeight;
        float middleX = actualWidth / 2.0f;
        float middleY = actualHeight / 2.0f;

        Matrix scaleMatrix = new Matrix();
        scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

        Canvas canvas = new Canvas(scaledBitmap);
        canvas.setMatrix(scaleMatrix);
        // The bitmap is drawn centred on the canvas midpoint, and the scale matrix about that same
        // point shrinks it to fill the target exactly.
        canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2, middleY
                - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));


        try {
            // The orientation is read from the original file, because the scaled bitmap carries no
            // EXIF data; an unreadable file skips the rotation but still writes the scaled image.
            ExifInterface exif = new ExifInterface(imageUri);

            orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    0);
            Log.d("EXIF", "Exif: " + orientation);
            Matrix matrix = new Matrix();
            if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                matrix.postRotate(90);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
                Log.d("EXIF", "Exif: " + orientation);
            } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
                Log.d("EXIF", "Exif: " + orientation);
            }
            // A 90 or 270 degree turn swaps the sides, so a 612x459 bitmap becomes 459x612.
            scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
                    scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix,
                    true);
        } catch (IOException e) {
            e.printStackTrace();
        }

        String filepath = getFilename();

        try {
            FileOutputStream out = new FileOutputStream(filepath);
            // The output is always JPEG at quality 80, whatever the source format; a write error
            // is only logged, and the path is still returned.
            scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
            out.close();

        } catch (IOException e) {
            e.printStackTrace();
        }
        return filepath;
    }

    /**
     * Chooses the output directory for compressed copies, creating it if missing, and names each
     * file after the current time in milliseconds with a .jpg suffix.
     */
    public String getFilename() {
        String fullPath;
        String uriSting;
        // From Android Q onward the base is the public Pictures directory plus a fixed subfolder;
        // older versions use APP_MAIN_DIR. Both add SUPPORT_IMAGE_DIRECTORY.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            uriSting = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES) + "/MyLet'sTalk/" + SUPPORT_IMAGE_DIRECTORY;
        } else {
            uriSting = ConstantsValues.APP_MAIN_DIR + SUPPORT_IMAGE_DIRECTORY;
        }

        File file = new File(uriSting);
        if (!file.exists()) {
            file.mkdirs();
        }

        fullPath = file.getAbsolutePath()
                + "/"
                + System.currentTimeMillis()
                + ".jpg";
        return fullPath;
    }

    /**
     * Reads the whole file at attachmentFile into memory in 1 KB chunks; a missing file throws
     * FileNotFoundException to the caller, while a read error is logged and the bytes read so far
     * are returned.
     */
    private byte[] getByte() throws FileNotFoundException {
        byte[] bytes = null;
        FileInputStream inputStream;
        File file = new File(attachmentFile);
        inputStream = new FileInputStream(file);

        ByteArrayOutputStream byteBuffer = new ByteArrayOutputStream();

        int bufferSize = 1024;
        byte[] buffer = new byte[bufferSize];

        int len = 0;
        try {
            while ((len = inputStream.read(buffer)) != -1) {
                byteBuffer.write(buffer, 0, len);
                System.out.println("read " + len + " bytes,");
            }
            inputStream.close();
        } catch (IOException e) {
            Log.e("bytes", "" + e.getMessage());
        }
        bytes = byteBuffer.toByteArray();
        return bytes;
    }

    /**
     * Base64.DEFAULT inserts line breaks into long output, so the returned string is wrapped.
     */
    private String encodeImage(byte[] imagedata) {

        String imageEncoded = Base64.encodeToString(imagedata, Base64.DEFAULT);

        return imageEncoded;
    }

    /**
     * Only finishes the activity; onBackPressed calls it before super.onBackPressed.
     */
    void goToInbox() {
        finish();
    }


    /**
     * Wraps the form values in one object under "objSendSupportMailInputVO", with fixed empty
     * ArrImg and strsqlUser fields and UploadId 0, and stores its text in strLoggerRequest. If any
     * step throws, the object is returned with whatever fields were added by then.
     */
    private JsonObject createJsonUpdateSupportMail() {

        JsonObject jsonMailJsonObject = new JsonObject();
        JsonObject jsonUpdateSupportMailJsonObject = new JsonObject();

        try {
            int CustomerID = appData.userDetails.getCustomerID();
            String KeyGUID = Utils.decrypt(appData.keyGUID);
            String Email = appData.userDetails.getEmailID();
            String Name = appData.userDetails.getName();
            String Phone = appData.userDetails.getPhoneNo();

            jsonUpdateSupportMailJsonObject.addProperty("ArrImg", "");
            jsonUpdateSupportMailJsonObject.addProperty("Comment", mappsupport_writeFeedback_edittextbox.getText().toString());
            jsonUpdateSupportMailJsonObject.addProperty("CustomerID", CustomerID);
            jsonUpdateSupportMailJsonObject.addProperty("Device", android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
            jsonUpdateSupportMailJsonObject.addProperty("Email", Email);
            jsonUpdateSupportMailJsonObject.addProperty("Name", Name);
            jsonUpdateSupportMailJsonObject.addProperty("OS", android.os.Build.VERSION.RELEASE);
            jsonUpdateSupportMailJsonObject.addProperty("Phone", Phone);
            jsonUpdateSupportMailJsonObject.addProperty("strsqlUser", "");
            jsonUpdateSupportMailJsonObject.addProperty("SupportType", mappsupportEditText_typeSelect.getText().toString());
            jsonUpdateSupportMailJsonObject.addProperty("UploadId", 0);
            jsonUpdateSupportMailJsonObject.addProperty("GUID", KeyGUID);
            jsonMailJsonObject.add("objSendSupportMailInputVO", jsonUpdateSupportMailJsonObject);

            strLoggerRequest = jsonMailJsonObject.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonMailJsonObject;
    }

    /**
     * Create Multipart Array Object, which will send all images along with other object and other data
     *
     * @param attachmentList: This will contain a list of multiple images
     * @return : This will return array of multiform object
     */
    private MultipartBody.Part[] createMultiPartArrayForImages(ArrayList<AddAttachmentData> attachmentList) {
        // Builds one form part named "ImageName" per attachment, in list order. If any step
        // throws, the loop stops and the remaining array entries stay null.
        MultipartBody.Part data[] = new MultipartBody.Part[attachmentList.size()];
        File file;
        try {
            for (int i = 0; i < attachmentList.size(); i++) {
                // Entries marked "ChoosePhoto" or "TakeVideo" take their content from the file
                // that FileUtils resolves from mFilePath, but their part name from the compressed
                // copy's file name; other entries send the attachmentFile itself.
                if (!attachmentList.get(i).getVia().equalsIgnoreCase("ChoosePhoto") && !attachmentList.get(i).getVia().equalsIgnoreCase("TakeVideo")) {
                    file = new File(attachmentList.get(i).getAttachmentFile());
                    RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                    data[i] = MultipartBody.Part.createFormData("ImageName", file.getName(), requestFile);
                } else {
                    file = FileUtils.getFile(AppSupportActivity.this, attachmentList.get(i).getmFilePath());

                    RequestBody requestFile = RequestBody.create(MediaType.parse("multipart/form-data"), file);
                    data[i] = MultipartBody.Part.createFormData("ImageName", new File(attachmentList.get(i).getAttachmentFile()).getName(), requestFile);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        return data;
    }

    /**
     * Collects the form fields into one object, sending the OS constant under "OS" and the release
     * number under "OSVersion"; it returns null if anything throws.
     */
    private List<JsonObject> createJsonForMultipart_SupportMailJsonData() {
        int CustomerID = appData.userDetails.getCustomerID();
        String KeyGUID = Utils.decrypt(appData.keyGUID);
        String Email = appData.userDetails.getEmailID();
        String Name = appData.userDetails.getName();
        String Phone = appData.userDetails.getPhoneNo();

        HashMap<String, JsonObject> mJsonMap = new HashMap<>();

        JsonObject mJsonObject = new JsonObject();
        JsonArray mJsonArray = new JsonArray();

        mJsonArray.add(1);
        mJsonArray.add(2);

        try {
            mJsonObject.addProperty("Comment", mappsupport_writeFeedback_edittextbox.getText().toString());
            mJsonObject.addProperty("CustomerID", CustomerID);
            mJsonObject.addProperty("Device", android.os.Build.MANUFACTURER + " " + android.os.Build.MODEL);
            mJsonObject.addProperty("Email", Email);
            mJsonObject.addProperty("Name", Name);
            mJsonObject.addProperty("OSVersion", android.os.Build.VERSION.RELEASE);
            mJsonObject.addProperty("Phone", Phone);
            mJsonObject.addProperty("OS", ConstantsValues.OS_ANDROID);
            mJsonObject.addProperty("SupportType", mappsupportEditText_typeSelect.getText().toString());
            mJsonObject.addProperty("GUID", KeyGUID);

            // Objects are stored under keys "json0", "json1" and so on, and read back in index
            // order; with the single "json0" entry the list holds one object, and its toString
            // gives JSON array text such as [{"Comment":...}].
            mJsonMap.put("json0", mJsonObject);
            List<JsonObject> jsonArray = new ArrayList<>(mJsonMap.size());
            for (int i = 0; i < mJsonMap.size(); ++i) {
                jsonArray.add(mJsonMap.get("json" + i));
            }

            return jsonArray;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Send support mail if support mail has any attached images with it
     */
    public void sendAppSupportMail() {
        // Without a connection only a toast is shown. Otherwise the progress indicator is shown,
        // the file parts and JSON are built and the upload is queued, and the callbacks run later
        // on Retrofit's callback thread.
        if (InternetConnection.checkConnection(AppSupportActivity.this)) {

            showDialog();
            MultipartBody.Part[] fileUpload = createMultiPartArrayForImages(attachmentDatas);
            // Angle brackets in the whole JSON text, including the user's comment, become HTML
            // entities before sending.
            String jsonData = createJsonForMultipart_SupportMailJsonData().toString();
            // Angle brackets are sent as HTML entities; for example, "a<b" becomes "a&lt;b".
            jsonData = jsonData.replace("<", "&lt;").replace(">", "&gt;");
            strLoggerRequest = jsonData;
            RequestBody description = RequestBody.create(MediaType.parse("application/json"), jsonData);

            // The file parts and the JSON body go in one call; the response body is read as text
            // in onResponse.
            Call<ResponseBody> upload = RetroClient.getApiService(AppSupportActivity.this).sendSupport_Mail(fileUpload, description);
            upload.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    try {
                        // Only HTTP 200 with "Success" true counts as sent; a 200 with false and
                        // any other status each show a snackbar and send an error log with the
                        // request text.
                        if (response.code() == 200) {
                            dismissDialog();

                            String responseParsingString = response.body().string();

                            JSONObject mJsonObject = new JSONObject(responseParsingString);
                            boolean status = mJsonObject.getBoolean("Success");

                            // On success the shared attachment state is cleared before finishing,
                            // so a later instance starts empty, and RESULT_OK tells the caller the
                            // mail went through.
                            if (status) {
                                clearData();
                                Intent in = new Intent();
                                setResult(Activity.RESULT_OK, in);
                                finish();
                            } else {
                                showSnackBar(getResources().getString(R.string.updateFail));
                                Utils.sendCustomerAppErrorLog(AppSupportActivity.this, "SendSupportMail", strLoggerRequest, responseParsingString);
                            }
                        } else {
                            showSnackBar(getResources().getString(R.string.something_went_wrong));
                            Utils.sendCustomerAppErrorLog(AppSupportActivity.this, "SendSupportMail", strLoggerRequest, response.toString());
                        }
                        dismissDialog();
                    } catch (Exception e) {
                        e.printStackTrace();
                        dismissDialog();
                        Log.e("Error onFailure : ", "Error");
                        Utils.sendCustomerAppErrorLog(AppSupportActivity.this, "SendSupportMail", strLoggerRequest, e.toString());

                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // A network failure hides the indicator, shows the lost-connection message and
                    // logs the failure with the request text; the form keeps its contents, so the
                    // user can submit again.
                    try {
                        dismissDialog();
                        showSnackBar(getResources().getString(R.string.server_conn_lost));
                        Log.e("Error onFailure : ", t.toString());
                        t.printStackTrace();
                        Utils.sendCustomerAppErrorLog(AppSupportActivity.this, "SendSupportMail", strLoggerRequest, t.toString());

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            });
        } else {
            Utils.showToast(AppSupportActivity.this, "No Network Connection!");
        }
    }

    /**
     * Does the same reset as the non-preview branch of onBackPressed, minus finishing, and is used
     * after a successful send.
     */
    private void clearData() {
        imguri = null;
        imguri1 = null;
        imguri2 = null;
        imguri3 = null;
        attachmentDatas.clear();
        mAttachmentNames.clear();
        baseIDCountNameImage = 0;

        appSupport_clicked_img1 = false;
        appSupport_clicked_img2 = false;
        appSupport_clicked_img3 = false;
        forceupdate = false;
    }


    /**
     * Logic for setting the attchment on clicking at various
     */
    private void setAttachment() {
        // value is the new filled-slot count. For example, with one slot filled it becomes 2, and
        // displayImageThumnail then sets slot 2's scale type and URI, while the branches below
        // decide which slot shows bMap.
        int value = 0;
        //to set the scaling of the images
        value = ++baseIDCountNameImage;
        displayImageThumnail(attachmentFile, value);

        //to set all the parameters on successful attachment to image 1
        if (appSupport_clicked_img1) {

            mImageAttachment_Image1.setBackgroundResource(0);
            mImageAttachment_Image1.setImageBitmap(bMap);
            mImageAttachment_Image1.setClickable(false);
            mImageAttachment_DeleteImage1.setVisibility(View.VISIBLE);
            appSupport_clicked_img1 = false;
            appSupportImageAttachment_Image1empty = false;
            @SuppressLint("ResourceType") ProgressBar mprogressBar_image = (ProgressBar) findViewById(R.id.appsupport_progressBar_image1);
            mprogressBar_image.setVisibility(View.GONE);
            attachmentImage1set = true;

            // Tapping a filled slot's container opens the full-screen zoomable preview of that
            // slot's URI and disables the form until onBackPressed restores it.
            rel_layImgpreview1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    /* disabling ImageView for preview mode */
                    mImageAttachment_Image1.setEnabled(false);
                    mImageAttachment_Image2.setEnabled(false);
                    mImageAttachment_Image3.setEnabled(false);

                    /* disabling delete button on ImageView for preview mode */
                    mImageAttachment_DeleteImage1.setEnabled(false);
                    mImageAttachment_DeleteImage2.setEnabled(false);
                    mImageAttachment_DeleteImage3.setEnabled(false);

                    /* disabling entire relative layout for preview mode */
                    rel_layImgpreview1.setEnabled(false);
                    rel_layImgpreview2.setEnabled(false);
                    rel_layImgpreview3.setEnabled(false);

                    /* disabling other members for preview mode */
                    mappsupportEditText_typeSelect.setClickable(false);
                    mappsupportEditText_typeSelect.setEnabled(false);
                    mappsupport_writeFeedback_edittextbox.setClickable(false);
                    mappsupport_writeFeedback_edittextbox.setEnabled(false);

                    previewImg.setVisibility(View.VISIBLE); //to show image in full screen
                    rlSupportTextLayout.setVisibility(View.GONE); //to hide the support text layout
                    previewImg.setImageURI(imguri1);
                    TouchImageView myView = ((TouchImageView) findViewById(R.id.imagePreview_AppSupp));
                    myView.setMaxZoom(4f);
                    tvToolbarTitle.setText("Image 1");

                    /* To hide the submit button for image preview*/
                    mTitleBarNext.setVisibility(View.INVISIBLE);
                }
            });

            //to set all the parameters on successful attachment to image 2
        } else if (appSupport_clicked_img2) {


            // After tapping slot 2, the image still goes to slot 1 while slot 1 is empty, so slots
            // fill from the front.
            if (appSupportImageAttachment_Image1empty) {
                mImageAttachment_Image1.setBackgroundResource(0);
                mImageAttachment_Image1.setImageBitmap(bMap);
                mImageAttachment_Image1.setClickable(false);
                mImageAttachment_DeleteImage1.setVisibility(View.VISIBLE);
                appSupportImageAttachment_Image1empty = false;
                ProgressBar mprogressBar_image = (ProgressBar) findViewById(R.id.appsupport_progressBar_image1);
                mprogressBar_image.setVisibility(View.GONE);

                rel_layImgpreview1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {


                        mImageAttachment_Image1.setEnabled(false);
                        mImageAttachment_Image2.setEnabled(false);
                        mImageAttachment_Image3.setEnabled(false);
                        mImageAttachment_DeleteImage1.setEnabled(false);
                        mImageAttachment_DeleteImage2.setEnabled(false);
                        mImageAttachment_DeleteImage3.setEnabled(false);
                        rel_layImgpreview1.setEnabled(false);
                        rel_layImgpreview2.setEnabled(false);
                        rel_layImgpreview3.setEnabled(false);
                        mappsupportEditText_typeSelect.setClickable(false);
                        mappsupportEditText_typeSelect.setEnabled(false);
                        mappsupport_writeFeedback_edittextbox.setClickable(false);
                        mappsupport_writeFeedback_edittextbox.setEnabled(false);

                        previewImg.setVisibility(View.VISIBLE); //to show image in full screen
                        rlSupportTextLayout.setVisibility(View.GONE); //to hide the support text layout
                        previewImg.setImageURI(imguri1);
                        TouchImageView myView = ((TouchImageView) findViewById(R.id.imagePreview_AppSupp));
                        myView.setMaxZoom(4f);
                        tvToolbarTitle.setText("Image 1");

                        /* To hide the submit button for image preview*/
                        mTitleBarNext.setVisibility(View.INVISIBLE);
                    }
                });
            } else {
                mImageAttachment_Image2.setBackgroundResource(0);
                mImageAttachment_Image2.setImageBitmap(bMap);
                mImageAttachment_Image2.setClickable(false);
                mImageAttachment_DeleteImage2.setVisibility(View.VISIBLE);
                // The slot-2 flag is cleared only once slot 2 itself is filled.
                appSupport_clicked_img2 = false;
                appSupportImageAttachment_Image2empty = false;
                ProgressBar mprogressBar_image = (ProgressBar) findViewById(R.id.appsupport_progressBar_image2);
                mprogressBar_image.setVisibility(View.GONE);

                rel_layImgpreview2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mImageAttachment_Image1.setEnabled(false);
                        mImageAttachment_Image2.setEnabled(false);
                        mImageAttachment_Image3.setEnabled(false);
                        mImageAttachment_DeleteImage1.setEnabled(false);
                        mImageAttachment_DeleteImage2.setEnabled(false);
                        mImageAttachment_DeleteImage3.setEnabled(false);
                        rel_layImgpreview1.setEnabled(false);
                        rel_layImgpreview2.setEnabled(false);
                        rel_layImgpreview3.setEnabled(false);
                        mappsupportEditText_typeSelect.setClickable(false);
                        mappsupportEditText_typeSelect.setEnabled(false);
                        mappsupport_writeFeedback_edittextbox.setClickable(false);
                        mappsupport_writeFeedback_edittextbox.setEnabled(false);

                        previewImg.setVisibility(View.VISIBLE); //to show image in full screen
                        rlSupportTextLayout.setVisibility(View.GONE); //to hide the support text layout
                        previewImg.setImageURI(imguri2);
                        TouchImageView myView = ((TouchImageView) findViewById(R.id.imagePreview_AppSupp));
                        myView.setMaxZoom(4f);
                        tvToolbarTitle.setText("Image 2");

                        /* To hide the submit button for image preview*/
                        mTitleBarNext.setVisibility(View.INVISIBLE);

                    }
                });
            }

            //to set all the parameters on successful attachment to the first empty image
        } else {

            // With neither slot 1 nor slot 2 tapped, the image goes to the first empty slot in
            // order 1, 2, 3; slot 3 is used when the first two are filled.
            if (appSupportImageAttachment_Image1empty) {

                mImageAttachment_Image1.setBackgroundResource(0);
                mImageAttachment_Image1.setImageBitmap(bMap);
                mImageAttachment_Image1.setClickable(false);
                mImageAttachment_DeleteImage1.setVisibility(View.VISIBLE);
                appSupportImageAttachment_Image1empty = false;
                ProgressBar mprogressBar_image = (ProgressBar) findViewById(R.id.appsupport_progressBar_image1);
                mprogressBar_image.setVisibility(View.GONE);

                rel_layImgpreview1.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mImageAttachment_Image2.setEnabled(false);
                        mImageAttachment_Image3.setEnabled(false);
                        mImageAttachment_DeleteImage1.setEnabled(false);
                        mImageAttachment_DeleteImage2.setEnabled(false);
                        mImageAttachment_DeleteImage3.setEnabled(false);
                        rel_layImgpreview1.setEnabled(false);
                        rel_layImgpreview2.setEnabled(false);
                        rel_layImgpreview3.setEnabled(false);
                        mappsupportEditText_typeSelect.setClickable(false);
                        mappsupportEditText_typeSelect.setEnabled(false);
                        mappsupport_writeFeedback_edittextbox.setClickable(false);
                        mappsupport_writeFeedback_edittextbox.setEnabled(false);

                        previewImg.setVisibility(View.VISIBLE); //to show image in full screen
                        rlSupportTextLayout.setVisibility(View.GONE); //to hide the support text layout
                        previewImg.setImageURI(imguri1);
                        TouchImageView myView = ((TouchImageView) findViewById(R.id.imagePreview_AppSupp));
                        myView.setMaxZoom(4f);
                        tvToolbarTitle.setText("Image 1");

                        /* To hide the submit button for image preview*/
                        mTitleBarNext.setVisibility(View.INVISIBLE);


                    }
                });
            } else if (appSupportImageAttachment_Image2empty) {
                mImageAttachment_Image2.setBackgroundResource(0);
                mImageAttachment_Image2.setImageBitmap(bMap);
                mImageAttachment_Image2.setClickable(false);
                mImageAttachment_DeleteImage2.setVisibility(View.VISIBLE);
                appSupportImageAttachment_Image2empty = false;
                ProgressBar mprogressBar_image = (ProgressBar) findViewById(R.id.appsupport_progressBar_image2);
                mprogressBar_image.setVisibility(View.GONE);

                rel_layImgpreview2.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mImageAttachment_Image2.setEnabled(false);
                        mImageAttachment_Image3.setEnabled(false);
                        mImageAttachment_DeleteImage1.setEnabled(false);
                        mImageAttachment_DeleteImage2.setEnabled(false);
                        mImageAttachment_DeleteImage3.setEnabled(false);
                        rel_layImgpreview1.setEnabled(false);
                        rel_layImgpreview2.setEnabled(false);
                        rel_layImgpreview3.setEnabled(false);
                        mappsupportEditText_typeSelect.setClickable(false);
                        mappsupportEditText_typeSelect.setEnabled(false);
                        mappsupport_writeFeedback_edittextbox.setClickable(false);
                        mappsupport_writeFeedback_edittextbox.setEnabled(false);

                        previewImg.setVisibility(View.VISIBLE); //to show image in full screen
                        rlSupportTextLayout.setVisibility(View.GONE); //to hide the support text layout
                        previewImg.setImageURI(imguri2);
                        TouchImageView myView = ((TouchImageView) findViewById(R.id.imagePreview_AppSupp));
                        myView.setMaxZoom(4f);
                        tvToolbarTitle.setText("Image 2");

                        /* To hide the submit button for image preview*/
                        mTitleBarNext.setVisibility(View.INVISIBLE);
                    }
                });
            } else {
                // This branch fills slot 3 without checking its empty flag, so it relies on slot 3
                // being free when slots 1 and 2 are full.
                mImageAttachment_Image3.setBackgroundResource(0);
                mImageAttachment_Image3.setImageBitmap(bMap);
                mImageAttachment_Image3.setClickable(false);
                mImageAttachment_DeleteImage3.setVisibility(View.VISIBLE);
                appSupport_clicked_img3 = false;
                appSupportImageAttachment_Image3empty = false;
                ProgressBar mprogressBar_image = (ProgressBar) findViewById(R.id.appsupport_progressBar_image3);
                mprogressBar_image.setVisibility(View.GONE);

                rel_layImgpreview3.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        mImageAttachment_Image2.setEnabled(false);
                        mImageAttachment_Image3.setEnabled(false);
                        mImageAttachment_DeleteImage1.setEnabled(false);
                        mImageAttachment_DeleteImage2.setEnabled(false);
                        mImageAttachment_DeleteImage3.setEnabled(false);
                        rel_layImgpreview1.setEnabled(false);
                        rel_layImgpreview2.setEnabled(false);
                        rel_layImgpreview3.setEnabled(false);
                        mappsupportEditText_typeSelect.setClickable(false);
                        mappsupportEditText_typeSelect.setEnabled(false);
                        mappsupport_writeFeedback_edittextbox.setClickable(false);
                        mappsupport_writeFeedback_edittextbox.setEnabled(false);

                        previewImg.setVisibility(View.VISIBLE); //to show image in full screen
                        rlSupportTextLayout.setVisibility(View.GONE); //to hide the support text layout
                        previewImg.setImageURI(imguri3);
                        TouchImageView myView = ((TouchImageView) findViewById(R.id.imagePreview_AppSupp));
                        myView.setMaxZoom(4f);
                        tvToolbarTitle.setText("Image 3");

                        /* To hide the submit button for image preview*/
                        mTitleBarNext.setVisibility(View.INVISIBLE);
                    }
                });
            }
        }

        // These undo the increment and the false flag set in onActivityResult just before this
        // method was called.
        intSubmit--;
        blnImageAttach = true;
    }

    /**
     * The snackbar is attached to the root linear layout found in init, so init must have run
     * before any network callback calls this.
     */
    public void showSnackBar(String msg) {
        Snackbar snackbar = Snackbar.make(ll_appSuptRootLAyout, msg, Snackbar.LENGTH_LONG);
        snackbar.show();
    }

    /**
     * Shows the shared loading indicator for this activity; every path through the network
     * callbacks calls dismissDialog.
     */
    public void showDialog() {
        progressIndicator.showProgress(AppSupportActivity.this);
    }

    /**
     * The null check lets this run even if the indicator was never obtained; it is called on both
     * response and failure paths.
     */
    public void dismissDialog() {
        if (progressIndicator != null)
            progressIndicator.hideProgress();
    }


}
