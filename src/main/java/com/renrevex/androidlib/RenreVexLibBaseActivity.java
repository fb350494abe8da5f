package com.renrevex.androidlib;

import android.app.Activity;

/**
 * 导学号库界面的基类
 */
public class RenreVexLibBaseActivity extends Activity {
}
