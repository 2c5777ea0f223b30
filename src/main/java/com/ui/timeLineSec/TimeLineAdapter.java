/*
 * Binds a list of TimeLineData messages to RecyclerView rows, each with a sender name, date, time,
 * avatar and message body. onBindViewHolder wraps the message text in an HTML page and loads it
 * into a WebView whose JavaScript the view holder turns off. When the item has a positive feedback
 * score, plain score and comment text views are shown in place of the WebView. The row background
 * and text color depend on isBlueColor, the shown name on getRepliedBy, and the avatar comes
 * either from Glide or from TextDrawable initials. Tapping the attachment link opens
 * DisplayAttachmentActivity with the whole item.
 */
package com.ui.timeLineSec;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.os.Build;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.amulyakhare.textdrawable.TextDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.controls.TextViewPlus;
import com.controls.TextViewPlusSemiBold;
import com.syvonex.R;
import com.tordavex.TimeLineData;
import com.utils.CircleTransformation;
import com.utils.Utils;

import java.util.ArrayList;

public class TimeLineAdapter extends RecyclerView.Adapter<TimeLineAdapter.TimeLineViewHolder> {

    /**
     * Backing list, held by reference; getItemCount and onBindViewHolder read it directly, so
     * changes show only after the adapter is notified.
     */
    ArrayList<TimeLineData> dialoguesList;
    Context context;

    public TimeLineAdapter(Context mContext, ArrayList<TimeLineData> mDialogues) {
        this.context = mContext;
        this.dialoguesList = mDialogues;
    }

    @Override
    public TimeLineViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with attachToRoot false because RecyclerView attaches the row itself.
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_timeline_row, parent, false);
        return new TimeLineViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(TimeLineViewHolder holder, int position) {
        final TimeLineData data = dialoguesList.get(position);
        // Read from assets on every bind and used only for the attachment link text.
        Typeface face = Typeface.createFromAsset(context.getResources().getAssets(), "fonts/montserrat_regular.ttf");

        String htmlHead;
        // Both heads load the same Montserrat asset font and justify the text; the RTL variant
        // adds direction: rtl. Each opens the body tag, which is closed after the message is
        // appended below.
        if (data.getIsRTL())
            htmlHead = "<html><head><style type=\"text/css\">"
                    + "@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/montserrat_regular.ttf\")}"
                    + " body {font-family: MyFont;font-size: medium;text-align: justify; direction: rtl;}"
                    + "</style></head><body>";
        else
            htmlHead = "<html><head><style type=\"text/css\">"
                    + "@font-face {font-family: MyFont;src: url(\"file:///android_asset/fonts/montserrat_regular.ttf\")}"
                    + " body {font-family: MyFont;font-size: medium;text-align: justify;}"
                    + "</style></head><body>";
        // Provisional name: the blue branch and then the try block below both overwrite it.
        holder.tv_userName.setText(data.getProfileName());
        holder.tv_DateTime.setText(data.getDate());
        holder.tv_time.setText(data.getTime());
        String htmlDescp = data.getMessage();

        // A positive score hides the WebView and shows text views instead: with a message both the
        // "Cx Score:" and "Cx Comment:" lines appear, and without one only the score line does. A
        // score of zero or less takes the else branch and shows the WebView.
        if (data.getFeedbackScore() > 0) {
            holder.htmtv_Description.setVisibility(View.GONE);

            // Message is not empty.
            if (!Utils.isEmpty(htmlDescp)) {
                holder.tv_FeedbackDescp.setVisibility(View.VISIBLE);
                holder.tv_FeedBackScore.setVisibility(View.VISIBLE);
                // Html.fromHtml with a flags argument exists from API 24 (N); older devices use
                // the one-argument form.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    holder.tv_FeedBackScore.setText(Html.fromHtml("<b>Cx Score:</b> " + data.getFeedbackScore(), Html.FROM_HTML_MODE_LEGACY));
                    holder.tv_FeedbackDescp.setText(Html.fromHtml("<b>Cx Comment:</b> " + data.getMessage(), Html.FROM_HTML_MODE_LEGACY));
                } else {
                    holder.tv_FeedBackScore.setText(Html.fromHtml("<b>Cx Score:</b> " + data.getFeedbackScore()));
                    holder.tv_FeedbackDescp.setText(Html.fromHtml("<b>Cx Comment:</b> " + data.getMessage()));
                }
            }
            // Message is empty.
            else {
                holder.tv_FeedBackScore.setVisibility(View.VISIBLE);
                holder.tv_FeedbackDescp.setVisibility(View.GONE);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    holder.tv_FeedBackScore.setText(Html.fromHtml("<b>Cx Score:</b> " + data.getFeedbackScore(), Html.FROM_HTML_MODE_LEGACY));

                } else {
                    holder.tv_FeedBackScore.setText(Html.fromHtml("<b>Cx Score:</b> " + data.getFeedbackScore()));
                }

            }

        } else {
            holder.tv_FeedBackScore.setVisibility(View.GONE);
            holder.tv_FeedbackDescp.setVisibility(View.GONE);
            holder.htmtv_Description.setVisibility(View.VISIBLE);
        }

        // The link appears only for a non-null, non-empty attachment list, and it is underlined by
        // OR-ing the underline flag into the existing paint flags.
        if (data.getAttachments() != null && data.getAttachments().size() > 0) {
            holder.tv_ViewAttachments.setVisibility(View.VISIBLE);
            holder.tv_ViewAttachments.setPaintFlags(holder.tv_ViewAttachments.getPaintFlags() | Paint.UNDERLINE_TEXT_FLAG);
            holder.tv_ViewAttachments.setText(context.getResources().getString(R.string.viewAttachment));
            holder.tv_ViewAttachments.setTypeface(face);
        } else
            holder.tv_ViewAttachments.setVisibility(View.GONE);

        if (data.isBlueColor()) {
            //Right Background
            holder.ll_RootLayout.setBackground(context.getResources().getDrawable(R.drawable.reply_blue_background));
            // The message is wrapped in a colored font tag and then placed inside the head and
            // body built above. Escaped &lt; and &gt; are turned back into < and >, so markup sent
            // in escaped form renders as tags. The page is loaded with a null base URL.
            htmlDescp = "<html><font color='#3C97D3'>" + htmlDescp + "</font></html>";
            htmlDescp = htmlHead + htmlDescp + "</body></html>";
            htmlDescp = htmlDescp.replace("&lt;", "<").replace("&gt;", ">");
            holder.htmtv_Description.loadDataWithBaseURL(null, htmlDescp, "text/html", "utf-8", null);
            holder.htmtv_Description.setBackgroundColor(context.getResources().getColor(R.color.blueBackground));
            holder.tv_userName.setText("You");

        } else {
            // Left Background
            holder.ll_RootLayout.setBackground(context.getResources().getDrawable(R.drawable.reply_custom_background));
            // Same steps as the blue branch, with a grey font color and a white WebView
            // background.
            htmlDescp = "<html><font color='#4A4A4A'>" + htmlDescp + "</font></html>";
            htmlDescp = htmlHead + htmlDescp + "</body></html>";
            htmlDescp = htmlDescp.replace("&lt;", "<").replace("&gt;", ">");
            holder.htmtv_Description.loadDataWithBaseURL(null, htmlDescp, "text/html", "utf-8", null);
            holder.htmtv_Description.setBackgroundColor(context.getResources().getColor(R.color.white));

        }
        try {
            // Name precedence: a repliedBy of "me" in any case shows "You", any other non-empty
            // repliedBy is shown as it is, and otherwise the profile name is used.
            if (data.getRepliedBy() != null && !Utils.isEmpty(data.getRepliedBy()) && data.getRepliedBy().equalsIgnoreCase("me"))
                holder.tv_userName.setText("You");
            else if (data.getRepliedBy() != null && !Utils.isEmpty(data.getRepliedBy()))
                holder.tv_userName.setText(data.getRepliedBy());
            else
                holder.tv_userName.setText(data.getProfileName());

            // The shown name is read back and "You" is replaced with the profile name, so initials
            // come from a real name; the "You" drawable branch further down is then reached only
            // when the profile name itself is "You".
            String strRepliedBy = holder.tv_userName.getText().toString();

            if (strRepliedBy.equalsIgnoreCase("You"))
                strRepliedBy = data.getProfileName();

            // Avatar precedence: the lets_talk profile gets the launcher icon, then a non-empty
            // thumbnail URL is loaded with a placeholder, then initials are drawn; both Glide
            // loads go through CircleTransformation.
            if (data.getProfileName().equalsIgnoreCase(context.getResources().getString(R.string.lets_talk))) {
                Glide.with(context).load(R.mipmap.ic_launcher).apply(RequestOptions.bitmapTransform(new CircleTransformation(context))).into(holder.iv_profilePic);
            } else if (data.getThumbPic() != null && !Utils.isEmpty(data.getThumbPic())) {
                Glide.with(context).load(data.getThumbPic())
                        .placeholder(R.mipmap.ic_defaultuser_img)
                        .apply(RequestOptions.bitmapTransform(new CircleTransformation(context))).into(holder.iv_profilePic);
            } else if (strRepliedBy != null && !Utils.isEmpty(strRepliedBy)) {
                String initials = "";
                // Initials are the first letters of the first and last whitespace-separated words:
                // "north desk team" splits into three words and gives "nt", which toUpperCase
                // shows as "NT". A name with no space gives only its first letter.
                if (strRepliedBy.contains(" ")) {
                    // It has at least one Space
                    String[] strings = strRepliedBy.trim().split("\\s+");
                    initials += "" + strings[0].charAt(0);
                    initials = initials.concat("" + strings[strings.length - 1].charAt(0));
                } else initials += "" + strRepliedBy.charAt(0);

                TextDrawable drawable;
                if (strRepliedBy.equalsIgnoreCase("You")) {
                    // The circle color comes from Utils.getColorCode keyed by the adapter
                    // position.
                    drawable = TextDrawable.builder()
                            .beginConfig()
                            .bold()
                            .withBorder(3) // border width
                            .endConfig()
                            .buildRound("You", Color.parseColor(Utils.getColorCode(position)));
                } else {
                    drawable = TextDrawable.builder()
                            .beginConfig()
                            .bold()
                            .toUpperCase()
                            .withBorder(3) // border width
                            .endConfig()
                            .buildRound(initials, Color.parseColor(Utils.getColorCode(position)));
                }

                // A picture still loading for the row's earlier item must not replace the initials.
                Glide.with(context).clear(holder.iv_profilePic);
                holder.iv_profilePic.setImageDrawable(drawable);
            }
        } catch (Exception e) {
            // Any exception while choosing the name or avatar, such as a null profile name, is
            // printed, and the rest of the bind still runs.
            e.printStackTrace();
        }

        // A listener is set on every bind, so a recycled row opens its current item. Putting the
        // item in the intent requires TimeLineData to be Serializable or Parcelable. SINGLE_TOP
        // reuses DisplayAttachmentActivity if it is already on top.
        holder.tv_ViewAttachments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, DisplayAttachmentActivity.class);
                intent.putExtra("TIMELINE_OBJECT", data);
                intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
                context.startActivity(intent);
            }
        });


    }

    @Override
    public int getItemCount() {
        return dialoguesList.size();
    }

    public class TimeLineViewHolder extends RecyclerView.ViewHolder {
        LinearLayout ll_TimelineContainer, ll_RootLayout;
        ImageView iv_profilePic;
        TextViewPlusSemiBold tv_userName, tv_DateTime;
        TextViewPlus tv_FeedbackDescp, tv_FeedBackScore, tv_time;
        WebView htmtv_Description;
        TextView tv_ViewAttachments;


        public TimeLineViewHolder(View convertView) {
            super(convertView);
            ll_TimelineContainer = (LinearLayout) convertView.findViewById(R.id.ll_TimelineDlgContainer);
            ll_RootLayout = (LinearLayout) convertView.findViewById(R.id.ll_rootLayout_Timeline);
            iv_profilePic = (ImageView) convertView.findViewById(R.id.iv_userImage);
            tv_userName = (TextViewPlusSemiBold) convertView.findViewById(R.id.tv_userName);
            tv_DateTime = (TextViewPlusSemiBold) convertView.findViewById(R.id.tv_date_time);
            tv_FeedbackDescp = (TextViewPlus) convertView.findViewById(R.id.htmtv_feedbackDescp);
            tv_FeedBackScore = (TextViewPlus) convertView.findViewById(R.id.htmtv_feedbackscore);
            htmtv_Description = (WebView) convertView.findViewById(R.id.htmtv_description);
            WebSettings webSettings = htmtv_Description.getSettings();
            // Turned off once per holder, so message HTML loaded on later binds runs without
            // JavaScript.
            webSettings.setJavaScriptEnabled(false);
            tv_time = (TextViewPlus) convertView.findViewById(R.id.tv_time);
            tv_ViewAttachments = (TextView) convertView.findViewById(R.id.tv_ViewAttachments);
        }
    }

}
