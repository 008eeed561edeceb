package com.brisara.basic;

import android.app.Application;

/**
 * The app's Application: keeps the static instance that the code reaches for a Context
 * (SharePrefUtil's storage, the image picker's files).
 */
public class BaseApplication extends Application {
    public static BaseApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
    }
}
