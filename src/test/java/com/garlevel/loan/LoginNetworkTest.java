/*
 * Runs an SMS login through the app's LoginModule and then authenticated MeModule requests against
 * the shared server started in startServer. The first test asks for a code, reads back the code
 * the server recorded for the phone, logs in, and stores the token in PrefsManager. It then shows
 * that a request carrying that token succeeds and one carrying an unknown token is refused with
 * code 9555. The second test sends a code that cannot match and expects the server's own refusal
 * text. Each module call reports through a TestServer.Answer, whose await runs the main looper
 * until the answer arrives.
 */
package com.garlevel.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import com.garlevel.loan.base.common.model.MsgCount;
import com.garlevel.loan.login.m.LoginModule;
import com.garlevel.loan.login.m.data.LoginInfo;
import com.garlevel.loan.me.m.MeModule;
import com.garlevel.loan.network.retrofit.exception.RxException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import loanserver.LoanServer;
import unnamed.PrefsManager;

/** The app's own network stack (Retrofit, token and encryption interceptors, LoginModule) against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class LoginNetworkTest {
    private static final String PHONE = "13800138000";
    private static LoanServer server;

    @BeforeClass
    public static void startServer() {
        // TestServer.start also sets the system properties that point the app's network stack at
        // this server, so it has to run before any module builds a request.
        server = TestServer.start();
    }

    @Test
    public void smsCodeLogsInAndTheServerAcceptsTheToken() {
        LoginModule login = new LoginModule();
        TestServer.Answer<Object, RxException> sent = new TestServer.Answer<>();
        login.getSmsCode(PHONE, 1, sent);
        assertNull(sent.await().error);

        TestServer.Answer<LoginInfo, RxException> in = new TestServer.Answer<>();
        // The code is read from the server's record of what it sent to this phone, so the login
        // does not depend on guessing it.
        login.login(PHONE, "", server.lastSmsCode(PHONE), 0, in);
        assertNull(in.await().error);
        assertNotNull(in.value.token);

        // The MeModule request carries whatever token is stored under this key, so storing the
        // issued token here is what makes the next call authenticated.
        PrefsManager.getInstance().setString("key_token_value", in.value.token);
        TestServer.Answer<MsgCount, RxException> unread = new TestServer.Answer<>();
        new MeModule().getUnreadCount(unread);
        assertNull(unread.await().error);
        assertNotNull(unread.value);

        // Overwriting the stored token makes the next request carry a token the server never
        // issued.
        PrefsManager.getInstance().setString("key_token_value", "no-such-token");
        TestServer.Answer<MsgCount, RxException> refused = new TestServer.Answer<>();
        new MeModule().getUnreadCount(refused);
        assertEquals(9555, refused.await().error.getCode());
    }

    @Test
    public void aWrongCodeIsRefusedWithTheServersMessage() {
        LoginModule login = new LoginModule();
        TestServer.Answer<Object, RxException> sent = new TestServer.Answer<>();
        login.getSmsCode("13900139000", 1, sent);
        sent.await();
        // Picks a code that is sure to differ from the real one: if the server sent "000000" the
        // test sends "111111", and otherwise it sends "000000".
        String wrong = server.lastSmsCode("13900139000").equals("000000") ? "111111" : "000000";

        TestServer.Answer<LoginInfo, RxException> in = new TestServer.Answer<>();
        login.login("13900139000", "", wrong, 0, in);
        assertNull(in.await().value);
        // The error message must equal the server's text, so the module passes the server's
        // message through unchanged.
        assertEquals("验证码错误", in.error.getMessage());
    }
}
