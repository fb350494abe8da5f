package com.dalritro.ierp.box;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.MediaPlayer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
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
import com.dalritro.ierp.frame.BaseChildActivity;
import com.dskhekwds.dskjhewjd.R;
import com.google.gson.JsonObject;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppSession;
import unnamed.AppUtils;

/** The box: articles, exam news, and Crazy English, reached from the hub. */
public class BoxTest extends AppTest {

    /** Seed rows a test adds to the server's lists, removed again afterwards. */
    private final List<Runnable> undo = new ArrayList<Runnable>();

    @After
    public void restoreServer() {
        synchronized (server.state()) {
            for (Runnable r : undo) {
                r.run();
            }
        }
    }

    private MainFunctionActivity hub() {
        AppSession.putPreference(RuntimeEnvironment.getApplication(), "init_version",
                AppUtils.getPackageInfo2(RuntimeEnvironment.getApplication()).versionCode);
        return (MainFunctionActivity) launch();
    }

    /** Adds count copies of the template to the server list (fresh ids and titles "prefix n"). */
    private void addRows(final List<JsonObject> list, JsonObject template, String prefix, int count) {
        final List<JsonObject> added = new ArrayList<JsonObject>();
        synchronized (server.state()) {
            for (int i = 0; i < count; i++) {
                JsonObject o = template.deepCopy();
                if (o.has("id")) {
                    o.addProperty("id", String.valueOf(900 + i));
                }
                o.addProperty("title", prefix + " " + i);
                added.add(o);
            }
            list.addAll(added);
        }
        undo.add(new Runnable() {
            @Override
            public void run() {
                list.removeAll(added);
            }
        });
    }

    private static ListView listOf(ViewPager pager, int position) {
        Fragment f = ((android.support.v4.app.FragmentStatePagerAdapter) pager.getAdapter()).getItem(position);
        return (ListView) f.getView().findViewById(R.id.article_listview);
    }

    /** The rows of the list's own adapter (headers and footers left out). */
    private static int rows(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static void clickRow(ListView list, int row) {
        int position = list.getHeaderViewsCount() + row;
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
        ShadowLooper.idleMainLooper();
    }

    /** Taps the list's load-more footer. */
    private static void loadMore(ListView list) {
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        adapter.getView(adapter.getCount() - 1, null, list).performClick();
    }

    private static void clickTab(View tabLayout, int index) {
        ((ViewGroup) ((ViewGroup) tabLayout).getChildAt(0)).getChildAt(index).performClick();
        ShadowLooper.idleMainLooper();
    }

    private static Callable<Boolean> rowsAre(final ListView list, final int count) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return rows(list) == count;
            }
        };
    }

    private static String fetch(String url) throws Exception {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        InputStream in = c.getInputStream();
        try {
            return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
        } finally {
            in.close();
        }
    }

    @Test
    public void articlesByLevelPagedSearchedReadAndShared() throws Exception {
        addRows(server.state().articles, server.state().articles.get(0), "晨读", 10);
        MainFunctionActivity hub = hub();
        click(hub, R.id.main_func_tool_lay);
        BoxActivity box = next(hub);
        click(box, R.id.box_article);
        ArticleActivity articles = next(box);
        ViewPager pager = (ViewPager) articles.findViewById(R.id.article_viewpager);

        // primary: two seed rows and ten more, ten to a page
        ListView primary = listOf(pager, 0);
        waitFor(rowsAre(primary, 10));
        assertTrue(texts(primary).contains("小蝌蚪找妈妈"));
        loadMore(primary);
        waitFor(rowsAre(primary, 12));

        // junior high, its own list
        clickTab(articles.findViewById(R.id.article_bar), 1);
        assertEquals(1, pager.getCurrentItem());
        ListView junior = listOf(pager, 1);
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
        assertTrue(fetch(url).contains("春天来了"));

        // share: the popup lists an installed share target, which gets the link
        ComponentName qq = new ComponentName("com.tencent.mobileqq", "com.tencent.mobileqq.activity.JumpActivity");
        shadowOf(detail.getPackageManager()).addActivityIfNotPresent(qq);
        IntentFilter filter = new IntentFilter(Intent.ACTION_SEND);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataType("*/*");
        shadowOf(detail.getPackageManager()).addIntentFilterForActivity(qq, filter);
        detail.rightBtn.performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        android.widget.GridView targets = (android.widget.GridView) popup.getContentView().findViewById(R.id.shared_girdview);
        assertEquals(1, targets.getAdapter().getCount());
        targets.performItemClick(targets.getAdapter().getView(0, null, targets), 0, 0);
        Intent sent = shadowOf(detail).getNextStartedActivity();
        assertEquals(qq, sent.getComponent());
        assertEquals(url, sent.getStringExtra(Intent.EXTRA_TEXT));
    }
}
