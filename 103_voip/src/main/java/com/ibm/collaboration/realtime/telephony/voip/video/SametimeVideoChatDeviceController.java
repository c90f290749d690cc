/*
 * Serves video-chat device settings on top of the audio controller. The camera, resolution and
 * codec used to build resolutions come from VideoProperties, loaded once from a properties file in
 * the plugin's state location. Bit rate, frame rate, display, codec name and port live only in
 * fields with fixed defaults. The GIPSVideo library object is fetched on first need, and that
 * first fetch also builds the resolution list and picks the selected resolution. Each setter
 * stores its value and then dispatches a DeviceEvent named by a type string; library errors are
 * reported to the Client instance and logged rather than thrown.
 */
package com.ibm.collaboration.realtime.telephony.voip.video;

import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client.Client;
import com.ibm.collaboration.realtime.multimedia.video.gips.CameraChangeListener;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideo;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoCodec;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoException;
import com.ibm.collaboration.realtime.multimedia.video.gips.GIPSVideoFactory;
import com.ibm.collaboration.realtime.multimedia.video.gips.VideoProperties;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.device.DeviceEvent;
import com.ibm.collaboration.realtime.telephony.device.DeviceFactory;
import com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController;
import com.ibm.collaboration.realtime.telephony.device.VideoResolution;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.exception.UnsupportedCapabilityException;
import com.ibm.collaboration.realtime.telephony.voip.PGAudioDeviceController;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Canvas;
import org.osgi.framework.Bundle;

/**
 * Sets and retrieves properties from the SametimeVideo library.
 *
 */
public class SametimeVideoChatDeviceController extends PGAudioDeviceController implements
		VideoChatDeviceController, CameraChangeListener {

	private static final long serialVersionUID = 1L;

	public static final Logger logger = Logger.getLogger(SametimeVideoChatDeviceController.class
			.getPackage().getName());

	/**
	 * Kilobits per second as given to setBitRate; 0 until set, and only echoed back by getBitRate.
	 */
	private int _bitRate = 0;

	/**
	 * Last capture device list read from the library; a failed read leaves the previous value,
	 * which is null before any successful read.
	 */
	private List cameraDevices;

	/**
	 * Codec name returned by getVideoCodec; it is separate from the codec in VideoProperties that
	 * populateResolutions reads.
	 */
	private String _codec = "Test codec 1";

	private String _display = "Test display 1";

	private int _frameRate = 0;

	/*
	 * Resolutions offered for the selected codec, filled once when the video library is first
	 * obtained.
	 */
	private final List resolutions = Collections.synchronizedList(new ArrayList());

	/**
	 * Port is held as a string and only echoed back by getVideoPort.
	 */
	private String _port = "99999";

	/**
	 * Set only after a preview starts without a library error; stopLocalPreview clears it even
	 * when stopping fails.
	 */
	private boolean _previewInProgress = false;

	/**
	 * Set when populateResolutions builds the entry matching the saved width and height, or by
	 * setResolution; stays null if no built entry matches and nothing was set.
	 */
	private VideoResolution selectedVideoResolution;
	
	SametimeVideoChatDeviceController(Client pg) {
		super(pg);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController#getAvailableCameraDevices()
	 */
	public List getAvailableCameraDevices() throws TelephonyServiceException {
		// Errors are reported and logged instead of thrown, so on failure the caller gets the
		// earlier list or null.
		try {
			cameraDevices = getGipsVideo().getCaptureDevices();
		} catch (GIPSVideoException e) {
			Client.getInstance().videoError(e);

			if (SametimeVideoChatDeviceController.logger.isLoggable(Level.WARNING))
				SametimeVideoChatDeviceController.logger.log(Level.WARNING, e.getMessage(), e);
		}
		return cameraDevices;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController#getAvailableDisplayDevices()
	 */
	public List getAvailableDisplayDevices() throws TelephonyServiceException {
		List displays = new ArrayList();
		displays.add("Test display 1");
		displays.add("Test display 2");
		return displays;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController#getBitRate()
	 */
	public int getBitRate() throws TelephonyServiceException {
		return _bitRate;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController#getCameraDevice()
	 */
	public String getCameraDevice() throws TelephonyServiceException {
		// Re-reads the device list. With no cameras the saved choice is removed; with no saved
		// choice but cameras present, the first one is chosen and saved. Example: no saved camera
		// and list [A, B] returns A and stores A.
		cameraDevices = getAvailableCameraDevices();
		if(cameraDevices == null || cameraDevices.isEmpty()){
			getVideoProperties().removeSelectedCamera();
		}
		
		String returnValue = getVideoProperties().getSelectedCamera();
		if ((returnValue == null || returnValue.compareTo("") == 0) && cameraDevices != null
				&& !cameraDevices.isEmpty()) {
			returnValue = (String) cameraDevices.get(0);
			getVideoProperties().setSelectedCamera(returnValue);
		}

		return returnValue;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController#getDisplayDevice()
	 */
	public String getDisplayDevice() throws TelephonyServiceException {
		return _display;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController#getFrameRate()
	 */
	public int getFrameRate() throws TelephonyServiceException {
		return _frameRate;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController#getResolution()
	 */
	public VideoResolution getResolution() throws TelephonyServiceException {
		// Calling getGipsVideo first makes sure the resolution list, and with it the selected
		// resolution, has been built.
		getGipsVideo();
		return selectedVideoResolution;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController#getSupportedBitRates()
	 */
	public List getSupportedBitRates() throws TelephonyServiceException {
		List br = new ArrayList();
		br.add(new Integer(256));
		br.add(new Integer(512));
		return br;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController#getSupportedFrameRates()
	 */
	public List getSupportedFrameRates() throws TelephonyServiceException {
		List fr = new ArrayList();
		fr.add(new Integer(16));
		fr.add(new Integer(32));
		return fr;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController#getSupportedResolutions()
	 */
	public List getSupportedResolutions() throws TelephonyServiceException {
		// The list stays empty if no codec was saved when the library object was first fetched.
		getGipsVideo();
		return resolutions;
	}

	/**
	 * Builds one resolution entry and also marks it as selected when its size equals the saved
	 * width and height; for example, a saved 320 by 240 selects the QVGA entry.
	 */
	private VideoResolution getVideoResolution(String description, int width, int height) {
		VideoResolution videoResolution = DeviceFactory.getInstance().createVideoResolution();
		videoResolution.setDescription(description);
		videoResolution.setWidth(width);
		videoResolution.setHeight(height);

		if (getVideoProperties().getSelectedWidth() == width
				&& getVideoProperties().getSelectedHeight() == height) {
			selectedVideoResolution = videoResolution;
		}

		return videoResolution;
	}

	private void populateResolutions() {

		// Fills only an empty list and is called only on the first library fetch, so the codec
		// read then decides the sizes for the life of this object.
		if (resolutions.size() <= 0) {

			/* 
			 * No resolutions are offered while no codec is selected; H263 only gets the
			 * SQCIF, QCIF and CIF sizes.
			 */
			String codec = getVideoProperties().getSelectedCodec();
			if (codec != null) {
				// Any other non-null codec gets all six entries, ordered from 128x96 up to
				// 640x480.
				boolean isH263 = (codec.compareTo("H263") == 0);
				resolutions.add(getVideoResolution("128 x 96 SQCIF", 128, 96));
				if (!isH263)
					resolutions.add(getVideoResolution("160 x 120 QQVGA", 160, 120));
				resolutions.add(getVideoResolution("176 x 144 QCIF", 176, 144));
				if (!isH263)
					resolutions.add(getVideoResolution("320 x 240 QVGA", 320, 240));
				resolutions.add(getVideoResolution("352 x 288 CIF", 352, 288));
				if (!isH263)
					resolutions.add(getVideoResolution("640 x 480 VGA", 640, 480));
			}
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController#getSupportedVideoCodecs()
	 */
	public List getSupportedVideoCodecs() throws TelephonyServiceException {
		// Each entry starts from GIPSVideoCodec.getClone(H263); the first keeps the size it comes
		// with and the other two are set to 176x144 and 128x96.
		List codecs = new ArrayList();

		GIPSVideoCodec cif = GIPSVideoCodec.getClone(GIPSVideoCodec.H263);
		codecs.add(cif);

		GIPSVideoCodec qcif = GIPSVideoCodec.getClone(GIPSVideoCodec.H263);
		qcif.setWidth(176);
		qcif.setHeight(144);
		codecs.add(qcif);

		GIPSVideoCodec sqcif = GIPSVideoCodec.getClone(GIPSVideoCodec.H263);
		sqcif.setWidth(128);
		sqcif.setHeight(96);
		codecs.add(sqcif);

		return codecs;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController#getVideoCodec()
	 */
	public String getVideoCodec() throws TelephonyServiceException {
		return _codec;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController#getVideoPort()
	 */
	public String getVideoPort() throws TelephonyServiceException {
		return _port;
	}

	@Override
	public boolean isCapabilitySupported(String capability) {
		// Video capability names answered here; any other name is passed to the audio controller's
		// check.
		if ("bitRate".equals(capability) //$NON-NLS-1$
				|| "cameraDevice".equals(capability) //$NON-NLS-1$
				|| "displayDevice".equals(capability) //$NON-NLS-1$
				|| "frameRate".equals(capability) //$NON-NLS-1$
				|| "getVideoPort".equals(capability) //$NON-NLS-1$
				|| "localVideoPreview".equals(capability) //$NON-NLS-1$
				|| "resolution".equals(capability) //$NON-NLS-1$
				|| "setVideoPort".equals(capability) //$NON-NLS-1$
				|| "videoCodec".equals(capability)) { //$NON-NLS-1$
			return true;
		}
		return super.isCapabilitySupported(capability);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController#isLocalPreviewInProgress()
	 */
	public boolean isLocalPreviewInProgress() throws TelephonyServiceException {
		return _previewInProgress;
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController#isVideoTestInProgress()
	 */
	public boolean isVideoTestInProgress() throws TelephonyServiceException {
		// No video test capability is listed in isCapabilitySupported, so all three video test
		// methods throw.
		throw new UnsupportedCapabilityException(
				Errors.unsupported_capability);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController#setBitRate(int)
	 */
	public void setBitRate(int kbps) throws TelephonyServiceException {
		this._bitRate = kbps;
		dispatchEvent("videoBitRateChanged");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController#setCameraDevice(java.lang.String)
	 */
	public void setCameraDevice(String device) throws TelephonyServiceException {
		getVideoProperties().setSelectedCamera(device);
		dispatchEvent("cameraDeviceChanged");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController#setDisplayDevice(java.lang.String)
	 */
	public void setDisplayDevice(String device) throws TelephonyServiceException {
		this._display = device;
		dispatchEvent("displayDeviceChanged");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController#setFrameRate(int)
	 */
	public void setFrameRate(int fps) throws TelephonyServiceException {
		this._frameRate = fps;
		dispatchEvent("videoFrameRateChanged");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController#setResolution(com.ibm.collaboration.realtime.telephony.device.VideoResolution)
	 */
	public void setResolution(VideoResolution resolution) throws TelephonyServiceException {
		// A null resolution is ignored and sends no event. Otherwise its width and height are
		// saved to VideoProperties and it becomes the selected resolution, even if it is not one
		// of the built entries.
		if (resolution != null) {
			getVideoProperties().updateResolution(resolution.getWidth(), resolution.getHeight());
			selectedVideoResolution = resolution;

			dispatchEvent("videoResolutionChanged");
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController#setVideoCodec(java.lang.String)
	 */
	public void setVideoCodec(String codec) throws TelephonyServiceException {
		this._codec = codec;
		dispatchEvent("videoCodecChanged");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController#setVideoPort(java.lang.String)
	 */
	public void setVideoPort(String port) throws TelephonyServiceException {
		this._port = port;
		dispatchEvent("videoPortChanged");
	}

	@Override
	public void showProperties() throws TelephonyServiceException {
		try {
			// Points the library at the saved camera before opening its capture settings dialog.
			getGipsVideo().setCaptureDevice(getVideoProperties().getSelectedCamera());

			getGipsVideo().viewCaptureDialogBox("", 0);
		} catch (GIPSVideoException e) {
			Client.getInstance().videoError(e);

			if (SametimeVideoChatDeviceController.logger.isLoggable(Level.WARNING))
				SametimeVideoChatDeviceController.logger.log(Level.WARNING, e.getMessage(), e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController#startLocalPreview(org.eclipse.swt.widgets.Canvas)
	 */
	public void startLocalPreview(Canvas canvas) throws TelephonyServiceException {
		try {
			// Order matters: pick the capture device, attach the canvas as local renderer, then
			// run. If any step throws, the flag stays unchanged and no begin event is sent.
			getGipsVideo().setCaptureDevice(getVideoProperties().getSelectedCamera());
			getGipsVideo().addLocalRenderer(canvas, 1, 0.0f, 0.0f, 1.0f, 1.0f);
			getGipsVideo().run();

			_previewInProgress = true;

			dispatchEvent("beginLocalVideoPreview");
		} catch (GIPSVideoException e) {
			Client.getInstance().videoError(e);

			if (SametimeVideoChatDeviceController.logger.isLoggable(Level.WARNING))
				SametimeVideoChatDeviceController.logger.log(Level.WARNING, e.getMessage(), e);
		}
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController#startVideoTest()
	 */
	public void startVideoTest() throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(
				Errors.unsupported_capability);
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController#stopLocalPreview()
	 */
	public void stopLocalPreview() throws TelephonyServiceException {
		try {
			// Stops, then releases renderer and capture device. An error skips the remaining
			// steps, but the flag is still cleared and the end event is still sent.
			getGipsVideo().stop();
			getGipsVideo().releaseCurrentLocalRenderer();
			getGipsVideo().releaseCurrentCaptureDevice();
		} catch (GIPSVideoException e) {
			Client.getInstance().videoError(e);

			if (SametimeVideoChatDeviceController.logger.isLoggable(Level.WARNING))
				SametimeVideoChatDeviceController.logger.log(Level.WARNING, e.getMessage(), e);
		}
		_previewInProgress = false;

		dispatchEvent("endLocalVideoPreview");
	}

	/*
	 * (non-Javadoc)
	 * 
	 * @see com.ibm.collaboration.realtime.telephony.device.VideoChatDeviceController#stopVideoTest()
	 */
	public void stopVideoTest() throws TelephonyServiceException {
		throw new UnsupportedCapabilityException(
				Errors.unsupported_capability);
	}

	/**
	 * Wraps an event type in a new DeviceEvent and hands it to the inherited
	 * dispatchEvent(DeviceEvent).
	 */
	private void dispatchEvent(String eventType) throws TelephonyServiceException {
		DeviceEvent event = DeviceFactory.getInstance().createDeviceEvent();
		event.setEventType(eventType);
		dispatchEvent(event);
	}

	/**
	 * Same as the one-argument form but also carries details, used here for the camera name.
	 */
	private void dispatchEvent(String eventType, String eventDetails)
			throws TelephonyServiceException {
		DeviceEvent event = DeviceFactory.getInstance().createDeviceEvent();
		event.setEventType(eventType);
		event.setDetails(eventDetails);
		dispatchEvent(event);
	}

	/**
	 * Library callback; the method declares no checked exceptions, so a failed dispatch is only
	 * logged.
	 */
	public void cameraAttached(String addedCameraName) {
		try {
			log("camera added " + addedCameraName); //$NON-NLS-1$
			dispatchEvent("cameraConnected", addedCameraName);
		} catch (TelephonyServiceException e) {
			if (SametimeVideoChatDeviceController.logger.isLoggable(Level.WARNING))
				SametimeVideoChatDeviceController.logger.log(Level.WARNING, e.getMessage(), e);
		}
	}

	public void cameraDetached(String removedCameraName) {
		try {
			log("camera removed " + removedCameraName); //$NON-NLS-1$
			dispatchEvent("cameraDisconnected", removedCameraName);
		} catch (TelephonyServiceException e) {
			if (SametimeVideoChatDeviceController.logger.isLoggable(Level.WARNING))
				SametimeVideoChatDeviceController.logger.log(Level.WARNING, e.getMessage(), e);
		}
	}

	/**
	 * The camera list pushed by the library is ignored; getAvailableCameraDevices reads it on
	 * demand instead.
	 */
	public void currentListOfCameras(List cameras) {
		
	}

	private void log(String text) {
		if (SametimeVideoChatDeviceController.logger.isLoggable(Level.FINE))
			SametimeVideoChatDeviceController.logger.fine(text);
	}

	/**
	 * Null until getGipsVideo first runs.
	 */
	private GIPSVideo gipsVideo = null;

	/**
	 * The first fetch also builds the resolution list, which is why the resolution getters call
	 * this before reading.
	 */
	private GIPSVideo getGipsVideo() {
		if (gipsVideo == null) {
			gipsVideo = GIPSVideoFactory.getGipsVideo();
			populateResolutions();
		}

		return gipsVideo;
	}

	private boolean videoPropertiesLoaded = false;

	/**
	 * Synchronized so this controller loads SametimeVideoProperties.properties from the plugin's
	 * state folder only once; later calls return the shared VideoProperties without reloading.
	 */
	public synchronized VideoProperties getVideoProperties() {

		if (!videoPropertiesLoaded) {
			Bundle videoPluginBundle = Platform
					.getBundle("com.ibm.collaboration.realtime.telephony.voip"); //$NON-NLS-1$
			String filePath = Platform.getStateLocation(videoPluginBundle).toFile()
					+ File.separator + "SametimeVideoProperties.properties"; //$NON-NLS-1$

			VideoProperties.loadProperties(filePath);
			videoPropertiesLoaded = true;
		}

		return VideoProperties.getVideoProperties();
	}

}
