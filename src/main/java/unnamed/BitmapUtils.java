package unnamed;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Bitmap helpers for the camera and crop screens: decode, scale, rotate, compress and save.
 */
public class BitmapUtils {

    /**
     * @return the pixel size of the image file without decoding it
     */
    public static Point getImageSize(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        // Reads bounds only and allocates no pixels. An unreadable file leaves width and height at
        // -1.
        BitmapFactory.decodeFile(path, options);
        return new Point(options.outWidth, options.outHeight);
    }

    /**
     * Decodes the image file to fit within maxWidth x maxHeight, keeping its shape.
     *
     * @return the bitmap, or null if the file cannot be decoded
     */
    public static Bitmap decodeFile(String path, int maxWidth, int maxHeight) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        // Catches unreadable or non-image files before any pixel memory is used.
        if (options.outWidth <= 0 || options.outHeight <= 0) {
            return null;
        }
        // the largest power of two that still leaves the image at least as big as the bounds
        int sampleSize = 1;
        // Both sides must stay at or above the bounds. For 4000x3000 into 1000x1000, 2 passes
        // (2000x1500) and 4 fails (750 high), so sampleSize is 2.
        while (options.outWidth / (sampleSize * 2) >= maxWidth
                && options.outHeight / (sampleSize * 2) >= maxHeight) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);
        if (bitmap == null) {
            return null;
        }
        // The sampled image may still exceed the bounds. Continuing the example, min(1000/2000,
        // 1000/1500) = 0.5 gives 1000x750.
        float ratio = Math.min((float) maxWidth / bitmap.getWidth(), (float) maxHeight / bitmap.getHeight());
        // Only shrinks; an image already inside the bounds is never enlarged.
        if (ratio < 1) {
            Bitmap scaled = scale(bitmap, ratio);
            // With a ratio below 1, createBitmap returns a new bitmap, so recycling the sampled
            // one cannot free the result.
            bitmap.recycle();
            bitmap = scaled;
        }
        return bitmap;
    }

    public static Bitmap scale(Bitmap bitmap, float scale) {
        Matrix matrix = new Matrix();
        matrix.postScale(scale, scale);
        // Filtering smooths the scaled pixels. The source bitmap is left for the caller to
        // recycle.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * @param degrees clockwise
     */
    public static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        // A 90 or 270 degree turn swaps width and height in the result.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * Re-encodes the bitmap as JPEG at the given quality (0-100) and returns the decoded result.
     */
    public static Bitmap compress(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // JPEG has no alpha, so transparent areas come back opaque. The caller still owns the
        // original.
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        byte[] data = out.toByteArray();
        return BitmapFactory.decodeByteArray(data, 0, data.length);
    }

    /**
     * Writes the bitmap to path as JPEG.
     *
     * @return false if the file could not be written
     */
    public static boolean saveBitmap(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // Quality 100. Returns false when the encoder fails as well as on an IOException.
            return bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            // Closed on every path; out stays null only when opening the file failed.
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
