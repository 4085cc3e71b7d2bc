/*
 * A white title bar built entirely in code: a back area (tinted arrow and optional text) on the
 * left, a title centered horizontally, and a row of text buttons on the right. All three children
 * are pinned to the top with a fixed 44dp height, so any extra top padding added to the bar sits
 * above them. By default the back area calls onBackPressed on the Activity found by unwrapping the
 * view's context. Callers reach the back area through four getters that all return the same view,
 * and they change the right side through the set methods, which replace its contents, or the add
 * methods, which append to them.
 */
package com.garlevel.loan.common.view;

import android.app.Activity;
import android.content.Context;
import android.content.ContextWrapper;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.support.v7.content.res.AppCompatResources;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import unnamed.DimenUtils;

/**
 * 通用标题栏：左侧返回（图标 + 可选文字），居中标题，右侧若干文字按钮。
 * 返回默认交给所在 Activity 的 onBackPressed，页面可以给 getBackView() 设置自己的点击事件。
 */
public class CommonTitleBar extends RelativeLayout {

    /**
     * Used for the back arrow tint, the left text, the title and the right buttons unless a caller
     * changes them.
     */
    private static final int DEFAULT_TEXT_COLOR = Color.parseColor("#ff333333");

    private LinearLayout backView;
    private ImageView backImage;
    private TextView leftText;
    private TextView titleText;
    private LinearLayout rightLayout;

    public CommonTitleBar(Context context) {
        this(context, null);
    }

    public CommonTitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonTitleBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Keeps the bar at least as tall as its 44dp content row.
        setMinimumHeight(DimenUtils.dpToPx(getContext(), 44));
        // A background set from XML is applied by the super constructor and is kept; only a bar
        // with no background gets white.
        if (getBackground() == null) {
            setBackgroundColor(Color.WHITE);
        }
        int padding = DimenUtils.dpToPx(getContext(), 12);

        backView = new LinearLayout(getContext());
        backView.setOrientation(LinearLayout.HORIZONTAL);
        backView.setGravity(Gravity.CENTER_VERTICAL);
        backView.setPadding(padding, 0, padding, 0);
        backImage = new ImageView(getContext());
        Drawable arrow = AppCompatResources.getDrawable(getContext(),
                android.support.v7.appcompat.R.drawable.abc_ic_ab_back_material);
        if (arrow != null) {
            arrow = arrow.mutate();
            arrow.setColorFilter(DEFAULT_TEXT_COLOR, PorterDuff.Mode.SRC_IN);
        }
        // If the arrow resource cannot be loaded this passes null and the image shows nothing.
        backImage.setImageDrawable(arrow);
        int iconSize = DimenUtils.dpToPx(getContext(), 24);
        backView.addView(backImage, new LinearLayout.LayoutParams(iconSize, iconSize));
        // The left text stays hidden until setLeftText receives a non-empty string.
        leftText = createText(15, DEFAULT_TEXT_COLOR);
        leftText.setVisibility(GONE);
        backView.addView(leftText);
        // If no Activity is found in the context chain the click does nothing. A listener set
        // later through getBackView replaces this one.
        backView.setOnClickListener(v -> {
            Activity activity = findActivity(getContext());
            if (activity != null) {
                activity.onBackPressed();
            }
        });
        // The children keep to the bar's 44dp below its top padding (the status bar, see ImmersionBar.titleBar).
        int barHeight = DimenUtils.dpToPx(getContext(), 44);
        LayoutParams backParams = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        backParams.addRule(ALIGN_PARENT_LEFT);
        backParams.addRule(ALIGN_PARENT_TOP);
        addView(backView, backParams);

        titleText = createText(18, DEFAULT_TEXT_COLOR);
        // With at most 220dp and end ellipsis, a long title is cut off with an ellipsis instead of
        // wrapping.
        titleText.setMaxWidth(DimenUtils.dpToPx(getContext(), 220));
        LayoutParams titleParams = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        titleParams.addRule(CENTER_HORIZONTAL);
        titleParams.addRule(ALIGN_PARENT_TOP);
        addView(titleText, titleParams);

        rightLayout = new LinearLayout(getContext());
        rightLayout.setOrientation(LinearLayout.HORIZONTAL);
        rightLayout.setGravity(Gravity.CENTER_VERTICAL);
        // This 4dp plus each button's own 12dp of side padding leaves 16dp between the last button
        // and the right edge.
        rightLayout.setPadding(0, 0, DimenUtils.dpToPx(getContext(), 4), 0);
        LayoutParams rightParams = new LayoutParams(LayoutParams.WRAP_CONTENT, barHeight);
        rightParams.addRule(ALIGN_PARENT_RIGHT);
        rightParams.addRule(ALIGN_PARENT_TOP);
        addView(rightLayout, rightParams);
    }

    /**
     * Every text built here is single-line, centered and ends in an ellipsis when it does not fit.
     */
    private TextView createText(int sp, int color) {
        TextView textView = new TextView(getContext());
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, sp);
        textView.setTextColor(color);
        textView.setGravity(Gravity.CENTER);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        return textView;
    }

    private static Activity findActivity(Context context) {
        // Activity is itself a ContextWrapper, so the check runs inside the loop. A chain that
        // ends in a context that is not a wrapper yields null.
        while (context instanceof ContextWrapper) {
            if (context instanceof Activity) {
                return (Activity) context;
            }
            context = ((ContextWrapper) context).getBaseContext();
        }
        return null;
    }

    // ---------------- 左侧返回 ----------------

    public View getBackView() {
        // getBackButton, getLeftView and getLeftBackView return this same view.
        return backView;
    }

    public View getBackButton() {
        return backView;
    }

    public View getLeftView() {
        return backView;
    }

    public View getLeftBackView() {
        return backView;
    }

    public void setLeftBackImage(int resId) {
        // The new image replaces the tinted arrow and is shown without the default color filter.
        backImage.setImageResource(resId);
    }

    public void setLeftText(String text) {
        leftText.setText(text);
        // A null or empty text hides the label again, so the arrow alone remains.
        leftText.setVisibility(TextUtils.isEmpty(text) ? GONE : VISIBLE);
    }

    // ---------------- 标题 ----------------

    public void setTitle(String title) {
        titleText.setText(title);
    }

    public void setTitleColor(int color) {
        titleText.setTextColor(color);
    }

    // ---------------- 右侧文字 ----------------

    /**
     * 替换右侧内容为一个文字按钮
     */
    public TextView setRightText(String text) {
        // Removes every earlier button, including those added through addRightText, before adding
        // the new one.
        rightLayout.removeAllViews();
        return addRightText(text);
    }

    public TextView setRightTextWithColor(String text, String color) {
        rightLayout.removeAllViews();
        return addRightTextWithColor(text, color);
    }

    public TextView setRightButton(String text, String color) {
        // Another name for setRightTextWithColor.
        return setRightTextWithColor(text, color);
    }

    /**
     * 在右侧追加一个文字按钮
     */
    public TextView addRightText(String text) {
        TextView textView = createText(15, DEFAULT_TEXT_COLOR);
        textView.setText(text);
        int padding = DimenUtils.dpToPx(getContext(), 12);
        textView.setPadding(padding, 0, padding, 0);
        // MATCH_PARENT height makes the button fill the 44dp row, so its whole height is tappable.
        rightLayout.addView(textView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));
        return textView;
    }

    public TextView addRightTextWithColor(String text, String color) {
        TextView textView = addRightText(text);
        // The color string goes through Color.parseColor, which throws IllegalArgumentException
        // for a string it cannot parse.
        textView.setTextColor(Color.parseColor(color));
        return textView;
    }

    public void showRightView() {
        // Visibility changes keep the buttons; hideRightView followed by showRightView restores
        // them as they were.
        rightLayout.setVisibility(VISIBLE);
    }

    public void hideRightView() {
        rightLayout.setVisibility(GONE);
    }
}
