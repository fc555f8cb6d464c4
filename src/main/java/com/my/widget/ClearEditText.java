/*
 * Keeps the right compound drawable in step with focus and text length, and treats a tap on it as
 * a request to empty the field. The other three compound drawables are left as set.
 */
package com.my.widget;

import android.content.Context;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatEditText;
import androidx.core.content.ContextCompat;

/**
 * An EditText that shows a clear icon at its end while it is focused and not empty; tapping the
 * icon empties it.
 */
public class ClearEditText extends AppCompatEditText {

    private final Drawable clearIcon;

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        clearIcon = ContextCompat.getDrawable(context, android.R.drawable.ic_menu_close_clear_cancel);
        int size = Math.round(getTextSize() * 1.2f);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set here to a
        // square 1.2 times the text size.
        clearIcon.setBounds(0, 0, size, size);
        updateIcon();
    }

    private void updateIcon() {
        Drawable[] d = getCompoundDrawables();
        // Indexes 0, 1 and 3 are left, top and bottom and are kept as they are; only the right
        // slot changes.
        setCompoundDrawables(d[0], d[1], hasFocus() && length() > 0 ? clearIcon : null, d[3]);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // Also called by the superclass constructor, before the icon exists.
        if (clearIcon != null) {
            updateIcon();
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        // Losing focus hides the icon; gaining focus shows it again when there is text.
        updateIcon();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only an ACTION_UP while the icon shows, landing in the right padding area, clears the
        // text; getTotalPaddingRight includes the icon's width.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getTotalPaddingRight()) {
            // Clearing fires onTextChanged, which removes the icon since the text is now empty.
            setText("");
            // Consumed, so this release does not reach the superclass.
            return true;
        }
        return super.onTouchEvent(event);
    }
}
