/*
 * Fills the rows of the "me" screen from two parallel arrays. Row views are reused through a
 * HolderView kept in each view's tag.
 */
package com.solreren.workerhomemanager.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.solreren.workerhomemanager.MainApplication;
import com.solreren.workerhomemanager.R;

/**
 * Rows of the "me" screen: items[i] with the drawable icons[i].
 */
public class MySelfAdapter extends BaseAdapter {

	private String[] items;
	private int[] icons;

	public MySelfAdapter(String[] items, int[] icons) {
		this.items = items;
		this.icons = icons;
	}

	@Override
	public int getCount() {
		// The row count comes from items alone. icons must hold at least as many entries, or
		// getView fails at the first row past its end.
		return items.length;
	}

	@Override
	public Object getItem(int position) {
		return items[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View currentView, ViewGroup parent) {
		HolderView holderView;
		if (currentView == null) {
			// Rows are inflated with the context from MainApplication.getContext() and a null
			// parent, so the adapter holds no context of its own.
			currentView = LayoutInflater.from(MainApplication.getContext())
					.inflate(R.layout.item_myself, null);
			holderView = new HolderView(currentView);
			currentView.setTag(holderView);
		} else {
			holderView = (HolderView) currentView.getTag();
		}
		holderView.iv_myself_icon.setImageResource(icons[pos]);
		holderView.tv_myself_item.setText(items[pos]);
		return currentView;
	}

	class HolderView {
		ImageView iv_myself_icon;
		TextView tv_myself_item;

		HolderView(View view) {
			iv_myself_icon = (ImageView) view.findViewById(R.id.iv_myself_icon);
			tv_myself_item = (TextView) view.findViewById(R.id.tv_myself_item);
		}
	}
}
