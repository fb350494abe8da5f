/*
 * Fills a list of topic rows for a hosting fragment, showing an image, title, suitable-audience
 * text, rating and point price. Items pile up through addItems, and getView binds each one into a
 * row whose child views are cached in a ViewHolder stored as the row's tag. The purchase button
 * depends on the fragment type. On a TopicOrderFragment it offers a comment or marks the item as
 * already rated. On a TopicFragment it is hidden.
 */
package unnamed;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.bean.topic.TopicItem;
import com.dalritro.ierp.me.order.TopicOrderFragment;
import com.dalritro.ierp.topic.TopicCommentCommitActivity;
import com.dalritro.ierp.topic.TopicFragment;

import java.util.ArrayList;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class TopicAdapter extends BaseAdapter{

	private Fragment fragment;
	private List<TopicItem> items;
	private FinalBitmap bitmapLoader;
	private Bitmap placeholder;
	
	public TopicAdapter(Fragment fragment) {
		this.fragment = fragment;
		// The fragment must already be attached to an activity whose application is a
		// MyApplication, because the image loader comes from there.
		bitmapLoader = ((MyApplication) fragment.getActivity().getApplication()).getBitmapUtils();
		placeholder = BitmapFactory.decodeResource(fragment.getResources(), R.drawable.icon_video_no_video);
		items = new ArrayList<TopicItem>();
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
		// Every row reports id 0.
		return 0;
	}

	/**
	 * Appends without notifying the list view, so the caller must call notifyDataSetChanged before
	 * the new rows appear.
	 */
	public void addItems(List<TopicItem> items){
		this.items.addAll(items);
	}
	
	public List<TopicItem> getItems() {
		// Returns the live backing list, so changes made through it show up in the adapter.
		return items;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = View.inflate(fragment.getActivity(), R.layout.list_item_topic_item, null);
			holder.image = (ImageView) convertView.findViewById(R.id.topic_item_img);
			holder.suite = (TextView) convertView.findViewById(R.id.topic_item_suite);
			// label text from the layout, kept so reused rows don't append the value twice
			holder.suiteLabel = holder.suite.getText().toString();
			holder.title = (TextView) convertView.findViewById(R.id.topic_item_title);
			holder.ratingBar = (SimpleRatingBar) convertView.findViewById(R.id.topic_item_rating);
			holder.purchaseButton = (TextView) convertView.findViewById(R.id.topic_item_purchase_btn);
			holder.integral = (TextView) convertView.findViewById(R.id.topic_item_integral);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		
		final TopicItem item = items.get(position);
		// The image URL is the item's server address and relative path joined by a slash, and the
		// one placeholder bitmap, decoded once in the constructor, is passed for both bitmap
		// arguments.
		bitmapLoader.display(holder.image, item.getAdminServerUrl() + "/" + item.getRelativePath(), placeholder, placeholder);
		holder.title.setText(item.getTopicalName());
		holder.suite.setText(holder.suiteLabel + item.getSuitObject());
		// The rating shown is half the item's points, so 8 points give 4.
		holder.ratingBar.setRating(item.getTopicalPoints() / 2);
		holder.integral.setText("￥" + item.getPointPrice() + "积分");
		
		if (fragment instanceof TopicOrderFragment) {
			// Recycled rows keep their earlier button text and visibility; only the state matching
			// this item is set, and a rated row drops the earlier click listener.
			if ("0".equals(item.getIsComment())) {
				holder.purchaseButton.setText("立即评价");
				holder.purchaseButton.setVisibility(View.VISIBLE);
				// A fresh listener is attached on each bind, so the click opens the comment screen
				// for the item shown now and not for an item the recycled row held earlier.
				holder.purchaseButton.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(fragment.getActivity(), TopicCommentCommitActivity.class);
						intent.putExtra("data", item);
						// It is started from the fragment with request code 100, so the result
						// comes back to that fragment's onActivityResult.
						fragment.startActivityForResult(intent, 100);
					}
				});
			} else if ("1".equals(item.getIsComment())) {
				holder.purchaseButton.setText("已评价");
				holder.purchaseButton.setOnClickListener(null);
			}
		} else if (fragment instanceof TopicFragment) {
			holder.purchaseButton.setVisibility(View.GONE);
		}
		
		return convertView;
	}
	

	/**
	 * Caches a row's child views so findViewById runs only when the row is first inflated; the
	 * private constructor leaves creation to TopicAdapter.
	 */
	static class ViewHolder {
		private ImageView image;
		private TextView title;
		private TextView suite;
		private String suiteLabel;
		private SimpleRatingBar ratingBar;
		private TextView purchaseButton;
		private TextView integral;

		private ViewHolder() {}
	}

}
