/*
 * Shows a legal page inside an in-app web view, loading the address passed in the "URL" intent
 * extra. onCreate reads that extra, builds the custom title bar, picks a title by matching the
 * address against three known pages, then configures and loads the web view. The two inner clients
 * drive the progress bar: the chrome client shows it and updates its value as loading advances,
 * and the view client hides it once a page finishes. Back navigation steps through the web view's
 * history before it leaves the activity.
 */
package com.ui.settingsection.legal;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;

import com.controls.TextViewPlus;
import com.controls.TextViewPlusSemiBold;
import com.galbeRen.DialogLoadingIndicator;
import com.syvonex.R;
import com.utils.ActionBarBaseActivity;
import com.utils.Utils;

public class DisplayLegalActivityInWebView extends ActionBarBaseActivity implements View.OnClickListener {
    String displayhtml = "", displayhtmlWebview = "", title_Text = "", descriptionPlain = "";
    ProgressBar progressBar;
    boolean isLock = false;
    int caseEntryPoint, dialogueType;
    private ActionBar actionBar;
    public TextView mTitleBack, mtitleText, mTitleBarNext;
    ImageView mTitleBarBackImg;
    View customNav;
    String via = "";
    int attachmentId = 0;
    String messagePlain = "", message = "";
    boolean isStrikeOutDeleted = false;
    WebView webView;
    DialogLoadingIndicator progressIndicator;
    /**
     * Address to load. It stays empty when the extra is absent or when Utils.isEmpty reports its
     * value as empty.
     */
    String loadUrl = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_display_legal_timeline);
        progressIndicator =DialogLoadingIndicator.getInstance();
        Utils.firebaseInstance(this,"LegalActivity",50);
        progressBar = (ProgressBar) findViewById(R.id.progress);
        // The title bar and the web view are set up only when the "URL" extra exists. Without it,
        // only the layout and the progress bar are prepared, and webView is never assigned.
        if (getIntent().hasExtra("URL")) {
            if(!Utils.isEmpty(getIntent().getExtras().getString("URL"))){
                loadUrl = getIntent().getExtras().getString("URL");
            }
            // initTitleBar must run before componentEvent, because componentEvent writes to
            // mtitleText and mTitleBarNext, which initTitleBar looks up.
            initTitleBar();
            componentEvent();
            webView = (WebView) findViewById(R.id.timeline_display);
            // The chrome client reports loading progress, and the view client below handles link
            // clicks and the end of each page load.
            webView.setWebChromeClient(new MyWebChromeClient());
            webView.setWebViewClient(new webClient());
            // Overview mode fits wide pages to the screen width, and zoom with the built-in
            // controls lets the reader enlarge small legal text.
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setSupportZoom(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.setInitialScale(0);
            webView.loadUrl(loadUrl);
        }
    }

    // Keeps link navigation inside this web view and hides the progress bar when a page is done.
    public class webClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // Every link loads in this same view, and returning true keeps the system from handing
            // the link to another app. Each visited page therefore joins the history that
            // onBackPressed walks.
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            // setProgressTintList exists only from Lollipop on, so this check skips the call on
            // older devices.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                progressBar.setProgressTintList(ColorStateList.valueOf(0));
            }
            progressBar.setVisibility(View.GONE);
        }
    }

    public class MyWebChromeClient extends WebChromeClient {
        @Override
        public void onProgressChanged(WebView view, int progress) {
            // This is called repeatedly during a load with values from 0 to 100. Each call makes
            // the bar visible again, so it reappears for every new page after onPageFinished has
            // hidden it.
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(progress);

        }
    }

    public void initTitleBar() {
        // The bar is inflated with no parent and installed as the action bar's custom view. The
        // activity-level findViewById calls below then find views inside that custom bar.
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

        mtitleText.setTextColor(getResources().getColor(R.color.welcome_text_color));
        mTitleBarNext.setText("Edit");
        mTitleBack.setText("");
        mTitleBack.setVisibility(View.GONE);

        mTitleBarBackImg.setBackgroundResource(R.drawable.selector_button_close);

        mTitleBarNext.setOnClickListener(this);
        mTitleBarBackImg.setOnClickListener(this);


    }

    /**
     * The title changes only when the loaded address equals one of three known pages, ignoring
     * case. An address that differs in any other way, for example by a missing trailing slash,
     * leaves the layout's own title. The open-source address sent by LegalActivity matches the
     * third check.
     */
    private void componentEvent() {
        mTitleBarNext.setVisibility(View.GONE);

        if(loadUrl.equalsIgnoreCase("https://www.vendor.example/terms-of-service/")){
            mtitleText.setText(getResources().getString(R.string.termsOfService));
        }
        if(loadUrl.equalsIgnoreCase("https://www.vendor.example/privacy-policy/")){
            mtitleText.setText(getResources().getString(R.string.privacyPolicy));
        }
        if(loadUrl.equalsIgnoreCase("https://kc.vendor.example/index.php/open-source-library-customer-app/?app=android")){
            mtitleText.setText(getResources().getString(R.string.openSourceLicense));
        }
        mtitleText.setTextColor(getResources().getColor(R.color.welcome_text_color));

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The Edit button returns the stored texts, attachment id and flags to the caller
            // through setResult, then closes. When via is "Discription" and displayhtml is still
            // the gray "Add Description" placeholder markup, an empty comment is sent instead.
            case R.id.titlebar_dialogue_textview_Submit:
                Intent i = new Intent();
                i.putExtra("RequestVia", getIntent().getStringExtra("via"));
                if (via.equalsIgnoreCase("Discription") && displayhtml.equalsIgnoreCase("<font size='3' color='gray'>Add Description</font>")) {
                    i.putExtra("commentText", "");
                } else if (via.equalsIgnoreCase("Discription")) {
                    i.putExtra("commentText", displayhtml);
                } else {
                    i.putExtra("commentText", displayhtml);
                }
                i.putExtra("message", message);
                i.putExtra("messagePlain", messagePlain);
                i.putExtra("descriptionPlain", descriptionPlain);
                i.putExtra("attachmentIds", attachmentId);
                i.putExtra("title_Text", title_Text);
                i.putExtra("isStrikeOutDeleted", isStrikeOutDeleted);
                setResult(RESULT_OK, i);
                finish();
                break;
            case R.id.titlebar_dialogue_button_close:
                onBackPressed();
                break;

        }
    }

    @Override
    public void onBackPressed() {
        // Back first retreats through pages opened inside the view. The progress bar is hidden
        // here so that a bar left visible from an earlier load does not linger.
        if (webView.canGoBack()) {
            webView.goBack();
            progressBar.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    /**
     * These methods wrap the loading indicator returned by DialogLoadingIndicator.getInstance.
     * dismissDialog checks for null before hiding it.
     */
    public void showDialog() {
        progressIndicator.showProgress(this);
    }

    public void dismissDialog() {
        if (progressIndicator != null) {
            progressIndicator.hideProgress();
        }
    }


}
