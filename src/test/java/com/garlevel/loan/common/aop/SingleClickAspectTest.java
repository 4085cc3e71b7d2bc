/*
 * Checks that two quick taps on a button guarded against double clicks start the target screen
 * once, and that a tap after the clock has moved on starts it again. It covers a settings row and
 * the bank list's support-bank button. Both tests share assertTapsOpen, which taps twice, runs the
 * main looper, expects exactly one started intent for the given class, then advances the system
 * clock 1000 ms and expects a third tap to start the class again. The server is started once for
 * the whole class.
 */
package com.garlevel.loan.common.aop;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.garlevel.loan.TestServer;
import com.garlevel.loan.credit.v.activity.BankListActivity;
import com.garlevel.loan.credit.v.activity.BankSupportActivity;
import com.garlevel.loan.me.v.activity.MeFeedbackActivity;
import com.garlevel.loan.me.v.activity.MeSettingActivity;

import java.time.Duration;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowSystemClock;

/** @SingleClick handlers ignore a second tap within the interval: woven by ajc, and BankListActivity's hand-woven path. */
@RunWith(RobolectricTestRunner.class)
public class SingleClickAspectTest {

    @BeforeClass
    public static void startServer() {
        // Runs once, before any screen in this class is built.
        TestServer.start();
    }

    @Test
    public void wovenHandlerRunsOncePerInterval() {
        Activity settings = Robolectric.buildActivity(MeSettingActivity.class).setup().get();
        assertTapsOpen(settings, settings.findViewById(com.garlevel.loan.me.R.id.me_feedback), MeFeedbackActivity.class);
    }

    @Test
    public void handWovenBankListClickRunsOncePerInterval() {
        // The user is logged in before the bank list is built, so the screen is created for that
        // user.
        TestServer.loginAs("13600136001");
        Activity bankList = Robolectric.buildActivity(BankListActivity.class).setup().get();
        // Runs queued main-looper work so any screen the bank list starts by itself is recorded
        // before the drain below.
        shadowOf(Looper.getMainLooper()).idle();
        // Each getNextStartedActivity call removes one recorded intent, so the loop ends only when
        // none are left.
        while (shadowOf(bankList).getNextStartedActivity() != null) {
            // only the taps below count
        }
        assertTapsOpen(bankList, bankList.findViewById(com.garlevel.loan.credit.R.id.show_support_bank), BankSupportActivity.class);
    }

    private static void assertTapsOpen(Activity activity, View button, Class<?> opened) {
        // No clock time passes between these two taps, so the second falls inside the guard's
        // interval.
        button.performClick();
        button.performClick();
        // Posted click work runs only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        Intent first = shadowOf(activity).getNextStartedActivity();
        assertEquals(opened.getName(), first.getComponent().getClassName());
        // Null here means the second tap started nothing.
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Only the system clock moves, not the looper, so the guard measures 1000 ms since the
        // first tap.
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        button.performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(opened.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
