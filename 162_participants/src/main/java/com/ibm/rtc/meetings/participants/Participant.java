package com.ibm.rtc.meetings.participants;

import com.ibm.collaboration.realtime.contacts.search.DirectoryInfo;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.internal.PeopleCacheMgr;
import com.ibm.json.java.JSONArray;
import com.ibm.json.java.JSONObject;
import com.ibm.rcp.realtime.livenames.LiveName;
import com.ibm.rtc.meetings.participants.strings.LogMessages;
import com.ibm.rtc.meetings.participants.strings.Messages;

import java.io.IOException;
import java.security.InvalidParameterException;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.StringTokenizer;
import java.util.concurrent.ConcurrentHashMap;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.widgets.Display;

/**
 * Represents a meeting participant.
 *
 */
public class Participant extends AttributeContainer{

    /**
     * Values for joinState; until setJoinState is called the field holds -1, which is none of
     * these.
     */
    public static final int JOINED = 0;
    public static final int INVITED = 1;
    public static final int LEFT = 2;
    
    //STATUS KEYS
    public static final String RECORDING = "recording";
    public static final String PAUSED = "paused";

	private ParticipantListController participantListController = null;

	private String displayName = null;
	private LiveName liveName = null;
	private Image profilePicture = null;
	private String participantImagePath = null;
    /**
     * Holds whatever setData stores, keyed by any object; dispose leaves it untouched.
     */
    private Map<Object,Object> delegateMap = new HashMap<Object,Object>();
    
    private int joinState = -1;
    
    private String sametimeCommunityId = null;
    private String sametimeContactId = null;
    
    private boolean userInfoRequested = false;
    
    private Logger logger = Logger.getLogger(Participant.class.getName());
    
	/**
	 * Constructs a participant with the data provided
	 * 
	 * @param userName The user name, or participant name
	 * @param displayName the display name
	 * @param provider The participant list controller responsible for the participant
	 */
	public Participant(String userName, String displayName, ParticipantListController provider) {
        // The user name becomes the container name returned by getName, which isChair compares
        // with the space owner id.
        super(userName);
        this.setParticipantListController(provider);
		this.displayName = displayName;
	}

	/**
	 * @param image Sets the participant image.
	 *      
	 *             A null value may be passed in. The image may be loaded from
	 *             cache asynchronously. Clients should not dispose of the
	 *             participant image!
	 */
	public void setParticipantImage(final Image image) {
		// On the UI thread the image is replaced at once; otherwise the swap is queued so the old
		// image is disposed on the display thread.
		if(Display.getDefault().getThread() == Thread.currentThread()) {
			setParticipantImageOnDisplayThread(image);
		} else {
			Display.getDefault().asyncExec(new Runnable() {
				public void run() {
					setParticipantImageOnDisplayThread(image);
				}
			});
		}
	}

	/**
	 * Internal method to set the participant image on the display thread
	 * 
	 * @param image
	 */
	private void setParticipantImageOnDisplayThread(Image image) {
		// A replaced image is disposed here, so the participant takes ownership of every image set
		// on it.
		if(profilePicture != null) {
			profilePicture.dispose();
			profilePicture = null;
		}
		profilePicture = image;
	}

	@Override
	public void dispose() {
		super.dispose();
		// Image disposal runs later on the display thread, while the controller is dropped at
		// once; isInvited then reports false.
		Display.getDefault().asyncExec(new Runnable() {
			public void run() {
				if(profilePicture != null && !profilePicture.isDisposed() ) {
					profilePicture.dispose();
				}
			}
		});
		participantListController = null;
	}
	
	/**
	 * @return the particpantImage
	 */
	public Image getParticipantImage() {
		return profilePicture;
	}


	/**
	 * Checks if the user is invited
	 * 
	 * @return true if invited, false otherwise
	 */
	public boolean isInvited() {
		if (getParticipantListController() != null) {
		    return getParticipantListController().isInvited(this);
		} else {
		    return false;
		}
	}
	
	/**
	 * Checks if the user has raised their hand
	 * 
	 * @return true if hand is raised, false otherwise
	 */
	public boolean isHandRaised() {
        // Read from the participant's hand raise attribute
		Attribute handAttr = getAttributeWithName(Attribute.HAND_RAISED_ATTRIBUTE);
        // Only the exact string "true" counts as raised; a missing attribute, an empty string or
        // any other value reads as false.
        boolean result = false;
        if (handAttr != null) {
            String handAttrValue = (String)handAttr.getValue();
            if (handAttrValue != null && !handAttrValue.equals("")) {
                if (handAttrValue.equals("true")) {
                    result = true;
                } else {
                    result = false;
                }
            }
        }
		return result;
	}
	
	private Map<Object,Object> getDelegateMap(){
		return delegateMap;
	}

	/**
	 * Checks if the user is a chair
	 * 
	 * @return true if a chair, false otherwise
	 */
	public boolean isChair() {
		// The participant is chair when its name equals the session's space owner id, ignoring
		// case; with no controller or session the chair id stays null and the result is false.
		String participantId = this.getName();
		String chairId = null;
		if (getParticipantListController() != null && getParticipantListController().getSession() != null) {
		    chairId = getParticipantListController().getSession().getSpaceOwnerId();
		} else {
		    if (getParticipantListController() == null) {
		    if (logger.isLoggable(Level.WARNING)) {
                logger.warning(LogMessages.warning_PARTICIPANT_CHAIR_CONTROLLER_NULL);
            }
		    } else if (getParticipantListController().getSession() == null) {
		        if (logger.isLoggable(Level.WARNING)) {
	                logger.warning(LogMessages.warning_PARTICIPANT_CHAIR_SESSION_NULL);
	            }
		    }
		}
		boolean isChair = false;
		if (participantId != null) {
		    isChair = participantId.equalsIgnoreCase(chairId);
		} else if (logger.isLoggable(Level.WARNING)) {
            logger.warning(LogMessages.warning_PARTICIPANT_NAME_NULL);
	    }
		return isChair;
	}
	
	/**
	 * Stores an arbitrary value under the given key.
	 */
	public void setData(Object key, Object value){
		getDelegateMap().put(key, value);
	}
	
    /**
     * Only shadow participants may be renamed; for any other an InvalidParameterException is
     * thrown and the name is kept.
     */
    public void setShadowDisplayName(String displayName) {
        if (this.isShadow()) {
            this.displayName = displayName;
        } else {
            throw new InvalidParameterException("Can only change the display name for shadow users");
        }
    }

	public Object getData(Object key){
		return getDelegateMap().get(key);
	}
	
	/**
	 * @param liveName The liveName to set.
	 */
	public void setLiveName(LiveName liveName) {
		if (logger.isLoggable(Level.FINER)) {
			if (liveName != null) {
				logger.finer("Setting Livename:"+liveName.getContactId()+", "+liveName.getDisplayName()+
					", "+liveName.getStatus());
			} else {
				logger.finer("In setLiveName() for "+displayName+", liveName was null");
			}
		}
		// Assigned before the name check, which reads the live name through getLiveName.
		this.liveName = liveName;
		// Check the current displayName
		if (displayName != null && !displayName.equals("")) {
		    checkPersonDisplayName(displayName);
		}
		// Also cache the contactId and community
	    if (liveName != null && sametimeContactId == null) {
	      setSametimeContactID(liveName.getContactId());
	      setSametimeCommunityId(liveName.getCommunityId());
		}
	}

	/**
	 * @return Returns the liveName.
	 */
	public LiveName getLiveName() {
		return liveName;
	}

	/**
	 * Checks the shadow attribute of this participant
	 * 
	 * @return true if shadow user
	 */
	public boolean isShadow(){
	    // A missing attribute means not a shadow user; when present the value must be a Boolean.
	    boolean isShadow = false;
	    if (getAttributes().containsKey(Attribute.IS_SHADOW)) {
	        isShadow = (Boolean) getAttributeValue(Attribute.IS_SHADOW);
	    }
		return isShadow;
	}

    public String getSametimeCommunityId() {
      return sametimeCommunityId;
    }
    
    /**
     * Sets the community id; an empty value is stored as null.
     * 
     * @param communityId the community id
     */
    public void setSametimeCommunityId(String communityId) {
      if (communityId != null && communityId.equals("")) {
        sametimeCommunityId = null;
      } else {
        sametimeCommunityId = communityId;
      }
    }
    
    /**
     * Same rule as the community id: an empty contact id is stored as null.
     */
    public void setSametimeContactID(String contactId) {
        if (contactId != null && contactId.equals("")) {
            sametimeContactId = null;
        } else {
            sametimeContactId = contactId;
        }
    }
    
    public String getSametimeContactID() {
        return sametimeContactId;
    }
    
    public Person getSametimePersonObject() {
        if (logger.isLoggable(Level.FINER)) {
            logger.entering(Participant.class.getName(), "getSametimePersonObject");
        }
        Person person = null;
        // Invited participants never yield a Person, even with a live name; the live name itself
        // is cast, so it must be a Person.
        if (!isInvited() && getLiveName() != null){
            // We have a rtc user
            if (logger.isLoggable(Level.FINER)) {
                logger.finer("Using LiveName Person object");
            }
            person = (Person)getLiveName();
        }
        
        if (logger.isLoggable(Level.FINER)) {
            logger.exiting(Participant.class.getName(), "getSametimePersonObject", person);
        }
        return person;
    }
    
    public String getTitle() {
        String title = null;
        Person person = getSametimePersonObject();
        if (person != null) {
            DirectoryInfo directoryInfo = person.getDirectoryInfo();
            if (directoryInfo != null) {
                // When the directory info has no Title key yet, a lookup is started if the cache
                // says one is needed; this call still returns the value read before it.
                title = (String)directoryInfo.get("Title");
                if (! directoryInfo.hasKey("Title")) {
                    if (PeopleCacheMgr.getInstance().lookupNeeded(person)) {
                        PeopleUtil.getPeopleService().loadPersonData(new Person[]{person});
                    }
                }
            }
        }
        return title;
    }
    
    
    public boolean isAnonymous() {
        boolean isAnonymous = false;
        // A missing attribute means not anonymous; when present the value must be a Boolean.
        if (getAttributes().containsKey(Attribute.USERINFO_IS_ANON)) {
            isAnonymous = (Boolean) getAttributeValue(Attribute.USERINFO_IS_ANON);
        }
        return isAnonymous;
    }
    
    public boolean isWebUser() {
        return isMatchingClientType(Attribute.CLIENT_TYPE_WEB);
    }
    
    public boolean isRichUser() {
        return isMatchingClientType(Attribute.CLIENT_TYPE_RICH);
    }

    public boolean isBotUser() {
        return isMatchingClientType(Attribute.CLIENT_TYPE_BOT);
    }
    
    public boolean isMobile() {
        return isMatchingClientType(Attribute.CLIENT_TYPE_MOBILE);
    }
    
    /**
     * Matches ignoring case, or by prefix, e.g. a type of "mobile-ios" matches "mobile"; a
     * participant with no client type attribute matches nothing.
     */
    public boolean isMatchingClientType(String clientType) {
        boolean isWebUser = false;
        if (getAttributes().containsKey(Attribute.USERINFO_CLIENT_TYPE)) {
            String type = (String) getAttributeValue(Attribute.USERINFO_CLIENT_TYPE);
            if (type.equalsIgnoreCase(clientType)){
                isWebUser = true;
            } else if (type.toUpperCase().startsWith(clientType.toUpperCase())) {
                // Also accept client types that start with the requested type
                isWebUser = true;
            }
        }
        return isWebUser;
    }
    
    /**
     * Local updates hand this participant to the controller; other updates are sent as a request
     * keyed by the participant's name.
     */
    public void updateAttributeRequest(String attributeName, Object attributeValue, boolean isLocalOnly) {
        if (isLocalOnly) {
            getParticipantListController().updateAttributeLocally(this, attributeName, attributeValue);
        } else {
            getParticipantListController().updateAttributeRequest(this.getName(), attributeName, attributeValue);
        }
    }
    
	public void removeAttributeRequest(String attributeName,boolean isLocalOnly) {
        if (isLocalOnly) {
            getParticipantListController().removeAttributeLocally(this,attributeName);
        } else {
            getParticipantListController().removeAttributeRequest(this,attributeName);
        }
	}

	/**
	 * @return Returns the name.
	 */
	public String getDisplayName() {
		return displayName;
	}



    /**
     * The raw JSON string is stored under the given key, then every field is also stored as its
     * own attribute; isAnon must be a JSON boolean and every other field a string.
     */
    protected void updateUserInfo(String key, Object value, long timestamp){
        super.updateAttribute(key, value, timestamp);
        try {
            JSONObject object = JSONObject.parse((String)value);
            
            Set<String> keys = object.keySet();
            for (String k: keys) {
                if (k.equals(Attribute.USERINFO_IS_ANON)) {
                    this.updateAttribute(k, (Boolean)object.get(k), timestamp);
                } else {
                    this.updateAttribute(k, (String)object.get(k), timestamp);
                }
            }
            
            // The client type checked here was just stored from the same JSON, so the field order
            // above matters; it decides which fields supply the cached ids.
            if (this.isRichUser()) {
                if (object.containsKey(Attribute.USERINFO_RICH_COMMUNITY_ID)) {
                    this.setSametimeCommunityId((String)object.get(Attribute.USERINFO_RICH_COMMUNITY_ID));
                }
                if (object.containsKey(Attribute.USERINFO_RICH_CONTACT_ID)) {
                    this.setSametimeContactID((String)object.get(Attribute.USERINFO_RICH_CONTACT_ID));
                }
            } else if (this.isWebUser() || this.isMobile()) {
                if (object.containsKey(Attribute.USERINFO_WEB_COMMUNITY_ID)) {
                    this.setSametimeCommunityId((String)object.get(Attribute.USERINFO_WEB_COMMUNITY_ID));
                }
                if (object.containsKey(Attribute.USERINFO_WEB_COMMUNITY_USER_ID)) {
                    this.setSametimeContactID((String)object.get(Attribute.USERINFO_WEB_COMMUNITY_USER_ID));
                }
            } else if (this.isBotUser()) {
                // nothing to cache for bot users
            }

            // The live name is checked against the plain display name before the guest suffix is
            // added, so the suffix never reaches the Person.
            if (object.containsKey(Attribute.USERINFO_DISPLAY_NAME)) {
                displayName =  (String) object.get(Attribute.USERINFO_DISPLAY_NAME);
                if (logger.isLoggable(Level.FINER)) {
                logger.finer("Display name for user -- "+this.getName()+" is :: "+displayName);
                }
                if (displayName != null && !displayName.equals("")) {
                    checkPersonDisplayName(displayName);
                }
                if (getAttributeValue(Attribute.USERINFO_IS_ANON) != null && (Boolean) getAttributeValue(Attribute.USERINFO_IS_ANON)) {
                    displayName = NLS.bind(Messages.guestSuffix, displayName);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
        
        /**
         * Checks the current livename's display name and match it up with updatedName passed in. 
         * If they are not equal, we update livename displayName from the given updatedName.
         * This only happens when livename display name is null or equals to its contactID/canonical display name.
         * This is dependent on the user preference whether to update the canonical names.
         * 
         * @param updatedName DisplayName of the user from some other source
         */
        private void checkPersonDisplayName(final String updatedName) {
            // Only a live name that is a Person is updated; any other kind is left as it is.
            LiveName ln = getLiveName();
            if (ln instanceof Person) {
                Person person = (Person)ln;
                String beautifyPersonName = PeopleUtil.beautifyContactId(person.getContactId());
                
                final String currentDisplayName = person.getDisplayName();
                if (logger.isLoggable(Level.FINE)) {
                    logger.fine("Current DisplayName: "+currentDisplayName+", updatedName: "+
                            updatedName+ ", contactId: "+person.getContactId());
                }
                
                // If we don't have a display name yet or if the display name equals the bare contact ID(beautified),
                // Try to update the display name 
                if (currentDisplayName == null || currentDisplayName.equals("")) {
                    person.setDisplayName(updatedName);
                }
                else if (Activator.getDefault().shouldUpdateCanonicalNames() && !currentDisplayName.equalsIgnoreCase(updatedName)) {
                    if (logger.isLoggable(Level.FINER)) {
                        logger.finer("Updating Canonical Names allowed, the new display name doesn't match");
                    }
                    if( (currentDisplayName.equalsIgnoreCase(beautifyPersonName)) 
                            || (currentDisplayName.equalsIgnoreCase(person.getContactId()))) {
                        person.setDisplayName(updatedName);
                    }
                }
            }
        }

    /**
     * The "selected" attribute value is parsed into a JSONArray before it is stored;
     * other attributes are stored as given.
     */
    @Override
    public void updateAttribute(String name, Object value, long timestamp) {
        // "selected" is stored as a parsed JSONArray, not the raw string; if parsing fails the
        // previous value stays in place.
        if (name.equals(Attribute.SELECTED)) {
            try {
                super.updateAttribute(name, JSONArray.parse((String)value), timestamp);
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            super.updateAttribute(name, value, timestamp);
        }
    }

    @Override
    protected void removeAttribute(String name) {
        super.removeAttribute(name);
    }

    public void requestRaiseHand () {
        this.getParticipantListController().getNotificationCenter().notify(this,
                ParticipantEvents.PARTICIPANT_RAISE_HAND,
                true);
    }

    public void requestLowerHand () {
        // Same event as raising, with a false value
        this.getParticipantListController().getNotificationCenter().notify(this,
                ParticipantEvents.PARTICIPANT_RAISE_HAND,
                false);
    }

    public void setJoinState(int state) {
        this.joinState = state;
    }
    
    public int getJoinState() {
        return joinState;
    }

    private void setParticipantListController(ParticipantListController participantListController) {
        this.participantListController = participantListController;
    }

    public ParticipantListController getParticipantListController() {
        return participantListController;
    }

    private Map<String,String> getCapabilitiesMap() {
        // Rebuilt on every call from the current attribute; empty when there is no capabilities
        // attribute.
        Map<String,String> capabilitiesMap = new ConcurrentHashMap<String,String>();
        String capabilities = null;
        // getAttributes holds Attribute objects, hence the cast before the value is read.
        Attribute capAttr = (Attribute) getAttributes().get(Attribute.CAPABILITIES_KEY);
        if (capAttr != null) {
            capabilities =  (String) capAttr.getValue();
        }
        if (capabilities != null) {
            // Each entry is trimmed and split at its first '=', e.g. "audio=1, video=2" gives
            // audio to 1 and video to 2; a repeated key keeps its last value.
            StringTokenizer st = new StringTokenizer(capabilities, ",");
            while (st.hasMoreTokens()) {
                String nextCap = st.nextToken().trim();
                int equalsIndex = nextCap.indexOf("=");
                String key = nextCap.substring(0, equalsIndex);
                String keyValue = nextCap.substring(equalsIndex+1, nextCap.length());
                if (logger.isLoggable(Level.FINEST)) {
                    logger.finest("Key: "+key+", Value: "+keyValue);
                }
                capabilitiesMap.put(key, keyValue);
            }
            return capabilitiesMap;
        } else {
            return capabilitiesMap;
        }
    }

    /**
     * Checks to see if a participant has a particular capability defined.
     * @param capability
     * @return true if the participant has the capability, false otherwise.
     */
    public boolean hasCapability(String capability) {
        boolean hasCapability = false;
        Map<String,String> capabilities = getCapabilitiesMap();
        if (capabilities.containsKey(capability)) {
            hasCapability = true;
        }
        return hasCapability;
    }

    /**
     * Returns -1 when the capability is missing or its value is not an integer, e.g. "video=beta".
     */
    public int getCapabilityVersion(String capability) {
        int version = -1;
        Map<String,String> capabilities = getCapabilitiesMap();
        if (capabilities.containsKey(capability)) {
            String versionProperty = capabilities.get(capability);
            try {
                version = Integer.valueOf(versionProperty);
            } catch (NumberFormatException nfe) {
                // The version value will not be set
            }
        }
        return version;
    }

    /**
     * @param participantImagePath the participantImagePath to set
     */
    public void setParticipantImagePath(String participantImagePath) {
        this.participantImagePath = participantImagePath;
    }

    /**
     * @return the participantImagePath
     */
    public String getParticipantImagePath() {
        return participantImagePath;
    }

    /**
     * @param userInfoRequested the userInfoRequested to set
     */
    public void setUserInfoRequested(boolean userInfoRequested) {
        this.userInfoRequested = userInfoRequested;
    }

    /**
     * @return the userInfoRequested
     */
    public boolean getUserInfoRequested() {
        return userInfoRequested;
    }
}
