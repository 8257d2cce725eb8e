/*
 * Exposes server-control operations (shutdown, purging a durable, queue or topic, and log
 * rotation) to Hawk as microagent methods, on top of the methods the parent class already offers.
 * getMethods builds the combined method list once and caches it; describeMicroAgent turns that
 * list into a descriptor, and getParser feeds the descriptor into a parser that is shared by every
 * instance of this class. Each control method runs the same loop: it checks the connection, makes
 * one admin call, and reports success or a wrapped failure to an ErrState object until that object
 * says to stop.
 */
package com.tibco.tibjms.admin.hawk;

import COM.TIBCO.hawk.talon.DataDescriptor;
import COM.TIBCO.hawk.talon.MethodDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentDescriptor;
import COM.TIBCO.hawk.talon.MicroAgentException;

import com.tibco.tibjms.admin.TibjmsAdminException;

/**
 * Responds to Hawk methods that control the server.
 */
public class HawkController extends HawkListener {
    /**
     * Built lazily by buildDescriptor on the first describeMicroAgent call and reused after that.
     */
    private MicroAgentDescriptor _descriptor = null;
    /**
     * Cache for getMethods; null until the first call.
     */
    private MethodDescriptor[] methods = null;
    /**
     * Static, so one parser serves all instances, and it is built from the descriptor of whichever
     * instance first calls getParser.
     */
    private static HawkParser parser = null;

    /**
     * Returns the parent's method descriptors followed by this class's five control methods. The
     * merged array is built on the first call and reused afterwards, so a later change to the
     * parent list or to the timeout value is not picked up.
     */
    MethodDescriptor[] getMethods() {
        if (methods == null) {
            MethodDescriptor[] mymethods = new MethodDescriptor[]{
                    new MethodDescriptor("shutdown", "shut down this server",
                            null, null, false,
                            1, timeout),
                    new MethodDescriptor("purgeDurable",
                            "purge pending messages for the durable with the " +
                                    "given name and client ID",
                            null,
                            new DataDescriptor[]{
                                    new DataDescriptor("durableName",
                                            String.class,
                                            "name of the durable to " +
                                                    "be purged"),
                                    new DataDescriptor("clientID",
                                            String.class,
                                            "client ID of the durable " +
                                                    "to be purged")}, false,
                            1, timeout),
                    new MethodDescriptor("purgeQueue",
                            "purge pending messages for the given queue",
                            null,
                            new DataDescriptor[]{
                                    new DataDescriptor("queueName",
                                            String.class,
                                            "name of the queue to " +
                                                    "be purged")}, false,
                            1, timeout),
                    new MethodDescriptor("purgeTopic",
                            "purge pending messages for the given topic",
                            null,
                            new DataDescriptor[]{
                                    new DataDescriptor("topicName",
                                            String.class,
                                            "name of the topic to " +
                                                    "be purged")}, false,
                            1, timeout),
                    new MethodDescriptor("rotateLog", "rotate servers log file",
                            null,
                            null, false, 1,
                            timeout)
            };
            // The parent's descriptors go first. For example, if the parent returns 3 entries, the
            // array has 8 slots, indices 0 to 2 hold the parent's entries and indices 3 to 7 hold
            // shutdown through rotateLog.
            MethodDescriptor[] superms = super.getMethods();
            methods = new MethodDescriptor[mymethods.length + superms.length];
            for (int i = 0; i < superms.length; i++)
                methods[i] = superms[i];
            // k starts just past the copied parent entries and advances once per control method
            // appended.
            int k = superms.length;
            for (int i = 0; i < mymethods.length; i++) {
                methods[k] = mymethods[i];
                k++;
            }
        }
        return methods;
    }

    private void buildDescriptor() {
        _descriptor = new MicroAgentDescriptor
                ("com.tibco.tibjms.admin.hawk.HawkController." +
                        ((url == null) ? "tcp://localhost:7222" : url),
                        "JMS_controller (" +
                                ((url == null) ? "tcp://localhost:7222" : url) + ")",
                        "JMS controlling microagent", getMethods());
    }


    /**
     * Makes the local parser object, if needed.
     */
    HawkParser getParser() throws MicroAgentException {
        // Not synchronized, so two threads calling this at the same time could each build a
        // parser.
        if (parser == null)
            parser = new HawkParser(describeMicroAgent());
        return parser;
    }

    /**
     * Allows the microagent to describe itself to Hawk.
     */
    public MicroAgentDescriptor describeMicroAgent() throws MicroAgentException {
        // Building on demand means getMethods and the url are read only when Hawk or getParser
        // first asks for the descriptor.
        if (_descriptor == null) buildDescriptor();
        return _descriptor;
    }

    /**
     * Shut down this server.
     */
    public void shutdown()
            throws MicroAgentException {
        // The ErrState object decides how many attempts run: each pass calls checkConnect before
        // using _admin, and then either succeed or fail ends or continues the loop.
        HawkListener.ErrState err = new HawkListener.ErrState();
        while (err.keepGoing()) {
            err.checkConnect();
            try {
                // A TibjmsAdminException is converted into a MicroAgentException and handed to
                // err.fail rather than thrown straight away.
                _admin.shutdown();
                err.succeed();
            }
            catch (TibjmsAdminException e) {
                err.fail(new MicroAgentException(e.toString()));
            }
        }
        // Once the loop has finished, the admin reference is cleared because the server it pointed
        // to has been asked to shut down.
        _admin = null;
    }

    /**
     * Purge durable.
     */
    public void purgeDurable(String durableName, String clientID)
            throws MicroAgentException {
        HawkListener.ErrState err = new HawkListener.ErrState();
        while (err.keepGoing()) {
            err.checkConnect();
            try {
                // An empty client ID is passed on as null. For example, "" becomes null while
                // "abc" is passed unchanged. Running this again on a retry pass gives the same
                // result.
                if ((clientID != null) &&
                        (clientID.length() == 0))
                    clientID = null;
                _admin.purgeDurable(durableName, clientID);
                err.succeed();
            }
            catch (TibjmsAdminException e) {
                err.fail(new MicroAgentException(e.toString()));
            }
        }
    }

    /**
     * Purge queue.
     */
    public void purgeQueue(String queueName)
            throws MicroAgentException {
        HawkListener.ErrState err = new HawkListener.ErrState();
        while (err.keepGoing()) {
            err.checkConnect();
            try {
                // Same attempt loop as shutdown, but _admin is kept afterwards.
                _admin.purgeQueue(queueName);
                err.succeed();
            }
            catch (TibjmsAdminException e) {
                err.fail(new MicroAgentException(e.toString()));
            }
        }
    }

    /**
     * Purge topic.
     */
    public void purgeTopic(String topicName)
            throws MicroAgentException {
        HawkListener.ErrState err = new HawkListener.ErrState();
        while (err.keepGoing()) {
            err.checkConnect();
            try {
                // Same attempt loop as purgeQueue, applied to a topic name.
                _admin.purgeTopic(topicName);
                err.succeed();
            }
            catch (TibjmsAdminException e) {
                err.fail(new MicroAgentException(e.toString()));
            }
        }
    }

    /**
     * Rotate the server log.
     */
    public void rotateLog()
            throws MicroAgentException {
        HawkListener.ErrState err = new HawkListener.ErrState();
        while (err.keepGoing()) {
            err.checkConnect();
            try {
                // Same attempt loop, with no arguments passed to the admin call.
                _admin.rotateLog();
                err.succeed();
            }
            catch (TibjmsAdminException e) {
                err.fail(new MicroAgentException(e.toString()));
            }
        }
    }
}
