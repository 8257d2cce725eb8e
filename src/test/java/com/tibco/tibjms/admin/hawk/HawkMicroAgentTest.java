/*
 * Drives the monitoring microagent as its agent does. Each test starts its own server on a free
 * port, initializes the controller with command-line options, and keeps a separate admin
 * connection to set up and check server state. Calls go through invoke, which finds a method by
 * its descriptor and resolves it by reflection, so a descriptor whose name, argument types or
 * return type disagree with the public method fails the test. Further tests check that control
 * methods change the server, that a dropped connection is replaced on the next call, that a call
 * with no server fails, and that the parser refuses return values outside their descriptor.
 */
package com.tibco.tibjms.admin.hawk;

import static org.junit.Assert.*;

import COM.TIBCO.hawk.talon.CompositeData;
import COM.TIBCO.hawk.talon.DataDescriptor;
import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.TabularData;

import com.tibco.tibjms.TibjmsConnectionFactory;
import com.tibco.tibjms.admin.RouteInfo;
import com.tibco.tibjms.admin.TibjmsAdmin;
import com.tibco.tibjms.admin.TibjmsAdminException;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.Arrays;

import javax.jms.Connection;
import javax.jms.MessageProducer;
import javax.jms.Session;

import messageserver.MessageServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The microagent as the monitoring agent drives it, against the server stand-in started here on a
 * free loopback port.
 */
public class HawkMicroAgentTest
{
    MessageServer server;
    TibjmsAdmin admin;
    /**
     * One controller per test instance; start initializes it against that test's server.
     */
    HawkController agent = new HawkController();

    @Before
    public void start() throws Exception
    {
        server = new MessageServer(0).start();
        // The timeout option of 5000 is the value every method descriptor must report in
        // agentInvokesTheDescribedMethodsByName.
        agent.initialize(new String[]{"-server", url(server.getPort()), "-user", "admin", "-timeout", "5000"});
        admin = new TibjmsAdmin(url(server.getPort()), "admin", "");
    }

    @After
    public void stop() throws Exception
    {
        admin.close();
        server.stop();
    }

    static String url(int port)
    {
        return "tcp://localhost:" + port;
    }

    void send(String destination, boolean queue, int count) throws Exception
    {
        // Uses a short-lived client connection for each call; closing it also closes its session
        // and producer, so only the sent messages remain on the server.
        Connection c = new TibjmsConnectionFactory(url(server.getPort()), null, null).createConnection("admin", "");
        Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
        MessageProducer p = s.createProducer(queue ? s.createQueue(destination) : s.createTopic(destination));
        for (int i = 0; i < count; i++) {
            p.send(s.createTextMessage("message " + i));
        }
        c.close();
    }

    static Object[] row(TabularData table, String name)
    {
        // Matches on the first column only, and returns null when no row matches.
        for (Object[] row : table.getAllData()) {
            if (row[0].equals(name)) {
                return row;
            }
        }
        return null;
    }

    static Object column(TabularData table, Object[] row, String column)
    {
        // Finds the column's position by name; an unknown column gives index -1 and so an
        // exception rather than null.
        return row[Arrays.asList(table.getColumnNames()).indexOf(column)];
    }

    /** The public method the agent calls for a descriptor: its name, argument types and return type. */
    Method method(MethodDescriptor m) throws Exception
    {
        DataDescriptor[] arguments = m.getArgumentDescriptors();
        Class<?>[] types = new Class<?>[arguments.length];
        for (int i = 0; i < arguments.length; i++) {
            // The descriptor names argument types by class name, so each must load through
            // Class.forName or the lookup fails here.
            types[i] = Class.forName(arguments[i].getType());
        }
        // getMethod finds only public methods, inherited ones included, with exactly these
        // parameter types.
        Method method = agent.getClass().getMethod(m.getName(), types);
        // A descriptor without a return descriptor stands for a void method.
        Class<?> returns = m.getReturnDescriptor() == null ? void.class : Class.forName(m.getReturnDescriptor().getType());
        assertEquals(m.getName(), returns, method.getReturnType());
        return method;
    }

    /** Invokes a described method by its name, as the agent does. */
    Object invoke(String name, Object... args) throws Exception
    {
        // Looks the method up by name in the current description, so a method that is not
        // described cannot be called through here even if it exists.
        for (MethodDescriptor m : agent.describeMicroAgent().getMethodDescriptors()) {
            if (m.getName().equals(name)) {
                try {
                    return method(m).invoke(agent, args);
                } catch (InvocationTargetException e) {
                    // Unwraps the reflective wrapper so tests see the method's own exception, such
                    // as a MicroAgentException.
                    throw (Exception)e.getCause();
                }
            }
        }
        throw new AssertionError(name + " is not described");
    }

    interface Step
    {
        void run() throws Exception;
    }

    static String refusal(Step step) throws Exception
    {
        try {
            step.run();
        } catch (MicroAgentException e) {
            return e.getMessage();
        }
        // Reached only when the step completed, which counts as a failure.
        throw new AssertionError("accepted");
    }

    @Test
    public void agentInvokesTheDescribedMethodsByName() throws Exception
    {
        send("hawk.q", true, 2);
        // Adds a route to port 1 on localhost, which the test expects to show as disconnected with
        // no statistics.
        admin.createRoute(new RouteInfo("hawk.route", "tcp://localhost:1", null));
        MethodDescriptor[] methods = agent.describeMicroAgent().getMethodDescriptors();
        // The description must list exactly 10 methods, each carrying the 5000 timeout from
        // initialize and a signature that method can resolve.
        assertEquals(10, methods.length);
        for (MethodDescriptor m : methods) {
            assertEquals(5000, m.getTimeout());
            method(m);
        }

        // The hawk.> pattern matches only hawk.q, which the send created; 2 sent and none consumed
        // gives 2 pending, 2 in and 0 out, all as Long.
        TabularData queues = (TabularData)invoke("getQueues", "hawk.>");
        assertEquals(1, queues.getAllData().length);
        Object[] q = row(queues, "hawk.q");
        assertEquals(2L, column(queues, q, "pendingMessageCount"));
        assertEquals(2L, column(queues, q, "inTotalMessages"));
        assertEquals(0L, column(queues, q, "outTotalMessages"));

        CompositeData info = (CompositeData)invoke("getServerInfo");
        // The server-wide pending count is 2 because this test's server holds only the two hawk.q
        // messages.
        assertEquals(2L, info.getValue("pendingMessageCount"));
        assertEquals(url(server.getPort()), info.getValue("URL"));

        TabularData routes = (TabularData)invoke("getRoutes");
        Object[] r = row(routes, "hawk.route");
        assertEquals(Boolean.FALSE, column(routes, r, "connected"));
        // A route with no statistics reports -1 for its inbound total.
        assertEquals(-1L, column(routes, r, "inTotalMessages"));

        TabularData connections = (TabularData)invoke("getConnections");
        assertEquals(2, connections.getAllData().length);   // this test's admin and the agent's
        // Nothing under hawk. is a topic, so the table is empty rather than null.
        assertEquals(0, ((TabularData)invoke("getTopics", "hawk.>")).getAllData().length);
    }

    @Test
    public void controlMethodsActOnTheServer() throws Exception
    {
        send("hawk.purged", true, 1);
        send("hawk.kept", true, 1);
        // d1 has no client ID and d2 has c2; both are on hawk.t, so the one publish below is
        // pending on each.
        admin.createDurable("hawk.t", "d1", null, null, false, false);
        admin.createDurable("hawk.t", "d2", "c2", null, false, false);
        send("hawk.t", false, 1);

        invoke("purgeQueue", "hawk.purged");
        assertEquals(0, admin.getQueue("hawk.purged").getPendingMessageCount());
        assertEquals(1, admin.getQueue("hawk.kept").getPendingMessageCount());

        invoke("purgeDurable", "d1", "");   // empty client ID: none
        assertEquals(0, admin.getDurable("d1", null).getPendingMessageCount());
        // Only d1 was purged, so d2 keeps its message.
        assertEquals(1, admin.getDurable("d2", "c2").getPendingMessageCount());
        invoke("purgeTopic", "hawk.t");
        // Purging the topic empties its durables as well, so d2 drops to 0.
        assertEquals(0, admin.getDurable("d2", "c2").getPendingMessageCount());

        invoke("rotateLog");
        invoke("shutdown");
        // A new admin connection must now fail, which shows that shutdown reached the server.
        try {
            new TibjmsAdmin(url(server.getPort()), "admin", "").close();
            fail("the server still takes connections after shutdown");
        } catch (TibjmsAdminException e) {
            // expected
        }
    }

    @Test
    public void aFailedAttemptIsRetriedOverANewConnection() throws Exception
    {
        // Finds the agent's connection, making one first if there is none, then drops it from the
        // server side.
        long dropped = agentConnection();
        admin.destroyConnection(dropped);
        agent.getServerInfo();
        // getServerInfo must succeed by reconnecting, and the new connection carries a different
        // ID.
        assertNotEquals(dropped, agentConnection());
    }

    /** The ID of the agent's admin connection, made by a call if there is none. */
    long agentConnection() throws Exception
    {
        for (Object[] row : agent.getConnections().getAllData()) {
            // The agent's connection is the one whose ID differs from this test's admin
            // connection; with only these two open, the first such row is the agent's.
            if ((Long)row[0] != admin.getConnectionId()) {
                return (Long)row[0];
            }
        }
        throw new AssertionError("the agent has no connection");
    }

    @Test(timeout = 10000)
    public void withNoServerACallFailsAfterItsRetry() throws Exception
    {
        // Binds a free loopback port and then closes it, so nothing listens there when the
        // controller tries to connect.
        ServerSocket free = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
        free.close();
        HawkController alone = new HawkController();
        // No user or timeout options are given; the test timeout of 10000 ms bounds the first
        // attempt and its retry.
        alone.initialize(new String[]{"-server", url(free.getLocalPort())});
        try {
            alone.purgeQueue("q");
            fail("purged with no server");
        } catch (MicroAgentException e) {
            // The failure message must carry the connection error text.
            assertTrue(e.getMessage(), e.getMessage().contains("Unable to connect"));
        }
    }

    @Test
    public void returnsHoldOnlyWhatTheirDescriptorDeclares() throws Exception
    {
        HawkParser parser = agent.getParser();
        // Returns are built only from declared fields, so an unknown field name is refused as soon
        // as it is added.
        assertTrue(refusal(() -> parser.getReturn("getServerInfo").addValue("noSuchField", 1))
            .startsWith("Invalid field name noSuchField"));
        assertTrue(refusal(() -> parser.getTabularReturn("getQueues").addValue("noSuchColumn", "x"))
            .startsWith("Invalid field name noSuchColumn"));
        assertTrue(refusal(() -> parser.getTabularReturn("getQueues").addValue("pendingMessageCount", 1))
            .startsWith("Cannot assign"));   // an Integer for a Long column
        // addRow checks that every column has a value, and pendingMessageCount was never set.
        assertTrue(refusal(() -> parser.getTabularReturn("getQueues").addValue("name", "q").addRow())
            .startsWith("No value supplied for pendingMessageCount"));
        // getQueues returns a table, so a request for a single-valued return is refused, as is a
        // request for a method the parser does not know.
        assertTrue(refusal(() -> parser.getReturn("getQueues")).startsWith("MicroAgent asked for non-tabular"));
        assertTrue(refusal(() -> parser.getReturn("noSuchMethod")).startsWith("Invalid method name"));
    }
}
