// Stand-in for plugin.loader.SdkManager, an SDK loader that is not in the tree and can't be had:
// the one call the app makes, which loads nothing here.
package plugin.loader;

import android.content.Context;

public class SdkManager {

    public static void initWithDelay(Context context) {
    }
}
