// Stand-in for the platform's business card service (a card server of another product, absent
// here): the members the client calls. No card server is reachable, so no card content is found.
package com.ibm.rcp.bizcard.ui;

import org.eclipse.swt.widgets.Composite;

/** A composite that holds a card. */
public class BizCardComposite extends Composite {

	public BizCardComposite(Composite parent, int style) {
		super(parent, style);
	}
}
