package com.ibm.collaboration.realtime.persistentchat;

import com.ibm.collaboration.realtime.bcs.CommunityAdapter;
import com.ibm.collaboration.realtime.bcs.util.UserNameResolver;
import com.ibm.collaboration.realtime.browser.Browser;
import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.chatwindow.ShowHideEmoticonsJob;
import com.ibm.collaboration.realtime.chatwindow.template.TranscriptWriter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventAdapter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.persistentchat.strings.Messages;
import com.ibm.icu.text.DateFormat;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.web.utils.HTTPUtils;
import com.ibm.rtccore.OperationMemento;
import com.ibm.rtccore.Update;
import com.ibm.rtccore.UpdateAdapter;
import com.ibm.rtccore.UserInfoObject;
import com.ibm.rtccore.connection.ResponseHandler;
import com.ibm.rtccore.event.RtcControllerEvent;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationAdapter;
import com.ibm.rtccore.notificationcenter.NotificationCenter;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.HttpMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.FilePartSource;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.lang.StringEscapeUtils;
import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Preferences;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialog;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;

/**
 * Instance fields hold the state of one room, while the static fields (spaces, joining, the
 * reconnect intervals, both locks, inRoomMap and noOfUnReadMap) are shared by every instance in
 * the JVM, so changing one of them affects all open rooms.
 */
public class RtcRoomAdapter {

    /** logger */
    private static final Logger logger = Logger.getLogger(RtcRoomAdapter.class.getName());
    
    /**
     * Set by join from PersistentChatUtil and cleared by destroy; leave skips its cleanup when it
     * is null, but destroy dereferences it directly and therefore needs a prior join.
     */
    private NotificationCenter notificationCenter;
    /**
     * Counts joins minus leaves across all instances: join increments it after every join request
     * and leave decrements it under leaveLock; when leave brings it to zero or below, that
     * instance's destroy runs.
     */
    private static int spaces = 0;
    
    /**
     * Created in the constructor and registered by join under TryingReconnection and
     * ReconnectSuccessful; the first dims the editor and rejoins, the second undims it.
     */
    private NotificationAdapter onTryingReconnection = null;
    private NotificationAdapter onReconnectSuccess = null;

    /**
     * Created lazily by join and closed and set to null by leave and destroy, so the next join
     * builds a fresh one bound to the current controller.
     */
    private UpdateAdapter updateAdapter;
    private String spaceName = null;
    
    /**
     * Each of these adapters is built in the constructor but only receives notifications between
     * join and leave; join registers them, together with the two reconnection adapters, under
     * twelve event names, with joinErrorAdapter serving two names, updateErrorAdapter two and
     * securityAdapter three.
     */
    private NotificationAdapter joinedAdapter = null;
    private NotificationAdapter joinErrorAdapter = null;
    private NotificationAdapter errorAdapter = null;
    private NotificationAdapter updateErrorAdapter = null;
    private NotificationAdapter securityAdapter = null;
    private NotificationAdapter loginAdapter = null;
    
    /**
     * Becomes true only in joinedAdapter, when a Joined notification names this room, and false
     * only in updateErrorAdapter; reconnectJob keeps rescheduling itself while it is false.
     */
    private boolean joined = false;
    /**
     * Incremented by every rejoin call and reset to 0 by any Joined notification; securityAdapter
     * uses a value of 1 or more to show the incorrect-password wording instead of the first
     * prompt.
     */
    private int rejoinAttempts = 0;

    /**
     * Both locks are static, so they serialize across all rooms: rejoinLock wraps the rejoin calls
     * made by reconnectJob and onTryingReconnection, and leaveLock wraps the controller leave, the
     * unread-map removal and the spaces decrement in leave.
     */
    private static Object rejoinLock = new Object();
    private static Object leaveLock = new Object();
    
    /**
     * Created on the first bufferUpdate call and never set back to null; holds Updates in arrival
     * order until processBufferedUpdates replays and clears them.
     */
    private ArrayList<Update> bufferedUpdates = null;
    /**
     * Given by setSpacePassword. join prefers the password PersistentChatUtil has stored for the
     * room and falls back to this field, while rejoin passes this field alone.
     */
    private String password = null;
    /**
     * Only stored and returned by its accessors; the name sent with a join comes from the local
     * Person instead.
     */
    private String displayName;

    /**
     * Set on community logout and on an update error while logged out; communityLoginEvent then
     * rejoins, as long as no reconnection cycle is running, and clears it.
     */
    private boolean rejoinUponLogin = false;
    /**
     * Mirrors the community login state reported to the plugin listener; while it is false an
     * update error does not start reconnection but defers the rejoin to the next login.
     */
    private boolean stConnected = true;
    /**
     * True from a qualifying update error until a Joined notification or leave; while it is set, a
     * join error for this room reschedules reconnectJob instead of showing a dialog, and a login
     * event does not rejoin.
     */
    private boolean reconnecting = false;
    public long mAccessLevel = 0;   
    /**
     * Number of times runReconnectionJob has scheduled the job since the last Joined notification;
     * it selects the short or the long interval.
     */
    private int intervalIndex = 0;
    /**
     * Read by the upload stream after each chunk; setCancelUpload turns it on and the upload code
     * turns it off again after reporting the cancellation to its listener.
     */
    private boolean cancelUpload = false;
    /**
     * Starts true, so every Update that arrives before processBufferedUpdates or
     * setBufferUpdates(false) is queued rather than shown.
     */
    private boolean bufferUpdates = true;

    /**
     * Set by leave after it unregisters everything and cleared by join; rejoin checks it to decide
     * between a full join and a bare controller join.
     */
    private boolean removedListeners = false;
    /**
     * Time of the newest CHAT line or membership change already handled; live updates pass it to
     * processUpdate as the cutoff so that items at or before it are not announced again. -1 means
     * no cutoff.
     */
    private long lastUpdateTime = -1;   
    /**
     * Bounds of the transcript currently shown, set from outside; updateFileInfoInTranscript
     * appends a file newer than lastTranscriptTime, inserts one between the two bounds and leaves
     * out anything older.
     */
    private long firstTranscriptTime=-1;
    private long lastTranscriptTime=-1;
    
    /**
     * Public and static, so one map is shared by every instance; the code here neither reads nor
     * writes it.
     */
    public static Map<String, String> inRoomMap = new HashMap<String, String>();

    	/*
    	 * Check to see if Call Reconnection Job 
    	 * in this instance will make a reconnection attempt
    	 */
    	private boolean callJob = true;

        /*
         * These are preference values used during the reconnection back-off algorithm
         */
        public static final String PREF_RECONNECT_INTERVAL_PERIOD = "initalReconnectIntervalTimePeriod";
        /**
         * Keys read from the plugin preferences on the first qualifying update error; their values
         * replace the static back-off settings below for every room.
         */
        public static final String PREF_RECONNECT_FIRST_INTERVAL = "firstReconnectInterval";
        public static final String PREF_RECONNECT_SECOND_INTERVAL = "secondReconnectInterval";
        

        /* Reconnection backoff algorithm:
         *   -  FIRST_RECONNECT_INTERVAL (milliseconds) between attempts for the first
         *      FIRST_RECONNECT_INTERVAL_PERIOD attempts
         *   -  SECOND_RECONNECT_INTERVAL (milliseconds) between attempts thereafter
         * The defaults are replaced by the preference values on an update error.
         */
        private static int FIRST_RECONNECT_INTERVAL_PERIOD = 10;
        private static long FIRST_RECONNECT_INTERVAL = 60000;
        private static long SECOND_RECONNECT_INTERVAL = 300000;
        
        /**
         * Action codes for updateFileInfoInTranscript, whose switch tests the literal values 0 and
         * 1 that these hold.
         */
        private static int ADD_FILE_INFO = 0;
        private static int REMOVE_FILE_INFO = 1;
    
        /**
         * Static, so it is shared by every room; doJoin polls it every 100 ms and will not call
         * the controller while it is true, and the joined, join-error and security adapters reset
         * it to false.
         */
        private static boolean joining = false;

        /*
         * Map to maintain Number of Unread Lines associated with each room.
         * Room names are the keys here
         */
        public static Map<Object,Object> noOfUnReadMap = new HashMap<Object, Object>();

        
        
	     /**
	     * Reconnect job
	     */
	    private Job reconnectJob = new Job("reconnectRtc") {
	        // Leaves the room on the controller and rejoins while joined is false. joined only
	        // turns true when a Joined notification arrives, so if that has not happened by the
	        // time rejoin returns, the job schedules itself again.
	        protected IStatus run(IProgressMonitor monitor) {
	            if (logger.isLoggable(Level.FINE)) {
	                logger.log(Level.FINE, "Reconnect job entry");
	            }
				if (!joined) {
				    PersistentChatUtil.getHttpRtcController().leave(spaceName);
					synchronized (rejoinLock) {
						rejoin();
					}
				}
				if (!joined) {
					// The job is still in the RUNNING state inside run, so without forceReschedule
					// the state check in runReconnectionJob would skip the reschedule and the
					// cycle would stop.
					runReconnectionJob(true);
				}
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "Reconnect job exit");
				}
				return Status.OK_STATUS;
	        }
	    };

	    /**
	     * Community login/logout listener
	     */
	    private IPersistentChatPluginListener listener = new IPersistentChatPluginListener() {
	        // Rejoins when the plugin reports a relogin, or when a logout or update error asked
	        // for a rejoin and no reconnection cycle is active, then clears the request and undims
	        // the open window.
	        @Override
	        public void communityLoginEvent() {
	            stConnected = true;
	            if (ExtPersistentChatPlugin.isRelogin() || (rejoinUponLogin && !reconnecting)) {
	                rejoin();
	                rejoinUponLogin = false;
	                final ImChatWindowHandler handler = ImChatPlugin.getChatWindow(spaceName);
	                if (handler != null) {
	                    // setDimmed changes SWT widgets, which must happen on the display thread;
	                    // asyncExec queues it there without blocking the caller.
	                    Display.getDefault().asyncExec(new Runnable() {
	                        public void run() {
	                            handler.setDimmed(false);
	                        }
	                    });
	                }
	            }
	        }

	        // leave(true) keeps this listener registered; with leave(false) it would be removed
	        // and the later login event could not trigger the rejoin.
	        @Override
	        public void communityLogoutEvent() {
	            stConnected = false;
	            rejoinUponLogin = true;
	            leave(true);
	        }

	        @Override
	        public void errorConnecting(int errorCode) {
	        }

	        @Override
	        public void connecting() {
	        }
	    };
	    
	    /**
	     * Only builds the adapters and registers the plugin listener; nothing reaches the
	     * NotificationCenter until join is called.
	     */
	    public RtcRoomAdapter(String spaceName)
	    {
	        // reconnectJob is a field initializer, so it already exists here; a system job is
	        // hidden from the progress view.
	        if (reconnectJob != null)
	        	reconnectJob.setSystem(true);
	        this.spaceName = spaceName;
	        ExtPersistentChatPlugin.addListener(listener);
			// Called when the controller starts a reconnection: the editor is dimmed first and a
			// rejoin is requested under the shared rejoinLock.
			onTryingReconnection = new NotificationAdapter() {
		        public void notification(Notification e) {
		            if (logger.isLoggable(Level.FINE)) {
		                logger.log(Level.FINE, "onTryingReconnection: " + e.toString());
		            }
		            
		            disableEditor();
					synchronized (rejoinLock) {
						rejoin();
					}
		        }
		    };
		    
		    onReconnectSuccess = new NotificationAdapter() {
		        public void notification(Notification e) {		        	
					if (logger.isLoggable(Level.FINE)) {
						logger.log(Level.FINE, "onReconnectSuccess");
					}
					enableEditor();
		        }
		    };
			
	        // enable login cookie
			loginAdapter = new NotificationAdapter() {
				@Override
				public void notification(Notification notification) {
					// Copies each cookie the HTTP layer holds into the embedded browser's cookie
					// store after a LoginSuccess notification.
					Cookie[] cookies = HTTPUtils.getCookies();

					// A temporary Shell hosts the Browser only long enough to reach its underlying
					// browser for setCookie, and is disposed once all cookies are set.
					Shell shell = new Shell();
					Browser browser = new Browser(shell, Window.getDefaultOrientation());
					// When a forward proxy is in use, the browser gets the same server, port and
					// credentials as the HTTP layer.
					if (HTTPUtils.isUsingForwardProxy()) {
						browser.setProxy(HTTPUtils.getForwardProxyServerName(),
								HTTPUtils.getForwardProxyServerPort(), HTTPUtils.getForwardProxyUserName(),
								HTTPUtils.getForwardProxyPassword());
					}

					for (int i = 0; i < cookies.length; i++) {
						// Each cookie is passed with its domain and its external form as the URL
						// argument.
						String url = cookies[i].toExternalForm();
						Browser.setCookie(cookies[i].getDomain(), url, browser.getRealBrowser());
					}	
					shell.dispose();

				}
			};
	        
	        // Resets joining, reconnecting, rejoinAttempts and intervalIndex on every Joined
	        // notification, before the room check, so a Joined for any room also clears these
	        // values here.
	        this.joinedAdapter = new NotificationAdapter() {

				public void notification(Notification e) {
					
					joining = false;
					reconnecting = false;
					rejoinAttempts = 0;
					intervalIndex = 0;
					
					Object roomData = e.getData();
					String roomName = null;
					// The notification data is either a UserInfoObject carrying the room name or
					// the room name itself as a String.
					if(roomData instanceof UserInfoObject) {
						roomName = ((UserInfoObject)(roomData)).getRoomName();
					} else {
						roomName = (String)(e.getData());
					}
					// make sure its the right room
					if (!joined && roomName.equals(spaceName)) {
						joined = true;
					
						// highlight the chat window when the room has unread lines
						try {
	
							ImChatWindowHandler  handler = ImChatPlugin.getChatWindow(spaceName);
	
		                    // Counts live in the static noOfUnReadMap keyed by room name; a
		                    // missing entry counts as 0 and switches the gradient off, while, for
		                    // example, 3 unread lines switch it on.
		                    Long o = (Long)noOfUnReadMap.get(spaceName);
		                    if(o==null)
		                    	o = 0L;
		                    
		                    if (logger.isLoggable(Level.FINE))
		                        logger.log(Level.FINE,("in handler check no of unread lines is "+o+" space name "+spaceName));

		                    if(handler == null) {
		                    	// the chat window is not open yet
		                    } else if(o  > 0) {
		                    	handler.setBackgroundGradient(true);
		                    } else {
		                    	handler.setBackgroundGradient(false);
		                    }

		                } catch(NumberFormatException ne) {
		                	//noop
		                }
	
		                // Runs once per transition from not joined to joined, including after each
		                // successful reconnection.
		                RtcRoomWindow.handleChatWindowOpened(spaceName);
					}
	            }
	            
	        };
	        
	        // A payload whose string form equals the room name is this room's own join failure;
	        // any other payload is treated as a controller event whose JSON response names the
	        // session.
	        this.joinErrorAdapter = new NotificationAdapter() {
				public void notification(Notification e) {
					joining = false;
					String identifier = e.getData().toString();
					if (spaceName.equals(identifier)) {
						if(reconnecting) {
							// Without forceReschedule the job is only scheduled when it is idle,
							// so a job already waiting is not scheduled twice.
							runReconnectionJob();
						} else { 
							// Outside a reconnection cycle only the JoinError type shows the
							// dialog; a SessionAccessUnauthorized carrying this room's name as
							// data is only logged.
							if("JoinError".compareTo(e.getType()) == 0)
								RtcRoomWindow.showErrorDialog(spaceName, Messages.ErrorConnectingToServerTitle, Messages.ErrorConnectingToServer, true);
							
							if(logger.isLoggable(Level.FINE))
								logger.log(Level.FINE, "JOIN ERROR: " + e.toString());
						}
					}
					else {
						// Payloads that are not an RtcControllerEvent are caught and leave evt
						// null, so nothing more happens for them.
						RtcControllerEvent evt = null;
						try{
							evt = (RtcControllerEvent)e.getData();
						}
						catch(ClassCastException ex){
							//notification might not be an event--do nothing
						}
						String response = null;
						if(evt != null){
							response = evt.getResponseString();
							if(response != null){
								// The dialog appears only when sessionId matches this room and the
								// type is JoinError or SessionAccessUnauthorized; without a reason
								// the title text is used as the message.
								JSONObject root = PersistentChatUtil.parseJSONAttributes(response);
								String sessionName = (String)root.get("sessionId");
								String errMsg = (String)root.get("reason");
								if(spaceName.equals(sessionName) && ("JoinError".equals(e.getType()) || "SessionAccessUnauthorized".equals(e.getType()))){
									// process error message
									String message = errMsg!=null ?  errMsg : Messages.ErrorConnectingToServerTitle;
									// For reasons starting with ACCESS, the text between the last
									// '[' and the last ']' is shown. Example: "ACCESS_DENIED [Not
									// a member]" becomes "Not a member"; without a bracket pair in
									// that order the whole reason is shown.
									if(message.startsWith("ACCESS")){
										if(message.lastIndexOf('[')>-1 && message.lastIndexOf(']')>message.lastIndexOf('[')){
											message = message.substring(message.lastIndexOf('[')+1, message.lastIndexOf(']'));
										}
									}
									RtcRoomWindow.showErrorDialog(spaceName, Messages.ErrorConnectingToServerTitle, message, true);

									if(logger.isLoggable(Level.FINE))
										logger.log(Level.FINE, "JOIN ERROR: session = " + sessionName + ", type = " +e.getType()+ ", reason = " + errMsg);
								}
							}
						}
					}
				}
	        };
	        
	        // Shows the generic connection-error dialog for a GeneralError and logs every
	        // notification it gets.
	        this.errorAdapter = new NotificationAdapter() {
				public void notification(Notification e) {
					if("GeneralError".compareTo(e.getType()) == 0) {
						RtcRoomWindow.showErrorDialog(spaceName, Messages.ErrorConnectingToServerTitle, Messages.ErrorConnectingToServer);
                    }
					
					if(logger.isLoggable(Level.FINE))
						logger.log(Level.FINE, "ERROR: " + e.toString());
				}
	        };
	        
	        this.updateErrorAdapter = new NotificationAdapter() {
				public void notification(Notification e) {
					// Acts for a controller event whose error code is 0 or for the UpdateError and
					// ConnectionFailed types; anything else is only logged.
					if((e.getData() instanceof RtcControllerEvent && (((RtcControllerEvent) e.getData()).getErrorCode() == 0)) || 
							e.getType() == "ConnectionFailed" || e.getType() == "UpdateError") {
						logger.log(Level.FINE, "UPDATE ERROR: disable chat window and reconnect the chat room");
						// Clearing joined is what lets the next Joined notification run the joined
						// handling again and keeps reconnectJob retrying.
						joined = false;
						
						// When a rejoin is already waiting for the next login, nothing is dimmed
						// or scheduled here.
						if(!rejoinUponLogin) {
							final ImChatWindowHandler handler = ImChatPlugin.getChatWindow(spaceName);
							if (handler != null)
							{
								Display.getDefault().asyncExec(new Runnable() {
									public void run() {
										handler.setDimmed(true);
									}
								});
							}
							
							// While logged in to the community the room enters a reconnection
							// cycle; while logged out, the block below defers the rejoin to the
							// login event instead.
							if(stConnected) {
								reconnecting = true;
								
								// Cleared right after use, so only the first qualifying update
								// error of this instance reads the preferences and starts the job;
								// later errors still dim the window and set reconnecting but start
								// no job from here.
								if (callJob) {

		         					logger.log(Level.FINE, "Call job is true so will invoke the reconnection job");
		        
		         					Preferences thePrefs = ExtPersistentChatPlugin.getDefault().getPluginPreferences();
		                            
		                            // The preference values overwrite the static fields, so the
		                            // new back-off applies to every room, including reconnections
		                            // already in progress.
		                            FIRST_RECONNECT_INTERVAL_PERIOD = thePrefs.getInt(PREF_RECONNECT_INTERVAL_PERIOD);
		                            FIRST_RECONNECT_INTERVAL = thePrefs.getLong(PREF_RECONNECT_FIRST_INTERVAL);
		                            SECOND_RECONNECT_INTERVAL = thePrefs.getLong(PREF_RECONNECT_SECOND_INTERVAL);
		                                   
		                            if (logger.isLoggable(Level.FINE)) {
		                                  logger.log(Level.FINE,"RtcRoomAdapter.FIRST_RECONNECT_INTERVAL_PERIOD " + FIRST_RECONNECT_INTERVAL_PERIOD);
		                                  logger.log(Level.FINE,"RtcRoomAdapter.FIRST_RECONNECT_INTERVAL " + FIRST_RECONNECT_INTERVAL);
		                                  logger.log(Level.FINE,"RtcRoomAdapter.SECOND_RECONNECT_INTERVAL " + SECOND_RECONNECT_INTERVAL);
		                            }
		                  
		                            callJob = false;

		                            // Forces a schedule even if the job is not idle.
		                            runReconnectionJob(true);
		         				}		          
							}
						}
						
						if(!stConnected) {
							// need to rejoin once login again
							rejoinUponLogin = true;
						}
					} 
					
					if(logger.isLoggable(Level.FINE))
						logger.log(Level.FINE, "UPDATE ERROR: " + e.toString());
				}
	        };
	        
	        // Resolves which room the notification is about: a String payload is the room name,
	        // and a controller event gives its room id or, failing that, the sessionId in its JSON
	        // response.
	        this.securityAdapter = new NotificationAdapter() {
	        	
				public void notification(Notification e) {
					
					if (logger.isLoggable(Level.FINE))
                        logger.log(Level.FINE, ("security Adapter is  "+e.getType()));
	
					String identifier = null;
					// joining is reset for every security notification, whatever room it names.
					joining = false;
					if (e.getData() instanceof String) {
						identifier = (String) e.getData();
					} else if (e.getData() instanceof RtcControllerEvent) {
						RtcControllerEvent rorEvent = (RtcControllerEvent) e.getData();
						identifier = rorEvent.getRoomId();
						if (identifier == null) {
							String response = rorEvent.getResponseString();
							if (response != null) {
								JSONObject root = PersistentChatUtil.parseJSONAttributes(response);
								identifier = (String) root.get("sessionId");
							}
						}
					} else {
						if (logger.isLoggable(Level.INFO)) {
							Object data = e.getData();
							logger.log(Level.INFO, "RtcRoomAdapter.notification event has no room: "
									+ ((data == null) ? "null" : data.getClass().getName()));
						}
					}
	
					// Only notifications about this room open dialogs: a forbidden room shows an
					// error, a duplicate join warns and then dims this window, and an invalid
					// password opens the password prompt.
					if (identifier != null && identifier.equals(spaceName)) {
						if ("SessionAccessForbidden".compareTo(e.getType()) == 0)
							RtcRoomWindow.showErrorDialog(spaceName, Messages.MsgTitleError, Messages.MsgNotAuthorized);
						else if ("DuplicateUserJoin".compareTo(e.getType()) == 0) {
							logger.log(Level.FINE, "Same user is trying to login from another device");
	
							final ImChatWindowHandler handler = ImChatPlugin.getChatWindow(spaceName);
							if (handler != null) {
								logger.log(Level.FINE,
										"Handler is not null.  Will display the inactive chat message");
								Display.getDefault().asyncExec(new Runnable() {
									public void run() {
										logger.log(Level.FINE, "Will open the chat room inactive message");
										MessageDialog.openWarning(handler.getShell(), Messages.MultiLoginAlertTitle, Messages.MultiLoginAlertMessage);
										handler.setDimmed(true);
									}
								});
							}
						}
						else if ("SessionPasswordInvalid".compareTo(e.getType()) == 0) // invalid password, prompt for password
						{
							String title = Messages.PasswordDialogTitle;
							String pwd = Messages.PasswordDialogMessage;
							// rejoinAttempts counts rejoin calls since the last Joined, so 0 means
							// the prompt follows the initial join and any higher value means a
							// password already sent by rejoin was refused.
							if(rejoinAttempts >= 1) {
								title = Messages.PasswordDialogIncorrectTitle;
								pwd = Messages.PasswordDialogIncorrectPasswordMessage;
							}
							RtcRoomWindow.showPasswordDialog(spaceName, title, pwd);
						}
					} else {
						// For other rooms, or when no room could be found, a
						// SessionAccessForbidden still dims this window's editor; the reconnect is
						// left to the next update error.
						logger.log(Level.FINE, "SECURITY ERROR: disale the chat room - reconnect will happen once RTC error occurs");
	
						if ("SessionAccessForbidden".compareTo(e.getType()) == 0)
							disableEditor();
					}
				}
	        };
		}

        	/**
        	 * Disable Editor
        	 */
        	private void disableEditor()
        	{
        		// true dims the window's editor.
        		toggleEditor(true);
        	}
        	
        	/**
        	 * Enable Editor
        	 */
        	private void enableEditor()
        	{
        		// false restores the window's editor.
        		toggleEditor(false);
        	}
        	
        	/**
        	 * Toggle Editor on disable and enable events
        	 * 
        	 * @param isDimmed
        	 */
        	private void toggleEditor(final Boolean isDimmed)
        	{
        		// Does nothing when the room has no open chat window; otherwise the change runs
        		// later on the display thread, after this call returns.
        		final ImChatWindowHandler handler = ImChatPlugin.getChatWindow(spaceName);
        		if (handler != null) {
        			Display.getDefault().asyncExec(new Runnable() {
        				public void run() {
        					if (logger.isLoggable(Level.FINE))
        						logger.log(Level.FINE, "toggleEditor: Set Chat Editor Dimmed: " + isDimmed);
        					handler.setDimmed(isDimmed);
        				}
        			});
        		}
        	}
	     
	     /**
	     * Initiate the reconnection job
	     */
	    private void runReconnectionJob() {
	        // Schedules only when the job is idle.
	        runReconnectionJob(false);
	    }

        	private void runReconnectionJob(boolean forceReschedule) {
                // forceReschedule bypasses the idle check, for callers that must schedule while
                // the job is running or waiting. Example with the defaults 10, 60000 and 300000:
                // intervalIndex 0 through 10 passes the "<=" test, so eleven attempts wait 60000
                // ms each and every later one waits 300000 ms until a Joined notification resets
                // the index.
                if (reconnectJob.getState() == Job.NONE || forceReschedule) {
                    /*
                     * Use the reconnection algorithm based on Preference Values
                     */

        			if (intervalIndex <= FIRST_RECONNECT_INTERVAL_PERIOD) {
        				if (logger.isLoggable(Level.FINE))
        					logger.log(Level.FINE, "runReconnectionJob at interval : " + FIRST_RECONNECT_INTERVAL);

        				reconnectJob.schedule(FIRST_RECONNECT_INTERVAL);
        			} else {
        				if (logger.isLoggable(Level.FINE))
        					logger.log(Level.FINE, "runReconnectionJob at interval : " + SECOND_RECONNECT_INTERVAL);
        				
        				reconnectJob.schedule(SECOND_RECONNECT_INTERVAL);
        			}

        			// Counts only real schedules; a skipped reschedule leaves the index as it is.
        			intervalIndex++;
                } else {
                    logger.log(Level.FINE, "runReconnectionJob skipping reschedule");
                }
		}
	    
	    /**
	     * The value is used by rejoin and, when nothing is stored for the room, by join.
	     */
	    public void setSpacePassword(String password) {
	        this.password = password;
	    }
	    
	    /**
	     * Must run before updates or notifications reach this room: it registers every adapter,
	     * builds the update adapter if needed, picks password and display name and then requests
	     * the join. The join result arrives later as a Joined or error notification.
	     */
	    public void join() {

	        // add Notification listeners and register callbacks 
	        notificationCenter = PersistentChatUtil.getNotificationCenter();
			notificationCenter.addNotificationListener("TryingReconnection", onTryingReconnection);
			notificationCenter.addNotificationListener("ReconnectSuccessful", onReconnectSuccess);
	        notificationCenter.addNotificationListener("LoginSuccess", loginAdapter);
	        notificationCenter.addNotificationListener("Joined", joinedAdapter);
	        notificationCenter.addNotificationListener("JoinError", joinErrorAdapter);
	        notificationCenter.addNotificationListener("SessionAccessUnauthorized", joinErrorAdapter);
	        notificationCenter.addNotificationListener("GeneralError", errorAdapter);
	        notificationCenter.addNotificationListener("UpdateError", updateErrorAdapter);
	        notificationCenter.addNotificationListener("ConnectionFailed", updateErrorAdapter);
	        notificationCenter.addNotificationListener("SessionAccessForbidden", securityAdapter);
	        notificationCenter.addNotificationListener("SessionPasswordInvalid", securityAdapter);
	        notificationCenter.addNotificationListener("DuplicateUserJoin", securityAdapter);
	        // Cleared so that a later rejoin calls the controller directly instead of repeating
	        // this registration.
	        removedListeners = false;
	         
	        
	        /*
	         * UpdateAdapter is only created if it doesn't exist.
	         */
	        if (logger.isLoggable(Level.FINE)) {
	               logger.log(Level.FINE, ("updateAdapter is "+updateAdapter));
	        }
	        
	        // Kept across rejoins and only rebuilt after leave or destroy has closed it.
	        if(updateAdapter == null) {
	            // construct before calling join
		        updateAdapter = new UpdateAdapter(spaceName, PersistentChatUtil.getHttpRtcController()){
		            public void update(Update u) {
		            	// Read without a lock here; bufferUpdate checks the flag again under the
		            	// buffer's lock, so an Update that races with processBufferedUpdates is
		            	// handled there.
		            	if(bufferUpdates) {
		            		logger.log(Level.FINE, "calling buffer update");
		            		bufferUpdate(u);
		            	} else {
	                        if (logger.isLoggable(Level.FINE)) {
	                              logger.log(Level.FINE,"calling processupdate " + lastUpdateTime );
	                        }
		            		// Live updates use lastUpdateTime as the cutoff, which each accepted
		            		// item moves forward.
		            		processUpdate(u, lastUpdateTime); 
		            	}
		            }
		        };
	        } 

	        // call HttpRtcController join
	        String INPassword = null;
	        // A password stored for this room wins over the one given to setSpacePassword.
	        String thePwd = PersistentChatUtil.retrievePassword(spaceName);
	        if (thePwd == null) 
	        {
	            thePwd = password;
	        }

        	Person self = PeopleUtil.getLocalPerson(CommunityAdapter.getCommunity());
        	// The directory "Name" attribute is used when present and non-empty; otherwise the
        	// Person's display name is sent.
        	String localPersonDisplayName = (self.getDirectoryInfo()!=null?(String)self.getDirectoryInfo().get("Name"):null);
        	if(localPersonDisplayName==null || localPersonDisplayName.length()==0)
        		localPersonDisplayName = self.getDisplayName();
        	
        	// doJoin is static and synchronized, so join requests from all rooms reach the
        	// controller one at a time.
        	doJoin(spaceName, thePwd, localPersonDisplayName);
	        	
	        if (logger.isLoggable(Level.FINE))
	            logger.log(Level.FINE,"JOINED " + spaceName );
	        // Counted as soon as the request is sent, whether or not the join later succeeds.
	        spaces++;
	    }
	    
	    /**
	     * Counts the attempt first. After leave has unregistered everything, a full join is needed
	     * to register the adapters again, and that path also increments spaces; otherwise only the
	     * controller join is repeated, using the password field and not the stored one.
	     */
	    public void rejoin() {
	    	rejoinAttempts++;
	    	if(removedListeners) {
	    		join();
	    		return;
	    	}
	    	// call HttpRtcController join
	    	

        	Person self = PeopleUtil.getLocalPerson(CommunityAdapter.getCommunity());
        	// Same display-name choice as in join.
        	String localPersonDisplayName = (self.getDirectoryInfo()!=null?(String)self.getDirectoryInfo().get("Name"):null);
            if(localPersonDisplayName==null || localPersonDisplayName.length()==0)
        		localPersonDisplayName = self.getDisplayName();

        	doJoin(spaceName, password, localPersonDisplayName);
	    }
	    
		/**
		 * Join specified RTC collab session
		 * 
		 * Note this is synchronized to avoid concurrent Join attempts.
		 * Waits until any joining session in progress has completed.
		 * 
		 * @param roomName
		 * @param roomPassword
		 * @param userName
		 */
		private static synchronized void doJoin(final String roomName, final String roomPassword, final String userName)
		{
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "Trace entering doJoin({0}, {1})", new String[] { roomName, userName });
				
			/**
			 * Continue to loop on boolean joining until it is finished
			 */
			while (joining)
			{
				// Waits in 100 ms steps while holding the class lock, so other doJoin callers
				// block on the lock until the loop ends; an interrupt is logged and the loop
				// simply continues.
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					logger.log(Level.INFO, "doJoin: InterruptedException", e);
				}
			}
			
			// Only requests the join; success or failure is reported later through the
			// notification adapters.
			PersistentChatUtil.getHttpRtcController().join(roomName, roomPassword, userName);
	    
			if (logger.isLoggable(Level.FINE))
				logger.log(Level.FINE, "Trace exiting doJoin()");
		}
		
        /**
         * Cancels a pending reconnection and ends any reconnection cycle; keepListener true leaves
         * the plugin listener in place so a later login can rejoin. The rest runs only when join
         * has set notificationCenter, so a leave after destroy or before any join does no more
         * than this.
         */
        public void leave(boolean keepListener) {
            if (reconnectJob != null && reconnectJob.getState() != Job.NONE) {
                reconnectJob.cancel();
            }
            reconnecting = false;
            
            if (!keepListener)
                ExtPersistentChatPlugin.removeListener(listener);
            
            if(notificationCenter!=null) {

	            notificationCenter.removeNotificationListener("TryingReconnection", onTryingReconnection);
	            notificationCenter.removeNotificationListener("ReconnectSuccessful", onReconnectSuccess);	            
                notificationCenter.removeNotificationListener("LoginSuccess", loginAdapter);
	            notificationCenter.removeNotificationListener("Joined", joinedAdapter);
	            notificationCenter.removeNotificationListener("JoinError", joinErrorAdapter);
	            notificationCenter.removeNotificationListener("SessionAccessUnauthorized", joinErrorAdapter);
	            notificationCenter.removeNotificationListener("GeneralError", errorAdapter);
	            notificationCenter.removeNotificationListener("UpdateError", updateErrorAdapter);
	            notificationCenter.removeNotificationListener("ConnectionFailed", updateErrorAdapter);
	            notificationCenter.removeNotificationListener("SessionAccessForbidden", securityAdapter);
	            notificationCenter.removeNotificationListener("SessionPasswordInvalid", securityAdapter);
	            notificationCenter.removeNotificationListener("DuplicateUserJoin", securityAdapter);
	            
	            // Closing and dropping the update adapter means the next join creates a new one.
	            if(updateAdapter!=null) {
		            updateAdapter.close();
		            updateAdapter = null;
	            }

                // Tells rejoin that a full join is now required.
                removedListeners= true;
	            // call leave on HttpRtcController
                synchronized (leaveLock) {
	            	// These three steps run under the static leaveLock so the counter and the
	            	// unread map change together with the controller leave.
	            	PersistentChatUtil.getHttpRtcController().leave(this.spaceName);
	            	// The unread count is dropped, so a later Joined finds no entry and treats it
	            	// as 0.
	            	noOfUnReadMap.remove(this.spaceName);
	            	spaces--;
                }
                
	            if (logger.isLoggable(Level.FINE))
	                logger.log(Level.FINE,"LEFT " + spaceName );
	            
	            // spaces is shared by all rooms, yet destroy only clears this instance; after
	            // destroy notificationCenter is null, so a repeated leave on this instance skips
	            // the block above.
	            if(spaces <=0 ) {
	                destroy();
	            }
            } 
        }
        
        /**
         * Also removes the plugin listener, so community login and logout no longer reach this
         * room.
         */
        public void leave() {
            leave(false);
        }
        
        /**
         * Users added to the user map, kept until their userInfo arrives so
         * that the original join timestamp can be used
         */
        private HashMap<String, OperationMemento> bufferedUsers = new HashMap<String, OperationMemento>(10);
        
	   /**
	    * Handles one Update in a fixed order: an error on chatErrorChannel ends processing, then
	    * come CHAT lines, UserMap membership, typing and user info, and docMap file changes.
	    * lastTimestamp is the cutoff: items at or before it are skipped or marked as not to be
	    * appended, and -1 accepts everything. Accepted items move lastUpdateTime forward, but the
	    * cutoff used within this call stays the same.
	    */
	   protected void processUpdate(Update u, long lastTimestamp) {

	      if(logger.isLoggable(Level.FINEST)) {

			  String lineSeparator = System.getProperty("line.separator");
			  StringBuffer sb = new StringBuffer(64);

			  sb.append(lineSeparator).append(lineSeparator).append("processUpdate call with lastTimeStamp = ").append(lastTimestamp).append(lineSeparator);

			  logger.finest(sb.toString());
	      }

	      List operations  = u.getOperationsForContainer("chatErrorChannel");
          // Any operation on the error channel ends processing of the whole update after its
          // messages are handled, so CHAT, UserMap and docMap data in the same update are ignored.
          if ( operations != null && !operations.isEmpty()) {
        	  for ( Iterator iter = operations.iterator(); iter.hasNext();) {
        		  OperationMemento om = (OperationMemento)iter.next();

				  logger.finest("processUpdate chatErrorChannel operation");

        		  JSONObject val = om.getValueAsJson();
        		  String errorMessage = (String)val.get("errorMessage");
        		  
        		  // On the display thread the room is left on the controller, a warning is shown,
        		  // and the window is dimmed and closed; each error operation with a message
        		  // queues its own such runnable.
        		  if ( errorMessage != null) {
        			  final ImChatWindowHandler handler = ImChatPlugin.getChatWindow(spaceName);
        			  if (handler != null) {
        				  logger.log(Level.FINE, "Handler is not null.  Will display the inactive chat message");
        				  Display.getDefault().asyncExec(new Runnable() {
        					  public void run() {
        						  logger.log(Level.FINE, "Will open the chat room inactive message");
        						  PersistentChatUtil.getHttpRtcController().leave(spaceName);
        						  MessageDialog.openWarning(handler.getShell(), Messages.ApplicationErrorTitle, Messages.ApplicationError);
        						  handler.setDimmed(true);
        						  handler.getShell().close();
        					  }
        				  });
        			  }
        		  }
        	  }
        	  return;
          }
	      
	      // process CHAT records
          operations  = u.getOperationsForContainer("CHAT");
          // Without a CHAT list the method returns below; an empty list falls through to the
          // UserMap and docMap steps.
          if ( operations != null) {
        	  for ( Iterator iter = operations.iterator(); iter.hasNext();) {//loop on CHAT operations
        		  OperationMemento om = (OperationMemento)iter.next();

				  logger.finest("processUpdate CHAT operation");

        		  JSONObject val = om.getValueAsJson();
	        		  
	        	  Boolean isSysTextBool = (Boolean)val.get("sysText");
	        	  boolean isSysText = false;
	        	  boolean sysTextForMe = false;
	        	  String partnerDisplayName = (String)val.get("memberDisplayName");
	        	  // A system text is shown only when its memberDisplayName equals the local
	        	  // advanced-server user name; system texts for other members are skipped.
	        	  if(isSysTextBool!=null && isSysTextBool.booleanValue()) {
	        		  isSysText = true;
	        		  sysTextForMe = CommunityAdapter.getAdvancedServerUserName().equals(partnerDisplayName);
	        	  }
	        	  if(isSysText && !sysTextForMe) {
	        		  continue;
	        	  }
	        		  
	        	  // May be null; such a line passes only when there is no cutoff or it is a system
	        	  // text for this user.
	        	  Long textEnteredTime = (Long)val.get("textEnteredTime");
	        		  
	        	  if (logger.isLoggable(Level.FINEST)) {
					  SimpleDateFormat textEnteredTimeFormattedTS = new SimpleDateFormat("hh:mm:ss.SSS");

					  String ts1 = textEnteredTimeFormattedTS.format(new Date(textEnteredTime));
					  String ts2 = textEnteredTimeFormattedTS.format(new Date(lastTimestamp));

					  String lineSeparator = System.getProperty("line.separator");
					  StringBuffer sb = new StringBuffer(64);

					  sb.append("processUpdate time stamp values:").append(lineSeparator).append("textEnteredTime = ").append(
							 textEnteredTime).append(" -> ").append(ts1).append(lineSeparator).append("lastTimestamp = ").append(
							 lastTimestamp).append(" -> ").append(ts2).append(lineSeparator).append("isSysText = ").append(
							 isSysText).append(", isSysTextForMe = ").append(sysTextForMe);

					  logger.finest(sb.toString());
				  }
	    		  
	        	  // Example: with a cutoff of 1000, a line stamped 1000 is skipped and one stamped
	        	  // 1001 is posted and sets lastUpdateTime to 1001; a system text for this user is
	        	  // posted whatever its time.
	        	  if((lastTimestamp==-1 || (textEnteredTime!=null && textEnteredTime>lastTimestamp)) || sysTextForMe) {
	        		  // System texts do not move lastUpdateTime.
	        		  if(!sysTextForMe) {
		        		  lastUpdateTime = (textEnteredTime!=null ? textEnteredTime : -1);
	        		  }
	        		  
		              MessageEvent me = new MessageEvent(MessageEventConstants.ImTextReceived);
			          me.setProperty("connectionUID",CommunityAdapter.getCommunity().getId());
			          me.setProperty("encryptedConversation", HTTPUtils.isUsingHTTPS());
			          String t = "";
			          if(isSysText) {
		        		  t = (String)val.get("sysTextMsg");
		        	  } else {
		        		  t = (String)val.get("richText");
		        	  }
					   logger.finest(t);
	
			           // Image sources in the text are rewritten against the browser base URL
			           // before display; see replaceRelativeImgSrc.
			           me.setProperty("text", replaceRelativeImgSrc(PersistentChatUtil.getBrowserBaseUrl(), t));
			          me.setProperty("hasRichText", new Boolean(true));
			          String localID = CommunityAdapter.getCommunity().getUserId();
			          me.setProperty("localID", localID);
			          // When memberDisplayName equals the local advanced-server user name the
			          // local id is the partner; other senders are resolved from memberLoginId,
			          // falling back to their display name.
			          if(CommunityAdapter.getAdvancedServerUserName().equals(partnerDisplayName)) {
			        	  me.setProperty("partnerID", localID);
			          } else {
				          String loginId = (String)val.get("memberLoginId");
				          String partnerId = UserNameResolver.resolveUserNameToId(loginId, CommunityAdapter.getCommunity());
				          if(partnerId==null)
				        	  partnerId = partnerDisplayName;
				          me.setProperty("partnerID", partnerId);
			          }
			          if(isSysText)
			        	  me.setProperty("systemMessage", "true");
			          me.setProperty("partnerDisplayName", val.get("memberDisplayName"));
			          me.setProperty("conversationID", spaceName);
			          // stash the timestamp for message event processing
			          me.setProperty("timestampms", textEnteredTime);
			          /*
			           * Highlight room to notify new contents
			           */
			          
	                  ImChatWindowHandler handler = ImChatPlugin.getChatWindow(spaceName); 
	                  // Marks the window as having new content for every posted line, on the
	                  // thread that delivered the update.
	                  if (handler != null)
	                      handler.setBackgroundGradient(true);
	                  
		  	          // Posted directly on the update thread, unlike the UserMap events below,
		  	          // which are posted from Jobs.
		  	          MessageProcessor.getInstance().postMessageEvent(me);
	
	        	  }
        	  }
          } else {
              // without CHAT records nothing else of the update is processed
              return;
          }
          
          // process collaborator addition or removal
          operations  = u.getOperationsForContainer("UserMap");
          // The branches below tell UserMap keys apart: a key whose value equals the key marks a
          // member, while keys with a ".pencilCell" or ".userInfo" suffix carry per-member data.
          for ( Iterator iter = operations.iterator(); iter.hasNext();) {
        		  OperationMemento om = (OperationMemento)iter.next();

				  logger.finest("processUpdate UserMap operation");

        		  String key = om.getKey();
	          
                  Object value = om.getValue();
	        		  
	              boolean remove = false;
	              String op = om.getOperationName();
	              if("remove".equals(op)) 
	            	  remove = true;
	              if(key.equals(value)) { 
	            	  // user left the room
		              if (remove) {
			              // Example: with a cutoff of 5000, an exit stamped 5000 is posted with
			              // appendSystemMessage "false", while one stamped 5200 is posted with
			              // "true" and sets lastUpdateTime to 5200.
			              long timestamp = om.getTimeStamp();
		            	  MessageEvent me = new MessageEvent(MessageEventConstants.ManyToManyUserEnterExit);
				          me.setProperty("action", "exit");
				          me.setProperty("timestampms", new Long(timestamp) );
				          if(lastTimestamp!=-1 && timestamp <= lastTimestamp) {
				        	  me.setProperty("appendSystemMessage", "false");
				          } else {
			        		  lastUpdateTime = timestamp;
					          me.setProperty("appendSystemMessage", "true");
				          }
				          me.setProperty("appendMessageForExternal", Boolean.TRUE);
				          me.setProperty("conversationID",	spaceName);
					      me.setProperty("connectionUID",CommunityAdapter.getCommunity().getId());
				          // The local user's own exit is posted at once with the local id; other
				          // exits resolve the id in a system Job off the update thread.
				          if(CommunityAdapter.getAdvancedServerUserName().equals(key)) {
				        	  me.setProperty("partnerID", CommunityAdapter.getCommunity().getUserId() );	
				        	  MessageProcessor.getInstance().postMessageEvent(me);
				          } else {
					          Job j = new Job("resolveJob") {
					        	  @Override
					        	  protected IStatus run(IProgressMonitor monitor) {
						        	  String partnerId = null;
						        	  // is it userInfo child message or pencilCell
						        	  if(key.indexOf(".userInfo")==-1  && key.indexOf(".pencilCell")==-1 && key.indexOf(".nameCell")==-1 && key.indexOf(".vmmId")==-1) {
							        	  partnerId = UserNameResolver.resolveUserNameToId(key, CommunityAdapter.getCommunity());
						        	  }
						        	  if(partnerId==null)
						        		  partnerId = key;
						        	  me.setProperty("partnerID", partnerId );
						        	  MessageProcessor.getInstance().postMessageEvent(me);
						        	  return Status.OK_STATUS;
					        	  }
					          };
					          j.setSystem(true);
					          j.schedule();

				          }
		              } else {
		            	  // user entered the room; the message is posted once its userInfo arrives
		            	  synchronized (bufferedUsers) {
		            		  // The entry is not announced yet; its memento is kept so that the
		            		  // enter event, posted when the member's ".userInfo" arrives, carries
		            		  // the join timestamp.
		            		  bufferedUsers.put(key, om);
		            	  }
		              }
	              } else if(key.indexOf(".pencilCell")>-1) {
	            	  logger.finest("processUpdate UserMap.pencilCell operation");
	            	  Job j = new Job("resolveJob") {
	            		  @Override
	            		  protected IStatus run(IProgressMonitor monitor) {
			        	  MessageEvent me = new MessageEvent(MessageEventConstants.ImTextTyping);
	
                          String keyId = key.substring(0, key.indexOf(".pencilCell"));
	
			              if (CommunityAdapter.getAdvancedServerUserName().equals(keyId)) {
					          me.setProperty("partnerID", CommunityAdapter.getCommunity().getUserId());
			              } else {
			                  String pid = UserNameResolver.resolveUserNameToId(keyId, CommunityAdapter.getCommunity());
					          if(pid==null)
					        	  pid = keyId;
					          me.setProperty("partnerID", pid);
			              }
			              me.setProperty("connectionUID",CommunityAdapter.getCommunity().getId());
			              me.setProperty("conversationID", spaceName);
	
					      if(value instanceof Boolean ) {
					    	  me.setProperty("isTyping", value);
					      } else if(value instanceof String) {
					    	  me.setProperty("isTyping", new Boolean("true".equals(value)));
					      }
	
			        	  MessageProcessor.getInstance().postMessageEvent(me);
	            		  return Status.OK_STATUS;
	            	  }
	              };
	              j.setSystem(true);
	              j.schedule();
			          
	              } else if(key.indexOf(".userInfo")>-1) {
	            	  // Uses the timestamp of the buffered membership entry when there is one and
	            	  // removes that entry; otherwise the userInfo operation's own timestamp is
	            	  // used.
	            	  long timestamp = -1;
	            	  String resolvedKey = key.substring(0, key.indexOf(".userInfo"));
	            	  synchronized (bufferedUsers) {
	            		  OperationMemento rom = bufferedUsers.get(resolvedKey);
	            		  if(rom!=null) {
	            			  timestamp = rom.getTimeStamp();
	            			  bufferedUsers.remove(resolvedKey);
	            		  }
	            	  }
                      
		              JSONObject userInfo = om.getValueAsJson();
		              // A userInfo without a JSON value posts nothing, although its buffered entry
		              // has already been removed.
		              if (userInfo != null) {
			              boolean isAnon = false;
			              Boolean val = (Boolean)userInfo.get("isAnon");
			              if(val!=null) {
			            	  isAnon = val.booleanValue();
			              }
			              String loginId = (String)userInfo.get("loginId");
			              String displayName = (String)userInfo.get("displayName");
	
			        	  timestamp = (timestamp!=-1 ? timestamp : om.getTimeStamp());
			              // A removed userInfo is reported as an exit and any other operation as
			              // an enter; anonymous members are also marked external.
			              boolean leaving = remove;
			              MessageEvent me = new MessageEvent(MessageEventConstants.ManyToManyUserEnterExit);
			              me.setProperty("action", (leaving ? "exit" : "enter") );	              
			              me.setProperty("loginId", loginId );
			              if (displayName != null) {
			                  me.setProperty("partnerDisplayName", displayName);
			              }
			              if(isAnon) {
			            	  me.setProperty("isExternal", Boolean.TRUE );
			            	  me.setProperty("appendMessageForExternal", Boolean.TRUE);
			              }
			              me.setProperty("timestampms", new Long(timestamp) );
			              // Same cutoff rule as for exits: at or before the cutoff the event is
			              // posted without appending a system message.
			              if(lastTimestamp!=-1 && timestamp <= lastTimestamp) {
				        	  me.setProperty("appendSystemMessage", "false");
				          } else {
				        	  lastUpdateTime = timestamp;
			        		  me.setProperty("appendSystemMessage", "true");
				          }
			              me.setProperty("conversationID", spaceName);
					      me.setProperty("connectionUID",CommunityAdapter.getCommunity().getId());
	
		        	      // postMessage resolves the partner id from loginId in a Job before
		        	      // posting.
		        	      postMessage(me);
		              }
	              }
          }
		// process document map added or deleted
		JSONArray addedFilesJson = new JSONArray();
		JSONArray removedFilesJson = new JSONArray();
		// docMap removals and additions each post a file-list event for this room, and are also
		// gathered into two arrays so the transcript is updated once per update.
		List docOperations = u.getOperationsForContainer("docMap");
		for (Iterator iter = docOperations.iterator(); iter.hasNext();) {
			OperationMemento docMementToProcess = null;
			docMementToProcess = (OperationMemento) iter.next();

			logger.finest("processUpdate docMap operation");

			// A removal posts its event from a Job scheduled without delay and carries only the
			// key as uid.
			if ("remove".equals(docMementToProcess.getOperationName())) {
				JSONObject removedFile = new JSONObject();
				removedFile.put("id", docMementToProcess.getKey());
				removedFile.put("size", 0);
				removedFilesJson.add(removedFile);

				final MessageEvent me = new MessageEvent(new MessageEventCode("/app/pchat/file/list/" + spaceName));
				me.setProperty("action", "remove");
				me.setProperty("uid", docMementToProcess.getKey());

				Job j = new Job("delay") {
					@Override
					protected IStatus run(IProgressMonitor monitor) {
						MessageProcessor.getInstance().postMessageEvent(me);
						return Status.OK_STATUS;
					}
				};
				j.setSystem(true);
				j.schedule();
			} else {
				String uid = docMementToProcess.getKey();
				JSONObject document = docMementToProcess.getValueAsJson();

				// An addition copies every field of the document JSON into the event and then sets
				// action and uid, so document fields with those names are overwritten; the event
				// is posted by a Job scheduled 1000 ms later. Additions without a JSON value are
				// skipped entirely.
				if (document != null) {

					addedFilesJson.add(document);

					final MessageEvent me = new MessageEvent(new MessageEventCode("/app/pchat/file/list/" + spaceName));
					Set documentKeys = document.keySet();
					Iterator documentIter = documentKeys.iterator();
					while (documentIter.hasNext()) {
						Object documentKey = documentIter.next();
						me.setProperty((String) documentKey, document.get(documentKey));
					}
					me.setProperty("action", "add");
					me.setProperty("uid", uid);

					Job j = new Job("delay") {
						@Override
						protected IStatus run(IProgressMonitor monitor) {
							MessageProcessor.getInstance().postMessageEvent(me);
							return Status.OK_STATUS;
						}
					};
					j.setSystem(true);
					j.schedule(1000);
				}
			}
		}

		// add multiple files or remove multiple files to transcript
		if (addedFilesJson.size() > 0) {
			logger.finest("processUpdate docMap multiple files operation ADD");
			updateFileInfoInTranscript(addedFilesJson);
		}
		if (removedFilesJson.size() > 0) {
			logger.finest("processUpdate docMap multiple files operation REMOVE");
			removeFileInfoInTranscript(removedFilesJson);
		}

        }

        /**
         * Removes the same twelve listeners as leave and closes the update adapter, then drops the
         * NotificationCenter, so it needs join to have set it first.
         */
        public void destroy() {
	        notificationCenter.removeNotificationListener("TryingReconnection", onTryingReconnection);
	        notificationCenter.removeNotificationListener("ReconnectSuccessful", onReconnectSuccess);
            notificationCenter.removeNotificationListener("LoginSuccess", loginAdapter);
	        notificationCenter.removeNotificationListener("Joined", joinedAdapter);
	        notificationCenter.removeNotificationListener("JoinError", joinErrorAdapter);
	        notificationCenter.removeNotificationListener("SessionAccessUnauthorized", joinErrorAdapter);
	        notificationCenter.removeNotificationListener("GeneralError", errorAdapter);
	        notificationCenter.removeNotificationListener("UpdateError", updateErrorAdapter);
	        notificationCenter.removeNotificationListener("ConnectionFailed", updateErrorAdapter);
	        notificationCenter.removeNotificationListener("SessionAccessForbidden", securityAdapter);
	        notificationCenter.removeNotificationListener("SessionPasswordInvalid", securityAdapter);
	        notificationCenter.removeNotificationListener("DuplicateUserJoin", securityAdapter);
	        
	        if(updateAdapter!=null) {
	            updateAdapter.close();
	            updateAdapter = null;
	        }
	        notificationCenter = null;
        }
        
        /**
         * These overloads pass no MessageEventAdapter, so the server's reply never produces a
         * file-list event for them.
         */
        public void uploadFile(String fileName, boolean addToCatalog) {
        	uploadFile(null, fileName, addToCatalog, null);
        }

        public void uploadFile(String fileName, boolean addToCatalog, FileUploadListener file_listener) {
        	uploadFile(null, fileName, addToCatalog, file_listener);
        }
        
        
        /**
         * Returns at once on a null name; everything else runs in a system Job. A file that does
         * not exist is skipped without any callback, and any Throwable is printed and reported to
         * the listener through uploadError.
         */
        protected void uploadFile(final MessageEventAdapter adapter, final String fileName, final boolean addToCatalog, final FileUploadListener file_listener) {
            if(fileName==null) {
                return;
            }
            
            final FileUploadListener listener = file_listener;
            final boolean catalog = addToCatalog;
            final String file = fileName;

                	Job  j = new Job("uploadJob") {
            			 @Override
            			protected IStatus run(IProgressMonitor monitor) {
            				 	try {
	            		        File f = new File(file);
	                            if(f.exists()) {
	                                
	                                String name = f.getName();
	                                
	                                // Example: for room "R" with catalog false the URL ends
	                                // "/DocumentShare/R?uploadOnly=1&catalog=0"; with catalog true
	                                // the catalog parameter is left out.
	                                String uploadUrl = HTTPUtils.getAdvancedServerBaseUrl() + "/DocumentShare/" + spaceName + "?uploadOnly=1" +(catalog?"":"&catalog=0");
	                                String src = null;
	                                
	                                double ver = ExtPersistentChatPlugin.getServerVersion();
	                                
	                                // Servers above 8.52 get a URL-encoded name plus
	                                // encodedFilename=true; older ones get an HTML-escaped name.
	                                // E.g. "a b&c.txt" becomes "a+b%26c.txt" or "a b&amp;c.txt".
	                                if(ver > 8.52) {
	                                	src = URLEncoder.encode(name, "UTF-8");	 
	                                	uploadUrl += "&encodedFilename=true"; 
	                                } else {
	                                	src = StringEscapeUtils.escapeHtml(name);
	                                }
	                                
	                                if (logger.isLoggable(Level.FINER)) {
	                                    logger.log(Level.FINER, "uploadJob: serverVersion={0}, file={1}, url={2}", new Object[] {ver, src, uploadUrl});
	                                }

	                                PostMethod filePost = new PostMethod(uploadUrl);
	                                // The encoded or escaped name is used both as the part name
	                                // and as the file name sent to the server.
	                                FilePartSource sourceFile = new FilePartSource(src, f);
	                                Part[] parts = {
	                                    new FilePart(src, sourceFile)
	                                     {
	                                        // Replaces the default body writer to stream the file
	                                        // in 4096-byte chunks, report each chunk's size to the
	                                        // listener and stop early when cancelUpload is set. An
	                                        // empty file writes nothing and reports neither
	                                        // completion nor error.
	                                        protected void sendData(OutputStream out) throws IOException {
	                                            
	                                            long len = lengthOfData();
	                                            
	                                            if (len == 0) {
	                                                // this file contains no data, skip it
	                                                return;
	                                            }

	                                            // Allow partial uploads to be canceled
	                                            byte[] tmp = new byte[4096];
	                                            InputStream instream = getSource().createInputStream();
	                                            try {
	                                                int len1;
	                                                // The read happens before the flag test, so the
	                                                // chunk read when cancellation is noticed is not
	                                                // written.
	                                                while ( ((len1 = instream.read(tmp)) >= 0) && !cancelUpload ) {
	                                                    out.write(tmp, 0, len1);
	                                                    if(listener!=null) {
	                                                        listener.bytesUploaded(len1);
	                                                    }
	                                                }
	                                                // Completion is reported once the body has been
	                                                // written, before the server has answered.
	                                                if(listener!=null) {
	                                                    if(cancelUpload) {
	                                                        cancelUpload = false;
	                                                        listener.uploadError("cancelled");
	                                                    } else 
	                                                        listener.uploadComplete();
	                                                }
	                                            } finally {
	                                                // we're done with the stream, close it
	                                                instream.close();
	                                            }
	                                        }
	                                    }
	                                };
	                                
	                                filePost.setRequestEntity(new MultipartRequestEntity(parts, filePost.getParams()));
	                                
	                                // The response is acted on only for status 200, a parsable
	                                // JSON body, an upload made with catalog false and a
	                                // caller-supplied adapter; then the first entry of "received"
	                                // becomes an add event delivered straight to that adapter. An
	                                // IOException while reading the body is ignored.
	                                PersistentChatUtil.getHttpClient().execMethod(filePost, new ResponseHandler() {
	
		                                public void processResponse(int status_code,  org.apache.commons.httpclient.HttpMethod httpMethod) {
		                                    try {
		                                        String response = httpMethod.getResponseBodyAsString();
		                                        JSONObject fileUIDS = PersistentChatUtil.parseJSONAttributes(response);
		                                        if (httpMethod.getStatusCode() == 200 &&  fileUIDS!=null && !catalog) {
		                                        	if(adapter!=null) {
			    	                                    JSONArray receivedFiles = (JSONArray)fileUIDS.get("received");
			
			    	                                    if(receivedFiles!=null) {
			    	                                        JSONObject receivedFile = (JSONObject)receivedFiles.get(0);
			    	                                        final MessageEvent me = new MessageEvent(new MessageEventCode("/app/pchat/file/list/" + spaceName));
			    	                                        me.setProperty("name", receivedFile.get("name"));
			    	                                        me.setProperty("url", "/DocumentShare");
			    	                                        me.setProperty("id", receivedFile.get("id"));
			    	                                        me.setProperty("action", "add");
			    	                                        adapter.handleMessageEvent(me);
			    	                                    }
		                                        	}
		                                        }
		                                    } catch (IOException io) {
					                        	//noop
		                                    }
		                                }
	                                });
	                                
	                            } 
	            		    } catch (Throwable e1) {
	            		    	e1.printStackTrace();
	            		    	if(listener!=null) {
	            		    		listener.uploadError(e1.toString());
	            		    	}
	            		    }
            			 	return Status.OK_STATUS;
					}
                	};
                	j.setSystem(true);
                	j.schedule();
        }

        /**
         * Ignores a null uid; otherwise sends an HTTP DELETE for /DocumentShare/<room>/<uid> from
         * a system Job. The handler reads the status code and takes no further action.
         */
        public void deleteFile(final String uid) {
            if(uid==null) {
                return;
            }
            	Job  j = new Job("deleteJob") {
 		           @Override
            		  protected IStatus run(IProgressMonitor monitor) {
 		         	  final HttpMethod deleteMethod = PersistentChatUtil.getMethod("DELETE", HTTPUtils.getAdvancedServerBaseUrl() + "/DocumentShare/" + spaceName + "/" + uid);
	                  PersistentChatUtil.getHttpClient().execMethod(deleteMethod, new ResponseHandler() {
	                      public void processResponse(int status_code, org.apache.commons.httpclient.HttpMethod httpMethod) {
	                          httpMethod.getStatusCode();
	                      }
	                  });
 		        	  return Status.OK_STATUS;
            	  }
                };
                j.setSystem(true);
                j.schedule();
        }

        /**
         * The list is created outside the lock on first use. Under the lock the flag is read
         * again: while buffering, the update is queued; once buffering has ended, the queue is
         * cleared and the update is processed at once with no cutoff.
         */
        private void bufferUpdate(Update u) {
            if(bufferedUpdates==null) {
                bufferedUpdates = new ArrayList<Update>();
            }
            synchronized (bufferedUpdates) {
	        	if(bufferUpdates) {
                    if (logger.isLoggable(Level.FINE))
                        logger.log(Level.FINE, ("adding to buffer updates "+u));

	            	bufferedUpdates.add(u);
	            } else {
                    bufferedUpdates.clear();
                    logger.log(Level.FINE, "going to call process updates");
                    processUpdate(u, -1);
	            }
        	}
        }

        /**
         * -1 replays every buffered item without a cutoff.
         */
        protected void processBufferedUpdates() {
            processBufferedUpdates(-1);
        }
        
        /**
         * With nothing ever buffered, buffering just ends and lastUpdateTime takes the given
         * cutoff for the live updates that follow. Otherwise the queue is replayed in arrival
         * order with that cutoff, cleared and switched off inside one lock, so a concurrent
         * bufferUpdate waits and then processes its update directly. Example: replaying with 5000
         * when lines stamped 4000 and 6000 are queued posts only the 6000 line and leaves
         * lastUpdateTime at 6000.
         */
        protected void processBufferedUpdates(long lastTimestamp) {
            if(bufferedUpdates==null) {
                bufferUpdates = false;
                lastUpdateTime = lastTimestamp;
                return;
            }
            
            synchronized (bufferedUpdates) {
                for (Iterator<Update> iter = bufferedUpdates.iterator(); iter.hasNext();) {
                    Update u = iter.next();
                    processUpdate(u, lastTimestamp);
                }
                bufferedUpdates.clear();
                bufferUpdates = false;
            }
        }
        
        /**
         * Sends a line typed in the room's window to the room. The server stamps it with its sender
         * and time and passes it to every participant on the CHAT channel.
         */
        public void sendText(String text) {
            // The line goes out as a JSON object holding only richText, on the CHAT channel that
            // processUpdate reads.
            JSONObject line = new JSONObject();
            line.put("richText", text); //$NON-NLS-1$
            PersistentChatUtil.getHttpRtcController().sendMessage(spaceName, "CHAT", line.toString(), null); //$NON-NLS-1$
        }

        public void setDisplayName(String name) {
            displayName = name;
        }

        public String getDisplayName() {
            return displayName;
        }

        /**
         * Affects only an upload whose body is being streamed; it is checked after each 4096-byte
         * read.
         */
        public void setCancelUpload(boolean b) {
            cancelUpload = b;
        }
        
        /**
         * Switching buffering off here does not replay queued updates; processBufferedUpdates does
         * both.
         */
        protected void setBufferUpdates(boolean b) {
            bufferUpdates = b;
        }
        
        /**
         * Tells whether a queued, not yet shown update already holds a given item. With richText
         * set, it looks for a CHAT line with exactly that time, sender display name and text;
         * otherwise, with action set, for a userInfo change with exactly that time and display
         * name, where "1" matches an addition and "0" a removal. With both null, or an empty
         * queue, the answer is false.
         */
        protected boolean existsInBuffer(long timeStamp, String display_name, String action, String richText) {
            if(bufferedUpdates==null || bufferedUpdates.size()==0) {
                return false;
            }
            // Works on an array copy, so the loop is not affected by updates queued while it runs.
            Update[] array = bufferedUpdates.toArray(new Update[bufferedUpdates.size()]);
            for(Update u : array) {
                if(richText!=null) {
                    List operations  = u.getOperationsForContainer("CHAT");
                    if ( operations != null) {
                        for ( Iterator iter = operations.iterator(); iter.hasNext();) {
                            OperationMemento om = (OperationMemento)iter.next();
                            JSONObject val = om.getValueAsJson();
                            String value = (String)val.get("richText");
                            String dName = (String)val.get("memberDisplayName");
		        	        Long textEnteredTime = (Long)val.get("textEnteredTime");
                            if(textEnteredTime!=null && textEnteredTime==timeStamp && dName!=null && dName.equals(display_name)
                                && value!=null && value.equals(richText)) {
                                return true;
                            }
                        }
                    }
                }
                else if(action!=null) {
                    List operations  = u.getOperationsForContainer("UserMap");
                    if ( operations != null) {
                        for ( Iterator iter = operations.iterator(); iter.hasNext();) {
                            OperationMemento om = (OperationMemento)iter.next();
                            String key = om.getKey();
                            boolean remove = false;
                            String op = om.getOperationName();
                            if("remove".equals(op)) 
                                remove = true;
                            if(key.indexOf(".userInfo")>-1) {
                                JSONObject val = om.getValueAsJson();
                                if (val != null) {
                                    String dName = (String)val.get("displayName");
                                    long ts = om.getTimeStamp();
                                    if(ts==timeStamp) {
                                        if(dName!=null && ((remove && "0".equals(action)) || (!remove && "1".equals(action))) && dName.equals(display_name)) {
                                            return true;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            }
            return false;
        }
        
        /**
         * This method relativises the URLs of img src elements
         * 
         * @param baseURL
         * @param html
         * @return The html with img src elements relativised
         */
        protected static String replaceRelativeImgSrc(String baseURL, String html)
        {
            // null stays null.
            if (html == null) return null;
            
            // Walks every img tag that the shared pattern finds and copies the text between tags
            // unchanged. A src starting with "data:" is kept, one on the advanced server is kept,
            // one on another http or file host is rewritten to the advanced server when that host
            // is trusted and dropped otherwise, and any other src is treated as relative and
            // prefixed with baseURL.
            Matcher imgTagMatcher = ShowHideEmoticonsJob.imgPattern.matcher(html);
            StringBuffer newHtml = new StringBuffer();
             
    		try
    		{
    		    int appendStart = 0;
                boolean textReplaced = false;
                while (imgTagMatcher.find()) {
                    textReplaced = true;
                    String imgTag = imgTagMatcher.group();
                    newHtml.append(html.substring(appendStart, imgTagMatcher.start()));
                    // Only a double-quoted src is recognised; a tag without one is left out of the
                    // result, since appendStart moves past it anyway.
                    int srcIndex = imgTag.indexOf("src=\"");
                    
                    if (srcIndex > -1) {
                        int srcAttrLength = "src=\"".length();
                        srcIndex = srcIndex + srcAttrLength;
                        int endSrcIndex = imgTag.indexOf("\"", srcIndex);
                        String srcVal = imgTag.substring(srcIndex, endSrcIndex);
                        newHtml.append(imgTag.substring(0,srcIndex));
                        if (srcVal.indexOf("data:") == 0)
                            newHtml.append(srcVal);
                        else if (srcVal.indexOf("http") == 0 || srcVal.indexOf("file") == 0) {
	                        	// The comparison is case-insensitive and requires the server base
	                        	// URL at the very start of src.
	                        	if( srcVal.toLowerCase().indexOf(HTTPUtils.getAdvancedServerBaseUrl().toLowerCase()) != 0){
		                        	if(logger.isLoggable(Level.FINEST)){
		                        		logger.log(Level.FINEST, new StringBuilder(" substring ").append(srcVal.substring(0, srcVal.indexOf("/", srcVal.indexOf("//") + 2))).toString());
		                        	}
		                        	/*
				    				 * Use the trusted host list - only sources from those servers are displayed.
				    				 */
		                        	String hostPart = srcVal.substring(srcVal.indexOf("//") + 2);
		                        	String servername = hostPart.indexOf(":") > -1 ? hostPart.substring(0, hostPart.indexOf(":")) : hostPart.replaceFirst("(?s)/.*", "");
		                        	String trustedHosts = ExtPersistentChatPlugin.getDefault().getPluginPreferences().getString("trustedHosts");

		                        	if(logger.isLoggable(Level.FINEST)){
		                        		logger.log(Level.FINEST, new StringBuilder("index is ").append(trustedHosts.toLowerCase().indexOf(servername.toLowerCase())>=0).toString());
		                        	}
		                        	
		                        	// The test is a case-insensitive substring search in the
		                        	// trustedHosts preference text. When it fails, nothing is
		                        	// appended for the src value, so the tag keeps an empty src.
		                        	if(trustedHosts!=null && trustedHosts.toLowerCase().indexOf(servername.toLowerCase())>=0) {
		                        		Pattern p = Pattern.compile(srcVal.substring(0, srcVal.indexOf("/", srcVal.indexOf("//") + 2)));
		                        		Matcher m = p.matcher(srcVal);
		                        		srcVal = m.replaceAll(HTTPUtils.getAdvancedServerBaseUrl());
		                        		newHtml.append(srcVal);
				    					if(logger.isLoggable(Level.FINEST)){
				    								logger.log(Level.FINEST, new StringBuilder(" sb after appending ").append(newHtml.toString()).toString());
				    					}
		                        	}
	                        	} else {
	                        		newHtml.append(srcVal);
	                        	}
                        } else {
                        	// Relative sources are joined to baseURL by plain concatenation, so
                        	// baseURL must already end the way the path expects.
                        	newHtml.append(baseURL);	
                        	newHtml.append(srcVal);
                        }

                        // The rest of the tag, from the closing quote of src on, is copied
                        // unchanged.
                        newHtml.append(imgTag.substring(endSrcIndex));
                    }
                    appendStart = imgTagMatcher.end();
                }
                
                // Without any img tag the original string is returned as is.
                if (textReplaced) {
                    newHtml.append(html.substring(appendStart));
                    String ret = newHtml.toString();
                    // help garbage collection
                    newHtml = null;
                    imgTagMatcher = null;
    			    return ret;
                }
                
                // help garbage collection
                newHtml = null;

                return html;
    		} catch (Exception e) {
    		    logger.log(Level.WARNING, e.getMessage(), e);
    		}
    		return html;
        }
        
        /**
         * Posts a user enter or exit from a system Job named after the event code. The local
         * user's own login maps to the local id; other logins are resolved, falling back to the
         * login id itself.
         */
        private void postMessage(final MessageEvent me) {
        	logger.log(Level.FINEST, "Trace entering method: postMessage({0})", me);

        	 final String threadName = "POST_" + me.getMessageEventCodeString();
        	 Job j = new Job(threadName) {
        		 @Override
        		 protected IStatus run(IProgressMonitor monitor) {
	    			String loginId = (String)me.getProperty("loginId");
		             if(CommunityAdapter.getAdvancedServerUserName().equals(loginId)) {
			        	  me.setProperty("partnerID", CommunityAdapter.getCommunity().getUserId() );	
			          } else {
				          String partnerId;
				          partnerId = UserNameResolver.resolveUserNameToId(loginId, CommunityAdapter.getCommunity());
				          if(partnerId==null)
				        	  partnerId = loginId;
				          me.setProperty("partnerID", partnerId );
			          }			
				
	   	        	  MessageProcessor.getInstance().postMessageEvent(me);
    				   return Status.OK_STATUS;
    			 	}
        	 };
             j.setSystem(true);
             j.schedule();
        	 logger.log(Level.FINEST, "Trace exiting method: postMessage()");
        }
        
        /**
         * Lower bound used by updateFileInfoInTranscript; files at or before it are not shown.
         */
        public void setFirstTranscriptTime(long firstTranscriptTime)
        {
        	this.firstTranscriptTime = firstTranscriptTime;
        }
        
        /**
         * Upper bound; files after it are appended at the end of the transcript.
         */
        public void setLastTranscriptTime(long lastTranscriptTime)
        {
        	this.lastTranscriptTime = lastTranscriptTime;
        }

        /**
         * Applies REMOVE_FILE_INFO, cutting each listed file's link out of the transcript.
         */
        public void removeFileInfoInTranscript(JSONArray filesJson)
        {
        	updateFileInfoInTranscript(filesJson, REMOVE_FILE_INFO);
        }
        
        public void updateFileInfoInTranscript(JSONArray filesJson){
        	updateFileInfoInTranscript(filesJson, ADD_FILE_INFO);
        }
        
        /**
         * Edits the open transcript's HTML in place. It does nothing unless a chat window is open,
         * the list is non-empty and the window's PCItemChat, if any, has its files panel shown; an
         * action value other than 0 or 1 also does nothing.
         */
        public void updateFileInfoInTranscript(JSONArray filesJson, int action){
        	if (logger.isLoggable(Level.FINEST))
            {
                logger.log(Level.FINEST, "Trace entering method: updateFileInfoInTranscript({0}, {1})", new String[] {filesJson.toString(), Integer.toString(action) });
            }

        	ImChatWindowHandler imChatWindow = ImChatPlugin.getChatWindow(spaceName);
        	boolean bShowFilesPanel = true;
            
            if (imChatWindow != null)
            {
            	PCItemChat pcItemChat = RtcRoomWindow.getPCItemChatFromHandler(imChatWindow);
            	if (pcItemChat != null)
            		bShowFilesPanel = pcItemChat.isMShowFilesPanel();    	
            }
            
            if(imChatWindow!=null && filesJson != null && filesJson.size()>0 && bShowFilesPanel) {
            	switch (action)
            	{
            		/*
            		 * Remove File from Transcript
            		 */
            		case 1:
            		{
	            		// Removal: for each id the anchor is found in the transcript, its link
	            		// text unescaped, the anchor rebuilt with getFileAnchorTag and that exact
	            		// string cut out; the transcript is written back once after all files.
	            		String content = imChatWindow.getTranscriptArea().getContents();
	            		for(int i=0;i<filesJson.size();i++) {
	            			JSONObject fileJson = (JSONObject)filesJson.get(i);
	            			
	            			if(fileJson!=null) {
	            				String updatedIdaStr = (String)fileJson.get("id");
	            					
	            				// The pattern finds an anchor whose id is "html_" plus the
	            				// HTML-escaped, regex-quoted file id, skips its attributes, quoted
	            				// values included, and captures the link text up to "</a>".
	            				Pattern p = Pattern.compile("<a id=\"html_"+Pattern.quote(StringEscapeUtils.escapeHtml(updatedIdaStr))+"\"(?:[^>\"']|\"[^\"]*\"|'[^']*')*>(.*?)(?=</a>)");
			            		Matcher m = p.matcher(content);
			            		if(m.find()) {           				
		            			String fileName = StringEscapeUtils.unescapeHtml(m.group(1));
		            			// Deleting by the rebuilt string works only while getFileAnchorTag
		            			// produces exactly what was written into the transcript, so the
		            			// two must change together.
		            			String replace_text = getFileAnchorTag(updatedIdaStr, fileName);
		            			
		            			int lenMsg = replace_text.length();
	                        	int idx = content.indexOf(replace_text);
	                        	
	                        	String contentBefore = content.substring(0, idx);
	                            String contentAfter = content.substring(idx+lenMsg);
	                            String newContent = contentBefore + contentAfter;
	                            content = newContent;
			            		}
	            			
	            			}
	            		}
	            		imChatWindow.getTranscriptArea().replaceContents(content);
	            		break;
            		}
            			
	            	// Addition: a file newer than lastTranscriptTime is appended at the end and
	            	// written at once; one newer than firstTranscriptTime is inserted before the
	            	// first later message block; an older one is left out. Example with bounds
	            	// 1000 and 5000: a file at 6000 is appended, one at 3000 is inserted and one
	            	// at 500 is skipped.
	            	case 0:
	            	{
		            	/*
		            	 * Add New File to Transcript
		            	 */
	            		String content = null;
		            	for(int i=0;i<filesJson.size();i++) {
		            		String htmlText = null;
		            		JSONObject fileJson = (JSONObject)filesJson.get(i);
		            		if(fileJson!=null) {
		            			String filename = (String)fileJson.get("name");
		            			String updatedIdaStr = (String)fileJson.get("id");
		            			Long timeL = (Long)fileJson.get("time");
		            			String owner = StringEscapeUtils.escapeHtml((String)fileJson.get("owner"));
		    					
		    					htmlText = getFileAnchorTag(updatedIdaStr, filename);
		    					
		    					// need to append at the right place using time
        	    				if(lastTranscriptTime<timeL) {
        	    					if(content==null)
        	    						content = imChatWindow.getTranscriptArea().getContents();
        	    					DateFormat df = imChatWindow.getDateFormat();
	    				            Date d = new Date(timeL.longValue());
	    				            String time = df.format(d);
	    				            
	    				            String owner1 = NLS.bind(Messages.FilenamePostedByUser, new Object[]{htmlText, owner});
        	    					
					            // construct the message and append to the transcript area
					            String mgs = TranscriptWriter.getMessage("system_msg_fileupload", owner1, time, d);
		          				// The "posted by" text is wrapped in the transcript's file-upload
		          				// system message, which carries the formatted time.
		          				content = content+mgs;
		          				
		          				imChatWindow.getTranscriptArea().replaceContents(content);
        	    				} else if(firstTranscriptTime<timeL) {
					            	DateFormat df = imChatWindow.getDateFormat();
					            	Date d = new Date(timeL.longValue());
					            	String time = df.format(d);
					            	if(content==null)
					            		content = imChatWindow.getTranscriptArea().getContents();
			    					
					            	// Literal pattern: "<div", two spaces, then
					            	// class="messageBlock" and any further attributes up to ">".
					            	Pattern p = Pattern.compile("<div  class=\"messageBlock\"[^>]*>");
			            			String idx = "timestamp=\"";
			            			Matcher m = p.matcher(content);
					            	boolean bFound = false;
				        		
				            		StringBuffer sb = new StringBuffer(); 
							        try
							        {
					            		int startIndex = 0;
					            		// The loop stops after the first block whose timestamp
					            		// attribute is greater than the file's time, and the file
					            		// message goes right before that block's opening tag;
					            		// blocks without a timestamp attribute are copied
					            		// unchanged.
					            		while (m.find()  && !bFound)
					            		{
					            			String beginTag2 = m.group();
					            			sb.append(content.substring(startIndex, m.start()));
					            			int idx1 = beginTag2.indexOf(idx);
					            			if(idx1 > -1) {
					            				int last = beginTag2.indexOf('"', idx1+idx.length());
					            				
					            				
					            				String timestamp = beginTag2.substring(idx1+idx.length(),last );
					            				long fetched = Long.valueOf(timestamp);
					            				
					            				if(fetched>timeL) {
					            					// the existing row is after the document; so insert the document before it
					            					String owner1 = NLS.bind(Messages.FilenamePostedByUser, new Object[]{htmlText, owner});
					            					sb.append(TranscriptWriter.getMessage("system_msg_fileupload", owner1, time, d));
		
					            					bFound = true;
					            				}
					            				
					            				sb.append(beginTag2);
					            				
					            			} else {
					            				sb.append(beginTag2);
					            			}
					            		
					            			startIndex = m.end();
					            		}
						            	// When no later block exists the file is not inserted and
						            	// content is set to null, so the next file reads the
						            	// transcript again and nothing is written for this one.
						            	if(bFound){
						            		sb.append(content.substring(startIndex));
						                    content = sb.toString();
						            	} else {
						            		content = null;
						            	}
							        }
					            	catch (Exception e)
					            	{
					            		logger.log(Level.WARNING, e.getMessage(), e);
					            	}
					            }
		            			
		            		}
		            	}
		            	// Writes the inserted content once after the loop.
		            	if(content!=null) {
		            		imChatWindow.getTranscriptArea().replaceContents(content);
		            	}
	            		break;
	            	}
            	}
            }
        	
	        	logger.log(Level.FINEST, "Trace exiting method: updateFileInfoInTranscript()");
        }

        
        /**
         * Builds the transcript link for a shared file: id "html_" plus the escaped file id, href
         * "javascript:void(0);", the escaped name as title and text, and an onclick script that
         * swaps the element with id "chatServlet" for a new script tag loading the local client
         * endpoint with action=downloadFile and the room, file id and file name as parameters.
         */
        private String getFileAnchorTag(String fileId, String filename)
        {
        	String url = "http://localhost:" + HTTPUtils.getClientPort() + "/stadvanced?";
        	String urlFuncPre = "new function() { " +
        	"var currentScript = document.getElementById('chatServlet'); " +
        	"if(currentScript != null) " +
        	"currentScript.parentNode.removeChild(currentScript); " +
        	"var head = document.getElementsByTagName('head')[0]; " +
        	"var script = document.createElement('script'); script.src = '";
			String urlFuncPost = "'; " +
			"script.id = 'chatServlet'; " +
			"script.type = 'text/javascript'; " +
			"head.appendChild(script); }; return false; ";
			String params = "";
			
			try {
				// Each parameter is URL-encoded as UTF-8; UTF-8 is always available in Java, so
				// the catch is not expected to run, and params would stay empty if it did.
				params = "action=downloadFile&chatId=" + URLEncoder.encode(spaceName, "UTF-8") + "&fileId=" +
				URLEncoder.encode(fileId, "UTF-8") + "&fileName=" + URLEncoder.encode(filename, "UTF-8");
			} catch (UnsupportedEncodingException ue) {
				logger.severe(("getFileAnchorTag: Failed to UTF-8 encode filename " + filename));
			}
			
			String onclick = urlFuncPre + url + params + urlFuncPost;
			// The id uses the same escaping as the lookup pattern in updateFileInfoInTranscript,
			// so the removal path can find it.
			String htmlId = "html_" + StringEscapeUtils.escapeHtml(fileId);
			String htmlName = StringEscapeUtils.escapeHtml(filename);
			return "<a id=\"" + htmlId + "\" href=\"javascript:void(0);\" onclick=\"" + onclick +
			"\" title=\"" + htmlName + "\">" + htmlName + "</a>";
        }
}
