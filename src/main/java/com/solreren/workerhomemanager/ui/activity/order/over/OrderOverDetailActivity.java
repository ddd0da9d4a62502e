/*
 * Shows one order's detail and lets the worker attach up to MAXURL photos and a memo before
 * submitting. The order arrives as the "workOrderEntity" extra. initData reloads its full detail
 * with getOrderInfo, which fills the views through setMessage, and separately fetches the upload
 * keys (access key, secret, bucket and bucket host) with getUploadKey. Tapping a photo slot stores
 * its index in position and opens an action sheet; the camera or gallery result lands in
 * onActivityResult, which shows the compressed image, writes it to mTakePhotsPath and starts
 * uploadPic. A finished upload chains uploadHdpic, then updateWorkerStatus("4"), then a fresh
 * getOrderInfo, while the start button sends the memo with the latest baseUrl through uploadMemo.
 */
package com.solreren.workerhomemanager.ui.activity.order.over;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.solreren.workerhomemanager.MainApplication;
import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.controller.AliController;
import com.solreren.workerhomemanager.controller.OrderController;
import com.solreren.workerhomemanager.controller.TakePhotoController;
import com.solreren.workerhomemanager.controller.UserController;
import com.solreren.workerhomemanager.core.ali.AliUpload;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;
import de.greenrobot.event.EventBus;
import com.solreren.workerhomemanager.dao.ConfigDao;
import com.solreren.workerhomemanager.entity.AliEntity;
import com.solreren.workerhomemanager.entity.UserEntity;
import com.solreren.workerhomemanager.entity.WorkOrderEntity;
import com.solreren.workerhomemanager.ui.activity.base.BaseActivity;
import com.solreren.workerhomemanager.ui.activity.order.ImagePagerActivity;
import com.solreren.workerhomemanager.ui.gui.ActionSheet;
import com.solreren.workerhomemanager.ui.gui.BadgeView;
import com.solreren.workerhomemanager.ui.gui.camera.CameraActivity;
import com.solreren.workerhomemanager.util.BitmapUtils;
import com.solreren.workerhomemanager.util.FileUtil;
import com.solreren.workerhomemanager.util.RSAUtils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageSize;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 完工订单详情
 */
public class OrderOverDetailActivity extends BaseActivity {

    private UserController userController;
    private AliController aliController;

    TextView tv_address;
    TextView tv_desc;
    TextView tv_orderno;
    TextView tv_time;
    TextView tv_price;
    TextView tv_name;
    TextView tv_tel;
    EditText et_memo;

    ImageView rv_icon;
    /**
     * Detail returned by getOrderInfo. It feeds the displayed fields, the badge and the photo
     * viewer, unlike workOrderEntity, which is the order passed in.
     */
    WorkOrderEntity entity;
    Button btn_start;

    /**
     * Order from the launching intent. getOrderInfo, uploadHdpic, updateWorkerStatus and
     * uploadMemo read its orderNo and userId, so those calls need the extra to have been present.
     */
    WorkOrderEntity workOrderEntity;


    /**
     * File path that the compressed bitmap is written to and that uploadPic sends. Both
     * action-sheet options set it from FileUtil.getDiskCacheDir("avatar").
     */
    String mTakePhotsPath;
    private TakePhotoController mPhotoController;
    private ActionSheet.Builder mSheetBuilderCamera;

    /**
     * Index 0 opens CameraActivity with request code 100. Index 1 opens a system chooser for an
     * image pick with request code 101. onActivityResult branches on these two codes.
     */
    private ActionSheet.ActionSheetListener mSheetListener = new ActionSheet.ActionSheetListener() {
        @Override
        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
        }

        @Override
        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
            switch (index) {
                case 0:
                    try {
                        Intent intent = new Intent(mContext, CameraActivity.class);
                        // The camera is launched before mTakePhotsPath is set, which works because
                        // the path is read only when the result comes back.
                        startActivityForResult(intent, 100);
                        File albumpath = FileUtil.getDiskCacheDir("avatar");
                        mTakePhotsPath = albumpath.getAbsolutePath();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case 1:
                    try {
                        File albumpath = FileUtil.getDiskCacheDir("avatar");
                        mTakePhotsPath = albumpath.getAbsolutePath();
                        Intent innerIntent = new Intent(Intent.ACTION_PICK);
                        innerIntent.setType("image/*");
                        Intent wrapperIntent = Intent.createChooser(innerIntent, null);
                        startActivityForResult(wrapperIntent, 101);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
            }
        }
    };

    @Override
    public void onCreateMyView() {
        setContentView(R.layout.activity_order_over_detail);
    }

    @Override
    protected void initViews() {
        initTopBarForLeft(getString(R.string.order_details), R.drawable.btn_back);

        tv_address = (TextView) findViewById(R.id.tv_address);
        tv_desc = (TextView) findViewById(R.id.tv_desc);
        tv_orderno = (TextView) findViewById(R.id.tv_orderno);
        tv_time = (TextView) findViewById(R.id.tv_time);
        tv_price = (TextView) findViewById(R.id.tv_price);
        tv_workerNo = (TextView) findViewById(R.id.tv_workerNo);
        tv_name = (TextView) findViewById(R.id.tv_name);
        tv_tel = (TextView) findViewById(R.id.tv_tel);
        et_memo = (EditText) findViewById(R.id.et_memo);


        rv_icon = (ImageView) findViewById(R.id.rv_icon);
        btn_start = (Button) findViewById(R.id.btn_start);
        menuLayout = (LinearLayout) findViewById(R.id.menuLayout);
        // initCategory fills menuLayout and ivList with the MAXURL photo slots before any result
        // can address them by position.
        initCategory();
        initRoundImageLoader();

    }

    /**
     * Index of the last tapped photo slot. onActivityResult puts the returned image into the
     * ivList entry at this index.
     */
    private int position;
    /**
     * Local paths of picked photos. Only its size is read, to require at least one photo before
     * submitting.
     */
    ArrayList<String> urlList = new ArrayList<>();
    /**
     * Slot views in creation order, so a view's index here equals its tag.
     */
    ArrayList<View> ivList = new ArrayList<>();
    LinearLayout menuLayout;

    TextView tv_workerNo;

    @Override
    protected void initData() {
        userController = new UserController();
        mPhotoController = new TakePhotoController();
        aliController = new AliController();
        menuLayout.setHorizontalScrollBarEnabled(true);
        orderController = new OrderController();
        // Without this extra no detail is loaded, but getUploadKey still runs.
        workOrderEntity = (WorkOrderEntity) getIntent().getSerializableExtra("workOrderEntity");
        if (workOrderEntity != null) {
            getOrderInfo(workOrderEntity);
        }
        //获得上传图片的秘钥
        getUploadKey();
    }

    private void setMessage() {
        tv_address.setText(entity.addressInfo);
        tv_desc.setText(entity.memo);
        tv_orderno.setText(entity.orderNo);
        tv_time.setText(entity.preorderTime);
        // planSum is compared as text, so only "0" and "0.00" show the fixed wording "价格面议". For
        // example, "0.0" falls to the else branch and shows "0.0元", and "120" shows "120元".
        if (entity.planSum.equals("0") || entity.planSum.equals("0.00")) {
            tv_price.setText("价格面议");
        } else {
            tv_price.setText(entity.planSum + "元");
        }

        // The worker number shown is the logged-in worker id from config, not a field of the
        // order.
        tv_workerNo.setText(mConfigDao.getString("workerId"));

        tv_name.setText(entity.contactName);
        tv_tel.setText(entity.contactTel);
        // With no comInfo array, neither the preview image nor the count badge is shown.
        if (entity.comInfo != null) {
            if (entity.comInfo.length > 0 && entity.comInfo[0] != null) {
                // The first image is shown only when that slot exists and is non-null.
                ImageLoader.getInstance().displayImage(entity.comInfo[0].fileUrl, rv_icon);
            }
            BadgeView badge = new BadgeView(mContext, rv_icon);
            // The badge counts array slots, nulls included: an array of three with one null entry
            // shows "3", while the viewer later opens with two images.
            badge.setText(String.valueOf(entity.comInfo.length));
            badge.setBadgePosition(2);
            badge.show();
        }
    }

    @Override
    protected void initOnClick() {
        // btn_start and rv_icon are routed to onMyClick, while the photo slots use their own
        // myPicClick listeners.
        btn_start.setOnClickListener(this);
        rv_icon.setOnClickListener(this);
    }

    @Override
    public void onMyClick(View view) {
        if (view.getId() == R.id.btn_start) {
            // urlList gains an entry only in the same result branch that assigns baseUrl, so a
            // non-empty list means baseUrl holds the URL of the most recently picked photo.
            if (urlList.size() == 0) {
                showShortToast("请上传图片");
            } else {
                String memo = et_memo.getText().toString();
                uploadMemo(memo);
            }

        } else if (view.getId() == R.id.iv_main_left) {
            // Posts the string "myorder" on the default EventBus. This branch does not close the
            // screen.
            EventBus.getDefault().post("myorder");

        } else if (view.getId() == R.id.rv_icon) {
            // entity stays null until the detail has loaded.
            if (entity != null && entity.comInfo != null) {
                List<String> imgUrls = new ArrayList<String>();
                for (int i = 0; i < entity.comInfo.length; i++) {
                    if (entity.comInfo[i] != null) {
                        imgUrls.add(entity.comInfo[i].fileUrl);
                    }
                }
                // The viewer gets rv_icon's current size through a static field set before it
                // starts, and it always opens at index 0.
                ImagePagerActivity.imageSize = new ImageSize(rv_icon.getWidth(), rv_icon.getHeight());
                ImagePagerActivity.startImagePagerActivity(mContext, imgUrls, 0);
            }
        }
    }

    //获取订单详情
    OrderController orderController;

    /**
     * Serves both the first load from initData and the reload after updateWorkerStatus. Each
     * successful run replaces entity and redraws the views through setMessage.
     */
    private void getOrderInfo(WorkOrderEntity en) {
        String workerID = mConfigDao.getString("workerId");
        String token = mConfigDao.getString("token");
        String validId = RSAUtils.getValidID(workerID, token);

        showLoadingDialog(getString(R.string.loading));

        // The order number comes from the order passed in, not from entity, so a reload does not
        // depend on an earlier load having succeeded.
        orderController.getOrderInfo(getString(R.string.commonUrl), workerID, en.orderNo, "1", validId, getString(R.string.FsGetOrderInfo), new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                if (data == null) {
                    showShortToast(getString(R.string.neterror));
                } else {
                    WorkOrderEntity workentity = (WorkOrderEntity) data;
                    if (workentity.success) {
                        // entity is replaced only on success, so a failed reload keeps the
                        // previous detail on screen.
                        entity = workentity.outDTO.orderInfo;
                        setMessage();
                    } else {
                        showShortToast(workentity.getErrorMsg());
                    }
                }
                // Reached after each branch, so the dialog is hidden whether the reply was
                // missing, failed or successful.
                hideLoadingDialog();
            }
        });

    }

    /**
     * 初始化上传图片的入口
     */
    private void initCategory() {
        menuLayout.removeAllViews();
        //设置图片
        for (int i = 0; i < MAXURL; i++) {
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_order_type_item, null);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            icon.setImageResource(R.drawable.icon_addpic_focused);
            // Each slot's tag is its index, 0 to MAXURL - 1, and myPicClick copies it into
            // position when the slot is tapped.
            view.setTag(i);
            view.setOnClickListener(new myPicClick());
            menuLayout.addView(view);
            ivList.add(view);
        }
    }

    class myPicClick implements View.OnClickListener {

        @Override
        public void onClick(View view) {
            position = (Integer) view.getTag();
            showActionSheet();
        }
    }

    /**
     * 调用actionSheet
     */
    private void showActionSheet() {
        // The builder is created on first use and then reused, so later taps show the same sheet
        // with the same listener.
        if (mSheetBuilderCamera == null) {
            mSheetBuilderCamera = ActionSheet
                    .createBuilder(this, getSupportFragmentManager())
                    .setCancelButtonTitle("取消")
                    .setOtherButtonTitles("拍照", "手机相册")
                    .setCancelableOnTouchOutside(true)
                    .setListener(mSheetListener);
        }
        mSheetBuilderCamera.show();
    }

    /**
     * 图片数量
     */
    public static final int MAXURL = 4;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result returns before either branch, leaving the slot, urlList and baseUrl
        // unchanged.
        if (resultCode == RESULT_CANCELED) {
            return;
        } else if (resultCode == RESULT_OK && requestCode == 101) {
            if (data == null) {
                return;
            }
            try {
                Uri currUri = data.getData();
                String path = mPhotoController.getFilePathFromUri(currUri, this);
                Bitmap bmp = BitmapUtils.compressImageFromFile(path);
                // A null bitmap ends the handler with nothing shown, stored or uploaded.
                if (bmp == null) {
                    return;
                }
                ImageView view = (ImageView) ivList.get(position).findViewById(R.id.icon);
                view.setImageBitmap(bmp);
                view.setClickable(false);
                // The compressed copy must be written before uploadPic runs, because uploadPic
                // uploads the file at mTakePhotsPath.
                BitmapUtils.compressBmpToFile(bmp, mTakePhotsPath);
                // baseUrl is built from bucket, bucketUrl and objectKey only after uploadPic has
                // set objectKey, so it names the object just sent. uploadHdpic reads baseUrl, so
                // it relies on the upload callback firing after this handler returns.
                urlList.add(mTakePhotsPath);
                //用异步方法上传图片
                uploadPic();
                //拼接图片在阿里服务器上的路径
                baseUrl = "http://" + bucket + "." + bucketUrl + "/" + objectKey;

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        // The camera branch is matched on result code 100 as well as request code 100, so it runs
        // only when the camera screen finishes with result code 100. A RESULT_OK (-1) would match
        // no case. The picture arrives as a file path in the "path" extra, not as a Uri.
        switch (resultCode) {
            case 100:
                if (requestCode == 100) {
                    if (data != null) {
                        String path = data.getStringExtra("path");
                        Bitmap bmp = BitmapUtils.compressImageFromFile(path);
                        if (bmp != null) {
                            ImageView view = (ImageView) ivList.get(position).findViewById(R.id.icon);
                            view.setImageBitmap(bmp);
                            view.setClickable(false);
                            BitmapUtils.compressBmpToFile(bmp, mTakePhotsPath);
                            urlList.add(mTakePhotsPath);
                            //用异步方法上传图片
                            uploadPic();
                            //拼接图片在阿里服务器上的路径
                            baseUrl = "http://" + bucket + "." + bucketUrl + "/" + objectKey;
                        }
                    }
                }
                break;
        }

    }

    /**
     * URL of the last uploaded photo. Each new photo overwrites it, so uploadHdpic and uploadMemo
     * send only the latest one, even after several slots are filled.
     */
    private String baseUrl;

    /**
     * Reports baseUrl for this order to the server once the photo upload has completed. Only a
     * successful reply moves on to updateWorkerStatus("4"); a reply with success false is dropped
     * without a message, and no loading dialog is shown here.
     */
    private void uploadHdpic() {
        String userID = mConfigDao.getString("workerId");
        String token = mConfigDao.getString("token");
        String validID = RSAUtils.getValidID(userID, token);
        userController.uploadImage(getString(R.string.commonUrl), userID, workOrderEntity.orderNo, validID, baseUrl, getString(R.string.FsUploadImage), new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                if (data == null) {
                    showShortToast(getString(R.string.neterror));
                } else {
                    UserEntity entity = (UserEntity) data;
                    if (entity.success) {
                        updateWorkerStatus("4");
                    }
                }
            }
        });
    }

    /**
     * This reads the order passed in, so it does not need getOrderInfo's load to have succeeded. On
     * success the dialog stays open until the getOrderInfo reload closes it.
     */
    private void updateWorkerStatus(String status) {
        showLoadingDialog(getString(R.string.loading));
        // The request strings come from the application context and the worker id from the
        // ConfigDao singleton, while the order's userId and orderNo come from workOrderEntity.
        orderController.updateWorkerStatus(MainApplication.getContext().getString(R.string.commonUrl), workOrderEntity.userId,
                ConfigDao.getInstance().getString("workerId"), workOrderEntity.orderNo, status, MainApplication.getContext().getString(R.string.FsUpdateWorkerStatusNew), new SimpleCallback() {
                    @Override
                    public void onCallback(Object data) {
                        if (data == null) {
                            showShortToast(getString(R.string.neterror));
                            hideLoadingDialog();
                        } else {
                            WorkOrderEntity entity = (WorkOrderEntity) data;
                            if (entity.success) {
                                if (entity.success) {
                                    //获取订单详情
                                    getOrderInfo(workOrderEntity);
                                } else {
                                    showShortToast(getString(R.string.neterror));
                                }
                            } else {
                                showShortToast(entity.getErrorMsg());
                                hideLoadingDialog();
                            }
                        }
                    }
                });
    }

    /**
     * The memo is sent as typed, even if empty, together with the current baseUrl. On success the
     * "main" event is posted before finish(), and hideLoadingDialog still runs afterwards on the
     * finishing activity.
     */
    private void uploadMemo(String memo) {
        String workerId = mConfigDao.getString("workerId");
        String token = mConfigDao.getString("token");
        String validID = RSAUtils.getValidID(workerId, token);
        showLoadingDialog(getString(R.string.loading));
        userController.uploadImageMemo(getString(R.string.commonUrl), workerId, memo, workOrderEntity.userId, workOrderEntity.orderNo,
                validID, baseUrl, getString(R.string.FsUpdateImageMemo), new SimpleCallback() {
                    @Override
                    public void onCallback(Object data) {
                        if (data == null) {
                            showShortToast(getString(R.string.neterror));
                        } else {
                            UserEntity entity = (UserEntity) data;
                            if (entity.success) {
                                showShortToast("上传成功");
                                EventBus.getDefault().post("main");
                                finish();
                            } else {
                                showShortToast(getString(R.string.neterror));
                            }
                        }
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * 利用阿里的jar上传图片到阿里服务器
     */
    private void uploadPic() {

        try {
            // The key joins "worker-headerpic/", workerId, the wall-clock time in ms (13 digits) and
            // "1.jpg" with no separators. For example, workerId "12" at 1450000000345 ms gives
            // "worker-headerpic/1214500000003451.jpg".
            objectKey = "worker-headerpic/" + mConfigDao.getString("workerId") + System.currentTimeMillis() + "1.jpg";
            // With no path chosen nothing is uploaded, but objectKey has already changed. Without
            // the upload keys the upload can't start, and its URL is not reported.
            if (!TextUtils.isEmpty(mTakePhotsPath)) {
                // The four key values are the ones stored by getUploadKey. If that request has not
                // yet succeeded, they are still null here.
                AliUpload upload = new AliUpload(mContext, bucket, objectKey,
                        mTakePhotsPath, accessKeySecret,
                        accessKey, bucketUrl);
                // The callback's data is not inspected: uploadHdpic runs whatever the upload
                // reports.
                upload.asyncPutObjectWithServerCallback(new SimpleCallback() {
                    @Override
                    public void onCallback(Object data) {
                        //存好之后才上传给我们自己服务器,调用我们后台的接口
                        uploadHdpic();
                    }
                });
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * objectKey is rewritten by each uploadPic call. The other four fields are filled only by a
     * successful getUploadKey reply and stay null until then.
     */
    private String objectKey;
    private String accessKey;
    private String accessKeySecret;
    private String bucket;
    private String bucketUrl;

    //获得上传图片的秘钥
    public void getUploadKey() {
        // Runs alongside getOrderInfo and shows no loading dialog. A reply with success false
        // leaves the keys unchanged and shows no message; only a null reply shows the
        // network-error toast.
        String userID = mConfigDao.getString("workerId");
        String token = mConfigDao.getString("token");
        String validID = RSAUtils.getValidID(userID, token);
        aliController.getUploadKey(getString(R.string.commonUrl), userID, validID,
                getString(R.string.FsGetUploadKey), new SimpleCallback() {
                    @Override
                    public void onCallback(Object data) {
                        if (data == null) {
                            showShortToast(getString(R.string.neterror));
                        } else {
                            AliEntity entity = (AliEntity) data;
                            if (entity.success) {
                                accessKey = entity.outDTO.accessKey;
                                accessKeySecret = entity.outDTO.accessKeySecret;
                                bucket = entity.outDTO.bucket;
                                bucketUrl = entity.outDTO.bucketUrl;
                            }
                        }
                    }
                });
    }
}
