/*
 * Adds or removes a partner whose status changes the session's poll will then report. Under the
 * session lock, each request gets or creates three session attributes: the queue of pending person
 * updates, the Updater listener with its mutex, and a synchronized map of watched partners keyed
 * by ID. The queue and Updater use the same attribute names as the poll servlet. The path must be
 * /command/partnerUID, and the partner is looked up before the command is checked. addPartner
 * records the partner, queues its current state and registers the Updater; removePartner drops it
 * and unregisters the Updater.
 */
package com.ibm.collaboration.realtime.webapi.awareness.servlet;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.webapi.json.people.PeopleUtil;
import com.ibm.collaboration.realtime.webapi.json.people.internal.PersonImpl;
import com.ibm.collaboration.realtime.webapi.servlet.ErrorResponse;
import com.ibm.collaboration.realtime.webapi.servlet.ResponseWriter;
import com.ibm.collaboration.realtime.webapi.util.Queue;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet provides the ability to add partners and receive updates
 * on their status.
 * 
 * GET addPartner/<partnerUID> -- Starts monitoring the partner
 * GET removePartner/<partnerUID> -- Stops monitoring the partner
 * 
 */
public class PartnerServlet extends HttpServlet {
	
	private final static Logger logger = Logger.getLogger(PartnerServlet.class.getName());
	
	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(PartnerServlet.class.getName(), "doGet(request, response)");
		}
		
		// Get reference to the session
		HttpSession session = request.getSession();
		
		Map partnerMap = null;
		Queue queue = null;
		Updater updater = null;
		// Locking the session stops two concurrent requests from each creating their own queue or
		// Updater, which would leave the poll waiting on a different mutex.
		synchronized (session) {
			// get/create the queue object
			queue = (Queue) session.getAttribute("queue");
			if (queue==null) {
				queue = new Queue();
				session.setAttribute("queue", queue);
			}
		
			// get/create updater
			updater = (Updater) session.getAttribute("updater");
			if (updater==null) {
				Object mutex = new Object();
				updater = new Updater(mutex, queue);
				session.setAttribute("updater", updater);
			}
			
			// Get/create the partnerMap object
			partnerMap = (Map) session.getAttribute("map");
			if (partnerMap==null) {
				partnerMap = Collections.synchronizedMap(new HashMap());
				session.setAttribute("map", partnerMap);
			}
		}
			
		// Parse request parameters
		String pathInfo = request.getPathInfo();
		if (pathInfo == null || pathInfo.equals("") || pathInfo.equals("/")) {
			// Nothing specified
			ResponseWriter.write(request, response, new ErrorResponse("Invalid parameters"));			
		} else {
			// /addPartner/abc splits into addPartner and abc; extra segments are ignored, and a
			// single segment is rejected.
			String[] pathTokens = pathInfo.substring(1).split("/");
			if (pathTokens.length < 2) {
				ResponseWriter.write(request, response, new ErrorResponse("Invalid command specified"));
			} else {
				String command = pathTokens[0];
				String userid = pathTokens[1]; // partnerUID
				
				Person person  = null;
				
				try {
					person = PeopleUtil.findSTPerson(userid);
				} catch (ServiceException e) {
					ResponseWriter.write(request, response, new ErrorResponse("Unable to find person with id = " + userid ) );
					return;
				}
				
				// An unknown partner is reported before the command is examined, so an invalid
				// command with an unknown ID gets the person error.
				if (person==null) {
					ResponseWriter.write(request, response, new ErrorResponse("Unable to find person with id = " + userid ) );
					return;
				}

				if (command.equals("addPartner")) {
					boolean added = false;
					
					// The test and the put happen under one map lock, so a repeated add of the
					// same ID queues and registers the listener only once.
					synchronized (partnerMap) {
						if (!partnerMap.containsKey(person.getId())) {
							added = true;
							partnerMap.put(person.getId(), person);
						}
					}
					
					if (added) {
						// Pushing the initial snapshot and notifying under the shared mutex wakes
						// a poll that is waiting, so the client gets the partner's current state
						// at once rather than only after a status change.
						Object mutex = updater.getMutex();
						synchronized( mutex ) {
							queue.push( new PersonImpl(person) );
							person.addPropertyChangeListener(updater);
							if (logger.isLoggable(Level.FINEST)) {
								logger.finest("Person =  " + person.getId() + " added to queue. Notifying mutex." );
							}							
							
							mutex.notify(); // Notify thread waiting on mutex
						}
					}
				} else if (command.equals("removePartner")) {
					boolean removed = false;
					
					synchronized (partnerMap) {
						if (partnerMap.containsKey(person.getId())) {
							removed = true;
							partnerMap.remove(person.getId());
						}
					}
					
					// Only a partner that was in the map is unregistered; updates already queued
					// for it are still delivered by the next poll.
					if (removed) {
						Object mutex = updater.getMutex();
						synchronized( mutex ) {
							person.removePropertyChangeListener(updater);
						}						
					}
				} 
				else {
					ResponseWriter.write(request, response, new ErrorResponse("Invalid command specified"));
				}
			} // if (pathTokens.length < 2)
		} // if (pathInfo == null ...)
				
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(PartnerServlet.class.getName(), "doGet(request, response)");
		}
	}

}
