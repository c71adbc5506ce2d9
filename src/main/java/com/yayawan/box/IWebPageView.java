/*
 * Callbacks through which MyWebChromeClient and MyWebViewClient drive the page's views, progress
 * bar and full-screen video.
 */
package com.yayawan.box;

import android.view.View;

public interface IWebPageView {

    void showWebView();

    void hindWebView();

    void fullViewAddView(View view);

    void showVideoFullView();

    void hindVideoFullView();

    void startProgress(int newProgress);

    void hindProgressBar();

    void addImageClickListener();
}
