package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.SparseArray;
import android.widget.ImageView;

/**
 * Shows images from URLs in ImageViews. The loading, and the memory and disk caches, are the
 * FinalBitmap's of the config given to init; this class adds the default image of DisplayOptions.
 */
public class ImageLoader {

    private static final ImageLoader instance = new ImageLoader();

    /**
     * init must run before any displayImage; otherwise config is null and the call throws
     * NullPointerException.
     */
    private ImageLoaderConfig config;
    // default images decoded once per drawable resource
    private final SparseArray<Bitmap> defaultBitmaps = new SparseArray<Bitmap>();

    private ImageLoader() {
    }

    public static ImageLoader getInstance() {
        return instance;
    }

    public synchronized void init(ImageLoaderConfig config) {
        this.config = config;
    }

    public void displayImage(String url, ImageView imageView) {
        config.getFinalBitmap().display(imageView, url);
    }

    /**
     * The options' default image shows while the image loads and stays when it fails.
     */
    public void displayImage(String url, ImageView imageView, DisplayOptions options) {
        // No options, or a default image of 0, falls back to the plain display.
        if (options == null || options.getDefaultImage() == 0) {
            displayImage(url, imageView);
            return;
        }
        // The same bitmap serves as both loading and failure image and is shared by every view
        // using this drawable, so none may recycle it.
        Bitmap defaultBitmap = getDefaultBitmap(options.getDefaultImage());
        config.getFinalBitmap().display(imageView, url, defaultBitmap, defaultBitmap);
    }

    /**
     * Synchronized so two threads never decode the same resource twice. If decodeResource returns
     * null, null is stored and the next call decodes again.
     */
    private synchronized Bitmap getDefaultBitmap(int drawableRes) {
        Bitmap bitmap = defaultBitmaps.get(drawableRes);
        if (bitmap == null) {
            bitmap = BitmapFactory.decodeResource(config.getContext().getResources(), drawableRes);
            defaultBitmaps.put(drawableRes, bitmap);
        }
        return bitmap;
    }
}
