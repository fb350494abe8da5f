// Stand-in for SimpleRatingBar (com.iarcuschin:simpleratingbar 0.1.x), not served by any
// registry: a view drawing a row of stars filled up to the rating, with the calls the app makes.
package com.iarcuschin.simpleratingbar;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Reads the library's attributes srb_numberOfStars, srb_rating, srb_stepSize, srb_isIndicator,
 * srb_starSize, srb_fillColor and srb_borderColor when the app's resources declare them.
 * When not an indicator, a touch sets the rating from its position, in steps of stepSize.
 */
public class SimpleRatingBar extends View {

    private int numberOfStars = 5;
    private float rating;
    private float stepSize = 0.1f;
    private boolean isIndicator;
    private float starSize;
    // the star size drawn: starSize, or less where the view's size is smaller
    private float drawSize;
    private int fillColor = Color.parseColor("#FFCC00");
    private int borderColor = Color.parseColor("#FFCC00");

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint borderPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path starPath = new Path();

    public SimpleRatingBar(Context context) {
        this(context, null);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SimpleRatingBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        starSize = 24 * getResources().getDisplayMetrics().density;
        if (attrs != null) {
            TypedArray a;
            if ((a = attr(context, attrs, "srb_numberOfStars")) != null) {
                numberOfStars = Math.max(1, a.getInt(0, numberOfStars));
                a.recycle();
            }
            if ((a = attr(context, attrs, "srb_stepSize")) != null) {
                stepSize = a.getFloat(0, stepSize);
                a.recycle();
            }
            if ((a = attr(context, attrs, "srb_isIndicator")) != null) {
                isIndicator = a.getBoolean(0, false);
                a.recycle();
            }
            if ((a = attr(context, attrs, "srb_starSize")) != null) {
                starSize = a.getDimension(0, starSize);
                a.recycle();
            }
            if ((a = attr(context, attrs, "srb_fillColor")) != null) {
                fillColor = a.getColor(0, fillColor);
                a.recycle();
            }
            if ((a = attr(context, attrs, "srb_borderColor")) != null) {
                borderColor = a.getColor(0, borderColor);
                a.recycle();
            }
            if ((a = attr(context, attrs, "srb_rating")) != null) {
                rating = normalize(a.getFloat(0, 0f));
                a.recycle();
            }
        }
        fillPaint.setStyle(Paint.Style.FILL);
        borderPaint.setStyle(Paint.Style.STROKE);
        borderPaint.setStrokeWidth(Math.max(1f, starSize / 15f));
    }

    /** The attribute's value when the app declares it and the layout sets it, else null. */
    private static TypedArray attr(Context context, AttributeSet attrs, String name) {
        int id = context.getResources().getIdentifier(name, "attr", context.getPackageName());
        if (id == 0) {
            return null;
        }
        TypedArray a = context.obtainStyledAttributes(attrs, new int[] { id });
        if (!a.hasValue(0)) {
            a.recycle();
            return null;
        }
        return a;
    }

    public float getRating() {
        return rating;
    }

    /**
     * No rating-change listener exists in this stub, so nothing is told of the change.
     */
    public void setRating(float rating) {
        this.rating = normalize(rating);
        invalidate();
    }

    private float normalize(float value) {
        if (value < 0) {
            return 0;
        }
        return value > numberOfStars ? numberOfStars : value;
    }

    private float gap() {
        return drawSize / 5f;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // No attribute sets the gap between stars here: it is always a fifth of the star size.
        int w = (int) Math.ceil(numberOfStars * starSize + (numberOfStars - 1) * starSize / 5f) + getPaddingLeft() + getPaddingRight();
        int h = (int) Math.ceil(starSize) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        float fitWidth = (w - getPaddingLeft() - getPaddingRight())
                / (numberOfStars + (numberOfStars - 1) / 5f);
        float fitHeight = h - getPaddingTop() - getPaddingBottom();
        drawSize = Math.max(0f, Math.min(starSize, Math.min(fitWidth, fitHeight)));
        borderPaint.setStrokeWidth(Math.max(1f, drawSize / 15f));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        fillPaint.setColor(fillColor);
        borderPaint.setColor(borderColor);
        float top = getPaddingTop();
        for (int i = 0; i < numberOfStars; i++) {
            float left = getPaddingLeft() + i * (drawSize + gap());
            buildStar(left, top);
            float fill = Math.max(0f, Math.min(1f, rating - i));
            if (fill > 0) {
                canvas.save();
                canvas.clipRect(left, top, left + drawSize * fill, top + drawSize);
                canvas.drawPath(starPath, fillPaint);
                canvas.restore();
            }
            canvas.drawPath(starPath, borderPaint);
        }
    }

    private void buildStar(float left, float top) {
        starPath.reset();
        float cx = left + drawSize / 2f;
        float cy = top + drawSize / 2f;
        float outer = drawSize / 2f - borderPaint.getStrokeWidth() / 2f;
        float inner = outer * 0.4f;
        for (int k = 0; k < 10; k++) {
            double angle = Math.PI / 5 * k - Math.PI / 2;
            float r = k % 2 == 0 ? outer : inner;
            float x = cx + (float) (r * Math.cos(angle));
            float y = cy + (float) (r * Math.sin(angle)) + outer * 0.1f;
            if (k == 0) {
                starPath.moveTo(x, y);
            } else {
                starPath.lineTo(x, y);
            }
        }
        starPath.close();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (isIndicator || !isEnabled()) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // Touch maps position to rating by this stub's own rule, with no listener called
                // and no user-change flag kept.
                float x = event.getX() - getPaddingLeft();
                float value = x / (drawSize + gap());
                int whole = (int) value;
                float part = Math.min(1f, (value - whole) * (drawSize + gap()) / drawSize);
                float raw = whole + part;
                float step = stepSize > 0 ? stepSize : 0.1f;
                setRating((float) Math.ceil(raw / step - 0.0001f) * step);
                if (event.getAction() == MotionEvent.ACTION_UP) {
                    performClick();
                }
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }
}
