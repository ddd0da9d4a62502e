package com.solreren.workerhomemanager.core.lib.wheelview.adapter;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

/**
 * Wheel items adapter.
 * 滚轮  适配器
 */
public interface WheelViewAdapter {
    /**
     * Gets items count
     *      获得计数项
     * @返回轮元素的数量
     */
    public int getItemsCount();
    
    /**
     * Get a View that displays an element with the given index
     * 获得一个视图显示给定索引定的元素
     * @param index the item index  项的索引
     * @param convertView the old view to reuse if possible
     * @参考如果可能重用的旧的视图
     * @param parent the parent that this view will eventually be attached to
     *        该视图将最终被附加到父
     * @return the wheel item View
     *       一个轮
     */
    public View getItem(int index, View convertView, ViewGroup parent);
    
    /**
     *  Get a View that displays the empty element
     *   获得一个显示空元素的视图
     * @param convertView the old view to reuse if possible
     * @param 如果可能重用的旧的视图
     * @param parent the parent that this view will eventually be attached to
     * @询问父视图将最终被附加到
     * @return the empty item View
     * @返回空项视图
     */
    public View getEmptyItem(View convertView, ViewGroup parent);

    /**
     * Register an observer that is called when changes happen to the data used by this adapter.
     * 注册一个观察者称为当更改数据时使用该适配器。
     * @param observer the observer to be registered 注册部
     */
    public void registerDataSetObserver(DataSetObserver observer);
    
    /**
     * Unregister an observer  that is called when changes happen to the data used by this adapter.
     * 解除注册的观察者的数据变化时调用,更改数据时使用这种适配器 
     * @param observer the observer to be unregistered 想要注销的观察者
     */
    public void unregisterDataSetObserver(DataSetObserver observer);
}
