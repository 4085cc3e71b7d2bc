/*
 * Shows one summary row per message category and opens MeMsgDetailActivity for the tapped
 * category. initView sets up the list, a pull-to-refresh layout and a Gloading holder in the
 * loading state. Pulling down calls the UserMessagePresenter's doInitProcess when the user is
 * logged in; otherwise it just ends the refresh after 500 ms. Results arrive as events in
 * onHandleMessage, which stops the refresh animation and then fills the adapter with the wrappers
 * or shows the empty view. The list itself stays hidden until a non-empty result arrives.
 */
package com.garlevel.loan.me.v.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.flyco.tablayout.widget.MsgView;
import com.garlevel.loan.base.common.utils.LoginUtils;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseFragmentActivity;
import com.garlevel.loan.me.v.view.ClassicsHeader;
import com.garlevel.loan.me.R;
import com.garlevel.loan.me.m.model.MsgInfoWrapper;
import com.garlevel.loan.network.retrofit.exception.RxException;

import java.util.List;

import unnamed.SingleLayoutAdapter;
import unnamed.ItemClickViewHolder;
import com.billy.android.loading.Gloading;
import unnamed.Logger;
import unnamed.StatusViewFactory;
import unnamed.ThreadUtils;
import unnamed.UserMessagePresenter;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

public class MeMsgListActivity extends BaseFragmentActivity implements View.OnClickListener, OnRefreshListener {

    private RecyclerView recyclerView;
    private SingleLayoutAdapter adapter;
    private Gloading.Holder statusView;

    /**
     * Delegates to newPresenter. onRefresh casts mPresenter to UserMessagePresenter, so any
     * override must return that type.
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
        titleBar.setTitle("我的消息");

    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.me_msg_list_view);
        // Hidden at start. onHandleMessage shows it on a non-empty result, and hides it again on
        // an error while the adapter holds no rows.
        recyclerView.setVisibility(View.GONE);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SingleLayoutAdapter<MsgInfoWrapper>(R.layout.me_msg_list_item) {
            @Override
            protected void bindItem(ItemClickViewHolder viewHolder, final MsgInfoWrapper userMsg, int position) {
                ImageView msgIcon = viewHolder.itemView.findViewById(R.id.me_msg_icon);
                MsgView dotTip = viewHolder.itemView.findViewById(R.id.msg_dot_tip);
                MsgView numberTip = viewHolder.itemView.findViewById(R.id.msg_number_tip);

                // Each category picks its icon and hides both badges. The dot is then set from
                // hadNewMsg below, and the number badge is never made visible in this binding.
                if (userMsg.msgType == MsgInfoWrapper.MSG_TYPE_ACTIVITY) {
                    msgIcon.setImageResource(R.drawable.me_activity_msg);
                    dotTip.setVisibility(View.GONE);
                    numberTip.setVisibility(View.GONE);
                } else if (userMsg.msgType == MsgInfoWrapper.MSG_TYPE_TRANSACTION) {
                    msgIcon.setImageResource(R.drawable.me_transaction_msg);
                    dotTip.setVisibility(View.GONE);
                    numberTip.setVisibility(View.GONE);
                } else {
                    msgIcon.setImageResource(R.drawable.me_system_msg);
                    dotTip.setVisibility(View.GONE);
                    numberTip.setVisibility(View.GONE);
                }
                TextView msgType = viewHolder.itemView.findViewById(R.id.me_msg_type);
                if (userMsg.msgType == MsgInfoWrapper.MSG_TYPE_ACTIVITY) {
                    msgType.setText(MeMsgListActivity.this.getResources().getString(R.string.me_msg_type_activity));
                } else if (userMsg.msgType == MsgInfoWrapper.MSG_TYPE_TRANSACTION) {
                    msgType.setText(MeMsgListActivity.this.getResources().getString(R.string.me_msg_type_traction));
                } else {
                    msgType.setText(MeMsgListActivity.this.getResources().getString(R.string.me_msg_type_system));
                }
                // Only hadNewMsg equal to 1 shows the dot; any other value hides it.
                if (userMsg.hadNewMsg == 1) {
                    dotTip.setVisibility(View.VISIBLE);
                } else {
                    dotTip.setVisibility(View.GONE);
                }

                // The summary and date come from the first element of msgList. When the list is
                // null or empty, these two views are not set in this bind.
                List<MsgInfoWrapper.MsgInfo> msgList = userMsg.msgList;
                if (msgList != null && msgList.size() > 0) {
                    MsgInfoWrapper.MsgInfo latestMsg = userMsg.msgList.get(0);
                    TextView summary = viewHolder.itemView.findViewById(R.id.me_msg_summary);
                    summary.setText(latestMsg.detail);
                    TextView dateText = viewHolder.itemView.findViewById(R.id.me_msg_date);
                    dateText.setText(latestMsg.createTime);
                }

                View divider = viewHolder.itemView.findViewById(R.id.me_msg_divider);
                // The divider is hidden only under the last row. For example, with 3 categories
                // rows 0 and 1 show it and row 2 does not.
                if (position == adapter.getCount() - 1) {
                    divider.setVisibility(View.GONE);
                } else {
                    divider.setVisibility(View.VISIBLE);
                }

                // The wrapper's msgType goes into the "msgType" extra. MeMsgDetailActivity reads
                // it to pick its title and the category it loads.
                viewHolder.itemView.setOnClickListener(v -> {
                    Intent intent = new Intent(MeMsgListActivity.this, MeMsgDetailActivity.class);
                    intent.putExtra("msgType", userMsg.msgType);
                    startNextActivity(intent, false, 0, 0,0 , false);
                });
            }
        };
        recyclerView.setAdapter(adapter);

        // Only pull-to-refresh is enabled; load-more is off. onRefresh is therefore the layout's
        // only reload trigger.
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setEnableAutoLoadMore(false);
        smartRefreshLayout.setEnableRefresh(true);
        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));

        statusView = Gloading.from(new StatusViewFactory(R.drawable.me_no_msg, "\u6682\u65e0\u6d88\u606f", ""))
                .wrap(recyclerView);

        // Stays in loading until an event with data reaches onHandleMessage.
        statusView.showLoading();
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // When logged in, the refresh is ended later by onHandleMessage once the result or error
        // event arrives. When logged out, no request is made, so a post on the main handler ends
        // the refresh after 500 ms.
        if (LoginUtils.isUserLogin()) {
            ((UserMessagePresenter) mPresenter).doInitProcess();
        } else {
            ThreadUtils.getMainHandler().postDelayed(() -> {
                finishRefreshing();
            }, 500);
        }
    }

    /**
     * Ends both animations. Called from every event with data and from the logged-out refresh
     * path.
     */
    private void finishRefreshing() {
        smartRefreshLayout.finishRefresh();
        smartRefreshLayout.finishLoadMore();
    }

    @Override
    protected void initDataView(BaseEvent event) {
    }

    @Override
    protected void onHandleMessage(BaseEvent event) {
        if (event.data != null) {
            // The indicator stops before the tag is checked, so any event with data ends it,
            // including one whose tag matches neither case.
            finishRefreshing();
            switch (event.actionTag) {
                case "action_get_user_msg_result":
                    List<MsgInfoWrapper> msgs = (List<MsgInfoWrapper>) event.data;
                    // On success the list is made visible before the data is set. A null or empty
                    // list shows the empty view and leaves the list's visibility and previous
                    // adapter data as they were.
                    if (msgs != null && msgs.size() > 0) {
                        recyclerView.setVisibility(View.VISIBLE);
                        statusView.showLoadSuccess();
                        adapter.setData(msgs);
                    } else {
                        statusView.showEmpty();
                    }
                    break;
                case "action_get_user_msg_error":
                    // On error any rows already shown are kept. Only an empty adapter hides the
                    // list and shows the empty view. The RxException message is logged in both
                    // cases.
                    if (adapter.getCount() == 0) {
                        recyclerView.setVisibility(View.GONE);
                        statusView.showEmpty();
                    }
                    Logger.e("MeMsgListActivity", ((RxException) event.data).getMessage());
                    break;
            }
        }
    }

    @Override
    protected int returnLayoutId() {
        return R.layout.me_activity_msg_list;
    }

    protected UserMessagePresenter newPresenter() {
        return new UserMessagePresenter();
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Override
    public void onClick(View view) {

    }
}
