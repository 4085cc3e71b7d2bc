package com.garlevel.loan.main.v.activity;

import android.content.Intent;
import android.os.Build;
import android.view.WindowInsets;
import android.support.v4.app.Fragment;

import com.flyco.tablayout.CommonTabLayout;
import com.flyco.tablayout.listener.CustomTabEntity;
import com.flyco.tablayout.listener.OnTabSelectListener;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseSimpleFragmentActivity;
import com.garlevel.loan.base.mvp.v.fragment.BaseFragment;
import com.garlevel.loan.main.R;
import com.garlevel.loan.main.entity.TabEntity;
import com.garlevel.loan.main.service.MainModuleServiceImpl;
import com.garlevel.loan.main.v.adapter.MainFrameAdapter;
import com.garlevel.loan.main.v.view.MyViewPager;

import java.util.ArrayList;

/**
 * 首页：底部三个tab（信用、账单、我的），页面由MainFrameAdapter经路由取得。
 * int参数home_tab选择tab（启动时和onNewIntent时）。
 */
public class MainActivity extends BaseSimpleFragmentActivity {

    public static final String HOME_TAB = "home_tab";

    private MyViewPager viewPager;
    private CommonTabLayout tabLayout;
    private MainFrameAdapter adapter;
    private int currentTab = -1;

    @Override
    public BasePresenter createPresenter() {
        return null;
    }

    @Override
    public int returnLayoutId() {
        return R.layout.main_activity_main;
    }

    @Override
    public void initView() {
        viewPager = findViewById(R.id.main_view_pager);
        tabLayout = findViewById(R.id.main_tab_layout);

        ArrayList<CustomTabEntity> tabs = new ArrayList<>();
        tabs.add(new TabEntity("信用", R.drawable.main_tab_credit_selected, R.drawable.main_tab_credit_normal, 0));
        tabs.add(new TabEntity("账单", R.drawable.main_tab_bill_selected, R.drawable.main_tab_bill_normal, 1));
        tabs.add(new TabEntity("我的", R.drawable.main_tab_me_selected, R.drawable.main_tab_me_normal, 2));

        adapter = new MainFrameAdapter(this, getSupportFragmentManager());
        // Tabs switch only through the tab bar; all three pages stay alive so logout reaches them.
        viewPager.setEnableScroll(false);
        viewPager.setOffscreenPageLimit(tabs.size() - 1);
        viewPager.setAdapter(adapter);
        adapter.setTabEntities(tabs);

        tabLayout.setTabData(tabs);
        tabLayout.setOnTabSelectListener(new OnTabSelectListener() {
            @Override
            public void onTabSelect(int position) {
                switchTab(position);
            }

            @Override
            public void onTabReselect(int position) {
            }
        });
        switchTab(getIntent().getIntExtra(HOME_TAB, 0));
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        setIntent(intent);
        int shown = currentTab;
        switchTab(intent.getIntExtra(HOME_TAB, 0));
        // 回到已显示的tab（如还款后回到账单）时，tab不切换也重新加载它的数据
        Fragment page = getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + currentTab);
        if (shown == currentTab && page instanceof BaseFragment) {
            ((BaseFragment) page).prepareRequestData(true);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            WindowInsets insets = getWindow().getDecorView().getRootWindowInsets();
            MainModuleServiceImpl.setNotchScreen(insets != null && insets.getDisplayCutout() != null);
        }
    }

    private void switchTab(int tab) {
        if (currentTab >= 0 && currentTab != tab) {
            Fragment left = getSupportFragmentManager()
                    .findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + currentTab);
            if (left instanceof BaseFragment) {
                ((BaseFragment) left).onPageTurnBackground();
            }
        }
        currentTab = tab;
        MainModuleServiceImpl.setMainTab(tab);
        viewPager.setCurrentItem(tab);
        if (tabLayout.getCurrentTab() != tab) {
            tabLayout.setCurrentTab(tab);
        }
    }

    /**
     * 退出登录：通知每个tab页面
     */
    @Override
    public void doLogout() {
        for (Fragment fragment : getSupportFragmentManager().getFragments()) {
            if (fragment instanceof BaseFragment) {
                ((BaseFragment) fragment).doLogout();
            }
        }
    }

    @Override
    public boolean needEventBus() {
        return true;
    }

    @Override
    public void onHandleMessage(BaseEvent event) {
        if (MainModuleServiceImpl.ACTION_LOGOUT.equals(event.actionTag)) {
            doLogout();
        }
    }
}
