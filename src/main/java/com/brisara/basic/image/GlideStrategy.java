/*
 * Loads an image with Glide: load turns an ImageLoader's settings into one Glide request and puts
 * the result into the loader's view. The request manager comes from getRequestManager, which picks
 * the Glide entry point matching the host object so the load follows that host's lifecycle. The
 * source is a non-empty URL, else a non-zero resource id, else the error drawable itself.
 */
package com.brisara.basic.image;

import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.graphics.drawable.Drawable;

import androidx.fragment.app.FragmentActivity;

import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestOptions;

final class GlideStrategy implements ImageStrategy {

    @Override
    public void load(ImageLoader imageLoader) {
        RequestManager requestManager = getRequestManager(imageLoader.context);
        if (imageLoader.isGif) {
            requestManager.asGif();
        }
        RequestBuilder<Drawable> requestBuilder;
        if (imageLoader.url != null && !"".equals(imageLoader.url)) {
            requestBuilder = requestManager.load(imageLoader.url.trim());
        } else if (imageLoader.resourceId != 0) {
            requestBuilder = requestManager.load(Integer.valueOf(imageLoader.resourceId));
        } else {
            requestBuilder = requestManager.load(imageLoader.error);
        }
        // Error drawable, placeholder and corner shaping are applied only when a placeholder is
        // set; with no placeholder the request keeps Glide's defaults.
        if (imageLoader.placeholder != null) {
            RequestOptions requestOptions = RequestOptions.errorOf(imageLoader.error).placeholder(imageLoader.placeholder);
            if(imageLoader.circle != 0){
                // Integer.MAX_VALUE marks a full circle crop; any other non-zero value is the
                // corner radius given to RoundedCorners, so 16 rounds each corner by 16 pixels.
                if(imageLoader.circle == Integer.MAX_VALUE){
                    requestOptions.circleCrop();
                }else {
                    requestOptions.transform(new RoundedCorners(imageLoader.circle));
                }
            }
            requestBuilder.apply(requestOptions);
        }
        // A fixed decode size is used only when both sides are set; a zero on either side leaves
        // sizing to the target view.
        if (imageLoader.width != 0 && imageLoader.height != 0) {
            requestBuilder.override(imageLoader.width, imageLoader.height);
        }
        // RGB_565 uses two bytes per pixel instead of four and has no alpha channel.
        requestBuilder.format(DecodeFormat.PREFER_RGB_565);
        requestBuilder.dontAnimate();
        requestBuilder.into(imageLoader.view);
    }

    private RequestManager getRequestManager(Object context) {
        if (context == null)
            throw new IllegalArgumentException("You cannot start a load on a null Context");
        if (context instanceof Context) {
            // FragmentActivity is tested before Activity because it is a subclass and would
            // otherwise take the plainer Activity branch.
            if (context instanceof FragmentActivity) {
                return Glide.with((FragmentActivity) context);
            } else if (context instanceof Activity) {
                return Glide.with((Activity) context);
            } else {
                return Glide.with((Context) context);
            }
        } else if (context instanceof Fragment) {
            return Glide.with((Fragment) context);
        } else if (context instanceof androidx.fragment.app.Fragment) {
            return Glide.with((androidx.fragment.app.Fragment) context);
        } else {
            throw new IllegalArgumentException("This object is illegal");
        }
    }

}
