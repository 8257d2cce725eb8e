package com.tibco.tibjms.admin;

import com.tibco.tibjms.Tibjmsx;

import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import javax.jms.JMSException;
import javax.jms.MapMessage;

/**
 * Snapshot of one server's configuration and state, read once from an admin MapMessage. Getters
 * return the values as received. Setters update this local copy and set a matching change flag,
 * and pack writes only the changed items back into an outgoing message.
 */
public class ServerInfo {

    //server state constants
    private static final int SERVER_STARTUP		= 0;
    private static final int SERVER_RESTORING	= 1;
    public static final int SERVER_STANDBY		= 2;
    private static final int SERVER_FT_STANDBY	= 3;
    public static final int SERVER_ACTIVE		= 4;
    private static final int SERVER_SHUTDOWN	= 5;

    //constants defining what destination statistics should
    //be collected: each parameter defines ONE particular
    //statistics group
    public static final int DETAIL_PRODUCERS    = 2;
    public static final int DETAIL_CONSUMERS    = 4;
    public static final int DETAIL_ROUTES       = 8;
    /**
     * Must stay equal to the OR of the three DETAIL_ flags (2 | 4 | 8 = 14). setDetailedStatistics
     * uses its complement as the mask of invalid bits, and bit value 1 is not a valid flag.
     */
    static final int DETAIL_ALL                 = 14;

    //constants representing live client tracing target
    public static final short CLIENT_TRACE_TARGET_NONE   = 0;
    public static final short CLIENT_TRACE_TARGET_STDOUT = 1;
    public static final short CLIENT_TRACE_TARGET_STDERR = 2;

    //constants representing client trace filter types
    public static final short CLIENT_TRACE_FILTER_NONE     = 0;
    public static final short CLIENT_TRACE_FILTER_USER     = 1;
    public static final short CLIENT_TRACE_FILTER_CLIENTID = 2;
    public static final short CLIENT_TRACE_FILTER_CONNID   = 3;

    //configuration parameters
    String				serverName;
    String				configFile;
    String				usersFile;
    String				groupsFile;
    String				topicsFile;
    String				queuesFile;
    String				aclsFile;
    String				factoriesFile;
    String				routesFile;
    String				bridgesFile;
    String				transportsFile;
    String              tibrvcmFile;
    String              durablesFile;
    String				store;
    long				store_minimum;
    long				store_minimum_sync;
    long				store_minimum_async;
    boolean				store_truncate;
    boolean             store_crc;
    int					max_connections;
    long				maxMsgMemory;
    boolean				msgswap;
    boolean				use_fsync;
    /**
     * Filled only by the constructor, in index order, and holds only String elements.
     */
    Vector				listenPorts = new Vector();
    boolean				authorization;
    boolean				routing;
    boolean				flow_control;
    boolean				trackMsgIds;
    boolean				trackCorIds;
    String              logFile;
    long                logFileMaxSize;
    TraceInfo			logTraceInfo;
    TraceInfo			conTraceInfo;
    private TraceInfo	_src_log = null;
    private TraceInfo	_src_con = null;
    boolean             clitrc_supported;
    short               clitrc_target;
    short               clitrc_filterType;
    /**
     * Holds a String for user or client id filters, a Long for a connection id, or null.
     * enableClientTracing checks that the type matches clitrc_filterType before storing it.
     */
    Object              clitrc_filterValue;
    int                 server_rate_interval;
    boolean	            statistics;
    int                 detailedStat;
    int                 rate_interval;
    int                 cleanup_interval;
    long                max_stat_memory;
    String				ft_active;
    int					ft_heartbeat;
    int					ft_activation;
    int					ft_reconnect_timeout;
    boolean				ft_failover_reread;
    boolean				tibrv_transports;
    boolean				tibss_transports;
    boolean				tibrv_bridge;
    String				tibrv_service;
    String				tibrv_network;
    String				tibrv_daemon;
    boolean				tibrvcm_enable;
    String				tibrvcm_name;
    String				tibrvcm_ledger;
    boolean				tibrvcm_sync_ledger;
    boolean				tibrvcm_request_old;
    double				tibrvcm_default_ttl;
    int					tibrv_topic_import_dm;
    int					tibrv_queue_import_dm;
    boolean				tibrv_export_headers;
    boolean				tibrv_export_props;
    
    //state parameters
    String          backupName;
    int 			pid;
    int 			state;
    VersionInfo		versionInfo;
    boolean			eval;
    long			startTime;
    long			currentTime;
    String			URL;
    
    /**
     * Set only through the setters; the constructor does not read them, so they start null and are
     * sent only after a setter changes them.
     */
    String password;
    String sslPassword;
    String ftSSLPassword;
    int queueCount;
    int topicCount;
    int durableCount;
    int connectionCount;
    long pendingMsgCount;
    long pendingMsgSize;
    long logSize;
    long syncDBSize;
    long asyncDBSize;
    long inMsgCount;
    long outMsgCount;
    long inMsgRate;
    long outMsgRate;
    long inBytesRate;
    long outBytesRate;
    long msgMem;        // w/o overhead
    long msgMemPooled;  // w/ overhead
    long diskReadRate;
    long diskWriteRate;
    
    SSLParams           ftSSLParams;
    SSLParams           sslParams;
    int                 ssl_dh_size;
    boolean             ssl_require_client_cert;
    boolean             ssl_use_cert_username;
    String              ssl_cert_user_specname;
    
    //to handle parameters changes
    boolean passwordChanged = false;
    boolean sslPasswordChanged = false;
    boolean ftSSLPasswordChanged = false;
    boolean maxMsgMemoryChanged = false;
    boolean msgswapChanged = false;
    boolean trackMsgIdsChanged = false;
    boolean trackCorIdsChanged = false;
    boolean authorizationChanged = false;
    boolean statisticsChanged = false;
    boolean server_rate_intervalChanged = false;
    boolean rate_intervalChanged = false;
    boolean cleanup_intervalChanged = false;
    boolean detailedStatChanged = false;
    boolean max_stat_memoryChanged = false;
    boolean clitrc_changed = false;

    private MessengerUtil messenger;
    
    /**
     * Clears every change flag, so the next pack sends no scalar or client trace items. The trace
     * baselines stay as received. Trace blocks still depend on comparison with the values the
     * server originally sent.
     */
    void resetChanges() {
        passwordChanged = false;
        sslPasswordChanged = false;
        ftSSLPasswordChanged = false;
        maxMsgMemoryChanged = false;
        msgswapChanged = false;
        trackMsgIdsChanged = false;
        trackCorIdsChanged = false;
        authorizationChanged = false;
        statisticsChanged = false;
        server_rate_intervalChanged = false;
        rate_intervalChanged = false;
        cleanup_intervalChanged = false;
        detailedStatChanged = false;
        max_stat_memoryChanged = false;
        clitrc_changed = false;
    }
    
    /**
     * Reads every field from msg through AdminUtils. The URL is kept for getURL, and the messenger
     * for creating the nested maps that pack writes.
     */
    protected ServerInfo(MapMessage msg, String URL, MessengerUtil messenger)
        throws JMSException {
        String item;
        
    	this.URL = URL;
        this.messenger = messenger;
        
        // config items
		//get all the main setup items...
		serverName = AdminUtils.getString(msg, "server");
        configFile = AdminUtils.getString(msg, "config");
        usersFile = AdminUtils.getString(msg, "users");
        groupsFile = AdminUtils.getString(msg, "groups");
        topicsFile = AdminUtils.getString(msg, "topics");
        queuesFile = AdminUtils.getString(msg, "queues");
        aclsFile = AdminUtils.getString(msg, "acl_list");
        factoriesFile = AdminUtils.getString(msg, "factories");
        routesFile = AdminUtils.getString(msg, "routes");
        bridgesFile = AdminUtils.getString(msg, "bridges");
        transportsFile = AdminUtils.getString(msg, "transports");
        tibrvcmFile = AdminUtils.getString(msg, "tibrvcm");
        durablesFile = AdminUtils.getString(msg, "durables");
		store = AdminUtils.getString(msg, "store");
		store_minimum = AdminUtils.getLong(msg, "storemin");
		store_minimum_sync = AdminUtils.getLong(msg, "storemins");
		store_minimum_async = AdminUtils.getLong(msg, "storemina");
		store_truncate = AdminUtils.getBoolean(msg, "storetr");
        store_crc = AdminUtils.getBoolean(msg, "storecrc");
		max_connections = AdminUtils.getInt(msg, "maxconns");
		maxMsgMemory = AdminUtils.getLong(msg, "maxmsgmem");
		msgswap = AdminUtils.getBoolean(msg, "msgswap");
        use_fsync = AdminUtils.getBoolean(msg, "enabfsync");
        
        //get all the listen ports
        for (int i=0; ; i++) {
        	item = AdminUtils.getString(msg, "listen" + i);
        	if (item == null) {
        		break;
        	}
        	listenPorts.addElement(item);
        }			    	

		authorization = AdminUtils.getBoolean(msg, "authorization");
		routing = AdminUtils.getBoolean(msg, "routing");
		flow_control = AdminUtils.getBoolean(msg, "flow_control");
		trackMsgIds = AdminUtils.getBoolean(msg, "trackmsgids");
		trackCorIds = AdminUtils.getBoolean(msg, "trackcorids");
        logFile = AdminUtils.getString(msg, "logfile");        
        logFileMaxSize = AdminUtils.getLong(msg, "logmaxsize");        
        logTraceInfo = new TraceInfo(AdminUtils.getMapMsg(msg, "logtrace"));
        conTraceInfo = new TraceInfo(AdminUtils.getMapMsg(msg, "contrace"));

        //keep copy of trace info objects, to pick up changes later
        _src_log = new TraceInfo(logTraceInfo.set, logTraceInfo.add, logTraceInfo.remove);
        _src_con = new TraceInfo(conTraceInfo.set, conTraceInfo.add, conTraceInfo.remove);
        
        //determine if server supports live client tracing
        clitrc_supported = msg.itemExists("clitrc");
        // Live client tracing counts as supported only when the server sent the clitrc key. pack
        // sends client trace changes only when this is true, so on a server without the key,
        // client trace calls record changes that are never transmitted.
        if (clitrc_supported) {
            //get client trace params
            clitrc_target = AdminUtils.getShort(msg, "clitrc");
            if (clitrc_target == CLIENT_TRACE_TARGET_NONE) {
                clitrc_filterType = CLIENT_TRACE_FILTER_NONE;
                clitrc_filterValue = null;
            }
            else {
                clitrc_filterValue = AdminUtils.getString(msg, "clitrcuser");
                if (clitrc_filterValue != null) {
                    clitrc_filterType = CLIENT_TRACE_FILTER_USER;
                }
                else {
                    clitrc_filterValue = AdminUtils.getString(msg, "clitrcclientid");
                    if (clitrc_filterValue != null) {
                        clitrc_filterType = CLIENT_TRACE_FILTER_CLIENTID;
                    }
                    else {
				        long longval = AdminUtils.getLong(msg, "clitrcconnid");
				        if (longval == 0) {
                            clitrc_filterType = CLIENT_TRACE_FILTER_NONE;
		                }
		                else {
		                   clitrc_filterValue = Long.valueOf(longval);
		                   clitrc_filterType = CLIENT_TRACE_FILTER_CONNID;
		                }
                    }
                }
            }
        }

		server_rate_interval = AdminUtils.getInt(msg, "srvrate");
		statistics = AdminUtils.getBoolean(msg, "statistics");
		detailedStat = AdminUtils.getInt(msg, "detstat");
		rate_interval = AdminUtils.getInt(msg, "statrate");
		cleanup_interval = AdminUtils.getInt(msg, "statclean");
		max_stat_memory = AdminUtils.getLong(msg, "maxstat");
		ft_active = AdminUtils.getString(msg, "ft_active");
		ft_heartbeat = AdminUtils.getInt(msg, "ft_heartbeat");
		ft_activation = AdminUtils.getInt(msg, "ft_activation");
		ft_reconnect_timeout = AdminUtils.getInt(msg, "ftrecontime");
		ft_failover_reread = AdminUtils.getBoolean(msg, "ft_failover_reread");
		tibrv_transports = AdminUtils.getBoolean(msg, "rvtport");
		tibss_transports = AdminUtils.getBoolean(msg, "sstport");
		tibrv_bridge = AdminUtils.getBoolean(msg, "rvbridge");
		tibrv_service = AdminUtils.getString(msg, "rvservice");
		tibrv_network = AdminUtils.getString(msg, "rvnetwork");
		tibrv_daemon = AdminUtils.getString(msg, "rvdaemon");
		tibrvcm_enable = AdminUtils.getBoolean(msg, "rvcmenable");
		tibrvcm_name = AdminUtils.getString(msg, "rvcmname");
		tibrvcm_ledger = AdminUtils.getString(msg, "rvcmledger");
		tibrvcm_sync_ledger = AdminUtils.getBoolean(msg, "rvcmsync");
		tibrvcm_request_old = AdminUtils.getBoolean(msg, "rvcmold");
		tibrvcm_default_ttl = AdminUtils.getDouble(msg, "rvcmttl");
		tibrv_topic_import_dm = AdminUtils.getInt(msg, "rvtimpdm");
		tibrv_queue_import_dm = AdminUtils.getInt(msg, "rvqimpdm");
		tibrv_export_headers = AdminUtils.getBoolean(msg, "rvexpheaders");
		tibrv_export_props = AdminUtils.getBoolean(msg, "rvexpprops");
		
		// state items
		backupName = AdminUtils.getString(msg, "ftbackup");
		pid = AdminUtils.getInt(msg, "pid");
		state = AdminUtils.getInt(msg, "state");
		// VersionInfo is built from the whole message rather than from a nested map.
		versionInfo = new VersionInfo(msg);
		eval = AdminUtils.getBoolean(msg, "eval");
		startTime = AdminUtils.getLong(msg, "stime");
		currentTime = AdminUtils.getLong(msg, "ctime");
		queueCount = AdminUtils.getInt(msg, "queuenum");
		topicCount = AdminUtils.getInt(msg, "topicnum");
		durableCount = AdminUtils.getInt(msg, "durablenum");
		connectionCount = AdminUtils.getInt(msg, "connnum");
		pendingMsgCount = AdminUtils.getLong(msg, "pendcount");
		pendingMsgSize = AdminUtils.getLong(msg, "pendsize");
		logSize = AdminUtils.getLong(msg, "logsize");
		syncDBSize = AdminUtils.getLong(msg, "syncsize");
		asyncDBSize = AdminUtils.getLong(msg, "asyncsize");
		inMsgCount = AdminUtils.getLong(msg, "inmct");
		outMsgCount = AdminUtils.getLong(msg, "outmct");
		inMsgRate = AdminUtils.getLong(msg, "inrm");
		outMsgRate = AdminUtils.getLong(msg, "outrm");
		inBytesRate = AdminUtils.getLong(msg, "inrb");
		outBytesRate = AdminUtils.getLong(msg, "outrb");
		msgMem = AdminUtils.getLong(msg, "msgmem");
		msgMemPooled = AdminUtils.getLong(msg, "msgmempooled");
		diskReadRate = AdminUtils.getLong(msg, "dbrb");
        diskWriteRate = AdminUtils.getLong(msg, "dbwb");

        MapMessage ftsslmsg = AdminUtils.getMapMsg(msg, "ftSSL");
        if (ftsslmsg != null) {
            Map map = new HashMap();
            MessengerUtil.messageToMap(ftsslmsg, map);
            // An absent or empty fault tolerant SSL map leaves ftSSLParams null, which
            // getFaultTolerantSSLParams then returns.
            if (!map.isEmpty()) {
                ftSSLParams = new SSLParams(map);
                ftSSLParams.fixParams();
            }
        }
        
        MapMessage sslmsg = AdminUtils.getMapMsg(msg, "SSL");
        if (sslmsg != null) {
            Map map = new HashMap();
            MessengerUtil.messageToMap(sslmsg, map);
            
            // These four entries are removed from the map before SSLParams is built, so SSLParams
            // sees only the remaining keys. A value of the wrong type is dropped, and the field
            // keeps its default of 0, false or null.
            Object obj = map.remove("ssldhsize");
            if ((obj != null) && (obj instanceof Integer)) {
                ssl_dh_size = ((Integer) obj).intValue();        
            }
 
            obj = map.remove("sslclientcert");
            if ((obj != null) && (obj instanceof Boolean)) {
                ssl_require_client_cert = ((Boolean) obj).booleanValue();        
            }
 
           obj = map.remove("sslusecertname");
            if ((obj != null) && (obj instanceof Boolean)) {
                ssl_use_cert_username = ((Boolean) obj).booleanValue();        
            }
 
            obj = map.remove("sslcertspecname");
            if ((obj != null) && (obj instanceof String)) {
                ssl_cert_user_specname = ((String) obj);        
            }

            // If the SSL map held only the four entries removed above, or nothing at all,
            // sslParams stays null and getSSLParams returns null.
            if (!map.isEmpty()) {
                sslParams = new SSLParams(map);
                sslParams.fixParams();
            }
        }

        return;
    }
    
    /**
	 * Returns the config file.
	 * @return the config file
	 */
	public String getConfigFile() {
        return configFile;
    }
    
    /**
	 * Returns the users file.
	 * @return the users file
	 */
	public String getUsersFile() {
        return usersFile;
    }
    
    /**
	 * Returns the groups file.
	 * @return the groups file
	 */
	public String getGroupsFile() {
        return groupsFile;
    }
    
	/**
	 * Returns the topics file.
	 * @return the topics file
	 */
	public String getTopicsFile() {
        return topicsFile;
    }
    
    /**
	 * Returns the queues file.
	 * @return the queues file
	 */
	public String getQueuesFile() {
        return queuesFile;
    }
    
    /**
	 * Returns the ACLs file.
	 * @return the ACLs file
	 */
	public String getACLsFile() {
        return aclsFile;
    }
    
    /**
	 * Returns the factories file.
	 * @return the factories file
	 */
	public String getFactoriesFile() {
        return factoriesFile;
    }
    
    /**
	 * Returns the routes file.
	 * @return the routes file
	 */
	public String getRoutesFile() {
        return routesFile;
    }
    
    /**
	 * Returns the bridges file.
	 * @return the bridges file
	 */
	public String getBridgesFile() {
        return bridgesFile;
    }
    
    /**
	 * Returns the transports file.
	 * @return the transports file
	 */
	public String getTransportsFile() {
        return transportsFile;
    }
    
    /**
	 * Returns the tibrvcm file.
	 * @return the tibrvcm file
	 */
	public String getTibrvcmFile() {
        return tibrvcmFile;
    }
    
    /**
	 * Returns the durables file.
	 * @return the durables file
	 */
	public String getDurablesFile() {
        return durablesFile;
    }

    /**
     * Returns the server rate interval in milliseconds.
     * @return the server rate interval in milliseconds
     */
    public long getServerRateInterval() {
        // Stored in seconds, returned in milliseconds. The cast to long comes before the
        // multiplication so the product cannot overflow int. For example, 3,000,000 seconds gives
        // 3,000,000,000 ms, which exceeds Integer.MAX_VALUE.
        return ((long)server_rate_interval) * 1000;
    } 

    /**
     * Returns the destination rate interval in milliseconds.
     * @return the destination rate interval in milliseconds
     */
    public long getRateInterval() {
        // Seconds to milliseconds, widened to long before multiplying, as in
        // getServerRateInterval.
        return ((long)rate_interval) * 1000;
    } 

    /**
     * Returns the statistics cleanup interval in milliseconds.
     * @return the statistics cleanup interval in milliseconds
     */
    public long getStatisticsCleanupInterval() {
        // Seconds to milliseconds, widened to long before multiplying. A result of 0 means cleanup
        // is disabled.
        return ((long)cleanup_interval) * 1000;
    } 

    /**
     * Returns {@code true} if statistics are enabled.
     * @return {@code true} if statistics are enabled
     */
    public boolean isStatisticsEnabled() {
        return statistics;
    } 

    /**
     * Returns an int bitfield with the detailed statistics that will be
     * collected on various destinations.
     * @return the detailed statistics bitfield
     */
    public int getDetailedStatistics() {
        return detailedStat;
    } 

    /**
     * Returns the statistics max. memory allowance in bytes.
     * @return the statistics max. memory allowance in bytes
     */
    public long getMaxStatisticsMemory() {
        return max_stat_memory;
    } 

    /**
     * Sets the server rate interval.  The value is rounded to seconds.
     */
    public void setServerRateInterval(long val)
        throws IllegalArgumentException {
        // Milliseconds are rounded to the nearest second before the minimum check. For example,
        // 1499 gives 1 and 1500 gives 2, while anything from 0 to 499 gives 0 and is rejected. The
        // stored value is in seconds.
        int seconds = (int)((val + 500)/1000);
        if (seconds < 1) {
            throw new IllegalArgumentException("value below minimum of 1 second");
        }
        // Setting the current value leaves the change flag untouched, so pack does not send it.
        // Once set, the flag stays true until resetChanges, even if the value is later set back to
        // the original one. pack then sends that value anyway.
        if (server_rate_interval == seconds) return;   //no change
        server_rate_interval = seconds;
        server_rate_intervalChanged = true;
    } 

    /**
     * Sets the destination rate inteval.  The value is rounded to seconds.
     */
    public void setRateInterval(long val)
        throws IllegalArgumentException {
        // Rounded like the server rate interval, but zero is allowed; 400 ms is stored as 0.
        int seconds = (int)((val + 500)/1000);
        if (seconds < 0) {
            throw new IllegalArgumentException("negative value");
        }
        if (rate_interval == seconds) return;   //no change
        rate_interval = seconds;
        rate_intervalChanged = true;
    } 

    /**
     * Sets the statistics cleanup interval.  The value is rounded to seconds.
     * A value of zero (0) disables statistics cleanup.
     */
    public void setStatisticsCleanupInterval(long val)
        throws IllegalArgumentException {
        // Same rounding as the other intervals; 2600 ms is stored as 3 seconds. Zero passes and
        // disables cleanup.
        int seconds = (int)((val + 500)/1000);
        if (seconds < 0) {
            throw new IllegalArgumentException("negative value");
        }
        if (cleanup_interval == seconds) return;   //no change
        cleanup_interval = seconds;
        cleanup_intervalChanged = true;
    } 

    /**
     * Enable/disable statistics in this server.
     */
    public void setStatisticsEnabled(boolean enable) {
        if (statistics == enable) return;   //no change
        statistics = enable;
        statisticsChanged = true;
    } 

    /**
     * Sets the detailed statistics flags for this server.
     * Must be one or more of:
     * {@link com.tibco.tibjms.admin.ServerInfo#DETAIL_PRODUCERS DETAIL_PRODUCERS},
     * {@link com.tibco.tibjms.admin.ServerInfo#DETAIL_CONSUMERS DETAIL_CONSUMERS},
     * {@link com.tibco.tibjms.admin.ServerInfo#DETAIL_ROUTES DETAIL_ROUTES}.
     */
    public void setDetailedStatistics(int val)
        throws IllegalArgumentException {
        // Any bit outside 2, 4 and 8 is rejected. For example, 6 (producers and consumers) passes,
        // while 1, 16 or 15 throw. Zero passes and selects no group.
        if ((val & ~DETAIL_ALL) != 0) {
            throw new IllegalArgumentException("Invalid parameter, extra flags detected");
        }
        if (detailedStat == val) return;   //no change
        detailedStat = val;
        detailedStatChanged = true;
    } 

    /**
     * Sets the statistics max. memory allowance for this server.
     * A value of zero (0) means no max allowance.
     */
    public void setMaxStatisticsMemory(long val)
        throws IllegalArgumentException {
        // Zero passes as "no maximum". Every other value below 65536 (64KB) is rejected, negative
        // ones included. 65536 itself is accepted.
        if ((val != 0) && (val < 65536)) {
            throw new IllegalArgumentException("value below minimum of 64KB");
        }
        if (max_stat_memory == val) return;   //no change
        max_stat_memory = val;
        max_stat_memoryChanged = true;
    } 
    
    /**
	 * Returns the server name.
	 * @return the server name
	 */
	public String getServerName() {
        return serverName;
    }
    
    /**
     * Returns the logfile name.
     * @return the logfile name
     */
    public String getLogFileName() {
        return logFile;
    }
	
    /**
     * Returns the logfile maximum size.
     * @return the logfile maximum size
     */
    public long getLogFileMaxSize() {
        return logFileMaxSize;
    }
    
	/**
	 * Returns the listen port list.
	 * @return the listen port list
	 */
	public String[] getListenPorts() {
        // Builds a new array on each call, so changing the returned array does not affect the
        // stored list. An empty list gives a zero-length array.
        String [] s = new String[listenPorts.size()];
        for (int i=0; i<listenPorts.size(); i++) {
        	s[i] = (String) listenPorts.elementAt(i);
        }
        return s;
    }
    
    /**
	 * Returns the name of the backup server, if any.
	 * @return the name of the backup server, if any
	 */
	public String getBackupName() {
		return backupName;
	}
	
    /**
	 * Returns the server pid.
	 * @return the server pid
	 */
	public int getProcessId() {
        return pid;
    }
    
    /**
	 * Returns the server state: 0 startup, 1 restoring, 2 standby,
	 * 3 ft_standby, 4 active or 5 shutdown.
	 * @return the server state
	 */
	public int getState() {
        return state;
    }

    /**
     * Returns the {@link VersionInfo VersionInfo} object
     * with version information.
     * @return VersionInfo object with version information
     */
    public VersionInfo getVersionInfo() {
        return versionInfo;
    }
    
    /**
     * Returns true if server is an evaluation copy.
     * @return true if server is an evaluation copy
     */
    public boolean isEvaluation() {
        return eval;
    }

    /**
     * Get the (Fault Tolerant) url used by the administration tool to contact
     * this server.  Return "tcp://localhost:7222" if URL == null.
     * @return url of the server.
     */
    public String getURL() {
        // A null URL is reported as the fixed default address in this line instead of null.
        return URL == null ? "tcp://localhost:7222" : URL;
    }

    /**
     * Get the url which is the active mode of a fault tolerant server. The
     * caller can then know if the server is fault tolerant or not and if so its
     * active mode.
     * @return active mode of the server (may be {@code null} if not a fault
     * tolerant server).
     */
    public String getFaultTolerantURL() {
        return ft_active;
    }

    /**
     * Get the fault tolerant heartbeat setting.
     * @return the fault tolerant heartbeat setting
     */
    public int getFaultTolerantHeartbeat() {
        return ft_heartbeat;
    }

    /**
     * Get the fault tolerant activation setting.
     * @return the fault tolerant activation setting
     */
    public int getFaultTolerantActivation() {
        return ft_activation;
    }

    /**
     * Get the fault tolerant reconnection timeout setting.
     * @return the fault tolerant reconnection timeout setting
     */
    public int getFaultTolerantReconnectTimeout() {
        return ft_reconnect_timeout;
    }

    /**
     * Get the fault tolerant failover reread setting.
     * @return the fault tolerant failover reread setting
     */
    public boolean getFaultTolerantFailoverReread() {
        return ft_failover_reread;
    }

	/**
	 * Returns the tibjms server start time in milliseconds since January 1, 1970 UTC.
	 * @return tibjms server start time in milliseconds since January 1, 1970 UTC
	 */
	public long getStartTime() {
        return startTime;
    }

	/**
	 * Returns the tibjms server up time in milliseconds.
	 * @return tibjms server up time in milliseconds
	 */
	public long getUpTime() {
        // Both times come from the same server snapshot, so this is the uptime when the snapshot
        // was taken and it does not grow between calls. For example, stime 1000 and ctime 61000
        // give 60000 ms.
        return (currentTime - startTime);
    }
	
    /**
	 * returns true if rv transports are enabled
	 * @return true if rv transports are enabled
	 */
	public boolean isTibrvTransportsEnabled() {                
        return tibrv_transports;
    }
    
    /**
	 * returns true if ss transports are enabled
	 * @return true if ss transports are enabled
	 */
	public boolean isTibssTransportsEnabled() {                
        return tibss_transports;
    }
    
    /**
	 * returns true if a tibrv bridge is enabled
	 * @return true if a tibrv bridge is enabled
	 */
	public boolean isTibrvBridgeEnabled() {                
        return tibrv_bridge;
    }
    
    /**
	 * returns the tibrv service string
	 * @return the tibrv service string
	 */
	public String getTibrvService() {                
        return tibrv_service;
    }
    
    /**
	 * returns the tibrv network string
	 * @return the tibrv network string
	 */
	public String getTibrvNetwork() {                
        return tibrv_network;
    }
	
    /**
     * returns the tibrv daemon string
     * @return the tibrv daemon string
     */
    public String getTibrvDaemon() {                
        return tibrv_daemon;
    }
    
    /**
	 * returns whether the tibrvcm (certified messaging) is enabled
	 * @return whether the tibrvcm (certified messaging) is enabled
	 */
	public boolean isTibrvcmEnabled() {                
        return tibrvcm_enable;
    }
    
    /**
	 * returns the name of the tibrvcm 
	 * @return the name of the tibrvcm 
	 */
	public String getTibrvcmName() {                
        return tibrvcm_name;
    }
    
    /**
	 * returns the name of the tibrvcm ledger file
	 * @return the name of the tibrvcm ledger file
	 */
	public String getTibrvcmLedger() {                
        return tibrvcm_ledger;
    }
    
    /**
	 * returns whether tibrv ledger (cm) is synchronized
	 * @return whether tibrv ledger (cm) is synchronized
	 */
	public boolean getTibrvcmSyncLedger() {                
        return tibrvcm_sync_ledger;
    }
    
    /**
	 * returns whether tibrv should request old messages (cm)
	 * @return whether tibrv should request old messages (cm)
	 */
	public boolean getTibrvcmRequestOld() {                
        return tibrvcm_request_old;
    }
    
    /**
	 * returns tibrv default time to live value (cm)
	 * @return tibrv default time to live value (cm)
	 */
	public double getTibrvcmDefaultTTL() {                
        return tibrvcm_default_ttl;
    }
    
    /**
	 * get the authorization boolean
	 * @return true if authorization is enabled
	 */
	public boolean isAuthorizationEnabled() {                
        return authorization;
    }
    
    /**
	 * get the routing boolean
	 * @return true if routing is enabled
	 */
	public boolean isRoutingEnabled() {                
        return routing;
    }
    
    /**
	 * returns true if flow control is enabled
	 * @return true if flow control is enabled
	 */
	public boolean isFlowControlEnabled() {                
        return flow_control;
    }
	
    /**
	 * gets the store string
	 * @return the store string
	 */
	public String getStoreDirectory() {                
        return store;
    }
    
    /**
	 * gets the store minimum threshhold in bytes
	 * @return the store minimum threshhold in bytes
	 */
	public long getStoreMinimum() {                
        return store_minimum;
    } 
    
    /**
	 * gets the store synchronous storage minimum threshhold in bytes
	 * @return the store synchronous storage minimum threshhold in bytes
	 */
	public long getStoreSyncMinimum() {                
        return store_minimum_sync;
    } 
    
    /**
	 * gets the store asynchronous storage minimum in bytes 
	 * @return the store asynchronous storage minimum in bytes
	 */
	public long getStoreAsyncMinimum() {                
        return store_minimum_async;
    }
    
    /**
	 * gets whether truncate is enabled
	 * @return whether truncate is enabled
	 */
	public boolean isStoreTruncateEnabled() {                
        return store_truncate;
    }
    
    /**
     * Get whether CRC is enabled for the file storage.
     * @return whether CRC is enabled for the file storage
     */
    public boolean isStoreCRCEnabled() {                
        return store_crc;
    }
    
    /**
	 * returns the maximum allowance of connections to the server
	 * 
	 * @return the maximum allowance of connections to the server
	 */
	public int getMaxConnections() {                
        return max_connections;
    }
    
    /**
	 * sets the authorization setting
	 * @param val whether authorization is enabled
	 */
	public void setAuthorizationEnabled(boolean val) {                
        if (authorization == val) return;   //no change        
        authorization = val;
        authorizationChanged = true;
    }
    
    /**
	 * Returns the {@link TraceInfo TraceInfo} log trace info setting.
	 * @return the log trace info setting
	 */
	public TraceInfo getLogTraceInfo() {                
        return logTraceInfo;
    }
    
    /**
	 * set the {@link TraceInfo TraceInfo} log trace info setting.
	 */
	public void setLogTraceInfo(TraceInfo val) {
		// Replaces the reference. pack compares the new object against the baseline from the
		// constructor, and null stops the log trace block from being sent.
		logTraceInfo = val;
    }
    
	/**
	 * Returns the {@link TraceInfo TraceInfo} console trace info setting.
	 * @return the console trace info setting
	 */
	public TraceInfo getConsoleTraceInfo() {                
        return conTraceInfo;
    }
    
    /**
	 * set the {@link TraceInfo TraceInfo} console trace info setting.
	 */
	public void setConsoleTraceInfo(TraceInfo val) {
		// Replaces the reference. pack compares the new object against the console baseline from
		// the constructor, and null stops the console trace block from being sent.
		conTraceInfo = val;
    }

    /**
     * Gets client trace status.
     * Returns {@code true} if client tracing is enabled, {@code false}
     * otherwise.
     * @return {@code true} if client tracing is enabled, {@code false}
     *              otherwise
     */
    public boolean isClientTraceEnabled() {
        // Any target other than CLIENT_TRACE_TARGET_NONE counts as enabled, including a value read
        // from the server that matches neither stdout nor stderr.
        if (clitrc_target == CLIENT_TRACE_TARGET_NONE)
            return false;
        return true;
    }

    /**
     * Gets client tracing target.
     * One of
     * {@link #CLIENT_TRACE_TARGET_NONE CLIENT_TRACE_TARGET_NONE},
     * {@link #CLIENT_TRACE_TARGET_STDOUT CLIENT_TRACE_TARGET_STDOUT},
     * {@link #CLIENT_TRACE_TARGET_STDERR CLIENT_TRACE_TARGET_STDERR}.
     * @return client trace target type
     */
    public short getClientTraceTarget() {
        return clitrc_target;
    }

    /**
     * Gets client trace filter type.
     * One of
     * {@link #CLIENT_TRACE_FILTER_NONE CLIENT_TRACE_FILTER_NONE},
     * {@link #CLIENT_TRACE_FILTER_USER CLIENT_TRACE_FILTER_USER},
     * {@link #CLIENT_TRACE_FILTER_CLIENTID CLIENT_TRACE_FILTER_CLIENTID},
     * {@link #CLIENT_TRACE_FILTER_CONNID CLIENT_TRACE_FILTER_CONNID}.
     * @return client trace filter type
     */
    public short getClientTraceFilterType() {
        // Reflects the last value read or set. The constructor leaves it at none both for an
        // absent filter and for a zero connection id.
        return clitrc_filterType;
    }

    /**
     * Gets client trace filter value.
     * If filter type is {@code CLIENT_TRACE_FILTER_USER} returned
     * object will be of type {@link java.lang.String String}.
     * If filter type is {@code CLIENT_TRACE_FILTER_CLIENTID} returned
     * object will be of type {@link java.lang.String String}.
     * If filter type is {@code CLIENT_TRACE_FILTER_CONNID} returned
     * object will be of type {@link java.lang.Long Long}.
     * If filter type is {@code CLIENT_TRACE_FILTER_NONE} returned
     * object will be {@code null}.
     * @return client trace filter value
     */
    public Object getClientTraceFilterValue() {
        return clitrc_filterValue;
    }

    /**
     * Disables client tracing in this server.
     */
    public void disableClientTracing() {
        // Marks a change without comparing against the current state, so pack sends a disable
        // block even if tracing was already off.
        clitrc_changed = true;
        clitrc_target = CLIENT_TRACE_TARGET_NONE;
        clitrc_filterType = CLIENT_TRACE_FILTER_NONE;
        clitrc_filterValue = null;
    }
    
    /**
     * Enables client tracing in this server, with defaults target/filter.
     */
    public void enableClientTracing() {
        // Always marks a change. The defaults are the stderr target and no filter.
        clitrc_changed = true;
        clitrc_target = CLIENT_TRACE_TARGET_STDERR;
        clitrc_filterType = CLIENT_TRACE_FILTER_NONE;
        clitrc_filterValue = null;
    }
    
    /**
     * Enables client tracing in this server.
     * Filter value type must match filter type constant.
     */
    public void enableClientTracing(short target, short filterType, Object filterValue)
        throws IllegalArgumentException {
        // CLIENT_TRACE_TARGET_NONE is rejected here; disableClientTracing is the way to turn
        // tracing off.
        if ((target != CLIENT_TRACE_TARGET_STDOUT) && (target != CLIENT_TRACE_TARGET_STDERR)) {
            throw new IllegalArgumentException("Invalid target");
        }
        // Checks run in order: the target, the filter type range 0 to 3, a non-null value for any
        // real filter, then the value type. With CLIENT_TRACE_FILTER_NONE the value is not checked
        // and is stored as given, though pack ignores it.
        if ((filterType < CLIENT_TRACE_FILTER_NONE) || (filterType > CLIENT_TRACE_FILTER_CONNID)) {
            throw new IllegalArgumentException("Invalid filter type");
        }
        if ((filterType > CLIENT_TRACE_FILTER_NONE) && (filterValue == null)) {
            throw new IllegalArgumentException("Invalid filter value");
        }
        if ((filterType == CLIENT_TRACE_FILTER_USER) && !(filterValue instanceof String)) {
            throw new IllegalArgumentException("User value must be of type String");
        }
        if ((filterType == CLIENT_TRACE_FILTER_CLIENTID) && !(filterValue instanceof String)) {
            throw new IllegalArgumentException("Client id value must be of type String");
        }
        if ((filterType == CLIENT_TRACE_FILTER_CONNID) && !(filterValue instanceof Long)) {
            throw new IllegalArgumentException("Connection id value must be of type Long");
        }
        // Sets the change flag even when the new settings equal the current ones, unlike the
        // scalar setters.
        clitrc_changed = true;
        clitrc_target = target;
        clitrc_filterType = filterType;
        clitrc_filterValue = filterValue;
    }

    /**
	 * gets the number of queues
	 * @return the number of queues
	 */
	public int getQueueCount() {                
        return queueCount;
    }
    
    /**
	 * gets the number of topics
	 * @return the number of topics
	 */
	public int getTopicCount() {                
        return topicCount;
    }
    
    /**
	 * gets the number of durable subscribers
	 * @return the number of durable subscribers
	 */
	public int getDurableCount() {                
        return durableCount;
    }
    
    /**
	 * gets the number of connections
	 * @return the number of connections
	 */
	public int getConnectionCount() {                
        return connectionCount;
    }
    
    /**
	 * Returns the total message count for all queues and durable
	 * subscribers.
	 * @return  total message count for all queues and durable subscribers
	 */
	public long getPendingMessageCount() {                
        return pendingMsgCount;
    }
    
    /**
	 * Returns the total message size (in bytes) for all queues and durable
	 * subscribers.
	 * @return total message size (in bytes) for all queues and durable subscribers
	 */
	public long getPendingMessageSize() {                
        return pendingMsgSize;
    }
    
    /**
	 * Returns the inbound message count since the server restart.
	 * @return  inbound message count since the server restart
	 */
	public long getInboundMessageCount() {                
        return inMsgCount;
    }
   
    /**
	 * Returns the outbound message count since the server restart.
	 * @return  outbound message count since the server restart
	 */
	public long getOutboundMessageCount() {                
        return outMsgCount;
    }
    
    /**
	 * Returns the inbound message rate (msg/sec).
	 * @return  inbound message rate (msg/sec)
	 */
	public long getInboundMessageRate() {                
        return inMsgRate;
    }
   
    /**
	 * Returns the outbound message rate (msg/sec).
	 * @return  outbound message rate (msg/sec)
	 */
	public long getOutboundMessageRate() {                
        return outMsgRate;
    }
    
    /**
	 * Returns the inbound message rate (Bytes/sec).
	 * @return  inbound message rate (Bytes/sec)
	 */
	public long getInboundBytesRate() {                
        return inBytesRate;
    }
   
    /**
	 * Returns the outbound message rate (Bytes/sec).
	 * @return  outbound message rate (Bytes/sec)
	 */
	public long getOutboundBytesRate() {                
        return outBytesRate;
    }
    
    /**
	 * Returns the total storage for log files.
	 * @return  total storage for log files
	 */
	public long getLogFileSize() {                
        return logSize;
    }
   
    /**
	 * Returns the total storage for sync-storage.db file.
	 * @return  total storage for sync-storage.db file
	 */
	public long getSyncDBSize() {                
        return syncDBSize;
    }
   
    /**
	 * Returns the total storage for async-storage.db file.
	 * @return  total storage for async-storage.db file
	 */
	public long getAsyncDBSize() {                
        return asyncDBSize;
    }
   
    /**
	 * Returns the total memory used to store messages, in Bytes.
	 * (does not include overhead caused by allocated pools).
	 * @return  total memory used to store messages, in Bytes
	 */
	public long getMsgMem() {                
        return msgMem;
    }
    
    /**
	 * Returns the total allocated memory to store messages, in Bytes.
	 * (includes overhead caused by allocated pools).
	 * @return  total allocated memory to store messages, in Bytes
	 */
	public long getMsgMemPooled() {                
        return msgMemPooled;
    }
    
    /**
	 * Returns the disk read rate (in Bytes per second).
	 * @return  disk read rate (in Bytes per second)
	 */
	public long getDiskReadRate() {                
        return diskReadRate;
    }
    
    
    /**
	 * Returns the disk write rate (in Bytes per second).
	 * @return  disk write rate (in Bytes per second)
	 */
	public long getDiskWriteRate() {                
        return diskWriteRate;
    }
    
    /**
	 * Returns the SSLParams object containing the ssl settings.
	 * @return SSLParams object
	 */
	public SSLParams getSSLParams() {                
        return sslParams;
    }
    
    /**
	 * Returns the SSL Diffie Hellman key size in bits.
	 * @return SSL Diffie Hellman key size in bits 
	 */
	public int getSSLDHSize() {                
        return ssl_dh_size;
    }
    
    /**
	 * Returns whether SSL should require client certificates.
	 * @return whether SSL should require client certificates 
	 */
	public boolean isSSLRequireClientCert() {                
        return ssl_require_client_cert;
    }
    
    /**
	 * Returns whether SSL should use client certificates as user names.
	 * @return whether SSL should use client certificates as user names 
	 */
	public boolean isSSLUserCertUsername() {                
        return ssl_use_cert_username;
    }
    
    /**
	 * Returns SSL distinguished name (DN) identifier for client certificates.
	 * @return distinguished name identifier for client certificates 
	 */
	public String getSSLCertUserSpecname() {                
        return ssl_cert_user_specname;
    }
    
    /**
	 * Returns the SSLParams object containing the fault tolerant ssl settings.
	 * @return SSLParams object
	 */
	public SSLParams getFaultTolerantSSLParams() {                
        return ftSSLParams;
    }

	/**
	 * Returns whether correlation IDs are tracked.
	 * @return whether correlation IDs are tracked
	 */
	public boolean isTrackCorrelationIds() {
        return trackCorIds;
    }
    
	/**
	 * Sets whether correlation IDs are tracked.
	 * @param val whether correlation IDs are tracked
	 */
	public void setTrackCorrelationIds(boolean val) {
        if (trackCorIds == val) return;   //no change        
        trackCorIds = val;
        trackCorIdsChanged = true;
    }
    
	/**
	 * Returns whether message IDs are tracked.
	 * @return whether message IDs are tracked
	 */
	public boolean isTrackMsgIds() {
        return trackMsgIds;
    }

    /**
	 * Sets whether tracking message IDs is enabled.
	 * @param val whether message IDs are tracked
	 */
	public void setTrackMsgIds(boolean val) {
        if (trackMsgIds == val) return;   //no change        
        trackMsgIds = val;
        trackMsgIdsChanged = true;
    }

	/**
	 * sets the validation/authorization password
	 * @param val the password to set
	 */
	public void setPassword(String val) {
        // The two checks form a null-safe equality test. The flag is set only when the new value
        // differs from the stored one, including a switch between null and non-null.
        if ((password == null) && (val == null)) return;
        if ((password != null) && (val != null) && password.equals(val)) return;
        password = val;
        passwordChanged = true;
    }


	/**
	 * sets the SSL password
	 * @param val the password to set
	 */
	public void setSSLPassword(String val) {
        if ((sslPassword == null) && (val == null)) return;
        if ((sslPassword != null) && (val != null) && sslPassword.equals(val)) return;
        sslPassword = val;
        sslPasswordChanged = true;
    }

	/**
	 * sets the SSL password used for a Fault Tolerant server
	 * @param val the password to set
	 */
	public void setFTSSLPassword(String val) {
        if ((ftSSLPassword == null) && (val == null)) return;
        if ((ftSSLPassword != null) && (val != null) && ftSSLPassword.equals(val)) return;
        ftSSLPassword = val;
        ftSSLPasswordChanged = true;
    }

	/**
     * get the maximum amount of memory allocated to store messages in bytes
	 * @return the maximum amount of memory allocated to store messages
	 */
	public long getMaxMsgMemory() {                
        return maxMsgMemory;
    }
    
	/**
     * sets the maximum amount of memory allocated to store messages in bytes
	 * @param val the maximum message memory in bytes
	 */
	public void setMaxMsgMemory(long val)
        throws IllegalArgumentException {
        // Only values from 1 to 65535 are rejected. Zero, negative values and anything from 65536
        // up pass this check.
        if ((val > 0) && (val < 65536)) {
            throw new IllegalArgumentException("Invalid value or below minimum of 64KB");
        }
        if (maxMsgMemory == val) return;   //no change        
        maxMsgMemory = val;
        maxMsgMemoryChanged = true;
    }
    
    /**
     * Returns whether messages may be swapped to disk for offloading at
     * low memory conditions, even for persistent messages.
	 * @return whether messages may be swapped to disk
     */
    public boolean isMessageSwappingEnabled() {
        return msgswap;
    }

    /**
     * Sets whether messages may be swapped to disk for offloading at
     * low memory conditions, even for persistent messages.
    * @param val whether messages may be swapped to disk
     */
    public void setMessageSwappingEnabled(boolean val) {
        if (msgswap == val) return;   //no change        
        msgswap = val;
        msgswapChanged = true;
    }
    
    /**
     * Returns whether file store will call fsync after every write.
     * @return  whether file store will call fsync after every write
     */
    public boolean isFSyncEnabled() {
        return use_fsync;
    }
    
    /**
     * Writes only the items whose change flag is set. Several wire keys differ from the keys the
     * constructor reads: "mm" rather than "maxmsgmem", "stat" rather than "statistics", "rate"
     * rather than "statrate", "detail" rather than "detstat". The two sets of names must stay
     * separate. Flags are not cleared here; resetChanges does that.
     */
    protected void pack(MapMessage msg) throws JMSException {
        if (passwordChanged == true) {
            // A password changed to null sets the flag but adds no field, so only non-null
            // passwords reach the message. The same holds for the two SSL passwords below.
            if (password != null) 
                msg.setBytes("pswd", Tibjmsx.manglePassword(password));
        }
        if (sslPasswordChanged == true) {
            if (sslPassword != null) 
                msg.setBytes("sslpswd", Tibjmsx.manglePassword(sslPassword));
        }
        if (ftSSLPasswordChanged == true) {
            if (ftSSLPassword != null) 
                msg.setBytes("ftsslpswd", Tibjmsx.manglePassword(ftSSLPassword));
        }
        if (maxMsgMemoryChanged == true) {
            msg.setLong("mm", maxMsgMemory);
        }
        if (msgswapChanged == true) {
            msg.setBoolean("msgswap", msgswap);
        }
        if (trackMsgIdsChanged == true) {
            msg.setBoolean("trackmsgids", trackMsgIds);
        }
        if (trackCorIdsChanged == true) {
            msg.setBoolean("trackcorids", trackCorIds);
        }
        if (authorizationChanged == true) {
            msg.setBoolean("authorization", authorization);
        }
        if (statisticsChanged == true) {
            msg.setBoolean("stat", statistics);
        }
        if (server_rate_intervalChanged == true) {
            msg.setInt("srvrate", server_rate_interval);
        }
        if (rate_intervalChanged == true) {
            msg.setInt("rate", rate_interval);
        }
        if (cleanup_intervalChanged == true) {
            msg.setInt("cleanup", cleanup_interval);
        }
        if (detailedStatChanged == true) {
            msg.setInt("detail", detailedStat);
        }
        if (max_stat_memoryChanged == true) {
            msg.setLong("statmax", max_stat_memory);
        }
        
        //always set this property when updating trace information
        msg.setBooleanProperty("JMS_TIBCO_MSG_EXT", true);
        // Trace blocks have no change flags. A block is sent when its TraceInfo differs from the
        // baseline taken in the constructor, or when there is no baseline. A trace object set to
        // null leaves its block out entirely.
        if (logTraceInfo != null) {
           if ((_src_log == null) || !_src_log.equals(logTraceInfo)) {
              MapMessage logTrace = messenger.getMapMessage();
              logTraceInfo.pack(logTrace);
              msg.setObject("logtrace", logTrace);
           }
        }
        if (conTraceInfo != null) {
           if ((_src_con == null) || !_src_con.equals(conTraceInfo)) {
              MapMessage conTrace = messenger.getMapMessage();
              conTraceInfo.pack(conTrace);
              msg.setObject("contrace", conTrace);
           }
        }
        // Client trace is sent only when the server reported the clitrc key and a client trace
        // method has run since the last resetChanges. The nested map uses short keys: e for on or
        // off, t for the target, and u, c or o for the user, client id or connection id filter.
        if (clitrc_supported && clitrc_changed) {
            MapMessage clitrc = messenger.getMapMessage();
            if (clitrc_target == CLIENT_TRACE_TARGET_NONE) {
                clitrc.setBoolean("e", false);
            }
            else {
                clitrc.setBoolean("e", true);
                if (clitrc_target == CLIENT_TRACE_TARGET_STDOUT) {
                    clitrc.setString("t", "stdout");
                }
                else if (clitrc_target == CLIENT_TRACE_TARGET_STDERR) {
                    clitrc.setString("t", "stderr");
                }
                // The casts rely on the value type matching the filter type, which the argument
                // form of enableClientTracing enforces. With CLIENT_TRACE_FILTER_NONE no filter
                // key is written, whatever value is stored.
                if (clitrc_filterType == CLIENT_TRACE_FILTER_USER) {
                    clitrc.setString("u", (String) clitrc_filterValue);
                }
                else if (clitrc_filterType == CLIENT_TRACE_FILTER_CLIENTID) {
                    clitrc.setString("c", (String) clitrc_filterValue);
                }
                else if (clitrc_filterType == CLIENT_TRACE_FILTER_CONNID) {
                    clitrc.setLong("o", ((Long) clitrc_filterValue).longValue());
                }
            }
            msg.setObject("clitrace", clitrc);
        }
    }
    
    public String toString() {
    	String s = "ServerInfo {";

        s += "serverName=" + getServerName() + "; ";

        s += "backupName=" + getBackupName() + "; ";

        s += "state=";
        int state = getState();
        // This local variable shadows the field but holds the same value through getState. A value
        // outside 0 to 5 leaves nothing after "state=".
        switch (state) {
            case ServerInfo.SERVER_STARTUP:
                s += "startup";
                break;
            case ServerInfo.SERVER_RESTORING:
                s += "restoring";
                break;
            case ServerInfo.SERVER_STANDBY:
                s += "standby";
                break;
            case ServerInfo.SERVER_FT_STANDBY:
                s += "ft_standby";
                break;
            case ServerInfo.SERVER_ACTIVE:
                s += "active";
                break;
            case ServerInfo.SERVER_SHUTDOWN:
                s += "shutdown";
                break;
        }
    	s += "; ";

        s += "versionInfo=" + getVersionInfo();
        if (isEvaluation()) {
            s += "(evaluation_copy)";
        }
        s += "; ";

        s += "URL=" + getURL() + "; ";

        s += "ftURL=" + getFaultTolerantURL() + "; ";

        s += "startTime=" + getStartTime() + "; ";

        s += "upTime=" + getUpTime() + "; ";

        s += "config=" + getConfigFile() + "; ";

        s += "users=" + getUsersFile() + "; ";

        s += "groups=" + getGroupsFile() + "; ";

        s += "topics=" + getTopicsFile() + "; ";

        s += "queues=" + getQueuesFile() + "; ";

        s += "acls=" + getACLsFile() + "; ";

        s += "factories=" + getFactoriesFile() + "; ";

        s += "routes=" + getRoutesFile() + "; ";

        s += "bridges=" + getBridgesFile() + "; ";

        s += "transports=" + getTransportsFile() + "; ";

        s += "tibrvcm=" + getTibrvcmFile() + "; ";

        s += "store=" + getStoreDirectory() + "; ";

        s += "store_minimum=" + getStoreMinimum() + "; ";

        // The sync and async minimums appear only when non-zero; the general store minimum is
        // always printed.
        if (getStoreSyncMinimum() != 0) {
            s += "store_minimum_sync=" + getStoreSyncMinimum() + "; ";
        }

        if (getStoreAsyncMinimum() != 0) {
            s += "store_minimum_async=" + getStoreAsyncMinimum() + "; ";
        }

        s += "store_truncate=" + isStoreTruncateEnabled() + "; ";

        s += "store_crc=" + isStoreCRCEnabled() + "; ";

        s += "max_connections=" + getMaxConnections() + "; ";

        s += "maxMsgMemory=" + getMaxMsgMemory() + "; ";

        s += "msg_swapping=" + isMessageSwappingEnabled() + "; ";

        s += "use_fsync=" + isFSyncEnabled() + "; ";

        // The listen_ports entry is left out entirely when no ports were received.
        if (listenPorts.size() > 0) {
            s += "listen_ports={"; 
            for (int i=0; i<listenPorts.size(); i++) {
                if (i != 0) s += ",";
                s += listenPorts.elementAt(i);
            }
            s += "}; ";
        }

        s += "authorization=" + isAuthorizationEnabled() + "; ";

        s += "routing=" + isRoutingEnabled() + "; ";

        s += "flow_control=" + isFlowControlEnabled() + "; ";

        s += "track_message_ids=" + isTrackMsgIds() + "; ";

        s += "track_correlation_ids=" + isTrackCorrelationIds() + "; ";
    
        s += "logfile=" + getLogFileName() + "; ";
                
        s += "logfileMaxSize=" + getLogFileMaxSize() + "; ";
                
        s += "ft_active=" + getFaultTolerantURL() + "; ";
        
        s += "ft_heartbeat=" + getFaultTolerantHeartbeat() + "; ";
        
        s += "ft_activation=" + getFaultTolerantActivation() + "; ";
        
        s += "ft_reconnect_timeout=" + getFaultTolerantReconnectTimeout() + "; ";
        
        s += "ft_failover_reread=" + getFaultTolerantFailoverReread() + "; ";
                
        s += "tibrv_transports=" + isTibrvTransportsEnabled() + "; ";
                
        s += "tibss_transports=" + isTibssTransportsEnabled() + "; ";
                
        s += "tibrv_bridge=" + isTibrvBridgeEnabled() + "; ";
                
        s += "logTaceInfo=" + getLogTraceInfo() + "; ";
                
        s += "consoleTaceInfo=" + getConsoleTraceInfo() + "; ";

        s += "client_trace=" + isClientTraceEnabled();
        if (isClientTraceEnabled()) {
            String ct_target;
            // Any enabled target other than stdout is printed as stderr.
            if (getClientTraceTarget() == CLIENT_TRACE_TARGET_STDOUT)
                ct_target = "stdout";
            else
                ct_target = "stderr";
            s += " target=" + ct_target;
            // Filter type none, or any type outside the three cases below, adds nothing after the
            // target.
            switch (getClientTraceFilterType()) {
            default:
                break;
            case CLIENT_TRACE_FILTER_USER:
                s += " user=" + getClientTraceFilterValue();
                break;
            case CLIENT_TRACE_FILTER_CLIENTID:
                s += " clientid=" + getClientTraceFilterValue();
                break;
            case CLIENT_TRACE_FILTER_CONNID:
                s += " connid=" + getClientTraceFilterValue();
                break;
            }
        }
        s += "; ";

        s += "queueCount=" + getQueueCount() + "; ";

        s += "topicCount=" + getTopicCount() + "; ";

        s += "durableCount=" + getDurableCount() + "; ";

        s += "connectionCount=" + getConnectionCount() + "; ";

        s += "pendingMsgCount=" + getPendingMessageCount() + "; ";

        s += "pendingMsgSize=" + getPendingMessageSize() + "; ";

        s += "logFileSize=" + getLogFileSize() + "; ";

        s += "inMsgCount=" + getInboundMessageCount() + "; ";

        s += "outMsgCount=" + getOutboundMessageCount() + "; ";

        s += "inMsgRate=" + getInboundMessageRate() + "; ";

        s += "outMsgRate=" + getOutboundMessageRate() + "; ";

        s += "inBytesRate=" + getInboundBytesRate() + "; ";

        s += "outBytesRate=" + getOutboundBytesRate() + "; ";

        s += "syncDBSize=" + getSyncDBSize() + "; ";

        s += "asyncDBSize=" + getAsyncDBSize() + "; ";

        s += "diskReadRate=" + getDiskReadRate() + "; ";

        s += "diskWriteRate=" + getDiskWriteRate() + "; ";

        s += "msgMem=" + getMsgMem() + "; ";

        s += "msgMemPooled=" + getMsgMemPooled() + "; ";

        s += " }";

        return s;
    }
}
