/*
 * Stand-in for the third-party grid-with-headers view that can't be had here: a plain GridView,
 * which is all HistoryFragment calls.
 */
package com.trustyapp.gridheaders;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class TrustyGridGridView extends GridView {

    public TrustyGridGridView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
