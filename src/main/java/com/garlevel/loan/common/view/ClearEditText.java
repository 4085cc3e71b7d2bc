/*
 * An EditText that shows a tinted clear icon in its right compound-drawable slot while it has
 * focus and holds text. Tapping inside that icon's area empties the field. The constructors build
 * the icon in init, and onTextChanged and onFocusChanged recompute its visibility through
 * updateClearDrawable. setClearDrawableVisible changes only the right slot, so drawables set on
 * the other three sides stay in place.
 */
package com.garlevel.loan.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.support.v7.widget.AppCompatEditText;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 带清除图标的输入框：有焦点且有内容时在右侧显示清除图标，点击图标清空内容。
 */
public class ClearEditText extends AppCompatEditText {

    /**
     * Built once in init; it stays null if the resource cannot be loaded, and the view then
     * behaves as a plain EditText.
     */
    private Drawable clearDrawable;

    public ClearEditText(Context context) {
        super(context);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ClearEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        clearDrawable = AppCompatResources.getDrawable(getContext(),
                android.support.v7.appcompat.R.drawable.abc_ic_clear_material);
        if (clearDrawable != null) {
            // mutate gives this view its own drawable state, so the color filter does not tint
            // other users of the same resource.
            clearDrawable = clearDrawable.mutate();
            clearDrawable.setColorFilter(Color.parseColor("#ffbbbbbb"), PorterDuff.Mode.SRC_IN);
            // The icon scales with the text, e.g. a 40px text size gives a 48px square.
            // setCompoundDrawables uses these bounds as they are, so without them the icon would
            // not show.
            int size = (int) (getTextSize() * 1.2f);
            clearDrawable.setBounds(0, 0, size, size);
        }
        // A newly built view has no focus, so the icon starts hidden.
        updateClearDrawable();
    }

    private void updateClearDrawable() {
        setClearDrawableVisible(hasFocus() && !TextUtils.isEmpty(getText()));
    }

    /**
     * 显示或隐藏右侧清除图标，其它位置的图标保持不变
     */
    public void setClearDrawableVisible(boolean visible) {
        Drawable[] drawables = getCompoundDrawables();
        // The array order is left, top, right, bottom; indexes 0, 1 and 3 are passed back
        // unchanged.
        setCompoundDrawables(drawables[0], drawables[1], visible ? clearDrawable : null, drawables[3]);
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int lengthBefore, int lengthAfter) {
        super.onTextChanged(text, start, lengthBefore, lengthAfter);
        // 父类构造期间也会回调，此时图标尚未创建
        if (clearDrawable != null) {
            // Emptying the text, including the setText("") in onTouchEvent, hides the icon through
            // this call.
            updateClearDrawable();
        }
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        updateClearDrawable();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_UP) {
            Drawable right = getCompoundDrawables()[2];
            // The tap counts only if the icon is showing and x lies in the icon's strip, e.g.
            // width 500, total right padding 80 and plain right padding 20 accept x from 420 to
            // 480.
            if (right != null && right == clearDrawable
                    && event.getX() >= getWidth() - getTotalPaddingRight()
                    && event.getX() <= getWidth() - getPaddingRight()) {
                setText("");
                // Consuming the event keeps the base class from also moving the cursor or opening
                // the keyboard for this tap.
                return true;
            }
        }
        return super.onTouchEvent(event);
    }
}
