/*
 * Receives file-transfer control messages tunneled through instant-message text and routes each
 * one to the sender or receiver object of the matching transfer. When the callback handler whose
 * source is "Sametime Services" is announced by a broadcast, guiHandleMessageEvent registers two
 * callbacks on it. The received-text callback picks out texts that start with the
 * ImFileTransferAction code and passes them, on the SWT UI thread, to handleFileTransferAction.
 * That method finds the transfer service by connection and transaction ID through
 * FileTransferServiceFactory and calls the matching handler; for a new file submission it builds
 * the receiver and posts a popup add-on for the user. The class also keeps in-memory settings
 * (paths, IP address, encryption, compression) and one FileTransferServer on a fixed port.
 */
package com.ibm.collaboration.realtime.filetransfer.p2p;

import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.filetransfer.FileTransferAddOn;
import com.ibm.collaboration.realtime.filetransfer.FileTransferObject;
import com.ibm.collaboration.realtime.filetransfer.FileTransferServiceFactory;
import com.ibm.collaboration.realtime.filetransfer.IFileTransferService;
import com.ibm.collaboration.realtime.filetransfer.NWayFileTransferReceiverAddOn;
import com.ibm.collaboration.realtime.filetransfer.p2p.common.InstantMessage;
import com.ibm.collaboration.realtime.filetransfer.p2p.imactions.ImAction_NoRouteToDestination;
import com.ibm.collaboration.realtime.filetransfer.p2p.imactions.ImAction_Receiver_FileBlockRequest;
import com.ibm.collaboration.realtime.filetransfer.p2p.imactions.ImAction_Receiver_FileReceived;
import com.ibm.collaboration.realtime.filetransfer.p2p.imactions.ImAction_Receiver_NoDirectConnectionToSender;
import com.ibm.collaboration.realtime.filetransfer.p2p.imactions.ImAction_Receiver_OneFileFinished;
import com.ibm.collaboration.realtime.filetransfer.p2p.imactions.ImAction_Receiver_TransferAccepted;
import com.ibm.collaboration.realtime.filetransfer.p2p.imactions.ImAction_Receiver_TransferCanceled;
import com.ibm.collaboration.realtime.filetransfer.p2p.imactions.ImAction_Receiver_TransferProtocolVersionMismatch;
import com.ibm.collaboration.realtime.filetransfer.p2p.imactions.ImAction_Sender_ContinueFileTransfer;
import com.ibm.collaboration.realtime.filetransfer.p2p.imactions.ImAction_Sender_FileBlockSubmission;
import com.ibm.collaboration.realtime.filetransfer.p2p.imactions.ImAction_Sender_FileSentComplete;
import com.ibm.collaboration.realtime.filetransfer.p2p.imactions.ImAction_Sender_FileSubmission;
import com.ibm.collaboration.realtime.filetransfer.p2p.imactions.ImAction_Sender_NoDirectConnectionToReceiver;
import com.ibm.collaboration.realtime.filetransfer.p2p.imactions.ImAction_Sender_TransferCanceled;
import com.ibm.collaboration.realtime.filetransfer.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCallback;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCallbackAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCallbackHandler;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;

import java.io.File;
import java.util.Collection;
import java.util.HashMap;

import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.PlatformUI;
import org.osgi.framework.BundleContext;

public class FileTransferPlugIn implements IFileTransferPlugIn {

   public static final String CAPABILITY = "p2pFileTransfer";

   /**
    * Starts false and becomes true on the first setLastIpAddress call; within this class it is
    * never set back to false.
    */
   private boolean lastIpAddressHasBeenSetToday = false;

   private static String newLine = System.getProperty("line.separator")
         .toString();
   /**
    * Iterated when the connection closes, and each value is cast to FileReceiver, so this map may
    * hold only FileReceiver values.
    */
   private final HashMap fileReceivers = new HashMap();
   /**
    * Same rule as fileReceivers: every value must be a FileSender, because the close notification
    * casts each one.
    */
   private final HashMap fileSenders = new HashMap();
   /**
    * The fields below are held only in memory; their setters store the value and their getters
    * return it unchanged.
    */
   private String _lastIpAddress;
   private String _lastDownloadPath;
   private String _lastUploadPath;
   private boolean _requireEncryption;
   private boolean _useCompression;
   /**
    * Stays null until the first broadcast from the "Sametime Services" handler. Once it is set,
    * later broadcasts are ignored, so the two callbacks are added only once.
    */
   private MessageEventCallbackHandler sametimeCallbackHandler;
   /**
    * Filters on text-send and connection-open events and returns true for every event, including
    * events with no "text" property.
    */
   private final MessageEventCallback callbackImTextSend = new MessageEventCallbackAdapter() {
      public boolean beforeProcessing(MessageEvent me) {
         if (me.getProperty("text") == null)
            return true;
         String messageText = me.getProperty("text").toString();
         messageText += " ";
         return true;
      }

      public String getSource() {
         return null; // all sources/filters
      }

      public MessageEvent[] getMessageEventFilter() {
         return new MessageEvent[] {
               new MessageEvent(MessageEventConstants.ImTextSend),
               new MessageEvent(MessageEventConstants.ImTextConnectionOpenSuccess) };
      }
   };
   
   public Shell getShell()
   {
      return PlatformUI.getWorkbench().getActiveWorkbenchWindow().getShell();
   }
   
   /**
    * Intercepts incoming texts that carry a tunneled file-transfer action and leaves all other
    * received texts to the normal flow.
    */
   private final MessageEventCallback callbackImTextReceived = new MessageEventCallbackAdapter() {
      public boolean beforeProcessing(final MessageEvent me) {
         // The filter below already limits this callback to ImTextReceived, so this check is a
         // second guard against other event types.
         if (me.matches(MessageEventConstants.ImTextReceived)) {
            if (me.getProperty("text") == null)
               return true;
            String messageText = me.getProperty("text").toString();
            // Only texts that begin with the ImFileTransferAction code count as file-transfer
            // actions; all other texts fall through and return true.
            if (messageText.startsWith(ImFileTransferAction.getCode())) {
               // asyncExec queues the work on the SWT UI thread and returns at once, so the
               // callback finishes before the action is handled.
               Display.getDefault().asyncExec(new Runnable() {
                  public void run() {
                     // Catching Throwable keeps a failing handler, for example a
                     // NumberFormatException from a bad size field, from escaping into the UI
                     // thread's event loop; the stack trace is only printed.
                     try {
                        handleFileTransferAction(me);
                     } catch (Throwable e) {
                        e.printStackTrace();
                     }
                  }
               });
               // Returns false for recognized file-transfer texts and true for all others,
               // including texts with no "text" property.
               return false;
            }
         }
         return true;
      }

      public String getSource() {
         return null; // all sources/filters
      }

      public MessageEvent[] getMessageEventFilter() {
         return new MessageEvent[] { new MessageEvent(
               MessageEventConstants.ImTextReceived) };
      }
   };
   /**
    * Created once in the constructor and kept for the object's lifetime; getFileTransferServer
    * hands out this same server.
    */
   private final FileTransferServer fileTransferServer;
   /**
    * Built during class initialization. Each later constructor call replaces it, so getDefault
    * returns the most recently constructed object.
    */
   static FileTransferPlugIn instance = new FileTransferPlugIn();
   
   public static FileTransferPlugIn getDefault() 
   {
      return instance;
   }

   public FileTransferPlugIn() 
   {
      super();
      instance = this;
      // The port comes from getPortNumber, which returns 5656, so every instance's server uses
      // that port.
      this.fileTransferServer = new FileTransferServer(getPortNumber());
   }

   /**
    * Does nothing with the bundle context; all wiring happens in the constructor and in
    * guiHandleMessageEvent.
    */
   public void start(BundleContext context) throws Exception {
      //Do nothing
   }

   public String getLastDownloadPath() {
      return _lastDownloadPath;
   }

   public String getLastUploadPath() {
      return _lastUploadPath;
   }
     
   /**
    * Decodes one tunneled action and dispatches it by actionID. The first if-chain handles actions
    * sent by a remote receiver and calls the local AbstractFileSender. The second, separate chain
    * handles actions sent by a remote sender and calls the local AbstractFileReceiver. Within each
    * chain at most one branch runs. Most branches do nothing when the service or the sender or
    * receiver lookup returns null.
    */
   public void handleFileTransferAction (MessageEvent event)
   {
      // TunneledMessage takes the actionID, data map, connectionUID, partnerID and conversationID
      // from the raw event; every step below reads them.
      TunneledMessage theMessage = new TunneledMessage (MessageProcessor.getInstance(), event);

      // Messages from a receiver carry receiverContactId instead of senderContactId, so the
      // fallback finds the originator in either direction.
      String senderContactId = (String) theMessage.data.get("senderContactId");
      if (senderContactId == null) {
         senderContactId = (String) theMessage.data.get("receiverContactId");
      }
      String localContactId = (String) event.getProperty("localID");
      // If the originator is the local user, the message is one's own action echoed back, and it
      // is dropped so the local sender or receiver doesn't react to it.
      if (localContactId.equals(senderContactId)) {
         return; // it is yourself, so do nothing!!!
      }
      
      /*
       * AbstractFileReceiver messages
       */
      if (theMessage.actionID.equals(ImAction_Receiver_FileBlockRequest.ID)) {
         ImAction_Receiver_FileBlockRequest imAction = new ImAction_Receiver_FileBlockRequest (theMessage.data);
         // The service is found by connection UID plus transaction ID; no person is passed here,
         // unlike the submission, continue and complete branches.
         IFileTransferService abstractFileTransferService = FileTransferServiceFactory.getService(theMessage.connectionUID, imAction.transactionID, null, true);
         if (abstractFileTransferService != null) {
            // The cast assumes every service found for a tunneled action is a
            // FileTransferServiceP2p; any other type would throw ClassCastException.
            AbstractFileSender abstractFileSender = ((FileTransferServiceP2p)abstractFileTransferService).getSender();
            if (abstractFileSender != null) {
               abstractFileSender.onFileBlockRequest(imAction);
            }
         }
      } else if (theMessage.actionID.equals(ImAction_Receiver_TransferAccepted.ID)) {
         ImAction_Receiver_TransferAccepted imAction = new ImAction_Receiver_TransferAccepted (theMessage.data);
         IFileTransferService abstractFileTransferService = FileTransferServiceFactory.getService(theMessage.connectionUID, imAction.transactionID, null, true);
         if (abstractFileTransferService != null) {
            AbstractFileSender abstractFileSender = ((FileTransferServiceP2p)abstractFileTransferService).getSender();
            if (abstractFileSender != null) {
               abstractFileSender.onTransferAccepted(imAction);
            }
         }
      } else if (theMessage.actionID.equals(ImAction_Receiver_FileReceived.ID)) {
         ImAction_Receiver_FileReceived imAction = new ImAction_Receiver_FileReceived (theMessage.data);
         IFileTransferService abstractFileTransferService = FileTransferServiceFactory.getService(theMessage.connectionUID, imAction.transactionID, null, true);
         if (abstractFileTransferService != null) {
            AbstractFileSender abstractFileSender = ((FileTransferServiceP2p)abstractFileTransferService).getSender();
            if (abstractFileSender != null) {
               abstractFileSender.onFileReceived(imAction);
            }
         }
      } else if (theMessage.actionID.equals(ImAction_Receiver_TransferCanceled.ID)) {
         ImAction_Receiver_TransferCanceled imAction = new ImAction_Receiver_TransferCanceled (theMessage.data);
         IFileTransferService abstractFileTransferService = FileTransferServiceFactory.getService(theMessage.connectionUID, imAction.transactionID, null, true);
         if (abstractFileTransferService != null) {
            if (((FileTransferServiceP2p)abstractFileTransferService).getSender() != null) {
               ((FileTransferServiceP2p)abstractFileTransferService).getSender().onTransferCanceledByReceiver(imAction);
            }
         }
      } else if (theMessage.actionID.equals(ImAction_Receiver_TransferProtocolVersionMismatch.ID)) {
         ImAction_Receiver_TransferProtocolVersionMismatch imAction = new ImAction_Receiver_TransferProtocolVersionMismatch (theMessage.data);
         IFileTransferService abstractFileTransferService = FileTransferServiceFactory.getService(theMessage.connectionUID, imAction.transactionID, null, true);
         if (abstractFileTransferService != null) {
            if (((FileTransferServiceP2p)abstractFileTransferService).getSender() != null) {
               ((FileTransferServiceP2p)abstractFileTransferService).getSender().onTransferProtocolVersionMismatch(imAction);
            }
         }
      } else if (theMessage.actionID.equals(ImAction_Receiver_NoDirectConnectionToSender.ID)) {
         ImAction_Receiver_NoDirectConnectionToSender imAction = new ImAction_Receiver_NoDirectConnectionToSender (theMessage.data);
         IFileTransferService abstractFileTransferService = FileTransferServiceFactory.getService(theMessage.connectionUID, imAction.transactionID, null, true);
         if (abstractFileTransferService != null) {
            if (((FileTransferServiceP2p)abstractFileTransferService).getSender() != null) {
               ((FileTransferServiceP2p)abstractFileTransferService).getSender().onNoDirectConnectionToSender(imAction);
            }
         }
      } else if (theMessage.actionID.equals(ImAction_Receiver_OneFileFinished.ID)) {
         ImAction_Receiver_OneFileFinished imAction = new ImAction_Receiver_OneFileFinished (theMessage.data);
         IFileTransferService abstractFileTransferService = FileTransferServiceFactory.getService(theMessage.connectionUID, imAction.transactionID, null, true);
         if (abstractFileTransferService != null) {
            if (((FileTransferServiceP2p)abstractFileTransferService).getSender() != null) {
               ((FileTransferServiceP2p)abstractFileTransferService).getSender().onOneFileFinished(imAction);
            }
         }
      }
      
      /*
       * AbstractFileSender messages
       */
      if (theMessage.actionID.equals(ImAction_Sender_FileBlockSubmission.ID)) {
         ImAction_Sender_FileBlockSubmission imAction = new ImAction_Sender_FileBlockSubmission (theMessage.data);
         IFileTransferService abstractFileTransferService = FileTransferServiceFactory.getService(theMessage.connectionUID, imAction.transactionID, null, true);
         if (abstractFileTransferService != null) {
            AbstractFileReceiver abstractFileReceiver = ((FileTransferServiceP2p)abstractFileTransferService).getReceiver();
            if (abstractFileReceiver != null) {
               abstractFileReceiver.onFileBlockSubmission(imAction);
            }
         }
      } else if (theMessage.actionID.equals(ImAction_Sender_FileSubmission.ID)) {
         // A file offer from a remote sender. It sets up the receiving side (tunneled connection,
         // receiver object, add-on) and then asks the user through a popup.
         ImAction_Sender_FileSubmission imAction = new ImAction_Sender_FileSubmission (theMessage.data);
         TunneledConnection tunneledConnection = new TunneledConnection(theMessage);
         PersonInternal person = PeopleUtil.getPerson(theMessage.partnerID, theMessage.connectionUID);
         // The partner person is passed here so the service is tied to the partner who sent the
         // offer.
         IFileTransferService abstractFileTransferService = FileTransferServiceFactory.getService(theMessage.connectionUID, imAction.transactionID, person, true);
         FileTransferServiceP2p p2pService = (FileTransferServiceP2p)abstractFileTransferService;
         p2pService.setTunneledConnection(tunneledConnection);
         Object oFTReq = null;
         // A one-to-one chat gets a FileReceiver with per-file arrays; a multi-chat gets an
         // NWayFileReceiver for the local contact and a single-file object.
         if (tunneledConnection.isMultiChat() == false) {
            p2pService.setFileReceiver(FileReceiver.getNewInstance(abstractFileTransferService, null, tunneledConnection, imAction));
            FileTransferAddOn fileTransferReq = new FileTransferAddOn (abstractFileTransferService);
            String[] fileNames = (String[]) null;

            // Several files travel as one string joined by "//"; for example "a.txt//b.txt" splits
            // into {"a.txt", "b.txt"}. With no fileName the array stays null.
            if (imAction.fileName != null)
               fileNames = imAction.fileName.split("//");
            String[] fullFileNames = (String[]) null;
            String[] showNames = (String[]) null;
            // Display names fall back to the file names when the sender gave none.
            if (imAction.showName != null)
               showNames = imAction.showName.split("//");
            else
               showNames = imAction.fileName.split("//");
            int iSize = 0;

            /*
             * support for file separator
             */
            boolean bReverseFileSeparator = File.separator.equals("/") ? false
                  : true; // reverse for Windows
            String[] folderNames = (String[]) null;
            if (imAction.folderName != null) {
               folderNames = imAction.folderName.split("//"); // return at least
                                                            // with one empty
                                                            // element
               // change file separator
               for (int i = 0; i < folderNames.length; i++) {
                  if (bReverseFileSeparator)
                     folderNames[i] = folderNames[i].replace('/',
                           File.separatorChar);
               }
            }
            String[] fileNames_c = (String[]) null;
            long[] fileSize = (long[]) null;
            String[] relativePaths = (String[]) null;
            // Relative paths fall back to the bare file names, which keeps the array as long as
            // the name list.
            if (imAction.relativePath != null) // return at least with one empty
                                             // element
               relativePaths = imAction.relativePath.split("//");
            else
               relativePaths = imAction.fileName.split("//");
            String[] strFileSizes;
            // Per-file sizes arrive joined by "//" and are parsed one by one, e.g. "100//2048"
            // gives {100, 2048}. A non-numeric part makes Long.valueOf throw
            // NumberFormatException, and no popup is posted.
            if (imAction.strFileSize != null) {
               strFileSizes = imAction.strFileSize.split("//");
               fileSize = new long[strFileSizes.length];
               for (int i = 0; i < strFileSizes.length; i++)
                  fileSize[i] = Long.valueOf(strFileSizes[i]);
            } else {
               // Without per-file sizes, the one total size becomes a single-element array: a
               // fileSize of 4096 gives {"4096"} and {4096}.
               strFileSizes = (String.valueOf(imAction.fileSize)).split("//");
               fileSize = new long[strFileSizes.length];
               for (int i = 0; i < strFileSizes.length; i++)
                  fileSize[i] = Long.valueOf(strFileSizes[i]);
            }

            // change file separator
            for (int i = 0; i < relativePaths.length; i++) {
               if (bReverseFileSeparator)
                  relativePaths[i] = relativePaths[i].replace('/',
                        File.separatorChar);
            }

            // The arrays are parallel, one entry per file; the total size is passed as well, and
            // the status text starts as waiting for the user's response.
            FileTransferObject ftObj = new FileTransferObject (fileNames, folderNames,
                  showNames,
                  null, relativePaths, strFileSizes, fileSize,
                  imAction.fileSize,
                  Messages.waitingForYourResponse,
                  false, "no scan", true);
            fileTransferReq.setFTObject(ftObj);
            oFTReq = fileTransferReq;
         } else {
            // In a multi-chat, the receiver is made for the local contact ID, so each participant
            // gets its own receiver for the same offer.
            NWayFileReceiver nwayFileReceiver = NWayFileReceiver
                  .getNewInstance(abstractFileTransferService, null, tunneledConnection,
                        imAction, localContactId);
            nwayFileReceiver.setReceiverId(localContactId);
            p2pService.setNWayFileReceiver(nwayFileReceiver);
            FileTransferAddOn fileTransferReq = new NWayFileTransferReceiverAddOn (
                  abstractFileTransferService);
            // The size is divided by 1024 (2048 gives 2), so this object is given the size in
            // kibibytes, not bytes.
            FileTransferObject ftObj = new FileTransferObject(imAction.fileName,
                  imAction.fileSize / 1024,
                  Messages.waitingForYourResponse,
                  false, "no scan", true);
            // Stores the sender's contact ID on the transfer object.
            ftObj.setSenderId(imAction.getSenderContactId());
            fileTransferReq.setFTObject(ftObj);
            oFTReq = fileTransferReq;
         }

         // Both kinds of offer end up in the same popup event, which carries the conversation,
         // connection and partner IDs plus the add-on to show; the property values are read from
         // the tunneled message and the original event.
         MessageEvent eventFileTransferReq = new MessageEvent (ImChatPlugin.PopupAddon);
         eventFileTransferReq.setProperty("conversationID", theMessage.conversationID);
         eventFileTransferReq.setProperty("connectionUID", theMessage.connectionUID);
         eventFileTransferReq.setProperty("partnerID", theMessage.partnerID);
         eventFileTransferReq.setProperty("partnerLoginID", event.getProperty("partnerLoginID"));
         eventFileTransferReq.setProperty("addon", oFTReq);
         // Marks the popup as a file-transfer request.
         eventFileTransferReq.setProperty("isFileTransferReq", true);
         MessageProcessor.getInstance().postMessageEvent(eventFileTransferReq);
      } else if (theMessage.actionID.equals(ImAction_Sender_NoDirectConnectionToReceiver.ID)) {
         ImAction_Sender_NoDirectConnectionToReceiver imAction = new ImAction_Sender_NoDirectConnectionToReceiver (theMessage.data);
         IFileTransferService abstractFileTransferService = FileTransferServiceFactory.getService(theMessage.connectionUID, imAction.transactionID, null, true);
         if (abstractFileTransferService != null) {
            AbstractFileReceiver abstractFileReceiver = ((FileTransferServiceP2p)abstractFileTransferService).getReceiver();
            if (abstractFileReceiver != null) {
               abstractFileReceiver.onNoDirectConnectionToReceiver(imAction);
            }
         }
      } else if (theMessage.actionID.equals(ImAction_NoRouteToDestination.ID)) {
         // A routing failure can concern either side, so both the local receiver and the local
         // sender of the transaction are told, each only if it exists.
         ImAction_NoRouteToDestination imAction = new ImAction_NoRouteToDestination (theMessage.data);
         IFileTransferService abstractFileTransferService = FileTransferServiceFactory.getService(theMessage.connectionUID, imAction.transactionID, null, true);
         if (abstractFileTransferService != null) {
            if (((FileTransferServiceP2p)abstractFileTransferService).getReceiver() != null) {
               ((FileTransferServiceP2p)abstractFileTransferService).getReceiver().onNoRouteToDestination(imAction);
            }
            if (((FileTransferServiceP2p)abstractFileTransferService).getSender() != null) {
               ((FileTransferServiceP2p)abstractFileTransferService).getSender().onNoRouteToDestination(imAction);
            }
         }
      } else if (theMessage.actionID.equals(ImAction_Sender_TransferCanceled.ID)) {
         ImAction_Sender_TransferCanceled imAction = new ImAction_Sender_TransferCanceled (theMessage.data);
         IFileTransferService abstractFileTransferService = FileTransferServiceFactory.getService(theMessage.connectionUID, imAction.transactionID, null, true);
         if (abstractFileTransferService != null) {
            if (((FileTransferServiceP2p)abstractFileTransferService).getReceiver() != null) {
               ((FileTransferServiceP2p)abstractFileTransferService).getReceiver().onTransferCanceledBySender(imAction);
            }
         }
      } else if (theMessage.actionID.equals(ImAction_Sender_ContinueFileTransfer.ID)) {
         ImAction_Sender_ContinueFileTransfer imAction = new ImAction_Sender_ContinueFileTransfer (theMessage.data);
         // Continue and complete look up the partner and pass it, as the submission branch does,
         // instead of passing null.
         PersonInternal person = PeopleUtil.getPerson(theMessage.partnerID, theMessage.connectionUID);
         IFileTransferService abstractFileTransferService = FileTransferServiceFactory.getService(theMessage.connectionUID, imAction.transactionID, person, true);
         if (abstractFileTransferService != null) {
            if (((FileTransferServiceP2p)abstractFileTransferService).getReceiver() != null) {
               ((FileTransferServiceP2p)abstractFileTransferService).getReceiver().onTransferContinue(imAction);
            }
         }
      } else if (theMessage.actionID.equals(ImAction_Sender_FileSentComplete.ID)) {
         ImAction_Sender_FileSentComplete imAction = new ImAction_Sender_FileSentComplete (theMessage.data);
         PersonInternal person = PeopleUtil.getPerson(theMessage.partnerID, theMessage.connectionUID);
         IFileTransferService abstractFileTransferService = FileTransferServiceFactory.getService(theMessage.connectionUID, imAction.transactionID, person, true);
         if (abstractFileTransferService != null) {
            if (((FileTransferServiceP2p)abstractFileTransferService).getReceiver() != null) {
               ((FileTransferServiceP2p)abstractFileTransferService).getReceiver().onFileSentComplete(imAction);
            }
         }
      }
      return;
   }

   /**
    * Handles two events. A closed IM connection is passed to every known receiver and sender. A
    * callback-handler broadcast is used to register the text callbacks once, on the Sametime
    * Services handler.
    */
   protected void guiHandleMessageEvent(MessageEvent event) {
      if (event.matches(MessageEventConstants.ImTextConnectionClosed)) {
         // The same InstantMessage object is passed to every receiver and sender.
         InstantMessage im = new InstantMessage (MessageProcessor.getInstance(), event);
         for (FileReceiver r : (Collection<FileReceiver>) fileReceivers.values()) {
            r.onSametimeConnectionClosed(im);
         }

         for (FileSender s : (Collection<FileSender>) fileSenders.values()) {
            s.onSametimeConnectionClosed(im);
         }
         return;
      }

      // Handlers from other sources are ignored, and so are later Sametime broadcasts after the
      // first one was accepted.
      if (event.matches(MessageEventCallbackHandler.EventMessageCallbackHandlerBroadcast)) {
         MessageEventCallbackHandler mecb = (MessageEventCallbackHandler) event.getProperty("messageEventCallbackHandler");
         if (sametimeCallbackHandler == null
               && "Sametime Services".equals(mecb.getSource())) {
            sametimeCallbackHandler = mecb;
            sametimeCallbackHandler.addCallback(callbackImTextSend);
            sametimeCallbackHandler.addCallback(callbackImTextReceived);
         }
         return;
      }
   }

   
   /**
    * Empty hook: initialization needs no work here.
    */
   protected void onInitializeCommand(MessageEvent event) {
   }

   /**
    * Empty hook: nothing runs when all plug-ins are initialized.
    */
   protected void onPlugInInitializedAll(MessageEvent event) {
   }

   public void setLastDownloadPath(String lastDownloadPath) {
      _lastDownloadPath = lastDownloadPath;
   }

   public void setLastUploadPath(String lastUploadPath) {
      _lastUploadPath = lastUploadPath;
   }

   public FileTransferServer getFileTransferServer() {
      return this.fileTransferServer;
   }

   /**
    * A fixed constant; the constructor uses it for the FileTransferServer port.
    */
   public int getPortNumber() {
      return 5656;
   }

   /**
    * Dialog positions are not kept: this getter always returns null and its setter discards its
    * argument.
    */
   public Point getLastFileSenderDialogPosition() {
      return null;
   }

   public void setLastFileSenderDialogPosition(Point position) {
   }

   public Point getLastFileReceiverDialogPosition() {
      return null;
   }

   public void setLastFileReceiverDialogPosition(Point position) {
   }

   /**
    * Close-on-complete is always false for both dialogs; the matching setters discard their
    * argument.
    */
   public boolean getCloseFileSenderDialogOnComplete() {
      return false;
   }

   public void setCloseFileSenderDialogOnComplete(boolean close) {
   }

   public boolean getCloseFileReceiverDialogOnComplete() {
      return false;
   }

   public void setCloseFileReceiverDialogOnComplete(boolean close) {
   }

   public String getLastIpAddress() {
      return _lastIpAddress;
   }

   /**
    * Besides storing the address, it marks that an address has been set;
    * getLastIpAddressHasBeenSetToday reports that mark.
    */
   public void setLastIpAddress(String lastIpAddress) {
      lastIpAddressHasBeenSetToday = true;
      _lastIpAddress = lastIpAddress;
   }

   /**
    * Always false: this class offers no fallback to Sametime.
    */
   public boolean isSametimeFallbackEnabled() {
      return false;
   }
   
   /**
    * Empty: nothing is broadcast.
    */
   protected void broadcastInfo ()
   {
   }

   public boolean getRequiresEncryption() {
      return _requireEncryption;
   }
   
   /**
    * Only stored here; getRequiresEncryption returns it, and this class itself never reads it.
    */
   public void setRequireEncryption(boolean require) {
     _requireEncryption = require;
   }
   
   public boolean getUseCompression() {
      return _useCompression;
   }
   
   /**
    * Only stored here; getUseCompression returns it, and this class itself never reads it.
    */
   public void setUseCompression(boolean compression) {
      _useCompression = compression;
   }
   
   public boolean getLastIpAddressHasBeenSetToday() {
      return lastIpAddressHasBeenSetToday;
   }
}
