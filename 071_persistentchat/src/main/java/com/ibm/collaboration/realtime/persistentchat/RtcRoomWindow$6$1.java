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
import java.util.logging.Level;

import org.apache.commons.httpclient.HttpMethod;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;

/**
 * Handles the room-details response. It updates the title, owners, access and transcript display
 * settings, then starts the transcript load and posts the alert area.
 */
class RtcRoomWindow$6$1 implements ResponseHandler {
    final RtcRoomWindow$6 outer;
    private final ImChatWindowHandler handler;
    private final String chatId;

    RtcRoomWindow$6$1(RtcRoomWindow$6 outer, ImChatWindowHandler handler, String chatId) {
        this.outer = outer;
        this.handler = handler;
        this.chatId = chatId;
    }

    public void processResponse(int statusCode, HttpMethod method) {
        String jsonStr = null;
        // A failed body read leaves jsonStr null, and the whole response is then ignored.
        try {
            jsonStr = method.getResponseBodyAsString();
        }
        catch(IOException e) {
        }
        if (jsonStr != null) {
            JSONObject json = PersistentChatUtil.parseJSONAttributes(jsonStr);
            if (json != null) {
                PCItemChat pcItemChat = RtcRoomWindow.getPCItemChatFromHandler(handler);
                String displayName = (String)json.get("displayName"); //$NON-NLS-1$
                // The title, and the window title, change only when the name differs from the
                // stored one.
                if (displayName != null && !displayName.equals(pcItemChat.getTitle())) {
                	pcItemChat.setTitle(displayName);
                	Display.getDefault().asyncExec(new RtcRoomWindow$6$1$1(this, handler, displayName));
                }
                RtcRoomAdapter adapter = RtcRoomWindow.getRtcRoom(handler.getConversationId());
                if (displayName != null && adapter != null && !displayName.equals(adapter.getDisplayName())) {
                	adapter.setDisplayName(displayName);
                }
                // Owners are keyed by loginId, and null entries are skipped.
                JSONArray owners = (JSONArray)json.get("owner"); //$NON-NLS-1$
				if (owners != null) {
					for (int i = 0; i < owners.size(); i++) {
						JSONObject owner = (JSONObject)owners.get(i);
						if (owner != null && pcItemChat != null) {
							pcItemChat.addOwner((String)owner.get("loginId"), //$NON-NLS-1$
									            owner);
						}
					}
					Display.getDefault().asyncExec(new RtcRoomWindow$6$1$2(this, handler));
				}
				// Stays false when the field is absent, and then the stored manage-access flag is
				// left unchanged.
				Boolean bHasManageAccess = false;
				if ((Boolean)json.get("hasManageAccess") != null) {
					bHasManageAccess = (Boolean)json.get("hasManageAccess");
					pcItemChat.setHasManagerAccess(bHasManageAccess);
				}
			
				// With manage access and no owner entry yet, the user is added as an owner, built
				// from the local person. Email falls back to the login name when there is no
				// directory info.
				if (bHasManageAccess && pcItemChat != null && pcItemChat.getOwnerMap() !=null && !pcItemChat.isOwner(CommunityAdapter.getAdvancedServerUserName())) {
					JSONObject selfOwner = new JSONObject();
					selfOwner.put("loginId", CommunityAdapter.getAdvancedServerUserName());
					Person person = PeopleUtil.getLocalPerson(CommunityAdapter.getCommunity());
					selfOwner.put("email", person.getDirectoryInfo() != null? person.getDirectoryInfo().get("MailAddress"): CommunityAdapter.getAdvancedServerUserName());
					selfOwner.put("displayName", person.getDisplayName());
					pcItemChat.addOwner(CommunityAdapter.getAdvancedServerUserName(), 
							            selfOwner);
				}
				// creator is used only when it is an array, and its entries are added as owners
				// too.
				Object temp = json.get("creator");
				if (temp instanceof JSONArray) {
				
					JSONArray creators = (JSONArray)temp;
					if (creators != null) {
						for (int i = 0; i < creators.size(); i++) {
							JSONObject creator = (JSONObject)creators.get(i);
							if (creator != null && pcItemChat != null) {
								pcItemChat.addOwner((String)creator.get("loginId"), //$NON-NLS-1$
										            creator);
							}
						}
						Display.getDefault().asyncExec(new RtcRoomWindow$6$1$3(this, handler));
					}
				}
				Long materialSize = (Long)json.get("materialSize"); //$NON-NLS-1$
				if (materialSize != null && pcItemChat != null) {
					pcItemChat.setMaterialFileSize(materialSize);
				}
				
				// startDate is epoch milliseconds, as taken by Date.setTime.
				Long startDate = (Long)json.get("startDate"); //$NON-NLS-1$
				if (startDate != null) {
					Date currentDate = new Date();
					currentDate.setTime(startDate);
					if (pcItemChat != null)
					{
						pcItemChat.setDate(currentDate);
					}
				}
				// set the autoHide attributes in the persistent chat item
				Object temp1 = json.get("autoHideMode"); //$NON-NLS-1$
				// Both settings accept a numeric String, a Long or an Integer. Any other type, or
				// an unparsable string, gives 0.
				int autoHideMode = 0;
				if (temp1 instanceof String) {
					try {
						autoHideMode = Integer.parseInt((String)temp1);
					}
					catch(NumberFormatException e) {
					}
				} else if (temp1 instanceof Long) {
					autoHideMode = ((Long)temp1).intValue();
				} else if(temp1 instanceof Integer) {
					autoHideMode = ((Integer)temp1).intValue();
				}
				if (pcItemChat != null) {
					pcItemChat.setTranscriptDisplayMode(autoHideMode);
				}

				int autoHideSched = 0;
				temp1 = json.get("autoHideSched"); //$NON-NLS-1$
				if (temp1 instanceof String) {
					try {
						autoHideSched = Integer.parseInt((String)temp1);
					}
					catch(NumberFormatException e) {
					}
				} else if (temp1 instanceof Long) {
					autoHideSched = ((Long)temp1).intValue();
				} else if(temp1 instanceof Integer) {
					autoHideSched = ((Integer)temp1).intValue();
				}
				if (pcItemChat != null) {
					pcItemChat.setNumLinesOrDays(autoHideSched);
				}

				if (pcItemChat != null) {
					temp1 = json.get("allowInvite");
					// Keeps the current value when the field is missing or of another type. A
					// String counts as true only when it is exactly "true".
					boolean allowInvite = pcItemChat.isAllowInvite();
					if (temp1 instanceof Boolean) {
						allowInvite = (Boolean)temp1;
					} else if (temp1 instanceof String) {
						allowInvite = "true".equals((String)temp1);
					}
					if (allowInvite != pcItemChat.isAllowInvite()) {
						pcItemChat.setAllowInvite(allowInvite);
						Display.getDefault().asyncExec(new RtcRoomWindow$6$1$4(this, handler));
					}

					temp1 = json.get("accessLevel");
					pcItemChat.setAccessLevel((Long)temp1);
					if (adapter != null) adapter.mAccessLevel = (Long)temp1;
					
					Boolean isShowFilesPanel = (Boolean)json.get("isShowFilesPanel");
					if (isShowFilesPanel != null && pcItemChat != null)
					{
						pcItemChat.setMShowFilesPanel(isShowFilesPanel);
					}
				}

				UIJob loadingJob = new RtcRoomWindow$6$1$5(this, "loadingTranscript", handler); //$NON-NLS-1$
				loadingJob.setSystem(true);
				loadingJob.schedule();
				RtcRoomWindow.mLogger.log(Level.FINEST, "after loading transcript job");
						
                // Mode 1 requests the transcript by lines, and any other mode by days.
                // autoHideSched is the count.
                RtcRoomWindow.runGetChatTextJob(chatId, autoHideSched, autoHideMode == 1);
                RtcRoomWindow.mLogger.log(Level.FINEST, "after runGetChatTextJob");
                MessageEvent event = new MessageEvent(ImChatPlugin.ChatAlertArea);
				event.setProperty("conversationID", chatId);
				event.setProperty("enable", Boolean.TRUE);
				event.setProperty("closeable", Boolean.FALSE);
				// -1 hides the show-more link. The transcript response posts the alert again with
				// a real count.
				event.setProperty("description", RtcRoomWindow.getChatAlertAreaText(chatId, pcItemChat.getDate(), -1));
				RtcRoomWindow.mLogger.log(Level.FINEST, "before post message event");
				MessageProcessor.getInstance().postMessageEvent(event);
			}
        }
    }
}
