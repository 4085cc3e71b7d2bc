/*
 * Wraps a PopupWindow that is configured once through a Builder. build() puts in a blank View when
 * no content view was set, and the private constructor copies the Builder's settings into the
 * window. showAt() then displays the window at a gravity-relative offset in the parent's window.
 * The Builder defaults to full width, content height, cancelable and outside-touchable.
 */
package unnamed;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

/**
 * @Desc 基于 PopupWindow 的底部弹层
 */
public class BottomDialog {

    private final PopupWindow popupWindow;

    private BottomDialog(Builder builder) {
        popupWindow = new PopupWindow(builder.contentView, builder.width, builder.height);
        // 可取消时弹层获取焦点，返回键可关闭
        popupWindow.setFocusable(builder.cancelable);
        popupWindow.setOutsideTouchable(builder.outsideTouchable);
        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Zero means no style was chosen, so the PopupWindow keeps its default animation.
        if (builder.animationStyle != 0) {
            popupWindow.setAnimationStyle(builder.animationStyle);
        }
    }

    /**
     * Returns this so the call can be chained; gravity, x and y go straight to
     * PopupWindow.showAtLocation.
     */
    public BottomDialog showAt(View parent, int gravity, int x, int y) {
        popupWindow.showAtLocation(parent, gravity, x, y);
        return this;
    }

    public static class Builder {
        private final Context context;
        private View contentView;
        private boolean cancelable = true;
        private boolean outsideTouchable = true;
        private int animationStyle;
        private int width = ViewGroup.LayoutParams.MATCH_PARENT;
        private int height = ViewGroup.LayoutParams.WRAP_CONTENT;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setContentView(View contentView) {
            this.contentView = contentView;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            this.cancelable = cancelable;
            return this;
        }

        public Builder setOutsideTouchable(boolean outsideTouchable) {
            this.outsideTouchable = outsideTouchable;
            return this;
        }

        public Builder setAnimation(int animationStyle) {
            this.animationStyle = animationStyle;
            return this;
        }

        public Builder setSize(int width, int height) {
            this.width = width;
            this.height = height;
            return this;
        }

        /**
         * Falls back to an empty View so the popup always has some content to show.
         */
        public BottomDialog build() {
            if (contentView == null) {
                contentView = new View(context);
            }
            return new BottomDialog(this);
        }
    }
}
