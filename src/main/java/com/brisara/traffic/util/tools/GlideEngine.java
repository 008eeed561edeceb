package com.brisara.traffic.util.tools;

import com.huantansheng.easyphotos.engine.ImageEngine;

/**
 * The image engine handed to EasyPhotos' album (the app loads pictures with Glide); one instance.
 */
public class GlideEngine implements ImageEngine {
    private static GlideEngine instance;

    private GlideEngine() {
    }

    public static GlideEngine getInstance() {
        // Created on the first call. After that, every caller shares the one instance.
        if (instance == null) {
            instance = new GlideEngine();
        }
        return instance;
    }
}
