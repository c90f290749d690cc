package com.ibm.collaboration.realtime.accessibility;

import com.ibm.collaboration.realtime.chatwindow.template.TranscriptWriter;

import org.eclipse.osgi.util.NLS;

public class TranscriptOverrides extends NLS {


	public static String startRow;
	public static String systemMsg;
	public static String contSender;
	/**
	 * The string containing the HTML to convert a user's row to be a sender's row
	 */
	public static String sender;
	public static String message;
	public static String timestamp;
	public static String endRow;
	public static String nametitle;
	/**
	 * The string containing the HTML for the end of a line
	 */
	public static String endLine;

	static {
		// load message values from bundle file
		NLS.initializeMessages("com.ibm.collaboration.realtime.accessibility.transcriptoverrides", TranscriptOverrides.class);
	}
	
	/**
	 * Copies the loaded strings over TranscriptWriter's static fields; Activator reloads
	 * TranscriptWriter's bundle to undo this.
	 */
	public static void apply()
	{
		TranscriptWriter.contSender = contSender;
		TranscriptWriter.endRow = endRow;
		TranscriptWriter.message = message;
		TranscriptWriter.nametitle = nametitle;
		TranscriptWriter.sender = sender;
		// userName and grayStartRow reuse sender and startRow, so user rows and gray rows get the
		// same markup as the others.
		TranscriptWriter.userName = sender;
		TranscriptWriter.startRow = startRow;
		TranscriptWriter.grayStartRow = startRow;
		// Gray text rows take whatever textStartRow TranscriptWriter holds at this point.
		TranscriptWriter.grayTextStartRow = TranscriptWriter.textStartRow;
		TranscriptWriter.systemMsg = systemMsg;
		TranscriptWriter.timestamp = timestamp;
		TranscriptWriter.endLine = endLine;
		// A string flag, not a boolean.
		TranscriptWriter.accEnabled = "true";

	}
}
