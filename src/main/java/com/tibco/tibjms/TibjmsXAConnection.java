/*
 * Topic connection that creates XA sessions. Each session is built, added to the connection's
 * sessions list under that list's lock, and followed by a sendState call. createXASession returns
 * the same kind of session as createXATopicSession.
 */
package com.tibco.tibjms;

import java.util.Map;

import javax.jms.IllegalStateException;
import javax.jms.JMSException;
import javax.jms.XASession;
import javax.jms.XATopicSession;
import javax.jms.XATopicConnection;

/** A connection whose XA sessions take part in transactions (see TibjmsXASession). */
public class TibjmsXAConnection extends TibjmsConnection implements XATopicConnection
{
    TibjmsXAConnection(String url, String clientID, String userName, String password, Map properties)
        throws JMSException
    {
        // Passes "TOPIC" as the connection's kind to the base constructor.
        super(url, clientID, userName, password, properties, "TOPIC");
    }

    public XATopicSession createXATopicSession() throws JMSException
    {
        if (closed) {
            throw new IllegalStateException("Connection is closed");
        }
        TibjmsXASession s = new TibjmsXASession(this);
        synchronized (sessions) {
            sessions.add(s);
        }
        // Called after the add, so the state it sends already includes the new session.
        sendState();
        return s;
    }

    public XASession createXASession() throws JMSException
    {
        // Every XA session this connection makes is an XA topic session.
        return createXATopicSession();
    }
}
