/*
 * Shows the details of a photo-upload order. An OrderPhotoDetail event supplies an order, and its
 * number is used to fetch full order info, signed with a validId built by RSAUtils from the stored
 * workerId and token. On success the returned orderInfo goes into the entity field, and setMessage
 * fills the text views from it. setMessage also loads the company icon from the comInfo entries
 * and puts this order's photo URLs into a grid, where a tap opens an image pager. The top bar's
 * left button posts "myorder" on EventBus.
 */
package com.solreren.workerhomemanager.ui.activity.order.photo;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.ImageView;
import android.widget.TextView;

import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.constant.Constant;
import com.solreren.workerhomemanager.controller.OrderController;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;
import de.greenrobot.event.EventBus;
import com.solreren.workerhomemanager.entity.EventEntity;
import com.solreren.workerhomemanager.entity.WorkOrderEntity;
import com.solreren.workerhomemanager.ui.activity.base.BaseFragment;
import com.solreren.workerhomemanager.ui.activity.order.ImagePagerActivity;
import com.solreren.workerhomemanager.ui.gui.MultiImageView;
import com.solreren.workerhomemanager.util.RSAUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.util.ArrayList;
import java.util.List;

/**拍照上传详情
 * */
public class OrderPhotoDetailActivity extends BaseFragment {
    TextView tv_address, tv_desc, tv_orderno, tv_time, tv_price,
            tv_workerNo, tv_name, tv_tel;
    ImageView rv_icon;
    MultiImageView multiImageView;
    /**
     * workOrderEntity is the order taken from the event, and only its orderNo is used here; entity
     * is the detailed order from the server that setMessage reads.
     */
    WorkOrderEntity workOrderEntity, entity;

    ViewStub imgViewStub;
    OrderController orderController;
    /**
     * One list is reused for every load and is the same instance passed to both the grid and the
     * pager, so it is cleared and refilled rather than replaced.
     */
    List<String> photos = new ArrayList<>();

    @Override
    public View onCreateMyView(LayoutInflater inflater, ViewGroup container,
                               Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_order_photo_detail,
                null);
        return view;
    }

    @Override
    protected void initViews(View view) {
        initTopBarForLeft(view, getString(R.string.order_details),
                R.drawable.btn_back);
        tv_address = (TextView) view.findViewById(R.id.tv_address);
        tv_desc = (TextView) view.findViewById(R.id.tv_desc);
        tv_orderno = (TextView) view.findViewById(R.id.tv_orderno);
        tv_time = (TextView) view.findViewById(R.id.tv_time);
        tv_price = (TextView) view.findViewById(R.id.tv_price);
        tv_workerNo = (TextView) view.findViewById(R.id.tv_workerNo);
        tv_name = (TextView) view.findViewById(R.id.tv_name);
        tv_tel = (TextView) view.findViewById(R.id.tv_tel);
        rv_icon = (ImageView) view.findViewById(R.id.rv_icon);
        multiImageView = (MultiImageView) view.findViewById(R.id.multiImagView);
    }

    @Override
    protected void initData() {
        initRoundImageLoader();
        orderController = new OrderController();
    }

    @Override
    protected void initOnClick() {

    }

    // thread方式接收数据
    public void onEventMainThread(EventEntity.OrderPhotoDetail entity) {
        // A null order in the event is ignored, and no request is made.
        workOrderEntity = entity.workOrderEntity;
        if (workOrderEntity != null) {
            getOrderInfo(workOrderEntity);
        }
    }

    private void setMessage() {
        tv_address.setText(entity.addressInfo);
        tv_desc.setText(entity.memo);
        tv_orderno.setText(entity.orderNo);
        tv_time.setText(entity.preorderTime);
        // A plan sum of exactly "0" or "0.00" shows "价格面议" instead of a price; any other value
        // gets "元" appended, so "150" shows "150元".
        if (entity.planSum.equals("0") || entity.planSum.equals("0.00")) {
            tv_price.setText("价格面议");
        } else {
            tv_price.setText(entity.planSum + "元");
        }
        // The worker number comes from the local config, not from the fetched order.
        tv_workerNo.setText(mConfigDao.getString("workerId"));
        tv_name.setText(entity.contactName);
        tv_tel.setText(entity.contactTel);
        // If comInfo is null, both the icon and the photo grid are left untouched.
        if (entity.comInfo != null) {
            for (int i = 0; i < entity.comInfo.length; i++) {
                // Because of the break, only the first entry with userType 0 sets the icon, and
                // any later ones are skipped.
                if (entity.comInfo[i].userType == 0) {// 总公司设置
                    ImageLoader.getInstance().displayImage(
                            entity.comInfo[i].fileUrl,
                            rv_icon);
                    break ;
                }
            }
            // Clearing first keeps a repeated load from duplicating photos.
            photos.clear();
            for (int i = 0; i < entity.comInfo.length; i++) {
                // Only entries with userType 1 and a non-empty fileUrl become grid photos. For
                // example, three such entries with one empty URL give two photos.
                if (entity.comInfo[i].userType == 1) {// 当前这单照片展示
                    if (!TextUtils.isEmpty(entity.comInfo[i].fileUrl)) {
                        photos.add(entity.comInfo[i].fileUrl);
                    }
                }
            }
            // With no photos the grid's visibility is not changed here, so it keeps whatever state
            // the layout gave it.
            if (photos != null && photos.size() > 0) {
                multiImageView.setVisibility(View.VISIBLE);
                multiImageView.setList(photos);
                multiImageView
                        .setOnItemClickListener(new MultiImageView.OnItemClickListener() {

                            @Override
                            public void onItemClick(View view, int position) { // 点击大图
                                // The pager reads this static size, so it is set from the tapped
                                // cell before the pager starts.
                                ImagePagerActivity.imageSize = new ImageSize(view.getWidth(), view.getHeight());
                                ImagePagerActivity.startImagePagerActivity(mContext, photos,
                                        position);
                            }
                        });
            }
        }
    }

    @Override
    public void onMyClick(View view) {
        // Only the top bar's left button is handled; other clicks do nothing.
        if (view.getId() == R.id.iv_main_left) {
            EventBus.getDefault().post("myorder");
        }
    }

    //工人获取订单详情
    private void getOrderInfo(WorkOrderEntity en) {
        String workerID = mConfigDao.getString("workerId");
        String token = mConfigDao.getString("token");
        // The validId sent with the request comes from the stored workerId and token.
        String validId = RSAUtils.getValidID(workerID, token);
        showLoadingDialog(getString(R.string.loading));
        // The base URL and service name come from string resources; the result arrives later in
        // the callback.
        orderController.getOrderInfo(getString(R.string.commonUrl), workerID, en.orderNo, "1", validId, getString(R.string.FsGetOrderInfo), new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                if (data == null) {
                    showShortToast(getString(R.string.neterror));
                } else {
                    WorkOrderEntity workentity = (WorkOrderEntity) data;
                    if (workentity.success) {
                        // The detail is stored in the field before setMessage runs, because
                        // setMessage reads only that field.
                        entity = workentity.outDTO.orderInfo;
                        setMessage();

                    } else {
                        // When the server reports failure, its error message is shown and the
                        // views keep their earlier contents.
                        showShortToast(workentity.getErrorMsg());
                    }
                }
                // The loading dialog is hidden on every path, including network errors.
                hideLoadingDialog();
            }
        });
    }

    private ArrayList<String> getPhoto() {
        ArrayList<String> ulList = new ArrayList<String>();
        for (int i = 0; i < Constant.PHOTOS.length; i++) {
            ulList.add(Constant.PHOTOS[i]);
        }
        return ulList;
    }
}
