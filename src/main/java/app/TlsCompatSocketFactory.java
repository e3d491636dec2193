/*
 * Builds an SSLSocketFactory whose sockets get a protocol list and, on Android versions before
 * Lollipop, a cipher-suite list, both computed once in the static initializer. The initializer
 * probes an unconnected socket from the platform default factory. Each constructor call then
 * creates its delegate from an SSLContext initialized with the given trust manager. Every
 * createSocket overload forwards to that delegate and passes any SSLSocket it returns through
 * configureSocket, so both static arrays are shared by all instances.
 */
package app;

import android.os.Build;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.GeneralSecurityException;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Set;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.X509TrustManager;

import decoder.StringDecoder;

/**
 * Socket factory that restricts the enabled protocols (and, below API 21, the enabled
 * cipher suites) of every SSL socket it creates.
 */
public class TlsCompatSocketFactory extends SSLSocketFactory {
    /**
     * Stays null if the static probe fails or yields no socket, in which case configureSocket
     * leaves the delegate's protocols unchanged.
     */
    public static String[] enabledProtocols;
    /**
     * Set only below API 21. On newer versions it remains null, and sockets keep the delegate's
     * cipher suites.
     */
    public static String[] enabledCipherSuites;
    public SSLSocketFactory delegate;

    static {
        try {
            SSLSocket sslSocket = (SSLSocket) SSLSocketFactory.getDefault().createSocket();
            if (sslSocket != null) {
                // keep every supported protocol except the excluded one
                List<String> protocols = new LinkedList<String>();
                // Each supported name is upper-cased before the substring test, so the match
                // ignores the case of the protocol name. Matching names are dropped, and the rest
                // keep their platform order in the list.
                for (String protocol : sslSocket.getSupportedProtocols()) {
                    if (!protocol.toUpperCase().contains(StringDecoder.decode("", ""))) {
                        protocols.add(protocol);
                    }
                }
                enabledProtocols = protocols.toArray(new String[protocols.size()]);

                if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                    List<String> cipherSuites = Arrays.asList(new String[]{
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                            StringDecoder.decode("", ""),
                    });
                    List<String> allowedCiphers = Arrays.asList(sslSocket.getSupportedCipherSuites());
                    Set<String> intersection = new HashSet<String>(cipherSuites);
                    // retainAll keeps only the listed suites this socket actually supports, so
                    // setEnabledCipherSuites later is not given a name it would reject.
                    intersection.retainAll(allowedCiphers);

                    // The suites already enabled by default are added back, so the result is a
                    // union rather than a narrowing. For example, listed {A, B}, supported {A, C}
                    // and enabled {C} give {A, C}. The HashSet drops any preference order.
                    intersection.addAll(new HashSet<String>(Arrays.asList(sslSocket.getEnabledCipherSuites())));
                    enabledCipherSuites = intersection.toArray(new String[intersection.size()]);
                }
            }
        } catch (IOException e) {
            // Only IOException is caught here. The arrays then stay null, and sockets keep
            // whatever the delegate configures.
            e.printStackTrace();
        }
    }

    public TlsCompatSocketFactory(X509TrustManager trustManager) {
        try {
            SSLContext sslContext = SSLContext.getInstance(StringDecoder.decode("", ""));
            // A null trust manager passes null to init, which makes the context use the installed
            // default trust managers. The key managers and the random source also take their
            // defaults.
            sslContext.init(null, (trustManager != null) ? new X509TrustManager[]{trustManager} : null, null);
            delegate = sslContext.getSocketFactory();
        } catch (GeneralSecurityException e) {
            // no provider offers the (hidden) protocol name: the platform's default factory stands in
            delegate = (SSLSocketFactory) SSLSocketFactory.getDefault();
        }
    }

    /**
     * Must run before the handshake; each createSocket overload calls it right after creation.
     */
    public final void configureSocket(SSLSocket socket) {
        if (enabledProtocols != null) socket.setEnabledProtocols(enabledProtocols);
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            if (enabledCipherSuites != null)
                socket.setEnabledCipherSuites(enabledCipherSuites);
        }
    }

    @Override
    public String[] getDefaultCipherSuites() {
        return enabledCipherSuites;
    }

    @Override
    public String[] getSupportedCipherSuites() {
        return enabledCipherSuites;
    }

    @Override
    public Socket createSocket(String host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        if (socket instanceof SSLSocket) configureSocket((SSLSocket) socket);
        return socket;
    }

    @Override
    public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {
        Socket socket = delegate.createSocket(host, port, localHost, localPort);
        if (socket instanceof SSLSocket) configureSocket((SSLSocket) socket);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress host, int port) throws IOException {
        Socket socket = delegate.createSocket(host, port);
        if (socket instanceof SSLSocket) configureSocket((SSLSocket) socket);
        return socket;
    }

    @Override
    public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {
        Socket socket = delegate.createSocket(address, port, localAddress, localPort);
        if (socket instanceof SSLSocket) configureSocket((SSLSocket) socket);
        return socket;
    }

    @Override
    public Socket createSocket(Socket s, String host, int port, boolean autoClose) throws IOException {
        Socket socket = delegate.createSocket(s, host, port, autoClose);
        if (socket instanceof SSLSocket) configureSocket((SSLSocket) socket);
        return socket;
    }
}
