/*
 * Lets the customer-service SDK load images through Glide: blocking loads report null, and
 * asynchronous loads decode a bitmap at the requested size and pass it, or a failure, to the SDK's
 * listener.
 */
package com.my.banana.common.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.target.Target;
import com.bumptech.glide.request.transition.Transition;
import com.qiyukf.unicorn.api.ImageLoaderListener;
import com.qiyukf.unicorn.api.UnicornImageLoader;

/**
 * Loads the customer-service SDK's images with Glide.
 */
public class GlideImageLoader implements UnicornImageLoader {
    private final Context context;

    public GlideImageLoader(Context context) {
        // Keeps the application context so that Glide requests aren't tied to the lifecycle of the
        // screen that created the loader.
        this.context = context.getApplicationContext();
    }

    /** No blocking loads: the SDK then asks loadImage. */
    @Override
    public Bitmap loadImageSync(String uri, int width, int height) {
        return null;
    }

    @Override
    public void loadImage(String uri, int width, int height, ImageLoaderListener listener) {
        // A width or height of zero or less loads the image at its original size in that
        // dimension.
        Glide.with(context).asBitmap().load(uri).into(new CustomTarget<Bitmap>(width > 0 ? width : Target.SIZE_ORIGINAL, height > 0 ? height : Target.SIZE_ORIGINAL) {
            @Override
            public void onResourceReady(@NonNull Bitmap resource, @Nullable Transition<? super Bitmap> transition) {
                if (listener != null) listener.onLoadComplete(resource);
            }

            @Override
            public void onLoadFailed(@Nullable Drawable errorDrawable) {
                // No throwable reaches this callback, so the failure is reported with null.
                if (listener != null) listener.onLoadFailed(null);
            }

            // Nothing is released here, because the bitmap has already been handed to the
            // listener.
            @Override
            public void onLoadCleared(@Nullable Drawable placeholder) {
            }
        });
    }
}
