/*
 * Binds one RecyclerView row per landing page, showing its name and profile image, then fills the
 * row with one collapsible section per category whose children are that category's interest areas.
 * Each interest area is a visible name text view plus hidden text views holding its department id,
 * intro message, LetsTalk ID, main corp number, link and custom flag. Its click handler reads
 * those back and does one of three things: opens the custom dialog screen for a result, returns
 * the selection to the calling activity and finishes it, or starts the dialog creation screen. The
 * owning CreateDialogSelectInterestAreaActivity supplies the Glide context, the list to scroll,
 * the backFromCreateDialog flag and the language text and id. The row's own context must be that
 * activity, because click handlers cast it.
 */
package com.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.controls.TextViewPlus;
import com.syvonex.R;
import com.tordavex.CreateDialogLandingPageObject;
import com.tordavex.CreateDlg_CategoryPageObject;
import com.tordavex.CreateDlg_InterestAreaPageObject;
import com.ui.createDialog.CreateDialogActivity;
import com.ui.createDialog.CreateDialogCustomActivity;
import com.ui.createDialog.CreateDialogSelectInterestAreaActivity;
import com.utils.Utils;

import java.util.ArrayList;

public class SendToAdapter extends RecyclerView.Adapter<SendToAdapter.MyViewHolder> {

    private ArrayList<CreateDialogLandingPageObject> landingPages;
    /**
     * Used for Glide, resources, starting activities for a result, setting the result and reaching
     * districtRecyclerView.
     */
    private CreateDialogSelectInterestAreaActivity activitycrt;

    public SendToAdapter(ArrayList<CreateDialogLandingPageObject> listdataHeader, CreateDialogSelectInterestAreaActivity activitycrt) {
        this.landingPages = listdataHeader;
        this.activitycrt = activitycrt;
    }

    @Override
    public SendToAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_parent_child_listing, parent, false);
        return new SendToAdapter.MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final SendToAdapter.MyViewHolder holder, final int position) {
        final CreateDialogLandingPageObject landingObject = landingPages.get(position);

        holder.districtName.setText(landingObject.getLandingPageName());

        // A null or empty picture still goes through Glide with an empty model, so the view ends
        // up with the default org placeholder rather than keeping an image from an earlier
        // binding.
        if (landingObject.getCorporateProfPic() != null && !Utils.isEmpty(landingObject.getCorporateProfPic())) {
            Glide.with(activitycrt).load(landingObject.getCorporateProfPic()).placeholder(R.mipmap.ic_org_default).into(holder.corporateProfImg);
        } else {
            Glide.with(activitycrt).load("").placeholder(R.mipmap.ic_org_default).into(holder.corporateProfImg);
        }

        // A rebound holder still holds sections from its last binding; without clearing them,
        // categories would be appended again on every bind.
        holder.linearLayout_childItems.removeAllViews();

        // One expandable section per category, holding its interest areas
        for (int i = 0; i < landingPages.get(position).getCrt_dlg_Category().size(); i++) {
            // Inflated with no parent, so the XML root's layout params are dropped; width and
            // height come from layoutParams when the section is added at the end of this
            // iteration.
            View convertView = LayoutInflater.from(holder.context).inflate(R.layout.expandable_layout, null);
            final LinearLayout innerLayout = (LinearLayout) convertView.findViewById(R.id.ll_child_items);
            final View landingPageDivider = convertView.findViewById(R.id.interestAreaDivider);
            LinearLayout ll_landingPageItem = (LinearLayout) convertView.findViewById(R.id.ll_landing_page);
            TextView landingPageName = (TextView) convertView.findViewById(R.id.landing_page_name);
            final ImageView iv_Icon = (ImageView) convertView.findViewById(R.id.arrow);
            landingPageName.setText(landingObject.getCrt_dlg_Category().get(i).getDeptType());
            for (int j = 0; j < landingObject.getCrt_dlg_Category().get(i).getCrt_dlg_InterestArea().size(); j++) {
                String deptName = landingObject.getCrt_dlg_Category().get(i).getCrt_dlg_InterestArea().get(j).getDeptName();
                int deptID = landingObject.getCrt_dlg_Category().get(i).getCrt_dlg_InterestArea().get(j).getDeptId();
                String IntroMsg = landingObject.getCrt_dlg_Category().get(i).getCrt_dlg_InterestArea().get(j).getIntroMsg();
                int LetsTalkID = landingObject.getCrt_dlg_Category().get(i).getCrt_dlg_InterestArea().get(j).getLetsTalkID();
                int MainCorpNo = landingObject.getCrt_dlg_Category().get(i).getCrt_dlg_InterestArea().get(j).getMainCorpNo();
                String deptLink = landingObject.getCrt_dlg_Category().get(i).getCrt_dlg_InterestArea().get(j).getDeptLink();
                boolean isCustomActivity = landingObject.getCrt_dlg_Category().get(i).getCrt_dlg_InterestArea().get(j).isCustomAccount();
                Context context = holder.context;
                final TextView textView = new TextViewPlus(context);
                final TextView textView_deptID = new TextViewPlus(context);
                final TextView textView_IntroMsg = new TextViewPlus(context);
                final TextView textView_LTID = new TextViewPlus(context);
                final TextView textView_MainCorpNo = new TextViewPlus(context);
                final TextView textView_deptLink = new TextViewPlus(context);
                final TextView textView_CustmAct = new TextViewPlus(context);

                // Hidden views carry the interest area's data for the click handler
                textView_deptID.setId(j + 1);
                // Numbers are stored as text and turned back into ints with Integer.parseInt in
                // the click handler, e.g. deptID 42 becomes "42" and is read back as 42.
                textView_deptID.setText(deptID + "");
                textView_deptID.setVisibility(View.GONE);

                // The click handler reads these views through captured references, not by id, so
                // ids that repeat across iterations (the hidden dept id view of j = 0 has id 1, as
                // does the name view of j = 1) do not affect which values it sends.
                textView_IntroMsg.setId(j + 2);
                // String concatenation turns a null intro message or link into the text "null",
                // which is what then gets passed on.
                textView_IntroMsg.setText(IntroMsg + "");
                textView_IntroMsg.setVisibility(View.GONE);

                textView_LTID.setId(j + 3);
                textView_LTID.setText(LetsTalkID + "");
                textView_LTID.setVisibility(View.GONE);

                textView_MainCorpNo.setId(j + 4);
                textView_MainCorpNo.setText(MainCorpNo + "");
                textView_MainCorpNo.setVisibility(View.GONE);

                textView_deptLink.setId(j + 5);
                textView_deptLink.setText(deptLink + "");
                textView_deptLink.setVisibility(View.GONE);

                textView_CustmAct.setId(j + 6);
                // A boolean concatenates to "true" or "false"; the click handler compares this
                // case-insensitively with "true" to choose the custom path.
                textView_CustmAct.setText(isCustomActivity + "");
                textView_CustmAct.setVisibility(View.GONE);

                textView.setId(j);
                // Left padding is 16 dp converted to pixels, while the 30 used for top and bottom
                // is raw pixels.
                textView.setPadding(Utils.dipToPix(activitycrt.getResources(),16), 30, 0, 30);
                textView.setText(deptName);
                textView.setTextColor(activitycrt.getResources().getColor(R.color.gray_NotifText));
                textView.setTypeface(Typeface.createFromAsset(activitycrt.getResources().getAssets(), "fonts/montserrat_semibold.ttf"));
                textView.setTextSize(14);

                LinearLayout.LayoutParams innerParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                // Sections start collapsed; only the header click below makes the children
                // visible.
                innerLayout.setVisibility(View.GONE);
                innerLayout.addView(textView, innerParams);
                innerLayout.addView(textView_deptID);
                innerLayout.addView(textView_IntroMsg);
                innerLayout.addView(textView_LTID);
                innerLayout.addView(textView_MainCorpNo);
                innerLayout.addView(textView_deptLink);
                innerLayout.addView(textView_CustmAct);

                textView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Custom interest areas open CreateDialogCustomActivity for a result, with
                        // only the name and link, under request code GOTO_CREATECUSTOMDIALOG,
                        // which the activity handles.
                        if (!Utils.isEmpty(textView_CustmAct.getText().toString()) && textView_CustmAct.getText().toString().equalsIgnoreCase("true")) {
                            Intent mIntent = new Intent(holder.context, CreateDialogCustomActivity.class);
                            mIntent.putExtra("selectedInterestArea", textView.getText().toString());
                            mIntent.putExtra("DepartmentLink", textView_deptLink.getText().toString());
                            activitycrt.startActivityForResult(mIntent, CreateDialogSelectInterestAreaActivity.GOTO_CREATECUSTOMDIALOG);
                        } else {
                            // When the activity's backFromCreateDialog flag is set, the flag is
                            // cleared and the selection is returned to whoever started this screen
                            // through setResult, then the screen finishes; otherwise a new
                            // CreateDialogActivity is started with the same extras.
                            if (((CreateDialogSelectInterestAreaActivity) holder.context).backFromCreateDialog) {
                                ((CreateDialogSelectInterestAreaActivity) holder.context).backFromCreateDialog = false;
                                Intent intent = new Intent();
                                intent.putExtra("selectedInterestArea", textView.getText().toString());
                                // Integer.parseInt reverses the text stored in the hidden views;
                                // language text and id come from the activity's fields at click
                                // time, not from the row.
                                intent.putExtra("selectedDeptID", Integer.parseInt(textView_deptID.getText().toString()));
                                intent.putExtra("selectedIntroMessage", textView_IntroMsg.getText().toString());
                                intent.putExtra("selectedLetsTalkID", Integer.parseInt(textView_LTID.getText().toString()));
                                intent.putExtra("selectedMainCorpNo", Integer.parseInt(textView_MainCorpNo.getText().toString()));
                                intent.putExtra("selectedDeptLink", textView_deptLink.getText().toString());
                                intent.putExtra("selectedLanguage", ((CreateDialogSelectInterestAreaActivity) holder.context).languageText);
                                intent.putExtra("selectedLangID", ((CreateDialogSelectInterestAreaActivity) holder.context).languageID);
                                activitycrt.setResult(activitycrt.RESULT_OK, intent);
                                activitycrt.finish();
                            } else {
                                Intent intent = new Intent(holder.context, CreateDialogActivity.class);
                                intent.putExtra("selectedInterestArea", textView.getText().toString());
                                intent.putExtra("selectedDeptID", Integer.parseInt(textView_deptID.getText().toString()));
                                intent.putExtra("selectedIntroMessage", textView_IntroMsg.getText().toString());
                                intent.putExtra("selectedLetsTalkID", Integer.parseInt(textView_LTID.getText().toString()));
                                intent.putExtra("selectedMainCorpNo", Integer.parseInt(textView_MainCorpNo.getText().toString()));
                                intent.putExtra("selectedDeptLink", textView_deptLink.getText().toString());
                                intent.putExtra("selectedLanguage", ((CreateDialogSelectInterestAreaActivity) holder.context).languageText);
                                intent.putExtra("selectedLangID", ((CreateDialogSelectInterestAreaActivity) holder.context).languageID);
                                holder.context.startActivity(intent);
                            }
                        }
                    }
                });
            }

            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

            // Header tap toggles its section: collapsing shows the expand arrow, expanding shows
            // the collapse arrow and, 200 ms later, scrolls the activity's districtRecyclerView
            // down 120 pixels.
            ll_landingPageItem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (innerLayout.getVisibility() == View.VISIBLE) {
                        iv_Icon.setImageResource(R.drawable.ic_arrow_expand);
                        innerLayout.setVisibility(View.GONE);
                    } else {
                        iv_Icon.setImageResource(R.drawable.ic_arrow_collapse);
                        innerLayout.setVisibility(View.VISIBLE);
                        // Created inside a click callback on the main thread, so the handler posts
                        // the scroll back to the main looper.
                        final Handler handler = new Handler();
                        handler.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                activitycrt.districtRecyclerView.scrollBy(0,120);
                            }
                        }, 200);
                    }
                }
            });

            // Sections are added in category order, so the section for category i sits at child
            // index i of the row's container.
            holder.linearLayout_childItems.addView(convertView, layoutParams);
        }

        holder.districtName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    @Override
    public int getItemCount() {
        return landingPages.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each position gets its own view type, so RecyclerView only reuses a holder for the same
     * position and its built sections are never shown under another landing page.
     */
    @Override
    public int getItemViewType(int position) {
        return position;
    }

    class MyViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        /**
         * The inflated row's context, used to inflate sections, create text views and, by casting,
         * to reach the activity's flag and language fields.
         */
        private Context context;
        private TextView districtName;
        private ImageView corporateProfImg;
        private LinearLayout linearLayout_childItems;

        MyViewHolder(View view) {
            super(view);
            context = view.getContext();

            districtName = view.findViewById(R.id.district_name);
            corporateProfImg = view.findViewById(R.id.iv_corpProfImage);
            linearLayout_childItems = view.findViewById(R.id.layout_data);
            // The container is forced visible whatever the layout file sets, so sections always
            // show.
            linearLayout_childItems.setVisibility(View.VISIBLE);
        }

        @Override
        public void onClick(View v) {
        }
    }
}
