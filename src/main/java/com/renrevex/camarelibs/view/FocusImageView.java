/*
 * ImageView that starts invisible, is shown at a point with a 300 ms scale-in from 1.5x to 1x
 * about its centre, and is hidden again with its animation cleared. When no drawable is set,
 * onDraw draws a green stroked frame, 2dp wide, instead of an image.
 */
package com.renrevex.camarelibs.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

/**
 * 对焦指示器：在对焦点显示，对焦中缩小，对焦完成后隐藏。
 * Without an image it draws a square frame.
 */
public class FocusImageView extends ImageView {

	private final Paint framePaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FocusImageView(Context context) {
		this(context, null);
	}

	public FocusImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FocusImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		framePaint.setStyle(Paint.Style.STROKE);
		framePaint.setStrokeWidth(2 * context.getResources().getDisplayMetrics().density);
		framePaint.setColor(0xFF2BB673);
		setVisibility(View.INVISIBLE);
	}

	/**
	 * 在触摸点（父布局中的坐标）显示
	 */
	public void showAt(Point point) {
		// Translation is relative to the layout position. For example, left 0, width 60 and
		// point.x 200 give 170, which puts the centre at 200.
		setTranslationX(point.x - getLeft() - getWidth() / 2f);
		setTranslationY(point.y - getTop() - getHeight() / 2f);
		show();
	}

	/**
	 * 显示并播放对焦动画
	 */
	public void show() {
		setVisibility(View.VISIBLE);
		Animation animation = new ScaleAnimation(1.5f, 1.0f, 1.5f, 1.0f,
				Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		animation.setDuration(300);
		startAnimation(animation);
	}

	public void hide() {
		clearAnimation();
		setVisibility(View.INVISIBLE);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (getDrawable() != null) {
			super.onDraw(canvas);
			return;
		}
		// A stroke is centred on its path, so insetting by half keeps the whole stroke inside the
		// view; density 2 gives stroke 4 and inset 2.
		float inset = framePaint.getStrokeWidth() / 2;
		canvas.drawRect(inset, inset, getWidth() - inset, getHeight() - inset, framePaint);
	}
}
