/*
 * Connects a web session to a Sametime server session and marks the web session authenticated once
 * the login and five services are ready. startListening reuses the Sametime session kept in the
 * web session's "stServerAppSession" attribute, or creates one, loads the listed components and
 * starts it, then listens for logins on the community component. As each component loads,
 * componentLoaded registers this object on the buddy list, storage, location, awareness and places
 * services. Each serviceAvailable callback and loggedIn sets its own flag and calls
 * setAuthenticated, so the six events may arrive in any order. On login the local person is also
 * resolved, stored and announced through a queued connect message.
 */
package com.ibm.collaboration.realtime.webkit.http.server.session;

import com.ibm.collaboration.realtime.webkit.SametimeException;
import com.ibm.collaboration.realtime.webkit.commands.MalformedJSONMessageException;
import com.ibm.collaboration.realtime.webkit.http.session.internal.AbstractSametimeSession;
import com.ibm.collaboration.realtime.webkit.people.Person;
import com.ibm.collaboration.realtime.webkit.server.message.ImConnectedMessageImpl;
import com.ibm.collaboration.realtime.webkit.server.people.PersonUtil;
import com.ibm.json.java.JSONArtifact;
import com.lotus.sametime.awareness.AwarenessService;
import com.lotus.sametime.awareness.AwarenessServiceEvent;
import com.lotus.sametime.awareness.AwarenessServiceListener;
import com.lotus.sametime.buddylist.BLEvent;
import com.lotus.sametime.buddylist.BLService;
import com.lotus.sametime.buddylist.BLServiceListener;
import com.lotus.sametime.community.CommunityService;
import com.lotus.sametime.community.LoginEvent;
import com.lotus.sametime.community.LoginListener;
import com.lotus.sametime.core.comparch.ComponentListener;
import com.lotus.sametime.core.comparch.DuplicateObjectException;
import com.lotus.sametime.core.comparch.STCompApi;
import com.lotus.sametime.core.comparch.STSession;
import com.lotus.sametime.core.types.STUserInstance;
import com.lotus.sametime.location.LocationEvent;
import com.lotus.sametime.location.LocationService;
import com.lotus.sametime.location.LocationServiceListener;
import com.lotus.sametime.places.PlacesService;
import com.lotus.sametime.places.PlacesServiceEvent;
import com.lotus.sametime.places.PlacesServiceListener;
import com.lotus.sametime.storage.StorageEvent;
import com.lotus.sametime.storage.StorageService;
import com.lotus.sametime.storage.StorageServiceListener;

import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * One instance listens to login, component-load and service-availability events from a single
 * Sametime session and turns them into updates on the shared web session.
 */
public class ConnectEventListener extends AbstractEventListener implements LoginListener,
	ComponentListener, BLServiceListener, StorageServiceListener,
	LocationServiceListener, AwarenessServiceListener,
	PlacesServiceListener {
		
	private static final Logger logger = Logger
			.getLogger(ConnectEventListener.class.getName());
	/**
	 * Either taken from the web session attribute or created in startListening, and used again in
	 * loggedIn to record the host.
	 */
	private STSession stSession;
	private CommunityService commService;
	/**
	 * Six readiness flags start false and are only ever set to true in this class;
	 * setAuthenticated needs all of them.
	 */
	private boolean isLoggedIn;
	private boolean blServiceAvailable;
	private boolean storageServiceAvailable;	
	private boolean locationServiceAvailable;	
	private boolean awarenessServiceAvailable;
	private boolean placesServiceAvailable;
	
	/**
	 * Passed in this order to loadComponents; the first entry is the name later looked up as the
	 * CommunityService, so it has to stay in the list.
	 */
	private final String[] COMP_NAMES = new String[]
        {
    		"com.lotus.sametime.community.STBase",
            "com.lotus.sametime.im.ImComp", 
            "com.lotus.sametime.storage.StorageComp",  
            "com.lotus.sametime.awareness.AwarenessComp",
            "com.lotus.sametime.lookup.LookupComp",
            "com.lotus.sametime.names.NamesComp",
            "com.lotus.sametime.announcement.AnnouncementComp",
            "com.lotus.sametime.buddylist.BLComp",
            "com.lotus.sametime.location.LocationComp",
            "com.lotus.sametime.selectivestatus.SelectiveStatusComp",
            "com.lotus.sametime.capability.CapabilityComp",
            "com.lotus.sametime.places.PlacesComp",
            "com.lotus.sametime.post.PostComp",
        };

	public void startListening(JSONArtifact json) throws SametimeException, 
	MalformedJSONMessageException {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(ConnectEventListener.class.getName(), 
					"startListening(json)  Session = " + session, json);
		}

		// Guards against a second call adding the login listener again or building another
		// Sametime session.
		if(!isListening) {

			// Reusing the stored session keeps one Sametime session per web session across
			// listener instances.
			Object obj = session.getAttribute("stServerAppSession");
			if(obj != null && obj instanceof STSession) {
				stSession = (STSession)obj;
			} else {

				//Create a new Sametime session and load its components
				try {
					// The Sametime session is keyed by the web session id; if one already exists
					// under that id, the DuplicateObjectException is logged and rethrown as a
					// SametimeException.
					stSession = new STSession(session.getId());
				} catch (DuplicateObjectException e) {
					if(logger.isLoggable(Level.SEVERE)) {
						logger.log(Level.SEVERE, "Session already exists with id = " + session.getId(), e);
					}
					throw new SametimeException("Session already exists with id = " + session.getId(), e);
				}
				// Registered before loadComponents so that componentLoaded can attach service
				// listeners as the components come up.
				stSession.addComponentListener(this);
				stSession.loadComponents(COMP_NAMES);
				stSession.start();
				if(logger.isLoggable(Level.FINEST)) {
					logger.finest("STSession started with id = " + session);
				}
				// Stored so that later calls on this web session find it through the attribute
				// instead of creating a new one.
				session.setAttribute("stServerAppSession", stSession);
			}
			//Get the comm. service to connect and login
			commService = (CommunityService)stSession.getCompApi("com.lotus.sametime.community.STBase");
			// The login type must be set before any login is started on this community service.
			commService.setLoginType((short) 4616);
			commService.addLoginListener(this);
			isListening = true;
		}

		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(ConnectEventListener.class.getName(), "startListening(json) Session = " 
					+ session, json);
		}

	}

	public void stopListening() {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(ConnectEventListener.class.getName(), 
					"stopListening() Session = " + session);
		}

		// Only the login listener is removed here; the service listeners added in componentLoaded
		// are left in place.
		if(isListening) {
			if(logger.isLoggable(Level.FINEST)) {
				logger.finest("Removing login listener");
			}
			commService.removeLoginListener(this);
			isListening = false;
		}

		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(ConnectEventListener.class.getName(), "stopListening() Session = "+session);
		}

	}

	public void loggedIn(LoginEvent evt) {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(ConnectEventListener.class.getName(), 
					"loggedIn(evt) Session = " + session, evt.getLogin());
		}		
		// The user instance from the login event is the one the person cache resolves into the
		// local Person.
		STUserInstance myUserInstance = evt.getLogin().getMyUserInstance();

		//Get the instance associated with this server
		Person localPerson = PersonUtil.getPerson(session.getPersonCache(), myUserInstance, "st1750482576");
		if(logger.isLoggable(Level.INFO)) {
			logger.info("Local person = " + localPerson + " session = " + session);
		}
		//Add local person in the session
		session.setLocalPerson(localPerson);

		//Insert connect message for this person in the queue
		ImConnectedMessageImpl connectMsg = new ImConnectedMessageImpl("st1750482576", localPerson);
		// Queued under the "connect" key so that the client receives the connected message through
		// the session queue.
		session.getQueue().insertMessage("connect", connectMsg);
		// If some services have not reported yet, the check fails and authentication is completed
		// later by the last serviceAvailable call.
		isLoggedIn = true;
		setAuthenticated();
		// The login host from the event is kept as a Sametime session property.
		stSession.setSessionProperty("host", evt.getHost());

		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(ConnectEventListener.class.getName(), 
					"loggedIn(evt) Session = " + session, evt.getLogin());
		}
	}

	public void loggedOut(LoginEvent evt) {
	}

	/**
	 * Called once for each loaded component; only the five service types that gate authentication
	 * get a listener, and others such as IM or lookup are ignored. The if/else chain means a
	 * component matching several interfaces is registered for the first match only.
	 */
	public void componentLoaded(STCompApi comp) {
		if(comp instanceof BLService) {
			((BLService) comp).addBLServiceListener(this);
		} else if(comp instanceof StorageService) {
			((StorageService) comp).addStorageServiceListener(this);
		} else if(comp instanceof LocationService) {
			((LocationService) comp).addLocationServiceListener(this);
		} else if(comp instanceof AwarenessService) {
			((AwarenessService) comp).addAwarenessServiceListener(this);
		} else if(comp instanceof PlacesService) {
			((PlacesService) comp).addPlacesServiceListener(this);
		}
	}

	/**
	 * Marks the session authenticated when it is not already and all six flags are true. Example:
	 * if loggedIn arrives while only four services are available, nothing changes; when the fifth
	 * serviceAvailable sets its flag, the condition holds and setAuthenticated(true) is called
	 * once.
	 */
	private void setAuthenticated() {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(ConnectEventListener.class.getName(), "setAuthenticated()");
		}		
		if(!((AbstractSametimeSession)session).isAuthenticated()
				&& isLoggedIn 
				&& awarenessServiceAvailable
				&& blServiceAvailable
				&& locationServiceAvailable
				&& storageServiceAvailable
				&& placesServiceAvailable)
		{
			if(logger.isLoggable(Level.INFO)) {
				logger.info("Sametime session is authenticated and all components are loaded for user = " + session.getLocalPerson());
			}			
			((AbstractSametimeSession)session).setAuthenticated(true);
		}
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(ConnectEventListener.class.getName(), "setAuthenticated()");
		}		
	}
	
/**
 * Buddy list related code
 */
	public void blOverflowed(BLEvent evt) {
	}

	public void blRetrieveFailed(BLEvent evt) {
	}
	
	public void blRetrieveSucceeded(BLEvent evt) {
	}

	public void blSetFailed(BLEvent evt) {
	}

	public void blSetSucceeded(BLEvent evt) {
	}

	public void blUpdated(BLEvent evt) {
	}

	/**
	 * Buddy list readiness: sets its flag and re-checks whether the session can now be
	 * authenticated.
	 */
	public void serviceAvailable(BLEvent evt) {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(ConnectEventListener.class.getName(), "serviceAvailable(evt)", evt);
		}
		
		blServiceAvailable = true;
		setAuthenticated();
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(ConnectEventListener.class.getName(), "serviceAvailable(evt)", evt);
		}

	}

	public void serviceUnavailable(BLEvent evt) {

	}

	public void attrQueried(StorageEvent evt) {
	}

	public void attrStored(StorageEvent evt) {
	}

	public void attrUpdated(StorageEvent evt) {
	}

	/**
	 * Storage readiness: sets its flag and re-checks authentication.
	 */
	public void serviceAvailable(StorageEvent evt) {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(ConnectEventListener.class.getName(), "serviceAvailable(evt)", evt);
		}
		
		storageServiceAvailable = true;
		setAuthenticated();
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(ConnectEventListener.class.getName(), "serviceAvailable(evt)", evt);
		}
	}
	
	public void serviceUnavailable(StorageEvent evt) {
	}

	public void locationChanged(LocationEvent evt) {
	}

	public void locationRemoved(LocationEvent evt) {
	}

	public void myLocationChangeFailed(LocationEvent evt) {
	}

	public void myLocationChanged(LocationEvent evt) {
	}

	public void myLocationRemoved(LocationEvent evt) {

	}
	public void myLocationRemovedFailed(LocationEvent evt) {
	}

	/**
	 * Location readiness: sets its flag and re-checks authentication.
	 */
	public void serviceAvailable(LocationEvent evt) {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(ConnectEventListener.class.getName(), "serviceAvailable(evt)", evt);
		}
		
		locationServiceAvailable = true;
		setAuthenticated();
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(ConnectEventListener.class.getName(), "serviceAvailable(evt)", evt);
		}
		
	}
	
	public void serviceUnavailable(LocationEvent evt) {

	}


/**
 * Presence related code
 *
 */
	public void serviceAvailable(AwarenessServiceEvent evt) {
		// Awareness readiness: sets its flag and re-checks authentication; it may be the last of
		// the six events.
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(ConnectEventListener.class.getName(), "serviceAvailable(evt)", evt);
		}
		
		awarenessServiceAvailable = true;		
		setAuthenticated();
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(ConnectEventListener.class.getName(), "serviceAvailable(evt)", evt);
		}

	}

	public void serviceUnavailable(AwarenessServiceEvent evt) {
	}
	
	/**
	 * Places readiness: sets its flag and re-checks authentication.
	 */
	public void serviceAvailable(PlacesServiceEvent evt) {
		if(logger.isLoggable(Level.FINER)) {
			logger.entering(ConnectEventListener.class.getName(), "serviceAvailable(evt)", evt);
		}
		
		placesServiceAvailable = true;
		setAuthenticated();
		if(logger.isLoggable(Level.FINER)) {
			logger.exiting(ConnectEventListener.class.getName(), "serviceAvailable(evt)", evt);
		}
	}

	public void serviceUnavailable(PlacesServiceEvent evt) {

	}
	
}
