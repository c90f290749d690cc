package com.ibm.collaboration.realtime.telephony.sti;

import com.ibm.collaboration.realtime.telephony.sti.command.STICommandInternal;
import com.ibm.collaboration.realtime.telephony.sti.device.CallTarget;
import com.ibm.collaboration.realtime.telephony.sti.event.STIEventInternal;
import com.ibm.collaboration.realtime.telephony.sti.message.STIMessageInternal;
import com.ibm.collaboration.realtime.telephony.sti.participant.Participant;
import com.lotus.sametime.community.Channel;
import com.lotus.sametime.core.types.STId;

import java.util.List;
import java.util.Properties;

//This interface is for the session objects that are used internally by the STI.
public interface UserSession 
{
	// Fires an event
	public void fireEvent(STIEventInternal event);
	
	// Sends a raw chat message to the client
	public void sendMessage(STIMessageInternal message);

	// Gives a type converted command to the session for processing
	public void receivedCommand(STICommandInternal command);
	
	// Adds a channel
	public void addChannel(Channel channel);
	
	// Removes a channel
	public boolean removeChannel(Channel channel);
	
	// Returns whether the channel is in this session
	public boolean hasChannel(Channel channel);
	
	// Gets whether the channel is the primary channel
	public boolean isPrimaryChannel(Channel channel);
	
	// Gets the primary channel
	public Channel getPrimaryChannel();
	
	// Terminates this session
	public void term(int status);
	
	// Returns whether this session is terminated
	public boolean isTerminated();
	
	// Gets this users current token
	public String getToken();
	
	// Gets whether a token is valid
	public boolean isTokenValid();
	
	// Sets this users token
	public void setToken(String token);
	
	// Gets this users user id
	public String getUserId();
	
	// returns this users CommSys Id
	public STId getSTId();
	
	/**
	 * Returns the user's CommSys id as a String; getSTId above returns it as an STId.
	 */
	public String getCommSysUserId();

	// Gets current service default call target
	public CallTarget getDefaultTarget();
	
	// Gets the service preferred target
	public CallTarget getPreferredTarget();
	
	// Sets current service default call target
	public void setDefaultTarget(CallTarget target);
	
	// Sets the service preferred target
	public void setPreferredTarget(CallTarget target);

	// Gets the pbx user softphone extension
	public String getSoftphoneExtension();
	
	// Gets the pbx user desk phone extension
	public String getDeskphoneExtension();
	
	// Get the pbx user ONS number
	public String getONSNumber();
	
	// Get conferencing property
	public Properties getConferencingProperties(String commId);
	
	// Set conferencing property
	public void setConferencingProperties(String commId, Properties conferencingProperties);
	
	// set the conference service to join conference
	public void joinConference(UserSession us, final ConferenceService cs, final String confId, final String mediaType, final Participant me, final List participants, final ConferenceCallbackListener callbackListener);
	
	// get the conference id that the user attempting to join
	public String getConferenceId(String commId);
	
	/**
	 * Gets the participant ids for a commId, the same key getConferenceId takes. The List is raw,
	 * so callers cast each element. The join conference methods take commId as a String, but
	 * expireJoinConference takes a long, so callers holding one form must convert it.
	 */
	public List getParticipantIds(String commId);
	
	// remove conference service parameters from sesssion map
	public void clearJoinConference(String commId);
	
	//expired the join conference session
	public void expireJoinConference(long commId); 
	
	// set client debugging information (used to send debugging information to the client for troubleshooting)
	public void setClientDebuggingEnabled(boolean clientDebugging);
	
	// return whether the client debugging information is enabled
	public boolean isClientDebuggingEnabled();
	
	// set user session time zone
	public void setTimeZone(String timeZone);
	
	// get user session time zone
	public String getTimeZone();
	
	// forward user activity to voice system provider
	public void startMonitor();
	
	// forward activity timeout to voice system provider
	public void stopMonitor();
}
