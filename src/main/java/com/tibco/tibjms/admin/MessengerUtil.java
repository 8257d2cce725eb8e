/*
 * Carries admin requests to the server over JMS. The constructor opens a queue connection, a
 * sender to "$sys.admin" and a receiver on a temporary reply queue, and that queue is named as
 * reply-to in each request. sendRequest stamps a command code, a save flag and a rising "arseq"
 * number, then receiveReply waits for the reply with that number; sendRequestNoReply only sends.
 * These methods are synchronized, so on one instance a request and its wait finish before the next
 * request starts. disconnect closes the connection and nulls every JMS handle.
 */
package com.tibco.tibjms.admin;

import com.tibco.tibjms.GoGetter;
import com.tibco.tibjms.TibjmsConnection;
import com.tibco.tibjms.TibjmsQueueConnectionFactory;
import com.tibco.tibjms.Tibjmsx;

import java.util.Enumeration;
import java.util.Map;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Queue;
import javax.jms.QueueConnection;
import javax.jms.QueueConnectionFactory;
import javax.jms.QueueReceiver;
import javax.jms.QueueSender;
import javax.jms.QueueSession;

/**
 * Sends admin requests to the server through the admin queue
 * and waits for the replies on a temporary queue.
 **/
class MessengerUtil
{
    private static final int STATUS_OK = 0;
    private static final String ADMIN_QUEUE_NAME = "$sys.admin";

    /**
     * Reply wait in milliseconds, used by both sendRequest and sendShutdownRequest.
     */
    long                    TIMEOUT  = 60000L;

    private QueueConnection conn = null;
    private QueueSession    session = null;
    private Queue           adminQueue = null;
    private QueueSender     sender = null;
    private Queue           replyQueue = null;
    private QueueReceiver   receiver = null;
    private int             request_num = 0;
    private boolean         autoSave;

    MessengerUtil(String url, String user, String pwd, Map properties) 
        throws TibjmsAdminException
    {
	try {
	    String s;
	    if ((s = Tibjmsx.checkExpire()) != null) {
		throw new TibjmsAdminException("This Beta software has expired on " + s + ". " +
					       "Please contact TIBCO Software Inc. to obtain a replacement.");
	    }
	    // The server URL is prefixed with "<$admin>:" before the factory is built; a null url
	    // leaves only the prefix.
	    String u = "<$admin>:";
	    if (url != null) {
		u += url;
	    }
	    QueueConnectionFactory factory = new TibjmsQueueConnectionFactory(u, null, properties);
	    conn = factory.createQueueConnection(user, pwd);
	    session = conn.createQueueSession(false, 22);
	    adminQueue = session.createQueue(ADMIN_QUEUE_NAME);
	    sender = session.createSender(adminQueue);
	    sender.setDeliveryMode(22);
	    replyQueue = session.createTemporaryQueue();
	    receiver = session.createReceiver(replyQueue);
	    conn.start();
	}
	catch (Exception e) {
	    // If setup fails partway, a connection that was already created is closed so it is not
	    // left open, and the cause is wrapped in TibjmsAdminException.
	    if (conn != null) {
		try { conn.close(); } catch (JMSException e1) {}
	    }
	    throw new TibjmsAdminException("Unable to connect to server.", e);
	}
    }

    public synchronized void disconnect()
	throws JMSException
    {
	if (conn != null) {
	    conn.close();
	    conn = null;
	    session = null;
	    adminQueue = null;
	    sender = null;
	    replyQueue = null;
	    receiver = null;
	}
    }

    synchronized boolean isAutoSave()
    {
        return this.autoSave;
    }

    synchronized void setAutoSave(boolean autoSave)
    {
        this.autoSave = autoSave;
    }

    synchronized MapMessage sendRequest(int code, MapMessage msg)
	throws JMSException, TibjmsAdminException
    {
        return sendRequest(code, msg, autoSave);
    }

    /**
     * Unlike sendRequest, this sends no "arseq", always sets save to false and takes the first
     * reply that arrives. It returns null instead of throwing on a timeout or a JMSException, but
     * a non-OK status still throws.
     */
    synchronized MapMessage sendShutdownRequest(int code, MapMessage msg)
	throws JMSException, TibjmsAdminException
    {
	int status;

	msg.setIntProperty("code", code);
	msg.setBooleanProperty("save", false);
        msg.setJMSReplyTo(replyQueue);

	try {
	    sender.send(msg);

	    msg = (MapMessage)receiver.receive(TIMEOUT);
	    if (msg == null)
		return null;

	    status = msg.getIntProperty("status");
	    if (status != STATUS_OK) {
		throw TibjmsAdminException.getException(msg.getStringProperty("err"), status);
	    }
	    return msg;
	} catch (JMSException e) {
	    return null;
	}
    }

    /* Receive reply. */
    synchronized MapMessage receiveReply(int arseq)
	throws JMSException, TibjmsAdminException
    {
	MapMessage msg = null;
        Object o = null;
        long timeLeft = TIMEOUT;
	for (;;) {
            long t1 = System.currentTimeMillis();

	    msg = (MapMessage)receiver.receive(timeLeft);
	    if (msg == null) {
		return msg;
	    }

	    // A reply is accepted when its "arseq" matches, or when it has none or a non-Integer one.
	    // Any other reply is dropped and the loop waits again.
	    o = msg.getObjectProperty("arseq");

	    if ((o == null)
	     || (!(o instanceof Integer))
	     || (((Integer)o).intValue() == arseq)) {
		break;
	    }

            // Only waits longer than 200 ms count against the remaining timeout
            long elapsed = System.currentTimeMillis() - t1;
            // Example: a stale reply after 500 ms cuts timeLeft from 60000 to 59500, but one after
            // 150 ms leaves it at 60000. Once 10 ms or less remains, the wait ends with null.
            if (elapsed > 200L) {
                timeLeft -= elapsed;
            }
            if (timeLeft <= 10L) {
                return null;
            }
	}
	return msg;
    }

    synchronized MapMessage sendRequest(int code, MapMessage msg, boolean save)
	throws JMSException, TibjmsAdminException
    {
	MapMessage reply;
	int status;

	msg.setIntProperty("code", code);
	msg.setBooleanProperty("save", save);
        msg.setJMSReplyTo(replyQueue);
	int request_num_local = ++request_num;
	msg.setIntProperty("arseq", request_num_local);
	sender.send(msg);
	// A null reply means the wait timed out and becomes a timeout exception. A non-zero status
	// becomes an exception built from the reply's "err" text and that status.
	reply = receiveReply(request_num_local);
	if (reply == null)
	    throw new TibjmsAdminException("Timeout while waiting for server response");

	status = reply.getIntProperty("status");
	if (status != STATUS_OK) {
	    throw TibjmsAdminException.getException(reply.getStringProperty("err"), status);
	}
	return reply;
    }

    synchronized void sendRequestNoReply(int code, MapMessage msg)
	throws JMSException, TibjmsAdminException
    {
        sendRequestNoReply(code, msg, autoSave);
    }

    synchronized void sendRequestNoReply(int code, MapMessage msg, boolean save)
	throws JMSException, TibjmsAdminException
    {
	msg.setIntProperty("code", code);
	msg.setBooleanProperty("save", save);
        msg.setJMSReplyTo(replyQueue);
	sender.send(msg);
    }

    synchronized MapMessage getMapMessage()
	throws JMSException
    {
	return session.createMapMessage();
    }

    static void messageToMap(MapMessage msg, Map map)
	throws JMSException
    {
	Enumeration  e;
	String       s;
	Object       o;
	MapMessage   sub_msg;
	Map          sub_map;

	// Copies every entry into map, recursing into nested MapMessage values. Each nested map is a
	// new instance of map's own class made by its no-argument constructor, so every level keeps
	// the caller's map type.
	for (e = msg.getMapNames(); e.hasMoreElements(); ) {
	    s = (String)e.nextElement();
	    o = msg.getObject(s);
	    if (o instanceof MapMessage) {
		sub_msg = (MapMessage)o;
		sub_map = null;
		try {
		    sub_map = (Map)map.getClass().newInstance();
		} catch (Exception ex) {
		    ex.printStackTrace();
		}
		messageToMap(sub_msg, sub_map);
		o = sub_map;
	    }
	    map.put(s, o);
	}
    }

    static Object[] getArray(MapMessage msg, String arr)
	throws JMSException
    {
	String  s;
	Object[] objs;
	Object   o;
	String   n;
	int      num;

	// Reads an array stored flat under "<arr>.n" for the count and "<arr>.<index>" for the
	// elements. For arr "users" with "users.n" = 2, it returns the values under "users.0" and
	// "users.1".
	s = arr + ".";
	n = s + "n";
	num = msg.getInt(n);
	objs = new Object[num];
	for (int x = 0; x < num; x++) {
	    n = s + x;
	    o = msg.getObject(n);
	    objs[x] = o;
	}
	return objs;
    }

    protected void setExceptionListener(ExceptionListener l) 
	throws JMSException {
	conn.setExceptionListener(l);
    }

    protected long getConnectionId() {
	if (conn != null) {
	    return GoGetter.getConnectionId((TibjmsConnection)conn);
	}
	return 0;
    }
}
