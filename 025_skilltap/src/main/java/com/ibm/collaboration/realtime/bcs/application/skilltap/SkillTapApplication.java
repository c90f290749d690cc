/*
 * Runs the SkillTap application for the broadcast plug-in. It turns received broadcasts into
 * SkillTapRequest objects, lets the user answer them through chats, submits requests, responses
 * and ratings to a SkillTap server through SkillTapAccessProxy, and watches FAQ back channels on
 * the pub/sub server. Input arrives as MessageEvents that guiHandleMessageEvent dispatches to
 * handlers, while name lookups and server calls run in Jobs or Threads and return to the SWT UI
 * thread through asyncExec or syncExec. An answer flows from checkResponseStatusAndAnswer through
 * ResponseStatusChecker, answerSkillTapRequest, a second ResponseStatusChecker and
 * setupChatSession, then through the chat events that fill existingChats and conversationsToWatch
 * and finish in handleImTextConversationEnd. Shared state is tables keyed by lower-case partner id
 * (proxyHash, requesterToRequest) or by conversation id (existingChats), plus flags that make sure
 * each listener is added once and removed when its table empties.
 */
package com.ibm.collaboration.realtime.bcs.application.skilltap;

import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.CommunityAdapter;
import com.ibm.collaboration.realtime.bcs.application.skilltap.strings.Messages;
import com.ibm.collaboration.realtime.bcs.model.BCSBroadcast;
import com.ibm.collaboration.realtime.bcs.ui.BroadcastWizardPage;
import com.ibm.collaboration.realtime.bcs.util.BCSActionUtil;
import com.ibm.collaboration.realtime.bcs.util.BCSApplicationPlugIn;
import com.ibm.collaboration.realtime.bcs.util.BCSConstants;
import com.ibm.collaboration.realtime.bcs.util.UserNameResolver;
import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindow;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.im.community.CommunityLifecycleEvent;
import com.ibm.collaboration.realtime.im.community.CommunityLoginEvent;
import com.ibm.collaboration.realtime.im.community.CommunityServiceEvent;
import com.ibm.collaboration.realtime.im.community.CommunityStatusEvent;
import com.ibm.collaboration.realtime.im.community.ICommunityListener;
import com.ibm.collaboration.realtime.magiccarpet.MagicCarpet;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.SearchEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.StandardMessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.servicehub.ServiceHubEvent;
import com.ibm.collaboration.realtime.servicehub.ServiceHubListener;
import com.ibm.collaboration.realtime.ui.AlertInfo;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.MessageEventMenuMap;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;
import com.ibm.collaboration.realtime.ui.util.ImageCache;
import com.ibm.rcp.realtime.livenames.LiveName;

import java.io.File;
import java.io.UnsupportedEncodingException;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Map;
import java.util.Random;
import java.util.Vector;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.jface.dialogs.MessageDialogWithToggle;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.events.KeyAdapter;
import org.eclipse.swt.events.KeyEvent;
import org.eclipse.swt.events.SelectionAdapter;
import org.eclipse.swt.events.SelectionEvent;
import org.eclipse.swt.events.ShellAdapter;
import org.eclipse.swt.events.ShellEvent;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.layout.GridData;
import org.eclipse.swt.layout.GridLayout;
import org.eclipse.swt.layout.RowLayout;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Combo;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Group;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.MessageBox;
import org.eclipse.swt.widgets.Monitor;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.progress.UIJob;

//--------------------------------------------------------------------------------
/**
	SkillTap application for Broadcast Suite.
	Sends SkillTap requests, answers received requests through chats, watches the FAQ and rating
	back channels and shows the SkillTap options window.
	@see BCSApplicationPlugIn
*/
//--------------------------------------------------------------------------------
public class SkillTapApplication extends BCSApplicationPlugIn implements ICommunityListener, ServiceHubListener {
	private static Logger logger = Logger.getLogger(SkillTapApplication.class.getName());
	private static final String className = SkillTapApplication.class.getName();

	/**
	 * Preference key read by loadUserProperties; applyPreferences and showWatchWarning write the
	 * same setting through the literal "showWatchDialog" on the activator's properties.
	 */
	static private final String PREF_SHOWWATCHMSG = "showWatchDialog";

//--- VARS ---
	private boolean showWarnings = false;//if true, warnings will be pop up boxes. if false, no
	/**
	 * Filled in handleImTextConnectionOpenSuccess and drained in handleImTextSend; the ImTextSend
	 * listener is registered when this list goes from empty to one entry and removed when it
	 * empties again.
	 */
	private Vector conversationsToWatch = null;			// SkillTap conversations whose first sent message still has to be followed by the request data
	private int myOnlineStatus =-1;
	/**
	 * Created lazily by getProxy and rebuilt by applyPreferences through setupSkillTapProxy; every
	 * worker thread reaches the server through getProxy, and a null proxy makes it skip the server
	 * call.
	 */
	private SkillTapAccessProxy sProxy=null;
	/**
	 * A queryResponses result of 7 exceeds this limit and marks the request tooManyResponders,
	 * while 6 still lets the user answer.
	 */
	private static int HELP_MAX = 6;//if more helpers then this number, in responseStatusChecking, the user is informed that too many responses were received
	public static int FAQ_MAX = 512;
	public static int FAQ_ANSWERMAX = 2048;

	//--- HASHTABLES to keep track of information ---
	private Hashtable proxyHash = null;			//used for people we are NOT chatting with, we watch their online status, and then respond to them.
												//We key by a String of their screen name. Elements are String arrays containing their connectionUID, their partnerUID and their partnerAlias
	private Hashtable existingChats = null;		//SkillTap chats. Key: conversationID, Value: partnerID
	/**
	 * Keys are lower-cased on every put and get, so different capitalisations of the same partner
	 * map to one request; entries are removed in handleImTextConversationEnd and when the user
	 * declines to keep watching in updatePartnerStatus.
	 */
	private Hashtable requesterToRequest = null;//keyed by partner id; value is request for that partner

	/**
	 * Alias of the default connection taken from plug-in broadcast info; it is the only entry the
	 * options combo shows and is compared with the combo text to detect a change.
	 */
	private String connectionServer = null;
	/**
	 * Current connection id, set by handlePlugInBroadcastInfo, handleImConnected, the
	 * ManyToManyCreateSuccess branch and applyPreferences, and sent with connect, watch and ignore
	 * requests.
	 */
	String connectionUID = null;
	private boolean isConnected = true;		//changed when told via an event of the status of the sametime connection
	/**
	 * Set by connectToSametime and cleared by handleImConnected after it replays pendingSkillTaps
	 * and pendingQuestion, so queued work is replayed only for connections this class asked for.
	 */
	private boolean waitingToConnect = false;

	//--- TEMP VARS, if our partner does not appear right away then we need to hold on to this info ---
	private Vector pendingSkillTaps = null;
	/**
	 * Holds one {channel, request} pair waiting for a connection; a second request made while
	 * still disconnected replaces the first.
	 */
	private String[] pendingQuestion = null;
	/**
	 * Maps connection alias to connection id and is rebuilt on each messaging-services broadcast
	 * info; it stays null until such info arrives, which leaves the options combo empty.
	 */
	protected Hashtable servers = null;
	/**
	 * Source id of the plug-in that last advertised a search service in its broadcast info.
	 */
	protected String shotgunDirectoryService = null;
	protected boolean bluepagesExists = false;//set to true when a plug in advertises a search service
	protected boolean freejamExists = false;//set to true when the freejam plug in advertises itself
	protected boolean blueInqExists = false;//set to true when the handoff plug in advertises itself

	//--- USER PREFERENCES ---

	protected boolean searchBlueInqFirst = true;	//true means search Blue Inq, and Bluepages if nothing returned, false means search Bluepages, and Blue Inq if nothing is returned
	/**
	 * When true, a faqwatch event shows the confirmation dialog before watching; the dialog's
	 * toggle or the options check box can turn it off.
	 */
	boolean showWatchDialog = true;

	//-=- UI Controls -=-
	public Shell skilltapSettings = null;
	private Button connectButton = null;
	private Combo sametimeCombo = null;
	private Label sametimeLabel = null;
	private Text servicesText = null;
	private Button applyButton = null;//enabled when settings change, disabled again when applied
	protected Button faqWatchCheck = null;
	/**
	 * Created only when freejamExists is true at the time the window is built, which is why
	 * applyPreferences checks it for null.
	 */
	private Button autoFJ = null;

	//--- for status pane ---
	Image imageBlankSquare = null;
	Image imageGreenCheck = null;
	Image imageRedX = null;
	private boolean isListeningToStatusUpdate = false;//when proxyHash goes from zero entries to one we should listen to events
	private boolean isChatting = false;//when existingChats goes from zero entries to one we should setup listeners for events signaling starting and ending chats

	/**
	 * When true, a successful request also posts a FreeJam join event with the request id as jam
	 * id; persisted under "autoStartFreeJam".
	 */
	protected boolean autoStartFJ = false;
	private String connectionPUID;
	/**
	 * Static, so all instances share one watch list: watchForResponse adds entries, the timer job
	 * removes expired ones, and sendFAQPostedAlert reads them to find a request's channel.
	 */
	private static ArrayList watchChannels = new ArrayList();

	//--- end user properties ---

	/**
		ctor, creates the tracking tables and initializes the application
	*/
	public SkillTapApplication() {
		// The tables are created before initialize because every handler reached through the
		// listeners registered there reads them without null checks.
		super();
		proxyHash = new Hashtable(1);
		existingChats = new Hashtable(1);
		requesterToRequest = new Hashtable(1);
		conversationsToWatch = new Vector(1);
		initialize(null);
	}


	/**
		Handles a received SkillTap broadcast by showing the status window for responding.
		@param broadcast the broadcast received
	*/
	protected void handleBroadcastHandle(BCSBroadcast broadcast) {

		SkillTapRequest req;
		req = createSkillTapRequestFromBCS(broadcast);

		// Passing true opens the status window in answering mode; the menu path through
		// getMessageEventMenuMap builds the same kind of request but ends in showStatusWindow with
		// false.
		showStatusWindow(req, true);
	}


	/**
		Posts a broadcast request event for this application.
	*/
	public void sendBroadcastRequest(Object[] initialParameters) {
		// The broadcast plug-in handles this request with the application object and initial
		// parameters; for interactive searches guiHandleMessageEvent passes {MessageProcessor,
		// search text}.
		MessageEvent event = new MessageEvent(BCSConstants.BCSBroadcastRequest);
		event.setProperty("application", getApplicationObject());
		event.setProperty("initialparameters", initialParameters);
		MessageProcessor.getInstance().postMessageEvent(event);
	}

	/**
		Returns the menu item for a broadcast received; it posts the "checkresps" event for the request.
		@param broadcast the broadcast received
	*/
	protected MessageEventMenuMap getMessageEventMenuMap(BCSBroadcast broadcast) {
		// The request is built when the menu item is created and travels inside the event, so
		// choosing the item later reaches the checkresps branch of guiHandleMessageEvent with this
		// same object.
		SkillTapRequest req = createSkillTapRequestFromBCS(broadcast);

		MessageEvent event = new MessageEvent(new MessageEventCode("/app/com.ibm.bcs/"+getIctQueue()+"/handle/checkresps"));
		event.setProperty("request", req);
		return new MessageEventMenuMap(Messages.requestOptions, "", event);
	}


	/**
	 * Builds a request from a received broadcast: channel from the community queue, text from the
	 * blast, responder set to the pub/sub user id. When the payload carries both REQUESTER and
	 * REQ_ID tags they give requester and id, so "<REQUESTER>user1</REQUESTER><REQ_ID>42</REQ_ID>"
	 * yields requester "user1" and req_id 42; otherwise the broadcast's proxy becomes the
	 * requester and req_id keeps its default. A non-numeric REQ_ID makes Integer.parseInt throw
	 * NumberFormatException.
	 */
	private SkillTapRequest createSkillTapRequestFromBCS(BCSBroadcast broadcast) {
		SkillTapRequest req = new SkillTapRequest();
		req.responder = BCSConstants.PUBSUB_USERID;
		req.channel = broadcast.getCommunityQueue();
		req.request = broadcast.getBlast();

		String[] requesterAndRequestId = getRequesterAndID(broadcast.getPayload());
		if (requesterAndRequestId != null && requesterAndRequestId.length == 2) {
			req.requester = requesterAndRequestId[0];
			req.req_id = Integer.parseInt(requesterAndRequestId[1]);
		} else {
			req.requester = broadcast.getProxy();
		}

		return req;
	}

	/**
		Gets text to display for the action handling a received broadcast
		@param broadcast the broadcast received
	*/
	public String getHandleActionString(BCSBroadcast broadcast) {
		return Messages.respond_dots;
	}


	/**
		get page of wizard for use in BroadcastWizard
		@return page containing controls to fill in properties for the broadcast
	*/
	public BroadcastWizardPage getBroadcastWizardPage() {
		return new SkillTapBroadcastWizardPage(this);
	}

	public boolean applicationHasOptionsWindow() {
		return false;
	}


	/**
		Registers the event listeners and loads the user properties.
		@param mp message processor (unused)
	*/
	public void initialize(MessageProcessor mp) {
		final String methodName = "initialize";
		if (logger.isLoggable(Level.FINE)) {
			logger.entering(className, methodName);
		}

		// ImConnected and ManyToManyCreateSuccess are registered at once; ImTextReceived waits
		// until the service hub is initialized, either now or later through handleServiceHubEvent.
		registerEventListener(MessageEventConstants.ImConnected);
		registerEventListener(MessageEventConstants.ManyToManyCreateSuccess);

		if (ServiceHub.isInitialized()) {
			registerEventListener();
		}
		else {
			ServiceHub.addServiceHubListener(this);
		}
		// Preferences override the field defaults of showWatchDialog, searchBlueInqFirst,
		// showWarnings and autoStartFJ.
		loadUserProperties();

		if (logger.isLoggable(Level.FINE)) {
			logger.exiting(className, methodName);
		}
	}

	private void registerEventListener() {

		Job registerEventListenerJob = new Job("registerEventListener Job") {
			/**
				Registers for received text once the message processor is started, retrying every 4 seconds
			*/
			protected IStatus run(IProgressMonitor monitor) {
				if (!MessageProcessor.isStarted()) {
					schedule(4000);
				}
				else {
					registerEventListener(MessageEventConstants.ImTextReceived);
				}
				return Status.OK_STATUS;
			}
		};
		// System jobs are kept out of the progress views; the first run is scheduled with no
		// delay.
		registerEventListenerJob.setSystem(true);
		registerEventListenerJob.schedule();
	}

	public void handleServiceHubEvent(ServiceHubEvent e) {
		// Only event type 1 starts the registration; removing this listener first means the
		// registration job is started once.
		if (1 == e.getType()) {
			ServiceHub.removeServiceHubListener(this);
			registerEventListener();
		}
	}


	/**
	 * Applies a status update for a watched partner. Nothing happens unless proxyHash has an entry
	 * for the lower-cased name, and an update is ignored once the request has gotStatus. The
	 * status is used only while the entry is still the one-element placeholder from watchPardner
	 * or the requester is already resolved. Codes 1, 2 and 4 replace the entry with
	 * {connectionUID, partnerUID, partnerAlias}, set gotStatus and, unless already responding,
	 * mark the window resolved and online and start a responding ResponseStatusChecker; -1 only
	 * marks the requester resolved; 0 asks the user.
	 */
	private void updatePartnerStatus(MessageEvent event, String partnerName) {
		String[] partnerInfo = (String[]) proxyHash.get(partnerName.toLowerCase());
		int statusCode = Integer.parseInt(event.getProperty("statusCode").toString());
		SkillTapRequest req = (SkillTapRequest) requesterToRequest.get(partnerName.toLowerCase());
		if (partnerInfo != null) {		//don't need to do this if unset
			//--CASE-- user got status before resolving, no need to mess with anything in this object
			if (req != null && req.gotStatus) {
				return;
			}
			//--CASE-- ok to put status in the regular object
			if (partnerInfo.length == 1 || (req != null && req.resolvedRequester)) {
				String partnerStatusInfo[] = new String[3];
				partnerStatusInfo[0] = (String)event.getProperty("connectionUID");
				partnerStatusInfo[1] = (String)event.getProperty("partnerUID");
				partnerStatusInfo[2] = (String)event.getProperty("partnerAlias");
				if (statusCode == 1 || statusCode == 2 || statusCode == 4) {
					proxyHash.put(partnerName.toLowerCase(), partnerStatusInfo);
					if (req != null) {
						req.gotStatus = true;//i use this instead of watchingForOnline in case the watchingForOnline was unset early
						requesterToRequest.put(partnerName.toLowerCase(), req);
						if (!req.responding) {//only check status if not responding
							req.statusWindow.setResolved(true);
							req.statusWindow.setOnline(true);
							//--- ResponseStatusChecker checks if the responder may still answer and then updates the status window ---
							new ResponseStatusChecker(Display.getDefault(),req, true, false).start();
						}
					}
				}
				else if (statusCode == -1) {//resolved, but no status
					if (req != null) {
						req.resolvedRequester = true;
						req.statusWindow.setResolved(true);
					}
				}
				else if (statusCode == 0) {
					if (req != null && !req.watchingForOnline) {//ask only if we are not already watching for this partner to come online
						MessageBox addFAQBox = new MessageBox(SkillTapActivator.getDefault().getWorkbench().getActiveWorkbenchWindow().getShell(),SWT.YES | SWT.NO | SWT.ICON_INFORMATION);
						addFAQBox.setText(Messages.add_to_faq);
						addFAQBox.setMessage(Messages.add_to_faq);
						// Yes keeps the request and a placeholder entry so later updates still
						// arrive, and closes the status window; No stops watching: PartnerIgnore
						// is posted only when the stored entry holds a partnerUID, both table
						// entries go, and the status listener is removed once proxyHash is empty.
						if (addFAQBox.open() == SWT.YES) {
								//... stay in watching for status arrays
								req.watchingForOnline = true;
								requesterToRequest.put(partnerName.toLowerCase(), req);
								proxyHash.put(partnerName.toLowerCase(), new String[]{"watching"});
								//... and close window
								req.statusWindow.statusShell.dispose();
								req.statusWindow.statusShell = null;
						} else {
							//we are not chatting so we need to remove him/her
							//... first stop watching for statusupdates
							MessageEvent ignoreEvent = new MessageEvent(MessageEventConstants.PartnerIgnore);
							ignoreEvent.setProperty("connectionUID", connectionUID);
							String[] userInfo = (String[]) proxyHash.get(partnerName.toLowerCase());
							if (userInfo != null && userInfo.length > 1) {
								ignoreEvent.setProperty("partnerUID", userInfo[1]);
								MessageProcessor.getInstance().postMessageEvent(ignoreEvent);
							}

							//... now remove this partner from hashtable
							requesterToRequest.remove(partnerName.toLowerCase());
							proxyHash.remove(partnerName.toLowerCase());
							if (proxyHash.size() == 0) {
								MessageProcessor.getInstance().deRegisterEventListener(MessageEventConstants.PartnerStatusUpdate, this);
								isListeningToStatusUpdate = false;
							}

							//... lastly dispose of status window locally
							req.statusWindow.statusShell.dispose();
							req.statusWindow.statusShell = null;
						}
					}
				}
			}
		}
	}

	/**
		Dispatches the events this application listens for.
		@param event events received from Broadcast Suite plug in or other plug ins
	*/
	public void guiHandleMessageEvent(MessageEvent event) {
		final String methodName = "guiHandleMessageEvent";
		if (logger.isLoggable(Level.FINE)) {
			logger.entering(className, methodName);
		}

		// The base class handles each event first; then at most one branch of the chain below
		// runs, matched by exact code, by matches, or by the string code built from getIctQueue.
		super.guiHandleMessageEvent(event);

		if (event.getMessageEventCode().equals(MessageEventConstants.ImWindowOpened)) {
			handleSkilTapIconDisplay(event);
		}
		else if (event.matches(StandardMessageEventConstants.PlugInBroadcastInfo)) {
			handlePlugInBroadcastInfo(event);
		}
		else if (event.getMessageEventCode().equals(MessageEventConstants.ImConnected)) {
			handleImConnected(event);
		}
		else if (event.getMessageEventCode().equals(MessageEventConstants.ImDisconnected)) {
			handleImDisconnected(event);
		}
		else if (event.getMessageEventCode().equals(MessageEventConstants.ImTextConnectionOpenSuccess)) {
			handleImTextConnectionOpenSuccess(event);
		}
		else if (event.getMessageEventCode().equals(MessageEventConstants.ImTextConnectionOpenFailed)) {
			handleImTextConnectionOpenFailed(event);
		}
		else if (event.getMessageEventCode().equals(MessageEventConstants.PartnerStatusUpdate)) {
			handlePartnerStatusUpdate(event);
		}
		else if (event.getMessageEventCode().equals(MessageEventConstants.ImTextConversationEnd)) {
			handleImTextConversationEnd(event);
		}
		else if (event.getMessageEventCode().equals(MessageEventConstants.ImTextSend)) {
			handleImTextSend(event);
		}
		else if (event.matches(MessageEventConstants.ImTextReceived)) {
			handleImTextReceived(event);
		}
		else if (event.getMessageEventCode().equals(SearchEventConstants.InteractiveSearchRequest)) {
			// A search value starts a new broadcast request with {MessageProcessor, search text}
			// as initial parameters; events without one are ignored.
			String searchValue = (String)event.getProperty("searchValue");
			if (searchValue != null) {
				Object[] initialParameters = new Object[2];
				initialParameters[0] = MessageProcessor.getInstance();
				initialParameters[1] =  searchValue;
				this.sendBroadcastRequest(initialParameters);
			}
		}
		else if (event.getMessageEventCode().equals(MessageEventConstants.ManyToManyCreateSuccess)) {
			//--- a freejam conversation was created; invite the requester stored for its jam id ---
			String conversationID = (String) event.getProperty("conversationID");
			// The creating event's connection id replaces the stored one, so the invite below goes
			// out on the connection that created the conversation.
			connectionUID = (String) event.getProperty("connectionUID");
			if (logger.isLoggable(Level.FINEST)) {
				logger.log(Level.FINEST, "connectionUID: " + connectionUID);
			}
			String jamid = null;
			// Conversation ids of the form "FJP$FJP" plus jam id carry the jam id after the
			// 7-character prefix, so "FJP$FJP42" gives "42"; any other id leaves jamid null and
			// nothing is sent.
			if (conversationID.startsWith("FJP$FJP")) {
				jamid = conversationID.substring(7);
			}
			if (jamid != null){
				// The table holds {person to invite, topic} under the jam id, stored by
				// joinFreeJam or the joinfreejam branch; the entry is removed after inviting, so a
				// second creation event for the same jam sends no second invite.
				String info[] = (String[])requestIDToRequester.get(jamid);
				if (info != null && info.length == 2) {
					//send an event to sametime services to invite the requester to the new conversation
					MessageEvent newEvent = new MessageEvent(MessageEventConstants.ManyToManyInviteOthers);
					newEvent.setSourceID("com.ibm.collaboration.realtime.bcs.skilltap");
					newEvent.setProperty("connectionUID", connectionUID);
					newEvent.setProperty("conversationID", conversationID);
					newEvent.setProperty("inviteList",new String[]{info[0]});
					newEvent.setProperty("inviteText",Messages.SkillTapPlugIn_439 + info[1]);
					newEvent.setProperty("inviteTopic", info[1]);
					MessageProcessor.getInstance().postMessageEvent(newEvent);
					requestIDToRequester.remove(jamid);
				}
			}
		}
		else if (event.getMessageEventCodeString().compareTo("/app/com.ibm.bcs/"+getIctQueue()+"/handle/joinfreejam") == 0) {
			// Initiator and topic are stored under the jam id before the join event is posted, so
			// the later ManyToManyCreateSuccess for "FJP$FJP" plus that id can invite the
			// initiator; a non-numeric jamid makes Integer.parseInt throw before anything is
			// stored.
			String channel = (String) event.getProperty("channel");
			String topic = (String) event.getProperty("topic");
			String initiator = (String)event.getProperty("initiator");
			String str = (String) event.getProperty("jamid");
			int jamid = Integer.parseInt(str);
			String info[] = new String[2];
			info[0]=initiator;
			info[1]=topic;
			requestIDToRequester.put(jamid+"", info);
			joinFreeJam(initiator, channel, topic, jamid);
		}
		//--- watch the FAQ back channel of a request ---
		else if (event.getMessageEventCodeString().compareTo("/app/com.ibm.bcs/"+getIctQueue()+"/handle/faqwatch") == 0) {
			// With showWatchDialog on, watchForResponse runs only if the user confirms the dialog;
			// with it off the watch starts at once.
			SkillTapRequest req = (SkillTapRequest) event.getProperty("request");
			if (req != null) {
				//we need to show the messagebox to watch for answers
				if (showWatchDialog) {
					showWatchWarning(null, req);
				} else {
					watchForResponse(req);
				}
			}
		}
		//--- open the FAQ search of a community ---
		else if (event.getMessageEventCodeString().compareTo("/app/com.ibm.bcs/"+getIctQueue()+"/handle/opencommfaq") == 0) {
			String channel = (String) event.getProperty("channel");
			if (channel != null) {
				BCSActionUtil.searchFAQsAction(channel);
			}
		}
		else if (event.getMessageEventCodeString().compareTo("/app/com.ibm.bcs/"+getIctQueue()+"/handle/checkresps") == 0) {
			final SkillTapRequest sr = (SkillTapRequest) event.getProperty("request");
			if (sr != null) {
				// The status window builds SWT widgets, so it is opened on the UI thread; the
				// request is final so the runnable can reach it.
				Display.getDefault().asyncExec(new Runnable() {
					public void run() {
						showStatusWindow(sr, false);
					}
				});
			}
		}
		else if (event.getMessageEventCodeString().compareTo("/app/com.ibm.bcs/"+getIctQueue()+"/handle/rating") == 0) {
			String responder = (String) event.getProperty("responder");
			String req = (String) event.getProperty("request");
			String reqid = (String) event.getProperty("reqid");
			if (reqid != null && responder != null && req != null){
				// run() is called directly rather than through a Thread, so the rating window
				// opens on the thread handling this event; all three properties must be present
				// and reqid must be numeric.
				new RatingWindowThread(Integer.parseInt(reqid), responder, req).run();
			}
		}
		else if (event.getMessageEventCodeString()
				.startsWith(MessageEventConstants.PubSubMessageReceived.getCode() + "/shotgun/" + getIctQueue() + "/" + "backchannel")) {
			// Back-channel messages arrive under event codes made of the PubSubMessageReceived
			// code plus the topic, the form watchForResponse registers; this prefix covers both
			// FAQ and rating topics of this queue.
			handleBackChannelQueue(event);
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.exiting(className, methodName);
		}
	}

	/**
	 * Gives chats whose conversation id starts with "SKTP" the SkillTap icons. In a tabbed window
	 * only that tab's image changes; otherwise the plain and pencil icons of the single chat
	 * window are replaced, each in a small and a 32-pixel version. The lookups run at once, but
	 * the icon changes are queued onto the UI thread.
	 */
	private void handleSkilTapIconDisplay(MessageEvent event) {
		final String cnvId = (String)event.getProperty("conversationID");
		final ImChatWindowHandler chatHandler = ImChatPlugin.getChatWindow(cnvId);
		final ImChatWindow tabChatWnd = ImChatPlugin.getDefault().getImChatController().findTabbedWindow(chatHandler);

		if (cnvId != null && cnvId.startsWith("SKTP")) {
			Display.getDefault().asyncExec(new Runnable() {

				public void run() {
					if (tabChatWnd != null)
						tabChatWnd.setMultiTabImage(chatHandler,
								ImageCache.getImage(ImageCache.getImageUrl(SkillTapActivator.getDefault(), "/icon/icon.png")) //$NON-NLS-1$
						);
						else {
							// set icons for single tabbed window
						 chatHandler.setCustomizedPlainChatWindowIcon(
								  ImageCache.getImage(SkillTapActivator.getDefault(), "/icon/icon.png"),//$NON-NLS-1$
								  ImageCache.getImage(SkillTapActivator.getDefault(), "/icon/icon32.png"));//$NON-NLS-1$

						 chatHandler.setCustomizedPencilChatWindowIcon(
						   ImageCache.getImage(SkillTapActivator.getDefault(), "/icon/icon16_pencil.png"),//$NON-NLS-1$
						   ImageCache.getImage(SkillTapActivator.getDefault(), "/icon/icon32_pencil.png"));//$NON-NLS-1$
						}

				}
			});
		}
	}


	/**
	 * Parses a back-channel message by its topic. For FAQ topics the request id is the text after
	 * the last '/', so "shotgun/skilltap/backchannel/faq/42" gives "42", and the question from the
	 * faq_req CDATA is passed with it to sendFAQPostedAlert; for rating topics the responder and
	 * request text are read from their tags.
	 */
	private void handleBackChannelQueue(MessageEvent event) {

		String topic = (String) event.getProperty("topic");
		String message = null;

		if (topic.startsWith("shotgun/" + getIctQueue() + "/" + "backchannel" + "/faq/")) {
			message = (String) event.getProperty("message");
			String req_id = topic.substring(topic.lastIndexOf("/") + 1);
			String question = getFAQReq(message);
			String answer = getFAQResp(message);
			sendFAQPostedAlert(question, req_id);
		}
		else if (topic.startsWith("shotgun/" + getIctQueue() + "/" + "backchannel" + "/rating/")) {

			message = (String) event.getProperty("message");
			String req_id = null;
			try {
				req_id = topic.substring(topic.lastIndexOf("/") + 1);
			}
			catch (Exception e) {
				return;
			}
			String responder = getStringFromBlast(message, "<responder>", "</responder>");
			String request = (getStringFromBlast(message, "<req><![CDATA[", "]]>")).trim();

		}
	}


	/**
	 * Runs for every sent text while some SkillTap conversation still waits for its first message.
	 * For such a conversation it removes the id, then starts an update-mode ResponseStatusChecker
	 * with a new ImTextSend event carrying the same conversation and partner properties, marked
	 * msgType "data" and subtype "skilltap"; the checker adds the "channel|request" bytes and
	 * posts it. Removing the id first means later messages in that chat are passed over, and the
	 * listener is dropped when no conversation is left waiting.
	 */
	private void handleImTextSend(MessageEvent event) {
		String convID = (String)event.getProperty("conversationID");
		if (conversationsToWatch.contains(convID)) {
			conversationsToWatch.remove(convID);
			String partnerName = (String) existingChats.get(convID);//get partner's name so we can get the correct SkillTapRequest object
			SkillTapRequest req = (SkillTapRequest) requesterToRequest.get(partnerName.toLowerCase());
			ResponseStatusChecker responseStatusChecker = new ResponseStatusChecker(Display.getDefault(), req, false, true);
			MessageEvent sendEvent = new MessageEvent(MessageEventConstants.ImTextSend);
			sendEvent.setProperty("conversationID", convID);
			sendEvent.setProperty("connectionUID", (String) event.getProperty("connectionUID"));
			sendEvent.setProperty("partnerID", (String) event.getProperty("partnerID"));
			sendEvent.setProperty("partnerUID", (String) event.getProperty("partnerUID"));
			sendEvent.setProperty("partnerAlias", (String) event.getProperty("partnerAlias"));
			sendEvent.setProperty("msgType", "data");
			sendEvent.setProperty("msgSubtype", "skilltap");
			responseStatusChecker.setSendEvent(sendEvent);
			responseStatusChecker.start();
		}

		if (conversationsToWatch.isEmpty()) {
			MessageProcessor.getInstance().deRegisterEventListener(MessageEventConstants.ImTextSend, this);
		}
	}

	/**
	 * Only data messages with subtype "skilltap" are handled, so ordinary chat text returns at
	 * once. The bytes are decoded as UTF-8, the encoding ResponseStatusChecker uses to send them,
	 * with the platform charset as fallback, and the parsed request is shown in the chat's alert
	 * area.
	 */
	private void handleImTextReceived(MessageEvent event) {
		String msgType = (String)event.getProperty("msgType");
		String msgSubtype = (String)event.getProperty("msgSubtype");
		if (msgType == null || !"data".equals(msgType) || msgSubtype == null || !"skilltap".equals(msgSubtype))
			return;

		byte[] bytes = (byte[])event.getProperty("bytes");
		if (bytes != null) {
			String msg = null;
			try {
				msg = new String(bytes, "UTF-8");//$NON-NLS-1$
			}
			catch (UnsupportedEncodingException e) {
				msg = new String(bytes);
			}

			//--- the data message is "channel|request" ---
			int idx = msg.indexOf("|");
			String channel = msg.substring(0, idx);
			String question = msg.substring(idx+1);

			MessageEvent alertMessageEvent = new MessageEvent(ImChatPlugin.ChatAlertArea);

			alertMessageEvent.setProperty("conversationID",	(String)event.getProperty("conversationID"));
			alertMessageEvent.setProperty("enable",		  Boolean.TRUE);
			alertMessageEvent.setProperty("closeable",	   Boolean.FALSE);
			alertMessageEvent.setProperty("title",		   NLS.bind(Messages.skilltap_request_from_community, new Object[] {channel}));
			alertMessageEvent.setProperty("description",	  question.trim());
			alertMessageEvent.setProperty("imageUrl",		ImageCache.getImageUrl(SkillTapActivator.getDefault(), "/icon/icon.png"));
			MessageProcessor.getInstance().postMessageEvent(alertMessageEvent);
		}
	}

	/**
	 * Only the first success for an "SKTP" conversation counts; existingChats then maps it to the
	 * lower-cased partner id that handleImTextConversationEnd uses later. The request is found
	 * under the same lower-cased id that answerSkillTapRequest stored, its status window is marked
	 * opened, its text appears in the chat's alert area, and the conversation is queued so the
	 * first sent message triggers the data message.
	 */
	private void handleImTextConnectionOpenSuccess(MessageEvent event) {
		String partnerName = (String) event.getProperty("partnerID");
		String convID = (String) event.getProperty("conversationID");
		if (convID.startsWith("SKTP") && (existingChats.get(convID) == null)) {
			existingChats.put(convID, partnerName.toLowerCase());
			SkillTapRequest req = (SkillTapRequest) requesterToRequest.get(partnerName.toLowerCase());
			if (req != null) {
				req.statusWindow.setOpened(true);

				MessageEvent alertMessageEvent = new MessageEvent(ImChatPlugin.ChatAlertArea);
				alertMessageEvent.setProperty("conversationID",	 convID);
				alertMessageEvent.setProperty("enable", Boolean.TRUE);
				alertMessageEvent.setProperty("closeable", Boolean.FALSE);
				alertMessageEvent.setProperty("title", NLS.bind(Messages.skilltap_request_from_community, new Object[] {req.channel}));
				alertMessageEvent.setProperty("description", req.request.trim());
				alertMessageEvent.setProperty("imageUrl", ImageCache.getImageUrl(SkillTapActivator.getDefault(), "/icon/icon.png"));
				MessageProcessor.getInstance().postMessageEvent(alertMessageEvent);

				// The empty check comes before the add, so the ImTextSend listener is registered
				// exactly once for each run of waiting conversations.
				if (conversationsToWatch.isEmpty()) {
					MessageProcessor.getInstance().registerEventListener(MessageEventConstants.ImTextSend, this);
				}
				conversationsToWatch.add(convID);

			} else {
				System.err.println("could not find SkillTapRequest for "+partnerName.toLowerCase());
			}
		}
	}

	/**
	 * Ends tracking of a SkillTap chat; conversations missing from existingChats are ignored. The
	 * three chat listeners are removed when the last chat ends, the request is reset and, unless
	 * too many responders were reported, the helper window gets the transcript. PartnerIgnore is
	 * posted only when proxyHash holds an entry with a partnerUID; the partner then leaves
	 * proxyHash, and the status listener goes when that table is empty.
	 */
	private void handleImTextConversationEnd(MessageEvent event) {
		String partnerName = (String) existingChats.get((String) event.getProperty("conversationID"));
		if (partnerName != null) {
			existingChats.remove((String) event.getProperty("conversationID"));
			if ((existingChats.size()==0) && isChatting) {
				MessageProcessor.getInstance().deRegisterEventListener(MessageEventConstants.ImTextConnectionOpenSuccess, this);
				MessageProcessor.getInstance().deRegisterEventListener(MessageEventConstants.ImTextConnectionOpenFailed, this);
				MessageProcessor.getInstance().deRegisterEventListener(MessageEventConstants.ImTextConversationEnd, this);
				isChatting = false;
			}

			SkillTapRequest req = (SkillTapRequest) requesterToRequest.get(partnerName.toLowerCase());
			if (req != null) {
				req.resetDefaults();
				if (!req.tooManyResponders) {
					showAssistanceWasProvided(req, (Vector) event.getProperty("transcript"));
				}
				requesterToRequest.remove(partnerName.toLowerCase());
			}

			String[] objs = null;
			MessageEvent newEvent = new MessageEvent(MessageEventConstants.PartnerIgnore);
			newEvent.setProperty("connectionUID", connectionUID);
			objs = (String[]) proxyHash.get(partnerName.toLowerCase());
			if (objs != null && objs.length > 1) {
				newEvent.setProperty("partnerUID", objs[1]);
				MessageProcessor.getInstance().postMessageEvent(newEvent);
			}
			proxyHash.remove(partnerName.toLowerCase());
			if (proxyHash.size()==0) {
				MessageProcessor.getInstance().deRegisterEventListener(MessageEventConstants.PartnerStatusUpdate, this);
				isListeningToStatusUpdate = false;
			}
		}
	}

	private void handlePartnerStatusUpdate(MessageEvent event) {
		String partnerName = (String)event.getProperty("partnerID");
		//status updates that belong to a list are not ours
		String listUID = (String)event.getProperty("listUID");
		if (partnerName != null && listUID == null) {
			updatePartnerStatus(event, partnerName);
		}
	}


	/**
	 * Only a disconnect of the stored connection re-enables the connect button and clears
	 * isConnected; disconnects of other connections are ignored.
	 */
	private void handleImDisconnected(MessageEvent event) {
		String myID = (String)event.getProperty("connectionUID");
		if (myID != null && myID.compareTo(connectionUID)==0) {
			if (connectButton != null) {
				connectButton.setEnabled(true);
			}
			isConnected = false;
		}
	}


	/**
	 * Only SkillTap chats ("SKTP" ids) are reported, and only when showWarnings is on; no table
	 * entry exists for the failed chat, because existingChats is filled on success.
	 */
	private void handleImTextConnectionOpenFailed(MessageEvent event) {
		String convID = (String) event.getProperty("conversationID");
		String partnerName = (String) event.getProperty("partnerID");
		if (convID.startsWith("SKTP")) {
			if (showWarnings) {
				MessageBox box = new MessageBox(Display.getDefault().getActiveShell(), SWT.OK | SWT.ICON_INFORMATION);
				String failedText = NLS.bind(Messages.SkillTapPlugIn_50, partnerName);
				box.setText(failedText);
				box.setMessage(failedText);
				box.open();
			}
		}
	}


	/**
	 * When the event carries a connection id, it is stored, the connect button is disabled and the
	 * connection is marked up. If connectToSametime had set waitingToConnect, queued work is
	 * replayed: each id in pendingSkillTaps is looked up in requesterToRequest and answered, then
	 * pendingQuestion is sent, and both queues are cleared.
	 */
	private void handleImConnected(MessageEvent event) {
		final String methodName = "handleImConnected";
		if (logger.isLoggable(Level.FINE)) {
			logger.entering(className, methodName);
		}

		String myConnectionUID = (String)event.getProperty("connectionUID");
		connectionUID = myConnectionUID;
		if (logger.isLoggable(Level.FINEST)) {
			logger.log(Level.FINEST, "connectionUID: " + connectionUID);
		}
		if (connectionUID != null && myConnectionUID != null) {
			if (myConnectionUID.compareTo(connectionUID)==0) {
				if (connectButton != null) {
					connectButton.setEnabled(false);
				}
				isConnected = true;
				if (waitingToConnect) {
					String requestType = "";
					if (pendingSkillTaps != null) {
						SkillTapRequest req;
						// Walking from the last index down lets remove(i) run inside the loop
						// without shifting entries still to visit; ids whose request is gone are
						// dropped without an answer.
						for (int i=pendingSkillTaps.size()-1; i>=0; i--) {
							req = (SkillTapRequest) requesterToRequest.get((String) pendingSkillTaps.elementAt(i));
							if (req!=null) {
								answerSkillTapRequest(req);
							}
							pendingSkillTaps.remove(i);
						}
						pendingSkillTaps=null;
						requestType = Messages.add_to_faq;
					}
					if (pendingQuestion != null) {
						sendRequestToSkillTap(pendingQuestion[0], pendingQuestion[1]);
						pendingQuestion=null;
						requestType = Messages.add_to_faq;
					}
					if (showWarnings) {
						MessageBox yesNo = new MessageBox(Display.getDefault().getActiveShell(), SWT.OK | SWT.ICON_INFORMATION);
						yesNo.setText(Messages.add_to_faq);
						yesNo.setMessage(requestType);
						yesNo.open();
					}
					waitingToConnect = false;
				}
			}
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.exiting(className, methodName);
		}
	}

	/**
	 * Records which plug-ins exist from their broadcast info, matching aliases case-insensitively.
	 * The messaging-services plug-in supplies connection maps: every alias and id pair goes into
	 * servers, and the entry whose isDefault is "true" becomes the current connection, its online
	 * status sets isConnected, and an open options combo is refreshed. A searchService property,
	 * whatever the alias, marks the sender as the directory service.
	 */
	private void handlePlugInBroadcastInfo(MessageEvent event) {
		String alias =(String)event.getProperty("pluginAlias");
		String blue_name = SkillTapActivator.getDefault().getProperty("blueinq");
		if (alias.toLowerCase().compareTo("freejam")==0) {
			freejamExists = true;
		}
		else if (alias.toLowerCase().compareTo("sametime services")==0) {
			Object[] connections = (Object[]) event.getProperty("pluginConnectionProperties");
			if (connections != null) {
				servers = new Hashtable();
				for (int i=0; i<connections.length; i++) {
					Map map = (Map) connections[i];
					String connectionUID = (String) map.get("connectionUID");
					String isOnline = (String) map.get("onlineStatus");
					String isDefault = (String) map.get("isDefault");
					String connectionAlias = (String) map.get("connectionAlias");
					// servers is a new table on each such event, so connections missing from the
					// latest info disappear from it.
					servers.put(connectionAlias, connectionUID);
					if (isDefault.equalsIgnoreCase("true")) {
						connectionPUID = event.getSourceID();
						connectionServer = connectionAlias;
						this.connectionUID = connectionUID;
						isConnected = Boolean.valueOf(isOnline).booleanValue();
						if (sametimeCombo != null) {
							setChoicesInCombo();
						}
					}
				}
			}
		}
		else if (blue_name != null && alias.toLowerCase().compareTo(blue_name.toLowerCase()) == 0) {
			blueInqExists = true;
		}
		if (event.getProperty("searchService") != null) {
			//a search service is advertised
			shotgunDirectoryService = event.getSourceID();
			bluepagesExists = true;
		}
	}

	private void handleAllInitializedCommand() {
	}

	/**
		shows the SkillTap options window
	*/
	protected void showOptionsWindow() {
		createSkillTapSettings();
	}

	protected void doAfterHandleBroadcastRequest(BCSBroadcast broadcast) {
		return;
	}

	/**
		called before the application is destroyed; the last call to the instance methods
	*/
	public void destroy() {
		proxyHash = null;
		existingChats = null;
		requesterToRequest = null;
		return;
	}

	/**
		Posts a phrase search request to the search plug in
		@param body text to search for
	*/
	protected void searchFirst(String body) {
		MessageEvent event = new MessageEvent(SearchEventConstants.PhraseSearchRequest);
		event.setSourceID("com.ibm.collaboration.realtime.bcs.skilltap");
		event.setProperty("searchValue", body);
		MessageProcessor.getInstance().postMessageEvent(event);
		return;
	}


	/**
		if true then Bluepages will be used if results from Blue Inq were unreturned
		@return TRUE if calling Blue Inq first, FALSE if Blue Inq secondary service
	*/
	protected boolean getSearchFirst() {
		return searchBlueInqFirst;
	}


	/**
		if set to true then Bluepages will be used if results from Blue Inq were unreturned
		@param callFirst TRUE if calling Blue Inq first, FALSE if Blue Inq secondary service
	*/
	protected void setSearchFirst(boolean callFirst) {
		// The preference store is written and saved only when the value changes; the field itself
		// is set either way.
		if (searchBlueInqFirst != callFirst) {
			//we are changing BlueInq vs Bluepages so update preferences
			SkillTapActivator.getDefault().getPreferenceStore().setValue("searchBlueInqFirst", ""+callFirst);
			SkillTapActivator.getDefault().savePluginPreferences();
		}
		searchBlueInqFirst = callFirst;
	}

	private String getMessagingName() {
		return SkillTapActivator.getDefault().getProperty("imservice");
	}


	/**
		Opens the options window with the messaging connection, SkillTap server, FreeJam, FAQ and rating settings.
	*/
	public void createSkillTapSettings() {
		// Keeps one options window at a time: the shell is built only while skilltapSettings is
		// null, and the shellClosed listener nulls the field so the next call builds a fresh
		// window with current values. In both cases it is packed, opened and brought to the front.
		if (skilltapSettings == null) {
			skilltapSettings = new Shell(Display.getDefault(), SWT.SHELL_TRIM);
			skilltapSettings.setText(Messages.add_to_faq);
			skilltapSettings.setSize(300,150);
			GridLayout gridLayout;
			GridData gridData;
			gridLayout=new GridLayout();
			gridLayout.numColumns=1;
			skilltapSettings.setLayout(gridLayout);

			//--- Sametime -------------------------
			Group gSametime=new Group(skilltapSettings,SWT.NONE);
			gSametime.setText(Messages.options_alert);
			gridData=new GridData();
			gridData.grabExcessHorizontalSpace=true;
			gridData.grabExcessVerticalSpace=true;
			gridData.horizontalAlignment=SWT.FILL;
			gridData.verticalAlignment=SWT.FILL;
			gSametime.setLayoutData(gridData);
			gridLayout=new GridLayout();
			gridLayout.numColumns=2;
			gSametime.setLayout(gridLayout);

			sametimeLabel=new Label(gSametime,SWT.NONE);
			sametimeLabel.setText(getMessagingName() + Messages.options_alert);
			gridData=new GridData();
			gridData.horizontalSpan=2;
			sametimeLabel.setLayoutData(gridData);

			sametimeCombo=new Combo(gSametime,SWT.DROP_DOWN | SWT.READ_ONLY);
			// Only the current default connection is offered, and only after plug-in info has
			// filled servers.
			if(servers != null) {
				sametimeCombo.add(connectionServer);
				sametimeCombo.setText(connectionServer);
			}
			gridData=new GridData();
			gridData.horizontalIndent=8;
			gridData.grabExcessHorizontalSpace=true;
			gridData.horizontalAlignment=SWT.FILL;
			sametimeCombo.setLayoutData(gridData);
			// These listeners use applyButton, which is created further down; they can only fire
			// after the window is built, so the field is set by then.
			sametimeCombo.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					if(connectionServer.compareTo(sametimeCombo.getText()) != 0) {
						applyButton.setEnabled(true);
					}
				}
			});

			connectButton=new Button(gSametime,SWT.FLAT);
			connectButton.setText(Messages.options_alert);
			// The connect button is enabled only while disconnected; handleImConnected and
			// handleImDisconnected keep it in step afterwards.
			if (isSametimeConnected()) {
				connectButton.setEnabled(false);
			}
			else {
				connectButton.setEnabled(true);
			}
			connectButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					connectToSametime();
				}
			});

			//--- SkillTap Server -------------------------
			Group gSkillTap=new Group(skilltapSettings,SWT.NONE);
			gSkillTap.setText(Messages.options_alert);
			gridData=new GridData();
			gridData.grabExcessHorizontalSpace=true;
			gridData.grabExcessVerticalSpace=true;
			gridData.horizontalAlignment=SWT.FILL;
			gridData.verticalAlignment=SWT.FILL;
			gSkillTap.setLayoutData(gridData);
			gridLayout=new GridLayout();
			gridLayout.numColumns=2;
			gSkillTap.setLayout(gridLayout);

			Label label=new Label(gSkillTap,SWT.NONE);
			label.setText(getAlias() + Messages.options_alert);
			gridData=new GridData();
			gridData.horizontalSpan=2;
			label.setLayoutData(gridData);

			servicesText=new Text(gSkillTap,SWT.BORDER);
			servicesText.setText(SkillTapActivator.getDefault().getProperty("serviceurl"));
			gridData=new GridData();
			gridData.horizontalIndent=8;
			gridData.horizontalSpan=2;
			gridData.horizontalAlignment=SWT.FILL;
			gridData.grabExcessHorizontalSpace=true;
			servicesText.setLayoutData(gridData);
			servicesText.addKeyListener(new KeyAdapter() {
				public void keyPressed(KeyEvent event) { applyButton.setEnabled(true); }
			});

			//--- FreeJAM ------------------------
			if (freejamExists) {
				// The FreeJam group and autoFJ exist only when the FreeJam plug-in announced
				// itself before this window was built.
				Group gFreeJAM=new Group(skilltapSettings,SWT.NONE);
				gFreeJAM.setText(Messages.options_faqalert);
				gridData=new GridData();
				gridData.grabExcessHorizontalSpace=true;
				gridData.grabExcessVerticalSpace=true;
				gridData.horizontalAlignment=SWT.FILL;
				gridData.verticalAlignment=SWT.FILL;
				gFreeJAM.setLayoutData(gridData);
				gridLayout=new GridLayout();
				gridLayout.numColumns=2;
				gFreeJAM.setLayout(gridLayout);

				autoFJ=new Button(gFreeJAM,SWT.CHECK);
				autoFJ.setText(Messages.freejam_autostart);
				autoFJ.setSelection(autoStartFJ);
				autoFJ.addSelectionListener(new SelectionAdapter() {
					public void widgetSelected(SelectionEvent event) {
						applyButton.setEnabled(true);
					}
				});
			}
			//--- FAQ Window check box and alert options -------------------------
			Group gFAQ=new Group(skilltapSettings,SWT.NONE);
			gFAQ.setText(Messages.add_to_faq);
			gridData=new GridData();
			gridData.grabExcessHorizontalSpace=true;
			gridData.grabExcessVerticalSpace=true;
			gridData.horizontalAlignment=SWT.FILL;
			gridData.verticalAlignment=SWT.FILL;
			gFAQ.setLayoutData(gridData);
			gridLayout=new GridLayout();
			gridLayout.numColumns=2;
			gFAQ.setLayout(gridLayout);

			faqWatchCheck=new Button(gFAQ,SWT.CHECK);
			faqWatchCheck.setText(Messages.options_faqalert);
			gridData=new GridData();
			gridData.horizontalSpan=2;
			faqWatchCheck.setLayoutData(gridData);
			if (showWatchDialog) {
				faqWatchCheck.setSelection(true);
			}

			label=new Label(gFAQ,SWT.NONE);
			label.setText(Messages.options_alertoptions);
			gridData=new GridData();
			gridData.horizontalSpan=2;
			label.setLayoutData(gridData);

			Button alertButton=new Button(gFAQ,SWT.NONE);
			alertButton.setText(Messages.options_alertoptions);
			gridData=new GridData();
			gridData.horizontalSpan=2;
			gridData.horizontalAlignment=GridData.END;
			gridData.grabExcessHorizontalSpace=true;
			alertButton.setLayoutData(gridData);
			alertButton.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					// The settings key is the one sendFAQPostedAlert posts with, so the alert
					// settings chosen here govern FAQ-posted alerts.
					MessageEvent event = new MessageEvent(MessageEventConstants.ConfigureAlerts);
					event.setSourceID(getUID());
					event.setProperty("alert_settings_key", "/app/com.ibm.bcs/"+getIctQueue()+"/alerts/faq");
					event.setProperty("scopetext", Messages.options_alertoptions);
					MessageProcessor.getInstance().postMessageEvent(event);
				}
			});

			//--- Ratings config -------------------------
			Group gRatings=new Group(skilltapSettings,SWT.NONE);
			gRatings.setText(getAlias() + Messages.options_ratings);
			gRatings.setLayoutData(new GridData(GridData.FILL_BOTH));
			gridLayout=new GridLayout();
			gridLayout.numColumns=2;
			gRatings.setLayout(gridLayout);

			label=new Label(gRatings,SWT.NONE);
			label.setText(Messages.options_ratingsalert);
			gridData=new GridData();
			gridData.horizontalSpan=2;
			label.setLayoutData(gridData);

			Button ratingsConfig=new Button(gRatings,SWT.NONE);
			ratingsConfig.setText(Messages.options_ratingsalert_desc);
			gridData=new GridData();
			gridData.horizontalSpan=2;
			gridData.horizontalAlignment=GridData.END;
			gridData.grabExcessHorizontalSpace=true;
			ratingsConfig.setLayoutData(gridData);
			ratingsConfig.addSelectionListener(new SelectionAdapter(){
				public void widgetSelected(SelectionEvent e) {
					// Uses the rating alerts key that sendRatingAlert posts with.
					MessageEvent event = new MessageEvent(MessageEventConstants.ConfigureAlerts);
					event.setSourceID(getUID());
					event.setProperty("alert_settings_key", "/app/com.ibm.bcs/"+getIctQueue()+"/alerts/rating");
					event.setProperty("scopetext", Messages.options_ratingsalert);
					MessageProcessor.getInstance().postMessageEvent(event);
				}
			});

			Composite comp = new Composite(skilltapSettings,SWT.NONE);
			comp.setLayout(new RowLayout());
			gridData = new GridData();
			gridData.grabExcessHorizontalSpace=true;
			gridData.horizontalAlignment=GridData.END;
			comp.setLayoutData(gridData);

			//--- OK button -------------------------
			Button okButton=new Button(comp,SWT.FLAT);
			okButton.setText(Messages.add_to_faq);
			okButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					// OK applies before closing; the close fires shellClosed, which clears
					// skilltapSettings.
					applyPreferences();
					skilltapSettings.close();
				}
			});

			//--- CANCEL button -------------------------
			Button cancelButton=new Button(comp,SWT.FLAT);
			cancelButton.setText(Messages.add_to_faq);
			cancelButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					// Cancel closes without applying, so changes made since the last Apply are
					// dropped.
					skilltapSettings.close();
				}
			});

			//--- APPLY button -------------------------
			applyButton=new Button(comp,SWT.FLAT);
			applyButton.setText(Messages.add_to_faq);
			// Apply starts disabled and is enabled by typing in the URL field, choosing a
			// different combo entry, or changing the FreeJam box.
			applyButton.setEnabled(false);
			applyButton.addSelectionListener(new SelectionAdapter() {
				public void widgetSelected(SelectionEvent event) {
					applyPreferences();
					applyButton.setEnabled(false);
				}
			});

			skilltapSettings.addShellListener(new ShellAdapter() {
				public void shellClosed(ShellEvent event) {
					skilltapSettings = null;
				}
			});
		}
		skilltapSettings.pack();
		skilltapSettings.open();
		skilltapSettings.forceActive();
	}

	/**
		Applies and saves settings in options window.
	*/
	public void applyPreferences() {
		// Reads servicesText and sametimeCombo directly, so it must run while the options window's
		// widgets exist. The URL is stored first and the proxy rebuilt, so later server calls use
		// the new endpoint; a different combo choice switches connectionUID through servers, and
		// autoFJ and faqWatchCheck are read only if they were created. saveConfig persists
		// everything at the end.
		SkillTapActivator.getDefault().setProperty("serviceurl", servicesText.getText().trim());
		setupSkillTapProxy();
		if (connectionServer.compareTo(sametimeCombo.getText()) != 0) {
			connectionServer = sametimeCombo.getText();
			connectionUID=(String) servers.get(connectionServer);
		}
		if(autoFJ != null) {
			autoStartFJ = autoFJ.getSelection();
			SkillTapActivator.getDefault().setProperty("autoStartFreeJam", ""+autoStartFJ);
		}
		if (faqWatchCheck != null) {
			showWatchDialog = faqWatchCheck.getSelection();
			SkillTapActivator.getDefault().setProperty("showWatchDialog", showWatchDialog +"");
		}
		SkillTapActivator.getDefault().saveConfig();
	}

	protected void setChoicesInCombo() {
		// Clears and re-adds the default connection so the combo never lists an old alias; with no
		// servers yet it stays empty.
		sametimeCombo.removeAll();
		if(servers != null) {
			//--- set choices within the combo ---
			sametimeCombo.add(connectionServer);
			sametimeCombo.setText(connectionServer);
		}
	}


	/**
		When statusWindow opens images are created
	*/
	private void createImages() {
		// The three status images are created once and shared while present. destroyImages
		// disposes them and clears the fields.
		if (imageBlankSquare != null) {
			return;
		}
		String localFileName = "images" + File.separator + "square.gif";
		imageBlankSquare = SkillTapActivator.getDefault().getImageDescriptor(localFileName).createImage();
		localFileName = "images" + File.separator + "check.gif";
		imageGreenCheck = SkillTapActivator.getDefault().getImageDescriptor(localFileName).createImage();
		localFileName = "images" + File.separator + "failed.gif";
		imageRedX = SkillTapActivator.getDefault().getImageDescriptor(localFileName).createImage();
	}
	/**
	 * Disposes the three shared status images and nulls the fields, so the next createImages call
	 * makes them again.
	 */
	protected void destroyImages() {
		if(imageBlankSquare != null) {
			imageBlankSquare.dispose();
			imageBlankSquare = null;
		}
		if(imageGreenCheck != null) {
			imageGreenCheck.dispose();
			imageGreenCheck = null;
		}
		if(imageRedX != null) {
			imageRedX.dispose();
			imageRedX = null;
		}
	}
	//--- checks and popup windows ---

	protected void showAssistanceWasProvided(SkillTapRequest req, Vector transcript) {
		// Called from handleImTextConversationEnd with the chat transcript once a SkillTap chat
		// has ended.
		SkillTapHelperWindow window = new SkillTapHelperWindow(this, req, transcript);
		window.open();
	}


	/**
		Resolves the requester and shows the status window of a request
		@param req request containing request and all associated info
		@param respond passed on to the status window
	*/
	protected void showStatusWindow(final SkillTapRequest req,final boolean respond) {
		// createImages runs on the calling thread and does nothing once the images exist. The job
		// looks the requester up as a live name, falling back to PeopleUtil.getPerson; the result
		// is used as both LiveName and Person, so the lookup must return an object of both types.
		// Its presence watch is refreshed, and the window is then opened on the UI thread.
		createImages();

		Job statusWindowJob = new Job("getLiveName") {
			protected IStatus run(IProgressMonitor monitor) {
				Object requesterPerson = UserNameResolver.getLiveName(req.requester,CommunityAdapter.getCommunity());
				if (requesterPerson==null){
					requesterPerson = PeopleUtil.getPerson(req.requester,CommunityAdapter.getCommunity().getId(),false,false);
				}

				// requesterPersonId is filled before the window opens; setupChatSession and
				// joinFreeJam look the person up by it.
				req.requesterPersonId = ((LiveName) requesterPerson).getId();

				Person person = (Person)requesterPerson;
				PeopleUtil.getPeopleService().refreshWatch(person);
				final Object finalPerson = requesterPerson;
				Display.getDefault().asyncExec(new Runnable(){
					public void run(){
						new SkillTapStatusWindow(SkillTapApplication.this, req, respond, (LiveName) finalPerson).open();
					}
				});
				return Status.OK_STATUS;
			}
		};
		statusWindowJob.setSystem(true);
		statusWindowJob.schedule();
	}

	//show rating window
	private void showRatingRequestWindow(int reqID, String responder, String request) {
		new SkillTapRatingWindow(this, reqID, responder, request).open();
	}

	private class RatingWindowThread implements Runnable {
		int reqID = -1;
		String responder = null;
		String request = null;

		public RatingWindowThread(int reqID, String responder, String request) {
			this.reqID = reqID;
			this.responder = responder;
			this.request = request;
		}

		public void run() {
			showRatingRequestWindow(reqID, responder, request);
		}
	}
	//done with window checks

	private void answerSkillTapRequest(SkillTapRequest req) {
		// Resolves the requester's id off the UI thread and stores the request under the
		// lower-cased id, the key chat events use later. When disconnected, the id joins
		// pendingSkillTaps once and a connection is requested so handleImConnected answers it
		// again; with showWarnings on this happens only if the user agrees. When connected,
		// respondAttempted is set and a responding ResponseStatusChecker re-checks the responder
		// count and then opens the chat.
		Job resolveUserNameToIdJob = new Job("resolveUserNameToId") {
			/**
				Resolves the requester and either connects first or checks the response status
			*/
			protected IStatus run(IProgressMonitor monitor) {
				final String partnerId = UserNameResolver.resolveUserNameToId(req.requester,CommunityAdapter.getCommunity());
				req.requesterPersonId = partnerId;
				requesterToRequest.put(partnerId.toLowerCase(), req); // need to do this so that we know who this person is when we start the chat
				if (!isConnected) {//sametime not connected
					if (showWarnings) {
						Display.getDefault().asyncExec(new Runnable() {
							public void run() {
								MessageBox doYouWantToChatNowBox = new MessageBox(Display.getDefault().getActiveShell(), SWT.YES | SWT.NO | SWT.ICON_WARNING);
								doYouWantToChatNowBox.setText(Messages.add_to_faq);
								doYouWantToChatNowBox.setMessage(Messages.add_to_faq);
								if (doYouWantToChatNowBox.open() == SWT.NO) {//user does not want to connect
									return;
								}

								// The dialog path adds the lower-case id only after the user agrees.
								// The contains check keeps each partner in the list once.
								if (pendingSkillTaps == null) {
									pendingSkillTaps = new Vector();
								}
								if (!pendingSkillTaps.contains(partnerId.toLowerCase())) {
									pendingSkillTaps.addElement(partnerId.toLowerCase());
								}
								//try and connect to sametime
								connectToSametime();
							}
						});
					}
					else {
					//pending requests are answered in handleImConnected
					if (pendingSkillTaps == null) {
						pendingSkillTaps = new Vector();
					}
					if (!pendingSkillTaps.contains(partnerId.toLowerCase())) {
						pendingSkillTaps.addElement(partnerId.toLowerCase());
					}
					connectToSametime();
					}
				}
				else {
				 	// Status window widgets are changed only through asyncExec because this code
				 	// runs in a job, not on the UI thread.
				 	Display.getDefault().asyncExec(new Runnable() {
						public void run() {
							req.statusWindow.setCheckedSametime(true);
						}
					});
					// respondAttempted makes a later checkResponseStatusAndAnswer ask the user
					// before answering again.
					req.respondAttempted = true;
					new ResponseStatusChecker(Display.getDefault(),req,true, false).start();
				}
				return Status.OK_STATUS;
			}
		};

		resolveUserNameToIdJob.setSystem(true);
		resolveUserNameToIdJob.schedule();
	}

	/*
		called to get person status
	*/
	public void watchPardner(String userName) {
		proxyHash.put(userName.toLowerCase(), new String[]{"watching"});// just to set the count, this may not be the final userName
		// The status listener is registered only on the first watch; updatePartnerStatus and
		// handleImTextConversationEnd remove it when proxyHash empties.
		if (!isListeningToStatusUpdate) {
			MessageProcessor.getInstance().registerEventListener(MessageEventConstants.PartnerStatusUpdate, this);
			isListeningToStatusUpdate = true;
		}
		MessageEvent event = new MessageEvent(MessageEventConstants.PartnerWatch);
		event.setSourceID("com.ibm.collaboration.realtime.bcs.skilltap");
		event.setProperty("connectionUID", connectionUID);
		event.setProperty("partnerID", userName);
		event.setProperty("resolveRequest", "true");
		MessageProcessor.getInstance().postMessageEvent(event);
	}


	/**
		Warns the user if, ten seconds after starting, the request of the requester is neither answered nor has presence info
	*/
	public class TenSecondWait extends Thread {
		String requester = null;
		Shell shell = null;
		public TenSecondWait(Shell sh, String requester) {
			super("TenSecondWait Thread");
			this.shell = sh;
			this.requester = requester;
		}

		public void run() {
			try {
				sleep(10000);//10 seconds
			} catch (Exception e) {
				// An interrupted sleep ends the thread without checking or warning.
				return;
			}
			// The request is looked up only after the wait, so a request removed in the meantime
			// produces no warning.
			SkillTapRequest req = (SkillTapRequest) requesterToRequest.get(requester.toLowerCase());
			if (req != null && !req.responding && !req.gotStatus) {//if they have not answered by now or gotten presence info, then we need to let them know that we hit a problem
				if (showWarnings) {
					shell.getDisplay().asyncExec(new Runnable() {
						public void run() {
							MessageBox problemBox = new MessageBox(shell, SWT.ICON_WARNING | SWT.OK);
							problemBox.setText(MessageFormat.format(Messages.alias_warning, Messages.skilltap));
							problemBox.setMessage(MessageFormat.format(Messages.is_experiencing_problems, Messages.skilltap));
							problemBox.open();
						}
					});
				}
			}
		}

	}

	/**
	 * Each preference overrides its field default only when the store's getString result is
	 * non-null; getBoolean then reads the stored value.
	 */
	private void loadUserProperties() {
		if (SkillTapActivator.getDefault().getPreferenceStore().getString(PREF_SHOWWATCHMSG) != null) {
			showWatchDialog = SkillTapActivator.getDefault().getPreferenceStore().getBoolean(PREF_SHOWWATCHMSG);
		}
		if (SkillTapActivator.getDefault().getPreferenceStore().getString("searchBlueInqFirst") != null) {
			searchBlueInqFirst = SkillTapActivator.getDefault().getPreferenceStore().getBoolean("searchBlueInqFirst");
		}

		if (SkillTapActivator.getDefault().getPreferenceStore().getString("showWarnings") != null) {
			showWarnings = SkillTapActivator.getDefault().getPreferenceStore().getBoolean("showWarnings");
		}

		if (SkillTapActivator.getDefault().getPreferenceStore().getString("autoStartFreeJam") != null) {
			autoStartFJ = SkillTapActivator.getDefault().getPreferenceStore().getBoolean("autoStartFreeJam");
		}

	}

	/**
		Is the messaging service connected?
		@return true if Sametime is connected.
	*/
	public boolean isSametimeConnected() {
		return isConnected;
	}

	/**
	 * waitingToConnect is set before the request is posted so that the resulting ImConnected event
	 * replays the queued answers and question.
	 */
	private void connectToSametime() {
		waitingToConnect = true;
		MessageEvent event = new MessageEvent(MessageEventConstants.ImConnectRequest);
		event.setProperty("connectionUID", connectionUID);
		MessageProcessor.getInstance().postMessageEvent(event);
	}

	//build prologue text - show only on conversation start
	private String getPrologueText(SkillTapRequest req) {
		// Builds the opening chat text from the request and the responder's rating: 0 gives the
		// first-time text, -1 adds no rating text, and any other value is formatted, so 3.5
		// becomes "3.5" inside the users-rating message; request and rating text then fill the
		// response-to message.
		String ratingText = "";
		if (req.resp_rating==0.00f) {
	    	ratingText = Messages.skilltap_message_firsttime;
	    }
		else if (req.resp_rating==-1){
	    	ratingText=""; //do nothing, just dont show any rating data
	    }
	    else {
	    	ratingText = MessageFormat.format(Messages.skilltap_message_usersrating, Float.toString(req.resp_rating));
	    }

	    return MessageFormat.format(Messages.skilltap_message_responseto, req.request, ratingText);
	}

	/**
	 * Runs in a job so the person lookups stay off the caller's thread. The person is found by
	 * requesterPersonId, with a live-name lookup by requester name as fallback. The three chat
	 * listeners are registered once, guarded by isChatting, before the open request is posted, so
	 * its success or failure event is not missed. The conversation id is "SKTP" plus a unique id,
	 * the prefix the chat handlers and icon code check, and responding is set so later status
	 * updates start no checker.
	 */
	protected void setupChatSession(SkillTapRequest req) {
		//--- req.requester = user name
		//--- req.requesterPersonId = user ID
		final SkillTapRequest finalReq = req;
		Job setupChatSessionJob = new Job("setupChatSession") {
			/**
				Opens a SkillTap chat with the requester
			*/
			protected IStatus run(IProgressMonitor monitor) {
				Person partnerInfo = (Person)PeopleUtil.getPersonById(finalReq.requesterPersonId);
				if (partnerInfo==null) {
					partnerInfo = (Person)UserNameResolver.getLiveName(finalReq.requester, CommunityAdapter.getCommunity());
				}
				if (!isChatting) {
					registerEventListener(MessageEventConstants.ImTextConnectionOpenSuccess);
					registerEventListener(MessageEventConstants.ImTextConnectionOpenFailed);
					registerEventListener(MessageEventConstants.ImTextConversationEnd);
					isChatting = true;
				}
				MessageEvent event = new MessageEvent(MessageEventConstants.ImTextConnectionOpen);
				event.setSourceID(this.getClass().getName());
				finalReq.responding = true;
				if (finalReq != null) {
					event.setProperty("prologueText", getPrologueText(finalReq));
					event.setProperty("hideTextFlags", Integer.valueOf(3));
				}
				event.setProperty("reuseConversation", "false");
				event.setProperty("conversationID", "SKTP"+MessageProcessor.generateUniqueID());
				event.setProperty("connectionUID", CommunityAdapter.getCommunity().getId());

				event.setProperty("partnerID", partnerInfo.getContactId());
				if(logger.isLoggable(Level.FINEST)){
					logger.finest("setupChatSession: connectionUID vs mine: "+partnerInfo.getCommunityId()+" "+CommunityAdapter.getCommunity().getId());
					logger.finest("setupChatSession: partnerID: "+partnerInfo.getContactId());
					logger.finest("setupChatSession: partnerUID: " + partnerInfo.getId());
					logger.finest("setupChatSession: partnerAlias: " + partnerInfo.getContactId());
				}
				MessageProcessor.getInstance().postMessageEvent(event);
				partnerInfo = null;
				return Status.OK_STATUS;
			}
		};

		setupChatSessionJob.setSystem(true);
		setupChatSessionJob.schedule();
	}


	/*GETTORS AND SETTORS*/
	private void setupSkillTapProxy() {
		try {
			String strURI = SkillTapActivator.getDefault().getProperty("serviceurl");
			if (strURI == null || strURI.trim().length() == 0) {
				strURI = BCSConstants.SKILLTAP_SERVER_URI;
			}
			sProxy = new SkillTapAccessProxy();
			String userID = BCSConstants.PUBSUB_USERID;
			String uPW = "";
			if(!(BroadcastSuitePlugIn.getDefault().getPluginPreferences().getBoolean("useTokens"))){
				uPW = BCSConstants.PUBSUB_PASSWORD;
				sProxy.setUserPW(uPW);
			}

			sProxy.setUserID(userID);
			sProxy.setEndPoint(new URL(strURI));
			boolean secure = BCSConstants.PUBSUB_SERVER_IP.startsWith("disthubs://");
			sProxy.setSecure(secure);
			sProxy.setAxisSocketFactory();
		}
		catch(MalformedURLException e) {
			e.printStackTrace();
			return;
		}
		return;
	}

	/**
	 * Creates the proxy on first use; applyPreferences replaces it by calling setupSkillTapProxy
	 * directly.
	 */
	protected SkillTapAccessProxy getProxy() {
		if (sProxy == null) {
			setupSkillTapProxy();
		}
		return sProxy;
	}

	/**
	 * When connected the request is sent at once from a RequestSender thread. Otherwise it is
	 * parked in pendingQuestion and a connection is requested, so handleImConnected sends it; with
	 * showWarnings on, answering No drops the request.
	 */
	protected void sendRequestToSkillTap(String channel, String request) {
		if (!isSametimeConnected()) {	//sametime not connected
			//ask before connecting; the question is sent once connected
			if (showWarnings) {
				MessageBox msg = new MessageBox(Display.getDefault().getActiveShell(), SWT.YES | SWT.NO | SWT.ICON_INFORMATION);
				msg.setText(MessageFormat.format(Messages.request_request, getAlias()));
				msg.setMessage(MessageFormat.format(Messages.request_request, getMessagingName(), getAlias(), getMessagingName()));
				if (msg.open() == SWT.NO) {
					return;
				}
			}

			pendingQuestion = new String[2];
			pendingQuestion[0] = channel;
			pendingQuestion[1] = request;
			connectToSametime();
		}
		else {
			new RequestSender(null, channel,request).start();
		}
	}


	protected void subscribeToRatingChannel(int req_id) {
		return;
	}


	public class ResponseSender extends Thread {
		SkillTapRequest req = null;
		boolean askRating = false;
		int times = 0;
		public ResponseSender(SkillTapRequest req, boolean askRating) {
			super("Response Sender Thread");
			this.req = req;
			this.askRating = askRating;
		}

		/**
			Submits the response to the SkillTap server, retrying up to three times on error
		*/
		public void run() {
			if (getProxy() == null) {
				return;
			}
			try {
				int responseID = getProxy().submitResponse(req.req_id, req.responder, req.chat_time, req.faq_req, req.faq_resp, req.req_msgs, req.req_bytes, req.resp_msgs, req.resp_bytes, req.status);
				// Results from -1 to -200 are retried at most three more times, so there are at
				// most four calls; for example -5, -5, 7 stops at 7, while -201 or less stops at
				// once. Only a non-negative result with askRating asks for a rating and, when both
				// FAQ fields are set, publishes the FAQ on the back channel.
				while (responseID < 0 && responseID > -201 && times < 3) {//if there was error retry
					responseID = getProxy().submitResponse(req.req_id, req.responder, req.chat_time, req.faq_req, req.faq_resp, req.req_msgs, req.req_bytes, req.resp_msgs, req.resp_bytes, req.status);
					times++;
				}
				if (responseID >= 0 && askRating) {
					requestRating(req.req_id,req.responder);
					if (req.faq_req != null && req.faq_resp != null) {
						//we have a FAQ entry, so post it on the FAQ back channel
						postFAQEvent(req);
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}



	protected void sendResponseToSkillTap(SkillTapRequest req, boolean askRating) {

		new ResponseSender(req,askRating).start();

	}

	/**
		Used for sending a rating to the SkillTap server.
	*/
	private class RatingSender extends Thread {
		String responder = null;
		int reqid = -1;
		int rating = -1;

		public RatingSender(int reqid, String responder, int rating) {
			super("Rating Sender Thread");
			this.reqid = reqid;
			this.responder = responder;
			this.rating = rating;

		}

		public void run() {

			if (getProxy() == null) {
				return;
			}
			try {
				// Runs off the UI thread; errors are only printed, so a failed rating is neither
				// retried nor reported to the user.
				getProxy().updatePendingRating(this.reqid, this.responder, this.rating);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}


	/**
		@param reqid request id
		@param responder helper's alias
		@param rating rating given to the helper
	*/
	private void sendRatingToSkillTap(int reqid, String responder, int rating) {

		new RatingSender(reqid, responder, rating).start();
	}

	/**
	 * Called from the ResponseSender thread; any failure, including a missing proxy, ends the call
	 * without an error.
	 */
	public void requestRating(int reqid,String responder) {
		try {
			if (getProxy() == null) {
				return;
			}
			getProxy().requestRating(reqid,responder);
		}
		catch (Exception e) {
			return;/*do nothing, rating is not enough to quit the app over*/
		}
	}

	/**
	 * Returns the pressed SWT button code, or 0 without showing anything when showWarnings is off.
	 */
	public int showMsgBox(String str) {
		if (showWarnings) {
			MessageBox box = new MessageBox(Display.getDefault().getActiveShell() , SWT.ICON_ERROR | SWT.OK | SWT.CANCEL);
			box.setText(getAlias() + Messages.request_request);
			box.setMessage(str);
			return box.open();
		}
		return 0;
	}

	//--- inherited ---
	public boolean askMessagingServicesToBroadcastInfo() {
		return false;
	}

	//--- inherited ---
	/**
		@return name of the handoff service
	*/
	protected String getHandoffName() {
		return SkillTapActivator.getDefault().getProperty("blueinq");
	}


	/**
	 * Returns the text between the first startTag and the next endTag after it; for
	 * "<responder>u1</responder>" with "<responder>" the start is 0 + 11 = 11 and the result "u1".
	 * Any exception, such as a missing end tag, gives an empty string.
	 */
	private String getStringFromBlast(String blast, String startTag, String endTag) {
		try {
			int index = blast.indexOf(startTag) + startTag.length();
			return blast.substring(index,blast.indexOf(endTag,index));
		} catch (Exception e) {
			return "";
		}
	}

	/**
	 * The offset 18 is the length of "<faq_req><![CDATA[" (9 + 9 characters), so
	 * "<faq_req><![CDATA[How?]]>" returns "How?", the text up to the next "]]>"; an exception from
	 * substring gives an empty string.
	 */
	private String getFAQReq(String blast) {
		int index = blast.indexOf("<faq_req><![CDATA[") + 18;
		String returnVal = "";
		try {
		 returnVal = blast.substring(index,blast.indexOf("]]>",index));
		}
		catch (Exception e){}
		return returnVal;
	}

	/**
	 * Same scheme as getFAQReq, with the 19-character "<faq_resp><![CDATA[" prefix.
	 */
	private String getFAQResp(String blast) {
		int index = blast.indexOf("<faq_resp><![CDATA[") + 19;
		String returnVal = "";
		try {
		 returnVal = blast.substring(index,blast.indexOf("]]>",index));
		}
		catch (Exception e){}
		return returnVal;
	}


	/**
	 * Tells the user too many responders exist and closes the status window; ResponseStatusChecker
	 * calls it through asyncExec, so it runs on the UI thread.
	 */
	protected void showTooManyResponses(SkillTapRequest req) {
		if (req != null) {
			MessageBox msg2 = new MessageBox(Display.getDefault().getActiveShell(),SWT.ICON_WARNING | SWT.OK);
			msg2.setText(MessageFormat.format(Messages.skilltap_error, getAlias()));
			msg2.setMessage(MessageFormat.format(Messages.skilltap_toomany, req.requester));
			msg2.open();
			if (req.statusWindow != null) {
				req.statusWindow.statusShell.dispose();
				req.statusWindow.statusShell = null;
			}
		}
	}

	/**
	 * Entry point for answering: the first attempt starts a checker that counts responders and
	 * fetches the rating, while after answerSkillTapRequest has set respondAttempted the user is
	 * asked first and No closes the status window. It opens a MessageBox, so it must be called on
	 * the UI thread.
	 */
	void checkResponseStatusAndAnswer(SkillTapRequest req) {
		if(!req.respondAttempted) {
			new ResponseStatusChecker(Display.getDefault(), req, false, false).start();
		}
		else {
			//already answered once, ask whether to answer again
			MessageBox msg = new MessageBox(Display.getDefault().getActiveShell(),SWT.YES | SWT.NO | SWT.ICON_WARNING);
			msg.setText(Messages.skilltap_request);
			msg.setMessage(MessageFormat.format(Messages.you_have_already_answered,getAlias()));
			if (msg.open() == SWT.YES) {
				new ResponseStatusChecker(Display.getDefault(), req, false, false).start();
			}
			else {
				req.statusWindow.statusShell.dispose();
				req.statusWindow.statusShell = null;
			}
		}
	}

	//queries the SkillTap server for the number of responses to the request. If there are too many, the user is told so.
	//otherwise it either answers the request, sets up the chat, or (when updating) sends the request data into the chat
	private class ResponseStatusChecker extends Thread {
		SkillTapRequest req = null;
		boolean brespond = false;
		boolean bupdate = false;

		Display display = null;
		MessageEvent sendEvent = null;
		public ResponseStatusChecker(Display parent, SkillTapRequest req, boolean respond, boolean update) {
			super("ResponseStatusChecker Thread");
			this.display = Display.getDefault();
			this.req = req;
			brespond = respond;
			bupdate = update;
		}

		public void setSendEvent(MessageEvent event) {
			sendEvent = event;
		}

		/**
		 * Three modes share one server query. A count from queryResponses above HELP_MAX marks the
		 * request tooManyResponders and closes its window. Otherwise, update mode puts the UTF-8
		 * bytes of "channel|request" into the stored send event and posts it; checking mode
		 * fetches the responder's rating and then calls answerSkillTapRequest; responding mode
		 * marks every step of the status window done and calls setupChatSession. Without a proxy
		 * the count is 0 and the checks pass.
		 */
		public void run() {
			try {
				int statusReturn = 0;
				if (getProxy() != null) {
					statusReturn = getProxy().queryResponses(req.req_id, bupdate);
				}
				if (statusReturn > HELP_MAX) {
					display.asyncExec(new Runnable() {
						public void run() {
							if (req.statusWindow != null) {
								req.statusWindow.setCheckedResponders(false);
							}
							req.tooManyResponders = true;
							// The request is stored again under the requester's lower-cased name
							// so a later lookup by that name finds the tooManyResponders flag.
							requesterToRequest.put(req.requester.toLowerCase(), req);
							showTooManyResponses(req);
						}
					});
				}
				else {
					if (!bupdate) {
						if (!brespond) {//we are just checking responders
							if (getProxy() != null) {
								req.resp_rating = getProxy().queryUserRating(req.responder);
							}
							else {
								req.resp_rating = 0;
							}
							// Nothing continues when the request has no status window; answering
							// and opening the chat start only from these UI-thread runnables.
							if (req.statusWindow != null) {
								display.asyncExec(new Runnable() {
									public void run() {
										req.statusWindow.setCheckedResponders(true);
										answerSkillTapRequest(req);
									}
								});
							}
						}
						else {//responding, so set the status window and setup the chat
							if (req.statusWindow != null) {
								display.asyncExec(new Runnable() {
									public void run() {
										req.statusWindow.setCheckedResponders(true);
										req.statusWindow.setCheckedSametime(true);
										req.statusWindow.setOnline(true);
										req.statusWindow.setResolved(true);
										setupChatSession(req);
									}
								});
							}
						}
					}
					else {//the first message of the chat was sent, so send the request data "channel|request" as well
						if (req != null && sendEvent != null) {
							StringBuffer sb = new StringBuffer();
							sb.append(req.channel);
							sb.append("|");
							sb.append(req.request);
							byte[] buffer;
							try {
								buffer = sb.toString().getBytes("UTF-8");
							}
							catch (UnsupportedEncodingException e) {
								buffer = sb.toString().getBytes();
							}

							// sendEvent is cleared after posting, so each checker sends the data
							// message once.
							sendEvent.setProperty("bytes", buffer);
							MessageProcessor.getInstance().postMessageEvent(sendEvent);
							sendEvent = null;
						}
					}
				}
			} catch (Exception e) { e.printStackTrace(); }
		}
	}

	/**
	 * Subscribes to the request's FAQ back channel for about an hour. The watch is added to
	 * watchChannels, a listener for the PubSubMessageReceived code plus the topic is registered,
	 * and a subscribe request goes to the pub/sub server. Each call also schedules a UI job one
	 * hour later that scans all watches and, for each older than 59 minutes, removes it, drops its
	 * listener and unsubscribes; a watch made at minute 0 is ended by the job at minute 60, since
	 * 0 + 59 < 60.
	 */
	public void watchForResponse(SkillTapRequest req) {
		//First thing we do is add this channel to list of channels to monitor
		SkillTapFAQWatch watch = new SkillTapFAQWatch();
		watch.mChannel = req.channel;
		watch.mReqID = req.req_id;
		watch.mCreateTime = (new Date()).getTime();
		watchChannels.add(watch);

		UIJob UITimerjob = new UIJob("end watch job") {
			public IStatus runInUIThread(IProgressMonitor monitor) {
				int i = 0;
				// Walking backwards keeps indexes valid while entries are removed; one job may
				// also end watches added by other calls if they are old enough.
				for (i = watchChannels.size() - 1; i >= 0; i--) {
					SkillTapFAQWatch watch = (SkillTapFAQWatch)watchChannels.get(i);

					long currTime = (new Date()).getTime();
					if (watch.mCreateTime + 59 * 60 * 1000 < currTime) {	// 59 minutes
						watchChannels.remove(i);
						String backChannelName = getBackChannelForFAQ(watch.mReqID);
						deRegisterEventListener(new MessageEventCode(MessageEventConstants.PubSubMessageReceived.getCode() +  "/" + backChannelName));
						MessageEvent ev = new MessageEvent(MessageEventConstants.PubSubUnsubscribeRequest);
						ev.setSourceID(getUID());
						ev.setProperty("connectionID", BCSConstants.PUBSUB_SERVER_IP + ":" + BCSConstants.PUBSUB_SERVER_PORT);
						ev.setProperty("user", BCSConstants.PUBSUB_USERID);
						ev.setProperty("password", BCSConstants.PUBSUB_PASSWORD);
						ev.setProperty("topic", backChannelName);
						MessageProcessor.getInstance().postMessageEvent(ev);
					}
				}
				return Status.OK_STATUS;
			}
		};

		UITimerjob.setSystem(true);
		UITimerjob.schedule(60 * 60 * 1000);	// 1 hour


		String backChannelName = getBackChannelForFAQ(req.req_id);
		registerEventListener(new MessageEventCode(MessageEventConstants.PubSubMessageReceived.getCode() +  "/" + backChannelName));

		MessageEvent ev = new MessageEvent(MessageEventConstants.PubSubSubscribeRequest);
		ev.setSourceID(getUID());
		ev.setProperty("connectionID", BCSConstants.PUBSUB_SERVER_IP + ":" + BCSConstants.PUBSUB_SERVER_PORT);
		ev.setProperty("user", BCSConstants.PUBSUB_USERID);
		ev.setProperty("password", BCSConstants.PUBSUB_PASSWORD);
		ev.setProperty("topic", backChannelName);
		MessageProcessor.getInstance().postMessageEvent(ev);
	}




	/**
	 * For request 42 this gives "shotgun/skilltap/backchannel/faq/42", the topic
	 * handleBackChannelQueue matches by prefix.
	 */
	private String getBackChannelForFAQ(int req_id) {
		return  "shotgun/" + getIctQueue() + "/" + "backchannel" + "/faq/" +  req_id;
	}

	public String getBackChannelForRating(int req_id) {
		return  "shotgun/" + getIctQueue() + "/" + "backchannel" + "/rating/" +  req_id;
	}

	/**
	 * Reads the text inside the REQUESTER and REQ_ID tags, skipping the 11- and 8-character
	 * opening tags; "<REQUESTER>user1</REQUESTER><REQ_ID>42</REQ_ID>" gives {"user1", "42"}. A
	 * missing tag that makes substring fail returns null, while a null payload throws
	 * NullPointerException, which is not caught here.
	 */
	private String[] getRequesterAndID(String payload) {

		String[] returnValues = new String[2];
		String requester = null;
		String req_id = null;

		try {
			requester = payload.substring(payload.indexOf("<REQUESTER>") + 11, payload.indexOf("</REQUESTER>"));
			req_id = payload.substring(payload.indexOf("<REQ_ID>") + 8, payload.indexOf("</REQ_ID>"));
		}
		catch (IndexOutOfBoundsException e) {
			return null;
		}

		returnValues[0] = requester;
		returnValues[1] = req_id;
		return returnValues;
	}

	/**
	 * The key joins the queue name and the request id, for example "skilltap42", so repeats of one
	 * request share a key; without parsable tags it returns null.
	 */
	protected String getHistoryItemKey(MessageEvent event) {
		String payload = (String) event.getProperty("payload");
		String[] requesterAndID = getRequesterAndID(payload);
		if (requesterAndID != null){
			return getIctQueue() + requesterAndID[1];
		}
		else {
			return null;
		}
	}

	/**
	 * The key is the rating back-channel topic followed by the payload; req_id must be numeric.
	 */
	protected String getHistoryItemKeyForRating(String payload, String req_id) {
		String channel = getBackChannelForRating(Integer.parseInt(req_id));
		return channel + payload;
	}



	/**
	 * Maps a jam id string to {person to invite, topic}; both join paths fill it, and the
	 * ManyToManyCreateSuccess branch empties each entry after inviting.
	 */
	Hashtable requestIDToRequester = new Hashtable();
	/**
	 * Stores the requester's contact id and the request text under the request id, then asks the
	 * FreeJam plug-in to join a jam with that id, channel and topic. The person comes from
	 * requesterPersonId with a live-name lookup as fallback, and the stored contact id is the one
	 * invited once the conversation is created.
	 */
	public void joinFreeJam(SkillTapRequest req) {
		final String methodName = "joinFreeJam";
		if (logger.isLoggable(Level.FINE)) {
			logger.entering(className, methodName);
		}
		Person partnerInfo = (Person)PeopleUtil.getPersonById(req.requesterPersonId);
		if (partnerInfo==null) {
			partnerInfo = (Person)UserNameResolver.getLiveName(req.requester, CommunityAdapter.getCommunity());
		}
		if(logger.isLoggable(Level.FINEST)){
			logger.log(Level.FINEST, "req.req_id: "+req.req_id+"\t person.getContactId: "+partnerInfo.getContactId()+"\treq.request: "+req.request);
		}
		String info[] = new String[2];
		info[0] = partnerInfo.getContactId();
		info[1] = req.request;
		requestIDToRequester.put(req.req_id+"",info);
		MessageEvent newEvent = new MessageEvent(new MessageEventCode("/app/com.ibm.bcs/freejam/join"));
		newEvent.setProperty("channel", req.channel);
		newEvent.setProperty("initiator", req.requester);
		newEvent.setProperty("topic", req.request);
		newEvent.setProperty("jamid",req.req_id+"");
		MessageProcessor.getInstance().postMessageEvent(newEvent);

		if (logger.isLoggable(Level.FINE)) {
			String msg = NLS.bind("joinFreeJam jamid={0}", "" + req.req_id);
			logger.fine(msg);
		}

		if (logger.isLoggable(Level.FINE)) {
			logger.exiting(className, methodName);
		}

	}

	/**
	 * Posts a join event without an initiator and without storing invite data; callers that want
	 * an invite store it first, as the joinfreejam branch does.
	 */
	public void joinFreeJam(String initiator, String channel, String topic,int jamid){
		MessageEvent newEvent = new MessageEvent(new MessageEventCode("/app/com.ibm.bcs/freejam/join"));
		newEvent.setProperty("channel", channel);
		newEvent.setProperty("topic", topic);
		newEvent.setProperty("jamid","" + jamid);
		MessageProcessor.getInstance().postMessageEvent(newEvent);
		if (logger.isLoggable(Level.FINE)) {
			String msg = NLS.bind("joinFreeJam jamid={0}", "" + jamid);
			logger.fine(msg);
		}
	}

	//queries the number of responders of the request in the background and shows it in the text field
	void checkStatus(final Text update,final Button updateButton,SkillTapRequest req) {
		new StatusChecker(update,updateButton,req.req_id).start();
		return;
	}

	private class StatusChecker extends Thread {
		int requestID;
		Text update = null;
		Button updateButton = null;
		int numResponders = 0;
		public StatusChecker(Text t,Button b,int reqID) {
			super("StatusChecker Thread");
			update = t;
			this.updateButton = b;
			requestID = reqID;
		}

		/**
		 * Shows the count when it is zero or more, a second message for a negative result and a
		 * third on exception; every path re-enables the button on the UI thread. Without a proxy
		 * the count stays 0.
		 */
		public void run() {
			try {
				if (getProxy() != null) {
					numResponders = getProxy().queryResponses(requestID, false);
				}
				if (numResponders >= 0) {
					update.getDisplay().asyncExec(new Runnable() {
						public void run() {
							update.setText(Messages.SkillTapPlugIn_328 + numResponders);
							updateButton.setEnabled(true);
							update.getParent().layout();
						}
					});
				}
				else {
					update.getDisplay().asyncExec(new Runnable() {
						public void run() {
							update.setText(Messages.SkillTapPlugIn_329);
							updateButton.setEnabled(true);
							update.getParent().layout();
						}
					});
				}
			} catch (Exception e) {
				update.getDisplay().asyncExec(new Runnable() {
					public void run() {
						update.setText(Messages.SkillTapPlugIn_330);
						updateButton.setEnabled(true);
					}
				});
			}
		}
	}


	//submits the request to the SkillTap server and reports authentication or other errors
	private class RequestSender extends Thread {
		Shell rShell = null;
		String rChannel = null;
		String rRequest = null;
		public RequestSender(Shell rShell, String rChannel, String rRequest) {
			super("Request Sender Thread");
			this.rShell = rShell;
			this.rChannel = rChannel;
			this.rRequest = rRequest;
		}

		/**
		 * Submits the request, then reports on a shell. With no shell passed in, one is created on
		 * the UI thread with syncExec and disposed at the end, tracked by ownShell. A positive id
		 * subscribes to rating and, if autoStartFJ is set, joins a jam with that id; -2 is shown
		 * as an authentication error, and any other result, including 0 when there is no proxy or
		 * the submit threw, is logged at INFO and shown as a broadcast error.
		 */
		public void run() {
			int req_id = 0;
			boolean ownShell = (rShell == null);
			try {
				if (getProxy() != null) {
					try {
						req_id = getProxy().submitRequest(rChannel, rRequest, null);
					}
					catch (Exception e) {
						e.printStackTrace();
					}
				}



				if (rShell == null) {
					// syncExec makes this thread wait until the shell exists before it is used
					// below.
					Display.getDefault().syncExec(new Runnable(){
						public void run() {rShell = new Shell(DisplayLoop.getDisplay());}
					});
				}

				if (req_id > 0) {

					subscribeToRatingChannel(req_id);
					if (autoStartFJ) {
						joinFreeJam(null, rChannel, rRequest, req_id);
					}
				}
				else if (req_id == -2) {
					MagicCarpet.debugTrace("Authentication error broadcasting on " + rChannel + ": " + req_id);
					if(rShell != null) {
						rShell.getDisplay().syncExec(new Runnable() {
							public void run() {
								MessageBox m = new MessageBox(rShell,SWT.ICON_ERROR | SWT.OK);
								m.setText(getAlias() + Messages.SkillTapPlugIn_334);
								m.setMessage(MessageFormat.format(Messages.you_are_not_authorized_to_broadcast, rChannel));
								m.open();
							}
						});
					}
				}
				else {
					if (logger.isLoggable(Level.INFO)) {
						logger.info("run: unknown error occurred on skilltap WS when broadcasting on '" + rChannel + "' request: '" + rRequest + "' reqid: '" + req_id + "'. Please check the server logs.");
					}
					if(rShell != null) {
						rShell.getDisplay().syncExec(new Runnable() {
							public void run() {
								MessageBox m = new MessageBox(rShell,SWT.ICON_ERROR | SWT.OK);
								m.setText(getAlias() + Messages.SkillTapPlugIn_339);
								m.setMessage(MessageFormat.format(Messages.there_was_an_error_broadcasting_to, rChannel));
								m.open();
							}
						});
					}
				}
			}
			catch (Exception e) {
				if (logger.isLoggable(Level.WARNING)) {
					logger.log(Level.WARNING, "", e);
				}
			}
			if (ownShell && rShell != null) {
				Display.getDefault().syncExec(new Runnable(){
					public void run() {rShell.dispose();}
				});
			}
		}
	}


	//this thread just checks if there are any entries in the FAQ
	//if there are then the FAQ button text changes
	class FAQChecker extends Thread {
		int requestID;
		Button faqButton = null;
		public FAQChecker(Button faqButton, int reqID) {
			super("FAQ Checker");
			this.faqButton = faqButton;
			this.requestID = reqID;
		}

		public void run() {
			try {
				if (getProxy() == null) return;
				String faqString = getProxy().queryFAQs(requestID);
				if (faqString == null) return;
				String req = getFAQReq(faqString);
				String resp = getFAQResp(faqString);
				// A FAQ whose question and answer both parse as empty leaves the button unchanged.
				if (req.equals("") && resp.equals("")) return;
				faqButton.getDisplay().asyncExec(new Runnable() {
					public void run() {
						faqButton.setText(Messages.SkillTapPlugIn_345);
						faqButton.setToolTipText(Messages.SkillTapPlugIn_346);
					}
				});
			} catch (Exception e) { e.printStackTrace(); }
		}
	}

	/**
	 * The dialog returns 0 for OK, and only then is the watch started. A checked toggle turns
	 * showWatchDialog off and saves it, so later faqwatch events watch without asking; Cancel
	 * starts nothing and leaves the given shell open.
	 */
	public void showWatchWarning(Shell shell, final SkillTapRequest req) {
		MessageDialogWithToggle dialog = MessageDialogWithToggle.openOkCancelConfirm (shell, Messages.SkillTapPlugIn_347, Messages.SkillTapPlugIn_348, Messages.SkillTapPlugIn_350, false /* toggle state */,null,null);

		if (dialog.getReturnCode() == 0) {
			if (dialog.getToggleState()) {	//don't show again

				showWatchDialog = false;
				SkillTapActivator.getDefault().setProperty("showWatchDialog", "false");
				SkillTapActivator.getDefault().saveConfig();

			}

			watchForResponse(req);
			if(shell != null && !shell.isDisposed())
				shell.close();
		}
	}

	/**
	 * Publishes the request's FAQ text on its FAQ back channel; users watching that request
	 * through watchForResponse receive it in handleBackChannelQueue and get a FAQ-posted alert.
	 */
	public void postFAQEvent(SkillTapRequest req) {
		MessageEvent event = new MessageEvent(MessageEventConstants.PubSubMessageSend);
		event.setProperty("connectionID", BCSConstants.PUBSUB_SERVER_IP + ":" + BCSConstants.PUBSUB_SERVER_PORT);
		event.setProperty("user", BCSConstants.PUBSUB_USERID);
		event.setProperty("password", BCSConstants.PUBSUB_PASSWORD);
		event.setProperty("topic", getBackChannelForFAQ(req.req_id));
		event.setProperty("message", req.getFAQ());
		MessageProcessor.getInstance().postMessageEvent(event);
		return;
	}


	/**
		Alerts the user that a FAQ was posted for a watched request
		@param faqRequest question from user
		@param req_id SkillTap request ID
	*/
	private void sendFAQPostedAlert(String faqRequest, String req_id){


		MessageEventCode messageEventCode = new MessageEventCode("/app/com.ibm.bcs/"+getIctQueue()+"/handle/opencommfaq");
		MessageEvent event = new MessageEvent(messageEventCode);

		String channel = "";
		// The channel comes from the first watch with the same request id; if none matches, both
		// the alert text and the menu event carry an empty channel.
		for (int i=0; i < watchChannels.size(); i++){
			SkillTapFAQWatch watch = (SkillTapFAQWatch)watchChannels.get(i);
			if ((watch.mReqID+"").equals(req_id)){
				channel = watch.mChannel;
				break;
			}
		}

		event.setProperty("channel",channel);
		MessageEventMenuMap menuItem = new MessageEventMenuMap(Messages.alertwindow_showfaq, "",event);
		Vector v = new Vector();
		v.add(menuItem);
		AlertInfo alertInfo = new AlertInfo();
		alertInfo.setTitle(Messages.SkillTapPlugIn_424);
		alertInfo.setMessage(NLS.bind(Messages.FAQPosted2, faqRequest, channel));
		alertInfo.setActionButtonsData(v);
		alertInfo.setIcon(SkillTapActivator.getDefault().getImageIcon());
		// The settings key matches the FAQ alert key configured from the options window, so the
		// user's FAQ alert settings apply to this alert.
		MessageEvent alertuser = new MessageEvent(MessageEventConstants.AlertUser);
		alertuser.setProperty("alert_info_key", alertInfo);
		alertuser.setProperty("alert_settings_key", "/app/com.ibm.bcs/"+getIctQueue()+"/alerts/faq");
		this.postMessageEvent(alertuser);
		BCSBroadcast broadcast = new BCSBroadcast();
		broadcast.setApplicationQueue(getAlias());
		broadcast.setSender(getAlias());
		broadcast.setCommunityQueue("");
		broadcast.setBlast(Messages.SkillTapPlugIn_429 + faqRequest);

	}

	/**
	 * Offers a rate-user action: the menu event carries reqid, responder and text to the rating
	 * branch of guiHandleMessageEvent, which opens the rating window; the alert uses the rating
	 * alerts key.
	 */
	private void sendRatingAlert(String reqid, String responder, String text){

		MessageEventCode messageEventCode = new MessageEventCode("/app/com.ibm.bcs/"+getIctQueue()+"/handle/rating");
		MessageEvent event = new MessageEvent(messageEventCode);
		event.setProperty("reqid",reqid);
		event.setProperty("responder",responder);
		event.setProperty("request",text);
		
		
		MessageEventMenuMap menuItem = new MessageEventMenuMap(Messages.rateUser, "",event);
		Vector v = new Vector();
		v.add(menuItem);
		AlertInfo alertInfo = new AlertInfo();
		alertInfo.setTitle(MessageFormat.format(Messages.SkillTapPlugIn_438, Messages.skilltap));
		String message = MessageFormat.format(Messages.SkillTapPlugIn_439, responder, text);
		alertInfo.setMessage(message);
		alertInfo.setActionButtonsData(v);
		alertInfo.setIcon(this.getImageIcon());
		MessageEvent alertuser = new MessageEvent(MessageEventConstants.AlertUser);
		alertuser.setProperty("alert_info_key", alertInfo);
		alertuser.setProperty("alert_settings_key", "/app/com.ibm.bcs/"+getIctQueue()+"/alerts/rating");
		this.postMessageEvent(alertuser);
		BCSBroadcast broadcast = new BCSBroadcast();
		broadcast.setApplicationQueue(getAlias());
		broadcast.setSender(getAlias());
		broadcast.setCommunityQueue("");
		broadcast.setBlast(message);

	}

	Random randomInt = new Random(1000000) ;
	/**
	 * Without a proxy the base class publishes the broadcast, and a number from randomInt is used
	 * as the request id for the rating subscription and the optional jam; with a proxy the request
	 * goes to the server through sendRequestToSkillTap. Afterwards the "autoStartFreeJam" property
	 * is written and saved when it is missing or differs from autoStartFJ, so a stored "true" with
	 * autoStartFJ false is rewritten to "false".
	 */
	protected void publishBroadcast(BCSBroadcast broadcast){
		if (getProxy() == null) {
			super.publishBroadcast(broadcast);
			int rand = Math.abs(randomInt.nextInt());
			subscribeToRatingChannel(rand);
			if (autoStartFJ){
				joinFreeJam(null, broadcast.getCommunityQueue(), broadcast.getBlast(), rand);
			}
		}
		else{
			// issue global broadcast
			sendRequestToSkillTap(broadcast.getCommunityQueue(), broadcast.getBlast());
		}
		if ((SkillTapActivator.getDefault().getProperty("autoStartFreeJam") == null) ||
				((SkillTapActivator.getDefault().getProperty("autoStartFreeJam") != null) &&
				(Boolean.valueOf(SkillTapActivator.getDefault().getProperty("autoStartFreeJam")).booleanValue() != autoStartFJ))) {
			SkillTapActivator.getDefault().setProperty("autoStartFreeJam", autoStartFJ+"");
			SkillTapActivator.getDefault().saveConfig();
		}
	}

	/**
	 * Display.getCurrent() is non-null only on the UI thread, so both size helpers must be called
	 * there; without a primary monitor the bounds of the whole display are used.
	 */
	int getScreenWidth() {
		Monitor primary = Display.getCurrent().getPrimaryMonitor();
		if(primary != null)
			return primary.getBounds().width;
		else
			return Display.getCurrent().getBounds().width;
	}

	int getScreenHeight() {
		Monitor primary = Display.getCurrent().getPrimaryMonitor();
		if(primary != null)
			return primary.getBounds().height;
		else
			return Display.getCurrent().getBounds().height;
	}

	public RtcUIPlugin getPlugIn() {
		return SkillTapActivator.getDefault();
	}

	/**
	 * Queue name used in every event code and back-channel topic of this class, such as
	 * "/app/com.ibm.bcs/skilltap/handle/checkresps".
	 */
	protected String getIctQueue(){
		return "skilltap";
	}

	/**
	 * Source id for the configure-alerts and pub/sub events; the same literal is set as source id
	 * on the other events this class posts.
	 */
	private String getUID(){
		return "com.ibm.collaboration.realtime.bcs.skilltap";
	}

	String getAlias(){
		return Messages.skilltap;
	}

	Image getImageIcon() {
		return SkillTapActivator.getDefault().getImageIcon();
	}

	public Image getIcon() {
		return BroadcastSuitePlugIn.getImage(getImageIcon(), "com.ibm.collaboration.realtime.bcs.application.skilltap_icon/icon.png");
	}

	public Image getIcon48() {
		return SkillTapActivator.getDefault().getImageIcon48();
	}

	public Image getIcon32() {
		return SkillTapActivator.getDefault().getImageIcon32();
	}

	public Image getIcon16() {
		return SkillTapActivator.getDefault().getImageIcon16();
	}

	public Image getIconDis() {
		return SkillTapActivator.getDefault().getImageIconDisabled();
	}

	public String getMenuItemText()
	{
		return Messages.menuTool;
	}

	public boolean canBeConsumed()
	{
		return false;
	}
	public void handleCommunityLifecycleEvent(
			CommunityLifecycleEvent arg0) {
	}

	/**
	 * Only login events for the current community change isConnected: type 1 sets it, type 2
	 * clears it, and other types leave it alone.
	 */
	public void handleCommunityLoginEvent(CommunityLoginEvent event)
	{
		if(event.getCommunityId().compareTo(CommunityAdapter.getCommunity().getId())== 0){
			if (event.getType()== 1){
				isConnected = true;
			}
			else if (event.getType() == 2){
				isConnected = false;
			}
		}
	}

	public void handleCommunityServiceEvent(CommunityServiceEvent arg0) {
	}



	public void handleCommunityStatusEvent(CommunityStatusEvent arg0) {
	}


	/**
	 * Shows the fixed question-sent box; the arguments do not change what is shown.
	 */
	public void displayConfirmationPopUp(BCSBroadcast req, MessageEventMenuMap mtm, String title, String message){
		BCSActionUtil.displayOkMsgBox(Messages.skilltap_question_sent, Messages.your_skilltap_question_sent);
		return;

	}


}
