/*
 * Shows the signed-in user's saved videos as a paged list and lets the user delete one of them or
 * all of them. Loading, single delete and delete-all each run on a background thread and report to
 * CollectionHandler on the main thread: code 0 or 1 for a page or a load failure, 2 or 3 for a
 * single delete, and 4 or 5 for delete-all. items is both the list the adapter shows and the
 * paging offset, since loadPage asks for rows starting at its size. progressDialog doubles as a
 * busy flag that blocks a second delete until a reply arrives. updateRightButton shows the host's
 * delete button while items has rows and hides it otherwise.
 */
package com.dalritro.ierp.collection;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.NetCollection;
import com.dalritro.ierp.bean.NetCollectionBean;
import com.dalritro.ierp.bean.NetSimpleObject;
import com.dalritro.ierp.bean.NetSpecialVideoCourseInfo;
import com.dalritro.ierp.frame.BaseFragment;
import com.dalritro.ierp.player.PlayerVideoActivity;
import com.dalritro.ierp.widget.IPowerListView;
import com.dalritro.ierp.widget.LeftDropListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppSession;
import unnamed.AppUtils;
import unnamed.CollectionApi;
import unnamed.CollectionVideoAdapter;
import unnamed.MessageDialog;

public class CollectionFragment extends BaseFragment
    implements View.OnClickListener, AdapterView.OnItemClickListener,
               IPowerListView.IPowerListViewListener, MessageDialog.OnConfirmListener
{
    private View rootView;
    private Handler handler = null;
    /**
     * Shared with the adapter, so each change here is followed by notifyDataSetChanged. Its size
     * is the offset for the next page request.
     */
    private List<NetCollectionBean> items = new ArrayList<NetCollectionBean>();
    private CollectionVideoAdapter adapter;
    private CollectionApi service = null;
    private LeftDropListView listView = null;
    /**
     * Written on the load thread and read on the main thread in finishLoad; true means the
     * last page was reached, and that turns load-more off.
     */
    boolean reachedEnd = false;
    private Dialog progressDialog;
    private CollectionActivity activity;
    /**
     * Holds the row taken out by removeItem, so a failed delete can put it back.
     */
    private NetCollectionBean pendingItem = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        service = new CollectionApi();
        handler = new CollectionHandler(this);
        activity = (CollectionActivity)getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_collection, null);
        listView = (LeftDropListView) rootView.findViewById(R.id.main_listview);
        contentContainer = (FrameLayout) rootView.findViewById(R.id.collection_framelayout);

        adapter = new CollectionVideoAdapter(this, items);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(this);
        listView.setXListViewListener(this);

        // Both pull gestures start off, and finishLoad turns them on after a page arrives.
        listView.setPullLoadEnable(false);
        listView.setPullRefreshEnable(false);

        return rootView;
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only an empty list triggers a load on resume, so returning to the screen keeps the rows
        // already loaded. Signing out clears them.
        if ( AppSession.getInstance().isLoggedIn() )
        {
            if ( items.size() == 0 ) {
                loadPage();
            }
        }
        else {
            items.clear();
            adapter.notifyDataSetChanged();
        }

        updateRightButton();
    }

    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    public void showDeleteConfirm()
    {
        // Confirming calls onConfirm, which deletes all saved items.
        MessageDialog dialog = MessageDialog.create(getActivity(), "警告", getString(R.string.collection_delete_toast));
        dialog.setListener(this);
        dialog.show();
    }

    private void loadPage()
    {
        listView.beginLoading();

        new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Thread.sleep(100);
                    // The row offset is items.size(), read on the worker thread, while items is
                    // changed only on the main thread.
                    NetCollection data = service.getCollectList(items.size(), 10);
                    if ( data != null && data.getCode() == 0 )
                    {
                        // A reply with no data block counts as the end. An empty list is posted so
                        // showItems can show the empty view when nothing has been loaded.
                        if ( data.getData() == null )
                        {
                            reachedEnd = true;
                            handler.obtainMessage(0, new ArrayList<NetCollectionBean>()).sendToTarget();
                            return;
                        }
                        else if ( items.size() + data.getData().getRows().size() < data.getData().getTotal() )
                            reachedEnd = false;
                        else
                            reachedEnd = true;

                        // The check above adds this page to the rows shown and compares the sum
                        // with the total. With 10 shown, a page of 10 and a total of 25, 20 < 25,
                        // so more remains. With 20 shown and a page of 5, 25 is not below 25, so
                        // reachedEnd is true.
                        handler.obtainMessage(0, data.getData().getRows()).sendToTarget();
                        return;
                    }
                }
                catch (Exception e) {
                    e.printStackTrace();
                }

                // Reached on a null reply, a nonzero code or any exception, including an
                // interrupted sleep.
                handler.sendEmptyMessage(1);
            }
        }).start();
    }

    private void showItems( final List<NetCollectionBean> collects )
    {
        listView.setVisibility(View.VISIBLE);
        if ( collects != null ) {
            items.addAll(collects);
            adapter.notifyDataSetChanged();
        }

        if ( items.size() == 0 ) {
            AppUtils.showToast("暂时没有收藏记录!", getActivity());
            listView.setVisibility(View.GONE);
            showEmptyView();
        }

        updateRightButton();
    }

    private void deleteCourse( final int position )
    {
        // A non-null progressDialog marks an operation that is still running. Only the handler
        // clears it.
        if ( progressDialog != null ) {
            AppUtils.showToast("正在操作，请稍候!", getActivity());
            return;
        }

        progressDialog = AppUtils.showLoadingDialog(getActivity());
        AppUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (AppSession.getInstance().isLoggedIn()) {
                        // pendingItem was set by removeItem. position travels in both replies, so
                        // a failure can reinsert the row where it was.
                        NetSimpleObject data = service.deleteCollect(pendingItem.getCourseId());
                        if (data != null && data.getCode() == 0) {
                            handler.obtainMessage(2, position).sendToTarget();
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.obtainMessage(3, position).sendToTarget();
            }
        });
    }

    /**
     * Uses the same busy check and login check as deleteCourse. The reply is 4 on success and 5
     * otherwise, and there is no row to restore.
     */
    private void deleteAll()
    {
        if ( progressDialog != null ) {
            AppUtils.showToast("正在操作，请稍候!", getActivity());
            return;
        }

        progressDialog = AppUtils.showLoadingDialog(getActivity());
        AppUtils.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    if (AppSession.getInstance().isLoggedIn()) {
                        NetSimpleObject data = service.deleteAllCollects();
                        if (data != null && data.getCode() == 0) {
                            handler.obtainMessage(4).sendToTarget();
                            return;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                handler.obtainMessage(5).sendToTarget();
            }
        });
    }

    private void clearItems()
    {
        items.clear();
        adapter.notifyDataSetChanged();
        // Calling showItems with null adds nothing and only runs the empty-list handling, which
        // shows the empty view and hides the delete button.
        showItems(null);
    }

    private void finishLoad()
    {
        // After a page, pull refresh is enabled in both branches; load-more is enabled only while
        // reachedEnd is false.
        listView.setVisibility(View.VISIBLE);
        if (reachedEnd) {
            listView.setPullLoadEnable(false);
            listView.setPullRefreshEnable(true);
        } else {
            listView.setPullLoadEnable(true);
            listView.setPullRefreshEnable(true);
        }

        listView.stopRefresh();
    }

    private void showLoadFailed()
    {
        // With no network, an empty list gets the full no-network view and a non-empty list only a
        // toast. With a network, the failure only resets the list state.
        listView.resetState();

        if (!AppUtils.isNetworkAvailable(getActivity())) {
            if (items.size() == 0)
                showNetDisableView();
            else
                AppUtils.showToast(getString(R.string.net_disable), getActivity());
        }
    }

    @Override
    protected void onNetDisableClick() {
        removeStateView();
        listView.startRefresh();
    }

    @Override
    public void onClick(View view) {
        switch ( view.getId() )
        {
           case R.id.common_retry_layout:
               loadPage();
               break;
        }
    }

    @Override
    public void onRefresh() {
        // Clears the list before reloading from the first row so the reload does not add duplicate rows.
        if ( AppSession.getInstance().isLoggedIn() )
        {
            items.clear();
            adapter.notifyDataSetChanged();
            loadPage();

            // Load-more stays off until finishLoad decides from the fresh first page.
            listView.setPullLoadEnable(false);
        }
        else {
            listView.stopRefresh();
        }
    }

    @Override
    public void onLoadMore() {
        if ( AppSession.getInstance().isLoggedIn() )
        {
            // Refresh is held off while a page loads, because a refresh clears items, whose size
            // was the offset for the pending page. finishLoad turns it back on.
            listView.setPullRefreshEnable(false);
            loadPage();
        }
        else
        {
            // When signed out, the load-more indicator is stopped and both gestures are switched
            // off.
            listView.stopLoadMore();
            listView.setPullLoadEnable(false);
            listView.setPullRefreshEnable(false);
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The row is read through the list's adapter and cast to the course type. The course's
        // original name, without its file extension, goes to the player as videoParam.
        NetSpecialVideoCourseInfo courseInfo = (NetSpecialVideoCourseInfo)parent.getAdapter().getItem(position);
        String courseName = courseInfo.getCourseOrginName();
        courseName = AppUtils.stripExtension(courseName);

        AppUtils.startActivityWithExtra(getActivity(), PlayerVideoActivity.class, "videoParam", courseName);
    }

    @Override
    public void onConfirm() {
        deleteAll();
    }

    /**
     * Removes the item from the list before the server call; a failed delete puts it back. While
     * another delete runs, the row stays and deleteCourse refuses.
     */
    public void removeItem( final int position)
    {
        if ( progressDialog == null ) {
            pendingItem = items.remove(position);
            adapter.notifyDataSetChanged();
        }
        deleteCourse(position);
    }

    private void updateRightButton()
    {
        // INVISIBLE rather than GONE keeps the button's space in the layout.
        if ( items.size() > 0 )
            activity.rightButton.setVisibility(View.VISIBLE);
        else
            activity.rightButton.setVisibility(View.INVISIBLE);
    }

    /**
     * A weak reference plus the isAdded check drop replies that arrive after the fragment is gone.
     * Every reply that is handled first closes and clears progressDialog, which is what lets the
     * next delete start.
     */
    static class CollectionHandler extends Handler
    {
        private WeakReference<CollectionFragment> fragmentRef = null;

        CollectionHandler( CollectionFragment fragment )
        {
            fragmentRef = new WeakReference<>( fragment );
        }

        @Override
        public void handleMessage(Message msg)
        {
            CollectionFragment fragment = fragmentRef.get();
            if ( fragment != null && fragment.isAdded() )
            {
                if ( fragment.progressDialog != null ) {
                    fragment.progressDialog.dismiss();
                    fragment.progressDialog = null;
                }

                switch ( msg.what )
                {
                    // finishLoad makes the list visible, so it must run before showItems, which
                    // hides the list again when there are no rows.
                    case 0:
                      fragment.finishLoad();
                      fragment.showItems((List<NetCollectionBean>)msg.obj);
                      break;
                    case 1:
                      fragment.showLoadFailed();
                      break;
                    case 2:
                    {
                      AppUtils.showToast("删除成功!", fragment.getActivity());
                        System.out.println("delete 2");
                        // removeItem already took the row out. The empty view is shown only when
                        // that left the list empty.
                        if ( fragment.items.size() == 0 )
                          fragment.showItems(null);
                    }
                    break;
                    case 3:
                    {
                        int position = (Integer) msg.obj;
                        AppUtils.showToast("删除失败!", fragment.getActivity());
                        // The row comes back; the list may have been reloaded meanwhile.
                        fragment.items.add(Math.min(position, fragment.items.size()), fragment.pendingItem);
                        fragment.adapter.notifyDataSetChanged();
                    }
                    break;
                    case 4:
                        fragment.clearItems();
                        fragment.activity.rightButton.setVisibility(View.INVISIBLE);
                        break;
                    // The button stays available, so the user can try again.
                    case 5:
                        AppUtils.showToast("操作失败!", fragment.getActivity());
                        fragment.activity.rightButton.setVisibility(View.VISIBLE);
                        break;
                }
            }
        }
    }
}
