package com.solreren.workerhomemanager.core.lib.wheelview.adapter;

import android.content.Context;

/**
 * The simple array wheel adapter
 *   简单的数组滚轮适配器
 * @param <T> the element type   元素类型
 */
public class ArrayWheelAdapter<T> extends AbstractWheelTextAdapter {
    
    // items 项目
    private T items[];

    /**
     * Constructor
     * @param context the current context
     * @param 当前上下文
     * @param items the items
     * @param 项目
     */
    public ArrayWheelAdapter(Context context, T items[]) {
        super(context);
        
        // Adds empty items if required
        setEmptyItemResource(TEXT_VIEW_ITEM_RESOURCE);
        
        // Sets items
        this.items = items;
    }

    @Override
    public CharSequence getItemText(int index) {
        // Indices outside the array give null instead of throwing, so callers may ask past either
        // end.
        if (index >= 0 && index < items.length) {
            T item = items[index];
            // CharSequence items are returned as they are, keeping any styling; other types fall
            // back to toString().
            if (item instanceof CharSequence) {
                return (CharSequence) item;
            }
            return item.toString();
        }
        return null;
    }

    @Override
    public int getItemsCount() {
        // The array is held by reference, so the count follows its length.
        return items.length;
    }
}
