/*
 * Shows the help center in a WebView with JavaScript on and an Android bridge object exposed to
 * page scripts as jsj_help_plugin. Links to the help-center host stay inside the WebView, and
 * other links go to whichever app handles ACTION_VIEW. The back key walks back through WebView
 * history before leaving the activity. onDestroy blanks, detaches and destroys the WebView.
 */
package com.cyvelin.smartlife.view.activity;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.cyvelin.smartlife.R;
import com.cyvelin.smartlife.presenter.HelpCenterPresenter;
import com.cyvelin.smartlife.util.means.AndroidtoJs;
import com.cyvelin.smartlife.view.BaseActivity;
import com.cyvelin.smartlife.view.iview.IHelpCenterView;

public class HelpCenterActivity extends BaseActivity implements IHelpCenterView {

    private WebView mWebview;   // 加载webview对象
    private WebSettings mWebSettings;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_helpcenter);
        setPresenter(new HelpCenterPresenter(this, this));
        initView();
        initData();
    }

    public void initView() {
        mWebview = (WebView) findViewById(R.id.webView1);
    }

    public void initData() {
        // 支持javascript
        mWebSettings = mWebview.getSettings();
        // Needed for the page scripts that call the bridge added next.
        mWebSettings.setJavaScriptEnabled(true);
        // 设置js相互调用
        mWebview.addJavascriptInterface(new AndroidtoJs(this), "jsj_help_plugin");
        mWebview.loadUrl("http://www.helpcenter.example/Home/Help/");

        //不使用用外部浏览器打开
        mWebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //帮助中心页面使用WebView加载显示url，其他链接交给外部浏览器
                Uri uri = Uri.parse(url);
                // The host must match exactly. A link with any other host, including a different
                // subdomain, counts as external.
                if ("www.helpcenter.example".equals(uri.getHost())) {
                    // Both branches end by returning true, so the WebView never navigates on its
                    // own. In-host pages are loaded explicitly here instead.
                    view.loadUrl(url);
                } else {
                    try {
                        // If no installed app can view the link, the exception is caught and the
                        // tap does nothing.
                        startActivity(new Intent(Intent.ACTION_VIEW, uri));
                    } catch (ActivityNotFoundException e) {
                        // 没有可处理该链接的应用
                    }
                }
                //返回true
                return true;
            }
        });
    }

    @Override
    public HelpCenterPresenter getPresenter() {
        return (HelpCenterPresenter) super.getPresenter();
    }

    /**
     * 改写物理按键——返回的逻辑
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The key is consumed only while there is history. Otherwise the default handling runs
            // and the activity closes.
            if (mWebview.canGoBack()) {
                mWebview.goBack(); //返回上个页面
                return true;
            }
        }
        return super.onKeyDown(keyCode, event); //退出H5界面
    }

    /**
     * 销毁Webview
     */
    @Override
    public void onDestroy() {
        if (mWebview != null) {
            // Blank content is loaded and history cleared before teardown.
            mWebview.loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
            mWebview.clearHistory();

            ((ViewGroup) mWebview.getParent()).removeView(mWebview);
            // The WebView is destroyed only after removal from its parent, whose cast above
            // requires it to be a ViewGroup.
            mWebview.destroy();
            mWebview = null;
        }
        // super.onDestroy runs last, after the WebView is torn down.
        super.onDestroy();
    }

    public static void startIntent(Context context) {
        Intent intent = new Intent(context, HelpCenterActivity.class);
        context.startActivity(intent);
    }

}
