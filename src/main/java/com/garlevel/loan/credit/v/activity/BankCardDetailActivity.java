/*
 * Shows one bound bank card read from the launching Intent: the "intent_data" Parcelable that
 * BankListActivity puts on each list item's click. initView looks up the card views, then onCreate
 * calls initBankCardInfo, which fills them once. Nothing is fetched and no events are handled, so
 * the screen does not change after that. The card background and shadow are tinted from the card's
 * color string, and a built-in drawable and shadow color are used when that string cannot be
 * parsed.
 */
package com.garlevel.loan.credit.v.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.garlevel.loan.base.BaseApplication;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseFragmentActivity;
import com.garlevel.loan.common.view.ShadowLayout;
import com.garlevel.loan.credit.R;
import com.garlevel.loan.credit.net.response.BindBankCardInfo;

import unnamed.DimenUtils;
import unnamed.Logger;
import unnamed.PlaceholderPresenter;
import unnamed.ShapeUtils;
import unnamed.StringMasker;

/**
 * 银行卡详情界面
 */
public class BankCardDetailActivity extends BaseFragmentActivity implements View.OnClickListener {
    private ShadowLayout   shadowLayout;            //阴影布局
    private View           bankCardLayout;          //银行卡卡片布局
    private ImageView      bankIcon;                //银行图标
    private TextView       bankNameText;            //银行名称
    private TextView       bankTypeText;            //银行卡账户类型
    private TextView       bankNumberText;          //银行卡号
    private TextView       singleQuotaText;         //单笔限额
    private TextView       dailyQuotaText;          //单日限额
    private View           unbindButton;            //解绑银行卡按钮


    /**
     * No event subscription, so every value shown comes from the Intent.
     */
    @Override
    protected boolean needEventBus() {
        return false;
    }

    @Override
    protected BasePresenter createPresenter() {
        return createDetailPresenter();
    }

    /**
     * Overridable hook; createPresenter returns whatever this gives.
     */
    protected PlaceholderPresenter createDetailPresenter() {
        return new PlaceholderPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Writes to the view fields assigned in initView, so those must already be set when this
        // runs.
        initBankCardInfo();
    }

    @Override
    protected void initTitleBar() {
        titleBar.getBackView().setOnClickListener(view -> finish());
    }

    @Override
    protected void initView() {
        shadowLayout = findViewById(R.id.bank_card_shadow_layout);
        bankCardLayout = findViewById(R.id.bank_card_layout);
        bankIcon = findViewById(R.id.bank_card_icon);
        bankNameText = findViewById(R.id.bank_card_name);
        bankTypeText = findViewById(R.id.bank_card_type);
        bankNumberText = findViewById(R.id.bank_card_number);
        singleQuotaText = findViewById(R.id.single_quota);
        dailyQuotaText = findViewById(R.id.daily_quota);

        unbindButton = findViewById(R.id.button_unbind);
        unbindButton.setOnClickListener(this);
    }

    /**
     * 显示银行卡信息
     */
    private void initBankCardInfo() {
        Intent intent = getIntent();
        if (intent != null) {
            BindBankCardInfo bindBankCardInfo = intent.getParcelableExtra("intent_data");
            if(bindBankCardInfo != null) {
                // Loads the bank icon as a Bitmap with every disk cache tier, through the
                // application context, so the request follows the application's lifecycle rather
                // than this activity's. The ImageView is set only when the bitmap arrives.
                Glide.with(BaseApplication.getInstance()).load(bindBankCardInfo.icon).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                bankIcon.setImageBitmap(bitmap);
                            }
                        });

                bankNameText.setText(bindBankCardInfo.bankName);
                // cardType 1 shows 信用卡 (credit card); any other value, including 0, shows 借记卡
                // (debit card).
                if (bindBankCardInfo.cardType == 1) {
                    bankTypeText.setText("信用卡");
                } else {
                    bankTypeText.setText("借记卡");
                }
                bankNumberText.setText(StringMasker.maskCardNumber(bindBankCardInfo.cardNo));

                singleQuotaText.setText("¥" + bindBankCardInfo.singleLimitAmount);
                dailyQuotaText.setText("¥" + bindBankCardInfo.dayLimitAmount);

                //更新卡片背景颜色
                if (!TextUtils.isEmpty(bindBankCardInfo.color) && bindBankCardInfo.color.contains("#")) {
                    //更新阴影颜色
                    String colorShadow = "#4D" + bindBankCardInfo.color.substring(1);
                    // The shadow string is the card color with its first character replaced by
                    // "#4D", an alpha byte in #AARRGGBB form, so "#C7000B" becomes "#4DC7000B". A
                    // color that already has alpha, such as "#FFC7000B", gives ten hex digits,
                    // parseColor throws, and the catch applies the default shadow.
                    try {
                        int colorShadowInt = Color.parseColor(colorShadow);
                        shadowLayout.setmShadowColor(colorShadowInt);
                    } catch (Throwable e) {
                        //更新默认的阴影颜色
                        if (bankCardLayout != null) {
                            shadowLayout.setmShadowColor(Color.parseColor("#4DC7000B"));
                        }
                        Logger.e("BankCardDetailActivity", "阴影颜色出错： " + e.getMessage());
                    }
                }

                // Runs even when the shadow step was skipped. A null, empty or malformed color
                // makes parseColor throw, and catching Throwable sends every such case to the
                // default background drawable.
                try {
                    int colorInt = Color.parseColor(bindBankCardInfo.color);
                    // The background is built from the parsed card color and a 5 dp value
                    // converted to pixels for this screen's density.
                    Drawable backDrawable = ShapeUtils.createShapeDrawable(colorInt, 0, 0, DimenUtils.dpToPx(this, 5));
                    bankCardLayout.setBackground(backDrawable);
                } catch (Throwable e) {
                    //背景颜色出错，显示默认背景
                    if (bankCardLayout != null) {
                        bankCardLayout.setBackgroundResource(R.drawable.credit_bank_card_item_background);
                    }
                    Logger.e("BankCardDetailActivity", "背景颜色出错： " + e.getMessage());
                }
            }
        }
    }

    @Override
    protected void onHandleMessage(BaseEvent event) {
    }

    @Override
    protected int returnLayoutId() {
        return R.layout.credit_activity_bank_card_detail;
    }

    @Override
    public void onClick(View v) {
    }
}
