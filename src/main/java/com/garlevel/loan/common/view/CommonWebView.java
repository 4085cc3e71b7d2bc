/*
 * A WebView whose every constructor calls init after the platform setup. init turns JavaScript on
 * and installs a plain WebViewClient, so each instance gets the same configuration whether it is
 * built from XML or in code.
 */
package com.garlevel.loan.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * 通用 WebView：开启 JavaScript，链接在本视图内打开。
 */
public class CommonWebView extends WebView {

    public CommonWebView(Context context) {
        super(context);
        init();
    }

    public CommonWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public CommonWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        getSettings().setJavaScriptEnabled(true);
        // Without any WebViewClient, clicked links are handed to another app; a default client
        // makes them load in this view.
        setWebViewClient(new WebViewClient());
    }
}
