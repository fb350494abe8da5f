/*
 * Tests the account flows against the stub server: password and WeChat login, registration,
 * password reset, phone binding, the account summary and log-out, personal info with avatar, the
 * Me centre, the Me tab and points history. Most tests make a fresh phone account through
 * AccountApi so the seed user 13800138000 stays unchanged. They drive the screens by clicks and
 * hand each started intent to the next activity with open(). AppSession holds the user and the
 * config keys the tests check (login_type, local_user_name, local_user_pass, auto_login, wx_id).
 * Server replies come off the main thread, so results are polled with waitFor.
 */
package com.dalritro.ierp.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalritro.ierp.AppTest;
import com.dalritro.ierp.IERPActivity;
import com.dalritro.ierp.MainFunctionActivity;
import com.dalritro.ierp.bean.NetUserLogin;
import com.dalritro.ierp.bean.message.MessageCount;
import com.dalritro.ierp.collection.CollectionActivity;
import com.dalritro.ierp.me.message.MessageActivity;
import com.dskhekwds.dskjhewjd.R;
import com.dskhekwds.dskjhewjd.wxapi.WXEntryActivity;
import com.tencent.mm.sdk.openapi.WXStandIn;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Date;
import java.util.concurrent.Callable;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubState;
import unnamed.AccountApi;
import unnamed.AppSession;
import unnamed.HistoryManager;

/** The account jobs: log in, WeChat, register, find password, bind phone, account, info, Me, points. */
public class AccountTest extends AppTest {
    /**
     * The counter is static, so it keeps counting across tests and keeps two accounts made in the
     * same 10 ms apart.
     */
    private static int phoneSeq = 0;

    @Before
    public void noWeChatInfo() {
        // wxInfo is a static field that lives across tests in one run, so clearing it before each
        // test stops an earlier WeChat login from carrying over.
        LoginActivity.wxInfo = null;
    }

    // ---- helpers ------------------------------------------------------------------------

    /** A fresh phone account registered on the server, so the seed user stays as it is. */
    private String newAccount(String password) {
        // The number is "139" plus the time in 10 ms steps plus the counter, cut to eight digits
        // and zero-padded. For example, millis 123456789012 gives 12345678901, which mod 10^8 is
        // 45678901, so the number is "13945678901".
        String phone = String.format("139%08d", (System.currentTimeMillis() / 10 + phoneSeq++) % 100000000L);
        AccountApi api = new AccountApi();
        // Reads back from the stub, through lastCode, the code the phone would receive, then
        // registers with it; both calls must answer code 0.
        assertEquals(0, api.requestVcode(phone).getCode());
        assertEquals(0, api.register(phone, password, server.lastCode(phone)).getCode());
        return phone;
    }

    private void signIn(String name, String password) {
        // Logs in through the API and sets the session user without the login screen, so none of
        // the login config keys are written.
        NetUserLogin login = new AccountApi().login(name, password);
        assertEquals(0, login.getCode());
        AppSession.getInstance().setUser(login.getData());
    }

    /** Starts the activity the given one asked for last and keeps its controller. */
    private <T extends Activity> ActivityController<T> open(Activity from, Class<T> cls) {
        // getNextStartedActivity takes the intent off the queue, and setup runs the new activity
        // through create, start and resume.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("nothing started from " + from.getClass().getSimpleName(), intent);
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(cls, intent).setup();
    }

    private void type(Activity a, int id, String text) {
        ((EditText) a.findViewById(id)).setText(text);
    }

    private String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private void waitForToast(final String toast) {
        // Toasts follow server replies that arrive on other threads, so the latest toast text is
        // polled.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return toast.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private void waitForLogin() {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return AppSession.getInstance().isLoggedIn();
            }
        });
    }

    private void waitForStart(final Activity from, final Class<?> cls) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only peeks at the intent, so open() can still take and start it afterwards.
                Intent i = shadowOf(from).peekNextStartedActivity();
                return i != null && i.getComponent() != null && cls.getName().equals(i.getComponent().getClassName());
            }
        });
    }

    private void assertNotStarted(Class<?> cls) {
        // Passes when the application's next started intent is missing, has no component or names
        // another class; it only peeks.
        Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
        assertTrue(i == null || i.getComponent() == null || !cls.getName().equals(i.getComponent().getClassName()));
    }

    private String config(String key) {
        return AppSession.getInstance().getConfig(key);
    }

    private StubState.User serverUser(String account) {
        return server.state().userByAccount(account);
    }

    /**
     * Submits while the code's countdown ticks and the server holds the answer back: a tick leaves the
     * loading dialog up, so a second tap sends nothing.
     */
    private void submitDuringCountdown(Activity screen, int submit) {
        final TextView vcode = (TextView) screen.findViewById(R.id.vcode_textv);
        final String before = vcode.getText().toString();
        // While this thread holds the state's monitor, the stub's reply to the tap stays pending.
        synchronized (server.state()) {
            click(screen, submit);
            Dialog loading = ShadowDialog.getLatestDialog();
            waitFor(new Callable<Boolean>() {
                public Boolean call() {
                    // A change in the countdown text means a tick ran while the request was
                    // pending; the loading dialog fetched just after the tap must still be
                    // showing.
                    return !before.equals(vcode.getText().toString());
                }
            });
            assertTrue(loading.isShowing());
        }
    }

    /** The hub's search tile asks for a login first ("close" flag). */
    private ActivityController<LoginActivity> loginFrom(MainFunctionActivity hub) {
        // When no one is logged in, the search tile starts LoginActivity.
        click(hub, R.id.main_func_search_btn);
        return open(hub, LoginActivity.class);
    }

    /** Me tile → avatar → account summary. */
    private MyAcountActivity accountFrom(MainFunctionActivity hub) {
        MeActivity me = openMe(hub);
        // The avatar area of Me opens the account summary, and the activity returned is already
        // set up.
        click(me, R.id.user_icon_layout);
        return open(me, MyAcountActivity.class).get();
    }

    // ---- 1. log in by password ----------------------------------------------------------

    @Test
    public void loginByPasswordSavesSettingsAndSyncsHistory() {
        MainFunctionActivity hub = launchToHub();
        String phone = newAccount("secret1");
        String courseId = server.state().videos.get(0).courseId;
        // This local play record at 42 s is saved before login, and the login must send it to the
        // new user's server history.
        HistoryManager.getInstance().savePlayRecord(courseId, new Date(), 42);

        LoginActivity login = loginFrom(hub).get();
        // An empty username and an empty password are rejected on the phone, so their toasts are
        // already there after the click.
        click(login, R.id.login_btn);
        assertEquals("请正确输入用户名", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_username, phone);
        click(login, R.id.login_btn);
        assertEquals("密码不能为空", ShadowToast.getTextOfLatestToast());
        type(login, R.id.login_pwd, "wrong1");
        click(login, R.id.login_btn);
        // A wrong password is checked by the server, so its toast is awaited.
        waitForToast("密码错误");
        assertFalse(AppSession.getInstance().isLoggedIn());

        type(login, R.id.login_pwd, "secret1");
        click(login, R.id.login_btn);
        waitForLogin();
        assertEquals(phone, AppSession.getInstance().getUser().getPhoneNumber());
        // A successful password login saves its type, the name and the password, and turns auto
        // login on.
        assertEquals("common", config("login_type"));
        assertEquals(phone, config("local_user_name"));
        assertEquals("secret1", config("local_user_pass"));
        assertEquals("1", config("auto_login"));
        // LOGIN_FLAG "close": back to where the user came from, no tabs screen opened
        assertTrue(login.isFinishing());
        assertNotStarted(IERPActivity.class);

        final String userId = serverUser(phone).userId;
        final String id = courseId;
        // The wait ends only when the server history holds the course and the phone's history JSON
        // is an empty array.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                for (StubState.PlayRecord r : server.state().historyOf(userId)) {
                    if (r.courseId.equals(id)) return "[]".equals(HistoryManager.getInstance().loadHistoryJson());
                }
                return false;
            }
        });

        // the next start logs in again from the saved settings
        AppSession.getInstance().setUser(null);
        launchToHub();
        waitForLogin();
        assertEquals(phone, AppSession.getInstance().getUser().getPhoneNumber());
    }

    @Test
    public void loginWithoutFlagOpensTabs() {
        launchToHub();
        String phone = newAccount("secret1");
        // This intent carries no LOGIN_FLAG extra, unlike the "close" one sent from the hub.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(login, R.id.login_username, phone);
        type(login, R.id.login_pwd, "secret1");
        click(login, R.id.login_btn);
        waitForLogin();
        assertStarted(login, IERPActivity.class);
    }

    // ---- 2. log in with WeChat ----------------------------------------------------------

    @Test
    public void loginWithWeChat() {
        ActivityController<LoginActivity> controller = loginFrom(launchToHub());
        // The end of this test checks that the WeChat login turns auto_login back to "1".
        AppSession.getInstance().setConfig("auto_login", "0"); // as after a log-out
        LoginActivity login = controller.get();
        click(login, R.id.webchat);
        // While WeChat is reported missing, the tap only shows a toast.
        assertEquals("您没有安装微信哦~", ShadowToast.getTextOfLatestToast());
        assertNotStarted(WXEntryActivity.class);

        WXStandIn.installed = true;
        WXStandIn.authCode = "auth-j10";
        // WeChat now reports itself installed, returns this auth code and gives this profile, with
        // sex "2", for it.
        WXStandIn.setUserInfo("auth-j10",
                "{\"openid\":\"wx-j10\",\"nickname\":\"微信小j\",\"sex\":\"2\",\"headimgurl\":\"\"}");
        click(login, R.id.webchat);
        // The login screen is paused while WXEntryActivity runs and resumed after it.
        controller.pause();
        WXEntryActivity entry = open(login, WXEntryActivity.class).get();
        // The entry screen finishes as soon as it hands over the result.
        assertTrue(entry.isFinishing());
        controller.resume();
        waitForLogin();
        assertEquals("微信小j", AppSession.getInstance().getUser().getNickname());
        assertEquals("wx", config("login_type"));
        assertEquals("wx-j10", config("wx_id"));
        assertEquals("1", config("auto_login"));
        // The server account made from the WeChat profile keeps sex "2".
        assertEquals("2", server.state().userByNickname("微信小j").sex);
        assertTrue(login.isFinishing());
    }

    // ---- 3. register --------------------------------------------------------------------

    @Test
    public void registerWithCodeThenLogsIn() {
        ActivityController<LoginActivity> loginController = loginFrom(launchToHub());
        click(loginController.get(), R.id.login_regist_btn);
        RegisterActivity reg = open(loginController.get(), RegisterActivity.class).get();

        // Both checks happen before any request: first an empty number, then one the format check
        // rejects.
        click(reg, R.id.vcode_textv);
        assertEquals("手机号码不能为空!", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.register_username, "12345678901");
        click(reg, R.id.vcode_textv);
        assertEquals("手机号码不正确!", ShadowToast.getTextOfLatestToast());

        // A 137 number taken from the time, kept apart from the 139 numbers that newAccount makes.
        final String phone = String.format("137%08d", (System.currentTimeMillis() / 10) % 100000000L);
        type(reg, R.id.register_username, phone);
        click(reg, R.id.vcode_textv);
        waitForToast("验证码已经发送到您的手机!");
        final TextView vcode = (TextView) reg.findViewById(R.id.vcode_textv);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits for a countdown text such as "重新发送59S", so the timer is running when
                // submitDuringCountdown starts.
                return vcode.getText().toString().matches("重新发送\\d+S");
            }
        });
        type(reg, R.id.regist_vcode, server.lastCode(phone));
        type(reg, R.id.register_pwd, "abc");
        click(reg, R.id.regist_btn);
        // A three-character password fails the six-character minimum.
        assertEquals("密码过短，不能少于6位!", ShadowToast.getTextOfLatestToast());
        type(reg, R.id.register_pwd, "abcdef");
        submitDuringCountdown(reg, R.id.regist_btn);
        // Registration ends by starting LoginActivity, and by then the account exists on the
        // server.
        waitForStart(reg, LoginActivity.class);
        assertNotNull(serverUser(phone));

        // LoginActivity is singleTask: the system hands the intent to the one below
        loginController.newIntent(shadowOf(reg).getNextStartedActivity());
        // The login screen gets the intent through newIntent and logs in with the new account.
        waitForLogin();
        assertEquals(phone, AppSession.getInstance().getUser().getPhoneNumber());
    }

    // ---- 4. forgotten password ----------------------------------------------------------

    @Test
    public void findAndResetPasswordThenLogsIn() {
        MainFunctionActivity hub = launchToHub();
        String phone = newAccount("oldpwd1");
        ActivityController<LoginActivity> loginController = loginFrom(hub);
        type(loginController.get(), R.id.login_username, phone);
        click(loginController.get(), R.id.forget_pwd);
        FindPwdActivity find = open(loginController.get(), FindPwdActivity.class).get();
        // The username typed on the login screen is carried over to the find-password screen's
        // phone field.
        assertEquals(phone, text(find, R.id.register_phone));

        click(find, R.id.vcode_textv);
        waitForToast("验证码已经发送到您的手机!");
        click(find, R.id.submit_btn);
        // An empty code is rejected on the phone, while a wrong one waits for the server's answer.
        assertEquals("验证码不能为空!", ShadowToast.getTextOfLatestToast());
        type(find, R.id.regist_vcode, "000000x");
        click(find, R.id.submit_btn);
        waitForToast("验证码错误");
        type(find, R.id.regist_vcode, server.lastCode(phone));
        submitDuringCountdown(find, R.id.submit_btn);
        waitForStart(find, ResetPwdActivity.class);

        ResetPwdActivity reset = open(find, ResetPwdActivity.class).get();
        // The reset screen shows the same phone, carried on from the find screen.
        assertEquals(phone, text(reset, R.id.register_username));
        type(reset, R.id.user_pwd, "newpwd1");
        type(reset, R.id.confirm_pwd, "newpwd2");
        click(reset, R.id.submit_btn);
        // Mismatched passwords are caught before any request.
        assertEquals("两次密码不一致!", ShadowToast.getTextOfLatestToast());
        type(reset, R.id.confirm_pwd, "newpwd1");
        click(reset, R.id.submit_btn);
        waitForStart(reset, LoginActivity.class);
        // The server stores the new password, and the next login saves it in local_user_pass.
        assertEquals("newpwd1", serverUser(phone).password);

        loginController.newIntent(shadowOf(reset).getNextStartedActivity());
        waitForLogin();
        assertEquals(phone, AppSession.getInstance().getUser().getPhoneNumber());
        assertEquals("newpwd1", config("local_user_pass"));
    }

    // ---- 5. bind a phone ----------------------------------------------------------------

    @Test
    public void bindPhoneFromAccount() {
        MainFunctionActivity hub = launchToHub();
        // A WeChat account has no phone yet, so the summary shows it as unbound.
        NetUserLogin wx = new AccountApi().loginByWx("绑定j10", "1", "wx-bind-j10", "");
        AppSession.getInstance().setUser(wx.getData());
        MyAcountActivity account = accountFrom(hub);
        assertEquals("未绑定", text(account, R.id.bind_phone_result));
        click(account, R.id.my_bind_phone_layout);
        BindPhoneActivity bind = open(account, BindPhoneActivity.class).get();

        String phone = String.format("136%08d", (System.currentTimeMillis() / 10) % 100000000L);
        type(bind, R.id.register_phone, phone);
        click(bind, R.id.vcode_textv);
        waitForToast("验证码已经发送到您的手机!");
        type(bind, R.id.regist_vcode, "wrong");
        click(bind, R.id.submit_btn);
        // The code "wrong" reaches the server and is refused there.
        waitForToast("验证码错误");
        type(bind, R.id.regist_vcode, server.lastCode(phone));
        submitDuringCountdown(bind, R.id.submit_btn);
        waitForToast("绑定成功");
        // On success the bind screen closes, and both the session user and the server account
        // carry the phone.
        assertTrue(bind.isFinishing());
        assertEquals(phone, AppSession.getInstance().getUser().getPhoneNumber());
        assertEquals(phone, server.state().userByNickname("绑定j10").phoneNumber);
    }

    // ---- 6. account summary and log out -------------------------------------------------

    @Test
    public void accountSummaryAndLogout() {
        MainFunctionActivity hub = launchToHub();
        signIn("13800138000", "123456");
        // Set to "1" here so that the log-out's switch back to "0" can be seen.
        AppSession.getInstance().setConfig("auto_login", "1");
        MyAcountActivity account = accountFrom(hub);
        StubState.User seed = serverUser("13800138000");
        assertEquals(seed.nickname, text(account, R.id.user_name));
        // Nickname, points and phone come from the seed user on the server.
        assertEquals(String.valueOf(seed.points), text(account, R.id.integral_value));
        assertEquals("13800138000", text(account, R.id.bind_phone_result));

        click(account, R.id.logout_btn);
        assertEquals("您已退出登录.", ShadowToast.getTextOfLatestToast());
        assertFalse(AppSession.getInstance().isLoggedIn());
        assertEquals("0", config("auto_login"));
        assertTrue(account.isFinishing());
    }

    // ---- 7. personal info ---------------------------------------------------------------

    @Test
    public void personalInfoEditsAndAvatar() throws Exception {
        MainFunctionActivity hub = launchToHub();
        String phone = newAccount("infopw1");
        signIn(phone, "infopw1");
        MyAcountActivity account = accountFrom(hub);
        click(account, R.id.user_icon_layout);
        final PersionInfoActivity info = open(account, PersionInfoActivity.class).get();
        // The content layout becomes visible once the profile has loaded.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return info.findViewById(R.id.content_layout).getVisibility() == View.VISIBLE;
            }
        });
        assertEquals(serverUser(phone).nickname, text(info, R.id.nickname_value));
        // A newly registered account shows "学生" as its role.
        assertEquals("学生", text(info, R.id.role_value));

        // Taken from the time so that reruns change the nickname.
        String nick = "改名" + (System.currentTimeMillis() % 100000);
        type(info, R.id.nickname_value, nick);
        type(info, R.id.name_value, "王小明");
        type(info, R.id.qq_value, "12345");
        type(info, R.id.address_value, "北京");
        type(info, R.id.company_value, "一中");
        click(info, R.id.sex);
        // Item 1 of the sex dialog is "女", saved as "2"; item 2 of the role dialog is "教师", saved
        // as "3".
        pick(1);
        assertEquals("女", text(info, R.id.sex_value));
        click(info, R.id.role);
        pick(2);
        assertEquals("教师", text(info, R.id.role_value));
        click(info, R.id.birthday);
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 2 is March and the field shows "2011-3-5"
        // without padding.
        date.updateDate(2011, 2, 5);
        date.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
        assertEquals("2011-3-5", text(info, R.id.birthday_value));

        // avatar from the gallery: picked, cropped to 100x100, uploaded and shown
        click(info, R.id.icon_layout);
        // Item 1 of the photo dialog opens the gallery, and item 0, used below, opens the camera.
        pick(1);
        Intent gallery = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_GET_CONTENT, gallery.getAction());
        File picked = new File(RuntimeEnvironment.getApplication().getCacheDir(), "picked.png");
        FileOutputStream out = new FileOutputStream(picked);
        // A 300×200 PNG written to the cache dir is returned as the gallery's pick.
        Bitmap.createBitmap(300, 200, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        // The gallery result carries the file's Uri, and the app answers by asking for a 100×100
        // crop of that same Uri.
        shadowOf(info).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picked)));
        Intent crop = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        assertEquals(Uri.fromFile(picked), crop.getData());
        assertEquals(100, crop.getIntExtra("outputX", 0));
        assertEquals(100, crop.getIntExtra("outputY", 0));
        Bitmap cropped = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
        // The crop result carries its bitmap in the "data" extra.
        shadowOf(info).receiveResult(crop, Activity.RESULT_OK, new Intent().putExtra("data", cropped));
        final StubState.User user = serverUser(phone);
        // All three must hold: the user has an image URL, the stub stores an upload under it, and
        // the session user has taken the same URL.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // the server holds the upload and the app has taken its answer
                return user.imgUrl != null && server.state().uploads.containsKey(user.imgUrl)
                        && user.imgUrl.equals(AppSession.getInstance().getUser().getImgUrl());
            }
        });
        ImageView photo = (ImageView) info.findViewById(R.id.person_info_photo);
        // The avatar view shows the very bitmap the crop returned.
        assertEquals(cropped, ((BitmapDrawable) photo.getDrawable()).getBitmap());

        // the camera writes into a file that then goes to the crop
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.CAMERA,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.READ_EXTERNAL_STORAGE);
        click(info, R.id.icon_layout);
        pick(0);
        Intent camera = shadowOf(info).getNextStartedActivityForResult().intent;
        assertEquals("android.media.action.IMAGE_CAPTURE", camera.getAction());
        // The app hands the camera an output Uri, and a result with no data then sends that same
        // Uri to the crop.
        Uri shot = camera.getParcelableExtra("output");
        shadowOf(info).receiveResult(camera, Activity.RESULT_OK, null);
        assertEquals(shot, shadowOf(info).getNextStartedActivityForResult().intent.getData());

        // save through the title bar's button
        click(info, R.id.base_topbar_right_normal_btn);
        // Saving sends every edited field and closes the screen on success.
        waitForToast("操作成功!");
        assertTrue(info.isFinishing());
        assertEquals(nick, user.nickname);
        assertEquals("王小明", user.realname);
        // Each server field holds either the typed value or the code the dialog choice maps to.
        assertEquals("2", user.sex);
        assertEquals("3", user.identity);
        assertEquals("2011-3-5", user.birthday);
        assertEquals("12345", user.qq);
        assertEquals("北京", user.addresses);
        assertEquals("一中", user.school);
        assertEquals(nick, AppSession.getInstance().getUser().getNickname());
    }

    private void pick(int index) {
        // Clicks the given item in the latest dialog's list, then idles the main looper so the
        // choice is applied before the caller reads the field.
        Dialog dialog = ShadowDialog.getLatestDialog();
        ListView list = (ListView) dialog.findViewById(R.id.content_listview);
        shadowOf(list).performItemClick(index);
        ShadowLooper.idleMainLooper();
    }

    // ---- 8. Me centre -------------------------------------------------------------------

    @Test
    public void meCentreShowsUserAndOpensEntries() {
        MainFunctionActivity hub = launchToHub();
        MeActivity me = openMe(hub);
        // When no one is logged in, Me shows its login prompt and entries that need an account ask
        // for login with the "close" flag.
        assertEquals(View.VISIBLE, me.findViewById(R.id.no_login_text).getVisibility());
        click(me, R.id.collection);
        Intent login = shadowOf(me).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals("close", login.getStringExtra("LOGIN_FLAG"));

        signIn("13800138000", "123456");
        final StubState.User seed = serverUser("13800138000");
        // Me is opened again after signing in so that it loads the user's data.
        final MeActivity me2 = openMe(hub);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The message entry's tag is set once the unread counts arrive.
                return me2.findViewById(R.id.message).getTag() != null;
            }
        });
        assertEquals(seed.nickname, text(me2, R.id.user_name));
        assertEquals(String.valueOf(seed.points), text(me2, R.id.integral_value));
        int unread = ((MessageCount) me2.findViewById(R.id.message).getTag()).getTotal();
        // Unread equals system messages minus those seen, plus replies minus seenMe, plus unread
        // mails; for example, 5 − 2 + 3 − 1 + 1 = 6.
        assertEquals(server.state().systemMessages.size() - seed.seenSystem
                + server.state().repliesTo(seed).size() - seed.seenMe + server.state().unreadMails(seed), unread);
        // The count text is checked only when there are unread messages.
        if (unread > 0) {
            assertEquals(String.valueOf(unread), text(me2, R.id.my_message_count));
        }
        click(me2, R.id.message);
        assertStarted(me2, MessageActivity.class);
        // Takes the message screen's intent off the queue before the collection tap.
        shadowOf(me2).getNextStartedActivity();
        click(me2, R.id.collection);
        assertStarted(me2, CollectionActivity.class);
    }

    @Test
    public void meTabInTabsScreen() {
        MainFunctionActivity hub = launchToHub();
        click(hub, R.id.main_func_video_lay);
        ActivityController<IERPActivity> controller = open(hub, IERPActivity.class);
        IERPActivity tabs = controller.get();
        // The Me tab is found by the tag holding the MeFragment class name.
        View tab = tabs.findViewById(R.id.group_tabs).findViewWithTag("com.dalritro.ierp.me.MeFragment");
        tab.performClick();
        ShadowLooper.idleMainLooper();
        // When no one is logged in, the Me tab hides its log-out button.
        assertEquals(View.GONE, tabs.findViewById(R.id.logout).getVisibility());
        // log in from Me, back to Me
        click(tabs, R.id.no_login_text);
        // The tabs screen is paused while the login runs and resumed after it.
        controller.pause();
        logInWithSeedUser(tabs);
        controller.resume();
        final String nickname = serverUser("13800138000").nickname;
        final IERPActivity t = tabs;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                View name = t.findViewById(R.id.user_name);
                return name != null && nickname.equals(((TextView) name).getText().toString());
            }
        });
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.logout).getVisibility());
        // log out from Me: the next start logs nobody in
        click(tabs, R.id.logout);
        // Log-out clears the session at once, hides the button and turns auto login off.
        assertFalse(AppSession.getInstance().isLoggedIn());
        assertEquals(View.GONE, tabs.findViewById(R.id.logout).getVisibility());
        assertEquals("0", config("auto_login"));
    }

    // ---- 9. points history --------------------------------------------------------------

    @Test
    public void pointsHistory() {
        MainFunctionActivity hub = launchToHub();
        signIn("13800138000", "123456");
        MyAcountActivity account = accountFrom(hub);
        click(account, R.id.my_count_layout);
        final MyIntegralActivity points = open(account, MyIntegralActivity.class).get();
        final ListView list = (ListView) points.findViewById(R.id.main_listview);
        final StubState.User seed = serverUser("13800138000");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Waits until the adapter holds one row for each of the seed user's point records.
                return list.getAdapter() != null && list.getAdapter().getCount() == seed.pointHistory.size();
            }
        });
        // The seed user has point records, so the row check below has something to test.
        assertTrue(seed.pointHistory.size() > 0);
        // Builds the first row through the adapter; it must show the first record's name.
        View row = list.getAdapter().getView(0, null, list);
        assertTrue(texts(row).contains(seed.pointHistory.get(0).pointName));
    }
}
