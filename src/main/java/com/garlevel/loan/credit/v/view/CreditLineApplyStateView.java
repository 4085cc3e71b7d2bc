/*
 * Shows the user's credit line as a ring with an amount in the middle. setCreditInfo picks the
 * label, amount text and ring sweep from the credit status, and resizes the ring when the amount
 * text is too wide for the default 250 dp circle. initView inflates the layout once and caches the
 * child views and the ring's layout params, which each setCreditInfo call then changes. The amount
 * comes from resolveMaxAmount or resolveAvailableAmount, which fall back from the credit info to
 * the product data in MemoryData and finally to 50000, and is formatted by NumberFormatter before
 * it is measured.
 */
package com.garlevel.loan.credit.v.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextPaint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.garlevel.loan.credit.R;
import com.garlevel.loan.credit.m.repository.MemoryData;
import com.garlevel.loan.credit.net.response.CreditInfo;
import com.garlevel.loan.credit.net.response.ProductDetail;
import com.garlevel.loan.credit.net.response.ProductGroup;

import java.util.List;

import unnamed.DimenUtils;
import unnamed.NumberFormatter;
import unnamed.Logger;

/**
 * @Desc: 借款申请状态
 */
public class CreditLineApplyStateView extends RelativeLayout {

    private CreditCircleView circleView;
    /**
     * Kept so setCreditInfo can change width and height on the same object and hand it back
     * through setLayoutParams.
     */
    private RelativeLayout.LayoutParams circleLayoutParams;
    private TextView maxAmountLabel;
    private TextView amountValue;
    private TextView myLineNumber;
    /**
     * Scaled density includes the user's font scale, so both the text measurement and the 226
     * threshold grow with larger system fonts.
     */
    private float scaledDensity;

    public CreditLineApplyStateView(Context context) {
        this(context,null);
    }

    public CreditLineApplyStateView(Context context, @Nullable AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CreditLineApplyStateView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        scaledDensity = getContext().getResources().getDisplayMetrics().scaledDensity;
        // Passing this as root attaches the layout's children directly to this RelativeLayout, so
        // the findViewById calls below search them.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.credit_activity_credit_line_circle_view,this);
        circleView = view.findViewById(R.id.credit_circle_view);
        circleLayoutParams = (LayoutParams) circleView.getLayoutParams();
        maxAmountLabel = view.findViewById(R.id.can_apply_line);
        amountValue = view.findViewById(R.id.can_apply_line_number);
        myLineNumber = view.findViewById(R.id.my_apply_line_number);
    }

    /**
     * A status other than the three handled cases falls through the switch and leaves every view
     * as the previous call set it.
     */
    public void setCreditInfo(CreditInfo creditInfo){
        switch (creditInfo.status){
            case CreditInfo.CREDIT_STATE_NOT:
            case CreditInfo.CREDIT_STATE_OVER_DUE: {
                maxAmountLabel.setText("最高可借额度(元)");
                //显示最高额度
                myLineNumber.setVisibility(View.GONE);
                String maxAmount = resolveMaxAmount(creditInfo);
                // Width is measured on the already formatted string, so any separators added by
                // NumberFormatter count toward it.
                float amountSize = measureTextWidth(maxAmount,60);
                //是否需要重新调整圆圈的尺寸
                if (amountSize >= scaledDensity * 226){
                    circleLayoutParams.width = (int) (amountSize + 50 + DimenUtils.dpToPx(getContext(),14));
                    circleLayoutParams.height = (int)(amountSize + 50 + DimenUtils.dpToPx(getContext(),14));
                }else {
                    circleLayoutParams.width = DimenUtils.dpToPx(getContext(),250);
                    circleLayoutParams.height = DimenUtils.dpToPx(getContext(),250);
                }
                // Setting the params again requests a new layout, so the changed size takes
                // effect.
                circleView.setLayoutParams(circleLayoutParams);
                amountValue.setText(maxAmount);
                //展示一个完整的圆环
                circleView.setAngle(360f);
            }
            break;
            case CreditInfo.CREDIT_STATE_NORMAL:
                maxAmountLabel.setText("剩余可借额度(元)");
                //显示可借额度
                String amount = resolveAvailableAmount(creditInfo);
                amountValue.setText(amount);
                float amountSize = measureTextWidth(amount,60);
                //是否需要重新调整圆圈的尺寸
                if (amountSize >= scaledDensity * 226){
                    circleLayoutParams.width = (int) (amountSize + 50 + DimenUtils.dpToPx(getContext(),14));
                    circleLayoutParams.height = (int)(amountSize + 50 + DimenUtils.dpToPx(getContext(),14));
                }else {
                    circleLayoutParams.width = DimenUtils.dpToPx(getContext(),250);
                    circleLayoutParams.height = DimenUtils.dpToPx(getContext(),250);
                }
                circleView.setLayoutParams(circleLayoutParams);
                //我的额度
                myLineNumber.setVisibility(View.VISIBLE);
                myLineNumber.setText(String.format(getResources().getString(R.string.credit_line_mgr_my_line), NumberFormatter.formatNumber(creditInfo.creditAmount)));
                // Defaults to a full ring: if either amount is null or not a number, parseDouble
                // throws, the error is logged and the ratio stays 1.0.
                double availableRatio = 1.0;
                try {
                    availableRatio = Double.parseDouble(creditInfo.availableAmount) / Double.parseDouble(creditInfo.creditAmount);
                }catch (Throwable throwable){
                    Logger.e("CreditLineApplyStateView",throwable.getMessage());
                }
                // Example: 3000 available of 10000 gives 0.3 × 360 = 108 degrees; the int cast
                // drops any fraction.
                int angle = (int) (availableRatio * 360);
                circleView.setAngle(angle);
                break;
        }
    }

    /**
     *
     * @param text 文字
     * @param textSizeDP 文字大小
     * @return 文字的px
     */
    public float measureTextWidth(String text,int textSizeDP) {
        // A new paint per call with only the size set; textSizeDP is multiplied by scaledDensity,
        // so the size behaves as sp.
        TextPaint paint = new TextPaint();
        paint.setTextSize(textSizeDP * scaledDensity);
        return paint.measureText(text);
    }

    /**
     * 1. 先计算产品是否返回
     * 2. 再计算默认产品本地缓存的
     * 3. 如果都没有 则使用50000
     */
    private String resolveMaxAmount(CreditInfo creditInfo){
        String maxAmount;
        if (creditInfo != null && !TextUtils.isEmpty(creditInfo.maxAmount)){
            maxAmount = creditInfo.maxAmount;
        }else{
            ProductDetail productDetail = MemoryData.getInstance().getProductDetail();
            if (productDetail != null && !TextUtils.isEmpty(productDetail.maxLoanAmount)){
                maxAmount = productDetail.maxLoanAmount;
            }else {
                // Only the first product group is consulted; if its maxLoanAmount is empty the
                // result is the 50000 default without looking at later groups.
                List<ProductGroup> productGroups = MemoryData.getInstance().getProductGroups();
                if (productGroups != null && productGroups.size() > 0){
                    ProductGroup defaultProductGroup = productGroups.get(0);
                    if (!TextUtils.isEmpty(defaultProductGroup.maxLoanAmount)){
                        maxAmount = defaultProductGroup.maxLoanAmount;
                    }else{
                        maxAmount = "50000";
                    }
                }else{
                    maxAmount = "50000";
                }
            }
        }
        return NumberFormatter.formatNumber(maxAmount);
    }

    /**
     * Same fallback chain as resolveMaxAmount except that the first source is the credit info's
     * availableAmount; when that is empty, the later steps yield a maximum loan amount instead.
     */
    private String resolveAvailableAmount(CreditInfo creditInfo){
        String maxAmount;
        if (creditInfo != null && !TextUtils.isEmpty(creditInfo.availableAmount)){
            maxAmount = creditInfo.availableAmount;
        }else{
            ProductDetail productDetail = MemoryData.getInstance().getProductDetail();
            if (productDetail != null && !TextUtils.isEmpty(productDetail.maxLoanAmount)){
                maxAmount = productDetail.maxLoanAmount;
            }else {
                List<ProductGroup> productGroups = MemoryData.getInstance().getProductGroups();
                if (productGroups != null && productGroups.size() > 0){
                    ProductGroup defaultProductGroup = productGroups.get(0);
                    if (!TextUtils.isEmpty(defaultProductGroup.maxLoanAmount)){
                        maxAmount = defaultProductGroup.maxLoanAmount;
                    }else{
                        maxAmount = "50000";
                    }
                }else{
                    maxAmount = "50000";
                }
            }
        }
        return NumberFormatter.formatNumber(maxAmount);
    }



}
