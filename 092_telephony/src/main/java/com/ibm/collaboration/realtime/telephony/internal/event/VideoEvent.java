package com.ibm.collaboration.realtime.telephony.internal.event;

import java.util.List;

/**
 * A call event telling of the video layout of a conference: one layout (user, size) per video
 * shown.
 */
public interface VideoEvent extends CallEventInternal {

	public List getVideoLayouts();

	public void setVideoLayouts(List videoLayouts);
}
