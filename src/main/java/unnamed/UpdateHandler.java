/*
 * Drives the in-app update flow on the looper it was created on, choosing the action by msg.what.
 * Message 0 carries the version response and opens an UpdateDialog. Confirming the dialog starts a
 * DownloadThread that saves the APK to a fixed path on external storage and updates a notification
 * as it goes. The thread then sends 2 on success, which checks the file and opens the installer,
 * or 1 on failure, which shows a toast; 3 is handled like 1. The download URL is kept in a field
 * between the dialog and the thread.
 */
package unnamed;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;
import android.widget.Toast;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.version.NetNewVerInfo;
import com.dalritro.ierp.bean.version.NewVerInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Arrays;
import java.util.HashSet;

public class UpdateHandler extends Handler {
	private static final String TAG = UpdateHandler.class.getName();
	private static final String APK_DIR = Environment.getExternalStorageDirectory() + "/newapk/";
	/**
	 * Every download overwrites this one file, and case 2 reads it back from the same path.
	 */
	private static final String APK_PATH = APK_DIR + "new.apk";

	private Activity activity;
	private String appName;
	private String downloadUrl;

	public UpdateHandler(Activity context) {
		activity = context;
		appName = context.getResources().getString(R.string.app_name);
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 0:
			NetNewVerInfo resInfo = (NetNewVerInfo) msg.obj;
			NewVerInfo data = resInfo.getData();
			if (data != null && data.getDownloadUrl() != null) {
				// Stored in the field because the confirm listener reads downloadUrl when it
				// starts the thread.
				downloadUrl = data.getDownloadUrl();
				showUpdateDialog("", data);
			}
			break;
		case 2:
			File apkFile = new File(APK_PATH);
			// The file is opened only if it parses as a package with this app's package name and
			// signatures; otherwise a toast reports an incomplete download.
			if (isApkValid(apkFile)) {
				Intent intent = new Intent(Intent.ACTION_VIEW);
				intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// Giving the file URI the package-archive MIME type has the system hand it to the
				// package installer.
				intent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
				activity.startActivity(intent);
			} else {
				Toast.makeText(activity, "应用下载不完整，请稍后重试！", Toast.LENGTH_SHORT).show();
			}
			break;
		case 1:
		case 3:
			Toast.makeText(activity, "应用下载失败，请稍后重试！", Toast.LENGTH_SHORT).show();
			break;
		default:
			break;
		}
	}

	private boolean isApkValid(File apkFile) {
		boolean isValid = true;
		try {
			PackageManager pm = activity.getPackageManager();
			// getPackageArchiveInfo returns null when the file cannot be parsed as a package, for
			// example a truncated download, and the check then fails.
			PackageInfo info = pm.getPackageArchiveInfo(apkFile.getPath(), PackageManager.GET_ACTIVITIES | PackageManager.GET_SIGNATURES);
			if (info == null) {
				isValid = false;
			} else {
				String packageName = activity.getPackageName();
				PackageInfo current = pm.getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
				isValid = packageName.equals(info.packageName) && hasSameSignatures(info.signatures, current.signatures);
			}
		} catch (Exception e) {
			// Any exception, such as a missing file, counts as invalid and is logged instead of
			// thrown.
			isValid = false;
			Log.e(TAG, "*****  解析未安装的 apk 出现异常 *****" + e.getMessage());
		}
		return isValid;
	}

	private static boolean hasSameSignatures(Signature[] archive, Signature[] installed) {
		if (archive == null || installed == null || archive.length == 0) return false;
		// The signatures are compared as sets, so order and repeats don't matter, and an archive
		// with no signatures never matches.
		return new HashSet<Signature>(Arrays.asList(archive)).equals(new HashSet<Signature>(Arrays.asList(installed)));
	}

	/**
	 * Returns true only when the bytes read equal the reported length, or when no length was
	 * reported and the stream was read to its end; a non-200 response or any I/O failure gives
	 * false.
	 */
	private boolean downloadFile(String url, String fileName, Handler progressHandler) {
		try {
			URL urlToDownload = new URL(url);
			HttpURLConnection urlConnection = (HttpURLConnection) urlToDownload.openConnection();
			// getContentLength is -1 when the server sends no length; then no progress is sent
			// until the end, and a download read to its end counts as complete.
			long total = urlConnection.getContentLength();
			urlConnection.setConnectTimeout(10000);
			urlConnection.setReadTimeout(10000);
			if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_OK) {
				InputStream inputStream = urlConnection.getInputStream();
				File file = new File(fileName);
				// An existing file is deleted, and the FileOutputStream below creates it again;
				// when there was no file, its directory is created first.
				if (file.exists()) {
					file.delete();
				} else {
					file.getParentFile().mkdirs();
					file.createNewFile();
				}
				FileOutputStream outputStream = new FileOutputStream(fileName);
				byte[] buffer = new byte[2048];
				long complete = 0;
				int progress = 0;
				int len = 0;
				for (;;) {
					len = inputStream.read(buffer);
					if (len == -1) break;
					outputStream.write(buffer, 0, len);
					complete += len;
					// This is a percentage of the reported length, so 2048 of 4096 bytes gives 50;
					// a message is sent only when the whole-number percent changes.
					int percent = total > 0 ? (int) (complete * 100 / total) : 0;
					if (percent != progress) {
						progressHandler.obtainMessage(4, percent).sendToTarget();
						progress = percent;
					}
				}
				outputStream.flush();
				outputStream.close();
				inputStream.close();
				if (total < 0) {
					progressHandler.obtainMessage(4, 100).sendToTarget();
				}
				// For example, 4000 bytes read of an expected 4096 returns false, and the thread
				// then sends message 1.
				return complete == total || total < 0;
			}
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (SocketTimeoutException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * Downloads off the calling thread, while ProgressHandler passes each percent to the shared
	 * notification on the thread that constructed this object.
	 */
	class DownloadThread extends Thread {
		private final int notificationId = 1001; // 通知标识
		private NotificationCompat.Builder builder;
		private String url;
		private Handler handler;
		private NotificationManager notificationManager;
		private PendingIntent pendingIntent;
		private ProgressHandler progressHandler;

		private DownloadThread(String url, Handler handler) {
			this.url = url;
			this.handler = handler;
			notificationManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
			// A Handler made with no arguments binds to the constructing thread's looper;
			// construction happens in the dialog's confirm callback, so progress updates run there
			// and not on the download thread.
			progressHandler = new ProgressHandler();
		}

		class ProgressHandler extends Handler {
			private ProgressHandler() {}

			@Override
			public void handleMessage(Message msg) {
				updateNotification((Integer) msg.obj, null);
			}
		}

		@Override
		public void run() {
			try {
				Intent completingIntent = new Intent(); // 绑定通知
				completingIntent.addCategory(Intent.CATEGORY_LAUNCHER);
				pendingIntent = PendingIntent.getActivity(activity, 0, completingIntent, PendingIntent.FLAG_IMMUTABLE);
				builder = new NotificationCompat.Builder(activity);
				builder.setSmallIcon(R.drawable.logo);
				builder.setTicker("正在下载" + appName + "升级文件");
				builder.setAutoCancel(true);
				builder.setOngoing(true);
				builder.setContentText("0%");
				builder.setContentIntent(pendingIntent);
				// The notification is posted at 0% before the download starts, and every later
				// update reuses notificationId to replace it.
				notificationManager.notify(notificationId, builder.build());

				if (downloadFile(url, APK_PATH, progressHandler)) {
					// Success and failure go back to the outer handler as messages 2 and 1.
					handler.obtainMessage(2).sendToTarget();
				} else {
					updateNotification(-1, "文件创建失败,建议检查网络和SD卡后重试.");
					handler.obtainMessage(1).sendToTarget();
				}
			} catch (Exception e) {
				Log.e(TAG, "APK下载失败" + e.getMessage());
				updateNotification(-1, "APK下载失败");
				handler.sendEmptyMessage(1);
			}
		}

		public void updateNotification(int progress, String errorMsg) {
			// Values strictly between 0 and 100 show a percentage; 100 shows the installing text
			// and -1 shows the given error message, both with the default sound.
			if (progress < 100 && progress > 0) {
				builder.setContentText("已下载" + progress + "%");
				builder.setContentIntent(pendingIntent);
			} else {
				builder.setDefaults(Notification.DEFAULT_SOUND); // defaults 定义声音、震动、指示灯特性
				boolean isFail = progress == -1;
				builder.setTicker(isFail ? appName + "下载失败" : appName + "下载成功"); // 滚动信息
				builder.setContentIntent(pendingIntent);
				builder.setContentText(isFail ? errorMsg : "正在安装..");
			}
			notificationManager.notify(notificationId, builder.build());
			if (progress == 100) {
				// 取消
				// Removed five seconds later, without blocking the thread handling progress
				// messages (the main thread).
				progressHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						notificationManager.cancel(notificationId);
					}
				}, 5000);
			}
		}
	}

	private void showUpdateDialog(String tip, NewVerInfo latest) {
		UpdateDialog dialog = new UpdateDialog(activity, latest);
		dialog.setOnConfirmListener(new UpdateDialog.ConfirmListener() {

			@Override
			public void onConfirm() {
				// The thread gets the URL saved by message 0 and reports back to this handler.
				DownloadThread downloadThread = new DownloadThread(downloadUrl, UpdateHandler.this);
				downloadThread.start();
			}
		});
		dialog.show();
	}

}
