/*
 * Shows each connected landing page as a row with its name and image loaded by Glide, falling back
 * to the default org placeholder. Tapping a row's delete icon forwards the view and the row's
 * adapter position to the listener given through setClickListener; with no listener set the tap
 * does nothing.
 */
package com.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.interfaces.OnClickListener;
import com.syvonex.R;
import com.tordavex.LandingPageObject;
import com.utils.Utils;

import java.util.ArrayList;

public class ViewConnectedDistrictsAdapter extends RecyclerView.Adapter<ViewConnectedDistrictsAdapter.LandingPageViewHolder> {

    private OnClickListener clickListener;
    Activity context;
    private ArrayList<LandingPageObject> listLandingPages;

    public ViewConnectedDistrictsAdapter(Activity context, ArrayList<LandingPageObject> listLandingPages) {
        this.context = context;
        this.listLandingPages = listLandingPages;
    }

    /**
     * Holders read this field at click time, so a listener set after rows are bound still receives
     * taps.
     */
    public void setClickListener(OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    @Override
    public LandingPageViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(context).inflate(R.layout.item_view_connected_district_row_layout, parent, false);
        return new LandingPageViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(LandingPageViewHolder holder, int position) {
        LandingPageObject landingPageObject = listLandingPages.get(position);
        holder.tvLandingPageName.setText(landingPageObject.getLandingPageName());

        // A null or empty picture still goes through Glide with an empty model, so the icon shows
        // the placeholder instead of an image left from an earlier binding.
        if (landingPageObject.getCorporateProdPic() != null && !Utils.isEmpty(landingPageObject.getCorporateProdPic())) {
            Glide.with(context).load(landingPageObject.getCorporateProdPic()).placeholder(R.mipmap.ic_org_default).into(holder.ivLandingPageIcon);
        } else {
            Glide.with(context).load("").placeholder(R.mipmap.ic_org_default).into(holder.ivLandingPageIcon);
        }
    }

    @Override
    public int getItemCount() {
        return listLandingPages.size();
    }

    public class LandingPageViewHolder extends RecyclerView.ViewHolder {

        ImageView ivLandingPageIcon;
        ImageView ivDelete;
        TextView tvLandingPageName;

        public LandingPageViewHolder(View itemView){
            super(itemView);
            ivLandingPageIcon = itemView.findViewById(R.id.iv_schoolImage);
            ivDelete = itemView.findViewById(R.id.iv_delete);
            tvLandingPageName = itemView.findViewById(R.id.tv_schoolName);

            ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if(clickListener != null) {
                        // The position is looked up at click time, so it follows inserts and
                        // removals; RecyclerView returns NO_POSITION (-1) when the row has no
                        // current adapter position, and that value is passed on as is.
                        clickListener.onClick(view, getAdapterPosition());
                    }
                }
            });
        }
    }
}
