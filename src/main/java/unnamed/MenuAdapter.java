/*
 * Binds the side menu entries to rows that show an icon and a title, and highlights the row whose
 * position equals selected. Recycled rows keep their views in a ViewHolder stored as the view tag.
 * setSelected only changes the field, so the list must be refreshed before the highlight moves.
 */
package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;

import java.util.List;

/**
 * 左边滑动菜单
 */
public class MenuAdapter extends BaseAdapter {
    private List<MenuItem> items;
    private Context context;
    private int selected;

    static class ViewHolder {
        ImageView icon;
        TextView title;

        private ViewHolder() {
        }
    }

    public MenuAdapter(List<MenuItem> items, Context context, int selected) {
        this.items = items;
        this.context = context;
        this.selected = selected;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * Returns null, and getItemId returns 0, so callers need the items list itself to map a
     * position back to a menu entry.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = View.inflate(context, R.layout.left_menu_item, null);
            holder.icon = (ImageView) convertView.findViewById(R.id.left_menu_item_image);
            holder.title = (TextView) convertView.findViewById(R.id.left_menu_item_title);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MenuItem item = items.get(position);
        // getIconRes is unboxed here, so every item needs a non-null icon resource.
        holder.icon.setImageResource(item.getIconRes());
        holder.title.setText(item.getTitle());
        if (selected == position) {
            convertView.setBackgroundResource(R.color.sliding_menu_item_sel1);
        } else {
            // Resetting the background matters because a recycled row may still carry the
            // highlight from its earlier position.
            convertView.setBackgroundResource(R.color.transparent);
        }
        return convertView;
    }

    public void setSelected(int selected) {
        this.selected = selected;
    }
}
