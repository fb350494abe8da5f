/*
 * Shows the home screen with entry points to the IERP screen, a tool box, QR scan and snap, a dxh
 * lookup by typed or OCR-captured text, an English module and the user's profile. onCreate finds
 * the views, binds them all to onClick, records today's date, and either asks for storage and
 * camera permissions or, when both are granted or the SDK is below 23, checks for updates. onClick
 * routes each view id to an opener; lookup and snap need a login and a guard code, which a dialog
 * asks for, saves on a background thread and reports back through MainFunctionMessageHandler. Six
 * of the entries add a click count per type and day, kept as JSON in shared preferences; pressing
 * back hands those counts to ObjectApi on a new thread and clears them on success.
 */
package com.dalritro.ierp;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.renrevex.reg.OCRCaptureActivity;
import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.BaseBean;
import com.dalritro.ierp.bean.ClickCount;
import com.dalritro.ierp.bean.UserBean;
import com.dalritro.ierp.box.BoxActivity;
import com.dalritro.ierp.box.crazeenglish.CrazyEnglishActivity;
import com.dalritro.ierp.dxh.RenreVexResultActivity;
import com.dalritro.ierp.dxh.RenreVexSnapResultActivity;
import com.dalritro.ierp.frame.BaseActivity;
import com.dalritro.ierp.me.LoginActivity;
import com.dalritro.ierp.me.MeActivity;
import com.dalritro.ierp.qrcode.QRCodeScanMainActivity;

import de.hdodenhof.circleimageview.CircleImageView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import unnamed.JsonHelper;
import unnamed.TypeReference;
import unnamed.AppSession;
import unnamed.ObjectApi;
import unnamed.AppUtils;
import unnamed.SecretService;
import unnamed.UpdateChecker;
import unnamed.MonitorCodeSettingDialog;
import unnamed.DisplayOptions;
import unnamed.ImageLoader;

public class MainFunctionActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Reloaded from AppSession on each resume and click; null when nobody is logged in.
	 */
	private UserBean user;
	private MyApplication myApplication;

	private View videoButton;
	private View toolButton;
	private View qrcodeButton;
	private View searchButton;
	private View cameraButton;
	private View dxhOcrButton;
	private View crazyEnglishButton;
	private EditText dxhEdit;
	private CircleImageView photoView;

	private SecretService guardService;
	private MainFunctionMessageHandler handler;

	/**
	 * Preference key of the JSON list of ClickCount records written by recordClick and sent in
	 * onBackPressed.
	 */
	private final String clickDataKey = "click_data";
	private JsonHelper jsonParser;
	/**
	 * Set once in onCreate as yyyy-MM-dd, so clicks are counted under the day the activity was
	 * created.
	 */
	private String today;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		myApplication = (MyApplication) getApplication();
		setContentView(R.layout.activity_main_function);
		videoButton = findViewById(R.id.main_func_video_lay);
		toolButton = findViewById(R.id.main_func_tool_lay);
		qrcodeButton = findViewById(R.id.main_func_qrcode_lay);
		searchButton = findViewById(R.id.main_func_search_btn);
		cameraButton = findViewById(R.id.main_func_camera_btn);
		dxhOcrButton = findViewById(R.id.main_func_dxh_ocr);
		crazyEnglishButton = findViewById(R.id.main_func_crazyenglish_lay);
		dxhEdit = (EditText) findViewById(R.id.main_func_dxh_edit);
		photoView = (CircleImageView) findViewById(R.id.main_func_dxh_photo);
		guardService = new SecretService();
		handler = new MainFunctionMessageHandler(this);
		jsonParser = new JsonHelper();
		bindClickListeners();
		long nowTime = System.currentTimeMillis();
		SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
		today = sf.format(nowTime);
		
		if (Build.VERSION.SDK_INT >= 23) {
			String[] mPermissionList = new String[] {
					Manifest.permission.READ_EXTERNAL_STORAGE,
					Manifest.permission.WRITE_EXTERNAL_STORAGE,
					Manifest.permission.CAMERA };
			int checkWrite = ActivityCompat.checkSelfPermission(this,
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			int checkCamera = ActivityCompat.checkSelfPermission(this,
					Manifest.permission.CAMERA);
			// Both missing: ask for all three permissions; only write missing: ask for read and
			// write storage; only camera missing: ask for camera. Every request uses code 1, and
			// the update check runs only when no request is made.
			if (checkWrite != PackageManager.PERMISSION_GRANTED
					&& checkCamera != PackageManager.PERMISSION_GRANTED) {
				
				ActivityCompat.requestPermissions(this, mPermissionList, 1);
			} else if (checkWrite != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[] {
						Manifest.permission.READ_EXTERNAL_STORAGE,
						Manifest.permission.WRITE_EXTERNAL_STORAGE }, 1);
			} else if (checkCamera != PackageManager.PERMISSION_GRANTED) {
				ActivityCompat.requestPermissions(this, new String[] {
						Manifest.permission.CAMERA },
						1);
			} else {
				UpdateChecker checker = new UpdateChecker(this);
				checker.checkUpdate();
			}
		} else {
			UpdateChecker checker = new UpdateChecker(this);
			checker.checkUpdate();
		}
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Read on every resume so a login or logout made on another screen shows in the avatar.
		user = AppSession.getInstance().getUser();
		if (user == null) {
			photoView.setImageResource(R.drawable.icon_main_user);
		} else {
			// The avatar URL is the material server address joined directly to the image path,
			// with no separator added.
			String url = user.getMaterialServerUrl() + user.getImgUrl();
			
			DisplayOptions options = new DisplayOptions.Builder()
					.defaultImage(R.drawable.user_icon).cacheInMemory(true)
					.build();
			ImageLoader.getInstance().displayImage(url, photoView,options);
		}
	}

	private void bindClickListeners() {
		videoButton.setOnClickListener(this);
		toolButton.setOnClickListener(this);
		qrcodeButton.setOnClickListener(this);
		searchButton.setOnClickListener(this);
		cameraButton.setOnClickListener(this);
		dxhOcrButton.setOnClickListener(this);
		photoView.setOnClickListener(this);
		crazyEnglishButton.setOnClickListener(this);
	}

	private boolean isMonitorOpen() {
		SharedPreferences sp = PreferenceManager
				.getDefaultSharedPreferences(this);
		// Defaults to true when the setting was never stored.
		return sp.getBoolean("monitor_open", true);
	}

	public void onClick(View v) {
		// Read before the switch because the lookup and snap branches use user after checkLogin.
		user = AppSession.getInstance().getUser();
		switch (v.getId()) {
		case R.id.main_func_video_lay:
			openIERP();
			recordClick(6);
			break;
		case R.id.main_func_tool_lay:
			openBox();
			recordClick(5);
			break;
		case R.id.main_func_qrcode_lay:
			// The scan opens and is counted only when the camera check passes.
			if (AppUtils.checkCameraPermission(this)) {
				openQrScan();
				recordClick(4);
			}
			break;
		case R.id.main_func_search_btn:
			if (checkLogin()) {
				// A null or empty guard code opens the dialog instead of the lookup; the click
				// counts only when the lookup opens.
				if (user.getGuardCode() == null
						|| user.getGuardCode().length() <= 0) {
					showGuardDialog();
				} else {
					openDxhResult();
					recordClick(3);
				}
			}
			break;
		case R.id.main_func_camera_btn:
			if (checkLogin()) {
				if (user.getGuardCode() == null
						|| user.getGuardCode().length() <= 0) {
					showGuardDialog();
				} else {
					openQrSnap();
					recordClick(1);
				}
			}
			break;
		case R.id.main_func_dxh_ocr:
			if (AppUtils.checkCameraPermission(this)) {
				startOcrCapture();
				recordClick(2);
			}
			break;
		case R.id.main_func_dxh_photo:
			Intent intent = new Intent(this, MeActivity.class);
			startActivity(intent);
			break;
		case R.id.main_func_crazyenglish_lay:
			Intent intent2 = new Intent(this, CrazyEnglishActivity.class);
			startActivity(intent2);
			break;
		default:
		}
	}

	/**
	 * Starts login with LOGIN_FLAG set to close when nobody is logged in, then returns the session
	 * state again, which is still false at that point because login has only been started.
	 */
	private boolean checkLogin() {
		if (!AppSession.getInstance().isLoggedIn()) {
			AppUtils.startActivityWithExtra(this, LoginActivity.class,
					"LOGIN_FLAG", "close");
		}
		return AppSession.getInstance().isLoggedIn();
	}

	private void openBox() {
		Intent intent = new Intent(this, BoxActivity.class);
		startActivity(intent);
	}

	private void startOcrCapture() {
		Intent intent = new Intent(this, OCRCaptureActivity.class);
		// Request code 1 is the one onActivityResult checks.
		this.startActivityForResult(intent, 1);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for code 1 is used; a non-empty bc_dxh_reg text fills the edit
		// field and opens the lookup at once.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			String reg = data.getStringExtra("bc_dxh_reg");
			if (reg != null && reg.length() > 0) {
				dxhEdit.setText(reg);
				openDxhResult();
			}
		}
	}

	private void openIERP() {
		Intent intent = new Intent(this, IERPActivity.class);
		startActivity(intent);
		// This screen closes; IERPActivity's back press starts it again.
		this.finish();
	}

	private void openQrScan() {
		Intent intent = new Intent();
		intent.putExtra("showToast", true);
		intent.setClass(MainFunctionActivity.this, QRCodeScanMainActivity.class);
		startActivity(intent);
	}

	private void openDxhResult() {
		Intent intent = new Intent(this, RenreVexResultActivity.class);
		// The lookup gets the current edit text, empty included; the password toggle extra is
		// added only while the monitor setting is on.
		intent.putExtra("RenreVexLib-KEY_DXH_INPUT_VALUE", dxhEdit.getText()
				.toString());
		if (isMonitorOpen())
			intent.putExtra("RenreVexLib-KEY_DXH_PASSWORD_TOGGLE", true);
		startActivity(intent);
	}

	private void openQrSnap() {
		Intent intent = new Intent();
		intent.setClass(MainFunctionActivity.this,
				RenreVexSnapResultActivity.class);
		if (isMonitorOpen())
			intent.putExtra("RenreVexLib-KEY_DXH_PASSWORD_TOGGLE", true);
		startActivity(intent);
	}

	private void showGuardDialog() {
		MonitorCodeSettingDialog dialog = new MonitorCodeSettingDialog(this);
		dialog.show();
		// The listener is attached after show; each code it receives goes to verifyGuardCode.
		dialog.setListener(new MonitorCodeSettingDialog.OnCodeSetListener() {
			@Override
			public void onCodeSet(final String code) {
				verifyGuardCode(code);
			}
		});
	}

	private void verifyGuardCode(final String code) {
		// The save runs off the main thread; its outcome comes back as message 1 on result code 0
		// or 2 otherwise, so the toast is shown from the handler's main thread.
		new Thread() {
			public void run() {
				BaseBean result = guardService.saveSecret(code, "");
				if (result != null && result.getCode() == 0) {
					// The code is stored on the user object this activity read in onClick.
					user.setGuardCode(code);
					handler.obtainMessage(1).sendToTarget(); // success
				} else {
					handler.obtainMessage(2).sendToTarget(); // failure
				}
			};
		}.start();
	}

	static class MainFunctionMessageHandler extends Handler {
		/**
		 * Holds the activity weakly, so a pending message does not keep a finished activity in
		 * memory.
		 */
		private WeakReference<MainFunctionActivity> activityRef = null;

		MainFunctionMessageHandler(MainFunctionActivity activity) {
			activityRef = new WeakReference<MainFunctionActivity>(activity);
		}

		public void handleMessage(final Message msg) {
			super.handleMessage(msg);
			MainFunctionActivity activity = activityRef.get();
			switch (msg.what) {
			case 1:
				activity.showSetSuccess();
				break;
			case 2:
				activity.showSetFailure();
				break;
			}
		}
	}

	private void showSetSuccess() {
		Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
	}

	private void showSetFailure() {
		Toast.makeText(this, "设置失败", Toast.LENGTH_SHORT).show();
	}

	public void onRequestPermissionsResult(int requestCode,
			@NonNull String[] permissions, @NonNull int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);

	}

	/**
	 * Loads the stored list, or starts an empty one, then adds one to the entry for today and this
	 * type or appends a new entry with count 1, and writes the whole list back. Example: with one
	 * entry for today of type 4 and count 2, a scan click makes it 3, and a lookup click appends a
	 * type 3 entry with count 1.
	 */
	private void recordClick(int index) {
		SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
		String countStr = pref.getString(clickDataKey, null);
		List<ClickCount> countList;
		if (countStr != null) {
			Type t = new TypeReference<List<ClickCount>>(){}.getType();
			countList = jsonParser.fromJson(countStr, t);
		} else {
			countList = new ArrayList<ClickCount>();
		}
		ClickCount todayCount = null;
		// The whole list is scanned; if two entries match, the last one is counted.
		for (ClickCount count : countList) {
			if (count.getDate().equals(today) && count.getType() == index) {
				todayCount = count;
			}
		}
		if (todayCount != null) {
			todayCount.setCount(todayCount.getCount() + 1);
		} else {
			todayCount = new ClickCount();
			todayCount.setCount(1);
			todayCount.setDate(today);
			todayCount.setType(index);
			countList.add(todayCount);
		}
		countStr = jsonParser.toJson(countList);
		// apply stores the new JSON in memory at once and writes it to disk in the background.
		pref.edit().putString(clickDataKey, countStr).apply();
	}

	@Override
	public void onBackPressed() {
		// The default back handling already finishes the activity; the thread below still runs
		// after that.
		super.onBackPressed();
		this.finish();
		new Thread(new Runnable() {
			@Override
			public void run() {
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(MainFunctionActivity.this);
				String countStr = pref.getString(clickDataKey, null);
				if (countStr != null) {
					ObjectApi api = new ObjectApi();
					BaseBean result = api.fetchObject(countStr);
					// Stored counts are cleared only when the answer has code 0; otherwise they
					// stay and are sent again on a later back press.
					if (result != null && result.getCode() == 0) {
						pref.edit().putString(clickDataKey, null).apply();
					}
				}
			}
		}).start();
	}
	
}
