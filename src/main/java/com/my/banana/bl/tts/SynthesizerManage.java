/*
 * Shares one WebSynthesizer across callers; each later call swaps in the caller's context instead
 * of building a new synthesizer.
 */
package com.my.banana.bl.tts;

import android.content.Context;

public class SynthesizerManage {
    private static BaseSynthesizer mWebSynthesizer = null;

    public static synchronized BaseSynthesizer instance(Context context) {
        if (mWebSynthesizer == null) {
            mWebSynthesizer = new WebSynthesizer(context);
        }else{
            mWebSynthesizer.mContext = context;
        }
        return mWebSynthesizer;
    }
}
