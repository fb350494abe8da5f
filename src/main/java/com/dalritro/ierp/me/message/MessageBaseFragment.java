/*
 * Shared base for the message tab fragments, holding paging state (offset, pageSize), the
 * first-load flag, a progress dialog and a handler that brings worker-thread results back to the
 * fragment. Subclasses create the handler, post numbered messages to it and override onMessage to
 * react to them. Code 100 is handled here as a toast.
 */
package com.dalritro.ierp.me.message;

import android.app.Dialog;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.dalritro.ierp.frame.BaseFragment;
import com.dalritro.ierp.widget.IPowerListView;

import java.lang.ref.WeakReference;

import unnamed.AppUtils;
import unnamed.MessageService;

public class MessageBaseFragment extends BaseFragment implements IPowerListView.IPowerListViewListener{

    
    protected int offset;
    protected boolean firstLoad = true;
    protected int pageSize = 10;
    protected MessageService messageService;
    protected View contentView;
    protected Dialog progressDialog;
    private MessageHandler messageHandler;
    protected MessageActivity activity;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        messageService = new MessageService();

        // The hosting activity must be a MessageActivity; any other host fails this cast.
        activity=(MessageActivity) getActivity();

    }


    /**
     * Clearing the field after dismissing makes later calls do nothing until a new dialog is
     * assigned.
     */
    protected void dismissProgress(){
        if(progressDialog!=null) {
            progressDialog.dismiss();
            progressDialog=null;
        }
    }



    @Override
    public void onRefresh() {

    }

    @Override
    public void onLoadMore() {

    }

    protected void hideLoading(View listEmptyView, View listView) {

        showEmptyView();

    }


    protected void showView(View listEmptyView, View listView) {
        listView.setVisibility(View.VISIBLE);
    }

    /**
     * A Handler built this way binds to the calling thread's looper, which is the main thread when
     * called from onCreate, so messages posted by worker threads are handled there.
     */
    protected Handler createHandler(){
    messageHandler = new MessageHandler(this);
    return messageHandler;
    }


    protected void onMessage(Message msg) {

    }

    static class MessageHandler extends Handler {

        /**
         * Held weakly so a message still queued does not keep a removed fragment alive; messages
         * for a collected or detached fragment are dropped.
         */
        private WeakReference<MessageBaseFragment> ref;

        MessageHandler(MessageBaseFragment f) {
            ref = new WeakReference<MessageBaseFragment>(f);
        }

        @Override
        public void handleMessage(Message msg) {

            MessageBaseFragment f = ref.get();


            if (f != null && f.isAdded()) {

                // The subclass hook runs first, then code 100 shows msg.obj as a toast, so a
                // message with that code needs a non-null obj.
                f.onMessage(msg);

                switch (msg.what) {
                    // toast request
                    case 100: {
                        AppUtils.showToast(msg.obj.toString(), f.getActivity());
                    }
                    break;

                }

            }
        }
    }

}
