package iaik.security.ssl;

/**
 * Stand-in for the IAIK toolkit's SSLTransport as a ChainVerifier sees it: the local end of a
 * handshake, which tells the verifier whether the peer is a server or a client.
 */
public class SSLTransport {
    static final SSLTransport CLIENT = new SSLTransport(true);
    static final SSLTransport SERVER = new SSLTransport(false);

    final boolean client;

    private SSLTransport(boolean client) {
        this.client = client;
    }
}
