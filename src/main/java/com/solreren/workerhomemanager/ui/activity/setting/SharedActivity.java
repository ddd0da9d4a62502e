/*
 * Fetches share content for the stored workerId, draws a QR code from its link and lets the user
 * send that link as plain text. onCreate does all setup itself, leaving the base-class hooks
 * empty, and calls getSharedInfo at once. A successful reply stores the share info and referral
 * code, which both the QR code and the share buttons read. Each button opens the system chooser
 * with an ACTION_SEND intent. The QR bitmap is recycled in onDestroy.
 */
package com.solreren.workerhomemanager.ui.activity.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.controller.SharedController;
import com.solreren.workerhomemanager.core.callback.SimpleCallback;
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
    /**
     * Kept so onDestroy can recycle it; stays null if QR encoding throws on the first try.
     */
    Bitmap bm = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
            // Views and listeners are set up here rather than in the empty initViews, initData and
            // initOnClick overrides below.
            super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shared);
        initTopBarForLeft(getString(R.string.recommended_sharing),R.drawable.btn_back);
        orcode = (ImageView) findViewById(R.id.orcode);
        shared_sina = (LinearLayout) findViewById(R.id.shared_sina);
        shared_wechat = (LinearLayout) findViewById(R.id.shared_wechat);
        shared_wechatmoments = (LinearLayout) findViewById(R.id.shared_wechatmoments);
        shared_qq = (LinearLayout) findViewById(R.id.shared_qq);
        shared_sina.setOnClickListener(this);
        shared_wechat.setOnClickListener(this);
        shared_wechatmoments.setOnClickListener(this);
        shared_qq.setOnClickListener(this);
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
        // Plain-text send through the system chooser, so any installed app that accepts text can
        // receive it.
        Intent intent = new Intent(Intent.ACTION_SEND).setType("text/plain");
        // sharedInfo and referCode are filled only by a successful getSharedInfo reply.
        intent.putExtra(Intent.EXTRA_SUBJECT, sharedInfo.title);
        // The referral code is appended directly to the link, so share text T, link U and code C
        // give "T UC".
        intent.putExtra(Intent.EXTRA_TEXT, sharedInfo.text + " " + sharedInfo.url + referCode);
        startActivity(Intent.createChooser(intent, getString(R.string.recommended_sharing)));
    }

    /**
     * 获取分享信息
     */
    private void getSharedInfo() {
        // The loading dialog opens before the request and is closed first in the callback,
        // whatever the result.
        showLoadingDialog(getString(R.string.loading));
        sharedController.getSharedInfo(getString(R.string.commonUrl), mConfigDao.getString("workerId"),
                getString(R.string.FsGetShareInfo), new SimpleCallback() {
            @Override
            public void onCallback(Object data) {
                hideLoadingDialog();
                // A null reply counts as a network error; a reply with success false shows its own
                // error message.
                SharedEntity result = (SharedEntity) data;
                if (result == null) {
                    showShortToast(getString(R.string.neterror));
                } else if (result.success) {
                    sharedInfo = result.outDTO.shareInfo;
                    referCode = result.outDTO.referCode;
                    // Drawn only after referCode is stored, because createBitMap appends it to the
                    // link.
                    createBitMap(sharedInfo.url);
                } else {
                    showShortToast(result.getErrorMsg());
                }
            }
        });
    }

    private void createBitMap(String websiteUrl) {
        // The encoded string is the same link-plus-code that showShare sends.
        String url = websiteUrl + referCode;
        try {
            bm = BitmapUtils.CreateOrCodeBit(url, BarcodeFormat.QR_CODE);
        } catch (WriterException e) {
            // On an encoding failure bm keeps its earlier value, null on the first call, which
            // then clears the image view.
            e.printStackTrace();
        }
        orcode.setImageBitmap(bm);
    }

    @Override
    protected void onDestroy() {
        // Recycling frees the bitmap's pixel memory; nulling the field prevents a second recycle.
        if (bm != null) {
            bm.recycle();
            bm = null;
        }
        super.onDestroy();
    }
}
