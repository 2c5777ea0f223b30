/*
 * Runs a feedback screen where the user picks a score from 0 to 10 on a seek bar, sees keyword
 * chips for that score's band, toggles chips, types an optional message and submits it all to the
 * server. On creation, three keyword requests (score values 5, 6 and 8) fill negative, neutral and
 * positive lists, and the negative reply draws the first chips. Moving the slider rebuilds the
 * chips through setScoreQuestList, and each chip click writes the shown list back into its band's
 * working copy. A successful submit finishes the screen through onBackPressed, which returns the
 * case id, score, position and an inbox-update flag to MainActivity, or restarts MainActivity when
 * opened from a notification.
 */
package com.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;

import com.commons.ApplicationData;
import com.commons.ConstantsValues;
import com.galbeRen.DialogLoadingIndicator;
import com.google.android.flexbox.FlexboxLayout;
import com.google.android.material.snackbar.Snackbar;
import com.google.gson.JsonObject;
import com.syvonex.R;
import com.tordavex.FeedbackKeywords_Object;
import com.tordavex.InboxObject;
import com.services.retrofit.RetroClient;
import com.utils.InternetConnection;
import com.utils.StoreSharePreference;
import com.utils.Utils;

import java.util.ArrayList;

import okhttp3.ResponseBody;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class LeaveFeedbackActivity extends AppCompatActivity {
	TextView titlebarTitleTextview, tv_Submit;
	ImageView backImg, feedBackImage;
	/**
	 * Current slider score; 0 means no score is chosen, which hides the keyword container and
	 * blocks submitting.
	 */
	private int feedback_givenscore = 0;
	LinearLayout ll_RootLayout, ll_FeedContainer;
	RecyclerView.LayoutManager recyclerViewLayoutManager;
	RecyclerView.Adapter recyclerView_Adapter;
	/**
	 * Master keyword lists per band, filled only by the keyword responses; the same object
	 * instances also go into the matching _Temp list.
	 */
	ArrayList<FeedbackKeywords_Object> feedbackKeyPositive = new ArrayList<>();
	ArrayList<FeedbackKeywords_Object> feedbackKeyNeutral = new ArrayList<>();
	ArrayList<FeedbackKeywords_Object> feedbackKeyNegative = new ArrayList<>();
	/**
	 * Working copies per band that the chips are drawn from and that chip clicks write back into;
	 * refilling one from its master list reuses the same objects, so their selected flags carry
	 * over.
	 */
	ArrayList<FeedbackKeywords_Object> feedbackKeyPositive_Temp = new ArrayList<>();
	ArrayList<FeedbackKeywords_Object> feedbackKeyNeutral_Temp = new ArrayList<>();
	ArrayList<FeedbackKeywords_Object> feedbackKeyNegative_Temp = new ArrayList<>();
	boolean callShowFeedBackList=false;
	SeekBar sk_Slider;
	EditText et_OptMessage;
	ScrollView scroll_Feedback;
	FlexboxLayout container;
	Button btn_SubmitFeedback;
	private ApplicationData appData;
	private DialogLoadingIndicator progressIndicator;
	public InboxObject dialog;
	/**
	 * List behind the chips on screen, rebuilt on every score change; only its selected entries
	 * are sent on submit.
	 */
	ArrayList<FeedbackKeywords_Object> feedbackKeyObj = new ArrayList<>();
	RecyclerView recyclerView;
	/**
	 * Set when the screen was opened from a push notification, which changes how onBackPressed
	 * leaves.
	 */
	boolean viaPushNotification = false;
	String jsonString;
	/**
	 * Becomes true only after the server accepts the feedback and is passed back so the caller
	 * knows to refresh.
	 */
	boolean updateInbox=false;
	/**
	 * Row index passed in by the caller and returned unchanged in the result intent.
	 */
	int position=0;
	@Override
	protected void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_leave_feedback);
		appData = (ApplicationData) getApplication();
		progressIndicator = DialogLoadingIndicator.getInstance();
		initComponents();
		// The three requests run at once and may answer in any order; 5, 6 and 8 select the
		// negative, neutral and positive keyword sets.
		getFeedbackWords_Data(5);
		getFeedbackWords_Data(6);
		getFeedbackWords_Data(8);
		Intent intent = getIntent();
		// Case data comes in as a serialized object when the screen is opened from the inbox.
		if(intent.getExtras() != null && intent.getExtras().getSerializable("DIALOGUE_OBJECT") != null){
			dialog = (InboxObject) getIntent().getSerializableExtra("DIALOGUE_OBJECT");
			if (getIntent().hasExtra("position")){
				position = getIntent().getIntExtra("position",0);
			}
		}
		// A notification launch replaces any passed object with one built from string extras, so
		// maincorp, caseId and case_commuId must all be present as decimal integers.
		if(intent.hasExtra("type") && intent.getStringExtra("type").equalsIgnoreCase("Notification")){
			viaPushNotification = true;
			dialog = new InboxObject();
			dialog.setCorpNo(Integer.parseInt(intent.getStringExtra("maincorp")));
			dialog.setCaseID(Integer.parseInt(intent.getStringExtra("caseId")));
			dialog.setCaseCommunicationId(Integer.parseInt(intent.getStringExtra("case_commuId")));
		}
		// Listeners are attached last, after the views are bound and the case object is set.
		componentEvents();
	}
	/**
	 * Rebuilds the chip views for a score: it picks the band's working list, copies it into
	 * feedbackKeyObj, and resets the other two working lists from their masters.
	 */
	private void setScoreQuestList(int score){
		LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
				ViewGroup.LayoutParams.WRAP_CONTENT);
		textParams.setMargins(5, 5, 5, 5);
		feedbackKeyObj.clear();
		container.removeAllViewsInLayout();
		// Bands: 1 to 5 use negative words (bucket 1), 6 and 7 neutral (bucket 6), anything else
		// positive (bucket 8); for example score 7 shows the neutral working list and refills the
		// negative and positive ones.
		int selectedlistPosition = 6;
		if(score==1 || score==2 || score==3 || score==4 || score==5){
			selectedlistPosition = 1;
			feedbackKeyNeutral_Temp.clear();
			feedbackKeyNeutral_Temp.addAll(feedbackKeyNeutral);
			feedbackKeyPositive_Temp.clear();
			feedbackKeyPositive_Temp.addAll(feedbackKeyPositive);
			feedbackKeyObj.addAll(feedbackKeyNegative_Temp);
		}else if(score == 6 || score==7){
			selectedlistPosition = 6;
			feedbackKeyNegative_Temp.clear();
			feedbackKeyNegative_Temp.addAll(feedbackKeyNegative);
			feedbackKeyPositive_Temp.clear();
			feedbackKeyPositive_Temp.addAll(feedbackKeyPositive);
			feedbackKeyObj.addAll(feedbackKeyNeutral_Temp);
		}else{
			selectedlistPosition = 8;
			feedbackKeyNeutral_Temp.clear();
			feedbackKeyNeutral_Temp.addAll(feedbackKeyNeutral);
			feedbackKeyNegative_Temp.clear();
			feedbackKeyNegative_Temp.addAll(feedbackKeyNegative);
			feedbackKeyObj.addAll(feedbackKeyPositive_Temp);
		}
		// One TextView chip per keyword; selected entries get the filled background and white
		// text, others grey text.
		for(int i = 0; i < feedbackKeyObj.size(); i++){
			// Copied so each click listener keeps its own list index.
			int id = i;
			final TextView tv = new TextView(getApplicationContext());
			tv.setText(feedbackKeyObj.get(i).getFeedBackKeyWord());
			tv.setHeight(100);
			tv.setTextSize(16);
			tv.setMaxLines(2);
			tv.setGravity(Gravity.CENTER);
			tv.setTextColor(Color.parseColor("#bababe"));
			if(feedbackKeyObj.get(i).isSelected()){
				tv.setBackground(getResources().getDrawable(R.drawable.bg_selected_feedbackwords));
				tv.setTextColor(Color.parseColor("#FFFFFF"));
			}else{
				tv.setBackground(getResources().getDrawable(R.drawable.bg_unselected_feedbackword));
			}
			// View ids start at 1, while the tag holds the zero-based index into feedbackKeyObj.
			tv.setId(i + 1);
			tv.setLayoutParams(textParams);
			tv.setTag(i);
			tv.setPadding(30, 10, 30, 10);
			String keyword = feedbackKeyObj.get(i).getFeedBackKeyWord();
			// The bucket is captured so a click writes back into the band that was current when
			// the chip was built.
			int finalSelectedlistPosition = selectedlistPosition;
			tv.setOnClickListener(new View.OnClickListener(){
								  public void onClick(View v){
									  Log.i("TAG", "The index is" + keyword);
									  // A click flips the selected flag, restyles the chip and
									  // copies feedbackKeyObj back into the band's working list so
									  // the choice survives the next rebuild.
									  if(feedbackKeyObj.get(id).isSelected()){
										  feedbackKeyObj.get(id).setSelected(false);
										  tv.setBackground(getResources().getDrawable(R.drawable.bg_unselected_feedbackword));
										  setSelectedListinFeedbackObj(finalSelectedlistPosition);
										  tv.setTextColor(Color.parseColor("#bababe"));
									  }else{
										  feedbackKeyObj.get(id).setSelected(true);
										  tv.setBackground(getResources().getDrawable(R.drawable.bg_selected_feedbackwords));
										  setSelectedListinFeedbackObj(finalSelectedlistPosition);
										  tv.setTextColor(Color.parseColor("#FFFFFF"));
									  }
								  }
			});
			container.addView(tv);
		}
		// Hides the progress shown by the negative keyword request, since this is the step that
		// first puts chips on screen.
		dismissDialog();
	}
	/**
	 * Replaces the working list for bucket 1, 6 or 8 with the chips now shown; other bucket values
	 * change nothing.
	 */
	private void setSelectedListinFeedbackObj(int bucket){
if(bucket==1){
	feedbackKeyNegative_Temp.clear();
	feedbackKeyNegative_Temp.addAll(feedbackKeyObj);
}
else if(bucket==6){
	feedbackKeyNeutral_Temp.clear();
	feedbackKeyNeutral_Temp.addAll(feedbackKeyObj);
}
else if(bucket==8){
	feedbackKeyPositive_Temp.clear();
	feedbackKeyPositive_Temp.addAll(feedbackKeyObj);
}

	}
	/**
	 * Binds the views from the layout; it must run before componentEvents and setScoreQuestList,
	 * which use these fields.
	 */
	private void initComponents(){
		titlebarTitleTextview = (TextView) findViewById(R.id.titlebar_title_textview);
		backImg = (ImageView) findViewById(R.id.titlebar_back_Image);
		backImg.setImageResource(R.drawable.ic_close);
		sk_Slider = (SeekBar) findViewById(R.id.seekBar);
		feedBackImage = (ImageView) findViewById(R.id.iv_FeedbackImg);
		et_OptMessage = (EditText) findViewById(R.id.et_optMessage);
		scroll_Feedback = (ScrollView) findViewById(R.id.scrollView_Feedback);
		tv_Submit = (TextView) findViewById(R.id.action);
		btn_SubmitFeedback = (Button) findViewById(R.id.btn_Submit);
		ll_RootLayout = (LinearLayout) findViewById(R.id.ll_rootLayout_Feedback);
		container = (FlexboxLayout) findViewById(R.id.v_container);
		ll_FeedContainer = (LinearLayout) findViewById(R.id.ll_feed_container);
	}
	private void componentEvents(){
		titlebarTitleTextview.setText("Leave feedback");
		tv_Submit.setText("Submit");
		// Applies the disabled style for the starting score of 0 before any slider movement.
		enableDisableFeedback();
		backImg.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				onBackPressed();
			}
		});
		tv_Submit.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				sendToFeedback();
			}
		});
		btn_SubmitFeedback.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v){
				sendToFeedback();
			}
		});
		sk_Slider.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener(){
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser){
				// Score 0 leaves the old chips in place but enableDisableFeedback hides their
				// container.
				feedback_givenscore = 0;
				feedback_givenscore = progress;
				if(progress!=0){

					setScoreQuestList(progress);
				}
				enableDisableFeedback();
				// Picks the rating image for 0 to 10; any other progress keeps the current image.
				switch(progress){
					case 0:
						feedBackImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating));
						break;
					case 1:
						feedBackImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating1));
						break;
					case 2:
						feedBackImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating2));
						break;
					case 3:
						feedBackImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating3));
						break;
					case 4:
						feedBackImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating4));
						break;
					case 5:
						feedBackImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating5));
						break;
					case 6:
						feedBackImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating6));
						break;
					case 7:
						feedBackImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating7));
						break;
					case 8:
						feedBackImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating8));
						break;
					case 9:
						feedBackImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating9));
						break;
					case 10:
						feedBackImage.setImageDrawable(getResources().getDrawable(R.drawable.ic_rating10));
						break;
				}
			}
			@Override
			public void onStartTrackingTouch(SeekBar seekBar){
			}
			@Override
			public void onStopTrackingTouch(SeekBar seekBar){
			}
		});
		// While the message field has focus it asks the parent ScrollView not to steal touches, so
		// the field can scroll its own text; a scroll action hands interception back and consumes
		// the event.
		et_OptMessage.setOnTouchListener(new View.OnTouchListener(){
			public boolean onTouch(View v, MotionEvent event){
				// Check if edittext is in focus
				if(et_OptMessage.hasFocus()){
					v.getParent().requestDisallowInterceptTouchEvent(true);
					// Check for scroll event.
					if((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_SCROLL){
						v.getParent().requestDisallowInterceptTouchEvent(false);
						return true;
					}
				}
				return false;
			}
		});
	}
	private void disableFeedbackButtons(){
		tv_Submit.setEnabled(false);
		btn_SubmitFeedback.setEnabled(false);
	}
	private void enableFeedbackButtons(){
		tv_Submit.setEnabled(true);
		btn_SubmitFeedback.setEnabled(true);
	}
	/**
	 * Shows or hides the keyword container and enables both submit controls with blue styling when
	 * a score above 0 is chosen, grey and disabled otherwise.
	 */
	private void enableDisableFeedback(){
		if(feedback_givenscore>0){
			ll_FeedContainer.setVisibility(View.VISIBLE);
			btn_SubmitFeedback.setEnabled(true);
			tv_Submit.setEnabled(true);
			tv_Submit.setTextColor(getResources().getColor(R.color.blue_profile));
			btn_SubmitFeedback.setBackground(getResources().getDrawable(R.drawable.bg_buttons_bluegradient_left_to_right));
		}else{
			ll_FeedContainer.setVisibility(View.GONE);
			btn_SubmitFeedback.setEnabled(false);
			tv_Submit.setEnabled(false);
			tv_Submit.setTextColor(getResources().getColor(R.color.grey_text));
			btn_SubmitFeedback.setBackground(getResources().getDrawable(R.drawable.bg_buttons_greygradient_left_to_right));
		}
	}
	/**
	 * Both submit controls end here; without a score only an error snackbar appears.
	 */
	private void sendToFeedback(){
		if(feedback_givenscore>0){
			submitFeedback();
		}else{
			showSnackBarErrorMsg(getResources().getString(R.string.selectfeedbackScore));
		}

	}

	/**
	 * Builds the keyword request body, with the score field carrying the band selector rather than
	 * the user's score.
	 */
	private JsonObject createJsonObject_FeedbackWords(int progress){
		JsonObject inputObj = new JsonObject();
		try{
			appData.userDetails.getCustomerID();
			String guid = Utils.decrypt(StoreSharePreference.SSP().getString("SecurityKeyGUID"));
			inputObj.addProperty("FeedbackScore",progress);
			inputObj.addProperty("GUID", guid);
			inputObj.addProperty("OS", ConstantsValues.OS_ANDROID);
			// jsonString keeps the most recently built body, and each error log sends whatever it
			// holds when the log runs.
			jsonString = inputObj.toString();
		}catch(Exception e){
			e.printStackTrace();
			Utils.sendCustomerAppErrorLog(this, "DisplayFeedbackKeyWords", jsonString, e.toString());
		}
		return inputObj;
	}
	/**
	 * Builds the submit body from the selected chips of the current band, the message, the score
	 * and the case ids, wrapped under objSendFeedbackInputVO.
	 */
	private JsonObject createJsonObject_SubmitFeedback(){
		JsonObject jsonObject = new JsonObject();
		try{
			String selectedKeywordsList = "";
			if(feedbackKeyObj != null && feedbackKeyObj.size() > 0){
				for(int i = 0; i < feedbackKeyObj.size(); i++){
					if(feedbackKeyObj.get(i).isSelected()){
						selectedKeywordsList = selectedKeywordsList + feedbackKeyObj.get(i).getFeedBackKeyWord() + ", ";
					}
				}
				// Trimming drops the last space and substring the last comma: Fast and Polite
				// selected give "Fast, Polite, ", then "Fast, Polite," and finally "Fast, Polite";
				// with none selected the value stays empty.
				selectedKeywordsList = selectedKeywordsList.trim();
				if(selectedKeywordsList.length() > 0){
					selectedKeywordsList = selectedKeywordsList.substring(0, selectedKeywordsList.length() - 1);
				}
			}
			int customerId = StoreSharePreference.SSP().getInt("CustomerID");
			String guid = Utils.decrypt(StoreSharePreference.SSP().getString("SecurityKeyGUID"));
			int maincorp = dialog != null ? dialog.getCorpNo() : 0;
			JsonObject inputObj = new JsonObject();
			inputObj.addProperty("CaseId", dialog.getCaseID());
			inputObj.addProperty("CustomerID", customerId);
			inputObj.addProperty("MainCorpNo", maincorp);
			inputObj.addProperty("FeedBackScore", feedback_givenscore);
			inputObj.addProperty("Message", et_OptMessage.getText().toString().trim());
			inputObj.addProperty("Feedback_Keywords", selectedKeywordsList);
			inputObj.addProperty("GUID", guid);
			inputObj.addProperty("OS", ConstantsValues.OS_ANDROID);
			inputObj.addProperty("CaseCommunicationId", dialog.getCaseCommunicationId());
			// The inner object is added only at the end, so if anything before it throws, the
			// caller receives an empty wrapper.
			jsonObject.add("objSendFeedbackInputVO", inputObj);
			jsonString = jsonObject.toString();
		}catch(Exception e){
			e.printStackTrace();
			Utils.sendCustomerAppErrorLog(this, "SendFeedback", jsonString, e.toString());
		}
		return jsonObject;
	}


	/**
	 * Sends the feedback when online; otherwise it shows an indefinite snackbar whose retry
	 * repeats the score check.
	 */
	private void submitFeedback(){
		if(InternetConnection.checkConnection(LeaveFeedbackActivity.this)){
			// Both submit controls stay disabled while the request is in flight so it cannot be
			// sent twice.
			disableFeedbackButtons();
			showDialog();
			retrofit2.Call<ResponseBody> call = RetroClient.getApiService(LeaveFeedbackActivity.this).sendFeedback(createJsonObject_SubmitFeedback());
			call.enqueue(new Callback<ResponseBody>(){
				@Override
				public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response){
					ResponseBody responseBody = null;
					try{
						if(response.isSuccessful()){
							dismissDialog();
							responseBody = response.body();
							String responseString = null;
							responseString = responseBody.string();
							JSONObject jsonObject = new JSONObject(responseString);
							boolean isSuccess = jsonObject.getBoolean("Success");
							// On success the flag is set before onBackPressed so the result intent
							// reports it.
							if(isSuccess){
								updateInbox = true;
								onBackPressed();
							}else{
								JSONArray errorArray = jsonObject.getJSONArray("Errors");
								// A failure reply with an empty error array shows no message.
								if(errorArray.length() > 0){
									String errorMsg = getErrorDescription(errorArray);
									showSnackBarErrorMsg(errorMsg);
									Utils.sendCustomerAppErrorLog(LeaveFeedbackActivity.this, "SendFeedback", jsonString, errorMsg);
								}
							}
						}else{
							showSnackBarErrorMsg(getResources().getString(R.string.something_went_wrong));
						}
						dismissDialog();
					}catch(Exception e){
						dismissDialog();
						e.printStackTrace();
						Utils.sendCustomerAppErrorLog(LeaveFeedbackActivity.this, "SendFeedback", jsonString, e.toString());
					}
					// Reached after every reply, accepted or not, so the controls come back unless
					// the screen has finished.
					enableFeedbackButtons();
				}
				@Override
				public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t){
					try{
						enableFeedbackButtons();
						dismissDialog();
						showSnackBarErrorMsg(getResources().getString(R.string.server_conn_lost));
						t.printStackTrace();
						Utils.sendCustomerAppErrorLog(LeaveFeedbackActivity.this, "SendFeedback", jsonString, t.toString());
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}else{
			Snackbar.make(ll_RootLayout, getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE)
					.setAction("RETRY", new View.OnClickListener(){
						@Override
						public void onClick(View v){
							if(feedback_givenscore>0){
								submitFeedback();
							}else{
								showSnackBarErrorMsg(getResources().getString(R.string.selectfeedbackScore));
							}

						}
					}).setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText)).show();
		}
	}
	/**
	 * Fetches one keyword band; 5 fills the negative lists, 6 or 7 the neutral ones, anything else
	 * the positive ones, each word becoming an unselected entry.
	 */
	private void getFeedbackWords_Data(int progress){
		if(InternetConnection.checkConnection(LeaveFeedbackActivity.this)){
			// Only the negative request shows progress, and setScoreQuestList or an error path
			// hides it.
			if(progress==5){
			showDialog();}
			retrofit2.Call<ResponseBody> call = RetroClient.getApiService(LeaveFeedbackActivity.this).getFeedbackWords(createJsonObject_FeedbackWords(progress));
			call.enqueue(new Callback<ResponseBody>(){
				@Override
				public void onResponse(retrofit2.Call<ResponseBody> call, Response<ResponseBody> response){
					ResponseBody responseBody = null;
					try{
						if(response.isSuccessful()){
							responseBody = response.body();
							String responseString = null;
							responseString = responseBody.string();

							JSONObject jsonObject = new JSONObject(responseString);
							boolean isSuccess = jsonObject.getBoolean("Success");

							if(isSuccess){
								JSONArray keywordsList = jsonObject.getJSONArray("keywordsarray");
								if(keywordsList != null){
									for(int i = 0; i < keywordsList.length(); i++){
										String feedbackWord = keywordsList.get(i).toString();
										FeedbackKeywords_Object feedbackKeywordObject = new FeedbackKeywords_Object();
										feedbackKeywordObject.setFeedBackKeyWord(feedbackWord);
										feedbackKeywordObject.setSelected(false);
										if(progress==5) {
											callShowFeedBackList=true;
											feedbackKeyNegative.add(feedbackKeywordObject);
											feedbackKeyNegative_Temp.add(feedbackKeywordObject);
										}else if(progress ==6||progress==7){
											feedbackKeyNeutral.add(feedbackKeywordObject);
											feedbackKeyNeutral_Temp.add(feedbackKeywordObject);
										}else{
										feedbackKeyPositive.add(feedbackKeywordObject);
										feedbackKeyPositive_Temp.add(feedbackKeywordObject);
									}}
									// Only the negative response, even an empty one, draws the
									// chips: 100 ms later through a Handler, for the chosen score's
									// band or with score 5 while none is chosen, and the scroll
									// view is returned to the top. The container stays hidden
									// until a score above 0 is picked.
									if(progress==5){
										callShowFeedBackList=false;
									Handler handler = new Handler();
									handler.postDelayed(new Runnable(){
										public void run(){
											setScoreQuestList(feedback_givenscore > 0 ? feedback_givenscore : 5);
											scroll_Feedback.smoothScrollTo(0,0);
										}
									}, 100);

								}}
							}else{
								// Error replies hide the progress and show only the first error
								// description.
								dismissDialog();
								JSONArray errorArray = jsonObject.getJSONArray("Errors");
								if(errorArray.length() > 0){
									String errorMsg = getErrorDescription(errorArray);
									showSnackBarErrorMsg(errorMsg);
									Utils.sendCustomerAppErrorLog(LeaveFeedbackActivity.this, "DisplayFeedbackKeyWords", jsonString, errorMsg);
								}
							}
						}else{
							dismissDialog();
							showSnackBarErrorMsg(getResources().getString(R.string.something_went_wrong));
						}
					}catch(Exception e){
						dismissDialog();
						e.printStackTrace();
						Utils.sendCustomerAppErrorLog(LeaveFeedbackActivity.this, "DisplayFeedbackKeyWords", jsonString, e.toString());
					}
				}
				@Override
				public void onFailure(retrofit2.Call<ResponseBody> call, Throwable t){
					try{
						dismissDialog();
						showSnackBarErrorMsg(getResources().getString(R.string.server_conn_lost));
						t.printStackTrace();
						Utils.sendCustomerAppErrorLog(LeaveFeedbackActivity.this, "DisplayFeedbackKeyWords", jsonString, t.toString());
					}catch(Exception e){
						e.printStackTrace();
					}
				}
			});
		}else{
			// Offline, the retry refetches this band only once a score above 0 is chosen.
			Snackbar.make(ll_RootLayout, getResources().getString(R.string.no_internet), Snackbar.LENGTH_INDEFINITE)
					.setAction("RETRY", new View.OnClickListener(){
						@Override
						public void onClick(View v){
							if(feedback_givenscore>0){
							getFeedbackWords_Data(progress);
							}else{
								showSnackBarErrorMsg(getResources().getString(R.string.selectfeedbackScore));
							}
						}
					}).setActionTextColor(getResources().getColor(R.color.colorSnackbarButtonText)).show();
		}
	}
	/**
	 * Returns the description of the first error entry only; later entries are ignored.
	 */
	private String getErrorDescription(JSONArray errorArray) throws JSONException{
		JSONObject errorObj = errorArray.getJSONObject(0);
		String code = errorObj.getString("ErrorCode");
		return errorObj.getString("ErrorDescription");
	}

	public void showSnackBarErrorMsg(String message){
		Snackbar.make(ll_RootLayout, message, Snackbar.LENGTH_LONG).show();
	}

	/**
	 * The indicator comes from a shared getInstance, and dismissDialog checks it for null before
	 * hiding.
	 */
	public void showDialog(){
		progressIndicator.showProgress(this);
	}
	public void dismissDialog(){
		if (progressIndicator != null)
		progressIndicator.hideProgress();
	}

	@Override
	public void onBackPressed(){
		// From a notification there is no caller waiting for a result, so MainActivity is started
		// as a new task that clears the back stack.
		if(viaPushNotification){
			Intent returnIntent = new Intent(LeaveFeedbackActivity.this, MainActivity.class);
			returnIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
			startActivity(returnIntent);
			finish();
		}else{
			try {
				// From the inbox, the result carries the update flag, case id, score and row
				// position back to the caller.
				Intent returnIntent = new Intent(LeaveFeedbackActivity.this, MainActivity.class);
				returnIntent.putExtra("updateInbox", updateInbox);
				returnIntent.putExtra("CaseId", dialog.getCaseID());
				returnIntent.putExtra("FeedBackScore", feedback_givenscore);
				returnIntent.putExtra("position", position);
				// The result is set before super.onBackPressed finishes the activity so the caller
				// receives it.
				setResult(Activity.RESULT_OK, returnIntent);
				super.onBackPressed();
				finish();
			}catch(Exception e){
				e.printStackTrace();
			}}
	}
}
