/*
 * Serves one long poll, returning the status updates queued for this session and waiting up to a
 * minute when there are none. Under the session lock it gets or creates the same queue and Updater
 * attributes the partner servlet uses. On the first poll of a session it also caches the local
 * person, puts that person's full JSON into the response and registers the Updater on it. Under
 * the Updater's mutex it waits if nothing is ready, then drains the queue, putting the local
 * person's entry under localPerson and each other entry into a partners array.
 */
package com.ibm.collaboration.realtime.webapi.awareness.servlet;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.servicehub.ServiceException;
import com.ibm.collaboration.realtime.webapi.json.people.PeopleUtil;
import com.ibm.collaboration.realtime.webapi.json.people.internal.PersonImpl;
import com.ibm.collaboration.realtime.webapi.servlet.CommandResponse;
import com.ibm.collaboration.realtime.webapi.servlet.ErrorResponse;
import com.ibm.collaboration.realtime.webapi.servlet.ResponseWriter;
import com.ibm.collaboration.realtime.webapi.util.Queue;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;

import java.io.IOException;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

/**
 * This servlet provides the ability to poll for updates.
 * 
 * GET - Polls the server for updates
 * 
 */
public class PollServlet extends HttpServlet {
	
	private final static Logger logger = Logger.getLogger(PollServlet.class.getName());

	protected void doGet(HttpServletRequest request, HttpServletResponse response) throws ServletException, IOException {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(PollServlet.class.getName(), "doGet(request, response)");
		}
		HttpSession session = request.getSession();
		
		Queue queue = null;
		Updater updater = null;
		
		Person localPerson = null;
        JSONObject responseObject = new JSONObject();
			
		synchronized(session) {
			// see if queue object exists in the session
			queue = (Queue) session.getAttribute("queue");
			if (queue==null) {
				// create queue object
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
			
			// Only the first poll of a session does this lookup; later polls reuse the cached
			// person and rely on queued changes.
			localPerson = (Person) session.getAttribute("localPerson");
			if (localPerson==null) {
				try {
					localPerson = PeopleUtil.getLocalSTPerson();
				} catch (ServiceException e) {
					ResponseWriter.write(request, response, new ErrorResponse("Unable to find local person") );	
					return;
				}
				
				session.setAttribute("localPerson", localPerson);
				
                // get all the current data about local person
                responseObject.put("localPerson", new PersonImpl(localPerson).getJSONObject());
                // add listener!
				localPerson.addPropertyChangeListener(updater);
			}
		} // synchronized (session)	
		
		Object mutex = updater.getMutex();
		synchronized( mutex ) {
	        // A first poll already carries localPerson data, so it returns without waiting.
	        if (responseObject.size() == 0 && queue.isEmpty()) {
	            // nothing queued yet; wait up to 60 seconds
	            try {
	            	if (logger.isLoggable(Level.FINEST)) {
	            		logger.finest("Mutex waiting");
	            	}
	               // wait releases the mutex so the Updater and the partner servlet can push and
	               // notify. It returns on a notify or after 60000 ms; on a timeout with an empty
	               // queue, an empty object is written.
	               mutex.wait(60000);
	               if (logger.isLoggable(Level.FINEST)) {
		              logger.finest("Mutex out of waiting");
	               }
	            } catch (InterruptedException e) {
	    			ResponseWriter.write(request, response, new ErrorResponse("Thread interrupted") );	
	    			return;
	            }
	        }
	        
	        //send any waiting queued updates
	        while (!queue.isEmpty()) {
	            com.ibm.collaboration.realtime.webapi.json.people.Person p = 
	            	(com.ibm.collaboration.realtime.webapi.json.people.Person) queue.pop();
	            if (p!= null) {
		                // Entries are matched to the local person by ID, so they work even when
		                // the queued snapshot is a different object from the cached one.
		                if (p.getId().equals(localPerson.getId())) {
		                    responseObject.put("localPerson", p.getJSONObject());
		                } else {
		                    JSONArray ja = (JSONArray)responseObject.get("partners");
		                    if (ja == null) {
		                        ja = new JSONArray();
		                        responseObject.put("partners",ja);
		                    }
							if (logger.isLoggable(Level.FINEST)) {
								logger.finest("Addding person = " + p.getId() + " to partners array." );
							}  
		                    ja.add(p.getJSONObject());
		                }
	            }
	        }
	        
	        // return updates to client
	        ResponseWriter.write(request, response, new CommandResponse(HttpServletResponse.SC_OK, responseObject) );
		} // synchronized(mutex)

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(PollServlet.class.getName(), "doGet(request, response)");
		}	    
    }
}
