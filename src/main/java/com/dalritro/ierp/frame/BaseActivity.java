/*
 * Base for the app's activities. It sets up the window, exits the process if the application
 * reports it is not initialized, and reports resume and pause to Baidu mobile statistics. It also
 * swaps full-screen state overlays (empty, loading, retry, no network) inside contentContainer,
 * which a subclass must assign. Child 0 is the page content and child 1 the single overlay, and
 * each overlay forwards taps to an overridable hook.
 */
package com.dalritro.ierp.frame;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import com.baidu.mobstat.StatService;
import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.me.LoginActivity;

import unnamed.AppSession;
import unnamed.AppUtils;

/**
 * 基础Activity ,提供子类的方法有 ： 加载、空数据、重试和无网络状态视图的显示与移除
 */
public class BaseActivity extends FragmentActivity {
	protected View emptyView;
	protected View retryView;
	protected View netDisableView;
	protected View loadingView;
	/**
	 * Set in onCreate; BaseChildActivity.setContentView inflates with it, so subclasses must call
	 * super.onCreate first.
	 */
	public LayoutInflater inflater;
	/**
	 * Assigned by subclasses; every show method and removeStateView uses it.
	 */
	public FrameLayout contentContainer;
	
    public MyApplication app;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 清除全屏标志
		getWindow().setFlags(~WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// Called here, before any subclass setContentView, because window features must be
		// requested before content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除应用程序名称

        app = (MyApplication)getApplication();
        // 应用校验不通过时退出
        boolean b = app.isInitialized();
        // System.exit(0) ends the whole process, not just this activity.
        if(!b){
        	System.exit(0);
        }
		// 得到实例
		inflater = getLayoutInflater();
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatService.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatService.onPause(this);
	}

	public void showEmptyView() {
		removeStateView();
		emptyView = inflater.inflate(R.layout.empty_lay, null);
		contentContainer.addView(emptyView,
				new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		emptyView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onEmptyViewClick();
			}
		});
	}
	public void showLoadingView() {
		removeStateView();
		loadingView = inflater.inflate(R.layout.common_loading_layout, null);
		contentContainer.addView(loadingView,
				new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The empty listener takes the taps, so they don't reach the content under the loading
		// view.
		loadingView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
			}
		});
	}
	public void showRetryView() {
		removeStateView();
		retryView = inflater.inflate(R.layout.common_retry_layout, null);
		contentContainer.addView(retryView,
				new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		retryView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onRetryClick();
			}
		});
	}
	public void showNetDisableView() {
		removeStateView();
		netDisableView = inflater.inflate(R.layout.common_netdisable_layout, null);
		contentContainer.addView(netDisableView,
				new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		netDisableView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onNetDisableClick();
				
			}
		});
	}

	
	protected void onEmptyViewClick() {
	};
	
	protected void onRetryClick() {
		
	}
	
	protected void onNetDisableClick(){
		
	}

	/**
	 * Removes only index 1, so it keeps child 0 and clears the overlay that a show method added;
	 * with only the content present it does nothing.
	 */
	public void removeStateView() {
		if (contentContainer.getChildCount() > 1)
			contentContainer.removeViewAt(1);
	}
	
	/**
	 * The work runs through the given Handler's queue, so the toast and the activity start happen
	 * on that handler's thread. FLAG_ACTIVITY_NEW_TASK together with CLEAR_TASK drops the current
	 * back stack before LoginActivity opens.
	 */
	public void handleSessionExpired(Handler handler) {
		handler.post(new Runnable() {
			public void run() {
				AppUtils.showToast("登录过期，请重新登录！", BaseActivity.this);
				AppSession.getInstance().logout();
				Intent intent = new Intent(BaseActivity.this, LoginActivity.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
				BaseActivity.this.startActivity(intent);
			}
		});
	}
}
