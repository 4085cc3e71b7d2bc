/*
 * Drives the borrow flow through the app's real activities against a LoanServer started once for
 * the class. A credited user picks a card, a period and a purpose, confirms the preview, and
 * reaches the result or the failure screen. Another test checks how the amount field is validated.
 * Screens builds and records each activity and waits on the main looper through
 * TestServer.idleUntil, and close() destroys every recorded screen after each test. Each test
 * credits its own phone number, so loans and quota from one test do not show up in another on the
 * shared server.
 */
package com.garlevel.loan.credit;

import static com.garlevel.loan.credit.Screens.clickText;
import static com.garlevel.loan.credit.Screens.dialog;
import static com.garlevel.loan.credit.Screens.laidOut;
import static com.garlevel.loan.credit.Screens.open;
import static com.garlevel.loan.credit.Screens.pick;
import static com.garlevel.loan.credit.Screens.tap;
import static com.garlevel.loan.credit.Screens.text;
import static com.garlevel.loan.credit.Screens.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.garlevel.loan.CreditFixture;
import com.garlevel.loan.TestServer;
import com.garlevel.loan.credit.m.CreditModule;
import com.garlevel.loan.credit.net.response.LoanInfo;
import com.garlevel.loan.credit.v.activity.AddBankCardActivity;
import com.garlevel.loan.credit.v.activity.BorrowMoneyActivity;
import com.garlevel.loan.credit.v.activity.BorrowMoneyFailResultActivity;
import com.garlevel.loan.credit.v.activity.BorrowMoneyPreviewActivity;
import com.garlevel.loan.credit.v.activity.BorrowMoneyResultActivity;
import com.garlevel.loan.credit.v.activity.FaceRecognizeActivity;
import com.garlevel.loan.main.v.activity.MainActivity;
import com.garlevel.loan.network.retrofit.exception.RxException;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import loanserver.LoanServer;

/** Choosing, confirming and following a loan through the real screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class BorrowMoneyTest {
    /**
     * Shared by all tests; state stays apart only because each test uses a different user.
     */
    private static LoanServer server;

    @BeforeClass
    public static void start() {
        server = TestServer.start();
    }

    @After
    public void close() {
        // Runs after failing tests too; the list of opened screens is static and would otherwise
        // grow across tests.
        Screens.closeAll();
    }

    @Test
    public void aCreditedUserBorrowsFromTheHomeTabAndTheQuotaDrops() {
        CreditFixture.creditUser(server, "13611110001");
        // Blocks until the home card reads the full 10,000.00 quota, so the borrow button works
        // from loaded data.
        ActivityController<MainActivity> main = Screens.home("10,000.00");
        BorrowMoneyActivity borrow = Screens.borrowScreen(main.get());
        // The card picker lists the bound card, then an add-card entry.
        tap(borrow.findViewById(R.id.bank_card_select_layout));
        assertEquals(list("中国工商银行 (7894)", "添加银行卡"), texts(laidOut(dialog(borrow).findViewById(R.id.list_content)), R.id.list_text));
        // Position 1 is the add-card row; open() below fails unless that tap starts
        // AddBankCardActivity.
        pick(borrow, 1);
        // The add-card screen is only opened; the loan goes on with the card already bound.
        open(borrow, AddBankCardActivity.class);
        // Period position 1 is the six-period choice, as the result screen's 6期 later confirms.
        ActivityController<BorrowMoneyPreviewActivity> preview = fillAndConfirm(borrow, "3000", 1);

        tap(preview.get().findViewById(R.id.check_repay_detail));
        // Keeps each plan row as "date amount" so it can be compared with the server's recorded
        // repayments.
        List<String> plan = texts(laidOut(dialog(preview.get()).findViewById(R.id.list_content)), R.id.repay_date, R.id.repay_money);
        // Closes the plan dialog so the checkbox and the next button below get the taps.
        tap(dialog(preview.get()).findViewById(R.id.list_button_layout));
        // Ticks the agreement box before the next button is tapped.
        tap(preview.get().findViewById(R.id.preview_checkbox_layout));
        tap(preview.get().findViewById(R.id.button_next));

        BorrowMoneyResultActivity result = open(preview.get(), BorrowMoneyResultActivity.class).get();
        RecyclerView progress = result.findViewById(R.id.apply_progress);
        // The progress list fills in asynchronously; reading rows earlier would find none.
        TestServer.idleUntil(() -> progress.getAdapter().getItemCount() > 0);
        assertEquals("3,000.00", text(result, R.id.receive_money));
        assertEquals("6期", text(result, R.id.refund_period));
        List<String> steps = texts(laidOut(progress), R.id.borrow_apply, R.id.borrow_state);
        assertEquals(list("提交借款 已完成", "提现审核 进行中"), steps.subList(0, 2));
        // The third step is checked by title only; its state is left unasserted.
        assertEquals("放款", text(progress.getChildAt(2), R.id.borrow_apply));

        TestServer.Answer<LoanInfo, RxException> recorded = new TestServer.Answer<>();
        // Loads the order the result screen was opened for, using the order id from its intent.
        new CreditModule().queryLoanOrderByOrderId(result.getIntent().getStringExtra("loan_order_id_key"), "1", recorded);
        List<String> kept = new ArrayList<>();
        for (LoanInfo.RepaymentInfo r : recorded.await().value.repayments) {
            // Formats like the plan dialog, e.g. a repaymentAmount of 1234.5 becomes "¥1,234.50"
            // with grouping and two decimals.
            kept.add(r.dueTime + " ¥" + String.format("%,.2f", r.repaymentAmount));
        }
        // The plan shown on the preview must match what the server stored, row for row and in
        // order.
        assertEquals(kept, plan);

        clickText(result, "完成");
        // The "完成" button starts the home screen through the application, so the intent is read
        // there.
        Intent home = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), home.getComponent().getClassName());
        // Delivers the intent to the existing home controller instead of building a second
        // MainActivity.
        main.newIntent(home);
        ((SmartRefreshLayout) main.get().findViewById(R.id.refreshLayout)).autoRefresh();
        // Gives the refresh's posted work two seconds of looper time before polling.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        TextView quota = main.get().findViewById(R.id.credit_state_money_text);
        // 10,000.00 minus the 3,000.00 loan leaves 7,000.00.
        TestServer.idleUntil(() -> "7,000.00".equals(quota.getText().toString()));
    }

    @Test
    public void aDueFaceCheckGoesThroughFaceRecognitionAndBackToTheLoan() {
        CreditFixture.creditUser(server, "13611110002");
        BorrowMoneyActivity borrow = Screens.borrowScreen(Screens.home("10,000.00").get());
        ActivityController<BorrowMoneyPreviewActivity> preview = fillAndConfirm(borrow, "2000", 0);
        // Moving the server's clock 31 days before confirming makes the next step the face check,
        // not the result.
        server.advanceDays(31);
        tap(preview.get().findViewById(R.id.preview_checkbox_layout));
        tap(preview.get().findViewById(R.id.button_next));

        FaceRecognizeActivity face = open(preview.get(), FaceRecognizeActivity.class).get();
        // The face screen must be opened with a from extra of 2.
        assertEquals(2, face.getIntent().getIntExtra("from", 0));
        // Camera permission is granted before the start tap, since the face screen uses the
        // camera.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        tap(face.findViewById(R.id.button_start));
        // Face recognition finishes asynchronously; the wait ends once it starts the next screen.
        TestServer.idleUntil(() -> shadowOf(face).peekNextStartedActivity() != null);
        Intent back = shadowOf(face).getNextStartedActivity();
        assertEquals(BorrowMoneyPreviewActivity.class.getName(), back.getComponent().getClassName());
        // Returns the intent to the existing preview, which then goes on to the result screen.
        preview.newIntent(back);

        BorrowMoneyResultActivity result = open(preview.get(), BorrowMoneyResultActivity.class).get();
        TestServer.idleUntil(() -> "2,000.00".equals(text(result, R.id.receive_money)));
    }

    @Test
    public void aLoanTheServerRefusesOpensTheFailResult() {
        CreditFixture.creditUser(server, "13611110003");
        ActivityController<MainActivity> main = Screens.home("10,000.00");
        CreditFixture.borrow("3000", 3);   // from another device: the home tab still shows 10,000.00
        // The screen still allows 8,000 against 10,000, but the server now has 10,000 − 3,000 =
        // 7,000, so it refuses the loan.
        ActivityController<BorrowMoneyPreviewActivity> preview = fillAndConfirm(Screens.borrowScreen(main.get()), "8000", 0);
        tap(preview.get().findViewById(R.id.preview_checkbox_layout));
        tap(preview.get().findViewById(R.id.button_next));

        BorrowMoneyFailResultActivity fail = open(preview.get(), BorrowMoneyFailResultActivity.class).get();
        // The refusal message carries the server's current quota, not the 10,000 the screen
        // showed.
        assertEquals("借款金额超出可用额度7000.00元", text(fail, R.id.result_msg));
        clickText(fail, "回到首页");
        assertEquals(MainActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void amountsBelowTheMinimumOffTheStepOrAboveTheQuotaAreRefused() {
        CreditFixture.creditUser(server, "13611110004");
        BorrowMoneyActivity borrow = Screens.borrowScreen(Screens.home("10,000.00").get());
        EditText amount = borrow.findViewById(R.id.money_text);
        TextView restrict = borrow.findViewById(R.id.borrow_restrict);
        // The hint shows the quota once loaded; the checks below need the limits it brings.
        TestServer.idleUntil(() -> "最高可借10,000.00元".equals(String.valueOf(amount.getHint())));

        // 300 is below the 500.00 minimum, so the hint line turns red.
        amount.setText("300");
        assertEquals("单笔借款金额不能低于500.00元", restrict.getText().toString());
        assertEquals(Color.parseColor("#ffea5656"), restrict.getCurrentTextColor());
        // 3000 is in range and a multiple of 100, so the line shows the allowed range.
        amount.setText("3000");
        assertEquals("单笔借款500.00元起，最高10,000.00元", restrict.getText().toString());
        // 3050 leaves 50 over a multiple of 100, so the step message shows.
        amount.setText("3050");
        assertEquals("借款金额须为100.00的整数倍", restrict.getText().toString());
        // With an amount off the step, the next tap only shows a toast and starts no screen.
        tap(borrow.findViewById(R.id.button_next));
        assertEquals("请输入借款金额", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(borrow).getNextStartedActivity());

        // 12000 is over the 10,000 quota; the hint line goes back to grey and only the next tap
        // refuses it.
        amount.setText("12000");
        assertEquals(Color.parseColor("#ff999999"), restrict.getCurrentTextColor());
        tap(borrow.findViewById(R.id.button_next));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("最高可借10000"));
        assertNull(shadowOf(borrow).getNextStartedActivity());
    }

    /** Types the amount, picks the period at the position and the first purpose, goes on to the preview and waits for its plan and agreements. */
    private static ActivityController<BorrowMoneyPreviewActivity> fillAndConfirm(BorrowMoneyActivity borrow, String amount, int period) {
        ((EditText) borrow.findViewById(R.id.money_text)).setText(amount);
        // The period list opens as a dialog; pick() taps the row at the given position.
        tap(borrow.findViewById(R.id.borrow_period_layout));
        pick(borrow, period);
        tap(borrow.findViewById(R.id.borrow_use_layout));
        pick(borrow, 0);
        // Position 0 of the purpose list must read 日常消费.
        assertEquals("日常消费", text(borrow, R.id.use_text));
        tap(borrow.findViewById(R.id.button_next));

        ActivityController<BorrowMoneyPreviewActivity> preview = open(borrow, BorrowMoneyPreviewActivity.class);
        // The tests tap check_repay_detail right after this, so it must be enabled before they go
        // on.
        TestServer.idleUntil(() -> preview.get().findViewById(R.id.check_repay_detail).isEnabled()
                && text(preview.get(), R.id.protocal_text).contains("《借款协议》"));
        return preview;
    }

    /**
     * Builds a mutable list; assertEquals on lists compares elements in order, so it matches what
     * texts() returns.
     */
    private static List<String> list(String... items) {
        List<String> list = new ArrayList<>();
        for (String item : items) {
            list.add(item);
        }
        return list;
    }
}
