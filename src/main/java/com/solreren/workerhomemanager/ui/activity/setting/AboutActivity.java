/*
 * Shows a web page named by the launching Intent's "URL" extra in a WebView under a back-button
 * top bar. initViews binds the WebView. initData then enables JavaScript and file access and loads
 * the URL only when its scheme is http or https. The same check gates links clicked in the page.
 * The back key walks WebView history before closing.
 */
package com.solreren.workerhomemanager.ui.activity.setting;

import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.solreren.workerhomemanager.R;
import com.solreren.workerhomemanager.ui.activity.base.BaseActivity;

/**
 * 网页展示页面
 */
public class AboutActivity extends BaseActivity {
    WebView mwebview;

    @Override
    public void onCreateMyView() {
        setContentView(R.layout.activity_about);
    }

    @Override
    protected void initViews() {
        initTopBarForLeft(getString(R.string.about_us), R.drawable.btn_back);
        mwebview= (WebView) findViewById(R.id.webview);
    }

    @Override
    protected void initData() {
        Intent _intent=getIntent();
        String url=_intent.getStringExtra("URL");
        String title=_intent.getStringExtra("title");
        WebSettings webSettings = mwebview.getSettings();
        // 让WebView能够执行javaScript
        webSettings.setJavaScriptEnabled(true);
        webSettings.setAllowFileAccess(true);// 设置可以访问文件
        webSettings.setBuiltInZoomControls(false);// 不显示内置缩放控件
        // A null URL, or one with any other scheme, leaves the WebView blank.
        if (isWebUrl(url)) {
            mwebview.loadUrl(url);
        }
        //设置Web视图
        mwebview.setWebViewClient(new webViewClient());
    }

    @Override
    protected void initOnClick() {
    }

    @Override
    public void onMyClick(View v) {

    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Returning true consumes back while page history exists, so the activity stays open.
        if (keyCode == KeyEvent.KEYCODE_BACK && mwebview != null && mwebview.canGoBack()) {
            mwebview.goBack(); //goBack()表示返回WebView的上一页面
            return true;
        } else if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mwebview != null) {
                mwebview = null;
            }
            finish();
        }
        return super.onKeyDown(keyCode, event);
    }
    private static boolean isWebUrl(String url) {
        if (url == null) {
            return false;
        }
        String scheme = Uri.parse(url).getScheme();
        return "http".equalsIgnoreCase(scheme) || "https".equalsIgnoreCase(scheme);
    }

    //Web视图
    private class webViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            if (isWebUrl(url)) {
                view.loadUrl(url);
            }
            // True tells the WebView this client has handled the navigation, so a link that fails
            // the check goes nowhere.
            return true;
        }
    }
}
