/*
 * Base for fragments that, once attached, take the hosting activity's Handler and keep the
 * activity as their Context; the host must be an IERPActivity, or the cast in onAttach fails.
 */
package com.dalritro.ierp.frame;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.dalritro.ierp.IERPActivity;

public abstract class BaseFragmentNoTitleBar extends BaseFragment {

	private Handler handler;

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		this.handler = ((IERPActivity) activity).getHandler();
		this.context = activity;
	}

	protected Handler getHandler() {
		return handler;
	}
	
	private Context context;

	@Override
	public Context getContext() {
		return context;
	}

	
}
