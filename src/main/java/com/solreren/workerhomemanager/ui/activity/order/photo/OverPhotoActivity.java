/*
 * Lists the worker's orders that have status "4" in a pull-to-refresh list. initData binds an
 * adapter to orderList, registers this fragment as the refresh listener and starts the first load.
 * A pull-down reloads the orders, while load-more only closes its indicator. Tapping a row posts
 * an OrderPhotoMain event carrying that row's order. The adapter and the network callback share
 * orderList, and the callback changes it in place before notifying the adapter.
 */
package com.solreren.workerhomemanager.ui.activity.order.photo;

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
import de.greenrobot.event.EventBus;
import com.solreren.workerhomemanager.entity.EventEntity;
import com.solreren.workerhomemanager.entity.WorkOrderEntity;
import com.solreren.workerhomemanager.ui.activity.base.BaseFragment;
import com.solreren.workerhomemanager.ui.adapter.OrderPhotoAdapter;
import com.solreren.workerhomemanager.ui.gui.PullToRefreshLayout;
import com.solreren.workerhomemanager.ui.gui.PullableListView;

import java.util.ArrayList;

public class OverPhotoActivity extends BaseFragment implements OnRefresh {
    OrderController orderController;
    PullableListView item_lv;
    OrderPhotoAdapter adapter;
    /**
     * This list instance is the one given to the adapter, so it must be changed in place and
     * followed by notifyDataSetChanged; assigning a new list would leave the adapter showing the
     * old one.
     */
    ArrayList<WorkOrderEntity> orderList = new ArrayList<WorkOrderEntity>();
    PullToRefreshLayout refresh_view;

    @Override
    public View onCreateMyView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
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
        orderController = new OrderController();
        // The adapter must exist before getWorkerOrders runs, because the load's callback calls
        // notifyDataSetChanged on it.
        adapter = new OrderPhotoAdapter(orderList);
        item_lv.setAdapter(adapter);
        refresh_view.setOnRefreshListener(this);
        // Orders load when the data is first set up, and again on each pull-down.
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
    public void onMyItemClick(AdapterView<?> parent, View view, int position,
                              long id) {
        super.onMyItemClick(parent, view, position, id);
        // The position indexes orderList directly, so tapping the third row posts
        // orderList.get(2).
        EventBus.getDefault().post(
                new EventEntity.OrderPhotoMain(orderList.get(position)));
    }

    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // The reload runs asynchronously, and the indicator is closed without waiting for its
        // result.
        getWorkerOrders();
        // The refresh indicator closes after a fixed 2 s, as in OverWaitActivity.
        pullToRefreshLayout.refreshFinish(0, 2000);
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullView) {
        // No further orders are fetched; the load-more indicator just closes with code 2 after 200
        // ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // 加载完后调用该方法
                pullView.loadmoreFinish(2);
            }
        }, 200);
    }

    private void getWorkerOrders() {
        // The status filter is the fixed string "4", sent as the request's status argument.
        String staus = "4";
        showLoadingDialog(getString(R.string.loading));
        orderController.getWorkerOrders(getString(R.string.commonUrl), mConfigDao.getString("workerId")
                , staus, getString(R.string.FsGetWorkerOrders), new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                if (data == null) {
                    // The toast is shown only while the fragment is attached, since getString
                    // needs an attached fragment.
                    if (isAdded()) {
                        showShortToast(getString(R.string.neterror));
                    }
                } else {
                    WorkOrderEntity entity = (WorkOrderEntity) data;
                    if (entity.success) {
                        // An empty result leaves the rows from the previous load unchanged.
                        if (entity != null && entity.outDTO.orderList.size() > 0) {
                            // Results are swapped in, so a reload doesn't repeat rows.
                            orderList.clear();
                            orderList.addAll(entity.outDTO.orderList);
                        }
                        // The adapter is notified after every successful response, even when the
                        // list did not change.
                        adapter.notifyDataSetChanged();
                    } else {
                        showShortToast(entity.getErrorMsg());
                    }
                }
                // The dialog closes on every path, whether the load succeeded, failed or hit a
                // network error.
                hideLoadingDialog();
            }
        });
    }
}
