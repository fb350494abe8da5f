/*
 * Loads system messages page by page on a background thread and shows them in a pull list whose
 * adapter shares the fragment's messages list. loadMessages fetches the page at offset and posts
 * what 1 with the page, or what 2 on failure, through handler; onMessage routes these to
 * showMessages or handleLoadFailure. showMessages appends the rows, advances offset and turns load
 * more on or off by comparing the list size with the server total. firstLoad limits setup and the
 * first fetch to one pass, so a re-created view keeps the same list, adapter and rows.
 */
package com.dalritro.ierp.me.message;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.message.MessageSystem;
import com.dalritro.ierp.bean.message.MessageSystemParam;
import com.dalritro.ierp.bean.message.NetMessageSystemData;
import com.dalritro.ierp.widget.IPowerListView;

import java.util.ArrayList;
import java.util.List;

import unnamed.AppUtils;

public class MessageSystemFragment extends MessageBaseFragment {

    private IPowerListView listView;
    private MessageSystemAdapter adapter;
    private List<MessageSystem> messages;
    private View listEmptyView;
    private Handler handler;



    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The list, handler and adapter are built only on the first creation; the adapter wraps
        // the same list object that showMessages and onRefresh change.
        if (firstLoad) {
            messages = new ArrayList<MessageSystem>();
            handler = createHandler();
            adapter = new MessageSystemAdapter(getActivity(),messages);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // A kept contentView may still sit in its earlier container, so it is detached first;
        // Android refuses to add a view that already has a parent.
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        } else {
            contentView = inflater.inflate(R.layout.fragment_message_list, null);
            contentContainer = (FrameLayout) contentView.findViewById(R.id.message_content);
            listView = (IPowerListView) contentView.findViewById(R.id.message_listview);
            listEmptyView = contentView.findViewById(R.id.empty_view);

            listView.setPullLoadEnable(false);
            listView.setPullRefreshEnable(false);
        }
        return contentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (firstLoad) {
            listView.setAdapter(adapter);
            listView.setXListViewListener(this);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Only the first resume starts a load; clearing firstLoad keeps later resumes from
        // fetching again.
        if (firstLoad) {
            listView.startRefresh();
            loadMessages();
            firstLoad = false;
        }
    }

    private void loadMessages() {
        showView(listEmptyView, listView);
        new Thread() {
            @Override
            public void run() {

                try {
                    // The worker waits one second before the request; an interrupt only prints the
                    // trace, and the fetch still runs.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                NetMessageSystemData netModel = messageService.fetchSystemMessages(offset, pageSize);
                if (netModel == null || netModel.getCode() != 0) {
                    handler.obtainMessage(2).sendToTarget();
                } else {
                    handler.obtainMessage(1, netModel.getData()).sendToTarget();
                }

            }
        }.start();

    }

    @Override
    protected void onMessage(Message msg) {
        super.onMessage(msg);
        switch (msg.what) {
            case 1:
                showMessages((MessageSystemParam)msg.obj);
                break;
            case 2:
                handleLoadFailure();
                break;
        }
    }

    /**
     * Resets the list's pull state and allows refresh again. Beyond that it reacts only when the
     * network is down: it shows the full net-disabled view if no rows are shown yet, or a toast
     * over the existing rows. With the network up, the list stays as it was.
     */
    private void handleLoadFailure() {

        listView.resetState();
        listView.setPullRefreshEnable(true);

        if (!AppUtils.isNetworkAvailable(getActivity())) {
            if(messages.size() == 0) {
                showNetDisableView();
            } else {
                AppUtils.showToast(getString(R.string.net_disable), getActivity());
            }
        }

    }

    @Override
    protected void onNetDisableClick() {
        removeStateView();
        listView.startRefresh();
    }

    /**
     * Appends the page and decides whether more pages exist. With a pageSize of 10 and a total of
     * 25, the sizes after the first two pages are 10 and 20, both below 25, so load more stays on;
     * after the third page, 25 equals the total and load more goes off. A size above the total
     * matches neither branch and leaves load more as it was.
     */
    private void showMessages(MessageSystemParam param) {

        listView.stopRefresh();
        listView.stopLoadMore();

        int total = param.getTotal();
        List<MessageSystem> messageSystems = param.getRows();

        if (messageSystems != null) {
            messages.addAll(messageSystems);
        }

        if (messages.size() == 0) {
            hideLoading(listEmptyView, listView);
        }

        if (messages.size() < total) {
            listView.setPullLoadEnable(true);
        } else if (messages.size() == total) {
            listView.setPullLoadEnable(false);
        }
        listView.setPullRefreshEnable(true);

        // offset moves by a full pageSize after each successful load, however many rows came back,
        // so the next loadMessages asks for the following page.
        offset += pageSize;

        adapter.notifyDataSetChanged();
        MessageActivity activity = (MessageActivity) getActivity();
        if (activity != null) {
            activity.hideSystemMarker();
        }
    }

    /**
     * Starts over from the first page: offset goes to 0 and the shared list is emptied and redrawn
     * before the fetch, so new rows are not appended to old ones.
     */
    @Override
    public void onRefresh() {
        super.onRefresh();
        listView.setPullLoadEnable(false);
        offset = 0;
        messages.clear();
        adapter.notifyDataSetChanged();
        loadMessages();
    }

    @Override
    public void onLoadMore() {
        super.onLoadMore();

        // Refresh is blocked while a further page loads, so onRefresh cannot clear the list
        // mid-load; showMessages or handleLoadFailure turns it back on.
        listView.setPullRefreshEnable(false);

        loadMessages();
    }

    public class MessageSystemAdapter extends BaseAdapter{

        private Context context;
        private List<MessageSystem> messages;

        public MessageSystemAdapter(Context context, List<MessageSystem> messages) {
            this.context = context;
            this.messages = messages;
        }

        @Override
        public int getCount() {
            return messages.size();
        }

        @Override
        public Object getItem(int position) {
            return messages.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            // Rows are recycled: a new row is inflated and its two TextViews are kept in a
            // ViewHolder tag once, and a reused convertView gets the holder back from its tag
            // instead of looking the views up again.
            ViewHolder holder;
            if (convertView == null){
                convertView = View.inflate(context, R.layout.list_item_message_sys,null);

                holder = new ViewHolder();
                holder.titleView = (TextView) convertView.findViewById(R.id.message_me_title);
                holder.dateView = (TextView) convertView.findViewById(R.id.message_me_date);

                convertView.setTag(holder);
            }else{
                holder = (ViewHolder) convertView.getTag();
            }

            MessageSystem item = (MessageSystem)getItem(position);

            holder.titleView.setText(item.getContent());
            holder.dateView.setText(item.getDate());

            return convertView;
        }

        class ViewHolder{
            TextView titleView;
            TextView dateView;
        }
    }

}
