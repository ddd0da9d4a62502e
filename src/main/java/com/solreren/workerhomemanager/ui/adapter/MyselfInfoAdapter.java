/*
 * Shows the orders offered to the worker as rows. item_myselfinfo is inflated once per row view,
 * and its four TextViews are kept in a HolderView tag for reuse. Each call copies the address,
 * memo, appointment time and a formatted price from the WorkOrderEntity at that position.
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

/**
 * One row per order offered to the worker: address, description, appointment time and price.
 */
public class MyselfInfoAdapter extends BaseAdapter {

	private ArrayList<WorkOrderEntity> data;

	public MyselfInfoAdapter(ArrayList<WorkOrderEntity> data) {
		// The list is held by reference. Callers that change it must call notifyDataSetChanged.
		this.data = data;
	}

	@Override
	public int getCount() {
		return data.size();
	}

	@Override
	public Object getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int pos, View currentView, ViewGroup parent) {
		HolderView holderView;
		if (currentView == null) {
			currentView = LayoutInflater.from(MainApplication.getContext())
					.inflate(R.layout.item_myselfinfo, null);
			holderView = new HolderView(currentView);
			currentView.setTag(holderView);
		} else {
			holderView = (HolderView) currentView.getTag();
		}
		WorkOrderEntity order = data.get(pos);
		holderView.tv_address.setText(order.userAddressInfo);
		holderView.tv_desc.setText(order.memo);
		// The appointment time is shown exactly as stored, with no formatting.
		holderView.tv_time.setText(order.preorderTime);
		// As on the detail screen, "0" and "0.00" show the negotiable-price text.
		if (order.planSum.equals("0") || order.planSum.equals("0.00")) {
			// The match is on exact strings: planSum "0" or "0.00" shows this text, while "0.0"
			// goes to the else branch as "0.0元". planSum must be non-null, because equals is
			// called on it.
			holderView.tv_price.setText("价格面议");
		} else {
			// Any other amount gets the 元 suffix unchanged, so "150" shows "150元".
			holderView.tv_price.setText(order.planSum + "元");
		}
		return currentView;
	}

	class HolderView {
		TextView tv_address;
		TextView tv_desc;
		TextView tv_time;
		TextView tv_price;

		HolderView(View view) {
			tv_address = (TextView) view.findViewById(R.id.tv_address);
			tv_desc = (TextView) view.findViewById(R.id.tv_desc);
			tv_time = (TextView) view.findViewById(R.id.tv_time);
			tv_price = (TextView) view.findViewById(R.id.tv_price);
		}
	}
}
