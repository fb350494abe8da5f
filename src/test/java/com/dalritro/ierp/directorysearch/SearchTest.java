/*
 * Robolectric tests of video search: keyword search with its saved history, and browsing a
 * category tree that opens from the main tab. Both tests add extra videos to the stub server and
 * remove them in a finally block, so other tests see only the seed lessons. Saved keys are read
 * straight from the local database through LocalDbManager, and savedDate reads a row's private
 * date field by reflection to detect a key being saved again. Result lists are counted through the
 * wrapped adapter, so the paging footer is left out.
 */
package com.dalritro.ierp.directorysearch;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.dalritro.ierp.IERPActivity;
import com.dalritro.ierp.bean.SearchHistoryItem;
import com.dalritro.ierp.mainpage.VideoAppTest;
import com.dskhekwds.dskjhewjd.R;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import unnamed.LocalDbManager;

public class SearchTest extends VideoAppTest {

    private static int videos(ListView list) {
        // Counts data rows only, leaving out the paging footer.
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static int savedKeys(android.content.Context context) {
        // Number of saved search-history rows; the save lags the search, so callers poll this
        // count.
        return LocalDbManager.getInstance(context).getDb().findAll(SearchHistoryItem.class).size();
    }

    private static String savedDate(android.content.Context context) {
        // Reads the date field of the first saved row by reflection; a change in it shows that the
        // key was saved again.
        return ReflectionHelpers.getField(LocalDbManager.getInstance(context).getDb().findAll(SearchHistoryItem.class).get(0), "date");
    }

    @Test
    public void keywordSearchKeepsHistoryAndPagesResults() {
        // Eleven extras plus two seed lessons give thirteen matches: ten on the first page and
        // three more after the footer click.
        List<String> extra = addVideos("101", "lx", "有理数练习", 11); // 13 matches with the two seed lessons
        // The finally block removes the extras even when an assertion fails, so later tests keep
        // the seed counts.
        try {
            IERPActivity tabs = tabs();
            click(tabs, R.id.video_search_edit);
            VideoSearchHistoryActivity history = next(tabs);

            click(history, R.id.search_history_search_btn);
            // An empty key is refused with a toast.
            assertEquals("请正确输入关键词", ShadowToast.getTextOfLatestToast());
            // Every queued intent must lack a component, so the empty search opened no screen;
            // this loop also consumes them before the real search.
            for (android.content.Intent i; (i = shadowOf(history).getNextStartedActivity()) != null;) {
                assertNull(i.getComponent()); // only the permission request BaseActivity makes
            }

            ((EditText) history.findViewById(R.id.search_history_search_edit)).setText("有理数");
            click(history, R.id.search_history_search_btn);
            VideoClassSearchActivity results = next(history);
            ListView list = (ListView) results.findViewById(R.id.video_listview);
            waitFor(() -> videos(list) == 10);
            footer(list).performClick();
            waitFor(() -> videos(list) == 13);
            assertTrue(rows(list).contains("有理数的减法"));

            // the search box of the results opens the history again, which lists the key
            waitFor(() -> savedKeys(results) == 1);
            // History is reopened only after one saved row exists, because the save lags the
            // search.
            click(results, R.id.video_search_edit);
            VideoSearchHistoryActivity again = next(results);
            ListView keys = (ListView) again.findViewById(R.id.search_history_listview);
            assertTrue(rows(keys).contains("有理数"));

            // a listed key searches again, saved anew
            String searchedAt = savedDate(again);
            // Row 0 is tapped after the stored date is captured, so the wait below can prove the
            // key was saved again.
            clickRow(keys, 0);
            // The tapped key reaches the new results screen in the "key" extra.
            assertEquals("有理数", next(again).getIntent().getStringExtra("key"));
            waitFor(() -> !searchedAt.equals(savedDate(again)));

            // The clear button sits in the list footer and asks for confirmation; once confirmed
            // and the looper drained, the table is empty and the list is INVISIBLE.
            footer(keys).findViewById(R.id.search_history_clear_btn).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.frgd_common_alert_tv_sure).performClick();
            ShadowLooper.idleMainLooper();
            assertEquals(0, savedKeys(again));
            assertEquals(View.INVISIBLE, keys.getVisibility());
        } finally {
            removeVideos(extra);
        }
    }

    @Test
    public void categoryLevelsNarrowTheList() {
        // one lesson in each chapter of 八年级 上学期 (the seed's own 勾股定理 sits on the grade)
        List<String> extra = addVideos("103", "gg", "勾股定理练习", 2);
        // The two typeIds place one extra in each chapter, so the last step can tell the chapters
        // apart.
        server.state().video(extra.get(0)).typeId = "21211";
        server.state().video(extra.get(1)).typeId = "21212";
        try {
            // The steps live in browseLevels, so this finally block removes the extras whatever
            // they do.
            browseLevels();
        } finally {
            removeVideos(extra);
        }
    }

    private void browseLevels() {
        IERPActivity tabs = tabs();
        // The more link becomes visible only after layout, so each poll lays out the tab before
        // checking it.
        waitFor(() -> {
            laidOut(tabs);
            View more = tabs.findViewById(R.id.main_class_more);
            return more != null && more.isShown();
        });
        click(tabs, R.id.main_class_more);
        VideoClassSearchActivity browse = next(tabs);
        // Plain idling runs only tasks that are already due; advancing the clock reaches the
        // delayed tree load.
        ShadowLooper.idleMainLooper(500, TimeUnit.MILLISECONDS); // the tree loads after 500 ms
        ListView list = (ListView) browse.findViewById(R.id.video_listview);
        waitFor(() -> videos(list) == 10);

        AdapterView<?> stage = (AdapterView<?>) browse.findViewById(R.id.video_select_stage);
        // Each pick reloads the list: 10 (first page), then 6 for stage, 5 for subject, 3 for
        // grade, 2 for term and 1 for chapter.
        assertEquals(3, stage.getAdapter().getCount());
        stage.performItemClick(null, 1, 0); // 初中
        waitFor(() -> videos(list) == 6);
        ((AdapterView<?>) browse.findViewById(R.id.video_select_subject)).performItemClick(null, 0, 0); // 数学
        waitFor(() -> videos(list) == 5);
        ((AdapterView<?>) browse.findViewById(R.id.video_select_grade)).performItemClick(null, 1, 0); // 八年级
        waitFor(() -> videos(list) == 3);
        assertTrue(rows(list).contains("勾股定理"));
        ((AdapterView<?>) browse.findViewById(R.id.video_select_term)).performItemClick(null, 0, 0); // 上学期
        waitFor(() -> videos(list) == 2);

        // the more button opens the chapters of the term; a chapter narrows the list and closes the popup
        click(browse, R.id.widget_video_hor_select_bar_indicator);
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        ListView chapters = (ListView) popup.getContentView().findViewById(R.id.class_listview);
        // The ✓ text comes with the first chapter's row, so two chapters flatten to three strings.
        assertEquals(Arrays.asList("第十七章 勾股定理", "✓", "第十八章 平行四边形"), rows(chapters));
        ShadowLooper.idleMainLooper(); // laid out: both chapters in sight, so the down icon hides
        assertEquals(View.GONE, popup.getContentView().findViewById(R.id.down_icon).getVisibility());
        // Position 1 is the second chapter, because the ✓ belongs to the first row.
        chapters.performItemClick(null, 1, 0); // 第十八章
        waitFor(() -> videos(list) == 1);
        assertTrue(rows(list).contains("勾股定理练习2"));
        // Choosing a chapter also dismisses the popup.
        assertFalse(popup.isShowing());
    }
}
