package com.solreren.workerhomemanager.core.lib.wheelview;

/**
 * Wheel changed listener interface. <br>
 *    滚轮改变了监听器接口
 * <p>The onChanged() method is called whenever current wheel positions is changed:<br>
 * 每当当前的轮的位置发生变化调用onChanged(）方法：<br>
 * <li> New Wheel position is set
 *      设置为新轮的位置
 * <li> Wheel view is scrolled 
 *      滚轮视图被滚动
 */
public interface OnWheelChangedListener {
	/**
	 * Callback method to be invoked when current item changed
	 *    Callback方法被当前项目更改时调用
	 * @param wheel the wheel view  滚轮方法
	 * @param oldValue the old value of current item 当前值旧的项
	 * @param newValue the new value of current item 当前值新的项
	 */
	void onChanged(WheelView wheel, int oldValue, int newValue);
}
