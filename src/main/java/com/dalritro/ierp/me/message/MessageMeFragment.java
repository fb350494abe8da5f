/*
 * Shows a paged list of comment items, each with the commenter, comment, time and course title,
 * and opens a video player for a tapped item. A background thread fetches pages from the message
 * service. It posts code 1 with the page, or code 2 on failure, to the base class handler, whose
 * onMessage callback updates the list on the main thread. Each page is appended and advances the
 * inherited offset, and a refresh resets it to 0. The host's personal marker is hidden once a page
 * arrives.
 */
package com.dalritro.ierp.me.message;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.UserBean;
import com.dalritro.ierp.bean.message.MessageMe;
import com.dalritro.ierp.bean.message.MessageMeParam;
import com.dalritro.ierp.bean.message.NetMessageMeData;
import com.dalritro.ierp.player.PlayerVideoActivity;
import com.dalritro.ierp.widget.IPowerListView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppSession;
import unnamed.AppUtils;

public class MessageMeFragment extends MessageBaseFragment implements AdapterView.OnItemClickListener {

    private IPowerListView listView;
    private List<MessageMe> messages;
    private Handler handler;
    private MessageMeAdapter adapter;
    private View listEmptyView;

    private UserBean currentUser;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // On reattachment onCreate runs again; the firstLoad check keeps the existing list,
        // handler and adapter, so loaded items survive tab switches.
        if (firstLoad) {
            messages = new ArrayList<MessageMe>();
            handler = createHandler();
            // The adapter holds this same list, so clearing or appending to messages is what it
            // shows after notifyDataSetChanged.
            adapter = new MessageMeAdapter(getActivity(), messages);
            currentUser=AppSession.getInstance().getUser();
        }


    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is cached; on reattachment it is detached from its old parent, since a
        // view can have only one parent.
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

        // Adapter and listeners are set on every attachment, each time on the same cached list
        // view.
        listView.setAdapter(adapter);
        listView.setXListViewListener(this);
        listView.setOnItemClickListener(this);

    }

    @Override
    public void onResume() {

        super.onResume();

        // Only the first resume shows the refresh indicator and loads the first page; firstLoad
        // then stays false for this instance.
        if (firstLoad) {
            listView.startRefresh();
            loadPage();
            firstLoad = false;
        }
    }

    private void loadPage() {

        showView(listEmptyView, listView);

        new Thread() {
            @Override
            public void run() {

                // The worker waits one second before fetching; an interrupt only cuts the wait
                // short, and the fetch still happens.
                try {
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                NetMessageMeData data = messageService.fetchMessages(offset, pageSize);

                // A null reply or a nonzero code is treated as a failure and posted as code 2 with
                // no payload.
                if (data != null && data.getCode() == 0) {
                    handler.obtainMessage(1, data.getData()).sendToTarget();
                } else {
                    handler.obtainMessage(2).sendToTarget();
                }
            }
        }.start();


    }

    @Override
    protected void onMessage(Message msg) {

        super.onMessage(msg);

        switch (msg.what) {

            // page loaded
            case 1:
                onPageLoaded((MessageMeParam) msg.obj);
                break;

            // loading failed
            case 2: {
                onNetworkError();
            }
            break;


        }
    }

    /**
     * Handles code 2: resets the list and re-enables pull-to-refresh so the user can pull again.
     */
    private void onNetworkError() {

        listView.resetState();
        listView.setPullRefreshEnable(true);

        // A failure while the network is reported up shows nothing beyond stopping the loading
        // indicator and letting the list be pulled again.
        if (!AppUtils.isNetworkAvailable(getActivity()))
            if (messages.size() == 0)
                showNetDisableView();
            else
                AppUtils.showToast(getString(R.string.net_disable), getActivity());


    }

    @Override
    protected void onNetDisableClick() {
        // Clears the offline state view and returns the list to its refreshing state.
        removeStateView();
        listView.startRefresh();
    }

    /**
     * Appends the page and uses the server total to enable load-more. With pageSize 10 and total
     * 15, the first page leaves 10 of 15, so load-more is enabled and offset becomes 10. The
     * second leaves 15, equal to total, so it is disabled. A count above total runs neither
     * branch.
     */
    private void onPageLoaded(MessageMeParam param) {
        listView.stopRefresh();
        listView.stopLoadMore();

        int total = param.getTotal();
        List<MessageMe> rows = param.getRows();

        if (rows != null)
            messages.addAll(rows);

        if (messages.size() == 0)
            hideLoading(listEmptyView, listView);

        if (messages.size() < total)
            listView.setPullLoadEnable(true);
        else if (messages.size() == total)
            listView.setPullLoadEnable(false);

        listView.setPullRefreshEnable(true);
        // Offset moves by pageSize whatever the number of rows that arrived.
        offset += pageSize;
        adapter.notifyDataSetChanged();

        // The fragment may be detached by the time the message is handled, so a null activity
        // skips the marker.
        MessageActivity activity = (MessageActivity) getActivity();
        if (activity != null) activity.hideMeMarker();

    }

    /**
     * Refresh restarts paging at offset 0 with an emptied list; load-more stays off until the new
     * first page reports the total.
     */
    @Override
    public void onRefresh() {

        listView.setPullLoadEnable(false);

        offset = 0;
        messages.clear();
        adapter.notifyDataSetChanged();
        loadPage();

    }

    @Override
    public void onLoadMore() {

        // Refresh is disabled while more rows load, so the list is not cleared mid-page; both
        // result paths turn it back on.
        listView.setPullRefreshEnable(false);
        loadPage();

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        MessageMe message=(MessageMe) parent.getItemAtPosition(position);
        // Starts PlayerVideoActivity with the course's original name, passed through
        // AppUtils.stripExtension, under the extra key videoParam.
        AppUtils.startActivityWithExtra(getActivity(), PlayerVideoActivity.class,"videoParam",AppUtils.stripExtension(message.getCourseOrignName()));

    }


    public class MessageMeAdapter extends BaseAdapter {

        private Context context;
        private List<MessageMe> items;

        public MessageMeAdapter(Context context, List<MessageMe> items) {
            this.context = context;
            this.items = items;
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
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {


            MessageMeViewHolder viewHolder = null;

            // Holder reuse: views are looked up once per inflated row and read back from the tag
            // when the row is recycled.
            if (convertView == null) {
                convertView = View.inflate(context, R.layout.list_item_message_me, null);
                viewHolder = new MessageMeViewHolder();
                viewHolder.contentView = (TextView) convertView.findViewById(R.id.message_me_content);
                viewHolder.dateView = (TextView) convertView.findViewById(R.id.message_me_date);
                viewHolder.desView = (TextView) convertView.findViewById(R.id.message_me_des);
                viewHolder.photoView = (CircleImageView) convertView.findViewById(R.id.message_me_photo);
                viewHolder.nameView = (TextView) convertView.findViewById(R.id.message_me_name);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (MessageMeViewHolder) convertView.getTag();
            }


            MessageMe item = (MessageMe) getItem(position);
            viewHolder.contentView.setText(item.getComment());
            viewHolder.dateView.setText(item.getCommentTime());
            viewHolder.nameView.setText(item.getUserName());

            // The avatar URL joins the item's server URL and image path with File.separator, with
            // user_icon as placeholder.
            String url = item.getServerUrl() + File.separator + item.getImgUrl();
            AppUtils.displayImageWithPlaceholder(url, viewHolder.photoView, R.drawable.user_icon);

            ForegroundColorSpan colorSpan = new ForegroundColorSpan(getResources().getColor(R.color.common_text_color_blue));
            ForegroundColorSpan grayColorSpan = new ForegroundColorSpan(getResources().getColor(R.color.common_text_color_gray));

            // A comment by the current user that lacks //@ reads as a comment on the video, and
            // every other item, including the user's own comments containing //@, reads as a
            // reply. The blue span covers exactly the course title. The first prefix is six
            // characters, so a title of length 5 gives the span 6 to 11; in the reply text the
            // three-character prefix gives 3 to 8.
            if(currentUser.getUserId().equals(item.getUserId())&&!item.getComment().contains("//@")){
                String me="评论了视频："+item.getCourseTitle();
                SpannableStringBuilder spannableStringBuilder=new SpannableStringBuilder(me);
                spannableStringBuilder.setSpan(colorSpan, 6, item.getCourseTitle().length()+6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.desView.setText(spannableStringBuilder);
            }

            else{

                String reply="回复 "+item.getCourseTitle()+" 的评论";
                SpannableStringBuilder sp=new SpannableStringBuilder(reply);
                sp.setSpan(colorSpan, 3, item.getCourseTitle().length()+3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                viewHolder.desView.setText(sp);
            }

            return convertView;
        }

        class MessageMeViewHolder {

            private MessageMeViewHolder() {
            }

            TextView nameView;
            TextView desView;
            TextView contentView;
            TextView dateView;
            CircleImageView photoView;
        }
    }


}
