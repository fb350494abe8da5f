/*
 * Loads image files into Bitmaps at reduced size, and runs a property animation that returns a
 * view to rest. loadScaledBitmap picks a scale factor and compression quality from the file's size
 * in kilobytes, while loadFitBitmap shrinks only images wider than the screen. scale and quality
 * are static fields shared by every call and are rewritten by each loadScaledBitmap call before
 * use.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.view.View;

import java.io.File;

/**
 * 图片加载辅助类
 */
public class BitmapLoader {

    private static float scale = 0.8f;
    private static int quality = 40;

    /**
     * 按文件大小缩放并压缩图片
     */
    public static Bitmap loadScaledBitmap(String path) {
        // Size in kilobytes: a 614,400-byte file gives 600. That is not at most 280, not at least
        // 1024, and not between 280 and 500, so it lands in the last case with scale 0.4 and
        // quality 40. A size of exactly 500 lands there too.
        float size = (float) (new File(path).length() / 1024.0);
        if (size <= 280) {
            scale = 0.8f;
            quality = 50;
        } else if (size >= 1024) {
            scale = 0.25f;
            quality = 40;
        } else if (size > 280 && size < 500) {
            scale = 0.5f;
            quality = 40;
        } else {
            scale = 0.4f;
            quality = 40;
        }
        Bitmap sourceBitmap = BitmapFactory.decodeFile(path);
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale); // 长和宽放大缩小的比例
        // The matrix scales both axes by the same factor, so a 2000x1500 image at 0.25 becomes
        // 500x375; the final true asks for filtering while resampling.
        Bitmap resizeBitmap = Bitmap.createBitmap(sourceBitmap, 0, 0,
                sourceBitmap.getWidth(), sourceBitmap.getHeight(), matrix,
                true);
        Bitmap scaleBitmap = BitmapUtils.compress(resizeBitmap, quality);
        resizeBitmap.recycle();
        return scaleBitmap;
    }

    /**
     * 读取大图时按屏幕宽度强制缩小下来
     */
    public static Bitmap loadFitBitmap(Activity act, String path) {
        Bitmap bm = BitmapFactory.decodeFile(path);
        Bitmap ret = bm;
        Point screenPoint = ScreenUtils.getScreenSize(act);
        // Only images wider than the screen are scaled; otherwise the decoded bitmap itself is
        // returned. A 2160-pixel-wide image on a 1080-wide screen gets the factor 0.5.
        if (bm.getWidth() > screenPoint.x) {
            ret = BitmapUtils.scale(bm, (float) screenPoint.x
                    / bm.getWidth());
            // The original is recycled only on this path, where a separate scaled bitmap is the
            // one returned.
            bm.recycle();
        }
        return ret;
    }

    public static void animateView(final View target, final int resetTime,
                                   final float startRotation, final float fromY, final float fromX,
                                   Animator.AnimatorListener listener) {
        // Each animator runs its property from the given start value to 0, so the view ends
        // unrotated and untranslated. The two pivot animators hold the pivot at 0,0, so the
        // rotation turns about the view's top-left corner. All five go to one builder with the
        // listener, and resetTime is the duration before the builder starts.
        PropertyAnimatorFactory rotate = PropertyAnimatorFactory
                .createAnimator(target, "rotation", new float[]{startRotation,
                        0});

        PropertyAnimatorFactory pivotX = PropertyAnimatorFactory
                .createAnimator(target, "pivotX", new float[]{0, 0});
        PropertyAnimatorFactory pivotY = PropertyAnimatorFactory
                .createAnimator(target, "pivotY", new float[]{0, 0});
        PropertyAnimatorFactory translateY = PropertyAnimatorFactory
                .createAnimator(target, "translationY", new float[]{fromY, 0});
        PropertyAnimatorFactory translateX = PropertyAnimatorFactory
                .createAnimator(target, "translationX", new float[]{fromX, 0});
        AnimatorSetBuilder builder = new AnimatorSetBuilder();
        builder.setListener(listener);
        builder.playWith(rotate, pivotX, pivotY, translateY, translateX);
        builder.setDuration(resetTime);
        builder.start();
    }
}
