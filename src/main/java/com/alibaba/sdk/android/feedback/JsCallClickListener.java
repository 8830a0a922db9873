/*
 * Runs a fixed JavaScript snippet in a hybrid web view each time the attached view is clicked.
 */
package com.alibaba.sdk.android.feedback;

import android.view.View;

import com.alibaba.sdk.android.feedback.xblink.webview.XBHybridWebView;

/**
 * 界面按钮执行JS方法
 */
public class JsCallClickListener implements View.OnClickListener {

    public final XBHybridWebView webView;
    public final String script;

    public JsCallClickListener(XBHybridWebView webView, String script) {
        this.webView = webView;
        this.script = script;
    }

    @Override
    public void onClick(View view) {
        // The "javascript:" prefix makes loadUrl evaluate the snippet in the current page instead
        // of navigating away.
        String scriptCall = "javascript:" + script;
        webView.loadUrl(scriptCall);
    }

}
