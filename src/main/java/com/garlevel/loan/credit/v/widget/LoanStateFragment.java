/*
 * Shows loan orders as cards in a RecyclerView inside a SmartRefreshLayout with pull-to-refresh
 * and overscroll drag turned off. The orders and a state filter are set before the view exists,
 * saved to and restored from the instance-state bundle, and bound by an anonymous adapter in
 * initView. Tapping a card opens the detail screen for that order's id.
 */
package com.garlevel.loan.credit.v.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.fragment.BaseFragment;
import com.garlevel.loan.credit.R;
import com.garlevel.loan.credit.net.response.LoanOrder;
import com.garlevel.loan.credit.v.activity.LoanRecordDetailActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.SingleLayoutAdapter;
import unnamed.ItemClickViewHolder;
import unnamed.DimenUtils;
import unnamed.LoanStatePresenter;

/**
 * Shows a list of loan orders handed in through newInstance, and again by the pager adapter when the
 * orders change. It loads nothing itself: the presenter is empty, onHandleMessage does nothing and
 * needEventBus returns false.
 */
public class LoanStateFragment extends BaseFragment {

    private SmartRefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    /**
     * The fragment keeps its own list of orders: setOrders clears and refills this same list
     * object instead of replacing it, and both the adapter and bindItem read it.
     */
    private List<LoanOrder> orders = new ArrayList<>();
    private SingleLayoutAdapter<LoanOrder> recordAdapter;
    // -1: the list mixes all states, so each item shows its status label
    private int stateFilter = LoanOrder.LOAN_STATE_ALL;

    @Override
    protected BasePresenter createPresenter() {
        return newPresenter();
    }

    /**
     * Sets fields directly instead of using an arguments bundle, so after the system recreates the
     * fragment the values come back only through onSaveInstanceState.
     */
    public static Fragment newInstance(List<LoanOrder> records, int state) {
        LoanStateFragment stateFragment = new LoanStateFragment();
        stateFragment.setOrders(records);
        stateFragment.setStateFilter(state);
        return stateFragment;
    }

    public void setStateFilter(int state) {
        this.stateFilter = state;
    }

    /**
     * Copies records element by element, so later changes to the caller's list do not reach this
     * one. records must not be null, because addAll throws on null.
     */
    public void setOrders(List<LoanOrder> records) {
        this.orders.clear();
        this.orders.addAll(records);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recreated by the system through the empty constructor: the orders and filter come back
        // from the saved state.
        if (savedInstanceState != null) {
            setOrders(savedInstanceState.<LoanOrder>getParcelableArrayList("orders"));
            setStateFilter(savedInstanceState.getInt("state_filter"));
        }
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // A new ArrayList is needed because putParcelableArrayList accepts only an ArrayList,
        // while orders is typed as List. These keys must match the ones read in onCreate.
        outState.putParcelableArrayList("orders", new ArrayList<>(orders));
        outState.putInt("state_filter", stateFilter);
    }

    @Override
    protected void initView(View view) {
        refreshLayout = view.findViewById(R.id.refresh_layout);
        refreshLayout.setEnableRefresh(false);
        recyclerView = view.findViewById(R.id.loan_state_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recordAdapter = new SingleLayoutAdapter<LoanOrder>(R.layout.credit_loan_record_item) {
            @Override
            protected void bindItem(ItemClickViewHolder holder, LoanOrder item, int position) {
                // Margins are set again on every bind because holders are recycled: without the
                // else branch, a holder once used for the last item would keep its bottom margin
                // in another position. With three orders, positions 0, 1 and 2 each get the top
                // margin of 15, and only position 2 also gets the bottom margin of 15, so the list
                // ends with the same gap it starts with.
                ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
                layoutParams.topMargin = DimenUtils.dpToPx(getContext(), 15);
                if (position == orders.size() - 1) {
                    layoutParams.bottomMargin = DimenUtils.dpToPx(getContext(), 15);
                } else {
                    layoutParams.bottomMargin = 0;
                }
                // The listener is replaced on each bind, so a recycled holder opens the order it
                // now shows and not an earlier one.
                holder.itemView.setOnClickListener(v -> openDetail(item));
                TextView loanFrom = holder.itemView.findViewById(R.id.loan_from_text);
                loanFrom.setText(item.productName);
                TextView state = holder.itemView.findViewById(R.id.loan_status_text);
                // Each of the five known statuses picks its own background and text. When the list
                // is filtered, the label is set to GONE, so it takes up no space.
                if (stateFilter == LoanOrder.LOAN_STATE_ALL) {
                    state.setVisibility(View.VISIBLE);
                    if (item.status == LoanOrder.LOAN_STATE_APPLYING) {
                        state.setBackgroundResource(R.drawable.credit_loan_record_applying_icon);
                        state.setText(R.string.credit_loan_record_status_applying);
                    } else if (item.status == LoanOrder.LOAN_STATE_REPAYING) {
                        state.setBackgroundResource(R.drawable.credit_loan_record_repaying_icon);
                        state.setText(R.string.credit_loan_record_status_repaying);
                    } else if (item.status == LoanOrder.LOAN_STATE_REPAYED) {
                        state.setBackgroundResource(R.drawable.credit_loan_record_repayed_icon);
                        state.setText(R.string.credit_loan_record_status_repayed);
                    } else if (item.status == LoanOrder.LOAN_STATE_OVERDUE) {
                        state.setBackgroundResource(R.drawable.credit_loan_record_overdue_icon);
                        state.setText(R.string.credit_loan_record_status_overdue);
                    } else if (item.status == LoanOrder.LOAN_STATE_FAIL) {
                        state.setBackgroundResource(R.drawable.credit_loan_record_discard_icon);
                        state.setText(R.string.credit_loan_record_status_fail);
                    }
                } else {
                    state.setVisibility(View.GONE);
                }
                TextView money = holder.itemView.findViewById(R.id.loan_money_text);
                money.setText(item.amount);
                TextView type = holder.itemView.findViewById(R.id.loan_type_text);
                // An instalmentType of 1 selects the first repayment-method label; every other
                // value, including 0, gets the second.
                if (item.instalmentType == 1) {
                    type.setText("等额本金");
                } else {
                    type.setText("等额本息");
                }
                TextView period = holder.itemView.findViewById(R.id.loan_period_text);
                // The period number and a unit suffix are joined into one string.
                period.setText(item.period + "个月");
                TextView date = holder.itemView.findViewById(R.id.loan_date_text);
                date.setText(item.loanTime);
            }
        };
        // The adapter receives the orders field itself, which setOrders filled before the view
        // existed.
        recordAdapter.setData(orders);
        recyclerView.setAdapter(recordAdapter);
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableOverScrollDrag(false);
    }

    @Override
    protected void onHandleMessage(BaseEvent event) {

    }

    @Override
    protected int returnLayoutId() {
        return R.layout.credit_fragment_loan_state_page;
    }

    /**
     * Overriding this in a subclass changes the presenter that createPresenter hands to the base
     * fragment.
     */
    protected LoanStatePresenter newPresenter() {
        return new LoanStatePresenter();
    }

    @Override
    protected boolean needEventBus() {
        return false;
    }

    @Override
    public void onPageTurnBackground() {

    }

    private void openDetail(LoanOrder record) {
        Intent intent = new Intent(getActivity(), LoanRecordDetailActivity.class);
        // Only the order id is passed to the detail screen, under the key intent_loan_order_id;
        // the rest of the order is not.
        intent.putExtra("intent_loan_order_id", record.loanOrderId);
        startNextActivity(intent, false, 0, 0, 0, false);
    }

}
