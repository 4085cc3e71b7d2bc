/*
 * Shows the profile screen. It has tappable arrows for real name, phone and password and a logout
 * button, and every one of these views is routed to the single onClick handler. It uses an
 * EmptyPresenter, and its onHandleMessage does nothing with events. The logout button opens a
 * confirmation dialog through MeDialogs. Its confirm and cancel callbacks each show a toast and
 * then dismiss the dialog.
 */
package com.garlevel.loan.me.v.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseFragmentActivity;
import com.garlevel.loan.common.aop.SingleClick;
import com.garlevel.loan.me.R;

import unnamed.EmptyPresenter;
import unnamed.MeDialogs;
import unnamed.ToastUtils;

public class MeProfileActivity extends BaseFragmentActivity implements View.OnClickListener {

    private ImageView realnameArrow;
    private ImageView phoneArrow;
    private ImageView passwordArrow;
    private TextView phoneText;
    private View logoutButton;

    /**
     * newPresenter supplies an EmptyPresenter, since this screen requests no data of its own.
     */
    @Override
    protected BasePresenter createPresenter() {
        return this.newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initTitleBar() {
        titleBar.getBackView().setOnClickListener(view -> finish());
        titleBar.setTitle("个人信息");
    }

    /**
     * Each clickable view uses this activity as its listener, so every tap passes through onClick
     * and is told apart there by view id.
     */
    @Override
    protected void initView() {
        realnameArrow = findViewById(R.id.me_realname_right);
        realnameArrow.setOnClickListener(this);
        phoneArrow = findViewById(R.id.me_phone_right);
        phoneArrow.setOnClickListener(this);
        // phoneText is looked up here but given no listener.
        phoneText = findViewById(R.id.me_phone);
        passwordArrow = findViewById(R.id.me_set_password_right);
        passwordArrow.setOnClickListener(this);
        logoutButton = findViewById(R.id.me_logout);
        logoutButton.setOnClickListener(this);
    }

    @Override
    protected void onHandleMessage(BaseEvent event) {

    }

    @Override
    protected int returnLayoutId() {
        return R.layout.me_activity_profile;
    }

    protected EmptyPresenter newPresenter() {
        return new EmptyPresenter();
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.me_realname_right) {
        } else if (id == R.id.me_phone_right) {
        } else if (id == R.id.me_set_password_right) {
        } else if (id == R.id.me_logout) {
            // The dialog is shown on the support fragment manager. Both callbacks close it through
            // the static MeDialogs.dismissDialog rather than through a reference kept in this
            // class.
            MeDialogs.showLogoutDialog(getSupportFragmentManager(), new
                    MeDialogs.ConfirmDialogListener() {
                        @Override
                        public void onConfirm() {
                            ToastUtils.makeToast(getApplicationContext(), "退出登录").show();
                            MeDialogs.dismissDialog();
                        }

                        @Override
                        public void onCancel() {
                            ToastUtils.makeToast(getApplicationContext(), "取消退出登录").show();
                            MeDialogs.dismissDialog();
                        }
                    });
        }
    }
}
