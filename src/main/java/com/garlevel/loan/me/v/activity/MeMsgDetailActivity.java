/*
 * Shows the messages of one category in a list. onCreate reads the category from the "msgType"
 * intent extra, sets the title from it and asks the UserDetailMessagePresenter to load that
 * category. initView builds the RecyclerView, its adapter and a Gloading holder that starts in the
 * loading state. The result or error comes back as an event to onHandleMessage. That handler
 * relies on the adapter and holder from initView: it fills the adapter from the first wrapper of
 * the list or switches the holder to its empty view.
 */
package com.garlevel.loan.me.v.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseFragmentActivity;
import com.garlevel.loan.me.R;
import com.garlevel.loan.me.m.model.MsgInfoWrapper;
import com.garlevel.loan.network.retrofit.exception.RxException;

import java.util.List;

import unnamed.SingleLayoutAdapter;
import unnamed.DimenUtils;
import unnamed.ItemClickViewHolder;
import com.billy.android.loading.Gloading;
import unnamed.Logger;
import unnamed.StatusViewFactory;
import unnamed.UserDetailMessagePresenter;

public class MeMsgDetailActivity extends BaseFragmentActivity {

    private RecyclerView recyclerView;
    private SingleLayoutAdapter adapter;
    private Gloading.Holder statusView;

    /**
     * Delegates to newPresenter. onCreate casts mPresenter to UserDetailMessagePresenter, so any
     * override of newPresenter must still return that type.
     */
    @Override
    protected BasePresenter createPresenter() {
        return this.newPresenter();
    }

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // Without an intent nothing is titled or requested, and the list stays in its loading
        // state.
        if (intent != null) {
            // A missing extra defaults to the system type. Any value other than the activity and
            // transaction types also falls into the system branch, and that value is passed as the
            // category to load.
            int type = intent.getIntExtra("msgType", MsgInfoWrapper.MSG_TYPE_SYSTEM);
            if (type == MsgInfoWrapper.MSG_TYPE_ACTIVITY) {
                titleBar.setTitle(getResources().getString(R.string.me_msg_type_activity));
            } else if (type == MsgInfoWrapper.MSG_TYPE_TRANSACTION) {
                titleBar.setTitle(getResources().getString(R.string.me_msg_type_traction));
            } else {
                titleBar.setTitle(getResources().getString(R.string.me_msg_type_system));
            }

            ((UserDetailMessagePresenter) mPresenter).loadUserDetailMessages(String.valueOf(type));
        }
    }

    @Override
    protected void initTitleBar() {
        titleBar.getBackView().setOnClickListener(view -> finish());
    }

    @Override
    protected void initView() {
        recyclerView = findViewById(R.id.me_msg_list_view);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        adapter = new SingleLayoutAdapter<MsgInfoWrapper.MsgInfo>(R.layout.me_msg_list_detail_item) {
            @Override
            protected void bindItem(final ItemClickViewHolder viewHolder, final MsgInfoWrapper.MsgInfo msgInfo, int position) {
                // RecyclerView reuses item views, so both margins are set on every bind. Each item
                // gets 20dp above, and only the last position gets 20dp below. For example, with 3
                // items position 2 gets the bottom margin and positions 0 and 1 get 0. The cast
                // works because RecyclerView.LayoutParams extends MarginLayoutParams.
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams)viewHolder.itemView.getLayoutParams();
                params.topMargin = DimenUtils.dpToPx(MeMsgDetailActivity.this, 20);
                if (position == adapter.getCount() - 1) {
                    params.bottomMargin = DimenUtils.dpToPx(MeMsgDetailActivity.this, 20);
                } else  {
                    params.bottomMargin = 0;
                }

                TextView date = viewHolder.itemView.findViewById(R.id.msg_create_time);
                TextView type = viewHolder.itemView.findViewById(R.id.msg_type);
                TextView detail = viewHolder.itemView.findViewById(R.id.msg_detail);
                final View showDetail = viewHolder.itemView.findViewById(R.id.msg_show_detail);
                final View detailDivider = viewHolder.itemView.findViewById(R.id.msg_detail_divider);
                // The divider under the detail area is hidden for every item.
                detailDivider.setVisibility(View.GONE);

                date.setText(msgInfo.createTime);
                detail.setText(msgInfo.detail);
                type.setText(msgInfo.title);

                if (msgInfo.msgType == MsgInfoWrapper.MSG_TYPE_ACTIVITY) {
                    showDetail.setVisibility(View.GONE);
                } else if (msgInfo.msgType == MsgInfoWrapper.MSG_TYPE_TRANSACTION) {
                    showDetail.setVisibility(View.GONE);
                } else {
                    showDetail.setVisibility(View.GONE);
                }
                showDetail.setOnClickListener(v -> {
                });
            }
        };
        recyclerView.setAdapter(adapter);
        // The holder wraps the list, so its loading, success and empty views take the list's
        // place. The factory supplies the drawable and text for the empty state.
        statusView = Gloading.from(new StatusViewFactory(R.drawable.me_no_msg, "\u6682\u65e0\u6d88\u606f", ""))
                .wrap(recyclerView);

        // Stays in loading until onHandleMessage handles a result or error event.
        statusView.showLoading();
    }

    @Override
    protected int returnLayoutId() {
        return R.layout.me_activity_msg_detail_list;
    }

    protected UserDetailMessagePresenter newPresenter() {
        return new UserDetailMessagePresenter();
    }

    /**
     * Returning true asks the base class to register for the events that carry the presenter's
     * results to onHandleMessage.
     */
    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Override
    protected void onHandleMessage(BaseEvent event) {
        // Events without data are ignored completely, so the holder keeps whatever state it is in.
        if (event.data != null) {
            switch (event.actionTag) {
                case "action_get_user_detail_msg_result":
                    List<MsgInfoWrapper> msgs = (List<MsgInfoWrapper>) event.data;
                    if (msgs != null && msgs.size() > 0) {
                        // Only the first wrapper is used. A null first element shows the empty
                        // view. A non-null wrapper shows success with its msgList, even if that
                        // list is empty.
                        MsgInfoWrapper wrapper = msgs.get(0);
                        if (wrapper != null) {
                            adapter.setData(wrapper.msgList);
                            statusView.showLoadSuccess();
                        } else {
                            statusView.showEmpty();
                        }
                    } else {
                        statusView.showEmpty();
                    }
                    break;
                case "action_get_user_detail_msg_error":
                    // The error payload is cast to RxException. Its message is logged, and the
                    // empty view replaces the list.
                    Logger.e("MeMsgDetailActivity", ((RxException) event.data).getMessage());
                    statusView.showEmpty();
                    break;
            }
        }
    }

}
