/*
 * A WebView set up for the app's pages. JavaScript, DOM storage and file access are turned on, a
 * thin horizontal progress bar follows page loads, and links open in the external browser unless
 * their host matches BaseApi.serverUrl(). Page script calls the object registered as
 * "daoxuehaolib", and each call posts a numbered message to a Handler. On the thread that built
 * the view, that Handler sets the title view, opens the browser, or asks AppNavigator for the
 * answer or password-setting screen. The view's context must be a RenreVexLibWebViewActivity,
 * which those actions receive.
 */
package com.renrevex.androidlib.widget;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.renrevex.androidlib.RenreVexLibWebViewActivity;

import unnamed.BaseApi;
import unnamed.BrowserUtils;
import unnamed.AppNavigator;

@SuppressLint("NewApi")
public class DXHWebView extends WebView {

    private ProgressBar progressBar;
    private RenreVexLibWebViewActivity activity;
    private TextView titleView;

    /**
     * Created without a Looper argument, so it binds to the thread that constructs the view,
     * normally the UI thread. JsBridge calls arrive on a separate thread and are handed over here
     * before they touch views or start screens.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 2049: {
                    String title = (String) msg.obj;
                    // titleView is optional, and title messages are dropped while none is set.
                    if (titleView != null) {
                        titleView.setText(title);
                    }
                }
                break;
                case 2048: {
                    String url = (String) msg.obj;
                    BrowserUtils.openBrowser(activity, url);
                }
                break;
                case 2050: {
                    AppNavigator.getInstance().openAnswer(activity);
                }
                break;
                case 2051: {
                    AppNavigator.getInstance().openPasswordSetting(activity);
                }
                break;
            }
        }
    };

    public DXHWebView(Context context) {
        this(context, null);
    }

    public DXHWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This cast throws ClassCastException for any other context, such as an application
        // context or an activity of another class.
        activity = (RenreVexLibWebViewActivity) context;
        initViews(context);
        initSettings();
    }

    public void setTitleView(TextView titleView) {
        this.titleView = titleView;
    }

    // initialize webView with settings...
    private void initSettings() {
        WebSettings webSettings = this.getSettings();
        webSettings.setJavaScriptEnabled(true); // support javascript
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // support local resource
            webSettings.setAllowFileAccessFromFileURLs(true);
        }
        // support localStorage
        webSettings.setDomStorageEnabled(true);
        // support access local file
        webSettings.setAllowFileAccess(true);
        // fit page to screen
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        // enable built-in zoom, hide zoom buttons
        webSettings.setBuiltInZoomControls(true);
        // setDisplayZoomControls exists only from API 11. Below that level the zoom buttons stay
        // visible.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            webSettings.setDisplayZoomControls(false);
        }
    }

    // initialize webView widgets...
    @SuppressWarnings("deprecation")
    private void initViews(Context context) {
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        // WebView is an AbsoluteLayout, so these are its LayoutParams: full width, 5 pixels tall,
        // pinned at x 0 and y 0 over the top of the page.
        progressBar.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, 5, 0, 0));
        this.addView(progressBar);
        this.setWebChromeClient(new ChromeClient());
        this.setWebViewClient(new UrlClient());
        // Visible to page script as window.daoxuehaolib. Only the methods marked
        // @JavascriptInterface in JsBridge can be called from it.
        this.addJavascriptInterface(new JsBridge(), "daoxuehaolib");
    }

    /**
     * Each method only builds a message with the code the handler switches on (2048 browser, 2049
     * title, 2050 answer, 2051 password setting) and posts it. No work is done on the JavaScript
     * calling thread.
     */
    public class JsBridge {
        @JavascriptInterface
        public void openBrowser(String url) {
            Message msg = handler.obtainMessage();
            msg.what = 2048;
            msg.obj = url;
            handler.sendMessage(msg);
        }

        @JavascriptInterface
        public void setAppTitle(String title) {
            Message msg = handler.obtainMessage();
            msg.what = 2049;
            msg.obj = title;
            handler.sendMessage(msg);
        }

        @JavascriptInterface
        public void openAnswer() {
            Message msg = handler.obtainMessage();
            msg.what = 2050;
            handler.sendMessage(msg);
        }

        @JavascriptInterface
        public void passwordSetting() {
            Message msg = handler.obtainMessage();
            msg.what = 2051;
            handler.sendMessage(msg);
        }
    }

    public class ChromeClient extends WebChromeClient {
        @Override
        public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
            AlertDialog.Builder dialog = new AlertDialog.Builder(view.getContext());
            dialog.setTitle("提示").setMessage(message).setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            dialog.setCancelable(true);
            dialog.create().show();
            // Calling confirm() right after show() lets the page's alert() return at once instead
            // of waiting for the tap. Returning true tells WebView the alert was handled, so it
            // shows no dialog of its own.
            result.confirm();
            return true;
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            // At 100 the bar hides, and any lower value shows it again. So a new navigation after
            // a finished load brings it back: a sequence of 30, 100, 10 shows the bar, hides it,
            // then shows it.
            if (newProgress == 100) {
                progressBar.setVisibility(View.GONE);
            } else {
                if (progressBar.getVisibility() == View.GONE) {
                    progressBar.setVisibility(View.VISIBLE);
                }
                progressBar.setProgress(newProgress);
            }
            super.onProgressChanged(view, newProgress);
        }
    }

    @SuppressWarnings("deprecation")
    class UrlClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // only the app's server's pages get the JS bridge: a link elsewhere opens in the browser
            if (TextUtils.equals(Uri.parse(url).getHost(), Uri.parse(BaseApi.serverUrl()).getHost())) {
                view.loadUrl(url);
            } else {
                BrowserUtils.openBrowser(activity, url);
            }
            // Returns true in both branches, because this method has already decided where every
            // URL goes and WebView must not load it again.
            return true;
        }
    }

}
