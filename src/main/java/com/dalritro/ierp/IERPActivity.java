/*
 * Hosts one content area whose fragments are swapped by class name, adds a bottom bar fragment
 * under it, and sends the user to login when a TokenInvalid event arrives. switchFragment keeps
 * one instance per class name in fragmentCache, hides the current one and shows or creates the
 * requested one, so a hidden fragment keeps its state. Other code reaches switchFragment through
 * getHandler by posting a MESSAGE_MAIN_SWAPCONTENT message whose obj is the class name. onCreate
 * creates that handler and registers with EventHub, and onDestroy removes the cached fragments and
 * unregisters.
 */
package com.dalritro.ierp;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.TokenInvalid;
import com.dalritro.ierp.frame.BaseActivity;
import com.dalritro.ierp.frame.FragmentBottombar;
import com.dalritro.ierp.mainpage.MainFragment;
import com.dalritro.ierp.me.LoginActivity;

import java.util.HashMap;
import java.util.Map;

import unnamed.EventHub;
import unnamed.EventSubscribe;
import unnamed.AppSession;
import unnamed.AppUtils;

public class IERPActivity extends BaseActivity {
	public final static String className = IERPActivity.class.getSimpleName();

	private IERPMessageHandler handler;
	private FragmentBottombar bottombar;
	/**
	 * The fragment now shown in content_frame, or null before the first switch.
	 */
	public Fragment currentFragment;
	/**
	 * Maps a fragment's class name to the one instance created for it; switchFragment fills it and
	 * onDestroy empties it.
	 */
	private Map<String, Fragment> fragmentCache = new HashMap<String, Fragment>();

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_frame);

		// The session is set up before the first switchFragment creates MainFragment.
		AppSession.init(this.getApplicationContext());
		handler = new IERPMessageHandler(this);

		// currentFragment is null on every new instance, so the main fragment is queued each time
		// the activity is created.
		if (currentFragment == null) {
			switchFragment(MainFragment.class.getName());
		}

		bottombar = new FragmentBottombar();
		getSupportFragmentManager().beginTransaction()
				.add(R.id.bottombar_layout, bottombar).commit();

		// Registering lets the @EventSubscribe method below receive TokenInvalid events; onDestroy
		// unregisters.
		EventHub.getInstance().register(this);

	}

	public Handler getHandler() {
		return handler;
	}

	/**
	 * super is not called, so no fragment state goes into the bundle; on re-creation onCreate
	 * builds the fragments afresh.
	 */
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// instance state is intentionally not saved
	}

	/**
	 * Builds a fragment by reflection through its no-argument constructor; any of the three
	 * failures is printed and null is returned.
	 */
	private Fragment createFragment(String name) {
		try {
			return (Fragment) Class.forName(name).newInstance();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * hide the current fragment, and show or add the requested one
	 * 
	 * @param name class name of the fragment
	 */
	public void switchFragment(String name) {
		try {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			Fragment fragment = fragmentCache.get(name);
			// Asking for the fragment already on screen leaves the transaction uncommitted, so
			// nothing changes.
			if (currentFragment != null && fragment == currentFragment) {
				System.out.println("is samp!!!");
			} else {
				if (currentFragment != null) {
					ft.hide(currentFragment);
				}

				if (fragment != null) {
					ft.show(fragment);
				} else {
					fragment = createFragment(name);
					fragmentCache.put(name, fragment);
					// The first fragment uses replace, clearing whatever content_frame held; later
					// new ones use add so hidden fragments stay attached. Example: main, then X,
					// then main adds X and then shows the cached main again.
					if (currentFragment == null) {
						ft.replace(R.id.content_frame, fragment);
					} else {
						ft.add(R.id.content_frame, fragment);
					}
				}
				ft.commit();
				// commit only queues the transaction, which runs later on the main thread, but
				// currentFragment changes at once.
				currentFragment = fragment;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onPause() {
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			FragmentTransaction ft = getSupportFragmentManager()
					.beginTransaction();
			// Every cached fragment is removed in a single transaction.
			for (Fragment fragment : fragmentCache.values()) {
				ft.remove(fragment);
			}
			ft.commit();
			fragmentCache.clear();
			fragmentCache = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		EventHub.getInstance().unregister(this);
	}

	@EventSubscribe
	public void onEventMainThread(TokenInvalid token) {
		Intent intent = new Intent(this, LoginActivity.class);
		// CLEAR_TOP brings an existing LoginActivity forward and finishes the activities above it
		// in the task.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		AppUtils.showToast("长时间未登录，请重新登录", this);
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		// go back to the main function page
		startActivity(new Intent(this, MainFunctionActivity.class));
		// Back does not pop fragments here; it always starts MainFunctionActivity and closes this
		// screen.
		super.finish();
	}

	/**
	 * Runs on the thread that created it, the main thread in onCreate, so switchFragment runs
	 * where fragment transactions are allowed; codes other than MESSAGE_MAIN_SWAPCONTENT are
	 * ignored.
	 */
	static class IERPMessageHandler extends Handler {
		IERPActivity activity;

		IERPMessageHandler(IERPActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case R.id.MESSAGE_MAIN_SWAPCONTENT:
				activity.switchFragment((String) msg.obj);
				break;
			}
		}
	}
}
