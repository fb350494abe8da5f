// Stand-in for Baidu Mobile Statistics (com.baidu.mobstat.StatService), a vendor jar not served by
// any registry: the analytics calls the app makes, which send nothing here.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    /**
     * Empty here; the Baidu SDK records the page.
     */
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(Context context, String pageName) {
    }

    public static void onPageEnd(Context context, String pageName) {
    }

    public static void setLogSenderDelayed(int delaySeconds) {
    }
}
