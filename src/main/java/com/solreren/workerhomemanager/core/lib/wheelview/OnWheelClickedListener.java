package com.solreren.workerhomemanager.core.lib.wheelview;

/**
 * Wheel item click listener interface.<br>
 * 滚轮项目单击监听器接口
 * <p>The onItemClicked() method is called whenever a wheel item is clicked<br>
 * 每当滚轮项是点击是OnItemClicked()方法被称为
 * <li> New Wheel position is set<br>
 *      设置为新轮的位置
 * <li> Wheel view is scrolled<br>
 *      滚轮视图被滚动
 */
public interface OnWheelClickedListener {
	/**
	 * Callback method to be invoked when current item clicked
	 *     Callback方法被当前项目点击时调用
	 * @param wheel the wheel view 滚轮视图
	 * @param itemIndex the index of clicked item 点击项目索引
	 */
	void onItemClicked(WheelView wheel, int itemIndex);
}
