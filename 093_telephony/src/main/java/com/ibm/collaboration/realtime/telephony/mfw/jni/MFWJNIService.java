/*
 * Wraps the native MFW softphone library behind one lazily created instance. Construction loads
 * the platform library (a .dylib found inside the bundle on Mac, a java.library.path lookup
 * elsewhere), registers the callback object, and then calls loadPLCMFramework with a key/value map
 * of log, instance id, device preference and QoS paths. Most public methods log and forward
 * straight to the static MFWNative calls, turning string call ids into ints where needed.
 * Operations that touch SWT canvases or video streams are posted to the display thread with
 * asyncExec, so the value 1 they return says nothing about the native outcome. A single-thread
 * executor copies the plugin's certificates into the state location in the background after the
 * framework loads.
 */
package com.ibm.collaboration.realtime.telephony.mfw.jni;

import com.ibm.collaboration.realtime.telephony.mfw.dto.MFWCallDTO;
import com.ibm.collaboration.realtime.telephony.mfw.dto.MFWSIPRegistrationDTO;
import com.ibm.collaboration.realtime.telephony.mfw.exception.MFWException;
import com.ibm.collaboration.realtime.telephony.mfw.sip.MFWCallManager;
import com.ibm.collaboration.realtime.telephony.mfw.util.MFWUtil;
import com.ibm.collaboration.realtime.telephony.softphone.Activator;
import com.ibm.collaboration.realtime.telephony.softphone.util.LoggingUtil;
import com.ibm.collaboration.realtime.telephony.softphone.util.Util;
import com.ibm.collaboration.realtime.telephony.ui.TelephonyUIPlugin;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Display;

/**
 * JNI interface for native library. MFWNative class methods are exact
 * replication of corresponding native interface methods
 * 
 *
 */
public class MFWJNIService {

	private static final Logger LOGGER = LoggingUtil.LOGGERMFW;
	private static final String CNAME = MFWJNIService.class.getName();
	// SINGLE THREAD EXECUTOR TO EXECUTE THE TASKS IN QUEUE ORDER
	private ExecutorService executorService = Executors.newSingleThreadExecutor();

	/**
	 * Cached single instance; it is assigned only in getInstance and never replaced afterwards.
	 */
	private static MFWJNIService jniService;

	/**
	 * The first call constructs the instance, which loads the native library and starts the
	 * framework, so that call carries the whole startup cost; later calls return the cached
	 * object.
	 */
	public static MFWJNIService getInstance() {
		LOGGER.entering(CNAME, "getInstance");
		if (jniService == null) {
			jniService = new MFWJNIService();
		}
		LOGGER.exiting(CNAME, "getInstance");
		return jniService;
	}

	/**
	 * Private so that instances come only from getInstance; all native setup runs here through
	 * initialize.
	 */
	private MFWJNIService() {
		LOGGER.entering(CNAME, "MFWJNIService");
		initialize();
		LOGGER.exiting(CNAME, "MFWJNIService");
	}

	/**
	 * Loads required library for MFW
	 */
	private void initialize() {
		// The library must be loaded before any MFWNative method is used, or the JVM throws
		// UnsatisfiedLinkError; after that the callback is registered before the framework is
		// loaded.
		LOGGER.entering(CNAME, "initialize");
		if (OSUtils.isMac()) {									// libstmfwsoftphone.dylib is inside the os folder of the bundle, getting its URL as follows
			// Builds the bundle-relative path os/<os>/libstmfwsoftphone.dylib; on Mac
			// Platform.getOS() yields "macosx", giving os/macosx/libstmfwsoftphone.dylib.
			StringBuffer currentLibPath = new StringBuffer();
			currentLibPath.append("os/");
			currentLibPath.append(Platform.getOS());
			currentLibPath.append("/");
			currentLibPath.append("libstmfwsoftphone"); 
			currentLibPath.append(".dylib"); 
			String libPath = currentLibPath.toString();

			// Looks the path up inside the bundle named after Activator's package; a null result
			// means the file is not there, and then nothing is loaded on this branch.
			URL libURL = FileLocator.find(Platform.getBundle(Activator.class.getPackage().getName()), new Path(libPath), null);
			if (libURL != null) {
				URL dylibURL = null;
				try {
					// resolve turns the bundle-internal URL into a file URL, so that getPath gives
					// a real filesystem path for System.load.
					dylibURL = FileLocator.resolve(libURL);
				} catch (IOException e) {
					e.printStackTrace();

				}
				System.load(dylibURL.getPath());							// System.load requires the full path of the system dependent library.
			}
		}
		else {
			// Other platforms resolve the bare name through java.library.path, for example as
			// stmfwsoftphone.dll on Windows or libstmfwsoftphone.so on Linux.
			System.loadLibrary("stmfwsoftphone");
		}

		setPLCMCallBack();
		loadPLCMFramework();
		LOGGER.exiting(CNAME, "initialize");
	}

	/**
	 * Initialize the MFW
	 * 
	 * @return
	 */
	public int loadPLCMFramework() {
		// Collects the framework settings as string pairs, hands them to the native loader in one
		// call and returns the native error code unchanged; each call also queues another
		// certificate copy job once the native load returns.
		LOGGER.entering(CNAME, "loadPLCMFramework");
		HashMap<String, String> loadMFWDataMap = new HashMap<String, String>();

		// set the log level
		loadMFWDataMap.put("LogLevel", MFWUtil.getMFWLogLevel());
		loadMFWDataMap.put("UserAgent", MFWUtil.getProperty("UserAgent"));
		

		// setting log file path
		String logPath = System.getProperty("rcp.data");
		// The logs/ subfolder is added with exactly one separator: "/data" and "/data/" both
		// become "/data/logs/". If rcp.data is unset, LogFilePath is stored as null.
		if (logPath != null) {
			if (logPath.endsWith("/")) {
				logPath = logPath + "logs/";
			}
			else {
				logPath = logPath + "/logs/";
			}
		}
		LOGGER.fine(CNAME + " " + "loadPLCMFramework" + " " + "MFW logs will be written at :: " + logPath);
		loadMFWDataMap.put("LogFilePath", logPath);

		// setting SIP instance id location
		String location = TelephonyUIPlugin.getDefault().getStateLocation().makeAbsolute().toString();
		// A trailing slash lets file names be appended directly; both the SIP instance id and the
		// device preferences file live in the plugin's state location.
		if (location != null && !location.endsWith("/")) {
			location = location + "/";
		}
		loadMFWDataMap.put("sipinstanceidpath", location);
		LOGGER.fine("SIP InstanceId will be stored at :: " + location);

		// setting audio/video device preferences file in the same folder
		String devicePrefFilePath = location + "mfwdevices.properties";
		// For a state location of "/ws/state/", the preferences path is
		// "/ws/state/mfwdevices.properties".
		MFWUtil.makeDeviceFileValidation(devicePrefFilePath);
		loadMFWDataMap.put("preferredDeviceFilePath", devicePrefFilePath);
		loadMFWDataMap.put("advancePreferredDeviceSetting", "true");

		LOGGER.fine("devices preferences will be stored at :: " + devicePrefFilePath);
		// SET QOS FILE. THIS ALLOWS TO SET NETWORK QOS PARAMETERS
		String qosFilePath = MFWUtil.getAbsoluteQosFilePath();
		loadMFWDataMap.put("qosFile", qosFilePath);
		LOGGER.fine("qos file path :: " + qosFilePath);
		LOGGER.fine("loadPLCMFramework with KVList :: " + loadMFWDataMap.toString());
		int lastError = MFWNative.loadPLCMFramework(loadMFWDataMap);
		// The job is queued on the single-thread executor, so the copy runs in the background and
		// this method returns without waiting for it.
		startCertCopyJob();
		LOGGER.exiting(CNAME, "loadPLCMFramework");
		return lastError;
	}

	/**
	 * Register the instance of MFWCallBack class
	 */
	private void setPLCMCallBack() {
		// Passes the shared MFWCallBack instance to the native side; initialize does this before
		// loadPLCMFramework.
		LOGGER.entering(CNAME, "setPLCMCallBack");
		MFWNative.setPLCMCallBack(MFWCallBack.getInstance());
		LOGGER.exiting(CNAME, "setPLCMCallBack");
	}

	/**
	 * Register the SIP client
	 *
	 * @param mfwSIPRegistartionDTO
	 * @return
	 */
	public int registerUserAgent(MFWSIPRegistrationDTO mfwSIPRegistartionDTO) {
		// Returns the native status code unchanged; the DTO is not checked here.
		LOGGER.entering(CNAME, "registerUserAgent");
		return MFWNative.registerUserAgent(mfwSIPRegistartionDTO);
	}

	/**
	 * Pass the call answer request to MFW
	 *
	 * @param callId
	 * @param callMode
	 * @return
	 */
	public int answer(int callId, final int callMode, String srtpKey, String cryptoSuite, String dtlsFingerPrint) {
		// Forwards the call mode with the SRTP key, crypto suite and DTLS fingerprint for the
		// answered call and returns the native status; the log line leaves out the SRTP key.
		LOGGER.entering(CNAME, "answer");
		LOGGER.fine("answer :: callId :: " + callId + " callMode:: " + callMode + " cryptoSuite::" + cryptoSuite + " token::" + dtlsFingerPrint);
		return MFWNative.answer(callId, callMode, srtpKey, cryptoSuite, dtlsFingerPrint);
	}

	/**
	 * Pass the call decline request to MFW
	 * 
	 * @param callId
	 * @return
	 */
	public int decline(int callId) {
		// Returns the native status code unchanged.
		LOGGER.entering(CNAME, "decline");
		return MFWNative.decline(callId);
	}

	/**
	 * Pass the call disconnect request to MFW
	 * 
	 * @param callId
	 * @return
	 */
	public int disconnect(int callId) {
		LOGGER.entering(CNAME, "disconnect");
		LOGGER.fine("disconnect callId :: " + callId);
		return MFWNative.disconnect(callId);
	}

	/**
	 * Pass the start Video request to MFW on the UI thread
	 * 
	 * @param callId
	 * @param remoteCanvas
	 * @param localCanvas
	 * @return always 1
	 */
	public int startVideo(final int callId, final Canvas remoteCanvas, Canvas localCanvas) {
		// Only the queuing happens on the caller's thread. The native start and the resize
		// listener run later on the SWT display thread, so the 1 returned means only that the
		// request was queued.
		System.out.println("******* Thread start video1:"+Thread.currentThread().getId());
		LOGGER.entering(CNAME, "startVideo");
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// The native renderer draws into the remote canvas through its native window
				// handle; the resize listener for callId is attached only after the native start.
				MFWNative.startVideo(callId, Util.getControlHandle(remoteCanvas));
				MFWUtil.addResizeListener(remoteCanvas, callId);
			}
		});
		return 1;
	}

	/**
	 * Pass the stop Video request to MFW on the UI thread
	 * 
	 * @param callId
	 * @return always 1
	 */
	public int stopVideo(final int callId) {
		// Deferred to the display thread. The call's DTO is looked up when the task runs, so a
		// call already dropped from MFWCallManager, or one without a remote canvas, is left alone.
		LOGGER.entering(CNAME, "stopVideo");
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				MFWCallDTO mfwCallDTO = MFWCallManager.getCallManager().getMFWCallDTO(String.valueOf(callId));
				if (mfwCallDTO != null && mfwCallDTO.getRemoteCanvas() != null) {
					System.out.println("stopVideo :: callId"+callId);
					MFWNative.stopVideo(callId);
				}
			}
		});

		return 1;
	}
	/**
	 * Runs synchronously on whichever thread calls it, unlike startVideo.
	 */
	public void showLocalVideo(int callId) {
		LOGGER.entering(CNAME, "showLocalVideo");
		MFWNative.showLocalVideo(callId);
	}
	public void hideLocalVideo(int callId) {
		LOGGER.entering(CNAME, "hidetLocalVideo");
		MFWNative.hideLocalVideo(callId);
	}
	/**
	 * Get List of available Audio out devices
	 * 
	 * @return
	 * @throws MFWException 
	 */
	public List<String> getAvailableAudioOutDevices() throws MFWException {

		// Returns null, not an empty list, when the native side reports null or an empty string;
		// otherwise MFWUtil.parseDeviceAsList parses the string. Any exception, from the native
		// call or from parsing, is logged and rethrown wrapped in MFWException.
		LOGGER.entering(CNAME, "getAvailableAudioOutDevices");
		List<String> audioDevices = null;
		try {
			String audioDevicesStr = MFWNative.getAvailableAudioOutDevices();
			LOGGER.fine("Audio devices list from MFW :: " + audioDevicesStr);
			if (audioDevicesStr != null && !audioDevicesStr.equals("")) {
				audioDevices = MFWUtil.parseDeviceAsList(audioDevicesStr);
			}
		}
		catch (Exception e) {
			LOGGER.logp(Level.SEVERE, CNAME, "getAvailableAudioOutDevices", e.toString(), e);
			throw new MFWException(e);
		}
		return audioDevices;
	}

	/**
	 * Get the microphone devices list from MFW
	 * 
	 * @return
	 * @throws MFWException
	 */
	public List<String> getAvailableMicrophoneDevices() throws MFWException {

		// Same contract as the audio-out getter: null for a null or empty native string, the
		// parsed list otherwise, and MFWException on any failure.
		LOGGER.entering(CNAME, "getAvailableMicrophoneDevices");
		List<String> microphoneDevices = null;
		try {
			String microphoneDevicesStr = MFWNative.getAvailableMicrophoneDevices();
			LOGGER.fine("microphone devices list from MFW :: " + microphoneDevicesStr);
			if (microphoneDevicesStr != null && !microphoneDevicesStr.equalsIgnoreCase("")) {
				microphoneDevices = MFWUtil.parseDeviceAsList(microphoneDevicesStr);
			}
		}
		catch (Exception e) {
			LOGGER.logp(Level.SEVERE, CNAME, "getAvailableMicrophoneDevices", e.toString(), e);
			throw new MFWException(e);
		}
		return microphoneDevices;
	}

	/**
	 * Get the Camera devices list from MFW
	 * 
	 * @return
	 * @throws MFWException
	 */
	public List<String> getAvailableCameraDevices() throws MFWException {

		// Same null, parsed-list and MFWException contract as the other device getters.
		LOGGER.entering(CNAME, "getAvailableCameraDevices");
		List<String> cameraDevices = null;
		try {
			String cameraDevicesStr = MFWNative.getAvailableCameraDevices();
			LOGGER.fine("camera devices list from MFW :: " + cameraDevicesStr);
			if (cameraDevicesStr != null && !cameraDevicesStr.equalsIgnoreCase("")) {
				cameraDevices = MFWUtil.parseDeviceAsList(cameraDevicesStr);
			}
		}
		catch (Exception e) {
			LOGGER.logp(Level.SEVERE, CNAME, "getAvailableCameraDevices", e.toString(), e);
			throw new MFWException(e);
		}
		return cameraDevices;
	}

	/**
	 * Splits the stored device string with MFWUtil.separateDeviceMFWString and passes the second
	 * field before the first to the native setter; a string that yields fewer than two fields
	 * throws ArrayIndexOutOfBoundsException.
	 */
	public int setRingDevice(String ringDevice) {
		LOGGER.entering(CNAME, "setRingDevice");
		LOGGER.fine("ringDevice :: " + ringDevice);

		String fields[] = MFWUtil.separateDeviceMFWString(ringDevice);
		return MFWNative.setRingDevices(fields[1], fields[0]);

	}
	/**
	 * Parameters arrive speaker first, but the native call takes the microphone pair first and
	 * then the speaker pair, each as field 1 followed by field 0.
	 */
	public int setAudioDevices(String speakerDevice, String microphoneDevice) {
		LOGGER.entering(CNAME, "setAudioDevices");
		LOGGER.fine("microphoneDevice :: " + microphoneDevice);
		LOGGER.fine("speakerDevice :: " + speakerDevice);

		String microphoneFields[] = MFWUtil.separateDeviceMFWString(microphoneDevice);
		String speakerFields[] = MFWUtil.separateDeviceMFWString(speakerDevice);
		return MFWNative.setAudioDevices(microphoneFields[1], microphoneFields[0], speakerFields[1], speakerFields[0]);

	}

	/**
	 * Set the Camera device as per the user preferences
	 * 
	 * @param cameraDeviceHandleStr
	 * @return
	 */
	public int setCameraDevice(String cameraDeviceHandleStr) {
		// Uses the same field split and reversed order as setRingDevice.
		LOGGER.entering(CNAME, "setCameraDevice");
		LOGGER.fine("cameraDeviceHandle :: " + cameraDeviceHandleStr);
		System.out.println("cameraDeviceHandle :: " + cameraDeviceHandleStr);
		String fields[] = MFWUtil.separateDeviceMFWString(cameraDeviceHandleStr);
		return MFWNative.setCameraDevice(fields[1], fields[0]);
	}

	/**
	 * Unlike the other device setters, the display device string is passed through without
	 * splitting.
	 */
	public int setDisplayDevice(String displayDevice) {
		LOGGER.entering(CNAME, "setDisplayDevice");
		return MFWNative.setDisplayDevice(displayDevice);
	}

	/**
	 * Start camera viewing as local streaming video
	 * 
	 * @param cameraCanvas
	 * @param width
	 * @param height
	 * @return
	 */
	public int localCameraPreview(Canvas cameraCanvas, int width, int height) {
		// Runs synchronously on the caller's thread, not through asyncExec, and returns the native
		// status for previewing the camera in the canvas at the given width and height.
		LOGGER.entering(CNAME, "localCameraPreview");
		return MFWNative.localCameraPreview(Util.getControlHandle(cameraCanvas), width, height);
	}

	/**
	 * Stop camera viewing as local streaming video
	 * 
	 * @return
	 */
	public int stopLocalCameraPreview() {
		LOGGER.entering(CNAME, "stopLocalPreview");
		return MFWNative.stopLocalCameraPreview();
	}

	/**
	 * Forwards the call id and window handle as given and returns the native status.
	 */
	public int releaseWindowRenderer(int callID, int winHandle) {
		LOGGER.entering(CNAME, "releaseWindowRenderer");
		return MFWNative.releaseWindowRenderer(callID, winHandle);
	}

	/**
	 * Reads the current level from the native side and also echoes it to standard output.
	 */
	public int getSpeakerVoulme() {
		int volume =  MFWNative.getSpeakerVolume();
		System.out.println("speaker : "+volume);
		return volume;
	}

	public int getMicrohoneVoulme() {
		int volume = MFWNative.getMicrophoneVolume();
		System.out.println("microho : "+volume);
		return volume;
	}

	/**
	 * Returns the native status; the volume value is not range-checked here.
	 */
	public int setSpeakerVolume(int volume) {
		System.out.println("speaker volume :: "+volume);
		return MFWNative.setSpeakerVolume(volume);
	}

	public int setMicrophoneVolume(int volume) {
		System.out.println("setMicrophoneVolume :: "+volume);
		return MFWNative.setMicrophoneVolume(volume);
	}
	/**
	 * Returns the native status of muting or unmuting the microphone for callId.
	 */
	public int muteMicrohone(int callId , boolean muteMicrohone) {
		LOGGER.entering(CNAME, "muteMicrohone");
		LOGGER.fine("muteMicrohone :: " + muteMicrohone);
		return MFWNative.muteMicrohone(callId , muteMicrohone);
	}
	/**
	 * callId must be numeric, or Integer.parseInt throws NumberFormatException before the native
	 * call; only the boolean flag reaches MFWNative.pauseVideo.
	 */
	public int pauseVideo(String callId ,  boolean pauseVideo) {
		LOGGER.entering(CNAME, "pauseVideo");
		LOGGER.fine("pauseVideo :: " + pauseVideo);
		Integer.parseInt(callId);
		return MFWNative.pauseVideo(pauseVideo);
	}
	/**
	 * un register the logged in user
	 * 
	 * @param registerDataStr
	 */
	public void unregisterUserAgent(String registerDataStr) {
		// Forwards the registration data string as is; no status is returned to the caller.
		LOGGER.entering(CNAME, "unregisterUserAgent");
		LOGGER.fine("unregisterUserAgent :: " + registerDataStr);

		MFWNative.unRegsiterUserAgent(registerDataStr);
	}
	
	/**
	 * jniService still refers to this instance afterwards, so a later getInstance does not run
	 * initialize again.
	 */
	public void unInitializeMFW() {
		LOGGER.entering(CNAME, "unInitializeMFW");
		LOGGER.fine("unInitializeMFW :: ");
		MFWNative.unInitialize();
	}

	/**
	 * Passes the path, loop flag and descriptor straight to the native player; the log line is
	 * written after the native call returns.
	 */
	public void playSoundFile(String soundFilePath,boolean loop , int filedescriptor) {
		LOGGER.entering(CNAME, "playSoundFile");
		MFWNative.playSoundFile(soundFilePath,loop ,  filedescriptor);
		LOGGER.fine("Start playing sound file");
	}
	public void stopSoundFilePlay(){
		LOGGER.entering(CNAME, "stopSoundFilePlay");
		MFWNative.stopPlayingSoundFile();
		LOGGER.fine("Stoped playing sound file");
	}
	/**
	 * The string id is parsed to int first, so a non-numeric id throws NumberFormatException
	 * before any native call.
	 */
	public void holdCall(String netWorkReferCallIdStr) {
		LOGGER.entering(CNAME, "holdCall");
		LOGGER.fine("hold the call ::" + netWorkReferCallIdStr);
		int callId = Integer.parseInt(netWorkReferCallIdStr);
		MFWNative.holdCall(callId);
	}
	/**
	 * Parses the id, then blocks the calling thread for three seconds before resuming; an
	 * interrupt during the wait is printed and the resume still goes ahead.
	 */
	public void resumeCall(String previousCallIdStr) {
		LOGGER.entering(CNAME, "resumeCall");
		LOGGER.fine("Resume the call :: " + previousCallIdStr);
		int callId = Integer.parseInt(previousCallIdStr);
		try {
			Thread.currentThread().sleep(3000);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
		MFWNative.resumeCall(callId);
	}
	/**
	 * Queued on the display thread and returns at once; the native refresh runs later with the
	 * captured call and stream ids.
	 */
	public void remoteVideoRefresh(final int callID, final int streamID) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				System.out.println("remoteVideoRefresh:: callID"+callID+" count ::"+streamID);
				MFWNative.remoteVideoRefresh(callID, streamID);
			}});
	}

	/**
	 * Same deferral: the new width and height reach the native side later, on the display thread.
	 */
	public void remoteVideoResolutionChanged(final int callID, final int streamId, final int width, final int height) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				LOGGER.fine("remoteVideoResolutionChanged:: callID"+callID);
				MFWNative.remoteVideoResolutionChanged(callID, streamId, width, height);
			}
		});
		

	}
	/**
	 * Takes a canvas handle rather than a call id; the redraw is also deferred to the display
	 * thread.
	 */
	public void redrawLocalStream(final int localCavasHandle, final int width, final int height) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				LOGGER.fine("redrawLocalStream:: canvashandle:width:height::"+localCavasHandle+":"+width+":"+height );
				MFWNative.redrawLocalStream(localCavasHandle, width, height);
			}
		});
		
	}
	/**
	 * The native notification runs later on the display thread; this method returns immediately.
	 */
	public void remoteVideoStatusChanged(final int callID, final int streamID) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				System.out.println("remoteVideoStatusChanged:: callID"+callID+" streamID ::"+streamID);
				MFWNative.remoteVideoStatusChanged(callID, streamID);
			}
		});
	}

	/**
	 * The native refresh is deferred to the display thread like the other stream notifications.
	 */
	public void refreshActiveSpeaker(final int callID, final int streamID) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				System.out.println("refreshActiveSpeaker:: callID"+callID+" streamID ::"+streamID);
				MFWNative.refreshActiveSpeaker(callID, streamID);
			}
		});
	}

	/**
	 * Parses the string id and then forwards the new mode; a non-numeric id throws
	 * NumberFormatException.
	 */
	public void changeCallMode(String netWorkReferCallIdStr, int callMode) {
		LOGGER.entering(CNAME, "changeCallMode");
		LOGGER.fine("changeCallMode :: callId:: " + netWorkReferCallIdStr + " callMode :: " + callMode);
		int callId = Integer.parseInt(netWorkReferCallIdStr);
		MFWNative.changeCallMode(callId, callMode);
	}
	/**
	 * Get the video layouts supported for the call
	 * 
	 * @param callID
	 * @param showDefaultLayoutFirst
	 * @return names of the layouts
	 */
	public List<String> getAllowedVideoLayouts(int callID, boolean showDefaultLayoutFirst) {

		// Returns the layout names parsed from the native JSON string by parseJSONString.
		LOGGER.entering(CNAME, "getAllowedVideoLayouts");
		String jsonStr = MFWNative.getAllowedVideoLayouts(callID, showDefaultLayoutFirst);
		return parseJSONString(jsonStr);
	}

	private List<String> parseJSONString(String jsonStr) {

		List<String> callModes = new ArrayList<String>();

		try {

			// Expects an object like {"layout":[{"name":"A"},{"name":"B"}]}, which gives
			// ["A","B"]. A missing layout key makes array null; the resulting NullPointerException
			// is caught and the names collected so far, here none, are returned. An element that
			// is not an object, or a name that is not a string, raises ClassCastException, which
			// is not caught.
			JSONObject json = (JSONObject) JSONObject.parse(jsonStr);
			JSONArray array = (JSONArray) json.get("layout");
			for (int i = 0; i < array.size(); i++)
			{
				JSONObject type = (JSONObject) array.get(i);
				String name = (String) type.get("name");
				callModes.add(name);
			}

		}
		catch (NullPointerException e) {
			e.printStackTrace();
		}
		catch (IOException e) {
			e.printStackTrace();
		}
		return callModes;
	}
	
	/**
	 * Set the desired video layout for the call
	 * 
	 * @param callId
	 * @param layout
	 */
	public void setVideoLayout(int callId, String layout) {

		LOGGER.entering(CNAME, "setVideoLayout");
		MFWNative.setVideoLayout(callId, layout);
	}
	public void startCollectionMediaStats(int callId) {
		
		// Starts native media statistics collection for callId; stopCollectingMediaStats ends it.
		LOGGER.entering(CNAME, "startCollectionMediaStats");
		MFWNative.startCollectingMediaStats(callId);
		LOGGER.exiting(CNAME, "startCollectionMediaStats");
	}

	public void sendDTMF(String keyString, int callId) {
		LOGGER.entering(CNAME, "sendDTMF");
		// MFWUtil.stringtoInt converts the key string, and the resulting int is sent on the given
		// call.
		int key = MFWUtil.stringtoInt(keyString);
		MFWNative.sendDTMFKey(key, callId);
		LOGGER.exiting(CNAME, "sendDTMF");

	}
	public void stopCollectingMediaStats(int callId) {
		LOGGER.entering(CNAME, "stopCollectingMediaStats");
		MFWNative.stopCollectingMediaStats(callId);
		LOGGER.exiting(CNAME, "stopCollectingMediaStats");
		
	}
	/**
	 * SHOW CAMERA PROPERTIES DIALOG FOR THIS CALL ID. IT WILL HAVE THE SETTINGS FOR THE APPLIED CAMERA
	 * @param callId
	 */
	public void showCameraProperties(int callId) {
		LOGGER.entering(CNAME, "showCameraProperties");
		MFWNative.showCameraProperties(callId);
		LOGGER.exiting(CNAME, "showCameraProperties");		
	}

	/**
	 * WHEN DIFFERENT STREAMS ARE ENABLED, CLOSE ALL THEM ON THE UI THREAD.
	 * @param callId
	 */
	public void removeAllStreams(final int callId) {
		// The native removal runs later on the display thread, so the exiting log entry is written
		// before the streams are actually removed.
		LOGGER.entering(CNAME, "removeAllStreams");
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				MFWNative.removeAllStreams(callId);
			}
		}); 
		LOGGER.exiting(CNAME, "removeAllStreams");
		
	}
	/** 
	 * ATTACH VIDEO STREAMS AGAIN TO EXSTING CALL
	 * @param callId
	 * @param remoteCanvas
	 */
	public void attachVideoStreams(int callId, Canvas remoteCanvas) {		
		// Runs on the caller's thread. It stores the new canvas on the call's DTO, so the canvas
		// checks in stopVideo and stopVideoAtCallModeChanged see it. It then recreates the native
		// child windows on the canvas handle and adds a resize listener. The native call is made
		// even when no DTO is found.
		LOGGER.entering(CNAME, "attachVideoStreams");
		MFWCallDTO mfwCallDTO = MFWCallManager.getCallManager().getMFWCallDTO(String.valueOf(callId));
		if(mfwCallDTO!=null){ 
			mfwCallDTO.setRemoteCanvas(remoteCanvas);
		}
		MFWNative.recreateChildWindows(callId, Util.getControlHandle(remoteCanvas));
		MFWUtil.addResizeListener(remoteCanvas, callId);
		LOGGER.exiting(CNAME, "attachVideoStreams" );

	}

	/**
	 *  DESTROY ALL THE CHILD WINDOWS WHICH WERE CREATED DUE TO VIDEO STREAMS
	 * @param callId
	 */
	public void detachVideoStreams(int callId) {
		// Counterpart of attachVideoStreams: only the native child windows are destroyed, and the
		// DTO's canvas is left as it was.
		LOGGER.entering(CNAME, "detachVideoStreams");
		MFWNative.destroyChildWindows(callId);
		LOGGER.exiting(CNAME, "detachVideoStreams" );

	}

	/**
	 * Only the registration id is logged; the token goes to the native side without being written
	 * to the log.
	 */
	public void updateCookieHeader(String registrationID, String ltpaToken) {
		LOGGER.info("updateCookieHeader :: regId :: " + registrationID);
		MFWNative.updateCookieHeader(registrationID, ltpaToken); 
	}

	public void setCertificateChoice(String certPath, int choiceId, int choiceIndex) {
		MFWNative.setCertificateChoice(certPath, choiceId, choiceIndex);
	}

	public String getCurrentMicrophoneDevice() {
		// Returns the native device string as is and echoes it to standard output.
		String version =  MFWNative.getCurrentMicrophoneDevice();
		System.out.println("getCurrentMicrophoneDevice :: "+version);
		return version;
	}
	public String getCurrentSpeakerDevice() {
		String version =  MFWNative.getCurrentSpeakerDevice();
		System.out.println("getCurrentSpeakerDevice :: "+version);
		return version;
	}
	public String getCurrentCameraDevice() {
		String cameraDeviceHandleStr = MFWNative.getCurrentCameraDevice();
		System.out.println("getCurrentCameraDevice :: "+cameraDeviceHandleStr);
		return cameraDeviceHandleStr;
	}
	/**
	 * On the executor thread, copies the certificate folder shipped with the plugin into <state
	 * location>/certs. Nothing happens when MFWUtil returns no URL, and an IOException while
	 * resolving or copying is only printed.
	 */
	private void startCertCopyJob() {
		executorService.submit(new Runnable() {
			
			public void run() {
				URL certPathURL = MFWUtil.getAbsolutePluginCertPath();
				if (certPathURL != null) {
					URL targetCertFormatURL = null;
					try {
						targetCertFormatURL = FileLocator.resolve(certPathURL);
						String folderPath = targetCertFormatURL.getPath();

						// On Windows a file URL path has a slash before the drive, so
						// "/C:/app/certs/" becomes "C:/app/certs/"; Linux and Mac keep the slash
						// because it is the filesystem root.
						if (folderPath != null && folderPath.startsWith("/") && !OSUtils.isLinux() && !OSUtils.isMac()) {
							folderPath = folderPath.substring(1, folderPath.length());
						}
						// setting target certs folder path
						String location = TelephonyUIPlugin.getDefault().getStateLocation().makeAbsolute().toString();
						// certs is appended with exactly one separator: "/ws/state" and
						// "/ws/state/" both give "/ws/state/certs".
						if (location != null && !location.endsWith("/")) {
							location = location + "/certs";
						}else if(location != null && location.endsWith("/")){
							location = location + "certs";
						}
						MFWUtil.copyDirectory(folderPath, location);
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}
	/**
	 * Pass the stop Video request to MFW on the UI thread
	 * 
	 * @param callId
	 * @return always 1
	 */
	public int stopVideoAtDisconnect(final int callId, final MFWCallDTO dto) {
		// Unlike stopVideo, this takes the DTO from the caller rather than from MFWCallManager, so
		// it still works after the call has been removed there; the native stop is issued without
		// a canvas check.
		LOGGER.entering(CNAME, "stopVideo");
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				try {
					MFWNative.stopVideo(callId); 
					Canvas remoteCanvas = dto.getRemoteCanvas();
					// The DTO's listener is removed only from a live canvas, because SWT throws on
					// a disposed widget. Any exception in this task, including from a null dto, is
					// logged as a warning instead of escaping on the display thread.
					if (remoteCanvas != null && !remoteCanvas.isDisposed()) {
						// stop listening the resize event as call is disconnected.
						remoteCanvas.removeControlListener(dto.getContorlListner());

					}
				}
				catch (Exception e) {
					LOGGER.warning("stopVideoAtDisconnect :: "+e);
				}
			}
		});
		return 1;

	}
	/**
	 * Forwards the hash and session URI to the native reject; both are logged at fine level.
	 */
	public void rejectSUTLiteCall(String hash, String sessionURI) {
		LOGGER.entering(CNAME, "rejectSUTLiteCall");
		LOGGER.fine("rejectSUTLiteCall sutliteID:: " + hash + " destinationURI :: "+sessionURI);
		MFWNative.rejectSUTLiteCall(hash, sessionURI);
	}
	
	/**
	 * Same check as stopVideo: on the display thread, the native stop runs only if the call is
	 * still known and has a remote canvas.
	 */
	public int stopVideoAtCallModeChanged(final int callId) {
		LOGGER.entering(CNAME, "stopVideo");
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				MFWCallDTO mfwCallDTO = MFWCallManager.getCallManager().getMFWCallDTO(String.valueOf(callId));
				if (mfwCallDTO != null && mfwCallDTO.getRemoteCanvas() != null) {
					System.out.println("stopVideoAtCallModeChanged :: callId"+callId);
					MFWNative.stopVideo(callId);
				}
			}
		});
		return 1;
	}
	
	/**
	 * Same contract as the other device getters: null for a null or empty string, the parsed list
	 * otherwise, and MFWException wrapping any failure.
	 */
	public List<String> getAvailableRingDevices() throws MFWException {
		LOGGER.entering(CNAME, "getAvailableRingDevices");
		List<String> ringDevices = null;
		try {
			String ringDevicesStr = MFWNative.getAvailableRingDevices();
			LOGGER.fine("Ring devices list from MFW :: " + ringDevicesStr);
			if (ringDevicesStr != null && !ringDevicesStr.equals("")) {
				ringDevices = MFWUtil.parseDeviceAsList(ringDevicesStr);
			}
		}
		catch (Exception e) {
			LOGGER.logp(Level.SEVERE, CNAME, "getAvailableRingDevices", e.toString(), e);
			throw new MFWException(e);
		}
		return ringDevices;
	}
	
	/**
	 * Starts an outgoing call from the given registration to the destination SIP URI in callMode
	 * and returns the native result unchanged.
	 */
	public int startFPCCCall(String registrationID, String destinationSIPUri, final int callMode) {
		LOGGER.entering(CNAME, "startFPCCCall");
		LOGGER.fine("startFPCCCall :: callerRegId :: " + registrationID + " calleeSIPURL:: " + destinationSIPUri+" callMode::"+callMode);
		return MFWNative.startFPCCCall(registrationID, destinationSIPUri, callMode);
		
	}
}
