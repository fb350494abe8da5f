/*
 * Lets a user set a new password for the phone number passed in the phone_flag extra. onCreate
 * binds the form only when that extra is present; otherwise it shows a toast and finishes.
 * Submitting validates the two password fields, then calls AccountApi.resetPassword on a
 * background thread. That thread reports back to ResetPwdHandler on the main thread with what 0
 * for success or 1 for failure. On success the user goes to LoginActivity with the phone and new
 * password for automatic login.
 */
package com.dalritro.ierp.me;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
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
import com.dalritro.ierp.bean.NetSimpleObject;
import com.dalritro.ierp.frame.BaseChildActivity;
import com.dalritro.ierp.widget.ClearEditView;

import java.lang.ref.WeakReference;

import unnamed.AppUtils;
import unnamed.AccountApi;

/**
 * 忘记/重置密码界面。
 */
public class ResetPwdActivity extends BaseChildActivity implements
        View.OnClickListener {

    private String phone;

    private TextView phoneText = null;

    private ClearEditView pwdEdit = null;

    private EditText confirmEdit = null;

    private Button submitButton = null;

    private boolean busy = false;

    private AccountApi apiService = null;

    private Handler handler = null;

    private int countdown = 0;

    /**
     * Non-null while a reset request is running, which blocks repeat submits; the handler clears
     * it on any message.
     */
    private Dialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reset_pwd);
        setTitleRes(R.string.resetpwd_text);
        showRightNormalButton();
        setRightNormalTextRes(R.string.login_text);
        Bundle extras = getIntent().getExtras();
        // All view lookups and listeners sit inside this branch, so they exist only when the phone
        // extra was supplied; otherwise the screen closes.
        if (extras != null && extras.containsKey("phone_flag")) {
            phone = extras.getString("phone_flag");
            phoneText = (TextView) findViewById(R.id.register_username);
            pwdEdit = (ClearEditView) findViewById(R.id.user_pwd);
            confirmEdit = (EditText) findViewById(R.id.confirm_pwd);
            confirmEdit
                    .setOnEditorActionListener(new TextView.OnEditorActionListener() {

                        @Override
                        public boolean onEditorAction(TextView v, int actionId,
                                KeyEvent event) {
                            // A null event comes from the IME action button, and a key event
                            // counts only on ACTION_DOWN, so a single press submits once.
                            if (event == null || event.getAction() == KeyEvent.ACTION_DOWN) {
                                Runnable run = new Runnable() {

                                    @Override
                                    public void run() {
                                        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                                        imm.hideSoftInputFromWindow(pwdEdit.getWindowToken(), 0);
                                    }
                                };
                                pwdEdit.removeCallbacks(run);
                                // Hides the keyboard after 500 ms while the submit path runs as if
                                // the button had been tapped.
                                pwdEdit.postDelayed(run, 500);
                                onClick(submitButton);
                            }
                            return false;
                        }
                    });
            submitButton = (Button) findViewById(R.id.submit_btn);
            submitButton.setOnClickListener(this);
            apiService = new AccountApi();
            handler = new ResetPwdHandler(this);
            phoneText.setText(phone);
            // The phone is shown as plain, non-editable text, and the keyboard opens on the
            // new-password field.
            AppUtils.showKeyboard(pwdEdit);
        } else {
            AppUtils.showToast("参数缺失！", this);
            finish();
        }
    }

    private void submitNewPassword() {
        if (progressDialog == null) {
            progressDialog = AppUtils.showLoadingDialog(this);
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Sends both the password and its confirmation, and exactly one message
                        // follows. It is 0 when the code is 0, or 1 carrying the server message
                        // for any other non-null response, even an empty one. Otherwise it is an
                        // empty 1, for a null response or an exception.
                        NetSimpleObject result = apiService.resetPassword(phone,
                                pwdEdit.getText().toString(), confirmEdit.getText()
                                        .toString());
                        if (result != null && result.getCode() == 0) {
                            handler.obtainMessage(0, result.getData())
                                    .sendToTarget();
                            return;
                        } else if (result != null) {
                            handler.obtainMessage(1, result.getMessage())
                                    .sendToTarget();
                            return;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    handler.sendEmptyMessage(1);
                }
            }).start();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.submit_btn:
                if (checkInput()) {
                    // Only the background changes here; message 1 restores it, and a successful
                    // reset leaves the screen.
                    submitButton.setBackgroundResource(R.drawable.login_button_unvalid_style);
                    submitNewPassword();
                } else {
                    AppUtils.showKeyboard(pwdEdit);
                }
            default:
                break;
        }
    }

    private boolean checkInput() {
        // Checks run in order and stop at the first failure, focusing the field at fault: empty,
        // shorter than 6, longer than 20, empty confirmation, then mismatch. For example, a
        // 5-character password fails as too short before the confirmation is looked at, while
        // "abcdef" against "abcdeg" fails only at the last check.
        boolean status = false;
        String pwd = pwdEdit.getText().toString();
        String confirmPwd = confirmEdit.getText().toString();
        if (TextUtils.isEmpty(pwd)) {
            AppUtils.showToast("密码不能为空!", this);
            pwdEdit.requestFocus();
        } else if (pwd.length() < 6) {
            AppUtils.showToast("密码过短，不能少于6位!", this);
            pwdEdit.requestFocus();
        } else if (pwd.length() > 20) {
            AppUtils.showToast("密码过长，不能大于20位!", this);
            pwdEdit.requestFocus();
        } else if (TextUtils.isEmpty(confirmPwd)) {
            AppUtils.showToast("确认密码不能为空!", this);
            confirmEdit.requestFocus();
        } else if (!pwd.equals(confirmPwd)) {
            AppUtils.showToast("两次密码不一致!", this);
            confirmEdit.requestFocus();
        } else {
            status = true;
        }
        return status;
    }

    @Override
    public void onRightNormalClick() {
        // The right title button, labelled with the login text, just closes this screen.
        finish();
    }

    /**
     * 重置成功后带着帐号和新密码跳转到登录界面自动登录。
     */
    private void onResetSuccess() {
        AppUtils.showToast("重置成功!", this);
        Intent intent = new Intent(this, LoginActivity.class);
        // The account is the phone from the extras, not a value typed on this screen.
        intent.putExtra("jump_username", phone);
        intent.putExtra("user_passwor", pwdEdit.getText().toString());
        intent.putExtra("auto_login", true);
        startActivity(intent);
        finish();
    }

    static class ResetPwdHandler extends Handler {

        /**
         * The weak reference lets a finished activity be collected while messages are still
         * queued, and such messages are then ignored.
         */
        private WeakReference<ResetPwdActivity> activityRef = null;

        ResetPwdHandler(ResetPwdActivity activity) {
            activityRef = new WeakReference<ResetPwdActivity>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            ResetPwdActivity activity = activityRef.get();
            if (activity != null) {
                // With no countdown messages here, every message ends a request, so the dialog is
                // cleared before the switch.
                if (activity.progressDialog != null) {
                    activity.progressDialog.cancel();
                    activity.progressDialog = null;
                }
                switch (msg.what) {
                    case 0:
                        activity.onResetSuccess();
                        break;
                    case 1:
                        // A null message falls back to a generic failure toast; any other message,
                        // even an empty one, is shown as is.
                        String errMsg = (String) msg.obj;
                        if (errMsg != null) {
                            AppUtils.showToast(errMsg, activity);
                        } else {
                            AppUtils.showToast("操作失败!", activity);
                        }
                        activity.submitButton
                                .setBackgroundResource(R.drawable.login_btn_bg_select);
                        break;
                    default:
                        break;
                }
            }
        }
    }

}
