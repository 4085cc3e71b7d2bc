/*
 * Runs the loan repayment confirmation screen. It reads the repay type, order id and amount from
 * the launching intent and shows either a plain amount or a full-settlement breakdown that
 * BindCardPresenter fetches. It lets the user pick a bank card and then submits the repayment.
 * Presenter results come back as BaseEvents in onHandleMessage, keyed by action tag, and they
 * update the shared fields bankCards, selectedBankCard and clearStatus as well as the views. A
 * repay type of 2 means full settlement, and any other value is treated as a plain repayment of
 * the amount passed in.
 */
package com.garlevel.loan.bill.v.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.garlevel.loan.base.BaseApplication;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseFragmentActivity;
import com.garlevel.loan.bill.R;
import com.garlevel.loan.bill.net.response.BankCardSelectInfo;
import com.garlevel.loan.bill.net.response.RepaymentSettleRsp;
import com.garlevel.loan.common.aop.SingleClick;
import com.garlevel.loan.network.retrofit.exception.RxException;

import java.util.ArrayList;
import java.util.List;

import unnamed.SingleLayoutAdapter;
import unnamed.BindCardPresenter;
import unnamed.DialogListener;
import unnamed.DialogUtils;
import unnamed.DimenUtils;
import unnamed.ItemClickViewHolder;
import unnamed.Logger;
import unnamed.Router;
import unnamed.ToastUtils;

public class BillRepayConfirmActivity extends BaseFragmentActivity implements View.OnClickListener {

    /**
     * The value 2 selects full settlement, and anything else, including the default 0, selects a
     * plain repayment. It is set from the intent and can later be switched to 2 by the title bar's
     * settle-all button.
     */
    private int repayType;
    private String loanOrderId;

    private TextView totalText;
    private TextView bankNameText;
    private ImageView repayBankIcon;
    private View bankSwitchView;
    private View allInfoLayout;
    private Button repayButton;

    private TextView totalAmountText;
    private TextView principalText;
    private TextView interestText;
    private TextView penaltyText;
    private TextView comprehensiveCostText;

    private View totalAmountLayout;
    private View principalLayout;
    private View interestLayout;
    private View penaltyLayout;
    private View costLayout;

    /**
     * This list is filled in place by the bind-card event and handed straight to the dialog
     * adapter. The adapter treats its last entry as the "add bank card" row.
     */
    private List<BankCardSelectInfo> bankCards = new ArrayList<>();
    /**
     * This is set from the checked card in the bind-card event or by a tap in the dialog.
     * submitRepayment refuses to proceed unless it is non-null and has a signNo.
     */
    private BankCardSelectInfo selectedBankCard;
    private SingleLayoutAdapter<BankCardSelectInfo> bankCardAdapter;
    /**
     * It stays empty until a settle result arrives. Because the title bar button only blocks on
     * LAST_PERIOD_NOT_CLEAR, a tap before the first result always switches to full settlement.
     */
    private String clearStatus = "";
    /**
     * The amount is shown exactly as passed in the intent, with no parsing or formatting.
     */
    private String repayAmount;

    @Override
    protected BasePresenter createPresenter() {
        // Delegating to newPresenter lets a subclass supply the presenter. Other methods cast
        // mPresenter to BindCardPresenter, so whatever is returned must be of that type.
        return newPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // When there is no intent, the fields keep their defaults and setupRepayView is skipped.
        // The repay button then stays disabled, as initView left it.
        if (intent != null) {
            repayType = intent.getIntExtra("intent_repay_type", 0);
            loanOrderId = intent.getStringExtra("loan_order_id");
            repayAmount = intent.getStringExtra("repay_amount_key");

            setupRepayView();
        }
    }

    @Override
    protected void initTitleBar() {
        titleBar.getLeftView().setOnClickListener(v -> finish());
        titleBar.setTitle("信息确认");
        TextView settleAllButton = titleBar.setRightText("全部结清");
        // Settling early is refused while the last period cannot be cleared. Otherwise the screen
        // switches to full-settlement mode and requests a fresh breakdown.
        settleAllButton.setOnClickListener(v -> {
            if (RepaymentSettleRsp.LAST_PERIOD_NOT_CLEAR.equalsIgnoreCase(clearStatus)) {
                ToastUtils.makeText(BillRepayConfirmActivity.this, "最后一期不可提前结清").show();
            } else {
                repayType = 2;
                setupRepayView();
            }
        });
    }

    @Override
    protected void initView() {
        totalText = (TextView) findViewById(R.id.repay_confirm_total);

        bankSwitchView = findViewById(R.id.repay_confirm_bank_right);
        bankSwitchView.setOnClickListener(this);

        bankNameText = (TextView) findViewById(R.id.repay_confirm_bank);
        repayBankIcon = (ImageView) findViewById(R.id.repay_bank_icon);
        repayBankIcon.setVisibility(View.GONE);
        allInfoLayout = findViewById(R.id.repay_confirm_all_layout);

        repayButton = (Button) findViewById(R.id.button_repay_sure);
        repayButton.setOnClickListener(this);
        repayButton.setText("确认还款");
        repayButton.setEnabled(false);

        totalAmountText = (TextView) findViewById(R.id.repay_total_amount);
        principalText = (TextView) findViewById(R.id.repay_principal_amount);
        interestText = (TextView) findViewById(R.id.repay_interest_amount);
        penaltyText = (TextView) findViewById(R.id.repay_penalty_amount);
        comprehensiveCostText = (TextView) findViewById(R.id.repay_comprehensive_cost);
        totalAmountLayout = findViewById(R.id.repay_total_amount_layout);
        totalAmountLayout.setVisibility(View.GONE);
        principalLayout = findViewById(R.id.repay_principal_amount_layout);
        principalLayout.setVisibility(View.GONE);
        interestLayout = findViewById(R.id.repay_interest_amount_layout);
        interestLayout.setVisibility(View.GONE);
        penaltyLayout = findViewById(R.id.repay_penalty_amount_layout);
        penaltyLayout.setVisibility(View.GONE);
        costLayout = findViewById(R.id.repay_comprehensive_cost_layout);
        costLayout.setVisibility(View.GONE);
    }

    /**
     * This method dereferences titleBar and views assigned in initView, so those must exist before
     * it is called. Full settlement shows "0" and a 50dp top margin, then asks the presenter for
     * the breakdown, which arrives as action_repayment_settle_result. Plain repayment shows
     * repayAmount with a 30dp margin and is submittable at once.
     */
    private void setupRepayView() {
        titleBar.showRightView();
        LinearLayout.LayoutParams bLayoutParams = (LinearLayout.LayoutParams) repayButton.getLayoutParams();
        if (repayType == 2) {
            totalText.setText("0");
            allInfoLayout.setVisibility(View.VISIBLE);
            bLayoutParams.topMargin = DimenUtils.dpToPx(this, 50);
            bLayoutParams.bottomMargin = DimenUtils.dpToPx(this, 10);
            // Submission stays blocked until the breakdown is known. Only showSettleResult
            // re-enables the button, and only when the clear status is CAN_CLEAR.
            repayButton.setEnabled(false);
            ((BindCardPresenter) mPresenter).settleRepayment(loanOrderId);
        } else {
            totalText.setText(repayAmount);
            allInfoLayout.setVisibility(View.GONE);
            bLayoutParams.topMargin = DimenUtils.dpToPx(this, 30);
            bLayoutParams.bottomMargin = DimenUtils.dpToPx(this, 10);
            repayButton.setEnabled(true);
        }
    }

    /**
     * Each breakdown row is hidden when its amount is empty or exactly "0". The check compares
     * strings, not numbers, so "0.00" does not match and shows as "¥0.00".
     */
    private void showSettleResult(RepaymentSettleRsp settleResult) {
        // The status is stored before the mode check so that the settle-all button sees the latest
        // value even when the result arrives outside full-settlement mode.
        clearStatus = settleResult.clear;
        if (repayType == 2) {//全部结清
            allInfoLayout.setVisibility(View.VISIBLE);
            // A missing total shows "0" in the header, and the breakdown row is hidden in that
            // case.
            totalText.setText(TextUtils.isEmpty(settleResult.repaymentAmount) ? "0" :
                    settleResult.repaymentAmount);
            if (TextUtils.isEmpty(settleResult.repaymentAmount) ||
                    "0".equalsIgnoreCase(settleResult.repaymentAmount)) {
                totalAmountLayout.setVisibility(View.GONE);
            } else {
                totalAmountLayout.setVisibility(View.VISIBLE);
                totalAmountText.setText("¥" + settleResult.repaymentAmount);
            }
            if (TextUtils.isEmpty(settleResult.principalAmount) ||
                    "0".equalsIgnoreCase(settleResult.principalAmount)) {
                principalLayout.setVisibility(View.GONE);
            } else {
                principalLayout.setVisibility(View.VISIBLE);
                principalText.setText("¥" + settleResult.principalAmount);
            }
            if (TextUtils.isEmpty(settleResult.interestAmount) ||
                    "0".equalsIgnoreCase(settleResult.interestAmount)) {
                interestLayout.setVisibility(View.GONE);
            } else {
                interestLayout.setVisibility(View.VISIBLE);
                interestText.setText("¥" + settleResult.interestAmount);
            }
            if (TextUtils.isEmpty(settleResult.penaltyAmount) ||
                    "0".equalsIgnoreCase(settleResult.penaltyAmount)) {
                penaltyLayout.setVisibility(View.GONE);
            } else {
                penaltyLayout.setVisibility(View.VISIBLE);
                penaltyText.setText("¥" + settleResult.penaltyAmount);
            }
            if (TextUtils.isEmpty(settleResult.comprehensiveCost) ||
                    "0".equalsIgnoreCase(settleResult.comprehensiveCost)) {
                costLayout.setVisibility(View.GONE);
            } else {
                costLayout.setVisibility(View.VISIBLE);
                comprehensiveCostText.setText("¥" + settleResult.comprehensiveCost);
            }
            titleBar.showRightView();

            // Any status other than CAN_CLEAR, including null, fails this check, so the button
            // stays disabled and its label explains that early settlement is blocked by overdue
            // status.
            if (RepaymentSettleRsp.CAN_CLEAR.equalsIgnoreCase(settleResult.clear)) {
                repayButton.setEnabled(true);
                repayButton.setText("确认还款");
            } else {
                repayButton.setEnabled(false);
                repayButton.setText("借款逾期中，不可提前结清");
            }
        } else {
            // A result that arrives while not in full-settlement mode hides the settle-all entry
            // and restores the plain amount view.
            titleBar.hideRightView();
            totalText.setText(repayAmount);
            allInfoLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected int returnLayoutId() {
        return R.layout.bill_activity_repay_confirm;
    }

    protected BindCardPresenter newPresenter() {
        return new BindCardPresenter();
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Override
    protected void initDataView(BaseEvent event) {

    }

    @Override
    protected void onHandleMessage(BaseEvent event) {
        // Any event with null data is dropped before dispatch, including the error events below,
        // so none of their handling runs.
        if (event.data == null) {
            return;
        }
        switch (event.actionTag) {
            case "action_get_bind_card_result":
                // The list is replaced in place rather than reassigned, because a dialog adapter
                // may already hold this same list. The icon shows only with more than one entry.
                // With a single entry, selectedBankCard is not set here, and submitting fails
                // until a card is picked.
                bankCards.clear();
                bankCards.addAll((List<BankCardSelectInfo>) event.data);
                if (bankCards != null && bankCards.size() > 1) {
                    repayBankIcon.setVisibility(View.VISIBLE);
                    // If several cards are flagged checked, each one triggers a name update and an
                    // icon load, and the last one becomes the selection.
                    for (BankCardSelectInfo card : bankCards) {
                        if (card.checked) {
                            selectedBankCard = card;
                            bankNameText.setText(selectedBankCard.bankName);
                            // The image is loaded through the application context, and the
                            // callback writes the bitmap into repayBankIcon whenever it finishes.
                            Glide.with(BaseApplication.getInstance())
                                    .load(selectedBankCard.icon)
                                    .asBitmap()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap resource, GlideAnimation
                                                glideAnimation) {
                                            repayBankIcon.setImageBitmap(resource);
                                        }
                                    });
                        }
                    }
                } else {
                    repayBankIcon.setVisibility(View.GONE);
                }
                break;
            case "action_get_bind_card_error":
                Logger.e("BillRepayConfirmActivity", ((RxException) event.data).getMessage());
                break;
            case "action_repayment_settle_result":
                // This is the only path that enables the repay button in full-settlement mode.
                showSettleResult((RepaymentSettleRsp) event.data);
                break;
            case "action_epayment_settle_error":
                Logger.e("BillRepayConfirmActivity", ((RxException) event.data).getMessage());
                // If the breakdown fails, submission stays blocked, because the amount to settle
                // is unknown.
                repayButton.setEnabled(false);
                break;
            case "action_repayment_apply_result":
                // A non-empty order id means success and is passed on with result 0. An empty one
                // is treated as failure, with result 1 and an empty id.
                String orderId = (String) event.data;
                if (!TextUtils.isEmpty(orderId)) {
                    navigateToResult(orderId, 0);// 还款成功
                } else {
                    navigateToResult("", 1);//还款失败
                    Logger.e("BillRepayConfirmActivity", "还款失败，loanOrderId为空");
                }
                break;
            case "action_epayment_apply_error":
                Logger.e("BillRepayConfirmActivity",
                        "还款失败，err: " + ((RxException) event.data).getMessage());
                navigateToResult("", 1);//还款失败
                break;
            default:
                break;
        }
    }

    @Override
    @SingleClick
    public void onClick(View v) {
        // One handler serves three views: the submit button, the bank switch row, and the dialog's
        // button layout, whose listener is registered in bindBankDialogView.
        int id = v.getId();
        if (id == R.id.button_repay_sure) {
            submitRepayment();
        } else if (id == R.id.repay_confirm_bank_right) {
            // With more than one entry, the picker opens. Otherwise the user goes straight to
            // adding a card, because the adapter would only show the add row.
            if (bankCards != null && bankCards.size() > 1) {
                showBankCardDialog();
            } else {
                goToAddBankCard();
            }
        } else if (id == R.id.list_button_layout) {
            DialogUtils.dismissDialog();
        }
    }

    private void submitRepayment() {
        // Both a selected card with a signNo and an order id are required. Repay type 2 sends "2"
        // and every other type sends "1". The outcome returns as action_repayment_apply_result or
        // action_epayment_apply_error.
        if (selectedBankCard != null && !TextUtils.isEmpty(selectedBankCard.signNo)) {
            if (TextUtils.isEmpty(loanOrderId)) {
                ToastUtils.makeText(BillRepayConfirmActivity.this, "订单号不能为空").show();
                return;
            }

            ((BindCardPresenter) mPresenter).applyRepayment(selectedBankCard.signNo,
                    repayType == 2 ? "2" : "1", loanOrderId);
        } else {
            ToastUtils.makeText(BillRepayConfirmActivity.this, "还款银行卡信息错误").show();
        }
    }

    private void goToAddBankCard() {
        Router.getInstance().navigate("/credit/AddBankCardActivity");
    }

    private void navigateToResult(String orderId, int result) {
        // The result activity gets result_key 0 for success or 1 for failure, plus the order id,
        // which is empty on failure.
        Intent intent = new Intent(this, BillRepayResultActivity.class);
        intent.putExtra("result_key", result);
        intent.putExtra("loan_order_id", orderId);
        startNextActivity(intent, false, 0, 0, 0, false);
    }

    private void showBankCardDialog() {
        // Each row view that the adapter binds is collected here, so updateBankSelection can
        // restyle visible rows directly. The list is cleared when the dialog is dismissed.
        final List<View> itemViews = new ArrayList<View>();

        DialogUtils.showDialogWithLayoutAndSize(this, getSupportFragmentManager(),
                R.layout.base_dialog_list_1button_one, new DialogListener() {
                    @Override
                    public void onViewInflated(View v) {
                        // Rows flagged as added go to the add-card route, and any other tapped row
                        // becomes the selection. The dialog closes either way. Unsupported rows
                        // have no listener, so they never reach this code.
                        bindBankDialogView(v, itemViews, item -> {
                            BankCardSelectInfo info = (BankCardSelectInfo) item.getTag();
                            if (info.added) {
                                goToAddBankCard();
                            } else {
                                info.checked = true;
                                selectedBankCard = info;
                                updateBankSelection(itemViews, info);
                            }
                            DialogUtils.dismissDialog();
                        });
                    }
                }, dialog -> {
                    // The displayed bank name and icon are refreshed only here, after the dialog
                    // closes, from whatever selectedBankCard holds at that point.
                    itemViews.clear();
                    if (selectedBankCard != null) {
                        bankNameText.setText(selectedBankCard.bankName);
                        Glide.with(BaseApplication.getInstance()).load(selectedBankCard.icon)
                                .asBitmap()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap resource, GlideAnimation
                                            glideAnimation) {
                                        repayBankIcon.setImageBitmap(resource);
                                    }
                                });
                    }
                }, Gravity.BOTTOM, 0);
    }

    private void bindBankDialogView(View view, List<View> itemViews, final View.OnClickListener listener) {
        TextView mainTitle = (TextView) view.findViewById(R.id.list_main_title);
        mainTitle.setText("还款银行卡");
        // The title colour is fully opaque black.
        mainTitle.setTextColor(Color.parseColor("#ff000000"));
        mainTitle.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18.0F);
        mainTitle.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));

        View buttonLayout = view.findViewById(R.id.list_button_layout);
        // Tapping the button layout reaches onClick, which dismisses the dialog.
        buttonLayout.setOnClickListener(this);

        RecyclerView recyclerView = (RecyclerView) view.findViewById(R.id.list_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // A new adapter is created each time the dialog opens and is given bankCards directly, so
        // it reflects the latest bind-card result.
        bankCardAdapter = new SingleLayoutAdapter<BankCardSelectInfo>(R.layout.bill_select_bank_item) {
            @Override
            protected void bindItem(ItemClickViewHolder holder, BankCardSelectInfo data, int
                    position) {
                holder.itemView.setTag(data);
                // A row that is bound more than once is appended again, and updateBankSelection
                // simply restyles it each time.
                itemViews.add(holder.itemView);

                ImageView bankIcon = (ImageView) holder.itemView.findViewById(R.id
                        .dialog_add_bank_icon);
                TextView supportText = (TextView) holder.itemView.findViewById(R.id
                        .list_text_not_support);
                supportText.setVisibility(View.GONE);
                TextView nameText = (TextView) holder.itemView.findViewById(R.id.list_text);
                CheckBox selectedCb = (CheckBox) holder.itemView.findViewById(R.id.list_checkbox);
                View line = holder.itemView.findViewById(R.id.list_divider);
                nameText.setText(data.bankName);
                // The last item is the "add bank card" entry
                if (position == bankCards.size() - 1) {
                    line.setVisibility(View.GONE);
                    bankIcon.setVisibility(View.VISIBLE);
                    selectedCb.setVisibility(View.GONE);
                    nameText.setTextColor(Color.parseColor("#000000"));
                    holder.itemView.setClickable(true);
                    holder.itemView.setOnClickListener(listener);
                } else {
                    line.setVisibility(View.VISIBLE);
                    bankIcon.setVisibility(View.GONE);
                    selectedCb.setVisibility(View.INVISIBLE);
                    // An unsupported card is greyed out, shows its "not supported" label, and has
                    // its click listener removed, so it cannot be selected.
                    if (!data.support) {
                        nameText.setTextColor(Color.parseColor("#BBBBBB"));
                        holder.itemView.setClickable(false);
                        holder.itemView.setOnClickListener(null);
                        supportText.setVisibility(View.VISIBLE);
                    } else {
                        supportText.setVisibility(View.GONE);
                        nameText.setTextColor(getResources().getColorStateList(R.color
                                .base_select_text_selector));
                        holder.itemView.setClickable(true);
                        holder.itemView.setOnClickListener(listener);
                        // Only the checked card shows a ticked checkbox. The name's enabled state
                        // marks which row is selected, and the others keep an invisible box so
                        // they stay aligned.
                        if (data.checked) {
                            nameText.setEnabled(true);
                            selectedCb.setVisibility(View.VISIBLE);
                            selectedCb.setChecked(true);
                        } else {
                            nameText.setEnabled(false);
                            selectedCb.setVisibility(View.INVISIBLE);
                            selectedCb.setChecked(false);
                        }
                    }
                }
            }
        };
        recyclerView.setAdapter(bankCardAdapter);
        bankCardAdapter.setData(bankCards);
    }

    private void updateBankSelection(List<View> items, BankCardSelectInfo
            selectedInfo) {
        // Every other card is unchecked, so the data keeps exactly one checked entry. A reopened
        // dialog then binds from that state.
        for (BankCardSelectInfo info : bankCards) {
            if (info.id != selectedInfo.id) {
                info.checked = false;
            } else {
                info.checked = true;
            }
        }
        // Rows already on screen are restyled in place, because the adapter is not asked to
        // rebind.
        for (View item : items) {
            BankCardSelectInfo info = (BankCardSelectInfo) item.getTag();
            TextView bankName = (TextView) item.findViewById(R.id.list_text);
            CheckBox selected = (CheckBox) item.findViewById(R.id.list_checkbox);
            if (info.id != selectedInfo.id) {
                selected.setChecked(false);
                // Here the add row is recognised by its bankName text, unlike bindItem, which uses
                // position. Its checkbox stays GONE instead of INVISIBLE.
                if (info.bankName.equalsIgnoreCase("添加银行卡")) {
                    selected.setVisibility(View.GONE);
                } else {
                    selected.setVisibility(View.INVISIBLE);
                }
                bankName.setEnabled(false);
            } else {
                selected.setVisibility(View.VISIBLE);
                selected.setChecked(true);
                bankName.setEnabled(true);
            }
        }
    }
}
