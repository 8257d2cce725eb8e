package messageserver;

import org.junit.AfterClass;
import org.junit.BeforeClass;

/** Base of the test classes that share one stand-in message server on a free loopback port. */
public abstract class ServerFixture
{
    protected static MessageServer server;
    protected static String url;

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
}
