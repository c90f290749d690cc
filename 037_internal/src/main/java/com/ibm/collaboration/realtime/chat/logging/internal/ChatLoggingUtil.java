/*
 * Static helpers for saving chat transcripts and for choosing a chat logging service. Two static
 * maps keyed by an id hold a preset file name and a file path, and saveFileTranscript reads the
 * name map when it seeds the save dialog. The mail checks ask ServiceHub for the mail-backed
 * logging services, and isLocalFile combines them with the preferred-service preference. The
 * launch methods return early on an empty transcript, then send FileChatTranscript objects to the
 * file save dialog and any other transcript to its own saveToFile; each method applies the save
 * policy differently. getChatLoggingService maps a preference id to a service and falls back to
 * any registered service of the logging type.
 */
package com.ibm.collaboration.realtime.chat.logging.internal;

import com.ibm.collaboration.realtime.chat.logging.ChatLoggingApiPlugin;
import com.ibm.collaboration.realtime.chat.logging.ChatLoggingPreferences;
import com.ibm.collaboration.realtime.chat.logging.ChatLoggingServiceMgr;
import com.ibm.collaboration.realtime.chat.logging.IChatLoggingService;
import com.ibm.collaboration.realtime.chat.logging.IChatTranscript;
import com.ibm.collaboration.realtime.chat.logging.internal.file.FileChatTranscript;
import com.ibm.collaboration.realtime.chat.logging.strings.Messages;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.util.EncoderDecoder;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.text.SimpleDateFormat;

import java.io.File;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.eclipse.core.runtime.IExtensionPoint;
import org.eclipse.core.runtime.IExtensionRegistry;
import org.eclipse.core.runtime.Platform;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.swt.widgets.Shell;

public class ChatLoggingUtil {
	

	public static final String NOTES_CHATHISTORY_PLUGIN_ID = "com.ibm.workplace.notes.im";
	public static final String NOTES_CHATHISTORY_EXT_POINT = "NotesChatLoggingService";
	
	/**
	 * Shared formatter that produces the suffix appended to a suggested name, in the form
	 * "-yyyyMMdd-HHmm" with a 24-hour clock.
	 */
	private static final DateFormat shortDateFormat = new SimpleDateFormat("-yyyyMMdd-HHmm"); 
	/**
	 * Preset save-dialog names keyed by id; when one exists for the id passed to
	 * saveFileTranscript, it replaces the derived name outright, timestamp suffix included.
	 */
	private static final Map<String, String> filenames = new HashMap<String, String>();
	
	/**
	 * File paths keyed by id; here they are only stored, removed and read back through
	 * getFilepath.
	 */
	private static final Map<String, String> filepaths = new HashMap<String, String>();

	
	
	/**
	 * A second call with the same id overwrites the earlier name.
	 */
	public static void addFilename(String id, String filename){
		filenames.put(id, filename);
	}
	
	public static void removeFilename(String id){
		filenames.remove(id);
	}
	
	
	public static String getFilepath(String id){
		return filepaths.get(id);
	}
	
	public static void addFilepath(String id, String filepath){
		filepaths.put(id, filepath);
	}
	


	public static void removeFilepath(String id){
		filepaths.remove(id);
	}
	
	/**
	 * Not cached, so every call queries ServiceHub again. When the service lookup throws, the
	 * answer falls back to whether the Notes chat history extension point is present in the
	 * Eclipse extension registry.
	 */
	public static boolean isNotesMail(){
		boolean isNotesMail = false;
		 
		 try {
			 IChatLoggingService service = (IChatLoggingService) ServiceHub.getService("com.ibm.workplace.notes.im.transcript.NotesLoggingService");
			 isNotesMail = ( service != null) ? true : false;
		 } catch (ServiceException e) {
			 IExtensionRegistry xRegistry = Platform.getExtensionRegistry();
			 IExtensionPoint extPoint = xRegistry.getExtensionPoint(NOTES_CHATHISTORY_PLUGIN_ID, NOTES_CHATHISTORY_EXT_POINT);		 
			 isNotesMail = extPoint != null;
		 }
		 
		 return isNotesMail;
	}
	
	/**
	 * Null means the Outlook lookup has not run yet; once set, the result is kept for the life of
	 * the class.
	 */
	private static Boolean m_isOutlookMail = null;
	
	public static boolean isOutlookMail(){
		if (m_isOutlookMail == null){
			try {
				IChatLoggingService service = (IChatLoggingService) ServiceHub.getService("com.ibm.collaboration.realtime.exchange.chat.logging.ExchangeLoggingService");
				m_isOutlookMail =  (service != null) ? true : false;
			} catch (ServiceException e) {
				// A failed lookup counts as no Outlook service and is cached as false, so it is
				// not retried.
				m_isOutlookMail = false;
			}
		}
		
		return m_isOutlookMail;
	}
	
	
	public static boolean isMailServiceAvailable(){
		boolean isAvailable = false;
		
		// Notes is checked first, so the Outlook lookup only runs when Notes is absent.
		if (isNotesMail() || isOutlookMail()){
			isAvailable = true;
		}
		
		return isAvailable;
	}
	
	
	/**
	 * True when the preference is the file service, or when it names a mail service that is not
	 * available, so callers fall back to local files; any other preference value gives false. A
	 * null preference would make equalsIgnoreCase throw NullPointerException.
	 */
	public static boolean isLocalFile(){
		String preferredService = ChatLoggingPreferences.getPreferredService();
		if (preferredService.equalsIgnoreCase("service.file") || (preferredService.equalsIgnoreCase("service.notes") && !isNotesMail()) || 
				(preferredService.equalsIgnoreCase("service.outlook") && !isOutlookMail())){
			return true;
		}
		return false;
	}
	
	/**
	 * Does nothing when the transcript or its contents are null. When the global policy refuses
	 * saving, only the service's refusal message is shown. Otherwise a file transcript opens the
	 * save dialog with a name stamped with the transcript's own date; any other transcript is
	 * saved directly once the service's per-community policy allows it. A failed save shows an
	 * information dialog, and a successful one shows a confirmation with a "do not show" toggle.
	 */
	public static void launchSaveTranscriptDialog(Shell shell, Person person, IChatTranscript chatTranscript, String prefServiceId){
		if (chatTranscript == null || chatTranscript.getContents() == null){
			return;
		}
		
		IChatLoggingService service = getService();
		boolean isAllowed = ChatLoggingPolicy.checkAllowSavePolicy();
		
		if (isAllowed){
			if (chatTranscript instanceof FileChatTranscript){
				saveFileTranscript(shell, person, chatTranscript, prefServiceId, false);
			} else {
				boolean saved = false;
				// An empty community id is used when there is no person.
				String communityId = "";
				if (person != null) {
					communityId = person.getCommunityId();
				}
				if (service != null){
					boolean checkAllowSave = true;
					if (service.checkAllowSavePolicy(communityId)){
						saved = chatTranscript.saveToFile(null, -1);
						if (!saved){
							MessageDialog.openInformation (
			        					shell,
			        					Messages.dialog_title_save_transcript,
			        					Messages.dialog_mail_savefail
			        		    );				
						}
					} else {
						// A refused per-community policy skips both the failure message and the
						// confirmation dialog.
						checkAllowSave = false;
					}
					if (saved && checkAllowSave && ChatLoggingPreferences.getManagedPreferenceStore().getBoolean("prompt.save")) {					
				        MessageDialogWithToggle dlg = MessageDialogWithToggle.openInformation(shell, Messages.dialog_title_save_transcript, Messages.dialog_mail_save, Messages.dialog_do_not_show_msg, false, null, null);
						if(dlg.getToggleState()){
							// Storing false in "prompt.save" suppresses the confirmation on later
							// saves, and the plugin preferences are persisted right away.
							ChatLoggingPreferences.getManagedPreferenceStore().setValue("prompt.save", "false");
							ChatLoggingApiPlugin.getDefault().savePluginPreferences();
						}
					}
				}
			}
		} else {
			if (service != null){
				service.displayPolicyDoesNotAllowSaveMsg(shell);
			}
		}
	}
	
	
	/**
	 * Same flow as launchSaveTranscriptDialog except that the global ChatLoggingPolicy check is
	 * skipped and a failed save shows no message.
	 */
	public static void launchSaveTranscriptDialogUnverfiyPolicy(Shell shell, Person person, IChatTranscript chatTranscript, String prefServiceId){
		if (chatTranscript == null || chatTranscript.getContents() == null){
			return;
		}
		
		IChatLoggingService service = getService();
		
		if (chatTranscript instanceof FileChatTranscript){
			saveFileTranscript(shell, person, chatTranscript, prefServiceId, false);
		} else {
			boolean saved = false;
			String communityId = "";
			if (person != null) {
				communityId = person.getCommunityId();
			}
			if (service != null){				
				if (service.checkAllowSavePolicy(communityId)){
					saved = chatTranscript.saveToFile(null, -1);
				} else {
					saved = false;
				}
				if (saved && ChatLoggingPreferences.getManagedPreferenceStore().getBoolean("prompt.save")) {					
			        MessageDialogWithToggle dlg = MessageDialogWithToggle.openInformation(shell, Messages.dialog_title_save_transcript, Messages.dialog_mail_save, Messages.dialog_do_not_show_msg, false, null, null);
					if(dlg.getToggleState()){
						ChatLoggingPreferences.getManagedPreferenceStore().setValue("prompt.save", "false");
						ChatLoggingApiPlugin.getDefault().savePluginPreferences();
					}
				}
			}
		}
		
	}
	
	
	/**
	 * Asks a yes/no question before saving. A file transcript gets a name stamped with the current
	 * time instead of the transcript's date. For other transcripts the result of saveToFile is
	 * ignored and no confirmation is shown.
	 */
	public static void launchPromptSaveTranscriptDialog(Shell shell, Person person, IChatTranscript chatTranscript, String prefServiceId){
		if (chatTranscript == null || chatTranscript.getContents() == null){
			return;
		}
		
		IChatLoggingService service = getService();		
		boolean isAllowed = ChatLoggingPolicy.checkAllowSavePolicy();
		
		if (isAllowed){
			if (chatTranscript instanceof FileChatTranscript){
				if (MessageDialog.openQuestion(shell, Messages.dialog_title_promptsave_transcript, Messages.dialog_promptsave_transcript)) {
					saveFileTranscript(shell, person, chatTranscript, prefServiceId, true);
				}
			} else {
				if (MessageDialog.openQuestion(shell, Messages.dialog_title_promptsave_transcript, Messages.dialog_promptsave_transcript)) {
					String communityId = "";
					if (person != null) {
						communityId = person.getCommunityId();
					}
					if (service != null){
						if (service.checkAllowSavePolicy(communityId))
							chatTranscript.saveToFile(null, -1);
					}
				}
			}
		} else {
			if (service != null){
				service.displayPolicyDoesNotAllowSaveMsg(shell);
			}
		}
	}
	
	
	/**
	 * Shows the same save question as launchPromptSaveTranscriptDialog but saves nothing, only
	 * returning the user's answer.
	 */
	public static boolean launchPromptOnly(Shell shell){
		boolean answer = MessageDialog.openQuestion(shell, Messages.dialog_title_promptsave_transcript, Messages.dialog_promptsave_transcript);
		
		return answer;
		
	}
	
	
	/**
	 * Name precedence: a preset name for id wins outright; otherwise the topic is encoded with
	 * encodeNew, or else the person's display name with encodeUnd, or else the name stays empty,
	 * and a timestamp suffix is appended. For example, with a topic, no preset and isPromptDialog
	 * false, the name is the encoded topic followed by "-yyyyMMdd-HHmm" formatted from the
	 * transcript date. A null id skips the preset lookup.
	 */
	private static void saveFileTranscript(Shell shell, Person person, IChatTranscript chatTranscript,
												   String id, boolean isPromptDialog){
		
		String filename = "";
		
		
		if (chatTranscript.getChatTopic() != null){
			filename = EncoderDecoder.encodeNew(chatTranscript.getChatTopic());
		} else if (person != null){
			filename = EncoderDecoder.encodeUnd(person.getDisplayName());
		}
		
		
		if (id != null && filenames.get(id) != null)
			filename = filenames.get(id);
		else if (isPromptDialog)
			filename += shortDateFormat.format(new Date());
		else
			filename += shortDateFormat.format(chatTranscript.getDate());
		
		
		
		
		SaveTranscriptDialog std = new SaveTranscriptDialog(shell, filename, id);
		String filenamepath = std.openDialog();
		
		
		// A null path from the dialog means nothing is saved.
		if (filenamepath != null) {		
			int saveAsType = std.getSaveAsType();
			// FileChatTranscript is saved through its three-argument overload with an extra true
			// flag.
			if (chatTranscript instanceof FileChatTranscript)
				((FileChatTranscript)chatTranscript).saveToFile(new File(filenamepath), saveAsType, true);
			else
				chatTranscript.saveToFile(new File(filenamepath), saveAsType);
		}
	}

	
	public static IChatLoggingService getChatLoggingService(){ 
		// The id comes from the plugin preference "logging.service"; a null value would make the
		// id comparisons below throw NullPointerException.
		return getChatLoggingService(ChatLoggingApiPlugin.getDefault().getPref("logging.service"));
	}
	
	
	public static IChatLoggingService getChatLoggingService(String id){
		return getChatLoggingService(id, false);
	}
	
	
	/**
	 * First tries a direct implementation lookup for the id; with checkFileLogger true,
	 * "service.notes" resolves to the file service instead of Notes. Unknown ids and lookup
	 * failures leave service null, which triggers the fallback over the registered services of the
	 * logging type.
	 */
	public static IChatLoggingService getChatLoggingService(String id, boolean checkFileLogger){
		
			
		IChatLoggingService service = null;
			
		try {
			if (id.equalsIgnoreCase("service.file"))
				service  = (IChatLoggingService)ServiceHub.getServiceImpl("com.ibm.collaboration.realtime.chat.logging.internal.file.FileLoggingService");
			else if (id.equalsIgnoreCase("service.notes")){
				if (checkFileLogger){
					service  = (IChatLoggingService)ServiceHub.getServiceImpl("com.ibm.collaboration.realtime.chat.logging.internal.file.FileLoggingService"); 					
				} else
					service  = (IChatLoggingService)ServiceHub.getServiceImpl("com.ibm.workplace.notes.im.transcript.NotesLoggingService");
			} else if (id.equalsIgnoreCase("service.outlook")){
				service  = (IChatLoggingService)ServiceHub.getServiceImpl("com.ibm.collaboration.realtime.exchange.chat.logging.ExchangeLoggingService");
			}
 		} catch (ServiceException e) {  
		 // ignore - will attempt to use any IChatLoggingService available
	    }
				
		
		if (service == null) {
			
			Object[] objects = ServiceHub.getServicesByType(IChatLoggingService.SVC_TYPE);   
			if (objects != null) {		
				// With exactly one registered service, it is returned even if its class does not
				// match the id. An empty array takes this branch, the loop finds nothing, and the
				// result comes from the file service lookup below.
				if (objects.length != 1) {
					// pick the registered service whose implementation matches the requested id
					for (int i=0; i<objects.length; i++) {
						IChatLoggingService candidate = (IChatLoggingService)objects[i];
						String name = candidate.getClass().getName();
						
						// Matching is by implementation class name compared case-insensitively,
						// and the first match in registration order wins.
						if (id.equalsIgnoreCase("service.file") && (name.equalsIgnoreCase("com.ibm.collaboration.realtime.chat.logging.internal.file.FileLoggingService"))) {
							service = candidate;
							break;
						} else if (id.equalsIgnoreCase("service.notes") && (name.equalsIgnoreCase("com.ibm.workplace.notes.im.transcript.NotesLoggingService"))) {
							service = candidate;
							break;
						} else if (id.equalsIgnoreCase("service.outlook") && (name.equalsIgnoreCase("com.ibm.collaboration.realtime.exchange.chat.logging.ExchangeLoggingService"))) {
							service = candidate;
							break;
						} 
						
						
						
					}
					if (service == null) {   // was not able to find some service.  Fall back onto one that is around
						try {	 // if FileLoggingService was created, see if it can be retrieved as an impl
							service  = (IChatLoggingService)ServiceHub.getServiceImpl("com.ibm.collaboration.realtime.chat.logging.internal.file.FileLoggingService");
						} catch (ServiceException e) {
							// ignore - attempt use whatever
						}						
					}
				} else {
					service = (IChatLoggingService) objects[0];  
				}				
			}
		}				
			
		return service;
	}
	
	
	/**
	 * Returns whatever service the ChatLoggingServiceMgr reports, or null when the manager lookup
	 * throws; the launch methods use this rather than the id-based lookup.
	 */
	public static IChatLoggingService getService(){
		IChatLoggingService service = null;
		
		try {
			service = ((ChatLoggingServiceMgr)ServiceHub.getService(ChatLoggingServiceMgr.SERVICE_TYPE)).getService();
		} catch (ServiceException e){};
		
		return service;
	}
	
	
}
