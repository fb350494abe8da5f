// Stand-in for afinal's FinalBitmap (net.tsz.afinal 0.5), not served by any registry: the members
// the app calls. Loads an image URL into a view on its own thread pool, through a memory cache
// and a disk cache, and sets the result on the main thread.
package net.tsz.afinal;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.LruCache;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

public class FinalBitmap {

    private static FinalBitmap instance;

    private final Context context;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final LruCache<String, Bitmap> memoryCache;
    /** The url each view was last asked to show, so a late result for an old url is dropped. */
    private final Map<View, String> viewUrls = new WeakHashMap<View, String>();
    private int threadSize = 3;
    private String diskCachePath;
    private long diskCacheSize = 1024 * 1024 * 50;
    private ExecutorService executor;

    private FinalBitmap(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        int memory = (int) Math.min(Runtime.getRuntime().maxMemory() / 8, Integer.MAX_VALUE);
        memoryCache = new LruCache<String, Bitmap>(memory) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    /** One loader per application. */
    public static synchronized FinalBitmap create(Context ctx) {
        Context app = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
        // A new loader replaces the old one when the application context differs; the library
        // keeps its first instance.
        if (instance == null || instance.context != app) {
            instance = new FinalBitmap(ctx);
        }
        return instance;
    }

    /** Number of threads that load images (takes effect before the first display). */
    public FinalBitmap configBitmapLoadThreadSize(int size) {
        if (size >= 1) {
            threadSize = size;
        }
        return this;
    }

    public FinalBitmap configDiskCachePath(String path) {
        if (!TextUtils.isEmpty(path)) {
            diskCachePath = path;
        }
        return this;
    }

    /** Largest total size in bytes of the disk cache; the oldest files go first. */
    public FinalBitmap configDiskCacheSize(int size) {
        diskCacheSize = size;
        return this;
    }

    public void display(View imageView, String uri) {
        doDisplay(imageView, uri, 0, 0, null, null);
    }

    public void display(View imageView, String uri, int imageWidth, int imageHeight) {
        doDisplay(imageView, uri, imageWidth, imageHeight, null, null);
    }

    public void display(View imageView, String uri, Bitmap loadingBitmap, Bitmap laodfailBitmap) {
        doDisplay(imageView, uri, 0, 0, loadingBitmap, laodfailBitmap);
    }

    private void doDisplay(final View view, final String uri, int width, int height,
            Bitmap loadingBitmap, final Bitmap failBitmap) {
        if (TextUtils.isEmpty(uri) || view == null) {
            return;
        }
        if (width <= 0 || height <= 0) {
            DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            width = metrics.widthPixels;
            height = metrics.heightPixels;
        }
        final String key = uri + "#" + width + "x" + height;
        synchronized (viewUrls) {
            viewUrls.put(view, key);
        }
        Bitmap cached = memoryCache.get(key);
        if (cached != null) {
            setBitmap(view, cached);
            return;
        }
        setBitmap(view, loadingBitmap);
        final int w = width;
        final int h = height;
        executor().execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    if (isCurrent(view, key)) {
                        bitmap = load(uri, w, h);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (bitmap != null) {
                    memoryCache.put(key, bitmap);
                }
                final Bitmap result = bitmap;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (isCurrent(view, key)) {
                            setBitmap(view, result != null ? result : failBitmap);
                        }
                    }
                });
            }
        });
    }

    private boolean isCurrent(View view, String key) {
        synchronized (viewUrls) {
            return key.equals(viewUrls.get(view));
        }
    }

    private static void setBitmap(View view, Bitmap bitmap) {
        if (view instanceof ImageView) {
            ((ImageView) view).setImageBitmap(bitmap);
        } else {
            view.setBackgroundDrawable(bitmap == null ? null : new BitmapDrawable(view.getResources(), bitmap));
        }
    }

    private synchronized ExecutorService executor() {
        if (executor == null) {
            executor = Executors.newFixedThreadPool(threadSize, new ThreadFactory() {
                @Override
                public Thread newThread(Runnable r) {
                    Thread thread = new Thread(r, "FinalBitmap");
                    thread.setDaemon(true);
                    return thread;
                }
            });
        }
        return executor;
    }

    /** Decodes the image from the disk cache, fetching it there first when missing. */
    private Bitmap load(String uri, int width, int height) throws Exception {
        File source;
        if (uri.startsWith("http://") || uri.startsWith("https://")) {
            File dir = new File(diskCachePath != null ? diskCachePath
                    : new File(context.getCacheDir(), "afinalCache").getAbsolutePath());
            source = new File(dir, md5(uri));
            if (!source.exists()) {
                dir.mkdirs();
                if (!fetch(uri, source)) {
                    return null;
                }
                trimDiskCache(dir);
            }
            source.setLastModified(System.currentTimeMillis());
        } else {
            source = new File(uri.startsWith("file://") ? uri.substring(7) : uri);
            if (!source.exists()) {
                return null;
            }
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(source.getAbsolutePath(), options);
        int sample = 1;
        while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
            sample *= 2;
        }
        options = new BitmapFactory.Options();
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(source.getAbsolutePath(), options);
    }

    private static boolean fetch(String uri, File file) throws Exception {
        HttpURLConnection conn = (HttpURLConnection) new URL(uri).openConnection();
        conn.setConnectTimeout(10 * 1000);
        conn.setReadTimeout(10 * 1000);
        try {
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            File part = new File(file.getPath() + "." + Thread.currentThread().getId() + ".tmp");
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(part);
            try {
                byte[] buffer = new byte[8192];
                int n;
                while ((n = in.read(buffer)) != -1) {
                    out.write(buffer, 0, n);
                }
            } finally {
                out.close();
                in.close();
            }
            return part.renameTo(file);
        } finally {
            conn.disconnect();
        }
    }

    private synchronized void trimDiskCache(File dir) {
        File[] files = dir.listFiles();
        if (files == null) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        if (total <= diskCacheSize) {
            return;
        }
        Arrays.sort(files, new Comparator<File>() {
            @Override
            public int compare(File a, File b) {
                return Long.compare(a.lastModified(), b.lastModified());
            }
        });
        for (File f : files) {
            if (total <= diskCacheSize) {
                break;
            }
            total -= f.length();
            f.delete();
        }
    }

    private static String md5(String s) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : digest) {
            sb.append(String.format("%02x", b & 0xff));
        }
        return sb.toString();
    }
}
