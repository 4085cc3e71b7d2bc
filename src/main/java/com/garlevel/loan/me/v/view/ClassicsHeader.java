/*
 * Pull-to-refresh header for SmartRefreshLayout, laid out as a centred row of spinner, arrow, 20dp
 * spacer and white status text. onStateChanged swaps the arrow and spinner and sets the prompt for
 * each drag state. onStartAnimator starts the spinner. onFinish stops it and shows the success or
 * failure text, keeping the header open for 500 ms. Colour, drag and layout hooks from the
 * interface are left empty.
 */
package com.garlevel.loan.me.v.view;

import android.content.Context;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Space;
import android.widget.TextView;

import com.scwang.smart.refresh.layout.constant.RefreshState;

import com.scwang.smart.refresh.layout.api.RefreshHeader;
import com.scwang.smart.refresh.layout.api.RefreshKernel;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.SpinnerStyle;
import com.scwang.smart.refresh.classics.ArrowDrawable;
import com.scwang.smart.drawable.ProgressDrawable;
import com.scwang.smart.refresh.layout.util.SmartUtil;

/**
 * <p>
 * Description: 经典头布局
 */

public class ClassicsHeader extends LinearLayout implements RefreshHeader {

    private TextView titleText;
    private ImageView loadingView;
    private ProgressDrawable loadingDrawable;
    private ImageView arrowView;

    public ClassicsHeader(Context context) {
        this(context, null);
    }

    public ClassicsHeader(Context context, AttributeSet attrs) {
        super(context, attrs, 0);
        // Keeps the header at least 60dp tall even when its content is shorter.
        setMinimumHeight(SmartUtil.dp2px(60));
        setGravity(Gravity.CENTER);
        titleText = new TextView(context);
        // White text, so the header relies on a dark background behind it.
        titleText.setTextColor(Color.parseColor("#ffffffff"));
        loadingDrawable = new ProgressDrawable();
        arrowView = new ImageView(context);
        loadingView = new ImageView(context);
        loadingView.setImageDrawable(loadingDrawable);
        arrowView.setImageDrawable(new ArrowDrawable());
        // Spinner and arrow share the same slot size; state changes toggle visibility so normally
        // only one is shown. Both start visible until the first state change.
        addView(loadingView, SmartUtil.dp2px(20), SmartUtil.dp2px(20));
        addView(arrowView, SmartUtil.dp2px(20), SmartUtil.dp2px(20));
        addView(new Space(context), SmartUtil.dp2px(20), SmartUtil.dp2px(20));
        addView(titleText, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
    }

    @NonNull
    @Override
    public View getView() {
        return this;
    }

    @Override
    public boolean isSupportHorizontalDrag() {
        return false;
    }

    @Override
    public void setPrimaryColors(int... colors) {

    }

    @Override
    public void onInitialized(@NonNull RefreshKernel layout, int height, int extendHeight) {

    }


    @NonNull
    @Override
    public SpinnerStyle getSpinnerStyle() {
        // Scale style from the library, applied to the header as it is pulled.
        return SpinnerStyle.Scale;
    }

    @Override
    public void onMoving(boolean isDragging, float percent, int offset, int height, int extendHeight) {

    }

    @Override
    public void onReleased(@NonNull RefreshLayout refreshLayout, int height, int extendHeight) {

    }

    @Override
    public void onStartAnimator(@NonNull RefreshLayout refreshLayout, int height, int extendHeight) {
        // Spinner runs from here until onFinish stops it.
        loadingDrawable.start();
    }

    @Override
    public void onHorizontalDrag(float v, int offset, int height) {

    }

    @Override
    public int onFinish(@NonNull RefreshLayout refreshLayout, boolean success) {
        loadingDrawable.stop();
        // The arrow is already GONE from the Refreshing state, so after finishing only the result
        // text remains.
        loadingView.setVisibility(GONE);
        if (success) {
           titleText.setText("刷新完成");
        } else {
            titleText.setText("刷新失败");
        }

        // Library contract: delay in ms before the header closes, which keeps the result text
        // visible.
        return 500;
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // States not listed here leave the views as they were. None and PullDownToRefresh rotate
        // the arrow back to 0, so a drag pulled back below the threshold or a new pull starts with
        // it unflipped.
        switch (newState){
            case None:
            case PullDownToRefresh:
                titleText.setText("下拉开始刷新");
                arrowView.setVisibility(VISIBLE);
                loadingView.setVisibility(GONE);
                arrowView.animate().rotation(0);
                break;
            case Refreshing:
                titleText.setText("正在刷新");
                loadingView.setVisibility(VISIBLE);
                arrowView.setVisibility(GONE);
                break;
            case ReleaseToRefresh:
                titleText.setText("释放立即刷新");
                // Flips the arrow to show that releasing now starts the refresh.
                arrowView.animate().rotation(180);
                break;
        }

    }
}
