/*
 * Deletes a community's configuration in a background job, logging the community out first when
 * needed. If it is logged in, run registers a listener and logs out, and the logged-out event
 * schedules a second short-priority system job that does the deletion; otherwise run deletes at
 * once. Before deleting, the community's persons and public groups are moved to another associated
 * community, preferring the default one, so the deletion does not take them along. A failure is
 * logged and reported in an error dialog on the UI thread.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.strings.ErrorMessages;
import com.ibm.collaboration.realtime.imhub.strings.LogMessages;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PublicGroup;
import com.ibm.collaboration.realtime.people.internal.GroupUtil;
import com.ibm.collaboration.realtime.people.internal.PersonImpl;
import com.ibm.collaboration.realtime.people.internal.PublicGroupImpl;
import com.ibm.collaboration.realtime.ui.ErrorUtil;

import java.text.MessageFormat;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.PlatformUI;

public class DeleteCommunityJob extends Job 
{
	/**
	 * The logger is named after the package of ImHubUtil, which is this package.
	 */
	private static final Logger logger = Logger.getLogger(ImHubUtil.class.getPackage().getName());
	private final CommunityInternal community;
	
	
	public DeleteCommunityJob(CommunityInternal community)
	{
		super("DeleteCommunityJob"); //$NON-NLS-1$
		this.community = community;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor)
	{
		if (community.isLoggedIn()) 
		{
			// The listener is added before logout so the logged-out event is not missed.
			community.addListener(new CommunityAdapter());
			community.logout();			
		}
		else
			deleteCommunity();
		
		return Status.OK_STATUS;
	}
	
	private void deleteCommunity()
	{
		try 
		{
			reassignUsersAndGroups();
			// Reassignment comes first; if it throws, the delete call is skipped.
			CommunityUtil.getCommunityMgr().deleteCommunity(community.getConfig());
		} 
		catch (Exception e) 
		{
			if (logger.isLoggable(Level.INFO))
				logger.log(Level.INFO, NLS.bind(LogMessages.info_exDeletingCommunity,community), e);
			
			final String message = MessageFormat.format(ErrorMessages.removeCommunityFailed, e.getMessage());
			final String title = community.getHost();
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					IWorkbenchWindow window = PlatformUI.getWorkbench().getActiveWorkbenchWindow();
					// With no active window the first open window parents the dialog, and with
					// none at all the dialog gets a null shell.
					if (window == null && PlatformUI.getWorkbench().getWorkbenchWindowCount() > 0)
						window = PlatformUI.getWorkbench().getWorkbenchWindows()[0];
					Shell shell = window != null ? window.getShell() : null;
					ErrorUtil.openErrorDialog(shell, title,
							message);
				}
			});
		}
	}
	
	/**
	 * Reassign all persons and groups to the target community, so that they won't be removed, too.
	 */
	private void reassignUsersAndGroups()
	{
		CommunityInternal targetCommunity = getTargetCommunityId();
		// With no other community nobody is moved, and the deletion still goes ahead.
		if (targetCommunity == null)
			return;

		// reassign all users to a different community so that they are not being removed,too
		Person[] persons = PeopleUtil.getPeopleService().getPersonsByCommunity(community.getId());
		for (Person person : persons) 
		{
			// Only the implementation classes expose setCommunityId; other person or group types
			// keep their old community.
			if (person instanceof PersonImpl)
				((PersonImpl)person).setCommunityId(targetCommunity.getId());
		}
	
		// reassign all groups to a different community so that they are not being removed,too
		PublicGroup[] groups = GroupUtil.getGroupService().getPublicGroupsByCommunity(community.getId());
		for (int i = 0; i < groups.length; i++) 
		{
			PublicGroup groupImpl = groups[i];
			if (groupImpl instanceof PublicGroupImpl)
				((PublicGroupImpl)groupImpl).setCommunityId(targetCommunity.getId());
		}
			
	}
	
	/**
	 * Get the default community. If not found, use any other community if available.
	 * @return the target community, null if no other community exists
	 */
	private CommunityInternal getTargetCommunityId()
	{
		CommunityInternal targetCommunityId = null;
		
		// get the default community or one of the others so that all groups and users are moved there
		CommunityInternal[] communities = CommunityUtil.getAssociatedCommunities(community.getId());
		// The loop stops at the first default community; otherwise the last non-default one wins,
		// e.g. [this, A, B] picks B, and [this, A, D] with D default picks D.
		for (CommunityInternal community : communities) 
		{
			if (!community.equals(this.community))
			{
				if (CommunityUtil.isDefaultCommunity(community.getId()))
				{
					targetCommunityId = community;
					break;
				}
				else
				{
					targetCommunityId = community;
				}
			}
		}
		
		return targetCommunityId;
	}
	
	private class CommunityAdapter extends CommunityListenerAdapter 
	{
		@Override
		public void handleCommunityLoginEvent(CommunityLoginEvent ev) 
		{
			// Only the event type is checked; the listener removes itself before scheduling, so
			// the deletion is scheduled once.
			if (CommunityLoginEvent.TYPE_LOGGED_OUT == ev.getType()) 
			{
				community.removeListener(this);
				
				DoDeleteCommunityJob job = new DoDeleteCommunityJob();
				job.setSystem(true);
				job.setPriority(DeleteCommunityJob.SHORT);		
				job.schedule();			
			}
		}
	}
	
	/**
	 * Runs the deletion in its own job rather than inside the listener callback.
	 */
	private class DoDeleteCommunityJob extends Job 
	{
		DoDeleteCommunityJob()
		{
			super("DoDeleteCommunityJob"); //$NON-NLS-1$
		}

		@Override
		protected IStatus run(IProgressMonitor monitor)
		{
			deleteCommunity();
			return Status.OK_STATUS;
		}		
	}
}
