/*
 * Abstract base for the app's fragments. onCreateView registers the fragment with EventBus, caches
 * the context and ConfigDao, then runs the subclass hooks in a fixed order: onCreateMyView,
 * initViews, initData, initOnClick. Failures there and in click or item-click handling are caught
 * and sent to the remote log controller with a user id and the top activity's simple class name.
 * Helpers cover WebView setup (whose progress callbacks drive one shared loading dialog), a reused
 * toast, title-bar setup that routes clicks back to onClick, and global Universal Image Loader
 * setup. onDestroy unregisters from EventBus and hides the dialog.
 */
package com.solreren.workerhomemanager.ui.activity.base;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.solreren.workerhomemanager.MainApplication;
import com.solreren.workerhomemanager.R;
import de.greenrobot.event.EventBus;
import com.solreren.workerhomemanager.dao.ConfigDao;
import com.solreren.workerhomemanager.ui.gui.MyProgressDialog;
import com.solreren.workerhomemanager.util.AppUtil;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiskCache;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import java.io.File;

/**
 * @Description:Fragment基类
 */
public abstract class BaseFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener {
    /**
     * Assigned from getActivity() in onCreateView, so it is null before that. showLoadingDialog
     * casts it to Activity.
     */
    public Context mContext;
    /**
     * Created on first showLoadingDialog and kept afterwards. Hiding only dismisses it, so later
     * calls reuse the first tips text.
     */
    private MyProgressDialog dialog;
    /**
     * One toast is reused, so a new message replaces the visible one instead of queueing behind
     * it.
     */
    private Toast mToast;
    public ConfigDao mConfigDao;

    /**
     * Gives every subclass an onEventMainThread subscriber method for the EventBus registration in
     * onCreateView. Greenrobot EventBus 2 refuses to register an object that has no onEvent
     * methods. Subclasses override it to handle ClipData.Item events on the main thread.
     */
    public void onEventMainThread(ClipData.Item event) {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Stays null if onCreateMyView throws, and the catch block then lets null be returned.
        View view = null;
        EventBus.getDefault().register(this); // 注册
        mContext = getActivity();
        mConfigDao = ConfigDao.getInstance();
        // The order matters: initViews needs the inflated view, initData runs once views are
        // bound, and listeners are attached last.
        try {
            view = onCreateMyView(inflater, container, savedInstanceState);
            initViews(view);
            initData();
            initOnClick();
        } catch (Exception e) {
            e.printStackTrace();
            // When the stored userId equals this fixed literal, the device IMEI from AppUtil is
            // reported instead of it.
            String userId = "9999999999".equals(mConfigDao.getString("userId")) ? AppUtil.getIMEI()
                    : mConfigDao.getString("userId");
            // If the exception has no message, String.valueOf yields "null", giving a message such
            // as "MainActivity message:null".
            String message = getRunningActivityName() + " message:"
                    + String.valueOf(e.getMessage());
            MainApplication.getLogController().doLog(
                    getString(R.string.commonUrl),
                    userId,
                    message,
                    getString(R.string.FsDoUserLog));
        }
        return view;
    }

    protected abstract void initOnClick();

    protected abstract void initData();

    protected abstract void initViews(View view);

    public abstract View onCreateMyView(LayoutInflater inflater,
                                        ViewGroup container, Bundle savedInstanceState);

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the register call in onCreateView. It also dismisses any dialog still showing
        // so it does not outlive the fragment.
        EventBus.getDefault().unregister(this);
        hideLoadingDialog();
    }

    /**
     * Enables JavaScript and file access, disables zoom, and installs both clients below. Any
     * exception during setup is printed and ignored.
     */
    public void initWebview(WebView webView) {
        try {
            WebSettings settings = webView.getSettings();
            settings.setDefaultTextEncodingName("UTF-8");
            settings.setJavaScriptEnabled(true);
            settings.setAllowFileAccess(true);
            settings.setSupportZoom(false);
            settings.setBuiltInZoomControls(false);
            webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
            webView.setWebViewClient(new MwebViewClient());
            webView.setWebChromeClient(new MwebchromeClient());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private class MwebViewClient extends WebViewClient {

        /**
         * Loading the URL into the same view and returning true keeps link clicks inside this
         * WebView instead of handing them to another app.
         */
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // 重写此方法表明点击网页里面的链接还是在当前的webview里跳转,不跳到浏览器那边
            view.loadUrl(url);
            return true;
        }

        @Override
        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // Any load error replaces the page with the bundled error.html asset.
            view.loadUrl("file:///android_asset/error.html");
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
        }

    }

    public class MwebchromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message,
                                 JsResult result) {
            return super.onJsAlert(view, url, message, result);
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // Every progress update below 100 calls showLoadingDialog again. Because the dialog is
            // reused, this re-shows the same instance rather than stacking new ones. Reaching 100
            // dismisses it.
            if (newProgress < 100) {
                showLoadingDialog(getString(R.string.loading));
            } else {
                hideLoadingDialog();
            }
            super.onProgressChanged(view, newProgress);
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {
        // Wraps the subclass handler so that an exception is logged remotely, the same way as in
        // onCreateView, instead of propagating.
        try {
            onMyItemClick(parent, view, position, id);
        } catch (Exception e) {
            e.printStackTrace();
            String userId = "9999999999".equals(mConfigDao.getString("userId")) ? AppUtil.getIMEI()
                    : mConfigDao.getString("userId");
            String message = getRunningActivityName() + " message:"
                    + String.valueOf(e.getMessage());
            MainApplication.getLogController().doLog(
                    getString(R.string.commonUrl),
                    userId,
                    message,
                    getString(R.string.FsDoUserLog));

        }
    }

    /**
     * No-op by default. Subclasses that register this fragment as an item-click listener override
     * it.
     */
    public void onMyItemClick(AdapterView<?> parent, View view, int position,
                              long id) {
    }

    @Override
    public void onClick(View v) {
        // Every view given this fragment as its listener, including the title-bar views set up
        // below, ends up in onMyClick.
        try {
            onMyClick(v);
        } catch (Exception e) {
            e.printStackTrace();
            String userId = "9999999999".equals(mConfigDao.getString("userId")) ? AppUtil.getIMEI()
                    : mConfigDao.getString("userId");
            String message = getRunningActivityName() + " message:"
                    + String.valueOf(e.getMessage());
            MainApplication.getLogController().doLog(
                    getString(R.string.commonUrl),
                    userId,
                    message,
                    getString(R.string.FsDoUserLog));

        }
    }

    public abstract void onMyClick(View v);

    /**
     * Reads the top activity of the most recent task and keeps the text after the last dot. For
     * example, "com.x.ui.MainActivity" gives "MainActivity". With no dot, lastIndexOf returns -1,
     * so substring(0) returns the whole name.
     */
    private String getRunningActivityName() {
        ActivityManager activityManager = (ActivityManager) getActivity()
                .getSystemService(Context.ACTIVITY_SERVICE);
        String runningActivity = activityManager.getRunningTasks(1).get(0).topActivity
                .getClassName();
        return runningActivity.substring(runningActivity
                .lastIndexOf(".") + 1);
    }

    /**
     * Despite the name, both overloads just call startActivity and apply no transition of their
     * own.
     */
    protected void startAnimActivity(Intent intent) {
        startActivity(intent);
    }

    protected void startAnimActivity(Class<?> cla) {
        startActivity(new Intent(getActivity(), cla));
    }

    protected void showShortToast(String string) {
        showToast(string);

    }

    private void showToast(String text) {
        // The first call creates the toast with mContext. Later calls only change its text and
        // duration, then show it again.
        if (mToast == null) {
            mToast = Toast.makeText(mContext, text, Toast.LENGTH_SHORT);
        } else {
            mToast.setText(text);
            mToast.setDuration(Toast.LENGTH_SHORT);
        }
        mToast.show();
    }

    private void cancelToast() {
        if (mToast != null) {
            mToast.cancel();
        }
    }

    /***
     * 显示载入对话框
     *
     * @param tips
     */
    protected void showLoadingDialog(String tips) {
        // A null tips value falls back to the built-in Chinese "please wait" text. Tips is ignored
        // once the dialog already exists.
        if (dialog == null) {
            if (tips != null) {
                dialog = new MyProgressDialog(getActivity(), tips, R.anim.frame_didi);
            } else {
                dialog = new MyProgressDialog(getActivity(), "请稍等...", R.anim.frame_didi);
            }

        }
        // 只有在Activity没有正在结束时才去显示载入对话框
        if (!((Activity) mContext).isFinishing()) {
            dialog.show();
        }
    }

    /**
     * 关闭载入框
     */
    protected void hideLoadingDialog() {
        // Safe to call before any dialog exists, which is why onDestroy can call it
        // unconditionally.
        if (dialog != null) {
            dialog.dismiss();
        }
    }

    /**
     * 设置标题内容
     *
     * @param view
     * @param titleName
     */
    public void initTopBarForTop(View view, String titleName) {
        ((TextView) view.findViewById(R.id.tv_main_title)).setText(titleName);
        // Shows only the title: the right text and left icon are hidden, while the right icon
        // still gets this fragment as its click listener.
        view.findViewById(R.id.tv_main_right).setVisibility(View.GONE);
        view.findViewById(R.id.iv_main_left).setVisibility(View.GONE);
        view.findViewById(R.id.iv_main_right).setOnClickListener(this);
        view.findViewById(R.id.iv_main_right).setOnClickListener(this);
    }

    /**
     * 设置标题内容
     *
     * @param view
     * @param titleName
     * @param rightName
     */
    public void initTopBarForRight(View view, String titleName, String rightName) {
        ((TextView) view.findViewById(R.id.tv_main_title)).setText(titleName);
        ((TextView) view.findViewById(R.id.tv_main_right)).setText(rightName);
        // Title plus right-side text. The left icon is hidden, and both right-side views report
        // clicks to onClick.
        view.findViewById(R.id.iv_main_left).setVisibility(View.GONE);
        view.findViewById(R.id.iv_main_right).setOnClickListener(this);
        view.findViewById(R.id.tv_main_right).setOnClickListener(this);
    }

    /**
     * 设置标题内容
     *
     * @param view
     * @param titleName
     * @param leftDrawable
     */
    public void initTopBarForLeft(View view, String titleName, int leftDrawable) {
        TextView title = (TextView) view.findViewById(R.id.tv_main_title);
        title.setText(titleName);
        ImageView iVLeft = (ImageView) view.findViewById(R.id.iv_main_left);
        // -1 means no left icon: it is hidden and no image is set. Any other value is used as a
        // drawable resource id.
        iVLeft.setVisibility(leftDrawable == -1 ? View.GONE : View.VISIBLE);
        if (leftDrawable != -1) {
            iVLeft.setImageResource(leftDrawable);
        }

        // Hides the whole right-side container, not just one of its children.
        view.findViewById(R.id.rl_main_bar_right).setVisibility(View.GONE);
        view.findViewById(R.id.iv_main_left).setOnClickListener(this);

    }

    /**
     * 设置title标题内容
     */
    public void initTopBarForBoth(View view, String titleName, int leftDrawable,
                                  String rightName, int rightDrawable) {


        TextView title = (TextView) view.findViewById(R.id.tv_main_title);
        title.setText(titleName);
        ImageView iVLeft = (ImageView) view.findViewById(R.id.iv_main_left);
        iVLeft.setVisibility(leftDrawable == -1 ? View.GONE : View.VISIBLE);
        if (leftDrawable != -1) {
            iVLeft.setImageResource(leftDrawable);
        }

        TextView tVRight = (TextView) view.findViewById(R.id.tv_main_right);
        // rightDrawable chooses the right-side mode. For example, -1 shows rightName as text and
        // hides the image, while R.drawable.x hides the text and shows that image.
        tVRight.setVisibility(rightDrawable == -1 ? View.VISIBLE : View.GONE);
        tVRight.setText(rightName);
        ImageView iVRight = (ImageView) view.findViewById(R.id.iv_main_right);
        iVRight.setVisibility(rightDrawable == -1 ? View.GONE : View.VISIBLE);
        if (rightDrawable != -1) {
            iVRight.setImageResource(rightDrawable);
        }

        view.findViewById(R.id.tv_main_title).setVisibility(View.VISIBLE);
        view.findViewById(R.id.rl_main_bar_right).setVisibility(View.VISIBLE);
        view.findViewById(R.id.iv_main_left).setOnClickListener(this);
        // The listener goes on the right-side container, so onMyClick receives rl_main_bar_right
        // rather than the text or image inside it.
        view.findViewById(R.id.rl_main_bar_right).setOnClickListener(this);

    }

    /**
     * 初始化圆角图片加载器
     */
    protected void initRoundImageLoader() {
        // Rounds corners with a 30 px radius. The same bg_no_photo color is used for empty URIs,
        // failed loads and images still loading.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.color.bg_no_photo)
                .showImageOnFail(R.color.bg_no_photo)
                .displayer(new RoundedBitmapDisplayer(30))
                .showImageOnLoading(R.color.bg_no_photo).cacheInMemory(true)
                .cacheOnDisk(true).build();
        initImageLoader(options);

    }

    protected void initRectImageLoader() {
        // Same placeholders and caching as the rounded variant, but with the default displayer, so
        // images keep square corners.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.color.bg_no_photo)
                .showImageOnFail(R.color.bg_no_photo)
                .showImageOnLoading(R.color.bg_no_photo).cacheInMemory(true)
                .cacheOnDisk(true).build();
        initImageLoader(options);

    }

    /**
     * Configures the process-wide ImageLoader singleton. The library ignores a second init unless
     * destroy() is called first, so whichever of the two variants runs first sets the default
     * options for the whole app.
     */
    private void initImageLoader(DisplayImageOptions options) {
        // Resolves to <external storage>/workerhome/Images/, which UnlimitedDiskCache uses as its
        // cache folder.
        final String DEFAULT_SAVE_IMAGE_PATH = Environment
                .getExternalStorageDirectory()
                + File.separator
                + "workerhome"
                + File.separator + "Images" + File.separator;
        File cacheDir = new File(DEFAULT_SAVE_IMAGE_PATH);
        // NORM_PRIORITY - 2 is 5 - 2 = 3, which runs loader threads below normal priority.
        // Md5FileNameGenerator names each cached file by the MD5 hash of its image URI.
        ImageLoaderConfiguration imageconfig = new ImageLoaderConfiguration.Builder(
                mContext)
                .threadPriority(Thread.NORM_PRIORITY - 2)
                .denyCacheImageMultipleSizesInMemory()
                .diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileCount(200)
                .diskCache(
                        new UnlimitedDiskCache(cacheDir))
                .diskCacheFileNameGenerator(
                        new Md5FileNameGenerator())
                .defaultDisplayImageOptions(options).build();
        ImageLoader.getInstance().init(imageconfig);
    }
}
