/*
 * Fragment base that lays empty, loading, retry or no-network views over contentContainer, which a
 * subclass must assign before any of them is shown. The page content is child 0 and at most one
 * overlay sits at child 1. Each show method first removes the previous overlay, and each overlay
 * forwards taps to an overridable hook.
 */
package com.dalritro.ierp.frame;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.FrameLayout;

import com.dskhekwds.dskjhewjd.R;

public class BaseFragment extends Fragment {
	
	protected View emptyView;
	protected View retryView;
	protected View netDisableView;
	protected View loadingView;
	protected LayoutInflater inflater;
	/**
	 * Public so that subclasses such as BaseContentFragment can assign it.
	 */
	public FrameLayout contentContainer;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Comes from the host activity, which is attached by the time onCreate runs.
		inflater = getActivity().getLayoutInflater();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	@Override
	public void onPause() {
		super.onPause();
	}
	
	public void showEmptyView() {
		removeStateView();
		emptyView = inflater.inflate(R.layout.empty_lay, null);
		contentContainer.addView(emptyView,
				new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		emptyView.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				onEmptyClick();
			}
		});
	}
	public void showLoadingView() {
		removeStateView();
		loadingView = inflater.inflate(R.layout.common_loading_layout, null);
		contentContainer.addView(loadingView,
				new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		// The empty listener takes the taps, so they don't reach the content beneath.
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
	
	protected void onEmptyClick() {
		
	}
	protected void onRetryClick() {
		
	}
	protected void onNetDisableClick(){
		
	}
	public void removeStateView() {
		// Only index 1 is removed, keeping the content at index 0; with just the content present
		// nothing changes.
		if (contentContainer.getChildCount() > 1)
			contentContainer.removeViewAt(1);
	}
}
