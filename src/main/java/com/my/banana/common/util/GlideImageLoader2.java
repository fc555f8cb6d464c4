package com.my.banana.common.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

/**
 * Fluent builder: call with(), then load() and one options method, then into(). Every builder
 * method returns this same instance.
 */
public class GlideImageLoader2 {

    Context context;

    private Object model;

    private com.bumptech.glide.u8640u8b77u80a5u7bb4u60bd.u68fau5bebu5ac8u94b9u931bu8f6cu8428u96fdu5285u8d41u6258 requestOptions;

    private GlideImageLoader2(Context context){
        this.context = context;
    }

    public static GlideImageLoader2 with(Context context){
        return new GlideImageLoader2 (context);
    }

    /**
     * Returns null when imageView or context is null, so callers must check before chaining on the
     * result. If no options method ran, requestOptions is still null when it is passed on.
     */
    public com.bumptech.glide.u8640u8b77u80a5u7bb4u60bd.u5871u6080u90e9u52f5u58c8u66a0u6855u5234u6cb5u4e1e.u7383u8ec1u5febu73d9u5567u945cu7246u7562<Drawable> into(ImageView imageView) {
        if (imageView == null) {
            return null;
        }
        if (context != null) {
            return com.bumptech.glide.u6e8cu930cu5a73u5137u85d4u582bu6ef7u9bfau94a0u7e70u9710u5194.揫埨楸氐澷钍(context)
                    .蘺喼彣佭岠(model)
                    .溌錌婳儷藔堫滷鯺钠繰霐冔(requestOptions)
                    .栏蛺(imageView);
        }
        return null;
    }

    /**
     * Each options method builds a fresh object and replaces requestOptions, so only the last one
     * called takes effect. For example, placeholder() after withPlaceholderAndError() drops the
     * error image.
     */
    public GlideImageLoader2 initOptions() {
        requestOptions = new com.bumptech.glide.u8640u8b77u80a5u7bb4u60bd.u68fau5bebu5ac8u94b9u931bu8f6cu8428u96fdu5285u8d41u6258()
                .玃軁快珙啧鑜牆畢(com.bumptech.glide.load.engine.u5871u6080u90e9u52f5u58c8u66a0u6855u5234u6cb5u4e1e.鼾觛项塘灅荩钭蘸烞愯堣)
                .鲍唧灇彽屾窝(false)
                .塱悀郩勵壈暠桕刴沵丞();
        return this;
    }

    public GlideImageLoader2 load(Object model) {
        this.model=model;
        return this;
    }



    public GlideImageLoader2 placeholder(int placeholderId) {
        requestOptions =  new com.bumptech.glide.u8640u8b77u80a5u7bb4u60bd.u68fau5bebu5ac8u94b9u931bu8f6cu8428u96fdu5285u8d41u6258()
                .玃軁快珙啧鑜牆畢(com.bumptech.glide.load.engine.u5871u6080u90e9u52f5u58c8u66a0u6855u5234u6cb5u4e1e.鼾觛项塘灅荩钭蘸烞愯堣)
                .鲍唧灇彽屾窝(false)
                .偎术嫱鯓塹(placeholderId)
                .塱悀郩勵壈暠桕刴沵丞();

        return this;
    }

    public GlideImageLoader2 withPlaceholderAndError(int placeholderId, int errorId){
        requestOptions = (com.bumptech.glide.u8640u8b77u80a5u7bb4u60bd.u68fau5bebu5ac8u94b9u931bu8f6cu8428u96fdu5285u8d41u6258) com.bumptech.glide.u8640u8b77u80a5u7bb4u60bd.u68fau5bebu5ac8u94b9u931bu8f6cu8428u96fdu5285u8d41u6258
                .袺瀨()
                .玃軁快珙啧鑜牆畢(com.bumptech.glide.load.engine.u5871u6080u90e9u52f5u58c8u66a0u6855u5234u6cb5u4e1e.鼾觛项塘灅荩钭蘸烞愯堣)
                .鲍唧灇彽屾窝(false)
                .偎术嫱鯓塹(placeholderId)
                .鋒旮劋臫癭噤噉供煰(errorId)
                .塱悀郩勵壈暠桕刴沵丞();
        return this;
    }
}
