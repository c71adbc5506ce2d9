/*
 * Hosts an X5 web view that loads the box home page and a second web view used for payment pages,
 * and passes native events back into the page by loading javascript: URLs (pay_status,
 * upload_icon, nativeCallBack, loginout). The web views, the activity and the visibility flag are
 * static, so the static methods here only work after onCreate has assigned them. The avatar flow
 * runs toTakePhoto, then takeSuccess, then UploadFileUserCallback, then onUploadIconSucc.
 * toTakePhoto stores uid and token for the upload that follows. The back key either hands control
 * to the page or, while the main web view is hidden, brings it back.
 */
package yyw.yayabox.com.yayabox;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebSettings;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.androidev.download.sample.MainApplication;
import com.mazouri.tools.app.AppTool;
import com.mazouri.tools.device.DeviceTool;
import com.tencent.smtt.export.external.interfaces.WebResourceRequest;
import com.tencent.smtt.export.external.interfaces.WebResourceResponse;
import com.tencent.smtt.sdk.WebViewClient;
import com.yayawan.box.IWebPageView;
import com.yayawan.box.MyWebChromeClient;
import com.yayawan.box.MyWebViewClient;
import com.yayawan.utils.DeviceUtil;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.File;
import java.lang.reflect.Field;
import java.lang.reflect.Method;

import okhttp3.Call;
import okhttp3.Response;

import org.devio.takephoto.app.TakePhoto;
import org.devio.takephoto.app.TakePhotoActivity;
import org.devio.takephoto.compress.CompressConfig;
import org.devio.takephoto.model.CropOptions;
import org.devio.takephoto.model.TResult;
import org.json.JSONException;
import org.json.JSONObject;

public class WebViewMainActivity extends TakePhotoActivity implements View.OnTouchListener, IWebPageView {
    /**
     * Static so that static callbacks such as onUploadIconSucc can reach the UI thread; it holds
     * the most recently created instance.
     */
    private static Activity mActivity;
    public static X5WebView mwebview;
    public static String addtext = "";
    public static X5WebView paywebview;
    private LinearLayout main;
    /**
     * True while the main web view is shown; onKeyDown reads it to choose between asking the page
     * to go back and restoring the main view.
     */
    public static boolean mwebviewisvisibility = true;
    private GestureDetector gestureDetector;
    public static String url = "https://app.boxhost.example";
    public static float tempwebviewontauchy = 0;
    private LinearLayout ll_networkview;
    public static long temptime = 1;
    public static boolean loadError = true;
    private Handler handler = new Handler();
    /**
     * The path is fixed when the activity is built, so every pick in one activity instance writes
     * to the same timestamped file under temp on external storage.
     */
    File iconfile = new File(
            Environment.getExternalStorageDirectory(),
            "/temp/" + System.currentTimeMillis() + ".jpg");

    public static String uploadfileurl = "https://api.boxhost.example/user/upload_icon/";
    /**
     * Set by toTakePhoto and sent with the upload in takeSuccess, so a photo must be picked
     * through toTakePhoto before takeSuccess runs.
     */
    public static String token;
    public static String uid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        AndroidDelegate mAndroidDelegate = new AndroidDelegate(WebViewMainActivity.this);
        mAndroidDelegate.getUserPassWordByName("sample_user");
        setContentView(R.layout.activity_web_view_main);
        url = url.split("/#/")[0] + "/#/home?app_id=" + DeviceUtil.getGameInfo(this, "qianqi_appid");
        Yayalog.loger("url\u662f\uff1a" + url);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            setTranslucentStatus(true);
            setStatusBarDarkMode(false, this);
        }

        mActivity = this;
        mwebview = findViewById(R.id.webview);
        main = findViewById(R.id.main);
        AndroidDelegate androidDelegate = new AndroidDelegate(WebViewMainActivity.this);
        // Page scripts reach the delegate through the global name "androidDelegate".
        mwebview.addJavascriptInterface(androidDelegate, "androidDelegate");
        TextView mtextview = findViewById(R.id.tv_version);
        mtextview.setText("\u5f53\u524d\u7248\u672c\uff1a" + AppTool.instance().getVersionNameFromPackage(MainApplication.mcontext));
        paywebview = findViewById(R.id.paywebview);
        ll_networkview = findViewById(R.id.ll_networkview);
        final RelativeLayout ll_splashimage = findViewById(R.id.ll_imageview);
        // Hide the splash image after three seconds
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                ll_splashimage.setVisibility(View.GONE);
            }
        }, 3000);


        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Never allows mixed content, so a secure page cannot load plain http resources.
            mwebview.getSettings().setMixedContentMode(WebSettings.MIXED_CONTENT_NEVER_ALLOW);
        }
        mwebview.setWebViewClient(new WebViewClient() {
            @TargetApi(Build.VERSION_CODES.M)
            @Override
            public void onReceivedHttpError(com.tencent.smtt.sdk.WebView webView, WebResourceRequest webResourceRequest, WebResourceResponse webResourceResponse) {
                super.onReceivedHttpError(webView, webResourceRequest, webResourceResponse);
            }

            @Override
            public void onPageStarted(com.tencent.smtt.sdk.WebView webView, String s, Bitmap bitmap) {
                Yayalog.loger("onPageStarted\u91cd\u590d\u7684url:" + s);
                super.onPageStarted(webView, s, bitmap);
            }

            @Override
            public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView webView, String s) {
                System.out.println("paywebview\u7684url\uff1a" + s);

                if (s.contains("tel:")) {
                    Yayalog.loger(s);
                    Uri uri = Uri.parse(s);
                    Intent intent = new Intent(Intent.ACTION_CALL, uri);
                    mActivity.startActivity(intent);
                    return true;
                }
                return super.shouldOverrideUrlLoading(webView, s);
            }

            @Override
            public void onReceivedError(com.tencent.smtt.sdk.WebView webView, int errorCode, String description, String failingUrl) {
                super.onReceivedError(webView, errorCode, description, failingUrl);
                Yayalog.loger("onReceivedError:" + WebViewMainActivity.url);

                loadError = true;
            }
        });
        mMywebviewclient = new MyWebViewClient(this);
        mWebChromeClient = new MyWebChromeClient(this);
        mwebview.setWebChromeClient(mWebChromeClient);
        mwebview.setWebViewClient(mMywebviewclient);
        // Routes navigations in the payment view in order: qqnews links, WeChat pay links,
        // app-start schemes, pay result markers, tel: links, then default loading.
        paywebview.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(com.tencent.smtt.sdk.WebView webView, String s) {
                // Any URL containing "qqnews" skips all the checks below and gets default
                // handling.
                if (s.contains("qqnews")) {
                    return super.shouldOverrideUrlLoading(webView, s);
                }
                System.out.println("paywebview\u7684url\uff1a" + s);
                // Hand WeChat H5 pay links over to the WeChat app
                if (s.startsWith("weixin://wap/pay?")) {
                    final Uri uri = Uri.parse(s);
                    try {
                        Intent intent = new Intent();
                        intent.setAction(Intent.ACTION_VIEW);
                        intent.setData(uri);
                        mActivity.startActivity(intent);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                if (parseScheme(s)) {
                    try {
                        // The intent's component and selector are cleared and BROWSABLE is added,
                        // so the intent resolves only through its action and data, not a named
                        // component; if parsing or starting fails, control drops to the default
                        // handling at the end.
                        Intent intent = Intent.parseUri(s,
                                Intent.URI_INTENT_SCHEME);
                        intent.addCategory(Intent.CATEGORY_BROWSABLE);
                        intent.setComponent(null);
                        intent.setSelector(null);
                        mActivity.startActivity(intent);
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();

                    }
                } else if (s.contains("paysuccess")) {
                    // The pay result is reported to the main page, and the payment view then loads
                    // the URL normally.
                    onPaySucc();
                } else if (s.contains("//payfailed")) {
                    onPayFail();
                } else {
                    if (s.contains("tel:")) {
                        Yayalog.loger(s);
                        Uri uri = Uri.parse(s);
                        Intent intent = new Intent(Intent.ACTION_CALL, uri);
                        mActivity.startActivity(intent);
                        return false;
                    }
                    return super.shouldOverrideUrlLoading(webView, s);
                }
                return super.shouldOverrideUrlLoading(webView, s);

            }

            @Override
            public void onPageStarted(com.tencent.smtt.sdk.WebView webView, String s, Bitmap bitmap) {
                super.onPageStarted(webView, s, bitmap);
            }
        });
        mwebview.loadUrl(url);
        addLayoutListener(main, mwebview);
        LinearLayout webview_main = findViewById(R.id.webview_main);
    }

    MyWebViewClient mMywebviewclient;
    MyWebChromeClient mWebChromeClient;

    /**
     * Hides the main web view and clears the flag, so the next back key calls payWebviewGone
     * rather than the page's nativeCallBack.
     */
    public static void payWebviewVisibility() {
        mwebviewisvisibility = false;
        mwebview.setVisibility(View.GONE);
    }

    public void payWebviewGone() {
        mwebviewisvisibility = true;
        mwebview.setVisibility(View.VISIBLE);
    }

    public boolean parseScheme(String url) {
        System.out.println("parseScheme\u7684url\uff1a" + url);
        if (url.contains("platformapi/startApp") || url.contains("platformapi/startapp")) {
            return true;
        } else {
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                if (url.contains("platformapi") && url.contains("startapp")) {
                    return true;
                }
            }
        }
        return false;
    }

    static String iconurl;

    /**
     * Reads data.url from the upload reply; if the JSON cannot be parsed, the error is printed and
     * the earlier static iconurl is sent to the page again.
     */
    public static void onUploadIconSucc(String res) {
        Yayalog.loger("\u4e0a\u4f20\u5934\u50cf\uff1a" + res);
        try {
            JSONObject obj = new JSONObject(res);
            iconurl = obj.optJSONObject("data").optString("url");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The web view must be driven from the UI thread, and this method is called from the
        // network callback.
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Yayalog.loger("kk\uff1a123" + iconurl);
                String quoted = JSONObject.quote(String.valueOf(iconurl)).replace("%", "\\u0025");
                mwebview.loadUrl("javascript:upload_icon(" + quoted + ")");

            }
        });
    }

    /**
     * Restores the main view before telling the page; onPayFail does the same two steps in the
     * opposite order.
     */
    public void onPaySucc() {
        Yayalog.loger("\u652f\u4ed8\u6210\u529f");
        payWebviewGone();
        mwebview.loadUrl("javascript:pay_status('success')");
    }

    public void onPayFail() {
        Yayalog.loger("\u652f\u4ed8\u5931\u8d25");
        mwebview.loadUrl("javascript:pay_status('error')");
        payWebviewGone();
    }

    public void toTakePhoto(String userid, String usertoken) {
        uid = userid;
        token = usertoken;
        // Creates the temp folder first, since the picker writes the cropped image to a file
        // inside it.
        if (!iconfile.getParentFile().exists()) {
            iconfile.getParentFile().mkdirs();
        }
        Uri imageUri = Uri.fromFile(iconfile);
        TakePhoto takePhoto = getTakePhoto();
        // Caps the compressed image at 50 * 1024 = 51200 bytes.
        CompressConfig config = new CompressConfig.Builder()
                .setMaxSize(50 * 1024)
                .create();
        // A 1:1 aspect ratio with the library's own crop screen gives a square avatar.
        CropOptions cropOptions = new CropOptions.Builder().setAspectX(1).setAspectY(1).setWithOwnCrop(true).create();
        takePhoto.onEnableCompress(config, true);
        // Pick from the gallery with a square crop
        takePhoto.onPickFromGalleryWithCrop(imageUri, cropOptions);
    }

    @Override
    public void takeSuccess(TResult result) {
        super.takeSuccess(result);
        Log.i("tag", "takeSuccess\uff1a" + result.getImage().getCompressPath());
        Yayalog.loger("\u56fe\u7247\u5927\u5c0f" + new File(result.getImage().getCompressPath()).length() + "uid:" + uid);
        // Sends the compressed file as multipart field "upfile" under a fixed file name, with the
        // uid and token stored by toTakePhoto.
        OkHttpUtils.post()
                .addFile("upfile", "messenger_01.png", new File(result.getImage().getCompressPath()))
                .addParams("uid", uid)
                .addParams("token", token)
                .url(uploadfileurl)
                .build()
                .execute(new UploadFileUserCallback());
    }

    @Override
    public void takeFail(TResult result, String msg) {
        super.takeFail(result, msg);
    }

    @Override
    public void takeCancel() {
        super.takeCancel();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    @Override
    public void showWebView() {

    }

    @Override
    public void hindWebView() {

    }

    @Override
    public void fullViewAddView(View view) {

    }

    @Override
    public void showVideoFullView() {

    }

    @Override
    public void hindVideoFullView() {

    }

    @Override
    public void startProgress(int newProgress) {

    }

    @Override
    public void hindProgressBar() {

    }

    /**
     * Does its own parsing so the reply text can be checked and handed to onUploadIconSucc; it
     * returns null, so onResponse always receives null.
     */
    public class UploadFileUserCallback extends Callback<String> {

        @Override
        public String parseNetworkResponse(Response response, int id) throws Exception {

            // string() consumes the body, so the text is read once and kept in info.
            final String info = response.body().string();
            Yayalog.loger("\u4e0a\u4f20\u8fd4\u56de123\uff1a" + info + "msg:" + response.code());

            Yayalog.loger("\u4e0a\u4f20\u8fd4\u56de123\uff1a" + info);

            // Success is judged only by the substring "success" appearing anywhere in the reply
            // text.
            if (info.contains("success")) {
                Yayalog.loger("\u8c03\u7528\u672c\u5730\u4e0a\u4f20\u6210\u529f");
                onUploadIconSucc(info);
            }
            return null;
        }

        @Override
        public void onError(Call call, Exception e, int id) {
            Yayalog.loger("\u4e0a\u4f20\u56fe\u7247\u5931\u8d25\uff1a" + e.toString());
        }

        @Override
        public void onResponse(String response, int id) {
            Yayalog.loger("\u4e0a\u4f20\u56fe\u7247\u6210\u529f\uff1a" + response);

        }
    }

    /**
     * Turns the translucent status bar on or off.
     */
    @TargetApi(Build.VERSION_CODES.KITKAT)
    protected void setTranslucentStatus(boolean on) {
        Window win = getWindow();
        WindowManager.LayoutParams winParams = win.getAttributes();
        // Sets or clears only the translucent status bit, e.g. flags 0 with on becomes
        // FLAG_TRANSLUCENT_STATUS and off removes that bit while leaving the others unchanged.
        final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
        if (on) {
            winParams.flags |= bits;
        } else {
            winParams.flags &= ~bits;
        }
        win.setAttributes(winParams);
    }

    /**
     * Switches the MIUI status bar dark mode through reflection.
     *
     * @param dark      whether dark mode is on
     * @param mActivity the activity whose window is changed
     */
    public void setStatusBarDarkMode(boolean dark, Activity mActivity) {
        Class<? extends Window> clazz = mActivity.getWindow().getClass();
        try {
            // On systems without this MIUI class, forName throws; the exception is caught and
            // printed, and the window is left as it was.
            Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
            Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
            int darkModeFlag = field.getInt(layoutParams);
            Method setExtraFlags = clazz.getMethod("setExtraFlags", int.class, int.class);
            // The mask is darkModeFlag and the value is either that flag or 0, so only the
            // dark-mode bit is set or cleared.
            setExtraFlags.invoke(mActivity.getWindow(), dark ? darkModeFlag : 0, darkModeFlag);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Listens to every layout pass of main to shift it up while the soft keyboard covers the lower
     * part of the window, and back to 0 when the keyboard is gone.
     */
    public void addLayoutListener(final View main, final View scroll) {
        main.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                Rect rect = new Rect();
                main.getWindowVisibleDisplayFrame(rect);
                // Height hidden below the visible frame; e.g. root 1920 and rect.bottom 1100 give
                // 820, which exceeds 1920 / 4 = 480, so the keyboard is treated as shown.
                int mainInvisibleHeight = main.getRootView().getHeight()
                        - rect.bottom;
                // Soft keyboard is shown: scroll the layout up unless the touch was near the top
                if (mainInvisibleHeight > main.getRootView().getHeight() / 4) {
                    // The threshold is 430/1280 of the screen height, e.g. 645 px on a 1920 px
                    // screen; a recorded touch above it leaves the layout where it is.
                    if (tempwebviewontauchy < DeviceTool.getScreenHeight() * 430 / 1280) {
                        return;
                    }
                    int[] location = new int[2];
                    scroll.getLocationInWindow(location);
                    // How far the bottom of the scroll view lies below the visible frame; e.g. top
                    // 0, height 1920 and bottom 1100 give 820, and main scrolls by half of that,
                    // 410.
                    int srollHeight = (location[1] + scroll.getHeight() - rect.bottom);
                    main.scrollTo(0, srollHeight / 2);
                } else {
                    main.scrollTo(0, 0);
                }
            }
        });
    }

    @Override
    public boolean onTouch(View view, MotionEvent motionEvent) {
        return gestureDetector.onTouchEvent(motionEvent);
    }

    @Override
    public void addImageClickListener() {

    }

    private void registerClipEvents() {
        final ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clipData = ClipData.newPlainText(null, "\u9700\u8981\u590d\u5236\u7684\u6587\u672c\u6570\u636e");
        clipboard.setPrimaryClip(clipData);
        clipboard.addPrimaryClipChangedListener(new ClipboardManager.OnPrimaryClipChangedListener() {
            @Override
            public void onPrimaryClipChanged() {
                if (clipboard.hasPrimaryClip()
                        && clipboard.getPrimaryClip().getItemCount() > 0) {
                    CharSequence clipData = clipboard.getPrimaryClip().getItemAt(0).getText();
                    if (clipData != null) {
                        addtext = clipData.toString();
                    }
                }
            }
        });
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // With the main page showing, the back key is always consumed and the page's
            // nativeCallBack decides what to do.
            if (mwebviewisvisibility) {
                // Let the web page handle the back key
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Yayalog.loger("anlefanhui");
                        mwebview.loadUrl("javascript:nativeCallBack()");
                    }
                });
                return true;
            } else {
                Yayalog.loger("\u79fb\u9664\u652f\u4ed8webview");
                payWebviewGone();
                return true;
            }
        }

        // Keys other than back return false without calling super.
        return false;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        Yayalog.loger("onActivityResult:" + requestCode);
        // A result code of 520 logs the page out, whatever the request code; the file-chooser
        // checks below still run.
        if (resultCode == 520) {
            mwebview.loadUrl("javascript:loginout()");
        }
        // File chooser results are passed to the chrome client, which holds the page's pending
        // upload callback.
        if (requestCode == MyWebChromeClient.FILECHOOSER_RESULTCODE) {
            mWebChromeClient.mUploadMessage(data, resultCode);
        } else if (requestCode == MyWebChromeClient.FILECHOOSER_RESULTCODE_FOR_ANDROID_5) {
            mWebChromeClient.mUploadMessageForAndroid5(data, resultCode);
        }

    }
}
