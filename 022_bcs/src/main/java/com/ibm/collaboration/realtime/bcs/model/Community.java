/*
 * Describes a community on top of BCSObject: its leader and type, a set of applications switched
 * off for it, and subscription state (subscribed flag, count, and whether publishing and
 * subscribing are allowed). The copy constructor copies only the base fields, so everything else
 * starts at its default.
 */
package com.ibm.collaboration.realtime.bcs.model;

import java.util.HashSet;

import org.eclipse.swt.graphics.Image;

public class Community extends BCSObject {

	private String communityLeader;
	private String communityType;
	/**
	 * Created lazily on the first disableApplication call; while it is null every application
	 * counts as enabled.
	 */
	private HashSet disabledApps;
	/**
	 * Stored as given; nothing here keeps it in step with the subscribed flag.
	 */
	private int subscribeCount = 0;
	private boolean canPublish = true;
	private boolean canSubscribe = true;

	private boolean subscribed = false;

	/**
	 * Disabled applications, subscribe count and the publish, subscribe and subscribed flags are
	 * not copied and reset to their defaults.
	 */
	public Community(Community oldCommunity) {
		this(oldCommunity.getDisplayName(), oldCommunity.getCommunityType(),
				oldCommunity.getDescription(), oldCommunity
						.getCommunityLeader(), oldCommunity.getIcon(),
				oldCommunity.isActive());
	}

	public Community(final String displayName, final String commType,
			final String description, final String comLeader, final Image icon,
			final boolean isActive) {
		// The display name fills both of the first two superclass arguments.
		super(displayName, displayName, description, icon, isActive);
		setCommunityLeader(comLeader);
		setCommunityType(commType);
	}

	public String getCommunityLeader() {
		return communityLeader;
	}

	public void setCommunityLeader(final String representative) {
		this.communityLeader = representative;
	}

	public String getCommunityType() {
		return communityType;
	}

	public void setCommunityType(final String type) {
		this.communityType = type;
	}

	public void disableApplication(String appName){
		if(disabledApps==null){
			disabledApps=new HashSet(1);
		}
		disabledApps.add(appName);
	}
	
	public void enableApplication(String appName){
		if(disabledApps!=null){
			disabledApps.remove(appName);
		}
	}
	
	/**
	 * Example: after disableApplication("A"), applicationEnabled("A") is false and any other name
	 * is true. enableApplication("A") makes it true again, and enabling a name that was never
	 * disabled does nothing.
	 */
	public boolean applicationEnabled(String appName){
		if(disabledApps==null){
			return true;
		}
		else{
			return !disabledApps.contains(appName);
		}
	}

	public void setSubscribed(boolean b) {
		this.subscribed = b;
	}

	public boolean isSubscribed() {
		return subscribed;
	}

	public void setCanPublish(boolean b) {
		this.canPublish = b;
	}

	public void setCanSubscribe(boolean b) {
		this.canSubscribe = b;
	}

	public boolean canPublish() {
		return canPublish;
	}

	public boolean canSubscribe() {
		return canSubscribe;
	}

	public int getSubscribeCount() {
		return subscribeCount;
	}

	public void setSubscribeCount(int count) {
		subscribeCount = count;
	}

}
