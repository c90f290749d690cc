/*
 * Keeps a meeting's chat messages in an id-keyed concurrent store and tells listeners about
 * changes through the session's notification center. Outgoing text becomes a JSON entry in the
 * "meetings.map.messages" map. Entries come back through processUpdate, where
 * handleChangeOperation either builds a new Message or adds a tag to a stored one. System messages
 * raised by notifications are held in a cache until the first map update has been processed, and
 * are then flushed into that update's batch. The first update, and any update that arrives while
 * an earlier background run is still alive, runs on a chain of threads that each join the one
 * before, so map updates are applied in arrival order. Policies loaded in init set the poll and
 * group-chat flags, and start must run before updates are processed because image lookup uses the
 * participant controller it fetches.
 */
package com.ibm.rtc.meetings.messages;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.events.SystemNotification;
import com.ibm.rtc.meetings.messages.strings.LogMessages;
import com.ibm.rtc.meetings.participants.Participant;
import com.ibm.rtc.meetings.participants.ParticipantListController;
import com.ibm.rtc.meetings.policy.Policy;
import com.ibm.rtc.meetings.policy.PolicyCache;
import com.ibm.rtccore.OperationMemento;
import com.ibm.rtccore.RequestHandler;
import com.ibm.rtccore.Update;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationCenter;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.apache.commons.httpclient.HostConfiguration;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.GetMethod;
import org.eclipse.core.runtime.FileLocator;
import org.eclipse.osgi.util.NLS;

/**
 * Registered in init for five notification types, but only "cleanRoom" and "createSystemMessage"
 * have branches in notification; the other types arrive and have no effect.
 */
@SuppressWarnings( { "restriction", "deprecation" })
public class MessagesControllerImpl extends MessagesController implements NotificationListener {

	public static final String CONTROLLER_ID = "com.ibm.rtc.meetings.messages";
	
	// Relative path that gets a user name appended; it is used by the HTTP probe and to build
	// per-message image URLs.
	private static final String USER_IMAGE_SERVER_URL = "/userinfo/image?email=";
	
	// Preference key, read once in the constructor into shouldUseAlternateImageUrl.
	private static final String USE_HTTP_IMAGES_PREF = "useHttpOnlyImages";

	// Orders messages by ascending getTime, so a batch with times 5 and 3 broadcasts the time-3
	// message first; returning the sign directly avoids narrowing a long difference to int.
	class MessageTimeStampComparator implements Comparator<Message> {

		public int compare(Message message0, Message message1) {
			Message m0 = message0;
			Message m1 = message1;
			if (m0.getTime() > m1.getTime())
				return 1;
			else if (m0.getTime() < m1.getTime())
				return -1;
			else
				return 0;
		}

	}

	// Volatile so the unsynchronized fast-path reads in notification and processUpdate see the
	// true written by a background thread; it is only set, once, inside FIRST_UPDATE_MUTEX.
	protected volatile boolean firstUpdateReceived = false;

	// background thread processing the first update (and updates queued behind it)
	private Thread firstUpdateThread = null;

	// mutex used to enable caching of System messages until the first content
	// update is received
	private Object FIRST_UPDATE_MUTEX = new Object();

	// Guarded by FIRST_UPDATE_MUTEX: notification appends to it while no first update has arrived,
	// and processMapMessages drains it exactly once.
	private ArrayList<Message> cachedSystemMessages = new ArrayList<Message>();

	// A concurrent map because background update threads write it while caller threads read, count
	// and clear it; keys are message ids of the form "userId:millis".
	private Map<String, Message> messagesById = null;

	private Logger logger = Logger.getLogger(MessagesControllerImpl.class
			.getName());

	private MessageTimeStampComparator messageSorter = new MessageTimeStampComparator();

	// One handler is shared by every map-entry post; success does nothing and an error is only
	// logged.
	private Rtc4webRequestHandler requestHandler = new Rtc4webRequestHandler();
	// Both flags stay true until handlePolicyAvailable overrides them from policies.
	private boolean isPollingEnabled = true;
	private boolean isGroupChatAllowed = true;
	
	// Null until start fetches it from the session; handleChangeOperation dereferences it for
	// every new message.
	private ParticipantListController participantController = null;
	private boolean shouldUseAlternateImageUrl = false;
	// Set only by testServerForHttpRequests, and only read when shouldUseAlternateImageUrl is
	// true.
	private boolean alternateImageUrlSupported = false;
	private String alternateImageRequestUrl = null;

	class Rtc4webRequestHandler implements RequestHandler {

		public void error(int code, String message) {
			handleRequestError(code, message);
		}

		public void success() {
		}
	};

	public MessagesControllerImpl() {
		super(CONTROLLER_ID);
		messagesById = new ConcurrentHashMap<String, Message>();
		
		shouldUseAlternateImageUrl = Activator.getDefault().getPrefAsBoolean(USE_HTTP_IMAGES_PREF);
	}

	// Listeners must be registered before policies are applied, since a policy may already be
	// cached and be applied synchronously here.
	public void init(Session joinedSession) {
		super.init(joinedSession);
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("init");
		}
		NotificationCenter notificationCenter = joinedSession
				.getNotificationCenter();
		notificationCenter.addNotificationListener(
				"ParticipantAdded", this);
		notificationCenter.addNotificationListener(
				"ParticipantRemoved",
				this);
		notificationCenter.addNotificationListener(
				"AttributeChanged",
				this);
		notificationCenter.addNotificationListener(
				"cleanRoom", this);
		notificationCenter.addNotificationListener(
				"createSystemMessage", this);
		if (PolicyCache.getPolicyCache().isPolicyAvailable(getSession().getHostURL(), getSession().getUserName()))
			this.handlePolicyAvailable();
		else {
			// One-shot listener: it applies the policies and then unregisters itself, so a later
			// PolicyAvailable does not reapply them.
			getSession().getNotificationCenter().addNotificationListener("PolicyAvailable", new NotificationListener() {
				public void notification(Notification notification) {
					handlePolicyAvailable();
					getSession().getNotificationCenter().removeNotificationListener("PolicyAvailable", this);						
				}
			});
		}

	}
	
	public void start() {
		super.start();
		// Fetched before the probe because testServerForHttpRequests reads the local participant's
		// name from it.
		this.participantController = (ParticipantListController)getSession().getController("com.lotus.sametime.meeting.participants");
		if (this.shouldUseAlternateImageUrl) {
			testServerForHttpRequests();
		}
	}
	
	/**
	 * Checks whether user images can be requested over plain HTTP instead of
	 * the default https:// URL and, if so, sets the alternate image request URL.
	 */
	private void testServerForHttpRequests() {
		if(logger.isLoggable(Level.FINER)) {
	 		logger.entering(MessagesControllerImpl.class.getName(), "testServerForHttpRequests");
		}
		
		String orignialHostUrl = getSession().getHostURL();
		String orignialHostName = getSession().getHostName();
		String useHostUrl = null;
		
		if (orignialHostUrl.indexOf("https:") >= 0) {
			
			// replaceAll swaps every "https:" occurrence in the URL, not only the scheme.
			String tempHostUrl = orignialHostUrl.replaceAll("https:" , "http:");
			int startPortIndex = 0;
			int endPortIndex = tempHostUrl.indexOf("://");
			if (endPortIndex >= 0) {
				endPortIndex += 3;
			}
			startPortIndex = tempHostUrl.indexOf(":", endPortIndex + 1);

			if (startPortIndex < 0) {
				useHostUrl = tempHostUrl;
			}
			else {
				int startContextIndex = tempHostUrl.indexOf("/", startPortIndex);
				String hostPortString = tempHostUrl.substring(0, startPortIndex);
				String contextPathString = "";
				if (startContextIndex >= 0) {
					contextPathString = tempHostUrl.substring(startContextIndex);
				}
				useHostUrl = hostPortString;
				if (contextPathString.length() > 0)  {
					useHostUrl += contextPathString;
				}
			}			
			
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Alternate Host URL:" + useHostUrl);
			}
			
			// The request path is relative; the host comes from the HostConfiguration, which is
			// given only the host name, so the probe goes to the default HTTP port.
			String imageRequestUrl = USER_IMAGE_SERVER_URL + participantController.getSelf().getName();
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Image Request URL: " + imageRequestUrl);
			}
			
			GetMethod imageRequestMethod = new GetMethod(imageRequestUrl);
			// Redirects are not followed, so a server answering with a redirect returns a 3xx
			// status and does not count as supporting HTTP images.
			imageRequestMethod.setFollowRedirects(false);
			HttpClient httpClient = new HttpClient();
			HostConfiguration config = new HostConfiguration();
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("Setting host name:" + orignialHostName);
			}
			config.setHost(orignialHostName);
			httpClient.setHostConfiguration(config);
			
			try {
				int resultStatus = httpClient.executeMethod(imageRequestMethod);
				if (logger.isLoggable(Level.FINE)) {
					logger.fine("Resulting status code:" + resultStatus);
				}
				String response = imageRequestMethod.getResponseBodyAsString();
				System.out.println("Response:" + response);
				// Only status 200 enables the alternate URL; any other status leaves supported
				// false and the URL null.
				if (resultStatus == 200) {
					this.alternateImageUrlSupported = true;
					this.alternateImageRequestUrl = useHostUrl + USER_IMAGE_SERVER_URL;
					if (logger.isLoggable(Level.FINE)) {
						logger.fine("alternate image URL successful, setting request URL:" + this.alternateImageRequestUrl);
					}
				}
			}
			catch (Exception e) {
				if (logger.isLoggable(Level.FINE)) {
					logger.log(Level.FINE, "Attempted to test server for HTTP image request support but request failed with exception", e);
				}
				this.alternateImageUrlSupported = false;
			}
		}
		else if (orignialHostUrl.indexOf("http:") >= 0) {
			this.alternateImageUrlSupported = true;
			this.alternateImageRequestUrl = getSession().getHostURL() + USER_IMAGE_SERVER_URL;
			if (logger.isLoggable(Level.FINE)) {
				logger.fine("flag set to use alternate images but server was already HTTP, using default URL:" + this.alternateImageRequestUrl);
			}
		}
		
		if(logger.isLoggable(Level.FINER)) {
	 		logger.exiting(MessagesControllerImpl.class.getName(), "testServerForHttpRequests");
		}
	}
	
	// Keys absent from the policy map keep the current flag values. Boolean.parseBoolean yields
	// true only for "true" in any case, so any other ms.21 value disables polls; an ms.1 value of
	// exactly "0" disables group chat and any other value enables it.
	private void handlePolicyAvailable() {
		Map policies = PolicyCache.getPolicyCache().getPolicies(getSession().getHostURL(), getSession().getUserName());
		if (policies.containsKey("ms.21")) {
			if (policies.containsKey("ms.21")) {
				isPollingEnabled = Boolean.parseBoolean(((Policy)policies.get("ms.21")).getValue());
			}
		}
		if (policies.containsKey("ms.1")) {
			Policy chatPolicy = (Policy)policies.get("ms.1");
			if (chatPolicy.getValue().equals("0")) {
				isGroupChatAllowed = false;
			}
			else {
				isGroupChatAllowed = true;
			}
		}
	}
	
	public int getMessagesCount() {
		return messagesById.size();
	}

	// Removes the same five listeners that init added; removal is skipped when no session is
	// attached.
	public void stop() {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("stop");
		}
		if (getSession() != null) {
			NotificationCenter notificationCenter = getSession()
					.getNotificationCenter();
			notificationCenter.removeNotificationListener(
					"ParticipantAdded",
					this);
			notificationCenter
					.removeNotificationListener(
							"ParticipantRemoved",
							this);
			notificationCenter
					.removeNotificationListener(
							"AttributeChanged",
							this);
			notificationCenter.removeNotificationListener(
					"cleanRoom", this);
			notificationCenter.removeNotificationListener(
					"createSystemMessage", this);
		}

		super.stop();
	}

	// First call: firstUpdateReceived is false, so thread T1 is started with no predecessor. A
	// second call while T1 is alive starts T2, which joins T1 first. Once the flag is true and the
	// last thread has ended, map messages run inline on the caller. Channel messages are always
	// handled on the caller thread right away, so they can be broadcast before this update's map
	// messages.
	protected void processUpdate(final Update copyUpdate) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("processUpdate");
		}
		// Captured before firstUpdateThread is replaced, so each new thread waits on the thread
		// that was current when it was created, which forms the chain.
		final Thread previousThread = firstUpdateThread;
		if (!firstUpdateReceived || (previousThread != null && previousThread.isAlive())) {
			Thread threadLocal = new Thread(
					"Processing first update for the Messages area") {
				public void run() {
					if (previousThread != null) {
						try {
							previousThread.join();
						} catch (InterruptedException e) {
							// Restores the interrupt flag and skips this update's map messages.
							Thread.currentThread().interrupt();
							return;
						}
					}
					processMapMessages(copyUpdate);
				}
			};
			firstUpdateThread = threadLocal;
			threadLocal.start();
		} else {
			processMapMessages(copyUpdate);
		}
		if (copyUpdate
				.hasUpdateForContainer("meetings.channel.messages")) {
			processChannelMessages(copyUpdate);
		}
	}

	public void notification(Notification notification) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("notification()");
		}
		String type = notification.getType();
		// Removes the shared map through the RTC controller and empties the local store; unlike
		// the map-removal path in processMapMessages, no "ClearMessages" event is sent here.
		if (type.equals("cleanRoom")) {
			getSession().getRtcController().removeMap(getSession().getSpaceId(), "meetings.map.messages");
			if (messagesById != null) {
				messagesById.clear();
			}
		} else if (type.equals("createSystemMessage")) {
			SystemNotification sysNotification = (SystemNotification) notification
					.getData();
			// Tagged "System"; the id comes from the user id and the current clock, while the
			// display time comes from the notification.
			Message newMessage = localMessage(sysNotification.getUserId(),
					sysNotification.getMessage(), "System",
					sysNotification.getTimestamp());
			if (sysNotification.getImagePath() != null) {
				newMessage.setImagePath(sysNotification.getImagePath());
			}
			boolean messageCached = false;
			// Checked again under the mutex because processMapMessages sets the flag and drains
			// the cache under the same lock, so no message can be cached after the drain.
			if (!firstUpdateReceived) {
				synchronized (FIRST_UPDATE_MUTEX) {
					if (!firstUpdateReceived) {
						cachedSystemMessages.add(newMessage);
						messageCached = true;
					}
				}
			}
			// After the first update a system message is stored and broadcast alone as a
			// one-element list, without sorting against other messages.
			if (!messageCached) {
				ArrayList<Message> messages = new ArrayList<Message>();
				messages.add(newMessage);
				addMessages(messages, false);
				fireMessageAddedNotification(messages);
			}
		}
	}

	// Same effect as the "cleanRoom" notification: the shared map is removed and the local store
	// is emptied, with no event broadcast.
	public void clearAllChatMessages() {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("clearAllChatMessages");
		}
		getSession().getRtcController().removeMap(getSession().getSpaceId(), "meetings.map.messages");
		if (messagesById != null) {
			messagesById.clear();
		}
	}

	// Local messages are tagged in memory only, with no broadcast. For a remote message the map
	// entry is rewritten with its styled text and a tag list holding only the new tag; the tag
	// reaches the stored message when that change comes back through handleChangeOperation.
	public void addTagRequest(Message message, String tag) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("addTagRequest (" + message.getId() + ", " + tag
					+ ")");
		}
		if (message.isLocal()) {
			message.addTag(tag);
		} else {
			JSONObject data = new JSONObject();

			data.put("message", message.getStyledText());

			JSONArray tags = new JSONArray();
			tags.add(tag);
			data.put("tags", tags);
			JSONObject envelope = new JSONObject();
			envelope.put("tag", tag);

			try {
				updateMapEntry("meetings.map.messages", message.getId(), data.serialize(), requestHandler);
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	public void chatMessage(String message) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("chatMessage(" + message + ")");
		}
		messageRequest(message, "chat");
	}

	// The message is not stored locally here; it appears only when the map update returns. Its id
	// has the form "u1:1234", and handleChangeOperation splits it at the last colon to get "u1"
	// back as the sender.
	public void messageRequest(String message, String tag) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("messageRequest (" + message + ", " + tag + ")");
		}
		String userId = getSession().getUserName();
		long timeStamp = System.currentTimeMillis();
		String messageId = userId + ":"
				+ timeStamp;

		try {
			JSONObject data = new JSONObject();

			data.put("message", message);

			JSONArray tags = new JSONArray();
			tags.add(tag);
			JSONObject envelope = new JSONObject();

			envelope.put("tag", tag);
			data.put("tags", tags);

			updateMapEntry("meetings.map.messages", messageId, data.serialize(), requestHandler);

		} catch (Throwable e) {
			e.printStackTrace();
		}

	}

	// Each operation carries "messageId" and "messageJSON"; operations are not filtered by add,
	// change or remove. When group chat is disallowed every operation is ignored and nothing is
	// broadcast.
	private void processChannelMessages(Update copyUpdate) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.entering(MessagesControllerImpl.class.getName(),
					"processChannelMessages", copyUpdate);
		}

		Collection<OperationMemento> opsForTagChannel = copyUpdate
				.getOperationsForContainer("meetings.channel.messages");
		Iterator<OperationMemento> iterator = opsForTagChannel.iterator();
		List<Message> addedMessage = new ArrayList<Message>();
		while (iterator.hasNext()) {
			OperationMemento operation = iterator.next();
			JSONObject jsonValue = operation.getValueAsJson();
			String messageId = (String) jsonValue
					.get("messageId");
			JSONObject jsonMessage = (JSONObject) jsonValue
					.get("messageJSON");
			long timeStamp = operation.getTimeStamp();
			// the messages should only be added to the messages list if
			// the system supports group chat
			if (this.isGroupChatAllowed) {
				handleChangeOperation(messageId, jsonMessage, timeStamp,
						addedMessage);
			}
		}
		if (addedMessage.size() > 0 && this.isGroupChatAllowed) {
			Collections.sort(addedMessage, messageSorter);
			fireMessageAddedNotification(addedMessage);
		}

		if (logger.isLoggable(Level.FINEST)) {
			logger.exiting(MessagesControllerImpl.class.getName(),
					"processChannelMessages");
		}

	}

	// Add and change operations build or update messages. A whole-map removal clears the local
	// copy and the store, and single-entry removals are ignored. The system-message cache is then
	// flushed once, and the sorted batch is broadcast.
	private void processMapMessages(Update copyUpdate) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("processMessages()");
		}
		Collection<OperationMemento> opsForTag = copyUpdate
				.getOperationsForContainer("meetings.map.messages");
		Iterator<OperationMemento> iterator = opsForTag.iterator();
		List<Message> addedMessage = new ArrayList<Message>();
		while (iterator.hasNext()) {
			if (logger.isLoggable(Level.FINEST)) {
				logger.fine("processing message");
			}
			OperationMemento operationDataMap = iterator.next();
			if ((operationDataMap.isAdd() || operationDataMap.isChange()) && this.isGroupChatAllowed) {
				handleChangeOperation(operationDataMap.getKey(),
						operationDataMap.getValueAsJson(),
						operationDataMap.getTimeStamp(), addedMessage);
			} else if (!operationDataMap.isRemove() && operationDataMap.isMapRemoval() && operationDataMap.getContainerName().equals("meetings.map.messages")) {
				if (logger.isLoggable(Level.FINEST)) {
					logger.finest("Sending MESSAGES_CLEAR_EVENT");
				}
				// remove all map entries in local cache
				getSession().getContentController().removeMapLocally("meetings.map.messages");
				getNotificationCenter().notify(this,
						"ClearMessages", null);
				if (messagesById != null) {
					messagesById.clear();
				}
			}
		}
		if (!firstUpdateReceived) {

			synchronized (FIRST_UPDATE_MUTEX) {
				firstUpdateReceived = true;
				if (cachedSystemMessages.size() > 0) {
					// Cached messages are stored before they are merged, so they are in the store
					// when listeners receive the batch.
					addMessages(cachedSystemMessages, false);
					if (this.isGroupChatAllowed) {
						addedMessage.addAll(cachedSystemMessages);
					} else {
						// Copied because the cache is cleared right after; with group chat
						// disallowed, system messages are still broadcast even though chat
						// operations were skipped.
						fireMessageAddedNotification(new ArrayList<Message>(cachedSystemMessages));
					}
					cachedSystemMessages.clear();
				}
			}
		}
		if (addedMessage.size() > 0 && this.isGroupChatAllowed) {
			Collections.sort(addedMessage, messageSorter);
			fireMessageAddedNotification(addedMessage);
		}

	}

	// The sender is everything before the last colon of the id; an id with no colon makes
	// lastIndexOf return -1, and substring then throws StringIndexOutOfBoundsException.
	private void handleChangeOperation(String messageId,
			JSONObject jsonMessage, long timeStamp, List<Message> addedMessage) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("handleChangeOperation()");
		}
		String userId = messageId.substring(0,
				messageId.lastIndexOf(':'));
		String styledText = (String) jsonMessage
				.get("message");
		String unStyledText = "";
		// Removes anything between angle brackets, so "<b>hi</b>" becomes "hi". This runs before
		// the target stripping, so the unstyled text is not affected by it.
		unStyledText = styledText.replaceAll("<[^>]*>", "");
		
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("Pre-stripping of target=_blank styled text: " + styledText);
		}
		
		// Only the styled text loses this attribute text.
		styledText = styledText.replaceAll("target=\"_blank\"", "");
		
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("Post-stripping of target=_blank styled text: " + styledText);
		}
		
		JSONArray tagArray = null;
		// Without "tags" the message defaults to a single "chat" tag; later steps only ever use
		// the first tag.
		if (jsonMessage.containsKey("tags")) {
			tagArray = (JSONArray) jsonMessage.get("tags");
		}
		else {
			tagArray = new JSONArray();
			tagArray.add("chat");
		}
		// The system text is shown only to the sender whose name matches, ignoring case, and it
		// joins the batch whether the message is new or already stored.
		if (jsonMessage.containsKey("sysTextMsg")
				&& userId != null && userId.equalsIgnoreCase(getSession().getUserName())) { // show the system text to the sending user
			
			Message newMessage = localMessage(
					userId,
					(String) jsonMessage.get("sysTextMsg"),
					"System", timeStamp);
			addedMessage.add(newMessage);
		}
		Message messageToUpdate = getMessageWithId(messageId);
		if (messageToUpdate == null) {
			// A new poll message is dropped when polls are disabled, but any system text added
			// above stays in the batch and is still broadcast by the caller, without being stored.
			if (tagArray.contains("poll") && !this.isPollingEnabled) {
				return;
			}
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest("MessageToUpdate was null");
			}
			Message newMessage = new Message(messageId, userId, styledText,
					unStyledText, timeStamp, false);
			
			// check to see if the user's image has already been fetched
			// if it has, then use the already fetched image rather than fetching the image for every
			// message on the list
			Participant messageUser = this.participantController.getParticipantByName(userId);
			// Reuses the participant's image only when both its path and its loaded image exist;
			// otherwise a URL is built below.
			if (messageUser != null && messageUser.getParticipantImagePath() != null
					&& messageUser.getParticipantImage() != null) {
				if (logger.isLoggable(Level.FINEST)) {
					logger.finest("Setting participant image path to reuse community image:" + messageUser.getParticipantImagePath());
				}
				newMessage.setImagePath(messageUser.getParticipantImagePath());
			}
			else {
				// The directory lookup is requested at most once per participant and is not
				// awaited, so this message still gets a URL built from the name.
				if (messageUser != null && !messageUser.getUserInfoRequested())
					this.participantController.lookupDirectoryInfo(messageUser);
				// Falls back to the raw user id when the sender is not a known participant.
				String userName = userId;
				if (messageUser != null) {
					userName = messageUser.getName();
				}
				// we want to skip all the default image handling if we already know
				// we need to use the alternate URL
				if (this.shouldUseAlternateImageUrl && this.alternateImageUrlSupported) {
					String tempImageUrl = this.alternateImageRequestUrl + userName;
					if (logger.isLoggable(Level.FINEST)) {
						logger.finest("using alternate image URL && alt image supported:" + tempImageUrl);
					}
					newMessage.setImagePath(tempImageUrl);
				}
				else if (this.shouldUseAlternateImageUrl) {
					if (logger.isLoggable(Level.FINEST)) {
						logger.finest("attempted to use alt image URL but it failed");
					}
				}
				else if (!getSession().isCloudSpace()) {
					String tempImageUrl = getSession().getHostURL() + USER_IMAGE_SERVER_URL + userName;
					// workaround: hosts in this domain serve user photos from a separate profiles server
					if(tempImageUrl.indexOf("intranet.example") > 0)
					{
						tempImageUrl = "http://photos.intranet.example/profiles/photo.do?email="+ userName;
					}				
					if (logger.isLoggable(Level.FINEST)) {
						logger.finest("using default image URL1:" + tempImageUrl);
					}
					newMessage.setImagePath(tempImageUrl);
				} else {
					if (logger.isLoggable(Level.FINEST)) {
						logger.finest("Cloud meeting,  load default image");
					}
					// load Cloud No Photo Person Image
					try {
						// FileLocator resolves the bundle entry to a file URL; if that fails, the
						// message keeps no image path and only a warning is logged.
						URL url = FileLocator.toFileURL(Activator.getDefault().getBundle().getEntry("icons/NoPhotoPerson32.png"));
						newMessage.setImagePath(url.getPath());
					}
					catch (IOException e) {
						logger.warning("Can't load default image : icons/NoPhotoPerson32.png");
					}
				}
			}
			newMessage.addTag((String) tagArray.get(0));
			addedMessage.add(newMessage);
			// The whole accumulated batch is put, so messages already added earlier in this update
			// are put again under the same ids.
			addMessages(addedMessage, false);
		} else {
			// The tag is added to the stored message and broadcast for that one message only, not
			// batched with the others.
			if (messageToUpdate != null && tagArray != null) {
				logger.finest("MessageToUpdate wasn't null");
				messageToUpdate.addTag((String) tagArray.get(0));
				List<Message> updatedMessagesList = new ArrayList<Message>();
				updatedMessagesList.add(messageToUpdate);

				fireTagsUpdatedNotification(updatedMessagesList);
			}
		}

	}

	// The null check matters because ConcurrentHashMap.get throws NullPointerException on a null
	// key.
	public Message getMessageWithId(String messageId) {
		Message message = null;
		if (messageId != null) {
			message = messagesById.get(messageId);
		}
		return message;
	}

	private Message localMessage(String senderId, String unStyledText,
			String tag, long timeStamp) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("localMessage (" + senderId + ", " + unStyledText
					+ ", " + tag + ")");
		}
		// The id uses the current clock, not the timeStamp argument; the same text is used for
		// both the styled and the unstyled form, and the message is marked local.
		Message localMessage = new Message(senderId
				+ ":"
				+ System.currentTimeMillis(), senderId, unStyledText,
				unStyledText, timeStamp, true);
		if (tag != null)
			localMessage.addTag(tag);

		return localMessage;
	}

	private void fireMessageAddedNotification(List<Message> addedMessage) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("Broadcasting Message List Added Event");
		}
		getSession().getNotificationCenter().notify(this,
				"MessageListEvent", addedMessage);
	}

	// Each call in this class passes false, so storing messages here never triggers refresh.
	private void addMessages(List<Message> messages, boolean shouldRefresh) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("addMessages (" + messages.size() + ", "
					+ shouldRefresh + ")");
		}
		Iterator<Message> it = messages.iterator();
		while (it.hasNext()) {
			Message message = it.next();
			messagesById.put(message.getId(), message);
		}

		if (shouldRefresh) {
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest("Should Refresh was true");
			}
			refresh();
		}

	}

	public void fireTagsUpdatedNotification(List<Message> updatedMessagesList) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("refresh()");
		}

		// Suppressed when the store is empty, for example after a room clean.
		if (messagesById.size() > 0) {
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest("MessagesById > 0");
			}
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest("Broadcast MESSAGE_LIST_TAGS_UPDATED_EVENT");
			}
			getSession().getNotificationCenter()
					.notify(this,
							"MessageListTagsUpdatedEvent",
							updatedMessagesList);
		}
	}

	// Broadcasts a snapshot of every stored message in the map's iteration order, unsorted; an
	// empty list is still sent, and nothing is sent without a session.
	public void refresh() {
		if (getSession() != null) {
			if (logger.isLoggable(Level.FINEST)) {
				logger.finest("Broadcast MESSAGE_LIST_REFRESH_EVENT");
			}

			List<Message> messages = new ArrayList<Message>();
			if (messagesById.size() > 0) {
				Iterator<Message> it = messagesById.values().iterator();
				while (it.hasNext()) {
					Message message = it.next();
					messages.add(message);
				}
			}
			getSession().getNotificationCenter().notify(this,
					"MessageListRefreshEvent", messages);
		}
	}

	private void handleRequestError(int errorCode, String errorMessage) {

		// The error code and message are bound into the localized template and logged; the failure
		// is not passed on to any caller.
		logger.severe(NLS.bind(LogMessages.err_MESSAGE_POST_FAILED,
				new String[] { Integer.toString(errorCode), errorMessage }));
	}

}
