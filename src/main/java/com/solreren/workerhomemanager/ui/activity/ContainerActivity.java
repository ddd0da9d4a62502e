package com.solreren.workerhomemanager.ui.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import com.easemob.EMCallBack;
import com.easemob.EMConnectionListener;
import com.easemob.EMEventListener;
import com.easemob.EMNotifierEvent;
import com.easemob.chat.EMChat;
import com.easemob.chat.EMChatManager;
import com.easemob.chat.EMMessage;
import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.controller.MessageController;
import com.solreren.workerhomemanager.controller.UserController;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;
import de.greenrobot.event.EventBus;
import com.solreren.workerhomemanager.entity.EventEntity;
import com.solreren.workerhomemanager.entity.UcInfoEntity;
import com.solreren.workerhomemanager.entity.UserEntity;
import com.solreren.workerhomemanager.ui.activity.base.BaseActivity;
import com.solreren.workerhomemanager.ui.activity.base.BaseFragment;
import com.solreren.workerhomemanager.ui.activity.customer.CustomerActivity;
import com.solreren.workerhomemanager.ui.activity.home.MainActivity;
import com.solreren.workerhomemanager.ui.activity.infos.InforMationActivity;
import com.solreren.workerhomemanager.ui.activity.infos.MyselfInfoDetailActivity;
import com.solreren.workerhomemanager.ui.activity.infos.OrderInfoDetailActivity;
import com.solreren.workerhomemanager.ui.activity.order.OrderActivity;
import com.solreren.workerhomemanager.ui.activity.order.SubOrderActivity;
import com.solreren.workerhomemanager.ui.activity.order.over.OrderOverActivity;
import com.solreren.workerhomemanager.ui.activity.order.pay.PayActivity;
import com.solreren.workerhomemanager.ui.activity.order.photo.OrderPhotoDetailActivity;
import com.solreren.workerhomemanager.ui.activity.order.photo.OverPhotoActivity;
import com.solreren.workerhomemanager.ui.activity.order.wait.OrderWaitDetailActivity;
import com.solreren.workerhomemanager.ui.activity.setting.MySettingActivity;
import com.solreren.workerhomemanager.ui.gui.BadgeView;
import com.solreren.workerhomemanager.util.RSAUtils;
import com.workerhomemanager.voice.Helper;

import java.util.List;

public class ContainerActivity extends BaseActivity implements EMEventListener {
	public UserController userController = new UserController();
	/**
	 * True only between onResume and onPause.
	 */
	public static boolean isForeground = false;
	public static final String KEY_MESSAGE = "message";
	public static final String KEY_EXTRAS = "extras";
	public static final String KEY_TITLE = "title";
	public static final String MESSAGE_RECEIVED_ACTION = "com.solreren.workerhomemanager.MESSAGE_RECEIVED_ACTION";
	public static BadgeView badge;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * bt_menu, bt_menu_id, select_on and select_off are parallel by index: 0 main, 1 info, 2
	 * customer.
	 */
	private ImageView[] bt_menu = new ImageView[3];
	private int[] bt_menu_id = { R.id.iv_main, R.id.iv_info,
			R.id.iv_customer};
	private int select_on[] = { R.drawable.guide_home_on,
			R.drawable.guide_discover_on, R.drawable.guide_account_on
	};

	private int select_off[] = { R.drawable.bt_menu_0_select,
			R.drawable.bt_menu_1_select, R.drawable.bt_menu_2_select
	};
	private MainActivity mainActivity;
	private InforMationActivity infosActivity;
	private OrderActivity orderActivity;
	private MySettingActivity mySettingActivity;
	private CustomerActivity customerActivity;
	private OrderWaitDetailActivity orderWaitDetailActivity;
	private PayActivity payActivity;
	private OrderPhotoDetailActivity orderPhotoDetailActivity;
	private OrderInfoDetailActivity orderInfoDetailActivity;
	private MyselfInfoDetailActivity myselfInfoDetailActivity;
	private SubOrderActivity subOrderActivity;
	private long exitTime = 0;

	public void onCreateMyView() {
		setContentView(R.layout.activity_container);
	}

	protected void initViews() {
		int length = bt_menu.length;
		for (int i = 0; i < length; i++) {
			bt_menu[i] = (ImageView) findViewById(bt_menu_id[i]);
		}
	}

	protected void initData() {
		if (mainActivity == null) {
			mainActivity = new MainActivity();
			addFragment(mainActivity);
			showFragment(mainActivity);
		} else
			showFragment(mainActivity);
		bt_menu[0].setImageResource(select_on[0]);
		// With no stored chat id, the server is asked for one, and its callback runs init.
		// Otherwise init uses the stored appKey at once.
		if (TextUtils.isEmpty(mConfigDao.getString("userUcId")))
			getUcInfo();
		else
			init();
		// For userType "0", a notice says orders can be taken only after personal info is
		// submitted and approved.
		if (mConfigDao.getString("userType").equals("0"))
			new AlertDialog.Builder(this).setTitle("提示")
					.setMessage("提交个人信息并审核通过后方可进行接单操作")
					.setPositiveButton("确定", null).show();

		// The badge hangs on the info button, index 1.
		badge = new BadgeView(this, bt_menu[1]);
	}

	public void getCount() {
		userController.getCount(getString(R.string.commonUrl),
				mConfigDao.getString("workerId"), "123",
				getString(R.string.FsGetInfoCount), new SimpleCallback() {

					@Override
					public void onCallback(Object data) {
						if (data == null) {
							showShortToast(getResources().getString(
									R.string.neterror));
							hideLoadingDialog();
							finish();
						} else {
							UserEntity entity = (UserEntity) data;
							if (entity.success) {
								// The badge total is messages plus orders. For example, 3 messages
								// and 2 orders store 5.
								mConfigDao.putPushCount(entity.outDTO.msgCount.msgCount
										+ entity.outDTO.msgCount.orderCount);
								getLoadCount();
							}
						}
					}
				});

	}

	public void getLoadCount() {
		// The badge appears only for a positive count; a count of zero leaves it untouched.
		if (mConfigDao.getPushCount() > 0) {
			badge.setText(String.valueOf(mConfigDao.getPushCount()));
			badge.setTextSize(6);
			badge.show();
		}
	}

	protected void initOnClick() {
		int length = bt_menu.length;
		for (int i = 0; i < length; i++) {
			bt_menu[i].setOnClickListener(this);
		}
	}

	@Override
	public void onMyClick(View view) {
		switch (view.getId()) {
		case R.id.iv_info:
			setCurrentFragment(infosActivity, new InforMationActivity());
			break;
		case R.id.iv_main:
			setCurrentFragment(mainActivity, new MainActivity());
			break;
		case R.id.iv_customer:
			doUc();
			break;
		}
		// The clicked button gets its "on" image and every other button its "off" image.
		for (int i = 0; i < bt_menu.length; i++) {
			bt_menu[i].setImageResource(select_off[i]);
			if (view.getId() == bt_menu_id[i]) {
				bt_menu[i].setImageResource(select_on[i]);
			}
		}
	}

	@Override
	protected void onResume() {
		isForeground = true;
		// Chat events are registered only once a chat id exists. onDestroy unregisters regardless.
		if (!TextUtils.isEmpty(mConfigDao.getString("userUcId"))) {
			Helper.getInstance().pushActivity(this);
			EMChatManager.getInstance().registerEventListener(this,
					new EMNotifierEvent.Event[] {
							EMNotifierEvent.Event.EventNewMessage,
							EMNotifierEvent.Event.EventOfflineMessage });
		}
		super.onResume();
	}

	@Override
	protected void onPause() {
		isForeground = false;
		super.onPause();
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Only the first start after login asks the server for counts. Later starts reuse the
		// stored count.
		if (mConfigDao.isFirstLogin()) {
			getCount();
			mConfigDao.setFirstLogin(false);
		} else {
			getLoadCount();
		}
	}

	@Override
	protected void onDestroy() {
		Helper.getInstance().popActivity(this);
		EMChatManager.getInstance().unregisterEventListener(this);
		EMChatManager.getInstance().removeConnectionListener(connectionListener);
		super.onDestroy();
	}

	/**
	 * Tags are matched exactly against the strings posted, including "costomer". Only "main" and
	 * "infos" also move the bottom selection.
	 */
	public void onEventMainThread(String tag) {
		if ("subOrder".equals(tag)) {
			setCurrentFragment(subOrderActivity, new SubOrderActivity());
		}
		if ("main".equals(tag)) {
			setCurrentFragment(mainActivity, new MainActivity());
			setBtn(0);
		}
		if ("mysetting".equals(tag)) {
			setCurrentFragment(mySettingActivity, new MySettingActivity());
		}
		if ("infos".equals(tag)) {
			setCurrentFragment(infosActivity, new InforMationActivity());
			setBtn(1);
		}
		if ("costomer".equals(tag)) {
			doUc();
		}
		if ("myorder".equals(tag)) {
			setCurrentFragment(orderActivity, new OrderActivity());
		}
	}

	public void onEventMainThread(final EventEntity.OrderWaitMain entity) {
		setCurrentFragment(orderWaitDetailActivity,
				new OrderWaitDetailActivity());
		final Handler handler = new Handler();
		Runnable r = new Runnable() {
			@Override
			public void run() {
				EventBus.getDefault().post(
						new EventEntity.OrderWaitDetail(entity.orderEntity));
			}
		};
		// The detail event is posted 100 ms later so the show transaction committed just above can
		// run first; the event is meant for the fragment being shown.
		handler.postDelayed(r, 100);
	}

	public void onEventMainThread(final EventEntity.OrcodeMain entity) {
		setCurrentFragment(payActivity, new PayActivity());
		final Handler handler = new Handler();
		Runnable r = new Runnable() {
			@Override
			public void run() {
				EventBus.getDefault().post(
						new EventEntity.OrcodePay(entity.orcodeEntity));
			}
		};
		// Delayed like the other detail events, so the payment fragment is shown before its data
		// arrives.
		handler.postDelayed(r, 100);
	}

	public void onEventMainThread(final EventEntity.MyselfInfoMain entity) {
		setCurrentFragment(myselfInfoDetailActivity,
				new MyselfInfoDetailActivity());
		final Handler handler = new Handler();
		Runnable r = new Runnable() {
			@Override
			public void run() {
				EventBus.getDefault()
						.post(new EventEntity.MyselfInfoDetail(
								entity.workOrderEntity));
			}
		};
		handler.postDelayed(r, 100);
	}

	public void onEventMainThread(final EventEntity.OrderInfoMain entity) {
		setCurrentFragment(orderInfoDetailActivity,
				new OrderInfoDetailActivity());
		final Handler handler = new Handler();
		Runnable r = new Runnable() {
			@Override
			public void run() {
				EventBus.getDefault()
						.post(new EventEntity.OrderInfoDetail(
								entity.workOrderEntity));
			}
		};
		handler.postDelayed(r, 100);
	}

	public void onEventMainThread(final EventEntity.OrderPhotoMain entity) {
		setCurrentFragment(orderPhotoDetailActivity,
				new OrderPhotoDetailActivity());
		final Handler handler = new Handler();
		Runnable r = new Runnable() {
			@Override
			public void run() {
				EventBus.getDefault()
						.post(new EventEntity.OrderPhotoDetail(
								entity.workOrderEntity));
			}
		};
		handler.postDelayed(r, 100);
	}

	private void setBtn(int position) {
		for (int i = 0; i < bt_menu.length; i++) {
			bt_menu[i].setImageResource(select_off[i]);
			bt_menu[position].setImageResource(select_on[position]);
		}
	}

	/**
	 * A non-null existing fragment is only shown again. Otherwise the fresh instance is added,
	 * then shown over the current one.
	 */
	private void setCurrentFragment(Fragment mFragment, BaseFragment activity) {
		if (mFragment == null) {
			if (!activity.isHidden()) {
				addFragment(activity);
				showFragment(activity);
			}
		} else
			showFragment(mFragment);
	}

	public void addFragment(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.add(R.id.show_layout, fragment);
		ft.commit();
	}

	public void removeFragment(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.remove(fragment);
		ft.commit();
	}

	public void hideFragment(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.hide(fragment);
		ft.commit();
	}

	public void showFragment(Fragment fragment) {
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		ft.setTransition(FragmentTransaction.TRANSIT_NONE);
		if (currentFragment != null) {
			ft.hide(currentFragment);
		}
		ft.show(fragment);
		// commitAllowingStateLoss lets this run from callbacks that arrive after state was saved,
		// without throwing; such a transaction may be lost if the activity is recreated.
		ft.commitAllowingStateLoss();
		// onBackPressed reads this. It stays null until the first showFragment call, which
		// initData makes with the main fragment.
		currentFragment = fragment;
	}

	Fragment currentFragment;

	/**
	 * Created on the main thread at field init, so messages sent from the chat thread or login
	 * callback update the buttons on the UI thread.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			if (msg.what == -1) {
				showShortToast("即时通讯登录失败");
			} else {
				// what is a tab index from 0 to 2 (2 is customer, 0 is main). Only -1 is reserved,
				// for a failed chat login.
				setBtn(msg.what);
			}
		}
	};

	private MyConnectionListener connectionListener;

	private void init() {
		// The app key comes from the server's chat info and is set before Helper init and
		// connection listener registration.
		EMChat.getInstance().setAppkey(
				mConfigDao.getString("appKey")
		);
		Helper.getInstance().init(this);
		connectionListener = new MyConnectionListener();
		EMChatManager.getInstance().addConnectionListener(connectionListener);
	}

	@Override
	public void onEvent(EMNotifierEvent event) {
		switch (event.getEvent()) {
		case EventNewMessage:
		{
			EMMessage message = (EMMessage) event.getData();

			Helper.getInstance().getNotifier().onNewMsg(message);
			break;
		}
		case EventOfflineMessage:
		{
			@SuppressWarnings("unchecked")
			List<EMMessage> messages = (List<EMMessage>) event.getData();
			Helper.getInstance().getNotifier().onNewMesg(messages);
			break;
		}
		default:
			break;
		}
	}

	/**
	 * Needs a stored chat user id. When already logged in, conversations are loaded and the
	 * customer tab shown. Otherwise login runs first and shows it on success.
	 */
	protected void doUc() {
		if (TextUtils.isEmpty(mConfigDao.getString("userUcId")))
			showShortToast("客服模块启动失败,请稍后重试!");
		else {
			if (EMChat.getInstance().isLoggedIn()) {
				showLoadingDialog(getString(R.string.loading));
				// loadAllConversations runs off the main thread; the customer tab is then shown on
				// the main thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							EMChatManager.getInstance().loadAllConversations();
						} catch (Exception e) {
							e.printStackTrace();
						}
						runOnUiThread(showCustomer);
					}
				}).start();
			} else {
				loginHuanxinServer(mConfigDao.getString("userUcId"),
						mConfigDao.getString("userUcpwd"));
			}
		}
	}

	/** Run on the main thread once conversations are loaded (or failed to load). */
	private final Runnable showCustomer = new Runnable() {
		@Override
		public void run() {
			hideLoadingDialog();
			setCurrentFragment(customerActivity, new CustomerActivity());
			handler.sendEmptyMessage(2);
		}
	};

	private void loginHuanxinServer(final String uname, final String upwd) {
		showLoadingDialog(getString(R.string.loading));
		EMChatManager.getInstance().login(uname, upwd, new EMCallBack() {

			@Override
			public void onSuccess() {
				Helper.getInstance().setCurrentUserName(uname);
				Helper.getInstance().setCurrentPassword(upwd);
				try {
					EMChatManager.getInstance().loadAllConversations();
				} catch (Exception e) {
					e.printStackTrace();
				}
				runOnUiThread(showCustomer);
			}

			@Override
			public void onProgress(int progress, String status) {
			}

			@Override
			public void onError(int code, String message) {
				Message msg = handler.obtainMessage();
				msg.what = -1;
				msg.obj = "登录即时通讯服务器失败!";
				handler.sendMessage(msg);
				hideLoadingDialog();
			}
		});

	}

	public void getUcInfo() {
		String userID = mConfigDao.getString("workerId");
		String token = mConfigDao.getString("token");
		// The request is validated by an id derived from the worker id and the stored token.
		String validID = RSAUtils.getValidID(userID, token);
		MessageController messageController = new MessageController();
		messageController.getUcInfo(this.getString(R.string.commonUrl), userID,
				validID, getString(R.string.FsGetUcInfo), new SimpleCallback() {
					@Override
					public void onCallback(Object data) {
						if (data != null) {
							UcInfoEntity entity = (UcInfoEntity) data;
							if (entity.success) {
								if (entity.outDTO.ucInfo != null) {
									mConfigDao.putString("compTel",
											entity.outDTO.ucInfo.compTel);
									mConfigDao.putString("userUcId",
											entity.outDTO.ucInfo.userUcId);
									mConfigDao.putString("userUcpwd",
											entity.outDTO.ucInfo.userUcpwd);
									mConfigDao
											.putString(
													"userUcnickname",
													entity.outDTO.ucInfo.userUcnickname);
									mConfigDao.putString("appKey",
											entity.outDTO.ucInfo.appKey);
									mConfigDao.putString("clientId",
											entity.outDTO.ucInfo.clientId);
									mConfigDao.putString("clientSecret",
											entity.outDTO.ucInfo.clientSecret);
									mConfigDao.putString("serviceStaffId",
											entity.outDTO.ucInfo.serviceStaffId);
									// init reads appKey, so it runs only after the credentials
									// above are stored; a null ucInfo leaves chat uninitialised.
									ContainerActivity.this.init();
									// onResume registers chat events only once a chat id exists; on the
									// first start the id arrives after it, so they are registered here.
									if (isForeground) {
										Helper.getInstance().pushActivity(ContainerActivity.this);
										EMChatManager.getInstance().registerEventListener(ContainerActivity.this,
												new EMNotifierEvent.Event[] {
														EMNotifierEvent.Event.EventNewMessage,
														EMNotifierEvent.Event.EventOfflineMessage });
									}
								}
							}
						}
					}

				});
	}

	@Override
	public void onBackPressed() {
		// Detail screens return to the list they came from, top-level screens return to main, and
		// main handles exit. A fragment class not listed here ignores back.
		if (currentFragment.getClass() == SubOrderActivity.class) {
			EventBus.getDefault().post("main");
		} else if (currentFragment.getClass() == MySettingActivity.class) {
			EventBus.getDefault().post("main");
		} else if (currentFragment.getClass() == InforMationActivity.class) {
			EventBus.getDefault().post("main");
		} else if (currentFragment.getClass() == CustomerActivity.class) {
			EventBus.getDefault().post("main");
		} else if (currentFragment.getClass() == OrderActivity.class) {
			EventBus.getDefault().post("main");
		} else if (currentFragment.getClass() == OrderInfoDetailActivity.class) {
			EventBus.getDefault().post("main");
		} else if (currentFragment.getClass() == OrderPhotoDetailActivity.class) {
			EventBus.getDefault().post("main");
		} else if (currentFragment.getClass() == PayActivity.class) {
			EventBus.getDefault().post("subOrder");
		} else if (currentFragment.getClass() == MyselfInfoDetailActivity.class) {
			EventBus.getDefault().post("infos");
		} else if (currentFragment.getClass() == OrderWaitDetailActivity.class) {
			EventBus.getDefault().post("myorder");
		} else if (currentFragment.getClass() == OrderOverActivity.class) {
			EventBus.getDefault().post("myorder");
		} else if (currentFragment.getClass() == OverPhotoActivity.class) {
			EventBus.getDefault().post("myorder");
		} else if (currentFragment.getClass() == MainActivity.class) {
			// A second back press within 1000 ms exits. With the toast at t=0, a press at 0.8 s
			// exits; a press at 1.2 s shows the toast again and restarts the window.
			if ((System.currentTimeMillis() - exitTime) > 1000) {
				this.showShortToast("再按一次退出程序 ");
				exitTime = System.currentTimeMillis();
			} else {
				try {
					System.gc();
					android.os.Process.killProcess(android.os.Process.myPid());
					Intent intent = new Intent(Intent.ACTION_MAIN);
					intent.addCategory(Intent.CATEGORY_HOME);
					intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					startActivity(intent);
					System.exit(0);
				} catch (Exception e) {
					e.printStackTrace();
				}
				super.onBackPressed();
			}
		}
	}

	public class MyConnectionListener implements EMConnectionListener {

		@Override
		public void onConnected() {
		}

		@Override
		public void onDisconnected(final int error) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// disconnect error codes reported by the chat SDK
					if (error == -1023) {
						Helper.getInstance().logout(true, null);
						handler.sendEmptyMessage(0);
					} else if (error == -1014) {
						Helper.getInstance().logout(true, null);
					}
				}
			});
		}

	}
}
