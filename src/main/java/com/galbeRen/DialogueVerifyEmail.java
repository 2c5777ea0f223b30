/*
 * Full-screen dialog that shows the email address stored in preferences under "Email" and offers
 * three actions: OK, not-your-email and resend. Each action calls its own method on a
 * VerifyEmailInterface callback and then dismisses. The constructor configures the window;
 * onCreate inflates the layout, fills in the address and wires the three buttons. The back key or
 * an outside tap also closes the dialog, without calling any callback.
 */
package com.galbeRen;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.interfaces.VerifyEmailInterface;
import com.syvonex.R;
import com.utils.StoreSharePreference;

public class DialogueVerifyEmail extends Dialog implements View.OnClickListener {

    public Context activity;
    public TextView tvEmailId, tvTitle, tv_OK, tv_NotYourEmail, tv_Resend;
    /**
     * Must be non-null, because each button calls it without a check.
     */
    VerifyEmailInterface verifyInterface;

    public DialogueVerifyEmail(Context activity, VerifyEmailInterface verifyInterface) {
        super(activity);
        this.activity = activity;
        this.verifyInterface = verifyInterface;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setGravity(Gravity.TOP);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager winman = (WindowManager) this.activity.getSystemService(Activity.WINDOW_SERVICE);
        Display d = winman.getDefaultDisplay();  // Get the Window dimensions
        int deviceWidth = d.getWidth();
        int deviceHeight = d.getHeight();

        // The window is sized to the full display in pixels, placed at the top, with no dimming.
        getWindow().setLayout(deviceWidth, deviceHeight);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_verify_email);
        tvTitle = (TextView) findViewById(R.id.tv_accessLocationTitle);
        tvEmailId = (TextView) findViewById(R.id.tv_emailID);
        tv_OK = (TextView) findViewById(R.id.tv_OK);
        tv_NotYourEmail = (TextView) findViewById(R.id.tv_NotYourEmail);
        tv_Resend = (TextView) findViewById(R.id.tv_ResendEmail);

        // The address is read once when the dialog is created, so later changes to the stored
        // value do not show while it is open.
        tvEmailId.setText(StoreSharePreference.SSP().getString("Email"));
        tv_OK.setOnClickListener(this);
        tv_NotYourEmail.setOnClickListener(this);
        tv_Resend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Each branch calls the callback before dismiss(), so the listener can react while the
        // dialog is still showing.
        switch (v.getId()) {
            case R.id.tv_NotYourEmail:
                verifyInterface.onNotYourEmailButtonClicked();
                dismiss();
                break;
            case R.id.tv_OK:
                verifyInterface.onOkButtonClicked();
                dismiss();
                break;

            case R.id.tv_ResendEmail:
                verifyInterface.onResendButtonClicked();
                dismiss();
                break;
        }
    }
}
