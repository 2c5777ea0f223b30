package com.controls;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView in the bold font (title bars and their action text).
 */
public class TextViewPlusBold extends AppCompatTextView {

    public TextViewPlusBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Fonts.get(context, "montserrat_bold.ttf"));
    }
}
