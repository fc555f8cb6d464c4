/*
 * Lets an implementer get resource, string, color and system-service lookups by supplying only
 * getContext(), which must be non-null when they run. Colors and services go through
 * ContextCompat, which also covers API levels where Context lacks these methods.
 */
package com.my.banana.base;

import android.content.Context;
import android.content.res.Resources;

import androidx.core.content.ContextCompat;

public interface ContextAccess {

    Context getContext();

    default Resources getResources() {
        return getContext().getResources();
    }

    default String getString(int resId) {
        return getContext().getString(resId);
    }

    default int getColor(int colorId) {
        return ContextCompat.getColor(getContext(),colorId);
    }

    default <S> S getSystemService(Class<S> serviceClass) {
        return ContextCompat.getSystemService(getContext(), serviceClass);
    }
}
