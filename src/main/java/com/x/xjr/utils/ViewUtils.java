/*
 * Scales a view evenly by setting the same factor on both axes.
 */
package com.x.xjr.utils;

import android.view.View;

public class ViewUtils {

    public static void scaleTo(View view, float scale) {
        view.setScaleX(scale);
        view.setScaleY(scale);
    }
}
