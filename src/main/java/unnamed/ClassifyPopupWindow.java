/*
 * Shows a full-width drop-down list of TopicClassifyItem entries under an anchor view and reports
 * the entry the user taps. The static show builds the window and opens it below the anchor. The
 * constructor copies the given items and calls init, which inflates the list layout and wires up
 * the adapter and the click handler. A tap hands the item to the ItemSelectListener, if one was
 * given, and then closes the window, so each window delivers at most one selection.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.topic.TopicClassifyItem;

import java.util.ArrayList;
import java.util.List;

public class ClassifyPopupWindow extends PopupWindow {

	public interface ItemSelectListener {
		void onItemSelected(TopicClassifyItem item);
	}

	private ItemSelectListener listener;
	private Context context = null;
	private LayoutInflater inflater = null;
	public ListView listView = null;
	public LinearLayout layout = null;
	private List<TopicClassifyItem> items = new ArrayList<TopicClassifyItem>();
	private View anchor = null;

	public ClassifyPopupWindow(Context context, List<TopicClassifyItem> items, View anchor, ItemSelectListener listener) {
		super(context);
		this.context = context;
		inflater = LayoutInflater.from(context);
		// The entries are copied into this window's own list, so later changes to the caller's
		// list do not reach the popup; a null list throws here.
		this.items.addAll(items);
		this.anchor = anchor;
		this.listener = listener;
		init();
	}

	public static ClassifyPopupWindow show(Context context, List<TopicClassifyItem> items, View anchor, ItemSelectListener listener) {
		ClassifyPopupWindow window = new ClassifyPopupWindow(context, items, anchor, listener);
		window.showAsDropDown(anchor, 0, 0);
		return window;
	}

	private void init() {
		setAnimationStyle(R.style.my_class_pop_window);
		// The inflated root must be a LinearLayout that holds a ListView with id widget_listview,
		// or the casts here and below fail.
		layout = (LinearLayout) inflater.inflate(R.layout.widget_listview, null);
		setContentView(layout);
		setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		setFocusable(true);
		layout.setFocusableInTouchMode(true);
		// Because the window is focusable and has a background drawable, a touch outside it or the
		// back key dismisses it.
		setBackgroundDrawable(new BitmapDrawable());
		listView = (ListView) layout.findViewById(R.id.widget_listview);
		// The adapter holds the same list object as this window, so its rows are exactly the copy
		// made in the constructor.
		ClassifyAdapter adapter = new ClassifyAdapter(context, items);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				TopicClassifyItem item = (TopicClassifyItem) parent.getItemAtPosition(position);
				if (listener != null) {
					listener.onItemSelected(item);
				}
				// The window closes after every tap, whether or not a listener was supplied.
				dismiss();
			}
		});
	}

	class ClassifyAdapter extends BaseAdapter {

		List<TopicClassifyItem> items;
		LayoutInflater inflater;

		public ClassifyAdapter(Context context, List<TopicClassifyItem> items) {
			this.items = items;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return items == null ? 0 : items.size();
		}

		@Override
		public Object getItem(int position) {
			return items.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row position doubles as its id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new TextView is built on every call and convertView is ignored, so rows are never
			// recycled; each row gets 12sp text, vertical centring, and a height and left padding
			// read from dimension resources.
			TopicClassifyItem item = items.get(position);
			TextView textView = new TextView(context);
			textView.setText(item.getText());
			textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
			textView.setTextColor(context.getResources().getColor(R.color.common_text_color_black));
			textView.setHeight((int) context.getResources().getDimension(R.dimen.spinner_height));
			textView.setGravity(Gravity.CENTER_VERTICAL);
			textView.setPadding((int) context.getResources().getDimension(R.dimen.home_left_menu_textsize), 0, 0, 0);
			return textView;
		}

	}

}
