/*
 * Tests login through the real screens against the TestServer: SMS code login, WeChat login that
 * binds a phone, the code countdowns, input checks, offline behaviour and the agreement sheet.
 * Codes and sessions are read back from the server with lastSmsCode, smsOutbox and sessionPhone.
 * The saved token is read from PrefsManager under key_token_value. Started screens are taken from
 * the application's queue with nextStarted, which removes one Intent per call, or polled for with
 * awaitStarted when they follow an asynchronous answer. MemoryData is cleared before each test so
 * no test starts logged in.
 */
package com.garlevel.loan.login.v;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.garlevel.loan.TestServer;
import com.garlevel.loan.base.mvp.v.view.DownloadWebView;
import com.garlevel.loan.credit.m.repository.MemoryData;
import com.garlevel.loan.common.view.VerificationCodeView;
import com.garlevel.loan.login.R;
import com.garlevel.loan.main.v.activity.MainActivity;
import com.garlevel.loan.wxapi.WXEntryActivity;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelmsg.SendAuth;

import java.time.Duration;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import loanserver.LoanServer;
import unnamed.PrefsManager;

/** Phone + SMS code login and WeChat login with phone binding, through the real screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    private static LoanServer server;

    @BeforeClass
    public static void startServer() {
        // Kept in a static field so tests can read sent codes and look up sessions on the same
        // server instance.
        server = TestServer.start();
    }

    @Before
    public void loggedOut() {
        MemoryData.getInstance().clear(); // the session's user data lives in memory, beyond one test's application
    }

    @Test
    public void smsCodeLoginFromTheMainScreen() {
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        TextView state = main.get().findViewById(com.garlevel.loan.me.R.id.me_phone_text);
        assertEquals("未登录", state.getText().toString());
        main.get().findViewById(com.garlevel.loan.me.R.id.me_msg_row).performClick();
        // The me row, tapped while logged out, sends the user to login, and that Intent is reused
        // to build the login screen.
        Intent toLogin = nextStarted();
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        // The main screen is paused and stopped as if login covered it, so it can be brought back
        // with the new Intent later.
        main.pause().stop();

        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class, toLogin).setup();
        type(login.get(), R.id.edit_input_user_phone, "13700137000");
        login.get().findViewById(R.id.button_get_sms_code).performClick();
        // The code request is answered asynchronously, so the test waits until the server has
        // recorded a code for this phone.
        TestServer.idleUntil(() -> server.lastSmsCode("13700137000") != null);
        type(login.get(), R.id.edit_input_sms_code, server.lastSmsCode("13700137000"));
        login.get().findViewById(R.id.login_layout).performClick();

        Intent toMain = awaitStarted();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertEquals(0, toMain.getIntExtra("home_tab", -1));
        // The saved token is looked up on the server, which proves it belongs to the session of
        // the phone that logged in.
        assertEquals("13700137000", server.sessionPhone(PrefsManager.getInstance().getValue("key_token_value", "")));
        login.pause().stop().destroy(); // the singleTask main screen clears the screens above it
        // Delivers the Intent that brings the main screen back and resumes it, so the me tab
        // redraws with the logged-in user.
        main.newIntent(toMain).restart().resume();
        assertNotEquals("未登录", state.getText().toString());
    }

    @Test
    public void aWrongCodeShowsTheServersMessageAndStays() {
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        type(login.get(), R.id.edit_input_user_phone, "13900139001");
        login.get().findViewById(R.id.button_get_sms_code).performClick();
        TestServer.idleUntil(() -> server.lastSmsCode("13900139001") != null);
        // Picks a code that cannot match the real one: "111111" when the real code is "000000",
        // and "000000" otherwise.
        String wrong = server.lastSmsCode("13900139001").equals("000000") ? "111111" : "000000";
        type(login.get(), R.id.edit_input_sms_code, wrong);
        login.get().findViewById(R.id.login_layout).performClick();

        TestServer.idleUntil(() -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(login.get().isFinishing());
        assertNull(nextStarted());
        // No token was saved, so reading it returns the default given here.
        assertEquals("", PrefsManager.getInstance().getValue("key_token_value", ""));
    }

    @Test
    public void wechatNewOpenIdBindsPhoneThenLogsInAtOnce() {
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true); // starting an activity no app has fails, as on a phone
        ActivityController<LoginActivity> login = Robolectric.buildActivity(LoginActivity.class).setup();
        login.get().findViewById(R.id.icon_wx_login).performClick();
        // Without the WeChat app installed, the button shows a toast and starts nothing.
        assertEquals("没有安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(nextStarted());

        // WeChat answers the auth request at the app's WXEntryActivity.
        ActivityController<WXEntryActivity> entry = Robolectric.buildActivity(WXEntryActivity.class, wechatAuthResponse("wx-auth-new")).setup();
        // The entry screen finishes itself once it has passed the answer on.
        assertTrue(entry.get().isFinishing());
        Intent toBind = awaitStarted();
        assertEquals(PhoneBindActivity.class.getName(), toBind.getComponent().getClassName());

        PhoneBindActivity bind = Robolectric.buildActivity(PhoneBindActivity.class, toBind).setup().get();
        type(bind, R.id.edit_input_user_phone, "13600136000");
        bind.findViewById(R.id.button_next).performClick();
        Intent toCode = nextStarted();
        ActivityController<PhoneBindSmsCodeActivity> code = Robolectric.buildActivity(PhoneBindSmsCodeActivity.class, toCode).setup();
        TestServer.idleUntil(() -> server.lastSmsCode("13600136000") != null);
        // Setting text on the code input is enough to send the check; no button is tapped before
        // the main screen starts.
        codeInput(code.get()).setText(server.lastSmsCode("13600136000"));

        Intent toMain = awaitStarted();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertTrue(code.get().isFinishing());
        // The token saved after binding, kept here to compare with the token from the second
        // login.
        String token = PrefsManager.getInstance().getValue("key_token_value", "");
        assertEquals("13600136000", server.sessionPhone(token));
        login.pause().stop().destroy();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
        assertNotEquals("未登录", ((TextView) main.findViewById(com.garlevel.loan.me.R.id.me_phone_text)).getText().toString());

        // Later, logged out, the same WeChat account logs in at once.
        PrefsManager.getInstance().clearLoginInfo();
        MemoryData.getInstance().clear();
        Robolectric.buildActivity(LoginActivity.class).setup();
        Robolectric.buildActivity(WXEntryActivity.class, wechatAuthResponse("wx-auth-new")).setup();
        assertEquals(MainActivity.class.getName(), awaitStarted().getComponent().getClassName());
        String again = PrefsManager.getInstance().getValue("key_token_value", "");
        // A second login with the same auth code creates a new session for the same bound phone,
        // without going through the bind screen again.
        assertNotEquals(token, again);
        assertEquals("13600136000", server.sessionPhone(again));
    }

    @Test
    public void theCodeButtonCountsDownSixtySecondsAndTheBindScreenClosesAfterThem() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView button = login.findViewById(R.id.button_get_sms_code);
        type(login, R.id.edit_input_user_phone, "13500135000");
        button.performClick();
        // The pattern accepts 60 or 59 because a one-second tick may already have passed when the
        // text is checked.
        TestServer.idleUntil(() -> button.getText().toString().matches("(60|59)秒后重新获取"));
        assertFalse(button.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // The phone is changed midway, and the countdown keeps running with the button still
        // disabled.
        type(login, R.id.edit_input_user_phone, "13500135001"); // editing the phone does not cut the wait short
        // After 30 more seconds of looper time the countdown reads 30 or 29, again allowing for a
        // tick that may already have passed.
        assertTrue(button.getText().toString().matches("(30|29)秒后重新获取"));
        assertFalse(button.isEnabled());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        // After the second 30 seconds the label and the enabled state are back to their starting
        // values.
        assertEquals("获取验证码", button.getText().toString());
        assertTrue(button.isEnabled());

        Intent bind = new Intent(RuntimeEnvironment.getApplication(), PhoneBindSmsCodeActivity.class).putExtra("user_phone_key", "13500135002");
        // Opening the bind-code screen starts its own countdown, with no button to tap first.
        PhoneBindSmsCodeActivity code = Robolectric.buildActivity(PhoneBindSmsCodeActivity.class, bind).setup().get();
        TextView retry = code.findViewById(R.id.sms_code_retry_text);
        TestServer.idleUntil(() -> retry.getText().toString().matches("(60|59)秒后重新获取"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(59));
        assertFalse(code.isFinishing());
        // At 59 seconds the screen is still open, and one more second closes it, so the screen
        // closes when the full 60 seconds run out.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(code.isFinishing());
    }

    @Test
    public void invalidPhonesAndEmptyCodesAreRefused() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View getCode = login.findViewById(R.id.button_get_sms_code);
        // The code button stays hidden until a phone number is typed.
        assertEquals(View.GONE, getCode.getVisibility());
        tap(login.findViewById(R.id.login_layout));
        assertToast("请输入手机号码");

        // Ten digits starting with 2 make the button visible, but both buttons refuse the number,
        // and the empty outbox shows that no code request was sent.
        type(login, R.id.edit_input_user_phone, "2380013800");
        assertEquals(View.VISIBLE, getCode.getVisibility());
        tap(login.findViewById(R.id.login_layout));
        assertToast("请输入正确的手机号码");
        tap(getCode);
        assertToast("请输入正确的手机号码");
        assertTrue(server.smsOutbox("2380013800").isEmpty());

        type(login, R.id.edit_input_user_phone, "13400134000");
        tap(login.findViewById(R.id.login_layout));
        // With a valid phone the check moves on to the empty code field.
        assertToast("请输入验证码");

        PhoneBindActivity bind = Robolectric.buildActivity(PhoneBindActivity.class).setup().get();
        View next = bind.findViewById(R.id.button_next);
        tap(next);
        assertToast("请输入正确的手机号码");
        assertNull(nextStarted());
        // Ten digits keep the next button disabled, and tapping it still shows the toast and
        // starts nothing; eleven digits enable it.
        type(bind, R.id.edit_input_user_phone, "1340013400");
        assertFalse(next.isEnabled());
        tap(next);
        assertToast("请输入正确的手机号码");
        assertNull(nextStarted());
        type(bind, R.id.edit_input_user_phone, "13400134000");
        assertTrue(next.isEnabled());
    }

    @Test
    public void aCodeRequestThatFailsOfflineCanBeRepeated() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        View getCode = login.findViewById(R.id.button_get_sms_code);
        type(login, R.id.edit_input_user_phone, "13900139003");
        // Inside the offline block the code request fails, and the button is enabled again so the
        // user can retry.
        TestServer.offline(() -> {
            tap(getCode);
            TestServer.idleUntil(getCode::isEnabled);
        });
        // The failed request put nothing in the outbox, and the next tap outside the offline block
        // sends a code.
        assertTrue(server.smsOutbox("13900139003").isEmpty());
        tap(getCode);
        TestServer.idleUntil(() -> server.lastSmsCode("13900139003") != null);
    }

    @Test
    public void agreementsNoNetworkAndBackToMain() {
        Intent fromLogout = new Intent(RuntimeEnvironment.getApplication(), LoginActivity.class).putExtra("login_from_scene", 1);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, fromLogout).setup().get();
        TextView tip = login.findViewById(R.id.login_protocal_tip);
        // The agreement sentence becomes Spanned only after its links are set, so the test waits
        // for that before reading the spans.
        TestServer.idleUntil(() -> tip.getText() instanceof Spanned);
        assertEquals("注册/登录代表您已同意《用户注册协议》《隐私政策》", tip.getText().toString());
        ClickableSpan[] spans = ((Spanned) tip.getText()).getSpans(0, tip.length(), ClickableSpan.class);
        assertEquals(2, spans.length);
        // The second span opens the privacy-policy sheet, shown as a dialog fragment once the
        // looper has run.
        spans[1].onClick(tip);
        shadowOf(Looper.getMainLooper()).idle();
        View sheet = shownDialog(login).getView();
        assertEquals("请仔细阅读以下协议《隐私政策》", ((TextView) sheet.findViewById(R.id.protocal_title)).getText().toString());
        android.webkit.WebView page = ((DownloadWebView) sheet.findViewById(R.id.common_web_view)).getWebView();
        TestServer.idleUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        // The agreement page is loaded from a local file and not from the network.
        assertTrue(shadowOf(page).getLastLoadedUrl().startsWith("file://"));
        sheet.findViewById(R.id.protocal_close).performClick();

        // Back from a login opened with login_from_scene 1 starts the main screen on its first
        // tab.
        login.onBackPressed();
        Intent toMain = nextStarted();
        assertEquals(MainActivity.class.getName(), toMain.getComponent().getClassName());
        assertEquals(0, toMain.getIntExtra("home_tab", -1));

        TestServer.offline(() -> {
            LoginActivity offline = Robolectric.buildActivity(LoginActivity.class).setup().get();
            // Offline, the login screen shows the network dialog as soon as it opens.
            View dialog = shownDialog(offline).getView();
            assertEquals("网络异常，请检查网络设置", ((TextView) dialog.findViewById(R.id.text1)).getText().toString());
            dialog.findViewById(R.id.button_ok).performClick();
            // The dialog's OK button opens the wireless settings through startActivityForResult.
            assertEquals(Settings.ACTION_WIRELESS_SETTINGS, shadowOf(offline).getNextStartedActivityForResult().intent.getAction());
        });
    }

    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /** A user's taps come at least a second apart (the click guard drops faster ones). */
    private static void tap(View view) {
        // One second of looper time passes before each tap, so the click guard does not drop taps
        // that follow each other in a test.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
    }

    private static void assertToast(String text) {
        // Idles first so a toast posted to the main looper has been shown before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(text, ShadowToast.getTextOfLatestToast());
    }

    private static EditText codeInput(PhoneBindSmsCodeActivity screen) {
        VerificationCodeView view = screen.findViewById(R.id.verification_code_view);
        // The EditText is taken as the view's second child, so this depends on
        // VerificationCodeView's child order.
        return (EditText) view.getChildAt(1);
    }

    private static DialogFragment shownDialog(LoginActivity screen) {
        // Returns the first DialogFragment in the fragment list without idling first, so callers
        // idle the looper when the dialog is shown through a pending transaction.
        for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment) {
                return (DialogFragment) f;
            }
        }
        throw new AssertionError("no dialog shown");
    }

    private static Intent nextStarted() {
        // Removes and returns the oldest Intent started through the application, or null when none
        // is queued.
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static Intent awaitStarted() {
        Intent[] started = new Intent[1];
        // The assignment inside the condition keeps the first non-null Intent, whatever screen it
        // is for; callers check the class themselves.
        TestServer.idleUntil(() -> (started[0] = nextStarted()) != null);
        return started[0];
    }

    /** What WeChat delivers to WXEntryActivity after an auth request: the SDK's Resp bundle over its message channel. */
    private static Intent wechatAuthResponse(String code) {
        SendAuth.Resp resp = new SendAuth.Resp();
        resp.errCode = SendAuth.Resp.ErrCode.ERR_OK;
        resp.code = code;
        resp.state = "demoapp";
        Bundle bundle = new Bundle();
        // Puts the SDK's response fields into the bundle the same way the SDK does.
        resp.toBundle(bundle);
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = RuntimeEnvironment.getApplication().getPackageName();
        args.content = "weixin://sendresp";
        args.bundle = bundle;
        // Sending to the app's own package records a started activity under Robolectric, and that
        // recorded Intent becomes the one WXEntryActivity is built with.
        MMessageActV2.send(RuntimeEnvironment.getApplication(), args);
        // Adds the wx_token_key extra to the recorded Intent before it is returned for building
        // WXEntryActivity.
        return nextStarted().putExtra("wx_token_key", "com.tencent.mm.openapi.token");
    }
}
