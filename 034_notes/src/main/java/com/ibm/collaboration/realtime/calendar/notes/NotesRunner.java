/*
 * Fetches calendar entries and saves calendar attachments, either by launching a helper command
 * through LotusNotesPlugin or, when running inside Notes, through GetCalendarEmbedded. In
 * standalone mode each call builds a command line that starts with a command keyword and a
 * scrambled password after a tilde. The helper's exit code 2 is turned into a password
 * CalendarException. getCalendarEntrys reads the path of an XML file from the helper's output,
 * parses it into CalendarEntry objects with parseXML, and deletes the file. The Activator
 * singleton holds the shared cache of base day, last-modification date and last events, so an
 * unchanged calendar returns the cached events.
 */
package com.ibm.collaboration.realtime.calendar.notes;

import com.ibm.collaboration.realtime.calendar.common.CalendarEntry;
import com.ibm.collaboration.realtime.calendar.common.exception.CalendarException;
import com.ibm.collaboration.realtime.notes.LotusNotesPlugin;
import com.ibm.collaboration.realtime.notes.strings.LogMessages;
import com.ibm.collaboration.realtime.util.PlatformUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

/**
 * Has no instance fields; all state that outlives a call lives in the Activator, so any instance
 * behaves the same.
 */
public class NotesRunner {
	
	private final static String SPACE = " ";
	private final static String QUOTE = "\"";
	private final static String COMMAND_GET_CALENDAR = "getCalendar";
	public final static String COMMAND_GET_CALENDAR_FILE = "getCalendarFile";
	public final static String COMMAND_GET_ALL_CALENDAR_FILES = "getAllCalendarFiles";
	/**
	 * Printed by the helper in place of a file path when it wrote no entry file.
	 */
	private final static String NORETURNFILE = "<nofile>";
	
	private static final Logger logger = Logger.getLogger(NotesRunner.class.getPackage().getName());
	/**
	 * Any output line containing this suffix is taken as the path of the entry file.
	 */
	private final static CharSequence XMLFILE = ".xml";
	
	/**
	 * Runs a save command to completion and maps its exit code: any exception becomes a
	 * CalendarException, exit code 2 becomes a bad-password error, and other codes return
	 * normally.
	 */
	private void saveFile(String command ) throws CalendarException{
		// Sentinel kept when launching or waiting fails, so the wrapped CalendarException then
		// carries -999.
		int exitCode = -999;
		try {
			Process p = LotusNotesPlugin.getDefault().getProcess(command);
			// Waiting first matters because Process.exitValue throws while the process is still
			// running.
			p.waitFor();
			exitCode = p.exitValue();
			p.getInputStream().close();
			p.getErrorStream().close();
			p.getOutputStream().close();
			if (logger.isLoggable(Level.FINE)) {
				// the scrambled password is masked in the log
				logger.fine("Notes Calendar exit code in saveFile(" + command.replaceFirst("~\\S*", "~****") + ") : " + exitCode);
			}
		}catch(Exception e) {
			logger.log(Level.SEVERE,"Notes Calendar Exception",e);
			throw new CalendarException("Notes Calendar Exception", exitCode);
		}	
		
	    // Checked after the try so this exception is not caught and rewrapped by the catch above.
	    if(exitCode == 2){
	      throw new CalendarException("bad password",2);
	    }	
	} 
	
	/**
	 * Removes one trailing separator, e.g. "C:\tmp\" becomes "C:\tmp" on Windows; a path without
	 * one is returned unchanged.
	 */
	private String getValidSavedPath(String savedPath){	
		// strip a trailing file separator
		if (savedPath.endsWith(File.separator)){
			savedPath = savedPath.substring(0,savedPath.lastIndexOf(File.separator));
		}
		return savedPath;
	}
	
	public void saveAttachedFiles(String password, String userId, String filePath,
			String savePath) throws CalendarException{  
		
		savePath = getValidSavedPath(savePath);
		// Produces e.g. getAllCalendarFiles ~<scrambled> "user1" "<filePath>" "<savePath>"; each
		// value is quoted so embedded spaces stay in one argument.
		String commandToSaveAllFiles = COMMAND_GET_ALL_CALENDAR_FILES + " ~" + encrypt(password) + SPACE + QUOTE + userId + QUOTE + SPACE + QUOTE + filePath + QUOTE + SPACE + QUOTE + savePath + QUOTE;	

		saveFile(commandToSaveAllFiles);
	}
	
	public void saveAttachedFile(String password, String userId, String filePath,
			String uniqueFileId, String savePath) throws CalendarException{  
		
		savePath = getValidSavedPath(savePath);
		// Same layout as the all-files command, with the unique file id inserted before the save
		// directory.
		String command = COMMAND_GET_CALENDAR_FILE + " ~" + encrypt(password) + SPACE + QUOTE + userId + QUOTE + SPACE + QUOTE + filePath + QUOTE + SPACE + QUOTE + uniqueFileId + QUOTE + SPACE + QUOTE + savePath + QUOTE;	

		saveFile(command);
	}	
	
	/**
	 * Returns a CalendarEntry array or null; null comes back when no file was produced, the file
	 * is missing, the process could not be run or the embedded reader failed. Throws only for a
	 * missing password (code 1) or an exit code of 2.
	 */
	public Object getCalendarEntrys(String password, String userId, Integer daysAway) throws CalendarException {
		
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, LogMessages.start_method, new String[]{"getCalendarEntrys"});
			logger.log(Level.FINE, "User Id is : " + userId);
		}
		
		int type = -999;
		CalendarEntry[] resultSet = null;
		
		// The cached last-modification date is reused only when the stored base day equals today's
		// day of year.
		int currDay = Calendar.getInstance().get(Calendar.DAY_OF_YEAR);
		Date lastMod = null;
		
		Activator activator = Activator.getDefault();
		
		if (activator.getBaseDay() == currDay){
			// same day access. return entrys based on the last modification date
			lastMod = activator.getLastMod();
		} else {
			// On a new day lastMod stays null, so an empty last-mod argument is sent and a full
			// list is requested.
			activator.setBaseDay(currDay);  // it is a new day
		}
		
		if(!PlatformUtil.isNotes()){  // stand alone
			
			if(logger.isLoggable(Level.FINE)){
				logger.log(Level.FINE, LogMessages.notes_calendar_standalone);
			}
			
			if(password == null || password.equals("") ) {
				if(logger.isLoggable(Level.FINE)){
					logger.log(Level.FINE, LogMessages.notes_calendar_missingpswrd);
				}
				throw new CalendarException("Password not specified",1);
			}
			
			// The hour pattern kk runs 1 to 24, so midnight prints as 24; this text must match the
			// helper's lastMod attribute exactly for the equality check below.
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddkkmmss");
			String strLastMod = "";	
			if (lastMod != null){
				strLastMod = sdf.format(lastMod);
			}
				
			// With password "abc", user "user1" and daysAway 7 this gives getCalendar ~36062216
			// "user1" 7 followed by a space and the last-mod text, which is empty on a first call.
			String command = COMMAND_GET_CALENDAR + " ~" + encrypt(password) + SPACE + QUOTE + userId
					+ QUOTE + SPACE + daysAway + SPACE + strLastMod;
			
			if(logger.isLoggable(Level.FINE)){
				// the scrambled password is masked in the log
				logger.log(Level.FINE, LogMessages.notes_calendar_cmd, new String[]{command.replaceFirst("~\\S*", "~****")});
			}
			
			try {
		 		
				Process p = LotusNotesPlugin.getDefault().getProcess(command);
				
				// Standard output is read to the end before waitFor, so the helper never stalls on
				// a full output pipe.
				BufferedReader input = new BufferedReader(new InputStreamReader(p.getInputStream(),"UTF8"));							

				StringBuilder fileText = new StringBuilder();
				StringBuilder otherText = new StringBuilder();
				String line;
				
			    try {
			    while ((line = input.readLine()) != null)
			    {
			    	// the process prints out the name of the calendar entry file
			    	if(line.contains(NORETURNFILE) || line.contains(XMLFILE) ){  
			    		// Matching lines are joined with no separator, so the path is usable only
			    		// when exactly one such line is printed.
			    		fileText.append(line);
			    	}else{
			    		otherText.append(line);
			    		otherText.append("\n");
			    	}
			    }
			    } finally {
			    	input.close();
			    	p.getErrorStream().close();
			    	p.getOutputStream().close();
			    }

			    p.waitFor();
			    type = p.exitValue();
			    
				if(otherText.length()>0 && logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, "getCalendar : " + otherText);
				}
			    
				if (logger.isLoggable(Level.INFO)){
					logger.log(Level.INFO, "getCalendar : " + fileText);
				}
				
				if (logger.isLoggable(Level.FINE)){
					logger.log(Level.FINE, LogMessages.notes_calendar_exit_code + type);
				}				
				
			    // Exit code 0: parse the entry file. Code 2 falls through to the exception after
			    // this try.
			    if(type == 0) {
			    	
					//if no calendar entry file was produced, do nothing.
					if (fileText.indexOf("<nofile>")==0){
						return resultSet;
					}
					
			    	//construct the calendar records in xml document format
			        File entryFile = new File(fileText.toString());
			        
					if(!entryFile.exists()) {
						return resultSet;
					}
					
					// External general and parameter entities and external DTD loading are
					// switched off, so parsing reads only the file's own content.
					DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
					dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
					dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
					dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
					DocumentBuilder db = dbf.newDocumentBuilder();
					Document doc=null;
					
			    	try{
				    	doc = db.parse(entryFile);
				    	// The file is deleted right after a successful parse; the finally block
				    	// deletes it as well when parsing fails.
				    	entryFile.delete();
			    	
						NodeList ndList = doc.getElementsByTagName("calendarentrys");
						
						for (int i = 0; i < ndList.getLength(); i++){
						    Node entrysNode = ndList.item(i);	

						    String strDate = entrysNode.getAttributes().getNamedItem("lastMod").getNodeValue();
						    
						    // A lastMod equal to the value sent means nothing changed, so the
						    // cached events are returned. When no date was sent, strLastMod is "",
						    // so an empty attribute also reuses the cache.
						    if (strDate.equals(strLastMod)){
						    	// no data sync
						    	resultSet = activator.getEvents();
						    	continue;
						    }
				
						    Date newModDate = null;
							// A date that cannot be parsed leaves newModDate null; that null is
							// cached, so the next same-day call sends an empty last-mod and gets a
							// full list again.
							if (strDate != null){
								try {
									newModDate = sdf.parse(strDate);
								} catch (Exception e) {
									// unparsable date leaves newModDate null
								}
							}
							
							// do data sync
						    NodeList childNodes = entrysNode.getChildNodes();
						    // Capacity counts every child, including whitespace text nodes, which
						    // parseXML maps to null and the loop skips.
						    ArrayList<CalendarEntry> calendarEntrys = new ArrayList<CalendarEntry>(childNodes.getLength());
			
						    for (int j = 0; j < childNodes.getLength(); j++) {	   // for each calendar record
						        Node calendarEntryNode = childNodes.item(j);

						        CalendarEntry calendarEntry = parseXML(calendarEntryNode);
						        
						        if(calendarEntry != null){
						        	calendarEntrys.add(calendarEntry);
						        }
						    }
						    
						    // Each calendarentrys element replaces both resultSet and the cache,
						    // so with several elements the last one wins.
						    resultSet = calendarEntrys.toArray(new CalendarEntry[calendarEntrys.size()]);
						    activator.set(newModDate, resultSet); 
				    	}
			    	}catch(Exception e){
			    		// A missing attribute or a bad number ends parsing here. resultSet keeps
			    		// whatever an earlier element set, or null, and the cache is not updated
			    		// for the failing element.
			    		logger.log(Level.INFO, e.getMessage(), e);
			    	}finally{
			    		entryFile.delete();
			    	}
					    
			    }else if(type != 2 ) {  /* not a bad password */
			    	// Failure codes other than 2 are only logged; the method then returns null.
			    	if(logger.isLoggable(Level.INFO)){
			    		logger.log(Level.INFO, "getCalendar : " + fileText);
			    	}
			    }
			    
			} catch (Exception e) {			
				// Launch or read failures leave type at -999 or at the last value read, so no
				// password error is raised and null is usually returned.
				logger.log(Level.SEVERE, LogMessages.notes_calendar_exception, e);
			}				
	
		    if(type == 2) {
		          throw new CalendarException("Invalid password", type);
		    }	
	 
		}else{  /* embedded in Notes */
			
			try {
				if(logger.isLoggable(Level.FINE)){
					logger.log(Level.FINE, LogMessages.notes_calendar_embedded);
				}
				
				// In embedded mode syncCalendar returns null when nothing changed since lastMod;
				// otherwise the reader's own last-modification date is cached together with the
				// new entries.
				GetCalendarEmbedded lnc = new GetCalendarEmbedded(userId, daysAway);
				
				resultSet = lnc.syncCalendar(lastMod);
				
				if (resultSet == null){
					// no data sync
					resultSet = activator.getEvents();
				} else {
					activator.set(lnc.getLastMod(), resultSet);
				}

			} catch(Exception e) {				
				logger.log(Level.SEVERE, LogMessages.notes_calendar_exception, e);	
			}
		}   // end of STANDALONE
			
		if(logger.isLoggable(Level.FINE)){
			logger.log(Level.FINE, LogMessages.end_method, new String[]{"getCalendarEntrys"});
		}
		
		return resultSet;
	}  

	
	/**
	 * Returns null for any node not named calendarentry, such as whitespace text between entries.
	 * Otherwise copies the fixed attribute set, then the invitees and attachments children, into a
	 * new CalendarEntry.
	 */
	private CalendarEntry parseXML(Node calendarEntryNode) {
			
		CalendarEntry calendarEntry = null;
		
		if (calendarEntryNode.getNodeName().equals("calendarentry")){
			calendarEntry = new CalendarEntry();
			
			NamedNodeMap atrributes = calendarEntryNode.getAttributes();
		    
		    // setType is called again below with the type attribute, and that later value replaces
		    // this one.
		    String calendarType = atrributes.getNamedItem("calendartype").getNodeValue();
		    if (calendarType != null){
		    	calendarEntry.setType(calendarType);	
		    }

		    String confidential = atrributes.getNamedItem("confidential").getNodeValue();
		    if (confidential != null){
		    	// Only the exact text "true" sets a flag; any other value, including "TRUE",
		    	// stores false.
		    	calendarEntry.setConfidential(confidential.equals("true"));
		    }	    

		    String markavailable = atrributes.getNamedItem("markavailable").getNodeValue();
		    if (markavailable != null){
		    	calendarEntry.setMarkavailable(markavailable.equals("true"));
		    }

		    String isdraft = atrributes.getNamedItem("isdraft").getNodeValue();
		    if (isdraft != null){
		    	calendarEntry.setDraft(isdraft.equals("true"));
		    }
		    
		    String isaccepted = atrributes.getNamedItem("isaccepted").getNodeValue();
		    if (isaccepted != null){	    	
		    	calendarEntry.setAccept(isaccepted.equals("true"));
		    }
		    
		    String canalarm = atrributes.getNamedItem("canalarm").getNodeValue();
		    if (canalarm != null){		    	
		    	calendarEntry.enableAlarm(canalarm.equals("true"));	
		    }

		    String subject = atrributes.getNamedItem("subject").getNodeValue();	 
		    if (subject != null){
		    	calendarEntry.setSubject(subject);
		    }
		    
		    String chair = atrributes.getNamedItem("chair").getNodeValue();	
		    if (chair != null){		    			    	
		    	calendarEntry.setChair(chair);
		    }
		    
		    String location = atrributes.getNamedItem("location").getNodeValue();
		    if (location != null){
		    	calendarEntry.setLocation(location);
		    }	    

		    String bodyinfo = atrributes.getNamedItem("bodyinfo").getNodeValue();
		    if (bodyinfo != null){
		    	calendarEntry.setBodyInfo(bodyinfo);
		    }
		    
		    String participant = atrributes.getNamedItem("participant").getNodeValue();
		    if (participant != null){
		    	calendarEntry.setParticipant(participant);
		    }

		    String starttime = atrributes.getNamedItem("starttime").getNodeValue();
		    if (starttime != null){
		    	// Long.parseLong throws NumberFormatException on non-numeric text, which aborts
		    	// the whole file in getCalendarEntrys.
		    	calendarEntry.setStartTime(Long.parseLong(starttime));
		    }
		    
		    String endtime = atrributes.getNamedItem("endtime").getNodeValue();
		    if (endtime != null){
		    	calendarEntry.setEndTime(Long.parseLong(endtime));	
		    }	    

		    String guid = atrributes.getNamedItem("guid").getNodeValue();
		    if (guid != null){
		    	calendarEntry.setGuid(guid);
		    }
		    
		    String status = atrributes.getNamedItem("status").getNodeValue();
		    if (status != null){
		    	calendarEntry.setStatus(status);
		    }

		    String type = atrributes.getNamedItem("type").getNodeValue();
		    if (type != null){
		    	calendarEntry.setType(type);
		    }
				    
		    String conferencephonenumber = atrributes.getNamedItem("conferencephonenumber").getNodeValue();
		    if (conferencephonenumber != null){
		    	calendarEntry.setConferencePhonenumber(conferencephonenumber);
		    }
		    
		    String conferencepasscode = atrributes.getNamedItem("conferencepasscode").getNodeValue();
		    if (conferencepasscode != null){		    	
		    	calendarEntry.setConferencePasscode(conferencepasscode);
		    }
		    
		    String conferenceurl = atrributes.getNamedItem("meetingURL").getNodeValue();
		    if (conferenceurl != null){
		    	calendarEntry.setMeetingURL(conferenceurl);
		    }	    

		    String docunid = atrributes.getNamedItem("documentid").getNodeValue();
		    if (docunid != null){
		    	calendarEntry.setDocumentId(docunid);
		    }

		    String repeats = atrributes.getNamedItem("canRepeat").getNodeValue();
		    if (repeats != null){
		    	calendarEntry.setRepeats(repeats.equals("true"));
		    }
		    
		    String noticetype = atrributes.getNamedItem("noticetype").getNodeValue();
		    if (noticetype != null){
		    	calendarEntry.setNoticetype(noticetype);
		    }

		    // Only children named invitees or attachments are used; all others are ignored.
		    for (int j = 0; j < calendarEntryNode.getChildNodes().getLength(); j++){	 // for each child node

			    Node node = calendarEntryNode.getChildNodes().item(j);
			    
			    if (node != null && node.getNodeName().equals("invitees")){
				    
				    List<String> rINames = new ArrayList<String>();
				    List<String> oINames = new ArrayList<String>();				    
				    List<String> frINames = new ArrayList<String>();
				    List<String> foINames = new ArrayList<String>();
				    String iName;
			    
				    NodeList invitees = node.getChildNodes();
				    
				    for(int i=0; i<invitees.getLength(); i++){
					    Node invitee = invitees.item(i);
					    // Text and other non-element nodes have no attributes, so they are
					    // skipped, as are elements with no id.
					    if (invitee.getAttributes() == null || invitee.getAttributes().getNamedItem("id") == null){
					    	continue;
					    }    
					    iName = invitee.getAttributes().getNamedItem("id").getNodeValue();
					    
					    if (invitee.getNodeName().equals("requiredInvitees")){
					    	rINames.add(iName);
					    }else if (invitee.getNodeName().equals("optionalInvitees")){
					    	oINames.add(iName);	    
					    }else if (invitee.getNodeName().equals("fullRequiredInvitees")){
					    	frINames.add(iName);
					    }else if (invitee.getNodeName().equals("fullOptionalInvitees")){
					    	foINames.add(iName);	    
					    }
				    }
			    
				    // Each setter runs only for a non-empty list, so an entry with no invitees of
				    // a kind keeps its default value. A second invitees element would replace
				    // lists set by the first.
				    if (!rINames.isEmpty()){
				    	calendarEntry.setRequiredInvitees(rINames.toArray(new String[rINames.size()]));
				    }
				    
				    if (!oINames.isEmpty()){
				    	calendarEntry.setOptionalInvitees(oINames.toArray(new String[oINames.size()]));
				    }
				    
				    if (!frINames.isEmpty()){
				    	calendarEntry.setFRequiredInvitees(frINames.toArray(new String[frINames.size()]));
				    }
				    
				    if (!foINames.isEmpty()){
				    	calendarEntry.setFOptionalInvitees(foINames.toArray(new String[foINames.size()]));
				    }		    

			    }else if(node != null && node.getNodeName().equals("attachments")){  // parse attached files
				    NodeList attachedFiles = node.getChildNodes();
				    
				    for(int k=0; k<attachedFiles.getLength(); k++){
					    Node attachedFile = attachedFiles.item(k);
					    // Children with no name attribute, including whitespace text, are skipped.
					    if (attachedFile.getAttributes() == null || attachedFile.getAttributes().getNamedItem("name") == null){
					    	continue;
					    }
					    String fileName = attachedFile.getAttributes().getNamedItem("name").getNodeValue();
					    String fileSize = attachedFile.getAttributes().getNamedItem("size").getNodeValue();
					    // Maps attachment name to its size text as it appears in the XML.
					    calendarEntry.getAttachedFileHashtable().put(fileName,fileSize);
				    }
			    }	    
		    	    
		    }	
	    }	    
		
		return calendarEntry;			
	}
	
	
	// Pads the password with spaces, converts it to hex and permutes each block of 8 hex digits.
	private String encrypt(String nativePwd){
		String encryptedPwd = "";
		// Digit order applied within each block of 8 hex digits: output position i takes the digit
		// at the block start plus sequence[i % 8].
		int[] sequence = {5,2,7,0,3,6,1,4};
		// Pads with 4 - length % 4 spaces, so 1 to 4 spaces: length 3 gets one space and length 4
		// gets four.
		String tempPwd = new String(nativePwd + "    ".substring(0,4-nativePwd.length()%4));

		String hexPwd = "";	
		for(int i=0; i<tempPwd.length(); i++){
			// toHexString adds no leading zeros; an ASCII character gives two digits, so four
			// characters fill one 8-digit block.
			hexPwd += Integer.toHexString(tempPwd.charAt(i));
		}
		
		for (int i=0; i<hexPwd.length(); i++){
			// Example: "abc" is padded to "abc ", which gives hex "61626320". Taking positions
			// 5,2,7,0,3,6,1,4 yields "36062216".
			encryptedPwd += hexPwd.charAt((i/8)*8 + sequence[i%8]); 
		}
		return encryptedPwd;
	}

}
