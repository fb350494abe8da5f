/*
 * Shows the topic's suit-object text and its description, both taken from the TopicItem of the
 * enclosing TopicPlayerVideoActivity. The two text views are found in onCreateView and filled in
 * onActivityCreated, when both the activity reference and the views exist.
 */
package com.dalritro.ierp.topic;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.topic.TopicItem;
import com.dalritro.ierp.frame.BaseFragment;

public class TopicPlayerDetailFragment extends BaseFragment {
  private TopicPlayerVideoActivity activity;
  private TextView describeText;
  private TextView suitText;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    // The cast requires the host activity to be a TopicPlayerVideoActivity.
    activity = (TopicPlayerVideoActivity) getActivity();

  }

  @Nullable
  @Override
  public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
    View rootView = inflater.inflate(R.layout.fragment_topic_player_detail, null);
    suitText = (TextView) rootView.findViewById(R.id.topic_player_detail_suit);
    describeText = (TextView) rootView.findViewById(R.id.topic_player_detail_describe);
    return rootView;
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    // The text is read again each time the activity is created, so it always matches the
    // activity's current topic.
    TopicItem item = activity.getTopicItem();
    suitText.setText(item.getSuitObject());
    describeText.setText(item.getTopicalDescr());
  }
}
