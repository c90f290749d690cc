/*
 * Configures an invitation dialog for choosing people and optional meeting tools, driven by
 * community policies read from PolicyCache. createDialogArea uses those policies to decide which
 * audio, video and audio-bridge tool buttons to show, builds them through setToolsView, and hides
 * the tools section when none apply. computeAllToolsButtonState keeps the buttons consistent and
 * reruns on each selection or participant change delivered to propertyChange. When OK is pressed,
 * setTools turns the checked buttons, plus fixed tools in mode 4, into names for getTools, and an
 * empty topic is replaced by a generated one.
 */
package com.ibm.collaboration.realtime.invitations;

import com.ibm.collaboration.realtime.im.community.CommunityInternal;
import com.ibm.collaboration.realtime.im.community.CommunityUtil;
import com.ibm.collaboration.realtime.invitations.strings.Messages;
import com.ibm.collaboration.realtime.invitations.widgets.AdditionalToolsButtonArea;
import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.people.PersonInternal;
import com.ibm.collaboration.realtime.policy.Policy;
import com.ibm.collaboration.realtime.policy.PolicyCache;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Shell;

public class InviteDialog extends BasicInviteDialog implements PropertyChangeListener{

	/**
	 * Filled only by setTools from okPressed. It stays null until then, and also stays null when
	 * the mode is not 4 and no tool buttons exist.
	 */
	private String[] _selectedTools = null;

	/**
	 * Whether the signed-in user reports the speaker capability; read in createDialogArea from the
	 * first logged-in community.
	 */
	boolean _inviterSpeakerCap = false;
	/**
	 * Null until setToolsView runs; computeAllToolsButtonState returns early and setTools adds no
	 * tool buttons while it is null.
	 */
	AdditionalToolsButtonArea _additionalTools = null;

	/**
	 * The community is looked up from the id and set only if found. Offline checking is turned on
	 * at the end whatever checkForOffline was passed.
	 */
	public InviteDialog(Shell parentShell, boolean checkPersonAddedPresent, int mode, boolean checkForOffline, String communityId) {
		super(parentShell, checkPersonAddedPresent, mode, checkForOffline, communityId);

		_communityId = communityId;
		setCheckDifferentCommunitiesAdded(true);
		
		CommunityInternal invitingFromComm = CommunityUtil.getCommunity(_communityId);
		if(invitingFromComm != null){
			setCommunity(invitingFromComm);
		}
		setCheckForOffline(true);
	}

	/**
	 * Tools and topic are settled before super.okPressed so they are in place when the base
	 * handling runs; _topic must be non-null here.
	 */
	protected void okPressed() {
		setTools();
		
		if (_topic.equals("")) { //$NON-NLS-1$
			_topic = createTopic();
		}
		
		super.okPressed();
	}

	
	/**
	 * Returns true as soon as any logged-in community has the video policy on; communities without
	 * the policy are skipped. It returns false when none qualify.
	 */
	public boolean getShowVideoColumn(){
		String attrVal = "MeetingVideoEnabled"; //$NON-NLS-1$
		List<CommunityInternal>  list = CommunityUtil.getCommunityMgr().getLoggedInCommunities();
		for (CommunityInternal community : list) {
			Policy policy = PolicyCache.getInstance().getPolicy(community.getId(), attrVal);
			if (policy != null) {
				boolean policyOn = (Boolean)policy.getAttrValue();
				if (policyOn == true) {
					return true;
				}
			}
		}
		return false;
	}
	
	/**
	 * Same scan as getShowVideoColumn, for the audio policy.
	 */
	public boolean getShowAudioColumn(){
		String attrVal = "MeetingAudioEnabled"; //$NON-NLS-1$
		List<CommunityInternal> list = CommunityUtil.getCommunityMgr().getLoggedInCommunities();
		for (CommunityInternal community : list) {
			Policy policy = PolicyCache.getInstance().getPolicy(community.getId(), attrVal);
			if (policy != null) {
				boolean policyOn = (Boolean)policy.getAttrValue();
				if (policyOn == true) {
					return true;
				}
			}
		}
		return false;
	}
	
	
	protected Control createDialogArea(Composite parent){
		// Telephony first needs the service-available policy. Then AllowTelephony values 3 or 4
		// enable it, or, if that policy is absent, BlTelephonyEnabled decides.
		boolean showTelephonyColumn = false;
		Policy tcspiEnabled = PolicyCache.getInstance().getPolicy(_communityId, "TcspiSvcAvail");	//$NON-NLS-1$
		if(tcspiEnabled != null && (Boolean)tcspiEnabled.getAttrValue()){
			Policy allowTelephony = PolicyCache.getInstance().getPolicy(_communityId, "AllowTelephony"); //$NON-NLS-1$
			if(allowTelephony != null) {
				int capabillity = (Integer)allowTelephony.getAttrValue();
				showTelephonyColumn = (capabillity == 4 || capabillity == 3);
			} else {
				Policy policy = PolicyCache.getInstance().getPolicy(_communityId, "BlTelephonyEnabled"); //$NON-NLS-1$
				if(policy != null){
					showTelephonyColumn = (Boolean)policy.getAttrValue();
				}
			}	
		}
		
		boolean showMeetingVideoColumn = false;
		boolean showAudioColumn = false;
		// With a community id, that community's own video and audio policies decide. Without one,
		// any logged-in community enabling them is enough.
		if(_communityId != null) {
			Boolean videoEnabled = (Boolean)PolicyCache.getInstance().getPolicyValue(_communityId, "MeetingVideoEnabled"); //$NON-NLS-1$
			if(videoEnabled != null) {
				showMeetingVideoColumn = videoEnabled.booleanValue();
			}
			
			Boolean audioEnabled = (Boolean)PolicyCache.getInstance().getPolicyValue(_communityId, "MeetingAudioEnabled"); //$NON-NLS-1$
			if(audioEnabled != null) {
				showAudioColumn = audioEnabled.booleanValue();
			}
		} else {
			showMeetingVideoColumn = this.getShowVideoColumn();
			showAudioColumn = this.getShowAudioColumn();
		}
		
		
		// Reads the inviter from the first logged-in community, so at least one must be logged in.
		// Boolean.valueOf turns null or anything other than "true" into false.
		List<CommunityInternal> list = CommunityUtil.getCommunityMgr().getLoggedInCommunities();
		CommunityInternal cInter = list.get(0);
		PersonInternal inviterPerson = PeopleUtil.getPerson(cInter.getUserId(), cInter.getId());
		_inviterSpeakerCap = Boolean.valueOf((inviterPerson.getCapablityValue(inviterPerson.getContactId(), "speaker"))); //$NON-NLS-1$
		
		// Column capabilities must be set before super.createDialogArea builds the table.
		setTableColumnCapabilities(showAudioColumn, _inviterSpeakerCap, showMeetingVideoColumn);
		
		
		Control comp = super.createDialogArea(parent);
		if (_mode == 4) {
			// only accept people whose community allows instant meetings
			((InviteDialogQuickFindWidget)getQuickFindText()).addPolicyToCheckFor("AllowInstantMeetings"); //$NON-NLS-1$
		}
		
		// Picks a tools mode from the three flags, richest combination first. Example: audio and
		// telephony on, video off gives mode 3, showing the bridge and audio buttons. Video
		// without audio falls through to telephony-only or to hiding the section.
		if(showMeetingVideoColumn && showAudioColumn && showTelephonyColumn){
			setToolsView(4);
			
		} else if(showMeetingVideoColumn && showAudioColumn){
			setToolsView(1);
			
		} else if(showTelephonyColumn && showAudioColumn){
			setToolsView(3);
			
		} else if(showAudioColumn){
			setToolsView(2);
			
		} else if(showTelephonyColumn){
			setToolsView(0);
			
		} else if(getToolsSectionCmp() != null){
			Object ld = getToolsSectionCmp().getLayoutData();
			if(ld instanceof FormData){
				((FormData)ld).height = 0;	//hide the tools section when no tools are available
				getToolsSectionCmp().setVisible(false);
			}
		}
		
		// Runs once after creation so the buttons start consistent with the current participants.
		computeAllToolsButtonState();
		
		// The tab order covering topic, invitee group and tools section is set only when tool
		// buttons exist.
		if(_additionalTools != null){
			((Composite)comp).setTabList(new Control[]{_TopicLabel, _topicTxt, _ChooseInvitesGroup, _toolsSectionCmp});
		}
		return comp;
	}
	
	// tool button indexes: 0 = audio, 1 = video, 2 = audio bridge
	public void computeAllToolsButtonState() {
		// When anyone lacks the speaker capability, audio and video are cleared and disabled, only
		// the bridge stays enabled, and a warning is shown. Otherwise a checked bridge excludes
		// audio and video, checked audio or video excludes the bridge, and video forces audio on
		// and locks it. Example: video checked, audio unchecked leaves the bridge cleared and
		// disabled and audio selected and disabled.
		if (_additionalTools == null) {
			return;
		}
		if(!isSpeakerAvailable()){
			_additionalTools.setMessageLabText(Messages.Invitation_warning);
			_additionalTools.setEnabledState(0, false);
			_additionalTools.setEnabledState(1, false);
			_additionalTools.setSelectedState(0, false);
			_additionalTools.setSelectedState(1, false);
			
			_additionalTools.setEnabledState(2, true);
		} else {
			_additionalTools.setMessageLabText(""); //$NON-NLS-1$
			
			boolean isBridgeCheck = _additionalTools.getToolChechedState(2);
			boolean isVideoCheck = _additionalTools.getToolChechedState(1);
			boolean isAudioCheck = _additionalTools.getToolChechedState(0);
		
			if(isBridgeCheck){
				//if the audioBridge is checked then Audio and Video is not selectable
				_additionalTools.setSelectedState(0, false);
				_additionalTools.setSelectedState(1, false);
				_additionalTools.setEnabledState(0, false);
				_additionalTools.setEnabledState(1, false);
			} else {
				if(isVideoCheck  || isAudioCheck){
					_additionalTools.setSelectedState(2, false);
					_additionalTools.setEnabledState(2, false);
				} else {
					_additionalTools.setSelectedState(2, false);
					_additionalTools.setEnabledState(2, true);
				}
				if(!isVideoCheck  && !isAudioCheck){
					_additionalTools.setSelectedState(0, false);
					_additionalTools.setEnabledState(0, true);
					_additionalTools.setSelectedState(1, false);
					_additionalTools.setEnabledState(1, true);
				}
				
				if(isVideoCheck){
					_additionalTools.setSelectedState(0, true);
					_additionalTools.setEnabledState(0, false);
				} else if(isAudioCheck){
					_additionalTools.setEnabledState(0, true);
				}
			}
		}
	}
	
	protected void checkSubclass() {
	}
	
	public void createToolsArea(Composite parent){
		super.createToolsArea(parent);
		// A FillLayout lets the button area created later by setToolsView fill the section.
		_toolsSectionCmp.setLayout(new FillLayout());
		setToolAreaHeaderText(Messages.InstantMeetingInviteDialog_AdditionalTools);
	}
	
	/**
	 * Maps a mode to button indexes in display order; any mode outside 0 to 4 yields null.
	 */
	private int[] getToolsToShow(int toolsMode){
		int [] tools = null;
		switch(toolsMode){
		
		case 0: // audio bridge only
			tools = new int[]{2};
			break;
		case 1: // audio and video
			tools = new int[]{0, 1};
			break;
		case 2: // audio only
			tools = new int[]{0};
			break;
		case 3: // audio bridge and audio
			tools = new int[]{2, 0};
			break;
		case 4: // all tools
			tools = new int[]{2, 0, 1};
			break;
		}
		return tools;
		
	}
	/**
	 * Each call creates a new button area inside the section. The dialog listens for its property
	 * changes, and the buttons share keyListener. The height is reset to SWT.DEFAULT so the
	 * section sizes to its content again.
	 */
	public void setToolsView(int toolsMode){
		int [] tools = getToolsToShow(toolsMode);
		_additionalTools = new AdditionalToolsButtonArea(_toolsSectionCmp, SWT.NONE, tools);
		_additionalTools.addPropertieChangeListener(this);
		_additionalTools.addKeyListenerToButtons(keyListener);
		_toolsSectionCmp.setVisible(true);
		setToolsAreaHeight(SWT.DEFAULT);
	}
	
	/**
	 * Returns true only if the inviter has the speaker capability and every participant reports a
	 * value other than missing or "false". With no participants, the inviter alone decides.
	 */
	synchronized protected boolean isSpeakerAvailable() {
		boolean speaker = true;
		Person [] list = getParticipants();
		for(Person p : list){
			PersonInternal per = (PersonInternal) p;
			String speakerCap = per.getCapablityValue(per.getContactId(), "speaker");             //$NON-NLS-1$
			if (speakerCap == null || speakerCap.equals("false")) { //$NON-NLS-1$
				speaker = false;
				break;
			}
		}
		
		if(speaker && _inviterSpeakerCap){
			return true;
		}
		return false;
	}
	
	public String[] getTools(){
		return _selectedTools;
	}

	/**
	 * In mode 4 the list always starts with the screen-share, whiteboard and chat tool names.
	 * Checked buttons then append the audio, video and audio-bridge names in that order. Example:
	 * mode 4 with only audio checked gives four names.
	 */
	private void setTools() {
		ArrayList<String> list = new ArrayList<String>();
		if (_mode == 4) {
			list.add("Sametime MRC Screen Share Tool"); //$NON-NLS-1$
			list.add("Sametime MRC Whiteboard Tool"); //$NON-NLS-1$
			list.add("Chat"); //$NON-NLS-1$
			_selectedTools = list.toArray(new String[0]);
		}
		
		if (_additionalTools == null) {
			return;
		}
		
		boolean isAudio = _additionalTools.getToolChechedState(0);
		boolean isVideo = _additionalTools.getToolChechedState(1);
		boolean isAVUC  = _additionalTools.getToolChechedState(2);
		
		if(isAudio){
			list.add("Sametime MRC Audio Tool"); //$NON-NLS-1$
		}
		if(isVideo){
			list.add("Sametime MRC Video Tool"); //$NON-NLS-1$
		}
		if(isAVUC){
			list.add("Sametime MRC AudioBridge Tool"); //$NON-NLS-1$
		}
		_selectedTools = list.toArray(new String[0]);
	}
	public Composite getToolsComp(){
		return _toolsSectionCmp;
	}


	/**
	 * Base handling runs first. Both selection changes and participant-list changes recompute the
	 * button states.
	 */
	public void propertyChange(PropertyChangeEvent evt) {
		super.propertyChange(evt);
		if(evt.getPropertyName().equals("Selection_Changed")) { //$NON-NLS-1$
			computeAllToolsButtonState();
		} else if("persons".equals(evt.getPropertyName())) { //$NON-NLS-1$
			computeAllToolsButtonState();
		} 
	}
	
	/**
	 * In mode 4, a person the base accepted is still rejected unless their community's
	 * AllowInstantMeetings policy is true; a missing policy counts as false.
	 */
	protected Response addParticipant(Person p) {
		
		Response resp = super.addParticipant(p);
		if (resp.state) {
			if (_mode == 4) {
				String communityId = p.getCommunityId();
				Boolean onVal = (Boolean)PolicyCache.getInstance().getPolicyValue(communityId, "AllowInstantMeetings"); //$NON-NLS-1$
				if (onVal != null) {
					resp.state = onVal;
				} else { 
					// no policy value for the person's community
					resp.state = false;
				}
			}
		}
		return resp;
	}

	/**
	 * Adds the different-community reason only when the base finds none, so base reasons take
	 * precedence.
	 */
	@Override
	protected String getParticipantRejectionReason(Person person) {
		String reason = super.getParticipantRejectionReason(person);
		
		if (reason == null) {
			if (!checkSameCommunity(person)) {
				reason = Messages.errorMeetingUserNotInSameCommunity;
			} 
		}
		
		return reason;
	}
	
}
