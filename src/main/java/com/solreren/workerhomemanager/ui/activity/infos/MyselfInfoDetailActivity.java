/*
 * Order detail fragment for a message. onEventMainThread receives an order, getOrderInfo fetches
 * its full record, and the callback passes the result through handler so handleMessage fills the
 * views. handleMessage then calls getMsgReadCount, which marks the message read and updates the
 * shared badge on ContainerActivity. The accept and refuse buttons look at the stored userType:
 * "0" and "1" only show a toast, and "2" sends status "0" or "8". orderEntity is shared by all of
 * these steps and stays null until an event arrives, so updateWorkerStatus and getMsgReadCount
 * need it set first.
 */
package com.solreren.workerhomemanager.ui.activity.infos;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.controller.OrderController;
import com.solreren.workerhomemanager.controller.UserController;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;
import de.greenrobot.event.EventBus;
import com.solreren.workerhomemanager.entity.EventEntity;
import com.solreren.workerhomemanager.entity.UserEntity;
import com.solreren.workerhomemanager.entity.WorkOrderEntity;
import com.solreren.workerhomemanager.ui.activity.ContainerActivity;
import com.solreren.workerhomemanager.ui.activity.base.BaseFragment;
import com.solreren.workerhomemanager.ui.activity.order.ImagePagerActivity;
import com.solreren.workerhomemanager.ui.gui.BadgeView;
import com.solreren.workerhomemanager.ui.gui.MultiImageView;
import com.solreren.workerhomemanager.util.RSAUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.List;

public class MyselfInfoDetailActivity extends BaseFragment {
	protected final String TAG = "ParkingDetailActivity";
	TextView tv_orderno,tv_time,tv_price,tv_desc,tv_address ;
	ImageView rv_icon;
	Button btn_accept;
	Button refuse;
	OrderController orderController;
	UserController userController;
	MultiImageView multiImageView;
	private WorkOrderEntity orderEntity;
	List<String> imgUrls=new ArrayList<String>();
	
	@Override
	public View onCreateMyView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_myinfodetail, null);
		return view;
	}

	@Override
	protected void initViews(View view) {
		initTopBarForLeft(view, getString(R.string._myinfo),
				R.drawable.btn_back);
		tv_address = (TextView) view.findViewById(R.id.tv_address);
		tv_desc = (TextView) view.findViewById(R.id.tv_desc);
		tv_orderno = (TextView) view.findViewById(R.id.tv_orderno);
		tv_time = (TextView) view.findViewById(R.id.tv_time);
		tv_price = (TextView) view.findViewById(R.id.tv_price);
		rv_icon = (ImageView) view.findViewById(R.id.rv_icon);
		btn_accept = (Button) view.findViewById(R.id.btn_accept);
		refuse = (Button) view.findViewById(R.id.refuse);
		
	}

	@Override
	protected void initData() {
		// Both controllers are created here, and the fetch, read-mark and status calls all go
		// through them.
		orderController = new OrderController();
		userController = new UserController();
		initRoundImageLoader();
	}

	/**
	 * Marks this order's message as read. On success the stored push count drops by one (not below
	 * 0), and the shared badge on ContainerActivity is updated.
	 */
	private void getMsgReadCount() {
		// The request is keyed by workerId and the current order number, so orderEntity must
		// already be set.
		userController.getMsgReadCount(getString(R.string.commonUrl),
				mConfigDao.getString("workerId"), "123",
				orderEntity.orderNo, getString(R.string.FsReadMessage),
				new SimpleCallback() {
					@Override
					public void onCallback(Object obj) {
						if (obj == null) {
							showShortToast(getString(R.string.neterror));
						} else {
							UserEntity entity = (UserEntity) obj;
							if (entity.success) {
								// The count is lowered by one but not below zero. A count of 3
								// becomes 2 and the badge shows "2"; a count of 1 becomes 0 and
								// the badge hides; 0 stays 0.
								mConfigDao.putPushCount(
										Math.max(0, mConfigDao.getPushCount() - 1));				
								if (mConfigDao.getPushCount() > 0) {
									ContainerActivity.badge.setText(String
											.valueOf(mConfigDao.getPushCount()));
									ContainerActivity.badge.show();
								} else {
									ContainerActivity.badge.hide();
								}
							}
						}
					}
				});
	}
	
	@Override
	protected void initOnClick() {
		btn_accept.setOnClickListener(this);
		refuse.setOnClickListener(this);
		rv_icon.setOnClickListener(this);
	}
	
	@Override
	public void onMyClick(View view) {
		// Refuse checks userType: "0" and "1" show toasts, "2" sends status "8", and any other
		// value does nothing.
		if (refuse == view) {
			String user = mConfigDao.getString("userType");
			if (user.equals("0")) {
				showShortToast(getString(R.string.reaudit));
			} else if (user.equals("1")) {
				showShortToast(getString(R.string.audit));
			} else if (user.equals("2")) {
				updateWorkerStatus("8");
			}
		}

		// Accept follows the same userType rules but sends status "0".
		if (btn_accept == view) {
			String user = mConfigDao.getString("userType");
			if (user.equals("0")) {
				showShortToast(getString(R.string.reaudit));
			} else if (user.equals("1")) {
				showShortToast(getString(R.string.audit));
			} else if (user.equals("2")) {				
				updateWorkerStatus("0");
			}
		}

		// A click on iv_main_left posts "infos" on the EventBus.
		if (R.id.iv_main_left == view.getId()) {
			EventBus.getDefault().post("infos");
		}
		
		// Only non-null comInfo entries add a URL, so the pager opens at the first non-null image.
		// The static imageSize is set before startImagePagerActivity so the pager can use the
		// thumbnail's size.
		if(view.getId()==R.id.rv_icon){
			if(orderEntity!=null && orderEntity.comInfo!=null){
				List<String> imgUrls=new ArrayList<String>();
				for(int i=0;i<orderEntity.comInfo.length;i++){
					if(orderEntity.comInfo[i]!=null){
						imgUrls.add(orderEntity.comInfo[i].fileUrl);
					}				
				}	
				ImagePagerActivity.imageSize = new ImageSize(rv_icon.getWidth(),rv_icon.getHeight());
				ImagePagerActivity.startImagePagerActivity(mContext, imgUrls, 0);	
			}
		}
	}
	
	/**
	 * Under the EventBus naming rule this method is delivered on the main thread. A null order in
	 * the event is ignored.
	 */
	public void onEventMainThread(EventEntity.MyselfInfoDetail event) {
		orderEntity=event.workOrderEntity;
		if (orderEntity != null) {
			getOrderInfo(orderEntity);
		}	
	}
	
	/**
	 * A Handler made with no arguments is bound to the looper of the thread that created the
	 * fragment. handleMessage swaps orderEntity for the server's full copy before filling the
	 * views.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			orderEntity=(WorkOrderEntity)msg.obj;
			tv_address.setText(orderEntity.addressInfo);
			tv_desc.setText(orderEntity.memo);
			tv_orderno.setText(orderEntity.orderNo);
			tv_time.setText(orderEntity.preorderTime);
			// A planSum of "0" or "0.00" shows the fixed "价格面议" text; a planSum of "150" shows
			// "150元".
			if (orderEntity.planSum.equals("0")
					|| orderEntity.planSum.equals("0.00")) {
				tv_price.setText("价格面议");
			} else {
				tv_price.setText(orderEntity.planSum + "元");
			}
			if (orderEntity.comInfo != null) {				
				if(orderEntity.comInfo.length>0 && orderEntity.comInfo[0]!=null){
					ImageLoader.getInstance().displayImage(orderEntity.comInfo[0].fileUrl, rv_icon);
				}					
				// The badge counts all comInfo slots, null ones included. For example, a length of
				// 3 with one null entry shows 3, while the pager receives 2 URLs.
				BadgeView badge = new BadgeView(getActivity(), rv_icon);
				badge.setText(String.valueOf(orderEntity.comInfo.length));
				badge.setBadgePosition(2);
				badge.show();
			}
			// The message is marked read only after a successful fetch has been shown.
			getMsgReadCount();				
		}
	};
	
		private void getOrderInfo(WorkOrderEntity entity) {
			// validID is built from workerId and token and sent with the request, together with
			// the order number and "1".
			String validID = RSAUtils.getValidID(
					mConfigDao.getString("workerId"),
					mConfigDao.getString("token"));
			showLoadingDialog(getString(R.string.loading));
			orderController.getOrderInfo(
					getString(R.string.commonUrl),
					mConfigDao.getString("workerId"),
					entity.orderNo,
					"1",
					validID,
					getString(R.string.FsGetOrderInfo),
					new SimpleCallback() {
						
						@Override
						public void onCallback(Object obj) {
							if (obj == null) {
								showShortToast(getString(R.string.neterror));
							} else {
								WorkOrderEntity entity = (WorkOrderEntity) obj;
								if (entity.success) {
									// The record goes through the handler instead of being
									// displayed directly. A success reply with no orderInfo shows
									// the network-error toast.
									Message msg = handler.obtainMessage();
									if (entity.outDTO.orderInfo != null) {					
										msg.obj =entity.outDTO.orderInfo;
										handler.sendMessage(msg);
									} else {
										showShortToast(getString(R.string.neterror));
									}
								} else {
									showShortToast(entity.getErrorMsg());
								}
							}
							hideLoadingDialog();
						}
					});
		}
		
	/**
	 * status is final so the callback can pick the follow-up event from it.
	 */
	private void updateWorkerStatus(final String status) {
		showLoadingDialog(getString(R.string.loading));
		orderController.updateWorkerStatus(
				getString(R.string.commonUrl),
				orderEntity.userId,
				mConfigDao.getString("workerId"),
				orderEntity.orderNo,
				status,
				getString(R.string.FsUpdateWorkerStatusNew),
				new SimpleCallback() {
					@Override
					public void onCallback(Object obj) {
						if (obj == null) {
							showShortToast(getString(R.string.neterror));
						} else {
							WorkOrderEntity entity = (WorkOrderEntity) obj;
							if (entity.success) {
								if (entity.success) {
									// Status "0" posts EventEntity.OrderInfoMain with the current
									// order; any other status posts "infos".
									if(status.equals("0")){
										EventBus.getDefault().post(
												new EventEntity.OrderInfoMain(orderEntity));	
									}else{
										EventBus.getDefault().post("infos");
									}									
								} else {
									showShortToast(getString(R.string.neterror));
								}
							} else {
								showShortToast(entity.getErrorMsg());
							}
						}
						hideLoadingDialog();
					}
				});
	}
}
