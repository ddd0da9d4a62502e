/*
 * Shows and edits a worker's profile as a list whose row texts live in myinfoDescs. initData asks
 * the server for the profile with getUserInfo, which copies every field into mConfigDao, and
 * initListData then reads them back into the submit fields and the row texts. Row taps open child
 * screens or action sheets; their results, matched on the result code, change the fields locally
 * until the top-bar submit sends them all with updateWorker and reloads. Avatar changes compress
 * the picked image, upload it to OSS with the keys fetched by getUploadKey, and then report the
 * resulting URL with uploadHdpic.
 */
package com.solreren.workerhomemanager.ui.activity.login;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.solreren.workerhomemanager.MainApplication;
import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.controller.AliController;
import com.solreren.workerhomemanager.controller.TakePhotoController;
import com.solreren.workerhomemanager.controller.UserController;
import com.solreren.workerhomemanager.core.ali.AliUpload;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;
import com.solreren.workerhomemanager.entity.AliEntity;
import com.solreren.workerhomemanager.entity.UserEntity;
import com.solreren.workerhomemanager.ui.activity.base.BaseActivity;
import com.solreren.workerhomemanager.ui.activity.setting.user.IndustryActivity;
import com.solreren.workerhomemanager.ui.activity.setting.user.ProfilesActivity;
import com.solreren.workerhomemanager.ui.activity.setting.user.UpdateAddressActivity;
import com.solreren.workerhomemanager.ui.activity.setting.user.UpdateBankActivity;
import com.solreren.workerhomemanager.ui.activity.setting.user.UpdateIdNoActivity;
import com.solreren.workerhomemanager.ui.activity.setting.user.UpdateNickActivity;
import com.solreren.workerhomemanager.ui.adapter.MyInfoAdapter;
import com.solreren.workerhomemanager.ui.gui.ActionSheet;
import com.solreren.workerhomemanager.ui.gui.camera.CameraActivity;
import com.solreren.workerhomemanager.util.AppUtil;
import com.solreren.workerhomemanager.util.BitmapUtils;
import com.solreren.workerhomemanager.util.FileUtil;
import com.solreren.workerhomemanager.util.RSAUtils;

import java.io.File;

/**
 * 个人资料页
 */
public class MyinfoActivity extends BaseActivity {

    public static final String TAG = "MyinfoActivity";

    /**
     * Bound to a new MyInfoAdapter in onStart; taps on its rows are handled by onItemClick by
     * position.
     */
    ListView myInfo_lv;

    /** 个人资料信息描述 */
    private String[] myinfoDescs = {
            "未设置", "未设置", "未设置", "未设置", "未设置", "未设置",
            "未设置", "未设置"
    };
    /**
     * Recreated by initListView on every onStart over the same myinfoDescs array. Other code edits
     * slots of that array in place and then calls notifyDataSetChanged to redraw. Slot k holds the
     * text for list position k + 1 as dispatched in onItemClick, e.g. slot 3 for the area row at
     * position 4; position 0 is the avatar row.
     */
    private MyInfoAdapter myInfoAdapter;


    /**
     * Both sheet builders are created on first use by showActionSheet and showSexDialog, reused on
     * later taps, and dropped in onDestroy.
     */
    private ActionSheet.Builder mSheetBuilderCamera;
    private ActionSheet.Builder mSheetBuilderSex;
    /**
     * Turns a gallery Uri into a file path in onActivityResult.
     */
    private TakePhotoController mPhotoController;

    /**
     * Read from mConfigDao in initData and passed to updateWorker on submit.
     */
    private String token;

    //当前点击照相后的图片路径
    private String mTakePhotsPath;

    /**
     * Sends the profile fetch, the submit and the avatar-URL report.
     */
    private UserController userController;
    private UserEntity user;

    /**
     * Set from stored data by initListData or from the sex sheet, and submitted as it stands.
     */
    private String gender;

    /**
     * bucket, bucketUrl, accessKey and accessKeySecret are filled only by a successful
     * getUploadKey reply; they feed both AliUpload and the avatar URL.
     */
    private String bucket;

    /**
     * surName and givenname are loaded by initListData or replaced by result 102 and are submitted
     * separately; name is only their concatenation for slot 0.
     */
    private String givenname;

    /**
     * Only its addressInfo is set in this class; the whole entity is passed to updateWorker on
     * submit.
     */
    private UserEntity address;

    private String name;

    private String surName;

    private String addressInfo;

    private String bucketUrl;

    /**
     * Storage key of the latest avatar upload, regenerated by every uploadPic call.
     */
    private String objectKey;

    /**
     * Fetches the upload credentials in getUploadKey.
     */
    private AliController aliController;

    private String accessKey;

    private String accessKeySecret;

    private String userSign;

    private String idNo;

    private String bankNo;

    private String bankCode;

    /**
     * Public URL of the latest avatar, built right after uploadPic returns and sent by uploadHdpic
     * once the upload callback runs.
     */
    private String baseUrl;
    /**
     * Text for slot 6: 已设置 once a first skill category is stored, otherwise 未设置.
     */
    private String categoryName = "未设置";

    private UserEntity skill_1;
    private UserEntity skill_2;
    private UserEntity skill_3;

    /**
     * workerId from mConfigDao; identifies the worker in getUserInfo and in the submit.
     */
    private String userID;

    @Override
    public void onCreateMyView() {
        setContentView(R.layout.activity_myinfo);
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on each start, including every return from a child screen, so the adapter is
        // recreated each time over the current myinfoDescs.
        showLoadingAndInitList();
    }

    @Override
    protected void initViews() {
        // Left side is the back icon handled in onClick (iv_main_left); right side is the submit
        // text whose bar (rl_main_bar_right) triggers updateWorker in onMyClick.
        initTopBarForBoth(getString(R.string.myinfos),
                R.drawable.btn_back, getString(R.string._submit), -1);

        myInfo_lv = (ListView) findViewById(R.id.myInfo_lv);
    }

    @Override
    protected void initData() {
        address = new UserEntity();
        user = new UserEntity();
        mPhotoController = new TakePhotoController();
        userController = new UserController();
        aliController = new AliController();
        userID = mConfigDao.getString("workerId");
        token = mConfigDao.getString("token");

        // The success path of this fetch fills mConfigDao and then refreshes the rows through
        // initListData.
        getUserInfo();
        // 获取oss上传密钥
        getUploadKey();
    }

    @Override
    protected void initOnClick() {
        myInfo_lv.setOnItemClickListener(this);
    }

    @Override
    public void onClick(View v) {

        // The back icon returns RESULT_OK and finishes; control still falls through to onMyClick,
        // whose switch has no case for this id, so nothing more happens.
        if (v.getId() == R.id.iv_main_left) {
            setResult(RESULT_OK);
            finish();
        }

        // Any exception from onMyClick is caught here and sent to the remote log instead of
        // reaching the framework.
        try {
            onMyClick(v);
        } catch (Exception e) {
            e.printStackTrace();
            // The log is keyed by the stored userId (not workerId), unless it equals the fixed
            // string compared here, in which case the device IMEI is used.
            String userID = "9999999999".equals(mConfigDao.getString("userId"))
                    ? AppUtil.getIMEI() : mConfigDao.getString("userId");
            StringBuffer sb = new StringBuffer();
            // The logged text is the running activity's name, then " message:", then the exception
            // message.
            sb = sb.append(getRunningActivityName()).append(" message:").append(e.getMessage());
            MainApplication.getLogController().doLog(
                    getString(R.string.commonUrl),
                    userID,
                    sb.toString(),
                    getString(R.string.FsDoUserLog));
        }
    }

    @Override
    public void onMyClick(View v) {

        switch (v.getId()) {
            case R.id.rl_main_bar_right:
                // The callback below hides this dialog in every branch.
                showLoadingDialog(getResources().getString(R.string.loading));
                // Sends the fields as they stand now: the stored values loaded by initListData, or
                // the edits returned since (bankCode by 105, userSign by 107, address.addressInfo by
                // 103).
                userController.updateWorker(getString(R.string.commonUrl), userID,
                        token, surName, givenname, gender, bankNo, bankCode, idNo, userSign, address,
                        getString(R.string.FsUpdateCustomerInfo), new SimpleCallback() {
                            @Override
                            public void onCallback(Object data) {
                                // A null reply shows the network error and closes the screen.
                                if (data == null) {
                                    showShortToast(getResources().getString(R.string.neterror));
                                    hideLoadingDialog();
                                    finish();
                                } else {
                                    UserEntity user = (UserEntity) data;
                                    // On success the profile is fetched again so rows and fields
                                    // match what the server stored, and userType is recorded as 1.
                                    if (user.success) {
                                        getUserInfo();
                                        mConfigDao.putString("userType", "1");
                                    } else {
                                        showShortToast(user.getErrorMsg());
                                    }
                                }
                                hideLoadingDialog();
                            }
                        });
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Request codes matter only to the avatar branches; onActivityResult tells the child
        // screens apart by their result code, so each screen's result code must equal the number
        // used here.
        switch (position) {
            //  资料头像
            case 0:
                showActionSheet();
                break;
            // 资料昵称
            case 1:
                Intent intent1 = new Intent(this, UpdateNickActivity.class);
                startActivityForResult(intent1, 102);
                break;
            // 资料性别
            case 2:
                showSexDialog();
                break;
            // 资料手机号码
            case 3:
                // The phone row is read-only; its slot is filled only from the stored iphone
                // value.
                showShortToast("手机号码不可修改");
                break;
            // 资料所在地区
            case 4:
                Intent intent4 = new Intent(this, UpdateAddressActivity.class);
                startActivityForResult(intent4, 103);
                break;
            // 资料身份证号
            case 5:
                Intent intent5 = new Intent(this, UpdateIdNoActivity.class);
                startActivityForResult(intent5, 106);
                break;

            // 资料银行卡号
            case 6:
                Intent intent6 = new Intent(this, UpdateBankActivity.class);
                startActivityForResult(intent6, 105);
                break;
            // 行业类别
            case 7:
                Intent intent7 = new Intent(this, IndustryActivity.class);
                // The industry screen edits skills itself; its result 108 only triggers a reload
                // from the server.
                startActivityForResult(intent7, 108);
                break;
            // 个人简介
            case 8:
                Intent intent8 = new Intent(this, ProfilesActivity.class);
                startActivityForResult(intent8, 107);
                break;
        }
    }

    // 获取用户信息
    private void getUserInfo() {
        String validID = "12123123123";
        String accessFlg = "1";

        userController.getWorkerInfo(getString(R.string.commonUrl), userID,
                validID, accessFlg, getString(R.string.FsGetCustomerInfo), new SimpleCallback() {
                    @Override
                    public void onCallback(Object data) {
                        // On a null reply the screen shows the network error and finishes;
                        // hideLoadingDialog then runs a second time below.
                        if (data == null) {
                            showShortToast(getResources().getString(R.string.neterror));
                            hideLoadingDialog();
                            finish();
                        } else {
                            UserEntity user = (UserEntity) data;
                            if (user.success) {
                                // Every profile field is copied into mConfigDao first, because
                                // initListData reads only from there, not from this reply.
                                mConfigDao.putString("surName", user.outDTO.surname);
                                mConfigDao.putString("givenname", user.outDTO.givenName);
                                mConfigDao.putString("gender", user.outDTO.gender);
                                // nickname joins surname and given name with no separator, e.g.
                                // "Li" and "Ming" give "LiMing".
                                mConfigDao.putString("nickname", user.outDTO.surname + user.outDTO.givenName);

                                mConfigDao.putString("addressInfo", user.outDTO.userAddress.addressInfo);
                                mConfigDao.putString("bankCode", user.outDTO.bankCode);
                                mConfigDao.putString("bankName", user.outDTO.bankName);
                                mConfigDao.putString("bankcard", user.outDTO.bankNo);
                                mConfigDao.putString("idNo", user.outDTO.idNo);
                                mConfigDao.putString("userHdpic", user.outDTO.userHdpic);
                                categoryName = "未设置";
                                // 清除上次加载的技能，避免技能减少后仍写回旧数据
                                skill_1 = null;
                                skill_2 = null;
                                skill_3 = null;
                                // Stored skill keys follow the reply's list up to three entries:
                                // for a list of size n from 0 to 3, slots 1 to n are written below
                                // and slots n + 1 to 3 are removed here, e.g. two skills write the
                                // _1 and _2 keys and remove all six _3 keys.
                                if (user.outDTO.skillInfo.size() < 1) {
                                    mConfigDao.remove("categoryId_1");
                                    mConfigDao.remove("categoryName_1");
                                    mConfigDao.remove("certificateUrl_1");
                                    mConfigDao.remove("keyWords_1");
                                    mConfigDao.remove("skillLevel_1");
                                    mConfigDao.remove("skillYears_1");
                                    mConfigDao.remove("categoryId_2");
                                    mConfigDao.remove("categoryName_2");
                                    mConfigDao.remove("certificateUrl_2");
                                    mConfigDao.remove("keyWords_2");
                                    mConfigDao.remove("skillLevel_2");
                                    mConfigDao.remove("skillYears_2");
                                    mConfigDao.remove("categoryId_3");
                                    mConfigDao.remove("categoryName_3");
                                    mConfigDao.remove("certificateUrl_3");
                                    mConfigDao.remove("keyWords_3");
                                    mConfigDao.remove("skillLevel_3");
                                    mConfigDao.remove("skillYears_3");
                                } else if (user.outDTO.skillInfo.size() < 2) {
                                    skill_1 = user.outDTO.skillInfo.get(0);
                                    mConfigDao.remove("categoryId_2");
                                    mConfigDao.remove("categoryName_2");
                                    mConfigDao.remove("certificateUrl_2");
                                    mConfigDao.remove("keyWords_2");
                                    mConfigDao.remove("skillLevel_2");
                                    mConfigDao.remove("skillYears_2");
                                    mConfigDao.remove("categoryId_3");
                                    mConfigDao.remove("categoryName_3");
                                    mConfigDao.remove("certificateUrl_3");
                                    mConfigDao.remove("keyWords_3");
                                    mConfigDao.remove("skillLevel_3");
                                    mConfigDao.remove("skillYears_3");
                                } else if (user.outDTO.skillInfo.size() < 3) {
                                    skill_1 = user.outDTO.skillInfo.get(0);
                                    skill_2 = user.outDTO.skillInfo.get(1);
                                    mConfigDao.remove("categoryId_3");
                                    mConfigDao.remove("categoryName_3");
                                    mConfigDao.remove("certificateUrl_3");
                                    mConfigDao.remove("keyWords_3");
                                    mConfigDao.remove("skillLevel_3");
                                    mConfigDao.remove("skillYears_3");
                                } else if (user.outDTO.skillInfo.size() < 4) {
                                    skill_1 = user.outDTO.skillInfo.get(0);
                                    skill_2 = user.outDTO.skillInfo.get(1);
                                    skill_3 = user.outDTO.skillInfo.get(2);
                                }
                                // Each present skill writes the same six keys, suffixed with its
                                // slot number.
                                if (skill_1 != null) {
                                    mConfigDao.putString("categoryId_1", skill_1.categoryId);
                                    mConfigDao.putString("categoryName_1", skill_1.categoryName);
                                    mConfigDao.putString("certificateUrl_1", skill_1.certificateUrl);
                                    mConfigDao.putString("keyWords_1", skill_1.keyWords);
                                    mConfigDao.putString("skillLevel_1", skill_1.skillLevel);
                                    mConfigDao.putString("skillYears_1", skill_1.skillYears);
                                }

                                if (skill_2 != null) {
                                    mConfigDao.putString("categoryId_2", skill_2.categoryId);
                                    mConfigDao.putString("categoryName_2", skill_2.categoryName);
                                    mConfigDao.putString("certificateUrl_2", skill_2.certificateUrl);
                                    mConfigDao.putString("keyWords_2", skill_2.keyWords);
                                    mConfigDao.putString("skillLevel_2", skill_2.skillLevel);
                                    mConfigDao.putString("skillYears_2", skill_2.skillYears);
                                }

                                if (skill_3 != null) {
                                    mConfigDao.putString("categoryId_3", skill_3.categoryId);
                                    mConfigDao.putString("categoryName_3", skill_3.categoryName);
                                    mConfigDao.putString("certificateUrl_3", skill_3.certificateUrl);
                                    mConfigDao.putString("keyWords_3", skill_3.keyWords);
                                    mConfigDao.putString("skillLevel_3", skill_3.skillLevel);
                                    mConfigDao.putString("skillYears_3", skill_3.skillYears);
                                }
                                mConfigDao.putString("userSign", user.outDTO.userSign);
                                // Rows and fields are refreshed only on success; a failed reply
                                // shows its error and leaves the previous texts.
                                initListData();

                            } else {
                                showShortToast(user.getErrorMsg());
                            }
                        }
                        // Runs after either branch, so each reply closes the dialog.
                        hideLoadingDialog();
                    }
                });
    }

    /**
     * Refills the list from mConfigDao and also reloads surName, givenname, gender, the address,
     * idNo, bankNo, bankCode and userSign. Any call therefore replaces edits from child activities
     * that were not yet submitted. Slots are overwritten only when the stored value is non-empty,
     * so an emptied value keeps the previous text.
     */
    private void initListData() {

        surName = mConfigDao.getString("surName");
        givenname = mConfigDao.getString("givenname");
        // name only feeds slot 0; the submit sends surName and givenname themselves.
        name = surName + givenname;
        if (!TextUtils.isEmpty(name)) {
            myinfoDescs[0] = name;
        }
        gender = mConfigDao.getString("gender");
        if (!TextUtils.isEmpty(gender)) {
            myinfoDescs[1] = gender;
        }
        // The phone slot is assigned without the empty check the other slots use, so whatever is
        // stored is shown.
        myinfoDescs[2] = mConfigDao.getString("iphone");

        addressInfo = mConfigDao.getString("addressInfo");
        // The submit sends this entity; the row itself shows only 已设置, not the address text.
        address.addressInfo = addressInfo;
        if (!TextUtils.isEmpty(addressInfo)) {
            myinfoDescs[3] = "已设置";
        }

        idNo = mConfigDao.getString("idNo");
        if (!TextUtils.isEmpty(idNo)) {
            myinfoDescs[4] = idNo;
        }

        bankNo = mConfigDao.getString("bankcard");
        // bankCode is kept for the submit but not shown; only the card number appears in slot 5.
        bankCode = mConfigDao.getString("bankCode");
        if (!TextUtils.isEmpty(bankNo)) {
            myinfoDescs[5] = bankNo;
        }

        // Slot 6 depends only on whether a first skill category name is stored, e.g. one stored
        // skill gives 已设置 and none gives 未设置.
        categoryName = "未设置";
        if (!TextUtils.isEmpty(mConfigDao.getString("categoryName_1"))) {
            categoryName = "已设置";
        }
        myinfoDescs[6] = categoryName;

        // The profile text itself is not shown; slot 7 only marks it as set.
        userSign = mConfigDao.getString("userSign");
        if (!TextUtils.isEmpty(userSign)) {
            myinfoDescs[7] = "已设置";
        }

        // Redraws the rows from the slots just updated.
        myInfoAdapter.notifyDataSetChanged();

    }

    // 初始化listview数据
    private void initListView() {
        showLoadingDialog(null);
        // 绑定适配器
        myInfoAdapter = new MyInfoAdapter(
                getResources().getStringArray(R.array.myinfoTitles), myinfoDescs, mConfigDao);
        myInfo_lv.setAdapter(myInfoAdapter);
        // Hidden again right after binding, since nothing here waits on the network.
        hideLoadingDialog();
    }

    // 显示拍照弹窗口
    private void showActionSheet() {
        // Built once and reused; mSheetListener handles the two choices.
        if (null == mSheetBuilderCamera) {
            mSheetBuilderCamera = ActionSheet.createBuilder(this, getSupportFragmentManager())
                    .setCancelButtonTitle("取消")
                    .setOtherButtonTitles("拍照", "手机相册")
                    .setCancelableOnTouchOutside(true).setListener(mSheetListener);
        }
        mSheetBuilderCamera.show();
    }

    // 照相弹出框
    private ActionSheet.ActionSheetListener mSheetListener = new ActionSheet.ActionSheetListener() {
        @Override
        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
        }

        @Override
        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
            // Index 0 is 拍照 (camera) and 1 is 手机相册 (gallery), in the order passed to
            // setOtherButtonTitles.
            switch (index) {
                case 0:
                    try {
                        Intent intent = new Intent(mContext, CameraActivity.class);
                        startActivityForResult(intent, 100);
                        // The path is set just after launching the camera but is read only when
                        // its result arrives, so it is ready in time. Both branches point
                        // mTakePhotsPath at the avatar cache location that the compressed image is
                        // written to and uploaded from.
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
                        Intent innerIntent = new Intent(Intent.ACTION_PICK); // 调用android的图库
                        innerIntent.setType("image/*");
                        // A chooser without a title wraps the pick intent; the chosen image comes
                        // back under request 101.
                        Intent wrapperIntent = Intent.createChooser(
                                innerIntent, null);
                        startActivityForResult(wrapperIntent, 101);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }
    };

    // 显示性别弹窗口
    private void showSexDialog() {
        if (null == mSheetBuilderSex) {
            mSheetBuilderSex = ActionSheet.createBuilder(this, getSupportFragmentManager())
                    .setCancelButtonTitle("取消")
                    .setOtherButtonTitles("男", "女")
                    .setCancelableOnTouchOutside(true).setListener(new ActionSheet.ActionSheetListener() {
                        // Holds the last choice; the listener lives as long as the reused builder.
                        String selectSex;

                        @Override
                        public void onDismiss(ActionSheet actionSheet, boolean isCancel) {
                        }

                        @Override
                        public void onOtherButtonClick(ActionSheet actionSheet, int index) {
                            // With the two buttons given above, index 0 means 男 and 1 means 女.
                            switch (index) {
                                case 0:
                                    selectSex = "男";
                                    break;
                                case 1:
                                    selectSex = "女";
                                    break;
                            }
                            // The choice changes only the local slot and field; it reaches the
                            // server only on submit.
                            myinfoDescs[1] = selectSex;
                            gender = selectSex;
                            myInfoAdapter.notifyDataSetChanged();
                        }
                    });
        }
        mSheetBuilderSex.show();
    }

    // 显示加载框并初始化列表
    private void showLoadingAndInitList() {
        // initListView hides the dialog again as soon as the adapter is bound.
        showLoadingDialog(getResources().getString(R.string.loading));
        initListView();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled results stop here, before the result-code switch below.
        if (RESULT_CANCELED == resultCode) {
            return;
        }
        // Only the gallery reply is taken on RESULT_OK; the other screens are matched by their own
        // result codes below.
        if (resultCode == RESULT_OK) {
            if (requestCode == 101) {  // 调用手机相册
                if (data == null) {
                    return;
                }
                try {
                    Uri currUri = data.getData();
                    // The picked image is resolved to a file and compressed; a null bitmap means
                    // it could not be read, and nothing is uploaded.
                    String srcPath = mPhotoController.getFilePathFromUri(currUri, this);
                    Bitmap bmp = BitmapUtils.compressImageFromFile(srcPath);
                    if (bmp == null) {
                        return;
                    }
                    // The compressed copy is written to mTakePhotsPath, shown at once in the list
                    // and recorded as the local avatar; that file is what uploadPic sends.
                    BitmapUtils.compressBmpToFile(bmp, mTakePhotsPath);
                    myInfoAdapter.setBitmapIcon(bmp);
                    mConfigDao.setLocalUrl(mTakePhotsPath);
                    uploadPic();
                    // Uses the objectKey just set by uploadPic, with bucket and bucketUrl forming
                    // the host. bucket and bucketUrl stay null until getUploadKey succeeds, and
                    // then the string holds "null"; the upload then can't start, so uploadPic's
                    // callback never sends it.
                    baseUrl = "http://" + bucket + "." + bucketUrl + "/" + objectKey;
                    // userHdpic is overwritten with the new URL before the upload has finished.
                    mConfigDao.putString("userHdpic", baseUrl);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Dispatches on resultCode, not requestCode: each child screen must finish with its case
        // number (e.g. the bank screen with 105) for its data to be applied. RESULT_OK matches no
        // case here.
        switch (resultCode) {
            case 100:
                // The camera screen must answer request 100 with result code 100 and the captured
                // file's path in the extra "path".
                if (requestCode == 100 && data != null) {
                    String path = data.getStringExtra("path");
                    // 图片文件落地转码操作压缩图片
                    Bitmap bmp = BitmapUtils.compressImageFromFile(path);
                    if (bmp != null) {
                        BitmapUtils.compressBmpToFile(bmp, mTakePhotsPath);
                        myInfoAdapter.setBitmapIcon(bmp);
                        mConfigDao.setLocalUrl(mTakePhotsPath);
                        uploadPic();
                        // Same URL rule as the gallery branch.
                        baseUrl = "http://" + bucket + "." + bucketUrl + "/" + objectKey;
                        mConfigDao.putString("userHdpic", baseUrl);
                    }
                }
                break;
            case 102:
                // Result 102 carries surname and givenname; slot 0 shows them joined, e.g. "Li"
                // and "Ming" give "LiMing".
                name = data.getStringExtra("surname") + data.getStringExtra("givenname");
                surName = data.getStringExtra("surname");
                givenname = data.getStringExtra("givenname");
                myinfoDescs[0] = name;
                myInfoAdapter.notifyDataSetChanged();
                break;
            case 103:
                // The entity sent on submit gets the addressInfo extra, while the addressInfo
                // field gets addressStreet.
                address.addressInfo = data.getStringExtra("addressInfo");
                addressInfo = data.getStringExtra("addressStreet");
                myinfoDescs[3] = "已设置";
                myInfoAdapter.notifyDataSetChanged();
                break;
            case 105:
                // The card number is shown in slot 5 and, with bankCode, sent on submit.
                bankNo = data.getStringExtra("bankcard");
                bankCode = data.getStringExtra("bankCode");
                myinfoDescs[5] = bankNo;
                myInfoAdapter.notifyDataSetChanged();
                break;
            case 106:
                idNo = data.getStringExtra("idNo");
                myinfoDescs[4] = idNo;
                myInfoAdapter.notifyDataSetChanged();
                break;
            case 107:
                userSign = data.getStringExtra("userSign");
                myinfoDescs[7] = "已设置";
                myInfoAdapter.notifyDataSetChanged();
                break;
            case 108:
                // Skills are not held in fields here, so result 108 reloads the whole profile from
                // the server.
                getUserInfo();
                break;
        }
    }

    /**
     * Reports baseUrl to the server as the new avatar, with a validID that RSAUtils derives from
     * workerId and token. Only a null reply is shown to the user; a success or failure reply shows
     * nothing.
     */
    private void uploadHdpic() {
        String userID = mConfigDao.getString("workerId");
        String token = mConfigDao.getString("token");
        String validID = RSAUtils.getValidID(userID, token);
        userController.uploadHdpic(getString(R.string.commonUrl), userID, validID,
                baseUrl, getString(R.string.FsUploadHdpic), new SimpleCallback() {
                    @Override
                    public void onCallback(Object data) {
                        if (data == null) {
                            showShortToast(getString(R.string.neterror));
                        } else {
                            UserEntity ue = (UserEntity) data;
                            if (ue.success) {
                            }
                        }
                    }
                });
    }

    /**
     * Starts the avatar upload of mTakePhotsPath to objectKey in the bucket, using the keys from
     * getUploadKey. With an empty local path it only renews objectKey. Setup exceptions are
     * printed and swallowed, and the caller still builds the URL afterwards.
     */
    private void uploadPic() {

        try {
            // Key is "worker-headerpic/" + workerId + the wall-clock time in milliseconds +
            // "1.jpg", with no separator. For example workerId "42" at 1450000001234 ms gives
            // "worker-headerpic/4214500000012341.jpg".
            objectKey = "worker-headerpic/" +
                    mConfigDao.getString("workerId") +
                    System.currentTimeMillis() + "1.jpg";
            if (!TextUtils.isEmpty(mTakePhotsPath)) {
                AliUpload mUpload = new AliUpload(mContext,
                        bucket,
                        objectKey,
                        mTakePhotsPath,
                        accessKeySecret,
                        accessKey,
                        bucketUrl);
                // The upload runs asynchronously, so this returns before the object exists; the
                // URL the caller builds is sent, and the data reloaded, once it is stored.
                mUpload.asyncPutObjectWithServerCallback(new SimpleCallback() {
                    @Override
                    public void onCallback(Object data) {
                        // The reply data is not inspected: whenever this callback runs, the URL is
                        // reported and the profile is reloaded.
                        uploadHdpic();
                        getUserInfo();
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    // 上传图片前获取密钥
    public void getUploadKey() {
        // Called from initData; the credentials it stores are needed by every later avatar upload.
        // A null or failed reply leaves them unset, and only the null case shows a toast.
        String userID = mConfigDao.getString("workerId");
        String token = mConfigDao.getString("token");
        String validID = RSAUtils.getValidID(userID, token);

        aliController.getUploadKey(getString(R.string.commonUrl), userID,
                validID, getString(R.string.FsGetUploadKey),
                new SimpleCallback() {
                    @Override
                    public void onCallback(Object data) {
                        if (data == null) {
                            showShortToast(getString(R.string.neterror));
                        } else {
                            AliEntity e = (AliEntity) data;
                            if (e.success) {
                                // All four values are replaced together, and only on success.
                                accessKey = e.outDTO.accessKey;
                                accessKeySecret = e.outDTO.accessKeySecret;
                                bucket = e.outDTO.bucket;
                                bucketUrl = e.outDTO.bucketUrl;
                            }
                        }
                    }
                });
    }

    @Override
    protected void onDestroy() {
        // Releases the cached sheet builders and the photo and user controllers before the base
        // teardown.
        if (mSheetBuilderCamera != null) {
            mSheetBuilderCamera = null;
        }
        if (mSheetBuilderSex != null) {
            mSheetBuilderSex = null;
        }
        mPhotoController = null;
        userController = null;
        super.onDestroy();
    }
}
