/*
 * Full-screen dialog that shows a caller-supplied title and message and reports taps on OK to an
 * ErrorMsgInterface callback. The constructor stores the texts and configures the window; onCreate
 * inflates the layout and fills in the texts. The dialog can also be closed by the back key or an
 * outside tap, and in those cases the callback is not invoked.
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

import com.interfaces.ErrorMsgInterface;
import com.syvonex.R;

public class DialogueErrorMsg extends Dialog implements View.OnClickListener {

    public Context activity;
    public TextView tvTitle, tvErrorMessage, tv_OK;
    ErrorMsgInterface errMsgInterface;
    /**
     * Held until onCreate, because the text views exist only after setContentView.
     */
    String errorTitle, errorMessage;

    public DialogueErrorMsg(Context activity, ErrorMsgInterface errMsgInterface, String errorTitle, String errorMessage) {
        super(activity);
        this.activity = activity;
        this.errMsgInterface = errMsgInterface;
        this.errorTitle = errorTitle;
        this.errorMessage = errorMessage;

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Cancelling by an outside tap or the back key closes the dialog without calling
        // onOkButtonClicked.
        setCanceledOnTouchOutside(true);
        setCancelable(true);

        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setGravity(Gravity.TOP);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        WindowManager winman = (WindowManager) this.activity.getSystemService(Activity.WINDOW_SERVICE);
        Display d = winman.getDefaultDisplay();  // Get the Window dimensions
        int deviceWidth = d.getWidth();
        int deviceHeight = d.getHeight();

        // The window is sized to the full display in pixels, with no dimming behind it.
        getWindow().setLayout(deviceWidth, deviceHeight);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_error_msg);
        tvTitle = (TextView) findViewById(R.id.tv_errMsgTitle);
        tvErrorMessage = (TextView) findViewById(R.id.tv_errorMsg);
        tv_OK = (TextView) findViewById(R.id.tv_OK);
        tvTitle.setText(errorTitle);
        tvErrorMessage.setText(errorMessage);
        tv_OK.setOnClickListener(this);

    }

    @Override
    public void onClick(View view) {
        // Only the OK view has this listener, so this is the only case that needs handling.
        switch (view.getId()) {
            case R.id.tv_OK:
                errMsgInterface.onOkButtonClicked();
                dismiss();
                break;
        }
    }
}
