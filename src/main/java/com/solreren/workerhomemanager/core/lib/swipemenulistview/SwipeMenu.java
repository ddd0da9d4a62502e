package com.solreren.workerhomemanager.core.lib.swipemenulistview;

import java.util.ArrayList;
import java.util.List;

/**
 * The buttons a left swipe reveals on a row, in order.
 */
public class SwipeMenu {
	private final List<SwipeMenuItem> menuItems = new ArrayList<SwipeMenuItem>();

	public void addMenuItem(SwipeMenuItem item) {
		menuItems.add(item);
	}

	List<SwipeMenuItem> getMenuItems() {
		return menuItems;
	}
}
