/*
 * Builds a user settings tab: a header with the stored phone, nickname and avatar, and a list
 * whose rows open the wallet, about and help screens or show toasts. initViews binds the widgets
 * and initData fills them, so the views must already be found when initData runs. All user data is
 * read through mConfigDao from BaseFragment. A logout helper empties the bitmap cache folder,
 * wipes the stored config and opens the password login screen.
 */
package com.solreren.workerhomemanager.ui.activity.setting.user;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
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
import com.solreren.workerhomemanager.ui.activity.setting.AboutActivity;
import com.solreren.workerhomemanager.ui.activity.setting.HelpActivity;
import com.solreren.workerhomemanager.ui.activity.setting.WalletActivity;
import com.solreren.workerhomemanager.ui.adapter.MySelfAdapter;
import com.solreren.workerhomemanager.ui.gui.CircleImageView;
import com.solreren.workerhomemanager.util.AttPathUtils;
import com.solreren.workerhomemanager.util.BitmapUtils;
import com.solreren.workerhomemanager.util.DataCleanManager;

import java.io.File;

public class MySettingFragment extends BaseFragment {
    /**
     * Used only to look up a locally cached copy of the avatar by its network URL.
     */
    PictureController pictureController;
    TextView myself_name;
    TextView myself_login;
    ListView myself_lv;
    CircleImageView myself_icon_round;
    RelativeLayout myselfinfo_rl;
    Button myself_setting_exitload;

    @Override
    public View onCreateMyView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.activity_my_setting, null);
        return view;
    }

    @Override
    protected void initViews(View view) {
        initTopBarForBoth(view, getString(R.string._myself), R.drawable.btn_back, "", -1);
        myself_name = (TextView) view.findViewById(R.id.myself_name);
        myself_login = (TextView) view.findViewById(R.id.myself_login);
        myself_lv = (ListView) view.findViewById(R.id.myself_lv);
        myself_icon_round = (CircleImageView) view.findViewById(R.id.myself_icon_round);
        myselfinfo_rl = (RelativeLayout) view.findViewById(R.id.myselfinfo_rl);
        myself_setting_exitload = (Button) view.findViewById(R.id.myself_setting_exitload);
    }

    @Override
    protected void initData() {
        pictureController = new PictureController();
        init();
        getMessage();
    }

    @Override
    protected void initOnClick() {
        myselfinfo_rl.setOnClickListener(this);
        myself_lv.setOnItemClickListener(this);
    }

    @Override
    public void onMyClick(View view) {
        // The check is by reference: only the header layout opens MyinfoActivity, and any other
        // clicked view posts the plain string event "main" on the default EventBus.
        if (myselfinfo_rl == view) {
            startAnimActivity(MyinfoActivity.class);
        } else {
            EventBus.getDefault().post("main");
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions follow the row order built in init, so reordering R.array.myselfItems changes
        // which screen a row opens. Rows 3 to 5 only show a toast, and any later row shows "1".
        switch (position) {
            case 0:
                startAnimActivity(WalletActivity.class);
                break;
            case 1:
                startAnimActivity(AboutActivity.class);
                break;
            case 2:
                startAnimActivity(HelpActivity.class);
                break;
            case 3:
                showShortToast("当前为最新版本");
                break;
            case 4:
                showShortToast("敬请期待");
                break;
            case 5:
                showShortToast("敬请期待");
                break;
            default:
                showShortToast("1");
                break;
        }
    }

    private void init() {
        // Row titles come from R.array.myselfItems and icons from Constant.MYSELFIMGS, and
        // onItemClick depends on this order.
        MySelfAdapter adapter = new MySelfAdapter(getResources().getStringArray(R.array.myselfItems), Constant.MYSELFIMGS);
        myself_lv.setAdapter(adapter);
    }

    private void getMessage() {

        // A stored workerId of exactly "9999999999" shows the login prompt and the default avatar,
        // and leaves the name text as inflated.
        if (mConfigDao.getString("workerId").equals("9999999999")) {
            myself_login.setText("请登录");
            myself_icon_round.setImageResource(R.drawable.default_avatar_big);
        } else {
            // A missing phone shows "未设置", and a nickname stored as "未设置" is shown as "名字".
            String userPhone = mConfigDao.getString("iphone");
            if (!TextUtils.isEmpty(userPhone)) {
                myself_login.setText(userPhone);
            } else {
                myself_login.setText("未设置");
            }
            if (mConfigDao.getString("nickname").equals("未设置")) {
                myself_name.setText("名字");
            } else {
                myself_name.setText(mConfigDao.getString("nickname"));
            }


            // Avatar priority: a non-empty local file path first, then the "userHdpic" URL, then
            // the default image.
            String localUrl = mConfigDao.getLocalUrl();
            String netPictureUrl = mConfigDao.getString("userHdpic");

            if (!TextUtils.isEmpty(localUrl)) {
                myself_icon_round.setImageBitmap(BitmapUtils.readBitmapFromFile(localUrl));
            } else if (!TextUtils.isEmpty(netPictureUrl)) {
                // When a cached bitmap exists, the URL is still bound and the bitmap is set right
                // after so it shows at once. If either call throws, the default avatar is used.
                Bitmap bm = pictureController.getLocCache(netPictureUrl);
                if (bm != null) {
                    try {
                        myself_icon_round.setImageUrl(netPictureUrl, ImageDownloader.getInstance().getImageLoader());
                        myself_icon_round.setImageBitmap(bm);
                    } catch (Exception e) {
                        e.printStackTrace();
                        myself_icon_round.setImageResource(R.drawable.default_avatar_big);
                    }

                } else {
                    myself_icon_round.setDefaultImageResId(R.drawable.default_avatar_big);
                    myself_icon_round.setImageUrl(netPictureUrl, ImageDownloader.getInstance().getImageLoader());
                }
            } else {
                // With neither a path nor a URL, both the default and the error image are the
                // default avatar before setImageUrl gets the empty value.
                myself_icon_round.setDefaultImageResId(R.drawable.default_avatar_big);
                myself_icon_round.setErrorImageResId(R.drawable.default_avatar_big);
                myself_icon_round.setImageUrl(netPictureUrl, ImageDownloader.getInstance().getImageLoader());
            }
        }
    }

    private void clearCache() {
        // "0.0b" is what getCacheFileSize returns for zero bytes, so nothing is deleted then.
        // Otherwise the whole bitmap folder is deleted.
        if (getCacheFileSize().equals("0.0b")) {
            showShortToast("清除成功");
        } else {
            boolean flag = DataCleanManager
                    .delAllFile(AttPathUtils.getInternalDir().getAbsoluteFile()
                            .getAbsolutePath() + File.separator + "bitmap");
            if (flag) {
                showShortToast("清除成功");
            } else {
                showShortToast("清除成功");
            }
        }
    }

    //获取缓存大小
    private String getCacheFileSize() {
        // Rounds down to one decimal with strict thresholds. 1,572,864 bytes is 1.5 MiB, and
        // floor(15.0)/10 gives "1.5M". 2,048 bytes gives "2.0Kb", exactly 1,024 bytes gives
        // "1024.0b", and 0 gives "0.0b".
        File abFile = new File(AttPathUtils.getInternalDir().getAbsoluteFile()
                .getAbsolutePath()
                + File.separator + "bitmap");
        long folderSize = DataCleanManager.getFolderSize(abFile);
        float realSize;
        String cache = "";
        if (folderSize > 1024 * 1024) {
            realSize = folderSize / 1024f / 1024f;
            cache = Math.floor(realSize * 10.0) / 10.0 + "M";
        } else if (folderSize > 1024) {
            realSize = folderSize / 1024f;
            cache = Math.floor(realSize * 10.0) / 10.0 + "Kb";
        } else {
            cache = Math.floor(folderSize * 10.0) / 10.0 + "b";
        }

        return cache;
    }

    /**
     * The cache is cleared before removeAll wipes the config, and setFirstStart(false) runs after
     * the wipe so that value survives it.
     */
    private void reqLogout() {
        clearCache();
        mConfigDao.removeAll();

        mConfigDao.setFirstStart(false);
        myself_setting_exitload.setVisibility(View.GONE);
        startAnimActivity(LoginWithPwdActivity.class);
    }
}
