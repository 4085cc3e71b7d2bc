/*
 * A FrameLayout that draws a rounded card with a drop shadow behind its children. The padding on
 * every side equals the shadow radius, plus |mDy| on the side the shadow is shifted to, so the
 * blur fits inside the view's bounds. The setters store the new value and redraw; setMDy also
 * recomputes the padding, because the offset changes how much room the shadow needs.
 */
package com.garlevel.loan.common.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import unnamed.DimenUtils;

/**
 * 带阴影的卡片容器：在子视图下方画一个圆角背景及其阴影。
 * 四周留出阴影扩散的内边距，阴影可整体向下偏移 mDy。
 */
public class ShadowLayout extends FrameLayout {

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();
    private int mShadowColor = Color.parseColor("#2a000000");
    private int mBackGroundColor = Color.WHITE;
    private float mDy = 0;
    /**
     * Both the shadow blur radius and the base padding; with mCornerRadius it is fixed at
     * construction.
     */
    private final float mShadowLimit;
    private final float mCornerRadius;

    public ShadowLayout(Context context) {
        this(context, null);
    }

    public ShadowLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public ShadowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mShadowLimit = DimenUtils.dpToPx(context, 5);
        mCornerRadius = DimenUtils.dpToPx(context, 8);
        // FrameLayout skips onDraw by default, so without this neither the card nor the shadow
        // would be painted.
        setWillNotDraw(false);
        // 阴影层在部分硬件加速版本上不生效，按软件方式绘制
        setLayerType(LAYER_TYPE_SOFTWARE, null);
        updatePadding();
    }

    private void updatePadding() {
        int limit = (int) mShadowLimit;
        int dy = (int) Math.abs(mDy);
        // Extra room goes on the side the shadow shifts toward: with a 10px limit, mDy 4 gives top
        // 10 and bottom 14, and mDy -4 gives top 14 and bottom 10.
        setPadding(limit, mDy < 0 ? limit + dy : limit, limit, mDy > 0 ? limit + dy : limit);
    }

    public void setmShadowColor(int shadowColor) {
        mShadowColor = shadowColor;
        invalidate();
    }

    public void setmBackGroundColor(int backGroundColor) {
        mBackGroundColor = backGroundColor;
        invalidate();
    }

    public void setMDy(float dy) {
        mDy = dy;
        updatePadding();
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The card fills only the area inside the padding, leaving the padding free for the
        // shadow.
        rect.set(getPaddingLeft(), getPaddingTop(),
                getWidth() - getPaddingRight(), getHeight() - getPaddingBottom());
        paint.setColor(mBackGroundColor);
        paint.setShadowLayer(mShadowLimit, 0, mDy, mShadowColor);
        canvas.drawRoundRect(rect, mCornerRadius, mCornerRadius, paint);
        // The card is drawn first; the children are drawn on top of it afterwards by dispatchDraw.
        super.onDraw(canvas);
    }
}
