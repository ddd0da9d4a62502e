/*
 * Lists the worker's skills, fetched through the worker-info query, with a swipe-to-delete menu
 * and an add button. dataList backs the adapter: getWorkerSkills refills it, deleteIndustry
 * removes from it, and both notify industryAdapter. Adding goes through AddIndustryActivity with
 * request code 108, and a matching result code triggers a reload. onClick wraps click handling so
 * that exceptions are logged remotely instead of propagating.
 */
package com.solreren.workerhomemanager.ui.activity.setting.user;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;

import com.solreren.workerhomemanager.MainApplication;
import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.controller.SkillController;
import com.solreren.workerhomemanager.controller.UserController;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;
import com.solreren.workerhomemanager.core.lib.swipemenulistview.SwipeMenu;
import com.solreren.workerhomemanager.core.lib.swipemenulistview.SwipeMenuCreator;
import com.solreren.workerhomemanager.core.lib.swipemenulistview.SwipeMenuItem;
import com.solreren.workerhomemanager.core.lib.swipemenulistview.SwipeMenuListView;
import com.solreren.workerhomemanager.entity.UserEntity;
import com.solreren.workerhomemanager.ui.activity.base.BaseActivity;
import com.solreren.workerhomemanager.ui.adapter.IndustryAdapter;
import com.solreren.workerhomemanager.util.AppUtil;

import java.util.ArrayList;
import java.util.List;

public class IndustryActivity extends BaseActivity {
	private View mView;
	SwipeMenuListView industryListView;
	IndustryAdapter industryAdapter; // 工种适配器
	List<UserEntity> dataList = new ArrayList<UserEntity>(); // 用户实体数据list

	Button add;
	UserEntity userEntity;
	UserController userController;
	UserEntity industry;
	SkillController skillController;

	@Override
	public void onCreateMyView() {
		mView = View.inflate(this, R.layout.activity_industry, null);
		super.setContentView(mView);

	}

	@Override
	protected void initViews() {
		initTopBarForLeft(getString(R.string._industry), R.drawable.btn_back);
		add = (Button) findViewById(R.id._industry_add);
		industryListView = (SwipeMenuListView) findViewById(R.id.skill_listView);

		userController = new UserController();
		skillController = new SkillController();

		// Each row gets one red delete action 90 dp wide, so the click handler ignores index
		// because this is the only menu item.
		SwipeMenuCreator creator = new SwipeMenuCreator() {
			@Override
			public void create(SwipeMenu menu) {
				SwipeMenuItem deleteItem = new SwipeMenuItem(mContext);
				deleteItem.setBackground(new ColorDrawable(Color.rgb(249, 63,
						37)));
				deleteItem.setWidth(dp2px(90));
				// set item title
				deleteItem.setTitle("删除");
				// set item title fontsize
				deleteItem.setTitleSize(18);
				// set item title font color
				deleteItem.setTitleColor(Color.WHITE);
				// add to menu
				menu.addMenuItem(deleteItem);
			}
		};
		industryListView.setMenuCreator(creator);
		industryListView
				.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
					@Override
					public boolean onMenuItemClick(int position, SwipeMenu menu,
							int index) {

						// position indexes dataList directly; the entity is kept in industry and
						// passed on, and it is removed locally only after the server confirms.
						industry = dataList.get(position);
						deleteIndustry(industry); // 删除工种

						return true;
					}
				});
	}

	// 删除工种
	private void deleteIndustry(final UserEntity skillInfo) {
		String categoryID = skillInfo.categoryId;

		showLoadingDialog(getString(R.string.loading));
		skillController.delWorkerSkill(getString(R.string.commonUrl), mConfigDao.getString("workerId"), categoryID,
				getString(R.string.FsDelWorkerskill), new SimpleCallback() {
					@Override
					public void onCallback(Object data) {
						// When the request fails the whole screen is closed.
						if (data == null) {
							showShortToast(getResources().getString(R.string.neterror));
							hideLoadingDialog();
							finish();
						} else {
							UserEntity result = (UserEntity) data;
							if(result.success){
								mConfigDao.putString("userType", "1");
								// Removes the same instance taken from dataList, so only that
								// entry goes.
								dataList.remove(skillInfo);
								// Once no skill remains, categoryName_1 is dropped, undoing the
								// key AddIndustryActivity sets on a successful add.
								if (dataList.size() < 1) {
									mConfigDao.remove("categoryName_1");
								}
								industryAdapter.notifyDataSetChanged();
							}else{
								showShortToast(result.getErrorMsg());
							}
						}
						hideLoadingDialog();
						}
				});
	}

	/**
	 * Converts dp to pixels with the display density and truncates; at density 2.0, 90 dp becomes
	 * 180 px.
	 */
	private int dp2px(int dp) {
		return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				dp, getResources().getDisplayMetrics());
	}

	@Override
	protected void initData() {

		getWorkerSkills();

		// 添加工种适配器
		industryAdapter = new IndustryAdapter(mContext, dataList);
		industryListView.setAdapter(industryAdapter);

	}

	// 查询用户详情信息
	private void getWorkerSkills() {
		String workerID = mConfigDao.getString("workerId");
		// validID and accessFlg are fixed literals sent with every query.
		String validID = "12123123123";
		String accessFlg = "1";
		showLoadingDialog(getString(R.string.loading));

		userController.getWorkerInfo(getString(R.string.commonUrl), workerID,
				validID, accessFlg, getString(R.string.FsGetCustomerInfo),
				new SimpleCallback() {
					@Override
					public void onCallback(Object data) {
						if (data == null) {
							showShortToast(getResources().getString(R.string.neterror));
							hideLoadingDialog();
							finish();
						} else {
							UserEntity result = (UserEntity) data;
							if (result.success) {
								userEntity = result;
								// Clearing and then calling addAll keeps the same list instance
								// the adapter holds, so a reload replaces entries instead of
								// appending them.
								if (dataList != null) {
									dataList.clear();
								}
								dataList.addAll(userEntity.outDTO.skillInfo);
								industryAdapter.notifyDataSetChanged();
							} else {
								showShortToast(result.getErrorMsg());
							}
						}
						hideLoadingDialog();
					}
				});
	}

	@Override
	protected void initOnClick() {
		add.setOnClickListener(this);
	}

	@Override
	public void onClick(View view) {
		// The back button also reports 108 and removes this screen from taskManager before the
		// usual click handling runs.
		if (view.getId() == R.id.iv_main_left) {
			setResult(108);
			taskManager.removeActivity(getRunningActivityName());
		}
		// Any exception from onMyClick is caught and sent to the remote log with an ID and the
		// activity name.
		try {
			onMyClick(view);
		} catch (Exception e) {
			e.printStackTrace();
			String msg;
			String mID;
			// When the stored userID equals this literal, the device IMEI identifies the log entry
			// instead.
			if ("9999999999".equals(mConfigDao.getString("userID"))) {
				mID = AppUtil.getIMEI();
			} else {
				mID = mConfigDao.getString("userID");
			}
			msg = getRunningActivityName() + " message:" + String.valueOf(e.getMessage());

			MainApplication.getLogController().doLog(getString(R.string.commonUrl), mID, msg,
					getString(R.string.FsDoUserLog));
		}

	}

	@Override
	public void onMyClick(View view) {
		if (view == add) {
			// With three skills already listed, adding is refused, so this button allows at most
			// three.
			if (dataList.size() > 2) { // 工种不能超过3个
				showShortToast(getString(R.string.most));
			} else {
				Intent intent = new Intent(this, AddIndustryActivity.class);
				startActivityForResult(intent, 108);
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Both codes must be 108; AddIndustryActivity sets that result only after a successful
		// save, so backing out of it does not reload.
		if (requestCode == 108 && resultCode == 108) {
			getWorkerSkills();
		}
	}

}
