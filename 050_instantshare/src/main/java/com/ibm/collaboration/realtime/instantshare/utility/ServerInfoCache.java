package com.ibm.collaboration.realtime.instantshare.utility;

/**
 * What the community server of one community allows for sharing: sharing and hosting at all,
 * remote control (server setting and policy) and the sharing modes.
 */
public class ServerInfoCache {

	private String communityId;
	private String serverId;
	private boolean sharingEnabled = false;
	private boolean hostingEnabled = false;
	private boolean remoteControlEnabled = false;
	private boolean policyRemoteControlEnabled = false;
	private int sharingModesAllowed = 2;

	public String getCommunityId() {
		return communityId;
	}

	public void setCommunityId(String communityId) {
		this.communityId = communityId;
	}

	public String getServerId() {
		return serverId;
	}

	public void setServerId(String serverId) {
		this.serverId = serverId;
	}

	public boolean isSharingEnabled() {
		return sharingEnabled;
	}

	public void setSharingEnabled(boolean enabled) {
		sharingEnabled = enabled;
	}

	public boolean isHostingEnabled() {
		return hostingEnabled;
	}

	public void setHostingEnabled(boolean enabled) {
		hostingEnabled = enabled;
	}

	/** Remote control as the server (or, once combined, server and policy) allows it. */
	public void setRemoteControlEnabled(boolean enabled) {
		remoteControlEnabled = enabled;
	}

	public Boolean isHostRemoteControlEnabled() {
		return Boolean.valueOf(remoteControlEnabled);
	}

	public boolean isViewerRemoteControlEnabled() {
		return remoteControlEnabled;
	}

	public void setPolicyRemoteControlEnabled(boolean enabled) {
		policyRemoteControlEnabled = enabled;
	}

	public boolean isPolicyRemoteControlEnabled() {
		return policyRemoteControlEnabled;
	}

	public int getSharingModesAllowed() {
		return sharingModesAllowed;
	}

	public void setSharingModesAllowed(int modes) {
		sharingModesAllowed = modes;
	}
}
