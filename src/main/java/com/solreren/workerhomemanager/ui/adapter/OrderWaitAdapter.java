/*
 * Shows pending work orders with their address, memo, a worker-status label and a button whose
 * text offers the next action. A click reads the stored userType: 0 and 1 only show a toast, while
 * 2 maps the order's current workerStatus to a new one and hands it, with the row position, to the
 * caller's SimpleCallback. The adapter never writes to the order entity itself. After the callback
 * returns it only asks the list to rebind, so any change comes from the callback owner's edits to
 * the shared list.
 */
package com.solreren.workerhomemanager.ui.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.solreren.workerhomemanager.MainApplication;
import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.controller.OrderController;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;
import com.solreren.workerhomemanager.dao.ConfigDao;
import com.solreren.workerhomemanager.entity.OrderStatus;
import com.solreren.workerhomemanager.entity.WorkOrderEntity;

import java.util.ArrayList;

public class OrderWaitAdapter extends BaseAdapter {
	private ArrayList<WorkOrderEntity> data;

	OrderController orderController;
	SimpleCallback simpleCallback;
	ConfigDao configDao;
	public OrderWaitAdapter(ArrayList<WorkOrderEntity> data,SimpleCallback simpleCallback) {

		this.data = data;
		orderController = new OrderController();
		this.simpleCallback = simpleCallback;
		configDao = ConfigDao.getInstance();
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
	public View getView(final int position, View currentView, ViewGroup parent) {
		HolderView holderView;
		if (currentView == null) {
			currentView = LayoutInflater.from(MainApplication.getContext())
					.inflate(R.layout.activity_orderover_item, null);
			holderView = new HolderView(currentView);
			currentView.setTag(holderView);
		} else {
			holderView = (HolderView) currentView.getTag();
		}

		holderView.tv_address.setText(data.get(position).userAddressInfo);
		holderView.tv_desc.setText(String.valueOf(data.get(position).memo));
		String tv_status ;
		String btn_status ;
		// "0" is shown as not set out with a set-out button, and "1" as set out with a pause
		// button. Every other value is shown as paused with a set-out button.
		if (data.get(position).workerStatus.equals("0")) {
			tv_status = "未出发";
			btn_status = "出发";
		} else if (data.get(position).workerStatus.equals("1")) {
			tv_status = "已出发";
			btn_status = "暂停";
		} else {
			tv_status = "已暂停";
			btn_status = "出发";
		}
		holderView.tv_status_desc.setText(tv_status);
		holderView.btn_change_status.setText(btn_status);
		// A new listener is set on each bind, so a recycled button acts on the row's current
		// position.
		holderView.btn_change_status.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {	
				String user = configDao.getString("userType");
				// userType 0 and 1 each get a toast and no status change; any value other than 0,
				// 1 or 2 does nothing.
				if(user.equals("0"))
				{
					Toast.makeText(MainApplication.getContext(),
							R.string.reaudit, Toast.LENGTH_SHORT).show();
					
				}
				else
				{
					if (user.equals("1"))
					{
						Toast.makeText(MainApplication.getContext(),
								R.string.audit, Toast.LENGTH_SHORT).show();
					}
					else if (user.equals("2"))
					{
						// The current status is passed through unchanged; setStatus does the
						// mapping.
						if (data.get(position).workerStatus.equals("0")) {
							setStatus("0",position);
						} else if (data.get(position).workerStatus.equals("1")) {
							setStatus("1",position);
						} else {
							setStatus("2",position);
						}
					}
				}
			}
		});
		return currentView;
	}
	
	/**
	 * Maps a current status to the next: "0" to "1", "1" to "2", and anything else to "1". For
	 * example, a paused order at "2" becomes "1". The result goes to the callback with the
	 * position, then the list rebinds so the labels follow whatever the callback changed in the
	 * data.
	 */
	private void setStatus(String status,int position) {

		OrderStatus orderStatus = new OrderStatus();
		orderStatus.position = position;

		if (status.equals("0")) {
			orderStatus.status = "1";
			simpleCallback.onCallback(orderStatus);
		} else if (status.equals("1")) {
			orderStatus.status = "2";
			simpleCallback.onCallback(orderStatus);
		} else {
			orderStatus.status = "1";
			simpleCallback.onCallback(orderStatus);
		}
		notifyDataSetChanged();
	}
	public class HolderView {

		private TextView tv_address;
		private TextView tv_desc;
		private TextView tv_status_desc;
		private Button btn_change_status;

		public HolderView(View view) {
			tv_address = (TextView)view.findViewById(R.id.tv_address);
			tv_desc = (TextView)view.findViewById(R.id.tv_desc);
			tv_status_desc = (TextView)view.findViewById(R.id.tv_status_desc);
			btn_change_status = (Button)view.findViewById(R.id.btn_change_status);
		}
	}
}
