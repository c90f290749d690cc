/*
 * Generic details view that shows only the display name of any IDisplayable selection, under a
 * group title chosen by the caller. The name row uses the same FormLayout placement as the
 * incident and note views, and reuses the incident view's name label text.
 */
package com.ibm.esupport.managers.ui.details;

import com.ibm.esupport.managers.IDisplayable;
import com.ibm.esupport.managers.ui.internal.nls.UIStrings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NameOnlyDetailsView extends DetailsView {
	String groupName;
	Label nameLabel;
	Text nameTextBox;
	
	public NameOnlyDetailsView(Composite parent, int style, Object object, String groupName) {
		super(parent, style, object);
		
		// Stored for updateDetails, which uses it as the group's title instead of a fixed string.
		this.groupName = groupName;
	}

	@Override
	public void updateDetails() {
		IDisplayable displayable = (IDisplayable)selectedElement;
		
		FormLayout formLayout = new FormLayout();
		group.setLayout(formLayout);
		group.setText(groupName);
		
		nameLabel = new Label(group, SWT.NONE);
		nameLabel.setText(UIStrings.INCIDENT_VIEW_NAME);
		FormData labelLayoutData = new FormData();
		labelLayoutData.top = new FormAttachment(2);
		labelLayoutData.left = new FormAttachment(DetailsView.LEFT_EDGE);
		nameLabel.setLayoutData(labelLayoutData);
		nameLabel.addKeyListener(keyboardHandler);
		
		nameTextBox = new Text(group, SWT.READ_ONLY);
		nameTextBox.setText(displayable.getDisplayName());
		FormData textBoxLayoutData = new FormData();
		textBoxLayoutData.top = new FormAttachment(2);
		// The left edge follows nameLabel's right edge and the right edge goes to RIGHT_EDGE, so
		// the name takes the rest of the row.
		textBoxLayoutData.left = new FormAttachment(nameLabel);
		textBoxLayoutData.right = new FormAttachment(DetailsView.RIGHT_EDGE);
		nameTextBox.setLayoutData(textBoxLayoutData);
		nameTextBox.addKeyListener(keyboardHandler);
	}
}
