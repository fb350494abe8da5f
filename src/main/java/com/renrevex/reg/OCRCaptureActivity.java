/*
 * Activity with its own camera, opened only when the surface exists and the activity is resumed.
 * hasSurface and resumed track these, since the two events can come in either order. Each capture
 * sends the JPEG bytes to OcrEngine.recognize on a new thread, and the text returns to the main
 * thread through handler. A nonempty trimmed code finishes with RESULT_OK under EXTRA_RESULT; an
 * empty one shows a toast and restarts the preview. Cancel, or failing to open the camera,
 * finishes with RESULT_CANCELED.
 */
package com.renrevex.reg;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.dskhekwds.dskjhewjd.R;
import com.renrevex.camarelibs.view.Preview;

import ocr.OcrEngine;

/**
 * 拍照识别导学号：拍下导学号，识别出的号码以 "bc_dxh_reg" 返回给调用者。
 */
public class OCRCaptureActivity extends Activity implements SurfaceHolder.Callback, View.OnClickListener {

	/**
	 * Extra key under which callers read the recognized code.
	 */
	public static final String EXTRA_RESULT = "bc_dxh_reg";

	private SurfaceView previewView;
	private View captureButton;
	private View cancelButton;
	private Camera camera;
	private boolean hasSurface;
	private boolean resumed;
	private boolean capturing;

	private final OcrEngine engine = new OcrEngine();
	private final Handler handler = new Handler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_ocr_capture);

		previewView = (SurfaceView) findViewById(R.id.ocr_preview);
		captureButton = findViewById(R.id.ocr_capture_btn);
		cancelButton = findViewById(R.id.ocr_cancel_btn);
		captureButton.setOnClickListener(this);
		cancelButton.setOnClickListener(this);
		previewView.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		resumed = true;
		if (hasSurface) {
			openCamera(previewView.getHolder());
		}
	}

	@Override
	protected void onPause() {
		resumed = false;
		// surfaceDestroyed doesn't close the camera, so pausing is what releases it.
		closeCamera();
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		hasSurface = true;
		if (resumed) {
			openCamera(holder);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		hasSurface = false;
	}

	private void openCamera(SurfaceHolder holder) {
		if (camera != null) {
			return;
		}
		try {
			// The no-argument open picks the first back-facing camera, matching backCameraId,
			// which is used for orientation; it gives null when there is none.
			camera = Camera.open();
			if (camera == null) {
				throw new RuntimeException("no back camera");
			}
			camera.setDisplayOrientation(Preview.getDisplayOrientation(this, Preview.backCameraId()));
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (Exception e) {
			e.printStackTrace();
			closeCamera();
			Toast.makeText(this, "无法打开相机，请检查相机权限", Toast.LENGTH_SHORT).show();
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private void closeCamera() {
		if (camera != null) {
			camera.stopPreview();
			camera.release();
			camera = null;
		}
		// Cleared so a capture cut off by a pause doesn't block the button after resume.
		capturing = false;
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.ocr_capture_btn) {
			if (camera != null && !capturing) {
				// Set before takePicture, so taps during a capture are ignored until onRecognized
				// or closeCamera clears it.
				capturing = true;
				camera.takePicture(null, null, pictureCallback);
			}
		} else if (v.getId() == R.id.ocr_cancel_btn) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private final Camera.PictureCallback pictureCallback = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(final byte[] data, Camera camera) {
			// 识别放到子线程
			new Thread(new Runnable() {
				@Override
				public void run() {
					final String text = engine.recognize(data);
					// handler was created with the activity on the main thread, so onRecognized
					// runs there.
					handler.post(new Runnable() {
						@Override
						public void run() {
							onRecognized(text);
						}
					});
				}
			}).start();
		}
	};

	private void onRecognized(String text) {
		capturing = false;
		// Null is treated as empty, and whitespace-only text trims to empty.
		String code = text == null ? "" : text.trim();
		if (code.length() > 0) {
			Intent data = new Intent();
			data.putExtra(EXTRA_RESULT, code);
			setResult(RESULT_OK, data);
			finish();
		} else {
			Toast.makeText(this, "没有识别到导学号，请重新拍摄", Toast.LENGTH_SHORT).show();
			// camera is null if the activity paused during recognition; resuming then opens a new
			// preview.
			if (camera != null) {
				// 拍照后预览已停止
				camera.startPreview();
			}
		}
	}
}
