/*
 * Tells PullToRefreshLayout whether the list sits at its very top or bottom, judged from the first
 * or last visible child against the padding. An empty list counts as both.
 */
package com.solreren.workerhomemanager.ui.gui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * PullToRefreshLayout 里的列表：到顶可下拉，最后一行完全可见（或列表为空）时可上拉。
 */
public class PullableListView extends ListView {

    private boolean pullUp = true;

    public PullableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** false 时不再响应上拉加载（WalletActivity 一次取回全部订单，onLoadMore 不请求），下拉刷新照常 */
    public void setPuttDown(boolean pullUp) {
        this.pullUp = pullUp;
    }

    public boolean canPullDown() {
        if (getCount() == 0) {
            return true;
        }
        View first = getChildAt(0);
        // The first row must be position 0 and must not be scrolled under the top padding.
        return first != null && getFirstVisiblePosition() == 0 && first.getTop() >= getPaddingTop();
    }

    public boolean canPullUp() {
        // Switching pull-up off wins even over an empty list.
        if (!pullUp) {
            return false;
        }
        if (getCount() == 0) {
            return true;
        }
        View last = getChildAt(getChildCount() - 1);
        return last != null && getLastVisiblePosition() == getCount() - 1
                && last.getBottom() <= getHeight() - getPaddingBottom();
    }
}
