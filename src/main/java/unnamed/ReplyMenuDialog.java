/*
 * Shows a dialog listing comment actions: praise, reply and delete. The menu is copied from a
 * shared static template and filtered by the caller's flags. The constructor builds the per-dialog
 * list, inflates the layout and wires a ListView whose inner adapter reads that same list. A tap
 * passes the target id, parsed as an integer, and the chosen action string to the listener, then
 * dismisses the dialog.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.ReplyMenu;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论菜单对话框
 */
public class ReplyMenuDialog extends Dialog {

    private Context context = null;
    private LayoutInflater inflater = null;

    public ListView menuListView = null;

    public LinearLayout menuLayout = null;

    private List<ReplyMenu> menuItems = new ArrayList<ReplyMenu>();

    /**
     * Filled once by the static block in the order up, reply, delete; setupMenu removes entries by
     * these positions. Instances copy this list and never change it.
     */
    private static List<ReplyMenu> defaultMenus = new ArrayList<ReplyMenu>();
    OnMenuClickListener listener = null;

    /**
     * Passed to the listener through Integer.valueOf, so it must hold a decimal integer or a tap
     * throws NumberFormatException.
     */
    private String targetId;//操作的对象ID

    static {

        ReplyMenu praise = new ReplyMenu();
        praise.setMenuAction("up");
        praise.setMenuName("点赞");

        ReplyMenu reply = new ReplyMenu();
        reply.setMenuAction("reply");
        reply.setMenuName("回复");

        ReplyMenu delete = new ReplyMenu();
        delete.setMenuAction("delete");
        delete.setMenuName("删除该评论");

        defaultMenus.add(praise);
        defaultMenus.add(reply);
        defaultMenus.add(delete);

    }

    public ReplyMenuDialog(Context context, String targetId, boolean up, boolean canDelete, OnMenuClickListener listener) {
        super(context, R.style.CustomDialog);
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.targetId = targetId;
        this.listener = listener;
        setupMenu(canDelete, up);
    }

    public static ReplyMenuDialog show(Activity activity, String targetId, boolean up, boolean canDelete, OnMenuClickListener listener) {
        ReplyMenuDialog dialog = new ReplyMenuDialog(activity, targetId, up, canDelete, listener);
        dialog.show();
        return dialog;
    }

    private void setupMenu(boolean canDelete, boolean up) {
        // Delete is removed before praise, because removing index 0 first would shift the later
        // entries. Example with canDelete false and up true: [up, reply, delete] becomes [up,
        // reply] after remove(2) and [reply] after remove(0).
        menuItems.addAll(defaultMenus);
        if (!canDelete) {
            menuItems.remove(2);
        }
        // When up is true, the praise entry is left out.
        if (up) {
            menuItems.remove(0);
        }
        menuLayout = (LinearLayout) inflater.inflate(R.layout.widget_reply_menu_pop_window, null);
        setContentView(menuLayout);
        // 可以使弹出窗口里面的列表可以被点击,并且可以相应事件
        menuLayout.setFocusableInTouchMode(true);

        ListView listView = (ListView) menuLayout.findViewById(R.id.main_listview);
        listView.setAdapter(new MenuAdapter(context));

        listView.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes menuItems directly because MenuAdapter shows the same list
                // in the same order.
                if (listener != null) listener.onClick(Integer.valueOf(targetId), menuItems.get(position).getMenuAction());
                dismiss();
            }
        });

        // The second setContentView sets wrap-content layout params, so the dialog sizes itself to
        // the menu.
        setContentView(menuLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

    }

    /**
     * Reads the outer dialog's menuItems, so it shows whatever setupMenu kept.
     */
    class MenuAdapter extends BaseAdapter {
        LayoutInflater inflater;

        public MenuAdapter(Context context) {
            inflater = LayoutInflater.from(context);
        }

        @Override
        public int getCount() {
            return menuItems.size();
        }

        @Override
        public Object getItem(int position) {
            return menuItems.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            MenuItemHolder holder = null;
            if (convertView == null) {
                holder = new MenuItemHolder();
                convertView = inflater.inflate(R.layout.list_item_reply_menu_pop, null);
                holder.nameText = (TextView) convertView.findViewById(R.id.menu_name);
                convertView.setTag(holder);
            } else {
                holder = (MenuItemHolder) convertView.getTag();
            }
            ReplyMenu model = menuItems.get(position);
            holder.nameText.setText(model.getMenuName());
            return convertView;
        }

    }

    /**
     * Caches the name TextView of a recycled menu row.
     */
    class MenuItemHolder {
        TextView nameText;
    }

    /**
     * action is one of "up", "reply" or "delete".
     */
    public interface OnMenuClickListener {
        void onClick(int targetId, String action);
    }

}
