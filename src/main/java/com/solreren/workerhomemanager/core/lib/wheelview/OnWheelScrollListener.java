package com.solreren.workerhomemanager.core.lib.wheelview;

/**
 * Wheel scrolled listener interface.
 *       滚轮滚动监听器接口
 * <p>The onScrollingStarted() method is called when the wheel starts scrolling.<br>
 * onscrollingstarted()当滚轮开始滚动方法是调用。<br>
 * 
 * <p>The onScrollingFinished() method is called when the wheel stops scrolling.
 * <br>onscrollingfinished()当滚轮停止滚动事件方法。 <br>
 */
public interface OnWheelScrollListener {
    /**
     * Callback method to be invoked when scrolling started.
     *      Callback方法被称为当滚动开始
     * @param wheel the wheel view  滚轮
     */
    void onScrollingStarted(WheelView wheel);
    
    /**
     * Callback method to be invoked when scrolling ended.
     *      Callback方法被称为当滚动结束时
     * @param wheel the wheel view  滚轮
     */
    void onScrollingFinished(WheelView wheel);
}
