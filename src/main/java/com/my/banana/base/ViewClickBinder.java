/*
 * Wires click listeners onto views, with the implementer itself as the default listener.
 * Implementers supply findViewById and override onClick to react.
 */
package com.my.banana.base;

import android.view.View;

public interface ViewClickBinder extends View.OnClickListener {

    <V extends View> V findViewById(int id);

    @Override
    default void onClick(View view) {
        // Override to handle clicks
    }

    default void bindClicks(View... views) {
        bindClicks(this, views);
    }

    /**
     * Every id must resolve to a view in the current hierarchy, because the result is used without
     * a null check.
     */
    default void bindClicks(View.OnClickListener listener, int... ids) {
        for (int id : ids) {
            View v = findViewById(id);
            v.setOnClickListener(listener);
        }
    }

    default void bindClicks(View.OnClickListener listener, View... views) {
        for (View view : views) {
            view.setOnClickListener(listener);
        }
    }
}
