package com.ibm.collaboration.realtime.filetransfer.p2p;

/**
 * The possible states of a file transfer, as fixed instances of this class.
 */
final class FileTransferStatus {
	
	/**
	 * The constructor is private, so these seven are the only instances and can be compared with
	 * ==. The descriptions serve toString and are not translated.
	 */
	static final FileTransferStatus FT_NOTSTARTED         = new FileTransferStatus("File transfer not started."); //$NON-NLS-1$
	static final FileTransferStatus FT_INPROGRESS         = new FileTransferStatus("File transfer in progress."); //$NON-NLS-1$
	static final FileTransferStatus FT_ONEFILEFINISHED    = new FileTransferStatus("File transfer one file finished."); //$NON-NLS-1$
	static final FileTransferStatus FT_COMPLETED          = new FileTransferStatus("File transfer completed."); //$NON-NLS-1$
	static final FileTransferStatus FT_ABORTED_LOCALLY    = new FileTransferStatus("File transfer aborted locally."); //$NON-NLS-1$
	static final FileTransferStatus FT_ABORTED_REMOTELY   = new FileTransferStatus("File transfer aborted remotely."); //$NON-NLS-1$
	static final FileTransferStatus FT_ABORTED_OFFLINE    = new FileTransferStatus("File transfer aborted due to partner or local offline."); //$NON-NLS-1$
	
	/**
	 * A description of the status.
	 */
	private final String description;
	
	/**
	 * Private constructor. Uses the above instances.
	 * @param description The description of the status.
	 */
	private FileTransferStatus( String description ) {
		this.description = description;
	}
	
	/** {@inheritDoc} */
	@Override
	public String toString() {
		return description;
	}

}
