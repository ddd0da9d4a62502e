package com.solreren.workerhomemanager.core.lib.wheelview;

/**
 * Wheel adapter interface
 *     滚轮适配器接口
 */
public interface WheelAdapter {
    /**
     * Gets items count
     */
    int getItemsCount();
    
    /**
     * Gets a wheel item by index.
     * 通过索引获得一个项目
     *
     * @param index the item index
     * @index一个项目的索引
     *        
     * @return the wheel item text or null
     * @返回轮或空项目文本
     */
    String getItem(int index);
    
    /**
     * Gets maximum item length. It is used to determine the wheel width.
     * If -1 is returned there will be used the default wheel width.
     * 获得最大项目的长度。它是用来确定轮的宽度。
     * 如果- 1将返回使用默认滚轮宽度。
     *         
     * @return the maximum item length or -1
     * @最大项目长度或 - 1
     */
    int getMaximumLength();
}
