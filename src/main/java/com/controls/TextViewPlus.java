/*
 * TextView that sets the regular typeface from the Fonts cache in both constructors, so one built
 * in code looks the same as one inflated from XML.
 */
package com.controls;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView in the regular Montserrat font.
 */
public class TextViewPlus extends AppCompatTextView {

    public TextViewPlus(Context context) {
        super(context);
        setTypeface(Fonts.get(context, "montserrat_regular.ttf"));
    }

    public TextViewPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Fonts.get(context, "montserrat_regular.ttf"));
    }
}
