/*
 * Shows the user's loan orders as a pull-to-refresh card list, and sends taps to the detail,
 * repay-all, per-period repayment and repayment-record screens. initView wires the views and the
 * row binder. Loading starts from onRefresh or setUserVisibleHint through
 * LoanOrderPresenter.doInitProcess, and the answer comes back in onHandleMessage as a BaseEvent
 * tagged with a result or error action. updateLoadingState switches between the status view and
 * the list with its repay tip. When the user is logged out, no request is made and the list is
 * emptied instead.
 */
package com.garlevel.loan.bill.v.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlevel.loan.base.common.utils.LoginUtils;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.fragment.BaseFragment;
import com.garlevel.loan.bill.R;
import com.garlevel.loan.bill.net.response.LoanOrder;
import com.garlevel.loan.bill.v.activity.BillDetailActivity;
import com.garlevel.loan.bill.v.activity.BillRepayConfirmActivity;
import com.garlevel.loan.bill.v.activity.BillRepayPeriodsActivity;
import com.garlevel.loan.bill.v.activity.BillRepayRecordActivity;
import com.garlevel.loan.me.v.view.ClassicsHeader;
import com.garlevel.loan.common.view.gloading.GloadingStatusView;
import com.garlevel.loan.network.retrofit.exception.RxException;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import unnamed.SingleLayoutAdapter;
import unnamed.BillItemAnimator;
import com.billy.android.loading.Gloading;
import com.gyf.immersionbar.ImmersionBar;
import unnamed.ItemClickViewHolder;
import unnamed.LoanOrderPresenter;
import unnamed.Logger;
import unnamed.NumberFormatter;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import unnamed.ThreadUtils;
import unnamed.DimenUtils;

public class BillFragment extends BaseFragment
        implements OnRefreshListener
{
    private SmartRefreshLayout smartRefreshLayout;
    private RecyclerView listView;
    private SingleLayoutAdapter<LoanOrder> adapter;
    private View titleBar;
    private View fragmentParent;
    private GloadingStatusView loadingView;
    private View repayTipView;
    private TextView recordButton;
    private View contentParent;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initView(View contentView)
    {
        titleBar = contentView.findViewById(R.id.bill_title_bar);
        //修改状态栏
        ImmersionBar.setTitleBar(this, titleBar);
        recordButton = contentView.findViewById(R.id.bill_title_record);
        // Opens the repayment-record list. It needs no order, so it is wired once here rather than
        // for each row.
        recordButton.setOnClickListener((view) -> {
            openRecordPage();
        });
        fragmentParent = contentView.findViewById(R.id.bill_fragment_parent);
        contentParent = contentView.findViewById(R.id.content_parent);
        loadingView = contentView.findViewById(R.id.bill_loading_view);
        // Stays hidden until updateLoadingState, called at the end of initView, chooses between
        // the status view and the list.
        loadingView.setVisibility(View.GONE);
        repayTipView = contentView.findViewById(R.id.bill_repay_tip);
        smartRefreshLayout = contentView.findViewById(R.id.bill_refresh_layout);
        listView = contentView.findViewById(R.id.bill_list_view);
        listView.setLayoutManager(new LinearLayoutManager(getContext()));
        listView.setItemAnimator(new BillItemAnimator());
        // Rows are reused, so bindItem sets every margin, listener, visibility and text on each
        // bind. Otherwise a row would keep the previous order's values.
        adapter = new SingleLayoutAdapter<LoanOrder>(R.layout.bill_repay_card1)
        {
            @Override
            protected void bindItem(
                    ItemClickViewHolder holder, LoanOrder loanOrder, int position)
            {
                ViewGroup.MarginLayoutParams marginLayoutParams =
                        (ViewGroup.MarginLayoutParams)holder.itemView.getLayoutParams();
                // Only the first card gets an 8 dp top gap. Every other position resets it to 0,
                // so a reused view that was once row 0 does not keep the gap.
                if (position == 0)
                {
                    marginLayoutParams.topMargin = DimenUtils.dpToPx(BillFragment.this.getContext(), 8);
                }
                else
                {
                    marginLayoutParams.topMargin = 0;
                }
                marginLayoutParams.leftMargin = DimenUtils.dpToPx(BillFragment.this.getContext(), 8);
                marginLayoutParams.rightMargin = DimenUtils.dpToPx(BillFragment.this.getContext(), 8);
                // Each listener captures this bind's loanOrder, so it is replaced on every bind to
                // point at the order now shown.
                holder.itemView.setOnClickListener((view) -> {
                    Intent intent = new Intent(BillFragment.this.getContext(), BillDetailActivity.class);
                    intent.putExtra("loan_order_id_key", loanOrder.loanOrderId);
                    BillFragment.this.startNextActivity(intent, false, 0, 0, 0, false);
                });
                holder.itemView.findViewById(R.id.bill_loan_repay_all).setOnClickListener(
                        (view) -> {
                            // Repay-all opens the confirm screen with repay type 2 and the id
                            // under loan_order_id, a different key from the one the detail and
                            // periods screens receive.
                            Intent intent = new Intent(BillFragment.this.getContext(), BillRepayConfirmActivity.class);
                            intent.putExtra("intent_repay_type", 2);
                            intent.putExtra("loan_order_id", loanOrder.loanOrderId);
                            BillFragment.this.startNextActivity(intent, false, 0, 0, 0, false);
                        });
                View repayButton = holder.itemView.findViewById(R.id.bill_loan_repay_single);
                // Made visible on every bind because the settled branch below hides it. Without
                // this, a reused settled row would hide the button for an unpaid order.
                repayButton.setVisibility(View.VISIBLE);
                repayButton.setOnClickListener(
                        (view) -> {
                            Intent intent = new Intent(BillFragment.this.getContext(), BillRepayPeriodsActivity.class);
                            intent.putExtra("loan_order_id_key", loanOrder.loanOrderId);
                            BillFragment.this.startNextActivity(intent, false, 0, 0, 0, false);
                        });
                TextView loanFrom = holder.itemView.findViewById(R.id.bill_loan_from);
                loanFrom.setText(loanOrder.productName);
                TextView status = holder.itemView.findViewById(R.id.bill_loan_status);
                // Overdue and settled orders each get a labelled badge, and any other status hides
                // the badge. Only settled also hides per-period repayment; repay-all stays visible
                // for every status.
                if (loanOrder.status == LoanOrder.LOAN_STATE_OVERDUE)
                {
                    status.setVisibility(View.VISIBLE);
                    status.setText(R.string.bill_loan_order_status_overdue);
                    status.setBackgroundResource(R.drawable.bill_loan_record_overdue_icon);
                }
                else if (loanOrder.status == LoanOrder.LOAN_STATE_REPAYED)
                {
                    status.setVisibility(View.VISIBLE);
                    status.setText(R.string.bill_loan_order_status_settled);
                    status.setBackgroundResource(R.drawable.bill_loan_record_repayed_icon);
                    repayButton.setVisibility(View.GONE);
                }
                else
                {
                    status.setVisibility(View.GONE);
                }
                TextView loanAmount = holder.itemView.findViewById(R.id.bill_loan_money);
                loanAmount.setText(NumberFormatter.formatNumber(loanOrder.amount));
                TextView period = holder.itemView.findViewById(R.id.bill_loan_period);
                // The period count gets the 期 suffix, so 12 becomes 12期.
                period.setText(loanOrder.period + "期");
                TextView repayDate = holder.itemView.findViewById(R.id.bill_loan_repay_date);
                // A null or empty repayTime writes spaces, which overwrites any date left from the
                // order previously bound to this view.
                if (!TextUtils.isEmpty(loanOrder.repayTime))
                    repayDate.setText(loanOrder.repayTime);
                else
                    repayDate.setText("          ");
            }
        };
        listView.setAdapter(adapter);
        // A pull-down gesture calls onRefresh on this fragment.
        smartRefreshLayout.setEnableRefresh(true);
        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
        // Starts on the loading view with the list hidden until the first result event; logged out,
        // no request is made, so it starts on the empty view.
        updateLoadingState(LoginUtils.isUserLogin() ? Gloading.STATUS_LOADING : Gloading.STATUS_EMPTY_DATA);
    }

    /**
     * Any positive status shows the loading view in that state and hides both the list and the
     * repay tip. Zero or less hides the status view and shows the list with the tip. Callers pass
     * 0 only when the adapter holds rows.
     */
    private void updateLoadingState(int status)
    {
        if(status > 0)
        {
            loadingView.setVisibility(View.VISIBLE);
            loadingView.setStatus(status);
            repayTipView.setVisibility(View.GONE);
            listView.setVisibility(View.GONE);
        }
        else
        {
            loadingView.setVisibility(View.GONE);
            repayTipView.setVisibility(View.VISIBLE);
            listView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onRefresh(RefreshLayout refreshLayout)
    {
        // When logged out the presenter is not called. The list is cleared at once, the empty view
        // shown, and the refresh is ended 500 ms later on the main handler.
        if (LoginUtils.isUserLogin())
            ((LoanOrderPresenter)mPresenter).doInitProcess();
        else
        {
            adapter.setData(new ArrayList<>());
            updateLoadingState(Gloading.STATUS_EMPTY_DATA);
            ThreadUtils.getMainHandler().postDelayed(() -> hideRefreshing(), 500);
        }
    }

    /**
     * Ends both the refresh and load-more animations. It is called when any event with data
     * arrives, and 500 ms after a logged-out refresh.
     */
    private void hideRefreshing()
    {
        smartRefreshLayout.finishRefresh();
        smartRefreshLayout.finishLoadMore();
    }

    @Override
    protected int returnLayoutId()
    {
        return R.layout.bill_fragment_main;
    }

    @Override
    protected BasePresenter createPresenter()
    {
        // Delegates to newPresenter, which a subclass can override. onRefresh and
        // setUserVisibleHint cast mPresenter to LoanOrderPresenter, so any replacement must be
        // one.
        return newPresenter();
    }

    protected LoanOrderPresenter newPresenter()
    {
        return new LoanOrderPresenter();
    }

    public static Fragment newInstance()
    {
        return new BillFragment();
    }

    @Override
    protected boolean needEventBus()
    {
        return true;
    }

    @Override
    protected void onHandleMessage(BaseEvent event)
    {
        // Events with null data are ignored entirely, so they do not stop the refresh animation.
        if(event.data != null)
        {
            // Any event with data, even one with an unknown tag, ends the pull-to-refresh before
            // the tag is checked.
            hideRefreshing();
            switch (event.actionTag)
            {
                case "action_get_loan_order_result":
                    // The data is cast unchecked to a LoanOrder list. A non-empty list replaces
                    // the adapter's rows. An empty or null list shows the empty view without
                    // touching the adapter.
                    List<LoanOrder> orderList = (List<LoanOrder>) event.data;
                    if(orderList != null && orderList.size() > 0)
                    {
                        updateLoadingState(0);
                        adapter.setData(orderList);
                    }
                    else
                        updateLoadingState(Gloading.STATUS_EMPTY_DATA);
                    break;
                case "action_get_loan_order_error":
                    // On error, rows already loaded stay on screen, and the empty view appears
                    // only when there are none. The error data is cast to RxException just for the
                    // log message.
                    if(adapter.getCount() > 0)
                        updateLoadingState(0);
                    else
                        updateLoadingState(Gloading.STATUS_EMPTY_DATA);
                    Logger.e("BillFragment", "获取账单失败: " + ((RxException) event.data).getMessage());
                    break;
                default:
                    break;
            }
        }
    }

    private void openRecordPage()
    {
        Intent intent = new Intent(getContext(), BillRepayRecordActivity.class);
        startNextActivity(intent, false, 0, 0, 0, false);
    }

    @Override
    protected void setImmersionBar()
    {
        super.setImmersionBar();
        //修改状态栏
        ImmersionBar.with(this).statusBarDarkFont(true, 0.2f).init();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser)
    {
        super.setUserVisibleHint(isVisibleToUser);
        // Reloads each time the page becomes visible to a logged-in user. The null check skips the
        // call while mPresenter is unset.
        if (isVisibleToUser && LoginUtils.isUserLogin() && mPresenter != null)
        {
            // Shows the loading view only when there are no rows, so existing cards stay visible
            // during the reload. adapter is null until initView assigns it.
            if(adapter != null && adapter.getCount() == 0)
                updateLoadingState(Gloading.STATUS_LOADING);
            ((LoanOrderPresenter)mPresenter).doInitProcess();
        }
    }

    @Override
    public void doLogout()
    {
        // Clears the rows and shows the empty view, so no orders remain on screen after logout.
        super.doLogout();
        adapter.setData(new ArrayList(0));
        updateLoadingState(Gloading.STATUS_EMPTY_DATA);
    }

    @Override
    public void onPageTurnBackground()
    {

    }
}
