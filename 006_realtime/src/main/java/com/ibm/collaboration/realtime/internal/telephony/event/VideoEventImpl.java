/*
 * The video layouts start out null, and the list passed to setVideoLayouts is stored and returned
 * as it was given, not copied.
 */
package com.ibm.collaboration.realtime.internal.telephony.event;

import java.util.List;

import com.ibm.collaboration.realtime.telephony.internal.event.VideoEvent;

/**
 * Call event carrying the video layouts of a conference.
 */
public class VideoEventImpl extends CallEventImpl implements VideoEvent {

	private static final long serialVersionUID = 1L;

	private List _videoLayouts = null;

	public VideoEventImpl() {
		super();
	}

	public List getVideoLayouts() {
		return _videoLayouts;
	}

	public void setVideoLayouts(List videoLayouts) {
		_videoLayouts = videoLayouts;
	}
}
