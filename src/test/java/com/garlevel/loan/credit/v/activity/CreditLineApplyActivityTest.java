/*
 * Drives the credit-line application hub and the screens it starts, keeping every opened
 * controller in a bottom-first list that serves as the back stack. back() removes finished screens
 * from the top and resumes the one they uncover. follow() takes the next started intent and either
 * brings back an open singleTask screen or builds a new one on top. The in-memory store and the
 * static flag BaseApplication.isRealNameInfoChecked are reset before every test because what the
 * hub opens depends on both. The tests cover the full path to a credit line, the order of the
 * profile steps, a face check redone after 31 days, a recreated hub not applying a second time,
 * and the dialog that confirms leaving.
 */
package com.garlevel.loan.credit.v.activity;

import static com.garlevel.loan.credit.CreditSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.garlevel.loan.TestServer;
import com.garlevel.loan.base.BaseApplication;
import com.garlevel.loan.common.view.CommonTitleBar;
import com.garlevel.loan.credit.CreditSteps;
import com.garlevel.loan.credit.R;
import com.garlevel.loan.credit.m.repository.MemoryData;
import com.garlevel.loan.credit.net.response.IDCardInfo;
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
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import loanserver.LoanServer;

/** The credit-line application hub and the screens it leads through. */
@RunWith(RobolectricTestRunner.class)
public class CreditLineApplyActivityTest {
    /**
     * Static so the static readyToApply can bind cards through it.
     */
    private static LoanServer server;
    /**
     * The open screens, bottom first: the last element is the top screen.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();

    @BeforeClass
    public static void startServer() {
        server = TestServer.start();
    }

    @Before
    public void forget() {
        MemoryData.getInstance().clear();
        // Reset because some tests set it to true; while it is false, a real-named user tapping
        // the profile row is sent to RealNameInfoActivity instead of the profile form.
        BaseApplication.isRealNameInfoChecked = false;
    }

    @After
    public void close() {
        // Tears down whatever is still open, including screens that follow() and back() never
        // removed.
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    @Test
    public void aRealNamedUserFillsTheProfileAddsACardAppliesAndGetsACreditLine() {
        // The phone is 1598 followed by seven digits from the clock: nanoTime divided by 1000,
        // modulo 10,000,000 and zero-padded. For example, a remainder of 42 gives 15980000042.
        String phone = String.format("1598%07d", System.nanoTime() / 1000 % 10000000); // a new user each run, reruns too
        TestServer.loginAs(phone);
        IDCardInfo id = CreditSteps.realName();
        // With the flag already true, the profile tap goes straight to the profile form.
        BaseApplication.isRealNameInfoChecked = true;
        // With a zero review delay, the application's answer needs no waiting.
        server.setReviewDelayMillis(0);

        MainActivity main = open(MainActivity.class, null);
        // Both the credit info and the real-name status must be in the store before the home
        // screen's entry is tapped.
        TestServer.idleUntil(() -> MemoryData.getInstance().getCreditInfo() != null && MemoryData.getInstance().isRealName());
        tap(main.findViewById(R.id.credit_go_borrow_money_layout));
        // forget the home screen's answers: the hub then shows its steps only once its own first ones are in, so none is
        // left on the way to overwrite the answers to a later resume
        MemoryData.getInstance().clear();
        // follow() pauses the home screen and builds the hub from the intent it started.
        CreditLineApplyActivity hub = (CreditLineApplyActivity) follow();
        // The profile row appears once the hub's own queries have been answered.
        TestServer.idleUntil(() -> hub.findViewById(R.id.add_personal_profile).getVisibility() == View.VISIBLE);
        tap(hub.findViewById(R.id.add_personal_profile));
        // The next screen is started only after a server round trip, so the start is peeked at
        // until it appears, without consuming it.
        TestServer.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        DynamicBasicProfileActivity profile = (DynamicBasicProfileActivity) follow();
        // The second argument is the emergency contact's phone, which here differs from the user's
        // own, so the server accepts it.
        RealNameJobTest.fillForm(profile, "13911112222");
        tap(profile.findViewById(R.id.button_commit));
        TestServer.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // the form opens the hub again: the open one comes back (onNewIntent), the form closed
        assertEquals(hub, follow());
        // Once the profile is in, the card row appears with the label asking the user to bind a
        // card.
        TestServer.idleUntil(() -> hub.findViewById(R.id.add_bank_card).getVisibility() == View.VISIBLE);
        assertEquals("去绑定", ((TextView) hub.findViewById(R.id.add_bank_card)).getText().toString());

        tap(hub.findViewById(R.id.add_bank_card));
        AddBankCardActivity add = (AddBankCardActivity) follow();
        // The owner's name is masked, with its first character replaced by an asterisk.
        assertEquals("*" + id.name.substring(1), ((TextView) add.findViewById(R.id.card_owner_name)).getText().toString());
        TextView cardNumber = add.findViewById(R.id.card_number);
        // A number the server rejects comes first so its toast can be checked, then a valid one.
        cardNumber.setText("6222021234567890");
        tap(add.findViewById(R.id.button_bank_card_commit));
        TestServer.idleUntil(() -> ShadowToast.showedToast("银行卡号校验失败，请核对"));
        cardNumber.setText("6222021234567894");
        tap(add.findViewById(R.id.button_bank_card_commit));
        // The bank section becoming visible means the lookup finished; the type line then names
        // the bank and a debit card.
        TestServer.idleUntil(() -> add.findViewById(R.id.card_bank_layout).getVisibility() == View.VISIBLE);
        assertEquals("中国工商银行 储蓄卡", ((TextView) add.findViewById(R.id.card_bank_type)).getText().toString());
        tap(add.findViewById(R.id.protocal_layout));
        ((TextView) add.findViewById(R.id.card_phone_number)).setText(phone);
        tap(add.findViewById(R.id.get_verify_code));
        // The test waits until this phone's outbox holds two messages, then types in the latest
        // code.
        TestServer.idleUntil(() -> server.smsOutbox(phone).size() == 2);
        ((TextView) add.findViewById(R.id.card_verify_code)).setText(server.lastSmsCode(phone));
        tap(add.findViewById(R.id.button_next));
        // The form finishing itself is the sign that the card was bound.
        TestServer.idleUntil(add::isFinishing);

        // back() removes the finished form and resumes the hub, whose row then changes to the
        // bound label.
        back();
        TestServer.idleUntil(() -> "已绑定".equals(((TextView) hub.findViewById(R.id.add_bank_card)).getText().toString()));
        tap(hub.findViewById(R.id.button_apply_next));
        TestServer.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        // The result screen is started after the application's round trip.
        CreditLineApplyResultActivity result = (CreditLineApplyResultActivity) follow();
        // one hub took the answer to the one application: no second result screen
        assertEquals(null, shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity());
        // Exactly these three screens remain: the profile form and the card form are gone.
        assertEquals(Arrays.asList(MainActivity.class, CreditLineApplyActivity.class, CreditLineApplyResultActivity.class), screens());
        tap(result.findViewById(R.id.button_back_to_main));

        // The same main instance comes back only if follow() found MainActivity to be singleTask,
        // reused it and closed the hub and result screen above it.
        assertEquals(main, follow());
        TestServer.idleUntil(() -> "去借钱".equals(((TextView) main.findViewById(R.id.credit_state_go_text)).getText().toString()));
        // The granted line is shown with a thousands separator and two decimals.
        assertEquals("3,000.00", ((TextView) main.findViewById(R.id.credit_state_money_text)).getText().toString());
        tap(main.findViewById(R.id.bank_card_layout));
        BankListActivity banks = (BankListActivity) follow();
        TestServer.idleUntil(() -> banks.findViewById(R.id.bank_card_number) != null);
        // The card bound during the application shows up in the bank list with its last four
        // digits.
        assertEquals("**** **** **** 7894", ((TextView) banks.findViewById(R.id.bank_card_number)).getText().toString());
    }

    @Test
    public void theProfileStepStartsWithRealNameThenTheApplicationCheck() {
        TestServer.loginAs("15900000003");
        CreditLineApplyActivity hub = open(CreditLineApplyActivity.class, null);
        TestServer.idleUntil(() -> MemoryData.getInstance().getCreditInfo() != null);
        // Without a profile, the bank card row stays hidden.
        assertEquals(View.GONE, hub.findViewById(R.id.add_bank_card).getVisibility());
        tap(hub.findViewById(R.id.button_apply_next));
        // Applying before the profile is done is refused with the add-profile tip.
        assertTrue(ShadowToast.showedToast(hub.getString(R.string.credit_line_apply_add_profile_tip)));
        tap(hub.findViewById(R.id.add_personal_profile));
        Intent realName = next();
        assertEquals(RealNameActivity.class.getName(), realName.getComponent().getClassName());
        // Without real name, the profile row leads to RealNameActivity with from 0, unlike the
        // bank list's 1.
        assertEquals(0, realName.getIntExtra("from", -1));

        CreditSteps.realName();
        // Pausing and resuming the hub makes it reflect the real-name record created outside it,
        // which the wait confirms.
        opened.get(0).pause().resume();
        TestServer.idleUntil(() -> MemoryData.getInstance().isRealName());
        tap(hub.findViewById(R.id.add_personal_profile));
        TestServer.idleUntil(() -> shadowOf(hub).peekNextStartedActivity() != null);
        // With real name done but the flag still false, the row opens RealNameInfoActivity.
        assertEquals(RealNameInfoActivity.class.getName(), next().getComponent().getClassName());
        BaseApplication.isRealNameInfoChecked = true;
        tap(hub.findViewById(R.id.add_personal_profile));
        TestServer.idleUntil(() -> shadowOf(hub).peekNextStartedActivity() != null);
        // With the flag true, the row opens the profile editor with mode 0; after
        // CreditSteps.profile() the same row gives mode 1.
        assertEquals(0, next().getIntExtra("editor_mode_key", -1));

        CreditSteps.profile();
        opened.get(0).pause().resume();
        TestServer.idleUntil(() -> hub.findViewById(R.id.add_bank_card).getVisibility() == View.VISIBLE);
        tap(hub.findViewById(R.id.button_apply_next));
        // With a profile but no bound card, applying is refused with the bind-card tip.
        assertTrue(ShadowToast.showedToast(hub.getString(R.string.credit_line_apply_bind_bank_card_tip)));
        tap(hub.findViewById(R.id.add_personal_profile));
        Intent edit = next();
        assertEquals(DynamicBasicProfileActivity.class.getName(), edit.getComponent().getClassName());
        assertEquals(1, edit.getIntExtra("editor_mode_key", -1));
    }

    @Test
    public void aFaceCheckOlderThanAMonthIsDoneAgainBeforeTheApplicationGoesIn() {
        IDCardInfo id = readyToApply("15900000004", "6217001234567893");
        // Moves the server's clock 31 days on; the finally block moves it back so later tests on
        // the shared server see the normal clock.
        server.advanceDays(31);
        try {
            CreditLineApplyActivity hub = open(CreditLineApplyActivity.class, null);
            TestServer.idleUntil(() -> MemoryData.getInstance().isBindBankCard());
            tap(hub.findViewById(R.id.button_apply_next));
            TestServer.idleUntil(() -> shadowOf(hub).peekNextStartedActivity() != null);
            Intent face = next();
            assertEquals(FaceRecognizeActivity.class.getName(), face.getComponent().getClassName());
            // The face screen gets from set to 1 and the user's ID number under
            // idcard_number_param.
            assertEquals(1, face.getIntExtra("from", -1));
            assertEquals(id.idcardNumber, face.getStringExtra("idcard_number_param"));

            // the face screen, passed, comes back to the hub with go_apply_key
            CreditSteps.faceCheck(id);
            // faceCheck records a passed check, then the hub's return is imitated: the hub starts
            // itself with go_apply_key, and that intent is taken back off the queue and delivered
            // through newIntent.
            hub.startActivity(new Intent(hub, CreditLineApplyActivity.class).putExtra("go_apply_key", true));
            opened.get(0).newIntent(next());
            TestServer.idleUntil(() -> shadowOf(hub).peekNextStartedActivity() != null);
            // With a fresh face check, the application goes in and the result screen is started.
            assertEquals(CreditLineApplyResultActivity.class.getName(), next().getComponent().getClassName());
        } finally {
            server.advanceDays(-31);
        }
    }

    @Test
    public void aHubOpenedToApplyDoesNotApplyAgainWhenItIsMadeAnew() {
        readyToApply("15900000006", "6222021234567894");
        // Opened with go_apply_key, the hub applies at once and starts the result screen.
        open(CreditLineApplyActivity.class, new Intent(RuntimeEnvironment.getApplication(), CreditLineApplyActivity.class)
                .putExtra("go_apply_key", true));
        TestServer.idleUntil(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        assertEquals(CreditLineApplyResultActivity.class.getName(), next().getComponent().getClassName());

        // turned: made again from its saved state, with the same launching intent
        MemoryData.getInstance().clear();
        // The store is cleared so the recreated hub has to query everything again, with the same
        // launching intent.
        opened.get(0).recreate();
        TestServer.idleUntil(() -> MemoryData.getInstance().getCreditInfo() != null && MemoryData.getInstance().isBindBankCard());
        // A log under the hub's tag that starts with this prefix marks a failed application; none
        // may appear after the recreate.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("CreditLineApplyActivity")) {
            assertFalse(item.msg, item.msg.startsWith("领取失败"));
        }
    }

    @Test
    public void leavingTheHubIsConfirmedInADialog() {
        TestServer.loginAs("15900000005");
        CreditLineApplyActivity hub = open(CreditLineApplyActivity.class, null);
        // A back-key down event; idling the main looper lets the confirm dialog appear.
        hub.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = CreditSteps.dialog(hub);
        tap(dialog.getDialog().findViewById(R.id.button_apply_continue));
        shadowOf(Looper.getMainLooper()).idle();
        // Continue dismisses the dialog and leaves the hub open.
        assertFalse(dialog.isAdded());
        assertFalse(hub.isFinishing());

        // The title bar's back view raises the same dialog, and quit then finishes the hub.
        tap(((CommonTitleBar) hub.findViewById(R.id.title_bar)).getLeftBackView());
        shadowOf(Looper.getMainLooper()).idle();
        tap(CreditSteps.dialog(hub).getDialog().findViewById(R.id.button_apply_quit));
        assertTrue(hub.isFinishing());
    }

    /** A logged-in user, real-named, with a profile and a bound card: ready to apply. */
    private static IDCardInfo readyToApply(String phone, String cardNo) {
        // The steps depend on each other in this order: bindCard takes the name from the real-name
        // record, on a logged-in phone.
        TestServer.loginAs(phone);
        IDCardInfo id = CreditSteps.realName();
        CreditSteps.profile();
        CreditSteps.bindCard(server, id.name, cardNo, phone);
        return id;
    }

    /**
     * Consumes the next started intent and fails if none was started.
     */
    private Intent next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertTrue(intent != null);
        return intent;
    }

    /**
     * Opens the screen the app asked for last as Android would, by its manifest launch mode: a singleTask screen
     * already open comes back with the intent (onNewIntent) and the screens above it close; else the new one goes on
     * top. The top screen is paused first either way.
     */
    private Activity follow() {
        // Finished screens are cleared first so that the pause below hits the real top screen.
        back();
        Intent intent = next();
        try {
            // The launch mode is read from the manifest through the package manager.
            ActivityInfo info = RuntimeEnvironment.getApplication().getPackageManager().getActivityInfo(intent.getComponent(), 0);
            opened.get(opened.size() - 1).pause();
            // The search runs only for a singleTask target and goes from the bottom up, so the
            // lowest matching instance is reused.
            for (int i = 0; info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK && i < opened.size(); i++) {
                if (opened.get(i).get().getClass().getName().equals(info.name)) {
                    // Removing index i+1 over and over closes the screens above the match,
                    // starting with the one just above it; with [Main, Hub, Result] and Main
                    // matched, Hub goes first and then Result.
                    while (opened.size() > i + 1) {
                        opened.remove(i + 1).stop().destroy();
                    }
                    // The reused screen receives the intent first and is then resumed.
                    return opened.get(i).newIntent(intent).resume().get();
                }
            }
            // Any other case builds a new instance on top.
            return open(Class.forName(info.name).asSubclass(Activity.class), intent);
        } catch (PackageManager.NameNotFoundException | ClassNotFoundException e) {
            // An unknown component or class fails the test as an AssertionError with the cause
            // attached.
            throw new AssertionError(e);
        }
    }

    /** Closes the screens that finished on top, as the back stack does, and resumes the one they uncover. */
    private void back() {
        // Records whether anything was removed, so an unchanged top screen is not resumed again.
        boolean uncovered = false;
        // Pops from the top for as long as the top screen is finishing.
        while (!opened.isEmpty() && opened.get(opened.size() - 1).get().isFinishing()) {
            opened.remove(opened.size() - 1).pause().stop().destroy();
            uncovered = true;
        }
        if (uncovered) {
            opened.get(opened.size() - 1).resume();
        }
    }

    /** The open screens, bottom first. */
    private List<Class<?>> screens() {
        // Used to compare the whole stack at once, by class and bottom first.
        List<Class<?>> screens = new ArrayList<>();
        for (ActivityController<?> c : opened) {
            screens.add(c.get().getClass());
        }
        return screens;
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        // Builds the activity and runs its setup, then records the controller so follow(), back()
        // and close() can reach it.
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        return controller.get();
    }
}
