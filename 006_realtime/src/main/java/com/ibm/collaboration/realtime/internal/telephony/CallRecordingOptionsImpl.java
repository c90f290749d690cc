package com.ibm.collaboration.realtime.internal.telephony;

import com.ibm.collaboration.realtime.telephony.CallRecordingOptions;

/**
 * Configures the properties of a call recording.
 */
public class CallRecordingOptionsImpl implements CallRecordingOptions {

	/**
	 * Until they are set, the fields describe an audio and video recording that is uncompressed,
	 * unnamed and kept locally.
	 */
	private boolean                    _audioOnly  = false;
	private boolean                    _compressed = false;
	private String                     _filename   = null;
	private boolean                    _onServer   = false;

	/**
	 * Pins the serialized form so that saved recording options keep reading back while the fields
	 * stay the same.
	 */
	private final static long serialVersionUID = 1L;

	/**
	 * Default Constructor.
	 */
	CallRecordingOptionsImpl() {
	}

	/**
	 * Returns the file name.
	 * 
	 * @return the file name.
	 */
	public String getFileName() {
		// May be null when no file name has been set.
		return _filename;
	}

	/**
	 * Returns if the recording contains only audio or both audio and video.
	 * 
	 * @return if the recording contains only audio or both audio and video.
	 */
	public boolean isAudioOnly() {
		return _audioOnly;
	}

	/**
	 * Returns if the recording is compressed.
	 * 
	 * @return if the recording is compressed.
	 */
	public boolean isCompressed() {
		return _compressed;
	}

	/**
	 * Returns whether this recording resides in the server. The rights of the
	 * caller to retrieve this recording may be limited.
	 * 
	 * @return recording residing on the server.
	 */
	public boolean isOnServer() {
		return _onServer;
	}

	/**
	 * Sets the audio only property.
	 * 
	 * @param audioOnly
	 *            - whether the recording is audio only or audio and video.
	 */
	public void setAudioOnly(boolean audioOnly) {
		_audioOnly = audioOnly;
	}

	/**
	 * Sets the compressed property.
	 * 
	 * @param compressed
	 *            - whether the recording is compressed.
	 */
	public void setCompressed(boolean compressed) {
		_compressed = compressed;
	}

	/**
	 * Sets the file name.
	 * 
	 * @param fileName
	 *            - the file name.
	 */
	public void setFileName(String fileName) {
		// Null and empty names are stored as given, with no check.
		_filename = fileName;
	}

	/**
	 * Sets the on server property.
	 * 
	 * @param onServer
	 *            - whether the recording resides on a server.
	 */
	public void setOnServer(boolean onServer) {
		_onServer = onServer;
	}

}
