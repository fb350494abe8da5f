/*
 * Shows the download hub page, whose two entries open the course cache screen and the topic cache
 * screen.
 */
package com.dalritro.ierp.me;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.frame.BaseContentFragment;
import com.dalritro.ierp.me.cache.CourseCacheActivity;
import com.dalritro.ierp.me.cache.topic.TopicCacheActivity;

public class DownloadFragment extends BaseContentFragment {
	private View downloadView;
	private View courseView;
	private View topicView;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The layout is inflated without a parent and kept, then attached in onActivityCreated
		// through addContentView; the returned view is the base fragment's frame.
		this.downloadView = inflater.inflate(R.layout.fragment_download, null);
		this.courseView = downloadView.findViewById(R.id.download_course);
		this.topicView = downloadView.findViewById(R.id.download_topic);
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onActivityCreated(@Nullable Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		addContentView(this.downloadView);
		this.topicView.setOnClickListener(this);
		this.courseView.setOnClickListener(this);
		setTitleText("下载");
	}

	@Override
	public void onClick(View v) {
		// The base class handles its own clicks first.
		super.onClick(v);
		switch (v.getId()) {
		case R.id.download_course:
			Intent intent = new Intent(getActivity(), CourseCacheActivity.class);
			// The course screen always receives topicId 0 from this entry.
			intent.putExtra("topicId", 0);
			startActivity(intent);
			break;
		case R.id.download_topic:
			startActivity(new Intent(getActivity(), TopicCacheActivity.class));
			break;
		}
	}
}
