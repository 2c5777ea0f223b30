/*
 * Shows a welcome note passed in the launching Intent inside a WebView, under a toolbar titled
 * Welcome Note with a back button. onCreate must read the extras, set up the toolbar, then wire
 * events in that order: componentEvents loads the page only if getIntentValues already built the
 * HTML, and it needs the back image that setupToolBar finds. The note text is wrapped in a small
 * HTML document whose body direction depends on the LanguageID extra.
 */
package com.ui.createDialog;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.commons.ApplicationData;
import com.controls.TextViewPlusBold;
import com.galbeRen.DialogLoadingIndicator;
import com.google.android.material.snackbar.Snackbar;
import com.syvonex.R;
import com.utils.Utils;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DisplayWelcomeNoteActivity extends AppCompatActivity {

    public String email = "";
    public TextViewPlusBold mTitleBarNext;
    DialogLoadingIndicator progressIndicator;
    LinearLayout ll_rootlayout;
    View toolbar;
    TextView tvToolbarTitle;
    ImageView mTitleBarBackImg;
    /**
     * Stays empty unless the welcomeNote extra exists, and then componentEvents leaves the WebView
     * unloaded.
     */
    String displayhtmlWebview = "";
    /**
     * Stays 0 when the LanguageID extra is absent, which selects the default left-to-right body.
     */
    int languageID;
    ApplicationData appData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_displaywelcomenote);

        appData = (ApplicationData) getApplication();
        progressIndicator = DialogLoadingIndicator.getInstance();
        ll_rootlayout = (LinearLayout) findViewById(R.id.ll_rootLayout);
        getIntentValues();
        setupToolBar();
        componentEvents();
    }

    private void getIntentValues() {

        Intent intent = this.getIntent();
        if (intent.hasExtra("LanguageID"))
            languageID = getIntent().getIntExtra("LanguageID", 0);
        // Holds the opening body tag: IDs 1, 14, 15 and 33 get dir="rtl", any other ID, including
        // 0, gets a justified body with no dir attribute.
        String directionAlignment = "";

        // right-to-left languages get an rtl body
        switch (languageID) {

            case 1:
                directionAlignment = "<body dir=\"rtl\";" + " style=\"text-align:justify;\">";
                break;
            case 14:
                directionAlignment = "<body dir=\"rtl\";" + " style=\"text-align:justify;\">";
                break;
            case 15:
                directionAlignment = "<body dir=\"rtl\";" + " style=\"text-align:justify;\">";
                break;
            case 33:
                directionAlignment = "<body dir=\"rtl\";" + " style=\"text-align:justify;\">";
                break;
            default:
                directionAlignment = "<body " + " style=\"text-align:justify;\">";
                break;
        }
        if (intent.hasExtra("welcomeNote")) {
            // The note is inserted as raw HTML inside a div, so any markup in it is rendered; the
            // viewport meta sets the width to the device width at scale 1.
            displayhtmlWebview = "<html>" + directionAlignment +
                    "  <header>\n" +
                    "  <meta name=\"viewport\" content=\" width=device-width, " +
                    "initial-scale=1.0\">" +
                    "<div>" + getIntent().getStringExtra("welcomeNote") + "</div></header>" +
                    "</body></html>";
        }
    }

    private void setupToolBar() {
        toolbar = (View) findViewById(R.id.toolbar);
        tvToolbarTitle = (TextView) findViewById(R.id.titlebar_title_textview);
        tvToolbarTitle.setText("Welcome Note");
        mTitleBarBackImg = (ImageView) findViewById(R.id.titlebar_back_Image);
        mTitleBarNext = (TextViewPlusBold) findViewById(R.id.action);
        // Hidden with INVISIBLE, so the action slot still takes its space in the title bar.
        mTitleBarNext.setVisibility(View.INVISIBLE);
    }

    private void componentEvents() {

        if (!Utils.isEmpty(displayhtmlWebview)) {

            WebView webView = (WebView) findViewById(R.id.timeline_display);
            webView.getSettings().setLoadsImagesAutomatically(true);
            webView.getSettings().setLoadWithOverviewMode(true);
            webView.getSettings().setBuiltInZoomControls(true);
            webView.getSettings().setJavaScriptEnabled(true);
            webView.getSettings().setUseWideViewPort(true);
            webView.getSettings().setPluginState(WebSettings.PluginState.ON);
            webView.getSettings().setDomStorageEnabled(true);
            // setMixedContentMode exists only from API 21, so older versions skip it.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                webView.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
            }

            // With a null base URL, relative links in the note have nothing to resolve against;
            // about:blank is the history URL.
            webView.loadDataWithBaseURL(null,
                    displayhtmlWebview, "text/html", "UTF-8", "about:blank");

            webView.refreshDrawableState();
        }

        /**
         * click listener on back nav
         */
        mTitleBarBackImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    /**
     * Anchored to the root layout found in onCreate, so it must not be called before onCreate.
     */
    public void showSnackBarErrorMsg(String strError) {
        Snackbar.make(ll_rootlayout, strError, Snackbar.LENGTH_LONG).show();
    }

    /**
     * Reads the first object of the array and returns its ErrorDescription; throws JSONException
     * when the array is empty or either key is missing.
     */
    private String getErrorDescription(JSONArray jsonArray) throws JSONException {
        JSONObject jsonsubobj = jsonArray.getJSONObject(0);
        String errorCode = jsonsubobj.getString("ErrorCode");
        String errorDescription = jsonsubobj.getString("ErrorDescription");
        return errorDescription;
    }

    /**
     * Relies on progressIndicator having been set in onCreate, while dismissDialog tolerates it
     * being null.
     */
    public void showDialog() {
        progressIndicator.showProgress(this);
    }

    public void dismissDialog() {
        if (progressIndicator != null)
            progressIndicator.hideProgress();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
