/*
 * Base class for contact filters. It holds the id, names and button type read from configuration,
 * and the active flag. It also keeps a listener list that receives ContactFilterEvents. Activation
 * schedules a background job that rebuilds the list through the subclass's createBuddyList and
 * then announces TYPE_BUDDYLIST_UPDATE. getBuddyList instead asks the subclass to refresh, and
 * schedules a delayed TYPE_BUDDYLIST_EMPTY event when there is no list or it is empty. Subclasses
 * supply the three abstract hooks and may override the person add and remove methods, which do
 * nothing here.
 */
package com.ibm.collaboration.realtime.filter;

import com.ibm.collaboration.realtime.buddylist.BuddyList;
import com.ibm.collaboration.realtime.filteredbuddies.strings.LogMessages;
import com.ibm.collaboration.realtime.people.Person;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.ListenerList;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.action.Action;
import org.eclipse.osgi.util.NLS;

public abstract class ContactFilterImpl implements ContactFilter
{
	private static Logger logger = Logger.getLogger(ContactFilterImpl.class.getPackage().getName());
	private String id;
	private String type;
	private String displayName = null;
	private String name = null;
	/**
	 * Listeners are held in an Eclipse ListenerList, so adding the same listener twice keeps one
	 * entry.
	 */
	protected ListenerList cfListeners = new ListenerList();
	
	/**
	 * Set by activate and cleared by deactivate; updateBuddyListView reads it through isActive().
	 */
	protected boolean isActive;
	
	/**
	 * Set by subclasses, for example in createBuddyList; getBuddyList returns it as is and may
	 * return null.
	 */
	protected BuddyList buddyList = null;
	
	public String getId() {
		return id;
	}
	
	public void setId(String id) {
		this.id = id;
	}

	public String getDisplayName() {
		return displayName;
	}
	
	public void setDisplayName(String displayName) {
		this.displayName = displayName;
	}
	
	public void setName(String name) {
		this.name = name;
	}
	
	public String getName() {
		return name;
	}
	
	public void setType(int type) {
		
	}
	
	/**
	 * A null type or any value other than exactly "RADIO" gives a check box; the match is
	 * case-sensitive, so "radio" also gives a check box.
	 */
	public int getButtonType() {
		if (type == null) {
			return Action.AS_CHECK_BOX;
		}
		if (type.equals("RADIO")) {
			return Action.AS_RADIO_BUTTON;
		}
		return Action.AS_CHECK_BOX;
	}
		
	public void setType(String type) {
		this.type = type;
	}
	
	public void addContactFilterListener(ContactFilterListener listener) {
		if (listener != null) {
			cfListeners.add(listener);
		}
	}
	
	public void removeContactFilterListener(ContactFilterListener listener) {
		if (listener != null) {
			cfListeners.remove(listener);
		}
	}
	
	/**
	 * Iterates a snapshot array from getListeners, so listeners added or removed during delivery
	 * do not affect this pass. A Throwable from one listener is logged at INFO and the remaining
	 * listeners are still called.
	 */
	protected void notifyContactFilterListeners(final ContactFilterEvent event) {
		if (cfListeners == null) {
			return;
		}

		Object[] listeners = cfListeners.getListeners();
		for (int i=0; i<listeners.length; i++) {
			ContactFilterListener l = (ContactFilterListener) listeners[i];
			try {
				l.handleContactFilterEvent(event);				
			}
			catch (Throwable t) {
				logger.log(Level.INFO, NLS.bind(LogMessages.exNotifyingCFL, l), t);
			}
		}
	}
	
	/**
	 * With async true, delivery runs later in a system Job on a worker thread and this method
	 * returns at once; with false, listeners run on the caller's thread before it returns.
	 */
	protected void notifyContactFilterListeners(final ContactFilterEvent event, boolean async) {
		if (async) {
			Job notifyListenersJob = new Job("notifyContactFilterListenersJob") { //$NON-NLS-1$
				protected IStatus run(IProgressMonitor monitor) {
					notifyContactFilterListeners(event);
					
					return Status.OK_STATUS;
				}				
			};
			
			notifyListenersJob.setSystem(true);
			notifyListenersJob.schedule();
		}
		else {
			notifyContactFilterListeners(event);
		}
	}

	/**
	 * Adding without a flag means expand is true.
	 */
	public void addPersons(Person[] persons) {
		addPersons(persons, true);
	}
	
	public void addPersons(Person[] p, boolean expand) {
		// no op
	}

	public boolean removePersons(Person[] p) {
		// no op
		return false;
	}

	/**
	 * The flag must be set before updateBuddyListView, because that method schedules nothing while
	 * the filter is inactive.
	 */
	public void activate() {
		isActive = true;
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(NLS.bind(LogMessages.activatingFilter, getId()));
		}
		
		updateBuddyListView();
	}
	
	protected void updateBuddyListView() {
		updateBuddyListView(0);
	}
	
	/**
	 * Does nothing if the filter is inactive. Otherwise it schedules a system job, after delay
	 * milliseconds, that calls createBuddyList and then sends a TYPE_BUDDYLIST_UPDATE event
	 * synchronously on the job thread. createBuddyList's return value is not used here, so the
	 * subclass must store the list itself.
	 */
	protected void updateBuddyListView(long delay) {
		if (isActive()) {
			Job updateJob = new Job("updateBuddyListViewJob") { //$NON-NLS-1$
				protected IStatus run(IProgressMonitor monitor) {					
					createBuddyList();
					ContactFilterEvent cfe = new ContactFilterEvent(ContactFilterImpl.this, ContactFilterEvent.TYPE_BUDDYLIST_UPDATE);
					notifyContactFilterListeners(cfe);
					return Status.OK_STATUS;
				}				
			};
	
			updateJob.setSystem(true);
			updateJob.schedule(delay);
		}
	}
	
	public void deactivate() {
		if (logger.isLoggable(Level.FINE)) {
			logger.fine(NLS.bind(LogMessages.deactivatingFilter, getId()));
		}
		isActive = false;
	}
	
	public boolean isActive() {
		return isActive;
	}
	
	/**
	 * Sends TYPE_BUDDYLIST_EMPTY with msg attached after delay milliseconds. Unlike
	 * updateBuddyListView, it does not check whether the filter is active.
	 */
	protected void scheduleEmptyBuddyListJob(final String msg, long delay) {
		Job emptyBuddyListJob = new Job("emptyBuddyListJob") { //$NON-NLS-1$
			protected IStatus run(IProgressMonitor monitor) {
				ContactFilterEvent cfe = new ContactFilterEvent(ContactFilterImpl.this, ContactFilterEvent.TYPE_BUDDYLIST_EMPTY);
				cfe.setMessage(msg);
				notifyContactFilterListeners(cfe);

				return Status.OK_STATUS;
			}			
		};
			
		emptyBuddyListJob.setSystem(true);
		emptyBuddyListJob.schedule(delay);
	}
	
	/**
	 * With no list yet, returns null and schedules an empty event 250 ms later. Otherwise it calls
	 * refreshBuddyList first, then checks the field again, because the refresh may replace it or
	 * set it to null. An empty list gets the same delayed event, and a null list after refresh
	 * gets none.
	 */
	public BuddyList getBuddyList() {
		if (buddyList == null) {
			scheduleEmptyBuddyListJob(getEmptyBuddyListMessage(), 250);
		}
		else {
			refreshBuddyList();
			if (buddyList != null && buddyList.isEmpty()) {
				scheduleEmptyBuddyListJob(getEmptyBuddyListMessage(), 250);
			}
		}
		
		return buddyList;
	}
	
	protected abstract BuddyList createBuddyList();
	
	protected abstract void refreshBuddyList();
	
	protected abstract String getEmptyBuddyListMessage();
	
	@Override
	public boolean supportsDragAndDrop() {
		return false;
	}
}
