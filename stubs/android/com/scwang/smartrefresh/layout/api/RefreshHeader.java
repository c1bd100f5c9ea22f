/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api.RefreshHeader), which is not
 * served here: the view shown above the content while it is pulled down and while it refreshes.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {

    View getView();

    /** offset: how many pixels of the header are pulled into sight. */
    void onMoving(int offset);

    void onRefreshing(boolean refreshing);
}
