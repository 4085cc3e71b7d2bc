/*
 * Lists the user's loan orders as pager tabs inside a status wrapper that starts on the loading
 * view. A pull-down refresh asks the presenter for the orders when a user is logged in. The
 * outcome comes back as a result or error event in onHandleMessage, which closes the refresh
 * header and shows the empty view or the pages. The current tab is saved before each request and
 * restored after the new list is bound.
 */
package com.garlevel.loan.credit.v.activity;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.flyco.tablayout.SlidingTabLayout;
import com.garlevel.loan.base.common.utils.LoginUtils;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseFragmentActivity;
import com.garlevel.loan.me.v.view.ClassicsHeader;
import com.garlevel.loan.credit.R;
import com.garlevel.loan.credit.v.adapter.LoanRecordPagerAdapter;
import com.garlevel.loan.network.retrofit.exception.RxException;

import java.util.List;

import unnamed.DimenUtils;
import com.billy.android.loading.Gloading;
import unnamed.LoanRecordPresenter;
import unnamed.Logger;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import unnamed.StatusViewFactory;
import unnamed.ThreadUtils;
import unnamed.Router;

/**
 * 借款记录
 * Lists the user's loan orders, one tab per page, with pull-to-refresh.
 */
public class LoanRecordActivity extends BaseFragmentActivity implements OnRefreshListener {

    private Gloading.Holder statusLayout;
    private ViewPager viewPager;
    private LoanRecordPagerAdapter pagerAdapter;
    private SlidingTabLayout tabLayout;
    /**
     * Written in onRefresh and read after a successful result, so a refresh keeps the user on the
     * same tab; it stays 0 until the first refresh.
     */
    private int savedPageIndex = 0;

    @Override
    protected int returnLayoutId() {
        return R.layout.credit_activity_my_loan;
    }

    protected LoanRecordPresenter buildPresenter() {
        return new LoanRecordPresenter();
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Override
    protected BasePresenter createPresenter() {
        return buildPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initTitleBar() {
        titleBar.getLeftView().setOnClickListener(v -> finish());
        titleBar.setTitle("借款记录");
        titleBar.setRightText("还款记录").setOnClickListener(v -> Router.getInstance().navigate("/bill/BillRepayRecordActivity"));
    }

    @Override
    protected void initView() {
        viewPager = findViewById(R.id.loan_pager);
        pagerAdapter = new LoanRecordPagerAdapter(this, getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        tabLayout = findViewById(R.id.loan_tab_layout);

        // Only pull-down refresh is offered; the list has no paging.
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setEnableAutoLoadMore(false);
        smartRefreshLayout.setEnableRefresh(true);
        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));

        // The empty view shows the loan record image and "暂无记录". Wrapping realContentView lets the
        // holder switch between loading, empty and the real content.
        statusLayout = Gloading.from(new StatusViewFactory(R.drawable.credit_loan_record, "暂无记录", "")).wrap(realContentView);
        // The loading view stays until an event with data arrives.
        statusLayout.showLoading();
    }

    @Override
    protected void initDataView(BaseEvent event) {

    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        if (LoginUtils.isUserLogin()) {
            // The index is saved before the request, so the reply can restore it.
            savedPageIndex = viewPager.getCurrentItem();
            ((LoanRecordPresenter) mPresenter).doInitProcess();
        } else {
            // With no logged-in user no request is sent. The header is closed after 500 ms on the
            // main thread, so the pull does not spin forever.
            ThreadUtils.getMainHandler().postDelayed(() -> finishRefreshing(), 500);
        }
    }

    private void finishRefreshing() {
        smartRefreshLayout.finishRefresh();
        smartRefreshLayout.finishLoadMore();
    }

    @Override
    protected void onHandleMessage(BaseEvent event) {
        // Events with null data are dropped before the refresh header is closed.
        if (event.data == null) {
            return;
        }
        finishRefreshing();
        switch (event.actionTag) {
            case "action_get_loan_order_result":
                List list = (List) event.data;
                // An empty list hides both tabs and pager, leaving only the empty view.
                if (list == null || list.size() == 0) {
                    tabLayout.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                    statusLayout.showEmpty();
                } else {
                    tabLayout.setVisibility(View.VISIBLE);
                    viewPager.setVisibility(View.VISIBLE);
                    statusLayout.showLoadSuccess();
                    // The adapter takes the new orders and is notified before the tabs are rebuilt
                    // from its count.
                    pagerAdapter.setOrders(list);
                    pagerAdapter.notifyDataSetChanged();

                    // Up to four tabs share the width equally. From five on, each tab gets a fixed
                    // 80 dp, so for example six tabs take 480 dp.
                    if (pagerAdapter.getCount() <= 4) {
                        tabLayout.setTabSpaceEqual(true);
                    } else {
                        tabLayout.setTabSpaceEqual(false);
                        tabLayout.setTabWidth(DimenUtils.dpToPx(this, 80));
                    }
                    // Binding the tabs again after the notify makes them match the new page count.
                    tabLayout.setViewPager(viewPager);
                    // ViewPager clamps an index past the new last page, so a shorter list after a
                    // refresh still shows a valid tab.
                    viewPager.setCurrentItem(savedPageIndex);
                }
                break;
            case "action_get_loan_order_error":
                // On error, pages from an earlier success stay visible. The empty view shows only
                // when nothing was ever loaded.
                if (pagerAdapter.getCount() == 0) {
                    tabLayout.setVisibility(View.GONE);
                    viewPager.setVisibility(View.GONE);
                    statusLayout.showEmpty();
                } else {
                    statusLayout.showLoadSuccess();
                }
                // The error event carries an RxException as its data, and its message is logged.
                Logger.e("LoanRecordActivity", "获取借款单失败: " + ((RxException) event.data).getMessage());
                break;
        }
    }
}
