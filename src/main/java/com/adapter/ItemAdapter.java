/*
 * Shows a list of LanguageObject names, one TextView per row, and reports taps to an ItemListener.
 * Each ViewHolder registers itself as its row's click listener once, when created, and setData
 * records the item it is bound to, so a tap reports the item currently shown even after recycling.
 * The listener can be replaced through setListener, and while it is null taps are ignored.
 */
package com.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonex.R;
import com.tordavex.LanguageObject;

import java.util.List;

public class ItemAdapter extends RecyclerView.Adapter<ItemAdapter.ViewHolder> {
    /**
     * The caller's list is used as given, so changes to it appear after the adapter is notified.
     */
    private final List<LanguageObject> mItems;
    private ItemListener mListener;

    public ItemAdapter(List<LanguageObject> items, ItemListener listener) {
        mItems = items;
        mListener = listener;
    }

    public interface ItemListener {
        void onItemClick(LanguageObject item);
    }

    public void setListener(ItemListener listener) {
        mListener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        public LanguageObject item;
        public ImageView imageView;
        public TextView textView;

        public ViewHolder(View v) {
            super(v);
            v.setOnClickListener(this);
            textView = (TextView) v.findViewById(R.id.textView);
        }

        /**
         * Storing the item here is what lets onClick report the item now shown in this row.
         */
        public void setData(LanguageObject item) {
            this.item = item;
            textView.setText(item.getLanguageName());
        }

        @Override
        public void onClick(View view) {
            // mListener is read at click time, so a listener set later applies to rows that
            // already exist.
            if (mListener != null) mListener.onItemClick(item);
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.adapter, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.setData(mItems.get(position));
    }

    @Override
    public int getItemCount() {
        return mItems.size();
    }
}
