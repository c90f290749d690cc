/*
 * Static registry and entry points for server-based chat rooms, keyed by space name. openLocal
 * registers an RtcRoomAdapter and asks the chat plugin to create the window with a
 * ManyToManyCreate event. Joining and leaving run in background jobs. When a window opens, its
 * browser is set up on the UI thread and RoomDetailsJob asks the server for the room details.
 * RoomDetailsResponseHandler stores those details in a PCItemChat, shows a loading message and
 * starts ChatTextJob, which later delivers the transcript. PCItemChat lookups prefer the plugin's
 * stored data and otherwise use the tempPCItemChat map.
 */
package com.ibm.collaboration.realtime.persistentchat;

import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.CommunityAdapter;
import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.chatwindow.ChatWindowHandler;
import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindow;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.chatwindow.ui.BrowserChatTranscript;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.persistentchat.strings.Messages;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.icu.text.DateFormat;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.web.utils.HTTPUtils;
import com.ibm.rtccore.connection.ResponseHandler;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HttpMethod;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.progress.UIJob;

/**
 * Every member is static. Shared state lives in the two maps and the Invite_Members flag.
 */
public class RtcRoomWindow  {
	/**
	 * Holds one adapter per space name. openLocal adds entries, and removeRtcListener removes them.
	 */
	private static Map<String, RtcRoomAdapter> nameToRtcRoom = Collections.synchronizedMap(new HashMap<String, RtcRoomAdapter>());
	/**
	 * Shared by the package's transcript classes, which log their FINEST traces here.
	 */
	static final Logger mLogger = Logger.getLogger(RtcRoomWindow.class.getName());
	/**
	 * These keys are the same ones ChatTextResponseWriter reads as literal strings.
	 */
	public static final String PREF_CENTERDATE = "centerDateDisplay";
	public static final String PREF_WHITETRANSCRIPT = "whiteTranscript";
	/**
	 * isIntiveMembers sets this to true on an HTTP 200 answer; nothing in this class sets it back
	 * to false.
	 */
	public static boolean Invite_Members=false;
	
	/**
	 * Create a local room.
	 * 
	 * @param spaceName name of space to connect to
	 * @param displayName display name for this cosmetic chat.
	 */
	public static void openLocal(String spaceName, String displayName) {
		try {
			// A null space name returns before anything is registered or posted.
			if (spaceName == null)
				return;
			// If the space is already registered, its existing adapter and display name are kept,
			// and the event below is still posted with the new displayName.
			if (nameToRtcRoom.get(spaceName) == null) {
				RtcRoomAdapter adapter = new RtcRoomAdapter(spaceName);
				adapter.setDisplayName(displayName);
				nameToRtcRoom.put(spaceName, adapter);
			}
			/**
			 * Start the communication by posting a ManyToManyCreate event to the plugin that is 
			 * responsible for handling it for the respective IM type.
			 */
			MessageEvent event = new MessageEvent(MessageEventConstants.ManyToManyCreate);
			event.setProperty("connectionUID", CommunityAdapter.getCommunity().getId());
			event.setProperty("conversationID", spaceName);
			Person person = PeopleUtil.getLocalPerson(CommunityAdapter.getCommunity().getId());
			// The local contact id is used as both local and partner id, and "nobody" is the
			// initiator.
			event.setProperty("localID", person.getContactId());
			event.setProperty("partnerID", person.getContactId());
			event.setProperty("initiator", "nobody");
			event.setProperty("isServerBased", new Boolean(true));
			event.setProperty("displayName", displayName);
			event.setProperty("chat.activities", "chatroom"); //$NON-NLS-1$
			
			// The collapsed state is passed only when the chat-room collapse setting is on and a
			// cached value exists for this space.
			if (ImChatPlugin.getDefault().isKeepUICollapsedSavedInChatRoom()) {
				
				// if it is In Chat Room mode, we check the collapsed value in chat room setting
				String collapseValue = ExtPersistentChatPlugin.getDefault().getCollapseValueInCache(spaceName);
				
				if (collapseValue != null)  {
					event.setProperty("collapsed", collapseValue);
				}
			}
			
			if(BroadcastSuitePlugIn.getDefault().getPluginPreferences().getBoolean("separateTabbedWindow"))
			{
				event.setProperty("tabName", "chatrooms");
			}
			
			MessageProcessor.getInstance().postMessageEvent(event);
		
		
		}
		catch(Exception e) {
			// Exceptions are printed and swallowed. By this point the adapter may already be in
			// the map even though no event was posted.
			e.printStackTrace();
		}
	}

	/**
	 * Get a list of active rtc rooms.
	 * 
	 * @return array the rooms.  0 length if no rooms.
	 */
	public static RtcRoomAdapter[] getRtcRooms() {
		// toArray returns a fresh, larger array if the map grew after size() was read.
		RtcRoomAdapter [] roomArray = new RtcRoomAdapter[nameToRtcRoom.size()];
		roomArray = nameToRtcRoom.values().toArray(roomArray);
		return roomArray;		
	}

	public static boolean isRtcRoom(String spaceName) {
		return nameToRtcRoom.containsKey(spaceName);
	}
		
	/**
	 * Create the listener for this space, call join in a new Job
	 */
	public static void setupRtcListener(final String spaceName) {
		Job job = new Job("setupListener") {				//$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {

				// The adapter is looked up when the job runs, so a room removed before that point
				// is skipped.
				RtcRoomAdapter item = nameToRtcRoom.get(spaceName);
				if (item != null)
				{										
					item.join();
				}
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule();
	}

	/**
	 * Remove the listener for this space in a new job
	 */
	public static void removeRtcListener(final String spaceName) {
		// The map entry is removed on the caller's thread, so a room reopened afterwards gets a
		// new adapter. The removed adapter leaves in the job.
		final RtcRoomAdapter item = nameToRtcRoom.remove(spaceName);
		Job job = new Job("removeListener") {				//$NON-NLS-1$
			@Override
			protected IStatus run(IProgressMonitor monitor) {	
				if (item != null)
				{										
					item.leave();
				}
				return Status.OK_STATUS;
			}
		};
		job.setSystem(true);
		job.schedule();
		// The temporary PCItemChat is dropped at once on the caller's thread. The adapter leaves
		// later, in the job.
		if (tempPCItemChat.get(spaceName) != null) {
			tempPCItemChat.remove(spaceName);
		}
	}

	/**
	 * Return the handler for this room.
	 * 
	 * @param spaceName id of room
	 * @return room, or null if none
	 */
	public static RtcRoomAdapter getRtcRoom(String spaceName) {
		return nameToRtcRoom.get(spaceName);
	}
	
	/**
	 * Return the map of room names to rooms.
	 * 
	 * @return map of room names to rooms
	 */
	public static Map<String, RtcRoomAdapter> getRtcRoomMap() {
		// This is the live synchronized map. Java's synchronizedMap contract requires callers to
		// hold its lock while iterating it.
		return nameToRtcRoom;
	}
	
	/**
	 * Show an error dialog.
	 * 
	 * @param chatId
	 * @param title
	 * @param message
	 */
	public static void showErrorDialog (final String chatId, final String title, final String message) {
		showErrorDialog(chatId, title, message, false);
	}
	
	/**
	 * Show an error dialog.
	 * 
	 * @param chatId
	 * @param title
	 * @param message
	 * @param exit exit after dismissing dialog.
	 */
	public static void showErrorDialog (final String chatId, final String title, final String message, final boolean exit) {
		// The handler is looked up now, while the dialog runs later on the UI thread.
		final ImChatWindowHandler handler = ImChatPlugin.getChatWindow(chatId);
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				// openError blocks until the dialog is dismissed, so the room is left and the
				// window closed only after that.
				MessageDialog.openError(handler.getShell(), title, message);
				if (exit) {
					getRtcRoom(chatId).leave();
					handler.close();
				}
			}
		});
	}
	
	/**
	 * Show password dialog.  If entered, call rejoin.
	 * @param chatId chat we are working on
	 * @param title title of dialog
	 * @param passwordDialogMessage message to be displayed
	 */
	public static void showPasswordDialog (final String chatId, final String title, final String passwordDialogMessage) {
		final ImChatWindowHandler handler = ImChatPlugin.getChatWindow(chatId);
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				DlgChatRoomPassword dialog = new DlgChatRoomPassword(handler.getShell(), title, passwordDialogMessage);
				// OK with a password sets it on the adapter and rejoins. The remember option is
				// checked separately. Cancel leaves the room and closes the window.
				if (dialog.open() == Window.OK) {
					String pass = dialog.getPassword();
					if (pass != null) {
						getRtcRoom(chatId).setSpacePassword(pass);
						getRtcRoom(chatId).rejoin();
					}
					// Save the Password
					if (dialog.getRememberPassword()) {
						PersistentChatUtil.storePassword(chatId, dialog.getPassword());
					}
				} else {
					getRtcRoom(chatId).leave();
					handler.close();
				}
			}
		});
	}
	
	/**
	 * Called when a chat window is opened.
	 * @param spaceName
	 */
	protected static void handleChatWindowOpened(String spaceName) {
		final ImChatWindowHandler handler = ImChatPlugin.getChatWindow(spaceName);
		// The space is recorded in inRoomMap before any UI work or details request is queued.
		RtcRoomAdapter.inRoomMap.put(spaceName, spaceName);
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {

				BrowserChatTranscript bcv = handler.getTranscriptArea();
				if ( bcv != null) {
					if ((bcv.getBrowser() != null) && !bcv.getBrowser().isDisposed()) {
		
						/*
						 *  Set proxy, if needed.
						 */
						if (HTTPUtils.isUsingForwardProxy()) {
							// The transcript browser uses the same forward proxy and credentials
							// as the HTTP utilities.
							bcv.getBrowser().setProxy(HTTPUtils.getForwardProxyServerName(), 
									                  HTTPUtils.getForwardProxyServerPort(), 
									                  HTTPUtils.getForwardProxyUserName(), 
									                  HTTPUtils.getForwardProxyPassword());
						}
					
						bcv.setAllowCacheBrowser(false);
					
						/*
						 * Allow the transcript's JavaScript to call PersistentChatUtil
						 */
						bcv.getBrowser().setCreatorClassLoader(PersistentChatUtil.class.getClassLoader());
						bcv.getBrowser().addJavaScriptAllowedClass(PersistentChatUtil.class.getName());
						// LiveText in the transcript follows the persistent-chat preference.
						bcv.setAllowUsingLiveText(ExtPersistentChatPlugin.getDefault().getPluginPreferences().getBoolean("allowLiveTextInPersistentChats"));
					}
				}
				
				//try to move this chat document to a group window if it has not been applied
				if(BroadcastSuitePlugIn.getDefault().getPluginPreferences().getBoolean("separateTabbedWindow"))
				{
					handler.addActivity("separateTabbedWindow");
				}
				// Removes these three activities from every room window.
				handler.removeActivity("ChatHistory");
				handler.removeActivity("InviteOthers");
				handler.removeActivity("PreventUserSave");
				
				handler.getShell().forceActive();
				handler.getShell().forceFocus();
				
				// Icons follow three cases. In a tabbed window, the tab image is set, and custom
				// icons are used only with separate tabbed windows. Otherwise in a tabbed window,
				// the shell gets its current images set again. With no tabbed window, custom icons
				// are used.
				boolean useCustomizedChatIcon = false;
				ImChatWindow window = ImChatPlugin.getDefault().getImChatController().findTabbedWindow(handler);
				if (window != null) {
					window.setMultiTabImage(handler, PersistentChatWindow.getImage("images/ST9_chat_rooms_indicator.png", "com.ibm.collaboration.realtime.persistentchat_images/ST9_chat_rooms_indicator.png")); //$NON-NLS-1$
					if(BroadcastSuitePlugIn.getDefault().getPluginPreferences().getBoolean("separateTabbedWindow"))
					{
						useCustomizedChatIcon = true;
					}else
					{
						Image[] images = handler.getShell().getImages();
						
						if (images != null) {
							handler.getShell().setImages(images);							
						}
					}
				} else {
					useCustomizedChatIcon = true;
				}
				if (useCustomizedChatIcon) {	
						handler.setCustomizedPlainChatWindowIcon(ImageCache.getImage(ExtPersistentChatPlugin.getDefault(), "images/ST9_chat_rooms_indicator.png"), 
							                                     ImageCache.getImage(ExtPersistentChatPlugin.getDefault(), "images/Chat_Rooms_32x32_pencil.png"));
						handler.setCustomizedPencilChatWindowIcon(ImageCache.getImage(ExtPersistentChatPlugin.getDefault(), "images/Chat_Rooms_16x16_pencil.png"), 
								                                  ImageCache.getImage(ExtPersistentChatPlugin.getDefault(), "images/Chat_Rooms_32x32_pencil.png"));
				}
				
				/*
				 *  Set cookie, through the proxy if one is used.
				 */
				if (HTTPUtils.isUsingForwardProxy()) {
					// A throwaway Shell and Browser are created only to carry the proxy settings,
					// so the token cookie is set through the proxy. The shell is disposed right
					// after.
					Shell dummyShell = new Shell();
					Browser b = new Browser(dummyShell, Window.getDefaultOrientation());		
					b.setProxy(HTTPUtils.getForwardProxyServerName(), 
							                  HTTPUtils.getForwardProxyServerPort(), 
							                  HTTPUtils.getForwardProxyUserName(), 
							                  HTTPUtils.getForwardProxyPassword());
					
					com.ibm.collaboration.realtime.browser.Browser.setCookie(HTTPUtils.getAdvancedServerBaseUrl(), HTTPUtils.getUserLtpaToken(), b.getRealBrowser());
					dummyShell.dispose();
				} else {
					com.ibm.collaboration.realtime.browser.Browser.setCookie(HTTPUtils.getAdvancedServerBaseUrl(), HTTPUtils.getUserLtpaToken()) ;
				}

			}
		});

		// The details request is scheduled at once and does not wait for the UI runnable above.
		Job jobParList = new RoomDetailsJob("getParticipantsAndDetails", spaceName, handler);	//$NON-NLS-1$
		jobParList.setSystem(true);
		jobParList.schedule();
		
	}
	static String getChatAlertAreaText(String chatId, Date date, int linesRemaining) {
		/*
		 * Builds the chat alert area: a link to the chat history and, if lines remain,
		 * a link to show more of the transcript, plus the start date.
		 */
		mLogger.log(Level.FINEST, "entering getChatAlertAreaText");
		ExtPersistentChatPlugin.getDefault().startSocketServiceTracker();
		String openChatHistory = "action=openChatHistory&chatId=" + chatId; //$NON-NLS-1$
		// The two links share one script template and differ only in the query string; the "show
		// more" query asks for lines=-1 and byLines=false.
		String getChatText = "action=getChatText&lines=-1&byLines=false&chatId=" + chatId; //$NON-NLS-1$

		StringBuilder chatScript = new StringBuilder ("new function() { "); //$NON-NLS-1$
		// Any earlier 'chatServlet' script element is removed first, so each click adds one fresh
		// script tag. Its src points at the local client port under /stadvanced.
		chatScript.append("var currentScript = document.getElementById('chatServlet'); ");	 //$NON-NLS-1$
		chatScript.append("if(currentScript != null) currentScript.parentNode.removeChild(currentScript); ");	 //$NON-NLS-1$	
		chatScript.append("var head = document.getElementsByTagName('head')[0]; "); //$NON-NLS-1$
		chatScript.append("var script = document.createElement('script'); "); //$NON-NLS-1$
		chatScript.append("script.src = 'http://localhost:"); //$NON-NLS-1$
		chatScript.append(HTTPUtils.getClientPort());
		chatScript.append("/stadvanced?"); //$NON-NLS-1$
		
		String scriptPart1 = chatScript.toString();
		String scriptPart2 = "'; script.id = 'chatServlet'; script.type = 'text/javascript'; head.appendChild(script); } "; //$NON-NLS-1$
		String openChatHistoryScript = scriptPart1 + openChatHistory + scriptPart2;
		String getChatTextScript = scriptPart1 + getChatText + scriptPart2;
		StringBuilder sb = new StringBuilder();

		sb.append("<table style=\"padding:0px;margin-left:-5px;font-size:smaller;\"><tr><td>");
		sb.append("<img src=\"");
		sb.append(ImageCache.getImageUrl(ExtPersistentChatPlugin.getDefault(),"/images/Transcripts_14x14.png"));
		sb.append("\"/>");
		sb.append("</td><td width=\"100%\">");
		sb.append("<a href=\"javascript:void(0);\" onclick=\"");
		sb.append(openChatHistoryScript);
		sb.append("\">");
		sb.append(Messages.SearchChatHistory);
		sb.append("</a>");
		
		// Zero or negative counts, such as the -1 used for the first alert, produce no "show more"
		// link.
		if (linesRemaining > 0) {
			sb.append("<br />");
			sb.append(Messages.ShowMore);
			sb.append(" ");
			sb.append("<a href=\"javascript:void(0);\" onclick=\"");
			sb.append(getChatTextScript);
			sb.append("\">");
			sb.append(NLS.bind(Messages.TableLines, String.valueOf(linesRemaining)));
			sb.append("</a>");
		}
		
		sb.append("</td><td nowrap=\"true\" align=\"right\">");
		// With no start date, the right-hand cell stays empty.
		if (date != null) {
			String recordDateStr = DateFormat.getDateInstance().format(date);
			sb.append(NLS.bind(Messages.Started, recordDateStr));
		}
		sb.append("</td><td>&nbsp;&nbsp;&nbsp;</td></tr></table>"); //$NON-NLS-1$
		return sb.toString();
	}
		
	/**
	 * Create job to get the chat text.
	 * 
	 * @param spaceName chat ID
	 * @param lines number of lines to get
	 * @param byLines if true we are working in lines, if not we are working in days.
	 */
	 public static void runGetChatTextJob(final String spaceName, final int lines, final boolean byLines) {					
		    mLogger.log(Level.FINEST, "entering runGetChatTextJob method");
			// ChatTextJob receives the count and the unit flag, and ChatTextResponseWriter handles
			// its answer.
			Job jobChat = new ChatTextJob("getChatText", spaceName, lines, byLines);				//$NON-NLS-1$
		jobChat.setSystem(true);
		jobChat.schedule();
	}
	 
	/**
	 * Temporary PCItemChat per conversation ID, for rooms without a stored one.
	 */
	private static HashMap<String, PCItemChat> tempPCItemChat =  new HashMap<String, PCItemChat>(10);
	
	 public static void saveTempPCItemChat(String conversationID, PCItemChat pc) {
		 // A conversation with stored plugin data never gets a temporary entry. An existing
		 // temporary entry is kept, and later ones are ignored.
		 PCItemChat pc1 = ExtPersistentChatPlugin.getDefault().getData().getPC(conversationID);
		 if (pc1 != null) {
			 return;
		 }
		 if (tempPCItemChat.get(conversationID) == null) {
			 tempPCItemChat.put(conversationID, pc);
		 }
	 }

	/**
	 * Return the stored PCItemChat of the handler's conversation if there is one,
	 * else a temporary PCItemChat, created if needed.
	 * @param handler
	 * @return
	 */
	public static PCItemChat getPCItemChatFromHandler(ChatWindowHandler handler) {
		// Lookup order is stored data, then the temporary map, then a new PCItemChat. The new one
		// is put in the temporary map, so later calls return the same object.
		PCItemChat pc = ExtPersistentChatPlugin.getDefault().getData().getPC(handler.getConversationId());
		if (pc != null) {
			return pc;
		}
		pc = tempPCItemChat.get(handler.getConversationId());
		if (pc != null) {
			return pc;
		}
		pc = new PCItemChat();
		pc.setId(handler.getConversationId());
		String title = ((ImChatWindowHandler) handler)._displayName;
		// The title is cut at the last " - ". For example, "Design - Chat" becomes "Design" and "A
		// - B - C" becomes "A - B".
		if (title != null && title.indexOf(" - ") > -1) {
			title = title.substring(0, title.lastIndexOf(" - ")).trim();
		}
		pc.setTitle(title);
		tempPCItemChat.put(handler.getConversationId(), pc);
		return pc;
	}
	
	/**
	 * Open the chat history search dialog
	 * 
	 * @param spaceName chatId
	 */
	public static void openChatHistory(final String spaceName) {
		final ImChatWindowHandler handler = ImChatPlugin.getChatWindow(spaceName);
		if (handler == null) {
			return;
		}
		final PCItemChat pc = getPCItemChatFromHandler(handler);
			if (pc != null) {
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						PersistentChatWindow.openChat(pc, 5);
					}
				});
			}
	}	
		
	public static void updateFilesInfoInTranscriptJob(String spaceName)
	{
		final ImChatWindowHandler handler = ImChatPlugin.getChatWindow(spaceName);
		if (handler == null) {
			return;
		}

		// The file update runs only when the files panel flag is set and the space is registered.
		PCItemChat pc = getPCItemChatFromHandler(handler);
		if(pc == null)
		{
			return;
		}
		
		if(pc.isMShowFilesPanel()==true)
		{
			final RtcRoomAdapter roomAdapter = nameToRtcRoom.get(spaceName);
			if(roomAdapter != null)
			{
				// The files list is read now. The update itself runs in a system job after 1000
				// ms.
				final JSONArray filesList = pc.getFilesList();
				Job updateFilesJob = new Job("updateFilesInfoInTranscriptJob") {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						roomAdapter.updateFileInfoInTranscript(filesList);
						return Status.OK_STATUS;
					}
				};
				updateFilesJob.setSystem(true);
				updateFilesJob.schedule(1000);
			}
		}			
		return;
	}
	
    public static void isIntiveMembers()
    {
    	HttpMethod method = null;
	    String base = PersistentChatUtil.getBrowserBaseUrl();
	    method = PersistentChatUtil.getMethod("GET", base + "standAloneInviteMembers.jsp"); //$NON-NLS-1$ //$NON-NLS-2$
	    // The request runs asynchronously, so Invite_Members changes after this method returns.
	    PersistentChatUtil.getHttpClient().execMethod(method, new ResponseHandler() {
		
		@Override
		public void processResponse(int statusCode, HttpMethod method) {
			// The code reads the status from the HttpMethod rather than from the statusCode
			// argument.
			if ((method.getStatusCode() == 200)) {
				Invite_Members=true;
			} else
				return;
		   }
	   });
		
	    
	}

	/**
	 * Asks the server for the details of the room shown in a chat window (title, owners, access,
	 * transcript settings); RoomDetailsResponseHandler applies the answer to the window.
	 */
	static class RoomDetailsJob extends Job {
	    private final String spaceName;
	    private final ImChatWindowHandler handler;

	    RoomDetailsJob(String name, String spaceName, ImChatWindowHandler handler) {
	        super(name);
	        this.spaceName = spaceName;
	        this.handler = handler;
	    }

	    protected IStatus run(IProgressMonitor monitor) {
	        RtcRoomWindow.mLogger.log(Level.FINEST, "getting details of {0}", spaceName); //$NON-NLS-1$
	        // Falls back to looking the window up by space name. If there is none, no request is
	        // sent.
	        ImChatWindowHandler window = handler != null ? handler : ImChatPlugin.getChatWindow(spaceName);
	        if (window == null) {
	            return Status.OK_STATUS;
	        }
	        try {
	            // The space name is URL-encoded as UTF-8. Java requires every platform to support
	            // that charset, so the catch is not expected to run.
	            HttpMethod method = PersistentChatUtil.getMethod("GET", PersistentChatUtil.getRestUrl() //$NON-NLS-1$
	                    + "?action=getChatDetails&meetingId=" + URLEncoder.encode(spaceName, "UTF-8")); //$NON-NLS-1$ //$NON-NLS-2$
	            PersistentChatUtil.getHttpClient().execMethod(method, new RoomDetailsResponseHandler(this, window, spaceName));
	        } catch (UnsupportedEncodingException e) {
	            RtcRoomWindow.mLogger.log(Level.FINE, "getChatDetails", e); //$NON-NLS-1$
	        }
	        return Status.OK_STATUS;
	    }
	}

	/**
	 * Applies the getChatDetails JSON to the room's PCItemChat and adapter. UI changes go through
	 * asyncExec. After that it starts the transcript load and posts the initial alert.
	 */
	static class RoomDetailsResponseHandler implements ResponseHandler {
	    final RoomDetailsJob outer;
	    private final ImChatWindowHandler handler;
	    private final String chatId;

	    RoomDetailsResponseHandler(RoomDetailsJob outer, ImChatWindowHandler handler, String chatId) {
	        this.outer = outer;
	        this.handler = handler;
	        this.chatId = chatId;
	    }

	    public void processResponse(int statusCode, HttpMethod method) {
	        String jsonStr = null;
	        try {
	            // A failed read leaves jsonStr null, and the response is ignored.
	            jsonStr = method.getResponseBodyAsString();
	        }
	        catch(IOException e) {
	        }
	        if (jsonStr != null) {
	            JSONObject json = PersistentChatUtil.parseJSONAttributes(jsonStr);
	            if (json != null) {
	                PCItemChat pcItemChat = RtcRoomWindow.getPCItemChatFromHandler(handler);
	                String displayName = (String)json.get("displayName"); //$NON-NLS-1$
	                // Title, PCItemChat and adapter are updated only when the server's name
	                // differs from what they hold.
	                if (displayName != null && !displayName.equals(pcItemChat.getTitle())) {
	                	pcItemChat.setTitle(displayName);
	                	Display.getDefault().asyncExec(new SetTitleRunnable(this, handler, displayName));
	                }
	                RtcRoomAdapter adapter = RtcRoomWindow.getRtcRoom(handler.getConversationId());
	                if (displayName != null && adapter != null && !displayName.equals(adapter.getDisplayName())) {
	                	adapter.setDisplayName(displayName);
	                }
	                // Each owner is stored by loginId. The invite action is refreshed once after
	                // the loop.
	                JSONArray owners = (JSONArray)json.get("owner"); //$NON-NLS-1$
					if (owners != null) {
						for (int i = 0; i < owners.size(); i++) {
							JSONObject owner = (JSONObject)owners.get(i);
							if (owner != null && pcItemChat != null) {
								pcItemChat.addOwner((String)owner.get("loginId"), //$NON-NLS-1$
										            owner);
							}
						}
						Display.getDefault().asyncExec(new OwnerUpdateRunnable(this, handler));
					}
					// Manage access defaults to false when the key is missing.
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
					// Creators are added to the same owner map, but only when "creator" is an
					// array.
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
							Display.getDefault().asyncExec(new CreatorUpdateRunnable(this, handler));
						}
					}
					Long materialSize = (Long)json.get("materialSize"); //$NON-NLS-1$
					if (materialSize != null && pcItemChat != null) {
						pcItemChat.setMaterialFileSize(materialSize);
					}
					
					// startDate is epoch milliseconds and becomes the "Started" date in the alert
					// area.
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
						boolean allowInvite = pcItemChat.isAllowInvite();
						if (temp1 instanceof Boolean) {
							allowInvite = (Boolean)temp1;
						} else if (temp1 instanceof String) {
							allowInvite = "true".equals((String)temp1);
						}
						// allowInvite keeps its current value when the key is missing or has
						// another type. Only the exact string "true" enables it. The UI is
						// refreshed only on a change.
						if (allowInvite != pcItemChat.isAllowInvite()) {
							pcItemChat.setAllowInvite(allowInvite);
							Display.getDefault().asyncExec(new AllowInviteRunnable(this, handler));
						}

						temp1 = json.get("accessLevel");
						// A missing accessLevel stores null in both the PCItemChat and the
						// adapter.
						pcItemChat.setAccessLevel((Long)temp1);
						if (adapter != null) adapter.mAccessLevel = (Long)temp1;
						
						Boolean isShowFilesPanel = (Boolean)json.get("isShowFilesPanel");
						if (isShowFilesPanel != null && pcItemChat != null)
						{
							pcItemChat.setMShowFilesPanel(isShowFilesPanel);
						}
					}

					// The loading message is queued before the transcript request starts.
					UIJob loadingJob = new LoadingTranscriptJob(this, "loadingTranscript", handler); //$NON-NLS-1$
					loadingJob.setSystem(true);
					loadingJob.schedule();
					RtcRoomWindow.mLogger.log(Level.FINEST, "after loading transcript job");
							
	                // Mode 1 means counting by lines. Example: autoHideMode "1" and autoHideSched
	                // "30" give runGetChatTextJob(chatId, 30, true), and missing values give
	                // (chatId, 0, false).
	                RtcRoomWindow.runGetChatTextJob(chatId, autoHideSched, autoHideMode == 1);
	                RtcRoomWindow.mLogger.log(Level.FINEST, "after runGetChatTextJob");
	                MessageEvent event = new MessageEvent(ImChatPlugin.ChatAlertArea);
					event.setProperty("conversationID", chatId);
					event.setProperty("enable", Boolean.TRUE);
					event.setProperty("closeable", Boolean.FALSE);
					// Passing -1 keeps the "show more" link out of this first alert.
					// ChatTextResponseWriter may post a replacement once the transcript arrives.
					event.setProperty("description", RtcRoomWindow.getChatAlertAreaText(chatId, pcItemChat.getDate(), -1));
					RtcRoomWindow.mLogger.log(Level.FINEST, "before post message event");
					MessageProcessor.getInstance().postMessageEvent(event);
				}
	        }
	    }
	}

	static class SetTitleRunnable implements Runnable {
	    final RoomDetailsResponseHandler outer;
	    private final ImChatWindowHandler handler;
	    private final String displayName;

	    SetTitleRunnable(RoomDetailsResponseHandler outer, ImChatWindowHandler handler, String displayName) {
	        this.outer = outer;
	        this.handler = handler;
	        this.displayName = displayName;
	    }

	    public void run() {
	        // The window title is the server display name put into the ChatRoomTitle message.
	        handler.setTitle(NLS.bind(Messages.ChatRoomTitle, displayName));
	    }
	}

	static class OwnerUpdateRunnable implements Runnable {
	    final RoomDetailsResponseHandler outer;
	    private final ImChatWindowHandler handler;

	    OwnerUpdateRunnable(RoomDetailsResponseHandler outer, ImChatWindowHandler handler) {
	        this.outer = outer;
	        this.handler = handler;
	    }

	    public void run() {
	        // OwnerUpdateRunnable, CreatorUpdateRunnable and AllowInviteRunnable all make this
	        // same call, which asks the handler to update the invite-others action's "enabled"
	        // state.
	        handler.updateChatAction("com.ibm.collaboration.realtime.persistentchat.inviteothersaction", "enabled"); //$NON-NLS-1$
	    }
	}

	static class CreatorUpdateRunnable implements Runnable {
	    final RoomDetailsResponseHandler outer;
	    private final ImChatWindowHandler handler;

	    CreatorUpdateRunnable(RoomDetailsResponseHandler outer, ImChatWindowHandler handler) {
	        this.outer = outer;
	        this.handler = handler;
	    }

	    public void run() {
	        handler.updateChatAction("com.ibm.collaboration.realtime.persistentchat.inviteothersaction", "enabled"); //$NON-NLS-1$
	    }
	}

	static class AllowInviteRunnable implements Runnable {
	    final RoomDetailsResponseHandler outer;
	    private final ImChatWindowHandler handler;

	    AllowInviteRunnable(RoomDetailsResponseHandler outer, ImChatWindowHandler handler) {
	        this.outer = outer;
	        this.handler = handler;
	    }

	    public void run() {
	        handler.updateChatAction("com.ibm.collaboration.realtime.persistentchat.inviteothersaction", "enabled"); //$NON-NLS-1$
	    }
	}

	/**
	 * Tells in the room's transcript that the transcript is being loaded; the transcript answer
	 * replaces it.
	 */
	static class LoadingTranscriptJob extends UIJob {
	    final RoomDetailsResponseHandler outer;
	    private final ImChatWindowHandler handler;

	    LoadingTranscriptJob(RoomDetailsResponseHandler outer, String name, ImChatWindowHandler handler) {
	        super(name);
	        this.outer = outer;
	        this.handler = handler;
	    }

	    public IStatus runInUIThread(IProgressMonitor monitor) {
	        // The loading text is shown only while the transcript area exists and is not disposed.
	        if (handler.getTranscriptArea() != null && !handler.getTranscriptArea().isDisposed()) {
	            handler.getTranscriptArea().replaceContents(Messages.msgLoadTranscript);
	        }
	        return Status.OK_STATUS;
	    }
	}
}
