/*
 * Touch listener that decides whether a gesture is horizontal or vertical. It forwards events to
 * onSwipe only when that direction matches the one chosen in the constructor. It never consumes
 * events, so the view still handles them.
 */
package unnamed;

import android.view.MotionEvent;
import android.view.View;

/**
 * 区分横向与纵向滑动的触摸监听，只在指定方向滑动时回调
 */
public abstract class SwipeTouchListener implements View.OnTouchListener {

	boolean horizontal = true;
	
	public SwipeTouchListener(boolean horizontal) {
		this.horizontal = horizontal;
	}
	
	float downX = 0f;
	float downY = 0f;
	boolean swiping = false;
	boolean swipeHorizontal = true;

	@Override
	public boolean onTouch(View view, MotionEvent event) {
		float x = event.getX();
		float y = event.getY();

		switch (event.getAction()) {
		// Falls through into the move case; because x and y equal the down point, neither
		// threshold trips here.
		case MotionEvent.ACTION_DOWN:
			downX = x;
			downY = y;
			swiping = false;
			// 继续按移动处理
		case MotionEvent.ACTION_MOVE:
			// Vertical is tested first, so a move past 30 on both axes in one event counts as
			// vertical. Example: down at (100,100) and move to (140,110) gives dx 40 and dy 10,
			// which is horizontal.
			if (!swiping && Math.abs(y - downY) > 30.0F) {
				swiping = true;
				swipeHorizontal = false;
			}
			if (!swiping && Math.abs(x - downX) > 30.0F) {
				swiping = true;
				swipeHorizontal = true;
			}
			break;
		}

		// The direction stays locked until the next down, so later move and up events are
		// forwarded too.
		if (swiping && horizontal == swipeHorizontal) {
			this.onSwipe(view, event, horizontal);
		}
		
		// onSwipe's result is ignored.
		return false;
	}
	
	public abstract boolean  onSwipe(View view, MotionEvent event, boolean horizontal);
}
