/*
 * Builds its whole layout in code in onCreate: a title, a recipient field, a multi-line content
 * field and a cancel/send row, filled from the values passed to show. Both buttons go through
 * onClick, which always dismisses first and calls the listener only for send. Because the
 * constructor is private, show is the only way in, and it creates and displays the dialog in one
 * step.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.text.InputType;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;

/**
 * 写私信弹窗: recipient and content, sent through the ComposeListener. The dialog does not check
 * the fields; it closes on send and the listener decides what to do with them.
 */
public class ComposeDialog extends Dialog implements View.OnClickListener {

    public interface ComposeListener {
        void onSend(String recipient, String content);
    }

    private String recipient;
    private String content;
    private ComposeListener listener;

    private EditText recipientEdit;
    private EditText contentEdit;
    private Button sendButton;

    /**
     * Only stores the values; they reach the fields when onCreate runs on the first show.
     */
    private ComposeDialog(Context context, String recipient, String content, ComposeListener listener) {
        super(context, R.style.CustomDialog);
        this.recipient = recipient;
        this.content = content;
        this.listener = listener;
    }

    /**
     * Opens the composer filled with recipient and content (either may be null).
     */
    public static ComposeDialog show(Activity activity, String recipient, String content, ComposeListener listener) {
        ComposeDialog dialog = new ComposeDialog(activity, recipient, content, listener);
        dialog.show();
        return dialog;
    }

    /**
     * Converts dp to pixels for the current screen and rounds, so at density 2.0 a value of 16
     * gives 32 px.
     */
    private int dp(int value) {
        return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, value,
                getContext().getResources().getDisplayMetrics()));
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The back key can close the dialog too, and in that case the listener is not called.
        setCancelable(true);

        Context context = getContext();
        LinearLayout root = new LinearLayout(context);
        root.setOrientation(LinearLayout.VERTICAL);
        root.setBackgroundColor(Color.WHITE);
        root.setPadding(dp(16), dp(16), dp(16), dp(8));

        TextView titleView = new TextView(context);
        titleView.setText("写私信");
        titleView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18);
        titleView.setTextColor(Color.BLACK);
        root.addView(titleView);

        recipientEdit = new EditText(context);
        recipientEdit.setHint("收件人");
        recipientEdit.setSingleLine(true);
        // A null recipient leaves the field empty, since TextView.setText treats null as empty
        // text.
        recipientEdit.setText(recipient);
        root.addView(recipientEdit, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        contentEdit = new EditText(context);
        contentEdit.setHint("内容");
        // The multi-line flag, at least four lines and top-left gravity make typing start at the
        // top of the taller box.
        contentEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
        contentEdit.setMinLines(4);
        contentEdit.setGravity(Gravity.TOP | Gravity.LEFT);
        contentEdit.setText(content);
        root.addView(contentEdit, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        LinearLayout buttons = new LinearLayout(context);
        buttons.setOrientation(LinearLayout.HORIZONTAL);
        buttons.setGravity(Gravity.RIGHT);
        Button cancelButton = new Button(context);
        cancelButton.setText("取消");
        // Both buttons share this dialog as their click handler, and onClick tells them apart by
        // comparing against sendButton.
        cancelButton.setOnClickListener(this);
        sendButton = new Button(context);
        sendButton.setText("发送");
        sendButton.setOnClickListener(this);
        buttons.addView(cancelButton);
        buttons.addView(sendButton);
        root.addView(buttons, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // The width is fixed at 300 dp, and the height follows the content.
        setContentView(root, new ViewGroup.LayoutParams(dp(300), ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onClick(View v) {
        // Dismissing first is harmless here, because the EditTexts keep their text afterwards and
        // are read just below.
        dismiss();
        // The cancel button only dismisses, and a null listener makes send do the same.
        if (v == sendButton && listener != null) {
            listener.onSend(recipientEdit.getText().toString(), contentEdit.getText().toString());
        }
    }
}
