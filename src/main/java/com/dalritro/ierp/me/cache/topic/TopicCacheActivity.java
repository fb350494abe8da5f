/*
 * Shows the offline topic list by placing a new TopicCacheFragment in the content container of
 * content_layout, with the inherited top bar hidden.
 */
package com.dalritro.ierp.me.cache.topic;

import android.os.Bundle;
import android.view.View;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.frame.BaseChildActivity;

public class TopicCacheActivity extends BaseChildActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_layout);
        topBar.setVisibility(View.GONE);
        getSupportFragmentManager().beginTransaction().replace(R.id.content, new TopicCacheFragment()).commit();
    }
}
