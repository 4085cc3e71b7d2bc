/*
 * Holds the settings LoadingDialog.show reads to build its spinner dialog, filled in through
 * Builder. The Builder starts with the back key and general cancel enabled, touch-outside off and
 * a 30-degree step per frame. Sizes, padding and styleRes all start at zero, and a zero styleRes
 * makes LoadingDialog use the default Dialog theme.
 */
package unnamed;

/**
 * @Desc 加载弹窗（LoadingDialog）的配置
 */
public class DialogConfig {

    /**
     * Checked only by LoadingDialog's key listener; when false, the back key is consumed without
     * closing the dialog, even if cancelable is true.
     */
    public boolean cancelOnBack;
    public boolean canceledOnTouchOutside;
    public boolean cancelable;
    /** 加载图标每一帧转过的角度 */
    public int rotationAngle;
    /** 加载框最小宽高，单位 dp */
    public int minWidth;
    public int minHeight;
    /** 加载框内边距，单位 dp */
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;
    public int styleRes;
    /**
     * Called from the dialog's dismiss listener after the spinner stops; may be left null.
     */
    public DismissListener dismissListener;

    /**
     * 弹窗关闭回调
     */
    public interface DismissListener {
        void onDismiss();
    }

    public static class Builder {
        /**
         * build() returns this same instance, so setters called after build still change the
         * config already handed out.
         */
        private final DialogConfig config = new DialogConfig();

        public Builder() {
            config.cancelOnBack = true;
            config.cancelable = true;
            config.rotationAngle = 30;
        }

        public Builder setCancelOnBack(boolean cancelOnBack) {
            config.cancelOnBack = cancelOnBack;
            return this;
        }

        public Builder setCanceledOnTouchOutside(boolean canceledOnTouchOutside) {
            config.canceledOnTouchOutside = canceledOnTouchOutside;
            return this;
        }

        public Builder setCancelable(boolean cancelable) {
            config.cancelable = cancelable;
            return this;
        }

        public Builder setRotationAngle(int rotationAngle) {
            config.rotationAngle = rotationAngle;
            return this;
        }

        public Builder setMinSize(int minWidth, int minHeight) {
            config.minWidth = minWidth;
            config.minHeight = minHeight;
            return this;
        }

        public Builder setPadding(int left, int top, int right, int bottom) {
            config.paddingLeft = left;
            config.paddingTop = top;
            config.paddingRight = right;
            config.paddingBottom = bottom;
            return this;
        }

        public Builder setStyleRes(int styleRes) {
            config.styleRes = styleRes;
            return this;
        }

        public Builder setDismissListener(DismissListener dismissListener) {
            config.dismissListener = dismissListener;
            return this;
        }

        public DialogConfig build() {
            return config;
        }
    }
}
