/*
 * Workbench action that, when exactly one person is selected, opens an unencrypted Sametime IM to
 * that person, sends the fixed text held in the adapter, and closes the IM. selectionChanged
 * enables the action only for a single selection, and run checks the count again. The IM service
 * is fetched from the community's protocol session and cached together with that session. It is
 * fetched again whenever the session object changes. The IM listener's other callbacks only log.
 */
package com.ibm.collaboration.realtime.buddylist.sametime;

import com.ibm.collaboration.realtime.im.community.Community;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.livenames.LiveNameActionDelegate;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.constants.EncLevel;
import com.lotus.sametime.core.types.STId;
import com.lotus.sametime.core.types.STUser;
import com.lotus.sametime.im.Im;
import com.lotus.sametime.im.ImAdapter;
import com.lotus.sametime.im.ImEvent;
import com.lotus.sametime.im.InstantMessagingService;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IAction;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.ISelection;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Event;
import org.eclipse.ui.IActionDelegate2;
import org.eclipse.ui.IWorkbenchWindow;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;

/**
 * Programmatically creates an IM to a user.
 * 
 */
public class SendImAction extends LiveNameActionDelegate implements IActionDelegate2,
		IWorkbenchWindowActionDelegate {
	private static final Logger logger = Logger.getLogger(SendImAction.class.getPackage().getName());
	/**
	 * imSvc and imSvcSession are set together, so imSvc always belongs to the session stored
	 * beside it.
	 */
	private InstantMessagingService imSvc;
	private STSession imSvcSession;

	@Override
	public void init(IWorkbenchWindow window) {
		// nop
	}

	public void run(IAction action) {

		Person[] aPersons = getSelectedPersons();

		// Zero or several selected persons do nothing here, even if the action was somehow run
		// while enabled.
		if (aPersons.length == 1) {
			sendIm(aPersons[0]);
		}

	}

	@Override
	public void selectionChanged(IAction action, ISelection selection) {
		super.selectionChanged(action, selection);
		Person[] aPersons = getSelectedPersons();
		// A null or non-single selection disables the action. For example, two selected persons
		// give length 2, so the action is disabled.
		if ((aPersons == null) || (aPersons.length != 1)) {
			action.setEnabled(false);
		} else {
			action.setEnabled(true);
		}
	}

	public void init(IAction action) {
		// nop
	}

	public void dispose() {
		// nop
	}

	public void runWithEvent(IAction action, Event event) {
		// The SWT event is not used. The action runs the same way as run(action).
		run(action);
	}

	public void sendIm(Person person) {

		// The user is built before the login check. It is used only when a service is returned.
		STUser destPerson = getStUser(person);
		InstantMessagingService imService = getImService(person);
		// getImService returns null when the community is not logged in, after it has shown a
		// message, so no IM is created.
		if (imService != null) {
			Im im = imService.createIm(destPerson, EncLevel.ENC_LEVEL_NONE, 15);
			// Each IM gets its own adapter, which sends the text once that IM opens.
			im.addImListener(new MyImAdapter());
			im.open();

		}

	}

	private STUser getStUser(Person person) {
		// The Sametime id is built from the person's contact id, with an empty second field. The
		// user's other two fields are also empty strings.
		STId sametimeId = new STId(person.getContactId(), "");
		return new STUser(sametimeId, "", "");
	}

	private InstantMessagingService getImService(Person person) {

		Community community = CommunityUtil.getCommunity(person.getCommunityId());

		if (!community.isLoggedIn()) {
			// A null parent shell is passed, so the dialog is not tied to a workbench window.
			MessageDialog.openInformation(null, "Sametime", "Must be logged in to send IM.");
			return null;
		}

		// The service is looked up again whenever the protocol session differs from the cached one.
		STSession protocolSession = (STSession) community.getRtcSession().getProtocolSession();
		// Sessions are compared by identity. A new protocol session, for example after logging in
		// again, causes the service lookup to be repeated.
		if (imSvc == null || protocolSession != imSvcSession) {

			imSvc = (InstantMessagingService) protocolSession
					.getCompApi("com.lotus.sametime.im.ImComp");
			imSvcSession = protocolSession;
		}

		return imSvc;
	}

	private void openConfirmDialog(final String userId) {
		// nop
	}

	private class MyImAdapter extends ImAdapter {

		String names = "@E someone@mail.example";

		public void imOpened(ImEvent imEvent) {

			final Im im = imEvent.getIm();

			// The text is sent as soon as the open event arrives, before the IM is closed below.
			im.sendText(true, names);

			// asyncExec queues the runnable for the UI thread and returns at once. The partner id
			// is therefore read after the close call that follows.
			Display.getDefault().asyncExec(new Runnable() {
				@Override
				public void run() {
					openConfirmDialog(im.getPartner().getId().getId());
				}
			});

			// The IM is closed with reason 0 right after sending, so the exchange is one message
			// only.
			im.close(0);
		}

		public void openImFailed(ImEvent imEvent) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.SendImAction_6);
			}
		}

		public void imClosed(ImEvent imEvent) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.SendImAction_7);
			}

		}

		public void textReceived(ImEvent event) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.SendImAction_8);
			}
		}

		public void dataReceived(ImEvent event) {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.SendImAction_9);
			}
		}

	}

}
