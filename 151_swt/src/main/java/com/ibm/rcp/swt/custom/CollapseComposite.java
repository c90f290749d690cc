package com.ibm.rcp.swt.custom;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

/**
 * A composite whose content can be collapsed by its {@link CollapseBar}: collapsed, every child
 * other than the bar is hidden.
 */
public class CollapseComposite extends Composite {

	private boolean collapsed;

	public CollapseComposite(Composite parent, int style) {
		super(parent, style);
	}

	public boolean getCollapsed() {
		return collapsed;
	}

	public void setCollapsed(boolean collapsed) {
		this.collapsed = collapsed;
		Control[] children = getChildren();
		for (int i = 0; i < children.length; i++) {
			if (!(children[i] instanceof CollapseBar)) {
				children[i].setVisible(!collapsed);
			}
		}
		layout(true);
		if (getParent() != null) {
			getParent().layout(true);
		}
	}
}
