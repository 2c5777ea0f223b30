/*
 * Binds a list of IamA_Object entries to checkbox rows and keeps each entry's selected flag in
 * step with its checkbox. Tapping either the checkbox or the whole row toggles the flag on the
 * model and sets the box to match, so the selections are stored in the list the caller passed in.
 */
package com.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.syvonex.R;
import com.tordavex.IamA_Object;

import java.util.ArrayList;

public class CustomerTypeMyProfAdapter extends RecyclerView.Adapter<CustomerTypeMyProfAdapter.InboxViewHolder> {
    Context context;
    /**
     * The caller's list; selection changes are written into its elements.
     */
    ArrayList<IamA_Object> dialoguesList;

    public CustomerTypeMyProfAdapter(Context mCtx, ArrayList<IamA_Object> chatList) {
        this.context = mCtx;
        this.dialoguesList = chatList;

    }

    @Override
    public InboxViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.custtype_prof_layout, parent, false);
        return new CustomerTypeMyProfAdapter.InboxViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final InboxViewHolder holder, int position) {

        final IamA_Object item = dialoguesList.get(position);

        if (dialoguesList != null && !dialoguesList.isEmpty()) {
            holder.tv_user_type.setText(item.getIamA());

            // Set explicitly because a recycled row keeps the previous checkbox state.
            if (item.isSelected()) holder.chkBox.setChecked(true);
            else holder.chkBox.setChecked(false);

            // Listeners are replaced on every bind because holders are recycled; each one captures
            // the entry for the current position.
            holder.chkBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setChk(holder, item);
                }
            });

            holder.ll_root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    setChk(holder, item);
                }
            });
        }
    }

    /**
     * The model is flipped first and the box follows it: a selected entry becomes unselected and
     * unchecked. For a checkbox tap this overrides the box's own toggle with the same resulting
     * state.
     */
    private void setChk(InboxViewHolder holder, IamA_Object item){
        if (item.isSelected()) {
            item.setSelected(false);
            holder.chkBox.setChecked(false);
        } else {
            item.setSelected(true);
            holder.chkBox.setChecked(true);
        }
    }

    @Override
    public int getItemCount() {
        return dialoguesList.size();
    }

    public class InboxViewHolder extends RecyclerView.ViewHolder {
        CheckBox chkBox;
        TextView tv_user_type;
        LinearLayout ll_root;

        public InboxViewHolder(View itemView) {
            super(itemView);
            chkBox = (CheckBox) itemView.findViewById(R.id.user_type_checkbox);
            tv_user_type = (TextView) itemView.findViewById(R.id.user_type);
            ll_root = itemView.findViewById(R.id.ll_im_container);
        }
    }

}
