/*
 * Asks for the guardian password and, when it passes the checks, reports it to an
 * OnCodeInputListener along with the dialog and a checkbox state. onCreate binds the views,
 * presets the checkbox from a stored preference, and shows or hides it according to the
 * constructor flag. onClick checks the length and, when the session has a user, compares the code
 * with that user's guard code. The dialog never dismisses itself on success; the listener receives
 * it and can close it.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Toast;

import com.dskhekwds.dskjhewjd.R;

/**
 * 监护密码输入弹窗
 */
public class MonitorInputDialog extends Dialog  implements View.OnClickListener {

    /**
     * closeMonitor carries the checkbox state at the moment of confirmation.
     */
    public static interface OnCodeInputListener {
        public void onInput(String code, Dialog dialog, boolean closeMonitor);
    }

    private OnCodeInputListener listener;

    private CheckBox checkBox;
    private EditText codeEdit;
    private View confirmBtn;

    private boolean checkVisible;

    public MonitorInputDialog(Context context, boolean checkVisible) {
        super(context, R.style.CustomDialog);
        this.checkVisible = checkVisible;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(true);
        setContentView(R.layout.dialog_dxh_monitor_input);

        checkBox = (CheckBox) findViewById(R.id.dialog_dxh_monitor_input_checkbox);
        codeEdit = (EditText) findViewById(R.id.dialog_dxh_monitor_input_edit);
        confirmBtn = findViewById(R.id.dialog_dxh_monitor_input_btn);

        confirmBtn.setOnClickListener(this);

        // The box starts checked only when "monitor_open" is stored as false; with no stored value
        // the default true leaves it unchecked.
        boolean monitorStatus = PreferenceManager.getDefaultSharedPreferences(getContext()).getBoolean("monitor_open", true);
        checkBox.setChecked(!monitorStatus);

        if (this.checkVisible) {
            checkBox.setVisibility(View.VISIBLE);
        } else {
            // INVISIBLE keeps the box's space in the layout, and its checked state is still passed
            // to the listener.
            checkBox.setVisibility(View.INVISIBLE);
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_dxh_monitor_input_btn:
                String code = codeEdit.getText().toString();
                // Example: "" and "12345" each stop here with a toast; "123456" moves on to the
                // session check.
                if (TextUtils.isEmpty(code)) {
                    Toast.makeText(getContext(), "请输入监护密码", Toast.LENGTH_SHORT).show();
                } else if (code.length() < 6) {
                    Toast.makeText(getContext(), "监护密码必需大于6位", Toast.LENGTH_SHORT).show();
                } else {
                    // With a session user the code must equal getGuardCode; with no user, any code
                    // of 6 or more characters reaches the listener.
                    if (AppSession.getInstance().getUser() != null) {
                        if (TextUtils.equals(code, AppSession.getInstance().getUser().getGuardCode())) {
                            if(this.listener != null) {
                                this.listener.onInput(code, this, this.checkBox.isChecked());
                            }
                        } else {
                            // A wrong code keeps the dialog open with the typed text intact.
                            Toast.makeText(getContext(), "监护密码错误", Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        if(this.listener != null) {
                            this.listener.onInput(code, this, this.checkBox.isChecked());
                        }
                    }
                }
                break;
        }
    }

    public void setListener(OnCodeInputListener listener) {
        this.listener = listener;
    }
}
