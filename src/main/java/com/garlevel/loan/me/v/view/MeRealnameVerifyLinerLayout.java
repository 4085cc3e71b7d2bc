/*
 * LinearLayout whose background is a white rounded-corner drawable with a shadow along the bottom
 * edge, built from colour and dimension resources. Each constructor calls super directly rather
 * than chaining, so each one applies the background itself.
 */
package com.garlevel.loan.me.v.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.LinearLayout;

import com.garlevel.loan.me.R;

import unnamed.LoadingViews;

public class MeRealnameVerifyLinerLayout extends LinearLayout {


    public MeRealnameVerifyLinerLayout(Context context) {
        super(context);
        initBackground();
    }

    public MeRealnameVerifyLinerLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    public MeRealnameVerifyLinerLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBackground();
    }

    private void initBackground() {
        // Corner radius, shadow colour and elevation come from resources, so they follow the app's
        // resource values.
        setBackground(LoadingViews.createShadowDrawable(this,R.color.base_color_white,R.dimen.me_corner_radus,R.color.me_shadow_color,R.dimen.me_elevation, Gravity.BOTTOM));
    }

}
