/*
 * Handles one awareness request by matching the start of its path info. It can report the local
 * person's status, return full or short JSON for one or more people, open a chat, add a person to
 * the contact list, start an instant meeting, or open a call. The forward method first reads the
 * user ID and phone number through getUsername and getNumber, then picks a branch by path prefix.
 * Several IDs can be sent at once, separated by a vertical bar. A branch answers through
 * ResponseWriter with either a CommandResponse carrying HTTP 200 or an ErrorResponse, and a
 * ServiceException from a lookup becomes an ErrorResponse.
 */
package com.ibm.collaboration.realtime.webapi.awareness.servlet;

import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.magiccarpet.MessageEvent;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventCode;
import com.ibm.collaboration.realtime.magiccarpet.MessageEventConstants;
import com.ibm.collaboration.realtime.magiccarpet.messageprocessor.MessageProcessor;
import com.ibm.collaboration.realtime.messages.StartInstantMeetingMessage;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.webapi.RequestForwarder;
import com.ibm.collaboration.realtime.webapi.json.people.PeopleUtil;
import com.ibm.collaboration.realtime.webapi.json.people.Person;
import com.ibm.collaboration.realtime.webapi.json.people.internal.PersonImpl;
import com.ibm.collaboration.realtime.webapi.servlet.CommandResponse;
import com.ibm.collaboration.realtime.webapi.servlet.ErrorResponse;
import com.ibm.collaboration.realtime.webapi.servlet.ResponseWriter;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.util.ArrayList;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

/**
 * This servlet is used to get user status information and initiate real-time communication (chats, meetings, voice calls)
 *
 * Paths:
 *
 * /myStatus, /mystatus - status of the local person
 * /getstatusshort - short status/presence information
 * /status, /getstatus - full status information
 * /startChat, /chat - open a chat
 * /addtolist - add a person to the contact list
 * /startmeeting - start an instant meeting
 * /voicecall, /call - start a call
 *
 * url parameters:
 * 
 * userId, wait, number
 *
 */
public class AwarenessServlet implements RequestForwarder {
	
	/**
	* Logger
	*/
   private final static Logger logger = Logger.getLogger(AwarenessServlet.class.getName());	
	
	@Override
	 public void forward(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
	     if (logger.isLoggable(Level.FINER)) {
	    	logger.entering(AwarenessServlet.class.getName(), "doGet(request, response)");
	    }
		
		// Assume POST request contains form parameters encoded in UTF-8
		request.setCharacterEncoding("UTF-8");
		
		// The user ID comes from the userId parameter or from the second path segment, so
		// /status/abc and /status?userId=abc give the same value; the number comes only from the
		// number parameter.
		String userid = getUsername(request);
		String num = getNumber(request);
		
		String pathInfo = request.getPathInfo();
		
		// return my status
		if (pathInfo.startsWith("/myStatus") || pathInfo.startsWith("/mystatus")) {
			// This branch is tested before the user ID check because it needs no ID; if the local
			// person cannot be found, the reply is an error.
			try {
				com.ibm.collaboration.realtime.webapi.json.people.Person localPerson = com.ibm.collaboration.realtime.webapi.json.people.PeopleUtil.getLocalPerson();
				if (localPerson==null) {
					ResponseWriter.write(request, response, new ErrorResponse("Unable to find local person"));
					return;	
				}
				
				ResponseWriter.write(request, response, new CommandResponse(HttpServletResponse.SC_OK, localPerson.getJSONObject()));
				return;
			} catch (com.ibm.collaboration.realtime.servicehub.ServiceException e1) {
				ResponseWriter.write(request, response, new ErrorResponse(e1.getMessage()));
				return;
			}
		}
		
		// An ID is required unless the path is a call or voice call that carries a number:
		// /call?number=123 passes with no userId, while /chat?number=123 is rejected here.
		if (userid == null && (num == null || !(pathInfo.startsWith("/voicecall") || pathInfo.startsWith("/call")))) {
			// error - userid was not found
			ResponseWriter.write(request, response, new ErrorResponse("No userId found as parameter or part of url path."));
		} else {
			// Prefixes are matched with startsWith and tested in this order. /getstatusshort must
			// come before /getstatus, because /getstatusshort also starts with /getstatus and
			// would otherwise get the full status.
			try {
				// get short (status/ presence only) information and characteristics 
				if (pathInfo.startsWith("/getstatusshort")) {
					// Only the exact lowercase value false turns waiting off; no parameter or any
					// other value keeps wait true, and the flag is passed on to findPerson.
					boolean wait = true;
					String v = request.getParameter("wait");
					if (v!=null && "false".equals(v)) {
						wait=false;
					}
					// get short (status/ presence only) information
					if (userid.indexOf("|")>-1) {
						// The bar is escaped because split takes a regular expression, so a|b
						// gives two IDs; each is trimmed before lookup, and the reply wraps the
						// results in a persons array.
						String[] split = userid.split("\\|");
						JSONObject obj = new JSONObject();
						JSONArray array = new JSONArray();
						for (int i=0; i<split.length; i++) {
							com.ibm.collaboration.realtime.webapi.json.people.Person p = com.ibm.collaboration.realtime.webapi.json.people.PeopleUtil.findPerson(split[i].trim(),wait);
							// getShortJSONObject exists only on PersonImpl, so people of any other
							// type, and unknown IDs, are left out of the array without failing the
							// request.
							if (p instanceof PersonImpl) {
								array.add(((PersonImpl)p).getShortJSONObject());
							}
						}
						obj.put("persons", array);
						ResponseWriter.write(request, response, new CommandResponse(HttpServletResponse.SC_OK, obj));						
					} else {
						com.ibm.collaboration.realtime.webapi.json.people.Person person = com.ibm.collaboration.realtime.webapi.json.people.PeopleUtil.findPerson(userid,wait);
						// For a single ID, a person that is not a PersonImpl is reported as not
						// found, the same as a missing one.
						if (person instanceof PersonImpl) {
							ResponseWriter.write(request, response, new CommandResponse(HttpServletResponse.SC_OK, ((PersonImpl)person).getShortJSONObject()));
						} else {
							// error - unable to find person!
							ResponseWriter.write(request, response, new ErrorResponse("Unable to find person " + userid));
							return;
						}
					}
				} else if (pathInfo.startsWith("/status") || pathInfo.startsWith("/getstatus")) {
					// get status information
					boolean wait = true;
					String v = request.getParameter("wait");
					if (v!=null && "false".equals(v)) {
						wait=false;
					}
					if (userid.indexOf("|")>-1) {
						String[] split = userid.split("\\|");
						JSONObject obj = new JSONObject();
						JSONArray array = new JSONArray();
						for (int i=0; i<split.length; i++) {
							com.ibm.collaboration.realtime.webapi.json.people.Person p = com.ibm.collaboration.realtime.webapi.json.people.PeopleUtil.findPerson(split[i].trim(),wait);
							// Unlike the short variant, full status accepts any non-null Person;
							// IDs with no match are skipped from the persons array.
							if (p!=null) {
								array.add(p.getJSONObject());
							}
						}
						obj.put("persons", array);
						ResponseWriter.write(request, response, new CommandResponse(HttpServletResponse.SC_OK, obj));						
					} else {
						com.ibm.collaboration.realtime.webapi.json.people.Person person = com.ibm.collaboration.realtime.webapi.json.people.PeopleUtil.findPerson(userid,wait);
						if (person == null) {
							// error - unable to find person!
							ResponseWriter.write(request, response, new ErrorResponse("Unable to find person " + userid));
							return;
						} else {								
							ResponseWriter.write(request, response, new CommandResponse(HttpServletResponse.SC_OK, person.getJSONObject()));
						}
					}
				} else if (pathInfo.startsWith("/startChat") || pathInfo.startsWith("/chat")) {
					
					// Both forms pass the raw IDs to startConversation without looking them up
					// here and reply 200 with no payload.
					if (userid.indexOf("|")>-1) {
						// open chat
						String[] split = userid.split("\\|");
						PeopleUtil.startConversation(split);
						ResponseWriter.write(request, response, new CommandResponse(HttpServletResponse.SC_OK, null));
					} else {
						// open chat
						PeopleUtil.startConversation(userid);
						ResponseWriter.write(request, response, new CommandResponse(HttpServletResponse.SC_OK, null));
					}
				} else if (pathInfo.startsWith("/addtolist")) {
					// The lookup always waits. The event carries the ID returned by the lookup
					// plus forceFocus true, and it is posted to the MessageProcessor singleton
					// instead of being handled in this servlet.
					Person person = com.ibm.collaboration.realtime.webapi.json.people.PeopleUtil.findPerson(userid,true);
					if (person == null) {
						// error - unable to find person!
						ResponseWriter.write(request, response, new ErrorResponse("Unable to find person " + userid));
						return;
					} else {
						MessageEvent me = new MessageEvent( new MessageEventCode("/app/imh/person/addtocontactlist") );
						me.setProperty("partnerUID", person.getId());
						me.setProperty("forceFocus", Boolean.TRUE);
						MessageProcessor.getInstance().postMessageEvent(me);
						ResponseWriter.write(request, response, new CommandResponse(HttpServletResponse.SC_OK, null));
					}
				} else if (pathInfo.startsWith("/startmeeting")) {
					// personUIDs stays null when no one is found or no one can accept a chat; the
					// meeting message is still posted with that value and the default community's
					// ID.
					String[] personUIDs = null;
					if (userid.indexOf("|")>-1) {
						String[] split = userid.split("\\|");
						// create a meeting
						com.ibm.collaboration.realtime.people.Person[] otherUsers = PeopleUtil.findSTPersons(split, true);

						if (otherUsers!= null) {
							ArrayList list = new ArrayList();
							for (int i = 0; i< otherUsers.length; i++) {
								// Only people for whom canAcceptChat is true are invited: of three
								// IDs where one cannot chat, two contact IDs go into the array.
								if (com.ibm.collaboration.realtime.people.PeopleUtil.canAcceptChat(otherUsers[i])) {
									list.add(otherUsers[i].getContactId());
								}
							}
							personUIDs = (String[]) list.toArray(new String[list.size()]);
							list.clear();
							list = null;
						}						
					} else {
						// create a meeting
						Person p = PeopleUtil.findPerson(userid, true);

						// A single person must be found and able to accept a chat to be invited;
						// otherwise personUIDs stays null.
						if (p!= null && com.ibm.collaboration.realtime.people.PeopleUtil.canAcceptChat(p.getSTPerson())) {
							personUIDs = new String[] { p.getContactId() };
						} 						
					}
					StartInstantMeetingMessage msg = new StartInstantMeetingMessage(personUIDs, CommunityUtil.getDefaultCommunity().getId());
					msg.post();
					
					ResponseWriter.write(request, response, new CommandResponse(HttpServletResponse.SC_OK, null));
				} else if ( (pathInfo.startsWith("/voicecall") || pathInfo.startsWith("/call")) ) {
				    // For /voicecall the single-ID lookup gets true as its second argument and the
				    // event gets callType voice; for /call it gets false and callType is left
				    // unset.
				    boolean voicecall = pathInfo.startsWith("/voicecall");
					com.ibm.collaboration.realtime.people.Person[] persons = null;
					if (userid != null) {
						if (userid.indexOf("|")>-1) {
							String[] split = userid.split("\\|");
							persons = PeopleUtil.findSTPersons(split, true);
						} else {
						    com.ibm.collaboration.realtime.people.Person person = com.ibm.collaboration.realtime.webapi.json.people.PeopleUtil.findSTPerson(userid,voicecall);
							if (person != null)
								persons = new com.ibm.collaboration.realtime.people.Person[] { person };
						}
					}
					
					// A non-empty number takes priority: a call event with callType ctc and the
					// number is posted, and any people found by ID are ignored.
					if (num != null && num.length()>0) {
						MessageEvent me = new MessageEvent( MessageEventConstants.ImVoiceConnectionOpen );
						me.setProperty("callType", "ctc");
						me.setProperty("number", num);
						MessageProcessor.getInstance().postMessageEvent(me);
					} else {
						
						// Without a number, a lookup result is required; for several IDs any
						// non-null array returned by findSTPersons passes this check.
						if (persons==null) {
							ResponseWriter.write(request, response, new ErrorResponse("Unable to find person = " + userid ));
							return;
						}
						MessageEvent me = new MessageEvent( MessageEventConstants.ImVoiceConnectionOpen );
						if (voicecall) {
						    me.setProperty("callType", "voice");
						}
						me.setProperty("persons", persons);
						MessageProcessor.getInstance().postMessageEvent(me);
					}
	
					// Both call forms reply 200 with no payload once the event is posted.
					ResponseWriter.write(request, response, new CommandResponse(HttpServletResponse.SC_OK,  null));
				}
			} catch (ServiceException e1) {
				ResponseWriter.write(request, response, new ErrorResponse(e1.getMessage()));			
			}
		}
		

	     if (logger.isLoggable(Level.FINER)) {
	    	logger.exiting(AwarenessServlet.class.getName(), "doGet(request, response)");
	    }
	    
	}
	
	/**
	 * Returns a non-empty userId parameter, else the second segment of the path info, else null;
	 * for example /status/abc/extra gives abc, and /status alone gives null.
	 */
	private String getUsername(HttpServletRequest request) {
		// check req param userId
		String userId = request.getParameter("userId");
		if (userId!=null && userId.length()>0) {
			return userId;
		}
		
		// check pathInfo
		String pathInfo = request.getPathInfo();
		if (pathInfo!=null && pathInfo.length()>0) {
			if (pathInfo.charAt(0)=='/') {		
				String[] pathTokens = pathInfo.substring(1).split("/");
				if (pathTokens!=null && pathTokens.length>1) {
					return pathTokens[1];
				}
			}
		}
		
		// else not found
		return null;
	}
	
	/**
	 * An empty number parameter is treated as absent, so callers only need to test for null.
	 */
	private String getNumber(HttpServletRequest request) {
		String num = request.getParameter("number");
		if (num!=null && num.length()>0) {
			return num;
		}
		// else not found
		return null;
	}
}
