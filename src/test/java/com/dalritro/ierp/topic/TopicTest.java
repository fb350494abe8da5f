/*
 * Robolectric tests that drive the topic screens end to end against a local stub server. Each test
 * reaches a screen through the TopicSteps helpers. It then waits with waitFor on row counts or
 * view state and checks both the views and what the server holds in server.state(). Tests that add
 * topics, comments or purchases change data that the app reads back from the same state. Some
 * tests take their additions out again, a few in a finally block, so the seed topics are what the
 * topic list shows.
 */
package com.dalritro.ierp.topic;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dalritro.ierp.IERPActivity;
import com.dalritro.ierp.me.order.OrderActivity;
import com.dalritro.ierp.me.order.TopicOrderFragment;
import com.dalritro.ierp.player.XPlayer;
import com.dskhekwds.dskjhewjd.R;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;
import stubserver.StubState;

/** The topic jobs: browse, the topic player, collect, rate and comment, bought topics, QQ. */
public class TopicTest extends TopicSteps {

    /**
     * Builds a stub topic with empty descriptive texts and one image path. Its name is "专题"
     * followed by the id, so topic 900 is named "专题900", which
     * topicWithoutVideosOpensWithAnEmptyCatalogue reads back as the player title.
     */
    private static StubState.Topic topic(int id, String classify, int price) {
        StubState.Topic t = new StubState.Topic();
        t.id = id;
        t.classifyId = classify;
        t.topicalName = "专题" + id;
        t.topicalDescr = "";
        t.suitObject = "";
        t.studyTarget = "";
        t.pointPrice = price;
        t.relativePath = "/img/topic-1.png";
        return t;
    }

    /** The Me tab, logged in as the seed user. */
    private IERPActivity meTabLoggedIn() {
        // Tapping the no-login text on the Me tab opens the login screen, and logInWithSeedUser
        // signs in there; the tab's activity is returned for the next step.
        IERPActivity ierp = openTab(com.dalritro.ierp.me.MeFragment.class);
        click(ierp, R.id.no_login_text);
        logInWithSeedUser(ierp);
        return ierp;
    }

    /**
     * A comment by the seed user on the given topic, with no score set, that makes the seed user's
     * bought-topic row for that topic read "已评价".
     */
    private static StubState.TopicComment ratedBySeedUser(int topicId) {
        StubState.TopicComment rated = new StubState.TopicComment();
        rated.topicalId = topicId;
        rated.userId = "u1";
        rated.commentContent = "很好";
        rated.displayTime = "2024-03-05 10:00:00";
        return rated;
    }

    // ---- jobs ------------------------------------------------------------------------------

    @Test
    public void browseNarrowsByClassifyAndOrderAndPages() throws Exception {
        // The first load lists the three seed topics in the default order, with "初中数学同步精讲" as the
        // first text of the first row.
        IERPActivity ierp = openTab(TopicFragment.class);
        final ListView list = (ListView) ierp.findViewById(R.id.topic_listview);
        waitFor(rowsAre(list, 3));
        assertEquals("初中数学同步精讲", dataRows(list).get(0).get(0));

        // the classification popup: "专项突破" leaves the physics topic only
        click(ierp, R.id.topic_classify_btn);
        // The classification choices sit in a PopupWindow, taken through the application shadow as
        // the latest one shown. It has three entries, and position 2 narrows the list to one
        // topic.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView classes = (ListView) popup.getContentView().findViewById(R.id.widget_listview);
        assertEquals(3, classes.getAdapter().getCount());
        // No row view is passed, so the list's item-click listener receives only position 2 and id
        // 0.
        classes.performItemClick(null, 2, 0);
        waitFor(rowsAre(list, 1));
        assertEquals("专项突破", ((TextView) ierp.findViewById(R.id.topic_classify_btn)).getText().toString());
        assertTrue(dataRows(list).get(0).contains("高中物理力学专项"));

        // back to all, ordered by price (dearest first)
        click(ierp, R.id.topic_classify_btn);
        ((ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
                .findViewById(R.id.widget_listview)).performItemClick(null, 0, 0);
        // Position 0 restores all three topics first, so the price order is checked over the full
        // list.
        waitFor(rowsAre(list, 3));
        // Filter buttons are found by view tag. "pointPrice" orders dearest first, which puts the
        // physics topic at row 0 and the mathematics topic at row 2.
        ierp.findViewById(R.id.topic_filter).findViewWithTag("pointPrice").performClick();
        // The count alone is already 3 before the reordered response lands, so the wait also
        // checks which topic leads.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rowCount(list) == 3 && dataRows(list).get(0).contains("高中物理力学专项");
            }
        });
        assertTrue(dataRows(list).get(2).contains("初中数学同步精讲"));

        // paging: twelve topics come ten, then two more
        List<StubState.Topic> extra = new ArrayList<StubState.Topic>();
        // Nine more topics make twelve with the three seeds. The first page shows ten, and
        // loadMore fetches the other two: 10 + 2 = 12.
        for (int i = 0; i < 9; i++) {
            extra.add(topic(900 + i, "1", 1));
        }
        server.state().topics.addAll(extra);
        try {
            // The empty tag selects the default order, which reloads the list from its first page
            // with the extra topics included.
            ierp.findViewById(R.id.topic_filter).findViewWithTag("").performClick();
            waitFor(rowsAre(list, 10));
            loadMore(list);
            waitFor(rowsAre(list, 12));
        } finally {
            server.state().topics.removeAll(extra);
        }
    }

    @Test
    public void aQuickSecondFilterShowsItsRowsOnce() throws Exception {
        IERPActivity ierp = openTab(TopicFragment.class);
        final ListView list = (ListView) ierp.findViewById(R.id.topic_listview);
        waitFor(rowsAre(list, 3));
        // newest, then at once dearest: the first query is still out when the second filter is chosen
        ierp.findViewById(R.id.topic_filter).findViewWithTag("createTime").performClick();
        ierp.findViewById(R.id.topic_filter).findViewWithTag("pointPrice").performClick();
        // Three rows can come from either query, so this wait alone proves little.
        waitFor(rowsAre(list, 3));
        // Idles the main looper for 1.5 s, sleeping 20 ms between rounds, so that a late response
        // from the first query has time to land. The count must then still be 3, not the 6 that
        // two appended responses would give. Row 0 must follow the price order of the second
        // filter.
        for (long end = System.currentTimeMillis() + 1500; System.currentTimeMillis() < end; Thread.sleep(20)) {
            ShadowLooper.idleMainLooper();
        }
        assertEquals(3, rowCount(list));
        assertTrue(dataRows(list).get(0).contains("高中物理力学专项"));
    }

    @Test
    public void topicPlayerKeepsTheScreenOnAfterTheUserReturns() throws Exception {
        IERPActivity ierp = openTab(TopicFragment.class);
        ListView list = (ListView) ierp.findViewById(R.id.topic_listview);
        waitFor(rowsAre(list, 3));
        // The row is clicked without openTopic because this test needs the player's
        // ActivityController, not only the activity.
        clickRow(list, 0);
        ActivityController<TopicPlayerVideoActivity> controller = nextController(ierp);
        // the user leaves the app and comes back: the screen is kept on again
        controller.pause().stop();
        // The flag is read from the window attributes after a full stop and restart, so a flag
        // cleared while stopped would have to be set again by resume.
        controller.restart().start().resume();
        assertTrue((controller.get().getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void topicWithoutVideosOpensWithAnEmptyCatalogue() throws Exception {
        // Added before the tab opens, so the first load lists four rows and row 3 is topic 900.
        server.state().topics.add(topic(900, "1", 1));
        IERPActivity ierp = openTab(TopicFragment.class);
        ListView list = (ListView) ierp.findViewById(R.id.topic_listview);
        waitFor(rowsAre(list, 4));
        clickRow(list, 3);
        TopicPlayerVideoActivity player = next(ierp);
        final ListView videos = (ListView) player.findViewById(R.id.topic_video_listview);
        // An empty adapter counts 0 both before and after loading. The wait therefore reads the
        // adapter's private courses field through reflection, and non-null means the catalogue
        // response has been handled.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() throws Exception {
                return field(videos.getAdapter(), "courses") != null;
            }
        });
        assertEquals("专题900", ((TextView) player.findViewById(R.id.topic_player_title)).getText().toString());
        assertEquals(0, videos.getAdapter().getCount());
        // With no video in the catalogue, nothing is handed to the player, and its playUrl field
        // stays null.
        assertEquals(null, field(player.findViewById(R.id.videoView), "playUrl"));
    }

    @Test
    public void topicPlayerPlaysCatalogueAndShowsDetailAndComments() throws Exception {
        // Six extra comments on topic 1 by the seed user, whose displayTime seconds run from 0 to
        // 5. Together with the one comment already there, that makes seven, shown five to a page.
        List<StubState.TopicComment> extra = new ArrayList<StubState.TopicComment>();
        for (int i = 0; i < 6; i++) {
            StubState.TopicComment c = new StubState.TopicComment();
            c.topicalId = 1;
            c.userId = "u1";
            c.commentContent = "评论" + i;
            c.displayTime = "2024-03-05 10:00:0" + i;
            c.score = 6;
            extra.add(c);
        }
        server.state().topicComments.addAll(extra);
        try {
            IERPActivity ierp = openTab(TopicFragment.class);
            TopicPlayerVideoActivity player = openTopicAt(ierp, 0);

            // catalogue: the topic's three videos; the first plays, with the 300 s anonymous preview
            ListView videos = (ListView) player.findViewById(R.id.topic_video_listview);
            assertEquals(3, videos.getAdapter().getCount());
            XPlayer xplayer = (XPlayer) player.findViewById(R.id.videoView);
            assertTrue(String.valueOf(field(xplayer, "playUrl")).endsWith("/media/101.wav"));
            assertEquals(300, field(xplayer, "preVideoLength"));
            // Tapping catalogue row 1 switches the player's playUrl to the second video.
            clickRow(videos, 1);
            assertTrue(String.valueOf(field(xplayer, "playUrl")).endsWith("/media/102.wav"));

            // detail tab
            assertEquals("初中学生", ((TextView) player.findViewById(R.id.topic_player_detail_suit)).getText().toString());
            assertEquals("七、八年级数学重点知识同步讲解。",
                    ((TextView) player.findViewById(R.id.topic_player_detail_describe)).getText().toString());

            // comments tab: five, then the other two
            final ListView comments = (ListView) player.findViewById(R.id.topic_player_comment_listview);
            // Newest first: "评论5" has the latest displayTime and heads page one. After loadMore,
            // row 6 holds the comment that was there before the six.
            waitFor(rowsAre(comments, 5));
            assertTrue(dataRows(comments).get(0).contains("评论5"));
            loadMore(comments);
            waitFor(rowsAre(comments, 7));
            assertTrue(dataRows(comments).get(6).contains("讲解清晰，推荐。"));
        } finally {
            server.state().topicComments.removeAll(extra);
        }
    }

    @Test
    public void collectingAsksForLoginFirst() {
        IERPActivity ierp = openTab(TopicFragment.class);
        final TopicPlayerVideoActivity player = openTopicAt(ierp, 2);
        final int id = player.getTopicItem().getId();
        // Boxing the id selects remove(Object), so the value itself is removed, never an element
        // at index id if the collection is a List. This lets the collect succeed whatever the seed
        // data holds.
        server.state().topicCollectionsOf("u1").remove(Integer.valueOf(id));

        // Logged out, the first tap brings up the login prompt. logInFromPrompt confirms it and
        // logs in, and the second tap does the collect.
        click(player, R.id.topic_player_collection_lay);
        logInFromPrompt(player);
        click(player, R.id.topic_player_collection_lay);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The player's topic item reports "1" once the collect response has been applied.
                return "1".equals(player.getTopicItem().getIsCollect());
            }
        });
        assertEquals("收藏成功", ShadowToast.getTextOfLatestToast());
        assertTrue(server.state().topicCollectionsOf("u1").contains(id));
    }

    @Test
    public void rateAndCommentFromTheTopicButtonReloadsComments() {
        IERPActivity ierp = openTab(TopicFragment.class);
        TopicPlayerVideoActivity player = openTopicAt(ierp, 1);
        final ListView comments = (ListView) player.findViewById(R.id.topic_player_comment_listview);
        final View commentFrame = player.findViewById(R.id.topic_player_comment_framelayout);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The topic at row 1 starts with no comments, so the comment frame shows "暂无内容".
                return texts(commentFrame).contains("暂无内容");
            }
        });
        // Server comment count before any attempt, used to show that rejected commits save
        // nothing.
        final int before = server.state().topicComments.size();

        click(player, R.id.topic_player_buy_btn);
        logInFromPrompt(player);
        // After login, the same button starts the rating screen for a result. Robolectric only
        // records that intent, so the test builds TopicCommentCommitActivity from it.
        click(player, R.id.topic_player_buy_btn);
        Intent intent = shadowOf(player).getNextStartedActivityForResult().intent;
        TopicCommentCommitActivity judge = Robolectric.buildActivity(TopicCommentCommitActivity.class, intent)
                .setup().get();

        // the rules: a rating above 0 and some text
        ((SimpleRatingBar) judge.findViewById(R.id.topic_judge_ratingbar)).setRating(0);
        // A rating of 0 is rejected with its own toast before the text is looked at.
        click(judge, R.id.topic_judge_commit);
        assertEquals("评分不能为0", ShadowToast.getTextOfLatestToast());
        ((SimpleRatingBar) judge.findViewById(R.id.topic_judge_ratingbar)).setRating(4);
        click(judge, R.id.topic_judge_commit);
        // A rating of 4 with empty text gives the other toast, and the server count stays
        // unchanged.
        assertEquals("评分不能为空", ShadowToast.getTextOfLatestToast());
        assertEquals(before, server.state().topicComments.size());

        ((TextView) judge.findViewById(R.id.topic_judge_edit)).setText("很有帮助");
        click(judge, R.id.topic_judge_commit);
        waitUntilFinishing(judge);
        StubState.TopicComment saved = server.state().topicComments.get(server.state().topicComments.size() - 1);
        assertEquals("很有帮助", saved.commentContent);
        // The bar was set to 4 and the stored score is 8, so the saved score is twice the bar
        // value.
        assertEquals(8, saved.score);

        // Robolectric does not deliver results, so the judge's result code and intent are handed
        // to the player by hand. The player must then reload its comments so that the new one
        // heads the list.
        shadowOf(player).receiveResult(intent, shadowOf(judge).getResultCode(), shadowOf(judge).getResultIntent());
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rowCount(comments) > 0 && dataRows(comments).get(0).contains("很有帮助");
            }
        });
        assertFalse(texts(commentFrame).contains("暂无内容"));
        // Takes the new comment out so the server's comment list is as before.
        server.state().topicComments.remove(saved);
    }

    @Test
    public void boughtTopicsListOpenAndRate() {
        // eleven more topics, bought before the seed's one: two pages of ten
        synchronized (server.state()) {
            for (int i = 1; i <= 11; i++) {
                server.state().topics.add(topic(100 + i, "1", 0));
                server.state().userById("u1").boughtTopics.add(0, 100 + i);
            }
            // Topic 101 is rated in advance, so row 1 must read "已评价" from the start.
            server.state().topicComments.add(ratedBySeedUser(101));
        }
        IERPActivity ierp = meTabLoggedIn();
        // Me → my order
        click(ierp, R.id.my_order);
        OrderActivity order = next(ierp);
        final ListView list = (ListView) order.findViewById(R.id.common_listview);
        waitFor(rowsAre(list, 10));
        loadMore(list);
        waitFor(rowsAre(list, 12));
        assertTrue(dataRows(list).get(1).contains("已评价")); // rated before
        // getChildAt counts header views too, so the first data row's view sits at index
        // getHeaderViewsCount(). It shows "小学三年级全科", still unrated.
        View row = list.getChildAt(list.getHeaderViewsCount());
        assertTrue(texts(row).contains("小学三年级全科"));

        // "立即评价" on the row opens the rating screen for that topic; once rated the row says 已评价
        TextView button = (TextView) row.findViewById(R.id.topic_item_purchase_btn);
        assertEquals("立即评价", button.getText().toString());
        button.performClick();
        // The rating screen is started for a result and only recorded, so the next line checks its
        // component and the screen is then built from that intent.
        Intent rate = shadowOf(order).getNextStartedActivityForResult().intent;
        assertEquals(TopicCommentCommitActivity.class.getName(), rate.getComponent().getClassName());
        TopicCommentCommitActivity judge = Robolectric.buildActivity(TopicCommentCommitActivity.class, rate)
                .setup().get();
        ((SimpleRatingBar) judge.findViewById(R.id.topic_judge_ratingbar)).setRating(5);
        ((TextView) judge.findViewById(R.id.topic_judge_edit)).setText("值得买");
        click(judge, R.id.topic_judge_commit);
        waitUntilFinishing(judge);
        shadowOf(order).receiveResult(rate, shadowOf(judge).getResultCode(), shadowOf(judge).getResultIntent());
        ShadowLooper.idleMainLooper();
        // The row view is looked up again after the result and a looper pass, rather than reusing
        // the earlier reference.
        button = (TextView) list.getChildAt(list.getHeaderViewsCount()).findViewById(R.id.topic_item_purchase_btn);
        assertEquals("已评价", button.getText().toString());
        assertTrue(button.isShown());

        // a row opens the topic
        clickRow(list, 0);
        // openTopic waits until the player's catalogue has rows before the title is read.
        TopicPlayerVideoActivity player = openTopic(order);
        assertEquals("小学三年级全科", ((TextView) player.findViewById(R.id.topic_player_title)).getText().toString());
    }

    @Test
    public void boughtTopicsRetryAfterAFailedLoadAndStayOneListWhenRecreated() {
        IERPActivity ierp = meTabLoggedIn();
        // the server is out of reach while the list loads, then back on the same port
        StubServer down = server;
        // The server stops after login, so the order list's first load fails and the retry layout
        // appears.
        down.stop();
        click(ierp, R.id.my_order);
        ActivityController<OrderActivity> controller = nextController(ierp);
        final OrderActivity order = controller.get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return order.findViewById(R.id.common_retry_layout_text) != null;
            }
        });
        // A new stub server on the old port, parsed from after the URL's last colon: a URL ending
        // in ":8080" gives 8080. The login tokens are copied in so the token the app holds is
        // known to the new server too.
        server = StubServer.start(Integer.parseInt(down.url().substring(down.url().lastIndexOf(':') + 1)));
        synchronized (server.state()) {
            server.state().tokens.putAll(down.state().tokens);
        }
        ((View) order.findViewById(R.id.common_retry_layout_text).getParent()).performClick();
        waitFor(rowsAre((ListView) order.findViewById(R.id.common_listview), 1));
        // Once the list loads, the retry layout is gone from the view tree.
        assertEquals(null, order.findViewById(R.id.common_retry_layout_text));

        // recreated, as on a rotation: the one list comes back
        controller.recreate();
        // Counts TopicOrderFragment instances after recreation. A fragment restored by the manager
        // plus another added anew would give 2.
        int lists = 0;
        for (Fragment f : controller.get().getSupportFragmentManager().getFragments()) {
            if (f instanceof TopicOrderFragment) lists++;
        }
        assertEquals(1, lists);
    }

    @Test
    public void consultWithoutQqSaysSo() {
        IERPActivity ierp = openTab(TopicFragment.class);
        TopicPlayerVideoActivity player = openTopicAt(ierp, 0);
        // With checkActivities on, starting an activity that no installed app resolves throws, as
        // with no QQ present, so the consult tap ends in the toast.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        click(player, R.id.topic_player_consult);
        assertEquals("无法启动QQ", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void boughtTopicRowReusedForARatedTopicOpensNoRating() {
        synchronized (server.state()) {
            server.state().topics.add(topic(101, "1", 0));
            server.state().userById("u1").boughtTopics.add(101);
            server.state().topicComments.add(ratedBySeedUser(101));
        }
        IERPActivity ierp = meTabLoggedIn();
        click(ierp, R.id.my_order);
        OrderActivity order = next(ierp);
        ListView list = (ListView) order.findViewById(R.id.common_listview);
        waitFor(rowsAre(list, 2));
        // Which row is unrated is read from its text: 0 if row 0 says "立即评价", otherwise 1.
        int unrated = dataRows(list).get(0).contains("立即评价") ? 0 : 1;
        // the list scrolls and hands the unrated topic's row to the rated one: tapping 已评价 opens nothing
        int first = list.getHeaderViewsCount();
        // The unrated row's view is made first and passed as convertView for the rated row. first
        // + unrated is the unrated position and first + 1 - unrated the rated one. For example,
        // with unrated 0 and no header, row 0's view is reused for row 1.
        View reused = list.getAdapter().getView(first + 1 - unrated,
                list.getAdapter().getView(first + unrated, null, list), list);
        TextView button = (TextView) reused.findViewById(R.id.topic_item_purchase_btn);
        assertEquals("已评价", button.getText().toString());
        // Drains every activity started so far, so that the check after the tap sees only what the
        // tap starts.
        while (shadowOf(order).getNextStartedActivity() != null) { // permission requests so far
        }
        button.performClick();
        // Nothing is started, so the reused view keeps no rating action from the unrated row.
        assertEquals(null, shadowOf(order).getNextStartedActivity());
    }
}
