/*
 * Shows a feedback form. The list of feedback types is fetched on a worker thread and shown as a
 * selectable grid, and the chosen type, description and contact text are submitted on another
 * worker thread. Both threads report back by posting numbered messages to FeedbackHandler, which
 * runs on the main thread and dispatches 1 (types loaded), 2 (load failed), 3 (submit succeeded),
 * 4 (submit failed) and 5 (show the toast text carried in obj). The grid adapter reads the shared
 * feedbackTypes list, and its selected index picks the type id at submit time.
 */
package com.dalritro.ierp.me.feedback;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.BaseBean;
import com.dalritro.ierp.bean.FeedbackType;
import com.dalritro.ierp.bean.NetFeedbackType;
import com.dalritro.ierp.frame.BaseChildActivity;

import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.AppUtils;
import unnamed.FeedbackService;

public class FeedbackActivtiy extends BaseChildActivity implements View.OnClickListener,
		AdapterView.OnItemClickListener {
	private FeedbackTypeAdapter typeAdapter;
	private FeedbackService feedbackService;
	/**
	 * Set by the load thread on success and null until then, which the adapter treats as an empty
	 * grid; grid positions index straight into this list.
	 */
	private List<FeedbackType> feedbackTypes;

	private LayoutInflater inflater;
	/**
	 * Created in onCreate on the main thread, so its messages and delayed runnables run there.
	 */
	private FeedbackHandler handler;
	private EditText descriptionInput;
	private EditText contactInput;
	// 滑动布局
	private ScrollView scrollView;
	// 反馈信息类别
	private GridView checkboxGrid;
	// 提交按钮
	private Button commitButton;
	private Dialog progressDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);

		scrollView = (ScrollView) findViewById(R.id.feedback_layout);
		// 反馈信息的类别
		checkboxGrid = (GridView) findViewById(R.id.feedback_checkbox_grid);
		commitButton = (Button) findViewById(R.id.feedback_commit_btn);
		// 反馈者的信息
		descriptionInput = (EditText) findViewById(R.id.feedback_description);
		contactInput = (EditText) findViewById(R.id.feedback_contact);
		// 服务类的初始化
		inflater = getLayoutInflater();
		typeAdapter = new FeedbackTypeAdapter();
		handler = new FeedbackHandler(this);
		feedbackService = new FeedbackService();
		// 信息类别
		checkboxGrid.setAdapter(typeAdapter);
		// 初始化监听器
		commitButton.setOnClickListener(this);
		checkboxGrid.setOnItemClickListener(this);

		contactInput.setOnClickListener(this);

		setTitleText("反馈帮助");

		loadFeedbackTypes();

		contactInput.setOnTouchListener(new View.OnTouchListener() {
			// Counts every touch event on the contact field, not just taps; on each second event,
			// for example a down followed by its up, it scrolls to the bottom and resets.
			int count = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				count++;
				if (count == 2) {
					scrollToBottom();
					count = 0;
				}
				// Returning false leaves the event to the field's own handling, so focus and
				// cursor still work.
				return false;
			}
		});

	}

	/**
	 * 加载反馈类型
	 */
	private void loadFeedbackTypes() {
		// Shows the loading state first, then fetches off the main thread.
		showLoadingView();
		new Thread() {
			public void run() {
				try {
					NetFeedbackType fbt = feedbackService.fetchFeedbackTypes();
					// Only a non-null response with code 0 counts as success; a null response,
					// another code or an exception all fall through to message 2.
					if (fbt != null && fbt.getCode() == 0) {
						// 更新反馈类别列表
						feedbackTypes = fbt.getData();
						handler.obtainMessage(1, fbt.getData()).sendToTarget();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(2);
			};
		}.start();
	}

	/**
	 * 将反馈信息提交到服务器
	 */
	private void submitFeedback() {
		// -1 is the adapter's nothing-selected value; each validation failure posts message 5 with
		// its toast text in obj.
		if (typeAdapter.getSelectedPosition() == -1) {
			// 判断用户的反馈信息是否存在
			handler.obtainMessage(5, "请选择问题类型").sendToTarget();
		} else if (TextUtils.isEmpty(descriptionInput.getText().toString())) {
			handler.obtainMessage(5, "请输入建议和感想").sendToTarget();
		} else {
			showLoading();
			// 开启线程进行提交
			new Thread() {
				public void run() {
					try {
						// 从UI中获取要提交的3个信息
						int typeId = feedbackTypes.get(typeAdapter.getSelectedPosition()).getId();
						String description = descriptionInput.getText().toString();
						String contact = contactInput.getText().toString();
						// 连接服务器，发送反馈信息
						BaseBean baseBean = feedbackService.sendFeedback(
								typeId, description, contact);
						// 服务器返回成功代码为0，所以在这里是为了通知app服务器收到了反馈
						if (baseBean != null && baseBean.getCode() == 0) {
							// Message 3 toasts and closes the activity; any other outcome,
							// including an exception, ends in message 4.
							handler.obtainMessage(3).sendToTarget();
							return;
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					handler.sendEmptyMessage(4);
				};
			}.start();
		}
	}

	private void updateTypeGrid() {
		if (feedbackTypes != null) {
			// 要输出到grid中需要适配器进行工作
			// 获取数据的格式，3*n
			int feedbackTypeSize = feedbackTypes.size();
			// The grid has three columns, so rows are rounded up: 7 types give 7 / 3 = 2 with
			// remainder 1, so 3 rows, and the height becomes 3 times feedback_type_height.
			int row = feedbackTypeSize / 3;
			int remainder = feedbackTypeSize % 3;
			int height = (int) getResources().getDimension(R.dimen.feedback_type_height);
			if (remainder > 0)
				row++;
			height = row * height;
			// The explicit height lets the grid show all of its rows at once inside the scroll
			// view.
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, height);
			checkboxGrid.setLayoutParams(params);
		}
		// The loading view is cleared even when the list is null.
		removeStateView();
		// 更新列表的适配器，重新bind
		typeAdapter.notifyDataSetChanged();
	}

	/**
	 * 处理加载反馈错误
	 */
	private void handleLoadError() {
		// With a network connection the retry view is shown, otherwise the no-network view; both
		// click callbacks below restart loadFeedbackTypes.
		if (AppUtils.isNetworkAvailable(this)) {
			showRetryView();
		} else {
			showNetDisableView();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only one position is selected at a time; redrawing lets getView move the checked icon.
		typeAdapter.setSelectedPosition(position);
		// 运行更新changeview
		typeAdapter.notifyDataSetChanged();
	}

	/**
	 * 网络错误的view 点击之后执行的方法
	 */
	@Override
	protected void onNetDisableClick() {
		super.onNetDisableClick();
		// 重新启动加载
		loadFeedbackTypes();
	}

	@Override
	protected void onRetryClick() {
		super.onRetryClick();
		loadFeedbackTypes();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_commit_btn:
			submitFeedback();
			break;
		case R.id.feedback_contact:
			// Clicking the contact field focuses it and scrolls down, the same as the second touch
			// in the listener in onCreate.
			contactInput.requestFocus();
			scrollToBottom();
			break;
		}
	}

	private void scrollToBottom() {
		// The scroll runs 300 ms later on the main thread through the handler rather than
		// immediately.
		handler.postDelayed(new Runnable() {
			public void run() {
				scrollView.fullScroll(ScrollView.FOCUS_DOWN);
			};
		}, 300);
	}

	private void showLoading() {
		showLoadingView();
	}

	private void dismissProgress() {
		// Does nothing when no dialog is held; clearing the field makes a second call do nothing.
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Caches the two child views of a grid cell so recycled cells skip findViewById.
	 */
	static class FeedbackViewHolder {
		private ImageView iconView;
		private TextView textView;
	}

	class FeedbackTypeAdapter extends BaseAdapter {
		/**
		 * Stays -1 until the user taps a type; submitFeedback rejects that value.
		 */
		private int selectedPosition = -1;

		public int getSelectedPosition() {
			return this.selectedPosition;
		}

		public void setSelectedPosition(int selectedPosition) {
			this.selectedPosition = selectedPosition;
		}

		@Override
		public int getCount() {
			return (feedbackTypes == null) ? 0 : feedbackTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return feedbackTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Every item reports id 0; selection is tracked by position instead.
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			FeedbackViewHolder holder = null;
			// A new cell is inflated only when there is no recycled view; otherwise the holder
			// stored in its tag is reused.
			if (convertView == null) {
				holder = new FeedbackViewHolder();
				convertView = inflater.inflate(R.layout.list_item_feedback, null);
				holder.iconView = (ImageView) convertView.findViewById(R.id.feedback_type_img);
				holder.textView = (TextView) convertView.findViewById(R.id.feedback_type_text);
				convertView.setTag(holder);
			} else {
				holder = (FeedbackViewHolder) convertView.getTag();
			}

			FeedbackType feedbackType = (FeedbackType) getItem(position);
			// Both branches set the icon because a recycled cell may still carry the other state.
			if (position == selectedPosition) {
				holder.iconView.setBackgroundResource(R.drawable.icon_feedback_check_sel);
			} else {
				holder.iconView.setBackgroundResource(R.drawable.icon_feedback_check_nor);
			}
			holder.textView.setText(feedbackType.getText());
			return convertView;
		}
	}

	static class FeedbackHandler extends Handler {
		/**
		 * Held weakly so pending messages do not keep a finished activity alive; messages that
		 * arrive after it is collected are dropped.
		 */
		private WeakReference<FeedbackActivtiy> activityRef = null;

		FeedbackHandler(FeedbackActivtiy activity) {
			this.activityRef = new WeakReference<FeedbackActivtiy>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			FeedbackActivtiy activity = activityRef.get();
			if (activity != null) {
				// Any progress dialog is dismissed before every message, whatever its code.
				activity.dismissProgress();
				switch (msg.what) {
				case 1:
					// 核心功能，刷新上边的类型选择器主要功能在这里
					activity.updateTypeGrid();
					break;
				case 2:
					activity.handleLoadError();
					break;
				case 3:
					AppUtils.showToast("提交成功", activity);
					activity.finish();
					break;
				case 4:
					// On failure the loading view is removed so the form can be used again.
					activity.removeStateView();
					AppUtils.showToast("提交失败", activity);
					break;
				case 5:
					AppUtils.showToast(msg.obj.toString(), activity);
					break;
				}
			}
		}
	}
}
