// Stand-in for the platform's business card service (a card server of another product, absent
// here): the members the client calls. No card server is reachable, so no card content is found.
package com.ibm.rcp.bizcard.ui;

import org.eclipse.swt.widgets.Composite;

/**
 * A composite that holds a card. No card service runs here, so it can't be made: the client then
 * shows its own card.
 */
public class BizCardComposite extends Composite {

	public BizCardComposite(Composite parent, int style) {
		super(parent, style);
		dispose();
		throw new IllegalStateException("no business card service"); //$NON-NLS-1$
	}
}
