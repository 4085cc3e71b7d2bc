/*
 * Most tests log in through TestServer, open MainActivity on a tab and tap rows of MeFragment.
 * next() builds each screen that gets started, and the test then checks views, toasts, dialogs and
 * what the server recorded. Waits go through TestServer.idleUntil with a condition;
 * idleWithClockUntil also moves the main looper's clock forward. The server handle is static, so
 * tests can set the latest version or read the feedback stored for a number. The download tests
 * compare saved files byte for byte with what the server serves, and one feeds
 * RetrofitManager.download a body that breaks partway.
 */
package com.garlevel.loan.me;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.garlevel.loan.TestServer;
import com.garlevel.loan.base.GlobalField;
import com.garlevel.loan.base.common.model.MsgCount;
import com.garlevel.loan.base.common.utils.LoginUtils;
import com.garlevel.loan.base.mvp.v.view.DownloadWebView;
import com.garlevel.loan.credit.v.activity.RealNameActivity;
import com.garlevel.loan.login.v.LoginActivity;
import com.garlevel.loan.me.m.MeModule;
import com.garlevel.loan.me.v.activity.MeAboutActivity;
import com.garlevel.loan.me.v.activity.MeFeedbackActivity;
import com.garlevel.loan.me.v.activity.MeRealnameActivity;
import com.garlevel.loan.network.retrofit.exception.RxException;
import com.garlevel.loan.credit.v.widget.CreditFragment;
import com.garlevel.loan.main.v.activity.MainActivity;
import com.garlevel.loan.me.v.widget.MeFragment;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.SequenceInputStream;
import java.net.SocketException;
import java.net.URL;
import java.util.Collections;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import io.reactivex.Observable;
import io.reactivex.observers.TestObserver;
import loanserver.LoanServer;
import okhttp3.MediaType;
import okhttp3.ResponseBody;
import okio.Okio;
import unnamed.DownloadTask;
import unnamed.PrefsManager;
import unnamed.ProgressCallback;
import unnamed.RetrofitManager;

/** The me tab's jobs, run from MeFragment through the real screens against the server stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MeJobsTest {
    /**
     * Set once in startServer and shared by every test in the class.
     */
    private static LoanServer server;

    @BeforeClass
    public static void startServer() {
        server = TestServer.start();
    }

    @Test
    public void messagesAreGroupedAndReadingThemClearsTheHomeDot() {
        // Each logged-in test uses its own number, so this list and the server's stored feedback
        // hold only that test's data.
        TestServer.loginAs("13311000001");
        MainActivity main = openMain(0);
        CreditFragment home = fragment(main, CreditFragment.class);
        // The dot belongs to the credit module's layout, so its id comes from that module's R
        // class.
        View dot = home.getView().findViewById(com.garlevel.loan.credit.R.id.msg_dot_tip);
        TestServer.idleUntil(() -> dot.getVisibility() == View.VISIBLE);

        Activity list = tapInMeTab(main, R.id.me_msg_row);
        RecyclerView rows = (RecyclerView) list.findViewById(R.id.me_msg_list_view);
        // Messages are grouped, so this user's messages are expected to show as exactly one row.
        TestServer.idleUntil(() -> rows.getChildCount() == 1);
        View row = rows.getChildAt(0);
        assertEquals("系统消息", ((TextView) row.findViewById(R.id.me_msg_type)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.msg_dot_tip).getVisibility());

        row.performClick();
        // The row starts the detail screen, which next() builds from the recorded intent.
        Activity detail = next(list);
        RecyclerView msgs = (RecyclerView) detail.findViewById(R.id.me_msg_list_view);
        TestServer.idleUntil(() -> msgs.getChildCount() == 1);
        assertEquals("注册成功", ((TextView) msgs.getChildAt(0).findViewById(R.id.msg_type)).getText().toString());
        detail.finish();

        ((SmartRefreshLayout) list.findViewById(com.garlevel.loan.base.R.id.smart_refresh_layout)).autoRefresh();
        // The refresh layout works through animations and delayed posts, so this wait moves the
        // clock forward until the row's dot is gone.
        idleWithClockUntil(() -> rows.getChildAt(0).findViewById(R.id.msg_dot_tip).getVisibility() == View.GONE);

        // Calls the home tab's refresh directly, with a null argument, so that it fetches the
        // unread state again.
        home.onRefresh(null);
        TestServer.idleUntil(() -> dot.getVisibility() == View.GONE);
    }

    @Test
    public void feedbackIsCutAt300CharactersAndSent() {
        TestServer.loginAs("13311000002");
        Activity feedback = tapInMeTab(openMain(2), R.id.me_feedback_row);
        EditText text = (EditText) feedback.findViewById(R.id.me_feedback_content);
        StringBuilder typed = new StringBuilder();
        // Appending the four-character chunk while the length is below 301 stops at 304 characters
        // (75 chunks give 300, one more gives 304), past the 300 limit.
        while (typed.length() < 301) {
            typed.append("还款提醒");
        }
        text.setText(typed);
        // The counter shows that the field kept only 300 of the 304 characters.
        assertEquals("300/300", ((TextView) feedback.findViewById(R.id.me_feedback_count)).getText().toString());

        feedback.findViewById(R.id.button_feedback_commit).performClick();
        DialogFragment done = dialog((FragmentActivity) feedback);
        // The server stored exactly one entry for this number, the first 300 typed characters.
        assertEquals(Collections.singletonList(typed.substring(0, 300)), server.feedback("13311000002"));
        assertEquals("提交成功", ((TextView) done.getDialog().findViewById(com.garlevel.loan.base.R.id.text1)).getText().toString());
        // Confirming the success dialog is what finishes the feedback screen.
        done.getDialog().findViewById(com.garlevel.loan.base.R.id.button_ok).performClick();
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void anEmptyFeedbackIsRefusedWithTheServersMessage() {
        TestServer.loginAs("13311000006");
        Activity feedback = tapInMeTab(openMain(2), R.id.me_feedback_row);
        // The field is left empty, and the toast text is expected from the server's reply.
        feedback.findViewById(R.id.button_feedback_commit).performClick();
        TestServer.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        assertTrue(server.feedback("13311000006").isEmpty());
    }

    @Test
    public void settingsRowsOpenTheirScreensAndLogoutEndsTheSession() {
        // The token is kept so that after logout it can be restored in prefs and tried against the
        // server.
        String token = TestServer.loginAs("13311000003");
        MainActivity main = openMain(2);
        Activity settings = tapInMeTab(main, R.id.me_setting_row);
        TextView status = (TextView) settings.findViewById(R.id.me_setting_realname_status);
        TestServer.idleUntil(() -> "未认证".contentEquals(status.getText()));

        // startedBy reads and clears each intent, so the three checks never see each other's
        // starts.
        assertEquals(MeRealnameActivity.class.getName(), startedBy(settings, R.id.me_setting_realname).getComponent().getClassName());
        assertEquals(MeFeedbackActivity.class.getName(), startedBy(settings, R.id.me_feedback).getComponent().getClassName());
        assertEquals(MeAboutActivity.class.getName(), startedBy(settings, R.id.me_about).getComponent().getClassName());
        settings.findViewById(R.id.me_helper_center).performClick();
        Activity help = next(settings);
        WebView page = ((DownloadWebView) help.findViewById(com.garlevel.loan.base.R.id.browser_web_view)).getWebView();
        assertEquals("https://www.help-center.example/loan/help", shadowOf(page).getLastLoadedUrl());

        settings.findViewById(R.id.me_safe_logout).performClick();
        dialog((FragmentActivity) settings).getDialog().findViewById(com.garlevel.loan.base.R.id.button_ok).performClick();
        Intent[] login = new Intent[1];
        // After logout the login screen is started through the application context, so the wait
        // reads the application's starts. The one-slot array lets the lambda hand the intent out.
        TestServer.idleUntil(() -> (login[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        assertEquals(LoginActivity.class.getName(), login[0].getComponent().getClassName());
        // The default of 0 here means that 1 can only come from the caller setting the extra.
        assertEquals(1, login[0].getIntExtra("login_from_scene", 0));
        assertTrue(settings.isFinishing());
        assertFalse(LoginUtils.isUserLogin());
        // The me tab of the still-open main screen must switch to its logged-out text.
        assertEquals("未登录", ((TextView) fragment(main, MeFragment.class).getView().findViewById(R.id.me_phone_text)).getText().toString());

        // Restores the old token in prefs and calls the module directly. The refusal is expected
        // to carry code 9555, which shows the session ended on the server as well.
        PrefsManager.getInstance().setString("key_token_value", token);
        TestServer.Answer<MsgCount, RxException> refused = new TestServer.Answer<>();
        new MeModule().getUnreadCount(refused);
        assertEquals(9555, refused.await().error.getCode());
    }

    @Test
    public void anUnverifiedUserIsSentToRealNameCapture() {
        TestServer.loginAs("13311000004");
        Activity realname = tapInMeTab(openMain(2), R.id.me_realname_row);
        Button next = (Button) realname.findViewById(R.id.button_next);
        // Waits until the button is enabled before reading its text.
        TestServer.idleUntil(next::isEnabled);
        assertEquals("马上去认证", next.getText().toString());
        assertEquals(View.VISIBLE, realname.findViewById(R.id.me_unrealname_layout).getVisibility());
        next.performClick();
        Intent capture = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(RealNameActivity.class.getName(), capture.getComponent().getClassName());
        // The default of 0 means that 2 can only come from the caller setting the extra.
        assertEquals(2, capture.getIntExtra("from", 0));
    }

    @Test
    public void theProfileScreenOpensWithItsRows() {
        TestServer.loginAs("13311000005");
        Activity profile = tapInMeTab(openMain(2), R.id.me_profile_row);
        assertEquals(View.VISIBLE, profile.findViewById(R.id.me_phone_right).getVisibility());
        // isShown also requires every ancestor to be visible, unlike the plain visibility check
        // above.
        assertTrue(profile.findViewById(R.id.me_logout).isShown());
    }

    @Test
    public void anAgreementOpensAsAPageDownloadedFromTheServer() throws Exception {
        Activity about = tapInMeTab(openMain(2), R.id.me_about_row);
        ViewGroup rows = (ViewGroup) about.findViewById(R.id.view_list);
        // At least three rows must be bound before the row at index 2 is tapped.
        TestServer.idleUntil(() -> rows.getChildCount() > 2);
        rows.getChildAt(2).findViewById(R.id.item_parent).performClick();
        Activity browser = next(about);
        WebView page = ((DownloadWebView) browser.findViewById(com.garlevel.loan.base.R.id.browser_web_view)).getWebView();
        TestServer.idleUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        String url = browser.getIntent().getStringExtra("url_key");
        File saved = new File(shadowOf(page).getLastLoadedUrl().substring("file://".length()));
        try (InputStream served = new URL(url).openStream(); InputStream in = new FileInputStream(saved)) {
            assertArrayEquals(readAll(served), readAll(in));
        }
    }

    @Test
    public void aNewerVersionIsOfferedDownloadedAndHandedToTheInstaller() throws Exception {
        // The server is set to offer version 1.1.0 before the about screen loads, and the install
        // permission is granted so that the hand-off can start.
        server.setLatestVersion(2, "1.1.0", "新增自动还款#修复已知问题", false);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions("android.permission.REQUEST_INSTALL_PACKAGES");
        FragmentActivity about = (FragmentActivity) tapInMeTab(openMain(2), R.id.me_about_row);
        ViewGroup rows = (ViewGroup) about.findViewById(R.id.view_list);
        TestServer.idleUntil(() -> rows.getChildCount() > 2);
        // Row 0 is the upgrade row.
        assertEquals("版本升级", ((TextView) rows.getChildAt(0).findViewById(R.id.text)).getText().toString());
        rows.getChildAt(0).findViewById(R.id.item_parent).performClick();

        DialogFragment first = dialog(about);

        // The first try is offline: the download fails, and 重试 offers the version again.
        TestServer.offline(() -> {
            first.getDialog().findViewById(com.garlevel.loan.base.R.id.main_button_update).performClick();
            // Idling inside offline() keeps the failed download within the offline window.
            shadowOf(android.os.Looper.getMainLooper()).idle();
        });
        // dialog() returns the last dialog fragment with a live Dialog, which here is the failure
        // message.
        DialogFragment offer = dialog(about);
        assertEquals("安装包下载失败", ((TextView) offer.getDialog().findViewById(com.garlevel.loan.base.R.id.text1)).getText().toString());
        offer.getDialog().findViewById(com.garlevel.loan.base.R.id.button_ok).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        // After OK the version offer comes back as a fresh dialog, so it is looked up again.
        offer = dialog(about);
        assertEquals("发现新版本 1.1.0", ((TextView) offer.getDialog().findViewById(com.garlevel.loan.base.R.id.main_update_dialog_title)).getText().toString());
        offer.getDialog().findViewById(com.garlevel.loan.base.R.id.main_button_update).performClick();

        Intent[] install = new Intent[1];
        TestServer.idleUntil(() -> (install[0] = shadowOf(about).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, install[0].getAction());
        assertEquals("application/vnd.android.package-archive", install[0].getType());
        // The APK is handed over through a content URI from the app's FileProvider, not a file
        // path.
        assertEquals("com.garlevel.loan.FileProvider", install[0].getData().getAuthority());
        // The progress dialog is still up once the installer starts, and it shows the finished
        // count.
        TextView progress = (TextView) dialog(about).getDialog().findViewById(com.garlevel.loan.base.R.id.progress_text);
        assertEquals("100%", progress.getText().toString());
        File apk = new File(GlobalField.DEFAULT_SAVE_FILE_PATH, GlobalField.DOWNLOAD_APK_FILE);
        // The URI path is the saved APK's name under the provider's external download path.
        assertEquals("/external/exampleapp/download/" + apk.getName(), install[0].getData().getPath());
        try (InputStream saved = new FileInputStream(apk);
             InputStream served = new URL(server.baseUrl() + "download/loan-1.1.0.apk").openStream()) {
            assertArrayEquals(readAll(served), readAll(saved));
        }
    }

    @Test
    public void aDownloadCutOffPartwayEndsInAnErrorNotAFile() {
        DownloadTask task = new DownloadTask();
        task.url = server.baseUrl() + "download/loan-1.3.0.apk";
        task.saveDir = RuntimeEnvironment.getApplication().getCacheDir().getPath();
        task.fileName = "cut.apk";
        // The stream gives 2048 zero bytes and then throws, while the body declares 4096 bytes, so
        // the copy breaks halfway.
        InputStream cut = new SequenceInputStream(new ByteArrayInputStream(new byte[2048]), new InputStream() {
            @Override
            public int read() throws IOException {
                throw new SocketException("Connection reset");
            }
        });
        ResponseBody body = ResponseBody.create(MediaType.parse("application/vnd.android.package-archive"), 4096, Okio.buffer(Okio.source(cut)));
        TestObserver<File> saved = new TestObserver<>();
        // Progress is ignored; only how the observer terminates is checked.
        RetrofitManager.getInstance().download(Observable.just(body), task, new ProgressCallback() {
            @Override
            public void onProgress(Object tag, long progress, long max, long speed) {
            }
        }, saved);
        TestServer.idleUntil(saved::isTerminated);
        saved.assertNoValues();
        assertEquals(1, saved.errorCount());
        // After the failure no partial file is left under the target name.
        assertFalse(new File(task.saveDir, task.fileName).exists());
    }

    @Test
    public void noOfferWhenTheServerHasNoNewerVersion() {
        // Offering version code 1 is expected to produce a toast and no dialog.
        server.setLatestVersion(1, "1.0.0", "修复已知问题", false);
        FragmentActivity about = (FragmentActivity) tapInMeTab(openMain(2), R.id.me_about_row);
        ViewGroup rows = (ViewGroup) about.findViewById(R.id.view_list);
        TestServer.idleUntil(() -> rows.getChildCount() > 2);
        rows.getChildAt(0).findViewById(R.id.item_parent).performClick();
        TestServer.idleUntil(() -> ShadowToast.getLatestToast() != null);
        assertEquals("暂无可更新的版本", ShadowToast.getTextOfLatestToast());
        // An empty fragment list shows that no dialog was ever added.
        assertTrue(about.getSupportFragmentManager().getFragments().isEmpty());
    }

    /**
     * Copies the stream in chunks of up to 4096 bytes until read returns no more bytes, then
     * returns everything read.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) > 0; ) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    /** Taps a row of the screen and returns the intent it started. */
    private static Intent startedBy(Activity screen, int rowId) {
        screen.findViewById(rowId).performClick();
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Waits for the screen's dialog. */
    private static DialogFragment dialog(FragmentActivity screen) {
        // The one-slot array lets the lambda store its result. The scan keeps the last dialog
        // fragment whose Dialog exists, so with two such fragments the later one is returned.
        DialogFragment[] found = new DialogFragment[1];
        TestServer.idleUntil(() -> {
            for (Fragment f : screen.getSupportFragmentManager().getFragments()) {
                if (f instanceof DialogFragment && ((DialogFragment) f).getDialog() != null) {
                    found[0] = (DialogFragment) f;
                }
            }
            return found[0] != null;
        });
        return found[0];
    }

    /** Like TestServer.idleUntil, but lets the main looper's clock run (animations, delayed posts). */
    private static void idleWithClockUntil(java.util.function.BooleanSupplier done) {
        TestServer.idleUntil(() -> {
            // Each check first moves the main looper forward by 100 ms.
            shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            return done.getAsBoolean();
        });
    }

    /**
     * Builds MainActivity on the given tab and idles the looper so that posted work runs before
     * the test uses it.
     */
    private static MainActivity openMain(int tab) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("home_tab", tab);
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        return main;
    }

    /**
     * Returns the first fragment of that type in the activity's fragment manager, or fails the
     * test.
     */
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
        // Reads the activity's own starts first and falls back to the application's when the
        // activity recorded none.
        Intent started = shadowOf(from).getNextStartedActivity();
        if (started == null) {
            started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        assertNotNull("nothing was started", started);
        try {
            // Loads the class named in the intent's component and builds it with the same intent
            // through setup().
            Class<? extends Activity> type = Class.forName(started.getComponent().getClassName()).asSubclass(Activity.class);
            return Robolectric.buildActivity(type, started).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }
}
