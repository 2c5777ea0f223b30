/*
 * One dialog class serves many popup kinds from a single layout. The Type given to the constructor
 * decides which section createDialog shows after hiding the others. Callers construct it, call
 * createDialog, then fill in texts and buttons through setters whose target views also depend on
 * the type. Button taps and list picks come back to the dialog itself, which passes them to one
 * stored listener and then dismisses. With no listener set, the confirm button instead ends the
 * current activity and opens the login screen.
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
import android.util.DisplayMetrics;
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

public class AppUpdateDialog extends Dialog implements View.OnClickListener,
		AdapterView.OnItemClickListener, View.OnTouchListener, View.OnLongClickListener {

	Context mContext = null;
	DialogInterface.OnClickListener clickListener;
	/**
	 * A single listener is shared by every button. Each setter given a non-null listener replaces
	 * it, so the last one set handles taps on all buttons that route through onClick.
	 */
	View.OnClickListener mClickListener;
	View.OnLongClickListener monLongClickListener;
	View.OnTouchListener monOnTouchListener;
	AdapterView.OnItemClickListener mOnItemClickListener = null;
	String mTitle = "", inputText = "", message = "";
	Type type;
	/**
	 * Starts as an empty array, so a list built before setItems shows no rows.
	 */
	String[] items = {};
	int flag = 0;
	String msg = "";

	/**
	 * Stays null until createDialog builds it for the LIST type. setItems checks for this before
	 * refreshing.
	 */
	CustomeAdapter mAdapter = null;
	boolean isShare;
	/**
	 * requestWindowFeature has to come before setContentView, and setContentView has to come
	 * before any findViewById. The title view starts hidden, and setTitleText reveals it.
	 */
	public AppUpdateDialog(Context context, Type type, int layoutResourceId) {
		super(context);

		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutResourceId);
		setCanceledOnTouchOutside(false);
		this.type = type;
		((TextView) findViewById(R.id.custom_textViewPlus_title))
				.setVisibility(View.GONE);
		// A fully transparent colour, so only the layout's own background is drawn in place of
		// the default dialog frame.
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Same setup as the other constructor, except it leaves the title view as the layout declares
	 * it.
	 */
	public AppUpdateDialog(Context context, String title, Type type, int layoutResourceId) {
		super(context);
		mContext = context;
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(layoutResourceId);
		setCanceledOnTouchOutside(false);
		this.type = type;
		getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
	}



	/**
	 * Each value picks one layout section in createDialog. EmailVerified, TitleMesg's sibling
	 * kinds aside, EmailVerified and SentPop have no case there, so every section createDialog hid
	 * stays hidden.
	 */
	public enum Type {
		SPLASH_POP,PROGRESS, MESSAGE, LIST, TitleMesg,TitleNoMesg, EmailResend, EmailVerified, EmailSend, LetsTalkIdError,SentPop,VALIDATION_POP
	};

	/**
	 * Builds each row as a new centred black TextView and does not reuse convertView. Padding and
	 * text size are computed once from screen density.
	 */
	class CustomeAdapter extends BaseAdapter {
		int textSize = 0;
		int padding = 0;

		CustomeAdapter() {
			padding = dipToPix(mContext.getResources(), 10);
			// At density 3.0 or above, the size is 5 dip, which is 15 px at density 3. Below that
			// it is 10 dip, which is 20 px at density 2. Padding is 10 dip, which is 30 px at
			// density 3, so each row gets 15 px on the sides and 30 px above and below.
			if (Utils.density(mContext) == 3f
					|| Utils.density(mContext) > 3f) {
				textSize = dipToPix(mContext.getResources(), 5);
			} else {
				textSize = dipToPix(mContext.getResources(), 10);
			}
		}

		/**
		 * Pixels equal dip times density, and the int cast drops the fraction. At density 1.5, 5
		 * dip gives 7.5, stored as 7.
		 */
		int dipToPix(Resources resource, float dipValue) {
			DisplayMetrics metrics = resource.getDisplayMetrics();
			return (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, dipValue, metrics);
		}

		@Override
		public int getCount() {
			// Reads the outer items field at call time, so replacing the array through setItems
			// takes effect on the next refresh.
			return items.length;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@SuppressWarnings("deprecation")
		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			TextView tvItem = new TextView(mContext);
			tvItem.setText(items[position]);
			tvItem.setPadding(padding / 2, padding, padding / 2, padding);
			tvItem.setTextSize(textSize);
			tvItem.setGravity(Gravity.CENTER);
			tvItem.setTextColor(Color.BLACK);
			// The typeface is loaded from the app assets again for every row built.
			tvItem.setTypeface(Typeface.createFromAsset(mContext.getResources().getAssets(),
					"fonts/montserrat_regular.ttf"));
			return tvItem;
		}
	};

	/**
	 * Called before createDialog, this only stores the array, and the adapter built later reads
	 * it. Called after, it also makes the list redraw.
	 */
	public void setItems(String[] items) {
		this.items = items;
		if (mAdapter != null) {
			mAdapter.notifyDataSetChanged();
		}
	}

	public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
		mOnItemClickListener = listener;
	}

	/**
	 * Writes the same text into both the title and the subtext views for TitleMesg, MESSAGE and
	 * SPLASH_POP. Other types are left untouched.
	 */
	public void setDefaultText(String message) {
		if (Type.TitleMesg == type) {
			((TextView) findViewById(R.id.custom_textViewPlus_title))
					.setText(message);
			((TextView) findViewById(R.id.custom_textViewPlus_sub_text))
					.setText(message);
		} else if (Type.MESSAGE == type) {
			((TextView) findViewById(R.id.custom_textViewPlus_msgpop_title))
					.setText(message);
			((TextView) findViewById(R.id.custom_textViewPlus_msgpop_subtext_mesg))
					.setText(message);
		}else if (Type.SPLASH_POP == type) {
			((TextView) findViewById(R.id.custom_splash_textViewPlus_title))
					.setText(message);
			((TextView) findViewById(R.id.custom_splash_textViewPlus_sub_text))
					.setText(message);
		}
	}

	/**
	 * Hides every listed section first, so only the one chosen by type below is visible.
	 */
	public void createDialog() {
		findViewById(R.id.custom_relative_mesgpop).setVisibility(View.GONE);
		findViewById(R.id.custom_linear_progress).setVisibility(View.GONE);
		findViewById(R.id.custom_dialog_linearlayout_list).setVisibility(
				View.GONE);
		findViewById(R.id.custom_emaildialog_resend).setVisibility(View.GONE);
		findViewById(R.id.custom_emaildialog_send).setVisibility(View.GONE);
		findViewById(R.id.letstalkid_error_msg_main_layout).setVisibility(
				View.GONE);
		findViewById(R.id.custom_relative_notitle_popup).setVisibility(
				View.GONE);
		findViewById(R.id.custom_splash_relative_popup_splash).setVisibility(View.GONE);
		switch (type) {

			case LIST:

				setCanceledOnTouchOutside(false);
				findViewById(R.id.custom_dialog_linearlayout_list)
						.setVisibility(View.VISIBLE);
				// Row taps reach onItemClick on this dialog, which passes them on and dismisses.
				mAdapter = new CustomeAdapter();
				((ListView) findViewById(R.id.custom_dialog_listview_list))
						.setAdapter(mAdapter);
				((ListView) findViewById(R.id.custom_dialog_listview_list))
						.setOnItemClickListener(this);
				break;

			case PROGRESS:

				findViewById(R.id.custom_linear_progress).setVisibility(
						View.VISIBLE);

				// The only kind that also blocks cancelling with the back button, so the caller
				// has to dismiss it.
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
				// The send field is made focusable and gets a focus listener that controls the
				// soft keyboard.
				findViewById(R.id.custom_emaildialog_send_edit).setFocusable(
						true);
				findViewById(R.id.custom_emaildialog_send_edit)
						.setFocusableInTouchMode(true);
				((EditTextPlus) findViewById(R.id.custom_emaildialog_send_edit))
						.setCursorVisible(true);
				setCanceledOnTouchOutside(false);

				findViewById(R.id.custom_emaildialog_send_edit)
						.setOnFocusChangeListener(new View.OnFocusChangeListener() {

							@Override
							public void onFocusChange(View v, boolean hasFocus) {
								// The keyboard is forced visible while the field has focus and
								// forced hidden once focus leaves.
								if (hasFocus) {
									getWindow().setSoftInputMode(
											WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
								} else {
									getWindow().setSoftInputMode(
											WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
								}
							}
						});

				break;
			case LetsTalkIdError:

				findViewById(R.id.letstalkid_error_msg_main_layout)
						.setVisibility(View.VISIBLE);
				setCanceledOnTouchOutside(false);
				break;
			case TitleMesg:

				findViewById(R.id.custom_relative_popup).setVisibility(
						View.VISIBLE);
				setCanceledOnTouchOutside(false);
				break;
			case TitleNoMesg:
				findViewById(R.id.custom_relative_notitle_popup)
						.setVisibility(View.VISIBLE);

				setCanceledOnTouchOutside(false);
				break;
			case SPLASH_POP:
				findViewById(R.id.custom_splash_relative_popup_splash)
						.setVisibility(View.VISIBLE);
				setCanceledOnTouchOutside(false);
				break;

			case VALIDATION_POP:
				findViewById(R.id.cancelValidation_Pop)
						.setVisibility(View.VISIBLE);
				findViewById(R.id.alertValidationMSG_layout)
						.setVisibility(View.VISIBLE);
				findViewById(R.id.custom_alert_reset_text)
						.setVisibility(View.GONE);
				findViewById(R.id.opacity_alert_reset_text)
						.setVisibility(View.GONE);
				// The only type whose dialog closes on a tap outside it. It also hides both reset
				// texts in the alert section.
				setCanceledOnTouchOutside(true);
				break;
		}

	}

	/**
	 * Changes only the subtext, per type, and leaves the title as it is. Types other than the
	 * three checked are ignored.
	 */
	public void setSubtext(String mesg) {
		if (Type.TitleMesg == type) {

			((TextView) findViewById(R.id.custom_textViewPlus_sub_text))
					.setText(mesg);
		} else if (Type.MESSAGE == type) {

			((TextView) findViewById(R.id.custom_textViewPlus_msgpop_subtext_mesg))
					.setText(mesg);
		} else if (Type.SPLASH_POP == type) {

			((TextView) findViewById(R.id.custom_splash_textViewPlus_sub_text))
					.setText(mesg);
		}
	}

	/**
	 * Writes the subtext of the no-title section whatever the type is. It has a visible effect
	 * only when createDialog showed that section.
	 */
	public void setNoTitleSubtext(String mesg) {

		((TextView) findViewById(R.id.custom_textViewPlus_notitle_sub_text))
				.setText(mesg);

	}

	/**
	 * Shows the title view and its separator, hidden by the first constructor, and applies the
	 * colour. SPLASH_POP uses its own separator view.
	 */
	public void setTitleText(String message, int color) {
		if (Type.TitleMesg == type) {

			TextView tv = (TextView) (findViewById(R.id.custom_textViewPlus_title));
			tv.setText(message);
			tv.setVisibility(View.VISIBLE);
			tv.setTextColor(color);
			findViewById(R.id.custom_view_seperator).setVisibility(
					View.VISIBLE);
		} else if (Type.MESSAGE == type) {
			TextView tv = ((TextView) findViewById(R.id.custom_textViewPlus_msgpop_title));
			tv.setText(message);
			tv.setVisibility(View.VISIBLE);
			tv.setTextColor(color);
			findViewById(R.id.custom_view_seperator).setVisibility(
					View.VISIBLE);
		}else if (Type.SPLASH_POP == type) {

			TextView tv = (TextView) (findViewById(R.id.custom_splash_textViewPlus_title));
			tv.setText(message);
			tv.setVisibility(View.VISIBLE);
			tv.setTextColor(color);
			findViewById(R.id.custom_splash_view_seperator).setVisibility(
					View.VISIBLE);
		}
	}

	public void setbuttonok(String message, android.view.View.OnClickListener click, int id, boolean isBlue) {

		// Any TextView by id can serve as a button here. A tap does something only if the id is
		// one of the cases in onClick.
		TextView tv = (TextView) findViewById(id);
		tv.setText(message);
		if (isBlue)
			tv.setBackgroundColor(mContext.getResources().getColor(
					R.color.dark_blue));

		if (click != null)
			mClickListener = click;

		tv.setOnClickListener(this);
		tv.setText(message);
	}

	/**
	 * Changes only the alpha, 1.0 versus 0.5. Click handling on the view is not changed.
	 */
	public void setEnable(boolean isEnable, int id) {
		TextView tv = (TextView) findViewById(id);
		if (isEnable) {
			tv.setAlpha(1.0f);
		} else {
			tv.setAlpha(0.5f);
		}

	}

	/**
	 * The click goes to this dialog, which calls the shared listener and dismisses for this id.
	 */
	public void setPositiveButton(String name, android.view.View.OnClickListener click) {
		Button positive_button = (Button) findViewById(R.id.custom_btn_ok);
		positive_button.setBackgroundColor(mContext.getResources().getColor(
				R.color.dark_blue));

		if (click != null)
			mClickListener = click;

		positive_button.setOnClickListener(this);
		positive_button.setText(name);
		positive_button.setVisibility(View.VISIBLE);
	}

	public void setNegativeButton(String name, android.view.View.OnClickListener click) {
		// Sets the same dark blue background as the positive button. A non-null listener replaces
		// the shared one for every button.
		Button negative_button = (Button) findViewById(R.id.custom_btn_cancel);
		negative_button.setBackgroundColor(mContext.getResources().getColor(
				R.color.dark_blue));

		if (click != null)
			mClickListener = click;

		negative_button.setOnClickListener(this);
		negative_button.setText(name);
		negative_button.setVisibility(View.VISIBLE);

	}

	@Override
	public void onClick(View v) {

		// Every id in this first group runs the shared listener, if any, and then always
		// dismisses.
		switch (v.getId()) {

			case R.id.custom_text_notitle_ok:
			case R.id.error_msg_text_try_again:
			case R.id.custom_emaildialog_resend_close:
			case R.id.custom_emaildialog_send_close:
			case R.id.custom_emaildialog_resend_btnresend:
			case R.id.custom_emaildialog_send_btnsend:
			case R.id.custom_text_list_cancel:
			case R.id.custom_text_ok:
			case R.id.custom_btn_cancel:

				if (mClickListener != null) {

					mClickListener.onClick(v);
				}
				dismiss();

				break;

			// With a listener, this button acts like the others. Without one, it clears the
			// tracked activities and returns to login.
			case R.id.custom_btn_ok:

				// The caller's listener takes the tap; with none set, close the running activities
				// and restart at the login screen
				if (mClickListener != null) {
					mClickListener.onClick(v);
					dismiss();
					break;
				}
				for(int i = 0; i < BaseActivity.mCurrentActivity.size(); i++){
					BaseActivity.mCurrentActivity.remove(this);

					BaseActivity.mCurrentActivity.clear();
					((Activity) mContext).finish();
				}
			((Activity) mContext).finishAffinity();
			// NEW_TASK allows starting from this context, and CLEAR_TOP removes activities above
			// an existing login instance. mContext must be an Activity, or the casts throw
			// ClassCastException.
			Intent intent = new Intent(mContext, LoginActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP|Intent.FLAG_ACTIVITY_NEW_TASK);
			mContext.startActivity(intent);
			((Activity) mContext).finish();
			dismiss();

				break;

			default:
				break;
		}

	}

	/**
	 * Routes the email and error buttons to onClick. The clickhere id has no case there, so its
	 * taps do nothing beyond being received.
	 */
	public void setClosePop() {

		if (null != clickListener)
			mClickListener = (android.view.View.OnClickListener) clickListener;

		findViewById(R.id.custom_emaildialog_resend_btnresend)
				.setOnClickListener(this);
		findViewById(R.id.custom_emaildialog_resend_clickhere)
				.setOnClickListener(this);
		findViewById(R.id.custom_emaildialog_resend_close)
				.setOnClickListener(this);
		findViewById(R.id.custom_emaildialog_send_btnsend).setOnClickListener(
				this);
		findViewById(R.id.custom_emaildialog_send_close).setOnClickListener(
				this);
		findViewById(R.id.error_msg_text_try_again).setOnClickListener(this);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		// A list pick always closes the dialog, even when no item listener was set.
		if (mOnItemClickListener != null)
			mOnItemClickListener.onItemClick(parent, view, position, id);
		dismiss();
	}

	@Override
	public boolean onLongClick(View v) {
		// Returning false leaves the long press unconsumed, so the view's default handling still
		// runs.
		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Returning false lets the touch continue to the view's normal handling.
		return false;
	}
}
