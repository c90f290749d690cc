package com.ibm.esupport.managers.ui.details;

import com.ibm.esupport.managers.topology.IAgent;
import com.ibm.esupport.managers.ui.internal.nls.UIStrings;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Text;

/**
 * Shows the node, address, port and state of an IAgent as label and read-only text rows inside the
 * base group.
 */
public class AgentDetailsView extends DetailsView
{
	/**
	 * Group title
	 */
	String groupName;
	/**
	 * Echo node name label
	 */
	Label nodeLabel;
	/**
	 * Echo node name text box
	 */
	Text nodeTextBox;
	/**
	 * Agent IP address label
	 */
	Label ipAddrLabel;
	/**
	 * Agent IP address text box
	 */
	Text ipAddrTextBox;
	/**
	 * Agent port label
	 */
	Label portLabel;
	/**
	 * Agent port text box
	 */
	Text portTextBox;
	/**
	 * Agent state label
	 */
	Label statusLabel;
	/**
	 * Agent state text box
	 */
	Text statusTextBox;

	/**
	 * @param parent
	 *            the parent for the new view
	 * @param style
	 *            the style for the new view
	 * @param selectedElement
	 *            the selected element
	 */
	public AgentDetailsView(Composite parent, int style, Object selectedElement)
	{
		super(parent, style, selectedElement);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.esupport.managers.ui.details.DetailsView#updateDetails()
	 */
	public void updateDetails()
	{
		// Throws ClassCastException when the selected element is not an IAgent.
		IAgent element = (IAgent) selectedElement;
		// create simple GridLayout
		GridLayout gridLayout = new GridLayout(3, false);
		// Each label takes one column and each text box spans the other two, so every label and
		// box pair fills exactly one row.
		group.setLayout(gridLayout);
		group.setText(UIStrings.AGENT_VIEW_GROUP_TITLE);

		// .. echo node
		GridData data = new GridData();
		data.grabExcessHorizontalSpace = true; // text box should use all available space
		data.horizontalSpan = 2;
		// Each text box gets its own copy of this GridData.
		data.widthHint = 1024;

		// .. echo node name
		this.nodeLabel = new Label(group, SWT.NONE);
		this.nodeLabel.setText(UIStrings.AGENT_VIEW_NODE_NAME);
		this.nodeLabel.addKeyListener(this.keyboardHandler);
		this.nodeTextBox = new Text(group, SWT.READ_ONLY);
		// The agent must have a node, or this line throws.
		this.nodeTextBox.setText(element.getNode().getDisplayName());
		this.nodeTextBox.setLayoutData(data);
		this.nodeTextBox.addKeyListener(this.keyboardHandler);

		// .. agent ip address
		this.ipAddrLabel = new Label(group, SWT.NONE);
		this.ipAddrLabel.setText(UIStrings.AGENT_VIEW_IP);
		this.ipAddrLabel.addKeyListener(this.keyboardHandler);
		this.ipAddrTextBox = new Text(group, SWT.READ_ONLY);
		// A null or empty address is shown as the loopback address.
		String ipAddress = "127.0.0.1"; // default IP address //$NON-NLS-1$
		if (element.getIPAddress() != null && !element.getIPAddress().equals("")) { //$NON-NLS-1$
			ipAddress = element.getIPAddress();
		}
		this.ipAddrTextBox.setText(ipAddress);
		this.ipAddrTextBox.setLayoutData(copyLayoutData(data));
		this.ipAddrTextBox.addKeyListener(this.keyboardHandler);

		// .. agent port
		this.portLabel = new Label(group, SWT.NONE);
		this.portLabel.setText(UIStrings.AGENT_VIEW_PORT);
		this.portLabel.addKeyListener(this.keyboardHandler);
		this.portTextBox = new Text(group, SWT.READ_ONLY);
		String port = UIStrings.NOT_APPLICABLE;
		// Only ports 1 to 65535 are shown, the same range the administer view puts in its URL; 0,
		// negative or larger values show as not applicable.
		if (0 < element.getPort() && element.getPort() < 65536)
			port = "" + element.getPort(); //$NON-NLS-1$
		this.portTextBox.setText(port);
		this.portTextBox.setLayoutData(copyLayoutData(data));
		this.portTextBox.addKeyListener(this.keyboardHandler);

		// .. agent status
		this.statusLabel = new Label(group, SWT.NONE);
		this.statusLabel.setText(UIStrings.AGENT_VIEW_STATUS);
		this.statusLabel.addKeyListener(this.keyboardHandler);
		this.statusTextBox = new Text(group, SWT.READ_ONLY);
		// Every state other than 5, including unknown values, is shown as stopped.
		String state = UIStrings.AGENT_VIEW_STOPPED;
		// state 5 means the agent is running
		if (element.getState() == IAgent.STATE_RUNNING)
			state = UIStrings.AGENT_VIEW_RUNNING;
		this.statusTextBox.setText(state);
		this.statusTextBox.setLayoutData(copyLayoutData(data));
		this.statusTextBox.addKeyListener(this.keyboardHandler);
	}

	static GridData copyLayoutData(GridData source)
	{
		GridData copy = new GridData();
		copy.grabExcessHorizontalSpace = source.grabExcessHorizontalSpace;
		copy.horizontalSpan = source.horizontalSpan;
		copy.widthHint = source.widthHint;
		return copy;
	}

}
