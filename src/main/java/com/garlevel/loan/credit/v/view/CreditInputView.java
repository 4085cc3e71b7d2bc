/*
 * Labelled text field that feeds one form entry: setFormData loads a key, a value and a
 * placeholder from render data, and getFormInfo returns that key with whatever is typed at that
 * moment. While the field is empty the label above it stays hidden and the placeholder serves as a
 * hint; when text is first entered, the label appears with AnimationFactory's show animation.
 */
package com.garlevel.loan.credit.v.view;

import android.content.Context;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevel.loan.credit.R;
import com.garlevel.loan.credit.net.response.RenderInfoWrapper;
import com.garlevel.loan.credit.net.response.UserInfoAuth;

import unnamed.AnimationFactory;
import unnamed.FormInfoProvider;

public class CreditInputView extends LinearLayout implements FormInfoProvider {

    private TextView tipView;
    private EditText contentEdit;

    /**
     * The view keeps one FormInfo for its whole life, and getFormInfo returns this same object
     * each time.
     */
    private UserInfoAuth.FormInfo formInfo = new UserInfoAuth.FormInfo();


    public CreditInputView(Context context) {
        this(context, null);
    }

    public CreditInputView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public CreditInputView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    private void initView() {
        LayoutInflater.from(getContext()).inflate(R.layout.credit_input_view, this);
        tipView = findViewById(R.id.input_content_tip);
        contentEdit = findViewById(R.id.input_content);
        contentEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Only a hidden label is animated in, so later typing does nothing to it, and
                // clearing the text leaves it visible.
                if (null != s && !TextUtils.isEmpty(s.toString()) && tipView != null && tipView.getVisibility() == GONE) {
                    tipView.setAnimation(AnimationFactory.showAnimation());
                    tipView.setVisibility(VISIBLE);
                }
            }
        });
    }

    /**
     * Example: a saved value shows the label with the placeholder and fills the field, while an
     * empty value hides the label and puts the placeholder in the hint instead. This relies on
     * tipView and contentEdit, which the constructor has already looked up.
     */
    public void setFormData(RenderInfoWrapper.RendJson.RenderInfo formData) {
        formInfo.formKey = formData.formKey;
        formInfo.formValue = formData.formValue;
        if (!TextUtils.isEmpty(formInfo.formValue)) {
            tipView.setVisibility(View.VISIBLE);
            tipView.setText(formData.placeholder);
            contentEdit.setText(formInfo.formValue);
        } else {
            tipView.setVisibility(View.GONE);
            tipView.setText(formData.placeholder);
            contentEdit.setHint(formData.placeholder);
        }
    }

    @Override
    public UserInfoAuth.FormInfo getFormInfo() {
        // Copying the current text into formValue makes the result reflect edits made after
        // setFormData.
        Editable text = contentEdit.getText();
        if (null != text) {
            formInfo.formValue = text.toString();
        }
        return formInfo;
    }
}
