/*
 * Lists inbox dialogues grouped by section, with one outer row per Inbox_SectionObject. Each row
 * holds a header and a nested list fed by its own InboxAdapter. That InboxAdapter gets the
 * InboxFragment, so taps on inner rows reach the fragment. The outer list is held by reference,
 * and its size alone sets the row count, so the caller must notify this adapter after editing it.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorviVel.menuDialogues.InboxFragment;
import com.syvonex.R;
import com.tordavex.Inbox_SectionObject;
import com.utils.Utils;

import java.util.ArrayList;

public class InboxSectionAdapter extends RecyclerView.Adapter<InboxSectionAdapter.InboxViewHolder>{

    Context context;
    ArrayList<Inbox_SectionObject> dialoguesList;
    InboxFragment fragment;

    public InboxSectionAdapter(Context context, ArrayList<Inbox_SectionObject> dialogueList, InboxFragment fragment) {
        this.context = context;
        this.dialoguesList = dialogueList;
        this.fragment = fragment;
    }

    @Override
    public InboxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        View mainGroup = mInflater.inflate(R.layout.item_inboxsec_dialogue_row, parent, false);
        InboxViewHolder mainViewHolder = new InboxViewHolder(mainGroup);
        return mainViewHolder;
    }

    @Override
    public void onBindViewHolder(InboxViewHolder holder, int position) {
        Inbox_SectionObject mObject = dialoguesList.get(position);

        // Both branches set visibility. Without that, a recycled holder keeps the header state of
        // whatever row it showed last.
        if(!Utils.isEmpty(mObject.getSection())){
            holder.tv_section.setVisibility(View.VISIBLE);
            holder.tv_section.setText(mObject.getSection());
        }else{
            holder.tv_section.setVisibility(View.GONE);
        }


        // Every bind builds a new InboxAdapter and LinearLayoutManager, so the nested list always
        // matches this position's section, even in a reused holder.
        InboxAdapter mAdapter = new InboxAdapter(context, mObject.getInboxObj(), fragment);
        holder.rv_inboxSecList.setHasFixedSize(true);
        holder.rv_inboxSecList.setLayoutManager(new LinearLayoutManager(context));
        holder.rv_inboxSecList.setAdapter(mAdapter);
    }

    @Override
    public int getItemCount() {
        return dialoguesList.size();
    }

    public class InboxViewHolder extends RecyclerView.ViewHolder {

        TextView tv_section;
        RecyclerView rv_inboxSecList;
        public InboxViewHolder(View itemView) {
            super(itemView);
            tv_section=  itemView.findViewById(R.id.tv_inbox_section);
            rv_inboxSecList= itemView.findViewById(R.id.rv_inboxsecList);
        }
    }
}
