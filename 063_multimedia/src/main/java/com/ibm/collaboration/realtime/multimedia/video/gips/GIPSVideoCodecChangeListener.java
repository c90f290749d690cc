package com.ibm.collaboration.realtime.multimedia.video.gips;

/**
 * Told when a video channel's send codec changes.
 */
public interface GIPSVideoCodecChangeListener {

	public void sendVideoCodecChanged(GIPSVideoCodec videoCodec);
}
