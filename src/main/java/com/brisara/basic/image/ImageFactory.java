/*
 * Contract for a provider that creates an ImageStrategy, clears the memory and disk caches, and
 * builds default placeholder and error drawables.
 */
package com.brisara.basic.image;

import android.content.Context;
import android.graphics.drawable.Drawable;

public interface ImageFactory<T extends ImageStrategy> {
    T createImageStrategy();
    void clearMemoryCache(Context context);
    void clearDiskCache(Context context);
    Drawable createPlaceholder(Context context);
    Drawable createError(Context context);
}
