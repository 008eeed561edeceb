/*
 * Writes a debug line under the tag "brisara"; a null message prints "null".
 */
package com.brisara.basic.utils;

import android.util.Log;

public class MyLog {
    public static void d(String msg) {
        Log.d("brisara", String.valueOf(msg));
    }
}
