/*
 * Shows an in-app credit purchase page in a WebView and starts a WeChat payment when that page's
 * JavaScript calls the bridge's order method. onCreate builds the token-bearing start URL,
 * configures the WebView and registers the activity with EventHub. onPageStarted records the
 * current page URL, which the bridge checks against the start URL's scheme, host and port before
 * calling pay. The payment outcome arrives later as a PayResult event, which closes the activity
 * on success. onDestroy unregisters from EventHub, pairing with the registration in onCreate.
 */
package com.dalritro.ierp.frame;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.PayResult;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import unnamed.AppUtils;
import unnamed.BaseApi;
import unnamed.EventHub;
import unnamed.EventSubscribe;

public class BasePayWebview extends BaseChildWebActivity{
	
	private BaseApi urlHelper;
	protected WebView webView2;
	private IWXAPI wxApi;
	private String startUrl;
	/**
	 * Written from the WebViewClient callback and read from the JavaScript bridge, which the
	 * platform invokes on a separate thread; volatile makes the latest URL visible there.
	 */
	private volatile String pageUrl;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_webview);
		urlHelper=new BaseApi();
		String url=urlHelper.buildUrlWithToken("/appBuyCredits.view?");
		startUrl=url;
		webView2=(WebView)findViewById(R.id.child_webview);	
		 	WebSettings webSetting = webView2.getSettings();
	        webSetting.setJavaScriptEnabled(true);
	        webSetting.setJavaScriptCanOpenWindowsAutomatically(true);
	        webView2.addJavascriptInterface(new PayJsBridge(), "ierp");
		webView2.setWebViewClient(new WebViewClient() {
		    @Override
		    public boolean shouldOverrideUrlLoading(WebView view, String url) {
		    	// Only mailto:, geo: and tel: links are handed to other apps through ACTION_VIEW;
		    	// every other URL stays in this WebView, and returning true tells the WebView the
		    	// load was handled here.
		    	if(url.startsWith("mailto:") || url.startsWith("geo:") ||url.startsWith("tel:") )
		    	{
		    		Intent intent=new Intent(Intent.ACTION_VIEW,Uri.parse(url));   
		    		startActivity(intent);   	
		    	}
		    	else
		    	{
		        view.loadUrl(url);
		    	}
		        return true;
		    }
		    @Override
		    public void onPageStarted(WebView view, String url, Bitmap favicon) {
		    	super.onPageStarted(view, url, favicon);
		    	pageUrl = url;
		    }
		    @Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
		    	super.onReceivedError(view, errorCode, description, failingUrl);
		    }
		});
		webView2.setWebChromeClient(new WebChromeClient()
		{
			@Override
			public void onReceivedTitle(WebView view, String title) {
				super.onReceivedTitle(view, title);
			}
			
		
		});
		webView2.loadUrl(url);
		EventHub.getInstance().register(this);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventHub.getInstance().unregister(this);
	}
	
	/**
	 * Compares scheme and host case-insensitively and ports exactly; for example, a start URL on
	 * https with no explicit port gives -1, so a page on the same host at :8443 is rejected. A
	 * null page URL or a missing start URL gives false.
	 */
	private boolean isAppPage(String current) {
		if (current == null || startUrl == null) {
			return false;
		}
		Uri base = Uri.parse(startUrl);
		Uri page = Uri.parse(current);
		return base.getHost() != null && base.getHost().equalsIgnoreCase(page.getHost())
				&& base.getScheme() != null && base.getScheme().equalsIgnoreCase(page.getScheme())
				&& base.getPort() == page.getPort();
	}
	
	
	
	public void pay(String partnerid,String prepayid,String noncestr,String timestamp,String packages,String sign){
		wxApi=WXAPIFactory.createWXAPI(this,null);
		wxApi.registerApp("WX_APP_ID_PLACEHOLDER");
		// Without WeChat installed, only a toast is shown and no payment request is sent.
		if(!wxApi.isWXAppInstalled())
		{
			AppUtils.showToast("您没有安装微信哦~", BasePayWebview.this);
		}
		else
		{
			 PayReq req = new PayReq();
				req.appId			= "WX_APP_ID_PLACEHOLDER";
				req.partnerId		= partnerid; 			//商户号 
				req.prepayId		= prepayid; 			//预支付交易会话ID
				req.nonceStr		= noncestr; 			//随机字符串
				req.timeStamp		= timestamp; 			//时间戳
				req.packageValue	= packages; 			//扩展字段
				req.sign			= sign; 				//签名
				req.extData			= "";
				wxApi.sendReq(req);
		}
	}
	
	@EventSubscribe
	public void onEventMainThread(PayResult result)
	{
		// A result of 1 shows a success toast and closes the page; any other value keeps the page
		// open so the user can retry.
		if(result.getResult()==1)
			{
			AppUtils.showToast("支付成功", this);
			this.finish();
			}
		else
			AppUtils.showToast("支付失败，请重试", this);
	}
	
	class PayJsBridge{
		@Override
		@JavascriptInterface 
		public String toString() { return "ierp";}
		@JavascriptInterface 
		public void order(String partnerid,String prepayid,String noncestr,String timestamp,String packages,String sign){
			Log.i("", "");
			if (!isAppPage(pageUrl)) {
				return;
			}
			pay(partnerid, prepayid, noncestr, timestamp, packages, sign);
		}
		@JavascriptInterface 
		public void test(String s){
			Log.i("test", "test"+s);
		}
	}
}
