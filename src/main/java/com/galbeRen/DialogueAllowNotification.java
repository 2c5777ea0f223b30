/*
 * Shows a full-screen, top-aligned dialog with allow and don't-allow choices that cannot be
 * cancelled. Either choice starts LeaveFeedbackActivity and then closes the dialog. Header and
 * sub-text views are looked up in onCreate and left public so callers can set their text after
 * show.
 */
package com.galbeRen;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.syvonex.R;
import com.ui.LeaveFeedbackActivity;

public class DialogueAllowNotification extends Dialog implements View.OnClickListener {

    public TextView tvAllow, tvDontAllow, tvHeader, tvSubText;


    public Context activity;


    String errorMsg;

    public DialogueAllowNotification(Context activity) {
        super(activity);
        this.activity = activity;
        this.errorMsg = errorMsg;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        // With back and outside taps disabled, only the two choices close the dialog.
        setCancelable(false);
        this.setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setGravity(Gravity.TOP);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        Display display = ((WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // Uses the display's full width and height, with dimming cleared, so the layout covers the
        // screen.
        getWindow().setLayout(width, height);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_allow_notification);

        tvAllow = (TextView) findViewById(R.id.tv_allow);
        tvDontAllow = (TextView) findViewById(R.id.tv_dont_allow);

        // These views are found but given no text here, so whatever the layout or caller sets is
        // what shows.
        tvHeader = (TextView) findViewById(R.id.tv_response_force_update_header);
        tvSubText = (TextView) findViewById(R.id.tv_response_force_update_sub_text);

        tvAllow.setOnClickListener(this);
        tvDontAllow.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.tv_allow:
                // Because activity is a Context, starting an activity from a non-Activity context
                // would need a new-task flag, which is not set here.
                activity.startActivity(new Intent(activity, LeaveFeedbackActivity.class));
                dismiss();
                break;

            case R.id.tv_dont_allow:
                // This choice starts the same screen as allow, so both paths lead to feedback.
                activity.startActivity(new Intent(activity, LeaveFeedbackActivity.class));
                dismiss();
                break;

        }
    }

}
