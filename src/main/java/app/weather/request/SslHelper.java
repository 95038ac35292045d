/*
 * Provides TLS helpers built around one lazily created, static TrustManagerFactory that trusts the
 * certificates copied from the AndroidCAStore into a fresh in-memory KeyStore. createSocketFactory
 * and verifyCertificate both call initTrustManagers first, so the factory is built by whichever
 * runs first and reused afterwards. shouldAllowSslError decides whether an SslError for the radar
 * host may pass, and relies on verifyCertificate as its final check. installProviderAsync is
 * independent: it asks Google Play services' ProviderInstaller to update the security provider and
 * only logs the outcome.
 */
package app.weather.request;

import app.settings.RemoteConfig;

import android.content.Context;
import android.content.Intent;
import android.net.http.SslCertificate;
import android.net.http.SslError;
import android.os.Build;
import android.util.Log;

import com.google.android.gms.security.ProviderInstaller;

import java.lang.reflect.Field;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.Enumeration;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

public abstract class SslHelper {

    /**
     * Null until the first successful initTrustManagers, and set back to null whenever
     * initialisation throws, so a later call tries again.
     */
    private static TrustManagerFactory trustManagerFactory = null;

    /**
     * Returns null when the trust factory could not be built or when creating or initialising the
     * SSLContext throws; callers must handle null.
     */
    public static SSLSocketFactory createSocketFactory(Context context) {
        SSLSocketFactory sslSocketFactory = null;
        try {
            initTrustManagers(context);
            if (trustManagerFactory != null) {
                SSLContext sslContext = SSLContext.getInstance("SSL");
                // Null key managers mean no client certificate is offered, and a null SecureRandom
                // lets the context use its default source.
                sslContext.init(null, trustManagerFactory.getTrustManagers(), null);
                sslSocketFactory = sslContext.getSocketFactory();
            }
        } catch (Exception ex) {
            Log.d("[wtapp]", "create custom socketfactory fail: " + ex.getMessage(), ex);
        }
        return sslSocketFactory;
    }

    // On older Android versions, accepts an untrusted-certificate error for the radar host
    // when the certificate still verifies against the system CA store.
    public static boolean shouldAllowSslError(Context context, SslError error) {
        // The conditions short-circuit from left to right. The reflective certificate check runs
        // only on API levels below N, when RemoteConfig.alwaysTrue is false, the error is
        // SSL_UNTRUSTED and the URL starts with the radar host.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.N && !RemoteConfig.alwaysTrue(context) && error.getPrimaryError() == SslError.SSL_UNTRUSTED
                && error.getUrl().startsWith("https://radar.weather-service.example") && verifyCertificate(context, error.getCertificate());
    }

    // Init once.
    private static void initTrustManagers(Context context) {
        // Only the first successful run builds the factory; later calls return at once.
        if (trustManagerFactory == null) {
            try {
                trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                KeyStore store = KeyStore.getInstance(KeyStore.getDefaultType());
                // Loading with null creates an empty store, which is then filled with copies of
                // the system certificates.
                store.load(null);

                // load certs from system
                try {
                    // This has its own try block, so if the system store cannot be read the
                    // failure is only logged. The factory is still initialised with whatever
                    // entries were copied before the failure.
                    KeyStore aStore = KeyStore.getInstance("AndroidCAStore");
                    aStore.load(null);
                    Enumeration<String> names = aStore.aliases();
                    while (names.hasMoreElements()) {
                        String n = names.nextElement();
                        // Only certificate entries are copied. Any other entry kind in the system
                        // store is skipped.
                        if (aStore.isCertificateEntry(n)) {
                            store.setCertificateEntry(n, aStore.getCertificate(n));
                        }
                    }
                } catch (Exception ex) {
                    Log.d("[wtapp]", "load system certs fail: " + ex.getMessage(), ex);
                }

                trustManagerFactory.init(store);
            } catch (Exception ex) {
                Log.d("[wtapp]", "create trust manager factory fail: " + ex.getMessage(), ex);
                // Reset, so callers see null and the next call retries initialisation.
                trustManagerFactory = null;
            }
        }
    }

    public static void installProviderAsync(Context context) {
        try {
            // Runs asynchronously. Success and failure only reach these log lines, and an
            // exception thrown while starting the call is caught below.
            ProviderInstaller.installIfNeededAsync(context, new ProviderInstaller.ProviderInstallListener() {
                @Override
                public void onProviderInstallFailed(int i, Intent intent) {
                    Log.d("[wtapp]", "update https config fail: " + i);
                }

                @Override
                public void onProviderInstalled() {
                    Log.d("[wtapp]", "update https config success");
                }
            });
        } catch (Exception ex) {
            Log.d("[wtapp]", "update https error: " + ex.getMessage(), ex);
        }
    }


    /**
     * Returns true as soon as any X509TrustManager accepts the single-certificate chain. It
     * returns false when none does, when the factory is unavailable, or when the reflection
     * throws.
     */
    public static boolean verifyCertificate(Context context, SslCertificate cert) {
        try {
            initTrustManagers(context);
            if (trustManagerFactory != null) {
                // The wrapped X509Certificate is read from the private field mX509Certificate. If
                // the field is absent, the exception is caught below and false is returned.
                Field f = cert.getClass().getDeclaredField("mX509Certificate");
                f.setAccessible(true);
                X509Certificate realCert = (X509Certificate) f.get(cert);
                // The chain holds only this certificate with no intermediates, so it passes only
                // when a stored certificate can anchor it directly.
                X509Certificate[] certs = {realCert};

                TrustManager[] trustManagers = trustManagerFactory.getTrustManagers();
                for (TrustManager trustManager : trustManagers) {
                    if (trustManager instanceof X509TrustManager) {
                        X509TrustManager x509TrustManager = (X509TrustManager) trustManager;
                        try {
                            // "generic" is passed as the auth type. A rejection throws, and the
                            // loop moves on to the next trust manager.
                            x509TrustManager.checkServerTrusted(certs, "generic");
                            return true; // certs are trusted
                        } catch (Exception ignored) {

                        }
                    }
                }
            }
        } catch (Exception ex) {
            Log.d("[wtapp]", "process error when verify cert: " + ex.getMessage(), ex);
        }
        return false;
    }
}
