package com.ibm.collaboration.realtime.telephony.tcspi;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.Capability;
import com.ibm.collaboration.realtime.telephony.core.strings.Errors;
import com.ibm.collaboration.realtime.telephony.exception.InvalidOperationException;
import com.ibm.collaboration.realtime.telephony.internal.util.TelephonyCoreUtil;
import com.ibm.collaboration.realtime.telephony.tcspi.strings.LogMessages;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * Call state kept as Properties. Participant settings are not stored here; they are pushed to the
 * conference controller as user properties.
 */
public class Call extends Properties implements Capability {
	/**
	 * Each action is passed to the controller as its int flag, so the flag values must match what
	 * the controller expects.
	 */
	public enum MediaControlAction {
		//actions
		STOP(1), START(2);

		private int actionFlag;

		private MediaControlAction(int actionFlag) {
			this.actionFlag = actionFlag;
		}

		public int getActionFlag(){
			return actionFlag;
		}
	}
	/**
	 * The flags work as bits: AUDIOVIDEO (3) is AUDIO (1) combined with VIDEO (2).
	 */
	public enum MediaType {
		//types
		AUDIO(1), VIDEO(2), AUDIOVIDEO(3);

		private int typeFlag;

		private MediaType(int typeFlag) {
			this.typeFlag = typeFlag;
		}

		public int getTypeFlag(){
			return typeFlag;
		}
	}
    private static final Logger logger = Logger.getLogger(Call.class.getPackage().getName());


    private static final String CNAME = Call.class.getName();

    private transient ConferenceController conferenceController;
    
    private String moderatorId;
    private String localUserId;

    
    private final Map participantsById = new HashMap();
    /** Media changes per participant; cleared when a participant is invited again. */
    private final Map<String, String> participantChangedMedia = new HashMap<String, String>();
    /** Participants to invite once the call is ready. */
    private final List initialAddresses = new ArrayList();
    private transient TCSPICallServiceProvider service;
	private String legacyClientIncluded = null;
	private String serviceProviderId = null;

	/**
	 * Raised once per successful invite or dial. The shown removals never take it below zero.
	 */
	private int currentParticipantCount = 0;
	/** Media capability flag passed when dialing */
	private int mediaFlag = 0x1;

	private String meetingRoomId = null;
    /** Remember if Sametime used a legacy server */
	private boolean usingLegacyServer = true;
	/**
	 * Sametime server supports SIP conference add (without sipAddControl call)
	 */
	private boolean sipConference = false;
	private boolean isSIPTrunkingCall = false;

	private boolean delayCreateConference = false;
	private boolean callStarted = false;
	
	private boolean isJoinWithDeviceCall = false;
	
	private boolean isPresenter = false;

    public String getParticipantProperty(String participantId, String key) {
        return getParticipant(participantId).getProperty(key);
    }
	/**
	 * A display name change also renames the participant before the property is written. Every
	 * property is written with the application public property type.
	 */
	public void setParticipantProperty(String participantAddress, String propertyName, String propertyValue){
		

		if (propertyName.equals("com.ibm.telephony.conferencing.property.ParticipantDisplayName")){
			conferenceController.rename(participantAddress, propertyValue);
		}

		conferenceController.setUserProperty(participantAddress, propertyName, propertyValue, "com.ibm.telephony.conferencing.property.ApplicationPublicPropertyType");
	}

	public void setParticipantProperty(List participantAddresses, String propertyName, String propertyValue){
		conferenceController.setUserProperty(participantAddresses, propertyName, propertyValue, "com.ibm.telephony.conferencing.property.ApplicationPublicPropertyType");
    }

    /**
     * Without a VoiceLevel property the volume is 0.5. A stored value that is not a number makes
     * the Double constructor throw NumberFormatException.
     */
    public double getParticipantVolume(String participantId) {
        if (getParticipantProperty(participantId ,"com.ibm.telephony.conferencing.property.VoiceLevel") !=null)
            return (new Double(getParticipantProperty(participantId ,"com.ibm.telephony.conferencing.property.VoiceLevel"))).doubleValue();
        else
            return .5D;
    }
    
    public void setParticipantVolume(String participantId, double volume) {
    	setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.VoiceLevel", Double.toString(volume));
    }
    /**
     * The outcome depends on who is muted and who is moderator. The local user sets their own mute
     * state. A moderator silences a non-moderator's audio and video, but only another moderator's
     * audio. A non-moderator muting someone else matches no branch and does nothing, without any
     * exception. localUserId must be set or this throws NullPointerException.
     */
    public void muteParticipant(String participantId, boolean muted)
    throws InvalidOperationException
    {
        if (logger.isLoggable(Level.FINER)) {
            logger.logp(Level.FINER,CNAME, "muteParticipant","muteParticipant called"
            		+ " with muted=" + muted);
        }

    	if(localUserId.equals(participantId)){
    		if (muted){
    			//mute myself
    			setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.Muted", "com.ibm.telephony.conferencing.property.Muted.SelfMuted");
    		} else{
    			//unmute myself
    			setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.Muted", "com.ibm.telephony.conferencing.property.Muted.UnMuted");

    			// A non-moderator unmuting themselves also clears any silencing, video first, then
    			// audio.
    			if (!isModerator(participantId)){
    				//if the participant is not a moderator then unsilence myself too
        			setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.SilencedVideo", "com.ibm.telephony.conferencing.property.Muted.Unsilenced");

    				//unsilence also applies to the audio
    				setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.Silenced", "com.ibm.telephony.conferencing.property.Muted.Unsilenced");

    			}
    		}
    	} else if (isModerator(localUserId) && !isModerator(participantId)){
    		//if the fellow participant is not a moderator - silence or unsilence him/her
    		silenceParticipant(participantId, muted);
    	} else if (isModerator(localUserId) && isModerator(participantId)){
    		//if the fellow participant is a moderator too - only the audio is silenced or unsilenced
    		silenceParticipantAudio(participantId, muted);
    	}

    }

    /**
     * Silence Audio only
     * @param participantId
     * @param muted
     */
    public void silenceParticipantAudio(String participantId, boolean muted)
    throws InvalidOperationException
    {
        final String methodName = "silenceParticipantAudioOnly";
        if (logger.isLoggable(Level.FINER)) {
        	logger.logp(Level.FINER,CNAME, methodName,"silenceParticipantAudio called"
            		+ " with muted=" + muted);
        }
       	if (muted){
		//silence the participant
    	setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.Silenced", "com.ibm.telephony.conferencing.property.Muted.Silenced");
		} else{
		setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.Silenced", "com.ibm.telephony.conferencing.property.Muted.Unsilenced");
		}
    }

    /**
     * Silence audio and video of a participant; moderators only
     * @param participantId
     * @param muted
     */
    public void silenceParticipant(String participantId, boolean muted)
    throws InvalidOperationException
    {
        // Unlike silenceParticipantAudio, this checks for the moderator role and throws when the
        // local user is not a moderator.
        final String methodName = "silenceParticipant";
        if (logger.isLoggable(Level.FINER)) {
        	logger.logp(Level.FINER,CNAME, methodName,"silenceParticipant called"
            		+ " with muted=" + muted);
        }

        if (isModerator(localUserId)){
           	if (muted){
    		//Mute Audio and Video
    		setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.Silenced", "com.ibm.telephony.conferencing.property.Muted.Silenced");
    		setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.SilencedVideo", "com.ibm.telephony.conferencing.property.Muted.Silenced");
    		} else{
    		//Unsilence Audio and Video
    		setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.Silenced", "com.ibm.telephony.conferencing.property.Muted.Unsilenced");
    		setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.SilencedVideo", "com.ibm.telephony.conferencing.property.Muted.Unsilenced");
    		}
        } else {
        	throw new InvalidOperationException(Errors.moderator_only);
    	}


    }

    /**
     * There is no moderator check here. MuteLocked is written first as "true" or "false", then the
     * silenced properties follow it. The local user match ignores case, unlike the equals checks
     * elsewhere in this class.
     */
    public void muteLockParticipant(String participantId, boolean muted)
    throws InvalidOperationException
    {
        final String methodName = "muteLockParticipant";
        if (logger.isLoggable(Level.FINER)) {
             logger.logp(Level.FINER, CNAME, methodName,"muteLockParticipant called with muted="+ muted);
        }

		setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.MuteLocked", Boolean.valueOf(muted).toString());

		/**
		 * If muteLock then remove request to unmute, since we just got a muteLock.
		 * If unmuteLock, then automatically just unmute and remove any properties that indicate participant is muted.
		 */
		if (muted){

			// muted is true in this branch, so this always writes "false" and withdraws any
			// pending unmute request.
			setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.RequestUnMute", Boolean.valueOf(!muted).toString());

			setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.Silenced", "com.ibm.telephony.conferencing.property.Muted.Silenced");
			setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.SilencedVideo", "com.ibm.telephony.conferencing.property.Muted.Silenced");
			if (participantId.equalsIgnoreCase(localUserId)){
				//if muteLock by moderator set presenter to false
				isPresenter = false;
			}
		} else {
			//unmuteLock by moderator set presenter to true
			setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.Silenced", "com.ibm.telephony.conferencing.property.Muted.Unsilenced");
			setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.SilencedVideo", "com.ibm.telephony.conferencing.property.Muted.Unsilenced");
			if (participantId.equalsIgnoreCase(localUserId)){
				isPresenter = true;
			}
		}
    }
    public void requestParticipantUnmute(String participantId, boolean requestUnmute)
    throws InvalidOperationException
    {


		setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.RequestUnMute", Boolean.valueOf(requestUnmute).toString());

    }
    /**
     * The controller must be a PlacesConferenceController, or the cast throws ClassCastException.
     */
    public void mediaControl(String socketId,	MediaControlAction mediaAction, MediaType mediaType)
    throws InvalidOperationException

    {
    	((PlacesConferenceController)conferenceController).mediaControl(socketId, mediaAction.getActionFlag(), mediaType.getTypeFlag());

    }

	/**
	 * When the call is ready, the participant is invited at once; otherwise the address is queued
	 * in initialAddresses unless it was already added. The inviteParticipant result decides what
	 * happens: 0 counts the participant, 1 may dial directly, and anything else does nothing.
	 */
	public void addParticipant(Address addr){
		// Invite the participant if the call is ready, otherwise save it to add later.
		if (logger.isLoggable(Level.FINER)) {
			logger.logp(Level.FINER, CNAME, "addParticipant", "Adding participant "
					+ addr);
		}

		// If the conference is already started, then we can invite the participant.
		if (isReady()){
			// If inviteParticipant throws, rc stays 2. The participant is then neither counted nor
			// queued.
			int rc = 2;

		    // Clean up audio being muted for the case of reinviting a muted participant.
		    synchronized (participantChangedMedia) {
		        participantChangedMedia.remove(addr.getParticipantId());
            }

				try {
					rc = inviteParticipant(addr);

				}
				catch (Throwable e){
					if (logger.isLoggable(Level.WARNING)){
						logger.log(Level.WARNING, e.getMessage(), e);
					}
				}
			// invitation started
			if ( rc == 0){
				currentParticipantCount++;
			}

			// invitation started, but not delivered: dial the participant directly
			else if ( rc == 1){

				boolean doDelayCreateConf = false;
				// When requested, don't create the conference on the add of the local user.
				if (delayCreateConference && addr.getParticipantId().equals(localUserId)){
					doDelayCreateConf = true;
				}
				// A direct dial happens only for the local user, when there is no meeting room, or
				// for an offline address.
				if ( (addr.getParticipantId().equals(localUserId))
					|| (meetingRoomId == null)
					|| addr.isOffline()){


					if (!doDelayCreateConf){

					    PersonInternal person = PeopleUtil.getPerson(addr.getParticipantId(), addr
					            .getCommunityId());
					    /* The moderator is dialed with the moderator role, everyone else with the
					     *  participant role.
					     */
					    String role = "com.ibm.telephony.conferencing.property.ParticipantUserRole";

						// The moderator role is used only when a moderator is known and this
						// participant is that moderator.
						if (moderatorId != null && isModerator(addr.getParticipantId())){
							//use role=moderator when creating the conference
							if (logger.isLoggable(Level.FINE)) {
								logger.log(Level.FINE,
										NLS.bind(LogMessages.Call_37,
												addr.getParticipantId()));
							}

							role = "com.ibm.telephony.conferencing.property.ModeratorUserRole";

						}

						boolean isSipCall = false;
						String addressURI = addr.getAddressUri();
						if(isSipUri(addressURI) && isUriRegisteredWithOurProxy(addressURI)){
							if(addr.getParticipantId().equals(localUserId) && logger.isLoggable(Level.FINER)){
								logger.logp(Level.FINER, CNAME, "addParticipant", "For SUT Lite /AV calls" +
										" setting presence from the client code for participant " +
										localUserId + " using telephony URI=" + addressURI +
										" is SIP trunk call value :"+ isSIPTrunkingCall);
							}

							isSipCall = true;
							/*
							 * Need to check for outdial SIP trunking call.
							 */
							if(isSIPTrunkingCall && addr.getParticipantId().equals(localUserId)){
								//if this is trunking call get the telephone alias from the service
								String tempUri =addressURI;
								try{
									// A null alias or a failed lookup falls back to the original
									// address URI.
									addressURI = service.getTelephoneAlias(person, isSIPTrunkingCall);
									if(addressURI==null){
										addressURI = tempUri;
									}else if(logger.isLoggable(Level.FINER)){
										logger.logp(Level.FINER, CNAME, "addParticipant", "For outbound " +
												"SIP Trunking call by participant " +
												localUserId + " using telephony URI=" + addressURI);
									}
								}catch(Exception e){
									addressURI = tempUri;
									logger.logp(Level.WARNING, CNAME, "addParticipant", e.getMessage(), e);
								}
							}
						}
						else if (isSIPTrunkingCall){
							isSipCall = true;
						}

						if (logger.isLoggable(Level.FINE)){
							logger.logp(Level.FINE, CNAME, "addParticipant", "Going to determine which Dial method to use: "
									+ "legacyClientIncluded="+this.legacyClientIncluded
									+ ", usingLegacyServer="+usingLegacyServer
									+ ", sipConference=" +sipConference
									+ ", ourSip=" +isSipCall
									+ ", isSIPTrunkingCall="+isSIPTrunkingCall
									+ ", addrUri=" +addressURI);
						}


						// Every condition must hold to use the Places dial with a media flag.
						// Otherwise the plain controller dial is used, which never sets
						// callStarted.
						if ((conferenceController instanceof PlacesConferenceController) &&
						    (!person.isExternal() || isSIPTrunkingCall)
       					    && legacyClientIncluded == null && !usingLegacyServer && sipConference && isSipCall) {
							
							// Only the local user's endpoint is checked; any other dialed address
							// counts as not a computer.
							boolean isComputer = (addr.getParticipantId().equals(localUserId)) ?
							service.isComputer(addressURI) : false;
							
							setParticipantProperty(localUserId,
									"com.ibm.telephony.conferencing.property.EndpointIsComputer",
									Boolean.toString(isComputer));
							System.out.println("$$$$$$$$$$$$$$$$$$$$$$ dial");

					    	((PlacesConferenceController)conferenceController).dial(addr.getParticipantId(),
					    			addr.getParticipantName(),
					    			processAddressURI(addressURI, !(addr.getParticipantId().equals(localUserId))),
							                        role,
					    			(addr.getParticipantId().equals(localUserId))?"com.ibm.telephony.conferencing.dialmode.Default":"com.ibm.telephony.conferencing.dialmode.Prompt",
									mediaFlag);
					    	// The call is set to the started state right after this dial.
					    	callStarted = true;
								
 							} else {
								setParticipantProperty(localUserId,
										"com.ibm.telephony.conferencing.property.EndpointIsComputer", Boolean.FALSE.toString());
							conferenceController.dial(addr.getParticipantId(), addr.getParticipantName(),
						                                      processAddressURI(addressURI, true),
						                                      role,
									(addr.getParticipantId().equals(localUserId))?"com.ibm.telephony.conferencing.dialmode.Default":"com.ibm.telephony.conferencing.dialmode.Prompt");
							// Only the plain dial path can mark the call as joined with a device.
							if(service.isInternalServiceProviderId(serviceProviderId)) 
							{
								isJoinWithDeviceCall = true;
							}
                        }
						// Counted once per dial, whichever dial path was taken.
						currentParticipantCount++;
					}
				}
			}
		}
		else if (!participantAlreadyAdded(addr)){
			// Save it for later, when the call is ready to proceed.
			initialAddresses.add(addr);
		}
	}

    /***
     * Hangs up the participant. When the local user is removed, the AV awareness
     * of the local user is removed as well.
     */
	public void removeParticipant(String participantId){
		// The hangup happens before any local clean-up. Removing the local user also drops AV
		// awareness and rewrites the local role property from the moderator status.
		conferenceController.hangupUser(participantId);
	    if (participantId.equals(localUserId)) {
		removeAVAwareness();
   		if (logger.isLoggable(Level.FINER)){
			logger.logp(Level.FINER, CNAME, "removeParticipant", "For SUT Lite / AV calls" +
					" removing presence from the client code for participant " +
					localUserId + " is SIP trunk call value :"+ isSIPTrunkingCall);
		}
   		if (isModerator(participantId))
   			setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.Role", "com.ibm.telephony.conferencing.property.ModeratorUserRole");
   		else 
   			setParticipantProperty(participantId, "com.ibm.telephony.conferencing.property.Role", "com.ibm.telephony.conferencing.property.ParticipantUserRole");
	    }

		Participant p = (Participant) participantsById.get(participantId);
		// Only known participants, or the local user, are subtracted, and only once the call is
		// ready.
		if (isReady() && (p != null || localUserId.equals(participantId))){
			// Only decrease participant count if they had actually been invited.
			if (currentParticipantCount > 0) {
				currentParticipantCount--;
			}

		}
	}

	/**
	 * The whole list size is subtracted without checking that each id was invited, so duplicates
	 * count twice. The result is floored at zero: a count of 3 minus 5 ids gives 0, while 5 minus
	 * 2 gives 3.
	 */
	public void removeParticipants(List participantIdList){
		conferenceController.hangupUsers(participantIdList);

		// Only decrease participant count if they had actually been invited.
		if (isReady()){
		    int numUsers = participantIdList.size();
		    // Be careful not to give negative current participant count
			if (currentParticipantCount - numUsers > 0) {
			    currentParticipantCount -= numUsers;
			} else {
			    currentParticipantCount = 0;
			}
		}
	}

    /*
     * This is an artificial determination based on the Sametime feature set of capabilities.  This logic
     * must evolve as new clients are introduced with updated features.
     */
    protected boolean isLegacyClient(Address addr) {
        boolean isLegacy = true;
        PersonInternal person = PeopleUtil.getPerson(addr.getParticipantId(), addr.getCommunityId());

        if (!person.isExternal() && !person.isCapabilitySupported("com.ibm.st.capSoftphone")) {
            if (logger.isLoggable(Level.FINE)){
                StringBuffer buf = new StringBuffer();
                buf.append("Legacy client detected for addr=")
                    .append(addr)
                    .append(" unsupported capability=")
                    .append("com.ibm.st.capSoftphone")
                    .append(" person.getId()=")
                    .append(person.getId())
                    .append(" person.getName()=")
                    .append(person.getName())
                    .append(" person.getDisplayName()=")
                    .append(person.getDisplayName())
                    .append(" person.getContactId()=")
                    .append(person.getContactId())
                    .append(" person.getCommunityId()=")
                    .append(person.getCommunityId())
                    .append(" person.getGatewayCommunity()=")
                    .append(person.getGatewayCommunity());
                logger.logp(Level.FINE, CNAME, "isLegacyClient", buf.toString());
            }
        } else {
            isLegacy = false;
        }

        return isLegacy;
    }

    /*
     * For each participant check the endpoint capabilities to determine if a legacy endpoint is included
     * in the conference.
     */
    protected String includesLegacyClient(List initialAddresses) {
        String legacyName = null;
        Iterator addrIter;

        if (initialAddresses != null){
            addrIter = initialAddresses.iterator();
            while(legacyName == null && addrIter.hasNext()){
                Address addr = (Address)addrIter.next();
                if (isLegacyClient(addr)){
                    if (addr.getParticipantName() != null){
                        legacyName = addr.getParticipantName();
                    } else {
                        legacyName = addr.getParticipantId();
                    }
                }
            }
        }
        return legacyName;
    }

	protected void setLegacyClientIncluded(String name){
		this.legacyClientIncluded  = name;
	}

	/**
	 * Addresses are rewritten only for participants other than the initiator. With the internal
	 * provider, the scheme is stripped and replaced by the one from the proxy registration. When
	 * the address has no '@', "@" plus the registration host is appended. For example, with scheme
	 * S and host H, "tel:5551234" becomes S + "5551234@" + H. H323 addresses get the host but no
	 * scheme. Any exception is logged, and whatever has been built so far is returned.
	 */
	protected String processAddressURI(String destinationURI, boolean isNotInitiator) {
		System.out.println("processAddressURI :: uri :: "+destinationURI + " externalUser :: "+isNotInitiator);
		try {
			// whether the scheme from the proxy registration is put in front of the address
			boolean prependScheme = false;
			// whether the host from the proxy registration is appended (address has no host)
			boolean appendHost=false;
			if(isNotInitiator && service.isInternalServiceProviderId(serviceProviderId)){
				// First determine the sip address type.
				if(TelephonyCoreUtil.isSipUri(destinationURI) && !TelephonyCoreUtil.validateCompleteURI(destinationURI)){ //it is SIP address
					int startIdx;  //remove sip or sips from the beginning
					// A SIP URI that does not start with "sip:" is assumed to start with "sips:".
					if(destinationURI.startsWith("sip:")){
						startIdx = "sip:".length();
					} else {
						startIdx = "sips:".length();
					}
	
					destinationURI = destinationURI.substring(startIdx, destinationURI.length());//get rid of"sip:"
					prependScheme = true;
					appendHost = destinationURI.indexOf("@") != -1 ? false:true;
				} else if(TelephonyCoreUtil.isTelUri(destinationURI)){ //it is TEL address
					destinationURI = destinationURI.substring("tel:".length(), destinationURI.length());
					prependScheme =true;
					appendHost = destinationURI.indexOf("@") != -1 ? false:true;
				} else if (TelephonyCoreUtil.isH323Uri(destinationURI)){ //it is  h323 address
					appendHost = destinationURI.indexOf("@") != -1 ? false:true;
				} else if(TelephonyCoreUtil.containsValidPhoneCharacters(destinationURI)){
					prependScheme = true;
					appendHost = destinationURI.indexOf("@") != -1 ? false:true;
				}
				
			    // Index 0 holds the registration host and index 1 the scheme.
			    String[] ipAndSchemeFromPR = getPRHostAndScheme();
				
			    String schemeToUse = ipAndSchemeFromPR[1];
				if (prependScheme){
					destinationURI = schemeToUse + destinationURI;
				}
				if (appendHost){
					String serverAddress = ipAndSchemeFromPR[0];
					
					destinationURI = destinationURI + "@" + serverAddress;
				}
			}else if(isNotInitiator && !service.isInternalServiceProviderId(serviceProviderId) && destinationURI!=null && destinationURI.startsWith("tel:")){
				String tempTel = destinationURI.substring("tel:".length(), destinationURI.length());
				destinationURI = tempTel;
			}
			
			
		} catch(Exception e){
			logger.warning("Error in parsing uri :: "+e);
		}
		System.out.println("*************************"+destinationURI);
		return destinationURI;
	}
	
	
}
