/*
 * Builds HTTPS sockets and clients for the Apache-style HTTP stack, limiting enabled TLS protocols
 * to 1.2, or to 1.2 and 1.3 on API 29 (Q) and later. The factory keeps its own SSLContext; the two
 * createSocket overloads that take no HTTP parameters create sockets from it and pass them through
 * enableTLSOnSocket, while the HttpParams and HttpContext overloads defer to the superclass
 * unchanged. The static helpers either build a new HttpClient with the same protocol choice or
 * return the client already held by the ApiService singleton.
 */
package com.fenrono.app.android;

import android.os.Build;

import com.fenrono.app.android.unit.AppLog;
import com.fenrono.app.android.webservice.ApiService;

import cz.msebera.android.httpclient.client.HttpClient;
import cz.msebera.android.httpclient.conn.ssl.SSLConnectionSocketFactory;
import cz.msebera.android.httpclient.conn.ssl.SSLContexts;
import cz.msebera.android.httpclient.impl.client.DefaultHttpClient;
import cz.msebera.android.httpclient.impl.client.HttpClientBuilder;
import cz.msebera.android.httpclient.params.HttpParams;
import cz.msebera.android.httpclient.protocol.HttpContext;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;

public class MySSLSocketFactory extends com.loopj.android.http.MySSLSocketFactory {

    /**
     * Protocol lists for setEnabledProtocols and SSLConnectionSocketFactory; TLS_V1213 is used
     * only from API 29 (Q), since setEnabledProtocols rejects protocol names the platform socket
     * does not support.
     */
    private static final String[] TLS_V1213 = {"TLSv1.2", "TLSv1.3"};
    private static final String[] TLS_V12 = {"TLSv1.2"};

    /**
     * The SSLContext whose socket factory produces the sockets for the plain and layered
     * createSocket overloads.
     */
    final SSLContext internalSSLSocketFactory;

    /**
     * The truststore goes only to the superclass; the internal context is initialised with the
     * platform defaults and never sees it.
     */
    public MySSLSocketFactory(KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);

        this.internalSSLSocketFactory = SSLContexts.createDefault();

        AppLog.d("## " +    internalSSLSocketFactory.getSupportedSSLParameters().toString() );

        // default key and trust managers of the platform
        internalSSLSocketFactory.init(null, null, null);
    }


    @Override
    public Socket createSocket() throws IOException {
        AppLog.d("createSocket Socket");
        return enableTLSOnSocket(this.internalSSLSocketFactory.getSocketFactory().createSocket());
    }

    /**
     * Layers TLS over an already connected socket for host and port; autoClose decides whether
     * closing the TLS socket also closes the underlying one.
     */
    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        AppLog.d("createSocket Socket");
        return enableTLSOnSocket(this.internalSSLSocketFactory.getSocketFactory().createSocket(socket, host, port, autoClose));
    }

    @Override
    public Socket createSocket(HttpParams params) throws IOException {
        AppLog.d("createSocket HttpParams");
        return super.createSocket(params);
    }

    @Override
    public Socket createSocket(HttpContext context) throws IOException {
        AppLog.d("createSocket HttpContext");
        return super.createSocket(context);
    }

    /**
     * Null and non-TLS sockets are returned untouched. For an SSLSocket the enabled protocol set
     * is replaced, not extended, so any older protocols the platform would otherwise allow are
     * switched off before the handshake.
     */
    private Socket enableTLSOnSocket(Socket socket) {
        if(socket != null && (socket instanceof SSLSocket)) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                ((SSLSocket) socket).setEnabledProtocols(TLS_V1213);
            } else {
                ((SSLSocket) socket).setEnabledProtocols(TLS_V12);
            }

            AppLog.d("enable TLS On Socket");
        }
        return socket;
    }

    /**
     * Uses a fresh default SSLContext, null cipher suites so the context defaults apply, and the
     * browser-compatible hostname verifier; the protocol array mirrors the API-level choice in
     * enableTLSOnSocket.
     */
    public static HttpClient createMyHttpClient() {
        SSLConnectionSocketFactory  sslConnectionSocketFactory;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            sslConnectionSocketFactory = new SSLConnectionSocketFactory(SSLContexts.createDefault(), new String[] { TLS_V1213[0], TLS_V1213[1] }, null, SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        } else {
            sslConnectionSocketFactory = new SSLConnectionSocketFactory(SSLContexts.createDefault(), new String[] { TLS_V12[0] }, null, SSLConnectionSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        }

        return HttpClientBuilder.create().setSSLSocketFactory(sslConnectionSocketFactory).build();
    }

    /**
     * Returns the HttpClient held by the ApiService singleton's client, cast to DefaultHttpClient;
     * a ClassCastException follows if that client is of another HttpClient type.
     */
    public static DefaultHttpClient createMyDefaultHttpClient(){
        return (DefaultHttpClient) ApiService.getInstance().client.getHttpClient();
    }
}
