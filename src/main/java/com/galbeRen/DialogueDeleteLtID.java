/*
 * Shows a full-screen, top-aligned dialog that cannot be cancelled, using the location-permission
 * layout, and reports the user's choice. Allow calls onAllowButtonClicked and deny calls
 * onCancelButtonClicked on the interface given at construction, then the dialog closes. Title and
 * description views are found in onCreate and left public for the caller to fill.
 */
package com.galbeRen;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.interfaces.AllowPermissionInterface;
import com.syvonex.R;

public class DialogueDeleteLtID extends Dialog implements View.OnClickListener {

    public TextView tvTitle, tvDescription, tvAllow, tvDeny;

    public Context activity;

    /**
     * It must be non-null, because each button calls it without a check.
     */
    AllowPermissionInterface allowPermissionInterface;


    public DialogueDeleteLtID(Context activity, AllowPermissionInterface allowPermissionInterface) {
        super(activity);
        this.activity = activity;
        this.allowPermissionInterface = allowPermissionInterface;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        setCancelable(false);
        // Back and outside taps are disabled, so every close goes through one of the two
        // callbacks.
        this.setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setGravity(Gravity.TOP);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        Display display = ((WindowManager) this.activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        int width = display.getWidth();
        int height = display.getHeight();
        // The window is sized to the display with dimming cleared, so the layout fills the screen.
        getWindow().setLayout(width, height);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_allow_location_permission);

        // These views are not given text here; the layout's text shows unless the caller sets it
        // after show.
        tvTitle = (TextView) findViewById(R.id.tv_accessLocationTitle);
        tvDescription = (TextView) findViewById(R.id.tv_accessLocationDescription);

        tvAllow = (TextView) findViewById(R.id.tv_allow);
        tvDeny = (TextView) findViewById(R.id.tv_dont_allow);

        tvAllow.setOnClickListener(this);
        tvDeny.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.tv_allow:
                // The callback runs before dismiss, so it acts while the dialog is still showing.
                allowPermissionInterface.onAllowButtonClicked();
                dismiss();
                break;

            case R.id.tv_dont_allow:
                // Deny reports through onCancelButtonClicked, the same callback path as a cancel.
                allowPermissionInterface.onCancelButtonClicked();
                dismiss();
                break;

        }
    }

}
