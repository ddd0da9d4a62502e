/*
 * Home fragment that loads the worker's recent orders and scrolls up to four of them in a vertical
 * text view. It also turns taps on five menu tiles into string events on the default EventBus.
 * Every tile's listener is this fragment, and onMyClick picks the event by view id.
 */
package com.solreren.workerhomemanager.ui.activity.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.controller.OrderController;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;
import de.greenrobot.event.EventBus;
import com.solreren.workerhomemanager.entity.Sentence;
import com.solreren.workerhomemanager.entity.UserEntity;
import com.solreren.workerhomemanager.ui.activity.base.BaseFragment;
import com.solreren.workerhomemanager.ui.gui.VerticalScrollTextView;

import java.util.ArrayList;
import java.util.List;

public class MainActivity extends BaseFragment {

	RelativeLayout rl_sub_order, rl_myorders, rl_customer, rl_infos,
			rl_settting;
	VerticalScrollTextView vs_view;
	ArrayList<String> orderList;
	OrderController orderController;

	@Override
	public View onCreateMyView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_main, null);
		return view;
	}

	@Override
	protected void initViews(View view) {
		rl_sub_order = (RelativeLayout) view.findViewById(R.id.rl_sub_order);
		rl_myorders = (RelativeLayout) view.findViewById(R.id.rl_myorders);
		rl_infos = (RelativeLayout) view.findViewById(R.id.rl_infos);
		rl_customer = (RelativeLayout) view.findViewById(R.id.rl_customer);
		rl_settting = (RelativeLayout) view.findViewById(R.id.rl_settting);
		vs_view = (VerticalScrollTextView) view.findViewById(R.id.vs_view);
		// The controller is created here, not in initData, because initData uses it straight away.
		// initViews must therefore run before initData.
		orderController = new OrderController();

	}

	@Override
	protected void initData() {
		// The list is created fresh before the request, and the callback appends to it. getMessage
		// reads only from this list.
		orderList=new ArrayList<String>();
		orderController.getRecentOrderForWorker(
				getString(R.string.commonUrl),
				mConfigDao.getString("workerId"),
				getString(R.string.FsGetRecentOrderForWorker),
				new SimpleCallback() {
					@Override
					public void onCallback(Object obj) {
						// A null reply means the request failed, so only a network-error toast is
						// shown and the scroller keeps its old content.
						if (obj == null) {
							showShortToast(getResources().getString(
									R.string.neterror));
							hideLoadingDialog();
						} else {
							UserEntity entity = (UserEntity) obj;
							if (entity.success) {
								// Orders are appended in server order, and getMessage later takes
								// the first four of them.
								orderList.addAll(entity.outDTO.orderList);
								// setList hands over the new entries and updateUI makes the view
								// show them; both are needed to change what is on screen.
								vs_view.setList(getMessage());
								vs_view.updateUI();
							} else {
								// The server answered but reported failure, so its own error text
								// is shown.
								showShortToast(entity.getErrorMsg());
							}
						}
						// The loading dialog is closed whatever the outcome of the request.
						hideLoadingDialog();
					}
				});
	}

	@Override
	protected void initOnClick() {
		rl_sub_order.setOnClickListener(this);
		rl_infos.setOnClickListener(this);
		rl_customer.setOnClickListener(this);
		rl_myorders.setOnClickListener(this);
		rl_settting.setOnClickListener(this);
	}
	
	@Override
	public void onMyClick(View view) {
		 // The posted strings act as event keys, so any change must match whoever subscribes to
		 // them. "infos" is also posted by MyselfInfoDetailActivity.
		 switch (view.getId()) {
			case R.id.rl_sub_order:
				EventBus.getDefault().post("subOrder");
			break;
			case R.id.rl_customer:
				EventBus.getDefault().post("costomer");
			break;
			case R.id.rl_infos:
				EventBus.getDefault().post("infos");
			break;	
			case R.id.rl_myorders:
				EventBus.getDefault().post("myorder");
			break;
			case R.id.rl_settting:
				EventBus.getDefault().post("mysetting");
			break;
				default:
					break;
			}

	}
	
	// Builds at most four scrolling entries from the recent orders
	private List getMessage() {
		List lst = new ArrayList();
		// The bound is the smaller of 4 and the list size. With 6 orders it keeps indices 0 to 3,
		// with 2 orders 0 to 1, and with none it returns an empty list.
		for (int i = 0; i < Math.min(4, orderList.size()); i++) {
			// Each Sentence carries its position as an index, so entry i holds the i-th order
			// text.
			Sentence sen = new Sentence(i,orderList.get(i));
			lst.add(i, sen);
		}
		return lst;
	}

}
