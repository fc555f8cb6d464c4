// Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh) footer type.
package com.scwang.smartrefresh.layout.api;

public interface RefreshFooter {
}
