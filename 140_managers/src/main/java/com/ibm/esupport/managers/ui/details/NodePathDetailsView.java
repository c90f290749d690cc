/*
 * Shows where an element lives: its node's display name and its path, as two read-only rows in a
 * three-column GridLayout under a caller-supplied group title. selectedElement is read through two
 * interfaces at once, IHasNode for the node and INavigatable for the path.
 */
package com.ibm.esupport.managers.ui.details;

import com.ibm.esupport.managers.INavigatable;
import com.ibm.esupport.managers.artifact.topology.IHasNode;
import com.ibm.esupport.managers.ui.internal.nls.UIStrings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * A Details View for elements that are located on a node, at a path
 */
public class NodePathDetailsView extends DetailsView {
	String groupName;
	Label nodeLabel;
	Text nodeTextBox;
	Label pathLabel;
	Text pathTextBox;
	
	public NodePathDetailsView(Composite parent, int style, Object object, 
			String groupName) {
		super(parent, style, object);
		
		this.groupName = groupName;
	}

	@Override
	public void updateDetails() {
		// Both casts must succeed, so the selection has to implement IHasNode and INavigatable.
		IHasNode iHasNode = (IHasNode)selectedElement;
		INavigatable navigatable = (INavigatable)selectedElement;
		
		GridLayout gridLayout = new GridLayout(3, false);
		group.setLayout(gridLayout);
		group.setText(groupName);
		
		nodeLabel = new Label(group, SWT.NONE);
		nodeLabel.setText(UIStrings.NODE);
		nodeLabel.addKeyListener(keyboardHandler);
		
		nodeTextBox = new Text(group, SWT.READ_ONLY);
		// getNode() is dereferenced without a check, so it must not return null.
		nodeTextBox.setText(iHasNode.getNode().getDisplayName());
		GridData textBoxLayoutData = new GridData();
		textBoxLayoutData.grabExcessHorizontalSpace = true;
		textBoxLayoutData.horizontalSpan = 2;
		textBoxLayoutData.widthHint = 1024;
		nodeTextBox.setLayoutData(textBoxLayoutData);
		nodeTextBox.addKeyListener(keyboardHandler);
		
		pathLabel = new Label(group, SWT.NONE);
		pathLabel.setText(UIStrings.REMOTE_FILE_VIEW_PATH);
		pathLabel.addKeyListener(keyboardHandler);

		pathTextBox = new Text(group, SWT.READ_ONLY);
		String path = navigatable.getPath();
		// A null path shows as an empty box, since SWT Text.setText rejects null.
		pathTextBox.setText((path == null) ? "" : path); //$NON-NLS-1$
		// Shares the node box's GridData object, so both value boxes span two columns with the
		// same width hint.
		pathTextBox.setLayoutData(textBoxLayoutData);
		pathTextBox.addKeyListener(keyboardHandler);
	}
}
