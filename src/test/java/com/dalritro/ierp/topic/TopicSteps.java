package com.dalritro.ierp.topic;

import android.app.Activity;
import android.app.Dialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.ListView;

import com.dalritro.ierp.AppTest;
import com.dalritro.ierp.IERPActivity;
import com.dskhekwds.dskjhewjd.R;

import java.lang.reflect.Field;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;


/** Steps the topic and offline-cache tests share: the phone on WiFi, tabs, lists, login. */
public abstract class TopicSteps extends AppTest {

    /**
     * JUnit runs this before every test in each subclass, so each topic test starts with the phone
     * on WiFi.
     */
    @Before
    public void onWifi() {
        putPhoneOnWifi();
    }

    // ---- helpers ---------------------------------------------------------------------------

    /** From the start screen through the video tab to the bottom bar's tab of the given fragment. */
    protected IERPActivity openTab(Class<? extends Fragment> tab) {
        Activity hub = launchToHub();
        click(hub, R.id.main_func_video_lay);
        IERPActivity ierp = next(hub);
        // The bottom bar's tabs are found by a tag equal to the fragment's full class name. Idling
        // the main looper lets the click's work run before the activity is returned.
        ierp.findViewById(R.id.group_tabs).findViewWithTag(tab.getName()).performClick();
        ShadowLooper.idleMainLooper();
        return ierp;
    }

    /**
     * Returns the first attached fragment that is an instance of cls, subclasses included. If
     * there is none, the test fails.
     */
    protected static Fragment fragment(FragmentActivity activity, Class<? extends Fragment> cls) {
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(f)) {
                return f;
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    /**
     * Counts data rows only. With headers or footers the adapter's count includes them: ten topics
     * plus a load-more footer give 11 - 0 - 1 = 10.
     */
    protected static int rowCount(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /**
     * The count is read again on every poll, so the condition follows later loads of the list.
     */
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
        logInWithSeedUser(from);
    }

    /** Opens the topic at the given row once the topic tab lists its three topics. */
    protected TopicPlayerVideoActivity openTopicAt(IERPActivity ierp, int row) {
        ListView list = (ListView) ierp.findViewById(R.id.topic_listview);
        // Three is the seed data's number of topics, so this helper only suits tests that leave
        // the topic list at its seed.
        waitFor(rowsAre(list, 3));
        clickRow(list, row);
        return openTopic(ierp);
    }

    /**
     * Returns only once the catalogue has a row. A topic without videos never gets one, so it
     * cannot be opened this way.
     */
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

    /**
     * getDeclaredField looks only at the runtime class itself. A field declared in a superclass
     * throws NoSuchFieldException.
     */
    protected static Object field(Object target, String name) throws Exception {
        Field f = target.getClass().getDeclaredField(name);
        f.setAccessible(true);
        return f.get(target);
    }

}
