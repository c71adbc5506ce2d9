/*
 * Serves the web page's JavaScript bridge. It keeps passwords by user name in a private
 * preferences file, and forwards photo and payment requests to WebViewMainActivity. Bridge calls
 * come in off the UI thread, so those two requests post their work with runOnUiThread.
 */
package yyw.yayabox.com.yayabox;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.webkit.JavascriptInterface;

/**
 * The bridge that the web page calls as androidDelegate.
 */
public class AndroidDelegate {
    private Activity mActivity;
    private SharedPreferences passwords;

    public AndroidDelegate(Activity activity) {
        mActivity = activity;
        passwords = activity.getSharedPreferences("user_password", Context.MODE_PRIVATE);
    }

    @JavascriptInterface
    public String getUserPassWordByName(String userName) {
        // An unknown user name gives an empty string.
        return passwords.getString(userName, "");
    }

    @JavascriptInterface
    public void saveUserPassWord(String userName, String passWord) {
        // Saving a name again replaces its password; apply writes to disk in the background.
        passwords.edit().putString(userName, passWord).apply();
    }

    @JavascriptInterface
    public void toTakePhoto(final String uid, final String token) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ((WebViewMainActivity) mActivity).toTakePhoto(uid, token);
            }
        });
    }

    @JavascriptInterface
    public void toPay(final String url) {
        mActivity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The pay address goes into the static pay view, and payWebviewVisibility then
                // hides the main web view.
                WebViewMainActivity.paywebview.loadUrl(url);
                WebViewMainActivity.payWebviewVisibility();
            }
        });
    }
}
