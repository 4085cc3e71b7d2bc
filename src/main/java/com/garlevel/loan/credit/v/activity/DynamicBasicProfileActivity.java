/*
 * Builds a basic-information form at runtime from server render data and submits the collected
 * values through BaseInfoPresenter. Presenter results arrive as BaseEvent objects in
 * onHandleMessage. A render result drives renderForm, which adds a bold section title and a
 * shadowed card for each section, fills the card with picker, input or select views, and keeps
 * each as a FormInfoProvider in formItems. On commit, submitForm rebuilds formInfoList from those
 * providers and calls update when the editor mode is 1, otherwise add. A successful add or update,
 * the title-bar back button and the system back key all open CreditLineApplyActivity.
 */
package com.garlevel.loan.credit.v.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseFragmentActivity;
import com.garlevel.loan.common.view.ShadowLayout;
import com.garlevel.loan.credit.R;
import com.garlevel.loan.credit.net.response.RenderInfoWrapper;
import com.garlevel.loan.credit.net.response.UserInfoAuth;
import com.garlevel.loan.credit.v.view.CreditInputView;
import com.garlevel.loan.credit.v.view.CreditPickerView;
import com.garlevel.loan.credit.v.view.CreditSelectView;
import com.garlevel.loan.credit.v.view.DynamicBasicLayout;
import com.garlevel.loan.network.retrofit.exception.RxException;

import java.util.ArrayList;
import java.util.List;

import unnamed.BaseInfoPresenter;
import unnamed.DimenUtils;
import unnamed.FormInfoProvider;
import com.gyf.immersionbar.ImmersionBar;
import unnamed.Logger;
import unnamed.ToastUtils;

public class DynamicBasicProfileActivity extends BaseFragmentActivity {

    private View commitButton;
    private DynamicBasicLayout basicLayout;
    /**
     * Read from the "editor_mode_key" extra; 1 selects updateBaseInfo, and any other value,
     * including the default 0, selects addBaseInfo.
     */
    private int editorMode = 0;
    /**
     * Filled only by renderForm and the only thing submitForm reads, so a field not added here is
     * never checked or sent.
     */
    private List<FormInfoProvider> formItems = new ArrayList<>();
    /**
     * Output buffer owned by this activity, rebuilt on every submit and passed whole to the
     * presenter.
     */
    private List<UserInfoAuth.FormInfo> formInfoList = new ArrayList<>();

    @Override
    protected BasePresenter createPresenter() {
        return createBasicPresenter();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = this.getIntent();
        if (intent != null) {
            editorMode = intent.getIntExtra("editor_mode_key", 0);
        }

    }

    @Override
    protected void initTitleBar() {
        // The refresh layout, the title bar and the status bar set in initImmersionBar all use
        // this same color value.
        smartRefreshLayout.setBackgroundColor(Color.parseColor("#fff7f8fb"));
        titleBar.setBackgroundColor(Color.parseColor("#fff7f8fb"));
        titleBar.getBackView().setOnClickListener(v -> goToApplyPage());
        titleBar.setTitle("基础信息");
    }

    @Override
    protected void initView() {
        basicLayout = findViewById(R.id.basic_layout);
        commitButton = findViewById(R.id.button_commit);
        commitButton.setOnClickListener(v -> submitForm());
    }
    private void submitForm() {
        // Cleared first so values from an earlier attempt, including a partial list left by a
        // failed check, are not sent again.
        formInfoList.clear();
        // With no rendered items validateForm returns true, so an empty list is submitted.
        if (validateForm()) {
            if (editorMode == 1){
                ((BaseInfoPresenter)mPresenter).updateBaseInfo(formInfoList);
            }else {
                ((BaseInfoPresenter)mPresenter).addBaseInfo(formInfoList);
            }
        } else {
            ToastUtils.makeErrorText(this,"请完善基础信息").show();
        }
    }

    private boolean validateForm() {
        // Stops at the first provider that fails, leaving formInfoList with only the items before
        // it; submitForm then shows a toast instead of sending that partial list.
        for (FormInfoProvider provider : formItems) {
            if (!addFormInfo(provider)) {
                return false;
            }
        }
        return true;
    }

    private boolean addFormInfo(FormInfoProvider provider) {
        if (provider != null) {
            UserInfoAuth.FormInfo  formInfo = provider.getFormInfo();
            // A field counts as filled only when both key and value are non-empty; a null provider
            // or a null FormInfo also fails.
            if (formInfo != null && !TextUtils.isEmpty(formInfo.formKey) && !TextUtils.isEmpty(formInfo.formValue)) {
                formInfoList.add(formInfo);
                return true;
            }
        }

        return false;
    }

    private void renderForm(List<RenderInfoWrapper.RendJson> formData) {

            // Null or empty render data leaves formItems and the displayed form untouched.
            if (formData != null && formData.size() > 0) {
                // Reset before each non-empty render so providers from a previous render are not
                // validated with the new ones.
                formItems.clear();
                for (RenderInfoWrapper.RendJson rendJson : formData) {
                    TextView sectionTitle = createSectionTitle(rendJson.sectionName);
                    basicLayout.addItemView(sectionTitle);
                    // Each section becomes a ShadowLayout card wrapping a nested
                    // DynamicBasicLayout with a rounded background, added to the outer layout
                    // right after its title.
                    ShadowLayout cardLayout = createCardLayout();
                    DynamicBasicLayout itemLayout = new DynamicBasicLayout(this);
                    itemLayout.setBackgroundResource(R.drawable.base_bg_corner_common_view);
                    cardLayout.addView(itemLayout);
                    basicLayout.addItemView(cardLayout);

                    List<RenderInfoWrapper.RendJson.RenderInfo> infoList = rendJson.infoList;
                    if (infoList != null && infoList.size() > 0) {
                        for (int i=0; i < infoList.size(); ++i) {
                            RenderInfoWrapper.RendJson.RenderInfo renderInfo = infoList.get(i);
                            FormInfoProvider itemView = null;
                            // A type string with no matching case leaves itemView null, so that
                            // entry gets no view and is left out of validation. Each created
                            // provider is also a View, which the cast to View relies on.
                            switch (renderInfo.type) {
                                case "picker":
                                    itemView = createPickerItem(renderInfo);
                                    if (itemView != null) {
                                        itemLayout.addItemView((View)itemView);
                                    }
                                    break;
                                case "input":
                                    itemView = createInputItem(renderInfo);
                                    if (itemView != null) {
                                        itemLayout.addItemView((View)itemView);
                                    }
                                    break;
                                case "select":
                                    itemView = createSelectItem(renderInfo);
                                    if (itemView != null) {
                                        itemLayout.addItemView((View)itemView);
                                    }
                                    break;
                                case "input_read":
                                    itemView = createReadOnlyItem(renderInfo);
                                    if (itemView != null) {
                                        itemLayout.addItemView((View)itemView);
                                    }
                                    break;
                            }

                            // Providers are kept in render order, which is also the order
                            // validateForm checks them.
                            if (itemView != null) {
                                formItems.add(itemView);
                            }

                            // A divider follows every entry except the last, whether or not the
                            // entry produced a view; three entries give two dividers.
                            if (i != (infoList.size() - 1)) {
                                itemLayout.addItemView(createDividerView());
                            }
                        }

                    }
                }
            }
    }


    private View createDividerView() {
        View dividerView = new View(this);
        dividerView.setBackgroundResource(R.color.base_common_divider_color);
        // Half a dp tall and inset 16dp on each side, matching the 16dp left margin of the section
        // titles.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, DimenUtils.dpToPx(this, 0.5));
        layoutParams.leftMargin = DimenUtils.dpToPx(this, 16);
        layoutParams.rightMargin = DimenUtils.dpToPx(this, 16);
        dividerView.setLayoutParams(layoutParams);
        return dividerView;
    }

    private FormInfoProvider createReadOnlyItem(RenderInfoWrapper.RendJson.RenderInfo renderInfo) {
        return null;
    }


    private FormInfoProvider createSelectItem(RenderInfoWrapper.RendJson.RenderInfo renderInfo) {
            // The same object serves as the card's child view and as the FormInfoProvider that
            // submitForm reads later; the picker and input creators work the same way.
            CreditSelectView creditSelectView = new CreditSelectView(this);
            creditSelectView.setFormData(renderInfo);
            return creditSelectView;
    }

    private FormInfoProvider createInputItem(RenderInfoWrapper.RendJson.RenderInfo renderInfo) {
        CreditInputView inputView = new CreditInputView(this);
        inputView.setFormData(renderInfo);
        return inputView;
    }

    private FormInfoProvider createPickerItem(RenderInfoWrapper.RendJson.RenderInfo renderInfo) {

            CreditPickerView pickerView = new CreditPickerView(this);
            pickerView.setFormData(renderInfo);
            return pickerView;

    }

    private ShadowLayout createCardLayout() {
        ShadowLayout cardLayout = new ShadowLayout(this);
        LinearLayout.LayoutParams shadowViewParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        // 8dp side margins and a 2dp vertical shadow offset, both converted to pixels; the shadow
        // color is a low-alpha black given as ARGB.
        shadowViewParams.leftMargin = DimenUtils.dpToPx(this, 8);
        shadowViewParams.rightMargin = DimenUtils.dpToPx(this, 8);
        cardLayout.setmShadowColor(Color.parseColor("#0a000000"));
        cardLayout.setmBackGroundColor(getResources().getColor(R.color.base_tans));
        cardLayout.setMDy(DimenUtils.dpToPx(this, 2));
        cardLayout.setLayoutParams(shadowViewParams);

        return cardLayout;
    }

    private TextView createSectionTitle(String sectionName) {
        TextView titleTextView = new TextView(this);
        titleTextView.setText(sectionName);
        // Fixed 24dp height, 20dp top and 16dp left margins, and 16sp bold text.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                DimenUtils.dpToPx(this, 24)
        );
        layoutParams.topMargin = DimenUtils.dpToPx(this, 20);
        layoutParams.leftMargin = DimenUtils.dpToPx(this, 16);
        layoutParams.gravity = Gravity.CENTER_VERTICAL;
        titleTextView.setTextSize(16);
        titleTextView.setTypeface(Typeface.DEFAULT_BOLD);
        titleTextView.setLayoutParams(layoutParams);
        return titleTextView;
    }

    @Override
    protected void onHandleMessage(BaseEvent event) {
        // Events whose data is null are ignored entirely, for result and error tags alike.
        if (event.data != null) {
            // Each tag fixes the type of event.data: a RenderInfoWrapper for the render result and
            // an RxException for the three error tags, so a mismatched type would throw
            // ClassCastException.
            switch (event.actionTag) {
                case "action_query_render_result":
                    renderForm(((RenderInfoWrapper)event.data).renderJson);
                    break;
                case "action_add_base_info_result":
                    goToApplyPage();//add基础信息返回结果,进入申请页面
                    break;
                case "action_update_base_info_result":
                    goToApplyPage();//修改基础信息返回结果,进入申请页面
                    break;
                // Errors are only logged; the user sees no message and the screen stays as it is.
                case "action_add_base_info_error":
                    Logger.e("dynamic", ((RxException)event.data).getMessage());
                    break;
                case "action_update_base_info_error":
                    Logger.e("dynamic", ((RxException)event.data).getMessage());
                    break;
                case "action_query_render_error":
                    Logger.e("dynamic", ((RxException) event.data).getMessage());
                    break;
            }
        }
    }

    @Override
    public void onBackPressed() {
        // The default back handling runs first, then the apply page opens, the same target as the
        // title-bar back button.
        super.onBackPressed();
        goToApplyPage();
    }

    private void goToApplyPage() {
        Intent intent = new Intent(this, CreditLineApplyActivity.class);
        startNextActivity(intent, false, 0, 0, 0, true);
    }

    @Override
    protected int returnLayoutId() {
        return R.layout.credit_activity_dynamic_basic_profile;
    }

    protected BaseInfoPresenter createBasicPresenter() {
        return new BaseInfoPresenter();
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Override
    protected void initImmersionBar() {
        // Two separate ImmersionBar chains: the first only enables fitsSystemWindows, and the
        // second sets dark status-bar icons, the shared background color, the base module's
        // title_bar view as the title bar, and keyboard handling.
        ImmersionBar.with(this)
                .fitsSystemWindows(true)
                .init();

        ImmersionBar.with(this)
                .statusBarDarkFont(true)
                .statusBarColor("#fff7f8fb")
                .titleBar(com.garlevel.loan.base.R.id.title_bar)
                .keyboardEnable(true).init();
    }
}
