/*
 * Resets the guard password after checking a verification code sent to the user. The code button
 * calls sendVerifyCode on a worker thread. On success, a 60-second countdown thread drives the
 * button text through the handler. The commit button checks the input, then calls saveSecret on a
 * worker thread; on success it stores the new password in the session user and closes the screen.
 * Every worker result reaches the UI only as a FindBackHandler message, and each message first
 * dismisses any loading dialog.
 */
package com.dalritro.ierp.dxh;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.BaseBean;
import com.dalritro.ierp.frame.BaseChildActivity;

import java.lang.ref.WeakReference;

import unnamed.AppSession;
import unnamed.AppUtils;
import unnamed.SecretService;

public class DXHMonitorFindBackActivity extends BaseChildActivity implements View.OnClickListener{
	
	private TextView vcodeButton;
	private EditText vcodeEdit, passwordEdit;
	private Button commitButton;
	private SecretService monitorApi;
	/**
	 * Shown while a request runs; dismissDialog sets it to null, so a second dismiss does nothing.
	 */
	private Dialog loadingDialog;
	private FindBackHandler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dxh_monitor_findback);
		setTitleText("设置");
		vcodeEdit = (EditText)findViewById(R.id.dxh_monitor_findback_vcode_edit);
		vcodeButton= (TextView)findViewById(R.id.dxh_monitor_findback_vcode_button);
		passwordEdit = (EditText)findViewById(R.id.dxh_monitor_findback_password_edit);
		commitButton = (Button)findViewById(R.id.dxh_monitor_findback_commit_btn);
		monitorApi = new SecretService();
		handler = new FindBackHandler(this);
		commitButton.setOnClickListener(this);
		vcodeButton.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.dxh_monitor_findback_vcode_button:
				requestVerifyCode();
				break;
			case R.id.dxh_monitor_findback_commit_btn:
				if (TextUtils.isEmpty(vcodeEdit.getText())) {
					Toast.makeText(this, "请输入验证码", Toast.LENGTH_SHORT).show();
					break;
				}
				// A password of exactly 6 characters passes; only lengths 0 to 5 are rejected
				// here.
				if (passwordEdit.getText().length() < 6) {
					Toast.makeText(this, "监护密码必需大于6位", Toast.LENGTH_SHORT).show();
					break;
				}
				changePassword(passwordEdit.getText().toString(), vcodeEdit.getText().toString());
				break;
		}
	}
	
	private void dismissDialog() {
		if(loadingDialog != null) {
			loadingDialog.dismiss();
			loadingDialog = null;
		}
	}
	
	/**
	 * Sends 61 messages with what 8 and obj 60, 59, ... 0, one per second. The handler disables
	 * the button for every value except 0 and enables it again at 0.
	 */
	private void startCountdown() {
		new Thread(new Runnable() {
			@Override
			public void run() {
				int i = 60;
				while( i > -1) {
					handler.obtainMessage(8, i--).sendToTarget();
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}
	
	private void changePassword(final String password, final String vcode) {
		// The dialog is shown before the thread starts; the handler dismisses it when message 5 or
		// 6 arrives.
		loadingDialog = AppUtils.showLoadingDialog(this);
		new Thread() {
			public void run() {
				BaseBean result = monitorApi.saveSecret(password, vcode);
				// A null result or any non-zero code counts as failure.
				if(result != null && result.getCode() == 0) {
					// The session copy changes only after the server accepts, so later
					// getGuardCode calls see the new password.
					AppSession.getInstance().getUser().setGuardCode(password);
					handler.obtainMessage(5).sendToTarget();
				} else {
					handler.obtainMessage(6).sendToTarget();
				}
			}
		}.start();
	}
	private void requestVerifyCode() {
		loadingDialog = AppUtils.showLoadingDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
		    	BaseBean bean = null;
		    	try {
		    		// An exception from the call falls through to message 2, the same as a
		    		// non-zero code.
		    		bean = monitorApi.sendVerifyCode();
		    		if(bean != null && bean.getCode() == 0) {
		    			handler.obtainMessage(1).sendToTarget();
		    			return;
		    		}   		
		    	} catch(Exception e) {
		    		e.printStackTrace();
		    	}
		    	handler.sendEmptyMessage(2);
			}
		}).start();
	}
	
	/**
	 * Holds the activity through a WeakReference, so a message that arrives after the activity is
	 * collected is dropped. It is created in onCreate on the main thread, so handleMessage runs
	 * there.
	 */
	static class FindBackHandler extends Handler {
		private WeakReference<DXHMonitorFindBackActivity> activityRef = null;
		
		FindBackHandler(DXHMonitorFindBackActivity activity) {
			activityRef = new WeakReference<DXHMonitorFindBackActivity>(activity);
		}
		@Override
		public void handleMessage(Message msg) {
			final DXHMonitorFindBackActivity context = activityRef.get();
			if(context != null) {
				context.dismissDialog();
				switch(msg.what) {
					case 1://发送验证码成功
						context.startCountdown();
						break;
					case 2://发送验证码失败
						context.dismissDialog();
						Toast.makeText(context, "发送验证码失败", Toast.LENGTH_SHORT).show();
						break;
					case 5:
						context.finish();
						Toast.makeText(context, "修改成功", Toast.LENGTH_SHORT).show();
						break;
					case 6:
						Toast.makeText(context, "修改失败", Toast.LENGTH_SHORT).show();
						break;
					case 8:
						// obj is the boxed Integer from startCountdown, so 0 is matched through
						// its string form.
						if(TextUtils.equals("0", msg.obj.toString())) {
							context.vcodeButton.setText("获取验证码");
							context.vcodeButton.setTextColor(context.getResources().getColor(R.color.login_title_bg));
							// Setting the activity as the listener again makes the button
							// clickable once more.
							context.vcodeButton.setOnClickListener(context);
						} else {
							context.vcodeButton.setText("重新发送" + msg.obj + "S");
							context.vcodeButton.setTextColor(0xFF888888);
							context.vcodeButton.setOnClickListener(null);
						}						
						break;
				}
			}
		}
	}
}
