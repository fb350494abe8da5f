/*
 * Lays out videos two to a list row: row n shows video 2n on the left and video 2n+1 on the right,
 * and hides the right cell when the last row has only one video. Both cells share one click
 * listener and carry their course's origin name as the view tag. Rows are recycled through a
 * holder in the view tag. When the parent IPowerListView reports that it is measuring, a recycled
 * row is returned without being bound again.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;
import com.dalritro.ierp.widget.IPowerListView;
import com.dalritro.ierp.widget.VideoSummaryImageViewMainPage;

import java.io.File;
import java.util.List;

public class VideoGridAdapter extends BaseAdapter {

    static class VideoGridViewHolder {
        VideoSummaryImageViewMainPage leftView;
        VideoSummaryImageViewMainPage rightView;
    }

    private List<NetSpecialVideoCourseInfo> videos;
    private LayoutInflater inflater;
    private View.OnClickListener clickListener;

    public VideoGridAdapter(Context context,
                            List<NetSpecialVideoCourseInfo> videos, View.OnClickListener clickListener) {

        this.videos = videos;
        inflater = LayoutInflater.from(context);
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {
        // Rounds up: 5 videos give (5+1)/2 = 3 rows, 4 give 2, and 0 give 0.
        return (videos.size() + 1) / 2;
    }

    @Override
    public Object getItem(int position) {

        return videos.get(position);
    }

    @Override
    public long getItemId(int position) {

        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        VideoGridViewHolder holder = null;
        if (convertView == null) {
            holder = new VideoGridViewHolder();

            convertView = inflater.inflate(R.layout.list_item_main_page_video,
                    null);

            holder.leftView = (VideoSummaryImageViewMainPage) convertView
                    .findViewById(R.id.left_video_img);

            holder.rightView = (VideoSummaryImageViewMainPage) convertView
                    .findViewById(R.id.right_video_img);

            convertView.setTag(holder);

            // Listeners are attached once per created row, while the tags they can read are
            // refreshed on every bind.
            holder.leftView.setOnClickListener(clickListener);
            holder.rightView.setOnClickListener(clickListener);
        } else {
            if (parent instanceof IPowerListView) {
                IPowerListView listView = (IPowerListView) parent;
                // During a measuring pass the recycled row is returned with its old content, which
                // skips binding and image loading.
                if (listView.getIsOnMeasure()) {
                    return convertView;
                }
            }

            holder = (VideoGridViewHolder) convertView.getTag();
        }

        NetSpecialVideoCourseInfo course;
        int videosSize = videos.size();
        // For 5 videos at row 2: 2*2+1 = 5 is not less than 5, so the right cell is hidden and the
        // left cell shows video 4.
        if (position * 2 + 1 < videosSize) {
            holder.rightView.setVisibility(View.VISIBLE);
            course = videos.get(position * 2 + 1);
            bindVideo(holder.rightView, course);
        } else {
            // INVISIBLE keeps the empty right cell's space in the layout, whereas GONE would
            // remove it.
            holder.rightView.setVisibility(View.INVISIBLE);
        }

        course = videos.get(position * 2);

        bindVideo(holder.leftView, course);

        return convertView;
    }

    private void bindVideo(VideoSummaryImageViewMainPage view,
                           NetSpecialVideoCourseInfo video) {
        view.setTitleText(video.getCourseTitle());
        // The course origin name is stored as the tag, which a click handler can read from the
        // view it receives.
        view.setTag(video.getCourseOrginName());
        view.setSubjectText(AppUtils.formatDuration(video.getLength()));

        // Joins the server URL and image path with File.separator, the same kind of join
        // ClassGridAdapter uses for its icons.
        String imgUrl = video.getMaterialServerUrl() + File.separator
                + video.getImagePath();
        view.setImageUrl(imgUrl);
    }
}
