package com.ibm.collaboration.realtime.exchange.chat.logging;

import com.ibm.collaboration.realtime.chat.logging.IChatPersonHistory;
import com.ibm.collaboration.realtime.chat.logging.IChatTranscript;
import com.ibm.collaboration.realtime.chat.logging.internal.ChatLoggingPlugin;
import com.ibm.collaboration.realtime.chat.logging.strings.LogMessages;
import com.ibm.collaboration.realtime.chat.logging.strings.Messages;
import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.exchange.ExchangePlugin;
import com.ibm.collaboration.realtime.exchange.storage.Attachment;
import com.ibm.collaboration.realtime.exchange.storage.MessageMemento;
import com.ibm.collaboration.realtime.exchange.storage.PersonMemento;
import com.ibm.collaboration.realtime.exchange.storage.StorageFactory;
import com.ibm.collaboration.realtime.exchange.util.ISODateFormatter;
import com.ibm.collaboration.realtime.im.community.CommunityServiceInternal;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.ui.MailComposer;
import com.ibm.collaboration.realtime.ui.util.HTMLUtils;
import com.ibm.collaboration.realtime.ui.util.HTMLUtilsAdapter;
import com.ibm.collaboration.realtime.util.Base64;
import com.ibm.collaboration.realtime.util.FileUtils;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.collaboration.realtime.util.StringUtils;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.StringReader;
import java.io.StringWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.text.DateFormat;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.stream.StreamResult;
import javax.xml.transform.stream.StreamSource;

public class ExchangeChatTranscript
    implements IChatTranscript{
	
	
	// static fields
	private static final Logger logger = Logger.getLogger(ExchangePlugin.class.getPackage().getName()); //$NON-NLS-1$
	
	// constants
	private static final int MINIMUM_AUTO_SAVE_INTERVAL = 30 * 1000; // 30 seconds
	private static final String STYLE_HEADER_STRING = "body { margin: 0 0 0 0; padding:0 0 0 0; overflow:hidden; }";//$NON-NLS-1$
	private static final String JAVASCRIPT_HEADER_STRING = "divT.style.overflow = \"auto\";";//$NON-NLS-1$
	private static final String TAG_IMG = "img";//$NON-NLS-1$
	private static final String TAG_IMG_PARM = "src";//$NON-NLS-1$
	/**
	 * START_CONTENT and END_CONTENT must each sit alone on a line. getContents writes them that
	 * way, and getContentBuffer only recognises a line that equals the marker exactly.
	 */
	private static final String START_CONTENT = "<!--START CONTENT-->";//$NON-NLS-1$
	private static final String END_CONTENT = "<!--END CONTENT-->";//$NON-NLS-1$
	private static final String NEWLINE = "\r\n";//$NON-NLS-1$

	// member fields
	private Person m_partner;
	private String m_header;
	private String m_footer;
	private String m_communityId;
	private ChatMetaInfo m_chatMetaInfo;
	private MessageMemento m_messgeMemento;
	private IChatPersonHistory m_chatPersonHistory;
	private long m_lastSaveTime = 0;
	private Date m_lastActivity;
	private boolean m_HasContentsChanged = false;
	private StringBuffer m_contents = null;
	private CommunityServiceInternal m_communityMgr;
	
	/**
	 * Initialize a new instance of ExchangeChatTranscript
	 * @param communityId the community for which to chat
	 * @param contentsUrl not used
	 * @param partner 
	 * @param chatInitiator
	 * @param chatTopic
	 */
	public ExchangeChatTranscript(String communityId, String contentsUrl, Person partner, String chatInitiator, String chatTopic)
	{
		// No message memento is created here. getMessageMemento builds one on first use, with a
		// subject from getSubject.
		m_chatMetaInfo = new ChatMetaInfo(communityId, chatInitiator, chatTopic);
		m_communityId = communityId;
		m_partner = partner;
	}
	
	
	public ExchangeChatTranscript(Person person, MessageMemento messgeMemento) {
		this.m_messgeMemento = messgeMemento;
		this.m_partner = person;
		
		// check if the person contactId is [multi-way]
		if (m_messgeMemento.getFrom().getContactId().equals("[multi-way]")){ //$NON-NLS-1$
			m_partner = null;
		}
		
		
	}


	/**
	 * This method will append the contents 
	 */
	public void append(String text) {
		
		// Append the new contents to the current buffer
		getContentBuffer().append(text);
		
		// update the last activity
		updateLastActivity();
		
		// mark that the contents have changed
		m_HasContentsChanged = true;
		
	}

	/**
	 * This method will save the transcript if its contents have changed
	 */
	public boolean close() {
		return forceSaveIfNeeded();	
	}

	/**
	 * This method will delete the transcript including all it's content 
	 */
	@Override
	public boolean delete() {
		// delete the stored message
		return StorageFactory.getInstance().getSession().deleteMessage(getMessageMemento());
	}

	
	/**
	 * This method will return the IM identifier of the user that initiated this chat session
	 * @return IM identifier of the user that initiated this chat session
	 */
	public String getChatInitiator() {
		return  getChatMetaInfo().getChatInitiator();
	}
	
	
	/**
	 * This method will return the chat person history for this chat transcript
	 * @return The chat user history for this chat transcript
	 */
	public IChatPersonHistory getChatPersonHistory() {
		return m_chatPersonHistory;
	}
	
	
	/**
	 * This method will set the chat person history for this chat
	 * @param history
	 */
	protected void setChatPersonHistory(IChatPersonHistory history) {
		m_chatPersonHistory = history;
		
	}
	

	/**
	 * This method will return a list of IM addresses that participated in this chat session
	 * @return
	 */
	public String[] getChatRecipients() {
		// The array always has one element, which is null for an n-way chat.
		return new String[]{ (m_partner == null)? null : m_partner.getContactId() };	
	}
	

	/**
	 * This method will return the topic for this chat session
	 * @return
	 */
	public String getChatTopic() {
		return getChatMetaInfo().getChatTopic();
	}

	
	/**
	 * This method will return the contents of this transcript
	 */
	public String getContents() {
		// The capacity leaves out the markers and line breaks. StringBuffer grows as needed.
		StringBuffer buff = new StringBuffer(getHeader().length() + getFooter().length() + getContentBuffer().length() );
		buff.append(getHeader()).append(NEWLINE);
		buff.append(START_CONTENT).append(NEWLINE);
		buff.append(getContentBuffer()).append(NEWLINE);
		buff.append(END_CONTENT).append(NEWLINE);
		buff.append(getFooter()).append(NEWLINE);
		return buff.toString();	
	}

	/**
	 * This transcript has no contents file
	 * @return always null
	 */
	public File getContentsFile() {
		return null;
	}

	/**
	 * This transcript has no contents URL
	 * @return always null
	 */
	public URL getContentsURL() {
		return null;
	}

	/**
	 * This method will return the contents of this transcript
	 * @see IChatTranscript.getContentsWithoutHeaderAndFooter
	 */
	public String getContentsWithoutHeaderAndFooter() {
		// Contents are only returned while logging is active. Otherwise the result is null.
		if (ExchangeLoggingService.getInstance().isLogging()) {
			return getContentBuffer().toString();
		}
	
		return null;
	}

	/**
	 * This method will return the date of this chat transcript
	 * 
	 * @return creation date of the stored message, or the date from the chat meta info
	 * @see IChatTranscript.getDate
	 */
	public Date getDate() {
		// A reloaded transcript uses the creation date of its stored message, not the date in the
		// meta info.
		if ( m_messgeMemento != null){
			return m_messgeMemento.getCreationDate();
		}
		
		return getChatMetaInfo().getDate();
	}
	
	
	/**
	 * This method will return the chat meta info object
	 * 
	 * @return chat meta info object
	 */
	private ChatMetaInfo getChatMetaInfo() {
		// Built lazily from the stored head, which loads the transcript first.
		if ( m_chatMetaInfo == null){
			m_chatMetaInfo = new ChatMetaInfo(getHtmlHead());
		}
		return m_chatMetaInfo;	
	}
	
	
	/**
	 * This method will return the html head from the header section
	 * @return
	 */
	private String getHtmlHead() {
		// first load the header   
		loadTranscript();
		String htmlHead = null;
		// Returns null when there is no head element or no closing tag after it. ChatMetaInfo then
		// gets null.
		int start = getHeader().indexOf("<head"); //$NON-NLS-1$
		if ( start >= 0){
			int end = getHeader().indexOf("</head>", start); //$NON-NLS-1$
			if ( end > start  ){
				// Adding 7, the length of "</head>", keeps the closing tag in the result.
				htmlHead = getHeader().substring(start, end + 7);
			}	
		}
		return htmlHead;
	}

	/**
	 * This method will return the meta information for this chat
	 * 
	 * @return
	 */
	public String[] getMetaInfo() {
		return getChatMetaInfo().getAsStringArray();
	}

	/**
	 * This method will return the boolean value indicating whether this chat is chatting with mulptiple people
	 * @return
	 */
	public boolean isChatNWay() {
		if ( m_partner == null){
			return true;
		}	
		return false;
	}

	
	/**
	 * This method will save the chat transcript if its content has changed, ignoring the
	 * Minimum Auto Save interval.
	 */
	private boolean forceSaveIfNeeded() {
		// Setting this to 0 makes the elapsed time larger than MINIMUM_AUTO_SAVE_INTERVAL, so the
		// interval check passes. shouldSave still requires changed contents and active logging.
		m_lastSaveTime = 0;
		return save();
	}

	public boolean save() {
		boolean success = true;
		
		if (shouldSave()) {
			saveContents();
			m_lastSaveTime = System.currentTimeMillis();
			m_HasContentsChanged = false;

		}
		
		return success;
	}

	/**
	 * This method will save the content of this chat transcript to the message store.
	 * Only a null file with format -1 is handled.
	 * @see IChatTranscript.saveToFile
	 */
	public boolean saveToFile(File file, int mailFormat) {		
		// Only a null file together with format -1 triggers a save. Unlike save, this ignores the
		// interval, change and logging checks.
		if (( file == null) && ( mailFormat == -1 )){	
			saveContents();
			m_lastSaveTime = System.currentTimeMillis();
			m_HasContentsChanged = false;
			return true;
		}
		
		return false;
	}

	/*
	 * Decodes the escaped characters in img links that point to local files
	 */
	private String changeImgURLToFile(String str) {
		HTMLUtils utils = new HTMLUtils();
		utils.setAdapter(new HTMLUtilsAdapter(){
			public String processParm(String value) {

				// if the img is pointing to a file:// url (as set for an html attachment)
				if (value.startsWith("file://")){ //$NON-NLS-1$
                    value = value.replaceAll("%40","@"); //$NON-NLS-1$ //$NON-NLS-2$
                    value = value.replaceAll("%20"," "); //$NON-NLS-1$ //$NON-NLS-2$
                    value = value.replaceAll("%3D","="); //$NON-NLS-1$ //$NON-NLS-2$
                    // %25 is decoded last so that an escaped percent cannot form a new escape. For
                    // example, "%2540" becomes "%40" and not "@".
                    value = value.replaceAll("%25","%"); //$NON-NLS-1$ //$NON-NLS-2$
				}

				return value;
			}
		});
		
		return utils.parseTagParm(str, TAG_IMG, TAG_IMG_PARM);	
	}

	/**
	 * This method will open an email client with the contents of it's current content
	 * @param to
	 * @param subject
	 */
	public void sendAsEmail(String to, String subject, String note) {
		
		// get a temporary file to send as email
		File file = null;
		// getContentsFile returns null, so a temp file stands in for it and the body block below
		// attaches the transcript.
		if (getContents() != null) {
			file = getContentsFile();
			
			// a file with the given name doesn't exist 
			//  so use a temp file
			if ((file == null) || !file.exists()){
				// temp file
				File temp = new File(System.getProperty("java.io.tmpdir"), "temp.html"); //$NON-NLS-1$ //$NON-NLS-2$
				if (temp.exists()) {
					temp.delete();
				}
				
				saveToFile(temp, 1);
				file = temp;
			}
		}
		

		// prepare the mail composer
		MailComposer mail = new MailComposer( Messages.email_title );
		if (file != null) {
			String html = getContents();
		
			if ( html == null){
				return;	
			}
			
			// try to locate a body
			int i = html.indexOf("<body"); //$NON-NLS-1$
			if (i != -1) {
				int j = html.indexOf('>', i);
				if (j != -1) {
					boolean emptyBody = false;	
					int k = html.indexOf("</body", j); //$NON-NLS-1$
					if ( k > j ){
						String body = html.substring(j+1, k).trim();
						// A body holding only the empty transcript skeleton is treated as empty.
						emptyBody = (body.length() == 0) || (body.equals("<div id=\"divBody\"></div><div id=\"divTranscript\">null</div>"));  //$NON-NLS-1$
					}
					
					// build forwarding header
					String header = ""; //$NON-NLS-1$
	    			if ((note != null)){
	    				header = "<br /><br />" + note; //$NON-NLS-1$
	    			}
	    			
	    			if (!emptyBody) {
	    				header += "<br /><br /><b>" + Messages.email_forwarding + "</b><br /><br />"; //$NON-NLS-1$ //$NON-NLS-2$
	    			}
					// add the header to html
	    			if (header.length() > 0) {
	    				if (emptyBody){
	    					// For an empty body, the header replaces the old body content.
	    					// Everything from the closing body tag onward is kept.
	    					html = html.substring(0,j+1) + header + html.substring(k, html.length());
	    				}	
	    				else{
	    					// For a non-empty body, the header is inserted right after the opening
	    					// body tag, ahead of the content.
	    					html = html.substring(0,j+1) + header + html.substring(j+1, html.length());
	    				}	
	    			}
	    			else {
	    				html = ""; //$NON-NLS-1$
	    			}
				}
			}

			// An empty html here means there is neither a note nor any body content, so nothing is
			// attached. Ampersands are replaced by a placeholder before the XSL transform so that
			// entities pass through unchanged, and they are restored afterwards.
			if (html.length() > 0) {
				
				// transform the html into the email html format
				String transform = StringUtils.xslTransform(html.replaceAll("&", ";cas42amp;"), OSUtils.getFilePath(ChatLoggingPlugin.getDefault(), "xslt/HTMLToEmailHTMLTransform.xsl")); //$NON-NLS-1$ //$NON-NLS-2$

				if(transform!=null){
				// restore the ampersands and fill in the column spacers, with a right-to-left mark for rtl documents
				transform=transform.replaceAll(";cas42amp;","&"); //$NON-NLS-1$ //$NON-NLS-2$
	            String RLM="&rlm;"; //$NON-NLS-1$
				// The right-to-left mark fills the column spacers only in documents declared rtl.
				// Otherwise the spacers are removed.
				if(transform.indexOf("<html dir=\"rtl\"")==-1) //$NON-NLS-1$
					RLM="";	   //$NON-NLS-1$
				// Each tab character reference becomes three non-breaking spaces.
				transform= transform.replaceAll(";colspacer;",RLM).replaceAll("&#x0009;","&nbsp;&nbsp;&nbsp;"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
				transform = changeImgURLToFile(transform);	
				}
				// write html to the temp file
				try {
					if ((transform.length() > 0)){
						
						File tempFile = new File(System.getProperty("java.io.tmpdir"), "transform.html"); //$NON-NLS-1$ //$NON-NLS-2$
						if (tempFile.exists()) {
							tempFile.delete();
						}
						
						FileOutputStream stream = new FileOutputStream(tempFile);
						OutputStreamWriter writer = new OutputStreamWriter(stream, "UTF-8"); //$NON-NLS-1$
						writer.write(transform.toString());	
						// The writer is closed first so its buffered characters are flushed into
						// the stream before the stream closes.
						writer.close();
						stream.close();
						file = tempFile;
					}
					else{	
						if (logger.isLoggable(Level.FINE)) {
							logger.log(Level.FINE, LogMessages.FileChatTranscript_88 + file );
						}
					}
				}
				catch (Exception ignore) {
					// nothing to do (the previous file is attached)
				}
				
				// set attachment on the mail
				mail.setFile(file);	
			}	
		}
		
		// set a subject e.g. of the chat
		if (subject != null) {
			mail.setSubject(subject);
		}
		if (to != null) {
			mail.setTo(to);
		}
		// popup mail composer
		try {
			mail.invoke();
		}
		catch (Throwable io) {
			if (logger.isLoggable(Level.FINE)) {
				logger.log(Level.FINE, LogMessages.FileChatTranscript_89, io);
			}
		}
		
	}


	/**
	 * This method will set the footer contents for this transcript
	 * @param footer
	 */
	public void setFooter(String footer) {
		m_footer = footer;	
	}

	/**
	 * This method will set the header contents for this transcript
	 * @param header
	 */
	public void setHeader(String header) {
		String newHeader= header;
		
		// remove the style header string
		int styleHeaderStringIndex = newHeader.indexOf(STYLE_HEADER_STRING);
		// The script text is removed only when the style text was found.
		if ( styleHeaderStringIndex != -1){
			newHeader = newHeader.substring(0, styleHeaderStringIndex) +  newHeader.substring(styleHeaderStringIndex + STYLE_HEADER_STRING.length());
			
			// now remove the javascriptHeader string
			int javascriptHeaderIndex = newHeader.indexOf(JAVASCRIPT_HEADER_STRING);
			if ( javascriptHeaderIndex != -1){
				newHeader = newHeader.substring(0, javascriptHeaderIndex) +  newHeader.substring(javascriptHeaderIndex + JAVASCRIPT_HEADER_STRING.length());
			}
		}	
		m_header = newHeader;
	}
	
	
	/**
	 * This method will evaluate the characteristics of the chat transcript object to decide whether to save
	 * @return 
	 */
	private boolean shouldSave() {
		
		boolean shouldSave = false;
		
		// if the transcript's content has been modified, save
		if (( m_contents != null) && m_HasContentsChanged && ExchangeLoggingService.getInstance().isLogging()
				&& ((System.currentTimeMillis() - m_lastSaveTime) > MINIMUM_AUTO_SAVE_INTERVAL)) {
			shouldSave = true;
		}
		
		return shouldSave;	
	}
	
	/**
	 * This method will return the header string 
	 * @return Empty string if no header string has been set
	 */
	private String getHeader() {
		if ( m_header == null){
			m_header =  ""; //$NON-NLS-1$
		}
		return m_header;
	}
	
	/**
	 * This method will return the footer string 
	 * @return Empty string if no footer string has been set
	 */
	private String getFooter() {
		if ( m_footer == null){
			m_footer = ""; //$NON-NLS-1$
		}
		return m_footer;
		
	}
	
	private StringBuffer getContentBuffer()
	{
		// The stored message is read only while no contents are held. Text appended before the
		// first load would otherwise be replaced.
		if (m_contents == null) {
			StringBuffer contentBuffer = new StringBuffer();
			StringBuffer header = new StringBuffer();
			StringBuffer footer = new StringBuffer();
			
			MessageMemento m = getMessageMemento();
			String htmlBody = StorageFactory.getInstance().getSession().loadHtmlMessage(m);
			
			// process the content 
			if ((htmlBody != null) && (htmlBody.length() > 0)) {
				
				HTMLUtils html = new HTMLUtils();
				final LinkedList attachments = new LinkedList();
				html.setAdapter(new HTMLUtilsAdapter() {
					
					// strip off the added origSrc="..." so it does not appear as an attribute
					public String processTag(String tag) {
						String result = tag;
						// This undoes what saveContents writes. Each origSrc value is recorded so
						// that processParm can swap the cid: reference back to the original file
						// URL.
						int i = tag.indexOf("origSrc=\""); //$NON-NLS-1$
						if ( i != -1){
							int j = tag.indexOf("\"", i + "origSrc=\"".length()); //$NON-NLS-1$ //$NON-NLS-2$
							if ( j != -1){
								String origSrc = tag.substring(i + "origSrc=\"".length(), j); //$NON-NLS-1$
								// add origSrc to the list of attachments
								attachments.addLast(origSrc);

								result = tag.substring(0,i) + tag.substring(j+1);
							}
						}
						
						return result;
					}

					public String processParm(String parm) {
						
						// A cid: value takes the origSrc most recently recorded by processTag. If
						// no origSrc was recorded before it in the document, getLast throws
						// NoSuchElementException on the empty list.
						if (parm.startsWith("cid:")) {
							// replace the cid with the origSrc of the last processed tag
							parm = (String)attachments.getLast();
						}
						return parm;
					}
				});
				
				
				htmlBody = html.parseTagParm(htmlBody, TAG_IMG, TAG_IMG_PARM);
				Iterator it = attachments.iterator();
				while (it.hasNext()) {
					
					String src = (String)it.next();
					String filePath = FileUtils.getLocalFile(src);
					File file = new File(filePath);	
					// Only files missing from disk are exported from the stored message. This
					// recreates the local image files that the restored file URLs point to.
					if (!file.exists()){
						Attachment attachment = new Attachment(file);
						StorageFactory.getInstance().getSession().exportAttachmentToFile(m, attachment.getId(), attachment.getAbsolutePath());
					}

				}
	
	
				
				// break in raw lines and identify the starting of the content by the START_CONTENT maker in exchange
				BufferedReader reader = new BufferedReader(new StringReader(htmlBody));
				try {
					String line;
	
					// the start position is header
					StringBuffer currentBuffer = header;
					// Lines before START_CONTENT go to the header, lines between the markers go to
					// the content, and lines after END_CONTENT go to the footer. The marker lines
					// are dropped. readLine removes line breaks, so each part is stored as its
					// lines joined with no separator.
					while ((line = reader.readLine()) != null) {
						if (line.equals(END_CONTENT)) {
							currentBuffer = footer;
						} else if (line.equals(START_CONTENT)) { 
							currentBuffer = contentBuffer;
						} else {
							currentBuffer.append(line);
						}
					}
					// setHeader also strips the style and script strings from the stored header.
					setHeader(header.toString());
					setFooter(footer.toString());
				}
				catch (IOException e){
					if (logger.isLoggable(Level.INFO) ) { 
						logger.info(com.ibm.collaboration.realtime.exchange.chat.logging.strings.LogMessages.info_chatTranscriptIoException);
					 }
				}
			}
			// set the content buffer
			m_contents = contentBuffer;	
		}
		
		return m_contents;
	}
	
	
	public void loadTranscript() {
		if ( m_contents == null){
			getContentBuffer();
			// The meta info is rebuilt from the stored head only on the first load, and it
			// replaces any meta info built earlier.
			m_chatMetaInfo = new ChatMetaInfo(getHtmlHead());
		}
	}

	
	
	private String getFromString() {
		return getMessageMemento().getFrom().getName();	
	}
	
	
	
	private PersonMemento getPersonMemento() {
		
		PersonMemento personMemento = new PersonMemento();

		// if we are chatting n-way
		if ( m_partner == null){
			// use who chat started with 
			Person partner =  PeopleUtil.getPerson(getChatInitiator(), m_communityId);
			
			//default values
			personMemento.setName(""); //$NON-NLS-1$
			personMemento.setCommunityId(m_communityId);
			// This marker is read back by the memento constructor, which turns it into a null
			// partner.
			personMemento.setContactId("[multi-way]"); //$NON-NLS-1$

			// set the mail address
			DirectoryInfo directoryInfo = partner.getDirectoryInfo();
			String mail = ""; //$NON-NLS-1$
			if ( directoryInfo == null){
				mail = partner.getContactId();
			}	
			else
			{
				// When the directory info has no MailAddress key, the email stays the empty
				// string.
				if (directoryInfo.hasKey("MailAddress")) { //$NON-NLS-1$
					mail =  (String)directoryInfo.get("MailAddress"); //$NON-NLS-1$
				}
			}
			personMemento.setEmail(mail);
		}
		else {
			personMemento.setName(m_partner.getDisplayName());
			personMemento.setContactId(m_partner.getContactId());
			personMemento.setCommunityId(m_partner.getCommunityId());	
			

			// set the mail address
			DirectoryInfo  directoryInfo = m_partner.getDirectoryInfo();
			String mail = ""; //$NON-NLS-1$
			if ( directoryInfo == null){
				mail = m_partner.getContactId();
			}	
			else
			{
				if (directoryInfo.hasKey("MailAddress")) { //$NON-NLS-1$
					mail =  (String)directoryInfo.get("MailAddress"); //$NON-NLS-1$
				}
			}
			personMemento.setEmail(mail);
		}
		
		return personMemento;
	}
	
	private void saveContents() {
		// to detect new attachments
		final LinkedList attachments = new LinkedList();
		// The current time in milliseconds gives a digits-only boundary. The boundary line is
		// written again before each part and, followed by "--", at the end.
		final String boundary = String.valueOf(System.currentTimeMillis());
		
		HTMLUtils html = new HTMLUtils();
		html.setAdapter(new HTMLUtilsAdapter() {
			public String processParm(String parm) {
				
				// if the parameter is a media link (typically img)
				if (parm.startsWith("file://")){ //$NON-NLS-1$
					String path = FileUtils.getLocalFile(parm);
					Attachment attachment = new Attachment(new File(path));		
					
					// set back the file parm to appear with cid:<attachment ID>
					parm = "cid:" + attachment.getId() + "\" origSrc=\"" + parm; //$NON-NLS-1$ //$NON-NLS-2$
					// Only the part after the last backslash is kept. A path with no backslash
					// yields the whole path.
					String fileName = path.substring(path.lastIndexOf("\\") +1); //$NON-NLS-1$
					
                                       // see if file is already in the message
                                       MessageMemento messge = getMessageMemento();
                                       // The stored body is reloaded for every file image. An
                                       // image counts as a new attachment only when its file name
                                       // does not already appear in that body.
                                       String body = StorageFactory.getInstance().getSession().loadHtmlMessage(messge);
                                       int i = body.indexOf(fileName);
                                       if ( i == -1){
                                    	   // set it in the list of new attachments
                                    	   attachments.add(attachment);
                                       }
				}

				return parm;
			}
		});
		// getContents is used, not just the content buffer, so the stored HTML keeps its header,
		// footer and markers and can be split again when it is loaded.
		String htmlBody = html.parseTagParm(getContents(), TAG_IMG, TAG_IMG_PARM);
	
		// Create the entire RFC822 message
		StringBuffer sb = new StringBuffer();
		MessageMemento m = getMessageMemento();

		try {
			// The subject is an encoded word with B encoding, so characters outside ASCII survive
			// in the header.
			sb.append("Subject: =?UTF-8?B?"); //$NON-NLS-1$
			sb.append( Base64.encode( m.getSubject().getBytes("UTF-8") ) ); //$NON-NLS-1$
			sb.append("?=").append(NEWLINE); //$NON-NLS-1$
			sb.append("From: ").append(getFromString()).append(NEWLINE); //$NON-NLS-1$
			sb.append("Date: ").append(ISODateFormatter.toString(getLastActivity())); //$NON-NLS-1$
			sb.append(NEWLINE);
			sb.append("X-Mailer: ").append(com.ibm.collaboration.realtime.exchange.chat.logging.strings.Messages.emailAgent).append(NEWLINE); //$NON-NLS-1$
			sb.append("Message-ID: <").append(com.ibm.collaboration.realtime.exchange.chat.logging.strings.Messages.senderPrefix).append(System.currentTimeMillis()); //$NON-NLS-1$
			sb.append("@").append(getMyShortName()).append(">").append(NEWLINE); //$NON-NLS-1$ //$NON-NLS-2$
			sb.append("MIME-Version: 1.0").append(NEWLINE); //$NON-NLS-1$
			// The plain text part comes first and the HTML part last. In multipart/alternative the
			// last part is the preferred one.
			sb.append("Content-Type: multipart/alternative; boundary=\"").append(boundary).append("\"").append(NEWLINE); //$NON-NLS-1$ //$NON-NLS-2$
			sb.append(NEWLINE);
			sb.append("This is a multipart mime message").append(NEWLINE); //$NON-NLS-1$
			sb.append(NEWLINE);
		
			sb.append("--").append(boundary).append(NEWLINE); //$NON-NLS-1$
			sb.append("Content-Type: text/plain; charset=\"UTF-8\"").append(NEWLINE); //$NON-NLS-1$
			sb.append("Content-Transfer-Encoding: base64").append(NEWLINE); //$NON-NLS-1$
			sb.append(NEWLINE);
			sb.append(  Base64.encode(getPlainContents().getBytes("UTF-8"))); //$NON-NLS-1$
			sb.append(NEWLINE);
		}catch (UnsupportedEncodingException e) {
			if (logger.isLoggable(Level.FINE)){
			logger.fine("Failed to get UTF-8 bytes!"); //$NON-NLS-1$
			}
			sb.append(  Base64.encode(getPlainContents().getBytes()));
			sb.append(NEWLINE);
		}	
		
		sb.append("--").append(boundary).append(NEWLINE); //$NON-NLS-1$
		sb.append("Content-Type: text/html; charset=\"UTF-8\"").append(NEWLINE); //$NON-NLS-1$
		sb.append("Content-Transfer-Encoding: base64").append(NEWLINE); //$NON-NLS-1$
		sb.append(NEWLINE);
		try {
            sb.append(  Base64.encode(htmlBody.getBytes("UTF-8")) ); //$NON-NLS-1$
			sb.append(NEWLINE);
		} catch (UnsupportedEncodingException e) {
			if (logger.isLoggable(Level.FINE)){
			    logger.fine("Failed to get UTF-8 bytes!"); //$NON-NLS-1$
			}
			sb.append(  Base64.encode(htmlBody.getBytes()) );
			sb.append(NEWLINE);
		}
		// A trailing "--" marks the closing boundary of the multipart body.
		sb.append("--").append(boundary).append("--").append(NEWLINE); //$NON-NLS-1$ //$NON-NLS-2$
		
		StorageFactory.getInstance().getSession().saveRfc822Message(m, sb.toString(), (Attachment[])attachments.toArray(new Attachment[attachments.size()]));
	}
	
	private String getPlainContents() {
		String plainContents ="";    //$NON-NLS-1$
	    String xslFile = OSUtils.getFilePath(ChatLoggingPlugin.getDefault(), "xslt/ChatXhtmlToTextTransform.xsl"); //$NON-NLS-1$
	    try {
	        TransformerFactory factory = TransformerFactory.newInstance();
	        Transformer transformer  = factory.newTransformer(new StreamSource(xslFile)); 
	        // The XML declaration makes the transformer parse the page as XML.
	        StringBuffer html =new StringBuffer("<?xml version=\"1.0\"?>");           // $NON-NLS-1$
	        html.append(getContents());
	        StringReader reader = new StringReader(html.toString());  	            	             
	        StringWriter writer = new StringWriter();                            	                        	                                           
	        transformer.transform(new StreamSource(reader), new StreamResult(writer));  		
	        plainContents = writer.toString();
	        
	    }catch(Exception e){ 	
	        // If the transform fails, the raw HTML content is used as the text part.
	        plainContents = getContentBuffer().toString();
	    }
		return plainContents;

	}
	
	private String getMyShortName() {
		// Find the short name now
		return getCommunityMgr().getCommunityInternal(m_communityId).getUserId();		

	}
	
	
	private MessageMemento getMessageMemento() {
		if (m_messgeMemento == null) {
			
			PersonMemento personMemento = getPersonMemento();
			m_messgeMemento = new MessageMemento(getSubject(), personMemento);	
		}
		
		return m_messgeMemento;
	}
	
	private String getSubject() {
		// A stored message keeps its own subject. An n-way chat with a topic uses the topic and
		// the chat date-time. A two-person chat uses the short date of the last activity.
		// Otherwise the fallback subject is used.
		String subject = com.ibm.collaboration.realtime.exchange.chat.logging.strings.Messages.fallbackSubject;
							
		// try to get subject now from email message
		if ( m_messgeMemento != null){
			subject = m_messgeMemento.getSubject();
		}
		// if this is multi-way chat, we always set the topic and date
		else if ( m_partner == null  && getChatTopic() != null){
			subject = getChatTopic() + " - " + DateFormat.getDateTimeInstance().format(getDate());	  //$NON-NLS-1$
		}
		// we chat with a person only, so we can set the subjet to the last date
		else if ( m_partner != null){
			subject = DateFormat.getDateInstance(DateFormat.SHORT).format(getLastActivity());
		}
		
		return subject;
	}
	
	private CommunityServiceInternal getCommunityMgr() {
		if ( m_communityMgr == null){
			try {
				// A failed lookup leaves the field null, so the lookup is tried again on the next
				// call.
				m_communityMgr = (CommunityServiceInternal)ServiceHub.getService(CommunityServiceInternal.SERVICE_TYPE);
			} catch (Throwable e) {
				m_communityMgr = null;
			}
		}
		
		return m_communityMgr;
	}
	
	/**
	 * This method will set the system time as the last activity time for this transcript
	 */
	private void updateLastActivity() {
		// This changes the existing Date in place rather than replacing it, so the object returned
		// by getLastActivity stays the same.
		getLastActivity().setTime(System.currentTimeMillis());	
		
		// update the metaInfo
		getChatMetaInfo().setLastActivity(getLastActivity());	
	}

	/**
	 * This method will return the date marking the last activity on the chat session
	 * @return Date of last activity
	 */
	public Date getLastActivity()	{
		if ( m_lastActivity == null){
			m_lastActivity = new Date();		
		}
		return m_lastActivity;
	}

}
