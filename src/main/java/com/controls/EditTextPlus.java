/*
 * EditText whose constructor sets the regular typeface from the Fonts cache, so the asset is
 * loaded once per name.
 */
package com.controls;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

/**
 * EditText in the regular Montserrat font.
 */
public class EditTextPlus extends AppCompatEditText {

    public EditTextPlus(Context context, AttributeSet attrs) {
        super(context, attrs);
        setTypeface(Fonts.get(context, "montserrat_regular.ttf"));
    }
}
