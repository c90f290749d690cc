/*
 * Holds the state of one poll or multi-question quiz session and converts it to and from the XML
 * messages passed between pollster and responders. The pollster fills options with addEntry, using
 * addEntriesToList once per quiz question, and sends getPayloadXML. A responder parses that
 * through the payload constructor and answers with getResponseXML. The pollster tallies each
 * answer with handleResponse and sends getResultsXML, which responders apply with handleResults.
 * All parsing goes through parseXML and the inner SAX handler, which writes straight into this
 * object's fields, so the same counters and lists serve both sides.
 */
package com.ibm.collaboration.realtime.bcs.application.instantpoll;

import com.ibm.collaboration.realtime.bcs.SessionData;
import com.ibm.collaboration.realtime.bcs.util.BCSConstants;
import com.ibm.jse.util.xml.XMLUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashSet;

import javax.xml.parsers.SAXParser;
import javax.xml.parsers.SAXParserFactory;

import org.xml.sax.Attributes;
import org.xml.sax.InputSource;
import org.xml.sax.Locator;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class InstantPollSessionData extends SessionData{
	
	/**
	 * Element names are matched by exact string in the handler, and the TYPE_ values are compared
	 * with equals, so both sides must use these spellings and case.
	 */
	public static final String POLLCAST_ROOT = "PollCast";
	public static final String RESPONSE_DATA_TAG = "responsedata";
	public static final String RESULT_DATA_TAG = "resultdata";
	public static final String RESPONSE_TAG = "response";
	public static final String RESULT_TAG = "result";
	public static final String OPTION_TAG = "option";
	public static final String QUESTION_DATA_TAG = "questiondata";
	public static final String QUESTION_TAG = "question";
	public static final String RESPONDERS_TAG = "responders";
	public static final String RESPONSES_TAG = "responses";
	public static final String TYPE_MULTI_MULTI = "multi-multi";
	public static final String TYPE_MULTI_SINGLE = "multi-single";
	public static final String TYPE_MULTI_QUESTION = "multi-question";
	public static final String TYPE_FREEFORM = "freeform";
	
	String question;
	/**
	 * The pollster bumps these while parsing responses: responders once per response message, and
	 * responses or inappropriate by each matched value, depending on the entry's inappropriate
	 * flag.
	 */
	int responders = 0;
	int responses = 0;
	int inappropriate = 0;
	boolean pollster;
	boolean alreadyAnswered;
	boolean sorted = false;
	String questionType;
	String pollsterName;
	String communityName;
	int timeLimit;
	/**
	 * Options of the current question in insertion order; each InstantPollDataEntry carries the
	 * option text and its count or selection value.
	 */
	LinkedHashSet entries;
	

	//Multi-question
	ArrayList questionList = null;
	/**
	 * Index-aligned with questionList: element i is a snapshot of entries taken when question i
	 * was finished by addEntriesToList, replaceEntry or the handler's end of a multi-question
	 * questiondata.
	 */
	ArrayList entriesList = null;
	boolean isMultiQuestion = false;
	/**
	 * On a quiz pollster, holds "responderId:seconds" for each response without a wrong answer; on
	 * a respondent, holds the strings read from result elements.
	 */
	ArrayList respondersList = null;
	/**
	 * Wall-clock millis when the quiz payload was last built; endDocument subtracts it from each
	 * response's parse time.
	 */
	long polltime = 0;
	
	//Broadcast support
	long initiatedTime = 0;
	String quizName = null;
	/**
	 * Raised by getResponseXML for each selected correct option, and raised again on every further
	 * call.
	 */
	int answeredCorrectly = 0;
	boolean isBroadcastChatAvailable = false;
	
	/**
	 * Entries start empty and the quiz lists stay null until the first addEntriesToList.
	 */
	public InstantPollSessionData(String sessionID, String question, String questionType, int timeLimit,
			boolean pollster) {
		super(sessionID);
		this.entries = new LinkedHashSet();
		this.pollster = pollster;
		this.question = question;
		this.questionType = questionType;
		this.timeLimit = timeLimit;
	}
	
	//Create from payload XML
	public InstantPollSessionData(String payload, boolean pollster) {
		// The session id starts null; the root element's session attribute sets it during parsing.
		// If parsing fails, the object keeps whatever fields were set before the failure.
		super(null);
		this.entries = new LinkedHashSet();
		this.pollster = pollster;
		handlePayload(payload);
	}
	
	public long getInitiatedTime(){
		return this.initiatedTime;
	}
	
	/**
	 * getPayloadXML sends this value as the initiated attribute, so it must be called before
	 * building the payload or 0 goes out.
	 */
	public void setInitiatedTime(){
		Date now = new Date();
		this.initiatedTime = now.getTime();
	}
	
	public boolean getIsBroadcastChatAvailable(){
		return isBroadcastChatAvailable;
	}
	
	public void setIsBroadcastChatAvailable(boolean isBroadcastChatAvailable){
		this.isBroadcastChatAvailable = isBroadcastChatAvailable;
	}
	
	/**
	 * Every entry whose text equals response ignoring case is updated through addValue, not just
	 * the first one. With no match, only a freeform question gets a new entry. Example: freeform,
	 * "Blue" with 1 and then "blue" with 1 creates one entry and leaves responses at 2.
	 */
	public synchronized void addResponse(String response, int value) {
		boolean found = false;
		for (Iterator iter = this.entries.iterator(); iter.hasNext();) {
			InstantPollDataEntry entry = (InstantPollDataEntry) iter.next();
			if (entry.getReponse().equalsIgnoreCase(response)) {
				entry.addValue(value);
				if (entry.isInappropriateEntry) {
					this.inappropriate = this.inappropriate + value;
				} else {
					this.responses = this.responses + value;
				}
				found = true;
			}
		}
		// The null check comes first because a message without a type leaves questionType unset.
		if (!found && this.getQuestionType() != null && this.getQuestionType().equals(TYPE_FREEFORM) ) {
			addEntry(response, value);
			if (checkIfInappropriate(response)) {
				this.inappropriate = this.inappropriate + value;
			} else {
				this.responses = this.responses + value;
			}
		}
	}

	/**
	 * Respondent side: overwrites the value of matching options instead of adding to it, and never
	 * creates entries, so results for unknown texts are dropped. For a listed inappropriate word
	 * it also flags the entry and sets, not adds, the inappropriate total.
	 */
	public synchronized void setResponse(String response, int value) {
		for (Iterator iter = this.entries.iterator(); iter.hasNext();) {
			InstantPollDataEntry entry = (InstantPollDataEntry) iter.next();
			if (entry.getReponse().equalsIgnoreCase(response)) {
				entry.setValue(value);
				if (checkIfInappropriate(response)) {
					entry.isInappropriateEntry = true;
					this.inappropriate = value;
				}
			}
		}
		
	}
	
	/**
	 * Whole-string, case-insensitive match against the shared word list; a null response gives
	 * false, and a listed word inside a longer answer does not match.
	 */
	private boolean checkIfInappropriate(String response) {
		for (int i=0; i < InstantPollBroadcastWizardPage.INAPPROPRIATE_RESPONSE_ARRAY.length; i++) {
			String word = InstantPollBroadcastWizardPage.INAPPROPRIATE_RESPONSE_ARRAY[i]; 
			if(response != null && response.equalsIgnoreCase(word)) {
				return true;
			}
		}
		
		return false;
	}

	/**
	 * A listed word is stored flagged, so later counts for it go to inappropriate instead of
	 * responses.
	 */
	public synchronized void addEntry(String response, int value) {
		if (checkIfInappropriate(response)) {
			InstantPollDataEntry ipde = new InstantPollDataEntry(response, value);
			ipde.isInappropriateEntry = true;
			this.entries.add(ipde);
		} else {
			this.entries.add(new InstantPollDataEntry(response, value));
		}
	}
	
	/**
	 * A correct answer is stored flagged as correct and skips the inappropriate check; other
	 * options go through the two-argument addEntry.
	 */
	public synchronized void addEntry(String response, int value, boolean isCorrectAnswer) {
		if (isCorrectAnswer) {
			InstantPollDataEntry ipde = new InstantPollDataEntry(response, value);
			ipde.isCorrectAnswer = isCorrectAnswer;
			this.entries.add(ipde);
		} else {
			this.addEntry(response, value);
		}
	}
	
	/**
	 * HashSet.clone is shallow, so the stored snapshot shares the entry objects, but clearing the
	 * live set afterwards leaves the snapshot's contents in place for the next question.
	 */
	public synchronized void addEntriesToList() {
		if (this.questionList == null) {
			this.questionList = new ArrayList();
		}
		this.questionList.add(this.question);
		
		if (this.entriesList == null) {
			this.entriesList = new ArrayList();
		}
		this.entriesList.add(this.entries.clone());
		this.entries.clear();
	}

	/**
	 * Overwrites quiz question index with the current question and options, then clears entries;
	 * an index outside the lists makes ArrayList throw IndexOutOfBoundsException.
	 */
	public synchronized void replaceEntry(int index) {
		if (this.questionList == null && this.entriesList == null) {
			return;
		}
		this.questionList.remove(index);
		this.entriesList.remove(index);
		this.questionList.add(index, this.question);
		this.entriesList.add(index, this.entries.clone());
		this.entries.clear();
	}

	//Sent from pollster to responders
	public String getPayloadXML() {
		// The quiz branch writes the quiz name (default "Quiz") and one questiondata per snapshot,
		// all with the same type and time limit; the other branch writes only the current
		// question. Question and option text go through XMLUtil.escapeXML.
		StringBuffer sb = new StringBuffer();
		if (this.isMultiQuestion) {
			sb.append("<"+POLLCAST_ROOT +" session=\"" + this.getSessionID()+"\" initiated=\"" + Long.toString(this.getInitiatedTime()) + "\" bcavail=\"" + Boolean.toString(this.getIsBroadcastChatAvailable()) + "\">\n");
			
			//Quiz name
			sb.append("\t<quiz>" + ((this.quizName==null)?"Quiz" :XMLUtil.escapeXML(
			this.quizName)) + "</quiz>\n");
			// questionList and entriesList must both be non-null and of equal length here, since
			// one index walks both.
			for (int i = 0; i < this.entriesList.size(); i++) {
				sb.append("\t<"+QUESTION_DATA_TAG+" type=\""+this.getQuestionType()+"\" timelimit=\"" + this.getTimeLimit() + "\">\n");
				sb.append("\t\t<"+QUESTION_TAG+">");
				sb.append(XMLUtil.escapeXML((String) this.questionList.get(i)));
				sb.append("</"+QUESTION_TAG+">\n");
				for (Iterator iter = ((LinkedHashSet) this.entriesList.get(i)).iterator() ; iter.hasNext(); ) {
					InstantPollDataEntry entry = (InstantPollDataEntry) iter.next();
					// The isAnswer attribute lets the respondent's handler rebuild the
					// correct-answer flag through addEntry with true.
					sb.append("\t\t<"+OPTION_TAG+(entry.isCorrectAnswer? " isAnswer=\"true\"" :"")+">");
					sb.append(XMLUtil.escapeXML(entry.getReponse()));
					sb.append("</"+OPTION_TAG+">\n");
				}
				sb.append("\t</"+QUESTION_DATA_TAG+">\n");
			}
			sb.append("</"+POLLCAST_ROOT +">\n");
			
			//Keeping the time here
			Date now = new Date();
			// Taken after building, so answer times count from the latest send of the quiz.
			this.polltime = now.getTime();
		} else {
			sb.append("<"+POLLCAST_ROOT +" session=\"" + this.getSessionID()+"\" initiated=\"" + Long.toString(this.getInitiatedTime()) + "\" bcavail=\"" + Boolean.toString(this.getIsBroadcastChatAvailable()) + "\">\n");
			sb.append("\t<"+QUESTION_DATA_TAG+" type=\""+this.getQuestionType()+"\" timelimit=\"" + this.getTimeLimit() + "\">\n");
			sb.append("\t\t<"+QUESTION_TAG+">");
			sb.append(XMLUtil.escapeXML(this.question));
			sb.append("</"+QUESTION_TAG+">\n");
			for (Iterator iter = this.entries.iterator() ; iter.hasNext(); ) {
				InstantPollDataEntry entry = (InstantPollDataEntry) iter.next();
				sb.append("\t\t<"+OPTION_TAG+">");
				sb.append(XMLUtil.escapeXML(entry.getReponse()));
				sb.append("</"+OPTION_TAG+">\n");
			}
			sb.append("\t</"+QUESTION_DATA_TAG+">\n");
			sb.append("</"+POLLCAST_ROOT +">\n");
		}
		return sb.toString();
	}

	/**
	 * Plain-text listing per quiz question with options numbered from 1; if several options are
	 * flagged correct the last one shown wins, and with none the correct line is empty.
	 */
	public String getQuizResults() {
		String result = "";
		for (int i = 0; i < this.entriesList.size(); i++) {
			result = result + "Question: " + this.questionList.get(i)+"\n";
			String correct= "";
			Iterator iter = ((LinkedHashSet) this.entriesList.get(i)).iterator();
			result = result + "Answers: \n";
			int count = 1;
			while(iter.hasNext()) {
				InstantPollDataEntry entry = (InstantPollDataEntry) iter.next();
				if (entry.isCorrectAnswer) {
					correct = entry.getReponse();
				}
				result = result + "\t" + count + ") "+entry.getReponse() + "\n";
				count++;
			}
			result = result + "Correct Answer: "+correct+"\n\n";
		}
		return result;
	}
	
	//Sent from responders to pollster
	public String getResponseXML() {
		// In quiz mode the from attribute carries BCSConstants.PUBSUB_USERID and only the first
		// responsedata carries the type, so the pollster counts this responder once per message.
		// Each option's value and isAnswer flag are sent so the pollster can tell a wrong answer.
		StringBuffer sb = new StringBuffer();
		if (this.isMultiQuestion) {
			sb.append("<"+POLLCAST_ROOT +" session=\"" + this.getSessionID()+"\" from=\"" + BCSConstants.PUBSUB_USERID + "\">\n");
			for (int i = 0; i < this.entriesList.size(); i++) {
				sb.append("\t<"+RESPONSE_DATA_TAG + (i==0? " type=\""+this.getQuestionType()+"\"" : "") + ">\n");
				for (Iterator iter = ((LinkedHashSet) this.entriesList.get(i)).iterator() ; iter.hasNext(); ) {
					InstantPollDataEntry entry = (InstantPollDataEntry) iter.next();
					sb.append("\t\t<"+RESPONSE_TAG+" value=\"" + entry.getValue() + "\"" + (entry.isCorrectAnswer? " isAnswer=\"true\"" : "") + "><![CDATA[");
					// Text inside CDATA goes through toCDATAContent so a "]]>" in an answer cannot
					// end the section early.
					sb.append(toCDATAContent(entry.getReponse()));
					sb.append("]]></"+RESPONSE_TAG+">\n");
					if (entry.getValue() == 1 && entry.isCorrectAnswer) {
						this.answeredCorrectly++;
					}
				}
				sb.append("\t</"+RESPONSE_DATA_TAG+">\n");
			}
			sb.append("</"+POLLCAST_ROOT +">\n");
		} else {
			sb.append("<"+POLLCAST_ROOT +" session=\"" + this.getSessionID()+"\">\n");
			sb.append("\t<"+RESPONSE_DATA_TAG+">\n");
			for (Iterator iter = this.entries.iterator() ; iter.hasNext(); ) {
				InstantPollDataEntry entry = (InstantPollDataEntry) iter.next();
				sb.append("\t\t<"+RESPONSE_TAG+" value=\"" + entry.getValue() + "\"><![CDATA[");
				sb.append(toCDATAContent(entry.getReponse()));
				sb.append("]]></"+RESPONSE_TAG+">\n");
			}
			sb.append("\t</"+RESPONSE_DATA_TAG+">\n");
			sb.append("</"+POLLCAST_ROOT +">\n");
		}
		return sb.toString();
	}
	
	//Sent from responders to pollster
	public String getBlankResponseXML() {
		// With no responsedata, the pollster's handler adds neither a responder count nor any
		// values, and logs no quiz time because no from attribute is present.
		StringBuffer sb = new StringBuffer();
		sb.append("<"+POLLCAST_ROOT +" session=\"" + this.getSessionID()+"\">\n");
		sb.append("</"+POLLCAST_ROOT +">\n");
		return sb.toString();
	}

	//Sent from pollster to responders
	public String getResultsXML() {
		// Totals are written first; then either one result per option with its value, or in quiz
		// mode each respondersList string. The respondent applies these through setResponders,
		// setResponses and setResponse.
		StringBuffer sb = new StringBuffer();
		sb.append("<"+POLLCAST_ROOT +" session=\"" + this.getSessionID()+"\">\n");
		sb.append("\t<"+RESULT_DATA_TAG + " type=\""+this.getQuestionType()+"\">\n");
		
		sb.append("\t\t<"+RESPONDERS_TAG+">");
		sb.append(this.getResponders());
		sb.append("</"+RESPONDERS_TAG+">\n");
		sb.append("\t\t<"+RESPONSES_TAG+">");
		sb.append(this.getResponses());
		sb.append("</"+RESPONSES_TAG+">\n");
		
		
		if (this.isMultiQuestion) {
			if (respondersList != null) {
				for (Iterator iter = this.respondersList.iterator(); iter.hasNext();) {
					// In quiz mode the value is fixed at 1 and the text is the
					// "responderId:seconds" string.
					sb.append("\t\t<"+RESULT_TAG+" value=\"" + 1 + "\"><![CDATA[");
					sb.append(toCDATAContent(iter.next()));
					sb.append("]]></"+RESULT_TAG+">\n");
				}
			}
		} else {
			if (this.entries != null) {
				for (Iterator iter = this.entries.iterator() ; iter.hasNext(); ) {
					InstantPollDataEntry entry = (InstantPollDataEntry) iter.next();
					sb.append("\t\t<"+RESULT_TAG+" value=\"" + entry.getValue() + "\"><![CDATA[");
					sb.append(toCDATAContent(entry.getReponse()));
					sb.append("]]></"+RESULT_TAG+">\n");
				}
			}
		}
		
		sb.append("\t</"+RESULT_DATA_TAG+">\n");
		sb.append("</"+POLLCAST_ROOT +">\n");
		return sb.toString();
	}
	
	private static String toCDATAContent(Object text) {
		// Splits "]]>" across two CDATA sections: "a]]>b" becomes "a]]]]><![CDATA[>b", which the
		// parser reads back as "a]]>b". String.valueOf turns null into "null".
		return String.valueOf(text).replace("]]>", "]]]]><![CDATA[>");
	}
	
	public String getResultsCSV() {
		// Three header rows, then one row per option with the quoted text and its value. Example:
		// option say "hi" with 4 gives "say ""hi""",4.
		StringBuffer sb = new StringBuffer();
		sb.append("question,\""+toCSVContent(this.getQuestion())+"\"\n");
		sb.append("pollster,\""+toCSVContent(this.getPollsterName())+"\"\n");
		sb.append("session,\""+toCSVContent(this.getSessionID())+"\"\n");
		if (this.entries != null) {
			for (Iterator iter = this.entries.iterator() ; iter.hasNext(); ) {
				InstantPollDataEntry entry = (InstantPollDataEntry) iter.next();
				
				sb.append("\"");
				sb.append(toCSVContent(entry.getReponse()));
				sb.append("\"");
				sb.append(","+entry.getValue() + "\n");
			}
		}
		return sb.toString();
	}
	
	private static String toCSVContent(Object text) {
		// Doubles each quote as CSV quoting requires; null becomes "null".
		return String.valueOf(text).replace("\"", "\"\"");
	}
	
	private void handlePayload(String payload) {
		// The parse result is dropped, so a bad payload leaves a partly filled object and fires no
		// change event.
		parseXML(payload);
		
	}
	
	public boolean handleResponse(String responseXML) {
		// Listeners hear of a change only when the whole message parsed; the return value tells
		// the caller the same.
		boolean successful = parseXML(responseXML);
		if(successful) {
			fireSessionDataChanged();
		}
		return successful;
	}

	public void handleResults(String resultsXML) {
		boolean successful = parseXML(resultsXML);
		if(successful) {
			fireSessionDataChanged();
		}
	}

	private boolean parseXML(String string) {
		try {
			// Every exception maps to false, including NumberFormatException from a bad numeric
			// attribute and NullPointerException from a null string; changes made before the
			// failure stay.
			ByteArrayInputStream xmlPayloadInputStream = new ByteArrayInputStream(string.getBytes("UTF-8"));
			SAXParserFactory spfactory = SAXParserFactory.newInstance();
			// Namespace awareness makes SAX fill localName, which most of the handler's tag checks
			// compare against.
			spfactory.setNamespaceAware(true);
			//Resolve no external entities or DTDs
			spfactory.setFeature("http://xml.org/sax/features/external-general-entities", false);
			spfactory.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			spfactory.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			SAXParser parser = spfactory.newSAXParser();
			parser.parse(new InputSource(xmlPayloadInputStream),
					new SessionContentHandler());
			return true;
		} catch (IOException ioe) {
			return false;
		} catch (SAXException se) {
			return false;
		} catch (Exception e) { //for npe errors
			return false;
		}
	}
	
	/**
	 * Thrown from startElement when a message reaches the wrong side; as a SAXException it stops
	 * the parse, so parseXML returns false.
	 */
	private class PayloadException extends SAXException {
		private static final long serialVersionUID = 3325368073786498756L;
		public PayloadException(String string) {
			super(string);
		}
	}
	
	/**
	 * One handler per parseXML call, so gotWrong, responder and the flags start fresh for each
	 * message while the outer fields carry over.
	 */
	private class SessionContentHandler extends DefaultHandler {
		
		/**
		 * Each flag marks whose text charBuffer is gathering; endElement reads them before
		 * clearing.
		 */
		boolean inOption = false;
		boolean inQuestion = false;
		boolean inResponse = false;
		boolean inResponses = false;
		boolean inResponders = false;
		boolean inResult = false;
		int currentValue = 0;
		/**
		 * SAX may deliver one text node in several characters calls, so text is gathered here. It
		 * is reset at the start of question, option, response and quiz, and after result,
		 * responses, responders and questiondata.
		 */
		StringBuffer charBuffer = new StringBuffer();
		String responder = null;
		boolean loggedResponse = false;
		boolean isCorrectAnswer = false;
		String responseTime = null;
		/**
		 * Set when an option marked isAnswer comes back with value 0, meaning the correct option
		 * was not chosen; it keeps the responder out of respondersList.
		 */
		boolean gotWrong = false;

		public void startElement(String uri, String localName, String qName,
				Attributes attributes) throws SAXException {
			// Only root and questiondata are also matched by qName; the other tags match by
			// localName alone.
			if (localName.equals(POLLCAST_ROOT) || qName.equals(POLLCAST_ROOT)) {
				setSessionID(attributes.getValue("session"));
				if (attributes.getValue("initiated") != null) {
					initiatedTime = Long.valueOf(attributes.getValue("initiated"));
				}
				if (attributes.getValue("bcavail") != null) {
					isBroadcastChatAvailable = Boolean.valueOf(attributes.getValue("bcavail"));
				}
				this.responder = attributes.getValue("from");
				// Parse time of this message in millis, kept as text for endDocument.
				this.responseTime = new Long(new Date().getTime())+"";
			} else if (localName.equals(QUESTION_DATA_TAG) || qName.equals(QUESTION_DATA_TAG)) {
				if (attributes.getValue("type") != null) {
					setQuestionType(attributes.getValue("type"));
				}
				// A missing timelimit makes Integer.parseInt throw NumberFormatException, which
				// fails the whole parse.
				setTimeLimit(Integer.parseInt(attributes.getValue("timelimit")));
			} else if (localName.equals(RESPONSE_DATA_TAG)) {
				if (!isPollster()) {
					throw new PayloadException("Respondents don't need response data");
				}
				// Example: a quiz response with three responsedata elements, only the first typed,
				// raises responders by 1. A plain poll's single untyped responsedata also adds 1,
				// since its type is not multi-question.
				if (attributes.getValue("type") != null) {
					setQuestionType(attributes.getValue("type"));
					responders++;
				} else {
					if (getQuestionType() == null || !getQuestionType().equals(TYPE_MULTI_QUESTION)) {
						responders++; //normal operation
					}
				}
			} else if (localName.equals(RESULT_DATA_TAG)) {
				if (isPollster()) {
					throw new PayloadException("Pollster doesn't need results data");
				}
				
				// A new list for each results message, so later results replace the earlier
				// responder strings instead of adding to them.
				respondersList = new ArrayList();
				
				if (attributes.getValue("type") != null) {
					setQuestionType(attributes.getValue("type"));
				}
			} else if (localName.equals(QUESTION_TAG)) {
				inQuestion = true;
				charBuffer = new StringBuffer();
			} else if (localName.equals(OPTION_TAG)) {
				inOption = true;
				charBuffer = new StringBuffer();
				if (attributes.getValue("isAnswer") != null) {
					isCorrectAnswer = true;
				} else {
					isCorrectAnswer = false;
				}
			} else if (localName.equals(RESULT_TAG)) {
				inResult = true;
				// The start of result does not clear charBuffer; the clears after result,
				// responses and responders keep earlier text out of it.
				currentValue = Integer.parseInt(attributes.getValue("value"));
			} else if (localName.equals(RESPONSE_TAG)) {
				inResponse = true;
				charBuffer = new StringBuffer();
				currentValue = Integer.parseInt(attributes.getValue("value"));
				if (attributes.getValue("isAnswer") != null) {
					// A value of 0 on the correct option means it was not selected.
					if (currentValue == 0) {
						this.gotWrong = true;
					}
				}
			} else if (localName.equals(RESPONSES_TAG)) {
				inResponses = true;
			} else if (localName.equals(RESPONDERS_TAG)) {
				inResponders = true;
			} else if (localName.equals("quiz")) {
				charBuffer = new StringBuffer();
			}
		}

		public void characters(char[] ch, int start, int length)
				throws SAXException {
			String elementText = new String(ch, start, length);
			charBuffer.append(elementText);
		}

		public void endElement(String namespaceURI, String localName,
				String qName) throws SAXException {
			// The text is handed out by the flag checks below before the flags are cleared further
			// down, so that order is needed for the closing element's text to reach its setter.
			String string = charBuffer.toString().trim();
			if (inOption) {
				// On the respondent, options start at value 0, with the correct flag taken from
				// isAnswer.
				addEntry(string, 0, isCorrectAnswer);
			}
			if (inQuestion) {
				setQuestion(string);
			}
			if (inResponse) { //when on pollster end
				addResponse(string, currentValue);
			}
			if (inResult) { //when on respondent end
				setResponse(string, currentValue);
			}
			if (inResponses) {
				// Non-numeric text throws NumberFormatException and fails the parse.
				setResponses(Integer.parseInt(string));
			}
			if (inResponders) {
				setResponders(Integer.parseInt(string));
			}
			if (localName.equals(OPTION_TAG)) {
				inOption = false;
			} else if (localName.equals(QUESTION_TAG)) {
				inQuestion = false;
			} else if (localName.equals(RESULT_TAG)) {
				if (respondersList == null) {
					respondersList = new ArrayList();
				}
				respondersList.add(string);
				charBuffer = new StringBuffer();
				inResult = false;
				currentValue = 0;
			} else if (localName.equals(RESPONSE_TAG)) {
				inResponse = false;
				currentValue = 0;
			} else if (localName.equals(RESPONSES_TAG)) {
				charBuffer = new StringBuffer();
				inResponses = false;
			} else if (localName.equals(RESPONDERS_TAG)) {
				charBuffer = new StringBuffer();
				inResponders = false;
			} else if (localName.equals(QUESTION_DATA_TAG)) {
				// A questiondata with no type, and none set earlier, makes this throw
				// NullPointerException, which parseXML turns into false.
				if (getQuestionType().equals(TYPE_MULTI_QUESTION)) {
					//Multi-Question question
					if (questionList == null) {
						questionList = new ArrayList();
					}
					questionList.add(getQuestion());
					
					if (entriesList == null) {
						entriesList = new ArrayList();
					}
					// Same snapshot step as addEntriesToList, rebuilding the pollster's quiz lists
					// on the respondent.
					entriesList.add(entries.clone());
					entries.clear();
				}
				charBuffer = new StringBuffer();
			} else if (localName.equals("quiz")) {
				// Unlike the other element text, the quiz name is not trimmed.
				quizName = charBuffer.toString();
			}
		}

		public void endDocument() throws SAXException {
			
		    //Log response for pollster
			if (isPollster() && getQuestionType() != null && getQuestionType().equals(TYPE_MULTI_QUESTION)) {
					// Example: polltime 1000000 and a parse at 1012500 log "id:12.5". Nothing is
					// logged without a from attribute or when gotWrong is set.
					if (!this.gotWrong && this.responder != null && this.responseTime != null) {
						if (respondersList == null) {
							respondersList = new ArrayList();
						}
						respondersList.add(this.responder + ":" + ((Long.parseLong(this.responseTime) - polltime) / 1000F));
					}
			}
		}
		/**
		 * These SAX callbacks change no state.
		 */
		public void endPrefixMapping(String prefix) throws SAXException {
		}
		public void ignorableWhitespace(char[] ch, int start, int length)
				throws SAXException {
		}
		public void processingInstruction(String target, String data)
				throws SAXException {
		}
		public void setDocumentLocator(Locator locator) {
		}
		public void skippedEntity(String name) throws SAXException {
		}
		public void startDocument() throws SAXException {
		}
		public void startPrefixMapping(String prefix, String uri) throws SAXException {
		}
		
	}

	public String getQuestionType() {
		return questionType;
	}
	
	public void setQuestionType(String questionType) {
		// Once multi-question is seen, isMultiQuestion stays true even if another type is set
		// later; a null type throws NullPointerException here.
		this.questionType = questionType;
		if (questionType.equals(TYPE_MULTI_QUESTION)) {
			this.isMultiQuestion = true;
		}
	}

	public String getQuestion() {
		return question;
	}
	
	public void setQuestion(String question) {
		this.question = question;
	}

	public boolean isPollster() {
		return pollster;
	}
	
	public void setPollster(boolean pollster) {
		this.pollster = pollster;
	}

	public int getTimeLimit() {
		return timeLimit;
	}
	
	public void setTimeLimit(int timeLimit) {
		this.timeLimit = timeLimit;
	}

	/**
	 * Returns the live set, so a caller's changes show up in later messages.
	 */
	public LinkedHashSet getEntries() {
		return entries;
	}
	
	public boolean isAlreadyAnswered() {
		return alreadyAnswered;
	}

	public void setAlreadyAnswered(boolean alreadyAnswered) {
		this.alreadyAnswered = alreadyAnswered;
	}
	
	public int getResponders() {
		return responders;
	}
	
	public int getResponses() {
		return responses;
	}
	
	public void setResponders(int responders) {
		this.responders = responders;
	}
	
	public void setResponses(int responses) {
		this.responses = responses;
	}
	
	public static final void main(String[] args) {
		// Builds a two-question pollster session, parses its payload into a respondent copy, feeds
		// two responses and sends the results. isMultiQuestion is set directly while the type
		// stays multi-single, so the parsed copy keeps every option in one set.
		InstantPollSessionData source = new InstantPollSessionData("qSESSIONIDq","what i&s 'your' name", TYPE_MULTI_SINGLE, 2000, true);
		source.isMultiQuestion = true;
		source.addEntry("frank", 0);
		source.addEntry("jessica", 0);
		source.addEntry("kelly", 0);
		source.addEntriesToList();
		source.question = "what is your stupid name?";
		source.addEntry("frank", 0);
		source.addEntry("jessica", 0);
		source.addEntry("kelly", 0);
		source.addEntriesToList();
		String payloadXML = source.getPayloadXML();
		System.out.println(payloadXML);
		InstantPollSessionData dest = new InstantPollSessionData(payloadXML, false);
		System.out.println(dest.getQuestion());
		
		source.handleResponse("<PollCast session=\"qSESSIONIDq\"><responsedata><response value=\"33\">jessica</response><response value=\"33\">frank</response><response value=\"0\">kelly</response></responsedata></PollCast>");
		source.handleResponse("<PollCast session=\"qSESSIONIDq\"><responsedata><response value=\"33\">jessica</response><response value=\"11\">heywood</response><response value=\"0\">kelly</response></responsedata></PollCast>");
		
		dest.handleResults(source.getResultsXML());
		System.out.println(source.getPayloadXML());
	}

	public boolean isSorted() {
		return sorted;
	}

	public void setSorted(boolean sorted) {
		// Unlike the other setters, this one fires a change event.
		this.sorted = sorted;
		fireSessionDataChanged();
	}

	public String getCommunityName() {
		return communityName;
	}

	public String getPollsterName() {
		return pollsterName;
	}

	public void setCommunityName(String communityName) {
		this.communityName = communityName;
	}

	public void setPollsterName(String pollsterName) {
		this.pollsterName = pollsterName;
	}
	
	public ArrayList getRespondersList(){
		return this.respondersList;
	}
	
	public int getCorrectResponders() {
		// On a quiz pollster this is the number of respondents logged without a wrong answer; 0
		// before the first is logged.
		return this.respondersList == null ? 0 : this.respondersList.size();
	}


	
}
