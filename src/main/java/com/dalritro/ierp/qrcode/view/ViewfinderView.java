/*
 * Draws the scan overlay: a dimmed mask around a centred square framing rect, green corner marks,
 * a blinking red line across the middle, and the candidate points the decoder reports. Points are
 * collected by addPossibleResultPoint on the decode thread and handed to onDraw under the view's
 * own lock. Each draw shows the newest batch large and the previous batch small and faint. onDraw
 * schedules its own redraw of the frame area every 80 ms, so the overlay keeps animating for as
 * long as the view draws.
 */
package com.dalritro.ierp.qrcode.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import com.google.zxing.ResultPoint;

/**
 * 扫描框：取景框外的遮罩、四角、扫描线，以及解码时找到的可能的结果点。
 * It is laid over the camera preview; the points arrive in camera frame coordinates and are
 * mapped onto the view with the frame size and display rotation given by setFrameSource.
 */
public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY = 80L;
	/**
	 * One blink cycle of the line's alpha, one step per draw, so a full cycle takes 8 draws, about
	 * 640 ms at the 80 ms delay.
	 */
	private static final int[] LASER_ALPHA = { 0, 64, 128, 192, 255, 192, 128, 64 };
	private static final int MAX_RESULT_POINTS = 20;
	private static final int POINT_SIZE = 6;

	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = 0xFF2BB673;
	private static final int LASER_COLOR = 0xFFFF0000;
	private static final int POINT_COLOR = 0xC0FFBD21;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;
	private int laserAlphaIndex;

	/**
	 * Written from the decode thread and swapped out by onDraw; both touch it only while holding
	 * this view's lock.
	 */
	private List<ResultPoint> possibleResultPoints = new ArrayList<ResultPoint>(5);
	/**
	 * The batch shown on the previous draw, drawn faintly one more time; null when that draw had
	 * no new points.
	 */
	private List<ResultPoint> lastPossibleResultPoints;

	private int sourceWidth;
	private int sourceHeight;
	private int sourceRotation;

	public ViewfinderView(Context context) {
		this(context, null);
	}

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
	}

	/**
	 * Size of the camera frames the decoder reads and the rotation the preview is shown with.
	 */
	public void setFrameSource(int width, int height, int rotation) {
		this.sourceWidth = width;
		this.sourceHeight = height;
		this.sourceRotation = rotation;
	}

	/**
	 * 取景框：居中的正方形，边长为短边的 5/8
	 */
	public Rect getFramingRect() {
		int width = getWidth();
		int height = getHeight();
		// E.g. a 1080 x 1920 view gives side 675, left 202 and top 622.
		int side = Math.min(width, height) * 5 / 8;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	@Override
	public void onDraw(Canvas canvas) {
		int width = getWidth();
		int height = getHeight();
		// Skips drawing before layout, when the framing rect would be empty.
		if (width == 0 || height == 0) {
			return;
		}
		Rect frame = getFramingRect();

		// 取景框外的遮罩
		paint.setStyle(Paint.Style.FILL);
		paint.setColor(MASK_COLOR);
		// The four strips tile everything outside the frame; the +1 offsets leave the frame's
		// right and bottom edge lines unmasked too.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom + 1, paint);
		canvas.drawRect(frame.right + 1, frame.top, width, frame.bottom + 1, paint);
		canvas.drawRect(0, frame.bottom + 1, width, height, paint);

		// 四个角
		int cornerLength = (int) (20 * density);
		int cornerWidth = (int) (4 * density);
		paint.setColor(FRAME_COLOR);
		canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, paint);
		canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, paint);
		canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, paint);
		canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, paint);
		canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

		// 中间闪烁的扫描线
		paint.setColor(LASER_COLOR);
		paint.setAlpha(LASER_ALPHA[laserAlphaIndex]);
		laserAlphaIndex = (laserAlphaIndex + 1) % LASER_ALPHA.length;
		int middle = frame.height() / 2 + frame.top;
		// A 3 px tall bar on the frame's middle row, inset slightly from both sides.
		canvas.drawRect(frame.left + 2, middle - 1, frame.right - 1, middle + 2, paint);

		// 可能的结果点
		List<ResultPoint> currentPossible;
		List<ResultPoint> currentLast;
		// A non-empty batch is taken whole and replaced by a new list, so the decode thread never
		// adds to a list being drawn; an empty batch also drops the previous one, so faint points
		// vanish after one idle draw.
		synchronized (this) {
			currentPossible = possibleResultPoints;
			currentLast = lastPossibleResultPoints;
			if (currentPossible.isEmpty()) {
				lastPossibleResultPoints = null;
			} else {
				possibleResultPoints = new ArrayList<ResultPoint>(5);
				lastPossibleResultPoints = currentPossible;
			}
		}
		paint.setColor(POINT_COLOR);
		if (!currentPossible.isEmpty()) {
			paint.setAlpha(0xA0);
			for (ResultPoint point : currentPossible) {
				drawPoint(canvas, point, POINT_SIZE * density);
			}
		}
		if (currentLast != null) {
			paint.setAlpha(0x50);
			for (ResultPoint point : currentLast) {
				drawPoint(canvas, point, POINT_SIZE * density / 2);
			}
		}

		// Only the frame area, widened by POINT_SIZE pixels on each side, is invalidated 80 ms
		// later.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left - POINT_SIZE, frame.top - POINT_SIZE,
				frame.right + POINT_SIZE, frame.bottom + POINT_SIZE);
	}

	/**
	 * Maps a point of the camera frame onto this view, which shows the whole frame turned by the
	 * display rotation.
	 */
	private void drawPoint(Canvas canvas, ResultPoint point, float radius) {
		// Without a frame size from setFrameSource no mapping is possible, so the point is
		// skipped.
		if (sourceWidth <= 0 || sourceHeight <= 0) {
			return;
		}
		float x = point.getX();
		float y = point.getY();
		float vx;
		float vy;
		switch (sourceRotation) {
		// At 90 degrees the frame's y runs right to left across the view and x runs top to bottom;
		// e.g. in a 640 x 480 frame, point (320, 120) lands at 3/4 of the view width and 1/2 of
		// its height.
		case 90:
			vx = (sourceHeight - y) / sourceHeight * getWidth();
			vy = x / sourceWidth * getHeight();
			break;
		case 180:
			vx = (sourceWidth - x) / sourceWidth * getWidth();
			vy = (sourceHeight - y) / sourceHeight * getHeight();
			break;
		case 270:
			vx = y / sourceHeight * getWidth();
			vy = (sourceWidth - x) / sourceWidth * getHeight();
			break;
		// Any rotation other than 90, 180 or 270, including 0, scales the frame straight onto the
		// view.
		default:
			vx = x / sourceWidth * getWidth();
			vy = y / sourceHeight * getHeight();
			break;
		}
		canvas.drawCircle(vx, vy, radius, paint);
	}

	/**
	 * Called from the decode thread for each candidate point the decoder finds.
	 */
	public void addPossibleResultPoint(ResultPoint point) {
		synchronized (this) {
			possibleResultPoints.add(point);
			int size = possibleResultPoints.size();
			if (size > MAX_RESULT_POINTS) {
				// Past 20 points the oldest are dropped so 10 remain; e.g. at 21 points the first
				// 11 are cleared.
				possibleResultPoints.subList(0, size - MAX_RESULT_POINTS / 2).clear();
			}
		}
		// postInvalidate is used because this runs off the UI thread.
		postInvalidate();
	}
}
