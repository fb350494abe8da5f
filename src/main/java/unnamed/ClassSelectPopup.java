/*
 * Shows a full-width drop-down list of class types under an anchor view and reports the tapped
 * type to a listener. The static show method builds the popup and displays it. The constructor
 * copies the types and then calls setup, which inflates the layout and wires the list adapter, the
 * item click, the scroll listener and the down-arrow icon. The selected id is shared: the click
 * handler updates it and the adapter colors the matching row. Scrolling toggles the down icon so
 * it shows only while rows remain below the visible area.
 */
package unnamed;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.ClassTypeBean;

import java.util.ArrayList;
import java.util.List;

public class ClassSelectPopup extends PopupWindow implements AbsListView.OnScrollListener {

	private Context context = null;
	private LayoutInflater inflater = null;

	/**
	 * Public so callers can reach the list and root layout after show returns; both are assigned
	 * in setup.
	 */
	public ListView listView = null;
	public LinearLayout root = null;
	
	/**
	 * Popup-owned copy of the caller's list, filled once in the constructor, so the adapter's rows
	 * do not follow later changes to the caller's list.
	 */
	private List<ClassTypeBean> classTypes = new ArrayList<ClassTypeBean>();
	private View anchor = null;
	private View downIcon = null;
	
	OnDismissListener dismissListener = null;
	
	/**
	 * Id of the row drawn in the highlight color; null leaves every row gray because equals
	 * against null is false.
	 */
	String selectedTypeId = null;
	
	private OnTypeSelectListener listener;

	/**
	 * 显示Popup
	 */
	public static ClassSelectPopup show(Context context, List<ClassTypeBean> classTypes, View anchor, OnTypeSelectListener listener, OnDismissListener dismissListener, String selectedTypeId) {
		// A null list is swapped for an empty one so the constructor's addAll does not fail and
		// the popup simply shows no rows.
		if(classTypes == null) {
			classTypes = new ArrayList<ClassTypeBean>();
		}
		ClassSelectPopup popup = new ClassSelectPopup(context, classTypes, anchor, listener, dismissListener, selectedTypeId);
		// Offsets 0,0 place the popup's top-left corner directly under the anchor's bottom-left
		// corner.
		popup.showAsDropDown(anchor, 0, 0);
		return popup;
	}
	

	public ClassSelectPopup(Context context, List<ClassTypeBean> classTypes, View anchor, OnTypeSelectListener listener, OnDismissListener dismissListener, String selectedTypeId) {
		super(context);
		this.context = context;
		this.inflater = LayoutInflater.from(context);
		this.classTypes.addAll(classTypes);
		this.anchor = anchor;
		this.dismissListener = dismissListener;
		this.listener = listener;
		this.selectedTypeId = selectedTypeId;
		// setup runs last because it reads the fields assigned above: context, inflater,
		// classTypes, listener and dismissListener.
		this.setup();
	}

	private void setup() {
		this.setAnimationStyle(R.style.my_class_pop_window);
		

		root = (LinearLayout)inflater.inflate(R.layout.widget_video_select_pop, null);
		this.setContentView(root);
		this.setWidth(ViewGroup.LayoutParams.FILL_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		root.setFocusableInTouchMode(true);
		
		// A non-null background lets the focusable popup close on outside touches and the back key
		// on platform versions that require one.
		this.setBackgroundDrawable(new BitmapDrawable());
		
		listView = (ListView) root.findViewById(R.id.class_listview);
		downIcon = root.findViewById(R.id.down_icon);
		
		final ClassTypeAdapter adapter = new ClassTypeAdapter(context, classTypes);
		
		listView.setAdapter(adapter);
		listView.setOnScrollListener(this);
		
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ClassTypeBean classType = (ClassTypeBean)parent.getItemAtPosition(position);
				selectedTypeId = classType.getTypeId();
				// Storing the new id and refreshing redraws the rows so the tapped one turns green
				// before the popup closes.
				adapter.notifyDataSetChanged();
				if(listener != null) {
					// The dismissal is posted with zero delay so it runs after this click callback
					// returns. It is posted only when a listener is set; without one the popup
					// stays open showing the new highlight.
					listener.onSelected(classType, anchor);
					(new Handler()).postDelayed(new Runnable() {
						
						@Override
						public void run() {
							ClassSelectPopup.this.dismiss();
						}
					}, 0);
				}
			}
		});
		
		downIcon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				ClassSelectPopup.this.dismiss();
			}
		});
		
		// Without a dismiss listener, closing the popup notifies no one.
		if(dismissListener != null) {
			this.setOnDismissListener(dismissListener);
		}
	}

	class ClassTypeAdapter extends BaseAdapter {
		
		List<ClassTypeBean> classTypes;
		LayoutInflater inflater;
		
		public ClassTypeAdapter(Context context, List<ClassTypeBean> classTypes) {
			this.classTypes = classTypes;
			this.inflater = LayoutInflater.from(context);
		}
		
		@Override
		public int getCount() {
			// A null list counts as zero rows rather than failing.
			return classTypes == null ? 0 : classTypes.size();
		}

		@Override
		public Object getItem(int position) {
			return classTypes.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are simply positions, so they are not stable if the list contents change.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder = null;
			// A recycled row keeps its ViewHolder in the tag, so findViewById runs only once per
			// inflated row.
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_item_class_select_pop, null);
				holder.nameView = (TextView)convertView.findViewById(R.id.class_name);
				holder.markView = (TextView)convertView.findViewById(R.id.class_mark);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder)convertView.getTag();
			}
			
			ClassTypeBean classType = classTypes.get(position);
			
			holder.nameView.setText(classType.getTypeName());
			
			// The row's id is the receiver of equals, so a null selectedTypeId just yields gray.
			if(classType.getTypeId().equals(ClassSelectPopup.this.selectedTypeId)) {
				holder.nameView.setTextColor(ClassSelectPopup.this.context.getResources().getColor(R.color.common_text_color_green));
			} else {
				holder.nameView.setTextColor(ClassSelectPopup.this.context.getResources().getColor(R.color.common_text_color_gray));
			}
			
			// Only the first row shows the mark; the others use INVISIBLE so every row keeps the
			// same layout.
			if(position == 0) {
				holder.markView.setVisibility(View.VISIBLE);
			} else {
				holder.markView.setVisibility(View.INVISIBLE);
			}
			
			return convertView;
		}

		class ViewHolder {
			TextView nameView;
			View markView;
		}
	}

	public static interface OnTypeSelectListener {
		public void onSelected(ClassTypeBean classType, View view);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// Example: first=3, visible=5, total=8 gives 8==8, so the last row is in view and the icon
		// is hidden; with first=2 the sum is 7, so the icon shows. A list that fits fully (0+n==n)
		// or is empty (0+0==0) also hides it.
		if((visibleItemCount + firstVisibleItem) == totalItemCount) {
			downIcon.setVisibility(View.GONE);
		} else {
			downIcon.setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Only the positions passed to onScroll drive the icon, so the scroll state is ignored.
	 */
	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		
	}
}
