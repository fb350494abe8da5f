/*
 * Feeds collected topics to a list view, each row wrapped in a SlideView that can be swiped open
 * to reveal a removal control. getView creates or reuses a row, resets it, records it on the
 * TopicCollectionItem and has bindView fill image, title, audience text, rating and point price
 * from the item's TopicItem. Clicking the holder view sends the row's current position to
 * fragment.removeItem, and onSlideStateChanged closes the previously open row when another row
 * changes state.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.bean.topic.TopicCollectionItem;
import com.dalritro.ierp.bean.topic.TopicItem;
import com.dalritro.ierp.collection.TopicCollectionFragment;
import com.dalritro.ierp.widget.IPowerListView;
import com.dalritro.ierp.widget.SlideView;

import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 专题列表适配器
 */
public class TopicCollectionAdapter extends BaseAdapter implements SlideView.OnSlideListener {
	private TopicCollectionFragment fragment;
	private LayoutInflater inflater;
	private FinalBitmap imageLoader;
	private Bitmap defaultBitmap;
	private Resources resources;
	private List<TopicCollectionItem> items;
	private SlideView openSlideView;
	private boolean slideEnabled = false;

	public TopicCollectionAdapter(TopicCollectionFragment fragment,
								  List<TopicCollectionItem> items) {
		this.resources = fragment.getResources();
		this.items = items;
		this.fragment = fragment;
		this.inflater = LayoutInflater.from(fragment.getActivity());
		this.imageLoader = ((MyApplication) fragment.getActivity().getApplication())
				.getBitmapUtils();
		this.defaultBitmap = BitmapFactory.decodeResource(resources, R.drawable.icon_video_no_video);
	}

	@Override
	public int getCount() {
		// A null list is shown as empty rather than failing.
		return null == items ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		// Unlike the binding in getView, returns the whole collection item, not its TopicItem.
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@SuppressLint("InflateParams")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		SlideView slideView = (SlideView) convertView;
		TopicViewHolder holder = null;
		if (null == slideView) {
			View itemView = inflater.inflate(R.layout.list_item_topic_item, null);
			slideView = new SlideView(inflater.getContext());
			slideView.setContentView(itemView);
			holder = new TopicViewHolder(slideView);
			slideView.setOnSlideListener(this);
			slideView.setTag(holder);
			holder.holder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tag holds the boxed position set at bind time, so a recycled row removes
					// the item it currently shows.
					fragment.removeItem((int)v.getTag());
				}
			});
		} else {
			holder = (TopicViewHolder) slideView.getTag();
			// A recycled row is returned unbound while an IPowerListView is measuring.
			if (parent instanceof IPowerListView &&
					((IPowerListView) parent).getIsOnMeasure()) {
				return slideView;
			}
		}

		TopicCollectionItem data = items.get(position);
        data.slideView = slideView;
        // Closes a reused row so it does not keep another item's swiped-open state.
        data.slideView.reset();
        // Refreshed on every bind because the click listener reads it.
        holder.holder.setTag(position);
		// 设置数据
		bindView(holder, items.get(position).getTopicItem(), position, slideView);
		return slideView;
	}

	/**
	 * Joins the admin server URL and relative path with a slash for the image, and halves
	 * topicalPoints for the rating bar, e.g. 8 points shows as 4.
	 */
	public void bindView(TopicViewHolder holder, TopicItem item,
			final int position, View view) {
		// set image
		this.imageLoader.display(holder.imageView, item.getAdminServerUrl()
				+ "/" + item.getRelativePath(), defaultBitmap, defaultBitmap);
		// set title
		holder.titleView.setText(item.getTopicalName());
		// set suite
		holder.suiteView.setText(holder.suitePrefix + item.getSuitObject());
		// set rating
		holder.ratingBar.setRating(item.getTopicalPoints() / 2);
		// set integral
		holder.integralView.setText("￥" + item.getPointPrice() + "积分");

		// The purchase button is always hidden here and its click listener does nothing.
		holder.purchaseButton.setVisibility(View.GONE);
		// set listener
		holder.purchaseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
			}
		});
	}

	static class TopicViewHolder {
		private ImageView imageView;
		private TextView suiteView;
		// 布局中预设的前缀文字，复用视图时避免重复拼接
		private String suitePrefix;
		private TextView titleView;
		private SimpleRatingBar ratingBar;
		private TextView integralView;
		private View purchaseButton;
		public ViewGroup holder;

		TopicViewHolder(View view) {
			imageView = (ImageView) view.findViewById(R.id.topic_item_img);
			suiteView = (TextView) view.findViewById(R.id.topic_item_suite);
			// Read once when the holder is built, before bindView ever sets this view's text.
			suitePrefix = suiteView.getText().toString();
			titleView = (TextView) view.findViewById(R.id.topic_item_title);
			ratingBar = (SimpleRatingBar) view.findViewById(R.id.topic_item_rating);
			purchaseButton = view.findViewById(R.id.topic_item_purchase_btn);
			integralView = (TextView) view.findViewById(R.id.topic_item_integral);
			holder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}

	@Override
    // 滑动改变事件
    public void onSlideStateChanged(View view, int state) {
        // Resets the previously open row unless it is the row reporting the change.
        if (openSlideView != null && openSlideView != view) {
            openSlideView.reset();
        }

        // SLIDE_STATUS_ON marks the row that is now open; other rows are closed above.
        if (state == SLIDE_STATUS_ON) {
            openSlideView = (SlideView) view;
        }

    }
}
