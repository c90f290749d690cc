/*
 * Background job that asks the people service to load locally stored data for a set of persons.
 * With a given buddy list it uses that list's persons, and with null it uses every person known to
 * the BuddyListMgr singleton.
 */
package com.ibm.collaboration.realtime.buddylist.internal;

import com.ibm.collaboration.realtime.buddylist.BuddyList;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;

class BuddyListPersonDataLoader extends BuddyListJob {

    private final BuddyList buddyList;

    BuddyListPersonDataLoader(BuddyList buddyList) {
        super("BuddyListPersonDataLoader"); //$NON-NLS-1$
        this.buddyList = buddyList;
    }

    @Override
    protected IStatus run(IProgressMonitor monitor) {
        Person[] persons = null;
        if (buddyList != null) {
            persons = buddyList.getAllPersons(true);
        } else {
            persons = BuddyListMgr.getInstance().getAllPersons();
        }
        PeopleUtil.getPeopleService().loadLocalPersonData(persons);
        // The job reports OK whatever the people service did with the data.
        return Status.OK_STATUS;
    }

}
