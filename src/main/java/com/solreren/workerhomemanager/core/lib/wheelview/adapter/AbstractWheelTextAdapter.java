/*
 * Turns item indexes into TextViews for a wheel. getItem fills a view with the subclass's
 * getItemText. getEmptyItem returns either an inflated custom layout or a blank TextView. Both
 * text paths share textView, which reuses a recycled TextView or builds a styled one. Data-set
 * observers are kept in one DataSetObservable owned by the adapter.
 */
package com.solreren.workerhomemanager.core.lib.wheelview.adapter;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * A wheel adapter whose items are TextViews showing getItemText(index).
 * 以文字显示项目的滚轮适配器
 */
public abstract class AbstractWheelTextAdapter implements WheelViewAdapter {
    /** Empty items are blank TextViews of the items' size. 空项为空白文字 */
    public static final int TEXT_VIEW_ITEM_RESOURCE = -1;

    protected Context context;
    /**
     * Starting at TEXT_VIEW_ITEM_RESOURCE (-1) means empty items are blank TextViews until
     * setEmptyItemResource supplies a layout id.
     */
    private int emptyItemResource = TEXT_VIEW_ITEM_RESOURCE;
    private final DataSetObservable observable = new DataSetObservable();

    protected AbstractWheelTextAdapter(Context context) {
        this.context = context;
    }

    /**
     * Sets the layout of empty items, or TEXT_VIEW_ITEM_RESOURCE for blank TextViews.
     */
    public void setEmptyItemResource(int emptyItemResource) {
        this.emptyItemResource = emptyItemResource;
    }

    /**
     * Gets the text of the item with the given index.
     */
    protected abstract CharSequence getItemText(int index);

    @Override
    public View getItem(int index, View convertView, ViewGroup parent) {
        TextView view = textView(convertView);
        view.setText(getItemText(index));
        return view;
    }

    @Override
    public View getEmptyItem(View convertView, ViewGroup parent) {
        if (emptyItemResource != TEXT_VIEW_ITEM_RESOURCE) {
            // A custom layout is inflated anew on every call, ignoring convertView. With
            // attachToRoot false it takes parent's layout params but is not added to parent.
            return LayoutInflater.from(context).inflate(emptyItemResource, parent, false);
        }
        TextView view = textView(convertView);
        view.setText("");
        return view;
    }

    private TextView textView(View convertView) {
        if (convertView instanceof TextView) {
            return (TextView) convertView;
        }
        TextView view = new TextView(context);
        view.setGravity(Gravity.CENTER);
        view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        view.setTextColor(0xFF333333);
        // Converts 8 dp to pixels for the current screen, truncated by the cast; at density 2.0
        // that is 16 px above and below the text.
        int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 8,
                context.getResources().getDisplayMetrics());
        view.setPadding(0, padding, 0, padding);
        view.setSingleLine();
        return view;
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
