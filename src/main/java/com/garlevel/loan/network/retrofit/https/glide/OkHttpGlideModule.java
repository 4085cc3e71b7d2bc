/*
 * Registers a Glide loader so that images addressed by GlideUrl are fetched as InputStreams
 * through an OkHttp client built here. registerComponents creates the builder, lets configureSsl
 * adjust its TLS settings, and only then calls build(), so the SSL settings must be applied before
 * the client is built. applyOptions leaves Glide's builder options unchanged.
 */
package com.garlevel.loan.network.retrofit.https.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.GlideModule;

import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

import unnamed.GlideUrlLoader;

public class OkHttpGlideModule implements GlideModule {
    @Override
    public void applyOptions(Context context, GlideBuilder builder) {

    }

    @Override
    public void registerComponents(Context context, Glide glide) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        configureSsl(builder);
        glide.register(GlideUrl.class, InputStream.class, new GlideUrlLoader.Factory(builder.build()));
    }

    // Uses the platform's default trust store for image requests
    private void configureSsl(OkHttpClient.Builder client) {
        X509TrustManager xtm = null;
        SSLSocketFactory sslSocketFactory = null;
        try {
            TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // Passing a null KeyStore makes the factory load the system's default trusted
            // certificates.
            tmf.init((KeyStore) null);
            // Only the first X509TrustManager is kept; if none is found, xtm stays null and no
            // socket factory is created.
            for (TrustManager tm : tmf.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    xtm = (X509TrustManager) tm;
                    break;
                }
            }
            if (xtm != null) {
                SSLContext ctx = SSLContext.getInstance("TLS");
                // The null key-manager argument means no client certificate is offered.
                ctx.init(null, new TrustManager[]{xtm}, new SecureRandom());
                sslSocketFactory = ctx.getSocketFactory();
            }
        } catch (Exception e) {
            // Fall back to OkHttp's default TLS settings
        }
        // The builder is changed only when both the factory and its trust manager were obtained,
        // including not after an exception partway through.
        if (sslSocketFactory != null) {
            client.sslSocketFactory(sslSocketFactory, xtm);
        }
    }
}
