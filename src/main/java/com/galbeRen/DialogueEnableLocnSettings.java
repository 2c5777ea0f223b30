/*
 * Full-screen dialog that asks the user to allow or deny a settings change and reports the choice
 * to an EnableSettingsInterface callback. The constructor configures the window: no title,
 * transparent background, top gravity, no dimming, sized to the display. onCreate then inflates
 * the layout and wires the two buttons. The dialog cannot be dismissed by the back key or an
 * outside tap, so one of the two callbacks always runs before it closes.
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

import com.interfaces.EnableSettingsInterface;
import com.syvonex.R;

public class DialogueEnableLocnSettings extends Dialog implements View.OnClickListener {

    public Context activity;
    public TextView tvAllow, tvDeny, tvTitle, tvDescription;
    /**
     * Receives the allow or deny choice; must be non-null, because onClick calls it without a
     * check.
     */
    EnableSettingsInterface enableSettingsInterface;

    public DialogueEnableLocnSettings(Context activity, EnableSettingsInterface enableSettingsInterface) {
        super(activity);
        this.activity = activity;
        this.enableSettingsInterface = enableSettingsInterface;

        // A window feature must be requested before any content is set, which is why it comes in
        // the constructor, ahead of onCreate's setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        setCancelable(false);

        // The transparent background lets the layout draw its own card instead of the default
        // dialog frame.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setGravity(Gravity.TOP);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager winman = (WindowManager) this.activity.getSystemService(Activity.WINDOW_SERVICE);
        Display d = winman.getDefaultDisplay();  // Get the Window dimensions
        // The default display's width and height, in pixels, become the window size, so the dialog
        // covers the whole screen.
        int deviceWidth = d.getWidth();
        int deviceHeight = d.getHeight();

        getWindow().setLayout(deviceWidth, deviceHeight);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_locn_settings);
        tvTitle = (TextView) findViewById(R.id.tv_accessLocationTitle);
        tvDescription = (TextView) findViewById(R.id.tv_accessLocationDescription);
        tvAllow = (TextView) findViewById(R.id.tv_allow);
        tvDeny = (TextView) findViewById(R.id.tv_dont_allow);
        tvAllow.setOnClickListener(this);
        tvDeny.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The callback runs before dismiss(), so the listener sees the choice while the dialog is
        // still showing.
        switch (v.getId()) {
            case R.id.tv_allow:
                enableSettingsInterface.onSettingsButtonClicked();
                dismiss();
                break;
            case R.id.tv_dont_allow:
                enableSettingsInterface.onCancelSettingsButtonClicked();
                dismiss();
                break;
            default:
                break;
        }
    }
}
