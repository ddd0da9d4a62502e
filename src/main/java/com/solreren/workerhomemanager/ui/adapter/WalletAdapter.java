/*
 * Shows a wallet as one list. Row 0 is a balance header reading the first entry of the amount list
 * with a yuan suffix, and rows 1..n show orders[i-1] with street, memo and planned sum. Two view
 * types keep header and order rows in separate recycle pools. The header row is disabled, so it
 * cannot be clicked. Both lists are held by reference.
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

public class WalletAdapter extends BaseAdapter {

	private AmountViewHolder amountViewHolder;
	private OrderViewHolder orderViewHolder;
	private ArrayList<String> amount;
	private ArrayList<WorkOrderEntity> orders;
	private final int TYPE_ONE = 0;
	private final int TYPE_TWO = 1;
	private final int TYPE_COUNT = 2;
	private LayoutInflater inflater;

	public WalletAdapter(ArrayList<WorkOrderEntity> data, ArrayList<String> amount) {
		inflater = LayoutInflater.from(MainApplication.getContext());
		orders = data;
		this.amount = amount;
	}

	@Override
	public int getViewTypeCount() {

		return TYPE_COUNT;
	}

	@Override
	public int getItemViewType(int position) {
		if (position == 0) {
			return TYPE_ONE;
		}
		return TYPE_TWO;
	}

	@Override
	public int getCount() {

		// One extra row for the header, so an empty order list still gives a count of 1.
		return orders.size()+1;
	}

	@Override
	public Object getItem(int position) {

		return null;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public boolean isEnabled(int position) {
		
		// With the header disabled, list clicks land only on order rows.
		if (position == 0) {
			return false;
		} else {
			return super.isEnabled(position);
		}
	}

	@Override
	public View getView(int position, View currentView, ViewGroup parent) {
		int type = getItemViewType(position);
		// Holders are tagged on inflate and read back on reuse; the type from getItemViewType
		// keeps each cast matched to its layout.
		if (currentView == null) {
			switch (type) {
			case TYPE_ONE:
				currentView = inflater.inflate(R.layout.activity_wallet_item, null);
				amountViewHolder = new AmountViewHolder(currentView);
				currentView.setTag(amountViewHolder);
				break;
			case TYPE_TWO:
				currentView = inflater.inflate(R.layout.activity_wallet_order_item, null);
				orderViewHolder = new OrderViewHolder(currentView);
				currentView.setTag(orderViewHolder);
				break;
			default:
				break;
			}
		} else {
			switch (type) {
			case TYPE_ONE:
				amountViewHolder = (AmountViewHolder) currentView.getTag();
				break;
			case TYPE_TWO:
				orderViewHolder = (OrderViewHolder) currentView.getTag();
				break;
			default:
				break;
			}
		}
		switch (type) {			
		case TYPE_ONE:
			// An empty amount list leaves the header text as inflated, or as last set when the
			// view is recycled.
			if(amount.size()>0)
			{
				amountViewHolder.amount.setText(amount.get(0)+"元");
			}
			break;
		case TYPE_TWO:
			// Positions shift by one past the header, so position 1 shows orders.get(0).
			orderViewHolder.tv_address.setText(orders.get(position-1).userAddressStreet);
			orderViewHolder.demo.setText(orders.get(position-1).memo);
			// planSum is concatenated as it is, e.g. 120 becomes "120元".
			orderViewHolder.order_amount.setText(orders.get(position-1).planSum+"元");
			break;
		default:
			break;			
		}
		
		return currentView ;
	}
	
	class AmountViewHolder
	{
		TextView amount ;
		public AmountViewHolder(View view) {
			amount = (TextView) view.findViewById(R.id.amount);
		}		
	}
	
	
	class OrderViewHolder
	{
		TextView tv_address ;
		TextView demo ;
		TextView order_amount ;
		public OrderViewHolder(View view) {
			tv_address = (TextView) view.findViewById(R.id.tv_address);
			demo = (TextView) view.findViewById(R.id.demo);
			order_amount = (TextView) view.findViewById(R.id.order_amount);
		}		
	}

}
