package com.garlevel.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import com.garlevel.loan.main.v.activity.SplashActivity;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** A crash restarts the app; one that comes again right after that restart ends it as a normal crash. */
@RunWith(RobolectricTestRunner.class)
public class CommonApplicationTest {

    private static final List<Throwable> endedCrashes = new ArrayList<>();

    @BeforeClass
    public static void platformCrashHandler() {
        // the platform's default handler, which ends the process, before the app is created
        Thread.setDefaultUncaughtExceptionHandler((t, e) -> endedCrashes.add(e));
    }

    @Test
    public void aCrashRightAfterACrashRestartIsNotRestartedAgain() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), new IllegalStateException());
        assertEquals(SplashActivity.class.getName(), app.getNextStartedActivity().getComponent().getClassName());

        IllegalStateException again = new IllegalStateException();
        // on a thread of its own: the crash reporter ends the process on a second crash on one thread
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(new Thread("restarted"), again);
        assertNull(app.getNextStartedActivity());
        assertEquals(Collections.singletonList(again), endedCrashes);
    }
}
