/*
 * Shows the current worker's orders, fetched with status "3", in a pull-to-refresh list, and opens
 * a detail screen for a tapped order. initData connects orderList to a new OrderOverAdapter,
 * registers the fragment as the refresh listener and sends the request once. The callback refills
 * orderList in place and then notifies the adapter. The pull and load-more gestures fetch nothing;
 * each only ends its indicator after a fixed delay, so the list is filled only by the request made
 * in initData. Tapping a row passes that row's WorkOrderEntity to OrderOverDetailActivity under
 * the key "workOrderEntity".
 */
package com.solreren.workerhomemanager.ui.activity.order.over;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.controller.OrderController;
import com.solreren.workerhomemanager.core.callback.OnRefresh;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;
import com.solreren.workerhomemanager.entity.WorkOrderEntity;
import com.solreren.workerhomemanager.ui.activity.base.BaseFragment;
import com.solreren.workerhomemanager.ui.adapter.OrderOverAdapter;
import com.solreren.workerhomemanager.ui.gui.PullToRefreshLayout;
import com.solreren.workerhomemanager.ui.gui.PullableListView;

import java.util.ArrayList;

/**
 * 完工
 */
public class OrderOverActivity extends BaseFragment implements OnRefresh {

    PullableListView item_lv;
    PullToRefreshLayout refresh_view;

    OrderOverAdapter adapter;

    /**
     * Backing list for the rows. It is only cleared and refilled, never reassigned, and a tapped
     * row's position indexes straight into it.
     */
    ArrayList<WorkOrderEntity> orderList = new ArrayList<>();
    OrderController orderController;

    @Override
    public View onCreateMyView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_orderover, null);
        return view;
    }

    @Override
    protected void initViews(View view) {
        item_lv = (PullableListView) view.findViewById(R.id.item_lv);
        refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
    }

    @Override
    protected void initData() {
        // The adapter and controller must exist before getWorkerOrders runs, because its request
        // uses orderController and its callback calls adapter.notifyDataSetChanged.
        adapter = new OrderOverAdapter(orderList);
        item_lv.setAdapter(adapter);
        refresh_view.setOnRefreshListener(this);
        orderController = new OrderController();
        //请求我的订单数据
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
    public void onMyItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onMyItemClick(parent, view, position, id);
        WorkOrderEntity workOrderEntity = orderList.get(position);
        Intent intent = new Intent(mContext, OrderOverDetailActivity.class);
        // The entity travels as a Serializable extra, and the detail screen reads it back under
        // this same key.
        intent.putExtra("workOrderEntity", workOrderEntity);
        startAnimActivity(intent);
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullView) {
        // Only ends the pull indicator after 2000 ms with refreshFinish(0). No request is sent, so
        // the rows stay as they are. The Handler is bound to the calling thread's looper, so the
        // Runnable runs on that thread.
        new Handler()
                .postDelayed(new Runnable() {
                    public void run() {
                        pullView.refreshFinish(0);
                    }
                }, 2000);
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullView) {
        // Same pattern for load more: after 200 ms, loadmoreFinish(2) ends the indicator without
        // fetching another page.
        new Handler()
                .postDelayed(new Runnable() {
                    public void run() {
                        pullView.loadmoreFinish(2);
                    }
                }, 200);
    }

    /**
     * 获取我的订单（状态3）
     */
    private void getWorkerOrders() {
        // Status "3" selects which of the worker's orders the server returns. The worker id comes
        // from the stored config.
        String staus = "3";
        showLoadingDialog(getString(R.string.loading));
        orderController.getWorkerOrders(getString(R.string.commonUrl), mConfigDao.getString("workerId"), staus, getString(R.string.FsGetWorkerOrders), new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                if (data == null) {
                    // getString needs an attached fragment, so the network-error toast is skipped
                    // if the fragment was detached while the request ran.
                    if (isAdded()) {
                        showShortToast(getString(R.string.neterror));
                    }
                } else {
                    WorkOrderEntity entity = (WorkOrderEntity) data;
                    if (entity.success) {
                        // Old rows are dropped first, so an empty server list leaves an empty
                        // screen after the notify.
                        orderList.clear();
                        if (entity != null && entity.outDTO.orderList.size() > 0) {
                            orderList.addAll(entity.outDTO.orderList);
                        }
                        adapter.notifyDataSetChanged();
                    } else {
                        showShortToast(entity.getErrorMsg());
                    }
                }
                // Reached after each branch, so the loading dialog opened at the start of the
                // method is closed on success, on server failure and on a null reply.
                hideLoadingDialog();
            }
        });
    }
}
