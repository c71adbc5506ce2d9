// Stand-in for the com.mazouri.tools library, which no registry serves: only what the app calls.
package com.mazouri.tools.device;

import android.content.res.Resources;

public class DeviceTool {

    public static int getScreenHeight() {
        return Resources.getSystem().getDisplayMetrics().heightPixels;
    }
}
