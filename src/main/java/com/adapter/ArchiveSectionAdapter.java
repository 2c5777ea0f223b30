/*
 * Shows archived dialogues grouped by section. Each entry of the list becomes one row with a
 * section header and a nested vertical list of that section's entries. On every bind it builds a
 * new ArchiveAdapter over the section's entries and passes it the ArchiveFragment, so the inner
 * rows report to that fragment. The outer list is kept by reference, so the caller must notify
 * this adapter after changing it.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.dorviVel.menuDialogues.ArchiveFragment;
import com.syvonex.R;
import com.tordavex.Inbox_SectionObject;
import com.utils.Utils;

import java.util.ArrayList;

public class ArchiveSectionAdapter extends RecyclerView.Adapter<ArchiveSectionAdapter.InboxViewHolder>{

    Context context;
    ArrayList<Inbox_SectionObject> dialoguesList;
    ArchiveFragment archFragment;

    public ArchiveSectionAdapter(Context context, ArrayList<Inbox_SectionObject> dialogueList,ArchiveFragment archFragment) {
        this.context = context;
        this.dialoguesList = dialogueList;
        this.archFragment = archFragment;
    }

    @Override
    public InboxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        LayoutInflater mInflater = LayoutInflater.from(context);
        View mainGroup = mInflater.inflate(R.layout.item_archivesec_dialogue_row, parent, false);
        InboxViewHolder mainViewHolder = new InboxViewHolder(mainGroup);
        return mainViewHolder;
    }

    @Override
    public void onBindViewHolder(InboxViewHolder holder, int position) {
        // The header is hidden, not left blank, when Utils.isEmpty reports no section name.
        // Setting visibility in both branches stops a recycled row from showing an earlier
        // section's title.
        Inbox_SectionObject mObject = dialoguesList.get(position);
        if(!Utils.isEmpty(mObject.getSection())){
            holder.tv_section.setVisibility(View.VISIBLE);
            holder.tv_section.setText(mObject.getSection());
        }else{
            holder.tv_section.setVisibility(View.GONE);
        }


        // A new inner adapter and layout manager are made on each bind. They replace whatever the
        // recycled holder's nested list showed before.
        ArchiveAdapter mAdapter = new ArchiveAdapter(context, mObject.getInboxObj(),archFragment);
        holder.rv_archiveSecList.setHasFixedSize(true);
        holder.rv_archiveSecList.setLayoutManager(new LinearLayoutManager(context));
        holder.rv_archiveSecList.setAdapter(mAdapter);
    }

    @Override
    public int getItemCount() {
        return dialoguesList.size();
    }

    public class InboxViewHolder extends RecyclerView.ViewHolder {

        TextView tv_section;
        RecyclerView rv_archiveSecList;

        public InboxViewHolder(View itemView) {
            super(itemView);
            tv_section=  itemView.findViewById(R.id.tv_archive_section);
            rv_archiveSecList= itemView.findViewById(R.id.rv_archivesecList);
        }
    }
}
