/*
 * Gives layouts a LinearLayout type of their own; its only constructor is the two-argument one
 * that XML inflation calls, passing the attributes straight to LinearLayout.
 */
package com.zalrodor.mayanksinghal.rentlal.CustomLayouts;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * A LinearLayout that layouts can name, used as a screen's root and Snackbar anchor.
 */
public class CustomLinearLayout extends LinearLayout {

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
