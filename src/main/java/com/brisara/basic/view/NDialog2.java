package com.brisara.basic.view;

import android.content.Context;
import android.view.Window;
import android.view.WindowManager;

/**
 * NDialog that can keep a gap between its bottom edge and the screen's bottom (bottom sheets
 * drawn as floating cards).
 */
public abstract class NDialog2 extends NDialog {
    private boolean bottomInterval;
    private int interval;

    public NDialog2(Context context) {
        super(context);
    }

    public NDialog2 hasBottmInterval(boolean bottomInterval) {
        this.bottomInterval = bottomInterval;
        return this;
    }

    /**
     * Gap in pixels kept below the dialog when hasBottmInterval is on.
     */
    public NDialog2 setInterval(int interval) {
        this.interval = interval;
        return this;
    }

    @Override
    public void show() {
        // super.show() comes first, since the window attributes are only set up once shown.
        super.show();
        Window window = mAlertDialog.getWindow();
        if (bottomInterval && window != null) {
            WindowManager.LayoutParams params = window.getAttributes();
            // With isFromBottom(true) the gravity is BOTTOM, and y lifts the dialog that many
            // pixels off the screen's edge.
            params.y = interval;
            window.setAttributes(params);
        }
    }
}
