/*
 * Builds the tray icon and right-click menu for one call. The constructor gathers the contributed
 * tray call actions for the control's plugin id, binding each to the control and the call, then
 * creates a tray item whose menu-detect event calls showMenu. The tool tip is refreshed only when
 * updateTray is called. The actions are gathered even when the display has no system tray, but
 * then no tray item exists and every later tray method does nothing to the tray.
 */
package com.ibm.collaboration.realtime.telephony.ui.actions;

import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallAction;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallActionDescriptor;
import com.ibm.collaboration.realtime.telephony.ui.extension.ICallActionControl;
import com.ibm.collaboration.realtime.telephony.ui.extension.ITrayCallActionExtension;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Tray;
import org.eclipse.swt.widgets.TrayItem;

/**
 * The system tray entry of a call: its tool tip names the control, and its menu lists the
 * contributed tray call actions that are visible for the call. Without a system tray it shows
 * nothing.
 */
public class CallSystemTray {

	private final Shell _shell;
	private final ICallActionControl _control;
	/**
	 * Holds only the descriptor actions that implement ITrayCallActionExtension; other call
	 * actions never appear in the tray menu.
	 */
	private final List<ITrayCallActionExtension> _actions = new ArrayList<ITrayCallActionExtension>();
	private TrayItem _trayItem;
	private Menu _menu;

	public CallSystemTray(Shell shell, ICallActionControl control, Call call) {
		_shell = shell;
		_control = control;
		TelephonyUIPlugin plugin = TelephonyUIPlugin.getDefault();
		List descriptors = plugin != null ? plugin.getCallActions() : null;
		if (descriptors != null) {
			for (Object o : descriptors) {
				CallAction action = ((CallActionDescriptor) o).getAction(control.getPluginId());
				if (action instanceof ITrayCallActionExtension) {
					action.setControl(control);
					action.setCall(call);
					_actions.add((ITrayCallActionExtension) action);
				}
			}
		}
		// getSystemTray returns null on platforms without a tray, which leaves _trayItem null.
		Tray tray = shell.getDisplay().getSystemTray();
		if (tray != null) {
			_trayItem = new TrayItem(tray, SWT.NONE);
			if (plugin != null) {
				_trayItem.setImage(plugin.getCallIcon());
			}
			_trayItem.addListener(SWT.MenuDetect, new Listener() {
				public void handleEvent(Event event) {
					showMenu();
				}
			});
			updateTray();
		}
	}

	/**
	 * Refreshes the tool tip from the control's title.
	 */
	public void updateTray() {
		if (_trayItem != null && !_trayItem.isDisposed()) {
			_trayItem.setToolTipText(_control.getTitle());
		}
	}

	/**
	 * Builds a fresh menu on every right-click, so each item's visibility and enabled state
	 * reflect the action at that moment.
	 */
	private void showMenu() {
		// Disposes the menu from the previous right-click so that only one popup menu stays alive.
		if (_menu != null && !_menu.isDisposed()) {
			_menu.dispose();
		}
		Menu menu = new Menu(_shell, SWT.POP_UP);
		_menu = menu;
		for (final ITrayCallActionExtension action : _actions) {
			if (action.isVisible()) {
				MenuItem item = new MenuItem(menu, SWT.PUSH);
				item.setText(action.getText());
				item.setEnabled(action.isEnabled());
				item.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent e) {
						action.run();
					}
				});
			}
		}
		menu.setVisible(true);
	}

	/**
	 * Also disposes the shell given to the constructor, so the caller must not use that shell
	 * after this call.
	 */
	public void destroyTrayItem() {
		if (_trayItem != null && !_trayItem.isDisposed()) {
			_trayItem.dispose();
		}
		_trayItem = null;
		if (!_shell.isDisposed()) {
			_shell.dispose();
		}
	}
}
