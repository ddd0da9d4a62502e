/*
 * Shows one work order's details and lets the worker attach pictures that are pushed to object
 * storage and then reported to the server. On start it reads the order passed in the intent,
 * fetches the full order from the server, and fills the text views and a thumbnail of the order's
 * attached images; separately it fetches upload credentials into fields. Each of the four picture
 * slots records its index and offers camera or gallery through an action sheet. The result handler
 * compresses the chosen picture into a cache file and calls uploadPic. The upload callback leads
 * to uploadHdpic, which posts the picture URL, then to updateWorkerStatus, which on success
 * reloads the order details.
 */
package com.solreren.workerhomemanager.ui.activity.order;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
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

public class WalletOrderDetailActivity extends BaseActivity {
    TextView tv_address, tv_desc, tv_orderno, tv_time, tv_price, tv_workerNo, tv_name, tv_tel;

    ImageView rv_icon;
    OrderController orderController;
    /**
     * Order returned by getOrderInfo; it stays null until the first successful response and is the
     * only source setMessage reads order values from.
     */
    WorkOrderEntity entity;
    /**
     * Order passed in the intent under "workOrderEntity"; its orderNo and userId are what the
     * order, image and status requests send, and getOrderInfo is always called with it rather than
     * with entity.
     */
    WorkOrderEntity workOrderEntity;

    /**
     * Upload settings assigned together by the getUploadKey callback; they stay null until that
     * callback succeeds.
     */
    private String bucket;
    private String baseUrl;
    /**
     * Regenerated by each uploadPic call, so every upload goes to a new key.
     */
    private String objectKey;
    private String accessKeySecret;
    private String accessKey;
    private String bucketUrl;
    private UserController userController;
    private AliController aliController;
    private TakePhotoController mPhotoController;
    /**
     * Local file path of each picture that decoded, added once per picture before its upload
     * starts.
     */
    ArrayList<String> urlList = new ArrayList<>();
    /**
     * The MAXURL slot views from initCategory; a view's list index equals its tag, which is how
     * position finds the slot a result belongs to.
     */
    ArrayList<View> ivList = new ArrayList<>();
    private ActionSheet.Builder mSheetBuilderCamera;
    /**
     * Cache file path that the compressed picture is written to and uploaded from; it is set when
     * an action-sheet option is chosen.
     */
    String mTakePhotsPath;

    /**
     * Index of the slot last tapped; onActivityResult puts the returned picture into ivList at
     * this index.
     */
    private int position;
    /**
     * Number of picture slots initCategory creates.
     */
    public static final int MAXURL = 4;

    @Override
    public void onCreateMyView() {
        setContentView(R.layout.activity_wallet_order_detail);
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
        rv_icon = (ImageView) findViewById(R.id.rv_icon);
        // ivList is filled here, before any activity result can index into it.
        initCategory();
        initRoundImageLoader();
    }

    @Override
    protected void initData() {
        userController = new UserController();
        mPhotoController = new TakePhotoController();
        aliController = new AliController();
        orderController = new OrderController();
        // If the extra is missing, no order is requested, entity stays null and setMessage is
        // never reached.
        workOrderEntity = (WorkOrderEntity) getIntent().getSerializableExtra("workOrderEntity");
        if (workOrderEntity != null) {
            getOrderInfo(workOrderEntity);
        }
        // This fills bucket, bucketUrl and the access keys asynchronously. A picture chosen before
        // this callback arrives is not uploaded.
        getUploadKey();
    }

    /**
     * Copies entity into the views; it is only called from getOrderInfo right after entity has
     * been set from a successful response.
     */
    private void setMessage() {
        tv_address.setText(entity.addressInfo);
        tv_desc.setText(entity.memo);
        tv_orderno.setText(entity.orderNo);
        tv_time.setText(entity.preorderTime);
        // A plan sum of exactly "0" or "0.00" shows a price-negotiable label instead of an amount;
        // "150" shows as "150元", and another zero form such as "0.0" still shows with the unit.
        if (entity.planSum.equals("0") || entity.planSum.equals("0.00")) {
            tv_price.setText("价格面议");
        } else {
            tv_price.setText(entity.planSum + "元");
        }
        // The worker number comes from stored config, not from the order.
        tv_workerNo.setText(mConfigDao.getString("workerId"));
        tv_name.setText(entity.contactName);
        tv_tel.setText(entity.contactTel);
        // The badge counts every comInfo entry, null ones included, while only a non-null first
        // entry is drawn as the thumbnail; an empty array shows no image but a badge reading 0.
        if (entity.comInfo != null) {
            if (entity.comInfo.length > 0 && entity.comInfo[0] != null)
                ImageLoader.getInstance().displayImage(entity.comInfo[0].fileUrl, rv_icon);
            BadgeView badge = new BadgeView(mContext, rv_icon);
            badge.setText(String.valueOf(entity.comInfo.length));
            badge.setBadgePosition(2);
            badge.show();
        }

    }

    @Override
    protected void initOnClick() {
        rv_icon.setOnClickListener(this);
    }

    @Override
    public void onMyClick(View view) {
        // The left top-bar button only posts "myorder" on the default EventBus; this method does
        // not finish the activity.
        if (view.getId() == R.id.iv_main_left) {
            EventBus.getDefault().post("myorder");
        } else if (view.getId() == R.id.rv_icon) {
            // entity stays null until the order has loaded.
            if (entity != null && entity.comInfo != null) {
                List<String> imgUrls = new ArrayList<String>();

                // Null entries are skipped, so the pager receives only real URLs and opens at the
                // first of them.
                for (int i = 0; i < entity.comInfo.length; i++) {
                    if (entity.comInfo[i] != null) {
                        imgUrls.add(entity.comInfo[i].fileUrl);
                    }
                }
                // imageSize is a static field of ImagePagerActivity, so it is set to the
                // thumbnail's current size before each launch and stays set afterwards.
                ImagePagerActivity.imageSize = new ImageSize(rv_icon.getWidth(), rv_icon.getHeight());
                ImagePagerActivity.startImagePagerActivity(mContext, imgUrls, 0);
            }
        }
    }

    /**
     * Requests the order by number with a validation id built from the stored worker id and token;
     * the loading dialog shown here is hidden by the callback on every path.
     */
    private void getOrderInfo(WorkOrderEntity en) {
        final String workerID = mConfigDao.getString("workerId");
        final String token = mConfigDao.getString("token");
        String validId = RSAUtils.getValidID(workerID, token);
        showLoadingDialog(getString(R.string.loading));
        orderController.getOrderInfo(getString(R.string.commonUrl)
                , workerID
                , en.orderNo
                , "1"
                , validId
                , getString(R.string.FsGetOrderInfo), new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                if (data == null) {
                    showShortToast(getString(R.string.neterror));
                } else {
                    WorkOrderEntity workentity = (WorkOrderEntity) data;
                    if (workentity.success) {
                        // The loaded order replaces entity. setMessage reads from it.
                        entity = workentity.outDTO.orderInfo;
                        setMessage();
                    } else {
                        showShortToast(workentity.getErrorMsg());
                    }
                }
                hideLoadingDialog();
            }
        });
    }

    /**
     * Creates MAXURL slot views, each showing the add-picture icon, tagged with its index 0 to 3
     * and given its own myPicClick listener.
     */
    private void initCategory() {
        for (int i = 0; i < MAXURL; i++) {
            View view = LayoutInflater.from(getApplicationContext()).inflate(R.layout.view_order_type_item, null);
            ImageView icon = (ImageView) view.findViewById(R.id.icon);
            icon.setImageResource(R.drawable.icon_addpic_focused);
            view.setTag(i);
            view.setOnClickListener(new myPicClick());
            ivList.add(view);
        }
    }

    /**
     * Add pic click
     */
    class myPicClick implements View.OnClickListener {
        public void onClick(View v) {
            // The tag set in initCategory is unboxed here, so onActivityResult later knows which
            // slot to fill.
            position = (Integer) v.getTag();
            showActionSheet();
        }
    }

    /**
     * 显示actionsheet
     */
    private void showActionSheet() {
        // The builder is created on first use and reused, keeping one listener for all slots.
        if (mSheetBuilderCamera == null)
            mSheetBuilderCamera = ActionSheet.createBuilder(this, getSupportFragmentManager())
                    .setCancelButtonTitle("取消")
                    .setOtherButtonTitles("拍照", "手机相册")
                    .setCancelableOnTouchOutside(true).setListener(
                            mSheetListener);
        mSheetBuilderCamera.show();
    }

    private ActionSheet.ActionSheetListener mSheetListener = new ActionSheet.ActionSheetListener() {
        @Override
        public void onOtherButtonClick(ActionSheet actionSheet,
                                       int index) {
            // Index 0 is the first other-button title (camera) and 1 the album; their request
            // codes 100 and 101 are what onActivityResult matches on.
            switch (index) {
                case 0:
                    try {
                        Intent intent = new Intent(mContext, CameraActivity.class);
                        startActivityForResult(intent, 100);

                        // The path is set just after launching the camera; the result arrives
                        // later, so it is in place before onActivityResult writes to it.
                        File albumpath = FileUtil.getDiskCacheDir("avatar");
                        mTakePhotsPath = albumpath.getAbsolutePath();
                    } catch (Exception e) {
                        // Any failure is printed and ignored, leaving the slot and mTakePhotsPath
                        // as they were.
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
            }
        }

        @Override
        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {

        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Returning here keeps a cancelled pick from reaching either branch below.
        if (resultCode == RESULT_CANCELED) { // 打开相册或者相机异常，不做任何处理。
            return;
        }

        if (resultCode == RESULT_OK) { // 打开图库
            // Gallery branch: the returned content Uri is resolved to a file path, decoded in
            // compressed form, shown in the tapped slot, written to mTakePhotsPath and uploaded
            // from there.
            if (requestCode == 101) {
                if (data == null) {
                    return;
                }

                try {
                    Uri currUri = data.getData();
                    String path = mPhotoController.getFilePathFromUri(currUri, this);
                    Bitmap bmp = BitmapUtils.compressImageFromFile(path);//压缩图片
                    if (bmp != null) {
                        ImageView view = (ImageView) ivList.get(position).findViewById(R.id.icon);
                        view.setImageBitmap(bmp);
                        view.setClickable(false);
                        BitmapUtils.compressBmpToFile(bmp, mTakePhotsPath);
                        urlList.add(mTakePhotsPath);
                        uploadPic();//上传图片
                        // baseUrl is built after uploadPic returns, from the objectKey uploadPic
                        // has just generated; uploadHdpic reads it only from the upload callback.
                        baseUrl = "http://" + bucket + "." + bucketUrl + "/" + objectKey;
                    } else {
                        return;
                    }
                } catch (Exception e) {
                    // Failures resolving, decoding or writing the picture are printed and
                    // swallowed, with no message to the user.
                    e.printStackTrace();
                }
            }
        }

        // The camera screen is handled only when it returns result code 100 for request code 100,
        // with the photo location in the "path" extra. A result of RESULT_OK falls through
        // here without matching.
        switch (resultCode) {
            case 100: // 打开拍照
                if (requestCode == 100) { // 获取小图
                    if (data != null) {
                        // The camera screen hands back its own file path; the picture is decoded
                        // from there but then written to and uploaded from mTakePhotsPath, like a
                        // gallery pick.
                        String path = data.getStringExtra("path");
                        Bitmap bmp = BitmapUtils.compressImageFromFile(path);//压缩图片
                        if (bmp != null) {
                            ImageView view = (ImageView) ivList.get(position).findViewById(R.id.icon);
                            view.setImageBitmap(bmp);
                            view.setClickable(false);
                            BitmapUtils.compressBmpToFile(bmp, mTakePhotsPath);
                            urlList.add(mTakePhotsPath);
                            uploadPic();//上传图片
                            baseUrl = "http://" + bucket + "." + bucketUrl + "/" + objectKey;
                        }
                    }
                }
                break;
        }
    }

    /**
     * 上传高清图片
     */
    private void uploadHdpic() {
        final String userID = mConfigDao.getString("workerId");
        final String token = mConfigDao.getString("token");
        String validID = RSAUtils.getValidID(userID, token);
        userController.uploadImage(getString(R.string.commonUrl)
                , userID
                , workOrderEntity.orderNo
                , validID
                , baseUrl
                , getString(R.string.FsUploadImage), new SimpleCallback() {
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
     * Sends the status change with the order's user id and the stored worker id, with no
     * validation id. On success the loading dialog stays open until the getOrderInfo callback that
     * reloads the order hides it; on failure it is hidden here.
     */
    private void updateWorkerStatus(String status) {
        showLoadingDialog(getString(R.string.loading));
        orderController.updateWorkerStatus(MainApplication.getContext().getString(R.string.commonUrl)
                , workOrderEntity.userId
                , ConfigDao.getInstance().getString("workerId")
                , workOrderEntity.orderNo
                , status
                , MainApplication.getContext().getString(R.string.FsUpdateWorkerStatusNew), new SimpleCallback() {
                    @Override
                    public void onCallback(Object data) {
                        if (data == null) {
                            showShortToast(getString(R.string.neterror));
                            hideLoadingDialog();
                        } else {
                            final WorkOrderEntity entity = (WorkOrderEntity) data;
                            if (entity.success) {
                                if (entity.success) {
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
     * 上传图片后提交备注描述
     *
     * @param memo
     */
    private void uploadMemo(String memo) {
        final String workerId = mConfigDao.getString("workerId");
        final String token = mConfigDao.getString("token");
        String validID = RSAUtils.getValidID(workerId, token);
        showLoadingDialog(getString(R.string.loading));
        userController.uploadImageMemo(getString(R.string.commonUrl)
                , workerId
                , memo
                , workOrderEntity.userId
                , workOrderEntity.orderNo
                , validID
                , baseUrl
                , getString(R.string.FsUpdateImageMemo), new SimpleCallback() {
                    @Override
                    public void onCallback(Object data) {
                        if (data == null) {
                            showShortToast(getString(R.string.neterror));
                        } else {
                            UserEntity entity = (UserEntity) data;
                            if (entity.success) {
                                showShortToast("上传成功");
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
     * 上传图片
     */
    private void uploadPic() {
        try {
            // This is string concatenation, not addition, so the trailing 1 becomes a literal
            // digit. For workerId "7" at the wall-clock time 1450000001234 ms the key is
            // "worker-headerpic/714500000012341.jpg".
            objectKey = "worker-headerpic/" + mConfigDao.getString("workerId") + System.currentTimeMillis() + 1 + ".jpg";
            if (!TextUtils.isEmpty(mTakePhotsPath)) {
                // bucket, keys and bucketUrl come from the getUploadKey callback. Before that
                // callback succeeds they still hold null, the upload can't start, and its URL is
                // not reported.
                AliUpload upload = new AliUpload(mContext, bucket, objectKey, mTakePhotsPath, accessKeySecret, accessKey, bucketUrl);
                upload.asyncPutObjectWithServerCallback(new SimpleCallback() {
                    @Override
                    public void onCallback(Object data) {
                        uploadHdpic();//存好之后拿照片Url上传后台
                    }
                });
            }
        } catch (Exception e) {
            // An exception from building or starting the upload is printed and swallowed, so
            // uploadHdpic is not reached for that picture.
            e.printStackTrace();
        }
    }

    /**
     * 拿上传凭证
     */
    public void getUploadKey() {
        final String userID = mConfigDao.getString("workerId");
        String token = mConfigDao.getString("token");
        String validID = RSAUtils.getValidID(userID, token);
        aliController.getUploadKey(getString(R.string.commonUrl)
                , userID
                , validID
                , getString(R.string.FsGetUploadKey), new SimpleCallback() {
                    @Override
                    public void onCallback(Object data) {
                        if (data == null) {
                            showShortToast(getString(R.string.neterror));
                        } else {
                            AliEntity entity = (AliEntity) data;
                            if (entity.success) {
                                // All four values are taken from the same response, so the upload
                                // always gets a matching key, secret, bucket and host.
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
