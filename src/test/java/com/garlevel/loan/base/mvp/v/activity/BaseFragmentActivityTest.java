/*
 * Opens the loan record screen with a stored user and a token the server does not recognise, then
 * checks how the app reacts when the server refuses it. The stored login must be cleared, the
 * screen must finish, and the login screen must be the next activity started. The server is
 * started first so that the screen's request reaches it.
 */
package com.garlevel.loan.base.mvp.v.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;

import com.garlevel.loan.TestServer;
import com.garlevel.loan.base.common.utils.LoginUtils;
import com.garlevel.loan.credit.v.activity.LoanRecordActivity;
import com.garlevel.loan.login.v.LoginActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.PrefsManager;

/** A screen whose request the server refuses with 9555 (login expired). */
@RunWith(RobolectricTestRunner.class)
public class BaseFragmentActivityTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Test
    public void anExpiredLoginIsClearedAndTheLoginRouteOpens() {
        Application app = RuntimeEnvironment.getApplication();
        // Setting both keys makes LoginUtils report a logged-in user before the screen loads. The
        // wait below ends only once the refusal has cleared this login state.
        PrefsManager.getInstance().setString("key_user_userLogin", "13600136000");
        PrefsManager.getInstance().setString("key_token_value", "expired-token");

        LoanRecordActivity screen = Robolectric.buildActivity(LoanRecordActivity.class).setup().get();
        TestServer.idleUntil(() -> !LoginUtils.isUserLogin());

        assertEquals("", PrefsManager.getInstance().getValue("key_user_userLogin", ""));
        assertTrue(screen.isFinishing());
        // The start is recorded on the application rather than on the screen, so it is read
        // through the application's shadow.
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }
}
