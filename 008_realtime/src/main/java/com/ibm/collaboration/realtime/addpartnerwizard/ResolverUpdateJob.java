/*
 * A UI job that applies one lookup result to the resolver table by calling the owning listener's
 * updateResolverTable.
 */
package com.ibm.collaboration.realtime.addpartnerwizard;

import com.ibm.collaboration.realtime.contacts.search.LookupEvent;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.ui.progress.UIJob;

/** Job that updates the resolver table in the UI thread */
class ResolverUpdateJob extends UIJob
{
	ResolverUpdateJob(ResolverLookupListener owner, String name, LookupEvent event)
	{
		super(name);
		this.owner = owner;
		this.event = event;
	}

	public IStatus runInUIThread(IProgressMonitor monitor)
	{
		// Index 0 is safe because the listener schedules this job only when exactly one contact
		// info exists.
		owner.updateResolverTable(event.getLookupName(), event.getContactInfos()[0]);
		return Status.OK_STATUS;
	}

	private final LookupEvent event;
	final ResolverLookupListener owner;
}
