/*
 * Enum singleton that shows each event string as a toast, using the context last passed to
 * setContext.
 */
package unnamed;

import android.content.Context;

public enum EventTracker {
    SELF;

    private Context context;

    public void setContext(Context context){
        this.context = context;
    }

    public void onEvent(String command) {
        AppUtils.showToast(command, context);

    }
}
