/*
 * A vertical LinearLayout container; addItemView appends each child after the existing ones, in
 * call order.
 */
package com.garlevel.loan.credit.v.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

/**
 *  动态视图容器
 *
 */

public class DynamicBasicLayout extends LinearLayout{

    public DynamicBasicLayout(Context context) {
        this(context, null);
    }

    public DynamicBasicLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DynamicBasicLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init(){
        // Every constructor ends here, so the container is always a vertical stack.
        setOrientation(LinearLayout.VERTICAL);
    }

    public void addItemView(View childView){
        addView(childView);
    }
}
