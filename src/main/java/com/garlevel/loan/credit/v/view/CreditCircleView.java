package com.garlevel.loan.credit.v.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import unnamed.DimenUtils;

/**
 * 额度圆环：浅色底环上，从正上方顺时针画出 angle 度的额度弧。
 */
public class CreditCircleView extends View {

    private final Paint trackPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint arcPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private float angle = 0;

    public CreditCircleView(Context context) {
        this(context, null);
    }

    public CreditCircleView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CreditCircleView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        float strokeWidth = DimenUtils.dpToPx(context, 10);
        trackPaint.setStyle(Paint.Style.STROKE);
        trackPaint.setStrokeWidth(strokeWidth);
        trackPaint.setColor(Color.parseColor("#ffe8ecf7"));
        arcPaint.setStyle(Paint.Style.STROKE);
        arcPaint.setStrokeWidth(strokeWidth);
        arcPaint.setStrokeCap(Paint.Cap.ROUND);
        arcPaint.setColor(Color.parseColor("#ff304fba"));
    }

    /**
     * 额度弧的角度，360 及以上为整圆
     */
    public void setAngle(float angle) {
        this.angle = angle;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float half = arcPaint.getStrokeWidth() / 2f;
        float size = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
        float left = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - size) / 2f;
        float top = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - size) / 2f;
        rect.set(left + half, top + half, left + size - half, top + size - half);
        canvas.drawOval(rect, trackPaint);
        if (angle > 0) {
            canvas.drawArc(rect, -90, angle, false, arcPaint);
        }
    }
}
