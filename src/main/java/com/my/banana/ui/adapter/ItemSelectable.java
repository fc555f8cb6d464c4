package com.my.banana.ui.adapter;

/**
 * An adapter whose rows can be marked as the selected one.
 */
public interface ItemSelectable {
    void setSelectedIndex(int selectedIndex);
}
