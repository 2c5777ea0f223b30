/*
 * Keeps a lazily created single instance that shows and hides one non-cancelable loading dialog.
 * Each showProgress builds a fresh dialog, and hideProgress dismisses it and drops the reference.
 */
package com.galbeRen;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.Window;

import com.syvonex.R;

public class DialogLoadingIndicator {

    public Dialog mDialog;
    public static DialogLoadingIndicator mCShowProgress = null;

    public static DialogLoadingIndicator getInstance() {
        if (mCShowProgress == null) {
            mCShowProgress = new DialogLoadingIndicator();
        }
        return mCShowProgress;
    }

    public void showProgress(Context context) {
        // Calls should pair with hideProgress: a second show replaces mDialog, and hide then
        // dismisses only the newest dialog.
        mDialog = new Dialog(context);
        mDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        mDialog.setContentView(R.layout.loading_indicator);
        mDialog.findViewById(R.id.avi_loading).setVisibility(View.VISIBLE);
        mDialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        mDialog.setCancelable(false);
        mDialog.setCanceledOnTouchOutside(false);
        mDialog.show();
    }


    public void hideProgress() {
        // The null check makes repeated hides, or a hide with no show, do nothing.
        if (mDialog != null) {
            mDialog.dismiss();
            mDialog = null;
        }
    }

}
