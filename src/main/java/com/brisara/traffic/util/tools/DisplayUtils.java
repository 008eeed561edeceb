package com.brisara.traffic.util.tools;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

/**
 * Unit conversions with the metrics of the given screen.
 */
public class DisplayUtils {

    public static int dip2px(float dpValue, Context context) {
        float scale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before the int cast rounds to the nearest pixel: 3dp at density 1.5 is 4.5,
        // which gives 5.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * @return the sp size that shows as large as dpValue dp, whatever the user's font scale
     */
    public static float dp2sp(float dpValue, Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // Dividing by scaledDensity cancels the font scale: density 2 and font scale 1.3 give
        // scaledDensity 2.6, so 13dp gives 10sp.
        return dpValue * metrics.density / metrics.scaledDensity;
    }
}
