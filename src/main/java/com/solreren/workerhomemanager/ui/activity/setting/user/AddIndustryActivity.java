/*
 * Lets a worker pick a trade and years of experience on two wheels and submits that pair as a new
 * skill. Scroll listeners turn each wheel's settled position into categoryID and skillYears, which
 * addSkill sends when save is tapped. On success it sets config keys, returns result code 108 and
 * closes, and the skill list screen uses that code to reload.
 */
package com.solreren.workerhomemanager.ui.activity.setting.user;

import android.view.View;
import android.widget.Button;

import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.controller.SkillController;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;
import com.solreren.workerhomemanager.core.lib.wheelview.OnWheelScrollListener;
import com.solreren.workerhomemanager.core.lib.wheelview.WheelView;
import com.solreren.workerhomemanager.core.lib.wheelview.adapter.ArrayWheelAdapter;
import com.solreren.workerhomemanager.entity.UserEntity;
import com.solreren.workerhomemanager.ui.activity.base.BaseActivity;

public class AddIndustryActivity extends BaseActivity {

	WheelView worker_type, worker_year;
	Button save;
	String[] items; // 选择的工种
	String[] years;
	public int currentItem = 0; // 工种游标
	public int currentYearItem = 0; // 年份游标
	String categoryID; // 工种编号
	String skillYears ; // 工种年限;
	SkillController skillController;

	@Override
	public void onCreateMyView() {
		super.setContentView(R.layout.activity_add_industry);
	}

	@Override
	protected void initViews() {
		initTopBarForLeft(getString(R.string._industry), R.drawable.btn_back);
		worker_type = (WheelView) findViewById(R.id.worker_type);
		worker_year = (WheelView) findViewById(R.id.worker_year);
		save = (Button) findViewById(R.id._save);
	}

	@Override
	protected void initData() {
		items = new String[] { "水工", "电工", "木工", "涂料工", "搬运工", "瓦工" };
		// Entries run from "1" to "30": index i holds i + 1, so index 0 reads "1" and index 29
		// reads "30".
		years = new String[30]; // 30年工龄
		for (int i = 0; i < years.length; i++) {
			years[i] = (i + 1) + "";
		}
		// These defaults match both wheels starting at index 0, so saving without scrolling sends
		// the first trade with one year.
		categoryID = "1000000001";
		skillYears = "1";
		skillController = new SkillController();
		// 工种展示选择
		ArrayWheelAdapter<String> adapter = new ArrayWheelAdapter<String>(this,
				items);
		// 年份展示选择
		ArrayWheelAdapter<String> yearAdapter = new ArrayWheelAdapter<String>(
				this, years);
		worker_type.setViewAdapter(adapter);
		worker_type.setCyclic(false);
		worker_type.setVisibleItems(5);
		worker_type.setCurrentItem(0);
		// categoryID and skillYears change only when scrolling ends, not while the wheel moves.
		worker_type.addScrollingListener(new myScorll()); // 滚动监听器

		worker_year.setViewAdapter(yearAdapter);
		worker_year.setCyclic(false);
		worker_year.setVisibleItems(5);
		worker_year.setCurrentItem(0);
		worker_year.addScrollingListener(new myScorllyear()); // 滚动监听器

	}

	@Override
	protected void initOnClick() {
		save.setOnClickListener(this);
	}

	@Override
	public void onMyClick(View view) {
		if (view == save) {
			addSkill();
		}
	}

	// 添加工种方法
	private void addSkill() {
		String workerID = mConfigDao.getString("workerId");
		// certificateUrl and skillLevel are fixed literals; only categoryID and skillYears come
		// from the wheels.
		String certificateUrl = "http://123";
		String skillLevel = "1";

		showLoadingDialog(getString(R.string.loading));
		skillController.oprWorkerSkill(getString(R.string.commonUrl),
				workerID, categoryID, certificateUrl, skillLevel, skillYears,
				getString(R.string.FsAddWorkerskill), new SimpleCallback() {

					@Override
					public void onCallback(Object data) {
						if (data == null) {
							showShortToast(getString(R.string.neterror));
						} else {
							UserEntity result = (UserEntity) data;
							if (result.success) {
								// Puts "1" into categoryName_1 and userType; IndustryActivity
								// removes categoryName_1 once its list becomes empty.
								mConfigDao.putString("categoryName_1", "1");
								mConfigDao.putString("userType", "1");
								// 108 is the result code IndustryActivity checks before reloading
								// its skills.
								setResult(108);
								finish();
							} else {
								showShortToast(result.getErrorMsg());
							}
						}
						hideLoadingDialog();
					}
				});

	}

	class myScorllyear implements OnWheelScrollListener {
		// 滚动开始监听
		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		// 滚动结束之后
		@Override
		public void onScrollingFinished(WheelView wheel) {
			currentYearItem = wheel.getCurrentItem(); // 当前游标
			// The wheel position indexes years directly, e.g. position 4 gives "5".
			skillYears = years[currentYearItem];
		}
	}

	class myScorll implements OnWheelScrollListener {
		// 滚动开始监听
		@Override
		public void onScrollingStarted(WheelView wheel) {

		}

		// 滚动结束之后
		@Override
		public void onScrollingFinished(WheelView wheel) {
			currentItem = wheel.getCurrentItem(); // 当前游标
			// Compares references, which matches here because items holds these same string
			// literals and Java interns literals; position n yields categoryID 100000000(n+1),
			// e.g. position 2 (木工) gives 1000000003.
			if (items[currentItem] == "水工") {
				categoryID = "1000000001";
			} else if (items[currentItem] == "电工") {
				categoryID = "1000000002";
			} else if (items[currentItem] == "木工") {
				categoryID = "1000000003";
			} else if (items[currentItem] == "涂料工") {
				categoryID = "1000000004";
			} else if (items[currentItem] == "搬运工") {
				categoryID = "1000000005";
			} else if (items[currentItem] == "瓦工") {
				categoryID = "1000000006";
			}
		}
	}
}
