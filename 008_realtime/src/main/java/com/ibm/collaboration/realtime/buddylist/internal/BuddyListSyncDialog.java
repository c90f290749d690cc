package com.ibm.collaboration.realtime.buddylist.internal;

import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

/**
 * BuddyListSyncDialog presents the user with a list of possible solutions to buddy list conflicts
 * when buddy list synchronization is enabled, and the contact list has been modified elsewhere.
 * 
 * 
 */
public class BuddyListSyncDialog extends BuddyListConflictDialog {
	/**
	 * Compared with equals against the buddyListSynchPref value and returned as the selection. The
	 * strings must stay the same as those stored there.
	 */
	static final String BL_SYNC_KEEP_NEW = "keepLocal";
	static final String BL_SYNC_REPLACE_NEW = "replaceLocal";
	static final String BL_SYNC_MERGE = "merge";

	private Button keepLocalCopyBtn;
	private Button replaceLocalCopyBtn;
	private Button mergeRemoteCopyBtn;

	/**
	 * @param parentShell
	 */
	protected BuddyListSyncDialog(Shell parentShell) {
		super(parentShell, Messages.contactListSyncText);
	}

	/**
	 * Configures the shell title and image
	 * 
	 * @param newShell
	 *            The new shell.
	 */
	@Override
	protected void configureShell(Shell newShell) {
		super.configureShell(newShell);
		newShell.setText(Messages.contactListSync);
		newShell.setImage(ImageCache.getImage(ImHub.getDefault(), "images/icon.png"));
	}

	/**
	 * Set up the options (radio buttons) used to pick a solution, and initialize the user interface
	 * state for the dialog.
	 * 
	 * @param parent
	 *            The Composite that holds the buttons.
	 * 
	 * @return A Composite holding the buttons and options.
	 * 
	 */
	@Override
	protected Composite getOptionsComposite(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		GridLayout optionsLayout = new GridLayout();
		optionsLayout.numColumns = 1;
		// Indents the radio options under the dialog text.
		optionsLayout.marginLeft = 30;
		composite.setLayout(optionsLayout);
		String choice = ImHub.getDefault().getPref("buddyListSynchPref");
		// A missing or empty preference defaults to merge. "".equals is null-safe, so a null
		// choice reaches the second test without an exception.
		if ("".equals(choice) || choice == null) {
			choice = BL_SYNC_MERGE;
		}
		// A radio is preselected only when the preference equals its constant. Any other stored
		// value leaves all three unselected.
		keepLocalCopyBtn = new Button(composite, SWT.RADIO);
		keepLocalCopyBtn.setText(Messages.keepNew);
		keepLocalCopyBtn.setLayoutData(new GridData(GridData.FILL_BOTH));
		keepLocalCopyBtn.setSelection(BL_SYNC_KEEP_NEW.equals(choice));

		replaceLocalCopyBtn = new Button(composite, SWT.RADIO);
		replaceLocalCopyBtn.setText(Messages.replaceNew);
		replaceLocalCopyBtn.setLayoutData(new GridData(GridData.FILL_BOTH));
		replaceLocalCopyBtn.setSelection(BL_SYNC_REPLACE_NEW.equals(choice));

		mergeRemoteCopyBtn = new Button(composite, SWT.RADIO);
		mergeRemoteCopyBtn.setText(Messages.mergeNewAndOldLists);
		mergeRemoteCopyBtn.setLayoutData(new GridData(GridData.FILL_BOTH));
		mergeRemoteCopyBtn.setSelection(BL_SYNC_MERGE.equals(choice));

		return composite;
	}

	@Override
	protected String getConflictResolutionSelection() {
		// Stays null when no option is selected, which the preference state above can cause.
		String result = null;
		if (keepLocalCopyBtn.getSelection()) {
			result = BL_SYNC_KEEP_NEW;
		} else if (replaceLocalCopyBtn.getSelection()) {
			result = BL_SYNC_REPLACE_NEW;
		} else if (mergeRemoteCopyBtn.getSelection()) {
			result = BL_SYNC_MERGE;
		}
		return result;
	}

}
