/*
 * Login screen that signs a user in with a username and password or through WeChat authorization.
 * Each network login runs on a new background thread, and the result comes back to the UI thread
 * through a static handler that holds the activity weakly. Text watchers keep a loginReady flag
 * that gates the keyboard Enter action, while the login button checks its input itself. On success
 * the session config records the login type and sets auto_login to "1", the user is stored in
 * AppSession, history is synced and the screen finishes, opening IERPActivity only when no
 * LOGIN_FLAG extra was given. A WeChat login starts in onResume once the public static wxInfo
 * field is non-null.
 */
package com.dalritro.ierp.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.IERPActivity;
import com.dalritro.ierp.bean.NetUserLogin;
import com.dalritro.ierp.bean.UserBean;
import com.dalritro.ierp.bean.wx.WXInfo;
import com.dalritro.ierp.widget.ClearEditView;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.lang.ref.WeakReference;

import unnamed.AccountApi;
import unnamed.AppSession;
import unnamed.AppUtils;
import unnamed.HistoryManager;

/**
 * 登录界面
 * 
 */
public class LoginActivity extends Activity implements TextWatcher, View.OnClickListener {
	private ClearEditView usernameView = null, passwordView = null;
	private Button loginButton = null, registButton = null;
	private TextView forgetPwdView = null;
	private ImageView webchatView = null;
	private ScrollView scrollView;
	private Dialog loadingDialog;
	/**
	 * Screen density from the display metrics, used to turn the 70 dp scroll offset into pixels;
	 * at density 2.0 the scroll target is 140 px.
	 */
	private float density;

	/**
	 * 输入是否满足回车登录的条件，默认不满足
	 */
	private boolean loginReady = false;
	private AccountApi userService = null;
	private Handler handler = null;
	/**
	 * Value of the LOGIN_FLAG extra, or null when the launching intent had none; onLoginSuccess
	 * opens IERPActivity before finishing only when this is null.
	 */
	private String loginFlag = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		density = dm.density;

		Bundle extras = getIntent().getExtras();
		// Only an intent carrying the LOGIN_FLAG key sets loginFlag; otherwise it keeps its null
		// default.
		if (extras != null && extras.containsKey("LOGIN_FLAG")) {
			loginFlag = extras.getString("LOGIN_FLAG");
		}

		// 初始化控件
		usernameView = (ClearEditView) findViewById(R.id.login_username);
		scrollView = (ScrollView) findViewById(R.id.login_lay);

		usernameView.addTextChangedListener(this);
		passwordView = (ClearEditView) findViewById(R.id.login_pwd);
		passwordView.addTextChangedListener(this);

		// 密码输入框监听"回车"事件，触发“登录”动作
		passwordView.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Handles an IME action, where event is null, and only the key-down of a hardware
				// Enter, so the key-up of the same press does not start a second login.
				if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
					// 按了回车键，收起键盘
					AppUtils.hideKeyboard(passwordView);

					// 点击回车键后，如果满足登录条件，则触发登录动作
					if (loginReady)
						commonLogin();
				}
				// Returning false leaves the action unconsumed, so the editor's default handling
				// still runs.
				return false;
			}
		});

		loginButton = (Button) findViewById(R.id.login_btn);
		registButton = (Button) findViewById(R.id.login_regist_btn);
		loginButton.setOnClickListener(this);
		registButton.setOnClickListener(this);

		// 忘记密码
		forgetPwdView = (TextView) findViewById(R.id.forget_pwd);
		forgetPwdView.setOnClickListener(this);

		// 微信
		webchatView = (ImageView) findViewById(R.id.webchat);
		webchatView.setOnClickListener(this);

		// 初始化service
		userService = new AccountApi();
		// The handler must exist before any login thread starts, because both login paths and
		// scrollDownSlightly post through it.
		handler = new LoginHandler(this);

		String loginType = AppSession.getInstance().getConfig("login_type");
		// Only a previous username and password login (login_type "common") pre-fills the fields
		// from saved config; after a WeChat login the fields are not filled.
		if ("common".equals(loginType)) {
			String savedUsername = AppSession.getInstance().getConfig("local_user_name");
			String savedPassword = AppSession.getInstance().getConfig("local_user_pass");

			// setText fires afterTextChanged, so loginReady is recomputed from the restored values
			// right here.
			usernameView.setText(savedUsername);
			passwordView.setText(savedPassword);
		}

		bindScrollOnDoubleTap(usernameView);
		bindScrollOnDoubleTap(passwordView);
	}

	private void bindScrollOnDoubleTap(View v) {
		final View view = v;
		view.setOnTouchListener(new View.OnTouchListener() {
			// The counter belongs to each listener, so each field counts separately. Every
			// MotionEvent counts, moves included, so the scroll fires on every second event rather
			// than on two distinct taps, and the count then resets to 0.
			int touchCount = 0;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				touchCount++;
				if (touchCount == 2) {
					scrollDownSlightly();
					touchCount = 0;
				}
				// Returning false lets the field still handle the touch, so focus and cursor
				// placement keep working.
				return false;
			}
		});
	}

	private void scrollDownSlightly() {
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs 500 ms after the request and scrolls to y = 70 * density px; at density 3.0
				// that is 210 px.
				scrollView.smoothScrollTo(0, (int) (70 * density));
			}
		}, 500);

	}

	@Override
	protected void onResume() {
		super.onResume();

		// Finishes when AppSession already reports a login, but the WeChat check below still runs
		// in the same call.
		if (AppSession.getInstance().isLoggedIn()) {
			this.finish();
		}
		// A non-null wxInfo starts a WeChat login. The login thread clears it only after loginByWx
		// returns, so an exception leaves it set and the next resume tries again.
		if (wxInfo != null) {
			wxLogin(wxInfo.getOpenid(), wxInfo.getNickname(), wxInfo.getSex(), wxInfo.getHeadimgurl());
		}
	}

	@Override
	protected void onNewIntent(Intent intent) {
		System.out.println("========onNewIntent");
		if (intent != null) {
			// A new intent replaces both fields. When auto_login is true it calls commonLogin
			// directly, without the username and password checks done in onClick.
			boolean autoLogin = intent.getBooleanExtra("auto_login", false);
			String jumpUserName = intent.getStringExtra("jump_username");
			String userPassword = intent.getStringExtra("user_passwor");
			usernameView.setText(jumpUserName);
			passwordView.setText(userPassword);
			if (autoLogin) {
				commonLogin();
			}
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onPause() {
		super.onPause();
		AppUtils.hideKeyboardForActivity(this);
	}

	/**
	 * Static and public, so it can be set from outside this activity; onResume reads it and
	 * wxLogin clears it.
	 */
	public static WXInfo wxInfo;

	/**
	 * Shows a loading dialog, then calls loginByWx on a new thread. It posts what 0 with the user
	 * data on code 0, what 1 with the server message on any other code, or an empty what 1 when
	 * the call returned null or threw; the handler then closes the dialog. On success login_type
	 * becomes "wx" and wx_id stores the openid.
	 */
	private void wxLogin(final String openid, final String nickname, final String sex, final String headImgUrl) {
		loadingDialog = AppUtils.createLoadingDialog(this, "正在微信登录", false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					NetUserLogin userBean = userService.loginByWx(nickname, sex, openid, headImgUrl);
					wxInfo = null;
					if (userBean != null && userBean.getCode() == 0) {
						AppSession.getInstance().setConfig("login_type", "wx");
						AppSession.getInstance().setConfig("wx_id", openid);
						AppSession.getInstance().setConfig("auto_login", "1");
						handler.obtainMessage(0, userBean.getData()).sendToTarget();
						return;
					} else if (userBean != null) {
						handler.obtainMessage(1, userBean.getMessage()).sendToTarget();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				// Reached only when the response was null or an exception was thrown; obj stays
				// null, so the handler shows the network failure toast.
				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	/**
	 * Same flow as wxLogin, but the username and password are read from the fields on the worker
	 * thread. On code 0 it saves login_type "common" with the entered name and password, which
	 * onCreate later uses to pre-fill the fields.
	 */
	private void commonLogin() {
		loadingDialog = AppUtils.createLoadingDialog(this, "正在为您登录", false);
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					NetUserLogin userBean = userService.login(usernameView.getText().toString(), passwordView.getText().toString());
					if (userBean != null && userBean.getCode() == 0) {
						AppSession.getInstance().setConfig("login_type", "common");
						AppSession.getInstance().setConfig("local_user_name", usernameView.getText().toString());
						AppSession.getInstance().setConfig("local_user_pass", passwordView.getText().toString());
						AppSession.getInstance().setConfig("auto_login", "1");
						handler.obtainMessage(0, userBean.getData()).sendToTarget();
						return;
					} else if (userBean != null) {
						handler.obtainMessage(1, userBean.getMessage()).sendToTarget();
						return;
					}
				} catch (Exception e) {
					e.printStackTrace();
				}

				handler.sendEmptyMessage(1);
			}
		}).start();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.login_btn:
			String username = usernameView.getText().toString();
			String password = passwordView.getText().toString();

			// The account check runs before the empty-password check, so an invalid name is
			// reported even when the password is also empty.
			boolean validAccount = AppUtils.isValidAccount(username);
			if (!validAccount) {
				AppUtils.showToast("请正确输入用户名", this);
				return;
			}

			if (TextUtils.isEmpty(password)) {
				AppUtils.showToast("密码不能为空", this);
				return;
			}

			// 收起键盘
			AppUtils.hideKeyboardForActivity(this);
			commonLogin();
			break;

		case R.id.login_regist_btn:
			AppUtils.startActivityWithExtra(this, RegisterActivity.class, null, null);
			break;

		case R.id.forget_pwd:
			// Passes the current username text to the recovery screen under the jump_username key.
			AppUtils.startActivityWithExtra(this, FindPwdActivity.class, "jump_username", usernameView.getText().toString());
			break;

		case R.id.webchat:
			startWxAuth();
			break;

		default:
			break;
		}
	}

	IWXAPI wxApi = null;

	private void startWxAuth() {
		if (wxApi == null)
			wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WX_APP_ID");
		// wxApi is created once and then reused; when WeChat is not installed, only a toast is
		// shown and no request is sent.
		if (!wxApi.isWXAppInstalled()) {
			AppUtils.showToast("您没有安装微信哦~", this);
		} else {
			wxApi.registerApp("YOUR_WX_APP_ID");
			SendAuth.Req req = new SendAuth.Req();
			req.scope = "snsapi_userinfo";
			req.state = "wechat_sdk_demo_test";
			// sendReq only starts the authorization; the login itself continues later, when wxInfo
			// is set and onResume runs.
			wxApi.sendReq(req);
		}
	}

	/**
	 * 登录成功后的动作
	 */
	private void onLoginSuccess() {
		HistoryManager.getInstance().syncHistory();

		// The "close" flag, the "me" flag and any other non-null flag all just finish; only a null
		// flag opens IERPActivity first. The finish call at the end runs in every case.
		if (loginFlag != null) {
			if ("close".equals(loginFlag)) {
				this.finish();
			} else if ("me".equals(loginFlag)) {
				this.finish();
			}
		} else {
			Intent i = new Intent(this, IERPActivity.class);
			startActivity(i);
		}
		finish();
	}

	/**
	 * 更新是否可以登录的状态：用户名合法且密码不为空时才可以登录。
	 */
	private void updateLoginButtonState() {
		String username = usernameView.getText().toString();
		String password = passwordView.getText().toString();

		// The isEmpty checks come first, so isValidAccount only sees a non-empty username.
		if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password) && AppUtils.isValidAccount(username)) {
			this.loginReady = true;
		} else {
			this.loginReady = false;
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Runs after every edit of either field, since both fields register this activity as their
		// watcher.
		updateLoginButtonState();
	}

	/**
	 * 
	 * 登录结果回到主线程更新UI的Handler,使用静态的内部类，以避免对外部对象的隐式引用
	 * 
	 */
	static class LoginHandler extends Handler {
		/**
		 * The weak reference lets the activity be collected while a login thread is still running;
		 * messages that arrive after that are dropped.
		 */
		private WeakReference<LoginActivity> activityRef = null;

		LoginHandler(LoginActivity activity) {
			activityRef = new WeakReference<LoginActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			LoginActivity activity = activityRef.get();
			// Messages for a finishing or collected activity are ignored entirely, including the
			// dialog cleanup.
			if (activity != null && !activity.isFinishing()) {
				// The dialog is closed for every message, success or failure, before the result is
				// shown.
				if (activity.loadingDialog != null) {
					activity.loadingDialog.cancel();
					activity.loadingDialog = null;
				}

				switch (msg.what) {
				// 登录成功
				case 0:
					UserBean userBean = (UserBean) msg.obj;
					// A success message with null data shows nothing and does not finish the
					// screen.
					if (userBean != null) {
						AppUtils.showToast("登录成功!", activity);
						AppSession.getInstance().setUser(userBean);
						activity.onLoginSuccess();
					}
					break;

				// 登录失败
				case 1:
					String message = (String) msg.obj;
					// A null obj comes from sendEmptyMessage(1) after a null response or an
					// exception.
					if (message != null)
						AppUtils.showToast(message, activity);
					else
						AppUtils.showToast("登录失败!请检查网络是否连接!", activity);
					break;
				}

			}
		}
	}
}
