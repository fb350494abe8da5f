/*
 * Two-layer frame that slides its content frame to the right to uncover a menu frame beneath it.
 * The content's translationX is the only open or closed state: offsetTo clamps it to the range 0
 * to the menu width and toggles the menu's visibility, smoothOffsetTo animates toward a target,
 * and drawChild paints a fade and a shadow over the uncovered strip. Touch handling intercepts a
 * horizontal drag once it passes the touch slop and moves the content by each delta. On release it
 * settles open or closed by fling velocity, or by whether the content is past half the menu width.
 */
package com.dalritro.ierp.frame.lib;

import android.animation.ValueAnimator;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;

/**
 * 左侧滑动菜单：菜单在内容下面，内容向右滑开时露出菜单。
 * The touch modes are those of the SlidingMenu library: 0 margin (drag from the left edge),
 * 1 full screen, 2 none.
 */
public class SlidingMenu extends FrameLayout {

	public static final int TOUCHMODE_MARGIN = 0;
	public static final int TOUCHMODE_FULLSCREEN = 1;
	public static final int TOUCHMODE_NONE = 2;

	private static final int ANIMATION_DURATION = 250;
	private static final int FLING_VELOCITY = 1000;

	/**
	 * Menu container, added first so it is drawn below the content; it stays invisible while the
	 * content covers it fully.
	 */
	private final FrameLayout behindFrame;
	private final FrameLayout aboveFrame;

	private Drawable shadowDrawable;
	private int shadowWidth;
	private int behindOffset;
	private float fadeDegree;
	private int touchModeAbove = TOUCHMODE_MARGIN;

	private final int touchMargin;
	private final int touchSlop;
	private final Paint fadePaint = new Paint();

	private float downX;
	private float lastX;
	private boolean dragging;
	private VelocityTracker velocityTracker;
	private ValueAnimator animator;

	public SlidingMenu(Context context) {
		super(context);
		behindFrame = new FrameLayout(context);
		aboveFrame = new FrameLayout(context);
		addView(behindFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		addView(aboveFrame, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		behindFrame.setVisibility(View.INVISIBLE);
		// Edge zone for TOUCHMODE_MARGIN: 48 dp in pixels, e.g. 96 px at density 2.0.
		touchMargin = (int) (48 * context.getResources().getDisplayMetrics().density);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		fadePaint.setColor(Color.BLACK);
	}

	/**
	 * 设置内容视图（在上面）
	 */
	public void setContent(View view) {
		aboveFrame.removeAllViews();
		aboveFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	/**
	 * 设置菜单视图（在下面）
	 */
	public void setMenu(View view) {
		behindFrame.removeAllViews();
		behindFrame.addView(view, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setShadowWidthRes(int resId) {
		shadowWidth = getResources().getDimensionPixelSize(resId);
		invalidate();
	}

	public void setShadowDrawable(int resId) {
		shadowDrawable = getResources().getDrawable(resId);
		invalidate();
	}

	/**
	 * The part of the content that stays on screen while the menu is open.
	 */
	public void setBehindOffsetRes(int resId) {
		behindOffset = getResources().getDimensionPixelSize(resId);
		LayoutParams lp = (LayoutParams) behindFrame.getLayoutParams();
		// The right margin narrows the menu so its width matches getMenuWidth, the position the
		// content opens to.
		lp.rightMargin = behindOffset;
		behindFrame.setLayoutParams(lp);
	}

	public void setFadeDegree(float degree) {
		fadeDegree = degree;
	}

	public void setTouchModeAbove(int mode) {
		touchModeAbove = mode;
	}

	/**
	 * 关闭菜单，显示内容
	 */
	public void showContent() {
		smoothOffsetTo(0);
	}

	/**
	 * 打开菜单
	 */
	public void showMenu() {
		smoothOffsetTo(getMenuWidth());
	}

	public boolean isMenuShowing() {
		// Any positive shift counts as showing, so a menu that is partly dragged open or still
		// animating also reports true.
		return aboveFrame.getTranslationX() > 0;
	}

	private int getMenuWidth() {
		// Open position of the content: e.g. a 1080 px wide view with a 160 px behind offset opens
		// to 920 px; before layout the width is 0 and this clamps to 0.
		return Math.max(0, getWidth() - behindOffset);
	}

	private void offsetTo(float x) {
		// Clamping keeps drags and animations from pushing the content left of the edge or beyond
		// the open position.
		x = Math.max(0, Math.min(x, getMenuWidth()));
		aboveFrame.setTranslationX(x);
		behindFrame.setVisibility(x > 0 ? View.VISIBLE : View.INVISIBLE);
		invalidate();
	}

	private void smoothOffsetTo(float target) {
		// A running animation is cancelled first so two animators never compete for the
		// translation.
		if (animator != null) {
			animator.cancel();
		}
		float from = aboveFrame.getTranslationX();
		// Before layout there is nothing to animate, and an equal target would start an empty
		// animation, so the offset is set at once.
		if (getWidth() == 0 || from == target) {
			offsetTo(target);
			return;
		}
		animator = ValueAnimator.ofFloat(from, target);
		animator.setDuration(ANIMATION_DURATION);
		animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				offsetTo((Float) animation.getAnimatedValue());
			}
		});
		animator.start();
	}

	@Override
	protected boolean drawChild(Canvas canvas, View child, long drawingTime) {
		boolean result = super.drawChild(canvas, child, drawingTime);
		if (child == behindFrame) {
			int left = (int) aboveFrame.getTranslationX();
			if (left > 0) {
				// 菜单随着关闭逐渐变暗
				int menuWidth = getMenuWidth();
				// closed is 0 when fully open and nears 1 as the content covers the menu; e.g.
				// left 460 of 920 gives 0.5, and with fadeDegree 0.35 the alpha is 44.
				float closed = menuWidth > 0 ? 1f - (float) left / menuWidth : 0f;
				fadePaint.setAlpha((int) (fadeDegree * closed * 255));
				// The fade covers only the uncovered strip of the menu, from the left edge to the
				// content's edge.
				canvas.drawRect(0, 0, left, getHeight(), fadePaint);
				if (shadowDrawable != null && shadowWidth > 0) {
					// The shadow sits just left of the content's edge, drawn over the menu.
					shadowDrawable.setBounds(left - shadowWidth, 0, left, getHeight());
					shadowDrawable.draw(canvas);
				}
			}
		}
		return result;
	}

	/**
	 * Whether a gesture starting at x may move the content: on an open menu any touch on the
	 * content does, on a closed one it depends on the touch mode.
	 */
	private boolean canDragFrom(float x) {
		if (isMenuShowing()) {
			// With the menu open, only touches on the shifted content count, so the menu's own
			// views still get their touches.
			return x >= aboveFrame.getTranslationX();
		}
		if (touchModeAbove == TOUCHMODE_FULLSCREEN) {
			return true;
		}
		return touchModeAbove == TOUCHMODE_MARGIN && x <= touchMargin;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = ev.getX();
				dragging = false;
				// 菜单打开时点内容区域关闭菜单
				return isMenuShowing() && canDragFrom(downX);
			case MotionEvent.ACTION_MOVE:
				// Interception tests the down position, so a gesture that began outside the drag
				// zone is never taken from the children.
				if (!dragging && canDragFrom(downX) && Math.abs(ev.getX() - downX) > touchSlop) {
					dragging = true;
					// lastX restarts here so the first move applied in onTouchEvent does not jump
					// by the slop distance.
					lastX = ev.getX();
					return true;
				}
				break;
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		if (velocityTracker == null) {
			velocityTracker = VelocityTracker.obtain();
		}
		velocityTracker.addMovement(ev);
		float x = ev.getX();
		switch (ev.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
				downX = lastX = x;
				dragging = false;
				// The stream is claimed only when the start is draggable, so other touches fall
				// through.
				return canDragFrom(x);
			case MotionEvent.ACTION_MOVE:
				if (!dragging && Math.abs(x - downX) > touchSlop) {
					dragging = true;
				}
				if (dragging) {
					// Movement is relative to the previous event, not to downX, so the content
					// follows the finger from wherever it is.
					offsetTo(aboveFrame.getTranslationX() + x - lastX);
				}
				lastX = x;
				return true;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				if (dragging) {
					// Units of 1000 give pixels per second, the unit FLING_VELOCITY is compared
					// in.
					velocityTracker.computeCurrentVelocity(1000);
					float velocity = velocityTracker.getXVelocity();
					if (velocity > FLING_VELOCITY) {
						showMenu();
					} else if (velocity < -FLING_VELOCITY) {
						showContent();
					} else if (aboveFrame.getTranslationX() > getMenuWidth() / 2) {
						showMenu();
					} else {
						showContent();
					}
				} else if (isMenuShowing()) {
					showContent();
				}
				dragging = false;
				// The tracker is recycled and nulled so the next gesture obtains a fresh one.
				velocityTracker.recycle();
				velocityTracker = null;
				return true;
		}
		return true;
	}
}
