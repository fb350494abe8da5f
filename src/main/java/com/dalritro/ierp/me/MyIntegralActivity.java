/*
 * Shows the user's integral records in a list loaded from AccountApi on a worker thread.
 * loadIntegral uses loadingDialog as an in-flight guard and starts a request only while no dialog
 * is showing. IntegralHandler runs each result on the main thread and clears that dialog so a
 * later load can start. Message 0 carries the list to showList. Message 1 carries an optional
 * server message and switches to the retry layout, whose click restores the content views and
 * loads again.
 */
package com.dalritro.ierp.me;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.Integral;
import com.dalritro.ierp.bean.NetIntegral;
import com.dalritro.ierp.frame.BaseChildActivity;

import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.AccountApi;
import unnamed.AppUtils;

public class MyIntegralActivity extends BaseChildActivity implements View.OnClickListener {
	
	private AccountApi service = null;
	private Handler    handler = null;
	private View noResultView = null;
	private View retryLayout = null;
	private Dialog loadingDialog;
	private ListView listView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_integral);
		setTitleRes(R.string.my_integral_text);
		listView = (ListView)findViewById(R.id.main_listview);
		noResultView = findViewById(R.id.no_result_toast);
		retryLayout = findViewById(R.id.common_retry_layout);
		retryLayout.setOnClickListener(this);
		
		service = new AccountApi();
		// Built on the main thread in onCreate, so the no-argument Handler binds to the main
		// Looper and worker-thread messages are handled where views can be touched.
		handler = new IntegralHandler(this);
		loadIntegral();
	}
	
	
	private void loadIntegral() {
		// A non-null dialog means a request is still running, so repeated retry clicks start no
		// second thread.
		if (loadingDialog == null) {
			loadingDialog = AppUtils.showLoadingDialog(this);
			new Thread(new Runnable() {
				@Override
				public void run() {
					try {
						NetIntegral rsp = service.getIntegral();
						// A nonzero code with a response sends the server's message; a null
						// response falls through to the empty message below.
						if (rsp == null || rsp.getCode() != 0) {
							if (rsp != null) {
								handler.obtainMessage(1, rsp.getMessage()).sendToTarget();
								return;
							}
						} else {
							handler.obtainMessage(0, rsp.getData()).sendToTarget();
							return;
						}
					} catch (Exception ex) {
						ex.printStackTrace();
					}
					// Reached for a null response or an exception; obj stays null, so the handler
					// shows its generic failure toast.
					handler.sendEmptyMessage(1);
				}
			}).start();
		}
	}
	
	private void showError() {
		listView.setVisibility(View.GONE);
		retryLayout.setVisibility(View.VISIBLE);
	}
	
	private void showContent() {
		listView.setVisibility(View.VISIBLE);
		retryLayout.setVisibility(View.GONE);
		noResultView.setVisibility(View.INVISIBLE);
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.common_retry_layout:
			// Hides the retry and no-result views before reloading, so only the loading dialog
			// shows while the request runs.
			showContent();
			loadIntegral();
			break;
		default:
			break;
		}
	}
	
	/**
	 * Static and holding only a weak reference, so queued messages do not keep a finished activity
	 * alive; once it is collected, messages are dropped.
	 */
	static class IntegralHandler extends Handler {
		private WeakReference<MyIntegralActivity> activityRef = null;
		
		IntegralHandler(MyIntegralActivity activity) {
			this.activityRef = new WeakReference<MyIntegralActivity>(activity);
		}
		
		@Override
		public void handleMessage(Message msg) {
			MyIntegralActivity activity = activityRef.get();
			if (activity != null) {
				// Cleared before dispatch on every message, which re-enables loadIntegral.
				if (activity.loadingDialog != null) {
					activity.loadingDialog.cancel();
                    activity.loadingDialog = null;
				}
				switch (msg.what) {
				case 0:
					// Task完成
					activity.showList((List<Integral>)msg.obj);
					break;
				case 1:
					String errMsg = (String)msg.obj;
                    if (errMsg != null)
                        AppUtils.showToast(errMsg, activity);
                    else
                        AppUtils.showToast("操作失败!", activity);
					activity.showError();
					break;
				}
			}
		}
	}
	
	public void showList(List<Integral> integralList) {
		// The adapter is set even for a null or empty list, which getCount reports as 0 rows, so
		// the old rows are cleared and the no-result view shows.
		listView.setAdapter(new IntegralAdapter(this, integralList));
		if (integralList == null || integralList.isEmpty()) {
			noResultView.setVisibility(View.VISIBLE);
		}
	}
	
	class IntegralAdapter extends BaseAdapter {
		private LayoutInflater inflater;
		private List<Integral> items;
		
		public IntegralAdapter(Context ctx, List<Integral> integrals) {
			items = integrals;
			inflater = LayoutInflater.from(ctx);
		}
		
		public int getCount() {
			return (items ==null) ? 0 : items.size(); 
		}
		
		public Object getItem(int position) {
			return items.get(position);
		}
	
		/**
		 * The row position doubles as its id.
		 */
		public long getItemId(int position) {
			return position;
		}
	
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// Inflates and caches the three TextViews only for new rows; recycled rows reuse the
			// holder stored in their tag.
			if (convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_item_my_integral, null);
				holder.typeText = (TextView) convertView.findViewById(R.id.integral_type);
				holder.valueText = (TextView) convertView.findViewById(R.id.integral_value);
				holder.regulaText = (TextView) convertView.findViewById(R.id.integral_regula);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}

			Integral item = items.get(position);
			holder.typeText.setText(item.getPointName());
			holder.valueText.setText(String.valueOf(item.getPoint()));
			holder.regulaText.setText(item.getClearRecycleText());
			return convertView;
		}
	}
	
	class ViewHolder {
		TextView typeText;
		TextView valueText;
		TextView regulaText;
	}

}
