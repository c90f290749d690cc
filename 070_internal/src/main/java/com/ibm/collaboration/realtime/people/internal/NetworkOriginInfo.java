package com.ibm.collaboration.realtime.people.internal;

import org.eclipse.swt.graphics.Image;

/**
 * The NetworkOriginInfo class holds the name and the online and offline icons
 * of a network origin.
 */
public class NetworkOriginInfo {
	
	public static final String NAME = "NetworkOriginName";
	public static final String UNKNOWN = "Unknown";
	public static final String AOL = "AOL";
	public static final String YAHOO = "Yahoo";
	public static final String GOOGLE = "Google";
	
	private final Image icon;
	private final Image offlineIcon;
	private final String name;
	
	/**
	 * All fields are set once here and never change. No null check is made, so any field may be
	 * null if null is passed in.
	 */
	NetworkOriginInfo(String name, Image icon, Image offlineIcon) {
		this.name = name;
		this.icon = icon;
		this.offlineIcon = offlineIcon;
	}
	
	public String getName() {
		return this.name;
	}
	
	public Image getIcon() {
		return this.icon;
	}
	
	public Image getOfflineIcon() {
		return this.offlineIcon;
	}

}
