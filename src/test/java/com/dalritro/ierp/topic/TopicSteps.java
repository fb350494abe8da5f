package com.dalritro.ierp.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalritro.ierp.AppTest;
import com.dalritro.ierp.IERPActivity;
import com.dalritro.ierp.me.LoginActivity;
import com.dalritro.ierp.me.order.OrderActivity;
import com.dalritro.ierp.player.XPlayer;
import com.dskhekwds.dskjhewjd.R;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubState;
import unnamed.AppSession;
import unnamed.AppUtils;

/** Steps the topic and offline-cache tests share: the phone on WiFi, tabs, lists, login. */
public abstract class TopicSteps extends AppTest {

    /** The phone is on WiFi (Robolectric's default network has no type name). */
    @Before
    public void onWifi() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.setActiveNetworkInfo(wifi);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    // ---- helpers ---------------------------------------------------------------------------

    /** From the start screen through the video tab to the bottom bar's tab of the given fragment. */
    protected IERPActivity openTab(Class<? extends Fragment> tab) {
        AppSession.putPreference(RuntimeEnvironment.getApplication(), "init_version",
                AppUtils.getPackageInfo2(RuntimeEnvironment.getApplication()).versionCode);
        Activity hub = launch();
        click(hub, R.id.main_func_video_lay);
        IERPActivity ierp = next(hub);
        ierp.findViewById(R.id.group_tabs).findViewWithTag(tab.getName()).performClick();
        ShadowLooper.idleMainLooper();
        return ierp;
    }

    protected static Fragment fragment(FragmentActivity activity, Class<? extends Fragment> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /** The texts of every data row of a list, built through its adapter. */
    protected static List<List<String>> rows(ListView list) {
        List<List<String>> out = new ArrayList<List<String>>();
        ListAdapter adapter = list.getAdapter();
        for (int i = list.getHeaderViewsCount(); i < adapter.getCount() - list.getFooterViewsCount(); i++) {
            out.add(texts(adapter.getView(i, null, list)));
        }
        return out;
    }

    protected static int rowCount(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** Taps the load-more footer of a pull list. */
    protected static void loadMore(ListView list) {
        ListAdapter adapter = list.getAdapter();
        adapter.getView(adapter.getCount() - 1, null, list).performClick();
    }

    protected static void clickRow(ListView list, int row) {
        int pos = list.getHeaderViewsCount() + row;
        list.performItemClick(list.getAdapter().getView(pos, null, list), pos, 0);
        ShadowLooper.idleMainLooper();
    }

    protected Callable<Boolean> rowsAre(final ListView list, final int n) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rowCount(list) == n;
            }
        };
    }

    protected static void confirmDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.frgd_common_alert_tv_sure).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Confirms the login prompt and logs in as the seed user on the login screen it opens. */
    protected void logInFromPrompt(Activity from) {
        confirmDialog();
        logIn((LoginActivity) next(from));
    }

    protected void logIn(LoginActivity login) {
        ((TextView) login.findViewById(R.id.login_username)).setText("13800138000");
        ((TextView) login.findViewById(R.id.login_pwd)).setText("123456");
        click(login, R.id.login_btn);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return AppSession.getInstance().isLoggedIn();
            }
        });
    }

    protected TopicPlayerVideoActivity openTopic(Activity from) {
        TopicPlayerVideoActivity player = next(from);
        final ListView videos = (ListView) player.findViewById(R.id.topic_video_listview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return videos.getAdapter().getCount() > 0;
            }
        });
        return player;
    }

    protected static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

}
