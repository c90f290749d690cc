// Stand-in for the platform's business card service (a card server of another product, absent
// here): the members the client calls. No card server is reachable, so no card content is found.
package com.ibm.rcp.bizcard.ui;

import com.ibm.rcp.bizcard.api.BusinessCardPart;

import org.eclipse.swt.widgets.Composite;

/** A card part that may stay open (closable) after its holder goes. */
public abstract class NewBizCardComposite extends BusinessCardPart {

	private boolean closable;

	public NewBizCardComposite(Composite parent, int style) {
		super(parent, style);
	}

	public void setClosable() {
		closable = true;
	}

	public boolean getClosable() {
		return closable;
	}
}
