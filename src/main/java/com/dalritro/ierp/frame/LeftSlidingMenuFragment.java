/*
 * Left sliding menu that lists items from the shared MenuLoader and turns selections into
 * content-swap messages for MainActivity. onCreate loads the items and sends message 150 to the
 * activity's handler. onCreateView binds the same list to a MenuAdapter, so item positions index
 * both. A click sends the item's fragment name to the activity and marks that row selected.
 * MenuHandler receives numbered status messages and, depending on the code, dismisses the progress
 * dialog, forwards 150 or 140 to the activity, sets the avatar image or shows a toast.
 */
package com.dalritro.ierp.frame;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.MainActivity;

import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.MenuAdapter;
import unnamed.MenuItem;
import unnamed.MenuLoader;

public class LeftSlidingMenuFragment extends Fragment implements View.OnClickListener,
								AdapterView.OnItemClickListener  {
    public static final String TAG = LeftSlidingMenuFragment.class.getSimpleName();

    private LinearLayout menuLayout;
    private LinearLayout loginLayout;
    private ImageView avatarView;
    private MenuHandler menuHandler;
    private MenuAdapter menuAdapter;
    private String fragmentName;
    private MainActivity activity;
    private ListView menuListView;
    private List<MenuItem> menuItems = null;
    private MenuLoader menuLoader;
    private ProgressDialog progressDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the host to be MainActivity, whose handler is used throughout this
        // class.
        activity = (MainActivity) getActivity();

        menuHandler = new MenuHandler(this);
        menuLoader = MenuLoader.getInstance();
        // Loaded once here; onCreateView and onItemClick both rely on this list, so it must be set
        // before the view is built.
        menuItems = menuLoader.loadMenuItems(activity);
        Bundle bundle = getArguments();
        if (bundle != null) {
            fragmentName = bundle.getString("fragmentName");
        }
        activity.getHandler().obtainMessage(150).sendToTarget();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.left_menu_main, null);
        menuLayout = (LinearLayout) root.findViewById(R.id.left_menu_main_layout);
        
        loginLayout = (LinearLayout) root.findViewById(R.id.login_layout);
        
        menuListView = (ListView) root.findViewById(R.id.menu_listview);
        menuAdapter = new MenuAdapter(menuItems, activity, 0);
        menuListView.setOnItemClickListener(this);
        menuListView.setAdapter(menuAdapter);
        return root;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Does nothing when no dialog has been created.
     */
    private void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
            long id) {
        // The position indexes menuItems directly, which lines up with the adapter because both
        // use the same list.
        String fragment = menuItems.get(position).getFragment();
    	activity.getHandler().obtainMessage(R.id.MESSAGE_MAIN_SWAPCONTENT, fragment).sendToTarget();
    	// The adapter is told the new selection and then refreshed, so the rows redraw with it.
    	menuAdapter.setSelected(position);
    	menuAdapter.notifyDataSetChanged();
    }
    static class MenuHandler extends Handler {
        WeakReference<LeftSlidingMenuFragment> fragmentRef;

        public MenuHandler(LeftSlidingMenuFragment fragment) {
            // Held weakly so a pending message does not keep the fragment alive after it is gone.
            fragmentRef = new WeakReference<LeftSlidingMenuFragment>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            LeftSlidingMenuFragment menuFragment = fragmentRef.get();
            switch (msg.what) {
            // Codes 100 and 110 are handled the same way: dismiss the dialog and pass 150 on to
            // the activity.
            case 100:
                menuFragment.dismissProgress();
                menuFragment.activity.getHandler().obtainMessage(150).sendToTarget();
                break;
            case 110:
                menuFragment.dismissProgress();
            menuFragment.activity.getHandler().obtainMessage(150).sendToTarget();
                break;
            case 120:
            	menuFragment.avatarView.setImageDrawable((Drawable) msg.obj);
                break;
            case 200:
                // Code 200 forwards 140 to the activity before dismissing the dialog.
                menuFragment.activity.getHandler().obtainMessage(140).sendToTarget();
                menuFragment.dismissProgress();
                break;
            case 210:
                Toast.makeText(menuFragment.activity, "切换角色失败", Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
            }
        }
    }

	@Override
	public void onClick(View view) {
		view.getId();
    	// Unlike a list item click, this also calls showContent on the activity after sending the
    	// view's tag as a content-swap message.
    	activity.getHandler().obtainMessage(R.id.MESSAGE_MAIN_SWAPCONTENT, view.getTag()).sendToTarget();
    	this.activity.showContent();
		
	}
}
