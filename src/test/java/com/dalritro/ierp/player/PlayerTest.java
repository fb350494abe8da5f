/*
 * Exercises the video player screen under Robolectric: playback with its preview limit and the
 * full-screen switch, resuming from a history position behind the mobile-data notice, the
 * related-courses tab, recovery after a playback error, the comment list, likes and collections,
 * and sharing. Before each test the phone is put on Wi-Fi, the shadow media player is given a
 * 754000 ms duration for three lessons' media, and every new player gets a 320x240 video size.
 * Tests open the player from the home grid or by intent, give it a surface by calling the holder
 * callbacks, and reach the platform MediaPlayer through reflection to check playback. Some steps
 * run while holding the lock on the server state, so they happen before the pending replies that
 * need that state.
 */
package com.dalritro.ierp.player;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalritro.ierp.IERPActivity;
import com.dalritro.ierp.bean.ReplyMenu;
import com.dalritro.ierp.bean.VideoComments;
import com.dalritro.ierp.me.LoginActivity;
import com.dalritro.ierp.mainpage.VideoAppTest;
import com.dskhekwds.dskjhewjd.R;
import com.tencent.mm.sdk.modelmsg.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXStandIn;

import java.util.ArrayList;
import java.util.concurrent.TimeUnit;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubState;
import unnamed.VideoPlayer;

public class PlayerTest extends VideoAppTest {

    /** The phone's network as the platform reports it (Robolectric's default has no type name). */
    private static void network(int type, String typeName, boolean wifiAvailable) {
        // Builds a connected NetworkInfo of the given type, sets it as the active network and
        // writes its type name into the private mTypeName field by reflection.
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo active = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(active, "mTypeName", typeName);
        shadowOf(cm).setActiveNetworkInfo(active);
        // When wifiAvailable is false, the Wi-Fi slot gets its own disconnected info, so a Wi-Fi
        // check sees it down while the active network is mobile.
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifiAvailable ? active : ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.DISCONNECTED, ConnectivityManager.TYPE_WIFI, 0, false, NetworkInfo.State.DISCONNECTED));
    }

    @Before
    public void media() {
        // Wi-Fi is the default, so the mobile-data notice only appears in tests that switch the
        // network.
        putPhoneOnWifi();
        // the stand-in media is a short sound; the platform player is told it is a 12:34 video
        for (String id : new String[] {"101", "102", "103"}) {
            // 754000 ms is 754 s, which is 12 min 34 s, hence the 12:34 shown.
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(server.url() + "/media/" + id + ".wav"),
                    new ShadowMediaPlayer.MediaInfo(754000, 0));
        }
        // Every MediaPlayer created from here on gets a 320x240 size in its shadow, so the player
        // sees a nonzero video size.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> {
            ReflectionHelpers.setField(shadow, "videoWidth", 320);
            ReflectionHelpers.setField(shadow, "videoHeight", 240);
        });
    }

    /** Taps the lesson with the given key in the home's recommended grid and opens the player. */
    private ActivityController<PlayerVideoActivity> openFromHome(String key) {
        IERPActivity tabs = tabs();
        ListView grid = (ListView) tabs.findViewById(R.id.main_gridview);
        // Waits until the grid lists a known lesson before searching it.
        waitFor(() -> rows(grid).contains("有理数的加法"));
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            for (View cell : find(grid.getAdapter().getView(i, null, grid), View.class, String.class)) {
                // Cells are matched by their tag, the lesson key plus ".mp4", and every match is
                // clicked.
                if (cell.getTag().equals(key + ".mp4")) {
                    cell.performClick();
                }
            }
        }
        // The started activity is returned as a controller so a test can deliver configuration
        // changes to it.
        ActivityController<PlayerVideoActivity> c = nextController(tabs);
        laidOut(c.get());
        return c;
    }

    private static String text(PlayerVideoActivity p, int id) {
        return ((TextView) p.findViewById(id)).getText().toString();
    }

    /** The system gives the player its surface. */
    private static void surface(PlayerVideoActivity p) {
        SurfaceView view = (SurfaceView) p.findViewById(R.id.surfaceView1);
        SurfaceHolder holder = shadowOf(view).getFakeSurfaceHolder();
        // Iterates over a copy, so a callback that adds or removes callbacks during the calls
        // cannot disturb the loop.
        for (SurfaceHolder.Callback cb : new ArrayList<SurfaceHolder.Callback>(shadowOf(view).getFakeSurfaceHolder().getCallbacks())) {
            cb.surfaceCreated(holder);
            // 320x240 matches the video size the create listener sets.
            cb.surfaceChanged(holder, 0, 320, 240);
        }
        ShadowLooper.idleMainLooper();
    }

    private static MediaPlayer media(PlayerVideoActivity p) {
        // The video view's private player field holds a VideoPlayer, whose own player field is the
        // platform MediaPlayer.
        VideoPlayer player = ReflectionHelpers.getField(p.findViewById(R.id.videoView), "player");
        return player.player;
    }

    @Test
    public void playsFullScreenAndStopsAtThePreviewLimit() {
        ActivityController<PlayerVideoActivity> c = openFromHome("sx7a01");
        PlayerVideoActivity p = c.get();
        waitFor(() -> text(p, R.id.base_topbar_title_l).equals("有理数的加法"));
        surface(p);
        // The full duration shows only after the media has prepared, so 12:34 marks a prepared
        // stream.
        waitFor(() -> text(p, R.id.vod_downmuen_seekbar_alltime).equals("12:34"));
        assertTrue(media(p).isPlaying());

        // full screen and back
        p.findViewById(R.id.full_screen).performClick();
        // Rotation is simulated by changing the qualifiers and delivering a configuration change
        // through the controller.
        RuntimeEnvironment.setQualifiers("+land");
        c.configurationChange();
        // In landscape the landscape top bar shows and the portrait bottom layout is gone.
        assertEquals(View.VISIBLE, p.findViewById(R.id.topbar_l).getVisibility());
        assertEquals(View.GONE, p.findViewById(R.id.video_portrait_bottomLayout).getVisibility());
        p.onBackPressed();
        RuntimeEnvironment.setQualifiers("+port");
        c.configurationChange();
        assertEquals(View.VISIBLE, p.findViewById(R.id.video_portrait_bottomLayout).getVisibility());

        // anonymous: the lesson's 60 s preview ends, playback pauses, the login is offered
        ShadowLooper.idleMainLooper(61, TimeUnit.SECONDS);
        waitFor(() -> p.findViewById(R.id.play_pre_see_lay).getVisibility() == View.VISIBLE);
        assertFalse(media(p).isPlaying());
        assertEquals("预览时间已结束！", ShadowToast.getTextOfLatestToast());
        // Earlier starts are cleared, so the next started activity must be the login.
        shadowOf(p).clearNextStartedActivities();
        p.findViewById(R.id.play_pre_see_login).performClick();
        Intent login = shadowOf(p).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
    }

    @Test
    public void historyEntryResumesAtItsSecondAfterTheMobileDataNotice() {
        IERPActivity tabs = tabs();
        // Mobile data is active and Wi-Fi is disconnected.
        network(ConnectivityManager.TYPE_MOBILE, "MOBILE", false);
        // the seed's history record: 勾股定理 at 310 s, opened as the history list opens it
        Intent intent = new Intent(tabs, PlayerVideoActivity.class).putExtra("videoParam", "sx8a01").putExtra("videoProgress", 310);
        PlayerVideoActivity p = Robolectric.buildActivity(PlayerVideoActivity.class, intent).setup().get();
        laidOut(p);
        // 310 s shows as 5 min 10 s.
        assertTrue(ShadowToast.showedToast("您上次观看到 5分 10秒，即将为您续播"));
        assertTrue(ShadowToast.showedToast("您当前处于移动数据网络,观看视频将会耗费数据流量~"));
        waitFor(() -> text(p, R.id.base_topbar_title_l).equals("勾股定理"));
        surface(p);
        // on mobile data nothing streams until the notice is tapped
        assertEquals(View.VISIBLE, p.findViewById(R.id.videoView_net_toast).getVisibility());
        // Fails with the message "playing" if the player is already running before the notice is
        // tapped.
        assertNull(media(p).isPlaying() ? "playing" : null);
        p.findViewById(R.id.videoView_net_toast_text).performClick();
        ShadowLooper.idleMainLooper();
        // Playback must start at or past 310000 ms, the history position.
        waitFor(() -> media(p).isPlaying() && media(p).getCurrentPosition() >= 310000);
    }

    private int plays(String courseId) {
        // Read under the same lock the tests take when changing the server state.
        synchronized (server.state()) {
            return server.state().video(courseId).playTimes;
        }
    }

    @Test
    public void relatedCourseChoiceLoadsIt() throws InterruptedException {
        PlayerVideoActivity p = openFromHome("sx7a01").get();
        waitFor(() -> text(p, R.id.base_topbar_title_l).equals("有理数的加法"));
        ListView comments = (ListView) p.findViewById(R.id.main_listview);
        waitFor(() -> commentCount(comments) == 2);
        comments.setSelection(2); // scrolled down to the comments
        laidOut(p);
        p.findViewById(R.id.view_pager_tools_relate).performClick();
        android.widget.ExpandableListView related = (android.widget.ExpandableListView) p.findViewById(R.id.vide_relate_course_list);
        waitFor(() -> related.getVisibility() == View.VISIBLE);
        assertEquals(2, related.getExpandableListAdapter().getGroupCount()); // 七年级, 八年级
        // The play count of course 102 before the choice; a rise shows the server has handled its
        // detail request.
        int plays = plays("102");
        // In the flat positions the open first group is 0 and its two lessons are 1 and 2, so
        // position 2 picks the second lesson, course 102.
        related.performItemClick(null, 2, 0); // 七年级 is open: 有理数的加法, 有理数的减法
        // Polls up to 1000 times with 10 ms sleeps, about ten seconds, and then goes on either
        // way.
        for (int i = 0; i < 1000 && plays("102") == plays; i++) { // until the server has answered its detail
            Thread.sleep(10);
        }
        // the detail of 有理数的减法 is shown; its comments are still on their way
        synchronized (server.state()) {
            // Waiting while holding the lock keeps the comments reply from changing the list
            // before the check.
            waitFor(() -> text(p, R.id.base_topbar_title_l).equals("有理数的减法"));
            laidOut(p);
            // A comment on the first lesson must no longer be listed once the second lesson is
            // shown.
            assertFalse(texts(comments).contains("数轴的方法很好懂！")); // a comment on 有理数的加法
        }
    }

    @Test
    public void relatedTabOpenedTwiceQuicklyLoadsOnceAndShowsAGradeWithoutLessons() {
        synchronized (server.state()) { // 六年级 has no lessons yet: its group comes without a video list
            StubState.Category grade = new StubState.Category();
            grade.typeId = "210";
            grade.typeName = "六年级";
            // The new grade goes in at index 0 of the children of the second entry on the path for
            // "211", so it becomes the first group.
            server.state().categoryPath("211").get(1).children.add(0, grade);
        }
        PlayerVideoActivity p = openFromHome("sx7a01").get();
        waitFor(() -> text(p, R.id.base_topbar_title_l).equals("有理数的加法"));
        synchronized (server.state()) { // the tab is opened, left and opened again before its list has come
            p.findViewById(R.id.view_pager_tools_relate).performClick();
            p.findViewById(R.id.view_pager_tools_comments).performClick();
            p.findViewById(R.id.view_pager_tools_relate).performClick();
        }
        android.widget.ExpandableListView related = (android.widget.ExpandableListView) p.findViewById(R.id.vide_relate_course_list);
        waitFor(() -> related.getVisibility() == View.VISIBLE);
        // The added empty grade is group 0; group 1 being expanded shows that a grade with lessons
        // was opened, not the empty one.
        assertEquals(3, related.getExpandableListAdapter().getGroupCount()); // 六年级, 七年级, 八年级
        assertTrue(related.isGroupExpanded(1));
        // Every dialog shown so far must be closed, so opening the tab twice left no loading
        // dialog behind.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            assertFalse(d.isShowing()); // the loading dialog has gone
        }
    }

    @Test
    public void retryAfterAPlaybackErrorResumesWhereItStopped() {
        PlayerVideoActivity p = openFromHome("sx7a01").get();
        surface(p);
        waitFor(() -> media(p).isPlaying());
        // Advancing the looper 30 s also advances the shadow player, so the current time reads
        // 00:30.
        ShadowLooper.idleMainLooper(30, TimeUnit.SECONDS);
        waitFor(() -> text(p, R.id.vod_downmuen_seekbar_currtime).equals("00:30"));
        // playback fails at 0:30; the user taps retry and it goes on from there
        shadowOf(media(p)).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, p.findViewById(R.id.error_toast_layout).getVisibility());
        p.findViewById(R.id.vod_loading_faill_play).performClick();
        // Retry must resume at or after 30000 ms, not from the start.
        waitFor(() -> media(p).isPlaying() && media(p).getCurrentPosition() >= 30000);
    }

    private static int commentCount(ListView list) {
        // The adapter wraps the header and footer views; the wrapped adapter's count leaves them
        // out and counts comments only.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /** Taps the comment with the given id and chooses the menu entry with the action. */
    private static void menu(ListView list, String commentId, String action) {
        // Every row holding a comment with that id is tapped; the newest dialog is then taken as
        // its menu.
        for (int i = 0; i < list.getCount(); i++) {
            Object item = list.getItemAtPosition(i);
            if (item instanceof VideoComments && ((VideoComments) item).getCommentId().equals(commentId)) {
                list.performItemClick(null, i, 0);
            }
        }
        ListView menu = (ListView) ShadowDialog.getLatestDialog().findViewById(R.id.main_listview);
        for (int i = 0; i < menu.getCount(); i++) {
            // The first entry whose action matches is chosen; if none matches, the test fails.
            if (((ReplyMenu) menu.getItemAtPosition(i)).getMenuAction().equals(action)) {
                menu.performItemClick(null, i, 0);
                return;
            }
        }
        throw new AssertionError("no menu entry " + action);
    }

    /**
     * Returns null when no comment has the id, which the delete check uses to see the comment
     * removed.
     */
    private StubState.VideoComment comment(String id) {
        synchronized (server.state()) {
            for (StubState.VideoComment c : server.state().comments) {
                if (c.commentId.equals(id)) {
                    return c;
                }
            }
        }
        return null;
    }

    @Test
    public void commentsPagePostReplyLikeAndDelete() {
        synchronized (server.state()) {
            for (int i = 1; i <= 10; i++) {
                StubState.VideoComment c = new StubState.VideoComment();
                c.commentId = "t" + i;
                c.courseId = "101";
                c.userId = "u2";
                c.comment = "练习" + i;
                // i % 9 + 1 keeps the day to one digit, from 1 to 9: i = 8 gives 9, i = 9 gives 1
                // and i = 10 gives 2.
                c.displayTime = "2024-03-0" + (i % 9 + 1) + " 10:00:00";
                server.state().comments.add(0, c);
            }
        }
        PlayerVideoActivity p = openFromHome("sx7a01").get();
        ListView list = (ListView) p.findViewById(R.id.main_listview);
        // The view at position 1 holds the reply trigger used below.
        View header = ((HeaderViewListAdapter) list.getAdapter()).getView(1, null, list);

        // logged out: commenting asks for the login first
        header.findViewById(R.id.reply_textv).performClick();
        // Confirms the login prompt, which must start the login screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.frgd_common_alert_tv_sure).performClick();
        assertStarted(p, LoginActivity.class);

        login();
        // The first page shows 10 of the 12 comments (10 added + 2 seed); the footer loads the
        // other two.
        waitFor(() -> commentCount(list) == 10);
        footer(list).performClick();
        waitFor(() -> commentCount(list) == 12);

        header.findViewById(R.id.reply_textv).performClick();
        assertEquals(View.VISIBLE, p.findViewById(R.id.reply_layout).getVisibility());
        EditText input = (EditText) p.findViewById(R.id.reply_input_edit);
        input.setText("讲得很清楚");
        p.findViewById(R.id.replay_btn).performClick();
        // 13 = 12 + the new comment, which is listed at position 2 and stored last on the server.
        waitFor(() -> commentCount(list) == 13);
        assertEquals("讲得很清楚", ((VideoComments) list.getItemAtPosition(2)).getComment());
        synchronized (server.state()) {
            assertEquals("讲得很清楚", server.state().comments.get(server.state().comments.size() - 1).comment);
        }

        menu(list, "c2", "reply");
        // Replying puts the chosen comment's author in front of that comment's text in the input,
        // building a nested quote.
        assertEquals("//@李老师: //@小明: 多做几道练习题巩固一下。", input.getText().toString());

        menu(list, "c2", "up");
        // Waits for c2's praise on the server to reach 1.
        waitFor(() -> comment("c2").praise == 1);

        menu(list, "c1", "delete"); // 小明's own comment
        // The comment must be gone both from the server and from the list, which drops from 13 to
        // 12.
        waitFor(() -> comment("c1") == null && commentCount(list) == 12);
    }

    @Test
    public void likeCollectAndShare() {
        PlayerVideoActivity p = openFromHome("sx7a01").get();
        waitFor(() -> text(p, R.id.video_praise_count).equals("15次")); // the detail has loaded

        // logged out: collecting asks for the login first
        p.findViewById(R.id.collection_video).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.frgd_common_alert_tv_sure).performClick();
        assertStarted(p, LoginActivity.class);

        login();
        p.findViewById(R.id.up_video).performClick();
        // The like raises the count from 15 to 16, and the server's praiseTimes must match.
        waitFor(() -> text(p, R.id.video_praise_count).equals("16次"));
        p.findViewById(R.id.collection_video).performClick();
        waitFor(() -> text(p, R.id.video_collection_count).equals("1次"));
        synchronized (server.state()) {
            assertEquals(16, server.state().video("101").praiseTimes);
            assertTrue(server.state().collectionsOf("u1").contains("101"));
        }

        // the phone has WeChat (session, moments) and QQ (chat, QZone)
        String[][] apps = {{"com.tencent.mm", "com.tencent.mm.ui.tools.ShareImgUI"},
                {"com.tencent.mm", "com.tencent.mm.ui.tools.ShareToTimeLineUI"},
                {"com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity"},
                {"com.qzone", "com.qzonex.module.operation.ui.QZonePublishMoodActivity"}};
        // Each app activity gets a filter for ACTION_SEND with text/plain in the default category,
        // so a query for send-text intents finds all four.
        for (String[] app : apps) {
            ComponentName name = new ComponentName(app[0], app[1]);
            shadowOf(p.getPackageManager()).addActivityIfNotPresent(name);
            IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
            filter.addCategory(Intent.CATEGORY_DEFAULT);
            try {
                filter.addDataType("text/plain");
            } catch (IntentFilter.MalformedMimeTypeException e) {
                throw new AssertionError(e);
            }
            shadowOf(p.getPackageManager()).addIntentFilterForActivity(name, filter);
        }

        // With installed set, the timeline entry sends a request whose scene is the timeline.
        WXStandIn.installed = true;
        share(p, "com.tencent.mm.ui.tools.ShareToTimeLineUI");
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, ((SendMessageToWX.Req) WXStandIn.lastRequest).scene);
        WXStandIn.reset(); // not installed: the request goes nowhere and the popup just closes
        PopupWindow popup = share(p, "com.tencent.mm.ui.tools.ShareImgUI");
        assertNull(WXStandIn.lastRequest);
        assertFalse(popup.isShowing());

        // Cleared so the next started activity is the one the QZone entry starts.
        shadowOf(p).clearNextStartedActivities();
        share(p, "com.qzonex.module.operation.ui.QZonePublishMoodActivity");
        Intent qzone = shadowOf(p).getNextStartedActivity();
        assertEquals("com.qzonex.module.operation.ui.QZonePublishMoodActivity", qzone.getComponent().getClassName());
        // The shared text must end with the app's address.
        assertTrue(qzone.getStringExtra(Intent.EXTRA_TEXT).endsWith("http://www.learning-app.example/app"));
        share(p, "com.tencent.mobileqq.activity.JumpActivity");
        // The QQ entry starts a plain ACTION_SEND intent.
        assertEquals(Intent.ACTION_SEND, shadowOf(p).getNextStartedActivity().getAction());
    }

    /** Opens the share popup from the top bar and taps the entry of the given app activity. */
    private static PopupWindow share(PlayerVideoActivity p, String activity) {
        p.findViewById(R.id.base_topbar_right_btn_p).performClick();
        // The popup opened by the top bar's share button is fetched as the application's latest
        // popup window.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        AdapterView<?> grid = (AdapterView<?>) popup.getContentView().findViewById(R.id.shared_girdview);
        for (int i = 0; i < grid.getCount(); i++) {
            // Entries are matched on a className field read by reflection; the first match is
            // tapped and the popup is returned.
            if (ReflectionHelpers.getField(grid.getItemAtPosition(i), "className").equals(activity)) {
                grid.performItemClick(null, i, 0);
                return popup;
            }
        }
        throw new AssertionError("no share entry " + activity);
    }
}
