/*
 * Lists the worker's orders fetched with the fixed status "10" in a pull-to-refresh list.
 * orderList is shared by the adapter, item clicks and status updates, and each one indexes into it
 * by position. The adapter reports a position and status through a callback, which sends the
 * update and then refetches the whole list. An item click posts the chosen order on EventBus so
 * another screen can show it.
 */
package com.solreren.workerhomemanager.ui.activity.order.wait;

import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.solreren.workerhomemanager.MainApplication;
import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.controller.OrderController;
import com.solreren.workerhomemanager.core.callback.OnRefresh;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;
import de.greenrobot.event.EventBus;
import com.solreren.workerhomemanager.dao.ConfigDao;
import com.solreren.workerhomemanager.entity.EventEntity;
import com.solreren.workerhomemanager.entity.OrderStatus;
import com.solreren.workerhomemanager.entity.WorkOrderEntity;
import com.solreren.workerhomemanager.ui.activity.base.BaseFragment;
import com.solreren.workerhomemanager.ui.adapter.OrderWaitAdapter;
import com.solreren.workerhomemanager.ui.gui.PullToRefreshLayout;
import com.solreren.workerhomemanager.ui.gui.PullableListView;

import java.util.ArrayList;

public class OverWaitActivity extends BaseFragment implements OnRefresh {
	PullableListView item_lv;
	PullToRefreshLayout refresh_view;

	OrderWaitAdapter adapter;

	OrderController orderController;

	/**
	 * Backing list for the adapter; it is refilled in place and then notifyDataSetChanged is
	 * called, so the adapter must keep this same instance.
	 */
	ArrayList<WorkOrderEntity> orderList = new ArrayList<WorkOrderEntity>();

	@Override
	public View onCreateMyView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_orderover, null);
		return view;
	}

	@Override
	protected void initViews(View view) {
		item_lv = (PullableListView) view.findViewById(R.id.item_lv);
		refresh_view = (PullToRefreshLayout) view
				.findViewById(R.id.refresh_view);
	}

	@Override
	protected void initData() {
		orderController = new OrderController();
		// The adapter hands back an OrderStatus holding a list position and a status; a null
		// callback value is ignored.
		adapter = new OrderWaitAdapter(orderList, new SimpleCallback() {

			@Override
			public void onCallback(Object data) {
				if (data != null) {
					OrderStatus orderStatus = (OrderStatus) data;
					updateWorkerStatus(orderStatus);
				}
			}
		});
		item_lv.setAdapter(adapter);
		refresh_view.setOnRefreshListener(this);
		// Loads the list as soon as data is initialised, with no pull needed.
		getWorkerOrders();

	}

	@Override
	protected void initOnClick() {
		item_lv.setOnItemClickListener(this);
	}

	@Override
	public void onMyClick(View view) {

	}

	@Override
	public void onMyItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes orderList directly, so it must match the adapter's rows.
		EventBus.getDefault().post(new EventEntity.OrderWaitMain(orderList.get(position)));
	}

	@Override
	public void onRefresh(PullToRefreshLayout pullView) {
		getWorkerOrders();
		// Ends the pull gesture straight away instead of waiting for the request, and the list
		// fills in when the reply arrives.
		pullView.refreshFinish(0, 2000);
	}

	@Override
	public void onLoadMore(final PullToRefreshLayout pullView) {
		// There is no paging: a load-more pull just ends after 200 ms with result code 2.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				pullView.loadmoreFinish(2);
			}
		}, 200);
	}

	private void getWorkerOrders() {
		String workerID = mConfigDao.getString("workerId");
		String staus = "10";
		showLoadingDialog(getString(R.string.loading));
		orderController.getWorkerOrders(getString(R.string.commonUrl),
				workerID, staus, getString(R.string.FsGetWorkerOrders),
				new SimpleCallback() {

					@Override
					public void onCallback(Object data) {
						if (data == null) {
							// The reply can come after the fragment is detached, and getString
							// would throw then, so the toast is skipped.
							if (isAdded()) {
								showShortToast(getString(R.string.neterror));
							}
						} else {
							WorkOrderEntity entity = (WorkOrderEntity) data;
							if (entity.success) {
								if (entity != null) {
									// An empty reply leaves the screen empty after this clear.
									orderList.clear();
									if (entity.outDTO.orderList.size() > 0) {
										orderList.addAll(entity.outDTO.orderList);
									}
								}
								adapter.notifyDataSetChanged();
							} else {
								showShortToast(entity.getErrorMsg());
							}

						}
						hideLoadingDialog();
					}
				});
	}

	/**
	 * Looks up userID and orderNo by the reported position. A success refetches the list, and that
	 * call's callback hides the dialog; the failure paths hide it here.
	 */
	private void updateWorkerStatus(OrderStatus orderStatus) {
		showLoadingDialog(getString(R.string.loading));
		orderController
				.updateWorkerStatus(MainApplication.getContext().getString(R.string.commonUrl),
						orderList.get(orderStatus.position).userID,
						ConfigDao.getInstance().getString("workerId"),
						orderList.get(orderStatus.position).orderNo,
						orderStatus.status, MainApplication.getContext().getString(R.string.FsUpdateWorkerStatusNew),
						new SimpleCallback() {

							@Override
							public void onCallback(Object data) {
								if (data == null) {
									if (isAdded()) {
										showShortToast(getString(R.string.neterror));
									}
									hideLoadingDialog();
								} else {
									WorkOrderEntity entity = (WorkOrderEntity) data;
									if (entity.success) {
										if (entity.success) {
											getWorkerOrders();
										} else {
											showShortToast(getString(R.string.neterror));
										}
									} else {
										showShortToast(entity.getErrorMsg());
										hideLoadingDialog();
									}
								}
							}
						});
	}
}
