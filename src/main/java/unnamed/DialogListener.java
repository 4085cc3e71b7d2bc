/*
 * Lets the caller bind views once the dialog layout is inflated.
 */
package unnamed;

import android.view.View;

/**
 * @Desc 弹窗布局加载完成后，由调用方绑定视图
 */
public interface DialogListener {
    void onViewInflated(View view);
}
