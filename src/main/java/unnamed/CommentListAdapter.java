/*
 * Binds a list of VideoComments to recycled ListView rows, caching each row's child views in a
 * holder stored as the row's tag. getView chooses the praise icon state and tags the reply and
 * praise icons with the row position. bindComment then fills in the avatar, text, user name, time
 * and praise count. setLikedCommentId marks one comment so that its next bind plays a one-shot
 * animation.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.bean.VideoComments;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class CommentListAdapter extends BaseAdapter {
    private List<VideoComments> comments;

    private LayoutInflater inflater;

    private CommentListener callback;

    private FinalBitmap imageLoader;

    private Bitmap defaultIcon;

    /**
     * Static, so the animation is loaded on the first construction and then shared by every
     * adapter instance.
     */
    private static Animation upAnimation = null;

    /**
     * The next getView for the row with this id animates the icon and resets this field to null,
     * so the animation plays once.
     */
    private String likedCommentId = null;

    public CommentListAdapter(Activity activity, List<VideoComments> comments, CommentListener callback) {
        this.comments = comments;
        this.inflater = LayoutInflater.from(activity);
        this.callback = callback;
        this.imageLoader = ((MyApplication) activity.getApplication()).getBitmapUtils();

        if (upAnimation == null) upAnimation = AnimationUtils.loadAnimation(activity, R.anim.reply_up_in);

        // One decoded bitmap is used as the avatar placeholder both while loading and when loading
        // fails.
        defaultIcon = BitmapFactory.decodeResource(activity.getResources(), R.drawable.user_icon);

    }

    @Override
    public int getCount() {
        return comments.size();
    }

    public void setLikedCommentId(String commentId) {
        this.likedCommentId = commentId;
    }

    @Override
    public Object getItem(int i) {
        return comments.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        CommentViewHolder holder = null;

        if (convertView == null) {
            holder = new CommentViewHolder();
            convertView = inflater.inflate(R.layout.list_item_video_player_comments, null);
            convertView.setTag(holder);

            holder.userIcon = (ImageView) convertView.findViewById(R.id.user_icon);
            holder.userName = (TextView) convertView.findViewById(R.id.user_name);
            holder.commentTime = (TextView) convertView.findViewById(R.id.comment_time);
            holder.commentContent = (TextView) convertView.findViewById(R.id.comment_content);
            holder.commentUpIcon = (ImageView) convertView.findViewById(R.id.comment_up);
            holder.replyIcon = (ImageView) convertView.findViewById(R.id.reply);
            holder.commentUpCount = (TextView) convertView.findViewById(R.id.comment_up_count);

        } else {
            holder = ((CommentViewHolder) convertView.getTag());
        }

        VideoComments comment = comments.get(i);

        // getCommentId must not return null. When likedCommentId is null the equals test is false,
        // and the icon follows the praise flag.
        if (comment.getCommentId().equals(likedCommentId)) {
            holder.commentUpIcon.startAnimation(upAnimation);
            holder.commentUpIcon.setImageResource(R.drawable.icon_upper_ok);
            likedCommentId = null;
        } else if (comment.isPraise()) {
            holder.commentUpIcon.setImageResource(R.drawable.icon_upper_ok);
        } else if (!comment.isPraise()) {
            holder.commentUpIcon.setImageResource(R.drawable.icon_upper);
        }

        // The row index is stored on both icons so code handling their clicks can read which
        // comment was tapped.
        holder.replyIcon.setTag(i);
        holder.commentUpIcon.setTag(i);

        bindComment(holder, comment);

        return convertView;
    }

    public interface CommentListener {
    }

    public void bindComment(CommentViewHolder holder, VideoComments comment) {
        // The avatar address is the server URL and image path joined by File.separatorChar, which
        // is '/' on Android.
        imageLoader.display(holder.userIcon, comment.getServerUrl() + File.separatorChar + comment.getImgUrl(), defaultIcon, defaultIcon);
        holder.commentContent.setText(comment.getComment());
        holder.userName.setText(comment.getUserName());
        holder.commentTime.setText(comment.getDisplayTime());
        // Concatenating with "" turns the count into text; an int passed to setText would be read
        // as a resource id.
        holder.commentUpCount.setText("" + comment.getPraise());
    }

    /**
     * Holds the child views of one inflated row so findViewById runs only when the row is first
     * created.
     */
    static class CommentViewHolder {

        private TextView userName;

        private TextView commentTime;

        private TextView commentContent;

        private TextView commentUpCount;

        private ImageView userIcon;

        private ImageView commentUpIcon;

        private ImageView replyIcon;
    }
}
