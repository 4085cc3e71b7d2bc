/*
 * Drives the start-up flow screen by screen. Each intent a screen starts is captured and used to
 * build the next activity, and permission results are fed back by hand. The first-start flag in
 * PrefsManager decides the route: the later-start test sets it to false and grants the three
 * permissions before the splash is built. A third test calls the default uncaught exception
 * handler directly and checks that it starts SplashActivity in a new task.
 */
package com.garlevel.loan.main.v.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import com.garlevel.loan.TestServer;
import com.garlevel.loan.main.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import unnamed.PrefsManager;

/** The two ways a start goes: a first start through the consent screen, a later start straight to the main screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Test
    public void firstStartShowsTheAgreementsAsksThePermissionsThenOpensMain() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // getNextStartedActivity removes the intent it returns, so each start can be read only
        // once.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(PermissionActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // Building the consent screen from the captured intent keeps any extras the splash put on
        // it.
        PermissionActivity consent = Robolectric.buildActivity(PermissionActivity.class, next).setup().get();
        TextView agreements = consent.findViewById(R.id.protocal_text);
        TestServer.idleUntil(() -> agreements.getText().toString().contains("》《"));
        // The consent row is ticked first. PermissionActivityTest shows that with the box unticked
        // no permission is requested.
        consent.findViewById(R.id.protocal_layout).performClick();
        consent.findViewById(R.id.button_next).performClick();
        ShadowActivity.PermissionsRequest asked = shadowOf(consent).getLastRequestedPermission();
        // This request code is passed back unchanged below, so the screen matches the result to
        // its own request.
        assertEquals(12002, asked.requestCode);
        // requestPermissions also records a started activity with this action. Reading it here
        // clears it, so the next read sees the main screen.
        assertEquals("android.content.pm.action.REQUEST_PERMISSIONS", shadowOf(consent).getNextStartedActivity().getAction());

        shadowOf(consent.getApplication()).grantPermissions(asked.requestedPermissions);
        // new int[n] is all zeros, and zero is PERMISSION_GRANTED, so every requested permission
        // is reported as granted.
        consent.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        assertEquals(MainActivity.class.getName(), shadowOf(consent).getNextStartedActivity().getComponent().getClassName());
        // The read defaults to true, so this passes only if the flow stored false.
        assertFalse(PrefsManager.getInstance().getBoolean("key_is_first_start_app", true));
    }

    @Test
    public void laterStartGoesStraightToMain() {
        // Marks the app as already started and grants the three permissions, leaving the splash
        // nothing to ask.
        PrefsManager.getInstance().setBoolean("key_is_first_start_app", false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.READ_PHONE_STATE);

        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aCrashRestartsTheAppAtTheSplash() {
        Application app = RuntimeEnvironment.getApplication();
        // Calls the installed handler directly rather than throwing, so the test thread keeps
        // running.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException());
        Intent restart = shadowOf(app).getNextStartedActivity();
        assertEquals(SplashActivity.class.getName(), restart.getComponent().getClassName());
        // A start from an application context needs FLAG_ACTIVITY_NEW_TASK, which is checked here
        // by masking the flags.
        assertTrue((restart.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
