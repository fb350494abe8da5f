/*
 * Runs the first step of password recovery: it checks the phone number, requests a recovery code,
 * shows a 60-second resend countdown, then sends the phone and code to the server for
 * verification. On success it opens ResetPwdActivity with the phone number and closes. Worker
 * threads do the network calls and the countdown and post their results to FindPwdHandler, which
 * alone touches the views. vcodeButton's tag tracks whether a code may be requested, and
 * loadingDialog marks an outstanding request.
 */
package com.dalritro.ierp.me;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.NetRequestVCode;
import com.dalritro.ierp.bean.NetSimpleObject;
import com.dalritro.ierp.frame.BaseChildActivity;
import com.dalritro.ierp.widget.ClearEditView;

import java.lang.ref.WeakReference;

import unnamed.AccountApi;
import unnamed.AppUtils;

public class FindPwdActivity extends BaseChildActivity implements View.OnClickListener {

	private ClearEditView phoneEdit = null;
	private EditText vcodeEdit = null;
	private Button submitButton = null;
	private TextView vcodeButton = null;
	/**
	 * Non-null while a request is in flight; submitReset refuses to start while it is set.
	 */
	private Dialog loadingDialog = null;
	private AccountApi accountApi = null;
	private Handler handler = null;
	/**
	 * Original color of vcodeButton, restored when the countdown ends.
	 */
	private int defaultTextColor = 0;

	/**
	 * Sets up the views and listeners, builds the handler on the creating thread, and prefills the
	 * phone field from jump_username when that extra is non-empty.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_find_pwd);
		setTitleRes(R.string.findpwd_text);

		phoneEdit = (ClearEditView) findViewById(R.id.register_phone);
		vcodeEdit = (EditText) findViewById(R.id.regist_vcode);
		vcodeButton = (TextView) findViewById(R.id.vcode_textv);
		vcodeButton.setOnClickListener(this);
		vcodeButton.setTag("获取验证码");
		vcodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A null event comes from an IME action; otherwise only ACTION_DOWN counts, so a
				// hardware Enter submits once.
				if (null == event || event.getAction() == KeyEvent.ACTION_DOWN) {
					Runnable hiddenKeyboardRunnable = new Runnable() {
						@Override
						public void run() {
							InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
							imm.hideSoftInputFromWindow(vcodeEdit.getWindowToken(), 0);
						}
					};

					vcodeEdit.removeCallbacks(hiddenKeyboardRunnable);
					vcodeEdit.postDelayed(hiddenKeyboardRunnable, 500);
					// Submitting from the keyboard takes the same validation path as tapping the
					// button, and the keyboard is hidden half a second later.
					onClick(submitButton);
				}

				return false;
			}
		});
		submitButton = (Button) findViewById(R.id.submit_btn);
		submitButton.setOnClickListener(this);

		accountApi = new AccountApi();
		handler = new FindPwdHandler(this);

		defaultTextColor = vcodeButton.getCurrentTextColor();
		AppUtils.showKeyboard(phoneEdit);

		Bundle extras = getIntent().getExtras();
		if (extras.containsKey("jump_username") && extras.getString("jump_username").length() > 0) {
			phoneEdit.setText(extras.getString("jump_username"));
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppUtils.hideKeyboardForActivity(this);
	}

	/**
	 * Shows the loading dialog and requests a recovery code on a worker thread. Code 0 posts
	 * MSG_REQUEST_VCODE_SUCCESS and another code posts the server message as a failure. A null
	 * result or an exception posts a failure with no text, and the handler then uses its default
	 * toast.
	 */
	private void requestVCode() {
		loadingDialog = AppUtils.showLoadingDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final NetRequestVCode requestVCode = accountApi.requestFindPwdVCode(phoneEdit.getText().toString());
					if (requestVCode != null && requestVCode.getCode() == 0) {
						handler.obtainMessage(MSG_REQUEST_VCODE_SUCCESS, requestVCode.getData()).sendToTarget();
						return;
					} else if (requestVCode != null) {
						handler.obtainMessage(MSG_REQUEST_VCODE_FAILED, requestVCode.getMessage()).sendToTarget();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(MSG_REQUEST_VCODE_FAILED);
			}
		}).start();
	}

	/**
	 * Verifies the entered code with the server. The dialog check drops repeat submits until the
	 * handler clears it. Results map as in requestVCode: 0 goes to MSG_VALIDATE_VCODE_SUCCESS,
	 * other codes carry the server message, and null or an exception yields a failure with no
	 * text.
	 */
	private void submitReset() {
		if (loadingDialog == null) {
			loadingDialog = AppUtils.showLoadingDialog(this);
		} else {
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final NetSimpleObject netSubmitObj = accountApi.checkFindPwdVCode(phoneEdit.getText().toString(),
							vcodeEdit.getText().toString());
					if (netSubmitObj != null && netSubmitObj.getCode() == 0) {
						handler.obtainMessage(MSG_VALIDATE_VCODE_SUCCESS, netSubmitObj.getData()).sendToTarget();
						return;
					} else if (netSubmitObj != null) {
						handler.obtainMessage(MSG_VALIDATE_VCODE_FAILED, netSubmitObj.getMessage()).sendToTarget();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(MSG_VALIDATE_VCODE_FAILED);
			}

		}).start();
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.vcode_textv:
			handleVcodeClick();
			break;
		case R.id.submit_btn:
			// The code is checked only after the phone passes, so each tap shows at most one error
			// toast.
			if (checkPhoneInput()) {
				boolean isPassWord = checkVcodeInput();
				if (!isPassWord) {
					vcodeEdit.requestFocus();
					AppUtils.showKeyboard(vcodeEdit);
				} else {
					AppUtils.hideKeyboardForActivity(this);
					// Dimmed here; only the handler's failure branch restores it, because success
					// leaves the screen.
					submitButton.setBackgroundResource(R.drawable.login_button_unvalid_style);
					submitReset();
				}
			}
			break;
		default:
			break;
		}
	}

	private void handleVcodeClick() {
		// The initial and retry tags both start a request once the phone is valid. The waiting tag
		// ignores taps until the handler sets the retry tag, either after a failure or when the
		// countdown ends.
		String tag = vcodeButton.getTag().toString();
		if (tag.equals("获取验证码")) {
			if (checkPhoneInput()) {
				vcodeButton.setTag("等待");
				vcodeButton.setText("正在发送");
				System.out.println("tag is 发送");
				requestVCode();
			}
		} else if (tag.equals("重新获取验证码")) {
			if (checkPhoneInput()) {
				vcodeButton.setTag("等待");
				vcodeButton.setText("正在发送");
				System.out.println("tag is 重新发送");
				requestVCode();
			}
		} else if (tag.equals("等待")) {
			System.out.println("tag is wait,do nothing.");
		}
	}

	/**
	 * True only for non-empty input that AppUtils.isValidPhone accepts; otherwise it shows a toast
	 * and reopens the keyboard on the phone field.
	 */
	private boolean checkPhoneInput() {
		boolean isPass = false;
		String phone = phoneEdit.getText().toString();
		if (TextUtils.isEmpty(phone)) {
			AppUtils.showToast("手机号码不能为空!", this);
			AppUtils.showKeyboard(phoneEdit);
		} else if (!AppUtils.isValidPhone(phone)) {
			AppUtils.showToast("手机号码不正确!", this);
			AppUtils.showKeyboard(phoneEdit);
		} else {
			isPass = true;
		}
		return isPass;
	}

	private boolean checkVcodeInput() {
		boolean isPass = true;
		String vcode = vcodeEdit.getText().toString();
		if (TextUtils.isEmpty(vcode)) {
			AppUtils.showToast("验证码不能为空!", this);
			isPass = false;
		}
		return isPass;
	}

	/**
	 * Counts from 60 down to 1, sleeping one second before each message, so the first update shows
	 * 60 after one second and MSG_COUNTDOWN_FINISHED follows about 60 seconds after the start.
	 */
	private void startCountdown() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				for (int i = 60; i > 0; --i) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					handler.obtainMessage(MSG_COUNTDOWN, i).sendToTarget();
				}
				handler.obtainMessage(MSG_COUNTDOWN_FINISHED).sendToTarget();
			}
		}).start();
	}

	/**
	 * Codes 0 and 1 belong to the countdown and are the only ones that leave loadingDialog alone.
	 */
	private static final int MSG_COUNTDOWN = 0;
	private static final int MSG_COUNTDOWN_FINISHED = 1;
	private static final int MSG_REQUEST_VCODE_SUCCESS = 2;
	private static final int MSG_REQUEST_VCODE_FAILED = 3;
	private static final int MSG_VALIDATE_VCODE_SUCCESS = 4;
	private static final int MSG_VALIDATE_VCODE_FAILED = 5;

	/**
	 * The weak reference lets the activity be collected while worker messages are still queued;
	 * such late messages are then ignored.
	 */
	static class FindPwdHandler extends Handler {
		private WeakReference<FindPwdActivity> activityRef = null;

		FindPwdHandler(FindPwdActivity activity) {
			activityRef = new WeakReference<FindPwdActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			FindPwdActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			// Every message but the countdown's clears the loading dialog, which re-arms
			// submitReset's duplicate guard.
			if (msg.what != MSG_COUNTDOWN && msg.what != MSG_COUNTDOWN_FINISHED && activity.loadingDialog != null) {
				activity.loadingDialog.cancel();
				activity.loadingDialog = null;
			}

			switch (msg.what) {
			case MSG_REQUEST_VCODE_SUCCESS:
				AppUtils.showToast("验证码已经发送到您的手机!", activity);
				activity.vcodeEdit.requestFocus();
				// The tag stays on waiting during the countdown, which blocks a new request until
				// MSG_COUNTDOWN_FINISHED.
				activity.startCountdown();
				break;
			case MSG_REQUEST_VCODE_FAILED:
				String msgStr = (String) msg.obj;
				if (msgStr != null) {
					AppUtils.showToast(msgStr, activity);
				} else {
					AppUtils.showToast("验证码发送失败，请重试!", activity);
				}
				activity.vcodeButton.setTag("重新获取验证码");
				activity.vcodeButton.setText("重新发送");
				break;
			case MSG_COUNTDOWN:
				// msg.obj carries the seconds left as an Integer; for example, 15 renders as
				// 重新发送15S.
				activity.vcodeButton.setText("重新发送" + msg.obj + "S");
				activity.vcodeButton.setTextColor(Color.GRAY);
				break;
			case MSG_COUNTDOWN_FINISHED:
				activity.vcodeButton.setText("重新发送");
				activity.vcodeButton.setTag("重新获取验证码");
				activity.vcodeButton.setTextColor(activity.defaultTextColor);
				break;
			case MSG_VALIDATE_VCODE_SUCCESS:
				// No toast here; the flow moves straight to the reset screen.
				activity.goToResetPassword();
				break;
			case MSG_VALIDATE_VCODE_FAILED:
				String msgStr2 = (String) msg.obj;
				if (msgStr2 != null) {
					AppUtils.showToast(msgStr2, activity);
				} else {
					AppUtils.showToast("操作失败!", activity);
				}
				// Restores the submit button dimmed in onClick so the user can retry.
				activity.submitButton.setBackgroundResource(R.drawable.login_btn_bg_select);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Passes the verified phone number to ResetPwdActivity under phone_flag and finishes this
	 * screen, so Back does not return to the code step.
	 */
	private void goToResetPassword() {
		AppUtils.startActivityWithExtra(this, ResetPwdActivity.class, "phone_flag", phoneEdit.getText().toString());
		finish();
	}

}
