package com.dalritro.ierp.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

/**
 * Page layout around a pull list: a drag that starts on the page outside the list (and that no
 * child takes) is handed to the list, so the page can be pulled like the list itself.
 */
public class MyLinearnLayout extends LinearLayout {

    private ListView listView;

    public MyLinearnLayout(Context context) {
        super(context);
    }

    public MyLinearnLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (listView == null || listView.getVisibility() != View.VISIBLE) {
            return super.onTouchEvent(event);
        }
        // The event is copied so the offset below leaves the page's own event untouched, and the
        // copy is recycled once the list has used it.
        MotionEvent listEvent = MotionEvent.obtain(event);
        // Turns page coordinates into list coordinates. With the page unscrolled and the list at
        // left 20, a touch at x 300 reaches the list at x 280.
        listEvent.offsetLocation(getScrollX() - listView.getLeft(), getScrollY() - listView.getTop());
        listView.onTouchEvent(listEvent);
        listEvent.recycle();
        // Returning true keeps the rest of the gesture coming here, so the whole drag reaches the
        // list.
        return true;
    }
}
