/*
 * Scans QR codes from the back camera preview and acts on the decoded text. Frames are taken one
 * at a time: requestFrame sets a one-shot preview callback, the frame goes to a background decode
 * thread, and the result returns to ScanHandler on the main thread, which either handles the text
 * or asks for the next frame. Autofocus is repeated through the same handler. The previewing flag
 * gates both loops: closeCamera and handleResult clear it, and after that the handler ignores its
 * messages. The camera is opened from onResume when the surface already exists or from
 * surfaceCreated otherwise, and released in onPause.
 */
package com.dalritro.ierp.qrcode;

import android.content.Intent;
import android.graphics.Bitmap;
import android.hardware.Camera;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.webkit.URLUtil;
import android.widget.Toast;

import com.dskhekwds.dskjhewjd.R;
import com.renrevex.camarelibs.view.Preview;
import com.dalritro.ierp.frame.BaseChildActivity;
import com.dalritro.ierp.frame.BaseChildWebActivity;
import com.dalritro.ierp.player.PlayerVideoActivity;
import com.dalritro.ierp.qrcode.view.ViewfinderView;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.lang.ref.WeakReference;
import java.util.EnumMap;
import java.util.EnumSet;
import java.util.Map;

import unnamed.AutoFocusCallbackHandler;
import unnamed.BitmapLuminanceSource;
import unnamed.ViewfinderResultPointCallback;

/**
 * 扫一扫：相机预览，逐帧用 zxing 识别二维码。
 * A video link (the banner's play-link forms) opens the player, another web link opens the web
 * page, any other text is shown as a toast. The "showToast" extra shows the text for links too.
 */
public class QRCodeScanMainActivity extends BaseChildActivity implements SurfaceHolder.Callback {

	private static final int MSG_AUTO_FOCUS = 1;
	private static final int MSG_DECODE_SUCCEEDED = 2;
	private static final int MSG_DECODE_FAILED = 3;

	private SurfaceView previewView;
	private ViewfinderView viewfinderView;
	private Camera camera;
	private boolean hasSurface;
	private boolean previewing;
	/**
	 * From the "showToast" extra; it makes handleResult toast the text even when a link is also
	 * opened.
	 */
	private boolean showToast;
	/**
	 * Preview size read when the camera opens, sent with each frame as the decode dimensions.
	 */
	private int frameWidth;
	private int frameHeight;

	private ScanHandler handler;
	private HandlerThread decodeThread;
	private Handler decodeHandler;
	private final AutoFocusCallbackHandler autoFocusCallback = new AutoFocusCallbackHandler();
	/**
	 * Used only on the decode thread; the hints set in onCreate limit it to QR codes.
	 */
	private final MultiFormatReader reader = new MultiFormatReader();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_qrcode_scan);
		setTitleText("扫一扫");
		showToast = getIntent().getBooleanExtra("showToast", false);

		previewView = (SurfaceView) findViewById(R.id.qrcode_preview);
		viewfinderView = (ViewfinderView) findViewById(R.id.qrcode_viewfinder);
		handler = new ScanHandler(this);

		final ViewfinderResultPointCallback pointCallback = new ViewfinderResultPointCallback(viewfinderView);
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		hints.put(DecodeHintType.POSSIBLE_FORMATS, EnumSet.of(BarcodeFormat.QR_CODE));
		hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
		// Candidate points found while decoding are passed to the viewfinder, which draws them.
		hints.put(DecodeHintType.NEED_RESULT_POINT_CALLBACK, pointCallback);
		reader.setHints(hints);

		previewView.getHolder().addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// A fresh decode thread on each resume, since onPause quits the previous one.
		decodeThread = new HandlerThread("qrcode-decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message msg) {
				decode((byte[]) msg.obj, msg.arg1, msg.arg2);
			}
		};
		if (hasSurface) {
			// When a surface survived the pause, surfaceCreated will not fire again, so the camera
			// is opened here.
			openCamera(previewView.getHolder());
		}
	}

	@Override
	protected void onPause() {
		// Pending messages are dropped first; any that still arrive are ignored because
		// closeCamera clears previewing.
		handler.removeCallbacksAndMessages(null);
		closeCamera();
		// A frame callback that still runs sees the null decodeHandler and sends
		// MSG_DECODE_FAILED, which the stopped loop ignores.
		decodeThread.quit();
		decodeThread = null;
		decodeHandler = null;
		super.onPause();
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// The flag keeps a repeated creation callback from opening the camera twice and tells
		// onResume that a surface is ready.
		if (!hasSurface) {
			hasSurface = true;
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
		// Both the surface path and the resume path can reach here, so an open camera is left as
		// it is.
		if (camera != null) {
			return;
		}
		try {
			camera = Camera.open();
			if (camera == null) {
				throw new RuntimeException("no back camera");
			}
			// The same rotation goes to the preview and to the viewfinder's point mapping, so
			// drawn points line up with the picture.
			int rotation = Preview.getDisplayOrientation(this, Preview.backCameraId());
			camera.setDisplayOrientation(rotation);
			Camera.Size size = camera.getParameters().getPreviewSize();
			frameWidth = size.width;
			frameHeight = size.height;
			viewfinderView.setFrameSource(frameWidth, frameHeight, rotation);
			camera.setPreviewDisplay(holder);
			camera.startPreview();
			previewing = true;
			// Starts both loops; each continues only through ScanHandler messages.
			requestFrame();
			requestAutoFocus();
		} catch (Exception e) {
			e.printStackTrace();
			closeCamera();
			Toast.makeText(this, "无法打开相机，请检查相机权限", Toast.LENGTH_SHORT).show();
			finish();
		}
	}

	private void closeCamera() {
		previewing = false;
		if (camera != null) {
			// The pending one-shot callback is cleared before stopping so no frame arrives for a
			// released camera.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			camera.release();
			camera = null;
		}
	}

	/**
	 * 取下一帧去识别
	 */
	private void requestFrame() {
		if (camera != null && previewing) {
			// One-shot, so at most one frame is in the decoder at a time; the next is requested
			// only after this one fails.
			camera.setOneShotPreviewCallback(previewCallback);
		}
	}

	private void requestAutoFocus() {
		if (camera != null && previewing) {
			// Tells AutoFocusCallbackHandler which handler and message to use; ScanHandler answers
			// MSG_AUTO_FOCUS by calling this method again.
			autoFocusCallback.setMessageTarget(handler, MSG_AUTO_FOCUS);
			try {
				camera.autoFocus(autoFocusCallback);
			} catch (RuntimeException e) {
				// 不支持自动对焦的相机
				e.printStackTrace();
			}
		}
	}

	private final Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {
		@Override
		public void onPreviewFrame(byte[] data, Camera camera) {
			if (decodeHandler != null) {
				// The frame size travels in arg1 and arg2 with the bytes as obj, and the decode
				// thread's handleMessage unpacks them for decode.
				decodeHandler.obtainMessage(0, frameWidth, frameHeight, data).sendToTarget();
			} else {
				handler.sendEmptyMessage(MSG_DECODE_FAILED);
			}
		}
	};

	/**
	 * Runs on the decode thread. The frame is NV21: its first width * height bytes are the
	 * luminance, which is read as a grey bitmap.
	 */
	private void decode(byte[] data, int width, int height) {
		String text = null;
		// Frames too short for their stated size are rejected; e.g. 640 x 480 needs at least
		// 307200 luminance bytes.
		if (data != null && width > 0 && height > 0 && data.length >= width * height) {
			int[] pixels = new int[width * height];
			for (int i = 0; i < pixels.length; i++) {
				int y = data[i] & 0xFF;
				// Each luminance byte, masked to 0..255, becomes an opaque grey pixel with equal
				// red, green and blue.
				pixels[i] = 0xFF000000 | (y << 16) | (y << 8) | y;
			}
			Bitmap bitmap = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
			try {
				Result result = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(new BitmapLuminanceSource(bitmap))));
				text = result.getText();
			} catch (ReaderException e) {
				// 这一帧没有识别到
			} finally {
				// reset runs after success and failure alike, so state from one frame does not
				// carry into the next, and the bitmap's pixel memory is freed at once.
				reader.reset();
				bitmap.recycle();
			}
		}
		if (text != null) {
			// Success and failure both go back to the main thread; a failure makes ScanHandler
			// request another frame.
			handler.obtainMessage(MSG_DECODE_SUCCEEDED, text).sendToTarget();
		} else {
			handler.sendEmptyMessage(MSG_DECODE_FAILED);
		}
	}

	/**
	 * 处理扫描结果
	 */
	private void handleResult(String text) {
		// Cleared first so any decode or focus message already queued is ignored while the screen
		// finishes.
		previewing = false;
		String video = null;
		// For either video-link form, the first capture group replaces the whole text and becomes
		// the videoParam extra for the player.
		if (text.matches("http://(?:www|video|test).videosite.example/watch\\?v=([\\S]+)\\.mp4")) {
			video = text.replaceAll("http://(?:www|video|test).videosite.example/watch\\?v=([\\S]+)\\.mp4", "$1");
		} else if (text.matches("http://.+videosite.example/video/play/([\\S]+)\\.view")) {
			video = text.replaceAll("http://.+videosite.example/video/play/([\\S]+)\\.view", "$1");
		}
		// Only text that is not a video link and that URLUtil accepts as an http or https URL
		// counts as a web link.
		boolean webLink = video == null && URLUtil.isNetworkUrl(text);
		// Plain text is always toasted since there is nothing to open; links are toasted only with
		// showToast.
		if (showToast || (video == null && !webLink)) {
			Toast.makeText(this, "扫描结果：" + text, Toast.LENGTH_LONG).show();
		}
		if (video != null) {
			Intent intent = new Intent(this, PlayerVideoActivity.class);
			intent.putExtra("videoParam", video);
			startActivity(intent);
		} else if (webLink) {
			Intent intent = new Intent(this, BaseChildWebActivity.class);
			intent.putExtra("url", text);
			intent.putExtra("title", "扫描结果");
			startActivity(intent);
		}
		// The screen closes after every result, whether or not another screen was opened.
		finish();
	}

	static class ScanHandler extends Handler {
		/**
		 * A weak reference, so queued messages do not keep a finished activity alive.
		 */
		private final WeakReference<QRCodeScanMainActivity> activityRef;

		ScanHandler(QRCodeScanMainActivity activity) {
			// Bound to the main looper so results and focus requests run on the UI thread even
			// when posted from the decode thread.
			super(Looper.getMainLooper());
			activityRef = new WeakReference<QRCodeScanMainActivity>(activity);
		}

		@Override
		public void handleMessage(Message msg) {
			QRCodeScanMainActivity activity = activityRef.get();
			// Messages that arrive after the camera closed or a result was taken are dropped.
			if (activity == null || !activity.previewing) {
				return;
			}
			switch (msg.what) {
			case MSG_AUTO_FOCUS:
				activity.requestAutoFocus();
				break;
			case MSG_DECODE_SUCCEEDED:
				activity.handleResult((String) msg.obj);
				break;
			case MSG_DECODE_FAILED:
				activity.requestFrame();
				break;
			}
		}
	}
}
