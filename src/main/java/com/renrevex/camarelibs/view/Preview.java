/*
 * SurfaceView that owns a camera. It opens the camera once the surface exists (surfaceCreated, or
 * onResume if the surface is still there) and closes it on surfaceDestroyed or onPause.
 * setupParameters applies flashMode, focusMode and the preview and picture sizes when the camera
 * opens, when the surface changes and when a mode is toggled. previewing, takingPicture and
 * focusing make focusAt, autoFocus and takePicture return early in the wrong state, and
 * closeCamera clears all three. cameraId, flashMode and focusMode survive recreation through
 * onSaveInstanceState and the constructor bundle. Focus runs on taps and on accelerometer events
 * passed to onSensorChanged; a photo goes to the activity's temp file and then to openImageEditor.
 */
package com.renrevex.camarelibs.view;

import android.app.Activity;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Toast;

import com.renrevex.camarelibs.LftCamareActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * 相机预览：打开相机并显示预览，切换摄像头、闪光灯和对焦方式，点击对焦，手机停稳后自动对焦，
 * 拍照后把照片交给 LftCamareActivity 的图片编辑。
 */
public class Preview extends SurfaceView implements SurfaceHolder.Callback {

	private static final String KEY_CAMERA_ID = "lftcamera_camera_id";
	private static final String KEY_FLASH_MODE = "lftcamera_flash_mode";
	private static final String KEY_FOCUS_MODE = "lftcamera_focus_mode";
	/**
	 * 加速度变化超过这个值（m/s²）算手机在移动
	 */
	private static final float MOTION_THRESHOLD = 1.0f;

	private final LftCamareActivity activity;
	private Camera camera;
	/**
	 * openCamera takes this modulo the camera count, so a saved 3 with two cameras opens camera 1.
	 */
	private int cameraId = 0;
	private String flashMode = Camera.Parameters.FLASH_MODE_OFF;
	private String focusMode = Camera.Parameters.FOCUS_MODE_AUTO;

	private boolean hasSurface;
	private boolean previewing;
	private boolean takingPicture;
	private boolean focusing;
	private boolean moving;
	/**
	 * Previous accelerometer reading. It is null until the first event, which is only recorded.
	 */
	private float[] lastAcceleration;

	public Preview(LftCamareActivity activity, Bundle savedInstanceState) {
		super(activity);
		this.activity = activity;
		if (savedInstanceState != null) {
			cameraId = savedInstanceState.getInt(KEY_CAMERA_ID, cameraId);
			flashMode = savedInstanceState.getString(KEY_FLASH_MODE, flashMode);
			focusMode = savedInstanceState.getString(KEY_FOCUS_MODE, focusMode);
		}
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
		// Skipped while a picture is being taken, since onPictureSaved restarts the preview then.
		// The preview is stopped first because the preview size can't change while previewing.
		if (camera != null && !takingPicture) {
			camera.stopPreview();
			setupParameters();
			camera.startPreview();
			previewing = true;
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
		closeCamera();
	}

	public void onResume() {
		if (hasSurface) {
			openCamera();
		}
	}

	public void onPause() {
		closeCamera();
	}

	public void onSaveInstanceState(Bundle outState) {
		outState.putInt(KEY_CAMERA_ID, cameraId);
		outState.putString(KEY_FLASH_MODE, flashMode);
		outState.putString(KEY_FOCUS_MODE, focusMode);
	}

	private void openCamera() {
		if (camera != null) {
			return;
		}
		try {
			int count = Camera.getNumberOfCameras();
			// With no cameras counted, the no-argument open is used; a null result is turned into
			// an exception for the catch below.
			camera = count > 0 ? Camera.open(cameraId % count) : Camera.open();
			if (camera == null) {
				throw new RuntimeException("no camera");
			}
			setupParameters();
			camera.setDisplayOrientation(getDisplayOrientation(activity, cameraId));
			camera.setPreviewDisplay(getHolder());
			camera.startPreview();
			previewing = true;
			// Reached only when every step above succeeded; any failure goes to the catch instead.
			activity.showHints();
		} catch (Exception e) {
			e.printStackTrace();
			// Releases a camera that opened but failed a later step, such as setPreviewDisplay.
			closeCamera();
			Toast.makeText(activity, "无法打开相机，请检查相机权限", Toast.LENGTH_SHORT).show();
		}
	}

	private void closeCamera() {
		previewing = false;
		focusing = false;
		takingPicture = false;
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	private void setupParameters() {
		Camera.Parameters parameters = camera.getParameters();
		List<String> flashModes = parameters.getSupportedFlashModes();
		// Only modes the device lists are applied. An unsupported saved mode leaves the field
		// unchanged but not set on the camera.
		if (flashModes != null && flashModes.contains(flashMode)) {
			parameters.setFlashMode(flashMode);
		}
		List<String> focusModes = parameters.getSupportedFocusModes();
		if (focusModes != null && focusModes.contains(focusMode)) {
			parameters.setFocusMode(focusMode);
		}
		Camera.Size previewSize = chooseSize(parameters.getSupportedPreviewSizes());
		if (previewSize != null) {
			parameters.setPreviewSize(previewSize.width, previewSize.height);
		}
		Camera.Size pictureSize = chooseSize(parameters.getSupportedPictureSizes());
		if (pictureSize != null) {
			parameters.setPictureSize(pictureSize.width, pictureSize.height);
		}
		camera.setParameters(parameters);
	}

	/**
	 * The largest size whose shape is closest to this view's.
	 */
	private Camera.Size chooseSize(List<Camera.Size> sizes) {
		if (sizes == null || sizes.isEmpty()) {
			return null;
		}
		// Both shapes are compared as long side over short side, so orientation doesn't matter;
		// for example, 1080x1920 gives about 1.778.
		int width = Math.max(getWidth(), getHeight());
		int height = Math.min(getWidth(), getHeight());
		if (width == 0 || height == 0) {
			// Before layout the view has no size, so the first listed size is used without
			// matching.
			return sizes.get(0);
		}
		float target = (float) width / height;
		Camera.Size best = null;
		float bestDiff = Float.MAX_VALUE;
		for (Camera.Size size : sizes) {
			float ratio = (float) Math.max(size.width, size.height) / Math.min(size.width, size.height);
			float diff = Math.abs(ratio - target);
			// Ratios within 0.01 count as ties, and the larger area wins a tie. With target 1.778,
			// 1280x720 is replaced by 1920x1080 (both diff 0), and 640x480 (diff 0.444) loses
			// after that. Taking the min keeps a slightly worse tie from raising bestDiff.
			if (best == null || diff < bestDiff - 0.01f
					|| (Math.abs(diff - bestDiff) <= 0.01f && size.width * size.height > best.width * best.height)) {
				best = size;
				bestDiff = Math.min(diff, bestDiff);
			}
		}
		return best;
	}

	/**
	 * 第一个后置摄像头的编号（Camera.open() 打开的那个）
	 */
	public static int backCameraId() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
				return i;
			}
		}
		// Also returned when no camera faces back.
		return 0;
	}

	/**
	 * 预览画面需要转动的角度
	 */
	public static int getDisplayOrientation(Activity activity, int cameraId) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		// An out-of-range id leaves info with its default field values.
		if (cameraId < Camera.getNumberOfCameras()) {
			Camera.getCameraInfo(cameraId, info);
		}
		int degrees = 0;
		switch (activity.getWindowManager().getDefaultDisplay().getRotation()) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		// Front example: orientation 270 and rotation 90 give (360 - 0) % 360 = 0.
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// 前置摄像头是镜像
			return (360 - (info.orientation + degrees) % 360) % 360;
		}
		// Back example: orientation 90 gives 90 at rotation 0 and (90 - 270 + 360) % 360 = 180 at
		// rotation 270.
		return (info.orientation - degrees + 360) % 360;
	}

	/**
	 * 切换前后摄像头
	 */
	public void switchCamera() {
		int count = Camera.getNumberOfCameras();
		if (count < 2) {
			return;
		}
		// With two cameras the id goes 0, 1, 0 in turn. The camera is closed before opening
		// because openCamera returns early while one is held.
		cameraId = (cameraId + 1) % count;
		closeCamera();
		openCamera();
	}

	/**
	 * 闪光灯开/关
	 */
	public void toggleFlash() {
		flashMode = Camera.Parameters.FLASH_MODE_OFF.equals(flashMode) ? Camera.Parameters.FLASH_MODE_ON
				: Camera.Parameters.FLASH_MODE_OFF;
		applyParameters();
	}

	/**
	 * 自动对焦（手机停稳或点击时对焦）和连续对焦之间切换
	 */
	public void switchFocusMode() {
		focusMode = Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode) ? Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE
				: Camera.Parameters.FOCUS_MODE_AUTO;
		applyParameters();
	}

	/**
	 * Cancels any focus in progress and clears focusing, so later autoFocus calls aren't blocked
	 * waiting for a callback.
	 */
	private void applyParameters() {
		if (camera != null) {
			try {
				camera.cancelAutoFocus();
				focusing = false;
				setupParameters();
			} catch (RuntimeException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * 手机从移动到停稳时自动对焦一次
	 */
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor == null || event.sensor.getType() != Sensor.TYPE_ACCELEROMETER) {
			return;
		}
		float[] values = event.values;
		if (lastAcceleration != null) {
			// Largest single-axis change. For example, 0.2, 9.8, 0.1 followed by 1.5, 9.6, 0.3
			// gives 1.3, which counts as moving.
			float delta = Math.max(Math.abs(values[0] - lastAcceleration[0]),
					Math.max(Math.abs(values[1] - lastAcceleration[1]), Math.abs(values[2] - lastAcceleration[2])));
			if (delta > MOTION_THRESHOLD) {
				moving = true;
			} else if (moving) {
				moving = false;
				if (Camera.Parameters.FOCUS_MODE_AUTO.equals(focusMode)) {
					activity.showFocusIndicator();
					autoFocus();
				}
			}
		}
		lastAcceleration = new float[] { values[0], values[1], values[2] };
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Returning true for every action keeps the whole gesture coming here; focus starts only
		// on UP.
		if (event.getAction() == MotionEvent.ACTION_UP) {
			focusAt((int) event.getX(), (int) event.getY());
		}
		return true;
	}

	/**
	 * 点击对焦
	 */
	private void focusAt(int x, int y) {
		if (camera == null || !previewing || takingPicture) {
			return;
		}
		try {
			Camera.Parameters parameters = camera.getParameters();
			if (parameters.getMaxNumFocusAreas() > 0 && getWidth() > 0 && getHeight() > 0) {
				// 对焦区域的坐标范围是 -1000..1000
				int cx = x * 2000 / getWidth() - 1000;
				int cy = y * 2000 / getHeight() - 1000;
				Rect rect = new Rect(Math.max(-1000, cx - 100), Math.max(-1000, cy - 100),
						Math.min(1000, cx + 100), Math.min(1000, cy + 100));
				List<Camera.Area> areas = new ArrayList<Camera.Area>();
				areas.add(new Camera.Area(rect, 1000));
				parameters.setFocusAreas(areas);
				camera.setParameters(parameters);
			}
			camera.cancelAutoFocus();
			focusing = false;
		} catch (RuntimeException e) {
			e.printStackTrace();
		}
		// Runs even when setting the areas failed, because the catch only logs.
		activity.showFocusAt(new Point(x, y));
		autoFocus();
	}

	private void autoFocus() {
		if (camera == null || !previewing || takingPicture || focusing) {
			return;
		}
		// Stays set until the callback or a thrown exception clears it, so focus calls can't
		// overlap.
		focusing = true;
		try {
			camera.autoFocus(new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					focusing = false;
					activity.hideFocusIndicator();
				}
			});
		} catch (RuntimeException e) {
			focusing = false;
			activity.hideFocusIndicator();
		}
	}

	/**
	 * 拍照：照片存到临时文件后打开图片编辑
	 */
	public void takePicture() {
		if (camera == null || !previewing || takingPicture) {
			return;
		}
		takingPicture = true;
		// Paired with showScreenshot(false) in onPictureSaved, which brackets the shot.
		activity.showScreenshot(true, null);
		camera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				onPictureSaved(savePicture(data));
			}
		});
	}

	private String savePicture(byte[] data) {
		File file = activity.getTempImageFile(0);
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
			out.write(data);
			out.flush();
			return file.getAbsolutePath();
		} catch (Exception e) {
			e.printStackTrace();
			// Any write failure gives null, which makes onPictureSaved show a toast instead of
			// opening the editor.
			return null;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}

	private void onPictureSaved(String path) {
		// Cleared first so takePicture and focusAt work again.
		takingPicture = false;
		activity.showScreenshot(false, null);
		if (path != null) {
			activity.openImageEditor(path, false);
		} else {
			Toast.makeText(activity, "保存照片失败", Toast.LENGTH_SHORT).show();
		}
		// 拍照后预览停止，返回时重新开始
		if (camera != null) {
			camera.startPreview();
			previewing = true;
		}
	}
}
