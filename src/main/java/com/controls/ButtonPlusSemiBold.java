/*
 * Button whose constructor applies the semi-bold typeface from the shared Fonts cache, so each
 * instance reuses one loaded Typeface.
 */
package com.controls;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatButton;

/**
 * Button in the semi-bold Montserrat font.
 */
public class ButtonPlusSemiBold extends AppCompatButton {

    public ButtonPlusSemiBold(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Fonts.get(context, "montserrat_semibold.ttf"));
    }
}
