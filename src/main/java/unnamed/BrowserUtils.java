/*
 * Hands a URL to whichever app handles ACTION_VIEW for it, normally the phone's browser.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

public class BrowserUtils {

    /**
     * Opens url in the phone's browser.
     */
    public static void openBrowser(Activity activity, String url) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        activity.startActivity(intent);
    }
}
