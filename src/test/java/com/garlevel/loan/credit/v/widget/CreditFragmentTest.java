/*
 * Runs MainActivity, whose first page holds the home tab, against the TestServer. One test runs
 * logged out and one runs as a user with a credit line, checking the card, the bill list, the
 * message dot and where each tap leads. Each test opens the screen through open, which stores the
 * controller so the @After step can tear it down. MemoryData is cleared before each test because
 * the session's data outlives a single test. Taps go through CreditSteps.tap, and next reads and
 * removes one started Intent from the application's queue.
 */
package com.garlevel.loan.credit.v.widget;

import static com.garlevel.loan.credit.CreditSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlevel.loan.CreditFixture;
import com.garlevel.loan.TestServer;
import com.garlevel.loan.credit.R;
import com.garlevel.loan.credit.m.repository.MemoryData;
import com.garlevel.loan.main.v.activity.MainActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import loanserver.LoanServer;

/** The home tab (CreditFragment in MainActivity's first page) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CreditFragmentTest {
    /**
     * Set once by the class setup and passed to CreditFixture, which seeds a user's credit line on
     * it.
     */
    private static LoanServer server;
    /**
     * Set by open; close relies on it, so every test has to open the main screen.
     */
    private ActivityController<MainActivity> controller;

    @BeforeClass
    public static void startServer() {
        server = TestServer.start();
    }

    @Before
    public void forget() {
        MemoryData.getInstance().clear();
    }

    @After
    public void close() {
        // Tearing down the activity after each test keeps its pending work from running into the
        // next test.
        controller.pause().stop().destroy();
    }

    @Test
    public void loggedOutItShowsTheProductMaximumAndSendsEveryTapToLogin() {
        MainActivity main = open();
        // The product maximum arrives from the server, so the test waits for it before reading the
        // labels.
        TestServer.idleUntil(() -> "20,000.00".equals(text(main, R.id.credit_state_money_text)));
        assertEquals("最高可借(元)", text(main, R.id.credit_borrow_tip));
        assertEquals("立即申请", text(main, R.id.credit_state_go_text));
        assertEquals(View.GONE, main.findViewById(R.id.advertise_banner).getVisibility());

        // Each tap is checked right after it, and next removes that Intent, so each assertion sees
        // only the start its own tap caused.
        for (int id : new int[]{R.id.credit_go_borrow_money_layout, R.id.my_loan_layout, R.id.credit_line_mgr_layout,
                R.id.bank_card_layout, R.id.credit_msg_img}) {
            tap(main.findViewById(id));
            assertEquals("LoginActivity", next());
        }
    }

    @Test
    public void loggedInItShowsTheCreditLineBillsAndUnreadMarkAndRefreshesOnPull() {
        // Seeds the server with a user who has a 10,000.00 credit line, so the home tab loads in
        // the borrow state.
        CreditFixture.creditUser(server, "15900000002");

        MainActivity main = open();
        TestServer.idleUntil(() -> "去借钱".equals(text(main, R.id.credit_state_go_text)));
        assertEquals("可借额度(元)", text(main, R.id.credit_borrow_tip));
        assertEquals("10,000.00", text(main, R.id.credit_state_money_text));
        assertEquals(View.VISIBLE, main.findViewById(R.id.msg_dot_tip).getVisibility());
        // No loan exists yet, so the bill list stays hidden until the refresh below.
        assertEquals(View.GONE, main.findViewById(R.id.bill_list_layout).getVisibility());

        // A 1000 loan over 3 periods is taken on the server, and a pull-to-refresh reloads the
        // tab. The available amount drops from 10,000.00 to 9,000.00, and one bill row appears.
        CreditFixture.borrow("1000", 3);
        ((SmartRefreshLayout) main.findViewById(R.id.refreshLayout)).autoRefresh();
        TestServer.idleUntil(() -> main.findViewById(R.id.bill_list_layout).getVisibility() == View.VISIBLE);
        TestServer.idleUntil(() -> "9,000.00".equals(text(main, R.id.credit_state_money_text)));
        ViewGroup bills = main.findViewById(R.id.bill_list);
        assertEquals(1, bills.getChildCount());
        assertEquals("1,000.00", text(main, R.id.bill_loan_money));
        assertEquals("3期", text(main, R.id.bill_loan_period));

        // Each entry point is tapped and its target checked in turn; the repay buttons belong to
        // the single bill row.
        tap(bills.getChildAt(0));
        assertEquals("BillDetailActivity", next());
        tap(main.findViewById(R.id.bill_loan_repay_single));
        assertEquals("BillRepayPeriodsActivity", next());
        tap(main.findViewById(R.id.bill_loan_repay_all));
        assertEquals("BillRepayConfirmActivity", next());
        tap(main.findViewById(R.id.credit_go_borrow_money_layout));
        assertEquals("BorrowMoneyActivity", next());
        tap(main.findViewById(R.id.my_loan_layout));
        assertEquals("LoanRecordActivity", next());
        tap(main.findViewById(R.id.credit_line_mgr_layout));
        assertEquals("CreditLineMgrActivity", next());
        tap(main.findViewById(R.id.bank_card_layout));
        assertEquals("BankListActivity", next());
        tap(main.findViewById(R.id.credit_msg_img));
        assertEquals("MeMsgListActivity", next());
    }

    private MainActivity open() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        return controller.get();
    }

    private static String text(MainActivity main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /** The simple name of the screen the last tap opened. */
    private static String next() {
        String name = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName();
        // Keeps the text after the last dot; a name without a dot gives lastIndexOf -1, so the
        // whole name is returned.
        return name.substring(name.lastIndexOf('.') + 1);
    }
}
