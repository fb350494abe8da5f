package unnamed;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import com.dalritro.ierp.widget.DragSortListView;

/**
 * Makes the floating view during a drag event of a DragSortListView.
 */
public class FloatViewManager implements DragSortListView.FloatViewCallback {

	private ImageView dragView;
	private Bitmap dragBitmap;
	private ListView listView;
	/**
	 * default view has black background
	 */
	private int backgroundColor = 0xff000000;

	/**
	 * The list is read on every createFloatView call to map positions to child views.
	 */
	public FloatViewManager(final ListView listView) {
		this.listView = listView;
	}

	/**
	 * @param backgroundColor
	 *            background's color of float view
	 */
	public void setBackgroundColor(int backgroundColor) {
		this.backgroundColor = backgroundColor;
	}

	@Override
	public void destroyFloatView(final View view) {
		((ImageView) view).setImageDrawable(null);
		// Requires a prior successful createFloatView, because dragBitmap is null otherwise.
		dragBitmap.recycle();
		dragBitmap = null;
	}

	@Override
	public void onDragFloatView(final View view, final Point fPosition,
			final Point position) {
	}

	/**
	 * Creates an ImageView showing a snapshot of the list item at the given position.
	 *
	 * @param position
	 *            position of the dragged item
	 * @return created floating view, null if the item view is not visible
	 */
	@Override
	public View createFloatView(final int position) {
		// Maps an adapter position to a child index. For example, with 1 header, position 5 and
		// first visible 3, the child index is 1 + 5 - 3 = 3.
		final View item = listView.getChildAt(listView.getHeaderViewsCount()
				+ position - listView.getFirstVisiblePosition());

		// Off-screen items have no child view, so no drag image can be made.
		if (item == null) {
			return null;
		}
		item.setPressed(false);

		// Create a copy of the drawing cache so that it does not get recycled
		// by the framework when the list tries to clean up memory
		item.setDrawingCacheEnabled(true);
		dragBitmap = Bitmap.createBitmap(item.getDrawingCache());
		item.setDrawingCacheEnabled(false);
		// One ImageView is reused for every drag. Only one float view exists at a time.
		if (dragView == null) {
			dragView = new ImageView(listView.getContext());
		}

		dragView.setBackgroundColor(backgroundColor);
		dragView.setPadding(0, 0, 0, 0);
		dragView.setImageBitmap(dragBitmap);

		dragView.setLayoutParams(new ViewGroup.LayoutParams(item.getWidth(), item
				.getHeight()));

		return dragView;
	}

}
