/*
 * Shows a single-choice list of three support categories and returns the tapped one to the calling
 * activity. onCreate fills the list. When the "checkedUserType" extra is non-empty, it then
 * pre-checks rows from the comma-separated positions in "checkedUserType_index". A tap reads the
 * list's checked positions and joins the matching labels and positions into two strings. These go
 * into the result Intent under "string_supportType" and "string_supportType_Index" with RESULT_OK,
 * and the activity finishes. The title-bar back image leaves without setting a result, so the
 * caller gets the default cancelled result.
 */
package com.ui.settingsection.AppSupport;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.controls.TextViewPlusBold;
import com.syvonex.R;
import com.utils.Utils;

import java.util.ArrayList;
import java.util.Arrays;

public class SupportTypeListActivity extends AppCompatActivity implements View.OnClickListener{
    public TextViewPlusBold mnext;
    public ImageView mbackimgbtn;
    public TextViewPlusBold mtitle;
    /**
     * Checked positions keyed by row position, read again from the list on every tap.
     */
    SparseBooleanArray mstoreSupportTypelistCheckedItems;
    ListView listView;
    /**
     * Row labels; a row's position is both the index into this array and the number sent back as
     * the index.
     */
    String[] values = {"Report a bug", "Suggest an improvement", "Ask a question"};
    private ArrayAdapter<String> adapter;
    /**
     * Starts empty so the first chosen label is appended to nothing.
     */
    String Total_supporttype_list_Items = "";
    /**
     * Starts null; string concatenation turns null into the four characters "null", which the
     * later substring(4) strips.
     */
    String Total_supporttype_Index;
    View toolbar;
    TextView tvToolbarTitle;
    String CHECKED_SUPPORT_TYPE;
    String CHECKED_USER_TYPE_INDEX;
    String getsupportCheckedItem;
    ArrayList<String> items_support_arraylist;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_supporttypelist);

        Utils.firebaseInstance(SupportTypeListActivity.this,"SupportTypeListActivity",26);
        toolbar = (View) findViewById(R.id.toolbar);
        tvToolbarTitle = (TextView)findViewById(R.id.titlebar_title_textview);
        tvToolbarTitle.setText("Support Type");
        mbackimgbtn = findViewById(R.id.titlebar_back_Image);
        mnext = findViewById(R.id.action);
        mnext.setVisibility(View.INVISIBLE);
        mbackimgbtn.setOnClickListener(this);

        listView = findViewById(R.id.listsupporttype);
        //Creating the ArrayAdapter instance having the support type list
        adapter = new ArrayAdapter<String>(this,R.layout.listrow_support_type,R.id.supportTypeText, values);
        // Single-choice mode keeps at most one checked position, so the tap loop normally appends
        // one label and one position.
        listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
        listView.setAdapter(adapter);
        listView.setSelection(0);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                try{
                    String itemValue = (String) listView.getItemAtPosition(position);
                    mstoreSupportTypelistCheckedItems = listView.getCheckedItemPositions();

                    // Only entries whose value is true contribute; for example, tapping the second
                    // row gives key 1, appends "Suggest an improvement" and makes the index string
                    // "null1".
                    for( int i = 0; i < mstoreSupportTypelistCheckedItems.size(); i++){
                        if(mstoreSupportTypelistCheckedItems.valueAt(i)){
                            Total_supporttype_list_Items = Total_supporttype_list_Items + values[mstoreSupportTypelistCheckedItems.keyAt(i)];
                        }
                        if(mstoreSupportTypelistCheckedItems.valueAt(i) ){
                            Total_supporttype_Index = Total_supporttype_Index+mstoreSupportTypelistCheckedItems.keyAt(i);
                        }
                    }

                    // Removes the leading "null" left by the first concatenation, so "null1"
                    // becomes "1".
                    Total_supporttype_Index=Total_supporttype_Index.substring(4);
                    // Every label is longer than one character, so any checked row passes this
                    // test and the activity closes with the result.
                    if (Total_supporttype_list_Items.length()>1){
                        Intent result = new Intent() ;
                        result.putExtra( "string_supportType", Total_supporttype_list_Items ) ;
                        result.putExtra( "string_supportType_Index", Total_supporttype_Index ) ;
                        setResult( Activity.RESULT_OK, result ) ;
                        finish() ;
                    }
                }catch (Exception e){e.printStackTrace();}
            }
        });

        //-----Checking List Items with SupportType & Index

        final Intent intent = getIntent();

        try{
            // Each extra is read only when present; if "checkedUserType" is absent the field stays
            // null, equals throws, and the catch leaves the list without pre-checked rows.
            if (getIntent().hasExtra("checkedUserType")) {
                CHECKED_SUPPORT_TYPE = intent.getStringExtra("checkedUserType");
            }
            if (getIntent().hasExtra("checkedUserType_index")) {
                CHECKED_USER_TYPE_INDEX = intent.getStringExtra("checkedUserType_index");
            }

            if (!CHECKED_SUPPORT_TYPE.equals("")){
                // The index extra is split on commas, so "0,2" becomes ["0","2"], and each entry
                // is parsed to an int and checked. In single-choice mode only the last one stays
                // checked, and a non-numeric entry throws and ends the loop in the catch.
                items_support_arraylist = new ArrayList<>(Arrays.asList(CHECKED_USER_TYPE_INDEX.split(",")));

                for (int i=0;i<items_support_arraylist.size() ; i++){
                    System.out.println(" -->"+items_support_arraylist.get(i));
                    getsupportCheckedItem = items_support_arraylist.get(i);
                    listView.setItemChecked(Integer.parseInt(getsupportCheckedItem.toString()),true);
                }
            }
        }catch (Exception e){e.printStackTrace();}

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.titlebar_back_Image) {
            onBackPressed();
        }
    }


}
