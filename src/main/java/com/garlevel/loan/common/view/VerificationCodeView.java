/*
 * Six-digit code entry shown as six boxes with one digit each. A transparent, cursorless numeric
 * EditText is stacked over the boxes and takes the typing; its TextWatcher copies the text into
 * the boxes and highlights the next box to fill. The listener hears every change through
 * onTextChange, and onComplete follows whenever the text reaches six digits.
 */
package com.garlevel.loan.common.view;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import unnamed.DimenUtils;

/**
 * 短信验证码输入：一排单个数字的格子，由覆盖其上的透明输入框驱动。
 * 每次内容变化回调 onTextChange，填满所有格子时回调 onComplete。
 */
public class VerificationCodeView extends FrameLayout {

    /** 验证码位数 */
    private static final int CODE_LENGTH = 6;
    /**
     * Border of boxes that are not next to be filled; COLOR_FOCUS marks the next one.
     */
    private static final int COLOR_NORMAL = Color.parseColor("#ffdddddd");
    private static final int COLOR_FOCUS = Color.parseColor("#ff304fba");

    /**
     * Created in init and later only updated, never replaced.
     */
    private final TextView[] boxes = new TextView[CODE_LENGTH];
    private EditText input;
    private OnCodeFinishListener onCodeFinishListener;

    public VerificationCodeView(Context context) {
        this(context, null);
    }

    public VerificationCodeView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerificationCodeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        LinearLayout boxLayout = new LinearLayout(getContext());
        boxLayout.setOrientation(LinearLayout.HORIZONTAL);
        int boxHeight = DimenUtils.dpToPx(getContext(), 48);
        int margin = DimenUtils.dpToPx(getContext(), 5);
        for (int i = 0; i < CODE_LENGTH; i++) {
            TextView box = new TextView(getContext());
            box.setGravity(Gravity.CENTER);
            box.setTextSize(TypedValue.COMPLEX_UNIT_SP, 22);
            box.setTextColor(Color.parseColor("#ff333333"));
            // Zero width with weight 1 gives the six boxes equal widths across the row.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, boxHeight, 1);
            params.leftMargin = margin;
            params.rightMargin = margin;
            boxLayout.addView(box, params);
            boxes[i] = box;
        }
        addView(boxLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

        // Kept invisible (transparent text, no background, no cursor) so only the boxes show what
        // was typed.
        input = new EditText(getContext());
        input.setBackground(null);
        input.setTextColor(Color.TRANSPARENT);
        input.setCursorVisible(false);
        input.setInputType(InputType.TYPE_CLASS_NUMBER);
        // The length filter stops input at CODE_LENGTH characters, so the boxes never receive more
        // digits than they have room for.
        input.setFilters(new InputFilter[]{new InputFilter.LengthFilter(CODE_LENGTH)});
        // Turning off long click also removes the long-press text selection menu.
        input.setLongClickable(false);
        input.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String code = s.toString();
                updateBoxes(code);
                if (onCodeFinishListener != null) {
                    onCodeFinishListener.onTextChange(VerificationCodeView.this, code);
                    // This also runs again when the last digit is deleted and typed again, so
                    // onComplete can fire more than once.
                    if (code.length() == CODE_LENGTH) {
                        onCodeFinishListener.onComplete(VerificationCodeView.this, code);
                    }
                }
            }
        });
        // Added after the box row, so in the FrameLayout it lies on top and takes the taps; its
        // height matches the boxes.
        addView(input, new LayoutParams(LayoutParams.MATCH_PARENT, boxHeight));
        // With empty text the first box gets the highlight.
        updateBoxes("");
    }

    private void updateBoxes(String code) {
        for (int i = 0; i < CODE_LENGTH; i++) {
            boxes[i].setText(i < code.length() ? String.valueOf(code.charAt(i)) : "");
            GradientDrawable border = new GradientDrawable();
            border.setColor(Color.WHITE);
            border.setCornerRadius(DimenUtils.dpToPx(getContext(), 4));
            // 下一个待输入的格子高亮
            boolean current = i == Math.min(code.length(), CODE_LENGTH - 1);
            border.setStroke(DimenUtils.dpToPx(getContext(), 1), current ? COLOR_FOCUS : COLOR_NORMAL);
            boxes[i].setBackground(border);
        }
    }

    public void setOnCodeFinishListener(OnCodeFinishListener onCodeFinishListener) {
        // Only one listener is held; a later call replaces it.
        this.onCodeFinishListener = onCodeFinishListener;
    }

    public interface OnCodeFinishListener {
        /** 内容变化 */
        void onTextChange(View view, String content);

        /** 所有格子都已填满 */
        void onComplete(View view, String content);
    }
}
