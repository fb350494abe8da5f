// Stand-in for afinal's FinalHttp (net.tsz.afinal 0.5), not served by any registry: the file
// download the app calls, resumable with an HTTP Range header.
package net.tsz.afinal;

import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.HttpHandler;

import java.io.File;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalHttp {

    private static final ExecutorService executor = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "FinalHttp");
            thread.setDaemon(true);
            return thread;
        }
    });

    /**
     * Downloads url into the file target on a worker thread. With isResume an existing file is
     * continued from its length. Callbacks run on the main thread; the handler's stop() ends it.
     */
    public HttpHandler<File> download(String url, String target, boolean isResume, AjaxCallBack<File> callback) {
        HttpHandler<File> handler = new HttpHandler<File>(url, target, isResume, callback);
        executor.execute(handler);
        return handler;
    }
}
