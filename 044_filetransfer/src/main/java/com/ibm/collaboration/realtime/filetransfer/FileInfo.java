package com.ibm.collaboration.realtime.filetransfer;

/**
 * One file of a transfer set as written to and read from the set's metadata file: its name,
 * its size in KB and its state (whether it can be sent, and if not, why).
 */
public class FileInfo {

	public static final String STATE_FILE_OK = "ok"; //$NON-NLS-1$
	public static final String STATE_FILE_READ_ONLY = "readOnly"; //$NON-NLS-1$
	public static final String STATE_FILE_HIDDEN = "hidden"; //$NON-NLS-1$
	public static final String STATE_FILE_TYPE_EXCLUDED = "typeExcluded"; //$NON-NLS-1$

	private final String fileName;
	private final long fileSize;
	private final String fileState;

	public FileInfo(String fileName, long fileSize, String fileState) {
		this.fileName = fileName;
		this.fileSize = fileSize;
		this.fileState = fileState;
	}

	public String getFileName() {
		return fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public String getFileState() {
		return fileState;
	}
}
