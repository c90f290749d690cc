package com.ibm.collaboration.realtime.internal.telephony;

import com.ibm.collaboration.realtime.telephony.Participant;

import java.util.Properties;

/**
 * Interface to encapsulate the various property setters supported by a participant.
 * 
 */
public interface ParticipantInternal extends Participant {
	
	/**
	 * Internal use only.
	 * Sets the address URI of this participant.
	 * 
	 * @param addressUri - address uri of the participant.
	 */
	public void setAddressUri(String addressUri);
	
	/**
	 * Internal use only.
	 * Sets the display name of this participant.
	 * 
	 * @param displayName - set display name of this participant.
	 */
	public void setDisplayName(String displayName);
	
	/**
	 * Internal use only.
	 * Sets if participant microphone is muted.
	 * 
	 * @param isAudioMuted - if audio is muted.
	 */
	public void setIsAudioMuted(boolean isAudioMuted);
	
	/**
	 * Internal use only.
	 * Sets if participant is microphone muted by current user as moderator.
	 * 
	 * @param isAudioMutedByModerator - if audio is muted by moderator.
	 */
	public void setIsAudioMutedByModerator(boolean isAudioMutedByModerator);
	
	/**
	 * Internal use only.
	 * Sets if participant is paused.
	 * 
	 * @param isPaused - if this participant is paused.
	 */
	public void setIsPaused(boolean isPaused);
	
	/**
	 * Internal use only.
	 * Sets if participant is talking - i.e. voice activity has been detected in the recent past from the
	 * participant's endpoint.
	 * 
	 * @param isTalking - if this participant is talking.
	 */
	public void setIsTalking(boolean isTalking);
		
	/**
	 * Internal use only.
	 * Sets if participant is video muted.
	 * 
	 * @param isVideoMuted - if video is muted
	 */
	public void setIsVideoMuted(boolean isVideoMuted);

	/**
	 * Internal use only.
	 * Sets if participant is video muted by the current user as moderator. The rights of
	 * a caller to moderate another participant are dependent on the application.
	 * 
	 * @param isVideoMutedByModerator - if video is muted by moderator.
	 */	
	public void setIsVideoMutedByModerator(boolean isVideoMutedByModerator);
	
	/**
	 * Internal use only.
	 * Sets the visibility property to true/false. The video of a participant is considered as not visible when
	 * the application hides the cell for the participant.
	 * 
	 * @param isVisible - true if participants video is visible
	 */
	public void setIsVisible(boolean isVisible);
	
	/**
	 * Sets the properties of this participant.
	 * 
	 * @param properties - to associate with the participant.
	 */
	public void setProperties(Properties properties);

	/**
	 * Sets a submitted providerData object with the participant.
	 * This object can be the use to uniquely identify a participant as defined by the provider
	 * of the service.
	 * 
	 * @param providerData - specific to the participant.
	 */
	public void setProviderData(Object providerData);
	
	/**
	 * Internal use only.
	 * The current status of the participant.
	 * 
	 * @param status - of the participant.
	 */
	public void setStatus(ParticipantStatusInternal status);
	
	/**
	 * Internal use only.
	 * The current status of the video portion of the participant.
	 * 
	 * @param status - of the participant.
	 */
	public void setVideoStatus(ParticipantStatusInternal status);
}
