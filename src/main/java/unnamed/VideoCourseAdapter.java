/*
 * Shows a growing list of video courses; each row holds a cover, title, school, teacher, duration,
 * play and praise counts, price and a tag. Pages are appended through addCourses and dropped
 * through clear, and neither notifies the list view, so the caller must refresh it after either.
 * getView fills a recycled row held in a ViewHolder and formats price and duration. It picks the
 * tag image from the recommend flag and from how long ago the recommend date was.
 */
package unnamed;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;

import java.io.File;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

/**
 * 视频课程适配器
 */
public class VideoCourseAdapter extends BaseAdapter {
    private List<NetSpecialVideoCourseInfo> courseList;
    private Context context;
    private Resources resources;
    private FinalBitmap imageLoader;
    private Bitmap placeholder;

    static class ViewHolder {
        private ImageView image;
        private TextView title, duration, price, school, teacher;
        private TextView playTimes, praiseTimes;
        private View divider, tag;

        private ViewHolder() {
        }
    }

    public VideoCourseAdapter(Context context) {
        this.context = context;
        resources = context.getResources();
        this.imageLoader = ((MyApplication) context.getApplicationContext()).getBitmapUtils();
        this.placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.icon_video_no_video);
    }

    /**
     * The first call adopts the given list object itself, so later calls append into that
     * caller-owned list; after clear, the next call adopts a new list again.
     */
    public void addCourses(List<NetSpecialVideoCourseInfo> courses) {
        if (courseList == null) {
            courseList = courses;
        } else {
            courseList.addAll(courses);
        }
    }

    public void clear() {
        courseList = null;
    }

    /**
     * A null list counts as empty, which keeps the adapter usable before the first page and after
     * clear.
     */
    @Override
    public int getCount() {
        return courseList == null ? 0 : courseList.size();
    }

    @Override
    public Object getItem(int position) {
        return courseList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.list_item_video_course_filter, null);
            holder.price = (TextView) convertView.findViewById(R.id.video_free);
            holder.school = (TextView) convertView.findViewById(R.id.video_school);
            holder.teacher = (TextView) convertView.findViewById(R.id.video_teacher);
            holder.duration = (TextView) convertView.findViewById(R.id.video_time);
            holder.title = (TextView) convertView.findViewById(R.id.video_title);
            holder.image = (ImageView) convertView.findViewById(R.id.video_img);
            holder.playTimes = (TextView) convertView.findViewById(R.id.video_playtimes);
            holder.praiseTimes = (TextView) convertView.findViewById(R.id.video_praisetimes);
            holder.divider = convertView.findViewById(R.id.video_divider);
            holder.tag = convertView.findViewById(R.id.video_tag);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        NetSpecialVideoCourseInfo item = (NetSpecialVideoCourseInfo) getItem(position);
        holder.school.setText("学校：" + AppUtils.trimToEmpty(item.getSchool()));
        holder.teacher.setText("老师：" + AppUtils.trimToEmpty(item.getTeacherName()));
        holder.playTimes.setText(" " + item.getPlayTimes());
        holder.praiseTimes.setText(" " + item.getPraiseTimes());
        holder.title.setText(item.getCourseTitle());
        holder.duration.setText(AppUtils.formatDuration(item.getLength()));

        imageLoader.display(holder.image, item.getMaterialServerUrl()
                + File.separator + item.getImagePath(), placeholder, placeholder);

        // A price of 0 shows the free label in the selected-text color; any other price shows the
        // yen sign and the value in red.
        if (item.getRmbPrice() == 0) {
            holder.price.setText(" 免费");
            holder.price.setTextColor(resources.getColor(R.color.course_select_selected_text_color));
        } else {
            holder.price.setText(" ￥" + item.getRmbPrice());
            holder.price.setTextColor(Color.RED);
        }

        //设置推荐标签，一周内推荐的视频显示为新
        int recommendFlag = item.getRecommendFlag();
        long recommendTime = parseDate(item.getRecommendTime());
        // 604800000 ms is 7 × 24 × 3600 × 1000, one week. A recommend date three days back gives
        // an elapsed 259200000, under the limit, so the course counts as new. An unparsable date
        // gives 0, which makes the elapsed time the whole span since the epoch, so it is never
        // new.
        boolean newly = (System.currentTimeMillis() - recommendTime) < 604800000L;
        // Either of the two flag values marks a course as recommended.
        boolean recommended = recommendFlag == 109 || recommendFlag == 108;
        // The four branches cover each combination of new and recommended; the last one clears the
        // background so a recycled row drops an earlier tag.
        if (newly && recommended) {
            holder.tag.setBackgroundResource(R.drawable.icon_video_tag);
        } else if (newly && !recommended) {
            holder.tag.setBackgroundResource(R.drawable.icon_video_tag_new);
        } else if (!newly && recommended) {
            holder.tag.setBackgroundResource(R.drawable.icon_video_tag_rec);
        } else {
            holder.tag.setBackgroundDrawable(null);
        }
        return convertView;
    }

    /**
     * Parses a yyyy-MM-dd string as midnight in the device's default time zone; any failure,
     * including a null string, returns 0.
     */
    private long parseDate(String str) {
        try {
            DateFormat format = new SimpleDateFormat("yyyy-MM-dd");
            Date date = format.parse(str);
            return date.getTime();
        } catch (Exception e) {
            return 0;
        }
    }
}
