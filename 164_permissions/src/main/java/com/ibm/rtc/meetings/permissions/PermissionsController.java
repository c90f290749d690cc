package com.ibm.rtc.meetings.permissions;

import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rtc.meetings.core.AbstractRtc4webController;
import com.ibm.rtc.meetings.core.Session;
import com.ibm.rtc.meetings.core.content.ContentController;
import com.ibm.rtc.meetings.participants.Participant;
import com.ibm.rtc.meetings.participants.ParticipantListController;
import com.ibm.rtccore.OperationMemento;
import com.ibm.rtccore.RequestHandler;
import com.ibm.rtccore.Update;
import com.ibm.rtccore.notificationcenter.Notification;
import com.ibm.rtccore.notificationcenter.NotificationListener;
import com.ibm.rtccore.util.AbstractCommand;
import com.ibm.rtccore.util.CommandDispatcher;
import com.ibm.rtccore.util.DefaultCommandDispatcher;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * Keeps a local copy of the per-capability permission entries from the settings map, sends manager
 * and presenter list changes over the permissions channel, and answers permission checks. A
 * capability with no entry in the map is open to everyone.
 */
public class PermissionsController extends AbstractRtc4webController {
	
	public static final String CONTROLLER_ID = "permissionsController";
	
    // Map ID
	private static final String MAP_ID = "meetings.map.settings";
    
	// Channel ID
	private static final String MANAGER_CHANNEL_ID = "meetings.channel.permissions";

	/** Map with permissions for each capability identifier and 
	 * the roles or usernames that can perform that task */
	private Map<String, JSONArray> permissionsMap = null;
	
	/** Participants Controller (for looking up participants by username) */
	private ParticipantListController plController = null;
	
	/** Rtc4Web Request Handler */
	private Rtc4webRequestHandler requestHandler = new Rtc4webRequestHandler();
	
	private CommandDispatcher dispatcher = null;
    
    /** String denoting everyone is allowed to perform the capability **/
    private static final String EVERYONE_PERM = "[authentic, anonymous]";
	
	/** The logger. */
	private static Logger logger = Logger.getLogger(PermissionsController.class.getName());
	
	/**
	 * Default Constructor
	 */
	public PermissionsController() {
		super(CONTROLLER_ID);
		// Keyed by capability id without the "permissions." prefix. Only handleMapUpdates fills it
		// from remote updates; updatePermission writes to the shared map and never to this field.
		permissionsMap = new HashMap<String, JSONArray>(10);
		// The Async methods post their work to this dispatcher instead of calling
		// updateManagerList or updatePermission themselves.
		dispatcher = new DefaultCommandDispatcher("PermissionsController Dispatcher");
	}
	
    // add a notification listener to get notification about large meetings mode
    @Override
    public void init(Session session) {
        super.init(session);
        session.getNotificationCenter().addNotificationListener(PermissionsKeys.UPDATE_LARGE_MEETINGS_REQUEST, new NotificationListener() {
            public void notification(Notification notification) {
                // The notification data must be a non-null Boolean, otherwise the cast or the
                // unboxing throws.
                boolean largeMeetingsModeEnabled = ((Boolean)notification.getData()).booleanValue();
                // Enabling writes the large-meeting defaults. Disabling sends nothing and leaves
                // the current entries as they are.
                handleDefaultLargeMeetingsMode(largeMeetingsModeEnabled);            
            }
        });
    }

	/**
	 * Interface method for processing remote changes to the PermissionsController
	 * @param update Update object for this Controller
	 */
	protected void processUpdate(Update update) {
		// The map is applied before the channel, and both before the notification below, so
		// listeners and checkPresentership see the final state of this update.
		handleMapUpdates (update.getOperationsForContainer(MAP_ID).iterator());
		handleChannelUpdates (update.getOperationsForContainer(MANAGER_CHANNEL_ID).iterator());
		
        // The notification goes out only if either container had operations, so an unrelated
        // update sends nothing.
        if (update.getOperationsForContainer(MAP_ID).size() > 0 || update.getOperationsForContainer(MANAGER_CHANNEL_ID).size() > 0) {
        	if (logger.isLoggable(Level.FINEST)) {
        		logger.finest("Sending NOTIFICATION_PERMISSIONS_UPDATE");
        	}
			getSession().getNotificationCenter().notify (this, PermissionsKeys.NOTIFICATION_PERMISSIONS_UPDATE, null);
			// Must run after handleMapUpdates, because isPresenter reads permissionsMap.
			checkPresentership();
		}
	}

    // stop presenting and send a notification if the present permission was revoked
	private void checkPresentership() {
		if (logger.isLoggable(Level.FINEST)) {
			logger.entering(PermissionsController.class.getName(), "checkPresentership");
		}

		if (getSession() != null) {
    		// Only this client's own user is checked, so only content projected by this client is
    		// cleared.
    		String selfName = ParticipantListController.getController(getSession()).getSelf().getName();
    		if (!isPresenter (selfName)) {
    			ContentController cController = (ContentController) getSession().getController("com.lotus.sametime.meeting.content"); //Content extension point
    			// Acts only when there is active content and this user is its presenter.
    			if (cController.getActiveContent()!=null) {
    				if (cController.getActiveContent().isPresenter()) {
    					//Stop the presentation
    					cController.clearProjector();
						if (logger.isLoggable(Level.FINER)) {
							logger.finer("user was presenting but permission has been revoked, firing SessionEvents.SESSION_PERMISSION_REMOVED notification");
						}
    	    			getSession().getNotificationCenter().notify(this, "permissionRemoved", null);
    				}
    			}
    		}
		}

		if (logger.isLoggable(Level.FINEST)) {
			logger.exiting(PermissionsController.class.getName(), "checkPresentership");
		}
		
	}

	/**
	 * Method for processing changes to the Space Permissions Map
	 * @param operations Iterator over the operations to be performed
	 */
	private void handleMapUpdates (Iterator operations) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(PermissionsController.class.getName(), "handleMapUpdates");
		}
		while (operations.hasNext()) {
			//Get the key and set it as the HashMap Key
			OperationMemento op = (OperationMemento)operations.next();
			String key = op.getKey();
			// Drops everything up to and including the first dot: "permissions.present" becomes
			// "present". A key without a dot is kept whole, because indexOf returns -1 and -1 + 1
			// = 0.
			String id = key.substring (key.indexOf(".")+1); //Remove "permissions."
			// An operation that is neither an add nor a change removes the entry if it is a
			// remove. Any other kind is skipped.
			if (!op.isAdd() && !op.isChange()) {
				//Remove
				if (op.isRemove()) {
					if (permissionsMap.containsKey(id)) {
						if (logger.isLoggable(Level.FINER)) {
							logger.finer ("Removing the Permission Map with the ID (" + id + ")");
						}
						// Without an entry, isPermissionAvailable returns true again, so the
						// capability is open to everyone.
						permissionsMap.remove(id);
					}
				}				
				continue;
			}

			//Otherwise Add/Change
			JSONArray value = op.getValueAsJsonArray();
			if (logger.isLoggable(Level.FINER)) {
				logger.finer ("Updating the Permissions Map with the ID (" + id + ") with the names: " + value);
			}

			// An add or change replaces the whole list. An empty array is stored as it is and
			// means no role is granted; getPermittedRoles reports it as "none".
			permissionsMap.put(id, value);
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(PermissionsController.class.getName(), "handleMapUpdates");
		}
	}
	
	/**
	 * Method for processing changes to the Manager Permissions channel
	 * @param operations Iterator over the operations to be performed
	 */
	private void handleChannelUpdates (Iterator operations) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(PermissionsController.class.getName(), "handleChannelUpdates");
		}
		
		while (operations.hasNext()) {
			OperationMemento op = (OperationMemento)operations.next();		
			//Get the value out of the channel
			JSONObject value = op.getValueAsJson();
			
			// listType must be present, otherwise equals throws. Types other than "managers" and
			// "selected" are ignored.
			String type = (String) value.get(PermissionsKeys.CHANNEL_LIST_TYPE);
			if (type.equals(PermissionsKeys.CHANNEL_TYPE_MANAGERS)) {
				handleChannelManagerUpdates(value);
			} else if (type.equals(PermissionsKeys.ROLE_SELECTED)) {
				handleChannelSelectedUpdates(value);
			}
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(PermissionsController.class.getName(), "handleChannelUpdates");
		}
	}

	/**
	 * Method for processing changes to the list of space managers
	 * @param value JSONObject holding information to be updated
	 */
	private void handleChannelManagerUpdates (JSONObject value) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(PermissionsController.class.getName(), "handleChannelManagerUpdates", value);
		}
		
		// A list stays null when its key is missing from the message, and updateManagers then
		// receives null for it. The third argument is false for changes received from the channel,
		// while updateManagerList passes true.
		List<String> toAdd = null;
		List<String> toRemove = null;
		
		if (value.containsKey(PermissionsKeys.CHANNEL_ADDED)) {
			JSONArray added = (JSONArray) value.get(PermissionsKeys.CHANNEL_ADDED);
			toAdd = new ArrayList<String>(added.size());
			for (int i=0, size=added.size(); i<size; i++) {
				toAdd.add((String) added.get(i));
			}
		}
		
        if (value.containsKey(PermissionsKeys.CHANNEL_REMOVED)) {
        	JSONArray removed = (JSONArray) value.get(PermissionsKeys.CHANNEL_REMOVED);
        	toRemove = new ArrayList<String>(removed.size());
        	for (int i=0, size=removed.size(); i<size; i++) {
				toRemove.add((String) removed.get(i));
			}

        }

        getSession().updateManagers(toAdd, toRemove, false);

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(PermissionsController.class.getName(), "handleChannelManagerUpdates", value);
		}
	}
	

	
	/**
	 * Method for processing changes to the list of participants in the space with specific
	 * capabilities card
	 * @param value JSONObject holding information to be updated
	 */
	private void handleChannelSelectedUpdates (JSONObject value) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(PermissionsController.class.getName(), "handleChannelSelectedUpdates", value);
		}
		
		String capability = (String) value.get(PermissionsKeys.CHANNEL_CAPABILITY);
		
		// Only the "present" capability is handled. Messages for other capabilities change
		// nothing.
		if (capability.equals(PermissionsKeys.CAPABILITY_PRESENT)) {
			if (value.containsKey(PermissionsKeys.CHANNEL_ADDED)) {
				// Each client changes only its own "selected" attribute, and only when its own
				// user name is in the list.
				if (((JSONArray)value.get(PermissionsKeys.CHANNEL_ADDED)).contains(getSession().getUserName())) {
					Participant self = ParticipantListController.getController(getSession()).getSelf();
					JSONArray selectedAttr = (JSONArray)self.getAttributeValue("selected");
					// A missing attribute starts out empty. The "present" value is added at most
					// once, and no request is sent if it is already there.
					if (selectedAttr == null) {
						selectedAttr = new JSONArray();
					}
					if (!selectedAttr.contains(PermissionsKeys.CAPABILITY_PRESENT)) {
						selectedAttr.add(PermissionsKeys.CAPABILITY_PRESENT);
						self.updateAttributeRequest("selected", selectedAttr, false);
					}
				}
			}
			
			if (value.containsKey(PermissionsKeys.CHANNEL_REMOVED)) {
				if (((JSONArray)value.get(PermissionsKeys.CHANNEL_REMOVED)).contains(getSession().getUserName())) {
					Participant self = ParticipantListController.getController(getSession()).getSelf();
					JSONArray selectedAttr = (JSONArray)self.getAttributeValue("selected");
					// No request is sent if the attribute is missing or does not hold "present".
					if (selectedAttr != null && selectedAttr.contains(PermissionsKeys.CAPABILITY_PRESENT)) {
						selectedAttr.remove(PermissionsKeys.CAPABILITY_PRESENT);
						self.updateAttributeRequest("selected", selectedAttr, false);
					}
				}
			}
		} 

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(PermissionsController.class.getName(), "handleChannelSelectedUpdates", value);
		}
	}
	
	
	

	/**
	 * Determines if the given username is a manager for this space/session
	 * @param username String to check
	 * @return <code>true</code> if the user is a manager else <code>false</code>
	 */
	public boolean isManager (String username) {
        boolean isManager = false;
        // Exact, case-sensitive match against the session's manager list.
        List managers = getSession().getManagers();
        for (int i=0;i<managers.size();i++) {
        	if (((String)managers.get(i)).equals(username)) {
        		isManager = true;
        	}
        }
        if (logger.isLoggable(Level.FINE)) {
        	logger.fine("IsManager ("+username+") Result: "+isManager);
        }
        return isManager;
	}

	/**
	 * Retrieve the permissions map
	 * @return Map permissions map
	 */
	public Map<String, JSONArray> getPermissionsMap() {
		// Returns the live map rather than a copy, so changes made by a caller affect every later
		// permission check.
		return permissionsMap;
	}
	
	/**
	 * Determines if the username is a presenter in this space
	 * @param username String to check
	 * @return <code>true</code> if the user is a presenter else <code>false</code>
	 */
	public boolean isPresenter (String username) {
		// True when no "present" entry exists, since a missing entry means everyone is allowed.
		boolean isPresenter = isPermissionAvailable (PermissionsKeys.CAPABILITY_PRESENT, username);
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("IsPresenter ("+username+") Result: "+isPresenter);
		}
		return isPresenter;
	}
	
	/**
	 * Can the user download in this space
	 * @param username String to check
	 * @return <code>true</code> if the user can download in the space else <code>false</code>
	 */
	public boolean canDownload (String username) {
		boolean canDownload = isPermissionAvailable (PermissionsKeys.CAPABILITY_DOWNLOAD, username);
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("CanDownload ("+username+") Result: "+canDownload);
		}
		return canDownload;
	}
	
	/**
	 * Can the user request server-side reports
	 * @param username String to check
	 * @return <code>true</code> if the user can request server-side reports in the space else <code>false</code>
	 */
	public boolean canReport (String username) {
		boolean canReport = isPermissionAvailable (PermissionsKeys.CAPABILITY_REPORT, username);
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("CanGenerateReport ("+username+") Result: "+canReport);
		}
		return canReport;
	}
	
	/**
	 * Can the user record in this space
	 * @param username String to check
	 * @return <code>true</code> if the user can record in the space else <code>false</code>
	 */
	public boolean canRecord (String username) {
		boolean canRecord = isPermissionAvailable (PermissionsKeys.CAPABILITY_RECORD, username);
		if (logger.isLoggable(Level.FINE)) {
			logger.fine("CanRecord ("+username+") Result: "+canRecord);
		}
		return canRecord;
	}	
	
	/**
	 * Utility method for adding and removing managers from the space
	 * @param toAdd ArrayList of Strings (usernames) to add as managers in the space
	 * @param toRemove ArrayList of Strings (usernames) to remove as managers in the space
	 */
	public void updateManagerListAsync (List toAdd, List toRemove) {
		// The lists are kept by reference until the command runs, so a caller changing them in the
		// meantime changes what gets sent.
		UpdateManagerCommand command = new UpdateManagerCommand(toAdd, toRemove);
		dispatcher.postCommand(command);
	}
	
	/**
	 * Utility method for adding and removing managers from the space
	 * @param toAdd ArrayList of Strings (usernames) to add as managers in the space
	 * @param toRemove ArrayList of Strings (usernames) to remove as managers in the space
	 */
	public void updateManagerList (List toAdd, List toRemove) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(PermissionsController.class.getName(), "updateManagerList");
		}
		
		// The local session is updated only after the message is sent. A failed send is printed,
		// and the local change is not made.
		
		JSONObject value = new JSONObject();
		value.put(PermissionsKeys.CHANNEL_LIST_TYPE, PermissionsKeys.CHANNEL_TYPE_MANAGERS);
        // Both lists must be non-null. An empty list leaves its key out of the message, so
        // receivers pass null to updateManagers.
        if (toAdd.size()>0) {
	  		JSONArray jsonAdd = new JSONArray();
	  		jsonAdd.addAll(toAdd);
        	value.put(PermissionsKeys.CHANNEL_ADDED, jsonAdd);
        }

        if (toRemove.size()>0) {
	  		JSONArray jsonRemove = new JSONArray();
        	jsonRemove.addAll(toRemove);
        	value.put(PermissionsKeys.CHANNEL_REMOVED, jsonRemove);
        }

		try {	
			sendMessage (MANAGER_CHANNEL_ID, value.serialize(), requestHandler);  // channel
			getSession().updateManagers(toAdd, toRemove, true);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(PermissionsController.class.getName(), "updateManagerList");
		}
	}
	
	/**
	 * Utility method for adding and removing presenters from the space
	 * @param toAdd ArrayList of Strings (usernames) to add as presenters in the space
	 * @param toRemove ArrayList of Strings (usernames) to remove as presenters in the space
	 */
	public void updatePresenterList (List toAdd, List toRemove) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(PermissionsController.class.getName(), "updatePresenterList");
		}
		// Presenter messages always carry both arrays, even when they are empty.
		JSONObject value = new JSONObject();
		// The list type is ROLE_SELECTED, which is the value handleChannelUpdates uses to route
		// the message to handleChannelSelectedUpdates.
		value.put(PermissionsKeys.CHANNEL_LIST_TYPE, PermissionsKeys.ROLE_SELECTED);
		value.put(PermissionsKeys.CHANNEL_CAPABILITY, PermissionsKeys.CAPABILITY_PRESENT);
		
  		JSONArray jsonAdd = new JSONArray();
        if (toAdd.size()>0) {
        	jsonAdd.addAll(toAdd);
        }
        value.put(PermissionsKeys.CHANNEL_ADDED, jsonAdd);

  		JSONArray jsonRemove = new JSONArray();
        if (toRemove.size()>0) {
        	jsonRemove.addAll(toRemove);
        }
        value.put(PermissionsKeys.CHANNEL_REMOVED, jsonRemove);
		
		try {						
			// Each client named in the lists updates its own "selected" attribute when the message
			// arrives (handleChannelSelectedUpdates).
			sendMessage (MANAGER_CHANNEL_ID, value.serialize(), requestHandler);
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(PermissionsController.class.getName(), "updatePresenterList");
		}
	}
	
	/**
	 * Utility method for adding and removing users/roles from specific capabilities in the space
	 * @param permissionsKey String permission capability, for example PermissionsKeys.CAPABILITY_DOWNLOAD)
	 * @param permittedRoles ArrayList of Usernames/Roles to add to a given permission capability.
	 */
	public void updatePermissionAsync (String permissionsKey, List permittedRoles) {
		UpdatePermissionsCommand command = new UpdatePermissionsCommand (permissionsKey, permittedRoles);
		dispatcher.postCommand(command);
	}
	
	/**
	 * Utility method for adding and removing users/roles from specific capabilities in the space
	 * @param permissionsKey String permission capability, for example PermissionsKeys.CAPABILITY_DOWNLOAD)
	 * @param permittedRoles ArrayList of Usernames/Roles to add to a given permission capability.
	 */
	public void updatePermission (String permissionsKey, List permittedRoles) {
		if (logger.isLoggable(Level.FINER)) {
			logger.entering(PermissionsController.class.getName(), "updatePermission", permissionsKey);
		}
		
		// An empty list sends nothing. If the first element is "all", or if the list holds both
		// "anonymous" and "authentic", the entry is removed, which opens the capability to
		// everyone. "all" is recognized only as the first element.
		if (!(permittedRoles.size() > 0)) {
			// no changes to be performed, return									
		}else if (permittedRoles.get(0).equals(PermissionsKeys.ROLE_ALL) 
				|| (permittedRoles.contains(PermissionsKeys.ROLE_ANONYMOUS) 
					&& permittedRoles.contains(PermissionsKeys.ROLE_AUTHENTIC))) {
			//remove entry from map
			removeMapEntry(MAP_ID, PermissionsKeys.PERMISSION_HEADER+permissionsKey, requestHandler);
	
		} else if (permittedRoles.get(0).equals(PermissionsKeys.ROLE_NONE)) {

			// "none" as the first element stores an empty array, and any elements after it are
			// ignored. Only users selected for the capability then pass isPermissionAvailable.
			JSONArray value = new JSONArray();
			
			String jsonRoles="";
			try {
				jsonRoles = value.serialize();	
				updateMapEntry(MAP_ID, PermissionsKeys.PERMISSION_HEADER+permissionsKey, jsonRoles, requestHandler);
			} catch (Exception e) {
				e.printStackTrace();
			}				
			
		} else {

			// The given roles and user names are stored as they are and replace the previous
			// entry.
			JSONArray value = new JSONArray();
			value.addAll(permittedRoles);			
			String jsonRoles="";
			try {
				jsonRoles = value.serialize();	
				updateMapEntry(MAP_ID, PermissionsKeys.PERMISSION_HEADER+permissionsKey, jsonRoles, requestHandler);
			} catch (Exception e) {
				e.printStackTrace();
			}	
			
		}

		if (logger.isLoggable(Level.FINER)) {
			logger.exiting(PermissionsController.class.getName(), "updatePermission");
		}
	}
	
	/**
	 * Retrieves the permitted roles for a given capability
	 * @param permissionsKey String identifying the given capability (for example: PermissionsKeys.CAPABILITY_DOWNLOAD)
	 * @return ArrayList of usernames/roles of the permitted users with the capability.
	 */
	public List<String> getPermittedRoles (String permissionsKey) {
		// Returns null when there is no entry, meaning everyone is allowed. An empty stored array
		// is returned as ["none"].
		ArrayList<String> permRolesArray = null;
		if (permissionsMap.containsKey(permissionsKey)) {
			JSONArray permRoles = permissionsMap.get(permissionsKey);
			permRolesArray = new ArrayList<String>();
			if (permRoles.size()>0) {
				for (int i=0; i<permRoles.size(); i++) {
					permRolesArray.add((String) permRoles.get(i));
				}
			}else {
				permRolesArray.add(PermissionsKeys.ROLE_NONE);
			}
		}
		return permRolesArray;
	}
	
	/**
	 * Does this user have permission to perform the specified action
	 * @param permissionsKey String identifying the given capability (for example: PermissionsKeys.CAPABILITY_DOWNLOAD)
	 * @return boolean, true if the user has the permission else false.
	 */
	public boolean isPermissionAvailable (String permissionsKey) {
		// Without a session the check returns true.
		boolean available = true;
		
		if (getSession() != null) {
			available = isPermissionAvailable (permissionsKey, getSession().getUserName());
		}
		if (logger.isLoggable(Level.FINEST)) {
			logger.finest("isPermissionAvailable ("+permissionsKey+") result: "+available);
		}
		return available;
	}

	
	/**
	 * Checks if the user has the permission to perform the capability.
	 * @param permissionsKey String representation of the capability being checked.
	 * @param userId the user's userId.
	 * @return true if the user has the permission to perform the capability.
	 */
	public boolean isPermissionAvailable (String permissionsKey, String userId) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.entering(PermissionsController.class.getName(), "isPermissionAvailable", new String[]{permissionsKey, userId});
		}
		
		boolean available = true;
		
		// permRoles is null when the key is absent. The containsKey test below comes first, so
		// contains is never called on null.
		ArrayList<String> permRoles = (ArrayList<String>) getPermittedRoles(permissionsKey);
		
		// A restriction applies only when an entry exists and does not hold both "anonymous" and
		// "authentic".
		if (permissionsMap.containsKey(permissionsKey) 
				&& (!permRoles.contains(PermissionsKeys.ROLE_ANONYMOUS) || !permRoles.contains(PermissionsKeys.ROLE_AUTHENTIC))) {

			// Only a single role is compared, never "anonymous". Example: with the entry
			// ["manager"], a user who is both owner and manager gets "owner", is not matched here,
			// and is decided by the selected fallback below.
			String role = determineHighestUserRole(userId);	

			if (!(permissionsMap.get(permissionsKey)).contains(role)) {

				// Fallback: the participant's "selected" attribute lists capabilities granted to
				// that user alone. A user not found among the participants is denied.
				Participant targetParticipant = getParticipantsController().getParticipantByName(userId);
				if (targetParticipant != null) {
					JSONArray selectedList = (JSONArray)targetParticipant.getAttributeValue(PermissionsKeys.ROLE_SELECTED);
					if (selectedList==null || !(selectedList.contains(permissionsKey))) {
						available = false;
					}
				}else {
					available = false;
				}
			}
		}
		if (logger.isLoggable(Level.FINEST)) {
			logger.exiting(PermissionsController.class.getName(), "isPermissionAvailable", available);
		}
		return available;
	}
	
    /**
     * Enabling sets download to "none" (an empty entry) and present to owner, manager, creator and
     * selected. Disabling leaves both lists empty, so nothing is sent.
     */
    private void handleDefaultLargeMeetingsMode(boolean largeMeetingsModeEnabled) {  
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(PermissionsController.class.getName(), "handleLargeMeetingsMode");
        }
        
        List permittedDownloadRoles = new ArrayList();
        List permittedPresentRoles = new ArrayList();

        if (largeMeetingsModeEnabled) {
            // now we enable the default large meeting mode settings

            // disable downloads; only owner, managers, creator and selected users may present
            permittedDownloadRoles.add(PermissionsKeys.ROLE_NONE);
            permittedPresentRoles.add(PermissionsKeys.ROLE_OWNER);
            permittedPresentRoles.add(PermissionsKeys.ROLE_MANAGER);
            permittedPresentRoles.add(PermissionsKeys.ROLE_CREATOR);
            permittedPresentRoles.add(PermissionsKeys.ROLE_SELECTED);
        }
        
        if (permittedDownloadRoles.size() > 0) {
            updatePermission(PermissionsKeys.CAPABILITY_DOWNLOAD, permittedDownloadRoles);
        }
        
        if (permittedPresentRoles.size() > 0) {
            updatePermission(PermissionsKeys.CAPABILITY_PRESENT, permittedPresentRoles);
        }
        
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(PermissionsController.class.getName(), "handleLargeMeetingsMode");
        }
    }

	/**
	 * Participant's Controller retrieval method
	 */
	protected ParticipantListController getParticipantsController() {
		// Looked up once and then cached. A session is required the first time this is called.
		if (plController == null) {
			plController = (ParticipantListController) getSession().getController("com.lotus.sametime.meeting.participants"); // Participants extension point
		}
		return this.plController;
	}

	/**
	 * Determines the highest role for a given participant
	 * @param userId String representation of the users ID.
	 * @return String highest role of the user
	 */
	private String determineHighestUserRole (String userId) {
		if (logger.isLoggable(Level.FINEST)) {
			logger.entering(PermissionsController.class.getName(), "determineHighestUserRole", userId);
		}
		
		String role = null;
		
		// The order sets precedence: owner, then creator, then manager. Everyone else, including
		// unknown ids, is treated as "authentic".
		if (userId.equals(getSession().getSpaceOwnerId())) {
			role = PermissionsKeys.ROLE_OWNER;
		} else if (userId.equals(getSession().getSpaceCreator())) {
			role = PermissionsKeys.ROLE_CREATOR;
		} else if (getSession().getManagers().contains(userId)) {
			role = PermissionsKeys.ROLE_MANAGER;
		} else {
			role = PermissionsKeys.ROLE_AUTHENTIC;
		}
		if (logger.isLoggable(Level.FINEST)) {
			logger.exiting(PermissionsController.class.getName(), "determineHighestUserRole", role);
		}
		
		return role;
	}
	
	private void handleRequestError(final int errorCode, final String message) {
		logger.log(Level.WARNING, "Permissions request failed (" + errorCode + "): " + message);
    }
	
	/**
	 * Internal Class for handling Rtc4web requests
	 *
	 */
	class Rtc4webRequestHandler implements RequestHandler {
		/**
		 * Internal Request Error Handler
		 */
		public void error(int errorCode, String errorMessage) {
			// Errors from the map and channel requests made with this handler arrive here. success
			// does nothing.
			handleRequestError(errorCode, errorMessage);
		}

		/**
		 * Internal Request Success Handler
		 */
		public void success() {
		}

	}
	
	/**
	 * Internal class for commands dispatched to update the manager list
	 */
	private class UpdateManagerCommand extends AbstractCommand {
		private List toAdd = null;
		private List toRemove = null;
		
		/**
		 * Default Constructor
		 * @param toAdd List<String> of usernames to add
		 * @param toRemove List<String> of usernames to remove
		 */
		public UpdateManagerCommand (List toAdd, List toRemove) {
			this.toAdd = toAdd;
			this.toRemove = toRemove;
		}
		
		/**
		 * Runs through the dispatcher and has the same effect as calling updateManagerList
		 * directly.
		 */
		public void process() {
			updateManagerList(toAdd, toRemove);
		}
	}

	/**
	 * Internal class for commands dispatched to update a permission
	 */
	private class UpdatePermissionsCommand extends AbstractCommand {
		private String permissionsKey = null;
		private List permittedRoles = null;
		
		/**
		 * Default Constructor
		 * @param permissionsKey String permission capability
		 * @param permittedRoles List of usernames/roles permitted for the capability
		 */
		public UpdatePermissionsCommand (String permissionsKey, List permittedRoles) {
			this.permissionsKey = permissionsKey;
			this.permittedRoles = permittedRoles;
		}
		
		/**
		 * Runs through the dispatcher and has the same effect as calling updatePermission
		 * directly.
		 */
		public void process() {
			updatePermission (permissionsKey, permittedRoles);
		}
	}

}
