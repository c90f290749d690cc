/*
 * Wraps one file-transfer command exchanged through a chat conversation, together with the
 * identifiers needed to reply on that conversation. The constructor parses an incoming
 * "/filetransfer/action" command into an action ID and a parameter map. sendActionMessage does the
 * reverse: it serializes an action and posts it as text for a one-to-one chat, or as UTF-8 bytes
 * for a multi-chat.
 */
package com.ibm.collaboration.realtime.filetransfer.p2p;

import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.util.XMLSerializer;

import java.util.HashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

public class TunneledConnection {
  private static final Logger logger = Logger.getLogger(TunneledConnection.class.getName());
  public final String connectionUID;
  public final String conversationID;
  public final String partnerID;
  private final String partnerUID;
  private final String partnerAlias;
  
  /**
   * Both stay null when no command string is given, or when parsing it fails.
   */
  protected String actionID;
  protected HashMap<String, Object> data;
  /**
   * Last known chat type, refreshed by isMultiChat whenever the chat window can be found.
   */
  private boolean isMultiChat = false;

	public TunneledConnection(String connectionUID, String conversationID,
			String partnerID, String partnerUID, String partnerAlias,
			String commandString) {
		super();
		this.connectionUID = connectionUID;
		this.conversationID = conversationID;
		this.partnerID = partnerID;
		this.partnerUID = partnerUID;
		this.partnerAlias = partnerAlias;

		if (commandString != null) {
			try {
				// append a space so indexOf(" ") always finds a separator,
				// even when the command has no parameters
				commandString += ' ';

				// parse the parameters after the command into data
				String commandParams = commandString.substring(commandString
						.indexOf(" ")).trim();

				data = (HashMap<String, Object>) XMLSerializer
						.deserialize(commandParams);
				actionID = (String) data.get("action");
			} catch (Exception e) {
				logger.log(Level.SEVERE,
						"exception when create TunneldMessage", e);
			}
		}

	}

public void sendActionMessage(ImAction actionMessage) {
    try {
        MessageEvent messageEvent = new MessageEvent(MessageEventConstants.ImTextSend);
        if (connectionUID != null)
          messageEvent.setProperty("connectionUID", connectionUID);
        messageEvent.setProperty("conversationID", conversationID);
        if (partnerID != null)
          messageEvent.setProperty("partnerID", partnerID);
        if (partnerUID != null)
          messageEvent.setProperty("partnerUID", partnerUID);
        if (partnerAlias != null)
          messageEvent.setProperty("partnerAlias", partnerAlias);

        // The same prefix that SendFileP2PCallback checks for, followed by the serialized action
        // map.
        String actionCommand = "/filetransfer/action " + XMLSerializer.serialize(actionMessage.toMap());
        if (isMultiChat()) {
        	// Multi-chat messages go as a binary command with a UTF-8 byte payload, which the
        	// receiving side decodes again before checking the prefix.
        	messageEvent.setProperty("msgType", "data");
        	messageEvent.setProperty("msgSubtype", "command");
        	messageEvent.setProperty("bytes", actionCommand.getBytes("UTF-8"));	
        } else {
        	messageEvent.setProperty("text", actionCommand);        
        }
        MessageProcessor.getInstance().postMessageEvent(messageEvent);
    } catch (Exception e) {
    	logger.log(Level.SEVERE, "exception in SendActionMessage", e);
    }
  }
  
  public boolean isMultiChat(){
	// When no chat window exists for the conversation, the previous value is returned, and that
	// value is false until a window has been found.
	ImChatWindowHandler chatHandler = ImChatPlugin.getChatWindow(conversationID);
	if(chatHandler!=null){
		isMultiChat = chatHandler.isMultiChat();
	}
	return isMultiChat;
  }
}
