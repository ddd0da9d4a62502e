/*
 * Shows three splash images in a ViewPager through a GuidePagerAdapter that is also handed
 * mConfigDao. initViews must run before initData, because initData attaches the adapter to the
 * pager that initViews looks up. When destroyed, the activity asks taskManager to remove the entry
 * named StartActivity.
 */
package com.solreren.workerhomemanager.ui.activity.login;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;

import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.ui.activity.base.BaseActivity;
import com.solreren.workerhomemanager.ui.adapter.GuidePagerAdapter;

import java.util.ArrayList;

public class GuideActivity extends BaseActivity{

	// 引导页适配器
	private GuidePagerAdapter mAdapter;
	// 引导页面ViewPager控件
	private ViewPager mViewPager;
   
	/** 引导页指示View */
	private ImageView[] mIndicatorPoint;
	/** 引导页指示页的位置索引 */
	private int mIndicatorIndex;
	/**
	 * onCreate
	 */
	@Override
	public void onCreateMyView() {
		setContentView(R.layout.activity_ac_guide);
	}

	@Override
	protected void initViews() {
		mViewPager = (ViewPager)findViewById(R.id.hvp_pager);
	}

	@Override
	protected void initData() {
        mAdapter = new GuidePagerAdapter(this, mConfigDao);
        mViewPager.setAdapter(mAdapter);
		ArrayList<Integer> list = new ArrayList<Integer>();
		// Pages appear in list order: splash1, then splash2, then splash3. The list is handed to
		// the adapter only after the adapter is attached to the pager.
		list.add(R.drawable.splash1);
		list.add(R.drawable.splash2);
		list.add(R.drawable.splash3);
		mAdapter.setListData(list);
	}

	@Override
	protected void initOnClick() {
		
	}

	@Override
	public void onMyClick(View v) {
	}

	@Override
	protected void onDestroy() {
		// 移除类
		taskManager.removeActivity("StartActivity");
		super.onDestroy();
	}
	

}
