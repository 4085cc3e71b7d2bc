package com.garlevel.loan.me;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.garlevel.loan.TestServer;
import com.garlevel.loan.credit.v.widget.CreditFragment;
import com.garlevel.loan.main.v.activity.MainActivity;
import com.garlevel.loan.me.v.widget.MeFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import loanserver.LoanServer;

/** The me tab's jobs, run from MeFragment through the real screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {
    private static LoanServer server;

    @BeforeClass
    public static void startServer() {
        server = TestServer.start();
    }

    @Test
    public void messagesAreGroupedAndReadingThemClearsTheHomeDot() {
        TestServer.loginAs("13800138001");
        MainActivity main = openMain(0);
        CreditFragment home = fragment(main, CreditFragment.class);
        View dot = home.getView().findViewById(com.garlevel.loan.credit.R.id.msg_dot_tip);
        TestServer.idleUntil(() -> dot.getVisibility() == View.VISIBLE);

        Activity list = tapInMeTab(main, R.id.me_msg_row);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.me_msg_list_view);
        TestServer.idleUntil(() -> rows.getChildCount() == 1);
        View row = rows.getChildAt(0);
        assertEquals("系统消息", ((TextView) row.findViewById(R.id.me_msg_type)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.msg_dot_tip).getVisibility());

        row.performClick();
        Activity detail = next(list);
        RecyclerView msgs = (RecyclerView) detail.findViewById(R.id.me_msg_list_view);
        TestServer.idleUntil(() -> msgs.getChildCount() == 1);
        assertEquals("注册成功", ((TextView) msgs.getChildAt(0).findViewById(R.id.msg_type)).getText().toString());
        detail.finish();

        ((SmartRefreshLayout) list.findViewById(com.garlevel.loan.base.R.id.smart_refresh_layout)).autoRefresh();
        idleWithClockUntil(() -> rows.getChildAt(0).findViewById(R.id.msg_dot_tip).getVisibility() == View.GONE);

        home.onRefresh(null);
        TestServer.idleUntil(() -> dot.getVisibility() == View.GONE);
    }

    /** Like TestServer.idleUntil, but lets the main looper's clock run (animations, delayed posts). */
    private static void idleWithClockUntil(java.util.function.BooleanSupplier done) {
        TestServer.idleUntil(() -> {
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    private static MainActivity openMain(int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("home_tab", tab);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    private static <F extends Fragment> F fragment(MainActivity main, Class<F> type) {
        for (Fragment f : main.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(f)) {
                return type.cast(f);
            }
        }
        throw new AssertionError("no " + type.getSimpleName());
    }

    /** Taps a row of the me tab and opens the screen it starts. */
    private static Activity tapInMeTab(MainActivity main, int rowId) {
        fragment(main, MeFragment.class).getView().findViewById(rowId).performClick();
        return next(main);
    }

    /** Builds the activity the given one (or the application, for routes) started last. */
    private static Activity next(Activity from) {
        Intent started = shadowOf(from).getNextStartedActivity();
        if (started == null) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("nothing was started", started);
        try {
            Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, started).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
