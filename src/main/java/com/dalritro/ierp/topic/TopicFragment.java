/*
 * Shows a paged list of topics that can be narrowed by a classification chosen from a popup and by
 * a filter chosen in a radio group; tapping a topic opens TopicPlayerVideoActivity. On activity
 * creation it loads the classifications first. When they arrive, an entry with an empty value is
 * put in front and the first page of topics is requested. Each fetch runs on a new thread and
 * posts its result to TopicFragmentHandler, which calls back into the fragment. offset,
 * classifyValue and filterType are shared between the UI and the fetch threads. resetList raises
 * listVersion so that pages requested before a filter change are dropped when they arrive.
 */
package com.dalritro.ierp.topic;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.PopupWindow;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.topic.TopicClassify;
import com.dalritro.ierp.bean.topic.TopicClassifyItem;
import com.dalritro.ierp.bean.topic.TopicData;
import com.dalritro.ierp.bean.topic.TopicDataPage;
import com.dalritro.ierp.bean.topic.TopicItem;
import com.dalritro.ierp.frame.BaseContentFragment;
import com.dalritro.ierp.widget.IPowerListView;

import java.lang.ref.WeakReference;
import java.util.List;

import unnamed.ClassifyPopupWindow;
import unnamed.TopicAdapter;
import unnamed.TopicService;

public class TopicFragment extends BaseContentFragment implements View.OnClickListener, AdapterView.OnItemClickListener, RadioGroup.OnCheckedChangeListener, IPowerListView.IPowerListViewListener {
  private TopicFragmentHandler handler;
  private IPowerListView listView;
  private TextView classifyButton;
  private RadioGroup filterGroup;
  private View filterBar;
  private View guideView;
  private TopicAdapter adapter;
  private TopicService topicApi;
  private List<TopicClassifyItem> classifyItems;
  /**
   * Number of topics per request; offset grows by this after each page that leaves more topics on
   * the server.
   */
  private final int pageSize = 10;
  /**
   * Start index sent with the next topic request; resetList sets it back to 0.
   */
  private int offset = 0;
  /**
   * Counts list resets; a topic page loaded for an earlier count is dropped.
   */
  private int listVersion = 0;
  /**
   * Tag of the checked radio button; it stays empty until a button is checked.
   */
  private String filterType = "";
  /**
   * Value of the chosen classification; "" is the value of the prepended all-topics entry.
   */
  private String classifyValue = "";
  private View contentView;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    this.topicApi = new TopicService();
    this.handler = new TopicFragmentHandler(this);
    adapter = new TopicAdapter(this);
  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    contentView = inflater.inflate(R.layout.fragment_topic, null);
    filterGroup = (RadioGroup) contentView.findViewById(R.id.topic_filter);
    listView = (IPowerListView) contentView.findViewById(R.id.topic_listview);
    classifyButton = (TextView) contentView.findViewById(R.id.topic_classify_btn);
    filterBar = contentView.findViewById(R.id.topic_filter_bar);
    guideView = contentView.findViewById(R.id.topic_classify_guide);

    // contentView is not returned here; onActivityCreated passes it to addContentView, so the view
    // built by the base class holds it.
    return super.onCreateView(inflater, container, savedInstanceState);
  }

  @Override
  public void onActivityCreated(Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    addContentView(contentView);
    setTitleText("专题");
    listView.setAdapter(adapter);
    classifyButton.setOnClickListener(this);
    filterGroup.setOnCheckedChangeListener(this);
    listView.setOnItemClickListener(this);
    listView.setXListViewListener(this);
    // Both pull gestures stay off until a loaded page shows that more topics remain.
    listView.setPullLoadEnable(false);
    listView.setPullRefreshEnable(false);

    loadClassifies();
  }

  @Override
  public void onCheckedChanged(RadioGroup group, int checkedId) {
    // The reset runs before the new tag is read, so a page still in flight carries the old
    // listVersion and is dropped.
    resetList();
    // The tag of each radio button is the filter value passed to getTopicData.
    filterType = group.findViewById(checkedId).getTag().toString();
    loadTopics();
  }

  private void resetList() {
    listVersion++;
    offset = 0;
    adapter.getItems().clear();
    adapter.notifyDataSetChanged();
    // Stopping load-more and turning off pull-load keeps a load-more from firing against the
    // cleared list until a new page arrives.
    listView.stopLoadMore();
    listView.setPullRefreshEnable(false);
    listView.setPullLoadEnable(false);
  }

  @Override
  public void onClick(View view) {
    switch (view.getId()) {
      case R.id.topic_classify_btn:
        // The arrow points up while the popup is open; the dismiss listener below turns it back
        // down.
        guideView.setBackgroundResource(R.drawable.icon_forward_up);
        showClassifyPopup();
        break;
    }
  }

  private void showClassifyPopup() {
    // Anchored at filterBar; classifyItems is only set once onClassifiesLoaded has run.
    ClassifyPopupWindow.show(activity, classifyItems, filterBar, new ClassifyPopupWindow.ItemSelectListener() {
      @Override
      public void onItemSelected(TopicClassifyItem item) {
        classifyButton.setText(item.getText());
        classifyValue = item.getValue();
        resetList();
        loadTopics();
      }
    })
            .setOnDismissListener(new PopupWindow.OnDismissListener() {
              @Override
              public void onDismiss() {
                guideView.setBackgroundResource(R.drawable.icon_forward_down);
              }
            });
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    switch (parent.getId()) {
      case R.id.topic_listview:
        // The item is handed to the video screen under "data", the same key
        // TopicCommentCommitActivity reads its TopicItem from.
        TopicItem item = (TopicItem) parent.getItemAtPosition(position);
        Intent intent = new Intent(activity, TopicPlayerVideoActivity.class);
        intent.putExtra("data", item);
        activity.startActivity(intent);
        break;
      default:
        break;
    }
   }

  private void onClassifiesLoaded(List<TopicClassifyItem> items) {
    // Puts an entry with an empty value in front of the list it was given, so the popup offers an
    // unfiltered choice.
    TopicClassifyItem item = new TopicClassifyItem();
    item.setValue("");
    item.setText("全部专题");
    items.add(0, item);
    classifyItems = items;
    // Removes the loading view shown by loadClassifies before the first topic request goes out.
    removeStateView();
    loadTopics();
  }

  private void onTopicPageLoaded(TopicDataPage page) {
    List<TopicItem> topics = page.getRows();
    if (topics != null) {
      adapter.addItems(topics);
      adapter.notifyDataSetChanged();
      // Compares the rows shown with the server total. With a total of 25: the first page gives 10
      // and offset becomes 10, the second gives 20 and offset becomes 20, and the third gives 25,
      // which equals the total, so load-more turns off and offset stays at 20.
      if (adapter.getCount() == page.getTotal()) {
        listView.setPullLoadEnable(false);
      } else {
        offset += pageSize;
        listView.setPullLoadEnable(true);
      }
    }
    if (adapter.getCount() == 0) {
    }
  }

  @Override
  public void onRefresh() {

  }

  @Override
  public void onLoadMore() {
    loadTopics();
  }

  @Override
  protected void onRetryClick() {
    super.onRetryClick();
    removeStateView();
    loadClassifies();
  }

  private void loadTopics() {
    listView.stopLoadMore();
    // Saves the list version at request time; the handler compares it with listVersion when the
    // page arrives.
    final int version = listVersion;
    new Thread(new Runnable() {
      @Override
      public void run() {
        try {
          Thread.sleep(200);
        } catch (InterruptedException e) {
          e.printStackTrace();
        }
        // offset, classifyValue and filterType are read here on the worker thread, after the 200
        // ms sleep, not when loadTopics was called.
        TopicData data = topicApi.getTopicData(classifyValue, filterType, offset, pageSize);
        if (data != null && data.getCode() == 0) {
          // The saved version travels in arg1.
          handler.obtainMessage(TopicFragmentHandler.TOPIC_DATA_LOADED, version, 0, data.getData()).sendToTarget();
        } else {
          // The handler takes no action for LOAD_TOPIC_ERROR, so the list and its pull settings
          // stay as they were.
          handler.obtainMessage(TopicFragmentHandler.LOAD_TOPIC_ERROR).sendToTarget();
        }

      }
    }).start();
  }


  private void loadClassifies() {
    // On success onClassifiesLoaded removes this loading view; on failure the handler shows the
    // retry view.
    showLoadingView();
    new Thread(new Runnable() {
      @Override
      public void run() {
        TopicClassify data = topicApi.getTopicClassify();
        if (data != null && data.getCode() == 0) {
          handler.obtainMessage(TopicFragmentHandler.TOPIC_PROJECT_LOADED, data.getData()).sendToTarget();
        } else {
          handler.obtainMessage(TopicFragmentHandler.LOAD_TOPIC_PROJECT_ERROR).sendToTarget();
        }
      }
    }).start();
  }

  /**
   * Holds the fragment only through a weak reference. Because it is created in onCreate, its
   * messages run on the main thread.
   */
  static class TopicFragmentHandler extends Handler {
    static final int TOPIC_PROJECT_LOADED = 1;
    static final int LOAD_TOPIC_PROJECT_ERROR = 2;
    static final int TOPIC_DATA_LOADED = 3;
    static final int LOAD_TOPIC_ERROR = 4;

    private WeakReference<TopicFragment> fragmentRef = null;

    TopicFragmentHandler(TopicFragment fragment) {
      fragmentRef = new WeakReference<>(fragment);
    }

    @Override
    public void handleMessage(Message msg) {
      TopicFragment fragment = fragmentRef.get();

      switch (msg.what) {
        case TOPIC_PROJECT_LOADED:
          fragment.onClassifiesLoaded((List<TopicClassifyItem>) msg.obj);
          break;
        case LOAD_TOPIC_PROJECT_ERROR:
          fragment.showRetryView();
          break;
        case TOPIC_DATA_LOADED:
          // Pages whose arg1 comes from before the latest resetList are dropped.
          if (msg.arg1 == fragment.listVersion) {
            fragment.onTopicPageLoaded((TopicDataPage) msg.obj);
          }
          break;
        case LOAD_TOPIC_ERROR:
          break;
      }
    }
  }
}
