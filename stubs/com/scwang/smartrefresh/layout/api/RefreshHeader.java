// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh) header type.
package com.scwang.smartrefresh.layout.api;

public interface RefreshHeader {
}
