package com.ibm.collaboration.realtime.service.activitymonitor;

/**
 * Callbacks run on the monitor's background job and fire only when a value changes.
 */
public interface IActivityMonitorServiceListener {
	
    /**
     * Track the lock state of the workstation.
     * @param isLocked whether the workstation is locked
     */
    public void trackLockState(boolean isLocked);
   
    /**
     * Track the idle state of the local user.
     * @param idleInMinutes the user's idle time in minutes
     */
    public void trackIdle(int idleInMinutes);

}
