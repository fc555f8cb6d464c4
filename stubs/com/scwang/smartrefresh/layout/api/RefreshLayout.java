// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh) layout interface.
package com.scwang.smartrefresh.layout.api;

public interface RefreshLayout {
    RefreshLayout setPrimaryColorsId(int... colorIds);
}
