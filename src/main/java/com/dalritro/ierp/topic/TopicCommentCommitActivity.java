/*
 * Lets the user give a topic a star rating and a written comment, then posts both from a
 * background thread and reports back on the main thread. onCreate reads the TopicItem from the
 * "data" extra, sets the rating to 5 and opens the soft keyboard after a short delay. The commit
 * button runs submitComment, which checks the input, shows a loading dialog and calls
 * TopicService.insertComment. The worker posts message 1 on success, or message 2 with the
 * server's text on failure. The handler then either returns the topic id to the caller and
 * finishes, or shows a toast, and closes the dialog in both cases.
 */
package com.dalritro.ierp.topic;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;

import com.dskhekwds.dskjhewjd.R;
import com.iarcuschin.simpleratingbar.SimpleRatingBar;
import com.dalritro.ierp.bean.BaseBean;
import com.dalritro.ierp.bean.topic.TopicItem;
import com.dalritro.ierp.frame.BaseChildActivity;

import java.util.Timer;
import java.util.TimerTask;

import unnamed.AppUtils;
import unnamed.TopicService;

public class TopicCommentCommitActivity extends BaseChildActivity {

  private EditText commentEdit;
  private SimpleRatingBar ratingBar;
  private Button commitButton;
  private Dialog loadingDialog;
  private TopicItem topicItem;

  /**
   * Created on the thread that builds the activity, so messages from the worker thread are handled
   * there: what 1 means the post succeeded, and what 2 means it failed, with an optional text in
   * obj.
   */
  private Handler handler = new Handler() {
    @Override
    public void handleMessage(Message msg) {
      super.handleMessage(msg);
      switch (msg.what) {
        case 1:
          Intent intent = new Intent();
          intent.putExtra("id", topicItem.getId());
          // Result code 100, with the topic id under "id", tells the starting screen which topic
          // got a new comment.
          setResult(100, intent);
          finish();
          break;
        case 2:
          if (msg.obj != null) {
            AppUtils.showToast(msg.obj.toString(), TopicCommentCommitActivity.this);
          }
          break;
      }
      // Runs after every message, so the dialog opened in submitComment closes whether the post
      // succeeded or failed.
      if (loadingDialog != null) {
        loadingDialog.dismiss();
        loadingDialog = null;
      }
    }
  };


  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.fragment_judge);
    topicItem = (TopicItem)getIntent().getSerializableExtra("data");
    ratingBar = (SimpleRatingBar) findViewById(R.id.topic_judge_ratingbar);
    commentEdit = (EditText) findViewById(R.id.topic_judge_edit);
    commitButton = (Button) findViewById(R.id.topic_judge_commit);

    commentEdit.setFocusable(true);
    commentEdit.setFocusableInTouchMode(true);
    commentEdit.requestFocus();

    setTitleText("评价");

    commitButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        submitComment();
      }
    });

    // Opens the soft keyboard on commentEdit 300 ms after creation; the call runs on the Timer's
    // own thread.
    Timer timer = new Timer();
    timer.schedule(new TimerTask(){
      @Override
      public void run() {
        InputMethodManager inputMethodManager =
                (InputMethodManager) commentEdit.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(commentEdit, 0);
      }
    }, 300);

    // A user who only types text therefore submits 5 stars, which becomes 10 after doubling.
    ratingBar.setRating(5);
  }

  private void submitComment() {
    // The star value is doubled and cut to an int: 4.5 stars gives 9 and 5 gives 10, while
    // anything under 0.5 gives 0 and is rejected below.
    final int rating = (int)(ratingBar.getRating() * 2);
    if (rating == 0) {
      AppUtils.showToast("评分不能为0", this);
    } else if (commentEdit.length() == 0) {
      AppUtils.showToast("评分不能为空", this);
    } else {
      loadingDialog = AppUtils.showLoadingDialog(this);
      new Thread() {
        @Override
        public void run() {
          TopicService api = new TopicService();
          BaseBean bean = api.insertComment(topicItem.getId(), commentEdit.getText().toString(), rating);
          // A null result or a non-zero code counts as failure.
          if (bean != null && bean.getCode() == 0) {
            handler.obtainMessage(1).sendToTarget();
          } else {
            // When there is no bean the message text is null; the handler then shows no toast but
            // still closes the dialog.
            handler.obtainMessage(2, bean != null ? bean.getMessage() : null).sendToTarget();
          }
        }
      }.start();
    }
  }

  @Override
  protected void onResume() {
    super.onResume();
  }
}
