/*
 * Covers the Me screen's secondary pages under Robolectric: feedback submission and its checks,
 * the use guide's pager and dots, the About page's version check against the stub server, and the
 * player test screen fed a media address. Tests start from the hub or from launch(), click through
 * to the screen and read its views back. Answers that need the server are awaited with waitFor and
 * Callables, while checks made on the phone are asserted straight after the click. AppSession is
 * initialised with the test application before every test.
 */
package com.dalritro.ierp.misc;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.RadioGroup;

import com.dalritro.ierp.AppTest;
import com.dalritro.ierp.MediaPlayerTest;
import com.dalritro.ierp.me.MeActivity;
import com.dalritro.ierp.me.feedback.FeedbackActivtiy;
import com.dalritro.ierp.me.guide.UseGuideActivity;
import com.dalritro.ierp.me.setting.AboutActivity;
import com.dalritro.ierp.me.setting.SettingActivity;
import com.dskhekwds.dskjhewjd.R;

import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import stubserver.StubState;
import unnamed.AppSession;

/** Feedback, the use guide, settings and About, the player test screen. */
public class MiscTest extends AppTest {

    /**
     * Robolectric's application; the player test also uses it to build the data source it
     * registers.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void initSession() {
        AppSession.init(app);
    }

    /**
     * Compares only against the latest toast, so a matching toast followed by another one does not
     * count.
     */
    private Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    // ---- 1. feedback ---------------------------------------------------------------------

    @Test
    public void feedbackAfterLoginSendsTypeDescriptionAndContact() {
        MeActivity me = openMe(launchToHub());
        // The first click while logged out leads to the login; the second one, after logging in,
        // opens feedback.
        click(me, R.id.feedback);
        logInWithSeedUser(me);
        click(me, R.id.feedback);
        final FeedbackActivtiy feedback = next(me);
        final GridView grid = (GridView) feedback.findViewById(R.id.feedback_checkbox_grid);
        // Waits for the four problem types to arrive in the grid before choosing one.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 4;
            }
        });
        // Runs the posted work so the grid's item views exist before their texts are read.
        ShadowLooper.idleMainLooper();
        assertTrue(texts(grid).contains("播放问题"));
        // Grid position 2 is the third type, and the server records typeId "3", so the type id is
        // the grid position plus one.
        grid.performItemClick(null, 2, 0);
        ((EditText) feedback.findViewById(R.id.feedback_description)).setText("视频卡顿");
        ((EditText) feedback.findViewById(R.id.feedback_contact)).setText("qq 10001");
        click(feedback, R.id.feedback_commit_btn);
        waitFor(toast("提交成功"));
        // A successful submission closes the screen.
        assertTrue(feedback.isFinishing());
        List<StubState.Feedback> sent = server.state().feedbacks;
        // The newest feedback record is the one just sent.
        StubState.Feedback last = sent.get(sent.size() - 1);
        assertEquals("u1", last.userId);
        assertEquals("3", last.typeId);
        assertEquals("视频卡顿", last.content);
        assertEquals("qq 10001", last.contact);
    }

    @Test
    public void feedbackNeedsTypeAndDescription() {
        MeActivity me = openMe(launchToHub());
        click(me, R.id.feedback);
        logInWithSeedUser(me);
        click(me, R.id.feedback);
        final FeedbackActivtiy feedback = next(me);
        final GridView grid = (GridView) feedback.findViewById(R.id.feedback_checkbox_grid);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return grid.getAdapter().getCount() == 4;
            }
        });
        // Kept to prove that none of the rejected attempts reaches the server.
        int before = server.state().feedbacks.size();
        ((EditText) feedback.findViewById(R.id.feedback_description)).setText("视频卡顿");
        click(feedback, R.id.feedback_commit_btn);
        // Without a type, the form is rejected on the phone even though a description is filled
        // in.
        assertEquals("请选择问题类型", ShadowToast.getTextOfLatestToast());
        grid.performItemClick(null, 0, 0);
        ((EditText) feedback.findViewById(R.id.feedback_description)).setText("");
        click(feedback, R.id.feedback_commit_btn);
        // With a type but an empty description, the second check fires and the screen stays open.
        assertEquals("请输入建议和感想", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        assertEquals(before, server.state().feedbacks.size());

        // only spaces: the server turns it down, and the form shows again for another try
        ((EditText) feedback.findViewById(R.id.feedback_description)).setText("   ");
        click(feedback, R.id.feedback_commit_btn);
        waitFor(toast("提交失败"));
        // The loading text must be gone, so the form is usable again after the failure.
        assertFalse(texts(feedback.getWindow().getDecorView()).contains("正在加载…"));
        assertEquals(before, server.state().feedbacks.size());
    }

    // ---- 2. use guide --------------------------------------------------------------------

    @Test
    public void useGuideShowsItsNinePages() {
        MeActivity me = openMe(launchToHub());
        click(me, R.id.user_guide);
        UseGuideActivity guide = next(me);
        ViewPager pager = (ViewPager) guide.findViewById(R.id.use_guide_viewpager);
        RadioGroup dots = (RadioGroup) guide.findViewById(R.id.guide_dot_group);
        assertEquals(dots.getChildAt(0).getId(), dots.getCheckedRadioButtonId()); // the first page's dot
        // Nine pages; the loop visits pages 1 to 8 and expects the dot at the same index to be
        // checked.
        assertEquals(9, pager.getAdapter().getCount());
        for (int i = 1; i < 9; i++) {
            // Passing false turns off smooth scrolling, so the page changes at once.
            pager.setCurrentItem(i, false);
            ShadowLooper.idleMainLooper();
            assertEquals(dots.getChildAt(i).getId(), dots.getCheckedRadioButtonId());
        }
    }

    // ---- 3. settings and About -----------------------------------------------------------

    @Test
    public void settingsOpenAboutWithVersionAndFoundUpdate() {
        synchronized (server.state()) {
            // The server now reports version code 2 and name "2.0", which the About page must
            // announce as an update.
            server.state().version.versionCode = 2;
            server.state().version.versionName = "2.0";
        }
        MeActivity me = openMe(launchToHub());
        click(me, R.id.setting);
        SettingActivity setting = next(me);
        click(setting, R.id.setting_about_lay);
        final AboutActivity about = next(setting);
        // The installed version shows straight away, but the update notice appears only after the
        // server answers, hence the wait.
        assertTrue(texts(about.getWindow().getDecorView()).contains("v1.0"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return texts(about.getWindow().getDecorView()).contains("发现新版本-2.0");
            }
        });
    }

    @Test
    public void aboutWithoutNewerVersionShowsNoUpdate() {
        MeActivity me = openMe(launchToHub());
        click(me, R.id.setting);
        SettingActivity setting = next(me);
        click(setting, R.id.setting_about_lay);
        AboutActivity about = next(setting);
        // Two seconds of idling give the version check time to answer; after that, no text may
        // announce an update.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        List<String> shown = texts(about.getWindow().getDecorView());
        for (String s : shown) {
            assertFalse(s, s.startsWith("发现新版本"));
        }
        // The version row's tag stays null when no newer version is found.
        assertEquals(null, about.findViewById(R.id.about_version_lay).getTag());
    }

    // ---- 4. the player test screen -------------------------------------------------------

    @Test
    public void playerTestScreenPlaysFromTheServerSetting() {
        launch();
        Uri address = Uri.parse(server.url() + "/Test/test");
        // Registers 2000 ms of media for the address so the shadow player can prepare it; 2000 ms
        // shows as 00:02.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(app, address), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MediaPlayerTest screen = Robolectric.buildActivity(MediaPlayerTest.class,
                new Intent(app, MediaPlayerTest.class).putExtra("url", address.toString())).setup().get();
        SurfaceView surface = (SurfaceView) screen.findViewById(R.id.surfaceView1);
        SurfaceHolder holder = surface.getHolder();
        // The holder callbacks are called by hand with a 480x270 surface so the screen can start
        // its player.
        for (SurfaceHolder.Callback callback : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(holder);
            callback.surfaceChanged(holder, 0, 480, 270);
        }
        ShadowLooper.idleMainLooper(1, java.util.concurrent.TimeUnit.SECONDS);
        // Loading hidden, the error layout left INVISIBLE and the 00:02 duration together show
        // that the media prepared without error.
        assertEquals(View.GONE, screen.findViewById(R.id.vod_loading_layout).getVisibility());
        assertEquals(View.INVISIBLE, screen.findViewById(R.id.error_toast_layout).getVisibility());
        assertTrue(texts(screen.findViewById(R.id.vod_downmuen_layout)).contains("00:02"));
    }
}
