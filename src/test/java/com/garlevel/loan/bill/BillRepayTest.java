/*
 * Exercises the bill and repayment screens for a new user in each test, against the shared server,
 * whose clock can be moved forward to make periods payable or overdue. loanUser creates a user
 * with a credit line and a 3000 loan in 3 periods through CreditFixture. Tests open screens
 * directly from intents, follow the intents that clicks record, and read amounts both from views
 * and from BillModule's settle answer so the two can be compared. Some tests read private screen
 * fields by reflection, or feed a settle answer through a screen's presenter to see how the screen
 * reacts to it. All waits go through TestServer.idleUntil.
 */
package com.garlevel.loan.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlevel.loan.CreditFixture;
import com.garlevel.loan.TestServer;
import com.garlevel.loan.base.mvp.presenter.BasePresenter;
import com.garlevel.loan.bill.m.BillModule;
import com.garlevel.loan.bill.net.response.RepaymentSettleRsp;
import com.garlevel.loan.bill.v.activity.BillDetailActivity;
import com.garlevel.loan.bill.v.activity.BillRepayConfirmActivity;
import com.garlevel.loan.bill.v.activity.BillRepayPeriodsActivity;
import com.garlevel.loan.bill.v.activity.BillRepayRecordActivity;
import com.garlevel.loan.bill.v.activity.BillRepayResultActivity;
import com.garlevel.loan.credit.v.activity.LoanRecordActivity;
import com.garlevel.loan.main.v.activity.MainActivity;
import com.garlevel.loan.network.retrofit.exception.RxException;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

import java.math.BigDecimal;
import java.time.Duration;

import loanserver.LoanServer;

/** Bills and repayment of a user with a credit line and a 3000.00 loan in 3 periods, through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class BillRepayTest {
    /**
     * Kept so tests can move the server's clock forward with advanceDays.
     */
    private static LoanServer server;
    /**
     * Counter behind nextPhone; every call takes a new number, so tests in one JVM never share a
     * user, loan or card.
     */
    private static int users;

    @BeforeClass
    public static void startServer() {
        server = TestServer.start();
    }

    @Test
    public void billsTabShowsTheLoanAndOpensItsDetailSettleAndPeriods() {
        // The returned loan order id is compared with the extras that each of the card's clicks
        // puts into its intent.
        String loan = loanUser();
        MainActivity main = open(MainActivity.class, new Intent().putExtra("home_tab", 1));
        View card = firstCard(main);
        // The amount shows a grouping comma and two decimals, so 3000 appears as 3,000.00; the
        // period count shows as 3 with the 期 suffix.
        assertEquals("3,000.00", text(card, R.id.bill_loan_money));
        assertEquals("3期", text(card, R.id.bill_loan_period));
        // A loan that is not overdue shows no status label on its card.
        assertEquals(View.GONE, card.findViewById(R.id.bill_loan_status).getVisibility());

        // getNextStartedActivity removes the intent it returns, so each of the three clicks is
        // checked against its own intent, in order.
        card.performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(BillDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(loan, detail.getStringExtra("loan_order_id_key"));
        card.findViewById(R.id.bill_loan_repay_all).performClick();
        Intent settle = shadowOf(main).getNextStartedActivity();
        assertEquals(BillRepayConfirmActivity.class.getName(), settle.getComponent().getClassName());
        // Settle all passes repay type 2 along with the loan id; the single-period route below
        // passes only the loan id.
        assertEquals(2, settle.getIntExtra("intent_repay_type", 0));
        assertEquals(loan, settle.getStringExtra("loan_order_id"));
        card.findViewById(R.id.bill_loan_repay_single).performClick();
        Intent periods = shadowOf(main).getNextStartedActivity();
        assertEquals(BillRepayPeriodsActivity.class.getName(), periods.getComponent().getClassName());
        assertEquals(loan, periods.getStringExtra("loan_order_id_key"));
    }

    @Test
    public void repayingTheCurrentPeriodLowersWhatIsOwedAndAddsARecord() {
        String loan = loanUser();
        // Moves the server's clock 25 days forward, then keeps the settle amount owed so it can be
        // compared after the payment.
        server.advanceDays(25);
        BigDecimal owed = new BigDecimal(settle(loan).repaymentAmount);

        BillRepayPeriodsActivity periods = open(BillRepayPeriodsActivity.class, new Intent().putExtra("loan_order_id_key", loan));
        // The bottom layout becomes visible once the periods answer has arrived; total is the
        // amount the screen offers to pay.
        TestServer.idleUntil(() -> periods.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE);
        String total = text(periods.findViewById(android.R.id.content), R.id.repay_confirm_total);
        // The records screen is opened before paying and left at its empty state, so the refresh
        // after the payment is what brings the new record in.
        BillRepayRecordActivity records = open(BillRepayRecordActivity.class, new Intent().putExtra("loan_order_id_key", loan));
        TestServer.idleUntil(() -> records.findViewById(R.id.error_layout) != null
                && records.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        periods.findViewById(R.id.bill_repay_confirm).performClick();
        Intent toConfirm = shadowOf(periods).getNextStartedActivity();
        // A single-period payment uses repay type 1 and passes the shown total on as its amount.
        assertEquals(1, toConfirm.getIntExtra("intent_repay_type", 0));
        assertEquals(total, toConfirm.getStringExtra("repay_amount_key"));

        BillRepayConfirmActivity confirm = open(BillRepayConfirmActivity.class, toConfirm);
        assertEquals(total, text(confirm.findViewById(android.R.id.content), R.id.repay_confirm_total));
        // Waits until the bank cards have loaded and a card ending in 7894 is shown.
        TestServer.idleUntil(() -> text(confirm.findViewById(android.R.id.content), R.id.repay_confirm_bank).endsWith("(7894)"));
        confirm.findViewById(R.id.repay_confirm_bank_right).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // The card picker is the only fragment on the screen at this point, which get(0) relies
        // on.
        DialogFragment dialog = (DialogFragment) confirm.getSupportFragmentManager().getFragments().get(0);
        RecyclerView cards = dialog.getDialog().findViewById(R.id.list_content);
        // A RecyclerView creates no child views until it is laid out, so layout sizes the list to
        // 1080 by 1920 before its rows are counted.
        layout(cards);
        // Two rows: the one bound card, then the add-card entry.
        assertEquals(2, cards.getChildCount());
        assertEquals("添加银行卡", text(cards.getChildAt(1), R.id.list_text));
        cards.getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Choosing a card dismisses the picker, leaving the screen with no fragments.
        assertTrue(confirm.getSupportFragmentManager().getFragments().isEmpty());
        confirm.findViewById(R.id.button_repay_sure).performClick();
        // The payment request answers off the main thread, so awaitStarted waits for the result
        // screen to start.
        Intent result = awaitStarted(confirm);
        assertEquals(BillRepayResultActivity.class.getName(), result.getComponent().getClassName());
        assertEquals(0, result.getIntExtra("result_key", 1));

        // After the payment, the server's settle amount must be strictly lower than before.
        assertTrue(new BigDecimal(settle(loan).repaymentAmount).compareTo(owed) < 0);
        ((SmartRefreshLayout) records.findViewById(R.id.smart_refresh_layout)).autoRefresh();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        RecyclerView list = records.findViewById(R.id.bill_record_list_view);
        // The refresh reloads the records, and exactly one record, for the payment just made, must
        // come back.
        TestServer.idleUntil(() -> list.getAdapter().getItemCount() == 1);
        layout(list);
        // The record shows the paid amount as the same total with a "¥ " prefix.
        assertEquals("¥ " + total, text(list.getChildAt(0), R.id.bill_record_amount));
    }

    @Test
    public void settlingAllClosesTheLoanWhichLeavesTheBillsTabAndShowsAsSettledInTheLoanRecords() {
        String loan = loanUser();
        // The controller is kept so the result screen's back intent can be delivered to this same
        // MainActivity.
        ActivityController<MainActivity> mainController =
                Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("home_tab", 1)).setup();
        MainActivity main = mainController.get();
        firstCard(main).findViewById(R.id.bill_loan_repay_all).performClick();

        BillRepayConfirmActivity confirm = open(BillRepayConfirmActivity.class, shadowOf(main).getNextStartedActivity());
        View content = confirm.findViewById(android.R.id.content);
        // The pay button stays disabled in settle-all mode until the settle amounts arrive, so the
        // wait checks for that as well as for the chosen card.
        TestServer.idleUntil(() -> confirm.findViewById(R.id.button_repay_sure).isEnabled()
                && text(content, R.id.repay_confirm_bank).endsWith("(7894)"));
        RepaymentSettleRsp settle = settle(loan);
        // The shown total and principal must match the settle answer fetched directly; the
        // principal has a ¥ prefix with no space.
        assertEquals(settle.repaymentAmount, text(content, R.id.repay_confirm_total));
        assertEquals("¥" + settle.principalAmount, text(content, R.id.repay_principal_amount));
        confirm.findViewById(R.id.button_repay_sure).performClick();

        BillRepayResultActivity result = open(BillRepayResultActivity.class, awaitStarted(confirm));
        clickText(result, "完成");
        Intent back = shadowOf(result).getNextStartedActivity();
        assertEquals(1, back.getIntExtra("home_tab", 0));
        // newIntent hands the back intent to the running MainActivity. The wait then finds the
        // loading view up and the list gone, since the closed loan no longer has a bill.
        mainController.newIntent(back);
        RecyclerView list = main.findViewById(R.id.bill_list_view);
        TestServer.idleUntil(() -> main.findViewById(R.id.bill_loading_view).getVisibility() == View.VISIBLE
                && list.getVisibility() == View.GONE);

        LoanRecordActivity loans = open(LoanRecordActivity.class, new Intent());
        ViewPager pager = loans.findViewById(R.id.loan_pager);
        // Waits until the pager has both pages before reading the second page's title.
        TestServer.idleUntil(() -> pager.getAdapter().getCount() == 2);
        assertEquals("已结清", pager.getAdapter().getPageTitle(1).toString());
    }

    @Test
    public void anOverdueLoanSumsItsDuePeriodsAndCannotBeSettled() {
        String loan = loanUser();
        // After 56 days the card shows the loan as overdue. The periods screen then lists two
        // payable rows, and the first of them shows a penalty.
        server.advanceDays(56);
        MainActivity main = open(MainActivity.class, new Intent().putExtra("home_tab", 1));
        assertEquals("已逾期", text(firstCard(main), R.id.bill_loan_status));

        BillRepayPeriodsActivity periods = open(BillRepayPeriodsActivity.class, new Intent().putExtra("loan_order_id_key", loan));
        TestServer.idleUntil(() -> periods.findViewById(R.id.bottom_layout).getVisibility() == View.VISIBLE);
        RecyclerView list = periods.findViewById(R.id.repay_period_list);
        layout(list);
        assertEquals(2, list.getChildCount());
        View overdue = list.getChildAt(0);
        assertEquals("已逾期", text(overdue, R.id.repay_status));
        assertEquals(View.VISIBLE, overdue.findViewById(R.id.repay_penalty).getVisibility());
        // The bottom total must be the exact sum of both rows; toPlainString avoids exponent
        // notation so the sum can match the screen's text.
        BigDecimal sum = new BigDecimal(text(overdue, R.id.repay_amount)).add(new BigDecimal(text(list.getChildAt(1), R.id.repay_amount)));
        assertEquals(sum.toPlainString(), text(periods.findViewById(android.R.id.content), R.id.repay_confirm_total));

        // Settle all is opened straight from an intent with type 2. For an overdue loan, the
        // button text becomes the refusal and the button is disabled.
        BillRepayConfirmActivity confirm = open(BillRepayConfirmActivity.class,
                new Intent().putExtra("intent_repay_type", 2).putExtra("loan_order_id", loan));
        TestServer.idleUntil(() -> "借款逾期中，不可提前结清".equals(((TextView) confirm.findViewById(R.id.button_repay_sure)).getText().toString()));
        assertFalse(confirm.findViewById(R.id.button_repay_sure).isEnabled());
    }

    @Test
    public void onTheLastPeriodTheDetailAndPeriodsScreensRefuseToSettleEarly() {
        String loan = loanUser();
        for (int k = 0; k < 2; k++) {
            // Pays two periods through BillModule without using the screens. The first pass moves
            // the clock 25 days and the second 31 more, and each pays with the first bound card.
            server.advanceDays(k == 0 ? 25 : 31);
            TestServer.Answer<String, RxException> paid = new TestServer.Answer<>();
            new BillModule().repaymentApply(cardSignNo(), "1", loan, paid);
            assertNull(paid.await().error);
        }
        BillDetailActivity detail = open(BillDetailActivity.class, new Intent().putExtra("loan_order_id_key", loan));
        // clearStatus is a private field read by reflection; the wait runs until it is "2", the
        // state in which the settle-all click below is refused.
        TestServer.idleUntil(() -> "2".equals(ReflectionHelpers.getField(detail, "clearStatus")));
        View content = detail.findViewById(android.R.id.content);
        assertEquals("3,000.00", text(content, R.id.bill_loan_amount));
        ViewGroup schedule = detail.findViewById(R.id.bill_detail_list_view);
        // Three schedule rows, with the second paid and the third not yet due.
        assertEquals(3, schedule.getChildCount());
        assertEquals("已还款", text(schedule.getChildAt(1), R.id.bill_repay_status));
        assertEquals("未到期", text(schedule.getChildAt(2), R.id.bill_repay_status));
        detail.findViewById(R.id.bill_detail_repay_total).performClick();
        assertEquals("最后一期不可提前结清", ShadowToast.getTextOfLatestToast());
        // No next intent shows that the refused click started nothing.
        assertNull(shadowOf(detail).getNextStartedActivity());

        BillRepayPeriodsActivity periods = open(BillRepayPeriodsActivity.class, new Intent().putExtra("loan_order_id_key", loan));
        TestServer.idleUntil(() -> "2".equals(ReflectionHelpers.getField(periods, "clearFlag")));
        // Resetting drops the detail screen's toast, so the check below sees only the toast shown
        // by the periods screen.
        ShadowToast.reset();
        clickText(periods, "全部结清");
        assertEquals("最后一期不可提前结清", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(periods).getNextStartedActivity());
    }

    @Test
    public void withNoCardChosenTheConfirmScreenDoesNotPayAndOffersToAddACard() {
        TestServer.loginAs(nextPhone());
        Intent intent = new Intent().putExtra("intent_repay_type", 1).putExtra("loan_order_id", "LO000")
                .putExtra("repay_amount_key", "100.00");
        BillRepayConfirmActivity confirm = open(BillRepayConfirmActivity.class, intent);
        // The new user has no loan; the wait reads the private bankCards list until it holds one
        // entry.
        TestServer.idleUntil(() -> ((java.util.List<?>) ReflectionHelpers.getField(confirm, "bankCards")).size() == 1);
        confirm.findViewById(R.id.button_repay_sure).performClick();
        // With no card chosen, paying only shows a toast and starts no screen.
        assertEquals("还款银行卡信息错误", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(confirm).getNextStartedActivity());

        // With no card chosen, tapping the bank row opens the add-card screen rather than the
        // picker.
        confirm.findViewById(R.id.repay_confirm_bank_right).performClick();
        Intent add = shadowOf(confirm).getNextStartedActivity();
        assertEquals("com.garlevel.loan.credit.v.activity.AddBankCardActivity", add.getComponent().getClassName());
    }

    @Test
    public void settleAllFromTheAmountScreenWaitsForTheSettleAmounts() {
        TestServer.loginAs(nextPhone());
        BillRepayConfirmActivity confirm = open(BillRepayConfirmActivity.class, new Intent().putExtra("intent_repay_type", 1)
                .putExtra("loan_order_id", "LO000").putExtra("repay_amount_key", "100.00"));
        assertTrue(confirm.findViewById(R.id.button_repay_sure).isEnabled());
        clickText(confirm, "全部结清");
        // Switching to settle all disables pay until the settle amounts arrive, and none arrive in
        // this test.
        assertFalse(confirm.findViewById(R.id.button_repay_sure).isEnabled());
    }

    @Test
    public void aSettleAnswerWithoutItsClearFlagLeavesSettleAllToTheScreens() {
        TestServer.loginAs(nextPhone());
        // A new RepaymentSettleRsp has its clear flag unset, so the screens receive a settle
        // answer without one.
        RepaymentSettleRsp noFlag = new RepaymentSettleRsp();
        BillRepayPeriodsActivity periods = open(BillRepayPeriodsActivity.class, new Intent().putExtra("loan_order_id_key", "LO000"));
        answerSettle(periods, noFlag);
        clickText(periods, "全部结清");
        // Without the flag, the periods screen starts settle all with type 2 instead of refusing.
        assertEquals(2, shadowOf(periods).getNextStartedActivity().getIntExtra("intent_repay_type", 0));

        BillDetailActivity detail = open(BillDetailActivity.class, new Intent().putExtra("loan_order_id_key", "LO000"));
        answerSettle(detail, noFlag);
        detail.findViewById(R.id.bill_detail_repay_total).performClick();
        assertEquals(2, shadowOf(detail).getNextStartedActivity().getIntExtra("intent_repay_type", 0));

        BillRepayConfirmActivity confirm = open(BillRepayConfirmActivity.class,
                new Intent().putExtra("intent_repay_type", 2).putExtra("loan_order_id", "LO000"));
        answerSettle(confirm, noFlag);
        // Given the same answer, the confirm screen still shows the overdue refusal on its pay
        // button, and the last click must run without throwing.
        assertEquals("借款逾期中，不可提前结清", text(confirm.findViewById(android.R.id.content), R.id.button_repay_sure));
        clickText(confirm, "全部结清");
    }

    // ---- helpers ----

    /** The screen's presenter delivers a settle answer, as it does for the server's. */
    private static void answerSettle(Activity screen, RepaymentSettleRsp answer) {
        ((BasePresenter) ReflectionHelpers.getField(screen, "mPresenter")).postEvent(answer, "action_repayment_settle_result");
        // Idling runs the screen's handling of the posted event before the caller inspects the
        // screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String nextPhone() {
        // The counter is padded to four digits, so the third call gives 13600000003.
        return String.format("1360000%04d", ++users);
    }

    /** A new user with a credit line and a paid-out 3000.00 loan in 3 periods; returns the loan order id. */
    private static String loanUser() {
        // Each call creates a new user, so the loan returned is the only one that user has.
        CreditFixture.creditUser(server, nextPhone());
        return CreditFixture.borrow("3000", 3);
    }

    private static String cardSignNo() {
        TestServer.Answer<java.util.List<com.garlevel.loan.bill.net.response.BindBankCardInfo>, RxException> cards =
                new TestServer.Answer<>();
        new BillModule().loanOutBindCardQuery(cards);
        // Uses the first bound card's sign number; this fails if the user has no bound card.
        return cards.await().value.get(0).signNo;
    }

    /**
     * Fetches the settle amounts directly from BillModule so tests can compare them with what the
     * screens show; an error answer fails the test.
     */
    private static RepaymentSettleRsp settle(String loan) {
        TestServer.Answer<RepaymentSettleRsp, RxException> answer = new TestServer.Answer<>();
        new BillModule().repaymentSettle(loan, answer);
        assertNull(answer.await().error);
        return answer.value;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    private static Intent awaitStarted(Activity activity) {
        // Peeking leaves the intent in place; once one exists, getNextStartedActivity takes it.
        // The click's request answers later, so the start may not be immediate.
        TestServer.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static View firstCard(MainActivity main) {
        RecyclerView list = main.findViewById(R.id.bill_list_view);
        // Waits for at least one bill before laying out the list, since an empty adapter gives no
        // child to return.
        TestServer.idleUntil(() -> list.getAdapter().getItemCount() > 0);
        layout(list);
        return list.getChildAt(0);
    }

    private static void layout(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static void clickText(Activity activity, String text) {
        View found = find(activity.getWindow().getDecorView(), text);
        // The assertion names the missing text, rather than failing with a bare null dereference
        // on the click.
        assertFalse("no view shows " + text, found == null);
        found.performClick();
    }

    /**
     * Searches the view tree depth-first, and the first TextView whose text equals the string
     * wins, so when two views show the same text the one earlier in child order is clicked.
     */
    private static View find(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
