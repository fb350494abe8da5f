/*
 * Drives the watch-history screen end to end against the stub server through Robolectric, both
 * with records kept on the phone by HistoryManager and with the signed-in user's records held in
 * the stub's history of "u1". Each test first sets up phone or server records, then goes hub → Me
 * → record and polls with waitFor until the list's data rows reach an expected count. It then
 * checks the resume intent, the delete of a single row and clear-all. The phone store (read
 * through loadProgressList and the "history_" config key) and the server list are changed by the
 * screen, the player and the login, so results are awaited rather than asserted at once.
 */
package com.dalritro.ierp.history;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dalritro.ierp.AppTest;
import com.dalritro.ierp.bean.VideoPlayProgress;
import com.dalritro.ierp.me.MeActivity;
import com.dalritro.ierp.player.PlayerVideoActivity;
import com.dalritro.ierp.widget.IPowerListView;
import com.dskhekwds.dskjhewjd.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubState.PlayRecord;
import unnamed.AppSession;
import unnamed.AppUtils;
import unnamed.HistoryManager;

/** Watch history (Me → record): local records when logged out, the server's when logged in. */
public class HistoryTest extends AppTest {

    private ListView list(HistoryActivity screen) {
        return (ListView) screen.findViewById(R.id.history_listview);
    }

    /** The seed's one server record (course 103, long ago, at 310 s) and nothing else. */
    private void seedServerHistory() {
        // Edits the list that historyOf returns in place, and the tests rely on these edits
        // reaching what the stub serves; clearing first removes every other seed record of "u1".
        List<PlayRecord> records = server.state().historyOf("u1");
        records.clear();
        PlayRecord r = new PlayRecord();
        r.courseId = "103";
        r.playDate = "2024-03-06 20:15:00";
        // The stored position is 310 s, and a later test expects the player to open 20 s earlier,
        // at 290.
        r.playedSeconds = 310;
        records.add(r);
    }

    private List<String> localIds() {
        List<String> ids = new ArrayList<String>();
        // Returns the course ids of the phone's records in stored order; a null list from the
        // store counts as no records and gives an empty list.
        List<VideoPlayProgress> list = HistoryManager.getInstance().loadProgressList();
        if (list != null) {
            for (VideoPlayProgress p : list) {
                ids.add(p.getCourseId());
            }
        }
        return ids;
    }

    private void confirmClearAll(HistoryActivity screen) {
        // The title bar's right button opens a confirmation dialog, and the latest dialog's sure
        // button starts the clear. Idling the main looper runs what that click posted before the
        // caller starts waiting.
        click(screen, R.id.base_topbar_right_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.frgd_common_alert_tv_sure).performClick();
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void loggedOutShowsLocalRecordsResumesDeletesAndClears() {
        MeActivity me = openMe(launchToHub());
        // 31 plays: 23 of courses the server does not know, then the eight real ones; 30 are kept
        for (int i = 1; i <= 23; i++) {
            // Ids run from "801" to "823", with a zero inserted below ten: i = 5 gives "805" and i
            // = 12 gives "812". Each is saved with no date at 0 s.
            HistoryManager.getInstance().savePlayRecord("8" + (i < 10 ? "0" : "") + i, null, 0);
        }
        for (int i = 1; i <= 8; i++) {
            // Saves ids "101" to "108", each at 95 s and after all the 8xx ones, so they are the
            // newest.
            HistoryManager.getInstance().savePlayRecord("10" + i, null, 95);
        }
        List<String> kept = localIds();
        // 31 saves leave 30 records, and "801", the first one saved, is the one dropped.
        assertEquals(30, kept.size());
        assertFalse(kept.contains("801"));

        click(me, R.id.record);
        final HistoryActivity screen = next(me);
        // Nine rows are one "今天" header plus the eight courses the server knows; the 22 remaining
        // 8xx records produce no row.
        waitFor(() -> dataRows(list(screen)).size() == 9);
        ListView list = list(screen);
        List<List<String>> rows = dataRows(list);
        assertTrue(rows.get(0).contains("今天"));
        // Row 1 is the newest record, course 108, which is removed by the delete below.
        assertTrue(rows.get(1).contains("Hello! 问候与介绍"));
        assertTrue(rows.get(8).contains("有理数的加法"));

        // resumes 20 s before the stored second
        clickRow(list, 1);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlayerVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("yy3a01", play.getStringExtra("videoParam"));
        // The stored 95 s minus 20 gives 75.
        assertEquals(75, play.getIntExtra("videoProgress", -1));

        // The row's holder view deletes that record: the phone store loses "108" and the list
        // drops to the header plus seven rows.
        row(list, 1).findViewById(R.id.holder).performClick();
        waitFor(() -> !localIds().contains("108"));
        waitFor(() -> dataRows(list(screen)).size() == 8);

        confirmClearAll(screen);
        waitFor(() -> dataRows(list(screen)).isEmpty());
        assertNull(AppSession.getInstance().getConfig("history_"));
        assertEquals("暂时没有播放记录!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void loginSendsLocalRecordsThenServerRecordsShowResumeDeleteAndClear() {
        seedServerHistory();
        MeActivity me = openMe(launchToHub());
        // Course 101 at 95 s is saved before logging in, so the login sync has a record to send.
        HistoryManager.getInstance().savePlayRecord("101", null, 95);
        click(me, R.id.no_login_text);
        logInWithSeedUser(me);
        // the server takes the local record and the local one goes
        waitFor(() -> courseIds(server.state().historyOf("u1")).equals(Arrays.asList("103", "101"))
                && AppSession.getInstance().getConfig("history_") == null);

        click(me, R.id.record);
        final HistoryActivity screen = next(me);
        // Four rows: the "今天" header with 101, then the "七天以后" header with the seeded 103, whose
        // date is long past.
        waitFor(() -> dataRows(list(screen)).size() == 4);
        ListView list = list(screen);
        List<List<String>> rows = dataRows(list);
        assertTrue(rows.get(0).contains("今天"));
        assertTrue(rows.get(1).contains("有理数的加法"));
        assertTrue(rows.get(2).contains("七天以后"));
        assertTrue(rows.get(3).contains("勾股定理"));

        clickRow(list, 3);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals("sx8a01", play.getStringExtra("videoParam"));
        // Course 103 was seeded at 310 s, and 310 − 20 = 290.
        assertEquals(290, play.getIntExtra("videoProgress", -1));

        // Deleting row 1 (course 101) removes it on the server, which leaves only 103, and the
        // list drops to one header and one row.
        row(list, 1).findViewById(R.id.holder).performClick();
        waitFor(() -> courseIds(server.state().historyOf("u1")).equals(Arrays.asList("103")));
        waitFor(() -> dataRows(list(screen)).size() == 2);

        confirmClearAll(screen);
        waitFor(() -> server.state().historyOf("u1").isEmpty());
        waitFor(() -> dataRows(list(screen)).isEmpty());
    }

    @Test
    public void leavingThePlayerSendsTheRecordAndKeepsItWhenTheServerRefuses() {
        seedServerHistory();
        MeActivity me = openMe(launchToHub());
        click(me, R.id.no_login_text);
        logInWithSeedUser(me);
        click(me, R.id.record);
        HistoryActivity screen = next(me);
        // The two rows are a header and course 103, the only seeded server record.
        waitFor(() -> dataRows(list(screen)).size() == 2);
        clickRow(list(screen), 1);
        putPhoneOnWifi();
        // Builds the player from the intent the row tap queued and keeps its controller, so the
        // test can drive its lifecycle.
        ActivityController<PlayerVideoActivity> player = nextController(screen);
        // the player records the course when its detail arrives
        waitFor(() -> localIds().contains("103"));
        player.pause().stop();
        // the server takes the record, dated today, and the phone's copy is cleared
        final String today = new java.text.SimpleDateFormat("yyyy-MM-dd").format(new java.util.Date());
        // Only the first server record is checked: its date must start with today's yyyy-MM-dd.
        waitFor(() -> server.state().historyOf("u1").get(0).playDate.startsWith(today)
                && AppSession.getInstance().getConfig("history_") == null);

        // a token the server no longer knows: the record stays on the phone
        player.restart().resume();
        // With the stub's tokens cleared, the session's token is unknown, so the next sync is
        // refused.
        server.state().tokens.clear();
        player.pause().stop();
        // the app's worker runs its jobs in order: once this one runs, the sync has answered
        final AtomicBoolean done = new AtomicBoolean();
        AppUtils.execute(() -> done.set(true));
        waitFor(() -> done.get());
        // Once done is set, the assert can run directly, because the sync queued by stop ran
        // first.
        assertTrue(localIds().contains("103"));
    }

    @Test
    public void historyOverSeveralDatesPagesToItsEndAndRefreshes() {
        // 22 records: three today, three some days ago, the rest long ago (three date headers)
        List<PlayRecord> records = server.state().historyOf("u1");
        records.clear();
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        long now = System.currentTimeMillis();
        for (int i = 0; i < 22; i++) {
            PlayRecord r = new PlayRecord();
            // i % 8 + 1 cycles the courses: i = 0 gives "101", i = 7 gives "108", and i = 8 gives
            // "101" again.
            r.courseId = "10" + (i % 8 + 1);
            // Records 0–2 are a second apart back from now and 3–5 lie three days back. Records
            // 6–21 share one old day, with minute 59 − i running from 10:53 down to 10:38, so the
            // list is newest first.
            r.playDate = i < 3 ? format.format(new java.util.Date(now - i * 1000L))
                    : i < 6 ? format.format(new java.util.Date(now - 3 * 86400000L - i * 1000L))
                    : String.format("2024-01-01 10:%02d:00", 59 - i);
            records.add(r);
        }
        MeActivity me = openMe(launchToHub());
        click(me, R.id.no_login_text);
        logInWithSeedUser(me);
        click(me, R.id.record);
        final HistoryActivity screen = next(me);
        final ListView list = list(screen);
        // 13 rows are ten records plus the three date headers they fall under.
        waitFor(() -> dataRows(list).size() == 13);
        loadMore(list);
        // 23 rows are twenty records plus the same three headers; the second page lies wholly
        // under the long-ago header.
        waitFor(() -> dataRows(list).size() == 23);
        loadMore(list);
        // 25 rows are all 22 records plus three headers, so the list has reached its end.
        waitFor(() -> dataRows(list).size() == 25);

        // pull to refresh, and scroll the list while the first page loads again: then it shows
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        // Measuring and laying out gives the list a 480×800 size, so the scroll below has rows to
        // move.
        list.layout(0, 0, 480, 800);
        ((IPowerListView) list).startRefresh();
        list.scrollListBy(400);
        // The count is back to 13, so the refreshed first page replaces every loaded page instead
        // of adding to them.
        waitFor(() -> dataRows(list).size() == 13);
    }

    /**
     * Keeps the server's order so that results can be compared with Arrays.asList.
     */
    private static List<String> courseIds(List<PlayRecord> records) {
        List<String> ids = new ArrayList<String>();
        for (PlayRecord r : records) {
            ids.add(r.courseId);
        }
        return ids;
    }
}
