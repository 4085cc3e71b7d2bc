/*
 * Builds PermissionActivity on its own, waits for its agreements text and taps next without
 * ticking the consent box. The test then checks that no runtime permission was requested. It also
 * checks that a dialog fragment is showing whose text holds two clickable spans.
 */
package com.garlevel.loan.main.v.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import com.garlevel.loan.TestServer;
import com.garlevel.loan.main.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The consent screen's "go on" with the box unticked. */
@RunWith(RobolectricTestRunner.class)
public class PermissionActivityTest {

    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Test
    public void goingOnUntickedOpensTheAgreementDialogInsteadOfAskingPermissions() {
        PermissionActivity consent = Robolectric.buildActivity(PermissionActivity.class).setup().get();
        TextView agreements = consent.findViewById(R.id.protocal_text);
        // The tap is only meaningful once the agreements text has loaded, which is detected by the
        // marker it checks for.
        TestServer.idleUntil(() -> agreements.getText().toString().contains("》《"));

        consent.findViewById(R.id.button_next).performClick();
        // Flushes the main looper so that a dialog posted by the click is attached before the
        // fragments are scanned.
        shadowOf(Looper.getMainLooper()).idle();

        assertNull(shadowOf(consent).getLastRequestedPermission());
        DialogFragment dialog = null;
        // Keeps the last DialogFragment in the manager's list. If there is none, dialog stays null
        // and the next line throws a NullPointerException instead of failing an assertion.
        for (Fragment f : consent.getSupportFragmentManager().getFragments()) {
            dialog = f instanceof DialogFragment ? (DialogFragment) f : dialog;
        }
        assertTrue(dialog.getDialog().isShowing());
        TextView text = dialog.getDialog().findViewById(R.id.text2);
        // The spans are counted over the whole text, from 0 to its length.
        assertEquals(2, ((Spanned) text.getText()).getSpans(0, text.length(), ClickableSpan.class).length);
    }
}
