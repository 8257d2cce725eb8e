package iaik.security.ssl;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Arrays;

import javax.net.ssl.SSLPeerUnverifiedException;
import javax.net.ssl.SSLSession;

/**
 * Stand-in for the IAIK toolkit's SSLSocket: a socket over a JSSE (javax.net.ssl) socket made
 * with a context's settings. The handshake runs at the first read or write; renegotiate starts
 * a new one.
 */
public class SSLSocket extends Socket {
    private final javax.net.ssl.SSLSocket socket;

    public SSLSocket(String host, int port, SSLClientContext context) throws IOException {
        this(context.getSocketFactory().createSocket(host, port));
    }

    public SSLSocket(InetAddress host, int port, SSLClientContext context) throws IOException {
        this(context.getSocketFactory().createSocket(host, port));
    }

    public SSLSocket(String host, int port, InetAddress localAddress, int localPort,
                     SSLClientContext context) throws IOException {
        this(context.getSocketFactory().createSocket(host, port, localAddress, localPort));
    }

    public SSLSocket(InetAddress host, int port, InetAddress localAddress, int localPort,
                     SSLClientContext context) throws IOException {
        this(context.getSocketFactory().createSocket(host, port, localAddress, localPort));
    }

    /** Layers SSL over a connected socket. */
    public SSLSocket(Socket socket, SSLClientContext context) throws IOException {
        this(context.getSocketFactory().createSocket(socket, socket.getInetAddress().getHostName(),
                                                     socket.getPort(), true));
    }

    SSLSocket(Socket socket) {
        this.socket = (javax.net.ssl.SSLSocket) socket;
    }

    /** The peer's chain, leaf first, or null if the peer sent none. */
    public X509Certificate[] getPeerCertificateChain() {
        try {
            Certificate[] chain = socket.getSession().getPeerCertificates();
            return Arrays.copyOf(chain, chain.length, X509Certificate[].class);
        } catch (SSLPeerUnverifiedException e) {
            return null;
        }
    }

    /**
     * Gives null when JSSE negotiated a suite with no constant in CipherSuite, such as any suite
     * named TLS_, whereas the toolkit reports the suite it is using.
     */
    public CipherSuite getActiveCipherSuite() {
        return CipherSuite.forName(socket.getSession().getCipherSuite());
    }

    public SSLSession getSession() {
        return socket.getSession();
    }

    public void renegotiate() throws IOException {
        socket.startHandshake();
    }

    public InputStream getInputStream() throws IOException {
        return socket.getInputStream();
    }

    public OutputStream getOutputStream() throws IOException {
        return socket.getOutputStream();
    }

    public void close() throws IOException {
        socket.close();
    }

    public boolean isClosed() {
        return socket.isClosed();
    }

    public boolean isConnected() {
        return socket.isConnected();
    }

    public InetAddress getInetAddress() {
        return socket.getInetAddress();
    }

    public int getPort() {
        return socket.getPort();
    }

    public int getLocalPort() {
        return socket.getLocalPort();
    }

    public String toString() {
        return socket.toString();
    }
}
