/*
 * Hosts a DXHWebView for subclasses. It reads a password-toggle flag from the launching intent,
 * forwards pause and resume to the web view, and on Back steps through the page's history before
 * leaving. It destroys the view together with the activity. webView starts null and is not
 * assigned here, so the null-guarded methods do nothing until a subclass sets it.
 */
package com.renrevex.androidlib;

import android.content.Intent;
import android.os.Bundle;

import com.renrevex.androidlib.widget.DXHWebView;

import java.lang.reflect.Method;

public class RenreVexLibWebViewActivity extends RenreVexLibBaseActivity {

    protected DXHWebView webView = null;
    /**
     * Holds a PasswordState ordinal: 0 (off) by default, and 1 (on) only when the intent extra
     * below is true.
     */
    protected int passwordState = PasswordState.PASSWORD_OFF.ordinal();

    enum PasswordState {
        PASSWORD_OFF, PASSWORD_ON
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        Intent intent = getIntent();
        if (intent != null) {
            boolean passwordToggle = intent.getBooleanExtra("RenreVexLib-KEY_DXH_PASSWORD_TOGGLE", false);
            if (passwordToggle) {
                this.passwordState = PasswordState.PASSWORD_ON.ordinal();
            }
        }

    }

    @Override
    protected void onPause() {
        super.onPause();
        //停用浏览器的任何活动，比如解析HTML、JavaScript等
        try {
            // The method is found by reflection. A null webView or a failed lookup throws, and the
            // empty catch swallows it, so the activity's pause goes on regardless.
            Method m = webView.getClass().getMethod("onPause");
            m.invoke(webView, null);
        } catch (Exception e) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        //重新激活WebView
        try {
            Method m = webView.getClass().getMethod("onResume");
            m.invoke(webView, null);
        } catch (Exception e) {
        }
    }

    public void openAnswer() {
        if (webView != null) {
            // Runs script inside the loaded page that calls the page's own DXH.openAnswer
            // function, so it only has an effect on pages that define it.
            webView.loadUrl("javascript:DXH.openAnswer()");
        }
    }

    @Override
    public void onBackPressed() {
        // Back walks the page history first and leaves the activity only when there is no earlier
        // page.
        if (webView != null && webView.canGoBack()) {
            webView.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.destroy();
        }
    }

}
