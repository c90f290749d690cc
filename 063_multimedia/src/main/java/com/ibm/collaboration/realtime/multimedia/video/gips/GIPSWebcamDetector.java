/*
 * Keeps one process-wide detector that registers itself with native code and turns camera-list
 * changes into attach and detach events for listeners. cameraListChanged queries GIPSVideo for the
 * capture devices, diffs them by exact name against the stored list, and stores the new list. On
 * the first call every camera is reported as attached. A newly added listener receives the stored
 * list at once, if one exists. Public methods synchronize on the instance, so notifications and
 * listener changes don't interleave.
 */
package com.ibm.collaboration.realtime.multimedia.video.gips;

import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.Client;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

public class GIPSWebcamDetector {

	private final GIPSVideo gipsVideo;
	private List cameraList = null;
	private final ArrayList cameraChangeListeners = new ArrayList();

	private static final int CAMERA_ADDED = 1;
	private static final int CAMERA_REMOVED = 2;

	public static final Logger logger = Logger.getLogger(GIPSWebcamDetector.class.getPackage().getName());

	private static GIPSWebcamDetector instance = null;

	/**
	 * Native method; it is given this instance when the detector is built.
	 */
	static native int registerWebcamDetector(GIPSWebcamDetector instance);
	
	private GIPSWebcamDetector(GIPSVideo gipsVideo) {
		this.gipsVideo = gipsVideo;
		registerWebcamDetector(this);
	}

	/**
	 * Only the first call's gipsVideo is used; later arguments are ignored.
	 */
	public static synchronized GIPSWebcamDetector getInstance(GIPSVideo gipsVideo) {
		if(instance == null) {
			log("Creating new detector instance");
			instance = new GIPSWebcamDetector(gipsVideo);
		}
		return instance;
	}

	public synchronized void cameraListChanged() {
		log("camera detected");
		try {
			List newCameraList = gipsVideo.getCaptureDevices();		
			// First call: a null old list makes every camera an addition. Later calls diff against
			// the old list before replacing it.
			if (cameraList == null) {
				setCameraList(newCameraList);
				notifyListenersOfChanges(null, getCameraList());
			} else {
				notifyListenersOfChanges(getCameraList(), newCameraList);
				setCameraList(newCameraList);
			}
		} catch(GIPSVideoException e) {
			Client.getInstance().videoError(e);
			if(logger.isLoggable(Level.WARNING))
				logger.log(Level.WARNING, e.getMessage(), e);
		}
	}

	public synchronized void addCameraChangeListener(CameraChangeListener cameraChangeListener) {
		log("adding camera listener");
		getCameraChangeListeners().add(cameraChangeListener);
		// A new listener gets the whole current list, not individual attach events.
		notifyListenerOfCurrentList(cameraChangeListener);
	}

	public synchronized void removeCameraChangeListener(CameraChangeListener cameraChangeListener) {
		// Removing an unknown listener does nothing; ArrayList.remove drops only the first of any
		// duplicates.
		if (getCameraChangeListeners().contains(cameraChangeListener)) {
			getCameraChangeListeners().remove(cameraChangeListener);
			log("cameraChangeListener removed");
		}
	}

	private void notifyRemove(final CameraChangeListener cameraChangeListener, final String cameraName) {
		cameraChangeListener.cameraDetached(cameraName);
	}

	private void notifyAdded(final CameraChangeListener cameraChangeListener, final String cameraName) {
		cameraChangeListener.cameraAttached(cameraName);
	}

	private void notifyListeners(int operation, String cameraName) {
		// Null names and an empty listener list are skipped, and unknown operation codes notify no
		// one.
		if(!(cameraName == null) && (getCameraChangeListeners().size() > 0)) {
			final Iterator cameraListenerIterator = getCameraChangeListeners().iterator();
			while(cameraListenerIterator.hasNext()) {
				final CameraChangeListener changeListener = (CameraChangeListener) cameraListenerIterator.next();
				switch(operation) {
				case CAMERA_ADDED:
					notifyAdded(changeListener, cameraName);
					break;
				case CAMERA_REMOVED:
					notifyRemove(changeListener, cameraName);
					break;
				}
			}
		}
	}

	/**
	 * All attachments are reported before detachments. For example, old [A, B] and new [B, C] give
	 * attach C, then detach A. With no listeners nothing is sent, but the caller still stores the
	 * list.
	 */
	private synchronized void notifyListenersOfChanges(List oldListOfCamera, List newListOfCameras) {
		if (getCameraChangeListeners().size() > 0) {
			Iterator newListIterator = newListOfCameras.iterator();
			while (newListIterator.hasNext()) {
				String cameraName = (String) newListIterator.next();
				
				boolean existsInOldList = false;
				if (oldListOfCamera != null) {
					for (int i=0; i<oldListOfCamera.size(); ++i) {
						String oldCameraName = (String)oldListOfCamera.get(i);
						if (oldCameraName.compareTo(cameraName) == 0) {
							existsInOldList = true;
							break;
						}
					}
				}
				
				if (!existsInOldList) {
					// Was not in old list, call listener:
					notifyListeners(CAMERA_ADDED, cameraName);
				}
			}

			if (oldListOfCamera != null) {
				Iterator oldListIterator = oldListOfCamera.iterator();
				while (oldListIterator.hasNext()) {
					String cameraName = (String) oldListIterator.next();
					
					boolean existsInNewList = false;
					for (int i=0; i<newListOfCameras.size(); ++i) {
						String newCameraName = (String)newListOfCameras.get(i);
						if (newCameraName.compareTo(cameraName) == 0) {
							existsInNewList = true;
							break;
						}
					}
					
					if (!existsInNewList) {
						// Not in new list anymore, call listener:
						notifyListeners(CAMERA_REMOVED, cameraName);
					}
				}
			}
		}
	}

	private void notifyListenerOfCurrentList(CameraChangeListener cameraChangeListener) {
		// Before the first cameraListChanged the list is null, so nothing is sent.
		if (getCameraList() != null) {
			cameraChangeListener.currentListOfCameras(getCameraList());
		}
	}

	private ArrayList getCameraChangeListeners() {
		return cameraChangeListeners;
	}

	private List getCameraList() {
		return cameraList;
	}

	private void setCameraList(List cameraList) {
		this.cameraList = cameraList;
	}

	private static void log(String text) {
		if(logger.isLoggable(Level.FINE)) logger.fine(text);
	}
}
