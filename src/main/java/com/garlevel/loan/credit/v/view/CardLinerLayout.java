/*
 * Relative layout that gives itself a card background with a shadow, built by LoadingViews from
 * the card colour, corner radius, shadow colour and elevation resources; each of its three
 * constructors does this.
 */
package com.garlevel.loan.credit.v.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.garlevel.loan.credit.R;

import unnamed.LoadingViews;

public class CardLinerLayout extends RelativeLayout {


    public CardLinerLayout(Context context) {
        super(context);
        initBackground();
    }

    public CardLinerLayout(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
        initBackground();
    }

    public CardLinerLayout(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initBackground();
    }


    private void initBackground() {
        //阴影
        setBackground(LoadingViews.createShadowDrawable(this, R.color.credit_card_bg, R.dimen.credit_status_card_corner, R.color.credit_card_shadow, R.dimen.credit_status_card_elevation, 80));

    }//initBackground


}
