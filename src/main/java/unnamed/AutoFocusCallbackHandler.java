/*
 * Forwards a camera auto-focus result to a registered Handler as a message whose obj is the
 * success flag, sent after a 1500 ms delay. setMessageTarget must be called again before each
 * focus cycle because the target is cleared after one delivery.
 */
package unnamed;

import android.hardware.Camera;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

/**
 * 焦点回调的handler实现
 */
public final class AutoFocusCallbackHandler implements Camera.AutoFocusCallback {

    private static final String TAG = AutoFocusCallbackHandler.class.getSimpleName();

    private Handler handler;
    private int messageWhat;

    public void setMessageTarget(Handler handler, int message) {
        this.handler = handler;
        this.messageWhat = message;
    }

    @Override
    public void onAutoFocus(boolean success, Camera camera) {
        if (handler != null) {
            Message message = handler.obtainMessage(messageWhat, success);
            // 延迟1500毫秒把对焦结果发给handler，只发送一次
            handler.sendMessageDelayed(message, 1500L);
            // Clearing the target limits each registration to one message; later callbacks only
            // log.
            handler = null;
        } else {
            Log.d(TAG, "Got auto-focus callback, but no handler for it");
        }
    }

}
