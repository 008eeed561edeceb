package com.brisara.basic.image;

import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * One image request: ImageLoader.with(context).load(url or resource)...into(imageView). The
 * settings are read by the strategy (GlideStrategy) when into() runs.
 */
public class ImageLoader {
    /**
     * Every request goes through one shared strategy, and each request's state lives in its own
     * new ImageLoader.
     */
    private static final ImageStrategy strategy = new GlideStrategy();

    /** A Context, or a platform or androidx Fragment. */
    final Object context;
    String url;
    /**
     * 0 means no resource. Both a url and a resource id can be set; the strategy picks which one
     * is used.
     */
    int resourceId;
    boolean isGif;
    Drawable error;
    Drawable placeholder;
    /** Integer.MAX_VALUE crops a circle; another nonzero value rounds the corners by that many px. */
    int circle;
    int width;
    int height;
    ImageView view;

    private ImageLoader(Object context) {
        this.context = context;
    }

    public static ImageLoader with(Object context) {
        return new ImageLoader(context);
    }

    public ImageLoader load(String url) {
        this.url = url;
        return this;
    }

    public ImageLoader load(int resourceId) {
        this.resourceId = resourceId;
        return this;
    }

    public ImageLoader asGif() {
        this.isGif = true;
        return this;
    }

    public ImageLoader error(Drawable error) {
        this.error = error;
        return this;
    }

    public ImageLoader placeholder(Drawable placeholder) {
        this.placeholder = placeholder;
        return this;
    }

    public ImageLoader circle(int circle) {
        this.circle = circle;
        return this;
    }

    public ImageLoader override(int width, int height) {
        this.width = width;
        this.height = height;
        return this;
    }

    /**
     * The strategy runs only here. The view is stored first because the strategy reads it from
     * this object.
     */
    public void into(ImageView view) {
        this.view = view;
        strategy.load(this);
    }
}
