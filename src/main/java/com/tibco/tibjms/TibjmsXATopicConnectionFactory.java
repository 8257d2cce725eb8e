/*
 * Makes XA topic connections from a URL, client ID and settings map, and writes and reads those
 * three values itself when the factory is serialized. The XA and topic creation methods lead to
 * two paths: XA requests build a TibjmsXAConnection, and plain topic requests go through the base
 * factory's createConnection. The no-argument create methods take the user and password from the
 * factory's own settings.
 */
package com.tibco.tibjms;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;
import java.util.Map;

import javax.jms.JMSException;
import javax.jms.TopicConnection;
import javax.jms.XAConnection;
import javax.jms.XATopicConnection;
import javax.jms.XATopicConnectionFactory;

/**
 * Makes XA topic connections, whose sessions take part in transactions that a transaction
 * manager runs through their XAResource. Its URL, client ID and settings travel with it when it is
 * serialized.
 */
public class TibjmsXATopicConnectionFactory extends TibjmsConnectionFactory
    implements XATopicConnectionFactory, Externalizable
{
    /**
     * Externalizable needs a public no-argument constructor. Deserialization calls it, then
     * readExternal fills in the fields.
     */
    public TibjmsXATopicConnectionFactory()
    {
    }

    public TibjmsXATopicConnectionFactory(String url, String clientID, Map properties)
    {
        super(url, clientID, properties);
    }

    /**
     * Writes the URL, client ID and settings map in this order. readExternal must read them in the
     * same order.
     */
    public void writeExternal(ObjectOutput out) throws IOException
    {
        out.writeObject(_url);
        out.writeObject(_clientID);
        out.writeObject(_properties);
    }

    public void readExternal(ObjectInput in) throws IOException, ClassNotFoundException
    {
        // The casts match the types written by writeExternal, so a stream written another way
        // fails with ClassCastException.
        _url = (String)in.readObject();
        _clientID = (String)in.readObject();
        _properties = (Map)in.readObject();
    }

    /** Logs in with the user and password set as com.tibco.tibjms.factory.username and .password. */
    public XATopicConnection createXATopicConnection() throws JMSException
    {
        // Both values come from the settings map passed to the constructor or restored by
        // readExternal.
        return createXATopicConnection(property("com.tibco.tibjms.factory.username"),
                                       property("com.tibco.tibjms.factory.password"));
    }

    public XATopicConnection createXATopicConnection(String userName, String password)
        throws JMSException
    {
        // Each call opens a new connection that carries the factory's current URL, client ID and
        // settings.
        return new TibjmsXAConnection(_url, _clientID, userName, password, _properties);
    }

    public XAConnection createXAConnection() throws JMSException
    {
        // Both XAConnection forms call the topic forms, so they return the same kind of
        // connection.
        return createXATopicConnection();
    }

    public XAConnection createXAConnection(String userName, String password) throws JMSException
    {
        return createXATopicConnection(userName, password);
    }

    public TopicConnection createTopicConnection() throws JMSException
    {
        // Goes through the base factory's plain connection path and casts the result to the topic
        // type.
        return (TopicConnection)createConnection();
    }

    public TopicConnection createTopicConnection(String userName, String password)
        throws JMSException
    {
        return (TopicConnection)createConnection(userName, password);
    }
}
