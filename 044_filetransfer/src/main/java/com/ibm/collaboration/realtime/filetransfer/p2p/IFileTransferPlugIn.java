/*
 * Defines what the file-transfer plug-in offers the rest of the transfer code: access to the
 * shared server and the active shell, the port, and get/set pairs for remembered paths, dialog
 * positions, close-on-complete choices, the last IP address, encryption and compression. It also
 * defines the message-event codes for transfer actions and dialog open and close, and the protocol
 * version.
 */
package com.ibm.collaboration.realtime.filetransfer.p2p;

import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Shell;

public interface IFileTransferPlugIn 
{
    /**
     * Texts that start with this code are treated as tunneled file-transfer actions and are kept
     * out of ordinary chat handling.
     */
    public static final MessageEventCode ImFileTransferAction = new MessageEventCode ("/filetransfer/action");
    public static final MessageEventCode ImFileTransferDialogClosed = new MessageEventCode ("/filetransfer/dialogclosed");
    public static final MessageEventCode ImFileTransferDialogOpened = new MessageEventCode ("/filetransfer/dialogopened");
    /**
     * The protocol version of this implementation; a receiver can report a mismatch through the
     * version-mismatch action, which the sender handles.
     */
    public static final int FILETRANSFER_PROTOCOL_VERSION = 2;
    public boolean getLastIpAddressHasBeenSetToday();
    public boolean getCloseFileReceiverDialogOnComplete();
    public boolean getCloseFileSenderDialogOnComplete();
    public boolean isSametimeFallbackEnabled();
    public FileTransferServer getFileTransferServer();
    public String getLastDownloadPath();
    public Point getLastFileReceiverDialogPosition();
    public Point getLastFileSenderDialogPosition();
    public String getLastIpAddress();
    public String getLastUploadPath();
   public boolean getRequiresEncryption();
    public boolean getUseCompression();
    /**
     * FileTransferPlugIn returns 5656 and also uses it for its own server.
     */
    public int getPortNumber();
    /**
     * FileTransferPlugIn returns the shell of the active workbench window, which can serve as the
     * parent for dialogs.
     */
    public Shell getShell();
    public void setCloseFileReceiverDialogOnComplete(boolean close);
    public void setCloseFileSenderDialogOnComplete(boolean close);
    public void setLastDownloadPath(String lastDownloadPath);
    public void setLastFileReceiverDialogPosition(Point position);
    public void setLastFileSenderDialogPosition(Point position);
    public void setLastIpAddress(String lastIpAddress);
    public void setLastUploadPath(String lastUploadPath);
   public void setRequireEncryption(boolean require);
    public void setUseCompression(boolean compression);
    

}
