/*
 * Lets the user turn monitoring on or off and open guard password recovery. The on/off state is
 * stored in the default SharedPreferences under monitor_open, default true, and the switch
 * ImageView's tag mirrors it as the shown drawable id. If the session user has no guard code,
 * tapping the switch first asks for one and saves it on a worker thread, reporting the result
 * through SettingHandler. Turning monitoring on happens at once; turning it off goes through
 * MonitorInputDialog.
 */
package com.dalritro.ierp.dxh;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.BaseBean;
import com.dalritro.ierp.frame.BaseChildActivity;
import com.dalritro.ierp.me.BindPhoneActivity;

import java.lang.ref.WeakReference;

import unnamed.AppSession;
import unnamed.MonitorCodeSettingDialog;
import unnamed.MonitorInputDialog;
import unnamed.SecretService;

public class DXHSettingActivity extends BaseChildActivity implements View.OnClickListener{
	
	private ImageView monitorSwitch;
	private TextView monitorSwitchText;
	private View findMonitorCodeView;
	private SettingHandler handler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_dxh_setting);
		setTitleText("导学号");
		findMonitorCodeView = findViewById(R.id.dxh_setting_find_monitor_code);
		monitorSwitch = (ImageView)findViewById(R.id.dxh_setting_monitor_switch);
		monitorSwitchText = (TextView)findViewById(R.id.dxh_setting_monitor_switch_text);
		updateSwitchImage(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("monitor_open", true));
		monitorSwitch.setOnClickListener(this);
		findMonitorCodeView.setOnClickListener(this);
		handler = new SettingHandler(this);
	}
	/**
	 * Keeps the image and the tag in step; showSwitchDialog reads the tag, not the preference, to
	 * decide the new state.
	 */
	private void updateSwitchImage(boolean sel) {
		if(sel) {
			monitorSwitch.setImageResource(R.drawable.switch_button_sel);
			monitorSwitch.setTag(R.drawable.switch_button_sel);
		} else {
			monitorSwitch.setImageResource(R.drawable.switch_button_nor);
			monitorSwitch.setTag(R.drawable.switch_button_nor);
		}
	}
	
	@Override
	public void onClick(View v) {
		switch(v.getId()) {
			case R.id.dxh_setting_find_monitor_code:
				// Recovery needs a bound phone (flag value 1); any other value opens
				// BindPhoneActivity instead.
				if(AppSession.getInstance().getUser().getIsBindingPhone() == 1) {
					startActivity(new Intent(this, DXHMonitorFindBackActivity.class));
				} else {
					startActivity(new Intent(this, BindPhoneActivity.class));
					Toast.makeText(this, "请先绑定手机", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.dxh_setting_monitor_switch:
				// With no guard code yet, the tap only opens the setup dialog and leaves the
				// switch as it is.
				if(AppSession.getInstance().getUser().getGuardCode() == null) {
					showBindGuardDialog();
				} else {
					if(PreferenceManager.getDefaultSharedPreferences(this).getBoolean("monitor_open", true)) {
						showSwitchDialog();
					} else {
						// commit() writes synchronously before the image is updated.
						PreferenceManager.getDefaultSharedPreferences(this).edit().putBoolean("monitor_open", true).commit();
						updateSwitchImage(true);
					}
				}
				break;
		}
	}
	
	private void showSwitchDialog() {
		MonitorInputDialog dlg = new MonitorInputDialog(this, false);
		dlg.show();
		// The listener is set after show(); the callback dismisses the dialog itself.
		dlg.setListener(new MonitorInputDialog.OnCodeInputListener() {
			public void onInput(String code, Dialog dialog, boolean succ) {
				dialog.dismiss();
				// Example: tag switch_button_sel means on, so setting is true and both the image
				// and the preference become off.
				boolean setting = (Integer)monitorSwitch.getTag() == R.drawable.switch_button_sel;
				updateSwitchImage(!setting);
				PreferenceManager.getDefaultSharedPreferences(DXHSettingActivity.this).edit().putBoolean("monitor_open", !setting).commit();
			}
		});
	}
	
	private void showBindGuardDialog() {
		MonitorCodeSettingDialog dlg = new MonitorCodeSettingDialog(this);
		dlg.show();
		dlg.setListener(new MonitorCodeSettingDialog.OnCodeSetListener() {
			public void onCodeSet(String code) {
				saveGuardCode(code);
			}
		});
	}
	
	private void saveGuardCode(final String code) {
		new Thread() {
			public void run() {
				// An empty verification code is passed here, while DXHMonitorFindBackActivity
				// sends the code the user typed.
				BaseBean result = new SecretService().saveSecret(code, "");
				if(result != null && result.getCode() == 0) {
					AppSession.getInstance().getUser().setGuardCode(code);
					handler.obtainMessage(1).sendToTarget();
				} else {
					handler.obtainMessage(2).sendToTarget();
				}
			};
		}.start();
	}
	
	private void showSettingSuccess() {
		Toast.makeText(this, "设置成功", Toast.LENGTH_SHORT).show();
	}
	private void showSettingFailure() {
		Toast.makeText(this, "设置失败", Toast.LENGTH_SHORT).show();
	}
	
	/**
	 * Holds the activity weakly and ignores messages once it is collected; what 1 shows success,
	 * what 2 shows failure.
	 */
	static class SettingHandler extends Handler {
		private WeakReference<DXHSettingActivity> activityRef = null;
		SettingHandler(DXHSettingActivity activity) {
			activityRef = new WeakReference<DXHSettingActivity>(activity);
		}
		@Override
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			DXHSettingActivity context = activityRef.get();
			if(context == null) {
				return;
			}
			switch(msg.what) {
				case 1:
					context.showSettingSuccess();
					break;
				case 2:
					context.showSettingFailure();
					break;
			}
		}
	}
}
