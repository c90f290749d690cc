/*
 * Shows an agent node's display name and IP address as read-only rows in a three-column
 * GridLayout. updateDetails casts selectedElement to IAgentNode, puts each label in the first
 * column and lets each value box span the other two, taking the leftover width.
 */
package com.ibm.esupport.managers.ui.details;

import com.ibm.esupport.managers.topology.IAgentNode;
import com.ibm.esupport.managers.ui.internal.nls.UIStrings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

public class NodeDetailsView extends DetailsView {
	String groupName;
	Label nameLabel;
	Text nameTextBox;
	Label ipAddrLabel;
	Text ipAddrTextBox;
	
	public NodeDetailsView(Composite parent, int style, Object object) {
		super(parent, style, object);
	}

	@Override
	public void updateDetails() {
		IAgentNode node = (IAgentNode)selectedElement;
		
		GridLayout gridLayout = new GridLayout(3, false);
		group.setLayout(gridLayout);
		group.setText(UIStrings.NODE_VIEW_GROUP_TITLE);
		
		// Template for the value boxes: span 2 fills the rest of each three-column row, and the
		// 1024 width hint with excess space widens the value column.
		GridData layoutData = new GridData();
		layoutData.grabExcessHorizontalSpace = true;
		layoutData.horizontalSpan = 2;
		layoutData.widthHint = 1024;

		nameLabel = new Label(group, SWT.NONE);
		nameLabel.setText(UIStrings.AGENT_VIEW_NODE_NAME);
		nameLabel.addKeyListener(keyboardHandler);
		
		nameTextBox = new Text(group, SWT.READ_ONLY);
		nameTextBox.setText(node.getDisplayName());
		// Each text box gets its own copy of this GridData.
		nameTextBox.setLayoutData(layoutData);
		nameTextBox.addKeyListener(keyboardHandler);

		ipAddrLabel = new Label(group, SWT.NONE);
		ipAddrLabel.setText(UIStrings.AGENT_VIEW_IP);
		ipAddrLabel.addKeyListener(keyboardHandler);
		
		ipAddrTextBox = new Text(group, SWT.READ_ONLY);
		ipAddrTextBox.setText(node.getIPAddress());
		// Gets its layout data from AgentDetailsView.copyLayoutData(layoutData) rather than
		// reusing the object already set on nameTextBox.
		ipAddrTextBox.setLayoutData(AgentDetailsView.copyLayoutData(layoutData));
		ipAddrTextBox.addKeyListener(keyboardHandler);
	}
}
