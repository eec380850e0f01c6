/*
 * Reads one or more X.509 certificates from an app asset into a new KeyStore of the platform
 * default type, giving each one an alias in sequence. Errors are logged and swallowed, so a caller
 * gets null if setup failed, or a partly filled store if a later certificate failed.
 */
package com.fenrono.app.android.utils;

import android.content.res.AssetManager;
import android.util.Log;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;

public class SslUtils {

    // Builds a KeyStore holding the X.509 certificate(s) read from the given asset
    public static KeyStore getKeyStore(AssetManager mAsset, String mCertName) {
        InputStream caInput = null;
        KeyStore keyStore = null;

        try {
            caInput = mAsset.open(mCertName);
            BufferedInputStream bis = new BufferedInputStream(caInput);
            // Load CAs from an InputStream
            CertificateFactory cf = CertificateFactory.getInstance("X.509");
            keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null sets up an empty store; setCertificateEntry throws on a KeyStore
            // that was never loaded.
            keyStore.load(null, null);

            // Reads certificates one after another until the buffered stream reports no bytes
            // left, so a file holding several concatenated certificates yields several entries.
            while (bis.available() > 0) {
                Certificate cert = cf.generateCertificate(bis);
                // The alias follows the current entry count: three certificates become "ca", "ca1"
                // and "ca2".
                keyStore.setCertificateEntry(keyStore.size() == 0 ? "ca" : "ca" + keyStore.size(), cert);
            }
        } catch (Exception e){
            Log.d("SSLUtils", e.getMessage());
        } finally {
            try {
                if (caInput != null) {
                    caInput.close();
                }
            } catch (IOException e) {
            }
        }
        return keyStore;
    }


}
