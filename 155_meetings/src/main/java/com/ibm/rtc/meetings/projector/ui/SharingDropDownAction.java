/*
 * Drop-down sharing action whose menu is rebuilt on every getMenu call from the share dialog
 * contributions visible in the session. Items for application and screen sharing are greyed out
 * when the session's active user count is above an auto-disable threshold. Choosing an item opens
 * the share dialog on that contribution. A final "Share current document" item asks for
 * confirmation, then switches sharing to the active content, and it is enabled only for slides.
 * The active content and controller are pushed in through setters and must be set before use.
 */
package com.ibm.rtc.meetings.projector.ui;

import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rtc.meetings.appshare.host.ShareApplicationDialogContrib;
import com.ibm.rtc.meetings.appshare.host.ShareScreenDialogContrib;
import com.ibm.rtc.meetings.core.content.Content;
import com.ibm.rtc.meetings.projector.ProjectorController;
import com.ibm.rtc.meetings.projector.strings.Messages;
import com.ibm.rtc.meetings.ui.ShareDialogContribsFactory;
import com.ibm.rtc.meetings.ui.actions.AbstractMeetingAction;
import com.ibm.rtc.meetings.ui.dialogs.ITabbedDialogContribution;
import com.ibm.rtc.meetings.ui.dialogs.ShareContentDialog;
import com.ibm.rtc.meetings.ui.utils.UIUtils;

import java.util.Map;

import org.eclipse.jface.action.IMenuCreator;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.MenuItem;
import org.eclipse.swt.widgets.Shell;

public class SharingDropDownAction extends AbstractMeetingAction implements IMenuCreator {

	protected ProjectorController controller = null;

	protected Menu menu = null;
	protected Content activeContent = null;
	protected boolean isPresenting = false;
	private boolean isAppshareEnabled = true;
	
	public SharingDropDownAction() {
		super(AS_DROP_DOWN_MENU);
		setMenuCreator(this);
	}

	public void setActiveContent(Content content) {
		this.activeContent = content;
	}

	public void updatePresentingState(boolean isPresenting) {
		this.isPresenting = isPresenting;
	}

	public void setProjectorController(ProjectorController controller) {
		this.controller = controller;
	}

	protected void handlePolicyAvailable(Map policyData) {
	}

	protected void shareCurrentlyActiveDocument() {

		// Sharing switches only if the user confirms with OK and the content reports itself
		// presentable.
		if (UIUtils.showShareConfirmDialog(Display.getCurrent().getActiveShell(), activeContent.getPresenterDisplayName()) == SWT.OK) {
			if (activeContent.isPresentable()) {
				controller.switchSharing(activeContent);

			}
		}
	}

	/**
	 * Opens the share dialog with the given contribution preselected, centred over the action's
	 * shell.
	 */
	protected void showSharingDialog(ITabbedDialogContribution dlgItem) {

		Shell shell = Display.getCurrent().getActiveShell();
		ShareContentDialog dialog = new ShareContentDialog(shell, getSession(), activeContent);
		dialog.setInitialSelection(dlgItem);

		SwtUtils.centerShell(getShell(), dialog.getShell());

		// open Dialog
		dialog.open();
	}

	public Menu getMenu(Control parent) {

		ITabbedDialogContribution[] shareDlgContributors = ShareDialogContribsFactory.getInstance(session).getShareDlgContributors();
		// appshare is disabled when the active user count exceeds the threshold
		long threshold = UIUtils.appShareAutoDisableThresholdInSession(session.getHostURL(), session.getSpaceOwnerId());		
		// A threshold of 0 turns auto-disable off. Otherwise, with a threshold of 50, for example,
		// 51 active users disables app sharing and 50 does not.
		boolean isDisabled = threshold != 0L ?  session.getActiveUserCount() > threshold : false;
		
		if(isDisabled) {
			isAppshareEnabled = false;
		} else {
			isAppshareEnabled = true;
		}
    
		// The menu from the previous call is disposed before a fresh one is built.
		if (menu != null)
			menu.dispose();

		menu = new Menu(parent);		

		for (int i = 0; i < shareDlgContributors.length; i++) {
			
			// skip contributions that are not visible in this session
			if (!shareDlgContributors[i].isVisible(this.getSession())) {
				continue;
			}
			
			final MenuItem menuItem = new MenuItem(menu, SWT.NONE);
			menuItem.setText(shareDlgContributors[i].getMenuDisplayText());
			
			// Only application and screen sharing items depend on the threshold; all other visible
			// contributions stay enabled.
			if(shareDlgContributors[i] instanceof ShareApplicationDialogContrib) {				
				menuItem.setEnabled(isAppshareEnabled);
			} else if (shareDlgContributors[i] instanceof ShareScreenDialogContrib) {				
				menuItem.setEnabled(isAppshareEnabled);
			}
			// The contribution is kept on the item, so one listener shape serves every item by
			// reading it back.
			menuItem.setData(shareDlgContributors[i]);
			
			menuItem.addSelectionListener(new SelectionAdapter() {

				public void widgetSelected(SelectionEvent e) {
					MenuItem item = (MenuItem) e.widget;
					// get sharing dialog contribution assigned to this
					// menu item
					ITabbedDialogContribution dlgCont = (ITabbedDialogContribution) item.getData();
					showSharingDialog(dlgCont);
				}
			});
		}

		// add separator
		new MenuItem(menu, SWT.SEPARATOR);

		// add item "Share current document"
		final MenuItem itemShareCurrentDoc = new MenuItem(menu, SWT.NONE);
		itemShareCurrentDoc.setText(Messages.shareCurrentDocument);
		itemShareCurrentDoc.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				shareCurrentlyActiveDocument();
			}
		});
		// Disabled by default, and enabled only when the active content has type "Slides".
		itemShareCurrentDoc.setEnabled(false);
		
		if (activeContent != null) {

			if (activeContent.getType().equals("Slides")) {
				itemShareCurrentDoc.setEnabled(true);
			}
		}
		menu.setVisible(true);

		return menu;
	}

	/**
	 * Returns null, so this action offers no cascading submenu form.
	 */
	public Menu getMenu(Menu parent) {
		return null;
	}
}
