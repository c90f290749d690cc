// Stand-in for the platform's business card service (a card server of another product, absent
// here): the members the client calls. No card server is reachable, so no card content is found.
package com.ibm.rcp.bizcard.api;

import com.ibm.rcp.bizcard.internal.BusinessCardCore;

import org.eclipse.swt.widgets.Composite;

/** A card shown in a composite. */
public abstract class BusinessCardPart extends Composite implements BusinessCardCore {

	public BusinessCardPart(Composite parent, int style) {
		super(parent, style);
	}
}
