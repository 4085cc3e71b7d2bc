/*
 * Runs with the manifest's application under Robolectric and checks what its start-up has already
 * set up when a test begins: module services keyed by simple class name, router paths for an
 * activity and a fragment, the Retrofit service factory, and the public key in preferences. The
 * second test checks that the activity created last is reported as current.
 */
package com.garlevel.loan;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;

import com.garlevel.loan.base.BaseApplication;
import com.garlevel.loan.base.common.RouterConfig;
import com.garlevel.loan.bill.service.BillModuleServiceImpl;
import com.garlevel.loan.credit.service.CreditModuleServiceImpl;
import com.garlevel.loan.login.net.ILoginApi;
import com.garlevel.loan.login.service.LoginModuleServiceImpl;
import com.garlevel.loan.login.v.LoginActivity;
import com.garlevel.loan.main.service.MainModuleServiceImpl;
import com.garlevel.loan.me.service.MeModuleServiceImpl;
import com.garlevel.loan.me.v.widget.MeFragment;
import com.garlevel.loan.module.ModuleServiceManager;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import unnamed.PrefsManager;
import unnamed.RetrofitManager;
import unnamed.Router;

/** CommonApplication, started from the manifest, runs its whole init chain and knows the activity on top. */
@RunWith(RobolectricTestRunner.class)
public class ApplicationStartTest {

    @BeforeClass
    public static void startServer() {
        // Started in @BeforeClass, before Robolectric creates the application for the test, so the
        // server is up when the init chain runs.
        com.garlevel.loan.TestServer.start();
    }

    @Test
    public void initChainRegistersModulesRoutesNetworkAndKey() {
        assertTrue(RuntimeEnvironment.getApplication() instanceof CommonApplication);

        ModuleServiceManager modules = ModuleServiceManager.getInstance();
        assertTrue(modules.getService("MainModuleServiceImpl") instanceof MainModuleServiceImpl);
        assertTrue(modules.getService("LoginModuleServiceImpl") instanceof LoginModuleServiceImpl);
        assertTrue(modules.getService("CreditModuleServiceImpl") instanceof CreditModuleServiceImpl);
        assertTrue(modules.getService("BillModuleServiceImpl") instanceof BillModuleServiceImpl);
        assertTrue(modules.getService("MeModuleServiceImpl") instanceof MeModuleServiceImpl);

        // Under Robolectric, navigating to an activity route only records the intent;
        // getNextStartedActivity reads it back.
        Router.getInstance().navigate(RouterConfig.login_LoginActivity);
        Intent opened = Shadows.shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), opened.getComponent().getClassName());
        // A fragment route is fetched with get and returns an instance instead of starting
        // anything.
        assertTrue((Fragment) Router.getInstance().get(RouterConfig.me_MeFragment) instanceof MeFragment);

        assertNotNull(RetrofitManager.getInstance().createService(ILoginApi.class));
        // The key stored under key_public_key must equal the loan.api.publicKey system property
        // given to the test JVM.
        assertEquals(System.getProperty("loan.api.publicKey"), PrefsManager.getInstance().getValue("key_public_key", ""));
    }

    @Test
    public void theCurrentActivityIsTheOneOnTop() {
        Robolectric.buildActivity(Activity.class).setup();
        // Created after the first activity, so it is the latest one and must be the current
        // activity.
        Activity dialog = Robolectric.buildActivity(Activity.class).setup().get();
        assertSame(dialog, BaseApplication.getInstance().getCurrentActivity());
    }
}
