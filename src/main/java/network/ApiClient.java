package network;

import f.d.b.prefs.PrefsManager;

import com.google.gson.Gson;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * <p>
 * A client to access the ASE API. It is created by using the
 * create(MyService.class) method.
 * <p>
 * The Retrofit framework is used as the implementation to create the client.
 *
 */

public class ApiClient {

    /**
     * Set once during class loading; every failure in this block throws, which leaves ApiClient
     * unusable.
     */
    public static final X509TrustManager defaultTrustManager;
    public static final Retrofit.Builder retrofitBuilder;

    static {

        TrustManagerFactory trustManagerFactory;

        try {
            trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        }
        catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException("Should never happen");
        }

        try {
            // A null KeyStore makes the factory use the platform's default trust store.
            trustManagerFactory.init((KeyStore) null);
        }
        catch (KeyStoreException e) {
            throw new IllegalStateException("Should never happen");
        }

        X509TrustManager trustManager = null;
        // If several X509 trust managers are returned, the last one is kept.
        for (TrustManager t : trustManagerFactory.getTrustManagers()) {
            if (t instanceof X509TrustManager) {
                trustManager = (X509TrustManager) t;
            }
        }
        if (trustManager != null) {
            defaultTrustManager = trustManager;
        } else {
            throw new IllegalStateException("Should never happen");
        }

        Retrofit.Builder retrofitInit = new Retrofit.Builder();

        // The base URL is read once at class load, so later changes to the "aseBaseUrl" preference
        // take effect only when the class is next loaded.
        String aseBaseUrl = PrefsManager.getInstance().preferences.getString("aseBaseUrl", null);
        if (aseBaseUrl == null) {
            aseBaseUrl = "https://api-stg.example";
        }

        retrofitInit.baseUrl(aseBaseUrl);

        Gson gson = new Gson();

        retrofitInit.addConverterFactory(GsonConverterFactory.create(gson));

        retrofitBuilder = retrofitInit;
    }

    /**
     * Creates a client to perform REST calls.
     *
     * @param service the interface which need to be implemented.
     * @param <S>     the interface class.
     * @return a REST client which implements the interface.
     */
    static public <S> S create(final Class<S> service) {

        // This is the shared static builder, not a copy; the client set below replaces the one
        // from any earlier call.
        Retrofit.Builder builder = retrofitBuilder;

        OkHttpClient okHttpClient;

        try {

            // An SSL layer whose trust manager delegates the server checks
            // to the default trust manager.

            final TrustManager delegatingTrustManager = new DelegatingTrustManager();
            TrustManager[] trustAllCerts = new TrustManager[]{delegatingTrustManager};

            final SSLContext sslContext = SSLContext.getInstance("SSL");
            sslContext.init(null, trustAllCerts, new SecureRandom());

            // Create an ssl socket factory with our trust manager
            final SSLSocketFactory sslSocketFactory = sslContext.getSocketFactory();
            OkHttpClient.Builder clientBuilder = new OkHttpClient.Builder();
            // OkHttp takes the trust manager along with the factory; the factory's own context
            // defers server checks to this same default.
            clientBuilder.sslSocketFactory(sslSocketFactory, defaultTrustManager);

            // Install hostname verification.
            clientBuilder.hostnameVerifier(new DefaultHostnameVerifier());

            okHttpClient = clientBuilder.build();
        }
        catch (Exception e) {
            // Any setup failure is rethrown unchecked, so create never returns null.
            throw new RuntimeException(e);
        }

        builder.client(okHttpClient);

        Retrofit retrofit = builder.build();
        return retrofit.create(service);
    }
}
