/*
 * Hosts the RenreVex library snapshot search screen without a title bar, requesting that before
 * super.onCreate, then constructs a MonitorDialogHelper.
 */
package com.dalritro.ierp.dxh;

import android.os.Bundle;
import android.view.Window;

import com.renrevex.androidlib.RenreVexLibSnapshotSearchActivity;

import unnamed.MonitorDialogHelper;

public class RenreVexSnapResultActivity extends RenreVexLibSnapshotSearchActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		new MonitorDialogHelper();
	}
	
}
