/*
 * Presents the legal menu with three entries. Terms of service and privacy policy open in whatever
 * external app handles web links, through an ACTION_VIEW intent. The open-source license entry
 * opens DisplayLegalActivityInWebView and passes the page address in the "URL" extra. onCreate
 * builds the title bar, which also looks up the three entries, before componentEvent attaches
 * their click handlers, so that order must hold.
 */
package com.ui.settingsection.legal;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.controls.TextViewPlus;
import com.controls.TextViewPlusSemiBold;
import com.syvonex.R;
import com.utils.ActionBarBaseActivity;
import com.utils.Utils;

public class LegalActivity extends ActionBarBaseActivity implements View.OnClickListener {
    private TextView tv_TermsOfService, tv_PrivacyPolicy, tv_OpenSourceLink;
    private ActionBar actionBar;
    public TextViewPlus mTitleBack,mTitleBarNext;
    ImageView mTitleBarBackImg;
    View customNav;
    public TextViewPlusSemiBold mtitleText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_legal);
        Utils.firebaseInstance(this,"LegalActivity",51);
        initTitleBar();
        componentEvent();
    }

    /**
     * This reuses the custom title bar layout of the web view screen. Only the title and the close
     * image stay visible; the Next view is hidden yet still receives this listener.
     */
    public void initTitleBar() {
        customNav = LayoutInflater.from(this).inflate(R.layout.titlebar_addnew, null);
        actionBar = getSupportActionBar();
        getSupportActionBar().setHomeButtonEnabled(false);
        actionBar.setDisplayHomeAsUpEnabled(false);
        getSupportActionBar().setDisplayShowCustomEnabled(true);
        getSupportActionBar().setCustomView(customNav);
        mtitleText = (TextViewPlusSemiBold) findViewById(R.id.titlebar_dialogue_textview_title);
        mTitleBarBackImg = (ImageView) findViewById(R.id.titlebar_dialogue_button_close);
        mTitleBarNext = (TextViewPlus) findViewById(R.id.titlebar_dialogue_textview_Submit);
        mTitleBack = (TextViewPlus) findViewById(R.id.titlebar_dialogue_textview_back);

        mtitleText.setText(getResources().getString(R.string.legal_Title));
        mtitleText.setTextColor(getResources().getColor(R.color.welcome_text_color));
        mTitleBarNext.setVisibility(View.GONE);
        mTitleBack.setText("");
        mTitleBack.setVisibility(View.GONE);

        mTitleBarBackImg.setBackgroundResource(R.drawable.selector_button_close);

        mTitleBarNext.setOnClickListener(this);
        mTitleBarBackImg.setOnClickListener(this);
        // The three entries are looked up here rather than in componentEvent, which relies on them
        // already being assigned.
        tv_TermsOfService = (TextView) findViewById(R.id.tv_TermsOfService);
        tv_PrivacyPolicy = (TextView) findViewById(R.id.tv_Privacy);
        tv_OpenSourceLink = (TextView) findViewById(R.id.tv_OpenSource);
    }

    private void componentEvent() {
        tv_TermsOfService.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri webpage = Uri.parse("https://www.vendor.example/terms-of-service/");
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                // resolveActivity returns null when no installed app can show the page. The tap
                // then does nothing, instead of startActivity throwing ActivityNotFoundException.
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });
        tv_PrivacyPolicy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Uri webpage = Uri.parse("https://www.vendor.example/privacy-policy/");
                Intent intent = new Intent(Intent.ACTION_VIEW, webpage);
                if (intent.resolveActivity(getPackageManager()) != null) {
                    startActivity(intent);
                }
            }
        });
        tv_OpenSourceLink.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent i = new Intent(LegalActivity.this, DisplayLegalActivityInWebView.class);
                // This address must equal, ignoring case, the one
                // DisplayLegalActivityInWebView.componentEvent compares against. Otherwise that
                // screen keeps its default title.
                i.putExtra("URL", "https://kc.vendor.example/index.php/open-source-library-customer-app/?app=android");
                startActivity(i);
            }
        });

    }

    @Override
    public void onClick(View v) {
        // Only the close image is handled. It routes through onBackPressed, which here keeps the
        // default behaviour of finishing the activity.
        switch (v.getId()) {
            case R.id.titlebar_dialogue_button_close:
                onBackPressed();
                break;
        }

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }
}
