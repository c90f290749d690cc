package com.ibm.collaboration.realtime.filetransfer;

/**
 * FileTransferObject represents the file(s) of a transfer displayed in the UI.
 */

public class FileTransferObject
{
	/**
	 * Filled only by the multi-file constructor or its setters. It stays null on the single-file
	 * path.
	 */
	private String[] fileNames;
	private String[] showNames;  // File Name to be shown in the status message
								 // in cases the name is long.
	private String[] filePaths;
	private String[] fileSizes;
	private String[] relativePaths;
	private String[] folderNames;
	private long[] fileSizeLong;
	/**
	 * Set only by the single-file constructor. It is null for multi-file objects.
	 */
	private String fileName;
	private long totalSize;
	private String statusMsg;

	//The parameter below will be set if the current user is sending the file
	private boolean isSender = true;
	//The parameter below will be set if the current user is receiving the file
	private boolean isReciever = false;

	private String scanMsg = null;

	//The parameter below will be set if the current user has not indicated if the file transfer can happen
	private boolean waitingForAccept = false;
	/**
	 * Progress flags start false and change only through their setters.
	 */
	private boolean isSending = false;
	private boolean accepted = false;
	private boolean declined = false;
	private boolean completed=false;

	//Array of Status Messages
	private String[] statusMsgs;

	//Array of receivers -P2P
	private String[] receiverIds;
	private String senderId;

	/**
	 * Stores the caller's arrays without copying them, so later changes by the caller show through
	 * the getters.
	 */
	public FileTransferObject(String fileNames[], String folderNames[], String showNames[], String filePaths[], String relativePaths[], String fileSizes[], long fileSizeLong[],
												long totalSize, String statusMsg, boolean sender, String scanMsg, boolean isWaiting)
	{
		this.fileNames = fileNames;
		this.folderNames = folderNames;
		this.showNames = showNames;
		this.filePaths = filePaths;
		this.relativePaths = relativePaths;
		this.fileSizes = fileSizes;
		this.fileSizeLong = fileSizeLong;
		this.totalSize = totalSize;
		this.statusMsg = statusMsg;
		isSender = sender;
		// Receiver always starts as the opposite of sender. The two setters can later change each
		// flag on its own.
		isReciever = !sender;
		this.scanMsg = scanMsg;
		waitingForAccept = isWaiting;
	}

	/**
	 * Single-file form. Every array field stays null, so the array getters return null.
	 */
	public FileTransferObject(String fileName, long totalSize, String statusMsg, boolean sender, String scanMsg, boolean isWaiting)
	{
		this.fileName = fileName;
		this.totalSize = totalSize;
		this.statusMsg = statusMsg;
		isSender = sender;
		isReciever = !sender;
		this.scanMsg = scanMsg;
		waitingForAccept = isWaiting;
	}

	public String getFileName(){
		return fileName;
	}

	public boolean isAccepted(){
		return accepted;
	}

	public void setAccepted(boolean isAccepted){
		this.accepted = isAccepted;
	}

	public boolean isDeclined(){
		return declined;
	}

	public void setDeclined(boolean isDeclined){
		this.declined = isDeclined;
	}

	public String[] getShowNames(){
		return this.showNames ;
	}
	/**
	 * @return Returns the file names.
	 */
    public String[] getFileNames()
    {
        return fileNames;
    }
	/**
	 * @param Set File Names
	 */
    public void setFileNames(String[] fileNames)
    {
        // Clones the array, unlike the constructor, so the caller's later changes are not seen. A
        // null argument throws NullPointerException.
        this.fileNames = fileNames.clone();
    }
	/**
	 * @return Returns the File Paths (relative to root).
	 */
    public String[] getRelativeFilePaths()
    {
        return relativePaths;
    }
	/**
	 * @param Set File Paths (relative to root)
	 */
    public void setRelativeFilePaths(String[] paths)
    {
        // Clones like setFileNames. A null argument throws NullPointerException.
        this.relativePaths = paths.clone();
    }
	/**
	 * @return Returns the File Size.
	 */
    public long[] getFileSizes()
    {
        // Returns the long sizes. The string sizes come from getStrFileSizes.
        return fileSizeLong;
    }
	/**
	 * @param File Sizes; the array is only allocated if none exists yet or it is too short.
	 */
    public void setFileSizes(int[] sizes)
    {
        if (this.fileSizeLong == null || this.fileSizeLong.length < sizes.length)
        {
            this.fileSizeLong = new long[sizes.length];
        }

        for (int i = 0; i < sizes.length; i++) {
            // Each int size is widened to long.
            this.fileSizeLong[i] = sizes[i];
        }
    }

	/**
	 * @return Returns if current user is an reciever of the file/s
	 */
    public boolean isReciever()
    {
        return isReciever;
    }
	/**
	 * @param Set if the current user is a Reciever
	 */
    public void setReciever(boolean bool)
    {
        isReciever = bool;
    }
	/**
	 * @return Returns if current user is an sender of the file/s
	 */
    public boolean isSender() {
        return isSender;
    }
    /**
	 * @param Set if the current user is a Sender
	 */
    public void setSender(boolean bool) {
        isSender = bool;
    }
	/**
	 * @return Returns if the current user is sending the file
	 */
    public boolean isSending()
    {
        return isSending;
    }
    /**
	 * @param Set if the current user is sending the file
	 */
    public void setSending(boolean bool)
    {
        isSending = bool;
    }
	/**
	 * @return Returns the Scan Message
	 */
    public String getScanMsg() {
        return scanMsg;
    }
    /**
	 * @param Set Scan Message
	 */
	public void setScanMsg(String msg) {
		scanMsg = msg;
	}

	public String getStatusMsg(){
		return statusMsg;
	}
	public void setStatusMsg(String msg){
		statusMsg = msg;
	}
	/**
	 * @return Returns if the acceptance for the file transfer is required
	 */
	public boolean isWaitingForAccept()
	{
		return waitingForAccept;
	}
	/**
	 * @param Set if the acceptance for the file transfer is required
	 */
	public void setWaitingForAccept(boolean isWait)
	{
		waitingForAccept = isWait;
	}
	/**
	 * @return Returns if the file is complete
	 */
	public boolean isCompleted()
	{
		return completed;
	}
	/**
	 * @param Set if the Completed flag
	 */
	public void setCompleted(boolean isLoaded)
	{
		completed = isLoaded;
	}
	/**
	 * @return Returns the File Path(s).
	 */
    public String[] getFilePath()
    {
        return filePaths;
    }
	/**
	 * @param File Path
	 */
    public void setFilePath(String[] path)
    {
        // Stores the array itself without cloning.
        filePaths = path;
    }
	/**
	 * @return Returns the File Sizes as strings.
	 */
    public String[] getStrFileSizes()
    {
        return fileSizes;
    }
	/**
	 * @return Returns Total Size.
	 */
    public long getTotalSize()
    {
        return totalSize;
    }
	/**
	 * @param Total Size.
	 */
    public void setTotalSize(long size)
    {
        totalSize = size;
    }
    /**
     * @return Folder Names
     */
    public String[] getFolderNames()
    {
    	return folderNames;
    }

	/**
     * @return Status Messages
     */
    public String[] getStatusMsgs()
    {
    	return statusMsgs;
    }

	/**
     * @Set Status Messages
     */
    public void setStatusMsgs(String[] msgs)
    {
    	statusMsgs = msgs;
    }

	/**
	 * @return Receiver Ids
	 */
	public String[] getReceiverIds()
	{
		return receiverIds;
	}

	/**
	 * @Set Receiver Ids
	 */
	public void setReceiverIds(String[] ids)
	{
		receiverIds = ids;
	}

	/**
	 * @return Sender Id
	 */
	public String getSenderId()
	{
		return senderId;
	}

	/**
	 * @Set Sender Id
	 */
	public void setSenderId(String id)
	{
		senderId = id;
	}
}
