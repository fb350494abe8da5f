/*
 * Robolectric tests of the course-select tab and its filter screen, run against a stub server
 * whose state the tests change under the state's own lock. courseTab opens the tabbed screen,
 * clicks the course-select tab and waits until the grade list holds four rows. Each test then taps
 * a grade and a subject to reach CourseSelectFilterActivity, and checks paging, sort order,
 * textbook-version filtering, overlapping loads and the empty view. The videos and first helpers
 * read the wrapped adapter, because the list's own adapter is a HeaderViewListAdapter that also
 * counts the paging footer.
 */
package com.dalritro.ierp.courseselect;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.AdapterView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.RadioButton;

import com.dalritro.ierp.IERPActivity;
import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;
import com.dalritro.ierp.mainpage.VideoAppTest;
import com.dskhekwds.dskjhewjd.R;

import java.net.URI;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubServer;
import stubserver.StubState;
import unnamed.AppSession;

public class CourseSelectTest extends VideoAppTest {

    /**
     * Counts data rows only, so the footer the list adds is left out of the count.
     */
    private static int videos(ListView list) {
        return ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getCount();
    }

    private static String first(ListView list) {
        // Reads the course id of the top row, which tells which sort direction the last load
        // applied.
        return ((NetSpecialVideoCourseInfo) ((HeaderViewListAdapter) list.getAdapter()).getWrappedAdapter().getItem(0)).getCourseId();
    }

    /** The tabbed screen switched to the course-select tab, its grades shown. */
    private IERPActivity courseTab() {
        IERPActivity tabs = tabs();
        showCourseTab(tabs);
        // Blocks until the grade adapter holds four rows, so a later tap at position 1 finds a
        // loaded list rather than an empty one.
        waitFor(() -> ((AdapterView<?>) tabs.findViewById(R.id.main_left_listv)).getAdapter().getCount() == 4);
        return tabs;
    }

    private static void showCourseTab(IERPActivity tabs) {
        // The tabs are radio buttons tagged with a fragment class name; clicking the one that
        // names CourseSelectFragment switches to this tab.
        for (RadioButton b : find(tabs.getWindow().getDecorView(), RadioButton.class, String.class)) {
            if (b.getTag().equals(CourseSelectFragment.class.getName())) {
                b.performClick();
            }
        }
        // Runs the work the click posted to the main looper, so the fragment's views exist before
        // callers wait on them.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void gradeSubjectFiltersOrderAndPaging() {
        // the server is away at first: the grades fail, and retry loads them once it is back
        int port = URI.create(server.url()).getPort();
        // With the server stopped, the first grade request fails and the retry view appears; the
        // port is kept so the restarted server answers at the address the app already uses.
        server.stop();
        IERPActivity offline = tabs();
        showCourseTab(offline);
        waitFor(() -> offline.findViewById(R.id.common_retry_layout_text) != null
                && offline.findViewById(R.id.common_retry_layout_text).isShown());
        // The server restarts only after the retry text is shown, so the first load is sure to
        // have failed.
        server = StubServer.start(port);
        ((View) offline.findViewById(R.id.common_retry_layout_text).getParent()).performClick();
        // Four grades arriving after the retry text's parent is clicked prove that the retry
        // reached the restarted server.
        waitFor(() -> ((AdapterView<?>) offline.findViewById(R.id.main_left_listv)).getAdapter().getCount() == 4);

        // ten more 七年级 数学 lessons (12 with the seed's two), 北师大版, played 1..10 times
        List<String> extra = addVideos("101", "cx", "七年级数学练习", 10);
        // Play counts run from 1 to 10, so extra.get(0) is the least played; the dicVersion entry
        // moves all ten out of the version that the seed lessons use.
        synchronized (server.state()) {
            for (int i = 0; i < extra.size(); i++) {
                StubState.Video v = server.state().video(extra.get(i));
                v.playTimes = i + 1;
                v.dic.put("dicVersion", "2");
            }
        }
        // A new tabbed screen is opened instead of reusing the one that was offline.
        IERPActivity tabs = courseTab();
        ((AdapterView<?>) tabs.findViewById(R.id.main_left_listv)).performItemClick(null, 1, 0); // 七年级
        // The tapped grade is stored as default_grade, which the final step relies on.
        assertEquals("g7", AppSession.getInstance().getConfig("default_grade"));
        AdapterView<?> subjects = (AdapterView<?>) tabs.findViewById(R.id.main_right_gridv);
        assertTrue(rows(subjects).contains("语文"));
        subjects.performItemClick(null, 0, 0); // 数学
        // next returns the activity that the subject tap started; its title joins grade and
        // subject.
        CourseSelectFilterActivity filter = next(tabs);
        assertTrue(texts(filter.getWindow().getDecorView()).contains("七年级/数学"));

        ListView list = (ListView) filter.findViewById(R.id.course_filter_video_listview);
        // The first page holds ten rows, and the footer click appends the remaining two of twelve.
        waitFor(() -> videos(list) == 10);
        footer(list).performClick();
        waitFor(() -> videos(list) == 12);

        // 最热: descending play count, then ascending on a second tap
        AdapterView<?> orders = (AdapterView<?>) filter.findViewById(R.id.course_select_hor_listview);
        // Changing the order reloads from page one, so the count falls back to ten; on the second
        // tap extra.get(0), set to one play, leads.
        orders.performItemClick(null, 1, 0);
        waitFor(() -> videos(list) == 10 && first(list).equals("101"));
        orders.performItemClick(null, 1, 0);
        waitFor(() -> videos(list) == 10 && first(list).equals(extra.get(0)));

        // 教材版本 → 人教版 leaves the seed's two lessons
        ((AdapterView<?>) filter.findViewById(R.id.course_select_drop_listview)).performItemClick(null, 0, 0);
        // Position 0 of the drop list opens the version options, which must be visible before one
        // is tapped.
        AdapterView<?> options = (AdapterView<?>) filter.findViewById(R.id.course_select_drop_gridview);
        assertEquals(View.VISIBLE, options.getVisibility());
        options.performItemClick(null, 0, 0);
        // Only the two seed lessons stay, because the extra lessons were given another dicVersion.
        waitFor(() -> videos(list) == 2);
        assertTrue(rows(list).contains("有理数的减法"));

        // the next start selects the remembered grade
        IERPActivity again = courseTab();
        // No grade is tapped on this screen, yet its subject grid already lists 语文, which comes
        // from the stored default_grade.
        assertTrue(rows((AdapterView<?>) again.findViewById(R.id.main_right_gridv)).contains("语文"));
    }

    /** True while a video load of the filter screen runs on its worker thread. */
    private static boolean filterLoadRunning() {
        // Looks for threads named after nested classes of the filter activity; an empty result
        // means no load is in progress.
        return !threadsIn(CourseSelectFilterActivity.class.getName() + "$").isEmpty();
    }

    @Test
    public void secondTapDuringALoadShowsOnlyItsRowsAndNoRowsShowTheEmptyView() {
        IERPActivity tabs = courseTab();
        ((AdapterView<?>) tabs.findViewById(R.id.main_left_listv)).performItemClick(null, 1, 0); // 七年级
        ((AdapterView<?>) tabs.findViewById(R.id.main_right_gridv)).performItemClick(null, 0, 0); // 数学
        CourseSelectFilterActivity filter = next(tabs);
        ListView list = (ListView) filter.findViewById(R.id.course_filter_video_listview);
        waitFor(() -> videos(list) == 2);

        // 最热, then 好评 before the first answer: only the last one's two lessons show
        AdapterView<?> orders = (AdapterView<?>) filter.findViewById(R.id.course_select_hor_listview);
        // The two taps come back to back, so the first load may still be running when the second
        // starts; the list must then hold just the two rows.
        orders.performItemClick(null, 1, 0);
        orders.performItemClick(null, 2, 0);
        // Waiting for the threads to end is not enough: results are posted to the main looper,
        // which must be idled before the count is read.
        waitFor(() -> !filterLoadRunning());
        ShadowLooper.idleMainLooper();
        assertEquals(2, videos(list));

        // 教材版本 → 北师大版 has no lessons: the empty view shows
        ((AdapterView<?>) filter.findViewById(R.id.course_select_drop_listview)).performItemClick(null, 0, 0);
        ((AdapterView<?>) filter.findViewById(R.id.course_select_drop_gridview)).performItemClick(null, 1, 0);
        // The same wait-then-idle order as above, so the count reflects the finished filter load.
        waitFor(() -> !filterLoadRunning());
        ShadowLooper.idleMainLooper();
        assertEquals(0, videos(list));
        // When zero rows come back, the empty view is made visible.
        assertEquals(View.VISIBLE, filter.findViewById(R.id.empty_view).getVisibility());
    }
}
