/*
 * Loading view that inflates its layout directly into itself and starts with the loading image
 * hidden.
 */
package com.garlevel.loan.common.view.gloading;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.garlevel.loan.common.R;

public class CommonLoadingView extends LinearLayout {
    private ImageView loadingImage;

    public CommonLoadingView(Context context) {
        // The shorter constructors chain to the three-argument one, so init runs once per
        // instance.
        this(context, null);
    }

    public CommonLoadingView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CommonLoadingView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }


    private void init(Context context) {
        // With attachToRoot true, inflate returns this view itself, so findViewById searches the
        // inflated children.
        View inflate = LayoutInflater.from(context).inflate(R.layout.base_common_loading_layout, this, true);
        loadingImage = inflate.findViewById(R.id.loading_image);
        loadingImage.setVisibility(GONE);


    }
}
