/*
 * Hosts MeFragment in the R.id.content container of content_layout, hiding the inherited top bar
 * and committing a replace transaction in onCreate.
 */
package com.dalritro.ierp.me;

import android.os.Bundle;
import android.view.View;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.frame.BaseChildActivity;

/**
 * 我的界面
 *
 */
public class MeActivity extends BaseChildActivity {
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.content_layout);
		topBar.setVisibility(View.GONE);
		getSupportFragmentManager().beginTransaction().replace(R.id.content, new MeFragment()).commit();
	}
}
