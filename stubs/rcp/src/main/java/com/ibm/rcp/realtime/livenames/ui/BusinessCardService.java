// Stand-in for the platform's live names API (a person's name shown with live status); the client
// implements it (people part).
package com.ibm.rcp.realtime.livenames.ui;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Shell;

public interface BusinessCardService {

	public static final String SERVICE_TYPE = BusinessCardService.class.getName();

	BusinessCard getBusinessCard(Composite parent, int style);

	HoverBusinessCard getHoverBusinessCard(Shell host);
}
