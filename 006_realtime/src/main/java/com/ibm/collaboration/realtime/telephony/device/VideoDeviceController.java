package com.ibm.collaboration.realtime.telephony.device;

import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;

import java.util.List;

import org.eclipse.swt.widgets.Canvas;

/**
 * Controller used for managing a video device, such as a video camera
 */
public interface VideoDeviceController extends DeviceController {
	/**
	 * The capability that indicates whether a video device is capable of
	 * displaying video from a specified media source.
	 */
	public static final String CAPABILITY_LOCAL_VIDEO_PREVIEW = "localVideoPreview";

	/**
	 * The capability that indicates whether a video device is capable of
	 * playing a video test to a specified media destination.
	 */
	public static final String CAPABILITY_VIDEO_TEST = "videoTest";

	/**
	 * The capability that indicates whether a video device is capable of
	 * retrieving and setting the video codec.
	 */
	public static final String CAPABILITY_VIDEO_CODEC = "videoCodec";

	/**
	 * The capability that indicates whether a video device is capable of
	 * retrieving available camera devices.
	 */
	public static final String CAPABILITY_CAMERA_DEVICE = "cameraDevice";

	/**
	 * The capability that indicates whether a video device is capable of
	 * retrieving available display devices.
	 */
	public static final String CAPABILITY_DISPLAY_DEVICE = "displayDevice";

	/**
	 * The capability that indicates whether a video device is capable of
	 * retrieving the video port to be used for transmission and receipt of
	 * video.
	 */
	public static final String CAPABILITY_GET_VIDEO_PORT = "getVideoPort";

	/**
	 * The capability that indicates whether a video device is capable of
	 * setting the video port to be used for transmission and receipt of
	 * video.
	 */
	public static final String CAPABILITY_SET_VIDEO_PORT = "setVideoPort";

	/**
	 * The capability that indicates whether a video device is capable of
	 * retrieving the resolution for the display of live images.
	 */
	public static final String CAPABILITY_RESOLUTION = "resolution";
	
	/**
	 * The capability that indicates whether a video device is capable of
	 * retrieving the bit rate for the display of live images.
	 */
	public static final String CAPABILITY_BIT_RATE = "bitRate";
	
	/**
	 * The capability that indicates whether a video device is capable of
	 * retrieving the frame rate for the display of live images.
	 */
	public static final String CAPABILITY_FRAME_RATE = "frameRate";
	
	/**
	 * Displays a preview window for the local video feed.
	 * 
	 * @param previewDisplaySource
	 *            The handle of the display used for displaying the local video
	 *            preview
	 * @throws TelephonyServiceException
	 *             if the specified display source is not supported by the
	 *             controller
	 */
	public void startLocalPreview(Canvas previewDisplaySource)
			throws TelephonyServiceException;

	/**
	 * Indicates whether the local video preview is in progress.
	 * @return Whether the local video preview is in progress.
	 * @throws TelephonyServiceException if a problem occurs during the local video preview check.
	 */
	public boolean isLocalPreviewInProgress() throws TelephonyServiceException;
	
	/**
	 * Stops the local video preview, if the CAPABILITY_LOCAL_VIDEO_PREVIEW
	 * capability is supported.
	 * 
	 * @throws TelephonyServiceException
	 *             if there is a problem stopping the local video preview
	 */
	public void stopLocalPreview() throws TelephonyServiceException;

	/**
	 * Starts a video test, if the CAPABILITY_VIDEO_TEST capability is
	 * supported. The video stream is directed to the display device specified
	 * by setDisplayDevice().
	 * 
	 * @throws TelephonyServiceException
	 *             if there is a problem starting the video test
	 */
	public void startVideoTest() throws TelephonyServiceException;

	/**
	 * Indicates whether the video test is in progress.
	 * @return Whether the video test is in progress.
	 * @throws TelephonyServiceException if a problem occurs during the video test check.
	 */
	public boolean isVideoTestInProgress() throws TelephonyServiceException;
	
	/**
	 * Stops the video test, if the CAPABILITY_VIDEO_TEST capability is
	 * supported.
	 * 
	 * @throws TelephonyServiceException
	 *             if there is a problem stopping the video test
	 */
	public void stopVideoTest() throws TelephonyServiceException;

	/**
	 * Retrieves the video codec utilized for the video chat device, if the
	 * CAPABILITY_VIDEO_CODEC capability is supported.
	 * 
	 * @return The video codec utilized for the video chat device
	 * @throws TelephonyServiceException
	 *             if there is a problem getting the video codec
	 */
	public String getVideoCodec() throws TelephonyServiceException;

	/**
	 * Sets the video codec utilized on the video chat device, if the
	 * CAPABILITY_VIDEO_CODEC capability is supported.
	 * 
	 * @param videoCodec
	 *            The video codec to be used by the video chat device.
	 * @throws TelephonyServiceException
	 *             if there is a problem setting the video codec
	 */
	public void setVideoCodec(String videoCodec)
			throws TelephonyServiceException;

	/**
	 * Retrieves a list of supported video codecs, if the
	 * CAPABILITY_VIDEO_CODEC capability is supported.
	 * 
	 * @return A list of supported video codecs
	 * @throws TelephonyServiceException
	 *             if there is a problem getting the supported video codecs
	 */
	public List getSupportedVideoCodecs() throws TelephonyServiceException;

	/**
	 * Get a list of currently supported bit rate values for the video encoding.
	 * @return A list of currently supported bit rate values, in kb/s.
	 * @throws TelephonyServiceException if a problem occurs getting the available bit rate values.
	 */
	public List getSupportedBitRates() throws TelephonyServiceException;
	
	/**
	 * Get the currently selected bit rate value for the video encoding.
	 * @return the currently selected bit rate value, in kb/s.
	 * @throws TelephonyServiceException if a problem occurs getting the currently supported bit rate value.
	 */
	public int getBitRate() throws TelephonyServiceException;

	/**
	 * Set the bit rate value for the video encoding.
	 * @param bitRate The bit rate value to set as the video encoding bit rate, in kb/s.
	 * @throws TelephonyServiceException if a problem occurs setting the select bit rate value.
	 */
	public void setBitRate(int bitRate) throws TelephonyServiceException;
	
	/**
	 * Get a list of currently supported camera frame rate values for the video encoding.
	 * @return A list of currently supported camera frame rate values, in frames/s.
	 * @throws TelephonyServiceException if a problem occurs getting the available camera frame rate values.
	 */
	public List getSupportedFrameRates() throws TelephonyServiceException;
	
	/**
	 * Get the currently selected camera frame rate value for the video encoding.
	 * @return the currently selected camera frame rate value, in frames/s.
	 * @throws TelephonyServiceException if a problem occurs getting the currently supported camera frame rate value.
	 */
	public int getFrameRate() throws TelephonyServiceException;

	/**
	 * Set the camera frame rate value for the video encoding.
	 * @param frameRate The camera frame rate value to set as the video encoding frame rate, in frames/s.
	 * @throws TelephonyServiceException if a problem occurs setting the select camera frame rate value.
	 */
	public void setFrameRate(int frameRate) throws TelephonyServiceException;
	
	/**
	 * Get the currently selected camera resolution value for the video encoding.
	 * @return the currently selected camera resolution value, in pixels.
	 * @throws TelephonyServiceException if a problem occurs getting the currently supported camera resolution value.
	 */
	public VideoResolution getResolution() throws TelephonyServiceException;

	/**
	 * Set the camera resolution value for the video encoding.
	 * @param resolution The camera resolution value to set as the video encoding resolution.
	 * @throws TelephonyServiceException if a problem occurs setting the select camera resolution value.
	 */
	public void setResolution(VideoResolution resolution) throws TelephonyServiceException;
	
	/**
	 * Get a list of currently supported camera resolution values.
	 * @return A list of currently supported camera resolution values.
	 * @throws TelephonyServiceException if a problem occurs getting the available camera resolution values.
	 */
	public List getSupportedResolutions() throws TelephonyServiceException;

	/**
	 * Retrieves a list of available camera devices, if the
	 * CAPABILITY_CAMERA_DEVICE capability is supported.
	 * 
	 * @return A list listing available camera devices
	 * @throws TelephonyServiceException
	 *             if there is a problem getting the available camera devices
	 */
	public List getAvailableCameraDevices() throws TelephonyServiceException;

	/**
	 * Retrieves the currently used camera device, if the
	 * CAPABILITY_CAMERA_DEVICE capability is supported.
	 * 
	 * @return A string representing the friendly name of the current camera
	 *         device
	 * @throws TelephonyServiceException
	 *             if there is a problem getting the camera device
	 */
	public String getCameraDevice() throws TelephonyServiceException;

	/**
	 * Sets the camera device, if the CAPABILITY_CAMERA_DEVICE capability is
	 * supported.
	 * 
	 * @param cameraDevice
	 *            The friendly name for the camera device
	 * @throws TelephonyServiceException
	 *             if there is a problem setting the camera device
	 */
	public void setCameraDevice(String cameraDevice)
			throws TelephonyServiceException;

	/**
	 * Retrieves a list of available display devices, if the
	 * CAPABILITY_DISPLAY_DEVICE capability is supported.
	 * 
	 * @return A list of available display devices
	 * @throws TelephonyServiceException
	 *             if there is a problem getting the available display devices
	 */
	public List getAvailableDisplayDevices() throws TelephonyServiceException;

	/**
	 * Retrieves the currently used display device, if the
	 * CAPABILITY_DISPLAY_DEVICE capability is supported.
	 * 
	 * @return A string representing the friendly name of the current display
	 *         device
	 * @throws TelephonyServiceException
	 *             if there is a problem getting the display device
	 */
	public String getDisplayDevice() throws TelephonyServiceException;

	/**
	 * Sets the display device, if the CAPABILITY_DISPLAY_DEVICE capability is
	 * supported.
	 * 
	 * @param displayDevice
	 *            The friendly name for the display device
	 * @throws TelephonyServiceException
	 *             if there is a problem setting the display device
	 */
	public void setDisplayDevice(String displayDevice)
			throws TelephonyServiceException;

	/**
	 * Retrieves the video port, if the CAPABILITY_GET_VIDEO_PORT capability is
	 * supported.
	 * 
	 * @return The video port
	 * @throws TelephonyServiceException
	 *             if there is a problem getting the video port
	 */
	public String getVideoPort() throws TelephonyServiceException;

	/**
	 * Sets the video port, if the CAPABILITY_SET_VIDEO_PORT capability is
	 * supported.
	 * 
	 * @param videoPort
	 *            The new video port
	 * @throws TelephonyServiceException
	 *             if there is a problem setting the video port
	 */
	public void setVideoPort(String videoPort) throws TelephonyServiceException;
}
