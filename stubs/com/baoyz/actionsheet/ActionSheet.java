/*
 * Stand-in for the ActionSheet library (com.baoyz.actionsheet), written from this app's caller
 * (DialogueDetails): a bottom sheet (Material BottomSheetDialogFragment) listing the given choices
 * with a cancel row under them. Choosing a row calls onOtherButtonClick(sheet, index) and closes
 * the sheet; every close calls onDismiss(sheet, isCancel), isCancel true unless a choice was made.
 * Built with createBuilder(context, fragmentManager).setCancelButtonTitle(..)
 * .setOtherButtonTitles(..).setCancelableOnTouchOutside(..).setListener(..).show().
 */
package com.baoyz.actionsheet;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentManager;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;

/**
 * Unlike this stub, the library's ActionSheet is a plain Fragment that adds its own sliding panel
 * to the activity's window instead of a Material bottom sheet dialog.
 */
public class ActionSheet extends BottomSheetDialogFragment {

    public interface ActionSheetListener {
        void onDismiss(ActionSheet actionSheet, boolean isCancel);

        void onOtherButtonClick(ActionSheet actionSheet, int index);
    }

    private ActionSheetListener listener;
    private boolean isCancel = true;

    /**
     * This stub ignores the context; the library's builder keeps it to instantiate the sheet
     * fragment.
     */
    public static Builder createBuilder(Context context, FragmentManager fragmentManager) {
        return new Builder(fragmentManager);
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        Dialog dialog = super.onCreateDialog(savedInstanceState);
        dialog.setCanceledOnTouchOutside(requireArguments().getBoolean("cancelableOnTouchOutside", true));
        return dialog;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // after the activity is re-created the listener is the activity again
        if (listener == null && getActivity() instanceof ActionSheetListener) {
            listener = (ActionSheetListener) getActivity();
        }
        Bundle args = requireArguments();
        LinearLayout list = new LinearLayout(requireContext());
        list.setOrientation(LinearLayout.VERTICAL);
        String[] titles = args.getStringArray("titles");
        for (int i = 0; titles != null && i < titles.length; i++) {
            final int index = i;
            list.addView(row(titles[i], false, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    isCancel = false;
                    dismiss();
                    if (listener != null) listener.onOtherButtonClick(ActionSheet.this, index);
                }
            }));
        }
        list.addView(row(args.getString("cancelTitle", "Cancel"), true, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        }));
        return list;
    }

    private TextView row(String text, boolean cancel, View.OnClickListener click) {
        TextView t = new TextView(requireContext());
        float dp = getResources().getDisplayMetrics().density;
        t.setText(text);
        t.setGravity(Gravity.CENTER);
        t.setTextSize(TypedValue.COMPLEX_UNIT_SP, 17);
        t.setPadding(0, (int) (14 * dp), 0, (int) (14 * dp));
        if (cancel) t.setTypeface(Typeface.DEFAULT_BOLD);
        TypedValue bg = new TypedValue();
        if (requireContext().getTheme().resolveAttribute(android.R.attr.selectableItemBackground, bg, true)) {
            t.setBackgroundResource(bg.resourceId);
        }
        t.setOnClickListener(click);
        return t;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        if (listener != null) listener.onDismiss(this, isCancel);
    }

    public static class Builder {
        private final FragmentManager fragmentManager;
        private final Bundle args = new Bundle();
        private ActionSheetListener listener;

        Builder(FragmentManager fragmentManager) {
            this.fragmentManager = fragmentManager;
        }

        public Builder setCancelButtonTitle(String title) {
            args.putString("cancelTitle", title);
            return this;
        }

        public Builder setOtherButtonTitles(String... titles) {
            args.putStringArray("titles", titles);
            return this;
        }

        public Builder setCancelableOnTouchOutside(boolean cancelable) {
            args.putBoolean("cancelableOnTouchOutside", cancelable);
            return this;
        }

        public Builder setListener(ActionSheetListener listener) {
            this.listener = listener;
            return this;
        }

        public ActionSheet show() {
            ActionSheet sheet = new ActionSheet();
            sheet.setArguments(args);
            sheet.listener = listener;
            sheet.show(fragmentManager, "actionSheet");
            return sheet;
        }
    }
}
