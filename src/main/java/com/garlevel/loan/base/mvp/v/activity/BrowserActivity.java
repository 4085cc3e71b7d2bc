/*
 * Shows a web page, or passes a URL to the download view, inside the shared activity base with an
 * optional title bar. The address, title and mode arrive as intent extras under the three key
 * constants. Back navigation, from the title bar button or the hardware key, walks the web history
 * before it closes the activity. No presenter or event subscription is used.
 */
package com.garlevel.loan.base.mvp.v.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.garlevel.loan.base.R;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.view.DownloadWebView;

import com.gyf.immersionbar.ImmersionBar;

/**
 * 通用的web容器
 */
public class BrowserActivity extends BaseFragmentActivity {

    private DownloadWebView downloadWebView;

    private String title = "";
    private String webUrl = "";
    /**
     * Mode 1 loads the URL as a page; any other value passes it to downloadUrl together with the
     * title.
     */
    private int type = 1;

    public static final String TITLE_KEY = "title_key";
    public static final String TYPE_KEY = "type_key";
    public static final String URL_KEY = "url_key";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        title = intent.getStringExtra(TITLE_KEY);
        // A missing type extra defaults to 1, so a caller that sends only a URL gets normal page
        // loading; downloadWebView must already be set by initView before these calls.
        type = intent.getIntExtra(TYPE_KEY, 1);
        webUrl = intent.getStringExtra(URL_KEY);

        if (type == 1) {
            downloadWebView.loadUrl(webUrl);
        } else {
            downloadWebView.downloadUrl(title, webUrl);
        }
        // A null or empty title hides the title bar entirely.
        if (!TextUtils.isEmpty(title)) {
            titleBar.setVisibility(View.VISIBLE);
            titleBar.setTitle(title);
        } else {
            titleBar.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onHandleMessage(BaseEvent event) {
    }

    @Override
    protected void initTitleBar() {
        titleBar.setBackgroundColor(Color.parseColor("#fff3f4f7"));
        // The title bar back button steps back through the web history and closes the activity
        // only when there is no earlier page.
        titleBar.getBackView().setOnClickListener(v -> {
            WebView webView = downloadWebView.getWebView();
            if (webView.canGoBack()) {
                webView.goBack();
            } else {
                finish();
            }
        });
    }

    @Override
    protected int returnLayoutId() {
        return R.layout.base_webview_layout;
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected void initView() {
        downloadWebView = (DownloadWebView) findViewById(R.id.browser_web_view);
        downloadWebView.setWebClient(new UrlLoadingWebClient());
    }

    @Override
    protected boolean needEventBus() {
        return false;
    }

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor("#fff3f4f7")
                .titleBar(titleBar)
                .fitsSystemWindows(true)
                .init();
    }

    final class UrlLoadingWebClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            String url = request.getUrl().toString();
            // tel: links are opened through an ACTION_VIEW intent so an app that handles phone
            // links takes them; every other URL loads in the same view.
            if(url.startsWith("tel:")) {
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                startActivity(intent);
            } else {
                view.loadUrl(request.getUrl().toString());
            }
            // Returning true tells WebView the app has handled the navigation, so WebView does not
            // load the URL a second time itself.
            return true;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        WebView webView = downloadWebView.getWebView();
        // The hardware back key is consumed while the page has history; otherwise the default
        // handling runs.
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();// 返回上一页面
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
}
