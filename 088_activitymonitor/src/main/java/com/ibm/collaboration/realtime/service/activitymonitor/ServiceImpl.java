package com.ibm.collaboration.realtime.service.activitymonitor;

import com.ibm.collaboration.realtime.activitymonitor.ActivityMonitor;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.messages.UserIdleTrackMessage;
import com.ibm.collaboration.realtime.messages.WorkstationLockTrackMessage;
import com.ibm.collaboration.realtime.service.activitymonitor.strings.LogMessages;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * Singleton implementation class for the service.
 */
public class ServiceImpl {
	
	private static final Logger logger = Logger.getLogger(ServiceImpl.class.getPackage().getName());

	/**
	 * Polling period of the monitoring job, in milliseconds.
	 */
	private static final int INTERVAL = 5000;
	/**
	 * Created eagerly, so getInstance never returns null.
	 */
	private static ServiceImpl s_instance = new ServiceImpl();

	private ArrayList<IActivityMonitorServiceListener> m_listenerList = new ArrayList<IActivityMonitorServiceListener>();
	private Task m_timer;
	private boolean m_started;

	/**
	 * Checks if workstation is locked.  Could be
	 * unsupported on some platforms, in which case
	 * false is returned.
	 * @return Locked state.
	 */
	public static boolean isLocked() {
		if( ActivityMonitor.supportsLockMonitoring() ) {
			return ActivityMonitor.getWorkStationLocked();
		} else {
			return false;
		}
	}

	/**
	 * Timer task for activity monitoring.
	 */
	private class Task extends Job {

		/**
		 * Starting at 0 minutes and unlocked means a first reading that matches these fires
		 * nothing.
		 */
		private int m_lastIdleInMinutes = 0;
		private boolean m_locked = false;

		public Task(){
			super("ActivityMonitor"); //$NON-NLS-1$
		}

		/* (non-Javadoc)
		 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
		 */
		protected IStatus run(IProgressMonitor monitor) {

			IStatus result;

			if (monitor.isCanceled()) {
				result = Status.CANCEL_STATUS;
			} else {
				result = Status.OK_STATUS;

				//	reschedule timer as a repeating task
				schedule(INTERVAL);

				boolean isLocked = false;

				if( ActivityMonitor.supportsLockMonitoring() ) {
					isLocked = ActivityMonitor.getWorkStationLocked();
				}

				int idleInSeconds = ActivityMonitor.getTimeSinceLastActivity();

				//track the state of the workstation, if the state changed
				if (m_locked != isLocked) {

					WorkstationLockTrackMessage message = new WorkstationLockTrackMessage();

					if (MessageProcessor.isStarted()) {
						// don't try to send messages if the message processor is not started
						message.setIsLocked(isLocked);
						try {
							message.post();
						} catch (RuntimeException e) {
							// A failed post is printed and dropped, so listeners are still
							// notified and polling goes on.
							e.printStackTrace();
						}
					}

					if (m_listenerList != null){
						// fire listener events
						Iterator<IActivityMonitorServiceListener> iListeners;
						synchronized (m_listenerList) {
							iListeners = new ArrayList<IActivityMonitorServiceListener>(m_listenerList).iterator();
						}
						IActivityMonitorServiceListener listener;
						while (iListeners.hasNext()) {
							listener = iListeners.next();
							listener.trackLockState(isLocked);
						}
					}
				}

				// Recorded even when no message was posted, so a change seen before the message
				// processor starts is never sent later.
				m_locked = isLocked;
				
				// a negative value means the idle time is unavailable
				
				if (idleInSeconds >= 0) {

					// Integer division: 119 s gives 1 minute, so idle events fire at most once per
					// minute boundary.
					int idleInMinutes = idleInSeconds / 60;

					//track the idle state of the user, if the idle minute
					//has changed since the last call.
					if (m_lastIdleInMinutes != idleInMinutes) {
						// only post messages once the message processor is running
						if (MessageProcessor.isStarted()) {
							UserIdleTrackMessage message = new UserIdleTrackMessage();
							message.setIdleTime(idleInMinutes);
							message.setIsIdle(idleInMinutes > 0);
							try {
								message.post();
							} catch (RuntimeException e) {
								e.printStackTrace();
							}
						}
						// Recorded whether or not the message was posted.
						m_lastIdleInMinutes = idleInMinutes;
						if (m_listenerList != null){
							// fire listener events
							Iterator<IActivityMonitorServiceListener> iListeners;
							synchronized (m_listenerList) {
								iListeners = new ArrayList<IActivityMonitorServiceListener>(m_listenerList).iterator();
							}
							IActivityMonitorServiceListener listener;
							while (iListeners.hasNext()) {
								listener = iListeners.next();
								listener.trackIdle(idleInMinutes);
							}
						}
					}
				}
			}

			return result;
		}
	}

	/**
	 * Hidden constructor
	 */
	private ServiceImpl(){

	}

	/**
	 * Adds a listener for activity monitoring events
	 * @param listener the listener
	 */
	void addListener(IActivityMonitorServiceListener listener) {
		if (m_listenerList != null) {
			synchronized (m_listenerList) {
				// search the list to see if we already have this listener
				boolean found = false;
				int i = 0;
				// Compares by identity, so two equal but distinct listener objects are both kept.
				while ((!found) && (i < m_listenerList.size())) {
					found = (m_listenerList.get(i) == listener);
					i++;
				}
				if (!found) {
					m_listenerList.add(listener);
				}
			}
		}
	}

	/**
	 * Removes an activity monitoring listener
	 * @param listener the listener
	 */
	void removeListener(IActivityMonitorServiceListener listener) {
		if (m_listenerList != null) {
			synchronized (m_listenerList) {
				// search for the listener and remove it
				int index = -1;
				int i = 0;
				// Removes only the first identical entry; addListener never stores duplicates.
				while ((index < 0) && (i < m_listenerList.size())) {
					if (m_listenerList.get(i) == listener) {
						index = i;
					}
					i++;
				}
				
				if (index >= 0) {
					m_listenerList.remove(index);
				}
			}
		}
	}

	/**
	 * Start the timer.
	 */
	synchronized void start(){

		// Repeated calls do nothing while the timer is running.
		if(m_started){
			return;
		}
		
		// Starts if either kind of monitoring is supported; with neither, m_started stays false
		// and a later ImConnected tries again.
		boolean supported = false;

		//ensure that monitoring is supported on this platform, if supported,
		//enable monitoring.
		if( ActivityMonitor.supportsActivityMonitoring() ) {
			supported = true;
			ActivityMonitor.enableMonitoring();
		}
		if( ActivityMonitor.supportsLockMonitoring() ) {
			supported = true;
			ActivityMonitor.enableLockMonitoring();
		}
		
		if (supported) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.startingActivityMonitor);
			}
			//start the timed task that tracks workstation activity state.
			m_timer = new Task();
			m_timer.setSystem(true);
			// The first run has no delay; later runs follow every INTERVAL.
			m_timer.schedule();
			m_started = true;
		} else {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.notStartingActivityMonitor);
			}
		}
	}

	/**
	 * Has the timer been started?
	 * @return started
	 */
	boolean isStarted(){
		return m_started;
	}

	/**
	 * Terminate the timer, if started.
	 */
	synchronized void terminate(){
		
		// Does nothing if start never created the timer.
		if( m_timer != null ) {


			if( ActivityMonitor.supportsActivityMonitoring() ) {
				ActivityMonitor.disableMonitoring();
			}

			if( ActivityMonitor.supportsLockMonitoring() ) {
				ActivityMonitor.disableLockMonitoring();
			}

			m_timer.cancel();
			
			m_started = false;
		}
	}

	/**
	 * Gets the singleton instance.
	 * @return instance
	 */
	static ServiceImpl getInstance(){
		return s_instance;
	}

}
