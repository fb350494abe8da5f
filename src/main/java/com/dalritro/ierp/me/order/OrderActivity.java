package com.dalritro.ierp.me.order;

import android.os.Bundle;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.frame.BaseChildActivity;

/**
 * Hosts one TopicOrderFragment in the content container, added on every onCreate.
 */
public class OrderActivity extends BaseChildActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.content_layout);
        getSupportFragmentManager().beginTransaction().add(R.id.content, new TopicOrderFragment()).commit();
    }


}
