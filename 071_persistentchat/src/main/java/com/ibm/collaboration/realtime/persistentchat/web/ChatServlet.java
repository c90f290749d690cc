/*
 * Serves GET requests from browser-side javascript and answers each in JSONP style, as a call to
 * the function named by callbackParamName with a small object literal. Each request first passes a
 * Referer host check against domains read once from plugin preferences. The action parameter then
 * picks one bridge call into the desktop client. The static callback slot and window map carry a
 * three-step handshake: registerCallback stores a window id, callCallback fills in data for that
 * id, and getWindowCallback polls until the data comes back or the window is gone. Any request not
 * marked as handled gets a returnCode 1 reply.
 */
package com.ibm.collaboration.realtime.persistentchat.web;

import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.persistentchat.ExtPersistentChatPlugin;
import com.ibm.collaboration.realtime.persistentchat.RtcRoomWindow;
import com.ibm.collaboration.realtime.persistentchat.files.FileViewer;
import com.ibm.rtc.web.utils.HTTPUtils;
import com.ibm.rtc.web.utils.JSServiceBridge;
import com.ibm.rtc.web.utils.JSServiceBridgeUtils;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.eclipse.jface.preference.IPreferenceStore;
import org.eclipse.swt.widgets.Display;

/**
 * Servlet for handling Chat Box Javascript requests.
 */
public class ChatServlet extends HttpServlet
{
	// Get the logger for chatrooms
	private static final Logger logger = Logger.getLogger(ChatServlet.class.getName());
	
	public static final long serialVersionUID=11234;
		
	/**
	 * Preference key for a comma-separated list of host names; initDomainCheck trims and
	 * lower-cases each entry.
	 */
	public static final String PREF_ALLOWED_DOMAINS = "allowedDomains";
	/**
	 * Preference key for the boolean that turns the Referer host check on; when it is false,
	 * checkDomain accepts every request.
	 */
	public static final String PREF_CHECK_ALLOWED = "checkAllowed";
	public static final String PREF_ALLOW_ADVANCED_DOMAIN = "allowAdvancedDomain";
	
	/**
	 * Values of the "action" request parameter that doGet tests, one after another, with equals.
	 */
	private static final String REGISTER_CALLBACK = "registerCallback";
	private static final String GET_WINDOW_CALLBACK = "getWindowCallback";
	private static final String CALL_CALLBACK = "callCallback";
	private static final String LAUNCH_NEW_WINDOW = "launchNewWindow";
	private static final String OPEN_CHAT = "openChat";
	private static final String OPEN_CHAT_HISTORY = "openChatHistory";
	private static final String GET_CHAT_TEXT = "getChatText";
	private static final String CHAT_ADDED = "chatAdded";
	private static final String CHAT_REFRESH = "chatRefresh";
	private static final String CHAT_REMOVED = "chatRemoved";
	private static final String FOLDER_ADDED = "folderAdded";
	private static final String FOLDER_REMOVED = "folderRemoved";
	private static final String SEND_EMAIL = "sendEmail";
	private static final String TEST_CONNECT = "testConnect";
	private static final String SET_STATUS = "setStatus";
	private static final String SET_STATUS_MESSAGE = "setStatusMessage";
	private static final String REGISTER_WINDOW_LINK = "registerWindowLink";
	private static final String REDIRECT_CHATROOM = "redirectChatRoom";
	private static final String DOWNLOAD_FILE = "downloadFile";
       
	/**
	 * Names of the request parameters that the different actions read.
	 */
	private static final String XUL_ID = "xulid";
	private static final String USERS = "users";
	private static final String URL = "url";
	private static final String TITLE = "title";
	private static final String WIDTH = "width";
	private static final String HEIGHT = "height";
	private static final String CHAT_ID = "chatId";
	private static final String CHAT_TITLE = "chatTitle";
	private static final String FOLDER_ID = "folderId";
	private static final String FOLDER_TITLE = "folderTitle";
	private static final String PARENT_FOLDER_ID = "parentFolderId";
	private static final String USER_ID = "userId";
	private static final String STATUS = "status";
	private static final String STATUS_TEXT = "statustext";
	private static final String PARENT_XUL_ID = "parentxulid";
	private static final String LINES = "lines";
	private static final String BY_LINES = "byLines";
	private static final String FILE_ID = "fileId";
	private static final String FILE_NAME = "fileName";
	
	/**
	 * Lower-cased host names that are compared exactly against the Referer host; the set is filled
	 * once, by initDomainCheck.
	 */
	private Set<String> allowedDomains = new HashSet<String>();
	private boolean checkAllowed = false;
	/**
	 * Makes initDomainCheck read the preferences only on its first call, so later preference
	 * changes are not seen by this instance.
	 */
	private boolean domainCheckInitialized = false;  
	
	/**
	 * Handshake flags for this instance; doGet reads and writes them only while it holds the lock
	 * on xulWindowMap.
	 */
	private boolean hasCallbackRegistered = false;
	private boolean hasWindowsLinked = false;

	/**
	 * Static, so one callback slot is shared by all instances: a new registerCallback replaces the
	 * id and drops any stored data.
	 */
	private static String xulWindowId = null;
	private static String xulWindowCallbackData = null;
	
	// Map<remoteID, localID>
	private static HashMap<String,String> xulWindowMap = new HashMap<String,String>();
	
	/**
	 * Synchronized so that two first requests cannot both fill allowedDomains. The flag is set
	 * only at the end, after the set is fully built.
	 */
	private synchronized void initDomainCheck()
	{
		logger.log(Level.FINE, "initDomainCheck entry");
		if (!domainCheckInitialized)
		{
			checkAllowed = ExtPersistentChatPlugin.getDefault().getPluginPreferences().getBoolean(PREF_CHECK_ALLOWED);
			logger.log(Level.FINEST, "checkAllowed: {0}", checkAllowed);
			
			String domainsPref = ExtPersistentChatPlugin.getDefault().getPluginPreferences().getString(PREF_ALLOWED_DOMAINS);
			if (domainsPref!=null && domainsPref.length()>0)
			{
				// Example: "a.com, B.org" splits into "a.com" and " B.org", which become "a.com"
				// and "b.org".
				String[] domains = domainsPref.split(",");
				for (int i = 0; i < domains.length; i++)
				{
					String domain = domains[i].trim().toLowerCase();
					if (!allowedDomains.contains(domain))
					{
						allowedDomains.add(domain);
						logger.log(Level.FINEST, "Added allowed domain: {0}", domain);
					}
				}
			}
			
			// The advanced server should always be allowed, if we're checking domains.
			if (ExtPersistentChatPlugin.getDefault().getPluginPreferences().getBoolean(PREF_CHECK_ALLOWED))
			{
				// The advanced server name is lower-cased but not trimmed, and it is added only
				// while checking is on.
				String advSvrStr = BroadcastSuitePlugIn.getDefault().getPluginPreferences().getString("sametimeAdvancedServerName");
				logger.log(Level.FINEST, "Allowing advanced domain: {0}", advSvrStr);
				
				if (advSvrStr!=null && advSvrStr.length()>0)
				{
					String domain = advSvrStr.toLowerCase();
					if (!allowedDomains.contains(domain))
					{
						allowedDomains.add(domain);
					}
				}
			}
			domainCheckInitialized = true;
		}
		logger.log(Level.FINE, "initDomainCheck exit");
	}
	
	
	// Escapes a value for use inside a single-quoted javascript string.
	private static String jsEscape(String s)
	{
		// Backslashes must be doubled first; otherwise the backslashes added before quotes and
		// newlines would be doubled again. Example: it's becomes it\'s. Double quotes are left as
		// they are because the value sits inside single quotes.
		return s.replace("\\", "\\\\").replace("'", "\\'").replace("\n", "\\n").replace("\r", "\\r");
	}
	
	// Keeps only the characters of a javascript function name (letters, digits, '_', '$' and '.').
	private static String jsFunctionName(String s)
	{
		// Drops every other character, so "cb(x);" becomes "cbx". A missing parameter stays null.
		return s == null ? null : s.replaceAll("[^\\w$.]", "");
	}
	
	// Returns true if the referer's host is an allowed domain, or if domain checking is off.
	private boolean checkDomain(String ref)
	{
		logger.log(Level.FINE, "checkDomain entry: {0}", ref);
		boolean result = false;
		initDomainCheck();
		
		if (checkAllowed)
		{
			if (ref!=null && ref.length()>0)
			{
				// While checking is on, a missing, empty or malformed Referer leaves result false,
				// because any exception is caught and only logged.
				try
				{
					URL url = new URL(ref);
					String domain = url.getHost();
					if (domain!=null)
					{
						logger.log(Level.FINEST, "Checking domain: {0}", domain);
						result = allowedDomains.contains(domain.toLowerCase());
						
						if (!result)
						{
							if (logger.isLoggable(Level.INFO))
								logger.log(Level.INFO, ("Failed domain check: "+domain));
						}
					}
				}
				catch (Throwable t)
				{
					logger.log(Level.INFO, "Error creating URL: {0}", ref);
				}
			}
		}
		else
		{
			result = true;
		}
		logger.log(Level.FINE, "checkDomain exit: {0}", result);
		return result;
	}
		
		/**
     * Handle GET requests
     */
	@Override
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException,
			IOException
	{
		boolean handledAction = false;
		// The name is filtered before it is written at the start of every reply, so the reply
		// cannot hold script outside a plain function name.
		String callbackParamName = jsFunctionName(request.getParameter("callbackParamName"));
		String action = request.getParameter("action");
	    PrintWriter out = response.getWriter();
	    
		logger.log(Level.FINE, "doGet entry");
		
		// Stops polling replies from being served out of a cache; without it, getWindowCallback
		// could keep returning a stale poll answer.
		response.setHeader("Cache-Control", "no-cache");
		
		// If the domain check fails, or action is missing or empty, no branch runs and the reply
		// is returnCode 1.
		if (checkDomain(request.getHeader("Referer")) && action!=null && action.length()>0)
		{
			logger.log(Level.FINEST, "Action: {0}", action);
			// testConnect runs no branch, so a successful test also receives the returnCode 1
			// reply.
			if (!action.equals(TEST_CONNECT))
			{
				if (action.equals(REGISTER_CALLBACK))
				{
					synchronized (xulWindowMap)
					{
					// Registering replaces the stored id and clears earlier data, so only the
					// window registered last can receive callCallback data.
					xulWindowId = request.getParameter(XUL_ID);
		    		logger.log(Level.FINEST, "Register callback: {0}", xulWindowId);
		    		
		    		xulWindowCallbackData = null;
		    		hasCallbackRegistered = true;
					}
		    		
					// Register a callback and hold onto the unique ID.
		    		// Returning here allows the javascript window running the chat to
		    		// pass that unique ID to the java script running this chat.
		    		out.println(callbackParamName+"({callbackpoll:\"5000\"});");
		    		handledAction = true;
				}
				else if (action.equals(CALL_CALLBACK))
				{
					String id = request.getParameter(XUL_ID);
					String data = request.getParameter(USERS);
					String encodeString = request.getParameter("encodeData");
					// Only the exact value "yes" turns on encoding. URLEncoder changes "a b&c"
					// into "a+b%26c".
					boolean encode = ((encodeString!=null && encodeString.equals("yes"))) ? true : false;
					
					if (encode && data!=null)
					{
						data = URLEncoder.encode(data, "UTF-8");
					}
					
					if (logger.isLoggable(Level.FINEST))
						logger.log(Level.FINEST, ("Call callback: "+id+", "+xulWindowId+", "+data+", encode data is "+encodeString));
					synchronized (xulWindowMap)
					{
		    		// Data is kept only when the id matches the registered window; otherwise it is
		    		// dropped and the sender still gets returnCode 1.
		    		if (id.equals(xulWindowId))
		    		{
		    			xulWindowCallbackData = data;
		    		}
					}
				}
				else if (action.equals(LAUNCH_NEW_WINDOW))
				{
					String xulID = request.getParameter(XUL_ID);
					String url = request.getParameter(URL);
					String width = request.getParameter(WIDTH);
					String height = request.getParameter(HEIGHT);
					String title = request.getParameter(TITLE);
					
					if (logger.isLoggable(Level.FINEST))
						logger.log(Level.FINEST, ("Launch new window: "+xulID+", "+url+", "+title));
		    		// The width and height parameters are parsed with Integer.parseInt before the
		    		// bridge opens the browser shell.
		    		JSServiceBridge.LaunchShellBrowser(xulID, url, title, Integer.parseInt(width), Integer.parseInt(height));
				}
				else if (action.equals(REGISTER_WINDOW_LINK))
				{
		    		String localXULId = request.getParameter(XUL_ID);
					String remoteXULId = request.getParameter(PARENT_XUL_ID);
	    		
					if (logger.isLoggable(Level.FINEST))
						logger.log(Level.FINEST, ("Register window link: "+localXULId+", "+remoteXULId));
					synchronized (xulWindowMap)
					{
					// Keyed by the remote (parent) id, so linking the same parent again replaces
					// its earlier local id.
					xulWindowMap.put(remoteXULId, localXULId);
					hasWindowsLinked = true;
					}
				}
				else if (action.equals(OPEN_CHAT))
				{
					String chatID = request.getParameter(CHAT_ID);
					String chatTitle = request.getParameter(CHAT_TITLE);
					
					if (logger.isLoggable(Level.FINEST))
						logger.log(Level.FINEST, ("Open chat: "+chatID+", "+chatTitle));
					JSServiceBridge.openChat(chatID, chatTitle);
				}
				else if (action.equals(REDIRECT_CHATROOM))
				{
					String chatID = request.getParameter(CHAT_ID);
					String chatTitle = request.getParameter(CHAT_TITLE);
					boolean launchRichClient = false;
					IPreferenceStore pref = BroadcastSuitePlugIn.getDefault().getPreferenceStore();
					// launchRichClient stays false when there is no preference store, so in that
					// case the client is told the rich client was not opened.
					if (pref!=null) launchRichClient = pref.getBoolean("chatRoomLaunchURLRichClient");
					
					if (logger.isLoggable(Level.FINEST))
						logger.log(Level.FINEST, ("Redirect chat: "+chatID+", "+chatTitle+", "+launchRichClient+", "+callbackParamName));
							
					if (launchRichClient) JSServiceBridge.openChat(chatID, chatTitle);
					// Tells the page whether the desktop client opened the chat, for example
					// ({launchRichClient:false}).
					out.println(callbackParamName+"({launchRichClient:"+launchRichClient+"});");
					handledAction = true;
				}
				else if (action.equals(CHAT_REFRESH))
				{
		    		logger.log(Level.FINEST, "Refresh chat list ");
					ExtPersistentChatPlugin.getDefault().getData().getTreeDataFromServer(true);
				}
				else if (action.equals(CHAT_ADDED))
				{
					String chatID = request.getParameter(CHAT_ID);
					String folderID = request.getParameter(FOLDER_ID);
		    		
		    		if (logger.isLoggable(Level.FINEST))
		    			logger.log(Level.FINEST, ("Chat added: "+chatID+", "+folderID));
		    		JSServiceBridge.chatAddedToServerFolder(chatID, folderID);
				}
				else if (action.equals(CHAT_REMOVED))
				{
					String chatID = request.getParameter(CHAT_ID);
					logger.log(Level.FINEST, "Chat removed: {0}", chatID);
				   	JSServiceBridge.chatRemovedFromServerFolder(chatID);						
				}
				else if (action.equals(FOLDER_ADDED))
				{
					String folderID = request.getParameter(FOLDER_ID);
					String title = request.getParameter(FOLDER_TITLE);
					String parentID = request.getParameter(PARENT_FOLDER_ID);
		    		
					if (logger.isLoggable(Level.FINEST))
						logger.log(Level.FINEST, ("Folder added: "+folderID+", "+title+", "+parentID));
					JSServiceBridge.folderAddedToServerFolder(folderID, title, parentID);
				}
				else if (action.equals(FOLDER_REMOVED))
				{
					String folderID = request.getParameter(FOLDER_ID);
					logger.log(Level.FINEST, "Folder removed: {0}", folderID);	
				   	JSServiceBridge.folderRemovedFromServerFolder(folderID);	
				}
				else if (action.equals(SEND_EMAIL))
				{
					String emailID = request.getParameter(USER_ID);
					logger.log(Level.FINEST, "Send email: {0}", emailID);
					JSServiceBridge.sendEmail(emailID);
				}
				else if (action.equals(GET_WINDOW_CALLBACK))
				{
					String id = request.getParameter(XUL_ID);
					logger.log(Level.FINEST, "Get window callback: {0}", id);
					synchronized (xulWindowMap)
					{
					// Once data is present, it is returned escaped, and the map entry and both
					// flags are reset. The reset ends this window's handshake.
					if (xulWindowCallbackData!=null)
		    		{
						out.println(callbackParamName+"({callbackdata:'" + jsEscape(xulWindowCallbackData) + "'});");
						handledAction = true;
						logger.log(Level.FINEST, "Returning callback data: {0}", xulWindowCallbackData);
						
						xulWindowMap.remove(id);
						hasCallbackRegistered = false;
						hasWindowsLinked = false;
		    		}
					else
					{
						// With no data yet, the local id linked to this remote id is looked up; it
						// is null when no link was registered.
						String mappedId = xulWindowMap.get(id);
						// A link whose window no longer exists clears both flags, so the next test
						// treats the window as closed.
						if (hasWindowsLinked && JSServiceBridgeUtils.getXULRunnerWindow(mappedId)==null)
						{
							hasCallbackRegistered = false;
							hasWindowsLinked = false;
						}
						
						// The closed-window branch leaves handledAction false, so the poller
						// receives returnCode 1 instead of another poll request.
						if (!hasCallbackRegistered && JSServiceBridgeUtils.getXULRunnerWindow(mappedId)==null)
						{
							// The window must have been closed.
							logger.log(Level.FINEST, "Window must have been closed: {0}", mappedId);
							xulWindowMap.remove(id);
							hasCallbackRegistered = false;
							hasWindowsLinked = false;
						}
						else
						{
							logger.log(Level.FINEST, "Continue polling: {0}", mappedId);
							// Continue polling
				    		out.println(callbackParamName+"({callbackpoll:\"2000\"});");	
							handledAction = true;
						}
					}
					}
				}
				else if (action.equals(SET_STATUS))
				{
					String status = request.getParameter(STATUS);
					logger.log(Level.FINEST, "Set status: {0}", status);
					JSServiceBridge.setStatus(status);
				}
				else if (action.equals(SET_STATUS_MESSAGE))
				{
					String status = request.getParameter(STATUS);
					String statustext = request.getParameter(STATUS_TEXT);
					if (logger.isLoggable(Level.FINEST))
						logger.log(Level.FINEST, ("Set status message: "+status+", "+statustext));
					JSServiceBridge.setStatusText(status, statustext);
				}
				else if (action.equals(OPEN_CHAT_HISTORY))
				{
					String chatId = request.getParameter(CHAT_ID);
					logger.log(Level.FINEST, "Open chat history: {0}", chatId);
					RtcRoomWindow.openChatHistory(chatId);
					handledAction = true;
				}
				else if (action.equals(GET_CHAT_TEXT))
				{
					String chatId = request.getParameter(CHAT_ID);
					String lines = request.getParameter(LINES);
					String byLines = request.getParameter(BY_LINES);
					
					if (logger.isLoggable(Level.FINEST))
					{
						logger.log(Level.FINEST, ("Get chat text: chatId=" + chatId + ", lines=" + lines + ", byLines=" + byLines));
					}
					
					// Stays -1 when lines is missing or not a number, because Integer.parseInt
					// also throws NumberFormatException for null.
					int linesNumber = -1;
					try
					{
						linesNumber = Integer.parseInt(lines);
					}
					catch (NumberFormatException ex)
					{
						logger.log(Level.FINEST, "Get chat text unable to parse: lines= {0}", lines);
					}
					
					// Boolean.parseBoolean is true only for "true" in any letter case; a missing
					// byLines means false.
					RtcRoomWindow.runGetChatTextJob(chatId, linesNumber, Boolean.parseBoolean(byLines));
					RtcRoomWindow.updateFilesInfoInTranscriptJob(chatId);
					handledAction = true;
				}
				else if (action.equals(DOWNLOAD_FILE))
				{
					final String chatId = request.getParameter(CHAT_ID);
					final String fileId = request.getParameter(FILE_ID);
					final String fileName = request.getParameter(FILE_NAME);
				
					String tmpdownloadUrl = null;
					try
					{
						// URLEncoder writes spaces as '+', which a URL path does not read as a
						// space, so each '+' becomes "%20". A literal plus sign is already encoded
						// as %2B, so it is not affected. Example: "my file.txt" gives
						// ".../DocumentShare/c1/f1/my%20file.txt".
						tmpdownloadUrl = HTTPUtils.getAdvancedServerBaseUrl() + "/DocumentShare/" + chatId + "/" + fileId + "/" + URLEncoder.encode(fileName, "UTF-8").replace("+", "%20");
					}
					catch (UnsupportedEncodingException ex)
					{
						logger.severe("FileViewer.processEvent: Failed to UTF-8 encode filename " + fileName);
					}
					// Copied into a final local so the anonymous Runnable can capture it; the copy
					// is null if encoding failed.
					final String downloadUrl = tmpdownloadUrl;
				
				   if (logger.isLoggable(Level.FINEST))
				   {
				    	logger.log(Level.FINEST, ("Download file "+fileName+" for chat "+chatId));
				   }

				    // syncExec runs downloadFile on the SWT display thread and blocks this request
				    // thread until it finishes, so the reply is written only after the download
				    // call returns.
				    Display.getDefault().syncExec(new Runnable(){
					    public void run()
					    {
							FileViewer.downloadFile( chatId, fileName, downloadUrl );
					    }
				    });				
					handledAction = true;
				}
			}
		}
		
		// If the callback hasn't completely been handled, notify the client .
		if (!handledAction)
		{
			// Reached for testConnect, for failed checks, and for every action that writes no
			// reply of its own, such as openChat or chatAdded.
			out.println(callbackParamName+"({returnCode:\"1\"});");
		}
		// Closing the writer ends the response; each request gets exactly one reply line.
		out.close();
		logger.log(Level.FINE, "doGet exit");
	}
}
