/*
 * Shows a reply's pending attachments in a RecyclerView, one row per entry, and lets the user
 * preview, open or delete each one. onBindViewHolder hands each item to ViewHolder.setData, which
 * picks an image, video or document binder by the item's type. Each binder fills the name, size
 * and thumbnail, wires the row to openAttachment and wires the close icon to a confirm-and-delete
 * dialog. Most of the data is read not from the adapter's own list but from static state on
 * ReplyDetailsActivity: the attachment list indexed by row position, the name lookup keyed by
 * attachment ID, two counters and per-kind deleted flags. A confirmed delete edits that static
 * state and then calls notifyDataSetChanged on the activity's adapter so the rows are rebound.
 */
package com.adapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.controls.TextViewPlus;
import com.syvonex.R;
import com.tordavex.AddAttachmentData;
import com.ui.timeLineSec.ReplyDetailsActivity;
import com.utils.FileUtils;
import com.utils.Utils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.apache.commons.io.FilenameUtils;

public class AttachmentReplyAdapter extends RecyclerView.Adapter<AttachmentReplyAdapter.ViewHolder>{
	/**
	 * Rows to show; only its size and the item at each position are read here. The binders read
	 * the matching entry from ReplyDetailsActivity.attachmentDatas at the same position, so the
	 * two lists must stay aligned index for index.
	 */
	ArrayList<AddAttachmentData> mValues;
	/**
	 * Optional; with a null listener, row clicks do nothing.
	 */
	protected ItemListener mListener;
	/**
	 * Used to inflate rows, build the delete dialogs, start viewer activities and reach the
	 * ContentResolver, so it must be a context that can show dialogs.
	 */
	Context mContext;
	public AttachmentReplyAdapter(Context context, ArrayList<AddAttachmentData> values, ItemListener itemListener) {
		this.mValues = values;
		this.mContext = context;
		mListener = itemListener;
	}

	@Override
	public AttachmentReplyAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		// attachToRoot is false because RecyclerView adds the row itself; the parent is still
		// passed so the row's layout params resolve against it.
		View view = LayoutInflater.from(mContext).inflate(R.layout.layout_attachment_rowitem, parent, false);
		return new ViewHolder(view);
	}

	@Override
	public void onBindViewHolder(AttachmentReplyAdapter.ViewHolder viewHolder, int i) {
		// Passes the holder to itself as well, since the per-type binders take the holder as an
		// explicit argument.
		viewHolder.setData(mValues.get(i), i, viewHolder);
	}


	@Override
	public int getItemCount() {
		return mValues.size();
	}

	/**
	 * A ViewHolder class. The class facilitates fast access to row-views, thus
	 * saving the work of calling findViewById() over and over again.
	 * 
	 */
	public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
		ImageView closeIV, attachmentImage;
		TextView nameText,imgSizeText;
		ProgressBar progressBar;
		RelativeLayout mainLayout;
		/**
		 * The item last bound to this row, read by onClick; it is replaced on every bind, so a
		 * recycled row reports its current item.
		 */
		AddAttachmentData item;
		public ViewHolder(View view) {
			super(view);
			// Clicks on the whole row go to onClick and on to the ItemListener; the inner layout
			// gets its own open-file listener in openAttachment.
			view.setOnClickListener(this);
			closeIV = (ImageView) view
					.findViewById(R.id.attachment_close);

			// The casts need these layout views to be TextViewPlus instances, or building the
			// holder throws ClassCastException.
			nameText = (TextViewPlus) view.findViewById(R.id.attachment_imagename);
			imgSizeText = (TextViewPlus) view.findViewById(R.id.attachment_imagesize);
			attachmentImage = (ImageView) view
					.findViewById(R.id.attachment_image);
			progressBar = (ProgressBar) view.findViewById(R.id.attachment_progressBar);
			mainLayout = (RelativeLayout) view.findViewById(R.id.attachment_RlLayout);
		}

		/**
		 * To set the items to each row
		 * @param item
		 * @param position
		 */
		public void setData(AddAttachmentData item, int position, ViewHolder holder) {
			this.item = item;
			// 30 = image, 40 = video, 100 = dropbox/document attachment
			switch (item.getType()) {
				case ReplyDetailsActivity.ATTACHMENT_TYPE_IMAGE:
					attachmentImage(holder, position, item);
					break;
				case ReplyDetailsActivity.ATTACHMENT_TYPE_VIDEO:
					attachmentVideo(holder, position, item);
					break;
				case ReplyDetailsActivity.ATTACHMENT_TYPE_DOCUMENT:
					attachmentDropBox(holder, position, item);
					break;
			}
		}

		@Override
		public void onClick(View view) {
			if(mListener != null){
				mListener.onItemClick(item);
			}
		}
	}

	/**
	 * Binds a document-type row by testing substrings of the stored name in a fixed order; the
	 * first match wins, so "pdf_1" gets the PDF icon. A name with none of the tested substrings
	 * gets no name, size or icon set, only the open and delete wiring.
	 */
	private void attachmentDropBox(ViewHolder holder, final int position, AddAttachmentData mAddAttachmentData){
		// Clears any thumbnail left from a recycled row before the new one is chosen.
		holder.attachmentImage.setImageBitmap(null);

		// The name is found through the activity's static list at this position, not through
		// mAddAttachmentData, which is why the two lists must be aligned.
		String filename = ReplyDetailsActivity.mAttachmentNames.get(ReplyDetailsActivity.attachmentDatas.get(position)
				.getmID());
		try {
			if (filename.contains("pdf")) {
				holder.nameText.setText(filename);
				holder.attachmentImage.setBackgroundResource(R.mipmap.ic_support_attachment_pdf);
				holder.imgSizeText.setText(ReplyDetailsActivity.attachmentDatas.get(position).getmFileSize());
			} else if (filename.contains("doc")) {
				holder.nameText.setText(filename);
				holder.attachmentImage.setBackgroundResource(R.mipmap.ic_support_attachment_word);
				holder.imgSizeText.setText(ReplyDetailsActivity.attachmentDatas.get(position).getmFileSize());
			} else if (filename.contains("Audio")) {
				holder.nameText.setText(filename);
				holder.attachmentImage.setBackgroundResource(R.mipmap.ic_support_attachment_audio);
				holder.imgSizeText.setText(ReplyDetailsActivity.attachmentDatas.get(position).getmFileSize());
			}else if (filename.contains("ppt")) {
				holder.nameText.setText(filename);
				holder.attachmentImage.setBackgroundResource(R.mipmap.ic_support_attachment_ppt);
				holder.imgSizeText.setText(ReplyDetailsActivity.attachmentDatas.get(position).getmFileSize());
			}else if (filename.contains("xls_")) {
				holder.nameText.setText(filename);
				holder.attachmentImage.setBackgroundResource(R.mipmap.ic_support_attachment_excel);
				holder.imgSizeText.setText(ReplyDetailsActivity.attachmentDatas.get(position).getmFileSize());
			}else if (filename.contains("ai_")) {
				holder.nameText.setText(filename);
				holder.attachmentImage.setBackgroundResource(R.mipmap.ic_support_attachment_image);
				holder.imgSizeText.setText(ReplyDetailsActivity.attachmentDatas.get(position).getmFileSize());
			}else if (filename.contains("eps_")) {
				holder.nameText.setText(filename);
				holder.attachmentImage.setBackgroundResource(R.mipmap.ic_support_attachment_image);
				holder.imgSizeText.setText(ReplyDetailsActivity.attachmentDatas.get(position).getmFileSize());
			}else if(filename.contains("img")){
				holder.nameText.setText(filename);
				holder.attachmentImage.setImageBitmap(compressImage(ReplyDetailsActivity.attachmentDatas.get(position)
						.getAttachmentFile()));
				holder.imgSizeText.setText(ReplyDetailsActivity.attachmentDatas.get(position).getmFileSize());

			}else if(filename.contains("vid")){
				holder.nameText.setText(filename);
				// MICRO_KIND asks for the smallest standard video thumbnail; a null result just
				// leaves the image empty.
				Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(ReplyDetailsActivity.attachmentDatas.get(position)
						.getAttachmentFile(), MediaStore.Video.Thumbnails.MICRO_KIND);
				holder.attachmentImage.setImageBitmap(bitmap);
				holder.imgSizeText.setText(ReplyDetailsActivity.attachmentDatas.get(position).getmFileSize());
			}
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Document rows always show the close icon; video rows set it through
		// setVideoNameVisiblity instead.
		holder.closeIV.setVisibility(View.VISIBLE);
		openAttachment(holder.mainLayout, position, mAddAttachmentData);
		Log.e("", "test gallery attachment:- ");
		// The listener captures position at bind time; it stays correct because every delete ends
		// with notifyDataSetChanged, which rebinds the rows with their new positions.
		holder.closeIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// setCancelable(false) means the user must pick yes or no; back and outside taps
				// do not dismiss it.
				new AlertDialog.Builder(mContext)
						.setMessage(
								mContext.getResources().getString(
										R.string.delete_attachment_text))
						.setCancelable(false)
						.setPositiveButton(mContext.getResources().getString(R.string.yes),
								new DialogInterface.OnClickListener() {
									public void onClick( DialogInterface dialog,  int which) {
										// Both activity counters drop by one on each confirmed
										// delete, whatever the attachment kind.
										ReplyDetailsActivity.offgoing--;
										ReplyDetailsActivity.ongoing--;
										Log.e("",
												"remove list" + String.valueOf(ReplyDetailsActivity.mAttachmentList
														.remove(ReplyDetailsActivity.attachmentDatas.get(position).getmID())));

										// Both lookups by ID must run before
										// attachmentDatas.remove(position) below, since after it
										// the position points at a different entry or past the
										// end.
										String dbox = ReplyDetailsActivity.mAttachmentNames.remove(ReplyDetailsActivity.attachmentDatas.get(position)
												.getmID());
										// The _1 or _2 in the removed name decides whether 1 or 2
										// is written to the matching deleted flag, so "pdf_2" sets
										// deletedPdf to 2; a name with neither leaves every flag
										// unchanged.
										if(dbox.contains("doc_1")){
											ReplyDetailsActivity.deletedDropDoc = 1;
										}else if(dbox.contains("doc_2")){
											ReplyDetailsActivity.deletedDropDoc = 2;
										}else if(dbox.contains("Audio_1")){
											ReplyDetailsActivity.deletedMp3 = 1;
										}else if(dbox.contains("Audio_2")){
											ReplyDetailsActivity.deletedMp3 = 2;
										}else if(dbox.contains("pdf_1")){
											ReplyDetailsActivity.deletedPdf = 1;
										}else if(dbox.contains("pdf_2")){
											ReplyDetailsActivity.deletedPdf = 2;
										}else if(dbox.contains("ppt_1")){
											ReplyDetailsActivity.deletedPpt = 1;
										}else if(dbox.contains("ppt_2")){
											ReplyDetailsActivity.deletedPpt = 2;
										}else if(dbox.contains("xls_1")){
											ReplyDetailsActivity.deletedXls = 1;
										}else if(dbox.contains("xls_2")){
											ReplyDetailsActivity.deletedXls = 2;
										}else if(dbox.contains("ai_1")){
											ReplyDetailsActivity.deletedAi = 1;
										}else if(dbox.contains("ai_2")){
											ReplyDetailsActivity.deletedAi = 2;
										}else if(dbox.contains("eps_1")){
											ReplyDetailsActivity.deletedEps = 1;
										}else if(dbox.contains("eps_2")){
											ReplyDetailsActivity.deletedEps = 2;
										}else if(dbox.contains("img_1")){
											ReplyDetailsActivity.deletedImg = 1;
										}else if(dbox.contains("img_2")){
											ReplyDetailsActivity.deletedImg = 2;
										}else if(dbox.contains("vid_1")){
											ReplyDetailsActivity.deletedVid = 1;
										}else if(dbox.contains("vid_2")){
											ReplyDetailsActivity.deletedVid = 2;
										}

										// Removes by index, so this must still be the entry whose
										// ID was used above.
										ReplyDetailsActivity.attachmentDatas.remove(position);
										// Rebinding every row of that adapter also refreshes the
										// positions captured by the open and close listeners.
										ReplyDetailsActivity.mAttachmentAdapter.notifyDataSetChanged();
									}
								})
						.setNegativeButton(mContext.getResources().getString(R.string.no),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								}).show();
			}
		});
	}

	/**
	 * Binds an image-type row. On API 30 and above the thumbnail comes from thumbImgBitmap reading
	 * the item's content Uri; below it, compressImage decodes the file path and also writes a
	 * scaled JPEG copy.
	 */
	private void attachmentImage(ViewHolder holder, final int position, AddAttachmentData mAddAttachmentData){
		holder.attachmentImage.setImageBitmap(null);
		Bitmap myBitmap = null;
		String filename = ReplyDetailsActivity.mAttachmentNames.get(ReplyDetailsActivity.attachmentDatas.get(position)
				.getmID());
		try {

			holder.nameText.setText(filename);
			holder.imgSizeText.setText(ReplyDetailsActivity.attachmentDatas.get(position).getmFileSize());
			if (Build.VERSION.SDK_INT >= 30) {
				myBitmap = thumbImgBitmap(ReplyDetailsActivity.attachmentDatas.get(position)
						.getmFilePath());
				holder.attachmentImage.setImageBitmap(myBitmap);
			}else{
				holder.attachmentImage.setImageBitmap(compressImage(ReplyDetailsActivity.attachmentDatas.get(position)
						.getAttachmentFile()));
			}

		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Shown even when the thumbnail failed, so an image that cannot be previewed can still be
		// removed.
		holder.closeIV.setVisibility(View.VISIBLE);
		openAttachment(holder.mainLayout, position, mAddAttachmentData);
		Log.e("", "test gallery attachment:- ");
		holder.closeIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new AlertDialog.Builder(mContext)
						.setMessage(
								mContext.getResources().getString(
										R.string.delete_attachment_text))
						.setCancelable(false)
						.setPositiveButton(mContext.getResources().getString(R.string.yes),
								new DialogInterface.OnClickListener() {
									public void onClick( DialogInterface dialog,  int which) {
										ReplyDetailsActivity.offgoing--;
										ReplyDetailsActivity.ongoing--;
										Log.e("",
												"remove list" + String.valueOf(ReplyDetailsActivity.mAttachmentList
														.remove(ReplyDetailsActivity.attachmentDatas.get(position).getmID())));

										String removedName = ReplyDetailsActivity.mAttachmentNames.remove(ReplyDetailsActivity.attachmentDatas.get(position)
												.getmID());
										// Only img_1 and img_2 names change deletedImg; any other
										// name is still removed but sets no flag.
										if(removedName.contains("img_1")){
											ReplyDetailsActivity.deletedImg = 1;
										}else if(removedName.contains("img_2")){
											ReplyDetailsActivity.deletedImg = 2;
										}
										// Only the image delete path lowers baseIDCountNameImage;
										// the document and video paths leave it as is.
										ReplyDetailsActivity.baseIDCountNameImage--;
										ReplyDetailsActivity.attachmentDatas.remove(position);
										ReplyDetailsActivity.mAttachmentAdapter.notifyDataSetChanged();
									}
								})
						.setNegativeButton(mContext.getResources().getString(R.string.no),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								}).show();
			}
		});
	}

	/**
	 * Binds a video-type row with a ThumbnailUtils micro thumbnail; the name and close icon are
	 * shown through setVideoNameVisiblity, which also hides the progress bar.
	 */
	private void attachmentVideo(ViewHolder holder, final int position, AddAttachmentData mAddAttachmentData){
		holder.attachmentImage.setImageBitmap(null);
		String filename = ReplyDetailsActivity.mAttachmentNames.get(ReplyDetailsActivity.attachmentDatas.get(position)
				.getmID());
		try {

			holder.nameText.setText(filename);

			Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(ReplyDetailsActivity.attachmentDatas.get(position)
					.getAttachmentFile(), MediaStore.Video.Thumbnails.MICRO_KIND);
			holder.attachmentImage.setImageBitmap(bitmap);
			holder.imgSizeText.setText(ReplyDetailsActivity.attachmentDatas.get(position).getmFileSize());
			// Runs only if the steps above did not throw; otherwise the name, progress bar and
			// close icon keep their previous visibility.
			setVideoNameVisiblity(holder, true);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		openAttachment(holder.mainLayout, position, mAddAttachmentData);
		Log.e("", "test gallery attachment:- ");
		holder.closeIV.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				new AlertDialog.Builder(mContext)
						.setMessage(
								mContext.getResources().getString(
										R.string.delete_attachment_text))
						.setCancelable(false)
						.setPositiveButton(mContext.getResources().getString(R.string.yes),
								new DialogInterface.OnClickListener() {
									public void onClick( DialogInterface dialog,  int which) {
										ReplyDetailsActivity.offgoing--;
										ReplyDetailsActivity.ongoing--;
										Log.e("",
												"remove list" + String.valueOf(ReplyDetailsActivity.mAttachmentList
														.remove(ReplyDetailsActivity.attachmentDatas.get(position).getmID())));

										String removedName = ReplyDetailsActivity.mAttachmentNames.remove(ReplyDetailsActivity.attachmentDatas.get(position)
												.getmID());

										Log.e("",
												"remove name" + ReplyDetailsActivity.mAttachmentNames
														.remove(ReplyDetailsActivity.attachmentDatas.get(position).getmID()));
										// Only vid_1 and vid_2 names change deletedVid.
										if(removedName.contains("vid_1")){
											ReplyDetailsActivity.deletedVid = 1;
										}else if(removedName.contains("vid_2")){
											ReplyDetailsActivity.deletedVid = 2;
										}

										ReplyDetailsActivity.attachmentDatas.remove(position);
										// Only the video delete path sets blnImageAttach, after
										// the entry has been removed.
										ReplyDetailsActivity.blnImageAttach = true;
										ReplyDetailsActivity.mAttachmentAdapter.notifyDataSetChanged();
									}
								})
						.setNegativeButton(mContext.getResources().getString(R.string.no),
								new DialogInterface.OnClickListener() {
									public void onClick(DialogInterface dialog, int which) {
										dialog.cancel();
									}
								}).show();
			}
		});
	}

	/**
	 * true shows the name and close icon and hides the progress bar; false shows the bar, hides
	 * the close icon and makes the name INVISIBLE so it still holds its layout space.
	 */
	private void setVideoNameVisiblity(ViewHolder holder,boolean blnVisible) {
		if (blnVisible) {
			holder.nameText.setVisibility(View.VISIBLE);
			holder.progressBar.setVisibility(View.GONE);
			holder.closeIV.setVisibility(View.VISIBLE);
		} else {
			holder.progressBar.setVisibility(View.VISIBLE);
			holder.closeIV.setVisibility(View.GONE);
			holder.nameText.setVisibility(View.INVISIBLE);
		}
	}

	/**
	 * Open attachedfiles
	 * @param view
	 * @param position
	 */
	private void openAttachment(final View view, int position, final AddAttachmentData item) {
		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				PackageManager pm = mContext.getPackageManager();
				String filePath = null;
				if (Build.VERSION.SDK_INT >= 24) {
					filePath = item.getAttachmentFile();
				} else {
					filePath = "file://" + item.getAttachmentFile();
				}
				// A path with no dot gives an empty extension, which falls through every branch; a
				// null path gives null, whose first equalsIgnoreCase throws into the catch below.
				String extension = FilenameUtils.getExtension(filePath);
				String type = null;
				try {
					if (extension != null) {
						MimeTypeMap myMime = MimeTypeMap.getSingleton();
						type = myMime.getMimeTypeFromExtension(extension);
						// Unknown extensions still get a wildcard type so resolveActivity can
						// match a generic handler.
						if (type == null)
							type = "application/*";
					}

					if (extension.equalsIgnoreCase("doc") || extension.equalsIgnoreCase("docx")
							|| extension.equalsIgnoreCase("ppt") || extension.equalsIgnoreCase("pptx")
							|| extension.equalsIgnoreCase("xls") || extension.equalsIgnoreCase("xlsx")
							|| extension.equalsIgnoreCase("pdf") || extension.equalsIgnoreCase("one")
							|| extension.equalsIgnoreCase("ai") || extension.equalsIgnoreCase("eps")) {
						if (extension != null) {
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							intent.setDataAndType(Uri.parse(filePath), type);
							// resolveActivity guards startActivity, so a device with no matching
							// viewer only logs instead of throwing ActivityNotFoundException.
							if (intent.resolveActivity(pm) != null) {
								mContext.startActivity(intent);
							} else {
								Log.e("", "No Intent available to handle action");
							}
						}
					} else if (extension.equalsIgnoreCase("jpg") || extension.equalsIgnoreCase("jpeg")
							|| extension.equalsIgnoreCase("gif") || extension.equalsIgnoreCase("png")
							|| extension.equalsIgnoreCase("bmp") || extension.equalsIgnoreCase("tif")
							|| extension.equalsIgnoreCase("tiff")) {
						// Images whose via value is "ChoosePhoto" resolve the stored path through
						// FileUtils.getFile and are always sent as image/jpg, whatever the real
						// extension; a null via throws into the outer catch.
						if (item.getVia().equalsIgnoreCase("ChoosePhoto")) {
							try {
								File file = FileUtils.getFile(mContext, item.getmFilePath());
								Intent intent = new Intent(Intent.ACTION_VIEW);
								// NEW_TASK lets startActivity work from a non-Activity context;
								// this branch has no resolveActivity check, so a missing viewer
								// throws and is caught just below.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
									Uri photoURI = FileProvider.getUriForFile(mContext,
											"com.syvonex.provider",
											file);
									intent.setDataAndType(photoURI, "image/jpg");
									intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								} else {
									intent.setDataAndType(Uri.fromFile(file), "image/jpg");
								}
								mContext.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							if (extension != null) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
								// From API 31 the stored content Uri is used as is; on API 29 and
								// 30 the file path is wrapped in a FileProvider Uri, and below 29
								// the parsed path from above is sent unchanged.
								if (Build.VERSION.SDK_INT >= 31) {
									intent.setDataAndType(item.getmFilePath(), type);
								}else{
									intent.setDataAndType(Uri.parse(filePath), type);
									if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
										File attachmentFile = new File(filePath);
										Uri contentUri = Build.VERSION.SDK_INT >= 24 ?
												FileProvider.getUriForFile(mContext, "com.syvonex.provider", attachmentFile) : Uri.fromFile(attachmentFile);
										intent.setDataAndType(contentUri, type) .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

									}
								}
								if (intent.resolveActivity(pm) != null) {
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
							Intent intent = new Intent();
							intent.setAction(Intent.ACTION_VIEW);
							intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
							intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
							intent.setDataAndType(Uri.parse(filePath), type);
							if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
								// Same API 29 and above conversion as for images; audio has no API
								// 31 branch, so it always goes through the file path.
								File attachmentFile = new File(filePath);
								Uri contentUri = Build.VERSION.SDK_INT >= 24 ?
										FileProvider.getUriForFile(mContext, "com.syvonex.provider", attachmentFile) : Uri.fromFile(attachmentFile);
								intent.setDataAndType(contentUri, type) .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

							}
							if (intent.resolveActivity(pm) != null) {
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
						// Videos marked "TakeVideo" follow the same FileProvider route as chosen
						// photos but keep the MIME type from the extension map.
						if (item.getVia().equalsIgnoreCase("TakeVideo")) {
							try {
								File file = FileUtils.getFile(mContext, item.getmFilePath());
								Intent intent = new Intent(Intent.ACTION_VIEW);
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
								if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.N) {
									Uri photoURI = FileProvider.getUriForFile(mContext,
											"com.syvonex.provider",
											file);
									intent.setDataAndType(photoURI, type);
									intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								} else {
									intent.setDataAndType(Uri.fromFile(file), type);
								}
								mContext.startActivity(intent);
							} catch (Exception e) {
								e.printStackTrace();
							}
						} else {
							if (extension != null) {
								Intent intent = new Intent();
								intent.setAction(Intent.ACTION_VIEW);
								intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
								intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
								intent.setDataAndType(Uri.parse(filePath), type);
								if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
									File attachmentFile = new File(filePath);
									Uri contentUri = Build.VERSION.SDK_INT >= 24 ?
											FileProvider.getUriForFile(mContext, "com.syvonex.provider", attachmentFile) : Uri.fromFile(attachmentFile);
									intent.setDataAndType(contentUri, type) .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

								}
								if (intent.resolveActivity(pm) != null) {
									mContext.startActivity(intent);
								} else {
									Log.e("", "No Intent available to handle action");
								}
							}
						}
					} else if (extension.equalsIgnoreCase("zip") || extension.equalsIgnoreCase("rar")
							|| extension.equalsIgnoreCase("rtf") || extension.equalsIgnoreCase("txt")) {
						// These formats are recognised but refused; extensions in no list get no
						// feedback at all.
						Toast.makeText(mContext, mContext.getResources().getString(R.string.this_file_is_not_supported),
								Toast.LENGTH_SHORT).show();
					}
				} catch (Exception e) {
					// Any failure while building or starting the intent is printed and the click
					// is otherwise ignored.
					e.printStackTrace();
				}
			}
		});
	}


	/**
	 * Decodes an image file into a bitmap that fits within 612 by 816 with its aspect ratio kept,
	 * applies the EXIF rotation, saves a quality-80 JPEG to a new path from getFilename and
	 * returns the rotated bitmap. Every call writes a new file.
	 */
	public Bitmap compressImage(String imageUri) {
		String filePath = imageUri;
		Bitmap scaledBitmap = null;
		BitmapFactory.Options options = new BitmapFactory.Options();
		// Bounds-only pass: decodeFile fills outWidth and outHeight without allocating pixels and
		// returns null, so bmp is reassigned later.
		options.inJustDecodeBounds = true;
		Bitmap bmp = BitmapFactory.decodeFile(filePath, options);

		int actualHeight = options.outHeight;
		int actualWidth = options.outWidth;
		float imgRatio = (float) actualWidth / (float) actualHeight;
		float maxRatio = 612.0f / 816.0f;

		// Worked cases: 4000x3000 has ratio 1.33, above 0.75, so width becomes 612 and height
		// (int)(0.153*3000)=459. 1000x2000 has ratio 0.5, so height becomes 816 and width 408.
		// 3000x4000 matches 0.75 exactly and becomes 612x816. Images already inside the box keep
		// their size.
		if (actualHeight > 816.0f || actualWidth > 612.0f) {
			if (imgRatio < maxRatio) {
				imgRatio = 816.0f / actualHeight;
				actualWidth = (int) (imgRatio * actualWidth);
				actualHeight = (int) 816.0f;
			} else if (imgRatio > maxRatio) {
				imgRatio = 612.0f / actualWidth;
				actualHeight = (int) (imgRatio * actualHeight);
				actualWidth = (int) 612.0f;
			} else {
				actualHeight = (int) 816.0f;
				actualWidth = (int) 612.0f;
			}
		}

		// The sample size lets the real decode load a reduced bitmap before the exact scaling
		// below; this pass needs inJustDecodeBounds false to get pixels.
		options.inSampleSize = Utils.calculateInSampleSize(options, actualWidth, actualHeight);
		options.inJustDecodeBounds = false;

		options.inDither = false;
		options.inPurgeable = true;
		options.inInputShareable = true;
		// Gives the decoder a 16 KB scratch buffer.
		options.inTempStorage = new byte[16 * 1024];

		try {
			bmp = BitmapFactory.decodeFile(filePath, options);
		} catch (OutOfMemoryError exception) {
			// An OutOfMemoryError leaves bmp unset for this pass, so drawBitmap below throws to
			// the caller.
			exception.printStackTrace();
		}
		try {
			// An unreadable file leaves the sizes at -1, so this call throws
			// IllegalArgumentException, which only the caller catches.
			scaledBitmap = Bitmap.createBitmap(actualWidth, actualHeight,
					Bitmap.Config.ARGB_8888);
		} catch (OutOfMemoryError exception) {
			exception.printStackTrace();
		}

		// After the sampled decode, outWidth and outHeight hold the decoded size, so these ratios
		// stretch the sampled bitmap onto the exact target; drawing it centred and scaling about
		// the centre makes it fill the canvas.
		float ratioX = actualWidth / (float) options.outWidth;
		float ratioY = actualHeight / (float) options.outHeight;
		float middleX = actualWidth / 2.0f;
		float middleY = actualHeight / 2.0f;

		Matrix scaleMatrix = new Matrix();
		scaleMatrix.setScale(ratioX, ratioY, middleX, middleY);

		Canvas canvas = new Canvas(scaledBitmap);
		canvas.setMatrix(scaleMatrix);
		canvas.drawBitmap(bmp, middleX - bmp.getWidth() / 2,
				middleY - bmp.getHeight() / 2, new Paint(Paint.FILTER_BITMAP_FLAG));

		ExifInterface exif;
		try {
			exif = new ExifInterface(filePath);

			int orientation = exif.getAttributeInt(
					ExifInterface.TAG_ORIENTATION, 0);
			Log.d("EXIF", "Exif: " + orientation);
			Matrix matrix = new Matrix();
			// EXIF orientations 6, 3 and 8 need 90, 180 and 270 degree clockwise turns; any other
			// value, including the default 0 when the tag is absent, leaves the matrix as
			// identity.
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
			// Creates a rotated copy; for 90 and 270 the width and height swap, so a 612x459
			// bitmap becomes 459x612.
			scaledBitmap = Bitmap.createBitmap(scaledBitmap, 0, 0,
					scaledBitmap.getWidth(), scaledBitmap.getHeight(), matrix,
					true);

		} catch (IOException e) {
			e.printStackTrace();
		}
		// The saved file is a side output; callers in this adapter use only the returned bitmap.
		String path = getFilename();
		try (FileOutputStream out = new FileOutputStream(path)) {
			scaledBitmap.compress(Bitmap.CompressFormat.JPEG, 80, out);
		} catch (IOException e1) {
			e1.printStackTrace();
		}
		return scaledBitmap;
	}

	/**
	 * Builds a path in a fixed Images folder under the external storage root, creating the folders
	 * on first use. Names are the current time in milliseconds, so two calls within the same
	 * millisecond share a path and the later write replaces the earlier one.
	 */
	public String getFilename() {
		File file = new File(Environment.getExternalStorageDirectory()
				.getPath(), "Let'sTalk/Images");
		if (!file.exists()) {
			file.mkdirs();
		}
		return file.getAbsolutePath() + "/" + System
				.currentTimeMillis() + ".jpg";
	}

	//to get thumnail bitmap
	private Bitmap thumbImgBitmap(Uri uri) {
		// Decodes in two passes: bounds first, then pixels with the sample size
		// Utils.calculateInSampleSize picks for a 100x100 request. Each pass opens a fresh stream
		// because the first one has been read and cannot be rewound. An IOException returns
		// whatever was decoded so far, possibly null.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		Bitmap bmp = null;
		try {
			try (InputStream in = mContext.getContentResolver().openInputStream(uri)) {
				BitmapFactory.decodeStream(in, null, options);
			}

			options.inSampleSize = Utils.calculateInSampleSize(options,
					100, 100);
			options.inJustDecodeBounds = false;
			try (InputStream in = mContext.getContentResolver().openInputStream(uri)) {
				bmp = BitmapFactory.decodeStream(in, null, options);
			}
			try (AssetFileDescriptor fd = mContext.getApplicationContext()
					.getContentResolver().openAssetFileDescriptor(uri, "r")) {
				fd.getLength();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bmp;
	}
	/**
	 * Return the click of list item
	 *
	 */
	public interface ItemListener {
		/**
		 * Called with the row's bound item when the row itself is clicked.
		 */
		void onItemClick(AddAttachmentData mAddAttachmentData);
	}

}
