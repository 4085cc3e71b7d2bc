/*
 * Checks the bank-card list screen and the screens it starts, building each activity with
 * Robolectric and recording its controller in opened so teardown can close them all. A test
 * prepares server state through TestServer and CreditSteps, opens the list, taps its entries and
 * asserts on the intent the application started next, building that intent into the following
 * screen when its content matters. The three tests cover a user with a bound card, a logged-in
 * user without real name, and a guest who never logged in.
 */
package com.garlevel.loan.credit.v.activity;

import static com.garlevel.loan.credit.CreditSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garlevel.loan.TestServer;
import com.garlevel.loan.credit.CreditSteps;
import com.garlevel.loan.credit.R;
import com.garlevel.loan.credit.m.repository.MemoryData;

import org.junit.After;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import loanserver.LoanServer;

/** The bank list, its card detail, the supported banks, and adding a card from it. */
@RunWith(RobolectricTestRunner.class)
public class BankListActivityTest {
    /**
     * Static because the class-level setup stores it and bindCard needs the instance.
     */
    private static LoanServer server;
    /**
     * Every controller that open() builds, in order; close() tears each one down.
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
    public void theListShowsTheBoundCardItsDetailAndTheSupportedBanks() {
        String phone = "15900000011";
        TestServer.loginAs(phone);
        // The card is bound on the server before the list opens, so the list's first load can
        // already return it.
        CreditSteps.bindCard(server, CreditSteps.realName().name, "6222021234567894", phone);

        BankListActivity list = open(BankListActivity.class, null);
        // The card number view is waited for until it exists in the list.
        TestServer.idleUntil(() -> list.findViewById(R.id.bank_card_number) != null);
        // Only the last four digits are shown, with the rest masked in groups of four.
        assertEquals("**** **** **** 7894", text(list, R.id.bank_card_number));
        assertEquals("中国工商银行", text(list, R.id.bank_card_name));
        assertEquals("借记卡", text(list, R.id.bank_card_type));
        assertEquals(View.GONE, list.findViewById(R.id.bank_list_empty).getVisibility());

        tap(list.findViewById(R.id.bank_card_shadow_layout));
        // next() checks the started screen's class before the detail screen is built from that
        // intent.
        BankCardDetailActivity detail = open(BankCardDetailActivity.class, next(BankCardDetailActivity.class));
        assertEquals("中国工商银行", text(detail, R.id.bank_card_name));
        assertEquals("**** **** **** 7894", text(detail, R.id.bank_card_number));
        assertEquals("¥50000.00", text(detail, R.id.single_quota));
        assertEquals("¥100000.00", text(detail, R.id.daily_quota));

        tap(list.findViewById(R.id.show_support_bank));
        BankSupportActivity support = open(BankSupportActivity.class, next(BankSupportActivity.class));
        RecyclerView banks = support.findViewById(R.id.bank_support_view);
        // The supported banks come from the server: six of them, laid out in a two-column grid.
        TestServer.idleUntil(() -> banks.getAdapter().getItemCount() == 6);
        assertEquals(2, ((GridLayoutManager) banks.getLayoutManager()).getSpanCount());

        // With real name done, tapping add starts the add-card form directly, with no dialog in
        // between; next() checks only its class.
        tap(list.findViewById(R.id.bank_add_layout));
        next(AddBankCardActivity.class);
    }

    @Test
    public void withoutRealNameAddingACardAsksForItFirst() {
        TestServer.loginAs("15900000012");
        BankListActivity list = open(BankListActivity.class, null);
        // The store holding this phone shows the login data has arrived; with no bound card the
        // empty view is visible.
        TestServer.idleUntil(() -> "15900000012".equals(MemoryData.getInstance().getUserPhone()));
        assertEquals(View.VISIBLE, list.findViewById(R.id.bank_list_empty).getVisibility());

        tap(list.findViewById(R.id.bank_add_layout));
        // Without real name, the add tap shows a dialog, and confirming it starts RealNameActivity
        // with from set to 1; -1 is the default if the extra is missing.
        tap(CreditSteps.dialog(list).getDialog().findViewById(R.id.button_ok));
        assertEquals(1, next(RealNameActivity.class).getIntExtra("from", -1));
    }

    @Test
    public void aGuestGetsTheEmptyListNotAnEndlessLoadingView() {
        // No loginAs call is made, so the list opens as a guest. It must already show the empty
        // view, with the loading view hidden, without any wait.
        BankListActivity list = open(BankListActivity.class, null);
        assertFalse(list.findViewById(R.id.loading_layout).isShown());
        assertEquals(View.VISIBLE, list.findViewById(R.id.bank_list_empty).getVisibility());
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /**
     * Consumes the next started intent and fails if it targets a different class than expected.
     */
    private static Intent next(Class<?> expected) {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(expected.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Builds the activity and runs its setup, then records the controller so close() destroys it.
     */
    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }
}
