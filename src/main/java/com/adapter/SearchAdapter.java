/*
 * Turns a list of InboxObject search results into swipeable RecyclerView rows, each showing a
 * title, a shortened description, a time or date, a feedback state and a source icon.
 * onCreateViewHolder inflates search_dialogue_row, and onBindViewHolder hands each row to setList,
 * which fills the views and then calls bind to attach click listeners. Those listeners call back
 * into the shared SearchActivity to archive or unarchive a case. They also start DialogueDetails
 * or LeaveFeedbackActivity for a result, using the request codes
 * SearchActivity.DIALOG_DETAILS_SEARCH and SearchActivity.FEEDBACK. One ViewBinderHelper, keyed by
 * row position, holds the swipe state of every row.
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.syvonex.R;
import com.tordavex.InboxObject;
import com.ui.LeaveFeedbackActivity;
import com.ui.SearchActivity;
import com.ui.timeLineSec.DialogueDetails;

import java.util.ArrayList;

public class SearchAdapter extends RecyclerView.Adapter {

    /**
     * Used only to load the source icons; fonts, strings and screen launches all go through
     * searchAct instead.
     */
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The constructor replaces this empty list with the caller's list, which may be null, so
     * getItemCount and setList both check for null.
     */
    private ArrayList<InboxObject> mDataSet = new ArrayList<>();
    /**
     * Shared by all rows; setOpenOnlyOne(true) in the constructor has the library keep only one
     * row swiped open at a time.
     */
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();
    SearchActivity searchAct;

    public SearchAdapter(Context context, ArrayList<InboxObject> arrayList, SearchActivity searchAct) {
        this.mContext = context;
        this.mDataSet = arrayList;
        this.searchAct = searchAct;
        this.mInflater = LayoutInflater.from(context);
        binderHelper.setOpenOnlyOne(true);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself; the parent
        // is passed only so the row's layout params are resolved.
        View view = mInflater.inflate(R.layout.search_dialogue_row, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        setList((ViewHolder) holder, position);
    }

    private void setList(ViewHolder holder, int position) {

        // The key is the position as a string, so swipe state follows the index, not the item: if
        // the list is reordered, an open state stays with whatever item now sits at that index.
        binderHelper.bind(holder.swipeLayout,""+position);

        // Positions outside the list leave the holder untouched, with no text, icons or listeners
        // set for it.
        if (mDataSet != null && position >= 0 && position <= mDataSet.size() - 1) {
            final InboxObject obj = mDataSet.get(position);

            // The font is read from assets again on every bind; it is applied only to the
            // description.
            Typeface font = Typeface.createFromAsset(searchAct.getResources().getAssets(),"fonts/montserrat_regular.ttf");

            holder.dialogueTitle.setText(obj.getDialogTitle());

            // Line-break tags in three spellings become spaces so the preview stays on one line.
            // Text longer than 29 characters is cut to 29 and followed by "...", so a 40-character
            // description shows as 32 characters.
            String str = obj.getDialogDescription().replace("<br/>", " ").replace("<br />", " ").replace("<br>", " ");
            if(str.length() > 29) {
                str = str.substring(0,29);
                str = str + "...";
            }

            holder.dialogueDescription.setText(str);
            holder.dialogueDescription.setTypeface(font);

            // Both text views are aligned right for right-to-left dialogues and left otherwise;
            // both branches set the gravity explicitly.
            if(obj.getIsRTL()) {
                holder.dialogueTitle.setGravity(Gravity.RIGHT);
                holder.dialogueDescription.setGravity(Gravity.RIGHT);
            } else {
                holder.dialogueTitle.setGravity(Gravity.LEFT);
                holder.dialogueDescription.setGravity(Gravity.LEFT);
            }

            holder.tv_FeedbackScore.setVisibility(View.VISIBLE);

            // Categories 0 to 2 show the time. Categories 3 to 6 show the date only up to its
            // first comma, so "A, B" shows as "A". Any other category, including negative ones,
            // shows the whole date with commas removed, so "A, B" shows as "A B".
            if(obj.getDialogueCategory() == 0 || obj.getDialogueCategory() == 1 || obj.getDialogueCategory() == 2) {
                holder.tv_time.setText(obj.getTime());
            } else if(obj.getDialogueCategory() > 2 && obj.getDialogueCategory() < 7){
                holder.tv_time.setText(obj.getDate().split(",")[0]);
            } else {
                holder.tv_time.setText(obj.getDate().replace(",", ""));
            }

            if(obj.getIsArchived()) {
                holder.tv_ArchiveText.setText("UnArchive");
            } else {
                holder.tv_ArchiveText.setText("Archive");
            }

            // There are three exclusive states: feedback pending (a prompt, with the time hidden),
            // a score above zero (a rating thumb), or neither (the time only). Each branch sets
            // all three views' visibility.
            if(obj.isFeedback()) {
                holder.leaveFeedback.setEnabled(true);
                holder.tv_time.setVisibility(View.GONE);
                holder.tv_FeedbackScore.setVisibility(View.VISIBLE);
                holder.tv_FeedbackScore.setText(searchAct.getResources().getString(R.string.leave_feedback));
                holder.iv_thumb.setVisibility(View.GONE);
            } else if(obj.getFeedbackScore()>0) {
                holder.leaveFeedback.setEnabled(false);
                holder.tv_time.setVisibility(View.GONE);
                holder.tv_FeedbackScore.setVisibility(View.GONE);
                holder.iv_thumb.setVisibility(View.VISIBLE);
                setScoreImage(holder, obj.getFeedbackScore());
            } else {
                holder.leaveFeedback.setEnabled(false);
                holder.tv_time.setVisibility(View.VISIBLE);
                holder.tv_FeedbackScore.setVisibility(View.GONE);
                holder.iv_thumb.setVisibility(View.GONE);
            }

            // INVISIBLE rather than GONE keeps the unread dot's space, so the row's layout does
            // not shift between read and unread.
            if(obj.getIsUpdated()) {
                holder.iv_UnReadCircle.setVisibility(View.VISIBLE);
            } else {
                holder.iv_UnReadCircle.setVisibility(View.INVISIBLE);
            }

            // A submission type of 0 picks the icon from the case entry point, and any other type
            // picks a type icon. Entry points 1 and 2 share the website icon, and 3 and 6 share
            // the message icon. An unlisted value in either switch leaves the image view
            // unchanged.
            if (obj.getSubmissionType()==0) {
                switch (obj.getCaseEntryPoint()) {
                    case 1:
                        holder.iv_dilaogProfPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_dept_website));
                        break;
                    case 2:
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
                    case 6:
                        holder.iv_dilaogProfPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_entrypoint_message));
                        break;
                    case 7:
                        holder.iv_dilaogProfPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_entrypoint_text_message));
                        break;
                    case 8:
                        holder.iv_dilaogProfPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_entrypoint_letter));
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
                        holder.iv_dilaogProfPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_sms));
                        break;
                    case 15:
                        holder.iv_dilaogProfPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_chatbot));
                        break;
                }
            } else {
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
            // Listeners are attached last, after the row content is set, and they capture this obj
            // and position.
            bind(holder, position, obj);
        }
    }

    /**
     * Looks up every child view once per inflated row, so binding only reads these fields.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        TextView dialogueTitle, dialogueDescription;
        private SwipeRevealLayout swipeLayout;
        private View frontLayout;
        private View deleteLayout;
        private TextView tv_ArchiveText;
        private View foregroundContainer;
        LinearLayout leaveFeedback;
        TextView tv_FeedbackScore, tv_time;
        ImageView iv_dilaogProfPic, iv_UnReadCircle, iv_thumb;

        public ViewHolder(View itemView) {
            super(itemView);
            dialogueTitle = (TextView) itemView.findViewById(R.id.dialogue_title);
            dialogueDescription = (TextView) itemView.findViewById(R.id.dialogue_description);
            swipeLayout = (SwipeRevealLayout) itemView.findViewById(R.id.swipe_layout);
            frontLayout = itemView.findViewById(R.id.front_layout);
            deleteLayout = itemView.findViewById(R.id.delete_layout);
            tv_ArchiveText = (TextView) itemView.findViewById(R.id.tv_Archive);
            foregroundContainer = itemView.findViewById(R.id.foregroundContainer);
            leaveFeedback = (LinearLayout) itemView.findViewById(R.id.ll_LeaveFeedback);
            tv_FeedbackScore = (TextView) itemView.findViewById(R.id.tv_feedbackScore);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            iv_dilaogProfPic = (ImageView) itemView.findViewById(R.id.iv_profilePicture);
            iv_UnReadCircle = (ImageView) itemView.findViewById(R.id.iv_unreadCircle);
            iv_thumb = (ImageView) itemView.findViewById(R.id.iv_thumb);
        }
    }

    /**
     * Maps scores 1 to 10 to their rating drawables; any other score leaves iv_thumb's current
     * image in place.
     */
    private void setScoreImage(ViewHolder holder, int score) {
        switch (score) {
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


    /**
     * Runs on every bind and replaces each listener, so a click always acts on the item most
     * recently bound to this holder.
     */
    public void bind(final ViewHolder holder, final int position, final InboxObject obj) {

        holder.deleteLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Decides at click time from the object's archived flag, calling the opposite
                // action to the row's current state.
                if(obj.getIsArchived()) {
                    searchAct.unArchiveDialogue(obj.getCaseID());
                } else {
                    searchAct.archiveDialogue(obj.getCaseID());
                }
            }
        });

        holder.foregroundContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToDialogDetails(holder, position, obj);
            }
        });

        // Enabled only while feedback is pending. A disabled view does not run its click listener,
        // so the leaveFeedback listener below fires only in that state.
        if(obj.isFeedback()) {
            holder.leaveFeedback.setEnabled(true);
        } else {
            holder.leaveFeedback.setEnabled(false);
        }

        holder.leaveFeedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The holder's current adapter position is read at click time and can differ from
                // the captured position if the list changed since binding; it is the value sent as
                // the "position" extra.
                int adapterPosition = holder.getAdapterPosition();
                // A scored dialogue opens its details instead of the feedback form. Otherwise the
                // form starts with the FEEDBACK request code, so SearchActivity receives its
                // result.
                if(obj.getFeedbackScore()>0) {
                    goToDialogDetails(holder, position, obj);
                } else {
                    Intent intent = new Intent(searchAct, LeaveFeedbackActivity.class);
                    intent.putExtra("DIALOGUE_OBJECT", obj);
                    intent.putExtra("position", adapterPosition);
                    searchAct.startActivityForResult(intent, SearchActivity.FEEDBACK);
                }
            }
        });

        // Tapping the thumb only navigates when a score exists.
        holder.iv_thumb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(obj.getFeedbackScore()>0) {
                    goToDialogDetails(holder, position, obj);
                }
            }
        });
        holder.tv_time.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                goToDialogDetails(holder, position, obj);
            }
        });

    }

    /**
     * The updated flag is cleared on the object itself, which is the same instance held in
     * mDataSet. The unread dot therefore disappears the next time this row is bound, since the
     * adapter is not notified here.
     */
    public void goToDialogDetails(ViewHolder holder, int position, InboxObject obj) {
        obj.setIsUpdated(false);
        Intent DialogDetailsIntent = new Intent(searchAct, DialogueDetails.class);
        DialogDetailsIntent.putExtra("DIALOGUE_OBJECT", obj);
        searchAct.startActivityForResult(DialogDetailsIntent, SearchActivity.DIALOG_DETAILS_SEARCH);
    }

    /**
     * A null list counts as empty, which matches the null guard in setList.
     */
    @Override
    public int getItemCount() {
        if (mDataSet == null)
            return 0;
        return mDataSet.size();
    }

    /**
     * Every position is its own view type, so RecyclerView only reuses a holder for the same
     * position and never shares holders between rows.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

}
