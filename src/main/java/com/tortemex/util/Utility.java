/*
 * A display helper that reads the width from the context's display metrics.
 */
package com.tortemex.util;

import android.content.Context;

public class Utility {

    /** Screen width in pixels. */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
