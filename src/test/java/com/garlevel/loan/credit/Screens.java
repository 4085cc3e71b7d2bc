package com.garlevel.loan.credit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlevel.loan.TestServer;
import com.garlevel.loan.common.view.dialog.CommonDialogFragment;
import com.garlevel.loan.credit.v.activity.BorrowMoneyActivity;
import com.garlevel.loan.main.v.activity.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** What a user does on the credit screens: open what a tap started, pick in list dialogs, read rows. */
final class Screens {
    /** Every screen a test opened, closed after it: screens left open would still take their presenters' events. */
    private static final List<ActivityController<?>> OPENED = new ArrayList<>();

    private Screens() {
    }

    static <T extends Activity> ActivityController<T> build(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        OPENED.add(controller);
        return controller;
    }

    static void closeAll() {
        for (ActivityController<?> controller : OPENED) {
            // A dialog still open goes first, as a user would close it: a DialogFragment whose screen is
            // destroyed under it can no longer be dismissed by the next screen's DialogUtils.dismissDialog().
            if (controller.get() instanceof android.support.v4.app.FragmentActivity) {
                for (android.support.v4.app.Fragment f : ((android.support.v4.app.FragmentActivity) controller.get())
                        .getSupportFragmentManager().getFragments()) {
                    if (f instanceof android.support.v4.app.DialogFragment) {
                        ((android.support.v4.app.DialogFragment) f).dismissAllowingStateLoss();
                    }
                }
            }
            controller.pause().stop().destroy();
        }
        OPENED.clear();
    }

    /** The home tab, once it shows the user's available quota. */
    static ActivityController<MainActivity> home(String quota) {
        ActivityController<MainActivity> main = build(MainActivity.class, null);
        TextView money = main.get().findViewById(R.id.credit_state_money_text);
        TestServer.idleUntil(() -> quota.equals(money.getText().toString()));
        return main;
    }

    /** The borrow screen opened from the home card, once the user's card is filled in. */
    static BorrowMoneyActivity borrowScreen(MainActivity main) {
        main.findViewById(R.id.credit_go_borrow_money_layout).performClick();
        BorrowMoneyActivity borrow = open(main, BorrowMoneyActivity.class).get();
        TextView card = borrow.findViewById(R.id.bank_text);
        TestServer.idleUntil(() -> card.getText().toString().endsWith("(7894)"));
        return borrow;
    }

    /** The activity the given one started, created and resumed. */
    static <T extends Activity> ActivityController<T> open(Activity from, Class<T> type) {
        TestServer.idleUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
        Intent next = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), next.getComponent().getClassName());
        ActivityController<T> opened = build(type, next);
        idle();
        return opened;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps a view, then lets the per-view double-click guard's second pass. */
    static void tap(View view) {
        view.performClick();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        idle();
    }

    /** Taps the row at the position in the open list dialog. */
    static void pick(FragmentActivity activity, int position) {
        tap(row(laidOut(dialog(activity).findViewById(R.id.list_content)), position));
    }

    static View dialog(FragmentActivity activity) {
        idle();
        for (Fragment f : activity.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommonDialogFragment && f.getView() != null) {
                return f.getView();
            }
        }
        throw new AssertionError("no dialog open");
    }

    static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(100000, View.MeasureSpec.AT_MOST));
        list.layout(0, 0, 1080, list.getMeasuredHeight());
        return list;
    }

    static View row(RecyclerView list, int position) {
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Each row's texts of these views, joined by spaces. */
    static List<String> texts(ViewGroup rows, int... ids) {
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < rows.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                row.append(row.length() > 0 ? " " : "").append(text(rows.getChildAt(i), id));
            }
            texts.add(row.toString());
        }
        return texts;
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Clicks the visible text view showing exactly this text (title-bar buttons have no id). */
    static void clickText(Activity activity, String text) {
        View found = find(activity.getWindow().getDecorView(), text);
        assertNotNull("no \"" + text + "\" on screen", found);
        tap(found);
    }

    private static View find(View view, String text) {
        if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
