/*
 * Keeps its own activity stack, a list of ActivityControllers with the bottom one first. launch,
 * follow and open push onto it and replay the lifecycle the system would run, and reap trims
 * finished activities from it. Each step in run taps a view found by resource name and then runs
 * the main looper with idle, later, settle or TestServer.idleUntil, so that posted work and
 * network answers land before the next step. follow has to be called after any step that may start
 * an activity, because Robolectric only records the started intent.
 */
package com.garlevel.loan;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import loanserver.LoanServer;

/**
 * The start command (README, "Start the app"): starts the server stand-in on a free localhost port and runs the app
 * under Robolectric, on a phone-sized screen, from the manifest's launcher activity, as a new user's first run goes:
 * the splash, the consent screen with its agreements (the prompt, one contract; tick, go on, grant the permissions),
 * the main screen and its three tabs, a login with the SMS code, the bill tab; then a second start.
 * Prints each activity that opens and saves a PNG of each screen under target/screens/.
 * Not named *Test: the test suite skips it; run it with -Dtest=AppLauncher.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h720dp-xhdpi")
public class AppLauncher {
    /**
     * Relative, so it resolves against the working directory of the test run; run empties it first
     * so numbering starts at 01.
     */
    private static final File SCREENS = new File("target/screens");
    /**
     * Taken when the class loads; log prints seconds since then.
     */
    private static final long T0 = System.nanoTime();
    private static LoanServer server;
    /**
     * Bottom activity at index 0, top at the end; holds only activities of the app's own package.
     */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private Application app;
    private int shot;

    @BeforeClass
    public static void startServer() {
        // Static, because JUnit makes a fresh AppLauncher for the test while the one server lasts
        // for the whole class.
        server = TestServer.start();
        server.setVerbose(true);
        log("server stand-in at " + server.baseUrl());
    }

    @Test
    public void run() throws Exception {
        app = RuntimeEnvironment.getApplication();
        log("application " + app.getClass().getName());
        app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override public void onActivityCreated(Activity a, Bundle b) {
                log("activity opened: " + a.getClass().getName());
            }
            @Override public void onActivityStarted(Activity a) { }
            @Override public void onActivityResumed(Activity a) { }
            @Override public void onActivityPaused(Activity a) { }
            @Override public void onActivityStopped(Activity a) { }
            @Override public void onActivitySaveInstanceState(Activity a, Bundle b) { }
            @Override public void onActivityDestroyed(Activity a) {
                log("activity closed: " + a.getClass().getName());
            }
        });
        SCREENS.mkdirs();
        for (File old : SCREENS.listFiles()) {
            old.delete();
        }

        // First start: the launcher activity, then whatever it opens.
        launch();
        // Cast to FragmentActivity because topDialog and save read its support fragment manager.
        FragmentActivity consent = (FragmentActivity) follow();
        // Waits for the agreement text to contain a 《 mark before the first screenshot.
        TestServer.idleUntil(() -> text(consent, "protocal_text").contains("《"));
        save(consent, "consent");

        // "Go on" without ticking: the agreement prompt, its contract titles as links.
        later();
        consent.findViewById(id(consent, "button_next")).performClick();
        idle();
        Dialog prompt = topDialog(consent);
        save(consent, "consent-prompt");
        TextView promptText = prompt.findViewById(id(consent, "text2"));
        // Collects the clickable spans across the whole prompt text; links[0], the first one, is
        // tapped below, which throws if the prompt has none.
        ClickableSpan[] links = ((Spanned) promptText.getText()).getSpans(0, promptText.length(), ClickableSpan.class);
        log("agreement links: " + links.length);
        links[0].onClick(promptText);
        idle();
        // topDialog returns the last dialog fragment that has a dialog, so this waits until the
        // contract dialog has come up above the prompt.
        TestServer.idleUntil(() -> !topDialog(consent).equals(prompt));
        android.webkit.WebView page = ((com.garlevel.loan.base.mvp.v.view.DownloadWebView)
                topDialog(consent).findViewById(id(consent, "common_web_view"))).getWebView();
        TestServer.idleUntil(() -> String.valueOf(shadowOf(page).getLastLoadedUrl()).startsWith("file://"));
        log("contract page loaded: " + shadowOf(page).getLastLoadedUrl() + " (a WebView draws no page under Robolectric)");
        save(consent, "consent-contract");
        topDialog(consent).findViewById(id(consent, "protocal_close")).performClick();
        idle();
        prompt.findViewById(id(consent, "button_cancel")).performClick();
        idle();

        // Tick the consent box, go on, and grant what the system asks for.
        consent.findViewById(id(consent, "protocal_layout")).performClick();
        later();
        consent.findViewById(id(consent, "button_next")).performClick();
        idle();
        // Read from the consent activity's shadow; the app must have asked for permissions here,
        // or the next line throws NullPointerException.
        ShadowActivity.PermissionsRequest asked = shadowOf(consent).getLastRequestedPermission();
        log("permissions asked: " + String.join(", ", asked.requestedPermissions));
        follow();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        // A new int array is all zeros and PERMISSION_GRANTED is 0, so with three permissions
        // asked the results are {0, 0, 0}: every one is granted.
        consent.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions,
                new int[asked.requestedPermissions.length]);
        idle();
        FragmentActivity main = (FragmentActivity) follow();
        showTabs(main, "main");

        // The bill tab needs a login: from the "me" tab the user opens the login screen and logs in with the SMS code.
        main.findViewById(id(main, "me_login_layout")).performClick();
        idle();
        Activity login = follow();
        save(login, "login");
        String phone = "13800138000";
        ((TextView) login.findViewById(id(login, "edit_input_user_phone"))).setText(phone);
        login.findViewById(id(login, "button_get_sms_code")).performClick();
        // The test server records the code it sent for each phone; polling waits for that record,
        // and the next line types it in.
        TestServer.idleUntil(() -> server.lastSmsCode(phone) != null);
        ((TextView) login.findViewById(id(login, "edit_input_sms_code"))).setText(server.lastSmsCode(phone));
        later();
        login.findViewById(id(login, "login_layout")).performClick();
        // Done once the login screen finishes itself or asks for another activity, whichever comes
        // first.
        TestServer.idleUntil(() -> login.isFinishing() || shadowOf(app).peekNextStartedActivity() != null);
        follow();
        showTab(main, 1, "main-bill-logged-in");

        // The user leaves the app; a second start goes straight to the main screen.
        for (ActivityController<? extends Activity> c : stack) {
            c.get().finish();
        }
        // Reaping after every activity has finished empties the stack; the Application object and
        // what the app stored stay in this process for the second launch.
        reap();
        log("second start");
        launch();
        save(follow(), "second-start");
        log("screens saved in " + SCREENS.getAbsolutePath());
    }

    private void showTabs(FragmentActivity main, String name) throws Exception {
        // Indices follow the tab strip: 0 credit, 1 bill, 2 me.
        String[] names = {"credit", "bill", "me"};
        for (int i = 0; i < names.length; i++) {
            showTab(main, i, name + "-" + names[i]);
        }
    }

    private void showTab(FragmentActivity main, int tab, String name) throws Exception {
        ViewGroup tabs = main.findViewById(id(main, "main_tab_layout"));
        android.support.v4.view.ViewPager pager = main.findViewById(id(main, "main_view_pager"));
        // Tapped only when the pager is elsewhere, so an already shown tab is just saved.
        if (pager.getCurrentItem() != tab) {
            log("tap tab " + tab);
            tabs.getChildAt(tab).performClick();
        }
        settle();
        // A tab may open another activity; the screenshot takes whichever activity ends on top.
        Activity top = follow();
        if (ShadowToast.getLatestToast() != null) {
            log("toast: " + ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
        }
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>"; the lookup
        // gives null if the pager's adapter tags them otherwise.
        Fragment shown = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
        log("tab " + pager.getCurrentItem() + " shows " + (shown == null ? null : shown.getClass().getName()));
        // If the pager moved off the tapped tab, the name says where it went: tapping bill and
        // landing on 0 saves "main-bill-back-on-tab-0".
        save(top, pager.getCurrentItem() == tab ? name : name + "-back-on-tab-" + pager.getCurrentItem());
    }

    // ---- the system's part: the launcher, the activity stack and its lifecycle ----

    private Activity launch() {
        // Restricted to the app's package so only its own launcher activity matches.
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        // The first match is taken; a manifest with no launcher activity makes get(0) throw.
        String name = found.get(0).activityInfo.name;
        log("launcher activity: " + name);
        return open(main.setClassName(app, name));
    }

    /** Opens, in order, every activity the app has asked for since the last call; returns the top one. */
    private Activity follow() {
        Intent started;
        // Each call removes the intent it returns, so the loop opens the intents in the order they
        // were started.
        while ((started = shadowOf(app).getNextStartedActivity()) != null) {
            // Implicit intents and other packages' components are logged and not opened.
            if (started.getComponent() != null && app.getPackageName().equals(started.getComponent().getPackageName())) {
                open(started);
            } else {
                log("system screen asked for: " + started);
            }
        }
        return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
    }

    @SuppressWarnings("unchecked")
    private Activity open(Intent intent) {
        try {
            ActivityInfo info = app.getPackageManager().getActivityInfo(intent.getComponent(), 0);
            // Reuses a singleTask activity as the system does: with Main then Login on the stack,
            // opening Main again finishes Login, reaps it and hands Main the new intent instead of
            // making a second Main.
            if (info.launchMode == ActivityInfo.LAUNCH_SINGLE_TASK) {
                for (int i = 0; i < stack.size(); i++) {
                    ActivityController<? extends Activity> c = stack.get(i);
                    if (c.get().getClass().getName().equals(info.name)) {
                        for (ActivityController<? extends Activity> above : stack.subList(i + 1, stack.size())) {
                            above.get().finish();
                        }
                        reap();
                        log("new intent for: " + info.name);
                        c.newIntent(intent);
                        idle();
                        return c.get();
                    }
                }
            }
            // The activity below is paused before the new one is set up and stopped only after it,
            // the platform's order for a forward transition.
            ActivityController<? extends Activity> below = stack.isEmpty() ? null : stack.get(stack.size() - 1);
            if (below != null) {
                below.pause();
            }
            ActivityController<? extends Activity> c =
                    Robolectric.buildActivity((Class<? extends Activity>) Class.forName(info.name), intent).setup();
            stack.add(c);
            // An activity that finished during the new one's setup is left for reap to close
            // instead of being stopped.
            if (below != null && !below.get().isFinishing()) {
                below.stop();
            }
            if (c.get().isFinishing()) {
                log(info.name + " finished as it started: the system never shows its window (no screen to save)");
            }
            idle();
            reap();
            return c.get();
        } catch (ClassNotFoundException | PackageManager.NameNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Destroys the activities that have finished, as the system does. */
    private void reap() {
        for (ActivityController<? extends Activity> c : new ArrayList<>(stack)) {
            if (c.get().isFinishing()) {
                stack.remove(c);
                c.close();
            }
        }
        idle();
    }

    private static void log(String line) {
        // For example, 3.25 s after class load prints "[start    3.3s] " followed by the line; the
        // width of 6 right-aligns the seconds.
        System.out.println(String.format("[start %6.1fs] %s", (System.nanoTime() - T0) / 1e9, line));
    }

    private static int id(Activity a, String name) {
        // Returns 0 for an unknown name, and findViewById(0) then gives null.
        return a.getResources().getIdentifier(name, "id", a.getPackageName());
    }

    private static String text(Activity a, String name) {
        return String.valueOf(((TextView) a.findViewById(id(a, name))).getText());
    }

    private static Dialog topDialog(FragmentActivity a) {
        // Walks the fragments in the manager's order and keeps the last dialog fragment that has a
        // dialog, even one not yet showing.
        Dialog top = null;
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                top = ((DialogFragment) f).getDialog();
            }
        }
        if (top == null) {
            throw new AssertionError("no dialog is showing");
        }
        return top;
    }

    private static void idle() {
        // Runs only the tasks due now on the paused main looper; the clock does not move.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A user's pause between taps (the app ignores repeated taps on a view within a second). */
    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** Lets network answers arrive and the screen settle. */
    private static void settle() throws InterruptedException {
        // Fifty rounds of idle plus a 20 ms sleep give about one real second for background
        // network threads to post their answers, then later moves the clock on two seconds.
        for (int i = 0; i < 50; i++) {
            idle();
            Thread.sleep(20);
        }
        later();
    }

    /** Draws the activity's window and, over it, any dialog window, and saves it as a PNG. */
    private void save(Activity a, String name) throws IOException {
        View decor = a.getWindow().getDecorView();
        // At least 1x1, since createBitmap rejects a zero size when the window has not been laid
        // out; at w360dp-h720dp-xhdpi the screen is 720x1440 pixels.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.WHITE);
        decor.draw(canvas);
        if (a instanceof FragmentActivity) {
            for (Fragment f : ((FragmentActivity) a).getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null
                        && ((DialogFragment) f).getDialog().isShowing()) {
                    drawDialog(canvas, ((DialogFragment) f).getDialog(), bitmap.getWidth(), bitmap.getHeight());
                }
            }
        }
        // The counter is incremented first, so files sort in shot order: the third save, named
        // consent, writes 03-consent.png.
        File file = new File(SCREENS, String.format("%02d-%s.png", ++shot, name));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        log("screen saved: " + file.getPath() + " (" + a.getClass().getSimpleName() + ")");
    }

    private static void drawDialog(Canvas canvas, Dialog dialog, int width, int height) {
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        if ((lp.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
            // A dimAmount of 0.6 gives alpha 153, black over the whole activity.
            canvas.drawColor(Color.argb((int) (lp.dimAmount * 255), 0, 0, 0));
        }
        View decor = dialog.getWindow().getDecorView();
        // Centred horizontally; the vertical gravity picks bottom, top or centre. A 600-pixel-high
        // dialog on a 1440-pixel screen with no vertical gravity sits at top 420.
        int left = (width - decor.getWidth()) / 2;
        int gravity = lp.gravity & Gravity.VERTICAL_GRAVITY_MASK;
        int top = gravity == Gravity.BOTTOM ? height - decor.getHeight()
                : gravity == Gravity.TOP ? 0 : (height - decor.getHeight()) / 2;
        canvas.save();
        canvas.translate(left, top);
        decor.draw(canvas);
        canvas.restore();
    }
}
