package unnamed;

import android.content.Context;

import com.dalritro.ierp.MyApplication;

import net.tsz.afinal.FinalBitmap;

/**
 * What ImageLoader works with: the application's resources and its FinalBitmap, which loads and
 * caches (memory and disk) the images.
 */
public class ImageLoaderConfig {

    private final Context context;
    private final FinalBitmap finalBitmap;

    private ImageLoaderConfig(Context context, FinalBitmap finalBitmap) {
        this.context = context;
        this.finalBitmap = finalBitmap;
    }

    /**
     * The cast assumes the application object is a MyApplication; any other Application class
     * throws ClassCastException here.
     */
    public static ImageLoaderConfig createConfig(Context context) {
        MyApplication app = (MyApplication) context.getApplicationContext();
        // The application context is kept, not the given one, so holding this config does not hold
        // on to a passed activity.
        return new ImageLoaderConfig(app, app.getBitmapUtils());
    }

    public Context getContext() {
        return context;
    }

    public FinalBitmap getFinalBitmap() {
        return finalBitmap;
    }
}
