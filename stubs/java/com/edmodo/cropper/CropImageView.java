// Stand-in for edmodo's CropImageView (com.edmodo.cropper). The published 1.0.1 lacks
// setCropPaddingRatio and getIsMove, which the camera screens call, and the copy they were
// written for can't be had. A view that shows a bitmap with a crop rectangle the user can move
// and resize, and returns the cropped bitmap.
package com.edmodo.cropper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * In this stub the view extends a plain View and draws the bitmap, shade, border and corners
 * itself. The edmodo library's CropImageView is a FrameLayout holding an image view and a separate
 * crop overlay view. Code that treats this view as a ViewGroup finds no children here.
 */
public class CropImageView extends View {

    private static final int EDGE_LEFT = 1;
    private static final int EDGE_TOP = 2;
    private static final int EDGE_RIGHT = 4;
    private static final int EDGE_BOTTOM = 8;

    private Bitmap bitmap;
    /** Inset of the first crop window on each side, as a part of the image size. */
    private float cropPaddingRatio = 0.1f;
    private int aspectRatioX = 1;
    private int aspectRatioY = 1;
    /** True once the user has moved or resized the crop window. */
    private boolean isMove;

    /** The crop window in bitmap pixels. */
    private final RectF cropRect = new RectF();
    /** Where the bitmap is drawn in the view, and its scale there. */
    private final RectF imageRect = new RectF();
    private float scale = 1f;

    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final Paint shadePaint = new Paint();
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint guidelinePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint cornerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    private int touchEdges;
    private float lastX;
    private float lastY;

    public CropImageView(Context context) {
        this(context, null);
    }

    public CropImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CropImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        float density = getResources().getDisplayMetrics().density;
        shadePaint.setColor(0xB0000000);
        borderPaint.setColor(0xAAFFFFFF);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(3 * density);
        guidelinePaint.setColor(0x88FFFFFF);
        guidelinePaint.setStrokeWidth(1);
        cornerPaint.setColor(Color.WHITE);
        cornerPaint.setStyle(Paint.Style.STROKE);
        cornerPaint.setStrokeWidth(5 * density);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        isMove = false;
        resetCropRect();
        requestLayout();
        invalidate();
    }

    /** Sets the first crop window's inset (0 = the whole image) and resets the window. */
    public void setCropPaddingRatio(float ratio) {
        cropPaddingRatio = ratio;
        resetCropRect();
        invalidate();
    }

    /**
     * Sets the aspect ratio the library keeps when its fixed-aspect-ratio mode is on; that mode
     * is never turned on here, so the window stays free.
     */
    public void setAspectRatio(int aspectRatioX, int aspectRatioY) {
        this.aspectRatioX = aspectRatioX;
        this.aspectRatioY = aspectRatioY;
    }

    public boolean getIsMove() {
        return isMove;
    }

    /** Rotates the image clockwise by degrees and resets the crop window. */
    public void rotateImage(int degrees) {
        if (bitmap == null) {
            return;
        }
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        resetCropRect();
        computeImageRect();
        invalidate();
    }

    /** The part of the image inside the crop window. */
    public Bitmap getCroppedImage() {
        if (bitmap == null) {
            return null;
        }
        int x = Math.max(0, Math.round(cropRect.left));
        int y = Math.max(0, Math.round(cropRect.top));
        int w = Math.min(bitmap.getWidth() - x, Math.round(cropRect.width()));
        int h = Math.min(bitmap.getHeight() - y, Math.round(cropRect.height()));
        return Bitmap.createBitmap(bitmap, x, y, Math.max(1, w), Math.max(1, h));
    }

    private void resetCropRect() {
        if (bitmap == null) {
            cropRect.setEmpty();
            return;
        }
        float dx = bitmap.getWidth() * cropPaddingRatio;
        float dy = bitmap.getHeight() * cropPaddingRatio;
        cropRect.set(dx, dy, bitmap.getWidth() - dx, bitmap.getHeight() - dy);
    }

    private void computeImageRect() {
        if (bitmap == null || getWidth() == 0 || getHeight() == 0) {
            imageRect.setEmpty();
            return;
        }
        float availW = getWidth() - getPaddingLeft() - getPaddingRight();
        float availH = getHeight() - getPaddingTop() - getPaddingBottom();
        scale = Math.min(availW / bitmap.getWidth(), availH / bitmap.getHeight());
        float w = bitmap.getWidth() * scale;
        float h = bitmap.getHeight() * scale;
        float left = getPaddingLeft() + (availW - w) / 2f;
        float top = getPaddingTop() + (availH - h) / 2f;
        imageRect.set(left, top, left + w, top + h);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        computeImageRect();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int w = bitmap != null ? bitmap.getWidth() : 0;
        int h = bitmap != null ? bitmap.getHeight() : 0;
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        computeImageRect();
        canvas.drawBitmap(bitmap, null, imageRect, bitmapPaint);
        RectF c = viewCropRect();
        canvas.drawRect(imageRect.left, imageRect.top, imageRect.right, c.top, shadePaint);
        canvas.drawRect(imageRect.left, c.bottom, imageRect.right, imageRect.bottom, shadePaint);
        canvas.drawRect(imageRect.left, c.top, c.left, c.bottom, shadePaint);
        canvas.drawRect(c.right, c.top, imageRect.right, c.bottom, shadePaint);
        if (touchEdges != 0) {
            for (int i = 1; i < 3; i++) {
                float x = c.left + c.width() * i / 3f;
                float y = c.top + c.height() * i / 3f;
                canvas.drawLine(x, c.top, x, c.bottom, guidelinePaint);
                canvas.drawLine(c.left, y, c.right, y, guidelinePaint);
            }
        }
        canvas.drawRect(c, borderPaint);
        float len = 20 * getResources().getDisplayMetrics().density;
        canvas.drawLine(c.left, c.top, c.left + len, c.top, cornerPaint);
        canvas.drawLine(c.left, c.top, c.left, c.top + len, cornerPaint);
        canvas.drawLine(c.right, c.top, c.right - len, c.top, cornerPaint);
        canvas.drawLine(c.right, c.top, c.right, c.top + len, cornerPaint);
        canvas.drawLine(c.left, c.bottom, c.left + len, c.bottom, cornerPaint);
        canvas.drawLine(c.left, c.bottom, c.left, c.bottom - len, cornerPaint);
        canvas.drawLine(c.right, c.bottom, c.right - len, c.bottom, cornerPaint);
        canvas.drawLine(c.right, c.bottom, c.right, c.bottom - len, cornerPaint);
    }

    private RectF viewCropRect() {
        return new RectF(imageRect.left + cropRect.left * scale, imageRect.top + cropRect.top * scale,
                imageRect.left + cropRect.right * scale, imageRect.top + cropRect.bottom * scale);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                computeImageRect();
                touchEdges = edgesAt(event.getX(), event.getY());
                lastX = event.getX();
                lastY = event.getY();
                if (touchEdges != 0) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                    invalidate();
                    return true;
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                if (touchEdges != 0 && scale > 0) {
                    float dx = (event.getX() - lastX) / scale;
                    float dy = (event.getY() - lastY) / scale;
                    lastX = event.getX();
                    lastY = event.getY();
                    if (dx != 0 || dy != 0) {
                        moveCropRect(dx, dy);
                        isMove = true;
                        invalidate();
                    }
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (touchEdges != 0) {
                    touchEdges = 0;
                    getParent().requestDisallowInterceptTouchEvent(false);
                    invalidate();
                    return true;
                }
                return false;
            default:
                return false;
        }
    }

    /** Which edges a touch at (x, y) grabs; all four when inside the window (a move). */
    private int edgesAt(float x, float y) {
        RectF c = viewCropRect();
        float slop = 24 * getResources().getDisplayMetrics().density;
        if (x < c.left - slop || x > c.right + slop || y < c.top - slop || y > c.bottom + slop) {
            return 0;
        }
        int edges = 0;
        if (Math.abs(x - c.left) <= slop) {
            edges |= EDGE_LEFT;
        } else if (Math.abs(x - c.right) <= slop) {
            edges |= EDGE_RIGHT;
        }
        if (Math.abs(y - c.top) <= slop) {
            edges |= EDGE_TOP;
        } else if (Math.abs(y - c.bottom) <= slop) {
            edges |= EDGE_BOTTOM;
        }
        if (edges == 0 && c.contains(x, y)) {
            edges = EDGE_LEFT | EDGE_TOP | EDGE_RIGHT | EDGE_BOTTOM;
        }
        return edges;
    }

    /** Moves the grabbed edges by (dx, dy) bitmap pixels, inside the image and not too small. */
    private void moveCropRect(float dx, float dy) {
        float bw = bitmap.getWidth();
        float bh = bitmap.getHeight();
        float min = Math.min(Math.min(bw, bh), 40 * getResources().getDisplayMetrics().density / scale);
        int all = EDGE_LEFT | EDGE_TOP | EDGE_RIGHT | EDGE_BOTTOM;
        if (touchEdges == all) {
            dx = Math.max(-cropRect.left, Math.min(bw - cropRect.right, dx));
            dy = Math.max(-cropRect.top, Math.min(bh - cropRect.bottom, dy));
            cropRect.offset(dx, dy);
            return;
        }
        if ((touchEdges & EDGE_LEFT) != 0) {
            cropRect.left = Math.max(0, Math.min(cropRect.right - min, cropRect.left + dx));
        }
        if ((touchEdges & EDGE_RIGHT) != 0) {
            cropRect.right = Math.min(bw, Math.max(cropRect.left + min, cropRect.right + dx));
        }
        if ((touchEdges & EDGE_TOP) != 0) {
            cropRect.top = Math.max(0, Math.min(cropRect.bottom - min, cropRect.top + dy));
        }
        if ((touchEdges & EDGE_BOTTOM) != 0) {
            cropRect.bottom = Math.min(bh, Math.max(cropRect.top + min, cropRect.bottom + dy));
        }
    }
}
