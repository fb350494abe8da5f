package com.dalritro.ierp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dalritro.ierp.me.LoginActivity;
import com.dalritro.ierp.me.MeActivity;
import com.dskhekwds.dskjhewjd.R;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.util.ReflectionHelpers;

import stubserver.StubServer;
import unnamed.AppSession;
import unnamed.AppUtils;

/**
 * Base of the app's tests: a fresh stand-in server for each test, the app's server setting pointed at it,
 * and the app started as a user starts it, through SplashActivity.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    protected StubServer server;

    @Before
    public void pointAppAtServer() {
        // A new server is started before each test and stopped after it, so no test sees another
        // test's server.
        server = StubServer.start();
        // commit() writes synchronously, so the URL is stored before the test launches the app.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("server_url", server.url()).commit();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Launches the splash, lets it end and returns the screen it opens (guide or hub). */
    protected Activity launch() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Advances the main looper by 3 s, so tasks the splash posted with a delay of up to 3 s
        // run before the next screen is taken.
        ShadowLooper.idleMainLooper(3, java.util.concurrent.TimeUnit.SECONDS);
        return next(splash);
    }

    /** Launches on a phone where the app has run before ("init_version" stored): returns the hub. */
    protected MainFunctionActivity launchToHub() {
        Context app = RuntimeEnvironment.getApplication();
        // Storing the current versionCode as "init_version" makes launch() open the hub instead of
        // the guide. The cast below throws ClassCastException if another screen opens.
        AppSession.putPreference(app, "init_version", AppUtils.getPackageInfo(app).versionCode);
        return (MainFunctionActivity) launch();
    }

    /** Opens Me from the hub's avatar. */
    protected MeActivity openMe(Activity hub) {
        click(hub, R.id.main_func_dxh_photo);
        MeActivity me = next(hub);
        ShadowLooper.idleMainLooper();
        return me;
    }

    /** Fills the login screen the given one opened with the seed user and waits until it closes. */
    protected void logInWithSeedUser(Activity from) {
        logInWithSeedUser(from, "13800138000");
    }

    /** The same, under the given name of the seed user (its phone or its e-mail). */
    protected void logInWithSeedUser(Activity from, String accountName) {
        LoginActivity login = next(from);
        ((EditText) login.findViewById(R.id.login_username)).setText(accountName);
        ((EditText) login.findViewById(R.id.login_pwd)).setText("123456");
        click(login, R.id.login_btn);
        // Fails the test if the login screen has not finished within 10 s.
        waitUntilFinishing(login);
    }

    /** Clicks a row of Me that asks for login, logs in with the seed user, clicks it again: its screen. */
    protected <T extends Activity> T openLoggedIn(Activity me, int row) {
        // The first click opens login, because no user is logged in yet. logInWithSeedUser
        // consumes that login intent, so the second click opens the row's own screen.
        click(me, row);
        logInWithSeedUser(me);
        click(me, row);
        return next(me);
    }

    /** The phone is on WiFi (Robolectric's default network has no type name). */
    protected static void putPhoneOnWifi() {
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED);
        ReflectionHelpers.setField(wifi, "mTypeName", "WIFI");
        ShadowConnectivityManager cm = shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE));
        cm.setActiveNetworkInfo(wifi);
        cm.setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
    }

    /** Starts the activity that the given one asked for last, as the system would. */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> T next(Activity from) {
        // getNextStartedActivity removes the intent from the queue, so each started activity can
        // be taken only once. assertStarted peeks instead.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertNotNull("no activity started from " + from.getClass().getSimpleName(), intent);
        try {
            // Needs an explicit intent. Unlike nextController, intents without a component are not
            // skipped here.
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Like next(), but hands back the controller (to pause, stop or reconfigure the activity). */
    @SuppressWarnings("unchecked")
    protected <T extends Activity> ActivityController<T> nextController(Activity from) {
        Intent intent = shadowOf(from).getNextStartedActivity();
        while (intent != null && intent.getComponent() == null) { // permission requests
            intent = shadowOf(from).getNextStartedActivity();
        }
        assertNotNull("no activity started", intent);
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Runs the main looper until the condition holds (worker threads answering), or fails. */
    protected void waitFor(Callable<Boolean> condition) {
        // 10 s of wall-clock time, polling every 20 ms, gives real worker threads time to answer.
        long end = System.currentTimeMillis() + 10000;
        try {
            while (System.currentTimeMillis() < end) {
                // Runs what the workers posted to the main looper before each check of the
                // condition.
                ShadowLooper.idleMainLooper();
                if (condition.call()) {
                    return;
                }
                Thread.sleep(20);
            }
        } catch (Exception e) {
            // An exception thrown by the condition, or an interrupt, fails the test as an
            // AssertionError.
            throw new AssertionError(e);
        }
        fail("condition not met in time");
    }

    protected void waitUntilFinishing(final Activity activity) {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return activity.isFinishing();
            }
        });
    }

    protected void click(Activity activity, int id) {
        View view = activity.findViewById(id);
        assertNotNull(view);
        view.performClick();
        // Idles afterwards, so work the click posted has run before the test looks at the screen.
        ShadowLooper.idleMainLooper();
    }

    /** The visible texts of a view tree, in order. */
    public static List<String> texts(View view) {
        List<String> out = new ArrayList<String>();
        collect(view, out);
        return out;
    }

    private static void collect(View view, List<String> out) {
        // A view that is not VISIBLE hides its whole subtree, so its children are not visited.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        // Empty texts are skipped, so an empty TextView adds no entry.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), out);
            }
        }
    }

    /** The texts of each data row of a list (headers and footers left out). */
    protected static List<List<String>> dataRows(ListView list) {
        List<List<String>> out = new ArrayList<List<String>>();
        int first = list.getHeaderViewsCount();
        // Example: 1 header, 10 data rows and 1 footer give a count of 12, so positions 1 through
        // 10 are read.
        int end = list.getAdapter().getCount() - list.getFooterViewsCount();
        for (int i = first; i < end; i++) {
            // A null convertView asks the adapter for a new view instead of reusing one.
            out.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return out;
    }

    /** The view the list's adapter shows last (the load-more footer of an IPowerListView). */
    protected static View footer(ListView list) {
        // Assumes the footer is the last adapter position. With no footer, this returns the last
        // data row.
        return list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list);
    }

    /** Taps the load-more footer of a pull list. */
    protected static void loadMore(ListView list) {
        footer(list).performClick();
    }

    /** The view of the data row at the given index. */
    protected static View row(ListView list, int index) {
        // index counts data rows only; adding the header count gives the adapter position.
        return list.getAdapter().getView(list.getHeaderViewsCount() + index, null, list);
    }

    /** Clicks the data row at the given index, as a tap on it does. */
    protected static void clickRow(ListView list, int index) {
        int position = list.getHeaderViewsCount() + index;
        // Fires the list's item click listener with the same adapter position a tap gives. The id
        // is passed as 0.
        list.performItemClick(row(list, index), position, 0);
        ShadowLooper.idleMainLooper();
    }

    protected static void assertStarted(Activity from, Class<?> expected) {
        // peek leaves the intent queued, so next() can still start it afterwards.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertNotNull("nothing started", intent);
        assertEquals(expected.getName(), intent.getComponent().getClassName());
    }
}
