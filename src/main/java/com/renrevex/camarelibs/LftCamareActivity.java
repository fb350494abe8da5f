/*
 * Runs a landscape-only camera screen. onCreate wires the views and, 20 ms later, adds a Preview
 * to the preview container, so code that can run before then checks preview for null. Lifecycle
 * calls register and release the accelerometer and orientation listeners, and pass resume, pause
 * and saved state on to the preview. Buttons drive the preview (shoot, flash, focus, camera
 * switch) or open the system image picker. A picked image is copied to a temp file and sent to
 * DrawImageActivity, whose OK result is handed back to this activity's caller. A chain of hint
 * animations and two preference flags decide which first-use hints appear.
 */
package com.renrevex.camarelibs;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.OrientationEventListener;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.RotateAnimation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.renrevex.camarelibs.view.FocusImageView;
import com.renrevex.camarelibs.view.Preview;

import java.io.File;

import com.dskhekwds.dskjhewjd.R;
import unnamed.ImageUtils;
import unnamed.HintDialog;

public class LftCamareActivity extends Activity{
	
	
	/**
	 * 对焦指示器
	 */
	private FocusImageView focusImageView;
	/**
	 * Inflated on the first showScreenshot(true) call and then set to null, which tells later
	 * calls to reuse screenshotLayout and screenshotView instead of inflating again.
	 */
	private ViewStub screenshotStub;
	private LinearLayout screenshotLayout;
	private ImageView screenshotView;
	
	private RelativeLayout controlLayout;
	
	/**
	 * 传感器管理
	 */
	private SensorManager sensorManager = null;
	private Sensor accelerometer = null;
	/**
	 * 预览视图
	 */
	private Preview preview = null;
	/**
	 * Last device orientation snapped to 0, 90, 180 or 270 by updateOrientation; starts at 0.
	 */
	private int orientation = 0;
	/**
	 * 方向监听
	 */
	private OrientationEventListener orientationListener = null;
	/**
	 * 生成的图像
	 */
	public Bitmap bitmap = null;
	/**
	 * 上下提示控件
	 */
	private TextView horizontalHint = null;
	private TextView bottomHint = null;
	
	int[] previewModes = {
			4,
			8,
			3,
			5,
			2,
			1,
			0
	};
		

	/**
	 * Guards showHints so the hint animation and the preference checks run at most once per
	 * activity instance.
	 */
	private boolean started = false;

	/* Activity functions */
	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		// Requested before super.onCreate so the window is created in landscape from the start.
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.lftcamare_main_activity);
		
		// With readAgain false, defaults from the XML are written only once, so values already
		// stored are left untouched.
		PreferenceManager.setDefaultValues(LftCamareActivity.this, R.xml.lftcamera_perference_data, false);
		
		// set flags
		Window win = getWindow();
		win.addFlags(android.view.WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		/* Get the accelerometer through the sensor manager in Acitvity */
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// On a device with no accelerometer the field stays null.
		if (sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER) != null) {
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);

		}

		
		/* Get object by resource id */
		focusImageView = (FocusImageView) findViewById(R.id.focusImageView);
		horizontalHint = (TextView) findViewById(R.id.tv_hor_hint);
		bottomHint = (TextView) findViewById(R.id.tv_bottom_hint);
		screenshotStub = (ViewStub) findViewById(R.id.vs_iv_screenshot);
		controlLayout = (RelativeLayout)findViewById(R.id.rl_controll);
		
		/** Set Orientation Listener **/
		orientationListener = new OrientationEventListener(this) {
			@Override
			public void onOrientationChanged(int orientation) {
				updateOrientation(orientation);
			}
		};

		/** Delay create a preview **/
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// Runs on the main thread 20 ms after onCreate, so lifecycle and sensor callbacks
				// may fire while preview is still null; the Preview receives the saved bundle to
				// restore its own state.
				preview = new Preview(LftCamareActivity.this,savedInstanceState);
				ViewGroup vg = (ViewGroup)findViewById(R.id.lftcamera_preview);
				vg.addView(preview);
			}
		}, 20);
	}
	
	private void setControlsVisible(boolean visible)
	{
		// GONE rather than INVISIBLE, so hidden controls take no layout space.
		int visibility = (visible)?View.VISIBLE:View.GONE;
		controlLayout.setVisibility(visibility);
		bottomHint.setVisibility(visibility);
	}
	
	public String getAppName()
	{
		// Stays empty if the package lookup throws, since the exception is swallowed.
		String appName = "";
		try
		{
			PackageManager packageManger = getApplicationContext().getPackageManager();
			appName = (String)packageManger.getApplicationLabel(packageManger.getApplicationInfo(getPackageName(), 0));
		}
		catch(Exception e){}
		
		return appName;
	}
	

	/**
	 * 显示提示
	 */
	public void showHints()
	{
		if(started)
		{
			return;
		}
		
		started = true;
		
		startHintRotation();
		
		SharedPreferences preference = PreferenceManager.getDefaultSharedPreferences(LftCamareActivity.this);
		// On the very first entry only keyFirstEnter is stored and the photo hint is skipped; on
		// any later entry the photo hint is offered.
		if(!preference.getBoolean("keyFirstEnter", false))
		{
			Editor editor = preference.edit();
			editor.putBoolean("keyFirstEnter", true);
			editor.apply();
		}
		else
		{
			showPhotoHintIfNeeded();
		}
	}
	
	private void showPhotoHintIfNeeded()
	{
		final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(LftCamareActivity.this);
		
		// The dialog reappears on every qualifying entry until its confirm button is clicked,
		// which stores keyKnowPhotoHint.
		if(!preferences.getBoolean("keyKnowPhotoHint", false))
		{
			HintDialog hintDialog = new HintDialog(this, R.style.lftcamera_hint_dialog);
			hintDialog.setSureListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					SharedPreferences.Editor editor = preferences.edit();
					editor.putBoolean("keyKnowPhotoHint", true);
					editor.apply();
				}
			});
			hintDialog.show();
		}
	}
	
	public void showScreenshot(boolean show, AnimationListener listener)
	{
		// Controls are hidden while the screenshot overlay is shown and shown again when it is
		// dismissed.
		setControlsVisible(!show);
		if(show)
		{
			if(screenshotStub != null)
			{
				View view = screenshotStub.inflate();
				screenshotLayout = (LinearLayout) findViewById(R.id.ll_screenshot);
				screenshotView = (ImageView) view.findViewById(R.id.iv_screenshot);
				screenshotStub = null;
			}
			else
			{
				screenshotLayout.setVisibility(View.VISIBLE);
			}
			
			// A fresh screen capture is taken on each call; it then shrinks to 90% around its
			// centre over 200 ms, and the caller's listener is told when that animation ends.
			Bitmap bitmap = ImageUtils.captureScreen(this);
			screenshotView.setImageBitmap(bitmap);
			
			Animation animation = new ScaleAnimation(1.0f,0.9f,1.0f,0.9f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
			animation.setInterpolator(new DecelerateInterpolator());
			animation.setDuration(200);
			animation.setAnimationListener(listener);
			screenshotView.setAnimation(animation);
		}
		else
		{
			screenshotLayout.setVisibility(View.GONE);
		}
	}

	/**
	 * 开始旋转提示
	 */
	private void startHintRotation()
	{
		// First step of a three-step chain: the horizontal hint rotates from -90 to 0 degrees
		// around its centre, starting after 300 ms and lasting 600 ms, then hintRotateListener
		// takes over.
		horizontalHint.setVisibility(View.VISIBLE);
		
		RotateAnimation animation = new RotateAnimation(-90.0f,0.0f,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f);
		animation.setStartOffset(300);
		animation.setDuration(600);
		animation.setAnimationListener(hintRotateListener);
		horizontalHint.setAnimation(animation);
	}

	private AnimationListener hintRotateListener = new AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {}
		
		@Override
		public void onAnimationRepeat(Animation animation) {}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// Second step: fades the horizontal hint from full to 10% opacity over one second,
			// then bottomHintListener takes over.
			horizontalHint.clearAnimation();
			Animation ani = new AlphaAnimation(1.0f,0.1f);
			ani.setInterpolator(new DecelerateInterpolator());
			ani.setDuration(1000);
			ani.setAnimationListener(bottomHintListener);
			horizontalHint.setAnimation(ani);
		}
	};
	
	private AnimationListener bottomHintListener = new AnimationListener() {
		
		@Override
		public void onAnimationStart(Animation animation) {
			
		}
		
		@Override
		public void onAnimationRepeat(Animation animation) {
			
		}
		
		@Override
		public void onAnimationEnd(Animation animation) {
			// Last step: replaces the horizontal hint with the bottom hint, fading it in from 10%
			// to full opacity over one second.
			horizontalHint.setVisibility(View.GONE);
			bottomHint.setVisibility(View.VISIBLE);
			Animation ani = new AlphaAnimation(0.1f,1.0f);
			ani.setInterpolator(new DecelerateInterpolator());
			ani.setDuration(1000);
			bottomHint.setAnimation(ani);
		}
	};


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The menu key is consumed here and never reaches the default handling.
		if (keyCode == KeyEvent.KEYCODE_MENU)
			return true;
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Accelerometer events reach the preview through sensorListener at game rate; onPause
		// unregisters them, so they only flow while the activity is resumed.
		sensorManager.registerListener(sensorListener, accelerometer, SensorManager.SENSOR_DELAY_GAME);
		orientationListener.enable();
		if (preview != null) {
			Log.d("MainActivity", "onresume");
			preview.onResume();
		}
	}
	
	public void openImageEditor(String imagePath,boolean picFromGally)
	{
		// 打开图像编辑界面
		Intent intent = new Intent();
		intent.setClass(LftCamareActivity.this, DrawImageActivity.class);
		intent.putExtra("param_type", "img_path");
		intent.putExtra("imagePath", imagePath);
		intent.putExtra("KEY_PIC_FROM", picFromGally);
		try {
			// Request code 256 is what onActivityResult matches to treat the result as coming from
			// the editor.
			this.startActivityForResult(intent, 256);
		} catch (Exception e) {
			// A failure to start the editor is ignored and the camera screen stays open.
			e.toString();
		} 
	}
	


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		
		// 点击写字回传的执行代码
		if (256 == requestCode) {
			// Only an OK result carrying data is relayed: the editor's intent becomes this
			// activity's result and the camera screen closes; any other result leaves it open.
			if (Activity.RESULT_OK == resultCode && null != data) {
				setResult(resultCode, data);
				finish();
			}
		}
		
		// 点击相册回传的代码
		if (257 == requestCode && null != data) {
			Uri selectedImgUri = data.getData();
		
			// Nothing happens if the picked URI cannot be resolved to a file path.
			final String picturePath = ImageUtils.getPathFromUri(this, selectedImgUri);
			if (null != picturePath) {
				// The picked image is copied to the fixed temp file, so the editor works on a copy
				// rather than the gallery file.
				File targetFile = getTempImageFile(1);
				ImageUtils.copyFile(picturePath, targetFile.getAbsolutePath());
				
				openImageEditor(targetFile.getAbsolutePath(),true);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		sensorManager.unregisterListener(sensorListener);
		orientationListener.disable();
		if (preview != null) {
			preview.onPause();
		}
	}

	private SensorEventListener sensorListener = new SensorEventListener() {
		@Override
		public void onAccuracyChanged(Sensor sensor, int accuracy) {
		}

		@Override
		public void onSensorChanged(SensorEvent event) {
			if (preview != null) {
				preview.onSensorChanged(event);
			}
		}
	};

	/**
	 * 按 90 度取整记录当前方向
	 * 
	 * @param degrees
	 */
	private void updateOrientation(int degrees) {
		if (degrees == OrientationEventListener.ORIENTATION_UNKNOWN) {
			return;
		}
		// Distance is measured the short way round the circle: orientation 0 and degrees 350 give
		// 350, folded to 10.
		int diff = Math.abs(degrees - orientation);
		if (diff > 180) {
			diff = 360 - diff;
		}
		// Changes of 60 degrees or less are ignored, so small tilts near a boundary do not flip
		// the stored value. Example: from 0, a reading of 100 gives (100 + 45) / 90 * 90 = 90;
		// from 90, a reading of 340 gives 385 / 90 * 90 = 360, and % 360 turns it into 0.
		if (diff > 60) {
			degrees = (degrees + 45) / 90 * 90;
			degrees = degrees % 360;
			if (degrees == orientation) {
				return;
			}
			orientation = degrees;
		}
	}
	
	/* Event response listener */
	/** 选择照片 **/
	public void clickedChosePhoto(View v)
	{
		Intent albumIntent = new Intent();
        albumIntent.setAction(Intent.ACTION_PICK);
        albumIntent.setType("image/*");
        // Request code 257 routes the picked image to the gallery branch of onActivityResult.
        startActivityForResult(albumIntent, 257);
	}	
	/** 关闭相机页面**/
	public void clickedClose(View v)
	{
		finish();
	}
	
	/** 拍照 **/
	public void clickedTakePhoto(View v)
	{
		takePhoto();
	}
	
	/** 摄像头切换  **/
	public void clickedSwitchCamera(View v)
	{
		preview.switchCamera();
	}
	
	/** 闪光灯设置 **/
	public void clickedFlash(View v)
	{
		if(preview != null)
		{
			preview.toggleFlash();
		}
	}
	
	/** 聚焦设置 **/
	public void clickedFocusMode(View v)
	{
		preview.switchFocusMode();
	}
	
	
	public void showFocusAt(Point point)
	{
		focusImageView.showAt(point);
	}
	
	public void showFocusIndicator()
	{
		focusImageView.show();
	}
	
	public void hideFocusIndicator()
	{
		focusImageView.hide();
	}
	
	

	
	/**拍照***/
	private void takePhoto() 
	{
		if(preview != null)
		{
			preview.takePicture();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		/** 保存预览状态 **/
		super.onSaveInstanceState(outState);
		if (preview != null) {
			// The preview writes its state into the same bundle it later receives through
			// onCreate.
			preview.onSaveInstanceState(outState);
		}
	}

	@Override
	public boolean dispatchKeyEvent(KeyEvent event) {

		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (event.getKeyCode()) {
			}
		}
		return super.dispatchKeyEvent(event);
	}
	
	/**
	 * 获取图片存储的路径
	 * @return
	 */
	public File getImageDir()
	{
		// The cache directory is returned in every case; the external lftcamare folder is only
		// created as a side effect, with mkdir making just that last level and any error ignored.
		File fileDir = getCacheDir();
		
		boolean sdcardExist = Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
		
		if(sdcardExist || !Environment.isExternalStorageRemovable())
		{
			try
			{
				String dirPath = Environment.getExternalStorageDirectory().getAbsolutePath() + "/lftcamare/";
				File dirFile = new File(dirPath);
				if(!dirFile.exists())
				{
					dirFile.mkdir();
				}
			}
			catch(Exception e)
			{}
			
			
		}
		
		return fileDir;
	}
	

	@SuppressLint("SimpleDateFormat")
	public File getTempImageFile(int suffixCount)
	{
		File fileDir = getImageDir();
		
		if(fileDir == null || !fileDir.exists())
		{
			fileDir = getFilesDir();
		}
		// The file name is fixed, so each call returns the same path, deleting any existing file
		// there first.
		String fileName = "/lft_tmp_camare.jpg";
		File file = new File(fileDir.getAbsolutePath() + fileName);
		if(file.exists())
		{
			file.delete();
		}
		
		return file;
	}

}
