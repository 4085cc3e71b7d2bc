/*
 * Tests the credit-line management screen, which reads the credit info cached in the in-memory
 * store. One test reaches it as a user would, through the home screen after the server has set up
 * an approved user. The other writes CreditInfo records into the store through show() and opens a
 * new screen for each, checking the main button's label, enabled state and where a tap leads.
 * Every opened controller is recorded and destroyed after the test.
 */
package com.garlevel.loan.credit.v.activity;

import static com.garlevel.loan.credit.CreditSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.garlevel.loan.CreditFixture;
import com.garlevel.loan.TestServer;
import com.garlevel.loan.credit.R;
import com.garlevel.loan.credit.m.repository.MemoryData;
import com.garlevel.loan.credit.net.response.CreditInfo;
import com.garlevel.loan.main.v.activity.MainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import loanserver.LoanServer;

/** Credit-line management, opened from the home tab with the credit info the tab cached. */
@RunWith(RobolectricTestRunner.class)
public class CreditLineMgrActivityTest {
    private static LoanServer server;
    /**
     * Every controller that open() built, destroyed in close().
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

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
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    @Test
    public void anApprovedUserSeesTheLineAndGoesOnToBorrow() {
        // Sets this phone up on the server as an approved credit user.
        CreditFixture.creditUser(server, "15900000031");
        MainActivity main = open(MainActivity.class, null);
        // The home screen has to have cached the credit info before the management entry is
        // tapped.
        TestServer.idleUntil(() -> MemoryData.getInstance().getCreditInfo() != null);
        tap(main.findViewById(R.id.credit_line_mgr_layout));
        // The management screen is built from the intent the home screen started.
        CreditLineMgrActivity mgr = open(CreditLineMgrActivity.class, next());
        assertEquals(View.VISIBLE, mgr.findViewById(R.id.credit_line_apply_state_view).getVisibility());
        assertEquals("剩余可借额度(元)", ((TextView) mgr.findViewById(R.id.can_apply_line)).getText().toString());
        assertEquals("去借钱", button(mgr).getText().toString());
        tap(button(mgr));
        assertEquals(BorrowMoneyActivity.class.getName(), next().getComponent().getClassName());
    }

    @Test
    public void theButtonFollowsTheCreditState() {
        TestServer.loginAs("15900000032");
        // Status 0: the button asks the user to apply and leads to the application hub.
        CreditLineMgrActivity mgr = show(0, 0, 0, 1, "");
        assertEquals("立即申请", button(mgr).getText().toString());
        tap(button(mgr));
        assertEquals(CreditLineApplyActivity.class.getName(), next().getComponent().getClassName());

        // Status 3 shows the not-apply view, and the button goes home with home_tab set to 1.
        mgr = show(3, 0, 0, 1, "");
        assertEquals(View.VISIBLE, mgr.findViewById(R.id.credit_line_not_apply_view).getVisibility());
        tap(button(mgr));
        Intent home = next();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        assertEquals(1, home.getIntExtra("home_tab", -1));

        // Status 4 shows the in-review view and disables the button.
        mgr = show(4, 0, 0, 1, "");
        assertEquals(View.VISIBLE, mgr.findViewById(R.id.credit_line_applying_view).getVisibility());
        assertFalse(button(mgr).isEnabled());

        // Status 1 with a loaning order: the button opens the loan result screen for that order
        // id.
        mgr = show(1, 0, 1, 1, "LO202401010001");
        tap(button(mgr));
        Intent progress = next();
        assertEquals(BorrowMoneyResultActivity.class.getName(), progress.getComponent().getClassName());
        assertEquals("LO202401010001", progress.getStringExtra("loan_order_id_key"));

        // Status 1 with loanNumFlag 0: the toast names the order count, so three orders give the
        // message with 3 in it.
        mgr = show(1, 0, 3, 0, "");
        tap(button(mgr));
        assertTrue(ShadowToast.showedToast("您有3笔借款正在处理中，请等待处理完成后再借款"));
        // One overdue loan blocks borrowing even with loanNumFlag 1, and the overdue count goes
        // into the toast.
        mgr = show(1, 1, 1, 1, "");
        tap(button(mgr));
        assertTrue(ShadowToast.showedToast("您有1笔借款已逾期，请先还款"));
        // Neither refusal started any screen.
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** Opens the screen on the credit info the home tab cached. */
    private CreditLineMgrActivity show(int status, int overdue, int orders, int loanNumFlag, String loaningOrder) {
        // The amounts are fixed and only the state fields change; each call adds another screen to
        // opened.
        CreditInfo info = new CreditInfo();
        info.status = status;
        info.overDueNum = overdue;
        info.orderNum = orders;
        info.loanNumFlag = loanNumFlag;
        info.loaningOrder = loaningOrder;
        info.maxAmount = "20000.00";
        info.creditAmount = "10000.00";
        info.availableAmount = "10000.00";
        MemoryData.getInstance().addCreditInfo(info);
        return open(CreditLineMgrActivity.class, null);
    }

    private static Button button(CreditLineMgrActivity mgr) {
        return mgr.findViewById(R.id.button_apply_next);
    }

    private static Intent next() {
        // Consumes the next started intent and returns null when none was started, which the last
        // assert relies on.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private <T extends android.app.Activity> T open(Class<T> type, Intent intent) {
        // Builds the activity and runs its setup, then records the controller for close().
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }
}
