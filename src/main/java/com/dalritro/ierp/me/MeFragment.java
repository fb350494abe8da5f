/*
 * Personal page fragment that switches the user header between logged-in and logged-out states,
 * routes taps on its rows to other screens, and refreshes total points and the unread message
 * count from the server. Session state is reread from AppSession on resume and whenever the
 * fragment is shown again. refreshUserInfo then sets the visibilities, and loadIntegralAndMessages
 * fetches data on a new thread. Results return through a static handler with a weak reference:
 * message 1 carries total points, and message 2 carries a MessageCount that is also stored as the
 * message row's tag. Rows that need an account send a logged-out user to LoginActivity with
 * LOGIN_FLAG "close".
 */
package com.dalritro.ierp.me;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.NetTotleIntegral;
import com.dalritro.ierp.bean.UserBean;
import com.dalritro.ierp.bean.message.MessageCount;
import com.dalritro.ierp.bean.message.NetMessageCount;
import com.dalritro.ierp.collection.CollectionActivity;
import com.dalritro.ierp.dxh.DXHSettingActivity;
import com.dalritro.ierp.frame.BaseActivity;
import com.dalritro.ierp.frame.BaseContentFragment;
import com.dalritro.ierp.history.HistoryActivity;
import com.dalritro.ierp.me.cache.CourseCacheActivity;
import com.dalritro.ierp.me.feedback.FeedbackActivtiy;
import com.dalritro.ierp.me.guide.UseGuideActivity;
import com.dalritro.ierp.me.message.MessageActivity;
import com.dalritro.ierp.me.order.OrderActivity;
import com.dalritro.ierp.me.setting.SettingActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.lang.ref.WeakReference;

import unnamed.AccountApi;
import unnamed.AppSession;
import unnamed.AppUtils;
import unnamed.DisplayOptions;
import unnamed.ImageLoader;
import unnamed.MessageService;

/**
 * 我的界面
 *
 */
public class MeFragment extends BaseContentFragment {
    private LinearLayout meView = null;
    /**
     * Cached login state, refreshed in onActivityCreated, onResume, onHiddenChanged and after
     * logout, and read by the logout branch of onClick.
     */
    private boolean loggedIn = false;
    private View messageView, collectionView, recordView, feedbackView, settingView, loginLayoutView, logoutView, userIconLayoutView,
            myCacheView, myDxhView, userGuideView, myOrderView;

    private TextView myMessageCountView;
    private CircleImageView userIconView = null;
    private TextView userNameView = null;
    private TextView integralView = null;
    private TextView noLoginTextView = null;
    private Handler handler = null;
    private AccountApi userService = null;
    /**
     * Cast from getActivity in onCreate, so the host must be a BaseActivity; the worker thread
     * uses it to hand session-expiry handling to the host.
     */
    private BaseActivity baseActivity;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        baseActivity = (BaseActivity) getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // 加载我的 页面
        meView = (LinearLayout) inflater.inflate(R.layout.fragment_me, null);
        // 头像、名字和积分
        userIconView = (CircleImageView) meView.findViewById(R.id.user_icon);
        userNameView = (TextView) meView.findViewById(R.id.user_name);
        integralView = (TextView) meView.findViewById(R.id.integral_value);
        noLoginTextView = (TextView) meView.findViewById(R.id.no_login_text);
        // 头像和账号
        userIconLayoutView = meView.findViewById(R.id.user_icon_layout);
        noLoginTextView.setOnClickListener(this);
        // 消息
        messageView = meView.findViewById(R.id.message);
        // collection:收藏;record:最近浏览;feedback:反馈建议;setting:设置
        collectionView = meView.findViewById(R.id.collection);
        recordView = meView.findViewById(R.id.record);
        feedbackView = meView.findViewById(R.id.feedback);
        settingView = meView.findViewById(R.id.setting);
        myCacheView = meView.findViewById(R.id.my_cache);
        myMessageCountView = (TextView) meView.findViewById(R.id.my_message_count);
        // 账号登录
        loginLayoutView = meView.findViewById(R.id.login_layout);
        // 退出登录
        logoutView = meView.findViewById(R.id.logout);
        myDxhView = meView.findViewById(R.id.my_dxh);
        userGuideView = meView.findViewById(R.id.user_guide);
        myOrderView = meView.findViewById(R.id.my_order);
        // 绑定onClick监听
        messageView.setOnClickListener(this);
        collectionView.setOnClickListener(this);
        recordView.setOnClickListener(this);
        feedbackView.setOnClickListener(this);
        settingView.setOnClickListener(this);
        logoutView.setOnClickListener(this);
        userIconLayoutView.setOnClickListener(this);
        myCacheView.setOnClickListener(this);
        myDxhView.setOnClickListener(this);
        userGuideView.setOnClickListener(this);
        myOrderView.setOnClickListener(this);
        // The service and handler are created here, before onActivityCreated and onResume can
        // start a load that uses them.
        userService = new AccountApi();
        handler = new MeFragmentHandler(this);

        // meView is not returned directly; the base class view is returned, and meView is attached
        // later through addContentView in onActivityCreated.
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        addContentView(meView);
        // 我的页面的标题
        setTitleRes(R.string.me_page_title);
        loggedIn = AppSession.getInstance().isLoggedIn();

        refreshUserInfo();

    }

    private void refreshUserInfo() {
        // Reads the session directly rather than the loggedIn field, so the branch always matches
        // the current AppSession state.
        if (AppSession.getInstance().isLoggedIn()) {
            UserBean user = AppSession.getInstance().getUser();
            loginLayoutView.setVisibility(View.VISIBLE);
            userIconView.setVisibility(View.VISIBLE);
            userNameView.setText(user.getNickname());
            // Points start from the cached UserBean value and are overwritten by updateIntegral
            // when the server answers.
            integralView.setText("" + user.getTotalPoints());
            noLoginTextView.setVisibility(View.GONE);
            // The logged-in branch leaves the message badge unchanged; only updateMessageCount
            // makes it visible.
            logoutView.setVisibility(View.VISIBLE);

            DisplayOptions options = new DisplayOptions.Builder().defaultImage(R.drawable.user_icon).build();
            // Avatar URL is the server URL, the platform separator and the image path joined
            // together; a base of "base" and an image of "a.png" give "base/a.png".
            ImageLoader.getInstance().displayImage(user.getMaterialServerUrl() + File.separatorChar + user.getImgUrl(), userIconView, options);
        } else {
            loginLayoutView.setVisibility(View.GONE);
            noLoginTextView.setVisibility(View.VISIBLE);
            userIconView.setVisibility(View.INVISIBLE);
            // 退出账号
            logoutView.setVisibility(View.GONE);
            // 未登录消息数字不显示
            myMessageCountView.setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        loggedIn = AppSession.getInstance().isLoggedIn();
        refreshUserInfo();
        // The network load runs only when logged in; otherwise the header just shows the
        // logged-out state.
        if (loggedIn) {
            loadIntegralAndMessages();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        // Called when a transaction shows or hides the fragment, not on resume; only the show case
        // refreshes.
        if (!hidden) {
            loggedIn = AppSession.getInstance().isLoggedIn();
            refreshUserInfo();
            if (loggedIn) {
                loadIntegralAndMessages();
            }
        }
    }

    /**
     * Returns the login state after possibly launching LoginActivity. The launch does not block,
     * so a logged-out user gets false here and the caller's action does not run until a later tap.
     */
    private boolean requireLogin() {
        if (!AppSession.getInstance().isLoggedIn()) {
            AppUtils.startActivityWithExtra(activity, LoginActivity.class, "LOGIN_FLAG", "close");
        }
        return AppSession.getInstance().isLoggedIn();
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        // Branches compare view ids. Branches with a return stop here, while the history, setting,
        // cache and guide branches fall through to later checks that cannot match the same id.
        if (v.getId() == noLoginTextView.getId()) {
            requireLogin();
            return;
        }
        if (v.getId() == userIconLayoutView.getId()) {
            if (requireLogin()) {
                AppUtils.startActivityWithExtra(getActivity(), MyAcountActivity.class, null, null);
            }
            return;
        }

        if (v.getId() == messageView.getId()) {
            if (requireLogin()) {
                //消息
                Intent msgIntent = new Intent(activity, MessageActivity.class);
                // The tag is set by updateMessageCount; before any count has loaded, an empty
                // MessageCount is sent instead, so the extra is never null.
                if (v.getTag() == null) {
                    msgIntent.putExtra("data", new MessageCount());
                } else {
                    msgIntent.putExtra("data", (MessageCount) v.getTag());
                }
                startActivity(msgIntent);
            }
            return;
        }

        if (v.getId() == collectionView.getId()) {
            if (requireLogin()) {
				//我的收藏
                AppUtils.startActivityWithExtra(activity, CollectionActivity.class, null, null);
            }
            return;
        }

        // Recent history and settings open without a login check.
        if (v.getId() == recordView.getId()) {
            AppUtils.startActivityWithExtra(activity, HistoryActivity.class, null, null);
        }

        if (v.getId() == feedbackView.getId()) {
            if (requireLogin()) {
				//反馈
                AppUtils.startActivityWithExtra(activity, FeedbackActivtiy.class, null, null);
            }
            return;
        }

        if (v.getId() == settingView.getId()) {
            AppUtils.startActivityWithExtra(activity, SettingActivity.class, null, null);
        }

        if (v.getId() == logoutView.getId()) {
            // Uses the cached loggedIn flag. Logout also sets auto_login to "0", and
            // refreshUserInfo then switches to the logged-out view.
            if (loggedIn) {
                AppUtils.showToast("您已退出登录.", activity);
                AppSession.getInstance().logout();
                AppSession.getInstance().setConfig("auto_login", "0");
                loggedIn = AppSession.getInstance().isLoggedIn();
                refreshUserInfo();
            }
            return;
        }
        // Course cache and the usage guide open without a login check.
        if (v.getId() == myCacheView.getId()) {
            //课程缓存
            AppUtils.startActivityWithExtra(activity, CourseCacheActivity.class, null, null);
        }

        if (v.getId() == myDxhView.getId()) {
            if (requireLogin()) {
                AppUtils.startActivityWithExtra(activity, DXHSettingActivity.class, null, null);
            }
            return;

        }

        if (v.getId() == userGuideView.getId()) {
			//使用指南
            AppUtils.startActivityWithExtra(activity, UseGuideActivity.class, null, null);
        }

        // The order list also opens without a login check.
        if (v.getId() == myOrderView.getId()) {
			//我的订单
            AppUtils.startActivityWithExtra(activity, OrderActivity.class, null, null);
            return;
        }

    }

    /**
     * 加载消息个数和积分。
     */
    private void loadIntegralAndMessages() {
        // Runs two independent requests one after the other on a new thread. A null points
        // response or one with null data is skipped, and the message request still runs. Message 1
        // carries the points as an Integer, message 2 the MessageCount.
        new Thread() {
            public void run() {
                NetTotleIntegral netUserIntegral = userService.getTotalIntegral();
                if (netUserIntegral != null && netUserIntegral.getData() != null) {
                    handler.obtainMessage(1, netUserIntegral.getData()).sendToTarget();
                }

                NetMessageCount json = new MessageService().getMessageCount();// 获取消息信息条数
                if (json != null) {
                    int code = json.getCode();
                    // Code 0 posts the counts; 3109 passes the handler to the host's
                    // handleSessionExpired; any other code is ignored.
                    if (code == 0) {
                        handler.obtainMessage(2, json.getData()).sendToTarget();
                    } else if (code == 3109) {
                        baseActivity.handleSessionExpired(handler);
                    }
                }
            }
        }.start();
    }

    private void updateMessageCount(MessageCount messageCount) {
        // A total of 0 hides the badge, and a total of 5 shows "5". The tag is stored either way,
        // so the message screen gets the latest counts.
        if (messageCount.getTotal() != 0) {
            myMessageCountView.setVisibility(View.VISIBLE);
            myMessageCountView.setText("" + messageCount.getTotal());
        } else {
            myMessageCountView.setVisibility(View.INVISIBLE);
        }
        messageView.setTag(messageCount);
    }

    private void updateIntegral(int totalPoints) {
        integralView.setText("" + totalPoints);
        AppSession.getInstance().updateTotalPoints(totalPoints);
    }

    static class MeFragmentHandler extends Handler {
        private WeakReference<MeFragment> fragmentRef;

        public MeFragmentHandler(MeFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            MeFragment fragment = fragmentRef.get();
            // Drops results when the fragment was collected or is no longer attached to an
            // activity.
            if (fragment == null || !fragment.isAdded()) {
                return;
            }
            switch (msg.what) {
                // 消息个数
                case 2:
                    MessageCount messageCount = (MessageCount) msg.obj;
                    fragment.updateMessageCount(messageCount);
                    break;

                // 积分
                case 1:
                    // Unboxes the Integer sent with what 1 by loadIntegralAndMessages; that
                    // message's obj must be a non-null Integer.
                    int totalPoints = (Integer) msg.obj;
                    fragment.updateIntegral(totalPoints);
                    break;
            }
        }
    }
}
