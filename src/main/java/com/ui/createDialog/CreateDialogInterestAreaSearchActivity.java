/*
 * Lets the user filter a category list received from the caller and pick one interest area from
 * it. The list arrives serialised in a bundle and is handed to SendToAdapter_ExpandableList; every
 * text change re-filters the adapter and expands or collapses each group. A tap on an item reaches
 * getSelectedData through the adapter, which packs the selection into the result intent and
 * finishes. The back image finishes without setting a result, so the caller gets RESULT_CANCELED.
 */
package com.ui.createDialog;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.adapter.SendToAdapter_ExpandableList;
import com.syvonex.R;
import com.tordavex.CreateDlg_CategoryPageObject;

import java.util.ArrayList;

/**
 * Searches the interest areas of every connected landing page. The chosen one goes back to
 * CreateDialogSelectInterestAreaActivity, which opens the matching create screen.
 */
public class CreateDialogInterestAreaSearchActivity extends AppCompatActivity {

    TextView tvToolbarTitle, tvAction, tvNoResults;
    ImageView backImg;
    EditText etSearch;
    ExpandableListView expandableListView;
    SendToAdapter_ExpandableList adapter;
    ArrayList<CreateDlg_CategoryPageObject> categoryList = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createdialog_search);

        // Without the bundle or its list the screen starts from an empty list rather than failing.
        Bundle bundle = getIntent().getBundleExtra("BUNDLE");
        if (bundle != null && bundle.getSerializable("ARRAYLIST") != null)
            categoryList = (ArrayList<CreateDlg_CategoryPageObject>) bundle.getSerializable("ARRAYLIST");

        initComponent();
        componentEvents();
    }

    private void initComponent() {
        tvToolbarTitle = findViewById(R.id.titlebar_title_textview);
        tvToolbarTitle.setText("Search Interest Area");
        tvAction = findViewById(R.id.action);
        tvAction.setVisibility(View.INVISIBLE);
        backImg = findViewById(R.id.titlebar_back_Image);
        etSearch = findViewById(R.id.et_searchInterestArea);
        tvNoResults = findViewById(R.id.tv_noInterestArea);
        expandableListView = findViewById(R.id.elv_interestAreas);

        // The adapter must exist before componentEvents, whose text watcher calls it.
        adapter = new SendToAdapter_ExpandableList(this, categoryList);
        expandableListView.setAdapter(adapter);
    }

    private void componentEvents() {
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        etSearch.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The trimmed query is applied, so a query of spaces alone behaves as empty.
                adapter.filterData(s.toString().trim());
                // matches are shown opened; the empty query shows the categories closed
                for (int i = 0; i < adapter.getGroupCount(); i++) {
                    // The loop bound is read after filterData, so it covers the groups left by the
                    // current query.
                    if (s.toString().trim().isEmpty()) expandableListView.collapseGroup(i);
                    else expandableListView.expandGroup(i);
                }
                // The no-results label follows the adapter's item count after filtering, e.g. a
                // query matching nothing shows it.
                tvNoResults.setVisibility(adapter.getListItemCount() == 0 ? View.VISIBLE : View.GONE);
            }
        });
    }

    /**
     * Called by SendToAdapter_ExpandableList when an interest area is tapped.
     */
    public void getSelectedData(String selectedInterestArea, int selectedDeptID, String selectedIntroMessage, int selectedLetsTalkID, int selectedMainCorpNo, String selectedDeptLink, boolean isCustomDept) {
        // A fresh intent carries only the keys set below; no language keys are included.
        Intent intent = new Intent();
        intent.putExtra("selectedInterestArea", selectedInterestArea);
        intent.putExtra("selectedDeptID", selectedDeptID);
        intent.putExtra("selectedIntroMessage", selectedIntroMessage);
        intent.putExtra("selectedLetsTalkID", selectedLetsTalkID);
        intent.putExtra("selectedMainCorpNo", selectedMainCorpNo);
        intent.putExtra("selectedDeptLink", selectedDeptLink);
        intent.putExtra("isCustom", isCustomDept);
        setResult(RESULT_OK, intent);
        finish();
    }
}
