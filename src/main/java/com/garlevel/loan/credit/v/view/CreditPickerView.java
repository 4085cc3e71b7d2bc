/*
 * A form field for a province-city-district value, read through getFormInfo. setFormData seeds the
 * shared formInfo from the server render info and splits the value into three parts. Tapping the
 * right icon builds a fresh CityConfig that starts at those parts and opens the picker. A complete
 * selection writes "province-city-district" back into formInfo and the content text and reveals
 * the tip label.
 */
package com.garlevel.loan.credit.v.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevel.loan.common.aop.SingleClick;
import com.garlevel.loan.credit.R;
import com.garlevel.loan.credit.net.response.RenderInfoWrapper;
import com.garlevel.loan.credit.net.response.UserInfoAuth;
import com.lljjcoder.Interface.OnCityItemClickListener;
import com.lljjcoder.bean.CityBean;
import com.lljjcoder.bean.DistrictBean;
import com.lljjcoder.bean.ProvinceBean;
import com.lljjcoder.citywheel.CityConfig;
import com.lljjcoder.style.citypickerview.CityPickerView;

import unnamed.AnimationFactory;
import unnamed.DimenUtils;
import unnamed.FormInfoProvider;

/**
 * @Desc: picker
 */
public class CreditPickerView extends LinearLayout implements View.OnClickListener,FormInfoProvider {

    private ImageView rightIcon;
    private TextView tipText;
    private TextView contentText;
    private CityPickerView cityPicker = new CityPickerView();
    private CityConfig.WheelType wheelType = CityConfig.WheelType.PRO_CITY_DIS;
    /**
     * The one form object this view fills in; getFormInfo returns it directly, so callers see
     * later picker selections without asking again.
     */
    private UserInfoAuth.FormInfo formInfo = new UserInfoAuth.FormInfo();

    /**
     * Start positions for the picker wheels; they stay empty until setFormData receives a value
     * with exactly three parts.
     */
    private String province = "";
    private String city = "";
    private String district = "";


    public CreditPickerView(Context context) {
        this(context,null);
    }

    public CreditPickerView(Context context, AttributeSet attrs) {
        this(context, attrs,0);
    }

    public CreditPickerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.credit_picker_view,this);
        tipText = findViewById(R.id.picker_content_tip);
        contentText = findViewById(R.id.picker_content);
        rightIcon = findViewById(R.id.picker_right);
        rightIcon.setOnClickListener(this);
        cityPicker.init(getContext());
    }

    public void setFormData(RenderInfoWrapper.RendJson.RenderInfo renderInfo){
        formInfo.formKey = renderInfo.formKey;
        formInfo.formValue = renderInfo.formValue;
        // A non-empty value shows the placeholder as a small tip above the value; an empty one
        // hides the tip and shows the placeholder in the content slot.
        if (!TextUtils.isEmpty(formInfo.formValue)){
            String[] text = formInfo.formValue.split("-");
            // Only exactly three parts update the wheel positions: "A-B-C" sets province A, city
            // B, district C, while "A-B" keeps the earlier positions but is still shown as text.
            if (text != null && text.length == 3){
                this.province = text[0];
                this.city = text[1];
                this.district = text[2];
            }
            tipText.setVisibility(View.VISIBLE);
            contentText.setText(renderInfo.formValue);
        }else{
            tipText.setVisibility(View.GONE);
            contentText.setText(renderInfo.placeholder);
        }
        // The tip always carries the placeholder, so it reads correctly whenever a later selection
        // makes it visible.
        tipText.setText(renderInfo.placeholder);
    }

    @Override
    public UserInfoAuth.FormInfo getFormInfo() {
        return formInfo;
    }

    @SingleClick
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.picker_right){
            showCityPicker();
        }
    }

    private void showCityPicker(){
        // Rebuilt on every open so the wheels start at the current province, city and district
        // fields.
        CityConfig cityConfig = new CityConfig
                .Builder()
                .title("")
                .visibleItemsCount(5)
                .province(province)
                .city(city)
                .district(district)
                .provinceCyclic(true)
                .cityCyclic(true)
                .districtCyclic(true)
                .setCityWheelType(wheelType)
                .setCustomItemLayout(R.layout.credit_city_item)
                .setCustomItemTextViewId(R.id.item_city_name_tv)
                .setLineHeigh(DimenUtils.dpToPx(getContext(), 1))
                .setLineColor("#ffbbbbbb")
                .drawShadows(true)
                .setShowGAT(false)
                .build();
        cityPicker.setConfig(cityConfig);
        cityPicker.setOnCityItemClickListener(new OnCityItemClickListener() {
            @Override
            public void onSelected(ProvinceBean province, CityBean city, DistrictBean district) {
                // A partial selection is ignored and leaves the form value unchanged.
                if (province == null || city == null || district == null){
                    return;
                }
                String content = province.getName() + "-" + city.getName() + "-" + district.getName();
                formInfo.formValue = content;
                contentText.setText(formInfo.formValue);
                // The show animation runs only the first time the tip appears; if it is already
                // visible, only the text changes.
                if (tipText != null && tipText.getVisibility() == View.GONE){
                    tipText.setAnimation(AnimationFactory.createShowAnimation());
                    tipText.setVisibility(VISIBLE);
                }
            }

            // Cancelling leaves formValue and the shown text unchanged.
            @Override
            public void onCancel() {

            }
        });
        cityPicker.showCityPicker();
    }
}
