/*
 * A dialog with upload and crop buttons that both dismiss it; upload also calls an optional caller
 * listener. While the dialog is shown, a hand image loops a sliding animation: each run ends, is
 * cleared, waits 100 ms on a handler and starts again. onCreate sets the layout, wires both
 * buttons to one shared listener, sizes the window to 80% by 90% of the screen, and starts the
 * loop from the on-show callback.
 */
package unnamed;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;

/**
 * 拍照上传矫正后图片提示框，提供上传和重新矫正两个功能
 */
public class UploadHintDialog extends Dialog {

    /**
     * 当前所在Activity
     */
    private Context context = null;
    /**
     * 手指图片
     */
    private ImageView handImage = null;
    /**
     * 当前弹窗对象
     */
    private Dialog dialog = null;
    /**
     * 监听事件
     */
    private View.OnClickListener uploadListener = null;

    /**
     * 监听器
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves both buttons and tells them apart by view id; clicks from any
            // other view do nothing. Upload dismisses the dialog before calling the caller's
            // listener, and only calls it when one is set.
            if (v.getId() == R.id.btn_upload) {
                dialog.dismiss();
                //上传
                if (uploadListener != null) {
                    uploadListener.onClick(v);
                }
            } else if (v.getId() == R.id.btn_crop) {
                // 重新矫正
                dialog.dismiss();
            }
        }
    };

    /**
     * 手指标记重复播放动画监听器
     */
    private Animation.AnimationListener animationRestartListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            // Clearing the finished animation and posting the restart 100 ms later gives a loop
            // with a short pause between 1.5-second runs.
            handImage.clearAnimation();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    startHandAnimation();
                }
            }, 100);
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    };

    /**
     * 动画结束监听器
     */
    private Animation.AnimationListener animationEndListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationEnd(Animation animation) {
            handImage.clearAnimation();
            startHandAnimation();
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }
    };
    /**
     * 主线程内部回调
     */
    private Handler handler = new Handler() {
    };

    /**
     * The context must be an Activity, since onCreate casts it to get the window manager.
     */
    public UploadHintDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.dialog = this;
        //设置内容
        setContentView(R.layout.lftcamare_corperhint_dialog);
        handImage = (ImageView) this.findViewById(R.id.iv_hand);
        //按钮事件
        TextView uploadBtn = (TextView) this.findViewById(R.id.btn_upload);
        uploadBtn.setOnClickListener(buttonClickListener);
        TextView cropBtn = (TextView) this.findViewById(R.id.btn_crop);
        cropBtn.setOnClickListener(buttonClickListener);

        // 设置宽度为屏幕的80%、高度为90%
        WindowManager m = ((Activity) context).getWindowManager();
        Display d = m.getDefaultDisplay(); // 为获取屏幕宽、高
        android.view.WindowManager.LayoutParams p = getWindow().getAttributes(); // 获取对话框当前的参数值
        // For a 720x1280 display the window becomes 576 wide and 1152 high.
        p.height = (int) (d.getHeight() * 0.9); // 高度设置为屏幕的0.9
        p.width = (int) (d.getWidth() * 0.8); // 宽度设置为屏幕的0.8
        getWindow().setAttributes(p);
        //加载完成回调
        dialog.setOnShowListener(new DialogInterface.OnShowListener() {
            @Override
            public void onShow(DialogInterface dialogInterface) {
                // The loop starts each time the dialog is shown.
                startHandAnimation();
            }
        });
        //触摸外面无法取消
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * 设置上传监听事件
     */
    public void setUploadListener(View.OnClickListener listener) {
        this.uploadListener = listener;
    }

    /**
     * 手指动画
     */
    private void startHandAnimation() {
        handImage.clearAnimation();
        // Moves the hand 50 pixels right and 50 pixels down from its laid-out position over 1500
        // ms. The restart listener attached here is what keeps the loop going.
        TranslateAnimation animation = new TranslateAnimation(0, 50, 0, 50);
        animation.setDuration(1500);
        animation.setAnimationListener(animationRestartListener);
        handImage.setAnimation(animation);
    }

}
