package unnamed;

import android.graphics.Bitmap;

import com.google.zxing.LuminanceSource;

/**
 * Luminance source backed by a grayscale copy of an Android Bitmap, one byte per pixel in
 * row-major order, with no crop offset.
 */
public class BitmapLuminanceSource extends LuminanceSource {

	  private final byte[] luminances;
	  private final int dataWidth;
	  private final int dataHeight;
	  private final int left;
	  private final int top;

	  public BitmapLuminanceSource(Bitmap bitmap) {
	    super(bitmap.getWidth(), bitmap.getHeight());
	    
	    // Total number of pixels suffices, can ignore shape
	    int numPixels = bitmap.getWidth() * bitmap.getHeight();
	    int[] argb = new int[numPixels];
	    bitmap.getPixels(argb, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());

	    // Create a grayscale array
	    dataWidth = bitmap.getWidth();
	    dataHeight = bitmap.getHeight();
	    left = 0;
	    top = 0;
	    luminances = new byte[dataWidth * dataHeight];
	    for (int y = 0; y < dataHeight; y++) {
	      int offset = y * dataWidth;
	      for (int x = 0; x < dataWidth; x++) {
	        int pixel = argb[offset + x];
	        // The alpha byte above bit 24 is masked off.
	        int r = (pixel >> 16) & 0xFF;
	        int g = (pixel >> 8) & 0xFF;
	        int b = pixel & 0xFF;
	        // Gray pixels keep their exact value; others use (r + 2g + b) / 4, so r=200, g=100,
	        // b=40 gives 440 >> 2 = 110.
	        if (r == g && g == b) {
	          luminances[offset + x] = (byte) r;
	        } else {
	          luminances[offset + x] = (byte) ((r + g + g + b) >> 2);
	        }
	      }
	    }
	  }

	  @Override
	  public byte[] getMatrix() {
	    // If the caller asks for the entire underlying image, give them the original data without copying.
	    int width = getWidth();
	    int height = getHeight();
	    // Callers get the internal array itself here, so writing into it changes later getMatrix
	    // and getRow results.
	    if (width == dataWidth && height == dataHeight) {
	      return luminances;
	    }

	    int area = width * height;
	    byte[] matrix = new byte[area];
	    int inputOffset = top * dataWidth + left;

	    // If the width matches the full width of the underlying data, perform a single copy
	    if (width == dataWidth) {
	      System.arraycopy(luminances, inputOffset, matrix, 0, area);
	      return matrix;
	    }

	    // Otherwise copy one cropped row at a time.
	    // Each output row is width bytes taken dataWidth apart in the source, skipping the
	    // cropped-off columns.
	    for (int y = 0; y < height; y++) {
	      int outputOffset = y * width;
	      System.arraycopy(luminances, inputOffset, matrix, outputOffset, width);
	      inputOffset += dataWidth;
	    }
	    return matrix;
	  }

	  @Override
	  public byte[] getRow(int y, byte[] row) {
	    if (y < 0 || y >= getHeight()) {
	      throw new IllegalArgumentException("Requested row is outside the image: " + y);
	    }
	    int width = getWidth();
	    // A null or too short buffer is replaced, so callers must use the returned array, not the
	    // one they passed.
	    if (row == null || row.length < width) {
	      row = new byte[width];
	    }
	    int offset = (y + top) * dataWidth + left;
	    System.arraycopy(luminances, offset, row, 0, width);
	    return row;
	  }

	}
