/*
 * Covers start-up and the main navigation of the app. In each test AppSession is bound to the
 * application, saved settings or the shared server.state() are edited, the hub is launched, and
 * then taps, dialogs and looper time are driven by hand. The sections cover re-login from saved
 * settings, the guide, hub tiles and click counts, the video tabs, the update download, expired
 * sessions, runtime permissions and the sliding-menu shell. The Callable helpers are polled by
 * waitFor until they return true. started reads the queue of screens an activity started and skips
 * entries that have no component.
 */
package com.dalritro.ierp.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.preference.PreferenceManager;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalritro.ierp.AppTest;
import com.dalritro.ierp.IERPActivity;
import com.dalritro.ierp.MainActivity;
import com.dalritro.ierp.MainFunctionActivity;
import com.dalritro.ierp.bean.UserBean;
import com.dalritro.ierp.box.BoxActivity;
import com.dalritro.ierp.box.crazeenglish.CrazyEnglishActivity;
import com.dalritro.ierp.courseselect.CourseSelectFragment;
import com.dalritro.ierp.dxh.RenreVexResultActivity;
import com.dalritro.ierp.dxh.RenreVexSnapResultActivity;
import com.dalritro.ierp.mainpage.MainFragment;
import com.dalritro.ierp.me.DownloadFragment;
import com.dalritro.ierp.me.LoginActivity;
import com.dalritro.ierp.me.MeActivity;
import com.dalritro.ierp.me.MeFragment;
import com.dalritro.ierp.me.guide.GuideActivity;
import com.dalritro.ierp.qrcode.QRCodeScanMainActivity;
import com.dalritro.ierp.topic.TopicFragment;
import com.dskhekwds.dskjhewjd.R;
import com.renrevex.reg.OCRCaptureActivity;

import java.io.File;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppSession;
import unnamed.AppUtils;
import unnamed.MonitorCodeSettingDialog;
import unnamed.UpdateDialog;

/** Start-up, the hub, the video tabs, update, expired session, permissions, the sliding-menu shell. */
public class StartTest extends AppTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void initSession() {
        // Runs before each test, so the session is bound to this application before any setConfig
        // or getInstance call.
        AppSession.init(app);
    }

    // ---- helpers ------------------------------------------------------------------------

    private void grant(String... permissions) {
        // Grants through the shadow application, so later permission checks in the app see these
        // as granted.
        shadowOf(app).grantPermissions(permissions);
    }

    private Callable<Boolean> loggedIn() {
        return new Callable<Boolean>() {
            public Boolean call() {
                // The session is read on each call rather than once, so waitFor sees the login
                // when it completes.
                return AppSession.getInstance().isLoggedIn();
            }
        };
    }

    private Callable<Boolean> toast(final String text) {
        return new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest toast is compared; a matching toast that a later one has
                // replaced makes this return false.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        };
    }

    /** The screen the given one started last (the system's permission request skipped). */
    private String started(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Each call takes intents off the queue, so repeated calls return later starts in order.
        // Entries with no component, such as the permission request, are dropped; null means
        // nothing is left.
        while (intent != null && intent.getComponent() == null) {
            intent = shadowOf(from).getNextStartedActivity();
        }
        return intent == null ? null : intent.getComponent().getClassName();
    }

    // ---- 1. launch: re-login from the saved settings -------------------------------------

    @Test
    public void launchLogsInAgainFromSavedSettings() {
        // login_type common with a saved name and password makes the launch log in again; the
        // nickname checked below belongs to the seeded first user.
        AppSession.getInstance().setConfig("login_type", "common");
        AppSession.getInstance().setConfig("local_user_name", "13800138000");
        AppSession.getInstance().setConfig("local_user_pass", "123456");
        launchToHub();
        waitFor(loggedIn());
        assertEquals("小明", AppSession.getInstance().getUser().getNickname());
    }

    @Test
    public void launchLogsInByWeChatIdAndAutoLoginOffLogsInNobody() {
        synchronized (server.state()) {
            // The server's first user gets this WeChat id, so the saved wx_id below matches that
            // user.
            server.state().users.get(0).wxOpenid = "wx-openid-1";
        }
        AppSession.getInstance().setConfig("login_type", "wx");
        AppSession.getInstance().setConfig("wx_id", "wx-openid-1");
        launchToHub();
        waitFor(loggedIn());
        assertEquals("小明", AppSession.getInstance().getUser().getNickname());

        // Clearing the user and setting auto_login to 0 means the next launch must not log in,
        // even though wx_id is still saved; two seconds of looper time give it the chance to try.
        AppSession.getInstance().setUser(null);
        AppSession.getInstance().setConfig("auto_login", "0");
        launchToHub();
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        assertFalse(AppSession.getInstance().isLoggedIn());
    }

    // ---- 2. guide ------------------------------------------------------------------------

    @Test
    public void guideLastPageStoresVersionAndOpensHub() {
        // With no saved init_version the launch opens the guide, so the cast holds.
        GuideActivity guide = (GuideActivity) launch();
        ViewPager pager = (ViewPager) guide.findViewById(R.id.guide_viewpager);
        RadioGroup dots = (RadioGroup) guide.findViewById(R.id.guide_dot_group);
        // The checked dot must follow the page: first page 0, then each page set by the loop.
        assertEquals(dots.getChildAt(0).getId(), dots.getCheckedRadioButtonId()); // the first page's dot
        for (int i = 1; i < pager.getAdapter().getCount(); i++) {
            // smoothScroll is false, so the page changes at once; the looper run lets the page
            // listener update the dot.
            pager.setCurrentItem(i, false);
            ShadowLooper.idleMainLooper();
            assertEquals(dots.getChildAt(i).getId(), dots.getCheckedRadioButtonId());
        }
        // the last page (the one from guide_lay) ends the guide when tapped
        for (int i = 0; i < pager.getChildCount(); i++) {
            // Tapping the pages that are ImageViews taps the guide's last page.
            if (pager.getChildAt(i) instanceof android.widget.ImageView) {
                pager.getChildAt(i).performClick();
            }
        }
        // Finishing the guide stores the installed versionCode as init_version, so a later launch
        // can skip it.
        assertEquals(AppUtils.getPackageInfo(app).versionCode, AppSession.getIntPreference(app, "init_version"));
        assertEquals(MainFunctionActivity.class.getName(), started(guide));
    }

    // ---- 3. hub: tiles and click statistics -----------------------------------------------

    @Test
    public void hubTilesOpenTheirScreensAndClicksAreSentOnBack() {
        // All three permissions are granted, so no tile is stopped by a permission message.
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        final MainFunctionActivity hub = launchToHub();
        click(hub, R.id.main_func_dxh_photo);
        assertEquals(MeActivity.class.getName(), started(hub));
        click(hub, R.id.main_func_crazyenglish_lay);
        assertEquals(CrazyEnglishActivity.class.getName(), started(hub));
        click(hub, R.id.main_func_tool_lay);
        assertEquals(BoxActivity.class.getName(), started(hub));
        click(hub, R.id.main_func_qrcode_lay);
        assertEquals(QRCodeScanMainActivity.class.getName(), started(hub));

        // OCR gives back a study code, which fills the field and opens the search
        click(hub, R.id.main_func_dxh_ocr);
        // OCR is started for a result; receiveResult below sends its study code back with
        // RESULT_OK.
        Intent ocr = shadowOf(hub).getNextStartedActivityForResult().intent;
        assertEquals(OCRCaptureActivity.class.getName(), ocr.getComponent().getClassName());
        shadowOf(hub).receiveResult(ocr, Activity.RESULT_OK, new Intent().putExtra("bc_dxh_reg", "1234567"));
        Intent search = shadowOf(hub).getNextStartedActivity();
        assertEquals(RenreVexResultActivity.class.getName(), search.getComponent().getClassName());
        // The code from bc_dxh_reg is passed on to the search under this extra key.
        assertEquals("1234567", search.getStringExtra("RenreVexLib-KEY_DXH_INPUT_VALUE"));

        // the study-code search and the camera ask for a login, then for a guardian password
        click(hub, R.id.main_func_search_btn);
        // The search tap asks for a login first; after this helper the camera tap opens the
        // guardian-password dialog instead of a screen.
        logInWithSeedUser(hub);
        click(hub, R.id.main_func_camera_btn);
        MonitorCodeSettingDialog guard = (MonitorCodeSettingDialog) ShadowDialog.getLatestDialog();
        ((EditText) guard.findViewById(R.id.dialog_dxh_monitor_code_password_edit)).setText("654321");
        ((EditText) guard.findViewById(R.id.dialog_dxh_monitor_code_repassword_edit)).setText("654321");
        guard.findViewById(R.id.dialog_dxh_monitor_code_confirm_btn).performClick();
        // The same password typed twice is confirmed; the server must store it as the user's
        // guardCode.
        waitFor(toast("设置成功"));
        assertEquals("654321", server.state().users.get(0).guardCode);
        click(hub, R.id.main_func_search_btn);
        assertEquals(RenreVexResultActivity.class.getName(), started(hub));
        click(hub, R.id.main_func_camera_btn);
        assertEquals(RenreVexSnapResultActivity.class.getName(), started(hub));
        // A third camera tap, made only so that the camera tile is counted again.
        click(hub, R.id.main_func_camera_btn);

        // counted per tile (camera twice), sent on Back and cleared after the server's 0
        final android.content.SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(app);
        java.util.Map<Integer, Integer> counts = new java.util.HashMap<Integer, Integer>();
        // click_data is a JSON array of {type, count} objects; it defaults to an empty array when
        // nothing is stored.
        for (com.google.gson.JsonElement e : com.google.gson.JsonParser.parseString(
                prefs.getString("click_data", "[]")).getAsJsonArray()) {
            counts.put(e.getAsJsonObject().get("type").getAsInt(), e.getAsJsonObject().get("count").getAsInt());
        }
        // 1 snap, 2 OCR, 3 search, 4 QR, 5 box
        assertEquals("{1=2, 2=1, 3=1, 4=1, 5=1}", new java.util.TreeMap<Integer, Integer>(counts).toString());
        // Taken before Back, so exactly one new report is expected after it.
        final int reports = server.state().clickReports.size();
        hub.onBackPressed();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Back sends the counts; the stored click_data is removed once the server answers,
                // and the loop waits for that.
                return prefs.getString("click_data", null) == null;
            }
        });
        assertEquals(reports + 1, server.state().clickReports.size());
    }

    // ---- 4. video tabs -------------------------------------------------------------------

    @Test
    public void videoTabsShowEachFragmentAndBackReturnsToHub() {
        MainFunctionActivity hub = launchToHub();
        click(hub, R.id.main_func_video_lay);
        // Opening the video tabs finishes the hub, and the tabs screen comes next.
        assertTrue(hub.isFinishing());
        IERPActivity tabs = next(hub);
        ShadowLooper.idleMainLooper();
        assertTrue(tabs.currentFragment instanceof MainFragment);
        RadioGroup bar = (RadioGroup) tabs.findViewById(R.id.group_tabs);
        Class<?>[] expected = { MainFragment.class, CourseSelectFragment.class, TopicFragment.class,
                DownloadFragment.class, MeFragment.class };
        // Runs from the last tab down, so the first click leaves the MainFragment shown at the
        // start and every step changes the fragment.
        for (int i = bar.getChildCount() - 1; i >= 0; i--) {
            bar.getChildAt(i).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(expected[i], tabs.currentFragment.getClass());
            assertTrue(tabs.currentFragment.isVisible());
            assertEquals(bar.getChildAt(i).getId(), bar.getCheckedRadioButtonId());
            // Apart from the last step (i = 0), the first tab must not stay checked, so only one
            // tab is chosen at a time.
            assertTrue(i == 0 || !((RadioButton) bar.getChildAt(0)).isChecked()); // one tab chosen
        }
        tabs.onBackPressed();
        assertTrue(tabs.isFinishing());
        // Back from the tabs finishes them and starts the hub again.
        assertEquals(MainFunctionActivity.class.getName(), started(tabs));
    }

    // ---- 5. update -----------------------------------------------------------------------

    @Test
    public void newerVersionShowsDialogDownloadsAndChecksThePackage() {
        synchronized (server.state()) {
            // A versionCode of 2 is meant to be newer than the installed app; the name 2.0 should
            // appear in the dialog text.
            server.state().version.versionCode = 2;
            server.state().version.versionName = "2.0";
        }
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        final MainFunctionActivity hub = launchToHub();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof UpdateDialog;
            }
        });
        UpdateDialog dialog = (UpdateDialog) ShadowDialog.getLatestDialog();
        assertTrue(texts(dialog.getWindow().getDecorView()).contains("版本2.0"));
        dialog.findViewById(R.id.version_alert_confir_btn).performClick();
        // the stand-in's file is no APK of this app: the check stops it before the install
        waitFor(toast("应用下载不完整，请稍后重试！"));
        // downloaded whole; the check ran at once, and the notification at 100% goes 5 s later
        File apk = new File((String) org.robolectric.util.ReflectionHelpers.getStaticField(
                unnamed.UpdateHandler.class, "APK_PATH"));
        // APK_PATH is read by reflection; a file the same size as the served package shows the
        // download finished in full before the check rejected it.
        assertEquals(stubserver.StubMedia.updatePackage("2.0").length, apk.length());
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals(1, shadowOf(nm).size());
        // The one download notification is removed after five seconds of looper time.
        ShadowLooper.idleMainLooper(5, java.util.concurrent.TimeUnit.SECONDS);
        assertEquals(0, shadowOf(nm).size());
        // No screen is started, so no install was started after the failed check.
        assertNull(started(hub));
    }

    @Test
    public void newerVersionSentWithoutLengthDownloadsWhole() {
        synchronized (server.state()) {
            server.state().version.versionCode = 2;
            server.state().version.versionName = "2.0";
        }
        // The package is sent without a length; the file must still be whole and the package check
        // must still run.
        server.setNoLength(true);
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        launchToHub();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowDialog.getLatestDialog() instanceof UpdateDialog;
            }
        });
        ShadowDialog.getLatestDialog().findViewById(R.id.version_alert_confir_btn).performClick();
        // taken as whole, so the package check runs (and stops the stand-in's file)
        waitFor(toast("应用下载不完整，请稍后重试！"));
        File apk = new File((String) org.robolectric.util.ReflectionHelpers.getStaticField(
                unnamed.UpdateHandler.class, "APK_PATH"));
        assertEquals(stubserver.StubMedia.updatePackage("2.0").length, apk.length());
    }

    @Test
    public void noNewerVersionNoDialog() {
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA);
        launchToHub();
        // Two seconds of looper time let the version check answer. If no dialog was shown at all,
        // latest is null and instanceof is still false.
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS);
        Dialog latest = ShadowDialog.getLatestDialog();
        assertFalse(latest instanceof UpdateDialog);
    }

    // ---- 6. expired session --------------------------------------------------------------

    private void expiredUser() {
        // The token is one the server does not accept, so the next request made with it fails as
        // an expired session.
        UserBean user = new UserBean();
        user.setToken("expired-token");
        user.setNickname("小明");
        AppSession.getInstance().setUser(user);
    }

    @Test
    public void expiredSessionOnMeLogsOutAndOpensLogin() {
        MainFunctionActivity hub = launchToHub();
        expiredUser();
        final MeActivity me = openMe(hub);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !AppSession.getInstance().isLoggedIn();
            }
        });
        assertEquals("登录过期，请重新登录！", ShadowToast.getTextOfLatestToast());
        // the login opens in a cleared task: the screens of the old session are gone
        int flags = shadowOf(me).peekNextStartedActivity().getFlags();
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK,
                flags & (Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        assertEquals(LoginActivity.class.getName(), started(me));
    }

    @Test
    public void videoTabsOpenLoginWhenTheServerSaysTokenInvalid() {
        MainFunctionActivity hub = launchToHub();
        click(hub, R.id.main_func_video_lay);
        final IERPActivity tabs = next(hub);
        expiredUser();
        // the Me tab asks the server with the expired token; its 3109 is posted as TokenInvalid
        ((RadioGroup) tabs.findViewById(R.id.group_tabs)).getChildAt(4).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ShadowToast.showedToast("长时间未登录，请重新登录");
            }
        });
        boolean login = false;
        // Every queued start is drained, because other screens may be queued before the login; the
        // login counts only if it carries FLAG_ACTIVITY_CLEAR_TOP.
        for (Intent i = shadowOf(tabs).getNextStartedActivity(); i != null; i = shadowOf(tabs).getNextStartedActivity()) {
            login |= i.getComponent() != null && i.getComponent().getClassName().equals(LoginActivity.class.getName())
                    && (i.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0;
        }
        assertTrue(login);
    }

    // ---- 7. permissions ------------------------------------------------------------------

    @Test
    public void hubAsksForStorageAndCameraAndRefusalGetsTheMessage() {
        MainFunctionActivity hub = launchToHub();
        String[] asked = shadowOf(hub).getLastRequestedPermission().requestedPermissions;
        // With nothing granted, the hub asks for three permissions, with the camera last.
        assertEquals(3, asked.length);
        assertEquals(Manifest.permission.CAMERA, asked[2]);
        // Each answer is -1, which is PERMISSION_DENIED; the request code 1 is the one the hub is
        // expected to have used.
        hub.onRequestPermissionsResult(1, asked, new int[] { -1, -1, -1 });
        click(hub, R.id.main_func_qrcode_lay);
        assertEquals("未设置应用拍照权限, 请在应用设置中开启!", ShadowToast.getTextOfLatestToast());
        // After the refusal, the QR tile only shows the message and starts nothing.
        assertNull(started(hub));

        // storage given, the camera still refused
        grant(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainFunctionActivity again = launchToHub();
        asked = shadowOf(again).getLastRequestedPermission().requestedPermissions;
        // With storage already granted, the next launch asks for the camera alone, so it is first
        // in the list.
        assertEquals(Manifest.permission.CAMERA, asked[0]);
        click(again, R.id.main_func_dxh_ocr);
        assertEquals("未设置应用拍照权限, 请在应用设置中开启!", ShadowToast.getTextOfLatestToast());
        assertNull(started(again));
    }

    // ---- 8. the sliding-menu shell -------------------------------------------------------

    @Test
    public void slidingMenuShellListsMenuItemsAndSwapsContent() {
        launch();
        // The shell is built directly rather than reached by a tap; the looper run lets its first
        // fragment be added.
        MainActivity shell = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        assertTrue(shell.currentFragment instanceof MainFragment);
        ListView menu = (ListView) shell.findViewById(R.id.menu_listview);
        assertEquals(4, menu.getAdapter().getCount());
        assertTrue(texts(menu).contains("专题"));
        // Menu item 1 shows TopicFragment and item 3 shows MeFragment, per the asserts below.
        menu.performItemClick(menu.getChildAt(1), 1, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(shell.currentFragment instanceof TopicFragment);
        assertTrue(shell.currentFragment.isVisible());
        menu.performItemClick(menu.getChildAt(3), 3, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(shell.currentFragment instanceof MeFragment);
        assertTrue(shell.currentFragment.isVisible());

        // a menu reset (message 140) starts the content again from the main page alone
        Fragment me = shell.currentFragment;
        // After message 140 only MainFragment is shown, and the old MeFragment must no longer be
        // added.
        shell.getHandler().obtainMessage(140).sendToTarget();
        ShadowLooper.idleMainLooper();
        assertTrue(shell.currentFragment instanceof MainFragment);
        assertTrue(shell.currentFragment.isVisible());
        assertFalse(me.isAdded());
        // The menu view is looked up again because the reset may have replaced it.
        menu = (ListView) shell.findViewById(R.id.menu_listview);
        menu.performItemClick(menu.getChildAt(3), 3, 0);
        ShadowLooper.idleMainLooper();
        assertTrue(shell.currentFragment instanceof MeFragment);
        // Choosing Me again gives a new fragment instance, not the one removed by the reset.
        assertTrue(shell.currentFragment != me && shell.currentFragment.isVisible());
    }
}
