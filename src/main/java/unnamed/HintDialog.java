/*
 * A hint dialog sized to the screen, whose confirm button first dismisses it and then calls an
 * optional caller listener. Layout and sizing happen in onCreate, while the button is wired in an
 * on-show callback the first time the dialog appears. The caller's listener is read at click time,
 * so setSureListener may be called before or after showing.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;

/**
 * 业务提示框
 */
public class HintDialog extends Dialog {

    /**
     * 当前所在Activity
     */
    private Context context = null;
    /**
     * 当前弹窗对象
     */
    private Dialog dialog = null;
    /**
     * 弹窗确定按钮的用户监听
     */
    private View.OnClickListener sureListener = null;
    /**
     * 内部处理，先执行自身关闭事件，后执行用户的确定事件
     */
    private View.OnClickListener internalSureListener = null;

    /**
     * The context must be an Activity, because onCreate casts it to reach the window manager.
     */
    public HintDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.dialog = this;
        // 不显示标题
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // 设置内容
        setContentView(R.layout.lftcamare_photohint_dialog);
        // 设置宽度为屏幕的80%、高度为90%
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        // On a 1080x1920 display this gives a dialog 864 pixels wide and 1728 high; the int casts
        // drop any fraction.
        p.height = (int) (d.getHeight() * 0.9); // 高度设置为屏幕的0.9
        p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        getWindow().setAttributes(p);
        // 加载完成回调
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The null check means the button is wired only on the first show; later shows
                // keep the same listener.
                if (internalSureListener == null) {
                    // 监听器,内部关闭逻辑
                    internalSureListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Dismisses first, so the caller's listener runs with this dialog
                            // already dismissed.
                            dialog.dismiss();
                            if (sureListener != null) {
                                sureListener.onClick(view);
                            }
                        }
                    };
                    TextView sureBtn = (TextView) findViewById(R.id.btn_photo_sure);
                    sureBtn.setOnClickListener(internalSureListener);
                }
            }
        });
        // 触摸外面无法取消
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 设置确定监听事件
     */
    public void setSureListener(View.OnClickListener listener) {
        this.sureListener = listener;
    }

}
