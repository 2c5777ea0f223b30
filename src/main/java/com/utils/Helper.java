package com.utils;

import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

public class Helper
{

	
/**
 * Sizes the list to the full height of all its rows so it does not scroll itself, e.g. when it
 * sits inside a ScrollView. Does nothing when no adapter is set.
 */
public static void getListViewSize(ListView myListView) 
	{
        ListAdapter myListAdapter = myListView.getAdapter();
        if (myListAdapter == null) 
        {
            //no adapter, nothing to measure
            return;
        }
        //measure every item of the adapter to get the total height
        int totalHeight = 0;
        for (int position = 0; position < myListAdapter.getCount(); position++) 
        {
            // Passing null as the recycled view makes the adapter build a fresh row for every
            // position.
            View listItem = myListAdapter.getView(position, null, myListView);
            // A measure spec of 0 means UNSPECIFIED, so each row reports its natural height.
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight();
        }
        //setting the listview height including the dividers
        ViewGroup.LayoutParams params = myListView.getLayoutParams();
        // Dividers sit only between rows, e.g. 3 rows of 40px with 2px dividers give 120 + 2 * 2 =
        // 124.
        params.height = totalHeight + (myListView.getDividerHeight() * Math.max(0, myListAdapter.getCount() - 1));
        myListView.setLayoutParams(params);
        // print height of adapter on log
        Log.i("height of listItem:", String.valueOf(totalHeight));
    }
}
