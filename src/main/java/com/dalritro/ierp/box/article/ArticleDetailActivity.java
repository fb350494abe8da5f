/*
 * Shows one article in a WebView and offers to share it. onCreate reads the page URL, screen title
 * and share title from the launching intent's extras, loads the URL with JavaScript enabled and
 * wires the right title-bar button to ShareUtils. onDestroy releases the WebView after the
 * activity is torn down.
 */
package com.dalritro.ierp.box.article;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.frame.BaseChildActivity;

import unnamed.ShareUtils;

public class ArticleDetailActivity extends BaseChildActivity {

    private String title;
    private String url;
    private String shareTitle;

    protected WebView webView;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_article_detail);

        // These extra keys match those that ArticleListFragment.onItemClick puts into the intent.
        url = getIntent().getStringExtra("WEB");
        title = getIntent().getStringExtra("title");
        shareTitle = getIntent().getStringExtra("share_title");

        webView = (WebView) findViewById(R.id.article_detail_webview);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(url);

        // Without a title extra, the screen keeps whatever title the base activity set.
        if (title != null)
            setTitleText(title);

        // Share
        setRightImage(R.drawable.video_btn_share_select);
        showRightButton();
        rightBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passes the article's title, an empty description and the page URL, with the
                // button itself as the last argument.
                ShareUtils.share(ArticleDetailActivity.this,
                        shareTitle,
                        "",
                        url,
                        rightBtn);
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Called after super.onDestroy so the WebView's resources are released once the activity
        // is gone.
        webView.destroy();
    }
}
