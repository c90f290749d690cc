// Stand-in for the platform's live names API (a person's name shown with live status); the client
// implements it (people part).
package com.ibm.rcp.realtime.livenames.ui;

import com.ibm.rcp.realtime.livenames.LiveName;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

public interface HoverBusinessCard {

	void setLiveName(LiveName liveName);

	LiveName getLiveName();

	void setLookupName(String lookupName);

	String getLookupName();

	void setTimeBeforeDisplayed(long time);

	void show(Point topLeft);

	void hideNow();

	void repack();

	boolean isVisible();

	Shell getShell();

	void dispose();

	boolean isDisposed();
}
