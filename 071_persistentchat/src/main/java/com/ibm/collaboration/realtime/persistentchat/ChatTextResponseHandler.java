/*
 * Turns a persistent chat transcript response into HTML and feeds it to the chat window. The
 * response JSON may wrap the message array under "content" along with "maxValues", the room's
 * total line count. Each message becomes a join, leave or text block from TranscriptWriter, with a
 * date stamp added whenever the calendar day changes. The HTML goes out as three ImTextReceived
 * events in a fixed order, and an alert-area line count may also be posted. Two delayed jobs
 * follow: one restyles join and leave rows from the showjoinevents preference, the other passes
 * the newest line time to the room adapter's buffered updates.
 */
package com.ibm.collaboration.realtime.persistentchat;

import com.ibm.collaboration.realtime.bcs.CommunityAdapter;
import com.ibm.collaboration.realtime.chatwindow.ImChatPlugin;
import com.ibm.collaboration.realtime.chatwindow.ImChatWindowHandler;
import com.ibm.collaboration.realtime.chatwindow.strings.Messages;
import com.ibm.collaboration.realtime.chatwindow.template.TranscriptWriter;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.GregorianCalendar;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.web.utils.HTTPUtils;
import com.ibm.rtccore.connection.ResponseHandler;

import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;

import org.apache.commons.httpclient.HttpMethod;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;

/**
 * Built per transcript request by a ChatTextJob. A lines value of zero or less, or an answer
 * carrying maxValues while lines is not -1, makes the window text be replaced and the alert area
 * be updated.
 */
class ChatTextResponseHandler implements ResponseHandler {

	ChatTextResponseHandler(ChatTextJob parentJob, ImChatWindowHandler handler, int numLines, String chatId) {
		this.parentJob = parentJob; 
		this.handler = handler; 
		this.lines = numLines; 
		this.chatId = chatId; 
	}
	
	@SuppressWarnings({ "unchecked", "restriction" })
	public void processResponse(int statusCode, HttpMethod method) {
		
		// Epoch milliseconds. lastTranscriptTime ends up with the last message's time, 0 if that
		// message had no numeric time; firstTranscriptTime keeps the first nonzero one.
		long lastTranscriptTime = 0;
		long firstTranscriptTime = 0; 
    	try {
    		String responseStr = method.getResponseBodyAsString();
    		
	        if (responseStr != null) {
	        }
	     
	        // Becomes true only when maxValues arrived, the chat item was found and lines is not
	        // -1.
	        boolean enough = false;
	        JSONArtifact artifact = PersistentChatUtil.getAttributes(responseStr);
			if (artifact instanceof JSONObject) {
		        JSONObject attributes = (JSONObject)artifact;
		        // When the response is an object the messages sit under content; otherwise the
		        // parsed artifact itself is taken as the array.
		        artifact = (JSONArtifact)attributes.get("content"); //$NON-NLS-1$
		        Object maxValues = attributes.get("maxValues"); 
		        PCItemChat pcItem = RtcRoomWindow.getPCItemChatFromHandler(handler);
		        if(pcItem != null) {
			        // The JSON parser may hand back maxValues as Integer or Long, so both are
			        // accepted; any other type leaves the total and enough unchanged.
			        if (maxValues instanceof Integer) {
			        	pcItem.setTotalTranscriptLines(((Integer)maxValues).intValue());
			        	if (lines != -1) {
			        		enough = true; 
			        	}
			        } else if (maxValues instanceof Long) {
			        	pcItem.setTotalTranscriptLines(((Long)maxValues).longValue());
			        	if (lines != -1) {
			        		enough = true;
			        	}
			        } 
		        }
			} 
	        JSONArtifact messages = artifact; 
			// Distinct contact names in order of first appearance; a name's index picks its style
			// class below.
			ArrayList cuts = new ArrayList(); 
			StringBuffer sb = new StringBuffer(); 
			// Sender of the current run of lines; join and leave entries never change it.
			String speaker = null; 
			// Counts text lines only, skipping join and leave entries; it is used for the
			// remaining-lines figure below.
			int numLinesFromLastChat = 0;
			RtcRoomAdapter adapter = RtcRoomWindow.getRtcRoom(chatId);
			if (messages instanceof JSONArray) {
				DateFormat dateStampFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
				Date lastTime = null; 
				// Reused calendars that compare each line's day with the previous timestamped
				// line.
				GregorianCalendar currentDate = new GregorianCalendar(); 
				GregorianCalendar lastDate = new GregorianCalendar(); 
				JSONArray ja = (JSONArray) messages;
				for (int i = 0; i < ja.size(); i++) {
					JSONObject message = (JSONObject) ja.get(i);
					boolean continuation = false; 
					String contactName = (String) message.get("memberDisplayName"); //$NON-NLS-1$
					String isJoin = null; 
					// The join flag may be a String or a Long; any other type leaves isJoin null,
					// and errors while reading it are swallowed.
					if (message.containsKey("join")) { //$NON-NLS-1$
						try {
							if (message.get("join") instanceof String) { //$NON-NLS-1$
								isJoin = (String) message.get("join"); //$NON-NLS-1$
							} else if (message.get("join") instanceof Long) { //$NON-NLS-1$
								isJoin = ((Long)message.get("join")).toString(); 
							}
						} catch (Exception e) { // ignore 
						}
					}
					// A name that differs from the current speaker starts a new run. A repeat of
					// the same name marks the line as a continuation and is drawn without a new
					// header.
					if (speaker == null || (!speaker.equals(contactName))) { // save cuts by previous speaker
						if (isJoin == null || "null".equals(isJoin)) {
							speaker = contactName; 
						}
					} else  {
						continuation = true; 
					}
					
		            // Index of this contact in cuts, added on first sight, so each name keeps one
		            // index for the whole response.
		            int i2 = -1;
		            if(cuts.contains(contactName))
		            	i2 = cuts.indexOf(contactName);
		            else {
		                cuts.add(contactName);
		                i2 = cuts.indexOf(contactName);
		            }
		            String cut = "";
		            // The loop folds the index into the range 0 to 7, so style classes repeat
		            // every eight speakers. For example, index 10 becomes 2 and gives "other2", or
		            // "otherCont2" for a continuation, while index 8 gives "other".
		            do {
		                if(i2 <= 7) {
		                    if(continuation){
		                        if(i2 == 0)
		                            cut = "otherCont";
		                        else
		                            cut += (new StringBuilder("otherCont")).append(i2).toString();
		                    } else {
			                    if(i2 == 0)
			                        cut = "other";
			                    else
			                        cut += (new StringBuilder("other")).append(i2).toString();
		                    }
		                    this.parentJob.cut = contactName;
		                    if (contactName != null) {
		                    	Display.getDefault().syncExec(new SpeakerNameRunnable(this, handler, contactName));
		                    }
		                    break;
		                }
		                i2 -= 8;
		            } while(true);
					
					// The time may come as a numeric string or a Long of epoch milliseconds. A
					// string that does not parse leaves transcriptTSLong at 0, but it is still
					// given to getDate.
					Object o = message.get("textEnteredTime"); //$NON-NLS-1$
					String textEnteredTime = null; // String for display  
					Date transcriptTS = null; 
					long transcriptTSLong = 0; 
					DateFormat df = handler.getDateFormat(); 
					if (o instanceof String) {
						textEnteredTime = (String)o;
						try {
							transcriptTSLong = Long.parseLong(textEnteredTime);
						} catch (Exception e) { // ignore 
						}
						transcriptTS = PersistentChatUtil.getDate(textEnteredTime);
					} else if (o instanceof Long) {
						transcriptTSLong = ((Long)o).longValue(); // value from server is long 
						transcriptTS = new Date(); 
						transcriptTS.setTime(transcriptTSLong);
					}
					// A date stamp goes before the first timestamped line, and again whenever
					// year, month or day of year differ from the previous timestamped line. Lines
					// without a time keep their raw string or null as the display time.
					if (transcriptTS != null) {
						textEnteredTime = df.format(transcriptTS);
						if (lastTime != null) { 
							currentDate.setTime(transcriptTS); 
							lastDate.setTime(lastTime);
							if (currentDate.get(Calendar.YEAR) != lastDate.get(Calendar.YEAR) || currentDate.get(Calendar.MONTH) != lastDate.get(Calendar.MONTH) || currentDate.get(Calendar.DAY_OF_YEAR) != lastDate.get(Calendar.DAY_OF_YEAR)) {
								sb.append("<div class=\"datestamp dsDisplay\">").append(dateStampFormat.format(transcriptTS)).append("</div>"); //$NON-NLS-1$
							}
						} else { // first time 
							sb.append("<div class=\"datestamp dsDisplay\">").append(dateStampFormat.format(transcriptTS)).append("</div>"); //$NON-NLS-1$
						}
						lastTime = transcriptTS; 
					}
					// Set for every message, so a message without a numeric time resets the newest
					// time to 0.
					lastTranscriptTime = transcriptTSLong; // save time for most recent transcript line 
					if (firstTranscriptTime == 0) { 
						firstTranscriptTime = transcriptTSLong; 
					}
		
					// "1" renders an entered-the-chat system line and "0" a left-the-chat line;
					// any other value, or none, is treated as ordinary text.
					if ("1".equals(isJoin)) { //$NON-NLS-1$
						sb.append(TranscriptWriter.getMessage("system_msg_userjoin", //$NON-NLS-1$
								null, 
								NLS.bind(Messages.entered_the_chat, contactName), false, textEnteredTime, true, false, cut, false, null, transcriptTS)); 
					} else if ("0".equals(isJoin)) { //$NON-NLS-1$
						sb.append(TranscriptWriter.getMessage("system_msg_userjoin",  //$NON-NLS-1$
								null, 
								NLS.bind(Messages.left_the_chat, contactName), false, textEnteredTime, true, false, cut, false, null, transcriptTS)); 
					} else {
						numLinesFromLastChat++; 
						String text = (String) message.get("richText"); //$NON-NLS-1$
						// The regex replaces each backslash-slash pair with a plain slash.
						// Relative image sources are then resolved against the browser base URL.
						text = text.replaceAll("\\\\/","/");
						text = RtcRoomAdapter.replaceRelativeImgSrc(PersistentChatUtil.getBrowserBaseUrl(), text);
						sb.append(TranscriptWriter.getMessage(contactName, this.parentJob.cut, text, false, textEnteredTime, false, continuation, cut, false, null, transcriptTS)); 
					}
				}
			} 
	        // With enough false the alert shows the requested lines value; otherwise it shows the
	        // lines not displayed.
	        if (lines <= 0 || enough) {
	        	PCItemChat pcItem = RtcRoomWindow.getPCItemChatFromHandler(handler);
	        	if (pcItem != null) {
		    		MessageEvent me = new MessageEvent(ImChatPlugin.ChatAlertArea);
					me.setProperty("conversationID", chatId);
					me.setProperty("enable", Boolean.TRUE);
					me.setProperty("closeable", Boolean.FALSE);
					String desc = null; 
					if (enough == false) {
						desc = RtcRoomWindow.getChatAlertAreaText(chatId, pcItem.getDate(), lines);
					} else {
						// In display mode 1 the subtrahend is the configured lines or days,
						// otherwise it is the number of text lines received. For example, 120
						// total lines and 50 text lines received in another mode give 70.
						int lineCount = (int)(pcItem.getTotalTranscriptLines() - ((pcItem.getTranscriptDisplayMode() == 1) ? (pcItem.getNumLinesOrDays()) : numLinesFromLastChat));
						desc = RtcRoomWindow.getChatAlertAreaText(chatId, pcItem.getDate(), lineCount); 
					}
					me.setProperty("description",  desc);
					MessageProcessor.getInstance().postMessageEvent(me);        	
	        	}
		    }
			String headerStr = ""; 
			String footerStr = ""; 
			MessageEvent me;
		    // The first of three events carries a single marker byte ahead of the transcript body.
		    // The three are posted in this order: opening marker, HTML, closing marker.
		    me = new MessageEvent(MessageEventConstants.ImTextReceived);
			me.setProperty("encryptedConversation", HTTPUtils.isUsingHTTPS());
			me.setProperty("connectionUID", 
					CommunityAdapter.getCommunity().getId());
			me.setProperty("conversationID", chatId);
			me.setProperty("partnerID", 
					CommunityAdapter.getCommunity().getUserId());
	        byte[] enabler = new byte[1];
	        enabler[0] = -127;
	        me.setProperty("bytes", enabler);
	        me.setProperty("msgType", "data");//$NON-NLS-1$
	        me.setProperty("msgSubtype", "command"); //$NON-NLS-1$
	        me.setProperty("useSequentialWorkItemThread", Boolean.TRUE);
	        MessageProcessor.getInstance().postMessageEvent(me);
	        // Both inserts go at position 0, so the final order is the header div, the base tag,
	        // the messages, and then the footer.
	        sb.insert(0, "<base href=\"" + PersistentChatUtil.getBrowserBaseUrl() + "\" />");
			headerStr = "<div class=\"transcript\" style=\"border-bottom:1px dashed\">"; //$NON-NLS-1$
			sb.insert(0, headerStr);
			footerStr = "</div>"; //$NON-NLS-1$
			sb.append(footerStr);
		    me = new MessageEvent(MessageEventConstants.ImTextReceived);
			me.setProperty("encryptedConversation", HTTPUtils.isUsingHTTPS());
			me.setProperty("connectionUID", 
					CommunityAdapter.getCommunity().getId());
			me.setProperty("conversationID", chatId);
			me.setProperty("partnerID", 
					CommunityAdapter.getCommunity().getUserId());
	        me.setProperty("bytes", sb.toString().getBytes("UTF-8")); //$NON-NLS-1$
	        me.setProperty("msgType", "data");//$NON-NLS-1$
	        me.setProperty("msgSubtype", "command"); //$NON-NLS-1$
	        me.setProperty("useSequentialWorkItemThread", Boolean.TRUE);
	        MessageProcessor.getInstance().postMessageEvent(me);
	        
	        me = new MessageEvent(MessageEventConstants.ImTextReceived);
			me.setProperty("encryptedConversation", HTTPUtils.isUsingHTTPS());
			me.setProperty("connectionUID", 
					CommunityAdapter.getCommunity().getId());
			me.setProperty("conversationID", chatId);
			me.setProperty("partnerID", 
					CommunityAdapter.getCommunity().getUserId());
	        // Only the closing marker carries replaceText; this happens for the same condition
	        // that updates the alert area.
	        if (lines <= 0 || enough) {
	        	me.setProperty("eventType", "replaceText");//$NON-NLS-1$
	        }
	        enabler = new byte[1];
	        enabler[0] = -126;
	        me.setProperty("bytes", enabler);
	        me.setProperty("msgType", "data");//$NON-NLS-1$
	        me.setProperty("msgSubtype", "command"); //$NON-NLS-1$
	        me.setProperty("useSequentialWorkItemThread", Boolean.TRUE);
	        MessageProcessor.getInstance().postMessageEvent(me);

	        boolean baseUseChatJoinMessage = ExtPersistentChatPlugin.getDefault().getPluginPreferences().getBoolean("showjoinevents"); //$NON-NLS-1$
	        if(RtcRoomWindow.mLogger.isLoggable(Level.FINEST))
	            RtcRoomWindow.mLogger.log(Level.FINEST, (new StringBuilder("in RtcRoomWindow show user join/leave messages is ")).append(baseUseChatJoinMessage).toString()); //$NON-NLS-1$
	        StringBuffer js = new StringBuffer();
	        // The script drops any earlier joinstyle element before adding a new one, so repeated
	        // responses leave exactly one such rule.
	        js.append("var style = document.getElementById('joinstyle'); if (style) { document.getElementsByTagName('head')[0].removeChild(style); }"); //$NON-NLS-1$
	        js.append("style = document.createElement('style'); style.setAttribute('id', 'joinstyle'); style.setAttribute('type', 'text/css');"); //$NON-NLS-1$
	        // The display value is set to none when the preference is off; when it is on the value
	        // is empty, and the blocks keep their normal display.
	        js.append("style.innerHTML = '.messageBlock[username=\"system_msg_userjoin\"] { display:"); //$NON-NLS-1$
	        if (!baseUseChatJoinMessage)
	            js.append("none"); //$NON-NLS-1$
	        js.append("; }'; document.getElementsByTagName('head')[0].appendChild(style); resize();"); //$NON-NLS-1$
	        if(RtcRoomWindow.mLogger.isLoggable(Level.FINEST))
	            RtcRoomWindow.mLogger.log(Level.FINEST, (new StringBuilder("in RtcRoomWindow js string is ")).append(js.toString()).toString()); //$NON-NLS-1$

	        UIJob joinStyleJob = new JoinStyleJob(this, "joinstyle", handler, js); //$NON-NLS-1$
	        joinStyleJob.setSystem(true);
	        // The restyle runs after 1000 ms and the buffered-update job after 400 ms. Both jobs
	        // are system jobs.
	        joinStyleJob.schedule(1000);
	        
        	Job job = new ProcessBufferedUpdatesJob(this, "procBuff", adapter, lastTranscriptTime); //$NON-NLS-1$
    		job.setSystem(true); 
    		job.schedule(400);
        } catch (Throwable e) {
        	RtcRoomWindow.mLogger.log(Level.SEVERE, "Failed to process transcript response", e); //$NON-NLS-1$
        }    
	}
	/**
	 * The parent job, whose cut field is written while messages are processed.
	 */
	final ChatTextJob parentJob; 
	private final ImChatWindowHandler handler;
	private final int lines;
	private final String chatId; 
}
