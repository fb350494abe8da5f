/*
 * Binds the history list, where each HistorySectionItem becomes either a date header row or a
 * record row wrapped in a swipeable SlideView. The item list sits in a static field, so all
 * instances share it. As the SlideView listener, the adapter keeps at most one row slid open by
 * resetting the previously opened one. Tapping a row's holder area passes that row's current
 * position, read from the holder's tag, to the activity's onDeleteItem.
 */
package unnamed;

import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.NetHistoryBean;
import com.dalritro.ierp.history.HistoryActivity;
import com.dalritro.ierp.widget.SlideView;

import java.util.List;

public class HistoryListAdapter extends BaseAdapter implements
        SlideView.OnSlideListener {
    /**
     * Static, so each constructor call replaces the list for every instance; getCount throws if it
     * was set to null.
     */
    public static List<HistorySectionItem> items;
    HistoryActivity activity;
    private LayoutInflater inflater;
    /**
     * The row last reported as slid open, or null before any row opens.
     */
    private SlideView selectedSlideView;

    public HistoryListAdapter(final HistoryActivity activity,
                              List<HistorySectionItem> items) {
        HistoryListAdapter.items = items;
        this.activity = activity;
        inflater = LayoutInflater.from(this.activity);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // Recycled views can be cast safely because this method only ever returns SlideViews that
        // it built itself.
        SlideView slideView = (SlideView) convertView;

        HistoryViewHolder viewHolder = null;

        if (slideView == null) {

            View itemView = inflater.inflate(
                    R.layout.list_item_history_listview, null);
            slideView = new SlideView(
                    inflater.getContext());
            slideView.setContentView(itemView);
            // The holder searches the SlideView, which now contains the inflated item layout as
            // its content.
            viewHolder = new HistoryViewHolder(slideView);
            slideView.setOnSlideListener(this);
            slideView.setTag(viewHolder);


            // The listener is attached once per created row. The position it reports comes from
            // the tag that is reset on every bind below, so a recycled row deletes the item it
            // currently shows.
            viewHolder.holder.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.e("", "ondelete view = " + v + ",status = ");
                    activity.onDeleteItem(((Integer) v.getTag()).intValue());
                }
            });

        } else {
            viewHolder = (HistoryViewHolder) slideView.getTag();
        }

        if (position == (items.size() - 1)) {

        }
        viewHolder.holder.setTag(position);
        HistorySectionItem item = items.get(position);

        // The item keeps a reference to the row now showing it, and reset closes any slide left
        // over from the row's previous item.
        item.slideView = slideView;
        item.slideView.reset();

        // A non-null dateLabel marks a header row: only the day text shows, detail is hidden, and
        // sliding is turned off so headers cannot reveal the delete area.
        if (item.dateLabel != null) {
            viewHolder.dayText.setVisibility(View.VISIBLE);
            viewHolder.detailLayout.setVisibility(View.GONE);
            viewHolder.dayText.setText(item.dateLabel);
            slideView.setCanTouch(false);
        } else {
            viewHolder.dayText.setVisibility(View.GONE);
            viewHolder.detailLayout.setVisibility(View.VISIBLE);
            viewHolder.dayText.setText("");
            slideView.setCanTouch(true);
            bindItem(viewHolder, item.history);
        }

        Log.e("", position + "," + slideView);
        return slideView;
    }

    /**
     * The title comes from the course title of the bean's getVc() value, and the subtitle is the
     * played seconds formatted by AppUtils.formatWatchedTime.
     */
    public void bindItem(HistoryViewHolder viewHolder,
                         NetHistoryBean historyBean) {

        viewHolder.title.setText(historyBean.getVc().getCourseTitle());
        viewHolder.subject.setText(AppUtils.formatWatchedTime(historyBean.getPlayedSeconds()));

    }

    @Override
    public void onSlideStateChanged(View view, int status) {

        // Any state change on a different row closes the stored one, which leaves only one row
        // open.
        if (selectedSlideView != null && selectedSlideView != view) {
            selectedSlideView.reset();
        }

        // Only the ON status records a new selection. Other statuses leave the stored reference in
        // place until another row changes state.
        if (status == SLIDE_STATUS_ON) {
            selectedSlideView = (SlideView) view;
        }
    }


    static class HistoryViewHolder {
        private View divider;
        private View detailLayout;
        private TextView dayText;
        private TextView title;
        private TextView subject;
        public ViewGroup holder;

        HistoryViewHolder(View rootView) {
            title = (TextView) rootView.findViewById(R.id.video_title);
            subject = (TextView) rootView.findViewById(R.id.video_subject);
            divider = rootView.findViewById(R.id.divider);
            detailLayout = rootView.findViewById(R.id.video_detail_layout);
            dayText = (TextView) rootView.findViewById(R.id.day_textv);
            // Consuming every touch event keeps taps on a header from reaching anything beneath
            // it.
            dayText.setOnTouchListener(new View.OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {

                    //禁止点击按钮
                    return true;
                }
            });

            // The area whose click triggers onDeleteItem; its tag carries the row position.
            holder = (ViewGroup) rootView.findViewById(R.id.holder);

        }

    }

}
