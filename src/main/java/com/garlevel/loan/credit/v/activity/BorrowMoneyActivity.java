/*
 * Collects a loan request on one screen: an amount typed by the user plus a term, a purpose and a
 * payout bank card picked from bottom-sheet lists. Product detail and bound-card results arrive as
 * BaseEvent messages in onHandleMessage, which fills the option lists and the amount limits that
 * the text watcher and submitBorrow then check against. Each picker dialog fills a RecyclerView
 * from one of the shared lists, records the bound item views, and on a row click marks that item
 * checked, restyles the rows and dismisses. The dismiss listener then copies the chosen item into
 * the screen. submitBorrow checks every field in a fixed order and only then passes the choices to
 * BorrowMoneyPreviewActivity.
 */
package com.garlevel.loan.credit.v.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.garlevel.loan.base.BaseApplication;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseFragmentActivity;
import com.garlevel.loan.common.aop.SingleClick;
import com.garlevel.loan.credit.R;
import com.garlevel.loan.credit.m.repository.MemoryData;
import com.garlevel.loan.credit.net.response.BankCardSelectInfo;
import com.garlevel.loan.credit.net.response.CreditInfo;
import com.garlevel.loan.credit.net.response.PeriodSelectInfo;
import com.garlevel.loan.credit.net.response.ProductDetail;
import com.garlevel.loan.credit.net.response.UseSelectInfo;
import com.garlevel.loan.network.retrofit.exception.RxException;

import java.util.ArrayList;
import java.util.List;

import unnamed.SingleLayoutAdapter;
import unnamed.DialogListener;
import unnamed.DialogUtils;
import unnamed.ItemClickViewHolder;
import unnamed.Logger;
import unnamed.NumberFormatter;
import unnamed.ProductDetailPresenter;
import unnamed.ToastUtils;

/**
 * The class works on raw SingleLayoutAdapter instances and casts msg.data to a typed List, so
 * unchecked warnings are suppressed for the whole class.
 */
@SuppressWarnings("unchecked")
public class BorrowMoneyActivity extends BaseFragmentActivity implements View.OnClickListener {
    /**
     * View references are filled in initView and stay null until the base class calls it.
     */
    private EditText moneyInput;
    private TextView restrictText, bankText, periodText, useText;
    private ImageView bankIcon;
    private View periodLayout, useLayout, bankCardLayout;
    private Button nextButton;
    /**
     * These lists start empty and are filled only by onHandleMessage. Each picker dialog reads the
     * same instance, and the checked flags written on its items last across later openings of that
     * dialog.
     */
    private List<PeriodSelectInfo> periodList = new ArrayList<>();
    private List<UseSelectInfo> useList = new ArrayList<>();
    private List<BankCardSelectInfo> bankCardList = new ArrayList<>();
    /**
     * Each stays null until the user clicks a row in the matching dialog, or, for the card, until
     * the bind-card result carries a checked card; submitBorrow refuses to go on while any is
     * null.
     */
    private PeriodSelectInfo selectedPeriod;
    private UseSelectInfo selectedUse;
    private BankCardSelectInfo selectedBankCard;
    /**
     * Only one adapter is held, and each show*List method replaces it with the adapter of the
     * dialog it is building.
     */
    private SingleLayoutAdapter listAdapter;
    /**
     * Limits are kept as strings and parsed at each use. The step defaults to "1" so that the
     * modulo in the text watcher never divides by zero before product detail arrives. A
     * borrowAmount of "0" means no valid amount has been entered.
     */
    private String maxAmount = "0", minAmount = "0", borrowingStep = "1", borrowAmount = "0";

    @Override
    protected BasePresenter createPresenter() {
        // Delegates to newPresenter, so a subclass can supply another ProductDetailPresenter by
        // overriding that one protected method.
        return newPresenter();
    }

    protected ProductDetailPresenter newPresenter() {
        return new ProductDetailPresenter();
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
    }

    @Override
    protected int returnLayoutId() {
        return R.layout.credit_activity_borrow_money;
    }

    @Override
    protected boolean needEventBus() {
        return true;
    }

    @Override
    protected boolean refreshOnResume() {
        return true;
    }

    @Override
    protected void initTitleBar() {
        // The left title-bar view closes the screen with no other check.
        titleBar.getLeftView().setOnClickListener(view -> finish());
        titleBar.setTitle("\u501f\u6b3e\u91d1\u989d");
    }

    @Override
    protected void initView() {
        periodLayout = findViewById(R.id.borrow_period_layout);
        periodLayout.setOnClickListener(this);
        useLayout = findViewById(R.id.borrow_use_layout);
        useLayout.setOnClickListener(this);
        bankCardLayout = findViewById(R.id.bank_card_select_layout);
        bankCardLayout.setOnClickListener(this);
        moneyInput = findViewById(R.id.money_text);
        // The watcher is registered before restrictText is looked up, which is safe only because
        // afterTextChanged runs on later edits, after initView has finished.
        moneyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Every branch below sets borrowAmount, so a stale valid amount never stays after
                // the text changes.
                if (!TextUtils.isEmpty(editable)) {
                    try {
                        // Only whole numbers are accepted. Decimals, or values beyond int range
                        // such as "3000000000", throw here. The catch logs the error, leaves the
                        // hint text as it was and clears borrowAmount, as does an amount under
                        // the minimum or off the step, so submitBorrow refuses it.
                        int amount = Integer.parseInt(editable.toString());
                        // The minimum is parsed as a float on every keystroke. If product detail
                        // left minAmount null, the parse throws and the catch below resets the
                        // amount.
                        if (amount < Float.parseFloat(minAmount)) {
                            borrowAmount = "0";
                            restrictText.setText(String.format(getResources().getString(R.string.credit_borrow_single_max),
                                    NumberFormatter.formatNumber(minAmount)));
                            restrictText.setTextColor(Color.parseColor("#ffea5656"));
                        } else if (amount % Integer.parseInt(borrowingStep) != 0) {
                            borrowAmount = "0";
                            restrictText.setText(String.format(getResources().getString(R.string.credit_borrow_times),
                                    NumberFormatter.formatNumber(borrowingStep)));
                            restrictText.setTextColor(Color.parseColor("#ffea5656"));
                        } else {
                            // The upper limit is not checked while typing; submitBorrow compares
                            // against maxAmount later.
                            borrowAmount = String.valueOf(amount);
                            restrictText.setText(String.format(getResources().getString(R.string.credit_borrow_restrict_text),
                                    NumberFormatter.formatNumber(minAmount),
                                    NumberFormatter.formatNumber(maxAmount)));
                            restrictText.setTextColor(Color.parseColor("#ff999999"));
                        }
                    } catch (Throwable throwable) {
                        // Any parse or arithmetic failure lands here and leaves restrictText
                        // showing whatever message it had before.
                        borrowAmount = "0";
                        Logger.e("BorrowMoneyActivity", throwable.getMessage());
                    }
                } else {
                    // Clearing the field puts back the neutral min–max text and colour and drops
                    // the amount.
                    restrictText.setText(String.format(getResources().getString(R.string.credit_borrow_restrict_text),
                            NumberFormatter.formatNumber(minAmount),
                            NumberFormatter.formatNumber(maxAmount)));
                    restrictText.setTextColor(Color.parseColor("#ff999999"));
                    borrowAmount = "0";
                }
            }
        });
        restrictText = findViewById(R.id.borrow_restrict);
        periodText = findViewById(R.id.period_text);
        useText = findViewById(R.id.use_text);
        bankIcon = findViewById(R.id.bank_icon);
        bankText = findViewById(R.id.bank_text);
        nextButton = findViewById(R.id.button_next);
        nextButton.setOnClickListener(this);
    }

    @Override
    protected void initDataView(BaseEvent rsp) {
        //借款时不使用此方法进行数据填充，而使用onHandleMessage
    }

    @Override
    protected void onHandleMessage(BaseEvent msg) {
        // Tags other than these four are ignored. The two error cases only log the RxException
        // message and leave the screen with its earlier or default values.
        switch (msg.actionTag) {
            case "action_product_detail_result":
                ProductDetail productDetail = (ProductDetail) msg.data;
                // Product detail is stored in MemoryData before the periods, purposes and amount
                // limits are built from it. applyProductDetail runs last, once the option lists
                // are ready.
                MemoryData.getInstance().addProductDetail(productDetail);
                //填充期限
                setPeriods(productDetail.borrowingPeriods, productDetail.borrowingPeriodType);
                //填充借款用途
                setUseOptions(productDetail.purpose);
                //设置输入框
                applyProductDetail(productDetail);
                break;
            case "action_product_detail_error":
                Logger.e("BorrowMoneyActivity", ((RxException) msg.data).getMessage());
                break;
            case "action_get_bind_card_result":
                // The list is cleared and refilled in place, so the same instance the dialogs hold
                // always has the latest cards.
                bankCardList.clear();
                bankCardList.addAll((List<BankCardSelectInfo>) msg.data);
                // One entry or none hides the bank icon. Tapping the card row then opens the
                // add-card screen rather than the picker, as the same size test in onClick
                // decides.
                if (bankCardList == null || bankCardList.size() <= 1) {
                    bankIcon.setVisibility(View.GONE);
                } else {
                    bankIcon.setVisibility(View.VISIBLE);
                    // Every card marked checked by the server is taken in turn, so if several are
                    // checked the last one ends up as selectedBankCard and its name is shown.
                    for (BankCardSelectInfo info : bankCardList) {
                        if (info.checked) {
                            selectedBankCard = info;
                            bankText.setText(selectedBankCard.bankName);
                            // The icon loads through the application context into a SimpleTarget,
                            // and the bitmap is set on bankIcon only when Glide reports it ready.
                            Glide.with(BaseApplication.getInstance()).load(selectedBankCard.icon)
                                    .asBitmap()
                                    .diskCacheStrategy(DiskCacheStrategy.ALL)
                                    .into(new SimpleTarget<Bitmap>() {
                                        @Override
                                        public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                            bankIcon.setImageBitmap(bitmap);
                                        }
                                    });
                        }
                    }
                }
                break;
            case "action_get_bind_card_error":
                Logger.e("BorrowMoneyActivity", ((RxException) msg.data).getMessage());
                break;
        }
    }

    private void applyProductDetail(ProductDetail productDetail) {
        // An empty or null maxLoanAmount falls back to 5000 before the credit cap is applied.
        if (!TextUtils.isEmpty(productDetail.maxLoanAmount)) {
            maxAmount = productDetail.maxLoanAmount;
        } else {
            maxAmount = String.valueOf(5000);
        }
        //再跟人信息中的可借款金额比较，取小值
        CreditInfo creditInfo = MemoryData.getInstance().getCreditInfo();
        // With credit info present the cap is the smaller of the two, formatted from a double.
        // Example: maxLoanAmount "8000" and availableAmount "5000" give maxAmount "5000.0", which
        // the later float parses still accept.
        if (creditInfo != null) {
            maxAmount = String.valueOf(Math.min(Double.parseDouble(creditInfo.availableAmount), Double.parseDouble(maxAmount)));
        }

        // The minimum and step are copied as given, without defaults, so null or non-numeric
        // values show up only later in the watcher's catch block.
        minAmount = productDetail.minLoanAmount;
        borrowingStep = productDetail.borrowingStep;
        // The hint and the neutral restriction text both show the final capped maximum, not the
        // product's raw maximum.
        moneyInput.setHint(String.format(getResources().getString(R.string.credit_borrow_money_max),
                NumberFormatter.formatNumber(maxAmount)));
        restrictText.setText(String.format(getResources().getString(R.string.credit_borrow_restrict_text),
                NumberFormatter.formatNumber(minAmount),
                NumberFormatter.formatNumber(maxAmount)));
        restrictText.setTextColor(Color.parseColor("#ff999999"));
    }

    /**
     * An empty string leaves the previous period list untouched rather than clearing it.
     */
    private void setPeriods(String periodString, String periodType) {
        if (!TextUtils.isEmpty(periodString)) {
            periodList.clear();
            // Ids are one-based positions in the comma list. Example: "3,6,12" gives ids 1, 2 and
            // 3, each sharing the single periodType. The selection code matches items by these
            // ids.
            String[] periods = periodString.split(",");
            PeriodSelectInfo info;
            for (int i = 0; i < periods.length; i++) {
                info = new PeriodSelectInfo();
                info.id = i + 1;
                info.period = periods[i];
                info.periodType = periodType;
                periodList.add(info);
            }
        }
    }

    /**
     * As with periods, an empty string keeps the old purposes.
     */
    private void setUseOptions(String useString) {
        if (!TextUtils.isEmpty(useString)) {
            useList.clear();
            String[] uses = useString.split(",");
            UseSelectInfo info;
            String[] keys;
            for (int i = 0; i < uses.length; i++) {
                info = new UseSelectInfo();
                info.id = i + 1;
                // Each entry is expected as key:label. Example: "a:x,b:y" yields key "a" with
                // label "x" as id 1, and key "b" with label "y" as id 2. An entry without a colon
                // makes keys[1] throw ArrayIndexOutOfBoundsException.
                keys = uses[i].split(":");
                info.key = keys[0];
                info.use = keys[1];
                useList.add(info);
            }
        }
    }

    @SingleClick
    @Override
    public void onClick(View view) {
        // The dialogs register this activity as the listener of their close button, so both
        // close-button ids also arrive here and just dismiss the open dialog.
        int id = view.getId();
        if (id == R.id.borrow_period_layout) {
            showPeriodDialog();
        } else if (id == R.id.borrow_use_layout) {
            showUseDialog();
        } else if (id == R.id.bank_card_select_layout) {
            // Same size test as the bind-card result: two or more entries open the picker, and
            // anything less goes straight to adding a card.
            if (bankCardList != null && bankCardList.size() > 1) {
                showBankCardDialog();
            } else {
                openAddBankCard();
            }
        } else if (id == R.id.button_next) {
            submitBorrow();
        } else if (id == R.id.list_button_layout) {
            DialogUtils.dismissDialog();
        } else if (id == R.id.credit_use_list_button_layout) {
            DialogUtils.dismissDialog();
        }
    }

    private void showPeriodDialog() {
        // Holds every item view bound by the adapter so updatePeriodSelection can restyle all
        // visible rows at once. Recycled views may be added more than once, which is harmless
        // because the restyling can be repeated without change.
        final List<View> selectedViews = new ArrayList<>();
        // Any dialog already open is closed first, so only one picker is showing at a time.
        DialogUtils.dismissDialog();
        DialogUtils.showDialogWithLayoutAndSize(this, getSupportFragmentManager(),
                R.layout.base_dialog_list_1button_one, new DialogListener() {
                    @Override
                    public void onViewInflated(View view) {
                        // A row click marks the tagged item, stores it as selectedPeriod, restyles
                        // the rows and dismisses; the dismiss listener below then writes the
                        // choice to the screen.
                        showPeriodList(view, selectedViews, view1 -> {
                            PeriodSelectInfo pInfo = (PeriodSelectInfo) view1.getTag();
                            pInfo.checked = true;
                            selectedPeriod = pInfo;
                            updatePeriodSelection(selectedViews, pInfo);
                            DialogUtils.dismissDialog();
                        });
                    }
                },
                dialogDismissListener -> {
                    // The view list is cleared on every dismiss, including a plain close, so stale
                    // rows never carry over into the next opening.
                    selectedViews.clear();
                    // On a close with no pick, the last chosen period, if there is one, is written
                    // to the screen again.
                    if (selectedPeriod != null)
                        periodText.setText(selectedPeriod.showPeriod());
                }, Gravity.BOTTOM, 0);
    }

    /**
     * Fills the inflated dialog layout: it sets the title, wires the close button to onClick and
     * binds periodList into a fresh adapter.
     */
    private void showPeriodList(View view, final List<View> selectedViews, View.OnClickListener onClickListener) {
        TextView title = view.findViewById(R.id.list_main_title);
        title.setText(R.string.credit_period_select_title);
        View buttonLayout = view.findViewById(R.id.list_button_layout);
        buttonLayout.setOnClickListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.list_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        listAdapter = new SingleLayoutAdapter<PeriodSelectInfo>(R.layout.credit_activity_borrow_money_list_item) {
            @Override
            protected void bindItem(ItemClickViewHolder holder, PeriodSelectInfo item, int position) {
                // The item is stored as the row's tag, and the click handler and
                // updatePeriodSelection read it back to know which period the row shows.
                holder.itemView.setTag(item);
                selectedViews.add(holder.itemView);
                TextView content = holder.itemView.findViewById(R.id.list_text);
                CheckBox checkBox = holder.itemView.findViewById(R.id.list_checkbox);
                View bottomLine = holder.itemView.findViewById(R.id.list_divider);
                content.setText(item.showPeriod());
                // The divider is hidden only under the last row.
                if (position == periodList.size() - 1) {
                    bottomLine.setVisibility(View.GONE);
                } else {
                    bottomLine.setVisibility(View.VISIBLE);
                }
                // Rows are drawn from the item's checked flag, so reopening the dialog shows the
                // earlier choice.
                if (item.checked) {
                    content.setEnabled(true);
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setChecked(true);
                } else {
                    content.setEnabled(false);
                    checkBox.setVisibility(View.INVISIBLE);
                    checkBox.setChecked(false);
                }
                holder.itemView.setOnClickListener(onClickListener);
            }
        };
        recyclerView.setAdapter(listAdapter);
        listAdapter.setData(periodList);
    }

    /**
     * The data flags are updated first so later rebinds draw the new choice. The recorded views
     * are then restyled directly, because the adapter is not told to refresh.
     */
    private void updatePeriodSelection(List<View> views, PeriodSelectInfo info) {
        for (PeriodSelectInfo pInfo : periodList) {
            if (pInfo.id != info.id) {
                pInfo.checked = false;
            } else {
                pInfo.checked = true;
            }
        }
        for (View view : views) {
            PeriodSelectInfo pInfo = (PeriodSelectInfo) view.getTag();
            TextView content = view.findViewById(R.id.list_text);
            CheckBox checkBox = view.findViewById(R.id.list_checkbox);
            if (pInfo.id != info.id) {
                checkBox.setChecked(false);
                checkBox.setVisibility(View.INVISIBLE);
                content.setEnabled(false);
            } else {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(true);
                content.setEnabled(true);
            }
        }
    }

    /**
     * Works like showPeriodDialog on useList, storing selectedUse and showing its label when
     * dismissed.
     */
    private void showUseDialog() {
        final List<View> selectedViews = new ArrayList<>();
        DialogUtils.dismissDialog();
        DialogUtils.showDialogWithLayoutAndSize(this, getSupportFragmentManager(),
                R.layout.base_dialog_list_1button_one, new DialogListener() {
                    @Override
                    public void onViewInflated(View view) {
                        showUseList(view, selectedViews, view1 -> {
                            UseSelectInfo uInfo = (UseSelectInfo) view1.getTag();
                            uInfo.checked = true;
                            selectedUse = uInfo;
                            updateUseSelection(selectedViews, uInfo);
                            DialogUtils.dismissDialog();
                        });
                    }
                },
                dialogDismissListener -> {
                    selectedViews.clear();
                    // The label part of the key:label pair is shown, not the key.
                    if (selectedUse != null)
                        useText.setText(selectedUse.use);
                }, Gravity.BOTTOM, 0);
    }

    private void showUseList(View view, final List<View> selectedViews, View.OnClickListener onClickListener) {
        TextView title = view.findViewById(R.id.list_main_title);
        title.setText(R.string.credit_use_select_title);
        TextView subTitle = view.findViewById(R.id.list_sub_title);
        // This list differs from the period list only by showing a subtitle and binding useList.
        subTitle.setVisibility(View.VISIBLE);
        subTitle.setText(R.string.credit_use_select_sub_title);
        View buttonLayout = view.findViewById(R.id.list_button_layout);
        buttonLayout.setOnClickListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.list_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        listAdapter = new SingleLayoutAdapter<UseSelectInfo>(R.layout.credit_activity_borrow_money_list_item) {
            @Override
            protected void bindItem(ItemClickViewHolder holder, UseSelectInfo item, int position) {
                holder.itemView.setTag(item);
                selectedViews.add(holder.itemView);
                TextView content = holder.itemView.findViewById(R.id.list_text);
                CheckBox checkBox = holder.itemView.findViewById(R.id.list_checkbox);
                View bottomLine = holder.itemView.findViewById(R.id.list_divider);
                content.setText(item.use);
                if (position == useList.size() - 1) {
                    bottomLine.setVisibility(View.GONE);
                } else {
                    bottomLine.setVisibility(View.VISIBLE);
                }
                if (item.checked) {
                    content.setEnabled(true);
                    checkBox.setVisibility(View.VISIBLE);
                    checkBox.setChecked(true);
                } else {
                    content.setEnabled(false);
                    checkBox.setVisibility(View.INVISIBLE);
                    checkBox.setChecked(false);
                }
                holder.itemView.setOnClickListener(onClickListener);
            }
        };
        recyclerView.setAdapter(listAdapter);
        listAdapter.setData(useList);
    }

    /**
     * Uses the same two-pass scheme as updatePeriodSelection, matching purposes by their one-based
     * id.
     */
    private void updateUseSelection(List<View> views, UseSelectInfo info) {
        for (UseSelectInfo pInfo : useList) {
            if (pInfo.id != info.id) {
                pInfo.checked = false;
            } else {
                pInfo.checked = true;
            }
        }
        for (View view : views) {
            UseSelectInfo pInfo = (UseSelectInfo) view.getTag();
            TextView content = view.findViewById(R.id.list_text);
            CheckBox checkBox = view.findViewById(R.id.list_checkbox);
            if (pInfo.id != info.id) {
                checkBox.setChecked(false);
                checkBox.setVisibility(View.INVISIBLE);
                content.setEnabled(false);
            } else {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(true);
                content.setEnabled(true);
            }
        }
    }

    /**
     * Builds the card picker the same way as the other two, but a row flagged as added sends the
     * user to add a card instead of selecting it.
     */
    private void showBankCardDialog() {
        final List<View> selectedViews = new ArrayList<>();
        DialogUtils.dismissDialog();
        DialogUtils.showDialogWithLayoutAndSize(this, getSupportFragmentManager(),
                R.layout.base_dialog_list_1button_one, dialogView -> {
                    showBankCardList(dialogView, selectedViews, v -> {
                        BankCardSelectInfo bInfo = (BankCardSelectInfo) v.getTag();
                        // The add row is not stored as selectedBankCard, so selecting a card still
                        // needs a real card row.
                        if (bInfo.added) {
                            openAddBankCard();
                        } else {
                            bInfo.checked = true;
                            selectedBankCard = bInfo;
                            updateBankCardSelection(selectedViews, bInfo);
                        }
                        // The dialog is dismissed in both cases, so after the add-card screen
                        // opens the picker is already closed.
                        DialogUtils.dismissDialog();
                    });
                },
                dialogDismissListener -> {
                    selectedViews.clear();
                    // The dismiss listener sets both the bank name and the icon. It runs after any
                    // dismiss, so closing with no change reloads the current card's icon.
                    if (selectedBankCard != null) {
                        bankText.setText(selectedBankCard.bankName);
                        Glide.with(BaseApplication.getInstance()).load(selectedBankCard.icon)
                                .asBitmap()
                                .diskCacheStrategy(DiskCacheStrategy.ALL)
                                .into(new SimpleTarget<Bitmap>() {
                                    @Override
                                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                        bankIcon.setImageBitmap(bitmap);
                                    }
                                });
                    }
                }, Gravity.BOTTOM, 0);
    }

    /**
     * The title is styled in code here, unlike the other pickers, and the shared list layout is
     * reused with the add icon and the not-supported label.
     */
    private void showBankCardList(View view, final List<View> selectedViews, View.OnClickListener onClickListener) {
        TextView title = view.findViewById(R.id.list_main_title);
        title.setText("\u5230\u8d26\u94f6\u884c\u5361");
        title.setTextColor(Color.parseColor("#ff000000"));
        title.setTextSize(TypedValue.COMPLEX_UNIT_SP, 18f);
        title.setTypeface(Typeface.defaultFromStyle(Typeface.BOLD));
        View buttonLayout = view.findViewById(R.id.list_button_layout);
        buttonLayout.setOnClickListener(this);
        RecyclerView recyclerView = view.findViewById(R.id.list_content);
        recyclerView.setLayoutManager(new LinearLayoutManager(this));
        // Rows are bound from bankCardList, the same list refilled by the bind-card result.
        listAdapter = new SingleLayoutAdapter<BankCardSelectInfo>(R.layout.credit_activity_borrow_money_list_item) {
            @Override
            protected void bindItem(ItemClickViewHolder holder, BankCardSelectInfo item, int position) {
                holder.itemView.setTag(item);
                selectedViews.add(holder.itemView);
                ImageView addIcon = holder.itemView.findViewById(R.id.dialog_add_bank_icon);
                TextView notSupport = holder.itemView.findViewById(R.id.list_text_not_support);
                notSupport.setVisibility(View.GONE);
                TextView content = holder.itemView.findViewById(R.id.list_text);
                CheckBox checkBox = holder.itemView.findViewById(R.id.list_checkbox);
                View bottomLine = holder.itemView.findViewById(R.id.list_divider);
                content.setText(item.bankName);
                // the last entry is the "add bank card" item
                if (position == bankCardList.size() - 1) {
                    // The last row always shows its add icon with no checkbox, stays clickable and
                    // never shows a checked state.
                    bottomLine.setVisibility(View.GONE);
                    addIcon.setVisibility(View.VISIBLE);
                    checkBox.setVisibility(View.GONE);
                    content.setTextColor(Color.parseColor("#000000"));
                    holder.itemView.setClickable(true);
                    holder.itemView.setOnClickListener(onClickListener);
                } else {
                    bottomLine.setVisibility(View.VISIBLE);
                    addIcon.setVisibility(View.GONE);
                    checkBox.setVisibility(View.INVISIBLE);
                    // Unsupported cards are greyed and get no click listener, so they can never be
                    // selected.
                    if (!item.support) {
                        content.setTextColor(Color.parseColor("#BBBBBB"));
                        holder.itemView.setClickable(false);
                        holder.itemView.setOnClickListener(null);
                        notSupport.setVisibility(View.VISIBLE);
                    } else {
                        notSupport.setVisibility(View.GONE);
                        content.setTextColor(getResources().getColorStateList(R.color.base_select_text_selector));
                        holder.itemView.setClickable(true);
                        holder.itemView.setOnClickListener(onClickListener);
                        // Only supported cards show the checked state taken from the data flag.
                        if (item.checked) {
                            content.setEnabled(true);
                            checkBox.setVisibility(View.VISIBLE);
                            checkBox.setChecked(true);
                        } else {
                            content.setEnabled(false);
                            checkBox.setVisibility(View.INVISIBLE);
                            checkBox.setChecked(false);
                        }
                    }
                }
            }
        };
        recyclerView.setAdapter(listAdapter);
        listAdapter.setData(bankCardList);
    }

    /**
     * Selection is matched by id across the whole list. The add-card row is recognised by its name
     * here rather than by position, and it keeps its checkbox GONE as bindItem set it.
     */
    private void updateBankCardSelection(List<View> views, BankCardSelectInfo info) {
        // Ids here come from the server data, not from list position as with periods and purposes.
        for (BankCardSelectInfo bInfo : bankCardList) {
            if (bInfo.id != info.id) {
                bInfo.checked = false;
            } else {
                bInfo.checked = true;
            }
        }
        for (View view : views) {
            BankCardSelectInfo bInfo = (BankCardSelectInfo) view.getTag();
            TextView content = view.findViewById(R.id.list_text);
            CheckBox checkBox = view.findViewById(R.id.list_checkbox);
            if (bInfo.id != info.id) {
                checkBox.setChecked(false);
                // The comparison ignores case and needs a non-null bankName on every recorded row.
                if (bInfo.bankName.equalsIgnoreCase("\u6dfb\u52a0\u94f6\u884c\u5361")) {
                    checkBox.setVisibility(View.GONE);
                } else {
                    checkBox.setVisibility(View.INVISIBLE);
                }
                content.setEnabled(false);
            } else {
                checkBox.setVisibility(View.VISIBLE);
                checkBox.setChecked(true);
                content.setEnabled(true);
            }
        }
    }

    /**
     * Opens the add-card screen without waiting for a result. The new card reaches this screen
     * only through a later bind-card message.
     */
    private void openAddBankCard() {
        startNextActivity(new Intent(BorrowMoneyActivity.this, AddBankCardActivity.class),
                false, 0, 0, 0, false);
    }

    /**
     * Checks run in a fixed order and only the first failing one shows a toast, so the user fixes
     * one field at a time.
     */
    private void submitBorrow() {
        // Catches both an empty field and every rejected value, because the watcher stores "0" for
        // those.
        if (Float.parseFloat(borrowAmount) <= 0) {
            ToastUtils.makeText(BorrowMoneyActivity.this, "\u8bf7\u8f93\u5165\u501f\u6b3e\u91d1\u989d").show();
        } else if (Float.parseFloat(borrowAmount) > Float.parseFloat(maxAmount)) {
            ToastUtils.makeText(BorrowMoneyActivity.this,
                    String.format(getResources().getString(R.string.credit_borrow_money_max), maxAmount)).show();
        } else if (selectedPeriod == null) {
            ToastUtils.makeText(BorrowMoneyActivity.this, "\u8bf7\u5148\u9009\u62e9\u501f\u6b3e\u671f\u9650").show();
        } else if (selectedUse == null) {
            ToastUtils.makeText(BorrowMoneyActivity.this, "\u8bf7\u5148\u9009\u62e9\u501f\u6b3e\u7528\u9014").show();
        } else if (selectedBankCard == null) {
            // The toast text depends on whether a real card exists, using the same size test as
            // onClick and the bind-card result.
            if (bankCardList == null || bankCardList.size() <= 1) {
                ToastUtils.makeText(BorrowMoneyActivity.this, "\u8bf7\u5148\u7ed1\u5b9a\u94f6\u884c\u5361").show();
            } else {
                ToastUtils.makeText(BorrowMoneyActivity.this, "\u8bf7\u9009\u62e9\u7ed1\u5b9a\u7684\u94f6\u884c\u5361").show();
            }
        } else {
            // All four choices are passed under fixed extra keys; the amount goes as the string
            // from the watcher, such as "800".
            Intent intent = new Intent(BorrowMoneyActivity.this, BorrowMoneyPreviewActivity.class);
            intent.putExtra("borrow_money", borrowAmount);
            intent.putExtra("borrow_use", selectedUse);
            intent.putExtra("borrow_period", selectedPeriod);
            intent.putExtra("borrow_bank_info", selectedBankCard);
            startNextActivity(intent, false, 0, 0, 0, false);
        }
    }
}
