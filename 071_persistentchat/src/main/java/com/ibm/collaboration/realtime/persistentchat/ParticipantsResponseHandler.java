/*
 * Applies a room's attribute response to its chat item and window, then starts loading the
 * transcript. Title, owners, creators, manage access, start date, transcript display mode, hide
 * schedule, invite permission and files panel flag are read from the JSON and stored on the
 * PCItemChat. UI changes are queued asynchronously on the display thread. Afterwards a loading job
 * is scheduled and the chat text is requested using the hide schedule and the display mode just
 * read. If the body cannot be read or does not parse, nothing is done.
 */
package com.ibm.collaboration.realtime.persistentchat;

import com.ibm.collaboration.realtime.bcs.CommunityAdapter;
import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rtccore.connection.ResponseHandler;

import java.io.IOException;
import java.util.Date;

import org.apache.commons.httpclient.HttpMethod;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;

/**
 * Built per room-details request by a ParticipantsJob.
 */
class ParticipantsResponseHandler implements ResponseHandler {

	ParticipantsResponseHandler(ParticipantsJob parentJob, ImChatWindowHandler handler, String chatId) {
		this.parentJob = parentJob; 
		this.handler = handler; 
		this.chatId = chatId; 
	}
	
	public void processResponse(int statusCode, HttpMethod method) {
	
		String responseStr = null;
		// get the details for this rtc chat
		try {
			// A read failure leaves responseStr null, so the whole response is then ignored.
			responseStr = method.getResponseBodyAsString();
		} catch (IOException ignore) {
		}
		
		if (responseStr != null) {
			JSONObject attributes = PersistentChatUtil.parseJSONAttributes(responseStr); 
	        if (attributes != null) {
	        	PCItemChat pcItem = RtcRoomWindow.getPCItemChatFromHandler(handler);
	        	
	        	String spaceDisplayName = (String) attributes.get("displayName"); //$NON-NLS-1$
	        	// The title is reset, and a UI update is queued, only when the name actually
	        	// differs from the one stored.
	        	if (spaceDisplayName != null && pcItem != null && !spaceDisplayName.equals(pcItem.getTitle())) {
	        		pcItem.setTitle(spaceDisplayName); 
	        		Display.getDefault().asyncExec(new SetTitleRunnable(this, handler, spaceDisplayName)); 
				}
	        	RtcRoomAdapter adapter = RtcRoomWindow.getRtcRoom(handler.getConversationId()); 
	        	if (spaceDisplayName != null && adapter != null && !spaceDisplayName.equals(adapter.getDisplayName())) { 
				    adapter.setDisplayName(spaceDisplayName); 
				}
	        	
	        	// Each owner is stored by loginId together with its full JSON object. The owner
	        	// refresh is queued once after the loop, even for an empty array.
	        	JSONArray owners = (JSONArray) attributes.get("owner"); //$NON-NLS-1$
	        	if (owners != null) {
	        		for (int i = 0; i < owners.size(); i++) {
	        			JSONObject owner = (JSONObject) owners.get(i);
	        			if (owner != null && pcItem != null) {
	        				pcItem.addOwner((String) owner.get("loginId"), owner); //$NON-NLS-1$
	        			}
	        		}
	        		Display.getDefault().asyncExec(new OwnerUpdateRunnable(this, handler)); 
	        	}
	
	        	boolean hasManageAccess = false; 
	        	if (((Boolean)attributes.get("hasManageAccess")) != null) { //$NON-NLS-1$
	        		hasManageAccess = ((Boolean)attributes.get("hasManageAccess")).booleanValue(); //$NON-NLS-1$
	        		if (pcItem != null) {
	        			pcItem.setHasManagerAccess(hasManageAccess);
	        		}
	        	}

	        	// A user with manage access who is not yet listed gets an owner entry for
	        	// themselves. Its email is the directory MailAddress, or the login name when no
	        	// directory info exists.
	        	if (hasManageAccess == true && pcItem != null && pcItem.getOwnerMap() != null) {
					if (!pcItem.isOwner(CommunityAdapter.getAdvancedServerUserName())) { 
						JSONObject caOwner = new JSONObject();
						caOwner.put("loginId", CommunityAdapter.getAdvancedServerUserName()); //$NON-NLS-1$
						Person self = PeopleUtil.getLocalPerson(CommunityAdapter.getCommunity());
						caOwner.put("email", self.getDirectoryInfo() != null ? self.getDirectoryInfo().get("MailAddress") : CommunityAdapter.getAdvancedServerUserName()); //$NON-NLS-1$
						caOwner.put("displayName", self.getDisplayName()); //$NON-NLS-1$
						pcItem.addOwner(CommunityAdapter.getAdvancedServerUserName(), caOwner); 
					}
				}
				Object creator = attributes.get("creator"); //$NON-NLS-1$
				// Creators go into the same owner map through addOwner; a creator value that is
				// not an array is ignored.
				if (creator instanceof com.ibm.json.java.JSONArray) {
					JSONArray creators = (JSONArray) creator;
					if (creators != null) {
						for (int i = 0; i < creators.size(); i++) {
		        			JSONObject creator2 = (JSONObject) creators.get(i);
		        			if (creator2 != null && pcItem != null) {
		        				pcItem.addOwner((String) creator2.get("loginId"), creator2); //$NON-NLS-1$
		        			}
						}
        				Display.getDefault().asyncExec(new CreatorUpdateRunnable(this, handler)); 
					}
				}
	        	Long startDate = (Long) attributes.get("startDate"); //$NON-NLS-1$
	        	if (startDate != null) {
	        		Date date = new Date(); 
	        		date.setTime(startDate);
	            	if(pcItem != null) {
	            		pcItem.setDate(date); 
	            	}
	        	} 
	        	// The display mode and the hide schedule accept String, Long or Integer. Other
	        	// types, or a string that is not a number, leave them at 0; for example, "2" gives
	        	// 2.
	        	int displayMode = 0; 
	        	Object displayModeObj = attributes.get("autoHideMode"); //$NON-NLS-1$
	        	if (displayModeObj instanceof String) {
	        		try {
	        			displayMode = Integer.parseInt((String)displayModeObj); 
	        		} catch (NumberFormatException nfe) {
	        			// ignore
	        		}
	        	} else if (displayModeObj instanceof Long) {
	        		displayMode = ((Long)displayModeObj).intValue(); 
	        	} else if (displayModeObj instanceof Integer) {
	        		displayMode = ((Integer)displayModeObj).intValue(); 
	        	}
	        	if (pcItem != null) {
        			pcItem.setTranscriptDisplayMode (displayMode); 
	        	}
	        	Object autoHideSchedObj = attributes.get("autoHideSched"); //$NON-NLS-1$
	        	int autoHideSched = 0; 
	        	if (autoHideSchedObj instanceof String) {
	        		try {
	        			autoHideSched = Integer.parseInt((String)autoHideSchedObj); 
					} catch (NumberFormatException nfe) {
						// ignore
					}
	        	} else if (autoHideSchedObj instanceof Long) {
	        		autoHideSched = ((Long)autoHideSchedObj).intValue(); 
	        	} else if (autoHideSchedObj instanceof Integer) {
	        		autoHideSched = ((Integer)autoHideSchedObj).intValue(); 
	        	}
	        	if (pcItem != null) {
					pcItem.setNumLinesOrDays(autoHideSched); 
	        	}
				if(pcItem != null)
				{
					Object allowInviteObj = attributes.get("allowInvite"); //$NON-NLS-1$
					// Starts from the stored value. Only the string "true" counts as true, and the
					// UI refresh is queued only when the value changes.
					boolean allowInviteValue = pcItem.isAllowInvite();
					if(allowInviteObj instanceof Boolean)
					{
						allowInviteValue = ((Boolean)allowInviteObj).booleanValue();
					}
					else if(allowInviteObj instanceof String)
					{
						allowInviteValue = "true".equals((String)allowInviteObj); //$NON-NLS-1$
					}
					if(allowInviteValue != pcItem.isAllowInvite())
					{
						pcItem.setAllowInvite(allowInviteValue);
						Display.getDefault().asyncExec(new AllowInviteRunnable(this, handler)); 
					}
					Boolean isShowFilesPanel = (Boolean) attributes.get("isShowFilesPanel"); //$NON-NLS-1$
					if(isShowFilesPanel != null && pcItem != null)
					{
						pcItem.setMShowFilesPanel(isShowFilesPanel);
					}
				}
				
				UIJob job = new LoadingTranscriptJob(this, "loadingTranscript", handler); //$NON-NLS-1$
				job.setSystem(true); 
				job.schedule();
				// Runs even when no chat item was found. Display mode 1 is passed as a boolean,
				// and autoHideSched as the line or day count.
				RtcRoomWindow.runGetChatTextJob(chatId, autoHideSched, (displayMode == 1)); 
				
				MessageEvent newMe = new MessageEvent(ImChatPlugin.ChatAlertArea);
           		newMe.setProperty("conversationID", chatId);
           		newMe.setProperty("enable", Boolean.TRUE);
           		newMe.setProperty("closeable", Boolean.FALSE);
           		if (pcItem != null) {
           			// -1 passed here means no line count is known yet. The transcript response
           			// later posts the real figure.
           			newMe.setProperty("description",  RtcRoomWindow.getChatAlertAreaText(chatId, pcItem.getDate(), -1));
           			MessageProcessor.getInstance().postMessageEvent(newMe);
           		}
	        	
	        }
		}
	}
	final ParticipantsJob parentJob; 
	private final ImChatWindowHandler handler;
	private final String chatId;
}
