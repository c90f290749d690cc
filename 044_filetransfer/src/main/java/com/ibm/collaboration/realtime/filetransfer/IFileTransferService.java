package com.ibm.collaboration.realtime.filetransfer;

import com.ibm.collaboration.realtime.people.Person;

import java.util.Vector;

public abstract class IFileTransferService {

  // list of registered TransferListeners
  protected Vector<TransferListener> listeners = new Vector<>();
  protected boolean isSender ;

  public abstract void startFileTransfer(String[] filePaths, String[] fileNames, String[] fileTypes, String[] fileSizes,
            Person person, String partnerAddress) throws Exception;

    public abstract void declineFileTransfer();

    public abstract void acceptFileTransfer(String[] saveDirs);

    public abstract void  cancelFileTransfer();

  /**
   * Registers a listener for the transfer's status - be it transferring/completion/termination
   */
  public void addTransferListener( TransferListener aListener ) {
    // Null listeners and duplicates are ignored, so each listener is notified at most once.
    if( listeners!=null && aListener!=null && !listeners.contains(aListener)) {
      listeners.addElement( aListener );
    }
  }

  /**
   * Unregisters a listener that doesn't want any more updates about the file transfer.
   */
  public void removeTransferListener( TransferListener aListener ) {
    if( listeners!=null ) {
      listeners.removeElement( aListener );
    }
  }

   public abstract void cancelTransfer4Offline();
   
  public abstract void dispose();

    /**     
     * <code>isSender</code>:<br>
     * Returns if this is a send service
     * @return true if this is send service; otherwise, false (receive service)
     */
    public boolean isSender() {
        // False until setIsSender(true) is called, so a new service counts as a receive service.
        return isSender;
    }
    /**
     * <code>setIsSender</code>:<br>
     * Set the sender flag
     */
	public void setIsSender(boolean flag) {
		this.isSender = flag;
	}
}
