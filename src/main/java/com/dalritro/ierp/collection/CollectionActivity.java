/*
 * Hosts two saved-item lists, videos and topics, in one content area below a two-segment tab, with
 * a back button and a delete button. switchFragment swaps the shown fragment and records it in
 * currentFragment. Both the tab and the delete button act on that field. The delete button is
 * public so the fragments can show or hide it as their lists fill or empty.
 */
package com.dalritro.ierp.collection;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dskhekwds.dskjhewjd.R;
import com.flyco.tablayout.SegmentTabLayout;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.dalritro.ierp.frame.BaseActivity;

public class CollectionActivity extends BaseActivity implements View.OnClickListener
{
    public View rightButton;
    private View leftButton;
    private SegmentTabLayout tabLayout;
    private CollectionFragment collectionFragment;
    private TopicCollectionFragment topicFragment;
    private Fragment currentFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_collection_layout);

        leftButton = findViewById(R.id.collection_left_btn);
        rightButton = findViewById(R.id.collection_right_btn);
        tabLayout = (SegmentTabLayout)findViewById(R.id.collection_tab);

        collectionFragment = new CollectionFragment();
        topicFragment = new TopicCollectionFragment();
        leftButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        tabLayout.setTabData(new String[] { "视频", "专题" } );
        // The choice depends on currentFragment, not on position: from the video list it moves to
        // the topic list, and from anything else it moves to the video list.
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                if ( !(currentFragment instanceof CollectionFragment))
                  switchFragment(collectionFragment);
                else
                  if ( !(currentFragment instanceof TopicCollectionFragment))
                  switchFragment(topicFragment);
            }

            @Override
            public void onTabReselect(int position) {

            }
        });

        // The video list is shown first.
        switchFragment(collectionFragment);
    }

    @Override
    public void onClick(View view) {
        switch ( view.getId() )
        {
          case R.id.collection_left_btn:
            finish();
            break;
          case R.id.collection_tab_left:
              if ( !(currentFragment instanceof CollectionFragment))
                  switchFragment(collectionFragment);
              break;
          case R.id.collection_tab_right:
              if ( !(currentFragment instanceof TopicCollectionFragment))
                  switchFragment(topicFragment);
              break;
          // Each list asks for its own confirmation before it deletes anything.
          case R.id.collection_right_btn:
              if ( currentFragment instanceof CollectionFragment )
                collectionFragment.showDeleteConfirm();
              else if ( currentFragment instanceof TopicCollectionFragment )
                topicFragment.showDeleteDialog();
              break;
        }
    }

    /**
     * replace removes whichever fragment is already in the container, so only one list is attached
     * at a time.
     */
    private void switchFragment(Fragment fragment)
    {
        currentFragment = fragment;
        getSupportFragmentManager().beginTransaction()
            .replace(R.id.collection_content, fragment)
            .commit();
    }
}
