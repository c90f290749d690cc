/*
 * An SWT window shows one telephony call with any number of participants, built either from an
 * outgoing Call or from an IncomingCallEvent. Participants live in a Hashtable keyed by
 * participant ID, next to flags for accepted, connected, conference, video and voice state and the
 * endpoint in use. createContents stacks three FormLayout areas: a title bar (incoming) or toolbar
 * (outgoing) on top, the participant viewer in the middle and the action bar at the bottom.
 * Accepting an incoming call clears the incoming event, swaps the title bar for the toolbar and
 * rebuilds the buttons. Participant, image-view and video changes are broadcast synchronously to
 * registered PropertyChangeListeners, and close() chooses between voicemail or reject, the
 * end-call dialog or a plain close depending on the incoming event, _missedCall and
 * _notdefaultclose.
 */
package com.ibm.collaboration.realtime.telephony.ui;

import com.ibm.collaboration.realtime.people.PeopleUtil;
import com.ibm.collaboration.realtime.people.Person;
import com.ibm.collaboration.realtime.telephony.Address;
import com.ibm.collaboration.realtime.telephony.Call;
import com.ibm.collaboration.realtime.telephony.CallFactory;
import com.ibm.collaboration.realtime.telephony.CallOptions;
import com.ibm.collaboration.realtime.telephony.EndpointDescriptor;
import com.ibm.collaboration.realtime.telephony.Participant;
import com.ibm.collaboration.realtime.telephony.core.strings.Messages;
import com.ibm.collaboration.realtime.telephony.device.VideoResolution;
import com.ibm.collaboration.realtime.telephony.event.IncomingCallEvent;
import com.ibm.collaboration.realtime.telephony.event.ParticipantAddedEvent;
import com.ibm.collaboration.realtime.telephony.exception.TelephonyServiceException;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.AdjustSndDialog;
import com.ibm.collaboration.realtime.telephony.ui.dialogs.EndCallDialog;
import com.ibm.collaboration.realtime.telephony.ui.endpoint.EndpointManager;
import com.ibm.collaboration.realtime.telephony.ui.extension.ICallActionControl;
import com.ibm.collaboration.realtime.telephony.ui.extension.CallActionDescriptor;
import com.ibm.collaboration.realtime.telephony.ui.extension.ToolBarActions;
import com.ibm.collaboration.realtime.telephony.ui.internal.CallActionBar;
import com.ibm.collaboration.realtime.telephony.ui.internal.CallMenuBar;
import com.ibm.collaboration.realtime.telephony.ui.internal.CallParticipantCanvas;
import com.ibm.collaboration.realtime.telephony.ui.internal.CallParticipantImpl;
import com.ibm.collaboration.realtime.telephony.ui.internal.CallParticipantsViewerEx;
import com.ibm.collaboration.realtime.telephony.ui.internal.CallTitleBar;
import com.ibm.collaboration.realtime.telephony.ui.utils.DateTimeUtils;
import com.ibm.collaboration.realtime.telephony.ui.utils.FontColorUtils;
import com.ibm.collaboration.realtime.ui.DisplayLoop;
import com.ibm.collaboration.realtime.ui.SimpleWindow;
import com.ibm.collaboration.realtime.ui.util.SwtUtils;
import com.ibm.collaboration.realtime.ui.util.window.WindowUtils;
import com.ibm.icu.text.DateFormat;
import com.ibm.icu.util.Calendar;
import com.ibm.icu.util.TimeZone;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Properties;
import java.util.Timer;
import java.util.logging.Level;
import java.util.logging.Logger;

import org.eclipse.jface.action.IContributionItem;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.jface.window.Window;
import org.eclipse.osgi.util.NLS;
import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.graphics.Rectangle;
import org.eclipse.swt.layout.FillLayout;
import org.eclipse.swt.layout.FormAttachment;
import org.eclipse.swt.layout.FormData;
import org.eclipse.swt.layout.FormLayout;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Display;
import org.eclipse.swt.widgets.Menu;
import org.eclipse.swt.widgets.Shell;

/**
 * CallWindow creates the N way call window for the telephony plugin.
 */
public class CallWindow extends SimpleWindow implements ICallWindow, ICallActionControl
{
	/**
	 * Shared by every window; warnings are logged only after an isLoggable check, while
	 * propertyChanged logs each event at FINEST.
	 */
	static final Logger logger = Logger.getLogger(CallWindow.class.getName());
		
	// Incoming call event, null for outgoing or accepted calls
	private IncomingCallEvent _incomingCall;

	// Call ID for the call, used to identify the call
	// that this CallWindow goes with
	private String _callID;
	
	/**
	 * Hashtable, so neither IDs nor participants may be null; put replaces an entry with the same
	 * ID, and the enumeration order is unspecified, which is why the getters move moderators to
	 * the front themselves.
	 */
	private Hashtable _participants; // key = participantID, value = CallParticipantImpl

	/**
	 * Built in configureShell for outgoing calls; an incoming call gets it only in acceptCall,
	 * once the call is accepted.
	 */
	private Menu _menuBar;

	/**
	 * FormLayout parent of the three stacked areas; acceptCall and recreateButtonArea replace its
	 * children and relayout it.
	 */
	private Composite _contentArea;
	/**
	 * Holds either the CallTitleBar (incoming) or the toolbar's parent composite (outgoing),
	 * whichever createTitleToolBarArea returned.
	 */
	private Composite _titleToolBarArea;
	/**
	 * Disposed and replaced on each recreateButtonArea, so any layout data pointing at it must be
	 * reset afterwards.
	 */
	private Composite _ActionButtonArea;
	/**
	 * Same widget as _participantArea, stored as a plain Composite for layout; the null checks on
	 * it tell whether createContents has run.
	 */
	private Composite _participantsArea; 
	
	private CallParticipantsViewerEx _participantArea;
	private CallTitleBar _callTitleBar;
	/**
	 * Stays null for an incoming call until acceptCall rebuilds the top area as a toolbar;
	 * setMaximized needs it to be non-null.
	 */
	private ToolBarActions _toolbarArea;
	private CallActionBar _actionBarArea; 
	private MenuManager _menuManager;
	
	/**
	 * Guards callAccepted and acceptCall(endpoint) so only the first acceptance runs; outgoing
	 * windows set it in createContents.
	 */
	private boolean _callAccepted = false;
	
	private boolean _connected = false;  // One or more of the participants are connected
	/**
	 * Kept after close() opens it so other code can reach the dialog through getEndCallDialog
	 * until resetEndCallDialog clears it.
	 */
	private EndCallDialog _endCallDialog = null;
	/**
	 * When true, close() skips voicemail, rejection and the end-call dialog.
	 */
	private boolean _notdefaultclose = false;
	
	/**
	 * Outgoing: true when more than two parties were invited; incoming: copied from the event.
	 * Affects voicemail in close() and sizing in getInitialSize.
	 */
	private boolean _conferenceCall = false;
	private boolean _videoCall = false; // simple flag to indicate video
	private boolean _voiceCall = false; // simple flag to indicate voice to chat call
	
	/**
	 * Set by setDeviceInUse and consumed by redrawActionButtonArea, so the buttons are rebuilt
	 * only once per device change.
	 */
	private boolean _redrawActionButtons = false;
	/**
	 * A missed incoming call closes without being sent to voicemail or rejected.
	 */
	private boolean _missedCall = false;
	
	/**
	 * Loaded by loadprefs: preference value 1 selects the compact view (false), anything else the
	 * image view.
	 */
	private boolean _ImageView;
	
	/**
	 * Created on the first setAdjustSndDialogForParticipant; null until then.
	 */
	private Hashtable _participantsSoundAdjDialogs;

	/**
	 * The last participant whose isLocalUser was true when added; null until one arrives.
	 */
	private ICallParticipant _localuserparticipant;
	
	public WindowUtils _winutil = null;

	private List<PropertyChangeListener> _listeners;
	private EndpointDescriptor _deviceInUse = null;
	private DateFormat _dateFormat = null;
	/**
	 * Fixed when the window object is built and shown in every title through getTitle.
	 */
	private final Date _startedTime = Calendar.getInstance(TimeZone.getDefault()).getTime();
	
	private Canvas _remoteVideoCanvas;
	private Canvas _localVideoCanvas;
	
	boolean _chatMsgReceived = false;
	
	private boolean _maximized;
	/**
	 * These three values hold the layout from before a full-screen change so callers can restore
	 * it; this class only stores them.
	 */
	private Rectangle _previousBounds = null;
	private FormData _previousRemoteLayoutData = null;
	private FormData _previousLocalLayoutData = null;
	/**
	 * One Timer per window, created in both constructors and handed out by getTimer.
	 */
	private Timer _timer; 
	private boolean _doNotClose;
	
	public void setChatMsgReceived(boolean flag) {
		_chatMsgReceived = flag;
	}
	
	public boolean isChatMsgReceived() {
		return _chatMsgReceived;
	}
	
	public void setDoNotClose(boolean flag) {
		_doNotClose = flag;
	}
	
	public boolean isDoNotClose() {
		return _doNotClose;
	}
	
	/**
	 * Create a CallWindow, pass in Call (outgoing call)
	 * This is the constructor for an outgoing call
	 */
	CallWindow(Shell parentShell, Call call)
	{
		super(parentShell);
		setShellStyle(Window.getDefaultOrientation() | SWT.MIN | SWT.RESIZE);
		_timer = new Timer();
		
		// On Mac the style is replaced by one that also has SWT.CLOSE; elsewhere the shell has
		// only minimize and resize.
		if (TelephonyUtil.isMac())
		{
			setShellStyle(Window.getDefaultOrientation() | SWT.CLOSE | SWT.MIN | SWT.RESIZE);
		}
		
		_winutil = WindowUtils.createInstance(getShell());
		// Sets _ImageView before the participant viewer is built.
		loadprefs();
		FontColorUtils.populateAllCaches();
		
		_incomingCall = null;
		_callID = call.getId();
		_participants = new Hashtable();
		_listeners = new ArrayList();

		// Starts empty so that if getParticipants throws, the loop below adds nobody; the
		// conference test needs more than two invited, e.g. 3 invited gives a conference call, 2
		// does not.
		List participants = new ArrayList();
		try
		{
			participants = call.getParticipants();
			if ( call.getParticipantInvitedCount() > 2)
				_conferenceCall = true;
		}
		catch( TelephonyServiceException e)
		{
			if(logger.isLoggable(Level.WARNING)) {			
				logger.log(Level.WARNING, e.getMessage(), e);
			}	
		}

		// The preferred telephone endpoint decides below whether the local user counts as
		// connected from the start.
		_deviceInUse = EndpointManager.getPreferredTelephoneEndpoint();

		for (int i=0; i<participants.size(); i++)
		{
			Participant participant = (Participant) participants.get(i);
			boolean isModerator = participant.isModerator();
			// Every participant gets the telephony community ID when one exists, otherwise the
			// local person's community.
			String commID = null;
			if (CommunityAdapter.getTelephonyCommunity() != null)
				commID = CommunityAdapter.getTelephonyCommunity().getId();
			else {
				commID = PeopleUtil.getLocalPerson().getCommunityId();
			}
			// Created with isInitiator false for everyone, including the host.
			CallParticipantImpl ncp = new CallParticipantImpl(participant.getId(), commID, false, isModerator);
			
			// A local user whose preferred device is the computer is connected from the start, and so
			// is one the call already has connected: the host's own join comes before this window is
			// registered, so its participantConnected event finds no window.
			if (ncp.isLocalUser())
			{
				_localuserparticipant = ncp;
				if ((getDeviceInUse() != null && getDeviceInUse().isComputer())
						|| "connected".equals(participant.getStatus().getStatus()))
					ncp.setConnected(true);
			}
			
			_participants.put(participant.getId(), ncp);
		}		
	}
	
	/**
	 * Create a CallWindow, pass in incomingCall
	 * This is the constructor for an incoming call
	 */
	CallWindow(Shell parentShell, IncomingCallEvent incomingCall)
	{
		super(parentShell);
		setShellStyle(Window.getDefaultOrientation() | SWT.MIN | SWT.RESIZE);
		_timer = new Timer();
		
		if (TelephonyUtil.isMac())
		{
			setShellStyle(Window.getDefaultOrientation() | SWT.CLOSE | SWT.MIN | SWT.RESIZE);
		}
		
		_winutil = WindowUtils.createInstance(getShell());
		loadprefs();
		_incomingCall = incomingCall;
		_callID = incomingCall.getCallId();
		_participants = new Hashtable();
		_listeners = new ArrayList();

		// Determine if the incoming call is a conference call or not!
		_conferenceCall = incomingCall.isConferenceCall();
		_videoCall = incomingCall.isVideoCall();
		_voiceCall = incomingCall.isVoiceChat();
		// Only the caller is added here; if the event carries no participant ID the table starts
		// empty and participantAdded fills it later.
		if ((incomingCall != null) && (incomingCall.getParticipantId() != null))
			_participants.put(incomingCall.getParticipantId(), new CallParticipantImpl(_incomingCall));

		// Video and voice-chat calls use the computer endpoint; other calls look up the endpoint
		// for the called address URI, and when none is registered but the URI is known, a fresh
		// descriptor carrying just that URI is used. With no URI the device stays null.
		if( _videoCall || _voiceCall)
			_deviceInUse = EndpointManager.getComputerEndpoint();
			
		else 
		{
			_deviceInUse = EndpointManager.getEndpointForAddressUri(incomingCall.getCalledAddressUri());
			if ((_deviceInUse == null) && (incomingCall.getCalledAddressUri() != null))
			{
				_deviceInUse = CallFactory.getInstance().createEndpointDescriptor();
				_deviceInUse.setAddressUri(incomingCall.getCalledAddressUri());
			}
		}
	}
	
	/**
	 * Open the window
	 */
	public int open()
	{
		// JFace open() calls configureShell and createContents, so the caches are filled before
		// any of the areas are built.
		FontColorUtils.populateAllCaches();
		return super.open();		
	}

	public boolean isConferenceCall()
	{
		return _conferenceCall;
	}
	
	public IncomingCallEvent getIncomingCall()
	{
		return _incomingCall;
	}

	public IncomingCallEvent getIncomingCallEvent() {
		return getIncomingCall();
	}

	public boolean isConference() {
		return isConferenceCall();
	}

	public Shell getControlShell() {
		return getShell();
	}

	public String getPluginId() {
		return TelephonyUIPlugin.PLUGIN_ID;
	}

	public String getCallID()
	{
		return _callID;
	}
	
	/**
	 * Method to handle when a ParticipantAddedEvent event has been triggered
	 * @param event
	 */
	public void participantAdded(ParticipantAddedEvent event)
	{
		// Duplicates are ignored, so a repeated event neither replaces the participant nor fires a
		// second PARTICIPANT_ADDED.
		if (!CallParticipantImpl.alreadyExists(_participants, event.getParticipantId()))
		{
			CallParticipantImpl ncp = new CallParticipantImpl(event);
			
			if (ncp.isLocalUser())
			{
				_localuserparticipant = ncp;
				// Only an outgoing call on the computer endpoint marks the local user connected at
				// once; an incoming call waits for acceptCall.
				if (getIncomingCall() == null && getDeviceInUse() != null && getDeviceInUse().isComputer())
					ncp.setConnected(true);
			}
			_participants.put(event.getParticipantId(), ncp);
			propertyChanged("PARTICIPANT_ADDED", null, ncp);
			// Relayout only after createContents; the shell is packed only past three
			// participants, e.g. the fourth arrival grows the window while the third keeps its
			// size.
			if (_participantsArea != null)
			{	
				_participantsArea.layout(true);
				Shell shl = getShell();
				shl.layout(true);
				if (getParticipantCount() > 3)
					shl.pack();
				shl.redraw();
			}
		}
	}
	
	/**
	 * Adds a participant to the call if not already present
	 */
	public void addParticipant(String participantID, String commID,boolean isInitiator, boolean isModerator) {
		
		// Same steps as participantAdded, but the shell is packed on every addition.
		if (!CallParticipantImpl.alreadyExists(_participants, participantID))
		{
			CallParticipantImpl ncp = new CallParticipantImpl(participantID, commID, isInitiator, isModerator);
			if (ncp.isLocalUser())
			{
				_localuserparticipant = ncp;
				if (getIncomingCall() == null && getDeviceInUse() != null && getDeviceInUse().isComputer())
					ncp.setConnected(true);
			}
			_participants.put(participantID, ncp);
			propertyChanged("PARTICIPANT_ADDED", null, ncp);
			if (_participantsArea != null)
			{	
				_participantsArea.layout(true);
				Shell shl = getShell();
				shl.layout(true);
				shl.pack();
				shl.redraw();
			}
		}
	}

	public void updateLeaveCallMenu() {
		if (_actionBarArea != null) {
			_actionBarArea.updateLeaveCallMenu();
		}		
	}
	
	/**
	 * Remove participant
	 * @param participantID
	 */
	public void removeParticipant(String participantID)
	{
		// Only drops the entry: no listener event and no relayout follow.
		_participants.remove(participantID);
	}
	
	/**
	 * Get Participants
	 * @return Array of Contacts/Person
	 */
	public Person[] getParticipants()
	{
		// Each moderator is inserted at index 0, so with two moderators the one enumerated last
		// comes first; the others follow Hashtable order.
		List people = new ArrayList();
		Enumeration e = _participants.elements();
		while (e.hasMoreElements())
		{
			ICallParticipant icp = (ICallParticipant)e.nextElement();
			if (icp.isModerator())
				people.add(0, icp.getPerson());//always have the moderator at the beginning of the list
			else
				people.add(icp.getPerson());
		}
		return (Person[])people.toArray(new Person[people.size()]);
	}

	/**
	 * Get Call Participants
	 * @return Array of ICallParticipants
	 */
	public ICallParticipant[] getCallParticipants()
	{
		List people = new ArrayList();
		Enumeration e = _participants.elements();
		while (e.hasMoreElements())
		{
			// The cast requires every value to be a CallParticipantImpl, which holds for all
			// entries this class creates.
			CallParticipantImpl icp = (CallParticipantImpl)e.nextElement();
			if (icp.isModerator())
				people.add(0, icp);//always have the moderator at the beginning of the list
			else
				people.add(icp);
		}
		return (ICallParticipant[])people.toArray(new ICallParticipant[people.size()]);
	}
	
	public ICallParticipant getLocaluserParticipant() {
		return _localuserparticipant;
	}
	
	public ToolBarActions getToolbarArea() 
	{
		return _toolbarArea;
	}

	/**
	 * Changes the participants view from compact to participant details
	 * @param flag
	 */
	public void showImageView(boolean flag)
	{
		// Listeners hear IMAGE_VIEW only on a real change, but the viewer is redrawn every time;
		// this needs createContents to have run.
		if (_ImageView != flag)
		{
			boolean oldiv = _ImageView;
			_ImageView = flag;
			propertyChanged("IMAGE_VIEW", new Boolean(oldiv), new Boolean(_ImageView));
		}
		_participantArea.redraw();
	}
	
	public CallParticipantCanvas getParticipantImageCanvas(String participantID)
	{
		// A null or empty ID returns null, as does any call made before the viewer exists.
		if (participantID == null || "".equalsIgnoreCase(participantID))
			return null;

		if (_participantArea != null) {
			return _participantArea.getParticipantCanvas(participantID);
		}
		return null;
	}
	
	public void redrawParticipantArea()
	{
		if (_participantsArea != null)
		{	
			_participantsArea.layout(true);
			_participantArea.redraw();
			Shell shl = getShell();	
			// The shell is first sized from the initial-size hint; non-video calls are then packed
			// to their preferred size, while video calls keep the computed size so the video area
			// is not shrunk.
			Point pt = shl.computeSize(getInitialSize().x, getInitialSize().y, true);
			shl.setSize(pt);
			shl.layout(true);
			if (!_videoCall)
			   shl.pack();
			
			shl.redraw();
		}
	}
	
	public void resizeWindow()
	{
		Shell shl = getShell();
		// Safe to call after close because a null or disposed shell is skipped.
		if (shl != null && !shl.isDisposed())
		{
			Point pt = shl.computeSize(getInitialSize().x, getInitialSize().y, true);
			shl.setSize(pt);
			shl.layout(true);
			shl.redraw();
		}
	}
	
	public boolean close()
	{		
		// An unanswered incoming call (not marked non-default or missed) is disposed of before the
		// window closes: non-conference calls with SUT enabled go to voicemail, other calls are
		// rejected.
		if (isIncomingCall() && !_notdefaultclose && !_missedCall)
		{
			// Send the call to voicemail if possible, otherwise reject it
			if (!isConferenceCall() && CommunityAdapter.isSUTEnabled())
			{
				EndpointDescriptor endpoint = EndpointManager.getVoicemailEndpoint();
				// With no voicemail endpoint the call is neither connected nor rejected; only the
				// chat and the window close.
				if (endpoint == null)
				{
					closeAssociatedChatWindow();
					return super.close();
				}
				
				// The options carry the event object itself under incomingCallEvent and the
				// voicemail address as a string under addressUri.
				Properties properties = new Properties();
				properties.put("incomingCallEvent", getIncomingCall());
				properties.setProperty("addressUri", endpoint.getAddressUri());						
				CallOptions options = CallFactory.getInstance().createCallOptions();
				options.setProperties(properties);
				
				try
				{					
					TelephonyCallHandler.manager.connectIncomingCall(getCallID(), options, new CListener(getCallID()));
				}
				catch (TelephonyServiceException se)
				{
					// A failure is only logged; the window still closes below.
					if (logger.isLoggable(Level.WARNING))
     				{
     					logger.log(Level.WARNING, se.getMessage(), se);
     				}
				}	
			}
			else
			{
				try
				{
					CallHandler.rejectCall(getIncomingCall());
				}
				catch (TelephonyServiceException se)
				{
					if (logger.isLoggable(Level.WARNING))
     				{
     					logger.log(Level.WARNING, se.getMessage(), se);
     				}
				}
			}				
			
			closeAssociatedChatWindow();
			
			return super.close();
		}

		// Default close of an outgoing, accepted or missed call: without a signed-in user ID the
		// window just closes.
		if (!_notdefaultclose)
		{
			if ( CommunityAdapter.getMyUserID() == null )
				{
					closeAssociatedChatWindow();					
					return super.close();
				}
			if (CallHandler.getCall(getCallID()) != null)
			{
				// A local user who already left is not asked again; the call is removed and the
				// window closes.
				if(getLocaluserParticipant()!=null && getLocaluserParticipant().isTerminated()){
					//the local user has left the call but still the call window id present in the call.kill it
					//the reason can be the window was minimized or closed without leaving the call
					CallHandler.removeCallFromCalls(getCallID());
					closeAssociatedChatWindow();
					return super.close();
				}
				boolean isModerator = TelephonyUtil.isModerator(getCallID());
				// The dialog's last argument is true only for a moderator in a call with more than
				// two participants.
				_endCallDialog = new EndCallDialog(getShell(), getCallID(), (isModerator && getParticipantCount() > 2));
				
				int result =_endCallDialog.open();
				// Result 1 keeps the window open; DONOTCLOSECALLWINDOW hides it and closes the
				// chat but keeps the call; 0 or DOCLOSECALLWINDOW removes the call and closes; any
				// other result keeps it open.
				if (result == 1)
					return false;
				else if (result == EndCallDialog.DONOTCLOSECALLWINDOW)
				{
					getShell().setVisible(false);
					closeAssociatedChatWindow();
					return false;
				}
				else if (result == 0 || result == EndCallDialog.DOCLOSECALLWINDOW)
				{
					CallHandler.removeCallFromCalls(getCallID());
					closeAssociatedChatWindow();					
					return super.close();
				}
				return false;
			}
			// No registered call for this ID remains, so nothing needs ending.
			closeAssociatedChatWindow();					
			return super.close();
		}
		else
		 {
			// A non-default close removes the call and chat only for a terminated local user, and
			// closes the window either way.
			if (CallHandler.getCall(getCallID()) != null && getLocaluserParticipant()!=null && getLocaluserParticipant().isTerminated())
			 {
				CallHandler.removeCallFromCalls(getCallID());
				closeAssociatedChatWindow();
			 }
			return super.close();
		 }
	}

	private void closeAssociatedChatWindow()
	{
		TelephonyUtil.closeAssociatedChatWindow(getCallID());
	}
	
	public void rejectCall()
	{
		// reject the incoming call
		try
		{
			// Passes the current incoming event, which is null once the call has been accepted or
			// connected.
			CallHandler.rejectCall(getIncomingCall());
		}
		catch (TelephonyServiceException se)
		{
			if(logger.isLoggable(Level.WARNING)) {			
				logger.log(Level.WARNING, se.getMessage(), se);
			}
		}
	}

	public void callAccepted()
	{
		// The flags are set at once so a second call, or acceptCall(endpoint), does nothing; the
		// widget rebuild is posted to the display thread because SWT widgets may be touched only
		// there.
		if (!_callAccepted)
		{
			_callAccepted = true;
			_connected = true;
			DisplayLoop.getDisplay().asyncExec(new Runnable() {
				public void run() {
					acceptCall();
				}
			});
		}
	}
	
	/**
	 * Runs the widget rebuild on the caller's thread, so SWT requires this to be called on the
	 * display thread.
	 */
	public void acceptCall(EndpointDescriptor endpoint)
	{
		if (!_callAccepted)
		{
			_callAccepted = true;
			_connected = true;
			// A null endpoint keeps the device chosen by the constructor.
			if (endpoint != null)
				_deviceInUse = endpoint;
			
			// Captured before acceptCall() clears _incomingCall, since acceptIncomingCall below
			// still needs the event.
			IncomingCallEvent event = getIncomingCall();
			acceptCall();
			
			// accept the incoming call			
			try
			{
				String communityId;
				if (CommunityAdapter.isAllowTelephony())
					communityId = CommunityAdapter.getTelephonyCommunity().getId();
				else {
					communityId = PeopleUtil.getLocalPerson().getCommunityId();
				}
				Address add = TelephonyUtil.createAddressForParticipant(
						CommunityAdapter.getMyUserID(), 
						communityId);
				// Without an endpoint the address keeps whatever URI createAddressForParticipant
				// gave it.
				if (endpoint != null)
					add.setAddressUri(endpoint.getAddressUri());
				
				CallHandler.acceptIncomingCall(getCallID(), event, add);
			}
			catch (TelephonyServiceException se)
			{
				if(logger.isLoggable(Level.WARNING)) {			
					logger.log(Level.WARNING, se.getMessage(), se);
				}		
			}
		}
		else
			return;
	}
	
	private void acceptCall()
	{
		_callAccepted = true;
		_connected = true;

		// Marks every local-user entry connected.
		Enumeration e = _participants.elements();
		while (e.hasMoreElements())
		{
			CallParticipantImpl icp = (CallParticipantImpl)e.nextElement();
			if (icp.isLocalUser())
				icp.setConnected(true);
		}

		Shell shell = getShell();
		if (_menuBar == null)
			_menuBar = createMenuBar(shell);
		
        // Cleared before recreateButtonArea so isIncomingCall is false and the bar gets the
        // outgoing height, 30 instead of 65.
        _incomingCall = null;
		_participantArea.callAccepted();
		// Redraw is suspended while the title bar is disposed and replaced by a toolbar, so the
		// half-built layout never paints.
		_contentArea.setRedraw(false);
		_actionBarArea.redraw();
		_titleToolBarArea.dispose();
		_titleToolBarArea = createTitleToolBarArea(_contentArea, false);
		
		// No fixed height is set here, unlike createContents, so the toolbar takes its preferred
		// height.
		FormData fd = new FormData();
		fd.top = new FormAttachment(0,0);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		_titleToolBarArea.setLayoutData(fd);
		recreateButtonArea();
		_contentArea.layout(true);
		_contentArea.setRedraw(true);
		_contentArea.redraw();	
		updateCallWindowUI();
	}
	
	public void redrawActionBar()
	{
		if (_actionBarArea != null && !_actionBarArea.isDisposed()) {
			_actionBarArea.redraw();
		}
	}
	
	public void redrawActionButtonArea()
	{
		// Rebuilds only when setDeviceInUse has flagged a change since the last rebuild.
		if ( _redrawActionButtons)
		{
			_redrawActionButtons = false;
			recreateButtonArea();
		}
	}
	
	public void recreateButtonArea()
	{
		int heightOffset = 0;
		if( _ActionButtonArea != null)
			_ActionButtonArea.dispose();

		// If the content area is disposed no bar is created and the layout below is skipped.
		_ActionButtonArea = createActionButtonsArea(_contentArea);
		if( _ActionButtonArea != null && _participantArea != null )
		{		
			FormData fd = new FormData();
			// Heights: 65 for an incoming call and 30 otherwise, plus 30 in high contrast, e.g. an
			// outgoing high-contrast window gets 60.
			if (SwtUtils.usingHighContrast())
				heightOffset = 30;
			if (isIncomingCall())
				fd.height = 65 + heightOffset;
			else
				fd.height = 30 + heightOffset;
			fd.left = new FormAttachment(0, 0);			
			fd.bottom = new FormAttachment(100, 0);
			fd.right = new FormAttachment(100, 0);
			_ActionButtonArea.setLayoutData(fd);

			// The participants area is reattached because its old bottom attachment pointed at the
			// disposed bar.
			fd = new FormData();
			fd.top = new FormAttachment(_titleToolBarArea, 0);
			fd.left = new FormAttachment(0, 0);
			fd.right = new FormAttachment(100, 0);
			fd.bottom = new FormAttachment(_ActionButtonArea, 0);
			_participantsArea.setLayoutData(fd);

			_participantsArea.layout();
			_participantsArea.redraw();
			_contentArea.layout();
		}		
	}
	
	protected void configureShell(Shell newShell)
	{
		super.configureShell(newShell);
		// Read before getTitle, which formats the start time with it.
		_dateFormat = DateTimeUtils.getTimeFormatFromPrefs();
		newShell.setText(getTitle());
		Image icon = TelephonyUIPlugin.getDefault().getCallIcon();
		newShell.setImages(new Image[] {icon, icon});
		
		// Create the menu bar for outgoing call
		if( !isIncomingCall() )
			_menuBar = createMenuBar(newShell);
	}

	protected Point getInitialSize()
	{
		// Base 400x300; high contrast adds 300x100 and skips the video addon, and a non-English
		// SUT setup adds 50 in width. Example: English, outgoing video call off Mac with a
		// 240-pixel resolution gives 400x330.
		Point pt = new Point(400, 300);
		int widthAddon = 0;
		int heightAddon = 0;
		
		if (SwtUtils.usingHighContrast()) {
			widthAddon += 300;
			heightAddon += 100;
		}
		else if( _videoCall && !isIncomingCall() && !TelephonyUtil.isMac())
			heightAddon += getVideoHeightAddon();
		
		if (!TelephonyUtil.isEnglish() && CommunityAdapter.isSUTEnabled())
			widthAddon += 50;
		
		// to handle vertical size of deploy 3 way status
		if(!CommunityAdapter.isSUTEnabled() && !isIncomingCall() && (_conferenceCall || _participants.size() > 2) && !_videoCall)
		{
			Point size =  super.getInitialSize();
			if(size.x < pt.x && size.y < pt.y)
				return pt;
			else 
				return size;
		}
		else
			return new Point(pt.x + widthAddon, pt.y + heightAddon);
	}
	
	protected int getVideoHeightAddon()
	{		
		// The device controller comes from the SUT manager when SUT is enabled, otherwise from the
		// VoIP manager.
		VideoResolution res_data = null;
		try {
			if (CommunityAdapter.isSUTEnabled())
			{
				 res_data = TelephonyCallHandler.getCallManager().getVideoChatDeviceController().getResolution();
			}
			else
			{
				 res_data = VoipCallHandler.getCallManager().getVideoChatDeviceController().getResolution();
			}
		} catch (TelephonyServiceException e) {
			if(logger.isLoggable(Level.WARNING)) {			
				logger.log(Level.WARNING, e.getMessage(), e);
			}	
		}
		
		// No resolution, including after a failed lookup, gives 180; heights above 250 give 180,
		// 131 to 250 give 30, and 130 or less gives 10, e.g. 240 gives 30.
		if (res_data == null) return 180;

		if (res_data.getHeight()> 250)
			return 180;
		else if (res_data.getHeight() > 130)
			return 30;
		return 10;
	}
	
	protected Control createContents(Composite parent)
	{
		// FillLayout makes the single content composite fill the shell.
		parent.setLayout(new FillLayout() );
		
		_contentArea = new Composite(parent, 0);
		_contentArea.setLayout(new FormLayout());
		
		// The title and button areas are built before any layout data, because the participants
		// area is attached to both.
		_titleToolBarArea = createTitleToolBarArea(_contentArea, isIncomingCall());
		_participantsArea = createParticipantsArea(_contentArea);
		_ActionButtonArea = createActionButtonsArea(_contentArea);
		
		FormData fd = new FormData();
		fd.top = new FormAttachment(0,0);
		fd.left = new FormAttachment(0, 0);
		int offset = 0;
		if (SwtUtils.usingHighContrast())
			offset = 30;
		// The top area is 56 high for an incoming call and 35 otherwise, plus 30 in high contrast.
		if (isIncomingCall())
			fd.height = 56 + offset;
		else
			fd.height = 35 + offset;
		fd.right = new FormAttachment(100, 0);
		_titleToolBarArea.setLayoutData(fd);

		fd = new FormData();		
		fd.top = new FormAttachment(_titleToolBarArea, 0);
		fd.left = new FormAttachment(0, 0);
		fd.right = new FormAttachment(100, 0);
		fd.bottom = new FormAttachment(_ActionButtonArea, 0);
		_participantsArea.setLayoutData(fd);

		fd = new FormData();
		int heightOffset = 0;
		if (SwtUtils.usingHighContrast())
			heightOffset = 30;
		if (isIncomingCall())
			fd.height = 65 + heightOffset;
		else
			fd.height = 30 + heightOffset;
		fd.left = new FormAttachment(0, 0);
		fd.bottom = new FormAttachment(100, 0);
		fd.right = new FormAttachment(100, 0);
		_ActionButtonArea.setLayoutData(fd);
		
		// An outgoing window counts as accepted and connected from the start.
		if (!isIncomingCall())
		{
			 _callAccepted = true;
			 _connected = true;
		}
		
		return _contentArea;
	}

	protected Composite createTitleToolBarArea(Composite parent, boolean incomingflag)
	{
		// Incoming: a CallTitleBar, leaving _toolbarArea as it was. Outgoing: a toolbar, with the
		// title bar reset to null and the toolbar's parent composite returned as the area to lay
		// out.
		if( incomingflag )
		{
			_callTitleBar = createTitleArea(parent);
			return _callTitleBar;
		}
		else
		{
			_toolbarArea = createToolbarArea(parent);
			_callTitleBar = null;
			return _toolbarArea.getToolbarParent();
		}
	}
	
	protected Composite createParticipantsArea(Composite parent)
	{
		_participantArea = createParticipantArea(parent);
		return _participantArea;
	}
	
	protected Composite createActionButtonsArea(Composite parent)
	{
		// Returns null without creating a bar when the parent is missing or disposed.
		if (parent != null && !parent.isDisposed()) {
			_actionBarArea = new CallActionBar(this, parent, SWT.NONE);
			return _actionBarArea;
		}
		return null;
	}

	public String getTitle()
	{
		String title = Messages.title_call;
		// if this is an incoming call 
		if (_incomingCall != null) {
			title = Messages.title_call_from;
			String callerName = getcallername();
			title = MessageFormat.format(title, new Object[] {callerName});	
		}
		else { // if this is not an incoming call
			title = Messages.title_call_with;
			if (getOtherParticipant() != null) {
				String calleeName = getOtherParticipant().getPerson().getDisplayName();
				title = MessageFormat.format(title, new Object[] {calleeName});
			}
			else
				title = Messages.title_call;
		}
		String controlChar = "";
		if (SwtUtils.getControlChar()!=null)
			controlChar = SwtUtils.getControlChar();

		// Formats lazily in case getTitle runs before configureShell.
		if (_dateFormat == null)
			_dateFormat = DateTimeUtils.getTimeFormatFromPrefs();
		// The title, the control character (empty when SwtUtils has none) and the start time are
		// bound into one string.
		return NLS.bind(Messages.started_with_time, new Object[]{title, controlChar, _dateFormat.format(_startedTime)});
	}

	public ICallParticipant getOtherParticipant()
	{
		// Searches in moderator-first order and returns the first participant whose contact ID
		// differs from the signed-in user's; null if there is none.
		ICallParticipant[] callParticipants = getCallParticipants();
		ICallParticipant other = null;
		
		for (int i=0; i<callParticipants.length; i++)
		{
			Person person = callParticipants[i].getPerson();
			if (!person.getContactId().equals(CommunityAdapter.getMyUserID())){
				return callParticipants[i];
			}
		}
		
		return other;
	}
	
	protected Menu createMenuBar(Shell shell)
	{
		CallMenuBar menuBar = new CallMenuBar(this, shell);
		return menuBar.getMenu();
	}

	protected CallTitleBar createTitleArea(Composite parent)
	{
		String callerName = getcallername();
		return new CallTitleBar(parent, SWT.NONE, callerName, getIncomingCall());		
	}
	
	protected ToolBarActions createToolbarArea(Composite parent)
	{		
		// Every registered call action is added under the same add-on ID, then the toolbar is laid
		// out once for that ID.
		ToolBarActions tool = new ToolBarActions(this, parent);
        String addonId = "c2c"; 
		ArrayList addons = TelephonyUIPlugin.getDefault().getCallActions();
		
		for(int i=0; i< addons.size(); i++) {
			CallActionDescriptor addon = (CallActionDescriptor)addons.get(i);
			tool.addCallActions(addon, addonId);
		}
		tool.relayoutNwayToolBar(parent, addonId);
		return tool;
	}

	protected CallParticipantsViewerEx createParticipantArea(Composite parent)
	{		
		return new CallParticipantsViewerEx(this, parent, SWT.NONE);		
	}
	
	public boolean isIncomingCall()
	{
		if (_incomingCall != null)
			return true;
		else
			return false;
	}
	
	public void addPropertyChangeListener(PropertyChangeListener listener) {
		_listeners.add(listener);
	}
	
	public int getParticipantCount() {
		if (_participants != null)
			return _participants.size();
		else
			return 0;
	}
	
	public int getConnectedParticipantCount() {
		int count = 0;
		if (_participants != null) {
			for (Enumeration participants = _participants.elements(); participants.hasMoreElements();) {
				ICallParticipant p = (ICallParticipant) participants.nextElement();
				// Counts every status that is not disconnected, declined or connecting, so any
				// other status counts as connected; e.g. connected, connecting and one other
				// status give 2.
				if (!Messages.disconnected.equals(p.getStatus()) && !Messages.declined.equals(p.getStatus()) && !Messages.connecting.equals(p.getStatus())) {
					count++;
				}
			}
			return count;
		} else {
			return 0;
		}
	}
	
	public boolean hasVideo()
	{
		return (_videoCall);
	}
	
	public void setHasVideo(boolean hasVideo)
	{
		_videoCall = hasVideo;	
	}
	
	public boolean isImageView() {
		return _ImageView;
	}
	
	public boolean isConnected() {
		return _connected;
	}

	public boolean isCallAccepted() {
		return _callAccepted;
	}
	
	public void removePropertyChangeListener(PropertyChangeListener listener) {
		_listeners.remove(listener);
	}
	
	public void setConnected(boolean flag) {
		_connected = flag;
		// Connecting clears the incoming event, so isIncomingCall turns false; disconnecting never
		// restores it.
		if (flag)
			_incomingCall = null;
	}	
	
	public ICallParticipant getParticipantByID(String participantID)
	{
		if (participantID == null)
			return null;

		// Matches participant IDs ignoring case; the exact key lookup after the loop is reached
		// only when no value matched.
		Iterator i = _participants.values().iterator();
		while (i.hasNext())
		{
			Object obj = i.next();
			if (obj instanceof ICallParticipant)
			{
				ICallParticipant icp = (ICallParticipant)obj;
				if (icp.getParticipantId().equalsIgnoreCase(participantID))
				 return icp;
			}

		}		
		return (ICallParticipant) _participants.get(participantID);
		
	}
	
	public void setNotDefaultClose(boolean flag)
	{
		_notdefaultclose = flag;
	}
	
	public void startingVideo()
	{
		// VIDEO_ADDED fires with old and new values even if the flag already had this value.
		_videoCall = true;
		propertyChanged("VIDEO_ADDED", new Boolean(false), new Boolean(true));
	}
	
	public void stoppingVideo()
	{
		_videoCall = false;
		propertyChanged("VIDEO_ADDED", new Boolean(true), new Boolean(false));
	}
	
	private void propertyChanged(String propertyName, Object oldValue, Object newValue)
	{
		// Listeners run synchronously, in registration order, on the caller's thread; one that
		// throws stops the rest, and adding or removing a listener during dispatch makes the
		// ArrayList iterator throw.
		if (propertyName == null)
			return;
		
		logger.log(Level.FINEST, new StringBuilder().append("propertyChanged ").append(propertyName).append(" , oldvalue ").append(oldValue).append(" , newvalue ").append(newValue).toString());
		
		PropertyChangeEvent event = new PropertyChangeEvent(this, propertyName, oldValue, newValue);
		Iterator i = _listeners.iterator();
		while (i.hasNext()) {
			((PropertyChangeListener) i.next()).propertyChange(event);
		}
	}
	
	public MenuManager getMenuManager()
	{
		// Created on first use and reused afterwards; setMaximized searches it for the full-screen
		// item.
		if (_menuManager == null)
			_menuManager = new MenuManager();
		return _menuManager;
	}
	
	public EndCallDialog getEndCallDialog()
	{
		return _endCallDialog;
	}	
	
	public void resetEndCallDialog()
	{
		_endCallDialog = null;
	}
	
	public EndpointDescriptor getDeviceInUse()
	{
		return _deviceInUse;
	}
	
	public void setDeviceInUse(EndpointDescriptor inUse )
	{
		_deviceInUse = inUse;
		// The button rebuild is deferred until redrawActionButtonArea, while the title bar, if
		// present, is updated now.
		_redrawActionButtons = true;
		if (_callTitleBar != null)
			_callTitleBar.setDeviceInUse(inUse);
	}
	
	public void updateCallWindowUI() 
	{
		// Does nothing unless the handler has a window registered for this call ID; the refresh
		// runs later on the display thread.
		final CallWindow callWindow = CallWindowHandler.getCallWindow(_callID);
		if (callWindow != null) 
		{
			DisplayLoop.getDisplay().asyncExec(new Runnable() 
			{ 
				public void run() 
				{
					if (_callTitleBar != null)
						_callTitleBar.redraw(); 
					redrawActionButtonArea();
					ToolBarActions tool = callWindow.getToolbarArea();
					if (tool != null)
					{	
						// Each toolbar action is refreshed for its enabled state, image, text and
						// tooltip, then the action bar is redrawn.
						tool.updateAllCallActions("enabled");
						tool.updateAllCallActions("image");
						tool.updateAllCallActions("text");
						tool.updateAllCallActions("toolTipText");
						callWindow.redrawActionBar();
					}
				}
			});
		}
	}
	
	public AdjustSndDialog getAdjustSndDialogForParticipant(String participantID) {
		// A null ID or no dialogs stored yet both return null.
		if (participantID != null && _participantsSoundAdjDialogs != null) {
			return (AdjustSndDialog)_participantsSoundAdjDialogs.get(participantID);
		}
		return null;
	}
	
	public void setAdjustSndDialogForParticipant(String participantID, AdjustSndDialog asd) {
		// Null IDs and dialogs are ignored; a second dialog for the same participant replaces the
		// first.
		if (participantID != null && asd != null) {
			if (_participantsSoundAdjDialogs == null) {
				_participantsSoundAdjDialogs = new Hashtable();
			}
			_participantsSoundAdjDialogs.put(participantID, asd);
		}
	}
	
	private String getcallername() {
		String callerName = null;
		// Needs a non-null incoming event; the directory display name wins and the event's caller
		// name is the fallback.
		Person person = PeopleUtil.getPerson(_incomingCall.getParticipantId(), _incomingCall.getCommunityId());
		if (person != null)
			callerName = person.getDisplayName();
		if (callerName == null)
			callerName = _incomingCall.getCallerName();
		return callerName;
	}

	private void loadprefs(){
		int vi = TelephonyUIPlugin.getDefault().getPluginPreferences().getInt("participantView");
		if( vi == 1 )
			_ImageView = false;
		else
			_ImageView = true;
	}

	public boolean isVideoCall()
	{
		return _videoCall;
	}
	
	public boolean isVoiceCall()
	{
		return _voiceCall;
	}

	public void setIsVoiceChatCall(boolean flag)
	{
		_voiceCall = flag;
	}
	
	public Canvas getLocalVideoCanvas()
	{
		return _localVideoCanvas;
	}
	
	public void setLocalVideoCanvas(Canvas videoCanvas)
	{
		_localVideoCanvas = videoCanvas;
	}
	
	public Canvas getRemoteVideoCanvas()
	{
		return _remoteVideoCanvas;
	}
	public void setRemoteVideoCanvas(Canvas videoCanvas)
	{
		_remoteVideoCanvas = videoCanvas;
	}

	public void setMissedCall(boolean flag) {
			_missedCall = flag;	
	}

	public boolean isMissedCall() {
		return _missedCall;
	}
	
	public Timer getTimer() {
		return _timer;
	}

	public void dowindowresize(){
		
		// Uses the current display when called on a UI thread, otherwise the default one; the
		// resize always runs asynchronously.
		Display dis = Display.getCurrent();
		if (dis == null)
			dis = Display.getDefault();
		dis.asyncExec(new Runnable() {
			public void run() {
				resizeWindow();
			}
		});	    
	}
	
	public void setIncomingCall(IncomingCallEvent evt) {
		_incomingCall = evt;
	}
	
	public boolean isMaximized() {
		return _maximized;
	}

	public void setMaximized(boolean maximized) {
		_maximized = maximized;
		// Needs the toolbar, so this works only for outgoing or accepted calls; the full-screen
		// action's image and tooltip, and its menu text if found, are refreshed.
		getToolbarArea().updateCallAction("com.ibm.collaboration.realtime.telephony.ui.video.ToolBarFullScreen", "image");
		getToolbarArea().updateCallAction("com.ibm.collaboration.realtime.telephony.ui.video.ToolBarFullScreen", "toolTipText");
		IContributionItem item = CallMenuBar.findItem(getMenuManager(), "com.ibm.collaboration.realtime.telephony.ui.video.ToolBarFullScreen");
		if( item != null )
			item.update("text");
	}

	public Rectangle getPreviousBounds() {
		return _previousBounds;
	}

	public void setPreviousBounds(Rectangle _previousBounds) {
		this._previousBounds = _previousBounds;
	}

	public FormData getPreviousRemoteLayoutData() {
		return _previousRemoteLayoutData;
	}

	public void setPreviousRemoteLayoutData(FormData _previousRemoteLayoutData) {
		this._previousRemoteLayoutData = _previousRemoteLayoutData;
	}

	public FormData getPreviousLocalLayoutData() {
		return _previousLocalLayoutData;
	}

	public void setPreviousLocalLayoutData(FormData _previousLocalLayoutData) {
		this._previousLocalLayoutData = _previousLocalLayoutData;
	}
	
	/**
	 * Marks the window and every participant disconnected and terminated. setConnected(false) does
	 * not restore the incoming call, and the participant area and buttons are rebuilt later on the
	 * display thread, unless the window has been closed by then (End Call closes it as the call's
	 * disconnect comes in).
	 */
	public void disconnectAllParticipants()
	{
		setConnected(false);
		ICallParticipant[] cps = getCallParticipants();
		// Includes the local participant, whose terminated flag close() checks to remove the call
		// without showing the end-call dialog.
		for( int i=0; i<cps.length; i++) {
			cps[i].setConnected(false);
			cps[i].setTerminated(true);
		}
		DisplayLoop.getDisplay().asyncExec(new Runnable() {
			public void run() {
				if (getShell() == null || getShell().isDisposed())
					return;
				redrawParticipantArea();
				recreateButtonArea();
			}
		});
	}
}
