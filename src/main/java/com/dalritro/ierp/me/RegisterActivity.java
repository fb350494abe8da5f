/*
 * Runs the phone-number registration screen, where the user requests an SMS verification code,
 * enters phone, code and password, and submits. Calls to AccountApi run on short-lived background
 * threads. Those threads report back only through RegisterHandler messages, which are handled on
 * the main thread. Message codes 0 to 5 stand for countdown tick, countdown end, code sent, code
 * failure, registration success and registration failure. The tag on vcodeText works as a small
 * state machine that decides whether a tap sends a new code request, and progressDialog marks a
 * request in flight.
 */
package com.dalritro.ierp.me;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.NetRequestVCode;
import com.dalritro.ierp.bean.NetUserLogin;
import com.dalritro.ierp.widget.ClearEditView;

import java.lang.ref.WeakReference;

import unnamed.AppUtils;
import unnamed.AccountApi;

/**
 * 注册界面
 */
public class RegisterActivity extends Activity implements View.OnClickListener {

    private ClearEditView usernameEdit = null;

    private ClearEditView pwdEdit = null;

    private EditText vcodeEdit = null;

    private Button registButton = null;

    private TextView forgetPwdText = null;

    private ImageView webchatImage = null;

    private TextView vcodeText = null;

    private boolean busy = false;

    private AccountApi apiService = null;

    private Handler handler = null;

    /**
     * Holds the original color of vcodeText, captured in onCreate, so message 1 can restore it
     * after the countdown turns the text gray.
     */
    private int defaultTextColor = 0;

    private ScrollView scrollView;

    private View loginButton;

    /**
     * Screen density read in onCreate, used by scrollToInput to turn its 80 dp scroll target into
     * pixels.
     */
    private float density;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        DisplayMetrics metric = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(metric);
        density = metric.density;
        usernameEdit = (ClearEditView) findViewById(R.id.register_username);
        pwdEdit = (ClearEditView) findViewById(R.id.register_pwd);
        vcodeEdit = (EditText) findViewById(R.id.regist_vcode);
        vcodeText = (TextView) findViewById(R.id.vcode_textv);
        loginButton = findViewById(R.id.regist_login_btn);
        scrollView = (ScrollView) findViewById(R.id.register_lay);
        vcodeText.setOnClickListener(this);
        loginButton.setOnClickListener(this);
        // This initial tag value lets the first tap request a code, because onVcodeClick compares
        // the tag, never the text shown on screen.
        vcodeText.setTag("获取验证码");
        pwdEdit.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A null event comes from an IME action button rather than a hardware key, and a
                // key event counts only on ACTION_DOWN, so the key-up of the same press does not
                // submit a second time.
                if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                    Runnable run = new Runnable() {

                        @Override
                        public void run() {
                            InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                            imm.hideSoftInputFromWindow(pwdEdit.getWindowToken(), 0);
                        }
                    };
                    pwdEdit.removeCallbacks(run);
                    pwdEdit.postDelayed(run, 500);
                    // registButton is assigned further down, but it is only read when this
                    // listener fires, which happens after onCreate has finished.
                    onClick(registButton);
                }
                // Returning false leaves the editor's default action handling in place.
                return false;
            }
        });
        registButton = (Button) findViewById(R.id.regist_btn);
        registButton.setOnClickListener(this);
        forgetPwdText = (TextView) findViewById(R.id.forget_pwd);
        webchatImage = (ImageView) findViewById(R.id.webchat);
        apiService = new AccountApi();
        // The handler is created on the main thread, so handleMessage runs there and can update
        // views, while the worker threads only post to it.
        handler = new RegisterHandler(this);
        defaultTextColor = vcodeText.getCurrentTextColor();
        bindTouchScroll(usernameEdit);
        bindTouchScroll(pwdEdit);
        bindTouchScroll(vcodeEdit);
    }

    /**
     * Each view gets its own counter. Every second touch event it receives triggers scrollToInput;
     * a plain tap delivers a down and an up, while move events also add to the count. Returning
     * false lets the field still take focus and place the cursor.
     */
    private void bindTouchScroll(View view) {
        view.setOnTouchListener(new View.OnTouchListener() {
            int count = 0;

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                count++;
                if (count == 2) {
                    scrollToInput();
                    count = 0;
                }
                return false;
            }
        });
    }

    /**
     * After 500 ms, scrolls the form to 80 dp from the top. At a density of 2.0 that is 160 px.
     */
    private void scrollToInput() {
        handler.postDelayed(new Runnable() {

            @Override
            public void run() {
                scrollView.smoothScrollTo(0, (int) (80 * density));
            }
        }, 500);
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppUtils.hideKeyboardForActivity(this);
    }

    private Dialog progressDialog;

    /**
     * 注册验证码请求
     */
    private void requestVerifyCode() {
        // The dialog is cancelled by the message 2 or 3 that the worker thread always ends with.
        progressDialog = AppUtils.showLoadingDialogWithMessage(this, "在在获取验证码");
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    // Exactly one message leaves this thread. It is 2 with the response data when
                    // the code is 0, or 3 with the server message when that message is non-empty.
                    // Otherwise it is an empty 3, for a null response, a blank message or an
                    // exception, and the handler turns that into a generic failure toast.
                    NetRequestVCode request = apiService.requestVcode(usernameEdit.getText().toString());
                    if (request != null && request.getCode() == 0) {
                        handler.obtainMessage(2, request.getData()).sendToTarget();
                        return;
                    } else {
                        if (request != null && !TextUtils.isEmpty(request.getMessage())) {
                            handler.obtainMessage(3, request.getMessage()).sendToTarget();
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.sendEmptyMessage(3);
            }
        }).start();
    }

    /**
     * 跳转到登录界面去
     */
    private void jumpToLogin() {
        AppUtils.showToast("注册成功!", this);
        Intent intent = new Intent(this, LoginActivity.class);
        // The username, the password and the auto_login flag are handed to LoginActivity, and
        // finish() takes this screen off the back stack.
        intent.putExtra("jump_username", usernameEdit.getText().toString());
        intent.putExtra("user_passwor", pwdEdit.getText().toString());
        intent.putExtra("auto_login", true);
        startActivity(intent);
        finish();
    }

    private void submitRegister() {
        AppUtils.hideKeyboardForActivity(this);
        // A non-null dialog means a registration request is in flight, so repeated taps are
        // ignored. The handler clears it when any message but the countdown's arrives.
        if (progressDialog == null) {
            progressDialog = AppUtils.showLoadingDialog(this);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // As with the code request, exactly one message follows. It is 4 with data
                        // when the code is 0, or 5 with a non-empty server message. Otherwise it
                        // is an empty 5, for a null response, a blank message or an exception.
                        NetUserLogin login = apiService.register(usernameEdit
                                .getText().toString(), pwdEdit.getText()
                                .toString(), vcodeEdit.getText().toString());
                        if (login != null && login.getCode() == 0) {
                            handler.obtainMessage(4, login.getData())
                                    .sendToTarget();
                            return;
                        } else {
                            if (login != null
                                    && !TextUtils.isEmpty(login.getMessage())) {
                                handler.obtainMessage(5, login.getMessage())
                                        .sendToTarget();
                                return;
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(5);
                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.vcode_textv:
                onVcodeClick();
                break;
            case R.id.regist_btn:
                // Checks run in the order phone, code, password. The first failure shows its toast
                // and focuses that field, and the later checks are skipped.
                if (checkPhone()) {
                    if (checkVcode()) {
                        if (checkPassword()) {
                            // The button keeps this busy style and text until message 5 restores
                            // them; on success the activity finishes instead.
                            registButton.setBackgroundResource(R.drawable.login_button_unvalid_style);
                            registButton.setText("正在注册");
                            submitRegister();
                            return;
                        } else {
                            pwdEdit.requestFocus();
                            // Focus moves to the field that failed, but the keyboard call is
                            // given usernameEdit.
                            AppUtils.showKeyboard(usernameEdit);
                        }
                    } else {
                        vcodeEdit.requestFocus();
                        AppUtils.showKeyboard(vcodeEdit);
                    }
                } else {
                    usernameEdit.requestFocus();
                    AppUtils.showKeyboard(usernameEdit);
                }
                break;
            case R.id.regist_login_btn:
                // Closes this screen, which returns to whatever screen started it.
                finish();
                break;
            default:
                break;
        }
    }

    private void onVcodeClick() {
        // The initial tag and the retry tag lead to the same request. While the tag holds the
        // waiting value, taps do nothing. That covers both the request in flight and the 60 s
        // countdown, because only message 1 or 3 sets the tag back.
        String tag = vcodeText.getTag().toString();
        if (tag.equals("获取验证码")) {
            if (checkPhone()) {
                vcodeText.setTag("等待");
                vcodeText.setText("正在发送");
                System.out.println("tag is 发送");
                requestVerifyCode();
            }
        } else if (tag.equals("重新获取验证码")) {
            if (checkPhone()) {
                vcodeText.setTag("等待");
                vcodeText.setText("正在发送");
                System.out.println("tag is 重新发送");
                requestVerifyCode();
            }
        } else if (tag.equals("等待")) {
            System.out.println("tag is wait,do nothing.");
        }
    }

    private boolean checkPhone() {
        boolean status = false;
        String username = usernameEdit.getText().toString();
        if (TextUtils.isEmpty(username)) {
            AppUtils.showToast("手机号码不能为空!", this);
        } else {
            if (AppUtils.isValidPhone(username)) {
                status = true;
            } else {
                AppUtils.showToast("手机号码不正确!", this);
            }
        }
        return status;
    }

    private boolean checkPassword() {
        boolean status = false;
        String pass = pwdEdit.getText().toString();
        if (TextUtils.isEmpty(pass)) {
            AppUtils.showToast("密码不能为空!", this);
        } else {
            // Accepts 6 to 20 characters. The over-20 test runs first, and a length above 5 means
            // at least 6. For example, 5 characters is too short, 21 is too long, and 6 or 20
            // pass.
            if (pass.length() > 20) {
                AppUtils.showToast("密码过长，不能大于20位!", this);
            } else if (pass.length() > 5) {
                status = true;
            } else {
                AppUtils.showToast("密码过短，不能少于6位!", this);
            }
        }
        return status;
    }

    private boolean checkVcode() {
        boolean status = false;
        String vcode = vcodeEdit.getText().toString();
        // Only emptiness is checked here; the code itself is validated by the server at
        // registration.
        if (TextUtils.isEmpty(vcode)) {
            AppUtils.showToast("验证码不能为空!", this);
        } else {
            status = true;
        }
        return status;
    }

    static class RegisterHandler extends Handler {
        /**
         * The weak reference keeps queued messages from holding a finished activity in memory, and
         * once the activity has been collected, messages are dropped.
         */
        private WeakReference<RegisterActivity> activityRef = null;

        RegisterHandler(RegisterActivity activity) {
            activityRef = new WeakReference<RegisterActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            RegisterActivity activity = activityRef.get();
            if (activity != null) {
                // Any incoming message but the countdown's (0 and 1) dismisses the loading dialog,
                // so each request must always end with exactly one message.
                if (msg.what != 0 && msg.what != 1 && activity.progressDialog != null) {
                    activity.progressDialog.cancel();
                    activity.progressDialog = null;
                }
                switch (msg.what) {
                    case 0:
                        // msg.obj is the number of seconds left, counting from 60 down to 1.
                        activity.vcodeText.setText("重新发送" + msg.obj + "S");
                        activity.vcodeText.setTextColor(Color.GRAY);
                        break;
                    case 1:
                        activity.vcodeText.setText("重新发送");
                        // Only here does the tag leave the waiting value after a successful send,
                        // so a new code can be requested once the countdown ends.
                        activity.vcodeText.setTag("重新获取验证码");
                        activity.vcodeText.setTextColor(activity.defaultTextColor);
                        break;
                    case 2:
                        AppUtils.showToast("验证码已经发送到您的手机!", activity);
                        // The tag stays at the waiting value through the whole countdown.
                        activity.startCountdown();
                        break;
                    case 3:
                        String message = (String) msg.obj;
                        if (message != null) {
                            AppUtils.showToast(message, activity);
                        } else {
                            AppUtils.showToast("验证码发送失败，请重试!", activity);
                        }
                        // After a failed request the tag becomes the retry value at once, with no
                        // countdown.
                        activity.vcodeText.setTag("重新获取验证码");
                        activity.vcodeText.setText("重新发送");
                        break;
                    case 4:
                        AppUtils.showToast("注册成功", activity);
                        activity.jumpToLogin();
                        break;
                    case 5:
                        String registerMsg = (String) msg.obj;
                        if (registerMsg != null) {
                            AppUtils.showToast(registerMsg, activity);
                        } else {
                            AppUtils.showToast("注册失败!", activity);
                        }
                        // Restores the style and text that onClick changed, so the user can submit
                        // again.
                        activity.registButton
                                .setBackgroundResource(R.drawable.login_btn_bg_select);
                        activity.registButton.setText(R.string.regist_text);
                    default:
                        break;
                }
            }
        }
    }

    private void startCountdown() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each pass sleeps first, so the text reads 60 after one second and 1 after sixty
                // seconds. Message 1 follows the last tick with no further wait.
                for (int i = 60; i > 0; i--) {
                    try {
                        Thread.sleep(1000);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                    handler.obtainMessage(0, i).sendToTarget();
                }
                handler.obtainMessage(1).sendToTarget();
            }
        }).start();
    }
}
