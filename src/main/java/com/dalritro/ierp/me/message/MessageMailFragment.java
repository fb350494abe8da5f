/*
 * Shows a paged list of mail and lets the user compose and send mail through a dialog. Loading and
 * sending run on background threads that call the mail service. They post results as numbered
 * messages (1 page loaded, 2 load failed, 5 sent, 6 send failed) to the base class handler, which
 * calls onMessage on the main thread. Each loaded page is appended and advances the inherited
 * offset, while a refresh resets it.
 */
package com.dalritro.ierp.me.message;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.UserBean;
import com.dalritro.ierp.bean.message.Mail;
import com.dalritro.ierp.bean.message.MailPageParam;
import com.dalritro.ierp.bean.message.NetMailData;
import com.dalritro.ierp.bean.message.NetMailSend;
import com.dalritro.ierp.widget.IPowerListView;

import de.hdodenhof.circleimageview.CircleImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import unnamed.AppSession;
import unnamed.AppUtils;
import unnamed.ComposeDialog;

public class MessageMailFragment extends MessageBaseFragment implements AdapterView.OnItemClickListener {

    private IPowerListView listView;
    private List<Mail> mails;
    private Handler handler;
    private MailAdapter adapter;
    private View listEmptyView;

    private UserBean currentUser;


    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // onCreate runs again each time the tab is reattached; the firstLoad check keeps the first
        // list, handler, adapter and user, so earlier results stay.
        if (firstLoad) {
            mails = new ArrayList<Mail>();
            handler = createHandler();
            adapter = new MailAdapter();
            currentUser=AppSession.getInstance().getUser();
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The inflated view is reused across reattachments, so it must be detached from its
        // previous parent before being returned again.
        if (contentView != null) {
            ViewGroup parent = (ViewGroup) contentView.getParent();
            if (parent != null) {
                parent.removeView(contentView);
            }
        } else {
            contentView = inflater.inflate(R.layout.fragment_message_list, null);
            listView = (IPowerListView) contentView.findViewById(R.id.message_listview);
            contentContainer = (FrameLayout) contentView.findViewById(R.id.message_content);
            listEmptyView = contentView.findViewById(R.id.empty_view);
            // Pull-to-load and pull-to-refresh stay off until the first page or failure arrives
            // and turns them on.
            listView.setPullLoadEnable(false);
            listView.setPullRefreshEnable(false);
        }

        return contentView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {

        super.onActivityCreated(savedInstanceState);

        // Adapter and listeners are attached only once, since the list view is the same cached
        // instance on later attachments.
        if(firstLoad) {
            listView.setAdapter(adapter);
            listView.setXListViewListener(this);
            listView.setOnItemClickListener(this);
        }
    }

    /**
     * A null draft becomes an empty one whose recipient and content are empty strings, so the
     * dialog never gets null prefill values; sending from the dialog goes to sendMail.
     */
    public void showComposer(MailDraft draft) {
        if (draft == null) {
            draft = new MailDraft();
        }

        ComposeDialog.show(getActivity(), draft.getRecipient(), draft.getContent(), new ComposeDialog.ComposeListener() {
            @Override
            public void onSend(String recipient, String content) {
                sendMail(recipient, content);
            }
        });

    }

    @Override
    public void onResume() {

        super.onResume();

        // Only the first resume starts the indicator and the first page load; later resumes keep
        // the existing list.
        if (firstLoad) {
            listView.startRefresh();
            loadPage();
            firstLoad = false;
        }

        activity.showEditButton();

    }

    @Override
    public void onPause() {
        super.onPause();
        activity.hideEditButton();
    }

    private void sendMail(final String recipient, final String content) {

        final MailDraft draft=new MailDraft();
        draft.setContent(content);
        draft.setRecipient(recipient);

        // Empty input never reaches the network: the draft, with no error set, goes straight to
        // code 6, where onSendFailed picks the toast for the empty field and reopens the composer.
        // No progress dialog is shown in this case.
        if (TextUtils.isEmpty(recipient) || TextUtils.isEmpty(content)) {
            handler.obtainMessage(6, draft).sendToTarget();
            return;
        }


        progressDialog = AppUtils.showLoadingDialogWithMessage(getActivity(), "正在发送");

        // The service call runs off the main thread and reports back as one handler message: code
        // 5 with the sent mail, or code 6 with the draft carrying an error.
        new Thread() {
            @Override
            public void run() {

                NetMailSend result = messageService.sendMail(recipient, content);

                if (result != null) {

                    if (result.getCode() == 0) {
                        handler.obtainMessage(5, result.getData()).sendToTarget();
                        return;
                    }

                    draft.error=result.getMessage();

                } else {
                    draft.error="发送失败";
                }

                handler.obtainMessage(6, draft).sendToTarget();


            }
        }.start();

    }

    private void loadPage() {

        showView(listEmptyView, listView);

        new Thread() {
            @Override
            public void run() {

                try {
                    // The fetch is delayed by one second on this worker thread, not the main
                    // thread; an interrupt only cuts the wait short.
                    Thread.sleep(1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Reads the page starting at the current offset; a null reply or a nonzero code is
                // reported as code 2 with no payload.
                NetMailData data = messageService.fetchMails(offset, pageSize);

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
                onPageLoaded((MailPageParam) msg.obj);
                break;

            // loading failed
            case 2: {
                onNetworkError();
            }
            break;

            // mail sent
            case 5: {
                addMailToTop((Mail) msg.obj);

            }
            break;
            
            // sending failed
            case 6:{
                onSendFailed((MailDraft)msg.obj);
            }
            break;


        }
        
        // Runs after every message, so the sending dialog closes on success or failure; when no
        // dialog is showing it does nothing.
        dismissProgress();

    }

    /**
     * Recipient is checked before content, so with both empty only the recipient toast appears;
     * the draft is then reopened so the typed input is kept.
     */
    private void onSendFailed(final MailDraft draft) {

        if(TextUtils.isEmpty(draft.recipient)){
            AppUtils.showToast("收件人不能为空",getActivity());
        }

        else if(TextUtils.isEmpty(draft.content)){
            AppUtils.showToast("内容不能为空",getActivity());
        }

        else
         AppUtils.showToast(draft.error, getActivity());

        showComposer(draft);

    }

    /**
     * Resets the list through resetState and re-enables pull-to-refresh, so the user can pull
     * again after a failure.
     */
    private void onNetworkError() {

        listView.resetState();
        listView.setPullRefreshEnable(true);

        // If the network is up, a failure shows nothing more than stopping the list's loading
        // state and letting it be pulled again.
        if (!AppUtils.isNetworkAvailable(getActivity()))
            if (mails.size() == 0)
                showNetDisableView();
            else
                AppUtils.showToast(getString(R.string.net_disable), getActivity());

    }

    @Override
    protected void onNetDisableClick() {
        removeStateView();
        listView.startRefresh();
    }

    /**
     * A sent mail is inserted at the top of the loaded list and shown without reloading, and
     * showView makes the list visible if it was hidden.
     */
    private void addMailToTop(Mail mail) {
        mails.add(0, mail);
        adapter.notifyDataSetChanged();
        showView(listEmptyView, listView);
    }

    /**
     * Appends the page and uses the server total to decide on load-more. With pageSize 10 and
     * total 23, the first two pages leave 10 and 20 mails, both below 23, so load-more stays on;
     * the third brings 23, equal to total, and turns it off. A count above total runs neither
     * branch, so load-more keeps its setting.
     */
    private void onPageLoaded(MailPageParam param) {
        listView.stopRefresh();
        listView.stopLoadMore();

        int total = param.getTotal();
        List<Mail> mailList = param.getRows();

        if (mailList != null)
            mails.addAll(mailList);

        // An empty result, including a null row list, shows the empty view.
        if (mails.size() == 0)
            hideLoading(listEmptyView, listView);

        if (mails.size() < total)
            listView.setPullLoadEnable(true);
        else if (mails.size() == total)
            listView.setPullLoadEnable(false);

        listView.setPullRefreshEnable(true);
        // Offset advances by a full pageSize whatever the number of rows that arrived.
        offset += pageSize;
        adapter.notifyDataSetChanged();

        // getActivity returns null once the fragment is detached, so the marker call is guarded.
        MessageActivity activity = (MessageActivity) getActivity();
        if(activity!=null)activity.hideMailMarker();

    }

    /**
     * Refresh starts over: load-more is disabled, offset returns to 0, and the list is emptied and
     * redrawn before the first page is requested again.
     */
    @Override
    public void onRefresh() {

        super.onRefresh();
        listView.setPullLoadEnable(false);

        offset = 0;
        mails.clear();
        adapter.notifyDataSetChanged();
        loadPage();

    }

    @Override
    public void onLoadMore() {

        // Pull-to-refresh is off while the next page loads, so a refresh cannot clear the list
        // under it; onPageLoaded or onNetworkError turns it back on.
        super.onLoadMore();
        listView.setPullRefreshEnable(false);
        loadPage();
    }



    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // The reply is prefilled with the other party: the recipient's nickname if the current
        // user sent this mail, otherwise the sender's.
        Mail mail=(Mail) parent.getItemAtPosition(position);
        MailDraft draft=new MailDraft();

        if(currentUser.getUserId().equals(mail.getUserIdSender())){
            draft.setRecipient(mail.getNicknameRecipient());
        }

        else {
            draft.setRecipient(mail.getNicknameSender());
        }

        showComposer(draft);

    }

    /**
     * Carries the dialog's fields between attempts; error is set only by sendMail's worker thread
     * and is read by onSendFailed.
     */
    class MailDraft{

        private MailDraft(){}

        String recipient = "";
        String content = "";

        String error;

        public String getRecipient() {
            return recipient;
        }

        public void setRecipient(String recipient) {
            this.recipient = recipient;
        }

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
    
    class MailAdapter extends BaseAdapter{

        private MailAdapter(){}

        @Override
        public int getCount() {
            return mails.size();
        }

        @Override
        public Object getItem(int position) {
            return mails.get(position);
        }

        @Override
        public long getItemId(int position) {
            return 0;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            MailViewHolder viewHolder=null;
            // Holder reuse: the views are looked up once when a row is inflated and taken from the
            // tag when the list recycles it.
            if(convertView==null){
                viewHolder=new MailViewHolder();
                convertView=View.inflate(getActivity(), R.layout.list_item_message_mail,null);
                viewHolder.recipientView=(TextView) convertView.findViewById(R.id.message_mail_send_to_des);
                viewHolder.nameView=(TextView) convertView.findViewById(R.id.message_mail_name);
                viewHolder.contentView=(TextView) convertView.findViewById(R.id.message_mail_content);
                viewHolder.dateView=(TextView) convertView.findViewById(R.id.message_mail_send_date);
                viewHolder.photoView=(CircleImageView) convertView.findViewById(R.id.message_mail_photo);
                convertView.setTag(viewHolder);
            }

            else{
                viewHolder=(MailViewHolder) convertView.getTag();
            }

            Mail mail=(Mail) getItem(position);

            // For mail the current user sent, the send-to label is shown with the recipient's
            // nickname; otherwise the label is removed and the sender's nickname is shown. Setting
            // visibility both ways matters because recycled rows keep their old state.
            if(currentUser.getUserId().equals(mail.getUserIdSender())){
                viewHolder.recipientView.setVisibility(View.VISIBLE);
                viewHolder.nameView.setText(mail.getNicknameRecipient());
            }

            else{
                viewHolder.recipientView.setVisibility(View.GONE);
                viewHolder.nameView.setText(mail.getNicknameSender());
            }

            viewHolder.dateView.setText(mail.getDate());
            viewHolder.contentView.setText(mail.getContent());

            // The avatar URL joins the server URL and the sender's image path with File.separator,
            // whichever side of the mail the user is on, with user_icon as placeholder.
            String url=mail.getServerUrl()+File.separator+mail.getImgUrlSender();

            AppUtils.displayImageWithPlaceholder(url,viewHolder.photoView,R.drawable.user_icon);

            return convertView;
        }

        class MailViewHolder{

            private MailViewHolder(){}

            TextView recipientView;
            TextView nameView;
            TextView contentView;
            TextView dateView;
            CircleImageView photoView;

        }

    }

}
