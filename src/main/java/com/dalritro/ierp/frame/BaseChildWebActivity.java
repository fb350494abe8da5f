/*
 * Shows a web page whose address and title come from the launching Intent's url and title extras,
 * with a share button in the top bar. Mail, map and phone links are passed to other apps; every
 * other link loads in the same WebView.
 */
package com.dalritro.ierp.frame;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dskhekwds.dskjhewjd.R;

import unnamed.ShareUtils;

public class BaseChildWebActivity extends BaseChildActivity {
	protected WebView webView;
	protected String url;
	protected String pageTitle;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		url = getIntent().getStringExtra("url");
		pageTitle = getIntent().getStringExtra("title");
		setRightImage(R.drawable.video_btn_share_select);
		showRightButton();
		// Replaces the listener BaseChildActivity set, so tapping runs the share call instead of
		// onRightClick.
		rightBtn.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				ShareUtils.share(BaseChildWebActivity.this, pageTitle, "", url, rightBtn);
			}
		});
		webView = (WebView)this.findViewById(R.id.child_webview);
		
		webView.getSettings().setJavaScriptEnabled(true);
		webView.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);
		webView.getSettings().setLoadWithOverviewMode(true);
		webView.getSettings().setSupportZoom(true);
		webView.getSettings().setBuiltInZoomControls(true);
		// A wide viewport together with overview mode scales the page to fit the screen width.
		webView.getSettings().setUseWideViewPort(true);
		webView.loadUrl(url);
		setTitleText(pageTitle);
		webView.setWebViewClient(new WebViewClient(){


	        @Override  
	        public boolean shouldOverrideUrlLoading(WebView view, String url) {  
	            // 邮件、地图和电话链接交给系统处理
	            if (url.startsWith("mailto:") || url.startsWith("geo:")||url.startsWith("tel:")) {
	            	Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	            	// ActivityNotFoundException is caught when no installed app handles the
	            	// scheme, so the tap does nothing.
	            	try {
	            		startActivity(intent);
	            	} catch (ActivityNotFoundException e) {
	            		e.printStackTrace();
	            	}
	            }
	            else{
	            	view.loadUrl(url);
	            }
	            // Returning true tells the WebView that this method handled the URL, so it is not
	            // loaded a second time.
	            return true;  
	        }
	         
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
			}
		});
		webView.setWebChromeClient(new WebChromeClient(){
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}

		});
	}
}
