/*
 * Dialog that shows a title and message passed in by the activity and offers two buttons, both of
 * which dismiss it first. Update sends an ACTION_VIEW intent for the store page built from the
 * activity's package name, then finishes the activity whether or not anything could open it; Later
 * hands control back to the activity's redirection logic.
 */
package com.galbeRen;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.main.SplashActivity;
import com.syvonex.R;

/**
 * Optional-update dialog of the splash screen. "Update" opens the app's store listing and finishes
 * the activity; "Later" goes on with the splash screen's routing.
 */
public class DialogAppRegularUpdate extends Dialog implements View.OnClickListener {

    String title;
    String message;
    public Button btnUpdate, btnLater;
    public TextView tvHeader, tvSubText;

    Activity activity;

    public DialogAppRegularUpdate(Activity activity, String title, String message) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.message = message;
        // Must come before the content is set, which happens later in onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_regular_update);

        tvHeader = (TextView) findViewById(R.id.tv_regular_update_header);
        tvSubText = (TextView) findViewById(R.id.tv_regular_update_sub_text);
        btnUpdate = (Button) findViewById(R.id.btn_update_regular_update);
        btnLater = (Button) findViewById(R.id.btn_later_regular_update);
        btnUpdate.setOnClickListener(this);
        btnLater.setOnClickListener(this);
        // The texts are set here rather than in the constructor because the views exist only after
        // setContentView.
        tvHeader.setText(title);
        tvSubText.setText(message);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_update_regular_update:
                dismiss();
                try {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                    activity.startActivity(intent);
                } catch (ActivityNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    // In finally, so the activity closes even when no app can handle the store
                    // intent and the exception is only logged.
                    activity.finish();
                }
                break;

            case R.id.btn_later_regular_update:
                dismiss();
                ((SplashActivity) activity).redirectionLogic();
                break;
        }
    }
}
