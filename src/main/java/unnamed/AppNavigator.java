package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.preference.PreferenceManager;

import com.dalritro.ierp.dxh.DXHSettingActivity;
import com.renrevex.androidlib.RenreVexLibWebViewActivity;

/**
 * Where the study-code (DXH) pages send the user within the app.
 */
public class AppNavigator {

    private static final AppNavigator instance = new AppNavigator();

    private AppNavigator() {
    }

    public static AppNavigator getInstance() {
        return instance;
    }

    /**
     * The page asks to show the answer. While guardian monitoring is on ("monitor_open", on
     * when never set) the guardian password is asked first; the page shows the answer once it
     * has been entered.
     */
    public void openAnswer(final RenreVexLibWebViewActivity activity) {
        // Defaults to true, so the password is asked whenever the key has never been written.
        boolean monitorOpen = PreferenceManager.getDefaultSharedPreferences(activity)
                .getBoolean("monitor_open", true);
        if (!monitorOpen) {
            activity.openAnswer();
            return;
        }
        MonitorInputDialog dialog = new MonitorInputDialog(activity, false);
        dialog.show();
        dialog.setListener(new MonitorInputDialog.OnCodeInputListener() {
            @Override
            public void onInput(String code, Dialog dialog, boolean canceActive) {
                // Dismissed before opening, so the answer does not appear under the dialog.
                dialog.dismiss();
                activity.openAnswer();
            }
        });
    }

    /**
     * Opens the guardian password settings.
     */
    public void openPasswordSetting(Activity activity) {
        activity.startActivity(new Intent(activity, DXHSettingActivity.class));
    }
}
