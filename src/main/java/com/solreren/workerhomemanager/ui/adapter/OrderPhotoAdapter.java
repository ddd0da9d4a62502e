/*
 * Lists work orders in the photo-item layout, one row each, showing userAddressInfo as the title
 * and memo as the description, with recycled rows reused through their tagged HolderView. The list
 * is held by reference and only counted and indexed here. getItem returns null and every item ID
 * is 0.
 */
package com.solreren.workerhomemanager.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.solreren.workerhomemanager.MainApplication;
import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.entity.WorkOrderEntity;

import java.util.ArrayList;

public class OrderPhotoAdapter extends BaseAdapter {

	private ArrayList<WorkOrderEntity> data;

	public OrderPhotoAdapter(ArrayList<WorkOrderEntity> data) {

		this.data = data;
	}

	@Override
	public int getCount() {

		return data.size();
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return 0;
	}

	@Override
	public View getView(int pos, View currentView, ViewGroup parent) {
		HolderView holderView;
		// Only a fresh row is inflated and tagged; a recycled one hands back its existing holder.
		if (currentView == null) {
			currentView = LayoutInflater.from(MainApplication.getContext())
					.inflate(R.layout.activity_order_photo_item, null);
			holderView = new HolderView(currentView);
			currentView.setTag(holderView);
		} else {
			holderView = (HolderView) currentView.getTag();
		}

		holderView.tv_title.setText(data.get(pos).userAddressInfo);
		holderView.tv_orderdesc.setText(data.get(pos).memo);
		
		return currentView;
	}

	public class HolderView {

		private TextView tv_title;
		private TextView tv_orderdesc;

		public HolderView(View view) {
			tv_title = (TextView)view.findViewById(R.id.tv_title);
			tv_orderdesc = (TextView)view.findViewById(R.id.tv_orderdesc);
		}
	}
}
