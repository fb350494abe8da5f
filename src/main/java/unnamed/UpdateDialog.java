/*
 * Shows the new version's name and update message with cancel and confirm buttons. Confirm calls
 * the ConfirmListener, if one is set, and then closes the dialog. Cancel and the back key (the
 * dialog is cancelable) only close it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.bean.version.NewVerInfo;

public class UpdateDialog extends Dialog implements View.OnClickListener {

	public interface ConfirmListener {
		void onConfirm();
	}

	private TextView versionText = null;

	private TextView contentText = null;

	private TextView cancelButton = null;

	private TextView confirmButton = null;

	private NewVerInfo info;
	private ConfirmListener listener;

	/**
	 * info must not be null, because onCreate reads its version name and update message.
	 */
	public UpdateDialog(Context context, NewVerInfo info) {
		super(context, R.style.CustomDialog);
		this.info = info;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setCancelable(true);
		setContentView(R.layout.version_alert);
		versionText = (TextView) findViewById(R.id.version_alert_version_text);
		contentText = (TextView) findViewById(R.id.version_alert_content_text);
		cancelButton = (TextView) findViewById(R.id.version_alert_cancle_btn);
		confirmButton = (TextView) findViewById(R.id.version_alert_confir_btn);
		versionText.setText("版本" + info.getVersionName());
		contentText.setText(info.getUpdateMsg());
		cancelButton.setOnClickListener(this);
		confirmButton.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.version_alert_cancle_btn:
			dismiss();
			break;
		case R.id.version_alert_confir_btn:
			// The listener runs before dismiss; with no listener set, confirm behaves like cancel.
			if (this.listener != null) listener.onConfirm();
			dismiss();
			break;

		default:
			break;
		}
	}

	/**
	 * Set this before the dialog is shown so that a confirm press reaches it.
	 */
	public void setOnConfirmListener(ConfirmListener listener) {
		this.listener = listener;
	}
	
	
}
