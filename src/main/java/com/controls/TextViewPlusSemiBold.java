/*
 * TextView whose attribute constructor applies the semi-bold typeface from the shared Fonts cache,
 * so it is created with attributes, as from a layout.
 */
package com.controls;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * TextView in the semi-bold Montserrat font.
 */
public class TextViewPlusSemiBold extends AppCompatTextView {

    public TextViewPlusSemiBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Fonts.get(context, "montserrat_semibold.ttf"));
    }
}
