/*
 * Stands in for a contributed community listener: all four handler methods funnel into one routine
 * that forwards the event to the delegate at once when it is loaded, or, when shouldLoad accepts
 * the event, either right away or on a background job after the load rule's delay.
 */
package com.ibm.collaboration.realtime.community.internal;

import com.ibm.collaboration.realtime.im.community.CommunityEvent;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityListener;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.servicehub.internal.LoadRule;
import com.ibm.collaboration.realtime.servicehub.internal.ServiceListenerProxy;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Proxy for a contributed community listener that forwards community events
 * to the listener delegate once it is loaded.
 * 
 */
public class CommunityListenerProxy extends ServiceListenerProxy implements
		CommunityListener {

	CommunityListenerProxy(CommunityListenerDesc desc) {
		super(desc);
	}

	/**
	 * Get the listener delegate associated with the CommunityListenerDesc.
	 * 
	 * @param event
	 * @return
	 */
	private CommunityListener getDelegate(CommunityEvent event) {
		return (CommunityListener) super.getDelegate(event);
	}

	public void handleCommunityLoginEvent(final CommunityLoginEvent event) {
		handleCommunityEvent(event);
	}

	public void handleCommunityLifecycleEvent(CommunityLifecycleEvent event) {
		handleCommunityEvent(event);
	}

	public void handleCommunityServiceEvent(CommunityServiceEvent event) {
		handleCommunityEvent(event);
	}

	public void handleCommunityStatusEvent(CommunityStatusEvent event) {
		handleCommunityEvent(event);
	}
	
	/**
	 * Events that arrive before the delegate is loaded and that shouldLoad rejects are dropped.
	 * Example: with a load rule delay of 500, the event is delivered on a new job about 500 ms
	 * later on another thread; a null rule or a delay of zero delivers it on the caller's thread.
	 */
	private void handleCommunityEvent(final CommunityEvent event) {
		if (isDelegateLoaded()) { 
			delegateCommunityEvent(event);
		} else if (shouldLoad(event)) {
			LoadRule loadRule = getLoadRule(event);
			if (loadRule != null && loadRule.getDelay() > 0)  {
				Job loadJob = new Job("CommunityListenerProxyLoginEventJob") {
					protected IStatus run(
							IProgressMonitor monitor) {
						delegateCommunityEvent(event);
						return Status.OK_STATUS;
					}										
				};
			loadJob.schedule(loadRule.getDelay());
			} else
				delegateCommunityEvent(event);
		}		
	}

	/**
	 * The delegate is fetched per event; a null delegate or an event of none of the four types is
	 * skipped without notice. Checks run in order, so an event implementing several types reaches
	 * only the first matching handler.
	 */
	private void delegateCommunityEvent(final CommunityEvent event) {
		CommunityListener delegate = getDelegate(event);
		if (delegate != null) {
			if (event instanceof CommunityLoginEvent)
				delegate.handleCommunityLoginEvent((CommunityLoginEvent) event);
			else if (event instanceof CommunityLifecycleEvent)
				delegate.handleCommunityLifecycleEvent((CommunityLifecycleEvent) event);
			else if (event instanceof CommunityServiceEvent)
				delegate.handleCommunityServiceEvent((CommunityServiceEvent) event);
			else if (event instanceof CommunityStatusEvent)
				delegate.handleCommunityStatusEvent((CommunityStatusEvent) event);
		}
	}




}
