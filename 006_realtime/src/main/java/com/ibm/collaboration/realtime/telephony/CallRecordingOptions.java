package com.ibm.collaboration.realtime.telephony;

/**
 * These are the settings passed to Call.startRecording. Whether each setting is honoured can be
 * checked with the recording capabilities in Capability, such as recordCompressLocal,
 * recordCompressServer, recordAudioOnly and recordServerFilenameRequired. Check them before
 * relying on compression, server storage, audio-only recording or a chosen file name.
 */
public interface CallRecordingOptions {
	/**
	 * Indicate whether the recording should be compressed.
	 *
	 * @return true The file is compressed, <code>false</code> if it is not.
	 */
	public boolean isCompressed();
	/**
	 * Indicate whether the recording should be compressed.
	 *
	 * @param compress - specify whether the file should be compressed.
	 */
	public void setCompressed(boolean compress);
	/**
	 * Indicate that the recording may occur on the server or that the recording should
	 * be local.
	 *
	 * @return <code>true</code> if server recording is to be used, <code>false</code> if
	 * local recording should be used.
	 */
	public boolean isOnServer();
	/**
	 * Indicate that the recording may occur on the server or that the recording should
	 * be local.
	 *
	 * @param onServer <code>true</code> to record on the server, <code>false</code> to
	 * record locally.
	 */
	public void setOnServer(boolean onServer);
	/**
	 * Indicate that the recording should be of audio only and video for the recording should
	 * be excluded.
	 *
	 * @return <code>true</code> if recording should be of audio only.
	 */
	public boolean isAudioOnly();
	/**
	 * Indicate that the recording should be of audio only and video for the recording should
	 * be excluded.
	 *
	 * @param audioOnly <code>true</code> to record only audio.
	 */
	public void setAudioOnly(boolean audioOnly);
	/**
	 * Get the file name to be used for local recording and server recording file names.
	 * This file name should be just a file name without additional path parameters such
	 * as /usr/bin and so on, as well as avoiding using any punctuation and double quotes.
	 * @return file name String
	 */
	public String getFileName();
	/**
	 * Set the file name to be used for recording a local copy and / or server copy.
	 * This file name should be just a file name without additional path parameters such
	 * as /usr/bin and so on, as well as avoiding using any punctuation and double quotes.
	 *
	 * @param fileName - name to be used for the local and server file.
	 */
	public void setFileName(String fileName);
}
