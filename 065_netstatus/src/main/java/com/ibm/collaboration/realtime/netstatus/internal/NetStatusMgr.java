/*
 * Polls network link state through Eclipse jobs and tells each listener once when a connection
 * appears or disappears. Each registration creates a ConnectionMonitor job that carries its
 * ListenerContext as a job property and does nothing when run. The real check happens in done(),
 * which this manager receives as the job's change listener. There it either notifies the listener
 * or schedules the same job again after the stored interval.
 */
package com.ibm.collaboration.realtime.netstatus.internal;

import com.ibm.collaboration.realtime.netstatus.INetStatusListener;
import com.ibm.collaboration.realtime.netstatus.INetStatusMgr;
import com.ibm.rcp.netstatus.NetStatusMonitor;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Platform;
import org.eclipse.core.runtime.QualifiedName;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.IJobChangeListener;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.core.runtime.preferences.IPreferencesService;

public class NetStatusMgr implements INetStatusMgr, IJobChangeListener{
	
	/**
	 * Property key under which each monitor job stores its ListenerContext; done() and
	 * cancelNotification read it back.
	 */
	private final QualifiedName listenerCtxKey = new QualifiedName(null,"INetStatusListener");
	
	private static NetStatusMonitor monitor;

	/**
	 * Per-registration state: whom to notify, which transition to wait for, and the interval as
	 * passed in, which may be zero or negative and is resolved again on every reschedule.
	 */
	private class ListenerContext {
		INetStatusListener listener;
		boolean notifyWhenConnected;
		long delayInterval;
		ListenerContext(INetStatusListener listener, long delayInterval, boolean notifyWhenConnected){
			this.listener = listener;
			this.notifyWhenConnected = notifyWhenConnected;
			this.delayInterval = delayInterval;
		}
	}

	/**
	 * belongsTo compares this by reference, which matches because find() is given this same field.
	 */
	private final String CONNECTION_MONITOR_FAMILY = "INetStatusMgr.ConnectionMonitor";
	private class ConnectionMonitor extends Job {

		protected ConnectionMonitor() {
			super("Connection Monitor");
		}
		
		/**
		 * Performs no check itself; finishing lets done() run the connection test once the
		 * scheduled delay has passed.
		 */
		protected IStatus run(IProgressMonitor monitor) {
			return Status.OK_STATUS;
		}

		public boolean belongsTo(Object family)	{  
			if (family == CONNECTION_MONITOR_FAMILY) return true;
			else return false;
		}
	}
	
	public NetStatusMgr(){
		monitor = new NetStatusMonitor();
	}
	
	public void addNetStatusListener()
	{
		
	}
	
	public boolean isNetworkConnectionAvailable()
	{
		// Refreshes the monitor's link state first, so each call reflects the links at that
		// moment.
		monitor.update();
		return monitor.hasAnyLinkConnection();
	}
	
	public void notifyWhenDisconnected(INetStatusListener listener, long connectionCheckInterval) {
		scheduleConnectionMonitor(listener, connectionCheckInterval, false);
	}

	public void notifyWhenConnected(INetStatusListener listener, long connectionCheckInterval) {
		scheduleConnectionMonitor(listener, connectionCheckInterval, true);
	}
	
	public void cancelNotification(INetStatusListener listener) {
		
		Job[] jobs = Job.getJobManager().find(CONNECTION_MONITOR_FAMILY);
		
		for ( int i = 0 ; i < jobs.length ; i++  ){
			// Every pending job registered for this listener matches, so several registrations are
			// all cancelled.
			if ( ((ListenerContext)((ConnectionMonitor)jobs[i]).getProperty(listenerCtxKey)).listener.equals(listener)){
				// Detaching before cancel keeps done() from handling the cancelled job, so it
				// neither notifies nor reschedules.
				jobs[i].removeJobChangeListener(this);
				jobs[i].cancel();
			}
		}
	}
	
	private void scheduleConnectionMonitor(INetStatusListener listener, long connectionCheckInterval, boolean notifyWhenConnected) {
		ConnectionMonitor monitor = new ConnectionMonitor();
		monitor.setSystem(true);
		monitor.setPriority(Job.SHORT);
		monitor.addJobChangeListener(this);
		ListenerContext context = new ListenerContext(listener, connectionCheckInterval, notifyWhenConnected);
		monitor.setProperty(listenerCtxKey, context);
		
		scheduleConnectionMonitor(monitor, connectionCheckInterval);
	}
	
	private void scheduleConnectionMonitor(ConnectionMonitor monitor, long connectionCheckInterval) {
		// Check for connection to either continue or close
		//     Default to 3 seconds
		long interval = connectionCheckInterval;
		
		if (interval <= 0) {
			//If not passed in, try to pull from preferences.
			//	If not exist, grab default
			IPreferencesService pref = Platform.getPreferencesService();
			
			interval = pref.getLong("com.ibm.collaboration.realtime.net.status", "connectionCheckInterval", 0L, null);
		}
		
		// For example, a caller passing 0 with no preference set gets the 0L default from getLong,
		// fails this test too and ends at 3000 ms; a caller passing 5000 skips both lookups.
		if ( interval <= 0) {
			//Default to three seconds
			interval = 3000L;
		}

		monitor.schedule(interval);
	}

	// From IJobChangeListener
	public void done(IJobChangeEvent event) {
		ConnectionMonitor job = (ConnectionMonitor)event.getJob();
		ListenerContext property = (ListenerContext)job.getProperty(listenerCtxKey);
		INetStatusListener listener = property.listener;
		boolean notifyWhenConnected = property.notifyWhenConnected;
		
		// A matching state fires the callback and leaves the job unscheduled, so the listener
		// hears only once; each availability call updates the monitor again.
		if(isNetworkConnectionAvailable() && notifyWhenConnected){
			listener.connectionAvailable();
		} else if (!isNetworkConnectionAvailable() && !notifyWhenConnected) {
			listener.connectionNotAvailable();
		} else {
			// The same job keeps its property, so polling continues until the awaited state
			// arrives or the notification is cancelled.
			scheduleConnectionMonitor(job, property.delayInterval);
		}
		
	}
	
	/**
	 * The other job events are unused; only done() drives polling.
	 */
	public void aboutToRun(IJobChangeEvent event) {}
	public void awake(IJobChangeEvent event) {}
	public void running(IJobChangeEvent event) {}
	public void scheduled(IJobChangeEvent event) {}
	public void sleeping(IJobChangeEvent event) {}
}
