/*
 * Callbacks a color picker uses to report a final choice, a cleared color, or a color still being
 * adjusted.
 */
package com.my.banana.ui.view.colorpicker;

import com.my.banana.dialog.ColorItem;

public interface ColorSelectListener {
    void onColorSelected(ColorItem colorItem, int color);
    void onColorCleared(ColorItem colorItem);
    void onColorChanging(ColorItem colorItem, int color);
}
