/*
 * A single-select tag group: setLabels builds a TextView for each string, and the layout puts them
 * left to right, wrapping to a new line when the next one does not fit. onMeasure and onLayout use
 * the same wrap rule and the same 10dp spacing, so the measured height matches the lines that are
 * laid out. setSelects restyles every label as selected or not; setLabels selects the first one,
 * and tapping a label selects only that one before the listener is told.
 */
package com.garlevel.loan.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import unnamed.DimenUtils;

/**
 * 标签流式布局：标签从左到右排列，一行放不下时换行。单选，设置标签后默认选中第一个，
 * 点击某个标签即选中它并回调监听者（data 为标签文字）。
 */
public class LabelsView extends ViewGroup {

    private static final int COLOR_SELECTED = Color.parseColor("#ff304fba");
    private static final int COLOR_NORMAL_TEXT = Color.parseColor("#ff666666");
    private static final int COLOR_NORMAL_BORDER = Color.parseColor("#ffdddddd");

    /**
     * Gap between labels on one line, and in verticalSpace the gap between lines; both are fixed
     * at 10dp.
     */
    private final int horizontalSpace;
    private final int verticalSpace;
    private OnLabelClickListener onLabelClickListener;

    public LabelsView(Context context) {
        this(context, null);
    }

    public LabelsView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public LabelsView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        horizontalSpace = DimenUtils.dpToPx(context, 10);
        verticalSpace = DimenUtils.dpToPx(context, 10);
    }

    public void setLabels(List<String> labels) {
        // Old labels are always removed first, so a null list leaves the view empty.
        removeAllViews();
        if (labels == null) {
            return;
        }
        int paddingH = DimenUtils.dpToPx(getContext(), 16);
        int paddingV = DimenUtils.dpToPx(getContext(), 6);
        for (int i = 0; i < labels.size(); i++) {
            final String data = labels.get(i);
            final int position = i;
            final TextView label = new TextView(getContext());
            label.setText(data);
            // The label's text is also stored as its tag.
            label.setTag(data);
            label.setGravity(Gravity.CENTER);
            label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
            label.setPadding(paddingH, paddingV, paddingH, paddingV);
            // The tapped label is selected before the listener runs, so the listener sees the new
            // selection.
            label.setOnClickListener(v -> {
                setSelects(position);
                if (onLabelClickListener != null) {
                    onLabelClickListener.onLabelClick(label, data, position);
                }
            });
            addView(label, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
        }
        if (getChildCount() > 0) {
            // With at least one label, the first one always starts selected.
            setSelects(0);
        }
    }

    /**
     * 选中给定位置的标签，其余取消选中
     */
    public void setSelects(int... positions) {
        for (int i = 0; i < getChildCount(); i++) {
            boolean selected = false;
            // A null array or no arguments leaves every label unselected; positions outside 0 to
            // getChildCount()-1 match nothing and are ignored.
            if (positions != null) {
                for (int position : positions) {
                    if (position == i) {
                        selected = true;
                        break;
                    }
                }
            }
            TextView label = (TextView) getChildAt(i);
            label.setSelected(selected);
            // A new background is built each call, since the fill and border color depend on the
            // selected state.
            GradientDrawable background = new GradientDrawable();
            background.setCornerRadius(DimenUtils.dpToPx(getContext(), 4));
            background.setColor(selected ? Color.parseColor("#1a304fba") : Color.WHITE);
            background.setStroke(DimenUtils.dpToPx(getContext(), 1), selected ? COLOR_SELECTED : COLOR_NORMAL_BORDER);
            label.setBackground(background);
            label.setTextColor(selected ? COLOR_SELECTED : COLOR_NORMAL_TEXT);
        }
    }

    public void setOnLabelClickListener(OnLabelClickListener onLabelClickListener) {
        this.onLabelClickListener = onLabelClickListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        // Under UNSPECIFIED no width limit applies, so every label stays on one line.
        int maxLineWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
                : widthSize - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int totalHeight = 0;
        int usedWidth = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            measureChild(child, widthMeasureSpec, heightMeasureSpec);
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // The lineWidth > 0 check puts a label wider than the limit alone on its line rather
            // than leaving an empty line. E.g. a 300px limit, 20px spacing and labels 100 wide:
            // 100, then 220, then 340 would exceed 300, so the third label starts a second line.
            if (lineWidth > 0 && lineWidth + horizontalSpace + childWidth > maxLineWidth) {
                // 换行
                totalHeight += lineHeight + verticalSpace;
                usedWidth = Math.max(usedWidth, lineWidth);
                lineWidth = childWidth;
                lineHeight = childHeight;
            } else {
                lineWidth += (lineWidth > 0 ? horizontalSpace : 0) + childWidth;
                lineHeight = Math.max(lineHeight, childHeight);
            }
        }
        // The last line is added here, since only finished lines were added inside the loop; with
        // two 40px lines and 20px spacing the total is 100.
        totalHeight += lineHeight;
        usedWidth = Math.max(usedWidth, lineWidth);
        // EXACTLY keeps the given width; otherwise resolveSize uses the widest line plus padding,
        // capped by an AT_MOST limit.
        int width = widthMode == MeasureSpec.EXACTLY ? widthSize
                : resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
        int height = resolveSize(totalHeight + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        // The right limit is relative to this view, matching the width onMeasure wrapped against.
        int maxRight = r - l - getPaddingRight();
        int x = getPaddingLeft();
        int y = getPaddingTop();
        int lineHeight = 0;
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (child.getVisibility() == GONE) {
                continue;
            }
            int childWidth = child.getMeasuredWidth();
            int childHeight = child.getMeasuredHeight();
            // x already includes the spacing after the previous label, so this matches the wrap
            // test in onMeasure: in the example above the third label would start at 240 and end
            // at 340, past 300, and moves down.
            if (x > getPaddingLeft() && x + childWidth > maxRight) {
                x = getPaddingLeft();
                y += lineHeight + verticalSpace;
                lineHeight = 0;
            }
            child.layout(x, y, x + childWidth, y + childHeight);
            x += childWidth + horizontalSpace;
            lineHeight = Math.max(lineHeight, childHeight);
        }
    }

    public interface OnLabelClickListener {
        /**
         * data holds the label's String text, typed as Object.
         */
        void onLabelClick(TextView label, Object data, int position);
    }
}
