/*
 * Declares one method that supplies a BusinessCardExt for an SWT parent and an int card type.
 */
package com.ibm.collaboration.realtime.people.ui;

import org.eclipse.swt.widgets.Composite;

public interface BusinessCardExtension {

	/**
	 * Create the card.
	 */
	public BusinessCardExt getCard(Composite parent, int businessCardType);

}
