package com.solreren.workerhomemanager.core.lib.swipemenulistview;

/**
 * Fills the swipe menu of a row.
 */
public interface SwipeMenuCreator {
	void create(SwipeMenu menu);
}
