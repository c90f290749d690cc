/*
 * Builds the button row at the bottom of the call window, choosing its content once in the
 * constructor by whether the window holds an incoming call. For an incoming call it makes Accept
 * and Decline; Decline gets a pop-up menu only when the plug-in returns decline contributions for
 * the call window. Otherwise it makes one End call button, whose pop-up menu is rebuilt by
 * updateLeaveCallMenu. addMenuItem wires each menu entry to an Action. Every path that ends the
 * call goes through endCall, which ends the call through CallHandler if it is still known there
 * and then closes the window.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.CallWindow;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUtil;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.menu.extension.DeclineMenuAction;
import com.ibm.collaboration.realtime.telephony.ui.menu.extension.DeclineMenuActionRunnable;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.Action;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * The button bar at the bottom of the call window: Accept and Decline (with the contributed
 * decline entries) while a call comes in, then End call with its leave/end-for-everyone menu.
 */
public class CallActionBar extends Composite {

	private static final Logger logger = Logger.getLogger(CallActionBar.class.getName());

	private final CallWindow _callWindow;

	/**
	 * Stays null for an incoming-call bar, so updateLeaveCallMenu does nothing there.
	 */
	private Menu _leaveCallMenu;

	public CallActionBar(CallWindow callWindow, Composite parent, int style) {
		super(parent, style);
		_callWindow = callWindow;
		setBackground(parent.getBackground());
		RowLayout layout = new RowLayout(SWT.HORIZONTAL);
		layout.marginLeft = 5;
		layout.spacing = 5;
		setLayout(layout);
		// The choice is made only here; nothing in this class turns an incoming bar into the End
		// call button later.
		if (_callWindow.isIncomingCall())
			createIncomingButtons();
		else
			createEndCallButton();
	}

	private void createIncomingButtons() {
		Action accept = new Action(Messages.accept) {
			public void run() {
				// on the device the call names, else on the number an answer dials (the preferred
				// telephone, else the first one)
				EndpointDescriptor device = _callWindow.getDeviceInUse();
				_callWindow.acceptCall(device != null ? device : EndpointManager.getFirstTelephoneEndpoint());
			}
		};
		new CallButton(this, TelephonyUIPlugin.getDefault().getImage("images/call_TB.png"), //$NON-NLS-1$
				Messages.accept, null, null, accept, CallButton.PHONE_MODE);

		final Action decline = new Action(Messages.decline) {
			public void run() {
				_callWindow.rejectCall();
				_callWindow.setNotDefaultClose(true);
				_callWindow.close();
			}
		};
		Menu declineMenu = null;
		DeclineMenuAction[] actions = TelephonyUIPlugin.getDefault().getDeclineMenuActions("callWindow"); //$NON-NLS-1$
		// With no contributions, Decline gets a null menu and just runs decline. Otherwise the
		// menu repeats Decline as its first entry, followed by one entry per contribution in the
		// order returned.
		if (actions != null && actions.length > 0) {
			declineMenu = new Menu(getShell(), SWT.POP_UP);
			addMenuItem(declineMenu, Messages.decline, decline);
			for (int i = 0; i < actions.length; i++) {
				// Each selection hands the runnable the window's incoming call event as it is at
				// that moment, then runs it.
				final DeclineMenuActionRunnable runnable = actions[i].getRunnable();
				MenuItem item = addMenuItem(declineMenu, actions[i].getLabel(), new Action() {
					public void run() {
						runnable.setIncomingCallEvent(_callWindow.getIncomingCall());
						runnable.run();
					}
				});
				// The enabled state is read once, when the menu is built, and is not refreshed
				// afterwards.
				item.setEnabled(actions[i].isEnabled());
			}
		}
		new CallButton(this, TelephonyUIPlugin.getDefault().getImage("images/hangup_TB.png"), //$NON-NLS-1$
				Messages.decline, null, declineMenu, decline, CallButton.PHONE_MODE);
	}

	private void createEndCallButton() {
		// as the tool bar's End call: a moderator ends the call for everyone, a participant leaves it
		Action end = new Action(Messages.end_call) {
			public void run() {
				endCall(false);
			}
		};
		// The menu must exist before updateLeaveCallMenu runs, or that method returns without
		// adding entries.
		_leaveCallMenu = new Menu(getShell(), SWT.POP_UP);
		updateLeaveCallMenu();
		new CallButton(this, TelephonyUIPlugin.getDefault().getImage("images/hangup_TB.png"), //$NON-NLS-1$
				SwtUtils.removeMnemonic(Messages.end_call), null, _leaveCallMenu, end, CallButton.NO_MODE);
	}

	/**
	 * Rebuilds the End call menu: Leave call always, End call for everyone for a moderator of a
	 * call with more than two participants.
	 */
	public void updateLeaveCallMenu() {
		if (_leaveCallMenu == null || _leaveCallMenu.isDisposed())
			return;
		// All old entries are disposed first, so repeated calls replace the entries instead of
		// stacking duplicates.
		MenuItem[] items = _leaveCallMenu.getItems();
		for (int i = 0; i < items.length; i++)
			items[i].dispose();
		addMenuItem(_leaveCallMenu, Messages.menu_leave_call, new Action() {
			public void run() {
				endCall(true);
			}
		});
		// For example, a moderator in a call with 3 participants gets both entries, while a call
		// with 2 shows only Leave call. Pressing the button itself still calls endCall(false).
		if (_callWindow.getParticipantCount() > 2 && TelephonyUtil.isModerator(_callWindow.getCallID())) {
			addMenuItem(_leaveCallMenu, Messages.menu_end_call_for_everyone, new Action() {
				public void run() {
					endCall(false);
				}
			});
		}
	}

	/**
	 * justLeave is true only for the Leave call entry. If CallHandler no longer knows the call, or
	 * ending it throws (the error is logged), the window is closed anyway.
	 */
	private void endCall(boolean justLeave) {
		if (CallHandler.getCall(_callWindow.getCallID()) != null) {
			try {
				CallHandler.endCall(_callWindow.getCallID(), justLeave);
			} catch (TelephonyServiceException e) {
				if (logger.isLoggable(Level.WARNING))
					logger.log(Level.WARNING, e.getMessage(), e);
			}
		}
		_callWindow.close();
	}

	private MenuItem addMenuItem(Menu menu, String text, final Action action) {
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		// A null label becomes an empty item instead of failing in setText.
		item.setText(text != null ? text : ""); //$NON-NLS-1$
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				action.run();
			}
		});
		return item;
	}
}
