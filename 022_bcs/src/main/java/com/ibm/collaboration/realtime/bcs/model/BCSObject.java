package com.ibm.collaboration.realtime.bcs.model;

import com.ibm.collaboration.realtime.bcs.util.BCSListable;

import java.text.Collator;

import org.eclipse.swt.graphics.Image;

/**
 * The base of the broadcast suite's named objects (communities, applications): the queue name
 * that identifies it on the broadcast server, a display name, a description, an icon and whether
 * it is active. Two objects with the same queue name are equal.
 */
public class BCSObject implements BCSListable {

	private String ictQueue;
	private String displayName;
	private String description;
	private Image icon;
	private boolean active;
	protected BCSListModel list;

	public BCSObject(String ictQueue, String displayName, String description, Image icon, boolean isActive) {
		this.ictQueue = ictQueue;
		this.displayName = displayName;
		this.description = description;
		this.icon = icon;
		this.active = isActive;
	}

	public String getIctQueue() {
		return ictQueue;
	}

	public String getDisplayName() {
		return displayName;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public Image getIcon() {
		return icon;
	}

	public void setIcon(Image icon) {
		this.icon = icon;
	}

	public boolean isActive() {
		return active;
	}

	public void setActive(boolean active) {
		this.active = active;
	}

	public void setList(BCSListModel list) {
		this.list = list;
	}

	public int compareTo(Object o) {
		return Collator.getInstance().compare(String.valueOf(getDisplayName()), String.valueOf(((BCSListable) o).getDisplayName()));
	}

	public Object clone() {
		try {
			return super.clone();
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	public boolean equals(Object o) {
		if (!(o instanceof BCSObject)) {
			return false;
		}
		String other = ((BCSObject) o).getIctQueue();
		return ictQueue == null ? other == null : ictQueue.equals(other);
	}

	public int hashCode() {
		return ictQueue == null ? 0 : ictQueue.hashCode();
	}
}
