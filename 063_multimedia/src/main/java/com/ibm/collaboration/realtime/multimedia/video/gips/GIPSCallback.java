package com.ibm.collaboration.realtime.multimedia.video.gips;

/**
 * The engine callback handed to the native video engine.
 */
public interface GIPSCallback {
}
