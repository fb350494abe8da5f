/*
 * Horizontal row holding a full-width content frame and a fixed-width delete holder to its right.
 * Opening the row means scrolling this view's own content by scrollX, which runs from 0 (closed)
 * to holderWidth (fully open). onRequireTouchEvent drives it from one gesture. DOWN stops any snap
 * animation and reports START_SCROLL, MOVE follows the finger sideways, and UP or CANCEL snaps
 * open or closed and reports ON or OFF. The snap uses a Scroller stepped by scrollStep on each
 * animation frame. lastX and lastY carry the previous event between calls, so events must arrive
 * in gesture order.
 */
package com.dalritro.ierp.widget;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Scroller;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;

/**
 * List row that slides left to show a delete button. The row content goes in through
 * setContentView; the button area is the ViewGroup with id R.id.holder, whose click the adapter
 * handles. LeftDropListView hands the touches of a row to onRequireTouchEvent.
 */
public class SlideView extends LinearLayout {

    /**
     * Codes sent to onSlideStateChanged: START_SCROLL on each DOWN, then OFF or ON on release,
     * depending on where the row snaps.
     */
    public interface OnSlideListener {
        int SLIDE_STATUS_OFF = 0;
        int SLIDE_STATUS_START_SCROLL = 1;
        int SLIDE_STATUS_ON = 2;

        void onSlideStateChanged(View view, int state);
    }

    // a move counts as a slide when it is at least this many times wider than tall
    private static final int TAN = 2;

    private FrameLayout contentLayout;
    private LinearLayout holder;
    private Scroller scroller;
    private OnSlideListener onSlideListener;
    /**
     * 80dp in pixels, and also the largest scrollX, which means fully open; for example, density
     * 2.0 gives 160.
     */
    private int holderWidth;
    /**
     * Position of the previous handled event, used to compute per-move deltas. It is updated after
     * every handled event, including DOWN, so the first MOVE measures from the press point.
     */
    private int lastX;
    private int lastY;
    /**
     * When false, onRequireTouchEvent returns at once, before lastX and lastY are updated.
     */
    private boolean canTouch = true;
    /**
     * Cleared on DOWN and set by the first horizontal MOVE with a nonzero deltaX; it stays set
     * until the next DOWN.
     */
    private boolean sliding;

    public SlideView(Context context) {
        super(context);
        init(context);
    }

    public SlideView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        scroller = new Scroller(context);
        setOrientation(LinearLayout.HORIZONTAL);
        holderWidth = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 80,
                getResources().getDisplayMetrics()));

        contentLayout = new FrameLayout(context);
        // MATCH_PARENT makes the content fill the row width, which pushes the holder past the
        // right edge until the row scrolls.
        addView(contentLayout, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        holder = new LinearLayout(context);
        holder.setId(R.id.holder);
        holder.setGravity(Gravity.CENTER);
        holder.setBackgroundColor(Color.RED);
        holder.setClickable(true);
        TextView deleteText = new TextView(context);
        deleteText.setText("删除");
        deleteText.setTextColor(Color.WHITE);
        deleteText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        holder.addView(deleteText);
        addView(holder, new LinearLayout.LayoutParams(holderWidth,
                ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setContentView(View view) {
        contentLayout.addView(view, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void setOnSlideListener(OnSlideListener onSlideListener) {
        this.onSlideListener = onSlideListener;
    }

    /**
     * A row that cannot be touched ignores slides and stays closed.
     */
    public void setCanTouch(boolean canTouch) {
        this.canTouch = canTouch;
    }

    /**
     * Slides the row back to closed.
     */
    public void reset() {
        if (getScrollX() != 0) {
            smoothScrollTo(0);
        }
    }

    /**
     * True while the current gesture moves the row sideways.
     */
    public boolean isSliding() {
        return sliding;
    }

    public void onRequireTouchEvent(MotionEvent event) {
        if (!canTouch) {
            return;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        // Read before any scrollTo in this call, so on UP the decision uses the scroll reached by
        // the last MOVE.
        int scrollX = getScrollX();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                sliding = false;
                // Stops a running snap where it is, so the finger takes over from the current
                // scrollX.
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                if (onSlideListener != null) {
                    onSlideListener.onSlideStateChanged(this, OnSlideListener.SLIDE_STATUS_START_SCROLL);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int deltaX = x - lastX;
                int deltaY = y - lastY;
                // For example, deltaX 10 and deltaY 6 gives 10 < 12, so the move is treated as
                // vertical and ignored. lastX is still updated below, so the skipped distance is
                // dropped rather than added to the next move.
                if (Math.abs(deltaX) < Math.abs(deltaY) * TAN) {
                    break;
                }
                // A leftward finger move gives a negative deltaX and raises scrollX; for example,
                // scrollX 40 and deltaX -30 gives 70.
                int newScrollX = scrollX - deltaX;
                if (deltaX != 0) {
                    sliding = true;
                    // Clamped to 0..holderWidth, so the row can't be dragged right of closed or
                    // past the fully shown holder.
                    if (newScrollX < 0) {
                        newScrollX = 0;
                    } else if (newScrollX > holderWidth) {
                        newScrollX = holderWidth;
                    }
                    scrollTo(newScrollX, 0);
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // past three quarters of the button width the row opens, else it closes
                int target = 0;
                // With holderWidth 160 the threshold is 120. Release at 130 opens to 160, while
                // release at 120 or less closes to 0.
                if (scrollX - holderWidth * 0.75 > 0) {
                    target = holderWidth;
                }
                smoothScrollTo(target);
                if (onSlideListener != null) {
                    // Reports the snap target as soon as the animation starts, not when it ends.
                    onSlideListener.onSlideStateChanged(this, target == 0
                            ? OnSlideListener.SLIDE_STATUS_OFF : OnSlideListener.SLIDE_STATUS_ON);
                }
                break;
        }
        lastX = x;
        lastY = y;
    }

    private void smoothScrollTo(int destX) {
        int scrollX = getScrollX();
        int delta = destX - scrollX;
        // 3 ms per pixel; for example, 160 px takes 480 ms, and a zero delta gives zero duration.
        scroller.startScroll(scrollX, 0, delta, 0, Math.abs(delta) * 3);
        // Drops any step already posted, so only one frame loop runs at a time.
        removeCallbacks(scrollStep);
        postOnAnimation(scrollStep);
    }

    // moves the row one animation frame further until the scroller is done
    private final Runnable scrollStep = new Runnable() {
        @Override
        public void run() {
            // computeScrollOffset turns false once the animation ends or is aborted, and not
            // reposting then ends the loop.
            if (scroller.computeScrollOffset()) {
                scrollTo(scroller.getCurrX(), 0);
                postOnAnimation(this);
            }
        }
    };
}
