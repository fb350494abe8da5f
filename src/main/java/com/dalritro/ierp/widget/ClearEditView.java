/*
 * An EditText that shows a clear icon at its right end while it is focused and not empty; tapping
 * the icon empties the text. initView takes the icon from any right-hand compound drawable set in
 * the layout, or falls back to a default resource. It then registers the view as its own focus and
 * text listener, and those callbacks show or hide the icon. A static helper builds a horizontal
 * shake animation.
 */
package com.dalritro.ierp.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.CycleInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;

import com.dskhekwds.dskjhewjd.R;

public class ClearEditView extends EditText implements TextWatcher,
        View.OnFocusChangeListener {

    private Drawable clearIcon;
    /**
     * Mirrors the focus state so onTextChanged changes the icon only while the field is focused.
     */
    private boolean hasFocus;

    //Constructor
    public ClearEditView(Context context) {
        this(context, null);
    }

    public ClearEditView(Context context, AttributeSet attrs) {
        this(context, attrs, android.R.attr.editTextStyle);
    }

    public ClearEditView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();

    }

    private void initView() {
        // Compound drawables are ordered left, top, right, bottom, so index 2 is the right-hand
        // one.
        clearIcon = getCompoundDrawables()[2];
        if (clearIcon == null) {
            clearIcon = getResources().getDrawable(R.drawable.ic_input_delete);
        }
        // Bounds must be set by hand because setCompoundDrawables uses the drawable's own bounds
        // rather than its intrinsic size.
        clearIcon.setBounds(0, 0, clearIcon.getIntrinsicWidth(), clearIcon.getIntrinsicHeight());
        setClearIconVisible(false);
        this.setOnFocusChangeListener(this);
        this.addTextChangedListener(this);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            if (getCompoundDrawables()[2] != null) {
                // The hit area runs from the start of the right padding to the inner edge of the
                // plain padding. Example: width 300, total right padding 50 and plain padding 10
                // make x between 250 and 290 a tap on the icon.
                boolean touchable = event.getX() > (getWidth() - getTotalPaddingRight()) && (event.getX() < ((getWidth() - getPaddingRight())));

                if (touchable) {
                    // Emptying the text triggers onTextChanged, which hides the icon while
                    // focused; the event still goes to the EditText afterwards.
                    this.setText("");
                }
            }
        }

        return super.onTouchEvent(event);
    }

    @Override
    public void onFocusChange(View v, boolean isfocused) {
        this.hasFocus = isfocused;
        if (isfocused) {
            setClearIconVisible(getText().length() > 0);
        } else {
            setClearIconVisible(false);
        }

    }

    protected void setClearIconVisible(boolean visible) {
        Drawable right = visible ? clearIcon : null;
        // The other three compound drawables are passed back unchanged, so only the right-hand one
        // is replaced.
        setCompoundDrawables(getCompoundDrawables()[0],
                getCompoundDrawables()[1],
                right, getCompoundDrawables()[3]);
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before,
                              int count) {
        if (hasFocus) {
            setClearIconVisible(s.length() > 0);
        }

    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count,
                                  int after) {
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    public void setShakeAnimation() {
        setAnimation(createShakeAnimation(5));
    }

    public static Animation createShakeAnimation(int number) {
        // The view moves up to 10 px right. CycleInterpolator repeats the motion number times over
        // 1000 ms, and setShakeAnimation uses 5.
        Animation translateAnimation = new TranslateAnimation(0, 10, 0, 0);
        translateAnimation.setInterpolator(new CycleInterpolator(number));
        translateAnimation.setDuration(1000);
        return translateAnimation;
    }

}
