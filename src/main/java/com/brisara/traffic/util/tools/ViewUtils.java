package com.brisara.traffic.util.tools;

import android.content.Context;
import android.content.res.Resources;

public class ViewUtils {

    /**
     * @return the status bar's height in px, 0 when the system names none
     */
    public static int getStatusBarHeight(Context context) {
        int id = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
        // getIdentifier returns 0 when the platform has no such resource.
        return id > 0 ? context.getResources().getDimensionPixelSize(id) : 0;
    }

    /**
     * @return dp in px on this screen
     */
    public static int getPixels(float dp) {
        // Uses the system metrics, so no context is needed: 8dp at density 2.75 is 22.5, which
        // gives 22.
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
