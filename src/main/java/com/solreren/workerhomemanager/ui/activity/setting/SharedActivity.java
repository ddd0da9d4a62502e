package com.solreren.workerhomemanager.ui.activity.setting;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.controller.SharedController;
import com.solreren.workerhomemanager.entity.SharedEntity;
import com.solreren.workerhomemanager.ui.activity.base.BaseActivity;
import com.solreren.workerhomemanager.util.BitmapUtils;

/**
 * 分享页面
 */
public class SharedActivity extends BaseActivity {
    ImageView orcode;
    LinearLayout shared_sina, shared_wechat, shared_wechatmoments, shared_qq;
    SharedController sharedController;
    private String referCode;
    private SharedEntity sharedInfo;
    Bitmap bm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared);
        initTopBarForLeft(getString(R.string.recommended_sharing),R.drawable.btn_back);
        sharedController = new SharedController();
        getSharedInfo();

    }

    @Override
    public void onCreateMyView() {

    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {

    }

    @Override
    protected void initOnClick() {

    }

    @Override
    public void onMyClick(View v) {
        switch (v.getId()) {
            case R.id.iv_main_left:
                finish();
                break;
            case R.id.shared_sina:
                showShare("SinaWeibo", sharedInfo);
                break;
            case R.id.shared_wechat:
                showShare("Wechat", sharedInfo);
                break;
            case R.id.shared_wechatmoments:
                showShare("WechatMoments", sharedInfo);
                break;
            case R.id.shared_qq:
                showShare("QQ", sharedInfo);
                break;
            default:
                break;
        }
    }

    private void showShare(String platform, SharedEntity sharedInfo) {

    }

    /**
     * 获取分享信息
     */
    private void getSharedInfo() {
        showLoadingDialog(getString(R.string.loading));
    }

    private void createBitMap(String websiteUrl) {
        String url = websiteUrl + referCode;
        try {
            bm = BitmapUtils.CreateOrCodeBit(url, BarcodeFormat.QR_CODE);
        } catch (WriterException e) {
            e.printStackTrace();
        }
        orcode.setImageBitmap(bm);
    }

    @Override
    protected void onDestroy() {
        if (bm != null) {
            bm.recycle();
            bm = null;
        }
        super.onDestroy();
    }
}
