/*
 * A contact filter that presents the people with the most chat transcripts as a buddy list of
 * their own. createBuddyList, when the feature and chat logging are on, asks the manager to
 * schedule ComputeContactFrequenciesJob with a listener. When the job finishes, that listener
 * rebuilds the list from FrequentContactsList and notifies filter listeners, or schedules the
 * empty-list text. accept admits only partner nodes whose person appears in the shared list. While
 * active, sent and received IM text events update the view the first time a partner id is seen;
 * logging preference changes also update it, and sort keys order people by descending percentage,
 * then name.
 */
package com.ibm.collaboration.realtime.filter.frequent;

import com.ibm.collaboration.realtime.buddylist.BuddyList;
import com.ibm.collaboration.realtime.chat.logging.ChatLoggingApiPlugin;
import com.ibm.collaboration.realtime.filter.ContactFilterEvent;
import com.ibm.collaboration.realtime.filter.ContactFilterImpl;
import com.ibm.collaboration.realtime.filteredbuddies.BuddyListView;
import com.ibm.collaboration.realtime.filteredbuddies.SortableKey;
import com.ibm.collaboration.realtime.filteredbuddies.SortableKeyImpl;
import com.ibm.collaboration.realtime.filteredbuddies.SortableKeyProvider;
import com.ibm.collaboration.realtime.filteredbuddies.strings.LogMessages;
import com.ibm.collaboration.realtime.filteredbuddies.strings.Messages;
import com.ibm.collaboration.realtime.imhub.model.Node;
import com.ibm.collaboration.realtime.imhub.model.PartnerNode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;

import java.util.ArrayList;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.jobs.IJobChangeEvent;
import org.eclipse.core.runtime.jobs.JobChangeAdapter;
import org.eclipse.jface.util.IPropertyChangeListener;
import org.eclipse.jface.util.PropertyChangeEvent;
import org.eclipse.osgi.util.NLS;

/**
 * A filter and virtual (or FILTER) buddy list provider
 * that computes and maintains a list of frequent contacts
 * and provides a buddylist-like view of those contacts.
 * 
 */
public class FrequentContactsFilter extends ContactFilterImpl 
  implements SortableKeyProvider, IPropertyChangeListener {
	
    // tracing
	private static Logger logger = 
		Logger.getLogger(ComputeContactFrequenciesJob.class.getPackage().getName());

	/**
	 * One listener instance, so the object registered in activate is the same one removed in
	 * deactivate.
	 */
	private final MessageEventMgr msgEventMgr;
	
	/**
	 * Partner ids already seen in chat events; built lazily by getPartnerIds and never holds
	 * duplicates.
	 */
	private ArrayList<String> partnerIds;
	
	public FrequentContactsFilter () {
		super();
		
		setDisplayName(Messages.frequentcontacts);
		msgEventMgr = new MessageEventMgr(); 
		// Registered once at construction so propertyChange can react when logging is switched on
		// or off.
		ChatLoggingApiPlugin.getDefault().getPreferenceStore().addPropertyChangeListener(this);
	}
	
	/* (non-Javadoc)
	 * @see com.ibm.collaboration.realtime.filter.ContactFilterImpl#accept(com.ibm.collaboration.realtime.imhub.model.Node)
	 */
	public boolean accept(Node node) {
		
		boolean accept = false;
		// Group and other non-partner nodes are rejected; membership is checked against every
		// counted entry, not only the sorted top entries.
		if (node instanceof PartnerNode) {
			PersonInternal pi = (PersonInternal)((PartnerNode)node).getPerson();
			accept = FrequentContactsList.getDefault().contains(pi);
		}

		return accept;
		
	}
    
	public void activate() {
		
		// Send and receive go to one handler, so a chat in either direction counts as contact with
		// the partner.
		MessageProcessor.getInstance().registerEventListener(MessageEventConstants.ImTextSend, msgEventMgr);
		MessageProcessor.getInstance().registerEventListener(MessageEventConstants.ImTextReceived, msgEventMgr);

		super.activate();
	}

    /**
     * Get the buddylist for this filter. 
     * 
	 * @see com.ibm.collaboration.realtime.filter.ContactFilterImpl#createBuddyList()
	 */
	protected BuddyList createBuddyList() { 
		// isEnabled is true only when the user preference and chat logging are both on.
		if (FrequentContactsMgr.getDefault().isEnabled()) {

			// Initialize only if this is the first time this method is called.
			if (buddyList == null) {
				// A null buddyList marks the first call; loadConfigFile currently does nothing.
				FrequentContactsMgr.getDefault().loadConfigFile();
			}

			// Asked on each call with a 2000 ms delay, but the manager skips creating a job while
			// one is still found in the job manager.
			FrequentContactsMgr.getDefault().computeContactFrequency( 2000, 
					new ContactFrequencyJobAdapter() );
		} 
		else if( buddyList != null && !buddyList.isEmpty() ) {
			// Empty the frequents contact list
			FrequentContactsList.getDefault().clear();
        }

        // Runs in both branches so the returned list matches the shared list's current state; the
        // job listener refreshes again once counts arrive.
        refreshBuddyList();
		return buddyList;
	}

	/**
	 * Re-create the buddylist.
	 * 
	 * @see com.ibm.collaboration.realtime.filter.ContactFilterImpl#refreshBuddyList()
	 */
	protected void refreshBuddyList()
	{
		// toBuddyList returns its cached list unless add or clear has marked it for rebuilding.
		BuddyList bl = FrequentContactsList.getDefault().toBuddyList();
		
		if (!bl.isEmpty()) {
			// Only a non-empty list gets the expand-all flag.
			bl.setData(BuddyListView.BL_DATA_EXPAND_ALL, Boolean.TRUE);
		}
		buddyList = bl;
	}

	/**
	 * Called on toggle off the contacts view
	 * so if the contact list includes frequent contacts that is invalidated here.
	 * 
	 * @see com.ibm.collaboration.realtime.filter.ContactFilterImpl#deactivate()
	 */
	public void deactivate() {
		
		// Removes both registrations made in activate so events stop once the filter is off.
		MessageProcessor.getInstance().deRegisterEventListener(
				MessageEventConstants.ImTextSend, msgEventMgr);
		MessageProcessor.getInstance().deRegisterEventListener(
				MessageEventConstants.ImTextReceived, msgEventMgr);

		super.deactivate();
	}

	/**
	 * @return compute the appropriate 'no frequent contacts to display' text
	 * depending on the current settings.
	 */
	protected String getEmptyBuddyListMessage()
	{
		// Logging off always yields turnOnLogging; with logging on, the text is
		// frequencyBeingCalculated only while enabled and the first job has not finished, and
		// noFrequentContacts otherwise.
		String emptyMessage = null;
		
		if (FrequentContactsMgr.getDefault().isEnabled()) {
			
			if (FrequentContactsMgr.getDefault().isChatLoggingEnabled()) {
				if (FrequentContactsList.getDefault().isInitialized()) {
					emptyMessage = Messages.noFrequentContacts;
				}
				else {
					emptyMessage = Messages.frequencyBeingCalculated;
				}
			}
			else {
				emptyMessage = Messages.turnOnLogging;
			}
		}
		else {
			if (FrequentContactsMgr.getDefault().isChatLoggingEnabled()) {
				emptyMessage = Messages.noFrequentContacts;
			}
			else {
				emptyMessage = Messages.turnOnLogging;
			}
		}
		
		return emptyMessage;
	}
	
	private synchronized void handleChatEvent(MessageEvent event) {
		// Events arriving before the first job sets the initialized flag are dropped.
		if (FrequentContactsList.getDefault().isInitialized() != true) {
			return;
		}
		String partnerUID = (String) event.getProperty(
				
				"partnerUID"   	
				
		);
		// Ids that resolve to no known person are ignored.
		Person partner = PeopleUtil.getPersonById(partnerUID);
		
		if (partner == null) {
			return;
		}
		
		// The method is synchronized, so concurrent events cannot both pass this check and add the
		// same id twice.
		if (!getPartnerIds().contains(partnerUID)) {
			getPartnerIds().add(partnerUID);
			updateBuddyListView();
		}

	}
	private class MessageEventMgr extends MessageEventAdapter {
		public boolean handleMessageEvent(MessageEvent event) {
			// Returns true for the two chat event types and false for anything else.
			boolean handled = true;
			
			if (event.matches(MessageEventConstants.ImTextSend)) {
				handleChatEvent(event);
			} else if (event.matches(MessageEventConstants.ImTextReceived)) {
				handleChatEvent(event);
			} else
				handled = false;
			
			return handled;
		}
	}

	/**
	 * Listen for the calculate frequencies job completing.
	 *
	 */
	private class ContactFrequencyJobAdapter extends JobChangeAdapter {

		/**
		 * If there are new contacts to show in the list then 
		 *  recompute or remove empty list string if already displayed.
		 */
		public void done( IJobChangeEvent event )
		{
			// done is called even if the job is canceled
            if (!isActive()) {
                // An inactive filter neither refreshes nor shows the empty text.
                return;
            }
			
			// The cast holds because this listener is only attached to
			// ComputeContactFrequenciesJob in computeContactFrequency.
			if( ((ComputeContactFrequenciesJob)event.getJob()).updatedFrequentContactsList() ) {
	            if (logger.isLoggable(Level.FINER)) {
	                logger.finer(LogMessages.computeFrequenciesHasUpdates);
	            }
				refreshBuddyList();

				// notify the filter for change in buddy list
				ContactFilterEvent cfe =
					new ContactFilterEvent(FrequentContactsFilter.this, 1);	
				// Sent after buddyList has been replaced, so listeners read the new list.
				notifyContactFilterListeners(cfe);
			}
			else {
				if (logger.isLoggable(Level.FINER)) {
					logger.finer(LogMessages.computeFrequenciesHasNoUpdates);
				}
				
				// Only an empty list gets the message, shown after a 1000 ms delay.
				if (buddyList.isEmpty()) {
					scheduleEmptyBuddyListJob(getEmptyBuddyListMessage(), 1000);
				}
			}
		}
	} // end class ContactFrequencyJobAdapter 

	private List<String> getPartnerIds() {
		if (partnerIds == null) {
			partnerIds = new ArrayList<String>();
		}
		return partnerIds;
	}
	
	public SortableKey getSortableKey(final Person person) {
		
		
			return new SortableKeyImpl(person) {
				
				public String getDisplayText() {
					if (sortableData instanceof Person) {
						// getFrequency returns the percentage, or 0 for someone not in the list.
						return NLS.bind(Messages.frequency, FrequentContactsList.getDefault().getFrequency((Person)sortableData).toString());
					}
					return ""; //$NON-NLS-1$
				}
				public String getHoverText() {
					return NLS.bind(Messages.frequentHoverText,getDisplayText());
				}
				public int compareTo(Object o) {
					// Keys without Person data sort after this one.
					if (! (o instanceof SortableKey))
						return 1;
					SortableKey osk = (SortableKey)o;
					Person other = null;
					if (osk.getSortableData() instanceof Person) {
						other = (Person)osk.getSortableData();
					} else {
						return 1;
					}
					// Put the users with the maximum occurances first, otherwise compared based on name.
					if (
						FrequentContactsList.getDefault().getFrequency(other).compareTo(
								FrequentContactsList.getDefault().getFrequency((Person)sortableData)
							) == 0) {
						// Equal percentages fall back to a case-sensitive ascending display-name
						// order.
						return
							((Person)sortableData).getDisplayName().compareTo(other.getDisplayName());
					}
					// Compares the other person's percentage against this one: this at 30 and
					// other at 50 gives a positive result, so higher frequencies sort first.
					return FrequentContactsList.getDefault().getFrequency(other).compareTo
							(FrequentContactsList.getDefault().getFrequency((Person)sortableData));
				}
				
			} ;
	}
	/* (non-Javadoc)
 * @see org.eclipse.jface.util.IPropertyChangeListener#propertyChange(org.eclipse.jface.util.PropertyChangeEvent)
 */
public void propertyChange(PropertyChangeEvent events) {
	// Only the logging preference triggers an update; other keys are ignored.
	if (events.getProperty().equals("logging.enabled")) //$NON-NLS-1$
		updateBuddyListView();
}

}
