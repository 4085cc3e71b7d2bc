package com.garlevel.loan;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.garlevel.loan.base.mvp.IContract;

import java.io.IOException;
import java.io.UncheckedIOException;

import loanserver.LoanServer;

/**
 * The server stand-in, started once per test JVM on a free localhost port; the settings point the app at it.
 * Every test class that starts the app calls {@link #start()} from a @BeforeClass, so the settings are in place
 * before the first application of the JVM builds its network stack.
 */
public final class TestServer {
    private static LoanServer server;

    private TestServer() {
    }

    public static synchronized LoanServer start() {
        if (server == null) {
            try {
                server = LoanServer.start(0);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            server.setVerbose(false);
        }
        System.setProperty("loan.api.baseUrl", server.baseUrl());
        System.setProperty("loan.api.publicKey", server.publicKeyBase64());
        return server;
    }

    /** Logs the phone in through the app's LoginModule with the code the server sent, and stores the token as the app does. */
    public static String loginAs(String phone) {
        com.garlevel.loan.login.m.LoginModule login = new com.garlevel.loan.login.m.LoginModule();
        int sent = server.smsOutbox(phone).size();
        login.getSmsCode(phone, 1, new Answer<Object, com.garlevel.loan.network.retrofit.exception.RxException>());
        idleUntil(() -> server.smsOutbox(phone).size() > sent);
        Answer<com.garlevel.loan.login.m.data.LoginInfo, com.garlevel.loan.network.retrofit.exception.RxException> in = new Answer<>();
        login.login(phone, "", server.lastSmsCode(phone), 0, in);
        String token = in.await().value.token;
        unnamed.PrefsManager.getInstance().setString("key_token_value", token);
        return token;
    }

    /** Runs the main looper until the condition holds, as the app's io → main thread answers arrive. */
    public static void idleUntil(java.util.function.BooleanSupplier done) {
        long end = System.currentTimeMillis() + 30000;
        while (!done.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting for the app");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Runs the steps with the device offline, as the app's network monitor sees it, then puts the network back. */
    public static void offline(Runnable steps) {
        com.garlevel.loan.base.BaseApplication.getInstance().initAfterPermission();
        android.net.ConnectivityManager network = (android.net.ConnectivityManager) com.garlevel.loan.common.utils.net.manager.NetworkMonitorManager.getInstance()
                .getContext().getSystemService(android.content.Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo was = network.getActiveNetworkInfo();
        shadowOf(network).setActiveNetworkInfo(null);
        try {
            steps.run();
        } finally {
            shadowOf(network).setActiveNetworkInfo(was);
        }
    }

    /** Collects one module answer. */
    public static class Answer<T, E extends Throwable> implements IContract.IModule.IModelObserver<T, E> {
        public T value;
        public E error;
        private boolean done;

        @Override
        public void onNotify(T t) {
            value = t;
            done = true;
        }

        @Override
        public void onError(E e) {
            error = e;
            done = true;
        }

        public Answer<T, E> await() {
            idleUntil(() -> done);
            return this;
        }
    }
}
