package com.ibm.rtc.meetings.polling;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.meetings.core.AbstractRtc4webController;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.content.Content;
import com.ibm.rtc.meetings.core.events.SystemNotification;
import com.ibm.rtc.meetings.policy.Policy;
import com.ibm.rtc.meetings.policy.PolicyCache;
import com.ibm.rtc.meetings.polling.actions.PollCreationDialog;
import com.ibm.rtc.meetings.polling.actions.PollingResponseDialog;
import com.ibm.rtc.meetings.polling.questions.AnswerSummary;
import com.ibm.rtc.meetings.polling.questions.BaseQuestion;
import com.ibm.rtc.meetings.polling.questions.TextFormatter;
import com.ibm.rtc.meetings.polling.strings.Messages;
import com.ibm.rtc.meetings.ui.dialogs.MeetingMessageDialog;
import com.ibm.rtccore.OperationMemento;
import com.ibm.rtccore.RequestHandler;
import com.ibm.rtccore.Update;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationAdapter;
import com.ibm.rtccore.notificationcenter.NotificationListener;

import java.io.File;
import java.io.IOException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.IPath;
import org.eclipse.core.runtime.Path;
import org.eclipse.core.runtime.Platform;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.ui.IWorkbenchWindow;
import org.osgi.framework.Bundle;

/**
 * Polls use a shared map that holds the stored questions and a channel that carries askings,
 * responses and closings. Incoming updates become library content and response dialogs.
 */
public class PollingController extends AbstractRtc4webController implements NotificationListener {

	public static final String CONTROLLER_ID = "PollingController";
	public static final String MAP_ID = "com.ibm.rtc.spaces.polling";
	public static final String CHANNEL_ID = MAP_ID + ".channel";
	private static final String MESSAGE_MAP = "meetings.map.messages";
	private static final String MESSAGE_CHANNEL = "meetings.channel.messages";
	

	//poll summaries at least this long are sent on the message channel instead of the message map.
	private static final int MAX_POLL_SUMMARY_SIZE = 2000;
	
	/**
	 * Holds the open response dialogs, keyed by the asking id (question id plus timestamp). Filled
	 * on the UI thread in openDialog and emptied by dialogClosed.
	 */
	private HashMap<String, PollingResponseDialog> openPollMap = null;
	
	private Rtc4webRequestHandler requestHandler = new Rtc4webRequestHandler();
	private NotificationHandler handler = null; 
	private boolean isPollingEnabled = true;
	
	// Prevents the poll-added system message while the first update is processed
    private boolean isFirstUpdate = true;
	
	/**
	 * Constructor.  
	 */
	public PollingController() {
		super(CONTROLLER_ID);
		openPollMap = new HashMap<String, PollingResponseDialog>();
		// Starts from the plugin preference. The policy can only turn polling off, never back on.
		isPollingEnabled = !PollingPlugin.getDefault().isPollingDisabled();
	}
    

	/**
	 * Called by the session after the controller has been registered.
	 */
	public void init(Session session)
	{
		super.init(session);

		handler = new NotificationHandler();
		session.getNotificationCenter().addNotificationListener("cleanRoom", handler);
		session.getNotificationCenter().addNotificationListener("cleanLibrary", handler);
		
		// A policy already in the cache is applied now. Otherwise a one-shot listener applies it
		// once it arrives.
		if (PolicyCache.getPolicyCache().isPolicyAvailable(getSession().getHostURL(),getSession().getUserName()))
		{
    		handlePolicyAvailable();
		}
		else
		{
			getSession().getNotificationCenter().addNotificationListener("PolicyAvailable", new NotificationListener()
			{
				public void notification(Notification notification)
				{
					handlePolicyAvailable();
					// The listener removes itself, so the policy is applied only once.
					getSession().getNotificationCenter().removeNotificationListener("PolicyAvailable", this);
				}
			});
		}
	}


	/**
	 * Called by the session before the controller has been removed.
	 */
	public void stop()
	{
		Session session = this.getSession();
		if (session != null)
		{
			session.getNotificationCenter().removeNotificationListener("cleanRoom", handler);
			session.getNotificationCenter().removeNotificationListener("cleanLibrary", handler);
		}
	}


	/**
	 * A notification that the policy cache is available.
	 */
	private void handlePolicyAvailable()
	{
		Map policyMap = PolicyCache.getPolicyCache().getPolicies(getSession().getHostURL(),getSession().getUserName());
		
		// With no such key, the preference value stands. parseBoolean is false for anything but
		// "true" (any case), so any other value disables polling.
		if (policyMap.containsKey("ms.21"))
		{
			Policy policy = (Policy) policyMap.get("ms.21");
			boolean value = Boolean.parseBoolean(policy.getValue());
			isPollingEnabled = isPollingEnabled && value;
		}
	}


	/**
	 * Determines whether polling is allowed.
	 * @return boolean value of whether polling is allowed.
	 */
	public boolean isPollingEnabled()
	{
		return isPollingEnabled;
	}


	/**
	 * Left empty: the notifications this controller acts on arrive through NotificationHandler.
	 */
	public void notification(Notification notification)
	{
	}

	
	/**
	 * Stores a question in the map and optionally asks it.
	 * 
	 * @param aQuestion
	 * @param ask	boolean indicating if you want to send or not
	 */
	public void addQuestion(BaseQuestion aQuestion, boolean ask) {
		// Owner fields are set before serializing, so the stored copy names the asker.
		aQuestion.OwnerDisplayName = getSession().getUserDisplayName();
		aQuestion.OwnerId = getSession().getUserName();

		JSONObject map = null;
		try{
			JSONObject jsquestion = aQuestion.getAsJson();
			map = new  JSONObject();
			
			//update the map
			map.put("question", jsquestion);
			String payload = map.serialize();
			// The map key is the plain question id. Each asking is sent under a timestamped id
			// instead.
			updateMapEntry(MAP_ID, aQuestion.QuestionId, payload, requestHandler);
			if (ask) { // send the question to all users attending the meeting
				askQuestion(aQuestion);
			}
		}catch(Exception e){
			// If storing throws, the question is not asked.
			e.printStackTrace();
		}
	}
	
    /**
     * Submits the list of user input responses to the channel
     * 
     * @param questionId
     * @param selected
     */
    public void answerQuestion(String questionId, List<String> selected) {
    	// Shape is {"response":{"id":..,"responseArray":[..]}}, which is what
    	// handleChannelMessages reads.
    	JSONObject jsResponse = new JSONObject();
    	try {
    		jsResponse.put("id", questionId);
    		JSONArray jsArray = new JSONArray();
    		jsArray.addAll(selected);
			jsResponse.put("responseArray", jsArray);
		
			JSONObject jsResponseMap = new JSONObject();
			jsResponseMap.put("response", jsResponse);
    		sendMessage(CHANNEL_ID, jsResponseMap.serialize(), requestHandler);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Submits a user input response to a question on the channel
     * 
     * @param questionId - Id of poll
     * @param answer - String answer
     */
    public void answerQuestion(String questionId, String answer) {
    	JSONObject jsResponse = new JSONObject();
    	try {
			jsResponse.put("id", questionId);
			JSONArray jsArray = new JSONArray();
			jsArray.add(answer);
			jsResponse.put("responseArray", jsArray);
		
			JSONObject jsResponseMap = new JSONObject();
			jsResponseMap.put("response", jsResponse);
    		sendMessage(CHANNEL_ID, jsResponseMap.serialize(), requestHandler);
    	} catch (Exception e) {
    		e.printStackTrace();
    	}
    }
    
    /**
     * Formats the poll summary and posts it as a message tagged as a poll.
     * 
     * @param question - Question with id.
     * @param summaryList - List that contains the percentage and summary information.
     */
    public void postResults(BaseQuestion question, List<AnswerSummary> summaryList) {
    	
    	// Key is the user name, a colon and the current milliseconds. Two posts by one user in the
    	// same millisecond would share a key.
    	String key = getSession().getUserName() + ":" + System.currentTimeMillis();
        // Send the summary to the message stream.
        try {
        	// Build the message
        	JSONObject JSONMessage = new JSONObject();
				    		
			JSONMessage.put("message", formatMessage(question, summaryList));
				    		
			JSONArray jsArray = new JSONArray();
			jsArray.add("poll");
			JSONObject jsonTagArray = new JSONObject();
			jsonTagArray.put("tag", PollingTag.POLLING_TAG);
			// The tag list holds the literal "poll", the same value as PollingTag.POLLING_TAG.
			JSONMessage.put("tags", jsArray);
    		
			// Add the poll summary to the map 
			// for small summaries.
			if (JSONMessage.serialize().length() < MAX_POLL_SUMMARY_SIZE) {
	        	updateMapEntry(MESSAGE_MAP, key, JSONMessage.serialize(), requestHandler);

	        // long summaries go to the message channel instead.
			} else {
				JSONObject largeQuestionMap = new JSONObject();
				largeQuestionMap.put("messageId", key);
				// The channel payload nests the message object itself, under the same key the map
				// would have used.
				largeQuestionMap.put("messageJSON", JSONMessage);
				
				sendMessage(MESSAGE_CHANNEL, largeQuestionMap.serialize(), requestHandler);
				
				// Only the poster sees this notice.
				showLargePollResultDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
    }
    
    /**
     * Shows the large poll response information dialog.
     */
    private void showLargePollResultDialog() {
    	// asyncExec lets a caller off the UI thread return at once. The dialog opens later on the
    	// UI thread.
    	Display.getDefault().asyncExec(new Runnable() {
    		@Override
    		public void run() {
    			MeetingMessageDialog dialog =
    				new MeetingMessageDialog(Display.getDefault().getActiveShell(),
    										Messages.responsedialog_results_title,
    										Messages.largepoll_message,
    										4,
    										new String[]{Messages.largepoll_ok},
    										0, 16384);
    			dialog.open();
    		}
    	});
    }
	
	/**
	 * Submits a question to the open channel for distribution to all users in the channel.
	 * 
	 * @param aQuestion
	 */
	public void askQuestion(BaseQuestion aQuestion) {
		aQuestion.OwnerDisplayName = getSession().getUserDisplayName();
		aQuestion.OwnerId = getSession().getUserName();
		
		// each asking is sent with a unique id made from the question id and a timestamp
		String originalQuestionId = aQuestion.QuestionId;
		// Each asking gets "<id>.<millis>", for example "q1" becomes "q1.123". Repeated askings of
		// one question then get separate dialogs, and responses match a single asking.
		aQuestion.QuestionId = aQuestion.QuestionId + "." + System.currentTimeMillis();
		
		JSONObject jsResponseMap = null;
		try{
			JSONObject jsquestion = aQuestion.getAsJson();

			jsResponseMap = new JSONObject();
			jsResponseMap.put("question", jsquestion);
			
			String payload = jsResponseMap.serialize();
			sendMessage(CHANNEL_ID, payload, requestHandler);
		}catch(Exception e){
			e.printStackTrace();
			return;
		} finally { // reset the original question ID.
			// Runs on success and on failure, so the stored question and its content keep the
			// plain id.
			aQuestion.QuestionId = originalQuestionId;
		}
		
	}
	
	/**
	 * Opens an edit poll dialog with the specified poll.
	 * 
	 * @param oldQuestion - Poll to edit.
	 */
	public void editQuestion(final BaseQuestion oldQuestion) {
		// syncExec makes the caller wait until the runnable, including dialog.open(), has returned
		// on the UI thread.
		Display.getDefault().syncExec(new Runnable() {
			public void run() {
				PollCreationDialog dialog = new PollCreationDialog(
						Display.getDefault().getActiveShell(),
						PollingController.this,
						oldQuestion);
				
				dialog.open();
			}
		});
	}
	
	/**
	 * Builds HTML: the title, the escaped question, then a table. An open-ended summary adds a
	 * comment header and one row per response, and only if it has responses. Any other summary
	 * adds one row with answer, percentage and count. All user text passes through forHTML.
	 */
	private String formatMessage(BaseQuestion question, List<AnswerSummary> summaryList) {
		StringBuffer messageText = new StringBuffer();
		TextFormatter formatter = new TextFormatter();
		messageText.append(Messages.discussion_title);
		messageText.append(formatter.forHTML(question.Question));
		messageText.append("<table>");
		for (AnswerSummary summary : summaryList) {
			if (summary.isOpenEnded()) {
				List<String> openResponses = summary.getOpenResponses();
				if (openResponses.size() > 0) {
					messageText.append("<tr><td colspan=4>");
					messageText.append(Messages.formatMessage_comments);
					messageText.append("</td></tr>");
					
					for (String string : openResponses) {
						messageText.append("<tr><td width=5>&nbsp;</td><td colspan=3>");
						messageText.append(NLS.bind(Messages.summary_answer, formatter.forHTML(string)));
						messageText.append("</td></tr>");
					}
				}
					
			} else {
				// Answer
				messageText.append("<tr><td width=5>&nbsp;</td><td>");
				messageText.append(NLS.bind(Messages.summary_answer, formatter.forHTML(summary.getAnswer())));
				messageText.append("</td>");
				
				// Percentage
				messageText.append("<td>");
				String percentage = formatPercentage(summary.getPercentage());
				messageText.append(NLS.bind(Messages.responsedialog_summary_percentage, percentage));
				messageText.append("</td>");
				
				// Number of times chosen
				messageText.append("<td>");
				messageText.append(NLS.bind(Messages.summary_times_chosen, summary.getTimesChosen()));
				messageText.append("</td></tr>");

			}
		}
		messageText.append("</table>");
		return messageText.toString();
	}
	
	private String formatPercentage(double percentage) {
		DecimalFormat format = (DecimalFormat) NumberFormat.getNumberInstance();
		// At most one decimal place and no trailing zero: 33.333 gives "33.3", 66.666 gives
		// "66.7", 50.0 gives "50". The decimal separator follows the default locale.
		format.applyPattern("###.#");
	    return format.format(percentage);
	}
	
	/**
	 * Process the update received from Realtime and call the correct handling method.
	 */
	protected void processUpdate(Update update)
	{
		// With polling disabled, updates are ignored entirely and isFirstUpdate stays true.
		if (isPollingEnabled())
		{
			handleChannelMessages(update.getOperationsForContainer(CHANNEL_ID).iterator());
			handleMapUpdates(update.getOperationsForContainer(MAP_ID).iterator());
			
			// The first update has been received
			if (isFirstUpdate) {
				// After the first processed update, added map entries produce system messages.
				isFirstUpdate = false;
			}
		}
	}


	/**
	 * Handle question and response messages that arrive on the channel.
	 * 
	 * @param iter
	 */
	private void handleChannelMessages(Iterator iter) {
		while (iter.hasNext()) {
			OperationMemento mem = (OperationMemento) iter.next();
			JSONObject valueObj = mem.getValueAsJson();
			if (valueObj.containsKey("question")){
			//display the question to be answered.
				
				try {
					JSONObject jsquestion = (JSONObject) valueObj.get("question");
					BaseQuestion question = new BaseQuestion(jsquestion);
					
					boolean isAsker = false;
					// Matches the asker by user id. The display name is compared only for questions
					// that carry no id.
					if (question.OwnerId != null && question.OwnerId.equals(getSession().getUserName())) {
						isAsker = true;
					} else if (question.OwnerId == null && question.OwnerDisplayName.equals(getSession().getUserDisplayName())) {
						isAsker = true;
					}
					
					// Every recipient gets a dialog, the asker included. isAsker decides which
					// role it shows.
					openDialog(question, isAsker);
					
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (valueObj.containsKey("response")){
			//update the dialog with the received viewer answer.
				try {
					//check to see if the dialog is open for this question.
					JSONObject jsquestion = (JSONObject) valueObj.get("response");
		    		String id = (String)jsquestion.get("id");
		    		
		    		JSONArray jsArray = (JSONArray)jsquestion.get("responseArray");
		    		// A response for an asking with no dialog open here is dropped.
		    		PollingResponseDialog pollDialog = openPollMap.get(id);
		    		if (pollDialog != null) {
		    			pollDialog.answerReceived(jsArray);
		    		}
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else if (valueObj.containsKey("closed")) {
				// The value is the asking id, the same key used in openPollMap.
				String id = (String)valueObj.get("closed");

				PollingResponseDialog pollDialog = openPollMap.get(id);
	    		if (pollDialog != null) {
	    			pollDialog.closeViewerPoll();
	    		}
			}
		}
	}

	/**
	 * Handles map updates: an add or change of a question, the removal of a question,
	 * or the removal of the whole map.
	 * 
	 * @param iter
	 */
	private void handleMapUpdates(Iterator iter) {
		while (iter.hasNext()) {
			OperationMemento mem = (OperationMemento) iter.next();
			
			String id = mem.getKey();			
			if (mem.isChange() || mem.isAdd()) {
				JSONObject valueObj = mem.getValueAsJson();
				// The content id equals the map key, which is the plain question id.
				Content content = getSession().getContentController().getContentWithId(id);
				
				//question content
				JSONObject jsquestion = (JSONObject) valueObj.get("question");
				BaseQuestion question = new BaseQuestion(jsquestion);
		    			    	
				if (content != null){
					// Assumes any content with this id is a PollingContent.
					PollingContent pContent = (PollingContent) content;
					pContent.setQuestion(question);
					pContent.setName(NLS.bind(Messages.library_poll_title, question.Question));
					getSession().getContentController().updateContent(pContent);

				} else {
					try{
						PollingContent pContent = new PollingContent(question.QuestionId, question.Question, this);
						pContent.setUploadDateTime(mem.getTimeStamp());

						
						pContent.setQuestion(question);
		    		
				    	// The owner is the user id, or the display name for questions that carry
				    	// no id.
				    	if (question.OwnerId != null) {
				    		pContent.setOwner(question.OwnerId);
				    	} else {
				    		pContent.setOwner(question.OwnerDisplayName);
				    	}
		    		
						pContent.setReady(true);
						getSession().getContentController().addContent(pContent);

						// Don't send the system message when 'joining'
						if (!isFirstUpdate) {
							sendPollAddedSystemMessage(pContent, mem.getTimeStamp());
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
		    	
			} else if (mem.isRemove()) {
				getSession().getContentController().removeContent(id);
			} else if (mem.isMapRemoval() && mem.getContainerName().equals(MAP_ID)) {
				// Reacts only to removal of this module's own map.
				getSession().getContentController().removeMapLocally(MAP_ID);
			}
		}
	}
	
	/**
	 * Send a system message showing that a poll was added.
	 * @param pContent The PollingContent that was added as a poll.
	 */
	private void sendPollAddedSystemMessage(PollingContent pContent, long timeStamp)
	{
		String ownerName = getSession().getDisplayNameProvider().getDisplayNameForUser(pContent.getOwner());
		String messageText = NLS.bind(Messages.poll_added_stream_message, ownerName);
		SystemNotification notification = new SystemNotification("system", messageText, timeStamp);
		try {
			Bundle bundle = Platform.getBundle("com.ibm.rtc.meetings.polling"); //$NON-NLS-1$
			IPath path = new Path("icons/ST9_mtg_stream_poll.png"); //$NON-NLS-1$
			URL fileURL = FileLocator.toFileURL(FileLocator.find(bundle, path, null));
			File imageFile = new File(fileURL.getPath());
			notification.setImagePath("file://" + imageFile.getAbsolutePath()); //$NON-NLS-1$
		} catch (IOException e) {
			// the message is sent without an image.
		}
		getSession().getNotificationCenter().notify(this, "createSystemMessage", notification);
	}
	
	/**
	 * Remove the question from the map.
	 * 
	 * @param pContent
	 */
	public void removePoll(PollingContent pContent){
		// Only removes the stored question from the shared map. The map remove update later drops
		// the content in handleMapUpdates.
		removeMapEntry(MAP_ID, pContent.getQuestion().QuestionId, requestHandler);		
	}
	
	/**
	 * Closes the poll dialog for all viewers.
	 * 
	 * @param question - Question to close
	 */
	public void closePoll(BaseQuestion question) {
		// Sent only while this client has a dialog open for the asking id.
		if (openPollMap.containsKey(question.QuestionId)) {
    		JSONObject jsClose = new JSONObject();
    		jsClose.put("closed", question.QuestionId);
    		try {
				sendMessage(CHANNEL_ID, jsClose.serialize(), requestHandler);
			} catch (Exception e) {
				e.printStackTrace();
			}
    	}
	}
	
	/**
	 * Indicates that the specified question has been closed.
	 * @param questionId - ID of the question.
	 */
	public void dialogClosed(String questionId) {
		try {
			// Removing an absent id leaves the map unchanged.
			openPollMap.remove(questionId);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void openDialog(final BaseQuestion newQuestion, final boolean isAsker) {
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
		    	// Assumes the session context is an IWorkbenchWindow.
		    	Shell parent = ((IWorkbenchWindow)getSession().getContext()).getShell();
				PollingResponseDialog pollDialog = new PollingResponseDialog(parent, PollingController.this, newQuestion, isAsker);
				pollDialog.open();
				// Registered only after open() returns. Responses processed before then find no
				// dialog.
				openPollMap.put(newQuestion.QuestionId, pollDialog);
			}
		});
	}
	
	
	protected void handleNotification(Notification notification)
	{
		if (notification.getType().equals("cleanRoom") || notification.getType().equals("cleanLibrary"))
		{
			// Cleaning the room or the library clears the whole polling map for everyone.
			removeMap(MAP_ID);
		} 
	}
	
	
	private void handleRequestError(int errorCode, String message)
	{
		// TODO Handle errors
	}
	
	/**
	 * Success is ignored. Errors go to handleRequestError.
	 */
	class Rtc4webRequestHandler implements RequestHandler {
		public void error(int code, String message) {
			handleRequestError(code, message);
		}

		public void success() {}
	}
	
	class NotificationHandler extends NotificationAdapter
	{
		public void notification(Notification notification)
		{
			handleNotification(notification);
		}
	}
}
