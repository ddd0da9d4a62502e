/*
 * Base of the app's activities: onCreate puts the screen into the shared TaskManager and onto the
 * default EventBus, then runs the subclass hooks in a fixed order, and onDestroy undoes both
 * registrations. Clicks routed to this activity pass through onClick and onItemClick, which
 * forward them to onMyClick and onMyItemClick. An exception from any hook is caught and sent
 * through reportFailure as a log request rather than ending the app. The remaining members are
 * shared helpers: one reused toast, a loading dialog callable from any thread, a login check,
 * top-bar setup and the rounded image loader setup.
 */
package com.solreren.workerhomemanager.ui.activity.base;

import android.app.ActivityManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.solreren.workerhomemanager.MainApplication;
import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.dao.ConfigDao;
import com.solreren.workerhomemanager.ui.activity.login.LoginWithPwdActivity;
import com.solreren.workerhomemanager.ui.gui.MyProgressDialog;
import com.solreren.workerhomemanager.util.AppUtil;

import java.io.File;
import java.util.List;

import butterknife.ButterKnife;
import de.greenrobot.event.EventBus;

/**
 * @Description:Activity基类, the activity twin of BaseFragment. Subclass hooks run inside
 * try/catch, and exceptions are reported through the log controller instead of being thrown.
 */
public abstract class BaseActivity extends FragmentActivity implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Set to this activity in onCreate; null before that.
     */
    public Context mContext;
    public ConfigDao mConfigDao;
    public TaskManager taskManager;
    /**
     * Built on the first showLoadingDialog and kept, so its text is the tips of that first call;
     * later tips are ignored.
     */
    private MyProgressDialog dialog;
    private Toast mToast;

    /**
     * Empty handler: events of this type reach the activity and are ignored.
     */
    public void onEventMainThread(ClipData.Item event) {
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        mConfigDao = ConfigDao.getInstance();
        // One TaskManager for all activities; entries are keyed by simple class name, so a second
        // instance of the same class replaces the first in the map.
        taskManager = TaskManager.getInstance();
        taskManager.addActivity(getClass().getSimpleName(), this);
        // De.greenrobot EventBus refuses to register a subscriber with no onEvent methods, which
        // the empty onEventMainThread handler above provides.
        EventBus.getDefault().register(this); // 注册
        try {
            // The order matters: onCreateMyView must set the content view before ButterKnife.bind
            // looks up views, and initViews, initData and initOnClick use the bound fields. If one
            // step throws, the later ones are skipped.
            onCreateMyView();
            ButterKnife.bind(this);
            initViews();
            initData();
            initOnClick();
        } catch (Exception e) {
            // The activity stays open with whatever setup finished before the exception.
            reportFailure(e);
        }
    }

    public abstract void onCreateMyView();

    protected abstract void initViews();

    protected abstract void initData();

    protected abstract void initOnClick();

    public abstract void onMyClick(View v);

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // dropActivity removes the entry only if it still maps to this instance, so a newer
        // activity of the same name keeps its entry.
        EventBus.getDefault().unregister(this);
        taskManager.dropActivity(getClass().getSimpleName(), this);
    }

    /**
     * The top-bar back arrow closes the screen; every click then goes on to onMyClick.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.iv_main_left) {
            // onMyClick below still runs for the back arrow, so subclasses also see that click.
            finish();
        }
        try {
            onMyClick(v);
        } catch (Exception e) {
            reportFailure(e);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            onMyItemClick(parent, view, position, id);
        } catch (Exception e) {
            reportFailure(e);
        }
    }

    /**
     * Does nothing by default; subclasses override it to handle list item clicks.
     */
    public void onMyItemClick(AdapterView<?> parent, View view, int position, long id) {
    }

    private void reportFailure(Exception e) {
        e.printStackTrace();
        // When the stored userId is "9999999999", the device id from AppUtil.getIMEI is sent in
        // its place.
        String userId = "9999999999".equals(mConfigDao.getString("userId")) ? AppUtil.getIMEI()
                : mConfigDao.getString("userId");
        // String.valueOf handles a null message: an exception without a message in OrderActivity
        // gives "OrderActivity message:null".
        String message = getRunningActivityName() + " message:" + String.valueOf(e.getMessage());
        MainApplication.getLogController().doLog(
                getString(R.string.commonUrl),
                userId,
                message,
                getString(R.string.FsDoUserLog));
    }

    /**
     * Simple class name of the top activity in the current task, or of this one when the system
     * reports no task.
     */
    protected String getRunningActivityName() {
        ActivityManager activityManager = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        // Asks for at most one task, the one in front.
        List<ActivityManager.RunningTaskInfo> tasks = activityManager.getRunningTasks(1);
        String runningActivity = tasks == null || tasks.isEmpty() ? getClass().getName()
                : tasks.get(0).topActivity.getClassName();
        // Keeps the text after the last dot: "com.a.LoginActivity" gives "LoginActivity"; with no
        // dot, lastIndexOf gives -1, so the whole name is kept.
        return runningActivity.substring(runningActivity.lastIndexOf(".") + 1);
    }

    protected void startAnimActivity(Intent intent) {
        startActivity(intent);
    }

    protected void startAnimActivity(Class<?> cla) {
        startActivity(new Intent(this, cla));
    }

    /**
     * True when a worker is signed in; otherwise opens the login screen and returns false.
     */
    protected boolean checkLogin() {
        String workerId = mConfigDao.getString("workerId");
        // An empty workerId and the value "9999999999" both count as not signed in.
        if (TextUtils.isEmpty(workerId) || "9999999999".equals(workerId)) {
            showShortToast("请先登录");
            startAnimActivity(LoginWithPwdActivity.class);
            return false;
        }
        return true;
    }

    /**
     * A single Toast is reused, so new text replaces the one on screen.
     */
    protected void showShortToast(String text) {
        if (mToast == null) {
            mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    /***
     * 显示载入对话框 (from any thread; null tips show the default text)
     */
    protected void showLoadingDialog(final String tips) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (dialog == null) {
                    dialog = new MyProgressDialog(BaseActivity.this,
                            tips != null ? tips : "请稍等...", R.anim.frame_didi);
                }
                // The dialog is not shown once the activity is finishing, because its window is
                // going away.
                if (!isFinishing()) {
                    dialog.show();
                }
            }
        });
    }

    /**
     * 关闭载入框 (from any thread; nothing to do when none was shown)
     */
    protected void hideLoadingDialog() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the UI thread like the show, so a hide posted after a show is handled
                // after it.
                if (dialog != null) {
                    dialog.dismiss();
                }
            }
        });
    }

    /**
     * 设置标题内容: title and left image (-1 hides it); the right part is hidden.
     */
    public void initTopBarForLeft(String titleName, int leftDrawable) {
        ((TextView) findViewById(R.id.tv_main_title)).setText(titleName);
        ImageView iVLeft = (ImageView) findViewById(R.id.iv_main_left);
        // -1 means no left image: the view is hidden and no resource is set.
        iVLeft.setVisibility(leftDrawable == -1 ? View.GONE : View.VISIBLE);
        if (leftDrawable != -1) {
            iVLeft.setImageResource(leftDrawable);
        }
        findViewById(R.id.rl_main_bar_right).setVisibility(View.GONE);
        iVLeft.setOnClickListener(this);
    }

    /**
     * 设置title标题内容. With rightDrawable -1 the right text is shown and the right image hidden;
     * the click listener sits on the whole right container rl_main_bar_right.
     */
    public void initTopBarForBoth(String titleName, int leftDrawable, String rightName,
                                  int rightDrawable) {
        ((TextView) findViewById(R.id.tv_main_title)).setText(titleName);
        ImageView iVLeft = (ImageView) findViewById(R.id.iv_main_left);
        iVLeft.setVisibility(leftDrawable == -1 ? View.GONE : View.VISIBLE);
        if (leftDrawable != -1) {
            iVLeft.setImageResource(leftDrawable);
        }
        TextView tVRight = (TextView) findViewById(R.id.tv_main_right);
        // With rightDrawable -1 the text shows and the image is gone; otherwise the image shows
        // and the text is set but hidden.
        tVRight.setVisibility(rightDrawable == -1 ? View.VISIBLE : View.GONE);
        tVRight.setText(rightName);
        ImageView iVRight = (ImageView) findViewById(R.id.iv_main_right);
        iVRight.setVisibility(rightDrawable == -1 ? View.GONE : View.VISIBLE);
        if (rightDrawable != -1) {
            iVRight.setImageResource(rightDrawable);
        }
        findViewById(R.id.rl_main_bar_right).setVisibility(View.VISIBLE);
        iVLeft.setOnClickListener(this);
        // The listener sits on the container, so onMyClick receives the id rl_main_bar_right, not
        // tv_main_right or iv_main_right.
        findViewById(R.id.rl_main_bar_right).setOnClickListener(this);
    }

    /**
     * 初始化圆角图片加载器. The first ImageLoader init of the process keeps its configuration.
     */
    protected void initRoundImageLoader() {
        // Loading, empty and failed images all show the bg_no_photo colour, and corners are
        // rounded with a radius of 30 px.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.color.bg_no_photo)
                .showImageOnFail(R.color.bg_no_photo)
                .displayer(new RoundedBitmapDisplayer(30))
                .showImageOnLoading(R.color.bg_no_photo).cacheInMemory(true)
                .cacheOnDisk(true).build();
        // The cache folder is workerhome/Images under external storage.
        File cacheDir = new File(Environment.getExternalStorageDirectory() + File.separator
                + "workerhome" + File.separator + "Images" + File.separator);
        ImageLoaderConfiguration imageconfig = new ImageLoaderConfiguration.Builder(mContext)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(200)
                .diskCache(new UnlimitedDiskCache(cacheDir))
                .diskCacheFileNameGenerator(new Md5FileNameGenerator())
                .defaultDisplayImageOptions(options).build();
        ImageLoader.getInstance().init(imageconfig);
    }
}
