package com.dalritro.ierp;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/** The app on a phone with its SD card mounted, which FileManager requires. */
public class TestApplication extends MyApplication {
    @Override
    public void onCreate() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        super.onCreate();
    }
}
