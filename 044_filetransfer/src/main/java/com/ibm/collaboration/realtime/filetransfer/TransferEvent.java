/*
 * Holds the details of one file-transfer notification: a type code from the XFER_ constants, plus
 * byte counts, file names and sizes, a file number, a receiver id and a fallback flag. All of
 * these are read and written through plain accessors, with no validation and no links between
 * fields.
 */
package com.ibm.collaboration.realtime.filetransfer;

public class TransferEvent {

	/**
	 * This flag is package-private and has no accessor, so only code in this package can read or
	 * write it.
	 */
	boolean _isSender;
	/**
	 * currentBytes and bytesTransferred have separate setters, and nothing here keeps them
	 * consistent with each other or with the sizes.
	 */
	private long currentBytes;

	private long bytesTransferred;

	/**
	 * The kind of event, one of the XFER_ constants.
	 */
	private int type;

	private String currentFileName;

	private String fileName;

	private long currentFileSize;

	private int currentFileNumber;

	private long fileSize;

	/**
	 * This flag defaults to false, and only setFallbackToRTC changes it.
	 */
	private boolean fallbackToRTC;

	private String receiverId;

	/**
	 * The codes run from 0 to 10 with no gaps. An event built with the no-arg constructor has type
	 * 0, which reads as XFER_STARTED until setType is called.
	 */
	public final static int XFER_STARTED = 0;

	public final static int XFER_COMPLETED = 1;

	public final static int XFER_BYTES_UPDATE = 2;

	public final static int XFER_DECLINED = 3;

	public final static int XFER_STOPPED = 4;

	public final static int XFER_NO_ROUTE_TO_DESTINATION = 5;

	public final static int XFER_NOSPACE_SAVE = 6;

	public final static int XFER_CANNOT_OVERWRITE = 7;

	public final static int XFER_ONE_FILE_FINISHED = 8;

	public final static int XFER_CONTINUE = 9;

	public final static int XFER_FILEUNREADABLE = 10;

	/**
	 * The type is never checked against the XFER_ constants, so any int is accepted. Every
	 * other field stays 0, null or false until its setter is called.
	 */
	public TransferEvent(int type) {
		this.type = type;
	}

	/** An event whose type is set afterwards. */
	public TransferEvent() {
	}

	public int getCurrentFileNumber() {
		return currentFileNumber;
	}

	public void setcurrentFileNumber(int currentFileNumber) {
		this.currentFileNumber = currentFileNumber;
	}

	public long getCurrentFileSize() {
		return currentFileSize;
	}

	public void setCurrentFileSize(long currentFileSize) {
		this.currentFileSize = currentFileSize;
	}

	public long getBytesTransferred() {
		return bytesTransferred;
	}

	public void setBytesTransferred(long bytesTransferred) {
		this.bytesTransferred = bytesTransferred;
	}

	public String getFileName() {
		return fileName;
	}

	public void setFileName(String fileName) {
		this.fileName = fileName;
	}

	public long getFileSize() {
		return fileSize;
	}

	public long getCurrentBytes() {
		return currentBytes;
	}

	public void setCurrentBytes(long currentBytes) {
		this.currentBytes = currentBytes;
	}

	public void setFileSize(long fileSize) {
		this.fileSize = fileSize;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public String getcurrentFileName() {
		return currentFileName;
	}

	public void setcurrentFileName(String currentFileName) {
		this.currentFileName = currentFileName;
	}

	public void setFallbackToRTC(boolean fallbackToRTC) {
		this.fallbackToRTC = fallbackToRTC;

	}

	public boolean getFallbackToRTC() {
		return fallbackToRTC;
	}

	public String getReceiverId() {
		return receiverId;
	}

	public void setReceiverId(String receiverId) {
		this.receiverId = receiverId;
	}

}
