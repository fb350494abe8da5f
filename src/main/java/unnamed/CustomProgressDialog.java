/*
 * Builds a centred progress dialog with a frame-animated spinner and an optional message,
 * configured entirely by the static create method. The spinner's AnimationDrawable is started from
 * onWindowFocusChanged, once the dialog window exists, rather than during create.
 */
package unnamed;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;

/**
 * 自定义带进度条的提示Dialog
 */
public class CustomProgressDialog extends Dialog {

    public CustomProgressDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        // Runs on every focus change, whether focus is gained or lost, and starts the spinner
        // background each time. The spinner view must have an AnimationDrawable background, or the
        // cast fails.
        ImageView image = (ImageView) findViewById(R.id.spinnerImageView);
        AnimationDrawable animationDrawable = (AnimationDrawable) image
                .getBackground();
        animationDrawable.start();
    }

    public static CustomProgressDialog create(Context context,
                                              CharSequence message, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        CustomProgressDialog dialog = new CustomProgressDialog(context, R.style.Custom_Progress);
        dialog.setTitle("");
        dialog.setContentView(R.layout.daoxuehaolib_progress_custom);
        // A null or empty message hides the text view completely, so the spinner shows alone.
        if (message == null || message.length() == 0) {
            dialog.findViewById(R.id.message).setVisibility(View.GONE);
        } else {
            TextView messageView = (TextView) dialog.findViewById(R.id.message);
            messageView.setText(message);
        }
        dialog.setCanceledOnTouchOutside(false);
        // cancelable decides whether back cancels; touching outside never does.
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        // Gravity is written straight into the window's attributes object. The same object is then
        // fetched again and given the dim amount, and setAttributes applies both.
        dialog.getWindow().getAttributes().gravity = Gravity.CENTER;
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        lp.dimAmount = 0.2f;
        dialog.getWindow().setAttributes(lp);
        return dialog;
    }
}
