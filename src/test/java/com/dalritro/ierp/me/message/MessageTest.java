/*
 * Drives the message screen under Robolectric against a stub server, then checks the tabs' unread
 * markers, the replies, system and mail lists, paging, recovery by pull-to-refresh, and the mail
 * composer. Each test seeds or changes the shared server state, opens the screen logged in,
 * switches tabs through the tab helper and polls the lists with waitFor. The composer helpers walk
 * the latest dialog's view tree to find its text fields and send button. Changes made while the
 * app may be sending requests are made inside synchronized blocks on the server state.
 */
package com.dalritro.ierp.me.message;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalritro.ierp.AppTest;
import com.dalritro.ierp.MainFunctionActivity;
import com.dalritro.ierp.me.MeActivity;
import com.dalritro.ierp.player.PlayerVideoActivity;
import com.dalritro.ierp.widget.IPowerListView;
import com.dskhekwds.dskjhewjd.R;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubState;


/** Messages (Me → message): replies to me, system messages, mail, and the unread markers. */
public class MessageTest extends AppTest {

    /** Me → message, logging in on the way; the screen opens with no counts loaded. */
    private MessageActivity open() {
        return openLoggedIn(openMe(launchToHub()), R.id.message);
    }

    private ListView list(MessageActivity screen) {
        // The view is looked up again on every call rather than cached, so a lambda passed to
        // waitFor reads the list as it is at each poll.
        return (ListView) screen.findViewById(R.id.message_content).findViewById(R.id.message_listview);
    }

    private void tab(MessageActivity screen, int id) {
        screen.findViewById(id).performClick();
        // Idling the main looper runs the work the click posted, so the tab has switched before
        // the caller looks at the screen.
        ShadowLooper.idleMainLooper();
    }

    private int marker(MessageActivity screen, int id) {
        // The tests compare this value only with View.VISIBLE and View.GONE.
        return screen.findViewById(id).getVisibility();
    }

    @Test
    public void markersFollowCountsAndMeTabOpensTheVideo() {
        MainFunctionActivity hub = launchToHub();
        MeActivity me = openMe(hub);
        // While logged out, this click leads to the login; the Me screen is then opened again to
        // see the counts once the user is logged in.
        click(me, R.id.message);
        logInWithSeedUser(me);
        // Me again, now logged in: 1 reply + 2 system messages + 1 unread mail
        MeActivity again = openMe(hub);
        TextView count = (TextView) again.findViewById(R.id.my_message_count);
        // Polls until the count is shown, so its text is not read before the counts have loaded.
        waitFor(() -> count.getVisibility() == View.VISIBLE);
        assertEquals("4", count.getText().toString());

        click(again, R.id.message);
        final MessageActivity screen = next(again);
        // Right after opening, before the replies list has loaded, all three tab markers show.
        assertEquals(View.VISIBLE, marker(screen, R.id.message_marker01));
        assertEquals(View.VISIBLE, marker(screen, R.id.message_marker02));
        assertEquals(View.VISIBLE, marker(screen, R.id.message_marker03));
        waitFor(() -> dataRows(list(screen)).size() == 1);
        List<String> row = dataRows(list(screen)).get(0);
        assertTrue(row.contains("李老师"));
        assertTrue(row.contains("//@小明: 多做几道练习题巩固一下。"));
        assertTrue(row.contains("回复 有理数的加法 的评论"));
        // Once the replies tab shows its one row, its own marker hides while the system marker
        // stays, so viewing a tab clears only that tab's marker.
        assertEquals(View.GONE, marker(screen, R.id.message_marker01));
        assertEquals(View.VISIBLE, marker(screen, R.id.message_marker02));

        // Tapping a reply row starts the player, with the commented lesson's key passed as
        // videoParam.
        clickRow(list(screen), 0);
        Intent play = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlayerVideoActivity.class.getName(), play.getComponent().getClassName());
        assertEquals("sx7a01", play.getStringExtra("videoParam"));

        // the replies are seen now: Me counts the rest
        MeActivity third = openMe(hub);
        TextView rest = (TextView) third.findViewById(R.id.my_message_count);
        // The Me entry's tag serves as the sign that the counts have arrived, so the text is read
        // only after the tag is set.
        waitFor(() -> third.findViewById(R.id.message).getTag() != null);
        // The earlier 4 minus the one reply now seen gives 3.
        assertEquals("3", rest.getText().toString());
    }

    @Test
    public void scrollingWhileARefreshLoads() {
        synchronized (server.state()) { // nine more replies: a page of ten, taller than the screen
            // Nine added to the seed's single reply make ten rows, the count the later waits
            // expect.
            for (int i = 1; i <= 9; i++) {
                StubState.VideoComment c = new StubState.VideoComment();
                c.commentId = "r" + i;
                c.courseId = "101";
                c.userId = "u2";
                c.comment = "//@小明: 第" + i + "条";
                c.displayTime = "2024-04-0" + i + " 09:00:00";
                server.state().comments.add(c);
            }
        }
        final MessageActivity screen = open();
        waitFor(() -> dataRows(list(screen)).size() == 10);
        IPowerListView list = (IPowerListView) list(screen);
        // Gives layout 100 ms to settle, so the last visible position reflects the list's real
        // height.
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // Proves the page is taller than the screen, so the scroll below really moves the list.
        assertTrue(list.getLastVisiblePosition() < list.getCount() - 1);
        list.startRefresh();
        // the user scrolls before the new page is in
        list.scrollListBy(list.getHeight() / 2);
        ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
        // The test passes if the refresh ends with the same ten rows and nothing is thrown while
        // scrolling during the load.
        waitFor(() -> dataRows(list(screen)).size() == 10);
    }

    @Test
    public void failedFirstMailLoadCanBePulledAgain() {
        final MessageActivity screen = open();
        waitFor(() -> dataRows(list(screen)).size() == 1);
        Map<String, String> tokens;
        synchronized (server.state()) { // the server knows the session no more
            // A copy is kept so that the same sessions can be put back after the mail load has
            // failed.
            tokens = new HashMap<String, String>(server.state().tokens);
            server.state().tokens.clear();
        }
        tab(screen, R.id.message_mail);
        final IPowerListView list = (IPowerListView) list(screen);
        // The flag is private, so it is read by reflection; its turning true is the sign that the
        // failed load left the list ready for a pull.
        waitFor(() -> ReflectionHelpers.<Boolean>getField(list, "enablePullRefresh"));
        synchronized (server.state()) {
            server.state().tokens.putAll(tokens);
        }
        // With the tokens restored, the pull must succeed and show the single seed mail.
        list.startRefresh();
        waitFor(() -> dataRows(list).size() == 1);
        assertTrue(dataRows(list).get(0).contains("小明，这周的练习记得按时完成。"));
    }

    @Test
    public void systemMessagesPage() {
        List<JsonObject> extra = new ArrayList<JsonObject>();
        for (int i = 1; i <= 10; i++) {
            JsonObject m = new JsonObject();
            m.addProperty("content", "通知 " + i);
            // The day is zero-padded below 10, so days 1 to 9 sort correctly as text next to day
            // 10.
            m.addProperty("date", "2024-04-" + (i < 10 ? "0" : "") + i + " 09:00:00");
            extra.add(m);
        }
        // Added without a lock because the screen is not open yet, so no request can be reading
        // the list.
        server.state().systemMessages.addAll(extra);
        try {
            final MessageActivity screen = open();
            tab(screen, R.id.message_system);
            waitFor(() -> dataRows(list(screen)).size() == 10);
            ListView list = list(screen);
            // The first page holds the ten added messages, with message 10 on top, so the list
            // runs from the latest date down.
            assertTrue(dataRows(list).get(0).contains("通知 10"));
            // the load-more footer
            loadMore(list);
            // 12 = the 10 added messages + the seed's 2; the last row is a seed message.
            waitFor(() -> dataRows(list(screen)).size() == 12);
            assertTrue(dataRows(list).get(11).contains("欢迎使用！完善个人资料可获得积分奖励。"));
        } finally {
            // Done in finally so that a failed assertion does not leave the extra messages behind.
            server.state().systemMessages.removeAll(extra);
        }
    }

    /**
     * A depth-first pre-order walk, so matches come in layout order; send and composerText rely on
     * this to treat index 0 as the recipient field and index 1 as the content field.
     */
    private static List<View> all(View view, Class<?> type, List<View> into) {
        if (type.isInstance(view)) into.add(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all(((ViewGroup) view).getChildAt(i), type, into);
            }
        }
        return into;
    }

    /** Fills the open composer (null leaves a field as it is) and presses send. */
    private Dialog send(String recipient, String content) {
        // Acts on the newest dialog, so after a rejected send it fills the composer that was shown
        // again.
        Dialog dialog = ShadowDialog.getLatestDialog();
        View root = dialog.getWindow().getDecorView();
        List<View> edits = all(root, EditText.class, new ArrayList<View>());
        if (recipient != null) ((EditText) edits.get(0)).setText(recipient);
        if (content != null) ((EditText) edits.get(1)).setText(content);
        // Every button whose label matches the send label is clicked.
        for (View b : all(root, Button.class, new ArrayList<View>())) {
            if ("发送".equals(((Button) b).getText().toString())) b.performClick();
        }
        ShadowLooper.idleMainLooper();
        return dialog;
    }

    /**
     * Field 0 is the recipient and field 1 the content, in the same walk order that send uses.
     */
    private String composerText(int field) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        return ((EditText) all(root, EditText.class, new ArrayList<View>()).get(field)).getText().toString();
    }

    @Test
    public void mailListComposeSendAndReply() {
        final MessageActivity screen = open();
        tab(screen, R.id.message_mail);
        waitFor(() -> dataRows(list(screen)).size() == 1);
        assertTrue(dataRows(list(screen)).get(0).contains("小明，这周的练习记得按时完成。"));

        // reply: the composer opens addressed to the sender
        clickRow(list(screen), 0);
        // Replying fills the recipient with the mail's sender.
        assertEquals("李老师", composerText(0));

        // empty text: the code's message, and the composer comes back with the recipient
        Dialog first = send(null, "");
        assertEquals("内容不能为空", ShadowToast.getTextOfLatestToast());
        // A different dialog instance means the empty send closed the first composer and opened a
        // new one.
        assertNotSame(first, ShadowDialog.getLatestDialog());
        assertEquals("李老师", composerText(0));

        send(null, "收到，谢谢老师");
        // The seed has one mail, so a count of 2 shows the reply has reached the server.
        waitFor(() -> server.state().mails.size() == 2);
        waitFor(() -> dataRows(list(screen)).size() == 2);
        List<String> top = dataRows(list(screen)).get(0);
        // The mail just sent is listed first, under the same correspondent.
        assertTrue(top.contains("收到，谢谢老师"));
        assertTrue(top.contains("李老师"));
        assertEquals("u2", server.state().mails.get(1).to);
    }

    @Test
    public void composeToANickname() {
        final MessageActivity screen = open();
        tab(screen, R.id.message_mail);
        waitFor(() -> dataRows(list(screen)).size() == 1);
        // The top bar's right button opens an empty composer.
        click(screen, R.id.base_topbar_right_btn);

        send("", "你好");
        // An empty recipient is rejected on the phone, so the toast can be checked at once,
        // without waiting.
        assertEquals("收件人不能为空", ShadowToast.getTextOfLatestToast());

        // a nickname nobody has: the server's message
        send("没有这个人", "你好");
        // This toast depends on the server's answer, so it is polled for rather than asserted
        // right away.
        waitFor(() -> "收件人不存在".equals(ShadowToast.getTextOfLatestToast()));
        // The rejected nickname stays in the recipient field.
        assertEquals("没有这个人", composerText(0));

        send("李老师", "你好");
        // Sending to an existing nickname succeeds, and the mail list grows from one row to two.
        waitFor(() -> dataRows(list(screen)).size() == 2);
        assertTrue(dataRows(list(screen)).get(0).contains("你好"));
    }
}
