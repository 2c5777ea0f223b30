/*
 * Full-screen dialog for entering an email address to resend to. The field starts with the address
 * stored in preferences under "Email". Resend checks the field with Utils.verifyEmail. A valid
 * address goes, trimmed, to the ResendEmailInterface callback and the dialog closes. An invalid
 * one shows a snackbar through the host MainActivity and leaves the dialog open with focus on the
 * field.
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
import android.widget.EditText;
import android.widget.TextView;

import com.interfaces.ResendEmailInterface;
import com.syvonex.R;
import com.ui.MainActivity;
import com.utils.StoreSharePreference;
import com.utils.Utils;

public class DialogueResendEmail extends Dialog implements View.OnClickListener {

    public Context activity;
    public TextView tv_Resend;
    public EditText et_ResendEmail;
    /**
     * Called only after the address passes verification; must be non-null.
     */
    ResendEmailInterface resendInterface;

    public DialogueResendEmail(Context activity, ResendEmailInterface resendInterface) {
        super(activity);
        this.activity = activity;
        this.resendInterface = resendInterface;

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

        getWindow().setLayout(deviceWidth, deviceHeight);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_resend_email);
        et_ResendEmail = (EditText) findViewById(R.id.et_emailID);
        tv_Resend = (TextView) findViewById(R.id.tv_Resend);
        et_ResendEmail.setText(StoreSharePreference.SSP().getString("Email"));
        // Moves the cursor to the end of the prefilled address, so typing appends to it.
        et_ResendEmail.setSelection(et_ResendEmail.length());
        tv_Resend.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_Resend:
                // The check runs on the untrimmed text while the callback receives the trimmed
                // text. The invalid branch casts the dialog's context to MainActivity, so this
                // dialog must be created with a MainActivity context or that branch throws
                // ClassCastException.
                if (Utils.verifyEmail(et_ResendEmail.getText().toString()))
                {
                    resendInterface.onResendButtonClicked(et_ResendEmail.getText().toString().trim());
                    dismiss();
                    // The break sits inside the valid branch; the invalid branch simply reaches
                    // the end of the switch, leaving the dialog open.
                    break;
                }
                else
                {
                    ((MainActivity)activity).showSnackBarErrorMsg(((MainActivity)activity).getResources().getString(R.string.enter_validEmail));
                    // Focus returns to the field so the user can correct the address.
                    et_ResendEmail.requestFocus();

                }

        }
    }
}
