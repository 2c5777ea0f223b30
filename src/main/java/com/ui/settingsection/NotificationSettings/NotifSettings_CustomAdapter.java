/*
 * Binds each notification setting to a row with its text and an on/off toggle, and hands toggle
 * taps back to NotificationSettingsActivity. The list it binds is the same ArrayList the activity
 * owns. So when the activity replaces an entry or calls notifyItemChanged, the next bind reads
 * that list. A tap sends the new checked state, the setting's id, text and row position to
 * updateNotifSetting, which keeps or reverts what the row shows.
 */
package com.ui.settingsection.NotificationSettings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.ToggleButton;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonex.R;
import com.tordavex.NotificationSettingsData;

import java.util.ArrayList;

public class NotifSettings_CustomAdapter extends RecyclerView.Adapter<NotifSettings_CustomAdapter.ViewHolder> {

    ArrayList<NotificationSettingsData> notifData = new ArrayList<>();
    public NotificationSettingsActivity context;

    /**
     * The raw list is stored by reference, not copied; it must hold NotificationSettingsData
     * objects or the read in onBindViewHolder fails.
     */
    public NotifSettings_CustomAdapter(NotificationSettingsActivity notificationSettingsActivity, ArrayList dataModelNotifSetting) {
        this.context = notificationSettingsActivity;
        this.notifData = dataModelNotifSetting;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View row = LayoutInflater.from(parent.getContext()).inflate(R.layout.app_notification_list_item, parent, false);
        ViewHolder vh = new ViewHolder(row);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {

        holder.itemView.setTag(notifData.get(position));
        final NotificationSettingsData notifSetting = notifData.get(position);
        holder.tv_notifText.setText(notifSetting.getNotifText());
        // The checked state is set on every bind because a recycled row still carries the previous
        // row's toggle state.
        if (notifSetting.isOn()){
            holder.togg_ToggleNotif.setChecked(true);
        }else{holder.togg_ToggleNotif.setChecked(false);}

        holder.togg_ToggleNotif.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The ToggleButton has already flipped when the click listener runs, so isChecked
                // gives the state the user asked for.
                if (holder.togg_ToggleNotif.isChecked()){
                    // The position captured at bind time tells the activity which list entry to
                    // replace or which row to rebind.
                    context.updateNotifSetting(notifSetting.getNotifId(),true, notifSetting.getNotifText(),position);
                }else{context.updateNotifSetting(notifSetting.getNotifId(), false,notifSetting.getNotifText(),position);}
            }
        });
    }

    @Override
    public int getItemCount() {
        return notifData.size();
    }


    public class ViewHolder extends RecyclerView.ViewHolder {

        TextView tv_notifText;
        ToggleButton togg_ToggleNotif;

        public ViewHolder(final View itemView) {
            super(itemView);

            tv_notifText = (TextView) itemView.findViewById(R.id.tv_notifText);
            togg_ToggleNotif = (ToggleButton) itemView.findViewById(R.id.tog_ToggleNotif);
        }
    }


}
