package com.ibm.collaboration.realtime.service.activitymonitor;

/**
 * Main service class for consumption by other plugins.
 */
public class ActivityMonitorService implements IActivityMonitorService{
	
	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.service.activitymonitor.IActivityMonitorService#addListener
	 */
	public void addListener(IActivityMonitorServiceListener listener){
		// Every instance delegates to the one singleton, so all callers share a single listener
		// list.
		ServiceImpl.getInstance().addListener(listener);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.service.activitymonitor.IActivityMonitorService#removeListener
	 */
	public void removeListener(IActivityMonitorServiceListener listener){
		ServiceImpl.getInstance().removeListener(listener);
	}

}
