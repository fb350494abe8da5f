/*
 * Hosts the RenreVex library query screen without a title bar, requesting that before
 * super.onCreate, then constructs a MonitorDialogHelper.
 */
package com.dalritro.ierp.dxh;

import android.os.Bundle;
import android.view.Window;

import com.renrevex.androidlib.RenreVexLibQueryActivity;

import unnamed.MonitorDialogHelper;

public class RenreVexResultActivity extends RenreVexLibQueryActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		new MonitorDialogHelper();
	}
	
}
