/*
 * Builds and shows a two-button message dialog. A create overload packs the title, message and
 * flags into a Bundle. onCreate later reads that Bundle to fill the text and to set cancelability
 * and button colors. The confirm button runs the optional OnConfirmListener and then dismisses;
 * cancel only dismisses. Two static helpers use the dialog to prompt for login or for a points
 * top-up, and each opens an activity on confirm.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;
import com.dalritro.ierp.frame.BasePayWebview;
import com.dalritro.ierp.me.LoginActivity;

/**
 * 消息弹窗，全局
 */
public class MessageDialog extends Dialog  implements View.OnClickListener {

    public static interface OnConfirmListener {
        public void onConfirm();
    }

    private TextView titleView = null;
    private TextView msgView = null;
    private TextView cancelView = null;
    private TextView sureView = null;

    private OnConfirmListener confirmListener;

    public MessageDialog(Context context) {
        super(context, R.style.CustomDialog);
    }

    public static MessageDialog create(Context context, String title, String msg) {
        // Defaults are cancelable, title flag off and message flag on, which makes the cancel
        // button green and the confirm button gray.
        return create(context, title, msg, true);
    }

    public static MessageDialog create(Context context, String title, String msg, boolean cancelable) {
        return create(context, title, msg, cancelable, false, true);
    }

    /**
     * titleHigh is stored under "left_high" and colors the confirm button; msgHigh is stored under
     * "right_high" and colors the cancel button.
     */
    public static MessageDialog create(Context context, String title, String msg, boolean cancelable, boolean titleHigh, boolean msgHigh) {
        MessageDialog d = new MessageDialog(context);
        Bundle b = new Bundle();
        b.putString("title", title);
        b.putString("msg", msg);
        b.putBoolean("cancleable", cancelable);
        b.putBoolean("right_high", msgHigh);
        b.putBoolean("left_high", titleHigh);
        d.setArgs(b);
        return d;
    }

    /**
     * Set only through create, and onCreate dereferences it, so the dialog must come from a create
     * overload before it is shown.
     */
    private Bundle args = null;

    private void setArgs(Bundle b) {
        this.args = b;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setCancelable(true);
        setContentView(R.layout.common_alert);

        titleView = (TextView) findViewById(R.id.frgd_common_alert_tv_title);
        msgView = (TextView) findViewById(R.id.frgd_common_alert_tv_msg);

        titleView.setText(this.args.getString("title"));
        msgView.setText(this.args.getString("msg"));

        cancelView = (TextView) findViewById(R.id.frgd_common_alert_tv_cancel);
        sureView = (TextView) findViewById(R.id.frgd_common_alert_tv_sure);

        boolean cancleable = this.args.getBoolean("cancleable");
        boolean left_high = this.args.getBoolean("left_high");
        boolean right_high = this.args.getBoolean("right_high");

        // Replaces the setCancelable(true) made above with the value passed to create.
        this.setCancelable(cancleable);

        // Example: showLoginPrompt passes titleHigh true and msgHigh false, which gives a green
        // confirm button and a gray cancel button.
        if (left_high) {
            sureView.setTextColor(getContext().getResources().getColor(R.color.common_text_color_green));
        } else {
            sureView.setTextColor(getContext().getResources().getColor(R.color.common_text_color_gray));
        }

        if (right_high) {
            cancelView.setTextColor(getContext().getResources().getColor(R.color.common_text_color_green));
        } else {
            cancelView.setTextColor(getContext().getResources().getColor(R.color.common_text_color_gray));
        }

        this.cancelView.setOnClickListener(this);
        this.sureView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The listener runs before dismiss, so it sees the dialog still showing; with no
            // listener the button just closes the dialog.
            case R.id.frgd_common_alert_tv_sure:
                if(this.confirmListener != null) {
                    this.confirmListener.onConfirm();
                }
                this.dismiss();
                break;
            case R.id.frgd_common_alert_tv_cancel:
                this.dismiss();
                break;
        }
    }

    public void setListener(OnConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    /**
     * 显示需要登录的提示
     */
    public static void showLoginPrompt(final Context context) {
        MessageDialog dialog = MessageDialog.create(context, context.getString(R.string.warm_tip_text), "确定要前往登录吗？", true, true, false);
        dialog.setListener(new MessageDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Opens LoginActivity with the extra LOGIN_FLAG set to "close".
                AppUtils.startActivityWithExtra(context, LoginActivity.class, "LOGIN_FLAG", "close");
            }
        });
        dialog.show();
    }

    /**
     * 显示积分不足的提示
     */
    public static void showPointsLow(final Context context) {
        MessageDialog dialog = MessageDialog.create(context, context.getString(R.string.warm_tip_text), "积分余额不足，请先完成积分充值", true, true, false);
        dialog.setListener(new MessageDialog.OnConfirmListener() {
            @Override
            public void onConfirm() {
                // Uses the same extra key and value when opening the payment web view.
                AppUtils.startActivityWithExtra(context, BasePayWebview.class, "LOGIN_FLAG", "close");
            }
        });
        dialog.show();
    }

}
