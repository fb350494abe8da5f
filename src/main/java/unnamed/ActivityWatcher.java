package unnamed;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

/**
 * Tells one listener when an activity of the app comes to the front (enter) or leaves it (exit).
 * The application registers it for its activity lifecycle callbacks.
 */
public class ActivityWatcher implements Application.ActivityLifecycleCallbacks {

    public interface Listener {
        void onActivityEnter(Activity activity);

        void onActivityExit(Activity activity);
    }

    /**
     * One instance, so the callbacks the application registers and the listener set elsewhere meet
     * on the same object.
     */
    private static final ActivityWatcher instance = new ActivityWatcher();

    /**
     * Holds at most one listener; a second setListener drops the first.
     */
    private Listener listener;

    private ActivityWatcher() {
    }

    public static ActivityWatcher getInstance() {
        return instance;
    }

    /**
     * Replaces the listener; it hears only activities entered or left afterwards.
     */
    public void setListener(Listener listener) {
        this.listener = listener;
    }

    /**
     * Drops the listener, so no more callbacks are made until setListener is called again.
     */
    public void release() {
        listener = null;
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Resumed counts as enter and paused as exit. When switching activities, the old one
        // pauses before the new one resumes, so exit arrives before enter.
        if (listener != null) {
            listener.onActivityEnter(activity);
        }
    }

    @Override
    public void onActivityPaused(Activity activity) {
        if (listener != null) {
            listener.onActivityExit(activity);
        }
    }

    /**
     * The remaining callbacks are required by the interface and do nothing.
     */
    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }
}
