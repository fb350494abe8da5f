/*
 * Shows a two-pane picker, with grades in a list and each grade's subjects in a grid, and opens
 * the filter screen for the grade and subject the user picks. When the activity is created, any
 * grade list cached as JSON in the default shared preferences is decoded and posted at once. A
 * worker thread then fetches fresh grades, rewrites the cache and posts them through a handler to
 * the main thread. Handler message 0 replaces the grade list and selects either the grade
 * remembered in AppSession or the first one, and that selection fills the subject grid. Message 1
 * shows a toast and the retry view, but only while no grade is displayed.
 */
package com.dalritro.ierp.courseselect;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.IERPActivity;
import com.dalritro.ierp.bean.courseselect.Grade;
import com.dalritro.ierp.bean.courseselect.NetGradeData;
import com.dalritro.ierp.bean.courseselect.Subject;
import com.dalritro.ierp.frame.BaseFragment;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppSession;
import unnamed.AppUtils;
import unnamed.GradeAdapter;
import unnamed.JsonHelper;
import unnamed.SubjectAdapter;
import unnamed.TypeReference;
import unnamed.VideoService;

/**
 * @Description: 课程选择主页
 */
@SuppressLint("HandlerLeak")
public class CourseSelectFragment extends BaseFragment implements OnClickListener,
		OnItemClickListener {

	private FrameLayout rootLayout;
	private FrameLayout selectFrame;
	private LinearLayout courseLayout;
	GradeAdapter gradeAdapter = null;
	SubjectAdapter subjectAdapter = null;
	private ListView leftListView;
	private GridView rightGridView;
	/**
	 * The adapters are built on these two list instances and they are changed in place with
	 * clear/addAll before each notifyDataSetChanged, so they must never be reassigned.
	 */
	private List<Grade> grades = new ArrayList<Grade>();
	private List<Subject> subjects = new ArrayList<Subject>();
	private VideoService gradeService;
	private Handler handler;

	private JsonHelper jsonHelper = new JsonHelper();
	private SharedPreferences prefs;
	/**
	 * AppSession stores the id of the last tapped grade under this key, while cacheKey holds the
	 * JSON of the last grade list the server returned successfully.
	 */
	private final String gradeKey = "default_grade";

	private final String cacheKey = "select_cache_data";

	private IERPActivity activity;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		prefs = PreferenceManager.getDefaultSharedPreferences(getActivity());
		activity = (IERPActivity) getActivity();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		rootLayout = (FrameLayout) inflater.inflate(R.layout.fragment_course,
				null);
		leftListView = (ListView) rootLayout.findViewById(R.id.main_left_listv);
		rightGridView = (GridView) rootLayout.findViewById(R.id.main_right_gridv);
		selectFrame = (FrameLayout) rootLayout.findViewById(R.id.course_select_framelayout);
		courseLayout = (LinearLayout) rootLayout.findViewById(R.id.course_select_layout);
		// The course panes stay hidden until the first showGrades call makes them visible.
		courseLayout.setVisibility(View.INVISIBLE);
		contentContainer = selectFrame;
		return rootLayout;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		gradeAdapter = new GradeAdapter(getActivity(), grades);
		leftListView.setAdapter(gradeAdapter);
		// The handler must exist before loadCachedGrades runs, because both the cached-data path
		// and the fetch thread post to it.
		handler = new FragmentHandler(this);
		gradeService = new VideoService();
		leftListView.setOnItemClickListener(new GradeClickListener());
		subjectAdapter = new SubjectAdapter(getActivity(), subjects);
		rightGridView.setAdapter(subjectAdapter);
		rightGridView.setOnItemClickListener(this);
		loadCachedGrades();

	}

	/**
	 * 加载本地缓存的数据
	 */
	private void loadCachedGrades() {
		String cacheData = prefs.getString(cacheKey, null);
		if (cacheData != null) {
			// A cached value that decodes to null posts nothing, and a fresh fetch still follows.
			List<Grade> grades = jsonHelper.fromJson(cacheData, new TypeReference<List<Grade>>(){}.getType());
			if (grades != null) {
				// The message goes to the main looper and is handled after this call returns,
				// ahead of anything the fetch thread posts later.
				handler.obtainMessage(0, grades).sendToTarget();
			}

			// With cached data on screen the refresh runs quietly, and a later failure does not
			// replace the cached grades, since message 1 acts only on an empty list.
			fetchGrades(false);
		} else {
			fetchGrades(true);
		}
	}

	/**
	 * When notifyOnFailed is true, the loading view is shown and the server's error text is
	 * forwarded. When it is false, any state view is removed and a reply with a non-zero code is
	 * dropped. A null reply or an exception sends message 1 in both modes.
	 */
	private void fetchGrades(final boolean notifyOnFailed) {

		if (notifyOnFailed) {
			showLoadingView();
		} else {
			removeStateView();
		}

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					NetGradeData result = gradeService.getGradeData();
					if (result != null && result.getCode() == 0) {
						Editor editor = prefs.edit();
						editor.putString(cacheKey,jsonHelper.toJson(result.getData()));
						// commit writes the cache synchronously on this worker thread before the
						// new grades are posted.
						editor.commit();
						handler.obtainMessage(0, result.getData()).sendToTarget();
						return;
					} else {
						if (result != null) {
							if (notifyOnFailed) {
								handler.obtainMessage(1, result.getMessage()).sendToTarget();
							}
							// A server reply with a non-zero code returns here, so the generic
							// failure below is reached only after an exception or a null reply.
							return;
						}
					}

				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(1);
			}
		});
		t.start();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
							long id) {
		Subject subject = (Subject) parent.getItemAtPosition(position);
		// This uses the adapter's selected position, which is set in selectGrade, the only place
		// that fills the subject grid, so every subject tap has a selected grade.
		Grade grade = (Grade) gradeAdapter.getItem(gradeAdapter.getSelectedPosition());
		startFilterActivity(grade.getId(), grade.getGradeName(), subject.getId(), subject.getSubjectName());
	}

	private void startFilterActivity(String gradeId,String gradeName, String subjectId,String subjectName) {
		Intent intent = new Intent(getActivity(), CourseSelectFilterActivity.class);
		intent.putExtra("gradeId", gradeId);
		intent.putExtra("subjectId", subjectId);
		intent.putExtra("gradeName", gradeName);
		intent.putExtra("subjectName", subjectName);
		startActivity(intent);
	}

	/**
	 * Holds the fragment weakly, and ignores messages once the fragment has been collected or is
	 * no longer added.
	 */
	static class FragmentHandler extends Handler {
		private WeakReference<CourseSelectFragment> fragmentRef = null;

		FragmentHandler(CourseSelectFragment fragment) {
			fragmentRef = new WeakReference<CourseSelectFragment>(fragment);
		}

		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			CourseSelectFragment fragment = fragmentRef.get();
			if (fragment != null && fragment.isAdded()) {
				switch (msg.what) {
					case 0: {
						fragment.showGrades((List<Grade>) msg.obj);
						break;
					}
					case 1: {
						// Errors appear only when no grades are displayed, so a failed background
						// refresh over cached data stays silent.
						if (fragment.grades.size() == 0) {
							if (AppSession.getInstance().getConfig(fragment.cacheKey) == null) {
							}
							String errMsg = (String) msg.obj;
							if (errMsg != null) {
								AppUtils.showToast(errMsg, fragment.getActivity());
							} else {
								AppUtils.showToast("数据请求失败，请重试!", fragment.getActivity());
							}
							fragment.showRetryView();
						}
						break;
					}
					default:
						break;
				}
			}
		}
	}

	/**
	 * Copies the given list into the shown grades and selects the grade whose id equals the
	 * remembered one, or otherwise index 0. For example, with a remembered id g2 and ids g1, g2,
	 * g3, index 1 is selected. The loop does not break, so when ids repeat the last match wins. An
	 * empty list leaves the current selection and subjects unchanged.
	 */
	public void showGrades(List<Grade> grades) {
		removeStateView();
		String defaultGrade = AppSession.getInstance().getConfig(gradeKey);
		courseLayout.setVisibility(View.VISIBLE);
		this.grades.clear();
		this.grades.addAll(grades);
		if (this.grades.size() > 0) {
			boolean foundInCache = false;
			for (int i = 0; i < this.grades.size(); i++) {
				Grade grade = this.grades.get(i);
				if (grade.getId().equals(defaultGrade)) {
					selectGrade(i, this.grades.get(i));
					foundInCache = true;
				}
			}

			if (!foundInCache) {
				selectGrade(0, this.grades.get(0));
			}

		}
	}

	/**
	 * Marks the position in the grade adapter and replaces the subject grid's contents with this
	 * grade's subject list.
	 */
	private void selectGrade(int position, Grade g) {
		gradeAdapter.setSelectedPosition(position);
		gradeAdapter.notifyDataSetChanged();
		subjects.clear();
		subjects.addAll(g.getSubjectList());
		subjectAdapter.notifyDataSetChanged();
	}

	class GradeClickListener implements OnItemClickListener {

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
								long id) {
			Grade g = (Grade) parent.getItemAtPosition(position);
			selectGrade(position, g);
			// The id is stored so that the next showGrades call, after a cache load or refresh,
			// reselects this grade.
			AppSession.getInstance().setConfig(gradeKey, g.getId());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			default:
				break;
		}
	}

	@Override
	protected void onRetryClick() {
		super.onRetryClick();
		removeStateView();
		// A retry fetches with the loading view and forwards errors, the same way as a first load
		// without a cache.
		fetchGrades(true);
	}

}
