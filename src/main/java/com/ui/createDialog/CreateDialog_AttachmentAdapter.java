/*
 * Binds attachment entries to rows of a RecyclerView, showing each attachment's name and a delete
 * icon, and opening the file in another app when the row body is tapped. Names and bookkeeping
 * live in static lists, maps and counters on CreateDialogActivity, keyed by each entry's getmID(),
 * so the adapter and the activity share that state directly. Deleting asks for confirmation, then
 * decrements the activity's counters, removes the entry from both maps and from attachmentDatas,
 * and refreshes through the activity's attachmentAdapter reference. Opening picks an Intent by
 * file extension and, from Android N on, turns file paths into FileProvider content URIs.
 */
package com.ui.createDialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.syvonex.R;
import com.tordavex.AddAttachmentData;
import com.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

/**
 * setData handles only the gallery-image and gallery-video type constants; for any other type no
 * text, visibility or listeners are set on the row.
 */
public class CreateDialog_AttachmentAdapter extends RecyclerView.Adapter<CreateDialog_AttachmentAdapter.ViewHolder> {

    /**
     * Backing list for getItemCount and onBindViewHolder; the delete handlers remove from
     * CreateDialogActivity.attachmentDatas instead, so the row count stays in step only when the
     * activity passed that same list in here.
     */
    ArrayList<AddAttachmentData> mValues;
    Context mContext;
    /**
     * Receives the bound item when the row view itself is clicked; a null listener makes those
     * clicks do nothing.
     */
    protected ItemListener mListener;

    public CreateDialog_AttachmentAdapter(Context context, ArrayList<AddAttachmentData> values, ItemListener itemListener) {
        mValues = values;
        mContext = context;
        mListener = itemListener;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView attaches the row view itself.
        View view = LayoutInflater.from(mContext).inflate(R.layout.layout_attachment, parent, false);
        ViewHolder viewHolder = new ViewHolder(view);
        return viewHolder;
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // position is the adapter position at bind time; the delete and open listeners capture it,
        // so they rely on every row being rebound after each removal.
        AddAttachmentData item = mValues.get(position);
        holder.setData(item, position, holder);
    }


    @Override
    public int getItemCount() {
        return mValues.size();
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        TextView nameText;
        ImageView closeIV;
        AddAttachmentData item;
        ProgressBar progressBar;
        LinearLayout mainLayout;

        /**
         * Child views are looked up once per holder so each bind only sets values; the whole row
         * view reports clicks to onClick.
         */
        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);

            closeIV = (ImageView) v.findViewById(R.id.attachment_delete);
            nameText = (TextView) v.findViewById(R.id.attachment_text);
            progressBar = (ProgressBar) v.findViewById(R.id.attachment_progressBar);
            mainLayout = v.findViewById(R.id.attachment_llLayout);
        }

        /**
         * The holder argument is this same holder, passed through to the helpers, which do all the
         * binding.
         */
        public void setData(AddAttachmentData item, int position, ViewHolder holder) {

            this.item = item;

            switch (item.getType()) {
                case CreateDialogActivity.ATTACHMENT_TYPE_IMAGE_FROM_GALLERY:
                    attachmentImage(holder, position, item);
                    break;
                case CreateDialogActivity.ATTACHMENT_TYPE_VIDEO_FROM_GALLERY:
                    attachmentVideo(holder, position, item);
                    break;
            }
        }

        /**
         * item is whichever entry setData bound last, so it is null until the first bind.
         */
        @Override
        public void onClick(View v) {
            // Handle clicks for the whole item level here
            if (mListener != null)
                mListener.onItemClick(item);
        }
    }

    /**
     * Binds an image row: the name comes from the activity's name map using the mID of
     * attachmentDatas at this position, not from the item argument; the delete icon is shown and
     * the row body is made to open the file.
     */
    private void attachmentImage(ViewHolder holder, final int position, final AddAttachmentData item) {

        String attachmentName = CreateDialogActivity.mAttachmentNames.get(CreateDialogActivity.attachmentDatas.get(position).getmID());

        try {
            holder.nameText.setText(attachmentName);
        } catch (Exception e) {
            e.printStackTrace();
        }

        holder.closeIV.setVisibility(View.VISIBLE);
        openAttachment(holder.mainLayout, position, item);
        Log.e("", "test gallery attachment:- ");

        // The confirmation can't be dismissed by tapping outside or Back; only Yes changes shared
        // state, decrementing both offgoing and ongoing by one and removing the mID from
        // mAttachmentList and mAttachmentNames.
        holder.closeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(mContext).setMessage("Are you sure you want to delete the attachment?").setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                CreateDialogActivity.offgoing--;
                                CreateDialogActivity.ongoing--;

                                Log.e("", "remove list" + String.valueOf(CreateDialogActivity.mAttachmentList.remove(CreateDialogActivity.attachmentDatas.get(position).getmID())));
                                String removedName = CreateDialogActivity.mAttachmentNames.remove(CreateDialogActivity.attachmentDatas.get(position).getmID());

                                // The removed name decides which image slot is freed: a name
                                // containing img_1 sets deletedImg to 1, one containing img_2 sets
                                // it to 2, and any other name leaves deletedImg unchanged.
                                if (removedName.contains("img_1"))
                                    CreateDialogActivity.deletedImg = 1;
                                else if (removedName.contains("img_2"))
                                    CreateDialogActivity.deletedImg = 2;

                                // Decremented on every image deletion, whichever slot matched.
                                CreateDialogActivity.baseIDCountNameImage--;

                                // The list entry is removed last because the map removals above
                                // read its mID through attachmentDatas.get(position); removing it
                                // first would shift the list and look up the next row's ID
                                // instead.
                                CreateDialogActivity.attachmentDatas.remove(position);
                                // A full refresh rebinds every row, so the positions captured by
                                // the remaining rows' listeners match the shortened list.
                                CreateDialogActivity.attachmentAdapter.notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            // No only closes the dialog; no shared state changes.
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                            }
                        }).show();
            }
        });
    }

    /**
     * Binds a video row; first copies mVisibility at position + 1, one index ahead of the
     * attachmentDatas index used below, into bln_Video.
     */
    private void attachmentVideo(ViewHolder holder, final int position, final AddAttachmentData item) {

        CreateDialogActivity.bln_Video = CreateDialogActivity.mVisibility.get(position + 1);

        String attachmentName = CreateDialogActivity.mAttachmentNames.get(CreateDialogActivity.attachmentDatas.get(position).getmID());

        try {
            holder.nameText.setText(attachmentName);
            // Shows the name and delete icon and hides the progress bar; because it sits in the
            // same try, an exception from setText skips it.
            setVideoNameVisiblity(holder, true);
        } catch (Exception e) {
            e.printStackTrace();
        }

        openAttachment(holder.mainLayout, position, item);

        Log.e("", "test gallery attachment:- ");
        holder.closeIV.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                new AlertDialog.Builder(mContext).setMessage("Are you sure you want to delete the attachment?").setCancelable(false)
                        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                            // Mirrors the image Yes handler except that the removed name is tested
                            // for vid_1 or vid_2 to set deletedVid, baseIDCountNameImage is left
                            // alone, and blnImageAttach is set true after the entry leaves
                            // attachmentDatas.
                            public void onClick(DialogInterface dialog, int id) {

                                CreateDialogActivity.offgoing--;
                                CreateDialogActivity.ongoing--;

                                Log.e("", "remove list" + String.valueOf(CreateDialogActivity.mAttachmentList.remove(CreateDialogActivity.attachmentDatas.get(position).getmID())));
                                String removedName = CreateDialogActivity.mAttachmentNames.remove(CreateDialogActivity.attachmentDatas.get(position).getmID());
                                Log.e("", "remove name" + CreateDialogActivity.mAttachmentNames.remove(CreateDialogActivity.attachmentDatas.get(position).getmID()));
                                if (removedName.contains("vid_1"))
                                    CreateDialogActivity.deletedVid = 1;
                                else if (removedName.contains("vid_2"))
                                    CreateDialogActivity.deletedVid = 2;
                                CreateDialogActivity.attachmentDatas.remove(position);
                                CreateDialogActivity.blnImageAttach = true;
                                CreateDialogActivity.attachmentAdapter.notifyDataSetChanged();
                            }
                        })
                        .setNegativeButton("No", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {

                                dialog.cancel();
                            }
                        }).show();
            }
        });
    }

    /**
     * Row-click callback supplied by the adapter's creator.
     */
    public interface ItemListener {
        void onItemClick(AddAttachmentData item);
    }

    /**
     * Switches between the name state (name and delete icon visible, progress bar hidden) and the
     * loading state (progress bar only); INVISIBLE keeps each view's space so the row layout
     * doesn't shift. Within this class it is only called with true.
     */
    private void setVideoNameVisiblity(ViewHolder holder, boolean nameVisible) {
        if (nameVisible) {
            holder.nameText.setVisibility(View.VISIBLE);
            holder.progressBar.setVisibility(View.INVISIBLE);
            holder.closeIV.setVisibility(View.VISIBLE);
        } else {
            holder.progressBar.setVisibility(View.VISIBLE);
            holder.closeIV.setVisibility(View.INVISIBLE);
            holder.nameText.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Sets a click listener on the row's main layout that launches a viewer for the item's file.
     * The extension chooses one of five groups: documents, images, audio, video, or
     * zip/rar/rtf/txt, the last only showing a toast; an extension in no group does nothing on
     * tap.
     */
    private void openAttachment(View view, int position, final AddAttachmentData item) {
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                PackageManager packageManager = mContext.getPackageManager();

                String filePath = "";
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)
                    filePath = item.getAttachmentFile();
                else
                    filePath = "file://" + item.getAttachmentFile();

                String extension = FilenameUtils.getExtension(filePath);
                String mimeType = null;
                if (extension != null) {
                    mimeType = MimeTypeMap.getSingleton().getMimeTypeFromExtension(extension);

                    try {
                        if (mimeType == null) {
                            mimeType = "application/*";
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                Intent intent;

                // Matching is case-insensitive, so PDF and pdf go the same way; any exception
                // while building or launching, such as getUriForFile rejecting a path outside the
                // provider's configured roots, is caught here and only printed.
                try {
                    if (extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx")
                            || extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pptx")
                            || extension.equalsIgnoreCase("xls") || extension.equalsIgnoreCase("xlsx")
                            || extension.equalsIgnoreCase("pdf") || extension.equalsIgnoreCase("one")
                            || extension.equalsIgnoreCase("ai") || extension.equalsIgnoreCase("eps")) {

                        if (extension != null) {
                            intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent.setDataAndType((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? FileProvider.getUriForFile(mContext, "com.syvonex.provider", new File(filePath)) : Uri.parse(filePath), mimeType);
                            // Checking for a handler first means a device with no matching viewer
                            // only logs instead of throwing.
                            if (intent.resolveActivity(packageManager) != null) {
                                mContext.startActivity(intent);
                            } else {
                                Log.e("", "No Intent available to handle action");
                            }
                        }

                    } else if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg")
                            || extension.equalsIgnoreCase("gif") || extension.equalsIgnoreCase("png")
                            || extension.equalsIgnoreCase("bmp") || extension.equalsIgnoreCase("tif")
                            || extension.equalsIgnoreCase("tiff")) {

                        // Images that arrived via ChoosePhoto resolve the file from
                        // item.getmFilePath() through FileUtils.getFile rather than from the
                        // attachment path, and both API branches send image/jpg whatever the
                        // extension; this launch skips the resolveActivity check and relies on the
                        // local catch.
                        if (item.getVia().equalsIgnoreCase("ChoosePhoto")) {
                            try {

                                File file = FileUtils.getFile(mContext, item.getmFilePath());

                                Intent fileIntent = new Intent(Intent.ACTION_VIEW);
                                fileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                                    fileIntent.setDataAndType(FileProvider.getUriForFile(mContext, "com.syvonex.provider", file), "image/jpg");
                                    fileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                } else {
                                    fileIntent.setDataAndType(Uri.fromFile(file), "image/jpg");
                                }
                                mContext.startActivity(fileIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            if (extension != null) {
                                intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                                // On Android S and later the item's stored Uri is used as is;
                                // below S the parsed path is set first and, from N on, replaced by
                                // a FileProvider URI for the same path.
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {

                                    intent.setDataAndType(item.getmFilePath(), mimeType);

                                } else {

                                    intent.setDataAndType(Uri.parse(filePath), mimeType);

                                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                        File file = new File(filePath);

                                        intent.setDataAndType((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? FileProvider.getUriForFile(mContext, "com.syvonex.provider", file) : Uri.fromFile(file), mimeType).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                    }

                                }
                                if (intent.resolveActivity(packageManager) != null) {
                                    mContext.startActivity(intent);
                                } else {
                                    Log.e("", "No Intent available to handle action");
                                }
                            }
                        }
                    } else if (extension.equalsIgnoreCase("wav") || extension.equalsIgnoreCase("mp3")
                            || extension.equalsIgnoreCase("aiff") || extension.equalsIgnoreCase("amr")
                            || extension.equalsIgnoreCase("dss") || extension.equalsIgnoreCase("dvf")
                            || extension.equalsIgnoreCase("m4a") || extension.equalsIgnoreCase("mmf")
                            || extension.equalsIgnoreCase("ra") || extension.equalsIgnoreCase("wma")
                            || extension.equalsIgnoreCase("wv")) {

                        if (extension != null) {
                            intent = new Intent();
                            intent.setAction(Intent.ACTION_VIEW);
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent.setDataAndType((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? FileProvider.getUriForFile(mContext, "com.syvonex.provider", new File(filePath)) : Uri.parse(filePath), mimeType);
                            if (intent.resolveActivity(packageManager) != null) {
                                mContext.startActivity(intent);
                            } else {
                                Log.e("", "No Intent available to handle action");
                            }
                        }

                    } else if (extension.equalsIgnoreCase("3gp") || extension.equalsIgnoreCase("mpg")
                            || extension.equalsIgnoreCase("mpeg") || extension.equalsIgnoreCase("mpe")
                            || extension.equalsIgnoreCase("mp4") || extension.equalsIgnoreCase("avi")
                            || extension.equalsIgnoreCase("wmv") || extension.equalsIgnoreCase("mov")
                            || extension.equalsIgnoreCase("rm") || extension.equalsIgnoreCase("mkv")
                            || extension.equalsIgnoreCase("flv")) {

                        // Videos that arrived via TakeVideo take the same FileUtils route as
                        // ChoosePhoto images but keep the MIME type derived from the extension.
                        if (item.getVia().equalsIgnoreCase("TakeVideo")) {
                            try {
                                File file = FileUtils.getFile(mContext, item.getmFilePath());

                                Intent fileIntent = new Intent(Intent.ACTION_VIEW);
                                fileIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);

                                if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N)) {
                                    fileIntent.setDataAndType(FileProvider.getUriForFile(mContext, "com.syvonex.provider", file), mimeType);
                                    fileIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

                                } else {
                                    fileIntent.setDataAndType(Uri.fromFile(file), mimeType);
                                }
                                mContext.startActivity(fileIntent);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        } else {
                            // Other videos set the parsed path and, from N on, overwrite it with a
                            // FileProvider URI; unlike the image branch there is no separate case
                            // for S.
                            if (extension != null) {
                                intent = new Intent();
                                intent.setAction(Intent.ACTION_VIEW);
                                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                                intent.setDataAndType(Uri.parse(filePath), mimeType);
                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {

                                    File file = new File(filePath);

                                    intent.setDataAndType((Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) ? FileProvider.getUriForFile(mContext, "com.syvonex.provider", file) : Uri.fromFile(file), mimeType).addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                                }
                                if (intent.resolveActivity(packageManager) != null) {
                                    mContext.startActivity(intent);
                                } else {
                                    Log.e("", "No Intent available to handle action");
                                }
                            }
                        }
                    } else if (extension.equalsIgnoreCase("zip") || extension.equalsIgnoreCase("rar")
                            || extension.equalsIgnoreCase("rtf") || extension.equalsIgnoreCase("txt")) {
                        // These four formats only get a toast; nothing is launched.
                        Toast.makeText(mContext, "This file format is not supported.", Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
        });
    }

}
