package com.dalritro.ierp.dxh;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;

import com.dalritro.ierp.AppTest;
import com.dalritro.ierp.MainFunctionActivity;
import com.dskhekwds.dskjhewjd.R;

import org.junit.After;
import org.junit.Before;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import stubserver.StubState;
import unnamed.ActivityWatcher;

/**
 * Shared setup of the study-code, guardian and camera tests: the hub reached through the splash
 * with camera and storage granted, and the seed user signed in through the login screen.
 */
public abstract class DxhTest extends AppTest {

    /**
     * Phone number of the seed user. The SMS codes for recovery go to it.
     */
    protected static final String PHONE = "13800138000";

    @Before
    public void grantCameraAndStorage() {
        // Granted before each test, so no permission prompt stands in front of the screens under
        // test.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /** The watcher is one for the JVM: drop a guardian prompt a test left waiting. */
    @After
    public void releaseWatcher() {
        ActivityWatcher.getInstance().release();
    }

    protected StubState.User seedUser() {
        // The seed user is looked up by account, which stays set even where a test clears the
        // phone.
        return server.state().userByAccount("xiaoming@example.com");
    }

    protected void setGuardOnServer(String code) {
        // Changed under the state's lock, because the server reads the state on its own threads.
        synchronized (server.state()) {
            seedUser().guardCode = code;
        }
    }

    /** The hub with the seed user signed in: the search button asks for login first. */
    protected MainFunctionActivity signedInHub() {
        MainFunctionActivity hub = launchToHub();
        click(hub, R.id.main_func_search_btn);
        logInWithSeedUser(hub, "xiaoming@example.com"); // a test clears the seed user's phone
        ShadowLooper.idleMainLooper();
        return hub;
    }

    /** Robolectric makes no surface: tell the view's callbacks that it now has one. */
    protected static void surfaceCreated(SurfaceView view) {
        // Every callback on the fake holder is told, then whatever they posted is run.
        for (SurfaceHolder.Callback callback : shadowOf(view).getFakeSurfaceHolder().getCallbacks()) {
            callback.surfaceCreated(view.getHolder());
        }
        ShadowLooper.idleMainLooper();
    }

    protected static void type(Dialog dialog, int id, String text) {
        ((EditText) dialog.findViewById(id)).setText(text);
    }

    protected static void click(Dialog dialog, int id) {
        dialog.findViewById(id).performClick();
        // Runs what the click posted, so dialogs and toasts can be checked right away.
        ShadowLooper.idleMainLooper();
    }
}
