/*
 * Default item animator with change animations off, so updated items do not cross-fade.
 */
package unnamed;

import android.support.v7.widget.DefaultItemAnimator;

/**
 * @Desc 账单列表的条目动画：增删沿用默认动画，刷新内容时不做闪烁的淡入淡出
 */
public class BillItemAnimator extends DefaultItemAnimator {

    public BillItemAnimator() {
        setSupportsChangeAnimations(false);
    }
}
