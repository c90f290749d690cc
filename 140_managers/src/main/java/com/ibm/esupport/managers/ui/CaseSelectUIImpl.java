/*
 * Fills a case component with a three-column row: a label, a read-only text showing the chosen
 * case, and a button that opens CaseSelectionDialog. The inherited container field starts as the
 * service's current case, read after CaseManagerLoader.load runs. It is replaced only when the
 * dialog returns a non-null container, so cancelling keeps the earlier choice.
 */
package com.ibm.esupport.managers.ui;

import com.ibm.esupport.managers.casemgr.CaseManagerLoader;
import com.ibm.esupport.managers.casemgr.CaseManagerService;
import com.ibm.esupport.managers.extensions.ui.CaseComponent;
import com.ibm.esupport.managers.ui.internal.nls.UIStrings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Event;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.PlatformUI;

public class CaseSelectUIImpl extends CaseComponent {

	public Control createContents(Composite parent) {

		// The caller's composite is laid out directly rather than through a child, so its layout
		// and layout data are replaced.
		Composite composite = parent;

		composite.setLayout(new GridLayout(3, false));

		GridData gridData = new GridData(SWT.FILL, SWT.FILL,
										 true, false);

		composite.setLayoutData(gridData);

		Label caseSelectLabel =	new Label(composite, SWT.SHADOW_OUT);
		caseSelectLabel.setText(UIStrings.CASE_SELECT_SELECTCASE);
		caseSelectLabel.setBackground(PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_WHITE));
		caseSelectLabel.setLayoutData(new GridData());
		
		final Text caseName = new Text(composite, SWT.SINGLE | SWT.BORDER | SWT.READ_ONLY);
		caseName.setBackground(PlatformUI.getWorkbench().getDisplay().getSystemColor(SWT.COLOR_WHITE));

		CaseManagerLoader.load();
		container = CaseManagerService.getCaseManagerService().getCurrentCase();
		// With no current case, the text shows the select-case prompt instead of a case name.
		if (container != null)	caseName.setText(container.getDisplayName());
		else	caseName.setText(UIStrings.CASE_SELECT_SELECTCASE);

		caseName.setLayoutData(new GridData(SWT.FILL, SWT.FILL,
				true, false));

		Button caseChangeButton = new Button(composite, SWT.PUSH);
		caseChangeButton.setText(UIStrings.CASE_SELECT);
		caseChangeButton.setToolTipText(UIStrings.CASE_SELECT_TOOLTIP);
	
		caseChangeButton.addListener(SWT.Selection, new Listener() {
			public void handleEvent(Event event) {
				// The dialog is parented on the text field's shell, and open blocks until it
				// closes.
				CaseSelectionDialog dlg = new CaseSelectionDialog(caseName.getParent().getShell());
				dlg.open();
				// Both the field and the text change only on a non-null result, so a cancelled
				// dialog leaves the previous selection in place.
				if (dlg.getContainer() != null)	container = dlg.getContainer();
				if (dlg.getContainer() != null)	caseName.setText(container.getDisplayPath());
			}
		});

		caseChangeButton.setFocus();
		
		return composite;
	}

}
