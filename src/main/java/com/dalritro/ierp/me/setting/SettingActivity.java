/*
 * Settings screen with an about entry and a logout button. Each time the screen resumes, the
 * logout button is shown only while the session is logged in. A click on it logs out, sets the
 * auto_login config to "0" and closes the screen.
 */
package com.dalritro.ierp.me.setting;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.frame.BaseChildActivity;

import unnamed.AppSession;
import unnamed.AppUtils;

/**
 * 设置界面：关于我们、退出登录
 */
public class SettingActivity extends BaseChildActivity implements View.OnClickListener {

    private View aboutLayout;
    // 退出登录，只在登录时显示
    private Button logoutButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);
        setTitleText("设置");

        aboutLayout = findViewById(R.id.setting_about_lay);
        logoutButton = (Button) findViewById(R.id.setting_logout_btn);
        aboutLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on each resume rather than once in onCreate, so the button follows the login
        // state after the user returns from another screen.
        logoutButton.setVisibility(AppSession.getInstance().isLoggedIn() ? View.VISIBLE : View.GONE);
    }

    @Override
    public void onClick(View v) {
        // Clicks are told apart by comparing the clicked view's id with the ids of the two views
        // found in onCreate.
        if (v.getId() == aboutLayout.getId()) {
            // 关于我们
            AppUtils.startActivityWithExtra(this, AboutActivity.class, null, null);
        } else if (v.getId() == logoutButton.getId()) {
            // 退出登录
            AppUtils.showToast("您已退出登录.", this);
            AppSession.getInstance().logout();
            AppSession.getInstance().setConfig("auto_login", "0");
            finish();
        }
    }
}
