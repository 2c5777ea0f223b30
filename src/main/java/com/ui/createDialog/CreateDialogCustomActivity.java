/*
 * Loads a department's web page for a custom interest area into an in-app WebView with JavaScript
 * and DOM storage enabled. Both the toolbar back image and the system back key go through
 * onBackPressed, which always reports RESULT_OK before finishing.
 */
package com.ui.createDialog;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.syvonex.R;
import com.utils.Utils;

/**
 * A custom interest area has its own page instead of the dialogue form: this screen shows the
 * page of "DepartmentLink", titled with the interest area. Leaving it returns to the caller,
 * which goes home.
 */
public class CreateDialogCustomActivity extends AppCompatActivity {

    TextView tvToolbarTitle, tvAction;
    ImageView backImg;
    WebView webView;
    String interestArea = "", departmentLink = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_createdialog_custom);

        // Absent extras leave the empty defaults, so the title may be blank and no page is loaded.
        if (getIntent().hasExtra("selectedInterestArea"))
            interestArea = getIntent().getStringExtra("selectedInterestArea");
        if (getIntent().hasExtra("DepartmentLink"))
            departmentLink = getIntent().getStringExtra("DepartmentLink");

        tvToolbarTitle = findViewById(R.id.titlebar_title_textview);
        tvToolbarTitle.setText(interestArea);
        tvAction = findViewById(R.id.action);
        tvAction.setVisibility(View.INVISIBLE);
        backImg = findViewById(R.id.titlebar_back_Image);
        backImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        webView = findViewById(R.id.wv_customInterestArea);
        // A plain WebViewClient keeps link navigation inside this WebView instead of handing it to
        // a browser.
        webView.setWebViewClient(new WebViewClient());
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setDomStorageEnabled(true);
        if (!Utils.isEmpty(departmentLink))
            webView.loadUrl(departmentLink);
    }

    @Override
    public void onBackPressed() {
        // RESULT_OK is returned whether or not the page loaded, so every exit looks completed to
        // the caller.
        setResult(RESULT_OK);
        finish();
    }
}
