/*
 * Robolectric tests of the guardian password, reached from the hub and from the DXH settings
 * screen: first-time setting, the monitoring switch, recovery by SMS code, and binding a phone
 * before recovery. Tests that need an existing password write it onto the seed user on the server,
 * under the state's lock, before signing in. Monitoring is read from the monitor_open key of the
 * default shared preferences, which counts as on when absent. Toasts raised by local checks are
 * asserted at once, while those that follow a server reply are polled with waitForToast.
 */
package com.dalritro.ierp.dxh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.preference.PreferenceManager;
import android.widget.EditText;

import com.dalritro.ierp.MainFunctionActivity;
import com.dalritro.ierp.me.BindPhoneActivity;
import com.dalritro.ierp.me.MeActivity;
import com.dskhekwds.dskjhewjd.R;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import unnamed.AppSession;

/** The guardian password: set, switch monitoring, recover by SMS. */
public class GuardianPasswordTest extends DxhTest {

    /**
     * The password the tests set or expect; six digits pass the set dialog, where four do not.
     */
    private static final String GUARD = "654321";

    /** Me → my DXH. */
    private DXHSettingActivity settings(MainFunctionActivity hub) {
        // Opens Me, then the my_dxh entry; next returns the settings screen that it started.
        MeActivity me = openMe(hub);
        click(me, R.id.my_dxh);
        return next(me);
    }

    private boolean monitorOpen() {
        // Defaults to true, so a missing value counts as monitoring on.
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication())
                .getBoolean("monitor_open", true);
    }

    private void waitForToast(final String text) {
        // Polls the latest toast, because it appears only after the server replies and not right
        // after the click.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    @Test
    public void setsPasswordWhenUserHasNone() {
        MainFunctionActivity hub = signedInHub();
        // With no guard code on the server, the search button opens the set-password dialog
        // instead of the lookup.
        click(hub, R.id.main_func_search_btn);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());

        // The toasts show the checks in order: empty first, then length (four digits fail), then
        // the two fields disagreeing.
        click(dialog, R.id.dialog_dxh_monitor_code_confirm_btn);
        assertEquals("请输入监护密码", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.dialog_dxh_monitor_code_password_edit, "1234");
        type(dialog, R.id.dialog_dxh_monitor_code_repassword_edit, "1234");
        click(dialog, R.id.dialog_dxh_monitor_code_confirm_btn);
        assertEquals("监护密码必需大于6位", ShadowToast.getTextOfLatestToast());
        type(dialog, R.id.dialog_dxh_monitor_code_password_edit, GUARD);
        type(dialog, R.id.dialog_dxh_monitor_code_repassword_edit, "654320");
        click(dialog, R.id.dialog_dxh_monitor_code_confirm_btn);
        assertEquals("两次输入不一致", ShadowToast.getTextOfLatestToast());

        type(dialog, R.id.dialog_dxh_monitor_code_repassword_edit, GUARD);
        click(dialog, R.id.dialog_dxh_monitor_code_confirm_btn);
        // A valid pair closes the dialog at once; the success toast and the saved codes still wait
        // for the server.
        assertFalse(dialog.isShowing());
        waitForToast("设置成功");
        assertEquals(GUARD, seedUser().guardCode);
        // Both the server record and the session user carry the new code.
        assertEquals(GUARD, AppSession.getInstance().getUser().getGuardCode());

        // now the lookup opens
        click(hub, R.id.main_func_search_btn);
        assertStarted(hub, RenreVexResultActivity.class);
    }

    @Test
    public void switchesMonitoringOffWithPasswordAndOnAtOnce() {
        setGuardOnServer(GUARD);
        DXHSettingActivity settings = settings(signedInHub());
        // The switch keeps its drawable in its tag, so switch_button_sel means on and
        // switch_button_nor means off.
        assertEquals(R.drawable.switch_button_sel, settings.findViewById(R.id.dxh_setting_monitor_switch).getTag());

        // Turning monitoring off asks for the password; a wrong one gives a toast and leaves
        // monitor_open true.
        click(settings, R.id.dxh_setting_monitor_switch);
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.dialog_dxh_monitor_input_edit, "111111");
        click(dialog, R.id.dialog_dxh_monitor_input_btn);
        assertEquals("监护密码错误", ShadowToast.getTextOfLatestToast());
        assertTrue(monitorOpen());

        type(dialog, R.id.dialog_dxh_monitor_input_edit, GUARD);
        click(dialog, R.id.dialog_dxh_monitor_input_btn);
        assertFalse(dialog.isShowing());
        assertFalse(monitorOpen());
        assertEquals(R.drawable.switch_button_nor, settings.findViewById(R.id.dxh_setting_monitor_switch).getTag());

        // Turning it back on needs no password and flips both the preference and the tag at once.
        click(settings, R.id.dxh_setting_monitor_switch);
        assertTrue(monitorOpen());
        assertEquals(R.drawable.switch_button_sel, settings.findViewById(R.id.dxh_setting_monitor_switch).getTag());
    }

    @Test
    public void recoversPasswordBySms() {
        setGuardOnServer(GUARD);
        DXHSettingActivity settings = settings(signedInHub());
        click(settings, R.id.dxh_setting_find_monitor_code);
        DXHMonitorFindBackActivity find = next(settings);

        // Requests a code for the bound phone; the test waits until the stub has recorded one.
        click(find, R.id.dxh_monitor_findback_vcode_button);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.lastCode(PHONE) != null;
            }
        });

        click(find, R.id.dxh_monitor_findback_commit_btn);
        assertEquals("请输入验证码", ShadowToast.getTextOfLatestToast());
        EditText vcode = (EditText) find.findViewById(R.id.dxh_monitor_findback_vcode_edit);
        EditText password = (EditText) find.findViewById(R.id.dxh_monitor_findback_password_edit);
        // Picks a value sure to differ from the code the stub sent, so the commit fails and the
        // server's password is unchanged.
        vcode.setText("000000".equals(server.lastCode(PHONE)) ? "111111" : "000000");
        password.setText("77777777"); // eight digits: six and more are taken
        click(find, R.id.dxh_monitor_findback_commit_btn);
        waitForToast("修改失败");
        assertEquals(GUARD, seedUser().guardCode);

        // The real code succeeds: the screen finishes, and both the server and the session hold
        // the new password.
        vcode.setText(server.lastCode(PHONE));
        click(find, R.id.dxh_monitor_findback_commit_btn);
        waitForToast("修改成功");
        assertTrue(find.isFinishing());
        assertEquals("77777777", seedUser().guardCode);
        assertEquals("77777777", AppSession.getInstance().getUser().getGuardCode());

        // the recovered password can be typed in the prompt
        click(settings, R.id.dxh_setting_monitor_switch);
        // Typing the recovered password in the switch prompt turns monitoring off, so the prompt
        // checks against the new value.
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog, R.id.dialog_dxh_monitor_input_edit, "77777777");
        click(dialog, R.id.dialog_dxh_monitor_input_btn);
        assertFalse(monitorOpen());
    }

    @Test
    public void recoveryBindsPhoneFirstWhereNoneIsBound() {
        setGuardOnServer(GUARD);
        synchronized (server.state()) {
            // An empty phone number makes the recovery entry refuse with a toast and open
            // BindPhoneActivity instead.
            seedUser().phoneNumber = "";
        }
        DXHSettingActivity settings = settings(signedInHub());
        click(settings, R.id.dxh_setting_find_monitor_code);
        assertEquals("请先绑定手机", ShadowToast.getTextOfLatestToast());
        BindPhoneActivity bind = next(settings);

        final String phone = "13900139000";
        ((EditText) bind.findViewById(R.id.register_phone)).setText(phone);
        click(bind, R.id.vcode_textv);
        // Waits for both the stub's code and the sent toast, so the code is typed only after the
        // app has handled the reply.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return server.lastCode(phone) != null
                        && "验证码已经发送到您的手机!".equals(ShadowToast.getTextOfLatestToast());
            }
        });
        ((EditText) bind.findViewById(R.id.regist_vcode)).setText(server.lastCode(phone));
        click(bind, R.id.submit_btn);
        // Binding finishes the screen; afterwards the recovery entry opens
        // DXHMonitorFindBackActivity directly.
        waitUntilFinishing(bind);

        click(settings, R.id.dxh_setting_find_monitor_code);
        assertStarted(settings, DXHMonitorFindBackActivity.class);
    }
}
