/*
 * Shows one message handed over by PushInfoActivity and marks it read on the server. initData
 * reads the serialized message from the "msgInfo" extra, fills the title and content, and then
 * sends readMessage. On success the stored unread count drops by one and the shared badge of
 * ContainerActivity is updated: it is shown while the count is above zero and hidden otherwise.
 * The button only closes the screen.
 */
package com.solreren.workerhomemanager.ui.activity.infos;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.controller.MyselfInfoController;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;
import com.solreren.workerhomemanager.entity.MyselfInformation;
import com.solreren.workerhomemanager.ui.activity.ContainerActivity;
import com.solreren.workerhomemanager.ui.activity.base.BaseActivity;

public class PushInfoDetailActivity extends BaseActivity {
    protected final String TAG = "ParkingDetailActivity";
    TextView myinfo_detail_title,myinfo_detail_content;
    Button button;
    private MyselfInfoController myselfController;
    MyselfInformation msgInfo;

    @Override
    public void onCreateMyView() {
        setContentView(R.layout.activity_pushdetail);
    }

    @Override
    protected void initViews() {
        myinfo_detail_title = (TextView) findViewById(R.id.myinfo_detail_title);
        myinfo_detail_content = (TextView) findViewById(R.id.myinfo_detail_content);
        button = (Button) findViewById(R.id.btn_ok);
    }

    @Override
    protected void initData() {
        myselfController = new MyselfInfoController();
        // Same key as in PushInfoActivity; the extra carries the detail object fetched just before
        // this screen opened.
        msgInfo = (MyselfInformation) getIntent().getSerializableExtra("msgInfo");  //消息详情跳转
        getUserInfo(msgInfo);   //获取消息详情信息赋值
    }

    @Override
    protected void initOnClick() {
        button.setOnClickListener(this);
    }

    @Override
    public void onMyClick(View view) {
        if (view == button) {
            finish();
        }
    }


    //显示消息详情
    private void getUserInfo(MyselfInformation msgInfo) {
        myinfo_detail_title.setText(msgInfo.msgTitle);
        myinfo_detail_content.setText(msgInfo.msgContext);
        //修改状态
        setMsgRead(msgInfo.msgID);
    }

    private void setMsgRead(String msgID){
        showLoadingDialog(getString(R.string.loading));
        myselfController.readMessage(getString(R.string.commonUrl),
                msgID,
                mConfigDao.getString("workerId"),
                getString(R.string.FsReadMessage),
                new SimpleCallback() {
                    @Override
                    public void onCallback(Object object) {
                        // A failed request leaves the stored count and the badge unchanged.
                        if (object == null) {
                            //提示网络失败
                            showShortToast(getString(R.string.neterror));
                        } else {
                            MyselfInformation entity = (MyselfInformation) object;
                            if (entity.success) {
                                //修改未读为已读
                                mConfigDao.putPushCount(mConfigDao.getPushCount()-1);
                                // The badge is a static field of ContainerActivity, so this screen
                                // updates it directly without sending any event.
                                ContainerActivity.badge.setText(String.valueOf(mConfigDao.getPushCount()));
                                if (mConfigDao.getPushCount() > 0) {
                                    ContainerActivity.badge.show();
                                } else {
                                    ContainerActivity.badge.hide();
                                }
                            }
                        }
                        // Hides the loading dialog after every reply, success or not.
                        hideLoadingDialog();
                    }
                });
    }
}
