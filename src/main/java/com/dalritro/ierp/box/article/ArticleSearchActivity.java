/*
 * Search screen that hosts a single ArticleListFragment and feeds it the typed keyword. The
 * fragment is added with no arguments, so it has no category and loads nothing until the search
 * button calls search. The back view finishes the activity.
 */
package com.dalritro.ierp.box.article;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.Window;
import android.widget.EditText;

import com.dskhekwds.dskjhewjd.R;

public class ArticleSearchActivity extends FragmentActivity implements View.OnClickListener {

    private View backView;
    private View searchButton;
    private EditText searchEdit;
    private ArticleListFragment listFragment;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The title bar has to be removed before setContentView, or the window feature request
        // fails.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_article_search);

        backView = findViewById(R.id.article_search_back);
        searchButton = findViewById(R.id.article_search_btn);
        searchEdit = (EditText) findViewById(R.id.article_search_edit);
        // No arguments are set, so the fragment runs in keyword mode rather than category mode.
        listFragment = new ArticleListFragment();

        getSupportFragmentManager().beginTransaction()
                .replace(R.id.article_search_framelayout, listFragment)
                .commit();

        backView.setOnClickListener(this);
        searchButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.article_search_back:
                finish();
                break;
            case R.id.article_search_btn:
                // The text is trimmed, and even an empty string is non-null, so it still starts a
                // new search.
                listFragment.search(searchEdit.getText().toString().trim());
                break;
        }
    }
}
