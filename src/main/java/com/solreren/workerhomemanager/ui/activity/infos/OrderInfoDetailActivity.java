/*
 * Shows one work order that arrives through an EventBus event and lets the worker start it.
 * onEventMainThread stores the order and, if it is not null, fills the text views and the
 * attachment picture. The start button and the picture both check that an order has been stored
 * first. Starting sends status "1" through OrderController, and on success posts the string "main"
 * on EventBus; the back arrow posts "infos". Tapping the picture opens ImagePagerActivity on the
 * order's attachment URLs, starting from the first.
 */
package com.solreren.workerhomemanager.ui.activity.infos;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.controller.OrderController;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;
import de.greenrobot.event.EventBus;
import com.solreren.workerhomemanager.entity.EventEntity;
import com.solreren.workerhomemanager.entity.WorkOrderEntity;
import com.solreren.workerhomemanager.ui.activity.base.BaseFragment;
import com.solreren.workerhomemanager.ui.activity.order.ImagePagerActivity;
import com.solreren.workerhomemanager.ui.gui.BadgeView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.List;

public class OrderInfoDetailActivity extends BaseFragment {

    ImageView rv_icon;
    TextView tv_address,tv_desc,tv_orderno,tv_time,tv_price,tv_workerNo,tv_name,tv_tel;
    Button btn_start;
    WorkOrderEntity orderEntity;
    OrderController orderController;

    @Override
    public View onCreateMyView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_orderinfodetail,null);
        return view;
    }

    @Override
    protected void initViews(View view) {
        initTopBarForLeft(view, getString(R.string._myinfo), R.drawable.btn_back);
        tv_address = (TextView)view.findViewById(R.id.tv_address);
        tv_desc = (TextView)view.findViewById(R.id.tv_desc);
        tv_orderno = (TextView)view.findViewById(R.id.tv_orderno);
        tv_time = (TextView)view.findViewById(R.id.tv_time);
        tv_price = (TextView)view.findViewById(R.id.tv_price);
        tv_workerNo = (TextView)view.findViewById(R.id.tv_workerNo);
        tv_name = (TextView)view.findViewById(R.id.tv_name);
        tv_tel = (TextView)view.findViewById(R.id.tv_tel);
        rv_icon = (ImageView)view.findViewById(R.id.rv_icon);
        btn_start = (Button)view.findViewById(R.id.btn_start);
    }

    @Override
    protected void initData() {
        orderController = new OrderController();
        initRoundImageLoader();
    }

    //接收从首页传递过来的订单信息
    public void onEventMainThread(EventEntity.OrderInfoDetail entity) {
        // The field is overwritten even when the event carries no order. After such an event the
        // start button and the picture do nothing, and the views keep what they last showed.
        orderEntity = entity.workOrderEntity;
        if(orderEntity != null){
            setMessage();
        }
    }

    @Override
    protected void initOnClick() {
        btn_start.setOnClickListener(this);
        rv_icon.setOnClickListener(this);
    }

    @Override
    public void onMyClick(View view) {
        // A tap before any order has arrived is ignored.
        if(view == btn_start && orderEntity != null){
            //开始订单
            updateWorkerStatus("1");
        }
        // The back arrow is not a field here, so it is matched by id; the string "infos" is the
        // only thing receivers get.
        if (R.id.iv_main_left == view.getId()) {
            EventBus.getDefault().post("infos");
        }
        if(view.getId() == R.id.rv_icon && orderEntity != null && orderEntity.comInfo != null){
            //查看大图
            List<String> imgUrls = new ArrayList<>();
            // Null slots are skipped, so the list can be shorter than comInfo. For example, three
            // attachments with the second one null give two URLs, while the badge still shows 3.
            for(int i=0;i<orderEntity.comInfo.length;i++){
                if(orderEntity.comInfo[i] != null){
                    imgUrls.add(orderEntity.comInfo[i].fileUrl);
                }
            }
            // The thumbnail's current size is handed over through a static field of
            // ImagePagerActivity, not through the intent, and is set before the start call.
            ImagePagerActivity.imageSize = new ImageSize(rv_icon.getWidth(), rv_icon.getHeight());
            // Index 0 opens the pager on the first URL collected, which is the picture shown as
            // the thumbnail when comInfo[0] is not null.
            ImagePagerActivity.startImagePagerActivity(mContext,imgUrls,0);



        }
    }

    private void setMessage() {
        tv_address.setText(orderEntity.addressInfo);
        tv_desc.setText(orderEntity.memo);
        tv_orderno.setText(orderEntity.orderNo);
        tv_time.setText(orderEntity.preorderTime);
        // planSum is compared as text, so only "0" and "0.00" give the negotiated-price wording.
        // "0.0" would show "0.0元", and "150" shows "150元".
        if(orderEntity.planSum.equals("0") || orderEntity.planSum.equals("0.00")){
            tv_price.setText("价格面议");
        }else {
            tv_price.setText(orderEntity.planSum + "元");
        }
        // The worker number comes from the local config, not from the order.
        tv_workerNo.setText(mConfigDao.getString("workerId"));
        tv_name.setText(orderEntity.contactName);
        tv_tel.setText(orderEntity.contactTel);
        if(orderEntity.comInfo != null) {
            // Only the first attachment is loaded as the thumbnail; the rest are seen in the
            // pager.
            if(orderEntity.comInfo.length > 0 && orderEntity.comInfo[0] != null) {
                ImageLoader.getInstance().displayImage(orderEntity.comInfo[0].fileUrl, rv_icon);
            }
             //附件照片数
            BadgeView badge = new BadgeView(getActivity(),rv_icon);
            badge.setText(String.valueOf(orderEntity.comInfo.length));
            badge.setBadgePosition(2);
            badge.show();
        }
    }


    private void updateWorkerStatus(String status){
        showLoadingDialog(getString(R.string.loading));
        // Sends the order's user id, the worker id from config, the order number and the status,
        // with the server URL and the method name taken from string resources.
        orderController.updateWorkerStatus(getString(R.string.commonUrl),
                orderEntity.userId,
                mConfigDao.getString("workerId"),
                orderEntity.orderNo,
                status,
                getString(R.string.FsUpdateWorkerStatusNew),
                new SimpleCallback() {
                    @Override
                    public void onCallback(Object object) {
                        // A null reply stands for a failed request; a reply with success false
                        // carries the server's error text instead.
                        if(object == null){
                            //提示网络失败
                            showShortToast(getString(R.string.neterror));
                        }else {
                            WorkOrderEntity entity = (WorkOrderEntity) object;
                            if(entity.success){
                                //进入订单信息
                                EventBus.getDefault().post("main");
                            }else {
                                showShortToast(entity.getErrorMsg());
                            }
                        }
                        // The loading dialog opened above is hidden on every path, after the toast
                        // or the event.
                        hideLoadingDialog();
                    }
                });
    }
}
