package com.ibm.collaboration.realtime.persistentchat;

/**
 * Follows the upload of one file to a room's library.
 */
public interface FileUploadListener
{
	public void bytesUploaded(int length);

	public void uploadComplete();

	public void uploadError(String error);
}
