/*
 * Lists the worker's messages page by page in a pull-to-refresh list and opens one when it is
 * tapped. initData sets up the adapter on arrayList and loads page 1 through firstPage. onRefresh
 * goes back to page 1 with the same callback, which replaces the rows, while onLoadMore moves
 * pageNum on and appends the reply's rows. getmInfos turns pageNum into a row offset for the
 * request. Tapping a row fetches the full message by its msgID and hands it to
 * PushInfoDetailActivity as an intent extra.
 */
package com.solreren.workerhomemanager.ui.activity.infos;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Toast;

import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.controller.MyselfInfoController;
import com.solreren.workerhomemanager.core.callback.OnRefresh;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;
import com.solreren.workerhomemanager.dao.ConfigDao;
import com.solreren.workerhomemanager.entity.MyselfInformation;
import com.solreren.workerhomemanager.ui.activity.base.BaseFragment;
import com.solreren.workerhomemanager.ui.adapter.MyselfInfoPushAdapter;
import com.solreren.workerhomemanager.ui.gui.PullToRefreshLayout;
import com.solreren.workerhomemanager.ui.gui.PullableListView;

import java.util.ArrayList;

public class PushInfoActivity extends BaseFragment implements OnRefresh {

    PullToRefreshLayout refresh_view;
    PullableListView item_lv;
    private MyselfInfoController myselfController;
    protected final String TAG = "PushInfoActivity";
    private ArrayList<MyselfInformation> arrayList;
    private MyselfInfoPushAdapter adapter;
    /**
     * These are states inside onLoadMore, not the codes passed to loadmoreFinish: SUCCESS maps to
     * code 0, FINAL to 1 and FINISH to 2.
     */
    private final int SUCCESS = 1;
    private final int FINAL = -1;
    private final int FINISH = 0;
    /**
     * Page counter starting at 1; onLoadMore advances it and onRefresh sets it back to 1.
     */
    private int pageNum = 1;
    private boolean isFinish = false;
    private View view;

    /**
     * Fills the inherited mContext and mConfigDao directly; getmInfos and onLoadMore read both of
     * them.
     */
    public PushInfoActivity(Context mContext, ConfigDao mConfigDao) {
        this.mContext = mContext;
        this.mConfigDao = mConfigDao;
    }

    /**
     * Android recreates fragments through a public no-argument constructor, so this one has to
     * stay.
     */
    public PushInfoActivity() {
    }

    @Override
    public View onCreateMyView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_pushinginfo, null);
        return view;
    }

    @Override
    protected void initViews(View view) {
        item_lv = (PullableListView) view.findViewById(R.id.item_lv);
        refresh_view = (PullToRefreshLayout) view.findViewById(R.id.refresh_view);
    }

    @Override
    protected void initData() {
        refresh_view.setOnRefreshListener(this);
        item_lv.canPullUp();
        arrayList = new ArrayList<>();
        myselfController = new MyselfInfoController();
        // The list and adapter are created before the first request, so every callback below can
        // change arrayList and then call notifyDataSetChanged.
        adapter = new MyselfInfoPushAdapter(arrayList);
        item_lv.setAdapter(adapter);
        //获取消息列表
        getmInfos(firstPage);
    }

    /** Shows the first page in place of the rows loaded so far. */
    private final SimpleCallback firstPage = new SimpleCallback() {
        @Override
        public void onCallback(Object object) {
            // A null reply means the request failed.
            if (object == null) {
                //提示网络失败
                // getString needs the fragment attached, and the reply can arrive after the other
                // tab has replaced it.
                if (isAdded()) {
                    showShortToast(getString(R.string.neterror));
                }
            } else {
                MyselfInformation entity = (MyselfInformation) object;
                if (entity.success) {
                    if (entity != null) {
                        // The old rows are cleared only when the new first page has rows. An empty
                        // first page keeps whatever was shown and only shows the no-data toast.
                        if (entity.outDTO.msgInfoList.size() > 0) {
                            if (arrayList != null) {
                                arrayList.clear();
                            }
                            arrayList.addAll(entity.outDTO.msgInfoList);
                        } else if (isAdded()) {
                            showShortToast(getString(R.string._nodata));
                        }
                    }
                    adapter.notifyDataSetChanged();
                } else {
                    showShortToast(entity.getErrorMsg());
                }
            }
            // Closes the dialog opened by getmInfos, whatever the reply was.
            hideLoadingDialog();
        }
    };

    @Override
    protected void initOnClick() {
        item_lv.setOnItemClickListener(this);
    }

    @Override
    public void onMyClick(View view) {

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        super.onItemClick(parent, view, position, id);
        // position indexes arrayList directly, the same list the adapter shows.
        getUserInfo(arrayList.get(position).msgID);//消息id
    }

    //获取消息列表
    private void getmInfos(SimpleCallback mCallback) {
        // The "pageNo" argument actually carries a row offset, (pageNum - 1) * infosNumber. With
        // infosNumber 10, page 1 sends "0" and page 3 sends "20", each with page size "10".
        showLoadingDialog(getString(R.string.loading));
        myselfController.resMInfoList(getString(R.string.commonUrl),
                "" + ((pageNum - 1) * getResources().getInteger(R.integer.infosNumber)),  //pageNo
                "" + getResources().getInteger(R.integer.infosNumber), //pageSize
                mConfigDao.getString("workerId"),  //workerId
                getString(R.string.FsGetMsgList),
                mCallback);
    }

    //获取消息详情
    private void getUserInfo(String msgID) {
        showLoadingDialog(getString(R.string.loading));
        // The message detail is fetched from the server again before the detail screen opens,
        // instead of using the row already in the list.
        myselfController.getMsgInfo(getString(R.string.commonUrl),
                //消息id信息，职工id
                msgID,
                mConfigDao.getString("workerId"),
                getString(R.string.FsGetMsgInfo),
                new SimpleCallback() {
                    @Override
                    public void onCallback(Object object) {
                        if (object == null) {
                            //提示网络失败
                            showShortToast(getString(R.string.neterror));
                        } else {
                            MyselfInformation entity = (MyselfInformation) object;
                            if (entity.success) {
                                MyselfInformation msgInfo = entity.outDTO.msgInfo;
                                if (msgInfo == null) {
                                    // A successful reply without a msgInfo is shown with the same
                                    // network-error text as a failed request.
                                    Toast.makeText(getActivity(), getString(R.string.neterror), Toast.LENGTH_SHORT).show();
                                } else {
                                    // The key "msgInfo" is the one PushInfoDetailActivity reads
                                    // with getSerializableExtra.
                                    Intent intent = new Intent(getActivity(), PushInfoDetailActivity.class);
                                    intent.putExtra("msgInfo", msgInfo);
                                    startActivity(intent);
                                }
                            } else {
                                // A refusal here shows the first entry of msgList, unlike the
                                // other callbacks, which use getErrorMsg.
                                Toast.makeText(getActivity(), entity.msgList.get(0).message, Toast.LENGTH_SHORT).show();
                            }
                        }
                        hideLoadingDialog();
                    }
                });

    }


    @Override
    public void onRefresh(PullToRefreshLayout pullToRefreshLayout) {
        // Reloads from the first page, so a later load-more goes on from there.
        pageNum = 1;
        // firstPage replaces the rows, so a refresh does not duplicate what load-more appended.
        getmInfos(firstPage);
        // The refresh indicator closes after a fixed 2 s, as in OverWaitActivity.
        pullToRefreshLayout.refreshFinish(0, 2000);
    }

    @Override
    public void onLoadMore(final PullToRefreshLayout pullView) {
        // While isFinish is set, the pull ends with code 2 and no request is sent.
        if (isFinish) {
            pullView.loadmoreFinish(2);
        } else {
            // pageNum advances before the request, so load-more asks for the page after the last
            // one loaded. A request that gets no reply steps it back, so the next pull asks for the
            // same page; a refused or empty one still moves on to the next page.
            pageNum++;
            getmInfos(new SimpleCallback() {
                @Override
                public void onCallback(Object object) {
                    // Here the dialog is hidden before the reply is handled, unlike firstPage,
                    // which hides it at the end.
                    hideLoadingDialog();
                    if (object == null) {
                        pageNum--;
                        // No reply ends the pull with the value of SUCCESS, 1, which is the same
                        // code a refused reply gets through FINAL.
                        pullView.loadmoreFinish(SUCCESS);
                    } else {
                        MyselfInformation entity = (MyselfInformation) object;
                        if (entity.success) {
                            if (entity != null) {
                                if (entity.outDTO.msgInfoList.size() > 0) {
                                    // Rows are appended without clearing, so the list keeps every
                                    // page loaded since the last refresh.
                                    arrayList.addAll(entity.outDTO.msgInfoList);
                                } else if (isAdded()) {
                                    showShortToast(getString(R.string._nodata));
                                }
                            }
                            adapter.notifyDataSetChanged();
                        } else {
                            showShortToast(entity.getErrorMsg());
                        }
                        // A refused reply gives FINAL, rows give SUCCESS and an empty page gives
                        // FINISH. For example, a page with 4 rows ends the pull with code 0, and
                        // an empty page ends it with code 2.
                        int state = !entity.success ? FINAL
                                : entity.outDTO.msgInfoList.size() > 0 ? SUCCESS : FINISH;
                        // Scrolls to the last row of the previous page: after the first load-more
                        // pageNum is 2, so with infosNumber 10 row 9 is selected. The activity's
                        // resources serve a reply that comes after the other tab replaced this one.
                        item_lv.setSelection((pageNum - 1) * mContext.getResources().getInteger(R.integer.infosNumber) - 1);
                        if (state == SUCCESS) {
                            pullView.loadmoreFinish(0);
                        } else if (state == FINAL) {    //最后一页
                            pullView.loadmoreFinish(1);
                        } else if (state == FINISH) {    //加载更多数据是空的
                            pullView.loadmoreFinish(2);
                        }
                    }
                }
            });
        }
    }
}
