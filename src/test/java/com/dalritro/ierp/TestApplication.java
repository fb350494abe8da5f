package com.dalritro.ierp;

import android.os.Environment;

import com.tencent.mm.sdk.openapi.WXStandIn;

import de.greenrobot.event.EventBus;

import java.lang.reflect.Field;

import net.tsz.afinal.FinalBitmap;

import org.robolectric.shadows.ShadowEnvironment;

import unnamed.AppSession;
import unnamed.EventHub;
import unnamed.HistoryManager;
import unnamed.LocalDbManager;
import unnamed.MenuLoader;
import unnamed.WebViewActivityManager;

/** The app on a phone with its SD card mounted, which FileManager requires; each test a new process. */
public class TestApplication extends MyApplication {
    @Override
    public void onCreate() {
        // Set before super.onCreate(), so anything the app's own startup touches already sees a
        // mounted card.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        try {
            freshProcess();
        } catch (Exception e) {
            // A failed reset stops the run at once rather than letting the test start on stale
            // statics.
            throw new AssertionError(e);
        }
        // Statics are cleared first, so the app's onCreate builds its singletons afresh.
        super.onCreate();
    }

    /**
     * Robolectric keeps the app's own statics from test to test: start as a new process would, with
     * no singletons, no bus subscribers and the WeChat stand-in at its defaults.
     */
    private static void freshProcess() throws Exception {
        for (Class<?> cls : new Class<?>[] {AppSession.class, LocalDbManager.class, HistoryManager.class,
                MenuLoader.class, WebViewActivityManager.class, FinalBitmap.class}) {
            // Each listed class must declare a static field named exactly "instance", or
            // getDeclaredField throws and no test can start.
            Field field = cls.getDeclaredField("instance");
            field.setAccessible(true);
            // The null receiver is accepted only because the field is static.
            field.set(null, null);
        }
        Field bus = EventHub.class.getDeclaredField("bus");
        bus.setAccessible(true);
        // A new EventBus drops every subscriber registered during earlier tests, while the
        // EventHub instance itself is kept.
        bus.set(EventHub.getInstance(), new EventBus());
        WXStandIn.reset();
    }
}
