/*
 * Shows the worker's wallet. One request fetches the total amount and another fetches the order
 * list, and both feed a single WalletAdapter through the shared lists amount and orderList, which
 * the callbacks refill in place before notifying the adapter. The first load runs from initData. A
 * pull-down refresh repeats both requests, then closes the refresh indicator based on
 * ordersLoaded, which only the order callback sets. Tapping a row opens that order's detail
 * screen, and pulling up to load more fetches nothing.
 */
package com.solreren.workerhomemanager.ui.activity.setting;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.widget.AdapterView;

import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.controller.OrderController;
import com.solreren.workerhomemanager.controller.WalletController;
import com.solreren.workerhomemanager.core.callback.OnRefresh;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;
import com.solreren.workerhomemanager.entity.WalletEntity;
import com.solreren.workerhomemanager.entity.WorkOrderEntity;
import com.solreren.workerhomemanager.ui.activity.base.BaseActivity;
import com.solreren.workerhomemanager.ui.activity.order.WalletOrderDetailActivity;
import com.solreren.workerhomemanager.ui.adapter.WalletAdapter;
import com.solreren.workerhomemanager.ui.gui.PullToRefreshLayout;
import com.solreren.workerhomemanager.ui.gui.PullableListView;

import java.util.ArrayList;

public class WalletActivity extends BaseActivity implements OnRefresh {

    PullableListView item_lv;
    WalletAdapter adapter; // 钱包
    WalletController walletController;
    /**
     * Same list instance handed to the adapter; callbacks clear and refill it rather than
     * reassigning it, so the adapter keeps seeing current data.
     */
    ArrayList<WorkOrderEntity> orderList = new ArrayList<WorkOrderEntity>(); // 订单列表
    /**
     * Holds at most one entry, the wallet total, because getWallet clears it before each add.
     */
    ArrayList<String> amount = new ArrayList<String>();
    PullToRefreshLayout refresh_view; // 刷新
    Boolean ordersLoaded;

    OrderController orderController;// 订单

    @Override
    public void onCreateMyView() {
        setContentView(R.layout.activity_wallet);
    }

    @Override
    protected void initViews() {
        initTopBarForLeft(getString(R.string.wallet_info),
                R.drawable.btn_back);
        item_lv = (PullableListView) findViewById(R.id.item_lv);
        refresh_view = (PullToRefreshLayout) findViewById(R.id.refresh_view);// 刷新控件

    }

    @Override
    protected void initData() {
        walletController = new WalletController();
        getWallet();

        // The adapter is built over the shared lists, so later responses reach the screen by
        // notifying it rather than by creating a new adapter.
        adapter = new WalletAdapter(orderList, amount);
        item_lv.setAdapter(adapter);
        refresh_view.setOnRefreshListener(this);
        item_lv.setPuttDown(false);

        orderController = new OrderController();
        getWorkerOrders();
    }

    @Override
    protected void initOnClick() {
        item_lv.setOnItemClickListener(this);
    }

    @Override
    public void onMyClick(View view) {

    }

    // 查询钱包
    private void getWallet() {
        // Both queries key on the workerId stored in config.
        String workerID = mConfigDao.getString("workerId");
        // Only a toast is shown here; both callbacks call hideLoadingDialog, so the dialog opened
        // by getWorkerOrders is dismissed by whichever response comes first.
        showShortToast(getString(R.string.loading));
        walletController.getWorkerMoney(getString(R.string.commonUrl),
                workerID, getString(R.string.FsGetWorkerOrdersAmount),
                new SimpleCallback() {
                    @Override
                    public void onCallback(Object data) {
                        // A null result means the request failed; amount keeps its old value.
                        if (data == null) {
                            showShortToast(getString(R.string.neterror));
                        } else {
                            WalletEntity result = (WalletEntity) data;
                            if (result.success) {
                                amount.clear();
                                amount.add(result.outDTO.amount);

                                adapter.notifyDataSetChanged();
                            } else {
                                // Only the first server message is shown.
                                showShortToast(result.msgList.get(0).message);
                            }
                        }
                        hideLoadingDialog();
                    }
                });
    }

    @Override
    public void onMyItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        super.onMyItemClick(parent, view, position, id);
        // Subtracts one so that row 1 opens orderList.get(0); row 0 of the list is not mapped to
        // an order.
        WorkOrderEntity workOrderEntity = orderList.get(position - 1);
        Intent intent = new Intent(mContext, WalletOrderDetailActivity.class);
        // The entity travels as an extra, so WorkOrderEntity must be Serializable or Parcelable
        // for putExtra to accept it.
        intent.putExtra("workOrderEntity", workOrderEntity);
        startAnimActivity(intent);
    }

    @Override
    public void onRefresh(final PullToRefreshLayout pullView) {
        // Both queries are sent again, and their callbacks update the lists independently of the
        // indicator closed below.
        getWallet();
        getWorkerOrders();
        // 下拉刷新操作
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                // ordersLoaded starts as null, and Boolean.TRUE.equals treats null as false. Until an
                // order query succeeds, the refresh finishes with 1. The task runs with zero
                // delay, so it reads whatever ordersLoaded holds at that moment.
                if (Boolean.TRUE.equals(ordersLoaded)) {
                    pullView.refreshFinish(0);
                } else {
                    pullView.refreshFinish(1);
                }

            }
        }, 0);

    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullView) {

        // 加载操作
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Always ends load-more with code 2 after 200 ms without requesting anything,
                // since every order comes from the single query in getWorkerOrders.
                pullView.loadmoreFinish(2);

            }
        }, 200);
    }

    private void getWorkerOrders() {
        // Sends the fixed status filter "11" together with the literal arguments "1" and "100"
        // ahead of the service name.
        String staus = "11"; // 状态
        showLoadingDialog(getString(R.string.loading));
        String workerID = mConfigDao.getString("workerId");
        orderController.getWorkerWalletOrders(getString(R.string.commonUrl),
                workerID, staus, "1", "100", getString(R.string.FsGetWorkerOrders),
                new SimpleCallback() {
                    @Override
                    public void onCallback(Object data) {
                        // With no response, ordersLoaded and the list stay as they were and no
                        // error is shown.
                        if (data != null) {
                            WorkOrderEntity result = (WorkOrderEntity) data;
                            if (result.success) {
                                // Set before the list is checked, so a successful but empty reply
                                // still counts as loaded.
                                ordersLoaded = true;
                                if (result != null
                                        && result.outDTO.orderList.size() > 0) {
                                    orderList.clear();
                                    orderList.addAll(result.outDTO.orderList);
                                }
                                adapter.notifyDataSetChanged();
                            } else {
                                showShortToast(result.getErrorMsg());
                                ordersLoaded = false;
                            }
                        }
                        hideLoadingDialog();
                    }
                });

    }
}
