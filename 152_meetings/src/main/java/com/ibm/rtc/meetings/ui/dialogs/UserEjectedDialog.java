/*
 * Shows a message in the lightbox overlay with a single OK button that closes it, which ends the
 * blocking open call. returnValue is never set here, so open returns 0.
 */
package com.ibm.rtc.meetings.ui.dialogs;

import org.eclipse.jface.dialogs.IDialogConstants;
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
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;

public class UserEjectedDialog extends NewLightboxDialog {

	private String message;

	public UserEjectedDialog(Shell parentShell, String message) {
		super(parentShell);
		this.message = message;
	}
	
	/**
	 * The upper area grabs all spare space so the wrapping label can take several lines. The lower
	 * area only fills horizontally and aligns to the bottom.
	 */
	@Override
	public void createContents(Composite parent) {
		Composite upper = new Composite(parent, SWT.NONE);
		GridLayout lgl = new GridLayout();
		lgl.numColumns = 1;
		lgl.marginLeft = 5;
		upper.setLayout(lgl);
		upper.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL ));
		
		Label label = new Label(upper, SWT.LEFT | SWT.WRAP);
		label.setText(message);
		label.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_FILL | GridData.GRAB_HORIZONTAL | GridData.GRAB_VERTICAL ));
		

		Composite lowerParent = new Composite(parent, SWT.NONE);
		lowerParent.setLayout(new FormLayout());
		lowerParent.setLayoutData(new GridData(GridData.HORIZONTAL_ALIGN_FILL | GridData.VERTICAL_ALIGN_END | GridData.GRAB_HORIZONTAL));

		Button button = new Button(lowerParent, SWT.PUSH);
		button.setText(IDialogConstants.OK_LABEL);
		button.addSelectionListener(new SelectionAdapter() {
			public void widgetSelected(SelectionEvent e) {
				close();
			}
		});
		FormData formData = new FormData();
		// Attaching only the right edge at 100 percent with no offset pins the OK button to the
		// right at its preferred width.
		formData.right = new FormAttachment(100, 0);
		button.setLayoutData(formData);
	}

}
