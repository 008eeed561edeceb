package com.brisara.basic;

import android.app.Application;

import com.brisara.traffic.main.utils.PicUp;

/**
 * The app's Application: keeps the static instance that the code reaches for a Context
 * (SharePrefUtil's storage, the image picker's files), and hands it to PicUp for its uploads.
 */
public class BaseApplication extends Application {
    /**
     * Null until onCreate has run, so nothing may read it before the Application is created.
     */
    public static BaseApplication application;

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        PicUp.init(this);
    }
}
