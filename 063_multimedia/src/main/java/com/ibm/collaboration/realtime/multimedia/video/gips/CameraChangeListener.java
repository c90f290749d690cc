package com.ibm.collaboration.realtime.multimedia.video.gips;

import java.util.List;

/**
 * Told when cameras are attached or detached.
 */
public interface CameraChangeListener {

	public void cameraAttached(String cameraName);

	public void cameraDetached(String cameraName);

	public void currentListOfCameras(List cameras);
}
