/*
 * Menu screen whose tappable entry views launch other screens. onCreate inflates the layout, looks
 * up the three views by id and registers the activity itself as their click listener. Every tap
 * then arrives in onClick, which starts EventsActivity or ArticleActivity depending on the tapped
 * view's id.
 */
package com.dalritro.ierp.box;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.box.article.ArticleActivity;
import com.dalritro.ierp.box.event.EventsActivity;
import com.dalritro.ierp.frame.BaseChildActivity;

public class BoxActivity extends BaseChildActivity implements View.OnClickListener {

    private View eventsView;
    private View examView;
    private View articleView;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_box);

        eventsView = findViewById(R.id.box_events);
        examView = findViewById(R.id.box_exam);
        articleView = findViewById(R.id.box_article);

        // One shared listener means onClick has to tell the views apart by their ids.
        eventsView.setOnClickListener(this);
        examView.setOnClickListener(this);
        articleView.setOnClickListener(this);

        setTitleText("百宝箱");
    }

    @Override
    public void onClick(View v) {
        // An id with no matching case leaves the switch without starting anything.
        switch (v.getId()) {
            case R.id.box_events:
                Intent intent = new Intent(this, EventsActivity.class);
                startActivity(intent);
                break;
            case R.id.box_article:
                Intent artIntent = new Intent(this, ArticleActivity.class);
                startActivity(artIntent);
                break;
        }
    }
}
