// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh) spinner styles.
package com.scwang.smartrefresh.layout.constant;

public enum SpinnerStyle {
    Translate, Scale, FixedBehind, FixedFront
}
