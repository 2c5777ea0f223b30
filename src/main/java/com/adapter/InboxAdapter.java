/*
 * Renders a RecyclerView of InboxObject items, drawing any item whose getDeptName matches one of
 * eight period labels as a section header row and every other item as a swipeable dialogue row.
 * onBindViewHolder picks the branch through getItemViewType: setHeader only sets the label, while
 * setList fills the text, alignment, unread dot, time, feedback state and icon, then calls bind to
 * attach click and swipe listeners. ViewBinderHelper is keyed by position and allows one open row
 * at a time, and the last opened layout is kept so closeSwipeLayout can shut it. Taps start
 * DialogueDetails or LeaveFeedbackActivity through the fragment's startActivityForResult, and
 * opening an updated item also lowers the shared ApplicationData.inbxCnt.
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorviVel.menuDialogues.InboxFragment;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.commons.ApplicationData;
import com.syvonex.R;
import com.tordavex.InboxObject;
import com.ui.LeaveFeedbackActivity;
import com.ui.timeLineSec.DialogueDetails;

import java.util.ArrayList;

public class InboxAdapter
        extends RecyclerView.Adapter {
    /**
     * The constructor replaces this empty list with the caller's list reference, so later changes
     * the caller makes to that list are what the adapter shows; a null list is tolerated only by
     * getItemCount, which then reports zero rows.
     */
    private  ArrayList<InboxObject> mDataSet = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * View-type codes returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder; the two must agree or the holder casts in onBindViewHolder fail.
     */
    private static int TYPE_HEADER = 1, TYPE_LIST = 2;
    InboxFragment fragment;

    private final ViewBinderHelper binderHelper = new ViewBinderHelper();
    /**
     * Last row opened by a swipe, set in onOpened; onClosed never clears it, so readers must check
     * isOpened before acting on it.
     */
    private SwipeRevealLayout swipeRevealLayout;
    public InboxAdapter(Context context, ArrayList<InboxObject> data, InboxFragment fragment) {
        this.mContext = context;
        this.mDataSet = data;
        mInflater = LayoutInflater.from(context);
        this.fragment = fragment;
        // only one row may be swiped open at a time
         binderHelper.setOpenOnlyOne(true);
    }

      @Override
      public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
          if (viewType == TYPE_HEADER) {
          View rowLayoutView = LayoutInflater.from(mContext).inflate(R.layout.item_inboxsec_dialogue_row, parent, false);
          HeaderViewHolder rowLayoutViewHolder = new HeaderViewHolder(rowLayoutView);
          return rowLayoutViewHolder;
      }
      else {
          View rowLayoutView = LayoutInflater.from(mContext).inflate(R.layout.item_inbox_dialogue_row, parent, false);
          ViewHolder rowLayoutViewHolder = new ViewHolder(rowLayoutView);
          return rowLayoutViewHolder;
      }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
       if (getItemViewType(position)==TYPE_HEADER) {
            setHeader((HeaderViewHolder) holder,position);
        } else {
            setList((ViewHolder) holder,position);
        }
    }

    /**
     * A header row shows only the item's department name, which for header items is the period
     * label matched in getItemViewType.
     */
    private void setHeader(HeaderViewHolder holder, int position) {
        InboxObject current=mDataSet.get(position);
        holder.txtHeader.setText(current.getDeptName());
    }

    /**
     * Html.fromHtml drops the markup and decodes entities, so the returned text has no tags left.
     */
    public String html2text(String html) {
        return Html.fromHtml(html).toString();
    }

    private void setList(final ViewHolder holder, final int position) {
        // The key is the position as a string, so open or closed state follows the slot and not
        // the item: whatever item later sits at position 3 inherits the state saved under "3".
        binderHelper.bind(holder.swipeLayout, String.valueOf(position));
        if (mDataSet != null) {
            final InboxObject obj = mDataSet.get(position);
            // The typeface is loaded again from assets on every bind of a list row.
            final Typeface typeFace=Typeface.createFromAsset(fragment.getResources().getAssets(), "fonts/montserrat_regular.ttf");

            holder.dialogueTitle.setText(obj.getDialogTitle());
            // Break tags become spaces before decoding so lines do not run together in the
            // one-line preview, and img tags are removed so the decoded text carries no image
            // placeholder character.
            String desc=obj.getDialogDescription().replace("<br/>"," ").replace("<br />"," ").replace("<br>"," ").replaceAll("<img.+?>", "");
            desc= html2text(desc);
           System.out.println("####"+desc);
            holder.dialogueDescription.setText(desc);

            holder.dialogueDescription.setTypeface(typeFace);
            // Both text views are realigned on every bind because recycled holders keep the
            // previous row's gravity.
            if (obj.getIsRTL()){
                holder.dialogueTitle.setGravity(Gravity.RIGHT);
                holder.dialogueDescription.setGravity(Gravity.RIGHT);
            }else{
                holder.dialogueTitle.setGravity(Gravity.LEFT);
                holder.dialogueDescription.setGravity(Gravity.LEFT);
            }

            // INVISIBLE rather than GONE keeps the dot's space, so read and unread rows line up
            // the same way.
            if(obj.getIsUpdated()){
                holder.iv_UnReadCircle.setVisibility(View.VISIBLE);
            }else{
                holder.iv_UnReadCircle.setVisibility(View.INVISIBLE);
            }
            // Categories 1 and 2 show the time, 3 through 6 show only the part of the date before
            // the first comma (for example "x,y" shows "x"), and any other category shows the
            // whole date string.
            if(obj.getDialogueCategory()==1 || obj.getDialogueCategory()==2){
                holder.tv_DolaogCrtTime.setText(obj.getTime());
            }else if(obj.getDialogueCategory()>2 && obj.getDialogueCategory()<7){
                String[] date=obj.getDate().split(",");
                holder.tv_DolaogCrtTime.setText(date[0]);
            }else {
                holder.tv_DolaogCrtTime.setText(obj.getDate());
            }

            // Three display states: feedback requested shows the prompt text and enables the
            // button, a positive score shows the rating image with the button disabled, and
            // otherwise only the time shows; each branch sets all three views because holders are
            // recycled.
            if(obj.isFeedback()){
                holder.leaveFeedback.setEnabled(true);
                holder.tv_DolaogCrtTime.setVisibility(View.GONE);
                holder.iv_thumb.setVisibility(View.GONE);
                holder.tv_FeedbackScore.setVisibility(View.VISIBLE);
                holder.tv_FeedbackScore.setText(fragment.getResources().getString(R.string.leave_feedback));

            }else {
                if(obj.getFeedbackScore()>0){
                    holder.leaveFeedback.setEnabled(false);
                    holder.tv_DolaogCrtTime.setVisibility(View.GONE);
                    holder.tv_FeedbackScore.setVisibility(View.GONE);
                    holder.iv_thumb.setVisibility(View.VISIBLE);
                setScoreImage(holder,obj.getFeedbackScore());
            }else {
                    holder.leaveFeedback.setEnabled(false);
                    holder.tv_DolaogCrtTime.setVisibility(View.VISIBLE);
                    holder.tv_FeedbackScore.setVisibility(View.GONE);
                    holder.iv_thumb.setVisibility(View.GONE);

            }
           }

            // With submission type 0 the icon comes from the case entry point, otherwise from the
            // submission type; a code with no case leaves the image view as it was.
            if (obj.getSubmissionType()==0){
                // icon by the case entry point
                switch (obj.getCaseEntryPoint()) {
                    case 1:
                        holder.iv_dilaogProfPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_dept_website));
                        break;
                    case 3:
                        holder.iv_dilaogProfPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_entrypoint_message));
                        break;
                    case 4:
                        holder.iv_dilaogProfPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_entrypoint_twitter));
                        break;
                    case 5:
                        holder.iv_dilaogProfPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_entrypoint_recorder));
                        break;
                    case 9:
                        holder.iv_dilaogProfPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_entrypoint_facebook));
                        break;
                    case 10:
                        holder.iv_dilaogProfPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_entrypoint_instagram));
                        break;
                    case 11:
                        holder.iv_dilaogProfPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_news));
                        break;
                    case 12:
                        holder.iv_dilaogProfPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_customer_app));
                        break;
                    case 13:
                        holder.iv_dilaogProfPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_phone));
                        break;
                    case 14:
                        holder.iv_dilaogProfPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_entrypoint_text_message));
                        break;
                    case 15:
                        holder.iv_dilaogProfPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_chatbot));
                        break;
                    case 16:
                        holder.iv_dilaogProfPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_livechat));
                    break;
                }
            }else{ // icon by the submission type
                switch (obj.getSubmissionType()) {
                    case 1:
                        holder.iv_dilaogProfPic.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_question_blue));
                        break;
                    case 2:
                        holder.iv_dilaogProfPic.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_comment_blue));
                        break;
                    case 3:
                        holder.iv_dilaogProfPic.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_suggestion_blue));
                        break;
                    case 4:
                        holder.iv_dilaogProfPic.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_concern_blue));
                        break;
                    case 5:
                        holder.iv_dilaogProfPic.setImageDrawable(mContext.getResources().getDrawable(R.mipmap.ic_compliment_blue));
                        break;
                }
            }

            // Listeners are attached again on every bind so they capture this row's object and
            // position rather than those of a recycled row.
            bind(holder,position,obj);
        }
    }

    /**
     * Wires the row's archive button, foreground tap, feedback button, rating image, time label
     * and swipe listener to the given object; each handler reads the object when clicked, not when
     * bound.
     */
    public void bind( final ViewHolder holder, final int position, final InboxObject obj){
        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Archiving is handed to the fragment with only the case ID.
                fragment.archiveDialogue(obj.getCaseID());
            }
        });
        Log.e("***********",""+position);

        holder.foregroundContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDialogDetails(holder,position,obj);
            }
        });
        holder.leaveFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // isFeedback is checked at click time; when no feedback is requested the button
                // behaves like a tap on the row.
                if(obj.isFeedback()) {
                    Intent intent=new Intent(mContext, LeaveFeedbackActivity.class);
                    intent.putExtra("DIALOGUE_OBJECT",obj);
                    fragment.startActivityForResult(intent,InboxFragment.FROM_FEEDBACK);
                }else{
                    goToDialogDetails(holder,position,obj);
                }
            }
        });

        holder.iv_thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The rating image opens the details only when a positive score is set, matching
                // the case where setList shows it.
                if(obj.getFeedbackScore()>0) {
                    goToDialogDetails(holder, position, obj);
                }
            }
        });
        holder.tv_DolaogCrtTime.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goToDialogDetails(holder, position, obj);
            }
        });

        holder.swipeLayout.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
            @Override
            public void onOpened(SwipeRevealLayout view) {
                swipeRevealLayout=view;
            }

            @Override
            public void onClosed(SwipeRevealLayout view) {

            }

            @Override
            public void onSlide(SwipeRevealLayout view, float slideOffset) {

            }
        });
    }

    /**
     * Closes the last swiped-open row with animation; does nothing when no row was opened or it is
     * already closed.
     */
    public void closeSwipeLayout(){
        if(swipeRevealLayout!=null && swipeRevealLayout.isOpened())
            swipeRevealLayout.close(true);
    }

    /**
     * Returns the last opened row, which may be null or already closed.
     */
    public SwipeRevealLayout getSwipeRevealLayout(){
        return swipeRevealLayout;
    }

    /**
     * Before opening the details screen, an updated item has its flag cleared and the shared inbox
     * count lowered by one, but never below zero: 3 becomes 2, while 0 stays 0. The result returns
     * to the fragment under the DIALOG_DETAILS request code.
     */
    public void goToDialogDetails(ViewHolder holder, int position, InboxObject obj) {
        if(obj.getIsUpdated()){
            obj.setIsUpdated(false);
            if(ApplicationData.inbxCnt>0)
                ApplicationData.inbxCnt--;
        }

        Intent intent=new Intent(mContext, DialogueDetails.class);
        intent.putExtra("DIALOGUE_OBJECT",obj);
        fragment.startActivityForResult(intent,InboxFragment.DIALOG_DETAILS);
    }

    /**
     * Scores 1 through 10 each map to one rating drawable; any other value leaves the image
     * unchanged.
     */
    private void setScoreImage(ViewHolder holder, int score){
        switch (score){
            case 1:
                holder.iv_thumb.setImageResource(R.drawable.ic_rating1);
                break;
            case 2:
                holder.iv_thumb.setImageResource(R.drawable.ic_rating2);
                break;
            case 3:
                holder.iv_thumb.setImageResource(R.drawable.ic_rating3);
                break;
            case 4:
                holder.iv_thumb.setImageResource(R.drawable.ic_rating4);
                break;
            case 5:
                holder.iv_thumb.setImageResource(R.drawable.ic_rating5);
                break;
            case 6:
                holder.iv_thumb.setImageResource(R.drawable.ic_rating6);
                break;
            case 7:
                holder.iv_thumb.setImageResource(R.drawable.ic_rating7);
                break;
            case 8:
                holder.iv_thumb.setImageResource(R.drawable.ic_rating8);
                break;
            case 9:
                holder.iv_thumb.setImageResource(R.drawable.ic_rating9);
                break;
            case 10:
                holder.iv_thumb.setImageResource(R.drawable.ic_rating10);
                break;
        }

    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no binding or view-type lookup happens.
        if (mDataSet == null)
            return 0;
        return mDataSet.size();
    }

    @Override
    public int getItemViewType(int position) {
        if (mDataSet.get(position).getDeptName().equalsIgnoreCase("Today")||mDataSet.get(position).getDeptName().equalsIgnoreCase("Yesterday")
                ||mDataSet.get(position).getDeptName().equalsIgnoreCase("Earlier This Week")||mDataSet.get(position).getDeptName().equalsIgnoreCase("Last Week")
                ||mDataSet.get(position).getDeptName().equalsIgnoreCase("Earlier This Month")||mDataSet.get(position).getDeptName().equalsIgnoreCase("Last Month")
                ||mDataSet.get(position).getDeptName().equalsIgnoreCase("Earlier This Year")||mDataSet.get(position).getDeptName().equalsIgnoreCase("A Long Time Ago")) {
            return TYPE_HEADER;
        }
        return TYPE_LIST;
    }

    /**
     * Holds the views of a dialogue row; every id must exist in the dialogue row layout, or the
     * matching field is null.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private TextView tv_header;
        TextView dialogueTitle,tv_DolaogCrtTime, tv_FeedbackScore;
        TextView dialogueDescription;
        private View foregroundContainer;
        ImageView iv_dilaogProfPic,iv_UnReadCircle,iv_thumb;
        private View frontLayout;
        private SwipeRevealLayout swipeLayout;
        private View deleteLayout;
        LinearLayout leaveFeedback;
        public ViewHolder(final View itemView) {
            super(itemView);
            dialogueTitle = (TextView) itemView.findViewById(R.id.dialogue_title);
            dialogueDescription = (TextView) itemView.findViewById(R.id.dialogue_description);
            swipeLayout = (SwipeRevealLayout) itemView.findViewById(R.id.swipe_layout);
            frontLayout = itemView.findViewById(R.id.front_layout);
            deleteLayout = itemView.findViewById(R.id.delete_layout);
            tv_header = (TextView) itemView.findViewById(R.id.tv_header);
            foregroundContainer = itemView.findViewById(R.id.foregroundContainer);
            iv_UnReadCircle = (ImageView)itemView.findViewById(R.id.iv_unreadCircle);
            tv_DolaogCrtTime = (TextView)itemView.findViewById(R.id.tv_time);
            tv_FeedbackScore = (TextView)itemView.findViewById(R.id.tv_feedbackScore);
            iv_dilaogProfPic = (ImageView)itemView.findViewById(R.id.iv_profilePicture);
            leaveFeedback = (LinearLayout)itemView.findViewById(R.id.ll_LeaveFeedback);
            iv_thumb = (ImageView)itemView.findViewById(R.id.iv_thumb);


    }
}
    /**
     * Replaces the feedback label's layout params with wrap-content width, match-parent height and
     * an 8-pixel top margin, since setMargins takes pixels.
     */
    private void removeMarginTopforFeedback(ViewHolder holder){
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        params.setMargins(0, 8, 0, 0);
        holder.tv_FeedbackScore.setLayoutParams(params);

    }

    /**
     * Holds a section header row; only txtHeader is looked up and set.
     */
    class HeaderViewHolder  extends RecyclerView.ViewHolder{
        private TextView txtHeader;
        private TextView txtAddress;

        HeaderViewHolder(View v){
            super(v);
            txtHeader=(TextView)v.findViewById(R.id.tv_inbox_section);
        }

    }

    /**
     * Saves each row's open or closed state, keyed by position, into the bundle so restoreStates
     * can reapply it.
     */
    public void saveStates(Bundle outState) {
        binderHelper.saveStates(outState);
    }

    /**
     * Restores the states saved by saveStates; rows bound afterwards reopen or close according to
     * their position key.
     */
    public void restoreStates(Bundle inState) {
        binderHelper.restoreStates(inState);
    }


}
