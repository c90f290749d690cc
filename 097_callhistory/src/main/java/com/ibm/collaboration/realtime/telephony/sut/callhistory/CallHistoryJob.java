package com.ibm.collaboration.realtime.telephony.sut.callhistory;

import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Background job loading the call history. getCallLogs returns null until run has completed
 * without being cancelled.
 */
public class CallHistoryJob extends Job {
	// The call logs are read into this list
	private List<CallLog> _callLogs;


	public CallHistoryJob() {
		super("LoadCallHistoryJob");
	}


	public List<CallLog> getCallLogs() {
		return _callLogs;
	}


	// Loads the call logs from XML and saves them back if the loader changed them
	protected IStatus run(IProgressMonitor monitor) {
		IStatus   status = Status.OK_STATUS;

		// A job cancelled before it starts leaves _callLogs unset.
		if (monitor.isCanceled()) {
			status = Status.CANCEL_STATUS;

		} else {
			CallHistoryXMLLoader xmlHandler = new CallHistoryXMLLoader();
			xmlHandler.parseList();
			_callLogs = xmlHandler.getCallLogs();

			// Writes back only when the loader reports changes, so an unchanged file is not
			// rewritten on every load.
			if (xmlHandler.isChangedData()) {
				CallHistoryStorage.getDefault().saveCallHistory(_callLogs);
			}
		}

		return status;
	}
}
