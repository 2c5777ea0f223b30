/*
 * Feeds an ExpandableListView on the interest area search screen: groups are categories and
 * children are their interest areas. Two lists are kept: originalList, the full data copied at
 * construction, and categoryList, what is currently shown, which filterData rebuilds from
 * originalList before notifying the view. Tapping a child passes that interest area's fields to
 * getSelectedData on the hosting CreateDialogInterestAreaSearchActivity, so the context must be
 * that activity.
 */
package com.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.syvonex.R;
import com.tordavex.CreateDlg_CategoryPageObject;
import com.tordavex.CreateDlg_InterestAreaPageObject;
import com.ui.createDialog.CreateDialogInterestAreaSearchActivity;

import java.util.ArrayList;

public class SendToAdapter_ExpandableList extends BaseExpandableListAdapter {

    private Context context;
    private ArrayList<CreateDlg_CategoryPageObject> categoryList;
    private ArrayList<CreateDlg_CategoryPageObject> originalList;

    public SendToAdapter_ExpandableList(Context context, ArrayList<CreateDlg_CategoryPageObject> categoryList) {
        this.context = context;
        // Both lists are new ArrayLists, so clearing categoryList during filtering never empties
        // originalList or the caller's list; the category objects themselves are shared.
        this.categoryList = new ArrayList<CreateDlg_CategoryPageObject>();
        this.categoryList.addAll(categoryList);
        this.originalList = new ArrayList<CreateDlg_CategoryPageObject>();
        this.originalList.addAll(categoryList);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return categoryList.get(groupPosition).getCrt_dlg_InterestArea().get(childPosition);
    }

    @Override
    public View getChildView(int groupPosition, final int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        final CreateDlg_InterestAreaPageObject interestArea = (CreateDlg_InterestAreaPageObject) getChild(groupPosition, childPosition);

        // Recycled rows are reused, so the text and click listener are set again on every call,
        // capturing the current item's values so a reused row never reports an earlier item.
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.child_row, null);
        }

        TextView tv_interestArea = (TextView) convertView.findViewById(R.id.tv_interestAreaname);
        tv_interestArea.setText(interestArea.getDeptName().trim());
        // Read back from the view, so the name sent on click is the trimmed one.
        final String selectedInterestArea = tv_interestArea.getText().toString();
        final int selectedDeptID = interestArea.getDeptId();
        final String selectedIntroMessage = interestArea.getIntroMsg();
        final int selectedLetsTalkID = interestArea.getLetsTalkID();
        final int selectedMainCorpNo = interestArea.getMainCorpNo();
        final String selectedDeptLink = interestArea.getDeptLink();
        final boolean isCustomDept = interestArea.isCustomAccount();

        tv_interestArea.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((CreateDialogInterestAreaSearchActivity) context).getSelectedData(selectedInterestArea, selectedDeptID, selectedIntroMessage, selectedLetsTalkID, selectedMainCorpNo, selectedDeptLink, isCustomDept);
            }
        });

        return convertView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return categoryList.get(groupPosition).getCrt_dlg_InterestArea().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return categoryList.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return categoryList.size();
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        CreateDlg_CategoryPageObject category = (CreateDlg_CategoryPageObject) getGroup(groupPosition);

        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(R.layout.group_row, null);
        }

        TextView tv_CategoryName = (TextView) convertView.findViewById(R.id.tv_categoryName);
        tv_CategoryName.setText(category.getDeptType().trim());
        // Works only when this adapter is attached to an ExpandableListView; the arrow shows
        // collapse when the group is expanded and expand otherwise.
        ExpandableListView expandableListView = (ExpandableListView) parent;
        ImageView iv_Icon = (ImageView) convertView.findViewById(R.id.arrow);
        if (expandableListView.isGroupExpanded(groupPosition)) {
            iv_Icon.setImageResource(R.drawable.ic_arrow_collapse);
        } else {
            iv_Icon.setImageResource(R.drawable.ic_arrow_expand);
        }
        return convertView;
    }

    /**
     * Counts categories currently shown, so after filtering it covers only categories with at
     * least one match.
     */
    public int getListItemCount() {
        return categoryList.size();
    }

    // Keep interest areas whose category, name or LetsTalk ID contains the query
    public void filterData(String query) {
        // Matching ignores case by lowercasing both the query and each compared field.
        query = query.toLowerCase();

        Log.v("MyListAdapter", String.valueOf(categoryList.size()));
        categoryList.clear();

        // An empty query restores every category with all its interest areas.
        if (query.isEmpty()) {
            categoryList.addAll(originalList);
        } else {
            for (CreateDlg_CategoryPageObject category : originalList) {
                ArrayList<CreateDlg_InterestAreaPageObject> itemsList = new ArrayList<CreateDlg_InterestAreaPageObject>();
                // A category name match keeps every item in that category; otherwise an item stays
                // if its name or LetsTalk ID contains the query, e.g. query "20" keeps an item
                // whose ID is 1205.
                for (CreateDlg_InterestAreaPageObject item : category.getCrt_dlg_InterestArea()) {
                    if (category.getDeptType().toLowerCase().contains(query)
                            || item.getDeptName().toLowerCase().contains(query)
                            || String.valueOf(item.getLetsTalkID()).toLowerCase().contains(query)) {
                        itemsList.add(item);
                    }
                }
                // Matches go into a new category object, so originals keep all their items for the
                // next query, and categories with no match are dropped, e.g. query "bus" turns a
                // category holding "Bus routes" and "Parking" into one holding only "Bus routes".
                if (itemsList.size() > 0) {
                    CreateDlg_CategoryPageObject _category = new CreateDlg_CategoryPageObject(category.getDeptType(), itemsList);
                    categoryList.add(_category);
                }
            }
        }
        Log.v("MyListAdapter", String.valueOf(categoryList.size()));
        notifyDataSetChanged();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
