/*
 * Hosts the course cache screen: it keeps the intent's topicId, hides the inherited top bar and
 * puts a new CourseCacheFragment into R.id.content.
 */
package com.dalritro.ierp.me.cache;

import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.frame.BaseChildActivity;

/**
 * 课程缓存页面
 */
public class CourseCacheActivity extends BaseChildActivity {

    /**
     * Public so CourseCacheFragment can read it from its host, and it is set before that fragment
     * is created.
     */
    public int topicId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.content_layout);
        // Defaults to 0 when the launching intent carries no topicId; the fragment reads it.
        topicId = getIntent().getIntExtra("topicId", 0);
        topBar.setVisibility(View.GONE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        CourseCacheFragment fragment = new CourseCacheFragment();
        transaction.replace(R.id.content, fragment);
        transaction.commit();
    }

}
