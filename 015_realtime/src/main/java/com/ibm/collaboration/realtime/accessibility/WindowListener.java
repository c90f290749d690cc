/*
 * Listens for messages and, on the first connection notice, reads the plugin's "useAcc"
 * preference; when it is set, it overwrites the shared static markup fields of TranscriptWriter
 * with their accessible counterparts from TranscriptOverrides. All other messages are ignored.
 */
package com.ibm.collaboration.realtime.accessibility;

import com.ibm.collaboration.realtime.chatwindow.template.TranscriptWriter;
import com.ibm.collaboration.realtime.messages.DefaultMessageHandler;
import com.ibm.collaboration.realtime.messages.Message;
import com.ibm.collaboration.realtime.messages.im.ImConnectedMessage;

import org.eclipse.jface.preference.IPreferenceStore;

import java.util.HashMap;

/**
 * This is a global message listener
 * 
 *
 */
public class WindowListener extends DefaultMessageHandler {

	public static HashMap map = new HashMap();
	
	/**
	 * Starts false, so the preference is read only once per listener instance.
	 */
	private boolean checkedAccPref;
	

	public void handleDefaultMessage(Message message) {
       //Do nothing 
	}

	public void handleMessage(ImConnectedMessage message) {
		//check the preference only on the first connection
		if (!checkedAccPref){
			// Set before the check runs, so later connections skip it even if the check throws.
			checkedAccPref = true;
		checkAccPref();
		}
	}
	
	/**
	 * When the accessibility preference is set, switches the transcript
	 * markup over to the accessible variants.
	 */
	private void checkAccPref() {
		Activator defaultIns = Activator.getDefault();
		IPreferenceStore prefStore = defaultIns.getPreferenceStore();
		if (prefStore.getBoolean("useAcc"))
		{
			TranscriptWriter.contSender = TranscriptOverrides.contSender;
			TranscriptWriter.endRow = TranscriptOverrides.endRow;
			TranscriptWriter.message = TranscriptOverrides.message;
			TranscriptWriter.nametitle = TranscriptOverrides.nametitle;
			TranscriptWriter.sender = TranscriptOverrides.sender;
			// The user name reuses the sender markup.
			TranscriptWriter.userName = TranscriptOverrides.sender;
			TranscriptWriter.startRow = TranscriptOverrides.startRow;
			// Gray rows get the same start-row markup as ordinary rows, so both render alike.
			TranscriptWriter.grayStartRow = TranscriptOverrides.startRow;
			TranscriptWriter.grayTextStartRow = TranscriptWriter.textStartRow;
			TranscriptWriter.systemMsg = TranscriptOverrides.systemMsg;
			TranscriptWriter.timestamp = TranscriptOverrides.timestamp;
			TranscriptWriter.endLine = TranscriptOverrides.endLine;
			// Stored as the string "true", not a boolean.
			TranscriptWriter.accEnabled = "true";
		}
	}

}
