/*
 * Drives the add-card form under Robolectric against a test server started once for the class.
 * Each test logs a phone in, creates its real-name record, opens the bank list, taps its add entry
 * and builds the add-card screen from the intent the list started. Both controllers are kept in
 * fields so teardown can close them, and the in-memory store is cleared before each test so cached
 * login or card data from an earlier test does not carry over. One test checks how the number
 * field formats input, gates the commit button and reacts to the server's answers. The other opens
 * the agreement and reads the page its web view loaded.
 */
package com.garlevel.loan.credit.v.activity;

import static com.garlevel.loan.credit.CreditSteps.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.garlevel.loan.TestServer;
import com.garlevel.loan.credit.CreditSteps;
import com.garlevel.loan.credit.R;
import com.garlevel.loan.credit.m.repository.MemoryData;
import com.garlevel.loan.credit.net.response.IDCardInfo;
import com.garlevel.loan.credit.v.view.BankCardNumEditText;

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

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** The card form's number checks and its agreement. */
@RunWith(RobolectricTestRunner.class)
public class AddBankCardActivityTest {
    /**
     * Both controllers are set only by openFromTheBankList and close() dereferences both, so every
     * test must call that helper before it ends.
     */
    private ActivityController<BankListActivity> list;
    private ActivityController<AddBankCardActivity> add;
    /**
     * The real-name record the helper created, kept so the agreement test can compare the page
     * with its name and ID number.
     */
    private IDCardInfo identity;

    /**
     * Started once for the whole class, so both tests share one server.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    /**
     * Runs before each test so the singleton store starts empty whatever an earlier test cached.
     */
    @Before
    public void forget() {
        MemoryData.getInstance().clear();
    }

    /**
     * The form is destroyed before the list, the reverse of the order in which they were opened.
     */
    @After
    public void close() {
        add.pause().stop().destroy();
        list.pause().stop().destroy();
    }

    @Test
    public void cardNumberChecks() {
        AddBankCardActivity form = openFromTheBankList("15900000021");
        BankCardNumEditText number = form.findViewById(R.id.card_number);
        View commit = form.findViewById(R.id.button_bank_card_commit);

        // Eight digits are too few for the commit button to turn on.
        number.setText("62220212");
        assertFalse(commit.isEnabled());
        // At sixteen digits the field shows groups of four separated by spaces, getBankCardID
        // returns the bare digits, and commit becomes enabled.
        number.setText("6222021234567894");
        assertEquals("6222 0212 3456 7894", number.getText().toString());
        assertEquals("6222021234567894", number.getBankCardID());
        assertTrue(commit.isEnabled());

        // refused by the server with its message; the form stays closed
        String[][] refused = {{"6222021234567890", "银行卡号校验失败，请核对"}, {"6011000000000004", "暂不支持该银行卡"},
                {"622202123", "请输入正确的银行卡号"}};
        // Each pair is a number and the toast the server answers it with. The bank section staying
        // GONE after each answer shows the form never moved on to its second part.
        for (String[] card : refused) {
            number.setText(card[0]);
            tap(commit);
            // The wait's condition is the toast expected for this number, card[1].
            TestServer.idleUntil(() -> ShadowToast.showedToast(card[1]));
            assertEquals(View.GONE, form.findViewById(R.id.card_bank_layout).getVisibility());
        }

        // a credit card is found, then refused when it is to be signed
        number.setText("4367421234567896");
        tap(commit);
        // The bank section turning VISIBLE marks the end of the lookup; the type line then holds
        // the bank name and the card kind.
        TestServer.idleUntil(() -> form.findViewById(R.id.card_bank_layout).getVisibility() == View.VISIBLE);
        assertEquals("中国建设银行 信用卡", ((TextView) form.findViewById(R.id.card_bank_type)).getText().toString());
        // The agreement row is tapped before the code is requested, the same order used when a
        // debit card is bound.
        tap(form.findViewById(R.id.protocal_layout));
        ((TextView) form.findViewById(R.id.card_phone_number)).setText("15900000021");
        // The credit card is refused only at the code request, and afterwards the phone field is
        // emptied, which the next assert checks.
        tap(form.findViewById(R.id.get_verify_code));
        TestServer.idleUntil(() -> ShadowToast.showedToast("暂不支持信用卡，请使用储蓄卡"));
        assertEquals("", ((TextView) form.findViewById(R.id.card_phone_number)).getText().toString());

        // shortening the number closes the found card again
        number.setText("43674212");
        assertEquals(View.GONE, form.findViewById(R.id.card_bank_layout).getVisibility());
        assertFalse(commit.isEnabled());
    }

    @Test
    public void theCardAgreementIsFilledWithTheUsersDetails() {
        AddBankCardActivity form = openFromTheBankList("15900000022");
        TextView agreement = form.findViewById(R.id.protocal_text);
        // The wait lets the agreement text arrive before the fields are filled, so the clickable
        // span exists when it is looked up.
        TestServer.idleUntil(() -> agreement.getText().toString().equals("同意《委托扣款授权书》"));
        ((TextView) form.findViewById(R.id.card_number)).setText("6222021234567894");
        ((TextView) form.findViewById(R.id.card_phone_number)).setText("15900000022");

        ((Spanned) agreement.getText()).getSpans(0, agreement.length(), ClickableSpan.class)[0].onClick(agreement);
        // Clicking the first clickable span of the agreement opens a dialog whose web view shows
        // the agreement page.
        View sheet = CreditSteps.dialog(form).getDialog().findViewById(R.id.common_web_view);
        WebView web = sheet.findViewById(R.id.webview);
        // The URL is polled until the web view has loaded one.
        TestServer.idleUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        String page = read(shadowOf(web).getLastLoadedUrl());
        // The name appears masked, its first character replaced by an asterisk and the rest kept;
        // passing page as the message prints the whole page when this fails.
        assertTrue(page, page.contains("授权人：*" + identity.name.substring(1)));
        // The ID number, the reserved phone and the card number must appear in full.
        assertTrue(page, page.contains(identity.idcardNumber));
        assertTrue(page, page.contains("15900000022"));
        assertTrue(page, page.contains("6222021234567894"));
    }

    /**
     * Logs the phone in and creates its real-name record, then waits until the store reports
     * real-name status before tapping add, because without it the add entry asks for real name
     * first. The intent the tap started is then used to build a new add-card controller.
     */
    private AddBankCardActivity openFromTheBankList(String phone) {
        TestServer.loginAs(phone);
        identity = CreditSteps.realName();
        list = Robolectric.buildActivity(BankListActivity.class).setup();
        TestServer.idleUntil(() -> MemoryData.getInstance().isRealName());
        tap(list.get().findViewById(R.id.bank_add_layout));
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        add = Robolectric.buildActivity(AddBankCardActivity.class, intent).setup();
        return add.get();
    }

    private static String read(String fileUrl) {
        try {
            return new String(Files.readAllBytes(new File(fileUrl.substring("file://".length())).toPath()), StandardCharsets.UTF_8);
        } catch (java.io.IOException e) {
            throw new AssertionError(e);
        }
    }
}
