/*
 * Shows the id, contact id and display name of one LiveName as caption and value labels. The
 * constructor only stores the live name, which is read when JFace builds the content in
 * createDialogArea. Captions are stacked 10 pixels apart at a fixed left offset. Each value is
 * centered vertically on its caption, and all three values share one left edge, which is set by
 * the first value.
 */
package com.ibm.collaboration.realtime.sample.snippets.dialogs;

import com.ibm.rcp.realtime.livenames.LiveName;

import org.eclipse.jface.dialogs.Dialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

/**
 * This dialog displays details about a given LiveName.
 */
public class SampleLiveNameDialog extends Dialog 
{
	private LiveName livename;
	
	/**
	 * Create a livename dialog for the given livename.
	 * @param parentShell Parent shell.
	 * @param livename The livename for which information will be displayed.
	 */
	public SampleLiveNameDialog(Shell parentShell, LiveName livename) {
		super(parentShell);
		this.livename = livename;
	}
	
	protected void configureShell(Shell shell)
	{
		super.configureShell(shell);
		shell.setText("STIG: SampleLiveNameDialog");
	}

	/**
	 * Create the Dialog area to contain the information for the livename.
	 */
	protected Control createDialogArea(Composite parent) 
	{
		// The cast requires the parent to use a GridLayout. The 1-pixel margins let the form
		// composite fill nearly the whole area.
		GridLayout layout = (GridLayout)parent.getLayout();
		layout.marginWidth = 1;
		layout.marginHeight = 1;
		
		Composite composite = new Composite(parent, SWT.NONE);
		GridData gd = new GridData(GridData.FILL_BOTH);
		gd.grabExcessHorizontalSpace = true;
		gd.grabExcessVerticalSpace = true;
		composite.setLayoutData(gd);
		composite.setLayout(new FormLayout());

		Label idLabel = new Label(composite, SWT.NONE);
		idLabel.setText("id:");
		
		Label idText = new Label(composite, SWT.NONE);
		idText.setText(livename.getId());

		Label contactIdLabel = new Label(composite, SWT.NONE);
		contactIdLabel.setText("contact id:");
		
		Label contactIdText = new Label(composite, SWT.NONE);
		contactIdText.setText(livename.getContactId());
		
		Label nameLabel = new Label(composite, SWT.NONE);
		nameLabel.setText("display name:");
		
		Label nameText = new Label(composite, SWT.NONE);
		nameText.setText(livename.getDisplayName());
	
		FormData idLabelData = new FormData();
		idLabelData.left = new FormAttachment(0, 10);
		idLabelData.top = new FormAttachment(0, 10);
		idLabel.setLayoutData(idLabelData);
		
		FormData contactIdLabelData = new FormData();
		// Each caption sits 10 pixels below the one above it, all at the same left offset.
		contactIdLabelData.top = new FormAttachment(idLabel, 10);
		contactIdLabelData.left = new FormAttachment(0, 10);
		contactIdLabel.setLayoutData(contactIdLabelData);

		FormData nameLabelData = new FormData();
		nameLabelData.top = new FormAttachment(contactIdLabel, 10);
		nameLabelData.left = new FormAttachment(0, 10);
		nameLabel.setLayoutData(nameLabelData);

		FormData idTextData = new FormData();
		// SWT.CENTER centers this value vertically on the id caption instead of aligning top
		// edges, so the caption and value stay on one row even if their heights differ.
		idTextData.top = new FormAttachment(idLabel, 0, SWT.CENTER);
		// The first value is placed 10 pixels right of the display name caption rather than its
		// own caption. That caption has the longest text, so this puts the value column right of
		// every caption.
		idTextData.left = new FormAttachment(nameLabel, 10);
		idText.setLayoutData(idTextData);
		
		FormData contactIdTextData = new FormData();
		contactIdTextData.top = new FormAttachment(contactIdLabel, 0, SWT.CENTER);
		// SWT.LEFT gives this value the same left edge as idText, so the later values follow
		// wherever the first value lands.
		contactIdTextData.left = new FormAttachment(idText, 0, SWT.LEFT);
		contactIdText.setLayoutData(contactIdTextData);
		
		FormData nameTextData = new FormData();
		nameTextData.top = new FormAttachment(nameLabel, 0, SWT.CENTER);
		nameTextData.left = new FormAttachment(idText, 0, SWT.LEFT);
		nameText.setLayoutData(nameTextData);
		
		return composite;
	}
	
}
