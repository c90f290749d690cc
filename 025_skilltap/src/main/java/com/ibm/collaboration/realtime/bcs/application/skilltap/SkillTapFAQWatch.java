/*
 * Mutable holder pairing a channel, request ID and creation time.
 */
package com.ibm.collaboration.realtime.bcs.application.skilltap;

public class SkillTapFAQWatch {
	public String mChannel;
	public int mReqID;
	public long mCreateTime;
}
