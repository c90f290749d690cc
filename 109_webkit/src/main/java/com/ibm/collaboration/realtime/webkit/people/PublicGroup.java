package com.ibm.collaboration.realtime.webkit.people;

/**
 * A group kept by the directory of a community.
 */
public interface PublicGroup extends Group {

	public String getCommunityId();

	public String getPublicGroupId();
}
