/*
 * Information screen with two tabs, my info and push info, that swaps one child fragment in
 * R.id.content through the child fragment manager. The starting tab comes from the host activity's
 * intent extra "index": 0 or a missing extra shows MyselfInfoActivity, and any other value shows
 * PushInfoActivity. A tap on a tab label replaces the child fragment and restyles both labels
 * through setClick. Both child fragments get the context and the config store through their
 * constructors.
 */
package com.solreren.workerhomemanager.ui.activity.infos;

import android.annotation.SuppressLint;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.solreren.workerhomemanager.R;
import de.greenrobot.event.EventBus;
import com.solreren.workerhomemanager.ui.activity.base.BaseFragment;
import com.solreren.workerhomemanager.util.CLog;

import java.util.ArrayList;
import java.util.List;

public class InforMationActivity extends BaseFragment {

	protected final String TAG = "ParkinginfoActivity";
	private FragmentManager fm;
	TextView myinfo,pushinfo;
	/**
	 * The order in this list decides the tab index: 0 is myinfo and 1 is pushinfo, matching the
	 * values that onMyClick passes to setClick.
	 */
	List<TextView> list = new ArrayList<TextView>();

	@Override
	public View onCreateMyView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_information, null);
		return view;
	}
	@Override
	protected void initViews(View view) {
		// Top bar with a back icon and no right-hand action, shown by empty text and -1.
		initTopBarForBoth(view, getString(R.string._infos), R.drawable.btn_back,"",-1);
		myinfo=(TextView) view.findViewById(R.id.myinfo);
		pushinfo=(TextView) view.findViewById(R.id.pushinfo);
		list.add(myinfo);
		list.add(pushinfo);
	}

	@Override
	protected void initData() {
		// fm is set here and used later by onMyClick, so clicks rely on initData having run.
		fm = getChildFragmentManager();
		int index=getActivity().getIntent().getIntExtra("index", 0);
		CLog.d(TAG, "index:"+index);
		// For example, an intent with index 1 opens PushInfoActivity first.
		if(index==0){
			fm.beginTransaction().replace(R.id.content, new MyselfInfoActivity(getActivity(), mConfigDao)).commit();
		}else{
			fm.beginTransaction().replace(R.id.content, new PushInfoActivity(getActivity(), mConfigDao)).commit();
		}
		
	
	}
	
	@Override
	protected void initOnClick() {
		myinfo.setOnClickListener(this);
		pushinfo.setOnClickListener(this);
	}

	@Override
	public void onMyClick(View v) {
		switch (v.getId()) {
		// A click on iv_main_left posts "main" on the EventBus. That view is not registered in
		// initOnClick.
		case R.id.iv_main_left:
			EventBus.getDefault().post("main");
			break;
		case R.id.myinfo:
			setClick(0);
			// Each tap builds a new child fragment instance, so the tab reloads even when it is
			// already showing.
			fm.beginTransaction()
					.replace(R.id.content, new MyselfInfoActivity(mContext, mConfigDao))
					.commit();
			break;
		case R.id.pushinfo:
			setClick(1);
			fm.beginTransaction()
			.replace(R.id.content, new PushInfoActivity(mContext, mConfigDao)).commit();
			break;
		default:
			break;
		}
	}
	
	 /**
	  * View.setBackground exists only from API 16, which is why the NewApi lint warning is
	  * suppressed.
	  */
	 @SuppressLint("NewApi")
	private void setClick(int index)
	    {
	        // The label at index gets white text on balance_pre, and every other label gets the
	        // normal text color on balance_bg. For example, setClick(1) highlights pushinfo and
	        // resets myinfo.
	        for (int i = 0; i < list.size(); i++)
	        {
	        	if (i == index)
	            {
	                list.get(i).setTextColor(Color.WHITE);
	                list.get(i).setBackground(getResources().getDrawable(R.drawable.balance_pre));

	            }
	            else
	            {

	                list.get(i).setTextColor(getResources().getColor(R.color.common_txt_color_nor));
	                list.get(i).setBackground(getResources().getDrawable(R.drawable.balance_bg));

	            }
	        }
	    }
}
