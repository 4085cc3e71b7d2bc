/*
 * Checks which state CreditStateCard shows after updateState, running several CreditInfo values
 * through one card instance in turn, so each call has to undo what the previous state set. show
 * changes only the status, overdue count, open-order count and loanNumFlag, and keeps the amounts
 * fixed at 20000.00 maximum and 6000.00 available. text and visibility read the card's views after
 * each call.
 */
package com.garlevel.loan.credit.v.view;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.garlevel.loan.credit.R;
import com.garlevel.loan.credit.net.response.CreditInfo;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Which state the home card shows for which CreditInfo. */
@RunWith(RobolectricTestRunner.class)
public class CreditStateCardTest {
    /**
     * One card is built on the application context and reused by every step of the test method;
     * JUnit makes a fresh instance, and so a fresh card, for each test method.
     */
    private final CreditStateCard card = new CreditStateCard(RuntimeEnvironment.getApplication());

    @Test
    public void eachCreditInfoShowsItsState() {
        // not applied (0) and status 2 both offer the application with the line's maximum
        for (int status : new int[]{0, 2}) {
            show(status, 0, 0, 1);
            assertEquals("立即申请", text(R.id.credit_state_go_text));
            assertEquals("最高可借(元)", text(R.id.credit_borrow_tip));
            // The maximum string "20000.00" is shown with a thousands separator and two decimals,
            // as "20,000.00".
            assertEquals("20,000.00", text(R.id.credit_state_money_text));
            assertEquals(View.VISIBLE, visibility(R.id.credit_state_normal_tip_layout));
        }

        show(3, 0, 0, 1);
        assertEquals(View.VISIBLE, visibility(R.id.credit_reject_text));
        assertEquals(View.GONE, visibility(R.id.credit_go_borrow_money_layout));
        assertEquals("您的综合评分暂未达到要求", text(R.id.credit_state_warning_text));

        show(4, 0, 0, 1);
        assertEquals("审核中", text(R.id.credit_state_go_text));
        // In the review state the borrow button stays visible but is disabled, so a tap does
        // nothing.
        assertEquals(false, card.findViewById(R.id.credit_go_borrow_money_layout).isEnabled());
        assertEquals("额度审核中，请耐心等待审核结果", text(R.id.credit_state_warning_text));

        // approved: an overdue order closes the line, even with the order limit reached
        show(1, 1, 3, 0);
        // An overdue count of 1 wins over the three open orders, so the overdue warning is shown
        // and not the open-orders one.
        assertEquals(View.GONE, visibility(R.id.credit_go_borrow_money_layout));
        assertEquals(View.GONE, visibility(R.id.credit_reject_text));
        assertEquals("您有逾期借款，额度已冻结，请尽快还款", text(R.id.credit_state_warning_text));

        // approved, no more loans allowed while orders are open: in debt
        show(1, 0, 3, 0);
        assertEquals(View.GONE, visibility(R.id.credit_go_borrow_money_layout));
        // The warning puts the open-order count of 3 into its sentence.
        assertEquals("您有3笔借款正在处理中，请等待处理完成后再借款", text(R.id.credit_state_warning_text));
        assertEquals("可借额度(元)", text(R.id.credit_borrow_tip));
        // Once approved, the card shows the available amount "6000.00" formatted as "6,000.00" in
        // place of the maximum.
        assertEquals("6,000.00", text(R.id.credit_state_money_text));

        // approved with room for another loan: borrow
        show(1, 0, 2, 1);
        assertEquals("去借钱", text(R.id.credit_state_go_text));
        assertEquals(true, card.findViewById(R.id.credit_go_borrow_money_layout).isEnabled());
        assertEquals(View.VISIBLE, visibility(R.id.state_right_img));
        // With a loan still allowed, the whole warning layout is hidden rather than left empty.
        assertEquals(View.GONE, visibility(R.id.credit_state_warning_layout));
        assertEquals("6,000.00", text(R.id.credit_state_money_text));
    }

    private void show(int status, int overdue, int orders, int loanNumFlag) {
        CreditInfo info = new CreditInfo();
        info.status = status;
        info.overDueNum = overdue;
        info.orderNum = orders;
        info.loanNumFlag = loanNumFlag;
        // The amounts are strings, formatted by the card at display time.
        info.maxAmount = "20000.00";
        info.availableAmount = "6000.00";
        card.updateState(info);
    }

    private String text(int id) {
        return ((TextView) card.findViewById(id)).getText().toString();
    }

    private int visibility(int id) {
        return card.findViewById(id).getVisibility();
    }
}
