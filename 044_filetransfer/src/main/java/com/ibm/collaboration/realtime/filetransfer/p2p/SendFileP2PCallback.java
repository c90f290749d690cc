/*
 * Intercepts incoming one-to-one and many-to-many chat messages that carry a
 * "/filetransfer/action" command and routes each one to the peer-to-peer transfer it belongs to.
 * beforeProcessing decodes and filters the event, then handleFileTransferAction parses the command
 * into a TunneledConnection and dispatches on its action ID. Replies meant for the sender go to
 * the service's sender and replies meant for the receiver go to its receiver, with the service
 * looked up by transaction ID through FileTransferServiceFactory. A file submission instead
 * creates a receiver and an add-on describing the offered files, and posts that add-on as a popup
 * event.
 */
package com.ibm.collaboration.realtime.filetransfer.p2p;

import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.filetransfer.FileTransferAddOn;
import com.ibm.collaboration.realtime.filetransfer.FileTransferServiceFactory;
import com.ibm.collaboration.realtime.filetransfer.FiletransferPlugin;
import com.ibm.collaboration.realtime.filetransfer.NWayFileTransferReceiverAddOn;
import com.ibm.collaboration.realtime.filetransfer.strings.Messages;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventPreCallback;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.Person;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.util.Map;

public class SendFileP2PCallback extends MessageEventPreCallback {  

	/**
	 * Returns false for any event whose text starts with the action prefix, even if handling was
	 * skipped or threw, and returns true for every other event, including undecodable byte
	 * payloads.
	 */
	public boolean beforeProcessing(MessageEvent messageEvent) {

		
		if (messageEvent.matches(MessageEventConstants.ManyToManyTextReceived)) {
			// Many-to-many messages carry their payload as raw bytes rather than text, so the
			// payload is decoded as UTF-8 before the prefix check.
			byte[] bytes = (byte[]) messageEvent.getProperty("bytes");
			if (bytes != null) {
				String inMsg;
				try {
					inMsg = new String(bytes, "UTF-8");

					if (inMsg.startsWith("/filetransfer/action")) {
						try {
							String conversationID = (String) messageEvent
							.getProperty("conversationID");
							ImChatWindowHandler handler= ImChatPlugin.getChatWindow(conversationID);
							if(handler!=null){
								Person localUser=handler.getLocalPartner().getPerson();
								if(localUser!=null){
									String partnerID=(String)messageEvent.getProperty("partnerID");
									String localID=(String)messageEvent.getProperty("localID");
									// Skips messages whose partner ID equals the local ID, and
									// also skips them when the local user is not allowed n-way
									// transfers.
									if (!localID.equals(partnerID)&&FiletransferPlugin.isNwayFileTransferAllowed(localUser)){
										// handleFileTransferAction reads the command from the
										// "text" property, so the decoded bytes are copied there
										// first.
										messageEvent.setProperty("text",inMsg);
										handleFileTransferAction(messageEvent
												.getPropertiesMap());	
									}
								}
							}							
							
						} catch (Throwable e) {
							// Any failure while handling, such as a malformed size or a missing
							// property, is printed here; the event still counts as an action
							// message.
							e.printStackTrace();
						}
						return false;
					}
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				}
			}
		} 
		else if (messageEvent.matches(MessageEventConstants.ImTextReceived)) {
			if (messageEvent.getProperty("text") != null) {
				if (messageEvent.getProperty("text").toString()
						.startsWith("/filetransfer/action")) {
					try {
						handleFileTransferAction(messageEvent
								.getPropertiesMap());
					} catch (Throwable e) {
						e.printStackTrace();
					}
					return false;
				}
			}
		}
		return true;
	}

	public MessageEvent[] getMessageEventFilter() {
		return new MessageEvent[] { new MessageEvent(MessageEventConstants.ImTextReceived),
				new MessageEvent(MessageEventConstants.ManyToManyTextReceived)};
	}

	public String getSource() {
		return SendFileP2PCallback.class.getName();
	}

	/**
	 * Returns true only if every non-null path is relative and has no ".." segment. A null array
	 * passes. For example, "docs/a.txt" passes, while "../a.txt", "/etc/x" and, on Windows, "C:x"
	 * are each rejected.
	 */
	private static boolean isRelativeBelow(String[] paths, boolean win) {
		if (paths == null) {
			return true;
		}
		for (String path : paths) {
			if (path == null) {
				continue;
			}
			if (new File(path).isAbsolute() || path.startsWith("/") || path.startsWith("\\")
					|| (win && path.indexOf(':') >= 0)) {
				return false;
			}
			// Splits on both forward and back slashes, so "a\..\b" is caught as well as "a/../b".
			for (String part : path.split("[/\\\\]")) { //$NON-NLS-1$
				if (part.equals("..")) { //$NON-NLS-1$
					return false;
				}
			}
		}
		return true;
	}
	
	private static void handleFileTransferAction(Map<String, Object> modifiableProperties) {
        TunneledConnection tunneledConnection = new TunneledConnection(
         (String)modifiableProperties.get("connectionUID")
        ,(String)modifiableProperties.get("conversationID")
        ,(String)modifiableProperties.get("partnerID")
        ,(String)modifiableProperties.get("partnerUID")
        ,(String)modifiableProperties.get("partnerAlias")
        ,(String)modifiableProperties.get("text"));

		// The contact ID named in the command is the sender's ID, or the receiver's ID when no
		// sender ID is present.
		String senderContactId = (String) tunneledConnection.data.get("senderContactId");
		if (senderContactId == null) {
			senderContactId = (String) tunneledConnection.data.get("receiverContactId");
		}
		
		String localID=(String)modifiableProperties.get("localID");
		// Commands naming the local user as that contact are ignored, so a client does not act on
		// its own messages echoed back to it.
		if (localID.equals(senderContactId)) {
			return;
		}
		
		// The next six branches are replies from the receiver, and each is forwarded only when a
		// service with that transaction ID exists and has a sender.
		if (tunneledConnection.actionID.equals("filetransfer/transferaccepted")) { // received by Sender
			ImAction_Receiver_TransferAccepted m = new ImAction_Receiver_TransferAccepted(tunneledConnection.data);
			FileTransferServiceP2p service = FileTransferServiceFactory.getP2PService(m.transactionID);
			if (service!=null && service.getSender() != null) { // valid transferId
				service.getSender().onTransferAccepted(m);
			}

		} else if (tunneledConnection.actionID.equals("filetransfer/filereceived")) { //received by Sender
			ImAction_Receiver_FileReceived m = new ImAction_Receiver_FileReceived(tunneledConnection.data);
			FileTransferServiceP2p service = FileTransferServiceFactory.getP2PService(m.transactionID);
			if (service != null && service.getSender() != null) { // valid transferId
				service.getSender().onFileReceived(m);
			}
			
		} else if (tunneledConnection.actionID.equals("filetransfer/abortedbyreceiver")) { // received by Sender
			ImAction_Receiver_TransferCanceled m = new ImAction_Receiver_TransferCanceled(tunneledConnection.data);
			FileTransferServiceP2p service = FileTransferServiceFactory.getP2PService(m.transactionID);
			if (service != null && service.getSender() != null) { // valid transferId
				service.getSender().onTransferCanceledByReceiver(m);
			}
			
		} else if (tunneledConnection.actionID.equals("filetransfer/protocolversionmismatch")) { // received by Sender
			ImAction_Receiver_TransferProtocolVersionMismatch m = new ImAction_Receiver_TransferProtocolVersionMismatch(tunneledConnection.data);
			FileTransferServiceP2p service = FileTransferServiceFactory.getP2PService(m.transactionID);
			if (service != null && service.getSender() != null) { // valid transferId
				service.getSender().onTransferProtocolVersionMismatch(m);
			}
			
		} else if (tunneledConnection.actionID.equals("filetransfer/nodirectconnectiontosender")) { // received by Sender
			ImAction_Receiver_NoDirectConnectionToSender m = new ImAction_Receiver_NoDirectConnectionToSender(tunneledConnection.data);
			FileTransferServiceP2p service = FileTransferServiceFactory.getP2PService(m.transactionID);
			if (service != null && service.getSender() != null) { // valid transferId
				service.getSender().onNoDirectConnectionToSender(m);
			}
			
		} else if (tunneledConnection.actionID.equals("filetransfer/onefilefinished")) { //received by Sender
			ImAction_Receiver_OneFileFinished m = new ImAction_Receiver_OneFileFinished(tunneledConnection.data);
			FileTransferServiceP2p service = FileTransferServiceFactory.getP2PService(m.transactionID);
			// Only a FileSender handles per-file completion, so any other sender type ignores this
			// action.
			if (service != null && service.getSender() instanceof FileSender) { // valid transferId
				((FileSender)service.getSender()).onOneFileFinished(m);
			}
			
		} else if (tunneledConnection.actionID.equals("filetransfer/filesubmission")) { // received by Receiver
			// An offer from a sender: the receiving side is created here rather than looked up,
			// and the user is then asked about it through a popup.
			ImAction_Sender_FileSubmission m = new ImAction_Sender_FileSubmission(tunneledConnection.data);
			FileTransferServiceP2p service = 
				FileTransferServiceFactory.getP2PService(m.transactionID);

			service.setTunneledConnection(tunneledConnection);
			FileTransferAddOn addOn = null;			
			// One-to-one chats get a FileReceiver with full per-file details, while multi-chats
			// get an NWayFileReceiver with just the name, size and sender.
			if(!tunneledConnection.isMultiChat()){
				service.setFileReceiver(FileReceiver.getNewInstance(service, tunneledConnection, m));
				String []fileNames = null;
				if(m.fileName != null){
					// Lists travel as a single string joined by "//", so "a.txt//b.txt" becomes
					// the entries "a.txt" and "b.txt".
					fileNames = m.fileName.split("//"); //$NON-NLS-1$
				}
				String []relativePaths = null;
				String []showNames = null;
				if(m.showName!=null){
					showNames = m.showName.split("//"); //$NON-NLS-1$
				}else{
					showNames = m.fileName.split("//"); //$NON-NLS-1$
				}
				
				// Windows is assumed whenever the platform separator is not "/".
				boolean win = (File.separator.equals("/"))?false:true; //$NON-NLS-1$
				String []folderNames = null;
				if (m.folderName != null) {
					folderNames = m.folderName.split("//"); //$NON-NLS-1$
					for (int i = 0; i < folderNames.length; ++i) {
						if (win) {
							// Incoming folder names use '/', which is converted to the local
							// separator only on Windows.
							folderNames[i] = folderNames[i].replace('/', File.separatorChar);
						}
					}
				}

				String []contactNames = null;
				String []loginNames = null;
				String [] emails = null;
				if(m.relativePath!=null){
					relativePaths = m.relativePath.split("//"); //$NON-NLS-1$

				}else{
					// Without explicit relative paths, each file name serves as its own relative
					// path.
					relativePaths = m.fileName.split("//"); //$NON-NLS-1$
				}
				
				long []fileSizes = null;
				if (m.strFileSize != null) {
					String[] index = m.strFileSize.split("//"); //$NON-NLS-1$
					fileSizes = new long[index.length];
					for (int i = 0; i < index.length; i++) {
						// A non-numeric size throws NumberFormatException, which ends handling and
						// is caught in beforeProcessing.
						fileSizes[i] = Long.valueOf(index[i]);
					}
				} else {
					// Without a "//"-joined size list, the single fileSize value is turned into
					// text and parsed through the same loop.
					String[] index = String.valueOf(m.fileSize).split("//"); //$NON-NLS-1$
					fileSizes = new long[index.length];
					for (int i = 0; i < index.length; i++) {
						fileSizes[i] = Long.valueOf(index[i]);
					}
				}
				for (int i = 0; i < relativePaths.length; ++i) { 
					// On non-Windows systems the separator is '/', so this replacement changes
					// nothing.
					relativePaths[i] = relativePaths[i].replace('/', File.separatorChar);
				}
				// If any relative path, folder name or file name would point outside the receive
				// location, the offer is dropped without creating an add-on or a popup; the
				// receiver set above stays in place.
				if (!isRelativeBelow(relativePaths, win) || !isRelativeBelow(folderNames, win)
						|| !isRelativeBelow(fileNames, win)) {
					return;
				}
				
				addOn = new FileTransferAddOn(service,fileNames, folderNames, showNames, contactNames,
						relativePaths, fileSizes,Messages.waitingForYourResponse,false,"no scan");
			}else{
				service.setNWayFileReceiver(NWayFileReceiver.getNewInstance(service, tunneledConnection, m, localID));
				addOn = new NWayFileTransferReceiverAddOn(service, m.fileName,
						m.fileSize, m.getSenderContactId());
			}
			
			// The add-on reaches the chat window through a PopupAddon event carrying the
			// conversation, connection and partner identifiers.
			MessageEvent messageEvent = new MessageEvent(ImChatPlugin.PopupAddon);
			messageEvent.setProperty("conversationID", tunneledConnection
					.conversationID);
			messageEvent.setProperty("connectionUID", tunneledConnection
					.connectionUID);
			messageEvent.setProperty("partnerID", tunneledConnection
					.partnerID);
			String loginName = (String) modifiableProperties.get("partnerLoginID");
			messageEvent.setProperty("partnerLoginID", loginName);
			messageEvent.setProperty("addon", addOn);
			messageEvent.setProperty("isFileTransferReq", true);
			MessageProcessor.getInstance().postMessageEvent(messageEvent);

		} else if (tunneledConnection.actionID.equals("filetransfer/noroutetodestination")) { //received by both
			// Either side can get this action, so it is passed to the receiver and to the sender
			// if each exists.
			ImAction_NoRouteToDestination m = new ImAction_NoRouteToDestination(tunneledConnection.data);
			FileTransferServiceP2p service = 
				FileTransferServiceFactory.getP2PService(m.transactionID);
			if (service != null) {
				if (service.getReceiver() != null) {
					service.getReceiver().onNoRouteToDestination(m);
				}
				if (service.getSender() != null) {
					service.getSender().onNoRouteToDestination(m);
				}
			}
		} else if (tunneledConnection.actionID.equals("filetransfer/abortedbysender")) { // received by Receiver
			ImAction_Sender_TransferCanceled m = new ImAction_Sender_TransferCanceled(tunneledConnection.data);
			FileTransferServiceP2p service = 
				FileTransferServiceFactory.getP2PService(m.transactionID);
			if (service != null && service.getReceiver() != null) { 
				service.getReceiver().onTransferCanceledBySender(m);
			}
		} else if (tunneledConnection.actionID.equals("filetransfer/continuefiletransfersender")) { // received by Receiver
			ImAction_Sender_ContinueFileTransfer m = new ImAction_Sender_ContinueFileTransfer(tunneledConnection.data);
			FileTransferServiceP2p service = 
				FileTransferServiceFactory.getP2PService(m.transactionID);
			// Only a FileReceiver handles continue and completion notices, so receivers of other
			// types ignore them.
			if (service != null && service.getReceiver() instanceof FileReceiver) { 
				((FileReceiver)service.getReceiver()).onTransferContinue(m);
			}
		} else if (tunneledConnection.actionID.equals("filetransfer/filetransfercompleted")) { // received by Receiver
			ImAction_Sender_FileSentComplete m = new ImAction_Sender_FileSentComplete(tunneledConnection.data);
			FileTransferServiceP2p service = 
				FileTransferServiceFactory.getP2PService(m.transactionID);
			if (service != null && service.getReceiver() instanceof FileReceiver) { 
				((FileReceiver)service.getReceiver()).onFileSentComplete(m);
			}
		}

	}

}
