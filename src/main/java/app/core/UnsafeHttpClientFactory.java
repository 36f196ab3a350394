/*
 * Builds an HTTP client whose TLS uses the platform's default trust store and default hostname
 * verifier, with the shared RetrofitClient interceptor attached.
 */
package app.core;

import java.security.KeyStore;
import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;

/**
 * Builds an OkHttpClient with two-minute connect and read timeouts and the shared interceptor.
 */
public class UnsafeHttpClientFactory {

    public static OkHttpClient createUnsafeClient() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory load the system's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            X509TrustManager trustManager = null;
            for (TrustManager tm : trustManagerFactory.getTrustManagers()) {
                if (tm instanceof X509TrustManager) {
                    trustManager = (X509TrustManager) tm;
                    break;
                }
            }
            // OkHttp needs an X509TrustManager alongside the socket factory, so having none is an
            // error.
            if (trustManager == null) {
                throw new IllegalStateException("No X509TrustManager available");
            }

            SSLContext sslContext = SSLContext.getInstance("SSL");
            // No key managers are given, so the client presents no certificate of its own.
            sslContext.init(null, new TrustManager[]{trustManager}, new SecureRandom());

            SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();

            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            builder.connectTimeout(2, TimeUnit.MINUTES);
            builder.readTimeout(2, TimeUnit.MINUTES);
            builder.addInterceptor(RetrofitClient.interceptor);
            builder.sslSocketFactory(sslSocketFactory, trustManager);

            builder.hostnameVerifier(HttpsURLConnection.getDefaultHostnameVerifier());

            return builder.build();
        } catch (Exception e) {
            // Checked exceptions from the security APIs reach callers wrapped as an unchecked
            // RuntimeException.
            throw new RuntimeException(e);
        }
    }
}
