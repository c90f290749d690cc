/*
 * Hosts tabbed share contributions in a modal shell with Share and Cancel buttons. The constructor
 * picks the shell style and size by platform and full-screen state. It then asks the factory for
 * the session's contributors, adds a navigator item for each visible one and builds the buttons.
 * open selects the initial contribution, either the one passed to setInitialSelection or the one
 * whose display text was saved in session data on the last successful share. It then shows the
 * shell without waiting. currentSelection follows navigator changes and receives activated and
 * deactivated calls. Share closes the shell only when the selected contribution accepts; Cancel
 * notifies every contribution and closes.
 */
package com.ibm.rtc.meetings.ui.dialogs;

import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.content.Content;
import com.ibm.rtc.meetings.ui.FormNavigator;
import com.ibm.rtc.meetings.ui.FormNavigatorAdapter;
import com.ibm.rtc.meetings.ui.FormNavigatorItem;
import com.ibm.rtc.meetings.ui.MeetingsUIPlugin;
import com.ibm.rtc.meetings.ui.ShareDialogContribsFactory;
import com.ibm.rtc.meetings.ui.strings.Messages;
import com.ibm.rtc.meetings.ui.utils.UIUtils;

import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ShareContentDialog {
	
	/**
	 * Session data key holding the display text of the contribution last shared; open reads it to
	 * restore the selection.
	 */
	private static final String LAST_SELECTION = "DialogLastSelection"; //$NON-NLS-1$

	private Shell shell = null;
	protected Session session = null;

	protected ITabbedDialogContribution[] dialogContributors = null;
	protected FormNavigator formNavigator = null;
	/**
	 * Keyed by navigator item and filled only for visible contributors; the selection handlers and
	 * Cancel act on its values.
	 */
	private Map<FormNavigatorItem, ITabbedDialogContribution> contributorToFormNavigatorItemMap = new HashMap<FormNavigatorItem, ITabbedDialogContribution>();
	protected ITabbedDialogContribution currentSelection = null;
	private Point initialLocation = null;
	
	private Composite contentArea = null;
	private Composite buttonBar = null;
	private Content activeContent = null;

	/**
	 * Set before either button closes the shell, so the shell-closed listener does not cancel the
	 * current contribution a second time.
	 */
	private boolean okOrCancelPressed = false;

	private Logger logger = Logger.getLogger(ShareContentDialog.class.getName());
	
	public ShareContentDialog(Shell parentShell, Session activeSession, Content content) {
		this.activeContent = content;
		// Checked first, so a Linux parent that is not ON_TOP gets a non-resizable modal shell
		// even in full screen; the full-screen branch adds ON_TOP to keep the dialog above other
		// windows.
		if (OSUtils.isLinux() && (parentShell.getStyle() & SWT.ON_TOP) != SWT.ON_TOP) {
			shell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.PRIMARY_MODAL);
		} else if (activeSession.isFullScreen()) {
			shell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.PRIMARY_MODAL | SWT.ON_TOP); 
			shell.setMinimumSize(500, 300);
		} else {
			shell = new Shell(parentShell, SWT.DIALOG_TRIM | SWT.RESIZE | SWT.PRIMARY_MODAL); 
			shell.setMinimumSize(500, 300);
		}

		session = activeSession;
		shell.setText(Messages.shareContentDlgTitle);
		Image img = MeetingsUIPlugin.getDefault().getImage("ImageMeetingsIcon16");
		shell.setImage(img);

		// Linux only gets a larger minimum size instead of a fixed size
		if (!OSUtils.isLinux()) {
			// Elsewhere the shell starts at 600x450 with the 500x300 minimum; on Linux the minimum
			// becomes 750x450 instead, overriding any earlier minimum.
			this.shell.setSize(600, 450);
		} else {
			if (logger.isLoggable(Level.FINE))
				logger.fine("OS is Linux, setting size to (750, 450)");
			this.shell.setMinimumSize(750,450);
		}
		
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		layout.marginWidth = 0;
		layout.marginHeight = 0;
		layout.horizontalSpacing = 0;
		layout.verticalSpacing = 0;
		shell.setLayout(layout);

		shell.addShellListener(new ShellAdapter() {

			public void shellClosed(ShellEvent e) {
				// Closing from the title bar cancels only the current contribution, whereas the
				// Cancel button cancels every contribution.
				if (!okOrCancelPressed && currentSelection != null) {
					currentSelection.handleCancelPressed();
				}
			}
		});
		
		contentArea = new Composite(shell, SWT.NONE);
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		gd.horizontalAlignment = SWT.FILL;
		gd.verticalAlignment = SWT.FILL;
		contentArea.setLayoutData(gd);
		
		buttonBar = new Composite(shell, SWT.NONE);
		gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = false;
		gd.verticalAlignment = SWT.BOTTOM;
		gd.horizontalAlignment = SWT.FILL;
		buttonBar.setLayoutData(gd);
		
		// Contributors must be fetched before createDialogArea, which iterates over them.
		dialogContributors = ShareDialogContribsFactory.getInstance(session).getShareDlgContributors();
		createDialogArea();
		createButtonArea();
	}

	public Shell getShell() {
		return shell;
	}

	public void setInitialLocation(int x, int y) {
		initialLocation = new Point(x, y);
	}

	public void setInitialSelection(ITabbedDialogContribution initialSelection) {
		this.currentSelection = initialSelection;
	}

	public void open() {

		// Selects and activates the item mapped to the preset contribution; if that contribution
		// is not among the visible ones, nothing is selected.
		if (currentSelection != null) {
			for (FormNavigatorItem item : getContributorsToFormNavigatorItemMap().keySet()) {
				ITabbedDialogContribution contrib = getContributorsToFormNavigatorItemMap().get(item);
				if (contrib != null ) {
					if (contrib.equals(currentSelection)) {
						formNavigator.select(item);
						contrib.activated();
					}
				}
			}
		}
		else {
			// A null or unmatched saved text leaves currentSelection null, so Share does nothing
			// until a selection is made.
			String lastSelection = (String)session.getData(LAST_SELECTION);
			for (FormNavigatorItem item : getContributorsToFormNavigatorItemMap().keySet()) {
				ITabbedDialogContribution contrib = getContributorsToFormNavigatorItemMap().get(item);
				if (contrib.getDisplayText().equals(lastSelection)) {
					currentSelection = contrib;
					formNavigator.select(item);
					contrib.activated();	
					break;
				}
			}
		}
		
		shell.layout();
		if (logger.isLoggable(Level.FINE))
			logger.fine("Shell Size: " + shell.getSize());
		if (initialLocation != null) {
			shell.setLocation(initialLocation);
		} 
		
		// Returns right after showing, because no event loop runs here, so the caller regains
		// control while the dialog is still open.
		shell.open();
		shell.forceActive();
		
	}
	
	private void createDialogArea() {
		initializeDialogExtensions(contentArea);
	}
	
	private void createButtonArea() {
		
		GridLayout layout = new GridLayout();
		layout.marginWidth = 10;
		layout.marginHeight = 10;
		layout.verticalSpacing = 0;
		layout.horizontalSpacing = 0;
		layout.numColumns = 2;
		buttonBar.setLayout(layout);
		
		// The filler label takes the spare width, pushing the button group to the right edge.
		Label hfill = new Label(buttonBar, SWT.NONE);
		GridData gd = new GridData();
		gd.grabExcessHorizontalSpace = true;
		gd.horizontalAlignment = GridData.FILL;
		hfill.setLayoutData(gd);
		
		Composite buttonOuter = new Composite(buttonBar, SWT.NONE);
		gd = new GridData();
		gd.horizontalAlignment = SWT.RIGHT;
		buttonOuter.setLayoutData(gd);
		
		GridLayout inlayout = new GridLayout();
		inlayout.numColumns = 2;
		inlayout.horizontalSpacing = 5;
		// Equal-width columns with a 60-pixel minimum keep Share and Cancel the same size.
		inlayout.makeColumnsEqualWidth = true;
		inlayout.marginWidth = 0;
		inlayout.marginHeight = 0;
		buttonOuter.setLayout(inlayout);
		
		Button okButton = new Button(buttonOuter, SWT.PUSH);
		okButton.setText(Messages.action_share);
		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleOkPressed();
			};
		});
		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.minimumWidth = 60;
		okButton.setLayoutData(gd);
		
		Button cancelButton = new Button(buttonOuter, SWT.PUSH);
		cancelButton.setText(Messages.action_cancel);
		cancelButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				handleCancelPressed();
			}
		});
		
		gd = new GridData();
		gd.horizontalAlignment = SWT.FILL;
		gd.grabExcessHorizontalSpace = true;
		gd.minimumWidth = 60;
		cancelButton.setLayoutData(gd);
	}

	private void initializeDialogExtensions(Composite comp) {
		formNavigator = new FormNavigator(comp, false);
		formNavigator.addListener(new FormNavigatorHandler());
		for (int i = 0; i < dialogContributors.length; i++) {
			// Only contributors visible for this session get an item, and each builds its
			// component inside that item's view composite.
			if (dialogContributors[i].isVisible(session)) {
				FormNavigatorItem item = new FormNavigatorItem(formNavigator);
				item.setText(dialogContributors[i].getDisplayText());
				item.setDefaultImage(dialogContributors[i].getDisplayIcon());
				dialogContributors[i].createComponent(item.getViewComposite(), session);
				getContributorsToFormNavigatorItemMap().put(item, dialogContributors[i]);
			}
		}
	}

	private Map<FormNavigatorItem, ITabbedDialogContribution> getContributorsToFormNavigatorItemMap() {
		return contributorToFormNavigatorItemMap;
	}

	/**
	 * The flag is set before close because shell.close fires the shell-closed listener.
	 */
	private void handleCancelPressed() {
		okOrCancelPressed = true;
		for (ITabbedDialogContribution contrib : getContributorsToFormNavigatorItemMap().values()) {
			contrib.handleCancelPressed();
		}
		shell.close();
	}

	/**
	 * Does nothing without a selection. With no active content, or when this user is its
	 * presenter, the share goes ahead. Otherwise a confirmation naming the current presenter is
	 * shown, and only a return of 32 proceeds. A false result from the contribution keeps the
	 * dialog open; success saves its display text under LAST_SELECTION for the next open.
	 */
	private void handleOkPressed() {
		if (currentSelection != null) {
			if (activeContent == null || activeContent.isPresenter()) {
				if (currentSelection.handleOkPressed()) {
					session.setData(LAST_SELECTION, currentSelection.getDisplayText());
					okOrCancelPressed = true;
					shell.close();
				}
			} else {
				int rc = UIUtils.showShareConfirmDialog(getShell(),
						activeContent.getPresenterDisplayName());
				if (rc == 32) {
					if (currentSelection.handleOkPressed()) {
						session.setData(LAST_SELECTION, currentSelection.getDisplayText());
						okOrCancelPressed = true;
						shell.close();
					}
				}
			}
		}
	}

	/**
	 * Only selection changes are acted on; reset, ok and cancel events are ignored.
	 */
	private class FormNavigatorHandler extends FormNavigatorAdapter {

		public void selectionChanged(FormNavigatorItem item) {
			handleSelectionChanged(item);
		}

		public void reset() {
		}

		public void ok() {
		}

		public void cancel() {
		}
	}

	/**
	 * Deactivates the previous contribution before activating the new one. The item must be one
	 * added to the map, or the lookup yields null and the activated call fails.
	 */
	private void handleSelectionChanged(FormNavigatorItem item) {
		if (currentSelection != null) {
			currentSelection.deactivated();
		}
		currentSelection = contributorToFormNavigatorItemMap.get(item);
		currentSelection.activated();
		
	}

}
