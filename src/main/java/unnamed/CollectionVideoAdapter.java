/*
 * Feeds a list of collected video courses to a list view, wrapping each row layout in a SlideView
 * that can be swiped open to show a removal control. getView builds or reuses a row, closes it,
 * stores the row on its NetCollectionBean and calls bindView to fill in the course details.
 * Clicking the holder view inside a row passes that row's current position to fragment.removeItem.
 * onSlideStateChanged closes the previously open row whenever a different row changes state.
 */
package unnamed;

import android.annotation.SuppressLint;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.bean.NetCollectionBean;
import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;
import com.dalritro.ierp.collection.CollectionFragment;
import com.dalritro.ierp.widget.IPowerListView;
import com.dalritro.ierp.widget.SlideView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 收藏的视频课程列表适配器
 */
public class CollectionVideoAdapter extends BaseAdapter implements SlideView.OnSlideListener{
	private CollectionFragment fragment;
	private LayoutInflater inflater;
	private FinalBitmap imageLoader;
	/**
	 * Decoded once here and given to the image loader as both the loading and the failure image.
	 */
	private Bitmap defaultBitmap;
	private Resources resources;
	private List<NetCollectionBean> items;

	/**
	 * The row last reported open; onSlideStateChanged closes it when a different row changes
	 * state.
	 */
	private SlideView openSlideView;
	private boolean slideEnabled = false;

	public CollectionVideoAdapter(CollectionFragment fragment,
			List<NetCollectionBean> items) {
		resources = fragment.getResources();
		this.items = items;
		this.fragment = fragment;
		this.inflater = LayoutInflater.from(fragment.getActivity());
		this.imageLoader = ((MyApplication) fragment.getActivity().getApplication())
				.getBitmapUtils();
		defaultBitmap = BitmapFactory.decodeResource(fragment.getResources(),
				R.drawable.icon_video_no_video);
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the course info inside the bean, not the bean itself.
		return items.get(position).getVc();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast assumes any recycled view was created by this adapter as a SlideView.
		SlideView slideView = (SlideView) convertView;
		VideoViewHolder holder = null;
		if (null == slideView) {
			View itemView = inflater.inflate(
					R.layout.list_item_video_course_filter, null);
			slideView = new SlideView(inflater.getContext());
			slideView.setContentView(itemView);
			holder = new VideoViewHolder(slideView);
			slideView.setOnSlideListener(this);
			slideView.setTag(holder);
			// Registered once per new row; the position is read from the tag at click time, so a
			// recycled row reports the item it currently shows.
			holder.holder.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					fragment.removeItem((Integer) v.getTag());
				}
			});
		} else {
			holder = (VideoViewHolder) slideView.getTag();
			// While an IPowerListView is measuring, a recycled row is returned as it is, without
			// rebinding or resetting.
			if (parent instanceof IPowerListView
					&& ((IPowerListView) parent).getIsOnMeasure()) {
				return slideView;
			}
		}
	      NetCollectionBean data = items.get(position);
	        // Reset closes a recycled row so it does not show the swiped state of the item it
	        // showed before.
	        data.slideView = slideView;
	        data.slideView.reset();

	        // Refreshed on every bind because the click listener relies on it.
	        holder.holder.setTag(position);
		// 设置数据
		bindView(holder, items.get(position).getVc(), position, slideView);
		return slideView;
	}

	public void bindView(VideoViewHolder holder, NetSpecialVideoCourseInfo item, final int position,
			View view) {
		// 学校
		holder.schoolView.setText("学校：" + AppUtils.trimToEmpty(item.getSchool()));
		// 老师
		holder.teacherView.setText("老师：" + AppUtils.trimToEmpty(item.getTeacherName()));
		// 播放次数
		holder.playTimesView.setText(" " + item.getPlayTimes());
		// 赞次数
		holder.praiseTimesView.setText(" " + item.getPraiseTimes());
		// 课程名称
		holder.titleView.setText(item.getCourseTitle());
		// 课程时长
		holder.timeView.setText(AppUtils.formatDuration(item.getLength()));
		// 课程图像
		this.imageLoader.display(holder.imageView, item.getMaterialServerUrl()
				+ File.separator + item.getImagePath(), defaultBitmap, defaultBitmap);
		// 是否免费
		if (item.getRmbPrice() == 0) {
			// A price of 0 shows the free label in course_select_selected_text_color; any other
			// value shows the price in red.
			holder.freeTag.setText(" 免费");
			holder.freeTag.setTextColor(resources
					.getColor(R.color.course_select_selected_text_color));
		} else {
			holder.freeTag.setText(" ￥" + item.getRmbPrice());
			holder.freeTag.setTextColor(Color.RED);
		}

		// 推荐标
		int recFlag = item.getRecommendFlag();
		// A missing or unparsable date gives 0, far more than a week in the past, so only the
		// recommended tag can apply.
		long recTime = parseDateMillis(item.getRecommendTime());
		boolean isRec = recFlag == 109 || recFlag == 108;
		// A week is 604,800,000 ms; e.g. a recommendation three days ago gives about 259,200,000
		// ms, inside the window. A future date gives a negative difference and also counts as
		// within the week.
		boolean isWithinOneWeek = (System.currentTimeMillis() - recTime) < (1000l * 60 * 60 * 24 * 7);
		// Only flags 108 and 109 count as recommended; recent and recommended shows
		// icon_video_tag, recent only icon_video_tag_new, recommended only icon_video_tag_rec, and
		// neither clears the background.
		if (isWithinOneWeek && isRec) {
			holder.tagView.setBackgroundResource(R.drawable.icon_video_tag);
		} else if (isWithinOneWeek && !isRec) {
			holder.tagView.setBackgroundResource(R.drawable.icon_video_tag_new);
		} else if (!isWithinOneWeek && isRec) {
			holder.tagView.setBackgroundResource(R.drawable.icon_video_tag_rec);
		} else {
			holder.tagView.setBackgroundDrawable(null);
		}

		// 显示分割线
		holder.divider.setVisibility(View.VISIBLE);
	}

	static class VideoViewHolder {
		private TextView schoolView;
		private TextView teacherView;
		private TextView playTimesView;
		private TextView praiseTimesView;
		private TextView timeView;
		private TextView titleView;
		private TextView freeTag;
		private ImageView imageView;
		private View tagView;
		private View divider;
		private View layout;
		public ViewGroup holder;
		VideoViewHolder(View view) {
			freeTag = (TextView) view.findViewById(R.id.video_free);
			schoolView = (TextView) view.findViewById(R.id.video_school);
			teacherView = (TextView) view.findViewById(R.id.video_teacher);
			timeView = (TextView) view.findViewById(R.id.video_time);
			titleView = (TextView) view.findViewById(R.id.video_title);
			imageView = (ImageView) view.findViewById(R.id.video_img);
			playTimesView = (TextView) view.findViewById(R.id.video_playtimes);
			praiseTimesView = (TextView) view
					.findViewById(R.id.video_praisetimes);
			divider = view.findViewById(R.id.video_divider);
			tagView = view.findViewById(R.id.video_tag);
			layout = view.findViewById(R.id.mylayout);
			holder = (ViewGroup) view.findViewById(R.id.holder);
		}
	}

	@SuppressLint("SimpleDateFormat")
	private long parseDateMillis(String date) {
		try {
			// Parses in the default time zone; a null or malformed string throws, is logged and
			// falls through to 0.
			return new SimpleDateFormat("yyyy-MM-dd").parse(date).getTime();
		} catch (Exception e) {
			e.printStackTrace();
		}

		return 0;
	}

	
	/**
	 * Called by each row's SlideView; the previously open row is reset before the new one is
	 * recorded, unless both are the same row.
	 */
	@Override
    // 滑动改变事件
    public void onSlideStateChanged(View view, int state) {
        if (openSlideView != null && openSlideView != view) {
            openSlideView.reset();
        }

        // The row reaching the open state becomes the one tracked.
        if (state == SLIDE_STATUS_ON) {
            openSlideView = (SlideView) view;
        }

    }

}
