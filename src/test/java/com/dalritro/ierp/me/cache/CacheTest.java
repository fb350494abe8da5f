/*
 * Robolectric tests that drive the app's offline caching from the topic tab through the
 * course-cache screens, checking the local FinalDb table, the cached files and the screen text at
 * each step. Each test opens the topic tab and logs in through the prompt that the first download
 * tap raises, then starts downloads. download passes the service starts an activity queues to one
 * CourseCacheService controller, which deliverStarts creates on first use and stopService destroys
 * after the test. The stub server's slow media keeps a download running long enough to watch and
 * pause, while the status and newestOf callables poll the table until a course reaches a status.
 */
package com.dalritro.ierp.me.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dalritro.ierp.IERPActivity;
import com.dalritro.ierp.bean.coursecache.CourseCache;
import com.dalritro.ierp.bean.coursecache.DownStatus;
import com.dalritro.ierp.me.DownloadFragment;
import com.dalritro.ierp.me.cache.topic.TopicCacheActivity;
import com.dalritro.ierp.me.cache.topic.TopicCacheFragment;
import com.dalritro.ierp.player.XPlayer;
import com.dalritro.ierp.topic.TopicFragment;
import com.dalritro.ierp.topic.TopicPlayerVideoActivity;
import com.dalritro.ierp.topic.TopicSteps;
import com.dskhekwds.dskjhewjd.R;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import net.tsz.afinal.FinalDb;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubState;
import unnamed.EventHub;
import unnamed.FileManager;
import unnamed.LocalDbManager;

/** The offline cache jobs: download, manage the cache, play offline, cached topics. */
public class CacheTest extends TopicSteps {

    /** Records the statuses the download service posts on the event bus. */
    public static class StatusLog {
        /**
         * Filled in delivery order, so index 0 holds the first status received and the last index
         * the latest.
         */
        public final List<Integer> statuses = new ArrayList<Integer>();

        /**
         * Receives each DownStatus the hub delivers to this registered object and keeps only its
         * status code.
         */
        public void onEventMainThread(DownStatus status) {
            statuses.add(status.getStatus());
        }
    }

    /**
     * JUnit builds a new test instance per test, so each test starts with an empty log.
     */
    private final StatusLog log = new StatusLog();
    /**
     * Shared by download, deliverStarts and openTopicCache so that every start reaches one
     * service; it stays null until the first start is delivered.
     */
    private ServiceController<CourseCacheService> service;
    /**
     * The app's local database from LocalDbManager, which holds the CourseCache rows the polling
     * callables read.
     */
    private FinalDb db;

    /** Media comes over a slow network, so a download takes a moment as on a phone. */
    @Before
    public void slowMediaAndStatusLog() {
        db = LocalDbManager.getInstance(RuntimeEnvironment.getApplication()).getDb();
        // Tests that need downloads to finish quickly switch this off themselves.
        server.setSlowMedia(true);
        EventHub.getInstance().register(log);
    }

    @After
    public void stopService() {
        // Null when no download was started, or when a test destroyed the service itself and
        // cleared the field.
        if (service != null) {
            service.destroy();
        }
    }

    // ---- steps -----------------------------------------------------------------------------

    /** Logs in on the first download tap, from the topic tab's first topic. */
    private TopicPlayerVideoActivity topicLoggedIn(IERPActivity ierp) {
        // That first tap raises the login prompt instead of downloading, so callers still have to
        // call download afterwards.
        TopicPlayerVideoActivity player = openTopicAt(ierp, 0);
        downloadButton(player, 0).performClick();
        logInFromPrompt(player);
        return player;
    }

    private static View downloadButton(TopicPlayerVideoActivity player, int row) {
        ListView videos = (ListView) player.findViewById(R.id.topic_video_listview);
        // Builds a fresh row view from the adapter with no view to reuse, so any row can be
        // reached whether or not the list has laid it out.
        return videos.getAdapter().getView(row, null, videos).findViewById(R.id.topic_player_video_item_btn);
    }

    /** Taps a video's download button, confirms, and hands the service start to the service. */
    private void download(TopicPlayerVideoActivity player, int row) {
        downloadButton(player, row).performClick();
        // Runs the click's posted work so the confirm dialog is showing before confirmDialog acts
        // on it.
        ShadowLooper.idleMainLooper();
        confirmDialog();
        // Copied into a final local so the anonymous Callable can read it.
        final Activity a = player;
        // Polls until the activity has queued a start; peek leaves the intent queued for
        // deliverStarts to take.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(a).peekNextStartedService() != null;
            }
        });
        deliverStarts(player);
    }

    /** Runs the service starts an activity asked for, on one service as the system would. */
    private void deliverStarts(Activity from) {
        Intent intent;
        // getNextStartedService removes each intent it returns, so the loop ends once the queue is
        // drained.
        while ((intent = shadowOf(from).getNextStartedService()) != null) {
            if (service == null) {
                // The first intent builds and creates the service; later intents reuse it, as
                // starts sent to a running service would.
                service = Robolectric.buildService(CourseCacheService.class, intent).create();
            }
            // Delivers each intent to onStartCommand with flags 0 and start id 1.
            service.withIntent(intent).startCommand(0, 1);
        }
    }

    private Callable<Boolean> status(final String courseId, final int status) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The courseId goes in quotes inside the where clause, so only that course's rows
                // are read.
                List<CourseCache> rows = db.findAllByWhere(CourseCache.class, "courseId='" + courseId + "'");
                // True only for exactly one row with that status; no row or a duplicate row both
                // count as not yet.
                return rows.size() == 1 && rows.get(0).getDownStatus() == status;
            }
        };
    }

    /** The table holds n courses, the newest with the given status. */
    private Callable<Boolean> newestOf(final int n, final int status) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                List<CourseCache> all = db.findAll(CourseCache.class);
                // The last row read is taken as the newest; n must be at least 1 so that index n -
                // 1 exists.
                return all.size() == n && all.get(n - 1).getDownStatus() == status;
            }
        };
    }

    private static File file(String courseId) throws Exception {
        // The test compares this file with the server's media size: the course id used as a file
        // name inside FileManager's course cache directory.
        return new File(new FileManager().getCourseCacheDir(), courseId);
    }

    /** Download tab → 离线专题. */
    private TopicCacheActivity openCachedTopics(IERPActivity ierp) {
        // Each tab carries its fragment's class name as its tag, so the download tab is found by
        // that tag.
        ierp.findViewById(R.id.group_tabs).findViewWithTag(DownloadFragment.class.getName()).performClick();
        ShadowLooper.idleMainLooper();
        click(ierp, R.id.download_topic);
        // Returns the activity that the 离线专题 entry started.
        return next(ierp);
    }

    /** Download tab → 离线专题 → the first cached topic's videos. */
    private CourseCacheActivity openTopicCache(IERPActivity ierp) {
        TopicCacheActivity topics = openCachedTopics(ierp);
        clickRow((ListView) topics.findViewById(R.id.course_cache_listview), 0);
        CourseCacheActivity cache = next(topics);
        // Opening the course list queues a service start of its own, which goes to the same
        // controller instead of staying queued on this activity.
        deliverStarts(cache);
        return cache;
    }

    private static String rowStatus(ListView list, int row) {
        return ((TextView) row(list, row).findViewById(R.id.course_cache_status)).getText().toString();
    }

    // ---- jobs ------------------------------------------------------------------------------

    @Test
    public void downloadDeductsPointsThenTheServiceCachesTheFile() throws Exception {
        IERPActivity ierp = openTab(TopicFragment.class);
        TopicPlayerVideoActivity player = topicLoggedIn(ierp);
        download(player, 0);
        // The stub user holds 200 points once the download has been paid for.
        assertEquals(200, server.state().userById("u1").points);

        // Status 2 is the finished state (the course list shows it as 下载成功), and at that point the
        // file has the full media size.
        waitFor(status("101", 2));
        assertEquals(server.mediaSize(), file("101").length());
        // The log starts with 5, holds a 1 somewhere along the way and ends with 2.
        assertEquals(Integer.valueOf(5), log.statuses.get(0));
        assertTrue(log.statuses.contains(1));
        assertEquals(Integer.valueOf(2), log.statuses.get(log.statuses.size() - 1));
        // The row also keeps the course title and the id 1 of the topic it came from.
        CourseCache row = db.findAllByWhere(CourseCache.class, "courseId='101'").get(0);
        assertEquals("有理数的加法", row.getCourseTitle());
        assertEquals(1, row.getTopicId());

        // too few points: the server's message, no download
        server.state().userById("u1").points = 50;
        downloadButton(player, 1).performClick();
        ShadowLooper.idleMainLooper();
        confirmDialog();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "积分不足，无法缓存".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // With no service start queued and the points still at 50, nothing was charged and nothing
        // was downloaded.
        assertNull(shadowOf(player).peekNextStartedService());
        assertEquals(50, server.state().userById("u1").points);
    }

    @Test
    public void manageCachePauseResumeRetryDeleteAndClear() throws Exception {
        IERPActivity ierp = openTab(TopicFragment.class);
        TopicPlayerVideoActivity player = topicLoggedIn(ierp);
        download(player, 0);
        // Opened after the download has started, so row 0 is course 101.
        CourseCacheActivity cache = openTopicCache(ierp);
        final ListView list = (ListView) cache.findViewById(R.id.course_cache_listview);

        // downloading: progress and speed (the clock moves on, as the speed is per second)
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Each poll moves the clock on by 100 ms so the per-second speed can be worked out
                // and shown.
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                View r = row(list, 0);
                return ((TextView) r.findViewById(R.id.course_cache_speed)).getText().toString().endsWith("KB/S");
            }
        });
        assertEquals("下载中", rowStatus(list, 0));
        assertTrue(((ProgressBar) row(list, 0).findViewById(R.id.course_cache_progress)).getProgress() > 0);

        // pause, then resume from where it stopped
        clickRow(list, 0);
        // Clicking a downloading row pauses it: status 4, shown as 暂停.
        waitFor(status("101", 4));
        assertEquals("暂停", rowStatus(list, 0));
        long part = file("101").length();
        // The partial file lies strictly between 0 and the full size, so the pause came
        // mid-download.
        assertTrue(part > 0 && part < server.mediaSize());
        // A second click on the paused row brings it to status 2 with the full file size.
        clickRow(list, 0);
        waitFor(status("101", 2));
        assertEquals(server.mediaSize(), file("101").length());
        assertEquals("下载成功", rowStatus(list, 0));

        // a failed download (file gone from the server) is retried
        server.setMediaMissing("102", true);
        // The finally clause restores the media so the later steps see it again, even if the wait
        // fails.
        try {
            download(player, 1);
            // Status 3 is the failed state, shown below as 下载失败.
            waitFor(status("102", 3));
        } finally {
            server.setMediaMissing("102", false);
        }
        // The screen is reopened so a fresh list is read, with the failed course 102 as the newest
        // row.
        cache.finish();
        cache = openTopicCache(ierp);
        final ListView list2 = (ListView) cache.findViewById(R.id.course_cache_listview);
        assertEquals(2, rowCount(list2));
        assertEquals("下载失败", rowStatus(list2, 0));
        // Clicking a failed row retries it, and the course then finishes.
        clickRow(list2, 0);
        waitFor(status("102", 2));

        // delete one (the slid row's delete button), then clear all
        row(list2, 0).findViewById(R.id.holder).performClick();
        // Runs the delete's posted work before the table, the file and the list are checked.
        ShadowLooper.idleMainLooper();
        assertEquals(0, db.findAllByWhere(CourseCache.class, "courseId='102'").size());
        assertTrue(!file("102").exists());
        assertEquals(1, rowCount(list2));

        ((CourseCacheFragment) fragment(cache, CourseCacheFragment.class)).rightBtn2.performClick();
        // After the confirmation, no rows or files remain and the empty view shows.
        confirmDialog();
        assertEquals(0, db.findAll(CourseCache.class).size());
        assertTrue(!file("101").exists());
        assertEquals(View.VISIBLE, cache.findViewById(R.id.empty_view).getVisibility());
    }

    /** Waits until the row shows its course downloading (the speed field is up). */
    private void waitForDownloading(final ListView list, final int index) {
        // Moves the clock on at each poll and checks the row count first, so row() is only asked
        // for a row the list has.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
                return rowCount(list) > index
                        && row(list, index).findViewById(R.id.course_cache_speed).getVisibility() == View.VISIBLE;
            }
        });
    }

    @Test
    public void pausedRowInARecycledFinishedRowShowsItsProgress() throws Exception {
        IERPActivity ierp = openTab(TopicFragment.class);
        TopicPlayerVideoActivity player = topicLoggedIn(ierp);
        // Course 101 downloads at full speed so it has finished before 102 starts slowly and can
        // be paused.
        server.setSlowMedia(false);
        download(player, 0);
        waitFor(status("101", 2));
        server.setSlowMedia(true);
        download(player, 1);
        CourseCacheActivity cache = openTopicCache(ierp);
        ListView list = (ListView) cache.findViewById(R.id.course_cache_listview);
        waitForDownloading(list, 0); // 102, the newest, downloading
        clickRow(list, 0);
        // Course 102 is now paused while row 1 holds the finished 101.
        waitFor(status("102", 4));

        // the finished row's view (101) is reused for the paused one
        View reused = list.getAdapter().getView(list.getHeaderViewsCount(), row(list, 1), list);
        assertEquals("暂停", ((TextView) reused.findViewById(R.id.course_cache_status)).getText().toString());
        assertEquals(View.VISIBLE, reused.findViewById(R.id.course_cache_progress_lay).getVisibility());
    }

    @Test
    public void startingACourseWhileAnotherTopicsCourseDownloadsQueuesIt() throws Exception {
        IERPActivity ierp = openTab(TopicFragment.class);
        TopicPlayerVideoActivity player = topicLoggedIn(ierp);
        // a course of the second topic whose download failed (its file was missing then)
        for (StubState.Video v : server.state().videos) {
            // Every course outside topic 1 has its media missing, so the second topic's first
            // course fails.
            server.setMediaMissing(v.courseId, v.topicId != 1);
        }
        // Opens the second topic in the list and downloads its first course.
        clickRow((ListView) ierp.findViewById(R.id.topic_listview), 1);
        download(openTopic(ierp), 0);
        // The table holds one row in status 3: the second topic's failed course.
        waitFor(newestOf(1, 3));
        String other = db.findAll(CourseCache.class).get(0).getCourseId();
        // The media is back, so a retry can succeed.
        server.setMediaMissing(other, false);
        // The only cached topic is the second one, so row 0 of this list is its failed course.
        CourseCacheActivity cache = openTopicCache(ierp);
        ListView list = (ListView) cache.findViewById(R.id.course_cache_listview);

        // the first topic's course downloads; retrying the failed one waits for it
        download(player, 0);
        clickRow(list, 0);
        // Read at once with no wait: right after the retry tap, while 101 is still downloading,
        // the course already holds status 6.
        assertTrue(status(other, 6).call());
        // Both courses then reach status 2, each with a full-size file.
        waitFor(status("101", 2));
        waitFor(status(other, 2));
        assertEquals(server.mediaSize(), file("101").length());
        assertEquals(server.mediaSize(), file(other).length());
    }

    @Test
    public void clearAllCachedTopicsWhenTheServiceIsNotRunning() throws Exception {
        server.setSlowMedia(false);
        IERPActivity ierp = openTab(TopicFragment.class);
        download(topicLoggedIn(ierp), 0);
        waitFor(status("101", 2));
        service.destroy(); // as after the app starts again: no download service runs
        // Cleared so that stopService does not destroy the service a second time.
        service = null;

        TopicCacheActivity topics = openCachedTopics(ierp);
        ListView list = (ListView) topics.findViewById(R.id.course_cache_listview);
        // One cached topic row exists before clearing.
        assertEquals(1, rowCount(list));
        ((TopicCacheFragment) fragment(topics, TopicCacheFragment.class)).rightBtn2.performClick();
        // Even with no service, clearing from the topic list removes the row, the table entry and
        // the file.
        confirmDialog();
        assertEquals(0, rowCount(list));
        assertEquals(0, db.findAll(CourseCache.class).size());
        assertTrue(!file("101").exists());
        assertEquals(View.VISIBLE, topics.findViewById(R.id.empty_view).getVisibility());
    }

    @Test
    public void finishedRowPlaysTheLocalFile() throws Exception {
        IERPActivity ierp = openTab(TopicFragment.class);
        TopicPlayerVideoActivity player = topicLoggedIn(ierp);
        download(player, 0);
        waitFor(status("101", 2));
        CourseCacheActivity cache = openTopicCache(ierp);
        clickRow((ListView) cache.findViewById(R.id.course_cache_listview), 0);
        // Tapping a finished row opens the offline player for that course.
        CourseCachePlayer offline = next(cache);
        assertEquals("有理数的加法", ((TextView) offline.findViewById(R.id.course_cache_title)).getText().toString());
        XPlayer x = (XPlayer) offline.findViewById(R.id.course_cache_player);
        // The player's private playUrl, read by reflection, is the cached file's path.
        assertEquals(file("101").getPath(), field(x, "playUrl"));
    }

    @Test
    public void cachedTopicsWithCountsOpenDeleteAndClear() throws Exception {
        server.setSlowMedia(false); // two courses queued one after the other at full speed
        IERPActivity ierp = openTab(TopicFragment.class);
        TopicPlayerVideoActivity player = topicLoggedIn(ierp);
        download(player, 0);
        download(player, 1);
        waitFor(status("101", 2));
        waitFor(status("102", 2));
        // and a course of another topic
        clickRow((ListView) ierp.findViewById(R.id.topic_listview), 1);
        download(openTopic(ierp), 0);
        // The table holds three rows, and the last one read, the other topic's course, has
        // finished.
        waitFor(newestOf(3, 2));

        TopicCacheActivity topics = openCachedTopics(ierp);
        ListView list = (ListView) topics.findViewById(R.id.course_cache_listview);
        // The list has one row per cached topic, not one per course.
        assertEquals(2, rowCount(list));
        List<String> texts = dataRows(list).get(1); // newest first
        assertTrue(texts.contains("初中数学同步精讲"));
        // The older topic's row shows its title and its count of two cached courses.
        assertTrue(texts.contains("已下载课程 2"));

        // Opening that topic lists only its own two courses, both finished.
        clickRow(list, 1);
        CourseCacheActivity cache = next(topics);
        ListView courses = (ListView) cache.findViewById(R.id.course_cache_listview);
        assertEquals(2, rowCount(courses));
        assertTrue(dataRows(courses).get(0).contains("下载成功"));
        assertTrue(dataRows(courses).get(1).contains("下载成功"));

        // the slid row's delete button: that topic and its courses go, the other stays
        row(list, 1).findViewById(R.id.holder).performClick();
        // After the delete runs, one topic row and one course row remain, and both files of the
        // deleted topic are gone.
        ShadowLooper.idleMainLooper();
        assertEquals(1, rowCount(list));
        assertFalse(dataRows(list).get(0).contains("初中数学同步精讲"));
        assertEquals(1, db.findAll(CourseCache.class).size());
        assertTrue(!file("101").exists() && !file("102").exists());

        ((TopicCacheFragment) fragment(topics, TopicCacheFragment.class)).rightBtn2.performClick();
        // Clearing then removes the remaining topic and its course.
        confirmDialog();
        assertEquals(0, rowCount(list));
        assertEquals(0, db.findAll(CourseCache.class).size());
        assertEquals(View.VISIBLE, topics.findViewById(R.id.empty_view).getVisibility());
    }
}
