/*
 * Drives the collection screen reached from Me, seeding the u1 entries in server.state() before
 * opening and checking both the list rows and the server's sets afterwards. Video and topic tabs
 * each put a list with the same id under collection_content, so list() finds whichever tab is
 * shown. A delete is a click on a row's holder view. The tests check that a delete in progress
 * refuses a second one, that paging continues from the rows held, that a rejected delete restores
 * the row, and that clear all empties both server and list.
 */
package com.dalritro.ierp.collection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.dalritro.ierp.AppTest;
import com.dalritro.ierp.bean.topic.TopicItem;
import com.dalritro.ierp.me.MeActivity;
import com.dalritro.ierp.player.PlayerVideoActivity;
import com.dalritro.ierp.topic.TopicPlayerVideoActivity;
import com.dalritro.ierp.widget.IPowerListView;
import com.dskhekwds.dskjhewjd.R;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubState.Topic;
import stubserver.StubState.Video;

/** My collections (Me → collection): videos and topics, listed, opened, removed one by one, cleared. */
public class CollectionTest extends AppTest {

    private CollectionActivity open() {
        MeActivity me = openMe(launchToHub());
        return openLoggedIn(me, R.id.collection);
    }

    private ListView list(CollectionActivity screen) {
        // The result depends on the fragment shown, so the waits call this again after a tab
        // switch or reload rather than reusing an older result.
        return (ListView) screen.findViewById(R.id.collection_content).findViewById(R.id.main_listview);
    }

    private void confirmClearAll(CollectionActivity screen) {
        // The right button only opens a confirmation dialog; the clear starts when its confirm
        // view is clicked.
        click(screen, R.id.collection_right_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.frgd_common_alert_tv_sure).performClick();
        ShadowLooper.idleMainLooper();
    }

    /** Twelve video collections (two pages of ten), the newest "加练 4" (904); returns the added videos. */
    private List<Video> twelveVideoCollections() {
        // "10" + i gives ids "101" to "108", valid only while i stays below 10.
        server.state().collectionsOf("u1").clear();
        for (int i = 1; i <= 8; i++) {
            server.state().collectionsOf("u1").add("10" + i);
        }
        List<Video> extra = new ArrayList<Video>();
        Gson gson = new Gson();
        for (int i = 1; i <= 4; i++) {
            // A Gson round trip gives an independent copy of video 101, so changing its id and
            // title leaves the seeded video as it was.
            Video v = gson.fromJson(gson.toJson(server.state().video("101")), Video.class);
            // Ids "901" to "904" are added after the eight seeded ones, which makes "904" the
            // newest.
            v.courseId = "90" + i;
            v.courseTitle = "加练 " + i;
            extra.add(v);
            server.state().collectionsOf("u1").add(v.courseId);
        }
        // The copies join the server's video list so their ids resolve; each test's finally block
        // removes them again.
        server.state().videos.addAll(extra);
        return extra;
    }

    /** Switches to the second segment, 专题, and waits for its rows; returns its list. */
    private ListView topicTab(CollectionActivity screen, int rows) {
        // The tab container's first child holds the segments; index 1 is the topic tab.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) screen.findViewById(R.id.collection_tab)).getChildAt(0);
        tabs.getChildAt(1).performClick();
        ShadowLooper.idleMainLooper();
        // Both checks are needed: until the topic fragment replaces the video one, list() still
        // returns the video list.
        waitFor(() -> screen.getSupportFragmentManager().findFragmentById(R.id.collection_content)
                instanceof TopicCollectionFragment && dataRows(list(screen)).size() == rows);
        return list(screen);
    }

    /** The server forgets the login, so it rejects the app's next requests. */
    private void sessionExpiresOnServer() {
        synchronized (server.state()) {
            // Clearing every token on the server makes later authenticated requests fail.
            server.state().tokens.clear();
        }
    }

    @Test
    public void videoCollectionsListOpenUncollectAndClear() {
        // twelve collections: two pages of ten
        List<Video> extra = twelveVideoCollections();
        try {
            final CollectionActivity screen = open();
            // Twelve collections, first page of ten.
            waitFor(() -> dataRows(list(screen)).size() == 10);
            ListView list = list(screen);
            // newest first
            assertTrue(dataRows(list).get(0).contains("加练 4"));
            assertEquals(View.VISIBLE, screen.rightButton.getVisibility());
            // the load-more footer
            loadMore(list);
            waitFor(() -> dataRows(list(screen)).size() == 12);
            // Newest first puts the first-added id, 101, last: order 904 to 901, then 108 to 101,
            // so index 11 is video 101.
            assertTrue(dataRows(list).get(11).contains("有理数的加法"));

            clickRow(list, 11);
            Intent play = shadowOf(screen).getNextStartedActivity();
            assertEquals(PlayerVideoActivity.class.getName(), play.getComponent().getClassName());
            // videoParam comes from the collected video's data; the row is video 101.
            assertEquals("sx7a01", play.getStringExtra("videoParam"));

            // the delete button a slide shows
            row(list, 0).findViewById(R.id.holder).performClick();
            // The server's set drops 904 before the success toast is awaited.
            waitFor(() -> !server.state().collectionsOf("u1").contains("904"));
            waitFor(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
            // The row leaves the list locally, with no reload: 10 becomes 11 after the earlier
            // load more, then 11 after the delete of one of 12.
            assertEquals(11, dataRows(list).size());

            // Confirms the clear-all dialog; both the server set and the list must end empty.
            confirmClearAll(screen);
            waitFor(() -> server.state().collectionsOf("u1").isEmpty());
            // The right button becomes INVISIBLE, not GONE, once nothing is left.
            waitFor(() -> dataRows(list(screen)).isEmpty() && screen.rightButton.getVisibility() == View.INVISIBLE);
        } finally {
            server.state().videos.removeAll(extra);
        }
    }

    @Test
    public void videoCollectionDeletesRefusedThenNextPageRefreshAndFailedDelete() {
        List<Video> extra = twelveVideoCollections();
        try {
            final CollectionActivity screen = open();
            waitFor(() -> dataRows(list(screen)).size() == 10);
            ListView list = list(screen);

            // a second delete while the first runs is refused and its row stays
            row(list, 0).findViewById(R.id.holder).performClick();
            // The second click comes before the first request finishes, so it is refused with a
            // toast while the first delete continues.
            row(list, 0).findViewById(R.id.holder).performClick();
            assertEquals("正在操作，请稍候!", ShadowToast.getTextOfLatestToast());
            waitFor(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
            // Only 904 was deleted; 903 is now the newest, so row 0 shows it.
            assertFalse(server.state().collectionsOf("u1").contains("904"));
            assertTrue(server.state().collectionsOf("u1").contains("903"));
            assertEquals(9, dataRows(list).size());
            assertTrue(dataRows(list).get(0).contains("加练 3"));

            // the next page follows the rows held: the two left of eleven
            loadMore(list);
            waitFor(() -> dataRows(list(screen)).size() > 9);
            // The server now holds eleven; continuing from the nine rows held yields the two left,
            // 11 in all, with no row repeated or skipped.
            assertEquals(11, dataRows(list).size());

            // a pull to refresh, and a scroll while it reloads; then the first page shows
            ((IPowerListView) list).startRefresh();
            list.scrollListBy(list.getHeight());
            ShadowLooper.idleMainLooper();
            waitFor(() -> dataRows(list(screen)).size() == 10);

            // a delete the server rejects puts its row back
            sessionExpiresOnServer();
            // With the login forgotten, the server rejects this delete.
            row(list, 0).findViewById(R.id.holder).performClick();
            waitFor(() -> "删除失败!".equals(ShadowToast.getTextOfLatestToast()));
            // The row taken out for the delete is restored, so the list is back to ten with 903
            // first.
            assertEquals(10, dataRows(list).size());
            assertTrue(dataRows(list).get(0).contains("加练 3"));
        } finally {
            server.state().videos.removeAll(extra);
        }
    }

    @Test
    public void topicCollectionsListOpenUncollectAndClear() {
        server.state().topicCollectionsOf("u1").clear();
        // Topic 3 is added after topic 1, so it is the newer one and shows as row 0.
        server.state().topicCollectionsOf("u1").add(1);
        server.state().topicCollectionsOf("u1").add(3);
        final CollectionActivity screen = open();
        ListView list = topicTab(screen, 2);
        List<List<String>> rows = dataRows(list);
        assertTrue(rows.get(0).contains("高中物理力学专项"));
        assertTrue(rows.get(1).contains("初中数学同步精讲"));
        // Rows in the collection tab leave out the 立即评价 text.
        assertFalse(rows.get(0).contains("立即评价"));

        // Row 1 is topic 1; the started player gets the topic as data, marked collected with "1".
        clickRow(list, 1);
        Intent topic = shadowOf(screen).getNextStartedActivity();
        assertEquals(TopicPlayerVideoActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals(1, ((TopicItem) topic.getSerializableExtra("data")).getId());
        assertEquals("1", ((TopicItem) topic.getSerializableExtra("data")).getIsCollect());

        // Deleting row 0 removes topic 3 from the server set and leaves one row.
        row(list, 0).findViewById(R.id.holder).performClick();
        waitFor(() -> !server.state().topicCollectionsOf("u1").contains(3));
        assertEquals(1, dataRows(list).size());

        confirmClearAll(screen);
        waitFor(() -> server.state().topicCollectionsOf("u1").isEmpty());
        waitFor(() -> dataRows(list(screen)).isEmpty());
    }

    @Test
    public void topicCollectionDeletesRefusedThenNextPageAndFailedDelete() {
        // twelve: topics 1 and 3 and ten more, 101 (oldest) to 110 (newest)
        Gson gson = new Gson();
        server.state().topicCollectionsOf("u1").clear();
        server.state().topicCollectionsOf("u1").add(1);
        server.state().topicCollectionsOf("u1").add(3);
        for (int i = 1; i <= 10; i++) {
            Topic t = gson.fromJson(gson.toJson(server.state().topic(1)), Topic.class);
            // Ids 101 to 110 come after topics 1 and 3, so 110 is the newest and row 0.
            t.id = 100 + i;
            t.topicalName = "加练专题 " + i;
            server.state().topics.add(t);
            server.state().topicCollectionsOf("u1").add(t.id);
        }
        final CollectionActivity screen = open();
        // The first page holds 110 down to 101.
        ListView list = topicTab(screen, 10);

        // a second delete while the first runs is refused and its row stays
        row(list, 0).findViewById(R.id.holder).performClick();
        row(list, 0).findViewById(R.id.holder).performClick();
        assertEquals("正在操作，请稍候!", ShadowToast.getTextOfLatestToast());
        waitFor(() -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()));
        // Only 110 was deleted; 109 is now row 0.
        assertFalse(server.state().topicCollectionsOf("u1").contains(110));
        assertTrue(server.state().topicCollectionsOf("u1").contains(109));
        assertEquals(9, dataRows(list).size());
        assertTrue(dataRows(list).get(0).contains("加练专题 9"));

        // the next page follows the rows held: the two left of eleven
        loadMore(list);
        waitFor(() -> dataRows(list(screen)).size() > 9);
        assertEquals(11, dataRows(list).size());
        // The order after 101 is 3 then 1, so index 9 is topic 3 and index 10 is topic 1.
        assertTrue(dataRows(list).get(10).contains("初中数学同步精讲"));

        // a delete the server rejects puts its row back
        sessionExpiresOnServer();
        row(list, 0).findViewById(R.id.holder).performClick();
        waitFor(() -> "删除失败!".equals(ShadowToast.getTextOfLatestToast()));
        // No reload came between, so the restored row brings the list back to 11.
        assertEquals(11, dataRows(list).size());
        assertTrue(dataRows(list).get(0).contains("加练专题 9"));
    }

    @Test
    public void collectionsNeedLoginAndShowWhenEmpty() {
        MeActivity me = openMe(launchToHub());
        // Without a login the collection entry starts LoginActivity instead of the collection
        // screen.
        click(me, R.id.collection);
        assertStarted(me, com.dalritro.ierp.me.LoginActivity.class);
        // u1's collections are emptied before logging in, so the screen opens onto an empty list.
        server.state().collectionsOf("u1").clear();
        logInWithSeedUser(me);
        click(me, R.id.collection);
        final CollectionActivity screen = next(me);
        waitFor(() -> "暂时没有收藏记录!".equals(ShadowToast.getTextOfLatestToast()));
        // With no records the list is GONE and the right button INVISIBLE.
        assertEquals(View.GONE, list(screen).getVisibility());
        assertEquals(View.INVISIBLE, screen.rightButton.getVisibility());
    }
}
