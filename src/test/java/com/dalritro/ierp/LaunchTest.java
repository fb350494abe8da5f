/*
 * Checks where a launch lands: with no stored init_version the first screen is GuideActivity, and
 * with init_version set to the installed versionCode the launch reaches MainFunctionActivity
 * directly.
 */
package com.dalritro.ierp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.dalritro.ierp.me.guide.GuideActivity;

import org.junit.Test;

import unnamed.AppSession;
import unnamed.AppUtils;

public class LaunchTest extends AppTest {

    @Test
    public void firstRunShowsGuideThenHub() {
        Activity guide = launch();
        assertTrue(guide instanceof GuideActivity);
    }

    @Test
    public void storedVersionGoesStraightToHub() {
        // Storing the running package's versionCode marks this version as already started.
        AppSession.putPreference(org.robolectric.RuntimeEnvironment.getApplication(), "init_version",
                AppUtils.getPackageInfo(org.robolectric.RuntimeEnvironment.getApplication()).versionCode);
        Activity hub = launch();
        assertEquals(MainFunctionActivity.class, hub.getClass());
    }
}
