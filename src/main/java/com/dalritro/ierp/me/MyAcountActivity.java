/*
 * Account screen showing the session user's avatar, nickname, points and phone-binding status. Its
 * rows open the profile, points and phone-binding screens, and a button logs out. onCreate binds
 * the views before loadUserInfo fills them, and onResume reloads, so changes made on the opened
 * screens show on return. A missing session user gets a toast and the screen closes.
 */
package com.dalritro.ierp.me;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.UserBean;
import com.dalritro.ierp.frame.BaseChildActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;

import unnamed.AppSession;
import unnamed.AppUtils;
import unnamed.ImageLoader;

public class MyAcountActivity extends BaseChildActivity implements View.OnClickListener {
    // 头像，我的积分，绑定手机
    private View userIconLayout, myCountLayout, bindPhoneLayout;
    private CircleImageView userIconView = null;
    private TextView userNameView = null;
    private TextView bindPhoneResultView = null;
    private TextView integralView = null;
    /**
     * True only when getIsBindingPhone returns 1; set by loadUserInfo and checked in onClick to
     * ignore taps on the phone row.
     */
    private boolean phoneBound = false;
    // 用户账号登录.退出
    private Button logoutButton = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_acount);
        setTitleRes(R.string.my_acount_text);
        // Views must be bound before loadUserInfo writes to them.
        bindViews();
        loadUserInfo();
    }

    private void loadUserInfo() {
        UserBean user = AppSession.getInstance().getUser();
        if (user == null) {
            AppUtils.showToast("获取登录信息错误，请重新登录!", this);
            finish();
        } else {
            // Builds the avatar URL the same way as MeFragment, but without a default image
            // option.
            ImageLoader.getInstance().displayImage(user.getMaterialServerUrl() + File.separatorChar + user.getImgUrl(), userIconView);
            userNameView.setText(AppUtils.nullToEmpty(user.getNickname()));
            integralView.setText("" + user.getTotalPoints());
            phoneBound = user.getIsBindingPhone() == 1;
            // An unbound account shows "未绑定"; a bound one shows its number, or an empty string
            // when the number is null.
            bindPhoneResultView.setText(phoneBound ? AppUtils.nullToEmpty(user.getPhoneNumber()) : "未绑定");
        }
    }

    private void bindViews() {
        userIconLayout = findViewById(R.id.user_icon_layout);
        myCountLayout = findViewById(R.id.my_count_layout);
        bindPhoneLayout = findViewById(R.id.my_bind_phone_layout);
        // 退出登录
        logoutButton = (Button) findViewById(R.id.logout_btn);
        // 个人名字
        userNameView = (TextView) findViewById(R.id.user_name);
        userIconView = (CircleImageView) findViewById(R.id.user_icon);
        integralView = (TextView) findViewById(R.id.integral_value);
        bindPhoneResultView = (TextView) findViewById(R.id.bind_phone_result);
        // 绑定onClick监听
        userIconLayout.setOnClickListener(this);
        myCountLayout.setOnClickListener(this);
        bindPhoneLayout.setOnClickListener(this);
        logoutButton.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        loadUserInfo();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == userIconLayout.getId()) {
            //头像点击
            AppUtils.startActivityWithExtra(this, PersionInfoActivity.class, null, null);
        } else if (v.getId() == myCountLayout.getId()) {
            // 积分点击
            AppUtils.startActivityWithExtra(this, MyIntegralActivity.class, null, null);
        } else if (v.getId() == bindPhoneLayout.getId()) {
            // 绑定手机号点击
            if (phoneBound) {
                return;
            }
            // A number can exist while unbound; it is then passed to BindPhoneActivity under the
            // jump_username key.
            String phoneNumber = AppSession.getInstance().getUser().getPhoneNumber();
            if (TextUtils.isEmpty(phoneNumber)) {
                // 绑定手机号
                AppUtils.startActivityWithExtra(this, BindPhoneActivity.class, null, null);
            } else {
                // 带上已有的手机号去绑定
                AppUtils.startActivityWithExtra(this, BindPhoneActivity.class, "jump_username", phoneNumber);
            }


        } else if (v.getId() == logoutButton.getId()) {
            // 退出登录
            AppUtils.showToast("您已退出登录.", this);
            // Logout also sets auto_login to "0", and finish returns to the previous screen.
            AppSession.getInstance().logout();
            AppSession.getInstance().setConfig("auto_login", "0");
            finish();
        }
    }


}
