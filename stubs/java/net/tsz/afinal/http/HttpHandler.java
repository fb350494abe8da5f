// Stand-in for afinal's HttpHandler (net.tsz.afinal.http, afinal 0.5), not served by any
// registry: one running FinalHttp download, which stop() ends.
package net.tsz.afinal.http;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpHandler<T> implements Runnable {

    public static final String USER_STOP = "user stop download thread";

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String url;
    private final String target;
    private final boolean isResume;
    private final AjaxCallBack<T> callback;
    private volatile boolean stop;
    private long lastLoadingTime;

    public HttpHandler(String url, String target, boolean isResume, AjaxCallBack<T> callback) {
        this.url = url;
        this.target = target;
        this.isResume = isResume;
        this.callback = callback;
    }

    /** Stops the download; the callback then gets onFailure(..., 0, "user stop download thread"). */
    public void stop() {
        stop = true;
    }

    public boolean isStop() {
        return stop;
    }

    @Override
    public void run() {
        postStart();
        File file = new File(target);
        HttpURLConnection conn = null;
        try {
            long start = isResume && file.exists() ? file.length() : 0;
            // Only one attempt is made here; afinal's handler retries a failed request through its
            // retry handler before it reports the failure.
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(10 * 1000);
            conn.setReadTimeout(10 * 1000);
            if (start > 0) {
                conn.setRequestProperty("RANGE", "bytes=" + start + "-");
            }
            int status = conn.getResponseCode();
            if (status >= 300) {
                String msg = "response status error code:" + status;
                if (status == 416 && isResume) {
                    msg += " \n maybe you have download complete.";
                }
                postFailure(new IOException(msg), status, msg);
                return;
            }
            // A server that ignores the range sends the whole file again.
            if (status != HttpURLConnection.HTTP_PARTIAL) {
                start = 0;
            }
            long length = conn.getContentLength();
            long count = length < 0 ? -1 : length + start;
            long current = start;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file, start > 0);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while (!stop && (n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                    current += n;
                    postLoading(count, current, false);
                }
                out.flush();
            } finally {
                out.close();
                in.close();
            }
            if (stop) {
                postFailure(new IOException(USER_STOP), 0, USER_STOP);
                return;
            }
            postLoading(count < 0 ? current : count, current, true);
            postSuccess(file);
        } catch (Exception e) {
            postFailure(e, 0, e.getMessage());
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void postStart() {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onStart();
            }
        });
    }

    private void postLoading(final long count, final long current, boolean mustNotify) {
        if (!callback.isProgress()) {
            return;
        }
        long now = SystemClock.uptimeMillis();
        if (!mustNotify && now - lastLoadingTime < callback.getRate()) {
            return;
        }
        lastLoadingTime = now;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onLoading(count, current);
            }
        });
    }

    @SuppressWarnings("unchecked")
    private void postSuccess(final File file) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess((T) file);
            }
        });
    }

    private void postFailure(final Throwable t, final int errorNo, final String msg) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onFailure(t, errorNo, msg);
            }
        });
    }
}
