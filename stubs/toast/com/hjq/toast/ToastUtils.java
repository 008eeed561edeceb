// Stand-in for the ToastUtils library (com.hjq.toast), which the registry doesn't serve: the one
// member the app calls, shown with the platform Toast.
package com.hjq.toast;

import android.widget.Toast;

import com.brisara.basic.BaseApplication;

public class ToastUtils {
    public static void show(CharSequence text) {
        Toast.makeText(BaseApplication.application, text, Toast.LENGTH_SHORT).show();
    }
}
