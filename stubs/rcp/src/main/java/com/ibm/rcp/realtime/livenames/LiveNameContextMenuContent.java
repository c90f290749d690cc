// Stand-in for the platform's live names API (a person's name shown with live status); the client
// implements it (people part).
// Holds the menu groups that are added to every live name's context menu.
package com.ibm.rcp.realtime.livenames;

import java.util.ArrayList;
import java.util.List;

public class LiveNameContextMenuContent {

	private static final LiveNameContextMenuContent instance = new LiveNameContextMenuContent();

	private final List<Object> context = new ArrayList<Object>();

	public static LiveNameContextMenuContent getLiveNameContextMenuContent() {
		return instance;
	}

	public List<Object> getContext() {
		return context;
	}
}
