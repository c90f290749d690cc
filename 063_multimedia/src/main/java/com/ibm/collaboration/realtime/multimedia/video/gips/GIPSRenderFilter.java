package com.ibm.collaboration.realtime.multimedia.video.gips;

/**
 * A render callback handed to the native video engine.
 */
public interface GIPSRenderFilter {
}
