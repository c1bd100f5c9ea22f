/*
 * Stand-in for SmartRefreshLayout 1.x (com.scwang.smartrefresh.layout.api.RefreshFooter), which is not
 * served here: the view shown below the content while it is pulled up and while more is loading.
 */
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshFooter {

    View getView();

    /** offset: how many pixels of the footer are pulled into sight. */
    void onMoving(int offset);

    void onLoading(boolean loading);

    void setNoMoreData(boolean noMoreData);
}
