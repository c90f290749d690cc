/*
 * Builds a JFace dialog that stands in for an SWT MessageBox: the style bits given at construction
 * pick the icon in getImage and the buttons in createButtonsForButtonBar. Title, message and title
 * bar icon may be set until the dialog opens, since configureShell and createDialogArea read them
 * then. The check box appears only when its text is non-null, and its listener copies each change
 * into checkboxResult, so the answer stays readable once the widgets are gone.
 */
package com.ibm.collaboration.realtime.ui;

import org.eclipse.jface.dialogs.IDialogConstants;
import org.eclipse.jface.dialogs.IconAndMessageDialog;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

/**
 * A message box (icon and buttons picked by SWT style bits, as for MessageBox) that may carry a
 * check box, such as "do not show this again"; {@link #getCheckboxResult()} tells its state
 * after the box closed.
 */
public class MessageBoxWithCheckbox extends IconAndMessageDialog {

	private final int style;

	private String title;

	private final String checkboxText;

	private boolean checkboxResult;

	private Image titlebarIcon;

	public MessageBoxWithCheckbox(Shell parent, int style) {
		this(parent, style, null, null, null);
	}

	public MessageBoxWithCheckbox(Shell parent, int style, String title, String message, String checkboxText) {
		super(parent);
		this.style = style;
		this.title = title;
		// message is the field inherited from IconAndMessageDialog, which createMessageArea shows.
		this.message = message;
		this.checkboxText = checkboxText;
	}

	public void setText(String title) {
		this.title = title;
	}

	public void setMessage(String message) {
		this.message = message;
	}

	public void setTitlebarIcon(Image icon) {
		this.titlebarIcon = icon;
	}

	public boolean getCheckboxResult() {
		return checkboxResult;
	}

	protected Image getImage() {
		// Checked in this order, so ICON_ERROR wins over the other icon bits; a style with none of
		// them gets the information icon.
		if ((style & SWT.ICON_ERROR) != 0)
			return getErrorImage();
		if ((style & SWT.ICON_WARNING) != 0)
			return getWarningImage();
		if ((style & SWT.ICON_QUESTION) != 0)
			return getQuestionImage();
		return getInfoImage();
	}

	protected void configureShell(Shell shell) {
		super.configureShell(shell);
		if (title != null)
			shell.setText(title);
		if (titlebarIcon != null)
			shell.setImage(titlebarIcon);
	}

	protected Control createDialogArea(Composite parent) {
		// the parent has two columns: the icon and the message, then the check box across both
		Composite area = parent;
		createMessageArea(area);
		if (checkboxText != null) {
			final Button check = new Button(area, SWT.CHECK);
			check.setText(checkboxText);
			// Starts unchecked, as checkboxResult stays false until the user toggles the box.
			check.setSelection(checkboxResult);
			GridData data = new GridData(SWT.FILL, SWT.CENTER, true, false);
			data.horizontalSpan = 2;
			check.setLayoutData(data);
			check.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent e) {
					checkboxResult = check.getSelection();
				}
			});
		}
		return area;
	}

	protected void createButtonsForButtonBar(Composite parent) {
		// SWT.YES gives Yes and No with Yes as default; any other style gives OK alone, and
		// SWT.CANCEL adds Cancel in either case.
		if ((style & SWT.YES) != 0) {
			createButton(parent, IDialogConstants.YES_ID, IDialogConstants.YES_LABEL, true);
			createButton(parent, IDialogConstants.NO_ID, IDialogConstants.NO_LABEL, false);
		} else {
			createButton(parent, IDialogConstants.OK_ID, IDialogConstants.OK_LABEL, true);
		}
		if ((style & SWT.CANCEL) != 0)
			createButton(parent, IDialogConstants.CANCEL_ID, IDialogConstants.CANCEL_LABEL, false);
	}

	protected void buttonPressed(int buttonId) {
		// The return code of open() is the pressed button's IDialogConstants id, e.g. YES_ID.
		setReturnCode(buttonId);
		close();
	}
}
