package com.ibm.collaboration.realtime.tools.filetransfer;

import java.io.OutputStream;

import com.ibm.collaboration.realtime.meeting.Tool;

/**
 * The file transfer tool of a meeting: sends a file to the partner or receives one.
 */
public interface FileTransferTool extends Tool {

	public void start(String fileName, String description);

	public void accept(OutputStream outStream);

	public void decline();

	public void decline(int reason);

	public void stop();

	public int getFileSize();

	public String getFileName();

	public String getFileDesc();

	public long getNumOfByteTransferred();

	public void setUpdateInterval(int interval);

	public void addFileTransferListener(FileTransferListener listener);

	public void removeFileTransferListener(FileTransferListener listener);
}
