/*
 * Tells an IWebPageView how a page load ended. When the load finishes it hides the progress bar,
 * shows the web view and asks for image click listeners, in that order. When the load fails it
 * hides the web view.
 */
package com.yayawan.box;

import com.tencent.smtt.sdk.WebView;
import com.tencent.smtt.sdk.WebViewClient;

public class MyWebViewClient extends WebViewClient {
    private IWebPageView mIWebPageView;

    public MyWebViewClient(IWebPageView mIWebPageView) {
        this.mIWebPageView = mIWebPageView;
    }

    @Override
    public void onPageFinished(WebView webView, String url) {
        super.onPageFinished(webView, url);
        mIWebPageView.hindProgressBar();
        mIWebPageView.showWebView();
        mIWebPageView.addImageClickListener();
    }

    @Override
    public void onReceivedError(WebView webView, int errorCode, String description, String failingUrl) {
        super.onReceivedError(webView, errorCode, description, failingUrl);
        mIWebPageView.hindWebView();
    }
}
