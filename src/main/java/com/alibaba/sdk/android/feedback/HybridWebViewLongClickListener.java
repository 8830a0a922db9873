/*
 * Handles long presses on a hybrid web view by asking it what was pressed and logging the hit's
 * extra data. The press counts as consumed only when a hit-test result is available.
 */
package com.alibaba.sdk.android.feedback;

import android.view.View;
import android.webkit.WebView;

import com.alibaba.sdk.android.feedback.xblink.webview.XBHybridWebView;

/**
 * H5页面长按监听
 */
public class HybridWebViewLongClickListener implements View.OnLongClickListener {

    public final XBHybridWebView webView;

    public HybridWebViewLongClickListener(XBHybridWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean onLongClick(View view) {
        WebView.HitTestResult result;
        try {
            result = webView.getHitTestResult();
        } catch (Exception e) {
            result = null;
        }
        // A hit test that throws or returns null gives false, so the long press is left
        // unconsumed.
        if (result == null) {
            return false;
        }

        String content = result.getExtra();
        Logger.info("HybridWebView", "Long click on WebView, " + content);
        return true;
    }

}
