package com.ibm.collaboration.realtime.multimedia.video.gips;

/**
 * One capture capability of a camera, filled in by the native video engine.
 */
public class GIPSCameraCapability {
}
