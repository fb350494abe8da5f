/*
 * Backs a list of grades, drawing each row's grade name and marking one selected position with its
 * own background and green text. The selection starts at position 0 and changes only through
 * setSelectedPosition. getView reads it on every call, so the list must be redrawn after a change
 * before the highlight moves.
 */
package unnamed;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.courseselect.Grade;

import java.util.List;

public class GradeAdapter extends BaseAdapter {
    private List<Grade> grades = null;
    private int selectedPosition = 0;
    private Context context;

    private LayoutInflater mInflater;


    public GradeAdapter(Context context, List<Grade> grades) {
        this.grades = grades;
        this.mInflater = LayoutInflater.from(context);
        this.context = context;
    }

    public void setSelectedPosition(int position) {
        this.selectedPosition = position;
    }

    public int getSelectedPosition() {
        return selectedPosition;
    }

    @Override
    public int getCount() {
        return grades.size();
    }

    @Override
    public Object getItem(int position) {
        return grades.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new row is inflated on every call, so no state from an earlier row carries over.
        convertView = mInflater.inflate(R.layout.list_item_course_select, null);
        TextView textView = (TextView) convertView.findViewById(R.id.test_textv);
        LinearLayout layout = (LinearLayout) convertView.findViewById(R.id.list_item_course_lay);
        textView.setText(grades.get(position).getGradeName());
        // Both branches set background and text color, so every row gets exactly one of the two
        // styles; with selectedPosition 2, only the third row is green.
        if (position == selectedPosition) {
            textView.setBackgroundResource(R.drawable.grade_item_sel);
            textView.setTextColor(context.getResources().getColor(R.color.common_text_color_green));

        } else {
            textView.setTextColor(context.getResources().getColor(R.color.common_text_color_black));
            textView.setBackgroundResource(R.drawable.grade_item_nor);
        }

        return convertView;
    }
}
