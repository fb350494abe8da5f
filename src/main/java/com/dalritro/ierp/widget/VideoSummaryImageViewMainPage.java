/*
 * Vertical cell built in code: a frame holding a centre-cropped ImageView with a subject TextView
 * over its bottom-right corner, then a one-line title. On every measure pass the frame's height is
 * reset from the offered width, so the cover keeps its shape in any column width. The setters fill
 * the texts. setImageUrl passes loading to the ImageLoader singleton, with
 * R.drawable.icon_video_no_video as the default image and memory caching on.
 */
package com.dalritro.ierp.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dskhekwds.dskjhewjd.R;

import unnamed.DisplayOptions;
import unnamed.ImageLoader;

/**
 * One video cell of the home page grid: the cover image (16:9 of the cell width) with the subject
 * line laid over its bottom, and the title under it.
 */
public class VideoSummaryImageViewMainPage extends LinearLayout {

    private FrameLayout imageLayout;
    private ImageView imageView;
    private TextView subjectText;
    private TextView titleText;

    public VideoSummaryImageViewMainPage(Context context) {
        super(context);
        init(context);
    }

    public VideoSummaryImageViewMainPage(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setOrientation(LinearLayout.VERTICAL);
        // 4dp in pixels, used for the subject's side padding and the title's top and bottom
        // padding.
        int padding = Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics()));

        imageLayout = new FrameLayout(context);
        imageView = new ImageView(context);
        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
        imageLayout.addView(imageView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        subjectText = new TextView(context);
        subjectText.setTextColor(Color.WHITE);
        subjectText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        // ARGB black at half alpha, so the subject text stays readable over any cover.
        subjectText.setBackgroundColor(0x80000000);
        subjectText.setPadding(padding, 0, padding, 0);
        // Bottom-right gravity places the subject over the cover's lower right corner.
        // WRAP_CONTENT keeps its dark band only as wide as the text.
        imageLayout.addView(subjectText, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT));
        // A height of 0 is only a starting value; onMeasure sets the real height before each
        // layout.
        addView(imageLayout, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0));

        titleText = new TextView(context);
        // One line ending in an ellipsis, so a long title can't grow the cell's height.
        titleText.setSingleLine(true);
        titleText.setEllipsize(TextUtils.TruncateAt.END);
        titleText.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        titleText.setPadding(0, padding, 0, padding);
        addView(titleText, new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // the cover keeps a 16:9 shape whatever width the cell gets
        imageLayout.getLayoutParams().height = MeasureSpec.getSize(widthMeasureSpec) * 9 / 16;
        // The height is set just before this call because super.onMeasure measures imageLayout
        // from its layout params. A width of 320 gives 180, and 321 also gives 180 because integer
        // division truncates; a width of 0 leaves the cover with no height.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    public void setTitleText(String title) {
        titleText.setText(title);
    }

    public void setSubjectText(String subject) {
        subjectText.setText(subject);
    }

    public void setImageUrl(String url) {
        DisplayOptions options = new DisplayOptions.Builder()
                .defaultImage(R.drawable.icon_video_no_video).cacheInMemory(true).build();
        // The image is always loaded into the same imageView of this cell.
        ImageLoader.getInstance().displayImage(url, imageView, options);
    }
}
