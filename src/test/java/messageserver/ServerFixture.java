package messageserver;

import com.tibco.tibjms.TibjmsConnectionFactory;

import java.util.ArrayList;
import java.util.List;

import javax.jms.Connection;
import javax.jms.JMSException;

import org.junit.After;
import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Base of the test classes that share one stand-in message server on a free loopback port. */
public abstract class ServerFixture
{
    protected static MessageServer server;
    protected static String url;
    /** The connections a test opened; they are closed after it. */
    protected final List<Connection> connections = new ArrayList<>();

    @BeforeClass
    public static void startServer() throws Exception
    {
        server = new MessageServer(0).start();
        url = "tcp://localhost:" + server.getPort();
    }

    @AfterClass
    public static void stopServer() throws Exception
    {
        server.stop();
    }

    /** A started connection as admin with the given client ID. */
    protected Connection connect(String clientID) throws JMSException
    {
        Connection c = new TibjmsConnectionFactory(url, clientID, null).createConnection("admin", "");
        connections.add(c);
        c.start();
        return c;
    }

    @After
    public void closeConnections() throws JMSException
    {
        for (Connection c : connections) {
            c.close();
        }
    }
}
