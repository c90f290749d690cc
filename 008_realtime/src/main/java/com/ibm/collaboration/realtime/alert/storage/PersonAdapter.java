/*
 * Keeps stored alerts in step with the people service. When a people-service event of type 1
 * arrives, a short-priority job registers this adapter as a person listener. From then on, each
 * created person triggers loading of its alerts, and each saved person triggers a save of all
 * alerts when the storage manager reports that one is needed.
 */
package com.ibm.collaboration.realtime.alert.storage;

import com.ibm.collaboration.realtime.people.PeopleService;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonEvent;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.people.PersonListener;
import com.ibm.collaboration.realtime.servicehub.ServiceEvent;
import com.ibm.collaboration.realtime.servicehub.ServiceListener;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class PersonAdapter implements ServiceListener, PersonListener {

	/**
	 * Set by the constructor to the most recently built adapter.
	 */
	private static PersonAdapter adapter;

	public PersonAdapter() {
		super();
		adapter = this;
	}

	PersonAdapter getInstance() {
		return adapter;
	}

	public void handleServiceEvent(ServiceEvent event) {
		if (PeopleService.SERVICE_TYPE.equals(event.getServiceType())) {
			if (event.getType() == 1) {

				final AlertLoaderJob job = new AlertLoaderJob();
				job.setPriority(Job.SHORT);
				job.schedule();
			}
		}
	}

	class AlertLoaderJob extends Job {

		AlertLoaderJob() {
			super("AlertLoaderJob"); //$NON-NLS-1$
		}

		/*
		 * (non-Javadoc)
		 * 
		 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
		 */
		@Override
		protected IStatus run(IProgressMonitor monitor) {

			// PersonAdapter.this ties the registration to the adapter that scheduled the job.
			PeopleUtil.getPeopleService().registerPersonListener(PersonAdapter.this);

			return Status.OK_STATUS;
		}
	}

	public void handlePersonEvent(PersonEvent event) {
		if (PersonEvent.TYPE_CREATE == event.getType()) {
			PersonInternal person = (PersonInternal) event.getPerson();
			AlertStorageMgr.getInstance().loadAlerts(person);
		} else if (PersonEvent.TYPE_SAVE == event.getType()) {
			PersonInternal person = (PersonInternal) event.getPerson();
			// saveAlerts takes no person, so this check on the one saved person decides whether
			// all alerts are written.
			if (AlertStorageMgr.getInstance().needsSaving(person)) {
				AlertStorageMgr.getInstance().saveAlerts();
			}
		}
	}
}
