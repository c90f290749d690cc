package com.ibm.collaboration.realtime.multimedia.phonegrid.internal.client;

import com.ibm.collaboration.realtime.multimedia.phonegrid.CallInvite;
import com.ibm.collaboration.realtime.multimedia.phonegrid.ConferenceCall;
import com.ibm.collaboration.realtime.multimedia.phonegrid.ConferenceCallListener;
import com.ibm.collaboration.realtime.multimedia.phonegrid.PhoneGridException;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSChannel;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSCodec;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.gips.GIPSGeneral;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.mixer.MixerManager;
import com.ibm.collaboration.realtime.multimedia.phonegrid.internal.utils.Tools;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.SIPFactory;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.action.CallAction_Answer;
import com.ibm.collaboration.realtime.multimedia.phonegrid.sip.action.CallAction_Reject;
import com.ibm.collaboration.realtime.multimedia.phonegrid.strings.LogMessages;

import java.util.Hashtable;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.eclipse.core.runtime.jobs.Job;

/**
 * implementation class of the CallInvite interface
 */
public class CallInviteImpl implements CallInvite {
	private String confID = null;
	public static final Logger logger = Logger.getLogger(CallInviteImpl.class.getPackage().getName());
	private String placeId;
	private String callOwner;
	private String inviter;
	private final long creationTime;   // when this invitation was created
	private final long validityTime;   // how long this invitation is valid.
	private boolean multiplePersoncall=false;
	private static boolean ringMultipleInvite=false;
	private final static long DEFAULT_TIMEOUT_MS = 30000;
	private static long inviteTimeOut=DEFAULT_TIMEOUT_MS;
	private GIPSChannel channel=null;
	public PhoneGridSession pgs; //invite Session
	private boolean sipInvite = false;
	private String communityId;

	/**
	 * Static registry of pending invites keyed by confID. Each constructor adds itself and
	 * invalidate() removes the entry, so a second invite with the same confID replaces the first
	 * one here.
	 */
	private static Hashtable currentInvites =new Hashtable();

	private boolean audioCall=false;
	private boolean videoCall=false;
	private String invitationMessage=null;

	//when a SIP invite is received
	public CallInviteImpl(String confID){
		// Ringing is only attempted when a callee ring sound is set and sound alerts are enabled.
		// A PhoneGridException here leaves the invite without a ring but does not stop it from
		// being created.
		sipInvite=true;
		this.creationTime=System.currentTimeMillis();
		multiplePersoncall=false;
		this.confID=confID;
		try {
			if (GIPSGeneral.getSoundCalleeRing() != null && GIPSGeneral.isSoundAlertsEnabled()) {
				channel=GIPSChannel.createChannel(false, GIPSCodec.getDefaultCodec(), true);
				channel.startPlayout();
				channel.playSoundCalleeRing();
			}
		} catch (PhoneGridException e) {
			//it is acceptable to not have this sound working.
		}
		// The timeout is copied when the invite is created, so a later setInviteTimeOut() only
		// affects invites created after it.
		this.validityTime = inviteTimeOut;
		currentInvites.put(confID,this);
	}

	public String getCommunityId(){
		return communityId;
	}

	public CallInviteImpl(String confID,String communityId,boolean singlePersonCall,PhoneSession ps){
		this.pgs=(PhoneGridSession) ps;
		this.communityId=communityId;
		this.confID=confID;
		this.creationTime=System.currentTimeMillis();
		multiplePersoncall=!singlePersonCall;
		//if MPCI enabled or was a 1on1, set a real validity time, otherwise set to 1 hour
		if (!singlePersonCall && !ringMultipleInvite) {
			//valid since now, plus 1 hour:
			this.validityTime = 3600*1000;
		} else {
			try {
				if (GIPSGeneral.getSoundCalleeRing() != null && GIPSGeneral.isSoundAlertsEnabled()) {
					channel=GIPSChannel.createChannel(false, GIPSCodec.getDefaultCodec(), true);
					channel.startPlayout();
					channel.playSoundCalleeRing();
				}
			} catch (PhoneGridException e) {
				//it is acceptable to not have this sound working.
			}
			this.validityTime = inviteTimeOut;
		}
		currentInvites.put(confID,this);
	}

	/**
	 * returns true if this is a 1:1 invitation
	 */
	public boolean is1on1Call() {
		return !multiplePersoncall;
	}
	public boolean inviteValid=true;
	public boolean accepted=false;
	public boolean answered=false;
	private boolean sipCall = false;

	/**
	 * checks if the CallInvite object is still yet not expired
	 */
	public synchronized boolean isValid(){
		if (!inviteValid)
			return false;
		// Expiry is taken one second early. With the default 30000 ms timeout, the invite is
		// rejected after 29000 ms. The rejection is passive (reject(false)), so answered stays
		// false.
		if((System.currentTimeMillis()>creationTime +validityTime-1000)){
			reject(false); //expired
		}
		return(inviteValid);
	}
	private void invalidate(){
		inviteValid=false;
		if (currentInvites.get(confID) == this)
			currentInvites.remove(confID);
	}
	/**
	 * cancel is basically a cleanup for the silent rejection after a timeout.
	 */
	public synchronized void cancel() {
		closeChannel();
		// isValid() runs before invalidate(). An expired invite is rejected inside it, with ring
		// response 3 and the session closed, and it returns false, so the session is closed only
		// once. A still-valid invite closes the session without any ring response.
		if(!sipInvite && pgs != null && this.isValid()){
			try {
				pgs.close(true);
			} catch (PhoneGridException ex) {
				logger.log(Level.SEVERE, ex.getMessage(), ex);
			}
		}
		invalidate();
	   //well, if you cancel an invite that already expired, you get no feedback that this is happening.
	}
	public boolean isAccepted(){
		return(accepted);
	}
	public boolean isAnswered(){
		//simple timeout logic to clean up the mess. this way you sooner or later get your isAnswered signal for the most important users of this API.
		if (System.currentTimeMillis()> this.creationTime + validityTime)
			isValid();
		return(answered);
	}

	public synchronized void reject() {
		reject(true);
	}

	public synchronized void reject(boolean activeRejection) {
		if (logger.isLoggable(Level.FINE)) logger.log(Level.FINE, LogMessages.CallInviteImpl_0);
		closeChannel();
		if(!sipInvite){
			if(pgs != null){
				try {
					// The ring response is 2 for an active rejection and 3 for an expiry or silent
					// rejection.
					pgs.notifyRingResponse(activeRejection?2:3);
					pgs.close(true);
				} catch (PhoneGridException ex) {
					if (logger.isLoggable(Level.SEVERE))
						logger.log(Level.SEVERE, ex.getMessage(), ex);
				}
			}
		}
		else{
			// For a SIP invite, the reject action is sent only when SIP is available. The invite
			// is invalidated either way.
			if(SIPFactory.isSIPAvailable()){
				CallAction_Reject event_Reject = new CallAction_Reject();
				event_Reject.setOwnerUiDialogId(confID);
				SIPFactory.getInstance().processCallAction(event_Reject);
			}
		}
		invalidate();
		accepted=false;
		answered=activeRejection;
	}
	/**
	 * this is needed to respond to call invites, which is in turn needed to coordinate np2np calls.
	 * @param confID
	 * @return null if no such call is recorded
	 */
	public static CallInviteImpl getInvite(String confID){
		return (CallInviteImpl) currentInvites.get(confID);
	}

	private synchronized void closeChannel() {
		if (channel!=null){
			channel.stopPlayingFile();
			channel.stopPlayout();
			channel.destroy();
			channel=null;
		}
	}
	public ConferenceCall accept(final ConferenceCallListener[] coi) throws PhoneGridException {
			// The state is updated under the lock before any network work, so getInvite() no
			// longer returns this invite while the call is being set up.
			synchronized(this){
				this.invalidate();
				this.accepted=true;
				this.answered=true;
				closeChannel();
			}
			if(!sipInvite){	//NP2P
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, LogMessages.CallInviteImpl_1);
				final ConferenceCallImpl cc=pgs.getConferenceCall(confID,coi);
				pgs.notifyRingResponse(1);
				if(!pgs.getVersion().equalsIgnoreCase(Tools.getVersion())){
					// Each listener is notified of the peer's older or newer version separately. A
					// failing listener does not stop the rest.
					synchronized (coi) {
						for (int i = 0; i < coi.length; i++) {
							try{
								coi[i].outdatedVersion(pgs.getVersion());
							}catch (Throwable e){
								//well
							}
						}
					}
				}
				// The owner, topic, callers, recorders, moderators and private mode are filled in
				// by a background job. The returned call may not have them yet.
				new Job("CallInviteImpl"){ //$NON-NLS-1$
					/* (non-Javadoc)
					 * @see org.eclipse.core.runtime.jobs.Job#run(org.eclipse.core.runtime.IProgressMonitor)
					 */
					protected IStatus run(IProgressMonitor arg0) {
						try {
							cc.setOwner(pgs.getOwner());
							cc.setTopic(pgs.getTopic());
							// The version parts are compared as numbers: "1.2.0" is below "1.2.1"
							// and "1.10.0" is not. Only peers below it get the caller list pushed
							// here.
							if (!ConferenceCallImpl.isVersionAtLeast(pgs.getVersion(), "1.2.1")) { //$NON-NLS-1$
								String[] names=pgs.getCurrentCallers();
								cc.setCurrentCallers(names, names);
							}

							//update recordings status
							String[] usersRecording = pgs.getCurrentRecorders();
							for(int i = 0; i < usersRecording.length; i++) {
								try{
									cc.notifyObserversRecordingCall(usersRecording[i], true);
								}catch(Throwable e){
									//ignore
								}
							}

							cc.setModerators(pgs.getModerators());
							cc.setPrivate(pgs.getPrivateMode());

						} catch (PhoneGridException ex) {
							logger.log(Level.SEVERE, ex.getMessage(), ex);
						} return Status.OK_STATUS;
					}
				}.schedule();
				return cc;
			} else{
				//SIP
				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, LogMessages.CallInviteImpl_4);

				ConferenceCall cc = null;

				cc = Client.getInstance().createConference(CommunityAdapter.getSametimeCommunity(),
						new String[]{CommunityAdapter.getSametimeCommunity().getUserId()}, false,
						5, "SIP", coi, confID); //$NON-NLS-1$


				if (logger.isLoggable(Level.FINE))
					logger.log(Level.FINE, LogMessages.CallInviteImpl_6);

				// SIP info is registered with the mixer controller before the answer action is
				// built, and the answer carries that same controller. The inviter address is used
				// for both names.
				MixerManager.getMixerController(cc.getUID()).addSIPInfo(cc.getUID(), inviter, inviter, Tools.getIDFromSIPAddress(inviter));

				CallAction_Answer action_Answer = new CallAction_Answer(MixerManager.getMixerController(cc.getUID()));
				action_Answer.setOwnerUiDialogId(confID);
				SIPFactory.getInstance().processCallAction(action_Answer);

				return cc;
			}
	}
	public String getPlaceId() {
		return placeId;
	}
	public void setPlaceId(String placeId) {
		this.placeId = placeId;
	}
	/*
	 * 	If multiple invite is enabled, play a basic call beep if multiple persons are in the call
	 */
	public static void setConfInviteRing(boolean setMultipleInvite){
		// This is static and read only in the constructor, so it applies to invites created
		// afterwards.
		ringMultipleInvite=setMultipleInvite;
	}
	public String getCallOwner() {
		return callOwner;
	}

	public String getConfID() {
		return confID;
	}

	public String getUID() {
		return confID;
	}
	public void setCallOwner(String owner) {
		this.callOwner = owner;
	}
	public String getInviter() {
		return inviter;
	}
	public void setInviter(String inviter) {
		this.inviter = inviter;
	}
	public void setMultiplePersoncall(boolean multiplePersoncall) {
		this.multiplePersoncall = multiplePersoncall;
	}
	public boolean isSIPCall() {
		return sipCall;
	}
	public void setSipCall(boolean sipCall) {
		this.sipCall = sipCall;
	}
	public static long getInviteTimeOut() {
		return inviteTimeOut;
	}
	public static void setInviteTimeOut(long inviteTimeOut) {
		CallInviteImpl.inviteTimeOut = inviteTimeOut;
	}

	public void setCommunityId(String communityId) {
		this.communityId = communityId;
	}

	public void setConfID(String confID) {
		this.confID = confID;
	}

	public boolean isAudioCall() {
		return audioCall;
	}

	public boolean isVideoCall() {
		return videoCall;
	}

	public void setAudioCall(boolean audioCall) {
		this.audioCall = audioCall;
	}

	public void setVideoCall(boolean videoCall) {
		this.videoCall = videoCall;
	}

	public String getInvitationMessage() {
		return invitationMessage;
	}

	public void setInvitationMessage(String message) {
		this.invitationMessage = message;
	}

}
