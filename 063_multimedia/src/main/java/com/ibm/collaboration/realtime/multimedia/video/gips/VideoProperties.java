/*
 * Keeps the video settings (camera, codec, resolution, bit rates, frame rate, CPU limit and CPU
 * monitoring) in a Properties map that mirrors a file on disk. loadProperties must run once before
 * getVideoProperties returns anything but null. That first call reads the file if it exists, fills
 * missing or non-positive values with defaults chosen from the codec, and writes the result back.
 * Every setter then writes the whole file at once. getSelectedGIPSCodec turns the stored settings
 * into a codec object for the video engine.
 */
package com.ibm.collaboration.realtime.multimedia.video.gips;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

public class VideoProperties extends Properties {

	// defaults
	private static final String DEFAULT_CODEC = GIPSVideoCodec.H263.getRtpPayloadMime();
	/**
	 * Written under the MAXIMUM_CPU key when the stored value is missing or not positive.
	 */
	private static final int DEFAULT_MAXMIMUM_CPU = 95;
	private static final int DEFAULT_START_BIT_RATE = 512;
	private static final int DEFAULT_MAX_BIT_RATE = 1024;
	private static final int DEFAULT_FRAME_RATE = 30;
	private static final boolean DEFAULT_CPU_MONITORING_ENABLED= true;
	private static final int DEFAULT_MONITORING_FREQUENCY = 3000;
	
	private static final long serialVersionUID = 1L;
	/**
	 * These strings are the literal keys in the file; renaming one leaves existing files' values
	 * unread, so defaults replace them.
	 */
	private static final String SELECTED_VIDEO_CAMERA = "videoCamera"; //$NON-NLS-1$
	private static final String SELECTED_CODEC = "codec"; //$NON-NLS-1$
	private static final String SELECTED_RESOLUTION_HEIGHT = "height"; //$NON-NLS-1$
	private static final String SELECTED_RESOLUTION_WIDTH = "width"; //$NON-NLS-1$
	private static final String SELECTED_START_BIT_RATE = "startbitRate"; ; //$NON-NLS-1$
	private static final String SELECTED_MAX_BIT_RATE = "maxbitRate"; ; //$NON-NLS-1$
	private static final String SELECTED_FRAME_RATE = "frameRate"; //$NON-NLS-1$
	/**
	 * The CPU limit is stored under this key and passed to the codec through
	 * setCodecSpecificParameter in getSelectedGIPSCodec.
	 */
	private static final String MAXIMUM_CPU = "codecSpecificParameter"; //$NON-NLS-1$
	private static final String CPU_MONITORING_ENABLED = "monitorCPU"; //$NON-NLS-1$
	private static final String CPU_MONITORING_FREQUENCY = "CPUMonitoringFrequency"; //$NON-NLS-1$
	
	public static final String VIDEO_PROPERTIES = "SametimeVideoProperties.properties"; //$NON-NLS-1$
	/**
	 * Volatile so the double-checked locking in loadProperties publishes a fully built instance;
	 * stays null until loadProperties runs.
	 */
	private static volatile VideoProperties videoProperties = null;
	private String propertyFilePath;
	
	private static final Logger logger = Logger.getLogger(VideoProperties.class.getPackage().getName());
	
	/**
	 * Constructor.
	 */
	private VideoProperties(String filePath) {
		// The path must be set first because the file checks, the debug dump and storeProperties
		// all read it.
		setPropertyFilePath(filePath);
		File f = new File(getPropertyFilePath());
		if (f.exists()) {
			FileInputStream instream = null;
			try {
				instream = new FileInputStream(f);
				load(instream);
				if (logger.isLoggable(Level.FINE)) {
					StringBuffer tmp = new StringBuffer("video properties contained in " + getPropertyFilePath() + "\n"); //$NON-NLS-1$ //$NON-NLS-2$
					// The dump is only built when FINE logging is on, so normal runs skip the
					// string work.
					for (Enumeration e = keys(); e.hasMoreElements();) {
						String key = (String) e.nextElement();
						tmp.append("\t" + key + ": " + getProperty(key, "(none)") + "\n"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ 
						}
					logger.fine(tmp.toString());
					}
				} catch (Exception e) {
					if(logger.isLoggable(Level.WARNING)){
						logger.log(Level.WARNING, e.getMessage(), e);
					}
				} finally {
					if (instream != null) {
						try {
							instream.close();
						} catch (IOException e2) {
							// nothing more to do
						}
					}
				}
		}
		else {
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("video properties file not found: " + getPropertyFilePath());
				}
			}
		// Runs whether or not the file existed, so a first run writes a file holding all the
		// defaults.
		populateDefaults();
	}
	
	private void populateDefaults() {
		
		// The codec is settled first because the resolution and frame-rate defaults below are
		// looked up by codec name.
		if (getSelectedCodec() == null) {
			setSelectedCodec(DEFAULT_CODEC);
		}
		
		// Only the width is tested, but both values are replaced; for example width=0 with
		// height=480 resets both to the codec's defaults.
		if (getSelectedWidth() <= 0) {
			int[] resolution = getDefaultResolution(getSelectedCodec());
			updateResolution(resolution[0], resolution[1]);
		}
		
		if (getSelectedFrameRate() <= 0) {
			setSelectedFrameRate(getDefaultFrameRate(getSelectedCodec()));
		}
		
		if(getSelectedBitRate() <= 0){
			setSelectedBitRate(getDefaultBitRate(getSelectedCodec()));
		}
		
		if(getSelectedCPU() <= 0){
			setSelectedCPU(DEFAULT_MAXMIMUM_CPU);
		}
		
		if(getSelectedMaxBitRate() <= 0){
			setSelectedMaxRate(getDefaultMaxBitRate(getSelectedCodec()));
		}
		
		if(getCPUMonitoringFrequency() <= 0){
			setCPUMonitoringFrequency(getDefaultCPUMonitoringFrequency());
		}
		
		// Tests for presence rather than value, because getPropertyBooleanValue gives false for
		// both a missing key and a stored "false", and a stored false must be kept.
		if(getProperty(CPU_MONITORING_ENABLED) == null){
			setCpuMonitoringEnabled(getDefaultIsCPUMonitoringEnabled());
		}
		
		// Each setter above already stores; this call also rewrites the file when nothing was
		// missing.
		storeProperties();
		
	}
	
	/**
	 * Matches the name ignoring case; a name other than H263, H264 or VP71 leaves both entries 0.
	 */
	private int[] getDefaultResolution(String videoCodec){
		int[] returnValue = new int[2];
		if(videoCodec.compareToIgnoreCase("H263") == 0){
			returnValue[0] = getDefaultH263Width();
			returnValue[1] = getDefaultH263Height();
		}
		else if(videoCodec.compareToIgnoreCase("H264") == 0){
			returnValue[0] = getDefaultH264Width();
			returnValue[1] = getDefaultH264Height();
		}
		else if(videoCodec.compareToIgnoreCase("VP71") == 0){
			returnValue[0] = getDefaultVP71Width();
			returnValue[1] = getDefaultVP71Height();
		}
		
		return returnValue;
	}
	
	/**
	 * Ignores the codec, so every codec gets 512; the max bit rate below works the same way with
	 * 1024.
	 */
	private int getDefaultBitRate(String videoCodec){
		return DEFAULT_START_BIT_RATE;
	}
	
	private int getDefaultMaxBitRate(String videoCodec){
		return DEFAULT_MAX_BIT_RATE;
	}
	
	private boolean getDefaultIsCPUMonitoringEnabled(){
		return DEFAULT_CPU_MONITORING_ENABLED;
	}

	/**
	 * The value 30 is kept only when the name matches none of the three codecs.
	 */
	private int getDefaultFrameRate(String videoCodec){
		int returnValue = DEFAULT_FRAME_RATE;
		if (videoCodec.compareToIgnoreCase("H263") == 0){
			returnValue = GIPSVideoCodec.H263.getFrameRate();
		}
		else if (videoCodec.compareToIgnoreCase("H264") == 0){
			returnValue = GIPSVideoCodec.H264.getFrameRate();
		}
		else if (videoCodec.compareToIgnoreCase("VP71") == 0){
			returnValue = GIPSVideoCodec.VP71.getFrameRate();
		}
		return returnValue;
	}
	
	private int getDefaultCPUMonitoringFrequency(){
		return DEFAULT_MONITORING_FREQUENCY;
	}
	
	/**
	 * Rewrites the whole file from the current map; failures are logged, not thrown, so the
	 * in-memory value stays changed even if the write failed.
	 */
	public void storeProperties(){
		File propertyFile = new File(getPropertyFilePath());

		FileOutputStream fileOutStream = null;
		try {
			fileOutStream = new FileOutputStream(propertyFile);
			this.store(fileOutStream, null);
		} catch (FileNotFoundException e1) {
			if(logger.isLoggable(Level.WARNING)){
				logger.log(Level.WARNING, e1.getMessage(), e1);
			}
		} catch (IOException e) {
			if(logger.isLoggable(Level.WARNING)){
				logger.log(Level.WARNING, e.getMessage(), e);
			}
		} finally {
			if (fileOutStream != null) {
				try {
					fileOutStream.close();
				} catch (IOException e2) {
					if(logger.isLoggable(Level.WARNING)){
						logger.log(Level.WARNING, e2.getMessage(), e2);
					}
				}
			}
		}
	}
	
	public static VideoProperties getVideoProperties(){
		return videoProperties;
	}
	
	/**
	 * Only the first call's path counts; later calls with another path return without effect.
	 */
	public static void loadProperties(String filePath){
		if(videoProperties == null){
			synchronized(VideoProperties.class){
				if(videoProperties == null){
					videoProperties = new VideoProperties(filePath);
				}
			}
		}
	}
	
	/**
	 * Like every int getter here, it gives -1 for a missing key; non-numeric text makes
	 * Integer.parseInt throw NumberFormatException.
	 */
	public int getSelectedBitRate(){
		return getPropertyIntValue(SELECTED_START_BIT_RATE);
	}
	
	public int getSelectedMaxBitRate(){
		return getPropertyIntValue(SELECTED_MAX_BIT_RATE);
	}

	public void setSelectedBitRate(int selectedBitRate) {
		setPropertyValue(SELECTED_START_BIT_RATE,selectedBitRate);
	}
	
	public void setSelectedMaxRate(int selectedMaxBitRate) {
		setPropertyValue(SELECTED_MAX_BIT_RATE,selectedMaxBitRate);
	}
	
	public String getSelectedCamera(){
		return getPropertyValue(SELECTED_VIDEO_CAMERA);
	}
	
	public void setSelectedCamera(String selectedCamera){
		setPropertyValue(SELECTED_VIDEO_CAMERA, selectedCamera);
	}
	
	public String getSelectedCodec(){
		return getPropertyValue(SELECTED_CODEC);
	}
	
	public void setSelectedCodec(String selectedCodec){
		setPropertyValue(SELECTED_CODEC, selectedCodec);
	}
	
	public int getCPUMonitoringFrequency(){
		return getPropertyIntValue(CPU_MONITORING_FREQUENCY);
	}
	
	public void setCPUMonitoringFrequency(int monitoringFrequency){
		setPropertyValue(CPU_MONITORING_FREQUENCY, monitoringFrequency);
	}

	public int getSelectedCPU(){
		return getPropertyIntValue(MAXIMUM_CPU);
	}
	
	public void setSelectedCPU(int cpu){
		setPropertyValue(MAXIMUM_CPU, cpu);
	}
	
	public int getSelectedFrameRate(){
		return getPropertyIntValue(SELECTED_FRAME_RATE);
	}
	
	public void setSelectedFrameRate(int selectedFrameRate){
		setPropertyValue(SELECTED_FRAME_RATE, selectedFrameRate);
	}
	
	public int getSelectedHeight(){
		return getPropertyIntValue(SELECTED_RESOLUTION_HEIGHT);
	}
	
	public void setSelectedHeight(int selectedHeight){
		setPropertyValue(SELECTED_RESOLUTION_HEIGHT, selectedHeight);
	}
	
	public int getSelectedWidth(){
		return getPropertyIntValue(SELECTED_RESOLUTION_WIDTH);
	}
	
	public void setSelectedWidth(int selectedWidth){
		setPropertyValue(SELECTED_RESOLUTION_WIDTH, selectedWidth);
	}
	
	/**
	 * Unlike the setters this does not store, so the removal reaches the file only on a later
	 * store.
	 */
	public void removeSelectedCamera(){
		removeProperty(SELECTED_VIDEO_CAMERA);
	}
	
	public boolean isCpuMonitoringEnabled(){
		return getPropertyBooleanValue(CPU_MONITORING_ENABLED);
	}
	
	public void setCpuMonitoringEnabled(boolean cpuMonitoringEnabled){
		setPropertyValue(CPU_MONITORING_ENABLED, cpuMonitoringEnabled);
	}
	
	/**
	 * new Boolean(value) is true only for "true" in any case; any other text or a missing key
	 * gives false.
	 */
	private boolean getPropertyBooleanValue(String propertyName){
		String value = getPropertyValue(propertyName);
		boolean returnValue = false;
		if(value != null){
			returnValue = new Boolean(value);
		}
		return returnValue;
	}
	
	/**
	 * The -1 result for a missing key is what lets populateDefaults' non-positive checks treat
	 * absent keys as unset.
	 */
	private int getPropertyIntValue(String propertyName){
		String value = getPropertyValue(propertyName);
		int returnValue = -1;
		if (value != null){
			returnValue = Integer.parseInt(value);
		}
		return returnValue;
	}
	
	private String getPropertyValue(String propertyName){
		return getProperty(propertyName);
	}
	
	private void setPropertyValue(String propertyName, int propertyValue){
		setPropertyValue(propertyName, "" + propertyValue); //$NON-NLS-1$
	}
	
	/**
	 * Every single change writes the file, so updateResolution writes it twice.
	 */
	private void setPropertyValue(String propertyName, String propertyValue){
		put(propertyName, propertyValue);
		storeProperties();
	}

	private void setPropertyValue(String propertyName, boolean propertyValue){
		setPropertyValue(propertyName, "" + propertyValue); //$NON-NLS-1$
	}
	
	private void removeProperty(String propertyName){
		remove(propertyName);
	}
	
	/**
	 * Width is written before height, with a file write after each.
	 */
	public void updateResolution(int width, int height){
		setSelectedWidth(width);
		setSelectedHeight(height);
	}
	
	private int getDefaultH263Width() {
		return GIPSVideoCodec.H263.getWidth();
	}

	private int getDefaultH263Height() {
		return GIPSVideoCodec.H263.getHeight();
	}
	
	private int getDefaultVP71Width() {
		return GIPSVideoCodec.VP71.getWidth();
	}

	private int getDefaultVP71Height() {
		return GIPSVideoCodec.VP71.getHeight();
	}
	
	private int getDefaultH264Width() {
		return GIPSVideoCodec.H264.getWidth();
	}

	private int getDefaultH264Height() {
		return GIPSVideoCodec.H264.getHeight();
	}
	
	/**
	 * Compares the stored name exactly, case included, unlike getDefaultResolution; any other name
	 * returns null.
	 */
	public GIPSVideoCodec getSelectedGIPSCodec() {
		GIPSVideoCodec returnValue = null;
		 
		 if (getSelectedCodec().compareTo("H263") == 0) {
			returnValue = GIPSVideoCodec.getClone(GIPSVideoCodec.H263);
		}
		else if (getSelectedCodec().compareTo("VP71") == 0) {
			returnValue = GIPSVideoCodec.getClone(GIPSVideoCodec.VP71);
		}
		else if (getSelectedCodec().compareTo("H264") == 0) {
			returnValue = GIPSVideoCodec.getClone(GIPSVideoCodec.H264);
		}
		
		// The stored settings overwrite the ones the copied codec had, and the CPU limit goes in
		// as the codec-specific parameter.
		if(returnValue != null){
			returnValue.setWidth(getSelectedWidth());
			returnValue.setHeight(getSelectedHeight());
			returnValue.setBitRate(getSelectedBitRate());
			returnValue.setFrameRate(getSelectedFrameRate());
			returnValue.setCodecSpecificParameter(getSelectedCPU());
			returnValue.setMaxBitRate(getSelectedMaxBitRate());
		}
		
		return returnValue;
		
	}

	private String getPropertyFilePath() {
		return propertyFilePath;
	}

	private void setPropertyFilePath(String propertyFilePath) {
		this.propertyFilePath = propertyFilePath;
	}

}
