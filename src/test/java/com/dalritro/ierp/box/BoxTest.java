/*
 * Drives the box screens end to end from the hub against the test server in server. Each test
 * seeds extra rows into server.state() lists, clicks through to a screen, and waits on polling
 * conditions for asynchronous loads. It then asserts on list rows, started intents, WebView URLs,
 * the share popup and MediaPlayer shadows. The private helpers turn pagers, the tab strip and
 * banners into views, and turn expectations into Callable conditions for waitFor. Changes to
 * server.state() in this class happen inside synchronized blocks on that object.
 */
package com.dalritro.ierp.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dalritro.ierp.AppTest;
import com.dalritro.ierp.MainFunctionActivity;
import com.dalritro.ierp.box.article.ArticleActivity;
import com.dalritro.ierp.box.article.ArticleDetailActivity;
import com.dalritro.ierp.box.article.ArticleSearchActivity;
import com.dalritro.ierp.box.crazeenglish.CrazyEnglishActivity;
import com.dalritro.ierp.box.crazeenglish.CrazyEnglishAudioActivity;
import com.dalritro.ierp.box.event.EventsActivity;
import com.dskhekwds.dskjhewjd.R;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppSession;

/** The box: articles, exam news, and Crazy English, reached from the hub. */
public class BoxTest extends AppTest {

    /** Adds count copies of the template to the server list (fresh ids and titles "prefix n"). */
    private void addRows(final List<JsonObject> list, JsonObject template, String prefix, int count) {
        // Copies are built first and appended with one addAll, so the shared list changes in a
        // single step under the lock.
        final List<JsonObject> added = new ArrayList<JsonObject>();
        // The lock on server.state() is held for the whole change, so nothing else synchronized on
        // it sees a partly filled list.
        synchronized (server.state()) {
            for (int i = 0; i < count; i++) {
                // deepCopy leaves the template row untouched; with count 10 the copies get ids
                // "900" to "909" and titles "prefix 0" to "prefix 9", and rows without an id field
                // get none.
                JsonObject o = template.deepCopy();
                if (o.has("id")) {
                    o.addProperty("id", String.valueOf(900 + i));
                }
                o.addProperty("title", prefix + " " + i);
                added.add(o);
            }
            list.addAll(added);
        }
    }

    private static ListView listOf(ViewPager pager, int position) {
        // The fragment's view must already exist: if getView returns null, the findViewById call
        // throws.
        Fragment f = ((FragmentStatePagerAdapter) pager.getAdapter()).getItem(position);
        return (ListView) f.getView().findViewById(R.id.article_listview);
    }

    /** The rows of the list's own adapter (headers and footers left out). */
    private static int rowCount(ListView list) {
        // The cast holds only while the list wraps its adapter in HeaderViewListAdapter, which a
        // ListView does when it has headers or footers; the count excludes them.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    /**
     * The tab layout's first child holds one view per tab; idling the main looper lets the switch
     * run before the caller asserts.
     */
    private static void clickTab(View tabLayout, int index) {
        ((ViewGroup) ((ViewGroup) tabLayout).getChildAt(0)).getChildAt(index).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Callable<Boolean> rowsAre(final ListView list, final int count) {
        // True once the wrapped adapter holds exactly count rows; waitFor polls it until then.
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rowCount(list) == count;
            }
        };
    }

    private static String fetch(String url) throws Exception {
        // Plain GET on the given URL; a non-success status makes getInputStream throw, which fails
        // the calling test.
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = c.getInputStream();
        try {
            // The \A delimiter matches only at the start of input, so next() returns the whole
            // body as one token; an empty body would throw NoSuchElementException instead.
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }

    @Test
    public void articlesByLevelPagedSearchedReadAndShared() throws Exception {
        // The copies inherit every field of the first article except id and title, so they land in
        // the same primary list.
        addRows(server.state().articles, server.state().articles.get(0), "晨读", 10);
        MainFunctionActivity hub = launchToHub();
        click(hub, R.id.main_func_tool_lay);
        BoxActivity box = next(hub);
        click(box, R.id.box_article);
        ArticleActivity articles = next(box);
        ViewPager pager = (ViewPager) articles.findViewById(R.id.article_viewpager);

        // primary: two seed rows and ten more, ten to a page
        ListView primary = listOf(pager, 0);
        waitFor(rowsAre(primary, 10));
        assertTrue(texts(primary).contains("小蝌蚪找妈妈"));
        // The first page holds ten rows; load more brings the two left, giving 12.
        loadMore(primary);
        waitFor(rowsAre(primary, 12));

        // junior high, its own list
        clickTab(articles.findViewById(R.id.article_bar), 1);
        assertEquals(1, pager.getCurrentItem());
        ListView junior = listOf(pager, 1);
        // The junior list gets no added copies, so it holds only its seeded row.
        waitFor(rowsAre(junior, 1));
        assertTrue(texts(junior).contains("背影"));

        // search
        articles.rightBtn.performClick();
        ArticleSearchActivity search = next(articles);
        ((EditText) search.findViewById(R.id.article_search_edit)).setText(" 四季 ");
        click(search, R.id.article_search_btn);
        ListView found = (ListView) search.findViewById(R.id.article_listview);
        waitFor(rowsAre(found, 1));
        assertTrue(texts(found).contains("四季的歌"));

        // a row opens its page from the server
        clickRow(found, 0);
        ArticleDetailActivity detail = next(search);
        String url = shadowOf((WebView) detail.findViewById(R.id.article_detail_webview)).getLastLoadedUrl();
        assertEquals(server.url() + "/enjoyreading/appEnjoyReadingDetail.view?id=2", url);
        // Fetching the same URL checks that the server actually serves a page with the expected
        // content.
        assertTrue(fetch(url).contains("春天来了"));

        // share: the popup lists an installed share target, which gets the link
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        // The shadow package manager knows no activities by default; registering one with an
        // ACTION_SEND filter for any type makes it the only share target.
        shadowOf(detail.getPackageManager()).addActivityIfNotPresent(qq);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(detail.getPackageManager()).addIntentFilterForActivity(qq, filter);
        detail.rightBtn.performClick();
        // The share button opens a PopupWindow, which Robolectric records as the latest one.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        GridView targets = (GridView) popup.getContentView().findViewById(R.id.shared_girdview);
        assertEquals(1, targets.getAdapter().getCount());
        // performItemClick needs a view, so a fresh one is taken from the adapter at position 0.
        targets.performItemClick(targets.getAdapter().getView(0, null, targets), 0, 0);
        Intent sent = shadowOf(detail).getNextStartedActivity();
        assertEquals(qq, sent.getComponent());
        // The target gets the detail URL as its EXTRA_TEXT.
        assertEquals(url, sent.getStringExtra(Intent.EXTRA_TEXT));
    }
    @Test
    public void examNewsTabsBannersPagedListOpenPages() {
        // Nine copies join the first tag's list; the removal below happens after they are appended
        // at the end, so index 2 is still a seeded row.
        addRows(server.state().news, server.state().news.get(0), "中考快讯", 9);
        JsonObject gaokao;
        synchronized (server.state()) {
            gaokao = server.state().news.remove(2); // the second tag's only news
        }
        MainFunctionActivity hub = launchToHub();
        click(hub, R.id.main_func_tool_lay);
        BoxActivity box = next(hub);
        click(box, R.id.box_events);
        final EventsActivity events = next(box);
        final ViewPager pager = (ViewPager) events.findViewById(R.id.events_viewpager);
        // Tags load asynchronously and the pager only gets an adapter once they arrive, so
        // counting pages before this wait would hit a null adapter.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return pager.getAdapter() != null;
            }
        });
        assertEquals(2, pager.getAdapter().getCount());
        assertTrue(texts(events.findViewById(R.id.events_bar)).containsAll(Arrays.asList("中考", "高考")));

        // the first tag: a paged list and its banner
        ListView first = listOf(pager, 0);
        waitFor(rowsAre(first, 10));
        // Ten rows on the first page, then load more adds the last one, 11 in all.
        loadMore(first);
        waitFor(rowsAre(first, 11));
        // The banner appears only after its own request completes, hence a separate wait.
        ViewPager banner = bannerPager(first);
        waitFor(bannerShown(banner));
        // A banner tap opens news id 1 with its detail URL in the WEB extra.
        banner.getChildAt(0).performClick();
        assertEquals(server.url() + "/examnews/examNewsDetail.view?id=1",
                shadowOf(events).getNextStartedActivity().getStringExtra("WEB"));
        // Row 1 of the list is news id 2, the seeded row carrying share_title.
        clickRow(first, 1);
        Intent row = shadowOf(events).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), row.getComponent().getClassName());
        assertEquals(server.url() + "/examnews/examNewsDetail.view?id=2", row.getStringExtra("WEB"));
        assertEquals("中考体育项目调整", row.getStringExtra("share_title"));

        // the second tag has its own list and banner; with no news yet, a tap on the empty view loads it again
        clickTab(events.findViewById(R.id.events_bar), 1);
        ListView second = listOf(pager, 1);
        // The list's parent holds the list and, as child 1, the empty view clicked below.
        final ViewGroup frame = (ViewGroup) second.getParent();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(frame).contains("暂无内容");
            }
        });
        // The removed row goes back on the server before the tap, so the reload has data to show.
        synchronized (server.state()) {
            server.state().news.add(gaokao);
        }
        frame.getChildAt(1).performClick();
        waitFor(rowsAre(second, 1));
        // The empty-view text disappears once rows arrive.
        assertFalse(texts(frame).contains("暂无内容"));
        assertTrue(texts(second).contains("高考报名须知"));
        waitFor(bannerShown(bannerPager(second)));
        bannerPager(second).getChildAt(0).performClick();
        assertEquals(server.url() + "/examnews/examNewsDetail.view?id=3",
                shadowOf(events).getNextStartedActivity().getStringExtra("WEB"));
    }

    private static ViewPager bannerPager(ListView list) {
        // The banner is looked up inside the list, so it sits in a list header; its first child is
        // the pager.
        return (ViewPager) ((ViewGroup) list.findViewById(R.id.banner)).getChildAt(0);
    }

    private static Callable<Boolean> bannerShown(final ViewPager banner) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Ready when the adapter has one page and that page is attached as a child, which
                // getChildAt(0).performClick needs.
                return banner.getAdapter() != null && banner.getAdapter().getCount() == 1 && banner.getChildCount() == 1;
            }
        };
    }

    @Test
    public void crazyEnglishAlbumsPagedThenAudioPlayPauseSeekNext() {
        addRows(server.state().albums, server.state().albums.get(0), "小学专辑", 10);
        String media = server.url() + "/files/media/album1-";
        // ShadowMediaPlayer plays only data sources registered with addMediaInfo; MediaInfo(2000,
        // 0) means a 2000 ms duration and no preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media + "1.wav"), new ShadowMediaPlayer.MediaInfo(2000, 0));
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media + "2.wav"), new ShadowMediaPlayer.MediaInfo(2000, 0));
        MainFunctionActivity hub = launchToHub();
        click(hub, R.id.main_func_crazyenglish_lay);
        CrazyEnglishActivity crazy = next(hub);
        ViewPager pager = (ViewPager) crazy.findViewById(R.id.article_viewpager);

        // eleven primary albums, two to a row, ten to a page
        ListView albums = listOf(pager, 0);
        // Ten albums at two per row make five rows; after load more eleven albums need six, the
        // last holding one.
        waitFor(rowsAre(albums, 5));
        loadMore(albums);
        waitFor(rowsAre(albums, 6));
        // Position getHeaderViewsCount() skips the header rows; a freshly inflated row is used,
        // and its click still reaches the screen.
        View firstRow = albums.getAdapter().getView(albums.getHeaderViewsCount(), null, albums);
        assertEquals("疯狂英语小学版", ((TextView) firstRow.findViewById(R.id.album_item_title01)).getText().toString());
        firstRow.findViewById(R.id.album_item_lay01).performClick();
        CrazyEnglishAudioActivity audio = next(crazy);
        assertTrue(texts(audio.getWindow().getDecorView()).contains("2024年第1期"));
        final ListView list = (ListView) audio.findViewById(R.id.crazy_english_audio_listview);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return list.getAdapter().getCount() == 2;
            }
        });
        assertTrue(texts(list).containsAll(Arrays.asList("Unit 1 Hello", "Unit 2 Colours")));

        // play starts the first audio; tapping again pauses and resumes
        click(audio, R.id.crazy_english_audio_bottom_btn);
        // Idling runs the posted prepare and start callbacks before the player is inspected.
        ShadowLooper.idleMainLooper();
        // The activity keeps its player in a private field, read by reflection.
        MediaPlayer player = ReflectionHelpers.getField(audio, "mediaPlayer");
        assertEquals(DataSource.toDataSource(media + "1.wav"), shadowOf(player).getDataSource());
        assertTrue(player.isPlaying());
        SeekBar seek = (SeekBar) audio.findViewById(R.id.crazy_english_audio_bottom_seekbar);
        assertEquals(View.VISIBLE, seek.getVisibility());
        // The seek bar counts seconds: a 2000 ms duration gives a maximum of 2.
        assertEquals(2, seek.getMax());
        // The same button toggles: a second tap pauses, a third resumes.
        click(audio, R.id.crazy_english_audio_bottom_btn);
        assertFalse(player.isPlaying());
        click(audio, R.id.crazy_english_audio_bottom_btn);
        assertTrue(player.isPlaying());

        // dragging the seek bar to 1 s seeks the player there
        audio.onStartTrackingTouch(seek);
        seek.setProgress(1);
        audio.onStopTrackingTouch(seek);
        ShadowLooper.idleMainLooper();
        // Progress 1 on the seconds scale seeks to 1000 ms.
        assertEquals(1000, player.getCurrentPosition());

        // the next row plays its own audio in a new player
        clickRow(list, 1);
        ShadowLooper.idleMainLooper();
        MediaPlayer nextPlayer = ReflectionHelpers.getField(audio, "mediaPlayer");
        assertEquals(DataSource.toDataSource(media + "2.wav"), shadowOf(nextPlayer).getDataSource());
        assertTrue(nextPlayer.isPlaying());
        // The old player is in END, the state ShadowMediaPlayer enters after release().
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }

    @Test
    public void crazyEnglishAudioPlayTappedWhilePreparingThenSeekAfterError() {
        String media = server.url() + "/files/media/album1-1.wav";
        // prepares in 1 s, fails 1.5 s into playback
        ShadowMediaPlayer.MediaInfo info = new ShadowMediaPlayer.MediaInfo(2000, 1000);
        // The error is scheduled at 1500 ms of playback position, not of wall time.
        info.scheduleErrorAtOffset(1500, MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(media), info);
        // a call in the wrong state puts the player in its error state, as on a phone
        ShadowMediaPlayer.setCreateListener((mp, shadow) ->
                shadow.setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.EMULATE));
        MainFunctionActivity hub = launchToHub();
        click(hub, R.id.main_func_crazyenglish_lay);
        CrazyEnglishActivity crazy = next(hub);
        ListView albums = listOf((ViewPager) crazy.findViewById(R.id.article_viewpager), 0);
        waitFor(rowsAre(albums, 1));
        albums.getAdapter().getView(albums.getHeaderViewsCount(), null, albums)
                .findViewById(R.id.album_item_lay01).performClick();
        CrazyEnglishAudioActivity audio = next(crazy);
        final ListView list = (ListView) audio.findViewById(R.id.crazy_english_audio_listview);
        waitFor(() -> list.getAdapter().getCount() == 2);

        // play tapped while the chosen audio prepares: it plays once prepared
        clickRow(list, 0);
        click(audio, R.id.crazy_english_audio_bottom_btn);
        // 1200 ms passes the 1000 ms preparation, so the queued play has started, and only 200 ms
        // of playback has passed, short of the error.
        ShadowLooper.idleMainLooper(1200, TimeUnit.MILLISECONDS);
        MediaPlayer player = ReflectionHelpers.getField(audio, "mediaPlayer");
        assertTrue(player.isPlaying());

        // the error releases the player; a drag of the seek bar, still shown, does no harm
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        // After the error the activity clears its mediaPlayer field.
        assertNull(ReflectionHelpers.getField(audio, "mediaPlayer"));
        SeekBar seek = (SeekBar) audio.findViewById(R.id.crazy_english_audio_bottom_seekbar);
        assertEquals(View.VISIBLE, seek.getVisibility());
        audio.onStartTrackingTouch(seek);
        seek.setProgress(1);
        audio.onStopTrackingTouch(seek);
        ShadowLooper.idleMainLooper();
        // The seek ran with no player, and the screen still stays open.
        assertFalse(audio.isFinishing());
    }

    @Test
    public void unreachableServerAndEmptySearch() throws Exception {
        MainFunctionActivity hub = launchToHub();
        // an article search that matches nothing shows the empty view
        click(hub, R.id.main_func_tool_lay);
        BoxActivity box = next(hub);
        click(box, R.id.box_article);
        ArticleActivity articles = next(box);
        articles.rightBtn.performClick();
        final ArticleSearchActivity search = next(articles);
        ((EditText) search.findViewById(R.id.article_search_edit)).setText("没有这篇");
        click(search, R.id.article_search_btn);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return texts(search.findViewById(R.id.article_framelayout)).contains("暂无内容");
            }
        });

        // with the crazy English albums shown, the server goes away
        click(hub, R.id.main_func_crazyenglish_lay);
        CrazyEnglishActivity crazy = next(hub);
        ListView albums = listOf((ViewPager) crazy.findViewById(R.id.article_viewpager), 0);
        waitFor(rowsAre(albums, 1));
        // Binding port 0 takes a free port; closing it leaves a port nothing listens on, so
        // connections there are refused.
        ServerSocket socket = new ServerSocket(0);
        int deadPort = socket.getLocalPort();
        socket.close();
        // commit writes the preference synchronously; loads started after this use the closed
        // port, while the albums already shown keep their rows.
        AppSession.getPreferences(hub).edit().putString("server_url", "http://127.0.0.1:" + deadPort).commit();

        // exam news: the tags fail and the retry view shows
        click(box, R.id.box_events);
        final EventsActivity events = next(box);
        waitFor(retryShown(events));

        // an album's audio list fails the same way
        View firstRow = albums.getAdapter().getView(albums.getHeaderViewsCount(), null, albums);
        firstRow.findViewById(R.id.album_item_lay01).performClick();
        CrazyEnglishAudioActivity audio = next(crazy);
        waitFor(retryShown(audio));

        // a new albums screen tells the user the load failed
        click(hub, R.id.main_func_crazyenglish_lay);
        // A fresh albums screen has nothing cached, so its failed load shows a toast instead of a
        // retry view.
        next(hub);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "获取数据失败".equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static Callable<Boolean> retryShown(final Activity activity) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // isShown is true only if the view and all its ancestors are visible and attached,
                // so a hidden retry layout does not count.
                View retry = activity.findViewById(R.id.common_retry_layout_text);
                return retry != null && retry.isShown();
            }
        };
    }
}
