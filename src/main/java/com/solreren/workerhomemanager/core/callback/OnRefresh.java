/*
 * Two callbacks, each given the PullToRefreshLayout concerned: one to refresh, one to load more.
 */
package com.solreren.workerhomemanager.core.callback;

import com.solreren.workerhomemanager.ui.gui.PullToRefreshLayout;

public interface OnRefresh {
	void onRefresh(PullToRefreshLayout pullToRefreshLayout);

	void onLoadMore(PullToRefreshLayout pullToRefreshLayout);
}
