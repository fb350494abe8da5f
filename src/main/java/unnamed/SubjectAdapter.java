/*
 * Feeds a grid of subjects, where each cell shows the subject name, a cover image loaded from the
 * server and its lesson count. Views are reused through a ViewHolder kept in the view tag, and
 * every bound field is set on each call so a recycled cell shows only its current subject. Images
 * go through the application's shared image loader. One logo bitmap is decoded once in the
 * constructor and reused for every cell.
 */
package unnamed;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.MyApplication;
import com.dalritro.ierp.bean.courseselect.Subject;

import java.io.File;
import java.util.List;

import net.tsz.afinal.FinalBitmap;

public class SubjectAdapter extends BaseAdapter{
    private List<Subject> subjects;
    private LayoutInflater mInflater;
    private FinalBitmap imageLoader;
    private Bitmap placeholder;

    public SubjectAdapter(Context context,List<Subject> subjects){
        this.subjects=subjects;
        this.mInflater = LayoutInflater.from(context);
        // Casting the application context requires the app to run with MyApplication as its
        // Application class.
        imageLoader = ((MyApplication) context.getApplicationContext()).getBitmapUtils();
        this.placeholder = BitmapFactory.decodeResource(context.getResources(), R.drawable.logo);
    }

    @Override
    public int getCount() {
        return subjects.size();
    }

    @Override
    public Object getItem(int position) {
        return subjects.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.grid_item_course_select,null);
            holder.icon=(ImageView)convertView.findViewById(R.id.course_img);
            holder.title=(TextView)convertView.findViewById(R.id.course_text);
            holder.count=(TextView)convertView.findViewById(R.id.course_num);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        Subject subject = subjects.get(position);
        holder.title.setText(subject.getSubjectName());
        // The image address is the server base joined to the relative path with File.separator, a
        // slash on Android; the same placeholder bitmap fills both bitmap arguments.
        imageLoader.display(holder.icon, subject.getMaterialServerUrl() + File.separator + subject.getRelativePath(), placeholder, placeholder);
        // For a subject with nums 12 the label reads (12课).
        holder.count.setText("(" + subject.getNums() + "课)");
        return convertView;
    }

    static class ViewHolder {
        ImageView icon;
        TextView title,count;
    }
}
