/*
 * Serves Hawk monitoring calls for one server. initialize sets the server, login and timeout,
 * describeMicroAgent publishes the method descriptors, and each public method reads data through a
 * shared admin connection and builds its return value with a HawkParser. All methods share the
 * fields _admin and parser. The connection is opened on first use, kept between calls, and closed
 * and dropped after a failure. Each call runs in an ErrState loop: it connects if needed, runs the
 * request, and on failure retries once over a new connection before throwing.
 */
package com.tibco.tibjms.admin.hawk;

import COM.TIBCO.hawk.talon.CompositeData;
import COM.TIBCO.hawk.talon.CompositeDataDescriptor;
import COM.TIBCO.hawk.talon.DataDescriptor;
import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;
import COM.TIBCO.hawk.talon.TabularData;
import COM.TIBCO.hawk.talon.TabularDataDescriptor;

import com.tibco.tibjms.admin.ConnectionInfo;
import com.tibco.tibjms.admin.QueueInfo;
import com.tibco.tibjms.admin.RouteInfo;
import com.tibco.tibjms.admin.ServerInfo;
import com.tibco.tibjms.admin.TibjmsAdmin;
import com.tibco.tibjms.admin.TibjmsAdminException;
import com.tibco.tibjms.admin.TopicInfo;

/**
 * Responds to Hawk methods that monitor the server: its information, queues, topics, routes and
 * connections, read through an admin connection made on the first call.
 */
public class HawkListener {
    /**
     * A failed attempt is retried once, over a new connection.
     */
    private static final int RETRIES = 1;
    /**
     * The server's URL; null means tcp://localhost:7222.
     */
    protected String url = null;
    /**
     * Used as the admin login unless initialize is given -user or -password.
     */
    protected String user = "admin";
    protected String password = "";
    /**
     * Milliseconds the agent waits for a method, given in every method descriptor.
     */
    protected int timeout = 10000;
    /**
     * The admin connection; null until a method connects, and again after a failed attempt.
     */
    protected TibjmsAdmin _admin = null;
    /**
     * Built once by getParser from describeMicroAgent. url and timeout changes made after that do
     * not reach it.
     */
    private HawkParser parser = null;

    /**
     * Configures the microagent from the arguments the agent passes:
     * -server url, -user name, -password password, -timeout milliseconds.
     */
    public void initialize(String[] args) throws MicroAgentException {
        // Arguments are read as name-value pairs. A final name without a value is ignored, and a
        // non-numeric -timeout throws NumberFormatException.
        for (int i = 0; i + 1 < args.length; i += 2) {
            if (args[i].equals("-server"))
                url = args[i + 1];
            else if (args[i].equals("-user"))
                user = args[i + 1];
            else if (args[i].equals("-password"))
                password = args[i + 1];
            else if (args[i].equals("-timeout"))
                timeout = Integer.parseInt(args[i + 1]);
            else
                throw new MicroAgentException("Unknown argument " + args[i]);
        }
    }

    /**
     * The monitoring methods; subclasses put theirs after these.
     */
    MethodDescriptor[] getMethods() {
        // Shared by getQueues and getTopics as their single argument.
        DataDescriptor[] pattern = new DataDescriptor[]{
                field("pattern", String.class, "name or wildcard pattern, empty for all")};
        // Each descriptor takes the timeout at the moment it is built, so initialize must run
        // before describeMicroAgent for a configured timeout to appear. The column names here must
        // match the keys the public methods pass to addValue and addStats.
        return new MethodDescriptor[]{
                new MethodDescriptor("getServerInfo", "information about this server",
                        new CompositeDataDescriptor("serverInfo", "server information",
                                new DataDescriptor[]{
                                        field("serverName", String.class, "server name"),
                                        field("URL", String.class, "server URL"),
                                        field("upTime", Long.class, "milliseconds since start"),
                                        field("queueCount", Integer.class, "number of queues"),
                                        field("topicCount", Integer.class, "number of topics"),
                                        field("durableCount", Integer.class, "number of durables"),
                                        field("connectionCount", Integer.class, "number of connections"),
                                        field("pendingMessageCount", Long.class, "messages pending"),
                                        field("pendingMessageSize", Long.class, "bytes pending"),
                                        field("inboundMessageCount", Long.class, "messages received"),
                                        field("outboundMessageCount", Long.class, "messages sent")}),
                        null, false, 0, timeout),
                new MethodDescriptor("getQueues", "queues matching a pattern, with statistics",
                        new TabularDataDescriptor("queues", "one row a queue", withStats(
                                new DataDescriptor[]{
                                        field("name", String.class, "queue name"),
                                        field("pendingMessageCount", Long.class, "messages pending"),
                                        field("pendingMessageSize", Long.class, "bytes pending"),
                                        field("consumerCount", Integer.class, "number of consumers")}),
                                new String[]{"name"}),
                        pattern, false, 0, timeout),
                new MethodDescriptor("getTopics", "topics matching a pattern, with statistics",
                        new TabularDataDescriptor("topics", "one row a topic", withStats(
                                new DataDescriptor[]{
                                        field("name", String.class, "topic name"),
                                        field("pendingMessageCount", Long.class, "messages pending"),
                                        field("pendingMessageSize", Long.class, "bytes pending"),
                                        field("subscriberCount", Integer.class, "number of subscribers"),
                                        field("durableCount", Integer.class, "number of durables")}),
                                new String[]{"name"}),
                        pattern, false, 0, timeout),
                new MethodDescriptor("getRoutes", "routes of this server, with statistics",
                        new TabularDataDescriptor("routes", "one row a route", withStats(
                                new DataDescriptor[]{
                                        field("name", String.class, "route name"),
                                        field("URL", String.class, "URL of the other server"),
                                        field("connected", Boolean.class, "whether the route is connected")}),
                                new String[]{"name"}),
                        null, false, 0, timeout),
                new MethodDescriptor("getConnections", "client connections to this server",
                        new TabularDataDescriptor("connections", "one row a connection",
                                new DataDescriptor[]{
                                        field("ID", Long.class, "connection ID"),
                                        field("type", String.class, "connection type"),
                                        field("host", String.class, "client host"),
                                        field("userName", String.class, "user name"),
                                        field("clientID", String.class, "client ID"),
                                        field("sessionCount", Integer.class, "number of sessions"),
                                        field("consumerCount", Integer.class, "number of consumers"),
                                        field("producerCount", Integer.class, "number of producers")},
                                new String[]{"ID"}),
                        null, false, 0, timeout)
        };
    }

    /**
     * Shortens the descriptor tables above. It only forwards its arguments.
     */
    private static DataDescriptor field(String name, Class type, String description) {
        return new DataDescriptor(name, type, description);
    }

    /**
     * Appends the columns that HawkTabReturn.addStats fills for the prefixes "in" and "out".
     */
    private static DataDescriptor[] withStats(DataDescriptor[] columns) {
        // Adds 8 columns: 4 statistics for each of the 2 prefixes. For example, the 4 queue
        // columns grow to 12.
        DataDescriptor[] all = new DataDescriptor[columns.length + 8];
        System.arraycopy(columns, 0, all, 0, columns.length);
        int k = columns.length;
        String[] prefixes = new String[]{"in", "out"};
        for (int i = 0; i < prefixes.length; i++) {
            String dir = (i == 0) ? "inbound" : "outbound";
            // Produces inByteRate, inMessageRate, inTotalBytes, inTotalMessages, and then the four
            // out columns in the same order.
            all[k++] = field(prefixes[i] + "ByteRate", Long.class, dir + " bytes a second, -1 if none");
            all[k++] = field(prefixes[i] + "MessageRate", Long.class, dir + " messages a second, -1 if none");
            all[k++] = field(prefixes[i] + "TotalBytes", Long.class, dir + " bytes, -1 if none");
            all[k++] = field(prefixes[i] + "TotalMessages", Long.class, dir + " messages, -1 if none");
        }
        return all;
    }

    /**
     * Allows the microagent to describe itself to Hawk.
     */
    public MicroAgentDescriptor describeMicroAgent() throws MicroAgentException {
        // The server URL is part of the microagent's name, so agents watching different servers
        // get different names.
        String server = (url == null) ? "tcp://localhost:7222" : url;
        return new MicroAgentDescriptor("com.tibco.tibjms.admin.hawk.HawkListener." + server,
                "JMS_listener (" + server + ")", "JMS monitoring microagent", getMethods());
    }

    /**
     * Makes the parser that builds the return values, if needed.
     */
    HawkParser getParser() throws MicroAgentException {
        // Built on first use and kept, so every later call reuses the same descriptors.
        if (parser == null)
            parser = new HawkParser(describeMicroAgent());
        return parser;
    }

    /**
     * Information about this server.
     */
    public CompositeData getServerInfo() throws MicroAgentException {
        // Stays null only when the loop ends by throwing, so a returned value is always filled in.
        CompositeData result = null;
        ErrState err = new ErrState();
        // Each pass is one attempt, and the loop ends when succeed is called. fail either lets the
        // loop run again or throws out of the method.
        while (err.keepGoing()) {
            // Needed on every pass, because a failed attempt sets _admin to null and the next
            // attempt must reconnect.
            err.checkConnect();
            try {
                ServerInfo info = _admin.getInfo();
                // Fills one composite value, with keys taken from the getServerInfo descriptor.
                result = getParser().getReturn("getServerInfo")
                        .addValue("serverName", info.getServerName())
                        .addValue("URL", info.getURL())
                        .addValue("upTime", info.getUpTime())
                        .addValue("queueCount", info.getQueueCount())
                        .addValue("topicCount", info.getTopicCount())
                        .addValue("durableCount", info.getDurableCount())
                        .addValue("connectionCount", info.getConnectionCount())
                        .addValue("pendingMessageCount", info.getPendingMessageCount())
                        .addValue("pendingMessageSize", info.getPendingMessageSize())
                        .addValue("inboundMessageCount", info.getInboundMessageCount())
                        .addValue("outboundMessageCount", info.getOutboundMessageCount())
                        .returnValue();
                // Marks the call done. Without this the loop would repeat the request.
                err.succeed();
            }
            catch (TibjmsAdminException e) {
                // Closes and drops the connection. The first failure allows one more attempt, and
                // the second is thrown to Hawk.
                err.fail(new MicroAgentException(e.toString()));
            }
        }
        return result;
    }

    /**
     * Queues matching the pattern, with their statistics.
     */
    public TabularData getQueues(String pattern) throws MicroAgentException {
        // Same retry loop as getServerInfo, with one row per matching queue.
        TabularData result = null;
        ErrState err = new ErrState();
        while (err.keepGoing()) {
            err.checkConnect();
            try {
                // The pattern from Hawk is passed unchanged to the admin query.
                QueueInfo[] queues = _admin.getQueuesStatistics(pattern);
                // A new table is taken on each attempt, so rows from a failed attempt never reach
                // the result.
                HawkTabReturn ret = getParser().getTabularReturn("getQueues");
                // Each row sets its named columns and the in and out statistics, then addRow
                // closes it. A server with no matching queues gives an empty table.
                for (int i = 0; i < queues.length; i++)
                    ret.addValue("name", queues[i].getName())
                            .addValue("pendingMessageCount", queues[i].getPendingMessageCount())
                            .addValue("pendingMessageSize", queues[i].getPendingMessageSize())
                            .addValue("consumerCount", queues[i].getConsumerCount())
                            .addStats("in", queues[i].getInboundStatistics())
                            .addStats("out", queues[i].getOutboundStatistics())
                            .addRow();
                // Built only after every row has been added without error.
                result = ret.returnValue();
                err.succeed();
            }
            catch (TibjmsAdminException e) {
                err.fail(new MicroAgentException(e.toString()));
            }
        }
        return result;
    }

    /**
     * Topics matching the pattern, with their statistics.
     */
    public TabularData getTopics(String pattern) throws MicroAgentException {
        // Same loop as getQueues, with subscriber and durable counts in place of the consumer
        // count.
        TabularData result = null;
        ErrState err = new ErrState();
        while (err.keepGoing()) {
            err.checkConnect();
            try {
                TopicInfo[] topics = _admin.getTopicsStatistics(pattern);
                // A new table on each attempt discards rows from a failed try.
                HawkTabReturn ret = getParser().getTabularReturn("getTopics");
                for (int i = 0; i < topics.length; i++)
                    ret.addValue("name", topics[i].getName())
                            .addValue("pendingMessageCount", topics[i].getPendingMessageCount())
                            .addValue("pendingMessageSize", topics[i].getPendingMessageSize())
                            .addValue("subscriberCount", topics[i].getSubscriberCount())
                            .addValue("durableCount", topics[i].getDurableCount())
                            .addStats("in", topics[i].getInboundStatistics())
                            .addStats("out", topics[i].getOutboundStatistics())
                            .addRow();
                // Reached only when every topic row has been added.
                result = ret.returnValue();
                err.succeed();
            }
            catch (TibjmsAdminException e) {
                err.fail(new MicroAgentException(e.toString()));
            }
        }
        return result;
    }

    /**
     * Routes of this server, with their statistics.
     */
    public TabularData getRoutes() throws MicroAgentException {
        // Takes no pattern and lists every route the server reports, using the same retry loop.
        TabularData result = null;
        ErrState err = new ErrState();
        while (err.keepGoing()) {
            err.checkConnect();
            try {
                RouteInfo[] routes = _admin.getRoutes();
                // A new table on each attempt. Each route also gets its in and out statistics
                // columns.
                HawkTabReturn ret = getParser().getTabularReturn("getRoutes");
                for (int i = 0; i < routes.length; i++)
                    ret.addValue("name", routes[i].getName())
                            .addValue("URL", routes[i].getURL())
                            .addValue("connected", routes[i].isConnected())
                            .addStats("in", routes[i].getInboundStatistics())
                            .addStats("out", routes[i].getOutboundStatistics())
                            .addRow();
                // Reached only when every route row has been added.
                result = ret.returnValue();
                err.succeed();
            }
            catch (TibjmsAdminException e) {
                err.fail(new MicroAgentException(e.toString()));
            }
        }
        return result;
    }

    /**
     * Client connections to this server.
     */
    public TabularData getConnections() throws MicroAgentException {
        // Lists the server's client connections. These rows carry no statistics columns.
        TabularData result = null;
        ErrState err = new ErrState();
        while (err.keepGoing()) {
            err.checkConnect();
            try {
                ConnectionInfo[] connections = _admin.getConnections();
                // A new table on each attempt, keyed by connection ID in the descriptor.
                HawkTabReturn ret = getParser().getTabularReturn("getConnections");
                for (int i = 0; i < connections.length; i++)
                    ret.addValue("ID", connections[i].getID())
                            .addValue("type", connections[i].getType())
                            .addValue("host", connections[i].getHost())
                            .addValue("userName", connections[i].getUserName())
                            .addValue("clientID", connections[i].getClientID())
                            .addValue("sessionCount", connections[i].getSessionCount())
                            .addValue("consumerCount", connections[i].getConsumerCount())
                            .addValue("producerCount", connections[i].getProducerCount())
                            .addRow();
                // Reached only when every connection row has been added.
                result = ret.returnValue();
                err.succeed();
            }
            catch (TibjmsAdminException e) {
                err.fail(new MicroAgentException(e.toString()));
            }
        }
        return result;
    }

    /**
     * The attempts of one call: each pass calls checkConnect, then succeed or fail. A failed
     * attempt drops the connection, so the next pass connects again; once the retry is spent,
     * fail throws.
     */
    class ErrState {
        /**
         * Counts both refused connections and failed requests within one call. For example, one
         * refused connect followed by one failed request makes 2 failures, so the call throws.
         */
        private int failures = 0;
        private boolean done = false;

        boolean keepGoing() {
            return !done;
        }

        /**
         * Connects if there is no connection; a refused connection counts as a failed attempt.
         */
        void checkConnect() throws MicroAgentException {
            // Loops until a connection opens or fail throws. A refused connection leaves _admin
            // null, so fail has nothing to close.
            while (_admin == null) {
                try {
                    _admin = new TibjmsAdmin(url, user, password);
                }
                catch (TibjmsAdminException e) {
                    // With RETRIES at 1, the first refusal loops to try again and the second is
                    // thrown.
                    fail(new MicroAgentException(e.toString()));
                }
            }
        }

        void succeed() {
            // Ends the keepGoing loop of the calling method.
            done = true;
        }

        void fail(MicroAgentException e) throws MicroAgentException {
            // Closes before dropping. An error from close is ignored because the reference is
            // cleared anyway.
            if (_admin != null) {
                try {
                    _admin.close();
                }
                catch (TibjmsAdminException ignored) {
                    // the connection is dropped either way
                }
                // Clearing the field makes the next checkConnect, in this call or a later one,
                // open a new connection.
                _admin = null;
            }
            // The failure count is incremented first. With RETRIES 1, the first failure returns
            // (count 1) and the second throws (count 2), so each call makes at most two attempts.
            if (++failures > RETRIES)
                throw e;
        }
    }
}
