package com.tibco.tibjms.admin;

import com.tibco.tibjms.TibjmsMessage;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Map;
import java.util.Vector;

import javax.jms.ExceptionListener;
import javax.jms.JMSException;
import javax.jms.MapMessage;
import javax.jms.Message;

/**
 * Administrative connection to a server.
 */
public class TibjmsAdmin
{
    // store constants
    public static final int STORE_SYNC  = 1;
    /**
     * STORE_SYNC and STORE_ASYNC are the only store values that compact and getStoreInfo accept.
     * Anything else fails with IllegalArgumentException before a request is sent.
     */
    public static final int STORE_ASYNC = 2;

    // private command constants
    private static final int _ADMIN_GET_JNDI_OBJECT=     1;
    /**
     * Each code is passed as the first argument to sendRequest or sendShutdownRequest and selects
     * the server operation. Changing a number changes which request the server runs.
     */
    private static final int _ADMIN_GET_DESTINATION=      10;
    private static final int _ADMIN_GET_DESTINATION_PROPS=11;
    private static final int _ADMIN_GET_DESTINATIONS=     12;
    private static final int _ADMIN_UPDATE_DESTINATION=   13;
    private static final int _ADMIN_PURGE_DESTINATION=    14;
    private static final int _ADMIN_PURGE_DESTINATIONS=   15;
    private static final int _ADMIN_DELETE_DESTINATION=   16;
    private static final int _ADMIN_DELETE_DESTINATIONS=  17;
    private static final int _ADMIN_CREATE_DESTINATION=   18;
    
    private static final int _ADMIN_GET_DURABLES=         30;
    private static final int _ADMIN_GET_DURABLE=          31;

    private static final int _ADMIN_PURGE_DURABLE=        32;
    private static final int _ADMIN_DELETE_DURABLE=       33;
    private static final int _ADMIN_DELETE_DURABLES=      34;
    
    private static final int _ADMIN_CREATE_USER=          40;
    private static final int _ADMIN_GET_USER=             41;
    private static final int _ADMIN_UPDATE_USER=          42;
    private static final int _ADMIN_GET_USERS=            43;
    private static final int _ADMIN_GET_USERS_IN_GROUP=   44;
    private static final int _ADMIN_DELETE_USER=          45;
    private static final int _ADMIN_DELETE_USERS=         46;
    private static final int _ADMIN_CREATE_GROUP=         47;
    private static final int _ADMIN_GET_GROUP=            48;
    private static final int _ADMIN_UPDATE_GROUP=         49;
    private static final int _ADMIN_GET_GROUPS=           50;
    private static final int _ADMIN_GET_GROUPS_FOR_USER=  51;
    private static final int _ADMIN_DELETE_GROUP=         52;
    private static final int _ADMIN_DELETE_GROUPS=        53;
    private static final int _ADMIN_ADD_USERS_TO_GROUP=   54;
    private static final int _ADMIN_REMOVE_USERS_FROM_GROUP=55;
    
    private static final int _ADMIN_GRANT=                70;
    private static final int _ADMIN_REVOKE=               71;
    private static final int _ADMIN_REVOKE_ALL=           72;
    private static final int _ADMIN_GET_ACLS=            74;
    
    private static final int _ADMIN_GET_ROUTE=            90;
    private static final int _ADMIN_GET_ROUTES=           91;
    private static final int _ADMIN_CREATE_ROUTE=         92;
    private static final int _ADMIN_DELETE_ROUTE=         93;
    private static final int _ADMIN_UPDATE_ROUTE=         94;
    private static final int _ADMIN_ADDPROP_ROUTE=        95;
    private static final int _ADMIN_REMOVEPROP_ROUTE=     96;
    private static final int _ADMIN_SETPROP_ROUTE=        97;

    private static final int _ADMIN_GET_CONNECTIONS=     100;
    private static final int _ADMIN_DELETE_CONNECTION=   101;
    
    private static final int _ADMIN_GET_MESSAGE=         110;
    private static final int _ADMIN_DESTROY_MESSAGE=     111;
    private static final int _ADMIN_GET_MESSAGES=        112;
    private static final int _ADMIN_GET_MESSAGE_TRACE=  113;

    private static final int _ADMIN_GET_SERVER_INFO=     120;
    private static final int _ADMIN_SET_AUTHORIZATION=   121;
    private static final int _ADMIN_SET_TIBRV_BRIDGE=    122;
    private static final int _ADMIN_SET_SERVER=          123;
    private static final int _ADMIN_LOAD_CRL=            124;
    private static final int _ADMIN_COMPACT=             125;
    private static final int _ADMIN_GET_DB=              126;
    
    private static final int _ADMIN_CREATE_JNDI_NAME=    140;
    private static final int _ADMIN_DELETE_JNDI_NAME=    141;
    private static final int _ADMIN_GET_JNDI_NAME=       142;
    private static final int _ADMIN_GET_JNDI_NAMES=      143;
    private static final int _ADMIN_GET_DEST_JNDI_NAMES= 144;
    
    private static final int _ADMIN_CREATE_FACTORY=      150;
    private static final int _ADMIN_DELETE_FACTORY=      151;
    private static final int _ADMIN_GET_FACTORY=         152;
    private static final int _ADMIN_GET_FACTORIES=       153;
    private static final int _ADMIN_UPDATE_FACTORY=      154;
    private static final int _ADMIN_ADDPROP_FACTORY=     155;
    private static final int _ADMIN_REMOVEPROP_FACTORY=  156;
    private static final int _ADMIN_SETPROP_FACTORY=     157;

    private static final int _ADMIN_GET_STAT_PRODUCERS= 160;
    private static final int _ADMIN_GET_STAT_CONSUMERS= 161;
    private static final int _ADMIN_GET_STAT_DEST=       162;
    private static final int _ADMIN_GET_STAT_ROUTE=      163;
    private static final int _ADMIN_GET_STAT_BRIDGE=     164;

    private static final int _ADMIN_ROTATE_LOG=          170;
 
    private static final int _ADMIN_GET_BUFFERS=         197;
    private static final int _ADMIN_SHUTDOWN=            198;
    private static final int _ADMIN_SAVE=                199;
    private static final int _ADMIN_SHOW_TXNS=           200;
    private static final int _ADMIN_TXN_COMMIT=          201;
    private static final int _ADMIN_TXN_ROLLBACK=        202;
    
    private static final int _ADMIN_CREATE_RVCMLISTENER= 203;
    private static final int _ADMIN_DELETE_RVCMLISTENER= 204;
    private static final int _ADMIN_GET_RVCMLEDGER=      205;
    private static final int _ADMIN_SHOW_RVCMLISTENERS=  206;
    
    private static final int _ADMIN_SHOW_TRANSPORTS=     207;
    private static final int _ADMIN_SHOW_TRANSPORT=      208;
    
    private static final int _ADMIN_SHOW_BRIDGES=        209;
    private static final int _ADMIN_SHOW_BRIDGE=         210;

    private static final int _ADMIN_CREATE_DURABLE=      211;

    // JNDI types
    private static final int _JNDITYPE_UNKNOWN=  0; 
    /**
     * JNDI object type codes, sent under "at" when binding and read back from "at" in lookup. Here
     * topic is 1 and queue is 2. That is the reverse of the "dt" destination codes used elsewhere
     * in this class (1 queue, 2 topic), so the two sets must never be swapped for one another.
     */
    private static final int _JNDITYPE_TOPIC=    1; 
    private static final int _JNDITYPE_QUEUE=    2; 
    private static final int _JNDITYPE_DESTINATION=3; 
    private static final int _JNDITYPE_FACTORY=  4; 
    private static final int _JNDITYPE_JNDI_NAME=5; 
    private static final int _JNDITYPE_TOPIC_FACTORY=6; 
    private static final int _JNDITYPE_QUEUE_FACTORY=7; 

    // ACL source
    private static final int _ACLSRC_ALL =       0;          
    /**
     * Values for the "aclsrc" field of a _ADMIN_GET_ACLS request. They choose whose entries come
     * back: all, one user, one group, or one destination. The destination choice also needs "dn"
     * and "dt".
     */
    private static final int _ACLSRC_USER =      1;          
    private static final int _ACLSRC_GROUP =     2;          
    private static final int _ACLSRC_GROUPUSER = 3;          
    private static final int _ACLSRC_DEST =      4;          
    private static final int _ACLSRC_ADMIN =     5;          
    
    // ACL target
    private static final int _TARGET_UNKNOWN= 0;             
    /**
     * Values for "acltar". Requests set topic or queue from the destination's class, and admin for
     * an AdminACLEntry. Replies are split on whether "acltar" equals _TARGET_ADMIN.
     */
    private static final int _TARGET_TOPIC=   1;             
    private static final int _TARGET_QUEUE=   2;             
    private static final int _TARGET_ADMIN=   3;             

    // JNDI principal
    private static final int _PRINCIPAL_UNKNOWN= 0;          
    /**
     * Principal codes that grant and revoke write into the "aclsrc" field. Their values 1 and 2
     * equal _ACLSRC_USER and _ACLSRC_GROUP, so that field carries the same numbers whichever set
     * is used.
     */
    private static final int _PRINCIPAL_USER=    1;
    private static final int _PRINCIPAL_GROUP=   2;


    // class data
    private MessengerUtil messenger=null;
    /**
     * Kept only to pass to ServerInfo in getInfo.
     */
    private String URL=null;

    /**
     * Constructs an administrative connection.
     *
     * @param url url of the server to connect with
     * @param user user name
     * @param password password
     * 
     * @throws TibjmsAdminException if URL is invalid, or a network error occurred
     */
    public TibjmsAdmin(String url, String user, String password)
    throws TibjmsAdminException
    {
        this(url, user, password, null);
    }

    /**
     * Constructs an administrative connection.
     * <p>
     * Properties can be used to pass SSL settings.
     *
     * @param url url of the server to connect with
     * @param user user name
     * @param password password
     * @param properties additional SSL properties
     * 
     * @throws TibjmsAdminException if URL is invalid, or a network error occurred
     *
     * @see com.tibco.tibjms.TibjmsSSL for details on SSL properties
     */
    public TibjmsAdmin(String url, String user, String password,
                       Map    properties)
    throws TibjmsAdminException
    {
        // create and start the admin messenger
        messenger = new MessengerUtil(url, user, password, properties);
        // Auto-save is switched on right after connecting, matching the default documented on
        // setAutoSave. To batch changes, turn it off and call saveConfiguration afterwards.
        messenger.setAutoSave(true);
        this.URL = url;
    }

    /**
     * Closes this connection.
     *
     * @throws TibjmsAdminException if a network error occurs
     */
    public void close()
    throws TibjmsAdminException
    {
        try {
            messenger.disconnect();
        } catch(JMSException e) {
            throw 
                new TibjmsAdminException("Error occured while closing administrative connection: " + e.getMessage());
        }
    }
    
    /**
     * Retrieves the command timeout
     *  
     * @return a <code>long</code> containing the command timeout
     * in milliseconds
     */
    public long getCommandTimeout()
    {
        if( messenger!=null )
            return messenger.TIMEOUT;
        return 60*1000; /* default is 1 minute */
    }
    
    /**
     * Sets a new command timeout
     *
     * @param timeout a <code>long</code> containing the new command timeout
     * in milliseconds
     * 
     * @throws IllegalArgumentException if timeout is less than 5000 ms
     */
    public void setCommandTimeout(long timeout)
    throws IllegalArgumentException
    {
        // Values below 5000 ms are rejected before anything changes. With no messenger, the value
        // is accepted but dropped, and getCommandTimeout keeps reporting 60 000 ms.
        if( timeout<5000 )
            throw new IllegalArgumentException("Error setting command timeout, minimum value is 5000ms");

        if( messenger!=null )
            messenger.TIMEOUT = timeout;
    }
    
    /**
     * Saves the current configuration.
     *
     * @throws TibjmsAdminException if a network error occurs or request failed
     *
     * @see #setAutoSave(boolean)
     */
    public void saveConfiguration()
    throws TibjmsAdminException
    {
        try {
            MapMessage mapMessage = messenger.getMapMessage();
            
            // Nothing is added to the request; the command code alone asks the server to persist
            // its current configuration. This is needed after changes made while auto-save is off.
            messenger.sendRequest(_ADMIN_SAVE, mapMessage);

        } catch (JMSException e) {
            throw new TibjmsAdminException("Error saving configuration", e);
        }  
    }

    /**
     * Sets the auto-save feature.
     * <p>
     * If set, all persistent changes to configuration data are implicitly
     * stored by the server. The default state is true.
     *
     * @param autoSave true to set the auto-save feature
     *
     * @see #saveConfiguration()
     */
    public void setAutoSave(boolean autoSave)
    {
        messenger.setAutoSave(autoSave);
    }
    
    /**
     * Checks whether auto-save is turned on.
     *
     * @return true if the auto-save feature is turned on
     *
     * @see #setAutoSave(boolean)
     */
    public boolean isAutoSave()
    {
        return messenger.isAutoSave();
    }

    /**
     * Retrieves information on the server.
     * 
     * @return the ServerInfo object
     *
     * @see ServerInfo
     *
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public ServerInfo getInfo()
    throws TibjmsAdminException
    {   
        MapMessage mapMessage = null;
        try {                                  
            mapMessage = messenger.getMapMessage();
            MapMessage amapMessage = messenger.sendRequest(_ADMIN_GET_SERVER_INFO, mapMessage);
            ServerInfo serverInfo = new ServerInfo(amapMessage, URL, messenger);

            return serverInfo;

        } catch (JMSException e) {
            throw new TibjmsAdminException("Error retrieving server info.", e);
        }
    }

    /**
     * Updates server properties.
     *
     * @param serverInfo ServerInfo object to update the server with
     *
     * @throws IllegalArgumentException if serverInfo is null
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public void updateServer(ServerInfo serverInfo) 
    throws TibjmsAdminException, IllegalArgumentException
    {
        if( serverInfo==null ) 
            throw new IllegalArgumentException("Error updating server, info is null");
        
        MapMessage mapMessage;
        try { 
            mapMessage = messenger.getMapMessage();
            serverInfo.pack(mapMessage);

            messenger.sendRequest(_ADMIN_SET_SERVER, mapMessage);
            // Changes are cleared only after sendRequest returns. If the request fails, the
            // exception skips this line, so the same ServerInfo still holds its changes and can be
            // sent again.
            serverInfo.resetChanges(); 

        } catch (JMSException e) {
            throw new TibjmsAdminException("Error updating server info.", e);
        }
    }

    /**
     * Shuts down the server.
     *
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public void shutdown()
    throws TibjmsAdminException
    {
        MapMessage mapMessage;
        try {
            mapMessage = messenger.getMapMessage();
            messenger.sendShutdownRequest(_ADMIN_SHUTDOWN, mapMessage);

            // we do not need the connection anymore
            try {
                // A failure while disconnecting is swallowed. This keeps a shutdown request that
                // was already sent from being reported as an error.
                messenger.disconnect();
            } catch(JMSException ignored) {}
            
        } catch (JMSException e) {
            throw new TibjmsAdminException("Error shutting down server.", e);
        }
    }

    /**
     * Rotates the log file. 
     *
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public void rotateLog()
    throws TibjmsAdminException
    {
        MapMessage mapMessage;
        try {
            mapMessage = messenger.getMapMessage();
            messenger.sendRequest(_ADMIN_ROTATE_LOG, mapMessage);
        } catch (JMSException e) {
            throw new TibjmsAdminException("Error rotating the log", e);
        }
    }

    /**
     * Reloads a CRL file.
     *
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public void updateCRL()
    throws TibjmsAdminException
    {
        MapMessage mapMessage;
        try {
            mapMessage = messenger.getMapMessage();
            messenger.sendRequest(_ADMIN_LOAD_CRL, mapMessage);
        } catch (JMSException e) {
            throw new TibjmsAdminException("Error updating CRL", e);
        }
    }

    /**
     * Creates a TibrvCM listener.
     *
     * @param cmInfo information on the cm listener
     *
     * @throws IllegalArgumentException if cmInfo is null
     * @throws TibjmsAdminException if the cmInfo object doesn't have the subject and/or name,
     * or a network error occurs or request failed
     */
    public void createCMListener(CMListenerInfo cmInfo) 
    throws TibjmsAdminException, IllegalArgumentException
    {
        if( cmInfo==null ) 
            throw new IllegalArgumentException("Error creating Tibrvcm listener, null CMListenerInfo object");
        // A listener without a name or subject, whether null or empty, fails with
        // TibjmsAdminException rather than IllegalArgumentException. Nothing is sent to the
        // server.
        if( cmInfo.name==null || cmInfo.subject==null ||
            cmInfo.name.length()==0 || cmInfo.subject.length()==0 ) 
            throw new TibjmsAdminException("Error creating Tibrvcm listener, CMListenerInfo object name or subject not set");
        MapMessage mapMessage;
        try { 
            mapMessage = messenger.getMapMessage();
            cmInfo.pack(mapMessage);
            messenger.sendRequest(_ADMIN_CREATE_RVCMLISTENER, mapMessage);
        } catch (JMSException e) {
            throw new TibjmsAdminException("Error creating Tibrvcm listener", e);
        }
    }

    /**
     * Deletes a TibrvCM listener.
     *
     * @param listener listener to delete
     *
     * @throws IllegalArgumentException if listener is null
     * @throws TibjmsAdminException if the listener object doesn't have the subject and/or name,
     * or a network error occurs or request failed
     */
    public void deleteCMListener(CMListenerInfo listener)
    throws TibjmsAdminException, IllegalArgumentException
    {
        if( listener==null ) 
            throw new IllegalArgumentException("Error deleting Tibrvcm listener, null CMListenerInfo object");
        // Same rule as createCMListener: the name and subject must both be non-empty before
        // anything is sent.
        if( listener.name==null || listener.subject==null ||
            listener.name.length()==0 || listener.subject.length()==0) 
            throw new TibjmsAdminException("Error deleting Tibrvcm listener, CMListenerInfo object name or subject not set");
        MapMessage mapMessage;
        try { 
            mapMessage = messenger.getMapMessage();
            listener.pack(mapMessage);
            
            messenger.sendRequest(_ADMIN_DELETE_RVCMLISTENER, mapMessage);
        } catch (JMSException e) {
            throw new TibjmsAdminException("Error deleting Tibrvcm listener", e);
        }
    }

    /**
     * Retrieves all TibrvCM listeners.
     *
     * @return an array of CMListenerInfo objects, empty if no listeners found
     *
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public CMListenerInfo[] getCMListeners()
    throws TibjmsAdminException
    {
        MapMessage mapMessage;
        try {
            mapMessage = messenger.getMapMessage();
            MapMessage amapMessage = 
                messenger.sendRequest(_ADMIN_SHOW_RVCMLISTENERS, mapMessage);

            Vector listeners = new Vector();
            // Listeners are read by index, starting at 0, until fromMsg returns null. The first
            // missing index ends the list, and anything after a gap is not returned. A reply with
            // no listeners gives an empty array.
            for( int i=0; true; i++ ) 
            {
                CMListenerInfo l = CMListenerInfo.fromMsg(amapMessage, i);
                if (l == null)
                    break;
                listeners.addElement(l);
            }

            CMListenerInfo[] listenerArray;
            listenerArray = new CMListenerInfo[listeners.size()];
            for (int i=0; i<listeners.size(); i++)
                listenerArray[i] = (CMListenerInfo)listeners.elementAt(i);
            return listenerArray;
            
        } catch (JMSException e) {
            throw new TibjmsAdminException("Error retrieving Tibrvcm listener info", e);
        }
    }

    /**
     * Retrieves the Tibrvcm ledger.
     *
     * @param subjectPattern subject pattern to match for returned subjects
     * @return an array of ledger entries
     *
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public CMLedgerSubjectInfo[] getCMLedger(String subjectPattern)
    throws TibjmsAdminException
    {
        return getCMLedgerInt(null, subjectPattern);
    }

    /**
     * Retrieves the Tibrvcm ledger.
     *
     * @param transport the name of the transport on which subjects are retrieved
     * @param subjectPattern subject pattern to match for returned subjects
     * @return an array of ledger entries
     *
     * @throws TibjmsAdminInvalidNameException if transport is invalid
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public CMLedgerSubjectInfo[] getCMLedger(String transport,
                                             String subjectPattern)
    throws TibjmsAdminException
    {
        // Null or empty is rejected here. To query without a transport, use the one-argument
        // overload, which passes null and leaves "tport" off the request.
        if( transport==null || transport.length()==0 )
            throw new TibjmsAdminInvalidNameException("Error retrieving Tibrvcm ledger, invalid name");

        return getCMLedgerInt(transport, subjectPattern);
    }

    /**
     * Retrieves the Tibrvcm ledger.
     *
     * @param transport the name of the transport on which subjects are retrieved, or null
     * @param subjectPattern subject pattern to match for returned subjects
     * @return an array of ledger entries
     *
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    private CMLedgerSubjectInfo[] getCMLedgerInt(String transport,
                                                 String subjectPattern)
    throws TibjmsAdminException
    {
        MapMessage mapMessage;
        try {
            mapMessage = messenger.getMapMessage();
            // Transport and pattern travel as message properties, not as map fields. A null or
            // empty pattern is replaced with ">", so a pattern property is always sent.
            if (transport != null)
                mapMessage.setStringProperty("tport", transport);
            if (subjectPattern != null && !subjectPattern.equals(""))
                mapMessage.setStringProperty("pattern",subjectPattern);
            else
                mapMessage.setStringProperty("pattern", ">");

            MapMessage amapMessage = messenger.sendRequest(_ADMIN_GET_RVCMLEDGER, mapMessage);
            
            Vector ledgerSubjectInfo = new Vector();

            // Every entry in the reply map is taken as one ledger subject. Any entry that is not a
            // MapMessage fails the whole call with "Invalid reply". The order of the result is
            // whatever getMapNames yields.
            Enumeration e = amapMessage.getMapNames();
            while (e.hasMoreElements()) 
            {
                Object obj = amapMessage.getObject((String)e.nextElement());
                if (!(obj instanceof MapMessage)) 
                    throw new TibjmsAdminException("Invalid reply");
                MapMessage msg = (MapMessage)obj;
                ledgerSubjectInfo.addElement(new CMLedgerSubjectInfo(msg));
            }

            CMLedgerSubjectInfo[] ledgerSubjectInfoArray;
            ledgerSubjectInfoArray = new CMLedgerSubjectInfo[ledgerSubjectInfo.size()];
            for (int i=0; i<ledgerSubjectInfo.size(); i++)
                ledgerSubjectInfoArray[i] = (CMLedgerSubjectInfo)ledgerSubjectInfo.elementAt(i);
            return ledgerSubjectInfoArray;

        } catch (JMSException e) {
            throw new TibjmsAdminException("Error retrieving Tibrvcm ledger info", e);
        }
    }

    /**
     * Retrieves the specified route.
     * 
     * @param routeName name of the route
     * @return retrieved route, or null if it does not exist
     *
     * @throws TibjmsAdminInvalidNameException if routeName is invalid
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public RouteInfo getRoute(String routeName)
    throws TibjmsAdminException, TibjmsAdminInvalidNameException
    {
        if( routeName==null || routeName.length()==0 )
            throw new TibjmsAdminInvalidNameException("Error retrieving route, invalid name");
        
        RouteInfo route = null;
        try {
            MapMessage mapMessage = messenger.getMapMessage();
            mapMessage.setString("name", routeName);

            MapMessage amapMessage = 
                messenger.sendRequest(_ADMIN_GET_ROUTE, mapMessage);

            // The reply's "found" property decides between a RouteInfo and null, so a missing
            // route is not an error.
            if(amapMessage.getBooleanProperty("found"))
                route = new RouteInfo(amapMessage);

        } catch (JMSException e) {
            throw new TibjmsAdminException("Error retrieving route.", e);
        }
        return route;
    }

    /**
     * Retrieves all routes on the server.
     *
     * @return an array of RouteInfo objects
     *
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public RouteInfo[] getRoutes()
    throws TibjmsAdminException
    {
        RouteInfo[] routes = null;
        try {
            MapMessage mapMessage = messenger.getMapMessage();
            // "details" is set as a property. The reply carries a count "n" and one sub-message
            // per route under "r0" to "r{n-1}"; for n = 3, the keys read are r0, r1 and r2.
            mapMessage.setBooleanProperty("details", true);

            MapMessage amapMessage =
                messenger.sendRequest(_ADMIN_GET_ROUTES, mapMessage);

            int nrouteZones = AdminUtils.getInt(amapMessage, "n");
            routes = new RouteInfo[nrouteZones];

            for (int i = 0; i < nrouteZones; i++)
                routes[i] = new RouteInfo((MapMessage) amapMessage.getObject("r"+i));

        } catch (JMSException e) {
            throw new TibjmsAdminException("Error retrieving routes.", e);
        }
        return routes;
    }

    /**
     * Creates a route.
     */
    public RouteInfo createRoute(RouteInfo routeInfo) 
    throws TibjmsAdminException, IllegalArgumentException
    {
        if( routeInfo==null )
            throw new IllegalArgumentException("Error creating route, null RouteInfo object");

        if( routeInfo.getName()==null || routeInfo.getName().length()==0 )
            throw new TibjmsAdminInvalidNameException("Error creating route, invalid name");
        if( routeInfo.getURL()==null || routeInfo.getURL().length()==0 )
            throw new TibjmsAdminInvalidNameException("Error creating route, invalid url");
        if( routeInfo.getZoneName()==null || routeInfo.getZoneName().length()==0 )
            throw new TibjmsAdminInvalidNameException("Error creating route, invalid zone name");
        // Zone type must be 0 or 1. Any other value, for example 2 or -1, fails with
        // TibjmsAdminInvalidNameException before anything is sent.
        if( routeInfo.getZoneType()<RouteInfo.ZONE_TYPE_MULTI_HOP ||
            routeInfo.getZoneType()>RouteInfo.ZONE_TYPE_ONE_HOP )
            throw new 
                TibjmsAdminInvalidNameException("Error creating route, invalid zone type");
        MapMessage mapMessage;
        try { 
            mapMessage = messenger.getMapMessage();
            routeInfo.pack(mapMessage);
            messenger.sendRequest(_ADMIN_CREATE_ROUTE, mapMessage);
            // The created route is read back with a second request, so the result reflects what
            // the server stored. It is null if that lookup does not find the name.
            return getRoute(routeInfo.getName());
        } catch (JMSException e) {
            throw new TibjmsAdminException("Error creating route.", e);
        }
    }
    
    /**
     * Updates a Route
     *
     * Property 'name' is not writable
     *
     * @param routeInfo the information used to modify the given route
     * @throws IllegalArgumentException if routeInfo is null
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public void updateRoute(RouteInfo routeInfo)
    throws TibjmsAdminException, IllegalArgumentException
    {
        if( routeInfo==null )
            throw new IllegalArgumentException("Error updating route, routeInfo is null");

        try {
            MapMessage pMapMessage = messenger.getMapMessage();
            // This is two separate requests, in this order: property removals first, then the
            // update. They do not form one unit. If the update request fails, the removals have
            // already been applied on the server, and the route is left with its properties
            // removed but not updated.
            routeInfo.packRemoves(pMapMessage);
			messenger.sendRequest(_ADMIN_REMOVEPROP_ROUTE, pMapMessage);
			
			// UPDATE THE ROUTE
			MapMessage mapMessage = messenger.getMapMessage();
            routeInfo.pack(mapMessage);
			MapMessage amapMessage = messenger.sendRequest(_ADMIN_UPDATE_ROUTE, mapMessage);
			new RouteInfo(amapMessage);
			
        } catch (JMSException e) {
            throw new TibjmsAdminException("Error updating route.", e);
        }
    }

    /**
     * Destroys a route.
     *
     * @param routeName route to destroy
     * @throws TibjmsAdminInvalidNameException if routeName is invalid
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public void destroyRoute(String routeName) 
    throws TibjmsAdminException, TibjmsAdminInvalidNameException
    {
        if( routeName==null || routeName.length()==0 )
            throw new TibjmsAdminInvalidNameException("Error destroying route, invalid name");
        
        MapMessage mapMessage;
        try {
            mapMessage = messenger.getMapMessage();
            mapMessage.setString("name", routeName);
            messenger.sendRequest(_ADMIN_DELETE_ROUTE, mapMessage);
        } catch (JMSException e) {
            throw new TibjmsAdminException("Error destroying route.", e);
        }
    }

    /**
     * Retrieves client connections.
     *
     * @return an array of ConnectionInfo objects
     *
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public ConnectionInfo[] getConnections()
    throws TibjmsAdminException
    {
        return getConnections(null, null, 0);
    }

    /**
     * Retrieves client connections on the given criteria only.
     * 
     * @param host host where the client is running
     * @param username name of the user under which the client authenticated
     * @param destinationType destination type
     * @return an array of ConnectionInfo objects
     *
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    ConnectionInfo[] getConnections(String host,
                                    String username,
                                    int    destinationType)
    throws TibjmsAdminException
    {
        ConnectionInfo[] connections = null;
        try {
            MapMessage mapMessage = messenger.getMapMessage();
            // Null filters are left out of the request rather than sent as empty values. "dt" is
            // always sent.
            if (host != null)
                mapMessage.setString("host", host);
            if (username != null)
                mapMessage.setString("username", username);
            mapMessage.setInt("dt", destinationType);
            MapMessage amapMessage = 
                messenger.sendRequest(_ADMIN_GET_CONNECTIONS, mapMessage);
            // Connections sit under "c0" to "c{n-1}" below a count "n"; n = 0 gives an empty
            // array.
            int n = AdminUtils.getInt(amapMessage, "n");
            
            connections = new ConnectionInfo[n];
            for (int i=0; i<connections.length; i++)
                connections[i] = new ConnectionInfo((MapMessage) amapMessage.getObject("c"+i));

        } catch (JMSException e) {
            throw new TibjmsAdminException("Error retrieving Connection info.", e);
        }
        return connections;
    }

    /**
     *  Destroys a client connection.
     *
     *  @param connectionId connectionId of connection to destroy
     */
    public void destroyConnection(long connectionId)
    throws TibjmsAdminException
    {
        MapMessage mapMessage;
        try {
            mapMessage = messenger.getMapMessage();
            mapMessage.setLong("connID", connectionId);
            messenger.sendRequest(_ADMIN_DELETE_CONNECTION, mapMessage);

        } catch (JMSException e) {
            throw new TibjmsAdminException("Error destroying connection.", e);
        } catch(TibjmsAdminException e) {
            // This clause sees a TibjmsAdminException raised directly by sendRequest. A
            // JMSException is wrapped by the clause above and does not reach here. Status 35 ends
            // the call normally as if the request had succeeded; any other status is rethrown
            // unchanged.
            if(e.getStatus()==35) {
                // status 35 is not treated as an error
                return;
            }
            throw e;
        }
    }
	
	/**
	 * Creates a destination.
	 *
	 * @param d destination to create
	 *
	 * @throws IllegalArgumentException if destination is null
	 * @throws TibjmsAdminInvalidNameException if the destination has invalid/no name
	 * @throws TibjmsAdminException if a network error occurs or request failed
	 */
	DestinationInfo createDestination(DestinationInfo d)
    throws TibjmsAdminException
	{
        if( d==null )
            throw new IllegalArgumentException("Error creating destination, null destination");

		if( d.getName()==null || d.getName().length()==0 )
			throw new TibjmsAdminInvalidNameException("Error creating destination, invalid name");

		MapMessage mapMessage;
		try { 
			mapMessage = messenger.getMapMessage();
			d.pack(messenger, mapMessage);
			messenger.sendRequest(_ADMIN_CREATE_DESTINATION, mapMessage);
			// The new destination is read back by name and type with a second request. If the type
			// is not 1 or 2, or the server reports the destination not found, the result is null.
			return getDestination(d.getName(), d.getType());
		} catch (JMSException e) {
			throw new TibjmsAdminException("Error creating destination.", e);
		}
	}    
    /**
     * Retrieves the specified destination.
     * 
     * @param destinationName destination name, fully qualified
     * @param destinationType 1 for a queue, 2 for a topic
     *
     * @return retrieved destination, or null if it does not exist
     *  
     * @throws TibjmsAdminInvalidNameException if destinationName is invalid
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    protected DestinationInfo getDestination(String destinationName, int destinationType)
    throws TibjmsAdminException, TibjmsAdminInvalidNameException
    {
        if( destinationName==null || destinationName.length()==0 )
            throw new TibjmsAdminInvalidNameException("Error retrieving destination, invalid name");

        DestinationInfo d = null;
        try {
            MapMessage mapMessage = messenger.getMapMessage();
            mapMessage.setString("dn", destinationName);
            mapMessage.setInt("dt", destinationType);
            MapMessage amapMessage = 
                messenger.sendRequest(_ADMIN_GET_DESTINATION, mapMessage);

            // Only types 1 and 2 produce an object. With any other type this returns null even
            // when the server reports "found".
            if(amapMessage.getBooleanProperty("found"))
            	if( destinationType==DestinationInfo.QUEUE_TYPE )
	                d = new QueueInfo(amapMessage);
            	else if( destinationType==DestinationInfo.TOPIC_TYPE )
	                d = new TopicInfo(amapMessage);
        } catch (JMSException e) {
            throw new TibjmsAdminException("Error retrieving destination.", e);
        }
        return d;
    }

    /**
     * Retrieves all destination information matching the given pattern,
     * sorted by name.
     *
     * @param pattern destination name pattern
     * @param destinationType 1 for queues, 2 for topics
     *
     * @return an array of DestinationInfo objects
     * 
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    
    DestinationInfo[] getDestinations(String pattern,
                                          int    destinationType)
	    throws TibjmsAdminException
	{
        return getDestinations(pattern, destinationType, false);
	}
    DestinationInfo[] getDestinations(String pattern,
                                      int    destinationType,
                                      boolean includeStatistics)
        throws TibjmsAdminException
    {
    	DestinationInfo[] dest = null;
    	ArrayList list = new ArrayList();
    	
        try {
            MapMessage mapMessage = messenger.getMapMessage();
            mapMessage.setString("pattern", pattern);
            mapMessage.setInt("dt", destinationType);
            mapMessage.setBoolean("ia", true);
            MapMessage amapMessage; 
            
            // When statistics are requested, a different command is sent, but the reply is
            // unpacked the same way, into the same QueueInfo or TopicInfo classes, and sorted the
            // same way.
            int command = (includeStatistics)?_ADMIN_GET_STAT_DEST:_ADMIN_GET_DESTINATIONS;
            amapMessage = messenger.sendRequest(command, mapMessage);
            // Each reply entry is cast to MapMessage. The reply's own order does not matter,
            // because every entry is inserted in name order.
            Enumeration e = amapMessage.getMapNames();
            while (e.hasMoreElements()) {
            	
            	MapMessage msg = (MapMessage)amapMessage.getObject((String) e.nextElement());
            	DestinationInfo d = null;
            	
            	if (destinationType == DestinationInfo.QUEUE_TYPE)
            		d = new QueueInfo(msg);
                else if (destinationType == DestinationInfo.TOPIC_TYPE)
	                d = new TopicInfo(msg);
	                
	            addOrderedDest(list, d);
            }
        } catch (JMSException e) {
            throw new TibjmsAdminException("Error retrieving Destinaion info.", e);
        } 
        // The type is checked only after the request has been sent, so a type other than 1 or 2
        // costs a round trip before failing here.
        if (destinationType==DestinationInfo.QUEUE_TYPE) {
            // toArray fills an array whose runtime type is QueueInfo[] (or TopicInfo[] below).
            // This is what lets getQueues, getTopics and the statistics methods cast the result.
            // An Object[] holding the same elements would fail those casts at runtime.
            dest = new QueueInfo[list.size()];
            dest = (QueueInfo[])list.toArray(dest);
        } else if (destinationType==DestinationInfo.TOPIC_TYPE) {
            dest = new TopicInfo[list.size()];
            dest = (TopicInfo[])list.toArray(dest);
        } else {
        	throw new TibjmsAdminException("Bad destination type.");
        }
        
        return dest;
	}

    /**
     * Inserts into a list that is already sorted. It scans past every entry whose name is less
     * than or equal to the new one, then inserts at that index, so equal names keep their arrival
     * order. Example: with [a, c], adding b stops at index 1 and gives [a, b, c]. The total cost
     * grows with the square of the number of destinations.
     */
    private void addOrderedDest(ArrayList list, DestinationInfo d)
    {
        int i=0;
        while(i < list.size() && destCmp(d, (DestinationInfo)list.get(i)) >= 0)
            i++;
        list.add(i, d);
        return;
    }
    
    private int destCmp(DestinationInfo d1, DestinationInfo d2)
    {
        // This is a plain String.compareTo, so ordering is case-sensitive and by UTF-16 code unit:
        // "Z" sorts before "a".
        return d1.getName().compareTo(d2.getName());
    }
    
    /**
     * Destroys the specified destination.
     * 
     * @param destinationName destination to destroy
	 * @param destinationType 1 for a queue, 2 for a topic
     *
     * @throws TibjmsAdminInvalidNameException if destinationName is invalid
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    void destroyDestination(String destinationName,
        int    destinationType
		)
    throws TibjmsAdminException, TibjmsAdminInvalidNameException
    {
        if( destinationName==null || destinationName.length()==0 )
            throw new TibjmsAdminInvalidNameException("Error destroying destination, invalid name");
        
        MapMessage mapMessage;
        try {
            mapMessage = messenger.getMapMessage();
            mapMessage.setString("dn", destinationName);
            mapMessage.setInt("dt", destinationType);
            messenger.sendRequest(_ADMIN_DELETE_DESTINATION, mapMessage);
        } catch (JMSException e) {
            throw new TibjmsAdminException("Error destroying destination.", e);
        }
    }

    /**
     * Purges all destinations, given their name pattern and destination
     * type.
     *
     * @param pattern destination pattern on which to purge
     * @param destinationType 1 for queues, 2 for topics
     *
     * @throws TibjmsAdminInvalidNameException if pattern is invalid
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    void purgeDestinations(String pattern,
        int    destinationType
		)
    throws TibjmsAdminException, TibjmsAdminInvalidNameException
    {
        if( pattern==null || pattern.length()==0 )
            throw new TibjmsAdminInvalidNameException("Error purging destinations, invalid pattern");
        
        MapMessage mapMessage;
        try {
            mapMessage = messenger.getMapMessage();
            mapMessage.setString("pattern", pattern);
            mapMessage.setInt("dt", destinationType);
            messenger.sendRequest(_ADMIN_PURGE_DESTINATIONS, mapMessage);
        } catch (JMSException e) {
            throw new TibjmsAdminException("Error purging destinaions.", e);
        }
    }
    
    /**
     * Updates a Destination.
     *
     * Property 'name' is not writable
     *
     * @param destInfo the information used to modify the given destination
     * @throws IllegalArgumentException if destInfo is null
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    void updateDestination(DestinationInfo destInfo) 
    throws TibjmsAdminException, IllegalArgumentException
    {
        if( destInfo==null )
            throw new IllegalArgumentException("Error updating destination, null destination");

        MapMessage mapMessage;
        
        try {
            mapMessage = messenger.getMapMessage();
            destInfo.pack(messenger, mapMessage);
            messenger.sendRequest(_ADMIN_UPDATE_DESTINATION, mapMessage);
        } catch (JMSException e) {
            throw new TibjmsAdminException("Error updating destination.", e);
        }
    }
    
    /**
     * Creates a queue.
     *
     * @param queueInfo queue to create
     *
     * @return the created queue
     *
     * @throws IllegalArgumentException if destination is null
     * @throws TibjmsAdminInvalidNameException if the destination has invalid/no name
     * @throws TibjmsAdminException if a network error occurs or request failed
     * 
     * @see QueueInfo
     */
    public QueueInfo createQueue(QueueInfo queueInfo)
    throws TibjmsAdminException
    {
        return (QueueInfo)createDestination(queueInfo);
    }

    /**
     * Updates a queue.
     *
     * @param queueInfo queue to update
     *
     * @throws IllegalArgumentException if the destination is null
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public void updateQueue(QueueInfo queueInfo)
    throws TibjmsAdminException, IllegalArgumentException
    {
        updateDestination(queueInfo);
    }
    
    /**
     * Destroys the specified queue.
     *
     * @param queueName queue name to destroy
     *
     * @throws TibjmsAdminInvalidNameException if queueName is invalid
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public void destroyQueue(String queueName) 
    throws TibjmsAdminException, TibjmsAdminInvalidNameException
    {
        destroyDestination(queueName, DestinationInfo.QUEUE_TYPE);
    }

    /**
     * Retrieves the specified queue
     *
     * @param queueName queue name to retrieve
     *
     * @throws TibjmsAdminInvalidNameException if queueName is invalid
     * @throws TibjmsAdminException if a network error occurs or request failed
     *
     * @return retrieved queue or null if a queue with name <queueName> does not exist
     */
    public QueueInfo getQueue(String queueName) 
    throws TibjmsAdminException, TibjmsAdminInvalidNameException
    {
        return (QueueInfo)getDestination(queueName,DestinationInfo.QUEUE_TYPE);
    }

    /**
     * Retrieves all queues matching pattern.
     *
     * @param pattern queue name pattern to match in retrieved queues
     *
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public QueueInfo[] getQueues(String pattern)
    throws TibjmsAdminException
    {
        return (QueueInfo[])getDestinations(pattern,DestinationInfo.QUEUE_TYPE);
    }

    /**
     * Retrieves all queues.
     *
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public QueueInfo[] getQueues()
    throws TibjmsAdminException
    {
        return (QueueInfo[])getDestinations("",DestinationInfo.QUEUE_TYPE);
    }

    /**
     * Purges all queues matching pattern.
     *
     * @param pattern queue to purge
     *
     * @throws TibjmsAdminException if a network error occurs or request failed
     * @throws TibjmsAdminInvalidNameException if pattern is not valid
     */
    public void purgeQueue(String pattern)
    throws TibjmsAdminException, TibjmsAdminInvalidNameException
    {
        purgeDestinations(pattern, DestinationInfo.QUEUE_TYPE);
    }
    
    /**
     * Creates a topic.
     *
     * @param topicInfo topic to create
     * 
     * @return created topic
     * 
     * @throws IllegalArgumentException if destination is null
     * @throws TibjmsAdminInvalidNameException if the destination has invalid/no name
     * @throws TibjmsAdminException if a network error occurs or request failed
     *
     * @see TopicInfo for parameters to set at creation
     */
    public TopicInfo createTopic(TopicInfo topicInfo)
    throws TibjmsAdminException
    {
        return (TopicInfo)createDestination(topicInfo);
    }

    /**
     * Updates a topic.
     *
     * @param topicInfo topic 
     *
     * @throws IllegalArgumentException if topicInfo is null
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public void updateTopic(TopicInfo topicInfo)
    throws TibjmsAdminException, IllegalArgumentException
    {
        updateDestination(topicInfo);
    }

    /**
     * Destroys the specified topic.
     *
     * @param topicName topic to destroy
     *
     * @throws TibjmsAdminInvalidNameException if topicName is invalid
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public void destroyTopic(String topicName)
    throws TibjmsAdminException, TibjmsAdminInvalidNameException
    {
        destroyDestination(topicName,DestinationInfo.TOPIC_TYPE);
    }

    /**
     * Retrieves the specified topic.
     * 
     * @param topicName topic to retrieve
     *
     * @return retrieved topic, or null if topic <topicName> doesn't exist
     * 
     * @throws TibjmsAdminInvalidNameException if topicName is invalid
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public TopicInfo getTopic(String topicName)
    throws TibjmsAdminException, TibjmsAdminInvalidNameException
    {
        return (TopicInfo)getDestination(topicName,DestinationInfo.TOPIC_TYPE);
    }

    /**
     * Retrieves all topics matching pattern.
     *
     * @param pattern topic name pattern to match in retrieved topics
     *
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public TopicInfo[] getTopics(String pattern)
    throws TibjmsAdminException
    {
        return (TopicInfo[])getDestinations(pattern,DestinationInfo.TOPIC_TYPE);
    }

    /**
     * Retrieves all topics.
     *
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public TopicInfo[] getTopics()
    throws TibjmsAdminException
    {
        return (TopicInfo[])getDestinations("",DestinationInfo.TOPIC_TYPE);
    }

    /**
     * Purges all topics matching <pattern>.
     *
     * @param pattern topic to purge. 
     *
     * @throws TibjmsAdminException if a network error occurs or request failed
     * @throws TibjmsAdminInvalidNameException if pattern is not valid
     *
     * @see #purgeDestinations
     */
    public void purgeTopic(String pattern)
    throws TibjmsAdminException, TibjmsAdminInvalidNameException
    {
        purgeDestinations(pattern, DestinationInfo.TOPIC_TYPE);
    }
    
    /**
     * Creates a user object.
     *
     * @param user user object to create
     *
     * @return the newly created user
     *
     * @throws TibjmsAdminInvalidNameException if user object has no name
     * @throws TibjmsAdminNameExistsException if a user with that name already exists, or name is reserved
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public UserInfo createUser(UserInfo user)
    throws TibjmsAdminException, TibjmsAdminInvalidNameException,
           TibjmsAdminNameExistsException
    {
        if( user==null )
            throw new IllegalArgumentException("Error creating user, user null");

        if( user.getName()==null || user.getName().length()==0 )
            throw new TibjmsAdminInvalidNameException("Error creating user, invalid user name");

        MapMessage mapMessage;
        try { 
            mapMessage = messenger.getMapMessage();
            user.pack(mapMessage);
            messenger.sendRequest(_ADMIN_CREATE_USER, mapMessage);
            // Read back with a second request, as in createRoute. The result is null if the server
            // does not find the user.
            return getUser(user.getName());
        } catch (JMSException e) {
            throw new TibjmsAdminException("Error creating user.", e);
        }
    }

    /**
     * Destroys the user.
     *
     * @param userName user to destroy
     *
     * @throws TibjmsAdminInvalidNameException if user name is invalid
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public void destroyUser(String userName)
    throws TibjmsAdminException, TibjmsAdminInvalidNameException
    {
        if( userName==null || userName.length()==0 )
            throw new TibjmsAdminInvalidNameException("Error destroying user, invalid user name");

        MapMessage mapMessage;
        try {
            mapMessage = messenger.getMapMessage();
            mapMessage.setString("name", userName);
            messenger.sendRequest(_ADMIN_DELETE_USER, mapMessage);

        } catch (JMSException e) {
            throw new TibjmsAdminException("Error destroying user.", e);
        }
    }

    /**
     * Updates a user object.
     *
     * Name cannot be modified.
     *
     * @param userInfo the user object to update
     *
     * @throws IllegalArgumentException if userInfo is null
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public void updateUser(UserInfo userInfo)
    throws TibjmsAdminException, IllegalArgumentException
    {
        if( userInfo==null )
            throw new IllegalArgumentException("Error updating user, userInfo is null");

        MapMessage mapMessage;
        try {
            mapMessage = messenger.getMapMessage();
            userInfo.pack(mapMessage);

            messenger.sendRequest(_ADMIN_UPDATE_USER, mapMessage);
        } catch (JMSException e) {
            throw new TibjmsAdminException("Error updating user.", e);
        }
    }

    /**
     * Retrieves the specified user.
     *
     * @param userName name of user to retrieve
     *
     * @return retrieved user object, or null if not found
     *
     * @throws TibjmsAdminInvalidNameException if user name is invalid
     * @throws TibjmsAdminException if a network error occurs or request failed
     *
     * @see UserInfo
     */
    public UserInfo getUser(String userName)
    throws TibjmsAdminException, TibjmsAdminInvalidNameException
    {
        if( userName==null || userName.length()==0 )
            throw new TibjmsAdminInvalidNameException("Error retrieving user, invalid name");


        UserInfo user = null;
        try {
            MapMessage mapMessage = messenger.getMapMessage();
            mapMessage.setString("name", userName);
            MapMessage amapMessage = 
                messenger.sendRequest(_ADMIN_GET_USER, mapMessage);

            if(amapMessage.getBooleanProperty("found"))
                user = new UserInfo(amapMessage);
        } catch (JMSException e) {
            throw new TibjmsAdminException("Error retrieving user.", e);
        }
        return user;
    }

    /**
     * Unpacks all users from their map message.
     *
     * @param amapMessage map message with user entries
     *
     * @throws JMSException if all users cannot be reconstructed from incoming message
     */
    protected static UserInfo[] unpackUsers(MapMessage amapMessage)
    throws JMSException
    {   
        // Users sit under "u0" to "u{n-1}" below a count "n". The method is static because it
        // reads only the reply, not any connection state.
        int nusers = AdminUtils.getInt(amapMessage, "n");
        UserInfo[] users = new UserInfo[nusers];

        for (int i = 0; i < nusers; i++)
            users[i] = new UserInfo((MapMessage) amapMessage.getObject("u"+i));

        return users;
    }

    /**
     * Retrieves all users pertaining to the given server.
     *
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public UserInfo[] getUsers()
    throws TibjmsAdminException
    {
        MapMessage mapMessage;
        try {
            mapMessage = messenger.getMapMessage();
            MapMessage amapMessage = 
                messenger.sendRequest(_ADMIN_GET_USERS, mapMessage);
            return unpackUsers(amapMessage);

        } catch (JMSException e) {
            throw new TibjmsAdminException("Error retrieving users.", e);
        }
    }

    /**
     * Creates a group object.
     *
     * @param group group object
     *
     * @return the newly created group
     *
     * @throws IllegalArgumentException  if group is null
     * @throws TibjmsAdminInvalidNameException if name is invalid, or null
     * @throws TibjmsAdminNameExistsException if a group with the same name already exists, or name is reserved
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public GroupInfo createGroup(GroupInfo group)
    throws TibjmsAdminException, TibjmsAdminInvalidNameException, TibjmsAdminNameExistsException
    {
        if( group==null)
            throw new IllegalArgumentException("Error creating group, null group");

        if( group.getName()==null || group.getName().length()==0 )
            throw new TibjmsAdminInvalidNameException("Error creating group, invalid group name");

        MapMessage mapMessage;
        try { 
            mapMessage = messenger.getMapMessage();
            group.pack(mapMessage);
            messenger.sendRequest(_ADMIN_CREATE_GROUP, mapMessage);
            // Read back with a second request. The result is null if the server does not find the
            // group.
            return getGroup(group.getName());
        } catch (JMSException e) {
            throw new TibjmsAdminException("Error creating group.", e);
        }
    }

    /**
     * Destroys the specified group.
     *
     * @param group name of the group to destroy
     *
     * @throws TibjmsAdminInvalidNameException if group name is invalid
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public void destroyGroup(String group)
    throws TibjmsAdminException, TibjmsAdminInvalidNameException
    {
        if( group==null || group.length()==0 )
            throw new TibjmsAdminInvalidNameException("Error destroying group, invalid name");

        MapMessage mapMessage;
        try {
            mapMessage = messenger.getMapMessage();
            mapMessage.setString("name", group);
            messenger.sendRequest(_ADMIN_DELETE_GROUP, mapMessage);
        } catch (JMSException e) {
            throw new TibjmsAdminException("Error destroying group.", e);
        }
    }

    /**
     * Updates a group.
     *
     * Name cannot be specified/modified.
     *
     * @param groupInfo group object with new properties
     *
     * @throws IllegalArgumentException if groupInfo is null
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public void updateGroup(GroupInfo groupInfo)
    throws TibjmsAdminException, IllegalArgumentException
    {
        if( groupInfo==null)
            throw new IllegalArgumentException("Error updating group, groupInfo is null");

        MapMessage mapMessage;
        try {
            mapMessage = messenger.getMapMessage();
            groupInfo.pack(mapMessage);
            messenger.sendRequest(_ADMIN_UPDATE_GROUP, mapMessage);

        } catch (JMSException e) {
            throw new TibjmsAdminException("Error updating group.", e);
        }
    }

    /**
     * Retrieves the specified group.
     *
     * @param groupName name of group to retrieve
     *
     * @return retrieved group, or null
     *
     * @throws TibjmsAdminInvalidNameException if group name is invalid
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public GroupInfo getGroup(String groupName)
    throws TibjmsAdminException, TibjmsAdminInvalidNameException
    {
        if( groupName==null || groupName.length()==0 )
            throw new TibjmsAdminInvalidNameException("Error retrieving group, invalid name");

        GroupInfo group = null;
        try {
            MapMessage mapMessage = messenger.getMapMessage();
            mapMessage.setString("name", groupName);

            MapMessage amapMessage = messenger.sendRequest(_ADMIN_GET_GROUP, mapMessage);

            if(amapMessage.getBooleanProperty("found"))
                group = new GroupInfo(amapMessage);

        } catch (JMSException e) {
            throw new TibjmsAdminException("Error retrieving group.", e);
        }
        return group;
    }

    /**
     * Unpacks information on groups from the input message.
     *
     * @param amapMessage message with information on groups
     *
     * @throws JMSException if the groups cannot be read from the message
     */
    private GroupInfo[] unpackGroups(MapMessage amapMessage)
    throws JMSException
    {
        // Groups sit under "g0" to "g{n-1}" below a count "n".
        int ngroups = AdminUtils.getInt(amapMessage, "n");

        GroupInfo[] groups = new GroupInfo[ngroups];
        for (int i  = 0; i < ngroups; i++)
            groups[i] = new GroupInfo((MapMessage) amapMessage.getObject("g"+i));

        return groups;
    }

    /**
     * Retrieves all groups available on the current server.
     *
     * @return an array of GroupInfo objects
     *
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public GroupInfo[] getGroups()
    throws TibjmsAdminException
    {
        GroupInfo[] groups = null;
        try {

            MapMessage mapMessage = messenger.getMapMessage();

            MapMessage amapMessage =
                messenger.sendRequest(_ADMIN_GET_GROUPS, mapMessage);

            return unpackGroups(amapMessage);

        } catch (JMSException e) {
            throw new TibjmsAdminException("Error retrieving groups.", e);
        }
    }

    /**
     * Adds a single user to a group.
     *
     * @param groupName group to which to add to
     * @param userName user to add to the group
     *
     * @throws TibjmsAdminInvalidNameException if groupName/userName has invalid value
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public void addUserToGroup(String groupName,
                               String userName)
    throws TibjmsAdminException
    {
        if( groupName==null || groupName.length()==0 )
            throw new TibjmsAdminInvalidNameException("Error adding user to group, invalid group name");
        if( userName==null || userName.length()==0 )
            throw new TibjmsAdminInvalidNameException("Error adding user to group, invalid user name");

        // The single name is wrapped in a one-element array, so single and bulk adds share one
        // request format. Only this single-user form rejects an empty user name.
        addUsersToGroup(groupName, new String[]{userName});
    }

    /**
     * Adds multiple users to a single group.
     *
     * @param groupName group name
     * @param userNames names of users to add to the group
     *
     * @throws TibjmsAdminInvalidNameException if groupName/userName has invalid value
     * @throws IllegalArgumentException if userNames is null or empty
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public void addUsersToGroup(String groupName, String[] userNames)
    throws TibjmsAdminException, TibjmsAdminInvalidNameException, IllegalArgumentException
    {
        if( groupName==null || groupName.length()==0 )
            throw new TibjmsAdminInvalidNameException("Error adding users to group, invalid group name");
        if( userNames==null || userNames.length==0 )
            throw new IllegalArgumentException("Error adding users to group, invalid user name array");

        MapMessage mapMessage;
        try {
            mapMessage = messenger.getMapMessage();

            int length = userNames.length;
            // Each name is written under "u0", "u1", ..., and the count under "n", so the server
            // reads exactly n names. A null entry aborts before anything is sent; for ["x", null]
            // the error names index 1. Only null is rejected here, so an empty name is sent as-is.
            for (int i = 0; i < length; i++)
            {
                if( userNames[i]==null )
                    throw new TibjmsAdminInvalidNameException("Error adding users to group, user name [" + i + "] is invalid");
                mapMessage.setString("u"+i, userNames[i]);
            }
            mapMessage.setInt("n", length);
            mapMessage.setString("name", groupName);
            messenger.sendRequest(_ADMIN_ADD_USERS_TO_GROUP, mapMessage);

        } catch (JMSException e) {
            throw new TibjmsAdminException("Error adding users to group.", e);
        }
    }

    /**
     * Removes a single user from a group.
     *
     * @param groupName group name from which to remove the user from
     * @param userName user name to remove from the group
     *
     * @throws TibjmsAdminInvalidNameException if group/user name is invalid
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public void removeUserFromGroup(String groupName,
                                    String userName)
    throws TibjmsAdminException, TibjmsAdminInvalidNameException
    {
        if( groupName==null || groupName.length()==0 )
            throw new TibjmsAdminInvalidNameException("Error removing user from group, invalid group name");
        if( userName==null || userName.length()==0 )
            throw new TibjmsAdminInvalidNameException("Error removing user from group, invalid user name");

        removeUsersFromGroup(groupName, new String[]{userName});
    }

    /**
     * Removes multiple users from a single group.
     *
     * @param groupName group name from which to remove users from
     * @param userNames names of users to remove from group
     *
     * @throws IllegalArgumentException if userNames is null
     * @throws TibjmsAdminInvalidNameException if group/user name is invalid
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public void removeUsersFromGroup(String groupName, String[] userNames)
    throws TibjmsAdminException, TibjmsAdminInvalidNameException, IllegalArgumentException
    {
        if( groupName==null || groupName.length()==0 )
            throw new TibjmsAdminInvalidNameException("Error removing users from group, invalid group name");
        // Unlike addUsersToGroup, an empty array is allowed and sends "n" = 0. Each entry must be
        // non-null and non-empty.
        if( userNames==null )
            throw new IllegalArgumentException("Error removing users from group, null user name array");

        MapMessage mapMessage;
        try {
            mapMessage = messenger.getMapMessage();

            int length = userNames.length;
            for (int i = 0; i < length; i++)
            {
                if( userNames[i]==null || userNames[i].length()==0 )
                    throw new TibjmsAdminInvalidNameException("Error removing users from group, user name [" + i + "] is invalid");
                mapMessage.setString("u"+i, userNames[i]);
            }
            mapMessage.setInt("n", length);
            mapMessage.setString("name", groupName);
            messenger.sendRequest(_ADMIN_REMOVE_USERS_FROM_GROUP, mapMessage);

        } catch (JMSException e) {
            throw new TibjmsAdminException("Error removing users from group.", e);
        }
    }

    /**
     * Retrieves all permissions on the server.
     *
     * @return an array of ACLEntry and AdminACLEntry objects
     *
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public Object[] getPermissions()
    throws TibjmsAdminException
    {
        return getPermissions(null);
    }

    /**
     * Retrieves the permissions pertaining to the given user, group, topic
     * or queue; all permissions if target is null.
     *
     * @param target a UserInfo, GroupInfo, TopicInfo or QueueInfo object, or null
     *
     * @return an array of ACLEntry and AdminACLEntry objects
     *
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public Object[] getPermissions(Object target)
    throws TibjmsAdminException
    {
        Vector results = new Vector();
        MapMessage mapMessage;
        try {
            mapMessage = messenger.getMapMessage();
            // A target that is not null and not one of the four listed types adds no "aclsrc" at
            // all. The request is then sent without that field.
            if( target==null )
                mapMessage.setInt("aclsrc", _ACLSRC_ALL);
            else if( target instanceof UserInfo ) {
                mapMessage.setInt("aclsrc", _ACLSRC_USER);
                mapMessage.setString("name", ((UserInfo)target).getName());
            } else if( target instanceof GroupInfo ) {
                mapMessage.setInt("aclsrc", _ACLSRC_GROUP);
                mapMessage.setString("name", ((GroupInfo)target).getName());
            } else if( target instanceof TopicInfo ) {
                mapMessage.setInt("aclsrc", _ACLSRC_DEST);
                mapMessage.setInt("dt", DestinationInfo.TOPIC_TYPE);
                mapMessage.setString("dn", ((TopicInfo)target).getName());
            } else if( target instanceof QueueInfo ) {
                mapMessage.setInt("aclsrc", _ACLSRC_DEST);
                mapMessage.setInt("dt", DestinationInfo.QUEUE_TYPE);
                mapMessage.setString("dn", ((QueueInfo)target).getName());
            }

            MapMessage amapMessage =
                messenger.sendRequest(_ADMIN_GET_ACLS, mapMessage);

            int n = AdminUtils.getInt(amapMessage, "n");
            for( int i=0; i<n; i++ ) 
            {
                // Each entry "a0" to "a{n-1}" is split on its "acltar": admin targets become
                // AdminACLEntry, and everything else becomes ACLEntry. A failure while reading one
                // entry is rethrown with that entry's own message instead of the generic text
                // below.
                MapMessage pmapMessage = (MapMessage) amapMessage.getObject("a"+i);

                // admin entries and destination entries are unpacked differently
                try {
                    if( AdminUtils.getInt(pmapMessage, "acltar")==_TARGET_ADMIN )
                        results.addElement(new AdminACLEntry(pmapMessage));
                    else
                        results.addElement(new ACLEntry(pmapMessage));
                } catch(JMSException e) {
                    throw new TibjmsAdminException(e.getMessage());
                }
            }

            // The result mixes AdminACLEntry and ACLEntry objects in reply order, which is why it
            // is returned as an Object array.
            Object[] resultsArray = new Object[results.size()];
            for( int i=0; i<results.size(); i++ )
                resultsArray[i] = results.elementAt(i);

            return resultsArray;
        } catch (JMSException e) {
            throw new TibjmsAdminException("Error retrieving ACL entries", e);
        }
    }

    /**
     * Retrieves all destination ACL entries on the server. Administrative
     * ACL entries are not included.
     *
     * @return an array of ACL objects
     *
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public ACLEntry[] getACLEntries()
    throws TibjmsAdminException
    {
        Vector results = new Vector();
        MapMessage mapMessage;
        try {
            mapMessage = messenger.getMapMessage();
            mapMessage.setInt("aclsrc", _ACLSRC_ALL);

            MapMessage amapMessage =
                messenger.sendRequest(_ADMIN_GET_ACLS, mapMessage);

            int n = AdminUtils.getInt(amapMessage, "n");
            for( int i=0; i<n; i++ ) 
            {
                MapMessage pmapMessage = (MapMessage) amapMessage.getObject("a"+i);
                
                // parse the ACL entry now
                try {
                    // Admin entries are dropped here. So is any entry whose "acltar" cannot be
                    // read: such an entry is skipped instead of failing the whole call.
                    if( AdminUtils.getInt(pmapMessage, "acltar")==_TARGET_ADMIN )
                        pmapMessage = null;
                } catch(JMSException e) {
                    pmapMessage = null;
                }

                if( pmapMessage!=null )
                    results.addElement(new ACLEntry(pmapMessage));
            }

            ACLEntry[] resultsArray = new ACLEntry[results.size()];
            for( int i=0; i<results.size(); i++ )
                resultsArray[i] =(ACLEntry)results.elementAt(i);

            return resultsArray;
        } catch (JMSException e) {
            throw new TibjmsAdminException("Error retrieving ACL entries", e);
        }
    }

    /**
     * Retrieves all ACL entries affecting the given destination.
     *
     * @param destinationName destination name
     * @param destinationType 1 for a queue, 2 for a topic
     * 
     * @return an array of ACL entries
     *
     * @throws TibjmsAdminInvalidNameException if destinationName is not valid
     * @throws TibjmsAdminException if a network error occurs or request failed
     *
     * @see #getQueueACLEntries(String)
     * @see #getTopicACLEntries(String)
     */

    protected ACLEntry[] getDestinationACLEntries(String destinationName,
                                                  int    destinationType)
    throws TibjmsAdminException, TibjmsAdminInvalidNameException
    {
        Vector results = new Vector();

        if( destinationName==null || destinationName.length()==0 )
            throw new TibjmsAdminInvalidNameException("Error retrieving ACL for destination, invalid name");

        MapMessage mapMessage;
        try {
            mapMessage = messenger.getMapMessage();
            mapMessage.setString("dn", destinationName);
            mapMessage.setInt("dt", destinationType);
            mapMessage.setInt("aclsrc", _ACLSRC_DEST);

            MapMessage amapMessage = messenger.sendRequest(_ADMIN_GET_ACLS, mapMessage);

        int n = AdminUtils.getInt(amapMessage, "n");
        for( int i=0; i<n; i++ ) 
        {
            MapMessage pmapMessage = (MapMessage) amapMessage.getObject("a"+i);
                
                // parse the ACL entry now
                try {
                    // Same filtering as getACLEntries: admin entries and unreadable entries are
                    // left out of the result.
                    if( AdminUtils.getInt(pmapMessage, "acltar")==_TARGET_ADMIN )
                        pmapMessage = null;
                } catch(JMSException e) {
                    pmapMessage = null;
                }


                if( pmapMessage!=null )
                    results.addElement(new ACLEntry(pmapMessage));
        }

            ACLEntry[] resultsArray = new ACLEntry[results.size()];
            for( int i=0; i<results.size(); i++ )
                resultsArray[i] = (ACLEntry)results.elementAt(i);

            return resultsArray;
        } catch (JMSException e) {
            throw new TibjmsAdminException("Error retrieving ACL for destination.", e);
        }
    }

    /**
     * Retrieves all ACL entries affecting the given queue.
     *
     * @param queueName name of the queue
     *
     * @throws TibjmsAdminInvalidNameException if name is invalid
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public ACLEntry[] getQueueACLEntries(String queueName)
    throws TibjmsAdminException, TibjmsAdminInvalidNameException
    {
        return getDestinationACLEntries(queueName, DestinationInfo.QUEUE_TYPE);
    }

    /**
     * Retrieves all ACL entries pertaining to the given topic.
     * 
     * @param topicName name of the topic
     *
     * @throws TibjmsAdminInvalidNameException if name is invalid
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public ACLEntry[] getTopicACLEntries(String topicName)
    throws TibjmsAdminException, TibjmsAdminInvalidNameException
    {
        return getDestinationACLEntries(topicName, DestinationInfo.TOPIC_TYPE);
    }

    /**
     * Retrieves all ACL entries pertaining to a single user.
     *
     * @param userName name of the user
     *
     * @return an array of ACL objects, or null if the user was not found
     *
     * @throws <code>TibjmsAdminInvalidNameException</code> if name is invalid
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public ACLEntry[] getUserACLEntries(String userName)
    throws TibjmsAdminException, TibjmsAdminInvalidNameException
    {
        if( userName==null || userName.length()==0 )
            throw new TibjmsAdminInvalidNameException("Error retrieving ACL for user, invalid name");

        ACLEntry[] results = null;
        Vector vResults = new Vector();
        try {
            MapMessage mapMessage = messenger.getMapMessage();
            mapMessage.setString("name", userName);
            mapMessage.setInt("aclsrc", _ACLSRC_USER);
            MapMessage amapMessage = 
                messenger.sendRequest(_ADMIN_GET_ACLS, mapMessage);

            // A user the server does not know yields null. A known user with no destination
            // entries yields an empty array. Callers must tell these two results apart.
            if(amapMessage.getBooleanProperty("found"))
            {
        int n = AdminUtils.getInt(amapMessage, "n");
        for( int i=0; i<n; i++ ) 
        {
            MapMessage pmapMessage = (MapMessage) amapMessage.getObject("a"+i);
                
                // parse the ACL entry now
            try {
                if( AdminUtils.getInt(pmapMessage, "acltar")==_TARGET_ADMIN )
                        pmapMessage = null;
            } catch(JMSException e) {
                        pmapMessage = null;
                    }


					if( pmapMessage!=null )
                        vResults.addElement( new ACLEntry(pmapMessage));
            }
            
                    results = new ACLEntry[vResults.size()];
                    for( int i=0; i<vResults.size(); i++ )
                    {
                        results[i] = (ACLEntry)vResults.elementAt(i);
                    }
            }

        } catch (JMSException e) {
            throw new TibjmsAdminException("Error retrieving ACL for user.", e);
        }
        return results;
    }

    /**
     * Retrieves all ACL entries pertaining to a single group.
     * 
     * @param groupName name of the group
     *
     * @return an array of ACL objects, or null if the group was not found
     *
     * @throws TibjmsAdminInvalidNameException if name is invalid
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public ACLEntry[] getGroupACLEntries(String groupName)
    throws TibjmsAdminException, TibjmsAdminInvalidNameException
    {
        if( groupName==null || groupName.length()==0 )
            throw new TibjmsAdminInvalidNameException("Error retrieving ACL for group, invalid name");
        
        ACLEntry[] results = null;
        Vector vResults = new Vector();
        try {
            MapMessage mapMessage = messenger.getMapMessage();
            mapMessage.setString("name", groupName);
            mapMessage.setInt("aclsrc", _ACLSRC_GROUP);
            MapMessage amapMessage =
                messenger.sendRequest(_ADMIN_GET_ACLS, mapMessage);

            // Same rule as for users: null for an unknown group, and an empty array when the group
            // exists but has no destination entries.
            if(amapMessage.getBooleanProperty("found"))
            {
        int n = AdminUtils.getInt(amapMessage, "n");
        for( int i=0; i<n; i++ ) 
                    {
				    	MapMessage pmapMessage = (MapMessage) amapMessage.getObject("a"+i);

                    // parse the ACL entry now
                    try {
                        if( AdminUtils.getInt(pmapMessage, "acltar")==_TARGET_ADMIN )
                            pmapMessage = null;
            } catch(JMSException e)
            {
                        pmapMessage = null;
            }

            if( pmapMessage!=null )
                vResults.addElement( new ACLEntry(pmapMessage) );
                    }

                    results = new ACLEntry[vResults.size()];
                    for( int i=0; i<vResults.size(); i++ )
                    {
                        results[i] = (ACLEntry)vResults.elementAt(i);
                    }
            }

        } catch (JMSException e) {
            throw new TibjmsAdminException("Error retrieving ACL for group.", e);
        }
        return results;
    }

	/**
	 * Grants the permissions based on the given ACL entry.
	 *
	 * @param aclEntry the destination/user/permissions combination to grant
	 *
	 * @throws IllegalArgumentException if aclEntry is null
	 * @throws TibjmsAdminException if a network error occurs or request failed
	 */
    public void grant(ACLEntry aclEntry)
    throws TibjmsAdminException, IllegalArgumentException
    {
        if( aclEntry==null )
            throw new IllegalArgumentException("Error granting permissions, null ACLEntry object");

		DestinationInfo destination = aclEntry.getDestination();
		PrincipalInfo principal = aclEntry.getPrincipal();
		Permissions permissions = aclEntry.getPermissions();

		// Destination, principal and permissions are each required, and are checked before any
		// request is built. A missing one raises TibjmsAdminException, not
		// IllegalArgumentException.
		if( destination==null )
			throw new TibjmsAdminException("Error granting permissions, ACLEntry destination not specified");
		if( principal==null )
			throw new TibjmsAdminException("Error granting permissions, ACLEntry principal not specified");
		if( permissions==null )
			throw new TibjmsAdminException("Error granting permissions, ACLEntry permissions not specified");

        MapMessage mapMessage;
        try {
            mapMessage = messenger.getMapMessage();
			// Any destination that is not a TopicInfo is granted as a queue. Below, any principal
			// that is not a UserInfo is granted as a group.
			if (destination instanceof TopicInfo) {
				mapMessage.setInt("acltar", _TARGET_TOPIC);
				mapMessage.setInt("dt", DestinationInfo.TOPIC_TYPE);
			} else {
				mapMessage.setInt("acltar", _TARGET_QUEUE);
				mapMessage.setInt("dt", DestinationInfo.QUEUE_TYPE);
			}
            mapMessage.setString("dn", destination.getName());
            mapMessage.setString("name", principal.getName());
				
			if (principal instanceof UserInfo) 
            	mapMessage.setInt("aclsrc", _PRINCIPAL_USER);
			else 
				mapMessage.setInt("aclsrc", _PRINCIPAL_GROUP);

            mapMessage.setLong("perms", permissions.perms);

            messenger.sendRequest(_ADMIN_GRANT, mapMessage);

        } catch (JMSException e) {
            throw new TibjmsAdminException("Error granting permissions.", e);
        }
    }

	/**
	 * Grants everything stated in the ACL entry array.
	 *
	 * @param aclEntries an array of ACL entries
	 *
	 * @throws IllegalArgumentException if aclEntries is null
	 * @throws TibjmsAdminException if a network error occurs or request failed
	 */
    public void grant(ACLEntry[] aclEntries)
    throws TibjmsAdminException, IllegalArgumentException
	{
		if( aclEntries==null )
			throw new IllegalArgumentException("Error granting permissions, acls array is null");

		// Each entry is granted by its own request, in array order. A failure stops the loop, and
		// the grants already made stay in place. A null element fails with
		// IllegalArgumentException when its turn comes.
		for( int i=0; i<aclEntries.length; i++ )
			grant( aclEntries[i] );
	}

	/**
	 * Grant the specific permissions to the given target.
	 *
	 * @param aclTarget administrative ACL
	 *
	 * @throws IllegalArgumentException if aclTarget is null
	 * @throws TibjmsAdminException if a network error occurs or request failed
	 */
	public void grant(AdminACLEntry aclTarget)
    throws TibjmsAdminException, IllegalArgumentException
	{
		if( aclTarget==null )
			throw new IllegalArgumentException("Error granting ACL, entry is null");

		PrincipalInfo principal = aclTarget.getPrincipal();
		AdminPermissions permissions = aclTarget.getPermissions();

		if( principal==null )
			throw new TibjmsAdminException("Error granting ACL, AdminACLEntry principal not specified");
		if( permissions==null )
			throw new TibjmsAdminException("Error granting ACL, AdminACLEntry ermissions not specified");

        MapMessage mapMessage;
        try {
            mapMessage = messenger.getMapMessage();
			// Admin grants carry no "dn" or "dt"; the target is the administrative ACL as a whole,
			// selected by _TARGET_ADMIN.
			mapMessage.setInt("acltar", 
								_TARGET_ADMIN);
			mapMessage.setString("name", principal.getName());
				
			if (principal instanceof UserInfo) 
            	mapMessage.setInt("aclsrc", _PRINCIPAL_USER);
			else 
				mapMessage.setInt("aclsrc", _PRINCIPAL_GROUP);

            mapMessage.setLong("perms", permissions.perms);

            messenger.sendRequest(_ADMIN_GRANT, mapMessage);

        } catch (JMSException e) {
            throw new TibjmsAdminException("Error granting ACL", e);
        }
	}

	/**
	 * Revoke permissions based on the given ACL.
	 *
	 * @param entry an ACL entry specifying the destination/user/permission to revoke
	 * 
	 * @throws IllegalArgumentException if entry is null
	 * @throws TibjmsAdminException if a network error occurs or request failed
	 */
    public void revoke(ACLEntry entry)
    throws TibjmsAdminException, IllegalArgumentException
    {
        if( entry==null )
            throw new IllegalArgumentException("Error revoking ACL, null ACLEntry object");

		DestinationInfo destination = entry.getDestination();
		PrincipalInfo principal = entry.getPrincipal();
		Permissions permissions = entry.getPermissions();

		if( destination==null )
			throw new TibjmsAdminException("Error revoking ACL, ACLEntry destination not specified");
		if( principal==null )
			throw new TibjmsAdminException("Error revoking ACL, ACLEntry principal not specified");
		if( permissions==null )
			throw new TibjmsAdminException("Error revoking ACL, ACLEntry permissions not specified");

        MapMessage mapMessage;
        try {
            mapMessage = messenger.getMapMessage();
			// Same mapping as grant: a non-topic destination is revoked as a queue, and a non-user
			// principal is revoked as a group.
			if (destination instanceof TopicInfo) {
				mapMessage.setInt("acltar", _TARGET_TOPIC);
				mapMessage.setInt("dt", DestinationInfo.TOPIC_TYPE);
			} else {
				mapMessage.setInt("acltar", _TARGET_QUEUE);
				mapMessage.setInt("dt", DestinationInfo.QUEUE_TYPE);
			}

            mapMessage.setString("dn", destination.getName());
            mapMessage.setString("name", principal.getName());
				
			if (principal instanceof UserInfo) 
            	mapMessage.setInt("aclsrc", _PRINCIPAL_USER);
			else 
				mapMessage.setInt("aclsrc", _PRINCIPAL_GROUP);

            mapMessage.setLong("perms", permissions.perms);

            messenger.sendRequest(_ADMIN_REVOKE, mapMessage);

        } catch (JMSException e) {
            throw new TibjmsAdminException("Error revoking ACL", e);
        }
		
	}

	/**
	 * Revoke all permissions given by an array of ACL entries.
	 *
	 * @param entries an array of ACL entries to revoke
	 *
	 * @throws IllegalArgumentException if entries is null
	 * @throws TibjmsAdminException if a network error occurs or request failed
	 */
    public void revoke(ACLEntry[] entries)
    throws TibjmsAdminException, IllegalArgumentException
    {
		if( entries==null )
			throw new IllegalArgumentException("Error revoking ACLs, ACLEntry array is null");

		// Entries are revoked one request at a time. A failure stops the loop, and the revocations
		// already made stay applied.
		for( int i=0; i<entries.length; i++ )
			revoke(entries[i]);
    }

	/**
	 * revoke the specified permissions from the given target.
	 *
	 * @param aclTarget target containing administrative permissions to revoke
	 *
	 * @throws IllegalArgumentException if aclTarget is null
	 * @throws TibjmsAdminException if a network error occurs or request failed
	 */
	public void revoke(AdminACLEntry aclTarget)
    throws TibjmsAdminException, IllegalArgumentException
	{
		if( aclTarget==null )
			throw new IllegalArgumentException("Error revoking admin ACL, null AdminACLEntry object");

		PrincipalInfo principal = aclTarget.getPrincipal();
		AdminPermissions permissions = aclTarget.getPermissions();

		if( principal==null )
			throw new TibjmsAdminException("Error revoking admin ACL, AdminACLEntry principal not specified");
		if( permissions==null )
			throw new TibjmsAdminException("Error revoking admin ACL, AdminACLEntry permissions not specified");

        MapMessage mapMessage;
        try {
            mapMessage = messenger.getMapMessage();
			mapMessage.setInt("acltar", _TARGET_ADMIN);
			mapMessage.setString("name", principal.getName());
				
			if (principal instanceof UserInfo) 
            	mapMessage.setInt("aclsrc", _PRINCIPAL_USER);
			else 
				mapMessage.setInt("aclsrc", _PRINCIPAL_GROUP);

            mapMessage.setLong("perms", permissions.perms);

            messenger.sendRequest(_ADMIN_REVOKE, mapMessage);

        } catch (JMSException e) {
            throw new TibjmsAdminException("Error revoking admin ACL", e);
        }
	}

    /**
     * Retrieves information about a durable topic subscription.
     *
     * @param durableName name of the durable
     * @param clientId ID of the client
     *
     * @return DurableInfo object or null
     *
     * @throws TibjmsAdminInvalidNameException if durableName is invalid
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public DurableInfo getDurable(String durableName,
                                  String clientId)
    throws TibjmsAdminException, TibjmsAdminInvalidNameException
    {
        if( durableName==null || durableName.length()==0 )
            throw new TibjmsAdminInvalidNameException("Error retrieving durable, invalid name");

        DurableInfo durable = null;
        try {

            MapMessage mapMessage = messenger.getMapMessage();
            mapMessage.setString("name", durableName);
            // Only the durable name is checked. clientId is sent as given, null included.
            mapMessage.setString("clientID", clientId);
            MapMessage amapMessage = 
                messenger.sendRequest(_ADMIN_GET_DURABLE, mapMessage);

            if(amapMessage.getBooleanProperty("found"))
                durable = new DurableInfo(amapMessage);
        } catch (JMSException e) {
            throw new TibjmsAdminException("Error retrieving durable.", e);
        }
        return durable;
    }

    /**
     * Retrieves all durables on a particular topic.
     * 
     * @param topicName name of the topic 
     *
     * @return an array of DurableInfo objects
     *
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public DurableInfo[] getDurables(String topicName) 
    throws TibjmsAdminException
    {
        DurableInfo[] durables = null;
        MapMessage mapMessage;
        try {

            mapMessage = messenger.getMapMessage();
            mapMessage.setString("tn", topicName);
            MapMessage amapMessage = messenger.sendRequest(_ADMIN_GET_DURABLES, mapMessage);

            // Durables sit under "d0" to "d{n-1}" below a count "n".
            int ndurables = AdminUtils.getInt(amapMessage, "n");
            durables = new DurableInfo[ndurables];

            for (int i = 0; i < durables.length; i++)
                durables[i] = new DurableInfo((MapMessage) amapMessage.getObject("d"+i));

        } catch (JMSException e) {
            throw new TibjmsAdminException("Error retrieving durable.", e);
        }
        return durables;
    }

    /**
     * Retrieves all known durables.
     * 
     * @return an array of durable info objects
     * 
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public DurableInfo[] getDurables() 
    throws TibjmsAdminException
    {
        return getDurables("");
    }

    /**
     * Purges a durable. 
     * <p>
     * This operation purges all pending messages belonging to the given durable.
     *
     * @param name name of durable
     * @param clientId client ID
     *
     * @throws TibjmsAdminInvalidNameException if name is invalid
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public void purgeDurable(String name, String clientId) 
    throws TibjmsAdminException, TibjmsAdminInvalidNameException
    {
        if( name==null || name.length()==0 )
            throw new TibjmsAdminInvalidNameException("Error purging durable, invalid name");

        MapMessage mapMessage;
        try {
            mapMessage = messenger.getMapMessage();
            mapMessage.setString("name", name); 
            mapMessage.setString("clientID", clientId);
            messenger.sendRequest(_ADMIN_PURGE_DURABLE, mapMessage);
        } catch (JMSException e) {
            throw new TibjmsAdminException("Error purging durable.", e);
        }
    }

    /**
     * Creates a durable subscription.
     *
     * @param topicName the topic on which the durable reads
     * @param name the durable name
     * @param clientId client ID
     * @param selector JMS selector
     * @param noLocal true to set the no-local flag
     * @param route true to create a durable for a route
     *
     * @throws TibjmsAdminInvalidNameException if name is invalid
     * @throws IllegalArgumentException if clientID, selector or noLocal are given for a route
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public void createDurable(String topicName, String name, 
                              String clientId, String selector,
                              boolean noLocal, boolean route)
    throws TibjmsAdminException, TibjmsAdminInvalidNameException
    {
        if( name==null || name.length()==0 )
            throw new TibjmsAdminInvalidNameException("Error creating durable, invalid name");
        // For a route durable, the client ID, selector and no-local flag must all be left unset
        // (null, null, false). Any of them being set fails with IllegalArgumentException before a
        // request is built.
        if( route==true && (clientId!=null || selector!=null || noLocal==true) ) 
            throw new IllegalArgumentException(
                        "Error creating durable, invalid clientID, selector or nolocal arguments "+
                        "on durable route");

        MapMessage mapMessage;
        try {
            mapMessage = messenger.getMapMessage();
            mapMessage.setString("topic", topicName); 
            mapMessage.setString("name", name); 
            mapMessage.setString("clientID", clientId);
            // Selector, nolocal and route are written only when set, so their absence means null
            // or false. "clientID" is always written, even when it is null.
            if( selector!=null )
                mapMessage.setString("selector", selector);
            if( noLocal==true )
                mapMessage.setBoolean("nolocal", noLocal);
            if( route==true )
                mapMessage.setBoolean("route", route);
            messenger.sendRequest(_ADMIN_CREATE_DURABLE, mapMessage);
        } catch (JMSException e) {
            throw new TibjmsAdminException("Error creating durable.", e);
        }
    }

    /**
     * Deletes the given durable subscription.
     * 
     * @param name name of durable
     * @param clientId client ID
     *
     * @throws TibjmsAdminInvalidNameException if name is invalid
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public void destroyDurable(String name, String clientId)
    throws TibjmsAdminException, TibjmsAdminInvalidNameException
    {
        if( name==null || name.length()==0 )
            throw new TibjmsAdminInvalidNameException("Error destroying durable, invalid name");

        MapMessage mapMessage;
        try {
            mapMessage = messenger.getMapMessage();
            mapMessage.setString("name", name); 
            mapMessage.setString("clientID", clientId);
            messenger.sendRequest(_ADMIN_DELETE_DURABLE, mapMessage);
        } catch (JMSException e) {
            throw new TibjmsAdminException("Error destroying durable.", e);
        }
    }

    /**
     * Retrieves the specified message
     *
     * @param messageId the ID of the message the user intends to receive
     * @return the message, or null if the message was not found
     *
     * @throws IllegalArgumentException if messageId is invalid
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public Message getMessage(String messageId)
    throws TibjmsAdminException, IllegalArgumentException
    {
        if( messageId==null || messageId.length()==0 )
            throw new IllegalArgumentException("Error retrieving message, invalid ID");

        TibjmsMessage res = null;
        try {
            MapMessage mapMessage = messenger.getMapMessage();
            mapMessage.setString("mid", messageId);

            MapMessage amapMessage = 
                messenger.sendRequest(_ADMIN_GET_MESSAGE, mapMessage);

            Object obj = amapMessage.getObject("mbytes");
            // "found" decides between returning null and returning a message. A found message
            // whose "mbytes" is missing or is not a byte array fails the call instead of returning
            // null.
            if(amapMessage.getBooleanProperty("found")) {
                if(obj==null || !(obj instanceof byte[]))
                    throw new TibjmsAdminException("Error retrieving message.");
                res = TibjmsMessage.createFromBytes((byte[])obj);
            }

        } catch (JMSException e) {
            throw new TibjmsAdminException("Error retrieving message.", e);
        }
        return res;
    }

    /**
     * Deletes the specified message.
     *
     * @param messageId ID the message to delete
     *
     * @throws IllegalArgumentException if messageId is invalid
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public void destroyMessage(String messageId)
    throws TibjmsAdminException
    {
        if( messageId==null || messageId.length()==0 )
            throw new IllegalArgumentException("Error destroying message, invalid ID");

        try {
            MapMessage mapMessage = messenger.getMapMessage();
            mapMessage.setString("mid", messageId);
            messenger.sendRequest(_ADMIN_DESTROY_MESSAGE, mapMessage);

        } catch (JMSException e) {
            throw new TibjmsAdminException("Error destroying message.", e);
        }
    }

    /**
     * Fetches messages, given a correlation ID.
     *
     * @param correlationId a valid correlation ID
     *
     * @return an array of messages
     *
     * @throws TibjmsAdminException if a network error occurs or request failed
     * @throws IllegalArgumentException if correlationId is null or empty
     */
    public Message[] getMessages(String correlationId)
    throws TibjmsAdminException, IllegalArgumentException
    {
        if( correlationId==null || correlationId.length()==0 )
            throw new IllegalArgumentException("Error retrieving messages, invalid correlation ID");

        Message[] messages = null;
        try {
            MapMessage mapMessage = messenger.getMapMessage();
            mapMessage.setString("cor", correlationId);

            MapMessage amapMessage = messenger.sendRequest(_ADMIN_GET_MESSAGES, mapMessage);

            int nmessages = AdminUtils.getInt(amapMessage, "n"); 

            messages = new Message[nmessages];

            for (int i = 0; i < nmessages; i++)
            {
                // Messages sit under "m0" to "m{n-1}". One entry that is missing or not a byte
                // array fails the whole call, so a partial array is never returned.
                Object obj = amapMessage.getObject("m"+i);
            if(obj==null || !(obj instanceof byte[]))
                throw new TibjmsAdminException("Error retrieving messages.");
            messages[i] = TibjmsMessage.createFromBytes((byte[])obj);
            }
            
        } catch (JMSException e) {
            throw new TibjmsAdminException("Error retrieving messages.", e);
        }
        return messages;
    }
	
	public ConnectionFactoryInfo[] getConnectionFactories()
    throws TibjmsAdminException
	{
        MapMessage mapMessage;
		try
		{
			mapMessage = messenger.getMapMessage();
			MapMessage amapMessage = 
				messenger.sendRequest(_ADMIN_GET_FACTORIES, mapMessage);
			Vector connectionFactoryInfo = new Vector();

            // Factories sit under "f0" to "f{n-1}" below a count "n".
            int n =  AdminUtils.getInt(amapMessage, "n");
            for (int i=0; i<n; i++) 
            {
                MapMessage msg = 
                    (MapMessage)amapMessage.getObject("f"+i);
                connectionFactoryInfo.addElement(new ConnectionFactoryInfo(msg));
            }

			ConnectionFactoryInfo[] connectionFactoryInfoArray;
            connectionFactoryInfoArray = new ConnectionFactoryInfo[connectionFactoryInfo.size()];
            for (int i=0; i<connectionFactoryInfo.size(); i++)
                connectionFactoryInfoArray[i] = (ConnectionFactoryInfo)connectionFactoryInfo.elementAt(i);
            return connectionFactoryInfoArray;
			
		} catch(JMSException e) {
			throw new TibjmsAdminException("Error creating factory.", e);
		}
	}
	
	public void createConnectionFactory(String jndiName,
										ConnectionFactoryInfo factoryInfo)
    throws TibjmsAdminException, TibjmsAdminInvalidNameException,
           IllegalArgumentException, TibjmsAdminNameExistsException
	{
		if( jndiName==null || jndiName.length()==0 )
			throw new TibjmsAdminInvalidNameException("Error creating factory, JNDI name not valid");
        if( factoryInfo==null )
            throw new IllegalArgumentException("Error creating factory, null ConnectionFactoryInfo object");

		try
		{
            MapMessage mapMessage = messenger.getMapMessage();
			factoryInfo.pack(mapMessage);
			// "name" is set after pack, so the JNDI name passed in replaces any "name" field that
			// pack may have written. In a MapMessage, a later set of the same key overwrites the
			// earlier value, so this order must be kept.
			mapMessage.setString("name", jndiName);
			messenger.sendRequest(_ADMIN_CREATE_FACTORY, mapMessage);
		}
		catch (JMSException e) {
			throw new TibjmsAdminException("Error creating factory.", e);
		}	
	}

    public void updateConnectionFactory(String jndiName,
                                        ConnectionFactoryInfo connectionFactoryInfo)
    throws TibjmsAdminException, TibjmsAdminInvalidNameException,
    IllegalArgumentException
    {
        if( jndiName==null || jndiName.length()==0 )
            throw new TibjmsAdminInvalidNameException("Error updating factory, invalid name");
        if( connectionFactoryInfo==null )
            throw new IllegalArgumentException("Error updating factory, ConnectionFactoryInfo object is null");

        try {
            MapMessage mapMessage = messenger.getMapMessage();
            connectionFactoryInfo.pack(mapMessage);
            // As in createConnectionFactory, "name" must be set after pack so that the jndiName
            // argument is the value that is actually sent.
            mapMessage.setString("name", jndiName);
            messenger.sendRequest(_ADMIN_UPDATE_FACTORY, mapMessage);
        }
        catch (JMSException e) 
        {
            throw new TibjmsAdminException("Error updating factory.", e);
        }
    }

	public void destroyConnectionFactory(String jndiName)
    throws TibjmsAdminException, TibjmsAdminInvalidNameException
	{
		if( jndiName==null || jndiName.length()==0 )
			throw new TibjmsAdminInvalidNameException("Error destroying factory, invalid name");
		
		MapMessage mapMessage;
		try {
			mapMessage = messenger.getMapMessage();
			mapMessage.setString("name", jndiName);
			messenger.sendRequest(_ADMIN_DELETE_FACTORY, mapMessage);
		}
		catch (JMSException e) 
		{
			throw new TibjmsAdminException("Error destroying factory.", e);
		}
	}
	
	protected void bindDest(String jndiName, String destName, int destType)
    throws TibjmsAdminException, TibjmsAdminNameExistsException,
           TibjmsAdminInvalidNameException
	{
        MapMessage mapMessage;

		if( jndiName==null || jndiName.length()==0 )
			throw new TibjmsAdminInvalidNameException("Error binding JNDI name, JNDI name is invalid");
		if( destName==null || destName.length()==0 )
			throw new TibjmsAdminInvalidNameException("Error binding JNDI name, destination name is invalid");

		try {
			mapMessage = messenger.getMapMessage();
			// The new JNDI name goes under "alias", and "at" marks it as a destination binding.
			// "dt" carries the destination codes (1 queue, 2 topic), not the JNDI topic and queue
			// codes, even though both are written into the same request.
			mapMessage.setString("alias", jndiName);				// alias
			mapMessage.setInt("at", _JNDITYPE_DESTINATION);
			mapMessage.setString("dn", destName);
			mapMessage.setInt("dt", destType);

			messenger.sendRequest(_ADMIN_CREATE_JNDI_NAME, mapMessage);
		}
		catch (JMSException e) 
		{
			throw new TibjmsAdminException("Error binding JNDI name.", e);
		}
	}

    public void bindQueue(String jndiName, String destinationName)
    throws TibjmsAdminException, TibjmsAdminNameExistsException,
           TibjmsAdminInvalidNameException
    {
		bindDest(jndiName, destinationName, DestinationInfo.QUEUE_TYPE);
	}
	
    public void bindTopic(String jndiName, String destinationName)
    throws TibjmsAdminException, TibjmsAdminNameExistsException,
           TibjmsAdminInvalidNameException
    {
		bindDest(jndiName, destinationName, DestinationInfo.TOPIC_TYPE);
	}

	public void bind(String name, String existingName)
    throws TibjmsAdminException, TibjmsAdminNameExistsException,
           TibjmsAdminInvalidNameException
	{
		if( name==null || name.length()==0 )
			throw new TibjmsAdminInvalidNameException("Error binding object, new name is invalid");
		if( existingName==null || existingName.length()==0 )
			throw new TibjmsAdminInvalidNameException("Error binding object, existing name is invalid");

		MapMessage mapMessage;
		try {
			mapMessage = messenger.getMapMessage();
			mapMessage.setString("alias", name);	// alias
			// "at" marks a name-to-name binding: "alias" names the new entry, and "name" the
			// existing entry it refers to.
			mapMessage.setInt("at", _JNDITYPE_JNDI_NAME);
			mapMessage.setString("name", existingName);

			messenger.sendRequest(_ADMIN_CREATE_JNDI_NAME, mapMessage);
		}
		catch (JMSException e) 
		{
			throw new TibjmsAdminException("Error binding JNDI name.", e);
		}
		
	}

	public void unbind(String name)
    throws TibjmsAdminException, TibjmsAdminInvalidNameException
	{
		if( name==null || name.length()==0 )
			throw new TibjmsAdminInvalidNameException("Error unbinding JNDI name, invalid name");

		MapMessage mapMessage;
		try {
			mapMessage = messenger.getMapMessage();
			mapMessage.setString("alias", name);

			messenger.sendRequest(_ADMIN_DELETE_JNDI_NAME, mapMessage);

		}
		catch (JMSException e) 
		{
			throw new TibjmsAdminException("Error unbinding JNDI name.", e);
		}
	}
	
	public Object lookup(String name)
    throws TibjmsAdminException, TibjmsAdminInvalidNameException
	{
		if( name==null || name.length()==0 )
			throw new TibjmsAdminInvalidNameException("Error looking up JNDI name, name invalid");

        MapMessage mapMessage;
		Object res = null;
		try {
			mapMessage = messenger.getMapMessage();
			mapMessage.setString("alias", name);
			mapMessage.setBoolean("admin", true);

			MapMessage amapMessage = messenger.sendRequest(_ADMIN_GET_JNDI_NAME, mapMessage);

            if(amapMessage.getBooleanProperty("found"))
            {
            
            // The object under "obj" is built according to "at": factory, topic or queue. Any
            // other type fails the lookup, including the destination and name-binding codes this
            // class writes when binding. A name the server does not find returns null rather than
            // failing.
            int t = AdminUtils.getInt(amapMessage, "at");
            
            MapMessage msg = (MapMessage) amapMessage.getObject("obj");
            
            if(t==_JNDITYPE_FACTORY)
                res = new ConnectionFactoryInfo(msg);
            else if(t==_JNDITYPE_TOPIC)
                res = new TopicInfo(msg);
            else if(t==_JNDITYPE_QUEUE)
                res = new QueueInfo(msg);
            else
                throw new TibjmsAdminException("Error looking up JNDI name.");
            }
		}
		catch (JMSException e) 
		{
			throw new TibjmsAdminException("Error looking up JNDI name.", e);
		}
		return res;
	}

    // Statistics methods
    
    // consumer statistics
    public ConsumerInfo[] getConsumersStatistics()
        throws TibjmsAdminException
    {
    	return getConsumersStatistics(null, null, null);
    }

    public ConsumerInfo[] getConsumersStatistics(Long connId, String user, DestinationInfo destination)
        throws TibjmsAdminException
    {	
    	ConsumerInfo[] consumers = null;
        try {
            MapMessage mapMessage = messenger.getMapMessage();

            if (connId != null) //connection id
                mapMessage.setLong("connid", connId.longValue());
            if (user != null) //user name
                    mapMessage.setString("user", user);
            if (destination != null) {
                mapMessage.setInt("dt", destination.getType());//destination type
                mapMessage.setString("dn", destination.getName());//destination name
            }
            MapMessage amapMessage = null;

            try {
            	// A server status of 1 makes this method return null rather than an empty array,
            	// so callers must handle both. Any other failure is rethrown unchanged.
            	amapMessage = messenger.sendRequest(_ADMIN_GET_STAT_CONSUMERS, mapMessage);
            } catch(TibjmsAdminException e) {
                if(e.status == 1)
                    return null;
                else
                    throw e;
            }
           
            AdminUtils.getLong(amapMessage, "rate");
            int nconsumers = AdminUtils.getInt(amapMessage, "n");
            consumers = new ConsumerInfo[nconsumers];

            for (int i = 0; i < consumers.length; i++)
                consumers[i] = new ConsumerInfo((MapMessage) amapMessage.getObject("c"+i));
        } catch (JMSException e) {
            throw new TibjmsAdminException("Error retrieving Consumers", e);
        }
        return consumers;
    }

    // producer statistics
    public ProducerInfo[] getProducersStatistics()
        throws TibjmsAdminException
    {
    	return getProducersStatistics(null, null, null);
    }

    public ProducerInfo[] getProducersStatistics(Long connId, String user, DestinationInfo destination)
        throws TibjmsAdminException
    {	
    	ProducerInfo[] producers = null;
        try {
            MapMessage mapMessage = messenger.getMapMessage();

            if (connId != null) //connection id
                mapMessage.setLong("connid", connId.longValue());
            if (user != null) //user name
                    mapMessage.setString("user", user);
            if (destination != null) {
                mapMessage.setInt("dt", destination.getType());//destination type
                mapMessage.setString("dn", destination.getName());//destination name
            }
            MapMessage amapMessage = null;

            try {
                // As with consumers, status 1 returns null, and any other failure is rethrown.
                amapMessage = messenger.sendRequest(_ADMIN_GET_STAT_PRODUCERS, mapMessage);
            } catch(TibjmsAdminException e) {
                if(e.status == 1)
                    return null;
                else
                    throw e;
            }
           
            AdminUtils.getLong(amapMessage, "rate");
            int nproducers = AdminUtils.getInt(amapMessage, "n");
            producers = new ProducerInfo[nproducers];

            for (int i = 0; i < producers.length; i++)
                producers[i] = new ProducerInfo((MapMessage) amapMessage.getObject("c"+i));
        } catch (JMSException e) {
            throw new TibjmsAdminException("Error retrieving Producers", e);
        }
        return producers;
    }

    public TopicInfo[] getTopicsStatistics()
    	throws TibjmsAdminException
    {
		return (TopicInfo[])getDestinations("", DestinationInfo.TOPIC_TYPE, true);
    }
    
    public TopicInfo[] getTopicsStatistics(String topicPattern)
    	throws TibjmsAdminException
    {
    	return (TopicInfo[])getDestinations(topicPattern, DestinationInfo.TOPIC_TYPE, true);
    }

    public QueueInfo[] getQueuesStatistics()
        throws TibjmsAdminException
    {
        return (QueueInfo[])getDestinations("", DestinationInfo.QUEUE_TYPE, true);
    }

    public QueueInfo[] getQueuesStatistics(String queuePattern)
        throws TibjmsAdminException
    {
        return (QueueInfo[])getDestinations(queuePattern, DestinationInfo.QUEUE_TYPE, true);
    }

    // route statistics
    public RouteInfo getRouteStatistics(String routeName)
    throws TibjmsAdminException, TibjmsAdminInvalidNameException
    {   
    	if( routeName==null || routeName.length()==0 )
    			throw new TibjmsAdminInvalidNameException("Error retrieving route statistics, invalid name");

        RouteInfo route = null;
        try {
            MapMessage mapMessage = messenger.getMapMessage();
            mapMessage.setString("name", routeName);

            MapMessage amapMessage = null;
            try {
            	// Status 1 returns null here as well, the same as for a route reported as not
            	// found below.
            	amapMessage = messenger.sendRequest(_ADMIN_GET_STAT_ROUTE, mapMessage);
            } catch(TibjmsAdminException e) {
                if(e.status == 1)
                    return null;
                else
                    throw e;
            }

            boolean found = true;
            // An absent "found" property counts as found; only an explicit false returns null.
            // Only the first entry, "r0", is read, so a reply holding more than one route yields
            // just that one.
            if(amapMessage.propertyExists("found") && !amapMessage.getBooleanProperty("found"))
            	found = false;

            if(found) {
                MapMessage msg = (MapMessage) amapMessage.getObject("r0");
                route = new RouteInfo(msg);
            }
        } catch (JMSException e) {
            throw new TibjmsAdminException("Error retrieving route", e);
        }
        return route;
    }

    // Transaction methods

    private TransactionInfo[] unpackTransactions(MapMessage amapMessage) 
    throws TibjmsAdminException
    {
        TransactionInfo[] transactions = null;

        // find number of transactions
        int ntxs = 0;
        try {
        // The count is the number of consecutive properties "xid0", "xid1", ... that are present,
        // and the first gap ends it. For example, if xid0, xid1 and xid3 are present, the array
        // has two slots and xid3 is never read.
        while( amapMessage.propertyExists("xid"+ntxs) )
            ntxs++;
        } catch(JMSException e) {
            throw new TibjmsAdminException("Error getting transaction count.", e);
        }
        
        transactions = new TransactionInfo[ntxs];
        for (int i = 0; i < ntxs; i++)
        {
            Object xidObj = null;
            try {
                xidObj = amapMessage.getObjectProperty("xid"+i);
            } catch(JMSException e) {
                throw new TibjmsAdminException("Error retrieving transaction.", e);
            }

        // An entry whose id is not a byte array leaves a null slot in the returned array instead
        // of failing the call, so callers must allow for null elements.
        if(xidObj!=null && xidObj instanceof byte[])
                transactions[i] = new TransactionInfo((byte[])xidObj);
        }

        return transactions;
    }

    /**
     * Retrieves information on all pending transactions on the server.
     * 
     * @return information on all pending transactions on the server
     * 
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public TransactionInfo[] getTransactions()
    throws TibjmsAdminException
    {
        TransactionInfo[] transactions = null;
        MapMessage mapMessage;
        try {
            mapMessage = messenger.getMapMessage();

            MapMessage amapMessage =
                messenger.sendRequest(_ADMIN_SHOW_TXNS, mapMessage);

            transactions =  unpackTransactions(amapMessage);

        } catch (JMSException e) {
            throw new TibjmsAdminException("Error retrieving transactions.", e);
        }
        return transactions;
    }

    /**
     * Commits the given transaction.
     *
     * @param transInfo the transaction to commit
     *
     * @throws IllegalArgumentException if transInfo is null
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public void commitTransaction(final TransactionInfo transInfo)
    throws TibjmsAdminException, IllegalArgumentException
    {
        if( transInfo==null )
            throw new IllegalArgumentException("Error committing transaction, null transaction");

        MapMessage mapMessage;
        try {
            mapMessage = messenger.getMapMessage();
            transInfo.pack(mapMessage);
            
            messenger.sendRequest(_ADMIN_TXN_COMMIT, mapMessage);
        }
        catch (JMSException e) {
            throw new TibjmsAdminException("Error committing transaction.", e);
        } catch(TibjmsAdminException e) {
            // Same handling as destroyConnection: a TibjmsAdminException with status 35 returns
            // normally, and any other status is rethrown unchanged.
            if(e.getStatus()==35) {
                // status 35 is not treated as an error
                return;
            } else
                throw e;
        }
    }

    /**
     * Rolls back the given transaction.
     *
     * @param transInfo the transaction to roll back
     *
     * @throws IllegalArgumentException if transInfo is null
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public void rollbackTransaction(final TransactionInfo transInfo) 
    throws TibjmsAdminException, IllegalArgumentException
    {
        if( transInfo==null )
            throw new IllegalArgumentException("Error rolling transaction back, null TransactionInfo object");

        MapMessage mapMessage;
        try {
            mapMessage = messenger.getMapMessage();
            transInfo.pack(mapMessage);

            messenger.sendRequest(_ADMIN_TXN_ROLLBACK, mapMessage);

        } catch (JMSException e) {
            throw new TibjmsAdminException("Error rolling transaction back.", e);
        } catch(TibjmsAdminException e) {
            // Same rule as commitTransaction: status 35 returns normally, and any other status is
            // rethrown.
            if(e.getStatus()==35) {
                // status 35 is not treated as an error
                return;
            } else
                throw e;
        }
    }

    private TransportInfo[] unpackTransports(MapMessage amapMessage) 
    throws TibjmsAdminException
    {
        TransportInfo[] transports = null;
        String name;
        MapMessage submsg;

        // get transports
        int i = 0;
        try {
        // Transport names sit under "tport_0", "tport_1", ..., counted up to the first missing
        // index. The details for each transport are keyed by its name, not its index. For example,
        // if tport_0 holds "a", its sub-message is read from "tport_submsg_a".
        while( (name=AdminUtils.getString(amapMessage, "tport_"+i))!=null )
            i++;
        } catch(JMSException e) {
            throw new TibjmsAdminException("Error getting transport count.", e);
        }

        transports= new TransportInfo[i];
        for (i = 0; i < transports.length; i++)
        {
            try {
                name = AdminUtils.getString(amapMessage, "tport_"+i);
                submsg = AdminUtils.getMapMsg(amapMessage, "tport_submsg_"+name);
            } catch(JMSException e) {
                throw new TibjmsAdminException("Error retrieving transport.", e);
            }
            // A name whose sub-message is missing leaves a null slot in the result instead of
            // failing the call.
            if(name!=null && submsg!=null)
                transports[i] = TransportInfo.unpack(submsg);
        }

        return transports;
    }
    
    /**
     * Retrieves information on all transports.
     *
     * @return an array of transport information objects
     * 
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public TransportInfo[] getTransports()
    throws TibjmsAdminException
    {
        MapMessage mapMessage;
        try {
            mapMessage = messenger.getMapMessage();
            mapMessage.setBooleanProperty("details", true);

            MapMessage amapMessage = 
                messenger.sendRequest(_ADMIN_SHOW_TRANSPORTS, mapMessage);

            return unpackTransports(amapMessage);

        } catch (JMSException e) {
            throw new TibjmsAdminException("Error retrieving transports.", e);
        }
    }

    /**
     * Retrieves information on the given transport name.
     *
     * @param transportName transport name to query
     * @return transport information object
     * 
     * @throws TibjmsAdminException if a network error occurs or request failed
     * @throws TibjmsAdminInvalidNameException if specified transport name is
     * invalid
     */
    public TransportInfo getTransport(String transportName)
    throws TibjmsAdminException, TibjmsAdminInvalidNameException
    {
        if( transportName==null || transportName.length()==0 )
            throw new TibjmsAdminInvalidNameException("Error retrieving transport, invalid name");
        
        TransportInfo transport = null;
        try {
            MapMessage mapMessage = messenger.getMapMessage();
            mapMessage.setString("tport", transportName);

            MapMessage amapMessage =
                messenger.sendRequest(_ADMIN_SHOW_TRANSPORT, mapMessage);

            // For a single transport, the reply itself holds the transport data. In getTransports,
            // by contrast, each transport is a sub-message.
            if(amapMessage.getBooleanProperty("found"))
                transport = TransportInfo.unpack(amapMessage);

        } catch (JMSException e) {
            throw new TibjmsAdminException("Error retrieving transport.", e);
        }
        return transport;
    }

    /**
     * Sets an asynchronous error exception listener.
     * 
     * @param exceptionListener ExceptionListener to report exceptions to
     *
     * @throws TibjmsAdminException if a communication error occurs
     */
    public void setExceptionListener(ExceptionListener exceptionListener)
    throws TibjmsAdminException
    {
        try {
            messenger.setExceptionListener(exceptionListener);
        } catch (JMSException e) {
            throw new TibjmsAdminException("Error setting exception listener.", e);
        }
    }

    private BridgeInfo[] unpackBridges(MapMessage amapMessage) 
    throws TibjmsAdminException
    {
        BridgeInfo[] bridges = null;
        MapMessage submsg;

        // get bridges
        int i = 0;
        try {
            // Bridges sit under "bridge0", "bridge1", ..., counted up to the first missing index.
            // In this loop, submsg is only used to test for presence; each sub-message is fetched
            // again below.
            while( (submsg=AdminUtils.getMapMsg(amapMessage, "bridge"+i))!=null )
                i++;
        } catch(JMSException e) {
            throw new TibjmsAdminException("Error getting bridge count.", e);
        }

        bridges = new BridgeInfo[i];
        for (i = 0; i < bridges.length; i++)
        {
            try {
                submsg = AdminUtils.getMapMsg(amapMessage, "bridge"+i);
            } catch (JMSException e) {
                throw new TibjmsAdminException("Error retrieving bridge.", e);
            }
            // A slot whose sub-message has vanished stays null. The array length is still the
            // count found above.
            if (submsg != null)
                bridges[i] = new BridgeInfo(submsg);
        }

        return bridges;
    }

    /**
     * Retrieves information on all bridges.
     *
     * @return an array of bridges
     * 
     * @throws TibjmsAdminException if a network error occurs or request failed
     */
    public BridgeInfo[] getBridges()
    throws TibjmsAdminException
    {
        return getBridges(0, null);
    }

    /**
     * Retrieves information on bridges that match the given source type and
     * name. 
     *
     * @param type source type, 0 for any, 1 or 2
     * @param name source name
     * @return an array of matching bridges
     * 
     * @throws TibjmsAdminException if a network error occurs or request failed
     * @throws IllegalArgumentException if type is invalid
     */
    public BridgeInfo[] getBridges(int type, String name)
    throws TibjmsAdminException, IllegalArgumentException
    {
        if( type!=DestinationInfo.ALL_TYPE &&
            type!=DestinationInfo.QUEUE_TYPE &&
            type!=DestinationInfo.TOPIC_TYPE )
            throw new IllegalArgumentException("Invalid type");
        
        MapMessage mapMessage = null;
        try {
            mapMessage = messenger.getMapMessage();
            mapMessage.setBooleanProperty("details", true);
            // Type 0 means no type filter, so "type" is left off the request. A null name leaves
            // off "pattern".
            if(type!=DestinationInfo.ALL_TYPE)
                mapMessage.setIntProperty("type", type);
            if(name!=null)
                mapMessage.setStringProperty("pattern", name);

            MapMessage amapMessage =
                messenger.sendRequest(_ADMIN_SHOW_BRIDGES, mapMessage);

            return unpackBridges(amapMessage);

        } catch (JMSException e) {
            throw new TibjmsAdminException("Error retrieving bridges.", e);
        }
    }

    /**
     * Retrieves information on the specific bridge.
     *
     * @param type type of source, 0, 1 or 2
     * @param name name of source
     * @return information on the bridge, or null if not found
     * 
     * @throws TibjmsAdminException if a network error occurs or request failed
     * @throws IllegalArgumentException if type is invalid or name is null or empty
     */
    public BridgeInfo getBridge(int type, String name)
    throws TibjmsAdminException, IllegalArgumentException
    {
        if( type!=DestinationInfo.ALL_TYPE &&
            type!=DestinationInfo.QUEUE_TYPE &&
            type!=DestinationInfo.TOPIC_TYPE )
            throw new IllegalArgumentException("Invalid type");
        if( name==null || name.length()==0 )
            throw new IllegalArgumentException("Invalid name");

        BridgeInfo bridge = null;
        MapMessage mapMessage = null;
        try {
            mapMessage = messenger.getMapMessage();
            // Unlike getBridges, "type" is always sent here, even when it is 0, and the name must
            // be non-empty.
            mapMessage.setIntProperty("type", type);
            mapMessage.setStringProperty("pattern", name);

            MapMessage amapMessage =
                messenger.sendRequest(_ADMIN_SHOW_BRIDGE, mapMessage);

            if(AdminUtils.getBooleanProp(amapMessage, "found"))
                bridge = new BridgeInfo(amapMessage);

        } catch (JMSException e) {
            throw new TibjmsAdminException("Error retrieving bridge.", e);
        }
        return bridge;
    }

    /**
     * Returns the connection ID used by the server for the current
     * connection.
     * <br>
     * A connection can have multiple producers and consumers.
     * This method is useful to interpret the Connection Id column in the output
     * of methods such as getConsumersStatistics()
     *
     * @return the connection ID
     */
    public long getConnectionId()
    {
        return messenger.getConnectionId();
    }

    /**
     * Compacts the specified store.
     *
     * @param store store type, ie STORE_SYNC, STORE_ASYNC
     * @param timeout in milliseconds after which the operation times out
     * @return true if the compaction was performed before the timeout was reached
     *
     * @throws TibjmsAdminException if a network error occurs or request failed
     * @throws IllegalArgumentException if store is not a valid store type
     */
    public boolean compact(int store, long timeout)
    throws TibjmsAdminException, IllegalArgumentException
    {
        boolean successful = false;

        if( store!=STORE_SYNC &&
            store!=STORE_ASYNC )
            throw new IllegalArgumentException("Invalid store");

        MapMessage mapMessage;
        try {
            mapMessage = messenger.getMapMessage();
            mapMessage.setInt("store", store);
            mapMessage.setLong("time", timeout);

            MapMessage amapMessage = messenger.sendRequest(_ADMIN_COMPACT, mapMessage);
            
            // A "timedOut" value of 0 means the compaction completed. Any other value returns
            // false without an exception, so running out of time is not an error here.
            int timedOut = AdminUtils.getInt(amapMessage, "timedOut");
            if (timedOut == 0) // no timeout
                successful = true;          

        } catch (JMSException e) {
            throw new TibjmsAdminException("Error compacting store file.", e);
        } 
        
        return successful;
    }

    /**
     * Retrieves information on the specific store.
     *
     * @param store store type, ie STORE_SYNC, STORE_ASYNC
     * @return information retrieved on the specified store
     * 
     * @throws TibjmsAdminException if a network error occurs or request failed
     * @throws IllegalArgumentException if store is not a valid store type
     */
    public StoreInfo getStoreInfo(int store)
    throws TibjmsAdminException, IllegalArgumentException
    {
        MapMessage mapMessage = null;

        // The store is validated before any request is sent. StoreInfo is also told which store
        // was asked for.
        if( store!=STORE_SYNC &&
            store!=STORE_ASYNC )
            throw new IllegalArgumentException("Invalid store");

        // get store and populate it with info
        try {
            mapMessage = messenger.getMapMessage();
            mapMessage.setInt("store", store);

            MapMessage amapMessage = messenger.sendRequest(_ADMIN_GET_DB, mapMessage);

            StoreInfo si = new StoreInfo(amapMessage, store);

            return si;

        } catch (JMSException e) {
            throw new TibjmsAdminException("Error getting store info.", e);
        }
    }

}
