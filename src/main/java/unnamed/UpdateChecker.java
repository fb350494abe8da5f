/*
 * Checks in the background whether a newer app version exists and, if one does, passes the answer
 * to an UpdateHandler and to an optional listener. Each call to checkUpdate starts a new thread.
 */
package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;

import com.dalritro.ierp.bean.version.NetNewVerInfo;
import com.dalritro.ierp.bean.version.NewVerInfo;

public class UpdateChecker {

	public interface UpdateListener {
		void onUpdateAvailable(NewVerInfo verInfo);
	}

	private Context context;
	private UpdateHandler handler;
	private VersionService versionService;
	private UpdateListener listener;

	public UpdateChecker(Activity context) {
		this.context = context;
		// The handler is created here, so its messages run on the looper of the thread that
		// constructs this checker.
		handler = new UpdateHandler(context);
		versionService = new VersionService();
	}

	public void setUpdateListener(UpdateListener listener) {
		this.listener = listener;
	}

	public void checkUpdate() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				PackageInfo packageInfo = AppUtils.getPackageInfo(context);
				int currentVersionCode = packageInfo.versionCode;
				NetNewVerInfo latest = versionService.getLatestVersion(currentVersionCode);
				// Code 0 means success, and an update is reported only when the response carries
				// data with a download URL.
				if (latest != null && latest.getCode() == 0) {
					NewVerInfo item = latest.getData();
					if (item != null && item.getDownloadUrl() != null) {
						handler.obtainMessage(0, latest).sendToTarget();
						// The listener runs on the worker thread, not on the thread that built the
						// checker.
						if (listener != null) {
							listener.onUpdateAvailable(item);
						}
					}
				}
			}
		}).start();
	}

}
