package com.controls;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Loads the fonts of src/main/assets/fonts once and shares them between the Plus views.
 */
class Fonts {

    private static final HashMap<String, Typeface> cache = new HashMap<>();

    static Typeface get(Context context, String name) {
        synchronized (cache) {
            Typeface typeface = cache.get(name);
            if (typeface == null) {
                typeface = Typeface.createFromAsset(context.getApplicationContext().getAssets(), "fonts/" + name);
                cache.put(name, typeface);
            }
            return typeface;
        }
    }
}
