package com.garlevel.loan.me.v.widget;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.garlevel.loan.base.common.utils.LoginUtils;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.fragment.BaseFragment;
import com.garlevel.loan.me.R;
import com.garlevel.loan.me.v.activity.MeAboutActivity;
import com.garlevel.loan.me.v.activity.MeFeedbackActivity;
import com.garlevel.loan.me.v.activity.MeProfileActivity;
import com.garlevel.loan.me.v.activity.MeSettingActivity;

import unnamed.Router;
import unnamed.StringMasker;

/**
 * "我的"tab：登录状态（已登录显示打码的手机号）和进入各个"我的"页面的入口
 */
public class MeFragment extends BaseFragment implements View.OnClickListener {

    private TextView phoneText;

    public static MeFragment newInstance() {
        return new MeFragment();
    }

    @Override
    protected int returnLayoutId() {
        return R.layout.me_fragment_me;
    }

    @Override
    protected void initView(View rootView) {
        phoneText = rootView.findViewById(R.id.me_phone_text);
        rootView.findViewById(R.id.me_login_layout).setOnClickListener(this);
        rootView.findViewById(R.id.me_msg_row).setOnClickListener(this);
        rootView.findViewById(R.id.me_realname_row).setOnClickListener(this);
        rootView.findViewById(R.id.me_profile_row).setOnClickListener(this);
        rootView.findViewById(R.id.me_feedback_row).setOnClickListener(this);
        rootView.findViewById(R.id.me_about_row).setOnClickListener(this);
        rootView.findViewById(R.id.me_setting_row).setOnClickListener(this);
        showLoginState();
    }

    @Override
    public void onResume() {
        super.onResume();
        showLoginState();
    }

    private void showLoginState() {
        if (phoneText == null) {
            return;
        }
        String phone = creditModuleService == null ? null : creditModuleService.getPhone();
        if (!LoginUtils.isUserLogin()) {
            phoneText.setText("未登录");
        } else if (!TextUtils.isEmpty(phone)) {
            phoneText.setText(StringMasker.maskRange(phone, 3, 5));
        } else {
            phoneText.setText("已登录");
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.me_feedback_row) {
            startActivity(new Intent(getActivity(), MeFeedbackActivity.class));
        } else if (id == R.id.me_about_row) {
            startActivity(new Intent(getActivity(), MeAboutActivity.class));
        } else if (id == R.id.me_setting_row) {
            startActivity(new Intent(getActivity(), MeSettingActivity.class));
        } else if (!LoginUtils.isUserLogin()) {
            Router.getInstance().navigate("/login/LoginActivity");
        } else if (id == R.id.me_msg_row) {
            Router.getInstance().navigate("/me/MeMsgListActivity");
        } else if (id == R.id.me_realname_row) {
            Router.getInstance().navigate("/me/MeRealnameActivity");
        } else if (id == R.id.me_profile_row) {
            startActivity(new Intent(getActivity(), MeProfileActivity.class));
        }
    }

    @Override
    public void doLogout() {
        super.doLogout();
        showLoginState();
    }

    @Override
    protected BasePresenter createPresenter() {
        return null;
    }

    @Override
    protected boolean needEventBus() {
        return false;
    }

    @Override
    protected void onHandleMessage(BaseEvent event) {
    }

    @Override
    public void onPageTurnBackground() {
    }
}
