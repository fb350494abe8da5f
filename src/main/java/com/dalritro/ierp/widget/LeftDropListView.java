package com.dalritro.ierp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * IPowerListView whose rows are SlideViews: a sideways drag on a row slides it open to its
 * delete button instead of scrolling or clicking the list.
 */
public class LeftDropListView extends IPowerListView {

    private SlideView focusedRow;

    public LeftDropListView(Context context) {
        super(context);
    }

    public LeftDropListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public LeftDropListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // The row under the finger at touch-down gets the whole gesture. A down that is not on a
        // SlideView row clears it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            focusedRow = null;
            int position = pointToPosition((int) event.getX(), (int) event.getY());
            if (position != INVALID_POSITION) {
                // pointToPosition counts all items, while child indexes start at the first visible
                // one.
                View child = getChildAt(position - getFirstVisiblePosition());
                if (child instanceof SlideView) {
                    focusedRow = (SlideView) child;
                }
            }
        }

        if (focusedRow != null) {
            // The row sees every event first so it can detect a sideways slide.
            focusedRow.onRequireTouchEvent(event);
            if (focusedRow.isSliding()) {
                int action = event.getAction();
                if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
                    // the slide ends here; the list must not take it as a click
                    focusedRow = null;
                    // A copied CANCEL lets the list end its own gesture: lastY is cleared and the
                    // header and footer spring back.
                    MotionEvent cancel = MotionEvent.obtain(event);
                    cancel.setAction(MotionEvent.ACTION_CANCEL);
                    super.onTouchEvent(cancel);
                    cancel.recycle();
                }
                // While a row slides, the list neither scrolls nor pulls.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
