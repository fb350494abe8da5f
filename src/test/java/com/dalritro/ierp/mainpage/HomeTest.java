/*
 * Checks the home tab of the tabbed screen against the stub server. Lessons and banners fill from
 * the server, and the home content and activity image are cached in the default SharedPreferences.
 * A later start with an unreachable server_url then shows that cache and the activity image.
 * Banner taps must open the web page with the user's values appended, or the player with the
 * lesson key. Destroying the screen must end its banner auto-scroll thread, found by scanning
 * every live thread's stack for ADScrollImageView frames.
 */
package com.dalritro.ierp.mainpage;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.support.v4.view.ViewPager;
import android.widget.ImageView;

import com.dalritro.ierp.IERPActivity;
import com.dalritro.ierp.bean.MainPageAd;
import com.dalritro.ierp.frame.BaseChildWebActivity;
import com.dalritro.ierp.player.PlayerVideoActivity;
import com.dalritro.ierp.widget.ADScrollImageView;
import com.dskhekwds.dskjhewjd.R;
import com.google.gson.JsonObject;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.junit.Test;
import org.robolectric.android.controller.ActivityController;

import unnamed.AppSession;


public class HomeTest extends VideoAppTest {

    private static List<String> home(IERPActivity tabs) {
        // Lays the window out first so that the list has made its rows before their texts are
        // read.
        laidOut(tabs);
        return rows((android.widget.ListView) tabs.findViewById(R.id.main_gridview));
    }

    @Test
    public void homeFillsFromServerAndIsCachedForNextStart() {
        // Changes the stub's state under its own monitor, as the other helpers that change it do.
        synchronized (server.state()) {
            JsonObject act = new JsonObject();
            act.addProperty("imgUrl", "/img/activity-1.png");
            server.state().activityImages.add(act);
        }
        IERPActivity tabs = tabs();
        waitFor(() -> home(tabs).contains("初中") && home(tabs).contains("有理数的加法"));
        assertTrue(home(tabs).contains("两位数乘一位数")); // the fifth of five recommended lessons
        // the pull-to-refresh header takes no room until it is pulled: the content starts at the top
        android.widget.ListView list = (android.widget.ListView) tabs.findViewById(R.id.main_gridview);
        // Position 1 is the first content row after the refresh header at position 0, and
        // getChildAt counts from the first visible position. With position 0 first, child 1 is
        // read; a top no lower than one divider means the header takes no room.
        assertTrue(list.getChildAt(1 - list.getFirstVisiblePosition()).getTop() <= list.getDividerHeight());
        ViewPager pager = (ViewPager) tabs.findViewById(R.id.viewPager);
        assertEquals(2, pager.getAdapter().getCount());
        waitFor(() -> pager.getCurrentItem() == 1); // the banner scrolls by itself every 5 s
        // the activity image is only cached now; it shows on the next start
        assertNull(tabs.findViewById(R.id.main_splash_image));
        // The home waits until the activity-image cache key is written, which is what lets the
        // next start show the image.
        waitFor(() -> PreferenceManager.getDefaultSharedPreferences(tabs).getString("act_cache", null) != null);

        // next start, server unreachable: the home shows the cache and the single activity image
        PreferenceManager.getDefaultSharedPreferences(tabs).edit().putString("server_url", "http://127.0.0.1:1").commit();
        // The address was committed synchronously above, so this start reads it and its requests
        // fail.
        IERPActivity again = tabs();
        waitFor(() -> home(again).contains("初中") && home(again).contains("有理数的加法"));
        assertEquals(2, ((ViewPager) again.findViewById(R.id.viewPager)).getAdapter().getCount());
        assertNotNull(again.findViewById(R.id.main_splash_image));
    }

    @Test
    public void bannerLinksOpenWebWithUserAndPlayerWithKey() {
        IERPActivity tabs = tabs();
        login();
        waitFor(() -> find(tabs.findViewById(R.id.scroll_image), ImageView.class, MainPageAd.class).size() == 2);
        List<ImageView> pages = find(tabs.findViewById(R.id.scroll_image), ImageView.class, MainPageAd.class);

        // Sorting by image URL fixes which page is the web link and which is the player, whatever
        // order the views are in.
        java.util.Collections.sort(pages, (a, b) -> ((MainPageAd) a.getTag()).getImgUrl().compareTo(((MainPageAd) b.getTag()).getImgUrl()));
        pages.get(0).performClick();
        Intent web = shadowOf(tabs).getNextStartedActivity();
        assertEquals(BaseChildWebActivity.class.getName(), web.getComponent().getClassName());
        String token = AppSession.getInstance().getUser().getToken();
        String url = web.getStringExtra("url");
        // the link carries ?redirect=web already: the user's values follow with &, encoded
        assertEquals(((MainPageAd) pages.get(0).getTag()).getLinkUrl() + "&realname="
                + Uri.encode(AppSession.getInstance().getUser().getRealname()) + "&contact=13800138000&token=" + token, url);

        pages.get(1).performClick();
        Intent play = shadowOf(tabs).getNextStartedActivity();
        assertEquals(PlayerVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("sx7a01", play.getStringExtra("videoParam"));
    }

    /** The banners' auto-scroll threads running now. */
    private static Set<Thread> bannerThreads() {
        // A prefix match on the class name also catches frames of its nested classes, such as
        // ADScrollImageView$1.
        return threadsIn(ADScrollImageView.class.getName());
    }

    @Test
    public void closingTheHomeStopsItsBannerThread() {
        // Threads already running from earlier screens are recorded here and removed from every
        // later set.
        Set<Thread> before = bannerThreads();
        Activity hub = launchToHub();
        click(hub, R.id.main_func_video_lay);
        ActivityController<IERPActivity> tabs = nextController(hub);
        Set<Thread> mine = new HashSet<Thread>();
        waitFor(() -> {
            // Gathers threads across polls, minus the earlier ones, until a new banner thread
            // appears; exactly one is expected.
            mine.addAll(bannerThreads());
            mine.removeAll(before);
            return !mine.isEmpty();
        });
        assertEquals(1, mine.size());
        // Destroying the screen must let the thread finish, and waitFor polls until isAlive is
        // false.
        tabs.pause().stop().destroy();
        Thread thread = mine.iterator().next();
        waitFor(() -> !thread.isAlive());
    }
}
