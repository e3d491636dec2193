/*
 * Wraps another SSLSocketFactory and forwards every socket creation to it, then overwrites the
 * enabled protocols of each resulting SSLSocket with one fixed two-entry array. Cipher-suite
 * queries pass straight through, so the protocol list is the only difference from the delegate's
 * behavior.
 */
package app;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;

import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

import decoder.StringDecoder;

/**
 * A proxy for an {@link SSLSocketFactory delegate} which sets a fixed set of enabled
 * protocols on every SSL socket it creates.
 */
public class EnabledProtocolSocketFactory extends SSLSocketFactory {

    /**
     * Shared by all instances and handed to setEnabledProtocols as is. Each entry must name a
     * protocol the delegate's sockets support, or setEnabledProtocols throws
     * IllegalArgumentException.
     */
    public static final String[] enabledProtocols = {StringDecoder.decode("", ""),
            StringDecoder.decode("", "")};

    public final SSLSocketFactory delegate;

    public EnabledProtocolSocketFactory(final SSLSocketFactory base) {
        this.delegate = base;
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
    public Socket createSocket(final Socket s, final String host, final int port,
                               final boolean autoClose) throws IOException {
        // The layered variant wraps an already connected plain socket. The protocols are applied
        // before the socket reaches the caller, so the caller cannot have started a handshake yet.
        return applyEnabledProtocols(delegate.createSocket(s, host, port, autoClose));
    }

    @Override
    public Socket createSocket(final InetAddress address, final int port,
                               final InetAddress localAddress, final int localPort) throws IOException {
        return applyEnabledProtocols(delegate.createSocket(address, port, localAddress, localPort));
    }

    @Override
    public Socket createSocket(final InetAddress host, final int port) throws IOException {
        return applyEnabledProtocols(delegate.createSocket(host, port));
    }

    @Override
    public Socket createSocket(final String host, final int port, final InetAddress localHost,
                               final int localPort) throws IOException {
        return applyEnabledProtocols(delegate.createSocket(host, port, localHost, localPort));
    }

    @Override
    public Socket createSocket(final String host, final int port) throws IOException {
        return applyEnabledProtocols(delegate.createSocket(host, port));
    }

    /**
     * A delegate may return a socket that is not an SSLSocket; such sockets pass through
     * untouched. The same socket object is returned, not a copy.
     */
    public final Socket applyEnabledProtocols(final Socket s) {
        if (s instanceof SSLSocket) {
            ((SSLSocket) s).setEnabledProtocols(enabledProtocols);
        }
        return s;
    }
}
