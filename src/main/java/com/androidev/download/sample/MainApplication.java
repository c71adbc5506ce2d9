/*
 * Stores the application in a static Context when onCreate runs, for code that has none.
 */
package com.androidev.download.sample;

import android.app.Application;
import android.content.Context;

public class MainApplication extends Application {
    public static Context mcontext;

    @Override
    public void onCreate() {
        super.onCreate();
        mcontext = this;
    }
}
