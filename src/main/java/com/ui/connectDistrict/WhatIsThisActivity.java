/*
 * Shows a static help page under a titled toolbar whose action view is hidden. Its only behaviour
 * is that the back image finishes the activity, which returns to the screen that opened it.
 */
package com.ui.connectDistrict;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvonex.R;

/**
 * Help screen of SearchByIDActivity: where to find a district ID. Back closes it.
 */
public class WhatIsThisActivity extends AppCompatActivity {

    TextView tvToolbarTitle, tvAction;
    ImageView backImg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_whatisthis);

        tvToolbarTitle = findViewById(R.id.titlebar_title_textview);
        tvToolbarTitle.setText(getString(R.string.whats_this));
        tvAction = findViewById(R.id.action);
        // INVISIBLE rather than GONE keeps the action view's space in the toolbar, so the title
        // keeps its position.
        tvAction.setVisibility(View.INVISIBLE);
        backImg = findViewById(R.id.titlebar_back_Image);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
}
