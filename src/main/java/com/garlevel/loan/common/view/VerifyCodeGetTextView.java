/*
 * Text view that, when clicked, disables itself and runs a 60-second countdown showing the seconds
 * left, then re-enables with its original label. One timer is built on the first click and reused
 * on later clicks. Detaching from the window cancels the timer so no ticks reach a removed view.
 */
package com.garlevel.loan.common.view;

import android.content.Context;
import android.os.CountDownTimer;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewCompat;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;
import android.view.View;

import com.garlevel.loan.common.R;
import com.garlevel.loan.common.aop.SingleClick;

/**
 * 获取手机验证码
 */
public class VerifyCodeGetTextView extends AppCompatTextView implements View.OnClickListener {
    public VerifyCodeGetTextView(Context context) {
        this(context, null);
    }

    public VerifyCodeGetTextView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VerifyCodeGetTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        setBackgroundColor(context.getResources().getColor(R.color.base_verify_code_get_selector));
        // The colour above is the selector's default; the tint follows the enabled state.
        ViewCompat.setBackgroundTintList(this, ContextCompat.getColorStateList(context, R.color.base_verify_code_get_selector));
        // Starts disabled, so no click is handled until another caller enables it.
        setEnabled(false);
        setOnClickListener(this);
    }

    @SingleClick
    @Override
    public void onClick(View v) {
        // The timer is created once and kept; later clicks restart the same timer from 60 seconds.
        if (timer == null) {
            // 60 second countdown, ticking once per second
            timer = new CountDownTimer(60000L, 1000L) {
                @Override
                public void onTick(long millisUntilFinished) {
                    // Shows whole seconds left, truncated: 59999 ms left shows 59.
                    setText(String.format(getContext().getString(R.string.base_text_button_get_check_code_again),
                            millisUntilFinished / 1000L));
                    setEnabled(false);
                }

                @Override
                public void onFinish() {
                    // Within this class, the view is re-enabled only here.
                    setEnabled(true);
                    setText(R.string.base_text_button_get_check_code);
                }
            };
        }
        timer.start();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (timer != null) {
            // Stops pending ticks so onFinish cannot re-enable a detached view.
            timer.cancel();
        }
    }

    private CountDownTimer timer;
}
