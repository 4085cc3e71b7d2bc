/*
 * Robolectric builds MainActivity with a tab index in its intent, then sends a second intent
 * through the same controller. After each step the test checks three readings of the selected tab:
 * the fragment the ViewPager shows, the tab layout's current tab, and the tab the main module
 * service reports. The server is started once before the test runs.
 */
package com.garlevel.loan.main.v.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.flyco.tablayout.CommonTabLayout;
import com.garlevel.loan.TestServer;
import com.garlevel.loan.credit.v.widget.CreditFragment;
import com.garlevel.loan.main.R;
import com.garlevel.loan.me.v.widget.MeFragment;
import com.garlevel.loan.module.ModuleServiceManager;
import com.garlevel.loan.module.service.IMainModuleService;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** The home_tab extra picks the main screen's tab, on start and on a new intent. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * Runs once for the whole class, before the activity is built.
     */
    @BeforeClass
    public static void startServer() {
        TestServer.start();
    }

    @Test
    public void homeTabSelectsTheTabAlsoOnANewIntent() {
        // setup() takes the activity through create, start and resume, so the tab from the first
        // intent is already applied when the assertions run.
        ActivityController<MainActivity> controller =
                Robolectric.buildActivity(MainActivity.class, new Intent().putExtra("home_tab", 2)).setup();
        MainActivity main = controller.get();
        // The service is fetched once and read after each intent, so the second check shows that
        // it follows the new tab rather than keeping index 2.
        IMainModuleService service = (IMainModuleService) ModuleServiceManager.getInstance().getService("MainModuleServiceImpl");
        assertTrue(shown(main) instanceof MeFragment);
        assertEquals(2, ((CommonTabLayout) main.findViewById(R.id.main_tab_layout)).getCurrentTab());
        assertEquals(2, service.getMainTab());

        // newIntent delivers the intent to the live activity, so the same instance must switch
        // from tab 2 to tab 0 without being rebuilt.
        controller.newIntent(new Intent().putExtra("home_tab", 0));
        assertTrue(shown(main) instanceof CreditFragment);
        assertEquals(0, ((CommonTabLayout) main.findViewById(R.id.main_tab_layout)).getCurrentTab());
        assertEquals(0, service.getMainTab());
    }

    /**
     * Finds the page by the tag FragmentPagerAdapter gives it: "android:switcher:", then the pager
     * id, then the page index. On tab 2 the tag ends in ":2".
     */
    private static Fragment shown(MainActivity main) {
        ViewPager pager = main.findViewById(R.id.main_view_pager);
        return main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + pager.getId() + ":" + pager.getCurrentItem());
    }
}
