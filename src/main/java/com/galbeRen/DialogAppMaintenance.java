/*
 * Shows a full-screen, top-aligned dialog that cannot be cancelled, with the title and message
 * given at construction. Its only button closes it and then either ends the process, when type is
 * 3, or opens the store page for this app's package and finishes the activity. The window is sized
 * in the constructor, and the views are filled in onCreate on first show.
 */
package com.galbeRen;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.Display;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.TextView;

import com.syvonex.R;

public class DialogAppMaintenance extends Dialog implements View.OnClickListener {

    String title;
    String message;
    boolean isShowCancel;
    int type;
    public Button btnOk;
    public TextView tvHeader,tvSubText;

    Activity activity;


    public DialogAppMaintenance(Activity activity, String title, String message, boolean isShowCancel, int type) {
        super(activity);
        this.activity = activity;
        this.title = title;
        this.message = message;
        this.isShowCancel = isShowCancel;
        this.type = type;
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setCanceledOnTouchOutside(false);
        // With both cancel options off, the button is the only way out of the dialog.
        setCancelable(false);
        this.setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        getWindow().setGravity(Gravity.TOP);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // The window takes the full display size with no dimming, so it covers the screen.
        int width = display.getWidth();
        int height = display.getHeight();
        getWindow().setLayout(width,height);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dialog_force_update);

        btnOk = (Button) findViewById(R.id.btn_Ok_force_update);

        tvHeader=(TextView)findViewById(R.id.tv_response_force_update_header);
        tvSubText=(TextView)findViewById(R.id.tv_response_force_update_sub_text);
        btnOk.setOnClickListener(this);
        // Title and message are applied here, so changing the fields after the first show has no
        // effect on the views.
        tvHeader.setText(title);
        tvSubText.setText(message);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {

            case R.id.btn_Ok_force_update:
                // The dialog is dismissed first, so it does not outlive the activity finished or
                // the process ended below.
                dismiss();
                if(type==3)
                {
                    // Type 3 ends the whole process rather than only this activity.
                    System.exit(0);
                }
                else {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + activity.getPackageName()));
                        activity.startActivity(intent);
                    } catch (ActivityNotFoundException e) {
                        e.printStackTrace();
                    } finally {
                        // The activity is finished even when no app can open the store link.
                        activity.finish();
                    }
                }
                break;

        }
    }


    /**
     * Does nothing when no view in the dialog has focus.
     */
    private void hideKeyboard() {
        // Hide the soft keyboard if a view in the dialog has focus
        View view = getCurrentFocus();
        if (view != null) {
            InputMethodManager inputManager = (InputMethodManager) activity.getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            inputManager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }
}
