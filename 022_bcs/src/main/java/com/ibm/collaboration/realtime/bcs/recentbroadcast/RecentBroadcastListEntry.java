/*
 * Wraps one received broadcast with the images, display name and menu data needed to show it.
 * Entries are ordered by the time each was created. The description shown is the broadcast's blast
 * text.
 */
package com.ibm.collaboration.realtime.bcs.recentbroadcast;

import com.ibm.collaboration.realtime.bcs.model.BCSBroadcast;
import com.ibm.collaboration.realtime.bcs.model.BCSListModel;
import com.ibm.collaboration.realtime.bcs.util.BCSListable;

import java.util.Vector;

import org.eclipse.swt.graphics.Image;

/**
 * A broadcast in the list of recent broadcasts, newest first, with the icons of its application
 * and community and the menu entries it offered.
 */
public class RecentBroadcastListEntry implements BCSListable {

	private final BCSBroadcast broadcast;
	private final Image icon;
	private final String queueDisplayName;
	private final Image communityIcon;
	private final Vector menuMaps;
	/**
	 * Set when the entry is created and taken as the time the broadcast was received.
	 */
	private long received = System.currentTimeMillis();
	private BCSListModel list;

	public RecentBroadcastListEntry(BCSBroadcast broadcast, Image icon, String queueDisplayName, Image communityIcon, Vector menuMaps) {
		this.broadcast = broadcast;
		this.icon = icon;
		this.queueDisplayName = queueDisplayName;
		this.communityIcon = communityIcon;
		this.menuMaps = menuMaps;
	}

	public BCSBroadcast getBroadcast() {
		return broadcast;
	}

	public String getDisplayName() {
		return queueDisplayName;
	}

	public String getDescription() {
		return broadcast == null ? null : broadcast.getBlast();
	}

	public Image getIcon() {
		return icon;
	}

	public Image getCommunityIcon() {
		return communityIcon;
	}

	public Vector getMenuMaps() {
		return menuMaps;
	}

	public void setList(BCSListModel list) {
		this.list = list;
	}

	public int compareTo(Object o) {
		long other = ((RecentBroadcastListEntry) o).received;
		// Later entries come first. An entry received at 2000 compared with one at 1000 gives -1
		// and sorts ahead of it, and equal times give 0.
		return received > other ? -1 : (received < other ? 1 : 0);
	}

	public Object clone() {
		// The copy shares the broadcast, the images and the menu vector, and keeps the receive
		// time so it sorts where the original does.
		RecentBroadcastListEntry copy = new RecentBroadcastListEntry(broadcast, icon, queueDisplayName, communityIcon, menuMaps);
		copy.received = received;
		return copy;
	}
}
