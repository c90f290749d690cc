/*
 * Shows a note's name as read-only text and its body in an editable UpdateableTextBox, laid out
 * with a FormLayout in the inherited group. When the box's Update button fires, update stores the
 * new text on the INote in selectedElement and saves the note's whole case through the
 * CaseManagerService singleton.
 */
package com.ibm.esupport.managers.ui.details;

import com.ibm.esupport.managers.casemgr.CaseManagerService;
import com.ibm.esupport.managers.casemgr.INote;
import com.ibm.esupport.managers.ui.internal.nls.UIStrings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NoteDetailsView extends DetailsView implements IUpdateableTextBoxHandler {
	Label nameLabel;
	Text nameTextBox;
	
	public NoteDetailsView(Composite parent, int style, Object object) {
		super(parent, style, object);
	}

	@Override
	public void updateDetails() {
		INote note = (INote)selectedElement;
		
		FormLayout formLayout = new FormLayout();
		group.setLayout(formLayout);
		group.setText(UIStrings.NOTE_VIEW_TITLE);
		
		nameLabel = new Label(group, SWT.NONE);
		nameLabel.setText(UIStrings.NOTE_NAME);
		FormData labelLayoutData = new FormData();
		labelLayoutData.top = new FormAttachment(2);
		labelLayoutData.left = new FormAttachment(DetailsView.LEFT_EDGE);
		nameLabel.setLayoutData(labelLayoutData);
		nameLabel.addKeyListener(keyboardHandler);
		
		nameTextBox = new Text(group, SWT.READ_ONLY);
		nameTextBox.setText(note.getDisplayName());
		FormData textBoxLayoutData = new FormData();
		// The same 2% top attachment as nameLabel keeps the name on the label's row, and its left
		// edge follows the label's right edge.
		textBoxLayoutData.top = new FormAttachment(2);
		textBoxLayoutData.left = new FormAttachment(nameLabel);
		textBoxLayoutData.right = new FormAttachment(DetailsView.RIGHT_EDGE);
		nameTextBox.setLayoutData(textBoxLayoutData);
		nameTextBox.addKeyListener(keyboardHandler);
		
		// Blank spacer below nameLabel, giving one empty row between the name and the text box.
		Label dummyLabel = new Label(group, SWT.NONE);
		dummyLabel.setText(" ");//$NON-NLS-1$
		FormData dummyLabelLayoutData = new FormData();
		dummyLabelLayoutData.top = new FormAttachment(nameLabel);
		dummyLabelLayoutData.left = new FormAttachment(DetailsView.LEFT_EDGE);
		dummyLabel.setLayoutData(dummyLabelLayoutData);
		dummyLabel.addKeyListener(keyboardHandler);

		// The box calls update here when Update is pressed; if update throws, the box shows the
		// error in a dialog and keeps its previous undo baseline.
		final UpdateableTextBox descriptionBox = new UpdateableTextBox(group, SWT.NONE, this);
		descriptionBox.setLabelText(UIStrings.NOTE_TEXT);
		descriptionBox.setContentText(note.getText());
		FormData descriptionBoxLayoutData = new FormData();
		descriptionBoxLayoutData.top = new FormAttachment(dummyLabel);
		descriptionBoxLayoutData.left = new FormAttachment(DetailsView.LEFT_EDGE);
		descriptionBoxLayoutData.right = new FormAttachment(DetailsView.RIGHT_EDGE);
		descriptionBox.setLayoutData(descriptionBoxLayoutData);
		descriptionBox.addKeyListener(keyboardHandler);
	}

	/**
	 * No model change needed: the box reverts to the initially loaded or last successfully
	 * submitted text, which update has already written to the note.
	 */
	@Override
	public void undo(String oldText) {
		// the text box itself restores the old text
	}

	@Override
	public void update(String newText, String oldText) {
		INote note = (INote)selectedElement;
		// oldText is not used; only newText reaches the note.
		note.setText(newText, true);
		CaseManagerService.getCaseManagerService().saveCase(note.getCase());
	}
}
