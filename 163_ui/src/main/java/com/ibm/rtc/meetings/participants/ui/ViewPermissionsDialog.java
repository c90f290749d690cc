/*
 * Shows the session user's permissions in a dialog as four entries: present content, library
 * downloads, room management and recording. Each entry has an icon, a bold title and a
 * description. The flags come from a PermissionsController looked up from the session, and when
 * the policy cache holds policies for the session's host URL and user, the download and record
 * flags can only be narrowed by those policies. A bold font built in the constructor is released
 * when the dialog's shell is disposed, and the single OK button closes the dialog.
 */
package com.ibm.rtc.meetings.participants.ui;

import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.participants.ui.strings.Messages;
import com.ibm.rtc.meetings.permissions.PermissionsController;
import com.ibm.rtc.meetings.policy.Policy;
import com.ibm.rtc.meetings.policy.PolicyCache;
import com.ibm.rtc.meetings.ui.MeetingsUIPlugin;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Font;
import org.eclipse.swt.graphics.FontData;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class ViewPermissionsDialog extends Dialog {

	private Shell shell = null;
	private Session session = null;
	private PermissionsController controller = null;
	private Font boldFont = null;
	
	public ViewPermissionsDialog(Shell parent, Session session) {
		super(parent);
		setShellStyle(34929);
		this.session = session;
		// Every FontData of the parent's font is made bold. The resulting Font belongs to this
		// dialog and must be freed in dispose.
		FontData fontData[] = parent.getFont().getFontData();
		for(int i=0;i<fontData.length;i++)
			fontData[i].setStyle(SWT.BOLD);
		boldFont = new Font(parent.getDisplay(),fontData);
	}

	@Override
	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		shell.setText(Messages.viewPermissionsDlgTitle);
		shell.setImage(MeetingsUIPlugin.getDefault().getImage("Start_Instant_Meeting_18x18.png") );
		// layout of the shell
		GridLayout layout = new GridLayout();
		layout.numColumns = 1;
		shell.setLayout (layout);
        // Tying dispose to shell disposal frees the bold font however the dialog is closed.
        shell.addDisposeListener(new DisposeListener(){
			public void widgetDisposed(DisposeEvent e) {
				dispose();
			}
        });
	}
	
	protected void dispose(){
		boldFont.dispose();
	}
	
	/**
	 * Adds a single OK push button, right-aligned by SWT.END with grabbed horizontal space, that
	 * closes the dialog; the parent is returned rather than the button.
	 */
	protected Control createButtonArea(Composite parent) {
		Button okButton = new Button(parent, SWT.PUSH);
		okButton.setText(Messages.okButtonText);
		okButton.setLayoutData(new GridData(SWT.END, SWT.CENTER, true, false));
		okButton.addSelectionListener(new SelectionAdapter(){
			public void widgetSelected(SelectionEvent e) {
				ViewPermissionsDialog.this.close();
			}
		});
		return (parent);
	}
	
	
	protected PermissionsController getPermissionsController(){
	 	// Looked up once under the key "permissionsController" and cached; the cast fails if the
	 	// session holds another type under that key.
	 	if(controller==null){
	 		controller = (PermissionsController)session.getController("permissionsController");
	 	}
	 	return controller;
	}

	/**
	 * Creates the permissions panel.
	 * 
	 * @param parent
	 *            parent composite.
	 * @return control instance 
	 */
	@Override
	protected Control createDialogArea(Composite parent) {
		Composite composite = new Composite(parent, SWT.NONE);
		composite.setLayoutData(new GridData(SWT.FILL, SWT.FILL, true, true));
		GridLayout layout = new GridLayout();
		layout.numColumns = 2;
		composite.setLayout(layout);
		boolean invited = false;
		boolean canRecord = false;
		boolean canDownload = false;
		boolean isManager = false;
		boolean isPresenter = false;
		
		
		// Set when the policy cache holds policies for this host URL and user name, which enables
		// the policy checks below.
		invited = PolicyCache.getPolicyCache().isPolicyAvailable(session.getHostURL(), session.getUserName());
		isManager = getPermissionsController().isManager(session.getUserName());
		isPresenter = getPermissionsController().isPresenter(session.getUserName());
		canRecord = getPermissionsController().canRecord(session.getUserName());
		canDownload = getPermissionsController().canDownload(session.getUserName());
		
		// Policies can only remove a permission. Boolean.parseBoolean treats anything but a
		// case-insensitive "true", including null, as false. With canDownload true, a policy value
		// "false" clears it and "TRUE" keeps it, while a missing policy leaves the controller's
		// answer unchanged.
		if(invited){
			PolicyCache cache = PolicyCache.getPolicyCache();
			Policy downloadPolicy = cache.getPolicyById(session
					.getHostURL(), session.getUserName(),
					"ms.12");
			Policy recordPolicy = cache.getPolicyById(session
					.getHostURL(), session.getUserName(),
					"ms.11");
			if(downloadPolicy!=null) {
				boolean policyValue = Boolean.parseBoolean(downloadPolicy.getValue());
				canDownload = canDownload&&policyValue;	
			}
			if(recordPolicy!=null){
				boolean policyValue = Boolean.parseBoolean(recordPolicy.getValue());
				canRecord = canRecord&&policyValue;
			}
		}
		
		// add widget to the dialog
		Label imgLbl = null;
		Label textLbl = null;
		Label valLbl = null;
		GridData gridData = null;
		
		// The grid has two columns. The icon cell has width hint 15, and the title cell has width
		// hint 275 and a 5 px top indent. The value spans both columns with a 15 px indent, so
		// each description sits on its own row under its title.
		gridData = new GridData(64, 4, false, false);
		gridData.widthHint = 15;
		GridData titleGridData = new GridData(256, 16, true, true);
		titleGridData.widthHint = 275;
		titleGridData.verticalIndent = 5;
		GridData valueGridData = new GridData(256, 16, true, true);
		valueGridData.widthHint = 275;
		valueGridData.horizontalSpan=2;
		valueGridData.horizontalIndent = 15;
		//Present Content
		imgLbl = new Label(composite, SWT.NONE);
		textLbl = new Label(composite, SWT.WRAP);
		textLbl.setFont(boldFont);
		textLbl.setText(Messages.presentContentLblTxt);
		valLbl = new Label(composite, SWT.WRAP);
		// The icon appears only when the permission is granted; otherwise the empty label still
		// holds its grid cell, so the rows stay aligned.
		if (isPresenter) {
			imgLbl.setImage(Activator.getImage("iconConfirmation.gif"));
			valLbl.setText(Messages.presentContentYes);
		} else {
			valLbl.setText(Messages.presentContentNo); 
		}
		imgLbl.setLayoutData(gridData);
		textLbl.setLayoutData(titleGridData);
		valLbl.setLayoutData(valueGridData);
		
		//Library Downloads
		imgLbl = new Label(composite, SWT.NONE);
		textLbl = new Label(composite, SWT.WRAP);
		textLbl.setFont(boldFont);
		textLbl.setText(Messages.libraryDownloadsLblTxt);
		// Later rows use copies because SWT expects each control to have its own GridData; the
		// first row uses the template objects themselves.
		textLbl.setLayoutData(copyGridData(titleGridData));
		valLbl = new Label(composite, SWT.WRAP);
		if (canDownload) {
			imgLbl.setImage(Activator.getImage("iconConfirmation.gif"));
			valLbl.setText(Messages.libraryDownloadYes); 
		} else {
			valLbl.setText(Messages.libraryDownloadNo); 
		}
		imgLbl.setLayoutData(copyGridData(gridData));
		valLbl.setLayoutData(copyGridData(valueGridData));
		
		//ROOM MANAGEMENT
		imgLbl = new Label(composite, SWT.NONE);
		textLbl = new Label(composite, SWT.WRAP);
		textLbl.setFont(boldFont);
		textLbl.setText(Messages.roomManagementLblTxt);
		textLbl.setLayoutData(copyGridData(titleGridData));
		valLbl = new Label(composite, SWT.WRAP);
		if (isManager) {
			imgLbl.setImage(Activator.getImage("iconConfirmation.gif"));
			valLbl.setText(Messages.roomManagementYes); 
		} else {
			valLbl.setText(Messages.roomManagementNo); 
		}
		imgLbl.setLayoutData(copyGridData(gridData));
		valLbl.setLayoutData(copyGridData(valueGridData));

		
		//Recording permissions
		imgLbl = new Label(composite, SWT.NONE);
		textLbl = new Label(composite, SWT.WRAP);
		textLbl.setFont(boldFont);
		textLbl.setText(Messages.recordingPermissionsLblTxt);
		textLbl.setLayoutData(copyGridData(titleGridData));
		valLbl = new Label(composite, SWT.WRAP);
		if (canRecord) {
			imgLbl.setImage(Activator.getImage("iconConfirmation.gif"));
			valLbl.setText(Messages.recordingYes); 
		} else {
			valLbl.setText(Messages.recordingNo); 
		}
		imgLbl.setLayoutData(copyGridData(gridData));
		valLbl.setLayoutData(copyGridData(valueGridData));

		return composite;
	}

	/**
	 * Copies only the alignments, grab flags, width hint, indents and horizontal span. Any other
	 * field set on a template would have to be copied here too, or the later rows would fall back
	 * to defaults.
	 */
	private static GridData copyGridData(GridData src) {
		GridData copy = new GridData(src.horizontalAlignment, src.verticalAlignment,
				src.grabExcessHorizontalSpace, src.grabExcessVerticalSpace);
		copy.widthHint = src.widthHint;
		copy.verticalIndent = src.verticalIndent;
		copy.horizontalSpan = src.horizontalSpan;
		copy.horizontalIndent = src.horizontalIndent;
		return copy;
	}

}
