/*
 * An X5 web view, built from a layout, with JavaScript and DOM storage turned on. It records the
 * raw screen Y of each touch-down in WebViewMainActivity.
 */
package yyw.yayabox.com.yayabox;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.tencent.smtt.sdk.WebView;

public class X5WebView extends WebView {

    public X5WebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        getSettings().setJavaScriptEnabled(true);
        getSettings().setDomStorageEnabled(true);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // The keyboard listener of WebViewMainActivity reads where the last touch went down
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            WebViewMainActivity.tempwebviewontauchy = event.getRawY();
        }
        // The touch still goes on to the page.
        return super.dispatchTouchEvent(event);
    }
}
