/*
 * The job itself only starts a logout and returns at once; the dialog comes later from a listener
 * registered before logout is called, so the logged-out event cannot arrive unheard. The listener
 * removes itself on the first matching event and passes the dialog to the UI thread.
 */
package com.ibm.collaboration.realtime.imhub;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityListenerAdapter;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.imhub.strings.Messages;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;

/**
 * Logs out the default community and, once it is logged out, opens a dialog
 * that offers to reset the user.
 * The belongsTo() method allows another job via jobGroups to await completion of the logout.
 */
class DefaultCommunityLogoutJob extends Job {

	String communityId;

	DefaultCommunityLogoutJob(String aCommunityId) {
		super("DefaultCommunityLogoutJob"); //$NON-NLS-1$
		communityId = aCommunityId;
	}

	@Override
	protected IStatus run(IProgressMonitor monitor) {
		CommunityInternal community = CommunityUtil.getCommunity(communityId);
		// An already logged-out community gets no listener, so no dialog appears.
		if(community.isLoggedIn()) {
			community.addListener(new CommunityAdapter());
			community.logout();
		}
		return Status.OK_STATUS;
	}

	@Override
	public boolean belongsTo(Object family) {
		if(family instanceof ImHubEventHandler) {
			return true;
		}
		return false;
	}

	private class CommunityAdapter extends CommunityListenerAdapter {

		@Override
		public void handleCommunityLoginEvent(CommunityLoginEvent dize) {
			// Events for other communities or of other types are ignored, and the listener stays
			// registered.
			if(dize.getCommunityId().equals(communityId) &&
					CommunityLoginEvent.TYPE_LOGGED_OUT == dize.getType()) {

				CommunityInternal community = CommunityUtil.getCommunity(communityId);
				community.removeListener(this);

				openLoggedOutMsg(community);
			}
		}

		private void openLoggedOutMsg(final CommunityInternal community) {

			// The event may arrive off the UI thread, so the dialog is built via asyncExec; a null
			// parent shell makes it a top-level window.
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					String msg = NLS.bind(Messages.defaultCommunityOnlyLogoutMsg, community.getHost());							
					DefaultCommunityOnlyDialog dialog = new DefaultCommunityOnlyDialog(null, 
							Messages.sametime, msg);
					dialog.open();
				}
			});
		}
	}
}
