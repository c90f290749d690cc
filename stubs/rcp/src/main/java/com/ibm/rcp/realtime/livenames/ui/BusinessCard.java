// Stand-in for the platform's live names API (a person's name shown with live status); the client
// implements it (people part).
package com.ibm.rcp.realtime.livenames.ui;

import com.ibm.rcp.realtime.livenames.LiveName;

import org.eclipse.swt.events.SelectionListener;
import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Listener;

public interface BusinessCard {

	void setLiveName(LiveName liveName);

	LiveName getLiveName();

	void setLookupName(String lookupName);

	String getLookupName();

	void setLiveNameMenuPartContext(String context);

	void setClosable(boolean closable);

	boolean alwaysProvidesSize();

	Point getTotalSize();

	String getAllText();

	void setImageUrl(String url);

	void setBackground(Image image);

	void setBackgroundGradient(Color top, Color bottom);

	void setExpandToSpace(boolean expand);

	void setShowExtraInfo(boolean show);

	void addListener(int eventType, Listener listener);

	void removeListener(int eventType, Listener listener);

	void addSelectionListener(SelectionListener listener);

	void removeSelectionListener(SelectionListener listener);
}
