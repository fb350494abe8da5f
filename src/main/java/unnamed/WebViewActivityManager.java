/*
 * Process-wide holder for the currently bound web-view activity, which lets other code call
 * openAnswer on it and tells one listener about bind and unbind events. getInstance uses
 * double-checked locking on a volatile field, so only one instance is created across threads.
 */
package unnamed;

import android.app.Activity;

import com.renrevex.androidlib.RenreVexLibWebViewActivity;

public class WebViewActivityManager {
    private static volatile WebViewActivityManager instance = null;
    private ActivityListener listener;
    private RenreVexLibWebViewActivity activity;

    public static WebViewActivityManager getInstance() {
        if (instance == null) {
            synchronized (WebViewActivityManager.class) {
                if (instance == null) {
                    instance = new WebViewActivityManager();
                }
            }
        }
        return instance;
    }

    public void setListener(ActivityListener listener) {
        this.listener = listener;
    }

    public void bindActivity(RenreVexLibWebViewActivity activity) {
        this.activity = activity;
        if (listener != null) {
            listener.onActivityBound(activity);
        }
    }

    public void unbindActivity(RenreVexLibWebViewActivity activity) {
        // Only the bound instance is cleared, so a late unbind from an older activity leaves a
        // newer binding intact; the listener is told about the unbind either way.
        if (this.activity == activity) {
            this.activity = null;
        }
        if (listener != null) {
            listener.onActivityUnbound(activity);
        }

    }

    public void openAnswer() {
        if (activity != null) {
            activity.openAnswer();
        }
    }

    public interface ActivityListener {
        void onActivityBound(Activity activity);

        void onActivityUnbound(Activity activity);
    }
}
