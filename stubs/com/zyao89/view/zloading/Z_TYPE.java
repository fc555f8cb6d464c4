// Stand-in for ZLoadingView (com.zyao89.view.zloading) animation types the app picks.
package com.zyao89.view.zloading;

public enum Z_TYPE {
    CIRCLE_CLOCK
}
