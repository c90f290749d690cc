/*
 * Stores chat transcripts as files under a root directory. The constructor resolves that directory
 * from a preference, falling back to a default folder under the user's home directory when the
 * preference is unusable. It then schedules a background cleanup of expired files and calls the
 * logging hook. Transcripts are built either without a file or with a path made from the root, a
 * partner or multi-way folder, a timestamp directory and an encoded file name. changeFileFor
 * rebuilds such a path for an existing transcript and reports the new location to registered
 * listeners.
 */
package com.ibm.collaboration.realtime.chat.logging.internal.file;

import com.ibm.collaboration.realtime.chat.logging.ChatLoggingApiPlugin;
import com.ibm.collaboration.realtime.chat.logging.IChatLoggingServiceListener;
import com.ibm.collaboration.realtime.chat.logging.IChatPersonHistory;
import com.ibm.collaboration.realtime.chat.logging.IChatTranscript;
import com.ibm.collaboration.realtime.chat.logging.internal.AbstractLoggingService;
import com.ibm.collaboration.realtime.chat.logging.internal.ChatLoggingPlugin;
import com.ibm.collaboration.realtime.chat.logging.strings.Errors;
import com.ibm.collaboration.realtime.chat.logging.strings.LogMessages;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.util.EncoderDecoder;
import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.icu.text.SimpleDateFormat;

import java.io.File;
import java.net.URL;
import java.util.Date;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;

public class FileLoggingService extends AbstractLoggingService {
	private final static Logger logger = Logger
			.getLogger(ChatLoggingPlugin.class.getPackage().getName());

	public static final String LOG_FILE_SUFFIX = "log.html";
	public static final String DEFAULT_ROOT_DIR = "SametimeTranscripts";
	public static final String DEFAULT_ROOT_DOC_DIR_FOR_WIN = "My Documents";
	public static final String DEFAULT_ROOT_DOC_DIR_FOR_NON_WIN = "Documents";

	/**
	 * Set once by getRootDirectory during construction; every path builder and deleteOldFiles
	 * reads it, so it must be set before any of them runs.
	 */
	private File m_rootDir;
	private final FolderLogPersonMgr m_FLPMgr = new FolderLogPersonMgr();
	private static FileLoggingService s_instance = null;

	public FileLoggingService() {
		// Assigned first, so getInstance already returns this object during the rest of the
		// constructor; each later construction replaces it.
		s_instance = this;

		// Must precede deleteOldFiles, which reads m_rootDir.
		getRootDirectory();

		if(shouldDeleteOld()) {
			deleteOldFiles();
		}

		if(isLogging()) {
			startLogging();
		}
	}

	public static FileLoggingService getInstance() {
		 return s_instance;
	}


	/**
	 * Sets m_rootDir either from the preference path or, if that path is blank, names a
	 * non-directory or cannot be created, from the platform default.
	 */
	private void getRootDirectory() {
		String rootPath = ChatLoggingApiPlugin.getDefault().getRootLocation(false);

   	   	if(logger.isLoggable(Level.FINE)) {
    		 logger.log(Level.FINE, NLS.bind("FileLoggingService found chat history folder path pref set to [{0}]", rootPath));
    	 }

    	//Adjust if relative path
    	File rootF = new File(rootPath);

    	// A relative path is placed under user.home, e.g. "chats" with home "/home/u" becomes
    	// "/home/u/chats"; a leading separator is kept without adding a second one.
    	if(!rootF.isAbsolute()){
    		if(rootPath.startsWith(File.separator)){
    			rootPath = System.getProperty("user.home")+rootPath;
    		}
    		else{
    			rootPath = System.getProperty("user.home")+File.separator+rootPath;
    		}
    	}

		File f = null;
		// A blank preference leaves f null and so selects the default below.
		if(rootPath != null && rootPath.trim().length() > 0) {
			f =  new File(rootPath);
			if(f.exists()) {
				if(! f.isDirectory()) {
		  	        if(logger.isLoggable(Level.WARNING)) {
		   	            logger.log(Level.WARNING,
		   	                   NLS.bind(Errors.warn_bad_chat_logging_directory,
		   	                           rootPath));
		  	        }
					f = null;
				}
			} else {
				if(! f.mkdirs()) {
		  	        if(logger.isLoggable(Level.WARNING)) {
		   	            logger.log(Level.WARNING,
		   	                   NLS.bind(Errors.warn_chat_logging_directory_cannot_be_created,
		   	                      rootPath));
		  	        }
					f = null;
				} else {
					if(f.exists()) {
						// A freshly made directory is empty, so it is removed again; f still names
						// it, so m_rootDir keeps a path that mkdirs has shown can be created.
						if(f.list() != null && f.list().length == 0) {
							//the new directory has no children, so remove it again
							f.delete();
						}
					}
				}
			}
		}

		// Fallback path, e.g. home "/home/u" off Windows gives
		// "/home/u/Documents/SametimeTranscripts". It is stored as the new root preference,
		// logging is switched off, and the preferences are saved; the directory itself is not
		// created here.
		if(f == null) {
			String defaultDir;
			if(OSUtils.isWin32()){
				defaultDir = System.getProperty("user.home")+File.separator+DEFAULT_ROOT_DOC_DIR_FOR_WIN+File.separator+DEFAULT_ROOT_DIR;
			}
			else{
				defaultDir = System.getProperty("user.home")+File.separator+DEFAULT_ROOT_DOC_DIR_FOR_NON_WIN+File.separator+DEFAULT_ROOT_DIR;
			}

			ChatLoggingApiPlugin.getDefault().setRootLocation(defaultDir);
			setLogging(false);

			//Persist the change to the preferences model
			ChatLoggingApiPlugin.getDefault().savePluginPreferences();
            m_rootDir = new File(defaultDir);
		} else {
			m_rootDir = f;
		}


   	 	if(logger.isLoggable(Level.FINE)) {
   	 		logger.log(Level.FINE, NLS.bind("FileLoggingService chat logging dir final value set to [{0}]", m_rootDir));
   	 	}

	}

	/**
	 * Called from the constructor only when isLogging() is true; it does nothing in this class.
	 */
	protected  void startLogging(){

	}

    protected void stopLogging(){

    }

    public void init() throws Exception {
    }

	/**
	 * A null person leaves the chat partner fields unset, as for multi-way chats; a null file
	 * gives a transcript with no backing file.
	 */
	private static FileChatTranscript createTranscript(File transcriptFile,
			String strCommuntityID,
			String strConversationID,
			Person person,
			String strChatInitiator)
	{
		FileChatTranscript transcript = new FileChatTranscript(transcriptFile);

		transcript.setCommunityID(strCommuntityID);
		if(person != null) {
			transcript.setChatPartner(person.getContactId(),person.isExternal(),person.getDisplayName());
			transcript.setIsChatPartnerAnonymous(PeopleUtil.isAnonymous(person));
		}
		transcript.setChatInitiator(strChatInitiator);
		transcript.setConversationID(strConversationID);

		return transcript;
	}

	/**
	 * Builds a multi-way transcript with no file and with the topic set.
	 */
	public IChatTranscript createNWayTranscript(
			String strCommuntityID,
			String strConversationID,
			String strChatInitiator,
			String strTopic) {

		FileChatTranscript transcript = createTranscript(null,
			 									  		 strCommuntityID,
											  			 strConversationID,
											  			 null,
											  			 strChatInitiator);
		transcript.setChatTopic(strTopic);

		return transcript;
	}

	public IChatTranscript createTranscript(String strCommuntityID,
											String strConversationID,
										 	Person person,
										 	String strChatInitiator)
	{
		return createTranscript(null,
				  				strCommuntityID,
								strConversationID,
			   		 	  	    person,
			   		 	  	    strChatInitiator);
	}


	/**
	 * Returns null when the auto-save policy forbids saving or when no person folder can be found
	 * or created. Once a folder exists, person's contact id is read, so person must not be null.
	 */
	public IChatTranscript getNewTranscript(String strCommuntityID,
											   String strConversationID,
											   com.ibm.collaboration.realtime.people.Person person,
											   String strChatInitiator)
	{
		FileChatTranscript transcript = null;

		if(checkAllowAutoSavePolicy()){
			FolderLogPerson flp = m_FLPMgr.findPersonFolder(person) ;

			if(flp == null) {
				flp = m_FLPMgr.createPersonFolder(person);
			}

			if(flp != null) {
				File transcriptFile = new File(getRegularTranscriptFilePath(flp.getFolderName(),person.getContactId()));

				transcript = createTranscript(transcriptFile,
   						 	  				  strCommuntityID,
   						 	  				  strConversationID,
   						 	  				  person,
   						 	  				  strChatInitiator);

			    // Any failure loading existing parts is logged at INFO and ignored, so the
			    // transcript is still returned.
			    try {
					transcript.loadTranscriptParts();
				} catch (Throwable e) {
					if(logger.isLoggable(Level.INFO)) {
				    	logger.log(Level.INFO,LogMessages.trace_ioClose_exception,e);
					}
				}

			    // Only transcripts made here are flagged to save the partner's properties.
			    transcript.setSavePersonProperties(true);
			}
		}

	    return transcript;
	}

	/**
	 * Returns null when the auto-save policy forbids saving; otherwise gives a file under a new
	 * timestamped multi-way folder.
	 */
	public IChatTranscript getNewNwayTranscript(String strCommuntityID,
			   									String strConversationID,
			   									String strChatInitiator,
			   									String strTopic)
	{
		FileChatTranscript transcript = null;

		if(checkAllowAutoSavePolicy()){
			File transcriptFile = new File(getNWayTranscriptFilePath(strTopic));

			transcript = createTranscript(transcriptFile,
   	 	  				  				  strCommuntityID,
   	 	  				  				  strConversationID,
   	 	  				  				  null, //Person
   	 	  				  				  strChatInitiator);

			transcript.setChatTopic(strTopic);
		}

		return transcript;
	}

	public IChatPersonHistory[] getChatPersons()
	{
		return m_FLPMgr.getChatPersons();
	}

	/**
	 * A multi-way transcript gets a fresh timestamped path. A regular one keeps its partner
	 * folder, taken from the grandparent of its contents file (partner folder, then date folder,
	 * then file), combined with today's date folder and the name derived from the partner id.
	 */
	protected File changeFileFor(FileChatTranscript transcript){
		URL url = null;
        String strLocation = null;
        File newFile = null;
		if(transcript.isChatNWay()){
			strLocation = getNWayTranscriptFilePath(transcript.getChatTopic());
		}
		else {
			//set the String of new location for the log file
			File tcFile = new File(transcript.getContentsFile().getParent());
			File tcDir = new File(tcFile.getParent());
			strLocation = getRegularTranscriptFilePath(tcDir.getName(),transcript.getChatPartnerID());
		}

    	//create a file
    	newFile = new File(strLocation);

    	//get the URL for the new file
    	try {
			// Listeners are told before any file exists at the new path; only
			// IChatLoggingServiceListener instances are notified. Any throwable here is logged as
			// SEVERE and makes the method return null.
			url = newFile.toURI().toURL();

    		 Object [] listeners = getListeners();
    		  if(listeners!=null){
    			  for(int i = 0; i< listeners.length; i++){
    				  if(listeners[i] instanceof IChatLoggingServiceListener)
    					  ((IChatLoggingServiceListener)listeners[i]).changeTranscriptLocation(transcript.getConversationID(),url);
    			  }
    		  }
		} catch (Throwable e) {
	  	     if(logger.isLoggable(Level.SEVERE)) {
	   	           logger.log(Level.SEVERE,
	   	            		   NLS.bind(LogMessages.err_unable_to_create_file_url_from_new_logging_location,
	   	            				   strLocation),e);
	  	     }
	     newFile = null;
	    }

    	return newFile;
	}

	public long getInactivityThresholdInMillis() {
		// 15 * 60 * 1000 = 900000 ms, that is fifteen minutes.
		return 15 * 60 * 1000;
	}

	/**
	 * Gives root/partnerDir/yyyyMMdd/name, where name comes from getFileNamePart.
	 */
	private String getRegularTranscriptFilePath(String strPartnerDir, String strContactID) {
		StringBuilder sbPath = new StringBuilder();

		sbPath.append(m_rootDir.getAbsolutePath())
		      .append(File.separator);

		sbPath.append(strPartnerDir)
			  .append(File.separator);

	   // Formatted from the current time, so each calendar day gets its own directory and a
	   // transcript started on another day lands in a different one.
	   SimpleDateFormat dirNameFormat = new SimpleDateFormat("yyyyMMdd");
	   String strDateDirName = dirNameFormat.format(new Date());

	   sbPath.append(strDateDirName)
			 .append(File.separator);

	   // Get prefix of ContactID
	   String prefixName = getFileNamePart(strContactID);
	   sbPath.append(prefixName);

		return sbPath.toString();
	}
	/**
	 * Gives root/[multi-way]/yyyyMMdd-HHmmss{encoded topic}/[multi-way]log.html; the timestamp has
	 * one-second resolution, so two chats with the same topic in one second share a path.
	 */
	private String getNWayTranscriptFilePath(String strTopic) {
		StringBuilder sbPath = new StringBuilder();

	   sbPath.append(m_rootDir.getAbsolutePath())
			 .append(File.separator);

	   sbPath.append("[multi-way]")
			 .append(File.separator);

	   SimpleDateFormat dirNameFormat = new SimpleDateFormat("yyyyMMdd-HHmmss");
	   String strDateDirName = dirNameFormat.format(new Date());

	   sbPath.append(strDateDirName)
	         .append("{")
	         .append(EncoderDecoder.encodeNew(strTopic))
	         .append("}")
	         .append(File.separator);

	   sbPath.append("[multi-way]")
	         .append(LOG_FILE_SUFFIX);

		return sbPath.toString();
	}

	/**
	 * Keeps the contact id up to the first '@' or '/', whichever comes first, e.g. "abc/d@e" gives
	 * "abc" because '/' at 3 precedes '@' at 5, and "abc@e/d" also gives "abc". An id with neither
	 * character is kept whole. strContactID must not be null.
	 */
	private String getFileNamePart(String strContactID) {
		   // Get prefix of ContactID
		   String prefixName = strContactID;
		   int ampLocation = strContactID.indexOf('@');
		   int devLocation = strContactID.indexOf('/');
		   // If at sign exists, take up to it.
		   if(ampLocation >= 0) {
			   // If device location exists and is before at sign, get up til there
			   if(devLocation >= 0 && devLocation < ampLocation) {
				   prefixName = strContactID.substring(0,devLocation);
			   } else {  // otherwise just do before @
				   prefixName = strContactID.substring(0,ampLocation);
			   }
		   }
		   else if(devLocation >= 0){  // else if device location exists take up to it
				   prefixName = strContactID.substring(0,devLocation);
		   }

	   StringBuilder sb = new StringBuilder();

		   // Truncate prefix to 20 characters max
		   if(prefixName.length() > 20){
			   // The cap applies before the suffix, so the unencoded name is at most 20 + 8
			   // characters.
			   prefixName = prefixName.substring(0,20);
		   }

	   sb.append(prefixName)
	     .append(LOG_FILE_SUFFIX);

       // The whole name, suffix included, is passed through EncoderDecoder.encodeNew before use as
       // a file name.
       return EncoderDecoder.encodeNew(sb.toString());
	}


	/**
	 * Does nothing if the root directory does not exist; otherwise queues a background job to
	 * remove expired transcripts.
	 */
	public void deleteOldFiles(){

		//Make sure root dir exists before moving on
		StringBuilder buff = new StringBuilder();
		buff.append(m_rootDir.getAbsolutePath())
		    .append(File.separator);

		File rootDir = new File(buff.toString());
		if(rootDir.exists()) {

            int maxDays = ChatLoggingApiPlugin.getDefault().getPrefAsInt("days.storage.max");
            int autodeleteMaxDays = getAutoDeleteChatDaysPolicy();
            // Takes the smaller of the preference and the policy, e.g. 30 and 7 give 7.
            int numDays = autodeleteMaxDays < maxDays ? autodeleteMaxDays : maxDays;


            //Run this in the background, in a job.
            FileChatFolderManageJob fcfmJob = new FileChatFolderManageJob(3, m_rootDir.getPath());
            fcfmJob.setDaysOld(numDays);


			//Job start delay time in millis
            long delay = Platform.getPreferencesService().getLong("com.ibm.collaboration.realtime.chat.logging",
                    "fileChatFolderManageJobDelay", 3000, null);//3 sec

            if(logger.isLoggable(Level.FINE)) {
           	    logger.fine(NLS.bind("Scheduling FileChatFolderManageJob to delete expired chat history files with delay [{0}]", delay));
            }
            // The delay comes from the fileChatFolderManageJobDelay preference and defaults to
            // 3000 ms, so the deletion does not run during construction.
            fcfmJob.schedule(delay);

		}

	}

}
