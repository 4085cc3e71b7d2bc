/*
 * A home-screen fragment that shows the credit status card, a bill list, an advertisement banner
 * and shortcut entries to loan-record, credit-line and bank-card pages. Data is requested through
 * a HomePresenter: doInitProcess when logged in, loadProductGroups when not. Results come back as
 * BaseEvents, which onHandleMessage dispatches by actionTag to the state card, the bill adapter,
 * the shared MemoryData cache and the unread-message dot. Pull-to-refresh and becoming visible
 * both start these requests. Most result and error events end the refresh and restart the banner
 * auto-play that the refresh paused. The state card's button calls onStateAction, which routes to
 * login, credit application or borrowing pages.
 */
package com.garlevel.loan.credit.v.widget;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.garlevel.loan.base.common.model.MsgCount;
import com.garlevel.loan.base.common.utils.LoginUtils;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.fragment.BaseFragment;
import com.garlevel.loan.common.aop.SingleClick;
import com.garlevel.loan.me.v.view.ClassicsHeader;
import com.garlevel.loan.credit.R;
import com.garlevel.loan.credit.m.repository.MemoryData;
import com.garlevel.loan.credit.net.response.AdvertiseInfo;
import com.garlevel.loan.credit.net.response.CreditInfo;
import com.garlevel.loan.credit.net.response.ProductGroup;
import com.garlevel.loan.credit.net.response.UserInfoAuth;
import com.garlevel.loan.credit.v.activity.BankListActivity;
import com.garlevel.loan.credit.v.activity.BorrowMoneyActivity;
import com.garlevel.loan.credit.v.activity.BorrowMoneyResultActivity;
import com.garlevel.loan.credit.v.activity.CreditLineApplyActivity;
import com.garlevel.loan.credit.v.activity.CreditLineMgrActivity;
import com.garlevel.loan.credit.v.activity.LoanRecordActivity;
import com.garlevel.loan.credit.v.view.CreditBillLayout;
import com.garlevel.loan.credit.v.view.CreditStateCard;
import com.garlevel.loan.module.ModuleServiceManager;
import com.garlevel.loan.module.service.IBillModuleService;
import com.garlevel.loan.network.retrofit.exception.RxException;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.stx.xhb.xbanner.XBanner;
import com.stx.xhb.xbanner.transformers.Transformer;

import java.util.ArrayList;
import java.util.List;

import unnamed.HomePresenter;
import unnamed.LoanOrderBillAdapter;
import unnamed.Logger;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import unnamed.Router;
import com.gyf.immersionbar.ImmersionBar;
import unnamed.ThreadUtils;
import unnamed.ToastUtils;

public class CreditFragment extends BaseFragment implements
    View.OnClickListener, CreditStateCard.StateListener, OnRefreshListener {

  /**
   * Obtained by name from ModuleServiceManager in onCreate and cast to the interface.
   */
  private IBillModuleService billModuleService;
  private SmartRefreshLayout smartRefreshLayout;
  private View billListLayout;
  private CreditBillLayout billLayout;
  private LoanOrderBillAdapter loanOrderAdapter;
  private CreditStateCard stateCard;
  private XBanner advertiseBanner;
  private View titleBar;
  private ImageView msgImage;
  private View msgDotTip;
  private View myLoanLayout;
  private View creditLineMgrLayout;
  private View bankCardLayout;

  /**
   * Delegates to createHomePresenter; the casts of mPresenter to HomePresenter in this class rely
   * on the presenter being of that type.
   */
  @Override
  protected BasePresenter createPresenter() {
    return createHomePresenter();
  }

  public static Fragment newInstance() {
    return new CreditFragment();
  }

  @Override
  public void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    billModuleService = (IBillModuleService) ModuleServiceManager.getInstance()
        .getService("BillModuleServiceImpl");
  }

  @Override
  public void onActivityCreated(@Nullable Bundle savedInstanceState) {
    super.onActivityCreated(savedInstanceState);
    setImmersionBar();
  }

  @Override
  @SingleClick
  public void onClick(View v) {
    int id = v.getId();
    // Each shortcut needs a logged-in user and otherwise goes to the login route; the message icon
    // does the same check inside openMsgList.
    if (id == R.id.my_loan_layout) {
      if (LoginUtils.isUserLogin()) {
        openLoanRecord();
      } else {
        goToLogin();
      }
    } else if (id == R.id.credit_line_mgr_layout) {
      if (LoginUtils.isUserLogin()) {
        openCreditLineMgr();
      } else {
        goToLogin();
      }
    } else if (id == R.id.bank_card_layout) {
      if (LoginUtils.isUserLogin()) {
        openBankList();
      } else {
        goToLogin();
      }
    } else if (id == R.id.credit_msg_img) {
      openMsgList();
    }
  }

  @Override
  public void onStateAction(int status) {
    if (!LoginUtils.isUserLogin()) {
      goToLogin();
    } else if (status == CreditInfo.CREDIT_STATE_NOT || status == CreditInfo.CREDIT_STATE_OVER_DUE) {
      openCreditLineApply();
    } else {
      String orderId = MemoryData.getInstance().getLoaningOrder();
      if (!TextUtils.isEmpty(orderId)) {
        goToBorrowMoneyResult(orderId);
      } else {
        goToBorrowMoney();
      }
    }
  }

  @Override
  protected void initView(View rootView) {
    titleBar = rootView.findViewById(R.id.credit_title_bar);
    ImmersionBar.setTitleBar(this, titleBar);

    smartRefreshLayout = rootView.findViewById(R.id.refreshLayout);

    msgImage = rootView.findViewById(R.id.credit_msg_img);
    msgImage.setOnClickListener(this);
    msgDotTip = rootView.findViewById(R.id.msg_dot_tip);
    // The dot starts hidden; only an unread-message result with a positive count shows it.
    msgDotTip.setVisibility(View.GONE);

    myLoanLayout = rootView.findViewById(R.id.my_loan_layout);
    myLoanLayout.setOnClickListener(this);

    creditLineMgrLayout = rootView.findViewById(R.id.credit_line_mgr_layout);
    creditLineMgrLayout.setOnClickListener(this);

    bankCardLayout = rootView.findViewById(R.id.bank_card_layout);
    bankCardLayout.setOnClickListener(this);

    stateCard = rootView.findViewById(R.id.credit_state_card);
    stateCard.setListener(this);

    advertiseBanner = rootView.findViewById(R.id.advertise_banner);
    // Hidden here, with a fixed height of 400 pixels rather than dp.
    advertiseBanner.setVisibility(View.GONE);
    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
        LinearLayout.LayoutParams.MATCH_PARENT, 400);
    advertiseBanner.setLayoutParams(params);
    advertiseBanner.setPageTransformer(Transformer.Default);
    advertiseBanner.setOnItemClickListener((banner, model, view, position) ->
        ToastUtils.makeText(getContext(), "点击了第" + (position + 1) + "图片").show());

    // Each page model is cast to AdvertiseInfo, and its bannerUrl is loaded as a bitmap with the
    // disk cache turned off.
    advertiseBanner.loadImage((banner, model, view, position) -> {
      ImageView image = (ImageView) view;
      AdvertiseInfo info = (AdvertiseInfo) model;
      Glide.with(getActivity())
          .load(info.bannerUrl)
          .asBitmap()
          .diskCacheStrategy(DiskCacheStrategy.NONE)
          .into(image);
    });

    billListLayout = rootView.findViewById(R.id.bill_list_layout);
    billLayout = rootView.findViewById(R.id.bill_list);
    loanOrderAdapter = new LoanOrderBillAdapter(getContext(), R.layout.credit_repay_card1);
    // The adapter inflates rows from credit_repay_card1; the loan-order result event fills it.
    billLayout.setAdapter(loanOrderAdapter);

    smartRefreshLayout.setEnableRefresh(true);
    smartRefreshLayout.setOnRefreshListener(this);
    smartRefreshLayout.setRefreshHeader(new ClassicsHeader(getContext()));
  }

  @Override
  public void onRefresh(@NonNull RefreshLayout refreshLayout) {
    // When logged in, the presenter's events end the refresh. When logged out, the card forgets
    // its credit info, the bill list is emptied and hidden, product groups are reloaded, and the
    // spinner is closed after 500 ms.
    if (LoginUtils.isUserLogin()) {
      // 请求用户身份信息
      ((HomePresenter) mPresenter).doInitProcess();
    } else {
      stateCard.clear();
      loanOrderAdapter.setData(new ArrayList<>());
      billListLayout.setVisibility(View.GONE);
      ((HomePresenter) mPresenter).loadProductGroups();

      ThreadUtils.getMainHandler().postDelayed(() -> finishRefresh(), 500);
    }

    // Auto-play pauses for the refresh; finishRefresh restarts it.
    if (advertiseBanner != null) {
      advertiseBanner.stopAutoPlay();
    }

  }

  @Override
  protected void initDataView(BaseEvent event) {

  }

  @Override
  protected void onHandleMessage(BaseEvent event) {
    // Events without data are dropped before the switch, so each case below sees a non-null
    // event.data.
    if (event.data == null) {
      return;
    }
    switch (event.actionTag) {
      case "action_get_credit_info_auth_result":
        finishRefresh();
        CreditInfo creditInfo = (CreditInfo) event.data;
        // Stored in the shared MemoryData cache, then handed to the card, which picks its display
        // from the status.
        MemoryData.getInstance().addCreditInfo(creditInfo);
        stateCard.updateState(creditInfo);
        break;

      case "action_get_credit_info_auth_error":
        finishRefresh();
        Logger.e("CreditFragment",
            "CREDIT_INFO_AUTH_ERROR: " + ((RxException) event.data).getMessage());
        break;

      // Unlike most cases, this result does not end the refresh; it only caches the user info.
      case "action_get_user_info_auth_result":
        if (event.data != null) {
          UserInfoAuth info = (UserInfoAuth) event.data;
          MemoryData.getInstance().addUserInfoAuth(info);
        } else {
          Logger.e("CreditFragment", "授信信息为空");
        }
        break;

      case "action_get_user_info_auth_error":
        finishRefresh();
        Logger.e("CreditFragment",
            "USER_INFO_AUTH_ERROR: " + ((RxException) event.data).getMessage());
        break;

      case "action_get_loan_order_result":
        // An empty list hides the bill section but leaves the adapter's old data in place; a
        // non-empty one replaces the adapter data, and populate rebuilds the rows.
        List infoList = (List) event.data;
        if (infoList == null || infoList.size() == 0) {
          billListLayout.setVisibility(View.GONE);
        } else {
          billListLayout.setVisibility(View.VISIBLE);
          loanOrderAdapter.setData(infoList);
          billLayout.populate();
        }
        break;

      case "action_get_loan_order_error":
        Logger.e("CreditFragment", "获取借款单失败: " + ((RxException) event.data).getMessage());
        break;

      case "action_product_groups_result":
        finishRefresh();
        // Only the first group is used; updateMaxAmount switches the card to the borrow state and
        // shows that group's maximum.
        List<ProductGroup> groupList = (List<ProductGroup>) event.data;
        if (groupList != null && groupList.size() > 0) {
          ProductGroup productGroup = groupList.get(0);
          stateCard.updateMaxAmount(productGroup);
        }
        break;

      case "action_product_groups_error":
        finishRefresh();
        Logger.e("CreditFragment", "获取产品组失败: " + ((RxException) event.data).getMessage());
        break;

      case "action_get_unread_msg_result":
        finishRefresh();
        MsgCount msgCount = (MsgCount) event.data;
        // The dot shows only for a positive unreadCount; zero, a null count object or an error
        // hides it.
        if (msgCount != null && msgCount.unreadCount > 0) {
          msgDotTip.setVisibility(View.VISIBLE);
        } else {
          msgDotTip.setVisibility(View.GONE);
        }
        break;

      case "action_get_unread_msg_error":
        finishRefresh();
        msgDotTip.setVisibility(View.GONE);
        break;

      default:
        break;
    }
  }

  /**
   * Ends both refresh and load-more on the refresh layout, then restarts the banner auto-play that
   * onRefresh stopped.
   */
  private void finishRefresh() {
    smartRefreshLayout.finishRefresh();
    smartRefreshLayout.finishLoadMore();
    if (advertiseBanner != null) {
      advertiseBanner.startAutoPlay();
    }
  }

  @Override
  protected int returnLayoutId() {
    return R.layout.credit_fragment_credit;
  }

  protected HomePresenter createHomePresenter() {
    return new HomePresenter();
  }

  @Override
  protected boolean needEventBus() {
    return true;
  }

  public void goToLogin() {
    Router.getInstance()
        .navigate("/login/LoginActivity");
  }

  public void goToBorrowMoney() {
    Intent intent = new Intent(getContext(), BorrowMoneyActivity.class);
    startNextActivity(intent, false, 0, 0, 0, false);
  }

  public void goToBorrowMoneyResult(String orderId) {
    Intent intent = new Intent(getContext(), BorrowMoneyResultActivity.class);
    intent.putExtra("loan_order_id_key", orderId);
    intent.putExtra("from", 2);
    startNextActivity(intent, false, 0, 0, 0, false);
  }

  public void openLoanRecord() {
    Intent intent = new Intent(getContext(), LoanRecordActivity.class);
    startNextActivity(intent, false, 0, 0, 0, false);
  }

  public void openCreditLineApply() {
    Intent intent = new Intent(getContext(), CreditLineApplyActivity.class);
    startNextActivity(intent, false, 0, 0, 0, false);
  }

  public void openCreditLineMgr() {
    Intent intent = new Intent(getContext(), CreditLineMgrActivity.class);
    startNextActivity(intent, false, 0, 0, 0, false);
  }

  public void openBankList() {
    Intent intent = new Intent(getContext(), BankListActivity.class);
    startNextActivity(intent, false, 0, 0, 0, false);
  }

  private void openMsgList() {
    if (LoginUtils.isUserLogin()) {
      Router.getInstance().navigate("/me/MeMsgListActivity");
    } else {
      goToLogin();
    }
  }

  @Override
  protected void setImmersionBar() {
    super.setImmersionBar();
    // Requests dark status-bar icons, then resumes banner auto-play once the banner is bound.
    ImmersionBar.with(this)
        .statusBarDarkFont(true, 0.2f)
        .init();

    if (advertiseBanner != null) {
      advertiseBanner.startAutoPlay();
    }
  }

  @Override
  public void setUserVisibleHint(boolean isVisibleToUser) {
    super.setUserVisibleHint(isVisibleToUser);
    // Runs on each switch to visible; the mPresenter check skips calls made before a presenter
    // exists. The logged-in path matches onRefresh. The logged-out path resets the card and hides
    // bills, guarded by the stateCard check for when views are not bound yet, but it leaves the
    // adapter data and the refresh state alone.
    if (isVisibleToUser && mPresenter != null) {
      if (LoginUtils.isUserLogin()) {
        // 请求用户身份信息
        ((HomePresenter) mPresenter).doInitProcess();
      } else {
        if (stateCard != null) {
          stateCard.clear();
          billListLayout.setVisibility(View.GONE);
        }
        ((HomePresenter) mPresenter).loadProductGroups();
      }
    }
  }

  @Override
  public void onPageTurnBackground() {
    // Pauses the banner while the page is in the background; setImmersionBar and finishRefresh
    // resume it.
    if (advertiseBanner != null) {
      advertiseBanner.stopAutoPlay();
    }
  }

  @Override
  public void doLogout() {
    super.doLogout();
    ((HomePresenter) mPresenter).reset();
    msgDotTip.setVisibility(View.GONE);
  }
}
