/*
 * Contract for an image loading backend that performs one ImageLoader request.
 */
package com.brisara.basic.image;

public interface ImageStrategy {
    void load(ImageLoader imageLoader);
}
