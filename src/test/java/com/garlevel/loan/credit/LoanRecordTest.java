/*
 * Checks the loan records screen through the app's real activities: its tabs per status, its rows,
 * and the detail screen of a repaying loan. It also checks that the list outlives a recreate, that
 * a refresh picks up a changed status, and that the refund detail screen opens its plan sheet. An
 * hour-long review delay on the server keeps a new loan in 申请中, while a delay of 0 lets it reach
 * 还款中. close() sets the delay back to 0 after every test because the server is shared. page()
 * finds the fragment for the pager's current tab and lays out its list so rows can be read.
 */
package com.garlevel.loan.credit;

import static com.garlevel.loan.credit.Screens.clickText;
import static com.garlevel.loan.credit.Screens.dialog;
import static com.garlevel.loan.credit.Screens.laidOut;
import static com.garlevel.loan.credit.Screens.open;
import static com.garlevel.loan.credit.Screens.row;
import static com.garlevel.loan.credit.Screens.tap;
import static com.garlevel.loan.credit.Screens.text;
import static com.garlevel.loan.credit.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Rect;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.flyco.tablayout.SlidingTabLayout;
import com.garlevel.loan.CreditFixture;
import com.garlevel.loan.TestServer;
import com.garlevel.loan.credit.v.activity.LoanRecordActivity;
import com.garlevel.loan.credit.v.activity.LoanRecordDetailActivity;
import com.garlevel.loan.credit.v.activity.RefundDetailActivity;
import com.garlevel.loan.credit.v.widget.LoanStateFragment;
import com.garlevel.loan.main.v.activity.MainActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import loanserver.LoanServer;

/** Loan records, their detail and the old refund screen, through the real screens. */
@RunWith(RobolectricTestRunner.class)
public class LoanRecordTest {
    /**
     * Shared by all tests; each credits a different user.
     */
    private static LoanServer server;

    @BeforeClass
    public static void start() {
        server = TestServer.start();
    }

    @After
    public void close() {
        // Resets the review delay so a held-back loan in one test does not hold back loans in the
        // next.
        server.setReviewDelayMillis(0);
        Screens.closeAll();
    }

    @Test
    public void loansAppearInTheRecordsByStatusWithTheirDetail() {
        CreditFixture.creditUser(server, "13611110005");
        // Reviewed at once, so this loan ends up repaying; its order id is kept for the
        // repayment-record check.
        String repaying = CreditFixture.borrow("3000", 6);
        // Holds the next loan in review, so the two loans land in different statuses.
        server.setReviewDelayMillis(3_600_000);
        CreditFixture.borrow("2000", 3);
        // 10,000 − 3,000 − 2,000 leaves 5,000.00.
        MainActivity main = Screens.home("5,000.00").get();
        tap(main.findViewById(R.id.my_loan_layout));

        LoanRecordActivity records = open(main, LoanRecordActivity.class).get();
        ViewGroup tabs = (ViewGroup) ((SlidingTabLayout) records.findViewById(R.id.loan_tab_layout)).getChildAt(0);
        // Tabs are added asynchronously once the records load.
        TestServer.idleUntil(() -> tabs.getChildCount() > 0);
        // Three tabs because both statuses are present; the refresh test shows the applying tab
        // going away when none is left.
        assertEquals(Arrays.asList("全部", "申请中", "还款中"), titles(tabs));
        // The applying 2000 loan is listed before the repaying 3000 one.
        assertEquals(Arrays.asList("随心借 申请中 2000.00 3个月", "随心借 还款中 3000.00 6个月"),
                texts(page(records), R.id.loan_from_text, R.id.loan_status_text, R.id.loan_money_text, R.id.loan_period_text));
        // Tab index 2 is 还款中, which holds only the 3000 loan.
        tap(tabs.getChildAt(2));
        RecyclerView repayingPage = page(records);
        assertEquals(Arrays.asList("3000.00 等额本息"), texts(repayingPage, R.id.loan_money_text, R.id.loan_type_text));
        // Opens the only row on the repaying tab.
        tap(row(repayingPage, 0));

        LoanRecordDetailActivity detail = open(records, LoanRecordDetailActivity.class).get();
        // The detail screen loads asynchronously; the amount text appears last in this wait.
        TestServer.idleUntil(() -> "¥3000.00".equals(text(detail, R.id.loan_money)));
        assertEquals("6个月", text(detail, R.id.loan_period));
        assertEquals("中国工商银行(尾号7894)", text(detail, R.id.loan_receive_bank));
        assertEquals(Arrays.asList("借款协议", "代扣服务协议", "平台服务协议"), Arrays.asList(text(detail, R.id.loan_protocal1),
                text(detail, R.id.loan_protocal2), text(detail, R.id.loan_protocal3)));
        // No period has been repaid yet out of the six.
        assertEquals("还款进度：已还0期，共6期", text(detail, R.id.loan_track));
        List<String> track = texts(detail.findViewById(R.id.loan_recycler), R.id.repay_period, R.id.repay_status);
        // One row for each of the six periods.
        assertEquals(6, track.size());
        assertEquals("第1期 未到期", track.get(0));

        tap(detail.findViewById(R.id.loan_protocal1));
        assertEquals("《借款协议》", text(dialog(detail), R.id.protocal_title));
        // Closes the agreement dialog before the next tap, so the title-bar text below is hit.
        tap(dialog(detail).findViewById(R.id.protocal_close));
        clickText(detail, "还款记录");
        Intent repayments = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // Checked by class name, so the test needs no import from the bill module.
        assertEquals("com.garlevel.loan.bill.v.activity.BillRepayRecordActivity", repayments.getComponent().getClassName());
        // The repayment records open for the repaying loan's order, the id returned when it was
        // borrowed.
        assertEquals(repaying, repayments.getStringExtra("loan_order_id_key"));
    }

    @Test
    public void theRecordsOutliveARecreateAndARefreshShowsTheNewStatus() {
        CreditFixture.creditUser(server, "13611110006");
        // The loan below stays in 申请中 until the delay is set back.
        server.setReviewDelayMillis(3_600_000);
        CreditFixture.borrow("2000", 3);
        // Opened directly with no intent, not from the home screen.
        ActivityController<LoanRecordActivity> screen = Screens.build(LoanRecordActivity.class, null);
        TestServer.idleUntil(() -> tabs(screen.get()).getChildCount() > 0);
        // Recreate builds a new activity instance, so the wait below runs again on the new one.
        screen.recreate();
        LoanRecordActivity records = screen.get();
        TestServer.idleUntil(() -> tabs(records).getChildCount() > 0);
        // After the recreate the loan is still listed, and still in review.
        assertEquals(Arrays.asList("随心借 申请中 2000.00"), texts(page(records), R.id.loan_from_text, R.id.loan_status_text, R.id.loan_money_text));

        server.setReviewDelayMillis(0);
        // Calls the refresh handler directly rather than pulling the layout.
        records.onRefresh((SmartRefreshLayout) records.findViewById(R.id.smart_refresh_layout));
        // With no loan left in review, the applying tab goes away.
        TestServer.idleUntil(() -> titles(tabs(records)).equals(Arrays.asList("全部", "还款中")));
        assertEquals(Arrays.asList("随心借 还款中 2000.00"), texts(page(records), R.id.loan_from_text, R.id.loan_status_text, R.id.loan_money_text));
    }

    @Test
    public void theRefundDetailScreenOpensWithItsPlanSheet() {
        RefundDetailActivity refund = Screens.build(RefundDetailActivity.class, null).get();
        // True when any part of the plan button is visible in the window.
        assertTrue("the screen lies under its title bar", refund.findViewById(R.id.refund_plan).getGlobalVisibleRect(new Rect()));
        tap(refund.findViewById(R.id.refund_plan));
        // The sheet is a PopupWindow, so it is read from the application's shadow, not from the
        // fragment manager.
        PopupWindow sheet = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(sheet.isShowing());
        assertTrue(sheet.getContentView().findViewById(R.id.refund_listview) instanceof RecyclerView);
    }

    /** The list on the records page now shown. */
    private static RecyclerView page(LoanRecordActivity records) {
        // Runs pending page and adapter work before the pager's current item is read.
        Screens.idle();
        int current = ((ViewPager) records.findViewById(R.id.loan_pager)).getCurrentItem();
        for (Fragment f : records.getSupportFragmentManager().getFragments()) {
            // FragmentPagerAdapter tags its pages ending in ":" plus the position, e.g. ":2" for
            // the third tab.
            if (f instanceof LoanStateFragment && f.getTag().endsWith(":" + current)) {
                // Lays the list out 1080 wide so its rows are bound and can be read.
                return laidOut(f.getView().findViewById(R.id.loan_state_view));
            }
        }
        throw new AssertionError("no page " + current);
    }

    private static ViewGroup tabs(LoanRecordActivity records) {
        // The tab layout's first child is the strip that holds one view per tab.
        return (ViewGroup) ((SlidingTabLayout) records.findViewById(R.id.loan_tab_layout)).getChildAt(0);
    }

    private static List<String> titles(ViewGroup tabs) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < tabs.getChildCount(); i++) {
            // Each tab view is cast to TextView to read its title.
            titles.add(((android.widget.TextView) tabs.getChildAt(i)).getText().toString());
        }
        return titles;
    }
}
