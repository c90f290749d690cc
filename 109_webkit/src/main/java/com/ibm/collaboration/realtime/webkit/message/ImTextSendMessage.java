package com.ibm.collaboration.realtime.webkit.message;

/**
 * A chat message sent to a partner, who may be in another community.
 */
public interface ImTextSendMessage extends ImMessage {

	public String getPartnerCommunityId();
}
