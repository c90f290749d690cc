/*
 * Fills a menu with the floor-control entries for one participant each time the menu is shown,
 * since isDynamic returns true. fill adds disconnect, mute and unmute through addItem, whose
 * enabled flag comes from the participant's state. It then adds a separator and the
 * floorControlsMenuAction contributions when the plug-in returns any. In the traditional mode,
 * which is the default, entries that don't apply show disabled; in the other mode they are left
 * out. dispose drops the participant, after which fill adds nothing.
 */
package com.ibm.collaboration.realtime.telephony.ui.internal;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.internal.ParticipantInternal;
import com.ibm.collaboration.realtime.telephony.ui.CallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyCallHandler;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.extension.ICallActionControl;
import com.ibm.collaboration.realtime.telephony.ui.menu.extension.FloorControlsMenuAction;
import com.ibm.collaboration.realtime.telephony.ui.menu.extension.FloorControlsMenuActionRunnable;

import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.ContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.viewers.StructuredSelection;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * The moderator's floor-control entries for one call participant (disconnect, mute, unmute and
 * the floorControlsMenuAction contributions), added to a menu manager. In the traditional display
 * mode every entry shows and those that don't apply are disabled; otherwise only the entries that
 * apply show. The control is the call view the menu belongs to.
 */
public class FloorControlMenuManager extends ContributionItem
{
	private static final Logger logger = Logger.getLogger(FloorControlMenuManager.class.getPackage().getName());

	/**
	 * The key under which the plug-in's floor-control contributions are looked up in fill.
	 */
	static final String FLOOR_CONTROL_ID = "com.ibm.collaboration.realtime.telephony.floorcontrol"; //$NON-NLS-1$

	private ParticipantInternal _participant;
	private String _callId;
	private MenuManager _menuManager;
	/**
	 * Read at each fill, so a change takes effect the next time the menu is built.
	 */
	private boolean _traditionalDisplayMode = true;

	public FloorControlMenuManager(ParticipantInternal participant, String callId, ICallActionControl control) {
		_participant = participant;
		_callId = callId;
	}

	public ParticipantInternal getParticipant() {
		return _participant;
	}

	public void setTraditionalDisplayMode(boolean traditional) {
		_traditionalDisplayMode = traditional;
	}

	public void setMenuManager(MenuManager menuManager) {
		_menuManager = menuManager;
	}

	public boolean isDynamic() {
		return true;
	}

	public void dispose() {
		_participant = null;
		_menuManager = null;
	}

	private Call getCall() throws TelephonyServiceException {
		// The call is looked up in CallHandler first, then in the call manager when one exists;
		// the result is null if neither knows the id. A TelephonyServiceException from the lookup
		// reaches addItem's handler, which shows it to the user.
		Call call = CallHandler.getCall(_callId);
		if (call == null && TelephonyCallHandler.getCallManager() != null)
			call = TelephonyCallHandler.getCallManager().getCall(_callId);
		return call;
	}

	public void fill(Menu menu, int index) {
		// The participant is held in a final local so the listeners built here keep it even after
		// dispose clears the field.
		final ParticipantInternal p = _participant;
		if (p == null)
			return;
		// A participant counts as live only when isConnected is true and isDisconnected is false;
		// every built-in entry needs this.
		boolean live = p.isConnected() && !p.isDisconnected();
		addItem(menu, Messages.floor_control_disconnect_participant, live, new Command() {
			public void run() throws TelephonyServiceException {
				Call call = getCall();
				if (call != null)
					call.removeParticipant(p.getId());
			}
		});
		// For a live participant with isMuted false and isMutedByModerator true, Mute is off and
		// Unmute is on; with isMuted true, both are off.
		addItem(menu, Messages.floor_control_mute_participant,
				live && !p.isMuted() && !p.isMutedByModerator(), new Command() {
			public void run() throws TelephonyServiceException {
				p.mute();
			}
		});
		addItem(menu, Messages.floor_control_unmute_participant,
				live && !p.isMuted() && p.isMutedByModerator(), new Command() {
			public void run() throws TelephonyServiceException {
				p.unmute();
			}
		});

		FloorControlsMenuAction[] actions = TelephonyUIPlugin.getDefault().getFloorControlsMenuActions(FLOOR_CONTROL_ID);
		if (actions == null || actions.length == 0)
			return;
		// The separator is added whenever contributions exist, even if every one of them is then
		// skipped below.
		new MenuItem(menu, SWT.SEPARATOR);
		for (int i = 0; i < actions.length; i++) {
			final FloorControlsMenuActionRunnable delegate = actions[i].getRunnable();
			// This follows addItem's rule: a contribution without a runnable is dropped, and a
			// disabled one shows only in traditional mode.
			if (delegate == null || (!actions[i].isEnabled() && !_traditionalDisplayMode))
				continue;
			MenuItem item = new MenuItem(menu, SWT.PUSH);
			item.setText(actions[i].getLabel());
			if (actions[i].getImage() != null)
				item.setImage(actions[i].getImage());
			item.setEnabled(actions[i].isEnabled());
			item.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					// Selection, call id and participant id are set on the runnable just before
					// each run, from the participant and call of this menu.
					delegate.setSelection(new StructuredSelection(p));
					delegate.setCallID(_callId);
					delegate.setParticipantID(p.getId());
					delegate.run();
				}
			});
		}
	}

	private interface Command {
		void run() throws TelephonyServiceException;
	}

	private void addItem(final Menu menu, final String text, boolean enabled, final Command command) {
		// Outside traditional mode, an entry that doesn't apply is not added at all, rather than
		// added disabled.
		if (!enabled && !_traditionalDisplayMode)
			return;
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.setEnabled(enabled);
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				try {
					command.run();
					// the participant's state changes: the menu is built anew next time
					if (_menuManager != null)
						_menuManager.markDirty();
				} catch (TelephonyServiceException ex) {
					if (logger.isLoggable(Level.WARNING))
						logger.log(Level.WARNING, ex.getMessage(), ex);
					// The error dialog takes the entry's text as its title and the exception's
					// localized message as its body.
					MessageDialog.openError(menu.getShell(), text, ex.getLocalizedMessage());
				}
			}
		});
	}
}
