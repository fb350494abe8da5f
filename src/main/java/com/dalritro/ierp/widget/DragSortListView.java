package com.dalritro.ierp.widget;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

/**
 * The drag-sort list. No screen of the app shows one; the app only implements its
 * FloatViewCallback (unnamed.FloatViewManager), the maker of the view that floats under the
 * finger while a row is dragged.
 */
public class DragSortListView extends ListView {

    /**
     * Only this callback is used: an implementation creates, moves and releases the view that
     * follows the finger.
     */
    public interface FloatViewCallback {
        /**
         * @return the view that floats under the finger for the item at position, or null
         */
        View createFloatView(int position);

        /**
         * Called as the float view moves; floatPoint is its top-left, touchPoint the finger.
         */
        void onDragFloatView(View floatView, Point floatPoint, Point touchPoint);

        /**
         * Receives the view that createFloatView returned, so the implementation can release it.
         */
        void destroyFloatView(View floatView);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
