/*
 * Shows the splash screen. It starts a background auto-login from stored config and fades in the
 * splash image. When the fade ends, it opens MainFunctionActivity if the stored "init_version"
 * matches the installed version code, and GuideActivity otherwise. AppSession is initialised
 * first, because both the login thread and the animation callback read config through it. The
 * activity finishes itself after starting the next screen.
 */
package com.dalritro.ierp;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.ImageView;

import com.baidu.mobstat.StatService;
import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.NetUserLogin;
import com.dalritro.ierp.me.guide.GuideActivity;
import com.umeng.example.analytics.MyUm;

import plugin.loader.SdkManager;

import unnamed.AccountApi;
import unnamed.AppSession;
import unnamed.AppUtils;

public class SplashActivity extends Activity {
	
	/**
	 * Used only in onCreate, to flag the application as initialised.
	 */
	private MyApplication myApplication;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyUm.ac(this);
		AppSession.init(getApplicationContext());
		setContentView(R.layout.splash);
		
		myApplication = (MyApplication) getApplication();
		myApplication.setInitialized(true);

		// The login runs on its own thread and nothing here waits for it, so the next screen can
		// open before the session user is set.
		restoreLogin();
		
		ImageView imageView = (ImageView) findViewById(R.id.splash_backgroud);
		// Alpha runs from 0.1 to 1.0, so the image never starts fully transparent.
		AlphaAnimation fadeIn = new AlphaAnimation(0.1f, 1.0f);
		fadeIn.setDuration(1100);// 设置动画显示时间
		imageView.startAnimation(fadeIn);
		fadeIn.setAnimationListener(new Animation.AnimationListener() {
			@Override
			public void onAnimationStart(Animation animation) {
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				try {
					// This sleep adds to the 1100 ms fade, so the next screen opens about 2.1
					// seconds after the fade starts.
					Thread.sleep(1000);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				
				Intent intent = new Intent();
				
				int old = AppSession.getIntPreference(SplashActivity.this, "init_version");
				int cur =AppUtils.getPackageInfo(SplashActivity.this).versionCode;
				// For example, a stored 12 with versionCode 12 opens the main screen, while
				// versionCode 13 opens the guide.
				if (old ==cur){
					intent.setClass(SplashActivity.this, MainFunctionActivity.class);
				}else {
					intent.setClass(SplashActivity.this, GuideActivity.class);
				}
				startActivity(intent);
				finish();
			}
		});
		StatService.setLogSenderDelayed(0);
		initSdk();
	}
	
	
	private void restoreLogin() {
		new Thread() {
			@Override
			public void run() {
				AccountApi accountApi = new AccountApi();
				NetUserLogin netUserLogin = null;
				String loginType = AppSession.getInstance().getConfig("login_type");
				String autoLogin = AppSession.getInstance().getConfig("auto_login");
				// An unset auto_login counts as enabled; any value other than "1" skips restoring.
				if (autoLogin == null || autoLogin.equals("1")) {
					if ("common".equals(loginType)) {
						String userName = AppSession.getInstance().getConfig("local_user_name");
						String password = AppSession.getInstance().getConfig("local_user_pass");
						if (!TextUtils.isEmpty(userName) && !TextUtils.isEmpty(password)) {
							netUserLogin = accountApi.login(userName, password);
						}
					} else if ("wx".equals(loginType)) {
						String wxId = AppSession.getInstance().getConfig("wx_id");
						netUserLogin = accountApi.loginByWx("", "", wxId, "");
					}
					// Only a code of 0 with non-null data replaces the session user; any other
					// result leaves it unchanged.
					if (netUserLogin != null && netUserLogin.getCode() == 0) {
						if (netUserLogin.getData() != null) {
							AppSession.getInstance().setUser(netUserLogin.getData());
						}
					}
				}
			}
		}.start();

	}

	private void initSdk() {
		SdkManager.initWithDelay(this);
	}
	

}
