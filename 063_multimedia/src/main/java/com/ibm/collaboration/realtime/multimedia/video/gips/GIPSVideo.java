package com.ibm.collaboration.realtime.multimedia.video.gips;

import java.util.Collection;
import java.util.List;

import org.eclipse.swt.widgets.Canvas;

/**
 * Interface for GIPSVideo.
 *
 */
public interface GIPSVideo {

	/**
	 * Initializes the video.
	 * @throws GIPSVideoException
	 */
	public void initialize() throws GIPSVideoException;
	
	/**
	 * Reports failure through GIPSVideoException, like most calls in this interface.
	 */
	public void checkAndInitThread() throws GIPSVideoException;

	/**
	 * Unlike checkAndInitThread, this declares no GIPSVideoException.
	 */
	public void resetAllThreadsInits();

	/**
	 * Terminates the video.
	 * @throws GIPSVideoException
	 */
	public void terminate() throws GIPSVideoException;
	
	/**
	 * Gets the number of codecs.
	 * @throws GIPSVideoException
	 */
	public int getNumberOfCodecs() throws GIPSVideoException;
	
	/**
	 * Gets the codec by index.
	 * @throws GIPSVideoException
	 */
	public GIPSVideoCodec getCodec(int codecIndex) throws GIPSVideoException;

	/**
	 * Gets the number of channels.
	 * @throws GIPSVideoException
	 */
	public int getNumberOfChannels() throws GIPSVideoException;
	
	/**
	 * Gets the capture devices.
	 * @throws GIPSVideoException
	 */
	public List getCaptureDevices() throws GIPSVideoException;
	
	/**
	 * Sets the capture device.
	 * @param name the name of the device to use for capture.
	 * @throws GIPSVideoException
	 */
	public void setCaptureDevice(String name) throws GIPSVideoException;
	
	/**
	 * Gets the capture device capabilities.
	 * @param deviceName the name of the device to use for capture.
	 * @throws GIPSVideoException
	 */
	public Collection getCaptureCapabilities(String deviceName) throws GIPSVideoException;
	
	/**
	 * Runs the video.
	 * @throws GIPSVideoException
	 */
	public void run() throws GIPSVideoException;
	
	/**
	 * Stops the video.
	 * @throws GIPSVideoException
	 */
	public void stop() throws GIPSVideoException;
	
	/**
	 * Shows the capture device setting dialog box
	 * @param deviceName the name of the device to use for capture.
	 * @throws GIPSVideoException
	 */
	public void viewCaptureDialogBox(String deviceName,int hWnd) throws GIPSVideoException;

	/**
	 * Enables mixing of incoming streams
	 * @param enable flag indicating if mixing is enabled or not.
	 * @throws GIPSVideoException
	 */	
	public void enableMixingRender(boolean enable) throws GIPSVideoException;

	/**
	 * Add local rendererer
	 * @param compositeHandle canvas handle
	 * @param zOrder position in the z order.
	 * @param width width in percentage
	 * @param height height in percentage
	 * @param left left in percentage
	 * @param top top in percentage
	 * @throws GIPSVideoException
	 */	
	public void addLocalRenderer(Canvas compositeHandle, int zOrder,
			float width, float height, float left, float top) throws GIPSVideoException;
	
	/**
	 * Sets a Gips callback. 
	 * @throws GIPSVideoException
	 */
	public void setGipsCallback(GIPSCallback callback) throws GIPSVideoException;
	
	/**
	 * Registeres a capture filter.
	 * @param captureFilter the capture filter to register.
	 * @throws GIPSVideoException
	 */
	public void registerCaptureFilter(GIPSCaptureFilter captureFilter) throws GIPSVideoException;
	
	/**
	 * Gets the gips version.
	 * @throws GIPSVideoException
	 */
	public String getVersion() throws GIPSVideoException;
	
	/**
	 * Sets the trace level.
	 * @throws GIPSVideoException
	* 0	No traces
	* 1	No debugging, Low sensitive port, Low sensitive IP, Sensitive Port, Sensitive IP
	* 2	++ Warning
	* 3	++ Info
	* 4	++ Debug lev 1
	* 5	++ Debug lev 2
	* 6	++ Debug lev 3
	* 7	++ Official problem
	* 8	++ Error
	* 9	++ All Traces
	*/
	public void setTrace(int debugLevel) throws GIPSVideoException;
	
	/**
	 * Sets the trace file.
	 * @throws GIPSVideoException
	 */
	public void setTraceFile(String fileName) throws GIPSVideoException;
	
	/**
	 * Play a local file as the camera 
	 * @param fileName file to play
	 * @param loop to enable looping in the file or not
	 * @param frameRate the frame rate of the file
	 * @throws GIPSVideoException
	 */
	public void playFileAsCamera(String fileName, boolean loop, int frameRate) throws GIPSVideoException;
	
    /**
     * Return weather the file is playing or not.
     * @throws GIPSVideoException exception thrown
     */   
    public boolean isPlayingFileAsCamera() throws GIPSVideoException;
	
	/**
	 * Stop playing the file
	 * @throws GIPSVideoException
	 */
	public void stopPlayingFileAsCamera() throws GIPSVideoException;
    
    /**
     * Start recording the camera
     * @param fileName destination file
     * @param codec codec to use for recording
     * @throws GIPSVideoException exception thrown
     */    
    public void startRecordingCamera(String fileName, GIPSVideoCodec codec) throws GIPSVideoException;
    
    /**
     * Stop recording the local camera.
     * @throws GIPSVideoException exception thrown
     */    
    public void stopRecordingCamera() throws GIPSVideoException;
    
    /**
     * on paint callback from the caller
     */
    public void onPaint(int hwnd) throws GIPSVideoException;
    
    /**
     * Resizing callback from caller.
     */
    public void onSize(int hwnd) throws GIPSVideoException;
    
    /**
     * on display mode change
     */
    public void onDisplayMode() throws GIPSVideoException;
    
    /**
     * Sets the location to log jni statements
     * @param location the path to log jni files.
     * @throws GIPSVideoException exception thrown
     */ 
    public void setJNILoggingLocation(String location) throws GIPSVideoException;
    
    /**
     * This restarts the video graph.
     */
    public void restartVideoGraph() throws GIPSVideoException;
    
    /**
     * This method will add a listener to listen for camera changes
     */
    public void addCameraChangeListener(CameraChangeListener  cameraChangeListener);
    
    /**
     * This method will remove a camera listener from the GIPS world
     */
    public void removeCameraChangeListener(CameraChangeListener  cameraChangeListener);
    
    /**
     * This method will release the current local renderer from displaying GIPS
     */
    public void releaseCurrentLocalRenderer() throws GIPSVideoException;
    
    /**
     * This method will release the current capture device from the GIPS view
     */
    public void releaseCurrentCaptureDevice() throws GIPSVideoException;    
    
    /**
     * This method will take a snapshot of the video channel and save to a file. 
     * @param videoChannelId the video channel id.
     */
    public void getSnapShot(int videoChannelId) throws GIPSVideoException;
 
}
