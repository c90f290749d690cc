/*
 * Renders one chat transcript entry as an HTML fragment whose class names match those in the chat
 * stylesheet. The outer messageBlock div gets an even or odd class from the MessageItem. The tag
 * then picks one of two layouts: system messages get a systemMessage div with an optional icon and
 * the text, and other messages get an optional user image, a timestamp, the sender name with a
 * hover title, a tag icon and the message body with a dir attribute. Templates are filled in with
 * NLS.bind, and each opened div is closed before the fragment is returned. Sender text and the
 * message id are escaped, but the styled message text is inserted as HTML.
 */
package com.ibm.rtc.meetings.messages.util;

import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.rtc.meetings.messages.ui.MessageItem;
import com.ibm.rtc.meetings.ui.IMessageTag;

import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;

public class MeetingsTranscriptWriter {
	
	/**
	 * The even and odd variants let the stylesheet give alternating entries different styles.
	 */
	private static final String MESSAGE_BLOCK_DIV_EVEN_OPEN = "<div class=\"messageBlock evenEntry\">"; //$NON-NLS-1$
	
	private static final String MESSAGE_BLOCK_DIV_ODD_OPEN = "<div class=\"messageBlock oddEntry\">"; //$NON-NLS-1$
	
	/**
	 * {0} is the sender image path; the same path also switches the content div to the
	 * WithUserImage class.
	 */
	private static final String USER_IMAGE_DIV = "<div class=\"userImageArea\"><img src=\"{0}\" class=\"userImage\"></img></div>"; //$NON-NLS-1$
	
	private static final String MESSAGE_CONTENT_NO_IMAGE_OPEN = "<div class=\"messageContentNoUserImage chatFont\">"; //$NON-NLS-1$
	
	private static final String MESSAGE_CONTENT_WITH_IMAGE_OPEN = "<div class=\"messageContentWithUserImage chatFont\">"; //$NON-NLS-1$
	
	private static final String TIMESTAMP_DIV = "<div class=\"timeStamp\">{0}</div>"; //$NON-NLS-1$
	
	private static final String USERNAME_AND_TAG_DIV_OPEN = "<div class=\"usernameAndTag\">"; //$NON-NLS-1$
	
	/**
	 * Hover title for the sender name, for example "sender name [10:42 AM]" from the display name
	 * and the timestamp.
	 */
	private static final String TITLE = "{0} [{1}]"; //$NON-NLS-1$
	private static final String SENDER_DIV = "<div class=\"username\" title=\"{0}\">{1}</div>"; //$NON-NLS-1$
	
	private static final String CLOSE_DIV = "</div>"; //$NON-NLS-1$
	
	/**
	 * {0} receives the alignment string with its spaces, giving for example <div
	 * class="chatMessage" dir="ltr" >text</div>.
	 */
	private static final String CHAT_MESSAGE_DIV = "<div class=\"chatMessage\"{0}>{1}</div>"; //$NON-NLS-1$
	
	
	private static final String SYSTEM_MESSAGE_OUTER_DIV_OPEN = "<div class=\"systemMessage\">"; //$NON-NLS-1$
	
	private static final String SYSTEM_MESSAGE_IMAGE_DIV = "<div class=\"systemMessageImage\"><img src=\"{0}\"></div>"; //$NON-NLS-1$
	
	private static final String SYSTEM_MESSAGE_TEXT_WITH_IMAGE_DIV = "<div class=\"systemMessageTextWithImage systemMessageFont\">{0}</div>"; //$NON-NLS-1$
	
	private static final String SYSTEM_MESSAGE_TEXT_NO_IMAGE_DIV = "<div class=\"systemMessageTextNoImage systemMessageFont\">{0}</div>"; //$NON-NLS-1$
	
	private static Logger logger = Logger.getLogger(MeetingsTranscriptWriter.class.getName());

	/**
	 * Gets formatted DOM string
	 * @param msgItem The message item containing the users information
	 * @param tag The tag/intent on the message
	 * @param tags A full list of available tags
	 * @return The DOM representation string for the message
	 */
	public static String getFormattedString(MessageItem msgItem, IMessageTag tag, Map <String, IMessageTag> tags) {
		
		StringBuffer transcriptText = new StringBuffer();
		
		String senderName = msgItem.getSenderDisplayName();
		String message = msgItem.getMessage().getStyledText();
		String shortenedSenderName = msgItem.getShortenedSenderDisplayName();
		String timestamp = msgItem.getTimeStamp();
		String messageId = msgItem.getMessage().getId();
		
		//odd or even message?
		if(msgItem.isEven()) {
			transcriptText.append(MESSAGE_BLOCK_DIV_EVEN_OPEN);
		} else {
			transcriptText.append(MESSAGE_BLOCK_DIV_ODD_OPEN);
		}
		
		// tag must be non-null, because it decides which of the two layouts is built.
		boolean isSystemMsg = tag.isSystemMessage();
		
		//alignment
		String alignment = " dir=\"ltr\" "; //$NON-NLS-1$
		// In a bidi UI, the direction follows the default window orientation. Otherwise a message
		// is right-to-left only when its styled text contains class="right".
		if (SwtUtils.isRunningBidiUI())
		{
			if (Window.getDefaultOrientation() == SWT.RIGHT_TO_LEFT)
			{
				alignment = " dir=\"rtl\" "; //$NON-NLS-1$
			}
		} else
		{
			if (message.indexOf("class=\"right\"") > -1) { //$NON-NLS-1$
				alignment = " dir=\"rtl\" "; //$NON-NLS-1$
			}
		}
		
		String tagStyle = tag.getCssStyleForTag();
		
		//sys messages do not have tags
		if(!isSystemMsg) {
		
			//append the user image div
			String imagePath = msgItem.getMessage().getImagePath();
			// With an image, the image div comes first and the content div uses the WithUserImage
			// class; without one, only the NoUserImage content div is opened.
			if(imagePath != null) {
				String compiledImageDiv = NLS.bind(USER_IMAGE_DIV, msgItem.getMessage().getImagePath()); 
				transcriptText.append(compiledImageDiv);
				
				transcriptText.append(MESSAGE_CONTENT_WITH_IMAGE_OPEN);
			} else {
				transcriptText.append(MESSAGE_CONTENT_NO_IMAGE_OPEN);
			}
			
			//append the time stamp
			String timestampDiv = NLS.bind(TIMESTAMP_DIV, timestamp);
			// The timestamp is bound into the timestamp div as it is, unescaped, while the title
			// built from it below is escaped.
			transcriptText.append(timestampDiv);
			
			//append name
			transcriptText.append(USERNAME_AND_TAG_DIV_OPEN);
			// The whole title is escaped once after binding, so both the name and the timestamp
			// inside it are escaped.
			String title = NLS.bind(TITLE, new String[] {senderName, timestamp});
			String senderDiv = NLS.bind(SENDER_DIV, new String[]{escapeHtml(title), escapeHtml(shortenedSenderName)});
			transcriptText.append(senderDiv);
			
			String htmlMessageId = escapeHtml(messageId);
			// The id sits inside a JavaScript string that is itself inside an HTML attribute, so
			// it is escaped for JavaScript first and for HTML second, which matches that nesting.
			String scriptMessageId = escapeHtml(escapeJs(messageId));
			
			//tag 
			if(!tag.isFixedTag()) {
				transcriptText.append("<div class=\"tagContainer\" title=\"" + tag.getShortHoverTooltip()+ "\">"); //$NON-NLS-1$ //$NON-NLS-2$
				transcriptText.append("<a alt=\"" + tag.getTagDisplayName() + "\" href=\"st://" + htmlMessageId + "\" style=\"" + tagStyle + "\">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				transcriptText.append("<img src=\"" + tag.getIconPath() + "\" id=\"" + htmlMessageId + "\" onmouseover=\"handleMouseOver('" + scriptMessageId + "','" + tag.getMouseOverIconPath() + "')\" onmouseout=\"handleMouseOut('" + scriptMessageId + "','" + tag.getIconPath() + "')\"/>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$ //$NON-NLS-7$
				transcriptText.append(" </a>"); //$NON-NLS-1$
				transcriptText.append(CLOSE_DIV);
				
			} else {
				transcriptText.append("<div class=\"tagContainer\" style=\"" + tagStyle + "\"" + " title=\"" + tag.getShortHoverTooltip() + "\">"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ 
				transcriptText.append("<img src=\"" + tag.getIconPath() + "\" id=\"" + htmlMessageId + "\"" + "/>"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-4$
				transcriptText.append(CLOSE_DIV);
			}
			
			//close usernameAndTag div
			transcriptText.append(CLOSE_DIV);
			
			// The message is styled HTML and is inserted without escaping, so its markup renders
			// in the chat area.
			String compiledMessage  = NLS.bind(CHAT_MESSAGE_DIV,
					new String[]{alignment, message});
			transcriptText.append(compiledMessage);
			
			//close message content div
			transcriptText.append(CLOSE_DIV);
		} 
		//system messages 
		else {
			boolean hasImage = false;
			transcriptText.append(SYSTEM_MESSAGE_OUTER_DIV_OPEN);
			String imagePath = msgItem.getMessage().getImagePath();
			if(imagePath != null) {
				hasImage = true;
				//append icon
				
				String compiledImageDiv  = NLS.bind(SYSTEM_MESSAGE_IMAGE_DIV,
						new String[]{msgItem.getMessage().getImagePath()});
				transcriptText.append(compiledImageDiv);		
			}
			
			// hasImage is true exactly when imagePath is non-null, and it chooses the text class
			// that leaves room for the icon.
			if(hasImage) {
				String compiledSystemMessage  = NLS.bind(SYSTEM_MESSAGE_TEXT_WITH_IMAGE_DIV, 
						new String[]{message});
				transcriptText.append(compiledSystemMessage);
			} else {
				String compiledSystemMessage  = NLS.bind(SYSTEM_MESSAGE_TEXT_NO_IMAGE_DIV, 
						new String[]{message});
				transcriptText.append(compiledSystemMessage);
			}
			
			
			//close system message div
			transcriptText.append(CLOSE_DIV);
		}
		
		//close messageBlock div
		transcriptText.append(CLOSE_DIV);
		
		// The level check avoids building the long log string when FINEST logging is off.
		if(logger.isLoggable(Level.FINEST)) {
			logger.finest("TranscriptText:\n\t" + transcriptText.toString() ); //$NON-NLS-1$
		}
		
		return transcriptText.toString();
	}

	/**
	 * Returns null for null input, and otherwise replaces & < > " and ' with entities; for example
	 * a<"b" becomes a&lt;&quot;b&quot;.
	 */
	private static String escapeHtml(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			switch (c) {
			case '&': sb.append("&amp;"); break; //$NON-NLS-1$
			case '<': sb.append("&lt;"); break; //$NON-NLS-1$
			case '>': sb.append("&gt;"); break; //$NON-NLS-1$
			case '"': sb.append("&quot;"); break; //$NON-NLS-1$
			case '\'': sb.append("&#39;"); break; //$NON-NLS-1$
			default: sb.append(c);
			}
		}
		return sb.toString();
	}

	private static String escapeJs(String s) {
		if (s == null) {
			return null;
		}
		StringBuffer sb = new StringBuffer(s.length());
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			if (Character.isLetterOrDigit(c) || c == '-' || c == '_' || c == '.' || c == ':') {
				sb.append(c);
			} else {
				String hex = Integer.toHexString(c);
				sb.append("\\u"); //$NON-NLS-1$
				for (int j = hex.length(); j < 4; j++) {
					sb.append('0');
				}
				sb.append(hex);
			}
		}
		return sb.toString();
	}

}
