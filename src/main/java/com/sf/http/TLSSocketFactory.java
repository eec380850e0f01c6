/*
 * Wraps the platform's default SSLSocketFactory and adds TLSv1.2 and TLSv1.3 to each returned
 * socket's enabled protocols when that socket supports them. All six createSocket overloads
 * delegate and then pass the result through enableTLS. The cipher-suite queries go straight to the
 * delegate, so only protocol enabling differs from the default factory.
 */
package com.sf.http;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

/**
 * The system's SSL socket factory, with TLS 1.2 and 1.3 switched on for every socket it makes
 * (older systems support them but do not enable them by default).
 */
public class TLSSocketFactory extends SSLSocketFactory {

    /**
     * Each name is added only if the socket lists it as supported, since setEnabledProtocols
     * rejects unsupported names.
     */
    private static final String[] TLS_PROTOCOLS = {"TLSv1.2", "TLSv1.3"};

    private final SSLSocketFactory delegate;

    public TLSSocketFactory() {
        // Taken once at construction; every socket comes from this one delegate.
        delegate = (SSLSocketFactory) SSLSocketFactory.getDefault();
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return delegate.getDefaultCipherSuites();
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return delegate.getSupportedCipherSuites();
    }

    @Override
    public Socket createSocket() throws IOException {
        return enableTLS(delegate.createSocket());
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        return enableTLS(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        return enableTLS(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        return enableTLS(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        return enableTLS(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        return enableTLS(delegate.createSocket(address, port, localAddress, localPort));
    }

    /**
     * Already enabled protocols are kept and the new ones are appended, so nothing is switched
     * off. For example, enabled [TLSv1, TLSv1.1] with TLSv1.2 supported but TLSv1.3 not becomes
     * [TLSv1, TLSv1.1, TLSv1.2]. A socket that is not an SSLSocket is returned unchanged.
     */
    private Socket enableTLS(Socket socket) {
        if (socket instanceof SSLSocket) {
            SSLSocket ssl = (SSLSocket) socket;
            List<String> supported = Arrays.asList(ssl.getSupportedProtocols());
            List<String> enabled = new ArrayList<String>(Arrays.asList(ssl.getEnabledProtocols()));
            for (String protocol : TLS_PROTOCOLS) {
                if (supported.contains(protocol) && !enabled.contains(protocol)) {
                    enabled.add(protocol);
                }
            }
            ssl.setEnabledProtocols(enabled.toArray(new String[0]));
        }
        return socket;
    }
}
