/*
 * Runs WebViewMainActivity under Robolectric and checks it through shadows: the home address it
 * loads, the androidDelegate bridge, routing on the pay view, the back key, avatar picking and
 * upload, file picking for the page, the logout result and keyboard scrolling. Each test starts a
 * fresh activity, but the activity's web views and flags are static. So launch resets what must
 * start clean and points uploads at a MockWebServer. Helpers read the last URL a web view loaded,
 * fetch the bridge object the page sees, and idle the main looper before taking the next intent
 * started for a result.
 */
package yyw.yayabox.com.yayabox;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;

import com.zhy.http.okhttp.OkHttpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDisplay;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Random;
import java.util.concurrent.TimeUnit;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

@RunWith(RobolectricTestRunner.class)
public class WebViewMainActivityTest {
    /**
     * The first address the activity loads; a test that ends still on it shows that nothing else
     * was loaded.
     */
    private static final String HOME = "https://app.boxhost.example/#/home?app_id=10001";
    private WebViewMainActivity activity;
    private ShadowActivity shadowActivity;
    private final MockWebServer server = new MockWebServer();

    @Before
    public void launch() {
        // The activity keeps its state in static fields, which outlive one test
        WebViewMainActivity.mwebviewisvisibility = true;
        WebViewMainActivity.uploadfileurl = server.url("/user/upload_icon/").toString();
        // setupActivity runs create, start and resume, so the home page has been loaded before any
        // test body runs.
        activity = Robolectric.setupActivity(WebViewMainActivity.class);
        shadowActivity = shadowOf(activity);
    }

    @After
    public void stopServer() throws Exception {
        server.shutdown();
    }

    private static String lastLoaded(X5WebView view) {
        // getView yields an android.webkit.WebView here, whose shadow records the last URL given
        // to loadUrl, javascript: calls included.
        return shadowOf((WebView) view.getView()).getLastLoadedUrl();
    }

    private AndroidDelegate page() {
        // The object registered under the name the page uses; it is null if nothing was
        // registered.
        return (AndroidDelegate) shadowOf((WebView) WebViewMainActivity.mwebview.getView()).getJavascriptInterface("androidDelegate");
    }

    private Intent nextForResult() {
        shadowOf(Looper.getMainLooper()).idle();
        // Taking the intent consumes it, so each call sees the next request in order.
        return shadowActivity.getNextStartedActivityForResult().intent;
    }

    @Test
    public void startLoadsHomeWithBridgeAndHidesSplash() {
        assertEquals(HOME, lastLoaded(WebViewMainActivity.mwebview));
        assertTrue(WebViewMainActivity.mwebview.getSettings().getJavaScriptEnabled());
        assertTrue(page() != null);
        assertEquals(WebSettings.MIXED_CONTENT_NEVER_ALLOW, WebViewMainActivity.mwebview.getSettings().getMixedContentMode());
        // The label is a fixed prefix followed by the version name 1.0.
        assertEquals("\u5f53\u524d\u7248\u672c\uff1a1.0", ((TextView) activity.findViewById(R.id.tv_version)).getText().toString());
        // The splash is hidden after a delay; idling three seconds of fake time runs it.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(View.GONE, activity.findViewById(R.id.ll_imageview).getVisibility());
        // A re-created activity, as after a rotation, loads the same address
        Robolectric.setupActivity(WebViewMainActivity.class);
        // mwebview is static, so it now points at the new activity's view.
        assertEquals(HOME, lastLoaded(WebViewMainActivity.mwebview));
    }

    @Test
    public void savedPasswordIsFoundByName() {
        page().saveUserPassWord("alice", "secret1");
        page().saveUserPassWord("bob", "secret2");
        assertEquals("secret1", page().getUserPassWordByName("alice"));
        assertEquals("secret2", page().getUserPassWordByName("bob"));
        // A name that was never saved gives an empty string.
        assertEquals("", page().getUserPassWordByName("carol"));
    }

    @Test
    public void payPageRoutesItsLinks() {
        page().toPay("https://pay.example/order");
        // toPay posts through runOnUiThread, and idling makes sure that has run.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("https://pay.example/order", lastLoaded(WebViewMainActivity.paywebview));
        assertEquals(View.GONE, WebViewMainActivity.mwebview.getVisibility());
        WebView pay = (WebView) WebViewMainActivity.paywebview.getView();
        // Calling the pay view's client directly acts as if the pay page had followed the link.
        android.webkit.WebViewClient client = shadowOf(pay).getWebViewClient();
        // A weixin link is handed to another app as an ACTION_VIEW intent instead of being loaded.
        client.shouldOverrideUrlLoading(pay, "weixin://wap/pay?prepayid=1");
        Intent started = shadowActivity.getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals("weixin://wap/pay?prepayid=1", started.getDataString());

        // Success reaches the main page through pay_status and brings the main view back.
        client.shouldOverrideUrlLoading(pay, "https://pay.example/paysuccess");
        assertEquals("javascript:pay_status('success')", lastLoaded(WebViewMainActivity.mwebview));
        assertEquals(View.VISIBLE, WebViewMainActivity.mwebview.getVisibility());
        // Brings the pay view up again, so the visibility check after the failure means something.
        WebViewMainActivity.payWebviewVisibility();
        // Even with a doubled slash, a payfailed address reports an error.
        client.shouldOverrideUrlLoading(pay, "https://pay.example//payfailed");
        assertEquals("javascript:pay_status('error')", lastLoaded(WebViewMainActivity.mwebview));
        assertEquals(View.VISIBLE, WebViewMainActivity.mwebview.getVisibility());
    }

    @Test
    public void backKeyGoesToThePageOrClosesPay() {
        // With the main page showing, back is consumed and handed to the page's nativeCallBack
        // instead of closing the activity.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertEquals("javascript:nativeCallBack()", lastLoaded(WebViewMainActivity.mwebview));
        WebViewMainActivity.payWebviewVisibility();
        // With the pay view up, back closes it and shows the main view again.
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, null));
        assertEquals(View.VISIBLE, WebViewMainActivity.mwebview.getVisibility());
    }

    /** Picks a 600x400 noise PNG through the bridge and waits for the upload that the server answers with reply. */
    private String pickAndUpload(String reply) throws Exception {
        server.enqueue(new MockResponse().setBody(reply));
        // Seeded opaque noise keeps the PNG large and the same on every run; the next check makes
        // sure it starts above 50 KiB.
        int[] pixels = new Random(1).ints(600 * 400).map(color -> color | 0xFF000000).toArray();
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        Bitmap.createBitmap(pixels, 600, 400, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        File picked = new File(activity.getCacheDir(), "picked.png");
        Files.write(picked.toPath(), png.toByteArray());
        assertTrue(picked.length() > 50 * 1024);
        page().toTakePhoto("7", "tok");
        // Answers the gallery pick that toTakePhoto started with the noise file.
        shadowActivity.receiveResult(nextForResult(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        // Waits up to ten seconds for the upload; if none arrives, the result is null and the test
        // fails.
        String body = server.takeRequest(10, TimeUnit.SECONDS).getBody().readUtf8();
        // The image goes under upfile with a fixed file name, and uid and token go as plain
        // fields; Content-Length is 1 for "7" and 3 for "tok".
        assertTrue(body.contains("name=\"upfile\"; filename=\"messenger_01.png\""));
        assertTrue(body.contains("name=\"uid\"\r\nContent-Length: 1\r\n\r\n7\r\n"));
        assertTrue(body.contains("name=\"token\"\r\nContent-Length: 3\r\n\r\ntok\r\n"));
        byte[] jpeg = Files.readAllBytes(activity.iconfile.toPath());
        Bitmap sent = BitmapFactory.decodeByteArray(jpeg, 0, jpeg.length);
        // The sent image is cropped square; a 600x400 source gives its centred 400x400.
        assertEquals(sent.getWidth(), sent.getHeight());
        assertTrue(jpeg.length <= 50 * 1024);
        // Polls up to 500 times 20 ms for the OkHttp call to finish, then idles so that the
        // callback posted to the main looper runs.
        for (int i = 0; i < 500 && OkHttpUtils.CLIENT.dispatcher().runningCallsCount() > 0; i++) {
            Thread.sleep(20);
        }
        shadowOf(Looper.getMainLooper()).idle();
        return lastLoaded(WebViewMainActivity.mwebview);
    }

    /**
     * Native graphics mode gives real PNG and JPEG encoding, so the byte sizes checked in
     * pickAndUpload are meaningful.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void pickedAvatarIsCroppedCompressedAndUploaded() throws Exception {
        // The address reaches upload_icon with its slashes written as \/.
        assertEquals("javascript:upload_icon(\"https:\\/\\/cdn.example\\/a.jpg\")",
                pickAndUpload("{\"status\":\"success\",\"data\":{\"url\":\"https://cdn.example/a.jpg\"}}"));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void uploadReplyWithoutSuccessChangesNothing() throws Exception {
        // A reply whose status is not success leaves the main page on HOME.
        assertEquals(HOME, pickAndUpload("{\"status\":\"error\"}"));
    }

    @Test
    public void cancelledPickUploadsNothing() {
        page().toTakePhoto("7", "tok");
        shadowActivity.receiveResult(nextForResult(), Activity.RESULT_CANCELED, null);
        // A cancelled pick sends no request at all.
        assertEquals(0, server.getRequestCount());
    }

    @Test
    public void pageFilePickingGetsThePickedUri() {
        WebView main = (WebView) WebViewMainActivity.mwebview.getView();
        Uri[][] got = new Uri[1][];
        // The one-slot array lets the lambda store what the callback receives.
        ValueCallback<Uri[]> callback = value -> got[0] = value;
        Uri file = Uri.parse("content://files/1");
        // FileChooserParams may be null here, and the call must return true.
        assertTrue(shadowOf(main).getWebChromeClient().onShowFileChooser(main, callback, null));
        shadowActivity.receiveResult(nextForResult(), Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, got[0]);
        shadowOf(main).getWebChromeClient().onShowFileChooser(main, callback, null);
        shadowActivity.receiveResult(nextForResult(), Activity.RESULT_CANCELED, null);
        // A cancel delivers null, which overwrites the earlier result.
        assertNull(got[0]);

        // The older single-Uri path; its value is wrapped in an array so the same assertion
        // applies.
        activity.mWebChromeClient.openFileChooser(value -> got[0] = new Uri[]{value}, "image/*", "");
        shadowActivity.receiveResult(nextForResult(), Activity.RESULT_OK, new Intent().setData(file));
        assertArrayEquals(new Uri[]{file}, got[0]);
    }

    @Test
    public void logoutResultCallsThePage() {
        activity.onActivityResult(0, 520, null);
        // With result code 520, the activity calls the page's loginout.
        assertEquals("javascript:loginout()", lastLoaded(WebViewMainActivity.mwebview));
    }

    @Test
    public void keyboardScrollsUpUnlessTouchedNearTheTop() {
        X5WebView web = WebViewMainActivity.mwebview;
        View main = activity.findViewById(R.id.main);
        // The root view's height is taken as the full screen height.
        int height = main.getRootView().getHeight();
        ShadowDisplay display = shadowOf(ShadowDisplay.getDefaultDisplay());
        // A touch-down at 90% of the height, near the bottom, is recorded by X5WebView.
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, height * 0.9f, 0));
        assertEquals(height * 0.9f, WebViewMainActivity.tempwebviewontauchy, 0);
        // The keyboard takes the lower half of the screen: half of the web view's hidden part
        display.setHeight(height / 2);
        main.getViewTreeObserver().dispatchOnGlobalLayout();
        // For example, with a web view and a screen both 800 tall, the visible height becomes 400
        // and the scroll is (800 - 400) / 2 = 200.
        assertEquals((web.getHeight() - height / 2) / 2, main.getScrollY());
        display.setHeight(height);
        main.getViewTreeObserver().dispatchOnGlobalLayout();
        // Once the display is back to full height, the scroll returns to 0.
        assertEquals(0, main.getScrollY());

        display.setHeight(height / 2);
        // A touch near the top keeps the view unscrolled even with the keyboard open.
        web.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, height * 0.1f, 0));
        main.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(0, main.getScrollY());
    }
}
