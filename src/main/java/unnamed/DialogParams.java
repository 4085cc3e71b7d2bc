/*
 * Plain window settings for a dialog fragment, with public fields preset to cancelable, closing on
 * outside touch and on back, half dim and centered. Width, height, widthRatio and padding start at
 * zero.
 */
package unnamed;

import android.view.Gravity;

/**
 * @Desc 弹窗窗口配置，由 BaseDialogFragment 读取
 */
public class DialogParams {

    /** 返回键、点击外部能否取消弹窗 */
    public boolean cancelable = true;
    /** 点击窗口外部是否关闭（cancelOnTouchOutside 与 canceledOnTouchOutside 同义，任一为 false 即不关闭） */
    public boolean cancelOnTouchOutside = true;
    public boolean canceledOnTouchOutside = true;
    /** 返回键是否关闭弹窗 */
    public boolean dismissOnBack = true;
    /** 背景变暗程度 0~1 */
    public float dimAmount = 0.5f;
    /** 宽度占屏幕宽度的比例，(0, 1] 之外则按内容自适应 */
    public float widthRatio;
    public int gravity = Gravity.CENTER;
    public int width;
    public int height;
    public int paddingLeft;
    public int paddingTop;
    public int paddingRight;
    public int paddingBottom;
    /** 弹窗关闭时回调，参数为弹窗提供的内容 */
    public DismissCallback dismissCallback;
    /**
     * Shares the DismissCallback type with dismissCallback, so it also takes one Object argument.
     */
    public DismissCallback progressCallback;

    /**
     * 弹窗关闭回调
     */
    public interface DismissCallback {
        void onDismiss(Object content);
    }
}
