/*
 * A WebView that forwards every scroll offset change to one optional listener. Callers compare the
 * offsets with the content height to see how far the user has scrolled.
 */
package com.garlevel.loan.common.view;

import android.content.Context;
import android.util.AttributeSet;
import android.webkit.WebView;

/**
 * 可监听滚动的 WebView，用于判断用户是否已读到底部。
 */
public class CustomWebView extends WebView {

    private ScrollListener scrollListener;

    public CustomWebView(Context context) {
        super(context);
    }

    public CustomWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomWebView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setScrollListener(ScrollListener scrollListener) {
        // Only one listener is held; a new call replaces the earlier one, and null stops
        // forwarding.
        this.scrollListener = scrollListener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            // The values are forwarded after the base handling, with the new offsets first and the
            // previous ones second.
            scrollListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public interface ScrollListener {
        void onScrollChanged(int scrollX, int scrollY, int oldScrollX, int oldScrollY);
    }
}
