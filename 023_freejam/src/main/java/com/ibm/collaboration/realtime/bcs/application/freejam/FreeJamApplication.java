/*
 * Joins broadcast chat sessions started from incoming broadcasts or from external join events on
 * this application's own queue. Every join path ends in joinJamSession. When the default community
 * connection is online, it posts a many-to-many chat creation event at once. Otherwise, if the
 * user agrees to connect, it queues an Invite and starts a login. guiHandleMessageEvent tracks
 * that connection's online flag from connect and disconnect events, flushes the queue when the
 * default connection connects, and adds an alert to each opened chat window whose place ID starts
 * with "FJP". Event listeners are registered only after the service hub and the message processor
 * are up.
 */
package com.ibm.collaboration.realtime.bcs.application.freejam;

import com.ibm.collaboration.realtime.bcs.BroadcastSuitePlugIn;
import com.ibm.collaboration.realtime.bcs.CommunityAdapter;
import com.ibm.collaboration.realtime.bcs.application.freejam.strings.Messages;
import com.ibm.collaboration.realtime.bcs.model.BCSBroadcast;
import com.ibm.collaboration.realtime.bcs.ui.BroadcastWizardPage;
import com.ibm.collaboration.realtime.bcs.util.BCSApplicationPlugIn;
import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.im.community.CommunityLoginException;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.servicehub.ServiceHub;
import com.ibm.collaboration.realtime.servicehub.ServiceHubEvent;
import com.ibm.collaboration.realtime.servicehub.ServiceHubListener;
import com.ibm.collaboration.realtime.ui.MessageEventMenuMap;
import com.ibm.collaboration.realtime.ui.RtcUIPlugin;
import com.ibm.collaboration.realtime.ui.util.ImageCache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;

public class FreeJamApplication extends BCSApplicationPlugIn implements ServiceHubListener {

	protected MessageEventCode externalJoinEvent = null;
	/**
	 * Invites waiting for the default connection to come online; guarded by synchronizing on the
	 * list itself, both where invites are added and where they are flushed.
	 */
	protected ArrayList pendingInvites = new ArrayList(10);
	protected String defaultSTConnectionUID = null;
	protected boolean defaultSTConnectionRequestPending = false;
	/**
	 * Volatile because it is written by initialize and by the connect and disconnect handlers, and
	 * read by joinJamSession to decide whether to join at once or queue.
	 */
	protected volatile boolean defaultSTConnnectionOnline = false;

	private class Invite {
		public String channel;
		public String subject;
		public String id;
		public String initiator;
	}

	public BroadcastWizardPage getBroadcastWizardPage() {
		return new FreeJamBroadcastWizardPage(this);
	}

	/**
	 * The payload becomes the session ID, the blast the topic and the community queue the channel;
	 * doAfterHandleBroadcastRequest joins the same way.
	 */
	protected void handleBroadcastHandle(BCSBroadcast broadcast) {
		joinJamSession(broadcast.getPayload(), broadcast.getSender(), broadcast.getBlast(), broadcast
				.getCommunityQueue());
	}

	/**
	 * Constructor method
	 *  
	 */
	public FreeJamApplication() {
		super();
		initialize();
	}


	/**
	 * The conversation ID is "FJP$" plus the jam ID, so a payload of "FJPabc" gives conversation
	 * "FJP$FJPabc" with place "FJPabc". The window-opened handler later recognises the session by
	 * that place prefix and looks up its topic and channel by the conversation ID.
	 */
	protected void reallyJoinJamSession(String jamId, String initiator, String topic, String channel) {
		String newConversationId = "FJP$" + jamId;
		// These fields are overwritten on every join; the ImWindowOpened alert reads the topic
		// and channel recorded for its own conversation.
		conversationId = newConversationId;
		joinInfoMap.put(newConversationId, new String[] { topic, channel });
		this.topic = topic;
		this.channel = channel;

		MessageEvent myEvent = new MessageEvent(MessageEventConstants.ManyToManyCreate);
		myEvent.setProperty("connectionUID", defaultSTConnectionUID);
		myEvent.setProperty("conversationID", newConversationId);
		myEvent.setProperty("displayName", NLS.bind(Messages.broadcast_chat_for_community_and_user,
				new Object[] { channel, initiator }));
		myEvent.setProperty("placeID", jamId);

		HashMap metaDataMap = new HashMap();
		metaDataMap.put("BChatID", jamId);
		metaDataMap.put("BChatInitiator", initiator);
		metaDataMap.put("BChatTopic", topic);
		metaDataMap.put("BChatCommunity", channel);
		myEvent.setProperty("chatmetadata", metaDataMap);

		postMessageEvent(myEvent);
	}

	protected void doAfterHandleBroadcastRequest(BCSBroadcast broadcast) {
		joinJamSession(broadcast.getPayload(), broadcast.getSender(), broadcast.getBlast(), broadcast.getCommunityQueue());

	}


	/**
	 * Handles a message event on the UI thread.
	 * 
	 * @param event
	 *            The event to be handled
	 */
	public void guiHandleMessageEvent(MessageEvent event) {

		super.guiHandleMessageEvent(event);

		// The default connection's ID and state are refreshed from the community first. The queue
		// is flushed only when the event's connectionUID equals that ID, so a connect of any other
		// connection leaves invites queued.
		if (event.getMessageEventCode().equals(MessageEventConstants.ImConnected)) {

			// With no community there is no ID to compare, so the event is ignored and queued
			// invites stay.
			if (CommunityAdapter.getCommunity() == null) {
				return;
			}
			defaultSTConnectionUID = CommunityAdapter.getCommunity().getId();
			defaultSTConnnectionOnline = CommunityAdapter.getCommunity().isLoggedIn();

			String currentUID = (String) event.getProperty("connectionUID");
			if (defaultSTConnectionUID != null && currentUID != null) {
				if (currentUID.compareTo(defaultSTConnectionUID) == 0) {
					defaultSTConnnectionOnline = true;
					//if we have pending invites, then join them
					synchronized (pendingInvites) {
						if (!pendingInvites.isEmpty()) {
							Iterator it = pendingInvites.iterator();
							while (it.hasNext()) {
								Invite invite = (Invite) it.next();
								reallyJoinJamSession(invite.id, invite.initiator, invite.subject, invite.channel);
							}
						}
						pendingInvites.clear();
					}
				}
			}

		} else if (event.getMessageEventCode().equals(MessageEventConstants.ImDisconnected)) {
			String currentUID = (String) event.getProperty("connectionUID");

			// Only a disconnect of the default connection marks it offline, after which new joins
			// go through the connect prompt.
			if (currentUID != null && defaultSTConnectionUID != null
					&& currentUID.compareTo(defaultSTConnectionUID) == 0) {
				defaultSTConnnectionOnline = false;
			}


		} else if (event.getMessageEventCode().equals(externalJoinEvent)) {
			handleExternalJoinRequest(event);


		} else if (event.getMessageEventCode().equals(MessageEventConstants.ImWindowOpened)) {
			String placeId = (String) event.getProperty("placeID");
			String chatId = (String) event.getProperty("conversationID");

			// Only windows of sessions joined here are handled; their place ID is the jam ID,
			// which carries the "FJP" prefix.
			if (placeId != null && placeId.startsWith("FJP")) {

				// Topic and channel come first from what reallyJoinJamSession recorded; if none
				// was recorded, the topic falls back to the invite text stored on ManyToManyInvite
				// and the channel is parsed from the display name.
				String[] joinInfo = (String[]) joinInfoMap.get(chatId);
				String alertTitle = joinInfo != null ? joinInfo[0] : null;
				String alertDescription = joinInfo != null ? joinInfo[1] : null;

				// Look up the topic from the invite text if necessary
				if (alertTitle == null) {
					alertTitle = (String) topicTextMap.get(event.getProperty("conversationID"));
				}
				// Removed whether or not it was used, so the entry does not outlive the window
				// opening.
				topicTextMap.remove(event.getProperty("conversationID"));

				// For a display name "x - chan - y" the first " - " is at index 1, so the start is
				// 4; the next " - " searched from 2 is at 8, giving "chan".
				if (alertDescription == null) {
					// the channel is taken from between the first and second " - " of the display name
					alertDescription = ((String) event.getProperty("displayName")).substring(
							((String) event.getProperty("displayName")).indexOf(" - ") + 3,
							((String) event.getProperty("displayName")).indexOf(" - ", ((String) event
									.getProperty("displayName")).indexOf(" - ") + 1));

				}

				MessageEvent alertEvent = new MessageEvent(ImChatPlugin.ChatAlertArea);
				alertEvent.setProperty("conversationID", chatId);
				alertEvent.setProperty("enable", Boolean.TRUE);
				alertEvent.setProperty("closeable", Boolean.FALSE);
				alertEvent.setProperty("title", NLS.bind(Messages.broadcast_chat_from_community,
						new Object[] { alertDescription }));
				alertEvent.setProperty("description", alertTitle);
				alertEvent.setProperty("imageUrl", ImageCache.getImageUrl(FreeJamPlugIn.getDefault(),
						"/icon/icon.png"));

				MessageProcessor.getInstance().postMessageEvent(alertEvent);
			}

		} else if (event.getMessageEventCode().equals(MessageEventConstants.ManyToManyInvite)) {
			// Kept until this conversation's window opens, as the topic fallback when nothing was
			// recorded at join.
			topicTextMap.put(event.getProperty("conversationID"), event.getProperty("inviteText"));
		}

	}

	public boolean askMessagingServicesToBroadcastInfo() {
		return true;
	}


	/**
	 * Called from the constructor. If the service hub is not yet initialized, this object listens
	 * for it and handleServiceHubEvent does the registration later.
	 */
	public void initialize() {
		super.initialize();

		// With queue "freejam" this is "/app/com.ibm.bcs/freejam/join".
		externalJoinEvent = new MessageEventCode("/app/com.ibm.bcs/" + getIctQueue() + "/join");
		defaultSTConnectionUID = CommunityAdapter.getCommunity().getId();
		defaultSTConnnectionOnline = CommunityAdapter.getCommunity().isLoggedIn();


		if (ServiceHub.isInitialized()) {
			registerEventListener();
		} else {
			ServiceHub.addServiceHubListener(this);
		}


	}

	/**
	 * A system job that reschedules itself 4000 ms later while the message processor has not
	 * started. Once it has, the job registers for connect, disconnect and invite events. Each run
	 * returns OK, so rescheduling is the only retry.
	 */
	private void registerEventListener() {


		// Register the event listeners once the message processor has started,
		// retrying until it is up
		Job eventListenerJob = new Job("registerEventListener Job") {
			protected IStatus run(IProgressMonitor monitor) {
				if (MessageProcessor.isStarted() == false) {
					schedule(4000);
				} else {
					registerEventListener(MessageEventConstants.ImConnected);
					registerEventListener(MessageEventConstants.ImDisconnected);
					registerEventListener(MessageEventConstants.ManyToManyInvite);

				}
				return org.eclipse.core.runtime.Status.OK_STATUS;
			}

		};
		eventListenerJob.setSystem(true);
		eventListenerJob.schedule();
	}

	public void handleServiceHubEvent(ServiceHubEvent event) {
		// On event type 1 the listener removes itself before registering, so registration happens
		// once.
		if (1 == event.getType()) {
			ServiceHub.removeServiceHubListener(this);
			registerEventListener();
		}
	}

	/**
	 * Marks a request as pending and asks the community to log in. On a CommunityLoginException
	 * the attempt ends and the invites stay queued until a later connect event for the default
	 * connection.
	 */
	private void connectToSametime() {

		try {
			defaultSTConnectionRequestPending = true;
			CommunityAdapter.getCommunity().login();
		} catch (CommunityLoginException e) {
		}
	}

	boolean isConnectedToSametime() {
		return this.defaultSTConnnectionOnline;
	}

	private void handleExternalJoinRequest(MessageEvent event) {

		// The "FJP" prefix lets the opened window pass the place-ID check: jam ID "42" becomes
		// place "FJP42" and conversation "FJP$FJP42".
		String jamId = "FJP" + (String) event.getProperty("jamid");
		joinJamSession(jamId, (String) event.getProperty("initiator"), (String) event.getProperty("topic"), (String) event
				.getProperty("channel"));

	}

	/**
	 * When the user answers no, the invite is dropped. When the answer is yes, it is queued, a
	 * login starts, and the ImConnected handler joins it later.
	 */
	private void joinJamSession(String id, String initiator, String subject, String channel) {
		//if not connected, ask the user and queue the invite until connected

		if (defaultSTConnnectionOnline) {
			reallyJoinJamSession(id, initiator, subject, channel);
		} else {
			if (getFJPlugin().getView().showConnectDialog()) {
				Invite newInvite = new Invite();
				newInvite.channel = channel;
				newInvite.id = id;
				newInvite.initiator = initiator;
				newInvite.subject = subject;
				synchronized (this.pendingInvites) {
					pendingInvites.add(newInvite);
				}


				//attempt to connect to sametime
				connectToSametime();

			}
		}


	}

	/**
	 * This method returns the string that is in the context menu for the
	 * broadcast.
	 * 
	 * @return
	 */
	public String getHandleActionString(BCSBroadcast broadcast) {
		return Messages.join_freejam;
	}


	/**
	 * Returns the UIPlugin Object
	 * 
	 * @return
	 */
	public RtcUIPlugin getPlugIn() {
		return FreeJamPlugIn.getDefault();
	}

	public FreeJamPlugIn getFJPlugin() {
		return FreeJamPlugIn.getDefault();
	}

	/**
	 * 
	 * @return the queue name
	 */
	protected String getIctQueue() {
		return "freejam";
	}

	public Image getIcon() {
		return BroadcastSuitePlugIn.getImage(getPlugIn().getImageIcon(),
				"com.ibm.collaboration.realtime.bcs.application.freejam_icon/icon.png");
	}
	
	public Image getIcon48(){
		return this.getFJPlugin().getImageIcon48();
	}
	
	public Image getIcon32(){
		return this.getFJPlugin().getImageIcon32();
	}
	
	public Image getIcon16(){
		return this.getFJPlugin().getImageIcon16();
	}

	public Image getIconDis() {
		return BroadcastSuitePlugIn.getImage(this.getFJPlugin().getImageIconDisabled(),
				"com.ibm.collaboration.realtime.bcs.application.freejam_icon/icon.pngDisabled");
	}

	/** Invite texts keyed by conversation ID */
	private static Map topicTextMap = new HashMap();
	/** Topic and channel of each joined session keyed by conversation ID, read by the ImWindowOpened alert */
	private Map joinInfoMap = Collections.synchronizedMap(new HashMap());
	/**
	 * State of the most recently joined session.
	 */
	private String conversationId;
	private String topic;
	private String channel;

	public String getMenuItemText() {

		return Messages.menuTool;
	}

	public void displayConfirmationPopUp(BCSBroadcast bcb, MessageEventMenuMap popUpMaker, String menuName, String actionName) {

	}

}
