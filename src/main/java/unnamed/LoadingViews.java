/*
 * Two static view helpers. createShadowDrawable resolves color and dimension resources, picks the
 * shadow offset from shadowGravity, switches the view to software layers and returns a
 * ShadowDrawable. That drawable draws one rounded rectangle with a Paint shadow layer, inset to
 * leave room for the blur and the offset. startLoading and hideLoading start and clear an endless
 * one-second linear rotation on an ImageView and toggle its visibility.
 */
package unnamed;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;

/**
 * @Desc 视图外观小工具：带阴影的圆角背景，以及让图片原地旋转的加载效果
 */
public class LoadingViews {

    /**
     * 生成圆角背景及其阴影。阴影向 shadowGravity 一侧（TOP/BOTTOM/LEFT/RIGHT）偏移半个阴影宽度，
     * 其它取值时四周均匀扩散。视图会改为软件绘制，阴影在各版本都能显示。
     */
    public static Drawable createShadowDrawable(View view, @ColorRes int bgColor, @DimenRes int radius,
                                                @ColorRes int shadowColor, @DimenRes int elevation,
                                                int shadowGravity) {
        Resources resources = view.getResources();
        float cornerRadius = resources.getDimension(radius);
        float shadowSize = resources.getDimension(elevation);
        float dx = 0;
        float dy = 0;
        // shadowGravity must equal one of the four constants exactly; combined values such as
        // TOP|LEFT, or CENTER, fall to the default and get no offset.
        switch (shadowGravity) {
            case Gravity.TOP:
                dy = -shadowSize / 2f;
                break;
            case Gravity.BOTTOM:
                dy = shadowSize / 2f;
                break;
            case Gravity.LEFT:
                dx = -shadowSize / 2f;
                break;
            case Gravity.RIGHT:
                dx = shadowSize / 2f;
                break;
            default:
                break;
        }
        // The layer type applies to the whole view and stays set after this drawable is replaced.
        view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        return new ShadowDrawable(ContextCompat.getColor(view.getContext(), bgColor), cornerRadius,
                ContextCompat.getColor(view.getContext(), shadowColor), shadowSize, dx, dy);
    }

    /**
     * 显示图片并让它持续旋转；图片没有内容时用菊花图
     */
    public static void startLoading(ImageView imageView) {
        // An existing image is kept and simply rotated. Only an empty ImageView gets the spoke
        // drawable, whose own start() is not called here, so the view rotation alone moves it.
        if (imageView.getDrawable() == null) {
            imageView.setImageDrawable(new LoadingDrawable());
        }
        imageView.setVisibility(View.VISIBLE);
        // The pivot sits at half the view's own width and height, so it turns in place: 0 to 360
        // degrees over 1000 ms, linear.
        RotateAnimation rotate = new RotateAnimation(0, 360,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        rotate.setDuration(1000);
        rotate.setRepeatCount(Animation.INFINITE);
        rotate.setInterpolator(new LinearInterpolator());
        imageView.startAnimation(rotate);
    }

    /**
     * 停止旋转并隐藏图片
     */
    public static void hideLoading(ImageView imageView) {
        imageView.clearAnimation();
        imageView.setVisibility(View.GONE);
    }

    private static class ShadowDrawable extends Drawable {
        private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        private final RectF rect = new RectF();
        private final float cornerRadius;
        private final float shadowSize;
        private final float dx;
        private final float dy;

        ShadowDrawable(int bgColor, float cornerRadius, int shadowColor, float shadowSize, float dx, float dy) {
            this.cornerRadius = cornerRadius;
            this.shadowSize = shadowSize;
            this.dx = dx;
            this.dy = dy;
            paint.setColor(bgColor);
            // shadowSize is the blur radius and dx, dy the offset; the shadow color is the
            // argument, not the paint color.
            paint.setShadowLayer(shadowSize, dx, dy, shadowColor);
        }

        @Override
        public void draw(Canvas canvas) {
            Rect bounds = getBounds();
            // 留出阴影所需的空间，偏移一侧多留偏移量
            rect.set(bounds.left + shadowSize - Math.min(dx, 0), bounds.top + shadowSize - Math.min(dy, 0),
                    bounds.right - shadowSize - Math.max(dx, 0), bounds.bottom - shadowSize - Math.max(dy, 0));
            // With bounds 0,0,100,100, shadowSize 8 and Gravity.BOTTOM (dy 4), rect is 8,8,92,88,
            // leaving 12 px below for the shifted shadow.
            canvas.drawRoundRect(rect, cornerRadius, cornerRadius, paint);
        }

        @Override
        public void setAlpha(int alpha) {
            paint.setAlpha(alpha);
            invalidateSelf();
        }

        @Override
        public void setColorFilter(ColorFilter colorFilter) {
            paint.setColorFilter(colorFilter);
            invalidateSelf();
        }

        @Override
        public int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }
}
