package com.ibm.collaboration.realtime.telephony.tcspi;

import com.ibm.collaboration.realtime.telephony.Capability;
import com.ibm.collaboration.realtime.telephony.event.CallEvent;
import com.ibm.collaboration.realtime.telephony.event.CallEventFactory;
import com.ibm.collaboration.realtime.telephony.event.ParticipantAddedEvent;
import com.ibm.collaboration.realtime.telephony.event.PropertyChangeEvent;
import com.ibm.collaboration.realtime.telephony.internal.event.CallEventFactoryInternal;
import com.ibm.collaboration.realtime.telephony.internal.event.VideoEvent;
import com.ibm.collaboration.realtime.telephony.tcspi.event.ConferenceControllerListener;
import com.ibm.collaboration.realtime.telephony.tcspi.strings.LogMessages;
import com.ibm.packetswitch.util.protocol.VideoLayout;
import com.ibm.packetswitch.util.protocol.xmlimpl.PacketSwitchStatusProtocolDocument;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.osgi.util.NLS;

/**
 * Call state kept as Properties. Participant property changes are turned into call events here,
 * and selected ones are cached until the call starts.
 */
public class Call extends Properties implements Capability
{ 
	/**
	 * Line separator
	 */ 
	private static final String s_nl = System.getProperty("line.separator"); //$NON-NLS-1$
	private static final Logger logger = Logger.getLogger(Call.class.getPackage().getName()); //$NON-NLS-1$
	private static final String CNAME = Call.class.getName();

	/**
	 * Transient, so not written when the Properties are serialized.
	 */
	private transient ConferenceController conferenceController;

	private transient ConferenceControllerListener conferenceControllerListener;
	
	private String localUserId;

	//Pending media change values per participant, applied once the participant connects.
	private final Map<String, String> participantChangedMedia = new HashMap<String, String>();

	//This map is used to store whether the participant's endpoint device is a computer or not.
	private final Map<String, Boolean> participantIsComputer = new HashMap<String, Boolean>();

	private final String communityId;
	
	/**
	 * Telephony property names that need to be cached until call started
	 */	
	public static final List<String> cachedUntilCallStartedPropertyNames = Arrays.asList(
			"com.ibm.telephony.conferencing.property.VoiceLevel", //$NON-NLS-1$
			"com.ibm.telephony.conferencing.property.Silenced", //$NON-NLS-1$
			"com.ibm.telephony.conferencing.property.SilencedVideo"); //$NON-NLS-1$

	/**
	 * Updated from the new half of the local user's MediaChange value.
	 */
	private int                  mediaFlag = 1;

	// Set to null so we can test if it needs to be set.
	private String meetingRoomId = null;
	
	/**
	 * Only one remote participant's video is displayed at a time. Null means none yet.
	 */
	private String remoteVideoParticipantId = null;

	/**
	 * Cleared when the local user's audio disconnect arrives.
	 */
	private boolean awaitDiscBeforeLeavePlace = false;
	private boolean callStarted = false;
	private boolean joinWithDeviceCallStarted = false;
	private boolean isJoinWithDeviceCall = false;
	private boolean isJoinDeviceCallPropertiesSet = false;

	private List<String> moderatorIDs= new ArrayList<String>();
	private List<UsersInPlace> listOfUsersInPlace = new ArrayList<UsersInPlace>();
	private boolean isRoomOwner = false;
	private boolean isPresenter = false;
	private boolean isCallMuted = false;
	private boolean isLectureStyle = false;
	
	/**
	 * Entry in the list of users in the place, with equality based only on the participant id.
	 */
	class UsersInPlace
	{
		private String participantID ;
		private String displayName;
		private boolean isConnected;
		
		public UsersInPlace(String pId, String dName) {
			participantID = pId;
			displayName = dName;
		}
		public String getParticipantID() {
			return participantID;
		}
		public void setParticipantID(String participantID) {
			this.participantID = participantID;
		}
		public String getDisplayName() {
			return displayName;
		}
		public void setDisplayName(String displayName) {
			this.displayName = displayName;
		}
		@Override
		public boolean equals(Object obj)
		{
			// Display name and connection state take no part in equality.
			UsersInPlace other = (UsersInPlace)obj;
			return getParticipantID().equals(other.getParticipantID());
		}
		public boolean isConnected() {
			return isConnected;
		}
		public void setConnected(boolean isConnected) {
			this.isConnected = isConnected;
		}

	}
	
	/**
	 * 
	 * Handle Telephony property change events and notify the registered listeners.
	 * 
	 * @param id the id of the participant that changed
	 * @param name of the property
	 * @param value new value of the property
	 */
	protected void processParticipantPropertyChanged(String id, String name, String value) {
		// A null or blank id is dropped without logging, dispatching or storing anything.
		if ((id == null) || ((id != null) && (id.trim().length() == 0))) {
			return;
		}
		if (logger.isLoggable(Level.FINE)) {
			logger.log(Level.FINE, NLS.bind(LogMessages.Call_46,new Object[] {id,name,value}));
		}
		// The event starts with no type. Any branch below that leaves it unset, including
		// properties cached until the call starts, reaches the end without a dispatch, and the
		// value is only stored on the participant.
		CallEvent callEvent = CallEventFactory.getInstance().createCallEvent();
		
		
		// see if this is an event we should cache for now
		if (localUserId.equals(id) && !callStarted && cachedUntilCallStartedPropertyNames.contains(name)) {
			if (logger.isLoggable(Level.FINER)) {
				logger.logp(Level.FINER,CNAME,"processParticipantPropertyChanged","For user "+id+", caching property "+name+" until call started"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
			}
		}
		else {		
			if (name.equals("com.ibm.telephony.conferencing.property.Connection")	|| name.equals("com.ibm.telephony.conferencing.property.ConnectionVideo")) { //$NON-NLS-1$ //$NON-NLS-2$
				// Is Audio/Video connection disconnected or connected?
				if (logger.isLoggable(Level.FINER)) {
					Participant participant = getParticipant(id);
					if (participant != null) {
						if (name.equals("com.ibm.telephony.conferencing.property.Connection")) { //$NON-NLS-1$
							logger.logp(Level.FINER,CNAME,"processParticipantPropertyChanged","current com.ibm.telephony.conferencing.property.Connection="+participant.getProperty("com.ibm.telephony.conferencing.property.Connection")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						}
						else {
							logger.logp(Level.FINER,CNAME,"processParticipantPropertyChanged","current com.ibm.telephony.conferencing.property.ConnectionVideo="+participant.getProperty("com.ibm.telephony.conferencing.property.ConnectionVideo")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						}
					}
					else {
						logger.logp(Level.FINER,CNAME,"processParticipantPropertyChanged","participant for participantId "+id+" not found."); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}
				}
				// The disconnected value is handled the same way for audio and video connections,
				// and both mark the user as not connected in the place list.
				if (value.equals("com.ibm.telephony.conferencing.property.Connection.Disconnected")) { //$NON-NLS-1$
					setUserConnected(id, false);
					// see if this was a self user disconnect
					if (name.equals("com.ibm.telephony.conferencing.property.Connection") && awaitDiscBeforeLeavePlace && localUserId.equals(id)) { //$NON-NLS-1$
						System.out.println("******************* self user disconnected event"); //$NON-NLS-1$
						awaitDiscBeforeLeavePlace = false;
						logger.logp(Level.FINER,CNAME,"processParticipantPropertyChanged","received DISCONNECTED for localUserId "+id+". Going to leave place now"); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						// The conference is left directly only when no meeting room id is set.
						if (meetingRoomId == null || meetingRoomId.trim().length() == 0) {
							// The listener is removed before leaving, so no further controller
							// events arrive through it.
							conferenceController.removeConferenceControllerListener(conferenceControllerListener);
							conferenceController.leaveConference();
						}
					}
					if (name.equals("com.ibm.telephony.conferencing.property.Connection") && isConnected(id)) { //$NON-NLS-1$
						callEvent.setEventType("participantDisconnected"); //$NON-NLS-1$
						if (localUserId.equals(id)) {
							removeAVAwareness();
						}
					}
					else if (name.equals("com.ibm.telephony.conferencing.property.ConnectionVideo") && isVideoConnected(id)) { //$NON-NLS-1$
						if (logger.isLoggable(Level.FINE)) {
							logger.fine("ignoring participantId="+id+" name="+name+" value="+value); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
						}
					}
					else if (isConnecting(id)) {
						callEvent.setEventType("participantNoAnswer"); //$NON-NLS-1$
					}
					else if (localUserId.equals(id) && isParticipantPaused(id)) {
						setParticipantProperty(id, "com.ibm.telephony.conferencing.property.Pause", "com.ibm.telephony.conferencing.property.Pause.Resumed"); //$NON-NLS-1$ //$NON-NLS-2$
					}
				}
				else if (value.equals("com.ibm.telephony.conferencing.property.Connection.Connecting") && !isParticipantPaused(id)) { //$NON-NLS-1$
					callEvent.setEventType("participantConnecting"); //$NON-NLS-1$
				}
				else if (value.equals("com.ibm.telephony.conferencing.property.Connection.Connected") && !isParticipantPaused(id)) { //$NON-NLS-1$
					setUserConnected(id, true);
					callEvent.setEventType("participantConnected"); //$NON-NLS-1$
					String mediaFlagChange;
					// The pending entry is removed under the map's lock, so a stored media change
					// is applied at most once.
					synchronized(participantChangedMedia) {
						mediaFlagChange = participantChangedMedia.remove(id);
					}
					// apply a media change that was waiting for the connection
					if (mediaFlagChange != null) {
						if (logger.isLoggable(Level.FINE)) {
							logger.fine("For participantId "+id+", mediaFlagChange="+mediaFlagChange); //$NON-NLS-1$ //$NON-NLS-2$
						}
						setParticipantProperty(id, "com.ibm.telephony.conferencing.property.MediaChange", mediaFlagChange); //$NON-NLS-1$
					}
					// This is set when any participant connects, not only the local user.
					joinWithDeviceCallStarted = true;
					if (isJoinWithDeviceCall && localUserId.equals(id) && !isJoinDeviceCallPropertiesSet) {
						// The flag is set first, so the resume and the cached-property replay run
						// once per call.
						isJoinDeviceCallPropertiesSet = true;
						resume();
						processCachedPropertiesWaitingForCallStartForExternalDevice();
					}
					if (localUserId.equals(id)) {
						setAVAwareNess();
					}
				}
			}
			else if (name.equals("com.ibm.telephony.conferencing.property.Talking")) { //$NON-NLS-1$
				// Any value other than "true", ignoring case, ends talking.
				if (value.equalsIgnoreCase("true")) //$NON-NLS-1$
					callEvent.setEventType("participantBeginTalking"); //$NON-NLS-1$
				else
					callEvent.setEventType("participantEndTalking"); //$NON-NLS-1$
			}
			else if (name.equals("com.ibm.telephony.conferencing.property.Muted")) { //$NON-NLS-1$
				// Muted values other than the two below produce no event.
				if (value.equals("com.ibm.telephony.conferencing.property.Muted.SelfMuted")) //$NON-NLS-1$
					callEvent.setEventType("participantMuted"); //$NON-NLS-1$
				else if (value.equals("com.ibm.telephony.conferencing.property.Muted.UnMuted")) //$NON-NLS-1$
					callEvent.setEventType("participantUnmuted"); //$NON-NLS-1$
			}
			else if (name.equals("com.ibm.telephony.conferencing.property.Pause")) { //$NON-NLS-1$
				// Pause changes from other participants are always processed. The local user's own
				// changes are processed only with an external service provider and a non-SIP
				// conference.
				boolean processEvent = !(localUserId.equals(id) && (!usingExternalServiceProvider() || isSIPConference()));
				
				if (processEvent && value.equals("com.ibm.telephony.conferencing.property.Pause.Paused")) //$NON-NLS-1$
					callEvent.setEventType("participantPaused"); //$NON-NLS-1$
				else if (processEvent && value.equals("com.ibm.telephony.conferencing.property.Pause.Resumed")) //$NON-NLS-1$
					callEvent.setEventType("participantResumed"); //$NON-NLS-1$
			}
			/**
			 * Properties of MuteLock
			 */
			else if (name.equals("com.ibm.telephony.conferencing.property.MuteLocked")) { //$NON-NLS-1$
				// A lock is reported to non-owners always, and to the room owner only in lecture
				// style. Otherwise it is stored without an event.
				if (value.equals("true") && (isRoomOwner && isLectureStyle || !isRoomOwner)) //$NON-NLS-1$
					callEvent.setEventType("participantMuteLocked"); //$NON-NLS-1$
				else if (value.equals("false")) //$NON-NLS-1$
					callEvent.setEventType("participantMuteUnLocked"); //$NON-NLS-1$
				
			}
			/**
			 * Properties of SILENCED
			 */
			else if (name.equals("com.ibm.telephony.conferencing.property.Silenced")) { //$NON-NLS-1$
				if (value.equals("com.ibm.telephony.conferencing.property.Muted.Silenced")) //$NON-NLS-1$
					callEvent.setEventType("participantMutedByModerator"); //$NON-NLS-1$
				else if (value.equals("com.ibm.telephony.conferencing.property.Muted.Unsilenced")) //$NON-NLS-1$
					callEvent.setEventType("participantUnmutedByModerator"); //$NON-NLS-1$
				
			}
			/**
			 Video Silenced
			 */
			else if (name.equals("com.ibm.telephony.conferencing.property.SilencedVideo")) { //$NON-NLS-1$
				if (value.equals("com.ibm.telephony.conferencing.property.Muted.Silenced")) //$NON-NLS-1$
				{
					// A local user who is a moderator is not kept silenced.
					if(id.equalsIgnoreCase(localUserId) && isModerator(localUserId))
					{
						setParticipantProperty(localUserId, "com.ibm.telephony.conferencing.property.SilencedVideo", "com.ibm.telephony.conferencing.property.Muted.Unsilenced"); //$NON-NLS-1$ //$NON-NLS-2$
						setParticipantProperty(localUserId, "com.ibm.telephony.conferencing.property.Silenced", "com.ibm.telephony.conferencing.property.Muted.Unsilenced"); //$NON-NLS-1$ //$NON-NLS-2$
					}
					else
					{
						callEvent.setEventType("participantVideoMutedByModerator"); //$NON-NLS-1$
					}
				}
				else if (value.equals("com.ibm.telephony.conferencing.property.Muted.Unsilenced")) //$NON-NLS-1$
					callEvent.setEventType("participantVideoUnmutedByModerator"); //$NON-NLS-1$
			}
			// Properties associated with the participant role
			else if (name.equals("com.ibm.telephony.conferencing.property.Role") ) { //$NON-NLS-1$
				if (value.equals("com.ibm.telephony.conferencing.property.ModeratorUserRole")) { //$NON-NLS-1$
							moderatorAdded(id,null);
				}
  			else if (value.equals("com.ibm.telephony.conferencing.property.ParticipantUserRole")) { //$NON-NLS-1$
  					// Losing the moderator role is reported as a ParticipantAddedEvent with type
  					// participantModeratorRemoved.
  					ParticipantAddedEvent participantAddedEvent = CallEventFactory.getInstance().createParticipantAddedEvent();
  					participantAddedEvent.setEventType("participantModeratorRemoved"); //$NON-NLS-1$
  					participantAddedEvent.setParticipantId(id);
  					participantAddedEvent.setCommunityId(communityId);
  					participantAddedEvent.setDisplayName(name);
  					participantAddedEvent.setIsModerator(true);
  					dispatchEvent(participantAddedEvent);
					/**
					 If the call is muted and the local user loses the moderator role, the user is
					 silenced again (video and audio).
					 */
  					if(isCallMuted && id.equalsIgnoreCase(localUserId) && !isJoinWithDeviceCall && !isRoomOwner && isModerator(id)) {
  						moderatorIDs.remove(id);
						//set the silenced property to True, so that call gets muted for the user.
						setParticipantProperty(localUserId, "com.ibm.telephony.conferencing.property.SilencedVideo", "com.ibm.telephony.conferencing.property.Muted.Silenced"); //$NON-NLS-1$ //$NON-NLS-2$
						setParticipantProperty(localUserId, "com.ibm.telephony.conferencing.property.Silenced", "com.ibm.telephony.conferencing.property.Muted.Silenced"); //$NON-NLS-1$ //$NON-NLS-2$
					}	
  					if (isModerator(id))
  						moderatorIDs.remove(id);
				}		
			}

			//Prop: END_POINT_IS_COMPUTER
			//Store whether the participant is a computer.
			else if (name.equals("com.ibm.telephony.conferencing.property.EndpointIsComputer")){ //$NON-NLS-1$
				// Any value other than exactly "true" is stored as false.
				final boolean isComputer = value.equals(Boolean.TRUE.toString());
				synchronized(participantIsComputer){
					this.participantIsComputer.put(id, isComputer);
				}
			}
			else if (name.equals("com.ibm.telephony.conferencing.property.ParticipantDialFailure")){ //$NON-NLS-1$
				if (value.equals(Boolean.TRUE.toString())) {
					// A dial failure is reported for remote participants only.
					if (!(localUserId.equals(id))) {// don't mark self users as disconnected
						callEvent.setEventType("participantDisconnected"); //$NON-NLS-1$
					}
				}                
			}
			// MediaFlag event.  Was this a change audio<-->video?
			else if (name.equals("com.ibm.telephony.conferencing.property.MediaChange")){ //$NON-NLS-1$
				if (logger.isLoggable(Level.FINER)) {
					logger.logp(Level.FINER,CNAME,"processParticipantPropertyChanged","Conference with Id "+getId()+" received media change property for "+id+" with value "+value); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$ //$NON-NLS-6$
				}
				if (localUserId.equals(id) && !isParticipantPaused(id)){
					try {
						//media values have the format <newMediaValue>,<oldMediaValue>
						int index = value.indexOf(',');
						if(index > 0){
							int newMediaValue = Integer.parseInt(value.substring(0, index));
							int oldMediaValue = Integer.parseInt(value.substring(index + 1));

							//raise video request event on user's media flag change from voice only to include video 
							if((oldMediaValue & 2) == 0 && (newMediaValue & 2) != 0){
								if (logger.isLoggable(Level.FINER)) {
									logger.logp(Level.FINER,CNAME,"processParticipantPropertyChanged","Conference with Id "+getId()+" requesting video based on media value change"); //$NON-NLS-1$ //$NON-NLS-2$ 
								}
								callEvent.setEventType("callRequestVideo"); //$NON-NLS-1$
								callEvent.setDetails(Boolean.toString(isConferenceCall()));
							}

							mediaFlag = newMediaValue;
						}
					}
					catch (Exception ex) {
						logger.logp(Level.WARNING,CNAME,"processParticipantPropertyChanged",ex.getMessage(),ex); //$NON-NLS-1$
					}   
				}                
			}
			//VideoLayoutArrangement
			else if (name.equals("com.ibm.telephony.conferencing.property.VideoLayoutArrangement")){ //$NON-NLS-1$
				if (logger.isLoggable(Level.FINEST)) {
					logger.logp(Level.FINEST,CNAME,"processParticipantPropertyChanged","Conference with Id "+getId()+" received Video Layout XML\n"+value); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
				}
				//Step: Determine remote participant displaying video.  Only one participant can be remotely displayed.
				if (id.equals(remoteVideoParticipantId)) {
					//the participant channel with video is the same - nothing to do.
				}
				else {
					//Step: Perform safe change.
					try {
						// The same event object is dispatched twice, first as hidden for the old
						// participant and then as displayed for the new one. Its type and
						// participant are overwritten in between.
						if (remoteVideoParticipantId != null) {
							//hide the current participant displayed
							callEvent.setEventType("participantHidden"); //$NON-NLS-1$
							callEvent.setParticipantId(remoteVideoParticipantId);
							dispatchEvent(callEvent);							
						}
						
						remoteVideoParticipantId = id;
						
						//display the new participant selected
						callEvent.setEventType("participantDisplayed"); //$NON-NLS-1$
						callEvent.setParticipantId(id);
						dispatchEvent(callEvent);
					}
					catch (Throwable ex) {
						logger.logp(Level.SEVERE,CNAME,"processParticipantPropertyChanged",ex.getMessage(),ex); //$NON-NLS-1$
					}
				}
				
				//Step: Handle video layouts.
				try {					
					//Step: Wrap XML.
					int pos = 0;
					// Only the first "?>" counts. For "<?xml version=\"1.0\"?><VideoLayout/>", pos
					// lands just after "?>", so the prolog stays in front of the wrapper and the
					// layout goes inside it. A "?>" at index 0 leaves pos at 0, and the value is
					// treated as having no prolog.
					int endpos = value.indexOf("?>"); //$NON-NLS-1$
					
					//Step: Account for xml version string.
					if (endpos > 0) {
						pos = endpos + 2;
					}
					
					StringBuffer sb = new StringBuffer();
					
					//Step: Provide back missing xml version string if necessary.
					if (pos > 0) {
						sb.append(value.substring(0,pos));
					}
					else {
						// Without a prolog, a UTF-8 one is supplied so the wrapped document still
						// starts with an XML declaration.
						sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>"); //$NON-NLS-1$
					}
					
					sb.append("<avps messageType=\"status\">"); //$NON-NLS-1$				
					sb.append("<status><VideoLayouts>"); //$NON-NLS-1$
					sb.append(s_nl);
					
					//Step: Remove first xml version string, if it exists.
					sb.append(value.substring(pos));
					sb.append(s_nl);
					
					sb.append("</VideoLayouts></status></avps>"); //$NON-NLS-1$
					sb.append(s_nl);
					
					String strXML = sb.toString();
					
					if (logger.isLoggable(Level.FINEST)) {
						logger.logp(Level.FINEST,CNAME,"processParticipantPropertyChanged","Conference with Id "+getId()+" processing Video Layout XML\n"+strXML); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
					}					
					
					//Step: Parse into objects.
					PacketSwitchStatusProtocolDocument p = new PacketSwitchStatusProtocolDocument(strXML);
					Collection c = p.getAllVideoLayout();

					//Step: Create collection of VideoLayout;
					ArrayList<VideoLayout> nc = new ArrayList<VideoLayout>();
					
					for (Iterator it = c.iterator(); it.hasNext();) {
						Object o = it.next();
						
						// Items that are not VideoLayout instances are skipped.
						if (o instanceof VideoLayout) {
							VideoLayout vl = (VideoLayout)o;
							
							nc.add(vl);
							
							if (logger.isLoggable(Level.FINEST)) {
								logger.logp(Level.FINEST,CNAME,"processParticipantPropertyChanged","For Conference with Id "+getId()+" a VideoLayout is userId="+vl.getVideoLayoutUserId()+", width="+vl.getVideoLayoutWidth()+", height="+vl.getVideoLayoutHeight()); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$ //$NON-NLS-5$
							}						
						}
					}
					
					//Step: Set call event type so user does not get any participantPropertyChangeEvent or PropertyChangeEvent events.
					callEvent = CallEventFactoryInternal.getInstanceInternal().createVideoEvent();
					
					// callEvent now refers to the new VideoEvent, so the hidden and displayed
					// events sent above are not dispatched again by the final dispatch.
					callEvent.setEventType("providerVideoLayoutChange"); //$NON-NLS-1$
				
					((VideoEvent)callEvent).setVideoLayouts(nc);					
				}
				catch (Throwable ex) {
					logger.logp(Level.SEVERE,CNAME,"processParticipantPropertyChanged",ex.getMessage(),ex); //$NON-NLS-1$
				}
			}
			else if (name.equals("com.ibm.telephony.conferencing.property.AudioSourceIdentifier") || //$NON-NLS-1$
					 name.equals("com.ibm.telephony.conferencing.property.VideoSourceIdentifier") || //$NON-NLS-1$
					 name.equals("com.ibm.telephony.conferencing.property.VoiceLevel") || //$NON-NLS-1$
					 name.equals("com.ibm.telephony.conferencing.property.ParticipantDisplayName")) { //$NON-NLS-1$
				//send property change instead of participant property changed.
				callEvent = CallEventFactory.getInstance().createPropertyChangeEvent();
				// These four properties go out as a PropertyChangeEvent that carries the name and
				// value.
				callEvent.setEventType("participantPropertyChange"); //$NON-NLS-1$
				((PropertyChangeEvent)callEvent).setProperty(name, value);
			}
			/** 
			 * An event is sent when a user wants to unmute themselves when they are muted.
			 */
			else if (name.equals("com.ibm.telephony.conferencing.property.RequestUnMute") ) { //$NON-NLS-1$
				if (value.equals(Boolean.TRUE.toString())) {
					callEvent.setEventType("participantUnmuteRequested"); //$NON-NLS-1$
				}
				else {
					callEvent.setEventType("participantUnmuteRequestCancelled"); //$NON-NLS-1$
				}
			}
		}
		boolean eventDispatched=false;
		// Events with no type or "unknown" are not dispatched, and the property is stored
		// afterwards instead.
		if (callEvent.getEventType()==null || callEvent.getEventType().equals("unknown")) //$NON-NLS-1$
		{
			if (logger.isLoggable(Level.FINE)) {
				logger.fine(LogMessages.ignoringUnknownEventType);
			}
		}
		/**
		 * When the user is in lecture mode and is the presenter and is being video silenced, the property is changed back to SILENCED_NO
		 *
		 */
		else
		{
			callEvent.setParticipantId(id);
			// A presenter in lecture style has video silence reverted rather than stored. The
			// event is still dispatched.
			if (id.equalsIgnoreCase(localUserId) && isPresenter && isLectureStyle && name.equalsIgnoreCase("com.ibm.telephony.conferencing.property.SilencedVideo") && value.equalsIgnoreCase("com.ibm.telephony.conferencing.property.Muted.Silenced")) //$NON-NLS-1$ //$NON-NLS-2$
			{
				setParticipantProperty(localUserId, "com.ibm.telephony.conferencing.property.SilencedVideo", "com.ibm.telephony.conferencing.property.Muted.Unsilenced"); //$NON-NLS-1$ //$NON-NLS-2$
			}
			else
			{
				// The value is stored before dispatch, so listeners reading the participant see
				// the new value.
				getParticipant(id).setProperty(name,value);
			}
			eventDispatched = true;
			dispatchEvent(callEvent);
		}
		if (eventDispatched==false)
		{
			getParticipant(id).setProperty(name, value);
		}
	}
	/**
	 * Entries are matched by participant id only. Ids not in the place list are ignored.
	 */
	private void setUserConnected(String pID,boolean isConnected)
	{
		UsersInPlace userInPlace = new UsersInPlace(pID,null);
		if(listOfUsersInPlace.contains(userInPlace))
		{
			for (UsersInPlace userInPlaceInList : listOfUsersInPlace) {
				if(userInPlaceInList.equals(userInPlace))
				{
					userInPlaceInList.setConnected(isConnected);
				}
			}
		}
	}
}
