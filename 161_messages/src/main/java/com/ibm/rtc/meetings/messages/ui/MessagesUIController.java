/*
 * Connects the meeting's message notifications to a MessagesUI view, keeping one MessageItem per
 * Message and applying the user-selected tag filters. setSession registers a NotificationHandler
 * that sends each notification type to its handler. New batches are appended through addMessages.
 * Refreshes and out-of-order batches re-render from the stored map. Filter changes rebuild the
 * selected filter list and reset the view. Every handler shares messageItemsByMessage, tagsByName,
 * filtersByType and currentFilters. The constructor must run before setSession, and setSession
 * must run before any method that needs the session or the participant controller.
 */
package com.ibm.rtc.meetings.messages.ui;

import com.ibm.collaboration.realtime.util.OSUtils;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.messages.Message;
import com.ibm.rtc.meetings.messages.MessageComparator;
import com.ibm.rtc.meetings.messages.MessagesController;
import com.ibm.rtc.meetings.messages.filters.Filter;
import com.ibm.rtc.meetings.messages.filters.TagFilter;
import com.ibm.rtc.meetings.participants.Participant;
import com.ibm.rtc.meetings.participants.ParticipantListController;
import com.ibm.rtc.meetings.policy.PolicyCache;
import com.ibm.rtc.meetings.ui.IMessageTag;
import com.ibm.rtc.meetings.ui.popups.PopupNotificationEvent;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.swt.graphics.Image;

public class MessagesUIController {

	private static final String SYSTEM_DISPLAY_NAME = "system";

	private NotificationHandler notificationHandler = null;
	private ParticipantListController participantController = null;

	private Session session = null;
	
	private MessagesController messagesController = null;
	private MessagesUI messageUI = null;
	
	/**
	 * Filters keyed by their filter type; a later filter with the same type replaces the earlier
	 * one.
	 */
	private Map<String, Filter> filtersByType = new HashMap<String, Filter>(5);
	/**
	 * Filter types the user has selected; an empty list means only messages visible by default are
	 * shown.
	 */
	private List<String> currentFilters = new ArrayList<String>();
	
	/** Maintain MessageItem objects linked to Message objects. */
	private Map<Message, MessageItem> messageItemsByMessage = new LinkedHashMap<Message, MessageItem>(10);
	/** Maintain a list of active tags **/
	private Map<String, IMessageTag> tagsByName =  new LinkedHashMap<String, IMessageTag>(5);

	protected Logger logger = Logger.getLogger(MessagesUIController.class.getName());
	
	/**
	 * Time of the newest message in the last in-order batch; 0 means no batch has arrived yet.
	 */
	private long lastTimestamp = 0;
	
	/**
	 * Constructs a controller for the messages UI.
	 *
	 */
	public MessagesUIController(MessagesUI messageUI, Map<String, IMessageTag> tagsByName) {
		this.messageUI = messageUI;
		// The caller's map is kept as is, not copied, so dispose() clearing tagsByName also
		// empties the caller's map.
		this.tagsByName = tagsByName;
		createMessageFilters(this.tagsByName);
		messageUI.setData(this.tagsByName);
	}

	/**
	 * Method to handle the invocation when the admin policies are made available. This is intended to be overriden by the
	 * children classes depending on the logic to be implemented.
	 *
	 */
	protected void handlePolicyAvailable() {
	}
	
	
	protected void setSession(Session session)  {
		this.session = session;
        this.notificationHandler = new NotificationHandler();
		// Listeners are registered before refresh() below, so the handler is in place when it
		// runs.
		session.getNotificationCenter().addNotificationListener("MessageListTagsUpdatedEvent", notificationHandler);
		session.getNotificationCenter().addNotificationListener("MessageListRefreshEvent", notificationHandler);
		session.getNotificationCenter().addNotificationListener("MessageListEvent", notificationHandler);
		session.getNotificationCenter().addNotificationListener("ClearMessages", notificationHandler);
		session.getNotificationCenter().addNotificationListener("filtersUpdated", notificationHandler);
		session.getNotificationCenter().addNotificationListener("searchFilter", notificationHandler);
		session.getNotificationCenter().addNotificationListener("clearChatMessages", notificationHandler);
		session.getNotificationCenter().addNotificationListener("filtersSelected", notificationHandler);

		
		
		// Now handle policy availability
		if (PolicyCache.getPolicyCache().isPolicyAvailable(session.getHostURL(), session.getUserName())) {
		 handlePolicyAvailable();
	   } else {
		  session.getNotificationCenter().addNotificationListener("PolicyAvailable", notificationHandler);
	   }
			   
		messagesController = (MessagesController)session.getController("com.ibm.rtc.meetings.messages");
		messagesController.refresh();
	}
	
	/**
	 * Method to process the list of new Messages. This is called as the MessageListEvent is caught.
	 * @param messages the list of new Messages. Cannot be null.
	 */
	protected void processNewMessages(List<Message> messages) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(MessagesUIController.class.getName(), "processNewMessages");
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.finer("Received new messages: "+messages.size());
		}
		//check if the incoming messages list is in the correct order based on time
		// If the messages do not follow the order, then we need to update all the messages and re-render
		// rather than just appending.
		
		Collections.sort(messages, new MessageComparator());
		
		// The batch is sorted first, so addMessages stores and returns the items in time order.
		List<MessageItem> newItems = addMessages(messages);
		messageUI.addNewMessages(newItems);
		
		// Expects a non-empty list, since get(size-1) needs at least one element.
		long newTimestamp = messages.get(messages.size()-1).getTime();
		
		// Example: with lastTimestamp 1000, a batch ending at 900 re-renders every filtered
		// message and keeps 1000, while a batch ending at 1200 moves lastTimestamp to 1200.
		if (lastTimestamp == 0) {
			//Initial load of messages after we join, first messageEvent is fired
			lastTimestamp = newTimestamp;
		} else if (lastTimestamp > newTimestamp ) {
			// if the last timestamp is later than the newest incoming message
			// then all the filtered messages are re-rendered.
			
			updateFilteredMessages(); 
		} else {
			// after processing the new messages. the last timestamp changes as well
			lastTimestamp = newTimestamp;
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(MessagesUIController.class.getName(), "processNewMessages");
		}
	}

	/**
	 * Method to process the refresh.
	 * @param messages the list of all the messages during refresh on activation. Can be null.
	 */
	protected void processRefresh(List<Message> messages) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(MessagesUIController.class.getName(), "processRefresh", messages);
		}

		if (logger.isLoggable(Level.FINER) && messages != null) {
			logger.finer("processRefresh in MessagesUIController. Messages size: "+messages.size());
		}

		// re-render all the messages
		if (messages != null) {
			// Incoming messages are stored first, so they are included in the full re-render that
			// follows.
			addMessages(messages);
		}
		List<Message> allMessages = new ArrayList<Message>();
		// Holds every stored message, old and new, in one list.
		allMessages.addAll(messageItemsByMessage.keySet());
		Collections.sort(allMessages, new MessageComparator());
		messageUI.clearMessages();
		// Re-adding existing keys replaces their MessageItems without changing LinkedHashMap
		// order. Only the items that pass the filter come back for display.
		List<MessageItem> newMessageItems = addMessages(allMessages);
		
		messageUI.addNewMessages(newMessageItems);
	
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(MessagesUIController.class.getName(), "processRefresh");
		}
	}
	
	/**
	 * Method to handle the event that clears all the messages.
	 *
	 */
	protected void handleClearAllMessages() {
		messageItemsByMessage.clear();
		messageUI.clearMessages();
	}
	
    /**
     * Adds chat messages.
     */
    protected List<MessageItem> addMessages(List<Message> messages) {
    	// Collects only the items to display. Every non-null message is still stored in the map,
    	// whether or not it passes the filter.
    	List<MessageItem> taggedMessagesInSet = new ArrayList<MessageItem>();
		for (Message chatMessage : messages) {
		  if (chatMessage !=null){
			if (logger.isLoggable(Level.FINER)) {
				logger.finer("Processing message -- "+ chatMessage.getPlainText());
			}
			// Styling is stripped before the item is built, so the item sees the cleaned text.
			chatMessage.setStyledText(stripFontStyling(chatMessage.getStyledText()));
			
			IMessageTag messageTag = null;
			MessageItem newMessageItem = null;
			// Unknown tags fall back to the chat tag
			if(!chatMessage.getTagList().isEmpty()){
				String tagName = chatMessage.getTagList().get(0);
				// Tag names are looked up in lower case, so tagsByName keys must be lower case to
				// match. A message with no tags gets a null tag.
				messageTag = tagsByName.get(tagName.toLowerCase());
				if (messageTag == null)
					messageTag = tagsByName.get("chat");
			}
			newMessageItem = new MessageItem(chatMessage, getSenderDisplayName(chatMessage.getSender()), messageTag);
			// A message seen before replaces its old item under the same key.
			messageItemsByMessage.put(chatMessage, newMessageItem);
			if (filterMessage(chatMessage) && chatMessage.getStyledText() != null) {
				taggedMessagesInSet.add(newMessageItem);
			} 			
		  }
			
		}
		return taggedMessagesInSet;
    }
     
    // Method to strip away the font styling 
	private String stripFontStyling(String styledText){
		
		// Only text that begins with a span is changed. The greedy [^>]* runs to the last ';'
		// before the next '>', so in style="font-size:12pt;color:red;" everything from font-size
		// through red; is removed.
		if (styledText != null && styledText.indexOf("<span") == 0){
			styledText = styledText.replaceAll("font-size[^>]*;", "");
			styledText = styledText.replaceAll("font-family[^>]*;", "");
			
			// On Mac with a Greek default locale, a Serif family is put right after the first
			// style=" (7 characters), after the generic families have been stripped.
			if(OSUtils.isMac() && Locale.getDefault().getLanguage().equals(new Locale("el", "", "").getLanguage())){
				int styleIdx = styledText.indexOf("style=\"");
				if(styleIdx > 0){
					String leftStr = styledText.substring(0,styleIdx + 7);
					String rightStr = styledText.substring(styleIdx + 7,styledText.length());
					styledText = leftStr + "font-family:Serif;" + rightStr;
				}
			} 

		}
		return styledText;
	}


	/**
	 * Disposes the created resources.
	 */
	public void dispose() {
		// The guard lets dispose run when setSession was never called; it removes every listener
		// that setSession could have added, including PolicyAvailable.
		if (session != null) {
			session.getNotificationCenter().removeNotificationListener("MessageListTagsUpdatedEvent", notificationHandler);
			session.getNotificationCenter().removeNotificationListener("MessageListRefreshEvent", notificationHandler);
			session.getNotificationCenter().removeNotificationListener("MessageListEvent", notificationHandler);
			session.getNotificationCenter().removeNotificationListener("filtersUpdated", notificationHandler);
			session.getNotificationCenter().removeNotificationListener("searchFilter", notificationHandler);
			session.getNotificationCenter().removeNotificationListener("clearChatMessages", notificationHandler);
			session.getNotificationCenter().removeNotificationListener("ClearMessages", notificationHandler);
			session.getNotificationCenter().removeNotificationListener("filtersSelected", notificationHandler);
			session.getNotificationCenter().removeNotificationListener("PolicyAvailable", notificationHandler);
			

		}

		participantController = null;
		session = null;
	
		messageItemsByMessage.clear();
		tagsByName.clear();
		messageUI.dispose();
		messagesController = null;
			
	}

	/**
	 * Creates a tag filter for every filterable tag.
	 * @param tags the tags keyed by name
	 */
	
	protected void createMessageFilters(Map<String, IMessageTag> tags) {
		for (Iterator<IMessageTag> it = tags.values().iterator(); it.hasNext();) {
			IMessageTag tag = it.next();
			if (tag.isFilterable()) {
				// Each tag that is marked filterable gets one TagFilter built from its name and
				// its filterable strings.
				Filter filter = new TagFilter(tag.getTagName(), tag.getFilterableStrings());
				addFilter(filter);
			}
		}
	}
	
	protected void addFilter(Filter filter) {
		filtersByType.put(filter.getFilterType(), filter);
	}
	
	/**
	 * Returns the messages that pass the user selected Filters.
	 */
	public Set<Message> filterMessages(List<Message> msgList) {

		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("Filtering messages based on current filters");
		}
		// The result is the union of what each selected filter includes, in first-seen order.
		// Copying the input into a LinkedHashSet drops duplicate messages before filtering.
		Set<Message> messagesInSet = Collections.synchronizedSet(new LinkedHashSet<Message>());
		Set<Message> messages = Collections.synchronizedSet(new LinkedHashSet<Message>(msgList));
		for (Iterator<String> iterator = currentFilters.iterator(); iterator.hasNext();) {
			String filterType = iterator.next();
			Filter filter = filtersByType.get(filterType);
			if (filter != null) {
				List<Message>  filteredMessages = filter.getIncludedMessages(messages);
				messagesInSet.addAll(filteredMessages);
			}
		}
		
		// With no filter selected, only messages visible by default pass, taken in list order and
		// skipping nulls.
		if (currentFilters.isEmpty()) {
			for (Iterator<Message> iterator = msgList.iterator(); iterator.hasNext();) {
				Message message = iterator.next();
				if (message != null && message.isVisibleByDefault()) {
				    messagesInSet.add(message);
				}
			}

			return messagesInSet;
		} else {
			return messagesInSet;
		}
	}
	
	/**
	 * Returns whether the given message passes the user selected Filters.
	 */
	public boolean filterMessage(Message message) {

		boolean includeInFilter = false;
		for (Iterator<String> iterator = currentFilters.iterator(); iterator.hasNext();) {
			String filterType = iterator.next();
			Filter filter = filtersByType.get(filterType);
			if (filter != null) {
				// A message passes if any one selected filter includes it. Selected types with no
				// registered filter are ignored.
				includeInFilter = includeInFilter || filter.isIncluded(message);
			}
		}
		
		// With no filter selected, the result depends only on visible-by-default, matching
		// filterMessages.
		if (currentFilters.isEmpty()) {
			if (message.isVisibleByDefault()) {
				includeInFilter = true;
			} else {
				includeInFilter=false;
			}
		}
   		return includeInFilter;

	}
	
	protected void handleFilters(Map<String, Boolean> filters) { 
		
		Iterator<String> filtersListIterator = filters.keySet().iterator();
		// The list is rebuilt from the map's iteration order. A noFilter key clears whatever was
		// collected before it, and later selected keys are still added.
		currentFilters.clear();
		while (filtersListIterator.hasNext()) {
			String filter = filtersListIterator.next();
			boolean selected = filters.get(filter).booleanValue();
			if (filter != null) {
				if (filter.equals("noFilter")) {
					currentFilters.clear();
				} else if (selected) {
					currentFilters.add(filter);
				} else 
					currentFilters.remove(filter);
			}
		}

		// The view is reset from all stored messages under the new selection.
		updateFilteredMessages();
	}
	
	/**
	 * Returns the Session for this controller.
	 *
	 */
	protected Session getSession() {
		return session;
	}

	/**
	 * Converts the given userID to a preferred name (if applicable).
	 */
	protected String getSenderDisplayName(String userID) {
		String displayName = userID;
		// The system sender is returned as is without a participant lookup. Other IDs use the
		// participant's display name, or the ID itself when none is found.
		if (userID.equals(SYSTEM_DISPLAY_NAME)) {
			displayName = userID;
		} else {
			String result = getParticipantController().getDisplayNameForUser(userID);
			displayName = (result == null) ? userID : result;
		}
		return displayName;
	}

	public void updateMessage(Message m) {

	}

	public void reset() {

	}

	
	class NotificationHandler extends NotificationAdapter {
		public void notification(Notification found) {
			// Types not matched here, such as searchFilter, filtersUpdated and clearChatMessages,
			// are received but cause no action.
			if (found.getType().equals("PolicyAvailable")) {
				handlePolicyAvailable();
			} else if (found.getType().equals("MessageListTagsUpdatedEvent")) {
				List<Message> messageItems = (List<Message>) found.getData();
				updateMessageTags(messageItems);
				
			} else if (found.getType().equals("MessageListRefreshEvent")) {
				processRefresh((List<Message>) found.getData());
			} else if (found.getType().equals("MessageListEvent")) {
				List<Message> messages = (List<Message>) found.getData();
				processNewMessages(messages);
			} else if (found.getType().equals("ClearMessages")) {
				handleClearAllMessages();
			} else if (found.getType().equals("filtersSelected")) {
				handleFilters((Map<String, Boolean>)found.getData());
			} 
		}
	}
	
	public void redraw() {
		
	}
	
	protected ParticipantListController getParticipantController() {
		if (participantController == null) {
			// Looked up lazily on first use and then cached, so the session must already be set.
			participantController = (ParticipantListController)session.getController("com.lotus.sametime.meeting.participants");
		}
		return participantController;
	}
	
	protected List<MessageItem> getTaggedMessages(String tag) {
		List<MessageItem> messages = new ArrayList<MessageItem>();
		for (Iterator<Message> msgs = messageItemsByMessage.keySet().iterator(); msgs.hasNext();) {
			Message msg = msgs.next();
			// Returns items in map insertion order for messages carrying the tag.
			if (msg.isTagged(tag))
			{
				messages.add(messageItemsByMessage.get(msg));	
			} 
		}
		
		return messages;
	}
	
	protected List<MessageItem> getMessageItems(Set<Message> messages) {
		List<MessageItem> items = new ArrayList<MessageItem>();
		for (Iterator iterator = messages.iterator(); iterator.hasNext();) {
			Message message = (Message) iterator.next();
			MessageItem mItem = messageItemsByMessage.get(message);
			// Messages that have no stored item are left out, so the result can be shorter than
			// the input set.
			if (mItem != null) {
				items.add(mItem);
			}
		}
		return items;
	}
		

	// Send alert to the user
	private void sendPopupAlert(Message message){
		
		MessageItem messageItem = messageItemsByMessage.get(message);
		PopupNotificationEvent event = new PopupNotificationEvent();
		event.isOpen = true;
		event.isSimple = false;
		event.showWhenNotFullScreen = false;
				
		// With a known participant, the header shows the participant's display name and picture;
		// otherwise it falls back to the raw sender ID.
		Participant participant = getParticipantController().getParticipantByName(message.getSender());
		
		if(participant!=null){
			event.userId = message.getSender();
			event.message = message.getPlainText();
			event.timestamp = messageItem.computeTimeStamp();
			event.header = participant.getDisplayName();
			Image userImage = participant.getParticipantImage();
			if(userImage!=null){
				event.userImage = userImage;
			}
		} else{
			event.userId = message.getSender();
			event.message = message.getPlainText();
			event.timestamp = messageItem.computeTimeStamp();	
			event.header = message.getSender();
		}
		// Send the notification
		session.getNotificationCenter().notify(event.getNotification(this));		
	}

	protected void updateMessageTags(List<Message> messages) {
		for (int i = 0; i < messages.size(); i++) {
			Message messageItem = messages.get(i);
			// The tag list of an incoming message decides the new tag of its stored item, and only
			// the first tag counts.
			MessageItem found = messageItemsByMessage.get(messageItem);
			
			List<String> t = messageItem.getTagList();
			if (!t.isEmpty()){
				
					String tag = t.get(0);
					found.setMessageTag(this.tagsByName.get(tag.toLowerCase()));
				}
			
		}
		Set<Message> set = applyFilterToMessages(messages);
		
		// This condition reduces to checking whether the set is empty. If no passed-in message
		// passes the filters, all of them are removed from the view; otherwise only the passing
		// ones get their tags updated.
		if (!currentFilters.isEmpty()||(currentFilters.isEmpty() && set.isEmpty())) {
			if (set.isEmpty()){
				Set<Message> unsetMessages = Collections.synchronizedSet(new LinkedHashSet<Message>());
				unsetMessages.addAll(messages);
				messageUI.removeMessages(getMessageItems(unsetMessages));			
			} else {
				messageUI.updateMessageTags(getMessageItems(set));
			}
		} else {
			messageUI.updateMessageTags(getMessageItems(set));
		}
	}
	
	/**
	 * The list follows the insertion order of messageItemsByMessage; setMessages puts the view in
	 * time order.
	 */
	protected void updateFilteredMessages() {
		ArrayList<Message> set = new ArrayList<Message>();
		// Taken in map insertion order, which processRefresh does not reorder.
		set.addAll(messageItemsByMessage.keySet());
		Set<Message> filteredMessages =  applyFilterToMessages(set);
		messageUI.setMessages(getMessageItems(filteredMessages));
	}
	
	/**
	 * Subclasses can override this single hook to change how both tag updates and full re-renders
	 * filter.
	 */
	protected Set<Message> applyFilterToMessages(List<Message> messages) {
		return filterMessages(messages);
	}

}
