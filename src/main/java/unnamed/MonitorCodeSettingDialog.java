/*
 * Collects a new guardian password typed twice and hands it to an OnCodeSetListener. onCreate
 * binds the two fields and the close and confirm buttons. onClick checks the input and passes it
 * on, then dismisses, only once every check holds. Any failed check shows a toast and leaves the
 * dialog open with its text.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.dskhekwds.dskjhewjd.R;

/**
 * 监护密码设置弹窗
 */
public class MonitorCodeSettingDialog extends Dialog  implements View.OnClickListener {

    public static interface OnCodeSetListener {
        public void onCodeSet(String code);
    }

    private OnCodeSetListener listener;

    private EditText passwordEdit;
    private EditText repasswordEdit;
    private View closeBtn;
    private View confirmBtn;

    public MonitorCodeSettingDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(true);
        setContentView(R.layout.dialog_dxh_monitor_setting);

        passwordEdit = (EditText) findViewById(R.id.dialog_dxh_monitor_code_password_edit);
        repasswordEdit = (EditText) findViewById(R.id.dialog_dxh_monitor_code_repassword_edit);
        closeBtn = findViewById(R.id.dialog_dxh_monitor_code_close_btn);
        confirmBtn = findViewById(R.id.dialog_dxh_monitor_code_confirm_btn);

        confirmBtn.setOnClickListener(this);
        closeBtn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.dialog_dxh_monitor_code_confirm_btn:
                String password = passwordEdit.getText().toString();
                String repassword = repasswordEdit.getText().toString();
                // Checks run in order: both fields filled, first entry at least 6 characters long,
                // entries equal. Example: "12345"/"12345" fails on length, "123456"/"123457" fails
                // on mismatch, and "123456"/"123456" passes. Length is tested only on the first
                // field, and the equality check then covers the second.
                if (TextUtils.isEmpty(password) || TextUtils.isEmpty(repassword)) {
                    Toast.makeText(getContext(), "请输入监护密码", Toast.LENGTH_SHORT).show();
                } else if (password.length() < 6) {
                    Toast.makeText(getContext(), "监护密码必需大于6位", Toast.LENGTH_SHORT).show();
                } else if (!TextUtils.equals(password, repassword)) {
                    Toast.makeText(getContext(), "两次输入不一致", Toast.LENGTH_SHORT).show();
                } else {
                    if(this.listener != null) {
                        this.listener.onCodeSet(password);
                    }
                    // Dismiss happens even when no listener is set, so in that case the typed code
                    // is dropped.
                    this.dismiss();
                }
                break;
            case R.id.dialog_dxh_monitor_code_close_btn:
                this.dismiss();
                break;
        }
    }

    public void setListener(OnCodeSetListener listener) {
        this.listener = listener;
    }
}
