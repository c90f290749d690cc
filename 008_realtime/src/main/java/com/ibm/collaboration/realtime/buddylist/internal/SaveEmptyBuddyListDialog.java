/*
 * Asks what to do when an empty contact list is about to be saved, offers two or three radio
 * choices, and records the answer. The caller should call showRestoreOption before opening, since
 * getOptionsComposite reads it while building the buttons. The standard button bar is replaced by
 * a single OK button inside the dialog area. okPressed turns the selected radio into one of the
 * three resolution constants, stores it in the saveEmptyList preference, and keeps it for
 * getSaveEmtpyBuddylistResolution.
 */
package com.ibm.collaboration.realtime.buddylist.internal;

import com.ibm.collaboration.realtime.imhub.ImHub;
import com.ibm.collaboration.realtime.imhub.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class SaveEmptyBuddyListDialog extends Dialog {
	/**
	 * These values are both stored in the saveEmptyList preference and returned to the caller, so
	 * changing them stops previously stored values from preselecting a button.
	 */
	static final String SAVE_EMPTY_BL = "saveEmtpyBuddylist";
	static final String RESTORE_LAST_SAVED_BL = "revertToLastSavedBuddylist";
	static final String DO_NOT_SAVE_BL = "doNotSaveBuddylist";
	
	/**
	 * Null until OK is pressed, and also null if no radio was selected.
	 */
	private String saveEmtpyBuddylistResolution;
	private boolean showRestoreOption;

	private Button okButton;
	private Button saveEmptyBlBtn;
	private Button dontSaveBlBtn;
	private Button restoreLastSavedBlBtn;
	
	SaveEmptyBuddyListDialog(Shell parentShell) {
		super(parentShell);
		setShellStyle(SWT.APPLICATION_MODAL | SWT.TITLE
				| SWT.MODELESS | SWT.BORDER | getDefaultOrientation());
	}
	
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.contactList);
		shell.setImage(ImageCache.getImage(ImHub.getDefault(), "images/icon.png"));
	}
	
	protected void showRestoreOption(boolean showRestoreOption) {
		this.showRestoreOption = showRestoreOption;
	}
	
	/**
	 * Returning the parent adds no standard OK or Cancel buttons; the dialog area creates its own
	 * OK button instead.
	 */
	protected Control createButtonBar(Composite parent) {
		return parent;
	}
	
	protected Control createDialogArea(Composite parent) {
		Composite bottomComp = new Composite(parent, SWT.NONE);
		bottomComp.setLayout(new FormLayout());

		Label l = new Label(bottomComp, SWT.WRAP);
		l.setText(Messages.aboutToSaveEmptyBlPrompt);

		Composite c = getOptionsComposite(bottomComp);

		okButton = new Button(bottomComp, SWT.PUSH);
		okButton.setText(" " + Messages.ok + " ");

		okButton.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				okPressed();
			}
		});


		// set the default button
		Shell shell = getShell();
		// Making OK the default button lets the Enter key confirm the dialog.
		if (shell != null) {
			shell.setDefaultButton(okButton);
		}

		FormData fd = new FormData();
		fd.top = new FormAttachment(0, 10);
		fd.left = new FormAttachment(0, 10);
		fd.right = new FormAttachment(100, -10);
		l.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(l, 10);
		fd.left = new FormAttachment(0, 10);
		c.setLayoutData(fd);

		fd = new FormData();
		fd.top = new FormAttachment(c, 10);
		fd.right = new FormAttachment(100, -12);
		fd.bottom = new FormAttachment(100, -10);
		fd.width = 75;
		okButton.setLayoutData(fd);

		return bottomComp;
	}


	private Composite getOptionsComposite(Composite parent) {
		Composite c = new Composite(parent, SWT.NONE);
		
		GridLayout layout = new GridLayout();  
        layout.numColumns = 1;
        layout.marginLeft = 7;
        c.setLayout(layout);
		
        // The last stored resolution preselects the matching radio; if it matches none, no radio
        // starts selected.
        String resolution = ImHub.getDefault().getPref("saveEmptyList");
        
		saveEmptyBlBtn = new Button(c, SWT.RADIO);
		saveEmptyBlBtn.setText(Messages.proceedAndDeleteContactList);
		saveEmptyBlBtn.setLayoutData(new GridData(GridData.FILL_BOTH));
		saveEmptyBlBtn.setSelection(SAVE_EMPTY_BL.equals(resolution));
		
		if (showRestoreOption) {
			// Created only with the restore option, so it is null otherwise, and its one read
			// checks showRestoreOption first; this button shows the restore text and maps to
			// RESTORE_LAST_SAVED_BL.
			dontSaveBlBtn = new Button(c, SWT.RADIO);
			dontSaveBlBtn.setText(Messages.restoreLastSavedBuddylist);
			dontSaveBlBtn.setLayoutData(new GridData(GridData.FILL_BOTH));
			dontSaveBlBtn.setSelection(RESTORE_LAST_SAVED_BL.equals(resolution));
		}
		
		// This button shows the do-not-save text and maps to DO_NOT_SAVE_BL.
		restoreLastSavedBlBtn = new Button(c, SWT.RADIO);
		restoreLastSavedBlBtn.setText(Messages.doNotSaveBuddylist);
		restoreLastSavedBlBtn.setLayoutData(new GridData(GridData.FILL_BOTH));
		restoreLastSavedBlBtn.setSelection(DO_NOT_SAVE_BL.equals(resolution));

		return c;
	}
	
	/**
	 * Checks the radios in display order and returns the first one selected; it also writes the
	 * result to the preference, even when the result is null.
	 */
	private String getSaveEmtpyBlSelection() {
		String resolution = null;
		
		if (saveEmptyBlBtn.getSelection()) {
			resolution = SAVE_EMPTY_BL;
		} else if (showRestoreOption && dontSaveBlBtn.getSelection()) {
			resolution = RESTORE_LAST_SAVED_BL;
		} else if (restoreLastSavedBlBtn.getSelection()) {
			resolution = DO_NOT_SAVE_BL;
		}
		
		ImHub.getDefault().storePref("saveEmptyList", resolution);
		
		return resolution;
	}
	
	protected void okPressed() {
		saveEmtpyBuddylistResolution = getSaveEmtpyBlSelection();
		super.okPressed();
	}

	public String getSaveEmtpyBuddylistResolution() {
		return saveEmtpyBuddylistResolution;
	}
}
