/*
 * Covers the bills tab and the repayment records for a user with no loans, the bills tab while
 * logged out, and two screens that are only checked to inflate. Each test opens MainActivity with
 * home_tab set to 1, or builds the screen directly. It then runs the main looper, mostly through
 * TestServer.idleUntil, until the empty or error view shows.
 */
package com.garlevel.loan.bill;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.garlevel.loan.TestServer;
import com.garlevel.loan.bill.v.activity.BillRepayRecordActivity;
import com.garlevel.loan.bill.v.activity.BillRepayVerifyActivity;
import com.garlevel.loan.bill.v.activity.BillWithLoanActivity;
import com.garlevel.loan.main.v.activity.MainActivity;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** The bill screens of a user who has borrowed nothing. */
@RunWith(RobolectricTestRunner.class)
public class BillNoLoanTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Test
    public void billsTabAndRecordsAreEmpty() {
        // A new phone number gives a user with no loans; loginAs stores the token that the bill
        // requests will send.
        TestServer.loginAs("13700137001");
        Intent intent = new Intent().putExtra("home_tab", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Runs the main-thread work queued during setup so the bills tab is in place before its
        // views are looked up.
        shadowOf(Looper.getMainLooper()).idle();
        View loading = main.findViewById(R.id.bill_loading_view);
        // With no bills, the loading view switches to its error layout while the list stays
        // hidden.
        TestServer.idleUntil(() -> loading.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, main.findViewById(R.id.bill_list_view).getVisibility());

        main.findViewById(R.id.bill_title_record).performClick();
        // The click only records the start intent; the records screen is then built from that same
        // intent, so it gets whatever extras the tab put into it.
        Intent opened = shadowOf(main).getNextStartedActivity();
        assertEquals(BillRepayRecordActivity.class.getName(), opened.getComponent().getClassName());
        BillRepayRecordActivity records = Robolectric.buildActivity(BillRepayRecordActivity.class, opened).setup().get();
        // The error layout is looked up on each pass and checked for null, since it may not be
        // found until the answer arrives.
        TestServer.idleUntil(() -> records.findViewById(R.id.error_layout) != null
                && records.findViewById(R.id.error_layout).getVisibility() == View.VISIBLE);
        assertEquals("暂无记录", ((TextView) records.findViewById(R.id.error_text)).getText().toString());
    }

    @Test
    public void loggedOutTheBillsTabShowsItsEmptyViewAfterARefresh() {
        // No user is logged in here; autoRefresh starts a refresh the way a pull would.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("home_tab", 1)).setup().get();
        ((SmartRefreshLayout) main.findViewById(R.id.bill_refresh_layout)).autoRefresh();
        // idleFor moves the main looper's clock forward two seconds, which runs the delayed work
        // the refresh schedules.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        View loading = main.findViewById(R.id.bill_loading_view);
        assertEquals(View.VISIBLE, loading.findViewById(R.id.error_layout).getVisibility());
        assertEquals(View.GONE, loading.findViewById(R.id.loading_layout).getVisibility());
    }

    /**
     * These screens are only inflated; finding one view from each layout shows that setup ran
     * without an exception.
     */
    @Test
    public void deprecatedScreensOpenWithTheirLayouts() {
        assertNotNull(Robolectric.buildActivity(BillRepayVerifyActivity.class).setup().get()
                .findViewById(R.id.verification_code_view));
        assertNotNull(Robolectric.buildActivity(BillWithLoanActivity.class).setup().get()
                .findViewById(R.id.bill_repay_sure));
    }
}
