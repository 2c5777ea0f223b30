/*
 * Implements one reusable dialog whose layout holds several panels, and the Type passed at
 * construction decides which panel appears and which view ids the text setters write to. Callers
 * construct it and call createDialog, which hides the known panels and reveals the one for the
 * type. They then fill it through the setters, which mostly check the type and do nothing for
 * other types. Button taps go through onClick, which forwards them to the single stored
 * mClickListener and then dismisses. The LIST type shows the items array through the inner
 * adapter.
 */
package com.galbeRen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.controls.EditTextPlus;
import com.syvonex.R;
import com.ui.account.LoginActivity;
import com.utils.BaseActivity;
import com.utils.Utils;

public class CustomDialog extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener, View.OnTouchListener, View.OnLongClickListener {
	
	public enum Type {SPLASH_POP, PROGRESS,MESSAGE,LIST,TitleMesg,TitleNoMesg,EmailResend,EmailVerified,EmailSend,LetsTalkIdError,SentPop,VALIDATION_POP}
	DialogInterface.OnClickListener clickListener;
	Type type;
	String message="";
	String msg = "";
	boolean isShare;
	AdapterView.OnItemClickListener mOnItemClickListener = null;
	String mTitle = "";
	String inputText = "";
	int flag = 0;
	String items[] = {};
	Context mContext = null;
	View.OnClickListener mClickListener;
	CustomeAdapter mAdapter = null;
	View.OnTouchListener monOnTouchListener;

	View.OnLongClickListener monLongClickListener;
	
	/**
	 * Hides the title view at once, so the layout passed in must contain custom_textViewPlus_title
	 * or the cast call fails with a null view; setTitleText shows it again later.
	 */
	public CustomDialog(Context context, Type mType, int layout) {
		
		super(context);
		mContext=context;
		// The no-title feature has to be requested before setContentView, since Android rejects
		// window features once content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layout);
		setCanceledOnTouchOutside(false);
		type = mType;
		((TextView)findViewById(R.id.custom_textViewPlus_title)).setVisibility(View.GONE);
		// A transparent window background lets the layout's own shapes and margins show instead of
		// the default dialog frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
	}
	/**
	 * Unlike the first constructor, this one leaves the title view as the layout declares it.
	 */
	public CustomDialog(Context context,String message, Type mType, int layout) {
		
		super(context);
		mContext=context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		
		setContentView(layout);
		setCanceledOnTouchOutside(false);
		type = mType;

		getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		
		
	}
	/**
	 * If createDialog has not built the adapter yet, only the array is swapped, and the adapter
	 * made later reads whatever items holds then.
	 */
	public void setItems(String[] data) {
		items = data;
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener mClick) {
		mOnItemClickListener = mClick;
	}
	/**
	 * Writes the same text into both the title and the sub-text view of the type's panel, for
	 * TitleMesg, MESSAGE and SPLASH_POP only; other types ignore the call.
	 */
	public void setDefaultText(String mesg)
	{
		if(Type.TitleMesg == type)
		{
			((TextView)findViewById(R.id.custom_textViewPlus_title)).setText(mesg);
			((TextView)findViewById(R.id.custom_textViewPlus_sub_text)).setText(mesg);
		}
		else if(Type.MESSAGE == type)
		{
			((TextView)findViewById(R.id.custom_textViewPlus_msgpop_title)).setText(mesg);
			((TextView)findViewById(R.id.custom_textViewPlus_msgpop_subtext_mesg)).setText(mesg);
		}
		else if(Type.SPLASH_POP == type)
		{
			((TextView)findViewById(R.id.custom_splash_textViewPlus_title)).setText(mesg);
			((TextView)findViewById(R.id.custom_splash_textViewPlus_sub_text)).setText(mesg);
		}

	}

	/**
	 * Must run after construction and before the setters matter, because it first hides these
	 * panels and then reveals only the one matching type.
	 */
	public void createDialog() {
		findViewById(R.id.custom_relative_mesgpop).setVisibility(View.GONE);
		findViewById(R.id.custom_linear_progress).setVisibility(View.GONE);
		findViewById(R.id.custom_dialog_linearlayout_list).setVisibility(
				View.GONE);
		findViewById(R.id.custom_emaildialog_resend).setVisibility(View.GONE);
		findViewById(R.id.custom_emaildialog_send).setVisibility(View.GONE);
		findViewById(R.id.letstalkid_error_msg_main_layout).setVisibility(View.GONE);
		findViewById(R.id.custom_relative_notitle_popup).setVisibility(View.GONE);
		findViewById(R.id.custom_splash_relative_popup_splash).setVisibility(View.GONE);
		
				switch (type) {
		
				// A new adapter is built on every call, and the dialog itself becomes the list's
				// item listener, so onItemClick forwards the tap and closes the dialog.
				case LIST:
					setCanceledOnTouchOutside(false);
					findViewById(R.id.custom_dialog_linearlayout_list)
							.setVisibility(View.VISIBLE);
					 mAdapter = new CustomeAdapter();
					((ListView) findViewById(R.id.custom_dialog_listview_list))
							.setAdapter(mAdapter);
					((ListView) findViewById(R.id.custom_dialog_listview_list))
							.setOnItemClickListener(this);
					break;
		
				case PROGRESS:
					findViewById(R.id.custom_linear_progress).setVisibility(
							View.VISIBLE);
					// PROGRESS is the only type that also blocks the back key, so the caller has
					// to dismiss it.
					setCancelable(false);
					setCanceledOnTouchOutside(false);
					break;
				case MESSAGE:
					findViewById(R.id.custom_relative_mesgpop).setVisibility(
							View.VISIBLE);
					setCanceledOnTouchOutside(false);
					break;
				case EmailResend:
					findViewById(R.id.custom_emaildialog_resend).setVisibility(
							View.VISIBLE);
					setCanceledOnTouchOutside(false);
					break;
				case EmailSend:
					findViewById(R.id.custom_emaildialog_send).setVisibility(
							View.VISIBLE);
					// Making the e-mail field focusable in touch mode lets a tap give it focus,
					// which triggers the keyboard listener below.
					findViewById(R.id.custom_emaildialog_send_edit).setFocusable(true);
					findViewById(R.id.custom_emaildialog_send_edit).setFocusableInTouchMode(true);
					((EditTextPlus) findViewById(R.id.custom_emaildialog_send_edit)).setCursorVisible(true);
					setCanceledOnTouchOutside(false);
					findViewById(R.id.custom_emaildialog_send_edit).setOnFocusChangeListener(new View.OnFocusChangeListener() {
						@Override
						public void onFocusChange(View v, boolean hasFocus) {
							// Show the keyboard while the e-mail field has focus, hide it otherwise
							if (hasFocus) {
								getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
							}else{
								getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
							}
						}
					});
					break;
				case LetsTalkIdError:
					findViewById(R.id.letstalkid_error_msg_main_layout).setVisibility(
							View.VISIBLE);
					setCanceledOnTouchOutside(false);
					break;
					case TitleMesg:
					findViewById(R.id.custom_relative_popup).setVisibility(
							View.VISIBLE);
					setCanceledOnTouchOutside(false);
					break;
					case TitleNoMesg:
					findViewById(R.id.custom_relative_notitle_popup).setVisibility(
							View.VISIBLE);
					setCanceledOnTouchOutside(false);
					break;
				case SPLASH_POP:
					findViewById(R.id.custom_splash_relative_popup_splash).setVisibility(
							View.VISIBLE);
					setCanceledOnTouchOutside(false);
					break;
				case VALIDATION_POP:
					findViewById(R.id.cancelValidation_Pop).setVisibility(
							View.VISIBLE);
					findViewById(R.id.alertValidationMSG_layout).setVisibility(
							View.VISIBLE);
					findViewById(R.id.custom_alert_reset_text).setVisibility(View.GONE);
					findViewById(R.id.opacity_alert_reset_text).setVisibility(View.GONE);
					// VALIDATION_POP is the only type that may be closed by touching outside the
					// dialog.
					setCanceledOnTouchOutside(true);
					break;
					default:
					break;
				}
			}
		

	/**
	 * Replaces only the sub-text, leaving any title set by setDefaultText untouched; types other
	 * than the three checked ignore it.
	 */
	public void setSubtext(String msg)
	{
		if(Type.TitleMesg == type)
		{
			((TextView) findViewById(R.id.custom_textViewPlus_sub_text)).setText(msg);			
		}
		else if(Type.MESSAGE == type)
		{
			((TextView) findViewById(R.id.custom_textViewPlus_msgpop_subtext_mesg)).setText(msg);
		}
		else if(Type.SPLASH_POP == type)
		{
			((TextView) findViewById(R.id.custom_splash_textViewPlus_sub_text)).setText(msg);
		}
		
		
	}
/**
 * Has no type check, so it works for any layout that holds the no-title sub-text view.
 */
public void setNoTitleSubtext(String msg)
{
	((TextView) findViewById(R.id.custom_textViewPlus_notitle_sub_text)).setText(msg);			

	
}
	/**
	 * TitleMesg and MESSAGE both reveal the shared custom_view_seperator, while SPLASH_POP uses
	 * its own separator.
	 */
	public void setTitleText(String mTitle, int color) {
		if(Type.TitleMesg == type)
		{
			TextView tvTitle=(TextView) findViewById(R.id.custom_textViewPlus_title);
			tvTitle.setText(mTitle);
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setTextColor(color);
			findViewById(R.id.custom_view_seperator).setVisibility(View.VISIBLE);
		}
		else if(Type.MESSAGE == type)
		{
			TextView tvTitle=(TextView) findViewById(R.id.custom_textViewPlus_msgpop_title);
			tvTitle.setText(mTitle);
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setTextColor(color);
			findViewById(R.id.custom_view_seperator).setVisibility(View.VISIBLE);
		}
		else if(Type.SPLASH_POP == type)
		{
			TextView tvTitle=(TextView) findViewById(R.id.custom_splash_textViewPlus_title);
			tvTitle.setText(mTitle);
			tvTitle.setVisibility(View.VISIBLE);
			tvTitle.setTextColor(color);
			findViewById(R.id.custom_splash_view_seperator).setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Only SPLASH_POP responds, and the hidden OK text is made visible here.
	 */
	public void setOKText(String msg, int color)
	{
		if(Type.SPLASH_POP == type)
		{
			TextView txtOk=(TextView) findViewById(R.id.custom_splash_text_ok);
			txtOk.setText(msg);
			txtOk.setVisibility(View.VISIBLE);
			txtOk.setTextColor(color);
			
		}
	}
	public void setCancelText(String msg, int color) {
		if(Type.SPLASH_POP == type)
		{
			TextView txtCancel=(TextView) findViewById(R.id.custom_splash_text_cancel);
			txtCancel.setText(msg);
			txtCancel.setVisibility(View.VISIBLE);
			txtCancel.setTextColor(color);
		}
	}
	
	/**
	 * The view id comes from the caller, and the tap only reaches the listener if that id is one
	 * of the cases in onClick; any other id falls to the default and neither forwards nor
	 * dismisses.
	 */
	public void setbuttonok(String buttonText, View.OnClickListener listener,
			int buuttonId,boolean isBlue) {
		TextView button=(TextView) findViewById(buuttonId);
		button.setText(buttonText);
		if (isBlue) {
			button.setBackgroundColor(mContext.getResources().getColor(R.color.dark_blue));
		}

		// A null listener keeps the one stored before, so an earlier setter's listener also serves
		// this button.
		if (listener != null) {
			mClickListener = listener;
		}
		button.setOnClickListener(this);
		button.setText(buttonText);

	}
	/**
	 * Only the alpha changes, to 1.0 or 0.5; the view still receives clicks.
	 */
	public void setEnable(boolean isEnable,int id)
	{
		TextView button=(TextView) findViewById(id);
		if(isEnable){
			button.setAlpha(1.0f);

		}
		else
			button.setAlpha(0.5f);

	}
	/**
	 * Taps land in the custom_btn_ok case of onClick, whose no-listener path goes to the login
	 * screen.
	 */
	public void setPositiveButton(String buttonText, View.OnClickListener listener) {
		Button button=(Button) findViewById(R.id.custom_btn_ok);
		button.setBackgroundColor(mContext.getResources().getColor(R.color.dark_blue));

		// Example: setNegativeButton("No", l) then setPositiveButton("Yes", null) leaves l stored,
		// so l receives the OK tap too.
		if (listener != null) {
			mClickListener = listener;
		}
		button.setOnClickListener(this);
		button.setText(buttonText);
		button.setVisibility(View.VISIBLE);
	}

	/**
	 * Shares the single stored listener with setPositiveButton and setbuttonok.
	 */
	public void setNegativeButton(String buttonText, View.OnClickListener listener) {
		Button button=(Button) findViewById(R.id.custom_btn_cancel);
		button.setBackgroundColor(mContext.getResources().getColor(R.color.dark_blue));

		if (listener != null) {
			mClickListener = listener;
		}
		button.setOnClickListener(this);
		button.setText(buttonText);
		button.setVisibility(View.VISIBLE);
	}

	

	@Override
	public void onClick(View v) {
		// Each id listed before the first break forwards to the listener when there is one and
		// then always dismisses.
		switch (v.getId()) {
		case R.id.custom_btn_cancel:
		case R.id.custom_text_ok:
		case R.id.custom_text_notitle_ok:
		case R.id.custom_emaildialog_resend_btnresend:
		case R.id.custom_emaildialog_send_btnsend:
		case R.id.custom_emaildialog_resend_close:
		case R.id.custom_emaildialog_send_close:
		case R.id.custom_text_list_cancel:
		case R.id.error_msg_text_try_again:
			if (mClickListener != null){

				mClickListener.onClick(v);
			}
			dismiss();
			break;
		// With no listener set, mContext must be an Activity here, or the casts below throw.
		case R.id.custom_btn_ok:
			// The caller's listener takes the tap; with none set, close the open screens and go
			// back to the login screen
			if (mClickListener != null) {
				mClickListener.onClick(v);
				dismiss();
				break;
			}
			// The first pass calls clear(), so the loop ends after at most one pass whatever the
			// starting size.
			for (int i = 0; i< BaseActivity.mCurrentActivity.size(); i++) {
				BaseActivity.mCurrentActivity.remove(CustomDialog.this);
				BaseActivity.mCurrentActivity.clear();
				((Activity)mContext).finish();
			}
			((Activity)mContext).finishAffinity();
			// CLEAR_TOP with NEW_TASK starts login as a fresh task after finishAffinity has closed
			// this task's activities.
			Intent intent = new Intent(mContext, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			((Activity)mContext).finish();
			dismiss();
			break;
			
		default:
			break;
		}
		}
	
	/**
	 * Builds one centred black row per entry of items, with fixed padding and a text size chosen
	 * by screen density.
	 */
	class CustomeAdapter extends BaseAdapter {
		
		int textSize = 0;
		int padding = 0;
		CustomeAdapter() {
			
			padding = dipToPix(mContext.getResources(), 10);
			// At density 3.0 or more, 5 dip is used so rows stay small: 5 × 3.0 gives 15, and at
			// density 2.0, 10 × 2.0 gives 20.
			if (Utils.density(mContext) == 3.0 || Utils.density(mContext) > 3.0) {
				textSize = dipToPix(mContext.getResources(), 5);
			}
			else{
				textSize = dipToPix(mContext.getResources(), 10);
			}
			
		}

		/**
		 * The pixel value is truncated, not rounded: 10 dip at density 2.625 is 26.25 and becomes
		 * 26.
		 */
		int dipToPix(Resources resources, float dips) {		
			
			return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
					dips, resources.getDisplayMetrics());
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new TextView is made on every call instead of reusing convertView, and the font is
			// loaded from assets each time.
			TextView textView = new TextView(mContext);
			textView.setText(items[position]);
			textView.setPadding(padding / 2, padding, padding / 2, padding);
			// setTextSize takes scaled pixels here, so the pixel number from dipToPix is applied
			// as sp; for example, 15 becomes 15 sp.
			textView.setTextSize(textSize);
			textView.setGravity(Gravity.CENTER);
			textView.setTextColor(Color.BLACK);
			textView.setTypeface(Typeface.createFromAsset(mContext.getResources().getAssets(),
					"fonts/montserrat_regular.ttf"));
			return textView;
		}

		@Override
		public int getCount() {
			
			return items.length;
		}

		/**
		 * Returns null and 0, so item listeners must use the position as an index into items.
		 */
		@Override
		public Object getItem(int position) {
			
			return null;
		}

		@Override
		public long getItemId(int position) {
			
			return 0;
		}
	}
	/**
	 * The stored DialogInterface listener is cast, which throws unless the object also implements
	 * View.OnClickListener.
	 */
	public void setClosePop(){
		if(clickListener!=null)
			this.mClickListener = (View.OnClickListener) this.clickListener;

		// Each of these views must exist in the layout, or the call fails on a null view.
		findViewById(R.id.custom_emaildialog_resend_btnresend).setOnClickListener(this);
		findViewById(R.id.custom_emaildialog_resend_clickhere).setOnClickListener(this);
		findViewById(R.id.custom_emaildialog_resend_close).setOnClickListener(this);
		findViewById(R.id.custom_emaildialog_send_btnsend).setOnClickListener(this);
		findViewById(R.id.custom_emaildialog_send_close).setOnClickListener(this);
		findViewById(R.id.error_msg_text_try_again).setOnClickListener(this);

	}

	
	/**
	 * The caller's listener runs before dismiss, so it still sees the list in its parent.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if (mOnItemClickListener != null) {
			mOnItemClickListener.onItemClick(parent, view, position, id);
		}
		dismiss();
	}
	/**
	 * Returning false leaves the touch unconsumed, so normal handling continues.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		
		return false;
	}


	@Override
	public boolean onLongClick(View v) {
		return false;
	}


}
