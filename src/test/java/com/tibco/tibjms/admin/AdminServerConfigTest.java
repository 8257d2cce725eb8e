/*
 * Drives TibjmsAdmin against the message server from ServerFixture. It covers server info and
 * updates, shutdown, users, groups, destination and admin permissions, routes with SSL parameters,
 * CM listeners and their ledger, and the transports and bridges loaded from configuration. Each
 * test gets a fresh admin session from connect and loses it in close; login opens plain JMS
 * connections to check that user changes take effect.
 */
package com.tibco.tibjms.admin;

import static org.junit.Assert.*;

import com.tibco.tibjms.TibjmsConnectionFactory;

import java.util.HashMap;
import java.util.Map;

import javax.jms.Connection;
import javax.jms.JMSException;
import javax.jms.JMSSecurityException;
import javax.jms.MessageProducer;
import javax.jms.Session;

import messageserver.MessageServer;
import messageserver.ServerFixture;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The admin API's server, user, group, permission, route, CM, transport and bridge requests
 * against the server stand-in, started here on a free loopback port with the transports and
 * bridges of its configuration file. Each test names its own objects, since they share the server.
 */
public class AdminServerConfigTest extends ServerFixture
{
    /**
     * Opened before each test and closed after it.
     */
    TibjmsAdmin admin;

    @Before
    public void connect() throws TibjmsAdminException
    {
        admin = new TibjmsAdmin(url, "admin", "");
    }

    @After
    public void close() throws TibjmsAdminException
    {
        admin.close();
    }

    static Connection login(String user, String password) throws JMSException
    {
        // A refused login throws JMSSecurityException; callers close successful connections
        // themselves.
        return new TibjmsConnectionFactory(url, null, null).createConnection(user, password);
    }

    @Test
    public void serverInfoCountsAndKeepsUpdates() throws Exception
    {
        ServerInfo before = admin.getInfo();
        assertEquals(url, before.getURL());
        assertEquals(4, before.getVersionInfo().getVersionMajor());
        assertEquals(4, before.getState());
        Connection c = login("admin", "");
        Session s = c.createSession(false, Session.AUTO_ACKNOWLEDGE);
        MessageProducer p = s.createProducer(s.createQueue("config.info.queue"));
        p.send(s.createTextMessage("one"));
        p.send(s.createTextMessage("two"));
        // While c is open the server counts exactly one more connection than before.
        assertEquals(before.getConnectionCount() + 1, admin.getInfo().getConnectionCount());
        c.close();   // once closed, the server has taken both messages
        ServerInfo after = admin.getInfo();
        // One new queue and the two sent messages show up as pending.
        assertEquals(before.getQueueCount() + 1, after.getQueueCount());
        assertEquals(before.getPendingMessageCount() + 2, after.getPendingMessageCount());
        assertTrue(after.getPendingMessageSize() > before.getPendingMessageSize());

        // the six settings sent under other names, a trace mask and client tracing come back
        after.setMaxMsgMemory(1 << 20);
        after.setRateInterval(4000);
        after.setStatisticsCleanupInterval(7000);
        after.setDetailedStatistics(6);
        after.setMaxStatisticsMemory(1 << 16);
        after.setTrackMsgIds(true);
        after.getLogTraceInfo().addTraceItems(TraceInfo.TRACE_ACL);
        after.enableClientTracing(ServerInfo.CLIENT_TRACE_TARGET_STDERR,
                                  ServerInfo.CLIENT_TRACE_FILTER_CONNID, Long.valueOf(7));
        // updateServer sends the whole ServerInfo; the next getInfo must return the changed
        // values.
        admin.updateServer(after);
        ServerInfo read = admin.getInfo();
        assertEquals(1 << 20, read.getMaxMsgMemory());
        assertEquals(4000, read.getRateInterval());
        assertEquals(7000, read.getStatisticsCleanupInterval());
        assertEquals(6, read.getDetailedStatistics());
        assertEquals(1 << 16, read.getMaxStatisticsMemory());
        // Statistics read as enabled after the update, although setStatisticsEnabled is never
        // called in this test.
        assertTrue(read.isStatisticsEnabled());
        assertTrue(read.isTrackMsgIds());
        assertTrue(read.getLogTraceInfo().hasItems(TraceInfo.TRACE_ACL));
        assertEquals(ServerInfo.CLIENT_TRACE_TARGET_STDERR, read.getClientTraceTarget());
        assertEquals(ServerInfo.CLIENT_TRACE_FILTER_CONNID, read.getClientTraceFilterType());
        assertEquals(7L, read.getClientTraceFilterValue());

        // Disabling on a fresh read and updating turns client tracing off; rotateLog and updateCRL
        // only need to complete without exception.
        read.disableClientTracing();
        admin.updateServer(read);
        assertFalse(admin.getInfo().isClientTraceEnabled());
        admin.rotateLog();
        admin.updateCRL();
    }

    @Test
    public void shutdownStopsTheServer() throws Exception
    {
        // A separate server, so shutdown leaves the shared one running.
        MessageServer own = new MessageServer(0).start();
        String ownUrl = "tcp://localhost:" + own.getPort();
        new TibjmsAdmin(ownUrl, "admin", "").shutdown();
        try {
            new TibjmsAdmin(ownUrl, "admin", "");
            fail("the server still accepts connections");
        } catch (TibjmsAdminException e) {
            // Once shut down, a new admin connection fails with a message starting "Unable to
            // connect".
            assertTrue(e.getMessage().startsWith("Unable to connect"));
        }
    }

    @Test
    public void usersLogInWithTheirPasswords() throws Exception
    {
        UserInfo created = new UserInfo("config.user", "a user");
        // The password is set before createUser; the returned UserInfo carries the stored
        // description.
        created.setPassword("secret");
        assertEquals("a user", admin.createUser(created).getDescription());
        login("config.user", "secret").close();
        try {
            login("config.user", "other");
            fail("a wrong password logged in");
        } catch (JMSSecurityException e) {
            // expected
        }
        try {
            // Reusing an existing name fails with TibjmsAdminNameExistsException, even with a null
            // description.
            admin.createUser(new UserInfo("config.user", null));
            fail("a user was created twice");
        } catch (TibjmsAdminNameExistsException e) {
            // expected
        }

        UserInfo changed = admin.getUser("config.user");
        changed.setDescription("changed");
        // One updateUser changes description and password together; the old password no longer
        // matters and the new one logs in.
        changed.setPassword("new");
        admin.updateUser(changed);
        login("config.user", "new").close();
        assertEquals("changed", admin.getUser("config.user").getDescription());
        boolean listed = false;
        for (UserInfo u : admin.getUsers()) {
            // Scans all users, since the order of getUsers is not fixed by the test.
            listed |= u.getName().equals("config.user");
        }
        assertTrue(listed);

        admin.destroyUser("config.user");
        // getUser returns null for an unknown name rather than throwing.
        assertNull(admin.getUser("config.user"));
        try {
            login("config.user", "new");
            fail("a deleted user logged in");
        } catch (JMSSecurityException e) {
            // expected
        }
        try {
            admin.destroyUser("config.user");
            fail("an unknown user was deleted");
        } catch (TibjmsAdminException e) {
            // Deleting an unknown user reports status 35, the same status an unknown member gives
            // in groupsKeepTheirMembers.
            assertEquals(35, e.getStatus());
        }
    }

    @Test
    public void groupsKeepTheirMembers() throws Exception
    {
        admin.createUser(new UserInfo("config.member1", null));
        admin.createUser(new UserInfo("config.member2", null));
        // A new group reports an empty member array, not null.
        assertEquals(0, admin.createGroup(new GroupInfo("config.group", "a group")).getUsers().length);
        admin.addUsersToGroup("config.group", new String[] {"config.member1", "config.member2"});
        admin.removeUserFromGroup("config.group", "config.member1");
        GroupInfo group = admin.getGroup("config.group");
        assertEquals(1, group.getUsers().length);
        assertEquals("config.member2", group.getUsers()[0].getName());
        group.setDescription("changed");
        admin.updateGroup(group);
        GroupInfo listed = null;
        for (GroupInfo g : admin.getGroups()) {
            // Keeps the last group whose name matches, leaving null if none does.
            listed = g.getName().equals("config.group") ? g : listed;
        }
        assertEquals("changed", listed.getDescription());
        assertEquals(1, listed.getUsers().length);

        try {
            // An empty user name is refused as an invalid name, a different exception from the
            // unknown-user case that follows.
            admin.addUsersToGroup("config.group", new String[] {""});
            fail("an empty user name was added");
        } catch (TibjmsAdminInvalidNameException e) {
            // expected
        }
        try {
            admin.addUserToGroup("config.group", "config.nobody");
            fail("an unknown user was added");
        } catch (TibjmsAdminException e) {
            assertEquals(35, e.getStatus());
        }
        // Destroying a user also removes it from every group it was in.
        admin.destroyUser("config.member2");
        assertEquals(0, admin.getGroup("config.group").getUsers().length);
        admin.destroyGroup("config.group");
        assertNull(admin.getGroup("config.group"));
    }

    @Test
    public void grantsAndRevokesPermissions() throws Exception
    {
        UserInfo user = admin.createUser(new UserInfo("config.acl.user", null));
        GroupInfo group = admin.createGroup(new GroupInfo("config.acl.group", null));
        // Grants SEND and RECEIVE on a queue to the user, SUBSCRIBE on a topic to the group, and
        // the VIEW_ALL admin permission to the user.
        admin.grant(new ACLEntry(new QueueInfo("config.acl.queue"), user,
                                 new Permissions(Permissions.SEND | Permissions.RECEIVE)));
        admin.grant(new ACLEntry(new TopicInfo("config.acl.topic"), group,
                                 new Permissions(Permissions.SUBSCRIBE)));
        admin.grant(new AdminACLEntry(user, new AdminPermissions(AdminPermissions.VIEW_ALL)));

        ACLEntry[] queue = admin.getQueueACLEntries("config.acl.queue");
        assertEquals(1, queue.length);
        assertEquals("config.acl.user", queue[0].getPrincipal().getName());
        assertTrue(queue[0].getDestination() instanceof QueueInfo);
        assertTrue(queue[0].getPermissions().hasPermission(Permissions.RECEIVE));
        ACLEntry[] topic = admin.getTopicACLEntries("config.acl.topic");
        assertTrue(topic[0].getPrincipal() instanceof GroupInfo);
        assertTrue(topic[0].getDestination() instanceof TopicInfo);
        assertEquals(1, admin.getGroupACLEntries("config.acl.group").length);
        assertEquals(1, admin.getUserACLEntries("config.acl.user").length);
        // An unknown user gives null, not an empty array.
        assertNull(admin.getUserACLEntries("config.acl.nobody"));
        // Exactly two config.acl. entries, the queue and the topic grants; the admin grant to the
        // same user is not among them.
        assertEquals(2, count(admin.getACLEntries(), "config.acl."));

        AdminACLEntry granted = null;
        // getPermissions returns mixed entry types, so the admin entry is picked out by type.
        for (Object o : admin.getPermissions(user)) {
            granted = o instanceof AdminACLEntry ? (AdminACLEntry)o : granted;
        }
        assertTrue(granted.getPermissions().hasPositivePermission(AdminPermissions.VIEW_ALL));

        // Revoking SEND alone leaves RECEIVE in the same queue entry.
        admin.revoke(new ACLEntry(new QueueInfo("config.acl.queue"), user,
                                  new Permissions(Permissions.SEND)));
        queue = admin.getQueueACLEntries("config.acl.queue");
        assertFalse(queue[0].getPermissions().hasPermission(Permissions.SEND));
        assertTrue(queue[0].getPermissions().hasPermission(Permissions.RECEIVE));
        admin.revoke(new AdminACLEntry(user, new AdminPermissions(AdminPermissions.VIEW_ALL)));
        // After the admin permission is revoked, one entry is left for the user: the queue grant.
        assertEquals(1, admin.getPermissions(user).length);
        admin.destroyGroup("config.acl.group");
        // Destroying the group removes its topic grant, leaving an empty array.
        assertEquals(0, admin.getTopicACLEntries("config.acl.topic").length);
    }

    static int count(ACLEntry[] entries, String prefix)
    {
        // Counts only entries whose principal name starts with prefix, so entries from other tests
        // on the shared server do not change the total.
        int n = 0;
        for (ACLEntry e : entries) {
            n += e.getPrincipal().getName().startsWith(prefix) ? 1 : 0;
        }
        return n;
    }

    @Test
    public void routesKeepSelectorsAndSSLParams() throws Exception
    {
        Map<String, Object> ssl = new HashMap<>();
        ssl.put(SSLParams.SSL_CIPHERS_PARAM, "AES128-SHA");
        ssl.put(SSLParams.SSL_PASSWORD_PARAM, "secret");
        // Route to a fixed URL, carrying a cipher list and an SSL password as parameters.
        RouteInfo route = new RouteInfo("config.route", "tcp://localhost:7333", ssl);
        route.addIncomingSelector(new RouteSelector("in.topic", "a > 1"));
        route.addOutgoingSelector(new RouteSelector("out.topic", "b = 2"));
        RouteInfo created = admin.createRoute(route);
        assertTrue(created.isConfigured());
        assertFalse(created.isConnected());
        assertEquals("a > 1", created.getIncomingSelectors()[0].getSelector());
        assertEquals("out.topic", created.getOutgoingSelectors()[0].getTopic());
        assertEquals("AES128-SHA", created.getParams().get(SSLParams.SSL_CIPHERS_PARAM));
        // The returned route gives back the cipher list but never the SSL password.
        assertNull(created.getParams().get(SSLParams.SSL_PASSWORD_PARAM));
        try {
            admin.createRoute(route);
            fail("a route was created twice");
        } catch (TibjmsAdminNameExistsException e) {
            // expected
        }

        created.removeIncomingSelector("in.topic");
        created.addIncomingSelector(new RouteSelector("other.topic", "c = 3"));
        created.setURL("tcp://localhost:7444");
        admin.updateRoute(created);
        // Takes the first route, so this route must be the only one on the server.
        RouteInfo updated = admin.getRoutes()[0];
        assertEquals("tcp://localhost:7444", updated.getURL());
        assertEquals(1, updated.getIncomingSelectors().length);
        assertEquals("other.topic", updated.getIncomingSelectors()[0].getTopic());
        assertEquals(1, updated.getOutgoingSelectors().length);

        // The new route reports zero inbound messages, and an unknown route gives null statistics.
        assertEquals(0, admin.getRouteStatistics("config.route").getInboundStatistics().getTotalMessages());
        assertNull(admin.getRouteStatistics("config.nothing"));
        ServerInfo info = admin.getInfo();
        info.setStatisticsEnabled(false);
        admin.updateServer(info);
        // With statistics off on the server, even an existing route reports null statistics; they
        // are switched back on so other tests see them enabled.
        assertNull(admin.getRouteStatistics("config.route"));
        info.setStatisticsEnabled(true);
        admin.updateServer(info);

        admin.destroyRoute("config.route");
        assertNull(admin.getRoute("config.route"));
    }

    @Test
    public void cmListenersShowInTheLedger() throws Exception
    {
        admin.createCMListener(new CMListenerInfo("config.cm1", "config.cm.a"));
        // This constructor takes the transport name first; it is the second listener returned,
        // after config.cm1.
        admin.createCMListener(new CMListenerInfo("RVCM01", "config.cm2", "config.cm.b"));
        assertEquals(2, admin.getCMListeners().length);
        assertEquals("RVCM01", admin.getCMListeners()[1].getTransport());

        // The > wildcard matches both subjects; the first ledger entry is config.cm.a, with
        // listener config.cm1.
        CMLedgerSubjectInfo[] ledger = admin.getCMLedger("config.cm.>");
        assertEquals(2, ledger.length);
        assertEquals("config.cm.a", ledger[0].getSubject());
        assertEquals("config.cm1", ledger[0].getListeners()[0].getName());
        // Restricting the ledger to transport RVCM01 leaves only config.cm.b, even though
        // config.*.* matches both subjects.
        ledger = admin.getCMLedger("RVCM01", "config.*.*");
        assertEquals(1, ledger.length);
        assertEquals("config.cm.b", ledger[0].getSubject());

        admin.deleteCMListener(new CMListenerInfo("config.cm1", "config.cm.a"));
        assertEquals(1, admin.getCMListeners().length);
        // A null subject lists the whole ledger, which holds one subject after the delete.
        assertEquals(1, admin.getCMLedger(null).length);
    }

    @Test
    public void transportsAndBridgesComeFromTheConfiguration() throws Exception
    {
        TransportInfo[] transports = admin.getTransports();
        // The configuration defines two transports: RV01 and, at index 1, a CM transport built on
        // RV01.
        assertEquals(2, transports.length);
        RVTransportInfo rv = (RVTransportInfo)admin.getTransport("RV01");
        assertEquals("7500", rv.getService());
        assertEquals(TransportInfo.RELIABLE, rv.getQueueImportDeliveryMode());
        assertTrue(rv.getExportProperties());
        RVCMTransportInfo cm = (RVCMTransportInfo)transports[1];
        assertEquals("RV01", cm.getRVTransportName());
        assertEquals(60.0, cm.getDefaultTimeLimit(), 0);
        assertNull(admin.getTransport("nothing"));

        assertEquals(2, admin.getBridges().length);
        // A bridge is looked up by source type and name; the orders.* topic bridge carries the
        // selector on its second target.
        BridgeInfo[] topics = admin.getBridges(DestinationInfo.TOPIC_TYPE, "orders.*");
        assertEquals(1, topics.length);
        assertEquals("JMSPriority > 6", topics[0].getTargets()[1].getSelector());
        BridgeInfo queue = admin.getBridge(DestinationInfo.QUEUE_TYPE, "requests");
        assertEquals(DestinationInfo.TOPIC_TYPE, queue.getTargets()[0].getType());
        // The same name under the other destination type finds nothing, so bridges are keyed by
        // type as well as name.
        assertNull(admin.getBridge(DestinationInfo.TOPIC_TYPE, "requests"));
    }
}
