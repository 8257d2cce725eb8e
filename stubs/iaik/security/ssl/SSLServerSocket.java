package iaik.security.ssl;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Stand-in for the IAIK toolkit's SSLServerSocket: a listening socket whose accepted
 * connections are SSLSockets in server mode, with the server context's settings.
 */
public class SSLServerSocket extends ServerSocket {
    private final SSLServerContext context;

    public SSLServerSocket(int port, SSLServerContext context) throws IOException {
        super(port);
        this.context = context;
    }

    public SSLServerSocket(int port, int backlog, SSLServerContext context) throws IOException {
        super(port, backlog);
        this.context = context;
    }

    public SSLServerSocket(int port, int backlog, InetAddress bindAddress, SSLServerContext context)
        throws IOException {
        super(port, backlog, bindAddress);
        this.context = context;
    }

    public Socket accept() throws IOException {
        Socket socket = super.accept();
        return new SSLSocket(context.getSocketFactory().createSocket(
            socket, socket.getInetAddress().getHostAddress(), socket.getPort(), true));
    }
}
