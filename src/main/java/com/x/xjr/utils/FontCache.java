/*
 * Caches Typefaces from assets by name in a static map, so each font file is read once per
 * process.
 */
package com.x.xjr.utils;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;

/**
 * Typefaces from assets/fonts, each loaded once.
 */
public class FontCache {

    private static HashMap<String, Typeface> mFonts = new HashMap<>();

    public static Typeface getTypeface(String name, Context context) {
        Typeface typeface = mFonts.get(name);
        if (typeface == null) {
            // name is the file name without its extension; for example "bold" loads
            // fonts/bold.ttf.
            typeface = Typeface.createFromAsset(context.getAssets(), "fonts/" + name + ".ttf");
            mFonts.put(name, typeface);
        }
        return typeface;
    }
}
