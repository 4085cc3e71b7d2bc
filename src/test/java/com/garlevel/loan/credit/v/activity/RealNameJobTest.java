/*
 * Drives the credit real-name flow through Robolectric activities against the shared TestServer.
 * Each test builds a screen and clicks its controls, then waits with awaitStarted or
 * TestServer.idleUntil for the next activity Intent and passes that Intent to the next
 * buildActivity call. The identity-card images are put straight into MemoryData in place of a
 * camera capture, and the server's record is read back through CreditModule.getUserInfoAuth in
 * userInfoAuth. The helpers keep no instance state; they read started-activity queues, where each
 * getNextStartedActivity call removes one Intent, so the order of those reads matters.
 */
package com.garlevel.loan.credit.v.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.garlevel.loan.TestServer;
import com.garlevel.loan.base.common.RouterConfig;
import com.garlevel.loan.base.mvp.v.view.DownloadWebView;
import com.garlevel.loan.common.view.CustomWebView;
import com.garlevel.loan.common.view.dialog.CommonDialogFragment;
import com.garlevel.loan.credit.R;
import com.garlevel.loan.credit.m.CreditModule;
import com.garlevel.loan.credit.m.repository.MemoryData;
import com.garlevel.loan.credit.net.response.UserInfoAuth;
import com.garlevel.loan.credit.v.view.CreditInputView;
import com.garlevel.loan.credit.v.view.CreditPickerView;
import com.garlevel.loan.credit.v.view.CreditSelectView;
import com.garlevel.loan.me.v.activity.MeRealnameActivity;
import com.garlevel.loan.network.retrofit.exception.RxException;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import java.io.ByteArrayOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import unnamed.IdCardPrefs;
import unnamed.MegLicenceManager;
import unnamed.Router;
import unnamed.ThreadUtils;

/** Real name, face check, real-name info and the profile form, from behind the Megvii licence gate. */
@RunWith(RobolectricTestRunner.class)
public class RealNameJobTest {

    /**
     * Runs once before any test in the class, so every test and every helper that waits on
     * TestServer shares one server.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Test
    public void theLicenceGateRefusesSoTheCaptureNeverOpens() throws InterruptedException {
        // The camera permission is granted before the click, so a runtime permission check does
        // not stop the flow ahead of the licence step.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        Router.getInstance().navigate(RouterConfig.credit_RealNameActivity);
        // The router starts its screen through the application, so the Intent is taken from the
        // application's shadow and used to build the activity as the router would open it.
        Intent route = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        RealNameActivity screen = Robolectric.buildActivity(RealNameActivity.class, route).setup().get();

        screen.findViewById(R.id.identity_card_back_capture).performClick();
        // the licence request runs on ThreadUtils' background handler; wait until it has run
        CountDownLatch ran = new CountDownLatch(1);
        // The latch opens only when this posted task runs, so on a handler that runs its queue in
        // order, everything posted before it, including the licence request, has already finished.
        // The ten-second bound turns a stuck handler into a failed assertion instead of a hang.
        ThreadUtils.getHandler("").post(ran::countDown);
        assertTrue(ran.await(10, TimeUnit.SECONDS));
        // Runs whatever the background work posted back to the main thread before the assertions
        // read its effects.
        shadowOf(Looper.getMainLooper()).idle();

        // The tapped side is stored (2 for the back-capture button), the licence manager reports
        // no expiry time, and the activity started no capture screen.
        assertEquals(2, IdCardPrefs.getCardSide(screen));
        assertEquals(0, new MegLicenceManager(screen).getExpiryTime());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    @Test
    public void bothSidesMustBeCapturedBeforeTheOcrIsAsked() {
        TestServer.loginAs("13700006666");
        // Only one side has image bytes and the other is set to null, which is the missing-side
        // case the commit click has to refuse.
        MemoryData.getInstance().addIdcardPeopleImage(jpeg());
        MemoryData.getInstance().addIdcardChinaImage(null);
        RealNameActivity realName = Robolectric.buildActivity(RealNameActivity.class).setup().get();
        realName.findViewById(R.id.button_commit_next).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals("请先扫描身份证", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(realName).getNextStartedActivity());
    }

    @Test
    public void aNewUserGoesThroughOcrConfirmFaceInfoAndProfile() {
        TestServer.loginAs("13700001111");
        // behind the gate: the images the capture would have handed back
        MemoryData.getInstance().addIdcardPeopleImage(jpeg());
        MemoryData.getInstance().addIdcardPortraitImage(jpeg());
        MemoryData.getInstance().addIdcardChinaImage(jpeg());

        RealNameActivity realName = Robolectric.buildActivity(RealNameActivity.class).setup().get();
        realName.findViewById(R.id.button_commit_next).performClick();
        // The OCR answer arrives asynchronously, so the next screen's Intent is polled for rather
        // than read once.
        Intent confirmIntent = awaitStarted(realName, RealNameConfirmActivity.class);

        RealNameConfirmActivity confirm = Robolectric.buildActivity(RealNameConfirmActivity.class, confirmIntent).setup().get();
        // The confirm screen shows the name the server's OCR answer returned for this login.
        assertEquals("用户1111", text(confirm, R.id.confirm_name));
        confirm.findViewById(R.id.confirm_button_next).performClick();
        Intent faceIntent = awaitStarted(confirm, FaceRecognizeActivity.class);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        FaceRecognizeActivity face = Robolectric.buildActivity(FaceRecognizeActivity.class, faceIntent).setup().get();
        face.findViewById(R.id.button_start).performClick();
        Intent infoIntent = awaitStarted(face, RealNameInfoActivity.class);
        // The server's auth record is read back directly to check what the face step stored, not
        // only what the screen shows.
        UserInfoAuth auth = userInfoAuth();
        assertEquals(20, auth.status);
        assertEquals("用户1111", auth.username);

        RealNameInfoActivity info = Robolectric.buildActivity(RealNameInfoActivity.class, infoIntent).setup().get();
        // Both texts are filled from server answers after setup returns, so the test waits until
        // both are in place before it clicks.
        TestServer.idleUntil(() -> text(info, R.id.real_name_info_name).equals("用户1111")
                && text(info, R.id.protocal_text).contains("《实名认证服务协议》"));
        // the forced contract is kept out of the sentence and shown in its own dialog first
        assertFalse(text(info, R.id.protocal_text).contains("《个人信息查询及使用授权书》"));
        // While the forced contract is still unread, this click opens the contract dialog instead
        // of starting the next screen; dialogView finds that dialog among the fragments.
        info.findViewById(R.id.real_name_info_button).performClick();
        View contract = dialogView(info);
        CustomWebView page = ((DownloadWebView) contract.findViewById(R.id.common_web_view)).getWebView();
        // The dialog loads its page asynchronously, so the test waits for a recorded URL before
        // checking which contract was loaded.
        TestServer.idleUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("-个人信息查询及使用授权书.html"));
        loaded(page); // Robolectric's page has no height, so it fits and counts as read
        // The dialog is closed and the agreement box is ticked before the same button is clicked
        // again.
        contract.findViewById(R.id.protocal_close).performClick();
        info.findViewById(R.id.protocal_checkbox_layout).performClick();
        // Two seconds of main-looper time pass before the second click on the same button, so a
        // guard against quick repeat clicks does not drop it.
        later();
        info.findViewById(R.id.real_name_info_button).performClick();
        Intent profileIntent = awaitStarted(info, DynamicBasicProfileActivity.class);

        DynamicBasicProfileActivity profile = Robolectric.buildActivity(DynamicBasicProfileActivity.class, profileIntent).setup().get();
        // Each input whose hint mentions a phone gets this contact number, and every other input
        // gets the filler text.
        fillForm(profile, "13911112222");
        profile.findViewById(R.id.button_commit).performClick();
        awaitStarted(profile, CreditLineApplyActivity.class);
        // Committing the profile changes the server's baseStatus, which is checked here after the
        // credit-line screen has started.
        assertEquals(20, userInfoAuth().baseStatus);
    }

    @Test
    public void aFaceCheckFromTheMeEntryEndsOnTheResultScreen() {
        TestServer.loginAs("13700005555");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        // as RealNameConfirmActivity opens it when the real name was begun from the me tab
        Intent start = new Intent(RuntimeEnvironment.getApplication(), FaceRecognizeActivity.class).putExtra("from", 3)
                .putExtra("name_param", "张三").putExtra("idcard_number_param", "11010519491231002X");
        FaceRecognizeActivity face = Robolectric.buildActivity(FaceRecognizeActivity.class, start).setup().get();
        face.findViewById(R.id.button_start).performClick();
        FaceRecognizeResultActivity result = Robolectric.buildActivity(FaceRecognizeResultActivity.class,
                awaitStarted(face, FaceRecognizeResultActivity.class)).setup().get();
        assertEquals("人脸识别成功", text(result, R.id.verify_result_text));
        // skipActions returns an empty list when the title bar has no view with that label.
        assertTrue("no skip action after a success", skipActions(result).isEmpty());
        assertEquals("张三", userInfoAuth().username);

        result.findViewById(R.id.verify_result_button).performClick();
        // The result screen's start is read from the application's shadow, which records starts
        // made through any context.
        assertEquals(MeRealnameActivity.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void skippingAfterAFailedCheckOpensOnlyTheSourcePage() {
        // A failed result from the me entry is built directly, and its first skip action is
        // clicked.
        skipActions(result(false, 3)).get(0).performClick();
        assertOnlyStarted(MeRealnameActivity.class);
    }

    @Test
    public void backAfterASuccessfulCheckOpensOnlyTheSourcePage() {
        result(true, 3).onBackPressed();
        assertOnlyStarted(MeRealnameActivity.class);
    }

    @Test
    public void doneAfterASuccessfulCheckFromTheBankListGoesBackThere() {
        // With from set to 4, the done button leads to the bank list instead of the me screen.
        result(true, 4).findViewById(R.id.verify_result_button).performClick();
        assertOnlyStarted(BankListActivity.class);
    }

    /** The result screen as FaceRecognizeActivity opens it. */
    private static FaceRecognizeResultActivity result(boolean success, int from) {
        // Builds the result screen with the same extras FaceRecognizeActivity sets: success flag,
        // an empty message and the entry point.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FaceRecognizeResultActivity.class)
                .putExtra("recognize_result", success).putExtra("recognize_msg", "").putExtra("from", from);
        return Robolectric.buildActivity(FaceRecognizeResultActivity.class, intent).setup().get();
    }

    /** The title bar's "下次再说". */
    private static ArrayList<View> skipActions(Activity a) {
        ArrayList<View> found = new ArrayList<>();
        // findViewsWithText matches views whose text contains the label, ignoring case, and
        // searches only the title bar.
        a.findViewById(R.id.title_bar).findViewsWithText(found, "下次再说", View.FIND_VIEWS_WITH_TEXT);
        return found;
    }

    /**
     * The first queued start must be the given screen, and the second read must be null, which
     * proves nothing else was started; with nothing started at all, the first read is null and
     * getComponent throws.
     */
    private static void assertOnlyStarted(Class<?> screen) {
        assertEquals(screen.getName(), shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    /** A contract page 2000 px tall once loaded, empty before. */
    @Implements(WebView.class)
    public static class LongPage extends ShadowWebView {
        /**
         * Before any URL is loaded the page reports zero height, and after one is loaded it
         * reports 2000, so the scroll positions below can be reasoned about in fixed numbers.
         */
        @Implementation
        protected int getContentHeight() {
            return getLastLoadedUrl() != null ? 2000 : 0;
        }
    }

    @Test
    @Config(shadows = LongPage.class)
    public void aLongForcedContractIsReadOnlyAtItsBottom() {
        TestServer.loginAs("13700007777");
        RealNameInfoActivity info = Robolectric.buildActivity(RealNameInfoActivity.class).setup().get();
        // The contract sentence is filled from the server, so the test waits for it before
        // clicking.
        TestServer.idleUntil(() -> text(info, R.id.protocal_text).contains("《实名认证服务协议》"));
        info.findViewById(R.id.real_name_info_button).performClick();
        View contract = dialogView(info);
        TextView tip = contract.findViewById(R.id.force_read_text);
        CustomWebView page = ((DownloadWebView) contract.findViewById(R.id.common_web_view)).getWebView();
        TestServer.idleUntil(() -> shadowOf(page).getLastLoadedUrl() != null);
        loaded(page);
        // At 1000 of 2000 the page is only partly read, so the tip still asks the user to read on.
        page.scrollTo(0, 1000);
        assertEquals(info.getString(R.string.credit_real_name_info_force_protocal_tip), tip.getText().toString());
        // Scrolling to 2000 minus the view's height puts the view's bottom edge at the end of the
        // content; a 600 px view, for example, scrolls to 1400. This switches the tip to the agree
        // text.
        page.scrollTo(0, 2000 - page.getHeight());
        assertEquals(info.getString(R.string.credit_real_name_info_force_protocal_agree_tip), tip.getText().toString());
    }

    private static void loaded(CustomWebView page) {
        // The shadow only records the URL and never finishes a page load, so the test calls the
        // registered client's onPageFinished itself; this assumes the screen has set a
        // WebViewClient.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Fills every row of the form as a user would: the first pick of each picker, "某某" typed, the contact's phone. */
    static void fillForm(DynamicBasicProfileActivity profile, String contactPhone) {
        for (View row : formRows(profile)) {
            if (row instanceof CreditPickerView) {
                row.findViewById(R.id.picker_right).performClick();
                // The picker dialog is shown through the main looper, so the looper is idled
                // before the latest dialog is read.
                shadowOf(Looper.getMainLooper()).idle();
                ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
                // Runs the positive button's handler, so the first choice is written into the row
                // before the next row is handled.
                shadowOf(Looper.getMainLooper()).idle();
            } else if (row instanceof CreditInputView) {
                EditText input = row.findViewById(R.id.input_content);
                // The hint decides which value goes in, so a phone row gets the contact number and
                // every other input gets the filler text.
                input.setText(input.getHint().toString().contains("手机") ? contactPhone : "某某");
            }
        }
    }

    /** The form's rows, once the server's render JSON has built them. */
    static List<View> formRows(DynamicBasicProfileActivity profile) {
        ViewGroup form = profile.findViewById(R.id.basic_layout);
        // The rows are built after the server's render answer arrives, so the test waits for the
        // first child before walking the tree.
        TestServer.idleUntil(() -> form.getChildCount() > 0);
        List<View> rows = new ArrayList<>();
        // The rows are returned in layout order, top to bottom, which is the order fillForm fills
        // them.
        collect(form, rows);
        return rows;
    }

    private static void collect(View v, List<View> out) {
        // A matched row is added but not searched further, so views nested inside a row are never
        // counted as separate rows.
        if (v instanceof CreditPickerView || v instanceof CreditInputView || v instanceof CreditSelectView) {
            out.add(v);
        } else if (v instanceof ViewGroup) {
            // Depth-first over every child, so rows inside nested containers are found in
            // on-screen order.
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                collect(((ViewGroup) v).getChildAt(i), out);
            }
        }
    }

    private static View dialogView(RealNameInfoActivity a) {
        // Idling first lets the pending fragment transaction that shows the dialog finish, so the
        // dialog is in the fragment list.
        shadowOf(Looper.getMainLooper()).idle();
        for (Fragment f : a.getSupportFragmentManager().getFragments()) {
            if (f instanceof CommonDialogFragment) {
                // The first CommonDialogFragment found is used, and the root view of its
                // force_read_text view is taken as the dialog's whole content.
                return ((CommonDialogFragment) f).getDialog().findViewById(R.id.force_read_text).getRootView();
            }
        }
        // Reached when no CommonDialogFragment is in the fragment list, which fails the test.
        throw new AssertionError("no dialog");
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static void later() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    private static Intent awaitStarted(Activity from, Class<?> screen) {
        Intent[] next = new Intent[1];
        // Each poll removes one started Intent, so Intents for other screens are thrown away until
        // the wanted one shows up. The one-slot array holds the match because the lambda can only
        // capture an effectively final variable.
        TestServer.idleUntil(() -> {
            Intent i = shadowOf(from).getNextStartedActivity();
            if (i != null && i.getComponent().getClassName().equals(screen.getName())) {
                next[0] = i;
            }
            return next[0] != null;
        });
        return next[0];
    }

    private static UserInfoAuth userInfoAuth() {
        TestServer.Answer<UserInfoAuth, RxException> answer = new TestServer.Answer<>();
        // The Answer receives the module's callback, and await blocks until it arrives, so the
        // value returned is the server's current record.
        new CreditModule().getUserInfoAuth(answer);
        return answer.await().value;
    }

    private static byte[] jpeg() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        // A blank 64 by 40 bitmap compressed at quality 80 gives real JPEG bytes for the image
        // slots.
        Bitmap.createBitmap(64, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 80, out);
        return out.toByteArray();
    }
}
