/*
 * Runs a sliding-menu screen: a LeftSlidingMenuFragment behind, and a content area whose fragments
 * are switched by class name, pushed on the back stack, or reset to the main page. Requests come
 * through MainMessageHandler, reached via getHandler, which maps message codes to switchFragment,
 * addFragment, replaceFragment, startIntent and resetMenu. switchFragment caches one instance per
 * class name in fragmentCache and tracks currentFragment; resetMenu empties that cache and starts
 * it again with a new main page. Back presses pop the back stack first and, once it is empty,
 * finish only on a second press within 1500 ms.
 */
package com.dalritro.ierp;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.widget.Toast;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.frame.BaseContentFragment;
import com.dalritro.ierp.frame.LeftSlidingMenuFragment;
import com.dalritro.ierp.frame.lib.SlidingMenu;
import com.dalritro.ierp.frame.lib.app.SlidingFragmentActivity;
import com.dalritro.ierp.mainpage.MainFragment;

import java.util.HashMap;
import java.util.Map;

import unnamed.MenuLoader;

public class MainActivity extends SlidingFragmentActivity {
	public final static String className = MainActivity.class.getSimpleName();

	/**
	 * Set from the fragmentName extra of the launching intent and of each new intent.
	 */
	String fragmentName;
	private MainMessageHandler handler;
	private MenuLoader menuLoader;
	public Fragment currentFragment;
	private LeftSlidingMenuFragment menuFragment;
	/**
	 * Time of the first back press of a pending exit, 0 until one is made; currentBackTime holds
	 * the latest press for comparison.
	 */
	private long lastBackTime;
	private long currentBackTime;
	private Map<String, Fragment> fragmentCache = new HashMap<String, Fragment>();

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent only refreshes these fields; it does not switch the content.
		fragmentName = intent.getStringExtra("fragmentName");
		if (null != fragmentName) {
			menuLoader = MenuLoader.getInstance();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		fragmentName = getIntent().getStringExtra("fragmentName");
		menuLoader = MenuLoader.getInstance();
		// Menu items are loaded into the shared MenuLoader before the menu fragment is created.
		menuLoader.loadMenuItems(this);

		menuFragment = new LeftSlidingMenuFragment();
		SlidingMenu menu = getSlidingMenu();
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.slidemenu_shadow);
		menu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		menu.setFadeDegree(0.35f);
		// addFragment and replaceFragment later change this touch mode to TOUCHMODE_NONE.
		menu.setTouchModeAbove(SlidingMenu.TOUCHMODE_MARGIN);

		handler = new MainMessageHandler(this);

		setBehindContentView(R.layout.menu_frame); // set left menu
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, menuFragment).commit();

		// The switch is queued before setContentView inflates content_frame; its commit runs
		// later, after the layout exists.
		if (currentFragment == null) {
			switchFragment(MainFragment.class.getName());
		}

		setContentView(R.layout.content_frame);

		attachContext(this);
	}

	public Handler getHandler() {
		return handler;
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Stores currentFragment in the bundle under the key mContent.
		getSupportFragmentManager().putFragment(outState, "mContent",
				currentFragment);
	}

	/**
	 * Reflection through the no-argument constructor; the three listed failures return null, while
	 * a class that is not a BaseContentFragment makes the cast throw.
	 */
	private BaseContentFragment createContentFragment(String name) {
		try {
			return (BaseContentFragment) Class.forName(name).newInstance();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		} catch (InstantiationException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		}
		return null;
	}

	public void switchFragment(String name) {
		FragmentTransaction ft = getSupportFragmentManager()
				.beginTransaction();
		Fragment fragment = fragmentCache.get(name);
		// A repeat request only logs here; the steps below still run, hiding and re-showing the
		// same fragment and closing the menu.
		if (currentFragment != null && fragment == currentFragment) {
			System.out.println("is samp!!!");
		}

		if (currentFragment != null) {
			ft.hide(currentFragment);
		}

		if (fragment != null) {
			ft.show(fragment);
		} else {
			fragment = createContentFragment(name);
			fragmentCache.put(name, fragment);
			// New fragments are always added, never replaced, so every cached fragment stays
			// attached to content_frame.
			ft.add(R.id.content_frame, fragment);
		}
		ft.commit();
		// Closes the sliding menu so the chosen content is in view.
		getSlidingMenu().showContent();
		currentFragment = fragment;
	}

	/**
	 * Puts fragment on the back stack with a slide animation; commitAllowingStateLoss lets this
	 * run after state was saved, though the change is then lost if the activity is re-created.
	 */
	public void replaceFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction()
				.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out)
				.addToBackStack(null)
				.replace(R.id.content_frame, fragment)
				.commitAllowingStateLoss();
		// Touch on the content is turned off while a pushed fragment is shown.
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}

	/**
	 * Same as replaceFragment but adds on top without animation, so the fragment below stays in
	 * place under it.
	 */
	public void addFragment(Fragment fragment) {
		getSupportFragmentManager().beginTransaction().addToBackStack(null)
				.add(R.id.content_frame, fragment).commitAllowingStateLoss();
		getSlidingMenu().setTouchModeAbove(SlidingMenu.TOUCHMODE_NONE);
	}

	public void startIntent(Intent intent) {
		startActivity(intent);
	}

	public void attachContext(Context context) {
	}

	/**
	 * Builds a new menu fragment and restarts the content from one new main page, which becomes
	 * currentFragment and is cached, so a later switch to MainFragment just shows it.
	 */
	public void resetMenu() {
		menuFragment = new LeftSlidingMenuFragment();
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.menu_frame, menuFragment).commit();
		// The content starts again from the main page: replace removes every cached fragment.
		fragmentCache.clear();
		currentFragment = createContentFragment(MainFragment.class.getName());
		fragmentCache.put(MainFragment.class.getName(), currentFragment);
		getSupportFragmentManager().beginTransaction()
				.replace(R.id.content_frame, currentFragment).commit();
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
		menuLoader = null;
	}

	@Override
	protected void onResumeFragments() {
		super.onResumeFragments();
	}

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		int[] location = new int[2];
		findViewById(R.id.test).getLocationOnScreen(location);
		// Entries pushed by addFragment or replaceFragment are popped first by the default
		// handling.
		if (getSupportFragmentManager().getBackStackEntryCount() == 0) {
			if (lastBackTime == 0) {
				lastBackTime = System.currentTimeMillis();
				Toast.makeText(this,
						getString(R.string.press_again_login_out), Toast.LENGTH_SHORT).show();
			} else {
				currentBackTime = System.currentTimeMillis();
				// Example: presses at 10000 and 11200 ms differ by 1200, under 1500, so the
				// activity finishes; presses at 10000 and 12000 differ by 2000, so the second
				// becomes the new first press and the toast shows again.
				if (currentBackTime - lastBackTime < 1500) {
					finish();
				} else {
					lastBackTime = currentBackTime;
					Toast.makeText(this,
							getString(R.string.press_again_login_out), Toast.LENGTH_SHORT)
							.show();
				}
			}
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Runs on the main thread, where onCreate built it, so every branch may touch fragments and
	 * views.
	 */
	static class MainMessageHandler extends Handler {
		MainActivity activity;

		MainMessageHandler(MainActivity activity) {
			this.activity = activity;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case R.id.MESSAGE_MAIN_SWAPCONTENT:
				activity.switchFragment((String) msg.obj);
				break;
			// Codes 110 to 140 are plain numbers, not resource ids; obj must be a Fragment for 110
			// and 120 and an Intent for 130, or the cast throws.
			case 110:
				activity.addFragment((Fragment) msg.obj);
				break;
			case 120:
				activity.replaceFragment((Fragment) msg.obj);
				break;
			case 130:
				activity.startIntent((Intent) msg.obj);
				break;
			case 140:
				activity.resetMenu();
				break;
			}
		}
	}

}
