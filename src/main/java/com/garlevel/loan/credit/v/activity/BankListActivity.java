/*
 * Lists the signed-in user's bound bank cards and lets them add a card or open the supported-bank
 * list. Each new Intent goes through handleIntent, which may open the add-card screen at once. It
 * then either asks LoanBindCardPresenter for the card list or, for guests, shows the empty layout.
 * Results come back as BaseEvent objects to onHandleMessage, which ends the loading and
 * pull-to-refresh states and switches between the card list and the empty layout; pull-to-refresh
 * repeats the same request. Clicks on the two buttons pass through SingleClickAspect before
 * handleClickEvent dispatches them, and tapping a card opens BankCardDetailActivity with that card
 * as a Parcelable extra.
 */
package com.garlevel.loan.credit.v.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.garlevel.loan.base.BaseApplication;
import com.garlevel.loan.base.common.utils.LoginUtils;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.base.mvp.presenter.event.BaseEvent;
import com.garlevel.loan.base.mvp.v.activity.BaseFragmentActivity;
import com.garlevel.loan.common.aop.SingleClick;
import com.garlevel.loan.common.aop.SingleClickAspect;
import com.garlevel.loan.me.v.view.ClassicsHeader;
import com.garlevel.loan.common.view.ShadowLayout;
import com.garlevel.loan.credit.R;
import com.garlevel.loan.credit.m.repository.MemoryData;
import com.garlevel.loan.credit.net.response.BindBankCardInfo;
import com.garlevel.loan.credit.net.response.UserInfoAuth;
import com.garlevel.loan.credit.v.view.CreditBankCardLayout;
import com.garlevel.loan.network.retrofit.exception.RxException;

import java.util.List;

import org.aspectj.lang.JoinPoint;
import org.aspectj.runtime.reflect.Factory;

import unnamed.SingleLayoutAdapter;
import unnamed.BankListClickBridge;
import unnamed.CreditDialogs;
import unnamed.DimenUtils;
import unnamed.ItemClickViewHolder;
import com.billy.android.loading.Gloading;
import unnamed.LoanBindCardPresenter;
import unnamed.Logger;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import unnamed.ShapeUtils;
import unnamed.StringMasker;
import unnamed.ThreadUtils;

/**
 * 银行卡列表界面
 */
public class BankListActivity extends BaseFragmentActivity implements View.OnClickListener, OnRefreshListener {
    private CreditBankCardLayout bankListView;                  //银行卡列表
    private RelativeLayout       bankAddLayout;                 //添加银行卡
    private View                 bankAddDivider;                //添加银行卡分割线

    private TextView showSupportBankText;                       //更多支持银行
    private View bankListEmptyView;                             //绑定银行卡空布局

    private SingleLayoutAdapter bankCardAdapter;                    //银行卡列表适配器

    /**
     * Written from the "add_bank" extra on every intent; handleIntent is its only reader.
     */
    private boolean addBankRequested = false;                   //打开Activity时是否直接添加银行卡

    /**
     * Created in initView; handleIntent and onHandleMessage move it out of the loading state.
     */
    private Gloading.Holder loadingHelper;

    @Override
    protected boolean needEventBus() {
        // onHandleMessage is where card-list and user-auth results are handled, so this screen
        // needs the event bus on.
        return true;
    }

    @Override
    protected BasePresenter createPresenter() {
        return createListPresenter();
    }

    protected LoanBindCardPresenter createListPresenter() {
        return new LoanBindCardPresenter();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        handleIntent(getIntent());
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // A reused instance reprocesses the new extras. A second "add_bank" request therefore
        // opens the add-card screen again and the list is requested again, but the loading view is
        // not shown again here.
        handleIntent(intent);
    }

    private void handleIntent(Intent intent) {
        if (intent != null) {
            // Going straight to AddBankCardActivity here skips the real-name check that
            // onAddBankClick makes.
            addBankRequested = intent.getBooleanExtra("add_bank", false);
            if (addBankRequested) {
                startAddBankCard();
            }

            // Guests trigger no fetch, so no result event arrives: they get the empty layout here.
            if(LoginUtils.isUserLogin()) {
                //获取绑卡列表
                ((LoanBindCardPresenter) mPresenter).doInitProcess();
            } else {
                // Reads loadingHelper, so initView must already have run.
                loadingHelper.showLoadSuccess();
                showEmptyList();
            }
        }
    }

    /**
     * The empty layout: the add-card divider and the empty view shown, the card list hidden.
     */
    private void showEmptyList() {
        bankAddDivider.setVisibility(View.VISIBLE);
        bankListView.setVisibility(View.GONE);
        bankListEmptyView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void initTitleBar() {
        titleBar.getBackView().setOnClickListener(view -> finish());
        titleBar.setTitle(getResources().getString(R.string.credit_bank_list_activity_title));
    }

    @Override
    protected void initView() {
        bankAddLayout = findViewById(R.id.bank_add_layout);
        bankAddLayout.setOnClickListener(this);
        bankAddDivider = findViewById(R.id.bank_add_divider);
        bankListEmptyView = findViewById(R.id.bank_list_empty);

        bankListView = findViewById(R.id.bank_list_view);
        showSupportBankText = findViewById(R.id.show_support_bank);
        showSupportBankText.setOnClickListener(this);
        bankCardAdapter = new SingleLayoutAdapter<BindBankCardInfo>(R.layout.credit_bank_list_item) {
            @Override
            protected void bindItem(ItemClickViewHolder holder, BindBankCardInfo data, final int position) {
                ViewGroup.MarginLayoutParams marginLayoutParams = (ViewGroup.MarginLayoutParams) holder.itemView.getLayoutParams();
                marginLayoutParams.leftMargin = DimenUtils.dpToPx(BankListActivity.this, 10);
                marginLayoutParams.rightMargin = DimenUtils.dpToPx(BankListActivity.this, 10);
                marginLayoutParams.topMargin = DimenUtils.dpToPx(BankListActivity.this, 10);
                // Every card gets 10 dp left, right and top margins; only the last also gets a 10
                // dp bottom margin. With 3 cards, positions 0 and 1 get 0 and position 2 gets 10
                // dp, so the gap between cards comes from the top margins alone.
                if (position == (getCount() - 1)) {
                    marginLayoutParams.bottomMargin = DimenUtils.dpToPx(BankListActivity.this, 10);
                } else {
                    marginLayoutParams.bottomMargin = 0;
                }

                ShadowLayout shadowLayout = holder.itemView.findViewById(R.id.bank_card_shadow_layout);
                //更新阴影颜色
                if (!TextUtils.isEmpty(data.color) && data.color.contains("#")) {
                    // Uses the same "#4D" alpha prefix as the detail screen: "#C7000B" becomes
                    // "#4DC7000B", and a failed parse falls back to that default. A color that is
                    // empty or has no "#" leaves the shadow untouched.
                    String colorShadow = "#4D" + data.color.substring(1);
                    try {
                        int colorShadowInt = Color.parseColor(colorShadow);
                        shadowLayout.setmShadowColor(colorShadowInt);
                    } catch (Throwable e) {
                        //更新默认的阴影颜色
                        shadowLayout.setmShadowColor(Color.parseColor("#4DC7000B"));
                        Logger.e("BankListActivity", "阴影颜色出错： " + e.getMessage());
                    }
                    //重新绘制阴影
                    shadowLayout.invalidate();
                }

                View bankCardLayout = holder.itemView.findViewById(R.id.bank_card_layout);
                try {
                    // Any parse failure, including a null or empty color, is caught, and the
                    // default card drawable is used.
                    int colorInt = Color.parseColor(data.color);
                    Drawable backDrawable = ShapeUtils.createShapeDrawable(colorInt, 0, 0, DimenUtils.dpToPx(BankListActivity.this, 5));
                    bankCardLayout.setBackground(backDrawable);
                } catch (Throwable e) {
                    //背景颜色出错，显示默认背景
                    bankCardLayout.setBackgroundResource(R.drawable.credit_bank_card_item_background);
                    Logger.e("BankListActivity", "背景颜色出错： " + e.getMessage());
                }

                ImageView icon = holder.itemView.findViewById(R.id.bank_card_icon);
                TextView nameText = holder.itemView.findViewById(R.id.bank_card_name);
                TextView typeText = holder.itemView.findViewById(R.id.bank_card_type);
                TextView numberText = holder.itemView.findViewById(R.id.bank_card_number);

                // The icon loads asynchronously through the application context; the ImageView
                // captured here is set whenever the bitmap arrives.
                Glide.with(BaseApplication.getInstance()).load(data.icon).asBitmap().diskCacheStrategy(DiskCacheStrategy.ALL)
                        .into(new SimpleTarget<Bitmap>() {
                            @Override
                            public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> glideAnimation) {
                                icon.setImageBitmap(bitmap);
                            }
                        });

                nameText.setText(data.bankName);
                if (data.cardType == 1) { //1为信用卡，其他为借记卡
                    typeText.setText("信用卡");
                } else {
                    typeText.setText("借记卡");
                }
                numberText.setText(StringMasker.maskCardNumber(data.cardNo));

                // Each bind installs a new listener that captures this item's data.
                // BankCardDetailActivity reads it back with getParcelableExtra under the same
                // "intent_data" key.
                holder.itemView.setOnClickListener(view -> {
                    Intent newIntent = new Intent(BankListActivity.this, BankCardDetailActivity.class);
                    newIntent.putExtra("intent_data", data);
                    startActivity(newIntent);
                });
            }
        };
        bankListView.setAdapter(bankCardAdapter);

        // Load-more is turned off, so onRefresh is the only refresh callback.
        smartRefreshLayout.setEnableLoadMore(false);
        smartRefreshLayout.setEnableAutoLoadMore(false);
        smartRefreshLayout.setEnableRefresh(true);
        smartRefreshLayout.setOnRefreshListener(this);
        smartRefreshLayout.setRefreshHeader(new ClassicsHeader(this));

        // Stays in the loading state until the first event reaches onHandleMessage, or handleIntent
        // finds no signed-in user.
        loadingHelper = Gloading.getDefault().wrap(realContentView);
        loadingHelper.showLoading();
    }

    @Override
    protected void initDataView(BaseEvent event) {
    }

    @Override
    public void onRefresh(@NonNull RefreshLayout refreshLayout) {
        // A signed-in refresh repeats the list request, and its result event stops the animation
        // in onHandleMessage. A guest has nothing to fetch, so the header is stopped after 500 ms
        // on the main thread.
        if(LoginUtils.isUserLogin()) {
            //1.网络请求刷新-->已经登录
            ((LoanBindCardPresenter) mPresenter).doInitProcess();
        }else{
            //延迟 finishRefresh 处理过程
            ThreadUtils.getMainHandler().postDelayed(() -> finishRefresh(), 500);
        }
    }

    //停止刷新
    private void finishRefresh() {
        //2.停止刷新动画
        smartRefreshLayout.finishRefresh();
        smartRefreshLayout.finishLoadMore();
    }

    /**
     * Every event, whatever its tag, first ends the loading view and any pull-to-refresh
     * animation. A null payload with no cards shown gives the empty layout and skips the switch.
     * With cards already shown, a null payload still reaches the switch, where the result case
     * treats it as an empty list. Unknown tags change nothing further.
     */
    @Override
    protected void onHandleMessage(BaseEvent event) {
        //隐藏loading
        loadingHelper.showLoadSuccess();
        //停止刷新
        finishRefresh();

        //默认当做没有绑卡处理
        if(event.data == null && bankCardAdapter.getCount() == 0) { //在没有数据的时候才真的显示空布局
            showEmptyList();
        }else {
            switch (event.actionTag) {
                case "action_get_bind_card_result":
                    List<BindBankCardInfo> itemList = (List<BindBankCardInfo>) event.data;
                    // A non-empty list, for example 2 cards, hides the divider and empty view,
                    // shows the list with both cards, and then calls populate on the list view
                    // after the data is set.
                    if (itemList != null && itemList.size() != 0) {
                        bankAddDivider.setVisibility(View.GONE);
                        bankListEmptyView.setVisibility(View.GONE);
                        bankListView.setVisibility(View.VISIBLE);
                        bankCardAdapter.setData(itemList);
                        bankListView.populate();
                    } else {
                        showEmptyList();
                    }
                    break;

                case "action_get_bind_card_error":
                    // A failed request keeps any cards already shown; only an empty adapter
                    // switches to the empty layout.
                    if (bankCardAdapter.getCount() == 0) {
                        showEmptyList();
                    }
                    RxException errorException = (RxException) event.data;
                    Logger.e("BankListActivity", errorException.getMessage());
                    break;

                case "action_get_user_info_auth_error":
                    RxException rxException = (RxException) event.data;
                    Logger.e("BankListActivity", "授信信息获取失败:" + rxException.getMessage());
                    //授信错误
                    break;

                case "action_get_user_info_auth_result":
                    if (event.data != null) {//授信成功
                        UserInfoAuth auth = (UserInfoAuth) event.data;
                        // The auth data is cached in the MemoryData singleton; nothing on this
                        // screen changes.
                        MemoryData.getInstance().addUserInfoAuth(auth);
                    } else {
                        Logger.e("BankListActivity", "授信信息为空");
                    }
                    break;
            }
        }
    }


    @Override
    protected int returnLayoutId() {
        return R.layout.credit_activity_bank_list;
    }

    /**
     * Clicks are not handled here. A join point for this call is built from the static
     * onClickJoinPoint, and together with this activity and the view it is passed through
     * BankListClickBridge to SingleClickAspect's around advice. The handling itself is in
     * handleClickEvent.
     */
    @Override
    @SingleClick
    public void onClick(View v) {
        /** aspectj 切片 */
        try {
            JoinPoint joinPoint = Factory.makeJP(onClickJoinPoint, this, this, v);

            SingleClickAspect aspect = SingleClickAspect.aspectOf();
            Object[] args = new Object[]{this, v, joinPoint};
            aspect.aroundJoinPoint(new BankListClickBridge(args).linkClosureAndJoinPoint(69648));
        } catch (Throwable throwable) {
            // rethrow passes the Throwable on unchanged, so a checked exception leaves onClick
            // without being wrapped.
            throw rethrow(throwable);
        }
    }

    /**
     * Describes the execution of onClick(View) for join points; it is assigned once in the static
     * initializer, before any onClick call can read it.
     */
    private static JoinPoint.StaticPart onClickJoinPoint;

    static {
        ajc$preClinit();
    }

    private static void ajc$preClinit() {
        Factory factory = new Factory("BankListActivity.java", BankListActivity.class);
        onClickJoinPoint = factory.makeSJP("method-execution", factory.makeMethodSig("1", "onClick", "com.garlevel.loan.credit.v.activity.BankListActivity", "android.view.View", "view", "", "void"), 256);
    }


    //此方法被SingleClickAspect 切面切入处理
    public static final void handleClickEvent(BankListActivity obj, View v, JoinPoint joinPoint) {
        // Dispatches by view id to the add-card row or the supported-banks text; any other id is
        // ignored.
        int id = v.getId();
        if (id == R.id.bank_add_layout) {
            obj.onAddBankClick();
        } else if (id == R.id.show_support_bank) {
            obj.openSupportBank();
        }
    }

    /**
     * Adding a card requires real-name status in MemoryData; otherwise the user is offered the
     * real-name dialog instead.
     */
    private void onAddBankClick() {
        //跳转添加或者去实名
        if (MemoryData.getInstance().isRealName()) {
            startAddBankCard();
        } else {
            showRealNameDialog();
        }
    }

    private void openSupportBank(){
        Intent intent = new Intent(this, BankSupportActivity.class);
        startNextActivity(intent, false, 0, 0, 0, false);
    }

    private void startAddBankCard() {
        Intent intent = new Intent(this, AddBankCardActivity.class);
        startNextActivity(intent, false, 0, 0, 0, false);
    }

    /**
     * Reached only from the real-name dialog's confirm button.
     */
    private void startRealNameAuth() {
        Intent intent = new Intent(this, RealNameActivity.class);
        intent.putExtra("from", 1);
        startNextActivity(intent, false, 0, 0, 0, false);
    }

    private void showRealNameDialog() {
        // Both buttons dismiss the dialog through the static CreditDialogs.dismissDialog; only
        // confirm goes on to the real-name screen.
        CreditDialogs.showRealNameDialog(getSupportFragmentManager(), new CreditDialogs.DialogListener() {
            @Override
            public void onConfirm() {
                //实名弹窗的确认按钮点击处理
                CreditDialogs.dismissDialog();
                startRealNameAuth();
            }

            @Override
            public void onCancel() {
                //实名弹窗的取消按钮点击处理
                CreditDialogs.dismissDialog();
            }
        });
    }

    //将受检异常原样抛出
    private static <T extends Throwable> RuntimeException rethrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased at run time, and T is inferred as RuntimeException
        // at the call site, so no throws clause is needed. The method never returns; its return
        // type only lets callers write throw rethrow(...).
        throw (T) thrown;
    }
}
