/*
 * Shows the supported banks in a two-column vertical grid. initView sets up the RecyclerView with
 * its adapter and divider decoration. The data reaches initDataView as a BaseEvent whose payload
 * is cast to SupportBankCardInfoRsp.
 */
package com.garlevel.loan.credit.v.activity;

import android.os.Bundle;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseFragmentActivity;
import com.garlevel.loan.credit.R;
import com.garlevel.loan.credit.net.response.SupportBankCardInfoRsp;

import unnamed.BankSupportAdapter;
import unnamed.BankSupportDividerDecoration;
import unnamed.BankSupportPresenter;

/**
 * 支持的银行卡列表
 */
public class BankSupportActivity extends BaseFragmentActivity {
    private RecyclerView supportBankView;
    private BankSupportAdapter supportBankAdapter;

    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Override
    protected BasePresenter createPresenter() {
        return createSupportPresenter();
    }

    protected BankSupportPresenter createSupportPresenter(){
        return new BankSupportPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initTitleBar() {
        titleBar.getBackView().setOnClickListener(view -> finish());
        titleBar.setTitle("支持银行卡");
    }

    @Override
    protected void initView() {
        supportBankView = findViewById(R.id.bank_support_view);

        // Two spans, so banks fill the grid two per row while scrolling vertically.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(this, 2);
        supportBankView.setLayoutManager(gridLayoutManager);
        gridLayoutManager.setOrientation(GridLayoutManager.VERTICAL);

        supportBankAdapter = new BankSupportAdapter(this);
        supportBankView.setAdapter(supportBankAdapter);

        supportBankView.addItemDecoration(new BankSupportDividerDecoration(this));
    }

    @Override
    protected void initDataView(BaseEvent event) {
        // Only a non-empty bankCardList reaches the adapter. A null response, null list or empty
        // list leaves whatever the adapter already holds; for example, a response with 0 banks
        // changes nothing.
        SupportBankCardInfoRsp data = (SupportBankCardInfoRsp) event.data;
        if((data != null) && (data.bankCardList != null) && (data.bankCardList.size() > 0)) {
            supportBankAdapter.setBankCards(data.bankCardList);
        }
    }

    @Override
    protected void onHandleMessage(BaseEvent event) {
    }

    @Override
    protected int returnLayoutId() {
        return R.layout.credit_activity_bank_support;
    }
}
