/*
 * Turns the server's transcript response for one room into HTML and hands it to the chat window as
 * a series of message events. The response is either an object carrying "content" and "maxValues",
 * or the bare entries array. processResponse walks the entries and builds three kinds of output:
 * join and leave notices, date dividers, and message blocks with a CSS class per speaker. Each
 * speaker name is shortened on the UI thread by SpeakerNameRunnable, which writes into the shared
 * outer.cut field; the same entry then reads that field back. After the loop it updates the alert
 * area and posts a control byte, the wrapped HTML and an end marker, in that order. Last, it
 * schedules JoinStyleJob and ReplayBufferedUpdatesJob.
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
import com.ibm.collaboration.realtime.ui.util.ACFUtils;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.GregorianCalendar;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONArtifact;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.web.utils.HTTPUtils;
import com.ibm.rtccore.connection.ResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.logging.Level;

import org.apache.commons.httpclient.HttpMethod;
import org.eclipse.core.runtime.jobs.Job;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.widgets.Display;
import org.eclipse.ui.progress.UIJob;

/**
 * Handles the answer to one transcript request. The lines value decides whether the alert area is
 * refreshed and whether the final event carries "replaceText".
 */
class ChatTextResponseWriter implements ResponseHandler {
    /**
     * The ChatTextJob whose cut field passes the shortened speaker name from SpeakerNameRunnable
     * back to this writer.
     */
    final ChatTextJob outer;
    private final ImChatWindowHandler handler;
    /**
     * Requested line count. With -1, totalLinesSet stays false even when maxValues arrives, so the
     * alert gets linesRemaining -1 and shows no "show more" link.
     */
    private final int lines;
    private final String chatId;

    ChatTextResponseWriter(ChatTextJob outer, ImChatWindowHandler handler, int lines, String chatId) {
        this.outer = outer;
        this.handler = handler;
        this.lines = lines;
        this.chatId = chatId;
    }

    /**
     * Escapes the five HTML-special characters, and null stays null. For example, Tom & "Jo"
     * becomes Tom &amp; &quot;Jo&quot;.
     */
    private static String escapeHtml(String s) {
        if (s == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(s.length());
        for (int i = 0; i < s.length(); i++) {
            char c = s.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break; //$NON-NLS-1$
                case '<': out.append("&lt;"); break; //$NON-NLS-1$
                case '>': out.append("&gt;"); break; //$NON-NLS-1$
                case '"': out.append("&quot;"); break; //$NON-NLS-1$
                case '\'': out.append("&#39;"); break; //$NON-NLS-1$
                default: out.append(c);
            }
        }
        return out.toString();
    }

    /**
     * Any Throwable from reading, casting or posting is caught at the end and logged at SEVERE.
     * Events that were already posted stay posted, and the later ones are skipped.
     */
    public void processResponse(int statusCode, HttpMethod method) {
	try {
    	String jsonStr = method.getResponseBodyAsString();
    	
    	if (jsonStr != null  && !"".equals(jsonStr)) {
    	}
    	int messageCount = 0;
    
    	// Both response shapes end up in jsonObj: the entries array found under "content", or the
    	// parsed array itself.
    	JSONArtifact temp = PersistentChatUtil.getAttributes(jsonStr);
    	boolean totalLinesSet = false;
    	if (temp instanceof JSONObject)
    	{
    	  	JSONObject jsonMap = (JSONObject)temp;
        	temp = (JSONArtifact)jsonMap.get("content");
        	// maxValues is the server's total line count. It is accepted as Integer or Long, and
        	// any other type leaves the stored total unchanged.
        	Object maxValues = jsonMap.get("maxValues");
        	PCItemChat pcItemChat = RtcRoomWindow.getPCItemChatFromHandler(handler);
        	if (pcItemChat != null)
            {
        		if (maxValues instanceof Integer) {
        			pcItemChat.setTotalTranscriptLines(((Integer)maxValues).intValue());
        			// totalLinesSet is true only for a real count, so any lines value other than
        			// -1. It later switches the alert to "total minus shown" and marks the end
        			// event as "replaceText".
        			if (lines != -1) {
        				totalLinesSet = true;
        			}
        		}
        		else if (maxValues instanceof Long) {
        			pcItemChat.setTotalTranscriptLines(((Long)maxValues).longValue());
        			if (lines != -1) {
        				totalLinesSet = true;
        			}
        		}			    
            }				
    	}
    	JSONArtifact jsonObj = temp;
    
    	// Order of first appearance fixes each speaker's colour index, so the same name keeps its
    	// class for the whole transcript.
    	ArrayList<String> memberNames = new ArrayList<String>();
    	StringBuffer sb = new StringBuffer();
    	// Only entries that are not join or leave notices update lastMember. A notice between two
    	// messages from the same person therefore does not break the continuation.
    	String lastMember = null;
    
    	// The first new-speaker block gets alternateStyle true, and each later new-speaker block
    	// flips it.
    	boolean firstRow = true;
    	boolean alternateStyle = true;
    	boolean isContinuation; 
    	// After the loop, startValue holds the last entry's timestamp (0 if it had none) and
    	// endValue holds the first nonzero one. Both are handed to the replay job.
    	long startValue = 0;
    	long endValue = 0;

    	// The room may be null if the space is not in the registry; it is passed to the replay job
    	// unchanged.
    	RtcRoomAdapter room = RtcRoomWindow.getRtcRoom(chatId);

    	if(jsonObj instanceof JSONArray) {                  
    		isContinuation = false;
    		// MEDIUM format is used only for the divider bars. Message timestamps use the
    		// handler's own format.
    		DateFormat shortFormat = DateFormat.getDateInstance(DateFormat.MEDIUM);
    
    		Date prevDate = null;
    		// The two calendars are reused for every entry, and their fields are compared to
    		// decide on a divider.
    		GregorianCalendar calendarDate = new GregorianCalendar();
    		GregorianCalendar prevCalendarDate = new GregorianCalendar();
    		JSONArray entries = (JSONArray)jsonObj;
    		for(int i=0; i < entries.size(); i++) {
			// An entry that is not a JSON object throws ClassCastException, which ends the whole
			// response through the outer catch.
			JSONObject item = (JSONObject)entries.get(i);

			if(RtcRoomWindow.mLogger.isLoggable(Level.FINEST))
				RtcRoomWindow.mLogger.log(Level.FINEST, "json object map is " + item);

			Date date = null;
			String dateStr = null;
			long longDate = 0;

			isContinuation = false;

			String name = (String)item.get("memberDisplayName"); //$NON-NLS-1$
			String join = null;
			// join may be a String or a Long; both become a string. "1" means entered, "0" means
			// left, and null or the string "null" means an ordinary message.
			try {
				if(item.containsKey("join")) //$NON-NLS-1$
				{
					if(item.get("join") instanceof String)//$NON-NLS-1$
					{
						join = (String)item.get("join");//$NON-NLS-1$
    					} else if(item.get("join") instanceof Long)//$NON-NLS-1$
    					{
						join = ((Long)item.get("join")).toString();//$NON-NLS-1$
					}
				}
			} catch (Exception ex) {
				//no operation - ignore
			}
            

			// Example: entries A, A, B, A give continuation false, true, false, false. A join or
			// leave entry never becomes lastMember.
			if (lastMember == null || !lastMember.equals(name)) {
				if (join != null && !"null".equals(join)) { //$NON-NLS-1$
					/* Join or leave: do nothing */
				} else { 
					lastMember = name;								
				}
			} else {
				isContinuation = true;
			}

			int index = -1;
                            
			// A null name is also stored in the list. It then gets its own index like any other
			// speaker.
			if(memberNames.contains(name)) {
				index = memberNames.indexOf(name);
			} else {
				memberNames.add(name);
				index = memberNames.indexOf(name);
			}
				
			// This reduces the index to 0..7, like index % 8. For example, the tenth distinct
			// speaker (index 9) gets 1, and index 17 also gets 1.
			while(index > 7) {
					index = index - 8;
			}
			
			// Example: speaker index 0 starting a block gets "other", and speaker index 3
			// continuing gets "otherCont3".
			String cssClass;
			if(isContinuation) {
				if(index == 0) {
					cssClass = "otherCont"; //$NON-NLS-1$
				} else {
					cssClass = "otherCont" + index; //$NON-NLS-1$
				}                  	
			} else {
				if(index == 0) {
					cssClass = "other"; //$NON-NLS-1$
				} else {
					cssClass = "other" + index; //$NON-NLS-1$
				}
			}
                           
			outer.cut = name;
			if (name != null) {
		    		final String memberDisplayName = name;
		    		Display.getDefault().syncExec(new SpeakerNameRunnable(this, handler, memberDisplayName));
		    	}
                            
		    	// For a dated entry, the raw time string in dateStr is replaced by this
		    	// handler-formatted text.
		    	DateFormat fmt = handler.getDateFormat();
		    	// textEnteredTime may be a numeric String or a Long. A string that does not parse
		    	// leaves longDate at 0 but may still give a date through
		    	// PersistentChatUtil.getDate.
		    	Object temp1 = item.get("textEnteredTime");                         	
		    	if(temp1 instanceof String) {
		    		dateStr = (String)temp1;
		    		try {
		    			longDate = Long.parseLong((String)temp1);
		    		} 
		    		catch (Exception e) {
		    			/* no op, ignore */
		    		}
                                
		    		date = PersistentChatUtil.getDate(dateStr);
		    	}
		    	else if(temp1 instanceof Long) {
		    		longDate = ((Long)temp1).longValue();
		    		date = new Date();
		    		date.setTime(longDate);
		    	}
                            
                            
		    	// A date divider goes before the first dated entry. It also goes where the year,
		    	// month or day of year differs from the previous dated entry.
		    	if(date != null) {                            
		    		dateStr = fmt.format(date);
		    		if(prevDate != null) {                                    
		    			calendarDate.setTime(date);
		    			prevCalendarDate.setTime(prevDate);
		    			// The preference is read again on each divider. A true value adds inline
		    			// centring to the same datestamp markup.
		    			Boolean centerDate =ExtPersistentChatPlugin.getDefault().getPluginPreferences().getBoolean("centerDateDisplay");

		    			if(calendarDate.get(Calendar.YEAR)!= prevCalendarDate.get(Calendar.YEAR) ||
		    					calendarDate.get(Calendar.MONTH)!= prevCalendarDate.get(Calendar.MONTH) ||
		    					calendarDate.get(Calendar.DAY_OF_YEAR)!= prevCalendarDate.get(Calendar.DAY_OF_YEAR)) 
		    			{
		    				if(centerDate)
		    				{
		    					sb.append("<div class=\"datestamp dsDisplay\"  style=\"text-align:center;\">"+shortFormat.format(date)+"</div>");
		    				}
		    				else
		    				{
		    					sb.append("<div class=\"datestamp dsDisplay\" >"+shortFormat.format(date)+"</div>");
		    				}
		    			}
		    		} else 
		    		{
		    			Boolean centerDate =ExtPersistentChatPlugin.getDefault().getPluginPreferences().getBoolean("centerDateDisplay");
		    			if(centerDate == true)
		    			{				    			
		    				sb.append("<div class=\"datestamp dsDisplay\"  style=\"text-align:center;\">"+shortFormat.format(date)+"</div>");
		    			}
		    			else
		    				sb.append("<div class=\"datestamp dsDisplay\" >"+shortFormat.format(date)+"</div>");
		    		}
		    		// Only dated entries move prevDate, so undated entries neither add nor
		    		// suppress dividers.
		    		prevDate = date;
		    	}
                           
		    	startValue = longDate;
		    	// endValue keeps the first nonzero timestamp. Entries with time 0 before it do not
		    	// fix it.
		    	if(endValue == 0)
		    	{
		    		endValue = longDate;
                           }
		    	
                           // The name is escaped before it goes into any markup. Join and leave
                           // notices use it inside localized text under the "system_msg_userjoin"
                           // user name.
                           String htmlName = escapeHtml(name);
                           if ("1".equals(join)) { //$NON-NLS-1$
                        	   sb.append(TranscriptWriter.getMessage("system_msg_userjoin", NLS.bind(Messages.entered_the_chat, htmlName), dateStr, date));                               
                           }
                           else if ("0".equals(join)) { //$NON-NLS-1$
                        	   sb.append(TranscriptWriter.getMessage("system_msg_userjoin", NLS.bind(Messages.left_the_chat, htmlName), dateStr, date));
                           }
                           else {
                        	   // Only chat messages are counted; join and leave notices are not.
                        	   // The count feeds the lines-remaining figure when the display mode
                        	   // is not 1.
                        	   messageCount++;
                        	   String text = (String)item.get("richText");	                               
                        	   text = ACFUtils.filterHTML(text);	                               
                        	   // The regex matches a backslash followed by a slash. It turns
                        	   // JSON-escaped "a\/b" into "a/b" before relative image sources are
                        	   // resolved against the browser base URL.
                        	   text = text.replaceAll("\\\\/", "/");
                        	   text = RtcRoomAdapter.replaceRelativeImgSrc(PersistentChatUtil.getBrowserBaseUrl(), text);	                               	                               	                               
                        	   // An expansion header opens each new-speaker block. Continuations
                        	   // append only their message into the current block.
                        	   if(!isContinuation)
                        	   {	                            	   
                        		   if(firstRow) {
                        			   alternateStyle = true;
                        			   firstRow = false;
                        		   } else {
                        			   alternateStyle = !alternateStyle;
                        		   }
                        		   sb.append(TranscriptWriter.getExpansion(alternateStyle, false));
                        	   }
                        	   // The escaped full name and the escaped shortened name from
                        	   // outer.cut both go to the template, together with the class and
                        	   // style chosen above.
                        	   sb.append(TranscriptWriter.getMessage(htmlName, escapeHtml(outer.cut), text, false, dateStr, false, isContinuation, cssClass, false, null, date, alternateStyle));	                            	                               
                           }
                        }
                        // This closing divider shows today's date in two cases. One is when the
                        // last dated entry's yyyy-MM-dd differs from today. The other is when no
                        // entry was dated, which includes an empty array.
                        SimpleDateFormat formatter = new SimpleDateFormat ("yyyy-MM-dd");
                        Date today = new Date();
                        String currentDate = formatter.format(today);                       

			if(currentDate!=null & prevDate!=null)
			{
				if(!currentDate.equals(formatter.format(prevDate)))
				{
					RtcRoomWindow.mLogger.log(Level.FINEST,"Current date and the last transcript date doesnt match so current date bar will be displayed");
					Boolean centerDate =ExtPersistentChatPlugin.getDefault().getPluginPreferences().getBoolean("centerDateDisplay");
					if(centerDate == true)
					{				    			
						sb.append("<div class=\"datestamp dsDisplay\"  style=\"text-align:center;\">"+shortFormat.format(today)+"</div>");
					}
					else
						sb.append("<div class=\"datestamp dsDisplay\" >"+shortFormat.format(today)+"</div>");
				}
			}
			else if(prevDate==null)
			{
				RtcRoomWindow.mLogger.log(Level.FINEST,"last day is null ");
				Boolean centerDate =ExtPersistentChatPlugin.getDefault().getPluginPreferences().getBoolean("centerDateDisplay");
				if(centerDate == true)
				{				    			
					sb.append("<div class=\"datestamp dsDisplay\" style=\"text-align:center;\"> "+shortFormat.format(today)+"</div>");
				}
				else
					sb.append("<div class=\"datestamp dsDisplay\">"+shortFormat.format(today)+"</div>");
			}
		}	
		if(RtcRoomWindow.mLogger.isLoggable(Level.FINEST))
		{
			RtcRoomWindow.mLogger.log(Level.FINEST,"lines is "+lines+" totalLines "+totalLinesSet);
		}

		// The alert area is rebuilt only when everything was requested (lines of zero or less) or
		// the server total is known.
		if (lines <= 0 || totalLinesSet) {
		PCItemChat pcItemChat = RtcRoomWindow.getPCItemChatFromHandler(handler);
		if (pcItemChat != null) {
			MessageEvent event = new MessageEvent(ImChatPlugin.ChatAlertArea);
			event.setProperty("conversationID", chatId);
			event.setProperty("enable", Boolean.TRUE);
			event.setProperty("closeable", Boolean.FALSE);
			String localMsg = null;
			if (!totalLinesSet) {
				localMsg = RtcRoomWindow.getChatAlertAreaText(chatId, pcItemChat.getDate(),
						lines);
			}
			else {
				// Example: total 120, mode not 1, 50 messages shown gives a "70" link. In mode 1,
				// total 120 and numLinesOrDays 30 give 90.
				localMsg = RtcRoomWindow.getChatAlertAreaText(chatId, pcItemChat.getDate(),
						(int)(pcItemChat.getTotalTranscriptLines() - (pcItemChat.getTranscriptDisplayMode() == 1 ? pcItemChat.getNumLinesOrDays() : messageCount)));

			}
			event.setProperty("description", localMsg);
			MessageProcessor.getInstance().postMessageEvent(event);		
		}
		}
		// The window is looked up again by chatId to mark that its transcript has been requested.
		ImChatWindowHandler myChatWindowHandler = ImChatPlugin.getChatWindow(chatId);
		myChatWindowHandler.setRequestedTranscript(true);
		RtcRoomWindow.mLogger.log(Level.FINEST,"set requested transcript is set to true.");
	       
		// The first of three ImTextReceived events with identical routing properties, where
		// partnerID is the local user's id. This one carries a one-byte control value before the
		// HTML.
		MessageEvent e2 = new MessageEvent(MessageEventConstants.ImTextReceived);
		e2.setProperty("encryptedConversation", HTTPUtils.isUsingHTTPS());
		e2.setProperty("connectionUID", CommunityAdapter.getCommunity().getId());
		e2.setProperty("conversationID", chatId);
		e2.setProperty("partnerID", CommunityAdapter.getCommunity().getUserId());
		byte[] control = { -127 };
		e2.setProperty("bytes", control);
		e2.setProperty("msgType", "data");
		e2.setProperty("msgSubtype", "command");
		e2.setProperty("useSequentialWorkItemThread", Boolean.TRUE);
		MessageProcessor.getInstance().postMessageEvent(e2);		
	            	           
		String realbaseDir;

		realbaseDir = PersistentChatUtil.getBrowserBaseUrl();
		// Both inserts go at position 0, so the wrapping div from the next insert lands before the
		// base tag. The result is div, base, entries, then the closing div appended below.
		sb.insert(0,"<base href=\"" + realbaseDir + "\" />");
	            	         
		if(Boolean.valueOf(ExtPersistentChatPlugin.getDefault().getPluginPreferences().getBoolean("whiteTranscript")))
		{
			sb.insert(0, "<div style=\"border-bottom:1px dashed\">");
		}
		else
		{
			sb.insert(0, "<div class=\"transcript\" style=\"border-bottom:1px dashed\">");
		}
	            	
		sb.append("</div>"); 
		e2 = new MessageEvent(MessageEventConstants.ImTextReceived);
		e2.setProperty("encryptedConversation", HTTPUtils.isUsingHTTPS());
		e2.setProperty("connectionUID", CommunityAdapter.getCommunity().getId());
		e2.setProperty("conversationID", chatId);
		e2.setProperty("partnerID", CommunityAdapter.getCommunity().getUserId());
		// The HTML travels as UTF-8 bytes in the "bytes" property.
		e2.setProperty("bytes", sb.toString().getBytes("UTF-8"));
		e2.setProperty("msgType", "data");
		e2.setProperty("msgSubtype", "command");
		e2.setProperty("useSequentialWorkItemThread", Boolean.TRUE);
		MessageProcessor.getInstance().postMessageEvent(e2);

		
		/* Marks the end of the transcript text; "replaceText" is set when all lines were requested or the total is known. */
		 e2 = new MessageEvent(MessageEventConstants.ImTextReceived);
             e2.setProperty("encryptedConversation", HTTPUtils.isUsingHTTPS());
             e2.setProperty("connectionUID", CommunityAdapter.getCommunity().getId());
             e2.setProperty("conversationID", chatId);
             e2.setProperty("partnerID", CommunityAdapter.getCommunity().getUserId());
             
             if(RtcRoomWindow.mLogger.isLoggable(Level.FINEST))
	 			RtcRoomWindow.mLogger.log(Level.FINEST,"lines is "+ lines +" totallines is "+totalLinesSet);
             // This uses the same condition as the alert update. Only then is the end marker
             // flagged "replaceText".
             if (lines <= 0 || totalLinesSet)
             {
            	 e2.setProperty("eventType", "replaceText");
             }
             byte[] transcriptOver = { -126 };
             e2.setProperty("bytes", transcriptOver);
             e2.setProperty("msgType", "data");
             e2.setProperty("msgSubtype", "command");
             e2.setProperty("useSequentialWorkItemThread", Boolean.TRUE);
             MessageProcessor.getInstance().postMessageEvent(e2);
             
                 boolean showJoinandLeave = ExtPersistentChatPlugin.getDefault().getPluginPreferences().getBoolean("showjoinevents");
                 if (RtcRoomWindow.mLogger.isLoggable(Level.FINEST)) {
                	 RtcRoomWindow.mLogger.log(Level.FINEST, "in RtcRoomWindow show user join/leave messages is "+showJoinandLeave);
                 }
                 StringBuffer js = new StringBuffer();
                 // The script removes any earlier 'joinstyle' element and adds a new one, then
                 // calls the page's resize(). With the preference off, the rule reads
                 // "display:none;" and hides the notices. With it on, it reads "display:;" and
                 // changes nothing.
                 js.append("var style = document.getElementById('joinstyle'); if (style) { document.getElementsByTagName('head')[0].removeChild(style); }");
                 js.append("style = document.createElement('style'); style.setAttribute('id', 'joinstyle'); style.setAttribute('type', 'text/css');");
                 js.append("style.innerHTML = '.messageBlock[username=\"system_msg_userjoin\"] { display:");
                 if (!showJoinandLeave) {
                    js.append("none");
                 }
                 js.append("; }'; document.getElementsByTagName('head')[0].appendChild(style); resize();");
                 final StringBuffer finalJs = js;
                 // The style script runs after a 1000 ms delay. The replay job below gets 400 ms.
                 // Both are system jobs, so they are hidden from the progress UI.
                 UIJob jobStyle = new JoinStyleJob(this, "joinstyle", myChatWindowHandler, finalJs); //$NON-NLS-1$
                    jobStyle.setSystem(true);
                    jobStyle.schedule(1000);	                     
                    
				
					// The replay job gets the room, and the first and last entry timestamps found
					// in the loop.
					Job actionsCheckCreateJob = new ReplayBufferedUpdatesJob(this, "procBuff", room, endValue, startValue); //$NON-NLS-1$
					actionsCheckCreateJob.setSystem(true);
					actionsCheckCreateJob.schedule(400);
				
				} catch (Throwable e) {
					RtcRoomWindow.mLogger.log(Level.SEVERE, "Failed to process transcript response", e); //$NON-NLS-1$
		   }

    }
}
