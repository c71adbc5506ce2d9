/*
 * Passes X5 page progress and full-screen video events on to an IWebPageView, and answers the
 * page's requests to pick a file. Each request keeps the page's callback in a field and starts a
 * system chooser from the IWebPageView, so that object must also be an Activity. The activity has
 * to hand the chooser's result back to mUploadMessage or mUploadMessageForAndroid5, matching the
 * request code. Each of those delivers the picked Uri, or null, and then forgets its callback.
 */
package com.yayawan.box;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import com.tencent.smtt.export.external.interfaces.IX5WebChromeClient;
import com.tencent.smtt.sdk.ValueCallback;
import com.tencent.smtt.sdk.WebChromeClient;
import com.tencent.smtt.sdk.WebView;

public class MyWebChromeClient extends WebChromeClient {
    /**
     * Request codes for startActivityForResult; the activity uses them to tell which of the two
     * callbacks a result belongs to.
     */
    public static final int FILECHOOSER_RESULTCODE = 1;
    public static final int FILECHOOSER_RESULTCODE_FOR_ANDROID_5 = 2;
    private IWebPageView mIWebPageView;
    private ValueCallback<Uri> mUploadMessage;
    private ValueCallback<Uri[]> mUploadMessageForAndroid5;

    public MyWebChromeClient(IWebPageView mIWebPageView) {
        this.mIWebPageView = mIWebPageView;
    }

    @Override
    public void onProgressChanged(WebView webView, int newProgress) {
        super.onProgressChanged(webView, newProgress);
        mIWebPageView.startProgress(newProgress);
    }

    @Override
    public void onShowCustomView(View view, IX5WebChromeClient.CustomViewCallback callback) {
        mIWebPageView.fullViewAddView(view);
        mIWebPageView.showVideoFullView();
    }

    @Override
    public void onHideCustomView() {
        mIWebPageView.hindVideoFullView();
    }

    @Override
    public void openFileChooser(ValueCallback<Uri> uploadMsg, String acceptType, String capture) {
        mUploadMessage = uploadMsg;
        openFileChooser(FILECHOOSER_RESULTCODE);
    }

    @Override
    public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
        mUploadMessageForAndroid5 = filePathCallback;
        openFileChooser(FILECHOOSER_RESULTCODE_FOR_ANDROID_5);
        // Returning true tells the WebView that filePathCallback will be answered here.
        return true;
    }

    private void openFileChooser(int requestCode) {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
        intent.addCategory(Intent.CATEGORY_OPENABLE);
        intent.setType("*/*");
        ((Activity) mIWebPageView).startActivityForResult(Intent.createChooser(intent, "File Chooser"), requestCode);
    }

    public void mUploadMessage(Intent intent, int resultCode) {
        // No request is waiting, so a stray or repeated result is dropped.
        if (mUploadMessage == null) {
            return;
        }
        mUploadMessage.onReceiveValue(pickedUri(intent, resultCode));
        mUploadMessage = null;
    }

    public void mUploadMessageForAndroid5(Intent intent, int resultCode) {
        if (mUploadMessageForAndroid5 == null) {
            return;
        }
        Uri result = pickedUri(intent, resultCode);
        // A single pick becomes a one-element array, and a cancel gives null rather than an empty
        // array.
        mUploadMessageForAndroid5.onReceiveValue(result == null ? null : new Uri[]{result});
        mUploadMessageForAndroid5 = null;
    }

    private Uri pickedUri(Intent intent, int resultCode) {
        return intent == null || resultCode != Activity.RESULT_OK ? null : intent.getData();
    }
}
