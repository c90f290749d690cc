/*
 * Opens and tracks the browser windows for persistent chat rooms: the room itself, its FAQ list,
 * FAQ editor, details, settings editor, history and invite pages, plus one admin page. Each window
 * kind has its own static map from chat id to Shell. A second request for the same chat and kind
 * restores and activates the existing window instead of opening another. New windows are built by
 * openUrl and registered with a dispose listener. That listener unregisters the window, saves its
 * last width and height into plugin preferences, and closes the matching XULRunner window. The
 * saved size is the starting size the next time that kind of window opens. All of this state is
 * static and shared by every caller.
 */
package com.ibm.collaboration.realtime.persistentchat;

import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.persistentchat.files.FileViewer;
import com.ibm.collaboration.realtime.persistentchat.strings.LogMessages;
import com.ibm.collaboration.realtime.persistentchat.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.json.java.JSONArray;
import com.ibm.rtc.web.utils.HTTPUtils;
import com.ibm.rtc.web.utils.JSServiceBridge;
import com.ibm.rtc.web.utils.JSServiceBridgeUtils;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.Preferences;
import org.eclipse.jface.resource.ImageDescriptor;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.events.DisposeEvent;
import org.eclipse.swt.events.DisposeListener;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.widgets.Shell;

public class PersistentChatWindow {
	/**
	 * Window kinds passed to openChat and isChatOpen. Each kind selects a registry map, a
	 * preference key pair and a default size, and any other value selects nothing.
	 */
	public final static int CHATTYPE_CHAT = 0;
	public final static int CHATTYPE_FAQ = 1;
	public final static int CHATTYPE_DETAILS = 2;
	public final static int CHATTYPE_EDIT = 3;
	public final static int CHATTYPE_EDIT_FAQ = 4;
	public final static int CHATTYPE_HISTORY = 5;
	public final static int CHATTYPE_INVITEOTHERS = 6;

	private static final Logger mLogger = Logger.getLogger(PersistentChatWindow.class.getName());	

	/**
	 * The single admin page window, or null when none is open; the admin dispose listener resets
	 * it to null.
	 */
	private static Shell shellAdmin = null;
	/**
	 * Preference keys holding the last saved size of each window kind, with a separate width and
	 * height key per kind so sizes are remembered independently.
	 */
	private static final String PREFADMIN_W="AdminWinWidth";
	private static final String PREFADMIN_H="AdminWinHeight";

	private static final String PREFCHAT_W="ChatWinWidth";
	private static final String PREFCHAT_H="ChatWinHeight";
	/**
	 * Registries of open windows keyed by chat id, one per kind. Entries are added right after a
	 * window opens and removed by that window's dispose listener.
	 */
	private static Map<String,Shell> shellChats = new HashMap<String,Shell>();
	
	private static final String PREFFAQS_W="FAQSWinWidth";
	private static final String PREFFAQS_H="FAQSWinHeight";
	private static Map<String,Shell> shellFAQS = new HashMap<String,Shell>();
	
	private static final String PREFEDITFAQS_W="EditFAQSWinWidth";
	private static final String PREFEDITFAQS_H="EditFAQSWinHeight";
	private static Map<String,Shell> shellEditFAQS = new HashMap<String,Shell>();
	
	private static final String PREFDETAILS_W="DetailsWinWidth";
	private static final String PREFDETAILS_H="DetailsWinHeight";
	private static Map<String,Shell> shellDetails = new HashMap<String,Shell>();
	
	private static final String PREFEDIT_W="EditWinWidth";
	private static final String PREFEDIT_H="EditWinHeight";
	private static Map<String,Shell> shellEdit = new HashMap<String,Shell>();

	private static final String PREFHISTORY_W="HistoryWinWidth";
	private static final String PREFHISTORY_H="HistoryWinHeight";
	private static Map<String,Shell> shellHistory = new HashMap<String,Shell>();

	private static final String PREFINVITEOTHERS_W="InviteOthersWinWidth";
	private static final String PREFINVITEOTHERS_H="InviteOthersWinHeight";
	private static Map<String,Shell> shellInviteOthers = new HashMap<String,Shell>();
	
	/**
	 * Reports whether a window of the given kind is registered for the chat. For CHATTYPE_CHAT it
	 * looks in the room map kept by RtcRoomWindow rather than in shellChats, because room windows
	 * are opened through RtcRoomWindow.openLocal. chatType must be one of the CHATTYPE constants,
	 * since the chosen map is used without a null check.
	 */
	public static boolean isChatOpen (PCItemChat chat, int chatType ) {
		Map mapChat = null;
		switch (chatType) {
		case CHATTYPE_CHAT: mapChat = RtcRoomWindow.getRtcRoomMap(); break;
		case CHATTYPE_DETAILS: mapChat = shellDetails; break;
		case CHATTYPE_EDIT: mapChat = shellEdit; break;
		case CHATTYPE_EDIT_FAQ: mapChat = shellEditFAQS; break;
		case CHATTYPE_FAQ: mapChat = shellFAQS; break;
		case CHATTYPE_HISTORY: mapChat = shellHistory; break;
		case CHATTYPE_INVITEOTHERS: mapChat = shellInviteOthers; break;		
		}
		if (mapChat.get(chat.getId()) == null) {
			return false;
		} else {
			return true;
		}
	}
	
	
	/**
	 * Chooses the URL, title, preference keys and default size for the window kind, then hands
	 * them to the private openChat. Any case that leaves url null opens nothing here. That covers
	 * the chat case, whose window comes from RtcRoomWindow, a failed title encoding, and an invite
	 * request whose access level matches no branch.
	 */
	public static void openChat(PCItemChat chat, int chatType) {
		if (mLogger.isLoggable(Level.FINEST)) mLogger.log(Level.FINEST,   "Trace entering method: openChat({0}, {1})", new Object []{chat.getId() , new Integer(chatType)});
		// Depending on the chatType , set url, title, and preference for width and height
		Map<String, Shell> mapChat = null;
		String url = null;			
		String title = null; 
		String preference_w = null; 
		String preference_h = null;
		// Fallback size of 500 by 500, which every kind except the chat case overrides; the chat
		// case never reaches a window here anyway.
		int defaultw = 500;
		int defaulth = 500;
		switch (chatType) {
		case CHATTYPE_CHAT:
			mapChat = shellChats;
			// Handle the chat window
			RtcRoomWindow.openLocal(chat.getId(), chat.getTitle());
			title = chat.getTitle();
			preference_w = PREFCHAT_W;
			preference_h = PREFCHAT_H;
			
			// Now remove any ChatRoom updates now that the chat room is open
			ExtPersistentChatPlugin.getDefault().getUnreadCount(chat.getId());
			// Clears both unread counters on every item for this chat id that still shows unread
			// activity. A tree event fires only for items that changed, so the room just opened
			// stops showing as unread.
			PCItemChat allPCItems [] = ExtPersistentChatPlugin.getDefault().getData().getAllPCItems(chat.getId());
			if (allPCItems != null && allPCItems.length >0) {
				for (int i = 0; i < allPCItems.length; i++){
					if (allPCItems[i].getUnread() != 0 || allPCItems[i].getUnreadAdj() != 0) {
						allPCItems[i].setUnreadCount(0);
						allPCItems[i].setUnreadCountAdj(0);
						PersistentChatTree.fireNewActivityEvent(allPCItems[i], false);
					}
				}
			}
			break;
		case CHATTYPE_FAQ:
			mapChat = shellFAQS;
			// The title goes into a query parameter, so it is URL-encoded as UTF-8; the id is
			// appended as is.
			String faqListUrl = PersistentChatUtil.getBrowserBaseUrl() + "standAloneFaqList.jsp?meetingId=";
			String faqListUrlWithId = faqListUrl + chat.getId();
			try { 
				url =faqListUrlWithId + "&meetingTitle=" + URLEncoder.encode(chat.getTitle(), "UTF-8"); 
			} catch (Exception e) {
				// With url left null, no FAQ window opens.
				url = null;
			}
			title = NLS.bind(Messages.FAQWinTitle, chat.getTitle());
			preference_w = PREFFAQS_W;
			preference_h = PREFFAQS_H;
			defaultw = 1100;
			defaulth = 800;
			break;
		case CHATTYPE_EDIT_FAQ: 
			mapChat = shellEditFAQS;
			String editFaqUrl = PersistentChatUtil.getBrowserBaseUrl() + "faqWindow.jsp?action=create&meetingId=";
			String editFaqUrlWithId = editFaqUrl + chat.getId();
			try { 
				url = editFaqUrlWithId + "&chatroom=" + URLEncoder.encode(chat.getTitle(), "UTF-8"); 
			} catch (Exception e) {
				url = null;
			}
			title = NLS.bind(Messages.EditFAQWinTitle, chat.getTitle());
			preference_w = PREFEDITFAQS_W;
			preference_h = PREFEDITFAQS_H;
			defaultw = 515;
			defaulth = 413; 
			break;			
		case CHATTYPE_DETAILS:
			mapChat = shellDetails;
			url = PersistentChatUtil.getBrowserBaseUrl() + "chatDetails.jsp?mid=" + chat.getId();
			title = NLS.bind(Messages.DetailsWinTitle, chat.getTitle());
			preference_w = PREFDETAILS_W;
			preference_h = PREFDETAILS_H;
			defaultw = 900;
			defaulth = 800;
			break;
		case CHATTYPE_EDIT:
			mapChat = shellEdit;
			url = PersistentChatUtil.getBrowserBaseUrl() + "standAloneEditChatDialog.jsp?meetingId=" + chat.getId();
			title = NLS.bind(Messages.EditWinTitle, chat.getTitle());
			preference_w = PREFEDIT_W;
			preference_h = PREFEDIT_H;
			defaultw = 480;
			defaulth = 700;
			break;
		case CHATTYPE_HISTORY:
			mapChat = shellHistory;
			Boolean centerDateDisplay=ExtPersistentChatPlugin.getDefault().getPluginPreferences().getBoolean("centerDateDisplay");
			// The centerDateDisplay preference reaches the page as the centerDatePref query value.
			url = PersistentChatUtil.getBrowserBaseUrl() + "chatHistory.jsp?mid=" + chat.getId()+"&centerDatePref="+centerDateDisplay;
			title = NLS.bind(Messages.ChatHistory, chat.getTitle());
			preference_w = PREFHISTORY_W;
			preference_h = PREFHISTORY_H;
			defaultw = 1100;
			defaulth = 800;
				// Passes the file list to the history page through cookies on the advanced server
				// base URL. st8advf_<chatId> holds the file count, and st8advf_0, st8advf_1 and so
				// on hold each encoded entry, so two files give st8advf_<chatId>=2, st8advf_0 and
				// st8advf_1. A null list sets no cookies at all.
				if(chat.isMShowFilesPanel()){
					JSONArray filesList = chat.getFilesList();
					if(filesList!=null){
						Browser.setCookie ( HTTPUtils.getAdvancedServerBaseUrl(), "st8advf_"+chat.getId()+"="+filesList.size());
						for(int i=0;i<filesList.size();i++)
							Browser.setCookie ( HTTPUtils.getAdvancedServerBaseUrl(), "st8advf_"+i+"="+FileViewer.encodeURIComponent(filesList.get(i).toString()));
					}
				}
				else{		//Show none
					// A count of zero tells the page to show no files.
					Browser.setCookie ( HTTPUtils.getAdvancedServerBaseUrl(), "st8advf_"+chat.getId()+"=0");
				}
			break;
		case CHATTYPE_INVITEOTHERS: 
			mapChat = shellInviteOthers;
			RtcRoomAdapter room = RtcRoomWindow.getRtcRoom(chat.getId());
			// Access level picks the page. Level 1 gets the invite-others page only when the chat
			// allows invites, level 3 gets the invite-members page, and level 2 gets
			// invite-others. Any other combination leaves url null.
			if (room.mAccessLevel == 1 && chat.isAllowInvite()) {
				url = PersistentChatUtil.getBrowserBaseUrl() + "standAloneInviteOthers.jsp?meetingId=" + chat.getId();
			} else if (room.mAccessLevel == 3) {
				url = PersistentChatUtil.getBrowserBaseUrl() + "standAloneInviteMembers.jsp?meetingId=" + chat.getId();
			} else if (room.mAccessLevel == 2) {
				url = PersistentChatUtil.getBrowserBaseUrl() + "standAloneInviteOthers.jsp?meetingId=" + chat.getId();				
			}
			title = NLS.bind(Messages.InviteOthersTitle, chat.getTitle());
			preference_w = PREFINVITEOTHERS_W;
			preference_h = PREFINVITEOTHERS_H;
			defaultw = 550;
			defaulth = 730;
			break;			
		}

		if (url != null) {
			openChat(mapChat, chat.getId(),url, title, preference_w, preference_h, defaultw, defaulth);
		}
		mLogger.log(Level.FINEST, "Trace exiting method: openChat()");
	}
	
	/**
	 * Opens and registers a new window when the map has none for chatId; otherwise it restores and
	 * activates the existing one.
	 */
	private static void openChat(final Map<String, Shell> mapChatList, String chatId, String url, String title, String preference_w, String preference_h, int defaultw, int defaulth) {
		if (mLogger.isLoggable(Level.FINE)) mLogger.log(Level.FINE,LogMessages.PersistentChatWindowOpenEnter + ": {0}, {1}", new Object[]{chatId, title});

		final Shell shellChat = mapChatList.get(chatId);
		if (shellChat == null) {
			// setDefault only supplies a value when none was saved. A size stored by an earlier
			// dispose listener therefore wins over defaultw and defaulth.
			Preferences prefs=ExtPersistentChatPlugin.getDefault().getPluginPreferences();
			prefs.setDefault(preference_w, defaultw);
			prefs.setDefault(preference_h, defaulth);
			Shell newShell = openUrl(url, title, prefs.getInt(preference_w), prefs.getInt(preference_h));
			final String prefW = preference_w;
			final String prefH = preference_h;
			// The chat id is stored on the shell so the dispose listener can find which map entry
			// to remove.
			newShell.setData(chatId);
			newShell.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent event) {
					// Runs when the window closes. It unregisters the window first so a later
					// openChat creates a fresh one, then saves the final bounds as the next
					// starting size and closes the browser-side window.
					mapChatList.remove(((Shell) event.getSource()).getData());
					Rectangle r = ((Shell)event.getSource()).getBounds();
					ExtPersistentChatPlugin.getDefault().getPluginPreferences().setValue(prefW, r.width);
					ExtPersistentChatPlugin.getDefault().getPluginPreferences().setValue(prefH, r.height);
					ExtPersistentChatPlugin.getDefault().savePluginPreferences();
					JSServiceBridge.closeXULRunnerWindow(JSServiceBridgeUtils.getXULRunnerWindowID((Shell)event.getSource()));
				}
			});
			mapChatList.put(chatId, newShell);
		} else {
			// The existing shell is restored and brought to the front through asyncExec, so the
			// work runs on its display thread whichever thread called openChat.
			shellChat.getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (shellChat.getMinimized()) {
						shellChat.setMinimized(false);
					}

					shellChat.setActive();
				}
			});
		}		
		if (mLogger.isLoggable(Level.FINE)) mLogger.log(Level.FINE,LogMessages.PersistentChatWindowOpenExit);
	}

	/**
	 * Follows the same open-or-activate pattern as the private openChat, but for the single admin
	 * window held in shellAdmin. It uses its own default size of 1130 by 645, and its own title
	 * icons replace the ones openUrl set.
	 */
	public static void openAdminPage() {
		long startTime = System.currentTimeMillis();
		
		mLogger.log(Level.FINEST,   "Trace entering method: openAdminPage()");	
		if (shellAdmin == null) {

			Preferences prefs=ExtPersistentChatPlugin.getDefault().getPluginPreferences();
			//Check to see default window sizes have been set.  
			//If they have not, set the default sizes
			prefs.setDefault(PREFADMIN_W, 1130);
			prefs.setDefault(PREFADMIN_H, 645);
			shellAdmin = openUrl(PersistentChatUtil.getBrowserBaseUrl(), Messages.TitleManageChatRooms, prefs.getInt(PREFADMIN_W), prefs.getInt(PREFADMIN_H));
			
			Image img1 = null;
			Image img2 = null;
			img1= PersistentChatWindow.getImage("images/ST9_window_title_chatrooms.png", "com.ibm.collaboration.realtime.persistentchat_images/ST9_window_title_chatrooms.png");
			img2= PersistentChatWindow.getImage("images/ST9_window_title_chat_rooms_32px.png", "com.ibm.collaboration.realtime.persistentchat_images/ST9_window_title_chat_rooms_32px.png");
			shellAdmin.setImages(new Image[]{img1,img2});

			shellAdmin.addDisposeListener(new DisposeListener() {
				public void widgetDisposed(DisposeEvent event) {
					// Clearing shellAdmin first lets the next openAdminPage open a new window.
					// After the size is saved and the browser window closed, tree data is reloaded
					// from the server when logged in. Any exception from that reload is ignored so
					// disposal still finishes.
					shellAdmin = null;
					Rectangle r = ((Shell)event.getSource()).getBounds();
					ExtPersistentChatPlugin.getDefault().getPluginPreferences().setValue(PREFADMIN_W, r.width);
					ExtPersistentChatPlugin.getDefault().getPluginPreferences().setValue(PREFADMIN_H, r.height);
					ExtPersistentChatPlugin.getDefault().savePluginPreferences();
					JSServiceBridge.closeXULRunnerWindow(JSServiceBridgeUtils.getXULRunnerWindowID((Shell)event.getSource()));
					try {
						if (ExtPersistentChatPlugin.isLoggedIn() ){
							ExtPersistentChatPlugin.getDefault().getData().getTreeDataFromServer(false);
						}
					} catch (Exception e) {
					}
					
				}
			});
		} else {
			shellAdmin.getDisplay().asyncExec(new Runnable() {
				public void run() {
					if (shellAdmin.getMinimized()) {
						shellAdmin.setMinimized(false);
					}

					shellAdmin.setActive();
				}
			});
		}

		// Milliseconds spent since entry, used only in the trace message.
		long elapsedTime = System.currentTimeMillis() - startTime;
		mLogger.log(Level.FINEST,   "Trace exiting method: openAdminPage() " + elapsedTime);
	}
	
	
	/**
	 * Builds, shows and returns a new browser shell, which callers register themselves. The socket
	 * tracker is started and the login state copied into JSServiceBridgeUtils before the shell and
	 * browser are prepared. The shell then gets its two title icons, loads url, opens and forces
	 * focus.
	 */
	public static Shell openUrl(String url, String title, int width, int height) {
		if (mLogger.isLoggable(Level.FINE)) mLogger.log(Level.FINE,LogMessages.PersistentChatWindowOpenURLEnter + ": " + url);

		ExtPersistentChatPlugin.getDefault().startSocketServiceTracker();
		JSServiceBridgeUtils.setIsLoggedIn(ExtPersistentChatPlugin.isLoggedIn());
	
		Shell shell = JSServiceBridgeUtils.prepURLShell(title, width, height);
		
		Image img1 = null;
		Image img2 = null;
		img1= PersistentChatWindow.getImage("images/ST9_chat_rooms_indicator.png", "com.ibm.collaboration.realtime.persistentchat_images/ST9_chat_rooms_indicator.png");
		img2= PersistentChatWindow.getImage("images/ST9_window_title_chat_rooms_32px.png", "com.ibm.collaboration.realtime.persistentchat_images/ST9_window_title_chat_rooms_32px.png");
		shell.setImages(new Image[]{img1,img2});
	
		JSServiceBridgeUtils.prepURLBrowser(shell, url, JSServiceBridge.class);
		shell.open();
		shell.forceActive();
		if (mLogger.isLoggable(Level.FINE)) mLogger.log(Level.FINE,LogMessages.PersistentChatWindowOpenURLExit);
		return shell;
	}
	
	public static void setAllBrowsersEnabled(boolean enable) {
		JSServiceBridgeUtils.setAllBrowsersEnabled(enable);
	}
	
	/**
	 * Convenience method to return the image resource as an SWT Image from the bundle, using the cached images
	 * @param key - the image path within the plugin bundle
	 * @param path - not used
	 * @return the cached image
	 */
	public static Image getImage(String key, String path) {
		return ImageCache.getImage(ExtPersistentChatPlugin.getDefault(), key);
	}
	/**
	 * As with getImage, path is ignored; the descriptor comes from ImageCache for the plugin
	 * bundle using key alone.
	 */
	public static ImageDescriptor getImageDescriptor(String key, String path) {
		return ImageCache.getImageDescriptor(ExtPersistentChatPlugin.getDefault(), key);
	}	
}
