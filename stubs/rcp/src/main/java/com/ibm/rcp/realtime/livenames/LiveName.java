// Stand-in for the platform's live names API (a person's name shown with live status); the client
// implements it (people part).
package com.ibm.rcp.realtime.livenames;

import org.eclipse.core.runtime.IAdaptable;
import org.eclipse.swt.graphics.Image;

public interface LiveName extends IAdaptable {

	String getId();

	String getName();

	String getDisplayName();

	String getContactId();

	String getCommunityId();

	int getStatus();

	String getStatusText();

	String getStatusMessage();

	Image getStatusImage();

	boolean isValid();

	ExtendedStatusProvider getExtendedStatusProvider();

	void setExtendedStatusProvider(ExtendedStatusProvider provider);
}
