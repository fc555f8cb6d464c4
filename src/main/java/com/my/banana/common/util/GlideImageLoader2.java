/*
 * Fluent wrapper around Glide: with() captures a context, load() stores the model, one option
 * method builds the request options, and into() starts the request on an ImageView. Each option
 * method replaces requestOptions rather than adding to it, so only the last one called takes
 * effect.
 */
package com.my.banana.common.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

public class GlideImageLoader2 {

    Context context;

    private Object model;

    private com.bumptech.glide.request.RequestOptions requestOptions;

    private GlideImageLoader2(Context context){
        this.context = context;
    }

    public static GlideImageLoader2 with(Context context){
        return new GlideImageLoader2 (context);
    }

    /**
     * Returns null without loading when the view or the context is null; otherwise returns Glide's
     * target for the started request.
     */
    public com.bumptech.glide.request.target.Target<Drawable> into(ImageView imageView) {
        if (imageView == null) {
            return null;
        }
        if (context != null) {
            return com.bumptech.glide.Glide.with(context)
                    .load(model)
                    .apply(requestOptions)
                    .into(imageView);
        }
        return null;
    }

    /**
     * Disk-caches all data, keeps the memory cache and turns off transition animation; the other
     * option methods below repeat these settings.
     */
    public GlideImageLoader2 initOptions() {
        requestOptions = new com.bumptech.glide.request.RequestOptions()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .skipMemoryCache(false)
                .dontAnimate();
        return this;
    }

    public GlideImageLoader2 load(Object model) {
        this.model=model;
        return this;
    }



    public GlideImageLoader2 placeholder(int placeholderId) {
        requestOptions =  new com.bumptech.glide.request.RequestOptions()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .skipMemoryCache(false)
                .placeholder(placeholderId)
                .dontAnimate();

        return this;
    }

    /**
     * Centre-crops the image, then shows placeholderId while loading and errorId if the load
     * fails.
     */
    public GlideImageLoader2 withPlaceholderAndError(int placeholderId, int errorId){
        requestOptions = (com.bumptech.glide.request.RequestOptions) com.bumptech.glide.request.RequestOptions
                .centerCropTransform()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .skipMemoryCache(false)
                .placeholder(placeholderId)
                .error(errorId)
                .dontAnimate();
        return this;
    }

    /**
     * Same caching as initOptions, with the image cropped to a circle.
     */
    public GlideImageLoader2 circleCrop() {
        requestOptions = com.bumptech.glide.request.RequestOptions.circleCropTransform()
                .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.ALL)
                .skipMemoryCache(false)
                .dontAnimate();
        return this;
    }
}
