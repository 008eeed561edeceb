/*
 * Contract that lets RxObserver drive a screen's loading state and look up its request tag.
 */
package com.brisara.basic.ui;

public interface BaseView {
    void onStartLoading(int type);

    void onEndLoading(int type, String error);

    String getNetTag();
}
