// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh) classic header/footer base: a plain view.
package com.scwang.smartrefresh.layout.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.scwang.smartrefresh.layout.constant.SpinnerStyle;

public abstract class InternalClassics<T extends InternalClassics<T>> extends RelativeLayout {
    protected SpinnerStyle spinnerStyle = SpinnerStyle.Translate;

    public InternalClassics(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @SuppressWarnings("unchecked")
    public T setSpinnerStyle(SpinnerStyle style) {
        spinnerStyle = style;
        return (T) this;
    }
}
