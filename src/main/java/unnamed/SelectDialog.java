/*
 * Shows a titled single-choice list of IdentityBean rows and reports the tapped row to the Context
 * that opened it. Callers go through show(), which builds and displays the dialog, and onCreate
 * then inflates the layout and attaches MenuAdapter. The adapter reads the dialog's items,
 * selectedIndex and hasSelection to draw a check mark on the chosen row. A tap updates that shared
 * state, redraws the list, calls the listener with the dialog's tag and the row index, and closes
 * the dialog about 200 ms later from a separate thread.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.IdentityBean;

import java.util.List;

public class SelectDialog extends Dialog {

    Context						 context;
    private TextView 			 titleView 		= null;
    private BaseAdapter 		 adapter;
    private ListView 			 listView;
    private List<IdentityBean> items 			 = null;
    /**
     * -1 means nothing is chosen; any other value is a row index into items, and that row gets the
     * check mark.
     */
    private int 	 			 selectedIndex	 = -1;
    private boolean 			 hasSelection	 = false;
    private String 				 title;
    public interface OnMenuClickListener {
        void onClick(String tag, int postion);
    }
    private OnMenuClickListener listener;

    /**
     * Clicks are reported only when context implements OnMenuClickListener. An index of -1 means
     * no selection; hasSelection is set here and by a tap on a row.
     */
    private SelectDialog(Context context, List<IdentityBean> items, int selectedIndex, String title, String tag) {
        super(context, R.style.popMenuDialogStyle);
        if (context instanceof OnMenuClickListener) {
            listener = (OnMenuClickListener) context;
        }
        this.items = items;
        this.context = context;
        this.selectedIndex = selectedIndex;
        this.title = title;
        //init select
        if(this.selectedIndex != -1){
            this.hasSelection = true;
        }
        // tag is handed back unchanged in each onClick, so a Context that opens several of these
        // dialogs can tell which one reported.
        this.tag = tag;
    }
    /**
     * Builds and shows the dialog at once; Dialog.show() runs onCreate the first time, so the
     * views exist before the dialog is returned. items must be non-null because the adapter calls
     * size() on it.
     */
    public static SelectDialog show(Context context,List<IdentityBean> items, int selectedIndex, String title, String tag){
        SelectDialog dialog = new SelectDialog(context, items, selectedIndex, title, tag);
        dialog.show();
        return dialog;
    }
    private String tag;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.widget_pop_menu_alertdialog);
        titleView = (TextView) findViewById(R.id.title);
        listView = (ListView) findViewById(R.id.content_listview);
        adapter = new MenuAdapter();
        listView.setAdapter(adapter);
        titleView.setText(title);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,int postion, long id) {
                // The tapped row is stored before notifyDataSetChanged so the redraw moves the
                // check mark to it.
                SelectDialog.this.selectedIndex = postion;
                SelectDialog.this.hasSelection = true;
                adapter.notifyDataSetChanged();
                if (listener != null){
                    listener.onClick(tag, postion);
                }
                // The dismiss waits 200 ms so the new check mark is visible briefly; if the sleep
                // is interrupted, the stack trace is printed and the dialog closes at once.
                Thread thread = new Thread(new Runnable() {
                    public void run() {
                        try {
                            Thread.sleep(200);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                        dismiss();
                    }
                });
                thread.start();
            }
        });
    }
    /**
     * Reads the dialog's items list directly, so getCount and getItem follow that list; the
     * position doubles as the row id.
     */
    class MenuAdapter extends BaseAdapter {
        LayoutInflater 		inflater = null;
        public MenuAdapter() {
            inflater = LayoutInflater.from(context);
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
            MenuViewHolder viewHolder;
            // Only a newly inflated row builds a holder; a recycled row reuses the one stored as
            // its tag.
            if(convertView == null){
                viewHolder = new MenuViewHolder();
                convertView = inflater.inflate(R.layout.list_item_pop_menu_window, null);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.menu_name);
                viewHolder.checkView = (ImageView)convertView.findViewById(R.id.menu_img);
                if(hasSelection){
                    viewHolder.checkView.setVisibility(View.VISIBLE);
                }
                convertView.setTag(viewHolder);
            }else{
                viewHolder = (MenuViewHolder) convertView.getTag();
            }

            IdentityBean bean = items.get(position);
            viewHolder.nameView.setText(bean.getText());

            // Example: with selectedIndex 2, row 2 shows the check and rows 0, 1 and 3 hide it as
            // INVISIBLE, which keeps the image's space so names stay aligned.
            if(hasSelection && selectedIndex != -1 && position == selectedIndex){
                viewHolder.checkView.setVisibility(View.VISIBLE);
            }else{
                viewHolder.checkView.setVisibility(View.INVISIBLE);
            }
            return convertView;
        }
    }

    /**
     * Caches a row's two child views so recycled rows skip findViewById.
     */
    class MenuViewHolder {
        TextView nameView;
        ImageView checkView;
    }

}
