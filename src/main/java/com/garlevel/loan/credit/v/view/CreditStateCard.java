/*
 * A card view that shows the user's credit status and the main apply/borrow button. updateState
 * picks one of five display routines from a CreditInfo's status and counters. Each routine sets
 * the visibility of the same child views (amount block, reject texts, normal tip versus warning
 * block, button), so whichever routine ran last defines the whole card. The last CreditInfo passed
 * in is kept, read by the later display routines and by the button click, which reports a status
 * to a StateListener; clear() drops it.
 */
package com.garlevel.loan.credit.v.view;

import android.content.Context;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.garlevel.loan.base.common.utils.LoginUtils;
import com.garlevel.loan.common.aop.SingleClick;
import com.garlevel.loan.credit.R;
import com.garlevel.loan.credit.m.repository.MemoryData;
import com.garlevel.loan.credit.net.response.CreditInfo;
import com.garlevel.loan.credit.net.response.ProductDetail;
import com.garlevel.loan.credit.net.response.ProductGroup;

import java.util.List;

import unnamed.DimenUtils;
import unnamed.NumberFormatter;

public class CreditStateCard extends CardLinerLayout implements View.OnClickListener {

  private ImageView arrowImage;
  private TextView goText;
  private StateListener listener;
  private View borrowLayout;
  private TextView moneyText;
  private TextView borrowTipText;
  private View goBorrowLayout;
  private TextView rejectText;
  private TextView rejectSuggestText;
  private TextView warningText;


  /**
   * Last non-null CreditInfo given to updateState; null at start and after clear().
   * showDebatingState and showBorrowingState dereference it, so they may only run after it is set,
   * as updateState does.
   */
  private CreditInfo creditInfo;
  private View normalTipLayout;
  private View warningLayout;

  public CreditStateCard(Context context) {
    this(context, null);
  }

  public CreditStateCard(Context context, @Nullable AttributeSet attrs) {
    this(context, attrs, 0);
  }

  public CreditStateCard(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
    super(context, attrs, defStyleAttr);
    initView();
  }

  private void initView() {
    // Inflating with this card as root attaches the layout's children directly to it, so the
    // findViewById lookups below resolve inside the card.
    LayoutInflater.from(getContext()).inflate(R.layout.credit_state_card, this);

    borrowLayout = findViewById(R.id.credit_state_borrow_layout);
    borrowTipText = findViewById(R.id.credit_borrow_tip);
    moneyText = findViewById(R.id.credit_state_money_text);

    goBorrowLayout = findViewById(R.id.credit_go_borrow_money_layout);
    goBorrowLayout.setOnClickListener(this);
    goText = findViewById(R.id.credit_state_go_text);
    arrowImage = findViewById(R.id.state_right_img);

    rejectText = findViewById(R.id.credit_reject_text);
    rejectSuggestText = findViewById(R.id.credit_reject_suggest_text);

    normalTipLayout = findViewById(R.id.credit_state_normal_tip_layout);
    warningLayout = findViewById(R.id.credit_state_warning_layout);
    warningText = findViewById(R.id.credit_state_warning_text);

    // creditInfo is still null here, so the initial amount comes from the fallback chain in
    // getMaxAmountText.
    showBorrowState();
  }

  public void setListener(StateListener listener) {
    this.listener = listener;
  }

  /**
   * A null argument is ignored and the card keeps what it showed before. An unknown status leaves
   * the views unchanged, though the new info is still stored for the click handler.
   */
  public void updateState(CreditInfo creditInfo) {
    if (creditInfo != null) {
      this.creditInfo = creditInfo;
      switch (creditInfo.status) {
        case CreditInfo.CREDIT_STATE_NOT:
        case CreditInfo.CREDIT_STATE_OVER_DUE:
          showBorrowState();
          break;
        case CreditInfo.CREDIT_STATE_REJECT:
          // 审批不通过
          showRejectState();
          break;

        case CreditInfo.CREDIT_STATE_ESTIMATING:
          // 审批中
          showReviewingState();
          break;

        case CreditInfo.CREDIT_STATE_NORMAL:
          // Order matters: an overdue count wins over pending orders, so overDueNum=1 with
          // orderNum=2 shows the frozen state. The in-debate state needs no overdues, orderNum > 0
          // and loanNumFlag == 0; every other normal case can borrow.
          if (creditInfo.overDueNum > 0) {
            // 冻结
            showClosedState();
          } else if (creditInfo.orderNum > 0 && creditInfo.loanNumFlag == 0) {
            // 辩论中
            showDebatingState();
          } else {
            // 可以借款
            showBorrowingState();
          }
          break;

        default:
          break;
      }
    }
  }

  public void showBorrowState() {
    borrowLayout.setVisibility(VISIBLE);
    borrowTipText.setText(R.string.credit_borrow_max);
    rejectText.setVisibility(GONE);
    rejectSuggestText.setVisibility(GONE);

    normalTipLayout.setVisibility(VISIBLE);
    warningLayout.setVisibility(GONE);

    moneyText.setText(getMaxAmountText(creditInfo));

    goBorrowLayout.setVisibility(VISIBLE);
    goBorrowLayout.setEnabled(true);
    goBorrowLayout.setBackgroundResource(R.drawable.credit_bg_button_borrow_money_selector);
    // The layout params object is changed in place; the new right margin applies on the next
    // layout pass.
    ViewGroup.MarginLayoutParams goLp = (ViewGroup.MarginLayoutParams) goText.getLayoutParams();
    //未登录
    if (!LoginUtils.isUserLogin()) {
      goLp.rightMargin = DimenUtils.dpToPx(getContext(), 20);
      goText.setText("立即申请");
      arrowImage.setVisibility(GONE);
    } else {
      //已登录
      goText.setText("立即申请");
      arrowImage.setVisibility(GONE);
      goLp.rightMargin = DimenUtils.dpToPx(getContext(), 20);
    }
  }

  /**
   * Hides the button and amount block and shows the rejection texts, plus a warning reason in
   * place of the normal tip.
   */
  private void showRejectState() {
    goBorrowLayout.setVisibility(GONE);
    borrowLayout.setVisibility(GONE);
    rejectText.setVisibility(VISIBLE);
    rejectText.setText(R.string.credit_state_reject);
    rejectSuggestText.setVisibility(VISIBLE);
    rejectSuggestText.setText("建议一个月后重试");

    normalTipLayout.setVisibility(GONE);
    warningLayout.setVisibility(VISIBLE);
    warningText.setText(R.string.credit_state_reject_reason);
  }

  private void showReviewingState() {
    goBorrowLayout.setVisibility(VISIBLE);
    // The button stays visible but disabled with the pressed background, so it reads as a status
    // label and taps on it fire no click.
    goBorrowLayout.setEnabled(false);
    goBorrowLayout.setBackgroundResource(R.drawable.credit_bg_button_borrow_money_pressed);
    ((ViewGroup.MarginLayoutParams) goText.getLayoutParams()).rightMargin = DimenUtils.dpToPx(
        getContext(), 20);
    goText.setText("审核中");
    arrowImage.setVisibility(GONE);

    borrowLayout.setVisibility(VISIBLE);
    rejectText.setVisibility(GONE);
    rejectSuggestText.setVisibility(GONE);

    normalTipLayout.setVisibility(GONE);
    warningLayout.setVisibility(VISIBLE);
    warningText.setText(R.string.credit_state_estimating);
  }

  /**
   * 冻结
   */
  private void showClosedState() {
    borrowLayout.setVisibility(VISIBLE);
    rejectText.setVisibility(GONE);
    rejectSuggestText.setVisibility(GONE);
    goBorrowLayout.setVisibility(GONE);
    normalTipLayout.setVisibility(GONE);
    warningLayout.setVisibility(VISIBLE);
    warningText.setText(R.string.credit_state_closed);
  }

  /**
   * 辩论中
   */
  private void showDebatingState() {
    borrowLayout.setVisibility(VISIBLE);
    rejectText.setVisibility(GONE);
    rejectSuggestText.setVisibility(GONE);
    goBorrowLayout.setVisibility(GONE);
    normalTipLayout.setVisibility(GONE);
    warningLayout.setVisibility(VISIBLE);
    // Inserts the pending order count into the in-debate message resource.
    warningText.setText(String.format(
        getResources().getString(R.string.credit_state_in_debate), creditInfo.orderNum));

    borrowTipText.setText(R.string.credit_can_borrow);
    moneyText.setText(NumberFormatter.formatNumber(creditInfo.availableAmount));
  }

  private void showBorrowingState() {
    borrowLayout.setVisibility(VISIBLE);
    rejectText.setVisibility(GONE);
    rejectSuggestText.setVisibility(GONE);

    goBorrowLayout.setVisibility(VISIBLE);
    goBorrowLayout.setEnabled(true);
    goBorrowLayout.setBackgroundResource(R.drawable.credit_bg_button_borrow_money_selector);
    ((ViewGroup.MarginLayoutParams) goText.getLayoutParams()).rightMargin = DimenUtils.dpToPx(
        getContext(), 10);
    arrowImage.setVisibility(VISIBLE);
    goText.setText("去借钱");

    normalTipLayout.setVisibility(VISIBLE);
    warningLayout.setVisibility(GONE);


    // A present available amount is shown as what can be borrowed now; a null or empty one falls
    // back to the maximum-amount tip and text, as in the borrow state.
    if (!TextUtils.isEmpty(creditInfo.availableAmount)) {
      // 可以借款
      borrowTipText.setText(R.string.credit_can_borrow);
      moneyText.setText(NumberFormatter.formatNumber(creditInfo.availableAmount));
    } else {
      borrowTipText.setText(R.string.credit_borrow_max);
      moneyText.setText(getMaxAmountText(creditInfo));
    }
  }

  public void updateMaxAmount(ProductGroup productGroup) {
    // Resets the whole card to the borrow state first, then overwrites only the amount with the
    // group's maxLoanAmount; productGroup must not be null.
    showBorrowState();
    moneyText.setText(NumberFormatter.formatNumber(productGroup.maxLoanAmount));
  }


  @Override
  @SingleClick
  public void onClick(View v) {
    // With no stored credit info, a logged-out user triggers onStateAction(0) and a logged-in user
    // triggers nothing; otherwise the stored status is passed on.
    if (v.getId() == R.id.credit_go_borrow_money_layout) {
      if (creditInfo == null) {
        if (!LoginUtils.isUserLogin()) {
          listener.onStateAction(0);
        }
      } else {
        if (listener != null) {
          listener.onStateAction(creditInfo != null ? creditInfo.status : 0);
        }
      }
    }
  }

  public void clear() {
    // Only forgets the stored info; the views keep showing the last state until another update
    // runs.
    creditInfo = null;
  }

  /**
   * Callback for the main button; receives the stored CreditInfo status, or 0 when none is stored.
   */
  public interface StateListener {

    void onStateAction(int status);
  }

  /**
   * Resolves the maximum in order: the credit info's maxAmount, the cached product detail's
   * maxLoanAmount, the first cached product group's maxLoanAmount, then the literal 50000. Empty
   * strings count as missing. So with no credit info, no product detail and a first group whose
   * maxLoanAmount is empty, the result is "50000" run through NumberFormatter.
   */
  private String getMaxAmountText(CreditInfo creditInfo) {
    String amount;
    if (creditInfo != null && !TextUtils.isEmpty(creditInfo.maxAmount)) {
      amount = creditInfo.maxAmount;
    } else {
      ProductDetail productDetail = MemoryData.getInstance().getProductDetail();
      if (productDetail != null && !TextUtils.isEmpty(productDetail.maxLoanAmount)) {
        amount = productDetail.maxLoanAmount;
      } else {
        List<ProductGroup> groups = MemoryData.getInstance().getProductGroups();
        if (groups != null && groups.size() > 0) {
          ProductGroup group = groups.get(0);
          if (!TextUtils.isEmpty(group.maxLoanAmount)) {
            amount = group.maxLoanAmount;
          } else {
            amount = "50000";
          }
        } else {
          amount = "50000";
        }
      }
    }
    return NumberFormatter.formatNumber(amount);
  }
}
