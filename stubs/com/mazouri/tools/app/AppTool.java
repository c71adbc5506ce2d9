// Stand-in for the com.mazouri.tools library, which no registry serves: only what the app calls.
package com.mazouri.tools.app;

import android.content.Context;
import android.content.pm.PackageManager;

public class AppTool {
    private static final AppTool INSTANCE = new AppTool();

    public static AppTool instance() {
        return INSTANCE;
    }

    public String getVersionNameFromPackage(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
