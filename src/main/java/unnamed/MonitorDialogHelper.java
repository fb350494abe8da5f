/*
 * Connects an activity watcher to a code-entry dialog. Constructing the helper registers a
 * listener on the ActivityWatcher singleton, and each activity reported as entered gets the
 * dialog. Input saves the monitor preference, closes the dialog and calls release on the watcher.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.preference.PreferenceManager;

/**
 * 监控提示类
 * 注册Activity回调，回调时弹出监控提示框
 */

public class MonitorDialogHelper {

    public void showMonitorDialog(Context context) {
        MonitorInputDialog dialog = new MonitorInputDialog(context, true);
        dialog.show();
        dialog.setListener(new MonitorInputDialog.OnCodeInputListener() {
            @Override
            public void onInput(String code, Dialog dialog, boolean closeMonitor) {
                // Stores the opposite of closeMonitor under monitor_open and commits synchronously.
                PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("monitor_open", !closeMonitor).commit();
                dialog.dismiss();
                ActivityWatcher.getInstance().release();
            }
        });
    }

    public MonitorDialogHelper() {
        ActivityWatcher.getInstance().setListener(new ActivityWatcher.Listener() {
            @Override
            public void onActivityEnter(Activity activity) {
                // The entered activity serves as the dialog's context, so the dialog is shown in
                // that activity's window.
                showMonitorDialog(activity);
            }

            @Override
            public void onActivityExit(Activity activity) {
            }
        });
    }
}
