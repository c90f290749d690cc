/*
 * Internal view of a call participant. Alongside the public Participant API it adds setters for
 * display name, image, address, status, properties and provider data. It also sets the audio,
 * video, moderator mute, pause, talking, visibility, silence, mute-lock and unmute-request flags,
 * and registers property change listeners.
 */
package com.ibm.collaboration.realtime.telephony.internal;

import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import java.beans.PropertyChangeListener;
import java.util.Properties;
import org.eclipse.jface.resource.ImageDescriptor;

public interface ParticipantInternal extends Participant {

	public ImageDescriptor getImage();

	public boolean isActive();

	public boolean isSilenced();

	/**
	 * The boolean chooses whether an unmute dialog is caused to show; the call can fail with
	 * TelephonyServiceException.
	 */
	public void requestUnmute(boolean causeUnmuteDialogToShow) throws TelephonyServiceException;

	public void setDisplayName(String displayName);

	public void setImage(ImageDescriptor image);

	/**
	 * silenceAudio and unSilenceAudio declare TelephonyServiceException, while setIsSilenced only
	 * takes a value and declares none.
	 */
	public void silenceAudio() throws TelephonyServiceException;

	public void unSilenceAudio() throws TelephonyServiceException;

	public void setAddressUri(String addressUri);

	public void setIsAudioMuted(boolean value);

	public void setIsSilenced(boolean value);

	public void setIsAudioMutedByModerator(boolean value);

	public void setIsPaused(boolean value);

	public void setIsTalking(boolean value);

	public void setIsVideoMuted(boolean value);

	public void setIsVideoMutedByModerator(boolean value);

	public void setIsVisible(boolean value);

	public void setProperties(Properties properties);

	/**
	 * Provider data is typed as Object, so the declaration fixes no type for it.
	 */
	public void setProviderData(Object providerData);

	public void setStatus(ParticipantStatusInternal status);

	public boolean isConnected();

	public boolean isDeclined();

	public boolean isDisconnected();

	public boolean isTransfered();

	public boolean isInitiator();

	public boolean isLocalUser();

	public Person getPerson();

	/**
	 * Listeners are added and removed one by one, or all at once through
	 * removeAllPropertyChangeListeners.
	 */
	public void addPropertyChangeListener(PropertyChangeListener listener);

	public void removePropertyChangeListener(PropertyChangeListener listener);

	public void removeAllPropertyChangeListeners();

	public void setIsMuteLocked(boolean value);

	public boolean isMuteLocked();

	public void setIsUnmuteRequested(boolean value);

	public boolean isUnmuteRequested();

	/**
	 * Like the silence pair, muteLocked and muteUnLocked declare TelephonyServiceException, while
	 * setIsMuteLocked declares none.
	 */
	public void muteLocked() throws TelephonyServiceException;

	public void muteUnLocked() throws TelephonyServiceException;
}
