/*
 * List fragment showing the worker's orders for status "9". The list reloads on every onResume and
 * every pull-to-refresh. arrayList is the same instance the adapter renders, so the request
 * callback refills it in place and then notifies the adapter. Tapping a row posts an
 * EventEntity.MyselfInfoMain carrying that order. Load-more closes at once, since the whole list
 * comes in one reply.
 */
package com.solreren.workerhomemanager.ui.activity.infos;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.controller.OrderController;
import com.solreren.workerhomemanager.core.callback.OnRefresh;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;
import de.greenrobot.event.EventBus;
import com.solreren.workerhomemanager.dao.ConfigDao;
import com.solreren.workerhomemanager.entity.EventEntity;
import com.solreren.workerhomemanager.entity.WorkOrderEntity;
import com.solreren.workerhomemanager.ui.activity.base.BaseFragment;
import com.solreren.workerhomemanager.ui.adapter.MyselfInfoAdapter;
import com.solreren.workerhomemanager.ui.gui.PullToRefreshLayout;
import com.solreren.workerhomemanager.ui.gui.PullableListView;

import java.util.ArrayList;

public class MyselfInfoActivity extends BaseFragment implements OnRefresh {
	protected final String TAG = MyselfInfoActivity.class.getSimpleName();
	PullToRefreshLayout refresh_view;
	PullableListView item_lv;

	private final int SUCCESS = 1;
	private final int FINAL = -1;
	private final int FINISH = 0;
	private int pageNum = 1;// 当前页
	private MyselfInfoAdapter adapter;
	// The whole list arrives in one reply, so there is never a further page to load.
	private boolean isFinish = true;
	/**
	 * Set only by the two-argument constructor; the no-argument constructor assigns nothing.
	 */
	private Context mContext;
	private OrderController orderController;
	private ArrayList<WorkOrderEntity> arrayList;
	/**
	 * The host passes in its context and config store. mConfigDao is needed later to read workerId
	 * for the request.
	 */
	public MyselfInfoActivity(Context context, ConfigDao mConfigDao) {
		mContext = context;
		this.mConfigDao = mConfigDao;
	}

	public MyselfInfoActivity() {
	}

	@Override
	public View onCreateMyView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.activity_myselfinfo, null);
		return view;
	}

	@Override
	protected void initViews(View view) {
		refresh_view = (PullToRefreshLayout) view
				.findViewById(R.id.refresh_view);

		item_lv = (PullableListView) view.findViewById(R.id.item_lv);
	}

	@Override
	protected void initData() {
		refresh_view.setOnRefreshListener(this);
		// getWorkerOrders needs the list, controller and adapter created here. The adapter keeps
		// this exact list, so it must never be replaced by another instance.
		arrayList=new ArrayList<WorkOrderEntity>();
		orderController=new OrderController();
		adapter = new MyselfInfoAdapter(arrayList);
		item_lv.setAdapter(adapter);
		
	}

	@Override
	protected void initOnClick() {
		item_lv.setOnItemClickListener(this);
	}

	@Override
	public void onMyClick(View view) {

	}

	@Override
	public void onResume() {
		super.onResume();
		// The list reloads each time the fragment resumes, so it is up to date after returning
		// from another screen.
		getWorkerOrders();
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The position indexes arrayList directly, which holds because the adapter is backed by
		// the same list.
		EventBus.getDefault().post(
                new EventEntity.MyselfInfoMain(arrayList.get(position)));
	}
	
	@Override
	public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
		// The request is asynchronous, so closing the refresh indicator does not wait for the
		// reply.
		getWorkerOrders();
		// The refresh indicator closes after a fixed 2 s, as in OverWaitActivity.
		pullToRefreshLayout.refreshFinish(0, 2000);
	}

	@Override
	public void onLoadMore(PullToRefreshLayout pullView) {
		if (isFinish) {
			// isFinish is always true here, so every load-more request is closed at once.
			pullView.loadmoreFinish(2);
		}
		
	}

	private void getWorkerOrders() {
		String staus = "9";
		showLoadingDialog(getString(R.string.loading));
		orderController.getWorkerOrders(
				getString(R.string.commonUrl),
				mConfigDao.getString("workerId"),
				staus,
				getString(R.string.FsGetWorkerOrders),
				new SimpleCallback() {
					
					@Override
					public void onCallback(Object obj) {
						if (obj == null) {
							// The reply can arrive after the fragment is detached; isAdded guards
							// getString, which needs an attached fragment.
							if(isAdded()){
								showShortToast(getString(R.string.neterror));
							}
						} else {
							WorkOrderEntity entity = (WorkOrderEntity) obj;
							if (entity.success) {
								if (entity != null) {
									// A non-empty reply replaces the list, while an empty one
									// keeps the old rows and shows a no-data toast. For example,
									// with 3 rows shown, a reply of 5 leaves 5 rows and a reply of
									// 0 leaves 3.
									if (entity.outDTO.orderList.size() > 0) {
										if(arrayList!=null){
											arrayList.clear();
										}
										arrayList.addAll(entity.outDTO.orderList);
									} else if(isAdded()){
										showShortToast(getString(R.string._nodata));
									}
								}
								// The adapter is notified in both branches so the list view
								// matches arrayList.
								adapter.notifyDataSetChanged();
							} else {
								showShortToast(entity.getErrorMsg());
							}
						}
						// The loading dialog is closed on every path, including the null reply.
						hideLoadingDialog();
						
					}
				});
	}

}
