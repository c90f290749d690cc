package com.ibm.collaboration.realtime.location.nls;

import java.io.File;
import java.net.InetAddress;
import java.net.UnknownHostException;

/**
 * misc property definitions
 */
public class NLSProperties {
	/**
	 * NLS version information
	 */
	public static String VERSION = "unknown";
	/**
	 * Both values stay "unknown" until NLSService's static initializer sets them.
	 */
	public static String VERSION_DATE = "unknown";
	
    /**
     * NLS datasource and schema
     */
	static String DATASOURCE_NAME = "java:comp/env/jdbc/nlsdatasource5";
	static String NLS_SCHEMA = "NLS4";
	static int debugLevel = 0;

	/**
     * for WMM configuration
     */
    final static String CONFIG_DATASOURCE_NAME = "java:comp/env/jdbc/wmmcfg";
    final static String CONFIG_SCHEMA = "WMM";

    /**
     * Assigned once in the static block below, so loading this class also runs
     * DBaccess.getConfigServerName.
     */
    final static String WHERE_WAS_SERVER_ADDR;
    
    public final static String WHERE_WAS_SERVER_PORT = "9080";
    
    public final static String WHERE_WAS_SERVER_HEARTBEAT_PORT = "1510";
    
    public final static String WHERE_WAS_HEARTBEAT_INTERVAL = "120000";
    
    public static final String GET_PARTNER_LOGOFF_TIME_FROM_SERVER = "false";

	static {
		
		// for where was server addr, defer to possible configuration setting;
		//  if that's not there use the network address of the local host
		String strTmp = DBaccess.getConfigServerName("bcs-plugin-hostname");
		if (strTmp == null)
		{
			try { strTmp = InetAddress.getLocalHost().getHostAddress(); }
			catch (UnknownHostException e)
			{
				// This text is what getWasAtInfo hands to clients as the address when the local
				// host cannot be resolved.
				strTmp = "unknown.could.not.resolve.local.server.addr";
			}
		}
		WHERE_WAS_SERVER_ADDR = strTmp ;
	}

	/**
     * max size of voted locations for any single user
     */
    public static int MAX_VOTELIST_SIZE = 5;

    /**
     * NLS server local directories
     */
    private final static String NLS_DIR = File.separator + "NLS";
    /**
     * Built with File.separator, for example "/NLS/data" on Unix and "\NLS\data" on Windows.
     */
    final static String NLS_DATA_DIR = NLS_DIR + File.separator + "data";
    final static String NLS_LOG_DIR = NLS_DIR + File.separator + "logs";

    /**
     * time to do nightly maintenance housekeeping (3:00 am)
     */
    public final static int MAINTENANCE_TIME_HOUR = 3;
    /**
     * NLSService schedules maintenance with its own literals for 3:00, not with these fields.
     */
    public final static int MAINTENANCE_TIME_MINUTE = 0;
}
