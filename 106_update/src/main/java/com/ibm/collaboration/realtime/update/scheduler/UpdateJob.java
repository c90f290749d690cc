package com.ibm.collaboration.realtime.update.scheduler;

/**
 * A job of the update chain run by {@link UpdateJobMgr}. When it is done the manager asks it
 * whether the next job of the chain may be scheduled.
 */
public interface UpdateJob {

	/**
	 * @return false when the chain must stand down, for example while a restart is pending
	 */
	public boolean canNextJobProceed();
}
