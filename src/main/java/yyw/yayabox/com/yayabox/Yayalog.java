/*
 * Writes a message to the Android log at info level under the tag yayabox.
 */
package yyw.yayabox.com.yayabox;

import android.util.Log;

public class Yayalog {

    public static void loger(String msg) {
        Log.i("yayabox", msg);
    }
}
