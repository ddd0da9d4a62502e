/*
 * Shows the details of one pending order and lets the worker change their status on it. An
 * EventBus event carries the order in, getOrderInfo fetches its full details from the server into
 * the entity field, and setMessage fills the views and picks which action buttons appear from the
 * first worker's status. Button clicks are gated on the stored userType. For userType "2" they
 * send a new worker status and then reload the order, which redraws the screen. Clicks on the
 * image or status buttons rely on entity, so they only work after a load has succeeded.
 */
package com.solreren.workerhomemanager.ui.activity.order.wait;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solreren.workerhomemanager.MainApplication;
import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.controller.OrderController;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;
import de.greenrobot.event.EventBus;
import com.solreren.workerhomemanager.dao.ConfigDao;
import com.solreren.workerhomemanager.entity.EventEntity;
import com.solreren.workerhomemanager.entity.WorkOrderEntity;
import com.solreren.workerhomemanager.ui.activity.base.BaseFragment;
import com.solreren.workerhomemanager.ui.activity.order.ImagePagerActivity;
import com.solreren.workerhomemanager.ui.gui.BadgeView;
import com.solreren.workerhomemanager.util.RSAUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.List;

public class OrderWaitDetailActivity extends BaseFragment {
	TextView tv_address, tv_desc, tv_orderno, tv_time, tv_price, tv_workerNo,
			tv_name, tv_tel;
	ImageView rv_icon;
	Button btn_start, btn_submit, btn_stop, btn_begin;

	OrderController orderController;
	/**
	 * Order received from the event; kept so that a status update can reload the same order by its
	 * orderNo.
	 */
	WorkOrderEntity workOrderEntity;
	/**
	 * Full order returned by the server, replaced on each successful load and read by setMessage,
	 * the image click and updateWorkerStatus.
	 */
	WorkOrderEntity entity;

	@Override
	public View onCreateMyView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_order_over_wait_detail,
				null);
		return view;
	}

	@Override
	protected void initViews(View view) {
		initTopBarForLeft(view, getString(R.string.order_details),
				R.drawable.btn_back);
		// The loading dialog opened here stays up until the OrderWaitDetail event is handled:
		// either the load callback hides it, or the no-order branch does.
		showLoadingDialog(getString(R.string.loading));
		tv_address = (TextView) view.findViewById(R.id.tv_address);
		tv_desc = (TextView) view.findViewById(R.id.tv_desc);
		tv_orderno = (TextView) view.findViewById(R.id.tv_orderno);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		tv_price = (TextView) view.findViewById(R.id.tv_price);
		tv_workerNo = (TextView) view.findViewById(R.id.tv_workerNo);
		tv_name = (TextView) view.findViewById(R.id.tv_name);
		tv_tel = (TextView) view.findViewById(R.id.tv_tel);
		rv_icon = (ImageView) view.findViewById(R.id.rv_icon);
		btn_start = (Button) view.findViewById(R.id.btn_start);
		btn_submit = (Button) view.findViewById(R.id.btn_submit);
		btn_stop = (Button) view.findViewById(R.id.btn_stop);
		btn_begin = (Button) view.findViewById(R.id.btn_begin);
	}

	@Override
	protected void initData() {
		orderController = new OrderController();
		initRoundImageLoader();
	}

	/**
	 * greenrobot EventBus calls this on the main thread for each OrderWaitDetail event, so the
	 * views can be touched directly.
	 */
	public void onEventMainThread(EventEntity.OrderWaitDetail entity) {
		workOrderEntity = entity.orderEntity;
		if (workOrderEntity != null) {
			getOrderInfo(workOrderEntity);
		} else {
			// Without an order nothing can be loaded, so this posts the plain string "main",
			// closes the dialog and shows a fixed toast.
			EventBus.getDefault().post("main");
			hideLoadingDialog();
			showShortToast("数据异常");
		}

	}

	@Override
	protected void initOnClick() {
		btn_start.setOnClickListener(this);
		btn_stop.setOnClickListener(this);
		btn_submit.setOnClickListener(this);
		btn_begin.setOnClickListener(this);
		rv_icon.setOnClickListener(this);
	}

	@Override
	public void onMyClick(View view) {
		if (view.getId() == R.id.iv_main_left) {
			EventBus.getDefault().post("myorder");
			hideLoadingDialog();
		} else if (view.getId() == R.id.btn_submit) {
			// All four status buttons share the same gate: "0" and "1" only show a toast, "2" goes
			// on, and any other value does nothing.
			String user = mConfigDao.getString("userType");
			if (user.equals("0")) {
				showShortToast(getString(R.string.reaudit));
			} else if (user.equals("1")) {
				showShortToast(getString(R.string.audit));
			} else if (user.equals("2")) {
				EventBus.getDefault().post("subOrder");
			}
		} else if (view.getId() == R.id.btn_start) {
			String user = mConfigDao.getString("userType");
			if (user.equals("0")) {
				showShortToast(getString(R.string.reaudit));
			} else if (user.equals("1")) {
				showShortToast(getString(R.string.audit));
			} else if (user.equals("2")) {
				// btn_start and btn_begin both send "1", and btn_stop sends "2", so different
				// button layouts can lead to the same update.
				updateWorkerStatus("1");
			}
		} else if (view.getId() == R.id.btn_stop) {
			String user = mConfigDao.getString("userType");
			if (user.equals("0")) {
				showShortToast(getString(R.string.reaudit));
			} else if (user.equals("1")) {
				showShortToast(getString(R.string.audit));
			} else if (user.equals("2")) {
				updateWorkerStatus("2");
			}
		} else if (view.getId() == R.id.btn_begin) {
			String user = mConfigDao.getString("userType");
			if (user.equals("0")) {
				showShortToast(getString(R.string.reaudit));
			} else if (user.equals("1")) {
				showShortToast(getString(R.string.audit));
			} else if (user.equals("2")) {
				updateWorkerStatus("1");
			}
		} else if (view.getId() == R.id.rv_icon) {
			// entity stays null until the order has loaded.
			if (entity != null && entity.comInfo != null) {
				List<String> imgUrls = new ArrayList<String>();
				for (int i = 0; i < entity.comInfo.length; i++) {
					if (entity.comInfo[i] != null) {
						imgUrls.add(entity.comInfo[i].fileUrl);
					}
				}
				// The pager reads its image size from a static field, so it is set from the
				// thumbnail's measured size before launching.
				ImagePagerActivity.imageSize = new ImageSize(rv_icon.getWidth(), rv_icon.getHeight());
				// Null entries were skipped, so list indices can differ from comInfo's: [a, null,
				// b] becomes [a, b]; the pager always opens at the first URL.
				ImagePagerActivity.startImagePagerActivity(mContext, imgUrls, 0);
			}
		}
	}

	/**
	 * Sends the status for the loaded order's userId and orderNo, using the workerId from the
	 * ConfigDao singleton. On success it leaves the dialog open, because getOrderInfo reopens it
	 * and hides it in its own callback; each failure path hides it here.
	 */
	private void updateWorkerStatus(String status) {
		showLoadingDialog(getString(R.string.loading));
		orderController.updateWorkerStatus(MainApplication.getContext().getString(R.string.commonUrl), entity
				.userId, ConfigDao.getInstance().getString("workerId"), entity
				.orderNo, status, MainApplication.getContext().getString(R.string.FsUpdateWorkerStatusNew),
				new SimpleCallback() {

					@Override
					public void onCallback(Object data) {
						if (data == null) {
							showShortToast(getString(R.string.neterror));
							hideLoadingDialog();
						} else {
							// This local shadows the entity field; the reply is only checked for
							// success, and the screen data comes from the reload.
							WorkOrderEntity entity = (WorkOrderEntity) data;
							if (entity.success) {
								if (entity.success) {
									getOrderInfo(workOrderEntity);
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

	/**
	 * Signs the request with an id built by RSAUtils from the stored workerId and token, and
	 * passes the fixed argument "1". Each reply path ends by hiding the dialog. Only a successful
	 * reply replaces entity and redraws, so a failure keeps the old screen.
	 */
	private void getOrderInfo(WorkOrderEntity en) {
		String workerID = mConfigDao.getString("workerId");
		final String token = mConfigDao.getString("token");
		String validId = RSAUtils.getValidID(workerID, token);
		showLoadingDialog(getString(R.string.loading));
		orderController.getOrderInfo(getString(R.string.commonUrl), workerID,
				en.orderNo, "1", validId,
				getString(R.string.FsGetOrderInfo), new SimpleCallback() {

					@Override
					public void onCallback(Object data) {
						if (data == null) {
							showShortToast(getString(R.string.neterror));
						} else {
							WorkOrderEntity workentity = (WorkOrderEntity) data;
							if (workentity.success) {
								entity = workentity.outDTO.orderInfo;
								setMessage();
							} else {
								showShortToast(workentity.getErrorMsg());
							}
						}
						hideLoadingDialog();
					}
				});
	}

	@SuppressLint("NewApi")
	private void setMessage() {
		tv_address.setText(entity.addressInfo);
		tv_desc.setText(entity.memo);
		tv_orderno.setText(entity.orderNo);
		tv_time.setText(entity.preorderTime);
		// A plan sum of "0" or "0.00" shows fixed text instead of a price; otherwise the unit is
		// appended, so "150" shows as "150元".
		if (entity.planSum.equals("0") || entity.planSum.equals("0.00")) {
			tv_price.setText("价格面议");
		} else {
			tv_price.setText(entity.planSum + "元");
		}
		// The worker number comes from local config, not from the order.
		tv_workerNo.setText(mConfigDao.getString("workerId"));
		tv_name.setText(entity.contactName);
		tv_tel.setText(entity.contactTel);
		if (entity.comInfo != null) {
			// The thumbnail is the first attachment, and only if it is non-null; the badge still
			// counts every array slot, null ones included.
			if (entity.comInfo.length > 0 && entity.comInfo[0] != null) {
				ImageLoader.getInstance().displayImage(
						entity.comInfo[0].fileUrl, rv_icon);
			}
			BadgeView badge = new BadgeView(getActivity(), rv_icon);
			badge.setText(String.valueOf(entity.comInfo.length));
			badge.setBadgePosition(2);
			badge.show();
		}
		// The first worker's status picks the layout: "0" shows start plus a disabled, greyed
		// stop; "1" enables submit and stop; any other value shows begin with a disabled submit.
		if (entity.workerInfo[0].workerStatus.equals("0")) {
			btn_start.setVisibility(View.VISIBLE);
			btn_submit.setVisibility(View.GONE);
			btn_stop.setVisibility(View.VISIBLE);
			btn_stop.setEnabled(false);
			btn_stop.setBackground(getResources().getDrawable(
					R.drawable.bg_login_pre));
			btn_begin.setVisibility(View.GONE);
		} else if (entity.workerInfo[0].workerStatus.equals("1")) {
			btn_start.setVisibility(View.GONE);
			btn_submit.setVisibility(View.VISIBLE);
			btn_submit.setEnabled(true);
			btn_stop.setVisibility(View.VISIBLE);
			btn_stop.setEnabled(true);
			btn_stop.setBackground(getResources().getDrawable(
					R.drawable.login_button_style));
			btn_submit.setBackground(getResources().getDrawable(
					R.drawable.login_button_style));
			btn_begin.setVisibility(View.GONE);
		} else {
			btn_start.setVisibility(View.GONE);
			btn_stop.setVisibility(View.GONE);
			btn_submit.setVisibility(View.VISIBLE);
			btn_submit.setEnabled(false);
			btn_submit.setBackground(getResources().getDrawable(
					R.drawable.bg_login_pre));
			btn_begin.setVisibility(View.VISIBLE);
			btn_begin.setBackground(getResources().getDrawable(
					R.drawable.login_button_style));
		}
	}
}
