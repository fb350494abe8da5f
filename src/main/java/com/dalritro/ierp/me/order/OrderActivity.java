package com.dalritro.ierp.me.order;

import android.os.Bundle;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.frame.BaseChildActivity;

/**
 * Hosts one TopicOrderFragment in the content container, added on the first onCreate; a recreated
 * activity gets it back from the saved state.
 */
public class OrderActivity extends BaseChildActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_layout);
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().add(R.id.content, new TopicOrderFragment()).commit();
        }
    }


}
