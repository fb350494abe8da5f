/*
 * Lets a signed-in user attach a phone number. The screen checks the phone field, asks the server
 * for a bind code and runs a 60-second resend countdown, then submits the phone and code together.
 * The network calls and the countdown run on plain threads and report back only through
 * BindPhoneHandler, which updates the views on the thread that created it. The tag on vcodeButton
 * acts as a small state (first request, waiting, retry) that handleVcodeClick reads and the
 * handler writes. loadingDialog doubles as the in-flight flag for submitBind, and the handler
 * clears it.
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
import unnamed.AppSession;
import unnamed.AppUtils;

public class BindPhoneActivity extends BaseChildActivity implements View.OnClickListener {

	private ClearEditView phoneEdit = null;
	private EditText vcodeEdit = null;
	private Button submitButton = null;
	private TextView vcodeButton = null;
	private Dialog loadingDialog = null;
	private AccountApi accountApi = null;
	private Handler handler = null;
	/**
	 * Text color of vcodeButton, captured at creation so the handler can restore it after the
	 * countdown paints the button gray.
	 */
	private int defaultTextColor = 0;

	/**
	 * Wires the views and listeners and creates the handler on the current thread's looper. It
	 * prefills the phone field from the jump_username extra when that extra is present and
	 * non-empty.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bind_phone);
		setTitleRes(R.string.bind_phone_text);

		phoneEdit = (ClearEditView) findViewById(R.id.register_phone);
		vcodeEdit = (EditText) findViewById(R.id.regist_vcode);
		vcodeButton = (TextView) findViewById(R.id.vcode_textv);
		vcodeButton.setOnClickListener(this);
		// The initial tag selects the first-request branch in handleVcodeClick.
		vcodeButton.setTag("获取验证码");
		vcodeEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// A null event means the IME action button was pressed; otherwise only the
				// key-down half triggers, so one key press submits once rather than on both down
				// and up.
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
					// onClick reads submitButton when the action fires, after onCreate has
					// assigned it below, and runs the same validation as a tap; the keyboard hides
					// 500 ms later.
					onClick(submitButton);
				}

				// Returning false lets the editor's default handling of the action continue.
				return false;
			}
		});
		submitButton = (Button) findViewById(R.id.submit_btn);
		submitButton.setOnClickListener(this);

		accountApi = new AccountApi();
		handler = new BindPhoneHandler(this);

		defaultTextColor = vcodeButton.getCurrentTextColor();

		AppUtils.showKeyboard(phoneEdit);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// Only a non-empty jump_username is copied into the phone field.
			if (extras.containsKey("jump_username") && extras.getString("jump_username").length() > 0) {
				phoneEdit.setText(extras.getString("jump_username"));
			}
		}
	}

	/**
	 * Shows the loading dialog, then asks the server for a bind code off the main thread. Code 0
	 * sends MSG_REQUEST_VCODE_SUCCESS with the data. Any other code sends the server
	 * message as a failure. A null response or an exception sends a failure with no text, so the
	 * handler shows its default toast.
	 */
	private void requestVCode() {
		loadingDialog = AppUtils.showLoadingDialog(this);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final NetRequestVCode requestVCode = accountApi.requestBindVCode(phoneEdit.getText().toString());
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
	 * A non-null loadingDialog means a request is still outstanding, so a repeated submit is
	 * dropped. The handler clears the field on every message it receives but the countdown's.
	 */
	private void submitBind() {
		if (loadingDialog == null) {
			loadingDialog = AppUtils.showLoadingDialog(this);
		} else {
			return;
		}

		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					final NetSimpleObject netSubmitObj = accountApi.bindPhone(phoneEdit.getText().toString(),
							vcodeEdit.getText().toString());
					if (netSubmitObj != null && netSubmitObj.getCode() == 0) {
						handler.obtainMessage(MSG_BIND_TEL_SUCCESS, netSubmitObj.getData()).sendToTarget();
						return;
					} else if (netSubmitObj != null) {
						handler.obtainMessage(MSG_BIND_TEL_FAILED, netSubmitObj.getMessage()).sendToTarget();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendEmptyMessage(MSG_BIND_TEL_FAILED);
			}

		}).start();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// The keyboard is hidden whenever the screen leaves the foreground.
		AppUtils.hideKeyboardForActivity(this);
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
					// The button is dimmed before submitting; the handler restores its normal
					// background only on failure, since success finishes the screen.
					submitButton.setBackgroundResource(R.drawable.login_button_unvalid_style);
					submitBind();
				}
			}
			break;
		default:
			break;
		}
	}

	private void handleVcodeClick() {
		// The initial tag and the retry tag both start a request once the phone passes validation.
		// The waiting tag, set here and kept through the countdown, ignores taps.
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
	 * Returns true only for non-empty input that AppUtils.isValidPhone accepts; on failure it
	 * shows a toast and reopens the keyboard on the phone field.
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

	/**
	 * Only emptiness is checked here; the code's content is left to the bind request.
	 */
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
	 * Sends MSG_COUNTDOWN with 60, 59, … 1, sleeping one second before each message, so the button
	 * shows 60 after the first second and the finish message arrives about 60 seconds after the
	 * start. An interrupted sleep is logged and the loop goes on, which shortens that step.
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
	 * msg.what codes for BindPhoneHandler; the two countdown codes are the ones the handler
	 * excludes from clearing the dialog.
	 */
	private static final int MSG_COUNTDOWN = 0;
	private static final int MSG_COUNTDOWN_FINISHED = 1;
	private static final int MSG_REQUEST_VCODE_SUCCESS = 2;
	private static final int MSG_REQUEST_VCODE_FAILED = 3;
	private static final int MSG_BIND_TEL_SUCCESS = 4;
	private static final int MSG_BIND_TEL_FAILED = 5;

	/**
	 * Holds the activity weakly so queued worker messages do not keep a finished activity alive;
	 * messages that arrive after it has been collected are dropped.
	 */
	static class BindPhoneHandler extends Handler {
		private WeakReference<BindPhoneActivity> activityRef = null;

		BindPhoneHandler(BindPhoneActivity activity) {
			activityRef = new WeakReference<BindPhoneActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			BindPhoneActivity activity = activityRef.get();
			if (activity == null) {
				return;
			}
			// Any incoming message but the countdown's dismisses and clears the loading dialog.
			// This also re-opens submitBind's guard.
			if (msg.what != MSG_COUNTDOWN && msg.what != MSG_COUNTDOWN_FINISHED && activity.loadingDialog != null) {
				activity.loadingDialog.cancel();
				activity.loadingDialog = null;
			}

			switch (msg.what) {
			case MSG_REQUEST_VCODE_SUCCESS:
				AppUtils.showToast("验证码已经发送到您的手机!", activity);
				activity.vcodeEdit.requestFocus();
				// The waiting tag set in handleVcodeClick stays until the countdown finishes, so
				// no second request can start in the meantime.
				activity.startCountdown();
				break;
			case MSG_REQUEST_VCODE_FAILED:
				String msgStr = (String) msg.obj;
				if (msgStr != null) {
					AppUtils.showToast(msgStr, activity);
				} else {
					AppUtils.showToast("验证码发送失败，请重试!", activity);
				}
				// A failed request skips the countdown and makes the button usable again at once.
				activity.vcodeButton.setTag("重新获取验证码");
				activity.vcodeButton.setText("重新发送");
				break;
			case MSG_COUNTDOWN:
				// msg.obj is the boxed number of seconds left; for example, 42 renders as 重新发送42S.
				activity.vcodeButton.setText("重新发送" + msg.obj + "S");
				activity.vcodeButton.setTextColor(Color.GRAY);
				break;
			case MSG_COUNTDOWN_FINISHED:
				activity.vcodeButton.setText("重新发送");
				activity.vcodeButton.setTag("重新获取验证码");
				activity.vcodeButton.setTextColor(activity.defaultTextColor);
				break;
			case MSG_BIND_TEL_SUCCESS:
				AppUtils.showToast("绑定成功", activity);
				activity.finishBinding();
				break;
			case MSG_BIND_TEL_FAILED:
				String msgStr2 = (String) msg.obj;
				if (msgStr2 != null) {
					AppUtils.showToast(msgStr2, activity);
				} else {
					AppUtils.showToast("操作失败,请稍候重试!", activity);
				}
				activity.submitButton.setBackgroundResource(R.drawable.login_btn_bg_select);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * Updates the in-memory session user with bound flag 1 and the submitted number, then closes
	 * the screen.
	 */
	private void finishBinding() {
		AppSession.getInstance().getUser().setIsBindingPhone(1);
		AppSession.getInstance().getUser().setPhoneNumber(phoneEdit.getText().toString());
		finish();
	}

}
