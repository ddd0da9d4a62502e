/*
 * Splash screen that fades its content in from 30% to full opacity over two seconds and then
 * routes the user. The guide opens on first start, login when no "workerId" is stored, and the
 * main container otherwise. onStart separately registers the stored workerId as the JPush alias.
 * The splash is removed from taskManager both after redirecting and on destroy.
 */
package com.solreren.workerhomemanager.ui.activity.login;

import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;

import cn.jpush.android.api.JPushInterface;
import cn.jpush.android.api.TagAliasCallback;

import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.ui.activity.ContainerActivity;
import com.solreren.workerhomemanager.ui.activity.base.BaseActivity;
import com.solreren.workerhomemanager.util.CLog;

import java.util.Set;

public class StartActivity extends BaseActivity{
    private final String TAG = "StartActivity";
    private View mContentView;
    private AlphaAnimation alphaAnim;

    @Override
    public void onCreateMyView() {
        mContentView = View.inflate(this, R.layout.activity_ac_splash, null);
        setContentView(mContentView);
    }

    @Override
    protected void initViews() {

    }

    @Override
    protected void initData() {
        initUI();
    }

    @Override
    protected void initOnClick() {

    }

    @Override
    public void onMyClick(View view) {

    }

    private void initUI() {
        // setAnimation only attaches the 2000 ms fade; it runs when the view is next drawn, and
        // the redirect waits for its end.
        alphaAnim = new AlphaAnimation(0.3f, 1.0f);
        alphaAnim.setDuration(2000);
        mContentView.setAnimation(alphaAnim);
        alphaAnim.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // 重定向界面
                redirectTo();
            }
        });
    }

    private void redirectTo() {
        // The first-start check comes before the login check, so a fresh install sees the guide
        // even if a workerId happens to be stored.
        if (mConfigDao.isFirstStart()) {  //判断是否是第一次打开软件
            this.startAnimActivity(GuideActivity.class); //跳转到引导页
        } else {
            // workerId is written by the successful login and registration callbacks in
            // SettingPwdActivity.
            if (TextUtils.isEmpty(mConfigDao.getString("workerId"))) {//先判断是否登录  如果没有登录，跳转到登录页，否者跳转到首页
                startAnimActivity(LoginWithPwdActivity.class);
            } else {
                startAnimActivity(ContainerActivity.class);
            }
        }
        // Removed here right after redirecting, and again in onDestroy, so the splash is dropped
        // whichever happens first.
        taskManager.removeActivity("StartActivity");  //移除启动页
    }

    @Override
    protected void onStart() {
        super.onStart();
        //设置极光推送别名
        try {
            String workerId = mConfigDao.getString("workerId");
            if (!TextUtils.isEmpty(workerId)) {
                JPushInterface.setAlias(this, workerId, new TagAliasCallback() {
                    @Override
                    public void gotResult(int responseCode, String alias, Set<String> tags) {
                        // Only response code 0 is logged; any other code is ignored without a
                        // retry.
                        if (responseCode == 0) {
                            CLog.d(TAG, "设置别名成功.....");
                        }
                    }
                });
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (alphaAnim != null) {
            alphaAnim = null;
        }

        taskManager.removeActivity("StartActivity");
    }
}
