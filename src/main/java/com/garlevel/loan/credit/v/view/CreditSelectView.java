/*
 * A single-choice form field, read through getFormInfo. setFormData fills formInfo from the server
 * render info, turns each option's value into a label and highlights the option matching the
 * current value, or the first one. Each later label click overwrites formInfo.formValue with the
 * clicked label's data, so the object returned by getFormInfo always holds the latest choice.
 */
package com.garlevel.loan.credit.v.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevel.loan.common.view.LabelsView;
import com.garlevel.loan.credit.R;
import com.garlevel.loan.credit.net.response.RenderInfoWrapper;
import com.garlevel.loan.credit.net.response.UserInfoAuth;

import java.util.ArrayList;
import java.util.List;

import unnamed.FormInfoProvider;

/**
 * @Desc: select
 */
public class CreditSelectView extends LinearLayout implements FormInfoProvider {

    private TextView titleText;
    private LabelsView labelsView;
    private UserInfoAuth.FormInfo formInfo = new UserInfoAuth.FormInfo();

    public CreditSelectView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    public CreditSelectView(Context context) {
        this(context,null);
    }

    public CreditSelectView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    private void initView(){
        LayoutInflater.from(getContext()).inflate(R.layout.credit_select_view,this);
        titleText = findViewById(R.id.select_title);
        labelsView = findViewById(R.id.select_labels);
        // The label's data is cast to String, so the labels must carry the option value strings
        // passed to setLabels.
        labelsView.setOnLabelClickListener(((label, data, position) -> {
            formInfo.formValue = (String)data;
        }));
    }

    public void setFormData(RenderInfoWrapper.RendJson.RenderInfo renderInfo){
        formInfo.formKey = renderInfo.formKey;
        formInfo.formValue = renderInfo.formValue;
        titleText.setText(renderInfo.title);
        // A null or empty option list leaves the labels untouched, so only the key, value and
        // title are set.
        if (renderInfo.info != null && renderInfo.info.size() > 0){
            List<String> labels = new ArrayList<>();
            int selectIndex = 0;
            for (int i = 0; i < renderInfo.info.size(); i++){
                RenderInfoWrapper.RendJson.KeyValue keyValue = renderInfo.info.get(i);
                // Matching ignores case, and a later match overrides an earlier one: options "a",
                // "B" with value "b" select index 1; with no match, selectIndex stays 0.
                if (!TextUtils.isEmpty(formInfo.formValue) && keyValue.value.equalsIgnoreCase( formInfo.formValue)){
                    selectIndex = i;
                }
                labels.add(keyValue.value);
            }
            labelsView.setLabels(labels);
            // An empty value defaults to the first option, and the form is changed too, so
            // getFormInfo returns that option without a click.
            if (TextUtils.isEmpty(formInfo.formValue)){
                formInfo.formValue = renderInfo.info.get(0).value;
                labelsView.setSelects(new int[]{0});
            }else{
                labelsView.setSelects(new int[]{selectIndex});
            }
        }
    }

    @Override
    public UserInfoAuth.FormInfo getFormInfo() {
        return formInfo;
    }
}
