package com.ibm.collaboration.realtime.telephony.ui;

import com.ibm.collaboration.realtime.people.Person;

import java.beans.PropertyChangeListener;

import org.eclipse.swt.graphics.Image;

/**
 * 
 * This interface defines the properties of the participants in a call.
 * 
 */
public interface ICallParticipant
{
	/**
	 * State names for a participant. Opposite states get separate names: connected and
	 * disconnected, speaking and not speaking, muted and unmuted.
	 */
	public static final String PARTICIPANT_CONNECTED		= "PARTICIPANT_CONNECTED";
	public static final String PARTICIPANT_DISCONNECTED		= "PARTICIPANT_DISCONNECTED";
	public static final String PARTICIPANT_SPEAKING			= "PARTICIPANT_SPEAKING";
	public static final String PARTICIPANT_NOT_SPEAKING		= "PARTICIPANT_NOT_SPEAKING";
	public static final String PARTICIPANT_MUTED			= "PARTICIPANT_MUTED";
	/**
	 * Muting by a moderator has its own pair of names, separate from plain muting, matching
	 * isMutedByModerator apart from isMuted.
	 */
	public static final String PARTICIPANT_MUTED_BY_MODERATOR =  "PARTICIPANT_MUTED_BY_MODERATOR";
	public static final String PARTICIPANT_UNMUTED			= "PARTICIPANT_UNMUTED";
	public static final String PARTICIPANT_UNMUTED_BY_MODERATOR =  "PARTICIPANT_UNMUTED_BY_MODERATOR";
	/**
	 * Hold has a single name here, with no matching name for leaving hold.
	 */
	public static final String PARTICIPANT_ON_HOLD			= "PARTICIPANT_ON_HOLD";
	/**
	 * Declined means the participant turned the call down, as reported by isDeclined.
	 */
	public static final String PARTICIPANT_DECLINED			= "PARTICIPANT_DECLINED";
	/**
	 * Terminated means a moderator forcibly removed the participant, as reported by isTerminated.
	 * It is kept distinct from declined.
	 */
	public static final String PARTICIPANT_TERMINATED	    = "PARTICIPANT_TERMINATED";

	/* Accessors */

	/**
	 * Determines if this participant is the initiator of the call.
	 * 
	 * @return <code>true</code> if this participant is the initiator of the call, return <code>false</code> otherwise.
	 */
	public boolean isInitiator();

	/**
	 * Determines if this participant is the moderator of the call.
	 * 
	 * @return <code>true</code> if this participant is the moderator of the call, return <code>false</code>
	 *         otherwise.
	 */
	public boolean isModerator();

	/* 
     * Determines if this participant is local user of the call.
     * 
     * @return <code>true</code> if this participant is the local user of the call, 
     *         return <code>false</code>otherwise.
	 */
	public boolean isLocalUser();

	/**
	 * Determine if this participant is connected or disconnected from the call.
	 * 
	 * @return <code>true</code> if this participant is connected, <code>false</code> otherwise
	 */
	public boolean isConnected();

	/**
	 * Set the connected state of this participant
	 * 
	 * @return void
	 */
	public void setConnected(boolean value);

	/**
	 * Determines if this participant is muted.
	 * 
	 * @return <code>true</code> if this participant is muted, return <code>false</code> otherwise.
	 */
	public boolean isMuted();

	/**
	 * @param <code>true</code>
	 *            if this participant is to be muted, return <code>false</code> otherwise.
	 */
	public void setMuted(boolean value);

	/**
	 * This property is set when a participant is muted by a moderator.
	 *
	 * @return A boolean value indicating if the user has been muted by the moderator
	 */
	public boolean isMutedByModerator();

	/**
	 * This property is set when a participant is muted by a moderator.
	 *
	 * @param value 	A boolean value indicating if the user has been muted by the moderator
	 */
	public void setMutedByModerator(boolean value);

	
	/**
	 * Determines if this participant is currently speaking or not.
	 * 
	 * @return <code>true</code> if this participant is speaking, return <code>false</code> otherwise.
	 */
	public boolean isSpeaking();

	/**
	 * @param <code>true</code>
	 *            if this participant is currently speaking, return <code>false</code> otherwise.
	 */
	public void setSpeaking(boolean value);

	/**
	 * Determines if this participant is currently on hold or not.
	 * 
	 * @return <code>true</code> if this participant is on hold, <code>false</code> otherwise.
	 */
	public boolean isOnHold();

	/**
	 * @param <code>true</code>
	 *            if this participant is to be put on hold, <code>false</code> otherwise.
	 */
	public void setOnHold(boolean value);

	/**
	 * Determines if this participant has declined a call.
	 * 
	 * @return <code>true</code> if this participant has declined the call, <code>false</code> otherwise.
	 */
	public boolean isDeclined();

	/**
	 * @param <code>true</code>
	 *            if this participant has declined the call, <code>false</code> otherwise.
	 */
	public void setDeclined(boolean value);

	/**
	 * @param <code>true</code>
	 *            if this participant has been terminated by a moderator, <code>false</code> otherwise.
	 */
	public void setTerminated(boolean value);
	
	/**
	 * Determines if this participant was terminated from the call by a moderator.
	 * 
	 * @return <code>true</code> if this participant was forcibly terminated by a moderator, <code>false</code> otherwise.
	 */
	public boolean isTerminated();

	/**
	 * Return the Person object for this participant
	 * 
	 * @return the Person object for this participant
	 */
	public Person getPerson();

	/**
	 * Return the participant id for this participant
	 * 
	 * @return the participant id for this participant
	 */
	public String getParticipantId();

	/**
	 * Return the image associated with this participant
	 * 
	 * @return the image associated with this participant
	 */
	public Image getImage();

	/**
	 * Return the status associated with this participant
	 * 
	 * @return the status associated with this participant
	 */
	public String getStatus();

	/**
	 * Add the specified listener to those notified when the properties of this participant
	 * change.
	 * 
	 * @param listener
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener);

	/**
	 * Remove the specified listener from those notified of property changes for this participant.
	 * 
	 * @param listener
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener);
}
