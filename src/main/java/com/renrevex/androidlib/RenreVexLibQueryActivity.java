package com.renrevex.androidlib;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.renrevex.androidlib.widget.DXHWebView;

import unnamed.AppUtils;
import unnamed.BaseApi;

/**
 * 导学号查询：在 DXHWebView 中打开输入的导学号的查询页面。
 * Extras: "RenreVexLib-KEY_DXH_INPUT_VALUE" the code, "RenreVexLib-KEY_DXH_PASSWORD_TOGGLE" whether
 * the guardian password is on (read by RenreVexLibWebViewActivity into passwordState).
 */
public class RenreVexLibQueryActivity extends RenreVexLibWebViewActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.renrevexlib_query_activity);

        TextView titleView = (TextView) findViewById(R.id.renrevexlib_title);
        findViewById(R.id.renrevexlib_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        // webView is the parent's field, so the parent's handling applies to this view.
        webView = (DXHWebView) findViewById(R.id.renrevexlib_webview);
        webView.setTitleView(titleView);

        String code = getIntent().getStringExtra("RenreVexLib-KEY_DXH_INPUT_VALUE");
        // A missing code is loaded as an empty one rather than skipping the page.
        webView.loadUrl(buildQueryUrl(code == null ? "" : code.trim()));
    }

    /**
     * The query page on the app's server: code, and password 1 when the guardian password is on.
     */
    private String buildQueryUrl(String code) {
        // The code is URL-encoded so characters such as & or spaces stay inside the code
        // parameter. passwordState comes from RenreVexLibWebViewActivity.
        return new BaseApi().buildUrlWithToken("/phone/dxh/query.view?code=" + AppUtils.urlEncode(code)
                + "&password=" + passwordState);
    }
}
