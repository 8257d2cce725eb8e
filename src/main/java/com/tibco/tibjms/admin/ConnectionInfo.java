package com.tibco.tibjms.admin;

import javax.jms.JMSException;
import javax.jms.MapMessage;

/**
 * <p>Class representing connections on the server.
 * </p>
 *
 * @see com.tibco.tibjms.admin.ServerInfo
 */
public class ConnectionInfo
{
    /**
     * Connection Type of a queue connection
     */
    public static final String CONNECTION_TYPE_QUEUE = "QUEUE";
    /**
     * Connection Type of a topic connection
     */
    public static final String CONNECTION_TYPE_TOPIC = "TOPIC";
    /**
     * Connection Type of a route connection
     */
    public static final String CONNECTION_TYPE_ROUTE = "ROUTE";
    /**
     * Connection Type of a fault-tolerant connection
     */
    public static final String CONNECTION_TYPE_FT = "FT";
    /**
     * Connection Type of a generic connection
     */
    public static final String CONNECTION_TYPE_GENERIC = "CONNECTION";


    /**
     * Client Type of a C client
     */
    public static final String CLIENT_TYPE_C = "C";
    /**
     * Client Type of a Java client
     */
    public static final String CLIENT_TYPE_JAVA = "J";
    /**
     * Client Type of a C# client
     */
    public static final String CLIENT_TYPE_CSHARP = "#";
    /**
     * Client Type of an unknown type
     */
    public static final String CLIENT_TYPE_UNKNOWN = "<unknown>";


    /**
     * SSL Type of a regular (non-SSL) connection
     */
    public static final byte SSL_TYPE_NONE = 0;
    /**
     * SSL Type of a secure-over-SSL connection
     */
    public static final byte SSL_TYPE_SSL = 1;
    /**
     * SSL Type of a secure-over-SSL and verified connection
     */
    public static final byte SSL_TYPE_TCP = 2;

    /**
     * All fields are set once in the constructor and there are no setters, so each instance is a
     * fixed snapshot of one message.
     */
    private long ID;
    private String type;
    private String host;
    private String ipaddr;
    private String clientID;
    private String userName;
    private String URL;
    private int sessionCount;
    private int consumerCount;
    private int producerCount;
    private long startTime;
    private long currentTime;
    private VersionInfo version;
    private String clientType;
    private boolean xa;
    private boolean ft;
    private boolean admin;
    private byte ssl;
    private boolean started;

    /**
     * Create a ConnectionInfo object from a MapMessage
     * @param msg the MapMessage to be parsed
     * @throws JMSException if fails to parse the message
     */
    protected ConnectionInfo(MapMessage msg) throws JMSException
    {
        // Each value is read by key from the map message, so these keys must match the ones the
        // sender writes. A JMSException from any read propagates, and no object is created.
        ID = AdminUtils.getLong(msg, "connID");
        type = AdminUtils.getString(msg, "connType");
        host = AdminUtils.getString(msg, "host");
        ipaddr = AdminUtils.getString(msg, "ipaddr");
        clientID = AdminUtils.getString(msg, "clientID");
        userName = AdminUtils.getString(msg, "userName");
        URL = AdminUtils.getString(msg, "URL");
        sessionCount = AdminUtils.getInt(msg, "cs");
        consumerCount = AdminUtils.getInt(msg, "cc");
        producerCount = AdminUtils.getInt(msg, "cp");
        startTime = AdminUtils.getLong(msg, "stime");
        // Both times come from the same message, so getUpTime gives the uptime as of this message
        // and never advances afterwards. For example, stime 1000 and ctime 61000 give an uptime of
        // 60000.
        currentTime = AdminUtils.getLong(msg, "ctime");

        // The version is read from the same message, and a major version of 0 is taken to mean
        // none was reported. getVersionInfo then returns null, so callers must check for null
        // before using it.
        version = new VersionInfo(msg);
        if (version.getVersionMajor() == 0)
            version = null;
        // A null client type is replaced with CLIENT_TYPE_UNKNOWN, so getClientType never returns
        // null. The other string fields get no such default.
        clientType = AdminUtils.getString(msg, "cltype");
        if (clientType == null)
            clientType = CLIENT_TYPE_UNKNOWN;
        xa = AdminUtils.getBoolean(msg, "xa");
        ft = AdminUtils.getBoolean(msg, "ft");
        admin = AdminUtils.getBoolean(msg, "admin");
        // The SSL type is stored as read and is not checked against the SSL_TYPE constants, so
        // other byte values can reach callers.
        ssl = AdminUtils.getByte(msg, "ssl");
        started = AdminUtils.getBoolean(msg, "started");
    }

    /**
     * Return the connection ID
     */
    public long getID() { return ID; }

    /**
     * Return the type of this connection
     * <br>
     * One of <ul>
     * <li>{@link #CONNECTION_TYPE_FT}</li>
     * <li>{@link #CONNECTION_TYPE_GENERIC}</li>
     * <li>{@link #CONNECTION_TYPE_QUEUE}</li>
     * <li>{@link #CONNECTION_TYPE_ROUTE}</li>
     * <li>{@link #CONNECTION_TYPE_TOPIC}</li>
     * </ul>
     */
    public String getType() { return type; }

    /**
     * Return the host name as configured
     */
    public String getHost() { return host; }

    /**
     * Return the IP address of this connection
     */
    public String getAddress() { return ipaddr; }

    /**
     * Return the client ID
     */
    public String getClientID() { return clientID; }

    /**
     * Return the user name
     */
    public String getUserName() { return userName; }

    /**
     * Return the number of active sessions in the connection
     */
    public int getSessionCount() { return sessionCount; }

    /**
     * Return the number of active consumers in the connection
     */
    public int getConsumerCount() { return consumerCount; }

    /**
     * Return the number of active producers in the connection
     */
    public int getProducerCount() { return producerCount; }

    /**
     * Return the URL of the connection client
     */
    public String getURL() { return URL; }

    /**
     * Return the time when this connection was created
     */
    public long getStartTime() { return startTime; }

    /**
     * <p>Return the time in milliseconds since this connection was created
     * </p>
     * <p>Effectively, the uptime is calculated by the following formula:
     * </p>
     * <pre>
     * currentTime - startTime
     * </pre>
     */
    public long getUpTime() { return currentTime - startTime; }

    /** 
     * Return the version info for this connection, or <code>null</code> if no major version was reported.
     */    
    public VersionInfo getVersionInfo() { return version; }

    /**
     * Return the client type
     * <br>
     * One of <ul>
     * <li>{@link #CLIENT_TYPE_C}</li>
     * <li>{@link #CLIENT_TYPE_CSHARP}</li>
     * <li>{@link #CLIENT_TYPE_JAVA}</li>
     * <li>{@link #CLIENT_TYPE_UNKNOWN}</li>
     * </ul>
     */
    public String getClientType() { return clientType; }

    /**
     * Determine if this is an XA connection
     */
    public boolean isXA() { return xa; }

    /**
     * Determine if this is a fault-tolerant connection
     */
    public boolean isFT() { return ft; }

    /**
     * Determine if this is an administrative connection
     */
    public boolean isAdmin() { return admin; }

    /**
     * Return the SSL Type for this connection
     * <br>
     * One of <ul>
     * <li>{@link #SSL_TYPE_NONE}</li>
     * <li>{@link #SSL_TYPE_SSL}</li>
     * <li>{@link #SSL_TYPE_TCP}</li>
     * </ul>
     */
    public byte getSSLType() { return ssl; }

    /**
     * Determine if this connection has started
     */
    public boolean isStarted() { return started; }

    /**
     * Debug display
     */
    public String toString()
    {
        String result = "ConnectionInfo {";
        result += "ID="+getID()+"; ";
        result += "type="+getType()+"; ";
        result += "host="+getHost()+"; ";
        result += "ipaddr="+getAddress()+"; ";
        result += "clientID="+getClientID()+"; ";
        result += "userName="+getUserName()+"; ";
        result += "URL="+getURL()+"; ";
        result += "sessionCount="+getSessionCount()+"; ";
        result += "consumerCount="+getConsumerCount()+"; ";
        result += "producerCount="+getProducerCount()+"; ";
        result += "startTime="+getStartTime()+"; ";
        result += "upTime="+getUpTime()+"; ";
        // Optional parts are left out of the text: the version when none was reported, and each
        // flag unless it is true.
        if (version != null)
            result += "version="+getVersionInfo()+"; ";
        result += "clientType="+getClientType()+"; ";
        if (isXA())
            result += "xa; ";
        if (isFT())
            result += "ft; ";
        if (isAdmin())
            result += "admin; ";
        // SSL_TYPE_NONE (0) prints nothing, and any positive type is shown as its numeric value
        // rather than a constant name.
        if (getSSLType() > 0)
            result += "sslType="+getSSLType()+"; ";
        if (isStarted())
            result += "started; ";
        result += " }";
        return result;
    }
}
