/*
 * Checks that resources compiled from the modules resolve at runtime. An AppCompatActivity under
 * the app theme inflates a dialog layout through the common module's R class, and that layout's
 * button must show text. The ids and strings read through the base module's R class must agree
 * with what the inflated layout uses.
 */
package com.garlevel.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The build's aapt step: a layout from src/main/res, reached through a module R class, inflates under the app theme. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ResourcePipelineTest {

    @Test
    public void moduleLayoutInflatesUnderAppCompatTheme() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The theme is set before inflating so the layout's theme attributes resolve against
        // AppTheme.
        activity.setTheme(R.style.AppTheme);
        View view = activity.getLayoutInflater().inflate(com.garlevel.loan.common.R.layout.base_dialog_2button_one, null);
        TextView ok = view.findViewById(com.garlevel.loan.common.R.id.button_ok);
        assertTrue(ok.getText().length() > 0);
        // Equal ids show that the common and base R classes hold the same value for button_ok, so
        // a view can be found through either class.
        assertEquals(com.garlevel.loan.base.R.id.button_ok, ok.getId());
        assertEquals("贷款", activity.getString(com.garlevel.loan.base.R.string.app_name));
    }
}
