/*
 * Builds the personal tab fragment: a header with phone, nickname and avatar, a five-row menu, a
 * logout button, and a popup from the right top-bar icon that offers cache clearing. initData
 * reads the saved isOPen flag, fills the list and fills the header from the config store. It runs
 * again when the profile screen, started with request code 109, returns. Menu rows open screens by
 * position. Logout deletes the bitmap cache and empties the config store before going to the
 * password login screen.
 */
package com.solreren.workerhomemanager.ui.activity.setting;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.constant.Constant;
import com.solreren.workerhomemanager.controller.PictureController;
import com.solreren.workerhomemanager.core.cache.ImageDownloader;
import de.greenrobot.event.EventBus;
import com.solreren.workerhomemanager.ui.activity.base.BaseFragment;
import com.solreren.workerhomemanager.ui.activity.login.LoginWithPwdActivity;
import com.solreren.workerhomemanager.ui.activity.login.MyinfoActivity;
import com.solreren.workerhomemanager.ui.adapter.MySelfAdapter;
import com.solreren.workerhomemanager.ui.gui.CircleImageView;
import com.solreren.workerhomemanager.util.AttPathUtils;
import com.solreren.workerhomemanager.util.BitmapUtils;
import com.solreren.workerhomemanager.util.DataCleanManager;
import com.solreren.workerhomemanager.util.DisplayUtils;

import java.io.File;

/**
 * mysettingActivity
 */
public class MySettingActivity extends BaseFragment {
    TextView myself_name, myself_login;
    ListView myself_lv;
    CircleImageView myself_icon_round;
    RelativeLayout myselfinfo_rl;
    Button btn_clear;
    PictureController pictureController;
    LinearLayout _title_head;
    Button myself_setting_exitload;
    ImageView pop_bg;

    /**
     * Rebuilt on every show call, so it holds only the most recent popup.
     */
    PopupWindow popu;
    /**
     * Loaded from the config store's "isOPen" entry in initData.
     */
    boolean isOPen = false;

    @Override
    public View onCreateMyView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_my_setting, null);
        return view;
    }

    @Override
    protected void initViews(View view) {
        initTopBarForBoth(view, getString(R.string._myself), R.drawable.btn_back, null, R.drawable.setting_more);
        myself_name = (TextView) view.findViewById(R.id.myself_name);
        myself_login = (TextView) view.findViewById(R.id.myself_login);
        myself_lv = (ListView) view.findViewById(R.id.myself_lv);
        myself_icon_round = (CircleImageView) view.findViewById(R.id.myself_icon_round);
        myselfinfo_rl = (RelativeLayout) view.findViewById(R.id.myselfinfo_rl);
        _title_head = (LinearLayout) view.findViewById(R.id._title_head);
        myself_setting_exitload = (Button) view.findViewById(R.id.myself_setting_exitload);
        pop_bg = (ImageView) view.findViewById(R.id.pop_bg);
    }

    @Override
    protected void initData() {
        pictureController = new PictureController();
        isOPen = mConfigDao.getBoolean("isOPen");
        init();
        getMessage();
    }

    @Override
    protected void initOnClick() {
        myselfinfo_rl.setOnClickListener(this);
        myself_lv.setOnItemClickListener(this);
        myself_setting_exitload.setOnClickListener(this);
    }

    @Override
    public void onMyClick(View v) {
        // btn_clear lives in the popup, so its branch can fire only after show has run and
        // initData(View) has registered it.
        if (R.id.myselfinfo_rl == v.getId()) {
            Intent intent = new Intent(getActivity(), MyinfoActivity.class);
            // Request code 109 is matched in onActivityResult to reload the header once the
            // profile screen closes.
            startActivityForResult(intent, 109);
        }
        if (R.id.rl_main_bar_right == v.getId()) {
            show();
        }
        if (R.id.btn_clear == v.getId()) {
            clearCache();
        }
        if (R.id.iv_main_left == v.getId()) {
            // Posts the string "main" on the default EventBus, leaving the left icon's action to
            // whichever subscriber receives that string.
            EventBus.getDefault().post("main");
        }

        if (R.id.myself_setting_exitload == v.getId()) {
            reqLogout();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the order of R.array.myselfItems and Constant.MYSELFIMGS given to the
        // adapter in init, so reordering those arrays changes which screen each row opens.
        switch (position) {
            case 0:
                //我的钱包
                startAnimActivity(WalletActivity.class);
                break;
            case 1:
                //关于我们
                Intent intent1 = new Intent(getActivity(), AboutActivity_wen.class);
                // AboutActivity_wen builds its own URL, so this extra does not decide the page
                // shown.
                intent1.putExtra("URL", getString(R.string.commonUrl) + "eservice/index.html");
                startAnimActivity(intent1);
                break;
            case 2:
                //帮助指南
                Intent intent2 = new Intent(getActivity(), HelpActivity.class);
                intent2.putExtra("URL", getString(R.string.commonUrl) + "eservice/workerhelp.html");
                intent2.putExtra("title", "帮助指南");
                startAnimActivity(intent2);
                break;
            case 3:
                //版本号
                showShortToast("当前为最新版本");
                break;
            case 4:
                //反馈
                startAnimActivity(FeedbackActivity.class);
                break;

        }
    }

    private void init() {
        MySelfAdapter adapter = new MySelfAdapter(getResources().getStringArray(R.array.myselfItems),
                Constant.MYSELFIMGS);
        myself_lv.setAdapter(adapter);
    }

    //顶栏弹窗效果
    private void show() {
        Rect frame = new Rect();
        // 获取状态栏高度
        this.getActivity().getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // frame.top of the visible frame is the status bar height, so a 24 px bar and a 48 px
        // title give yoffset 72, just below the title.
        int statusBarHeight = frame.top;
        int yoffset = statusBarHeight + _title_head.getHeight();
        // 20 dp from the right edge, converted to pixels for the screen density.
        int xoffset = DisplayUtils.dip2px(getActivity(), 20);
        View parentView = getActivity().getLayoutInflater().inflate(R.layout.activity_container, null);
        // 一个自定义的布局，作为显示的内容
        View contentView = LayoutInflater.from(getActivity()).inflate(R.layout.activity_popupwindow, null);
        popu = new PopupWindow(contentView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // 设置背景
        popu.setBackgroundDrawable(new BitmapDrawable());
        // 点击外部消失
        popu.setOutsideTouchable(true);
        // 设置可以获得焦点
        popu.setFocusable(true);
        // The dimming image appears with the popup and is hidden again by poponDismissListener.
        pop_bg.setVisibility(View.VISIBLE);
        // 设置位置
        popu.showAtLocation(parentView, Gravity.RIGHT | Gravity.TOP, xoffset, yoffset);
        // 设置消失监听
        popu.setOnDismissListener(new poponDismissListener());
        // 设置相应的数据
        initData(contentView);
    }

    private void initData(View view) {
        btn_clear = (Button) view.findViewById(R.id.btn_clear);
        // Label carries the measured cache size, e.g. 1.5M when the folder holds about 1.6 million
        // bytes.
        btn_clear.setText("清除缓存 " + getCacheFileSize());
        btn_clear.setOnClickListener(this);
    }

    /**************
     * 弹窗消失监听器*************
     */
    class poponDismissListener implements PopupWindow.OnDismissListener {

        @Override
        public void onDismiss() {
            pop_bg.setVisibility(View.GONE);
        }
    }

    /**
     * 加载头像
     */
    private void getMessage() {
        String userPhone = mConfigDao.getString("iphone");
        if (!TextUtils.isEmpty(userPhone)) {
            myself_login.setText(userPhone);
        } else {
            myself_login.setText("未设置");
        }
        // A stored nickname that is empty or contains the text "null" is replaced by the
        // placeholder.
        if (TextUtils.isEmpty(mConfigDao.getString("nickname")) || mConfigDao.getString("nickname").contains("null")) {
            myself_name.setText("名字");
        } else {
            myself_name.setText(mConfigDao.getString("nickname"));
        }
        String localUrl = mConfigDao.getLocalUrl();
        String netPictureUrl = mConfigDao.getString("userHdpic");
        // Avatar source order: a locally saved file, then the remote picture URL, then the default
        // image.
        if (!TextUtils.isEmpty(localUrl)) {
            myself_icon_round.setImageBitmap(BitmapUtils.readBitmapFromFile(localUrl));
        } else {
            if (!TextUtils.isEmpty(netPictureUrl)) {
                Bitmap bm = pictureController.getLocCache(netPictureUrl);
                if (bm != null) {
                    // 加载本地资源文件
                    try {
                        // Sets the URL and then the cached bitmap on top; any exception falls back
                        // to the default avatar.
                        myself_icon_round.setImageUrl(netPictureUrl, ImageDownloader.getInstance().getImageLoader());
                        myself_icon_round.setImageBitmap(bm);
                    } catch (Exception e) {
                        e.printStackTrace();
                        myself_icon_round.setImageResource(R.drawable.default_avatar_big);
                    }
                } else {
                    // 加载网络资源文件
                    myself_icon_round.setDefaultImageResId(R.drawable.default_avatar_big);
                    myself_icon_round.setImageUrl(netPictureUrl, ImageDownloader.getInstance().getImageLoader());
                }
            } else {
                // With no URL, both the default and the error image point to the default avatar
                // before the empty URL is handed to the view.
                myself_icon_round.setDefaultImageResId(R.drawable.default_avatar_big);
                myself_icon_round.setErrorImageResId(R.drawable.default_avatar_big);
                myself_icon_round.setImageUrl(netPictureUrl, ImageDownloader.getInstance().getImageLoader());
            }
        }
    }

    private void clearCache() {
        // An empty folder formats as "0.0b" in getCacheFileSize (0 bytes, floored, then "b"), so
        // deletion is skipped.
        if (getCacheFileSize().equals("0.0b")) {
            showShortToast("清除成功");
            return;
        }
        // Deletes the "bitmap" folder under the internal directory, the same path that
        // getCacheFileSize measures.
        boolean flag = DataCleanManager.delAllFile(AttPathUtils.getInternalDir().getAbsoluteFile().getAbsolutePath()
                + File.separator + "bitmap");
        if (flag) {
            showShortToast("清除成功");
        } else {
            showShortToast("清除成功");
        }
    }

    private String getCacheFileSize() {
        File abFile = new File(AttPathUtils.getInternalDir().getAbsoluteFile().getAbsolutePath() + File.separator
                + "bitmap");
        String cache;
        long folderSize = DataCleanManager.getFolderSize(abFile);
        // The comparisons are strict, so exactly 1048576 bytes shows as "1024.0Kb" and exactly
        // 1024 bytes as "1024.0b".
        if (folderSize > 1024 * 1024) {
            float folderM = folderSize / 1024f / 1024f;
            // Rounds down to one decimal: 1600000 bytes is about 1.526 MB, times 10 is 15.26,
            // floored to 15, giving "1.5M".
            cache = Math.floor(folderM * 10.0) / 10.0 + "M";
        } else if (folderSize > 1024) {
            float folderK = folderSize / 1024f;
            cache = Math.floor(folderK * 10.0) / 10.0 + "Kb";
        } else {
            cache = Math.floor(folderSize * 10.0) / 10.0 + "b";
        }
        return cache;
    }

    /**
     * 请求退出登陆接口
     */
    private void reqLogout() {
        // The cache is deleted before removeAll empties the config store, and the first-start flag
        // is written back as false afterwards.
        clearCache();
        mConfigDao.removeAll();
        mConfigDao.setFirstStart(false);
        startAnimActivity(LoginWithPwdActivity.class);
        // CLEAR_TOP with SINGLE_TOP reuses a login activity already in the task and drops the
        // screens above it; finishing the host then removes this screen.
        Intent intent = new Intent(mContext, LoginWithPwdActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        startAnimActivity(intent);
        getActivity().finish();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Reloads the flag, the list and the header whatever resultCode is.
        if (109 == requestCode) {
            initData();
        }
    }
}
