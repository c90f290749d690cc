/*
 * Shows an incident's name as read-only text and its description in an editable UpdateableTextBox,
 * placed with a FormLayout inside the inherited group. The box calls back through
 * IUpdateableTextBoxHandler: update writes the new description into the IIncident held in
 * selectedElement and saves its whole case through the CaseManagerService singleton.
 */
package com.ibm.esupport.managers.ui.details;

import com.ibm.esupport.managers.casemgr.CaseManagerService;
import com.ibm.esupport.managers.casemgr.IIncident;
import com.ibm.esupport.managers.ui.internal.nls.UIStrings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class IncidentDetailsView extends DetailsView implements IUpdateableTextBoxHandler {
	Label nameLabel;
	Text nameTextBox;
	Label descriptionLabel;
	Text descriptionTextArea;
	
	public IncidentDetailsView(Composite parent, int style, Object object) {
		super(parent, style, object);
	}

	@Override
	public void updateDetails() {
		IIncident incident = (IIncident)selectedElement;
		
		FormLayout formLayout = new FormLayout();
		group.setLayout(formLayout);
		group.setText(UIStrings.INCIDENT_VIEW_TITLE);
		
		nameLabel = new Label(group, SWT.NONE);
		nameLabel.setText(UIStrings.INCIDENT_VIEW_NAME);
		FormData labelLayoutData = new FormData();
		// FormAttachment(2) puts the top edge at 2% of the group's height; the name box uses the
		// same value so both share one row.
		labelLayoutData.top = new FormAttachment(2);
		labelLayoutData.left = new FormAttachment(DetailsView.LEFT_EDGE);
		nameLabel.setLayoutData(labelLayoutData);
		nameLabel.addKeyListener(keyboardHandler);
		
		nameTextBox = new Text(group, SWT.READ_ONLY);
		nameTextBox.setText(incident.getDisplayName());
		FormData textBoxLayoutData = new FormData();
		textBoxLayoutData.top = new FormAttachment(2);
		// Attaching left to a control puts this edge at nameLabel's right edge, so the name fills
		// the row from the label to RIGHT_EDGE.
		textBoxLayoutData.left = new FormAttachment(nameLabel);
		textBoxLayoutData.right = new FormAttachment(DetailsView.RIGHT_EDGE);
		nameTextBox.setLayoutData(textBoxLayoutData);
		nameTextBox.addKeyListener(keyboardHandler);
		
		// Single-space spacer attached below nameLabel, leaving one blank text row above the
		// description box.
		Label dummyLabel = new Label(group, SWT.NONE);
		dummyLabel.setText(" ");
		FormData dummyLabelLayoutData = new FormData();
		dummyLabelLayoutData.top = new FormAttachment(nameLabel);
		dummyLabelLayoutData.left = new FormAttachment(DetailsView.LEFT_EDGE);
		dummyLabel.setLayoutData(dummyLabelLayoutData);
		dummyLabel.addKeyListener(keyboardHandler);

		final UpdateableTextBox descriptionBox = new UpdateableTextBox(group, SWT.NONE, this);
		descriptionBox.setLabelText(UIStrings.INCIDENT_VIEW_DESCRIPTION);
		descriptionBox.setContentText(incident.getDescription());
		FormData descriptionBoxLayoutData = new FormData();
		descriptionBoxLayoutData.top = new FormAttachment(dummyLabel);
		descriptionBoxLayoutData.left = new FormAttachment(DetailsView.LEFT_EDGE);
		descriptionBoxLayoutData.right = new FormAttachment(DetailsView.RIGHT_EDGE);
		descriptionBox.setLayoutData(descriptionBoxLayoutData);
		// UpdateableTextBox forwards this listener to its label and buttons only, not to its
		// multi-line text area.
		descriptionBox.addKeyListener(keyboardHandler);
	}

	/**
	 * Nothing to revert in the model: only update writes the description, and the box's undo
	 * baseline is the initially loaded or last successfully submitted text, which the incident
	 * already holds.
	 */
	@Override
	public void undo(String oldText) {
		// the text box itself restores the old text
	}

	@Override
	public void update(String newText, String oldText) {
		// oldText is unused; if saving throws, the box shows the error in a dialog and keeps its
		// previous baseline.
		IIncident incident = (IIncident)selectedElement;
		incident.setDescription(newText);
		CaseManagerService.getCaseManagerService().saveCase(incident.getCase());
	}
}
