/*
 * A screen with no layout that picks the launch destination and then finishes itself. The
 * agreement and permission screen opens while the first-start flag is still set or any of the
 * three permissions is missing. Otherwise post-permission setup runs and MainActivity opens with a
 * slide transition.
 */
package com.garlevel.loan.main.v.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.garlevel.loan.base.BaseApplication;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseActivity;
import com.garlevel.loan.main.R;

import unnamed.EmptyPresenter;
import unnamed.PrefsManager;

public class SplashActivity extends BaseActivity {
  @Override protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    checkFirstStart();
  }

  private void checkFirstStart() {
    // The flag defaults to true, so a fresh install always sees the permission screen.
    if (PrefsManager.getInstance().getBoolean("key_is_first_start_app", true) || !PermissionActivity.hasAllPermissions()) {
      startActivity(new Intent(this, PermissionActivity.class));
      finish();
    } else {
      // The setup must run here too, since this path bypasses PermissionActivity, which otherwise
      // calls it.
      BaseApplication.getInstance().initAfterPermission();
      startActivity(new Intent(this, MainActivity.class));
      finish();
      // Called right after finish so the slide animation applies to this switch.
      overridePendingTransition(R.anim.slide_right_in, R.anim.slide_right_out);
    }
  }

  @Override public BasePresenter createPresenter() {
    return newPresenter();
  }

  @Override protected void initView() {

  }

  @Override protected int returnLayoutId() {
    return 0;
  }

  public EmptyPresenter newPresenter() {
    return new EmptyPresenter();
  }

  @Override protected boolean needEventBus() {
    return false;
  }

  @Override protected void onHandleMessage(BaseEvent event) {

  }

  @Override protected void initTitleBar() {

  }

  @Override protected void initImmersionBar() {

  }
}
