/*
 * Collects static helpers for the app's UI and I/O: a lazily built bitmap memory cache, blocking
 * HTTP downloads, date and duration formatting, loading dialogs and toasts, keyboard control,
 * sampled bitmap decoding, network-state checks, query-string parsing and permission checks.
 * Helpers that touch storage go through FileManager, whose constructor throws when external
 * storage isn't mounted. Image display goes through ImageLoader with DisplayOptions built here.
 * Work handed to execute runs one task at a time on a single shared thread, in submission order.
 * Several helpers catch their exceptions, print them and return null or an empty string instead of
 * throwing.
 */
package unnamed;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;
import android.support.v4.app.ActivityCompat;
import android.support.v4.util.LruCache;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dskhekwds.dskjhewjd.R;

import java.io.File;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.util.ByteArrayBuffer;

/**
 * @apiNote 应用工具类
 */
public class AppUtils {
    /**
     * With one worker thread, tasks passed to execute run strictly in order, and a long task
     * delays every later one.
     */
    private static ExecutorService executor = Executors.newSingleThreadExecutor();
    /**
     * Stays null until the first getCache call.
     */
    private static LruCache<String, Bitmap> cache = null;

    /**
     * Builds the cache on first call with a budget of one eighth of the VM's maximum heap. For
     * example, a 256 MB max heap gives a 32 MB limit on bitmap bytes; past that limit the least
     * recently used entries are evicted.
     */
    public static LruCache<String, Bitmap> getCache() {
        if (cache == null) {
            // One eighth of the max available VM memory value
            final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 8);

            // sized in bytes, as maxMemory is
            cache = new LruCache<String, Bitmap>(maxMemory) {
                @Override
                protected int sizeOf(String key, Bitmap value) {
                    // Measuring each entry with getByteCount makes the LruCache limit a byte count
                    // that matches maxMemory, rather than the default count of entries.
                    return value.getByteCount();
                }
            };
        }
        return cache;
    }

    /**
     * Reads the whole response body into memory and returns it. Any failure is printed and yields
     * null, including a bad URL, a connect timeout, or an HTTP error status (which makes
     * getInputStream throw). Callers must check for null.
     */
    public static byte[] downloadBytes(String url) {
        byte[] blob = null;
        try {
            URL aURL = new URL(url);
            HttpURLConnection conn = (HttpURLConnection) aURL.openConnection();
            // Only connecting is limited, to six seconds; no read timeout is set here.
            conn.setConnectTimeout(6000);
            conn.setDoInput(true);
            conn.setUseCaches(false);
            InputStream in = conn.getInputStream();
            // The buffer starts at 50 bytes and grows as chunks of up to 512 bytes are appended.
            ByteArrayBuffer baf = new ByteArrayBuffer(50);
            byte[] buffer = new byte[512];
            while (true) {
                int len = in.read(buffer);
                if (len == -1)
                    break;
                baf.append(buffer, 0, len);
            }
            blob = baf.toByteArray();
            in.close();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return blob;
    }

    /**
     * Uses a new formatter for each call, in the default locale. An invalid pattern is caught and
     * gives an empty string.
     */
    public static String formatNow(String format) {
        SimpleDateFormat frmt = null;
        String result = "";
        try {
            frmt = new SimpleDateFormat(format, Locale.getDefault());
            result = frmt.format(new Date());
        } catch (Exception esx) {
            esx.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null when the text doesn't match the pattern (the ParseException is caught) or when
     * the pattern itself is invalid.
     */
    public static Date parseDate(String date, String format) {
        SimpleDateFormat frmt = null;
        Date result = null;
        try {
            frmt = new SimpleDateFormat(format, Locale.getDefault());
            result = frmt.parse(date);
        } catch (Exception esx) {
            esx.printStackTrace();
        }
        return result;
    }

    /**
     * A null date makes format throw; the exception is caught and the method returns an empty
     * string.
     */
    public static String formatDate(String format, Date d) {
        SimpleDateFormat frmt = null;
        String result = "";
        try {
            frmt = new SimpleDateFormat(format, Locale.getDefault());
            result = frmt.format(d);
        } catch (Exception esx) {
            esx.printStackTrace();
        }
        return result;
    }

    /**
     * Null or zero gives "00:00". Otherwise the value splits into whole minutes and leftover
     * seconds, each padded to two digits: 125 gives "02:05", and 3725 gives "62:05" because hours
     * are not split out.
     */
    public static String formatDuration(Integer seconds) {
        String duration;
        if (seconds == null || seconds == 0) {
            duration = "00:00";
        } else {
            int minutes = seconds / 60;
            int second = seconds % 60;
            duration = String.format("%02d:%02d", minutes, second);
        }
        return duration;
    }

    /**
     * Splits the same way as formatDuration but without padding: 125 gives 2 minutes and 5 seconds
     * in the hint.
     */
    public static String buildResumeHint(int seconds) {
        return String.format("您上次观看到 %d分 %d秒，即将为您续播", seconds / 60,
                seconds % 60);
    }


    /**
     * Null or empty input is returned unchanged, so null stays null. Other input is form-encoded
     * as UTF-8, which turns spaces into "+".
     */
    public static String urlEncode(String string) {
        String result = string;
        if (!TextUtils.isEmpty(string)) {
            try {
                result = URLEncoder.encode(string, "utf-8");
            } catch (UnsupportedEncodingException ex) {
                ex.printStackTrace();
            }
        }
        return result;
    }

    /**
     * Maps both null and "" to "". Other strings, including ones made only of whitespace, are
     * returned as they are.
     */
    public static String nullToEmpty(String string) {
        return TextUtils.isEmpty(string) ? "" : string;
    }

    /**
     * Delegates with the app's standard loading text resource.
     */
    public static Dialog showLoadingDialog(Context context) {
        return showLoadingDialogWithMessage(context, context.getResources().getString(R.string.loading_text));
    }

    /**
     * Unlike showLoadingDialog, this lets the caller choose cancelability and installs no back-key
     * listener.
     */
    public static Dialog showCancelableLoadingDialog(Context context,
                                                     boolean cancelable) {
        return createLoadingDialog(context,
                context.getResources().getString(R.string.loading_text), cancelable);
    }

    /**
     * Builds, shows and returns a loading dialog with an animated image and the given message. The
     * caller owns the returned dialog and must dismiss it.
     */
    public static Dialog showLoadingDialogWithMessage(Context context,
                                                      String message) {
        // 首先得到整个View
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_dialog, null);
        // 获取整个布局
        ImageView imageView = (ImageView) v
                .findViewById(R.id.dialog_loading_img);

        TextView tipsTextview = (TextView) v.findViewById(R.id.dialog_imgv_blow);
        tipsTextview.setText(message);
        // 加载动画
        Animation loadingAnimation = AnimationUtils.loadAnimation(
                context, R.anim.loading);
        // 使用ImageView显示动画
        // 设置加载动画
        loadingAnimation.setInterpolator(new LinearInterpolator());
        // The linear interpolator makes the loading animation advance at a constant rate.
        imageView.startAnimation(loadingAnimation);
        Dialog loadingDialog = new Dialog(context, R.style.LoadingDialog);// 创建自定义样式的对话框
        // 是否点击空白处可以关闭
        loadingDialog.setCancelable(false);
        // The dialog is shown first and its content view is set afterwards, on the dialog already
        // on screen.
        loadingDialog.show();
        loadingDialog.setContentView(v);// 设置布局

        // setCancelable(false) turns off the dialog's own back handling, but this listener calls
        // cancel explicitly, so the back key still closes it. Returning false leaves the key event
        // to default handling.
        loadingDialog.setOnKeyListener(new DialogInterface.OnKeyListener() {

            @Override
            public boolean onKey(DialogInterface dialog, int keyCode,
                                 KeyEvent event) {
                if (keyCode == KeyEvent.KEYCODE_BACK) {

                    // Acting only on ACTION_UP gives one cancel per press instead of one for the
                    // key-down and one for the key-up.
                    if (event.getAction() == KeyEvent.ACTION_UP) {

                        dialog.cancel();
                    }
                }
                return false;
            }

        });

        return loadingDialog;
    }

    /**
     * Uses the same layout and animation as showLoadingDialogWithMessage, but cancelability comes
     * from the caller. When it is true, the Dialog's default back-key handling cancels it.
     */
    public static Dialog createLoadingDialog(Context context, String msg,
                                             boolean cancelable) {

        // 首先得到整个View
        LayoutInflater inflater = LayoutInflater.from(context);
        View v = inflater.inflate(R.layout.loading_dialog, null);
        // 获取整个布局
        ImageView imageView = (ImageView) v
                .findViewById(R.id.dialog_loading_img);

        TextView tipsTextview = (TextView) v.findViewById(R.id.dialog_imgv_blow);
        // 提示文字
        tipsTextview.setText(msg);
        // 加载动画
        Animation loadingAnimation = AnimationUtils.loadAnimation(
                context, R.anim.loading);
        // 使用ImageView显示动画
        // 设置加载动画
        loadingAnimation.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(loadingAnimation);
        Dialog loadingDialog = new Dialog(context, R.style.LoadingDialog);// 创建自定义样式的对话框
        // 是否点击空白处可以关闭
        loadingDialog.setCancelable(cancelable);
        loadingDialog.show();
        loadingDialog.setContentView(v);// 设置布局

        return loadingDialog;
    }


    /**
     * A null context is ignored and no toast is shown.
     */
    public static void showToast(final String msg, final Context context) {
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
        }
    }

    public static void showLongToast(final String msg, final Context context) {
        if (context != null) {
            Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
        }
    }

    public static File resolveCacheFile(String imgUrl, String subDir) {
        String imgName = imgUrl.replaceAll("\\S+/([^/]+)\\.[\\S]+$", "$1");
        FileManager fm = new FileManager();
        String imgPath = fm.getNetDir() + subDir + File.separatorChar + imgName;
        File imgFile = new File(imgPath);
        if (!imgFile.exists()) {
            // Both paths name the same file: downloadFileWithProgress joins storageRoot, which
            // ends in a separator, with getNetSubPath, which starts with one. The returned File
            // may already have been deleted by a failed download, so callers should check
            // exists().
            return fm.downloadFile(fm.getNetSubPath(subDir), imgName, imgUrl);
        } else {
            return imgFile;
        }
    }

    /**
     * Only builds a path named by the current milliseconds; no file is created.
     */
    public static File createTempPngPath() {
        FileManager fm = new FileManager();

        String rootPath = fm.getNetDir();
        File targetFile = new File(rootPath + System.currentTimeMillis()
                + ".png");
        return targetFile;
    }

    /**
     * Under 60 seconds gives fixed text. Otherwise minutes and seconds are unpadded: 125 gives
     * "观看到 2分5秒".
     */
    public static String formatWatchedTime(int wtime) {
        String watchedTime;
        if (wtime < 60) {
            watchedTime = "观看到 不足一分钟";
        } else {
            watchedTime = "观看到 " + (wtime / 60) + "分"
                    + (wtime % 60) + "秒";
        }
        return watchedTime;
    }

    /**
     * @apiNote 删除扩展名
     */
    public static String stripExtension(String src) {
        // The greedy first group runs up to the last dot, so "a.b.png" becomes "a.b". A name with
        // no dot comes back unchanged.
        return src.replaceAll("([\\S]+)\\.[\\S]+$", "$1");
    }


    /**
     * The extra is added only when the key is non-empty. With a null or empty key the activity
     * starts without extras.
     */
    public static void startActivityWithExtra(Context context, Class clazz,
                                              String cidKey, String cid) {
        Intent intent = new Intent(context, clazz);
        if (!TextUtils.isEmpty(cidKey))
            intent.putExtra(cidKey, cid);
        context.startActivity(intent);
    }

    /**
     * Both extras are always added. The Integer goes in as a Serializable extra, so null is
     * allowed, and because the stored object is an Integer, getIntExtra on the receiving side
     * still reads it.
     */
    public static void startActivityWithExtras(Context context, Class clazz,
                                               String stringKey, String stringValue, String intKey, Integer intValue) {
        Intent intent = new Intent(context, clazz);
        intent.putExtra(stringKey, stringValue);
        intent.putExtra(intKey, intValue);
        context.startActivity(intent);
    }

    /**
     * Accepts an optional leading 0 followed by 11 digits starting with one of the listed
     * prefixes. For example, "13812345678" matches but "15412345678" does not. A null argument
     * throws.
     */
    public static boolean isValidPhone(String phone) {
        boolean isPhone = phone
                .matches("^0?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$");
        return isPhone;
    }

    public static void showKeyboard(final View v) {
        // The body runs 300 ms later on a Timer thread, not the calling thread.
        new Timer().schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager imm = (InputMethodManager) v.getContext().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                // isActive(v) is true when v is already the input method's target, and then only
                // the toggle below runs. toggleSoftInput runs in both branches, after the
                // conditional show.
                if (!imm.isActive(v)) {
                    imm.showSoftInput(v,
                            InputMethodManager.SHOW_FORCED);
                } else {
                    Log.i("input", "is activity,return;");
                }
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
            }
        }, 300);
    }

    public static void hideKeyboard(View v) {
        InputMethodManager imm = (InputMethodManager) v.getContext()
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags of 0 hide the keyboard however it was shown. Any view in the window can supply the
        // token.
        imm.hideSoftInputFromWindow(v.getApplicationWindowToken(), 0);
    }

    public static void hideKeyboardForActivity(Activity activity) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);

        // Does nothing when no view has focus, since there is no window token to hide against.
        if (activity.getCurrentFocus() != null
                && activity.getCurrentFocus().getWindowToken() != null) {
            imm.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
        }
    }

    public static Bitmap decodeSampledFile(String targetPath, int sampleSize) {
        Bitmap bitmap;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this call returns null and only fills the size fields,
        // which this method then ignores.
        bitmap = BitmapFactory.decodeFile(targetPath, opts);

        // Apply the given inSampleSize
        opts.inSampleSize = sampleSize;

        // Decode bitmap with inSampleSize set
        opts.inJustDecodeBounds = false;
        // The second decode applies the caller's factor: 4 gives a quarter of the width and
        // height, about one sixteenth of the pixels. Returns null if the file can't be decoded.
        bitmap = BitmapFactory.decodeFile(targetPath, opts);
        return bitmap;
    }

    public static Bitmap decodeSmallFile(String targetPath) {
        return decodeSampledFile(targetPath, 4);
    }

    public static Bitmap decodeSmallBytes(byte[] bytes) {
        return decodeSampledBytes(bytes, 4);
    }

    public static Bitmap decodeSampledBytes(byte[] bytes, int sampleSize) {
        Bitmap bitmap;
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inJustDecodeBounds = true;
        // A null array throws here, at bytes.length.
        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);

        // Apply the given inSampleSize
        opts.inSampleSize = sampleSize;

        // Decode bitmap with inSampleSize set
        opts.inJustDecodeBounds = false;
        bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length, opts);
        return bitmap;
    }

    public static void execute(Runnable runnable) {
        executor.execute(runnable);
    }

    public static boolean isValidAccount(String account) {
        return account.matches("\\d{11}") || account
                .matches("(?i)[a-z0-9_]+@[a-z0-9_]{1,7}(\\.[a-z]{2,3})+");
    }

    public static int getNetworkType(Context context) {
        // 0：WIFI网络 1：移动网络 2：没有网络 -1：其他网络
        int netType;
        ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // Only the active network is checked. A missing or unconnected network returns 2 before
        // the type name is examined.
        if (networkInfo == null || !networkInfo.isConnected()) {
            netType = 2;
        } else {
            String typeName = networkInfo.getTypeName();
            // Type names are compared without regard to case.
            if (typeName.equalsIgnoreCase("WIFI")) {
                netType = 0;
            } else if (typeName.equalsIgnoreCase("MOBILE")) {
                Proxy.getDefaultHost();
                netType = 1;
            } else {
                netType = -1;
            }
        }
        return netType;
    }

    public static void warnIfMobileData(Context context) {
        // Warns only for code 1; Wi-Fi, no network and other types stay silent.
        if (getNetworkType(context) == 1) {
            showToast("您当前处于移动数据网络,观看视频将会耗费数据流量~", context);
        }
    }

    /**
     * Returns null when the package lookup fails. Flags of 0 request no extra details such as
     * activities.
     */
    public static PackageInfo getPackageInfo(Context context) {
        PackageInfo pi = null;
        try {
            PackageManager pm = context.getPackageManager();
            pi = pm.getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {

        }
        return pi;
    }

    public static boolean isWifiAvailable(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Looks at the Wi-Fi interface specifically, whether or not it is the active network, and
        // uses isAvailable rather than isConnected.
        NetworkInfo info = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        return info != null && info.isAvailable();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = connManager.getActiveNetworkInfo();
        return info != null && info.isAvailable();
    }

    /**
     * Values are not URL-decoded, and a later duplicate key overwrites an earlier one. For
     * "p?a=1&b&c=&=x", a maps to "1", b and c map to "", and the key "" maps to "x". In "a=1=2"
     * only "1" is kept.
     */
    public static Map<String, String> parseQueryParams(String url) {
        Map<String, String> params = new HashMap<>();
        String query = extractQuery(url);
        if (query != null) {
            String[] paramExprs = query.split("[&]");
            String[] paramNameValuePair;
            for (String paramExpr : paramExprs) {
                //parse parameters
                paramNameValuePair = paramExpr.split("[=]");
                if (paramNameValuePair.length > 1) {
                    params.put(paramNameValuePair[0], paramNameValuePair[1]);
                } else if (!"".equals(paramNameValuePair[0])) {
                    params.put(paramNameValuePair[0], "");
                }
            }
        }
        return params;
    }

    /**
     * Splits on "?", so only the text between the first and second "?" counts: "p?a=1?b=2" gives
     * "a=1". A URL with no "?" or nothing after it gives null. A fragment such as "#f" stays
     * attached to the last value.
     */
    private static String extractQuery(String url) {
        String query = null;
        String s = url.trim();
        String[] segs = s.split("[?]");
        if (s.length() > 1 && segs.length > 1 && segs[1] != null) {
            query = segs[1];
        }
        return query;
    }

    /**
     * Null becomes ""; any other string is trimmed.
     */
    public static String trimToEmpty(String string){
        return string == null ? "" : string.trim();
    }

    /**
     * Same as displayImage but also passes the placeholder resource to the builder's defaultImage.
     */
    public static void displayImageWithPlaceholder(String uri,ImageView imageView,int placeholder){
        DisplayOptions options = new DisplayOptions.Builder().defaultImage(placeholder).cacheEnabled(true).build();
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }

    public static void displayImage(String uri,ImageView imageView){
        DisplayOptions options = new DisplayOptions.Builder().cacheEnabled(true).build();
        ImageLoader.getInstance().displayImage(uri, imageView, options);
    }

    /**
     * Only checks the permission and never requests it. When it is missing, the user gets a toast
     * and the method returns false.
     */
    public static boolean checkStoragePermission(Context context) {
        int permissionCheck = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {  // 没有授权
            AppUtils.showToast("未设置应用读写权限, 请在应用设置中开启!", context);
            return false;
        }else {
            return true;
        }
    }

    /**
     * Same check-and-toast pattern as checkStoragePermission, for the camera permission.
     */
    public static boolean checkCameraPermission(Context context) {
        int permissionCheck = ActivityCompat.checkSelfPermission(context,
                Manifest.permission.CAMERA);
        if (permissionCheck != PackageManager.PERMISSION_GRANTED) {  // 没有授权
            AppUtils.showToast("未设置应用拍照权限, 请在应用设置中开启!", context);
            return false;
        }else {
            return true;
        }
    }
}
