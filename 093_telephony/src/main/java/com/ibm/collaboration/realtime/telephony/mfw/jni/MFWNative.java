package com.ibm.collaboration.realtime.telephony.mfw.jni;

import com.ibm.collaboration.realtime.telephony.mfw.dto.MFWSIPRegistrationDTO;

import java.util.HashMap;

/**
 * This class describes all the native calls
 */
public class MFWNative {

	/**
	 * Load the PLCM framework by passing all the configuration paramters in Hash Map
	 * 
	 * @param frameworkParams
	 * @return
	 */
	public native static int loadPLCMFramework(HashMap frameworkParams);

	/**
	 * register the callback to the MFW using this method
	 * 
	 * @param mfwCallback
	 * @return
	 */
	public native static int setPLCMCallBack(MFWCallBack mfwCallback);

	/**
	 * Execute this method to register the UA
	 * 
	 * @param dto
	 * @return
	 */
	public native static int registerUserAgent(MFWSIPRegistrationDTO dto);

	/**
	 * This API is used to un-register the UA
	 * 
	 * @param regid
	 */
	public native static void unRegsiterUserAgent(String regid);

	/**
	 * This APi is used to answer the call.
	 * 
	 * @param callID
	 * @param bCallType
	 * @param partyName
	 * @param callType
	 * @param FPCCStartDetails
	 * @return
	 */
	public native static int answer(int callID, int bCallType, String partyName, String callType, String FPCCStartDetails);

	/**
	 * This API is used to decline the call.
	 * 
	 * @param callID
	 * @return
	 */
	public native static int decline(int callID);

	/**
	 * This api is used to disconnect the call. callID is the call ID of the call which is made/received.
	 * 
	 * @param callID
	 * @return
	 */
	public native static int disconnect(int callID);

	/**
	 * This API is used by Softphone to start the video call.
	 * 
	 * @param callID
	 * @param bCallType
	 * @return
	 */
	public native static int startVideo(int callID, int bCallType);

	/**
	 * This API is used by the softphone to stop the video
	 * 
	 * @param callId
	 * @return
	 */
	public native static int stopVideo(int callId);

	/**
	 * Resize Window
	 */
	public native static int resizeWindow(int iWindowId);

	/**
	 * This API is used by the softphone to show the local video
	 * 
	 * @param windowId
	 * @return
	 */
	public native static int showLocalVideo(int windowId);

	/**
	 * This API is used by the softphone to hide the local video
	 * 
	 * @param windowId
	 * @return
	 */
	public native static int hideLocalVideo(int windowId);

	/**
	 * This API is used by the softphone to paint the window
	 * 
	 * @param windowId
	 * @return
	 */
	public native static int paint(int windowId);

	/**
	 * This API is used by the to get the list of available audio out devices.
	 * 
	 * @return
	 */
	public native static String getAvailableAudioOutDevices();

	/**
	 * This API is used by the softphone to get all the available microphone devices.
	 * 
	 * @return
	 */
	public native static String getAvailableMicrophoneDevices();

	/**
	 * This API is used by the softphone to get all the available camera device
	 * 
	 * @return
	 */
	public native static String getAvailableCameraDevices();

	/**
	 * This API is used by the softphone to set the device that is to be ringing
	 * 
	 * @param RingtoneMediaURL
	 * @return
	 */
	public native static int setRingDevice(String RingtoneMediaURL);

	/**
	 * This API is used by the softphone to setting the audio devices.
	 * 
	 * @param RingMediaURL
	 * @param AudioMediaURL
	 * @param InputAudioDeviceIndex
	 * @param OutputAudioDeviceIndex
	 * @return
	 */
	public native static int setAudioDevices(String RingMediaURL, String AudioMediaURL, String InputAudioDeviceIndex, String OutputAudioDeviceIndex);

	/**
	 * This API is used by the softphone to set the camera device.
	 * 
	 * @param CameraMediaURL
	 * @param CapWindowSize
	 * @return
	 */
	public native static int setCameraDevice(String CameraMediaURL, String CapWindowSize);

	/**
	 * This API is used by the softphone to set the display device
	 * 
	 * @param displayDevice
	 * @return
	 */
	public native static int setDisplayDevice(String displayDevice);

	/**
	 * This API is used by the softphone to setting local Camera Preview
	 * 
	 * @param msgType
	 * @param iWindowId
	 * @param iRenderElementType
	 * @return
	 */
	public native static int localCameraPreview(int msgType, int iWindowId, int iRenderElementType);

	/**
	 * This API is used by the softphone to unregister the windows for rendering
	 * 
	 * @param windowId
	 * @param streamId
	 * @return
	 */
	public native static int releaseWindowRenderer(int windowId, int streamId);

	/**
	 * This API is used by the softphone to get the speaker volume level
	 * 
	 * @return
	 */
	public native static int getSpeakerVolume();

	/**
	 * This API is used by the softphone to GetMicrphone Volume level
	 * 
	 * @return
	 */
	public native static int getMicrophoneVolume();

	/**
	 * This API is used by the softphone to SetSpeakerVolume level
	 * 
	 * @param iVolume
	 * @return
	 */
	public native static int setSpeakerVolume(int iVolume);

	/**
	 * This API is used by the softphone to SetMicrophone Volume
	 * 
	 * @param iVolume
	 * @return
	 */
	public native static int setMicrophoneVolume(int iVolume);

	/**
	 * This API is used by the softphone to set mute the microphone
	 * 
	 * @param callID
	 * @param isMute
	 * @return
	 */
	public native static int muteMicrohone(int callID, boolean isMute);

	/**
	 * This API is used by the to pause the running Video
	 * 
	 * @param pauseVideo
	 * @return
	 */
	public native static int pauseVideo(boolean pauseVideo);

	/**
	 * This API is used by the to stop the camera preview
	 * 
	 * @return
	 */
	public native static int stopLocalCameraPreview();

	/**
	 * This API is used by the to UnInitialise the PLCM framework
	 * 
	 * @return
	 */
	public native static int unInitialize();

	/**
	 * This API is used by the PLCM/softphone to play the sound file.
	 * 
	 * @param fileName
	 * @param playInLoop
	 * @param callID
	 * @return
	 */
	public native static int playSoundFile(String fileName, boolean playInLoop, int callID);

	/**
	 * This API is used by the softphone to stop the sound file if it is runnig
	 * 
	 * @return
	 */
	public native static int stopPlayingSoundFile();

	/**
	 * This API is used by the softphone to hold the call
	 * 
	 * @param callID
	 * @return
	 */
	public native static int holdCall(int callID);

	/**
	 * This API is used by the softphone to resume the call
	 * 
	 * @param callID
	 * @return
	 */
	public native static int resumeCall(int callID);

	/**
	 * This API is to refresh the remote video when there is any new user entering into the meeting
	 * 
	 * @param confId
	 * @param uniqueUserId
	 */
	public native static void remoteVideoStatusChanged(int confId, int uniqueUserId);

	/**
	 * This API is to refresh the remote video when the active speaker changed
	 * 
	 * @param confId
	 * @param lastActiveUserId
	 */
	public native static void remoteVideoRefresh(int confId, int lastActiveUserId);

	/**
	 * This API is to change the call mode during the conversation
	 * 
	 * @param confId
	 * @param aCallMode
	 */
	public native static void changeCallMode(int confId, int aCallMode);

	/**
	 * This API is to get the allowed video layouts
	 * 
	 * @param callId
	 * @param isChangeLayoutActive
	 * @return
	 */
	public native static String getAllowedVideoLayouts(int callId, boolean isChangeLayoutActive);

	/**
	 * This API is to set video layout
	 * 
	 * @param callId
	 * @param aLayout
	 */
	public native static void setVideoLayout(int callId, String aLayout);

	/**
	 * This API is to start collecting media statistics for current connected call
	 * 
	 * @param callId
	 */
	public native static void startCollectingMediaStats(int callId);

	/**
	 * This API is to stop collecting media statistics for current connected call
	 * 
	 * @param callId
	 */
	public native static void stopCollectingMediaStats(int callId);

	/**
	 * This API is to send the dtmf numbers
	 * 
	 * @param callId
	 * @param iDTMFNo
	 */
	public native static void sendDTMFKey(int callId, int iDTMFNo);

	/**
	 * This API is used to bring properties panel of the webcam device
	 * 
	 * @param callId
	 */
	public native static void showCameraProperties(int callId);

	/**
	 * this api is used to change glass mode during video call
	 * 
	 * @param glassMode
	 * @param whichScreen
	 */
	public native static void recreateChildWindows(int glassMode, int whichScreen);

	/**
	 * this api is used to destroy the share window.in GlassMode
	 * 
	 * @param glassMode
	 */
	public native static void destroyChildWindows(int glassMode);

	/**
	 * this api is used to remove all the stream from the MFW.
	 * 
	 * @param windowId
	 */
	public native static void removeAllStreams(int windowId);

	/**
	 * This api is used to set Certificate choice for TLS Hand shake
	 * 
	 * @param FringerPrint
	 * @param confirmID
	 * @param selcetedChoice
	 */

	public native static void setCertificateChoice(String FringerPrint, int confirmID, int selcetedChoice);

	public native static void updateCookieHeader(String callIDValue, String cookieValue);

	/**
	 * This API is used to get the device selected by the user in settings...
	 * returns the deviceselected based on the type of media...
	 */
	public native static String getCurrentSpeakerDevice();

	public native static String getCurrentMicrophoneDevice();

	public native static String getCurrentCameraDevice();

	/**
	 * This api is used to redraw the user's name label.
	 * 
	 * @param windowId
	 * @param streamId
	 * @param audioStatus
	 */
	public native static void redrawLocalStream(int windowId, int streamId, int audioStatus);

	/**
	 * This API is used to Start the Recording
	 * 
	 * @param parentWindowId
	 * @param TOption
	 * @param MediaTypeCamera_Display
	 */
	public native static void startRecording(int parentWindowId, int TOption, String MediaTypeCamera_Display);

	/**
	 * This API is used to stop the recording
	 * 
	 * @param TOption
	 * @param iGlassActive
	 */

	public native static void stopRecording(int TOption, int iGlassActive);

	public native static void setCallStream(int windowId, String cameraMediaURL);

	public native static void clearCallStream(int windowId);

	public native static void refreshActiveSpeaker(int callId, int rendererId);

	public native static void remoteVideoResolutionChanged(int callId, int rendererId, int posX, int poxY);

	public native static void setMaxNumberOfRemoteStreams(int callID, int streamCount);

	public native static void setNoCamera();

	public native static void rejectSUTLiteCall(String aBridgeCallId, String aDialOut);

	public native static void startCamera();

	public native static void stopCamera();

	public native static int setRingDevices(String ringDevice, String ringtoneMediaURL);

	public native static String getAvailableRingDevices();

	/**
	 * This API is used for the FPCC call
	 * 
	 * @param callID
	 * @param conxID
	 * @param hasDisplay
	 * @return
	 */
	public native static int startFPCCCall(String callID, String conxID, int hasDisplay);
}
