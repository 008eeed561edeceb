// Stand-in for the pickers library's ScreenUtils (cn.addapp.pickers.util), which the registry
// doesn't serve: widthPixels(Context), the screen width in pixels.
package cn.addapp.pickers.util;

import android.content.Context;

public class ScreenUtils {
    public static int widthPixels(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
