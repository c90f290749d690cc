/*
 * Fills the video drop-down each time the tool bar button opens it. It adds three push items that
 * forward to the call's control: pause or resume my video, show or hide my preview, and toggle
 * full screen. The button's text and tooltip both use the video label.
 */
package com.ibm.collaboration.realtime.telephony.ui.toolbar;

import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.ui.extension.ICallActionControl;
import com.ibm.collaboration.realtime.telephony.ui.extension.MenuEnabledCallAction;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;

/**
 * The video drop-down of a call's tool bar: pause or resume my video, show or hide my video,
 * and full screen, each done by the call's control.
 */
public class ToolBarVideoActions extends MenuEnabledCallAction {

	public ToolBarVideoActions() {
		setText(Messages.video);
		setToolTipText(Messages.video);
	}

	public void addMenuItems(Menu menu) {
		// The control is read when the menu is filled, so each item acts on the control bound at
		// that moment.
		final ICallActionControl control = getControl();
		if (control == null) {
			// With no control bound, the menu still opens, but it is empty.
			return;
		}
		addItem(menu, Messages.pause_my_video, new Runnable() {
			public void run() {
				control.pauseResumeVideo();
			}
		});
		addItem(menu, Messages.preview_my_video, new Runnable() {
			public void run() {
				control.hideShowLocalVideo();
			}
		});
		addItem(menu, Messages.full_screen_video, new Runnable() {
			public void run() {
				control.toggleFullScreenMode();
			}
		});
	}

	private void addItem(Menu menu, String text, final Runnable runnable) {
		// Items carry no enabled or checked state from the control; each is always enabled, and
		// the control decides what a repeated press does.
		MenuItem item = new MenuItem(menu, SWT.PUSH);
		item.setText(text);
		item.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				runnable.run();
			}
		});
	}
}
