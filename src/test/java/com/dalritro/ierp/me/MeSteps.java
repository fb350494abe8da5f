package com.dalritro.ierp.me;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dalritro.ierp.AppTest;
import com.dalritro.ierp.MainFunctionActivity;
import com.dskhekwds.dskjhewjd.R;

import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;

import unnamed.AppSession;
import unnamed.AppUtils;

/**
 * Steps shared by the tests of the screens under Me: the hub on a phone where the app has run
 * before, the Me screen, logging in with the seed user, and the rows a list shows.
 */
public abstract class MeSteps extends AppTest {

    protected MainFunctionActivity hub() {
        AppSession.putPreference(RuntimeEnvironment.getApplication(), "init_version",
                AppUtils.getPackageInfo2(RuntimeEnvironment.getApplication()).versionCode);
        return (MainFunctionActivity) launch();
    }

    /** Opens Me from the hub. */
    protected MeActivity me(Activity hub) {
        click(hub, R.id.main_func_dxh_photo);
        MeActivity me = next(hub);
        ShadowLooper.idleMainLooper();
        return me;
    }

    /** Fills the login screen the given one opened with the seed user and waits until it closes. */
    protected void login(Activity from) {
        LoginActivity login = next(from);
        ((EditText) login.findViewById(R.id.login_username)).setText("13800138000");
        ((EditText) login.findViewById(R.id.login_pwd)).setText("123456");
        click(login, R.id.login_btn);
        waitFor(() -> login.isFinishing());
    }

    /** Logged in from Me (the given row asks for it), then that row clicked again. */
    protected <T extends Activity> T openLoggedIn(Activity me, int row) {
        click(me, row);
        login(me);
        click(me, row);
        return next(me);
    }

    /** The activity the given one started last, with its controller (to pause or stop it). */
    protected <T extends Activity> ActivityController<T> nextController(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        try {
            @SuppressWarnings("unchecked")
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** The texts of each data row (headers and footers left out). */
    protected static List<List<String>> rows(ListView list) {
        List<List<String>> out = new ArrayList<List<String>>();
        int first = list.getHeaderViewsCount();
        int end = list.getAdapter().getCount() - list.getFooterViewsCount();
        for (int i = first; i < end; i++) {
            out.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    /** The view of the data row at the given index. */
    protected static android.view.View row(ListView list, int index) {
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    /** Clicks the data row at the given index, as a tap on it does. */
    protected static void clickRow(ListView list, int index) {
        int position = list.getHeaderViewsCount() + index;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        ShadowLooper.idleMainLooper();
    }
}
