/*
 * Turns a list of InboxObject items into a RecyclerView list. Items whose department name matches
 * one of eight fixed section labels are drawn as headers, and all other items are drawn as
 * swipeable archived dialogue rows. getItemViewType picks the row kind, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder hands off to setHeader or setList. setList
 * fills in the row's text, alignment, time or date, unread marker, feedback state and icon, then
 * bind attaches the click and swipe listeners. Clicks lead back to the owning ArchiveFragment,
 * either to unarchive the dialogue or to start the feedback or details screen for a result.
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
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.dorviVel.menuDialogues.ArchiveFragment;
import com.chauthai.swipereveallayout.SwipeRevealLayout;
import com.chauthai.swipereveallayout.ViewBinderHelper;
import com.commons.ApplicationData;
import com.syvonex.R;
import com.tordavex.InboxObject;
import com.ui.LeaveFeedbackActivity;
import com.ui.timeLineSec.DialogueDetails;

import java.util.ArrayList;

public class ArchiveAdapter extends RecyclerView.Adapter {

    /**
     * View-type codes returned by getItemViewType and compared in onCreateViewHolder and
     * onBindViewHolder; they only need to differ from each other.
     */
    private static int TYPE_HEADER = 1;
    private static int TYPE_LIST = 2;


    /**
     * The constructor replaces this empty list with the caller's reference, so the adapter
     * reflects later changes the caller makes to that same list.
     */
    private ArrayList<InboxObject> mDataSet = new ArrayList<>();
    private Context mContext;
    private LayoutInflater mInflater;
    /**
     * The last swipe layout reported open by a row's swipe listener. It is read by
     * closeSwipeLayout and is not cleared when the row closes.
     */
    private SwipeRevealLayout swipeRevealLayout;
    /**
     * Keeps each row's open or closed swipe state under a string key, so the state survives view
     * recycling.
     */
    private final ViewBinderHelper binderHelper = new ViewBinderHelper();
    ArchiveFragment archfragment;


    /**
     * The fragment is kept for resources, for the unarchive call and as the starter of activities,
     * so results return to it.
     */
    public ArchiveAdapter(Context context, ArrayList<InboxObject> mDataSet,ArchiveFragment fragment) {
        this.mContext = context;
        this.mDataSet = mDataSet;
        this.archfragment = fragment;
        mInflater = LayoutInflater.from(context);

        // Only one row may be swiped open at a time; opening another row makes the helper close
        // the previous one.
        binderHelper.setOpenOnlyOne(true);


    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Header rows use the section-row layout. Every other row uses the archive layout, which
        // must contain every id that ViewHolder looks up.
        if (viewType == TYPE_HEADER) {
            View view = LayoutInflater.from(mContext).inflate(R.layout.item_inboxsec_dialogue_row, parent, false);
            HeaderViewHolder vh = new HeaderViewHolder(view);
            return vh;
        } else {
            View view = LayoutInflater.from(mContext).inflate(R.layout.archive_dialogue_row, parent, false);
            ViewHolder vh = new ViewHolder(view);
            return vh;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // The type is worked out again from the position instead of read from the holder. The
        // casts hold because both calls go through getItemViewType for the same item.
        if (getItemViewType(position) == TYPE_HEADER) {
            setHeader((HeaderViewHolder) holder, position);
        } else {
            setList((ViewHolder) holder, position);
        }
    }

    private void setHeader(HeaderViewHolder holder, int position) {
        InboxObject data = mDataSet.get(position);
        // The header shows the department name itself, which for header items is the section
        // label.
        holder.txtHeader.setText(data.getDeptName());
    }


    private void setList(final ViewHolder holder, final int position) {


        // Swipe state is keyed by position, not by item. After an insertion or removal, a row
        // takes on the open state stored for its new position.
        binderHelper.bind(holder.swipeLayout, String.valueOf(position));
        // getItemCount returns 0 for a null list, so binding is not requested in that case.
        if (mDataSet!=null) {
            final InboxObject obj = mDataSet.get(position);

            // The typeface is loaded from the fragment's assets on every bind and applied only to
            // the description.
            Typeface typeFace = Typeface.createFromAsset(archfragment.getResources().getAssets(),
                    "fonts/montserrat_regular.ttf");

            holder.dialogueTitle.setText(obj.getDialogTitle());
            String descriptionValue = obj.getDialogDescription();
            // All three spellings of an HTML line break become spaces, so the preview reads as one
            // line.
            descriptionValue = descriptionValue.replace("<br/>", " ");
            descriptionValue = descriptionValue.replace("<br />", " ");
            descriptionValue = descriptionValue.replace("<br>", " ");

            // Example: a 40-character description keeps characters 0 to 28 and gains "...", giving
            // 32 characters. A text of 29 characters or fewer is shown unchanged.
            if (descriptionValue.length() > 29) {
                descriptionValue = descriptionValue.substring(0, 29);
                descriptionValue = descriptionValue + "...";
            }

            holder.dialogueDescription.setText(descriptionValue);
            holder.dialogueDescription.setTypeface(typeFace);

            // Both gravities are set in each branch because a recycled holder would otherwise keep
            // the alignment of its previous item.
            if (obj.getIsRTL()) {

                holder.dialogueTitle.setGravity(Gravity.RIGHT);
                holder.dialogueDescription.setGravity(Gravity.RIGHT);

            } else {
                holder.dialogueTitle.setGravity(Gravity.LEFT);
                holder.dialogueDescription.setGravity(Gravity.LEFT);

            }

            // Categories 1 and 2 show getTime(). For categories 3 to 6, "ab, cd" shows as "ab",
            // since only the part before the first comma is kept. For any other category, commas
            // are dropped, so "ab, cd" shows as "ab cd".
            if (obj.getDialogueCategory() == 1 || obj.getDialogueCategory() == 2) {

                holder.tv_time.setText(obj.getTime());

            } else {
                if ((obj.getDialogueCategory() > 2) && (obj.getDialogueCategory() < 7)) {
                    // show only the part before the first comma
                    holder.tv_time.setText(obj.getDate().split(",")[0]);
                } else {
                    holder.tv_time.setText(obj.getDate().replace(",", ""));
                }
            }

            if (obj.getIsUpdated()) {
                // INVISIBLE rather than GONE keeps the marker's space, so the row layout does not
                // shift between read and unread items.
                holder.iv_UnReadCircle.setVisibility(View.VISIBLE);

            } else {
                holder.iv_UnReadCircle.setVisibility(View.INVISIBLE);
            }


            // Three feedback states are mutually exclusive, and isFeedback wins over a positive
            // score. Each branch sets the enabled state and all three visibilities, so nothing
            // carries over from a recycled row.
            if (obj.isFeedback()) {

                holder.leaveFeedback.setEnabled(true);
                holder.tv_time.setVisibility(View.GONE);
                holder.iv_thumb.setVisibility(View.GONE);

                holder.tv_FeedbackScore.setVisibility(View.VISIBLE);
                holder.tv_FeedbackScore.setText(archfragment.getResources().getString(R.string.leave_feedback));
            } else if (obj.getFeedbackScore() > 0) {

                // This branch is reached only when isFeedback is false and the score is positive;
                // the rating image takes the place of the time.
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


            // Submission type 0 chooses the icon from the case entry point, and other types choose
            // it from the submission type. Values without a case set no drawable, so the view
            // keeps whatever image it already had.
            if(obj.getSubmissionType() == 0) {
                // Entry points 1 and 2 share the website icon, and entry points 3 and 6 share the
                // message icon.
                switch (obj.getCaseEntryPoint()) {


                    case 1 :
                        holder.iv_dilaogProfPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_dept_website));
                        break;
                    case 2 :
                        holder.iv_dilaogProfPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_dept_website));
                        break;
                    case 3 :
                        holder.iv_dilaogProfPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_entrypoint_message));
                        break;
                    case 4 :
                        holder.iv_dilaogProfPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_entrypoint_twitter));
                        break;
                    case 5 :
                        holder.iv_dilaogProfPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_entrypoint_recorder));
                        break;
                    case 6 :
                        holder.iv_dilaogProfPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_entrypoint_message));
                        break;
                    case 7 :
                        holder.iv_dilaogProfPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_entrypoint_text_message));
                        break;
                    case 8 :
                        holder.iv_dilaogProfPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_entrypoint_letter));
                        break;
                    case 9 :
                        holder.iv_dilaogProfPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_entrypoint_facebook));
                        break;
                    case 10 :
                        holder.iv_dilaogProfPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_entrypoint_instagram));
                        break;
                    case 11 :
                        holder.iv_dilaogProfPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_news));
                        break;
                    case 12 :
                        holder.iv_dilaogProfPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_customer_app));
                        break;
                    case 13 :
                        holder.iv_dilaogProfPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_phone));
                        break;
                    case 14 :
                        holder.iv_dilaogProfPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_sms));
                        break;
                    case 15 :
                        holder.iv_dilaogProfPic.setImageDrawable(mContext.getResources().getDrawable(R.drawable.ic_chatbot));
                        break;

                }
            }else {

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

            // Listeners are attached after the content on every bind, which replaces those
            // captured for the holder's previous item.
            bind(holder, position, obj);
        }

    }

    /**
     * Scores 1 to 10 map one-to-one onto rating drawables, and any other score leaves the image as
     * it was. The only caller passes positive scores.
     */
    private void setScoreImage(ViewHolder holder, int feedbackScore) {
        switch (feedbackScore) {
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
     * Every listener captures the object and position current at bind time; bind runs again on
     * each rebind, so they stay in step with the row.
     */
    public void bind(final ViewHolder holder, final int position, final InboxObject object) {
        holder.deleteLayout.
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Only the case ID is passed to the fragment, and the adapter does not
                        // remove the item from its list here.
                        archfragment.unArchiveDialogue(object.getCaseID());

                    }
                });

        holder.foregroundContainer.
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        goToDialogDetails(holder, position, object);

                    }
                });

        holder.leaveFeedback.
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // isFeedback is read at click time. Feedback rows open
                        // LeaveFeedbackActivity under FROM_FEEDBACK_ARCHIVE, and any other row
                        // behaves like a tap on the row body.
                        if (object.isFeedback()) {
                            Intent intent_Dialog = new Intent(mContext, LeaveFeedbackActivity.class);
                            intent_Dialog.putExtra("DIALOGUE_OBJECT", object);
                            archfragment.startActivityForResult(intent_Dialog, ArchiveFragment.FROM_FEEDBACK_ARCHIVE);
                        } else {
                            goToDialogDetails(holder, position, object);
                        }
                    }
                });

        holder.iv_thumb.
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The rating image opens details only while the item has a positive score.
                        if (object.getFeedbackScore() > 0) {

                            goToDialogDetails(holder, position, object);

                        }
                    }
                });
        holder.tv_time.
                setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        goToDialogDetails(holder, position, object);

                    }
                });

        holder.swipeLayout.setSwipeListener(new SwipeRevealLayout.SwipeListener() {
            @Override
            public void onOpened(SwipeRevealLayout view) {
                // The reference may later point to a closed or recycled row, which is why
                // closeSwipeLayout checks isOpened before closing.
                swipeRevealLayout = view;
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
     * Closes the last opened row with animation. It does nothing if no row has opened yet or if
     * that row is already closed.
     */
    public void closeSwipeLayout() {
        if (swipeRevealLayout != null && swipeRevealLayout.isOpened()) {
            swipeRevealLayout.close(true);
        }
    }


    /**
     * The unread flag is cleared on the list's own object, so the marker disappears at the row's
     * next bind. ApplicationData.archiveCnt drops by one only the first time an updated item is
     * opened and never goes below zero.
     */
    public void goToDialogDetails(ViewHolder holder, int position, InboxObject object) {
        if(object.getIsUpdated()) {
            object.setIsUpdated(false);
            if(ApplicationData.archiveCnt > 0)
                ApplicationData.archiveCnt--;
        }


        Intent intent_Dialog = new Intent(mContext, DialogueDetails.class);
        intent_Dialog.putExtra("DIALOGUE_OBJECT", object);
        // Starting through the fragment sends the result back to ArchiveFragment under
        // DIALOG_DETAILS_ARCHIVE.
        archfragment.startActivityForResult(intent_Dialog, ArchiveFragment.DIALOG_DETAILS_ARCHIVE);
    }


    @Override
    public int getItemCount() {
        // A null list counts as empty, so the RecyclerView asks for no rows.
        if (mDataSet == null) {
            return 0;
        }
        return mDataSet.size();
    }

    @Override
    public int getItemViewType(int position) {

        // The department name is compared case-insensitively with eight section labels. A dialogue
        // whose department name equals one of them is drawn as a header, and every item needs a
        // non-null department name.
        if (mDataSet.get(position).getDeptName().equalsIgnoreCase("Today") || mDataSet.get(position).getDeptName().equalsIgnoreCase("Yesterday") ||
                mDataSet.get(position).getDeptName().equalsIgnoreCase("Earlier This Week") ||
                mDataSet.get(position).getDeptName().equalsIgnoreCase("Last Week") || mDataSet.get(position).getDeptName().equalsIgnoreCase("Earlier This Month") ||
                mDataSet.get(position).getDeptName().equalsIgnoreCase("Last Month") || mDataSet.get(position).getDeptName().equalsIgnoreCase("Earlier This Year") ||
                mDataSet.get(position).getDeptName().equalsIgnoreCase("A Long Time Ago")) {
            return TYPE_HEADER;
        }
        return TYPE_LIST;
    }


    /**
     * Holds the section-row views; only the label text is looked up and bound.
     */
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        private TextView txtHeader, txtAddress;

        HeaderViewHolder(View itemView) {
            super(itemView);
            this.txtHeader = (TextView) itemView.findViewById(R.id.tv_inbox_section);
        }
    }


    /**
     * Looks up each archive-row view once per holder. findViewById returns null for an id missing
     * from the layout, and setList and bind use these fields without null checks.
     */
    private class ViewHolder extends RecyclerView.ViewHolder {
        private View frontLayout;
        private View deleteLayout,foregroundContainer;
        private SwipeRevealLayout swipeLayout;
        private TextView textView,tv_FeedbackScore;
        private ImageView iv_UnReadCircle,iv_thumb, iv_dilaogProfPic;
        private TextView dialogueTitle, dialogueDescription, tv_time;
        private LinearLayout leaveFeedback;
        public ViewHolder(View itemView) {
            super(itemView);
            dialogueTitle = (TextView) itemView.findViewById(R.id.dialogue_title);
            dialogueDescription = (TextView) itemView.findViewById(R.id.dialogue_description);

            swipeLayout = (SwipeRevealLayout) itemView.findViewById(R.id.swipe_layout);
            frontLayout = itemView.findViewById(R.id.front_layout);
            deleteLayout = itemView.findViewById(R.id.delete_layout);
            textView = (TextView) itemView.findViewById(R.id.text);


            foregroundContainer = itemView.findViewById(R.id.foregroundContainer);
            leaveFeedback = itemView.findViewById(R.id.ll_LeaveFeedback);
            tv_FeedbackScore = itemView.findViewById(R.id.tv_feedbackScore);
            iv_UnReadCircle = itemView.findViewById(R.id.iv_unreadCircle);
            tv_time = itemView.findViewById(R.id.tv_time);
            iv_dilaogProfPic = itemView.findViewById(R.id.iv_profilePicture);
            iv_thumb = itemView.findViewById(R.id.iv_thumb);
        }

        /**
         * Replaces tv_FeedbackScore's layout params with fresh wrap-content by match-parent params
         * and a top margin of 8 pixels, discarding any rules the layout had set.
         */
        private void removeMarginTopforFeedback() {
            RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);

            lp.setMargins(0, 8, 0, 0);
            tv_FeedbackScore.setLayoutParams(lp);
        }

    }
}
