package com.ibm.collaboration.realtime.telephony.ui;

import java.beans.PropertyChangeListener;

import org.eclipse.swt.widgets.Shell;

/**
 * 
 * This interface defines the properties of the call window.
 * 
 * 
 * @see CallWindow
 * 
 */
public interface ICallWindow
{
	/**
	 * Window-level change names. Video and image view match hasVideo and isImageView, and
	 * PARTICIPANT_ADDED goes with the participant list and counts below.
	 */
	public static final String PARTICIPANT_ADDED = "PARTICIPANT_ADDED";
	public static final String VIDEO_ADDED = "VIDEO_ADDED";
	public static final String IMAGE_VIEW = "IMAGE_VIEW";

	/* Accessors */

	/**
	 * Determines if the call has video
	 * 
	 * @return <code>true</code> if this call has video <code>false</code> otherwise.
	 */
	public boolean hasVideo();

	/**
	 * Determines whether the call was received as an incoming call or not
	 * 
	 * @return <code>true</code> if the call was received as an incoming call, <code>false</code> otherwise.
	 */
	public boolean isIncomingCall();

	/**
	 * Returns the participants of the call
	 * 
	 * @return an arroy of participants
	 */
	public ICallParticipant[] getCallParticipants();

	/**
	 * Returns the number of participants
	 * 
	 * @return the number of participants
	 */
	public int getParticipantCount();

	/**
	 * Returns the number of connected participants
	 * 
	 * @return the number of connected participants
	 */
	public int getConnectedParticipantCount();

	/**
	 * Determine if the CallWindow is connected or disconnected
	 * 
	 * @return <code>true</code> if this call is connected, <code>false</code> otherwise
	 */
	public boolean isConnected();

	/**
	 * Determine if the CallWindow is accepted or rejected
	 * 
	 * @return <code>true</code> if this call is accepted, <code>false</code> otherwise
	 */
	public boolean isCallAccepted();

	/**
	 * Set the connected state of this CallWindow
	 * 
	 * @return void
	 */
	public void setConnected(boolean value);

	/**
	 * Add the specified listener to those notified when the properties of this Call Window
	 * change.
	 * 
	 * @param listener
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener);

	/**
	 * Remove the specified listener from those notified of property changes for this call window.
	 * 
	 * @param listener
	 */
	public void removePropertyChangeListener(PropertyChangeListener listener);

	/**
	 * Get the ICallParticipant instance for the participant specified by participantId
	 * 
	 * @return the ICallParticipant instance for the participant specified by participantId or null if not found
	 */
	public ICallParticipant getParticipantByID(String participantId);

	/**
	 * Determine if this is a conference call
	 * 
	 * @return <code>true</code> if this is a conference call, <code>false</code> otherwise
	 */
	public boolean isConferenceCall();

	/**
	 * Get the call id
	 * 
	 * @return the call id
	 */
	public String getCallID();

	/**
	 * Determine if the CallWindow is in image view
	 * 
	 * @return <code>true</code> if this call window is in image view, <code>false</code> otherwise
	 */
	public boolean isImageView();

	/**
	 * Get the participant record for this users participant
	 * 
	 * @return the ICallParticipant record for this user
	 */
	public ICallParticipant getLocaluserParticipant();

	public Shell getShell();
}
