/*
 * Maps Sametime watched users in one group to person documents and forwards awareness events to
 * them. A status event for an unknown user creates a document, registers this object as its
 * listener and announces the person online, unless the status type is 0; later status events go to
 * the existing document. A snapshot rebuilds the whole map and then publishes one snapshot event.
 * Capability and attribute events reach a document only if its key is already mapped; otherwise
 * they are logged at FINEST and dropped. _activePersons and _session are inherited from the
 * superclass.
 */
package com.ibm.collaboration.realtime.internal.sametime;

import com.ibm.collaboration.realtime.PresentityKey;
import com.ibm.collaboration.realtime.internal.presence.group.PersonGroupDocument;
import com.ibm.collaboration.realtime.presence.PresenceServicePresentityEvent;
import com.ibm.collaboration.realtime.presence.person.Person;
import com.lotus.sametime.awareness.STWatchedUser;
import com.lotus.sametime.location.Location;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

public class STPersonGroupDocument extends PersonGroupDocument 
	implements STPersonGroupServiceListener {

	private final static Logger _logger =
		Logger.getLogger(STPersonGroupDocument.class.getName());

	/**
	 * Throws if called; this subclass takes snapshots and status batches through the
	 * STWatchedUser[] overloads further down.
	 */
	public synchronized void groupSnapshotReceived(PresenceServicePresentityEvent[] presentityEvents) {
		throw new AssertionError("Unreachable code");
	}

	public synchronized void groupMembersStatusChanged(PresenceServicePresentityEvent[] presentityEvents) {
		throw new AssertionError("Unreachable code");
	}

	public void userStatusChanged(STWatchedUser stWatchedUser) {
		_logger.entering(STPersonGroupDocument.class.getName(), "userStatusChanged");

    	// Keys are built the same way here and in groupSnapshotReceived, so a document stored by
    	// either path is found by the other.
    	PresentityKey key = STRtcSession.createPresentityKey(stWatchedUser);
    	STPersonDocument curDocument = (STPersonDocument)_activePersons.get(key);
    	if (curDocument == null) {
    		if (_logger.isLoggable(Level.FINEST)) {
    			_logger.logp(Level.FINEST, STPersonGroupDocument.class.getName(),
    					"userStatusChanged",
    					"no person document for " + key.getId() + " status: "+
    					stWatchedUser.getStatus().getStatusType());
    		}
    		
    		// a user with status type 0 gets no person document
    		if (stWatchedUser.getStatus().getStatusType() == 0)
                return; 
    		else {
    			// The document is put in the map before the online event is sent, so a lookup made
    			// while that event is handled finds it.
    			STPersonDocument newDoc = new STPersonDocument(stWatchedUser, _session);
    			_activePersons.put(key, newDoc);
    			newDoc.addDocumentListener(this);
    			
    			curDocument = newDoc;
    			
    			// The Person wraps the same key, session and document that are now held in
    			// _activePersons.
    			Person person = new Person(key, _session, newDoc);
    			sendOnlineEvent(person);
    		}
    	} else {

            _logger.logp(Level.FINEST, STPersonGroupDocument.class.getName(),
                    "userStatusChanged", 
                    "use existing person document for " + key.getId()+ "  from the active persons list");
            // An existing document updates itself, and no online event is sent from here.
            curDocument.userStatusChanged(stWatchedUser);
    	} 
	}
	
	
	/**
	 * Does nothing, so _activePersons keeps its entries after this event.
	 */
	public void groupCleared(STWatchedUser stWatchedUser) {
	}
	

	public void userCapabilityChanged(String capKey, String capValue, 
			PresentityKey userKey, String groupKey) {

    	// userKey must equal a key stored in the map; events for users without a document are
    	// logged and otherwise ignored.
    	STPersonDocument personDoc = (STPersonDocument)_activePersons.get(userKey);
    	
    	if (personDoc == null) {
    		if (_logger.isLoggable(Level.FINEST)) {
    			_logger.logp(Level.FINEST, STPersonGroupDocument.class.getName(),
    					"userCapabilityChanged",
    					"no person document for " + userKey.getId() + " in group:"+groupKey);
    		}
    	} else {
    		personDoc.userCapabilityChanged(capKey, capValue, userKey, groupKey);
    	}		
		
	}

	public void contactsCapabilityChanged(String capKey, Hashtable userList, 
			PresentityKey userKey, String groupKey) {
    	// Same lookup-and-forward as userCapabilityChanged, passing the whole userList table to
    	// the single document keyed by userKey.
    	STPersonDocument personDoc = (STPersonDocument)_activePersons.get(userKey);
    	
    	if (personDoc == null) {
    		if (_logger.isLoggable(Level.FINEST)) {
    			_logger.logp(Level.FINEST, STPersonGroupDocument.class.getName(),
    					"contactsCapabilityChanged",
    					"no person document for " + userKey.getId() + " in group:"+groupKey);
    		}
    	} else {
    		personDoc.contactsCapabilityChanged(capKey, userList, userKey, groupKey);
    	}		
	}

	public void userCapabilityRemoved(String capKey, PresentityKey userKey, 
			String groupKey) {
    	STPersonDocument personDoc = (STPersonDocument)_activePersons.get(userKey);
    	
    	if (personDoc == null) {
    		if (_logger.isLoggable(Level.FINEST)) {
    			_logger.logp(Level.FINEST, STPersonGroupDocument.class.getName(),
    					"capabilityRemoved",
    					"no person document for " + userKey.getId() + " in group:"+groupKey);
    		}
    	} else {
    		personDoc.userCapabilityRemoved(capKey, userKey, groupKey);
    	}		
	}

	public void userAttributeChanged(int attrName, String attrValue, 
			PresentityKey userKey, String groupKey) {
    	STPersonDocument personDoc = (STPersonDocument)_activePersons.get(userKey);
    	
    	if (personDoc == null) {
    		if (_logger.isLoggable(Level.FINEST)) {
    			_logger.logp(Level.FINEST, STPersonGroupDocument.class.getName(),
    					"userAttributeChanged",
    					"no person document for " + userKey.getId() + " in group:"+groupKey);
    		}
    	} else {
    		personDoc.userAttributeChanged(attrName, attrValue, userKey, groupKey);
    	}	
	}

	public void userAttributeRemoved(int attrName, PresentityKey userKey, 
			String groupKey) {
    	STPersonDocument personDoc = (STPersonDocument)_activePersons.get(userKey);
    	
    	if (personDoc == null) {
    		if (_logger.isLoggable(Level.FINEST)) {
    			_logger.logp(Level.FINEST, STPersonGroupDocument.class.getName(),
    					"userAttributeRemoved",
    					"no person document for " + userKey.getId() + " in group:"+groupKey);
    		}
    	} else {
    		personDoc.userAttributeRemoved(attrName, userKey, groupKey);
    	}			
	}
	
	
	public void groupSnapshotReceived(STWatchedUser[] stWatchedUsers) {
			_logger.entering(STPersonGroupDocument.class.getName(), "groupSnapshotReceived");
			// Clearing first drops every user missing from the new snapshot. Unlike
			// userStatusChanged, each non-null user gets a document here even with status type 0,
			// and no per-person online event is sent. For [A, null, B] the map ends with two
			// entries.
			_activePersons.clear();
			
			for (int i = 0; i < stWatchedUsers.length; i++) {
				STWatchedUser user = stWatchedUsers[i];
				if (user != null) {
					PresentityKey key = STRtcSession.createPresentityKey(user);
					_logger.logp(Level.FINEST, STPersonGroupDocument.class.getName(),
								 "groupSnapshotReceived", key.getId());
					STPersonDocument newDoc = new STPersonDocument(user, _session);
					_activePersons.put(key, newDoc);
					newDoc.addDocumentListener(this);
				}
			}
			
			// Runs after the map is rebuilt, so the members sent come only from this snapshot's
			// documents.
			Person[] persons = getOnlineMembers();
			
			sendSnapshotEvent(persons);
	}
	
	public void groupUsersStatusChanged(STWatchedUser[] stWatchedUsers) {
		_logger.entering(STPersonGroupDocument.class.getName(), "groupUsersStatusChanged");
		
		// Entries are not null-checked here, unlike in the snapshot, and each may create a
		// document and send its own online event.
		for (int i = 0; i < stWatchedUsers.length; i++) {
				STWatchedUser user = stWatchedUsers[i];
				userStatusChanged(user);
		}
	}	


	/**
	 * Location changes and removals are ignored by this group document.
	 */
	public void locationChanged(Location location) {
	}

	public void locationRemoved(Location location) {
	}

}
