package com.ibm.collaboration.realtime.netstatus;

import com.ibm.collaboration.realtime.netstatus.strings.LogMessages;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;

import java.util.logging.Level;
import java.util.logging.Logger;

public class NetStatusUtil {
	
	private static final Logger logger = Logger.getLogger(NetStatusUtil.class.getPackage().getName());
	
	/**
	 * Returns an instance of the INetStatusMgr implementation as defined by the Service Hub.
	 * 
	 * @return An implementation of the INetStatusMgr interface.
	 */
	public static INetStatusMgr getNetStatusMgr()
	{
		// Stays null if the hub lookup throws, so callers must handle a null manager.
		INetStatusMgr netStatusMgrImpl = null;
		try {
			netStatusMgrImpl = (INetStatusMgr) ServiceHub.getService(INetStatusMgr.SVC_TYPE);
		} catch (Exception e){ 
			// The failure is logged only at INFO and is not rethrown.
			if ( logger.isLoggable(Level.INFO))
				logger.log(Level.INFO, LogMessages.NetStatusUtil_0 + INetStatusMgr.SVC_TYPE, e); 
		}
		return netStatusMgrImpl; 
	}
}
