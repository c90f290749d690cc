/*
 * Receives name-lookup events for an AddContactDialog and updates that dialog's resolver table. A
 * type-1 event with exactly one contact info is handed to a ResolverUpdateJob, which calls
 * updateResolverTable on the UI thread. Any other event type starts a dialog.new GroopLoopup for
 * the first failed name at its index in resolverList. updateResolverTable checks the matching row,
 * fills in the host column, updates the row's person and enables the dialog button with id 38.
 */
package com.ibm.collaboration.realtime.addpartnerwizard;

import com.ibm.collaboration.realtime.RtcSession;
import com.ibm.collaboration.realtime.contacts.search.ContactInfo;
import com.ibm.collaboration.realtime.contacts.search.LookupEvent;
import com.ibm.collaboration.realtime.contacts.search.LookupListener;
import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.people.PeopleServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;

import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.ui.progress.UIJob;

/** Listener to handle NameResolver events */
class ResolverLookupListener implements LookupListener
{
	/**
	 * Create a new ResolverLookupListener
	 */
	ResolverLookupListener(AddContactDialog dialog, CommunityInternal community, RtcSession session)
	{
		this.dialog = dialog;
		this.community = community;
		rtcSession = session;
	}
	
	public void handleLookupEvent (LookupEvent event) 
	{
    	if (event.getType() == 1)
    	{
    		// Type-1 events with zero or several contact infos are ignored.
    		if (event.getContactInfos().length == 1)
    		{
    			UIJob updateResolverUIJob = new ResolverUpdateJob(this, "UpdateResolver", event);
    			updateResolverUIJob.setSystem(true); // disable progress UI
    			updateResolverUIJob.schedule();
    		}
    	}
    	else
    	{
    		// Only the first failed name is handled. Its index is -1 if the name is not in
    		// resolverList.
    		String failedName = event.getFailedNames()[0];
    		int i = dialog.resolverList.indexOf(failedName);
    		dialog.new GroopLoopup(community,rtcSession, failedName, i);
    	}
    }
    
	final void updateResolverTable(String lookupName, ContactInfo contactInfo) 
	{
		int index = dialog.resolverList.indexOf(lookupName);
		// Table rows follow resolverList order, so a name that is no longer in the list causes no
		// update.
		if (index >= 0)
		{
			TableItem item = dialog.resolverTable.getItem(index);
			item.setChecked(true);

			String host = community.getHost();
			if (host != null)
				item.setText(1, host);
			else
				item.setText(1, Messages.unresolved);

			PersonInternal person = PeopleUtil.getPerson(contactInfo.getId(),community.getId(), false, false);
			dialog.updateResolverItem(index, person);

			// Without directory info, a property-change listener bound to this row is registered,
			// and then the person's data is loaded, so that the row is refreshed later. This is
			// skipped if there is no people service.
			if (contactInfo.getDirectoryInfo() == null) 
			{
				PeopleServiceInternal personService = PeopleUtil.getPeopleService();
				if (personService != null) 
				{
					person.addPropertyChangeListener(dialog.new ResolverPropChange(index));
					personService.loadPersonData(new Person[]{person});
				}
			}

			//  enable the dialog's button once an item has been resolved
			Button button = dialog.getButton(38);
			if (button != null)
				button.setEnabled(true);
		}
	}

    final AddContactDialog dialog;
    private final CommunityInternal community;
    private final RtcSession rtcSession;
}
