/*
 * Connects the application to the community service. Once a matching service event delivers the
 * CommunityService, the listener registers itself there one time. After that it schedules a system
 * Job on each logged-in event; the lifecycle, service and status callbacks do nothing.
 */
package com.ibm.rtc.meetings.application.workbench;

import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityService;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.servicehub.ServiceEvent;
import com.ibm.collaboration.realtime.servicehub.ServiceListener;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

public class CommunityListener implements ServiceListener, com.ibm.collaboration.realtime.im.community.CommunityListener {

	/**
	 * Set after the first registration and never cleared, so later service events are ignored and
	 * the listener is added at most once.
	 */
	private boolean added = false;
	
	public void handleServiceEvent(ServiceEvent event) {
		if (added == false)
		{
			// Only events of type 1 whose service type is CommunityService.SERVICE_TYPE lead to
			// registration. Any other event leaves added false, so a later matching event can
			// still register.
			if (event.getType() == 1)
			{
				if (CommunityService.SERVICE_TYPE.equals(event.getServiceType()))
				{
					CommunityService srv = (CommunityService)event.getService();
					srv.addCommunityListener(this);
					added = true;
				}
			}
		}
	}
	
	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {	
	}
	
	public void handleCommunityLoginEvent(CommunityLoginEvent event) {
		// Each logged-in event schedules a new job instance; other login event types do nothing.
		if (event.getType() == CommunityLoginEvent.TYPE_LOGGED_IN)
		{
			// System job that loads no extensions
			Job loadExtensions = new Job("loadExtensions")
			{
				protected IStatus run(IProgressMonitor monitor)
				{
					return Status.OK_STATUS;
				}
			};
			// A system job is kept out of the progress views shown to the user.
			loadExtensions.setSystem(true);
			loadExtensions.schedule();				
		}
	}

	public void handleCommunityServiceEvent(CommunityServiceEvent event) {
	}

	public void handleCommunityStatusEvent(CommunityStatusEvent event) {		
	}
}
