package com.ibm.collaboration.realtime.chat.logging;

import java.io.File;
import java.net.URL;
import java.util.Date;

/**
 * Interface implemented by any chat transcript. It provides a set of operations on
 * chat transcripts.
 *  
 */
public interface IChatTranscript {
  
	/**
	 * Type of a rich text transcript.
	 */
	public static final int TYPE_RICH_TEXT  = 1;

	/**
	 * Type of a plain text transcript.
	 */
	public static final int TYPE_PLAIN_TEXT = 2;
	
	/**
	 * Returns the date that the transcript was created. The date for a transcript that has been 
	 * added to, will return the last date that content was added to the chat transcript.
	 * 
	 * @return The date associated with this transcript.
	 */
	public Date getDate();
	
	/**
	 * The time the last activity was recorded
	 * 
	 * @return Date The time the last activity was recorded as a date
	 */
	public Date getLastActivity();
	
	/**
	 * Returns the user id of the person who initiated the chat 
	 * @return The user id of the person who initiated the chat
	 */
	public String getChatInitiator();

	/**
	 * Returns the user ids of all participants in the chat, with the first
         * entry being the owner of the chat log, and then in order:
	 * [Owner][DisplayName][DisplayName2]...
	 * 
	 * @return An array of all participants
	 */
	public String[] getChatRecipients();
	
	/**
	 * Returns meta info about this transcript, like the chat initiator
	 * 
	 * @return Extra info about the transcript
	 */
	public String[] getMetaInfo();
	
	/**
	 * Returns the IChatPersonHistory associated with this transcript.
	 * @return the associated person history
	 */
	public IChatPersonHistory getChatPersonHistory();
	
	/**
	 * If getChatRecipients() contains more than two people
	 * @return Whether the chat is n-way
	 */
	public boolean isChatNWay();
	
	/**
	 * Returns the chat topic
	 * @return the topic associated with this transcript.
	 */
	public String getChatTopic();
  
	/**
	 * Returns the contents of the transcript
	 * @return The contents of the transcript
	 */
	abstract public String getContents();
	
	/**
	 * @return Returns the contents of the transcript, but without the
	 * first and last line, assumed to be the header and footer
	 */
	abstract public String getContentsWithoutHeaderAndFooter();
	
	/**
	 * Returns a URL pointing to the transcript contents. For example,
	 * this could be a file:// URL.
	 * @return The URL contents of the transcript
	 */
	public URL getContentsURL();
  
	/**
	 * Returns a java File object pointing to the transcript contents.
	 * @return The Java File object of the transcript
	 */
	abstract public File getContentsFile();
	
  
	/**
	 * Saves the transcript.
	 * @return Whether the save succeeded
	 */
	abstract public boolean save();
	
	/**
	 * Saves the transcript contents to the specified file
	 * @param filename The file to save to
	 * @param type The file type to save as
	 * @return Whether the save succeeded
	 */
	abstract public boolean saveToFile(File filename, int type);
	
	/**
	 * Removes the transcript from the logging service
	 * @return Whether the delete succeeded
	 */
	abstract public boolean delete();

	/**
	 * Close the transcript and it's associated objects
	 * @return whether the close succeeded
	 */
	abstract public boolean close();
	
	/**
	 * Sets the chat header. 
	 * @param header The header to set 
	 */
	abstract public void setHeader(String header);
	
	/**
	 * Sets the chat footer. 
	 * @param footer The footer to set 
	 */
	abstract public void setFooter(String footer);
  
	/**
	 * Appends text to the *end* of the current chat transcript.
	 * The text is in the format:
	 * [sender's name][: ][message]
	 * If this is the first time the method has been called and the transcript doesn't
	 * already exist, then a header and footer will be automatically added.
	 * @param text The text to append
	 */
	abstract public void append(String text);
  
	/**
	 * Sends the chatted contents as an email attachment, using the given destination details.
	 * If the mail attachment implementation has a problem sending the email, the service
	 * should forward to that error to the user.
	 * 
	 * @param to the mail destination address (comma or semi-colon separated)
	 * @param subject the mail subject
	 * @param message the intro/body of the mail
	 */
	abstract public void sendAsEmail(String to, String subject, String message);

	
}
