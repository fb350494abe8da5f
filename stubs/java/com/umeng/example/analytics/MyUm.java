// Stand-in for com.umeng.example.analytics.MyUm, the app's Umeng analytics glue (not in the
// tree, its SDK not served): the one call the app makes, which sends nothing here.
package com.umeng.example.analytics;

import android.content.Context;

public class MyUm {

    public static void ac(Context context) {
    }
}
