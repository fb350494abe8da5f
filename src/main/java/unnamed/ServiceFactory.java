package unnamed;

import android.content.Context;

/**
 * Hands out the shared VideoService; init is called once by the application.
 */
public class ServiceFactory {

    private static Context context;
    private static VideoService service;

    public static void init(Context appContext) {
        context = appContext;
    }

    public static VideoService getService() {
        // Created on the first call and reused afterwards. No lock is taken, so concurrent first
        // calls can each create one.
        if (service == null) {
            service = new VideoService();
        }
        return service;
    }
}
