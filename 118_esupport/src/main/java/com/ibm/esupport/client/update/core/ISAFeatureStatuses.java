/*
 * Wraps one or more ISAFeatureStatus results so callers can carry them together and ask whether a
 * restart is needed.
 */
package com.ibm.esupport.client.update.core;

import java.util.ArrayList;

import org.eclipse.core.runtime.IStatus;

public class ISAFeatureStatuses {

	ArrayList<ISAFeatureStatus> statuses = new ArrayList<ISAFeatureStatus>();
	
	
	public ISAFeatureStatuses(ISAFeatureStatus[] status) {
		for (int i=0;i<status.length;i++)
			statuses.add(status[i]);
	}
	
	public ISAFeatureStatuses(ISAFeatureStatus status) {
		statuses.add(status);
	}
	
	public ISAFeatureStatus[] getStatuses(){
		return statuses.toArray(new ISAFeatureStatus[statuses.size()]);
	}
	
	/**
	 * Returns true as soon as any wrapped status has OK severity; it returns false for an empty
	 * list or when all are non-OK.
	 */
	public boolean restartNeeded(){
		for (int i = 0;i<statuses.size();i++) {
			if (statuses.get(i).getSeverity() == IStatus.OK)
				return true;
		}
		return false;
	}
}
